/*
 * Loads messages for the current user into the local message table, then hands a page read back
 * from that table to a ResponseHandlerInterface. On refresh, locally changed messages are first
 * sent to the server. If that succeeds with a count, every local message is set to status 1 and
 * the count is stored under "msg_count". Server messages are then fetched; on refresh the user's
 * local rows are deleted first, the new ones are saved, and the page is re-queried locally.
 * doInBackground returns 0 only when cancelled and 1 otherwise, failures included, and
 * tempMsgLists carries the page from the worker thread to onPostExecute.
 */
package com.teldaza.interlife.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.MessageCountBean;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.bean.MessageListBean;
import com.teldaza.interlife.bean.MessageListResutsBean;
import com.teldaza.interlife.db.MessageListDbHelper;
import com.teldaza.interlife.interfaces.ResponseHandlerInterface;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.Utils;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取指定页的message List
 * @param <T>
 */
public class GetMessageTask<T> extends
		AsyncTask<String, Void, Integer> {

	/**
	 * Set to null in onCancelled so that a cancelled task never calls back.
	 */
	private ResponseHandlerInterface<T> responseHandler;
	/**
	 * Stays null when the update step fails, the fetch returns nothing or the reply is
	 * unsuccessful; the handler receives it as it is.
	 */
	private List<MessageList> tempMsgLists;
    private Context ctx;
    /**
     * Holds the latest network call so that onCancelled can abort it.
     */
    private Call call;

	public GetMessageTask(ResponseHandlerInterface<T> responseHandler, Context ctx) {
		this.responseHandler = responseHandler;
        this.ctx = ctx;
	}

	@Override
	protected Integer doInBackground(String... params) {
        // Expected params: refresh flag, mid, pageCount, type, size; Integer.valueOf throws on
        // non-numeric strings.
        boolean isRefresh = Boolean.valueOf(params[0]);
        String mid = params[1];
        int pageCount = Integer.valueOf(params[2]);
        String type = params[3];
        int size = Integer.valueOf(params[4]);
		if (isCancelled()) {
			return 0;
		}
        String language = Utils.getLanguage(ctx);
        // The server receives "zh-hans" where the device reports "zh".
        if ("zh".equals(language)) {
            language = "zh-hans";
        }
        String uid = MyApplication.getInstance().getUid();
		if (isCancelled()) {
			return 0;
		}
        MessageListDbHelper mHelper = new MessageListDbHelper(ctx);
        List<MessageList> updateMsgLists = mHelper.queryUpdateMsgListByUid(uid);
        if (isCancelled()) {
            return 0;
        }
        NetWorkService mService = new NetWorkService();
        // The status upload runs only on refresh and only if some local messages are flagged for
        // update.
        if (isRefresh && updateMsgLists != null && updateMsgLists.size() > 0) {
            //批量更改消息状态，并获取新消息数量
            call = mService.updateMsg(updateMsgLists,
                    MyApplication.getInstance().getProductId(),
                    uid, language, "2");
            if (isCancelled()) {
                return 0;
            }
            MessageCountBean countBean = HttpUtils.getResult(MessageCountBean.class, call);
            if (isCancelled()) {
                return 0;
            }
            if (countBean == null) {
                // Returning 1 here skips the fetch, so the handler is called with a null list.
                return 1;
            }
            int count = -1;
            if (countBean.isSuccess()) {
                count = countBean.getQuantity();
            }
            if (count == -1) {
                return 1;
            }
            //更新成功，update消息状态 -> 已读
            mHelper.updateAllMessageListStatus(1, uid);
            //更新message消息数量
            SharedPreferenceUtils.getInstance(ctx).setSharedKey("msg_count", count);
        }
        if (isCancelled()) {
            return 0;
        }
        //获取分页数据
        call = mService.getMessage(mid, "50", uid, language,
                MyApplication.getInstance().getProductId(), type, "2");
        if (isCancelled()) {
            return 0;
        }
        MessageListBean msgListBean = HttpUtils.getResult(MessageListBean.class, call);
		if (msgListBean != null) {
            // A successful reply with null results becomes an empty list, which still clears the
            // local rows on refresh and triggers the local re-read.
            tempMsgLists = null;
            if (msgListBean.isSuccess()) {
                tempMsgLists = new ArrayList<MessageList>();
                MessageListResutsBean messageListResutsBean = msgListBean.getResults();
                if (messageListResutsBean != null) {
                    tempMsgLists = messageListResutsBean.getMessages();
                }
            }
            if (isCancelled()) {
                return 0;
            }
            if (tempMsgLists != null) {
                if (isRefresh) {
                    //删除本地表中所有数据
                    mHelper.deleteMsgListByUid(uid);
                }
                //添加数据
                if (tempMsgLists.size() > 0) {
                    mHelper.saveOrUpdateMassages(tempMsgLists, uid);
                }
                //清空池，接着获取本地总数据 重新创建一个新的集合
                tempMsgLists = null;
                if (isCancelled()) {
                    return 0;
                }
                // Refresh passes 0 where a later page passes size.
                if (isRefresh) {
                    tempMsgLists = mHelper.queryMsgListByUid(uid, pageCount, 0, type);
                } else {
                    tempMsgLists = mHelper.queryMsgListByUid(uid, pageCount, size, type);
                }
            }
            return isCancelled() ? 0 : 1;
        } else {
            return 1;
        }
	}

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Aborts any request in flight and drops the list and the handler.
        if (call != null) {
            call.cancel();
        }
        tempMsgLists = null;
        responseHandler = null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Since every non-zero result is 1, the handler's second argument is true whenever it is
        // called.
        if (!isCancelled() && responseHandler != null
                && result != 0) {
            responseHandler.onResultReturn((T)tempMsgLists,
                    result == 1, null);
        }
    }
}
