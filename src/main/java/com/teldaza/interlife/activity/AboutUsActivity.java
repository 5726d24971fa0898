/*
 * Shows the about screen, filling the version text view with the version label string followed by
 * the app's version name from Utils.
 */
package com.teldaza.interlife.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.Utils;

/**
 * 关于我们：应用名称和版本
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.version_str) + Utils.getVersionName(this));
	}
}
