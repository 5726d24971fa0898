/*
 * Defines a separate set of schema strings for a database named hello_daily.db at version 1, as
 * public static StringBuffers that callers turn into SQL with toString(). Several table names
 * match DBHelper's (message, reply, user_later_record, message_list, payment_db, community_db and
 * lesson_db), but the column lists differ, so the two sets of strings are not interchangeable.
 */
package com.teldaza.interlife.db;

public class DbConstants {
	public static final String DB_NAME = "hello_daily.db";
	public static final int DB_VERSION = 1;

	/**
	 * topicId is an integer primary key, so the supplied value becomes the rowid. Inserting a
	 * topicId that already exists fails with a constraint error unless the insert uses a conflict
	 * rule such as replace.
	 */
	public static final StringBuffer CREATE_TABLE_TOPIC = new StringBuffer(
			"CREATE TABLE if not exists topic(")
			.append("topicId integer primary key,lessonId integer ,")
			.append("xmlText text, oid integer);");

	/**
	 * Rows inserted without result, wrongTimes or rightTimes get -1, 0 and 0 from the column
	 * defaults. The right and wrong columns have no default and stay NULL unless written.
	 */
	public static final StringBuffer CREATE_TABLE_PRACTICE_RECORD = new StringBuffer(
			"CREATE TABLE if not exists ")
			.append("practiceRecord(id integer primary key,oid integer,orgId integer,")
			.append("courseId integer,lessonId integer,wrong integer,")
			.append("wrongTimes integer default 0, rightTimes integer default 0,")
			.append("right integer,result integer default -1, answer text,uid integer,timeStamp text);");

	/**
	 * status defaults to 1, and intro, total, practice, practiceCount and finishedPC default to 0.
	 * words, phrase and test have no default, so they are NULL until set.
	 */
	public static final StringBuffer CREATE_TABLE_COMPLETE_PROGRESS = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS completeProgress(")
			.append("id integer primary key ,orgId integer ,")
			.append("courseId integer,status integer ")
			.append("default 1, lessonId integer,intro integer default 0,words integer ,")
			.append("total integer default 0,")
			.append("phrase integer,practice integer default 0,practiceCount integer ")
			.append("default 0 ,test integer,finishedPC")
			.append(" integer default 0,uid integer);");

	public static final StringBuffer CREATE_TABLE_TOPIC_GROUP = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS topicGroup(")
			.append("oid integer primary key, poid integer default 0,")
			.append(" groupId integer,lessonId integer);");
	
	public static final StringBuffer CREATE_TABLE_MESSAGE = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS message(")
			.append("id integer primary key , msgId text,title text,status integer,")
			.append("summary text,link text, content text,uid integer);");
	public static final StringBuffer CREATE_TABLE_REPLY = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS reply(")
			.append("id integer primary key ,uid integer,orgId integer,courseId integer,")
			.append("lessonId integer,topicId integer,contents text, status integer,url text);");
	
	/**
	 * Unlike DBHelper's user_later_record, which has text cid, uLid, lid and cpid, this one has
	 * integer orgId, courseId, lessonId and orgtype.
	 */
	public static final StringBuffer CREATE_USER_LATER_RECORD = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS user_later_record(")
			.append("id integer primary key autoincrement ,uid integer,orgId integer,courseId integer,")
			.append("lessonId integer,orgtype integer);");

	/**
	 * This message_list has no targetId column, which MessageListDbHelper writes in its inserts
	 * and updates.
	 */
	public static final StringBuffer CREATE_TABLE_MESSAGE_LIST = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS message_list(")
			.append("id integer primary key autoincrement ,msgId integer,title text,type text,")
			.append("typeName text,icon text,summary text,link text,status integer,")
			.append("viewed integer,posted text,uid text);");
	
	/**
	 * payment_db here stops at hsnum and lacks DBHelper's product, hsc, hscPrice, actualAmount and
	 * timeStamp columns. community_db below likewise lacks audio and during.
	 */
	public static final StringBuffer CREATE_TABLE_PAYMENT = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS payment_db(")
			.append("id integer primary key autoincrement ,uid text,orderID text,")
			.append("orderType text,currency text,price text,typeOrderId text,")
			.append("cardId text,status integer,hsnum text);");
	
	public static final StringBuffer CREATE_TABLE_COMMUNITY= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS community_db(")
			.append("id integer primary key autoincrement ,topicId text,tag text,tagName text,")
			.append("title text,summary text,status Integer,owner text,liked text,")
			.append("replied text,posted text,uid text,picture text);");
	
	/**
	 * This lesson_db keys lessons by oid, where DBHelper's lesson_db uses Lid and adds Reward,
	 * Type and Free.
	 */
	public static final StringBuffer CREATE_TABLE_LESSON= new StringBuffer(
			"CREATE TABLE IF NOT EXISTS lesson_db(")
			.append("id integer primary key autoincrement ,oid text,Cid text,Title text,")
			.append("Obtain text,Picture text,Weight Integer,Version text,ParentID text,")
			.append("Status Integer);");
}
