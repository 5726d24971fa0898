/*
 * Runs a fill-in-the-blank exercise: a bank of lettered options sits above shuffled sentences, and
 * each full-width "（）" token in a sentence becomes a blank button. One blank is active at a time.
 * Tapping an option greys it out, writes it into the active blank and moves to the next empty
 * blank. Tapping a filled blank gives its option back to the bank. The host StudyTestActivity
 * switches between its check and continue states as blanks are filled or emptied, and receives the
 * score from showResult.
 */
package com.teldaza.life.fragment;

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
 * 选词填空
 */
@SuppressLint("UseSparseArrays")
public class XCTKFragment extends BaseTestFragment {

	private TextView mTitle;
	private FlowLayout mChoiceLayout;
	private LinearLayout mSelectLayout;
	/**
	 * Holds the option string and the sub-exercises; when it is null, initData builds nothing.
	 */
	private Exercise exercise;
	private List<Exercise> subExercise;
	/**
	 * While the blanks are being built this counts them to assign ids; afterwards it is the index
	 * of the active blank.
	 */
	private int currentIndex = 0;
	/**
	 * Number of blanks. next compares it with the number of filled blanks to tell whether every
	 * blank has an answer.
	 */
	private int allSize = 0;
	/**
	 * Keyed by blank id 0..n-1 and filled in ascending order, so valueAt(i) returns the same
	 * button as get(i).
	 */
	private SparseArray<Button> questionItems;
	/**
	 * Maps a blank id to the index of the option placed in it; a blank with no entry is empty.
	 */
	private SparseArray<Integer> questionResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exercise = (Exercise) getArguments().getSerializable("exercise");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_xctk, container, false);

		// initView must run first, because it creates the sparse arrays that initData fills.
		initView(view);
		initListener();
		initData();

		return view;
	}

	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.answer_title);
		mChoiceLayout = (FlowLayout) view.findViewById(R.id.choice_layout);
		mSelectLayout = (LinearLayout) view.findViewById(R.id.question_lin);
		
		questionItems = new SparseArray<Button>();
		questionResults=new SparseArray<Integer>();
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

	private void initChoiceLayout(String items) {
		// Each "|"-separated piece becomes one option; "a|b|c" gives three options lettered from
		// index 0.
		String[] strs = items.split("\\|");
		if (strs.length > 0) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0, length = strs.length; i < length; i++) {
				View view = inflater.inflate(R.layout.layout_xctk_item_choice_option, null);
				TextView optionIndex = (TextView) view.findViewById(R.id.option_index);
				optionIndex.setText(Utils.getChoosableLetter(i));
				PinyinView pv = (PinyinView) view.findViewById(R.id.option_name);
				pv.setText(strs[i]);
				// The id equals the option's child position in mChoiceLayout, which
				// alterViewStatus uses to find it again.
				view.setId(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						alterFalse(v);
					}
				});
				mChoiceLayout.addView(view);
			}

		}
	}
	
	private void initQuestionLayout() {
		if (subExercise != null && subExercise.size() > 0) {
			// Shuffles the sentences themselves, so blank numbering and the sub-exercise order
			// used by showResult follow the shuffled order.
			Collections.shuffle(subExercise);
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0, length = subExercise.size(); i < length; i++) {
				View view = inflater.inflate(R.layout.layout_xctk_item_option, null);
				TextView optionIndex = (TextView) view.findViewById(R.id.option_index);
				optionIndex.setText((i + 1) + ".");
				FlowLayout flyout = (FlowLayout) view.findViewById(R.id.choice_layout);
				initQuestionItemlayout(flyout, subExercise.get(i).getSubject());
				mSelectLayout.addView(view);
			}
			currentIndex = 0;
			// Each blank gets one button, so this counts the blanks, not the sentences.
			allSize = questionItems.size();
		}
	}

	private void initQuestionItemlayout(FlowLayout flowLayout, String sentence) {
		// The limit of -1 keeps trailing empty fields, so "x y^" still yields two elements: the
		// hanzi part and an empty pinyin part.
		String[] results = sentence.split("\\^", -1);
		if (results.length > 0) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Hanzi tokens and pinyin tokens are paired by position after splitting each part on
			// whitespace.
			String[] hzStrs = results[0].split("\\s");
			String[] pyStrs = results[1].split("\\s");
			int pyLength = pyStrs.length;
			int length=hzStrs.length;
			for (int i = 0; i < length; i++) {
				String hzStr = hzStrs[i];
				if (hzStr.equals("（）")) {
					View view = inflater.inflate(R.layout.layout_item_choice_option, null);
					Button btn = (Button) view.findViewById(R.id.answer_lin);
					btn.setId(currentIndex);
					questionItems.put(currentIndex, btn);
					// Only the first blank built starts highlighted as the active one.
					if (currentIndex == 0) {
						btn.setBackgroundColor(getResources().getColor(R.color.light_blue));
					}
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The old active blank loses its highlight before currentIndex moves
							// to the tapped blank's id.
							questionItems.valueAt(currentIndex).setBackgroundColor(getResources().getColor(R.color.transparent));
							currentIndex = v.getId();
							// Tapping a filled blank empties it and makes it active, so a new
							// option can be chosen.
							if (questionResults.get(currentIndex) != null) {
								alterNomal(questionResults.get(currentIndex));
								((StudyTestActivity) getActivity()).alterCheckStatus();
							}else{
								alterStatus(true,0);
							}

						}
					});
					flowLayout.addView(view);
					currentIndex++;
				} else {
					String pyStr = "";
					// A token with no matching pinyin, or an empty one, gets "1" as its pinyin
					// part.
					if (pyLength >i) {
						pyStr = pyStrs[i];
					}
					if (TextUtils.isEmpty(pyStr)) {
						pyStr = "1";
					}
					PinyinView choiceItem = new PinyinView(getActivity());
					choiceItem.setText(hzStr + "^" + pyStr);
					choiceItem.setGravity(Gravity.CENTER);
					choiceItem.setIsColor(true);
					choiceItem.setTextSize(16);
					flowLayout.addView(choiceItem);
				}
			}

		}
	}
	
	/**
	 * Returns the option at position to the bank, re-highlights the active blank and forgets its
	 * answer.
	 */
	private void alterNomal(int position){
		alterViewStatus(position);
		alterStatus(true,currentIndex);
		questionResults.remove(currentIndex);
	}
	
	/**
	 * Handles a tap on an option: v is the option view, and its id is the option index.
	 */
	private void alterFalse(View v){
		final int id=v.getId();
		LinearLayout itemLin=(LinearLayout)v.findViewById(R.id.answer_lin);
		itemLin.setBackgroundResource(R.drawable.share_grey);
		TextView opIndex=(TextView)v.findViewById(R.id.option_index);
	    opIndex.setTextColor(getResources().getColor(R.color.grey));
		TextView opName=(TextView)v.findViewById(R.id.option_name);
		opName.setTextColor(getResources().getColor(R.color.grey));
		// If the active blank already held an option, that option is re-enabled before the new one
		// replaces it.
		if (questionResults.get(currentIndex) != null) {
			alterViewStatus(questionResults.get(currentIndex));
		}
		questionResults.put(currentIndex, id);
		alterStatus(false,id);
		// Disabling the view stops one option from being placed in two blanks.
		v.setEnabled(false);
		next();
	}
	
	/**
	 * Restores an option view at the given child position to its normal look and makes it tappable
	 * again.
	 */
	private void alterViewStatus(int index){
		View v=mChoiceLayout.getChildAt(index);
		LinearLayout itemLin=(LinearLayout)v.findViewById(R.id.answer_lin);
		itemLin.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
		TextView opIndex=(TextView)v.findViewById(R.id.option_index);
	    opIndex.setTextColor(getResources().getColor(R.color.black));
		TextView opName=(TextView)v.findViewById(R.id.option_name);
		opName.setTextColor(getResources().getColor(R.color.black));
		v.setEnabled(true);
	}
	
	/**
	 * With status true, index is ignored and the active blank is highlighted and emptied. With
	 * status false, the active blank shows the text for option index.
	 */
	private void alterStatus(boolean status,int index){
		if(status){
			alterBtnStatus(currentIndex);
		}else{
			Button btn=questionItems.valueAt(currentIndex);
			btn.setText(Utils.getChoosableText(index));
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}
    
    private void alterBtnStatus(int position){
    	Button btn=questionItems.valueAt(position);
		btn.setBackgroundColor(getResources().getColor(R.color.light_blue));
		btn.setText("");
		// Gives focus to the button's ancestor three levels up. It is made focusable in touch mode
		// first, because requestFocus does nothing on a view that cannot take focus.
		View view=(View)btn.getParent().getParent().getParent();
		   if (view != null) {
			   view.setFocusable(true);
			   view.setFocusableInTouchMode(true);
			   view.requestFocus();
			}
    }
    
    /**
     * Empties a blank and removes its highlight without making it active.
     */
    private void alterEnableBtnStatus(int index){
    	Button btn=questionItems.valueAt(index);
		btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn.setText("");
    }
	
	/**
	 * Moves to the next empty blank, searching forward from currentIndex and then wrapping to 0.
	 * For example, with four blanks, 0, 1 and 3 filled and currentIndex 3, the forward pass finds
	 * nothing and the wrap stops at 2.
	 */
	private void next(){
		if(allSize != questionResults.size()){
			((StudyTestActivity) getActivity()).alterCheckStatus();
			boolean result=true;
			for(int i=currentIndex;i<allSize;i++){
				if(questionResults.get(i)==null){
					currentIndex=i;
					result=false;
					alterStatus(true,0);
					break;
				}
			}
			if(result){
				for(int i=0;i<allSize;i++){
					if(questionResults.get(i)==null){
						currentIndex=i;
						result=false;
						alterStatus(true,0);
						break;
					}
				}
			}
		}else{
			((StudyTestActivity) getActivity()).alterContinueStatus();
		}
	}


	@Override
	public void stopPlay() {
	}
	
	@Override
	public void startPlayTask() {
	}

	@Override
	public void showResult() {
		int green=getResources().getColor(R.color.green);
		int red=getResources().getColor(R.color.red);
		int rightStar=0;
		// Blank i is scored against the answer of sub-exercise i; each blank is disabled and
		// coloured green or red.
		for(int i=0;i<allSize;i++){
			Button btn=questionItems.valueAt(i);
			btn.setEnabled(false);
			// The recorded option index is compared with the sub-exercise's answer parsed from
			// text.
			if (questionResults.get(i)==Integer.valueOf(subExercise.get(i).getAnswer())) {
				rightStar++;
				btn.setTextColor(green);
			}else {
				btn.setTextColor(red);
			}
		}
		// The right sound plays only when every blank is correct.
		if (allSize==rightStar) {
			HsSoundUtil.play(getActivity(),R.raw.right);
		}else{
			HsSoundUtil.play(getActivity(),R.raw.wrong);
		}
		((StudyTestActivity) getActivity()).addResultStar(rightStar,allSize);
	}

	@Override
	public void resetResult() {
		for(int i=0,size=questionResults.size();i<size;i++){
			// Each recorded answer has its option re-enabled and its blank emptied.
			alterViewStatus(questionResults.valueAt(i));
			alterEnableBtnStatus(questionResults.keyAt(i));
		}
		// The active blank's highlight is cleared before blank 0 becomes active, so no other blank
		// stays highlighted.
		alterEnableBtnStatus(currentIndex);
		alterBtnStatus(0);
		questionResults.clear();
		currentIndex=0;
		((StudyTestActivity) getActivity()).alterCheckStatus();
	}

}
