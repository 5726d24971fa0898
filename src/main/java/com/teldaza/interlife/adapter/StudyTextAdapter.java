/*
 * Lists the lines of a study text. Each row shows a speaker image, the line in either a PinyinView
 * or a plain TextView, and an optional translation. The row at currentItem is drawn with white
 * text on dark blue and every other row with black on white. setCurrentItem and setFy only change
 * fields, so the caller must refresh the list for either to show. Speaker image ids are looked up
 * by name in getPersonImg and cached in each bean.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.TextItemBean;
import com.teldaza.interlife.widget.PinyinView;
import com.teldaza.interlife.widget.StringUtil;

import java.util.List;

public class StudyTextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TextItemBean> items;
	/**
	 * -1 matches no position, so no row is highlighted until setCurrentItem is called.
	 */
	private int currentItem = -1;
	private boolean isFy = false;
	/**
	 * Both colours are resolved once in the constructor and reused on every bind.
	 */
	private int white = -1;
	private int black = -1;

	public StudyTextAdapter(Context ctx, List<TextItemBean> tempItems) {
		mInflater = LayoutInflater.from(ctx);
		items = tempItems;
		white = ctx.getResources().getColor(R.color.white);
		black = ctx.getResources().getColor(R.color.black);
	}

	public int getCount() {
		return items.size();
	}

	public TextItemBean getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_study_text, null);
			holder.mPy = (PinyinView) convertView.findViewById(R.id.answer_content);
			holder.mPersonImg = (SimpleDraweeView) convertView.findViewById(R.id.option_img);
			holder.mAnswerLin = (RelativeLayout) convertView.findViewById(R.id.answer_lin);
			holder.mFyTv = (TextView) convertView.findViewById(R.id.item_fy);
			holder.mPyTv = (TextView) convertView.findViewById(R.id.answer_content_tv);
			holder.remarkTv = (TextView) convertView.findViewById(R.id.answer_problem);
			// Set only when the row is first inflated, since the ratio stays on the view when it
			// is recycled.
			holder.mPersonImg.setAspectRatio(0.90f);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set every colour and background, so a recycled row never keeps the
		// highlight of its previous position.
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
			// The translation shows only when the flag is on and the bean has a non-empty fyName;
			// otherwise it is removed with GONE.
			if (isFy && StringUtil.isNotEmpty(fyName)) {
				holder.mFyTv.setVisibility(View.VISIBLE);
				holder.mFyTv.setText(bean.getFyName());
			} else {
				holder.mFyTv.setVisibility(View.GONE);
			}

			int resId = bean.getResId();
			// A resId of -1 marks an image not yet looked up. The result is stored back on the
			// bean so later binds skip the name switch.
			if(-1 == resId){
				resId = getPersonImg(bean.getName());
				bean.setResId(resId);
			}
			holder.mPersonImg.setImageURI(Uri.parse("res://com.teldaza.life/"+ resId));
			String pyName = bean.getPyName();
			// Text containing "^" goes to the PinyinView and any other text to the plain TextView,
			// with the other view hidden. pyName must not be null here.
			if (pyName.contains("^")) {
				holder.mPyTv.setVisibility(View.GONE);
				holder.mPy.setVisibility(View.VISIBLE);
				holder.mPy.setText(null);
				holder.mPy.setText(pyName);
			} else {
				holder.mPyTv.setVisibility(View.VISIBLE);
				holder.mPy.setVisibility(View.GONE);
				holder.mPyTv.setText(pyName);
			}

			// INVISIBLE rather than GONE keeps the space of the image and remark label, so remark
			// rows stay aligned with the others.
			if (bean.isRemark()) {
				holder.mPersonImg.setVisibility(View.INVISIBLE);
				holder.remarkTv.setVisibility(View.INVISIBLE);
			} else {
				holder.mPersonImg.setVisibility(View.VISIBLE);
				holder.remarkTv.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		PinyinView mPy;
		SimpleDraweeView mPersonImg;
		RelativeLayout mAnswerLin;
		TextView mFyTv, mPyTv, remarkTv;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Takes effect on the next bind; visible rows change only after notifyDataSetChanged.
	 */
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
	 * Maps a speaker name to its drawable by exact string match against a fixed set of names,
	 * punctuation included. A null, empty or unmatched name returns R.drawable.text_defalut.
	 */
	public int getPersonImg(String personName) {
		int res = R.drawable.text_defalut;
		if (!TextUtils.isEmpty(personName)) {
			switch (personName) {
			case "约翰":
				res = R.drawable.jhon_text;
				break;
			case "丽莎":
				res = R.drawable.ls_text;
				break;
			case "迈克":
				res = R.drawable.mk_text;
				break;
			case "珍妮":
				res =R.drawable.zn_text;
				break;
			case "李沪生":
				res = R.drawable.hs_text;
				break;
			case "王佳":
				res = R.drawable.wj_text;
				break;
			case "李想":
				res = R.drawable.lx_text;
				break;
			case "小安":
				res = R.drawable.ms_text;
				break;
			case "服务员":
				res = R.drawable.fwy_text;
				break;
			case "同事A":
				res = R.drawable.tsa_text;
				break;
			case "同事B":
				res = R.drawable.tsb_text;
				break;
			case "同事C":
				res = R.drawable.tsc_text;
				break;
			case "同事D":
				res = R.drawable.tsd_text;
				break;
			case "Lucky":
				res = R.drawable.lucky_text;
				break;
			case "教练":
				res = R.drawable.jl_text;
				break;
			case "空姐":
				res = R.drawable.kj_text;
				break;
			case "空少":
				res = R.drawable.ks_text;
				break;
			case "路人（男）":
				res = R.drawable.lrm_text;
				break;
			case "路人（女）":
				res = R.drawable.lrw_text;
				break;
			case "托尼":
				res = R.drawable.tn_text;
				break;
			case "王阿姨":
				res = R.drawable.way_text;
				break;
			case "文文":
				res = R.drawable.ww_text;
				break;
			case "医生":
				res = R.drawable.ys_text;
				break;
			case "皮特":
				res = R.drawable.pt_text;
				break;
			case "路人":
				res = R.drawable.ic_strangers;
				break;
			case "老板":
				res = R.drawable.ic_boss;
				break;
			case "迈克、珍妮":
				res = R.drawable.ic_mk_jn;
				break;
			}
		}
		return res;
	}
}
