/*
 * Stores and reads lesson content in a local SQLite database. The content is words, sentences, a
 * text passage, knowledge points with their grammar entries, and exercises, grouped by cpid, and
 * each item has per-language translation rows. Every save inserts a row only when no row with the
 * same key exists (insert … select … where not exists), so saving again never overwrites a stored
 * row. Most public methods run their statements in one transaction on the shared db handle and end
 * it in a finally block that also calls close(). Queries inner-join each content table with its
 * translation table for one language and return null when nothing matches; word and sentence
 * queries also insert marker items between groups.
 */
package com.teldaza.interlife.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.bean.Grammar;
import com.teldaza.interlife.bean.Knowledge;
import com.teldaza.interlife.bean.KnowledgeSentence;
import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.bean.TextBaseBean;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.bean.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every method works on the same db handle, so calls made one after another from one instance
 * share the same connection and transaction state.
 */
public class LessonDataDbHelper {
	/**
	 * Kept only to obtain db in the constructor; no other method reads it.
	 */
	DBHelper dbHelper;
	/**
	 * Handle used by every statement below; it is fetched once and never reassigned.
	 */
	SQLiteDatabase db;

	/**
	 * Gets the helper through getInstance and takes its database handle immediately, so the
	 * instance is ready for use as soon as it is constructed.
	 */
	public LessonDataDbHelper(Context ctx) {
		dbHelper = DBHelper.getInstance(ctx);
		db = dbHelper.getmDb(ctx);
	}

	/**
	 * Has an empty body, so the close() calls in the finally blocks leave db open and the same
	 * instance can serve later calls.
	 */
	public void close() {
	}

	/**
	 * 保存词汇By cpid
	 */
	public void saveWords(List<Word> words, String cpid) {
		// All words share one transaction: if any execSQL throws, setTransactionSuccessful is
		// skipped and endTransaction in the finally block rolls back every row written so far in
		// this call.
		db.beginTransaction();
		try {
			String Wid = null;
			for (Word word : words) {
				// For each word the translation and sentences are written before the word row. The
				// word is keyed by Wid alone but its translation by Wid plus Language, so a word
				// already stored keeps its old columns while a translation in a new language is
				// still added.
				Wid = word.getWid();
				// 保存词汇的翻译
				saveWordTraslation(
						Wid,
						word.getTranslation(),
						"insert into cp_word_translation_db (Wid,Language,tChinese,tProperty) select ?,?,?,? where not exists(select Wid from cp_word_translation_db where Wid = ? and Language = ?)");
				// 保存词汇的句子及其翻译
				saveSentenceToWord(
						word.getSentences(),
						"insert into cp_sentence_db (Sid,Wid,Chinese,Pinyin,Audio,Picture,Weight) select ?,?,?,?,?,?,? where not exists(select Sid from cp_sentence_db where Sid = ? and Wid = ?)",
						"insert into cp_sentence_translation_db(Sid,Language,tChinese) select ?,?,? where not exists(select Sid from cp_sentence_translation_db where Sid = ? and Language = ?)",
						Wid);
				// 保存词汇
				db.execSQL(
						"insert into cp_word_db (Wid,Cpid,Chinese,Pinyin,Property,Audio,Picture,Weight,Gid) select ?,?,?,?,?,?,?,?,? where not exists(select Wid from cp_word_db where Wid = ?)",
						new Object[] { Wid, cpid, word.getChinese(),
								word.getPinyin(), word.getProperty(),
								word.getAudio(), word.getPicture(),
								word.getWeight(), word.getGid(), Wid });
			}
			// Reached only when the loop finished without an exception; an empty list commits an
			// empty transaction.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * 保存词汇翻译
	 */
	private void saveWordTraslation(String wid, Translation translation,
			String sql) {
		// The first four values fill the inserted row and the last two bind the not-exists
		// subquery; with wid "w1" and language "en", a row is added only if no (w1, en) row exists
		// yet.
		db.execSQL(sql, new Object[] { wid, translation.getLanguage(),
				translation.getChinese(), translation.getProperty(), wid,
				translation.getLanguage() });
	}

	/**
	 * 保存词汇的句子
	 */
	private void saveSentenceToWord(List<Sentence> sentences,
			String sentenceSql, String sentenceTranSql, String wid) {
		// A null or empty list writes nothing, so words without sentences are saved normally.
		if (sentences != null) {
			if (sentences.size() > 0) {
				String Sid = null;
				for (Sentence sentence : sentences) {
					Sid = sentence.getSid();
					// The sentence key is Sid plus Wid, so one Sid can be stored once per word;
					// its translation table is keyed by Sid plus Language and is shared with the
					// sentences saved by saveSentences.
					saveSentenceTranslation(Sid, sentence.getTranslation(),
							sentenceTranSql);
					db.execSQL(sentenceSql, new Object[] { Sid, wid,
							sentence.getChinese(), sentence.getPinyin(),
							sentence.getAudio(), sentence.getPicture(),
							sentence.getWeight(), Sid, wid });
				}
			}
		}
	}

	/**
	 * 删除词汇by wid
	 */
	public void deleteWordByWid(String wid) {
		// Removes the word, its translations and its sentence rows in one transaction; sentence
		// translations are removed only when no other owner still uses the Sid.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String[] whereArgs = new String[] { wid };
			// 删除课程中的词汇
			db.execSQL("delete from cp_word_db where Wid = ?", whereArgs);
			// 删除词汇的翻译
			db.execSQL("delete from cp_word_translation_db where Wid = ?",
					whereArgs);
			// 删除词汇的句子
			cursor = db.rawQuery("select Sid from cp_sentence_db where Wid = ?",
					whereArgs);
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			cursor.moveToFirst();
			String Sid = null;
			while (!cursor.isAfterLast()) {
				// The translation delete keeps a Sid's translations while any other cp_sentence_db
				// row has that Sid with a different Wid; "is not" also matches a null Wid. For
				// example, if s1 belongs to w1 and w2, deleting w1 keeps s1's translation. A row
				// saved by saveSentences has no Wid and also keeps it.
				Sid = cursor.getString(0);
				whereArgs[0] = Sid;
				// 删除词汇句子的翻译
				db.execSQL(
						"delete from cp_sentence_translation_db where Sid = ? and not exists(select Sid from cp_sentence_db where Sid = ? and Wid is not ?)",
						new String[] { Sid, Sid, wid });
				// 删除词汇句子
				db.execSQL("delete from cp_sentence_db where Sid = ? and Wid = ?",
						new String[] { Sid, wid });
				cursor.moveToNext();
			}

			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
	}

	/**
	 * 清空词汇by cpid
	 */
	public void clearWordByCpid(String cpid) {
		// Same cascade as deleteWordByWid, repeated for every Wid that has this Cpid, all inside
		// one transaction.
		db.beginTransaction();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			String[] whereArgs = new String[] { cpid };
			// whereArgs first binds cpid and is then reused for each Wid; rawQuery and execSQL
			// read the array at call time, so overwriting it later does not change earlier
			// statements.
			cursor = db.rawQuery("select Wid from cp_word_db where Cpid = ?",
					whereArgs);
			cursor.moveToFirst();
			String Wid = null;
			while (!cursor.isAfterLast()) {
				Wid = cursor.getString(0);
				whereArgs[0] = Wid;
				// 删除词汇
				db.execSQL("delete from cp_word_db where Wid = ?", whereArgs);
				// 删除词汇的翻译
				db.execSQL("delete from cp_word_translation_db where Wid = ?",
						whereArgs);
				// 删除词汇的句子
				cursor2 = db.rawQuery(
						"select Sid from cp_sentence_db where Wid = ?",
						whereArgs);
				cursor2.moveToFirst();
				String Sid = null;
				while (!cursor2.isAfterLast()) {
					Sid = cursor2.getString(0);
					whereArgs[0] = Sid;
					// 删除词汇句子的翻译
					db.execSQL(
							"delete from cp_sentence_translation_db where Sid = ? and not exists(select Sid from cp_sentence_db where Sid = ? and Wid is not ?)",
							new String[] { Sid, Sid, Wid });
					// 删除词汇句子
					db.execSQL("delete from cp_sentence_db where Sid = ? and Wid = ?",
							new String[] { Sid, Wid });
					cursor2.moveToNext();
				}
				// Each per-word cursor is closed before the next word opens a new one; the finally
				// block only has to close the last one.
				cursor2.close();
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			db.endTransaction();
			close();
		}
	}

	/**
	 * 查询词汇by cpid
	 */
	public List<Word> queryWordTempByCpid(String systemLanguage, String cpid) {
		// Stays null, rather than becoming an empty list, when no word of this cpid has a
		// translation in systemLanguage, because the inner join drops words without one.
		List<Word> words = null;
		db.beginTransaction();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			// 根据课程ID获取所有的词汇
			String[] whereArgs = new String[] { cpid, systemLanguage };
			// Rows come ordered by Gid then Weight. Translation columns carry a t prefix
			// (tChinese, tProperty), so the content names such as Chinese stay unambiguous in the
			// select * result.
			cursor = db.rawQuery(
					"select * from cp_word_db as cwd inner join cp_word_translation_db as cwtd on cwd.Wid = cwtd.Wid where Cpid = ? and cwtd.Language = ? order by Gid,Weight asc",
					whereArgs);
			if (cursor.getCount() > 0) {
				words = new ArrayList<Word>();
				Word word = null;
				String Wid = null, tempGid = null;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					word = new Word();
					// Wid exists in both joined tables, but the join makes the two values equal,
					// so either column index gives the same id.
					tempGid = cursor.getString(cursor.getColumnIndex("Gid"));
					Wid = cursor.getString(cursor.getColumnIndex("Wid"));
					word.setWid(Wid);
					word.setGid(tempGid);
					word.setChinese(cursor.getString(cursor
							.getColumnIndex("Chinese")));
					word.setPinyin(cursor.getString(cursor
							.getColumnIndex("Pinyin")));
					word.setProperty(cursor.getString(cursor
							.getColumnIndex("Property")));
					word.setAudio(cursor.getString(cursor
							.getColumnIndex("Audio")));
					word.setPicture(cursor.getString(cursor
							.getColumnIndex("Picture")));

					Translation tran = new Translation();
					tran.setChinese(cursor.getString(cursor
							.getColumnIndex("tChinese")));
					tran.setProperty(cursor.getString(cursor
							.getColumnIndex("tProperty")));
					word.setTranslation(tran);

					// 根据词汇ID做内连接查询句子
					whereArgs[0] = Wid;
					// Index 1 still holds systemLanguage, so the sentence lookup uses the same
					// language as the words; index 0 now binds this word's Wid.
					cursor2 = db.rawQuery(
							"select * from cp_sentence_db as csd inner join cp_sentence_translation_db as cptd on csd.Sid = cptd.Sid where Wid = ? and cptd.Language = ? order by Weight asc",
							whereArgs);
					// A word with no translated sentences gets no setSentences call at all.
					if (cursor2.getCount() > 0) {
						List<Sentence> sentences = new ArrayList<Sentence>();
						Sentence sentence = null;
						cursor2.moveToFirst();
						while (!cursor2.isAfterLast()) {
							sentence = new Sentence();
							sentence.setSid(cursor2.getString(cursor2
									.getColumnIndex("Sid")));
							sentence.setChinese(cursor2.getString(cursor2
									.getColumnIndex("Chinese")));
							sentence.setPinyin(cursor2.getString(cursor2
									.getColumnIndex("Pinyin")));
							sentence.setAudio(cursor2.getString(cursor2
									.getColumnIndex("Audio")));
							sentence.setPicture(cursor2.getString(cursor2
									.getColumnIndex("Picture")));
							Translation tra = new Translation();
							tra.setChinese(cursor2.getString(cursor2
									.getColumnIndex("tChinese")));
							sentence.setTranslation(tra);
							sentences.add(sentence);
							cursor2.moveToNext();
						}
						word.setSentences(sentences);
					}
					cursor2.close();
					words.add(word);
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			db.endTransaction();
			close();
		}
		return words;
	}

	/**
	 * 查询词汇by cpid
	 */
	public List<Word> queryWordByCpid(String systemLanguage, String cpid) {
		// Same query as queryWordTempByCpid, but a marker Word is added after each Gid group. For
		// a marker, type equals its index in the list and frontIndex is the index of the first
		// word of the group it closes.
		List<Word> words = null;
		db.beginTransaction();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			// 根据课程ID获取所有的词汇
			String[] whereArgs = new String[] { cpid, systemLanguage };
			cursor = db.rawQuery(
					"select * from cp_word_db as cwd inner join cp_word_translation_db as cwtd on cwd.Wid = cwtd.Wid where Cpid = ? and cwtd.Language = ? order by Gid,Weight asc",
					whereArgs);
			if (cursor.getCount() > 0) {
				words = new ArrayList<Word>();
				Word word = null;
				String Wid = null, tempGid = null, gid = null;
				int type = 0;
				int currentI = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					word = new Word();
					tempGid = cursor.getString(cursor.getColumnIndex("Gid"));
					// type always equals words.size(), because it grows by one per word and per
					// marker. Trace with Gid groups A(a1,a2), B(b1), C(c1,c2): a1 at 0, a2 at 1, a
					// marker (type 2, frontIndex 0) at 2, b1 at 3, a marker (type 4, frontIndex 3)
					// at 4, c1 at 5, c2 at 6. The final marker is then added with type 7 and
					// frontIndex 5.
					if (gid != null) {
						if (!tempGid.equals(gid)) {
							Word tempWord = new Word();
							tempWord.setType(type);
							tempWord.setFrontIndex(currentI);
							tempWord.setFinish(false);
							currentI = type + 1;
							words.add(tempWord);
							type += 1;
						}
					}
					type += 1;
					gid = tempGid;
					Wid = cursor.getString(cursor.getColumnIndex("Wid"));
					word.setWid(Wid);
					word.setGid(gid);
					word.setChinese(cursor.getString(cursor
							.getColumnIndex("Chinese")));
					word.setPinyin(cursor.getString(cursor
							.getColumnIndex("Pinyin")));
					word.setProperty(cursor.getString(cursor
							.getColumnIndex("Property")));
					word.setAudio(cursor.getString(cursor
							.getColumnIndex("Audio")));
					word.setPicture(cursor.getString(cursor
							.getColumnIndex("Picture")));

					Translation tran = new Translation();
					tran.setChinese(cursor.getString(cursor
							.getColumnIndex("tChinese")));
					tran.setProperty(cursor.getString(cursor
							.getColumnIndex("tProperty")));
					word.setTranslation(tran);

					// 根据词汇ID做内连接查询句子
					whereArgs[0] = Wid;
					cursor2 = db.rawQuery(
							"select * from cp_sentence_db as csd inner join cp_sentence_translation_db as cptd on csd.Sid = cptd.Sid where Wid = ? and cptd.Language = ? order by Weight asc",
							whereArgs);
					if (cursor2.getCount() > 0) {
						List<Sentence> sentences = new ArrayList<Sentence>();
						Sentence sentence = null;
						cursor2.moveToFirst();
						while (!cursor2.isAfterLast()) {
							sentence = new Sentence();
							sentence.setSid(cursor2.getString(cursor2
									.getColumnIndex("Sid")));
							sentence.setChinese(cursor2.getString(cursor2
									.getColumnIndex("Chinese")));
							sentence.setPinyin(cursor2.getString(cursor2
									.getColumnIndex("Pinyin")));
							sentence.setAudio(cursor2.getString(cursor2
									.getColumnIndex("Audio")));
							sentence.setPicture(cursor2.getString(cursor2
									.getColumnIndex("Picture")));
							Translation tra = new Translation();
							tra.setChinese(cursor2.getString(cursor2
									.getColumnIndex("tChinese")));
							sentence.setTranslation(tra);
							sentences.add(sentence);
							cursor2.moveToNext();
						}
						word.setSentences(sentences);
					}
					cursor2.close();
					words.add(word);
					cursor.moveToNext();
				}
				// The closing marker covers the last group. The loop only emits a marker when the
				// Gid changes, so without this the last group would have none.
				Word temp = new Word();
				temp.setType(type);
				temp.setFrontIndex(currentI);
				words.add(temp);
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			db.endTransaction();
			close();
		}
		return words;
	}

	/**
	 * 保存句子By cpid
	 */
	public void saveSentences(List<Sentence> sentences, String cpid) {
		// Standalone sentences are keyed by Sid plus Cpid and are written without a Wid, which
		// keeps them apart from word sentences in the word deletes.
		db.beginTransaction();
		try {
			String Sid = null;
			// Slots 3 and 12 always hold cpid. Slots 0–10 fill the eleven columns and slots 11–12
			// bind the not-exists check. Every other slot is overwritten on each pass, so no value
			// carries over from the previous sentence.
			Object[] bindArgs = new Object[] { null, null, null, cpid, null,
					null, null, null, null, null, null, null, cpid };
			for (Sentence sentence : sentences) {
				Sid = sentence.getSid();

				bindArgs[0] = Sid;
				bindArgs[1] = sentence.getChinese();
				bindArgs[2] = sentence.getPinyin();
				bindArgs[4] = sentence.getAudio();
				bindArgs[5] = sentence.getPicture();
				bindArgs[6] = sentence.getWeight();
				bindArgs[7] = sentence.getGid();
				bindArgs[8] = sentence.getMode();
				bindArgs[9] = sentence.getTChinese();
				bindArgs[10] = sentence.getTPinyin();
				bindArgs[11] = Sid;
				// 保存句子的翻译
				saveSentenceTranslation(
						Sid,
						sentence.getTranslation(),
						"insert into cp_sentence_translation_db(Sid,Language,tChinese) select ?,?,? where not exists(select Sid from cp_sentence_translation_db where Sid = ? and Language = ?)");
				// 保存句子
				db.execSQL(
						"insert into cp_sentence_db (Sid,Chinese,Pinyin,Cpid,Audio,Picture,Weight,Gid,mode,kChinese,kPinyin) select ?,?,?,?,?,?,?,?,?,?,? where not exists(select Sid from cp_sentence_db where Sid = ? and Cpid = ?)",
						bindArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * 保存句子翻译
	 */
	private void saveSentenceTranslation(String sid, Translation translation,
			String sql) {
		// Values are Sid, language and text, then Sid and language again for the not-exists check,
		// so each (Sid, Language) pair is stored at most once.
		db.execSQL(

		sql,

		new Object[] { sid, translation.getLanguage(),
				translation.getChinese(), sid, translation.getLanguage() });
	}

	/**
	 * 删除句子By sid
	 */
	public void deleteSentenceBySid(String sid) {
		// Deletes every row with this Sid in both tables, whatever its Wid or Cpid.
		db.beginTransaction();
		try {
			String[] whereArgs = new String[] { sid };
			// 删除句子的翻译
			db.execSQL("delete from cp_sentence_translation_db where Sid = ?",
					whereArgs);
			// 删除句子
			db.execSQL("delete from cp_sentence_db where Sid = ?", whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * 清空句子By cpid
	 */
	public void clearSentenceByCpid(String cpid) {
		// Translations are deleted first, using the Sids read from cp_sentence_db before those
		// rows go. They are deleted by Sid alone, so any other row sharing a Sid also loses its
		// translations.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String[] whereArgs = new String[] { cpid };
			cursor = db.rawQuery("select Sid from cp_sentence_db where Cpid = ?",
					whereArgs);
			cursor.moveToFirst();
			String Sid = null;
			while (!cursor.isAfterLast()) {
				Sid = cursor.getString(0);
				whereArgs[0] = Sid;
				// 删除句子的翻译
				db.execSQL(
						"delete from cp_sentence_translation_db where Sid = ?",
						whereArgs);
				cursor.moveToNext();
			}
			// whereArgs still holds the last Sid from the loop and must be set back to cpid before
			// the bulk delete.
			whereArgs[0] = cpid;
			// 删除句子
			db.execSQL("delete from cp_sentence_db where Cpid = ?", whereArgs);
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
	}

	/**
	 * 查询句子By cpid
	 */
	public List<Sentence> querySentenceByCpid(String systemLanguage, String cpid) {
		// Stays null when no sentence of this cpid has a translation in systemLanguage.
		List<Sentence> sentences = null;
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// 根据课程ID获取所有的句子
			cursor = db.rawQuery(
					"select * from cp_sentence_db as csd inner join cp_sentence_translation_db as cstd on csd.Sid = cstd.Sid where Cpid = ? and cstd.Language = ? order by Gid,Weight asc",
					new String[] { cpid, systemLanguage });
			if (cursor.getCount() > 0) {
				sentences = new ArrayList<Sentence>();
				Sentence sentence = null;
				String gid = null;
				int type = 0;
				int currentI = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					sentence = new Sentence();
					String tempGid = cursor.getString(cursor
							.getColumnIndex("Gid"));
					// Same grouping as queryWordByCpid: a marker Sentence is added at each Gid
					// change, with type equal to its own list index and frontIndex pointing at the
					// first sentence of the group it closes.
					if (gid != null) {
						if (!tempGid.equals(gid)) {
							Sentence temp = new Sentence();
							temp.setType(type);
							temp.setFrontIndex(currentI);
							temp.setFinish(false);
							currentI = type + 1;
							sentences.add(temp);
							type += 1;
						}
					}
					gid = tempGid;
					type += 1;
					sentence.setSid(cursor.getString(cursor
							.getColumnIndex("Sid")));
					sentence.setGid(gid);
					sentence.setChinese(cursor.getString(cursor
							.getColumnIndex("Chinese")));
					sentence.setPinyin(cursor.getString(cursor
							.getColumnIndex("Pinyin")));
					sentence.setAudio(cursor.getString(cursor
							.getColumnIndex("Audio")));
					sentence.setPicture(cursor.getString(cursor
							.getColumnIndex("Picture")));
					sentence.setTChinese(cursor.getString(cursor
							.getColumnIndex("kChinese")));
					sentence.setTPinyin(cursor.getString(cursor
							.getColumnIndex("kPinyin")));
					sentence.setMode(cursor.getInt(cursor
							.getColumnIndex("mode")));

					Translation tra = new Translation();
					tra.setChinese(cursor.getString(cursor
							.getColumnIndex("tChinese")));
					sentence.setTranslation(tra);
					sentences.add(sentence);
					cursor.moveToNext();
				}
				// This closing marker covers the final Gid group, and it is added only when at
				// least one row was read.
				Sentence temp = new Sentence();
				temp.setType(type);
				temp.setFinish(false);
				temp.setFrontIndex(currentI);
				sentences.add(temp);
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
		return sentences;
	}

	/**
	 * 保存课文
	 */
	public void saveText(TextBaseBean textBaseBean, String cpid) {
		// Only one text is stored per call; the translation is keyed by Tid plus Language and the
		// text row by Tid alone.
		db.beginTransaction();
		try {
			String Tid = textBaseBean.getTid();
			// 保存课文翻译
			saveTestTranslation(
					textBaseBean.getTranslation(),
					Tid,
					"insert into cp_text_translation_db(Tid,Language,tChinese,tBackground) select ?,?,?,? where not exists(select Tid from cp_text_translation_db where Tid = ? and Language = ?)");
			// 保存课文
			db.execSQL(
					"insert into cp_text_db(Tid,Chinese,Pinyin,Cpid,Audio,Picture,Video,Background,Type) select ?,?,?,?,?,?,?,?,? where not exists(select Tid from cp_text_db where Tid = ?)",

					new Object[] { Tid, textBaseBean.getChinese(),
							textBaseBean.getPinyin(),
							cpid,
							textBaseBean.getAudio(),
							textBaseBean.getPicture(),
							textBaseBean.getVideo(),
							textBaseBean.getBackground(),
							textBaseBean.getType(), Tid }

			);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * 保存课文翻译
	 */
	private void saveTestTranslation(Translation tran, String Tid, String sql) {
		// The six values are Tid, language, text and background, then Tid and language for the
		// not-exists check.
		db.execSQL(

		sql,

		new Object[] { Tid, tran.getLanguage(), tran.getChinese(),
				tran.getBackground(), Tid, tran.getLanguage() }

		);
	}

	/**
	 * 删除课文By tid
	 */
	public void deleteTextByTid(String tid) {
		// Opens no transaction of its own. Called from deleteTextByCpid it runs inside that
		// transaction; called directly, each execSQL commits on its own.
		String[] whereArgs = new String[] { tid };
		// 删除课文
		db.execSQL("delete from cp_text_db where Tid = ?", whereArgs);
		// 删除课文的翻译
		db.execSQL("delete from cp_text_translation_db where Tid = ?",
				whereArgs);
	}

	/**
	 * 删除课文By cpid
	 */
	public void deleteTextByCpid(String cpid) {
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// Only the first Tid found is deleted, which matches queryTextByCpid reading only one
			// text per cpid.
			cursor = db.rawQuery("select Tid from cp_text_db where cpid = ?",
					new String[] { cpid });
			if (cursor.moveToFirst()) {
				String tid = cursor.getString(0);
				deleteTextByTid(tid);
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
	}

	/**
	 * 查询课文by cpid
	 */
	public TextBaseBean queryTextByCpid(String systemLanguage, String cpid) {
		// Stays null when the cpid has no text translated into systemLanguage.
		TextBaseBean textBean = null;
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// 根据课程ID获取某一课的课文
			cursor = db.rawQuery(
					"select * from cp_text_db as csd inner join cp_text_translation_db as cstd on csd.Tid = cstd.Tid where Cpid = ?  and cstd.Language = ?",
					new String[] { cpid, systemLanguage });
			// Only the first joined row is read; any further rows for the same cpid are ignored.
			if (cursor.moveToFirst()) {
				textBean = new TextBaseBean();
				textBean.setTid(cursor.getString(cursor.getColumnIndex("Tid")));
				textBean.setBackground(cursor.getString(cursor
						.getColumnIndex("Background")));
				textBean.setChinese(cursor.getString(cursor
						.getColumnIndex("Chinese")));
				textBean.setPinyin(cursor.getString(cursor
						.getColumnIndex("Pinyin")));
				textBean.setAudio(cursor.getString(cursor
						.getColumnIndex("Audio")));
				textBean.setVideo(cursor.getString(cursor
						.getColumnIndex("Video")));
				textBean.setPicture(cursor.getString(cursor
						.getColumnIndex("Picture")));
				textBean.setType(cursor.getString(cursor
						.getColumnIndex("Type")));
				Translation translation = new Translation();
				translation.setChinese(cursor.getString(cursor
						.getColumnIndex("tChinese")));
				translation.setBackground(cursor.getString(cursor
						.getColumnIndex("tBackground")));
				textBean.setTranslation(translation);
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
		return textBean;
	}

	/**
	 * 保存知识点By cpid
	 */
	public void saveKnowledges(List<Knowledge> knowledges, String cpid) {
		// For each knowledge point the order is: grammar entries and their translations, sentences
		// and their translations, the knowledge translation, then the knowledge row. All of it
		// runs in one transaction.
		db.beginTransaction();
		try {
			String Kid = null;
			// Grammar rows are keyed by Gid alone, so a Gid already stored under another Kid keeps
			// that Kid. Grammar translations are keyed by Gid plus Language.
			String sql = "insert into cp_grammar_db (Gid,Kid,Description) select ?,?,? where not exists(select Gid from cp_grammar_db where Gid = ?)";
			String tranSql = "insert into cp_grammar_translation_db(Gid,Language,tDescription) select ?,?,? where not exists(select Gid from cp_grammar_translation_db where Gid = ? and Language = ?)";
			// 从参数中对bean进行遍历
			Object[] knowById = new Object[] { null, null, null, null, null,
					null, cpid, null };
			for (Knowledge knowledge : knowledges) {
				Kid = knowledge.getKid();
				saveGrammars(sql, tranSql, knowledge.getGrammar(), Kid);

				String sentenceSql = "insert into cp_knowledge_sentence_db (Sid,Kid,GrammarID,Chinese,Pinyin,Audio,Picture,Weight) select ?,?,?,?,?,?,?,? where not exists(select Sid from cp_knowledge_sentence_db where Sid = ? and Kid = ?)";
				String sentenceTranSql = "insert into cp_knowledge_sentence_translation_db(Sid,Language,tChinese) select ?,?,? where not exists(select Sid from cp_knowledge_sentence_translation_db where Sid = ? and Language = ?)";
				saveKnowledgeSentence(knowledge.getSentences(), sentenceSql,
						sentenceTranSql, Kid);

				// 保存知识点的翻译
				saveKnowledgeTran(
						Kid,
						knowledge.getTranslation(),
						"insert into cp_knowledge_translation_db (Kid,Language,tTitle,tQuote,tDescription) select ?,?,?,?,? where not exists(select Kid from cp_knowledge_translation_db where Kid = ? and Language = ?)");
				// 保存知识点
				knowById[0] = Kid;
				// knowById slots 0–6 fill Kid, Title, Quote, Qpinyin, Description, Weight and
				// Cpid, and slot 7 binds the not-exists check. Slot 6 was fixed to cpid when the
				// array was built.
				knowById[1] = knowledge.getTitle();
				knowById[2] = knowledge.getQuote();
				knowById[3] = knowledge.getQpinyin();
				knowById[4] = knowledge.getDescription();
				knowById[5] = knowledge.getWeight();
				knowById[7] = Kid;
				db.execSQL(
						"insert into cp_knowledge_db (Kid,Title,Quote,Qpinyin,Description,Weight,Cpid) select ?,?,?,?,?,?,? where not exists(select Kid from cp_knowledge_db where Kid = ?)",

						knowById);

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * 保存知识点翻译
	 */
	private void saveKnowledgeTran(String kid, Translation tran, String tranSql) {
		// Seven values: kid, language, title, quote and description for the row, then kid and
		// language again for the not-exists check.
		Object[] knowById = new Object[] { kid, null, null, null, null, kid,
				null };
		knowById[1] = tran.getLanguage();
		knowById[2] = tran.getTitle();
		knowById[3] = tran.getQuote();
		knowById[4] = tran.getDescription();
		knowById[6] = tran.getLanguage();
		db.execSQL(tranSql, knowById);
	}

	/**
	 * 保存知识点句子
	 */
	private void saveKnowledgeSentence(List<KnowledgeSentence> sentences,
			String sql, String tranSql, String Kid) {
		// A null or empty list writes nothing. GrammarID is stored so that queryKnowledgeByCpid
		// can later attach each sentence to its grammar.
		if (sentences != null) {
			if (sentences.size() > 0) {
				// Slots 1 and 9 stay fixed to Kid. Slots 0 and 2–8 are overwritten for each
				// sentence, with slot 8 repeating Sid for the key check on Sid plus Kid.
				Object[] objArrays = new Object[] { null, Kid, null, null,
						null, null, null, null, null, Kid };
				String Sid = null;
				for (KnowledgeSentence knowledgeSentence : sentences) {
					Sid = knowledgeSentence.getSid();
					saveKnowledgeSentenceTran(
							knowledgeSentence.getTranslation(), tranSql, Sid);
					objArrays[0] = Sid;
					objArrays[2] = knowledgeSentence.getGrammarID();
					objArrays[3] = knowledgeSentence.getChinese();
					objArrays[4] = knowledgeSentence.getPinyin();
					objArrays[5] = knowledgeSentence.getAudio();
					objArrays[6] = knowledgeSentence.getPicture();
					objArrays[7] = knowledgeSentence.getWeight();
					objArrays[8] = Sid;
					db.execSQL(sql, objArrays);
				}
			}
		}
	}

	/**
	 * 保存知识点句子翻译
	 */
	private void saveKnowledgeSentenceTran(Translation tran, String tranSql,
			String Sid) {
		// Knowledge sentence translations go to their own table, keyed by Sid plus Language, so
		// they are separate from cp_sentence_translation_db.
		String language = tran.getLanguage();
		db.execSQL(tranSql, new Object[] { Sid, language, tran.getChinese(),
				Sid, language });
	}

	/**
	 * 保存语法
	 */
	private void saveGrammars(String sql, String tranSql,
			List<Grammar> gammars, String kid) {
		// A null or empty grammar list writes nothing; each grammar's translation is written
		// before its row.
		if (gammars != null) {
			if (gammars.size() > 0) {
				String Gid = null;
				for (Grammar grammar : gammars) {
					Gid = grammar.getGid();
					saveGrammarTran(grammar.getTranslation(), tranSql, Gid);
					// Bound as a String array; the fourth value repeats Gid for the not-exists
					// check.
					db.execSQL(sql,
							new String[] { Gid, kid, grammar.getDescription(),
									Gid });
				}
			}
		}
	}

	/**
	 * 保存语法翻译
	 */
	private void saveGrammarTran(Translation tran, String tranSql, String Gid) {
		// Only the translated description is stored, keyed by Gid plus Language.
		String language = tran.getLanguage();
		db.execSQL(tranSql, new Object[] { Gid, language,
				tran.getDescription(), Gid, language });
	}

	/**
	 * 删除知识点 by kid
	 */
	public void deleteKnowledgeByKid(String kid) {
		// Child Sids and Gids are read from cp_knowledge_sentence_db and cp_grammar_db before
		// those rows are deleted, because the translations can only be found through them.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			String[] whereArgs = new String[] { kid };
			// 删除知识点
			db.execSQL("delete from cp_knowledge_db where Kid = ?", whereArgs);
			// 删除知识点的翻译
			db.execSQL("delete from cp_knowledge_translation_db where Kid = ?",
					whereArgs);
			// 查询知识点的句子
			cursor = db.rawQuery(
					"select Sid from cp_knowledge_sentence_db where Kid = ?",
					whereArgs);
			// Loops over this Kid's sentences to delete their translations, while the sentence
			// rows themselves remain until the end.
			cursor.moveToFirst();
			String Sid = null;
			while (!cursor.isAfterLast()) {
				Sid = cursor.getString(0);
				whereArgs[0] = Sid;
				// 删除句子的翻译
				db.execSQL(
						"delete from cp_knowledge_sentence_translation_db where Sid = ?",
						whereArgs);
				cursor.moveToNext();
			}
			// whereArgs still holds the last Sid, so it is set back to kid, and the first cursor
			// is closed before the variable is reused for the grammar query.
			whereArgs[0] = kid;
			cursor.close();
			// 删除语法的翻译
			cursor = db.rawQuery("select Gid from cp_grammar_db where Kid = ?",
					whereArgs);
			// Every grammar translation of this Kid is deleted here, before the grammar rows that
			// list the Gids are removed.
			cursor.moveToFirst();
			String Gid = null;
			while (!cursor.isAfterLast()) {
				Gid = cursor.getString(0);
				whereArgs[0] = Gid;
				db.execSQL(
						"delete from cp_grammar_translation_db where Gid = ?",
						whereArgs);
				cursor.moveToNext();
			}
			// 删除语法
			whereArgs[0] = kid;
			// After both translation loops, the grammar rows and knowledge sentences are removed
			// by Kid in two statements.
			db.execSQL("delete from cp_grammar_db where Kid = ?", whereArgs);
			// 删除知识点的句子
			db.execSQL("delete from cp_knowledge_sentence_db where Kid = ?",
					whereArgs);
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
	}

	/**
	 * 根据cpid清空知识点
	 */
	public void clearKnowledgeByCpid(String cpid) {
		// Walks every Kid of the cpid and removes its translations, sentence translations, grammar
		// translations, grammars and sentences in one transaction.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// 查询知识点的ID
			String[] whereArgs = new String[] { cpid };
			Cursor cursor2 = db.rawQuery(
					"select Kid from cp_knowledge_db where Cpid = ?", whereArgs);
			cursor2.moveToFirst();
			String Kid = null;
			while (!cursor2.isAfterLast()) {
				Kid = cursor2.getString(0);
				// whereArgs is reused: Kid for the translation delete and the sentence query, each
				// Sid in turn, then Kid again, each Gid, then Kid once more.
				whereArgs[0] = Kid;
				// 删除知识点的翻译
				db.execSQL(
						"delete from cp_knowledge_translation_db where Kid = ?",
						whereArgs);
				// 删除知识点句子的翻译
				cursor = db.rawQuery(
						"select Sid from cp_knowledge_sentence_db where Kid = ?",
						whereArgs);
				cursor.moveToFirst();
				String Sid = null;
				while (!cursor.isAfterLast()) {
					Sid = cursor.getString(0);
					whereArgs[0] = Sid;
					db.execSQL(
							"delete from cp_knowledge_sentence_translation_db where Sid = ?",
							whereArgs);
					cursor.moveToNext();
				}
				cursor.close();
				// 查询语法
				whereArgs[0] = Kid;
				// Set back to Kid because the sentence loop left the last Sid in the array.
				cursor = db.rawQuery(
						"select Gid from cp_grammar_db where Kid = ?",
						whereArgs);
				cursor.moveToFirst();
				String Gid = null;
				while (!cursor.isAfterLast()) {
					Gid = cursor.getString(0);
					whereArgs[0] = Gid;
					// 删除语法的翻译
					db.execSQL(
							"delete from cp_grammar_translation_db where Gid = ?",
							whereArgs);
					cursor.moveToNext();
				}
				cursor.close();
				// 删除语法
				whereArgs[0] = Kid;
				db.execSQL("delete from cp_grammar_db where Kid = ?",
						whereArgs);
				// 删除知识点的句子
				db.execSQL(
						"delete from cp_knowledge_sentence_db where Kid = ?",
						whereArgs);
				// 删除知识点
				whereArgs[0] = cpid;
				db.execSQL("delete from cp_knowledge_db where Cpid = ?",
						whereArgs);
				cursor2.moveToNext();
			}
			cursor2.close();
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
	}

	/**
	 * 根据cpid查询知识点
	 */
	public List<Knowledge> queryKnowledgeByCpid(String systemLanguage,
			String cpid) {
		// Builds each knowledge point with its translated sentences and grammar entries. Sentences
		// whose GrammarID matches a grammar are moved under that grammar, and only the rest stay
		// on the knowledge point.
		List<Knowledge> knowledges = null;
		db.beginTransaction();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			// 根据课程ID获取某一课的知识点
			String[] whereArgs = new String[] { cpid, systemLanguage };
			cursor = db.rawQuery(
					"select * from cp_knowledge_db as cwd inner join cp_knowledge_translation_db as cwtd on cwd.Kid = cwtd.Kid where Cpid = ? and cwtd.Language = ? order by Weight asc",
					whereArgs);
			if (cursor.getCount() > 0) {
				knowledges = new ArrayList<Knowledge>();
				Knowledge knowledge = null;
				KnowledgeSentence knowSentence = null;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					knowledge = new Knowledge();
					String Kid = cursor.getString(cursor.getColumnIndex("Kid"));
					// Index 1 keeps systemLanguage, so the sentence and grammar queries use the
					// same language as the knowledge rows.
					whereArgs[0] = Kid;
					cursor2 = db.rawQuery(
							"select * from cp_knowledge_sentence_db as csd inner join cp_knowledge_sentence_translation_db as cptd on csd.Sid = cptd.Sid where Kid = ? and cptd.Language = ? order by Weight asc",
							whereArgs);
					// Stays null when the knowledge point has no translated sentences; it becomes
					// an empty list if every sentence is later moved under a grammar.
					List<KnowledgeSentence> knowSentences = null;
					if (cursor2.getCount() > 0) {
						knowSentences = new ArrayList<KnowledgeSentence>();
						cursor2.moveToFirst();
						while (!cursor2.isAfterLast()) {
							knowSentence = new KnowledgeSentence();
							knowSentence.setSid(cursor2.getString(cursor2
									.getColumnIndex("Sid")));
							knowSentence.setGrammarID(cursor2.getString(cursor2
									.getColumnIndex("GrammarID")));
							knowSentence.setChinese(cursor2.getString(cursor2
									.getColumnIndex("Chinese")));
							knowSentence.setPinyin(cursor2.getString(cursor2
									.getColumnIndex("Pinyin")));
							knowSentence.setAudio(cursor2.getString(cursor2
									.getColumnIndex("Audio")));
							knowSentence.setPicture(cursor2.getString(cursor2
									.getColumnIndex("Picture")));
							Translation tran = new Translation();
							tran.setChinese(cursor2.getString(cursor2
									.getColumnIndex("tChinese")));
							knowSentence.setTranslation(tran);

							knowSentences.add(knowSentence);
							cursor2.moveToNext();
						}
					}
					// Closed before cursor2 is reused for the grammar query, so only the grammar
					// cursor is left for the loop's second close.
					cursor2.close();
					// 获取知识点的语法
					cursor2 = db.rawQuery(
							"select * from cp_grammar_db as csd inner join cp_grammar_translation_db as cptd on csd.Gid = cptd.Gid where Kid = ? and cptd.Language = ?",
							whereArgs);
					// The grammar query has no order by, so grammars come back in whatever order
					// SQLite returns them.
					if (cursor2.getCount() > 0) {
						List<Grammar> grammars = new ArrayList<Grammar>();
						Grammar grammar = null;
						String tempGid = null;
						cursor2.moveToFirst();
						while (!cursor2.isAfterLast()) {
							grammar = new Grammar();
							tempGid = cursor2.getString(cursor2
									.getColumnIndex("Gid"));
							grammar.setGid(tempGid);
							grammar.setDescription(cursor2.getString(cursor2
									.getColumnIndex("Description")));
							// 把属于该语法的句子移到语法下
							List<KnowledgeSentence> tempSentences = new ArrayList<KnowledgeSentence>();
							if (knowSentences != null) {
								if (knowSentences.size() > 0) {
									// Removing an item shifts the list left, so i-- makes the loop
									// look at the same index again. Trace with [s1(g1), s2(g2),
									// s3(g1)] and grammar g1: s1 is moved, then s2 is kept, then
									// s3 is moved, which leaves [s2] on the knowledge point.
									for (int i = 0; i < knowSentences.size(); i++) {
										knowSentence = knowSentences.get(i);
										if (tempGid.equals(knowSentence
												.getGrammarID())) {
											tempSentences.add(knowSentence);
											knowSentences.remove(i);
											i--;
										}
									}
								}
							}
							if (tempSentences.size() > 0) {
								grammar.setSentences(tempSentences);
							}
							Translation tran = new Translation();
							tran.setDescription(cursor2.getString(cursor2
									.getColumnIndex("tDescription")));
							grammar.setTranslation(tran);
							grammars.add(grammar);
							cursor2.moveToNext();
						}
						knowledge.setGrammar(grammars);
					}
					cursor2.close();
					// Holds only the sentences that no grammar claimed, or null if none were read.
					knowledge.setSentences(knowSentences);

					knowledge.setKid(Kid);
					knowledge.setDescription(cursor.getString(cursor
							.getColumnIndex("Description")));
					knowledge.setTitle(cursor.getString(cursor
							.getColumnIndex("Title")));
					knowledge.setQuote(cursor.getString(cursor
							.getColumnIndex("Quote")));
					knowledge.setQpinyin(cursor.getString(cursor
							.getColumnIndex("Qpinyin")));
					// 获取知识点的翻译信息
					Translation tran = new Translation();
					tran.setTitle(cursor.getString(cursor
							.getColumnIndex("tTitle")));
					tran.setQuote(cursor.getString(cursor
							.getColumnIndex("tQuote")));
					tran.setDescription(cursor.getString(cursor
							.getColumnIndex("tDescription")));
					knowledge.setTranslation(tran);

					knowledges.add(knowledge);
					cursor.moveToNext();
				}

			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			db.endTransaction();
			close();
		}
		return knowledges;
	}

	/**
	 * 保存练习题翻译
	 */
	private void saveExerciseTranslation(String Eid, Translation translation,
			String sql) {
		// Only the translated TypeAlias is stored, keyed by Eid plus Language.
		db.execSQL(

		sql,

		new Object[] { Eid, translation.getLanguage(),
				translation.getTypeAlias(), Eid, translation.getLanguage() });
	}

	/**
	 * 保存练习题
	 */
	public void saveExercises(List<Exercise> exercises, String cpid) {
		// Exercises are keyed by Eid alone, so an Eid already stored under another cpid is not
		// inserted again for this one.
		db.beginTransaction();
		try {
			String sql = "insert into cp_exercise_db(Eid,Cpid,Type,TypeAlias,Category,Level,Title,Subject,SubjectFormat,Question,Image,Audio,Items,Answer,Total,Parent,Status,Time,Weight) select ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? where not exists(select Eid from cp_exercise_db where Eid = ?)";
			// Slot 1 always holds cpid. Slots 0 and 2–18 are overwritten for each exercise and
			// slot 19 repeats Eid for the not-exists check, so there are 19 columns plus one check
			// value.
			Object[] bindArgs = new Object[] { null, cpid, null, null, null,
					null, null, null, null, null, null, null, null, null, null,
					null, null, null, null, null };
			String Eid = null;
			for (Exercise exercise : exercises) {
				Eid = exercise.getEid();
				bindArgs[0] = Eid;
				bindArgs[2] = exercise.getType();
				bindArgs[3] = exercise.getTypeAlias();

				bindArgs[4] = exercise.getCategory();
				bindArgs[5] = exercise.getLevel();
				bindArgs[6] = exercise.getTitle();
				bindArgs[7] = exercise.getSubject();
				bindArgs[8] = exercise.getSubjectFormat();
				bindArgs[9] = exercise.getQuestion();
				bindArgs[10] = exercise.getImage();
				bindArgs[11] = exercise.getAudio();
				bindArgs[12] = exercise.getItems();
				bindArgs[13] = exercise.getAnswer();
				bindArgs[14] = exercise.getTotal();
				bindArgs[15] = exercise.getParent();
				bindArgs[16] = exercise.getStatus();
				bindArgs[17] = exercise.getTime();
				bindArgs[18] = exercise.getWeight();
				bindArgs[19] = Eid;
				// 保存练习题的翻译
				saveExerciseTranslation(
						Eid,
						exercise.getTranslation(),
						"insert into cp_exercise_translation_db(Eid,Language,tTypeAlias) select ?,?,? where not exists(select Eid from cp_exercise_translation_db where Eid = ? and Language = ?)");

				db.execSQL(sql, bindArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * 根据cpid清空练习题
	 */
	public void clearExerciseByCpid(String cpid) {
		// Translations go first, using the Eids read from cp_exercise_db before those rows are
		// removed.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// 查询练习题的ID
			String[] whereArgs = new String[] { cpid };
			cursor = db.rawQuery("select Eid from cp_exercise_db where Cpid = ?",
					whereArgs);
			cursor.moveToFirst();
			String Eid = null;
			while (!cursor.isAfterLast()) {
				Eid = cursor.getString(0);
				whereArgs[0] = Eid;
				// 删除练习题的翻译
				db.execSQL(
						"delete from cp_exercise_translation_db where Eid = ?",
						whereArgs);
				cursor.moveToNext();
			}
			// 删除练习题
			whereArgs[0] = cpid;
			// Removes every exercise row with this Cpid, child exercises included, since the
			// condition does not look at Parent.
			db.execSQL("delete from cp_exercise_db where Cpid = ?", whereArgs);
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
	}

	/**
	 * 根据cpid查询练习题
	 */
	public List<Exercise> queryExerciseByCpid(String systemLanguage, String cpid) {
		// Returns null when the cpid has no top-level exercise translated into systemLanguage.
		List<Exercise> exercises = null;
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// 根据课程ID获取某一课的练习题
			String[] selectionArgs = new String[] { cpid, systemLanguage };

			// Only rows with Parent = 0 are read here; children are loaded per parent below.
			cursor = db.rawQuery(
					"select * from cp_exercise_db as csd inner join cp_exercise_translation_db as cstd on csd.Eid = cstd.Eid where Cpid = ? and cstd.Language = ? and Parent = 0 order by Weight asc",
					selectionArgs); // 获得全部题型不含子题
			if (cursor.getCount() > 0) {
				exercises = new ArrayList<Exercise>(); // 最终返回值
				// Slots 0 and 1 stay fixed, and slot 2 is set to each parent's Eid before the
				// child query.
				String[] subSelectionArgs = new String[] { cpid, systemLanguage, null };
				Cursor subCursor;
				// Buffers a run of consecutive exercises that share a TypeAlias. When the alias
				// changes the run is shuffled and appended, so order is mixed only within a run.
				// For example, aliases A, A, B, A give three runs: [A, A] shuffled, then [B], then
				// [A]. Runs keep their Weight order relative to each other, and child exercises
				// are never shuffled.
				List<Exercise> tempExercise = new ArrayList<Exercise>(); // 相同题型，待打乱
				String tempTypeAlias = null; // 记录题型
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Exercise exercise = new Exercise();
					String eid = cursor.getString(cursor.getColumnIndex("Eid"));
					String typeAlias = cursor.getString(cursor
							.getColumnIndex("TypeAlias"));
					// Starting with the first row's alias means the first row opens a run instead
					// of causing a flush.
					if (cursor.isFirst()) {
						tempTypeAlias = typeAlias;
					}
					exercise.setEid(eid);
					exercise.setType(cursor.getString(cursor
							.getColumnIndex("Type")));
					exercise.setTypeAlias(typeAlias);
					exercise.setCategory(cursor.getInt(cursor
							.getColumnIndex("Category")));
					exercise.setLevel(cursor.getInt(cursor
							.getColumnIndex("Level")));
					exercise.setTitle(cursor.getString(cursor
							.getColumnIndex("Title")));
					exercise.setSubject(cursor.getString(cursor
							.getColumnIndex("Subject")));
					exercise.setSubjectFormat(cursor.getString(cursor
							.getColumnIndex("SubjectFormat")));
					exercise.setQuestion(cursor.getString(cursor
							.getColumnIndex("Question")));
					exercise.setImage(cursor.getString(cursor
							.getColumnIndex("Image")));
					exercise.setAudio(cursor.getString(cursor
							.getColumnIndex("Audio")));
					exercise.setItems(cursor.getString(cursor
							.getColumnIndex("Items")));
					exercise.setAnswer(cursor.getString(cursor
							.getColumnIndex("Answer")));
					exercise.setParent(cursor.getInt(cursor
							.getColumnIndex("Parent")));
					exercise.setStatus(cursor.getInt(cursor
							.getColumnIndex("Status")));
					exercise.setTime(cursor.getLong(cursor
							.getColumnIndex("Time")));
					exercise.setParent(cursor.getLong(cursor
							.getColumnIndex("Parent")));

					Translation tran = new Translation();
					tran.setTypeAlias(cursor.getString(cursor
							.getColumnIndex("tTypeAlias")));
					exercise.setTranslation(tran);

					int total = cursor.getInt(cursor.getColumnIndex("Total"));
					exercise.setTotal(total);
					// A Total of 0 or 1 skips the child query; children are attached only when at
					// least one is found.
					if (total > 1) {
						// 查询练习题含有子题的子题
						subSelectionArgs[2] = eid;
						subCursor = db.rawQuery(
								"select * from cp_exercise_db as csd inner join cp_exercise_translation_db as cstd on csd.Eid = cstd.Eid where Cpid = ? and cstd.Language = ? and Parent = ? order by Weight asc",
								subSelectionArgs);
						if (subCursor.getCount() > 0) {
							List<Exercise> tempSubExercises = new ArrayList<Exercise>();
							Exercise subExercise;
							subCursor.moveToFirst();
							while (!subCursor.isAfterLast()) {
								subExercise = new Exercise();
								subExercise.setEid(subCursor.getString(subCursor
										.getColumnIndex("Eid")));
								subExercise.setType(subCursor.getString(subCursor
										.getColumnIndex("Type")));
								subExercise.setTypeAlias(subCursor
										.getString(subCursor
												.getColumnIndex("TypeAlias")));
								subExercise.setCategory(subCursor.getInt(subCursor
										.getColumnIndex("Category")));
								subExercise.setLevel(subCursor.getInt(subCursor
										.getColumnIndex("Level")));
								subExercise.setTitle(subCursor.getString(subCursor
										.getColumnIndex("Title")));
								subExercise.setSubject(subCursor
										.getString(subCursor
												.getColumnIndex("Subject")));
								subExercise.setSubjectFormat(subCursor
										.getString(subCursor
												.getColumnIndex("SubjectFormat")));
								subExercise.setQuestion(subCursor
										.getString(subCursor
												.getColumnIndex("Question")));
								subExercise.setImage(subCursor.getString(subCursor
										.getColumnIndex("Image")));
								subExercise.setAudio(subCursor.getString(subCursor
										.getColumnIndex("Audio")));
								subExercise.setItems(subCursor.getString(subCursor
										.getColumnIndex("Items")));
								subExercise.setAnswer(subCursor
										.getString(subCursor
												.getColumnIndex("Answer")));
								subExercise.setParent(subCursor.getInt(subCursor
										.getColumnIndex("Parent")));
								subExercise.setStatus(subCursor.getInt(subCursor
										.getColumnIndex("Status")));
								subExercise.setTime(subCursor.getLong(subCursor
										.getColumnIndex("Time")));
								subExercise.setTotal(subCursor.getInt(subCursor
										.getColumnIndex("Total")));
								subExercise.setParent(subCursor.getInt(subCursor
										.getColumnIndex("Parent")));
								Translation subTran = new Translation();
								subTran.setTypeAlias(subCursor
										.getString(subCursor
												.getColumnIndex("tTypeAlias")));
								subExercise.setTranslation(subTran);
								tempSubExercises.add(subExercise);
								subCursor.moveToNext();
							}
							if (tempSubExercises.size() > 0) {
								exercise.setSubExercises(tempSubExercises);
							}
						}
						subCursor.close();
					}
					// 对题型进行判断，相同的打乱顺序，不同的题型则不打乱顺序
					if (!typeAlias.equals(tempTypeAlias)) {
						// 直到不同的的时候将之前的进行打乱，即：相同的题型进行打乱
						Collections.shuffle(tempExercise);
						exercises.addAll(tempExercise);
						tempExercise.clear();
						tempTypeAlias = typeAlias;
					}
					tempExercise.add(exercise);
					// The last run has no later alias change to flush it, so it is shuffled and
					// appended here.
					if (cursor.isLast()) {
						// 最後一道題打亂
						Collections.shuffle(tempExercise);
						exercises.addAll(tempExercise);
						tempExercise = null;
						tempTypeAlias = null;
					}
					cursor.moveToNext();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			close();
		}
		return exercises;
	}

	/**
	 * 根据cpid 修改课程内容的版本
	 */
	public void alterLessonDataVersionByCpid(String version, String cpid) {
		// Runs outside any transaction and changes nothing when no lesson_cp_db row has this Cpid.
		String sql = "update lesson_cp_db Set Version = ? where Cpid = ?";
		db.execSQL(sql, new String[] { version, cpid });
	}

}
