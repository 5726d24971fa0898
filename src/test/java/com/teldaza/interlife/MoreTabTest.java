/*
 * Robolectric tests for the More tab of MainActivity, each run against a shared fake backend and
 * payment provider. Each test opens the main screen as a registered user or a guest, or starts one
 * of the tab's target activities directly. It brings the tab forward with moreTab, clicks an entry
 * and checks the intent, dialog, pop-up, toast, stored preferences or user record that follows.
 * The user record, backend and provider answer are shared between tests, so the @After method puts
 * the server version and provider answer back after every test. Launching, waiting and navigation
 * helpers such as next, launch and waitUntil are inherited from AppTestBase.
 */
package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.teldaza.interlife.activity.AboutUsActivity;
import com.teldaza.interlife.activity.AppRecommendActivity;
import com.teldaza.interlife.activity.FacebookShareActivity;
import com.teldaza.interlife.activity.GuestRegisterActivity;
import com.teldaza.interlife.activity.LoginActivity;
import com.teldaza.interlife.activity.MainActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.MyOrderActivity;
import com.teldaza.interlife.activity.SharedDialogActivity;
import com.teldaza.interlife.activity.StartPageActivity;
import com.teldaza.interlife.utils.Constant;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.UUID;

import paymentprovider.PaidForTests;

/**
 * The More tab of MainActivity: profile header, log out, about, language, rate and
 * feedback, update, recommended apps, guest profile, share, clear cache and my orders.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class MoreTabTest extends AppTestBase {

	/**
	 * Runs after every test, whether it passed or failed, so a newer server version or a paid
	 * provider answer set by one test cannot change the next one.
	 */
	@After
	public void backendAndProviderAsAtStart() {
		PaidForTests.setAnswerPaid(false);
		// Under this server version the plain update check ends in the "latest version" toast; the
		// update test raises it to 99.0 and relies on this reset.
		backend().setLatestVersion("1.0.7");
	}

	/** An account's name, gold, VIP badge and end time; a guest's word and create-profile entry. */
	@Test
	public void headerShowsAccountsNameGoldAndVip() {
		// The account registered here is the one whose name heads the tab; its name is read before
		// the purchases change the user record.
		registerAndOpenMain("more");
		String name = user().getNikeName();
		// Buying gold and then VIP both write to the user record that the new MainActivity reads
		// below.
		buyGold(1);
		buyVip(buyVipScreen());
		// A fresh MainActivity is started through the start page so its header is built from the
		// user after the purchases.
		MainActivity main = newMain();
		View more = moreTab(main);

		assertEquals(name, text(more, R.id.setting_user_name_value));
		assertEquals(View.VISIBLE, more.findViewById(R.id.person_img).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.setting_create_profile).getVisibility());
		// The payments tests show that buyGold(1) gives 1000 gold and that buying VIP with that
		// gold leaves 10.
		assertEquals("10", text(more, R.id.setting_hsbi_value));
		assertEquals(View.VISIBLE, more.findViewById(R.id.setting_user_vip_value).getVisibility());
		// The end line is the VIP-over-time label with the formatted end timestamp added directly
		// after it, with no separator.
		assertEquals(main.getString(R.string.vip_overtime_str) + Utils.formatSystemTimeStamp(user().getVipEndTime()),
				text(more, R.id.setting_user_vip_over_time));

		// The same main instance is reused for strings only; the guest's tab comes from a new
		// guest session, which holds no gold.
		View guest = moreTab(guestOnMain());
		assertEquals(main.getString(R.string.tourist_str), text(guest, R.id.setting_user_name_value));
		assertEquals(View.GONE, guest.findViewById(R.id.person_img).getVisibility());
		assertEquals(View.VISIBLE, guest.findViewById(R.id.setting_create_profile).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.setting_user_vip_value).getVisibility());
		assertEquals("0", text(guest, R.id.setting_hsbi_value));
	}

	/** Log out clears the stored user, closes the Facebook session, clears the Weibo token, opens login. */
	@Test
	public void logOutClearsUserAndSessionsAndOpensLogin() {
		MainActivity main = registerAndOpenMain("more");
		// The study tab's message poll ends first, so its count cannot land after the log out.
		waitUntil("the message poll", () -> SharedPreferenceUtils.getInstance(main).getSharedLongKey("getMessageTime", 0L) > 0);
		// Becomes the active session so that log out has a Facebook session to close; isClosed is
		// checked afterwards.
		Session facebook = new Session(main);
		Session.setActiveSession(facebook);
		// A token is stored so that the empty preference file afterwards shows that log out
		// cleared it.
		main.getSharedPreferences("com_weibo_sdk_android", 0).edit().putString("access_token", "t").commit();
		// A non-zero message count, so that the reset to 0 after log out can be seen.
		SharedPreferenceUtils.getInstance(main).setSharedKey("msg_count", 3);
		View more = moreTab(main);

		more.findViewById(R.id.setting_exit).performClick();
		// Fails unless LoginActivity is the next activity started from main.
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(user().getSignStatus());
		assertNull(user().getUid());
		// The uid must be cleared from both the stored user and the application object.
		assertNull(MyApplication.getInstance().getUid());
		assertEquals(0, SharedPreferenceUtils.getInstance(main).getSharedKeyInt("msg_count"));
		assertTrue(facebook.isClosed());
		// getAll being empty means the whole preference file is cleared, not only the token key.
		assertTrue(main.getSharedPreferences("com_weibo_sdk_android", 0).getAll().isEmpty());
	}

	/** About us shows the app's name and version. */
	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity main = guestOnMain();
		moreTab(main).findViewById(R.id.setting_about_me).performClick();
		AboutUsActivity about = next(main, AboutUsActivity.class);
		// The version label is "Version " followed by the name read from the package, so it tracks
		// the app's own build.
		assertEquals("Version " + Utils.getVersionName(main), text(about.getWindow().getDecorView(), R.id.about_version_tv));
		assertTrue(hasText(about.getWindow().getDecorView(), main.getString(R.string.app_name)));
	}

	/** The chosen language is stored, the app restarts at the start page and asks for content in it. */
	@Test
	public void languageChoiceRestartsAndContentComesInIt() {
		MainActivity main = guestOnMain();
		SharedPreferenceUtils.getInstance(main).setSharedKey("firstEntry", true);   // the guide was seen
		ListView lessons = main.findViewById(R.id.main_lv);
		// English content must have loaded before the switch, so the Japanese check later shows a
		// change and not a first load.
		waitUntil("lessons in English", () -> hasText(lessons, "Hello"));
		moreTab(main).findViewById(R.id.setting_app_language).performClick();
		// Item 1 of the language list is the one stored below as "ja".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals("ja", SharedPreferenceUtils.getInstance(main).getSharedKey("SYSTEM_LANGUAGE", null));
		assertTrue(main.isFinishing());
		StartPageActivity start = next(main, StartPageActivity.class);
		// afterSplash gives the intent the start page sends on to MainActivity, and launch opens
		// it as the app would after a restart.
		MainActivity again = launch(MainActivity.class, afterSplash(start, MainActivity.class));
		ListView japanese = again.findViewById(R.id.main_lv);
		// Lessons in the new language show that content requests carry the stored language.
		waitUntil("lessons in Japanese", () -> hasText(japanese, "こんにちは"));
		assertEquals("ja", MyApplication.getInstance().getLanguage());
	}

	/** Rate opens the market page; feedback sends an e-mail with the app's version. */
	@Test
	public void rateOpensMarketAndFeedbackSendsEmail() {
		MainActivity main = guestOnMain();
		View more = moreTab(main);
		more.findViewById(R.id.setting_evaluation).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call below sees only
		// the feedback intent.
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.teldaza.hskfour"), market.getData());

		more.findViewById(R.id.setting_feedback).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real e-mail intent in its EXTRA_INTENT extra.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("version:V " + Utils.getVersionName(main)));
	}

	/** Without a market app, rate falls back to an e-mail to the rate-us address. */
	@Test
	public void rateWithoutMarketFallsBackToEmail() {
		MainActivity main = guestOnMain();
		View more = moreTab(main);
		// With activity checking on, Robolectric's startActivity throws when no activity resolves
		// the intent, so the market intent fails as it would on a device without a market app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Registers an activity for ACTION_CHOOSER with the default category; without it the
		// fallback chooser would fail to resolve as well.
		ComponentName mail = new ComponentName("mail.app", "mail.app.Chooser");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter chooses = new IntentFilter(Intent.ACTION_CHOOSER);
		chooses.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, chooses);

		more.findViewById(R.id.setting_evaluation).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Constant.RATEUS_EMAIL_TO[0], email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("app name:" + main.getString(R.string.app_name)));
	}

	/**
	 * At the latest version the check says so; with a newer one on the server its message shows,
	 * and confirming downloads the package to the temp folder and hands it to the installer.
	 */
	@Test
	public void updateCheckShowsLatestOrDownloadsNewVersion() {
		MainActivity main = guestOnMain();
		View more = moreTab(main);
		more.findViewById(R.id.setting_update_version).performClick();
		String latest = main.getString(R.string.is_the_latest_version);
		// The check runs off the main thread, so the test waits for the toast text instead of
		// reading it at once.
		waitUntil("the latest-version toast", () -> latest.equals(ShadowToast.getTextOfLatestToast()));

		// A server version above the app's own makes the next check offer an update.
		backend().setLatestVersion("99.0");
		more.findViewById(R.id.setting_update_version).performClick();
		AlertDialog ask = latestDialog(null);
		assertEquals("Version 99.0 is available", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The package is expected under the external storage directory at this relative path.
		File apk = new File(Environment.getExternalStorageDirectory(), "teldaZa/life/temp/HSK.apk");
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// A non-zero length shows that the download wrote the file and did not only start the
		// installer.
		assertTrue(apk.length() > 0);
		// After handing the package to the installer, main is finishing.
		assertTrue(main.isFinishing());
	}

	/** A check still running when the screen is rebuilt, as on rotation, ends without its old tab. */
	@Test
	public void updateCheckRunningWhenTheScreenIsRebuiltEndsQuietly() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.guest_login);
		// Built through a controller, not launch, so the same activity can be recreated below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				started(login, MainActivity.class)).setup();
		moreTab(controller.get()).findViewById(R.id.setting_update_version).performClick();
		// The dialog shown while the check runs is captured before the recreate replaces the
		// activity.
		Dialog checking = ShadowDialog.getLatestDialog();
		// recreate destroys the old activity and builds a new one while the check is still
		// running; the test passes once the dialog closes without an exception.
		controller.recreate();
		waitUntil("the check to end", () -> !checking.isShowing());
	}

	/** Recommended apps come from the server; a row opens the app's link. */
	@Test
	public void recommendedAppsListAndOpenTheirLink() {
		MainActivity main = guestOnMain();
		moreTab(main).findViewById(R.id.setting_recommend).performClick();
		AppRecommendActivity apps = next(main, AppRecommendActivity.class);
		ListView list = apps.findViewById(R.id.app_recommend_lv);
		// The adapter count is polled because the list is filled from the server after the screen
		// opens.
		waitUntil("the apps", () -> list.getAdapter().getCount() == 2);
		// Rows exist as children only after a layout pass; getChildAt would return null before it.
		layOut(list);
		assertEquals("Hanzi Cards", text(list.getChildAt(0), R.id.app_title));
		assertEquals("Practise the tones", text(list.getChildAt(1), R.id.app_little_title));

		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Row 1 is the second app, so the opened link ends in /pages/app/2.
		assertEquals(Uri.parse(backend().baseUrl() + "/pages/app/2"), open.getData());
	}

	/** A guest creates a profile; the More tab then shows the account's name. */
	@Test
	public void guestCreatesProfileAndTabShowsName() {
		MainActivity main = guestOnMain();
		View more = moreTab(main);
		// The uid is kept so the test can show that the guest keeps the same account after
		// creating a profile.
		String uid = user().getUid();
		more.findViewById(R.id.setting_create_profile).performClick();
		// The request is peeked, not popped, so next can still take the same intent, and its
		// intent is kept for delivering the result.
		ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		GuestRegisterActivity register = next(main, GuestRegisterActivity.class);
		String email = "guest-" + UUID.randomUUID() + "@example.com";
		type(register, R.id.reg_email, email);
		type(register, R.id.reg_password, "secret");
		click(register, R.id.reg_btn);
		waitUntil("the profile created", register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Robolectric does not pass a finished activity's result back to the caller, so the result
		// is delivered to main by hand.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);

		assertEquals(email.substring(0, email.indexOf('@')), text(more, R.id.setting_user_name_value));
		assertEquals(View.GONE, more.findViewById(R.id.setting_create_profile).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.person_img).getVisibility());
		assertEquals(0, user().getIsGuest());
		assertEquals(uid, user().getUid());
		assertEquals(email, user().getEmail());
	}

	/** Facebook shares the app through the SDK's feed dialog and reports the post. */
	@Test
	public void facebookSharesTheApp() {
		MainActivity main = guestOnMain();
		moreTab(main).findViewById(R.id.setting_shared).performClick();
		// Item 0 of the share dialog is the Facebook share.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FacebookShareActivity share = next(main, FacebookShareActivity.class);

		// The SDK shows its feed as a WebDialog, which is the latest dialog once the share
		// activity starts.
		WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(feed.isShowing());
		WebView web = findWebView(feed.getWindow().getDecorView());
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// The query parameters of the loaded feed URL carry what would be posted.
		assertTrue(url.getPath().endsWith("/dialog/feed"));
		assertEquals(main.getString(R.string.app_name), url.getQueryParameter("name"));
		assertEquals(main.getString(R.string.share_content), url.getQueryParameter("description"));
		assertEquals("http://www.share-site.example/", url.getQueryParameter("link"));

		// Simulates the feed page redirecting to its success URL; a post_id in it marks the post
		// as made.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?post_id=1_2");
		// The result is handled on the main looper, so it is idled before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	/** A message's share posts its title and link; closing the dialog without posting reports cancelled. */
	@Test
	public void facebookSharesAMessageAndReportsCancel() {
		// Flag 1 with a title and link shares a message; its feed URL carries no description.
		Intent message = new Intent(RuntimeEnvironment.getApplication(), FacebookShareActivity.class)
				.putExtra("flag", 1).putExtra("title", "Study tip").putExtra("link", backend().baseUrl() + "/pages/message/2");
		FacebookShareActivity share = launch(FacebookShareActivity.class, message);

		WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
		WebView web = findWebView(feed.getWindow().getDecorView());
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("Study tip", url.getQueryParameter("name"));
		assertEquals(backend().baseUrl() + "/pages/message/2", url.getQueryParameter("link"));
		assertNull(url.getQueryParameter("description"));

		// The same redirect without a post_id is reported as cancelled.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(share.getString(R.string.share_cacel), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	/** With Weibo installed the Weibo share opens (app share) and reports Weibo's answer; without it nothing opens. */
	@Test
	public void weiboSharesOnlyWhenInstalled() {
		MainActivity main = guestOnMain();
		View more = moreTab(main);
		more.findViewById(R.id.setting_shared).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Without the Weibo package installed, choosing Weibo starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// Installing a package with Weibo's name is enough to make the same choice start the share
		// screen.
		shadowOf(main.getPackageManager()).installPackage(weibo);
		more.findViewById(R.id.setting_shared).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = nextStarted(main);
		assertEquals(SharedDialogActivity.class.getName(), intent.getComponent().getClassName());
		// Flag 0 marks the app share, not a message share.
		assertEquals(0, intent.getIntExtra("flag", -1));
		ActivityController<SharedDialogActivity> controller = Robolectric.buildActivity(SharedDialogActivity.class, intent).setup();
		SharedDialogActivity share = controller.get();

		// Error code 0, delivered as a new intent, is reported as success and closes the share
		// screen.
		controller.newIntent(new Intent().putExtra("com.teldaza.interlife.weibo.ERRCODE", 0));
		assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	/** Clear cache shows its pop-up, which a tap closes. */
	@Test
	public void clearCacheShowsPopupThatATapCloses() {
		MainActivity main = guestOnMain();
		moreTab(main).findViewById(R.id.setting_clearcache).performClick();
		// Robolectric records the latest PopupWindow shown anywhere in the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A click on the pop-up's root layout dismisses it.
		popup.getContentView().findViewById(R.id.lin_main).performClick();
		assertFalse(popup.isShowing());
	}

	/** My orders opens the orders screen. */
	@Test
	public void myOrdersOpensOrders() {
		MainActivity main = guestOnMain();
		moreTab(main).findViewById(R.id.setting_my_order).performClick();
		// started fails unless MyOrderActivity is the activity started from main.
		started(main, MyOrderActivity.class);
	}

	// ------------------------------------------------------------------------------------- steps

	/** The signed-in user's MainActivity, as the start page opens it. */
	private static MainActivity newMain() {
		// With firstEntry set, the start page goes straight to MainActivity.
		SharedPreferenceUtils.getInstance(MyApplication.getInstance()).setSharedKey("firstEntry", true);
		return launch(MainActivity.class, afterSplash(launch(StartPageActivity.class, new Intent()), MainActivity.class));
	}

	/** Shows the More tab and returns its view. */
	private static View moreTab(MainActivity main) {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("more");
		// Switching tabs commits the fragment transaction on the main looper; idling runs it so
		// the fragment has a view.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is looked up by the same "more" tag used to switch tabs; its view is null
		// until the transaction has run.
		View more = main.getSupportFragmentManager().findFragmentByTag("more").getView();
		assertNotNull(more);
		return more;
	}

	/**
	 * Depth-first search in child order; returns the first WebView found under the given view, or
	 * null when there is none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The first match found in a child subtree stops the search, so later siblings are
				// not searched.
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
