package com.teldaza.interlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.teldaza.interlife.activity.BuyGoodsActivity;
import com.teldaza.interlife.activity.BuyVipActivity;
import com.teldaza.interlife.activity.LoginActivity;
import com.teldaza.interlife.activity.MainActivity;
import com.teldaza.interlife.activity.MyApplication;
import com.teldaza.interlife.activity.RegisterActivity;
import com.teldaza.interlife.service.AudioPlayerService;
import com.teldaza.interlife.utils.UserInfoUtil;
import paymentprovider.PaidForTests;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts once in-process on a
 * free port; the setting interlife.backend points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static BackendServer server;

	@Before
	public void pointAppAtBackend() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("interlife.backend", server.baseUrl());
		// As Android does, a screen that binds the audio service gets the service's own binder.
		Application app = RuntimeEnvironment.getApplication();
		Intent audio = new Intent(app, AudioPlayerService.class);
		AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, audio).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(audio.getComponent(), service.onBind(audio));
	}

	/** The backend stand-in the app talks to. */
	protected static BackendServer backend() {
		return server;
	}

	/**
	 * Each test is a fresh process: the singletons that keep the first context's preferences and
	 * database are dropped, as a process restart would.
	 */
	@After
	public void dropSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] { com.teldaza.interlife.db.DBHelper.class,
				com.teldaza.interlife.utils.UserInfoUtil.class, com.teldaza.interlife.utils.SharedPreferenceUtils.class,
				com.teldaza.interlife.utils.StudyConstantUtils.class, com.teldaza.interlife.utils.LessonUtils.class,
				android.support.v4.content.LocalBroadcastManager.class }) {
			for (java.lang.reflect.Field field : type.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		AudioPlayerService.mMediaPlayer = null;
	}

	/** Runs the main looper until the condition holds; background work runs on its own threads. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and starts it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> {
			Intent intent = shadowOf(from).peekNextStartedActivity();
			if (intent != null && intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(expected.getName())) {
				started[0] = shadowOf(from).getNextStartedActivity();
				return true;
			}
			if (intent != null) {
				shadowOf(from).getNextStartedActivity();
			}
			return false;
		});
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** Registers a new account on the register screen, which then stores it and opens the main screen. */
	protected static RegisterActivity registerAccount(String name) {
		RegisterActivity register = launch(RegisterActivity.class, new Intent());
		type(register, R.id.reg_email, name + "-" + java.util.UUID.randomUUID() + "@example.com");
		type(register, R.id.reg_password, "secret");
		click(register, R.id.reg_btn);
		return register;
	}

	/** Registers a new account on the register screen; the intent that screen starts the main screen with. */
	protected static Intent registerForMain(String name) {
		return started(registerAccount(name), MainActivity.class);
	}

	/** Registers a new account on the register screen and starts the main screen it opens. */
	protected static MainActivity registerAndOpenMain(String name) {
		return launch(MainActivity.class, registerForMain(name));
	}

	/** Logs in as a guest on the login screen and starts the main screen it opens. */
	protected static MainActivity guestOnMain() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.guest_login);
		return next(login, MainActivity.class);
	}

	/** The stored user, as the app's screens read it. */
	protected static UserInfoUtil user() {
		return UserInfoUtil.getInstance(MyApplication.getInstance());
	}

	/** Waits for the activity to start another one; returns its intent without starting it. */
	protected static Intent nextStarted(Activity from) {
		waitUntil("an activity to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the next activity the screen starts and checks it is the expected one, without starting it. */
	protected static Intent started(Activity from, Class<? extends Activity> expected) {
		Intent intent = nextStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Lets the splash time pass until the start page starts an activity, checks it is the expected
	 * one and returns its intent.
	 */
	protected static Intent afterSplash(Activity start, Class<? extends Activity> expected) {
		for (int i = 0; i < 100 && shadowOf(start).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return started(start, expected);
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The text of the latest toast once one with text has shown. */
	protected static String latestToast() {
		waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		TextView view = activity.findViewById(id);
		assertNotNull(view);
		view.setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The view on the screen that shows exactly this text and takes a tap: a button, or a text with
	 * a click handler (as a layout's android:onClick gives it).
	 */
	protected static TextView buttonOf(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
				return (TextView) view;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Waits for an alert dialog other than previous to show. */
	protected static AlertDialog latestDialog(AlertDialog previous) {
		waitUntil("a dialog", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog != previous && dialog.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View container, int id) {
		return ((TextView) container.findViewById(id)).getText().toString();
	}

	/** Lays the list out at its size, so its rows are there to look at. */
	protected static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Whether the view, or one inside it (lists laid out first), is a TextView showing this text. */
	protected static boolean hasText(View view, String text) {
		if (view instanceof ListView) {
			layOut((ListView) view);
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The adapter a list was given, without the header and footer wrapper. */
	protected static ListAdapter unwrap(ListAdapter adapter) {
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * A form POST to the backend stand-in the app points at, as another client would send it;
	 * checks the answer says Success and returns it.
	 */
	protected static JsonObject post(String path, String... form) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("interlife.backend") + path)
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, connection.getResponseCode());
			try (InputStream in = connection.getInputStream()) {
				JsonObject answer = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
				assertTrue(answer.toString(), answer.get("Success").getAsBoolean());
				return answer;
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Buys a gold package in the gold shop with money, the provider answering paid. */
	protected static void buyGold(int index) {
		PaidForTests.setAnswerPaid(true);
		try {
			buyGoldIn(launch(BuyGoodsActivity.class, new Intent().putExtra("flag", 1)), index);
		} finally {
			PaidForTests.setAnswerPaid(false);
		}
	}

	/** Buys gold package index in the open gold shop, paid at the provider. */
	protected static void buyGoldIn(BuyGoodsActivity shop, int index) {
		AdapterView<?> grid = shop.findViewById(R.id.buy_goods_gv);
		waitUntil("gold packages", () -> grid.getAdapter().getCount() == 3);
		long gold = user().getGoldNum();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(grid).performItemClick(index);
		shadowOf(latestDialog(before)).clickOnItem(0);
		waitUntil("the gold bought", () -> shop.isFinishing() && user().getGoldNum() > gold);
	}

	/** The VIP screen, started as the app starts it, once its packages are listed. */
	protected static BuyVipActivity buyVipScreen() {
		BuyVipActivity buy = launch(BuyVipActivity.class, new Intent());
		ListView list = buy.findViewById(R.id.vip_buy_lv);
		waitUntil("VIP packages", () -> list.getAdapter().getCount() == 3);
		return buy;
	}

	/**
	 * Buys the package picked on the VIP screen and waits for the server's VIP: confirmed when the
	 * user's gold covers it, else paid at the payment provider (the stand-in set to paid).
	 */
	protected static void buyVip(BuyVipActivity buy) {
		ListView list = buy.findViewById(R.id.vip_buy_lv);
		waitUntil("VIP packages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		PaidForTests.setAnswerPaid(true);
		try {
			click(buy, R.id.buy_vip);
			AlertDialog dialog = latestDialog(before);
			if (dialog.getListView() == null) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // all in gold: the confirm
			} else {
				shadowOf(dialog).clickOnItem(0); // the ways to pay money
			}
			waitUntil("VIP granted by the server", () -> user().getVipStatusResult());
		} finally {
			PaidForTests.setAnswerPaid(false);
		}
	}
}
