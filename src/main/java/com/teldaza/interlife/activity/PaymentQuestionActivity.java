/*
 * Lists the current user's payments saved in PaymentDBHelper and lets each one be checked against
 * the server again. Records load on a worker thread. The adapter is built on the UI thread only
 * when at least one record exists, and its try-again callback passes the row position to
 * paymentResult. That check runs on another thread behind a dialog. Success updates VIP data,
 * deletes the record from the database and removes it from ments; failure saves it again with
 * status 1. ments is written by the loader thread, read by the checking thread and changed on the
 * UI thread.
 */
package com.teldaza.interlife.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.PaymentQuestionAdapter;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.NoScrollListView;

import java.util.List;

public class PaymentQuestionActivity extends BaseActivity {

	private NoScrollListView mListView;
	private PaymentQuestionAdapter mAdapter;
	private List<PayMent> ments;
	private HsDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_question);
		mListView = (NoScrollListView) findViewById(R.id.payment_question_lv);
		getDate();
	}

	private void getDate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = MyApplication.getInstance().getUid();
				PaymentDBHelper mHelper = new PaymentDBHelper(
						getApplicationContext());
				// If the result is null or empty, no adapter is set, so the list shows nothing and
				// no retry is possible.
				ments = mHelper.getPaymentMsg(uid);
				if (ments != null && ments.size() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAdapter = new PaymentQuestionAdapter(
									getApplicationContext(), ments);
							mAdapter.setTryAgainListener(new PaymentQuestionAdapter.PaymentTryAgainListener() {
								@Override
								public void tryAgain(int position) {
									paymentResult(position);
								}
							});
							mListView.setAdapter(mAdapter);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * position indexes ments as it stood when the row was tapped.
	 */
	private void paymentResult(final int position) {
		mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (PaymentQuestionActivity.this != null) {
					PayMent payMent=ments.get(position);
					PaymentDBHelper mHelper = new PaymentDBHelper(
							getApplicationContext());
					NetWorkService mService = new NetWorkService();
					PaymentMsgBean resultBean = HttpUtils.getResult(PaymentMsgBean.class, mService.paymentResult(
							payMent,
							MyApplication.getInstance().getUid(),
							"LiveCourse_Android",
							MyApplication.getInstance().getLanguage()));
					// A successful reply with a Result counts as success. The new role, end time and balance are stored, and the record
					// is deleted from the database and then from the list on the UI thread.
					if (resultBean != null && resultBean.isSuccess() && resultBean.getResult() != null) {
						UserInfoUtil.getInstance(getBaseContext()).setVip(resultBean.getResult());
						mHelper.deletePaymentMsgByOrderId(
								payMent.getOrderID(), payMent.getUserID(), "1");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								clearDialog();
								// Removing an item shifts later rows down by one; for example,
								// removing index 1 of 3 moves the old index 2 to 1, so the adapter
								// is notified right after.
								ments.remove(position);
								mAdapter.notifyDataSetChanged();
								UIUtils.showToast(
										getApplicationContext(),
										getString(R.string.order_top_success),
										Toast.LENGTH_LONG);
							}
						});
					} else {
						// The record is saved again with status 1 and stays in the list.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dismisses the dialog opened by paymentResult, if one exists.
	 */
	private void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
