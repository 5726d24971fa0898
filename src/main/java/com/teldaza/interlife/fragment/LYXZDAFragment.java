/*
 * A multiple-choice listening question page: option strings from the exercise are shuffled and
 * shown in a grid whose adapter tracks the right and selected positions. It reads the exercise,
 * its page index and a media folder from the arguments. A Handler message autoplays the exercise
 * audio through the host activity only when this page is current and not paused, and a local
 * completion broadcast resets the horn icon. showResult compares the adapter's right and selected
 * positions, plays a sound, reports a star and progress to the host, then redraws the grid in
 * result mode and disables it.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.adapter.LYXZDAAdapter;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.widget.NoScrollGridView;
import com.teldaza.interlife.widget.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LYXZDAFragment extends BaseTestFragment {

	private Exercise exercise;
	private TextView mTitle;
	private NoScrollGridView mGv;
	private LYXZDAAdapter mAdapter;
	/**
	 * Set by onPause and cleared by onResume; while true, playback and completion broadcasts are
	 * ignored.
	 */
	private boolean isPause = false;
	/**
	 * Page index from "point", matched against the host's current item before any playback.
	 */
	private int currentItem = 0;
	/**
	 * True while the horn animates; voicePlay toggles on it.
	 */
	private boolean isPlay = false;
    private ImageView mHolnView;
    private Handler mHandler;//语音
    /**
     * Concatenated directly with file names, so it needs a trailing separator.
     */
    private String folder;
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if (result && !isPause) {
					setVoiceImg(null);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		exercise = (Exercise)bundle.getSerializable("exercise");
		currentItem = bundle.getInt("point");
		folder = bundle.getString("folder");
		// Created before the view so initData can post the autoplay message.
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lyxzda, container, false);
		initView(view);
		initListener();
		initData();
		return view;
	}
	
	private void initView(View view){
		mTitle = (TextView)view.findViewById(R.id.answer_title);
		 mGv = (NoScrollGridView)view.findViewById(R.id.answer_gv);
		mHolnView = (ImageView)view.findViewById(R.id.holn_img);
	}
	
	private void initListener(){
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((StudyTestActivity)getActivity()).alterContinueStatus();
				// The adapter holds the selection; the redraw highlights the tapped cell.
				mAdapter.setSelectItem(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		mHolnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(exercise != null && !isPause){
					if(currentItem == ((StudyTestActivity)getActivity()).getCurrentItem()){
						voicePlay(exercise.getAudio());
					}
				}
			}
		});
	}
	
	private void initData(){
		if(exercise != null){
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			// Options are '|'-separated; Arrays.asList gives a fixed-size list, which shuffle can
			// still reorder because it only swaps elements.
			List<String> items = Arrays.asList(exercise.getItems().split("\\|"));
			int answer = Integer.valueOf(exercise.getAnswer());
			// The right option is captured by text before shuffling, so its new index can be found
			// afterwards.
			String str = items.get(answer);
			Collections.shuffle(items);
			// For example, items "a|b|c" with answer "1" give "b"; after a shuffle to [c, b, a]
			// the answer becomes 1. Duplicate texts resolve to the first match.
			answer = items.indexOf(str);
			if(items.size() > 0){
				mAdapter = new LYXZDAAdapter(getActivity(), items,folder);
				mAdapter.setOkItem(answer);
				mGv.setAdapter(mAdapter);
			}
		}
    	// Unregistered in onDestroy.
    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,new IntentFilter("ACTION_PLAY_COMPLETE"));
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void showResult() {
		if (mAdapter.getOkItem() == mAdapter.getSelectItem()) {
			HsSoundUtil.play(getActivity(), R.raw.right);
			((StudyTestActivity)getActivity()).addResultStar(1, 1);
			((StudyTestActivity)getActivity()).addTopicProgress(exercise.getEid(), 1, mAdapter.getSelectItem()+"");
		}else{
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			((StudyTestActivity)getActivity()).addResultStar(0, 1);
			((StudyTestActivity)getActivity()).addTopicProgress(exercise.getEid(), 0, mAdapter.getSelectItem()+"");
		}
		// Result mode lets the adapter mark cells, and disabling the grid blocks further picks.
		mAdapter.setShowResult(true);
		mAdapter.notifyDataSetChanged();
		mGv.setEnabled(false);
	}
	
	private void initHandler(){
    	mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// Only message 0 plays, and only while not paused and on the current page.
            	if (msg.what == 0 && exercise != null && !isPause) {
        				if(currentItem == ((StudyTestActivity)getActivity()).getCurrentItem()){
        					voicePlay(exercise.getAudio());
        				}
            	}
            }
        };
    }
	
	private void voicePlay(String audio){
		// A call during playback pauses instead.
		if(isPlay){
			pausePlay();
		}else{
			if (StringUtil.isNotEmpty(audio)) {
				// The icon is reset first; a missing audio file leaves it idle.
				setVoiceImg(null);
				String addr = folder+audio;
	            File file = new File(addr);
	            if (file.exists()) {
	            	play(addr);
	            }
			}
		}
	}
	/**
	 * Null sets the idle icon and clears isPlay; a view gets the animated horn and sets isPlay.
	 */
	private void setVoiceImg(ImageView voiceView) {
		if(voiceView==null){
			isPlay = false;
			mHolnView.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			isPlay = true;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView.getDrawable();
			draw.start();
		}
	}
	
	private void play(String addr) {
		setVoiceImg(mHolnView);
		((StudyPlayAudioActivity)getActivity()).playAudio(addr, false);
	}

	@Override
	public void startPlayTask() {
		// Lets the host retry autoplay when this page becomes current.
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void resetResult() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The icon is reset before pausing, so completion broadcasts are ignored until onResume.
		setVoiceImg(null);
		isPause = true;
	}
	
	private void pausePlay(){
		setVoiceImg(null);
		// The host is only called while the fragment is attached.
		if(isAdded()){
			((StudyPlayAudioActivity)getActivity()).pausePlayer();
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
		if(mReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}
}
