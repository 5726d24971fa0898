/*
 * Feeds a pinned-header list in which each section is a chapter from lessons and each row is one
 * of that chapter's subs, read as a LessonBaseBean. The constructor reads the VIP flag once,
 * builds image options with a placeholder, and installs a scroll listener on the list. getItemView
 * shows each lesson as unlocked with progress, finished with a trophy, or locked behind an
 * overlay. A tap on a row reports the section, position and VIP flag to the listener from
 * setOnItemClickListener.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonDbBean;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.utils.UserInfoUtil;
import com.teldaza.life.widget.pinnedlistview.PinnedHeaderListView;
import com.teldaza.life.widget.pinnedlistview.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class MainFragmentAdapter extends SectionedBaseAdapter {

	private List<LessonDbBean> lessons;
	private Context ctx;
	private boolean isVip;
	private DisplayImageOptions mOption;
	private ImageLoader mImageLoader;
	private CourseSelectAdapter.LessonsAdapterItem onItemClickListener;

	public MainFragmentAdapter(Context ctx, List<LessonDbBean> lessons,
			PinnedHeaderListView mLv) {
		this.ctx = ctx;
		this.lessons = lessons;
		// Read only here; later changes must come through setVip, and rows show them only when
		// they are bound again.
		isVip = UserInfoUtil.getInstance(ctx).getVipStatusResult();
		mImageLoader = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getImageDisOptions(R.drawable.img_placeholder,5);
		 // PauseOnScrollListener is told to pause loading while the list is scrolled but not
		 // during a fling; it replaces any scroll listener already set on the list.
		 mLv.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
			true, false));
	}

	/**
	 * Only swaps the reference; the list shows the new data once the adapter is notified of the
	 * change.
	 */
	public void setList(List<LessonDbBean> lessons){
		this.lessons = lessons;
	}
	@Override
	public LessonBaseBean getItem(int section, int position) {
		LessonDbBean chapter = lessons.get(section);
		return (LessonBaseBean) chapter.getSubs().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Ids repeat across sections, because they are only the position within the section.
		return position;
	}

	@Override
	public int getSectionCount() {
		return lessons.size();
	}

	@Override
	public int getCountForSection(int section) {
		LessonDbBean chapter = lessons.get(section);
		return chapter.getSubs().size();
	}

	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(R.layout.item_fragment_main, null);
			holder.mLin = (LinearLayout) convertView.findViewById(R.id.course_rel);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.lesson_title);
			holder.mPic = (ImageView) convertView.findViewById(R.id.item_course_bg);
			holder.mProRel = (RelativeLayout) convertView
					.findViewById(R.id.progress_rel);
			holder.mPro = (ProgressBar) convertView
					.findViewById(R.id.course_progress);
			holder.mProTv = (TextView) convertView
					.findViewById(R.id.course_progress_tv);
			holder.mStartTv = (RelativeLayout) convertView
					.findViewById(R.id.seleted_layout);
			holder.mTrophyImg = (ImageView) convertView.findViewById(R.id.item_trophy_img);
			holder.mBgTv = (TextView) convertView.findViewById(R.id.all_lin);
			holder.mCenterImg = (ImageView) convertView.findViewById(R.id.answer_center_img);
			holder.mCenterTv = (TextView) convertView.findViewById(R.id.study_str);
			holder.mStar = (ImageView) convertView.findViewById(R.id.star);
			holder.mStarNum = (TextView) convertView.findViewById(R.id.star_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonBaseBean lesson = getItem(section, position);
		if (lesson != null) {
			holder.mTitle.setText(lesson.getTranslation().getName());
			String url = lesson.getPicture();
				mImageLoader.displayImage(url, holder.mPic,mOption);
			int currentStatus = lesson.getlStatus();
			// A lesson is unlocked when it is the very first lesson, or when its status is above 0
			// but not 3. Otherwise, statuses 0, 3 and below 0 get the locked look.
			if(section == 0 && position ==0 ||(currentStatus > 0 && currentStatus != 3)){
				holder.mBgTv.setVisibility(View.GONE);
				// Status 2 shows only the trophy, hiding both the start prompt and the progress
				// bar.
				if(currentStatus == 2){
					holder.mStartTv.setVisibility(View.GONE);
					holder.mProRel.setVisibility(View.GONE);
					holder.mTrophyImg.setVisibility(View.VISIBLE);
				}else{
					// Converts the fraction to a whole percent by truncating: 0.456 gives 45, and
					// 0.009 gives 0, which counts as not started.
					int progress = (int) (lesson.getProgress()*100);
					holder.mTrophyImg.setVisibility(View.GONE);
					if(progress > 0){
						holder.mStartTv.setVisibility(View.GONE);
						holder.mProRel.setVisibility(View.VISIBLE);
						holder.mPro.setProgress(progress);
						holder.mProTv.setText(progress+"%");
					}else{
						// Not started: the start layout shows its text instead of its centre
						// image.
						holder.mStartTv.setVisibility(View.VISIBLE);
						holder.mCenterImg.setVisibility(View.GONE);
						holder.mCenterTv.setVisibility(View.VISIBLE);
						holder.mProRel.setVisibility(View.GONE);
					}
				}
			}else{
				holder.mBgTv.setVisibility(View.VISIBLE);
				holder.mStartTv.setVisibility(View.VISIBLE);
				holder.mProRel.setVisibility(View.GONE);
				holder.mTrophyImg.setVisibility(View.GONE);
				holder.mCenterTv.setVisibility(View.GONE);
				holder.mCenterImg.setVisibility(View.VISIBLE);
				// Locked rows pick the centre image from the VIP flag held by the adapter.
				if(isVip){
					holder.mCenterImg.setImageResource(R.drawable.main_vip_lock);
				}else{
					holder.mCenterImg.setImageResource(R.drawable.main_vip_img);
				}
			}
			int allStar = lesson.getAllStar();
			// Shows stars earned over the total, such as 3/9; lessons with no stars hide both
			// views.
			if(allStar > 0){
				holder.mStar.setVisibility(View.VISIBLE);
				holder.mStarNum.setVisibility(View.VISIBLE);
				holder.mStarNum.setText(lesson.getStudyStar()+"/"+allStar);
			}else{
				holder.mStar.setVisibility(View.GONE);
				holder.mStarNum.setVisibility(View.GONE);
			}
			// A new listener is set on each bind, so a reused row reports the section and position
			// it now shows.
			holder.mLin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(section, position, isVip);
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
			// Inflated against parent without attaching, so the header keeps the layout params
			// from its layout file.
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.layout_main_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		LessonDbBean lesson = lessons.get(section);
		if (lesson != null) {
			holder.text.setText(lesson.getTranslation().getName());
		}
		return convertView;
	}

	public void setOnItemClickListener(CourseSelectAdapter.LessonsAdapterItem onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public boolean isVip() {
		return isVip;
	}

	/**
	 * Only stores the flag; rows use it the next time they are bound.
	 */
	public void setVip(boolean isVip) {
		this.isVip = isVip;

	}

	private class ViewHolder {
		LinearLayout mLin;
		TextView mTitle;
		ImageView mPic;
		RelativeLayout mProRel;
		ProgressBar mPro;
		TextView mProTv;
		RelativeLayout mStartTv;
		ImageView mTrophyImg;
		TextView mBgTv;
		ImageView mCenterImg;
		TextView mCenterTv;
		ImageView mStar;
		TextView mStarNum;
	}
	private class HeaderViewHolder {
		TextView text;
	}
}
