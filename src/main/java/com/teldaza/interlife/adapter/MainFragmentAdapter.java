/*
 * Feeds a pinned-header list in which each section is one LessonDbBean and each row is one of its
 * subs, cast to LessonBaseBean. The VIP flag is read from UserInfoUtil in the constructor and can
 * be replaced through setVip. Together with a lesson's free flag, it decides whether a row shows a
 * locked overlay or the lesson's progress. Row clicks go to the LessonsAdapterItem listener with
 * the section, the position inside it and the VIP flag.
 */
package com.teldaza.interlife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.widget.pinnedlistview.PinnedHeaderListView;
import com.teldaza.interlife.widget.pinnedlistview.SectionedBaseAdapter;

import java.util.List;

@SuppressLint("InflateParams")
public class MainFragmentAdapter extends SectionedBaseAdapter {
	private Context ctx;
	private List<LessonDbBean> lessons;
	private CourseSelectAdapter.LessonsAdapterItem onItemClickListener;
	private boolean isVip;

	public MainFragmentAdapter(Context ctx, List<LessonDbBean> lessons,
			final PinnedHeaderListView mLv) {
		this.ctx = ctx;
		this.lessons = lessons;
		// This is read only once, so a later change in the stored status reaches the rows only
		// through setVip.
		isVip = UserInfoUtil.getInstance(ctx).getVipStatusResult();
	}

	/**
	 * This only swaps the reference, so the rows change only after the adapter is notified.
	 */
	public void setList(List<LessonDbBean> lessons) {
		this.lessons = lessons;
	}

	@Override
	public LessonBaseBean getItem(int section, int position) {
		// The position is counted within the section, so getItemId returns the same ids in every
		// section.
		return (LessonBaseBean) lessons.get(section).getSubs().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return lessons.size();
	}

	@Override
	public int getCountForSection(int section) {
		// A section whose subs list is null counts as empty rather than failing.
		return lessons.get(section).getSubs() != null ? lessons.get(section)
				.getSubs().size() : 0;
	}

	@Override
	public View getItemView(final int section, final int position,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_fragment_main, null);
			holder.mLin = (LinearLayout) convertView
					.findViewById(R.id.course_rel);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.lesson_title);
			holder.mPic = (SimpleDraweeView) convertView
					.findViewById(R.id.item_course_bg);
			holder.mProRel = (RelativeLayout) convertView
					.findViewById(R.id.progress_rel);
			holder.mPro = (ProgressBar) convertView
					.findViewById(R.id.course_progress);
			holder.mProTv = (TextView) convertView
					.findViewById(R.id.course_progress_tv);
			holder.mStartTv = (RelativeLayout) convertView
					.findViewById(R.id.seleted_layout);
			holder.mTrophyImg = (ImageView) convertView
					.findViewById(R.id.item_trophy_img);
			holder.mBgTv = (TextView) convertView.findViewById(R.id.all_lin);
			holder.mCenterImg = (ImageView) convertView
					.findViewById(R.id.answer_center_img);
			holder.mCenterTv = (TextView) convertView
					.findViewById(R.id.study_str);
			holder.mStar = (ImageView) convertView.findViewById(R.id.star);
			holder.mStarNum = (TextView) convertView
					.findViewById(R.id.star_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LessonBaseBean lesson = getItem(section, position);
		if (lesson != null) {
			String title = lesson.getTranslation().getName();
			// Uses the translated title, falling back to the lesson's own name when that is null
			// or empty.
			holder.mTitle.setText(TextUtils.isEmpty(title)?lesson.getName():title);
			String url = lesson.getPicture();
			Uri uri = Uri.parse(url);
			holder.mPic.setImageURI(uri);
			int currentStatus = lesson.getlStatus();
			// A row is unlocked when the lesson is free (free == 1) or the user is VIP. Status 2
			// shows only the trophy. Otherwise the progress fraction is scaled to a percent and
			// truncated, so 0.456 shows 45%, while anything under 0.01 becomes 0 and shows the
			// start layout with its text.
			if (lesson.getFree() == 1 || isVip) {
				holder.mBgTv.setVisibility(View.GONE);
				if (currentStatus == 2) {
					holder.mStartTv.setVisibility(View.GONE);
					holder.mProRel.setVisibility(View.GONE);
					holder.mTrophyImg.setVisibility(View.VISIBLE);
				} else {
					float progress = lesson.getProgress() * 100;
					int intpPro = (int) progress;
					holder.mTrophyImg.setVisibility(View.GONE);
					if (intpPro > 0) {
						holder.mStartTv.setVisibility(View.GONE);
						holder.mProRel.setVisibility(View.VISIBLE);
						holder.mPro.setProgress(intpPro);
						holder.mProTv.setText(intpPro + "%");
					} else {
						holder.mStartTv.setVisibility(View.VISIBLE);
						holder.mCenterImg.setVisibility(View.GONE);
						holder.mCenterTv.setVisibility(View.VISIBLE);
						holder.mProRel.setVisibility(View.GONE);
					}
				}
			} else {
				// A locked row shows the overlay and the start layout with the centre image
				// instead of the text, and hides progress and trophy.
				holder.mBgTv.setVisibility(View.VISIBLE);
				holder.mStartTv.setVisibility(View.VISIBLE);
				holder.mProRel.setVisibility(View.GONE);
				holder.mTrophyImg.setVisibility(View.GONE);
				holder.mCenterTv.setVisibility(View.GONE);
				holder.mCenterImg.setVisibility(View.VISIBLE);
			}
			// Stars show as studied/total, for example 3/9, and are hidden when the total is 0 or
			// less.
			int allstar = lesson.getAllStar();
			if (allstar > 0) {
				holder.mStar.setVisibility(View.VISIBLE);
				holder.mStarNum.setVisibility(View.VISIBLE);
				holder.mStarNum.setText(lesson.getStudyStar() + "/" + allstar);
			} else {
				holder.mStar.setVisibility(View.GONE);
				holder.mStarNum.setVisibility(View.GONE);
			}
			// isVip is read when the click happens, not at bind time, so a setVip after binding is
			// passed along.
			holder.mLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(section, position,isVip);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			// Inflating against the parent without attaching lets the header take layout params
			// suited to the list.
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.layout_main_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		LessonDbBean lesson = lessons.get(section);
		if (lesson != null) {
			// Uses the same translated-name fallback as the rows.
			String name = lesson.getTranslation().getName();
			holder.text.setText(TextUtils.isEmpty(name) ? lesson.getName()
					: name);
		}
		return convertView;
	}

	private class HeaderViewHolder {
		TextView text;
	}

	private class ViewHolder {
		LinearLayout mLin;
		SimpleDraweeView mPic;
		TextView mTitle;
		RelativeLayout mProRel;
		ProgressBar mPro;
		TextView mProTv;
		RelativeLayout mStartTv;
		ImageView mTrophyImg;
		// -----蒙层
		TextView mBgTv;
		// ----status
		ImageView mCenterImg;
		TextView mCenterTv;
		ImageView mStar;
		TextView mStarNum;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}
	
	public void setOnItemClickListener(CourseSelectAdapter.LessonsAdapterItem onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
