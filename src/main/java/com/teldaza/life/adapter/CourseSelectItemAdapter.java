/*
 * Feeds lesson entries from an ArrayAdapter into rows sized for three across, each showing the
 * lesson's translated name and a circular picture. The picture's square size is worked out once
 * from the screen width, so each inflated row gets the same image dimensions.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.utils.DensityUtil;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseSelectItemAdapter extends ArrayAdapter<LessonBaseBean> {

	private boolean clearBuffer = false;
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mOption;
	
	private int roundProgressWidth = 0;
	
	public CourseSelectItemAdapter(Context context, int resource,
								   List<LessonBaseBean> objects) {
		super(context, resource, objects);
		// The screen width less 60dp is split into three item widths, and 30dp is then taken off
		// for the image. At 1080px, where dip2px gives 180 and 90, (1080-180)/3 = 300 and the
		// image side is 210px.
		int itemWidth = (int) ((DensityUtil.getWidthInPx(context) - DensityUtil.dip2px(60)) / (float) 3);
		roundProgressWidth = itemWidth - DensityUtil.dip2px(30);
		mImageLoader = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getImageOptions(R.drawable.list_default_img);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_lessons_adapter, null);
			// 课程中文名
			holder.mCnName = (TextView) convertView
					.findViewById(R.id.lesson_cn_name);

			// 课程英文名
			holder.mEnName = (TextView) convertView
					.findViewById(R.id.lesson_en_name);
			
			// 课程图片
			holder.mImg = (CircleImageView) convertView.findViewById(R.id.course_img);
			// The image is forced square at that side length when the row is inflated; recycled
			// rows keep that size.
			holder.mImg.setLayoutParams(new LinearLayout.LayoutParams(roundProgressWidth, roundProgressWidth));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonBaseBean course = getItem(position);
		if (course != null) {
			// Only the translated name and the picture are bound for each row.
			holder.mCnName.setText(course.getTranslation().getName());
			// Pictures load through the shared loader and show the list placeholder while they are
			// fetched.
			mImageLoader.displayImage(course.getPicture(), holder.mImg, mOption);
		}
		return convertView;
	}

	public boolean isClearBuffer() {
		return clearBuffer;
	}

	public void setClearBuffer(boolean clearBuffer) {
		this.clearBuffer = clearBuffer;
	}

	class ViewHolder {

		// 课程中文名
		TextView mCnName;

		// 课程英文名
		TextView mEnName;

		// 课程图片
		CircleImageView mImg;
	}
}
