/*
 * Runs a sentence-building exercise in which the learner taps shuffled pieces to rebuild a
 * sentence. initData splits the exercise items into clickable PinyinViews. Each tap hides the
 * source piece, appends its text to resultStrs and adds a clone to the answer area. tempViews
 * links each source id to its clone so that a clone tap or resetResult can restore the source.
 * showClickResult tells StudyTestActivity whether every piece has been used, and showResult
 * compares the joined text with each accepted answer.
 */
package com.teldaza.interlife.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.StudyTestActivity;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.utils.HsSoundUtil;
import com.teldaza.interlife.widget.FlowLayout;
import com.teldaza.interlife.widget.FlowLayout.LayoutParams;
import com.teldaza.interlife.widget.PinyinView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LCCJFragment extends BaseTestFragment {

	/** 标题 **/
	private TextView mTitle;
	/** 结果展示**/
	private TextView mAnswerShow;
	/** topView的内容 **/
	private TextView topView;
	/** 已选择的 **/
	private FlowLayout mChoseLayout;
	/** 选择的 **/
	private FlowLayout choosableItemContainer;
	/** 当前题目 **/
	private Exercise exercise;
	
	/** 选择结果集合，用于答题验证 **/
	private ArrayList<String> resultStrs;
	/** 辅助view**/
	private SparseArray<PinyinView> tempViews;
	/** 全部答题数 **/
	private int currentAllSize = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the argument is missing, exercise stays null and initData builds no pieces.
		exercise = (Exercise) getArguments().getSerializable("exercise");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lccj, container, false);
		// initView must run first because initData writes into the views it looks up.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mChoseLayout = (FlowLayout) view.findViewById(R.id.chosen_items);
		choosableItemContainer = (FlowLayout) view
				.findViewById(R.id.choosable_items);
		topView = (TextView) view.findViewById(R.id.chose_tv);
		mAnswerShow = (TextView) view.findViewById(R.id.answer_show);
		mTitle = (TextView) view.findViewById(R.id.answer_title);
	}

	private void initData() {
		if(exercise !=null){
			mTitle.setText(exercise.getTranslation().getTypeAlias());
			tempViews = new SparseArray<PinyinView>();
			//单句组词，将选择项展示到页面
			final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			//所给的待选项集合
			List<String> tempItems = Arrays.asList(shuffleChoseItem(exercise.getItems()));
			//随机打乱
			Collections.shuffle(tempItems);
			// showClickResult compares the number of picks against this count to decide when the
			// exercise is complete.
			currentAllSize = tempItems.size();
			resultStrs = new ArrayList<String>();
			int i = 0;
			for (String text : tempItems) {
				final PinyinView choiceItem = createChoiceItem(text , lp, R.color.white,R.drawable.share_full_nostroke_blue);
				choiceItem.setMinHeight(DensityUtil.dip2px(44));
				// The id is the piece's position in the shuffled list and also its child index in
				// choosableItemContainer. tempViews is keyed by this id, and the clone listener
				// and resetResult find the source again through findViewById with it.
				choiceItem.setId(i);
				choiceItem.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PinyinView curView = (PinyinView)v;
						String chosenText = curView.getText().toString();
						//将选择的为结果集添加此项
						resultStrs.add(chosenText);
						//将选择项展示在选择区
						topView.setText(array2String());
						//创建选择项相同的对象
						PinyinView newItem = createChoiceItem(curView.getText().toString(), lp,  R.color.white,R.drawable.share_full_nostroke_blue);
						//设置单个选择最小高度 
						newItem.setMinHeight(DensityUtil.dip2px(44));
						//为克隆的新对象打标签（标记待选项id和克隆对象的文字）
						newItem.setTag(R.id.tag_one, v.getId());
						// The text tag records the picked text. The answer-area listener removes
						// the pick from resultStrs by the clone's position in the answer area.
						newItem.setTag(R.id.tag_two, chosenText);
						//为克隆的新对象设置点击事件（点击时，可以回到待选项中）
						newItem.setOnClickListener(new AnswerItemClickListener());
						//答案区添加克隆的新对象
						mChoseLayout.addView(newItem);
						//关联id与操作的待选项
						tempViews.put(v.getId(), newItem);
						//设置被点击的待选项不可用或者隐藏，这里使用隐藏，效果明显
						curView.setEnabled(false);
						// Because the source is disabled and hidden, each piece can be picked at
						// most once until its clone is tapped or resetResult runs.
						curView.setVisibility(View.INVISIBLE);
						//答题结果检查
						showClickResult();
					}
				});
				//待选项区添加待选项
				choosableItemContainer.addView(choiceItem);
				i++;
			}
		}
	}

	/**
	 * bgColor goes to setBackgroundResource, so callers pass a drawable resource; fgColor is a
	 * color resource resolved through getResources(). Source pieces and clones share this look.
	 */
	private PinyinView createChoiceItem(String text, LayoutParams lp, int fgColor,int bgColor) {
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
	 * 使用resultStrs中存储选择的结果，拼接成字符串
	 * @return
	 */
	private String array2String(){
		// Example: resultStrs ["我^wo", "是^shi"] joins to "我是", because only the text before the
		// first "^" of each pick is kept.
		StringBuffer result = new StringBuffer();
		for(String item : resultStrs){
			result.append((item == null ? "" : item.split("\\^")[0]));
		}
		return result.toString();
	}
	/**
	 * 按"|"拆分待选项
	 * @param items 以"|"分隔的待选项
	 * @return 待选项数组
	 */
	private String[] shuffleChoseItem(String items) {
		// Example: "我|是|学生" gives three pieces. Trailing empty strings are dropped by split.
		String[] result = items.split("\\|");
		return result;
	}

	public void showClickResult(){
		// Example: with 3 pieces, the third pick switches the activity to continue status;
		// removing one clone switches it back to check status.
		if(resultStrs.size() == currentAllSize){
			((StudyTestActivity)getActivity()).alterContinueStatus();
		}else{
			((StudyTestActivity)getActivity()).alterCheckStatus();
		}
	}
	/**
	 * 点击答案区进行的监听
	 */
	private class AnswerItemClickListener implements View.OnClickListener{
		public void onClick(View v) {
			// tag_one holds the Integer id of the source piece, and parsing its string form
			// recovers that id.
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one).toString());
			//根据标签id找到待选项
			PinyinView pyView = (PinyinView)getView().findViewById(referenceViewId);
			//设置可选可展示
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			//在结果集中，移除此项
			resultStrs.remove(((ViewGroup) v.getParent()).indexOfChild(v));
			//重新设置答案显示区内容
			topView.setText(array2String());
			//删除答案区的效果
			ViewGroup vg = (ViewGroup) v.getParent();
			// The clone is removed only after its child index has been used to drop the matching
			// resultStrs entry. Clones and entries are appended and removed together, so their
			// positions line up; removing the clone first would leave getParent() null.
			vg.removeView(v);
			//同样将关联集合中的关系移除
			tempViews.remove(referenceViewId);
			showClickResult();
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
		((StudyTestActivity) getActivity()).alterContinueStatus();
		// Spaces are stripped from the built text, while each accepted answer is only trimmed.
		// Example: answers "我是学生|学生是我" with result "我是学生" match the first alternative.
		String result = topView.getText().toString().replace(" ", "");
		String[] questions = exercise.getAnswer().split("\\|");
		boolean isSuccess = false;
		int white = getResources().getColor(R.color.white);
		
		for(String question : questions){
			if(question.trim().equals(result)){
				isSuccess = true;
				HsSoundUtil.play(getActivity(),R.raw.right);
				// All clones are disabled on a match so that the checked answer can no longer be
				// taken apart.
				int size = tempViews.size();
				for(int i =0 ; i<size; i++){
					PinyinView pv = tempViews.valueAt(i);
					pv.setEnabled(false);
					pv.setBackgroundResource(R.drawable.share_full_5green);
					pv.setTextColor(white);
				}
				((StudyTestActivity) this.getActivity()).addResultStar(1, 1);
				((StudyTestActivity) getActivity()).addTopicProgress(exercise.getEid(), 1, result);
				// The loop stops at the first match, so the sound, star and progress are recorded
				// once.
				break;
			}
		}
		if(!isSuccess){
			HsSoundUtil.play(getActivity(), R.raw.wrong);
			int size = tempViews.size();
			for(int i =0 ; i<size; i++){
				PinyinView pv = tempViews.valueAt(i);
				pv.setEnabled(false);
				pv.setBackgroundResource(R.drawable.share_full_5red);
				pv.setTextColor(white);
				// The full answer string is shown as stored, including the "|" separators between
				// alternatives.
				mAnswerShow.setVisibility(View.VISIBLE);
				mAnswerShow.setText(exercise.getAnswer());
			}
			((StudyTestActivity) getActivity()).addTopicProgress(exercise.getEid(), 0, result);
			((StudyTestActivity) this.getActivity()).addResultStar(0, 1);
		}
	}

	@Override
	public void resetResult() {
		int size = tempViews.size();
		for(int i = 0; i< size; i++){
			View v = tempViews.valueAt(i);
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one).toString());
			PinyinView pyView = (PinyinView)getView().findViewById(referenceViewId);
			pyView.setEnabled(true);
			pyView.setVisibility(View.VISIBLE);
			//清空结果集
			resultStrs.clear();
			//重新设置答案显示区内容
			topView.setText(array2String());
			//删除答案区的效果
			ViewGroup vg = (ViewGroup) v.getParent();
			// A clone may already be detached, so removal is skipped when it has no parent.
			if(vg != null)
				vg.removeView(v);
		}
		// resultStrs is cleared inside the loop. Each pick adds to both collections and each
		// removal takes from both, so an empty tempViews means resultStrs is already empty.
		tempViews.clear();
		// With no picks left, this returns the activity to check status unless the exercise has no
		// pieces.
		showClickResult();
	}


}
