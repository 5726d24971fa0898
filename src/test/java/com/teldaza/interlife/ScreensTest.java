/*
 * Starts every activity declared in the manifest under Robolectric, once for each set of extras
 * registered for it, and gathers every failure into one message instead of stopping at the first.
 * The test method first builds real preconditions through the app's own services and database
 * helpers: a course, a system and a friend message, and a saved failed payment. It then registers
 * intent suppliers per simple class name in callers. Each start builds the activity and waits in
 * settle until the main looper, both worker pools and every app thread are quiet. Throws caught on
 * background threads by the handler installed in collectBackgroundCrashes are then moved into
 * failures under that screen's name.
 */
package com.teldaza.interlife;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.CommunityBean;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonBean;
import com.teldaza.interlife.bean.LessonDbBean;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.bean.MessageListBean;
import com.teldaza.interlife.bean.PayMent;
import com.teldaza.interlife.bean.PaymentMsgBean;
import com.teldaza.interlife.db.LessonDbHelper;
import com.teldaza.interlife.db.PaymentDBHelper;
import com.teldaza.interlife.db.UserLaterRecordDbHelper;
import com.teldaza.interlife.service.CommunityService;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.service.AudioPlayerService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

/**
 * Every activity of the manifest starts, with the extras its callers pass, without throwing
 * (the checkpoint screens start in StudyScreensTest, from a lesson's map).
 */
public class ScreensTest extends AppTestBase {

	/**
	 * Keyed by simple class name, in registration order. Suppliers run only inside start, so a
	 * throw while building extras (for example an empty list in firstLesson) is recorded as that
	 * screen's failure instead of ending the whole test.
	 */
	private final Map<String, List<Supplier<Intent>>> callers = new LinkedHashMap<>();
	/**
	 * Accumulates across all starts; the test fails once at the end, listing the count and every
	 * entry.
	 */
	private final List<String> failures = new ArrayList<>();

	@Test
	public void everyScreenOfTheManifestStartsWithItsCallersExtras() throws Exception {
		MyApplication app = MyApplication.getInstance();
		ActivityInfo[] declared = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		assertTrue("the manifest declares activities", declared != null && declared.length > 0);
		// These values are fetched once, before any screen starts, so a throw here fails the whole
		// test rather than one screen; the returned intent's course extra is reused by every
		// lesson supplier below.
		Intent toMain = registerForMain("screens");
		LessonBaseBean course = (LessonBaseBean) toMain.getSerializableExtra("course");
		MessageList message = firstMessage(app, "system");
		MessageList bbsMessage = firstMessage(app, "friend");
		PayMent payment = failedPayment(app);
		caller("MainActivity", () -> new Intent().putExtra("course", course));
		// Each LessonActivity supplier calls firstLesson again, so each start refetches, resaves
		// and republishes the lesson tree instead of inheriting state left by the previous start.
		caller("LessonActivity", () -> new Intent().putExtra("lesson", firstLesson(app, course))
				.putExtra("courseParentId", course.getParentID()));
		caller("LessonActivity", () -> new Intent().putExtra("lesson", firstLesson(app, course))
				.putExtra("courseParentId", course.getParentID()).putExtra("CONTINUE_FLAG", 2));
		// Third lesson start: CONTINUE_FLAG 1 together with a stored course record, where the
		// first start has no flag and the second has flag 2.
		caller("LessonActivity", () -> {
			LessonBaseBean lesson = firstLesson(app, course);
			// the place left last, as StudyBaseActivity.saveUserLaterRecord stores it and MainFragment reads it
			UserLaterRecordDbHelper records = new UserLaterRecordDbHelper(app);
			records.insertOrUpdateUserRecord(app.getUid(), lesson.getCid(), lesson.getParentID(), lesson.getLid(), "1002");
			Bundle bundle = new Bundle();
			// The record is read back by uid and the course's cid, not the lesson's, and is passed
			// in a Bundle under course_record alongside the other extras.
			bundle.putSerializable("course_record", records.getUserStudyRecord(app.getUid(), course.getCid()));
			return new Intent().putExtra("lesson", lesson).putExtra("courseParentId", course.getParentID())
					.putExtras(bundle).putExtra("CONTINUE_FLAG", 1);
		});
		caller("CourseSelectActivity", () -> new Intent().putExtra("flag", 1));
		caller("BuyGoodsActivity", Intent::new);
		caller("BuyGoodsActivity", () -> new Intent().putExtra("flag", 1));
		caller("CommunityDetailActivity", () -> new Intent().putExtra("community", firstPost(app)));
		caller("CommunityDetailActivity", () -> new Intent().putExtra("communityId", bbsMessage.getTargetID()));
		caller("MessageListDetailActivity", () -> new Intent().putExtra("message", message).putExtra("index", 0));
		caller("FacebookShareActivity", Intent::new);
		caller("FacebookShareActivity", () -> new Intent().putExtra("flag", 1)
				.putExtra("title", message.getTitle()).putExtra("link", message.getLink()));
		caller("SharedDialogActivity", () -> new Intent().putExtra("flag", 0));
		caller("SharedDialogActivity", () -> new Intent().putExtra("flag", 1)
				.putExtra("title", message.getTitle()).putExtra("link", message.getLink()));
		caller("ShowUrlActivity", () -> new Intent().putExtra("title", app.getString(R.string.viponly))
				.putExtra("url", "http://www.learning.example/" + app.getLanguage() + "/vip/intro?product=hsk"));
		caller("PaymentFailedActivity", () -> {
			Bundle bundle = new Bundle();
			bundle.putSerializable("payment", payment);
			return new Intent().putExtras(bundle);
		});

		for (ActivityInfo info : declared) {
			// Strips the package, e.g. com.teldaza.interlife.activity.MainActivity becomes
			// MainActivity; this is why callers is keyed by simple names, and two activities with
			// the same simple name would share suppliers.
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			if (name.startsWith("Study")) {
				continue; // StudyScreensTest starts these from lesson 101's checkpoints, as the lesson screen does
			}
			// A screen with no registered caller is started once with an empty Intent.
			List<Supplier<Intent>> intents = callers.getOrDefault(name, List.of(Intent::new));
			for (Supplier<Intent> intent : intents) {
				start(info.name, intent);
			}
		}
		if (!failures.isEmpty()) {
			fail(failures.size() + " screen start(s) failed:\n" + String.join("\n", failures));
		}
	}

	/**
	 * Appends rather than replaces, so a name registered twice (LessonActivity three times) is
	 * started once per supplier, in order.
	 */
	private void caller(String screen, Supplier<Intent> intent) {
		callers.computeIfAbsent(screen, k -> new ArrayList<>()).add(intent);
	}

	/**
	 * Catching Throwable also records Errors and AssertionErrors from the start; the finally block
	 * runs on success too, so background throws collected up to this point are charged to this
	 * screen.
	 */
	@SuppressWarnings("unchecked")
	private void start(String className, Supplier<Intent> extras) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
			// The component is set after the supplier runs, so suppliers only provide extras.
			Intent intent = extras.get().setClassName(MyApplication.getInstance(), className);
			Robolectric.buildActivity(type, intent).setup();
			settle(className);
		} catch (Throwable e) {
			failures.add(className + ": " + trace(e));
		} finally {
			// Synchronized because the handler adds to this list on whichever thread threw.
			synchronized (crashes) {
				for (Throwable crash : crashes) {
					failures.add(className + " (background thread): " + trace(crash));
				}
				crashes.clear();
			}
		}
	}

	/** A throw on a background thread ends the process on a device. */
	private final List<Throwable> crashes = new ArrayList<>();

	/**
	 * Saved so stopCollecting can restore it; otherwise later tests in the same JVM would keep
	 * reporting into this test's list.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;

	@Before
	public void collectBackgroundCrashes() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			synchronized (crashes) {
				crashes.add(e);
			}
		});
	}

	@After
	public void stopCollecting() {
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
	}

	/**
	 * Runs the main looper until nothing is due on it and no background work of the app is left:
	 * the worker pools (AsyncTask's and ThreadPoolUtil's) hold no task and no other thread runs app
	 * code (the audio service's progress loop aside, which runs as long as a sound plays).
	 */
	private static void settle(String what) {
		// Each pass idles the main looper first, because posted callbacks can submit background
		// tasks and background tasks can post back; the condition holds only when all four checks
		// pass in the same pass.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		waitUntil("background work of " + what, () -> {
			main.idle();
			// isIdle comes last so that anything the background work posted while the pools were
			// being checked keeps the wait going.
			return idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(threadPoolUtilPool()) && noAppThread() && main.isIdle();
		});
	}

	private static Executor threadPoolUtilPool() {
		try {
			// Reads the private field named pool on the singleton by reflection; if the field is
			// renamed or removed, this throws AssertionError and settle fails.
			java.lang.reflect.Field pool = ThreadPoolUtil.class.getDeclaredField("pool");
			pool.setAccessible(true);
			return (Executor) pool.get(ThreadPoolUtil.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean idle(Executor executor) {
		// Both counts are needed: a queued task has not started yet, and a running task has
		// already left the queue; a pool that is not a ThreadPoolExecutor throws
		// ClassCastException here.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private static boolean noAppThread() {
		// A thread counts as app work when any frame on its stack belongs to the app's package.
		// startsWith also excludes the audio service's nested classes, such as
		// AudioPlayerService$1.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The test thread is skipped because its own stack always holds this test class, which
			// lives in the app's package.
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.teldaza.interlife.") && !name.startsWith(AudioPlayerService.class.getName())) {
					return false;
				}
			}
		}
		return true;
	}

	/** The first lines of the throw and of its root cause. */
	private static String trace(Throwable e) {
		Throwable root = e;
		// Walks down to the deepest cause; the self-cause check stops on an exception that names
		// itself as its own cause.
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		// Twelve lines of the outer throw, plus eight of the root when it differs; e.g. a
		// RuntimeException wrapping an IOException reports both, while a lone exception reports
		// only its own lines.
		return firstLines(e, 12) + (root == e ? "" : "root cause: " + firstLines(root, 8));
	}

	private static String firstLines(Throwable e, int count) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		String[] lines = out.toString().split("\n");
		StringBuilder shortTrace = new StringBuilder();
		for (int i = 0; i < Math.min(lines.length, count); i++) {
			shortTrace.append(lines[i]).append('\n');
		}
		return shortTrace.toString();
	}

	// --------------------------------------------------- preconditions, through the app's own classes

	/** The first lesson as MainFragment lists it and hands it on (lessons saved and read back, tree published). */
	private static LessonBaseBean firstLesson(MyApplication app, LessonBaseBean course) {
		// Fetches the course's lessons, saves them, reads them back for language, cid and uid, and
		// publishes that list before picking the first child of the first parent; an empty list
		// throws IndexOutOfBoundsException.
		LessonBean lessonBean = HttpUtils.getResult(LessonBean.class, new CourseService()
				.getOkLessonListByCid(app.getUid(), app.getLanguage(), app.getProductId(), course.getCid()));
		LessonDbHelper helper = new LessonDbHelper(app);
		helper.saveLessons(lessonBean.getRecords());
		List<LessonDbBean> lessons = helper.queryAllLesson(app.getLanguage(), course.getCid(), app.getUid());
		StudyConstantUtils.getInstance().setLessonDbBeans(lessons);
		LessonBaseBean lesson = lessons.get(0).getSubs().get(0);
		lesson.setParentIndex(0);
		lesson.setSubIndex(0);
		return lesson;
	}

	private static MessageList firstMessage(MyApplication app, String type) {
		MessageListBean bean = HttpUtils.getResult(MessageListBean.class, new NetWorkService()
				.getMessage("", "50", app.getUid(), app.getLanguage(), app.getProductId(), type, "2"));
		// Takes the first message of the reply; no message of that type throws here, before any
		// screen starts.
		return bean.getResults().getMessages().get(0);
	}

	private static Community firstPost(MyApplication app) {
		CommunityBean bean = HttpUtils.getResult(CommunityBean.class, new CommunityService()
				.getCommunityLi(app.getUid(), app.getLanguage(), "LiveCourse_Android", "", "10", "0", null, null));
		return bean.getRecords().get(0);
	}

	/**
	 * A money order for VIP card 1 whose result could not be submitted, as
	 * PayMentBaseActivity.createPayment builds it and showPaymentFailed saves it before it starts
	 * PaymentFailedActivity.
	 */
	private static PayMent failedPayment(MyApplication app) {
		// A real order id is requested from the server first; the remaining fields are fixed
		// values, and the payment is saved before being returned, so PaymentFailedActivity gets
		// the same object that is stored.
		PaymentMsgBean msg = HttpUtils.getResult(PaymentMsgBean.class, new NetWorkService()
				.getCallToPaymentMsg(app.getUid(), app.getProductId(), app.getLanguage(), "1", "0"));
		PayMent ment = new PayMent();
		ment.setOrderID(msg.getOrder().getOrderID());
		ment.setUserID(app.getUid());
		ment.setOrderType("1");
		ment.setCurrency("USD");
		ment.setPrice(9.99);
		ment.setCardId("1");
		ment.setHsNum("0");
		ment.setProduct("1");
		ment.setActualAmount("9.99");
		ment.setTimeStamp(Utils.getTimestamp());
		new PaymentDBHelper(app).savePaymentMsg(ment, 1);
		return ment;
	}
}
