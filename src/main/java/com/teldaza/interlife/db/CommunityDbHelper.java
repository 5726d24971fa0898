/*
 * Caches community topics and community categories in two SQLite tables and reads them back as
 * bean lists. The constructor gets the DBHelper instance, passes it the topic table name with its
 * create statement, and then takes the database handle that every method uses. saveCommunityList
 * replaces all stored topics in one transaction. saveCommunityCategoryList only inserts, and
 * removal is left to the separate clearCommunityCategoryList. Both readers return null rather than
 * an empty list when nothing is stored.
 */
package com.teldaza.interlife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.CommunityCategory;

import java.util.ArrayList;
import java.util.List;

public class CommunityDbHelper {
	DBHelper dbHelper;
	SQLiteDatabase db;
	
	/**
	 * Only the topic table has a constant; the category table name is written out in each
	 * statement.
	 */
	public final static String TABLENAME = "community_db";

	public CommunityDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		dbHelper.isTableExist(TABLENAME, dbHelper.CREATE_TABLE_COMMUNITY);
		db = dbHelper.getmDb(ctx);
	}

	/**
	 * The body is empty, so the calls in the finally blocks below leave the database open.
	 */
	public void close() {
	}
	
	
	public void saveCommunityList(List<Community> communitys){
		db.beginTransaction();
		try {
			// The delete runs inside the transaction, so if the loop throws, endTransaction rolls
			// it back and the old topics remain.
			db.delete(TABLENAME, null, null);
		
			// A null list throws here after the delete, and the rollback then undoes that delete.
			for (Community community : communitys) {
				ContentValues cv = new ContentValues();
				cv.put("topicId", community.getTopicID());
				cv.put("tag", community.getTag());
				cv.put("tagName", community.getTagName());
				cv.put("title", community.getTitle());
				cv.put("summary", community.getSummary());
				cv.put("status", community.getStatus());
				cv.put("owner", community.getOwner());
				cv.put("liked", community.getLiked());
				cv.put("replied", community.getReplied());
				cv.put("posted", community.getPosted());
				cv.put("picture", community.getPicture());
				cv.put("audio", community.getAudio());
				// Duration is stored in the column named during, the same name getCommunitys reads
				// it from.
				cv.put("during", community.getDuration());
				db.insert(TABLENAME, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}
	
	public List<Community> getCommunitys(){
		Cursor cursor = null;
		List<Community> communitys = null;
		try {
			cursor = db.rawQuery("select * from " + TABLENAME + " order by id asc", null);
			// Returns null, not an empty list, when the table has no rows, so callers must check
			// for null.
			if (cursor.getCount() > 0) {
				communitys = new ArrayList<Community>();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					Community c = new Community();
					c.setTopicID(cursor.getString(cursor.getColumnIndex("topicId")));
					c.setTag(cursor.getString(cursor.getColumnIndex("tag")));
					c.setTagName(cursor.getString(cursor.getColumnIndex("tagName")));
					c.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					c.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
					c.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					c.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
					c.setLiked(cursor.getString(cursor.getColumnIndex("liked")));
					c.setReplied(cursor.getString(cursor.getColumnIndex("replied")));
					c.setPosted(cursor.getLong(cursor.getColumnIndex("posted")));
					c.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
					c.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
					c.setDuration(cursor.getLong(cursor.getColumnIndex("during")));
					communitys.add(c);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return communitys;
	}
	
	public void clearCommunityCategoryList(){
		// Deletes every category row outside any transaction. saveCommunityCategoryList never
		// clears the table, so call this first to replace the stored categories rather than add to
		// them.
		db.execSQL("delete from community_category_db");
	}
	
	public void saveCommunityCategoryList(List<CommunityCategory> communityCategorys){
		db.beginTransaction();
		try {
			// Rows are inserted as they come and nothing here removes earlier rows. A throw in the
			// loop rolls back every insert from this call.
			for(CommunityCategory communityCategory : communityCategorys){
				ContentValues cvContentValues = new ContentValues();
				cvContentValues.put("BoardID", communityCategory.getBoardID());
				cvContentValues.put("Icon", communityCategory.getIcon());
				cvContentValues.put("Title", communityCategory.getTitle());
				cvContentValues.put("Quantity", communityCategory.getQuantity());
				cvContentValues.put("Weight", communityCategory.getWeight());
				db.insert("community_category_db", null, cvContentValues);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}
	
	public List<CommunityCategory> getCommunityCategory() {
		Cursor cursor = null;
		List<CommunityCategory> communityCategorys = null;
		try {
			// Sorted by Weight ascending; rows with equal Weight come back in no set order.
			cursor = db.rawQuery("select * from community_category_db order by Weight", null);
			// Null is returned when no category rows exist.
			if (cursor.getCount() > 0) {
				communityCategorys = new ArrayList<CommunityCategory>();
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					CommunityCategory communityCategory = new CommunityCategory();
					communityCategory.setBoardID(cursor.getLong(cursor.getColumnIndex("BoardID")));
					communityCategory.setIcon(cursor.getString(cursor.getColumnIndex("Icon")));
					communityCategory.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
					communityCategory.setQuantity(cursor.getInt(cursor.getColumnIndex("Quantity")));
					communityCategory.setWeight(cursor.getInt(cursor.getColumnIndex("Weight")));
					communityCategorys.add(communityCategory);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return communityCategorys;
	}
}
