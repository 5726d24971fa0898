/*
 * Runs a matching exercise. Options from the items string, split on "|", become lettered rows in
 * mChoiceLayout. Each sub-exercise, in shuffled order, becomes a numbered question row with a
 * pinyin sentence and an answer button. currentIndex marks the active question, whose button is
 * highlighted. Clicking an option records its row index for the active question, greys and
 * disables that row, and next() moves on to an unanswered question. Clicking an answered
 * question's button returns its option and makes that question active. showResult scores the
 * answers against each sub-exercise's answer, and resetResult undoes every choice.
 */
package com.teldaza.life.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.StudyTestActivity;
import com.teldaza.life.bean.Exercise;
import com.teldaza.life.utils.HsSoundUtil;
import com.teldaza.life.utils.Utils;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.flowLayout.FlowLayout;

import java.util.Collections;
import java.util.List;

/**
 * [连线题]
 */
@SuppressLint("UseSparseArrays")
public class LXTFragment extends BaseTestFragment {
	private Exercise exercise;
	private TextView mTitle;
	/**
	 * Shuffled in place, so element i is the question shown at position i, which owns the button
	 * with id i; showResult relies on this match.
	 */
	private List<Exercise> subExercise;
	private LinearLayout mChoiceLayout;
	private LinearLayout mQuestionLayout;
	/**
	 * Keyed 0..n-1 and filled in order, so valueAt(i) and get(i) return the same button.
	 */
	private SparseArray<Button> questionItems;
	/**
	 * Maps a question position to the index of the option row chosen for it; a missing key means
	 * unanswered.
	 */
	private SparseArray<Integer> questionResults;
	/**
	 * Serves as a row counter while building the question rows, then holds the active question
	 * position.
	 */
	private int currentIndex = 0;
	/**
	 * Question count; it stays 0 when there are no sub-exercises.
	 */
	private int allSize = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lxt, container, false);
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mChoiceLayout = (LinearLayout) view.findViewById(R.id.choice_layout);
		mQuestionLayout = (LinearLayout) view.findViewById(R.id.question_lin);
		questionItems = new SparseArray<Button>();
		questionResults = new SparseArray<Integer>();
	}

	private void initListener() {
		
	}

	private void initData() {
		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			initChoiceLayout(exercise.getItems());
			subExercise = exercise.getSubExercises();
			initQuestionLayout();
		}
	}
	
	/**
	 * Rows are added in index order with id i, so alterViewStatus can use getChildAt(id) to get
	 * the same row that was clicked.
	 */
	private void initChoiceLayout(String items) {
		String[] strs = items.split("\\|");
		if (strs.length > 0) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0, length = strs.length; i < length; i++) {
				View view = inflater.inflate(R.layout.layout_item_lxt, null);
				TextView optionIndex = (TextView) view.findViewById(R.id.option_index);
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
	
	private void initQuestionLayout() {
		if(subExercise != null && subExercise.size() > 0) {
			// Numbering 1..n and the button ids follow the shuffled order.
			Collections.shuffle(subExercise);
			
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(int i =0,length = subExercise.size(); i < length; i++) {
				View view = inflater.inflate(R.layout.layout_lxt_item_option, null);
				TextView optionIndex = (TextView) view.findViewById(R.id.option_index);
				optionIndex.setText((i + 1) + ".");
				FlowLayout flyout = (FlowLayout) view.findViewById(R.id.choice_layout);
				initQuestionItemlayout(flyout, subExercise.get(i).getSubject());
				Button btn = (Button) view.findViewById(R.id.answer_btn);
				btn.setId(currentIndex);
				questionItems.put(currentIndex, btn);
				if(currentIndex == 0){
					btn.setBackgroundColor(getResources().getColor(R.color.light_blue));
				}
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears the highlight of the previously active button before switching
						// questions.
						questionItems.valueAt(currentIndex).setBackgroundColor(getResources().getColor(R.color.transparent));
						
						currentIndex = v.getId();
						// An answered question gets its option back and becomes unanswered; an
						// unanswered one is just highlighted.
						if(questionResults.get(currentIndex) != null) {
							alterNomal(questionResults.get(currentIndex));
							((StudyTestActivity)getActivity()).alterCheckStatus();
						} else {
							alterStatus(true, 0);
						}
					}
				});
				mQuestionLayout.addView(view);
				currentIndex++;
			}
			currentIndex = 0;
			allSize = questionItems.size();
		}
	}
	
	/**
	 * Expects "words^pinyin", with both parts separated by whitespace and paired by position. For
	 * example, "A B^a b" gives "A^a" and "B^b". An empty pinyin token is replaced by "1".
	 */
	private void initQuestionItemlayout(FlowLayout flowLayout, String sentence) {
		String[] results = sentence.split("\\^");
		if(results.length > 0){
			String[] hzStrs = results[0].split("\\s");
			String[] pyStrs = results[1].split("\\s");
			PinyinView choiceItem;
			for(int i = 0, length = hzStrs.length; i < length; i++) {
				String hzStr = hzStrs[i];
				choiceItem = new PinyinView(getActivity());
				String pyStr = pyStrs[i];
				if(TextUtils.isEmpty(pyStr)){
					pyStr = "1";
				}
				choiceItem.setText(hzStr + "^" + pyStr);
				choiceItem.setGravity(Gravity.CENTER);
				choiceItem.setIsColor(true);
				choiceItem.setTextSize(16.0f);
				flowLayout.addView(choiceItem);
			}
		}
	}
	
	/**
	 * position is an option row index. The row is restored, the active button is highlighted and
	 * the active question's answer is forgotten.
	 */
	private void alterNomal(int position) {
		alterViewStatus(position);
		alterStatus(true, currentIndex);
		questionResults.remove(currentIndex);
	}
	
	private void alterFalse(View v) {
		int id = v.getId();
		
		((RelativeLayout)v.findViewById(R.id.answer_lin)).setBackgroundResource(R.drawable.share_grey);
		((TextView)v.findViewById(R.id.option_index)).setTextColor(getResources().getColor(R.color.grey));
		((TextView)v.findViewById(R.id.option_name)).setTextColor(getResources().getColor(R.color.grey));
		
		// After the last question is answered, next() leaves currentIndex on it. A further option
		// click then replaces that answer, and the old option row is restored here.
		Integer previous = questionResults.get(currentIndex);
		if (previous != null) {
			alterViewStatus(previous);
		}
		questionResults.put(currentIndex, id);
		alterStatus(false, id);
		v.setEnabled(false);
		next();
	}
	
	private void alterViewStatus(int index) {
		View v = mChoiceLayout.getChildAt(index);
		ColorStateList csl = getResources().getColorStateList(R.color.blue_to_white);
		
		((RelativeLayout)v.findViewById(R.id.answer_lin)).setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
		((TextView)v.findViewById(R.id.option_index)).setTextColor(csl);
		((TextView)v.findViewById(R.id.option_name)).setTextColor(csl);
		
		v.setEnabled(true);
	}
	
	/**
	 * When status is true, index is ignored and the active button is highlighted and emptied.
	 * Otherwise the active button shows the label for option index and loses its highlight.
	 */
	private void alterStatus(boolean status, int index) {
		if(status) {
			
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
		// Moves focus to the question row that holds the button.
		View view = (View)btn.getParent().getParent();
		if(view != null) {
			view.setFocusable(true);  
			view.setFocusableInTouchMode(true);  
			view.requestFocus();
		}
	}
	
	/**
	 * Empties a button without highlighting it.
	 */
	private void alterEnableBtnStatus(int index) {
		Button btn = questionItems.valueAt(index);
		btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn.setText("");
	}
	
	/**
	 * Searches forward from currentIndex for an unanswered question, then from 0. For example,
	 * with 4 questions, answers at {0,2,3} and currentIndex 3, the forward search fails and the
	 * wrap finds 1. Once all are answered, currentIndex stays put and the continue status is
	 * reported.
	 */
	private void next() {
		if(allSize != questionResults.size()) {
			((StudyTestActivity)getActivity()).alterCheckStatus();
			boolean result = true;
			for (int i = currentIndex; i < allSize; i++) {
				if (questionResults.get(i) == null) {
					currentIndex = i;
					alterStatus(true, 0);
					result = false;
					break;
				}	
			}
			if(result) {
				for (int i = 0; i < allSize; i++) {
					if (questionResults.get(i) == null) {
						currentIndex = i;
						alterStatus(true, 0);
						break;
					}	
				}
			}
		} else {//完成答题
			((StudyTestActivity)getActivity()).alterContinueStatus();
		}
	}

	@Override
	public void showResult() {
		int green =  getResources().getColor(R.color.green);
		int red =  getResources().getColor(R.color.red);
		int rightStar = 0;
		for(int i = 0; i < allSize; i++) {
			Button btn = questionItems.valueAt(i);
			btn.setEnabled(false);
			// The sub-exercise answer string is parsed as the decimal index of the correct option
			// row.
			if(questionResults.get(i) == Integer.valueOf(subExercise.get(i).getAnswer())) {
				rightStar++;
				btn.setTextColor(green);
			} else {
				btn.setTextColor(red);
			}
		}
		// The right sound plays only when every question is correct; the counts go to
		// addResultStar.
		if(allSize == rightStar) {
			HsSoundUtil.play(getActivity(), R.raw.right);
		} else {
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}
		((StudyTestActivity)getActivity()).addResultStar(rightStar, allSize);
	}

	@Override
	public void resetResult() {
		// This must run before clear(), since it walks the recorded answers to restore their
		// option rows and buttons.
		int size = questionResults.size();
		for(int i = 0; i< size; i++) {
			alterViewStatus(questionResults.valueAt(i));
			alterEnableBtnStatus(questionResults.keyAt(i));
		}
		alterEnableBtnStatus(currentIndex);
		
		// Question 0 becomes active again, to match currentIndex being set to 0.
		alterBtnStatus(0);
		
		questionResults.clear();
		currentIndex = 0;
		
		((StudyTestActivity)getActivity()).alterCheckStatus();
	}

	@Override
	public void stopPlay() {}

	@Override
	public void startPlayTask() {}
}
