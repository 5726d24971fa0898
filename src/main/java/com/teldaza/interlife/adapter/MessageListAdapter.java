/*
 * Shows a list of messages, one row each with a title, an HTML summary, a type badge, an icon and
 * a relative posting time. getView reuses inflated rows through a ViewHolder tag and sets each
 * shown field again on every bind.
 */
package com.teldaza.interlife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.utils.DateConvert;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.widget.FancyTextView;

import java.util.Date;
import java.util.List;

@SuppressLint("InlinedApi")
public class MessageListAdapter extends BaseAdapter{

	private List<MessageList> msgLists;
	private Context ctx;
	private DateConvert mConvert;
	private int width;
	public MessageListAdapter(Context ctx,List<MessageList> msgLists){
		this.msgLists = msgLists;
		this.ctx = ctx;
		mConvert = new DateConvert();
		width = DensityUtil.dip2px(45);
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
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_message_list,null);
			holder.mTitle= (TextView)convertView.findViewById(R.id.msg_title);
			holder.mDiscription = (TextView)convertView.findViewById(R.id.msg_description);
			holder.mTime = (TextView)convertView.findViewById(R.id.msg_time);
			holder.mType = (FancyTextView)convertView.findViewById(R.id.msg_type);
			holder.mImg = (SimpleDraweeView)convertView.findViewById(R.id.msg_img);
			holder.mMsgRel = (RelativeLayout)convertView.findViewById(R.id.msg_rel);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(holder!=null){
			MessageList msgList = getItem(position);
			if(msgList!=null){
				// Unread messages (viewed == 0) get a black title and time, and read ones grey.
				if(msgList.getViewed()==0){
					holder.mTitle.setTextColor(ctx.getResources().getColor(R.color.black));
					holder.mTime.setTextColor(ctx.getResources().getColor(R.color.black));
				}else{
					holder.mTitle.setTextColor(ctx.getResources().getColor(R.color.grey));
					holder.mTime.setTextColor(ctx.getResources().getColor(R.color.grey));
				}
				String type = msgList.getType();
				// The type string picks the badge colour: system is red, friend is green and
				// anything else is dark blue.
				if(type.equals("system")){
					holder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.red));
				}else if(type.equals("friend")){
					holder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.green));
				}else{
					holder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.dark_blue));
				}
				holder.mTitle.setText(msgList.getTitle());
				// The summary is parsed as HTML, so its tags render as formatting instead of
				// showing as text.
				holder.mDiscription.setText(Html.fromHtml(msgList.getSummary()));
				holder.mType.setText(msgList.getTypeName());
				holder.mImg.setImageURI(Uri.parse(msgList.getIcon()));
				// posted holds seconds. Multiplying by 1000L makes the product a long, so large
				// timestamps don't overflow int arithmetic before reaching Date.
				Date date = new Date(msgList.getPosted()*1000L);
				// When getGapCount returns 0, the time-detail format is shown, and any other gap
				// shows the date-based format.
				int interTime = mConvert.getGapCount(date, new Date());
				if(interTime==0){
					holder.mTime.setText(mConvert.getTimeDetails(date));
				}else{
					holder.mTime.setText(mConvert.getMarkDetailsByDate(date));
				}
			}
		}
		return convertView;
	}

	class ViewHolder{
		TextView mTitle;//----标题
		TextView mDiscription;//----描述
		TextView mTime;//-----时间
		FancyTextView mType;//---类型按钮
		SimpleDraweeView mImg;//----系统头像或好友头像
		RelativeLayout mMsgRel;//---所以点击位置
	}
}
