/*
 * Lists the user's orders and lets a row pay or resubmit its order. GetOrderTask loads the orders
 * behind a progress dialog. A row click builds a PayMent from that order and passes it to payOrder
 * in PayMentBaseActivity, which pays through the provider when there is no transaction id and then
 * submits the result. payResumeShow stores any returned VIP info, deletes the saved pending
 * payment for the order and reloads the list; on failure the payment is saved for a later retry.
 */
package com.teldaza.interlife.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.MyOrderAdapter;
import com.teldaza.interlife.bean.OrderBean;
import com.teldaza.interlife.bean.OrderDataBean;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.interfaces.OnItemClickListener;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：状态1（未支付）可立即支付，状态7（已支付未确认）可重新提交
 * */
public class MyOrderActivity extends PayMentBaseActivity {

	private ListView mListView;
	private MyOrderAdapter mAdapter;
	private List<OrderDataBean> orders;
	private GetOrderTask mGetOrderTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		mListView = (ListView) findViewById(R.id.my_order_lv);
		orders = new ArrayList<OrderDataBean>();
		mAdapter = new MyOrderAdapter(this, orders);
		// viewId is not used here; the row position alone selects the order.
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, int viewId) {
				payOrderAt(position);
			}
		});
		mListView.setAdapter(mAdapter);
		getOrders();
	}

	/**
	 * Each call starts a new task and overwrites mGetOrderTask. It runs again after a successful
	 * payment to refresh the order statuses.
	 */
	private void getOrders() {
		mGetOrderTask = new GetOrderTask();
		mGetOrderTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (mGetOrderTask != null) {
			mGetOrderTask.cancel(true);
			// The task owns its dialog, and a cancelled task never reaches onPostExecute, so the
			// dialog is dismissed here.
			if (mGetOrderTask.mDialog != null && mGetOrderTask.mDialog.isShowing()) {
				mGetOrderTask.mDialog.dismiss();
			}
			mGetOrderTask = null;
		}
		super.onDestroy();
	}

	private class GetOrderTask extends AsyncTask<Void, Void, OrderBean> {

		private HsDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new HsDialog(MyOrderActivity.this, R.style.pop_dialog, "", true, false);
			mDialog.show();
		}

		@Override
		protected OrderBean doInBackground(Void... params) {
			MyApplication application = MyApplication.getInstance();
			NetWorkService mService = new NetWorkService();
			return HttpUtils.getResult(OrderBean.class, mService.getCallToMyOrder(application.getUid(),
					application.getLanguage(), application.getProductId()));
		}

		@Override
		protected void onPostExecute(OrderBean orderBean) {
			super.onPostExecute(orderBean);
			mDialog.dismiss();
			if (orderBean != null && orderBean.isSuccess() && orderBean.getRecords() != null) {
				orders.clear();
				orders.addAll(orderBean.getRecords());
				mAdapter.notifyDataSetChanged();
			} else {
				UIUtils.showToast(getApplicationContext(), orderBean != null ? orderBean.getMessage()
						: getString(R.string.error_network_unavailable), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * 状态1：支付订单后提交结果；状态7：用订单的支付流水号重新提交结果
	 */
	private void payOrderAt(int position) {
		OrderDataBean order = orders.get(position);
		PayMent payMent = new PayMent();
		payMent.setOrderID(order.getOrderID());
		payMent.setUserID(MyApplication.getInstance().getUid());
		// A missing order type falls back to "1" and a missing currency to "USD". A null product
		// becomes an empty string.
		payMent.setOrderType(TextUtils.isEmpty(order.getOrderType()) ? "1" : order.getOrderType());
		payMent.setCurrency(TextUtils.isEmpty(order.getPayCurrency()) ? "USD" : order.getPayCurrency());
		payMent.setPrice(order.getPayAmount());
		payMent.setCardId(order.getCardID());
		// The HSC coin count is sent both as a string (hsNum) and, cast to int, as hsc. The coin
		// deduction in dollars goes into hscPrice.
		payMent.setHsNum(String.valueOf(order.getHSC()));
		payMent.setProduct(order.getProduct() == null ? "" : order.getProduct());
		payMent.setActualAmount(String.valueOf(order.getAmount()));
		payMent.setHsc((int) order.getHSC());
		payMent.setHscPrice(order.getDeductAmount());
		payMent.setTimeStamp(Utils.getTimestamp());
		// Only status 7 carries the existing transaction id, so payAndSubmit skips the provider
		// and submits directly. For other statuses the id stays unset, and a positive price is
		// paid first.
		if (7 == order.getStatusCode()) {
			payMent.setTypeOrderID(order.getTypeOrderID());
		}
		// createType 1 makes the result come from the submission reply.
		payOrder(payMent, 1);
	}

	@Override
	protected void payResumeShow(PaymentMsgBean paymentResultBean, int createType) {
		if (paymentResultBean != null && paymentResultBean.isSuccess()) {
			if (paymentResultBean.getResult() != null) {
				// The result object is optional here; a success without one still deletes the
				// pending record and refreshes the list.
				UserInfoUtil.getInstance(getBaseContext()).setVip(paymentResultBean.getResult());
			}
			// Removes the locally saved retry record, keyed by order id, user id and type "1".
			// ment is the PayMent that payOrder stored.
			new PaymentDBHelper(getApplicationContext()).deletePaymentMsgByOrderId(ment.getOrderID(), ment.getUserID(), "1");
			clearDialog();
			UIUtils.showToast(getApplicationContext(), getString(R.string.order_top_success), Toast.LENGTH_LONG);
			getOrders();
		} else {
			showPaymentFailed();
		}
	}
}
