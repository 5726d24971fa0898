/*
 * Binds a list of MessageList beans to rows of the item_message_list layout for a list view.
 * getView inflates a row once and keeps its child views in a ViewHolder stored as the view's tag,
 * so recycled rows skip the lookups. Each bind then sets text colours from the viewed flag, a
 * badge colour from the message type, the title, an HTML-rendered summary, an icon loaded through
 * the application's image loader, and a time label. The list is held by reference, so changes to
 * it show only after the owner notifies the adapter.
 */
package com.teldaza.life.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.MessageList;
import com.teldaza.life.utils.DateConvert;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.widget.FancyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

@SuppressLint("InlinedApi")
public class MessageListAdapter extends BaseAdapter {
	/**
	 * Context used both to inflate rows and to read colour resources on every bind.
	 */
	private Context ctx;
	private List<MessageList> msgLists;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	/**
	 * One converter is reused for every row to compute the gap count and format the time label.
	 */
	private DateConvert mConvert;

	public MessageListAdapter(Context ctx, List<MessageList> msgLists) {
		this.msgLists = msgLists;
		this.ctx = ctx;
		// The loader is taken from the application object rather than created per adapter.
		mLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil
				.getImageOptions(R.drawable.default_persion_img);
		mConvert = new DateConvert();
	}

	@Override
	public int getCount() {
		return msgLists.size();
	}

	@Override
	public MessageList getItem(int position) {
		return msgLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change whenever items are inserted or removed.
		return position;
	}

	@SuppressLint("ResourceAsColor")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_message_list, null);
			holder.mTitle = (TextView) convertView.findViewById(R.id.msg_title);
			holder.mDiscription = (TextView) convertView
					.findViewById(R.id.msg_description);
			holder.mTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.mType = (FancyTextView) convertView
					.findViewById(R.id.msg_type);
			holder.mImg = (ImageView) convertView.findViewById(R.id.msg_img);
			holder.mMsgRel = (RelativeLayout) convertView
					.findViewById(R.id.msg_rel);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the ViewHolder that was set as its tag when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null) {
			MessageList msgList = getItem(position);
			if (msgList != null) {
				// A viewed value of 0 draws the title and time in black; any other value draws
				// them in grey.
				if(msgList.getViewed() == 0){
					holder.mTitle.setTextColor(ctx.getResources().getColor(R.color.black));
					holder.mTime.setTextColor(ctx.getResources().getColor(R.color.black));
				}else{
					holder.mTitle.setTextColor(ctx.getResources().getColor(R.color.grey));
                    holder.mTime.setTextColor(ctx.getResources().getColor(R.color.grey));
				}
				
				String type = msgList.getType();
				// "system" and "friend" each get their own badge colour; every other type gets
				// dark blue.
				if(type.equals("system")){
					holder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.red));
				}else if(type.equals("friend")){
					holder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.green));
				}else{
					holder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.dark_blue));
				}
				
				holder.mTitle.setText(msgList.getTitle());
				// The summary is parsed as HTML, so its markup renders as styled text rather than
				// as raw tags.
				holder.mDiscription.setText(Html.fromHtml(msgList.getSummary()));
				holder.mType.setText(msgList.getTypeName());
				mLoader.displayImage(msgList.getIcon(), holder.mImg, mOptions);
				// posted is multiplied by 1000 because Date takes milliseconds, so it is read as
				// seconds; for example, 60 becomes 60000 ms.
				Date date = new Date(msgList.getPosted()*1000L);
				// The gap count is taken between the post time and now; a count of 0 selects the
				// getTimeDetails format, and any other count selects the getMarkDetailsByDate
				// format.
				int interTime = mConvert.getGapCount(date, new Date());
				if(interTime == 0){
					holder.mTime.setText(mConvert.getTimeDetails(date));
				}else{
					holder.mTime.setText(mConvert.getMarkDetailsByDate(date));
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so that binding avoids repeated findViewById
	 * calls.
	 */
	class ViewHolder {
		TextView mTitle;
		TextView mDiscription;
		TextView mTime;
		FancyTextView mType;
		ImageView mImg;
		RelativeLayout mMsgRel;
	}

}
