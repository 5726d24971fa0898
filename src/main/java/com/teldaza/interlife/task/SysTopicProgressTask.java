/*
 * Saves the topic progress beans given to the constructor into the local table, then uploads every
 * locally stored record for the current user in one records string. The local table is cleared
 * only when the server's result is greater than 0, so unsent rows wait for a later run. The work
 * is synchronized on the class, so two instances can never interleave their save, upload and clear
 * steps. doInBackground returns false on every path and onPostExecute adds nothing, so callers get
 * no success signal.
 */
package com.teldaza.interlife.task;

import android.os.AsyncTask;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.SysTopicProResultBean;
import com.teldaza.interlife.bean.TopicProgressBean;
import com.teldaza.interlife.db.TopicProgressDbHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.widget.logger.Logger;
import com.squareup.okhttp.Call;

import java.util.List;

/**
 * 同步TopicProgressBean 所有未上传数据到服务端
 */
public class SysTopicProgressTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Holds the caller's list at first and is later replaced by the rows loaded from the database.
     */
    private List<TopicProgressBean> topicProgressBeans;
    private Call call;

    public SysTopicProgressTask(List<TopicProgressBean> topicProgressBeans) {
        this.topicProgressBeans = topicProgressBeans;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        synchronized (SysTopicProgressTask.class) {
        String uid = MyApplication.getInstance().getUid();
        TopicProgressDbHelper topicProgressDbHelper = new TopicProgressDbHelper(MyApplication.getInstance());
        //先保存topicProgress到本地
        if (topicProgressBeans != null && topicProgressBeans.size() > 0) {
            topicProgressDbHelper.saveTopicProgress(topicProgressBeans, uid);
            // clear() empties the same list object the caller passed in, not a copy.
            topicProgressBeans.clear();
        }
        if (isCancelled()) {
            return false;
        }
        //从本地表中取出全部的TopicProgressBean 提交到服务端
        topicProgressBeans = topicProgressDbHelper.getTopicProgressByUid(uid);
        if (isCancelled()) {
            return false;
        }
        if (topicProgressBeans != null && topicProgressBeans.size() > 0) {
            final String records = LessonUtils.getInstance().getTopicProgressAllProRecord(topicProgressBeans);
            if (isCancelled()) {
                return false;
            }
            Logger.e(records);
            CourseService mService = new CourseService();
            call = mService.getOkSysTopicPro(uid,
                    MyApplication.getInstance().getProductId(), records);
            if (isCancelled()) {
                return false;
            }
            SysTopicProResultBean spb = HttpUtils.getResult(SysTopicProResultBean.class, call);
            if (isCancelled()) {
                return false;
            }
            if (spb != null) {
                // A null reply or a result of 0 or less keeps the rows for the next run.
                if (spb.getResult() > 0) {
                    //上传成功，清空本地表中数据
                    topicProgressDbHelper.clearAllTopicProgress(uid);
                }
            }
            // The upload outcome is not reflected in the return value.
            return false;
        }
        return false;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
