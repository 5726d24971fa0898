/*
 * Binds a list of OrderDataBean objects to rows of R.layout.item_myorder. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, then fills in date, status, held amount, paid
 * and listed prices, and an action button for status codes 1 and 7. Derived values such as the
 * formatted date, the status name and the coloured hold text are computed once and written back
 * into the bean, so the shared list also acts as their cache.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.OrderDataBean;
import com.teldaza.interlife.interfaces.OnItemClickListener;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.StringUtil;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDataBean> orderDataBeans;
	/**
	 * Read when the button is clicked, not when the row is bound, so it can be set at any time;
	 * while null, clicks do nothing.
	 */
	private OnItemClickListener onItemClickListener;

	public MyOrderAdapter(Context ctx, List<OrderDataBean> orderDataBeans) {
		this.context = ctx;
		this.orderDataBeans = orderDataBeans;
	}

	public int getCount() {
		return orderDataBeans.size();
	}

	public OrderDataBean getItem(int position) {
		return orderDataBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the holder is built once per
		// inflated view and read back from the tag afterwards, which avoids calling findViewById
		// on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myorder, null);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.orderName = (TextView) convertView
					.findViewById(R.id.order_name);
			holder.orderPrice = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.orderPriceCurrency = (TextView) convertView
					.findViewById(R.id.order_price_currency);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.orderHold = (TextView) convertView
					.findViewById(R.id.order_hold_str);
			holder.orderActual = (TextView) convertView
					.findViewById(R.id.order_actual_txt);
			holder.orderActualCurrency = (TextView) convertView
					.findViewById(R.id.order_actual_currency);
			holder.orderStatusBtn = (TextView) convertView
					.findViewById(R.id.status_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderDataBean orderDataBean = getItem(position);
		if (orderDataBean != null) {
			String time = orderDataBean.getTime();
			// The formatted date is stored on the bean. The 1000L literal keeps the scaling in
			// long arithmetic, so 1500000000 becomes 1500000000000 without int overflow.
			if (StringUtil.isEmpty(time)) {
				time = Utils.formatTimeStamp(1000L * orderDataBean
						.getCreateTime(), "yyyy-MM-dd");
				orderDataBean.setTime(time);
			}
			holder.orderTime.setText(time);

			int statuCode = orderDataBean.getStatusCode();
			String statusName = orderDataBean.getStatusName();
			// getStatusName runs only when the bean has no name yet, and its result is stored so
			// later binds reuse it.
			if (StringUtil.isEmpty(statusName)) {
				statusName = getStatusName(statuCode);
				orderDataBean.setStatusName(statusName);
			}
			
			holder.orderStatus.setText(statusName);
			
			// The hold line shows only for a positive getHSC(). Zero or a negative value hides it
			// with GONE, so it takes no space. The styled text is built once and cached on the
			// bean.
			if (orderDataBean.getHSC() > 0) {
				holder.orderHold.setVisibility(View.VISIBLE);
				
				SpannableString holdStr = orderDataBean.getHoldStr();
				if (holdStr == null) {
					holdStr = getHoldStr(orderDataBean.getHSC(),
							orderDataBean.getDeductAmount(), orderDataBean
									.getPayCurrency());
					orderDataBean.setHoldStr(holdStr);
				}
				holder.orderHold.setText(holdStr);
			} else {
				holder.orderHold.setVisibility(View.GONE);
			}

			
			holder.orderActualCurrency.setText(orderDataBean.getPayCurrency());
			holder.orderActual.setText(orderDataBean.getPayAmount() + "");

			holder.orderPriceCurrency.setText(orderDataBean.getCurrency());
			holder.orderPrice.setText(orderDataBean.getAmount() + "");
			holder.orderName.setText(orderDataBean.getProductName());
			// Only codes 1 and 7 get the button, labelled imm_pay for 1 and repet_submit for 7.
			// Both report (position, 0), so the listener has to check the item's status to tell
			// them apart. A new click listener is set on every bind, so a recycled row reports its
			// current position.
			if ((1 == statuCode)
					|| (7 == statuCode)) {
				holder.orderStatusBtn.setVisibility(View.VISIBLE);
				if (1 == statuCode) {
					holder.orderStatusBtn.setText(R.string.imm_pay);
				} else {
					holder.orderStatusBtn.setText(R.string.repet_submit);
				}
				holder.orderStatusBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(position, 0);
						}
					}
				});
			} else {
				holder.orderStatusBtn.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Looks up the status text resource named after the status code.
	 * 
	 * @param statusCode
	 * @return
	 */
	private String getStatusName(int statusCode) {
		// The resource is named "orderstatus" plus the code, e.g. code 3 gives "orderstatus3". A
		// code of -1, a missing resource, or an exception during lookup, falls back to
		// R.string.ordderstatus.
		int id = R.string.ordderstatus;
		try {
			if (-1 != statusCode) {
				Resources res = context.getResources();
				id = res.getIdentifier("orderstatus" + statusCode, "string",
						context.getPackageName());
				if (0 == id) {
					id = R.string.ordderstatus;
				}
			}
		} catch (Exception e) {
			id = R.string.ordderstatus;
		}
		String name = context.getString(id);
		return name;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Fills the hs_hold_str template: every "_" becomes the balance and every "%" becomes currency
	 * followed by hold, and only the first of each is coloured vip_usd. indexFirst is read before
	 * any replacement and indexEnd after the "_" replacement, so both markers must be present and
	 * the "_" must come before the "%". For example, "Use _, pay %" with balance 200, currency
	 * "USD" and hold 2.0 gives "Use 200, pay USD2.0", coloured from 4 to 7 and from 13 to 19.
	 */
	private SpannableString getHoldStr(long balance, double hold,
			String currency) {
		String hsHoldStr = context.getString(R.string.hs_hold_str);
		String hod = currency + hold;
		String b = balance + "";
		int indexFirst = hsHoldStr.indexOf("_");
		hsHoldStr = hsHoldStr.replace("_", b);
		int indexEnd = hsHoldStr.indexOf("%");
		hsHoldStr = hsHoldStr.replace("%", hod);
		SpannableString sp = new SpannableString(hsHoldStr);
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.vip_usd)), indexFirst, indexFirst + b.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.vip_usd)), indexEnd, indexEnd + hod.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	class ViewHolder {
		TextView orderStatus;
		TextView orderPrice;
		TextView orderPriceCurrency;
		TextView orderName;
		TextView orderTime;
		TextView orderHold;
		TextView orderActual;
		TextView orderActualCurrency;
		TextView orderStatusBtn;
	}
}
