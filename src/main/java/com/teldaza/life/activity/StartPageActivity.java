/*
 * Runs the launch screen, which either shows a swipeable guide or checks a server for an update
 * before routing the user on. initView picks the guide only while the stored firstEntry flag is
 * unset and the stored version code differs from the installed one; otherwise it starts the update
 * check. Both the guide's last-page button and the update flow end in redirect, which opens
 * LoginActivity for signed-out users and MainActivity with the last course for signed-in users.
 * AutoCheckUpdateTask feeds askForUpdate, an accepted update runs DownloadNewVersionTask, and
 * installNewVersion and onResume take over afterwards. timeAnchor sets a minimum display time
 * before MainActivity opens.
 */
package com.teldaza.life.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.google.analytics.tracking.android.EasyTracker;
import com.teldaza.life.R;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.Translation;
import com.teldaza.life.db.CourseDbHelper;
import com.teldaza.life.service.Actions;
import com.teldaza.life.task.DownloadNewVersionTask;
import com.teldaza.life.utils.FileUtils;
import com.teldaza.life.utils.ImageLoderUtil;
import com.teldaza.life.utils.SharedPreferenceUtils;
import com.teldaza.life.utils.ThreadPoolUtil;
import com.teldaza.life.utils.UserInfoUtil;
import com.teldaza.life.utils.Utils;
import com.teldaza.life.widget.FancyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StartPageActivity extends BaseActivity implements Actions, CheckUpdateListener, PostChoiceListener {
    private LinearLayout mDotsLayout;
    /**
     * pics and txts are parallel arrays: index i holds the image and caption of guide page i.
     * initPager walks txts using pics' length, so both must keep the same length.
     */
    private int[] pics = new int[] { R.drawable.guide_page1, R.drawable.guide_page2,
            R.drawable.guide_page3, R.drawable.guide_page4, R.drawable.guide_page5 };
    private int[] txts = new int[] { R.string.guide_1, R.string.guide_2, R.string.guide_3,
            R.string.guide_4, R.string.guide_5 };
    /**
     * The start time used by jumpChoice to hold the screen for a minimum time; initView sets it,
     * and onResume moves it forward after a download.
     */
    private Long timeAnchor;
    /**
     * Set by installNewVersion; once true, every later onResume calls redirect.
     */
    private boolean downloadFinished = false;
    private ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
    private DisplayImageOptions mOption = ImageLoderUtil.getImageNoSaveOptions(R.color.dark_blue);
    /**
     * Guide pages keyed by position 0 to 4, built by initPager and shared with ImagePagerAdapter;
     * it stays null when the guide is not shown.
     */
    private SparseArray<View> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startpage);
        EasyTracker.getInstance(this).activityStart(this);
        // This activity is passed as the listener, so the component's result comes back through
        // checkUpdateResponse.
        StatUpdateAgent.checkUpdate(this, false, this); // "更新检查组件"
        XGPushConfig.enableDebug(this, true);
        // 注册接口
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
        MyApplication.getInstance().pushAty(this);
        Utils.setLanguage(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initView() {
        ViewPager mPage = (ViewPager) findViewById(R.id.pager);
        mDotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
        // Taken before the branch below, so on the update path the minimum-display timer counts
        // from here.
        timeAnchor = System.currentTimeMillis();
        try {
            int version = Utils.getVersionCode(getBaseContext());
            SharedPreferenceUtils sharedPreferenceUtils = SharedPreferenceUtils
                    .getInstance(StartPageActivity.this);
            int spV = sharedPreferenceUtils.getSharedKeyInt("versionCode");
            // Example: on a fresh install firstEntry is unset and the stored code differs from the
            // installed one, so the guide shows. Both values are then saved below, so every later
            // launch with firstEntry set takes the login branch.
            if (!sharedPreferenceUtils.getSharedKeyB("firstEntry") && version != spV) {
                fileNoMedia();
                initPager();
                initDots();
                mPage.setVisibility(View.VISIBLE);
                // The pages must be built by initPager before the adapter is created, because the
                // adapter takes the views array as it is now.
                mPage.setAdapter(new ImagePagerAdapter(views));
                mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Dots and pages are created from the same count, so dot i belongs to page
                        // i, and exactly one dot stays selected.
                        for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                            if (i == position) {
                                mDotsLayout.getChildAt(i).setSelected(true);
                            } else {
                                mDotsLayout.getChildAt(i).setSelected(false);
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
                // These values are written only after the guide is fully set up; if anything above
                // throws, the guide is tried again on the next launch.
                sharedPreferenceUtils.setSharedKey("versionCode", version);
                sharedPreferenceUtils.setSharedKey("firstEntry", true);
            } else {
                login();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 数据初始化
     */
    private void login() {
        // Navigation waits for the update task: its result reaches askForUpdate, which either asks
        // the user or calls redirect.
        fileNoMedia();
        AutoCheckUpdateTask checkUpdateTask = new AutoCheckUpdateTask();
        checkUpdateTask.execute();
    }

    /*
     * 页面跳转
     */
    private void redirect() {
        // The sign-in flag alone chooses the target, and only the signed-out branch closes this
        // screen here; jumpChoice finishes it on the other path.
        boolean isSignIn = UserInfoUtil.getInstance(StartPageActivity.this).getSignStatus();
        if (isSignIn) {
            jumpChoice();
        } else {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /*
     * 初始化图片指标
     */
    private void initDots() {
        int count = pics.length;
        // LayoutParams sizes are in pixels, so each dot is 12 by 12 px with 10 px on each side. A
        // single params object is shared by all dots.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
        params.setMargins(10, 0, 10, 0);
        for (int j = 0; j < count; j++) {
            ImageButton btn = new ImageButton(StartPageActivity.this);
            btn.setLayoutParams(params);
            btn.setBackgroundResource(R.drawable.doc_selector);
            mDotsLayout.addView(btn);
        }
        // The first dot is selected to match the pager's starting page, page 0.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    private void initPager() {
        views = new SparseArray<View>();
        int size = pics.length;
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < size; i++) {
            // Inflated with no parent; ImagePagerAdapter attaches each page to the pager when it
            // is needed.
            View imageLayout = inflater.inflate(R.layout.item_guide_image, null);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            imageLoader.displayImage("drawable://" + pics[i], imageView, mOption);
            TextView tv = (TextView) imageLayout.findViewById(R.id.page_start_txt);
            tv.setText(txts[i]);
            FancyTextView mStartBtn = (FancyTextView) imageLayout.findViewById(R.id.page_start_btn);
            // Only the last page shows the start button, and the guide is left only through it,
            // via redirect.
            if (i != size - 1) {
                mStartBtn.setVisibility(View.INVISIBLE);
            } else {
                mStartBtn.setVisibility(View.VISIBLE);
                mStartBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        redirect();
                    }
                });
            }
            views.append(i, imageLayout);
        }
    }

    private void fileNoMedia() {
        // Run on the shared thread pool so the file work stays off the main thread.
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                FileUtils fileUtils = new FileUtils();
                fileUtils.createNoMediaFile(null);
            }
        });
    }

    /**
     * An empty or null url means no update, so the user is sent on at once. Negative, back or
     * outside-touch all redirect. A button press dismisses the dialog, and Android does not call
     * the cancel listener on dismiss, so redirect runs once for each choice.
     */
    public void askForUpdate(final String url) {
        if (!TextUtils.isEmpty(url)) {
            Dialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.has_new_version))
                    .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downLoadNewVersion(url);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            redirect();
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            redirect();
                        }
                    }).create();
            alertDialog.show();
        } else {
            redirect();
        }
    }

    public void downLoadNewVersion(String url) {
        // The task is given this activity, and installNewVersion is the Actions callback that
        // handles a finished download.
        DownloadNewVersionTask downloadNewVersionTask = new DownloadNewVersionTask(this);
        downloadNewVersionTask.execute(url);
    }

    @Override
    public void PostUpdateChoiceResponse(JSONObject result) {

    }

    @Override
    public void checkUpdateResponse(KirinCheckState state, HashMap<String, String> dataContainer) {
        if (state == KirinCheckState.ALREADY_UP_TO_DATE || state == KirinCheckState.ERROR_CHECK_VERSION) {

        } else if (state == KirinCheckState.NEWER_VERSION_FOUND) {
        }
    }

    // 读取当前课程记录，启动页至少停留一段时间后再跳转
    private void jumpChoice() {
        MyApplication myApplication = MyApplication.getInstance();
        CourseDbHelper c = new CourseDbHelper(this);
        // The last course record for the current user and language; it may be null, and jump fills
        // in a default course in that case.
        final LessonBaseBean course = c.getCourseRecordByCid(myApplication.getUid(),
                myApplication.getLanguage());
        // 2230 ms minus the time since timeAnchor. Example: 1000 ms elapsed leaves 1230, so the
        // jump is delayed; 1800 ms elapsed leaves 430, which is 500 or less, so the jump happens
        // at once instead of waiting so briefly.
        final Long remainTime = 2230 - (System.currentTimeMillis() - timeAnchor);
        if (remainTime <= 500) {
            jump(course);
            finish();
        } else {
            // The delayed runnable opens MainActivity and then finishes, so this screen leaves the
            // back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    jump(course);
                    finish();
                }
            }, remainTime);
        }
    }

    private void jump(LessonBaseBean course) {
        // With no saved record, a fallback course with fixed ids, weight 0, status 1 and the
        // default course name is sent instead, so MainActivity always receives a course.
        if (course == null){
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
        startActivity(new Intent(getBaseContext(), MainActivity.class).putExtra("course", course));
    }

    @Override
    public void installNewVersion(Long result, String fileName) {
        // Set for every outcome, so the user is routed on by the next onResume, for example when
        // returning from the installer.
        downloadFinished = true;
        // A result of zero or less is a failure. A toast is shown only when a file name was given,
        // and the user is then sent on as if no update existed.
        if (result <= 0) {
            if (!TextUtils.isEmpty(fileName)) {
                Toast.makeText(StartPageActivity.this, getString(R.string.error_download_failed),
                        Toast.LENGTH_LONG).show();
            }
            redirect();
        } else if (result > 0) {
            // A positive result means the file at fileName is complete. It is opened with the
            // package-archive MIME type so the system installer handles it, and this screen
            // closes.
            File file = new File(fileName);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
            finish();
        } else if (!TextUtils.isEmpty(fileName))
            Toast.makeText(StartPageActivity.this, getString(R.string.error_download_failed),
                    Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadFinished) {
            // Pushing the anchor 1000 ms into the future adds that time to the minimum wait: an
            // immediate jumpChoice sees about -1000 ms elapsed and waits about 3230 ms.
            timeAnchor = System.currentTimeMillis() + 1000;
            redirect();
        }
    }

    /**
     * Posts the language, the version name and a fixed app name as a UTF-8 form with 5 s connect
     * and read timeouts. It returns 0 with downloadURL set only for HTTP 200, a non-empty body and
     * a JSON "Success" of true; every other case returns -1.
     */
    public class AutoCheckUpdateTask extends AsyncTask<Void, Integer, Long> {
        private String downloadURL;

        @Override
        protected Long doInBackground(Void... params) {
            // A task cancelled before it starts skips the request and reports failure.
            if (isCancelled()) {
                return -1L;
            }else {
                String versionName = Utils.getVersionName(StartPageActivity.this);
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("language", MyApplication.getInstance().getLanguage()));
                postParams.add(new BasicNameValuePair("version", versionName));
                postParams.add(new BasicNameValuePair("name", "LiveCourse_Android"));
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpEntity he = new UrlEncodedFormEntity(postParams, "utf-8");
                    HttpPost httpPost = new HttpPost("http://api.update-service.example/life/version/check");
                    httpPost.setEntity(he);
                    HttpParams httpParams = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                    HttpConnectionParams.setSoTimeout(httpParams, 5000);
                    HttpResponse response = client.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response.getEntity(), "utf-8");
                        if (!TextUtils.isEmpty(result)) {
                            String newResult = result.replace("/", "/");
                            JSONObject jsonResult = new JSONObject(newResult);
                            // getBoolean and getString throw JSONException when a key is missing,
                            // and that ends in the -1 branch below.
                            if (jsonResult.getBoolean("Success")) {
                                downloadURL = jsonResult.getString("AppURL");
                                return 0L;
                            } else
                                return -1L;
                        } else
                            return -1L;
                    } else
                        return -1L;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return -1L;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return -1L;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return -1L;
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1L;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return -1L;
                } finally {
                    // Runs on every return path, including each catch, so the client's connections
                    // are always released.
                    client.getConnectionManager().shutdown();
                }
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the main thread. A failure passes null, so askForUpdate treats it like "no
            // update" and redirects.
            askForUpdate(result >= 0 ? downloadURL : null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // views is null when the guide was never built, so it is cleared only when present.
        if(views != null){
            views.clear();
            views = null;
        }
        mOption = null;
        mDotsLayout.removeAllViews();
        mDotsLayout = null;
        pics = null;
        System.gc();
    }

    /**
     * Serves prebuilt pages rather than creating them. instantiateItem attaches the stored view
     * and returns that same view as the page key, which is why isViewFromObject compares them with
     * equals. destroyItem only detaches the view, and the array keeps it for reuse.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private SparseArray<View> views;

        ImagePagerAdapter(SparseArray<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Nothing is saved or restored, because every page comes from the in-memory array.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
