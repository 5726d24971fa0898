/*
 * Composes and posts a community message with a title, content and a chosen board. Boards load in
 * two stages: a pool thread reads the locally cached categories, then the UI thread shows them and
 * starts GetCategoryTask, which fetches from the server, replaces the cache and shows the
 * refreshed list. selectBoard holds the chosen position in categories. sendCommunity checks the
 * input and starts SendCommunityTask, which finishes the screen on success, and onDestroy cancels
 * both tasks and closes the dialog.
 */
package com.teldaza.interlife.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.CommunityCategoryAdapter;
import com.teldaza.interlife.bean.BaseBean;
import com.teldaza.interlife.bean.CommunityCategory;
import com.teldaza.interlife.bean.CommunityCategoryBean;
import com.teldaza.interlife.db.CommunityDbHelper;
import com.teldaza.interlife.interfaces.OnItemClickListener;
import com.teldaza.interlife.service.CommunityService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖：标题、内容、版块（bbs/category，先读本地缓存再请求服务器）
 */
public class SendCommunityActivity extends BaseActivity {

	private EditText mTitleEdt;
	private EditText mContentEdt;
	private TextView mBoardTv;
	private List<CommunityCategory> categories;
	private CommunityCategoryAdapter mAdapter;
	// -1：未选择版块
	private int selectBoard = -1;
	private HsDialog mDialog;
	private GetCategoryTask getCategoryTask;
	private SendCommunityTask sendCommunityTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_community);
		mTitleEdt = (EditText) findViewById(R.id.send_community_title);
		mContentEdt = (EditText) findViewById(R.id.send_community_content);
		mBoardTv = (TextView) findViewById(R.id.send_community_board);
		GridView mBoardGv = (GridView) findViewById(R.id.send_community_board_gv);
		categories = new ArrayList<CommunityCategory>();
		mAdapter = new CommunityCategoryAdapter(this, categories);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, int viewId) {
				selectBoard(position);
			}
		});
		mBoardGv.setAdapter(mAdapter);
		findViewById(R.id.send_community_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCommunity();
			}
		});
		getLocalCategory();
	}

	private void selectBoard(int position) {
		selectBoard = position;
		// The label shows the board prefix string plus the chosen category's title.
		mBoardTv.setText(getString(R.string.post_board_str) + categories.get(position).getTitle());
	}

	private void showCategories(List<CommunityCategory> tempCategories) {
		// A null or empty list is ignored, so a failed fetch keeps whatever is shown.
		if (tempCategories != null && tempCategories.size() > 0) {
			categories.clear();
			categories.addAll(tempCategories);
			mAdapter.notifyDataSetChanged();
			// After a refresh, the earlier position is kept if it is still in range; otherwise the
			// first board is chosen. For example, position 5 with 3 new boards selects board 0.
			// Keeping the position keeps the index, not necessarily the same board.
			if (selectBoard < 0 || selectBoard >= categories.size()) {
				selectBoard(0);
			} else {
				selectBoard(selectBoard);
			}
		}
	}

	private void getLocalCategory() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				CommunityDbHelper mDbHelper = new CommunityDbHelper(getBaseContext());
				final List<CommunityCategory> tempCategories = mDbHelper.getCommunityCategory();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The server fetch starts only after the cached list is shown, so the
						// fresh list replaces the cached one and never the reverse.
						showCategories(tempCategories);
						getCategoryTask = new GetCategoryTask();
						getCategoryTask.execute();
					}
				});
			}
		});
	}

	private void sendCommunity() {
		String content = mContentEdt.getText().toString().trim();
		// The title may be empty; only trimmed content and a selected board are required.
		if (TextUtils.isEmpty(content)) {
			UIUtils.showToast(getBaseContext(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
			return;
		}
		if (selectBoard < 0) {
			UIUtils.showToast(getBaseContext(), getString(R.string.post_board_required), Toast.LENGTH_SHORT);
			return;
		}
		// While a send is running, further taps are ignored.
		if (sendCommunityTask == null || sendCommunityTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (sendCommunityTask != null)
						sendCommunityTask.cancel(true);
				}
			});
			mDialog.show();
			sendCommunityTask = new SendCommunityTask();
			// The board id is read from categories at the moment of sending.
			sendCommunityTask.execute(mTitleEdt.getText().toString().trim(), content,
					String.valueOf(categories.get(selectBoard).getBoardID()));
		}
	}

	@Override
	protected void onDestroy() {
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
		}
		if (sendCommunityTask != null) {
			sendCommunityTask.cancel(true);
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取版块，成功后替换本地缓存
	 */
	private class GetCategoryTask extends AsyncTask<Void, Void, Boolean> {
		private Call call;
		private List<CommunityCategory> tempCategories;

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled())
				return false;
			CommunityService mService = new CommunityService();
			call = mService.getCommunityCategory(MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(),
					MyApplication.getInstance().getProductId());
			if (isCancelled())
				return false;
			CommunityCategoryBean mBean = HttpUtils.getResult(CommunityCategoryBean.class, call);
			// The cache is replaced only by a non-empty successful list. The list shown is then
			// reread from the database rather than taken from the reply.
			if (mBean != null && mBean.isSuccess() && mBean.getRecords() != null && mBean.getRecords().size() > 0) {
				CommunityDbHelper mDbHelper = new CommunityDbHelper(getBaseContext());
				mDbHelper.clearCommunityCategoryList();
				mDbHelper.saveCommunityCategoryList(mBean.getRecords());
				tempCategories = mDbHelper.getCommunityCategory();
			}
			return !isCancelled();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// call is still null if the task was cancelled before the request was built.
			if (call != null)
				call.cancel();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && !isCancelled()) {
				showCategories(tempCategories);
			}
		}
	}

	/**
	 * 发送帖子：参数依次为标题、内容、版块ID
	 */
	private class SendCommunityTask extends AsyncTask<String, Void, Boolean> {
		private Call call;
		private BaseBean baseBean;

		@Override
		protected Boolean doInBackground(String... params) {
			if (isCancelled())
				return false;
			CommunityService mService = new CommunityService();
			// Apart from title, content and board id, the arguments are fixed: empty strings, "0",
			// and the current timestamp.
			call = mService.getOkSendCommunity(MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(),
					MyApplication.getInstance().getProductId(), params[0], params[1], "", String.valueOf(Utils.getTimestamp()),
					params[2], "", "0");
			if (isCancelled())
				return false;
			baseBean = HttpUtils.getResult(BaseBean.class, call);
			return !isCancelled();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null)
				call.cancel();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed even when the result is false or the task was cancelled.
			if (mDialog != null)
				mDialog.dismiss();
			if (!result || isCancelled())
				return;
			if (baseBean != null) {
				if (baseBean.isSuccess()) {
					// A successful post closes the screen. A failure keeps it open with the text,
					// so the user can try again.
					finish();
				} else {
					UIUtils.showToast(getBaseContext(), baseBean.getMessage(), Toast.LENGTH_SHORT);
				}
			} else {
				UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}
		}
	}
}
