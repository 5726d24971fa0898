package com.teldaza.interlife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import backend.BackendServer;

/**
 * The start command (mvn -B test -Dtest=AppStart, optional -Dport=N for the stand-in): starts the
 * backend stand-in, points the app at it (interlife.backend), launches the launcher activity of
 * src/main/AndroidManifest.xml under Robolectric as Android would (the application is created
 * first), follows the activities it starts until no more starts, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	/** How long (looper time) to wait for a screen to start the next one. */
	private static final Duration QUIET = Duration.ofSeconds(10);
	private static final Duration STEP = Duration.ofMillis(100);

	@Test
	public void start() throws Exception {
		BackendServer backend = BackendServer.start(Integer.getInteger("port", 0));
		try {
			System.setProperty("interlife.backend", backend.baseUrl());
			System.out.println("Backend stand-in: " + backend.baseUrl());

			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), launcherActivity());
			Activity screen = null;
			while (intent != null) {
				System.out.println("Started: " + intent.getComponent().getClassName());
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				intent = nextStarted();
			}
			System.out.println("Screen reached: " + screen.getClass().getName());
			for (String text : visibleTexts(screen.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		} finally {
			backend.stop();
		}
	}

	/** The activity whose intent filter has action MAIN and category LAUNCHER. */
	private static String launcherActivity() throws Exception {
		File file = new File(System.getProperty("basedir", "."), "src/main/AndroidManifest.xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element manifest = factory.newDocumentBuilder().parse(file).getDocumentElement();
		NodeList activities = manifest.getElementsByTagName("activity");
		for (int i = 0; i < activities.getLength(); i++) {
			Element activity = (Element) activities.item(i);
			if (has(activity, "action", "android.intent.action.MAIN")
					&& has(activity, "category", "android.intent.category.LAUNCHER")) {
				String name = activity.getAttributeNS(ANDROID, "name");
				return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
			}
		}
		throw new IllegalStateException("no launcher activity in " + file);
	}

	private static boolean has(Element activity, String tag, String name) {
		NodeList nodes = activity.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (name.equals(((Element) nodes.item(i)).getAttributeNS(ANDROID, "name"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets time pass on the main looper (background threads run meanwhile) until an app activity is
	 * started; null when none starts within QUIET.
	 */
	private static Intent nextStarted() throws InterruptedException {
		for (Duration waited = Duration.ZERO; waited.compareTo(QUIET) < 0; waited = waited.plus(STEP)) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				return started;
			}
			if (started != null) {
				System.out.println("Started outside the app: " + started);
			}
			shadowOf(Looper.getMainLooper()).idleFor(STEP);
			Thread.sleep(10);
		}
		return null;
	}

	private static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			} else if (text.getHint() != null && text.getHint().length() > 0) {
				texts.add("[" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
