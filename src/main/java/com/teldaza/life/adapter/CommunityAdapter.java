/*
 * Renders community posts as rows with an optional tag badge, a title, an HTML summary, the post
 * time, the author, an optional picture and like and reply counts. The constructor takes over the
 * ListView's scroll listener so image loading pauses while the list scrolls or flings. Each
 * optional view is switched to both VISIBLE and GONE because rows are recycled and would otherwise
 * keep the state of an earlier post. The divider under a row is hidden only for the last position.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.Community;
import com.teldaza.life.utils.DateConvert;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.widget.FancyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Date;
import java.util.List;

public class CommunityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private List<Community> communitys;
	
	private ImageLoader  mImageLoader;
	
	private DisplayImageOptions mOptions;
	
	private DateConvert mConvert;
	
	public CommunityAdapter(Context ctx, List<Community> communitys,ListView lv){
		mInflater = LayoutInflater.from(ctx);
		this.communitys =communitys;
		mImageLoader = MyApplication.getInstance().getImageLoader();
		// Installing PauseOnScrollListener replaces any scroll listener already set on the
		// ListView.
		lv.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		mOptions = ImageLoderUtil.getImageOptions(R.drawable.list_default_img);
		// One DateConvert instance is shared by all rows.
		mConvert = new DateConvert();
	}
	
	
	@Override
	public int getCount() {
		return communitys.size();
	}

	@Override
	public Community getItem(int position) {
		return communitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_community_fragment, null);
			holder.mTitle = (TextView)convertView.findViewById(R.id.msg_title);
			holder.mType = (FancyTextView)convertView.findViewById(R.id.msg_type);
			holder.mContent = (TextView)convertView.findViewById(R.id.msg_content);
			holder.mTime = (TextView)convertView.findViewById(R.id.msg_time);
			holder.mUserName = (TextView)convertView.findViewById(R.id.msg_username);
			holder.mPraiseCount = (TextView)convertView.findViewById(R.id.msg_zan_num);
			holder.mCommentCount = (TextView)convertView.findViewById(R.id.msg_comment_num);
			holder.mImg = (ImageView)convertView.findViewById(R.id.msg_img);
			holder.mBottonLine = (TextView)convertView.findViewById(R.id.item_bottom);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Community community = getItem(position);
		if(community != null){
			String tagName = community.getTagName();
			// A null or empty tag hides the badge; otherwise the badge is shown with the tag text.
			if(TextUtils.isEmpty(tagName)){
				holder.mType.setVisibility(View.GONE);
			}else{
				holder.mType.setVisibility(View.VISIBLE);
				holder.mType.setText(tagName);
			}
			holder.mTitle.setText(community.getTitle());
			// The summary is parsed as HTML so its markup is rendered rather than shown as raw
			// text.
			holder.mContent.setText(Html.fromHtml(community.getSummary()));
			// Posted time is in seconds and is scaled to milliseconds, so 1,700,000 becomes
			// 1,700,000,000 ms.
			Date date = new Date(community.getPosted()*1000L);
			// When DateConvert reports a gap of zero between the post and now, the time-of-day
			// form from getTimeDetails is shown; any other gap uses getMarkDetailsByDate.
			int interTime = mConvert.getGapCount(date, new Date());
			if(interTime == 0){
				holder.mTime.setText(mConvert.getTimeDetails(date));
			}else{
				holder.mTime.setText(mConvert.getMarkDetailsByDate(date));
			}
			holder.mUserName.setText(community.getOwner());
			String picture = community.getPicture();
			// A row without a picture collapses the image view so no space is reserved for it.
			if(!TextUtils.isEmpty(picture)){
				holder.mImg.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(picture, holder.mImg, mOptions);
			}else{
				holder.mImg.setVisibility(View.GONE);
			}
			
			holder.mPraiseCount.setText(community.getLiked());
			holder.mCommentCount.setText(community.getReplied());
		}
		// With five posts only position 4 hides its divider; the else branch restores the divider
		// on recycled rows.
		if(position == getCount() - 1){
			holder.mBottonLine.setVisibility(View.GONE);
		}else{
			holder.mBottonLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {

		// 标题
		TextView mTitle;

		// 类型
		FancyTextView mType;

		// 日期
		TextView mTime;

		// 用户名
		TextView mUserName;

		// 内容
		TextView mContent;

		// 点赞数
		TextView mPraiseCount;

		// 评论数
		TextView mCommentCount;
		
		//图片
		ImageView mImg;
		
		//分割线
		TextView mBottonLine;

	}
}
