package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.widget.HsDialog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Shows a message's link in a WebView. The message list has already marked it read.
 */
@SuppressLint("NewApi")
public class MessageListDetailActivity extends BaseActivity {
	private WebView webView;
	private MessageList msgList;
	private HsDialog mDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		mDialog = new HsDialog(this,R.style.pop_dialog, getString(R.string.data_loading), true,false);
		webView = (WebView) findViewById(R.id.wv_message);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		Intent args = getIntent();
		msgList = (MessageList) args.getSerializableExtra("message");
		String link = msgList.getLink();
		webView.loadUrl(link);
	}

	public void onClick(View view){
		new AlertDialog.Builder(this).setTitle(R.string.share).setItems(R.array.shared_array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens the Facebook share screen. Item 1 opens the share dialog only when
				// the Weibo environment check passes.
				switch (which) {
				case 0:
					Intent intent1 = new Intent(MessageListDetailActivity.this, FacebookShareActivity.class);
					intent1.putExtra("flag", 1);
					intent1.putExtra("title", msgList.getTitle());
					intent1.putExtra("link", msgList.getLink());
					startActivity(intent1);
					break;
				case 1:
					IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(MessageListDetailActivity.this,getString(R.string.sina_key));
					if (mWeiboShareAPI.checkEnvironment(true)) {
						Intent intent = new Intent(MessageListDetailActivity.this,SharedDialogActivity.class);
						intent.putExtra("flag", 1);
						intent.putExtra("title", msgList.getTitle());
						intent.putExtra("link", msgList.getLink());
						startActivity(intent);
					}
				}
				
			}
		})
		.setNegativeButton(R.string.btn_cancel, null)
		.show();
	}
	
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto:, geo: and tel: links go to a system app through ACTION_VIEW. Returning true
			// keeps the WebView from trying to load them.
			if(url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(mDialog != null && MessageListDetailActivity.this != null){
				mDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(mDialog != null){
				mDialog.dismiss();
			}
		}
		
		
		
	}
	@Override
	public void finish() {
		// The dialog is closed before finishing so it does not outlive the activity window.
		if(mDialog != null){
			mDialog.dismiss();
		}
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		// The views are detached from the window before the WebView is destroyed.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}
}
