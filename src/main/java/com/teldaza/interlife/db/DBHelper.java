/*
 * Builds and opens the app's SQLite database "lifedb" at schema version 1 through Android's
 * SQLiteOpenHelper. Each table is described by a CREATE TABLE IF NOT EXISTS string held in a
 * field, and onCreate runs all 31 of them in one pass the first time the file is opened, while
 * onUpgrade reruns that same pass. One process-wide DBHelper is kept in a static field and handed
 * out by getInstance. The static getReadableDatabase and getWritableDatabase overloads open
 * through that shared helper, so table helpers such as MessageListDbHelper end up on the
 * connection the helper caches.
 */
package com.teldaza.interlife.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Filled lazily by getInstance and never replaced afterwards, so the Context given on the
	 * first call is the one this helper keeps for the life of the process.
	 */
	private static DBHelper dbHelper;
	
	/**
	 * Schema strings are per-instance StringBuffers that onCreate turns into SQL with toString().
	 * A column added to one of them only reaches devices where that table does not exist yet,
	 * because IF NOT EXISTS skips any table already in the file. This id is an integer primary key
	 * without AUTOINCREMENT, so SQLite may hand out the id of a deleted last row again.
	 */
	final StringBuffer CREATE_TABLE_MESSAGE = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS message(")
			.append("id integer primary key , msgId text,title text,status integer,")
			.append("summary text,link text, content text,uid integer);");
	final StringBuffer CREATE_TABLE_REPLY = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS reply(")
			.append("id integer primary key ,uid integer,orgId integer,courseId integer,")
			.append("lessonId integer,topicId integer,contents text, status integer,url text);");
	/**
	 * MessageListDbHelper uses this table and finds rows by the pair msgId and uid, not by id. No
	 * unique index covers that pair, so only the lookup in MessageListDbHelper keeps it to one row
	 * per message and user. This is the version of message_list that has the targetId column that
	 * MessageListDbHelper writes and reads.
	 */
	final StringBuffer CREATE_TABLE_MESSAGE_LIST = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS message_list(")
			.append("id integer primary key autoincrement ,msgId integer,title text,type text,")
			.append("typeName text,icon text,summary text,link text,status integer,viewed integer,")
			.append("posted text,uid text,targetId text);");
	
	/**
	 * price, hscPrice and actualAmount are text columns, so any SQL ordering or comparison on them
	 * is done on strings: '9' sorts after '10'.
	 */
	final StringBuffer CREATE_TABLE_PAYMENT = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS payment_db(")
			.append("id integer primary key autoincrement ,uid text,orderID text,orderType text,")
			.append("currency text,price text,typeOrderId text,cardId text,status integer,hsnum text,")
			.append("product text,hsc text,hscPrice text,actualAmount text,timeStamp text);");
	final StringBuffer CREATE_TABLE_COMMUNITY= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS community_db(")
			.append("id integer primary key autoincrement ,topicId text,tag text,tagName text,")
			.append("title text,summary text,status Integer,owner text,liked text,")
			.append("replied text,posted text,uid text,picture text,audio text,during integer);");
	final StringBuffer CREATE_TABLE_COMMUNITY_CATEGORY= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS community_category_db(")
			.append("cid integer primary key autoincrement ,BoardID text,Icon text,Title text,")
			.append("Quantity Integer,Weight Integer);");
	/**
	 * Content tables like this one keep their own autoincrement id but are referred to by a
	 * separate text key, Lid here. The matching *_translation_db table repeats that key next to a
	 * Language column, one row per language. No foreign key is declared, so the database does not
	 * enforce that a translation's key exists in the content table.
	 */
	final StringBuffer CREATE_TABLE_LESSON= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS lesson_db(")
			.append("id integer primary key autoincrement,Lid text,Cid text,Title text,")
			.append("Obtain text,Picture text,Weight Integer,Version text,ParentID text,")
			.append("Status Integer,Reward Integer,Type Integer,Free Integer);");
	final StringBuffer CREATE_TABLE_LESSON_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS lesson_translation_db(")
			.append("tid integer primary key autoincrement ,Lid text,Language text,tName text,")
			.append("tObtain text);");
	final StringBuffer CREATE_TABLE_COURSE= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS course_db(")
			.append("id integer primary key autoincrement ,Cid text,Name text,")
			.append("Picture text,Weight Integer,Version text,parentId text,Status Integer);");
	final StringBuffer CREATE_TABLE_COURSE_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS course_translation_db(")
			.append("tid integer primary key autoincrement ,Cid text,Language text,tName text);");
	final StringBuffer CREATE_TABLE_COURSE_RECORD= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS course_record_db(")
			.append("tid integer primary key autoincrement ,Cid text,Uid text);");
	/**
	 * Checkpoint rows are keyed by the text Cpid. The word, sentence, text, knowledge and exercise
	 * tables below carry the same Cpid column to attach their rows to a checkpoint.
	 */
	final StringBuffer CREATE_TABLE_LESSON_CHECK_POINT= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS lesson_cp_db(")
			.append("id integer primary key autoincrement ,Cpid text,Lid text,Weight integer,")
			.append("Address text,Name text,Type integer,Version text,Status integer);");
	final StringBuffer CREATE_TABLE_LESSON_CP_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS lesson_cp_translation_db(")
			.append("tid integer primary key autoincrement ,Cpid text,Language text,tName text);");
	final StringBuffer CREATE_TABLE_CP_WORD= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_word_db(")
			.append("id integer primary key autoincrement ,Wid text,Cpid text,Chinese text,")
			.append("Pinyin text,Property text,Audio text,Picture text,Weight Integer,Gid text);");
	final StringBuffer CREATE_TABLE_CP_WORD_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_word_translation_db(")
			.append("tid integer primary key autoincrement ,Wid text,Language text,tChinese text,")
			.append("tProperty text);");
	final StringBuffer CREATE_TABLE_CP_SENTENCE= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_sentence_db(")
			.append("id integer primary key autoincrement,Sid text,Wid text,Chinese text,Pinyin text,")
			.append("Cpid text,Audio text,Picture text,Weight Integer,Gid text,mode integer,kChinese text,kPinyin text);");
	final StringBuffer CREATE_TABLE_CP_SENTENCE_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_sentence_translation_db(")
			.append("tid integer primary key autoincrement ,Sid text,Language text,tChinese text);");
	final StringBuffer CREATE_TABLE_CP_TEXT= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_text_db(")
			.append("id integer primary key autoincrement,Tid text,Chinese text,Pinyin text,")
			.append("Cpid text,Audio text,Picture text,Video text,Background text,Type text);");
	final StringBuffer CREATE_TABLE_CP_TEXT_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_text_translation_db(")
			.append("oid integer primary key autoincrement ,Tid text,Language text,tChinese text,")
			.append("tBackground text);");
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_knowledge_db(")
			.append("id integer primary key autoincrement,Kid text,Title text,Quote text,Qpinyin text,")
			.append("Description text,Weight Integer,Cpid text);");
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_knowledge_translation_db(")
			.append("oid integer primary key autoincrement ,Kid text,Language text,tTitle text,tQuote text,")
			.append("tDescription text);");
	final StringBuffer CREATE_TABLE_CP_GRAMMAR= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_grammar_db(")
			.append("id integer primary key autoincrement,Gid text,Kid text,")
			.append("Description text);");
	final StringBuffer CREATE_TABLE_CP_GRAMMAR_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_grammar_translation_db(")
			.append("oid integer primary key autoincrement ,Gid text,Language text,tDescription text);");
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE_SENTENCE= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_knowledge_sentence_db(")
			.append("id integer primary key autoincrement,Sid text,Kid text,GrammarID,text,")
			.append("Chinese text,Pinyin text,Audio text,Picture text,Weight Integer);");
	final StringBuffer CREATE_TABLE_CP_KNOWLEDGE_SENTENCE_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_knowledge_sentence_translation_db(")
			.append("tid integer primary key autoincrement ,Sid text,Language text,tChinese text);");
	final StringBuffer CREATE_TABLE_CP_EXERCISE= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_exercise_db(")
			.append("id integer primary key autoincrement,Eid text,Cpid text,Type text,TypeAlias text,Category integer,")
			.append("Level integer,Title text,Subject text,SubjectFormat text,Question text,Image text,Audio text,")
			.append("Items text,Answer text,Total Integer,Parent Integer,Status Integer,Time Integer,Weight Integer);");
	final StringBuffer CREATE_TABLE_CP_EXERCISE_TRANSLATION= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS cp_exercise_translation_db(")
			.append("tid integer primary key autoincrement ,Eid text,Language text,tTypeAlias text);");
	/**
	 * Progress rows are looked up by the text uid plus Lid, and by Cpid in checkpoint_learnInfo.
	 * No uniqueness constraint is declared, so inserting twice for the same pair stores two rows.
	 */
	final StringBuffer CREATE_TABLE_LESSON_PROGRESS= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS lesson_learnInfo(")
			.append("id integer primary key autoincrement,uid text,Lid text,Cid text,lStatus integer,")
			.append("UploadStatus integer,progress text,studyStar integer,allStar integer);");
	final StringBuffer CREATE_TABLE_LESSON_CHECK_POINT_PROGRESS= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS checkpoint_learnInfo(")
			.append("id integer primary key autoincrement,uid text,Lid text,Cpid text,")
			.append("cpStatus integer,UploadStatus integer);");
	

	final StringBuffer CREATE_USER_LATER_RECORD = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS user_later_record(")
			.append("id integer primary key autoincrement ,uid integer,cid text,uLid text,")
			.append("lid text,cpid text);");
	
	final StringBuffer CREATE_TOPIC_PROGRESS_RECORD = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS topic_progress_record(")
			.append("id integer primary key autoincrement, uid integer,orgId text,cid text,")
			.append("lid text,tid text,rightNum integer,wrongNum integer,endAnswerResult integer,")
			.append("endAnswer text,timeStamp text);");

	/**
	 * The file name and version 1 are fixed here. SQLiteOpenHelper calls onUpgrade only when this
	 * number is raised above the version stored in an existing file. With no CursorFactory given,
	 * default cursors are used.
	 */
	public DBHelper(Context ctx) {
		super(ctx, "lifedb", null, 1);
	}
	
	/**
	 * SQLiteOpenHelper normally returns the same read-write connection here. It falls back to
	 * read-only only when the file cannot be opened for writing.
	 */
	public static SQLiteDatabase getReadableDatabase(Context ctx){
        return getInstance(ctx).getReadableDatabase();
    }
	
	/**
	 * The first call on a new file creates it and runs onCreate. The helper caches the open
	 * connection, so later calls return that same object.
	 */
	public static SQLiteDatabase getWritableDatabase(Context ctx){
        return getInstance(ctx).getWritableDatabase();
    }

	/**
	 * Later calls return the stored instance and ignore their ctx. Creating the helper opens
	 * nothing; the file is first touched by getReadableDatabase or getWritableDatabase.
	 */
	public static DBHelper getInstance(Context ctx) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(ctx);
		}
		return dbHelper;
	}

	/**
	 * SQLiteOpenHelper runs this inside its own transaction. If any statement throws, the whole
	 * creation is rolled back and attempted again on the next open. No statement refers to another
	 * table, so the order of the calls does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_MESSAGE.toString());
		db.execSQL(CREATE_TABLE_REPLY.toString());
		db.execSQL(CREATE_USER_LATER_RECORD.toString());
		db.execSQL(CREATE_TABLE_MESSAGE_LIST.toString());
		db.execSQL(CREATE_TABLE_PAYMENT.toString());
		db.execSQL(CREATE_TABLE_COMMUNITY.toString());
		db.execSQL(CREATE_TABLE_LESSON.toString());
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
		db.execSQL(CREATE_TOPIC_PROGRESS_RECORD.toString());
		db.execSQL(CREATE_TABLE_COMMUNITY_CATEGORY.toString());
		
	}

	/**
	 * With IF NOT EXISTS, rerunning onCreate only adds tables the old file lacks. Columns changed
	 * in the string of an existing table are not applied, and no rows are dropped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	public boolean isTableExist(String tableName, StringBuffer sql) {
		return true;
	}
	private SQLiteDatabase mDb;
	/**
	 * Caches the first writable connection in this instance, opened through the shared singleton.
	 * The context is used only on that first call; afterwards the cached handle is returned.
	 */
	public SQLiteDatabase getmDb(Context context){
        if(mDb == null){
            mDb = DBHelper.getInstance(context).getWritableDatabase();
        }
        return mDb;
    }
}
