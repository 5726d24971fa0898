/*
 * Shows a fixed number of option cells, each holding only a label derived from its position. The
 * cell colours follow the selection and the correct answer. It has no backing data, so the count
 * passed to the constructor is the whole model. The highlighting matches the text-option adapter:
 * blue when selected, red when selected after results are shown, and green for the correct option
 * once showResult is on.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.Utils;

public class ItemLYXZTPAdapter extends BaseAdapter{
	private int size;
	private int selectItem = -1;
	private int okItem = -1;
	private boolean showResult = false;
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

	public ItemLYXZTPAdapter(Context ctx,int tempSizew) {
		size = tempSizew;
		inflater = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount() {
		return size;
	}

	@Override
	public String getItem(int position) {
		// The item is the index as text, so it is never null and the check in getView always
		// passes.
		return String.valueOf(position);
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
			convertView = inflater.inflate(R.layout.item_lyxztp, null);
			holder.mOptionIndex = (TextView) convertView.findViewById(R.id.option_index);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String optionName = getItem(position);
		if(optionName != null){
			// The background and selected state are set in both branches, so a recycled cell
			// cannot keep another position's highlight.
			if (position == selectItem) {
				if(showResult) {
					holder.mOptionIndex.setBackgroundResource(R.drawable.share_full_5red);
				}else {
					holder.mOptionIndex.setBackgroundResource(R.drawable.share_full_5blue);
				}
				holder.mOptionIndex.setSelected(true);
				holder.mOptionIndex.setSelected(true);
			}else {
				holder.mOptionIndex.setSelected(false);
				holder.mOptionIndex.setSelected(false);
				holder.mOptionIndex.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
			}
			// Applied last, so the correct cell shows green even when it is also the selected one
			// once showResult is on.
			if(position == okItem && showResult) {
				holder.mOptionIndex.setBackgroundResource(R.drawable.share_full_5green);
				holder.mOptionIndex.setSelected(true);
				holder.mOptionIndex.setSelected(true);
			}
			// The label text comes from Utils.getChoosableText for the position rather than from
			// getItem.
			holder.mOptionIndex.setText(Utils.getChoosableText(position));
		}
		return convertView;
	}

	class ViewHolder{
		TextView mOptionIndex;
	}
}
