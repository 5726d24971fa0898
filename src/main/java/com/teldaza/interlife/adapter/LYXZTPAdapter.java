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
import com.teldaza.interlife.utils.Utils;

public class LYXZTPAdapter extends BaseAdapter{
	private String[] pics;
	private LayoutInflater inflater;
	private String folder;

	public LYXZTPAdapter(Context ctx,String[] tempPics,String tempFolder) {
		pics = tempPics;
		folder = tempFolder;
		inflater = LayoutInflater.from(ctx);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_adapter_lyxztp, null);
			holder.mOptionImg = (SimpleDraweeView) convertView.findViewById(R.id.option_img);
			holder.mOptionTv = (TextView) convertView.findViewById(R.id.option_index);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String pic = getItem(position);
		if(pic != null){
			// The letter and image are set only when the name differs from the image view's
			// current tag.
			if(!pic.equals(holder.mOptionImg.getTag())){
				holder.mOptionTv.setText(Utils.getChoosableLetter(position));
				// The folder is joined directly before the name, so it must end with a path
				// separator.
				holder.mOptionImg.setImageURI(Uri.parse("file://" + folder + pic));
			}
		}
		return convertView;
	}

	class ViewHolder{
		SimpleDraweeView mOptionImg;
		TextView mOptionTv;
	}
}
