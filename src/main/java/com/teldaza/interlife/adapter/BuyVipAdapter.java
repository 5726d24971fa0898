/*
 * Lists VIP purchase options and keeps at most one of them marked as selected. checkIndex holds
 * the chosen position and starts at the first row. A tap updates it, redraws every row through
 * notifyDataSetChanged so only that row shows the checked icon and selected state, and then
 * notifies the optional BuyVipInterface listener. Callers read the choice back through
 * getCheckIndex.
 */
package com.teldaza.interlife.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.VipBuy;

import java.util.List;

@SuppressLint("InflateParams")
public class BuyVipAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<VipBuy> vipBuys;
	/**
	 * Position of the selected option; 0 means the first row is preselected before any tap.
	 */
	private int checkIndex = 0;

	public BuyVipAdapter(Context ctx, List<VipBuy> vipBuys) {
		mInflater = LayoutInflater.from(ctx);
		this.vipBuys = vipBuys;
	}

	@Override
	public int getCount() {
		return vipBuys.size();
	}

	@Override
	public VipBuy getItem(int position) {
		return vipBuys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView mVipDuration;
		TextView mVipUSDPrice;
		ImageView mSelectImg;
		LinearLayout mVipLin;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_buy_vip, null);
			holder.mSelectImg = (ImageView) convertView
					.findViewById(R.id.vip_select);
			holder.mVipDuration = (TextView) convertView
					.findViewById(R.id.vip_duration);
			holder.mVipUSDPrice = (TextView) convertView
					.findViewById(R.id.vip_usd_price);
			holder.mVipLin = (LinearLayout) convertView
					.findViewById(R.id.vip_lin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebound on every call so recycled rows select their current position
		holder.mVipLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIndex = position;
				// Rebinding all rows clears the check from the previously selected row. Without
				// it, the old row would keep its checked icon until it is rebound.
				notifyDataSetChanged();
				if(buyVipInterface !=null)buyVipInterface.onItemClick();
			}
		});
		VipBuy vb = getItem(position);
		if (vb != null) {
			holder.mVipDuration.setText(vb.getDuration());
			holder.mVipUSDPrice.setText("$ " + vb.getDiscountedUSD());
		}
		// Both branches are needed because a recycled view may still carry the other state from
		// its previous position.
		if (position == checkIndex) {
			holder.mVipLin.setSelected(true);
			holder.mSelectImg.setImageResource(R.drawable.rb_checked);
		} else {
			holder.mVipLin.setSelected(false);
			holder.mSelectImg.setImageResource(R.drawable.rb_unchecked);
		}
		return convertView;
	}
	
	private BuyVipInterface buyVipInterface;
	
	public interface BuyVipInterface{
		void onItemClick();
	}

	public BuyVipInterface getBuyVipInterface() {
		return buyVipInterface;
	}

	public void setBuyVipInterface(BuyVipInterface buyVipInterface) {
		this.buyVipInterface = buyVipInterface;
	}

	public int getCheckIndex() {
		return checkIndex;
	}

	/**
	 * Does not refresh the rows; the new selection appears only after notifyDataSetChanged or the
	 * next rebind.
	 */
	public void setCheckIndex(int checkIndex) {
		this.checkIndex = checkIndex;
	}
}
