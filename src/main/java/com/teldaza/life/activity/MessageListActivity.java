/*
 * Shows the user's messages in a swipe list, ten per page, filtered by type. A page is read from
 * the local message table first and then fetched from the network through GetMessageTask. Results
 * come back as Handler messages: 1 is a local refresh page, 2 is a local load-more page, 0 is a
 * network result and 3 is a network failure. Swiping to delete marks the row with status 3,
 * removes it from the list and tells the server; on success the local row is deleted. Tapping a
 * row opens the detail screen for a result, and RESULT_OK marks that row viewed.
 */
package com.teldaza.life.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teldaza.life.R;
import com.teldaza.life.adapter.MessageListAdapter;
import com.teldaza.life.bean.BaseBean;
import com.teldaza.life.bean.MessageList;
import com.teldaza.life.db.MessageListDbHelper;
import com.teldaza.life.interfaces.ResponseHandlerInterface;
import com.teldaza.life.service.NetWorkService;
import com.teldaza.life.task.GetMessageTask;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.DensityUtil;
import com.teldaza.life.utils.GsonUtils;
import com.teldaza.life.utils.SharedPreferenceUtils;
import com.teldaza.life.utils.UIUtils;
import com.teldaza.life.widget.HsDialog;
import com.teldaza.life.widget.StringUtil;
import com.teldaza.life.widget.swipelistview.SwipeMenu;
import com.teldaza.life.widget.swipelistview.SwipeMenuCreator;
import com.teldaza.life.widget.swipelistview.SwipeMenuItem;
import com.teldaza.life.widget.swipelistview.SwipeMenuListView;
import com.teldaza.life.widget.xlistview.IXListViewLoadMore;
import com.teldaza.life.widget.xlistview.IXListViewRefreshListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class MessageListActivity extends BaseActivity{
	private MessageListAdapter mAdapter;
	private List<MessageList> msgLists;
	private SwipeMenuListView mListView;
	// Page size used for database queries, network requests and the "no more" checks.
	private int pageCount = 10;
	private HsDialog mDialog;
	private boolean isTypeSelect = false;
	private MessageListDbHelper mHelper;
	private LinearLayout mMsgTypeLin;
	// True for a first-page reload and false for appending the next page; the Handler and
	// getMsgList branch on it.
	private boolean isRefresh = true;
	// Holds the most recent page read from the database or network until the Handler merges it
	// into msgLists, then is reset to null.
	private List<MessageList> tempMsgLists;
	private GetMessageTask<List<MessageList>> task;
	// Current filter, one of "all", "system", "teacher" or "friend", passed to both the database
	// query and the network task.
	private String type = "all";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initView();
		initListener();
		initMenuCreate();
		// Cancelling this loading dialog also cancels the running network task.
		if(mDialog == null || !mDialog.isShowing()){
			mDialog = new HsDialog(MessageListActivity.this,R.style.pop_dialog,getString(R.string.xlistview_header_hint_loading),true,false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(task != null){
						task.cancel(true);
					}
					
				}
			});
			mDialog.show();
		}
		getLocalMsgList();
	}
	
	private void getLocalMsgList() {
		if(mHelper == null){
			mHelper = new MessageListDbHelper(getBaseContext());
		}
		String uid = MyApplication.getInstance().getUid();
		// A refresh reads from offset 0; load-more uses the current list size as the offset, so
		// with 10 rows loaded it reads rows 10 to 19.
		if(isRefresh){
			tempMsgLists =  mHelper.queryMsgListByUid(uid, pageCount, 0, type);
			mHandler.sendEmptyMessage(1);
		}else {
			tempMsgLists =  mHelper.queryMsgListByUid(uid, pageCount, msgLists.size(), type);
			mHandler.sendEmptyMessage(2);
		}
	}

	private void initView() {
		mListView = (SwipeMenuListView) findViewById(R.id.msg_lv);
		msgLists = new ArrayList<MessageList>();
		mAdapter = new MessageListAdapter(getBaseContext(), msgLists);
		mMsgTypeLin = (LinearLayout) findViewById(R.id.msgtype_select);
		mListView.setAdapter(mAdapter);
		// The list starts with paging hidden and marked "no more"; the Handler enables it again
		// once a full page arrives.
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
				// A pull-to-refresh goes straight to the network and skips the local read.
				mListView.startPullLoad();
				getMsgList();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored and later positions shift by one, so position 1 opens
				// msgLists index 0.
				if(position != 0){
					final int index = position-1;
					Intent intent = new Intent(getBaseContext(), MessageListDetailActivity.class)
					.putExtra("message", (Serializable) msgLists.get(index))
					.putExtra("index", index);
					// Request code 0 is the code onActivityResult checks.
					startActivityForResult(intent,0);
				}
				
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The row is marked locally (status 3) and the server request starts before
					// the row leaves the visible list.
					MessageList msgList = msgLists.get(position);
					updateMessageStatus(msgList);
					updateMessageStatusTask(msgList);
					msgLists.remove(position);
					mAdapter.notifyDataSetChanged();
					break;
				}
				
			}
		});
	}
	
	public void updateMessageStatus(MessageList msgList) {
		String uid = MyApplication.getInstance().getUid();
		if(mHelper == null){
			mHelper = new MessageListDbHelper(getBaseContext());
		}
		mHelper.updateMessageListStatus(3, uid, String.valueOf(msgList.getMessageID()));
	}
	
	private void updateMessageStatusTask(MessageList msgList) {
		UpdateMessageStatusTask updateTask = new UpdateMessageStatusTask(msgList);
		if (Build.VERSION.SDK_INT >= 11) {
			updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			updateTask.execute();
		}
	}
	
	private class UpdateMessageStatusTask extends AsyncTask<Void, Void, String>{
		private MessageList msgList;
		/**
		 * Holds the viewed flag from before the constructor overwrote it with 3; a message that
		 * was already viewed (1) does not lower the unread counter again.
		 */
		private int viewed;
		
		public UpdateMessageStatusTask(MessageList msgList){
			this.msgList = msgList;
			this.viewed = msgList.getViewed();
			msgList.setViewed(3);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String uid = MyApplication.getInstance().getUid();
			String messageId = String.valueOf(msgList.getMessageID());
			MessageListDbHelper mHelper = new MessageListDbHelper(getBaseContext());
			NetWorkService service = new NetWorkService();
			Call call = service.getOkUpdateMessageStatus(msgList,"LiveCourse_Android", MyApplication.getInstance().getUid(), MyApplication.getInstance().getLanguage(), 3, "2");
			try {
				Response response = call.execute();
				if(response.isSuccessful()){
					String result = response.body().string();
					AppLogger.e("UpdateMessageStatusTask result", result+"");
					// An empty body is skipped. Only a reply that parses with isSuccess() true
					// deletes the local row.
					if(StringUtil.isNotEmpty(result)){
						BaseBean baseBean = (BaseBean)GsonUtils.getInstance().fromJson(result, BaseBean.class);
						if(baseBean.isSuccess()){
							if(viewed != 1){
								SharedPreferenceUtils shUtils = SharedPreferenceUtils.getInstance(getBaseContext());
								int count = shUtils.getSharedKeyInt("msg_count");
								if(count >0){
									shUtils.setSharedKey("msg_count", --count);
								}
							}
							mHelper.DeleteMessageListStatus(3, uid, messageId);
						}
					}
				}else{
					// On a non-success response the body is closed unread; on success it is
					// consumed by string().
					response.body().close();
				}
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	
	private void initMenuCreate() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(DensityUtil.dip2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
	}
	
	@SuppressLint("Handler")
	private  Handler mHandler = new  Handler() {  
        @SuppressLint("NewApi")
		public void handleMessage (android.os.Message msg) {
	        	if (msg.what == 0) {	
					if(MessageListActivity.this != null){
						// A network result ends whichever gesture started it: refresh stops the
						// header, load-more stops the footer.
						if(isRefresh){
							mListView.stopRefresh(getCurrentTime());
						}else{
							mListView.stopLoadMore();
						}
						if(tempMsgLists != null){
							// A refreshed page replaces the list and turns paging back on; a
							// load-more page is appended.
							if(isRefresh){
								mListView.showPullLoad();
								mListView.startPullLoad();
								msgLists.clear();
							}
							if(tempMsgLists.size() > 0){
								msgLists.addAll(tempMsgLists);
							}
							mAdapter.notifyDataSetChanged();
							// Fewer rows in total than a page hides the load-more footer. A page
							// shorter than pageCount marks the end; a 7-row page does both.
							if(msgLists.size() < pageCount){
								mListView.hidePullLoad();
							}
							if(tempMsgLists.size() < pageCount){
								mListView.noMoreForShow();
								
							}
						}else if(tempMsgLists == null){
							String resultMsg = getString(R.string.error_network_unavailable);
							UIUtils.showToast(getBaseContext(), resultMsg, Toast.LENGTH_SHORT);
						}
						tempMsgLists = null;
						if(mDialog!=null) mDialog.dismiss();
					}
				
	        	}else if(msg.what == 1){
	        		if(tempMsgLists != null){
	        			msgLists.clear();
						if(tempMsgLists.size() > 0){
							msgLists.addAll(tempMsgLists);
						}
	        			mAdapter.notifyDataSetChanged();
						if(msgLists.size() < pageCount){
							mListView.hidePullLoad();
						}
						if(tempMsgLists.size() < pageCount){
							mListView.noMoreForShow();
							
						}
						tempMsgLists = null;
	        		}
	        		// After showing the local first page, the network is always queried to bring
	        		// it up to date.
	        		getMsgList();
	        	}else if(msg.what == 2){
	        		if(tempMsgLists != null && tempMsgLists.size() > 0){
	        			mListView.stopLoadMore();
						
							msgLists.addAll(tempMsgLists);
						
						mAdapter.notifyDataSetChanged();
						if(msgLists.size() < pageCount){
							mListView.hidePullLoad();
						}
						if(tempMsgLists.size() < pageCount){
							mListView.noMoreForShow();
							
						}
						tempMsgLists = null;
	        		}else{
	        			getMsgList();
	        		}
	        	}else if(msg.what == 3){
	        		if(mDialog!=null) mDialog.dismiss();
	        	} 
	        } 

	};
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.addbtn:
			// The add button toggles the type selector panel between shown and hidden.
			if(isTypeSelect){
				mMsgTypeLin.setVisibility(View.GONE);
				isTypeSelect = false;
			}else{
				mMsgTypeLin.setVisibility(View.VISIBLE);
				isTypeSelect = true;
			}
			break;
		case R.id.all_lin:
			changeType("all");
			break;
		case R.id.sys_lin:
			changeType("system");
			break;
		case R.id.teacher_lin:
			changeType("teacher");
			break;
		case R.id.friend_lin:
			changeType("friend");
			break;
		}
	}
	private void changeType(String changeType){
		// Choosing the type already active does nothing; a new type resets to a first-page reload.
		if(!type.equals(changeType)){
			if(mDialog == null || !mDialog.isShowing()){
				mDialog = new HsDialog(MessageListActivity.this,R.style.pop_dialog,getString(R.string.xlistview_header_hint_loading),false,false);
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(task != null){
							task.cancel(true);
						}
						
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

			@SuppressLint("NewApi")
			@Override
			public void onResultReturn(List<MessageList> result, boolean statu, String msg) {
				if(statu){
					tempMsgLists = result;
					mHandler.sendEmptyMessage(0);
				}
else{
					mHandler.sendEmptyMessage(3);
				}
			}
			
		}, this);
		// Arguments are: refresh flag, the last loaded message ID when appending to a non-empty
		// list (else an empty string), page size, type, and current list size. Appending after 10
		// rows sends the ID of row 9 and "10".
		task.execute(String.valueOf(isRefresh),!isRefresh && msgLists.size() > 0 ? String.valueOf(msgLists.get(msgLists.size()-1).getMessageID()):"",String.valueOf(pageCount),type,String.valueOf(msgLists.size()));
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// -1 is Activity.RESULT_OK; the detail screen returns it only after it has marked the
		// message viewed.
		if(arg1 == -1){
			 if(arg0 == 0){
				 int index = arg2.getIntExtra("index", 0);
				 msgLists.get(index).setViewed(1);
				 mAdapter.notifyDataSetChanged();
			 }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDialog != null){
			mDialog.dismiss();
		}
		// A network task still running when the screen is destroyed is cancelled, so its result is
		// not delivered to a closed screen.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
	}
}
