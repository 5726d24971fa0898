/*
 * Shows one community topic with its replies and lets the user answer the topic or a reply and
 * like the topic. onCreate builds the list and its header, which holds the topic body in a
 * WebView, wires the listeners and starts GetCoummunityDetailTask. When that load succeeds,
 * initData copies the returned Community into the header and seeds the reply list.
 * GetMoreReplyListTask pages the replies, while SendReplyTask and PraiseTask post to the server.
 * Each task's onPostExecute changes the shared community, replys and currentSelectItem fields on
 * the UI thread, and exit hands the like and reply counts back to the calling screen.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.CommunityDetailReplyAdapter;
import com.teldaza.interlife.bean.BaseBean;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.CommunityDetailBean;
import com.teldaza.interlife.bean.Replie;
import com.teldaza.interlife.bean.ReplieBean;
import com.teldaza.interlife.bean.ReplieParent;
import com.teldaza.interlife.bean.ReplieParentBean;
import com.teldaza.interlife.service.CommunityService;
import com.teldaza.interlife.utils.AppLogger;
import com.teldaza.interlife.utils.DateConvert;
import com.teldaza.interlife.utils.GsonUtils;
import com.teldaza.interlife.utils.ImageLoderUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.CircleImageView;
import com.teldaza.interlife.widget.FancyRelativeLayout;
import com.teldaza.interlife.widget.FancyTextView;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.StringUtil;
import com.teldaza.interlife.widget.xlistview.IXListViewLoadMore;
import com.teldaza.interlife.widget.xlistview.IXListViewRefreshListener;
import com.teldaza.interlife.widget.xlistview.XListView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>Title: CommunityDetailActivity.java</p>
 * <p>Description: 话题详情页面</p>
 */
@SuppressLint({"HandlerLeak", "NewApi", "SimpleDateFormat"})
public class CommunityDetailActivity extends BaseActivity implements View.OnClickListener {
	// Starts as the intent extra, or a stub holding only the topic ID. It is replaced by the
	// server copy once the detail load succeeds, and its counts are then changed in place as the
	// user likes, replies or refreshes.
	private Community community;
	private CommunityDetailReplyAdapter mReplyAdapter;
	// Backing list of mReplyAdapter; every change to it is followed by notifyDataSetChanged on the
	// UI thread.
	private List<Replie> replys;
	private XListView mListView;
	private CircleImageView mPersonImg;
	private LinearLayout mLoadingLin,mMainLin;
	// Shared by the detail, send and like flows; each opens a new dialog into this field, so
	// clearDialog dismisses only the most recent one.
	private HsDialog mDialog;
	private ImageView mPraiseImg;
	private View headView;
	private FancyRelativeLayout mCommentRel;// 评论
	private FancyRelativeLayout mPraiseRel;// 赞！！！！！
	// praiseNum shows the topic's reply count and zanNumTv shows its like count. replyTv is the
	// count view of the reply row being answered, and it is rewritten after a successful send.
	private TextView zanNumTv, praiseNum, mTitle, mTime, replyTv;
	private FancyTextView mTagName;
	private WebView mContent;
	private EditText mReplyContent;
	// -1 sends the next reply to the topic itself; any other value is the index in replys of the
	// reply being answered.
	private int currentSelectItem = -1;
	private RelativeLayout edittext_layout;

	// Each task is kept in a field so that a running one can be detected or cancelled before a new
	// request starts.
	private GetCoummunityDetailTask getCommunityDetailTask;
	private GetMoreReplyListTask getMoreReplyListTask;
	private SendReplyTask mSendReplyTask = null;
	private PraiseTask mPraiseTask;

	private DateConvert convert;
	private InputMethodManager manager;// 软键盘工具类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail);
		initView();
		initHeadView();
		initListener();
		getCommunityDetail();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// The message center passes only the topic ID, so the stub carries just that ID, which is
		// all the detail request needs.
		community = (Community) getIntent().getSerializableExtra("community");
		if (community == null) { // 消息中心只传话题ID（communityId）
			community = new Community();
			community.setTopicID(getIntent().getStringExtra("communityId"));
		}
		convert = new DateConvert();
		mListView = (XListView) findViewById(R.id.reply_lv);
		// Load-more stays hidden until replies arrive; initData and the tasks show it again once
		// at least 5 replies are held.
		mListView.hidePullLoad(); // 初始化隐藏
		mReplyContent = (EditText) findViewById(R.id.et_sendmessage);
		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);
		mMainLin = (LinearLayout) findViewById(R.id.main);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 默认情况下，收起系统软件盘

		replys = new ArrayList<Replie>();
		mReplyAdapter = new CommunityDetailReplyAdapter(CommunityDetailActivity.this, replys, convert);
		// A row's reply button records its position and count view, so SendReplyTask answers that
		// reply's ID and updates that row after sending.
		mReplyAdapter.setmSendReplyListener(new CommunityDetailReplyAdapter.sendReplyListener() { // 设置回复事件
					@Override
					public void sendReply(int position, TextView replyv) {
						replyTv = replyv;
						currentSelectItem = position;
						mReplyContent.setHint("@" + replys.get(position).getOwner());
						mReplyContent.setFocusable(true);
						mReplyContent.setFocusableInTouchMode(true);
						mReplyContent.requestFocus();
						showSystemKeyBoard(mReplyContent);
					}
				});
		mListView.setAdapter(mReplyAdapter);
	}

	// 点击空白处，系统软键盘隐藏
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, and the event is always passed on so the touched view
		// still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideKeyboard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 判断当前拿到焦点的view是否为输入框
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when an EditText has focus and the press lands outside it; any other
		// focused view, or no focus, keeps the keyboard as it is.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// Example: an EditText at window position (0, 1200) sized 720 by 100 spans x 0–720 and
			// y 1200–1300, so a press at y 1000 hides the keyboard while one at y 1250 keeps it;
			// the strict comparisons treat the exact edges as outside.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// 保留点击事件EditterText区域
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initHeadView() {
		headView = LayoutInflater.from(this).inflate(R.layout.layout_communitydetail_topview, null);
		mPersonImg = (CircleImageView) headView.findViewById(R.id.person_img);
		mContent = (WebView) headView.findViewById(R.id.community_content);
		mTime = (TextView) headView.findViewById(R.id.msg_time);
		zanNumTv = (TextView) headView.findViewById(R.id.zancount_tv);
		mCommentRel = (FancyRelativeLayout) headView.findViewById(R.id.comment_rel);
		mPraiseRel = (FancyRelativeLayout) headView.findViewById(R.id.praise_rel);
		mPraiseImg = (ImageView) headView.findViewById(R.id.zan_img);
		praiseNum = (TextView) headView.findViewById(R.id.praise_num);
		WebSettings setting = mContent.getSettings();
		// These settings apply to the topic HTML that initData loads into this WebView.
		setting.setJavaScriptEnabled(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mTitle = (TextView) headView.findViewById(R.id.msg_title);
		mTagName = (FancyTextView) headView.findViewById(R.id.msg_type);
		// As a header, this view takes up list positions ahead of the replies, which
		// smoothScrollToPosition in SendReplyTask counts as well.
		mListView.addHeaderView(headView);
	}

	private void initListener() {
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() { //下拉刷新
					@Override
					public void onRefresh() {
						// Cancelling a running page request keeps its late result from mixing with
						// the new one; the cancelled task's onCancelled also resets the list's
						// refresh or load-more state.
						if (getMoreReplyListTask != null && getMoreReplyListTask.getStatus() == AsyncTask.Status.RUNNING)
							getMoreReplyListTask.cancel(true);
						mListView.startPullLoad();
						// Flag 0 fetches replies from the start and replaces the list.
						getMoreReplyListTask = new GetMoreReplyListTask(0);
						getMoreReplyListTask.execute();
					}
				});
		mListView.setPullLoadEnable(new IXListViewLoadMore() {// 加载更多
					@Override
					public void onLoadMore() {
						if (getMoreReplyListTask != null && getMoreReplyListTask.getStatus() == AsyncTask.Status.RUNNING)
							getMoreReplyListTask.cancel(true);
						// Flag 1 fetches the page that follows the last reply currently held.
						getMoreReplyListTask = new GetMoreReplyListTask(1);
						getMoreReplyListTask.execute();
					}
				});
		mReplyContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 监听当EditText获得焦点的时候
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus)
							edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
						else
							edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
					}
				});
		mReplyContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
					}
				});
		mCommentRel.setOnClickListener(new View.OnClickListener() { // 点击回复
					@Override
					public void onClick(View v) {
						// Resets the target to the topic, so a send made after a row's reply
						// button does not keep answering that row.
						currentSelectItem = -1;
						mReplyContent.setHint("@" + community.getOwner());
						mReplyContent.setFocusable(true);
						mReplyContent.setFocusableInTouchMode(true);
						mReplyContent.requestFocus();
						showSystemKeyBoard(mReplyContent);
					}
				});
		mPraiseRel.setOnClickListener(this);
		mMainLin.setOnClickListener(this);
	}

	private void hideKeyboard() {
		// The keyboard is hidden only when the window is not already set to the hidden state and a
		// view has focus, because a window token is needed.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showSystemKeyBoard(EditText mReplyContent) {
		manager.showSoftInput(mReplyContent, 0);
	}

	private void getCommunityDetail() {
		// Cancelling this dialog cancels the request and shows the loading layout; a click on the
		// main layout then calls this method again to retry.
		mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mLoadingLin.setVisibility(View.VISIBLE);
				if (getCommunityDetailTask != null) {
					getCommunityDetailTask.cancel(true);
				}
			}
		});
		mDialog.show();
		getCommunityDetailTask = new GetCoummunityDetailTask();
		getCommunityDetailTask.execute();
	}

	private void initData() {
		String content = community.getContent();
		if (!TextUtils.isEmpty(content)) {
			// Removes this type attribute from the HTML before loading; the base URL lets relative
			// links in the content resolve.
			content = content.replace("type=\"video/x-ms-asf-plugin\"", "");
			mContent.loadDataWithBaseURL("http://www.app-server.example/app/api/", content, "text/html", "UTF-8", null);
		}
		String tagName = community.getTagName();
		if (TextUtils.isEmpty(tagName)) {
			mTagName.setVisibility(View.GONE);
		} else {
			mTagName.setText(tagName);
			mTagName.setVisibility(View.VISIBLE);
		}
		// A topic already liked gets the highlighted button and stops taking clicks, the same
		// state PraiseTask sets after a successful like.
		if (community.isPraised()) { // 用户是否点赞
			mPraiseRel.setBackgroundColor(getResources().getColor(R.color.orange_red));
			mPraiseRel.setClickable(false);
			zanNumTv.setTextColor(getResources().getColor(R.color.white));
			mPraiseImg.setImageResource(R.drawable.zan_white_img);
		} else {
			mPraiseRel.setBackgroundColor(getResources().getColor(R.color.white));
			mPraiseRel.setClickable(true);
			zanNumTv.setTextColor(getResources().getColor(R.color.light_black));
			mPraiseImg.setImageResource(R.drawable.zan_img);
		}
		mTitle.setText(community.getOwner());
		// The posted time is in seconds, so it is scaled to milliseconds; for example, 1500
		// becomes 1,500,000 ms.
		Date d = new Date(community.getPosted() * 1000L);
		mTime.setText(convert.getDetailByDate(d));
		mReplyContent.setHint("@" + community.getOwner());
		String replyNum = community.getReplied();
		// A missing or empty count is shown as "(0)".
		praiseNum.setText("(" + (TextUtils.isEmpty(replyNum) ? "0" : replyNum) + ")"); // 设置评论数
		String likeNum = community.getLiked();
		zanNumTv.setText(getString(R.string.send_like) + "(" + (TextUtils.isEmpty(likeNum) ? "0" : likeNum) + ")"); //设置赞数
		MyApplication.getInstance().getImageLoader()
				.displayImage(community.getAvatars(), mPersonImg, ImageLoderUtil.getImageOptions(R.drawable.default_persion_img));

		List<Replie> replies = community.getReplies();
		// Only a non-empty reply list replaces the current one. Fewer than 5 replies hides
		// load-more, the same figure that is sent as "5" with every page request.
		if (replies != null && replies.size() > 0) {
			replys.clear();
			replys.addAll(replies);
			mReplyAdapter.notifyDataSetChanged();
			if (replys.size() < 5)
				mListView.hidePullLoad();
			else
				mListView.startPullLoad();
		}
	}

	/*
	 * 清除关闭刷新状态
	 */
	private void clearListView(int flag) {
		// Flag 0 ends pull-to-refresh and labels it with the current time as month-day
		// hour:minute:second; any other flag ends the load-more footer.
		if (flag == 0) {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
			mListView.stopRefresh(format.format(new Date()));
		} else {
			mListView.stopLoadMore();
		}
	}

	private void clearDialog() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back press runs exit, so the counts are returned; repeated presses go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit(); // 返回键退出
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/*
	 * 关闭当前activity
	 */
	private void exit() {
		Intent intent = new Intent();
		// Lets the caller update its own view with the counts changed here by liking, replying or
		// refreshing.
		intent.putExtra("likeCount", community.getLiked());
		intent.putExtra("replyCount", community.getReplied());
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The ids are the send button, the like button, and the main layout used to retry loading.
		switch (v.getId()) {
		case R.id.btn_send: // 直接发送
			sendReply();
			break;
		case R.id.praise_rel: // 点赞
			praise();
			break;
		case R.id.main:  //点击网络加载中再次加载
			getCommunityDetail();
		default:
			break;
		}
	}

	/**
	 * 发送
	 */
	private void sendReply() {
		String replyMsg = mReplyContent.getText().toString().trim();
		if (TextUtils.isEmpty(replyMsg)) {
			UIUtils.showToast(getBaseContext(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
			return;
		}
		// While a send is running, a tap does nothing and the message stays in the box.
		if (mSendReplyTask == null || mSendReplyTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mSendReplyTask != null)
						mSendReplyTask.cancel(true);
				}
			});
			mDialog.show();
			mSendReplyTask = new SendReplyTask();
			// The second parameter is the ID of the reply being answered, or an empty string when
			// answering the topic.
			mSendReplyTask.execute(replyMsg, currentSelectItem == -1 ? "" : replys.get(currentSelectItem).getReplyID());
		}
	}

	/**
	 * 点赞
	 */
	private void praise() {
		// While a like request is running, further clicks are ignored.
		if (mPraiseTask == null || mPraiseTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mPraiseTask != null)
						mPraiseTask.cancel(true);
				}
			});
			mDialog.show();
			mPraiseTask = new PraiseTask();
			mPraiseTask.execute();
		}
	}

	//标题栏点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button returns the counts the same way back does, and the default handling
		// still runs afterward.
		if (item.getItemId() == android.R.id.home) {
			this.exit();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mContent != null)
			mContent.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mContent != null)
			mContent.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/*
	 * 移除页面视图并释放webview，防止内存溢出
	 */
	@Override
	protected void onDestroy() {
		// Removing all views first detaches the WebView from the window before it is destroyed.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		mContent.destroy();
		super.onDestroy();
	}

	/**
	 * 获取社区详情
	 */
	private class GetCoummunityDetailTask extends AsyncTask<Void, Void, Boolean> {
		private CommunityDetailBean mBean;
		private Call call;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Cancellation is checked before and after the request is built, so a cancel made
			// early skips the network call.
			if (isCancelled())
				return false;
			CommunityService mService = new CommunityService();
			if (isCancelled())
				return false;
			call = mService.getOkCommunityDetail(MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(), "LiveCourse_Android", community.getTopicID());

			try {
				// A blocking call on the background thread; onCancelled cancels this same Call to
				// end it early.
				Response response = call.execute();
				if (isCancelled()) {
					// A response that arrives after cancellation is discarded, but its body is
					// closed first.
					response.body().close();
					return false;
				}
				if (response.isSuccessful()) {
					String result = response.body().string();
					AppLogger.e("getCommunityDetail result:", result + "");
					if (StringUtil.isNotEmpty(result))
						mBean = GsonUtils.getInstance().fromJson(result, CommunityDetailBean.class);
				} else {
					response.body().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// True means only "not cancelled"; a failed request shows up as a null mBean instead.
			return isCancelled() ? false : true;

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
			if (!result)
				return;
			clearDialog();
			if (isCancelled())
				return;
			// A null bean covers I/O errors, HTTP failures and empty bodies. A bean that reports
			// failure leaves the screen as it is.
			if (mBean != null) {
				if (mBean.isSuccess()) {//成功则显示页面
					// From here on, the server copy of the topic replaces the intent copy for
					// every later request and count update.
					community = mBean.getTopic();
					mLoadingLin.setVisibility(View.GONE);
					initData();
				}
			} else {  //失败显示网络连接错误
				mLoadingLin.setVisibility(View.VISIBLE);
				UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 回复、刷新加载更多回复
	 */
	private class GetMoreReplyListTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Chosen by the caller: pull-to-refresh passes 0 and load-more passes 1.
		 */
		private int flag = 0; // 0：刷新加载；1：加载更多
		private ReplieParentBean mBean;
		private Call call;

		public GetMoreReplyListTask(int mFlag) {
			flag = mFlag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled() || CommunityDetailActivity.this == null)
				return false;
			String replyID = "";
			// The ID of the last reply held serves as the cursor for the next page; an empty
			// string asks for the first page.
			if (flag == 0)
				replyID = "";
			else if (replys != null && replys.size() > 0)
				replyID = replys.get(replys.size() - 1).getReplyID();
			CommunityService mService = new CommunityService();
			if (isCancelled())
				return false;
			call = mService.getOkMoreReply(MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(), "LiveCourse_Android",
					community.getTopicID(), replyID, "5");
			try {
				Response response = call.execute();
				if (isCancelled()) {
					response.body().close();
					return false;
				}
				if (response.isSuccessful()) {
					String result = response.body().string();
					AppLogger.e("getMoreReply result:", result + "");
					if (StringUtil.isNotEmpty(result))
						mBean = GsonUtils.getInstance().fromJson(result, ReplieParentBean.class);
				} else {
					response.body().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return isCancelled() ? false : true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (CommunityDetailActivity.this == null)
				return;
			clearListView(flag);
			if (call != null)
				call.cancel();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result || isCancelled())
				return;
			if (mBean != null) {
				if (mBean.isSuccess()) {
					ReplieParent replieParent = mBean.getTopic();
					// The server's counts overwrite those held in community, so exit returns the
					// fresh values; only the like label is redrawn here.
					String replyCount = replieParent.getReplied();// 评论数
					community.setReplied(replyCount);
					String likeCount = replieParent.getLiked(); // 点赞数：
					community.setLiked(likeCount);
					zanNumTv.setText(getString(R.string.send_like) + "(" + (TextUtils.isEmpty(likeCount) ? "0" : likeCount) + ")"); // 设置赞数

					List<Replie> tempReplies = replieParent.getReplies();
					if (mListView != null) { // 刷新和加载更多都清除状态
						clearListView(flag);
					}
					if (tempReplies != null && tempReplies.size() > 0) { // 加载到了数据
						// A refresh clears the list and the chosen target, because the old indices
						// no longer match the rows.
						if (flag == 0) {
							replys.clear();
							currentSelectItem = -1;
							replyTv = null;
							mReplyContent.setHint("@" + community.getOwner());
						}
						replys.addAll(tempReplies);
						mReplyAdapter.notifyDataSetChanged();
						// Fewer than 5 replies in total hides load-more; otherwise the footer
						// stays as it is.
						if (replys.size() < 5)
							mListView.hidePullLoad();
					} else {
						// An empty page means nothing further to load, so load-more is hidden.
						mListView.hidePullLoad();
					}
				} else {
					if (mListView != null) {
						clearListView(flag);
					}
					if (replys.size() < 5)
						mListView.hidePullLoad();
				}
			} else {
				// 删除加载中...
				clearListView(flag);
				// After a failed request the refresh state is still cleared, and the footer comes
				// back when at least 5 replies are held so the user can try again.
				if (replys.size() < 5)
					mListView.hidePullLoad(); // 显示到最底部了
				else
					mListView.startPullLoad();
				UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 点赞
	 */
	private class PraiseTask extends AsyncTask<Void, Void, Boolean> {
		private BaseBean baseBean;
		private Call call = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled())
				return false;
			// The topic ID is sent in two of the request's parameters.
			String mTopicId = community.getTopicID();
			if (isCancelled())
				return false;
			CommunityService mService = new CommunityService();
			call = mService.getOkPraiseCommunity(MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(), "LiveCourse_Android", "1", mTopicId,
					mTopicId, "0");
			try {
				Response response = call.execute();
				if (isCancelled()) {
					response.body().close();
					return false;
				}
				if (response.isSuccessful()) {
					String result = response.body().string();
					AppLogger.e("praise result", result + "");
					if (StringUtil.isNotEmpty(result))
						baseBean = GsonUtils.getInstance().fromJson(result, BaseBean.class);
				} else {
					response.body().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return isCancelled() ? false : true;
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
			if (CommunityDetailActivity.this == null)
				return;
			clearDialog();
			if (!result)
				return;
			if (baseBean != null) {
				if (baseBean.isSuccess()) {
					String likeCount = community.getLiked();
					// The like count is increased locally, not reloaded: "7" becomes "8", and an
					// empty count becomes "1".
					likeCount = String.valueOf((TextUtils.isEmpty(likeCount) ? 0 : Integer.valueOf(likeCount)) + 1);
					community.setLiked(likeCount);
					mPraiseRel.setBackgroundColor(getResources().getColor(R.color.orange_red));
					mPraiseRel.setClickable(false);
					zanNumTv.setTextColor(getResources().getColor(R.color.white));
					mPraiseImg.setImageResource(R.drawable.zan_white_img);
					zanNumTv.setText(getString(R.string.send_like) + "(" + likeCount + ")");
				} else {
					UIUtils.showToast(getBaseContext(), baseBean.getMessage(), Toast.LENGTH_SHORT);
				}
			} else {
				UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 发送评论
	 */
	private class SendReplyTask extends AsyncTask<String, Void, Boolean> {
		private ReplieBean replieBean = null;
		private Call call = null;

		@Override
		protected Boolean doInBackground(String... params) {
			if (isCancelled())
				return false;
			// The parameters come in the order given by sendReply: the message text, then the
			// target reply ID.
			String content = params[0];
			String targetID = params[1];
			// The value from Utils.getTimestamp is sent as a decimal string with the reply.
			long timeMillis = Utils.getTimestamp();
			if (isCancelled())
				return false;
			CommunityService mService = new CommunityService();
			call = mService.getOkSendReply(MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(), "LiveCourse_Android", content,
					String.valueOf(timeMillis), community.getTopicID(), targetID, "0", "", "0");
			try {
				Response response = call.execute();
				if (isCancelled()) {
					response.body().close();
					return false;
				}
				if (response.isSuccessful()) {
					String result = response.body().string();
					AppLogger.e("sendReply result", result + "");
					if (StringUtil.isNotEmpty(result))
						replieBean = GsonUtils.getInstance().fromJson(result, ReplieBean.class);
				} else {
					response.body().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return isCancelled() ? false : true;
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
			if (isCancelled())
				return;
			clearDialog();
			if (!result)
				return;
			if (replieBean != null) {
				if (replieBean.isSuccess()) {
					Replie replie = replieBean.getReply();
					mReplyContent.setText("");
					// Answering a reply raises that reply's count; answering the topic raises the
					// topic's count in the header.
					if (currentSelectItem != -1) {
						Replie replieTemp = replys.get(currentSelectItem);
						// The new reply is inserted at index 0, which moves every row down by one,
						// so the index is raised to keep pointing at the same reply; for example,
						// 2 becomes 3.
						currentSelectItem++;
						String replyCount = replieTemp.getReplied();
						// "3" becomes "4", and an empty count becomes "1".
						replyCount = String.valueOf((TextUtils.isEmpty(replyCount) ? 0 : Integer.valueOf(replyCount)) + 1);
						replieTemp.setReplied(replyCount);
						if (replyTv != null)
							replyTv.setText(replyCount);
					} else {
						String replyCount = community.getReplied();
						replyCount = String.valueOf((TextUtils.isEmpty(replyCount) ? 0 : Integer.valueOf(replyCount)) + 1);
						community.setReplied(replyCount);
						praiseNum.setText("(" + replyCount + ")");
					}
					// The new reply goes to the top of the list, ahead of the replies already
					// loaded.
					replys.add(0, replie);
					mReplyAdapter.notifyDataSetChanged();
					// This position counts the header views added before the replies, so it
					// scrolls to just below the topic header.
					mListView.smoothScrollToPosition(2);
					if (replys.size() < 5)
						mListView.hidePullLoad();
					else
						mListView.startPullLoad();
				} else {
					UIUtils.showToast(getBaseContext(), replieBean.getMessage(), Toast.LENGTH_SHORT);
				}
			} else {
				if (!isCancelled())
					UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}
		}
	}

}
