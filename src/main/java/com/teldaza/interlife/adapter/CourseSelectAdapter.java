/*
 * Fills a sectioned, pinned list with one section per course category. Each header shows the
 * category's translated name, or its plain name when there is none. Each section's single row is a
 * GridView whose adapter is built from that category's sub-lessons. Taps on a grid cell go to the
 * registered LessonsAdapterItem with the section, the cell index and the VIP flag. setList only
 * swaps the list reference and triggers no refresh itself.
 */
package com.teldaza.interlife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.widget.pinnedlistview.SectionedBaseAdapter;

import java.util.List;

/**
 * 课程选择：每个分类一个标题，其下的课程以网格（CourseSelectItemAdapter）显示
 */
@SuppressLint("InflateParams")
public class CourseSelectAdapter extends SectionedBaseAdapter {
	/**
	 * Used both to inflate rows and headers and to build each section's grid adapter.
	 */
	private Context ctx;
	private List<LessonDbBean> courses;
	private LessonsAdapterItem onLessonAdapterItemClick;
	/**
	 * Read once in the constructor and sent with every click, so a later change of VIP status is
	 * not seen until a new adapter is built.
	 */
	private boolean isVip;

	/**
	 * 点击某个分类（parentPosition）下的第 childPosition 个课程
	 */
	public interface LessonsAdapterItem {
		void onItemClick(int parentPosition, int childPosition, boolean isVip);
	}

	public CourseSelectAdapter(Context ctx, List<LessonDbBean> courses) {
		this.ctx = ctx;
		this.courses = courses;
		isVip = UserInfoUtil.getInstance(ctx).getVipStatusResult();
	}

	public void setList(List<LessonDbBean> courses) {
		this.courses = courses;
	}

	public void setOnLessonAdapterItemClick(LessonsAdapterItem onLessonAdapterItemClick) {
		this.onLessonAdapterItemClick = onLessonAdapterItemClick;
	}

	@Override
	public List<LessonBaseBean> getItem(int section, int position) {
		// Ignores position, since a section has at most one row. It returns the section's whole
		// sub-lesson list, which becomes that row's grid data.
		return courses.get(section).getSubs();
	}

	@Override
	public long getItemId(int section, int position) {
		// The only row of a section is position 0, so every section's row gets id 0.
		return position;
	}

	@Override
	public int getSectionCount() {
		// Every category counts as a section, even one with no sub-lessons; such a section shows
		// only its header.
		return courses.size();
	}

	/**
	 * 每个分类只有一行（整个网格），没有子课程的分类没有行
	 */
	@Override
	public int getCountForSection(int section) {
		List<LessonBaseBean> subs = courses.get(section).getSubs();
		return (subs != null && subs.size() > 0) ? 1 : 0;
	}

	@Override
	public View getItemView(final int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the attributes on the layout's root are not applied;
			// the class-level SuppressLint covers this.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_course_select, null);
			holder.mGridView = (GridView) convertView.findViewById(R.id.course_select_gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh grid adapter is set on every bind, so a recycled row never keeps showing the
		// lessons of the section it last held.
		holder.mGridView.setAdapter(new CourseSelectItemAdapter(ctx, R.layout.item_lessons_adapter, getItem(section, position)));
		// The listener is also replaced on every bind. Because section is final, the listener
		// captures the section this row shows now, not the one it showed before recycling.
		holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
				// The field is read at click time, so a listener set after the rows were drawn
				// still receives clicks.
				if (onLessonAdapterItemClick != null) {
					onLessonAdapterItemClick.onItemClick(section, childPosition, isVip);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.layout_main_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		LessonDbBean course = courses.get(section);
		// A null entry leaves the header text unchanged, so a recycled header keeps its old title.
		if (course != null) {
			// The translated name wins. A null translation, a null name or an empty name falls
			// back to course.getName(); for example, a translated name of "" shows the plain name.
			String name = course.getTranslation() != null ? course.getTranslation().getName() : null;
			holder.text.setText(TextUtils.isEmpty(name) ? course.getName() : name);
		}
		return convertView;
	}

	private class HeaderViewHolder {
		TextView text;
	}

	private class ViewHolder {
		GridView mGridView;
	}
}
