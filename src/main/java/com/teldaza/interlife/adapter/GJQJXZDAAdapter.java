/*
 * Lists text answer options with letters from their positions and colours the selected and correct
 * choices. selectItem and okItem hold positions, where -1 means none. The caller sets them along
 * with showResult and then rebinds. Before results are shown, a selected option is blue. Once
 * showResult is set, the selected option turns red and the correct option turns green.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;

import java.util.List;

public class GJQJXZDAAdapter extends BaseAdapter{
	private List<String> pics;
	/**
	 * -1 matches no position, so no option starts as selected.
	 */
	private int selectItem = -1;
	private int okItem = -1; //正确项
	private boolean showResult = false; //是否开启回显
	private LayoutInflater inflater;

	
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
	public int getSelectItem() {
		return selectItem;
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

	public GJQJXZDAAdapter(Context ctx,List<String> tempPics) {
		pics = tempPics;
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_adapter_gjqjxzda, null);
			holder.mOptionIndex = (TextView) convertView.findViewById(R.id.option_index);
			holder.mOptionName = (PinyinView) convertView.findViewById(R.id.option_name);
			holder.mRel = (LinearLayout) convertView.findViewById(R.id.answer_lin);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String optionName = getItem(position);
		// A null or empty option text leaves the recycled row exactly as it was last drawn.
		if(StringUtil.isNotEmpty(optionName)){
			// Every branch sets both the background and the selected state, so a recycled row
			// cannot carry over another option's colours.
			if (position == selectItem) {
				if(showResult) {
					holder.mRel.setBackgroundResource(R.drawable.share_full_5red);
				}else {
					holder.mRel.setBackgroundResource(R.drawable.share_full_5blue);
				}
				holder.mOptionIndex.setSelected(true);
				holder.mOptionName.setSelected(true);
			}else {
				holder.mOptionIndex.setSelected(false);
				holder.mOptionName.setSelected(false);
				holder.mRel.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
			}
			// This runs after the selection branch, so the correct option overrides red when it is
			// also the selected one. For example, with selectItem 2, okItem 2 and showResult true,
			// row 2 ends up green.
			if(position == okItem && showResult) {
				holder.mRel.setBackgroundResource(R.drawable.share_full_5green);
				holder.mOptionIndex.setSelected(true);
				holder.mOptionName.setSelected(true);
			}
			// The label comes from the position alone, so the same index gets the same letter on
			// every bind.
			holder.mOptionIndex.setText(Utils.getChoosableLetter(position));
			holder.mOptionName.setText(optionName);
		}
		return convertView;
	}

	class ViewHolder{
		TextView mOptionIndex;
		PinyinView mOptionName;
		LinearLayout mRel;
	}
}
