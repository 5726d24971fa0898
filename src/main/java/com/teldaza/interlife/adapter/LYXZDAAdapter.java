/*
 * Shows answer options as images loaded from files in a local folder and frames each one by
 * selection state. A file path is built as folder plus the listed name. The frame is white when
 * unselected, blue when selected, red when selected once showResult is on, and green for okItem
 * once showResult is on. Each image view's tag stores the path it last loaded, which avoids a
 * reload when a recycled cell shows the same file.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.widget.StringUtil;

import java.util.List;

public class LYXZDAAdapter extends BaseAdapter{
	private List<String> pics;
	private int selectItem = -1;
	private int okItem = -1;
	private boolean showResult = false;
	private LayoutInflater inflater;
	private String folder;
	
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

	public LYXZDAAdapter(Context ctx,List<String> tempPics,String tempFolder) {
		pics = tempPics;
		inflater = LayoutInflater.from(ctx);
		folder = tempFolder;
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
			convertView = inflater.inflate(R.layout.item_study_wordquestion_answer, null);
			holder.mWordImg = (SimpleDraweeView) convertView.findViewById(R.id.word_img);
			holder.mWordFy = (TextView) convertView.findViewById(R.id.word_fy);
			holder.mRel = (FrameLayout) convertView.findViewById(R.id.rel_bg);
			// The translation text is hidden once at inflation; nothing shown here makes it
			// visible again.
			holder.mWordFy.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String pic = getItem(position);
		// A null or empty name leaves the recycled cell unchanged.
		if(StringUtil.isNotEmpty(pic)){
			pic = folder + pic;
			if (position == selectItem) {
				if(showResult) {
					holder.mRel.setBackgroundResource(R.drawable.share_full_red);
				}else {
					holder.mRel.setBackgroundResource(R.drawable.share_full_blue);
				}
			}else {
				holder.mRel.setBackgroundResource(R.drawable.share_full_white);
			}
			// Checked after the selection branch, so the correct image shows green even when it
			// was also selected.
			if(position == okItem && showResult) {
				holder.mRel.setBackgroundResource(R.drawable.share_full_green);
			}
			// The tag records the loaded path, so a rebind with the same file skips calling
			// setImageURI.
			if(!pic.equals(holder.mWordImg.getTag())){
				holder.mWordImg.setTag(pic);
				holder.mWordImg.setImageURI(Uri.parse("file://" + pic));
			}
		}
		return convertView;
	}

	class ViewHolder{
		SimpleDraweeView mWordImg;
		TextView mWordFy;
		FrameLayout mRel;
	}
}
