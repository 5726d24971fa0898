/*
 * Registers a user by email and password. attemptRegister checks the network and the fields, then
 * RegisterTask runs the request from registerCall behind a cancelable dialog. registerResult
 * stores the returned user as a non-guest and calls registered, which reports the uid to the
 * analytics SDKs, registers push for the email and opens the main screen with the user's saved
 * course or a default one. registerCall and registered are the hooks that the guest subclass
 * overrides.
 */
package com.teldaza.interlife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.bean.UserInfo;
import com.teldaza.interlife.bean.UserInfoBean;
import com.teldaza.interlife.db.CourseDbHelper;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

/**
 * Registers with email and password; on success the user is stored as after a login and the main
 * screen opens.
 */
public class RegisterActivity extends BaseActivity {

	private HsDialog mDialog;
	private EditText mEmailView;
	private EditText mPasswordView;
	/**
	 * Read from the fields in attemptRegister before the task starts. They are protected so a
	 * subclass's registerCall can use them.
	 */
	protected String mEmail;
	protected String mPassword;
	private RegisterTask registerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mEmailView = (EditText) findViewById(R.id.reg_email);
		mPasswordView = (EditText) findViewById(R.id.reg_password);
		findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});
	}

	/**
	 * As the login screen: the network first, then the email and the password.
	 */
	private void attemptRegister() {
		if (Utils.isNetworkValid(this)) {
			mEmailView.setError(null);
			mPasswordView.setError(null);
			mEmail = mEmailView.getText().toString();
			mPassword = mPasswordView.getText().toString();

			boolean cancel = false;
			View focusView = null;
			// Both fields are checked even when the email fails, so both errors show. When both
			// fail, the password is checked last and gets the focus.
			if (!Utils.isEmailValid(mEmail)) {
				mEmailView.setError(getString(R.string.error_invalid_email));
				focusView = mEmailView;
				cancel = true;
			}
			// For the password, only emptiness is checked.
			if (TextUtils.isEmpty(mPassword)) {
				mPasswordView.setError(getString(R.string.error_password_required));
				focusView = mPasswordView;
				cancel = true;
			}
			if (cancel) {
				focusView.requestFocus();
			} else {
				showProgress(true);
				registerTask = new RegisterTask();
				registerTask.execute((Void) null);
			}
		} else {
			UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
		}
	}

	private void showProgress(boolean show) {
		if (show) {
			// Each attempt creates a new dialog, and cancelling that dialog cancels the running
			// task.
			mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (registerTask != null) {
						registerTask.cancel(true);
					}
				}
			});
			mDialog.show();
		} else if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private class RegisterTask extends AsyncTask<Void, Void, Boolean> {
		private Call call;
		private UserInfoBean userInfoBean = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Cancellation is checked before the call is built, before it runs and after it, so a
			// cancel at any of these steps returns false.
			if (isCancelled()) {
				return false;
			}
			// Utils.getUniqueCode supplies the mckey sent with the request.
			call = registerCall(new NetWorkService(), Utils.getUniqueCode(getBaseContext()));
			if (isCancelled()) {
				return false;
			}
			userInfoBean = HttpUtils.getResult(UserInfoBean.class, call);
			return !isCancelled();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				// call is still null if the task was cancelled before the request was built.
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			showProgress(false);
			// A cancelled or false run shows nothing. Only a completed run reaches registerResult,
			// which itself handles a null bean.
			if (!isCancelled() && success) {
				registerResult(userInfoBean);
			}
		}
	}

	protected Call registerCall(NetWorkService service, String mckey) {
		return service.userReg(mPassword, mEmail, mckey, MyApplication.getInstance().getProductId(),
				MyApplication.getInstance().getLanguage());
	}

	/**
	 * Success stores the user as not a guest and hands on to registered; a failure is shown on the
	 * email field.
	 */
	private void registerResult(UserInfoBean userInfoBean) {
		// Success needs both the flag and a user object. A null bean shows the connection-failed
		// text and a failed one shows the server message, both on the email field.
		if (userInfoBean != null && userInfoBean.isSuccess() && userInfoBean.getUser() != null) {
			UserInfo userInfo = userInfoBean.getUser();
			String email = userInfo.getEmail();
			// Registration always yields a non-guest: 0 is stored both in MyApplication and in the
			// user info.
			int isGuest = 0;
			MyApplication.getInstance().setIsGuest(isGuest);
			String balance = userInfo.getBalance();
			String uid = userInfo.getUid();
			// With a balance string, it is parsed as the long coin count; without one, the
			// overload without a balance is used. Long.valueOf throws NumberFormatException if the
			// balance or end time is not numeric.
			if (StringUtil.isNotEmpty(balance)) {
				UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, userInfo.getNickname(), userInfo.getImage(), true, isGuest, Long.valueOf(balance), userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
			} else {
				UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, userInfo.getNickname(), userInfo.getImage(), true, isGuest, userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
			}
			registered(uid, email);
		} else {
			String registerResultMsg = getString(R.string.error_login_conn_failed);
			if (userInfoBean != null) {
				registerResultMsg = userInfoBean.getMessage();
			}
			mEmailView.setError(registerResultMsg);
			mEmailView.requestFocus();
		}
	}

	/**
	 * Runs after a successful registration. The guest subclass replaces it to return a result
	 * instead of opening the main screen.
	 */
	protected void registered(String uid, String email) {
		//TalkingDataSDK
		TalkingDataAppCpa.onRegister(uid);
		//TCAgent
		TCAgent.onEvent(this, "UID", uid);
		HttpUtils.registerPush(email);
		jumpMain();
	}

	private void jumpMain() {
		MyApplication myApp = MyApplication.getInstance();
		CourseDbHelper courseHelper = new CourseDbHelper(this);
		LessonBaseBean course = courseHelper.getCourseRecordByCid(myApp.getUid(), myApp.getLanguage());
		// Stores the current time under "getPersonTime" before the main screen opens.
		SharedPreferenceUtils.getInstance(getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());
		// If there is no saved course record for this uid and language, a default course is built
		// from the app's default ids, with status 1, weight 0 and an empty version.
		if (course == null) {
			course = new LessonBaseBean();
			course.setCid(myApp.getDefaultCourseId());
			course.setVersion("");
			course.setParentID(myApp.getDefaultCourseParentId());
			course.setWeight(0);
			course.setStatus(1);
			Translation tran = new Translation();
			tran.setName(getString(R.string.default_course_name));
			course.setTranslation(tran);
		}
		// The course, saved or default, is passed as the "course" extra.
		startActivity(new Intent(getBaseContext(), MainActivity.class).putExtra("course", course));
		// The login screen closes too, so back from the main screen does not return to it.
		myApp.removeAndFinish(LoginActivity.class);
		finish();
	}
}
