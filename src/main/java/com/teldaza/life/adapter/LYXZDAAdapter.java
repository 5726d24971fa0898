/*
 * Supplies a list or grid with image answer choices, where each entry in pics is a file name
 * joined to folder and loaded from local storage through the shared image loader. The backgrounds
 * mark the answer state. A caller stores the chosen position, the correct position and whether to
 * reveal the result through the setters. The setters only store these values, so they appear the
 * next time getView runs for each row.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.widget.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LYXZDAAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> pics;
	private String folder;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * -1 matches no position, so nothing is highlighted until a selection is stored; okItem starts
	 * the same way.
	 */
	private int selectItem = -1;
	private int okItem = -1;
	private boolean showResult = false;
	public LYXZDAAdapter(Context ctx, List<String> tempPics,String tempFolder) {
		pics = tempPics;
		inflater = LayoutInflater.from(ctx);
		folder = tempFolder;
		mImageLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil.getImageOptions(R.color.transparent);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_study_wordquestion_answer, null);
			holder.mWordImg = (ImageView) convertView
					.findViewById(R.id.word_img);
			holder.mWordFy = (TextView) convertView.findViewById(R.id.word_fy);
			holder.mRel = (RelativeLayout) convertView.findViewById(R.id.rel_bg);
			holder.mWordFy.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String pic = getItem(position);
		// An empty or missing name skips all binding, so a reused view keeps the background and
		// picture of whatever it showed before.
		if (StringUtil.isNotEmpty(pic)) {
			pic = folder + pic;
			// Before the result is revealed, the selected item turns blue; after it, the selected
			// item turns red, and every other item is white.
			if(position == selectItem){
				if(showResult){
					holder.mRel.setBackgroundResource(R.drawable.share_full_red);
				}else{
					holder.mRel.setBackgroundResource(R.drawable.share_full_blue);
				}
			}else{
				holder.mRel.setBackgroundResource(R.drawable.share_full_white);
			}
			// This runs after the selection colour, so the correct item wins. With selectItem 2,
			// okItem 2 and showResult true, item 2 is set red and then green. With selectItem 1
			// and okItem 2, item 1 ends red and item 2 green.
			if(position == okItem && showResult){
				holder.mRel.setBackgroundResource(R.drawable.share_full_green);
			}
			// The full path is kept as the image view's tag, so a recycled view already showing
			// this file is not loaded again.
			if (!pic.equals(holder.mWordImg.getTag())) {
				holder.mWordImg.setTag(pic);
				mImageLoader.displayImage("file://" + pic, holder.mWordImg,
						mOptions);
			}
		}
		return convertView;
	}
	class ViewHolder {
		ImageView mWordImg;
		TextView mWordFy;
		RelativeLayout mRel;
	}
	public int getSelectItem() {
		return selectItem;
	}
	/**
	 * Only stores the position; the highlight changes when the rows are next bound.
	 */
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
}
