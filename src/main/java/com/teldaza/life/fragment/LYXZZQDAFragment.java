/*
 * Runs a listening exercise: the exercise items, split on "|", appear as lettered choices, and
 * each shuffled sub-exercise becomes a numbered row with a horn button that plays its audio and a
 * grid where the learner picks an answer. Picks go through a Handler: after a delay, focus moves
 * to the next unanswered row and its audio plays. The host activity is cast to StudyTestActivity
 * for paging and status and to StudyPlayAudioActivity for playback, so it must be both. showResult
 * and resetResult score or clear every row's grid.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.StudyPlayAudioActivity;
import com.teldaza.life.activity.StudyTestActivity;
import com.teldaza.life.adapter.ItemLYXZTPAdapter;
import com.teldaza.life.bean.Exercise;
import com.teldaza.life.utils.Constant;
import com.teldaza.life.utils.HsSoundUtil;
import com.teldaza.life.utils.Utils;
import com.teldaza.life.widget.NoScrollGridView;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.StringUtil;
import com.teldaza.life.widget.flowLayout.FlowLayout;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 聆听选择答案
 * 
 */
@SuppressLint("HandlerLeak")
public class LYXZZQDAFragment extends BaseTestFragment {	
	
	/**
	 * Handler message codes: PLAY_TASK plays the row at playItem, FOCUS_TASK moves focus on from
	 * the row in arg1.
	 */
	private static final int PLAY_TASK = 0;
	private static final int FOCUS_TASK = 1;
	
	private TextView mTitle;
	private FlowLayout mChoiceLayout;
	private LinearLayout mChoiceLin;
	/** 选择题 */
	private List<Exercise> choiceExercises;
	private Exercise exercise;
	private SparseArray<NoScrollGridView> gvs;
	private SparseArray<View> holnViews;	
	/**
	 * Keys are the indices of rows answered at least once; its size is compared with allSize to
	 * tell whether every row has an answer.
	 */
	private SparseArray<Integer> currentInsert;
	private int allSize = 0;
	private String folder;
	private int currentItem = 0;
	private Handler mHandler;
	/**
	 * Row index whose audio the next play request targets; it is set before each call to
	 * playChoiceVoice.
	 */
	private int playItem = 0;
	private boolean isPause = false;
	/**
	 * Row whose horn is animating, or -1 when none is.
	 */
	private int currentPlayItem = -1;
	private ImageView currentHoln;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "point" is this page's index, compared with the activity's current page before any
		// automatic playback; "folder" is prefixed to audio names with no separator added.
		Bundle bundle = getArguments();
		exercise = (Exercise) bundle.getSerializable("exercise");
		currentItem = bundle.getInt("point");
		folder = bundle.getString("folder");
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lyxzzqda, container, false);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view){
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mChoiceLayout = (FlowLayout) view.findViewById(R.id.choice_layout);
		mChoiceLin = (LinearLayout) view.findViewById(R.id.question_lin);
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
	}
	
	private void initData(){
		if(exercise != null){
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			initPicShow(exercise.getItems());		
		}
		//页面初始化后默认播放第一个
		if(currentItem == ((StudyTestActivity)getActivity()).getCurrentItem()){
			autoPlay(0);
		}
	}
	
	private void initChoiceLayout(String[] items){
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int length = items.length;
		for(int i = 0; i < length; i++){
			View view = inflater.inflate(R.layout.item_adapter_lyxzzqda, null);
			TextView optionIndex = (TextView) view.findViewById(R.id.option_index);
			optionIndex.setText(Utils.getChoosableLetter(i));
			PinyinView pv = (PinyinView) view.findViewById(R.id.option_name);
			pv.setText(items[i]);
			mChoiceLayout.addView(view);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	private void initPicShow(String itemStr){
		// The split takes a regex, so the pipe is escaped; each piece becomes a lettered choice
		// such as A, B, C.
		String[] items = itemStr.split("\\|");
		if(items.length > 0){
			gvs = new SparseArray<NoScrollGridView>();
			holnViews = new SparseArray<View>();
			currentInsert = new SparseArray<Integer>();
			initChoiceLayout(items);
			choiceExercises = exercise.getSubExercises();
			if(choiceExercises != null && choiceExercises.size() > 0){
				// The sub-exercise list is shuffled in place, so row i, its horn id, grid id and
				// map keys all refer to the shuffled position.
				Collections.shuffle(choiceExercises);
				allSize = choiceExercises.size();
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int size = choiceExercises.size();
				for(int i = 0; i < size; i++){
					final Exercise e = choiceExercises.get(i);
					View view = inflater.inflate(R.layout.layout_item_lyxztp_option, null);
					TextView optionView = (TextView)view.findViewById(R.id.option_index);
					optionView.setText((i+1)+".");
					final ImageView mHolnImg = (ImageView)view.findViewById(R.id.holn_img);
					// The horn and grid both take the row index as their view id, which the click
					// handlers read back to find the row.
					mHolnImg.setId(i);
					mHolnImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView holnView = (ImageView)v;
							playItem = v.getId();
							playChoiceVoice(holnView);
						}
					});
					NoScrollGridView gv = (NoScrollGridView) view.findViewById(R.id.answer_gv);
					gv.setId(i);
					// The adapter is sized by the number of rows, and the row's answer is parsed
					// as an integer cell position; a non-numeric answer throws here.
					ItemLYXZTPAdapter gvAdapter = new ItemLYXZTPAdapter(getActivity(), size);
					gvAdapter.setOkItem(Integer.valueOf(e.getAnswer()));
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
							int gvId = parent.getId();
							// Rows were put with keys 0..size-1 in ascending order, so
							// valueAt(gvId) is the same entry as get(gvId).
							NoScrollGridView gv = gvs.valueAt(gvId);
							ItemLYXZTPAdapter ap = (ItemLYXZTPAdapter) gv.getAdapter();
							if(ap.getSelectItem() != position) {
								ap.setSelectItem(position);
								ap.notifyDataSetChanged();
							}
							// Only a row's first pick is recorded; changing the answer later only
							// updates the selection.
							if(currentInsert.get(gvId) == null){
								initCheckResult(gvId);
							}
							Message msg = new Message();
							msg.arg1 = gvId;
							msg.what = FOCUS_TASK;
							mHandler.sendMessageDelayed(msg, Constant.SELECT_TIME_MEDIUM);
						}
					});
					gv.setAdapter(gvAdapter);
					gvs.put(i, gv);
					holnViews.put(i, view);
					mChoiceLin.addView(view);
				}
			}
		}
	}
	
	/**
	 * Searches forward from the answered row for one still unanswered, then wraps to the start.
	 * With 3 rows where rows 0 and 2 are answered and gvId is 2, the first loop finds nothing and
	 * the second focuses row 1. If all rows are answered, playback is only paused.
	 */
	private void nexeFocus(int gvId){
		pausePlay();
		boolean result = true;
		int len = allSize;
		for(int i = gvId; i < len; i++){
			if(currentInsert.get(i) == null){
				result = false;
				requestFocus(i);
				break;
			}
		}
		if(result){
			for(int i = 0; i < len; i++){
				if(currentInsert.get(i) == null){
					requestFocus(i);
					break;
				}
			}			
		}
	}
	
	private void requestFocus(int id){
		View parentView = holnViews.valueAt(id);
		if(parentView != null){
			parentView.setFocusable(true);
			parentView.setFocusableInTouchMode(true);
			parentView.requestFocus();
			playItem = id;
			ImageView holdView = (ImageView) parentView.findViewById(id);
			playChoiceVoice(holdView);
		}
	}
	
	/**
	 * Tells the activity which button state to show: with allSize 3, the third distinct answered
	 * row switches to continue, while earlier rows keep check.
	 */
	private void initCheckResult(int parentIndex){
		currentInsert.put(parentIndex, parentIndex);
		if(allSize == currentInsert.size()){
			((StudyTestActivity)getActivity()).alterContinueStatus();
		}else{
			((StudyTestActivity)getActivity()).alterCheckStatus();
		}
	}
	
	@Override
	public void showResult() {	
		int size = gvs.size();
		int rightStar = 0;
		for(int i = 0; i < size; i++){
			NoScrollGridView gv = gvs.valueAt(i);
			ItemLYXZTPAdapter gvAdapter = (ItemLYXZTPAdapter)gv.getAdapter();
			gvAdapter.setShowResult(true);
			gvAdapter.notifyDataSetChanged();
			gv.setEnabled(false);
			// A row earns a star when its selected cell equals the expected cell; unanswered rows
			// keep -1 after a reset and never match.
			if(gvAdapter.getOkItem() == gvAdapter.getSelectItem()){
				rightStar++;
			}
		}
		// The right sound plays only when every row is correct.
		if(allSize == rightStar){
			HsSoundUtil.play(getActivity(), R.raw.right);
		}else{
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}
		((StudyTestActivity)getActivity()).addResultStar(rightStar, allSize);
	}
	
	@Override
	public void resetResult() {
		int size = gvs.size();
		for(int i = 0; i < size; i++){
			NoScrollGridView gv = gvs.valueAt(i);
			ItemLYXZTPAdapter gvAdapter = (ItemLYXZTPAdapter)gv.getAdapter();
			gvAdapter.setSelectItem(-1);
			gvAdapter.notifyDataSetChanged();
		}	
		// Clearing the answered set makes the next pick in each row count as a first answer again.
		currentInsert.clear();
		((StudyTestActivity)getActivity()).alterCheckStatus();
	}
	
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if(what == PLAY_TASK){
					// Playback is skipped when there are no rows, the fragment is paused, or
					// another page is showing.
					if(allSize > 0 && !isPause && currentItem == ((StudyTestActivity)getActivity()).getCurrentItem()){
						View view = holnViews.get(playItem);
						ImageView holnView = (ImageView) view.findViewById(playItem);
						if(holnView != null){
							playChoiceVoice(holnView);
						}
					}
				}else if(what == FOCUS_TASK){
					int gvId = msg.arg1;
					nexeFocus(gvId);
				}
			}
		};
	}
	
	private void playChoiceVoice(ImageView holnView){
		// Tapping the horn that is already animating stops playback instead of restarting it.
		if(playItem == currentPlayItem && currentHoln != null){
			pausePlay();
		}else{
			if(choiceExercises != null && choiceExercises.size() > 0){
				voicePlay(choiceExercises.get(playItem).getAudio(), holnView);
			}
		}
	}
	
	/**
	 * 对话播放音频
	 * @param audio	音频名称
	 */
	private void voicePlay(String audio, ImageView holnView){
		// An empty audio name stops playback; a missing file silently does nothing, though the
		// previous horn has already been reset.
		if(StringUtil.isNotEmpty(audio)){
			setVoiceImg(null);
			String addr = folder + audio;
			File file = new File(addr);
			if (file.exists()) {
				play(addr, holnView);
			}
		}else{
			pausePlay();
		}
	}
	
	private void setVoiceImg(ImageView voiceView){
		// Passing null resets the old horn to its still image and clears currentPlayItem, but
		// keeps currentHoln, so the toggle check in playChoiceVoice fails until a new horn starts.
		if(voiceView == null && currentHoln != null){
			currentHoln.setImageResource(R.drawable.horn_2);
			currentPlayItem = -1;
		}
		if(voiceView != null){
			currentHoln = voiceView;
			currentPlayItem = playItem;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable)voiceView.getDrawable();
			draw.start();
			// The row being played takes focus, which brings it into view.
			View parentView = holnViews.valueAt(playItem);
			if(parentView != null){
				parentView.setFocusable(true);
				parentView.setFocusableInTouchMode(true);
				parentView.requestFocus();
			}
		}
	}
	
	/**
	 * 页面初始化后默认播放第一个音频
	 */
	private void autoPlay(long time){
		mHandler.sendEmptyMessageDelayed(PLAY_TASK, time);
	}
	
	private void play(String addr, ImageView img){
		setVoiceImg(img);
		((StudyPlayAudioActivity)getActivity()).playAudio(addr);
	}

	@Override
	public void startPlayTask() {
		mHandler.sendEmptyMessage(PLAY_TASK);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Marking the fragment paused also makes the handler and the completion receiver ignore
		// later events.
		setVoiceImg(null);
		isPause = true;
	}
	
	private void pausePlay(){
		setVoiceImg(null);
		// The activity is touched only while the fragment is attached, since getActivity may
		// otherwise be null.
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
		// Pending delayed focus or play messages are dropped so they cannot run against a
		// destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		if(mReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ACTION_PLAY_COMPLETE")){
				// The extra defaults to true, so a completion broadcast without it still resets
				// the horn.
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if(result && !isPause){
					setVoiceImg(null);
				}
			}
		}
	};
}
