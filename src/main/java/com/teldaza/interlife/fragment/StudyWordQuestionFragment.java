/*
 * Shows a multiple-choice question: the target word's characters and pinyin as the title, and up
 * to four candidate words in a grid, one of them correct. The candidates, the correct index and,
 * after showResult, the user's pick are stored in the StudyConstantUtils maps keyed by the "point"
 * position, so a recreated fragment restores the same question and locks an answered grid. Handler
 * message 0 plays the correct word's audio through the hosting StudyPlayAudioActivity when this
 * question is the host's current item, and the "ACTION_PLAY_COMPLETE" broadcast resets the horn
 * icon.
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

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyPlayAudioActivity;
import com.teldaza.interlife.activity.StudyWordActivity;
import com.teldaza.interlife.adapter.StudyWordQuestionAnswerAdapter;
import com.teldaza.interlife.bean.Word;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.widget.NoScrollGridView;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StudyWordQuestionFragment extends BaseTestFragment {

	private Word word, currentAnswerWord;
	private StudyWordQuestionAnswerAdapter mAdapter;
	private NoScrollGridView mGv;
	private String folder;
	private ImageView mWordHolnImg;
	private Handler mHandler;
	/**
	 * answerIndex indexes the correct word in wordQustions; userIndex -1 means no choice has been
	 * made yet.
	 */
	private int answerIndex, userIndex = -1;
	private List<Word> wordQustions;
	private StudyConstantUtils studyConstants;
	private int currentItem = 0;// 此单词题在StudyWordActivity中所在位置
	private boolean isPause = false; // 由于存在联播，所以当界面停止是声音也应该停止，用于区分此时停止状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		studyConstants = StudyConstantUtils.getInstance();
		Bundle bundle = getArguments();
		currentItem = bundle.getInt("point");
		word = (Word) bundle.getSerializable("word");
		folder = bundle.getString("folder");
		// A stored user answer exists only after showResult, so its presence is what marks the
		// question as done and triggers a full restore.
		Integer result = studyConstants.getUserAnswer().get(currentItem);
		if (result != null) { // 需要加载已经生成过的答案
			word.setFinish(true);
			userIndex = result;
			wordQustions = studyConstants.getCurrentWordQuestion()
					.get(currentItem);
			answerIndex = studyConstants.getOkAnswer().get(currentItem);
			userIndex =studyConstants.getUserAnswer().get(currentItem);
		} else { // 第一次生成答案

			word.setFinish(false);
			wordQustions = new ArrayList<Word>();

			@SuppressWarnings("unchecked")
			List<Word> words = (List<Word>) bundle.getSerializable("words");
			// Candidates are the entries of "words" from getFrontIndex inclusive to getType
			// exclusive, e.g. 10 and 16 give 6 words, which are shuffled and then cut to the first
			// four.
			wordQustions.addAll(words.subList(word.getFrontIndex(),
					word.getType()));
			Collections.shuffle(wordQustions);

			if (wordQustions.size() > 4) {// 超过四个单词 则值取四个
				wordQustions = wordQustions.subList(0, 4);
			}
			studyConstants.getCurrentWordQuestion()
					.put(currentItem, wordQustions);
			// initView passes this index straight to wordQustions.get, so it has to lie between 0
			// and size minus 1.
			answerIndex = studyConstants.getRandomInt(wordQustions.size());
			studyConstants.getOkAnswer().put(currentItem, answerIndex);
		}
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_wordquestion,
				container, false);
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view) {
		currentAnswerWord = wordQustions.get(answerIndex);

		PinyinView mTitle = (PinyinView) view
				.findViewById(R.id.question_answer_tv);
		mWordHolnImg = (ImageView) view.findViewById(R.id.holn_img);
		mGv = (NoScrollGridView) view.findViewById(R.id.answer_gv);

		mAdapter = new StudyWordQuestionAnswerAdapter(getActivity(),
				wordQustions, folder);
		mAdapter.setOkItem(answerIndex);
		// A restored answer shows both the pick and the correct item; a new question starts with
		// userIndex -1 and results hidden.
		mAdapter.setSelectItem(userIndex);
		mAdapter.setShowResult(word.isFinish());

		mGv.setAdapter(mAdapter);
		mTitle.setText(currentAnswerWord.getChinese() + "^"
				+ currentAnswerWord.getPinyin());

	}

	private void initListener() {
		// Answered questions get a disabled grid so the saved pick cannot change.
		if (word.isFinish()) {
			mGv.setEnabled(false);
		}
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping the item that is already selected does nothing; a new pick tells the
				// host through alterContinueStatus and then redraws the grid.
				if (mAdapter.getSelectItem() != position) {

					((StudyWordActivity) getActivity())
							.alterContinueStatus();

					mAdapter.setSelectItem(position);
					mAdapter.notifyDataSetChanged();
				}
			}

		});

		mWordHolnImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String audio = currentAnswerWord.getAudio();
				voicePlay(audio);
			}
		});

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));

		mHandler.sendEmptyMessage(0);

	}

	@Override
	public void showResult() {
		// The right/wrong sound comes from comparing the adapter's correct and selected items;
		// storing the selection is what makes onCreate restore this question as finished.
		if (mAdapter.getOkItem() == mAdapter.getSelectItem())
			HsSoundUtil.play(getActivity(), R.raw.right);
		else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}
		word.setFinish(true);
		mAdapter.setShowResult(true);
		mAdapter.notifyDataSetChanged();
		studyConstants.getUserAnswer().put(currentItem, mAdapter.getSelectItem());
		mGv.setEnabled(false);
	}

	@Override
	public void resetResult() {

	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// currentAnswerWord is set only in initView, so a message that arrives before
					// the view exists is ignored.
					if (currentAnswerWord != null
							&& !isPause
							&& currentItem == ((StudyWordActivity) getActivity())
									.getCurrentItem()) {
						String audio = currentAnswerWord.getAudio();
						voicePlay(audio);
					}
				}
			}
		};
	}

	private void voicePlay(String audio) {
		// Unlike the card fragment there is no toggle here: every call resets the horn and
		// restarts playback when the file exists.
		if (StringUtil.isNotEmpty(audio)) {
			setVoiceImg(null);
			String path = folder + audio;
			File file = new File(path);
			if (file.exists()) {
				play(path, mWordHolnImg);
			}
		}
	}

	private void setVoiceImg(ImageView voiceView) {
		if (voiceView == null) {
			mWordHolnImg.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView
					.getDrawable();
			draw.start();
		}
	}

	private void play(String addr, ImageView img) {
		setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr, false);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra(
						"ACTION_PLAY_COMPLETE", true);
				// A missing extra counts as finished; the broadcast is ignored while paused, since
				// onPause has already reset the horn.
				if (result && !isPause) {
					setVoiceImg(null);
				}
			}
		}
	};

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
		// The horn is reset before isPause is set; handler messages and broadcasts are then
		// skipped until onResume clears the flag.
		setVoiceImg(null);
		isPause = true;
	}

	private void pausePlay() {
		setVoiceImg(null);
		// getActivity returns null once the fragment is detached, so the player is paused only
		// while it is still added.
		if (isAdded())
			((StudyPlayAudioActivity) getActivity()).pausePlayer();
	}

	@Override
	public void stopPlay() {
		pausePlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler = null;
		// The receiver registered in initListener is removed here, so later completion broadcasts
		// no longer reach this fragment.
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
		}
	}
}
