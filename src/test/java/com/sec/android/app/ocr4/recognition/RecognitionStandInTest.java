package com.sec.android.app.ocr4.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sec.android.app.ocr4.OCRTestHost;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.shadows.ShadowCameraDevice;
import com.sec.android.app.ocr4.widget.gl.PerspectiveView;
import com.sec.android.glview.GLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The recognition managers on images made here, each reached as the program reaches it: a
 * picture's text through OCRRecogManager, the preview managers through OCR's camera preview in
 * their shooting mode, with the image in front of the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionStandInTest
{
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void freshSingletons()
	{
		ReflectionHelpers.setStaticField(QRRecogManager.class, "mQRRecogMgr", null);
		ReflectionHelpers.setStaticField(ColorPatternRecogManager.class, "mQRRecogMgr", null);
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbadapter", null);
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbHelper", null);
	}

	/** A picture file, as PostViewActivity hands it on: recognised on the manager's thread, words read back. */
	@Test
	public void pictureTextIsRecognised() throws Exception
	{
		Bitmap bmp = Bitmap.createBitmap(900, 260, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(48);
		canvas.drawText("Visit www.example.com", 40, 100, paint);
		canvas.drawText("Call 555 123 4567", 40, 190, paint);

		OCRRecogManager manager = OCRRecogManager.getInstance(mContext, new Handler());
		manager.recognizeDataFromImageAsync(file(bmp), 0, null);
		manager.waitForImageRecognThread();

		assertEquals(OCRRecogManager.GET_RESULT_OK, manager.getResult());
		assertEquals("Visit www.example.com Call 555 123 4567", String.join(" ", manager.getWholeOriginalWordText()));
		assertEquals(1, manager.getWholeOriginalWordLineIndex()[3]);
		for (Rect r : manager.getWholeOriginalWordRect())
			assertTrue(r.toString(), new Rect(0, 0, 900, 260).contains(r));
	}

	/** Document mode (the start mode): the page's corners shown as the PerspectiveView quad over the viewfinder. */
	@Test
	public void documentQuadIsShownOnThePage() throws Exception
	{
		OCRTestHost host = OCRTestHost.launch();
		Bitmap bmp = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(60, 60, 60));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(480, 180, 1440, 900, paint);
		ShadowCameraDevice.setImage(file(bmp));
		// Corners that differ from those shown are drawn on the second frame that finds them, then moved to in 500 ms.
		PerspectiveView view = host.ocr.getCameraBaseIndicator().getPerspectiveView();
		GLView rects = ReflectionHelpers.getField(view, "mPerspectiveRects");
		for (int i = 0; i < 10 && rects.getVisibility() != View.VISIBLE; i++)
		{
			assertTrue(ShadowCameraDevice.feedPreviewFrame());
			host.settle(300);
		}
		host.settle(700);

		float[] quad = ReflectionHelpers.getField(view, "mCornerPoints");
		float w = host.ocr.getEngine().getOriginalViewFinderWidth(), h = host.ocr.getEngine().getOriginalViewFinderHeight();
		float[] page = {0.25f, 1 / 6f, 0.75f, 1 / 6f, 0.75f, 5 / 6f, 0.25f, 5 / 6f};
		for (int i = 0; i < 8; i++)
			assertEquals(Arrays.toString(quad), page[i] * (i % 2 == 0 ? w : h), quad[i], 0.03f * w);
	}

	/** Document mode: the base menu hidden and shown again between a new quad and its move; later quads still show. */
	@Test
	public void documentQuadShowsAgainAfterTheIndicatorsWereHiddenBeforeItMoved()
	{
		OCRTestHost host = OCRTestHost.launch();
		GLView rects = ReflectionHelpers.getField(host.ocr.getCameraBaseIndicator().getPerspectiveView(), "mPerspectiveRects");
		float[] quad = {100, 100, 500, 100, 500, 400, 100, 400};
		host.ocr.setPerspectivePoint(quad.clone());
		host.ocr.setPerspectivePoint(quad.clone());
		host.ocr.hideBaseMenu();
		host.ocr.showBaseMenu();
		host.ocr.setPerspectivePoint(quad.clone());
		host.ocr.setPerspectivePoint(quad.clone());
		host.settle(700);

		assertEquals(View.VISIBLE, rects.getVisibility());
	}

	/** QR mode: the code's content is what the manager read from the frame inside the QR frame. */
	@Test
	public void qrCodeContentIsRead() throws Exception
	{
		OCRTestHost host = OCRTestHost.launch();
		host.ocr.getCameraSettings().setShootingMode(2);
		host.settle(500);
		String content = "OCR stand-in 42";
		BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 360, 360);
		Bitmap bmp = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		for (int y = 0; y < 360; y++)
			for (int x = 0; x < 360; x++)
				if (m.get(x, y))
					bmp.setPixel(780 + x, 360 + y, Color.BLACK);
		ShadowCameraDevice.setImage(file(bmp));
		QRRecogManager manager = QRRecogManager.getInstance(host.ocr);
		for (int i = 0; i < 5 && manager.getQRCodeResultText() == null; i++)
		{
			Thread.sleep(210); // the manager reads at most one frame in 200 ms of wall-clock time
			assertTrue(ShadowCameraDevice.feedPreviewFrame());
			host.settle(250);
		}

		assertEquals(content, manager.getQRCodeResultText());
	}

	/** Colour pattern mode, the shot taken with the camera key: the colour painted goes to the result screen. */
	@Test
	public void paintedColourIsFound() throws Exception
	{
		OCRTestHost host = OCRTestHost.launch();
		host.ocr.getCameraSettings().setShootingMode(3);
		host.settle(500);
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		ShadowCameraDevice.setImage(file(bmp));
		host.ocr.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertTrue(ShadowCameraDevice.feedPreviewFrame());
		for (int i = 0; i < 20 && shadowOf(host.ocr).peekNextStartedActivity() == null; i++)
			host.settle(250);

		Intent result = shadowOf(host.ocr).getNextStartedActivity();
		assertNotNull(result);
		assertEquals(host.ocr.getString(R.string.ocr_color_blue), result.getStringArrayExtra("DETECTED_COLOR_RESULT")[0]);
	}

	/** The bitmap as a PNG file in the app's cache. */
	private String file(Bitmap bmp) throws Exception
	{
		File f = File.createTempFile("image", ".png", mContext.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}
}
