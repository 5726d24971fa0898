/*
 * Fetches a page of messages for the current user in the background. On a refresh it first uploads
 * locally changed message states, then stores the server list in the local database and reads the
 * requested page back from it. doInBackground returns 0 when cancelled, 1 on success and 2 on a
 * failed request or an unparseable reply; onPostExecute reports only non-zero results.
 * tempMsgLists carries the list from the worker thread to the callback, and the call field holds
 * the request in flight so that onCancelled can abort a blocked execute.
 */
package com.teldaza.life.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.MessageList;
import com.teldaza.life.db.MessageListDbHelper;
import com.teldaza.life.interfaces.ResponseHandlerInterface;
import com.teldaza.life.service.NetWorkService;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.SharedPreferenceUtils;
import com.teldaza.life.utils.Utils;
import com.teldaza.life.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageTask<T> extends AsyncTask<String, Void, Integer> {

	private ResponseHandlerInterface<T> responseHandler;
	private Call call;
	private List<MessageList> tempMsgLists;
	private Context ctx;
	
	public GetMessageTask(ResponseHandlerInterface<T> responseHandler,Context ctx) {
		super();
		this.responseHandler = responseHandler;
		this.ctx = ctx;
	}

	/**
	 * @param params
	 *            --params[0]--boolean isRefresh params[1]--String mid
	 *            params[2]--int pageCount params[3]--String type
	 *            params[4]--int size
	 */
	@Override
	protected Integer doInBackground(String... params) {

		try {
			boolean isRefresh = Boolean.valueOf(params[0]);
			String mid = params[1];
			int pageCount = Integer.valueOf(params[2]);
			String type = params[3];
			int size = Integer.valueOf(params[4]);
			if (isCancelled())
				return 0;
			String language = Utils.getLanguage(ctx);
			// The plain "zh" language code is sent as "zh-hans".
			if ("zh".equals(language)) {
				language = "zh-hans";
			}
			String productId = "LiveCourse_Android";
			String uid = MyApplication.getInstance().getUid();
			if (isCancelled())
				return 0;
			MessageListDbHelper mHelper = new MessageListDbHelper(ctx);
			List<MessageList> updateMsgLists = mHelper.queryUpdateMsgListByUid(uid);
			if (isCancelled())
				return 0;
			NetWorkService mService = new NetWorkService();
			// Pending local changes are pushed only on a refresh; on success the server's Quantity
			// is stored as msg_count and every local list is marked with status 1.
			if (isRefresh && updateMsgLists != null && updateMsgLists.size() > 0) {
				call = mService.updateMsg(updateMsgLists, productId, uid, language, "2");
				Response response = call.execute();
				if (isCancelled())
					return 0;
				int count = -1;
				if (response.isSuccessful()) {
					String result = response.body().string();
					AppLogger.e("getMessage result", result + "");
					if (StringUtil.isNotEmpty(result)) {
						try {
							tempMsgLists = new ArrayList<MessageList>();
							JSONObject jsonObj = new JSONObject(result);
							boolean success = jsonObj.getBoolean("Success");
							if (success) {
								count = jsonObj.getInt("Quantity");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return 2;
						}
					}
				} else {
					response.body().close();
				}
				// count stays -1 when the request failed, the body was empty or Success was false,
				// which fails the whole task with 2 before any local status is changed.
				if (count == -1)
					return 2;
				mHelper.updateAllMessageListStatus(1, uid);
				SharedPreferenceUtils.getInstance(ctx).setSharedKey("msg_count", count);
			}
			if (isCancelled())
				return 0;
			boolean received = false;
			call = mService.getMessage(mid, "50", uid, language, productId, type, "2");
			Response response = call.execute();
			// The body is closed before returning so the connection is released.
			if (isCancelled()) {
				response.body().close();
				return 0;
			}
			if (response.isSuccessful()) {
				String result = response.body().string();
				AppLogger.e("GetMessageTask", result + "-------------");
				if (StringUtil.isNotEmpty(result)) {
					try {
						if (StringUtil.isNotEmpty(result)) {
							tempMsgLists = new ArrayList<MessageList>();
							JSONObject jsonObj = new JSONObject(result);
							boolean success = jsonObj.getBoolean("Success");
							if (success) {
								received = true;
								Gson gson = new Gson();
								tempMsgLists = gson.fromJson(jsonObj.getJSONObject("Results").getJSONArray("Messages")
										.toString(), new TypeToken<List<MessageList>>() {
								}.getType());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return 2;
					}
				}
			} else {
				response.body().close();
			}
			if (isCancelled())
				return 0;
			// tempMsgLists is non-null once any reply body has been parsed, even if the second
			// reply failed; if it stays null the task still returns 1 and the callback gets a null
			// list.
			if (tempMsgLists != null) {
				// On a successful refresh the user's stored messages are deleted first, so the
				// server list replaces them instead of merging with them.
				if (isRefresh && received) {
					mHelper.deleteMsgListByUid(uid);
				}
				if (tempMsgLists.size() > 0) {
					mHelper.saveOrUpdateMassages(tempMsgLists, uid);
				}
				tempMsgLists = null ;
				if (isCancelled())
					return 0;
				// A refresh reads with 0 in place of size, while a later page uses the size passed
				// in params[4].
				if (isRefresh) {
					tempMsgLists = mHelper.queryMsgListByUid(uid, pageCount, 0, type);

				} else {
					tempMsgLists = mHelper.queryMsgListByUid(uid, pageCount, size, type);
				}

			}
			return isCancelled() ? 0 : 1;
		} catch (IOException e) {
			e.printStackTrace();
			return 2;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (call != null) {
			call.cancel();
		}
		// Dropping the handler guarantees that nothing is reported once the task is cancelled.
		tempMsgLists = null ;
		responseHandler = null ;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isCancelled() && responseHandler != null && result != 0) {
			// tempMsgLists is cast unchecked to T, so the handler's type must match a list of
			// MessageList; a result of 2 is reported as false.
			responseHandler.onResultReturn((T) tempMsgLists, result == 1 ? true : false, null);
		}
	}
}
