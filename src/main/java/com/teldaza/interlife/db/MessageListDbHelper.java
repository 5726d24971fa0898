/*
 * Stores and reads a user's message-list entries in the message_list table of the shared DBHelper
 * database. saveOrUpdateMassages wraps the per-message upserts of saveMessageList in one
 * transaction; each upsert first looks up the row for the msgId and uid pair to choose between
 * insert and update. Readers page through entries but hide rows whose viewed is 3, and
 * updateAllMessageListStatus rewrites viewed-2 rows and deletes viewed-3 rows. Each method that
 * touches the table opens the connection on demand, so callers need not call open() first.
 */
package com.teldaza.interlife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.MessageList;

import java.util.ArrayList;
import java.util.List;

public class MessageListDbHelper {

	static final String TABLE_NAME = "message_list";
	/**
	 * Null until open() runs. After that it is the connection cached by the shared helper, so
	 * other DBHelper users work on the same handle.
	 */
	SQLiteDatabase db;
	DBHelper dbHelper;

	/**
	 * Only takes the shared helper; no database is opened until open() or a method that needs the
	 * table runs.
	 */
	public MessageListDbHelper(Context associatedActivityContext) {
		dbHelper = DBHelper.getInstance(associatedActivityContext);
		dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_TABLE_MESSAGE_LIST);
	}

	/**
	 * Returns this so calls can be chained. Repeated calls get the helper's cached connection back
	 * rather than opening a new one.
	 */
	public MessageListDbHelper open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
	}

	/**
	 * A null or empty list returns false before the database is opened. Any exception from an
	 * upsert returns false, and because setTransactionSuccessful was skipped, endTransaction in
	 * finally rolls back the whole batch. For example, if the second of three messages throws,
	 * none of the three is stored.
	 */
	public boolean saveOrUpdateMassages(List<MessageList> messages, String uid) {
		if (messages == null || messages.size() == 0) {
			return false;
		}
		open();
		db.beginTransaction();
		try {
			for (MessageList msg : messages) {
				saveMessageList(msg, uid);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		close();
		return true;
	}

	/**
	 * getMsgStatus must run before the insert or update, because it is what opens db when it is
	 * still null. The "Posted" key reaches the posted column because SQLite column names are
	 * case-insensitive. The update leaves msgId and uid as they are and rewrites every other
	 * field, including viewed.
	 */
	public void saveMessageList(MessageList msg, String uid) {
		if (msg == null) {
			return;
		}
		int status = getMsgStatus(String.valueOf(msg.getMessageID()), uid);
		ContentValues cv = new ContentValues();
		cv.put("title", msg.getTitle());
		cv.put("type", msg.getType());
		cv.put("typeName", msg.getTypeName());
		cv.put("icon", msg.getIcon());
		cv.put("summary", msg.getSummary());
		cv.put("link", msg.getLink());
		cv.put("status", msg.getStatus());
		cv.put("viewed", msg.getViewed());
		cv.put("Posted", msg.getPosted());
		cv.put("targetId", msg.getTargetID());
		if (-1 == status) {
			cv.put("msgId", msg.getMessageID());
			cv.put("uid", uid);
			db.insert(TABLE_NAME, null, cv);
		} else {
			db.update(TABLE_NAME, cv, "msgId = ? and uid = ?", new String[] {
					String.valueOf(msg.getMessageID()), uid });
		}
	}

	/**
	 * Returns the row's id primary key for the msgId and uid pair, or -1 when there is no such
	 * row. Autoincrement ids start at 1, so -1 cannot be mistaken for a real row. Only the first
	 * match is read.
	 */
	private int getMsgStatus(String messageId, String uid) {
		if (db == null || !db.isOpen()) {
			open();
		}
		String sql = "select id from " + TABLE_NAME
				+ " where msgId = ? and uid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { messageId, uid });
		int msgId = -1;
		if (cursor.moveToFirst()) {
			msgId = cursor.getInt(0);
		}
		cursor.close();
		return msgId;
	}

	/**
	 * type must not be null, because it is compared with equals. limit and offset are ints joined
	 * into the SQL, so they can only add digits. With limit 20 and offset 40, the third page of 20
	 * is returned. No ORDER BY is given, so rows come in whatever order SQLite returns them.
	 */
	public List<MessageList> queryMsgListByUid(String uid, int limit,
			int offset, String type) {
		if (db == null || !db.isOpen()) {
			open();
		}
		List<MessageList> msgLists = new ArrayList<MessageList>();
		Cursor cursor = null;
		try {
			// "all" drops the type filter; any other value must match the type column exactly.
			// Both queries leave out rows whose viewed is 3.
			if (type.equals("all")) {
				cursor = db
						.rawQuery(
								"select * from message_list where uid = ? and viewed != 3 limit "
										+ limit + " offset " + offset,
								new String[] { uid });
			} else {
				cursor = db
						.rawQuery(
								"select * from message_list where uid = ? and type = ? and viewed != 3 limit "
										+ limit + " offset " + offset,
								new String[] { uid, type });
			}
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MessageList msgList = new MessageList();
				msgList.setMessageID(cursor.getInt(cursor
						.getColumnIndex("msgId")));
				msgList.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				msgList.setType(cursor.getString(cursor.getColumnIndex("type")));
				msgList.setTypeName(cursor.getString(cursor
						.getColumnIndex("typeName")));
				msgList.setLink(cursor.getString(cursor.getColumnIndex("link")));
				msgList.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				msgList.setPosted(cursor.getLong(cursor
						.getColumnIndex("posted")));
				msgList.setSummary(cursor.getString(cursor
						.getColumnIndex("summary")));
				msgList.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				msgList.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")));
				msgList.setTargetID(cursor.getString(cursor
						.getColumnIndex("targetId")));
				msgLists.add(msgList);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return msgLists;
	}

	/**
	 * Only msgId, status and viewed are filled in; the other MessageList fields keep the values of
	 * a freshly constructed MessageList. It selects the same viewed 2 and 3 rows that
	 * updateAllMessageListStatus later rewrites or deletes.
	 */
	public List<MessageList> queryUpdateMsgListByUid(String uid) {
		if (db == null || !db.isOpen()) {
			open();
		}
		List<MessageList> msgLists = new ArrayList<MessageList>();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select * from message_list where uid = ? and (viewed = 2 or viewed = 3)",
							new String[] { uid });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MessageList msgList = new MessageList();
				msgList.setMessageID(cursor.getInt(cursor
						.getColumnIndex("msgId")));
				msgList.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				msgList.setViewed(cursor.getInt(cursor.getColumnIndex("viewed")));
				msgLists.add(msgList);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return msgLists;
	}

	/**
	 * Sets viewed on the one row for this uid and msgId pair. If no row matches, the update
	 * changes nothing and reports no error.
	 */
	public void updateMessageListStatus(int viewed, String uid,
			String messageID) {
		if (db == null || !db.isOpen()) {
			open();
		}
		String where = "uid = ? and msgId = ?";
		String[] whereValues = { uid, messageID };
		ContentValues cv = new ContentValues();
		cv.put("viewed", viewed);
		db.update(TABLE_NAME, cv, where, whereValues);

	}

	/**
	 * Deletes the row for the uid and msgId pair whatever its viewed value.
	 */
	public void DeleteMessageListStatus(int viewed, String uid,
			String messageID) {
		if (db == null || !db.isOpen()) {
			open();
		}
		String where = "uid = ? and msgId = ?";
		String[] whereValues = { uid, messageID };
		 db.delete(TABLE_NAME,where, whereValues);

	}

	/**
	 * The update runs before the delete and the two are not in one transaction. If status is 3,
	 * the viewed-2 rows just changed to 3 are removed by the next line as well. With status 1,
	 * they stay and show up again in queryMsgListByUid.
	 */
	public void updateAllMessageListStatus(int status, String uid) {
		if (db == null || !db.isOpen()) {
			open();
		}
		String[] whereValues = { uid };
		ContentValues cv = new ContentValues();
		cv.put("viewed", status);
		db.update(TABLE_NAME, cv, "uid = ? and viewed = 2", whereValues);
		db.delete(TABLE_NAME, "uid = ? and viewed = 3", whereValues);
	}

	/**
	 * Removes every message-list row of this user, whatever its type or viewed value.
	 */
	public void deleteMsgListByUid(String uid) {
		if (db == null || !db.isOpen()) {
			open();
		}
		db.delete(TABLE_NAME, "uid = ?", new String[] { uid });
	}

}
