package com.sec.android.app.ocr4.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sec.android.saivqr.QRcodeRecognizer;
import com.sec.android.secvision.imageprocessing.DMCSkewCorrection;
import com.sec.cidt.HSPrep;
import com.sec.colorpatterndetector.ColorPatternDetectorConstants;
import com.sec.colorpatterndetector.ColorPatternDetectorLibs;
import com.welrelio.ocr.SecMOCR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The recognition engines' stand-ins (stubs/shadows), called the way the recognition managers
 * call them, on images made here.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionStandInTest
{
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** OCRRecogManager.recognizeDataFromImage: a picture's pixels, skew-corrected, to the text engine. */
	@Test
	public void pictureTextIsRecognised()
	{
		Bitmap bmp = textImage(900, 260, "Visit www.example.com", "Call 555 123 4567");
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] corrected = new int[w * h];
		DMCSkewCorrection.compensateSkew(pixels, corrected, w, h);

		SecMOCR ocrEngine = SecMOCR.getInstance();
		SecMOCR.setRecognitionLanguage(new int[] {SecMOCR.MOCR_LANG_ENGLISH, 0, 0, 0, 0});
		SecMOCR.setJPEGData(corrected, w, h, 0, 0, w - 1, h - 1);
		ocrEngine.startRecognition(mContext);
		ocrEngine.getRecogResult();
		ocrEngine.MOCR_Close();

		assertEquals("Visit www.example.com Call 555 123 4567", String.join(" ", SecMOCR.mWholeOriginalWordText));
		assertEquals(Arrays.asList("Visit", "Call"), Arrays.asList(SecMOCR.mWholeWordText));
		assertEquals(2, SecMOCR.mSpecialWordNum);
		assertEquals("www.example.com", SecMOCR.mSpecialWordText[0]);
		assertEquals(SecMOCR.MOCR_BCRTYPE_URL, SecMOCR.mSpecialWordType[0]);
		assertEquals("5551234567", SecMOCR.mSpecialWordText[1]);
		assertEquals(SecMOCR.MOCR_BCRTYPE_PHONENUM, SecMOCR.mSpecialWordType[1]);
		assertEquals(1, SecMOCR.mWholeOriginalWordLineIndex[3]);
		for (int i = 0; i < SecMOCR.mWholeOriginalWordNum; i++)
			assertTrue(new android.graphics.Rect(0, 0, w, h).contains(SecMOCR.mWholeOriginalWordRect[i]));
	}

	/** OCRRecogManager.ocrRecognizePreviewData: an NV21 preview frame to the text engine. */
	@Test
	public void previewTextIsRecognised()
	{
		Bitmap bmp = textImage(640, 480, "Preview frame", null);

		SecMOCR secMOCR = SecMOCR.getInstance();
		secMOCR.setPreviewData(nv21(bmp), 640, 480, 0, 0, 0, 0);
		secMOCR.startRecognition(mContext);
		secMOCR.getRecogResult();
		secMOCR.MOCR_Close();

		assertEquals(Arrays.asList("Preview", "frame"), Arrays.asList(SecMOCR.mWholeWordText));
	}

	/** QRRecogManager.ocrRecognizePreviewData without a crop: the NV21 frame to QRcodeRecognizer. */
	@Test
	public void qrCodeInPreviewIsRead() throws Exception
	{
		String content = "http://example.org/ocr";
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				if (matrix.get(x, y))
					bmp.setPixel(200 + x, 120 + y, Color.BLACK);

		QRcodeRecognizer.release();
		ParsedResult result = QRcodeRecognizer.recognizeQRImage(nv21(bmp), 640, 480, mContext);

		assertNotNull(result);
		assertEquals(ParsedResultType.URI, result.getType());
		assertEquals(content, result.getDisplayResult());
	}

	/** DOCRecogManager.ocrRecognizePreviewData: a page on a dark table in an NV21 preview frame. */
	@Test
	public void documentCornersAreFoundInPreview()
	{
		Bitmap bmp = pageImage(640, 480, 150, 90, 470, 400);
		int[] corner = new int[8];
		float[] state = new float[3];

		int result = HSPrep.getInstance().doPreviewPerspectiveDetect(nv21(bmp), 640, 480, 90, 2, corner, state);

		assertEquals(4, result);
		assertTrue(state[0] >= 80);
		assertTrue(state[2] < 20);
		int[] expected = {150, 90, 470, 90, 470, 400, 150, 400};
		for (int i = 0; i < 8; i++)
			assertTrue(Arrays.toString(corner), Math.abs(corner[i] - expected[i]) <= 4);
	}

	/** OCR.makeProcessedImage: corners on the picture, then the page warped upright and enhanced. */
	@Test
	public void documentPictureIsCorrected()
	{
		Bitmap bmp = pageImage(800, 600, 200, 100, 600, 500);
		HSPrep hsPrep = HSPrep.getInstance();
		int[] corner = new int[8];
		int[] confidence = new int[4];
		int[] area = new int[8];

		assertEquals(4, hsPrep.doGetPerspectiveCorner(bmp, corner, confidence));
		assertTrue(confidence[0] >= 80);
		assertEquals(0, hsPrep.doGetCorrectCorner(corner));
		Bitmap page = hsPrep.doPerspectiveMatrixTransAreaFillColor(bmp, corner, area, 100f, 0, 0, Color.BLACK);
		Bitmap enhanced = hsPrep.doImageLevelEnhances(page, 4);

		assertTrue(Math.abs(page.getWidth() - 400) <= 4 && Math.abs(page.getHeight() - 400) <= 4);
		assertEquals(page.getWidth(), area[4] - area[0]);
		assertEquals(Color.WHITE, enhanced.getPixel(page.getWidth() / 2, 10));
	}

	/** ColorPatternRecogManager.ocrRecognizePreviewData: a frame painted one colour. */
	@Test
	public void paintedColourIsFound()
	{
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		byte[] frame = nv21(bmp);
		int[] colors = new int[10];
		int[] percents = new int[10];

		int pattern = ColorPatternDetectorLibs.GetDominantPatternInRect(frame, 640, 480, 0, 0, 639, 479, 2);
		int ratio = ColorPatternDetectorLibs.GetDominantColorAndRatioInRect(frame, 640, 480, 0, 0, 639, 479,
				colors, percents, colors.length, 3);

		assertEquals(ColorPatternDetectorConstants.MVI_PATTERN_SOLID, pattern);
		assertEquals(ColorPatternDetectorConstants.DEF_MVI_COLOR_BLUE, colors[0]);
		assertTrue(ratio > 60);
	}

	/** Black text lines on white. */
	private static Bitmap textImage(int width, int height, String line1, String line2)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(48);
		canvas.drawText(line1, 40, 100, paint);
		if (line2 != null)
			canvas.drawText(line2, 40, 190, paint);
		return bmp;
	}

	/** A white page with grey lines on a dark grey background. */
	private static Bitmap pageImage(int width, int height, int left, int top, int right, int bottom)
	{
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.rgb(60, 60, 60));
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(Color.GRAY);
		for (int y = top + 40; y < bottom - 40; y += 30)
			canvas.drawRect(left + 30, y, right - 30, y + 8, paint);
		return bmp;
	}

	/** The bitmap as an NV21 camera frame (BT.601, video range). */
	private static byte[] nv21(Bitmap bmp)
	{
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] out = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int p = px[y * w + x];
				int r = (p >> 16) & 0xFF;
				int g = (p >> 8) & 0xFF;
				int b = p & 0xFF;
				out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((x & 1) == 0 && (y & 1) == 0)
				{
					int uv = w * h + (y / 2) * w + x;
					out[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					out[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		return out;
	}
}
