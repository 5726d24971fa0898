/*
 * Stores courses, their per-language translations and each user's current course in SQLite, and
 * reads them back as beans. saveCourse inserts a course or translation only when no matching row
 * exists, so it never updates stored rows. saveCourseRecord updates or inserts the user's row in
 * course_record_db, and getCourseRecordByCid joins that row to its course and translation.
 * queryAllCourse builds a two-level tree of top-level courses with their direct children attached
 * as subs.
 */
package com.teldaza.interlife.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.Translation;

import java.util.ArrayList;
import java.util.List;

public class CourseDbHelper {
	DBHelper dbHelper;
	SQLiteDatabase db;

	public CourseDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		db = dbHelper.getmDb(ctx);
	}

	public void close() {
	}

	public void saveCourse(List<LessonBaseBean> courses){
		db.beginTransaction();
		try {
			for (LessonBaseBean lessonBaseBean : courses) {
				String cid = lessonBaseBean.getCid();
				// The translation insert is skipped when a row with the same Cid and Language
				// exists, so saving a course again never changes its stored name. A null
				// translation throws and rolls back the whole batch.
				saveCourseTraslation(cid,lessonBaseBean.getTranslation(),"insert into course_translation_db (Cid,Language,tName) select ?,?,? where not exists(select Cid from course_translation_db where Cid = ? and Language = ?)");
				// The first seven values fill the new row and the trailing cid feeds the
				// not-exists check. Version is always written as an empty string, and an existing
				// Cid leaves its row untouched.
				db.execSQL("insert into course_db (Cid,Name,Picture,Weight,Version,ParentID,Status) select ?,?,?,?,?,?,? where not exists(select Cid from course_db where Cid = ?)", new Object[]{cid,lessonBaseBean.getName(),lessonBaseBean.getPicture(),lessonBaseBean.getWeight(),"",lessonBaseBean.getParentID(),lessonBaseBean.getStatus(),cid});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	private void saveCourseTraslation(String cid,Translation translation,String sql) {
			db.execSQL(sql, new Object[]{cid,translation.getLanguage(),translation.getName(),cid,translation.getLanguage()});
	}

	/**
	 * Runs as two separate statements with no transaction, and any course_record_db rows that
	 * point at this Cid are kept.
	 */
	public void deleteCourseByCid(String cid) {
		String[] whereArgs = new String[]{cid};
		db.execSQL("delete from course_db where Cid = ?",whereArgs);
		db.execSQL("delete from course_translation_db where Cid = ?",whereArgs);
	}

	/**
	 * 用户正在学习的课程
	 */
	public LessonBaseBean getCourseRecordByCid(String uid,String language){
		// Only the first joined row is read. The result is null when the user has no record, the
		// course is missing, or it has no translation in the given language.
		Cursor cursor = db.rawQuery("select * from course_record_db as crd inner join course_db as cd on crd.Cid = cd.Cid inner join course_translation_db as ctd on cd.Cid = ctd.Cid where crd.Uid = ? and ctd.Language = ?", new String[]{uid,language});
		LessonBaseBean course = null;
		try {
			if (cursor.moveToFirst()) {
				course = new LessonBaseBean();
				// Cid is in all three joined tables, but the join conditions make them equal, so
				// whichever column getColumnIndex picks gives the same value.
				course.setCid(cursor.getString(cursor.getColumnIndex("Cid")));
				course.setName(cursor.getString(cursor.getColumnIndex("Name")));
				course.setPicture(cursor.getString(cursor.getColumnIndex("Picture")));
				course.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
				course.setParentID(cursor.getString(cursor.getColumnIndex("parentId")));
				course.setWeight(cursor.getInt(cursor.getColumnIndex("Weight")));
				course.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
				Translation tran = new Translation();
				tran.setName(cursor.getString(cursor.getColumnIndex("tName")));
				tran.setLanguage(cursor.getString(cursor.getColumnIndex("Language")));
			    course.setTranslation(tran);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return course;
	}
	
	public void saveCourseRecord(String uid,String cid){
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery("select Cid from course_record_db where Uid = ?", new String[]{uid});
			// The order cid then uid fits the placeholders of both the update and the insert, so
			// one array serves both branches.
			String[] whereArgs = new String[]{cid,uid};
			// An existing row for this user is pointed at the new course instead of a second row
			// being added.
			if(cursor.moveToFirst()){
				db.execSQL("update course_record_db set Cid = ? where Uid = ?",whereArgs);
			}else{
				db.execSQL("insert into course_record_db(Cid,Uid) values(?,?)",whereArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			close();
		}
	}
	
	public List<LessonDbBean> queryAllCourse(String language) {
		Cursor cursor = null;
		List<LessonDbBean> courses = null;
		db.beginTransaction();
		try {
			// A parentId of "0" selects top-level courses. The same array is reused below for the
			// child query.
			String[] selectionArgs = new String[]{"0",language};
			cursor = db.rawQuery("select * from course_db as cd inner join course_translation_db as ctd on cd.Cid = ctd.Cid where cd.parentId = ? and ctd.Language = ?  order by cd.Weight asc", selectionArgs);
			if (cursor.getCount() > 0) {
				courses = new ArrayList<LessonDbBean>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					LessonDbBean course = new LessonDbBean();
					String cid = cursor.getString(cursor.getColumnIndex("Cid"));
					course.setCid(cid);
					course.setName(cursor.getString(cursor.getColumnIndex("Name")));
					course.setPicture(cursor.getString(cursor.getColumnIndex("Picture")));
					course.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
					course.setParentID(cursor.getString(cursor.getColumnIndex("parentId")));
					course.setWeight(cursor.getInt(cursor.getColumnIndex("Weight")));
					course.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
					Translation tran = new Translation();
					tran.setName(cursor.getString(cursor.getColumnIndex("tName")));
					tran.setLanguage(cursor.getString(cursor.getColumnIndex("Language")));
					course.setTranslation(tran);
					// Overwriting the parent argument with this course's Cid keeps the language
					// argument. For a course with Cid 12, the next query finds rows whose parentId
					// is 12. Only one level of children is loaded.
					selectionArgs[0] = cid;
					Cursor tempCursor = db.rawQuery("select * from course_db as cd inner join course_translation_db as ctd on cd.Cid = ctd.Cid where cd.parentId = ? and ctd.Language = ?  order by cd.Weight asc", selectionArgs);
					// Courses with no children keep subs unset rather than getting an empty list.
					if (tempCursor.getCount() > 0) {
						List<LessonBaseBean> tempCourses = new ArrayList<LessonBaseBean>();
						tempCursor.moveToFirst();
						while (!tempCursor.isAfterLast()) {
							LessonBaseBean temp = new LessonBaseBean();
							temp.setCid(tempCursor.getString(tempCursor.getColumnIndex("Cid")));
							temp.setName(tempCursor.getString(tempCursor.getColumnIndex("Name")));
							temp.setPicture(tempCursor.getString(tempCursor.getColumnIndex("Picture")));
							temp.setVersion(tempCursor.getString(tempCursor.getColumnIndex("Version")));
							temp.setParentID(tempCursor.getString(tempCursor.getColumnIndex("parentId")));
							temp.setWeight(tempCursor.getInt(tempCursor.getColumnIndex("Weight")));
							temp.setStatus(tempCursor.getInt(tempCursor.getColumnIndex("Status")));
							Translation ttt = new Translation();
							ttt.setName(tempCursor.getString(tempCursor.getColumnIndex("tName")));
							ttt.setLanguage(tempCursor.getString(tempCursor.getColumnIndex("Language")));
							temp.setTranslation(ttt);
							tempCourses.add(temp);
							tempCursor.moveToNext();
						}
						course.setSubs(tempCourses);
					}
					if (tempCursor != null)
						tempCursor.close();
					courses.add(course);
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			close();
		}
		// Null when no top-level course has a translation in the given language.
		return courses;
	}
}
