package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.interlife.activity.CommunityDetailActivity;
import com.teldaza.interlife.activity.CommunitySearchListActivity;
import com.teldaza.interlife.activity.MainActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.MyCommunityActivity;
import com.teldaza.interlife.activity.SendCommunityActivity;
import com.teldaza.interlife.bean.Community;
import com.teldaza.interlife.bean.Replie;
import com.teldaza.interlife.db.CommunityDbHelper;
import com.teldaza.interlife.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Community jobs: feed tab, post detail, my posts, new post, search. */
public class CommunityTest extends AppTestBase {

	/** The tab shows the cached posts, then the server's; pull to refresh; load more after the last TopicID. */
	@Test
	public void feedShowsCacheThenServerRefreshesAndLoadsMoreByLastTopic() {
		// The ten posts made here are the newest on the server, so the first page of ten is
		// exactly these, newest first: "Feed tag 9" is on top and "Feed tag 0" is at the bottom.
		String other = otherUser();
		String tag = unique();
		for (int i = 0; i < 10; i++) {
			postAs(other, "Feed " + tag + " " + i, "<p>page filler</p>");
		}
		// The intent is kept so that the main screen can be started a second time with the same
		// stored account, as if the app were opened again.
		Intent toMain = registerForMain("community");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		ListView feed = openCommunityTab(main);
		waitUntil("the first page", () -> rows(feed).size() == 10);
		assertEquals("Feed " + tag + " 9", rows(feed).get(0).getTitle());
		// The page the app wrote to its local cache holds the same ids, in the same order, as the
		// page on screen.
		assertEquals(ids(rows(feed)), ids(new CommunityDbHelper(main).getCommunitys()));

		tapFooter(feed);
		// Loading more appends older posts after the last TopicID shown, so across both pages the
		// ids must fall strictly as numbers; a repeated or out-of-order id fails the loop below.
		waitUntil("the next page", () -> rows(feed).size() > 10);
		List<String> all = ids(rows(feed));
		for (int i = 1; i < all.size(); i++) {
			assertTrue(all.toString(), Long.parseLong(all.get(i)) < Long.parseLong(all.get(i - 1)));
		}

		String fresh = postAs(other, "Feed " + tag + " new", "<p>just posted</p>");
		// A refresh replaces the list with a fresh first page rather than adding to it, so the
		// size is back to 10 even after the extra page was loaded.
		pullToRefresh(feed);
		waitUntil("the new post on top", () -> fresh.equals(rows(feed).get(0).getTopicID()));
		assertEquals(10, rows(feed).size());

		// The app opened again: the cached page first, then the server's.
		String newer = postAs(other, "Feed " + tag + " newer", "<p>posted while away</p>");
		// This second screen gets its first rows from the cache, where fresh is on top. Only
		// afterwards does the server's answer put newer first.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// Stepping stops at the first filled list, so the cached top row can be checked before the
		// server's page replaces it.
		ListView feedAgain = openCommunityTabStepping(again);
		assertEquals(fresh, rows(feedAgain).get(0).getTopicID());
		waitUntil("the server's page", () -> newer.equals(rows(feedAgain).get(0).getTopicID()));
	}

	/**
	 * From a feed row: content, replies by five, like, reply, reply to a reply; back hands the
	 * like and reply counts to the row.
	 */
	@Test
	public void detailPagesRepliesLikesRepliesAndHandsCountsBackToTheFeed() {
		String other = otherUser();
		String tag = unique();
		String topic = postAs(other, "Detail " + tag, "<p>detail body " + tag + "</p>");
		List<String> replyIds = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			replyIds.add(replyAs(other, topic, "reply " + i));
		}
		MainActivity main = registerAndOpenMain("community");
		ListView feed = openCommunityTab(main);
		waitUntil("the post in the feed", () -> ids(rows(feed)).contains(topic));
		tapRow(feed, topic);
		// The intent is peeked before next() takes it, because receiveResult at the end needs the
		// very request the detail screen was started with.
		Intent request = shadowOf(main).peekNextStartedActivity();
		CommunityDetailActivity detail = next(main, CommunityDetailActivity.class);
		ListView replies = detail.findViewById(R.id.reply_lv);

		// Replies come five a page, newest first. Six replies give five rows topped by replyIds
		// index 5, and the footer then adds the oldest, index 0, as the sixth row.
		waitUntil("the first five replies", () -> replies(replies).size() == 5);
		WebView content = detail.findViewById(R.id.community_content);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("detail body " + tag));
		assertEquals(replyIds.get(5), replies(replies).get(0).getReplyID());
		tapFooter(replies);
		waitUntil("the sixth reply", () -> replies(replies).size() == 6);
		assertEquals(replyIds.get(0), replies(replies).get(5).getReplyID());

		click(detail, R.id.praise_rel);
		TextView likes = detail.findViewById(R.id.zancount_tv);
		// The like label is the send_like string followed by the count in brackets, here (1).
		waitUntil("the like", () -> likes.getText().toString().equals(detail.getString(R.string.send_like) + "(1)"));

		click(detail, R.id.comment_rel);
		type(detail, R.id.et_sendmessage, "my reply " + tag);
		click(detail, R.id.btn_send);
		waitUntil("my reply on top", () -> replies(replies).size() == 7);
		assertEquals("my reply " + tag, replies(replies).get(0).getContent());
		// praise_num shows the reply count in brackets: the six seeded replies plus this one make
		// (7).
		assertEquals("(7)", ((TextView) detail.findViewById(R.id.praise_num)).getText().toString());

		Replie target = replies(replies).get(1);
		// Adapter positions count the header rows, so data row 1 sits at 1 plus the header count.
		int position = 1 + replies.getHeaderViewsCount();
		replies.getAdapter().getView(position, null, replies).findViewById(R.id.comment_lin).performClick();
		type(detail, R.id.et_sendmessage, "answer " + tag);
		click(detail, R.id.btn_send);
		waitUntil("the answer on top", () -> replies(replies).size() == 8);
		assertEquals(target.getReplyID(), replies(replies).get(0).getReplyTo());
		// After the answer, the earlier row object reports Replied as "1".
		assertEquals("1", target.getReplied());

		String replyCount = ((TextView) detail.findViewById(R.id.praise_num)).getText().toString();
		// Back finishes the detail screen with a result, but Robolectric does not deliver it. The
		// test passes the result code and intent to the main screen itself, and the feed row must
		// then show the like and the reply count.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		Community row = rows(feed).get(ids(rows(feed)).indexOf(topic));
		assertEquals("1", row.getLiked());
		assertEquals(replyCount, "(" + row.getReplied() + ")");
	}

	/** A pull to refresh drops the reply picked to answer, so the next reply goes to the post. */
	@Test
	public void refreshDropsThePickedReplyAndTheNextReplyGoesToThePost() {
		String other = otherUser();
		String topic = postAs(other, "Refresh " + unique(), "<p>refresh me</p>");
		replyAs(otherUser(), topic, "first");
		replyAs(otherUser(), topic, "second");
		registerAndOpenMain("community");
		CommunityDetailActivity detail = launch(CommunityDetailActivity.class,
				new Intent().putExtra("communityId", topic));
		ListView replies = detail.findViewById(R.id.reply_lv);
		waitUntil("the replies", () -> replies(replies).size() == 2);
		TextView input = detail.findViewById(R.id.et_sendmessage);
		// With no reply picked, the hint is the one for replying to the post; it is kept to
		// compare against after the refresh.
		String toPost = input.getHint().toString();

		int position = 1 + replies.getHeaderViewsCount();
		replies.getAdapter().getView(position, null, replies).findViewById(R.id.comment_lin).performClick();
		// Picking a reply changes the hint to "@" followed by that reply's owner.
		assertEquals("@" + replies(replies).get(1).getOwner(), input.getHint().toString());
		replyAs(otherUser(), topic, "third");
		pullToRefresh(replies);
		waitUntil("the new reply", () -> replies(replies).size() == 3);
		assertEquals(toPost, input.getHint().toString());

		type(detail, R.id.et_sendmessage, "to the post");
		click(detail, R.id.btn_send);
		waitUntil("my reply on top", () -> replies(replies).size() == 4);
		// An empty ReplyTo means the reply went to the post itself, not to the reply picked before
		// the refresh.
		assertEquals("", replies(replies).get(0).getReplyTo());
	}

	/** From the tab's left button: my posts, then the posts I replied to. */
	@Test
	public void myCommunityListsMyPostsThenMyReplies() {
		MainActivity main = registerAndOpenMain("community");
		String me = MyApplication.getInstance().getUid();
		String tag = unique();
		String mine = postAs(me, "Mine " + tag, "<p>my own post</p>");
		String others = postAs(otherUser(), "Theirs " + tag, "<p>a post I answer</p>");
		replyAs(me, others, "my answer");
		openCommunityTab(main);
		click(main, R.id.topbar_left_btn);
		MyCommunityActivity my = next(main, MyCommunityActivity.class);
		ListView list = my.findViewById(R.id.community_lv);

		// Only the post written by this user is listed. The other user's post appears only after
		// switching to the replies list.
		waitUntil("my posts", () -> ids(rows(list)).equals(List.of(mine)));
		click(my, R.id.load_myreply);
		// Looper time is moved on 400 ms, because waitUntil runs only the tasks that are already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitUntil("the posts I replied to", () -> ids(rows(list)).equals(List.of(others)));
	}

	/**
	 * From the tab's right button: boards from the server, empty content refused, the post
	 * sent on the chosen board; the feed's next refresh shows it first.
	 */
	@Test
	public void newPostNeedsContentGoesToTheChosenBoardAndTopsTheRefreshedFeed() {
		MainActivity main = registerAndOpenMain("community");
		ListView feed = openCommunityTab(main);
		waitUntil("the feed", () -> rows(feed).size() > 0);
		click(main, R.id.topbar_right_btn);
		SendCommunityActivity send = next(main, SendCommunityActivity.class);
		GridView boards = send.findViewById(R.id.send_community_board_gv);
		// The server offers two boards, and the screen preselects the first, Questions.
		waitUntil("the boards", () -> boards.getAdapter().getCount() == 2);
		TextView board = send.findViewById(R.id.send_community_board);
		assertEquals(send.getString(R.string.post_board_str) + "Questions", board.getText().toString());

		type(send, R.id.send_community_title, "Empty");
		click(send, R.id.send_community_btn);
		// A title without content is refused with a toast, and the screen stays open.
		assertEquals(send.getString(R.string.content_not_null), latestToast());
		assertFalse(send.isFinishing());

		// Tapping the image of the board at index 1 selects Chat as the post's board.
		boards.getAdapter().getView(1, null, boards).findViewById(R.id.category_img).performClick();
		assertEquals(send.getString(R.string.post_board_str) + "Chat", board.getText().toString());
		String tag = unique();
		type(send, R.id.send_community_title, "New " + tag);
		type(send, R.id.send_community_content, "<p>hello " + tag + "</p>");
		click(send, R.id.send_community_btn);
		waitUntil("the screen to close", send::isFinishing);

		pullToRefresh(feed);
		waitUntil("the post on top", () -> ("New " + tag).equals(rows(feed).get(0).getTitle()));
		assertEquals("Chat", rows(feed).get(0).getTagName());
		// The new post's owner is shown as the stored user's nickname.
		assertEquals(UserInfoUtil.getInstance(main).getNikeName(), rows(feed).get(0).getOwner());
	}

	/** Post detail rules: an empty reply is refused; a post the user liked before opens as liked and cannot be liked again. */
	@Test
	public void detailRefusesEmptyReplyAndOpensAnEarlierLikeAsDone() {
		String topic = postAs(otherUser(), "Liked " + unique(), "<p>like me</p>");
		registerAndOpenMain("community");
		// The like is recorded straight at the backend before the screen opens, so the detail
		// screen can only learn of it from the server's answer.
		post("/app/api/bbs/like", "uID", MyApplication.getInstance().getUid(), "topicID", topic, "targetID", topic,
				"targetType", "0", "action", "1");
		CommunityDetailActivity detail = launch(CommunityDetailActivity.class,
				new Intent().putExtra("communityId", topic));
		TextView likes = detail.findViewById(R.id.zancount_tv);
		waitUntil("the post", () -> likes.getText().length() > 0);
		assertEquals(detail.getString(R.string.send_like) + "(1)", likes.getText().toString());
		// Once liked, the like button takes no taps, so the count cannot go past (1).
		assertFalse(detail.findViewById(R.id.praise_rel).isClickable());

		// Content of spaces only counts as empty, so no reply is sent and the count stays (0).
		type(detail, R.id.et_sendmessage, "   ");
		click(detail, R.id.btn_send);
		assertEquals(detail.getString(R.string.content_not_null), latestToast());
		assertEquals("(0)", ((TextView) detail.findViewById(R.id.praise_num)).getText().toString());
	}

	/** A keyword lists the matching posts, ten a page; a found post opens by its id. */
	@Test
	public void searchListsMatchingPostsPaged() {
		String other = otherUser();
		String keyword = "kw" + unique();
		// Eleven matching posts and one that does not match: the first page of ten starts with the
		// newest, "Found 10", and the footer adds "Found 0" as the eleventh row.
		for (int i = 0; i < 11; i++) {
			postAs(other, "Found " + i, "<p>about " + keyword + "</p>");
		}
		postAs(other, "Not found", "<p>about something else</p>");
		registerAndOpenMain("community");
		CommunitySearchListActivity search = launch(CommunitySearchListActivity.class, new Intent());
		ListView list = search.findViewById(R.id.community_lv);

		type(search, R.id.search_edt, keyword);
		click(search, R.id.search_btn);
		// The same 400 ms advance as after the replies button, so any task still waiting to run
		// gets its turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitUntil("the first page", () -> rows(list).size() == 10);
		assertEquals("Found 10", rows(list).get(0).getTitle());
		tapFooter(list);
		waitUntil("the last match", () -> rows(list).size() == 11);
		assertEquals("Found 0", rows(list).get(10).getTitle());

		tapRow(list, rows(list).get(3).getTopicID());
		CommunityDetailActivity detail = next(search, CommunityDetailActivity.class);
		WebView content = detail.findViewById(R.id.community_content);
		waitUntil("the found post", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains(keyword));
	}

	// ------------------------------------------------------------------------------------ helpers

	private static String unique() {
		// The first eight characters of a random UUID, short enough to fit in titles and search
		// keywords.
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/** Opens the community tab and returns its feed. */
	private static ListView openCommunityTab(MainActivity main) {
		FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
		// Robolectric's TabHost keeps no tab widget to tap: the tab is chosen on the host, as a tap would.
		tabHost.setCurrentTabByTag("community");
		// Idling runs the tab change, which attaches the fragment so that findFragmentByTag can
		// return it.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("community");
		assertNotNull(fragment);
		return fragment.getView().findViewById(R.id.community_lv);
	}

	/**
	 * Opens the tab running the main looper one message at a time, and stops at the message that
	 * first fills the list, so the server's answer, asked for only after it, cannot have come yet.
	 */
	private static ListView openCommunityTabStepping(MainActivity main) {
		FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag("community");
		long end = System.currentTimeMillis() + 15000;
		ListView[] feed = new ListView[1];
		// One main-looper task runs per turn, and the loop ends at the first turn where the feed
		// has rows, before any later task can put the server's page in.
		while (feed[0] == null || rows(feed[0]).isEmpty()) {
			assertTrue("timed out waiting for the cached posts", System.currentTimeMillis() < end);
			if (feed[0] == null) {
				Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("community");
				// The fragment or its view may not exist until the tab transaction has run. Once
				// the list is found, continue checks its rows without running another task.
				if (fragment != null && fragment.getView() != null) {
					feed[0] = fragment.getView().findViewById(R.id.community_lv);
					continue;
				}
			}
			// An idle looper has no task due, so the thread sleeps and lets background threads
			// post the cache load.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return feed[0];
	}

	/** The posts a list shows, in order. */
	private static List<Community> rows(ListView list) {
		return items(list);
	}

	/** The replies the detail screen shows, in order. */
	private static List<Replie> replies(ListView list) {
		return items(list);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<T> items = new ArrayList<>();
		// Header and footer rows are skipped: with one header, ten posts and one footer, the count
		// is 12 and items reads positions 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			items.add((T) adapter.getItem(i));
		}
		return items;
	}

	private static List<String> ids(List<Community> posts) {
		List<String> ids = new ArrayList<>();
		for (Community post : posts) {
			ids.add(post.getTopicID());
		}
		return ids;
	}

	/** Taps the load-more footer of an XListView. */
	private static void tapFooter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The load-more footer is the adapter's last position, and a tap goes to its first child
		// view.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls an XListView down past its header and lets go. */
	private static void pullToRefresh(ListView list) {
		// The touch events share one down time t and are 10 ms apart. They press at y 10, drag to
		// 200 and then 500, and let go at 500, a long pull down.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 500, 0));
		// Idling lets the refresh that the release starts post its request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of a post in a list. */
	private static void tapRow(ListView list, String topicId) {
		List<Community> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (topicId.equals(rows.get(i).getTopicID())) {
				int position = i + list.getHeaderViewsCount();
				// The adapter position doubles as the item id passed to the click.
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
				return;
			}
		}
		// The message lists the ids on screen, to show which posts the list held instead.
		throw new AssertionError("no row for post " + topicId + " in " + ids(rows));
	}

	// ---------------------------------------------------- other forum users, straight to the backend

	/** Registers another forum user and returns its uid. */
	private static String otherUser() {
		// The new user's uid is read from User.Uid in the register answer.
		return post("/life/user/register", "email", "other-" + unique() + "@example.com", "password", "pw")
				.getAsJsonObject("User").get("Uid").getAsString();
	}

	/** Replies as that user to a post; returns the new ReplyID. */
	private static String replyAs(String uid, String topicId, String content) {
		// targetID is sent empty; the new reply's id is read from Reply.ReplyID in the answer.
		return post("/app/api/bbs/reply", "uID", uid, "topicID", topicId, "targetID", "", "content", content)
				.getAsJsonObject("Reply").get("ReplyID").getAsString();
	}

	/** Posts as that user on board 18 and returns the new TopicID. */
	private static String postAs(String uid, String title, String content) {
		// The post goes in with borderID "18", and the new TopicID is read from Topic.TopicID in
		// the answer.
		return post("/app/api/bbs/post", "uID", uid, "title", title, "content", content, "borderID", "18")
				.getAsJsonObject("Topic").get("TopicID").getAsString();
	}
}
