/*
 * Shows a paged list of community topics in a pull-to-refresh XListView. The list is filled first
 * from the local database cache on a background thread, then from the network through
 * GetCoummunityListTask. The shared communitys list backs the adapter, and both the cache handler
 * and the task's onPostExecute change it on the UI thread, then set the footer state by page size.
 * Only one task is kept in getCommunityListTask, and starting a refresh or a load-more cancels a
 * running one. Tapping a row opens a detail screen for a result, and the like and reply counts it
 * returns are written back into the tapped item.
 */
package com.teldaza.interlife.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.activity.CommunityDetailActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.MyCommunityActivity;
import com.teldaza.interlife.activity.SendCommunityActivity;
import com.teldaza.interlife.adapter.CommunityAdapter;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.CommunityBean;
import com.teldaza.interlife.db.CommunityDbHelper;
import com.teldaza.interlife.service.CommunityService;
import com.teldaza.interlife.utils.AppLogger;
import com.teldaza.interlife.utils.GsonUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.xlistview.IXListViewLoadMore;
import com.teldaza.interlife.widget.xlistview.IXListViewRefreshListener;
import com.teldaza.interlife.widget.xlistview.XListView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "NewApi" })
public class CommunityFragment extends Fragment implements View.OnClickListener {
	// Page size sent to the server, and also the threshold for the footer state: fewer than 10
	// items means no further pages.
	private final static int PER_PAGE_NUM = 10;
	private View view;
	private XListView mListView;
	private Button mLeftBtn, mRightBtn;
	private CommunityAdapter mAdapter;
	// communitys is the adapter's backing list and is only changed on the UI thread;
	// tempCommunitys holds the rows read by getLocalCommunity until the handler copies them in.
	private List<Community> communitys, tempCommunitys;
	private final static String TYPE = "0";

	// isFirstRefresh turns true after the first network refresh that returned items, and
	// isGetLocal turns true once the cache result has been handled; onActivityCreated uses both
	// when the view is shown again.
	private boolean isFirstRefresh = false;
	private boolean isGetLocal = false;
	// 0: pull-to-refresh, 1: load more
	private int currentFlag = 0;

	// Only the most recent task is kept, so every cancel check looks at this reference.
	private GetCoummunityListTask getCommunityListTask;
	// Index into communitys of the row opened for detail, read by onActivityResult to write back
	// the counts.
	private int clickIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation so the loaded list survives. A reused
		// view is first removed from its old parent, because Android will not add a view that
		// already has one.
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_community, container,
					false);
			initView(view);
			initListener();
		} else {
			if (null != view.getParent()) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}

		return view;
	}

	private void initView(View view) {
		TextView topCenterTxt = (TextView) view
				.findViewById(R.id.topbar_center_txt);
		topCenterTxt.setText(R.string.community);
		mListView = (XListView) view.findViewById(R.id.community_lv);
		mLeftBtn = (Button) view.findViewById(R.id.topbar_left_btn);
		mRightBtn = (Button) view.findViewById(R.id.topbar_right_btn);

		communitys = new ArrayList<Community>();
		mAdapter = new CommunityAdapter(getActivity(), communitys, mListView);
		mListView.setAdapter(mAdapter);

	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and the rest shift down by one, so tapping position 3
				// opens communitys index 2 and stores 2 in clickIndex.
				if (position != 0) {
					clickIndex = position - 1;
					startActivityForResult(
							new Intent(getActivity(),
									CommunityDetailActivity.class).putExtra(
									"community", (Serializable) communitys.get(position - 1)),
							0);
				}

			}
		});

		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {

			@Override
			public void onRefresh() {
				// A running load-more is cancelled and its footer stopped before the refresh
				// starts, so only one task updates the list.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					clearListBottom();
					getCommunityListTask.cancel(true);
				}

				mListView.startPullLoad();
				currentFlag = 0;
				getCommunityListTask = new GetCoummunityListTask(0);
				// From API 11 the task runs on the thread pool; there, plain execute would queue
				// it serially behind any other AsyncTask.
				if (Build.VERSION.SDK_INT >= 11) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					getCommunityListTask.execute(new Void[] {});
				}
			}
		});

		mListView.setPullLoadEnable(new IXListViewLoadMore() {

			@Override
			public void onLoadMore() {
				// Mirror of the refresh path: a running refresh is cancelled and its header is
				// stopped with the current time.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					clearListTop();
					getCommunityListTask.cancel(true);
				}
				currentFlag = 1;
				getCommunityListTask = new GetCoummunityListTask(1);
				if (Build.VERSION.SDK_INT >= 11) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					getCommunityListTask.execute(new Void[] {});
				}
			}
		});

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK carries the counts, and the returned strings replace the tapped item's
		// like and reply values before the adapter redraws.
		if (resultCode == Activity.RESULT_OK) {
			String likeCount = data.getStringExtra("likeCount");
			String replyCount = data.getStringExtra("replyCount");
			Community community = communitys.get(clickIndex);
			community.setLiked(likeCount);
			community.setReplied(replyCount);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On first creation the cache is loaded. If the retained view is shown again before any
		// successful refresh, the pending header or footer is stopped and update(0) is posted
		// after a short delay. A running load-more is cancelled first, but a running refresh is
		// left to finish.
		if (!isGetLocal) {
			getLocalCommunity();
		} else {
			if (!isFirstRefresh) {
				if (currentFlag == 1) {
					if (getCommunityListTask != null
							&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
						getCommunityListTask.cancel(true);
					}
					clearListView();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.update(0);
						}
					}, 400);
				} else {
					if (getCommunityListTask == null
							|| getCommunityListTask.getStatus() != AsyncTask.Status.RUNNING) {
						clearListView();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mListView.update(0);
							}
						}, 300);
					}
				}
			}
		}
	}

	private void clearListTop() {
		// The header is stopped with the current time, in month-day hour:minute:second form, as
		// its refresh label.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date date = new Date();
		mListView.stopRefresh(sdf.format(date));
	}

	private void clearListBottom() {
		mListView.stopLoadMore();
	}

	// Stops whichever indicator matches currentFlag, and does nothing once the fragment is
	// detached and getActivity() returns null.
	private void clearListView() {
		if (getActivity() != null) {
			if (currentFlag == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
				Date date = new Date();
				mListView.stopRefresh(sdf.format(date));
			} else {
				mListView.stopLoadMore();
			}
		}

	}

	// Message code sent by getLocalCommunity when the cache read finishes.
	private final static int GET_LOCAL_COMMUNITY = 0;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_LOCAL_COMMUNITY) {
				isGetLocal = true;
				if (tempCommunitys != null && tempCommunitys.size() > 0) {
					communitys.clear();
					communitys.addAll(tempCommunitys);
					mAdapter.notifyDataSetChanged();
					// Footer rule: with 7 rows in total the load-more footer is hidden; with 20
					// rows and a last batch of 4, noMoreForShow marks the end.
					if (communitys.size() < PER_PAGE_NUM) {
						mListView.hidePullLoad();
					} else if (tempCommunitys.size() < PER_PAGE_NUM) {
						mListView.noMoreForShow();
					}
					tempCommunitys = null;
				}
				// update(0) runs whether or not any cached rows were found.
				mListView.update(0);
			}
		}
	};

	private void getLocalCommunity() {
		// The database read runs off the UI thread, and its result is passed through the
		// tempCommunitys field for mHandler to apply.
		new Thread(new Runnable() {

			@Override
			public void run() {
				CommunityDbHelper mDbHelper = new CommunityDbHelper(
						getActivity());
				tempCommunitys = mDbHelper.getCommunitys();
				mHandler.sendEmptyMessage(GET_LOCAL_COMMUNITY);
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		if (getCommunityListTask != null) {
			getCommunityListTask.cancel(true);
		}
		super.onDestroy();
	}

	// Fetches one page of topics: flag 0 is a refresh that replaces the list and saves the cache,
	// and flag 1 appends. The task returns false when cancelled and keeps the page in its own
	// tempCommunitys, which hides the fragment field of the same name.
	private class GetCoummunityListTask extends AsyncTask<Void, Void, Boolean> {
		private Call call;
		private int flag = 0;
		private List<Community> tempCommunitys;

		public GetCoummunityListTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// isCancelled is checked between slow steps so that a task replaced by a newer one
			// stops early.
			if (isCancelled()) {
				return false;
			}
			CommunityService mService = new CommunityService();
			String productId = "LiveCourse_Android";
			String uid = MyApplication.getInstance().getUid();
			String mid = "";

			// mid is the paging cursor: empty for the first page, otherwise the topic ID of the
			// last loaded item. It follows the fragment's currentFlag, not this task's flag.
			if (currentFlag == 0) {
				mid = "";
			} else {
				if (communitys != null && communitys.size() > 0) {
					mid = communitys.get(communitys.size() - 1).getTopicID();
				}

			}

			if (isCancelled()) {
				return false;
			}

			call = mService.getCommunityLi(uid, MyApplication.getInstance()
					.getLanguage(), productId, mid,
					String.valueOf(PER_PAGE_NUM), TYPE, null, null);

			if (isCancelled()) {
				return false;
			}
			if (call != null) {
				try {
					Response response = call.execute();
					// A response that arrives after cancellation has its body closed before the
					// task returns.
					if (isCancelled()) {
						response.body().close();
						return false;
					}
					if (response.isSuccessful()) {
						String result = response.body().string();
						AppLogger.e("getCommunity result", result + "");
						if (StringUtil.isNotEmpty(result)) {
							CommunityBean communityBean = GsonUtils
									.getInstance().fromJson(result,
											CommunityBean.class);
							if (communityBean != null) {
								tempCommunitys = communityBean.getRecords();
							}
						}
					} else {
						response.body().close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException still returns true with tempCommunitys null, so onPostExecute
					// stops the indicator and shows the network-unavailable toast.
					return true;
				}
			}

			// Only a refresh page is saved to the database that getLocalCommunity reads; an empty
			// result leaves the cache unchanged.
			if (flag == 0) {
				if (isCancelled()) {
					return false;
				}
				CommunityDbHelper mDbHelper = new CommunityDbHelper(
						getActivity());
				if (tempCommunitys != null && tempCommunitys.size() > 0) {
					mDbHelper.saveCommunityList(tempCommunitys);
				}
			}
			if (isCancelled()) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
				call = null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A cancelled task, or one returning false, leaves the list and indicators untouched.
			if (result && !isCancelled()) {
				switch (flag) {
				case 0:
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM-dd HH:mm:ss");
					mListView.stopRefresh(sdf.format(new Date()));

					// A refresh replaces the whole list and sets isFirstRefresh. An empty page
					// keeps the old rows, and only a null page, meaning no parsed response, shows
					// the toast.
					if (tempCommunitys != null && tempCommunitys.size() > 0) {
						communitys.clear();
						communitys.addAll(tempCommunitys);
						mAdapter.notifyDataSetChanged();

						if (communitys.size() < PER_PAGE_NUM) {
							mListView.hidePullLoad();
						} else if (tempCommunitys.size() < PER_PAGE_NUM) {
							mListView.noMoreForShow();
						}
						isFirstRefresh = true;
						tempCommunitys = null;

					} else {
						if (tempCommunitys == null) {
							UIUtils.showToast(getActivity(),
									getString(R.string.error_network_unavailable),
									Toast.LENGTH_SHORT);
						}
					}
					break;

				case 1:
					mListView.stopLoadMore();

					// A load-more appends the page and then applies the same footer rule: for
					// example, 10 rows plus a page of 3 gives 13, which marks no more data.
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
						if (tempCommunitys == null) {
							UIUtils.showToast(getActivity(),
									getString(R.string.error_network_unavailable),
									Toast.LENGTH_SHORT);
						}
					}

					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_btn:
			startActivity(new Intent(getActivity(), MyCommunityActivity.class));
			break;
		case R.id.topbar_right_btn:
			startActivity(new Intent(getActivity(), SendCommunityActivity.class));
			break;
		default:
			break;
		}
	}
}
