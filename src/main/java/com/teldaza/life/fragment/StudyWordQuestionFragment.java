/*
 * Presents one multiple-choice question: the title shows a target word's characters and pinyin,
 * and a grid lists up to four candidate words, the target among them. The candidates, the correct
 * index and the user's choice are kept in StudyConstantUtils maps keyed by page position. A
 * recreated fragment therefore rebuilds the same question and, once graded, shows it locked with
 * its result. Choosing an item only marks it; showResult grades it, plays a right or wrong sound
 * and stores the choice.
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

import com.teldaza.life.R;
import com.teldaza.life.activity.StudyPlayAudioActivity;
import com.teldaza.life.activity.StudyWordActivity;
import com.teldaza.life.adapter.StudyWordQuestionAnswerAdapter;
import com.teldaza.life.bean.Word;
import com.teldaza.life.utils.HsSoundUtil;
import com.teldaza.life.utils.StudyConstantUtils;
import com.teldaza.life.widget.NoScrollGridView;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class StudyWordQuestionFragment extends BaseTestFragment {
	private Word currentAnswerWord;
	/**
	 * userIndex -1 means no choice was restored; answerIndex is the target's position in
	 * wordQustions.
	 */
	private int answerIndex, userIndex = -1 , currentItem = 0;
	private List<Word> wordQustions;
	private NoScrollGridView mGv;
	private StudyWordQuestionAnswerAdapter mAdapter;
	private StudyConstantUtils studyConstants;
	private ImageView mWordHolnImg;
	private String folder;
	private Word word;
	private Handler mHandler;
	private boolean isPause = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		studyConstants = StudyConstantUtils.getInstance();
		Bundle bundle = getArguments();
		currentItem = bundle.getInt("point");
		word = (Word) bundle.getSerializable("word");
		folder = bundle.getString("folder");
		// A stored user answer for this position means the question was already graded, so the
		// options and indices come from the maps instead of being drawn anew.
		Integer result = studyConstants.getUserAnswer().get(currentItem);
		if (result != null) {
			word.setFinish(true);
			userIndex = result;
			wordQustions = studyConstants.getCurrentWordQuestion().get(currentItem);
			answerIndex = studyConstants.getOkAnswer().get(currentItem);
			userIndex = studyConstants.getUserAnswer().get(currentItem);
		} else {
			word.setFinish(false);
			wordQustions = new ArrayList<Word>();
			List<Word> words = (List<Word>) bundle.getSerializable("words");
			// Candidates are the words from the word's front index up to, not including, its type
			// value. They are shuffled and cut to the first four; e.g. indices 8 to 14 give six
			// words, of which four stay.
			wordQustions.addAll(words.subList(word.getFrontIndex(),
					word.getType()));
			Collections.shuffle(wordQustions);
			if (wordQustions.size() > 4) {
				wordQustions = wordQustions.subList(0, 4);
			}
			// Saved at once, so that recreating this page before grading keeps the same options.
			studyConstants.getCurrentWordQuestion().put(currentItem, wordQustions);
			// The target is picked at random among the kept candidates and recorded as the correct
			// index.
			answerIndex = studyConstants.getRandomInt(wordQustions.size());
			studyConstants.getOkAnswer().put(currentItem, answerIndex);
		}
		// Created before onCreateView, because initListener posts to it.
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
		// The title shows the target word; the adapter gets the correct and selected positions
		// plus whether to reveal the result.
		currentAnswerWord = wordQustions.get(answerIndex);
		PinyinView mTitle = (PinyinView) view
				.findViewById(R.id.question_answer_tv);
		mWordHolnImg = (ImageView) view.findViewById(R.id.holn_img);
		mGv = (NoScrollGridView) view.findViewById(R.id.answer_gv);
		mAdapter = new StudyWordQuestionAnswerAdapter(getActivity(),
				wordQustions, folder);
		mAdapter.setOkItem(answerIndex);
		mAdapter.setSelectItem(userIndex);
		mAdapter.setShowResult(word.isFinish());
		mGv.setAdapter(mAdapter);
		mTitle.setText(currentAnswerWord.getChinese() + "^"
				+ currentAnswerWord.getPinyin());
	}

	private void initListener() {
		if(word.isFinish()){
			// A graded question accepts no further choices.
			mGv.setEnabled(false);
		}
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a change of selection notifies the activity and redraws the grid; tapping
				// the chosen item again does nothing.
				if (mAdapter.getSelectItem() != position) {
					((StudyWordActivity) getActivity()).alterContinueStatus();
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
		// Grades by comparing the adapter's correct and selected positions. It then stores the
		// selection under this page's position, so that onCreate restores the graded state, and
		// locks the grid.
		if (mAdapter.getOkItem() == mAdapter.getSelectItem()) {
			HsSoundUtil.play(getActivity(), R.raw.right);
		} else {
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
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Needs currentAnswerWord, which initView sets, and a host that is a
					// StudyWordActivity; it plays only while not paused and when this page is
					// current.
					if (currentAnswerWord != null && !isPause
							&& currentItem == ((StudyWordActivity) getActivity())
									.getCurrentItem()) {
						String audio = currentAnswerWord.getAudio();
						voicePlay(audio);
					}
				}
			}
		};
	}

	/**
	 * No toggle here: each call resets the horn and plays the target audio again if folder plus
	 * the name is an existing file.
	 */
	private void voicePlay(String audio) {
		if (StringUtil.isNotEmpty(audio)) {
			setVoiceImg(null);
			String s = folder + audio;
			File file = new File(s);
			if (file.exists()) {
				play(s, mWordHolnImg);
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
		// A null handler drops auto-play after destruction; the receiver registered in
		// initListener is removed as well.
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE",
						true);
				// The extra defaults to true; while paused the icon is left alone, since onPause
				// already reset it.
				if (result && !isPause) {
					setVoiceImg(null);
				}
			}
		}
	};
}
