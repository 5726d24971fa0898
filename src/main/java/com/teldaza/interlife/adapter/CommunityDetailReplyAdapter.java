/*
 * Binds a list of Replie objects to reply rows, showing each reply's author, avatar, floor number,
 * post time, reply count and an optional voice clip. A tap on a voice clip passes the icon, audio,
 * position and whether that row is currentItem to a CommunityVoicePlayItemClick. The caller then
 * sets currentItem and type, and getView redraws the matching icon as loading, playing or stopped
 * from those two fields. A tap on the reply area passes the position and count view to a
 * sendReplyListener. A computed play time and bubble width are stored back on the Replie, so later
 * redraws reuse them.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.Replie;
import com.teldaza.interlife.interfaces.CommunityVoicePlayItemClick;
import com.teldaza.interlife.utils.DateConvert;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.FancyLinearLayout;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 话圈详情评论listview 中的adapter
 *
 */
public class CommunityDetailReplyAdapter extends BaseAdapter {
	
	private Context ctx;
	private List<Replie> replys;
	private DateConvert convert;
	private String floor = "";
	private CommunityVoicePlayItemClick communityVoicePlayItemClick;
	private int maxWidth; 
	private int minWidth;
	/**
	 * Set once in the constructor from maxWidth and passed to Utils.getCommunityVoiceWidth
	 * together with each clip's duration.
	 */
	private float perMillisecondWidth = 0; //每毫秒所占的像素值
	private int type;   //控制动画绘制(0代表什么都不做,1代表在加载，2代表在播放)
	private int currentItem;  //当前播放语音的item
	
	public CommunityDetailReplyAdapter(Context ctx, List<Replie> replys,
			DateConvert convert) {
		this.ctx = ctx;
		floor = ctx.getString(R.string.floor);
		this.replys = replys;
		this.convert = convert;
		// The widest voice bubble is the screen width minus 110dp, and the narrowest is 80dp.
		maxWidth = (int) (DensityUtil.getWidthInPx() - DensityUtil.dip2px(110));
		minWidth = DensityUtil.dip2px(80);
		// maxWidth divided by 50, rounded half-up to one decimal place: for example, 973 px gives
		// 19.46, which becomes 19.5.
		perMillisecondWidth =  new BigDecimal(((double)maxWidth / 50)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		// -1 matches no position, so every row starts with its voice icon stopped.
		currentItem = -1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when no view is recycled; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_communitydetail_reply, null);
			holder.mContent = ((TextView) convertView
					.findViewById(R.id.msg_content));
			holder.replyNum = ((TextView) convertView
					.findViewById(R.id.msg_comment_num));
			holder.mUserName = ((TextView) convertView
					.findViewById(R.id.msg_username));
			holder.mFloor = ((TextView) convertView
					.findViewById(R.id.msg_floor));
			holder.mPersonImg = ((SimpleDraweeView) convertView
					.findViewById(R.id.msg_img));
			holder.mTime = ((TextView) convertView
					.findViewById(R.id.msg_time));
			holder.mReplyLin = (FancyLinearLayout) convertView.findViewById(R.id.comment_lin);
			holder.voiceFL = (FrameLayout) convertView.findViewById(R.id.voice_lin);
			holder.voiceTimeTv = (TextView) convertView.findViewById(R.id.voice_time_txt);
			holder.voiceImg = (ImageView) convertView.findViewById(R.id.voice_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Replie reply = getItem(position);
		if(reply != null) {
			holder.replyNum.setText(reply.getReplied());
			holder.mContent.setText(reply.getReplyTo() + "："
					+ reply.getContent());
			holder.mUserName.setText(reply.getOwner());
			// The floor label is the 1-based position followed by the floor string, so position 0
			// shows 1 and then the floor text.
			holder.mFloor.setText(position + 1 + floor);
			// getPosted is treated as seconds; multiplying by 1000L gives a long number of
			// milliseconds for Date.
			Date date = new Date(reply.getPosted() * 1000L);
			holder.mTime.setText(convert.getDetailByDate(date));
			holder.mPersonImg.setImageURI(Uri.parse(reply.getAvatars()));
			String replyCount = reply.getReplied();
			// A null or empty reply count shows as 0.
			holder.replyNum.setText(TextUtils.isEmpty(replyCount)?"0":replyCount);
			String audio = reply.getAudio();
			// Visibility is set in both branches because a recycled row may still show the
			// previous reply's voice frame.
			if(TextUtils.isEmpty(audio)) {
				holder.voiceFL.setVisibility(View.GONE);
			} else {
				holder.voiceFL.setVisibility(View.VISIBLE);
				String playTime = reply.getPlayTime();
				// The play time is formatted from the duration only once and then cached on the
				// bean.
				if(TextUtils.isEmpty(playTime)) {
					playTime = Utils.getPlayTimeByMil(reply.getDuration());
					reply.setPlayTime(playTime);
				}
				holder.voiceTimeTv.setText(playTime);
				final ImageView voiceImg = holder.voiceImg;
				holder.voiceFL.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(communityVoicePlayItemClick != null) {
							// type is set to 1 before the callback, so the next redraw of the
							// current row shows the loading animation. The last argument tells the
							// callback whether the tapped row is the one already marked as
							// current.
							type = 1;
							communityVoicePlayItemClick.onItemClick(voiceImg, reply.getAudio(), position, currentItem == position?true:false);
						}
					}
				});
				// A width of 0 means it has not been computed yet; after the first computation the
				// bean keeps the value.
				int width = reply.getPerWidth();
				if(width == 0) {
				width =  Utils.getCommunityVoiceWidth(maxWidth, minWidth, reply.getDuration(), perMillisecondWidth);
				reply.setPerWidth(width);
				}
				// The cast requires the voice frame's parent in the row layout to be a
				// RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceFL.getLayoutParams();
				params.width = width;
				holder.voiceFL.setLayoutParams(params);
			}
			// The animation state is reapplied on every bind; a non-current row is reset to the
			// still icon because its recycled view may still hold an animation.
			if(currentItem == position){
				if(type == 1) {
					startLoadingAnim(holder.voiceImg);
				}else if(type == 2) {
					startPlayAnim(holder.voiceImg);
				}
			} else {
				stopAnim(holder.voiceImg);
			}
			
			bindListener(holder,position);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView mContent;
		TextView mUserName;
		TextView mFloor;
		SimpleDraweeView mPersonImg;
		TextView mTime;
		TextView replyNum;
		FancyLinearLayout mReplyLin;
		FrameLayout voiceFL;
		TextView voiceTimeTv; //语音时长
		ImageView voiceImg; //语音开始的图标
	}
	
	/**
	 * The click listener on the reply area is rebound on each bind, so it captures this row's
	 * position and count view rather than a recycled row's.
	 */
	private void bindListener(final ViewHolder holder, final int position) {

		holder.mReplyLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				   if (mSendReplyListener != null) {
					   mSendReplyListener.sendReply(position, holder.replyNum);
				   }
			}
		});

	}
    
    /**
     * Implemented by the host to handle a tap on a reply row; it gets the row's reply count view
     * so it can update that count.
     */
    public interface sendReplyListener {
		void sendReply(int position, TextView replyNum);
    }
    
    
    private sendReplyListener mSendReplyListener;
    
    public void setmSendReplyListener(sendReplyListener listener) {
		this.mSendReplyListener = listener;
	}

	/**
	 * @param communityVoicePlayItemClick the communityVoicePlayItemClick to set
	 */
	public void setCommunityVoicePlayItemClick(
			CommunityVoicePlayItemClick communityVoicePlayItemClick) {
		this.communityVoicePlayItemClick = communityVoicePlayItemClick;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		// Only stores the value; rows reflect it the next time getView runs for the current item.
		this.type = type;
	}

	/**
	 * @param currentItem the currentItem to set
	 */
	public void setCurrentItem(int currentItem) {
		// Only stores the value; the row whose position equals this index gets the loading or
		// playing animation when it is next bound.
		this.currentItem = currentItem;
	}

	/**
	 * 开始播放语音动画
	 * @param playImg
	 */
	public void startPlayAnim(ImageView playImg){
		// type becomes 2 even when playImg is null. The cast requires community_horn_anim to be an
		// animation-list drawable.
		type = 2;
		if(playImg != null) {
			playImg.setImageResource(R.drawable.community_horn_anim);
			AnimationDrawable  animationDrawable = (AnimationDrawable) playImg.getDrawable();
			animationDrawable.start();
		}
	}
	
	/**
	 * 开始加载
	 * @param loadingImg
	 */
	public void startLoadingAnim(ImageView loadingImg) {
		// type becomes 1 even when loadingImg is null. The cast requires community_loading_anim to
		// be an animation-list drawable.
		type = 1;
		if(loadingImg != null) {
			loadingImg.setImageResource(R.drawable.community_loading_anim);
			AnimationDrawable  animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * 停止动画
	 */
	public void stopAnim(ImageView img) {
		// Swapping in the still drawable replaces the animation; type is left as it was.
		if(img != null){
			img.setImageResource(R.drawable.icon_volume_3);
		}
	}

	/**
	 * @return the maxWidth
	 */
	public int getMaxWidth() {
		// The same bounds this adapter passes to Utils.getCommunityVoiceWidth.
		return maxWidth;
	}

	/**
	 * @return the minWidth
	 */
	public int getMinWidth() {
		return minWidth;
	}

	/**
	 * @return the perMillisecondWidth
	 */
	public float getPerMillisecondWidth() {
		return perMillisecondWidth;
	}
	
}
