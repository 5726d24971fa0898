/*
 * Keeps one saved study position (uLid, lid, cpid) for each user and course pair in
 * user_later_record. The db handle comes from DBHelper.getmDb in the constructor, and close() does
 * nothing. getUserStudyRecord returns null when no row exists for the pair.
 * insertOrUpdateUserRecord writes the position inside a transaction.
 */
package com.teldaza.interlife.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.UserStudyRecord;

public class UserLaterRecordDbHelper {
	DBHelper dbHelper;
	SQLiteDatabase db;

	public UserLaterRecordDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		db = dbHelper.getmDb(ctx);
	}

	public void close() {
	}

	public UserStudyRecord getUserStudyRecord(String uid, String cid) {
		UserStudyRecord userStudyRecord = null;
		String search = "select uLid,lid,cpid from user_later_record where " +
				"uid = ? and cid = ?";
		Cursor cursor = db.rawQuery(search, new String[]{uid, cid});
		// Only the first matching row is read; uid and cid are copied from the arguments, not from
		// the cursor.
		if (cursor.moveToFirst()) {
			userStudyRecord = new UserStudyRecord();
			userStudyRecord.setUid(uid);
			userStudyRecord.setCid(cid);
			userStudyRecord.setuLid(cursor.getString(0));
			userStudyRecord.setLid(cursor.getString(1));
			userStudyRecord.setCpid(cursor.getString(2));
		}
		cursor.close();
		return userStudyRecord;
	}

	public void insertOrUpdateUserRecord(String uid, String cid, String uLid
			, String lid, String cpid) {
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String search = "select cid from user_later_record where " +
					"uid = ? and cid = ?";
			cursor = db.rawQuery(search, new String[]{uid, cid});
			// If a row exists for uid and cid it is overwritten, otherwise one is inserted, so the
			// pair keeps a single row.
			if (cursor.moveToFirst()) {
				String update = "update user_later_record set uLid = ?" +
						",lid = ?" + ",cpid = ?" + " where uid = ?" +
						" and cid = ?";
				db.execSQL(update, new String[]{uLid, lid, cpid, uid, cid});
			} else {
				String add = "insert into user_later_record" +
						"(uid,cid,uLid,lid,cpid)" + " values(?,?,?,?,?)";
				db.execSQL(add, new String[]{uid, cid, uLid, lid, cpid});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
}
