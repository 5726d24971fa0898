/*
 * Builds the delimited progress strings used for upload and starts the AsyncTasks that sync
 * lesson, checkpoint, single-lesson and topic progress. One shared instance keeps the latest
 * whole-lesson task and the latest checkpoint task, so a new request of either kind cancels a
 * running one. Single-lesson and topic syncs are started fresh each time and are not tracked. On
 * API 11 and up each task goes to AsyncTask.THREAD_POOL_EXECUTOR so syncs can run side by side;
 * below that it uses plain execute().
 */
package com.teldaza.interlife.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonProBean;
import com.teldaza.interlife.bean.LessonProCpBean;
import com.teldaza.interlife.bean.TopicProgressBean;
import com.teldaza.interlife.task.SysLessonAllCpProTask;
import com.teldaza.interlife.task.SysLessonAllProTask;
import com.teldaza.interlife.task.SysLessonSingleProTask;
import com.teldaza.interlife.task.SysTopicProgressTask;

import java.util.List;

/**
 * 课进度同步工具类
 * @ClassName: LessonUtils
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LessonUtils {
	
	private static LessonUtils lessonUtils = null;
	
	private SysLessonAllProTask sysLessonProTask;
	
	private SysLessonAllCpProTask sysLessonCpProTask;

	/**
	 * Double-checked lazy creation under the class lock, so every caller shares the one instance
	 * made on the first call.
	 */
	public static LessonUtils getInstance() {
		if (lessonUtils == null) {
			synchronized (LessonUtils.class) {
				if (lessonUtils == null) {
					lessonUtils = new LessonUtils();
				}
			}
		}
		return lessonUtils;
	}
	
	/**
	 * 获取课的所有进度信息用于上传
	 */
	public String getLessonAllProRecord(List<LessonProBean> lessonProBeans){
		// Each bean adds "lid|status|progress|obtained|total,". For example, beans (1,2,50,3,5)
		// and (2,1,100,5,5) give "1|2|50|3|5,2|1|100|5|5" once the trailing comma is dropped.
		StringBuilder sb = new StringBuilder();
		for(LessonProBean lessonProBean : lessonProBeans){
			sb.append(lessonProBean.getLid()).append("|").append(lessonProBean.getStatus()).append("|").append(lessonProBean.getProgress())
			.append("|").append(lessonProBean.getObtained()).append("|").append(lessonProBean.getTotal()).append(",");
		}
		// Drops the final comma. With an empty list there is no character to delete, and
		// StringBuilder throws StringIndexOutOfBoundsException, so callers must pass at least one
		// element.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	

	/**
	 * 获取题目的所有进度信息用于上传
	 */
	public String getTopicProgressAllProRecord(List<TopicProgressBean> topicPros){
		StringBuilder sb = new StringBuilder();
		for(TopicProgressBean topicProgressBean : topicPros){
			// Nine pipe-separated fields per topic in this fixed order, with a comma after each
			// record; the field order here is the record layout.
			sb.append(topicProgressBean.getCategoryId()).append("|")
			.append(topicProgressBean.getCourseId()).append("|")
			.append(topicProgressBean.getLessonId()).append("|")
			.append(topicProgressBean.getTopicId()).append("|")
			.append(topicProgressBean.getRightNum()).append("|")
			.append(topicProgressBean.getWrongNum()).append("|")
			.append(topicProgressBean.getEndAnswerResult()).append("|")
			.append(topicProgressBean.getEndAnswer()).append("|")
			.append(topicProgressBean.getTimeStamp()).append(",");
		}

		// Same trailing-comma removal and the same empty-list rule as the lesson record.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * 获取课里对应检查点进度信息列表
	 */
	public String getLessonAllCpProRecord(List<LessonProCpBean> lessonProCpBeans) {
		StringBuilder sb = new StringBuilder();
		for(LessonProCpBean lessonProCpBean : lessonProCpBeans){
			// Checkpoint records hold three fields, "cpid|status|progress", separated by commas.
			sb.append(lessonProCpBean.getCpid()).append("|").append(lessonProCpBean.getStatus()).append("|").append(lessonProCpBean.getProgress()).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	/**
	 * 获取该课所有进度上传
	 * @param cid
	 */
	public void sysLessonproTask(String cid) {
		// Only a task in the RUNNING state is cancelled; one that is PENDING or FINISHED is left
		// alone and simply replaced in the field. cancel(true) may interrupt its worker thread.
		if (sysLessonProTask != null && sysLessonProTask.getStatus() == AsyncTask.Status.RUNNING) {
			sysLessonProTask.cancel(true);
		}
		sysLessonProTask = new SysLessonAllProTask();
		// SDK_INT 11 is Honeycomb, the first level where executeOnExecutor exists.
		if (Build.VERSION.SDK_INT >= 11) {
			sysLessonProTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cid);
		} else {
			sysLessonProTask.execute(cid);
		}
	}
	/**
	 * 同步单节进度
	 * @param lessonBaseBean
	 */
	public void sysSingleLessonproTask(LessonBaseBean lessonBaseBean ) {
		SysLessonSingleProTask sysLessonSingleProTask = new SysLessonSingleProTask(lessonBaseBean);
		if (Build.VERSION.SDK_INT >= 11) {
			sysLessonSingleProTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			sysLessonSingleProTask.execute();
		}
	}
	
	/**
	 * 同步对应检查点进度
	 * @param lid
	 */
	public void sysLessonproCpTask(String lid) {
		// Same cancel-and-replace rule as sysLessonproTask, but tracked in its own field, so
		// lesson syncs and checkpoint syncs never cancel each other.
		if (sysLessonCpProTask != null && sysLessonCpProTask.getStatus() == AsyncTask.Status.RUNNING) {
			sysLessonCpProTask.cancel(true);
		}
		sysLessonCpProTask = new SysLessonAllCpProTask();
		if (Build.VERSION.SDK_INT >= 11) {
			sysLessonCpProTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lid);
		} else {
			sysLessonCpProTask.execute(lid);
		}
	}
	
	/**
	 * 同步题目进度
	 * @param tpbs
	 */
	public void sysTopicProTask(List<TopicProgressBean> tpbs ) {
		SysTopicProgressTask sysTopicProgressTask = new SysTopicProgressTask(tpbs);
		if (Build.VERSION.SDK_INT >= 11) {
			sysTopicProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			sysTopicProgressTask.execute();
		}
	}
	
}
