/*
 * Runs OCR's capture screen under Robolectric through OCRTestHost, with ShadowCameraDevice
 * supplying frames from a drawn JPEG page. Each test launches a fresh host and drives it with
 * preview frames, taps on GL views or key events. It then lets the host settle before checking the
 * capture list, the activity started for result, the zoom value or whether the activity is
 * finishing. find and findIn look through the live GL view tree for a view of a given class.
 */
package com.sec.android.app.ocr4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.sec.android.app.ocr4.layout.gl.QuickView;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.shadows.ShadowCameraDevice;
import com.sec.android.app.ocr4.widget.gl.PerspectiveView;
import com.sec.android.glview.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** What the camera sees and the shutter takes, as OCR's capture screen handles it. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {
	/** A light page on a dark table, with a line of text on it. */
	private static String page(String name) throws Exception {
		// The page matches the 1920 by 1080 surfaces that OCRTestHost reports: a white 900 by 800
		// sheet from (500,150) to (1400,950) on dark grey, with black text inside the sheet.
		Bitmap bmp = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.DKGRAY);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		c.drawRect(500, 150, 1400, 950, p);
		p.setColor(Color.BLACK);
		p.setTextSize(64);
		c.drawText("Visit www.example.com", 560, 500, p);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f.getPath();
	}

	@Test
	public void documentModeFindsThePageAndTheShutterAddsItToTheList() throws Exception {
		OCRTestHost host = OCRTestHost.launch();
		ShadowCameraDevice.setImage(page("page.jpg"));
		// Three preview frames, each followed by 250 ms of settling, must be enough for the screen
		// to show the second child of the PerspectiveView.
		for (int i = 0; i < 3; i++) {
			assertTrue(ShadowCameraDevice.feedPreviewFrame());
			host.settle(250);
		}
		GLView quad = ((PerspectiveView) find(host, PerspectiveView.class)).getView(1);
		assertEquals(android.view.View.VISIBLE, quad.getEffectiveVisibility());

		// The view tagged 32 is tapped, and after 2 s the capture list must hold exactly one
		// entry, whose enhancement file exists on disk.
		host.tap(host.gl().findViewByTag(32));
		host.settle(2000);
		ArrayList<MultiCaptureImageData> pages = host.ocr.getCaptureFilePathList();
		assertEquals(1, pages.size());
		assertTrue(new File(pages.get(0).getEnhancementImageFilePath()).exists());
		// The quick review's Delete button lies inside the review, whose group clips what it holds.
		GLView delete = ReflectionHelpers.getField(find(host, QuickView.class), "mDeleteButton");
		// A tolerance of 1 pixel lets rounding pass; a clip narrower than the button means the
		// enclosing group cut it off.
		assertEquals(delete.getWidth(), delete.getClipRect().width(), 1f);
	}

	@Test
	public void textModeCameraKeyOpensTheTextAreaPostView() throws Exception {
		OCRTestHost host = OCRTestHost.launch();
		// Shooting mode 1 is set directly, and the host settles for 500 ms before the image is
		// given to the camera.
		host.ocr.getCameraSettings().setShootingMode(1);
		host.settle(500);
		ShadowCameraDevice.setImage(page("text.jpg"));

		host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
		host.settle(2000);
		// A camera key press and release in this mode must start PostViewActivity for result with
		// request code 2004 and POST_MODE 1, carrying a capture file that exists.
		ShadowActivity.IntentForResult started = shadowOf(host.ocr).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(2004, started.requestCode);
		Intent intent = started.intent;
		assertEquals(PostViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("POST_MODE", -1));
		ArrayList<MultiCaptureImageData> images = intent.getParcelableArrayListExtra("IMAGE_PATH");
		assertTrue(new File(images.get(0).getCaptureImageFilePath()).exists());
	}

	@Test
	public void zoomKeysOpenTheZoomSliderAndStepTheZoom() {
		OCRTestHost host = OCRTestHost.launch();
		// the first press opens the slider; each further one moves it a step (3 of the camera's 30 levels)
		for (int i = 0; i < 3; i++) {
			host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_EQUALS));
			host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_EQUALS));
			host.settle(200);
		}
		// Press one opens the slider, press two moves to 3 and press three to 6.
		assertEquals(6, host.ocr.getCameraSettings().getZoomValue());
		// There is no settle after this press, so one minus key must lower the zoom from 6 to 3
		// during the dispatch itself.
		host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
		host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MINUS));
		assertEquals(3, host.ocr.getCameraSettings().getZoomValue());
	}

	@Test
	public void halfShutterReleaseUnderAMenuThatBlocksCaptureEndsThePinnedScreen() {
		OCRTestHost host = OCRTestHost.launch();
		// The activity manager reports a pinned lock task, the state in which the focus key
		// release is expected to finish OCR.
		shadowOf((ActivityManager) host.ocr.getSystemService(Context.ACTIVITY_SERVICE))
				.setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
		// A z-order 1 menu that keeps capture off; asked too often, it fails the test instead of hanging it.
		new MenuBase(host.ocr, 9999, host.ocr.getMenuRoot(), host.ocr.getMenuResourceDepot(), 1, false) {
			private int mAsked;

			@Override
			public boolean isCaptureEnabled() {
				assertTrue("the release keeps going back while capture stays off", ++mAsked < 1000);
				return false;
			}
		}.showMenu();

		host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		host.ocr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS));
		// Checked straight after dispatch, so the finish must happen within the key handling,
		// without looper time.
		assertTrue(host.ocr.isFinishing());
	}

	/**
	 * Starts from the GL root view, so only views attached to the tree are found.
	 */
	private static Object find(OCRTestHost host, Class<?> cls) {
		return findIn(host.gl().getRootView(), cls);
	}

	/**
	 * Depth-first in child order, returning the first match; a group that matches is returned
	 * before its children are searched.
	 */
	private static Object findIn(GLView v, Class<?> cls) {
		if (cls.isInstance(v))
			return v;
		if (v instanceof com.sec.android.glview.GLViewGroup) {
			com.sec.android.glview.GLViewGroup g = (com.sec.android.glview.GLViewGroup) v;
			for (int i = 0; i < g.getSize(); i++) {
				Object f = findIn(g.getView(i), cls);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
