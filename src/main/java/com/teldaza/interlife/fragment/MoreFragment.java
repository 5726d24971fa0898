/*
 * Builds the "More" settings screen: it shows the user's avatar, nickname or guest label, coin
 * count and VIP state, and sends taps on each settings row to an action. onCreateView inflates the
 * layout once and caches it, so initView and initListener run only on the first call; later calls
 * detach the cached view and reuse it. onResume rereads coins and VIP state each time the fragment
 * returns to the foreground. A version check runs in AutoCheckUpdateTask, which fetches a
 * VersionBean off the main thread and passes its URL and message to askForUpdate, which may start
 * a download. Logging out and changing the language both finish each activity in MyApplication's
 * list and start a fresh entry activity.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.drawee.view.SimpleDraweeView;
import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.AboutUsActivity;
import com.teldaza.interlife.activity.AppRecommendActivity;
import com.teldaza.interlife.activity.FacebookShareActivity;
import com.teldaza.interlife.activity.GuestRegisterActivity;
import com.teldaza.interlife.activity.LoginActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.MyOrderActivity;
import com.teldaza.interlife.activity.SharedDialogActivity;
import com.teldaza.interlife.activity.StartPageActivity;
import com.teldaza.interlife.bean.UserInfo;
import com.teldaza.interlife.bean.VersionBean;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.task.DownloadNewVersionTask;
import com.teldaza.interlife.utils.Constant;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.SinaAccessTokenKeeper;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.StringUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.Call;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

/**
 * One click listener serves all eleven rows wired in initListener, and onClick dispatches on the
 * view id.
 */
@SuppressLint("NewApi")
public class MoreFragment extends Fragment implements View.OnClickListener{
	
	private TextView mUserName;
	/**
	 * Root view, kept across onCreateView calls; onActivityResult also reads it to find the
	 * create-profile row.
	 */
	private View view;
	private SimpleDraweeView mPersionImg;
	private TextView mHsBi;
	private TextView mVipFlag;
	/**
	 * Shown only while the user is a VIP, with the formatted end time set in onResume.
	 */
	private TextView vipTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and wired only once per fragment instance, so the listeners are
		// not registered twice.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_more, container,false);
			initView(view);
			initListener(view);
		}else {
			// A view can have only one parent, so the cached view must leave its old container
			// first, or adding it to the new one would throw IllegalStateException.
			if (view.getParent() != null) {
		        ((ViewGroup)view.getParent()).removeView(view);    
		    }			
		} 
		return view;
	}

	private void initView(View view) {
		mPersionImg = (SimpleDraweeView)view.findViewById(R.id.person_img);
		mHsBi = (TextView) view.findViewById(R.id.setting_hsbi_value);
		mVipFlag = (TextView)view.findViewById(R.id.setting_user_vip_value);
		vipTime = (TextView)view.findViewById(R.id.setting_user_vip_over_time);
		UserInfo userInfo = UserInfoUtil.getInstance(getActivity()).getUserInfo();
		String picture = userInfo.getImage();
		((TextView) view.findViewById(R.id.topbar_center_txt)).setText(R.string.more);
		view.findViewById(R.id.topbar_left_btn).setVisibility(View.GONE);
		view.findViewById(R.id.topbar_right_btn).setVisibility(View.GONE);
		mPersionImg.setImageURI(Uri.parse(picture));
		mUserName = (TextView)view.findViewById(R.id.setting_user_name_value);
		// A guest flag of 0 means a registered user, who sees the avatar and nickname. Any other
		// value shows the guest label and the create-profile row instead.
		if(MyApplication.getInstance().getIsGuest() == 0){
			mPersionImg.setVisibility(View.VISIBLE);
			view.findViewById(R.id.setting_create_profile).setVisibility(View.GONE);
			String userName = userInfo.getNickname();
			if(StringUtil.isEmpty(userName)){
				userName = "";
			}
			mUserName.setText(userName);
		}else{
			mPersionImg.setVisibility(View.GONE);
			view.findViewById(R.id.setting_create_profile).setVisibility(View.VISIBLE);
			mUserName.setText(R.string.tourist_str);
		}
		// This only turns the VIP flag on; onResume runs after it and also hides the flag and sets
		// the end time, so both states stay in step.
		if(UserInfoUtil.getInstance(getActivity()).getVipStatusResult()){
			mVipFlag.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener(View view) {
		view.findViewById(R.id.setting_exit).setOnClickListener(this);
		view.findViewById(R.id.setting_about_me).setOnClickListener(this);
		view.findViewById(R.id.setting_app_language).setOnClickListener(this);
		view.findViewById(R.id.setting_evaluation).setOnClickListener(this);
		view.findViewById(R.id.setting_feedback).setOnClickListener(this);
		view.findViewById(R.id.setting_update_version).setOnClickListener(this);
		view.findViewById(R.id.setting_recommend).setOnClickListener(this);
		view.findViewById(R.id.setting_create_profile).setOnClickListener(this);
		view.findViewById(R.id.setting_shared).setOnClickListener(this);
		view.findViewById(R.id.setting_clearcache).setOnClickListener(this);
		view.findViewById(R.id.setting_my_order).setOnClickListener(this);
	}
	
	/**
	 * Show whether to upgrade dialog box, the user according to their own requirements for processing
	 */
	public void askForUpdate(final String url, String msgFromServer) {
		// An empty or null URL means no update is available. AutoCheckUpdateTask passes null when
		// the request fails or the server reports no success, so both cases show the
		// latest-version toast.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(getActivity(), getString(R.string.is_the_latest_version),Toast.LENGTH_LONG).show();
		}else{
			Dialog alertDialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.app_name))
					.setMessage(StringUtil.isEmpty(msgFromServer)?getString(R.string.has_new_version):msgFromServer)
					.setPositiveButton(getString(R.string.btn_confirm),new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {		
											downLoadNewVersion(url);											
										}
								})
					.setNegativeButton(getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
										// Cancel only closes the dialog through the default
										// dismissal.
										public void onClick(DialogInterface dialog,int whichButton) {
									}
								}).create();
			alertDialog.show();
		}
	}

	public void downLoadNewVersion(String url) {
		// The download and its progress belong to DownloadNewVersionTask, with the host activity
		// as its context; this method only supplies the URL.
		DownloadNewVersionTask downloadNewVersionTask = new DownloadNewVersionTask(getActivity(), false);
		downloadNewVersionTask.execute(url);
	}

	public void installNewVersion(Long result,String fileName) {
		// Any positive result counts as success. For example, 0 or -1 with a non-empty file name
		// shows the failure toast, while an empty name shows nothing.
		if (result > 0) {
			File file = new File(fileName);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The package-archive MIME type hands the file to the system installer. The tracked
			// activities then finish so the install replaces the app with no screens left open.
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
			LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
			for (Activity activity : allAtys) {
				activity.finish();
			}
		} else {
			if (!TextUtils.isEmpty(fileName)) {
			Toast.makeText(getActivity(), getString(R.string.error_download_failed),Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Switches the app language and restarts from the start page.
	 * @param language
	 * @param local
	 */
	private void changeLanguage(String language,Locale local) {
        SharedPreferenceUtils sharedPreferenceUtils = SharedPreferenceUtils.getInstance(getActivity());
        String savedLang = sharedPreferenceUtils.getSharedKey(
                "SYSTEM_LANGUAGE", null);
        // Choosing the language already saved returns without a restart: saved "ja" and picking
        // "ja" does nothing. With nothing saved yet, any choice goes ahead.
        if (!TextUtils.isEmpty(savedLang) && language.equals(savedLang)) {
            return;
        } else {
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = local;
            // Updating the shared Resources configuration makes the rest of this process resolve
            // strings in the new locale.
            getResources().updateConfiguration(config, dm);
            // The choice is persisted under SYSTEM_LANGUAGE, the same key checked above, so the
            // next pick of this language is a no-op.
            sharedPreferenceUtils.setSharedKey("SYSTEM_LANGUAGE",
                    language);
            MyApplication.getInstance().setLanguage(null);
            LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
            for (Activity activity : allAtys) {
                activity.finish();
            }
            // Background tasks are stopped before the restart, so none of them keeps running into
            // the relaunched app.
            ThreadPoolUtil.getInstance().shutdownNow();
    		Utils.killBackProcess();
            // The app restarts at StartPageActivity so that every screen is rebuilt with the new
            // locale.
            Intent it = new Intent(getActivity(), StartPageActivity.class);
            startActivity(it);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		Activity activity = getActivity();
		if (Activity.RESULT_OK == resultCode) {
			// Request code 0 is the one passed when GuestRegisterActivity starts. After a
			// successful registration it reapplies the same guest or registered display as
			// initView, reading the nickname through getNikeName.
			switch(requestCode){
			case 0:
				if(MyApplication.getInstance().getIsGuest() == 0){
					mPersionImg.setVisibility(View.VISIBLE);
					view.findViewById(R.id.setting_create_profile).setVisibility(View.GONE);
					String userName = UserInfoUtil.getInstance(getActivity()).getNikeName();
					if(StringUtil.isEmpty(userName)){
						userName = "";
					}
					mUserName.setText(userName);
				}else{
					mPersionImg.setVisibility(View.GONE);
					view.findViewById(R.id.setting_create_profile).setVisibility(View.VISIBLE);
					mUserName.setText(R.string.tourist_str);
				}
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Coins are reread on every resume, so changes made on other screens appear when the user
		// comes back here.
		mHsBi.setText(""+UserInfoUtil.getInstance(getActivity()).getGoldNum());
		if(UserInfoUtil.getInstance(getActivity()).getVipStatusResult()){
			 mVipFlag.setVisibility(View.VISIBLE);
			 vipTime.setVisibility(View.VISIBLE);
			 // The stored end time goes through Long.valueOf and is then formatted by
			 // Utils.formatSystemTimeStamp after the localized prefix.
			 vipTime.setText((getString(R.string.vip_overtime_str))+(Utils.formatSystemTimeStamp(Long.valueOf(UserInfoUtil
					 .getInstance(getActivity()).getVipEndTime()))));
		}else{
			 mVipFlag.setVisibility(View.GONE);
			 vipTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The class is inner and non-static, so it calls getActivity and askForUpdate on the enclosing
	 * fragment. It must be created on the main thread, because its constructor builds the progress
	 * dialog.
	 */
	public class AutoCheckUpdateTask extends AsyncTask<Void, Integer, Boolean> {
		private VersionBean versionBean;
		private HsDialog mDialog;
		/**
		 * The in-flight HTTP call is kept so onCancelled can abort it.
		 */
		private Call call;

	    
	    public AutoCheckUpdateTask(){
	    	mDialog = new HsDialog(getActivity(),R.style.pop_dialog,getString(R.string.checking_for_update),true,false);
	    	// When the user cancels the progress dialog, the task is cancelled too, with
	    	// interruption allowed.
	    	mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dissmissDialog();
					AutoCheckUpdateTask.this.cancel(true);
				}
			});
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mDialog.show();
	    }

	    @Override
	    protected Boolean doInBackground(Void... param) {
	    	// Cancellation is checked between each network step, so a cancel stops the work before
	    	// the next request or parse starts.
	    	if(isCancelled()){
	    		return false;
	    	}
	        NetWorkService mService = new NetWorkService();
	        String appVerision = Utils.getVersionName(MyApplication.getInstance());
	    	call = mService.autoCheckUpdate(MyApplication.getInstance().getLanguage(), appVerision,MyApplication.getInstance().getProductId());
	    	if(isCancelled()){
	    		return false;
	    	}
    		versionBean=HttpUtils.getResult(VersionBean.class, call);
    		if(isCancelled()){
    			return false;
    		}
	        return true;
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	// AsyncTask calls this instead of onPostExecute after cancel, so the pending call is
	    	// cancelled here.
	    	super.onCancelled();
	    	if(call != null){
	    		call.cancel();
	    	}
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	        dissmissDialog();
	        // If the fragment has been detached, getActivity is null and no dialog or toast could
	        // be shown, so the result is dropped.
	        if(isCancelled() || getActivity() == null){
	        	return ;
	        }
	        // Only a bean whose isSuccess is true supplies a URL and message; anything else goes
	        // to askForUpdate as null, which shows the latest-version toast.
	        if(versionBean != null && versionBean.isSuccess()){
	        	askForUpdate(versionBean.getAppURL(),versionBean.getMessage());
	        }else{
	        	askForUpdate(null,null);
	        }
	    }
	    
	    private void dissmissDialog(){
	    	if(mDialog != null){
	    		mDialog.dismiss();
	    	}
	    }
	}

	/**
	 * Shows the clear-cache popup window; tapping it dismisses it.
	 */
	@SuppressLint("InflateParams") 
	private void showClearCacheView() {
		// Inflated with a null root because the popup window becomes the parent, hence the
		// InflateParams suppression.
		View showPopView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_clear_cache, null);
		final PopupWindow showPop = new PopupWindow(showPopView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A PopupWindow needs a background drawable to handle outside touches and the back key for
		// dismissal, even when the drawable is transparent.
		showPop.setBackgroundDrawable(new ColorDrawable());
		// mUserName serves only as a window anchor. The popup fills the screen and is centered,
		// with no offset.
		showPop.showAtLocation(mUserName, Gravity.CENTER, 0, 0);
		// Focusable is set after the popup is shown, so update() is needed to apply it to the
		// window on screen.
		showPop.setFocusable(true);
		showPop.update();
		showPop.setOutsideTouchable(true);
		LinearLayout lin_main = (LinearLayout) showPopView.findViewById(R.id.lin_main);
		lin_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_exit: 
			// Logout order: reset the language and exit status, zero the message time and count,
			// and clear the Facebook and Weibo tokens. Then finish the tracked activities, stop
			// the thread pool and open LoginActivity.
			Utils.setLanguage(getActivity());
			UserInfoUtil.getInstance(getActivity()).setExitStatus();
			SharedPreferenceUtils.getInstance(getActivity()).setSharedLongKey("getMessageTime",0L);
			SharedPreferenceUtils.getInstance(getActivity()).setSharedKey("msg_count", 0);
			
			Session session=Session.getActiveSession();
			if(session != null){
			   session.closeAndClearTokenInformation();
			}
			
			SinaAccessTokenKeeper.clear(getActivity());
			
			LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
	        for(Activity activity : allAtys){
	            // finish() only schedules each close, so this fragment's activity can still launch
	            // LoginActivity afterward.
	            activity.finish();
	        }
			ThreadPoolUtil.getInstance().shutdownNow();
			Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
			startActivity(loginIntent);
			break;
			
		case R.id.setting_about_me:
			Intent aboutUs = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(aboutUs);
			break;
		
		case R.id.setting_app_language:
			new AlertDialog.Builder(getActivity())
            .setTitle(R.string.language_str)
            .setItems(R.array.language_array,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // The indices must match the order of R.array.language_array: 0
                            // English, 1 Japanese, 2 Korean, 3 Chinese. Any other index is
                            // ignored.
                            switch (which) {
                            case 0:
                                changeLanguage("en",
                                        Locale.ENGLISH);
                                break;
                            case 1:
                                changeLanguage("ja",
                                        Locale.JAPANESE);
                                break;
                            case 2:
                                changeLanguage("ko",
                                        Locale.KOREAN);
                                break;
                            case 3:
                                changeLanguage("zh",
                                        Locale.CHINESE);
                                break;
                            default:
                                break;
                            }
                        }
                    })
            .setNegativeButton(R.string.btn_cancel, null).show();
		  break;
		  
		case R.id.setting_evaluation:
			// The market URI opens a store app. If no app can handle it, ActivityNotFoundException
			// falls back to an email composed to Constant.RATEUS_EMAIL_TO.
			try {
		    	Uri uri = Uri.parse("market://details?id=com.teldaza.hskfour");
		        Intent intent = new Intent("android.intent.action.VIEW", uri);
		        // NEW_TASK opens the store page in its own task, apart from this app's back stack.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
		    } catch (ActivityNotFoundException e) {
		    	// The body opens with two blank lines to leave room for the user's text. App name,
		    	// version, language and Android release follow, one per line, for example
		    	// "version:V 2.1".
		    	StringBuffer text = new StringBuffer();
		    	text.append("\n\n").append("app name:").append(getString(R.string.app_name)).append("\n")
		    	    .append("version:").append("V ").append(Utils.getVersionName(getActivity())).append("\n")
		    	    .append("language:").append(Utils.getLanguage(getActivity())).append("\n")
		    	    .append("from:android ").append(Build.VERSION.RELEASE);
		    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    	emailIntent.setData(Uri.parse("maillto:"));
		    	emailIntent.putExtra(Intent.EXTRA_EMAIL, Constant.RATEUS_EMAIL_TO);
		    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi");
		    	emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
		    	emailIntent.setType("message/rfc822");
		    	startActivity(Intent.createChooser(emailIntent, "Email"));
		    }
			break;
			
		// The braces give this case its own scope, so text and emailIntent can be declared again
		// without clashing with the evaluation case.
		case R.id.setting_feedback:{
		    StringBuffer text = new StringBuffer();
			text.append("\n\n").append("app name:").append(getString(R.string.app_name)).append("\n")
			    .append("version:").append("V ").append(Utils.getVersionName(getActivity())).append("\n")
			    .append("language:").append(Utils.getLanguage(getActivity())).append("\n")
			    .append("from:android ").append(Build.VERSION.RELEASE);
        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	emailIntent.setData(Uri.parse("maillto:"));
        	emailIntent.putExtra(Intent.EXTRA_EMAIL, Constant.FEEDBACK_EMAIL_TO);
        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi");
        	emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        	emailIntent.setType("message/rfc822");
        	startActivity(Intent.createChooser(emailIntent, "Email"));
			break;
			}
		case R.id.setting_update_version:
			AutoCheckUpdateTask checkTask = new AutoCheckUpdateTask();
			// On API 11 and later the check goes on the shared thread pool, so it is not queued
			// behind other tasks on the serial default executor.
			if (Build.VERSION.SDK_INT >= 11) {
				checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				checkTask.execute();
			}
			break;
		case R.id.setting_recommend:
			startActivity(new Intent(getActivity(),AppRecommendActivity.class));
			break;
		case R.id.setting_create_profile:
			// Request code 0 is matched in onActivityResult, which refreshes the name row after
			// registration.
			startActivityForResult(new Intent(getActivity(),GuestRegisterActivity.class), 0);
			break;
			
        case R.id.setting_shared :
               new AlertDialog.Builder(getActivity())
                  .setTitle(R.string.share)
                  .setItems(R.array.shared_array, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The indices follow R.array.shared_array: 0 opens Facebook sharing, and 1
						// opens the Weibo share dialog only if checkEnvironment(true) reports
						// Weibo ready. Other indices do nothing.
						switch(which){
						case 0:
							startActivity(new Intent(getActivity(),FacebookShareActivity.class));
							break;
							
						case 1:
	            		    IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), getString(R.string.sina_key));
	           		        boolean isInstallWeibo =  mWeiboShareAPI.checkEnvironment(true);
	           		        if(isInstallWeibo){
			           		     Intent intent = new Intent(getActivity(),SharedDialogActivity.class);
			           		     intent.putExtra("flag",0);
			           		     startActivity(intent);
	           		        }
							break;
						}
					}
				}).setNegativeButton(R.string.btn_cancel, null).show() ;
           	  break;
           	  
			case R.id.setting_clearcache:
				// Opens only the clear-cache popup that showClearCacheView builds.
				showClearCacheView();
				break;
			
			case R.id.setting_my_order:
				startActivity(new Intent(getActivity(),MyOrderActivity.class));
				break;
		}
	}
}
