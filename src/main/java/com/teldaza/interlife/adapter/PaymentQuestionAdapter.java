/*
 * Shows each PayMent as a row of R.layout.item_paymentquestion with its HS amount, its order id
 * and a retry button. getView reuses recycled rows through a ViewHolder in the view tag. A click
 * on the retry button passes the row position to the PaymentTryAgainListener set on the adapter;
 * if none is set, the click does nothing.
 */
package com.teldaza.interlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.PayMent;

import java.util.List;

public class PaymentQuestionAdapter  extends BaseAdapter{
	private Context ctx;
	private LayoutInflater mInflater;
	private List<PayMent> ments;
	private PaymentTryAgainListener tryAgainListener;
	
	
	public PaymentQuestionAdapter(Context ctx,List<PayMent> ments) {
		this.ments = ments;
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	
	public int getCount() {
		return ments.size();
	}

	public PayMent getItem(int position) {
		return ments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_paymentquestion, null);
			holder.hsNum = (TextView) convertView.findViewById(R.id.payment_price);
			holder.orderId = (TextView) convertView.findViewById(R.id.orderid_tv);
			holder.tryAgain = (TextView) convertView.findViewById(R.id.commit_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayMent ment = getItem(position);
		// The amount is followed by the hsbi_str label and the order id follows the orderid_str
		// label. A null item would throw here, so the list must not contain nulls.
		holder.hsNum.setText(ment.getHsNum() + ctx.getString(R.string.hsbi_str));
		holder.orderId.setText(ctx.getString(R.string.orderid_str) + ment.getOrderID());
		// Set again on every bind so a recycled row reports its current position. The listener
		// field is read only when the button is clicked.
		holder.tryAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tryAgainListener != null) {
					tryAgainListener.tryAgain(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView hsNum;
		TextView orderId;
		TextView tryAgain;
	}

	public PaymentTryAgainListener getTryAgainListener() {
		return tryAgainListener;
	}

	public void setTryAgainListener(PaymentTryAgainListener tryAgainListener) {
		this.tryAgainListener = tryAgainListener;
	}
	
	/**
	 * Callback for the retry button, given the adapter position of the clicked row.
	 */
	public interface PaymentTryAgainListener {
		public void tryAgain(int position);
	}

}
