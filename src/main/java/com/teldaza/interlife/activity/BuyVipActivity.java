/*
 * Shows the VIP plans fetched from the server, works out how much of the selected plan's price the
 * user's gold balance covers, and starts a payment for the rest. The flow is onCreate, then
 * getVipBuyListTask, which fills the list and balance, then showHoldNum, which prices the checked
 * plan. After that, buyVip reads the priced fields and calls createPayment. The payment outcome
 * returns through payResumeShow, which updates the stored user info and posts to mHandler. The
 * fields USD, holdUSD, hsNum, balance and isHold are shared by all these steps, so pricing must
 * run before buying.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.BuyVipAdapter;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.bean.PaymentResult;
import com.teldaza.interlife.bean.VipBuy;
import com.teldaza.interlife.bean.VipBuyBean;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.NoScrollListView;
import com.teldaza.interlife.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class BuyVipActivity extends PayMentBaseActivity implements View.OnClickListener {

	private NoScrollListView mVipLv;
	// Drawn through findViewById in initView; onClick dispatches on these views' ids.
	private TextView mVipPrivilegeTv, mVipHoldTv, mVipDate,mVipPriceTv;
	private LinearLayout mVipHoldLin,mMainLin,mLoadingLin;
	private ImageView mVipHoldImg;
	private BuyVipAdapter mAdapter;
	private List<VipBuy> vipBuys;
	private VipBuyBean vipBuyBean;
	// USD is the amount still to pay after the gold deduction, and holdUSD is the dollar value of
	// the gold applied.
	private double USD,holdUSD;
	// Gold count from the plan list or the last payment result.
	private long balance;
	// Whether the user chose to spend gold toward the price; toggled by the hold row.
	private boolean isHold = true;
	// Gold actually applied to the current price, sent with the payment.
	private long hsNum = 0;
	// Intent extra; any non-zero value makes a successful purchase toast and close this screen
	// instead of showing a dialog.
	private int flag;
	
	// The no-argument Handler binds to the looper of the thread that builds the activity, so
	// payment callbacks can post UI work here.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// what 0 reports a failure, using the server message when there is one and the
			// network-unavailable text otherwise.
			if(what==0){
				clearDialog();
				if (msg.obj != null) {
					String msgStr = (String) msg.obj;
					UIUtils.showToast(getApplicationContext(), msgStr, Toast.LENGTH_LONG);
				} else {
					UIUtils.showToast(getApplicationContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_LONG);
				}
			}else if(what==1){
				clearDialog();
				showHoldNum(isHold);
				mVipDate.setVisibility(View.VISIBLE);
				mVipDate.setText(getString(R.string.vip_overtime_str)+ Utils.formatTimeStamp(UserInfoUtil.getInstance(BuyVipActivity.this).getEndTime()*1000, "yyyy-MM-dd"));
				// Reports the order with its price in cents, e.g. 4.99 becomes Math.round(499.0) =
				// 499.
				if (ment != null) {
					TalkingDataAppCpa.onOrderPaySucc(MyApplication.getInstance().getUid(),  ment.getOrderID(), (int) Math.round(ment.getPrice()* 100), 
							ment.getCurrency(), ment.getOrderType());
				}
				TalkingDataAppCpa.onCustEvent1();
				if(flag!=0){
					UIUtils.showToast(getApplicationContext(), getString(R.string.vip_buy_success), Toast.LENGTH_SHORT);
					finish();
				}else{
					AlertDialog.Builder dialog = new AlertDialog.Builder(BuyVipActivity.this);
					dialog.setMessage(getString(R.string.vip_buy_success));
					dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}		
					});
					dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}			
					});
					dialog.show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip);
		initView();
		getVipBuyList();
	}

	private void initView() {
		flag = getIntent().getIntExtra("flag", 0);
		mVipLv 			= (NoScrollListView) findViewById(R.id.vip_buy_lv);
		mVipPrivilegeTv = (TextView) findViewById(R.id.vip_privilege);
		mVipPrivilegeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mVipHoldLin 	= (LinearLayout) findViewById(R.id.vip_hold_lin);
		mVipHoldTv 		= (TextView) findViewById(R.id.vip_hold);
		mVipHoldImg 	= (ImageView) findViewById(R.id.vip_hold_select);
		mMainLin 		= (LinearLayout) findViewById(R.id.main);
		mLoadingLin 	= (LinearLayout) findViewById(R.id.lin_loading);
		mVipDate 		= (TextView) findViewById(R.id.vip_date_of_time);
		mVipPriceTv 	= (TextView) findViewById(R.id.vip_pay_price);
		mMainLin.setOnClickListener(this);
		// A user who is already VIP sees the current end date before any plans load; the stored
		// end time is in seconds, so it is multiplied by 1000.
		boolean isVip = UserInfoUtil.getInstance(MyApplication.getInstance()).getVipStatusResult();
		if(isVip){
			mVipDate.setVisibility(View.VISIBLE);
			mVipDate.setText(getString(R.string.vip_overtime_str)+Utils.formatTimeStamp(UserInfoUtil.getInstance(MyApplication.getInstance()).getEndTime()*1000, "yyyy-MM-dd"));
		}
		vipBuys = new ArrayList<VipBuy>();
		mAdapter = new BuyVipAdapter(BuyVipActivity.this, vipBuys);
		// Picking another plan reprices it with the current hold choice.
		mAdapter.setBuyVipInterface(new BuyVipAdapter.BuyVipInterface() {
			@Override
			public void onItemClick() {
				showHoldNum(isHold);
			}
		});
		mVipLv.setAdapter(mAdapter);
		// Passing false only syncs the checkbox image, because showHoldNum needs plan records and
		// vipBuyBean, which do not exist yet.
		alterHoldStatus(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getVipBuyList() {
		new getVipBuyListTask().execute();
	}

	private class getVipBuyListTask extends AsyncTask<Void, Void, Boolean>{

		private Call call;
		private HsDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling this dialog shows the loading layout, stops the task and aborts the HTTP
			// call, so a later tap on the main layout can reload.
			mDialog=new HsDialog(BuyVipActivity.this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mLoadingLin.setVisibility(View.VISIBLE);
					getVipBuyListTask.this.cancel(true);
					if (null != call) {
						call.cancel();
					}
				}
			});
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			CourseService mService = new CourseService();
			call = mService.getCallToBuyVip(MyApplication.getInstance().getLanguage(), MyApplication.getInstance().getProductId(), MyApplication.getInstance().getUid(),"1","0");
			// Cancellation is checked before and after the blocking fetch, so a cancelled task
			// never reports success.
			if(isCancelled()){
				return false;
			}
			vipBuyBean = HttpUtils.getResult(VipBuyBean.class, call);
			return !isCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(isCancelled()||!result){
				return;
			}
			// Only a successful response with records replaces the list; otherwise the loading
			// layout stays visible.
			if(vipBuyBean != null && vipBuyBean.isSuccess()&&vipBuyBean.getRecords()!=null){
				vipBuys.clear();
				vipBuys.addAll(vipBuyBean.getRecords());
				mAdapter.notifyDataSetChanged();
				String balanceStr = vipBuyBean.getUser().getBalance();
				// An empty balance string counts as 0 gold.
				balance = TextUtils.isEmpty(balanceStr)?0:Long.valueOf(balanceStr);
				UserInfoUtil.getInstance(getBaseContext()).setGoldNum(balance);
				showHoldNum(isHold);
				mLoadingLin.setVisibility(View.GONE);
				mDialog.dismiss();
			}else{
				mLoadingLin.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			}
		}
	}

	// Prices the checked plan. For example, with balance 500, exchange rate 100, price 800 gold
	// and 9.99 USD, holdUSD is 5.00. Because 500 is not more than 800, hsNum is 500 and USD
	// becomes 9.99 minus 5.0, which is 4.99. With balance 1000, hsNum is 800 and USD is 0.
	private void showHoldNum(boolean isSelect){
		int position = mAdapter.getCheckIndex();
		final VipBuy vipBuy = vipBuys.get(position);
		USD = vipBuy.getDiscountedUSD();
		if(isSelect){
			// Deduct the gold balance (converted to USD) from the price
			double exchange = vipBuyBean.getExchangeRate();
			// balance is a long divided by a double, so the division is in floating point before
			// rounding half-up to cents.
			holdUSD = new BigDecimal(balance/exchange).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			int hsCount = vipBuy.getDiscountedPrice();
			// A gold value of 0.1 USD or less hides the hold row and leaves USD at full price.
			if(holdUSD>0.1){
				mVipHoldLin.setVisibility(View.VISIBLE);
				// Strictly more gold than the plan costs covers it fully; an equal balance takes
				// the partial branch.
				if(balance>hsCount){
					mVipHoldTv.setText(getHoldStr(hsCount,USD));
					hsNum = hsCount;
					USD = 0;
				}else{
					holdUSD = new BigDecimal(balance/exchange).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					mVipHoldTv.setText(getHoldStr(balance,holdUSD));
					hsNum = balance;
					// Decimal strings are subtracted to avoid binary error, e.g. 9.99 minus 5.0
					// gives exactly 4.99.
					USD = new BigDecimal(Double.toString(USD)).subtract(new BigDecimal(Double.toString(holdUSD))).doubleValue();
				}
			}else{
				mVipHoldLin.setVisibility(View.GONE);
			}
		}else{
			hsNum = 0;
		}
		mVipPriceTv.setText("$"+USD);
	}

	// Fills the "_" placeholder with the gold count and "%" with the dollar amount, then colors
	// both. indexEnd is found after "_" is replaced, so it already counts the inserted digits. For
	// a template like "_ = %" with 500 and 5.0, the text becomes "500 = $5.0", and the spans cover
	// 0 to 3 and 6 to 10.
	private SpannableString getHoldStr(long balance,double hold){
		String hsHoldStr = getString(R.string.hs_hold_str);
		String hod = "$"+hold;
		String b = ""+balance;
		int indexFirst = hsHoldStr.indexOf("_");
		hsHoldStr = hsHoldStr.replace("_", b);
		int indexEnd = hsHoldStr.indexOf("%");
		hsHoldStr = hsHoldStr.replace("%", hod);
		SpannableString sp = new SpannableString(hsHoldStr);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vip_usd)), indexFirst, indexFirst+b.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vip_usd)), indexEnd, indexEnd+hod.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.vip_hold_lin:
				// Toggles the gold deduction and reprices immediately.
				isHold = !isHold;
				alterHoldStatus(true);
				break;
			case R.id.main:
				getVipBuyList();
				break;
			case R.id.buy_vip:
				buyVip();
				break;
			case R.id.vip_privilege:
				startActivity(new Intent(BuyVipActivity.this, ShowUrlActivity.class).putExtra("title", getString(R.string.viponly)).putExtra("url", "http://www.learning.example/"+MyApplication.getInstance().getLanguage()+ "/vip/intro?product=hsk"));
				break;
			case R.id.topbar_right_btn:
				startActivity(new Intent(getBaseContext(),MyOrderActivity.class));
				break;
		 }
	}
	
	private void buyVip(){
		int position = mAdapter.getCheckIndex();
		// Does nothing when no plan exists at the checked index, e.g. before the list loads.
		if(vipBuys.size()>position){
			final VipBuy vipBuy = vipBuys.get(position);
			String title = getString(R.string.vip_is_buy).replace("_", vipBuy.getDuration());
			// A price fully covered by gold needs only a confirmation, and the payment is created
			// with first argument 0.
			if(0.0==USD){
				AlertDialog.Builder dialog = new AlertDialog.Builder(BuyVipActivity.this);
				dialog.setMessage(title);
				dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String title = vipBuy.getDuration();
						// USD, hsNum and holdUSD are fields read when the button is pressed, so
						// they reflect the pricing done by the latest showHoldNum.
						createPayment(0, 1, vipBuy.getCardID(), USD, "1", hsNum, holdUSD, title, String.valueOf(vipBuy.getDiscountedUSD()));
					}
				});
				dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				dialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(BuyVipActivity.this);
				builder.setTitle(title)
				.setItems(R.array.buy_array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String title = vipBuy.getDuration();
						switch (which) {
							case 0:
								createPayment(1,1,vipBuy.getCardID(),USD,"1",hsNum,holdUSD,title,String.valueOf(vipBuy.getDiscountedUSD()));
								break;
							case 1:
								createPayment(1,0,vipBuy.getCardID(),USD,"1",hsNum,holdUSD,title,String.valueOf(vipBuy.getDiscountedUSD()));
								break;
						}
					}
				}).setNegativeButton(R.string.btn_cancel, null)
				.show();
			}
		}		
	}

	// Updates the checkbox image and selected state from isHold; isFirst only controls whether the
	// price is recomputed.
	private void alterHoldStatus(boolean isFirst){
		if(isHold){
			mVipHoldImg.setImageResource(R.drawable.cb_checked);
			mVipHoldLin.setSelected(true);
		}else{
			mVipHoldImg.setImageResource(R.drawable.cb_unchecked);
			mVipHoldLin.setSelected(false);
		}
		if(isFirst){
			showHoldNum(isHold);
		}
	}

	@Override
	protected void payResumeShow(PaymentMsgBean paymentResultBean,int createType) {
		// createType 1 results succeed only with a non-empty role. On failure, the pending payment
		// is timestamped and saved before PaymentFailedActivity opens.
		if (1 == createType) {
			if (paymentResultBean != null && paymentResultBean.isSuccess()) {
					PaymentResult paymentResult = paymentResultBean.getResult();
					String role = paymentResult.getRole();
					if(StringUtil.isNotEmpty(role)){
						balance = paymentResult.getBalance();
						String endTime = paymentResult.getEndTime();
						// An empty end time is stored as 0.
						UserInfoUtil.getInstance(getBaseContext()).setVip(role, TextUtils.isEmpty(endTime)?0:Long.valueOf(endTime), balance);
						// Tells local listeners that VIP status changed before the success message
						// is handled.
						LocalBroadcastManager.getInstance(BuyVipActivity.this).sendBroadcast(new Intent("ACTION_SYNC_PRACTICE_RECORD_COMPLETE").putExtra("type", 1));
						mHandler.sendEmptyMessage(1);
					}
			}else{
				PaymentDBHelper mHelper = new PaymentDBHelper(getApplicationContext());
				ment.setTimeStamp(Utils.getTimestamp());
				mHelper.savePaymentMsg(ment, 1);
				// The failure screen is launched through runOnUiThread, so it starts on the main
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearDialog();
						Bundle bundle = new Bundle();
						bundle.putSerializable("payment", ment);
						startActivity(new Intent(getApplicationContext(), PaymentFailedActivity.class).putExtras(bundle));
					}
				});
			}
		} else {
			// For other create types, the balance from the result is kept even on failure, and a
			// non-success result also updates the stored gold count.
			if(paymentResultBean != null){
				PaymentResult vipBuyResltBean = paymentResultBean.getResult();
				if(vipBuyResltBean != null){
					balance = vipBuyResltBean.getBalance();
					if(paymentResultBean.isSuccess()){
						String role = vipBuyResltBean.getRole();
						if(StringUtil.isNotEmpty(role)){
							UserInfoUtil.getInstance(getBaseContext()).setVip(role, Long.valueOf(vipBuyResltBean.getEndTime()), balance);
							LocalBroadcastManager.getInstance(BuyVipActivity.this).sendBroadcast(new Intent("ACTION_SYNC_PRACTICE_RECORD_COMPLETE").putExtra("type", 1));
							mHandler.sendEmptyMessage(1);
							// Returning skips the failure message below; every other path in this
							// branch ends with a what 0 message.
							return;
						}
					}else{
						UserInfoUtil.getInstance(getBaseContext()).setGoldNum(balance);
					}
				}
			}
			Message msg = new Message();
			msg.obj = paymentResultBean!=null?paymentResultBean.getMessage():null;
			msg.what = 0;
			mHandler.sendMessage(msg);
		} 
	}
	
}
