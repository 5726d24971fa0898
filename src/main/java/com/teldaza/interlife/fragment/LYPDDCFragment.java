/*
 * A true/false listening question page: it reads an exercise, its page index and a media folder
 * from the fragment arguments, shows either a picture from that folder or the question text, and
 * lets the user pick one of two radio buttons. Exercise audio is played through the host activity,
 * and a Handler message starts it only when this page is the host's current item and the fragment
 * is not paused. A local "ACTION_PLAY_COMPLETE" broadcast returns the horn icon to idle.
 * showResult locks the choice, colours the buttons, plays a right or wrong sound and reports
 * progress and a star to the host. The host is cast to both StudyTestActivity and
 * StudyPlayAudioActivity.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.widget.StringUtil;

import java.io.File;

@SuppressLint("HandlerLeak")
public class LYPDDCFragment extends BaseTestFragment {

	private Exercise exercise;
	private TextView mTitle;
	private SimpleDraweeView mProblemImg;
	private RadioGroup mSelectRg;
	private RadioButton mOkRb,mWrongRb;
	/**
	 * -1 means nothing picked; 0 is the "ok" button and 1 is any other checked id, so it can be
	 * compared directly with the numeric answer.
	 */
	private int currentSelect = -1;
	/**
	 * Set by onPause and cleared by onResume; while true, autoplay, horn taps and completion
	 * broadcasts are ignored.
	 */
	private boolean isPause = false;
	/**
	 * This page's index from the "point" argument, compared with the host's current item so only
	 * the visible page plays audio.
	 */
	private int currentItem = 0;
	/**
	 * Tracks whether the horn is animating; voicePlay uses it to toggle between playing and
	 * pausing.
	 */
	private boolean isPlay = false;
    private ImageView mHolnView;
    private Handler mHandler;//语音
    /**
     * Prefixed directly onto file names, so it must end with a path separator.
     */
    private String folder;
    private TextView mProblem;
    private LinearLayout flagView;
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// A missing extra counts as true, so the icon is reset.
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
		// The Handler is built here, before onCreateView, because initData posts to it.
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lypddc, container, false);
		// Views must be bound first, since the listener setup and data binding use them.
		initView(view);
		initListener();
		initData();
		return view;
	}
	
	private void initView(View view){
		mTitle = (TextView)view.findViewById(R.id.answer_title);
		mProblem = (TextView)view.findViewById(R.id.answer_problem);
		mProblemImg = (SimpleDraweeView)view.findViewById(R.id.answer_center_img);
		mSelectRg = (RadioGroup)view.findViewById(R.id.answer_rg);
		mOkRb = (RadioButton)view.findViewById(R.id.answer_ok_btn);
		mWrongRb = (RadioButton)view.findViewById(R.id.answer_wrong_btn);
		mHolnView = (ImageView)view.findViewById(R.id.holn_img);
		flagView = (LinearLayout)view.findViewById(R.id.answer_problem_lin);
	}
	
	private void initListener(){
		mSelectRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.answer_ok_btn){
					currentSelect = 0;
				}else{
					currentSelect = 1;
				}
				((StudyTestActivity)getActivity()).alterContinueStatus();
			}
		});
		mHolnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(exercise != null && !isPause){
					// Same guards as the Handler path; a tap while audio is playing pauses it
					// instead, through voicePlay.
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
			String img = exercise.getImage();
			if(StringUtil.isNotEmpty(img)){
				mProblemImg.setVisibility(View.VISIBLE);
				mProblemImg.setImageURI(Uri.parse("file://"+folder+exercise.getImage()));
			}else{
				// With no image, the text row is shown in its place.
				flagView.setVisibility(View.VISIBLE);
				mProblem.setText(exercise.getQuestion());
			}
		}
    	// Registered here and unregistered in onDestroy.
    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,new IntentFilter("ACTION_PLAY_COMPLETE"));
		// Attempts autoplay as soon as the view is built.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void showResult() {
		mWrongRb.setEnabled(false);
		mOkRb.setEnabled(false);
		mSelectRg.setEnabled(false);
		// The answer string is parsed and compared with currentSelect; for example, answer "1"
		// with the second button checked counts as right.
		int result = Integer.valueOf(exercise.getAnswer());
		if (result == currentSelect) {
			HsSoundUtil.play(getActivity(), R.raw.right);
			// On a right answer only the picked button turns green, and progress records 1 with
			// the picked index as a string.
			if(currentSelect==0){
				mOkRb.setBackgroundResource(R.drawable.share_full_5green);
				mOkRb.setTextColor(getResources().getColor(R.color.white));
                ((StudyTestActivity)getActivity()).addTopicProgress(exercise.getEid(), 1, "0");
	        }else{
	        	mWrongRb.setBackgroundResource(R.drawable.share_full_5green);
                mWrongRb.setTextColor(getResources().getColor(R.color.white));
                ((StudyTestActivity)getActivity()).addTopicProgress(exercise.getEid(), 1, "1");
	        }
			((StudyTestActivity)getActivity()).addResultStar(1, 1);
		}else{
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			// On a wrong answer the picked button turns red and the other turns green, revealing
			// the right one; progress records 0.
			mOkRb.setTextColor(getResources().getColor(R.color.white));
            mWrongRb.setTextColor(getResources().getColor(R.color.white));
            if(currentSelect==0){
            	mOkRb.setBackgroundResource(R.drawable.share_full_5red);
            	mWrongRb.setBackgroundResource(R.drawable.share_full_5green);
                ((StudyTestActivity)getActivity()).addTopicProgress(exercise.getEid(), 0, "0");
            }else{
            	mOkRb.setBackgroundResource(R.drawable.share_full_5green);
            	mWrongRb.setBackgroundResource(R.drawable.share_full_5red);
                ((StudyTestActivity)getActivity()).addTopicProgress(exercise.getEid(), 0, "1");
            }
            ((StudyTestActivity)getActivity()).addResultStar(0, 1);
		}
	}
	
	private void initHandler(){
    	mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// Only message 0 triggers playback, and only while not paused and on the current
            	// page.
            	if (msg.what == 0 && exercise != null && !isPause) {
        				if(currentItem == ((StudyTestActivity)getActivity()).getCurrentItem()){
        					voicePlay(exercise.getAudio());
        				}
            	}
            }
        };
    }
	
	private void voicePlay(String audio){
		// Acts as a toggle: while playing, a call pauses instead of restarting.
		if(isPlay){
			pausePlay();
		}else{
			if (StringUtil.isNotEmpty(audio)) {
				// The icon is reset first; playback starts only if the file exists, otherwise the
				// icon stays idle.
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
	 * Null sets the idle icon and clears isPlay; a view gets the animated horn and sets isPlay,
	 * which requires horn_anim_list to be an AnimationDrawable.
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
		// The animation starts before the host is asked to play the file.
		setVoiceImg(mHolnView);
		((StudyPlayAudioActivity)getActivity()).playAudio(addr, false);
	}

	@Override
	public void startPlayTask() {
		// Lets the host retry autoplay, for example once this page becomes current.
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
		// The icon is reset before the pause flag is set, so later completion broadcasts are
		// ignored until onResume.
		setVoiceImg(null);
		isPause = true;
	}
	
	private void pausePlay(){
		setVoiceImg(null);
		// The host call is skipped when the fragment is detached and has no activity.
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
			// Pairs with the registration made in initData.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}
}
