/*
 * Stores, reads and deletes payment order records in the payment_db table through the shared
 * DBHelper instance. The constructor hands DBHelper the table name and its CREATE statement before
 * any query runs. Each public method calls open() first, so db is reassigned to the writable
 * database on every call. savePaymentMsg upserts one row per user, card and order ID. The read and
 * count methods return only rows whose status is 1, and the delete matches user, order and a
 * caller-given status.
 */
package com.teldaza.interlife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.PayMent;

import java.util.ArrayList;
import java.util.List;

public class PaymentDBHelper {
	SQLiteDatabase db;
	DBHelper dbHelper;
	private final static String TABLE_NAME = "payment_db";

	public PaymentDBHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		dbHelper.isTableExist(TABLE_NAME, dbHelper.CREATE_TABLE_PAYMENT);
	}

	public PaymentDBHelper open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Updates the row when one matches uid, cardId and orderID, otherwise inserts one, so the
	 * three keys stay unique for rows written here. Every column, status included, is overwritten
	 * on update: saving the same order with status 0 and then 1 leaves a single row with status 1.
	 */
	public void savePaymentMsg(PayMent payMent, int status) {
		open();
		db.beginTransaction();
		ContentValues cv;
		Cursor cursor = null;
		try {
			cv = new ContentValues();
			cv.put("uid", payMent.getUserID());
			cv.put("orderID", payMent.getOrderID());
			cv.put("orderType", payMent.getOrderType());
			cv.put("currency", payMent.getCurrency());
			cv.put("price", payMent.getPrice());
			cv.put("status", status);
			cv.put("typeOrderId", payMent.getTypeOrderID());
			cv.put("cardId", payMent.getCardId());
			cv.put("hsnum", payMent.getHsNum());
			cv.put("product", payMent.getProduct());
			cv.put("hsc", payMent.getHsc());
			cv.put("hscPrice", payMent.getHscPrice());
			cv.put("actualAmount", payMent.getActualAmount());
			cv.put("timeStamp", payMent.getTimeStamp());
			String[] str = { payMent.getUserID(), payMent.getCardId(),
					payMent.getOrderID() };
			// SQLite treats "==" the same as "=", so this WHERE clause and the update's WHERE
			// clause select the same rows.
			cursor = db.rawQuery(
					"select id from " + TABLE_NAME + " where uid = ?"
							+ " and cardId = ?" + " and orderID == ?", str);
			if (cursor.moveToFirst()) {
				db.update(TABLE_NAME, cv, "uid = ?" + " and cardId = ?"
						+ " and orderID == ?", str);
			} else {
				db.insert(TABLE_NAME, null, cv);
			}
			// Reached only if the query and the write succeed; without it, endTransaction rolls
			// the write back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
	}

	public List<PayMent> getPaymentMsg(String uid) {
		open();
		// Always returns a list, never null; with no matching rows it stays empty.
		List<PayMent> ments = new ArrayList<PayMent>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " where uid = ? and status =1", new String[] { uid });
		// On an empty cursor isAfterLast() is already true, so the loop body never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PayMent ment = new PayMent();
			// Column indexes are looked up by name on each row, so the order of columns in the
			// table does not matter.
			ment.setCardId(cursor.getString(cursor.getColumnIndex("cardId")));
			ment.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
			ment.setHsNum(cursor.getString(cursor.getColumnIndex("hsnum")));
			ment.setOrderID(cursor.getString(cursor.getColumnIndex("orderID")));
			ment.setOrderType(cursor.getString(cursor
					.getColumnIndex("orderType")));
			ment.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
			ment.setTypeOrderID(cursor.getString(cursor
					.getColumnIndex("typeOrderId")));
			ment.setUserID(cursor.getString(cursor.getColumnIndex("uid")));
			ment.setProduct(cursor.getString(cursor.getColumnIndex("product")));
			ment.setHsc(cursor.getInt(cursor.getColumnIndex("hsc")));
			ment.setHscPrice(cursor.getDouble(cursor.getColumnIndex("hscPrice")));
			ment.setActualAmount(cursor.getString(cursor
					.getColumnIndex("actualAmount")));
			ment.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timeStamp")));
			ments.add(ment);
			cursor.moveToNext();
		}
		cursor.close();
		return ments;
	}

	// 根据userId查询status为1的订单并返回订单的个数
	public int getPaymentMsgCount(String uid) {
		open();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
				+ " where uid = ? and status =1", new String[] { uid });
		// The count is the number of rows the query returns, so it always equals the size of
		// getPaymentMsg's list for the same uid.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public void deletePaymentMsgByOrderId(String orderId, String uid,
			String status) {
		open();
		// All three conditions must match, so a row whose status differs from the given value is
		// kept.
		db.delete(TABLE_NAME, "uid = ? and orderID = ? and status = ?",
				new String[] { uid, orderId, status });
	}
}
