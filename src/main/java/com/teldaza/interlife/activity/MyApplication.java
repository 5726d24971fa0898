/*
 * Holds process-wide state for the app. onCreate stores itself as the static instance, sets up
 * image loading, analytics and logging, and reads the product and course ids from string
 * resources. getInstance returns that instance, or creates one if none is set. The uid, guest flag
 * and language are loaded lazily from stored user info and cached until a setter replaces them.
 * Callers push and remove activities from a shared list, and network code gets OkHttp clients
 * cloned from one shared client.
 */
package com.teldaza.interlife.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.logger.LogLevel;
import com.teldaza.interlife.widget.logger.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class MyApplication extends MultiDexApplication {
	private static final String TAG = "LifeProject";
	private static MyApplication application = null;

	/**
	 * Null until getUid first loads it from stored user info.
	 */
	private String uid = null;
	/**
	 * -1 means not loaded yet; getIsGuest replaces it on first use.
	 */
	private int isGuest = -1;
	private String language = null;
	private LinkedList<Activity> allAtys;
	private boolean isShow = false;
	/**
	 * These literal defaults are replaced by resource values in onCreate.
	 */
	private String productId,defaultCourseId = "17",defaultCourseParentId = "7";
	private String xgAccessId;
	// OkHttpClient
	private OkHttpClient okHttpClient;
	private ImageLoader imageLoader;
	
	@TargetApi(9)
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// start Fresco
		Fresco.initialize(this);
		initImageLoader();
		// Init Google Analytics
		initAnalytics();
		// Init TalkingData
		TalkingDataAppCpa.init(application,
				getString(R.string.talking_key),
				getString(R.string.talking_channel));
		TCAgent.init(application);
		
		initAty();
		initLogger();
		productId = getString(R.string.product_id);
		xgAccessId  = getString(R.string.xg_v2_access_id);
		defaultCourseId = getString(R.string.default_course_id);
		defaultCourseParentId=getString(R.string.default_course_parent_id);
	}

	private void initAnalytics() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// Analytics hits are sent every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);

		Tracker tracker = analytics.newTracker(getString(R.string.analytics_str));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	private void initImageLoader() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		return imageLoader;
	}

	private void initLogger() {
		// LogLevel.NONE turns logger output off; the method count of 3 only matters if a level is
		// enabled.
		Logger.init("LifeProject")
				.setMethodCount(3)
				.setLogLevel(LogLevel.NONE);
	}
	
	public static MyApplication getInstance() {
		if(application == null) {
			synchronized (MyApplication.class) {
				if(application == null) application = new MyApplication();
			}
		}
		return application;
	}

	public boolean isShow() {
		return isShow;
	}
	
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	public String getLanguage() {
		if (language == null) {
			language = Utils
					.getLanguage(this);
			// "zh" is sent as "zh-hans"; any other code is kept as returned.
			language = "zh".equals(language) ? "zh-hans" : language;
		}
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getUid() {
		if (uid == null) {
			uid = UserInfoUtil.getInstance(this).getUid();
		}
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public int getIsGuest() {
		if (-1 == isGuest) {
			isGuest = UserInfoUtil.getInstance(this).getIsGuest();
		}
		return isGuest;
	}
	
	public void setIsGuest(int isGuest) {
		this.isGuest = isGuest;
	}

	/**
	 * The activity list exists only after onCreate, so pushAty and the lookups need onCreate to
	 * have run.
	 */
	private void initAty(){
		allAtys = new LinkedList<Activity>();
	}
	
	public void pushAty(Activity aty){
		allAtys.addLast(aty);
	}
	
	public Activity pollAty(){
		// Returns the last pushed activity without removing it, or null when none is held.
		return allAtys.size() == 0 ? null: allAtys.getLast();
	}

	/**
	 * Matches the exact class only, so subclasses are not found; the first pushed match wins.
	 */
	public Activity getActivityByClass(Class clazz){
		for(Activity activity: allAtys){
			if(activity.getClass().equals(clazz))
				return activity;
		}
		return null;
	}
	
	/**
	 * Finishes at most one activity per class given, the first one pushed of that class.
	 */
	public void removeAndFinish(Class... clazzs){
		for(int i = 0; i < clazzs.length; i ++){
			Activity aty = getActivityByClass(clazzs[i]);
			if(aty != null) {
				allAtys.remove(aty);
				aty.finish();
			}
		}
	}
	
	/**
	 * Removes aty only if it is the last pushed activity; otherwise it stays in the list and false
	 * is returned.
	 */
	public boolean removeAty(Activity aty){
		boolean z = false;
		Activity ac = pollAty();
		if(ac != null && ac.equals(aty)){
			allAtys.remove(aty);
			z = true;
		}
		return z;
	}

	public LinkedList<Activity> getAllAtys() {
		return allAtys;
	}

	/**
	 * @return okHttpClient
	 */
	public OkHttpClient getOkHttpClient(int requestTime, int soTimeOut) {
		// Each caller gets its own copy of one shared client, so the timeouts apply to that copy only.
		// requestTime sets the read and connect timeouts and soTimeOut the write timeout, all in
		// milliseconds.
		if (okHttpClient == null)
			okHttpClient = new OkHttpClient();
		// System property interlife.backend (e.g. http://127.0.0.1:8765): every request goes to
		// that scheme, host and port, path and query unchanged. Unset, URLs stay as written.
		final String backend = System.getProperty("interlife.backend");
		// The interceptor is added only while the list is empty, so repeated calls do not stack
		// redirects on the shared client.
		if (backend != null && okHttpClient.interceptors().isEmpty())
			okHttpClient.interceptors().add(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					// The backend address is parsed again for each request.
					HttpUrl base = HttpUrl.parse(backend);
					HttpUrl url = chain.request().httpUrl().newBuilder().scheme(base.scheme())
							.host(base.host()).port(base.port()).build();
					return chain.proceed(chain.request().newBuilder().url(url).build());
				}
			});
		OkHttpClient client = okHttpClient.clone();
		client.setReadTimeout(requestTime, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(soTimeOut, TimeUnit.MILLISECONDS);
		client.setConnectTimeout(requestTime, TimeUnit.MILLISECONDS);
		return client;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		
		// Falls back to the resource when onCreate has not set the field yet.
		return productId==null?getString(R.string.product_id):productId;
	}

	/**
	 * @return the xgAccessId
	 */
	public String getXgAccessId() {
		return xgAccessId==null?getString(R.string.xg_v2_access_id):xgAccessId;
	}

	/**
	 * @return the defaultCourseId
	 */
	public String getDefaultCourseId() {
		// Fills the field from resources on first use if it is still null.
		if(defaultCourseId==null){
			defaultCourseId=getString(R.string.default_course_id);
		}
		return defaultCourseId;
	}

	/**
	 * @return the defaultCourseParentId
	 */
	public String getDefaultCourseParentId() {
		if(defaultCourseParentId==null){
			defaultCourseParentId=getString(R.string.default_course_parent_id);
		}
		return defaultCourseParentId;
	}
}
