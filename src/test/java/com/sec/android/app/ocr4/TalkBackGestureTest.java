/*
 * Checks that OCR lists its TalkBackService in the secure enabled-accessibility-services setting
 * while it runs under TalkBack and removes it on pause. It also checks that gestures move the GL
 * focus only while the service is listed. focused reads the private mCurrentFocusedView of the GL
 * root by reflection, and the tests compare it before and after onGesture, settling in between so
 * posted focus changes apply.
 */
package com.sec.android.app.ocr4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityService;
import android.provider.Settings;

import com.sec.android.glview.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** While OCR runs under TalkBack, it enables its TalkBackService, whose swipes move the GL focus. */
@RunWith(RobolectricTestRunner.class)
public class TalkBackGestureTest {
	/**
	 * Written in package/class form; contains is used because the setting can list other services
	 * as well.
	 */
	private static final String SERVICE = "com.sec.android.app.ocr4/com.sec.android.app.ocr4.TalkBackService";

	private static String enabledServices() {
		return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	}

	private static GLView focused(OCRTestHost host) {
		return ReflectionHelpers.getField(host.gl(), "mCurrentFocusedView");
	}

	@Test
	public void aTalkBackSwipeMovesTheGlFocus() {
		OCRTestHost.talkBack(true);
		OCRTestHost host = OCRTestHost.launch();
		host.waitForView(32);
		assertTrue(enabledServices().contains(SERVICE));

		TalkBackService service = Robolectric.setupService(TalkBackService.class);
		service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT);
		host.settle(100);
		GLView first = focused(host);
		assertNotNull(first);
		// assertNotSame compares identity, so the second swipe must land on a different view
		// object.
		service.onGesture(AccessibilityService.GESTURE_SWIPE_RIGHT_AND_DOWN);
		host.settle(100);
		assertNotSame(first, focused(host));
	}

	@Test
	public void oncePausedTheServiceIsDisabledAndSwipesAreNotFollowed() {
		OCRTestHost.talkBack(true);
		OCRTestHost host = OCRTestHost.launch();
		host.waitForView(32);
		host.controller.pause();
		assertFalse(enabledServices().contains(SERVICE));

		GLView before = focused(host);
		// A fresh service instance is used; after pause the focused view must stay what it was,
		// even if that is null.
		Robolectric.setupService(TalkBackService.class).onGesture(AccessibilityService.GESTURE_SWIPE_LEFT);
		host.settle(100);
		assertEquals(before, focused(host));
	}
}
