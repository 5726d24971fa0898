/*
 * Sends every locally stored lesson progress record for the course id in params[0] and the current
 * user to the server. The records are joined into one string by LessonUtils, and an empty string
 * is sent when none exist. If the server replies with success and at least one record, those
 * records' status is updated through LessonDbHelper and onPostExecute broadcasts flag 1.
 * Cancellation at a check returns false, and onCancelled aborts the pending call.
 */
package com.teldaza.interlife.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.LessonProBaseBean;
import com.teldaza.interlife.bean.LessonProBean;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.LessonUtils;
import com.teldaza.interlife.widget.logger.Logger;
import com.squareup.okhttp.Call;

import java.util.List;

/**
 * 同步lessonpro表中 所有未上传数据到服务端
 * 根据服务端返回状态：
 * 成功：把数据库中已经上传的数据的某个字段修改为已上传状态
 */
public class SysLessonAllProTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Kept so that onCancelled can abort the request.
     */
    private Call call;
    private LessonProBaseBean lessonProBean;

    @Override
    protected Boolean doInBackground(String... params) {
        String cid = params[0];
        String uid = MyApplication.getInstance().getUid();
        String language = MyApplication.getInstance().getLanguage();
        LessonDbHelper lessonDbHelper = new LessonDbHelper(MyApplication.getInstance());
        List<LessonProBean> lessonProBeans = lessonDbHelper.getLessonProByCid(cid, uid);
        if (isCancelled()) {
            return false;
        }
        final String records;
        if (lessonProBeans != null && lessonProBeans.size() > 0) {
            records = LessonUtils.getInstance().getLessonAllProRecord(lessonProBeans);
		} else {
            records = "";
        }
        // Logs the records string at error level.
        Logger.e(records);
        CourseService mService = new CourseService();
        // Passes the course id with an empty lesson id; the single-lesson task calls the same
        // method the other way round.
        call = mService.getOkSysLessonPro(uid, language,
                MyApplication.getInstance().getProductId(),
                cid, "",  records);
        if (isCancelled()) {
            return false;
        }
        lessonProBean = HttpUtils.getResult(LessonProBaseBean.class, call);
        if (isCancelled()) {
            return false;
        }
        // A null, unsuccessful or empty reply leaves the local rows unchanged and returns false.
        if (lessonProBean != null && lessonProBean.isSuccess()) {
            List<LessonProBean> temp = lessonProBean.getRecords();
            if (temp != null && temp.size() > 0) {
                if (isCancelled()) {
                    return false;
                }
                lessonDbHelper.updateLessonProStatus(temp, cid, uid);
                // Returns true even if cancellation arrives during the update, but onPostExecute
                // is not called for a cancelled task, so no broadcast goes out.
                return true;
            }
        }
        // Both branches yield false.
        return isCancelled() ? false : false;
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
        if (!isCancelled() && result) {
            Intent intent = new Intent();
            intent.setAction( "com.hs.life.lesson.cpoint.progress");
            // Flag 1 is shared with the single-lesson task; the all-record task for the other
            // table uses flag 2.
            intent.putExtra("flag", 1);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        }
    }
}
