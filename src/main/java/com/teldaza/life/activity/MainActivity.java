/*
 * Hosts three bottom tabs in a FragmentTabHost and passes the course received from the login
 * screen to the first tab only. On resume it refreshes the user's profile in the background when
 * more than 100000 ms have passed since the time stored under getPersonTime, which the login
 * screen also writes. Pressing back twice within two seconds stops the shared thread pool and
 * finishes each activity the application tracks.
 */
package com.teldaza.life.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.life.R;
import com.teldaza.life.fragment.CommunityFragment;
import com.teldaza.life.fragment.MainFragment;
import com.teldaza.life.fragment.MoreFragment;
import com.teldaza.life.service.NetWorkService;
import com.teldaza.life.utils.SharedPreferenceUtils;
import com.teldaza.life.utils.ThreadPoolUtil;
import com.teldaza.life.utils.UIUtils;
import com.teldaza.life.utils.UserInfoUtil;
import com.teldaza.life.widget.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class MainActivity extends BaseActivity {

    private FragmentTabHost mTabHost;
    /**
     * tabTags, indicatorTxt, resourses and cls are parallel arrays indexed by tab position; they
     * must keep the same length, because the loop in onCreate runs over indicatorTxt.length.
     */
    private final String[] tabTags = {"main","community","more"};//标签
    private final String[] indicatorTxt = new String[3];
    private final int[] resourses = {
            R.drawable.home_img_drawable,
            R.drawable.community_img_drawable,
            R.drawable.more_img_drawable};

    private  Class[] cls = {MainFragment.class,CommunityFragment.class,MoreFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        indicatorTxt[0] = getString(R.string.study);
        indicatorTxt[1] = getString(R.string.community);
        indicatorTxt[2] = getString(R.string.more);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; tabcontent is the container the tab fragments are placed
        // in.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        int count = indicatorTxt.length;
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", getIntent().getSerializableExtra("course"));
        for (int i = 0; i < count; i++) {
            View indicator = getIndicatorView(i);
            // Only tab 0 gets the bundle, so only MainFragment receives the course argument.
            mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(indicator), cls[i], i == 0 ? bundle : null);
        }

    }

    private View getIndicatorView(int i) {
        View v = getLayoutInflater().inflate(R.layout.layout_indicator_view, null);
        TextView tv = (TextView) v.findViewById(R.id.maintab_bottom_tv);
        tv.setText(indicatorTxt[i]);
        ImageView img = (ImageView) v.findViewById(R.id.maintab_bottom_img);
        img.setImageResource(resourses[i]);
        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //验证切换账号和用户信息更新
        if(System.currentTimeMillis()-SharedPreferenceUtils.getInstance(getBaseContext()).getSharedLongKey("getPersonTime",0L)>100000){
            getPersonMsg();
        }
    }

    /**
     * 获取个人信息
     */
    private void getPersonMsg(){
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(this!=null) {
                    String productId = "LiveCourse_Android";
                    String uid = MyApplication.getInstance().getUid();
                    NetWorkService mService = new NetWorkService();
                    // Runs on a pool thread; the reply map is local here, unlike LoginActivity's
                    // shared field.
                    HashMap<String, String> resultMap = mService.getPersonMsg(uid, productId,MyApplication.getInstance().getLanguage());
                    if (resultMap != null && StringUtil.isEmpty(resultMap.get("Success")) && MainActivity.this != null) {
                        String nikeName = resultMap.get("Name");
                        String picture = resultMap.get("Image");
                        String Balance = resultMap.get("Balance");
                        // On success the timestamp is renewed before saving, which restarts the
                        // 100000 ms window; a failed reply leaves it unchanged, so the next resume
                        // tries again.
                        SharedPreferenceUtils.getInstance(MainActivity.this.getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());//记录请求时间
                        UserInfoUtil.getInstance(MainActivity.this).setUserInfo(nikeName, picture,Long.valueOf(Balance), resultMap.get("Role"), Long.valueOf(resultMap.get("EndTime")));
                    }
                }
            }
        });
    }

    private boolean wantExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!wantExit) {
                wantExit = true;
                UIUtils.showToast(getApplicationContext(), getString(R.string.press_again_to_exit), 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wantExit = false;
                    }
                }, 2000);
                return false;
            } else {
                // The shared pool is stopped with shutdownNow before each activity in
                // MyApplication's list is finished.
                ThreadPoolUtil.getInstance().shutdownNow();
                LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
                for (Activity activity : allAtys) {
                    activity.finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
