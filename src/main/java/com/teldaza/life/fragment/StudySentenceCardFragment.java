/*
 * Shows one sentence card with colored pinyin text and its translation, and plays the sentence's
 * audio file through the host activity. The host must be a StudyPlayAudioActivity for play and
 * pause; the auto-play check also casts it to StudySentenceActivity. Message 0 on mHandler starts
 * playback only when this card's "point" index matches the activity's current page and the
 * fragment is not paused; it is sent once when the view is created and again from startPlayTask.
 * isPlay mirrors the horn icon, so a tap toggles between playing and pausing. A local
 * "ACTION_PLAY_COMPLETE" broadcast sets the icon back to idle when playback ends.
 */
package com.teldaza.life.fragment;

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

import com.teldaza.life.R;
import com.teldaza.life.activity.StudyPlayAudioActivity;
import com.teldaza.life.activity.StudySentenceActivity;
import com.teldaza.life.bean.Sentence;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.StringUtil;

import java.io.File;

@SuppressLint("HandlerLeak")
public class StudySentenceCardFragment extends BaseTestFragment{
	
	private Sentence sentence;
	private String folder;
	private PinyinView mSentenceTv;
	private ImageView mWordHolnImg;
	
	/**
	 * Page index of this card, compared with the host activity's current page before auto-playing.
	 */
	private int currentItem = 0;
	
	private TextView mfy;
	private Handler mHandler;
	private boolean isPause = false;

	private boolean isPlay = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		currentItem = b.getInt("point");
		sentence = (Sentence) b.getSerializable("sentence");
		// Joined directly to the audio file name, so it has to end with a path separator.
		folder = b.getString("folder");
		initHandler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_study_sentencecard,container, false);
		initView(rootView);
		initListener(rootView);
		return rootView;
	}
	
	private void initView(View rootView) {
		mSentenceTv = (PinyinView) rootView.findViewById(R.id.sentence_tv);
		mfy = (TextView) rootView.findViewById(R.id.bottom_sentence_sv);
		mWordHolnImg = (ImageView) rootView.findViewById(R.id.holn_img);
		
		View root = rootView.findViewById(R.id.sentence_rel);
		root.setVisibility(View.VISIBLE);
		if(sentence!=null){
			mSentenceTv.setIsColor(true);
			mSentenceTv.setText(sentence.getChinese()+"^"+sentence.getPinyin());
			mfy.setText(sentence.getTranslation().getChinese());
		}
		
	}
	private void initListener(View rootView) {
		mWordHolnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String audio = sentence.getAudio();
				voicePlay(audio);
			}
		});
		
		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver,new IntentFilter("ACTION_PLAY_COMPLETE"));
		// Attempts auto-play each time the view is created; the handler plays only if this card is
		// the current page.
		mHandler.sendEmptyMessage(0);
		
	}
	@Override
	public void showResult() {
	}

	@Override
	public void resetResult() {
	}
	
	// Message 0 auto-plays the sentence audio when this card is the current page and not paused.
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(sentence!=null){
						if(!isPause){
							if(currentItem == ((StudySentenceActivity)getActivity()).getCurrentItem()){
								String audio = sentence.getAudio();
								voicePlay(audio);
							}
						}
					}
					break;
				}
			}
		};
	}
	/**
	 * A tap while playing pauses; otherwise the icon is reset first, and playback starts only when
	 * the joined file path exists on disk, so a missing file just leaves the idle icon.
	 */
	private void voicePlay(String audio) {
		if (isPlay) {
			pausePlay();
		} else {
			if (StringUtil.isNotEmpty(audio)) {
				setVoiceImg(null);
				String path = folder+ audio;
				File mAudioFile = new File(path);
				if (mAudioFile.exists()) {
					play(path, mWordHolnImg);
				}
			}
		}
	}
	
	/**
	 * A null view means idle: the static horn is shown and isPlay becomes false; a non-null view
	 * shows the animated horn and sets isPlay true.
	 */
	private void setVoiceImg(ImageView voiceView) {
		if (voiceView == null) {
			isPlay = false;
			mWordHolnImg.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			isPlay = true;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView.getDrawable();
			draw.start();
		}
	}

	/**
	 * Switches the icon to playing before handing the path to the host activity.
	 */
	private void play(String addr, ImageView img) {
		setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr);
	}
	@Override
	public void startPlayTask() {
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
		setVoiceImg(null);
		isPause = true;
	}
	
	private void pausePlay() {
		 setVoiceImg(null);
		// After the fragment is detached getActivity() can be null, so only the icon is reset.
		if (isAdded()) {
			((StudyPlayAudioActivity) getActivity()).pausePlayer();
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// A missing extra counts as finished, since the default is true.
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if (result) {
					// While paused, onPause has already reset the icon.
					if (!isPause)
						setVoiceImg(null);
				}
			}
		}
	};
	
	@Override
	public void stopPlay() {
		pausePlay();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}
}
