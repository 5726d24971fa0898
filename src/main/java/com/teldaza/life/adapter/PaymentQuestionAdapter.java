/*
 * Shows a list of PayMent records, each row giving an amount with a suffix string, an order id
 * with a label, and a retry button. Rows are recycled through a ViewHolder tag. The retry button
 * reports the row's position to an optional PaymentTryAgainListener, which the owner may set
 * before or after the list is shown.
 */
package com.teldaza.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.bean.PayMent;

import java.util.List;

public class PaymentQuestionAdapter extends BaseAdapter{
    private Context ctx;
    private List<PayMent> ments;
    private LayoutInflater mInflater;
    /**
     * Optional callback; while it is null, retry clicks do nothing.
     */
    private PaymentTryAgainListener tryAgainListener;
    public PaymentQuestionAdapter(Context ctx,List<PayMent> ments){
        this.ments = ments;
        this.ctx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getCount() {
        return ments.size();
    }

    @Override
    public PayMent getItem(int position) {
        return ments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_paymentquestion, null);
            holder.hsNum = (TextView) convertView.findViewById(R.id.payment_price);
            holder.orderId = (TextView) convertView.findViewById(R.id.orderid_tv);
            holder.tryAgain = (TextView) convertView.findViewById(R.id.commit_btn);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        PayMent ment = getItem(position);
        // The amount comes first and the hsbi_str resource is appended straight after it, with no
        // separator.
        holder.hsNum.setText(ment.getHsNum()+ctx.getString(R.string.hsbi_str));
        holder.orderId.setText(ctx.getString(R.string.orderid_str)+ment.getOrderID());
        // A new listener is attached on every bind, so a recycled row reports its current position
        // rather than the one it was first inflated for.
        holder.tryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after binding still
				// receives clicks.
				if(tryAgainListener != null){
	                tryAgainListener.tryAgain(position);
	            }
			}
		});
        return convertView;
    }
   
   
   public PaymentTryAgainListener getTryAgainListener() {
        return tryAgainListener;
    }
    
    public void setTryAgainListener(PaymentTryAgainListener tryAgainListener) {
        this.tryAgainListener = tryAgainListener;
    }
    /**
     * Callback for retry clicks; position indexes the adapter's list, as passed to getItem.
     */
    public interface PaymentTryAgainListener{
        void tryAgain(int position);
    }
    class ViewHolder{
        TextView hsNum;
        TextView orderId;
        TextView tryAgain;
    }
}
