/*
 * Lists VIP packages fetched from the server, lets the user confirm and buy one, and then
 * refreshes the coin balance and VIP expiry shown on screen. onCreate builds the list and starts
 * GetVipListTask, whose result refills vipLists, the list the adapter draws from. Tapping a
 * package opens a confirmation dialog whose positive button calls PayResult. PayResult buys on a
 * pooled thread and reports back through mHandler with what 0 for failure or 1 for success.
 * onResume reloads balance, VIP state and avatar from UserInfoUtil every time the screen returns.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.VipBuyAdapter;
import com.teldaza.interlife.bean.VipBuyResultBaseBean;
import com.teldaza.interlife.bean.VipBuyResultBean;
import com.teldaza.interlife.bean.VipListBaseBean;
import com.teldaza.interlife.bean.VipListBean;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.AppLogger;
import com.teldaza.interlife.utils.GsonUtils;
import com.teldaza.interlife.utils.ImageLoderUtil;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.CircleImageView;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.NoScrollListView;
import com.teldaza.interlife.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") public class VipBuyActivity extends BaseActivity{
	private NoScrollListView mLv;
	private VipBuyAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter, so it is cleared and refilled in place and never
	 * reassigned; the adapter would not see a new list.
	 */
	private List<VipListBean> vipLists;
	private GetVipListTask getVipListTask;
	private LinearLayout mLoadingLin;
	private TextView currentHsTv;
	private CircleImageView mPersonImg;
	private TextView vipTime;
	/**
	 * Holds whichever progress dialog was created last; showDialog and PayResult both overwrite
	 * it, and clearDialog dismisses only that one.
	 */
	private HsDialog mDialog;
	/**
	 * Coin balance written by both the purchase thread and the UI thread.
	 */
	private long currentHs;
	private Call mBuyCall;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_buy);
		initView();
		initListener();
		// Runs after initView because the task fills vipLists and mAdapter, which initView
		// creates.
		getWebVipList();
	}
	private void initView(){
		currentHsTv = (TextView) findViewById(R.id.setting_hsbi_value);
		mLv = (NoScrollListView) findViewById(R.id.buy_goods_lv);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);
		mPersonImg = (CircleImageView) findViewById(R.id.person_img);
		vipTime = (TextView) findViewById(R.id.setting_user_vip_over_time);
		vipLists=new ArrayList<VipListBean>();
		mAdapter=new VipBuyAdapter(this,vipLists);
		mLv.setAdapter(mAdapter);
	}
	private void initListener() {
		findViewById(R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), BuyGoodsActivity.class));
			}
		});
		
		// Tapping the root view retries the fetch, for example when a failed load has left the
		// loading placeholder visible.
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getWebVipList();
			}
		});
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position indexes vipLists directly, so the adapter's rows must stay in the
				// same order as this list.
				final VipListBean vipBean = vipLists.get(position);
				if(vipBean!=null){
					AlertDialog.Builder dialog=new AlertDialog.Builder(VipBuyActivity.this);
					// "_" in the confirmation text stands for the package duration
					String str = getString(R.string.vip_is_buy);
					// replace swaps every underscore, so a template with two underscores shows the
					// duration twice.
					str = str.replace("_", vipBean.getDuration());
					dialog.setMessage(str);
					dialog.setPositiveButton(R.string.btn_confirm, new  DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							PayResult(vipBean.getVid());
						}
					});

					dialog.setNegativeButton(R.string.btn_cancel, new  DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
					
				}
			}
		});
	}

	/**
	 * The request runs synchronously on a worker thread, so every UI change after it goes through
	 * mHandler.
	 */
	private void PayResult(final String vid){
		mDialog = new HsDialog(this, R.style.pop_dialog, getString(R.string.is_buying),false,false);
		mDialog.show();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if(VipBuyActivity.this==null){
					return;
				}
				CourseService mService=new CourseService();
				MyApplication application=MyApplication.getInstance();
				String language=application.getLanguage();
				String uid=application.getUid();
				mBuyCall=mService.getOkVipBuy(uid, language, "LiveCourse_Android",vid);
				try {
					VipBuyResultBaseBean vipResultBaseBean=null;
					Response response=mBuyCall.execute();
					if(response.isSuccessful()){
						String result=response.body().string();
						AppLogger.e("PayResult result", result+"");
						if(StringUtil.isNotEmpty(result)){
							vipResultBaseBean=GsonUtils.getInstance().fromJson(result, VipBuyResultBaseBean.class);
							if(vipResultBaseBean!=null){
								VipBuyResultBean vipBuyResltBean = vipResultBaseBean.getResult();
								if(vipBuyResltBean!=null){
									// The balance is stored in currentHs before the success check,
									// so the field is updated even when the purchase is refused.
									long balance = vipBuyResltBean.getBalance();
									currentHs = balance;
									// Success needs both isSuccess and a non-empty role; a success
									// with an empty role falls through to the failure message
									// below.
									if(vipResultBaseBean.isSuccess()){
										String role = vipBuyResltBean.getRole();
										if(StringUtil.isNotEmpty(role)){
											// Saves role, end time and balance, marks lessons for
											// the current uid, sends a local broadcast with flag
											// 1, and then signals success.
											UserInfoUtil.getInstance(getBaseContext())
											.setVip(role,vipBuyResltBean.getEndTime(),balance);
											LessonDbHelper mDbHelper=new LessonDbHelper(getBaseContext());
											mDbHelper.alterLessonStatus(MyApplication.getInstance().getUid());
											Intent intent = new Intent();
											intent.setAction("com.hs.life.lesson.cpoint.progress");
											intent.putExtra("flag", 1);
											LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
											mHandler.sendEmptyMessage(1);
											// Returning here skips the failure message that every
											// other parsed outcome reaches.
											return;
										}
									}else{
										UserInfoUtil.getInstance(getBaseContext()).setGoldNum(balance);
									}
								}
							}
						}
						// Reached for an empty body, an unparsable or null bean, a null result, a
						// refused purchase, or an empty role. obj carries the server's message, or
						// null, which the handler turns into a network error toast.
						Message msg=new Message();
						msg.obj=vipResultBaseBean!=null?vipResultBaseBean.getMessage():null;
						msg.what=0;
						mHandler.sendMessage(msg);
					}else{
						// Closing the body frees the connection; with no obj set, the handler
						// shows the network toast.
						response.body().close();
						mHandler.sendEmptyMessage(0);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		});

	}

	/**
	 * Created on the main thread as the activity is built, so handleMessage runs on the UI thread.
	 * what 0 means failure, and any other value means success.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				clearDialog();
				// A server message gets a dialog whose confirm button opens BuyGoodsActivity with
				// flag 1; a null message means the request itself failed.
				if (msg.obj!=null) {
					String msgStr= (String) msg.obj;
					AlertDialog.Builder dialog=new AlertDialog.Builder(VipBuyActivity.this);
					dialog.setMessage(msgStr);
					dialog.setPositiveButton(R.string.btn_confirm, new  DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(getBaseContext(), BuyGoodsActivity.class).putExtra("flag", 1));
							
						}
					});
					dialog.show();
				}else{
					UIUtils.showToast(getApplicationContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_LONG);
				}
			}else{
				clearDialog();
				vipTime.setVisibility(View.VISIBLE);
				// The stored expiry is parsed with Long.valueOf, so a non-numeric stored value
				// throws NumberFormatException here.
				vipTime.setText(getString(R.string.vip_overtime_str)+Utils.formatSystemTimeStamp(Long.valueOf(UserInfoUtil.getInstance(VipBuyActivity.this.getBaseContext()).getVipEndTime())));
				findViewById(R.id.setting_user_vip_value).setVisibility(View.VISIBLE);
				// The balance is read back from UserInfoUtil, which setVip just wrote, rather than
				// taken from currentHs.
				currentHs=UserInfoUtil.getInstance(VipBuyActivity.this).getGoldNum();
				currentHsTv.setText(currentHs + "");
				UIUtils.showToast(getApplicationContext(), getString(R.string.vip_buy_success),Toast.LENGTH_SHORT);
			}

		}

	};

	private void getWebVipList(){
		showDialog();
		// A fresh task is needed on each call because an AsyncTask instance can be executed only
		// once.
		getVipListTask=new GetVipListTask();
		getVipListTask.execute();
	}

	private void showDialog(){
		// The cancel listener stops the running task and shows the placeholder only when nothing
		// has been loaded yet.
		mDialog=new HsDialog(VipBuyActivity.this, R.style.pop_dialog,"",true,false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(getVipListTask!=null){
					getVipListTask.cancel(true);
					showLoadingLin();
				}
			}
		});
		mDialog.show();
	}
	private class GetVipListTask extends AsyncTask<Void ,Void ,Boolean>{
		/**
		 * These are filled in doInBackground and read in onPostExecute; AsyncTask makes the
		 * background writes visible on the UI thread.
		 */
		private VipListBaseBean vipListBaseBean=null;
		private List<VipListBean> tempVipLists=null;
		private Call call;
		@Override
		protected Boolean doInBackground(Void... params) {
			// Cancellation is checked between steps so a cancelled task does as little network
			// work as it can.
			if(isCancelled()){
				return false;
			}
			MyApplication application=MyApplication.getInstance();
			String language=application.getLanguage();
			String uid=application.getUid();
			if(isCancelled()){
				return false;
			}
			CourseService mService=new CourseService();
			call=mService.getOkVipList(uid, language, "LiveCourse_Android");
			try {
				// Blocks the worker thread; cancelling the call from onCancelled makes it throw
				// IOException, which is caught below.
				Response response=call.execute();
				if(isCancelled()){
					return false;
				}
				if(response.isSuccessful()){
					String result=response.body().string();
					AppLogger.e("GetVipListTask result", result+"");
					if(StringUtil.isNotEmpty(result)){
						vipListBaseBean=GsonUtils.getInstance().fromJson(result, VipListBaseBean.class);
						if(vipListBaseBean!=null&&vipListBaseBean.isSuccess()){
							tempVipLists=vipListBaseBean.getRecords();
						}
					}
				}else{
					response.body().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns true even after an HTTP or IO failure; onPostExecute tells failure apart by
			// vipListBaseBean being null. A cancelled task goes to onCancelled, not onPostExecute.
			return isCancelled()?false:true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// call is still null if the task was cancelled before the request was created.
			if(call!=null){
				call.cancel();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			clearDialog();
			if(result){
				if(vipListBaseBean!=null){
					// A successful response with no records keeps whatever was loaded before and
					// only shows the placeholder if the list is empty.
					if(vipListBaseBean.isSuccess()&&tempVipLists!=null&&tempVipLists.size()>0){
						mLoadingLin.setVisibility(View.GONE);
						vipLists.clear();
						vipLists.addAll(tempVipLists);
						mAdapter.notifyDataSetChanged();
					}else{
						showLoadingLin();
					}
				}else{
					// A null bean covers IOException, a non-2xx status, an empty body and
					// unparsable JSON.
					showLoadingLin();
					UIUtils.showToast(VipBuyActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a balance changed elsewhere, for example in BuyGoodsActivity,
		// shows here.
		currentHs=UserInfoUtil.getInstance(this).getGoldNum();
		currentHsTv.setText(currentHs + "");
		if(UserInfoUtil.getInstance(getBaseContext()).getVipStatusResult()){
			findViewById(R.id.setting_user_vip_value).setVisibility(View.VISIBLE);
			vipTime.setVisibility(View.VISIBLE);
			vipTime.setText("到期时间:"+Utils.formatSystemTimeStamp(Long.valueOf(UserInfoUtil.getInstance(getBaseContext()).getVipEndTime())));
		}else{
			findViewById(R.id.setting_user_vip_value).setVisibility(View.GONE);
		}
		MyApplication application=MyApplication.getInstance();
		application.getImageLoader().displayImage(UserInfoUtil.getInstance(this).getPicture(), mPersonImg, ImageLoderUtil.getImageOptions(R.drawable.default_persion_img));
	}

	private void showLoadingLin(){
		// The placeholder appears only when nothing is listed, so a failed refresh leaves packages
		// loaded earlier on screen.
		if(vipLists==null||vipLists.size()==0){
			mLoadingLin.setVisibility(View.VISIBLE);
		}
	}
	private void clearDialog(){
		// mDialog is null only before the first dialog has been created.
		if(mDialog!=null){
			mDialog.dismiss();
		}
	}
}
