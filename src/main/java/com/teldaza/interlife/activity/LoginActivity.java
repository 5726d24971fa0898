/*
 * Drives the sign-in screen: it reads an email and password, validates them locally, then runs a
 * background task that asks a network service for either an account login or a guest login, or
 * runs a separate task that requests a password reset. Each task stores its pending HTTP Call in
 * the shared call field, so the progress dialog's cancel listener can abort it along with the
 * task. On a successful response the user data is saved through UserInfoUtil, analytics events are
 * sent, push is registered for the email, and jumpChoice opens MainActivity with a course record
 * before finishing this screen. Pressing back twice within two seconds finishes every tracked
 * activity.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.BaseBean;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.bean.UserInfo;
import com.teldaza.interlife.bean.UserInfoBean;
import com.teldaza.interlife.db.CourseDbHelper;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.LinkedList;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	
	/**
	 * Created anew on each showProgress(true, ...) call; only the latest instance is kept, and
	 * showProgress(false, ...) dismisses that one.
	 */
	private HsDialog mDialog;

    /**
     * Keep track of the login task to ensure we can cancel it if requested.
     */
    private LoginTask loginTask;
    /**
     * Pending password-reset task; the dialog's cancel listener cancels it when the dialog was
     * opened with a non-zero flag.
     */
    private ForgetTask forgetTask;

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;

    // Values for email and password at the time of the login attempt.
    private String mEmail;
    /**
     * Snapshots read by LoginTask on its background thread; attemptLogin fills them before
     * userLogin starts the task, so edits made after that do not change the request.
     */
    private String mPassword;
    /**
     * Set by the first back press and cleared two seconds later; a second press while it is true
     * exits the app.
     */
    private boolean wantExit = false;

	/**
	 * Intent extra key whose value prefills the email field in onCreate.
	 */
	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setText(mEmail);

        mPasswordView = (EditText) findViewById(R.id.password);
        // Submitting from the keyboard with the login action or the send IME action starts the
        // same login as the sign-in button; other actions return false so default handling goes
        // on.
        mPasswordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                    	boolean returnVal = false;
                        if (id == R.id.login || id == EditorInfo.IME_ACTION_SEND) {
                            attemptLogin();
                            returnVal = true;
                        }
                        return returnVal;
                    }
                });
        //游客登录
        findViewById(R.id.guest_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touristLogin();
			}
		});
        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });
        findViewById(R.id.forget_pwd_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPwd();
			}
		});
    }

    /**
     * Takes a View so it can serve as a click handler; opens the registration screen without
     * finishing this one.
     */
    public void goRegister(View view){
    	Intent indent = new Intent(this,RegisterActivity.class);
    	this.startActivity(indent);
    }
    /**
     * Checks connectivity first and otherwise only shows a toast. Old errors are cleared, then
     * both fields are checked; when both fail, focus goes to the password field because it is
     * checked last. Only when both pass does userLogin open the dialog and start the task.
     */
    public void attemptLogin() {
    	
    	boolean isOnline = Utils.isNetworkValid(this);
    	if(isOnline){
    		mEmailView.setError(null);
            mPasswordView.setError(null);

            // Store values at the time of the login attempt.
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
    	    	// Show a progress spinner, and kick off a background task to
    	        // perform the user login attempt.
    			userLogin();
            }
    	}else{
    		UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
    	}
    }

    /**
     * Reads the email straight from the field rather than from mEmail, so it works before any
     * login attempt. An empty email and a malformed one get different toasts, and only a valid one
     * opens the dialog with flag 1 and starts ForgetTask.
     */
    public void forgetPwd() {
        String email = mEmailView.getText().toString();
        if (TextUtils.isEmpty(email)) {
            UIUtils.showToast(getBaseContext(), getString(R.string.error_email_required), Toast.LENGTH_SHORT);
        } else if (!Utils.isEmailValid(email)) {
            UIUtils.showToast(getBaseContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT);
        } else {
            LoginActivity.this.showProgress(true, 1);
            forgetTask = new ForgetTask(email);
            forgetTask.execute((Void) null);
        }
    }

    /**
     * Shows or dismisses the progress dialog; cancelling it cancels the running request.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, final int flag) {
    	// Flag 0 marks a login request and also goes to HsDialog's fourth argument; any other
    	// value marks the reset request. On cancel the shared call is cancelled first, then the
    	// matching task, so both a running HTTP request and the task's isCancelled checkpoints
    	// stop.
    	if(show){
    		mDialog = new HsDialog(this, R.style.pop_dialog, "", (flag == 0), false);
    		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				if(call != null){
    					call.cancel();
    				}
    				if(flag == 0){
    					if(loginTask != null){
    			            loginTask.cancel(true);
    			        }
    				}else{
                        if(forgetTask != null){
                            forgetTask.cancel(true);
                        }
                    }
    			}
    		});
    		mDialog.show();
    	}else{
    		// The null check covers a dismissal before any dialog was ever shown.
    		if(mDialog != null){
    			mDialog.dismiss();
    		}
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
    	// The first press only warns and returns without calling super, so the activity stays
    	// open; a second press within two seconds shuts down the thread pool, finishes every
    	// activity in the application's list, then falls through to super.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(!wantExit){
    			wantExit = true;
    			Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
    			new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						wantExit = false;
					}
				}, 2000);
    			return flag;
    		}else{
    			ThreadPoolUtil.getInstance().shutdownNow();
    			LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
    	    	for (Activity activity : allAtys) {
    	    		activity.finish();
    			}
    		}
    	}
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * Most recent network Call from either task; shared so the dialog's cancel listener can abort
     * whichever request is running. It is written on background threads and read on the UI thread.
     */
    private Call call;
    /**
     * LoginTask flag 1 selects the guest request and guest result handling; flag 0, used by
     * userLogin, selects the email and password login.
     */
    private void touristLogin(){
    	showProgress(true, 0);
        loginTask = new LoginTask(1);
        loginTask.execute((Void) null);
    }
    private void userLogin(){
    	showProgress(true, 0);
        loginTask = new LoginTask(0);
        loginTask.execute((Void) null);
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
    	/**
    	 * 0 means account login with mEmail and mPassword; any other value means guest login.
    	 */
    	private int flag;
    	/**
    	 * Filled by doInBackground and read in onPostExecute; it stays null when no call was built
    	 * or HttpUtils.getResult gave null.
    	 */
    	private UserInfoBean userInfoBean = null;

    	public LoginTask(int flag){
    		this.flag = flag;
    	}
        @Override
        protected Boolean doInBackground(Void... params) {
        	// isCancelled is checked between each slow step so a cancel from the dialog stops work
        	// early; a cancelled run returns false.
        	if(isCancelled()){
        		return false;
        	}
        	NetWorkService mService = new NetWorkService();
        	String language = MyApplication.getInstance().getLanguage();
        	// Device code sent with both login requests.
        	String mckey = Utils.getUniqueCode(getBaseContext());
        	
        	if(isCancelled()){
        		return false;
        	}
        	if(flag == 0){
        		call = mService.userLogin(mPassword, mEmail, MyApplication.getInstance().getProductId(), language, mckey);
        	}else{
        		call = mService.touristLogin(MyApplication.getInstance().getProductId(), language, mckey);
        	}
        	
        	if(isCancelled()){
        		return false;
        	}
        	if(call != null){
        		// Parses the call's response into a UserInfoBean through HttpUtils.
        		userInfoBean = HttpUtils.getResult(UserInfoBean.class, call);
        	}
        	if(isCancelled()){
        		return false;
        	}
            // True only means the task ran to the end; whether the server accepted the login is
            // decided later from userInfoBean.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The dialog is dismissed whatever the outcome; results are handled only when the task
            // was not cancelled and returned true.
            showProgress(false, 0);
            if(!isCancelled() && success){
            	if(flag == 0){
    				// Account login goes through thirtyLoginResult with flag 0 and isGuest 0,
    				// which records a non-guest user, sends a login analytics event and shows
    				// failures as an error on the email field.
    				LoginActivity.this.thirtyLoginResult(0,0,userInfoBean);
    			}else{
    				LoginActivity.this.touristLoginResult(userInfoBean);
    			}
            }
        }
    }

    /**
     * On success stores the user with guest state 1; the balance is parsed with Long.valueOf only
     * when non-empty, otherwise the setUserInfo overload without a balance is used.
     */
    private void touristLoginResult(UserInfoBean userInfoBean){
    	if(userInfoBean != null && userInfoBean.isSuccess()){
			UserInfo userInfo = userInfoBean.getUser();
			if(userInfo != null){
				String email = userInfo.getEmail();
                int isGuest = 1;
                MyApplication.getInstance().setIsGuest(isGuest);
                String balance = userInfo.getBalance();
                String uid = userInfo.getUid();
                if(StringUtil.isNotEmpty(balance)){
                    UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, userInfo.getNickname(), userInfo.getImage(), true, isGuest, Long.valueOf(balance), userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
                }else{
                    UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, userInfo.getNickname(), userInfo.getImage(), true, isGuest, userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
                }
				// Registration analytics fire only when this uid differs from the last stored
				// touristId, so the same guest uid is counted once; the new uid is then saved for
				// the next comparison.
				String touristId = SharedPreferenceUtils.getInstance(getBaseContext()).getSharedKey("touristId", null);
				if(!uid.equals(touristId)){
			    	//TalkingDataSDK
					TalkingDataAppCpa.onRegister(uid);
					//TCAgent
					TCAgent.onEvent(this, "UID", uid);
			    	SharedPreferenceUtils.getInstance(getBaseContext()).setSharedKey("touristId", uid);
				}

			    HttpUtils.registerPush(email);
			    jumpChoice();
			}
		}else{
			// The server message is preferred; the generic connection-failure string is used only
			// when no bean came back.
			String loginResultMsg = getString(R.string.error_login_conn_failed);
			if(userInfoBean != null){
				loginResultMsg = userInfoBean.getMessage();
			}
			UIUtils.showToast(this, loginResultMsg, Toast.LENGTH_SHORT);
		}
    }
    
    /**
     * Looks up the saved course record for the current uid and language; with none, builds a
     * default course from the application's default ids and a localized name. Storing
     * getPersonTime here lets MainActivity.onResume skip an immediate profile refresh, and finish
     * keeps back navigation from returning to this screen.
     */
    private void jumpChoice(){
    	final MyApplication myApp = MyApplication.getInstance();
		final CourseDbHelper courseHelper = new CourseDbHelper(this);
        LessonBaseBean course = courseHelper.getCourseRecordByCid(myApp.getUid(), myApp.getLanguage());
        SharedPreferenceUtils.getInstance(getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());
        if(course == null){
        	course = new LessonBaseBean();
        	course.setCid(MyApplication.getInstance().getDefaultCourseId());
        	course.setVersion("");
        	course.setParentID(MyApplication.getInstance().getDefaultCourseParentId());
        	course.setWeight(0);
        	course.setStatus(1);
        	Translation tran = new Translation();
        	tran.setName(getString(R.string.default_course_name));
        	course.setTranslation(tran);
        }
		startActivity(new Intent(getBaseContext(), MainActivity.class).putExtra("course", course));
		finish();
    }
    
	/**
	 * flag is stored as the guest state; isGuest picks the analytics (non-zero: register events,
	 * zero: login event) and the failure display (zero: error on the email field, otherwise a
	 * toast). The only call here passes 0 for both.
	 */
	private void thirtyLoginResult(final int flag, final int isGuest, UserInfoBean userInfoBean){
		if(userInfoBean != null && userInfoBean.isSuccess()){
			UserInfo userInfo = userInfoBean.getUser();
			if(userInfo != null){
                String email = userInfo.getEmail();
				MyApplication myApp = MyApplication.getInstance();
                myApp.setIsGuest(flag);
                String balance = userInfo.getBalance();
                String uid = userInfo.getUid();
                if(StringUtil.isNotEmpty(balance)){
                    UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, userInfo.getNickname(), userInfo.getImage(), true, flag, Long.valueOf(balance), userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
                }else{
                    UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, userInfo.getNickname(), userInfo.getImage(), true, flag, userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
                }
				if(isGuest != 0){
					//TalkingDataSDK
					TalkingDataAppCpa.onRegister(uid);
					//TCAgent
					TCAgent.onEvent(this, "UID", uid);
				}else{
                    TalkingDataAppCpa.onLogin(uid);
                }
			    HttpUtils.registerPush(email);
			    jumpChoice();
			}
		}else{
			String loginResultMsg = getString(R.string.error_login_conn_failed);
			if(userInfoBean != null){
				loginResultMsg = userInfoBean.getMessage();
			}
			if(isGuest == 0){
				mEmailView.setError(loginResultMsg);
				mEmailView.requestFocus();
			}else{
				UIUtils.showToast(this, loginResultMsg, Toast.LENGTH_SHORT);
			}
		}
	}

    /**
     * Same cancel-checkpoint pattern as LoginTask, but sends a reset request for the given email
     * and parses a BaseBean.
     */
    private class ForgetTask extends AsyncTask<Void, Void, Boolean> {
        private String email;
        private BaseBean baseBean = null;

        public ForgetTask(String email) {
            this.email = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }
            String lang = MyApplication.getInstance().getLanguage();
            NetWorkService mService = new NetWorkService();

            if (isCancelled()) {
                return false;
            }
            call = mService.forgetPwd(email, lang, MyApplication.getInstance().getProductId());

            if (isCancelled()) {
                return false;
            }
            if (call != null) {
                baseBean = HttpUtils.getResult(BaseBean.class, call);
            }
            if (isCancelled()) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Closed with flag 0; the flag only matters when showing, so the reset dialog is
            // dismissed the same way.
            LoginActivity.this.showProgress(false, 0);
            if (!isCancelled() && aBoolean) {
                // A null bean after a completed run is reported as network unavailable; otherwise
                // the server's message is shown whatever its success state.
                if (baseBean != null) {
                    String forgetResultMsg = baseBean.getMessage();
                    UIUtils.showToast(LoginActivity.this, forgetResultMsg, Toast.LENGTH_SHORT);
                } else {
                    UIUtils.showToast(LoginActivity.this.getBaseContext(), LoginActivity.this.getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
