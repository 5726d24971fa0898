/*
 * Keeps each user's quiz progress per topic in topic_progress_record, as running counts of right
 * and wrong answers plus the latest answer. The db handle is fetched once in the constructor
 * through DBHelper.getmDb. close() has an empty body, so calling it leaves that handle open.
 * saveTopicProgress merges a batch of answers into rows keyed on uid, orgId, cid, lid and tid.
 * getTopicProgressByUid reads the rows back, and clearAllTopicProgress removes them.
 */
package com.teldaza.interlife.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.TopicProgressBean;

import java.util.ArrayList;
import java.util.List;

public class TopicProgressDbHelper {
	DBHelper dbHelper;
	SQLiteDatabase db;

	public TopicProgressDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		db = dbHelper.getmDb(ctx);
	}

	public void close() {
	}

	/**
	 * Runs the whole batch in one transaction. If any query or statement throws, the transaction
	 * ends without success, rows written for earlier beans are rolled back, and the exception
	 * reaches the caller.
	 */
	public void saveTopicProgress(List<TopicProgressBean> tpbs, String uid) {
		db.beginTransaction();
		try {
			String uid1 = uid;
			String orgId1;
			String cid1;
			String lid1;
			String tid1;
			int endAnswerResult;
			String search = "select rightNum,wrongNum from "
					+ "topic_progress_record where uid = ?"
					+ " and orgId = ?" + " and cid = ?" + " and lid = ?"
					+ " and tid = ?";
			// Reused across the loop: slot 0 is fixed to the uid, and slots 1 to 4 are overwritten
			// for each bean.
			String[] sel = new String[5];
			sel[0] = uid1;
			String update = "update "
					+ "topic_progress_record set rightNum = ?"
					+ ",wrongNum = ?" + ",endAnswerResult = ?"
					+ ",endAnswer=?" + ",timeStamp=?" + " where tid = ?"
					+ " and orgId = ?" + " and cid = ?" + " and lid = ?"
					+ " and uid = ?";
			// Slots follow the placeholder order: rightNum, wrongNum, endAnswerResult, endAnswer
			// and timeStamp, then the WHERE keys tid, orgId, cid and lid, with the uid fixed in
			// slot 9.
			Object[] updateObj = new Object[10];
			updateObj[9] = uid1;
			String add = "insert into "
					+ "topic_progress_record (uid,orgId,cid"
					+ ",lid,tid,rightNum,wrongNum,endAnswerResult,"
					+ "endAnswer,timeStamp)"
					+ " values(?,?,?,?,?,?,?,?,?,?)";
			Object[] addObj = new Object[10];
			addObj[0] = uid1;
			for (TopicProgressBean topicProgressBean : tpbs) {
				orgId1 = topicProgressBean.getCategoryId();
				cid1 = topicProgressBean.getCourseId();
				lid1 = topicProgressBean.getLessonId();
				tid1 = topicProgressBean.getTopicId();
				endAnswerResult = topicProgressBean.getEndAnswerResult();
				sel[1] = orgId1;
				sel[2] = cid1;
				sel[3] = lid1;
				sel[4] = tid1;
				Cursor cursor = db.rawQuery(search, sel);
				if (cursor.moveToFirst()) {
					// Only a result of 1 counts as right, and any other value counts as wrong. For
					// a row at 3 right and 2 wrong, result 1 gives 4 and 2, while result 0 gives 3
					// and 3.
					if (endAnswerResult == 1) {
						updateObj[0] = cursor.getInt(0) + 1;
						updateObj[1] = cursor.getInt(1);
					} else {
						updateObj[0] = cursor.getInt(0);
						updateObj[1] = cursor.getInt(1) + 1;
					}
					updateObj[2] = endAnswerResult;
					updateObj[3] = topicProgressBean.getEndAnswer();
					updateObj[4] = topicProgressBean.getTimeStamp();
					updateObj[5] = tid1;
					updateObj[6] = orgId1;
					updateObj[7] = cid1;
					updateObj[8] = lid1;
					db.execSQL(update, updateObj);
				} else {
					addObj[1] = orgId1;
					addObj[2] = cid1;
					addObj[3] = lid1;
					addObj[4] = tid1;
					// A new row starts at 1 right and 0 wrong, or at 0 right and 1 wrong, matching
					// how an update would add one answer.
					addObj[5] = endAnswerResult == 1 ? 1 : 0;
					addObj[6] = endAnswerResult == 1 ? 0 : 1;
					addObj[7] = endAnswerResult;
					addObj[8] = topicProgressBean.getEndAnswer();
					addObj[9] = topicProgressBean.getTimeStamp();
					db.execSQL(add, addObj);
				}
				// Closed inside the loop because a new cursor is opened for every bean.
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * Returns null, not an empty list, when the user has no rows, so callers must check for null.
	 */
	public List<TopicProgressBean> getTopicProgressByUid(String uid) {
		String search = "select orgId,cid,lid,tid,rightNum,wrongNum,"
				+ "endAnswerResult,endAnswer,timeStamp"
				+ " from topic_progress_record where uid = ?";
		Cursor cursor = db.rawQuery(search, new String[] { uid });
		try {
			if (cursor.getCount() > 0) {
				List<TopicProgressBean> tpbs = new ArrayList<TopicProgressBean>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TopicProgressBean bean = new TopicProgressBean();
					// The numeric indexes follow the column order of the SELECT above, so changing
					// that list means changing these indexes too.
					bean.setCategoryId(cursor.getString(0));
					bean.setCourseId(cursor.getString(1));
					bean.setLessonId(cursor.getString(2));
					bean.setTopicId(cursor.getString(3));
					bean.setRightNum(cursor.getInt(4));
					bean.setWrongNum(cursor.getInt(5));
					bean.setEndAnswerResult(cursor.getInt(6));
					bean.setEndAnswer(cursor.getString(7));
					bean.setTimeStamp(cursor.getLong(8));
					tpbs.add(bean);
					cursor.moveToNext();
				}
				return tpbs;
			}
		} finally {
			// Runs on both exits, so the cursor is closed after the list is returned and also on
			// the null path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public void clearAllTopicProgress(String uid) {
		String delete = "uid = ?";
		// Removes every topic row for the user, whatever its organisation, course or lesson.
		db.delete("topic_progress_record", delete, new String[] { uid });
	}
}
