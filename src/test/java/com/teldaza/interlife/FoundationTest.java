/*
 * Exercises the app's local SQLite helpers and the VIP check in UserInfoUtil, all on the
 * application singleton. Small factories (tr, course, lesson, checkpoint, message, payment) build
 * beans with fixed fields. Each test saves them through a helper, then reads them back by
 * language, user, id or status. The assertions pin down which rows each query returns and in what
 * order, including the cases that return null instead of an empty list.
 */
package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.LessonProBean;
import com.teldaza.interlife.bean.LessonProCpBean;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.bean.TextBaseBean;
import com.teldaza.interlife.bean.Translation;
import com.teldaza.interlife.bean.Word;
import com.teldaza.interlife.db.CourseDbHelper;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.db.MessageListDbHelper;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The foundation the jobs rest on: the DB helpers on the real SQLiteOpenHelper and the VIP test of
 * UserInfoUtil.
 */
public class FoundationTest extends AppTestBase {

	/**
	 * Every helper in these tests is built on this one application context, so all of them open
	 * the same databases and preferences.
	 */
	private static Context app() {
		return MyApplication.getInstance();
	}

	/**
	 * Name, obtain and chinese all get the same text, so an assertion can read a translation
	 * through getName (catalogue) or getChinese (words, texts) and expect the string given here.
	 */
	private static Translation tr(String language, String name) {
		Translation t = new Translation();
		t.setLanguage(language);
		t.setName(name);
		t.setObtain(name);
		t.setChinese(name);
		return t;
	}

	/**
	 * The translation name joins name and language, e.g. course("7", "0", "category", "en") gives
	 * "category-en", which is what the catalogue test expects.
	 */
	private static LessonBaseBean course(String cid, String parent, String name, String language) {
		LessonBaseBean c = new LessonBaseBean();
		c.setCid(cid);
		c.setParentID(parent);
		c.setName(name);
		c.setStatus(1);
		c.setWeight(1);
		c.setTranslation(tr(language, name + "-" + language));
		return c;
	}

	/**
	 * Every lesson is put under course "17", which is why a query for "17" finds them and one for
	 * "18" returns null; weight sets their order under a parent.
	 */
	private static LessonBaseBean lesson(String lid, String parent, int type, int weight, String language) {
		LessonBaseBean l = new LessonBaseBean();
		l.setLid(lid);
		l.setCid("17");
		l.setParentID(parent);
		l.setType(type);
		l.setWeight(weight);
		l.setTitle("L" + lid);
		l.setFree(1);
		l.setVersion("1.0.0");
		l.setTranslation(tr(language, "lesson " + lid + "-" + language));
		return l;
	}

	/**
	 * Every checkpoint belongs to lesson "101"; type is index mod 5, e.g. index 2 gives type 2.
	 */
	private static LessonCheckPoint checkpoint(String cpid, int index, String language) {
		LessonCheckPoint cp = new LessonCheckPoint();
		cp.setCpid(cpid);
		cp.setLid("101");
		cp.setIndex(index);
		cp.setType(index % 5);
		cp.setName("cp" + cpid);
		cp.setAddress("cp/" + cpid);
		cp.setStatus(1);
		cp.setTranslation(tr(language, "checkpoint " + cpid + "-" + language));
		return cp;
	}

	@Test
	public void catalogueRowsAreFoundOnlyInTheirLanguage() {
		CourseDbHelper courses = new CourseDbHelper(app());
		courses.saveCourse(Arrays.asList(course("7", "0", "category", "en"), course("17", "7", "course", "en")));
		List<LessonDbBean> tree = courses.queryAllCourse("en");
		// Only the row with parent "0" comes back at the top; course 17, whose parent is 7, is
		// nested in that row's subs.
		assertEquals(1, tree.size());
		assertEquals("7", tree.get(0).getCid());
		assertEquals("category-en", tree.get(0).getTranslation().getName());
		assertEquals("17", tree.get(0).getSubs().get(0).getCid());
		// A language with no saved translation yields null, not an empty list.
		assertNull(courses.queryAllCourse("ja"));
		// Saving again in another language adds that translation and no second course row.
		courses.saveCourse(Arrays.asList(course("7", "0", "category", "ja"), course("17", "7", "course", "ja")));
		assertEquals("course-ja", courses.queryAllCourse("ja").get(0).getSubs().get(0).getTranslation().getName());
		assertEquals(1, courses.queryAllCourse("en").get(0).getSubs().size());
		// The course a user studies: one record per user, read in the asked language.
		courses.saveCourseRecord("u1", "7");
		// The second record for u1 replaces the first: the ja lookup returns course 17's name
		// "course-ja".
		courses.saveCourseRecord("u1", "17");
		assertEquals("course-ja", courses.getCourseRecordByCid("u1", "ja").getTranslation().getName());
		assertNull(courses.getCourseRecordByCid("u1", "ko"));
		assertNull(courses.getCourseRecordByCid("u2", "en"));

		LessonDbHelper lessons = new LessonDbHelper(app());
		// Saved out of weight order: 102 (weight 2) before 101 (weight 1), yet 101 is read back
		// first.
		lessons.saveLessons(Arrays.asList(lesson("100", "0", 2, 1, "en"), lesson("102", "100", 1, 2, "en"),
				lesson("101", "100", 1, 1, "en")));
		List<LessonDbBean> units = lessons.queryAllLesson("en", "17", "u1");
		assertEquals(1, units.size());
		assertEquals("100", units.get(0).getLid());
		assertEquals("101", units.get(0).getSubs().get(0).getLid());
		assertEquals("lesson 102-en", units.get(0).getSubs().get(1).getTranslation().getName());
		assertNull(lessons.queryAllLesson("ja", "17", "u1"));
		assertNull(lessons.queryAllLesson("en", "18", "u1"));

		// Saved in reverse index order; the query returns them by index, so 1001 (index 1) comes
		// first.
		lessons.saveLessonCheckPoints(Arrays.asList(checkpoint("1002", 2, "en"), checkpoint("1001", 1, "en")));
		List<LessonCheckPoint> cps = lessons.queryAllLessonCheckPoints("en", "101", "u1");
		assertEquals(2, cps.size());
		assertEquals("1001", cps.get(0).getCpid());
		assertEquals("checkpoint 1001-en", cps.get(0).getTranslation().getName());
		assertNull(lessons.queryAllLessonCheckPoints("ja", "101", "u1"));

		LessonDataDbHelper data = new LessonDataDbHelper(app());
		Word word = new Word();
		word.setWid("1");
		word.setGid("g");
		word.setChinese("你好");
		word.setTranslation(tr("en", "hello"));
		Sentence sentence = new Sentence();
		sentence.setSid("5");
		sentence.setChinese("你好！");
		sentence.setTranslation(tr("en", "Hello!"));
		word.setSentences(Arrays.asList(sentence));
		// The word and its nested sentence are stored under checkpoint 1001 only, so a query for
		// 1002 returns null.
		data.saveWords(Arrays.asList(word), "1001");
		List<Word> words = data.queryWordByCpid("en", "1001");
		assertEquals("你好", words.get(0).getChinese());
		assertEquals("hello", words.get(0).getTranslation().getChinese());
		assertEquals("Hello!", words.get(0).getSentences().get(0).getTranslation().getChinese());
		assertNull(data.queryWordByCpid("ja", "1001"));
		assertNull(data.queryWordByCpid("en", "1002"));
		TextBaseBean text = new TextBaseBean();
		text.setTid("3");
		text.setChinese("A：你好！");
		text.setTranslation(tr("en", "A: Hello!"));
		data.saveText(text, "1002");
		assertEquals("A: Hello!", data.queryTextByCpid("en", "1002").getTranslation().getChinese());
		assertNull(data.queryTextByCpid("ko", "1002"));
	}

	/**
	 * Looks a checkpoint up by cpid rather than by position, so the checks do not depend on list
	 * order; a missing one fails the test.
	 */
	private static int statusOf(List<LessonCheckPoint> cps, String cpid) {
		for (LessonCheckPoint cp : cps) {
			if (cp.getCpid().equals(cpid)) {
				return cp.getCpStatus();
			}
		}
		throw new AssertionError("no checkpoint " + cpid);
	}

	@Test
	public void lessonAndCheckpointProgress() {
		LessonDbHelper db = new LessonDbHelper(app());
		db.saveLessons(Arrays.asList(lesson("100", "0", 2, 1, "en"), lesson("101", "100", 1, 1, "en")));
		db.saveLessonCheckPoints(Arrays.asList(checkpoint("1001", 1, "en"), checkpoint("1002", 2, "en"),
				checkpoint("1003", 3, "en")));
		LessonBaseBean lesson = db.queryAllLesson("en", "17", "u1").get(0).getSubs().get(0);
		List<LessonCheckPoint> cps = db.queryAllLessonCheckPoints("en", "101", "u1");
		assertEquals(0, lesson.getlStatus());

		// Finishing the first checkpoint: it is done, the next one open, the lesson a third done.
		db.saveCPointPro("u1", cps.get(0), cps.get(1), lesson, 3);
		cps = db.queryAllLessonCheckPoints("en", "101", "u1");
		assertEquals(2, statusOf(cps, "1001"));
		assertEquals(1, statusOf(cps, "1002"));
		assertEquals(0, statusOf(cps, "1003"));
		lesson = db.queryAllLesson("en", "17", "u1").get(0).getSubs().get(0);
		assertEquals(1, lesson.getlStatus());
		assertEquals(0.33f, lesson.getProgress(), 0.001f);
		// Progress is kept per user: u2 still sees checkpoint 1001 untouched.
		assertEquals(0, statusOf(db.queryAllLessonCheckPoints("en", "101", "u2"), "1001"));

		// What waits for upload, until the server's answer is stored.
		List<LessonProBean> lessonPros = db.getLessonProByCid("17", "u1");
		// One pending lesson row (status 1, in progress) and two checkpoint rows: the finished one
		// and the one it opened.
		assertEquals(1, lessonPros.size());
		assertEquals(1, lessonPros.get(0).getStatus());
		List<LessonProCpBean> cpPros = db.getLessonProCpByCid("101", "u1");
		assertEquals(2, cpPros.size());
		// After the upload is marked, both pending queries return null.
		db.updateLessonProStatus(lessonPros, "17", "u1");
		db.updateLessonProCpStatus(cpPros, "101", "u1");
		assertNull(db.getLessonProByCid("17", "u1"));
		assertNull(db.getLessonProCpByCid("101", "u1"));

		// The rest of the checkpoints finish the lesson.
		db.saveCPointPro("u1", cps.get(1), cps.get(2), lesson, 3);
		cps = db.queryAllLessonCheckPoints("en", "101", "u1");
		db.saveCPointPro("u1", cps.get(2), null, lesson, 3);
		assertEquals(2, statusOf(db.queryAllLessonCheckPoints("en", "101", "u1"), "1003"));
		lesson = db.queryAllLesson("en", "17", "u1").get(0).getSubs().get(0);
		assertEquals(2, lesson.getlStatus());
		assertEquals(1f, lesson.getProgress(), 0.001f);
		// Finishing the lesson queues a new pending lesson row with status 2, even though the
		// earlier one was marked uploaded.
		assertEquals(2, db.getLessonProByCid("17", "u1").get(0).getStatus());
	}

	/**
	 * Viewed 0 is unread, 1 read; the tests set 2 and 3 later through the status update.
	 */
	private static MessageList message(int id, String type, int viewed) {
		MessageList msg = new MessageList();
		msg.setMessageID(id);
		msg.setType(type);
		msg.setTitle("m" + id);
		msg.setViewed(viewed);
		return msg;
	}

	private static MessageList find(List<MessageList> list, int id) {
		for (MessageList msg : list) {
			if (msg.getMessageID() == id) {
				return msg;
			}
		}
		return null;
	}

	@Test
	public void messageStatuses() {
		MessageListDbHelper db = new MessageListDbHelper(app());
		// Message 1 is stored once for A and once for B, and saving it again for A adds no row: A
		// still lists 3.
		db.saveOrUpdateMassages(Arrays.asList(message(1, "system", 0), message(2, "teacher", 0),
				message(3, "system", 1)), "A");
		db.saveOrUpdateMassages(Arrays.asList(message(1, "system", 0)), "B");
		db.saveOrUpdateMassages(Arrays.asList(message(1, "system", 0)), "A");
		assertEquals(3, db.queryMsgListByUid("A", 10, 0, "all").size());
		assertEquals(2, db.queryMsgListByUid("A", 10, 0, "system").size());
		// A limit of 2 and an offset of 2 leave only the third of A's three rows.
		assertEquals(1, db.queryMsgListByUid("A", 2, 2, "all").size());

		// Read (2) and deleted (3) wait to be sent; a deleted one is no longer listed.
		db.updateMessageListStatus(2, "A", "1");
		db.updateMessageListStatus(3, "A", "2");
		List<MessageList> listed = db.queryMsgListByUid("A", 10, 0, "all");
		assertEquals(2, listed.size());
		assertNull(find(listed, 2));
		assertEquals(2, db.queryUpdateMsgListByUid("A").size());
		// Once sent: read ones become 1, deleted ones go.
		db.updateAllMessageListStatus(1, "A");
		assertTrue(db.queryUpdateMsgListByUid("A").isEmpty());
		assertEquals(1, find(db.queryMsgListByUid("A", 10, 0, "all"), 1).getViewed());
		assertEquals(0, find(db.queryMsgListByUid("B", 10, 0, "all"), 1).getViewed());
	}

	/**
	 * Price and timestamp are fixed so the round trip through the table can be checked exactly.
	 */
	private static PayMent payment(String uid, String orderId, String cardId) {
		PayMent p = new PayMent();
		p.setUserID(uid);
		p.setOrderID(orderId);
		p.setCardId(cardId);
		p.setCurrency("USD");
		p.setPrice(9.99);
		p.setOrderType("1");
		p.setHsNum("0");
		p.setProduct("vip");
		p.setTimeStamp(1700000000L);
		return p;
	}

	@Test
	public void savedPayments() {
		PaymentDBHelper db = new PaymentDBHelper(app());
		// Only payments saved with 1 are listed: A holds O1 and O2, not O3.
		db.savePaymentMsg(payment("A", "O1", "1"), 1);
		db.savePaymentMsg(payment("A", "O2", "2"), 1);
		db.savePaymentMsg(payment("A", "O3", "3"), 0);
		db.savePaymentMsg(payment("B", "O4", "1"), 1);
		PayMent again = payment("A", "O1", "1");
		again.setTypeOrderID("T9");
		// Saving O1 again for A overwrites its row instead of adding one, and its typeOrderID then
		// reads T9.
		db.savePaymentMsg(again, 1);

		List<PayMent> saved = db.getPaymentMsg("A");
		assertEquals(2, saved.size());
		assertEquals(2, db.getPaymentMsgCount("A"));
		// The list order is not asserted, so the O1 row is picked by its order id.
		PayMent first = saved.get(0).getOrderID().equals("O1") ? saved.get(0) : saved.get(1);
		assertEquals("T9", first.getTypeOrderID());
		assertEquals(9.99, first.getPrice(), 0.0001);
		assertEquals(1700000000L, first.getTimeStamp());

		// The delete is keyed by order id, user and card id; B's row with the same card id stays.
		db.deletePaymentMsgByOrderId("O1", "A", "1");
		assertEquals(1, db.getPaymentMsgCount("A"));
		assertEquals("O2", db.getPaymentMsg("A").get(0).getOrderID());
		assertEquals(1, db.getPaymentMsgCount("B"));
	}

	@Test
	public void vipNeedsAVipRoleAndAnEndTimeAhead() {
		// setVip takes a role and an end time; each case below changes one of them against now
		// from Utils.getTimestamp.
		UserInfoUtil user = UserInfoUtil.getInstance(app());
		long now = Utils.getTimestamp();
		assertFalse(user.getVipStatusResult());
		user.setVip("vip", now + 3600, 0);
		assertTrue(user.getVipStatusResult());
		// An end time already one unit past is no longer VIP.
		user.setVip("vip", now - 1, 0);
		assertFalse(user.getVipStatusResult());
		user.setVip("normal", now + 3600, 0);
		assertFalse(user.getVipStatusResult());
		// Only the role "vip" counts: "normal" and an empty role both fail with a future end time.
		user.setVip("", now + 3600, 0);
		assertFalse(user.getVipStatusResult());
		user.setVip("vip", now + 3600, 0);
		// Signing out clears VIP even when role and end time would pass.
		user.setExitStatus();
		assertFalse(user.getVipStatusResult());
	}
}
