package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.BaseBean;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.CommunityBean;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.LessonCheckPointBean;
import com.teldaza.interlife.bean.LessonProBaseBean;
import com.teldaza.interlife.bean.LessonProCpBaseBean;
import com.teldaza.interlife.bean.MessageCountBean;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.bean.MessageListBean;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.bean.TextBean;
import com.teldaza.interlife.bean.UserInfo;
import com.teldaza.interlife.bean.UserInfoBean;
import com.teldaza.interlife.bean.VipBuyResultBaseBean;
import com.teldaza.interlife.bean.Word;
import com.teldaza.interlife.bean.WordBean;
import com.teldaza.interlife.service.CommunityService;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;

import org.junit.Test;

import java.util.List;
import java.util.UUID;

/**
 * The app's NetWorkService, CourseService and CommunityService calls, read through
 * HttpUtils.getResult into the app's beans, against the backend stand-in.
 */
public class ServicesTest extends AppTestBase {

	private final NetWorkService net = new NetWorkService();
	private final CourseService course = new CourseService();
	private final CommunityService community = new CommunityService();

	private static String product() {
		return MyApplication.getInstance().getProductId();
	}

	/** Registers a new account through the app's register call and returns its uid. */
	private UserInfo register(String email, String password) {
		UserInfoBean bean = HttpUtils.getResult(UserInfoBean.class,
				net.userReg(password, email, "device-" + email, product(), "en"));
		assertNotNull(bean);
		assertTrue(bean.getMessage(), bean.isSuccess());
		assertNotNull(bean.getUser().getUid());
		return bean.getUser();
	}

	private static String uniqueEmail() {
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
	}

	@Test
	public void loginTakesTheRightPasswordOnly() {
		String email = uniqueEmail();
		String uid = register(email, "secret1").getUid();

		UserInfoBean right = HttpUtils.getResult(UserInfoBean.class, net.userLogin("secret1", email, product(), "en", "mc"));
		assertTrue(right.isSuccess());
		assertEquals(uid, right.getUser().getUid());
		assertEquals(email, right.getUser().getEmail());

		UserInfoBean wrong = HttpUtils.getResult(UserInfoBean.class, net.userLogin("secret2", email, product(), "en", "mc"));
		assertFalse(wrong.isSuccess());
		assertTrue(wrong.getMessage().length() > 0);
		assertEquals(null, wrong.getUser());
	}

	@Test
	public void guestIsTheSameUserForTheSameDeviceCode() {
		String device = UUID.randomUUID().toString();
		UserInfoBean first = HttpUtils.getResult(UserInfoBean.class, net.touristLogin(product(), "en", device));
		UserInfoBean again = HttpUtils.getResult(UserInfoBean.class, net.touristLogin(product(), "en", device));
		UserInfoBean other = HttpUtils.getResult(UserInfoBean.class, net.touristLogin(product(), "en", device + "x"));
		assertTrue(first.isSuccess() && again.isSuccess() && other.isSuccess());
		assertEquals(first.getUser().getUid(), again.getUser().getUid());
		assertNotEquals(first.getUser().getUid(), other.getUser().getUid());
	}

	@Test
	public void courseListLeadsToCheckpointContentInTheRequestLanguage() {
		String uid = register(uniqueEmail(), "pw").getUid();
		String lang = "ja";

		LessonBean courses = HttpUtils.getResult(LessonBean.class, course.getOkCourseList(uid, lang, product()));
		assertTrue(courses.isSuccess());
		LessonBaseBean sub = null;
		for (LessonBaseBean c : courses.getRecords()) {
			if (sub == null && !"0".equals(c.getParentID())) {
				sub = c;
			}
		}
		assertNotNull("a course under a category", sub);
		assertEquals(lang, sub.getTranslation().getLanguage());

		LessonBean lessons = HttpUtils.getResult(LessonBean.class,
				course.getOkLessonListByCid(uid, lang, product(), sub.getCid()));
		assertTrue(lessons.isSuccess());
		LessonBaseBean unit = null, lesson = null;
		for (LessonBaseBean l : lessons.getRecords()) {
			if (unit == null && l.getType() == 2) {
				unit = l;
			}
		}
		for (LessonBaseBean l : lessons.getRecords()) {
			if (lesson == null && unit.getLid().equals(l.getParentID())) {
				lesson = l;
			}
		}
		assertNotNull("a lesson of the first unit", lesson);
		assertEquals(sub.getCid(), lesson.getCid());

		LessonCheckPointBean checkpoints = HttpUtils.getResult(LessonCheckPointBean.class,
				course.getOkLessonCpListByLid(uid, lang, product(), lesson.getLid()));
		assertTrue(checkpoints.isSuccess());
		LessonCheckPoint words = null, text = null;
		for (LessonCheckPoint cp : checkpoints.getRecords()) {
			assertEquals(lesson.getLid(), cp.getLid());
			WordBean wordBean = HttpUtils.getResult(WordBean.class,
					course.getOkLessonCpWordListByCpid(uid, lang, product(), cp.getCpid()));
			if (words == null && wordBean.isSuccess()) {
				words = cp;
				List<Word> rows = wordBean.getRecords();
				assertFalse(rows.isEmpty());
				assertEquals(lang, rows.get(0).getTranslation().getLanguage());
				assertNotNull(rows.get(0).getTranslation().getChinese());
				assertNotEquals(rows.get(0).getChinese(), rows.get(0).getTranslation().getChinese());
			}
			TextBean textBean = HttpUtils.getResult(TextBean.class,
					course.getOkLessonCpTextByCpid(uid, lang, product(), cp.getCpid()));
			if (text == null && textBean.isSuccess()) {
				text = cp;
				assertEquals(lang, textBean.getResult().getTranslation().getLanguage());
			}
		}
		assertNotNull("a word checkpoint", words);
		assertNotNull("a text checkpoint", text);
	}

	@Test
	public void progressComesBackMerged() {
		String uid = register(uniqueEmail(), "pw").getUid();

		LessonProBaseBean sent = HttpUtils.getResult(LessonProBaseBean.class,
				course.getOkSysLessonPro(uid, "en", product(), "", "101", "101|1|0.5|2|3"));
		assertTrue(sent.isSuccess());
		assertEquals(1, sent.getRecords().size());
		assertEquals("101", sent.getRecords().get(0).getLid());
		assertEquals(1, sent.getRecords().get(0).getStatus());
		assertEquals(0.5f, sent.getRecords().get(0).getProgress(), 0.001f);

		// An older, smaller record does not lower what is stored.
		LessonProBaseBean older = HttpUtils.getResult(LessonProBaseBean.class,
				course.getOkSysLessonPro(uid, "en", product(), "", "101", "101|1|0.2|1|3"));
		assertEquals(0.5f, older.getRecords().get(0).getProgress(), 0.001f);
		assertEquals(2, older.getRecords().get(0).getObtained());

		LessonProCpBaseBean cps = HttpUtils.getResult(LessonProCpBaseBean.class,
				course.getOkSysLessonCpPro(uid, "en", product(), "101", "1001|2|1,1002|1|0"));
		assertTrue(cps.isSuccess());
		assertEquals(2, cps.getRecords().size());
		LessonProCpBaseBean read = HttpUtils.getResult(LessonProCpBaseBean.class,
				course.getOkSysLessonCpPro(uid, "en", product(), "101", ""));
		assertEquals("1001", read.getRecords().get(0).getCpid());
		assertEquals(2, read.getRecords().get(0).getStatus());

		// Another user has none of it.
		String other = register(uniqueEmail(), "pw").getUid();
		LessonProBaseBean none = HttpUtils.getResult(LessonProBaseBean.class,
				course.getOkSysLessonPro(other, "en", product(), "", "101", ""));
		assertTrue(none.getRecords().isEmpty());
	}

	private List<MessageList> messages(String uid) {
		MessageListBean bean = HttpUtils.getResult(MessageListBean.class,
				net.getMessage("", "50", uid, "en", product(), "all", "2"));
		assertTrue(bean.isSuccess());
		return bean.getResults().getMessages();
	}

	@Test
	public void messageStatusIsKeptPerUser() {
		String uid = register(uniqueEmail(), "pw").getUid();
		String other = register(uniqueEmail(), "pw").getUid();
		List<MessageList> list = messages(uid);
		assertTrue(list.size() >= 2);
		MessageList read = list.get(0), deleted = list.get(1);
		assertEquals(0, read.getViewed());
		int unread = HttpUtils.getResult(MessageCountBean.class,
				net.updateMsg(null, product(), uid, "en", "2")).getQuantity();

		assertTrue(HttpUtils.getResult(BaseBean.class,
				net.getOkUpdateMessageStatus(read, product(), uid, "en", 2, "2")).isSuccess());
		assertTrue(HttpUtils.getResult(BaseBean.class,
				net.getOkUpdateMessageStatus(deleted, product(), uid, "en", 3, "2")).isSuccess());

		List<MessageList> after = messages(uid);
		assertEquals(list.size() - 1, after.size());
		for (MessageList msg : after) {
			assertNotEquals(deleted.getMessageID(), msg.getMessageID());
			if (msg.getMessageID() == read.getMessageID()) {
				assertEquals(1, msg.getViewed());
			}
		}
		assertEquals(unread - 2, HttpUtils.getResult(MessageCountBean.class,
				net.updateMsg(null, product(), uid, "en", "2")).getQuantity());
		// The other user's copy of a shared message is untouched.
		for (MessageList msg : messages(other)) {
			assertEquals(0, msg.getViewed());
		}
	}

	@Test
	public void goldVipPurchaseIsRefusedWithoutGold() {
		String uid = register(uniqueEmail(), "pw").getUid();

		PaymentMsgBean order = HttpUtils.getResult(PaymentMsgBean.class,
				net.getCallToPaymentMsg(uid, product(), "en", "1", "990"));
		assertFalse(order.isSuccess());
		VipBuyResultBaseBean buy = HttpUtils.getResult(VipBuyResultBaseBean.class,
				course.getOkVipBuy(uid, "en", product(), "1"));
		assertFalse(buy.isSuccess());
		assertFalse(buy.getResult().getRole().contains("vip"));

		UserInfo user = HttpUtils.getResult(UserInfoBean.class, net.getPersonMsg(uid, product(), "en")).getUser();
		assertEquals("", user.getRole());
		assertEquals("0", user.getEndTime());
		assertEquals("0", user.getBalance());
	}

	@Test
	public void newPostIsListedFirst() {
		String uid = register(uniqueEmail(), "pw").getUid();
		String title = "Post " + UUID.randomUUID();

		BaseBean sent = HttpUtils.getResult(BaseBean.class, community.getOkSendCommunity(uid, "en", product(), title,
				"<p>My text</p>", "", String.valueOf(System.currentTimeMillis() / 1000), "19", "", "0"));
		assertTrue(sent.getMessage(), sent.isSuccess());

		CommunityBean all = HttpUtils.getResult(CommunityBean.class,
				community.getCommunityLi(uid, "en", product(), "", "10", "0", null, null));
		assertTrue(all.isSuccess());
		Community first = all.getRecords().get(0);
		assertEquals(title, first.getTitle());
		assertEquals("19", first.getBoardID());

		CommunityBean mine = HttpUtils.getResult(CommunityBean.class,
				community.getCommunityLi(uid, "en", product(), "", "10", "1", null, null));
		assertEquals(1, mine.getRecords().size());
		assertEquals(first.getTopicID(), mine.getRecords().get(0).getTopicID());
	}
}
