/*
 * Builds a fill-in-the-blank exercise. Lettered choice options come from the exercise's
 * '|'-separated items. Each shuffled sub-exercise sentence is laid out as rows of word views, and
 * every '（）' or '()' token in it becomes a blank button. Blanks are numbered 0..n-1 as they are
 * created; currentIndex is the numbering counter during layout and afterwards the highlighted
 * blank. Tapping an option fills the current blank, greys that option out and moves to the next
 * empty blank, while tapping a filled blank frees its option again. questionItems maps blank to
 * button and questionResults maps blank to chosen option id; showResult grades them and
 * resetResult clears them.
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

import java.util.Collections;
import java.util.List;

/**
 * 选词填空
 * 
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class XCTKFragment extends DragFragment {

	private TextView mTitle;
	private FlowLayout mChoiceLayout;
	private LinearLayout mSelectLayout;
	// view
	private SparseArray<Button> questionItems;
	// position result
	private SparseArray<Integer> questionResults;
	// Shuffled in place before layout, so the i-th sub-exercise is the one laid out i-th;
	// showResult pairs blank i with subExercise.get(i).
	private List<Exercise> subExercise;

	// Counts blank ids while rows are built, is then reset to 0, and from then on names the
	// highlighted blank that every click handler reads and moves.
	private int currentIndex = 0;
	// Number of blank buttons, fixed once initQuestionLayout finishes; next() treats the exercise
	// as complete when questionResults holds this many entries.
	private int allSize = 0;
	private Exercise exercise;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		exercise = (Exercise) bundle.getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because the build steps write into the views and
		// SparseArrays it creates.
		View view = inflater.inflate(R.layout.fragment_xctk, container, false);
		initView(view);
		initListener();
		initData();
		DragListener();
		return view;
	}

	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mChoiceLayout = (FlowLayout) view.findViewById(R.id.choice_layout);
		mSelectLayout = (LinearLayout) view.findViewById(R.id.question_lin);
		questionItems = new SparseArray<Button>();
		questionResults = new SparseArray<Integer>();
		
		// Inherited DragFragment fields, assigned here so that DragListener(), called later in
		// onCreateView, finds them set.
		primaryContainer = (View)view.findViewById(R.id.primary_container);
        secondContainer = (View)view.findViewById(R.id.second_container);
        mHold = view.findViewById(R.id.handler_drag);
        main_lin = (LinearLayout)view.findViewById(R.id.main_lin);
	}

	private void initListener() {

	}

	private void initData() {
		// Without an exercise no options or blanks are built, and allSize stays 0.
		if (exercise == null)
			return;
		mTitle.setText(exercise.getTranslation().getTypeAlias());
		initChoiceLayout(exercise.getItems());
		subExercise = exercise.getSubExercises();
		// Runs after the choices exist; it numbers all the blanks, then resets currentIndex to 0.
		initQuestionLayout();

	}

	private void initChoiceLayout(String items) {
		// Example: "red|blue|green" gives three option views with ids 0, 1 and 2. The id is the
		// option index that alterFalse stores, and alterViewStatus uses it as the child position
		// in mChoiceLayout.
		String[] strs = items.split("\\|");
		if (strs.length > 0) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int length = strs.length;
			for (int i = 0; i < length; i++) {
				View view = inflater.inflate(
						R.layout.layout_xctk_item_choice_option, null);
				TextView optionIndex = (TextView) view
						.findViewById(R.id.option_index);
				optionIndex.setText(Utils.getChoosableLetter(i));
				PinyinView pv =(PinyinView) view
						.findViewById(R.id.option_name);
				pv.setText(strs[i]);
				view.setId(Integer.valueOf(i));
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

	private void initQuestionLayout() {
		if (subExercise != null && subExercise.size() > 0) {
			// Shuffling before the loop makes both the display order and the blank numbering
			// follow the shuffled list.
			Collections.shuffle(subExercise);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int length = subExercise.size();
			for (int i = 0; i < length; i++) {
				View view = inflater.inflate(R.layout.layout_xctk_item_option,
						null);
				TextView optionIndex = (TextView) view
						.findViewById(R.id.option_index);
				optionIndex.setText((i + 1) + ".");
				LinearLayout container = (LinearLayout) view
						.findViewById(R.id.question_container);
				initQuestionItemlayout(container, subExercise.get(i)
						.getSubject());
				mSelectLayout.addView(view);
			}
			currentIndex = 0;
			// allSize counts blanks, not sub-exercises.
			allSize = questionItems.size();
		}
	}

	private void initQuestionItemlayout(LinearLayout container,
			String sentence) {

		// A sentence containing CRLF breaks is a conversation and gets one row per line.
		if (sentence.indexOf("\r\n") != -1) {
			String[] conversation = sentence.split("\r\n");
			for (String str : conversation) {
				createSingleRow(container, str);
			}
		} else {
			createSingleRow(container, sentence);
		}
	}

	private void createSingleRow(LinearLayout container, String sentence) {
		// A row is "words^pinyin", with both halves whitespace-separated and aligned token by
		// token, blanks included. Example: "A B （） C^a b x c" yields A/a, B/b, a blank button,
		// then C/c. Without a '^' half, the words are shown bare.
		String[] results = sentence.split("\\^");
		if (results.length > 0) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pView = inflater.inflate(R.layout.item_single_flowlayout, null);
			FlowLayout flowLayout = (FlowLayout) pView
					.findViewById(R.id.choice_layout);
			String[] hzStrs = results[0].split("\\s");
			int length = hzStrs.length;
			for (int i = 0; i < length; i++) {
				String hzStr = hzStrs[i];

				if (!hzStr.equals("（）") && !hzStr.equals("()")) {
					if (results.length > 1) {
						// The pinyin index i also counts blank tokens, so each word keeps the
						// pinyin token at its own position.
						String[] pyStrs = results[1].split("\\s");

						int pyLength = pyStrs.length;

						String pyStr = "";
						if (pyLength > i)
							pyStr = pyStrs[i];

						if (TextUtils.isEmpty(pyStr)) {
							// A missing or empty pinyin token is replaced by '_' before it is
							// passed to the view.
							pyStr = "_";
						}

						PinyinView choiceItem = new PinyinView(getActivity());
						choiceItem.setText(hzStr + "^" + pyStr);
						choiceItem.setGravity(Gravity.CENTER);
						choiceItem.setIsColor(true);
						choiceItem.setTextSize(16);
						flowLayout.addView(choiceItem);
					} else {
						PinyinView choiceItem = new PinyinView(getActivity());
						choiceItem.setText(hzStr);
						choiceItem.setGravity(Gravity.CENTER);
						choiceItem.setIsColor(true);
						choiceItem.setTextSize(16);
						flowLayout.addView(choiceItem);
					}
				} else {
					View view = inflater.inflate(
							R.layout.layout_item_choice_option, null);
					Button btn = (Button) view.findViewById(R.id.answer_lin);
					// The button id is the blank number, read back by the click listener below.
					// Numbering continues across rows and sub-exercises, because currentIndex is
					// reset only after everything is built.
					btn.setId(Integer.valueOf(currentIndex)); 
					questionItems.put(currentIndex, btn);
					// Only the first blank starts highlighted.
					if (currentIndex == 0) {
						btn.setBackgroundColor(getResources().getColor(
								R.color.light_blue));
					}
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Keys are 0..allSize-1 inserted in order, so valueAt(currentIndex) is
							// the button of blank currentIndex. Its highlight is dropped before
							// the tapped blank becomes current.
							questionItems.valueAt(currentIndex)
									.setBackgroundColor(
											getResources().getColor(
													R.color.transparent));
							currentIndex = v.getId();
							// Tapping a filled blank empties it and returns its option to the
							// choice list; tapping an empty blank just highlights it.
							if (questionResults.get(currentIndex) != null) {
								alterNomal(questionResults.get(currentIndex));

								((StudyTestActivity) getActivity())
										.alterCheckStatus();
							} else {
								alterStatus(true, 0);
							}
						}
					});
					flowLayout.addView(view);
					currentIndex++;
				}
			}

			container.addView(pView);
		}
	}

	// position is the option id stored for the current blank. That option is re-enabled, the blank
	// is highlighted and its answer is forgotten.
	private void alterNomal(int position) {
		alterViewStatus(position);
		alterStatus(true, currentIndex);
		questionResults.remove(currentIndex);
	}

	private void alterFalse(View v) {
		final int id = v.getId();
		final LinearLayout lin = (LinearLayout) v
				.findViewById(R.id.answer_lin);
		// Greys the option out; together with setEnabled(false) below, it cannot be picked again
		// until alterViewStatus restores it.
		lin.setBackgroundResource(R.drawable.share_grey);
		((TextView) v.findViewById(R.id.option_index))
				.setTextColor(getResources().getColor(R.color.grey));
		((TextView) v.findViewById(R.id.option_name)).setTextColor(getResources().getColor(R.color.grey));

		// Keyed by the blank that was current at the tap, and recorded before next() moves
		// currentIndex.
		// A filled blank gets a new answer, so its previous option is restored first.
		Integer previous = questionResults.get(currentIndex);
		if (previous != null) {
			alterViewStatus(previous);
		}
		questionResults.put(currentIndex, id);
		// Writes the option's letter into the current blank and drops the blank's highlight.
		alterStatus(false, id);
		v.setEnabled(false);
		// Called after recording the answer, so next() already counts it.
		next();
	}

	// index is both the option id and its child position in mChoiceLayout, since options were
	// added in id order.
	private void alterViewStatus(int index) {
		View v = mChoiceLayout.getChildAt(index);
		final LinearLayout lin = (LinearLayout) v
				.findViewById(R.id.answer_lin);
		lin.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
		((TextView) v.findViewById(R.id.option_index))
				.setTextColor(getResources().getColor(R.color.black));
		((TextView) v.findViewById(R.id.option_name)).setTextColor(getResources().getColor(R.color.black));
		v.setEnabled(true);

	}

	// With status true, the index argument is ignored and the current blank is highlighted and
	// emptied. With false, index is the option whose letter goes into the current blank.
	private void alterStatus(boolean status, int index) {
		if (status) {
			alterBtnStatus(currentIndex);
		} else {
			Button btn = questionItems.valueAt(currentIndex);
			btn.setText(Utils.getChoosableText(index));
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	private void alterBtnStatus(int position) {
		Button btn = questionItems.valueAt(position);
		btn.setBackgroundColor(getResources().getColor(R.color.light_blue));
		btn.setText("");
		
		// Requests focus on the ancestor three levels above the button, making it focusable first
		// so the request can take effect.
		View view = (View)btn.getParent().getParent().getParent();
		if(view!=null){
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
		}
	}
	
	// Clears a blank without highlighting it.
	private void alterEnableBtnStatus(int index) {
		Button btn = questionItems.valueAt(index);
		btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn.setText("");
	}

	private void next() {
		// While some blank is empty, searches forward from the current blank, then wraps to 0.
		// Example: with 3 blanks, answers for 0 and 2, and currentIndex 2, the forward pass finds
		// nothing and the wrap pass selects blank 1. When every blank is filled, the activity is
		// switched to its continue state instead.
		if (allSize != questionResults.size()) {
			((StudyTestActivity) getActivity()).alterCheckStatus();
			boolean result = true;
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
		}else{
			((StudyTestActivity) getActivity())
			.alterContinueStatus();
		}
	}

	@Override
	public void showResult() {
		// Grades blank i against sub-exercise i and colours each disabled blank green or red. Each
		// blank is reported with 1 or 0 and the chosen option id. The right sound plays only when
		// every blank is right, then the star count is reported.
		int rightStar = 0;
		final int green = getResources().getColor(R.color.green);
		final int red = getResources().getColor(R.color.red);

		for (int i = 0; i < allSize; i++) {

			Button btn = questionItems.valueAt(i);
			btn.setEnabled(false);

			Exercise subE = subExercise.get(i);

			int selectResult = questionResults.get(i);

			if (questionResults.get(i) == Integer.valueOf(subE.getAnswer())) {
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
		if (allSize == rightStar) {
			HsSoundUtil.play(getActivity(), R.raw.right);
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}

		((StudyTestActivity) getActivity()).addResultStar(rightStar, allSize);
	}

	@Override
	public void resetResult() {
		// Each recorded answer's option is re-enabled and its blank emptied. The current blank is
		// then cleared and blank 0 highlighted, so the highlight matches currentIndex = 0 below.
		int size = questionResults.size();
		for (int i = 0; i < size; i++) {
			alterViewStatus(questionResults.valueAt(i));
			alterEnableBtnStatus(questionResults.keyAt(i));
		}
		
		alterEnableBtnStatus(currentIndex);
		alterBtnStatus(0);
		questionResults.clear();
		currentIndex = 0;
		((StudyTestActivity) getActivity()).alterCheckStatus();
	}

	// This exercise has no audio, so both playback hooks do nothing.
	@Override
	public void stopPlay() {
		
	}

	@Override
	public void startPlayTask() {
		
	}

}
