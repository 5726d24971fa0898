/*
 * Binds a list of recommended apps to list rows, each showing an icon, a name and a description.
 * The list is supplied through setList, not the constructor, so it must be set before the adapter
 * is attached. getView fetches each icon through the application-wide image loader and shows a
 * placeholder drawable until the icon loads.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.AppCommend;
import com.teldaza.life.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AppCommend> apps;
	
	/**
	 * Replaces only the list reference; an attached list shows the change only after the caller
	 * notifies the adapter.
	 */
	public void setList(List<AppCommend> apps){
		this.apps = apps;
	}
	private DisplayImageOptions mOptions;
	private ImageLoader mLoader;
	
	public AppRecommendAdapter(Context ctx){
		this.inflater = LayoutInflater.from(ctx);
		// The loader and display options are built once here and reused for every row's icon.
		mLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil.getImageOptions(R.drawable.list_default_img);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A missing list, or a position at or beyond its size, yields no row view.
		if(apps == null || apps.size() <= position){
			return null;
		}
		ViewHolder holder = null;
		// A row is inflated once and its child views are cached in a ViewHolder tag; recycled rows
		// reuse the tag instead of repeating findViewById.
		if(convertView == null){
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_app_recommend, null);
			holder.mAppImg = (ImageView)convertView.findViewById(R.id.course_select_item_img);
			holder.mAppName = (TextView)convertView.findViewById(R.id.app_title);
			holder.mAppDName = (TextView)convertView.findViewById(R.id.app_little_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		AppCommend app = apps.get(position);
		if(app != null){
			holder.mAppName.setText(app.getAppName());
			holder.mAppDName.setText(app.getAppDescription());
			mLoader.displayImage(app.getAppIcoURL(),holder.mAppImg,mOptions);
		}
		return convertView;
	}

	class ViewHolder {

		// 应用图标
		ImageView mAppImg;

		// 应用名称
		TextView mAppName;
		
		// 应用描述
		TextView mAppDName;

	}
}
