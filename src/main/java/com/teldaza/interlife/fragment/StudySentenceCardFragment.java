/*
 * Shows one sentence card, with Chinese and pinyin above its translation, and a horn icon that
 * plays the sentence audio through the host activity. Message 0 on the handler auto-plays only
 * when the fragment is not paused and this card's "point" equals the activity's current item.
 * isPlay makes a tap toggle between pausing and playing the file at folder + audio. A local
 * "ACTION_PLAY_COMPLETE" broadcast returns the icon to rest. The host must be castable to both
 * StudySentenceActivity and StudyPlayAudioActivity.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudySentenceActivity;
import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;

import java.io.File;

@SuppressLint("HandlerLeak")
public class StudySentenceCardFragment extends BaseTestFragment {
	private Sentence sentence;
	private String folder;
	private PinyinView mSentenceTv;
	private TextView mfy;
	private ImageView mWordHolnImg;
	private int currentItem = 0;
	private boolean isPause = false;
	private Handler mHandler;
	private boolean isPlay=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// currentItem is this card's page index, compared later with the pager position to decide
		// whether it may auto-play.
		currentItem = bundle.getInt("point");
		sentence = (Sentence) bundle.getSerializable("sentence");
		folder = bundle.getString("folder");
		initHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_sentencecard, container, false);
		initView(view);
		initListener(view);
		return view;
	}
	
	private void initView(View view) {
		mSentenceTv = (PinyinView) view.findViewById(R.id.sentence_tv);
		mfy = (TextView) view.findViewById(R.id.bottom_sentence_sv);
		mWordHolnImg = (ImageView) view.findViewById(R.id.holn_img);
		view.findViewById(R.id.sentence_rel).setVisibility(View.VISIBLE);
		if (sentence != null) {
			mSentenceTv.setIsColor(true);
			mSentenceTv.setText(sentence.getChinese() + "^" + sentence.getPinyin());
			// The sentence's translation must be non-null when a sentence is present.
			mfy.setText(sentence.getTranslation().getChinese());
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as true. While the fragment is paused, the broadcast is
			// ignored because onPause has already reset the icon.
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if (result && isPause == false) {
					setVoiceImg(null);
				}
			}
		}
		
	};
	
	private void initListener(View view) {
		mWordHolnImg.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The click path assumes sentence is non-null.
				String audio = sentence.getAudio();
				voicePlay(audio);
			}
		});
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
				new IntentFilter("ACTION_PLAY_COMPLETE"));
		// Auto-play is queued on the main looper rather than run inline, and goes through the same
		// checks as startPlayTask.
		mHandler.sendEmptyMessage(0);
	}
	@Override
	public void showResult() {

	}

	@Override
	public void resetResult() {

	}
	
	private void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					if (sentence != null ) {
						if(!isPause){
							int current = ((StudySentenceActivity)getActivity()).getCurrentItem();
							// break leaves the switch, so only the page currently shown in the
							// pager plays its audio.
							if ( currentItem != current ) break;
							String audio = sentence.getAudio();
							voicePlay(audio);
						}
					}
					break;
				}
			}	
		};
	}
	

	// 播放声音
	private void voicePlay(String audio) {
		// isPlay is true only after setVoiceImg received an image, so a second tap during playback
		// pauses instead of restarting.
		if(isPlay){
			pausePlay();
		}else{
			if ( StringUtil.isNotEmpty(audio) ) {
				this.setVoiceImg(null);
				// No separator is inserted, so folder must already end with one, as in "/dir/" +
				// "a.mp3". A missing file leaves the icon idle.
				String s = folder + audio;
				File file = new File(s);
				
				if (file.exists()) play(s, mWordHolnImg);
			}
		}
	}
	
	// 设置喇叭图标：为空时恢复静止状态，否则播放动画
	private void setVoiceImg(ImageView voiceView) {
		// A null image means idle: the static horn is shown and isPlay is cleared. A non-null
		// image starts the frame animation and sets isPlay.
		if(voiceView==null){
			isPlay=false;
			mWordHolnImg.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			isPlay=true;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView.getDrawable();
			draw.start();
		}
	}

	// 开始播放音频
	private void play(String addr, ImageView img) {
		// The icon starts animating before the activity is asked to play the file.
		setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr, false);
		
	}
	@Override
	public void startPlayTask() {
		// This reuses message 0, so the pause and current-page checks still apply.
		mHandler.sendEmptyMessage(0);	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The icon is reset and isPause is set, so completion broadcasts and auto-play messages
		// are ignored until onResume.
		setVoiceImg(null);
		isPause = true;
	}
	
	private void pausePlay(){
		setVoiceImg(null);
		// The isAdded guard avoids casting a null activity when the fragment is detached.
		if (isAdded()) {
			((StudyPlayAudioActivity) getActivity()).pausePlayer();
		}
	}
	@Override
	public void stopPlay() {
		pausePlay();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		if (mReceiver != null) {
			// Removes the receiver that initListener registered with the local broadcast manager.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}
}
