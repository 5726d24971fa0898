/*
 * Supplies image answer options from a fixed array of file names, each read from folder plus the
 * name and labelled with the text Utils.getChoosableLetter returns for its position. Rows are
 * recycled through a ViewHolder. The display options come from ImageLoderUtil.getImageDisOptions
 * with the transparent colour and 10.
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
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LYXZTPAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] pics;
	private String folder;
	private ImageLoader mImageLoader;
	/**
	 * tempPics must not be null, because getCount reads its length directly.
	 */
	public LYXZTPAdapter(Context ctx, String[] tempPics,String tempFolder) {
		pics = tempPics;
		folder = tempFolder;
		inflater = LayoutInflater.from(ctx);
		mImageLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil.getImageDisOptions(
				R.color.transparent,10);
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public String getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private DisplayImageOptions mOptions;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_adapter_lyxztp, null);
			holder.mOptionImg = (ImageView) convertView.findViewById(R.id.option_img);
			holder.mOptionTv = (TextView) convertView.findViewById(R.id.option_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String pic = getItem(position);
		// A null entry leaves the recycled view's label and picture as they were.
		if (pic != null) {
			// The label and picture are rebound only when this name differs from the image view's
			// tag.
			if(!pic.equals(holder.mOptionImg.getTag())){
				holder.mOptionTv.setText(Utils.getChoosableLetter(position));
				mImageLoader.displayImage("file://" + folder+pic, holder.mOptionImg,mOptions);
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView mOptionImg;
		TextView mOptionTv;
	}
}
