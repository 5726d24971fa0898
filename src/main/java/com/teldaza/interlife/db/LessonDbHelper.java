/*
 * Keeps lessons, their checkpoints, per-language translations and each user's learning state in a
 * local SQLite database taken from the DBHelper singleton. The save methods use INSERT … SELECT …
 * WHERE NOT EXISTS, so a row whose key is already stored is left unchanged. The query methods join
 * content rows with the translation rows for one language and attach the user's learn-info rows.
 * Progress moves through saveCPointPro, which marks a checkpoint done, recounts finished
 * checkpoints into lesson progress and opens the next checkpoint. Rows changed locally get
 * UploadStatus 1, the get…ByCid methods read those rows, and the update… methods write server
 * results back with UploadStatus 0.
 */
package com.teldaza.interlife.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.LessonProBean;
import com.teldaza.interlife.bean.LessonProCpBean;
import com.teldaza.interlife.bean.Translation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LessonDbHelper {
	/**
	 * Singleton helper that hands out the shared database; only used in the constructor to obtain
	 * db.
	 */
	DBHelper dbHelper;
	/**
	 * Shared handle used by every method; each transaction below begins and ends on it.
	 */
	SQLiteDatabase db;

	public LessonDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		db = dbHelper.getmDb(ctx);
	}

	/**
	 * Empty body, so the calls from the finally blocks do nothing and the handle stays usable for
	 * later calls on the same instance.
	 */
	public void close() {
	}

	// 课程相关

	// 保存lessons
	public void saveLessons(List<LessonBaseBean> lbs) {
		// The whole list is written in one transaction; if any statement throws, endTransaction
		// runs without setTransactionSuccessful and every insert of the batch is rolled back.
		db.beginTransaction();
		try {
			// Six parameters: the new row's Lid, Language, name and obtain text, then Lid and
			// Language again for the NOT EXISTS check, so an existing translation for that pair is
			// never overwritten.
			String tSql = "insert into lesson_translation_db (Lid,Language,tName,tObtain) select ?,?,?,? where not exists(select Lid from lesson_translation_db where Lid = ? and Language = ?)";
			// Thirteen parameters, the last being Lid again; existence is checked on Lid alone, so
			// an already-stored lesson keeps its old Title, Version and other columns.
			String sql = "insert into lesson_db (Lid,Cid,Title,Obtain,Picture,Weight,Version,ParentID,Status,Reward,Type,Free) "
					+ "select ?,?,?,?,?,?,?,?,?,?,?,? where not exists(select Cid from lesson_db where Lid = ?)";
			String lid;
			for (LessonBaseBean lb : lbs) {
				lid = lb.getLid();
				// The translation is written before the lesson row; a null translation makes the
				// helper throw a NullPointerException and the batch rolls back.
				saveLessonTraslation(lid, lb.getTranslation(), tSql);
				db.execSQL(
						sql,
						new Object[] { lid, lb.getCid(), lb.getTitle(),
								lb.getObtain(), lb.getPicture(), lb.getWeight(),
								lb.getVersion(), lb.getParentID(),
								lb.getStatus(), lb.getReward(), lb.getType(),
								lb.getFree(), lid });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	// 保存lesson translation
	private void saveLessonTraslation(String lid, Translation translation,
			String tSql) {
		db.execSQL(
				tSql,
				new Object[] { lid, translation.getLanguage(),
						translation.getName(), translation.getObtain(), lid,
						translation.getLanguage() });
	}

	// 根据课程id删除课程
	public void deleteLessonByLid(String lid) {
		// Runs outside any transaction; the second delete removes the lesson's translations in
		// every language.
		String[] whereArgs = new String[] { lid };
		db.execSQL("delete from lesson_db where Lid = ?", whereArgs);
		db.execSQL("delete from lesson_translation_db where Lid = ?", whereArgs);
	}

	// 根据课程id重置课程版本
	public void alterLessonVersionByCid(String version, String cid) {
		// Changes the Version column of the course_db row with this Cid, not any lesson row.
		db.execSQL("update course_db Set Version = ? where Cid = ?",
				new String[] { version, cid });
	}

	// 根据语言版本，课程id获取所有课
	public List<LessonDbBean> queryAllLesson(String language, String cid,
			String uid) {
		// Stays null when no top-level lesson matches, so callers receive null rather than an
		// empty list.
		List<LessonDbBean> lsbn = null;
		LessonDbBean l;
		Translation t;
		LessonBaseBean lb;
		List<LessonBaseBean> lbs;
		Cursor cur = null;
		Cursor tempCur = null;
		Cursor tempCur2 = null;
		db.beginTransaction();
		try {
			// Outer query: lessons of the course whose Type is 2, in the requested language,
			// ordered by Weight.
			String querySql = "select * from lesson_db as ld inner join lesson_translation_db as ltd on ld.Lid = ltd.Lid where ld.Type = ? and ltd.Language = ? and ld.Cid = ? order by ld.Weight asc";
			// Inner query: lessons whose ParentID is the current outer Lid, same language and
			// course, ordered by Weight.
			String queryAutherSql = "select * from lesson_db as ld inner join lesson_translation_db as ltd on ld.Lid = ltd.Lid where ld.ParentID = ? and ltd.Language = ? and ld.Cid = ? order by ld.Weight asc";
			String qySql = "select * from lesson_learnInfo where uid = ? and Lid = ?";
			// Index 0 first carries "2" for the Type filter, then is overwritten with each parent
			// Lid and reused for the child query.
			String[] selectionArgs = new String[] { "2", language, cid };
			String lid;
			// uid is fixed; index 1 is set to each child Lid before the learn-info query.
			String[] tempSelectionArgs = new String[] { uid, null };
			cur = db.rawQuery(querySql, selectionArgs);
			if (cur.getCount() > 0) {
				lsbn = new ArrayList<LessonDbBean>();
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					l = new LessonDbBean();
					// The join yields two Lid columns, but the join condition makes them equal, so
					// either index gives the same value.
					lid = cur.getString(cur.getColumnIndex("Lid"));
					l.setLid(lid);
					l.setCid(cur.getString(cur.getColumnIndex("Cid")));
					l.setTitle(cur.getString(cur.getColumnIndex("Title")));
					l.setObtain(cur.getString(cur.getColumnIndex("Obtain")));
					l.setPicture(cur.getString(cur.getColumnIndex("Picture")));
					l.setVersion(cur.getString(cur.getColumnIndex("Version")));
					l.setParentID(cur.getString(cur.getColumnIndex("ParentID")));
					l.setWeight(cur.getInt(cur.getColumnIndex("Weight")));
					l.setStatus(cur.getInt(cur.getColumnIndex("Status")));
					l.setReward(cur.getInt(cur.getColumnIndex("Reward")));
					l.setType(cur.getInt(cur.getColumnIndex("Type")));
					t = new Translation();
					t.setName(cur.getString(cur.getColumnIndex("tName")));
					t.setLanguage(cur.getString(cur.getColumnIndex("Language")));
					t.setObtain(cur.getString(cur.getColumnIndex("tObtain")));
					l.setTranslation(t);
					selectionArgs[0] = lid;
					tempCur = db.rawQuery(queryAutherSql, selectionArgs);
					// A parent without children never gets setSubs called, so its subs keep the
					// bean's default.
					if (tempCur.getCount() > 0) {
						lbs = new ArrayList<LessonBaseBean>();
						tempCur.moveToFirst();
						while (tempCur.isAfterLast() == false) {
							lb = new LessonBaseBean();
							lid = tempCur.getString(tempCur
									.getColumnIndex("Lid"));
							lb.setLid(lid);
							lb.setCid(tempCur.getString(tempCur
									.getColumnIndex("Cid")));
							lb.setTitle(tempCur.getString(tempCur
									.getColumnIndex("Title")));
							lb.setObtain(tempCur.getString(tempCur
									.getColumnIndex("Obtain")));
							lb.setPicture(tempCur.getString(tempCur
									.getColumnIndex("Picture")));
							lb.setVersion(tempCur.getString(tempCur
									.getColumnIndex("Version")));
							lb.setParentID(tempCur.getString(tempCur
									.getColumnIndex("ParentID")));
							lb.setWeight(tempCur.getInt(tempCur
									.getColumnIndex("Weight")));
							lb.setStatus(tempCur.getInt(tempCur
									.getColumnIndex("Status")));
							lb.setReward(tempCur.getInt(tempCur
									.getColumnIndex("Reward")));
							lb.setType(tempCur.getInt(tempCur
									.getColumnIndex("Type")));
							lb.setFree(tempCur.getInt(tempCur
									.getColumnIndex("Free")));
							tempSelectionArgs[1] = lid;
							// One learn-info lookup per child; with no row the child keeps the
							// bean defaults for lStatus, progress and stars.
							tempCur2 = db.rawQuery(qySql, tempSelectionArgs);
							if (tempCur2.moveToFirst()) {
								lb.setlStatus(tempCur2.getInt(tempCur2
										.getColumnIndex("lStatus")));
								lb.setProgress(tempCur2.getFloat(tempCur2
										.getColumnIndex("progress")));
								lb.setStudyStar(tempCur2.getInt(tempCur2
										.getColumnIndex("studyStar")));
								lb.setAllStar(tempCur2.getInt(tempCur2
										.getColumnIndex("allStar")));
							}
							t = new Translation();
							t.setName(tempCur.getString(tempCur
									.getColumnIndex("tName")));
							t.setLanguage(tempCur.getString(tempCur
									.getColumnIndex("Language")));
							t.setObtain(tempCur.getString(tempCur
									.getColumnIndex("tObtain")));
							lb.setTranslation(t);
							lbs.add(lb);
							// Per-child cursor is closed before moving on so one is not left open
							// for every child.
							tempCur2.close();
							tempCur.moveToNext();
						}
						l.setSubs(lbs);
					}
					// The child cursor is closed for each parent; the finally block closes only
					// the last one if an exception escapes.
					tempCur.close();
					lsbn.add(l);
					cur.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
			if (tempCur != null) {
				tempCur.close();
			}
			close();
		}
		return lsbn;
	}

	// 保存checkpoints
	public void saveLessonCheckPoints(List<LessonCheckPoint> lbs) {
		db.beginTransaction();
		try {
			// Same insert-if-absent pattern, keyed on Cpid and Language, with those two bound
			// again as parameters four and five.
			String tSql = "insert into lesson_cp_translation_db (Cpid,Language,tName) select ?,?,? where not exists(select Cpid from lesson_cp_translation_db where Cpid = ? and Language = ?)";
			// Nine parameters; the Weight column receives the checkpoint's getIndex() value and
			// the final parameter repeats Cpid for the existence check.
			String sql = "insert into lesson_cp_db (Cpid,Lid,Weight,Address,Name,Type,Version,Status) "
					+ "select ?,?,?,?,?,?,?,? where not exists(select Cpid from lesson_cp_db where Cpid = ?)";
			String lid;
			for (LessonCheckPoint lb : lbs) {
				// Holds the checkpoint id, not a lesson id, despite the variable name.
				lid = lb.getCpid();
				saveLessonCheckPointTraslation(lid, lb.getTranslation(), tSql);
				db.execSQL(
						sql,
						new Object[] { lid, lb.getLid(), lb.getIndex(),
								lb.getAddress(), lb.getName(), lb.getType(),
								lb.getVersion(), lb.getStatus(), lid });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	// 保存checkpoint translation
	private void saveLessonCheckPointTraslation(String cpid,
			Translation translation, String tSql) {
		db.execSQL(tSql, new Object[] { cpid, translation.getLanguage(),
				translation.getName(), cpid, translation.getLanguage() });
	}

	// 根据锁定点id删除checkpoint
	public void deleteLessonCheckPointByCpid(String cpid) {
		String[] whereArgs = new String[] { cpid };
		db.execSQL("delete from lesson_cp_db where Cpid = ?", whereArgs);
		db.execSQL("delete from lesson_cp_translation_db where Cpid = ?",
				whereArgs);
	}

	// 根据课id重置课的版本
	public void alterLessonCheckPointVersionByCid(String version, String lid) {
		// Updates the Version of the lesson_db row whose Lid is passed as the second argument.
		db.execSQL("update lesson_db Set Version = ? where Lid = ?",
				new String[] { version, lid });
	}

	// 根据语言版本，课id获取所有锁定点
	public List<LessonCheckPoint> queryAllLessonCheckPoints(String language,
			String lid, String uid) {
		List<LessonCheckPoint> lsbn = null;
		LessonCheckPoint l;
		Translation t;
		Cursor cur = null;
		db.beginTransaction();
		try {
			// Checkpoints of Type 5 are excluded; the rest come back in Weight order for the given
			// language.
			String queryAllSql = "select * from lesson_cp_db as ld inner join lesson_cp_translation_db as ltd on ld.Cpid = ltd.Cpid where ltd.Language = ? and ld.Lid = ? and ld.Type != 5 order by ld.Weight asc";
			String qryInfoSql = "select * from checkpoint_learnInfo where Cpid=? and uid = ? and Lid = ?";
			String[] selectionArgs = new String[] { language, lid };
			// Index 0 is filled with each Cpid inside the loop; uid and Lid stay fixed.
			String[] qryInfoSetionArgs = new String[] { null, uid, lid };
			String cpid;
			cur = db.rawQuery(queryAllSql, selectionArgs);
			if (cur.getCount() > 0) {
				lsbn = new ArrayList<LessonCheckPoint>();
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					l = new LessonCheckPoint();
					cpid = cur.getString(cur.getColumnIndex("Cpid"));
					l.setCpid(cpid);
					l.setLid(cur.getString(cur.getColumnIndex("Lid")));
					l.setIndex(cur.getInt(cur.getColumnIndex("Weight")));
					l.setName(cur.getString(cur.getColumnIndex("Name")));
					l.setType(cur.getInt(cur.getColumnIndex("Type")));
					l.setVersion(cur.getString(cur.getColumnIndex("Version")));
					l.setStatus(cur.getInt(cur.getColumnIndex("Status")));
					l.setAddress(cur.getString(cur.getColumnIndex("Address")));
					qryInfoSetionArgs[0] = cpid;
					Cursor tempCur = db.rawQuery(qryInfoSql,
							qryInfoSetionArgs);
					// Without a learn-info row, cpStatus and UploadStatus keep the bean defaults,
					// which saveCPointPro then reads as status 0.
					if (tempCur.moveToFirst()) {
						l.setCpStatus(tempCur.getInt(tempCur
								.getColumnIndex("cpStatus")));
						l.setUploadStatus(tempCur.getInt(tempCur
								.getColumnIndex("UploadStatus")));
					}
					t = new Translation();
					t.setName(cur.getString(cur.getColumnIndex("tName")));
					t.setLanguage(cur.getString(cur.getColumnIndex("Language")));
					l.setTranslation(t);
					lsbn.add(l);
					tempCur.close();
					cur.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
			close();
		}
		return lsbn;
	}

	// 点击锁定点更新进度
	public void saveCPointPro(String uid, LessonCheckPoint cpoint,
			LessonCheckPoint npoint, LessonBaseBean currentLB, int allSize) {
		db.beginTransaction();
		try {
			String lid = currentLB.getLid();
			String insetSql = "insert into checkpoint_learnInfo (uid,Lid,Cpid,cpStatus,UploadStatus) "
					+ "select ?,?,?,?,? where not exists(select Cpid from checkpoint_learnInfo where Cpid = ? and uid = ?)";
			// Seven slots: uid, Lid, Cpid, cpStatus, UploadStatus, Cpid again and uid for NOT
			// EXISTS; slots 2–5 are filled per use and reused for the next checkpoint.
			String[] whereSqlArgs = new String[] { uid, lid, null, null, null,
					null, uid };
			int cStatus = cpoint.getCpStatus();
			// Status 2 means finished; e.g. status 1 updates the existing row to cpStatus 2,
			// status 0 inserts a new row with cpStatus 2, and status 2 writes nothing.
			if (cStatus < 2) {
				cpoint.setCpStatus(2);
				String cpid = cpoint.getCpid();
				// A positive status implies a learn-info row was read, so it is updated; status 0
				// means none was found, so one is inserted.
				if (cStatus > 0) {
					if (cStatus < 2) {
						String sql = "update checkpoint_learnInfo Set cpStatus = ?,"
								+ "UploadStatus=? where Cpid = ? and uid = ? and Lid = ?";
						String[] whereArgs = new String[] { null, null, null,
								uid, lid };
						whereArgs[0] = "2";
						whereArgs[1] = "1";
						whereArgs[2] = cpid;
						db.execSQL(sql, whereArgs);
					}
				} else {
					whereSqlArgs[2] = cpid;
					whereSqlArgs[3] = "2";
					whereSqlArgs[4] = "1";
					whereSqlArgs[5] = cpid;
					db.execSQL(insetSql, whereSqlArgs);
				}
			}
			// Runs after the current checkpoint is written, so the count in calSingleLessonPro
			// already includes it; finished lessons are not recounted.
			if (currentLB.getlStatus() < 2) {
				// 根据已完成的锁定点计算课程进度
				calSingleLessonPro(currentLB, uid, allSize);
			}
			if (npoint != null) {
				// 如果有下一个锁定点则让其进入进行状态
				int nStatus = npoint.getCpStatus();
				String cpid = npoint.getCpid();
				// Only a status-0 checkpoint is opened; because of NOT EXISTS, an existing row for
				// it is left as is even then.
				if (nStatus < 1) {
					// 更改锁定点状态
					npoint.setCpStatus(1);
					whereSqlArgs[2] = cpid;
					whereSqlArgs[3] = "1";
					whereSqlArgs[4] = "1";
					whereSqlArgs[5] = cpid;
					db.execSQL(insetSql, whereSqlArgs);
				}
			}
			// Checkpoint, lesson and next-checkpoint writes commit together or not at all; the
			// bean status changes above are not undone on rollback.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	// 点击一个课程计算其进度
	private void calSingleLessonPro(LessonBaseBean currentLB, String uid,
			int allSize) {
		String[] whereArgs = new String[] { currentLB.getLid(), uid };
		// Counts this user's finished checkpoints (cpStatus 2) in the lesson.
		String sql = "select count(*) from checkpoint_learnInfo where Lid = ? and uid = ? and cpStatus = 2";
		Cursor cur = db.rawQuery(sql, whereArgs);
		if (cur.moveToFirst()) {
			int allCount = cur.getInt(0);
			float progress;
			// Reaching or passing allSize finishes the lesson; an allSize of 0 always lands here
			// because the count is at least 0.
			if (allCount >= allSize) {
				progress = 1f;
				// 直接标记为完成
				saveLessonPro(currentLB, uid, progress, true);
			} else {
				// 计算出进度然后保存
				progress = new BigDecimal(allCount / (allSize * 1.0)).setScale(2,
						BigDecimal.ROUND_HALF_UP).floatValue();
				saveLessonPro(currentLB, uid, progress, false);
			}
			// The bean is updated after the row is written; saveLessonPro used the progress
			// argument, not this field.
			currentLB.setProgress(progress);
		}
		cur.close();
	}

	// 保存某一个课程的信息
	public void saveLessonPro(LessonBaseBean currentLB, String uid,
			float progress, boolean isPro) {
		// The status read before the bean is changed decides the write: 0 inserts, 1 updates, 2 or
		// more writes nothing.
		int lStatus = currentLB.getlStatus();
		if (lStatus < 2) {
			String lid = currentLB.getLid();
			String cid = currentLB.getCid();
			if (isPro) {
				// 如果进度为1表示完成
				currentLB.setlStatus(2);
			} else {
				// 不为1表示在进行中
				currentLB.setlStatus(1);
			}
			// Eleven parameters; the row is keyed on Lid, Cid and uid, and progress is bound as
			// the float's string form, e.g. "0.43".
			String insetSql = "insert into lesson_learnInfo (uid,Lid,Cid,lStatus,studyStar,allStar,UploadStatus,progress) "
					+ "select ?,?,?,?,?,?,?,? where not exists(select Lid from lesson_learnInfo where Lid = ? and Cid = ? and uid = ?)";
			if (lStatus > 0) {
				if (lStatus < 2) {
					String sql = "update lesson_learnInfo Set progress = ?,lStatus = ?,UploadStatus=?,"
							+ "studyStar = ?,allStar = ? where Lid = ? and uid = ? and Cid = ?";
					// Has no transaction of its own; when called from calSingleLessonPro it runs
					// inside saveCPointPro's transaction.
					db.execSQL(
							sql,
							new Object[] { String.valueOf(progress),
									currentLB.getlStatus(),
									"1", currentLB.getStudyStar(),
									currentLB.getAllStar(), lid, uid, cid });
				}
			} else {
				db.execSQL(
						insetSql,
						new Object[] { uid, lid, cid, currentLB.getlStatus(),
								currentLB.getStudyStar(),
								currentLB.getAllStar(),
								"1",
								String.valueOf(progress), lid, cid, uid });
			}
		}
	}

	// 保存下一个课程的学习状态
	public void saveNextLessonPro(LessonBaseBean nextLB, String uid) {
		db.beginTransaction();
		try {
			String lid = nextLB.getLid();
			String cid = nextLB.getCid();
			String insetSql = "insert into lesson_learnInfo (uid,Lid,Cid,lStatus,UploadStatus) "
					+ "select ?,?,?,?,? where not exists(select Lid from lesson_learnInfo where Lid = ? and Cid = ? and uid = ?)";
			// Inserts only when the user has no row for the lesson, using the bean's current
			// lStatus and flagging the row for upload; an existing row is not changed.
			db.execSQL(
					insetSql,
					new Object[] { uid, lid, cid, nextLB.getlStatus(),
							"1",
							lid, cid, uid });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	// 将状态为3的课程重置为进行中并等待上传
	public void alterLessonStatus(String uid) {
		db.beginTransaction();
		try {
			// Every status-3 lesson of the user becomes status 1 and is flagged for upload again.
			db.execSQL("update lesson_learnInfo Set "
					+ "lStatus = 1,UploadStatus=1 "
					+ "where uid = ? and lStatus = 3", new String[] { uid });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	// 根据课程id获取待上传的课程进度以及学习状态
	public List<LessonProBean> getLessonProByCid(String cid, String uid) {
		// Returns only rows flagged for upload; columns are read by position in this select order.
		String querySql = "select Lid,lStatus,progress,studyStar,allStar from lesson_learnInfo where Cid=? and uid=? and UploadStatus=1";
		Cursor cur = db.rawQuery(querySql, new String[] { cid, uid });
		// Null, not an empty list, when nothing is waiting for upload.
		List<LessonProBean> lpbs = null;
		LessonProBean lpb;
		if (cur.getCount() > 0) {
			lpbs = new ArrayList<LessonProBean>();
			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				lpb = new LessonProBean();
				lpb.setLid(cur.getString(0));
				lpb.setStatus(cur.getInt(1));
				lpb.setProgress(cur.getFloat(2));
				// studyStar maps to obtained and allStar to total in the transfer bean.
				lpb.setObtained(cur.getInt(3));
				lpb.setTotal(cur.getInt(4));
				lpbs.add(lpb);
				cur.moveToNext();
			}
		}
		cur.close();
		return lpbs;
	}

	// 根据课程id和返回的课程进度更新本地进度
	public void updateLessonProStatus(List<LessonProBean> lpbs, String cid,
			String uid) {
		db.beginTransaction();
		Cursor cur = null;
		try {
			// Existence is checked on uid, Cid and Lid, while the update below matches on uid and
			// Lid only.
			String querySql = "select Lid from lesson_learnInfo where uid = ? and Cid = ? and Lid = ?";
			String[] queryWhereArgs = new String[] { uid, cid, null };
			String updateSql = "update lesson_learnInfo set "
					+ "UploadStatus = ?," + "lStatus = ?,progress = ?,"
					+ "studyStar = ?,allStar=?"
					+ " where uid = ? and Lid = ?";
			// Slot 0 is fixed to UploadStatus 0 and slot 5 to uid; slots 1–4 and 6 are refilled
			// for each bean.
			Object[] whereArgs = new Object[] { 0, null, null, null, null, uid,
					null };
			// Column order differs from the update: uid, Cid, UploadStatus, lStatus, progress,
			// studyStar, allStar, Lid.
			String insertSql = "insert into lesson_learnInfo(uid,cid,UploadStatus,lStatus,progress,studyStar,allStar,Lid) values(?,?,?,?,?,?,?,?)";
			Object[] insertWhereArgs = new Object[] { uid, cid, 0, null, null,
					null, null, null };
			String lid;
			// Each server bean overwrites or creates the local row with UploadStatus 0; a null
			// list throws here and the transaction still ends in finally.
			for (LessonProBean lpb : lpbs) {
				lid = lpb.getLid();
				queryWhereArgs[2] = lid;
				cur = db.rawQuery(querySql, queryWhereArgs);
				if (cur.moveToFirst()) {
					whereArgs[1] = lpb.getStatus();
					whereArgs[2] = lpb.getProgress();
					whereArgs[3] = lpb.getObtained();
					whereArgs[4] = lpb.getTotal();
					whereArgs[6] = lid;
					db.execSQL(updateSql, whereArgs);
				} else {
					insertWhereArgs[3] = lpb.getStatus();
					insertWhereArgs[4] = lpb.getProgress();
					insertWhereArgs[5] = lpb.getObtained();
					insertWhereArgs[6] = lpb.getTotal();
					insertWhereArgs[7] = lpb.getLid();
					db.execSQL(insertSql, insertWhereArgs);
				}
				cur.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
		}
	}

	// 单个根据课程id和返回的课程进度更新本地进度
	public void updateLessonSingleProStatus(List<LessonProBean> lpbs,
			String cid, String uid) {
		// Same upsert as updateLessonProStatus; here each cursor is local to its iteration and
		// closed there.
		db.beginTransaction();
		try {
			String querySql = "select Lid from lesson_learnInfo where uid = ? and Cid = ? and Lid = ?";
			String[] queryWhereArgs = new String[] { uid, cid, null };
			String updateSql = "update lesson_learnInfo set "
					+ "UploadStatus = ?," + "lStatus = ?,progress = ?,"
					+ "studyStar = ?,allStar=?"
					+ " where uid = ? and Lid = ?";
			Object[] whereArgs = new Object[] { 0, null, null, null, null, uid,
					null };
			String insertSql = "insert into lesson_learnInfo(uid,cid,UploadStatus,lStatus,progress,studyStar,allStar,Lid) values(?,?,?,?,?,?,?,?)";
			Object[] insertWhereArgs = new Object[] { uid, cid, 0, null, null,
					null, null, null };
			String lid;
			for (LessonProBean lpb : lpbs) {
				lid = lpb.getLid();
				queryWhereArgs[2] = lid;
				Cursor cur = db.rawQuery(querySql, queryWhereArgs);
				if (cur.moveToFirst()) {
					whereArgs[1] = lpb.getStatus();
					whereArgs[2] = lpb.getProgress();
					whereArgs[3] = lpb.getObtained();
					whereArgs[4] = lpb.getTotal();
					whereArgs[6] = lid;
					db.execSQL(updateSql, whereArgs);
				} else {
					insertWhereArgs[3] = lpb.getStatus();
					insertWhereArgs[4] = lpb.getProgress();
					insertWhereArgs[5] = lpb.getObtained();
					insertWhereArgs[6] = lpb.getTotal();
					insertWhereArgs[7] = lpb.getLid();
					db.execSQL(insertSql, insertWhereArgs);
				}
				cur.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 根据课id获取待上传的锁定点学习状态
	public List<LessonProCpBean> getLessonProCpByCid(String lid, String uid) {
		// Selects checkpoints of the lesson still flagged for upload, read by column position.
		String querySql = "select Cpid,cpStatus from checkpoint_learnInfo where uid=? and Lid=? and UploadStatus=1";
		Cursor cur = db.rawQuery(querySql, new String[] { uid, lid });
		List<LessonProCpBean> lpbs = null;
		LessonProCpBean lpb;
		if (cur.getCount() > 0) {
			lpbs = new ArrayList<LessonProCpBean>();
			cur.moveToFirst();
			int status;
			while (cur.isAfterLast() == false) {
				lpb = new LessonProCpBean();
				lpb.setCpid(cur.getString(0));
				status = cur.getInt(1);
				lpb.setStatus(status);
				// Progress is binary: 1 for a finished checkpoint (status 2), 0 otherwise.
				lpb.setProgress(status == 2 ? 1
						: 0);
				lpbs.add(lpb);
				cur.moveToNext();
			}
		}
		cur.close();
		return lpbs;
	}

	// 根据课id和返回的锁定点状态更新本地状态
	public void updateLessonProCpStatus(List<LessonProCpBean> lpbs, String lid,
			String uid) {
		db.beginTransaction();
		try {
			String querySql = "select cpStatus from checkpoint_learnInfo where uid = ? and Lid = ? and Cpid = ?";
			String[] queryWhereArgs = new String[] { uid, lid, null };
			String updateSql = "update checkpoint_learnInfo set "
					+ "UploadStatus = ?," + "cpStatus = ?"
					+ " where uid = ? and Cpid = ?";
			// Slot 0 fixes UploadStatus 0 and slot 2 fixes uid; slots 1 and 3 take the status and
			// Cpid.
			Object[] whereArgs = new Object[] { 0, null, uid, null };
			String insertSql = "insert into checkpoint_learnInfo(uid,Lid,UploadStatus,Cpid,cpStatus) values(?,?,?,?,?)";
			Object[] insertWhereArgs = new Object[] { uid, lid, 0, null, null };
			String cpid;
			int cpStatus, webStatus;
			Cursor cur;
			for (LessonProCpBean lpb : lpbs) {
				cpid = lpb.getCpid();
				queryWhereArgs[2] = cpid;
				cur = db.rawQuery(querySql, queryWhereArgs);
				if (cur.moveToFirst()) {
					cpStatus = cur.getInt(0);
					webStatus = lpb.getStatus();
					// The local status never moves backward: local 2 with server 1 is skipped and
					// stays flagged; local 1 with server 2 updates to 2; equal values only clear
					// the upload flag.
					if (webStatus >= cpStatus) {
						whereArgs[1] = webStatus;
						whereArgs[3] = cpid;
						db.execSQL(updateSql, whereArgs);
					}
				} else {
					// A checkpoint missing locally is inserted with the server status and no
					// upload flag.
					insertWhereArgs[3] = cpid;
					insertWhereArgs[4] = lpb.getStatus();
					db.execSQL(insertSql, insertWhereArgs);
				}
				cur.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
