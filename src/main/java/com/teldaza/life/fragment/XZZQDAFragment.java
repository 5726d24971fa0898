/*
 * Shows one single-choice question under a speaker icon, with the shuffled options in a ListView.
 * The question and icon sit in a header row. The exercise's audio plays automatically when this
 * fragment's page is the host's current page and the fragment is not paused. The host activity
 * plays the audio and reports completion through the local broadcast "ACTION_PLAY_COMPLETE", which
 * resets the icon. isPlay follows the icon state and decides whether a new play request starts or
 * pauses playback. showResult scores the selection against the correct option's index after
 * shuffling.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.StudyPlayAudioActivity;
import com.teldaza.life.activity.StudyTestActivity;
import com.teldaza.life.adapter.XZZQDAAdapter;
import com.teldaza.life.bean.Exercise;
import com.teldaza.life.utils.HsSoundUtil;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class XZZQDAFragment extends BaseTestFragment{
	
	private TextView mTitle;
	private PinyinView mProblem;
	private ImageView mHolnView;
	private ListView mGv;
	
	private XZZQDAAdapter mAdapter;
	
	private Handler mHandler;
	
	private Exercise exercise;
	
	/**
	 * Set in onPause and cleared in onResume; it blocks auto-play and the icon reset after a
	 * completion broadcast.
	 */
	private boolean isPause = false;
	/**
	 * This fragment's page position, compared with the host's current item before auto-play.
	 */
	private int currentItem = 0;
	
	private String folder;
	
	/**
	 * True only while the animated icon is shown; it is set and cleared solely by setVoiceImg.
	 */
	private boolean isPlay = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
        exercise=(Exercise) bundle.getSerializable("exercise");
        currentItem = bundle.getInt("point");
        folder = bundle.getString("folder");
        initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_xzzqda, container, false);

		initView(view);
		initListener();
		initData();

		return view;
	}

	private void initView(View view) {
		mTitle=(TextView)view.findViewById(R.id.answer_title);
		mGv=(ListView)view.findViewById(R.id.answer_lv);
		initHeadView();
	}

	private void initListener() {
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 减去列表头部
				int i=position-1;
				// Tapping the header or the option already selected does nothing.
				if(i>=0 && mAdapter.getSelectItem()!=i){
					((StudyTestActivity) getActivity()).alterContinueStatus();
					mAdapter.setSelectItem(i);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initHeadView(){
		 View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_xzzqda_top, null);

		 mProblem=(PinyinView)headView.findViewById(R.id.answer_problem);
		 mHolnView=(ImageView)headView.findViewById(R.id.holn_img);
		 
		 mGv.addHeaderView(headView);
	}

	private void initData() {
		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			mProblem.setText(exercise.getQuestion());
			// Shuffles the options, then finds the correct one again by its text. For example,
			// with items "a|b|c" and answer 1, "b" is remembered and indexOf finds its new
			// position. With duplicate texts, the first match is used.
			List<String> items = Arrays.asList(exercise.getItems().split("\\|"));
			int answer=Integer.valueOf(exercise.getAnswer());
			String str=items.get(answer); 
			Collections.shuffle(items);
			answer=items.indexOf(str);
			if(items.size()>0){
 				mAdapter = new XZZQDAAdapter(getActivity(), items);
				mAdapter.setOkItem(answer);
				mGv.setAdapter(mAdapter);
			}
		}
		// The receiver is registered even when there is no exercise, because onDestroy always
		// unregisters it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
		// Message 0 asks the handler to try auto-play; startPlayTask sends the same message later.
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void startPlayTask() {
		  mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void showResult() {
		if (mAdapter.getOkItem()==mAdapter.getSelectItem()) {
			HsSoundUtil.play(getActivity(),R.raw.right);
			((StudyTestActivity) getActivity()).addResultStar(1,1);
		}else{
			HsSoundUtil.play(getActivity(),R.raw.wrong);
			((StudyTestActivity) getActivity()).addResultStar(0,1);
		}
		mAdapter.setShowResult(true);
		mAdapter.notifyDataSetChanged();
		mGv.setEnabled(false);
	}
	
	@Override
	public void resetResult() {
	}
	
	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if (!result) {
					return;
				}
				
				if (!isPause) {
					//播放结束后恢复小喇叭
					setVoiceImg(null);
				}
			}
		}
	};

	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if (msg.what == 0) {
					if(exercise != null) {
						// Plays only when this fragment's page matches the host's current item, so
						// off-screen pages stay silent.
						if(!isPause && currentItem == ((StudyTestActivity) getActivity()).getCurrentItem()){
							voicePlay(exercise.getAudio());
						}
					}
				}
			}
		};
	}
	
	/**
	 * 播放音频
	 */
	private void voicePlay(String audio) {
		if (isPlay) {//如果正在播放,则暂停播放
			pausePlay();
		}else{
			if (StringUtil.isNotEmpty(audio)) {
				setVoiceImg(null);
	            // The path is plain concatenation, so folder must end with a separator; nothing
	            // plays if the file is missing.
	            String s = folder + audio;
	            File file = new File(s);
	            if (file.exists()) {
		           play(s);
	            }
			}
		}
	}
	
	/**
	 * 设置喇叭的显示状态
	 * 
	 * @param voiceView
	 *            设定当前播放的喇叭
	 */
	private void setVoiceImg(final ImageView voiceView) {
		// A null argument shows the still icon and clears isPlay; a non-null view gets the
		// animated icon and sets isPlay.
		if (voiceView == null) {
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
	
	private void play(String addr){
		// The icon animates before playback is requested, so isPlay is already true if the user
		// taps again.
		setVoiceImg(mHolnView);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the icon when the fragment leaves the foreground; it does not stop the player
		// itself.
		setVoiceImg(null);
		isPause = true;
	}
	
	/**
	 * 暂停播放
	 */
	private void pausePlay(){
			setVoiceImg(null);
			// The player is paused only while the fragment is attached; otherwise getActivity
			// would return null.
			if(isAdded()){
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
		// With the handler cleared, startPlayTask cannot be used after destruction.
		mHandler=null;
		if(mReceiver!=null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}

}
