/*
 * Sends the locally stored checkpoint progress records of one lesson to the course service and
 * writes the records the server returns back into the database. On success it sends a local
 * broadcast with action "com.hs.life.lesson.cpoint.progress" and flag 2 so that listeners can
 * refresh. doInBackground returns true only when the database was updated; every other outcome,
 * including cancellation and IOException, yields false and no broadcast.
 */
package com.teldaza.life.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.teldaza.life.activity.MyApplication;
import com.teldaza.life.bean.LessonProCpBaseBean;
import com.teldaza.life.bean.LessonProCpBean;
import com.teldaza.life.db.LessonDbHelper;
import com.teldaza.life.service.CourseService;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.GsonUtils;
import com.teldaza.life.utils.LessonUtils;
import com.teldaza.life.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class SysLessonAllCpProTask extends AsyncTask<String, Void,Boolean>{

	private Call call;
	private LessonProCpBaseBean lessonProBean;
	
	@Override
	protected Boolean doInBackground(String... params) {
		String lid = params[0];
		String uid = MyApplication.getInstance().getUid();
		String language = MyApplication.getInstance().getLanguage();
		LessonDbHelper lessonDbHelper = new LessonDbHelper(MyApplication.getInstance());
		List<LessonProCpBean> lessonProCpBeans = lessonDbHelper.getLessonProCpByCid(lid, uid);
		if (isCancelled())
			return false;
		String records = "";
		// A null or empty local list leaves records as the empty string, and the request is still
		// made.
		if(lessonProCpBeans != null && lessonProCpBeans.size() > 0){
			records = LessonUtils.getInstance().getLessonAllCpProRecord(lessonProCpBeans);
		}
		AppLogger.e("SysLessonAllCpProTask", "records:"+records);
		CourseService mService = new CourseService();
		// The call is stored before the cancel check so that onCancelled can abort it while
		// execute blocks.
		call = mService.getOkSysLessonCpPro(uid, language, "LiveCourse_Android", lid, records);
		if (isCancelled())
			return false;
		try {
			Response response = call.execute();
			if (isCancelled())
				return false;
			if (!response.isSuccessful()) {
				// Closing the unread body releases the connection.
				response.body().close();
				return false;
			}
			String result = response.body().string();
			AppLogger.e("SysLessonAllCpProTask result", result + "");
			if (StringUtil.isNotEmpty(result)) {
				if (isCancelled())
					return false;
				lessonProBean = GsonUtils.getInstance().fromJson(result, LessonProCpBaseBean.class);
				if (lessonProBean != null && lessonProBean.isSuccess()) {
					List<LessonProCpBean> temp = lessonProBean.getRecords();
					// A successful reply with no records changes nothing and returns false.
					if (temp != null && temp.size() > 0) {
						if (isCancelled())
							return false;
						lessonDbHelper.updateLessonProCpStatus(temp, lid, uid);
						return isCancelled() ? false : true;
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
		// call is still null if cancellation came before the request was built.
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
			intent.putExtra("flag", 2);
			LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
		}
	}
}
