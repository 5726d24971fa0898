package com.teldaza.interlife;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.teldaza.interlife.activity.RegisterActivity;
import com.teldaza.interlife.service.AudioPlayerService;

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
}
