/*
 * Shows that a payment did not go through, names the order, and lets the user ask the server again
 * for that order's result. The PayMent comes from the launching intent. The check runs on a
 * background thread behind a dialog, and results return to the UI thread through runOnUiThread. On
 * success the stored VIP data is updated, the saved payment record is deleted and the screen
 * closes. Otherwise the payment is saved again with status 1 and a failure toast is shown.
 */
package com.teldaza.interlife.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.widget.HsDialog;

public class PaymentFailedActivity extends BaseActivity{
	private PayMent payMent;
	private HsDialog mDialog;
	private TextView payfailTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_failed);
		
		// Precondition: the intent carries a PayMent under "payment"; without extras, getExtras()
		// returns null and this line throws.
		payMent=(PayMent) getIntent().getExtras().getSerializable("payment");
		payfailTv=(TextView) findViewById(R.id.pay_fail_tx);
		// Each underscore in the message template is replaced by the order ID.
		payfailTv.setText(getString(R.string.order_fail_promt).replace("_", payMent.getOrderID()));
	}
	/**
	 * Public View handler, so it can be bound as an onClick target.
	 */
	public void paymentClick(View view){
		paymentResult();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/home closes the screen; the event still goes to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void paymentResult() {
		// Shown before the request starts and dismissed by clearDialog on the UI thread in both
		// outcomes.
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (PaymentFailedActivity.this != null) {
					PaymentDBHelper mHelper = new PaymentDBHelper(
							getApplicationContext());
					NetWorkService mService = new NetWorkService();
					PaymentMsgBean resultBean = HttpUtils.getResult(PaymentMsgBean.class, mService.paymentResult(
							payMent,
							MyApplication.getInstance().getUid(),
							"LiveCourse_Android",
							MyApplication.getInstance().getLanguage()));
					// A successful reply with a Result counts as success; its Role, EndTime and Balance are stored.
					if (resultBean != null && resultBean.isSuccess() && resultBean.getResult() != null) {
						UserInfoUtil.getInstance(getBaseContext()).setVip(resultBean.getResult());
						mHelper.deletePaymentMsgByOrderId(
								payMent.getOrderID(), payMent.getUserID(), "1");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								clearDialog();
								UIUtils.showToast(
										getApplicationContext(),
										getString(R.string.order_top_success),
										Toast.LENGTH_LONG);
								finish();
							}
						});
					} else {
						// The payment is kept in PaymentDBHelper with status 1, and the screen
						// stays open.
						mHelper.savePaymentMsg(payMent, 1);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								clearDialog();
								UIUtils.showToast(
										getApplicationContext(),
										getString(R.string.order_top_fail),
										Toast.LENGTH_LONG);
							}
						});
					}
				}
			}
		}).start();
	}
	private void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
