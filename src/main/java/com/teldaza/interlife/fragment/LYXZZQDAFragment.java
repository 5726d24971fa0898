/*
 * Runs one listening exercise page. The exercise's item string is split on "|" into lettered
 * option labels, and each shuffled sub-exercise gets a numbered row with a horn icon that plays
 * its audio and a grid where the learner picks an answer. Picking a cell records the row as
 * answered and updates the host activity's check or continue state. After a delay, a Handler
 * message moves focus to the next unanswered row and plays its audio. showResult grades every grid
 * against its stored answer and reports progress and stars, while resetResult clears the choices.
 * Playback state is shared by the handler, the horn click listeners and a local broadcast that
 * restores the icon when audio ends.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.adapter.ItemLYXZTPAdapter;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.Constant;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.NoScrollGridView;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.flowLayout.FlowLayout;

import java.io.File;
import java.util.Collections;
import java.util.List;

/***
 * 
 * @ClassName LYXZZQDAFragment
 * @Description 题型主要实现以下功能：看图，听播放的列音,然后选择正确的答案，并提供相应的答案(拖动，点击选择)
 * 
 */
@SuppressLint("HandlerLeak")
public class LYXZZQDAFragment extends DragFragment {
	/**
	 * Sub-exercises in shuffled order; index i here matches grid i in gvs and row i in holnViews,
	 * which showResult and playChoiceVoice rely on.
	 */
	private List<Exercise> choiceExercises;
	private Exercise exercise;
	/**
	 * Horn icon most recently set animating; setVoiceImg(null) restores it to the static image.
	 */
	private ImageView currentHoln;
	private FlowLayout mChoiceLayout;
	private LinearLayout mChoiceLin;
	private Handler mHandler;
	private String folder;
	private TextView mTitle;
	/**
	 * Keys 0..n-1 are inserted in ascending order, so valueAt(i) and get(i) return the same grid,
	 * and the same holds for holnViews.
	 */
	private SparseArray<NoScrollGridView> gvs;
	/**
	 * Rows that have an answer, keyed and valued by row index; its size is the answered count
	 * compared with allSize.
	 */
	private SparseArray<Integer> currentInsert;
	private int allSize = 0;
	private int currentItem = 0;
	/**
	 * Row whose audio is to be played next; it must be set before each playChoiceVoice call,
	 * because playChoiceVoice and setVoiceImg read it rather than a parameter.
	 */
	private int playItem = 0;
	private SparseArray<View> holnViews;
	/**
	 * True between onPause and onResume; it suppresses handler auto-play, auto-advance and the
	 * broadcast icon reset.
	 */
	private boolean isPause = false;
	/**
	 * Row whose horn is animating, or -1 when none; it lets a second tap on the same horn pause
	 * it.
	 */
	private int currentPlayItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must carry "exercise", "point" (this page's position in the host) and
		// "folder"; without arguments this line throws.
		Bundle bundle = getArguments();
		exercise = (Exercise) bundle.getSerializable("exercise");
		currentItem = bundle.getInt("point");
		folder = bundle.getString("folder");
		// The handler is created before onCreateView so that initData's autoPlay has something to
		// post to.
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lyxzzqda, container,
				false);
		initView(view);
		initData();
		DragListener();
		return view;
	}

	/***
	 * 
	 * @Title initView
	 * @Description 实例化view
	 * @param view
	 * @return void
	 */
	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mChoiceLayout = (FlowLayout) view.findViewById(R.id.choice_layout);
		mChoiceLin = (LinearLayout) view.findViewById(R.id.question_lin);
		// The drag-related fields are filled here because onCreateView calls DragListener only
		// after initView.
		primaryContainer = view.findViewById(R.id.primary_container);
		secondContainer = view.findViewById(R.id.second_container);
		mHold = view.findViewById(R.id.handler_drag);
		main_lin = (LinearLayout) view.findViewById(R.id.main_lin);
		// The receiver is registered each time the view is created, and it is unregistered only in
		// onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
	}

	/***
	 * 
	 * @Title initData
	 * @Description 初始化数据
	 * @return void
	 */
	private void initData() {
		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			initPicShow(exercise.getItems());
		}
		// Only the page the host currently shows auto-plays, at once, starting with row 0, since
		// playItem begins at 0.
		if (currentItem == ((StudyTestActivity) getActivity()).getCurrentItem()) {
			autoPlay(0);
		}
	}

	@SuppressLint("InflateParams")
	private void initChoiceLayout(String[] items) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int length = items.length;
		for (int i = 0; i < length; i++) {
			View view = inflater.inflate(R.layout.item_adapter_lyxzzqda, null);
			TextView optionIndex = (TextView) view
					.findViewById(R.id.option_index);
			optionIndex.setText(Utils.getChoosableText(i));
			PinyinView pv = (PinyinView) view.findViewById(R.id.option_name);
			pv.setText(items[i]);
			mChoiceLayout.addView(view);
		}
	}

	/***
	 * 
	 * @Title initPicShow
	 * @Description 初始化选项及答题区
	 * @param itemStr
	 * @return void
	 */
	@SuppressLint({ "UseSparseArrays", "InflateParams" })
	private void initPicShow(String itemStr) {
		// A null string throws here; "|" alone splits to zero elements, so no options or rows are
		// built.
		String[] items = itemStr.split("\\|");
		if (items.length > 0) {
			gvs = new SparseArray<NoScrollGridView>();
			holnViews = new SparseArray<View>();
			currentInsert = new SparseArray<Integer>();
			initChoiceLayout(items);
			choiceExercises = exercise.getSubExercises();
			if (choiceExercises != null && choiceExercises.size() > 0) {
				// The shuffle reorders the list in place, so rows numbered 1..n follow the
				// shuffled order, and every later index uses that order.
				Collections.shuffle(choiceExercises);
				allSize = choiceExercises.size();
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int size = choiceExercises.size();
				for (int i = 0; i < size; i++) {
					Exercise e = choiceExercises.get(i);
					View view = inflater.inflate(
							R.layout.layout_item_lyxztp_option, null);
					TextView optionView = (TextView) view
							.findViewById(R.id.option_index);
					optionView.setText((i + 1) + ".");
					ImageView mHolnImg = (ImageView) view
							.findViewById(R.id.holn_img);
					// Horn and grid both take the row index as view id, so the click handlers
					// recover the row from getId().
					mHolnImg.setId(i);
					mHolnImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ImageView holnView = (ImageView) v;
							playItem = v.getId();
							playChoiceVoice(holnView);
						}
					});
					NoScrollGridView gv = (NoScrollGridView) view
							.findViewById(R.id.answer_gv);
					gv.setId(i);
					ItemLYXZTPAdapter gvAdapter = new ItemLYXZTPAdapter(
							getActivity(), size);
					// The correct cell is the answer string parsed as an integer; a non-numeric
					// answer throws NumberFormatException.
					gvAdapter.setOkItem(Integer.valueOf(e.getAnswer()));
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int gvId = parent.getId();
							NoScrollGridView gv = gvs.valueAt(gvId);
							ItemLYXZTPAdapter ap = (ItemLYXZTPAdapter) gv
									.getAdapter();
							if (ap.getSelectItem() != position) {
								ap.setSelectItem(position);
								ap.notifyDataSetChanged();
							}
							// Only the first pick in a row counts it as answered; changing the
							// pick later still schedules another advance.
							if (currentInsert.get(gvId) == null) {
								initCheckResult(gvId);
							}
							// After Constant.SELECT_TIME_MEDIUM ms, the handler's what 1 branch
							// moves focus to the next unanswered row.
							Message msg = new Message();
							msg.arg1 = gvId;
							msg.what = 1;
							mHandler.sendMessageDelayed(msg,
									Constant.SELECT_TIME_MEDIUM);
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

	/***
	 * 
	 * @Title nexeFocus
	 * @Description 自动进行下个焦点
	 * @param gvId
	 * @return void
	 */
	private void nexeFocus(int gvId) {
		// Stops the current audio, scans forward from gvId for an unanswered row, and wraps to row
		// 0 if none is found; when all rows are answered nothing is focused. Example: with 4 rows
		// and rows 0, 1 and 3 answered, gvId 3 finds nothing ahead, and the wrap finds row 2.
		pausePlay();
		boolean result = true;
		for (int i = gvId; i < allSize; i++) {
			if (currentInsert.get(i) == null) {
				result = false;
				requestFocus(i);
				break;
			}
		}
		if (result) {
			for (int i = 0; i < allSize; i++) {
				if (currentInsert.get(i) == null) {
					requestFocus(i);
					break;
				}
			}
		}
	}

	/**
	 * Focuses the row and plays its audio; playItem is set first because playChoiceVoice reads it.
	 */
	private void requestFocus(int id) {
		View parentView = holnViews.valueAt(id);
		if (parentView != null) {
			parentView.setFocusable(true);
			parentView.setFocusableInTouchMode(true);
			parentView.requestFocus();
			playItem = id;
			ImageView holdView = (ImageView) parentView.findViewById(id);
			playChoiceVoice(holdView);
		}
	}

	/***
	 * 
	 * @Title initCheckResult
	 * @Description 记录已作答的题目，并更新检查/继续状态
	 * @param parentIndex
	 * @return void
	 */
	private void initCheckResult(int parentIndex) {
		// Example: with 3 rows, the second answered row makes size 2, which gives check status;
		// the third makes 3 and switches to continue status.
		currentInsert.put(parentIndex, parentIndex);
		if (allSize == currentInsert.size()) {
			((StudyTestActivity) getActivity()).alterContinueStatus();
		} else {
			((StudyTestActivity) getActivity()).alterCheckStatus();
		}
	}

	/***
	 * 
	 * @Title showResult
	 * @Description 显示结果
	 * @return void
	 */
	@Override
	public void showResult() {
		// Each grid is locked and shows its result; a row scores 1 when its selected cell equals
		// its correct cell, and the selected index is sent as text with the sub-exercise id.
		int size = gvs.size();
		int rightStar = 0;
		for (int i = 0; i < size; i++) {
			NoScrollGridView gv = gvs.valueAt(i);
			ItemLYXZTPAdapter gvAdapter = (ItemLYXZTPAdapter) gv.getAdapter();
			gvAdapter.setShowResult(true);
			gvAdapter.notifyDataSetChanged();
			gv.setEnabled(false);
			if (gvAdapter.getOkItem() == gvAdapter.getSelectItem()) {
				rightStar++;
				((StudyTestActivity) getActivity())
						.addTopicProgress(choiceExercises.get(i).getEid(), 1,
								"" + gvAdapter.getSelectItem());
			} else {
				((StudyTestActivity) getActivity())
						.addTopicProgress(choiceExercises.get(i).getEid(), 0,
								"" + gvAdapter.getSelectItem());
			}
		}
		// The right sound plays only when every row is correct; 3 of 4 plays the wrong sound and
		// reports 3 stars of 4.
		if (allSize == rightStar) {
			HsSoundUtil.play(getActivity(), R.raw.right);
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}
		((StudyTestActivity) getActivity()).addResultStar(rightStar, allSize);
	}

	/***
	 * 
	 * @Title resetResult
	 * @Description 重置结果
	 * @return void
	 */
	@Override
	public void resetResult() {
		int size = gvs.size();
		for (int i = 0; i < size; i++) {
			NoScrollGridView gv = gvs.valueAt(i);
			ItemLYXZTPAdapter gvAdapter = (ItemLYXZTPAdapter) gv.getAdapter();
			// -1 clears the selection; clearing currentInsert makes the next pick in each row
			// count as an answer again.
			gvAdapter.setSelectItem(-1);
			gvAdapter.notifyDataSetChanged();
		}
		currentInsert.clear();
		((StudyTestActivity) getActivity()).alterCheckStatus();
	}

	/***
	 * 自动播放题目音频
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				// Skipped while paused or when another page is current; it plays the row held in
				// playItem.
				if (what == 0) {// 题目音频自动播放
					if (allSize > 0
							&& !isPause
							&& currentItem == ((StudyTestActivity) getActivity())
									.getCurrentItem()) {
						View view = holnViews.get(playItem);
						ImageView holnView = (ImageView) view
								.findViewById(playItem);
						if (holnView != null) {
							playChoiceVoice(holnView);
						}
					}
				} else if (what == 1) {// 快捷选择完毕，自动跳转到下一题
					int gvId = msg.arg1;
					if (!isPause) {
						nexeFocus(gvId);
					}
				}
			}
		};
	}

	/***
	 * 
	 * @Title playChoiceVoice
	 * @Description 播放选项音频
	 * @return void
	 */
	private void playChoiceVoice(ImageView holnView) {
		// A second tap on the row that is animating pauses it; any other row starts its own audio.
		if (playItem == currentPlayItem && currentHoln != null) {// 当前正在播放此条语音
			pausePlay();
		} else {
			if (choiceExercises != null && choiceExercises.size() > 0) {
				voicePlay(choiceExercises.get(playItem).getAudio(), holnView);
			}
		}
	}

	/***
	 * 
	 * @Title voicePlay
	 * @Description 语音播放
	 * @param audio
	 * @param holnView
	 * @return void
	 */
	private void voicePlay(String audio, ImageView holnView) {
		// A non-empty name resets the previous icon and plays folder + audio only if that file
		// exists. Since folder is joined with no separator, it must end with one. An empty name
		// pauses whatever was playing.
		if (StringUtil.isNotEmpty(audio)) {
			setVoiceImg(null);
			String s = folder + audio;
			File file = new File(s);
			if (file.exists()) {
				play(s, holnView);
			}
		} else {// 该条目没有音频，则阻止上条播放音频
			pausePlay();
		}
	}

	/***
	 * 
	 * @Title setVoiceImg
	 * @Description 设置播放音频图片
	 * @param voiceView
	 * @return void
	 */
	private void setVoiceImg(ImageView voiceView) {
		// With null, the previous horn returns to its static image and currentPlayItem becomes -1;
		// with a view, that view becomes the current horn and its animation starts.
		if (voiceView == null && currentHoln != null) {// 将上一个播放项目恢复
			currentHoln.setImageResource(R.drawable.horn_2);
			currentPlayItem = -1;
		}
		if (voiceView != null) {// 播放
			currentHoln = voiceView;
			currentPlayItem = playItem;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView
					.getDrawable();
			draw.start();
			// The playing row also takes focus so it scrolls into view.
			View parentView = holnViews.valueAt(playItem);
			if (parentView != null) {
				parentView.setFocusable(true);
				parentView.setFocusableInTouchMode(true);
				parentView.requestFocus();
			}
		}
	}

	/***
	 * 
	 * @Title autoPlay
	 * @Description 自动播放
	 * @param time
	 * @return void
	 */
	private void autoPlay(long time) {
		// Message 0 goes through the auto-play checks in handleMessage after time ms.
		mHandler.sendEmptyMessageDelayed(0, time);
	}

	/***
	 * 播放
	 * 
	 * @param addr
	 */
	private void play(String addr, ImageView img) {
		// The icon starts animating before the host starts playback, so currentPlayItem already
		// marks this row.
		setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr, false);
	}

	@Override
	public void startPlayTask() {
		// Posts auto-play at once, subject to the same pause and current-page checks.
		mHandler.sendEmptyMessage(0);
	}

	/***
	 * 广播接受
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// The extra defaults to true when it is absent.
				boolean result = intent.getBooleanExtra(
						"ACTION_PLAY_COMPLETE", true);
				if (result) {
					if (!isPause) {// 自动播放过程，自动播放完毕,将图片复原
						setVoiceImg(null);
					}
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The icon is reset here because, once isPause is true, the completion broadcast no longer
		// resets it.
		setVoiceImg(null);
		isPause = true;
	}

	/***
	 * 
	 * @Title pausePlay
	 * @Description 暂停播放
	 * @return void
	 */
	private void pausePlay() {
		setVoiceImg(null);
		// getActivity() returns null once the fragment is detached, so the host player is paused
		// only while the fragment is added.
		if (isAdded()) {
			((StudyPlayAudioActivity) getActivity()).pausePlayer();
		}
	}

	@Override
	public void stopPlay() {
		pausePlay();
	}

	/***
	 * 页面销毁,取消注册相应广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are removed so that a delayed auto-advance or auto-play cannot run
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
		}
	}
}
