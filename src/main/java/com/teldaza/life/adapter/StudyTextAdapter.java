/*
 * Lists TextItemBean lines, each row showing a PinyinView, an optional extra text line and a
 * person image picked from the bean's name. One row, chosen with setCurrentItem, is highlighted
 * with a dark blue background and white text, while the other rows use a white background and
 * black text. setFy controls whether the extra line appears. The adapter never refreshes itself,
 * so callers change these fields and then refresh the list for the change to show.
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
import com.teldaza.life.bean.TextItemBean;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.widget.PinyinView;
import com.teldaza.life.widget.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudyTextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TextItemBean> items;
	/**
	 * Position of the highlighted row; -1 matches no position, so nothing is highlighted by
	 * default.
	 */
	private int currentItem = -1;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOption;
	/**
	 * While false, the fyName line is hidden on every row, even for beans that have one.
	 */
	private boolean isFy = false;
	/**
	 * The colour ints are resolved once in the constructor, so getView does not read resources for
	 * each row.
	 */
	private int white = -1;
	private int black = -1;

	public StudyTextAdapter(Context ctx, List<TextItemBean> tempItems) {
		this.mInflater = LayoutInflater.from(ctx);
		this.items = tempItems;
		mImageLoader = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getImageOptions(R.drawable.text_defalut);
		white = ctx.getResources().getColor(R.color.white);
		black = ctx.getResources().getColor(R.color.black);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TextItemBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_study_text, null);
			holder.mPy = (PinyinView) convertView
					.findViewById(R.id.answer_content);
			holder.mPersonImg = (ImageView) convertView
					.findViewById(R.id.option_img);
			holder.mAnswerLin = (RelativeLayout) convertView
					.findViewById(R.id.answer_lin);
			holder.mFyTv = (TextView) convertView.findViewById(R.id.item_fy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears the recycled PinyinView before rebinding, so text from its previous row does
			// not remain.
			holder.mPy.setText(null);
		}
		// Both branches set every colour property, so a recycled row never keeps the highlight of
		// the row it last showed; the highlighted row gets isColor off and white text on dark
		// blue.
		if (position == currentItem) {
			holder.mPy.setIsColor(false);
			holder.mAnswerLin.setBackgroundResource(R.color.dark_blue);
			holder.mPy.setTextColor(white);
			holder.mFyTv.setTextColor(white);
		} else {
			holder.mPy.setIsColor(true);
			holder.mAnswerLin.setBackgroundResource(R.color.white);
			holder.mPy.setTextColor(black);
			holder.mFyTv.setTextColor(black);
		}
		TextItemBean bean = getItem(position);
		if (bean != null) {
			String fyName = bean.getFyName();
			// The extra line shows only when isFy is on and the name is not empty; otherwise it is
			// set to GONE, so it takes up no space.
			if (isFy && StringUtil.isNotEmpty(fyName)) {
				holder.mFyTv.setVisibility(View.VISIBLE);
				holder.mFyTv.setText(bean.getFyName());
			} else {
				holder.mFyTv.setVisibility(View.GONE);
			}

			int resId = bean.getResId();
			// -1 marks a bean whose image has not been resolved yet; the lookup result is stored
			// back on the bean, so the name match runs only once per bean.
			if(-1 == resId){
			    resId = getPersonImg(bean.getName());
	            bean.setResId(resId);
			}
			mImageLoader
					.displayImage("drawable://" + resId,
							holder.mPersonImg, mOption);
			holder.mPy.setText(bean.getPyName());
		}

		return convertView;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public void setFy(boolean isFy) {
		this.isFy = isFy;
	}

	public boolean isFy() {
		return isFy;
	}

	/**
	 * Matches the name by equals against a fixed set of speaker names and returns that speaker's
	 * drawable; an unmatched or null name gets text_defalut.
	 */
	public int getPersonImg(String personName){
	    int res = R.drawable.text_defalut;
	    if("约翰".equals(personName)){
	        res = R.drawable.jhon_text;
	    }else if("丽莎".equals(personName)){
	        res = R.drawable.ls_text;
	    }else if("迈克".equals(personName)){
            res = R.drawable.mk_text;
        }else if("珍妮".equals(personName)){
            res = R.drawable.zn_text;
        }else if("李沪生".equals(personName)){
            res = R.drawable.hs_text;
        }else if("王佳".equals(personName)){
            res = R.drawable.wj_text;
        }else if("李想".equals(personName)){
            res = R.drawable.lx_text;
        }else if("小安".equals(personName)){
            res = R.drawable.ms_text;
        }else if("服务员".equals(personName)){
            res = R.drawable.fwy_text;
        }else if("同事A".equals(personName)){
            res = R.drawable.tsa_text;
        }else if("同事B".equals(personName)){
            res = R.drawable.tsb_text;
        }else if("同事C".equals(personName)){
            res = R.drawable.tsc_text;
        }else if("同事D".equals(personName)){
            res = R.drawable.tsd_text;
        }
	    return res;
	}
	
	class ViewHolder {
		PinyinView mPy;
		ImageView mPersonImg;
		RelativeLayout mAnswerLin;
		TextView mFyTv;
	}

}
