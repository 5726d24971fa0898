/*
 * Stores and reads lessons, their checkpoints, their per-language translations, and per-user
 * learning progress in a shared SQLite database. The save methods insert a row only when no row
 * with the same key already exists, so existing rows are left as they are. The query methods join
 * each base table with its translation table for one language and add the user's progress rows.
 * saveCPointPro ties the progress tables together: it marks a checkpoint complete, recounts the
 * lesson's completed checkpoints through calSingleLessonPro and saveLessonPro, and unlocks the
 * next checkpoint. The update*Status methods merge progress lists back in, writing UploadStatus 0,
 * while local edits write UploadStatus 1, which is what the get*ProBy* queries select.
 */
package com.teldaza.life.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonCheckPoint;
import com.teldaza.life.bean.LessonDbBean;
import com.teldaza.life.bean.LessonProBean;
import com.teldaza.life.bean.LessonProCpBean;
import com.teldaza.life.bean.Translation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method works on the single db handle set in the constructor, so calls on one instance
 * share one connection and its transaction state.
 */
public class LessonDbHelper {

    /**
     * Shared instance returned by DBHelper.getInstance; it supplies the database handle below.
     */
    DBHelper dbHelper;
    /**
     * Used directly by all queries; methods that open a transaction end it in a finally block
     * before returning.
     */
    SQLiteDatabase db;

    /**
     * Both lookups go through the shared DBHelper, so every LessonDbHelper built from any Context
     * works on the same database object.
     */
    public LessonDbHelper(Context ctx) {
        dbHelper = DBHelper.getInstance(ctx);
        db = dbHelper.getmDb(ctx);
    }

    /**
     * The body is empty, so the calls to it from finally blocks leave the database open for later
     * calls.
     */
    public void close() {
    }

    /**
     * All lessons are written in one transaction: if any statement throws,
     * setTransactionSuccessful is skipped and the whole batch is rolled back.
     */
    public void saveLessons(List<LessonBaseBean> list) {
        db.beginTransaction();
        try {
            for (LessonBaseBean bom : list) {
                String lid = bom.getLid();
                // The translation row is keyed on Lid plus Language, so the same lesson can hold
                // one row per language; a second save in an already stored language is ignored,
                // not updated.
                saveLessonTraslation(lid, bom.getTranslation(),
                        "insert into lesson_translation_db (Lid,Language,tName,tObtain) select ?,?,?,?" +
                                " where not exists(select Lid from lesson_translation_db where Lid = ?" +
                                " and Language = ?)");
                // Inserts only when no lesson_db row has this Lid, so re-saving a changed lesson
                // keeps the old values; the twelfth argument repeats lid for the not-exists check.
                db.execSQL("insert into lesson_db (Lid,Cid,Title,Obtain,Picture,Weight,Version,ParentID,Status,Reward,Type) select ?,?,?,?,?,?,?,?,?,?,?" +
                        " where not exists(select Cid from lesson_db where Lid = ?)", new Object[] {
                                lid, bom.getCid(), bom.getTitle(), bom.getObtain(), bom.getPicture(),
                                bom.getWeight(), bom.getVersion(), bom.getParentID(), bom.getStatus(),
                                bom.getReward(), bom.getType(), lid
                });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * The six arguments must line up with the placeholders in sql: four insert values (lid,
     * language, name, obtain) followed by lid and language for the not-exists subquery. A null
     * translation throws a NullPointerException and rolls back the caller's transaction.
     */
    private void saveLessonTraslation(String lid, Translation translation, String sql) {
        db.execSQL(sql, new Object[] {
                lid, translation.getLanguage(), translation.getName(), translation.getObtain(), lid, translation.getLanguage()
        });
    }

    /**
     * The two deletes run without a transaction, so a failure in the second leaves the lesson row
     * removed while its translations remain.
     */
    public void deleteLessonByLid(String Lid) {
        db.execSQL("delete from lesson_db where Lid = ?", new String[] {
                Lid
        });
        db.execSQL("delete from lesson_translation_db where Lid = ?", new String[] {
                Lid
        });
    }

    /**
     * Writes the version into course_db for the given Cid; lesson_db is not touched.
     */
    public void alterLessonVersionByCid(String version, String cid) {
        db.execSQL("update course_db Set Version = ? where Cid = ?", new String[] {
                version, cid
        });
    }

    /**
     * Builds a two-level tree for one course and language. The top level is Type 2 lessons sorted
     * by Weight, and under each go the lessons whose ParentID equals its Lid. Only the child beans
     * get the user's progress from lesson_learnInfo. Returns null, not an empty list, when no
     * top-level lesson matches.
     */
    public List<LessonDbBean> queryAllLesson(String language, String cid, String uid) {
        List<LessonDbBean> list = null;
        Cursor c = null;
        Cursor subc = null;
        db.beginTransaction();
        try {
            // The inner join drops any lesson that has no translation in the requested language,
            // so a lesson saved only in English is absent from a French query.
            c = db.rawQuery(
                    "select * from lesson_db as ld inner join lesson_translation_db as ltd on ld.Lid = ltd.Lid where ld.Type = ? and ltd.Language = ? and ld.Cid = ? order by ld.Weight asc",
                    new String[] {
                            "2", language, cid
                    });
            if (c.getCount() > 0) {
                list = new ArrayList<LessonDbBean>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    LessonDbBean bom = new LessonDbBean();
                    String lid = c.getString(c.getColumnIndex("Lid"));
                    bom.setLid(lid);
                    bom.setCid(c.getString(c.getColumnIndex("Cid")));
                    bom.setTitle(c.getString(c.getColumnIndex("Title")));
                    bom.setObtain(c.getString(c.getColumnIndex("Obtain")));
                    bom.setPicture(c.getString(c.getColumnIndex("Picture")));
                    bom.setVersion(c.getString(c.getColumnIndex("Version")));
                    bom.setParentID(c.getString(c.getColumnIndex("ParentID")));
                    bom.setWeight(c.getInt(c.getColumnIndex("Weight")));
                    bom.setStatus(c.getInt(c.getColumnIndex("Status")));
                    bom.setReward(c.getInt(c.getColumnIndex("Reward")));
                    bom.setType(c.getInt(c.getColumnIndex("Type")));

                    Translation tran = new Translation();
                    tran.setName(c.getString(c.getColumnIndex("tName")));

                    tran.setLanguage(c.getString(c.getColumnIndex("Language")));
                    tran.setObtain(c.getString(c.getColumnIndex("tObtain")));
                    bom.setTranslation(tran);

                    // The child cursor is reused across parents; closing the previous one before
                    // each new query keeps only one open at a time, and the finally block closes
                    // the last one.
                    if (subc != null) {
                        subc.close();
                    }
                    // Children are filtered by ParentID, language and course but not by Type; a
                    // parent with no children never has setSubs called.
                    subc = db.rawQuery(
                            "select * from lesson_db as ld inner join lesson_translation_db as ltd on ld.Lid = ltd.Lid where ld.ParentID = ? and ltd.Language = ? and ld.Cid = ? order by ld.Weight asc",
                            new String[] {
                                lid, language, cid
                            });
                    if (subc.getCount() > 0) {
                        List<LessonBaseBean> slist = new ArrayList<LessonBaseBean>();
                        subc.moveToFirst();
                        while (!subc.isAfterLast()) {
                            LessonBaseBean b = new LessonBaseBean();
                            String slid = subc.getString(subc.getColumnIndex("Lid"));
                            b.setLid(slid);
                            b.setCid(subc.getString(subc.getColumnIndex("Cid")));
                            b.setTitle(subc.getString(subc.getColumnIndex("Title")));
                            b.setObtain(subc.getString(subc.getColumnIndex("Obtain")));
                            b.setPicture(subc.getString(subc.getColumnIndex("Picture")));
                            b.setVersion(subc.getString(subc.getColumnIndex("Version")));
                            b.setParentID(subc.getString(subc.getColumnIndex("ParentID")));
                            b.setWeight(subc.getInt(subc.getColumnIndex("Weight")));
                            b.setStatus(subc.getInt(subc.getColumnIndex("Status")));
                            b.setReward(subc.getInt(subc.getColumnIndex("Reward")));
                            b.setType(subc.getInt(subc.getColumnIndex("Type")));

                            // Progress is looked up per child by uid and Lid; only the first
                            // matching row is read.
                            Cursor tmp = db.rawQuery(
                                    "select * from lesson_learnInfo where uid = ? and Lid = ?", new String[] {
                                            uid, slid
                                    });
                            // When the user has no progress row, lStatus, progress and the star
                            // counts keep whatever values a fresh LessonBaseBean holds.
                            if (tmp.moveToFirst()) {
                                b.setlStatus(tmp.getInt(tmp.getColumnIndex("lStatus")));
                                b.setProgress(tmp.getFloat(tmp.getColumnIndex("progress")));
                                b.setStudyStar(tmp.getInt(tmp.getColumnIndex("studyStar")));
                                b.setAllStar(tmp.getInt(tmp.getColumnIndex("allStar")));
                            }
                            Translation sTran = new Translation();
                            sTran.setName(subc.getString(subc.getColumnIndex("tName")));

                            sTran.setLanguage(subc.getString(subc.getColumnIndex("Language")));
                            sTran.setObtain(subc.getString(subc.getColumnIndex("tObtain")));
                            b.setTranslation(sTran);
                            slist.add(b);
                            if (tmp != null) {
                                tmp.close();
                            }
                            subc.moveToNext();
                        }
                        bom.setSubs(slist);
                    }
                    list.add(bom);
                    c.moveToNext();
                }
            }
            // The transaction here only groups the reads; nothing is written, so committing
            // changes no data.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
            if (subc != null) {
                subc.close();
            }
            close();
        }
        return list;
    }

    /**
     * Same insert-if-absent scheme as saveLessons, keyed on Cpid for checkpoints and Cpid plus
     * Language for their translations, all inside one transaction.
     */
    public void saveLessonCheckPoints(List<LessonCheckPoint> list) {
        db.beginTransaction();
        try {
            for (LessonCheckPoint bom : list) {
                String cpid = bom.getCpid();
                saveLessonCheckPointTraslation(cpid, bom.getTranslation(),
                        "insert into lesson_cp_translation_db (Cpid,Language,tName) select ?,?,?" +
                                " where not exists(select Cpid from lesson_cp_translation_db where Cpid = ?" +
                                " and Language = ?)");
                // The bean's index is stored in the Weight column and boxed as Long;
                // queryAllLessonCheckPoints reads it back into setIndex and sorts by it.
                db.execSQL("insert into lesson_cp_db (Cpid,Lid,Weight,Address,Name,Type,Version,Status) select ?,?,?,?,?,?,?,?" +
                        " where not exists(select Cpid from lesson_cp_db where Cpid = ?)", new Object[] {
                                cpid, bom.getLid(), Long.valueOf(bom.getIndex()), bom.getAddress(), bom.getName(), bom.getType(),
                                bom.getVersion(), bom.getStatus(), cpid
                });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Five arguments: Cpid, language and name for the insert, then Cpid and language again for the
     * not-exists subquery.
     */
    private void saveLessonCheckPointTraslation(String lCPid, Translation translation, String sql) {
        db.execSQL(sql, new Object[] {
                lCPid, translation.getLanguage(), translation.getName(), lCPid, translation.getLanguage()
        });
    }

    /**
     * The parameter is used as a Cpid in both deletes, which run without a transaction.
     */
    public void deleteLessonCheckPointByCpid(String lid) {
        db.execSQL("delete from lesson_cp_db where Cpid = ?", new String[] {
                lid
        });
        db.execSQL("delete from lesson_cp_translation_db where Cpid = ?", new String[] {
                lid
        });
    }

    /**
     * Writes the version to the lesson_db row with this Lid, not to a checkpoint row.
     */
    public void alterLessonCheckPointVersionByCid(String version, String lid) {
        db.execSQL("update lesson_db Set Version = ? where Lid = ?", new String[] {
                version, lid
        });
    }

    /**
     * Lists one lesson's checkpoints in one language, sorted by Weight, with Type 5 checkpoints
     * left out. Returns null when none match.
     */
    public List<LessonCheckPoint> queryAllLessonCheckPoints(String language, String lid, String uid) {
        List<LessonCheckPoint> list = null;
        Cursor c = null;
        db.beginTransaction();
        try {
            c = db.rawQuery(
                    "select * from lesson_cp_db as ld inner join lesson_cp_translation_db as ltd on ld.Cpid = ltd.Cpid where ltd.Language = ? and ld.Lid = ? and ld.Type != 5 order by ld.Weight asc",
                    new String[] {
                            language, lid
                    });
            if (c.getCount() > 0) {
                list = new ArrayList<LessonCheckPoint>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    LessonCheckPoint bom = new LessonCheckPoint();
                    String cpid = c.getString(c.getColumnIndex("Cpid"));
                    bom.setCpid(cpid);
                    bom.setLid(c.getString(c.getColumnIndex("Lid")));
                    bom.setIndex(c.getInt(c.getColumnIndex("Weight")));
                    bom.setName(c.getString(c.getColumnIndex("Name")));
                    bom.setType(c.getInt(c.getColumnIndex("Type")));
                    bom.setVersion(c.getString(c.getColumnIndex("Version")));
                    bom.setStatus(c.getInt(c.getColumnIndex("Status")));
                    bom.setAddress(c.getString(c.getColumnIndex("Address")));
                    // The user's state for each checkpoint is matched on Cpid, uid and Lid; when
                    // no row exists, cpStatus and UploadStatus keep the bean's initial values.
                    Cursor tmp = db.rawQuery(
                            "select * from checkpoint_learnInfo where Cpid=? and uid = ? and Lid = ?", new String[] {
                                    cpid, uid, lid
                            });
                    if (tmp.moveToFirst()) {
                        bom.setCpStatus(tmp.getInt(tmp.getColumnIndex("cpStatus")));
                        bom.setUploadStatus(tmp.getInt(tmp.getColumnIndex("UploadStatus")));
                    }
                    Translation tran = new Translation();
                    tran.setName(c.getString(c.getColumnIndex("tName")));

                    tran.setLanguage(c.getString(c.getColumnIndex("Language")));
                    bom.setTranslation(tran);
                    list.add(bom);
                    if (tmp != null) {
                        tmp.close();
                    }
                    c.moveToNext();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
            close();
        }
        return list;
    }

    /**
     * Records that the user finished currentCPoint, then refreshes the lesson's progress, then
     * unlocks nextCPoint, all in one transaction. Status values as used here: below 1 not started,
     * 1 unlocked, 2 done. The beans passed in are updated in memory to match what is written.
     */
    public void saveCPointPro(String uid, LessonCheckPoint currentCPoint,
            LessonCheckPoint nextCPoint, LessonBaseBean currentLesson, int cpointsSize) {
        db.beginTransaction();
        try {
            String lid = currentLesson.getLid();
            int currentCPStatus = 0;
            currentCPStatus = currentCPoint.getCpStatus();
            // A checkpoint already at 2 is not written again, but the lesson progress step below
            // still runs.
            if (currentCPStatus < 2) {
                currentCPoint.setCpStatus(2);
                String cpid = currentCPoint.getCpid();

                // A status of 1 means a row already exists, so it is updated to 2; a status of 0
                // means there may be no row yet, so one is inserted with cpStatus 2. Both set
                // UploadStatus to 1.
                if (currentCPStatus > 0) {
                    if (currentCPStatus < 2) {
                        db.execSQL(
                                "update checkpoint_learnInfo Set cpStatus = ?,UploadStatus=? where Cpid = ? and uid = ? and Lid = ?",
                                new String[] {
                                        "2", "1", cpid, uid, lid
                                });
                    }
                } else {
                    // The not-exists check matches Cpid and uid only, so an existing row for this
                    // pair, even with status 1, makes this insert a no-op.
                    db.execSQL(
                            "insert into checkpoint_learnInfo (uid,Lid,Cpid,cpStatus,UploadStatus) select ?,?,?,?,?" +
                                    " where not exists(select Cpid from checkpoint_learnInfo where Cpid = ?" +
                                    " and uid = ?)", new String[] {
                                    uid, lid, cpid, "2", "1", cpid, uid
                            });
                }
            }
            // This must follow the checkpoint write: the count in calSingleLessonPro runs inside
            // the same transaction and so includes the row just written.
            if (currentLesson.getlStatus() < 2) {
                calSingleLessonPro(currentLesson, uid, cpointsSize);
            }
            // A null nextCPoint (the last checkpoint) skips unlocking; a next checkpoint already
            // at 1 or 2 is left as is.
            if (nextCPoint != null) {
                int nextCPStatus = nextCPoint.getCpStatus();
                String cpid = nextCPoint.getCpid();
                if (nextCPStatus < 1) {
                    nextCPoint.setCpStatus(1);
                    db.execSQL(
                            "insert into checkpoint_learnInfo (uid,Lid,Cpid,cpStatus,UploadStatus) select ?,?,?,?,?" +
                                    " where not exists(select Cpid from checkpoint_learnInfo where Cpid = ?" +
                                    " and uid = ?)", new String[] {
                                    uid, lid, cpid, "1", "1", cpid, uid
                            });
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Derives lesson progress from the count of checkpoint_learnInfo rows with cpStatus 2 for this
     * lesson and user, then stores it through saveLessonPro and on the bean. Runs no transaction
     * of its own and is used inside saveCPointPro's.
     */
    private void calSingleLessonPro(LessonBaseBean currentLesson, String uid, int cpointsSize) {
        String lid = currentLesson.getLid();
        Cursor c = db.rawQuery(
                "select count(*) from checkpoint_learnInfo where Lid = ? and uid = ? and cpStatus = 2",
                new String[] {
                        lid, uid
                });
        float progress = 0;

        if (c.moveToFirst()) {
            int allCount = c.getInt(0);

            // When the count reaches cpointsSize the lesson is finished with progress 1; a
            // cpointsSize of 0 always lands here, so the division below never divides by zero.
            if (allCount >= cpointsSize) {
                progress = 1f;
                saveLessonPro(currentLesson, uid, progress, true);
            } else {
                // The count is multiplied by 1.0 to force floating division, then rounded half-up
                // to two places: 2 of 3 gives 0.6666… which becomes 0.67, and 1 of 8 gives 0.125
                // which becomes 0.13.
                BigDecimal b = new BigDecimal(allCount / (cpointsSize * 1.0));
                progress = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                saveLessonPro(currentLesson, uid, progress, false);
            }
            currentLesson.setProgress(progress);
        }
        c.close();
    }

    /**
     * Opens no transaction, so it relies on the caller's. It has no effect when the lesson status
     * is already 2 or higher. It sets the bean's status to 2 when isFinish is true and to 1
     * otherwise, then writes that status with the progress and the bean's star counts.
     */
    public void saveLessonPro(LessonBaseBean currentLesson, String uid, float progress,
            boolean isFinish) {
        int currentLPStatus = 0;
        currentLPStatus = currentLesson.getlStatus();
        // The status read before the change decides between update and insert; getlStatus()
        // further down returns the new value.
        if (currentLPStatus < 2) {
            String lid = currentLesson.getLid();
            String cid = currentLesson.getCid();
            if (isFinish) {
                currentLesson.setlStatus(2);
            } else {
                currentLesson.setlStatus(1);
            }
            // A previous status of 1 means the row exists and is updated by Lid, uid and Cid;
            // otherwise a row is inserted unless one already matches those three keys.
            if (currentLPStatus > 0) {
                if (currentLPStatus < 2) {
                    db.execSQL(
                            "update lesson_learnInfo Set progress = ?,lStatus = ?,UploadStatus=?,studyStar = ?,allStar = ? where Lid = ? and uid = ? and Cid = ?",
                            new Object[] {
                                    String.valueOf(progress),
                                    currentLesson.getlStatus(),
                                    "1",
                                    currentLesson.getStudyStar(),
                                    currentLesson.getAllStar(),
                                    lid,
                                    uid,
                                    cid
                            });
                }
            } else {
                // Progress is bound as its String form, for example 0.67f becomes "0.67";
                // UploadStatus is set to 1.
                db.execSQL(
                        "insert into lesson_learnInfo (uid,Lid,Cid,lStatus,studyStar,allStar,UploadStatus,progress) select ?,?,?,?,?,?,?,?" +
                                " where not exists(select Lid from lesson_learnInfo where Lid = ?" +
                                " and Cid = ? and uid = ?)", new Object[] {
                                uid, lid, cid, currentLesson.getlStatus(), currentLesson.getStudyStar(),
                                currentLesson.getAllStar(), "1", String.valueOf(progress), lid, cid, uid
                        });
            }
        }
    }

    /**
     * Creates the next lesson's progress row with the bean's current lStatus only when none exists
     * for Lid, Cid and uid; an existing row is never changed here. The insert sets only the listed
     * columns.
     */
    public void saveNextLessonPro(LessonBaseBean nextLesson, String uid) {
        db.beginTransaction();
        try {
            String lid = nextLesson.getLid();
            String cid = nextLesson.getCid();
            db.execSQL(
                    "insert into lesson_learnInfo (uid,Lid,Cid,lStatus,UploadStatus) select ?,?,?,?,?" +
                            " where not exists(select Lid from lesson_learnInfo where Lid = ?" +
                            " and Cid = ? and uid = ?)", new Object[] {
                            uid, lid, cid, nextLesson.getlStatus(), "1", lid, cid, uid
                    });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Every lesson row of this user with lStatus 3 is set back to 1 and flagged with UploadStatus
     * 1, in one statement.
     */
    public void alterLessonStatus(String uid) {
        db.beginTransaction();
        try {
            db.execSQL("update lesson_learnInfo Set lStatus = 1,UploadStatus=1 where uid = ? and lStatus = 3",
                    new String[] {
                            uid
                    });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Returns the user's lesson progress rows for a course that carry UploadStatus 1, or null when
     * there are none. Runs without a transaction.
     */
    public List<LessonProBean> getLessonProByCid(String Cid, String uId) {
        List<LessonProBean> list = null;
        Cursor c = null;
        c = db.rawQuery(
                "select Lid,lStatus,progress,studyStar,allStar from lesson_learnInfo where Cid=? and uid=? and UploadStatus=1",
                new String[] {
                        Cid, uId
                });
        if (c.getCount() > 0) {
            list = new ArrayList<LessonProBean>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                LessonProBean bom = new LessonProBean();
                // Columns are read by position, so they must follow the select order: Lid,
                // lStatus, progress, studyStar (as obtained), allStar (as total).
                String lid = c.getString(0);
                bom.setLid(lid);
                bom.setStatus(c.getInt(1));
                bom.setProgress(c.getFloat(2));
                bom.setObtained(c.getInt(3));
                bom.setTotal(c.getInt(4));
                list.add(bom);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * Merges a list of lesson progress beans into lesson_learnInfo in one transaction: each Lid is
     * updated when a row exists for uid, Cid and Lid, and inserted otherwise. An empty list
     * commits without writing anything.
     */
    public void updateLessonProStatus(List<LessonProBean> list, String cid, String uid) {
        db.beginTransaction();
        Cursor c = null;
        try {
            String querySQL = "select Lid from lesson_learnInfo where uid = ? and Cid = ? and Lid = ?";
            String[] queryWhereArgs = new String[] {
                    uid, cid, ""
            };
            // The argument array is reused for every bean. Slot 0 stays 0, so updated rows get
            // UploadStatus 0, and slot 5 stays uid. Slots 1 to 4 and 6 are overwritten each pass,
            // so no value carries over from the previous bean.
            Object[] updateWhereArgs = new Object[] {
                    0, 0, 0, 0, 0, uid, ""
            };
            // Also reused: slot 2 stays 0 as UploadStatus, slots 0 and 1 hold uid and cid, and
            // slots 3 to 7 are refilled per bean.
            Object[] insertWhereArgs = new Object[] {
                    uid, cid, 0, 0, 0, 0, 0, ""
            };
            for (LessonProBean bom : list) {
                String lid = bom.getLid();
                queryWhereArgs[2] = lid;
                if (c != null) {
                    c.close();
                }
                c = db.rawQuery(querySQL, queryWhereArgs);
                // The existence check includes Cid, but the update matches only uid and Lid, so it
                // writes to that Lid's rows in any course.
                if (c.moveToFirst()) {
                    updateWhereArgs[1] = bom.getStatus();
                    updateWhereArgs[2] = bom.getProgress();
                    updateWhereArgs[3] = bom.getObtained();
                    updateWhereArgs[4] = bom.getTotal();
                    updateWhereArgs[6] = lid;
                    db.execSQL(
                            "update lesson_learnInfo set UploadStatus = ?,lStatus = ?,progress = ?,studyStar = ?,allStar=? where uid = ? and Lid = ?", updateWhereArgs);
                } else {
                    insertWhereArgs[3] = bom.getStatus();
                    insertWhereArgs[4] = bom.getProgress();
                    insertWhereArgs[5] = bom.getObtained();
                    insertWhereArgs[6] = bom.getTotal();
                    insertWhereArgs[7] = bom.getLid();
                    db.execSQL(
                            "insert into lesson_learnInfo(uid,cid,UploadStatus,lStatus,progress,studyStar,allStar,Lid) values(?,?,?,?,?,?,?,?)",
                            insertWhereArgs);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same merge as updateLessonProStatus, with the same reused argument arrays and UploadStatus
     * 0; each lookup cursor is closed at the end of its own iteration.
     */
    public void updateLessonSingleProStatus(List<LessonProBean> list, String cid, String uid) {
        db.beginTransaction();
        Cursor c = null;
        try {
            String querySQL = "select Lid from lesson_learnInfo where uid = ? and Cid = ? and Lid = ?";
            String[] queryWhereArgs = new String[] {
                    uid, cid, ""
            };
            Object[] updateWhereArgs = new Object[] {
                    0, 0, 0, 0, 0, uid, ""
            };
            Object[] insertWhereArgs = new Object[] {
                    uid, cid, 0, 0, 0, 0, 0, ""
            };
            for (LessonProBean bom : list) {
                String lid = bom.getLid();
                queryWhereArgs[2] = lid;
                c = db.rawQuery(querySQL, queryWhereArgs);

                if (c.moveToFirst()) {
                    updateWhereArgs[1] = bom.getStatus();
                    updateWhereArgs[2] = bom.getProgress();
                    updateWhereArgs[3] = bom.getObtained();
                    updateWhereArgs[4] = bom.getTotal();
                    updateWhereArgs[6] = lid;
                    db.execSQL(
                            "update lesson_learnInfo set UploadStatus = ?,lStatus = ?,progress = ?,studyStar = ?,allStar=? where uid = ? and Lid = ?", updateWhereArgs);
                } else {
                    insertWhereArgs[3] = bom.getStatus();
                    insertWhereArgs[4] = bom.getProgress();
                    insertWhereArgs[5] = bom.getObtained();
                    insertWhereArgs[6] = bom.getTotal();
                    insertWhereArgs[7] = bom.getLid();
                    db.execSQL(
                            "insert into lesson_learnInfo(uid,cid,UploadStatus,lStatus,progress,studyStar,allStar,Lid) values(?,?,?,?,?,?,?,?)",
                            insertWhereArgs);
                }
                if (c != null) {
                    c.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Despite the name, selects by lesson id: returns the user's checkpoint rows for this Lid that
     * have UploadStatus 1, or null when there are none.
     */
    public List<LessonProCpBean> getLessonProCpByCid(String lid, String uId) {
        List<LessonProCpBean> list = null;
        Cursor c = null;
        c = db.rawQuery(
                "select Cpid,cpStatus from checkpoint_learnInfo where uid=? and Lid=? and UploadStatus=1",
                new String[] {
                        uId, lid
                });
        if (c.getCount() > 0) {
            list = new ArrayList<LessonProCpBean>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                LessonProCpBean bom = new LessonProCpBean();
                String cpid = c.getString(0);
                bom.setCpid(cpid);
                int status = c.getInt(1);
                bom.setStatus(status);
                // Progress is all or nothing: status 2 gives 1 and any other status gives 0.
                bom.setProgress(status == 2 ? 1 : 0);
                list.add(bom);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * Merges checkpoint states into checkpoint_learnInfo in one transaction: an existing row for
     * uid, Lid and Cpid is updated only when the incoming status is at least the stored one, and a
     * missing row is inserted.
     */
    public void updateLessonProCpStatus(List<LessonProCpBean> list, String lid, String uid) {
        db.beginTransaction();
        try {
            String querySQL = "select cpStatus from checkpoint_learnInfo where uid = ? and Lid = ? and Cpid = ?";
            String[] queryWhereArgs = new String[] {
                    uid, lid, ""
            };
            // Slot 0 stays 0 as UploadStatus, slot 2 stays uid, and slots 1 and 3 are set per
            // bean. The update matches uid and Cpid, not Lid.
            Object[] updateWhereArgs = new Object[] {
                    0, 0, uid, ""
            };
            // Slot 2 stays 0 as UploadStatus; slots 3 and 4 take each bean's Cpid and status.
            Object[] insertWhereArgs = new Object[] {
                    uid, lid, 0, "", 0
            };
            for (LessonProCpBean bom : list) {
                String cpid = bom.getCpid();
                queryWhereArgs[2] = cpid;
                Cursor c = db.rawQuery(querySQL, queryWhereArgs);

                // For example, a stored 2 with an incoming 1 is skipped and keeps its
                // UploadStatus, while a stored 1 with an incoming 2 becomes 2 with UploadStatus 0.
                if (c.moveToFirst()) {
                    int cpStatus = c.getInt(0);
                    int webStatus = bom.getStatus();
                    // only move the local status forward to the server's
                    if (webStatus >= cpStatus) {
                        updateWhereArgs[1] = webStatus;
                        updateWhereArgs[3] = cpid;
                        db.execSQL("update checkpoint_learnInfo set UploadStatus = ?,cpStatus = ? where uid = ? and Cpid = ?", updateWhereArgs);
                    }
                } else {
                    insertWhereArgs[3] = cpid;
                    insertWhereArgs[4] = bom.getStatus();
                    db.execSQL("insert into checkpoint_learnInfo(uid,Lid,UploadStatus,Cpid,cpStatus) values(?,?,?,?,?)", insertWhereArgs);
                }

                if (c != null) {
                    c.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
