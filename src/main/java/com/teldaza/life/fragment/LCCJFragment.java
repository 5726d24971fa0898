/*
 * Runs a sentence-building exercise. The exercise's items string is split on "|" and shuffled, and
 * each piece becomes a tile in the choosable container. Clicking a tile hides it, writes its text
 * into the first empty slot of chosenAnswer and inserts a copy at that slot's position in the
 * chosen layout; clicking the copy undoes this. topView shows the joined slot text, and showResult
 * compares that text with each "|"-separated accepted answer. After each change the host
 * StudyTestActivity is told whether every tile has been placed.
 */
package com.teldaza.life.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.StudyTestActivity;
import com.teldaza.life.bean.Exercise;
import com.teldaza.life.utils.DensityUtil;
import com.teldaza.life.utils.HsSoundUtil;
import com.teldaza.life.widget.FlowLayout;
import com.teldaza.life.widget.PinyinView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * [连词成句]
 */
public class LCCJFragment extends BaseTestFragment {
	/**
	 * Read from the arguments under "exercise" in onCreate; initData builds nothing when it is
	 * null.
	 */
	private Exercise exercise;
	private TextView mTitle,mAnswerShow;
	private FlowLayout mChoseLayout,choosableItemContainer;
	/**
	 * Sized to the tile count; the index is the slot position and null marks a free slot.
	 */
	private String[] chosenAnswer;//已选择的答案
	/**
	 * Keyed by the source tile's id, which is its shuffled index, and holding that tile's copy in
	 * the chosen layout; showResult recolours these copies and resetResult removes them.
	 */
	private SparseArray<PinyinView> tempViews;//保存临时创建的view
	
	private TextView topView;//答案显示控件
	private int curIndex = 0;//已选择的数量
	/**
	 * Tile count; showClickResult compares curIndex against it to tell whether every tile is
	 * placed.
	 */
	private int currentAllSize = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, which writes into the views that initView looks up.
		View view = inflater.inflate(R.layout.fragment_lccj, container, false);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mChoseLayout = (FlowLayout) view.findViewById(R.id.chosen_items);
		choosableItemContainer = (FlowLayout) view.findViewById(R.id.choosable_items);
		topView = (TextView)view.findViewById(R.id.chose_tv);
		mAnswerShow = (TextView) view.findViewById(R.id.answer_show);
		mTitle = (TextView) view.findViewById(R.id.answer_title);
	}

	private void initData() {
		if (exercise != null) {
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			tempViews = new SparseArray<PinyinView>();
			
			//init the item
			final FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			
			// shuffleChoseItem only splits the string; the shuffle happens on the next line.
			// Collections.shuffle works on the Arrays.asList view because that list supports set.
			// For example, "A|B|C" gives three tiles in random order.
			List<String> tempItems = Arrays.asList(shuffleChoseItem(exercise.getItems()));
			Collections.shuffle(tempItems);
			
			currentAllSize = tempItems.size();
			chosenAnswer = new String[tempItems.size()];
			int i = 0;
			for(String text : tempItems){
				PinyinView choiceItem = createChoiceItem(text,lp,R.color.white,R.drawable.share_full_nostroke_blue);
				choiceItem.setMinHeight(DensityUtil.dip2px(44));
				// Ids 0..n-1 let a copy find its source tile again via findViewById, using
				// tag_one.
				choiceItem.setId(i);
				choiceItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PinyinView curView = (PinyinView) v;
						String chosenText = curView.getText().toString();
						// use the first free slot, earlier ones may have been cleared
						int slot = 0;
						while (chosenAnswer[slot] != null) {
							slot++;
						}
						chosenAnswer[slot] = chosenText;
						topView.setText(array2String());
						// The copy keeps the full text, including any part after "^"; only
						// array2String drops that part.
						PinyinView newItem = createChoiceItem(curView.getText().toString(), lp, R.color.white, R.drawable.share_full_nostroke_blue);
						newItem.setMinHeight(DensityUtil.dip2px(44));
						// tag_one holds the source tile id and tag_two holds the slot; both
						// handlers parse them back to ints.
						newItem.setTag(R.id.tag_one, v.getId());
						newItem.setTag(R.id.tag_two, slot);
						newItem.setOnClickListener(new AnswerItemClickListener());
						// every slot before this one is filled, so their views come first
						mChoseLayout.addView(newItem, slot);
						tempViews.put(v.getId(), newItem);
						
						// INVISIBLE keeps the tile's space in the flow layout, so the other tiles
						// do not move.
						curView.setEnabled(false);
						curView.setVisibility(View.INVISIBLE);
						curIndex++;
						showClickResult();
					}
				});
				choosableItemContainer.addView(choiceItem);
				i++;
			}
		}
	}
	/**
	 * fgColor is a colour resource and bgColor a drawable resource; the 30 px horizontal padding
	 * is in raw pixels.
	 */
	private PinyinView createChoiceItem(String text, FlowLayout.LayoutParams lp,int fgColor,int bgColor) {
		PinyinView choiceItem = new PinyinView(getActivity());
		choiceItem.setBackgroundResource(bgColor);
		choiceItem.setTextColor(getResources().getColor(fgColor));
		choiceItem.setText(text);
		choiceItem.setLayoutParams(lp);
		choiceItem.setGravity(Gravity.CENTER);
		choiceItem.setPadding(30, 0, 30, 0);
		return choiceItem;
	}
	
	/**
	 * Joins the text before the first "^" of each filled slot, in slot order with no separator,
	 * and skips empty slots. For example, ["A^a", null, "C^c"] gives "AC".
	 */
	private String array2String(){
		StringBuffer result = new StringBuffer();
		for(String item : chosenAnswer){
			result.append(item == null ? "" : item.split("\\^")[0]);
		}
		return result.toString();
	}
	
	private String[] shuffleChoseItem(String items){
		return items.split("\\|");
	}
	
	/**
	 * With curIndex 0 and at least one tile, this reports the check status.
	 */
	public void showClickResult() {
		if(curIndex == currentAllSize){
			((StudyTestActivity)getActivity()).alterContinueStatus();
		}else{
			((StudyTestActivity)getActivity()).alterCheckStatus();
		}
	}

	@Override
	public void showResult() {
		((StudyTestActivity)getActivity()).alterContinueStatus();
		// Spaces are removed only from the built text; each accepted answer is just trimmed before
		// comparison.
		String result = topView.getText().toString().replace(" ", "");
		String[] questions = exercise.getAnswer().split("\\|");
		boolean isSuccess = false;
		int white = getResources().getColor(R.color.white);
		// The first matching answer turns every copy green and reports 1 of 1. With no match, the
		// copies turn red, the raw answer string is shown and 0 of 1 is reported.
		for (String question : questions) {
			if (question.trim().equals(result)){
				isSuccess = true;
				HsSoundUtil.play(getActivity(), R.raw.right);
				int size = tempViews.size();
				for(int i = 0; i < size; i++){
					PinyinView pv = tempViews.valueAt(i);
					pv.setEnabled(false);
					pv.setBackgroundResource(R.drawable.share_full_5green);
					pv.setTextColor(white);
				}
				((StudyTestActivity) getActivity()).addResultStar(1, 1);
				break;
			}
		}
		if(!isSuccess){
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			int size = tempViews.size();
			for(int i = 0; i < size; i++){
				PinyinView pv = tempViews.valueAt(i);
				pv.setEnabled(false);
				pv.setBackgroundResource(R.drawable.share_full_5red);
				pv.setTextColor(white);
				mAnswerShow.setVisibility(View.VISIBLE);
				mAnswerShow.setText(exercise.getAnswer());
			}
			((StudyTestActivity) getActivity()).addResultStar(0, 1);
		}
	}

	/**
	 * For each copy, restores its source tile, frees its slot and detaches it. Then it zeroes the
	 * counter and clears the map, so showClickResult reports the check status.
	 */
	@Override
	public void resetResult() {
		int size = tempViews.size();
		for(int i = 0; i < size; i++){
			View v =  tempViews.valueAt(i);
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one).toString());
			PinyinView pyView = (PinyinView)getView().findViewById(referenceViewId);
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			
			int referenceIndex = Integer.parseInt(v.getTag(R.id.tag_two).toString());
			chosenAnswer[referenceIndex] = null;
			topView.setText(array2String());
			ViewGroup vg = (ViewGroup) v.getParent();
			if(vg != null){
				vg.removeView(v);
			}
		}
		curIndex = 0;
		tempViews.clear();
		showClickResult();
	}

	@Override
	public void stopPlay() {}

	@Override
	public void startPlayTask() {}	
	
	
	/**
	 * Undoes one placement. The freed slot becomes the first free slot for the next tile click, so
	 * the order of the remaining copies is kept.
	 */
	private class AnswerItemClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one).toString());
			PinyinView pyView = (PinyinView)getView().findViewById(referenceViewId);
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			
			int referenceIndex = Integer.parseInt(v.getTag(R.id.tag_two).toString());
			chosenAnswer[referenceIndex] = null;
			topView.setText(array2String());
			
			 ViewGroup vg = (ViewGroup) v.getParent();  
			vg.removeView(v);
			// The copy is removed under the same source id it was stored with in the tile click
			// handler.
			tempViews.remove(referenceViewId);
			curIndex--;
			showClickResult();
		}
	}
}
