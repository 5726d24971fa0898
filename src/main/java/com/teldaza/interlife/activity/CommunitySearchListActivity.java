/*
 * Searches community posts by keyword and shows them in a paged pull-to-refresh list. The search
 * button either closes the screen when the box is empty, or stores the trimmed text in searchStr
 * and resets the list. Pull-refresh and load-more each cancel a running GetCoummunityListTask and
 * start a new one. The task fetches one page of up to PER_PAGE_NUM posts on a background thread,
 * and its onPostExecute replaces (refresh) or appends to (load-more) the shared communitys list
 * the adapter shows. Tapping a post opens its detail screen for a result that updates that post's
 * like and reply counts.
 */
package com.teldaza.interlife.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.CommunityAdapter;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.CommunityBean;
import com.teldaza.interlife.service.CommunityService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.widget.xlistview.IXListViewLoadMore;
import com.teldaza.interlife.widget.xlistview.IXListViewRefreshListener;
import com.teldaza.interlife.widget.xlistview.XListView;
import com.squareup.okhttp.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunitySearchListActivity extends KeyBoardActivity {
	/**
	 * Kind of the current request: 0 for refresh, 1 for load-more; clearListView and the task's
	 * choice of page anchor both read it.
	 */
	private int currentFlag = 0;
	/**
	 * Page size sent to the server, also used to decide when no further pages are expected.
	 */
	private static final int PER_PAGE_NUM = 10;
	private static final String TYPE = "0";
	private XListView mListView;
	private CommunityAdapter mAdapter;
	/**
	 * The list the adapter renders; it is cleared and filled on the main thread, by onPostExecute
	 * and startSearch.
	 */
	private List<Community> communitys;
	private List<Community> tempCommunitys;
	/**
	 * Latest started task, kept so a new request or onDestroy can cancel it.
	 */
	private GetCoummunityListTask getCommunityListTask;
	private EditText searchEdt;
	private TextView searchBtn;
	/**
	 * Keyword sent with every request; only search sets it, so refresh and load-more reuse it
	 * until the next search.
	 */
	private String searchStr;
	/**
	 * Index into communitys of the post opened for detail, so onActivityResult knows which item to
	 * update.
	 */
	private int clickIndex = -1;
	private int status = 0; // status:0 取消 1:搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communitysearch_list);
		initView();
		initListener();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.community_lv);
		searchEdt = (EditText) findViewById(R.id.search_edt);
		searchBtn = (TextView) findViewById(R.id.search_btn);
		communitys = new ArrayList<Community>();
		mAdapter = new CommunityAdapter(this, communitys, mListView);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Posts mListView.update(0) to the main thread 400 ms later, so the communitys.clear() that
	 * follows in startSearch has already run.
	 */
	private void loadFirst() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mListView.update(0);
			}
		}, 400);
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and other positions map one lower into communitys; for
				// example tapping position 3 opens the post at index 2.
				if (position != 0) {
					clickIndex = position - 1;
					// 跳转至详情
					startActivityForResult(
							new Intent(CommunitySearchListActivity.this,
									CommunityDetailActivity.class).putExtra(
									"communityId", communitys.get(position - 1)
											.getTopicID()), 0);
				}
			}

		});
		// PullRefresh
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {

			@Override
			public void onRefresh() {
				// A cancelled AsyncTask never reaches onPostExecute, so the load-more footer it
				// would have stopped is stopped here before cancelling.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					clearListBottom();
					getCommunityListTask.cancel(true);
				}
				mListView.startPullLoad();
				// Set before the task starts because doInBackground reads currentFlag to choose
				// the page anchor.
				currentFlag = 0;
				getCommunityListTask = new GetCoummunityListTask(0);
				if (Build.VERSION.SDK_INT >= 11) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					getCommunityListTask.execute(new Void[0]);
				}
			}
		});
		mListView.setPullLoadEnable(new IXListViewLoadMore() {

			@Override
			public void onLoadMore() {
				// Same as refresh, except that the cancelled task's refresh header is stopped
				// instead.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					clearListTop();
					getCommunityListTask.cancel(true);
				}
				currentFlag = 1;
				getCommunityListTask = new GetCoummunityListTask(1);
				if (Build.VERSION.SDK_INT >= 11) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					getCommunityListTask.execute(new Void[0]);
				}
			}
		});
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box turns the button into cancel (status 0), any text into search
				// (status 1); search reads status to decide what to do.
				if (s.length() == 0) {
					status = 0;

					searchBtn.setText(R.string.btn_cancel);
				} else {
					status = 1;
					searchBtn.setText(R.string.search_str);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK carries the counts; likeCount and replyCount come back as strings and are
		// written into the tapped post in place.
		if (resultCode == RESULT_OK) {
			String likeCount = data.getStringExtra("likeCount");
			String replyCount = data.getStringExtra("replyCount");
			Community community = communitys.get(clickIndex);
			community.setLiked(likeCount);
			community.setReplied(replyCount);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void clearListTop() {
		// Stops the refresh header, labelling it with the current time as month-day
		// hour:minute:second.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date date = new Date();
		mListView.stopRefresh(sdf.format(date));
	}

	private void clearListBottom() {
		mListView.stopLoadMore();
	}

	/**
	 * Stops whichever indicator matches the current request kind.
	 */
	private void clearListView() {
		if (currentFlag == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
			Date date = new Date();
			mListView.stopRefresh(sdf.format(date));
		} else
			mListView.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		// cancel(true) also leads to onCancelled, which cancels the HTTP call.
		if (getCommunityListTask != null) {
			getCommunityListTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Fetches one page on a background thread; flag, fixed at construction, decides whether
	 * onPostExecute replaces or appends.
	 */
	private class GetCoummunityListTask extends
			AsyncTask<Void, Void, Boolean> {
		private Call call;
		private int flag = 0;
		private List<Community> tempCommunitys;

		public GetCoummunityListTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// isCancelled is checked between steps so a cancelled task stops early and returns
			// false.
			if (isCancelled())
				return false;
			CommunityService mService = new CommunityService();
			String uid = MyApplication.getInstance().getUid();
			String mid = "";
			// The anchor mid is empty for a refresh and the last loaded post's topic ID for
			// load-more; the choice reads the activity's currentFlag rather than this task's flag.
			if (currentFlag == 0) {
				mid = "";
			} else {
				if (communitys != null && communitys.size() > 0) {
					mid = communitys.get(communitys.size() - 1).getTopicID();
				} else {
					mid = "";
				}
			}
			if (isCancelled()) {
				return false;
			}
			call = mService.getCommunityLi(uid, MyApplication.getInstance()
					.getLanguage(), MyApplication.getInstance().getProductId(),
					mid, String.valueOf(PER_PAGE_NUM), TYPE, null, searchStr);
			if (isCancelled()) {
				return false;
			}
			// A null bean means the request or parsing failed; tempCommunitys then stays null and
			// onPostExecute shows the network-error toast. Each successful reply also stores
			// postlimit and replyLimit in shared preferences.
			CommunityBean communityBean = HttpUtils.getResult(
					CommunityBean.class, call);
			if (communityBean != null) {
				tempCommunitys = communityBean.getRecords();

				// 存储防灌水帖子和评论字数限制
				SharedPreferenceUtils.getInstance(
						MyApplication.getInstance()).setSharedKey("postlimit",
						communityBean.getPostLimit());
				SharedPreferenceUtils
						.getInstance(MyApplication.getInstance()).setSharedKey(
								"replyLimit", communityBean.getReplyLimit());
			}

			if (isCancelled()) {
				return false;
			}
			// Returns true even when the fetch failed, leaving onPostExecute to tell a failed
			// request (null page) from an empty one.
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancels the OkHttp call if one was created.
			if (call != null) {
				call.cancel();
				call = null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && !isCancelled()) {
				switch (flag) {
				case 0:
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM-dd HH:mm:ss");
					mListView.stopRefresh(sdf.format(new Date()));
					// A non-empty refresh page replaces the whole list; if the list then holds
					// fewer than PER_PAGE_NUM posts, e.g. 7, the load-more footer is hidden.
					if (tempCommunitys != null && tempCommunitys.size() > 0) {
						communitys.clear();
						communitys.addAll(tempCommunitys);
						mAdapter.notifyDataSetChanged();
						if (communitys.size() < PER_PAGE_NUM) {
							mListView.hidePullLoad();
						} else if (tempCommunitys.size() < PER_PAGE_NUM) {
							mListView.noMoreForShow();
						}
						tempCommunitys = null;
					} else {
						// An empty but non-null page changes nothing; only a null page (failed
						// request) shows the toast.
						if (tempCommunitys == null)
							UIUtils.showToast(getBaseContext(),
									getString(R.string.error_network_unavailable),
									0);
					}
					break;
				case 1:
					mListView.stopLoadMore();
					// Load-more appends; e.g. 10 shown plus a page of 4 gives 14, which is not
					// under 10, but the page is, so noMoreForShow marks the end.
					if (tempCommunitys != null && tempCommunitys.size() > 0) {
						communitys.addAll(tempCommunitys);
						mAdapter.notifyDataSetChanged();
						if (communitys.size() < PER_PAGE_NUM) {
							mListView.hidePullLoad();
						} else if (tempCommunitys.size() < PER_PAGE_NUM) {
							mListView.noMoreForShow();
						}
						tempCommunitys = null;
					} else {
						if (tempCommunitys == null)
							UIUtils.showToast(getBaseContext(),
									getString(R.string.error_network_unavailable),
									0);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void search(View v) {
		// Status 0 (empty box) closes the screen; otherwise the trimmed text becomes the new
		// search, and text of only spaces is rejected with a toast.
		if (status == 0) {
			hideKeyBoard();
			finish();
		} else {
			loseFocus();
			searchStr = searchEdt.getText().toString().trim();
			if (TextUtils.isEmpty(searchStr)) {
				UIUtils.showToast(getBaseContext(), getResources().getString( R.string.content_not_null),
						Toast.LENGTH_SHORT);
			} else {
				hideKeyBoard();
				mListView.setVisibility(View.VISIBLE);
				mListView.startPullRefreash();
				startSearch();
			}
		}
	}

	/**
	 * Cancels any running task, stops the current indicator, hides load-more until results arrive,
	 * schedules the delayed list update, then empties the list so old results vanish at once.
	 */
	private void startSearch() {
		if (getCommunityListTask != null
				&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
			getCommunityListTask.cancel(true);
		}
		clearListView();
		mListView.hidePullLoad();
		loadFirst();
		communitys.clear();
		mAdapter.notifyDataSetChanged();
	}

	private void loseFocus() {
		searchEdt.setFocusable(true);
		searchEdt.setFocusableInTouchMode(true);
		searchEdt.requestFocus();
	}
}
