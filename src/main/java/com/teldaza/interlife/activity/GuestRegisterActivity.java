package com.teldaza.interlife.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.UserInfo;
import com.teldaza.interlife.bean.UserInfoBean;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.StringUtil;
import com.squareup.okhttp.Call;

/**
 * 游客创建账号：游客绑定邮箱和密码，成功后保存为正式用户并返回 RESULT_OK
 */
public class GuestRegisterActivity extends BaseActivity {

	private HsDialog mDialog;
	private EditText mEmailView;
	private EditText mPasswordView;
	private String mEmail;
	private String mPassword;
	private GuestRegisterTask guestRegisterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_register);
		mEmailView = (EditText) findViewById(R.id.guest_reg_email);
		mPasswordView = (EditText) findViewById(R.id.guest_reg_password);
		findViewById(R.id.guest_reg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});
	}

	private void attemptRegister() {
		if (Utils.isNetworkValid(this)) {
			mEmailView.setError(null);
			mPasswordView.setError(null);
			mEmail = mEmailView.getText().toString();
			mPassword = mPasswordView.getText().toString();

			boolean cancel = false;
			View focusView = null;
			if (!Utils.isEmailValid(mEmail)) {
				mEmailView.setError(getString(R.string.error_invalid_email));
				focusView = mEmailView;
				cancel = true;
			}
			if (TextUtils.isEmpty(mPassword)) {
				mPasswordView.setError(getString(R.string.error_password_required));
				focusView = mPasswordView;
				cancel = true;
			}
			if (cancel) {
				focusView.requestFocus();
			} else {
				showProgress(true);
				guestRegisterTask = new GuestRegisterTask();
				guestRegisterTask.execute((Void) null);
			}
		} else {
			UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
		}
	}

	private void showProgress(boolean show) {
		if (show) {
			mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (guestRegisterTask != null) {
						guestRegisterTask.cancel(true);
					}
				}
			});
			mDialog.show();
		} else if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private class GuestRegisterTask extends AsyncTask<Void, Void, Boolean> {
		private Call call;
		private UserInfoBean userInfoBean = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}
			NetWorkService mService = new NetWorkService();
			String mckey = Utils.getUniqueCode(getBaseContext());
			// email：游客当前的邮箱（可能为空）；nemail：新邮箱
			String guestEmail = UserInfoUtil.getInstance(getBaseContext()).getEmail();
			call = mService.userGuestReg(mPassword, guestEmail == null ? "" : guestEmail, mEmail, mckey,
					MyApplication.getInstance().getProductId(), MyApplication.getInstance().getLanguage());
			if (isCancelled()) {
				return false;
			}
			if (call != null) {
				userInfoBean = HttpUtils.getResult(UserInfoBean.class, call);
			}
			return !isCancelled();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			showProgress(false);
			if (!isCancelled() && success) {
				registerResult(userInfoBean);
			}
		}
	}

	private void registerResult(UserInfoBean userInfoBean) {
		if (userInfoBean != null && userInfoBean.isSuccess() && userInfoBean.getUser() != null) {
			UserInfo userInfo = userInfoBean.getUser();
			int isGuest = 0;
			MyApplication.getInstance().setIsGuest(isGuest);
			String balance = userInfo.getBalance();
			if (StringUtil.isNotEmpty(balance)) {
				UserInfoUtil.getInstance(getBaseContext()).setUserInfo(userInfo.getUid(), userInfo.getEmail(), userInfo.getNickname(), userInfo.getImage(), true, isGuest, Long.valueOf(balance), userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
			} else {
				UserInfoUtil.getInstance(getBaseContext()).setUserInfo(userInfo.getUid(), userInfo.getEmail(), userInfo.getNickname(), userInfo.getImage(), true, isGuest, userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
			}
			HttpUtils.registerPush(userInfo.getEmail());
			// 更多界面据此刷新用户名和“创建账号”入口
			setResult(RESULT_OK);
			finish();
		} else {
			String registerResultMsg = getString(R.string.error_login_conn_failed);
			if (userInfoBean != null) {
				registerResultMsg = userInfoBean.getMessage();
			}
			mEmailView.setError(registerResultMsg);
			mEmailView.requestFocus();
		}
	}
}
