/*
 * Holds process-wide state: a static instance set when the application starts, a user id, guest
 * flag and language cached on first read, a shared image loader and OkHttp client, and a list of
 * open activities. The cached values load lazily from UserInfoUtil or Utils and stay until a
 * setter replaces them. Activities are kept in the order pushAty adds them, newest at the end, and
 * are looked up, removed or finished by class.
 */
package com.teldaza.life.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.teldaza.life.utils.UserInfoUtil;
import com.teldaza.life.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.okhttp.OkHttpClient;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class MyApplication extends Application {

    /**
     * null means not yet read; getUid loads it from UserInfoUtil on first use.
     */
    private String uid = null;
    /**
     * -1 means not yet read from UserInfoUtil.
     */
    private int isGuest = -1;
    private String language = null;
    private static MyApplication application = null;

    private ImageLoader imageLoader;
    private boolean isShow = false;
    private LinkedList<Activity> allAtys;
    private OkHttpClient okHttpClient;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        // Set here so getInstance returns the instance the framework created.
        application = this;
        initImageLoader();
        initAty();
    }

    public static MyApplication getInstance() {
        // Double-checked under the class lock; if onCreate has not run yet, a new instance is
        // built here instead.
        if (application == null) {
            synchronized (MyApplication.class) {
                if (application == null) {
                    application = new MyApplication();
                }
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
        // Cached after the first read; setLanguage replaces the cached value.
        if (language == null) {
            language = Utils.getLanguage(this);
        }
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private void initImageLoader() {
        // Image tasks run at thread priority 3, newest request first (LIFO), and each image is
        // kept in memory at one size only.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }

    public void restartImageLoader() {
        // Destroying the loader first lets the following init apply the configuration again.
        if (imageLoader != null) {
            imageLoader.destroy();
        }
        initImageLoader();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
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
        // A stored value of -1 is read again on every call.
        if (-1 == isGuest) {
            isGuest = UserInfoUtil.getInstance(this).getIsGuest();
        }
        return isGuest;
    }

    public void setIsGuest(int isGuest) {
        this.isGuest = isGuest;
    }

    private void initAty() {
        allAtys = new LinkedList<Activity>();
    }

    public void pushAty(Activity aty) {
        allAtys.addLast(aty);
    }

    public Activity pollAty() {
        // Returns the newest activity without removing it, or null when none are tracked.
        return allAtys.size() == 0 ? null : allAtys.getLast();
    }

    /**
     * Matches the exact class only, not subclasses, and returns the first tracked match.
     */
    public Activity getActivityByClass(Class clazz) {
        for (Activity aty : allAtys) {
            if (aty.getClass().equals(clazz)) return aty;
        }
        return null;
    }

    /**
     * For each class, only the first tracked activity is removed and finished; a class with none
     * is skipped.
     */
    public void removeAndFinish(Class... clazzs) {
        for (int i = 0; i < clazzs.length; i++) {
            Activity aty = getActivityByClass(clazzs[i]);
            if (aty != null) {
                allAtys.remove(aty);
                aty.finish();
            }
        }
    }

    public boolean removeAty(Activity aty) {
        // Only the newest activity can be removed; for any other, the list is left unchanged and
        // false is returned.
        Activity ac = pollAty();
        if (ac != null && ac.equals(aty)) {
            allAtys.remove(aty);
            return true;
        }
        return false;
    }

    /**
     * Returns the live list, so changes callers make affect tracking.
     */
    public LinkedList<Activity> getAllAtys() {
        return allAtys;
    }

    /**
     * One client is created lazily and shared, and each call resets its timeouts, so the latest
     * values apply to every user. Example: getOkHttpClient(10000, 5000) sets a 10 s read timeout
     * and a 5 s write timeout.
     */
    public OkHttpClient getOkHttpClient(int requestTime, int soTimeOut) {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        okHttpClient.setReadTimeout(requestTime, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(soTimeOut, TimeUnit.MILLISECONDS);
        return okHttpClient;
    }
}
