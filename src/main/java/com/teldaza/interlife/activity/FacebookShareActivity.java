/*
 * Shares either the app itself or a message, through the Facebook SDK's web feed dialog. For flag
 * 0 it uses the app name, the share text and a fixed link; otherwise it uses the "title" and
 * "link" extras. The dialog's completion is mapped to success, cancel or failure and shown as a
 * toast, and the screen then finishes, so each instance serves a single share.
 */
package com.teldaza.interlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.UIUtils;

/**
 * Facebook 分享：flag 为 0 时分享应用，否则分享消息的标题和链接（title、link）。
 * 用网页 Feed 对话框分享。
 */
public class FacebookShareActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_share);
		Intent mIntent = getIntent();
		int type = mIntent.getIntExtra("flag", 0);
		String name;
		// Stays null for message shares, and share then sets no description.
		String description = null;
		String link;
		if (type == 0) {
			name = getString(R.string.app_name);
			description = getString(R.string.share_content);
			link = "http://www.share-site.example/";
		} else {
			name = mIntent.getStringExtra("title");
			link = mIntent.getStringExtra("link");
		}
		share(name, description, link);
	}

	private void share(String name, String description, String link) {
		WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(this, getString(R.string.facebook_app_id), new Bundle())
				.setName(name).setLink(link);
		if (description != null) {
			builder.setDescription(description);
		}
		builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error == null) {
					// 没有 post_id 表示用户关闭了对话框
					if (values != null && values.getString("post_id") != null) {
						shareResult(0);
					} else {
						shareResult(1);
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					// The SDK reports a user cancel as this exception type, so it counts as
					// cancelled, not failed.
					shareResult(1);
				} else {
					// Any other error counts as failure, result 2.
					shareResult(2);
				}
			}
		}).build().show();
	}

	/**
	 * 0 成功, 1 取消, 2 失败
	 */
	private void shareResult(int result) {
		switch (result) {
		case 0:
			UIUtils.showToast(getBaseContext(), getString(R.string.share_success), Toast.LENGTH_SHORT);
			break;
		case 1:
			UIUtils.showToast(getBaseContext(), getString(R.string.share_cacel), Toast.LENGTH_SHORT);
			break;
		default:
			UIUtils.showToast(getBaseContext(), getString(R.string.share_failed), Toast.LENGTH_SHORT);
			break;
		}
		finish();
	}
}
