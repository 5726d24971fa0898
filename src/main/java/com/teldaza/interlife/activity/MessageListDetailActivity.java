/*
 * Shows one message's link in a WebView and marks the message as viewed the first time a page
 * finishes loading, provided the network is available and the message was still unviewed. The
 * background task writes status 2 to the local message table, calls the server, then writes status
 * 1 and lowers the stored "msg_count" on success. Once that has happened, leaving by the back
 * button or the back key returns RESULT_OK with the list index received in the intent, so the
 * calling list can refresh that row. A share dialog forwards the title and link to one of two
 * share screens.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.BaseBean;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.db.MessageListDbHelper;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

@SuppressLint("NewApi")
public class MessageListDetailActivity extends BaseActivity {
	private WebView webView;
	private MessageList msgList;
	private HsDialog mDialog;
	/**
	 * Makes sure the status update runs once per screen, even when redirects or in-page navigation
	 * make onPageFinished fire several times.
	 */
	private boolean isFrist = true;
	/**
	 * Set by the background task once it has marked the message viewed; it decides whether closing
	 * the screen reports RESULT_OK to the caller.
	 */
	private boolean isAlter = false;
	/**
	 * Position of this message in the caller's list, returned unchanged so the caller knows which
	 * row to update.
	 */
	private int index = 0;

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
		index = args.getIntExtra("index", 0);
		String link = msgList.getLink();
		webView.loadUrl(link);
	}

	/**
	 * On API 11 and above the task goes to the shared thread pool so it runs in parallel with
	 * other AsyncTasks; older versions use plain execute().
	 */
	private void updateMessageStatusTask() {
		updateMessageStatus status = new updateMessageStatus();
		if (Build.VERSION.SDK_INT >= 11) {
			status.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			status.execute();
		}
	}
	
	private class updateMessageStatus extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			// The in-memory copy is flagged viewed before the network call, so a failed request
			// still leaves it as viewed for this screen.
			msgList.setViewed(1);
			isAlter = true;
			String uid = MyApplication.getInstance().getUid();
			SharedPreferenceUtils shUtils = SharedPreferenceUtils.getInstance(getBaseContext());
			String messageId = String.valueOf(msgList.getMessageID());
			MessageListDbHelper mHelper = new MessageListDbHelper(getBaseContext());
			// Status 2 is written before the request and is written again if the request fails;
			// only a successful server reply replaces it with status 1.
			mHelper.updateMessageListStatus(2, uid, messageId);
			NetWorkService service = new NetWorkService();
			BaseBean baseBean = HttpUtils.getResult(BaseBean.class, service.getOkUpdateMessageStatus(msgList,"LiveCourse_Android", MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(), 2, "2"));
			boolean result = baseBean != null && baseBean.isSuccess();
			if(result){
				int count = shUtils.getSharedKeyInt("msg_count");
				// The counter is only lowered while positive, so 3 becomes 2 but 0 stays at 0.
				if(count >0){
					shUtils.setSharedKey("msg_count", --count);
				}
				mHelper.updateMessageListStatus(1, uid, messageId);
			}else{
				mHelper.updateMessageListStatus(2, uid, messageId);
			}
			return null;
		}
		
	}
	
	public void onClick(View view){
		new AlertDialog.Builder(this).setTitle(R.string.share).setItems(R.array.shared_array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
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
					// The Weibo share screen opens only if the SDK's environment check passes;
					// otherwise the choice does nothing.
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
			// Mail, map and phone links are handed to an external app through ACTION_VIEW and are
			// not loaded in the WebView; other URLs get the default WebViewClient handling.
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
			// All three conditions must hold: network present, first completed load, and the
			// message not yet viewed (0).
			if(Utils.isNetworkValid(getApplicationContext()) && isFrist && msgList.getViewed() == 0){
				isFrist = false;
				updateMessageStatusTask();
			}
		}
		
		
		
	}
	@Override
	public void back(View view) {
		if(isAlter){
			setResult(RESULT_OK, new Intent().putExtra("index", index));
			finish();
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back-key event, not auto-repeats, and only after the status
		// changed; any other case falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && isAlter) {
			setResult(RESULT_OK, new Intent().putExtra("index", index));
			finish();
			return true;
		} else { 
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void finish() {
		if(mDialog != null){
			mDialog.dismiss();
		}
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		// Detaches every view from the window before destroying the WebView, so the WebView is no
		// longer attached when destroy() runs.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}
}
