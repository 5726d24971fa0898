/*
 * Shows a given number of letter-labelled option buttons with no option text. It marks the picked
 * and correct buttons the same way as GJQJXZDAAdapter: blue when picked, red when picked after
 * results are shown, and green for the correct one once results are shown.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.utils.Utils;

public class ItemLYXZTPAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int selectItem = -1;
	private int okItem = -1;
	private boolean showResult = false;
	private int size;
	
	public ItemLYXZTPAdapter(Context ctx,int tempSizew){
		this.size = tempSizew;
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		// The count comes only from the constructor argument; no option data is held.
		return size;
	}

	@Override
	public String getItem(int position) {
		// Each item is its position as a string, so getItem never returns null and every row is
		// bound.
		return String.valueOf(position);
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
			convertView = inflater.inflate(R.layout.item_lyxztp,null);
			holder.mOptionIndex = (TextView)convertView.findViewById(R.id.option_index);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		String optionName = getItem(position);
		if(optionName != null){
			// The background and selected state are set on every path because rows are recycled.
			if(position == selectItem ){
				
				if(showResult){
					holder.mOptionIndex.setBackgroundResource(R.drawable.share_full_5red);
				}else{
					holder.mOptionIndex.setBackgroundResource(R.drawable.share_full_5blue);
				}
				holder.mOptionIndex.setSelected(true);
				holder.mOptionIndex.setSelected(true);
			}else{
				holder.mOptionIndex.setSelected(false);
				holder.mOptionIndex.setSelected(false);
				holder.mOptionIndex.setBackgroundResource(R.drawable.shape_blue_empty_full_btn_drawable);
			}
			// The correct button overrides the red of a wrong pick. With size 4, selectItem 0,
			// okItem 3 and showResult true, button 0 is red and button 3 is green.
			if(position == okItem && showResult){
				holder.mOptionIndex.setBackgroundResource(R.drawable.share_full_5green);
				holder.mOptionIndex.setSelected(true);
				holder.mOptionIndex.setSelected(true);
			}
			holder.mOptionIndex.setText(Utils.getChoosableLetter(position));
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
	}

}
