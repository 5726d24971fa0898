/*
 * Binds a list of recommended apps to rows that show an icon loaded from a URL, a name and a
 * description. The list comes in later through setList rather than through the constructor. Each
 * row reuses its child views through a holder stored in the view's tag.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.AppCommend;
import com.teldaza.interlife.utils.DensityUtil;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AppCommend> apps;
	private int width;

	public AppRecommendAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		width = DensityUtil.dip2px(45);
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged. It must run before the
	 * adapter is attached, because getCount reads apps.size() directly.
	 */
	public void setList(List<AppCommend> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the three child views found once at inflation, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		SimpleDraweeView mAppImg;
		TextView mAppName;
		TextView mAppDName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(apps==null)return null;
		if(apps.size()<=position)return null;
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_app_recommend, null);
			mHolder.mAppImg = (SimpleDraweeView) convertView
					.findViewById(R.id.course_select_item_img);
			mHolder.mAppName = (TextView) convertView
					.findViewById(R.id.app_title);
			mHolder.mAppDName = (TextView) convertView
					.findViewById(R.id.app_little_title);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		AppCommend app = apps.get(position);
		if (app != null) {
			mHolder.mAppName.setText(app.getAppName());
			mHolder.mAppDName.setText(app.getAppDescription());
			// The icon URL string is parsed into a Uri and handed to the drawee view, which loads
			// the image itself.
			mHolder.mAppImg.setImageURI(Uri.parse(app.getAppIcoURL()));
		}
		return convertView;
	}
}
