/*
 * Base for the app's screens. Every instance is pushed onto MyApplication's activity list in
 * onCreate and removed in onDestroy, and the class offers an XML back handler and a timestamp
 * string for pull-to-refresh labels.
 */
package com.teldaza.interlife.activity;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类：入栈/出栈 MyApplication 的界面列表，返回按钮
 * */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().pushAty(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeAty(this);
		super.onDestroy();
	}

	/**
	 * 标题栏返回按钮（XML onClick）
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 下拉刷新的“最后刷新时间”
	 */
	public String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
