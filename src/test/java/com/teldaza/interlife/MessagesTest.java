package com.teldaza.interlife;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.interlife.activity.CommunityDetailActivity;
import com.teldaza.interlife.activity.FacebookShareActivity;
import com.teldaza.interlife.activity.MainActivity;
import com.teldaza.interlife.activity.MessageListActivity;
import com.teldaza.interlife.activity.MessageListDetailActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.SharedDialogActivity;
import com.teldaza.interlife.bean.MessageList;
import com.teldaza.interlife.db.MessageListDbHelper;
import com.teldaza.interlife.utils.SharedPreferenceUtils;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Messages: the unread badge on the study tab, the message centre, reading a
 * message and a BBS message opening its post, run against the backend stand-in. A new account sees
 * four unread messages: its own welcome ("Hello, ...", system) and the three broadcast ones
 * ("Someone replied to a post" BBS/friend, "Study tip" teacher, "Welcome to the course" system),
 * newest first.
 */
public class MessagesTest extends AppTestBase {

	@Test
	public void studyTabBadgeSendsPendingStatusesAndShowsTheCountFromTheServer() {
		ActivityController<MainActivity> main = signUp();
		TextView badge = main.get().findViewById(R.id.topbar_flag);
		waitUntil("the badge to show 4", () -> badge.getVisibility() == View.VISIBLE && "4".equals(badge.getText().toString()));

		MessageListActivity centre = openCentre(main.get());
		int tip = shown(centre).get(2).getMessageID();
		int reply = shown(centre).get(1).getMessageID();
		centre.finish();
		// An update that did not reach the server stays in the local table: a delete as viewed 3,
		// a read as viewed 2.
		String uid = MyApplication.getInstance().getUid();
		MessageListDbHelper db = new MessageListDbHelper(main.get());
		db.updateMessageListStatus(3, uid, String.valueOf(tip));
		db.updateMessageListStatus(2, uid, String.valueOf(reply));
		// The study tab asks again only when more than 100 s have passed since the last answer.
		SharedPreferenceUtils.getInstance(main.get()).setSharedLongKey("getMessageTime", System.currentTimeMillis() - 101000L);

		main.pause().resume();
		waitUntil("the badge to show 2", () -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(2, storedCount());
	}

	@Test
	public void messageCentreListsFiltersByTypeAndRefreshesFromTheServer() {
		ActivityController<MainActivity> main = signUp();
		MessageListActivity centre = openCentre(main.get());
		assertEquals(Arrays.asList("system", "friend", "teacher", "system"), typesOf(shown(centre)));
		assertEquals("Welcome to the course", shown(centre).get(3).getTitle());

		click(centre, R.id.addbtn);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.msgtype_select).getVisibility());
		click(centre, R.id.sys_lin);
		waitUntil("the system messages", () -> typesOf(shown(centre)).equals(Arrays.asList("system", "system")));
		click(centre, R.id.teacher_lin);
		waitUntil("the teacher's message", () -> titlesOf(shown(centre)).equals(Arrays.asList("Study tip")));
		click(centre, R.id.friend_lin);
		waitUntil("the friend's message", () -> titlesOf(shown(centre)).equals(Arrays.asList("Someone replied to a post")));
		click(centre, R.id.all_lin);
		waitUntil("all messages", () -> shown(centre).size() == 4);

		// Read on another device: only the server knows until the list is pulled down.
		int tip = shown(centre).get(2).getMessageID();
		fromAnotherDevice("/app/api/message/update", "messages", tip + "|-1|1");
		pullToRefresh(centre);
		waitUntil("the tip to come back read", () -> shown(centre).get(2).getViewed() == 1);
		assertEquals(1, localRow(centre, tip).getViewed());
	}

	@Test
	public void statusRulesForReadDeletedPendingAndTheCountFloor() {
		ActivityController<MainActivity> main = signUp();
		MessageListActivity centre = openCentre(main.get());
		waitUntil("the stored count 4", () -> storedCount() == 4);

		// Read: opening an unread message lowers the count once; opening it again sends nothing.
		int tip = shown(centre).get(2).getMessageID();
		tap(centre, 2);
		waitUntil("the tip to show read", () -> shown(centre).get(2).getViewed() == 1);
		assertEquals(1, localRow(centre, tip).getViewed());
		assertEquals(3, storedCount());
		tap(centre, 2);
		waitForBackgroundWork();
		assertEquals(3, storedCount());

		// Deleted: a read message leaves the unread count as it is, an unread one lowers it; the
		// server lists neither again.
		swipeDelete(centre, 2);
		assertEquals(3, shown(centre).size());
		waitUntil("the tip's row to go", () -> localRow(centre, tip) == null);
		assertEquals(3, storedCount());
		int welcome = shown(centre).get(2).getMessageID();
		swipeDelete(centre, 2);
		waitUntil("the welcome's row to go", () -> localRow(centre, welcome) == null);
		assertEquals(2, storedCount());
		assertEquals("2", fromAnotherDevice("/app/api/message/count", "messages", "").get("Quantity").getAsString());
		assertEquals(2, fromAnotherDevice("/app/api/message/list", "type", "all").getAsJsonObject("Results")
				.getAsJsonArray("Messages").size());

		// Pending: a read left unsent in the local table (viewed 2) goes with the next pull-down,
		// and the count comes back from the server.
		int hello = shown(centre).get(0).getMessageID();
		new MessageListDbHelper(centre).updateMessageListStatus(2, MyApplication.getInstance().getUid(), String.valueOf(hello));
		pullToRefresh(centre);
		waitUntil("the hello to come back read", () -> shown(centre).get(0).getViewed() == 1);
		assertEquals(1, storedCount());
		assertEquals(1, localRow(centre, hello).getViewed());

		// Floor: a stored count already at 0 stays 0 when another message is read.
		SharedPreferenceUtils.getInstance(centre).setSharedKey("msg_count", 0);
		tap(centre, 1);
		waitUntil("the reply to show read", () -> shown(centre).get(1).getViewed() == 1);
		assertEquals(0, storedCount());
	}

	@Test
	public void readingAMessageLoadsItsLinkSendsReadOnceAndOffersBothShares() {
		ActivityController<MainActivity> main = signUp();
		MessageListActivity centre = openCentre(main.get());
		waitUntil("the stored count 4", () -> storedCount() == 4);
		MessageList tip = shown(centre).get(2);
		assertEquals(backend().baseUrl() + "/pages/message/" + tip.getMessageID(), tip.getLink());

		tap(centre, 2);
		MessageListDetailActivity detail = Robolectric.buildActivity(MessageListDetailActivity.class,
				acrossProcesses(started(centre, MessageListDetailActivity.class))).setup().get();
		WebView page = detail.findViewById(R.id.wv_message);
		assertEquals(tip.getLink(), shadowOf(page).getLastLoadedUrl());
		waitUntil("the tip to show read", () -> shown(centre).get(2).getViewed() == 1);
		assertEquals(3, storedCount());
		// The page loads, then a frame of it: onPageFinished comes twice.
		finishLoading(page);
		finishLoading(page);
		waitForBackgroundWork();
		assertEquals(3, storedCount());
		assertEquals("3", fromAnotherDevice("/app/api/message/count", "messages", "").get("Quantity").getAsString());

		String[] choices = detail.getResources().getStringArray(R.array.shared_array);
		assertArrayEquals(choices, shadowOf(share(detail)).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent facebook = started(detail, FacebookShareActivity.class);
		assertEquals(1, facebook.getIntExtra("flag", 0));
		assertEquals("Study tip", facebook.getStringExtra("title"));
		assertEquals(tip.getLink(), facebook.getStringExtra("link"));

		// Without the Weibo app the second choice opens nothing.
		shadowOf(share(detail)).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(detail).getNextStartedActivity());
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(detail.getPackageManager()).installPackage(weibo);
		shadowOf(share(detail)).clickOnItem(1);
		Intent weiboShare = started(detail, SharedDialogActivity.class);
		assertEquals(1, weiboShare.getIntExtra("flag", 0));
		assertEquals("Study tip", weiboShare.getStringExtra("title"));
		assertEquals(tip.getLink(), weiboShare.getStringExtra("link"));

		buttonOf(detail, "Back").performClick();
		assertTrue(detail.isFinishing());
		assertFalse(centre.isFinishing());
	}

	@Test
	public void bbsMessageOpensItsPostByTopicId() {
		ActivityController<MainActivity> main = signUp();
		MessageListActivity centre = openCentre(main.get());
		MessageList reply = shown(centre).get(1);
		assertEquals("BBS", reply.getTypeName());

		tap(centre, 1);
		CommunityDetailActivity post = next(centre, CommunityDetailActivity.class);
		assertEquals(reply.getTargetID(), post.getIntent().getStringExtra("communityId"));
		TextView owner = post.findViewById(R.id.msg_title);
		waitUntil("the post's owner", () -> "Teacher Li".equals(owner.getText().toString()));
		WebView content = post.findViewById(R.id.community_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Say <b>\u4f60\u597d</b>"));
	}

	@Test
	public void aRefreshTheServerRefusesKeepsTheStoredMessages() {
		MessageListActivity centre = centreOfAnAccountTheServerDoesNotKnow();
		assertEquals(Arrays.asList("Study tip"), titlesOf(shown(centre)));
		assertNotNull(localRow(centre, 2));
		assertEquals(centre.getString(R.string.error_network_unavailable), latestToast());

		pullToRefresh(centre);
		waitForBackgroundWork();
		assertEquals(Arrays.asList("Study tip"), titlesOf(shown(centre)));
		assertNotNull(localRow(centre, 2));
	}

	@Test
	public void aReadTheServerRefusesStaysStoredAsUnsent() {
		MessageListActivity centre = centreOfAnAccountTheServerDoesNotKnow();
		tap(centre, 0);
		started(centre, MessageListDetailActivity.class);
		waitForBackgroundWork();
		// Read here, not yet on the server: kept as viewed 2 for the next pull-down to send.
		MessageList row = localRow(centre, 2);
		assertNotNull("the read message's row", row);
		assertEquals(2, row.getViewed());
	}

	/**
	 * A task still running after a test would recreate the singletons the next test starts without;
	 * the test's own background work ends first.
	 */
	@After
	public void endBackgroundWork() {
		waitForBackgroundWork();
	}

	// ------------------------------------------------------------------------------------- helpers

	/** Registers a new account through the register screen and starts the main screen it opens. */
	private ActivityController<MainActivity> signUp() {
		return Robolectric.buildActivity(MainActivity.class, registerForMain("msg")).setup();
	}

	/** Opens the message centre from the study tab's left button and waits for the server's list. */
	private MessageListActivity openCentre(Activity main) {
		click(main, R.id.topbar_left_btn);
		MessageListActivity centre = next(main, MessageListActivity.class);
		waitUntil("the server's messages", () -> shown(centre).size() == 4);
		return centre;
	}

	/**
	 * The message centre of a signed-in account whose uid (1) the stand-in never gave out, so it
	 * answers every message request unsuccessful ("Unknown user"); one unread message is stored
	 * from before. Returns once the centre's first refresh is answered.
	 */
	private MessageListActivity centreOfAnAccountTheServerDoesNotKnow() {
		user().setUserInfo("1", "gone@example.com", "gone", "", true, 0);
		MessageList tip = new MessageList();
		tip.setMessageID(2);
		tip.setType("teacher");
		tip.setTypeName("Teacher");
		tip.setTitle("Study tip");
		tip.setSummary("Listen twice.");
		tip.setIcon("");
		new MessageListDbHelper(MyApplication.getInstance()).saveOrUpdateMassages(Arrays.asList(tip), "1");
		MessageListActivity centre = launch(MessageListActivity.class, new Intent());
		waitForBackgroundWork();
		return centre;
	}

	/**
	 * The intent as another activity receives it on a device: its extras go through a Parcel, so a
	 * Serializable extra arrives as a copy, not as the sender's object.
	 */
	private static Intent acrossProcesses(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/** The messages the centre's list shows, in order. */
	private static List<MessageList> shown(MessageListActivity centre) {
		ListView list = centre.findViewById(R.id.msg_lv);
		ListAdapter rows = unwrap(list.getAdapter());
		List<MessageList> messages = new ArrayList<MessageList>();
		for (int i = 0; i < rows.getCount(); i++) {
			messages.add((MessageList) rows.getItem(i));
		}
		return messages;
	}

	private static int storedCount() {
		return SharedPreferenceUtils.getInstance(MyApplication.getInstance()).getSharedKeyInt("msg_count");
	}

	private static List<String> typesOf(List<MessageList> messages) {
		List<String> types = new ArrayList<String>();
		for (MessageList message : messages) {
			types.add(message.getType());
		}
		return types;
	}

	private static List<String> titlesOf(List<MessageList> messages) {
		List<String> titles = new ArrayList<String>();
		for (MessageList message : messages) {
			titles.add(message.getTitle());
		}
		return titles;
	}

	/** The local row of a message with its viewed state, or null when the table holds none. */
	private static MessageList localRow(Activity activity, int messageId) {
		MessageListDbHelper db = new MessageListDbHelper(activity);
		String uid = MyApplication.getInstance().getUid();
		List<MessageList> rows = new ArrayList<MessageList>(db.queryMsgListByUid(uid, 50, 0, "all"));
		rows.addAll(db.queryUpdateMsgListByUid(uid));
		for (MessageList row : rows) {
			if (row.getMessageID() == messageId) {
				return row;
			}
		}
		return null;
	}

	/** Posts to the backend stand-in for the signed-in user, as the same account on another device. */
	private static JsonObject fromAnotherDevice(String path, String key, String value) {
		return post(path, "apkey", "", "language", "en", "version", "2", "productID", MyApplication.getInstance().getProductId(),
				"uID", MyApplication.getInstance().getUid(), key, value);
	}

	private static ListView listOf(MessageListActivity centre) {
		ListView list = centre.findViewById(R.id.msg_lv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return list;
	}

	/** The row view of the index-th shown message, scrolled to the top of the list. */
	private static View rowOf(ListView list, int index) {
		list.setSelection(index + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View row = list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertNotNull("row " + index + " on screen", row);
		return row;
	}

	private static void tap(MessageListActivity centre, int index) {
		ListView list = listOf(centre);
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(rowOf(list, index), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(ListView list, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Slides the row left to open its menu and taps the menu's delete item. */
	private static void swipeDelete(MessageListActivity centre, int index) {
		ListView list = listOf(centre);
		View row = rowOf(list, index);
		drag(list, list.getWidth() - 10, row.getTop() + row.getHeight() / 2f, -list.getWidth() / 2f, 0);
		View menu = ((ViewGroup) row).getChildAt(1);
		assertTrue("menu open", row.getScrollX() > 0);
		((ViewGroup) menu).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top and lets go. */
	private static void pullToRefresh(MessageListActivity centre) {
		ListView list = listOf(centre);
		drag(list, list.getWidth() / 2f, 5, 0, list.getHeight() / 2f);
	}

	/** The page in the WebView finishes loading, as the platform reports it to the WebViewClient. */
	private static void finishLoading(WebView page) {
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until no AsyncTask is queued or running and the main looper has nothing left, seen on two
	 * checks in a row (a task just handed to the pool is briefly neither queued nor running). Used
	 * where nothing more should happen; where something should, the tests wait for it.
	 */
	private static void waitForBackgroundWork() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] idleChecks = new int[1];
		waitUntil("background work to end", () -> {
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			idleChecks[0] = idle ? idleChecks[0] + 1 : 0;
			return idleChecks[0] >= 2;
		});
	}

	/** Taps the share button and returns the choice dialog it shows. */
	private static AlertDialog share(MessageListDetailActivity detail) {
		buttonOf(detail, detail.getString(R.string.share)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
