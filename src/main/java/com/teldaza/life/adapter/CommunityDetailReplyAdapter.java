/*
 * Shows the replies to a community post as numbered floors, each with an avatar, the author, the
 * time, the content prefixed by the reply target, and a reply count. A click on a row's reply
 * container is passed to an optional sendReplyListener along with the row position and that row's
 * count TextView, so the receiver can act on the reply and update the count in place. Dates are
 * formatted by a DateConvert instance supplied by the caller.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.Replie;
import com.teldaza.life.utils.DateConvert;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.widget.CircleImageView;
import com.teldaza.life.widget.FancyLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class CommunityDetailReplyAdapter extends BaseAdapter {
	
	private Context ctx;
	
	private List<Replie> replys;
	
	private DateConvert convert;
	
	private String floor = "";
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions mOptions;
	
	public CommunityDetailReplyAdapter(Context ctx, List<Replie> replys,DateConvert convert){
		this.ctx = ctx;
		// The floor suffix is read from resources once and appended to each row's number.
		floor = ctx.getString(R.string.floor);
		this.replys = replys;
		this.convert = convert;
		imageLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil.getImageOptions(R.drawable.default_persion_img);
	}
	
	@Override
	public int getCount() {
		return replys.size();
	}

	@Override
	public Replie getItem(int position) {
		return replys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder  = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_communitydetail_reply,null);
			holder.mContent = (TextView)convertView.findViewById(R.id.msg_content);
			holder.replyNum = (TextView)convertView.findViewById(R.id.msg_comment_num);
			holder.mUserName = (TextView)convertView.findViewById(R.id.msg_username);
			holder.mFloor = (TextView)convertView.findViewById(R.id.msg_floor);
			holder.mPersonImg = (CircleImageView)convertView.findViewById(R.id.msg_img);
			holder.mTime = (TextView)convertView.findViewById(R.id.msg_time);
			holder.mData = (LinearLayout)convertView.findViewById(R.id.data_lin);
			holder.mReplyLin = (FancyLinearLayout)convertView.findViewById(R.id.comment_lin);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Replie reply = getItem(position);
		if(reply != null){
			holder.mData.setVisibility(View.VISIBLE);
			holder.replyNum.setText(reply.getReplied());
			// Content is shown as the reply target, a full-width colon, then the reply text.
			holder.mContent.setText(reply.getReplyTo() + "："+reply.getContent());
			
			holder.mUserName.setText(reply.getOwner());
			// Floors are one-based: position 0 shows 1 followed by the floor suffix.
			holder.mFloor.setText((position+1)+floor);
			// Posted time arrives in seconds and is scaled to milliseconds for Date.
			Date date = new Date(reply.getPosted()*1000L);
			holder.mTime.setText(convert.getDetailByDate(date));
			imageLoader.displayImage(reply.getAvatars(),holder.mPersonImg,mOptions);
			
			String replyCount = reply.getReplied();
			// This overwrites the count set above and shows 0 when the count is null or empty.
			holder.replyNum.setText(TextUtils.isEmpty(replyCount) ? "0" : replyCount);
			// The listener is rebound on every bind so a recycled row reports its current
			// position, not the one it was inflated for.
			bindListener(holder,position);
		}
		return convertView;
	}
	
	/**
	 * Stays null until setmSendReplyListener is called; clicks before then do nothing.
	 */
	private sendReplyListener mSendReplyListener;
	
	private void bindListener(final ViewHolder holder,final int position){
		
		holder.mReplyLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSendReplyListener != null){
					mSendReplyListener.sendReply(position,holder.replyNum);
				}
			}
		}); 
	}
	
	/**
	 * 点击回复事件
	 */
	public interface sendReplyListener{
		
		 /**
		  * Receives the clicked row's position and its reply-count view, which the caller may
		  * update after posting.
		  */
		 public void sendReply(int position, TextView mReplyNum);
		 
	}

	public void setmSendReplyListener(sendReplyListener mSendReplyListener){
		this.mSendReplyListener = mSendReplyListener;
	}
	
	class ViewHolder{
		
		
		/**
		 * 层数
		 */
		TextView mFloor;
		
		/**
		 * 回复人头像
		 */
		CircleImageView mPersonImg;
		/**
		 * 回复人名字
		 */
		TextView mUserName;
		
		/**
		 * 回复时间
		 */
		TextView mTime;
		
		/**
		 * 回复内容
		 */
		TextView mContent;
		
		/**
		 * 回复数
		 */
		TextView replyNum;
		
		/**
		 * 有数据的容器
		 */
		LinearLayout mData;
		
		/**
		 * 回复按钮容器
		 */
		FancyLinearLayout mReplyLin;
	}
}
