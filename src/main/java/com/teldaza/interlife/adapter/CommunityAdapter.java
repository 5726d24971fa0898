/*
 * Binds community posts to rows showing a tag, title, HTML summary, post time, author, optional
 * picture, like and reply counts, and an optional voice clip. A voice clip gets a bar whose width
 * is computed from its duration, maxWidth, minWidth and perMillisecondWidth. That width and the
 * play-time text are cached on each Community. currentItem and type track which row's clip is
 * active and whether it is loading or playing. getView redraws the matching animation on that row
 * and resets every other row to the static volume icon. State changes come in through
 * setCurrentItem, setType and the animation methods.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.interfaces.CommunityVoicePlayItemClick;
import com.teldaza.interlife.utils.DateConvert;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.FancyTextView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class CommunityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Community> communitys;
	private CommunityVoicePlayItemClick communityVoicePlayItemClick;
	private DateConvert mConvert;
	private int maxWidth;
	private int minWidth;
	/**
	 * Width factor passed to Utils.getCommunityVoiceWidth, derived from maxWidth in the
	 * constructor.
	 */
	private float perMillisecondWidth = 0f;
	/**
	 * -1 means no row's clip is active, so every row starts with the static icon.
	 */
	private int currentItem;
	/**
	 * 1.loading
	 * 2.playing
	 * 
	 */
	private int type;

	public CommunityAdapter(Context ctx, List<Community> communitys,ListView lv) {
		mInflater = LayoutInflater.from(ctx);
		this.communitys = communitys;
		maxWidth = (int) (DensityUtil.getWidthInPx() - DensityUtil.dip2px(110));
		minWidth = DensityUtil.dip2px(80);
		// For maxWidth 757, 757 / 50.0 = 15.14 is stored as 15.1; for 758, 15.16 is stored as
		// 15.2.
		BigDecimal bd = new BigDecimal(maxWidth / 50.0);
		perMillisecondWidth = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue();// 保留一位小数点并且四舍五入
		mConvert = new DateConvert();
		currentItem = -1;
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

	class ViewHolder {
		TextView mTitle;
		FancyTextView mType;
		TextView mContent;
		TextView mTime;
		TextView mUserName;
		TextView mPraiseCount;
		TextView mCommentCount;
		SimpleDraweeView mImg;
		TextView mBottonLine;
		ImageView voiceImg;
		FrameLayout voiceFL;
		TextView voiceTimeTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_community_fragment,
					null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.msg_title);
			holder.mType = (FancyTextView) convertView
					.findViewById(R.id.msg_type);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.msg_content);
			holder.mTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.mUserName = (TextView) convertView
					.findViewById(R.id.msg_username);
			holder.mPraiseCount = (TextView) convertView
					.findViewById(R.id.msg_zan_num);
			holder.mCommentCount = (TextView) convertView
					.findViewById(R.id.msg_comment_num);
			holder.mImg = (SimpleDraweeView) convertView
					.findViewById(R.id.msg_img);
			holder.mBottonLine = (TextView) convertView
					.findViewById(R.id.item_bottom);
			holder.voiceFL = (FrameLayout) convertView
					.findViewById(R.id.voice_lin);
			holder.voiceTimeTv = (TextView) convertView
					.findViewById(R.id.voice_time_txt);
			holder.voiceImg = (ImageView) convertView
					.findViewById(R.id.voice_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Community community = getItem(position);
		if (community != null) {
			String tagName = community.getTagName();
			// The tag label is hidden when empty, so a recycled row does not show the previous
			// post's tag.
			if (TextUtils.isEmpty(tagName)) {
				holder.mType.setVisibility(View.GONE);
			} else {
				holder.mType.setVisibility(View.VISIBLE);
				holder.mType.setText(tagName);
			}
			holder.mTitle.setText(community.getTitle());
			holder.mContent.setText(Html.fromHtml(community.getSummary()));
			// getPosted is in seconds. Multiplying by the long literal 1000l gives milliseconds in
			// long arithmetic for the Date constructor.
			Date date = new Date(community.getPosted() * 1000l);

			// A gap of 0 picks getTimeDetails for the post date; any other gap picks
			// getMarkDetailsByDate.
			int interTime = mConvert.getGapCount(date, new Date());
			if (interTime == 0) {
				holder.mTime.setText(mConvert.getTimeDetails(date));
			} else {
				holder.mTime.setText(mConvert.getMarkDetailsByDate(date));
			}
			holder.mUserName.setText(community.getOwner());
			String picture = community.getPicture();
			if (!TextUtils.isEmpty(picture)) {
				holder.mImg.setVisibility(View.VISIBLE);
				holder.mImg.setImageURI(Uri.parse(picture));
			} else {
				holder.mImg.setVisibility(View.GONE);
			}
			String audio = community.getAudio();
			if (TextUtils.isEmpty(audio)) {
				holder.voiceFL.setVisibility(View.GONE);
			} else {
				holder.voiceFL.setVisibility(View.VISIBLE);
				String playTime = community.getPlayTime();
				// The play-time text is formatted from the duration only once and stored back on
				// the Community, so later binds of the same item reuse it.
				if (TextUtils.isEmpty(playTime)) {
					playTime = Utils.getPlayTimeByMil(community.getDuration());
					community.setPlayTime(playTime);
				}
				holder.voiceTimeTv.setText(playTime);
				final ImageView voiceImg = holder.voiceImg;
				holder.voiceFL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (communityVoicePlayItemClick != null) {
							// Marks the loading state before reporting. The last argument tells
							// the listener whether this row is already the active one.
							type=1;
							communityVoicePlayItemClick.onItemClick(voiceImg,
									community.getAudio(), position,
									currentItem != position ? false : true);
						}
					}
				});
				int width = community.getPerWidth();
				// A width of 0 means it has not been computed yet, so the result is cached on the
				// item. The existing layout params are then changed in place so the bar takes that
				// width.
				if (width == 0) {
					width = Utils.getCommunityVoiceWidth(maxWidth, minWidth,
							community.getDuration(), perMillisecondWidth);
					community.setPerWidth(width);
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceFL
						.getLayoutParams();
				params.width = width;
				holder.voiceFL.setLayoutParams(params);
			}
			// The animation is set on every bind because a recycled image view may hold another
			// row's drawable. Non-active rows are reset even when their voice frame is hidden.
			if (currentItem == position) {
				if (type == 1) {
					startLoadingAnim(holder.voiceImg);
				}else if (type == 2) {
					startPlayAnim(holder.voiceImg);
				}
			} else {
				stopAnim(holder.voiceImg);
			}
			holder.mPraiseCount.setText(community.getLiked());
			holder.mCommentCount.setText(community.getReplied());
		}
		// The divider is hidden only on the last row.
		if (position == getCount() - 1) {
			holder.mBottonLine.setVisibility(View.GONE);
		} else {
			holder.mBottonLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void setCommunityVoicePlayItemClick(
			CommunityVoicePlayItemClick communityVoicePlayItemClick) {
		this.communityVoicePlayItemClick = communityVoicePlayItemClick;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	// 播放
	public void startPlayAnim(ImageView playImg) {
		// Recording the type here lets later getView calls restore the playing animation on the
		// active row after it is recycled.
		type=2;
		if (playImg != null) {
			playImg.setImageResource(R.drawable.community_horn_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) playImg
					.getDrawable();
			animationDrawable.start();
		}
	}
	
	// 加载
	public void startLoadingAnim(ImageView loadingImg) {
		type=1;
		if (loadingImg != null) {
			// The resource must be an AnimationDrawable, since getDrawable is cast to one before
			// start.
			loadingImg.setImageResource(R.drawable.community_loading_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg
					.getDrawable();
			animationDrawable.start();
		}
	}

	public void stopAnim(ImageView img) {
		if (img != null) {
			// Only swaps in the static icon; type and currentItem are left unchanged.
			img.setImageResource(R.drawable.icon_volume_3);
		}
	}
}
