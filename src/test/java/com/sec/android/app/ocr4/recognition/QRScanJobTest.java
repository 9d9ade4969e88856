/*
 * Runs the QR shooting mode end to end. Each test launches the camera screen, switches to mode 2
 * through the GL menu, puts a generated image in front of the shadow camera, and feeds preview
 * frames until the app reacts. feed spaces frames so that at least 210 ms of wall-clock time
 * separate two of them, because the app drops closer frames; mLastFrame holds the time of the last
 * fed frame and is shared by feed, frame and the throttle test. Results are checked as started
 * activities, a dialog fragment, toasts and rows in the QR history table. The QR manager and
 * history singletons are cleared before each test.
 */
package com.sec.android.app.ocr4.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.samsung.android.saiv.vision.BarcodeRecognizer;
import com.sec.android.app.ocr4.OCRTestHost;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.shadows.ShadowBarcodeRecognizer;
import com.sec.android.app.ocr4.shadows.ShadowCameraDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Codes shown to the camera in mode QR are read from the preview frames inside the QR frame and acted on. */
@RunWith(RobolectricTestRunner.class)
public class QRScanJobTest {
	private OCRTestHost host;
	/**
	 * Wall-clock time of the last fed frame. It starts at 0, so the first feed never sleeps.
	 */
	private long mLastFrame;

	@Before
	public void freshSingletons() {
		ReflectionHelpers.setStaticField(QRRecogManager.class, "mQRRecogMgr", null);
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbadapter", null);
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbHelper", null);
	}

	@Test
	public void urlCodeOpensTheLinkAndIsAddedToHistory() throws Exception {
		qrMode();
		show(qrImage("https://example.org/ocr"));
		// A URL code should start an ACTION_VIEW. scanUntilStarted gives it up to ten frames.
		Intent view = scanUntilStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/ocr", view.getDataString());
		// Only rows whose text equals the URL are counted, so other QR rows cannot change the
		// expected 1.
		assertEquals(1, qrHistoryRows("https://example.org/ocr"));
	}

	@Test
	public void wifiCodeShowsTheWifiDialog() throws Exception {
		qrMode();
		show(qrImage("WIFI:S:HomeNet;T:WPA;P:secret123;;"));
		// Feeds up to ten frames and stops as soon as the fragment tagged 475 appears. The
		// payload's network name HomeNet is then expected in its message.
		for (int i = 0; i < 10 && host.ocr.getFragmentManager().findFragmentByTag("475") == null; i++)
			frame();
		DialogFragment dialog = (DialogFragment) host.ocr.getFragmentManager().findFragmentByTag("475");
		assertNotNull(dialog);
		assertTrue(dialog.getDialog().isShowing());
		String message = shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
		assertTrue(message, message.contains("HomeNet"));
		// A Wi-Fi code shows the dialog instead of starting an activity.
		assertNull(shadowOf(host.ocr).getNextStartedActivity());
	}

	/** A frame within 200 ms of the last one read is dropped; a frame after that is read. */
	@Test
	public void framesWithin200msOfTheLastAreDropped() throws Exception {
		qrMode();
		// Both files are written before any frame is fed, so no disk work falls between the two
		// frames and pushes the second past 200 ms.
		String blank = file(blankImage()), late = file(qrImage("https://example.org/late"));
		ShadowCameraDevice.setImage(blank);
		feed();
		ShadowCameraDevice.setImage(late);
		assertTrue(ShadowCameraDevice.feedPreviewFrame());
		// Confirms the second frame really arrived under 200 ms after the first, so the pass rests
		// on the throttle and not on timing luck.
		assertTrue(System.currentTimeMillis() - mLastFrame < 200);
		host.settle(250);
		// Example: blank at t=0, QR at t≈5 ms. The QR frame is dropped, and nothing has started
		// even after 250 ms.
		assertNull(shadowOf(host.ocr).getNextStartedActivity());
		// frame sleeps until at least 210 ms after the last feed and feeds the same QR image
		// again, which is now read and opens its link.
		frame();
		Intent view = shadowOf(host.ocr).getNextStartedActivity();
		assertNotNull(view);
		assertEquals("https://example.org/late", view.getDataString());
	}

	/** The recognizer's error codes come back as ISBN results: counted only, the error toast on the tenth repeat. */
	@Test
	@Config(shadows = QRScanJobTest.ErrorCodeRecognizer.class)
	public void isbnResultsAreOnlyCounted() throws Exception {
		qrMode();
		show(qrImage("https://example.org/never"));
		// Each of these ten frames gets -3 from the shadow recognizer and raises no toast; the
		// eleventh frame must show the error toast.
		for (int i = 0; i < 10; i++)
			frame();
		assertNull(ShadowToast.getLatestToast());
		frame();
		assertTrue(ShadowToast.showedToast(host.ocr.getString(R.string.qr_code_error)));
		assertNull(shadowOf(host.ocr).getNextStartedActivity());
		// null counts every QR row, so no row at all may have been saved.
		assertEquals(0, qrHistoryRows(null));
	}

	/** The native recognizer's answer for a frame it could not read (error code -3). */
	@Implements(BarcodeRecognizer.class)
	public static class ErrorCodeRecognizer extends ShadowBarcodeRecognizer {
		@Override
		@Implementation
		protected int processFrame(byte[] inBuffer, long inAddr) {
			// The shadow answers -3 for every frame whatever it holds, so the QR code in the scene
			// is never read.
			return -3;
		}
	}

	private void qrMode() {
		host = OCRTestHost.launch();
		// Taps go straight to the views with no explore step, unlike the TalkBack tests.
		host.tap(host.gl().findViewByTag(7500));
		host.tap(host.gl().findViewByObjectTag("302"));
		host.settle(500);
		assertEquals(2, host.ocr.getCameraSettings().getShootingMode());
	}

	private Intent scanUntilStarted() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			frame();
			Intent started = shadowOf(host.ocr).getNextStartedActivity();
			if (started != null)
				return started;
		}
		// Ten frames with no started activity fail the test here instead of returning null.
		throw new AssertionError("no activity started");
	}

	/** One preview frame, 210 ms or more after the last: the app's throttle reads the wall clock. */
	private void frame() throws InterruptedException {
		feed();
		// The 250 ms settle lets the recognition thread and the main looper act on the frame
		// before the caller checks.
		host.settle(250);
	}

	private void feed() throws InterruptedException {
		// Example: last frame at 1000, now 1100, so wait = 1000 + 210 − 1100 = 110 ms. The 210
		// keeps a 10 ms margin over the app's 200 ms limit.
		long wait = mLastFrame + 210 - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		assertTrue(ShadowCameraDevice.feedPreviewFrame());
		// Recorded after the frame is delivered, so the next gap is measured from delivery.
		mLastFrame = System.currentTimeMillis();
	}

	private static int qrHistoryRows(String text) {
		// The adapter is initialised and opened here and closed again after the rows are read.
		HistoryDbAdapter.initializeInstance(RuntimeEnvironment.getApplication());
		HistoryDbAdapter db = HistoryDbAdapter.getInstance();
		db.open();
		Cursor c = db.fetchHistoryByMode(HistoryDbAdapter.HISTORY_MODE_QRCODE);
		int n = 0;
		// A null text counts every QR history row; otherwise only rows whose KEY_TEXT equals text
		// are counted.
		while (c.moveToNext())
			if (text == null || text.equals(c.getString(c.getColumnIndexOrThrow(HistoryDbAdapter.KEY_TEXT))))
				n++;
		c.close();
		db.close();
		return n;
	}

	/** Puts the scene in front of the camera. */
	private static void show(Bitmap scene) throws Exception {
		ShadowCameraDevice.setImage(file(scene));
	}

	private static String file(Bitmap image) throws Exception {
		// createTempFile gives each image a unique name, so the blank and QR files in the throttle
		// test do not overwrite each other.
		File f = File.createTempFile("front", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	private static Bitmap blankImage() {
		Bitmap b = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return b;
	}

	/** A QR code of the text, 360 px, in the middle of a white 1920x1080 scene. */
	public static Bitmap qrImage(String text) throws Exception {
		// Centring below uses the matrix's own size. For 360 px, the offsets are (1920 − 360) / 2
		// = 780 and (1080 − 360) / 2 = 360.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
		int[] px = new int[m.getWidth() * m.getHeight()];
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				px[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap b = blankImage();
		b.setPixels(px, 0, m.getWidth(), (1920 - m.getWidth()) / 2, (1080 - m.getHeight()) / 2, m.getWidth(), m.getHeight());
		return b;
	}
}
