/*
 * A sentence-ordering quiz page that picks one sentence at random from a range of the supplied
 * list, splits its Chinese text and pinyin into paired tokens, and shuffles them into a pool of
 * tappable chips. Tapping a chip hides it and puts a copy in the answer row at the first free
 * slot. Each copy records the pool chip's id and its slot, so tapping the copy or pressing reset
 * can undo the move. Checking compares the chosen text with the sentence's Chinese, ignoring
 * spaces. Audio goes through the host activity, which must be both a StudySentenceActivity and a
 * StudyPlayAudioActivity for the casts to work, and a local "ACTION_PLAY_COMPLETE" broadcast
 * resets the horn icon.
 */
package com.teldaza.life.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.StudyPlayAudioActivity;
import com.teldaza.life.activity.StudySentenceActivity;
import com.teldaza.life.bean.Sentence;
import com.teldaza.life.utils.HsSoundUtil;
import com.teldaza.life.utils.StudyConstantUtils;
import com.teldaza.life.widget.BlockPinyinView;
import com.teldaza.life.widget.StringUtil;
import com.teldaza.life.widget.flowLayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class StudySentenceQuestionFragment extends BaseTestFragment implements
		OnClickListener {

	private FlowLayout mChoseLayout;
	private FlowLayout choosableItemContainer;
	private ImageView mWordHolnImg;
	private TextView mAnswerShow;
	private TextView topView;
	private TextView resetView;
	private TextView checkView;
	private View view;
	/**
	 * Maps a pool chip's id, which is its index in the shuffled array, to its copy in the answer
	 * row.
	 */
	private SparseArray<View> tempViews;
	/**
	 * Holds one entry per token in answer order, with null marking an empty slot.
	 */
	private String[] chosenAnswer;
	/**
	 * Counts the tokens currently placed; the check button is enabled only when this equals
	 * currentAllSize.
	 */
	private int curIndex = 0;
	private int currentAllSize = 0;
	private Sentence sentence;
	private Sentence answerSentence;
	private String folder;
	/**
	 * This page's position from the arguments; autoplay runs only while it matches the activity's
	 * current item.
	 */
	private int currentItem = 0;
	private Handler mHandler;
	private int answerIndex;
	/**
	 * isPause is set in onPause and cleared in onResume, and it blocks autoplay and completion
	 * handling while paused; isPlay tells voicePlay whether a tap should stop playback or start
	 * it.
	 */
	private boolean isPause = false;
	private boolean isPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		sentence = (Sentence) bundle.getSerializable("sentence");
		currentItem = bundle.getInt("point");
		folder = bundle.getString("folder");
		List<Sentence> sentences = (List<Sentence>) bundle
				.getSerializable("sentences");
		if (answerSentence == null) {
			// The candidates are the sentences from getFrontIndex (inclusive) to getType
			// (exclusive), and only those with mode above zero are kept. At least one must
			// qualify, because get on an empty list throws.
			List<Sentence> tempSentences = sentences.subList(
					sentence.getFrontIndex(), sentence.getType());
			List<Sentence> questionSentences = new ArrayList<Sentence>();
			for (Sentence s : tempSentences) {
				if (s.getMode() > 0) {
					questionSentences.add(s);
				}
			}
			answerIndex = StudyConstantUtils.getInstance().getRandomInt(
					questionSentences.size());
			answerSentence = questionSentences.get(answerIndex);
		}
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached. When it is reused, it must first leave its old parent, or
		// adding it to the new container throws IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_study_sentencequestion,
					container, false);
			// get view
			initView(view);
			// init data
			initData();
			initListener();
		} else {
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView(View view) {
		mChoseLayout = (FlowLayout) view.findViewById(R.id.chosen_items);
		choosableItemContainer = (FlowLayout) view
				.findViewById(R.id.choosable_items);
		topView = (TextView) view.findViewById(R.id.chose_tv);
		resetView = (TextView) view.findViewById(R.id.reset_btn);
		checkView = (TextView) view.findViewById(R.id.continue_btn);
		mAnswerShow = (TextView) view.findViewById(R.id.answer_show);
		mWordHolnImg = (ImageView) view.findViewById(R.id.holn_img);
	}

	private void initListener() {
		resetView.setOnClickListener(this);
		checkView.setOnClickListener(this);
		mWordHolnImg.setOnClickListener(this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
		// Asks for autoplay once the view is built; the handler decides whether this page may
		// play.
		mHandler.sendEmptyMessage(0);
	}

	private void initData() {
		tempViews = new SparseArray<View>();
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		boolean isFlag = true;
		String tChinese = answerSentence.getTChinese();
		String tPinyin = answerSentence.getTPinyin();
		// Uses the "|"-delimited T fields when both contain the delimiter. Otherwise it falls back
		// to the plain Chinese and pinyin, which are then split on whitespace.
		if (StringUtil.isEmpty(tChinese) || StringUtil.isEmpty(tPinyin)
				|| !tChinese.contains("|") || !tPinyin.contains("|")) {
			isFlag = false;
			tChinese = answerSentence.getChinese();
			tPinyin = answerSentence.getPinyin();
		}
		// Each item has the form "hanzi^pinyin", for example "我|爱" with "wǒ|ài" giving "我^wǒ" and
		// "爱^ài" in some order.
		String[] items = shuffleChoseItem(tChinese, tPinyin, isFlag);
		currentAllSize = items.length;
		chosenAnswer = new String[items.length];
		int i = 0;
		for (String text : items) {
			View view = createChoiceItem(text, inflater);
			// Ids run from 0 to n-1, so reset and the answer listener can find the pool chip again
			// with findViewById.
			view.setId(i++);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BlockPinyinView curView = (BlockPinyinView) v
							.findViewById(R.id.answer_content);
					String chosenText = curView.getText().toString();
					int slot = 0;
					// Slot k is the first empty one, so slots 0 to k-1 are filled and the row has
					// at least k children. Inserting at k therefore keeps the row in slot order;
					// for example, with [a, null, c] the tap fills slot 1.
					while (chosenAnswer[slot] != null) {
						slot++;
					}
					chosenAnswer[slot] = chosenText;
					topView.setText(array2String());
					// add view in chosen pane
					View temp = createChoiceItem(chosenText, inflater);
					temp.setTag(R.id.tag_one, v.getId());
					temp.setTag(R.id.tag_two, slot);
					temp.setOnClickListener(new AnswerItemClickListener());
					mChoseLayout.addView(temp, slot);
					tempViews.put(v.getId(), temp);
					v.setEnabled(false);
					// INVISIBLE rather than GONE keeps the chip's space, so the other pool chips
					// do not move.
					v.setVisibility(View.INVISIBLE);
					curIndex++;
					showClickResult();
				}
			});
			choosableItemContainer.addView(view);
		}
	}

	private View createChoiceItem(String text, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.layout_item_sentence, null);
		BlockPinyinView py = (BlockPinyinView) view
				.findViewById(R.id.answer_content);
		py.setText(text);
		return view;
	}

	private String array2String() {
		StringBuffer result = new StringBuffer();
		for (String item : chosenAnswer) {
			// Only the part before "^" is shown, so the top line reads as Chinese text.
			result.append(item == null ? "" : item.split("\\^")[0]);
		}
		return result.toString();
	}

	private String[] shuffleChoseItem(String hzStr, String pzStr, boolean flag) {
		String split;
		if(flag){
			split = "\\|";
		}else{
			split = "\\s";
		}
		// Both strings are split with the same separator; pinyin needs at least as many pieces as
		// hanzi, or the paired swaps index past its end.
		String[] hzStrs = hzStr.split(split);
		String[] pyStrs = pzStr.split(split);
		Random random = new Random();
		// shuffle array
		int size = hzStrs.length;
		for (int i = size - 1; i >= 0; i--) {
			// The swap target is drawn from the whole array, not just 0..i, and the same indices
			// are swapped in both arrays so each hanzi stays with its pinyin.
			int index = random.nextInt(size);
			// swap
			String hzTemp = hzStrs[i];
			hzStrs[i] = hzStrs[index];
			hzStrs[index] = hzTemp;

			String pyTemp = pyStrs[i];
			pyStrs[i] = pyStrs[index];
			pyStrs[index] = pyTemp;
		}

		String[] results = new String[size];
		for (int i = 0; i < size; i++) {
			results[i] = hzStrs[i].trim() + "^" + pyStrs[i].trim();
		}
		return results;
	}

	public void showClickResult() {
		// The check button is active only when every token is placed; removing one disables it
		// again.
		if (curIndex == currentAllSize) {
			checkView.setBackgroundResource(R.drawable.share_blue);
			checkView.setTextColor(getActivity().getResources().getColor(
					R.color.dark_blue));
			checkView.setEnabled(true);
		} else {
			checkView
					.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
			checkView.setTextColor(getActivity().getResources().getColor(
					R.color.grey));
			checkView.setEnabled(false);
		}
	}

	@Override
	public void showResult() {
		sentence.setFinish(true);
		mChoseLayout.setEnabled(false);
		choosableItemContainer.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_btn:
			checkResult();
			break;
		case R.id.reset_btn:
			reset();
			break;
		case R.id.holn_img:
			String audio = answerSentence.getAudio();
			voicePlay(audio);
			break;
		default:
			break;
		}
	}

	private void checkResult() {
		((StudySentenceActivity) getActivity()).alterContinueStatus();
		sentence.setFinish(true);
		// Spaces are removed on both sides, so "我 爱你" matches a chosen "我爱你".
		String result = answerSentence.getChinese().replace(" ", "");

		int white = getResources().getColor(R.color.white);
		if (result.equals(topView.getText().toString().replace(" ", ""))) {

			HsSoundUtil.play(getActivity(), R.raw.right);
			// A correct answer turns every placed chip green and disables it.
			int size = tempViews.size();
			for (int i = 0; i < size; i++) {
				View view = tempViews.valueAt(i);
				BlockPinyinView pv = (BlockPinyinView) view
						.findViewById(R.id.answer_content);
				pv.setEnabled(false);
				pv.setBackgroundResource(R.drawable.share_full_5green);
				pv.setTextColor(white);
			}
		} else {

			HsSoundUtil.play(getActivity(), R.raw.wrong);
			int size = tempViews.size();
			for (int i = 0; i < size; i++) {
				View view = tempViews.valueAt(i);
				BlockPinyinView pv = (BlockPinyinView) view
						.findViewById(R.id.answer_content);
				pv.setEnabled(false);
				pv.setBackgroundResource(R.drawable.share_full_5red);
				pv.setTextColor(white);
				// A wrong answer turns the chips red and shows the expected sentence below them.
				mAnswerShow.setVisibility(View.VISIBLE);
				mAnswerShow.setText(result);
			}
		}
		// Hides lin_bottom once the answer has been checked.
		view.findViewById(R.id.lin_bottom).setVisibility(View.GONE);
	}

	private void reset() {
		int size = tempViews.size();
		for (int i = 0; i < size; i++) {
			View v = tempViews.valueAt(i);
			// show the original item in choose pane again
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one)
					.toString());
			View pyView = getView().findViewById(referenceViewId);
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			int referenceIndex = Integer.parseInt(v.getTag(R.id.tag_two)
					.toString());
			chosenAnswer[referenceIndex] = null;
			topView.setText(array2String());
			// remove view in chosen pane
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null) {
				vg.removeView(v);
			}
		}
		// tempViews is cleared only after the loop, because removing entries while reading them by
		// valueAt index would shift the remaining entries.
		curIndex = 0;
		tempViews.clear();
		showClickResult();
	}

	@Override
	public void resetResult() {

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// A missing extra counts as true, and the icon is reset only while the page is not
				// paused.
				boolean result = intent
						.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if (result && !isPause) {
					setVoiceImg(null);
				}
			}
		}
	};

	/**
	 * Undoes a single pick: it shows the pool chip again, clears its slot and removes the copy.
	 */
	private class AnswerItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// show the original item in choose pane again
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one)
					.toString());
			View pyView = getView().findViewById(referenceViewId);
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			// reset value in chosenAnswer
			int referenceIndex = Integer.parseInt(v.getTag(R.id.tag_two)
					.toString());
			chosenAnswer[referenceIndex] = null;
			topView.setText(array2String());
			// remove view in chosen pane
			ViewGroup vg = (ViewGroup) v.getParent();
			vg.removeView(v);
			// The key is the pool chip id, the same one used when the copy was stored.
			tempViews.remove(referenceViewId);
			curIndex--;
			showClickResult();
		}
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 0 starts audio only when the page is not paused and this page's position
				// is the activity's current item, so other pages do not play.
				if (msg.what == 0 && answerSentence != null && !isPause
						&& currentItem == ((StudySentenceActivity) getActivity())
								.getCurrentItem()) {
					String audio = answerSentence.getAudio();
					voicePlay(audio);
				}
			}
		};
	}

	private void voicePlay(String audio) {
		// A tap while the horn animates stops playback instead of restarting it.
		if (isPlay) {// a click while playing stops playback
			pausePlay();
		} else {
			if (StringUtil.isNotEmpty(audio)) {
				setVoiceImg(null);
				// folder is joined directly to the audio name. If the file does not exist, nothing
				// plays, but the icon has already been reset to idle.
				String s = folder + audio;
				File file = new File(s);
				if (file.exists())
					play(s, mWordHolnImg);
			}
		}
	}

	/**
	 * null restores the static horn and clears isPlay; a view starts the animated horn on that
	 * view and sets isPlay.
	 */
	private void setVoiceImg(ImageView voiceView) {
		if (voiceView == null) {
			isPlay = false;
			mWordHolnImg.setImageResource(R.drawable.horn_2);
		}
		if (voiceView != null) {
			isPlay = true;
			voiceView.setImageResource(R.drawable.horn_anim_list);
			AnimationDrawable draw = (AnimationDrawable) voiceView
					.getDrawable();
			draw.start();
		}
	}

	private void play(String addr, ImageView img) {
		// The icon switches to the animation before the activity starts the audio.
		setVoiceImg(img);
		((StudyPlayAudioActivity) getActivity()).playAudio(addr);
	}

	@Override
	public void startPlayTask() {
		// Playback still depends on the handler's page and pause checks.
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
		// The icon is reset before isPause is set; afterwards, completion broadcasts and handler
		// messages are ignored until onResume.
		setVoiceImg(null);
		isPause = true;
	}

	private void pausePlay() {
		setVoiceImg(null);
		// isAdded guards the cast, since getActivity returns null when the fragment is detached.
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
		// The handler reference is dropped and the receiver is unregistered from the same local
		// broadcast manager.
		mHandler = null;
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
		}
	}
}
