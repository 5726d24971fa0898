/*
 * Sells gold-coin packages. onCreate reads the flag extra and starts GetGoodsTask, which fetches
 * the packages for the current user behind a progress dialog and fills the grid. Tapping a package
 * opens a list of payment methods, and the choice goes to createPayment in PayMentBaseActivity.
 * The result comes back through payResumeShow on the UI thread, which stores the server's balance
 * and closes the screen if flag is non-zero; on failure it hands over to showPaymentFailed.
 */
package com.teldaza.interlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.BuyGoodsAdapter;
import com.teldaza.interlife.bean.Goods;
import com.teldaza.interlife.bean.GoodsBean;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.widget.HsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买金币：金币套餐列表，选中一个后选择支付方式付款。extra "flag" 非0时购买成功后关闭
 * */
public class BuyGoodsActivity extends PayMentBaseActivity {

	private GridView mGridView;
	private BuyGoodsAdapter mAdapter;
	private List<Goods> goods;
	/**
	 * Intent extra "flag". The default of 0 keeps the screen open after a successful purchase.
	 */
	private int flag;
	private GetGoodsTask mGetGoodsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_goods);
		flag = getIntent().getIntExtra("flag", 0);
		mGridView = (GridView) findViewById(R.id.buy_goods_gv);
		goods = new ArrayList<Goods>();
		mAdapter = new BuyGoodsAdapter(this, goods);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				buyGoods(goods.get(position));
			}
		});
		mGetGoodsTask = new GetGoodsTask();
		mGetGoodsTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (mGetGoodsTask != null) {
			mGetGoodsTask.cancel(true);
			// The dialog belongs to the task, so the activity dismisses it here. A cancelled task
			// runs onCancelled instead of onPostExecute, which is where the dialog is normally
			// dismissed.
			if (mGetGoodsTask.mDialog != null && mGetGoodsTask.mDialog.isShowing()) {
				mGetGoodsTask.mDialog.dismiss();
			}
			mGetGoodsTask = null;
		}
		super.onDestroy();
	}

	private class GetGoodsTask extends AsyncTask<Void, Void, GoodsBean> {

		private HsDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new HsDialog(BuyGoodsActivity.this, R.style.pop_dialog, "", true, false);
			mDialog.show();
		}

		@Override
		protected GoodsBean doInBackground(Void... params) {
			MyApplication application = MyApplication.getInstance();
			NetWorkService mService = new NetWorkService();
			return HttpUtils.getResult(GoodsBean.class, mService.getGoods(application.getLanguage(),
					application.getProductId(), application.getUid()));
		}

		@Override
		protected void onPostExecute(GoodsBean goodsBean) {
			super.onPostExecute(goodsBean);
			mDialog.dismiss();
			// Only a successful reply with a non-null record list replaces the packages. Any other
			// outcome keeps the old list and shows the server message, or the network message when
			// the bean is null.
			if (goodsBean != null && goodsBean.isSuccess() && goodsBean.getRecords() != null) {
				goods.clear();
				goods.addAll(goodsBean.getRecords());
				mAdapter.notifyDataSetChanged();
			} else {
				UIUtils.showToast(getApplicationContext(), goodsBean != null ? goodsBean.getMessage()
						: getString(R.string.error_network_unavailable), Toast.LENGTH_LONG);
			}
		}
	}

	private void buyGoods(final Goods good) {
		new AlertDialog.Builder(this).setTitle(good.getDenomination() + good.getTitle())
		.setItems(R.array.buy_array, new DialogInterface.OnClickListener() {
			// createType 1 sends the whole price through the provider with no coins deducted
			// (hsNum 0, holdUSD 0). The dollar price is both the amount to pay and the price
			// string; for example, 4.99 is paid as 4.99 and sent as "4.99".
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 与购买VIP相同：第0项为支付方式1，第1项为支付方式0；商品类型 "2" 为金币
				createPayment(1, which == 0 ? 1 : 0, good.getCardID(), good.getDollar(), "2", 0, 0,
						good.getTitle(), String.valueOf(good.getDollar()));
			}
		}).setNegativeButton(R.string.btn_cancel, null)
		.show();
	}

	@Override
	protected void payResumeShow(PaymentMsgBean paymentResultBean, int createType) {
		// Success needs both isSuccess and a result object, because the balance is read from the
		// result.
		if (paymentResultBean != null && paymentResultBean.isSuccess() && paymentResultBean.getResult() != null) {
			clearDialog();
			// 金币余额以服务器返回为准
			UserInfoUtil.getInstance(getBaseContext()).setGoldNum(paymentResultBean.getResult().getBalance());
			UIUtils.showToast(getApplicationContext(), getString(R.string.pay_goods_success), Toast.LENGTH_SHORT);
			if (flag != 0) {
				finish();
			}
		} else {
			// Covers a failed server reply, a null reply, and the null passed when the provider
			// returned no transaction id.
			showPaymentFailed();
		}
	}
}
