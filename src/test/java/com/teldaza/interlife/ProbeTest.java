package com.teldaza.interlife;

import android.app.Activity;
import com.teldaza.interlife.activity.StartPageActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;

public class ProbeTest extends AppTestBase {
	@Test
	public void start() {
		Activity a = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		waitUntil("next", () -> shadowOf(a).peekNextStartedActivity() != null);
		System.out.println("NEXT: " + shadowOf(a).peekNextStartedActivity());
	}
}
