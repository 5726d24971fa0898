/*
 * Shows lessons in rows whose square images are sized from the screen width, and displays each
 * lesson's translated name, or its plain name when that is empty. The clearBuffer flag is only
 * stored and returned here; getView never reads it.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.utils.DensityUtil;

import java.util.List;

public class CourseSelectItemAdapter extends ArrayAdapter<LessonBaseBean> {

	private int roundProgressWidth = 0;
	private boolean clearBuffer = false;
	
    public CourseSelectItemAdapter(Context context, int resource,
			List<LessonBaseBean> objects) {
		super(context, resource, objects);
		// One third of the screen width after 60dp is taken off, then another 30dp less. For
		// example, a 1080 px screen at density 3 gives (1080 - 180) / 3 = 300, and 300 - 90 = 210
		// px per side.
		int maxWidth = (int) ((DensityUtil.getWidthInPx() - DensityUtil.dip2px(60))/3.0F);
		roundProgressWidth = maxWidth - DensityUtil.dip2px(30);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_lessons_adapter, null);
			holder.mCnName = ((TextView) convertView
					.findViewById(R.id.lesson_cn_name));
			holder.mEnName = ((TextView) convertView
					.findViewById(R.id.lesson_en_name));
			holder.mImg = ((SimpleDraweeView) convertView
					.findViewById(R.id.course_img));
			// The square size is applied only at inflation; a recycled row keeps the size it
			// already has.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(roundProgressWidth, roundProgressWidth);
			holder.mImg.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonBaseBean course = getItem(position);
		if(course != null) {
			// getTranslation must not return null, or this line throws.
			String name = course.getTranslation().getName();
			holder.mCnName.setText(TextUtils.isEmpty(name)?course.getName():name);
			holder.mImg.setImageURI(Uri.parse(course.getPicture()));
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView mCnName;
		TextView mEnName;
		SimpleDraweeView mImg;
	}
	
	public boolean isClearBuffer() {
		return clearBuffer;
	}

	public void setClearBuffer(boolean clearBuffer) {
		this.clearBuffer = clearBuffer;
	}

}
