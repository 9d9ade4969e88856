/*
 * Tests the quick menu's Load image path for document, text and QR modes. @Before resets a static
 * QR manager field, installs a gallery package and launches OCR. pick taps the load view, checks
 * the GET_CONTENT request, answers it with a file URI and returns what OCR starts next. runReview
 * runs the started ImageLoadReviewActivity until it finishes, and the test feeds its result back
 * to OCR. page and write produce the image files the gallery answers with.
 */
package com.sec.android.app.ocr4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.glview.GLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The quick menu's Load image asks the gallery for a picture, and each mode takes the answer its own way. */
@RunWith(RobolectricTestRunner.class)
public class LoadImageJobTest {
	private OCRTestHost host;

	@Before
	public void deviceWithGallery() {
		// Clears the static field so a value set by an earlier test in the same JVM does not carry
		// over into this OCR.
		ReflectionHelpers.setStaticField(QRRecogManager.class, "mQRRecogMgr", null);
		PackageInfo gallery = new PackageInfo();
		gallery.packageName = "com.sec.android.gallery3d";
		// A package with this name is installed before launch, so the device reports the gallery
		// as present.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gallery);
		host = OCRTestHost.launch();
	}

	@Test
	public void documentModeReviewsThePageAndAddsItToTheList() throws Exception {
		File page = write("page.jpg", page());
		// Request code 2001 belongs to document mode, and its answer must start
		// ImageLoadReviewActivity with the picked file's path in FILE_PATH.
		ShadowActivity.IntentForResult review = pick(2001, page);
		assertEquals(ImageLoadReviewActivity.class.getName(), review.intent.getComponent().getClassName());
		assertEquals(page.getPath(), review.intent.getStringExtra("FILE_PATH"));

		Activity reviewer = runReview(review);
		assertEquals(Activity.RESULT_OK, shadowOf(reviewer).getResultCode());
		Intent result = shadowOf(reviewer).getResultIntent();
		// The reviewer's own result intent is handed back to OCR as the answer to the review
		// request, just as the system would return it.
		shadowOf(host.ocr).receiveResult(review.intent, Activity.RESULT_OK, result);
		host.settle(300);

		ArrayList<MultiCaptureImageData> list = host.ocr.getCaptureFilePathList();
		assertEquals(1, list.size());
		assertEquals(result.getStringExtra("EDIT_PATH"), list.get(0).getEnhancementImageFilePath());
		// The paper's corners were found and the page cut out of the desk.
		assertTrue(result.getBooleanExtra("IS_PERSPECTIVE", false));
		BitmapFactory.Options edit = new BitmapFactory.Options();
		edit.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(result.getStringExtra("EDIT_PATH"), edit);
		// Only the bounds are decoded; the source is 1600 pixels wide and the sheet 1000, so a
		// width under 1600 shows the image was cut down.
		assertTrue(edit.outWidth > 0 && edit.outWidth < 1600);
		assertTrue(new File(result.getStringExtra("ORIGINAL_PATH")).length() > 0);
	}

	@Test
	public void textModeOpensTheTextPostViewWithTheImage() throws Exception {
		host.tap(host.gl().findViewByTag(7500));
		host.tap(host.gl().findViewByObjectTag("303"));
		// Tapping tag 7500 then object tag "303" raises a dialog; its positive button must switch
		// the shooting mode to 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(500);
		assertEquals(1, host.ocr.getCameraSettings().getShootingMode());

		File page = write("text.png", page());
		// Text mode uses request 2003; pick's return value is not used, because a confirm dialog
		// comes first and the post view starts only after it is accepted.
		pick(2003, page);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(100);

		ShadowActivity.IntentForResult post = shadowOf(host.ocr).getNextStartedActivityForResult();
		assertEquals(2004, post.requestCode);
		assertEquals(PostViewActivity.class.getName(), post.intent.getComponent().getClassName());
		assertEquals(1, post.intent.getIntExtra("POST_MODE", -1));
		assertTrue(post.intent.getBooleanExtra("LOAD_IMAGE_MODE", false));
		ArrayList<MultiCaptureImageData> images = post.intent.getParcelableArrayListExtra("IMAGE_PATH");
		// The post view gets the picked file's own path, not a path to a copy.
		assertEquals(page.getPath(), images.get(0).getCaptureImageFilePath());
	}

	@Test
	public void qrModeShowsNotFoundForAnImageWithoutACode() throws Exception {
		qrMode();
		pick(2006, write("page.png", page()));
		host.settle(300);
		assertTrue(ShadowToast.showedToast(host.ocr.getString(R.string.qr_recog_result_not_exist)));
		// No activity may be started; pick has already drained the GET_CONTENT intent, so an empty
		// queue means nothing followed it.
		assertNull(shadowOf(host.ocr).getNextStartedActivity());
	}

	@Test
	public void qrModeActsOnACodeReadFromTheImage() throws Exception {
		qrMode();
		// The code image comes from QRScanJobTest's helper; the URL read from it must come back as
		// the data of an ACTION_VIEW intent.
		Bitmap qr = com.sec.android.app.ocr4.recognition.QRScanJobTest.qrImage("https://example.org/loaded");
		pick(2006, write("code.png", qr));
		host.settle(300);
		Intent view = shadowOf(host.ocr).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/loaded", view.getDataString());
	}

	/** A file the review can't take (GIF) comes back as result 102, and OCR says the format is unsupported. */
	@Test
	public void unsupportedFormatIsRefused() throws Exception {
		File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "anim.gif");
		try (FileOutputStream out = new FileOutputStream(gif)) {
			// The file holds only a GIF header, so the review must end with
			// UNSUPPORTED_IMAGE_FORMAT.
			out.write("GIF89a".getBytes());
		}
		ShadowActivity.IntentForResult review = pick(2001, gif);
		Activity reviewer = runReview(review);
		assertEquals(ImageLoadReviewActivity.UNSUPPORTED_IMAGE_FORMAT, shadowOf(reviewer).getResultCode());
		// The refusal carries no data intent, so OCR has to act on the result code alone.
		shadowOf(host.ocr).receiveResult(review.intent, shadowOf(reviewer).getResultCode(), null);
		host.settle(100);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refused.isShowing());
		assertEquals(host.ocr.getString(R.string.ocr_unsupported_image_format), shadowOf(refused).getMessage().toString());
		assertTrue(host.ocr.getCaptureFilePathList().isEmpty());
	}

	private void qrMode() {
		// Same menu path as in text mode, but with object tag "302", which must set shooting mode
		// 2.
		host.tap(host.gl().findViewByTag(7500));
		host.tap(host.gl().findViewByObjectTag("302"));
		host.settle(500);
		assertEquals(2, host.ocr.getCameraSettings().getShootingMode());
	}

	/**
	 * Load image from the side quick menu (always open on this device); the gallery is asked for an image and answers with the file.
	 * Returns what OCR started next.
	 */
	private ShadowActivity.IntentForResult pick(int request, File image) {
		GLView load = host.gl().findViewByObjectTag("2");

		assertNotNull(load);
		host.tap(load);
		ShadowActivity.IntentForResult ask = shadowOf(host.ocr).getNextStartedActivityForResult();
		assertNotNull(ask);

		// The request code tells which mode asked, for example 2001 for document mode and 2006 for
		// QR mode.
		assertEquals(request, ask.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
		assertEquals("image/*", ask.intent.getType());
		// Drops the same request from the plain started-activity queue, so later
		// getNextStartedActivity checks see only what OCR starts after the answer.
		shadowOf(host.ocr).getNextStartedActivity();
		shadowOf(host.ocr).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		host.settle(100);
		// Returns null when the answer starts nothing for result, as in QR mode.
		return shadowOf(host.ocr).getNextStartedActivityForResult();
	}

	/** Runs the review activity until it finishes: corner detection, correction, enhancement, then 2 s on screen. */
	private static Activity runReview(ShadowActivity.IntentForResult review) throws InterruptedException {
		ActivityController<ImageLoadReviewActivity> c = Robolectric.buildActivity(ImageLoadReviewActivity.class, review.intent).setup();
		// At most 200 rounds of 20 ms real sleep and 50 ms of looper time, which is 4 s of real
		// time and 10 s of looper time; the sleep gives the review's background work time to run.
		for (int i = 0; i < 200 && !c.get().isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(c.get().isFinishing());
		return c.get();
	}

	/** A page: dark text lines on white paper lying on a dark desk. */
	private static Bitmap page() {
		Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.rgb(60, 50, 40));
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		// A white 1000 by 900 sheet from (300,150) to (1300,1050) gives a page edge against the
		// dark desk.
		canvas.drawRect(300, 150, 1300, 1050, p);
		p.setColor(Color.BLACK);
		p.setTextSize(48);
		for (int i = 0; i < 8; i++)
			canvas.drawText("The quick brown fox " + i, 360, 260 + i * 100, p);
		return b;
	}

	private static File write(String name, Bitmap b) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The format follows the extension: ".png" gives PNG, where the quality of 95 has no
			// effect, and any other name gives JPEG.
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}
}
