/*
 * Shows community categories in cells with a square icon, a title and a count badge. The icon size
 * is derived once from the screen width. Tapping a category's icon reports its position to an
 * optional OnItemClickListener, with 0 as the second argument.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.CommunityCategory;
import com.teldaza.interlife.interfaces.OnItemClickListener;
import com.teldaza.interlife.utils.DensityUtil;

import java.util.List;

public class CommunityCategoryAdapter extends BaseAdapter {
	private Context context;
	private List<CommunityCategory> communityCategories;
	private OnItemClickListener onItemClickListener;
	private int width = 0;

	public CommunityCategoryAdapter(Context context,
			List<CommunityCategory> communityCategories) {
		this.context = context;
		this.communityCategories = communityCategories;
		// A quarter of the screen width after removing 125 dp. For a 1080 px screen where
		// dip2px(125) returns 375, (1080 - 375) / 4.0 = 176.25 is truncated to 176 px.
		width = (int) ((DensityUtil.getWidthInPx() - DensityUtil.dip2px(125)) / 4.0f);
	}

	@Override
	public int getCount() {
		return communityCategories.size();
	}

	@Override
	public CommunityCategory getItem(int position) {
		return communityCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		SimpleDraweeView categoryImg;
		TextView categoryTitle;
		TextView categoryNum;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_community_category, null);
			mHolder.categoryImg = (SimpleDraweeView) convertView
					.findViewById(R.id.category_img);
			mHolder.categoryTitle = (TextView) convertView
					.findViewById(R.id.category_name);
			mHolder.categoryNum = (TextView) convertView
					.findViewById(R.id.category_num);
			// Square params centered horizontally, applied once at inflation since the size never
			// changes.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, width);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mHolder.categoryImg.setLayoutParams(params);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CommunityCategory communityCategory = getItem(position);
		if (communityCategory != null) {
			mHolder.categoryImg.setImageURI(Uri.parse(communityCategory
					.getIcon()));
			mHolder.categoryTitle.setText(communityCategory.getTitle());
			int quantity = communityCategory.getQuantity();
			// The badge appears only for a positive quantity. Zero or a negative value hides it,
			// so a recycled cell does not keep the old number.
			if (quantity > 0) {
				mHolder.categoryNum.setVisibility(View.VISIBLE);
				mHolder.categoryNum.setText("" + communityCategory.getQuantity());
			} else {
				mHolder.categoryNum.setVisibility(View.GONE);
			}
			// The listener goes on the icon rather than the whole row. It is rebuilt on each bind
			// so it captures this row's position, and it is not set when the item is null.
			mHolder.categoryImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position, 0);
					}
				}
			});
		}
		return convertView;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/**
	 * The listener is read at click time, so one set after rows are bound still receives later
	 * taps.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
