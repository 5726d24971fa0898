/*
 * Runs a matching exercise: each shuffled sub-question gets an answer button, and the learner
 * fills it by tapping one of the lettered options. currentIndex names the active question.
 * questionResults maps a question index to the chosen option id, and questionItems maps the same
 * index to its button. Choosing an option greys it out, writes its letter into the active button
 * and moves on with next(), which wraps around to the first unanswered question. showResult scores
 * each choice against the sub-exercise answer, and resetResult returns every option and button to
 * its starting state.
 */
package com.teldaza.interlife.fragment;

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

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.flowLayout.FlowLayout;

import java.util.Collections;
import java.util.List;

@SuppressLint({"UseSparseArrays","InflateParams"})
public class LXTFragment extends DragFragment{
	/** 标题 **/
	private TextView mTitle;
	/**当前的索引**/
	private int currentIndex = 0;
	/** 选项布局 **/
	private LinearLayout mChoiceLayout;
	/**问题布局**/
	private LinearLayout mQuestionLayout;
	/**当前题目**/
	private Exercise exercise;
	/** 子题目列表 **/
	private List<Exercise> subExercise;
	// Keys run 0..n-1 in insertion order, so valueAt(i) returns the same button as get(i); the
	// code relies on this when it uses valueAt with a question index.
	private SparseArray<Button> questionItems;
	/** 用户选择的结果 **/
	private SparseArray<Integer> questionResults;
	/**总数**/
	private int allSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the argument is missing, exercise stays null and initData leaves the layouts empty.
		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lxt, container, false);
		// initView creates the SparseArrays, so it must run before initData fills them.
		initView(view);
		initListener();
		initData();
		DragListener();
		return view;
	}
	private void initView(View view){
		mTitle = (TextView)view.findViewById(R.id.answer_title);
		mChoiceLayout = (LinearLayout)view.findViewById(R.id.choice_layout);
		mQuestionLayout = (LinearLayout)view.findViewById(R.id.question_lin);
		questionItems = new SparseArray<Button>();
		questionResults = new SparseArray<Integer>();	
		primaryContainer = view.findViewById(R.id.primary_container);
		secondContainer = view.findViewById(R.id.second_container);
		mHold = view.findViewById(R.id.handler_drag);
		main_lin = (LinearLayout) view.findViewById(R.id.main_lin);

	}
	private void initListener(){
	}
	private void initData(){
		if(exercise !=null){
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			//设置选项布局
			initChoiceLayout(exercise.getItems());
			subExercise = exercise.getSubExercises();
			initQuestionLayout();
			
		}
	}
	/**
	 * 初始化选项 
	 * @param items
	 */
	private void initChoiceLayout(String items){
		// When the string holds only separators, split returns an empty array and no options are
		// built.
		String[] strs = items.split("\\|");
		if(strs.length >0){
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(int i = 0 ,len=strs.length; i<len; i++){
				View view = inflater.inflate(R.layout.layout_item_lxt,null);
				TextView optionIndex =(TextView)view.findViewById(R.id.option_index);
				optionIndex.setText(Utils.getChoosableLetter(i));
				PinyinView pv = (PinyinView)view.findViewById(R.id.option_name);
				pv.setText(strs[i]);
				// The id is also the option's child index in mChoiceLayout. questionResults stores
				// this id, and alterViewStatus finds the view again with getChildAt(id).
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
	
	private void initQuestionLayout(){
		if(subExercise != null &&subExercise.size()>0){
			// The list from getSubExercises is shuffled in place, and showResult reads the same
			// list, so button i always pairs with subExercise.get(i).
			Collections.shuffle(subExercise);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(int i=0,len=subExercise.size(); i<len; i++){
				View view = inflater.inflate(R.layout.layout_lxt_item_option, null);
				TextView optionIndex =(TextView)view.findViewById(R.id.option_index);
				optionIndex.setText((i+1) +".");
				FlowLayout flyout = (FlowLayout)view.findViewById(R.id.choice_layout);
				initQuestionItemlayout(flyout,subExercise.get(i).getSubject());
				Button btn =(Button) view.findViewById(R.id.answer_btn);
				// currentIndex counts up from 0 in this loop, so each button id equals its
				// question index.
				btn.setId(currentIndex);
				//重新选择
				questionItems.put(currentIndex, btn);
				if(currentIndex == 0){
					btn.setBackgroundColor(getResources().getColor(R.color.light_blue));
				}
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The highlight is taken off the previously active question before
						// switching.
						Button btn = questionItems.valueAt(currentIndex);
						btn.setBackgroundColor(getResources().getColor(R.color.transparent));
						
						currentIndex = v.getId();
						
						// Tapping an answered question takes its answer back: alterNomal
						// re-enables the chosen option, highlights the button and deletes the
						// recorded choice.
						if(questionResults.get(currentIndex)!=null){
							alterNomal(questionResults.get(currentIndex));
							((StudyTestActivity)getActivity()).alterCheckStatus();
						}else{
							alterStatus(true,0);
						}
						
						
					}
				});
				mQuestionLayout.addView(view);
				currentIndex++;
			}
			// Question 0 starts as the active question, which matches the highlight given to its
			// button above.
			currentIndex = 0;
			allSize = questionItems.size();
		}
	}
	/**
	 * 初始化子选项节目
	 * @param flowLayout
	 * @param sentence
	 */
	private void initQuestionItemlayout(FlowLayout flowLayout, String sentence) {
		//按"^"拆分汉字与拼音
		String[] results = sentence.split("\\^");
		if(results.length >0){
			if(results.length >1){
				// Example: "我 是^wo shi" pairs each whitespace-separated word with its pinyin,
				// giving "我^wo" and "是^shi".
				String hzStrs[] = results[0].split("\\s");
				String[] pyStrs = results[1].split("\\s");
				String hzStr,pyStr="";
				int pyStrsLength = pyStrs.length ;
				for(int i =0,length=hzStrs.length; i<length; i++){
					hzStr = hzStrs[i];
					PinyinView choiceItem = new PinyinView(getActivity());
					pyStr = (pyStrsLength >i)?pyStrs[i]:"";
					// A missing or empty pinyin entry is replaced by "1". Example: "我 是^wo" yields
					// "我^wo" and "是^1".
					pyStr = TextUtils.isEmpty(pyStr)?"1":pyStr;
					choiceItem.setText(hzStr+"^"+ pyStr);
					choiceItem.setGravity(Gravity.CENTER);
					choiceItem.setIsColor(true);
					choiceItem.setTextSize(16);
					flowLayout.addView(choiceItem);
				}
			}else{
				String hzStrs[] = results[0].split("\\s");
				for(int i =0,length=hzStrs.length; i<length; i++){
				String	hzStr = hzStrs[i];
				PinyinView choiceItem = new PinyinView(getActivity());
				choiceItem.setText(hzStr);
				choiceItem.setGravity(Gravity.CENTER);
				choiceItem.setIsColor(true);
				choiceItem.setTextSize(16);
				flowLayout.addView(choiceItem);
				}
			}
		}
	}
	/**
	 * 重新选择
	 * @param position 重置position的状态
	 */
	private void alterNomal(int position) {
		// The option is restored before the current question's button is highlighted and its
		// record is removed.
		alterViewStatus(position);
		alterStatus(true,currentIndex);
		questionResults.remove(currentIndex);
	}	
	
	private void alterFalse(View v) {
		int id = v.getId();
		RelativeLayout lin = (RelativeLayout)v.findViewById(R.id.answer_lin);
		lin.setBackgroundResource(R.drawable.share_grey);
		TextView optionIndex =(TextView)v.findViewById(R.id.option_index);
		optionIndex.setTextColor(getResources().getColor(R.color.grey));
		PinyinView option = (PinyinView)v.findViewById(R.id.option_name);
		option.setTextColor(getResources().getColor(R.color.grey));
		// If the active question already had a choice, that earlier option is returned to the pool
		// before it is replaced.
		Integer previous = questionResults.get(currentIndex);
		if(previous != null){
			alterViewStatus(previous);
		}
		questionResults.put(currentIndex, id);
		alterStatus(false,id);
		// Disabling the option means each option is assigned to at most one question at a time.
		v.setEnabled(false);
		next();
	}
	/**
	 * 重置位置index的视图
	 * @param index
	 */
	private void alterViewStatus(int index){
		// index is an option id, which equals its child position in mChoiceLayout.
		View v = mChoiceLayout.getChildAt(index);
		ColorStateList csl = getResources().getColorStateList(R.color.blue_to_white);
		RelativeLayout lin = (RelativeLayout)v.findViewById(R.id.answer_lin);
		lin.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
		TextView optionIndex =(TextView)v.findViewById(R.id.option_index);
		optionIndex.setTextColor(csl);
		PinyinView option = (PinyinView)v.findViewById(R.id.option_name);
		option.setTextColor(csl);
		v.setEnabled(true);
	}
	/**
	 * 更改状态
	 * @param status
	 * @param index 
	 */
	private void alterStatus(boolean status,int index) {
		// index is used only when status is false; the true branch always highlights the button at
		// currentIndex.
		if(status)
		{
			alterBtnStatus(currentIndex);
		}
		else
		{
			Button btn = questionItems.valueAt(currentIndex);
			btn.setText(Utils.getChoosableText(index));
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}	
 
    /**重置上或下的题目**/
	private void alterBtnStatus(int position){
		Button btn = questionItems.valueAt(position);
		btn.setBackgroundColor(getResources().getColor(R.color.light_blue));
		btn.setText("");
		// The view two levels above the button is made focusable and asked for focus.
		View view = (View)btn.getParent().getParent();
		if(view !=null){
			view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
		}
		
	}
	
	/**重置上或下的题目**/
	private void alterEnableBtnStatus(int index){
		Button btn = questionItems.valueAt(index);
		btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn.setText("");
	}
	private void next() {
		// Example: with allSize 3, answers for 0 and 2, and currentIndex 2, the forward scan finds
		// nothing, so the second scan wraps around and selects question 1.
		if(allSize != questionResults.size()){
			((StudyTestActivity) getActivity()).alterCheckStatus();
			boolean result = true;
			for(int i=currentIndex;i<allSize;i++){
				if(questionResults.get(i) == null)
				{
					currentIndex = i;
					alterStatus(true,0);
					result =false;
					break;
				}
			}
			
			if(result){
				for(int i=0;i<allSize;i++){
					if(questionResults.get(i) == null)
					{
						currentIndex = i;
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
	public void startPlayTask() {
		
	}

	@Override
	public void stopPlay() {
		
	}

	@Override
	public void showResult() {
		int green = getResources().getColor(R.color.green);
		int red = getResources().getColor(R.color.red);
		int rightStar = 0;
		for(int i=0;i<allSize;i++){
			Button btn = questionItems.valueAt(i);
			btn.setEnabled(false);
			//答案
			Exercise subE = subExercise.get(i);
			//获取选择结果 比较
			int selectResult = questionResults.get(i);
			// The sub-exercise answer is parsed as a zero-based option index and compared as a
			// number; Integer.valueOf throws on a non-numeric answer.
			if(selectResult == Integer.valueOf(subE.getAnswer())){
				rightStar++;
				btn.setTextColor(green);
				((StudyTestActivity)getActivity()).addTopicProgress(subE.getEid(),1,selectResult+"");
			}else{
				btn.setTextColor(red);
				((StudyTestActivity)getActivity()).addTopicProgress(subE.getEid(),0,selectResult+"");
			}
		}
		
		// The right sound plays only when every sub-question matched; otherwise the wrong sound
		// plays.
		if(allSize == rightStar){
			HsSoundUtil.play(getActivity(), R.raw.right);
		}else{
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}
		((StudyTestActivity) getActivity()).addResultStar(rightStar, allSize);
	}

	@Override
	public void resetResult() {
		int size = questionResults.size();
		for(int i=0;i<size;i++)
		{
			// valueAt gives the chosen option id to restore, and keyAt gives the question whose
			// button must be cleared.
			alterViewStatus(questionResults.valueAt(i));
			alterEnableBtnStatus(questionResults.keyAt(i));
		}
		// The active question may be highlighted without an answer, so its button is cleared as
		// well.
		alterEnableBtnStatus(currentIndex);
		// Question 0 is highlighted again, matching currentIndex being reset to 0 below.
		alterBtnStatus(0);
		questionResults.clear();
		currentIndex = 0;
		((StudyTestActivity)getActivity()).alterCheckStatus();
	}

}
