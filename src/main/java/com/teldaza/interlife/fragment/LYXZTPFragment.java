/*
 * Shows a picture grid built from a pipe-separated item string and, below it, one numbered row for
 * each sub-exercise, in shuffled order. Each row has a horn icon that plays that sub-exercise's
 * audio from `folder`, and a small grid where the user picks an option index. Picking records the
 * row as answered, tells the host whether every row is answered, and after a delay moves focus and
 * playback to the next unanswered row. A Handler runs playback (message 0) and advancing (message
 * 1), and the "ACTION_PLAY_COMPLETE" broadcast resets the horn icon. The host must be both a
 * StudyTestActivity and a StudyPlayAudioActivity, because `getActivity()` is cast to each.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.adapter.ItemLYXZTPAdapter;
import com.teldaza.interlife.adapter.LYXZTPAdapter;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.Constant;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.widget.NoScrollGridView;
import com.teldaza.interlife.widget.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 听音选择照片，拖页面上去
 */
@SuppressLint("HandlerLeak")
public class LYXZTPFragment extends DragFragment {
	private GridView mGv;
	private TextView mTitle;
	private LinearLayout mChoiceLin;

	private Exercise exercise;
	private String folder;

	/**
	 * Both arrays are keyed by row index, 0 to allSize-1, and filled in that order: `gvs` holds
	 * each row's option grid and `holnViews` holds each inflated row view.
	 */
	private SparseArray<NoScrollGridView> gvs;
	private SparseArray<View> holnViews;
	/**
	 * Number of sub-exercise rows; it stays 0 when there are none, so the message-0 handler never
	 * plays anything.
	 */
	private int allSize = 0;

	private Handler mHandler;
	/**
	 * This fragment's page position from the "point" argument; playback runs only when it equals
	 * the activity's current page.
	 */
	private int currentItem = 0;
	/**
	 * Row whose audio is requested; `currentPlayItem` is the row whose horn is animating, or -1
	 * when none is.
	 */
	private int playItem = 0;

	private List<Exercise> choiceExercises;
	private boolean isPause = false;
	private ImageView currentHoln;
	private int currentPlayItem = -1;

	/**
	 * Rows answered at least once, with the row index as both key and value, so `size()` counts
	 * the answered rows.
	 */
	private SparseArray<Integer> currentInsert;

	/**
	 * When playback completes and the extra is true (true also when the extra is absent), the
	 * animated horn is reset unless the fragment is paused.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE",
						true);
				if (result && !isPause) {
					setVoiceImg(null);
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Needs the "exercise", "folder" and "point" arguments; `getArguments()` returning null
		// would fail here.
		exercise = (Exercise) bundle.getSerializable("exercise");
		folder = bundle.getString("folder");
		currentItem = bundle.getInt("point");
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lyxztp, container, false);
		initView(view);
		initData();
		DragListener();
		return view;
	}

	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mGv = (GridView) view.findViewById(R.id.answer_gv);
		mChoiceLin = (LinearLayout) view.findViewById(R.id.question_lin);

		// Assigns views to fields inherited from DragFragment, which `DragListener()` uses after
		// `initData()`.
		primaryContainer = view.findViewById(R.id.primary_container);
		secondContainer = view.findViewById(R.id.second_container);
		mHold = view.findViewById(R.id.handler_drag);
		main_lin = (LinearLayout) view.findViewById(R.id.main_lin);

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
	}

	private void initData() {
		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			initPicShow(exercise.getItems());
		}
		// Only the visible page plays automatically; a delay of 0 queues message 0 for row
		// `playItem`, which is 0 at this point.
		if (currentItem == ((StudyTestActivity) getActivity()).getCurrentItem()) {
			autoPlay(0);
		}

	}

	@SuppressLint({ "UseSparseArrays", "InflateParams" })
	private void initPicShow(String itemStr) {
		// Splits on a literal pipe, so "a|b|c" yields three picture items for the top grid.
		String[] items = itemStr.split("\\|");
		if (items.length > 0) {
			gvs = new SparseArray<NoScrollGridView>();
			holnViews = new SparseArray<View>();
			currentInsert = new SparseArray<Integer>();

			LYXZTPAdapter mAdapter = new LYXZTPAdapter(getActivity(), items,
					folder);

			mGv.setAdapter(mAdapter);

			choiceExercises = exercise.getSubExercises();

			if (choiceExercises != null && choiceExercises.size() > 0) {

				// Shuffles the returned list in place; `showResult` reads `choiceExercises` with
				// the same index i, so each score matches its row.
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
					// `i + 1` is added before the "." is appended, so row 0 shows "1.".
					optionView.setText(i + 1 + ".");
					ImageView mHolnImg = (ImageView) view
							.findViewById(R.id.holn_img);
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
					// The grid's id is the row index, which the item-click listener reads back
					// through `parent.getId()`.
					gv.setId(i);
					ItemLYXZTPAdapter gvAdapter = new ItemLYXZTPAdapter(
							getActivity(), size);
					gvAdapter.setOkItem(Integer.valueOf(e.getAnswer()));

					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int gvId = parent.getId();
							NoScrollGridView gv = gvs.valueAt(gvId);
							ItemLYXZTPAdapter ap = (ItemLYXZTPAdapter) gv
									.getAdapter();
							// Redraws only when the selection actually changes.
							if (ap.getSelectItem() != position) {
								ap.setSelectItem(position);
								ap.notifyDataSetChanged();
							}

							// Only the first pick in a row counts toward the answered total.
							if (currentInsert.get(gvId) == null) {
								initCheckResult(gvId);
							}

							// After `SELECT_TIME_MEDIUM`, message 1 carries the row index so the
							// handler can move to the next unanswered row.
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

	/**
	 * Pauses playback, searches forward from gvId for an unanswered row, then wraps to row 0.
	 * Example: allSize 3, rows 0 and 2 answered, gvId 2: the forward search finds none, and the
	 * wrap finds row 1. If every row is answered, nothing is focused.
	 */
	private void nexeFocus(int gvId) {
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
	 * Focuses the row view, makes it the play target, and plays or toggles its audio through
	 * `playChoiceVoice`.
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

	/**
	 * Once every row is answered the host switches to continue status; until then it shows check
	 * status.
	 */
	private void initCheckResult(int parentIndex) {
		currentInsert.put(parentIndex, parentIndex);
		if (allSize == currentInsert.size()) {
			((StudyTestActivity) getActivity()).alterContinueStatus();
		} else {
			((StudyTestActivity) getActivity()).alterCheckStatus();
		}

	}

	@Override
	public void showResult() {

		// Locks each grid in result mode, then reports each sub-exercise's eid, 1 or 0, and the
		// selected index as text. The "right" sound plays only when all rows are correct. Example:
		// 3 rows with 2 correct plays "wrong" and calls `addResultStar(2, 3)`.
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
				((StudyTestActivity) getActivity()).addTopicProgress(
						choiceExercises.get(i).getEid(), 1, gvAdapter.getSelectItem()+"");
			} else {
				((StudyTestActivity) getActivity()).addTopicProgress(
						choiceExercises.get(i).getEid(), 0, gvAdapter.getSelectItem()+"");
			}
		}
		if (allSize == rightStar) {
			HsSoundUtil.play(getActivity(), R.raw.right);
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}
		((StudyTestActivity) getActivity()).addResultStar(rightStar, allSize);
	}

	@Override
	public void resetResult() {
		// Clears every row's selection to -1 and empties the answered set, so check status applies
		// again.
		int size = gvs.size();
		for (int i = 0; i < size; i++) {
			NoScrollGridView gv = gvs.valueAt(i);
			ItemLYXZTPAdapter gvAdapter = (ItemLYXZTPAdapter) gv.getAdapter();
			gvAdapter.setSelectItem(-1);
			gvAdapter.notifyDataSetChanged();
		}
		currentInsert.clear();
		((StudyTestActivity) getActivity()).alterCheckStatus();
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				// Message 0 plays row `playItem` only if rows exist, the fragment is not paused,
				// and its page is current.
				if (what == 0) {
					if (allSize > 0 && !isPause
							&& currentItem == ((StudyTestActivity) getActivity())
									.getCurrentItem()) {
						View view = holnViews.get(playItem);
						ImageView holnView = (ImageView) view
								.findViewById(playItem);
						if (holnView != null) {
							playChoiceVoice(holnView);
						}
					}
				} else if (what == 1) {
					int gvId = msg.arg1;
					if (!isPause) {
						nexeFocus(gvId);
					}
				}
			}
		};
	}

	/**
	 * Tapping the horn of the row already animating pauses it; any other row starts its own audio.
	 */
	private void playChoiceVoice(ImageView holnView) {
		if (playItem == currentPlayItem && currentHoln != null) {
			pausePlay();
		} else {
			if (choiceExercises != null && choiceExercises.size() > 0) {
				voicePlay(choiceExercises.get(playItem).getAudio(), holnView);
			}
		}
	}

	private void voicePlay(String audio, ImageView holnView) {
		if (StringUtil.isNotEmpty(audio)) {
			setVoiceImg(null);
			// The path is `folder` joined to `audio` with no separator, so `folder` must end with
			// one. A missing file resets the icon but plays nothing.
			String s = folder + audio;
			File file = new File(s);
			if (file.exists()) {
				play(s, holnView);
			}
		} else {
			// An empty audio name stops any current playback.
			pausePlay();
		}
	}

	private void setVoiceImg(ImageView voiceView) {
		// Passing null resets the animating horn to the still image and marks no row as playing.
		if (voiceView == null && currentHoln != null) {
			currentHoln.setImageResource(R.drawable.horn_2);
			currentPlayItem = -1;
		}
		// A non-null view becomes the animating horn for row `playItem`, and its row takes focus.
		if (voiceView != null) {
			currentHoln = voiceView;
			currentPlayItem = playItem;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView
					.getDrawable();
			draw.start();
			View parentView = holnViews.valueAt(playItem);
			if (parentView != null) {
				parentView.setFocusable(true);
				parentView.setFocusableInTouchMode(true);
				parentView.requestFocus();
			}
		}
	}

	private void autoPlay(long time) {
		mHandler.sendEmptyMessageDelayed(0, time);
	}

	/**
	 * Starts the horn animation before the host begins the audio.
	 */
	private void play(String addr, ImageView img) {
		this.setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr, false);
	}

	@Override
	public void startPlayTask() {
		// Lets the host start this page's playback immediately through message 0.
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
		// Setting `isPause` makes queued handler messages and completion broadcasts do nothing
		// until `onResume`.
		isPause = true;
	}

	private void pausePlay() {
		setVoiceImg(null);
		// Calls the host only while the fragment is attached, because `getActivity()` can be null
		// otherwise.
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
		// Drops pending delayed messages before releasing the handler, so none run after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
		}
	}
}
