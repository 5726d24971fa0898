/*
 * Drives the start and account screens under Robolectric against backend(): the start page's guide
 * and splash routing, email login and its field checks, guest login, forgotten password,
 * registration, the tabbed main shell with its profile refresh and double-back exit, and push
 * registration at start. Most tests create their own account through newAccount, which uses a
 * random email, so no two tests share a user. Screen changes are read through the base class
 * helpers (launch, next, started, afterSplash). Results that arrive asynchronously are awaited
 * with waitUntil before asserting. Tests that change shared state set the firstEntry preference or
 * the server's latest version; the version test restores the version in finally.
 */
package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.teldaza.interlife.activity.LoginActivity;
import com.teldaza.interlife.activity.MainActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.RegisterActivity;
import com.teldaza.interlife.activity.StartPageActivity;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.UserInfoBean;
import com.teldaza.interlife.fragment.CommunityFragment;
import com.teldaza.interlife.fragment.MainFragment;
import com.teldaza.interlife.fragment.MoreFragment;
import com.teldaza.interlife.service.NetWorkService;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.SharedPreferenceUtils;
import com.teldaza.interlife.utils.UserInfoUtil;
import com.teldaza.interlife.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/** Start and account: start page, log in, guest, forgotten password, register, main shell, push. */
public class StartAccountTest extends AppTestBase {

	/** A first run shows the five guide pages, makes .nomedia, and the last page's button opens login. */
	@Test
	public void firstRunShowsGuideWhoseLastPageOpensLogin() {
		StartPageActivity start = launch(StartPageActivity.class, new Intent());
		ViewPager pager = start.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(5, pager.getAdapter().getCount());
		// The file may appear after launch returns, so it is awaited rather than asserted at once.
		File nomedia = new File(Environment.getExternalStorageDirectory(), "teldaZa/life/.nomedia");
		waitUntil(".nomedia", nomedia::exists);

		// Index 4 is the fifth and last of the five pages.
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		// The ViewPager holds neighbouring pages as children too, and child order need not match
		// page order, so the visible start button is what marks the last page; if none is visible,
		// startButton stays null and performClick throws NullPointerException.
		View startButton = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.page_start_btn);
			if (button.getVisibility() == View.VISIBLE) {
				startButton = button;
			}
		}
		startButton.performClick();
		next(start, LoginActivity.class);
		assertTrue(start.isFinishing());
	}

	/**
	 * The second run: the update check at launch stays switched off, so even with a newer
	 * version on the server no update dialog shows and the start page leads on to login after the splash.
	 */
	@Test
	public void laterRunSkipsGuideAndUpdateCheckAndOpensLogin() throws Exception {
		// firstEntry set to true makes the start page treat the guide as already seen, so the
		// pager is hidden.
		SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setSharedKey("firstEntry", true);
		// A version far above the app's own, so an update check at launch would find one; finally
		// restores the fixed value 1.0.7, not whatever was set before.
		backend().setLatestVersion("99.0");
		try {
			StartPageActivity start = launch(StartPageActivity.class, new Intent());
			assertEquals(View.GONE, start.findViewById(R.id.pager).getVisibility());
			afterSplash(start, LoginActivity.class);
			// Requires that no dialog at all was shown during this test, not only the update
			// dialog.
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			backend().setLatestVersion("1.0.7");
		}
	}

	/** A right email and password store the user (not a guest) and open MainActivity. */
	@Test
	public void emailLoginStoresUserAndOpensMain() {
		String email = newAccount("secret1");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.email, email);
		type(login, R.id.password, "secret1");
		click(login, R.id.sign_in_button);
		MainActivity main = next(login, MainActivity.class);

		UserInfoUtil user = UserInfoUtil.getInstance(main);
		assertTrue(user.getSignStatus());
		assertEquals(email, user.getEmail());
		// 0 marks a registered account; guestLoginKeepsTheDevicesUid expects 1 for a guest.
		assertEquals(0, user.getIsGuest());
		assertTrue(user.getUid() != null && !user.getUid().isEmpty());
		assertTrue(login.isFinishing());
	}

	/** Empty email (sent from the keyboard), bad email, empty password and a wrong password each show their error. */
	@Test
	public void loginFieldChecksShowTheirErrors() {
		String email = newAccount("right");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		EditText emailView = login.findViewById(R.id.email);
		EditText passwordView = login.findViewById(R.id.password);
		String invalidEmail = login.getString(R.string.error_invalid_email);

		// Email is left empty and the send action comes from the password field's keyboard, which
		// must run the same checks as the button.
		type(login, R.id.password, "right");
		passwordView.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(invalidEmail, String.valueOf(emailView.getError()));

		type(login, R.id.email, "no-at-sign");
		click(login, R.id.sign_in_button);
		assertEquals(invalidEmail, String.valueOf(emailView.getError()));

		type(login, R.id.email, email);
		type(login, R.id.password, "");
		click(login, R.id.sign_in_button);
		// A valid email clears the earlier email error, so only the password error remains.
		assertNull(emailView.getError());
		assertEquals(login.getString(R.string.error_password_required), String.valueOf(passwordView.getError()));

		type(login, R.id.password, "wrong");
		click(login, R.id.sign_in_button);
		// A wrong password is only known after the server replies, and its message lands on the
		// email field, hence the wait.
		waitUntil("the login error", () -> emailView.getError() != null);
		assertEquals("Wrong password", emailView.getError().toString());
		// No activity was started and the user is still signed out after the failed login.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(UserInfoUtil.getInstance(login).getSignStatus());
	}

	/** A guest is created and stored as a guest; the same device gets the same uid again. */
	@Test
	public void guestLoginKeepsTheDevicesUid() {
		MainActivity main = guestOnMain();
		UserInfoUtil user = UserInfoUtil.getInstance(main);
		String uid = user.getUid();
		assertTrue(user.getSignStatus());
		assertEquals(1, user.getIsGuest());

		// Signs the guest out so the second guest login creates the account again from the same
		// device.
		user.setExitStatus();
		guestOnMain();
		assertEquals(uid, UserInfoUtil.getInstance(main).getUid());
	}

	/** The server's message is shown for a known and for an unknown email. */
	@Test
	public void forgotPasswordShowsServersMessage() {
		String email = newAccount("pw");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.email, email);
		// Reset before each click so latestToast returns only the toast caused by that click.
		ShadowToast.reset();
		click(login, R.id.forget_pwd_tv);
		assertEquals("A mail to reset your password has been sent to " + email, latestToast());

		// Prefixing keeps the address valid in form but unregistered.
		type(login, R.id.email, "nobody-" + email);
		ShadowToast.reset();
		click(login, R.id.forget_pwd_tv);
		assertEquals("This email is not registered", latestToast());
	}

	/** Register from the login screen stores the user and opens MainActivity; a taken email shows the error. */
	@Test
	public void registerFromLoginOpensMain() {
		String taken = newAccount("first");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		// The register button is found by its text, not by an id.
		buttonOf(login, "Register").performClick();
		RegisterActivity register = next(login, RegisterActivity.class);

		type(register, R.id.reg_email, taken);
		type(register, R.id.reg_password, "second");
		click(register, R.id.reg_btn);
		EditText emailView = register.findViewById(R.id.reg_email);
		waitUntil("the register error", () -> emailView.getError() != null);
		assertEquals("This email is already registered", emailView.getError().toString());

		// A fresh unique email; the password field still holds second from the failed attempt.
		String email = "reg-" + UUID.randomUUID() + "@example.com";
		type(register, R.id.reg_email, email);
		click(register, R.id.reg_btn);
		next(register, MainActivity.class);
		UserInfoUtil user = UserInfoUtil.getInstance(register);
		assertTrue(user.getSignStatus());
		assertEquals(email, user.getEmail());
		assertEquals(0, user.getIsGuest());
		assertTrue(register.isFinishing());
		// Registering must also finish the login screen that opened the register screen.
		assertTrue(login.isFinishing());
	}

	/**
	 * Three tabs; a resume after the refresh interval stores the server's profile, so a VIP the
	 * server no longer has ends and the More tab hides its badge; back twice exits.
	 */
	@Test
	public void mainShowsTabsRefreshesProfileAndExitsOnSecondBack() {
		String email = newAccount("main");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.email, email);
		type(login, R.id.password, "main");
		click(login, R.id.sign_in_button);
		// started returns the intent without running it, so the test builds MainActivity itself
		// and keeps the controller for the pause and resume steps below.
		Intent toMain = started(login, MainActivity.class);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		MainActivity main = controller.get();

		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		java.util.ArrayList<View> labels = new java.util.ArrayList<>();
		tabs.findViewsWithText(labels, main.getString(R.string.study), View.FIND_VIEWS_WITH_TEXT);
		tabs.findViewsWithText(labels, main.getString(R.string.community), View.FIND_VIEWS_WITH_TEXT);
		tabs.findViewsWithText(labels, main.getString(R.string.more), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(3, labels.size());
		Class<?>[] screens = { MainFragment.class, CommunityFragment.class, MoreFragment.class };
		String[] tags = { "main", "community", "more" };
		// Each tag must select its matching fragment and make it visible, e.g. tag community shows
		// CommunityFragment.
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTabByTag(tags[i]);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(screens[i].isInstance(shown) && shown.isVisible());
		}

		UserInfoUtil user = UserInfoUtil.getInstance(main);
		String name = user.getNikeName();
		// Stale profile values with an end time 86400 later than now, so the user counts as an
		// active VIP before the refresh.
		user.setUserInfo("stale", "stale.png", 5, "vip", Utils.getTimestamp() + 86400L);
		assertTrue(user.getVipStatusResult());
		// Setting the last refresh time to 0 makes it look long overdue, so the next resume
		// refreshes the profile.
		SharedPreferenceUtils.getInstance(main).setSharedLongKey("getPersonTime",
				0L);
		controller.pause().resume();
		// The refresh is asynchronous, so straight after the resume the badge still reflects the
		// stale VIP.
		View vipBadge = main.findViewById(R.id.setting_user_vip_value);
		assertEquals(View.VISIBLE, vipBadge.getVisibility());
		// The stale nickname being replaced by the original signals that the server's profile has
		// been stored.
		waitUntil("the profile refresh", () -> name.equals(user.getNikeName()));
		assertEquals(0, user.getGoldNum());
		assertEquals("", user.getRole());
		assertEquals(0L, (long) user.getEndTime());
		assertFalse("stale.png".equals(user.getPicture()));
		assertFalse(user.getVipStatusResult());
		// A second resume re-reads the refreshed profile, which now hides the VIP badge and the
		// expiry view.
		controller.pause().resume();
		assertEquals(View.GONE, vipBadge.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.setting_user_vip_over_time).getVisibility());

		// The same key event is sent twice: the first shows the exit toast and keeps the activity,
		// the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	/**
	 * For a signed-in user the next start goes straight to MainActivity with the default
	 * course, and the device is registered for push with the account's email.
	 */
	@Test
	public void signedInStartOpensMainAndRegistersPushWithEmail() throws Exception {
		String email = newAccount("push");
		LoginActivity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.email, email);
		type(login, R.id.password, "push");
		click(login, R.id.sign_in_button);
		next(login, MainActivity.class);

		// Skips the guide so the start page goes through the splash, and for this signed-in user
		// leads to MainActivity.
		SharedPreferenceUtils.getInstance(login).setSharedKey("firstEntry", true);
		StartPageActivity start = launch(StartPageActivity.class, new Intent());
		Intent toMain = afterSplash(start, MainActivity.class);
		LessonBaseBean course = (LessonBaseBean) toMain.getSerializableExtra("course");
		assertEquals(start.getString(R.string.default_course_id), course.getCid());

		// The device is keyed by the app's unique code; registration happens in the background, so
		// it is awaited before its mail and uid are checked.
		String device = Utils.getUniqueCode(start);
		waitUntil("the push registration", () -> backend().device(device) != null);
		Map<String, String> registration = backend().device(device);
		assertEquals(email, registration.get("mail"));
		assertEquals(UserInfoUtil.getInstance(start).getUid(), registration.get("uid"));
	}

	// ------------------------------------------------------------------------------------- helpers

	/** Registers a new account with the app's own request and returns its email. */
	private static String newAccount(String password) {
		// A random UUID in the address keeps every account new across tests and runs.
		String email = "user-" + UUID.randomUUID() + "@example.com";
		UserInfoBean reply = HttpUtils.getResult(UserInfoBean.class, new NetWorkService().userReg(password, email,
				"test", MyApplication.getInstance().getProductId(), "en"));
		// A null or unsuccessful reply fails the calling test right away, before any screen is
		// launched.
		assertTrue(reply != null && reply.isSuccess());
		return email;
	}
}
