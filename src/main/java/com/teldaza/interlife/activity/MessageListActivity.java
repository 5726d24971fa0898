/*
 * Shows the signed-in user's messages in a swipeable, paged list, filtered by a type string. The
 * first load, a type change and load-more each read a page from the local database first and post
 * it to mHandler. Pull-to-refresh goes straight to GetMessageTask, and mHandler also starts that
 * task after a local refresh or an empty local page. Callers set isRefresh before loading, and
 * tempMsgLists carries one page from a loader to the handler, which clears it after use. Opening
 * or swiping away a message starts UpdateMessageStatusTask, which updates the database, then the
 * server, then the stored unread counter.
 */
package com.teldaza.interlife.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.teldaza.interlife.R;
import com.teldaza.interlife.adapter.MessageListAdapter;
import com.teldaza.interlife.bean.BaseBean;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.db.MessageListDbHelper;
import com.teldaza.interlife.interfaces.ResponseHandlerInterface;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.task.GetMessageTask;
import com.teldaza.interlife.utils.DensityUtil;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.swipelistview.SwipeMenu;
import com.teldaza.interlife.widget.swipelistview.SwipeMenuCreator;
import com.teldaza.interlife.widget.swipelistview.SwipeMenuItem;
import com.teldaza.interlife.widget.swipelistview.SwipeMenuListView;
import com.teldaza.interlife.widget.xlistview.IXListViewLoadMore;
import com.teldaza.interlife.widget.xlistview.IXListViewRefreshListener;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class MessageListActivity extends BaseActivity {

	private SwipeMenuListView mListView;//swipeListView
	private MessageListAdapter mAdapter;
	// Backs the adapter, so every change to it is followed by notifyDataSetChanged; server and
	// database queries also use its size as the offset for the next page.
	private List<MessageList> msgLists;
	private MessageListDbHelper mHelper;
	private LinearLayout mMsgTypeLin;//type select
	
	// Set by a loader just before it posts to mHandler. A null value in case 0 means the server
	// returned no list and shows the network error toast.
	private List<MessageList> tempMsgLists;
	// Page size for both database and server queries. A page shorter than this means no more rows:
	// asking for 10 and getting 7 marks the end of the list.
	private int pageCount = 10;//per page count
	private boolean isTypeSelect = false;
	private boolean isRefresh = true;
	// Filter passed to both database and server queries; onClick sets it to "all", "system",
	// "teacher" or "friend".
	private String type = "all";
	private HsDialog mDialog;
	// Latest server request; cancelling the loading dialog or destroying the activity cancels it.
	private GetMessageTask<List<MessageList>> task;
	
	// Built on the main thread, so all four message codes update the views and lists there: 0 is a
	// server page, 1 a first local page, 2 a further local page and 3 a server failure.
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {// data returned from server
				// Ends whichever spinner the request started: the header on refresh, the footer on
				// load-more.
				if(isRefresh) mListView.stopRefresh(getCurrentTime());
				else mListView.stopLoadMore();
				if (tempMsgLists != null) {
					// A refresh replaces the list; load-more only appends to it.
					if(isRefresh){
						mListView.showPullLoad();
						mListView.startPullLoad();
						msgLists.clear();
					} 
					if (tempMsgLists.size() > 0){
						msgLists.addAll(tempMsgLists);
					}
					mAdapter.notifyDataSetChanged();
					// Fewer rows in total than a page hides the load-more footer, and a short last
					// page marks the end. With 23 rows shown after a last page of 3, only
					// noMoreForShow runs.
					if(msgLists.size() < pageCount) mListView.hidePullLoad();
					if(tempMsgLists.size() < pageCount) mListView.noMoreForShow();
				} else {
					String resultMsg = getString(R.string.error_network_unavailable);
					UIUtils.showToast(getBaseContext(), resultMsg, 0);
				}
				// Cleared so a later message cannot append the same page again.
				tempMsgLists = null;
				if (mDialog != null) {
					mDialog.dismiss();
				}
			} else if(msg.what == 1){// show data from local db
				if(tempMsgLists != null){
					msgLists.clear();
					if (tempMsgLists.size() > 0){
						msgLists.addAll(tempMsgLists);
					}
					mAdapter.notifyDataSetChanged();
					if(msgLists.size() < pageCount) mListView.hidePullLoad();
					if(tempMsgLists.size() < pageCount) mListView.noMoreForShow();
					tempMsgLists = null;
				}
				getMsgList();
			} else if(msg.what == 2){// get data from local db and add into list
				if(tempMsgLists != null && tempMsgLists.size() > 0){
					mListView.stopLoadMore();
					msgLists.addAll(tempMsgLists);
					mAdapter.notifyDataSetChanged();
					if(msgLists.size() < pageCount) mListView.hidePullLoad();
					if(tempMsgLists.size() < pageCount) mListView.noMoreForShow();
					tempMsgLists = null;
				} else {
					getMsgList();
				}
			} else if (msg.what == 3){// error network
				if(isRefresh) mListView.stopRefresh(getCurrentTime());
				else mListView.stopLoadMore();
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initView();
		initListener();
		initMenuCreate();
		// Cancelling this dialog also cancels the running server task.
		if(mDialog == null || !mDialog.isShowing()){
			mDialog = new HsDialog(this, R.style.pop_dialog, getString(R.string.xlistview_header_hint_loading), true,false); 
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(task != null) task.cancel(true);
				}
			});
			mDialog.show();
		} 
		getLocalMsgList();
	}
	
	// The query runs on the calling thread and the handler handles the page later. A refresh reads
	// from offset 0; load-more reads from the current row count, so with 20 rows shown it asks for
	// rows 20 to 29.
	private void getLocalMsgList() {
		if(mHelper == null){
			mHelper = new MessageListDbHelper(getBaseContext());
		}
		String uid = MyApplication.getInstance().getUid();
		if(isRefresh){
			tempMsgLists = mHelper.queryMsgListByUid(uid, pageCount,0,type);
			mHandler.sendEmptyMessage(1);
		}else{
			tempMsgLists = mHelper.queryMsgListByUid(uid, pageCount, msgLists.size(),type);
			mHandler.sendEmptyMessage(2);
		}
	}

	private void initView() {
		mListView = (SwipeMenuListView)findViewById(R.id.msg_lv);
		msgLists = new ArrayList<MessageList> ();
		mAdapter = new MessageListAdapter(getBaseContext(),msgLists);
		mMsgTypeLin = (LinearLayout) findViewById(R.id.msgtype_select);
		mListView.setAdapter(mAdapter);
		mListView.hidePullLoad();
		mListView.noMoreForShow();
	}

	private void initListener() {
		mListView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
            	isRefresh = false;
            	getLocalMsgList();
            }
        });
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
            	isRefresh = true;
            	mListView.showPullLoad();
        	    mListView.startPullLoad();
            	getMsgList();
            }
        });
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// Position 0 is the list header, so the data index is position minus one.
            	if(position!=0){
            		int index = position-1;
                    MessageList messageList = msgLists.get(index);
                    // viewed 0 is unread, so opening the message marks it read (update type 2).
                    // Marked 2 (read, not yet synced) at once, so the detail screen does not send it again.
                    if(messageList.getViewed() == 0){
                    	messageList.setViewed(2);
                    	updateMessageStatusTask(messageList,2,index);
                    }
                    // BBS messages open the community screen by target id. Every other type opens
                    // the detail screen with its list index and waits for a result.
                    if("BBS".equals(messageList.getTypeName())){
                    	startActivity(new Intent(getBaseContext(),CommunityDetailActivity.class).
                    			putExtra("communityId", messageList.getTargetID()));
                    } else{
                    	startActivityForResult(new Intent(getBaseContext(),MessageListDetailActivity.class)
                             .putExtra("message", msgLists.get(index)).putExtra("index", index),0);
                    }
            	}
            }
        });
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button built in initMenuCreate. The
                // row is removed from the list at once, before the background delete finishes.
                switch (index) {
                case 0:
            		MessageList msgList = msgLists.get(position);
            		updateMessageStatusTask(msgList,3,position);
            		msgLists.remove(position);
                	mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void updateMessageStatusTask(MessageList msgList,int updateType,int index) {
		UpdateMessageStatusTask updateTask = new UpdateMessageStatusTask(msgList,updateType,index);
		if(Build.VERSION.SDK_INT >=11 ){
			updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			updateTask.execute();
		}
	}
	
	// Records one status change for a message: updateType 2 marks it read, 3 deletes it; index is
	// the row it held when the task was started.
	private class UpdateMessageStatusTask extends AsyncTask<Void, Void, Boolean>{
		private MessageList msgList;
		private int updateType;//2 read 3 delete
		private int index;

		public UpdateMessageStatusTask(MessageList msgList, int updateType, int index) {
			this.msgList = msgList;
			this.updateType = updateType;
			this.index = index;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b;
			String uid = MyApplication.getInstance().getUid();
			String messageId = String.valueOf(msgList.getMessageID());
			MessageListDbHelper mHelper = new MessageListDbHelper(getBaseContext());
			// 1. update status in db
			mHelper.updateMessageListStatus(updateType, uid, String.valueOf(msgList.getMessageID()));
			// 2. update status on server
			Class<BaseBean> c = BaseBean.class;  
			NetWorkService service = new NetWorkService();
			Call call = service.getOkUpdateMessageStatus(msgList,
					MyApplication.getInstance().getProductId(),
					MyApplication.getInstance().getUid(),
					MyApplication.getInstance().getLanguage(), updateType, "2");					
			// A null result or an unsuccessful bean counts as failure.
			BaseBean baseBean = (BaseBean) HttpUtils.getResult(c, call);
			if(baseBean!=null&&baseBean.isSuccess()){
				// Any message not already synced as read lowers the stored unread count. Because
				// opening sets viewed to 2 first, both reading and deleting an unread message
				// lower the count, which never goes below zero.
				if(msgList.getViewed()!=1){
					SharedPreferenceUtils shUtils = SharedPreferenceUtils.getInstance(getBaseContext());									
					int count =shUtils.getSharedKeyInt("msg_count");
					if(count>0){
						shUtils.setSharedKey("msg_count",count-1);
					}
				}
				// On success a read becomes status 1 and a delete removes the row; on failure a
				// read stays at status 2, and a delete keeps the status written in step 1.
				if(updateType == 2) mHelper.updateMessageListStatus(1,uid, messageId);
				else mHelper.DeleteMessageListStatus(3,uid, messageId);
				b = true;
			}else{
				if(updateType == 2) mHelper.updateMessageListStatus(2,uid, messageId);
				b = false;
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean s) {
			super.onPostExecute(s);
			// The row is marked read only if the same message id still sits at that index, since a
			// refresh or a delete may have moved rows while the task ran.
			if(updateType == 2 && s &&
					msgLists != null && msgLists.size() > index &&
					msgLists.get(index) != null && String.valueOf(msgList.getMessageID()).equals(String.valueOf(msgLists.get(index).getMessageID()))){
				msgLists.get(index).setViewed(1);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	// Gives every swipe menu one delete item, 90dp wide on a red background; onMenuItemClick
	// handles it as index 0.
	private void initMenuCreate() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        mListView.setMenuCreator(creator);
	}

	public void onClick(View view) {
		int i = view.getId();
		// The add button shows or hides the type panel, with isTypeSelect tracking its state.
		if (i == R.id.addbtn) {
			if (isTypeSelect) {
				mMsgTypeLin.setVisibility(View.GONE);
				isTypeSelect = false;
			} else {
				mMsgTypeLin.setVisibility(View.VISIBLE);
				isTypeSelect = true;
			}
		} else if (i == R.id.all_lin) {// 全部
			changeType("all");
		} else if (i == R.id.sys_lin) {// 系统
			changeType("system");
		} else if (i == R.id.teacher_lin) {// 老师
			changeType("teacher");
		} else if (i == R.id.friend_lin) {// 朋友
			changeType("friend");
		}
	}
	
	// Picking the current type does nothing. Any other type shows the loading dialog and reloads
	// from offset 0, first from the database and then from the server.
	private void changeType(String changeType){
		if(!type.equals(changeType)){
			if(mDialog == null || !mDialog.isShowing()){
				mDialog = new HsDialog(this, R.style.pop_dialog, 
						getString(R.string.xlistview_header_hint_loading), false,false);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(task != null) task.cancel(true);
					}
				});
				mDialog.show();
			} 
			type = changeType;
			isRefresh = true;
			getLocalMsgList();
		}
	}
	
	private void getMsgList() {
		task = new GetMessageTask<List<MessageList>>(new ResponseHandlerInterface<List<MessageList>>(){
			@Override
			public void onResultReturn(List<MessageList> result, boolean statu, String msg) {
				if(statu){
					tempMsgLists = result;
					mHandler.sendEmptyMessage(0);
				} else{
					mHandler.sendEmptyMessage(3);
				}
			}
		}, this);
		// A refresh sends an empty id. Load-more sends the id of the last row shown as a cursor,
		// or an empty id if the list is empty, along with the current row count.
		String messageId = isRefresh ? "" : (msgLists.size() > 0 ?String.valueOf(msgLists.get(msgLists.size() -1).getMessageID()) : "");
		task.execute(String.valueOf(isRefresh),messageId,String.valueOf(pageCount),type,String.valueOf(msgLists.size()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDialog != null) mDialog.dismiss();
		// Only a task that is still running is cancelled.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);
	}

	
	
}
