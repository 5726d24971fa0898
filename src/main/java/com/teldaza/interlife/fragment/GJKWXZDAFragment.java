/*
 * Builds a fill-in-the-blank exercise: the exercise's items become tappable option views, and its
 * subject becomes a row of pinyin-annotated words with blank buttons. Tapping an option writes its
 * letter into the highlighted blank, disables the option and moves the highlight to the next empty
 * blank, while tapping a filled blank hands its option back. questionItems maps blank index to
 * button, questionResults maps blank index to chosen option index, and currentIndex is the
 * highlighted blank. showResult scores each blank against the sub-exercise at the same index, and
 * resetResult undoes every choice.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.flowLayout.FlowLayout;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 选择选项填空
 * 
 */
@SuppressLint("UseSparseArrays")
public class GJKWXZDAFragment extends DragFragment {

	private Exercise exercise;
	private TextView mTitle;
	private FlowLayout mChoiceLayout;
	private FlowLayout mQuestionLayout;

	private List<Exercise> subExercise;

	/**
	 * Keys are put in order as 0, 1, 2 and so on, so valueAt(i) returns the same button as get(i).
	 */
	private SparseArray<Button> questionItems;
	/**
	 * When its size reaches allSize, every blank is filled.
	 */
	private SparseArray<Integer> questionResults;
	private int currentIndex = 0;
	private int allSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_gjkwxzda, container, false);
		initView(view);
		initListener();
		initData();
		// Runs after initView has assigned the drag views that DragFragment needs.
		DragListener();
		return view;
	}

	private void initView(View view) {
		questionItems = new SparseArray<Button>();
		questionResults = new SparseArray<Integer>();

		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mChoiceLayout = (FlowLayout) view.findViewById(R.id.choice_layout);
		mQuestionLayout = (FlowLayout) view.findViewById(R.id.question_lin);

		// init need drag
		primaryContainer = view.findViewById(R.id.primary_container);
		secondContainer = view.findViewById(R.id.second_container);
		mHold = view.findViewById(R.id.handler_drag);
		main_lin = (LinearLayout) view.findViewById(R.id.main_lin);

	}

	private void initListener() {

	}

	private void initData() {

		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			subExercise = exercise.getSubExercises();
			// Layouts are built only when sub-exercises exist, because showResult scores blank i
			// against sub-exercise i.
			if (subExercise != null && subExercise.size() > 0) {
				initChoiceLayout(exercise.getItems());
				initQuestionLayout(exercise.getSubject());
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initChoiceLayout(String choiceStr) {
		// Each "|"-separated item becomes an option whose view id is its index, so a click reports
		// the option index through getId.
		String[] strs = choiceStr.split("\\|");
		if (strs.length > 0) {
			LayoutInflater wfli = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int len = strs.length;
			for (int i = 0; i < len; i++) {
				View view = wfli.inflate(
						R.layout.layout_xctk_item_choice_option, null);
				TextView optionIndex = (TextView) view
						.findViewById(R.id.option_index);
				optionIndex.setText(Utils.getChoosableLetter(i));

				PinyinView pv = (PinyinView) view.findViewById(R.id.option_name);
				pv.setText(strs[i]);
				view.setId(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alterFalse(v);
					}
				});

				mChoiceLayout.addView(view);
			}
		}

	}

	@SuppressLint("InflateParams")
	private void initQuestionLayout(String questionStr) {
		// The subject holds a hanzi line and a pinyin line separated by "^", each split on
		// whitespace and paired by token position, so the pinyin line needs at least as many
		// tokens as the hanzi line.
		String[] results = questionStr.split("\\^");
		if (results.length > 0) {
			// Tokens such as "[1]", "[ ]" or "[]" mark blanks.
			Pattern pattern = Pattern.compile("\\[[\\s\\d]*\\]");
			LayoutInflater wfli = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String[] hzStrs = results[0].split("\\s");
			String[] pyStrs = results[1].split("\\s");
			int len = hzStrs.length;
			for (int j = 0; j < len; j++) {
				String hzStr = hzStrs[j];
				if (pattern.matcher(hzStr).matches()) {
					View view = wfli.inflate(
							R.layout.layout_item_choice_option, null);
					Button btn = (Button) view.findViewById(R.id.answer_lin);
					// While the layout is built, currentIndex counts blanks, giving the buttons
					// ids 0 to n-1 and highlighting only the first; it is reset to 0 at the end.
					btn.setId(currentIndex);
					questionItems.put(currentIndex, btn);
					if (currentIndex == 0) {
						btn.setBackgroundColor(getResources().getColor(
								R.color.light_blue));
					}
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The old blank loses its highlight before currentIndex switches to
							// the tapped one.
							questionItems.valueAt(currentIndex)
									.setBackgroundColor(
											getResources().getColor(
													R.color.transparent));
							currentIndex = v.getId();
							if (questionResults.get(currentIndex) != null) {
								// A filled blank is reopened: its option is restored, and the
								// blank becomes empty and highlighted again.
								alterNomal(questionResults.get(currentIndex));
								((StudyTestActivity) getActivity())
										.alterCheckStatus();
							} else {
								alterStatus(true, 0);
							}
						}
					});
					mQuestionLayout.addView(view);
					currentIndex++;
				} else {
					PinyinView choiceItem = new PinyinView(getActivity());
					String pyStr = pyStrs[j];
					if (TextUtils.isEmpty(pyStr)) {
						// Empty pinyin becomes "_" so the joined "hanzi^pinyin" text always has a
						// non-empty part after the separator.
						pyStr = "_";
					}
					choiceItem.setText(hzStr + "^" + pyStr);
					choiceItem.setGravity(Gravity.CENTER);
					choiceItem.setIsColor(true);
					choiceItem.setTextSize(16);
					mQuestionLayout.addView(choiceItem);
				}
			}

		}
		currentIndex = 0;
		allSize = questionItems.size();
	}

	/**
	 * position is the option index stored for the current blank; the entry is removed last so the
	 * blank counts as unanswered again.
	 */
	private void alterNomal(int position) {
		alterViewStatus(position);
		alterStatus(true, currentIndex);
		questionResults.remove(currentIndex);
	}

	/**
	 * Greys out and disables the tapped option, stores its id under the current blank, writes its
	 * letter into that blank and lets next pick the following blank.
	 */
	private void alterFalse(View v) {
		// With every blank answered no blank is highlighted, so the option has no target.
		if (questionResults.size() == allSize) {
			return;
		}
		int id = v.getId();
		LinearLayout lin = (LinearLayout) v.findViewById(R.id.answer_lin);
		lin.setBackgroundResource(R.drawable.share_grey);
		((TextView) v.findViewById(R.id.option_index))
				.setTextColor(getResources().getColor(R.color.grey));
		((TextView) v.findViewById(R.id.option_name))
				.setTextColor(getResources().getColor(R.color.grey));
		questionResults.put(currentIndex, id);
		alterStatus(false, id);
		v.setEnabled(false);
		next();
	}

	/**
	 * Reverses alterFalse's styling on the option at index and re-enables it.
	 */
	private void alterViewStatus(int index) {
		View v = mChoiceLayout.getChildAt(index);
		LinearLayout lin = (LinearLayout) v.findViewById(R.id.answer_lin);
		lin.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
		((TextView) v.findViewById(R.id.option_index))
				.setTextColor(getResources().getColor(R.color.black));
		((TextView) v.findViewById(R.id.option_name))
				.setTextColor(getResources().getColor(R.color.black));
		v.setEnabled(true);
	}

	/**
	 * true highlights and empties the blank at currentIndex and ignores index; false writes option
	 * index's letter into that blank and drops the highlight.
	 */
	private void alterStatus(boolean status, int index) {
		if (status) {
			alterBtnStatus(currentIndex);
		} else {
			Button btn = questionItems.valueAt(currentIndex);
			btn.setText(Utils.getChoosableText(index));
			btn.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
		}
	}

	private void alterBtnStatus(int position) {
		Button btn = questionItems.valueAt(position);
		btn.setBackgroundColor(getResources().getColor(R.color.light_blue));
		btn.setText("");
	}

	private void alterEnableBtnStatus(int index) {
		Button btn = questionItems.valueAt(index);
		btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn.setText("");
	}

	private void next() {
		// Example: four blanks, with 0, 1 and 3 answered and currentIndex at 3: the forward scan
		// from 3 finds nothing, so the scan from 0 picks blank 2.
		if (allSize != questionResults.size()) {
			((StudyTestActivity) getActivity()).alterCheckStatus();
			boolean result = true;
			// move to the next unanswered blank, wrapping around to the start
			for (int i = currentIndex; i < allSize; i++) {
				if (questionResults.get(i) == null) {
					currentIndex = i;
					alterStatus(true, 0);
					result = false;
					break;
				}
			}
			if (result) {
				for (int i = 0; i < allSize; i++) {
					if (questionResults.get(i) == null) {
						currentIndex = i;
						alterStatus(true, 0);
						break;
					}
				}
			}
		} else {
			((StudyTestActivity) getActivity()).alterContinueStatus();
		}
	}

	@Override
	public void showResult() {
		int green = getResources().getColor(R.color.green);
		int red = getResources().getColor(R.color.red);
		int rightStar = 0;
		// Every blank must be answered here, because a missing entry unboxes null into
		// selectResult and throws.
		for (int i = 0; i < allSize; i++) {
			Button btn = questionItems.valueAt(i);
			btn.setEnabled(false);
			Exercise subE = subExercise.get(i);
			int selectResult = questionResults.get(i);
			// Compares the chosen option index with the sub-exercise's answer parsed as an
			// integer; the chosen index is also recorded as a string.
			if (selectResult == Integer.valueOf(subE.getAnswer())) {
				rightStar++;
				btn.setTextColor(green);
				((StudyTestActivity) getActivity()).addTopicProgress(
						subE.getEid(), 1, selectResult + "");
			} else {
				btn.setTextColor(red);
				((StudyTestActivity) getActivity()).addTopicProgress(
						subE.getEid(), 0, selectResult + "");
			}
		}
		// The right sound plays only when all blanks are correct; the star count is correct blanks
		// out of allSize.
		if (allSize == rightStar) {
			HsSoundUtil.play(getActivity(), R.raw.right);
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);

		}
		((StudyTestActivity) getActivity()).addResultStar(rightStar, allSize);
	}

	@Override
	public void startPlayTask() {
	}

	@Override
	public void resetResult() {
		// For each recorded answer, valueAt gives the option to restore and keyAt gives the blank
		// to empty.
		int size = questionResults.size();
		for (int i = 0; i < size; i++) {
			alterViewStatus(questionResults.valueAt(i));
			alterEnableBtnStatus(questionResults.keyAt(i));
		}
		// After that, the last highlighted blank is cleared and the highlight returns to blank 0.
		alterEnableBtnStatus(currentIndex);
		alterBtnStatus(0);
		questionResults.clear();
		currentIndex = 0;
		((StudyTestActivity) getActivity()).alterCheckStatus();
	}

	@Override
	public void stopPlay() {
	}

}
