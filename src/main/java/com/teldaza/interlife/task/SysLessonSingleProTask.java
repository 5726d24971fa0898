/*
 * Sends the progress of one lesson, taken from the LessonBaseBean given to the constructor, to the
 * server as a single pipe-joined record. If the reply succeeds with at least one record, their
 * status is updated for the bean's course id and onPostExecute broadcasts flag 1. A cancellation
 * seen at any check returns false, and onCancelled aborts the pending call.
 */
package com.teldaza.interlife.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonProBaseBean;
import com.teldaza.interlife.bean.LessonProBean;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.widget.logger.Logger;
import com.squareup.okhttp.Call;

import java.util.List;

/**
 * 同步单个课程进度到服务端
 */
public class SysLessonSingleProTask extends AsyncTask<String, Void, Boolean> {
    private Call call;
    private LessonProBaseBean lessonProBean;
    /**
     * Must be non-null; doInBackground reads it without a check.
     */
    private LessonBaseBean lessonBaseBean;

    public SysLessonSingleProTask(LessonBaseBean lessonBaseBean) {
        this.lessonBaseBean = lessonBaseBean;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String uid = MyApplication.getInstance().getUid();
        String language = MyApplication.getInstance().getLanguage();
        if (isCancelled()) {
            return false;
        }
        // Field order is lid|lStatus|progress|studyStar|allStar; for example, lid L7, status 1,
        // progress 80, stars 2 of 3 gives "L7|1|80|2|3".
        String records = lessonBaseBean.getLid()
                + "|" + lessonBaseBean.getlStatus()
                + "|" + lessonBaseBean.getProgress()
                + "|" + lessonBaseBean.getStudyStar()
                + "|" + lessonBaseBean.getAllStar();
        Logger.e(records);
        CourseService mService = new CourseService();
        // Here the course id is empty and the lesson id is set, the opposite of the all-lessons
        // task.
        call = mService.getOkSysLessonPro(uid, language,
                MyApplication.getInstance().getProductId(),
                "", lessonBaseBean.getLid(), records);
        if (isCancelled()) {
            return false;
        }
        lessonProBean = HttpUtils.getResult(LessonProBaseBean.class, call);
        if (isCancelled()) {
            return false;
        }
        // A null, unsuccessful or empty reply returns false and sends no broadcast.
        if (lessonProBean != null && lessonProBean.isSuccess()) {
            List<LessonProBean> temp = lessonProBean.getRecords();
            if (temp != null && temp.size() > 0) {
                if (isCancelled()) {
                    return false;
                }
                LessonDbHelper helper = new LessonDbHelper(MyApplication.getInstance());
                // Updates rows under the bean's course id, not a value taken from params.
                helper.updateLessonProStatus(temp, lessonBaseBean.getCid(), uid);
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
            // Receivers of this action see the same flag as from the all-lessons progress task.
            intent.putExtra("flag", 1);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        }
    }
}
