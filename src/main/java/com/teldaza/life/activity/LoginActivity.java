/*
 * Signs a user in by email and password or as a guest, or sends a password-reset request, and on a
 * successful login opens MainActivity with a course. Each network call runs on a new background
 * thread that stores the reply in resultMap and posts a message code to mHandler. The handler runs
 * on the UI thread, hides the progress view and passes the reply to the matching result method. A
 * successful result method saves the user through UserInfoUtil, resets resultMap to null and hands
 * off to jumpChoice, which records the fetch time that MainActivity reads. Pressing back twice
 * within two seconds goes to the home screen.
 */
package com.teldaza.life.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.teldaza.life.R;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.Translation;
import com.teldaza.life.db.CourseDbHelper;
import com.teldaza.life.service.NetWorkService;
import com.teldaza.life.utils.SharedPreferenceUtils;
import com.teldaza.life.utils.SinaAccessTokenKeeper;
import com.teldaza.life.utils.UIUtils;
import com.teldaza.life.utils.UserInfoUtil;
import com.teldaza.life.utils.Utils;
import com.teldaza.life.widget.StringUtil;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
    /**
     * Intent extra key whose value, if given, pre-fills the email field in onCreate;
     * getStringExtra yields null when the extra is absent, and setText(null) leaves the field
     * empty.
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
    private static final String TAG = LoginActivity.class.getSimpleName();

    private String mEmail;  // E-mail
    private String mPassword; // password

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;

    /**
     * Reply of the latest network call. A worker thread writes it before posting its message code,
     * and the result methods read it on the UI thread. All three request kinds share this one
     * field, so a reply is matched to its handler only by the message code.
     */
    private HashMap<String, String> resultMap = null;
    /**
     * True during the two seconds after a first back press; a second press inside that window
     * leaves the screen.
     */
    private boolean wantExit = false;

    /**
     * Created during activity construction on the main thread, so the no-argument constructor
     * binds it to the main looper and handleMessage runs on the UI thread. Codes 0 and 3 go to
     * thirtyLoginResult with loginType 1 and 0, code 1 reports a connection failure, code 2
     * handles a guest login and code 4 a password-reset reply. Each code first hides the progress
     * view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showProgress(false);
                    thirtyLoginResult(0, 1);
                    break;
                case 1:
                    showProgress(false); // 网络连接失败
                    UIUtils.showToast(getBaseContext(),getString(R.string.error_login_conn_failed), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    showProgress(false);
                    touristLoginResult();
                    break;
                case 3:
                    showProgress(false);
                    thirtyLoginResult(0, 0);
                    break;
                case 4:
                    showProgress(false);
                    forgetPwdResult();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setText(mEmail);

        mPasswordView = (EditText) findViewById(R.id.password);
        // This goes through attemptLogin, the same as the sign-in button, so the form checks and
        // the progress view run here too.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login and IME_ACTION_SEND are the accepted action IDs; returning true marks
                // the action handled, while false lets the keyboard apply its default behaviour.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_SEND) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);

        findViewById(R.id.guest_login).setOnClickListener(new OnClickListener() {  //游客登录

            @Override
            public void onClick(View v) {
                // Guest login skips the form checks, so the progress view is shown here before the
                // request starts.
                showProgress(true);
                touristLogin();
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });


        findViewById(R.id.forget_pwd_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });
    }


    /**
     * The single View parameter matches the signature Android requires for an XML onClick handler;
     * the login screen stays on the back stack under RegisterActivity.
     */
    public void goRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.),
     * the errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Network availability is checked first; without it the form is not validated and only a
        // toast is shown.
        boolean isNetworkValid = Utils.isNetworkValid(LoginActivity.this);
        if (!isNetworkValid) { // 网络连接未建立
            UIUtils.showToast(getBaseContext(),getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
        } else {
            // Reset errors.
            mEmailView.setError(null);
            mPasswordView.setError(null);

            // Store values at the time of the login attempt.
            mEmail = mEmailView.getText().toString();
            mPassword = mPasswordView.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check for a valid password, if the user entered one.
            if (TextUtils.isEmpty(mPassword)) {   // 检验input:password是否合法
                mPasswordView.setError(getString(R.string.error_password_required));
                focusView = mPasswordView;
                cancel = true;
            }
            // This check also runs after the empty check, so an empty password ends with the
            // invalid-password error replacing the required one. Example: "abc" has length 3 < 6
            // and fails here.
            if (mPassword.length() < 6) {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                cancel = true;
            }

            // Check for a valid email address.
            if (TextUtils.isEmpty(mEmail)) {
                mEmailView.setError(getString(R.string.error_email_required));
                focusView = mEmailView;
                cancel = true;
            }
            // The email checks run after the password checks, so when both fields fail, focusView
            // ends on the email field. An empty email also has its error replaced here if
            // Utils.isEmailValid rejects it.
            if (!Utils.isEmailValid(mEmail)) {// 检验input:email是否合法
                mEmailView.setError(getString(R.string.error_invalid_email));
                focusView = mEmailView;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                showProgress(true);
                // The progress view stays up until mHandler receives code 3.
                userLogin();
            }
        }
    }

    /**
     * user login
     */
    private void userLogin() {
        // mEmail and mPassword are read on this worker thread; they were set on the UI thread just
        // before start(), so the thread sees those values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String lang = Utils.getLanguage(getApplicationContext());
                // Only the exact code "zh" is rewritten to "zh-hans"; any other language string is
                // sent unchanged.
                if ("zh".equals(lang)) {
                    lang = "zh-hans";
                }
                String productId = "LiveCourse_Android";
                NetWorkService mService = new NetWorkService();
                resultMap = mService.userLogin(mPassword, mEmail, productId, lang);
                // Code 3 always reaches thirtyLoginResult(0, 0), the email-login path; a null
                // resultMap is treated there as a connection failure.
                mHandler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * 忘记密码
     */
    public void forgetPwd() {
        // Reads the email field directly and reports problems as toasts instead of field errors;
        // the value is final so the worker thread can capture it.
        final String email = mEmailView.getText().toString();
        if (TextUtils.isEmpty(email)) {
            UIUtils.showToast(getBaseContext(),getString(R.string.error_email_required), Toast.LENGTH_SHORT);
        } else if (!Utils.isEmailValid(email)) {
            UIUtils.showToast(getBaseContext(),getString(R.string.error_invalid_email), Toast.LENGTH_SHORT);
        } else {
            showProgress(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String productId = "LiveCourse_Android";
                    String lang = Utils.getLanguage(getBaseContext());
                    if ("zh".equals(lang)) {
                        lang = "zh-hans";
                    }
                    NetWorkService mService = new NetWorkService();
                    resultMap = mService.forgetPwd(email, lang, productId);
                    // Code 4 sends the reply to forgetPwdResult.
                    mHandler.sendEmptyMessage(4);
                }
            }).start();
        }
    }

    /**
     * Shows the server's Message entry as it is; a null resultMap is reported as network
     * unavailable.
     */
    private void forgetPwdResult() {
        if (resultMap != null) {
            String forgetResultMsg = resultMap.get("Message");
            UIUtils.showToast(this, forgetResultMsg, Toast.LENGTH_SHORT);
        } else {
            UIUtils.showToast(getBaseContext(),getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading so the fade can be seen; each end listener
            // then sets the view that faded to alpha 0 to GONE.
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            // The form fades opposite to the status view: show=true gives the status view alpha 1
            // and the form alpha 0.
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press arms wantExit and returns false without calling the superclass, so the
            // normal back handling does not start; the delayed task clears the flag after 2000 ms.
            if (!wantExit) {
                wantExit = true;
                Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        wantExit = false;
                    }
                }, 2000);
                return false;
            } else {
                // A second press inside the window starts the home screen, then falls through to
                // the superclass handling.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * tourist login
     */
    private void touristLogin() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                NetWorkService mService = new NetWorkService();
                String language = Utils.getLanguage(getBaseContext());
                if ("zh".equals(language)) {
                    language = "zh-hans";
                }
                // The guest identity is the device code from Utils.getUniqueCode, sent together
                // with the language and product id.
                String mckey = Utils.getUniqueCode(getBaseContext());
                String productId = "LiveCourse_Android";
                resultMap = mService.touristLogin(mckey, language, productId);
                // Code 2 routes the reply to touristLoginResult.
                mHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    private void touristLoginResult() {
        // A reply counts as success when it is non-null and StringUtil.isEmpty reports its Success
        // entry empty. The user is then saved as a guest, with isGuest 1 and flag 1.
        if (resultMap != null && StringUtil.isEmpty(resultMap.get("Success"))) {
            String email = resultMap.get("Email");
            MyApplication application = MyApplication.getInstance();
            application.setIsGuest(1);

            String balance = resultMap.get("Balance");
            String uid = resultMap.get("Uid");
            // Two setUserInfo overloads are used, and the balance is passed only when present.
            // Long.valueOf throws NumberFormatException for a Balance or EndTime that is null or
            // not a decimal number.
            if (StringUtil.isNotEmpty(balance)) {
                UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email,
                        resultMap.get("Nickname"), resultMap.get("Image"), true, 1, Long.valueOf(balance),
                        resultMap.get("Role"), Long.valueOf(resultMap.get("EndTime")));
            } else {
                UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, resultMap.get("Nickname"),
                        resultMap.get("Image"), true, 1, resultMap.get("Role"), Long.valueOf(resultMap.get("EndTime")));
            }
            // Cleared before navigating so a later result method cannot read this reply again.
            resultMap = null;
            StatService.onEvent(this, "UID", uid);
            jumpChoice();
        } else {
            // The default message covers a null reply; a non-null reply shows its own Message
            // entry.
            String loginResultMsg = getString(R.string.error_login_conn_failed);
            if (resultMap != null) {
                loginResultMsg = resultMap.get("Message");
            }
            UIUtils.showToast(this, loginResultMsg, Toast.LENGTH_SHORT);
            resultMap = null;
        }
    }

    private void jumpChoice() {
        MyApplication application = MyApplication.getInstance();
        CourseDbHelper helper = new CourseDbHelper(this);
        // Looks up a stored course for the uid and language currently held by MyApplication.
        LessonBaseBean course = helper.getCourseRecordByCid(application.getUid(), application.getLanguage());
        // This timestamp lets MainActivity.onResume skip its profile refresh for the next 100000
        // ms.
        SharedPreferenceUtils.getInstance(getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());//记录请求时间
        // With no stored course, a default one is built from fixed values and a localized name.
        if (course == null) {
            course = new LessonBaseBean();
            course.setCid("8");
            course.setVersion("");
            course.setParentID("7");
            course.setWeight(0);
            course.setStatus(1);
            Translation tran = new Translation();
            tran.setName(getString(R.string.default_course_name));
            course.setTranslation(tran);
        }

        // The course travels as the "course" extra, which MainActivity hands to its first tab;
        // finish removes the login screen from the back stack.
        startActivity(new Intent(getBaseContext(), MainActivity.class).putExtra("course", course));
        finish();
    }

    /**
     * 登录结果处理
     *
     * @param flag      是否游客：0 否，1 是
     * @param loginType 登录管理方式：0 邮箱，1 其他平台
     */
    private void thirtyLoginResult(int flag, int loginType) {
        // The same success test as the guest path applies. Here flag sets both isGuest and the
        // user-info flag, and each call in this file passes 0.
        if (resultMap != null && StringUtil.isEmpty(resultMap.get("Success"))) {
            String email = resultMap.get("Email");
            MyApplication application = MyApplication.getInstance();
            application.setIsGuest(flag);

            String balance = resultMap.get("Balance");
            String uid = resultMap.get("Uid");
            if (StringUtil.isNotEmpty(balance)) {
                UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email,
                        resultMap.get("Nickname"), resultMap.get("Image"), true, flag, Long.valueOf(balance),
                        resultMap.get("Role"), Long.valueOf(resultMap.get("EndTime")));
            } else {
                UserInfoUtil.getInstance(getBaseContext()).setUserInfo(uid, email, resultMap.get("Nickname"),
                        resultMap.get("Image"), true, flag, resultMap.get("Role"), Long.valueOf(resultMap.get("EndTime")));
            }
            resultMap = null;

            // The UID statistics event is logged only for non-email logins.
            if (loginType != 0) {
                StatService.onEvent(this, "UID", uid);
            }
            jumpChoice();
        } else {
            // For loginType 1, a failed login also clears the saved Sina access token.
            if (loginType == 1) {
                SinaAccessTokenKeeper.clear(getBaseContext());
            }
            String loginResultMsg = getString(R.string.error_login_conn_failed);
            if (resultMap != null) loginResultMsg = resultMap.get("Message");
            // Email logins show the failure as an error on the email field and focus it; other
            // login types use a toast.
            if (loginType == 0) {
                mEmailView.setError(loginResultMsg);
                mEmailView.requestFocus();
            } else {
                UIUtils.showToast(this, loginResultMsg, Toast.LENGTH_SHORT);
            }
            resultMap = null;
        }
    }
}
