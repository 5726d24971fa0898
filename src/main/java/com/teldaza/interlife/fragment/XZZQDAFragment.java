/*
 * Shows a multiple-choice question under an audio header. The items are shuffled into a ListView
 * whose header holds a horn icon, and the adapter is told which shuffled position is correct. The
 * audio file under the given folder plays automatically through a Handler message, but only when
 * this fragment's page is the activity's current one and it is not paused; the horn toggles play
 * and pause. isPlay tracks the horn state and is cleared by setVoiceImg(null), which runs on
 * pause, on completion broadcasts and before each play. showResult compares the selected and
 * correct positions, reports the outcome to the activity and locks the list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.adapter.XZZQDAAdapter;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.widget.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 选择正确答案
 * 
 */
@SuppressLint("HandlerLeak")
public class XZZQDAFragment extends BaseTestFragment {

	private TextView mTitle;
	private ListView mGv;
	private ImageView mHolnView;

	private String folder;
	/**
	 * Set in onPause and cleared in onResume; while true it blocks auto-play and completion
	 * handling.
	 */
	private boolean isPause = false;
	/**
	 * Page index from the "point" argument; audio auto-plays only when it equals the activity's
	 * current item.
	 */
	private int currentItem = 0;
	private boolean isPlay = false;

	private Handler mHandler;
	private Exercise exercise;

	private XZZQDAAdapter mAdapter;

	/**
	 * Completion broadcast: unless the extra is false or the fragment is paused, the horn returns
	 * to its static icon and isPlay is cleared.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE",
						true);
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
		exercise = (Exercise) bundle.getSerializable("exercise");
		currentItem = bundle.getInt("point");
		folder = bundle.getString("folder");
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xzzqda, container, false);
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mGv = (ListView) view.findViewById(R.id.answer_lv);
		initHeadView();
	}

	private void initListener() {
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position > 0 && mAdapter.getSelectItem() != position - 1) {
					((StudyTestActivity) getActivity())
							.alterContinueStatus();
					// Adapter positions are list positions minus one because of the header;
					// re-tapping the already selected item does nothing.
					mAdapter.setSelectItem(position - 1);
					mAdapter.notifyDataSetChanged();
				}
			}

		});
		mHolnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voicePlay(exercise.getAudio());
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initHeadView() {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_xzzqda_top, null);
		mHolnView = (ImageView) headView.findViewById(R.id.holn_img);
		mGv.addHeaderView(headView);
	}

	private void initData() {
		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			// Example: items "a|b|c" with answer "1" select "b"; after a shuffle to [c, a, b] the
			// correct index becomes 2. If two items share the same text, indexOf picks the first.
			List<String> items = Arrays.asList(exercise.getItems().split("\\|"));
			int answer = Integer.valueOf(exercise.getAnswer());

			String str = items.get(answer);
			Collections.shuffle(items);
			answer = items.indexOf(str);
			if (items.size() > 0) {
				mAdapter = new XZZQDAAdapter(getActivity(), items);
				mAdapter.setOkItem(answer);
				mGv.setAdapter(mAdapter);
			}
		}
		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager
				.getInstance(getActivity())
				.registerReceiver(mReceiver,
						new IntentFilter("ACTION_PLAY_COMPLETE"));
		// Queues the first auto-play attempt.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void showResult() {
		// Correct only when the selected adapter position equals the shuffled correct position.
		// The selected position is reported as a string either way.
		if (mAdapter.getOkItem() == mAdapter.getSelectItem()) {
			HsSoundUtil.play(getActivity(), R.raw.right);
			((StudyTestActivity) getActivity()).addResultStar(1, 1);
			((StudyTestActivity) getActivity()).addTopicProgress(exercise.getEid(), 1, mAdapter.getSelectItem()+"");
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			((StudyTestActivity) getActivity()).addResultStar(0, 1);
			((StudyTestActivity) getActivity()).addTopicProgress(exercise.getEid(), 0, mAdapter.getSelectItem()+"");
		}
        mAdapter.setShowResult(true);
        mAdapter.notifyDataSetChanged();
        mGv.setEnabled(false);
	}

	@Override
	public void resetResult() {

	}

	private void initHandler() {

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (exercise == null)
						return;
					// Auto-plays only for the resumed fragment whose page is current;
					// startPlayTask posts the same message.
					if (!isPause
							&& currentItem == ((StudyTestActivity) getActivity())
									.getCurrentItem()) {
						voicePlay(exercise.getAudio());
					}
					break;
				}
			}

		};
	}

	private void voicePlay(String audio) {
		// The horn acts as a toggle: while playing, a tap pauses instead of restarting.
		if (isPlay) {
			pausePlay();
		} else {
			if (StringUtil.isNotEmpty(audio)) {
				setVoiceImg(null);
				String s = folder + audio;
				File file = new File(s);
				// A missing file leaves the horn static, with no playback.
				if (file.exists()) {
					play(s);
				}
			}

		}
	}

	private void setVoiceImg(ImageView voiceView) {
		// A null view means stopped; a non-null view gets the animated horn and marks playback as
		// running.
		if (voiceView == null) {
			isPlay = false;
			mHolnView.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			isPlay = true;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView
					.getDrawable();
			draw.start();
		}

	}

	private void play(String addr) {
		// The horn is animated before playback is requested; playback itself is owned by the host
		// activity, which must be a StudyPlayAudioActivity.
		setVoiceImg(mHolnView);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr, false);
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
		// The activity is asked to pause only while this fragment is attached.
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
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					mReceiver);
		}
	}

}
