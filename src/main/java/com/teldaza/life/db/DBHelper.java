/*
 * Creates and opens the app's local SQLite database through Android's SQLiteOpenHelper, sharing
 * one lazily built helper across callers. The static getReadableDatabase and getWritableDatabase,
 * and getmDb, all go through getInstance, so code that uses them works on the same helper. The
 * CREATE TABLE text lives in StringBuffer instance fields. onCreate turns each into a string and
 * runs it when the database file is first made. onUpgrade reruns those same statements when the
 * version passed to the superclass rises above the stored one.
 */
package com.teldaza.life.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Shared helper set by the first getInstance call; nothing in this class resets it, so it
	 * lasts as long as the class stays loaded.
	 */
	private static DBHelper dbHelper;
	/**
	 * Writable database cached by getmDb after its first call; held per helper object, not
	 * statically.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Public, so code can build a separate helper that getInstance does not share; such a helper
	 * still reaches the shared instance through getmDb.
	 */
	public DBHelper(Context ctx) {
		// Opens the file "lifedb" with the default cursor factory (null) at version 1. Raising
		// this number makes SQLiteOpenHelper call onUpgrade on devices that already hold version
		// 1, while fresh installs get onCreate only.
		super(ctx, "lifedb", null, 1);
	}
	
	/**
	 * Static shortcut to the shared helper; the platform normally hands back the same object as
	 * getWritableDatabase and opens read-only only when writing is impossible, for example on a
	 * full disk.
	 */
	public static SQLiteDatabase getReadableDatabase(Context ctx) {
		return getInstance(ctx).getReadableDatabase();
	}
	
	public static SQLiteDatabase getWritableDatabase(Context ctx) {
		return getInstance(ctx).getWritableDatabase();
	}
	
	/**
	 * Lazily builds the shared helper on first call. The ctx of that first call is the one the
	 * helper keeps; ctx passed on later calls is ignored.
	 */
	public static DBHelper getInstance(Context ctx) {
		if (dbHelper == null)
			dbHelper = new DBHelper(ctx);
		return dbHelper;
	}
	
	/**
	 * Each statement is an instance field, built anew per helper and only turned into a string in
	 * onCreate. Tables keyed by "integer primary key" without autoincrement (topic,
	 * practiceRecord, completeProgress, topicGroup, message, reply) may reuse the rowid of a
	 * deleted row. The autoincrement tables never hand out an id at or below the largest one
	 * already used.
	 */
	final StringBuffer CREATE_TABLE_TOPIC = new StringBuffer("CREATE TABLE if not exists topic(")
			.append("topicId integer primary key,lessonId integer ,xmlText text, oid integer);");
	
	/**
	 * An insert that omits these columns gets their defaults: result becomes -1, and wrongTimes
	 * and rightTimes become 0.
	 */
	final StringBuffer CREATE_TABLE_PRACTICE_RECORD = new StringBuffer("CREATE TABLE if not exists ")
			.append("practiceRecord(id integer primary key,oid integer,orgId integer,")
			.append("courseId integer,lessonId integer,wrong integer,")
			.append("wrongTimes integer default 0, rightTimes integer default 0,")
			.append("right integer,result integer default -1, answer text,uid integer,timeStamp text);");
	/**
	 * Omitted columns default to status 1 and to 0 for intro, total, practice, practiceCount and
	 * finishedPC; the other columns stay null.
	 */
	final StringBuffer CREATE_TABLE_COMPLETE_PROGRESS = new StringBuffer("CREATE TABLE IF NOT EXISTS completeProgress(")
			.append("id integer primary key ,orgId integer ,courseId integer,status integer ")
			.append("default 1, lessonId integer,intro integer default 0,words integer ,total integer default 0,")
			.append("phrase integer,practice integer default 0,practiceCount integer default 0 ,test integer,finishedPC")
			.append(" integer default 0,uid integer);");
	final StringBuffer CREATE_TABLE_TOPIC_GROUP = new StringBuffer("CREATE TABLE IF NOT EXISTS topicGroup(")
			.append("oid integer primary key, poid integer default 0, groupId integer,lessonId integer);");
	final StringBuffer CREATE_TABLE_MESSAGE = new StringBuffer("CREATE TABLE IF NOT EXISTS message(")
			.append("id integer primary key , msgId text,title text,status integer,")
			.append("summary text,link text, content text,uid integer);");
	
	final StringBuffer CREATE_TABLE_REPLY = new StringBuffer("CREATE TABLE IF NOT EXISTS reply(")
			.append("id integer primary key ,uid integer,orgId integer,courseId integer,")
			.append("lessonId integer,topicId integer,contents text, status integer,url text);");
	
	final StringBuffer CREATE_TABLE_MESSAGE_LIST = new StringBuffer("CREATE TABLE IF NOT EXISTS message_list(")
			.append("id integer primary key autoincrement ,msgId integer,title text,type text,")
			.append("typeName text,icon text,summary text,link text,status integer,viewed integer,posted text,uid text);");

	final StringBuffer CREATE_TABLE_PAYMENT = new StringBuffer("CREATE TABLE IF NOT EXISTS payment_db(")
			.append("id integer primary key autoincrement ,uid text,orderID text,orderType text,")
			.append("currency text,price text,typeOrderId text,cardId text,status integer,hsnum text);");
	
	final StringBuffer CREATE_TABLE_COMMUNITY = new StringBuffer("CREATE TABLE IF NOT EXISTS community_db(")
			.append("id integer primary key autoincrement ,topicId text,tag text,tagName text,")
			.append("title text,summary text,status Integer,owner text,liked text,replied text,posted text,uid text,picture text);");
	
	/**
	 * From here on, rows refer to each other by text id columns such as Lid, Cid and Cpid rather
	 * than by the integer id. No foreign keys are declared, so links between tables hold only as
	 * far as these text values match.
	 */
	final StringBuffer CREATE_TABLE_LESSON = new StringBuffer("CREATE TABLE IF NOT EXISTS lesson_db(")
			.append("id integer primary key autoincrement,Lid text,Cid text,Title text,")
			.append("Obtain text,Picture text,Weight Integer,Version text,ParentID text,Status Integer,Reward Integer,Type Integer);");
	
	/**
	 * Each *_translation table pairs the id column of its base table with Language, so one base
	 * row can carry one translation row per language. No unique constraint is declared, so the
	 * schema itself allows several rows for the same id and Language.
	 */
	final StringBuffer CREATE_TABLE_LESSON_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS lesson_translation_db(")
			.append("tid integer primary key autoincrement ,Lid text,Language text,tName text,")
			.append("tObtain text);");
	
	final StringBuffer CREATE_TABLE_COURSE = new StringBuffer("CREATE TABLE IF NOT EXISTS course_db(")
			.append("id integer primary key autoincrement ,Cid text,Name text,")
			.append("Picture text,Weight Integer,Version text,parentId text,Status Integer);");
	
	final StringBuffer CREATE_TABLE_COURSE_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS course_translation_db(")
			.append("tid integer primary key autoincrement ,Cid text,Language text,tName text);");
	
	final StringBuffer CREATE_TABLE_COURSE_RECORD = new StringBuffer("CREATE TABLE IF NOT EXISTS course_record_db(")
			.append("tid integer primary key autoincrement ,Cid text,Uid text);");
	
	final StringBuffer CREATE_TABLE_LESSON_CHECK_POINT = new StringBuffer("CREATE TABLE IF NOT EXISTS lesson_cp_db(")
			.append("id integer primary key autoincrement ,Cpid text,Lid text,Weight integer,Address text,Name text,Type integer,Version text,Status integer);");
	
	final StringBuffer CREATE_TABLE_LESSON_CHECK_POINT_PROGRESS = new StringBuffer("CREATE TABLE IF NOT EXISTS checkpoint_learnInfo(")
			.append("id integer primary key autoincrement,uid text,Lid text,Cpid text,cpStatus integer,UploadStatus integer);");
	
	final StringBuffer CREATE_TABLE_LESSON_CP_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS lesson_cp_translation_db(")
			.append("tid integer primary key autoincrement ,Cpid text,Language text,tName text);");
	
	final StringBuffer CREATE_TABLE_CP_WORD = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_word_db(")
			.append("id integer primary key autoincrement ,Wid text,Cpid text,Chinese text,")
			.append("Pinyin text,Property text,Audio text,Picture text,Weight Integer,Gid text);");
	
	final StringBuffer CREATE_TABLE_CP_WORD_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_word_translation_db(")
			.append("tid integer primary key autoincrement ,Wid text,Language text,tChinese text,tProperty text);");
	
	final StringBuffer CREATE_TABLE_CP_SENTENCE = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_sentence_db(")
			.append("id integer primary key autoincrement,Sid text,Wid text,Chinese text,")
			.append("Pinyin text,Cpid text,Audio text,Picture text,Weight Integer,Gid text,mode integer,kChinese text,kPinyin text);");
	
	final StringBuffer CREATE_TABLE_CP_SENTENCE_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_sentence_translation_db(")
			.append("tid integer primary key autoincrement ,Sid text,Language text,tChinese text);");
	
	final StringBuffer CREATE_TABLE_CP_TEXT = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_text_db(")
			.append("id integer primary key autoincrement,Tid text,Chinese text,")
			.append("Pinyin text,Cpid text,Audio text,Picture text,Video text,Background text);");
	
	final StringBuffer CREATE_TABLE_CP_TEXT_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_text_translation_db(")
			.append("oid integer primary key autoincrement ,Tid text,Language text,tChinese text,tBackground text);");
	
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_knowledge_db(")
			.append("id integer primary key autoincrement,Kid text,Title text,")
			.append("Quote text,Qpinyin text,Description text,Weight Integer,Cpid text);");
	
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_knowledge_translation_db(")
			.append("oid integer primary key autoincrement ,Kid text,Language text,tTitle text,tQuote text,tDescription text);");
	
	final StringBuffer CREATE_TABLE_CP_GRAMMAR = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_grammar_db(")
			.append("id integer primary key autoincrement,Gid text,Kid text,")
			.append("Description text);");
	
	final StringBuffer CREATE_TABLE_CP_GRAMMAR_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_grammar_translation_db(")
			.append("oid integer primary key autoincrement ,Gid text,Language text,tDescription text);");
	
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE_SENTENCE = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_knowledge_sentence_db(")
			.append("id integer primary key autoincrement,Sid text,Kid text,GrammarID,text,Chinese text,")
			.append("Pinyin text,Audio text,Picture text,Weight Integer);");
	
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE_SENTENCE_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_knowledge_sentence_translation_db(")
			.append("tid integer primary key autoincrement ,Sid text,Language text,tChinese text);");
	
	final StringBuffer CREATE_TABLE_CP_EXERCISE = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_exercise_db(")
			.append("id integer primary key autoincrement,Eid text,Cpid text,Type text,TypeAlias text,")
			.append("Category integer,Level integer,Title text,Subject text,SubjectFormat text,Question text,Image text,Audio text,Items text,Answer text,Total Integer,Parent Integer,Status Integer,Time Integer,Weight Integer);");
	
	final StringBuffer CREATE_TABLE_CP_EXERCISE_TRANSLATION = new StringBuffer("CREATE TABLE IF NOT EXISTS cp_exercise_translation_db(")
			.append("tid integer primary key autoincrement ,Eid text,Language text,tTypeAlias text);");
	
	final StringBuffer CREATE_TABLE_LESSON_PROGRESS = new StringBuffer("CREATE TABLE IF NOT EXISTS lesson_learnInfo(")
			.append("id integer primary key autoincrement,uid text,Lid text,Cid text,lStatus integer,UploadStatus integer,progress text,studyStar integer,allStar integer);");
	
	/**
	 * Its columns differ from the same-named statement in DbConstants. Both use IF NOT EXISTS, so
	 * whichever definition first runs on a database decides the table's columns.
	 */
	final StringBuffer CREATE_USER_LATER_RECORD = new StringBuffer("CREATE TABLE IF NOT EXISTS user_later_record(")
			.append("id integer primary key autoincrement ,uid integer,cid text,uLid text,lid text,cpid text);");
			
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file has no version yet, and it runs
		// inside a transaction, so an exception from any statement rolls back every table made
		// before it. No statement declares foreign keys, so the order of these calls does not
		// affect whether they succeed.
		db.execSQL(CREATE_TABLE_TOPIC.toString());
		db.execSQL(CREATE_TABLE_PRACTICE_RECORD.toString());
		db.execSQL(CREATE_TABLE_COMPLETE_PROGRESS.toString());
		db.execSQL(CREATE_TABLE_TOPIC_GROUP.toString());
		db.execSQL(CREATE_TABLE_MESSAGE.toString());
		db.execSQL(CREATE_TABLE_REPLY.toString());
		db.execSQL(CREATE_USER_LATER_RECORD.toString());
		db.execSQL(CREATE_TABLE_MESSAGE_LIST.toString());
		db.execSQL(CREATE_TABLE_PAYMENT.toString());
		db.execSQL(CREATE_TABLE_COMMUNITY.toString());
		
		/*创建表*/
		db.execSQL(CREATE_TABLE_LESSON.toString());
		// Each content table is followed by its translation table; grouping is the only reason for
		// this order.
		db.execSQL(CREATE_TABLE_LESSON_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_COURSE.toString());
		db.execSQL(CREATE_TABLE_COURSE_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_COURSE_RECORD.toString());
		db.execSQL(CREATE_TABLE_LESSON_CHECK_POINT.toString());
		db.execSQL(CREATE_TABLE_LESSON_CHECK_POINT_PROGRESS.toString());
		db.execSQL(CREATE_TABLE_LESSON_CP_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_CP_WORD.toString());
		db.execSQL(CREATE_TABLE_CP_WORD_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_CP_SENTENCE.toString());
		db.execSQL(CREATE_TABLE_CP_SENTENCE_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_CP_TEXT.toString());
		db.execSQL(CREATE_TABLE_CP_TEXT_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_CP_KNOWLEDGE.toString());
		db.execSQL(CREATE_TABLE_CP_KNOWLEDGE_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_CP_GRAMMAR.toString());
		db.execSQL(CREATE_TABLE_CP_GRAMMAR_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_CP_KNOWLEDGE_SENTENCE.toString());
		db.execSQL(CREATE_TABLE_CP_KNOWLEDGE_SENTENCE_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_CP_EXERCISE.toString());
		db.execSQL(CREATE_TABLE_CP_EXERCISE_TRANSLATION.toString());
		db.execSQL(CREATE_TABLE_LESSON_PROGRESS.toString());
	}

	/**
	 * Because onCreate is simply rerun, a column added to the definition of a table that already
	 * exists does not reach databases created earlier.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All tables use "IF NOT EXISTS", so this only adds missing tables
		onCreate(db);
	}
	
	
	public boolean isTableExist(String tableName, StringBuffer createTableStr){
		return true;
	}
	
	/**
	 * Returns a writable database taken from the shared instance, not from this object, and caches
	 * it in this object's mDb. Later calls return the cached value and ignore ctx.
	 */
	public SQLiteDatabase getmDb(Context ctx) {
		if (mDb == null)
			mDb = getInstance(ctx).getWritableDatabase();
		return mDb;
	}
	
}
