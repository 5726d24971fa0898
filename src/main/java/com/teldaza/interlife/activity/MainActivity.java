/*
 * Hosts the app's main screen as three fragment tabs built from parallel arrays of tags, labels,
 * icons and fragment classes, with the course received from the login screen passed only to the
 * first tab. On resume it refreshes the user profile on a pooled background thread when more than
 * 100 seconds have passed since the last stored fetch time. It forwards installNewVersion calls
 * from the Actions interface to the More tab's fragment, and uses the same double-back-press exit
 * as the login screen.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.UserInfo;
import com.teldaza.interlife.bean.UserInfoBean;
import com.teldaza.interlife.fragment.CommunityFragment;
import com.teldaza.interlife.fragment.MainFragment;
import com.teldaza.interlife.fragment.MoreFragment;
import com.teldaza.interlife.service.Actions;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.squareup.okhttp.Call;

import java.util.LinkedList;

public class MainActivity extends BaseActivity implements Actions{
	private FragmentTabHost mTabHost;
	
	/**
	 * These four arrays are indexed together by tab position, so they must keep the same length
	 * and order; tabTags also serve as the fragment tags used for lookup.
	 */
	private final String[] tabTags = {"main", "community", "more"};
	private final String[] indicatorTxt = new String[3];
	private final int[] resourses = {R.drawable.home_img_drawable, R.drawable.community_img_drawable, R.drawable.more_img_drawable};
	private Class[] cls = {MainFragment.class, CommunityFragment.class, MoreFragment.class};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		indicatorTxt[0] = getString(R.string.study);		
		indicatorTxt[1] = getString(R.string.community);		
		indicatorTxt[2] = getString(R.string.more);
		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		int count = indicatorTxt.length;
		Bundle bundle = new Bundle();

		// Only tab 0 receives this bundle; the course is null if the intent carries none.
		bundle.putSerializable("course", getIntent().getSerializableExtra("course"));
		
		for(int i=0; i<count; i++){
			View indicator = getIndicatorView(i);
			if(i == 0){
				mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(indicator),cls[i], bundle);
			} else{				
				mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(indicator),cls[i], null);
			}
		}
		LessonUtils.getInstance().sysTopicProTask(null);
	}
	
	/**
	 * Inflates with a null parent, so the layout root's parameters are not applied, which is what
	 * the lint suppression covers.
	 */
	@SuppressLint("InflateParams")
	private View getIndicatorView(int i){
		View v = getLayoutInflater().inflate(R.layout.layout_indicator_view,null);
		TextView tv = (TextView) v.findViewById(R.id.maintab_bottom_tv);
		tv.setText(indicatorTxt[i]);
		ImageView img = (ImageView) v.findViewById(R.id.maintab_bottom_img);
		img.setImageResource(resourses[i]);
		return v;
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Example: with getPersonTime stored 50,000 ms ago nothing happens, at 120,000 ms the
        // profile is fetched. A missing key defaults to 0, so a first resume fetches.
        if (System.currentTimeMillis() - SharedPreferenceUtils.getInstance(getBaseContext()).getSharedLongKey("getPersonTime", 0L) > 100 * 1000) {
            getPersonMsg();
        }
    }

    /**
     * Runs on the shared pool; only a successful bean updates anything, and failures change
     * nothing.
     */
    private void getPersonMsg() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String uid = MyApplication.getInstance().getUid();
                NetWorkService mService = new NetWorkService();
                Call call = mService.getPersonMsg(uid, MyApplication.getInstance().getProductId(), MyApplication.getInstance().getLanguage());
                UserInfoBean userInfoBean = HttpUtils.getResult(UserInfoBean.class, call);
                if (userInfoBean != null && userInfoBean.isSuccess()) {
                    UserInfo userInfo = userInfoBean.getUser();
                    String nikeName = userInfo.getName();
                    String picture = userInfo.getImage();
                    String balance = userInfo.getBalance();
                    // The timestamp is updated before the profile is saved, so a later onResume
                    // within 100 seconds skips fetching again.
                    SharedPreferenceUtils.getInstance(getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());
                    UserInfoUtil.getInstance(MainActivity.this).setUserInfo(nikeName, picture, Long.valueOf(balance), userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
                }
            }
        });
    }

    /**
     * Delegates to the More tab's fragment, found by its tab tag.
     */
    @Override
    public void installNewVersion(Long result, String fileName) {
        ((MoreFragment) getSupportFragmentManager().findFragmentByTag(tabTags[2])).installNewVersion(result, fileName);
    }

    /**
     * Same two-second double-press window as LoginActivity: the first back press warns, a second
     * within the window shuts down the pool and finishes every tracked activity.
     */
    private boolean wantExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(!wantExit){
    			wantExit = true;
    			UIUtils.showToast(getApplicationContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT);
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
}
