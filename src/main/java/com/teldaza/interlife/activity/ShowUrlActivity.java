/*
 * Screen that shows one web page under a title bar. All work happens once in onCreate: set the
 * layout, put the title text in the top bar, then start loading the page.
 */
package com.teldaza.interlife.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teldaza.interlife.R;

/**
 * 显示网页：extra "title" 为标题，"url" 为网页地址
 * */
public class ShowUrlActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise find
		// nothing and return null.
		setContentView(R.layout.activity_show_url);
		((TextView) findViewById(R.id.topbar_center_txt)).setText(getIntent().getStringExtra("title"));
		mWebView = (WebView) findViewById(R.id.show_url_wv);
		// 链接在本界面内打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
