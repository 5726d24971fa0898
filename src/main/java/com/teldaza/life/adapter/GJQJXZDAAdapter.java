/*
 * Presents the answer options for a choice question, labels each option with a letter for its
 * index, and marks the user's pick and the correct answer. The host sets selectItem, okItem and
 * showResult and then redraws the list; a value of -1 matches no row. Before results are shown the
 * picked row is blue and afterwards it is red. Once results are shown the correct row turns green,
 * which overrides red when the pick is right.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.utils.Utils;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.StringUtil;

import java.util.List;

public class GJQJXZDAAdapter extends BaseAdapter {

	private List<String> pics;
	private LayoutInflater inflater;
	
	/**
	 * Index of the row the user picked, or -1 for none.
	 */
	private int selectItem = -1;
	
	/**
	 * Index of the correct option; -1 matches no row.
	 */
	private int okItem = -1;
	
	private boolean showResult = false;
	
	public GJQJXZDAAdapter(Context ctx,List<String> tempPics){
		this.pics = tempPics;
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public String getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_adapter_gjqjxzda,null);
			holder.mOptionIndex = (TextView)convertView.findViewById(R.id.option_index);
			holder.mOptionName = (PinyinView)convertView.findViewById(R.id.option_name);
			holder.mRel = (LinearLayout)convertView.findViewById(R.id.answer_lin);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		String optionName = getItem(position);
		if(StringUtil.isNotEmpty(optionName)){
			// Every branch sets both the background and the selected state, so recycled rows lose
			// the marks left by earlier options.
			if(position == selectItem){
				if(showResult){
					holder.mRel.setBackgroundResource(R.drawable.share_full_5red);
				}else{
					holder.mRel.setBackgroundResource(R.drawable.share_full_5blue);
				}
				holder.mOptionIndex.setSelected(true);
				holder.mOptionName.setSelected(true);
			}else{
				holder.mOptionIndex.setSelected(false);
				holder.mOptionName.setSelected(false);
				holder.mRel.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
			}
			// This is applied after the selection colors. With selectItem 1, okItem 2 and
			// showResult true, row 1 is red and row 2 is green; if both are 2, row 2 ends green.
			if(position == okItem && showResult){
				holder.mRel.setBackgroundResource(R.drawable.share_full_5green);
				holder.mOptionIndex.setSelected(true);
				holder.mOptionName.setSelected(true);
			}
			holder.mOptionIndex.setText(Utils.getChoosableLetter(position));
			holder.mOptionName.setText(optionName);
		}
		
		return convertView;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getOkItem() {
		return okItem;
	}

	public void setOkItem(int okItem) {
		this.okItem = okItem;
	}

	public boolean isShowResult() {
		return showResult;
	}

	public void setShowResult(boolean showResult) {
		this.showResult = showResult;
	}

	class ViewHolder{
		
		TextView mOptionIndex;
		
		PinyinView mOptionName;
		
		LinearLayout mRel;
	}
}
