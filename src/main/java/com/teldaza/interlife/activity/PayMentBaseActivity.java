/*
 * Runs payments in two steps off the UI thread: it creates or takes an order, pays any remaining
 * amount through PaymentProvider, then submits the payment result to the server. createPayment
 * creates the order with the coins to deduct and builds the shared ment field from it, while
 * payOrder takes an existing PayMent. Both show a progress dialog and end in payResumeShow on the
 * UI thread, which subclasses override. showPaymentFailed saves ment to the local database and
 * opens the failure screen.
 */
package com.teldaza.interlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;

import paymentprovider.PaymentProvider;

/**
 * 支付基类：创建订单（金币抵扣），剩余金额交给支付方支付，再把支付结果提交到服务器。
 * 结果在UI线程交给 payResumeShow(结果, createType)：
 * createType 0 = 全部用金币支付，结果来自创建订单的返回；1 = 有金额需支付，结果来自提交支付结果的返回。
 * */
public abstract class PayMentBaseActivity extends BaseActivity {

	/**
	 * The payment in progress. It is written on the worker thread and read on the UI thread by
	 * subclasses and showPaymentFailed, and it is null after a createPayment whose order creation
	 * returned no order.
	 */
	protected PayMent ment;
	private HsDialog mDialog;

	/**
	 * 创建订单并支付
	 * @param createType 0 金币全额支付，1 需要支付金额
	 * @param channel 支付方式（buy_array 的选择），作为订单的 OrderType
	 * @param cardId 商品ID
	 * @param usd 需支付的金额（美元）
	 * @param product 商品类型
	 * @param hsNum 抵扣的金币数
	 * @param holdUSD 金币抵扣的金额（美元）
	 * @param title 商品名称
	 * @param price 商品价格（美元）
	 */
	protected void createPayment(final int createType, final int channel, final String cardId, final double usd,
			final String product, final long hsNum, final double holdUSD, final String title, final String price) {
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				MyApplication application = MyApplication.getInstance();
				NetWorkService mService = new NetWorkService();
				final PaymentMsgBean msgBean = HttpUtils.getResult(PaymentMsgBean.class,
						mService.getCallToPaymentMsg(application.getUid(), application.getProductId(),
								application.getLanguage(), cardId, String.valueOf(hsNum)));
				PayMent order = msgBean != null ? msgBean.getOrder() : null;
				// Cleared first, so a failed creation does not leave an earlier payment in ment.
				ment = null;
				if (order != null) {
					PayMent payMent = new PayMent();
					payMent.setOrderID(order.getOrderID());
					// Server order fields take priority; the user id falls back to the current uid
					// and the currency to "USD".
					payMent.setUserID(TextUtils.isEmpty(order.getUserID()) ? application.getUid() : order.getUserID());
					payMent.setOrderType(String.valueOf(channel));
					payMent.setCurrency(TextUtils.isEmpty(order.getCurrency()) ? "USD" : order.getCurrency());
					payMent.setPrice(usd);
					payMent.setCardId(cardId);
					payMent.setHsNum(String.valueOf(hsNum));
					payMent.setProduct(product);
					payMent.setActualAmount(price);
					// hsNum is cast to int for hsc, while the full long value goes into hsNum as a
					// string.
					payMent.setHsc((int) hsNum);
					payMent.setHscPrice(holdUSD);
					payMent.setTimeStamp(Utils.getTimestamp());
					ment = payMent;
				}
				if (0 == createType) {
					// 金币全额支付：创建订单的返回已带结果
					showResult(msgBean, createType);
				} else if (msgBean != null && msgBean.isSuccess() && order != null) {
					// createType 1 continues only when creation succeeded and returned an order.
					// It stays on this worker thread.
					payAndSubmit(createType);
				} else {
					// A null message becomes the network-unavailable text inside showFail.
					showFail(msgBean != null ? msgBean.getMessage() : null);
				}
			}
		});
	}

	/**
	 * 支付已有订单（我的订单）：没有支付方流水号时先支付，再提交支付结果
	 */
	protected void payOrder(PayMent payMent, final int createType) {
		// Set before the worker starts, so payAndSubmit reads this payment.
		ment = payMent;
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				payAndSubmit(createType);
			}
		});
	}

	// 在工作线程中运行
	private void payAndSubmit(int createType) {
		// A payment that already has a transaction id, such as a status-7 resubmission, skips the
		// provider and is only submitted.
		if (TextUtils.isEmpty(ment.getTypeOrderID())) {
			String transactionId = "";
			// A price of 0 or less skips the provider and is submitted with an empty transaction
			// id.
			if (ment.getPrice() > 0) {
				// PaymentProvider.pay runs on this worker thread, and its return value is the
				// transaction id. A null return means no payment was made.
				transactionId = PaymentProvider.pay(this, ment.getOrderID(), ment.getCurrency(), ment.getPrice());
				if (transactionId == null) {
					// 未支付：没有支付方流水号，结果为空交给 payResumeShow（保存订单以便再次提交）
					ment.setTypeOrderID("");
					showResult(null, createType);
					return;
				}
			}
			ment.setTypeOrderID(transactionId);
		}
		MyApplication application = MyApplication.getInstance();
		NetWorkService mService = new NetWorkService();
		// Submits ment together with its transaction id. A null reply is passed on unchanged to
		// payResumeShow.
		PaymentMsgBean resultBean = HttpUtils.getResult(PaymentMsgBean.class,
				mService.getCallTopaymentResult(ment, application.getUid(), application.getProductId(),
						application.getLanguage()));
		showResult(resultBean, createType);
	}

	private void showResult(final PaymentMsgBean resultBean, final int createType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payResumeShow(resultBean, createType);
			}
		});
	}

	private void showFail(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearDialog();
				UIUtils.showToast(getApplicationContext(),
						message != null ? message : getString(R.string.error_network_unavailable), Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * 支付结果未能提交：保存订单以便再次提交，并打开支付失败界面
	 */
	protected void showPaymentFailed() {
		clearDialog();
		// The timestamp is refreshed to the moment of saving.
		ment.setTimeStamp(Utils.getTimestamp());
		// Saved with type 1, matching the "1" that MyOrderActivity passes when it deletes the
		// record after a success.
		new PaymentDBHelper(getApplicationContext()).savePaymentMsg(ment, 1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("payment", ment);
		startActivity(new Intent(this, PaymentFailedActivity.class).putExtras(bundle));
	}

	/**
	 * 支付结果（UI线程）；网络失败或未支付时 paymentResultBean 为 null
	 */
	protected void payResumeShow(PaymentMsgBean paymentResultBean, int createType) {
		// The default only closes the dialog. Both overriding subclasses call clearDialog
		// themselves, directly or through showPaymentFailed.
		clearDialog();
	}

	protected void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
