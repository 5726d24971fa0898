/*
 * Uploads the state of a single lesson, taken from the LessonBaseBean given to the constructor,
 * and stores the lesson progress records the server returns under that lesson's course. Success
 * broadcasts "com.hs.life.lesson.cpoint.progress" with flag 1, the same signal SysLessonAllProTask
 * sends after a whole-course sync.
 */
package com.teldaza.life.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonProBaseBean;
import com.teldaza.life.bean.LessonProBean;
import com.teldaza.life.db.LessonDbHelper;
import com.teldaza.life.service.CourseService;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.GsonUtils;
import com.teldaza.life.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class SysLessonSingleProTask extends AsyncTask<String, Void, Boolean> {

	private Call call;
	private LessonProBaseBean lessonProBean;
	private LessonBaseBean lessonBaseBean;
	
	public SysLessonSingleProTask(LessonBaseBean lessonBaseBean) {
		super();
		this.lessonBaseBean = lessonBaseBean;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String uid = MyApplication.getInstance().getUid();
		String language = MyApplication.getInstance().getLanguage();
		if (isCancelled())
			return false;
		// One record is getLid, getlStatus, getProgress, getStudyStar and getAllStar joined by
		// "|"; for example lid 12, status 2, progress 80, 3 of 5 stars gives "12|2|80|3|5".
		String records = lessonBaseBean.getLid()+"|"+lessonBaseBean.getlStatus()+"|"+lessonBaseBean.getProgress()+"|"+lessonBaseBean.getStudyStar()+"|"+lessonBaseBean.getAllStar();
		AppLogger.e("SysLessonSingleProTask", "records:"+records);
		CourseService mService = new CourseService();
		// Here the course argument is empty and the lesson id is sent in the fifth position, the
		// reverse of the whole-course sync.
		call = mService.getOkSysLessonPro(uid, language, "LiveCourse_Android", "", lessonBaseBean.getLid(), records);
		if (isCancelled())
			return false;
		try {
			Response response = call.execute();
			if (isCancelled())
				return false;
			// A reply outside the 2xx range is closed unread and counts as a failure.
			if (!response.isSuccessful()) {
				response.body().close();
				return false;
			}
			String result = response.body().string();
			AppLogger.e("SysLessonAllProTask result", result + "");
			if (StringUtil.isNotEmpty(result)) {
				if (isCancelled())
					return false;
				lessonProBean = GsonUtils.getInstance().fromJson(result, LessonProBaseBean.class);
				if (lessonProBean != null && lessonProBean.isSuccess()) {
					List<LessonProBean> temp = lessonProBean.getRecords();
					// An empty records list from a successful reply leaves the database untouched
					// and returns false.
					if (temp != null && temp.size() > 0) {
						if (isCancelled())
							return false;
						LessonDbHelper helper = new LessonDbHelper(MyApplication.getInstance());
						helper.updateLessonProStatus(temp, lessonBaseBean.getCid(), uid);
						return true;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isCancelled() ? false : false;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Aborting the call makes a blocked execute throw an IOException, which doInBackground
		// catches before returning false.
		if (call != null) {
			call.cancel();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!isCancelled() && result) {
			Intent intent = new Intent();
			intent.setAction("com.hs.life.lesson.cpoint.progress");
			intent.putExtra("flag", 1);
			LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
		}
	}
	
}
