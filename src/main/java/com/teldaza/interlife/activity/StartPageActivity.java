/*
 * Runs the app's launch screen. On the first launch after a version change it shows a five-page
 * guide with a row of dots. Otherwise it goes through login(), which redirects straight away or
 * first checks for an update. redirect and jumpChoice send a signed-in user to MainActivity and
 * anyone else to LoginActivity, delaying so that the screen stays up about five seconds after
 * timeAnchor. An accepted update starts a download that reports back through installNewVersion,
 * and onResume then picks up the redirect; timeAnchor, handler and downloadFinished are shared
 * along this path.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.bean.VersionBean;
import com.teldaza.interlife.db.CourseDbHelper;
import com.teldaza.interlife.service.Actions;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.task.DownloadNewVersionTask;
import com.teldaza.interlife.utils.FileUtils;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.StringUtil;
import com.newrelic.agent.android.NewRelic;
import com.squareup.okhttp.Call;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.util.LinkedList;

public class StartPageActivity extends BaseActivity implements Actions {
	/**
	 * Guide pages keyed by index 0..4. Only initPager creates this, so it stays null when the
	 * guide is skipped, which onDestroy checks for.
	 */
	private SparseArray<View> views;
	private AutoCheckUpdateTask autoTask;
	private LinearLayout mDotsLayout;
	/**
	 * Start of the minimum five-second display window; set in initView and moved ahead in onResume
	 * after a download.
	 */
	private Long timeAnchor;
	/**
	 * pics and txts are parallel: page i takes pics[i] and txts[i], so they need equal length;
	 * pics.length sets how many pages and dots there are.
	 */
	private int[] pics = { R.drawable.guide_page1, R.drawable.guide_page2,
			R.drawable.guide_page3, R.drawable.guide_page4,
			R.drawable.guide_page5 };
	private int[] txts = { R.string.guide_1, R.string.guide_2,
			R.string.guide_3, R.string.guide_4, R.string.guide_5 };
	/**
	 * Set by installNewVersion so that onResume knows to continue the redirect when the screen
	 * comes back.
	 */
	private boolean downloadFinished = false;
	/**
	 * Created on the thread that builds the activity, so the delayed jumps run there; onDestroy
	 * drops all pending ones.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startpage);
		initView();
		XGPushConfig.enableDebug(this, false);

		Utils.setLanguage(MyApplication.getInstance());
		// 注册推送账号
		HttpUtils.registerPush(UserInfoUtil.getInstance(getApplicationContext())
				.getEmail());

		NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this.getApplication());

	}

	private void initView() {
		ViewPager mPage = (ViewPager) findViewById(R.id.pager);
		mDotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
		// Set before the branch so both the guide path and the login path measure their delay from
		// here.
		timeAnchor = System.currentTimeMillis();
		try {
			int version = Utils.getVersionCode(getBaseContext());
			SharedPreferenceUtils sharedPreferenceUtils = SharedPreferenceUtils
					.getInstance(this);
			int spV = sharedPreferenceUtils
					.getSharedKeyInt("versionCode");
			// 首次进入且版本号不同时显示引导页
			if (!sharedPreferenceUtils.getSharedKeyB("firstEntry")
					&& version != spV) {
				// Guide branch. firstEntry is written true below and nothing in this class resets
				// it, so once it is set, later launches go to login() whatever the version code.
				fileNoMedia();
				initPager();
				initDots();
				mPage.setVisibility(View.VISIBLE);
				mPage.setAdapter(new ImagePagerAdapter(views));
				mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Marks exactly the dot at the selected position and clears every other
						// one.
						for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
							if (i == position) {
								mDotsLayout.getChildAt(i).setSelected(true);
							} else {
								mDotsLayout.getChildAt(i).setSelected(false);
							}
						}
					}
				});
				// The guide path does not call login(); it waits for the start button on the last
				// page.
				sharedPreferenceUtils.setSharedKey("versionCode", version);
				sharedPreferenceUtils.setSharedKey("firstEntry", true);

			} else {
				login();
			}
		} catch (Exception e) {
			// An exception here is only printed, and no guide or redirect follows.
			e.printStackTrace();
		}
	}

	/** 登录 */
	@SuppressLint("NewApi")
	private void login() {
		// 判断是否需要自动升级
		fileNoMedia();
		// GooglePlay 版本不做自动更新检查
		if ("GooglePlay".equals("GooglePlay")) {
			// Passes false so the five-second minimum still applies.
			redirect(false);
		} else {
			autoTask = new AutoCheckUpdateTask();
			autoTask.execute(new Void[] {});
		}
	}

	/** 跳转登录页 */
	private void redirect(final boolean isStart) {
		// 如果为自动登录直接跳转到主页
		boolean isSignIn = UserInfoUtil.getInstance(this).getSignStatus();
		// jumpChoice applies its own wait before opening MainActivity.
		if (isSignIn) {// 有用户信息，并且是否自动登录
			jumpChoice();
		} else {// 无用户信息，或用户没有选择自动登录
			// isStart is true only from the guide's start button, which skips the wait.
			if (isStart) {// 立即跳转
				startLoginActivity();
			} else {
				// Example: 3200 ms elapsed gives remainTime 1800, so LoginActivity opens 1800 ms
				// later; 4600 ms elapsed gives 400, which is ≤ 500, so it opens at once.
				Long remainTime = 5000 - (System.currentTimeMillis() - timeAnchor);
				if (remainTime <= 500) {
					startLoginActivity();
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startLoginActivity();
						}
					}, remainTime);
				}
			}
		}
	}

	private void startLoginActivity() {
		Intent intent = new Intent(getBaseContext(), LoginActivity.class);
		startActivity(intent);
		// Finishing takes this screen off the back stack, so Back from login does not return here.
		finish();
	}

	private void initDots() {
		int count = pics.length;
		// LinearLayout.LayoutParams takes pixels, giving 12×12 px dots with 10 px side margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
		params.setMargins(10, 0, 10, 0);
		for (int j = 0; j < count; j++) {
			ImageButton btn = new ImageButton(this);
			btn.setLayoutParams(params);
			btn.setBackgroundResource(R.drawable.doc_selector);
			mDotsLayout.addView(btn);
		}
		// The first dot starts selected to match the pager's initial page 0; this needs pics to be
		// non-empty.
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	@SuppressLint("InflateParams")
	private void initPager() {
		views = new SparseArray<View>();
		final int size = pics.length;
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < size; i++) {
			// Inflated with no parent; the ViewPager attaches it later in instantiateItem.
			View imageLayout = inflater
					.inflate(R.layout.item_guide_image, null);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			imageView.setImageResource(pics[i]);

			TextView tv = (TextView) imageLayout
					.findViewById(R.id.page_start_txt);
			tv.setText(txts[i]);

			TextView mStartBtn = (TextView) imageLayout
					.findViewById(R.id.page_start_btn);
			// Only the last page shows the start button; INVISIBLE rather than GONE keeps the
			// layout the same on every page.
			if (i != size - 1) {
				mStartBtn.setVisibility(View.INVISIBLE);
			} else {
				mStartBtn.setVisibility(View.VISIBLE);
				mStartBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						redirect(true);
					}
				});
			}
			// Keys arrive in increasing order, so append keeps the SparseArray sorted.
			views.append(i, imageLayout);
		}
	}

	private void fileNoMedia() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the thread pool so the file work stays off the UI thread.
				new FileUtils().createNoMediaFile(null);
			}
		});
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private SparseArray<View> views;

		ImagePagerAdapter(SparseArray<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached but stays in views, so instantiateItem can add the same
			// instance again.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(views.get(position));
			// The page key is the view itself, which is why isViewFromObject compares with equals.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * No adapter state is kept; pages are rebuilt from views.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/** 自动更新 */
	public class AutoCheckUpdateTask extends
			AsyncTask<Void, Integer, Boolean> {
		/**
		 * Kept so that onCancelled can cancel the request while it is in flight.
		 */
		private Call call;
		private VersionBean versionBean;

		@Override
		protected Boolean doInBackground(Void... param) {
			// Cancellation is checked between the slow steps so a cancelled task stops early.
			if (isCancelled()) {
				return false;
			}
			NetWorkService mService = new NetWorkService();
			String versionName = Utils.getVersionName(StartPageActivity.this);
			call = mService.autoCheckUpdate(MyApplication.getInstance()
					.getLanguage(), versionName, MyApplication.getInstance()
					.getProductId());
			if (isCancelled()) {
				return false;
			}
			versionBean = HttpUtils.getResult(VersionBean.class,
					call);
			if (isCancelled()) {
				return false;
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// call is still null if the task was cancelled before the request was created.
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean result is not used; the outcome comes only from versionBean.
			if (isCancelled()) {
				return;
			}
			if (versionBean != null && versionBean.isSuccess()) {
				askForUpdate(versionBean.getAppURL(), versionBean.isMust(),
						versionBean.getMessage());
			} else {
				// A failed or missing response gives a null url, and askForUpdate then redirects
				// at once.
				askForUpdate(null, false, null);
			}
		}
	}

	/**
	 * 更新检查 *
	 * 
	 * @param url
	 *            新版下载地址 *
	 * @param isCancel
	 *            点击取消是否退出程序
	 */
	public void askForUpdate(final String url, final boolean isCancel,
			String msgFromServer) {
		// A null or empty url means there is no update to offer.
		if (!TextUtils.isEmpty(url)) {
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name))
					.setMessage(
							StringUtil.isEmpty(msgFromServer) ? 
									getString(R.string.has_new_version): msgFromServer)
					.setPositiveButton(getString(R.string.btn_confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// isCancel goes to the task, which reports back through
									// installNewVersion.
									downLoadNewVersion(url, isCancel);
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							isCancel ? getString(R.string.setting_exit)
									: getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Forced update: the Exit button shuts down the thread pool,
									// finishes every tracked activity and kills the process.
									if (isCancel) {
										// 退出应用
										ThreadPoolUtil.getInstance()
												.shutdownNow();
										LinkedList<Activity> allAtys = MyApplication
												.getInstance().getAllAtys();
										for (Activity activity : allAtys) {
											activity.finish();
										}
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									} else {
										redirect(false);
									}
								};
							}).create();
			// A forced dialog cannot be closed by an outside touch, Back or any key; onKey
			// consumes every key, so only the buttons work.
			if (isCancel) {
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// 强制更新时拦截所有按键
								return true;
							}
						});
			} else {
				// For an optional update, dismissing with Back or an outside touch continues like
				// the Cancel button.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						redirect(false);
					}
				});
			}
			alertDialog.show();
		} else {
			redirect(false);
		}
	}

	/** 下载最新版apk */
	public void downLoadNewVersion(String url, boolean isCancel) {
		DownloadNewVersionTask downloadNewVersionTask = new DownloadNewVersionTask(
				this, isCancel);
		downloadNewVersionTask.execute(new String[] { url });
	}

	/** 进入MainActivity */
	private void jumpChoice() {
		MyApplication app = MyApplication.getInstance();
		CourseDbHelper helper = new CourseDbHelper(this);
		// May return null when no record exists for this uid and language; jump then builds a
		// default course.
		final LessonBaseBean course = helper.getCourseRecordByCid(
				app.getUid(), app.getLanguage());
		// Same timing rule as redirect: jump now if at most 500 ms remain, otherwise wait out the
		// rest.
		Long remainTime = 5000 - (System.currentTimeMillis() - timeAnchor);
		if (remainTime <= 500) {
			jump(course);
			this.finish();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					jump(course);
					StartPageActivity.this.finish();
				}
			}, remainTime);
		}
	}

	private void jump(LessonBaseBean course) {
		// A null course is replaced by the app's default course id and parent id, an empty
		// version, weight 0, status 1 and the default course name string.
		if (course == null) {
			course = new LessonBaseBean();
			course.setCid(MyApplication.getInstance()
					.getDefaultCourseId());
			course.setVersion("");
			course.setParentID(MyApplication.getInstance()
					.getDefaultCourseParentId());
			course.setWeight(0);
			course.setStatus(1);

			Translation tran = new Translation();
			tran.setName(this.getString(R.string.default_course_name));
			course.setTranslation(tran);
		}
		startActivity(new Intent(getBaseContext(), MainActivity.class)
				.putExtra("course", course));
	}

	@Override
	public void installNewVersion(Long result, String fileName) {
		downloadFinished = true;
		// A download with result ≤ 0 is a failure; the toast shows only when a file name was
		// given, and then the normal redirect runs.
		if (result <= 0) {
			if (!TextUtils.isEmpty(fileName)) {
				Toast.makeText(this, getString(R.string.error_download_failed), Toast.LENGTH_LONG).show();
			}
			redirect(false);
		} else if (result > 0) {
			// The downloaded file is opened with the package-archive MIME type through a file URI
			// so the installer handles it; this screen then finishes.
			File file = new File(fileName);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
			finish();

		} else if (!TextUtils.isEmpty(fileName)) {
            Toast.makeText(this, getString(R.string.error_download_failed), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a download, the redirect runs again when the user comes back. With the anchor 1000
		// ms ahead, remainTime right away is about 5000 + 1000 = 6000 ms.
		if (downloadFinished) {
			// 由于最小耗时为5秒，需要从当前时间上推迟1秒
			timeAnchor = System.currentTimeMillis() + 1000;
			redirect(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending delayed jumps so they cannot start a new screen after this one is gone.
		handler.removeCallbacksAndMessages(null);
		if (views != null) {
			views.clear();
			views = null;
		}
		if (autoTask != null) {
			// cancel(true) leads to onCancelled, which cancels the HTTP call.
			autoTask.cancel(true);
		}
		mDotsLayout.removeAllViews();
		mDotsLayout = null;
		pics = null;
		System.gc();
	}
}
