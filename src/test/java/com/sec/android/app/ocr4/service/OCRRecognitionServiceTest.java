/*
 * Drives the recognition service in Robolectric through a Messenger, as a client would. bind()
 * creates the service and wraps the binder from onBind. Each test builds a request Bundle keyed by
 * RECOGNITION_DATA_TYPE and sends it with mClient as replyTo. awaitReply() then pumps the main
 * looper until the service's answer lands in mReplies. Replies are taken in arrival order, so a
 * test that sends several messages must await them in the order the service answers. Test images
 * are drawn by textImage and written either as PNG or as a raw width, height and pixel file.
 */
package com.sec.android.app.ocr4.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognition service bound as a client binds it: requests go in as 7071 messages with a
 * Bundle and replyTo, the worker thread runs the text engine's stand-in, and 7072 comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OCRRecognitionServiceTest
{
	/**
	 * Five words and four spaces, 25 characters in all; the character-list counts in
	 * fileIsRecognised are derived from this.
	 */
	private static final String SENTENCE = "The quick brown fox jumps";
	private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	/**
	 * Shared by textImage and by the pointer arithmetic in wordUnderPointerIsRecognised, so
	 * changing the size or position moves both together.
	 */
	private static final float TEXT_SIZE = 56;
	private static final int TEXT_X = 40;
	private static final int TEXT_Y = 110;

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Filled by mClient's handler on the main looper and drained from the front by awaitReply.
	 */
	private final List<Message> mReplies = new ArrayList<Message>();
	private final Messenger mClient = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			// Copied because the looper recycles the original message once handleMessage returns.
			mReplies.add(Message.obtain(msg));
		}
	});
	private ServiceController<OCRRecognitionService> mController;
	private Intent mIntent;
	private Messenger mService;

	@Before
	public void bind()
	{
		mIntent = new Intent(mApp, OCRRecognitionService.class);
		// create() runs onCreate; the binder from onBind is what bindService would hand a client.
		mController = Robolectric.buildService(OCRRecognitionService.class, mIntent).create();
		mService = new Messenger(mController.get().onBind(mIntent));
	}

	@After
	public void unbind()
	{
		// onUnbind before destroy mirrors a client disconnecting, so every test also runs the
		// service's unbind path.
		mController.get().onUnbind(mIntent);
		mController.destroy();
	}

	/** 9001: an image file with a known sentence, with the per-character lists. */
	@Test
	public void fileIsRecognised() throws Exception
	{
		// Granted first so the permission gate exercised in permissionGate lets the request
		// through.
		shadowOf(mApp).grantPermissions(STORAGE);
		Bundle req = command(9001);
		req.putString("RECOGNITION_FILE_PATH", png(textImage(SENTENCE)).getPath());
		// Asks for the per-character lists that the last three assertions check.
		req.putBoolean("RECOGNITION_REQUEST_FOR_RAW_DATA", true);

		Bundle reply = request(req);

		assertEquals(9001, reply.getInt("OCR_RECOG_REQUESTED_TYPE"));
		assertEquals(0, reply.getInt("OCR_RECOG_RESULT"));
		assertEquals(SENTENCE, reply.getString("OCR_RECOG_TEXT").trim());
		// The character list has no spaces: 25 characters minus 4 spaces gives 21.
		assertEquals(SENTENCE.replace(" ", ""), new String(reply.getCharArray("OCR_RECOG_CHAR_TEXT_LIST")));
		// One rectangle per non-space character, 25 - 4 = 21.
		assertEquals(SENTENCE.length() - 4, reply.getParcelableArrayList("OCR_RECOG_CHAR_RECT_LIST").size());
		// Index 20 is the last character, the final 's' of "jumps", which belongs to word 4 when
		// words count from 0.
		assertEquals(Integer.valueOf(4), reply.getIntegerArrayList("OCR_RECOG_CHAR_WORD_INDEX_LIST").get(SENTENCE.length() - 5));
	}

	/** 9002: the same sentence handed over as a Bitmap. */
	@Test
	public void bitmapIsRecognised()
	{
		shadowOf(mApp).grantPermissions(STORAGE);
		Bundle req = command(9002);
		req.putParcelable("RECOGNITION_BITMAP_DATA", textImage(SENTENCE));

		Bundle reply = request(req);

		assertEquals(0, reply.getInt("OCR_RECOG_RESULT"));
		assertEquals(SENTENCE, reply.getString("OCR_RECOG_TEXT").trim());
	}

	/** 9003: the sentence as a scrapbook raw file (width, height, then RGBA bytes). */
	@Test
	public void scrapbookRawFileIsRecognised() throws Exception
	{
		shadowOf(mApp).grantPermissions(STORAGE);
		Bundle req = command(9003);
		// -1, -1 writes the bitmap's own 1000x180 size into the header.
		req.putString("RECOGNITION_FILE_PATH", raw(textImage(SENTENCE), -1, -1).getPath());

		Bundle reply = request(req);

		assertEquals(9003, reply.getInt("OCR_RECOG_REQUESTED_TYPE"));
		assertEquals(0, reply.getInt("OCR_RECOG_RESULT"));
		assertEquals(SENTENCE, reply.getString("OCR_RECOG_TEXT").trim());
	}

	/** 9003: bytes after the pixels are not read into the image. */
	@Test
	public void scrapbookRawFileWithTrailingBytesIsRecognised() throws Exception
	{
		shadowOf(mApp).grantPermissions(STORAGE);
		Bitmap bmp = textImage(SENTENCE);
		File file = raw(bmp, -1, -1);
		// Append mode keeps the header and pixels intact and adds 1000 * 180 * 4 = 720000 zero
		// bytes after them.
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(new byte[bmp.getByteCount()]);
		}
		Bundle req = command(9003);
		req.putString("RECOGNITION_FILE_PATH", file.getPath());

		Bundle reply = request(req);

		assertEquals(0, reply.getInt("OCR_RECOG_RESULT"));
		assertEquals(SENTENCE, reply.getString("OCR_RECOG_TEXT").trim());
	}

	/** 9004: the word under a pointer in a raw file, with its box and language. */
	@Test
	public void wordUnderPointerIsRecognised() throws Exception
	{
		shadowOf(mApp).grantPermissions(STORAGE);
		Paint paint = textPaint();
		// left is where "brown" starts and right where it ends. Both are measured with the paint
		// used to draw, so their midpoint falls inside "brown".
		int left = TEXT_X + (int) paint.measureText("The quick ");
		int right = TEXT_X + (int) paint.measureText("The quick brown");
		Bundle req = command(9004);
		req.putString("RECOGNITION_FILE_PATH", raw(textImage(SENTENCE), -1, -1).getPath());
		req.putInt("RECOGNITION_POINTER_X", (left + right) / 2);
		// 15 pixels above the baseline lands inside the glyphs of 56-size text.
		req.putInt("RECOGNITION_POINTER_Y", TEXT_Y - 15);
		// Language 0 is English, as languageListIsReturned expects it in the supported list.
		req.putIntArray("RECOGNITION_OCR_LANG_LIST", new int[] {0});

		Bundle reply = request(req);

		assertEquals(0, reply.getInt("OCR_RECOG_RESULT"));
		assertEquals("brown", reply.getString("OCR_RECOG_TEXT"));
		Rect rect = reply.getParcelable("OCR_RECOG_WORD_RECT");
		assertNotNull(rect);
		assertTrue(rect.toString(), rect.contains((left + right) / 2, TEXT_Y - 15));
		// The default of -1 makes a missing key fail instead of passing as 0.
		assertEquals(0, reply.getInt("OCR_RECOG_RECONIZED_LANGUAGE", -1));
	}

	/** 9005: the supported languages, sorted, English (0) among them. */
	@Test
	public void languageListIsReturned()
	{
		Bundle reply = request(command(9005));

		assertEquals(9005, reply.getInt("OCR_RECOG_REQUESTED_TYPE"));
		ArrayList<Integer> langs = reply.getIntegerArrayList("OCR_RECOG_SUPPORTED_LANG_LIST");
		assertNotNull(langs);
		assertTrue(langs.toString(), langs.size() > 1 && langs.contains(0));
		// Pairwise check that the list never decreases.
		for (int i = 1; i < langs.size(); i++)
			assertTrue(langs.get(i - 1) <= langs.get(i));
	}

	/** Without the storage permission the gate asks for it (8), then the denial comes back (10); granted, 9011 gives 9. */
	@Test
	public void permissionGate()
	{
		Bundle req = command(9001);
		// The path does not exist, yet the result is 8 rather than the 4 a missing file gives, so
		// the permission check comes before any file access.
		req.putString("RECOGNITION_FILE_PATH", "/nonexistent.png");
		assertEquals(8, request(req).getInt("OCR_RECOG_RESULT"));
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals("com.sec.android.app.ocr4.RequestPermissionsActivity", started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("permission_req_type", -1));

		// setPackage limits delivery to this app's receivers; permission_allow false is the user
		// denying the request.
		mApp.sendBroadcast(new Intent("com.sec.ocr.service.action.PERMISSION_RESULT")
				.setPackage(mApp.getPackageName()).putExtra("permission_allow", false));
		// The denial comes back as a second 7072 reply to the original 9001 request, not as an
		// answer to the broadcast.
		Bundle denied = awaitReply();
		assertEquals(9001, denied.getInt("OCR_RECOG_REQUESTED_TYPE"));
		assertEquals(10, denied.getInt("OCR_RECOG_RESULT"));

		shadowOf(mApp).grantPermissions(STORAGE);
		assertEquals(9, request(command(9011)).getInt("OCR_RECOG_RESULT"));
	}

	/** The error codes: bad path (4), bad parameter (2), too large (3), bad command (6), cancel (1). */
	@Test
	public void errorsComeBackAsCodes() throws Exception
	{
		shadowOf(mApp).grantPermissions(STORAGE);
		Bundle missing = command(9001);
		missing.putString("RECOGNITION_FILE_PATH", new File(mApp.getCacheDir(), "missing.png").getPath());
		assertEquals(4, request(missing).getInt("OCR_RECOG_RESULT"));

		Bundle oversizedRaw = command(9003);
		// The header claims 6000x6000 while only 1000x180 pixels follow, which yields 2.
		oversizedRaw.putString("RECOGNITION_FILE_PATH", raw(textImage(SENTENCE), 6000, 6000).getPath());
		assertEquals(2, request(oversizedRaw).getInt("OCR_RECOG_RESULT"));

		Bundle tooLarge = command(9002);
		// 4800 * 4800 one-byte pixels is 23,040,000 bytes, which yields 3.
		tooLarge.putParcelable("RECOGNITION_BITMAP_DATA", Bitmap.createBitmap(4800, 4800, Bitmap.Config.ALPHA_8));
		assertEquals(3, request(tooLarge).getInt("OCR_RECOG_RESULT"));

		Bundle badCommand = request(command(9999));
		assertEquals(9999, badCommand.getInt("OCR_RECOG_REQUESTED_TYPE"));
		assertEquals(6, badCommand.getInt("OCR_RECOG_RESULT"));

		Bundle file = command(9001);
		file.putString("RECOGNITION_FILE_PATH", png(textImage(SENTENCE)).getPath());
		// The cancel is sent straight after the request without awaiting it, so it reaches the
		// service while that request is under way; the only reply is the cancelled one, with empty
		// text.
		send(7071, file);
		send(7073, new Bundle());
		Bundle cancelled = awaitReply();
		assertEquals(1, cancelled.getInt("OCR_RECOG_RESULT"));
		assertEquals("", cancelled.getString("OCR_RECOG_TEXT"));
	}

	/**
	 * A second request while the first is still recognised waits without holding up the service:
	 * a cancel sent after it stops the first, and the second is then recognised.
	 */
	@Test
	public void requestDuringARecognitionLetsACancelThrough() throws Exception
	{
		shadowOf(mApp).grantPermissions(STORAGE);
		Bundle file = command(9001);
		file.putString("RECOGNITION_FILE_PATH", png(textImage(SENTENCE)).getPath());
		send(7071, file);
		// Lets the service take the first request and hand it to the worker before the second
		// request and the cancel are queued.
		shadowOf(Looper.getMainLooper()).idle();
		send(7071, file);
		send(7073, new Bundle());
		// The cancelled first request answers first; the queued second one is only recognised
		// after it.
		assertEquals(1, awaitReply().getInt("OCR_RECOG_RESULT"));
		Bundle second = awaitReply();
		assertEquals(0, second.getInt("OCR_RECOG_RESULT"));
		assertEquals(SENTENCE, second.getString("OCR_RECOG_TEXT").trim());
	}

	/**
	 * Starts a request with only its command type; callers add the parameters.
	 */
	private static Bundle command(int command)
	{
		Bundle b = new Bundle();
		b.putInt("RECOGNITION_DATA_TYPE", command);
		return b;
	}

	/**
	 * One round trip: fails the test if no reply arrives in time.
	 */
	private Bundle request(Bundle data)
	{
		send(7071, data);
		return awaitReply();
	}

	private void send(int what, Bundle data)
	{
		// No target handler is needed because the message goes through mService; replyTo tells the
		// service where to answer.
		Message msg = Message.obtain(null, what);
		msg.setData(data);
		msg.replyTo = mClient;
		try {
			mService.send(msg);
		} catch (Exception e) {
			// Turns the checked RemoteException into a test failure, so callers need not declare
			// it.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the worker thread's 7072 reply arrives. */
	private Bundle awaitReply()
	{
		// Waits two minutes at most for the worker thread.
		long deadline = System.currentTimeMillis() + 120000;
		while (mReplies.isEmpty() && System.currentTimeMillis() < deadline) {
			// the looper's clock moves with the real time waited, for a request queued again
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Sleeps only while nothing has arrived, giving the worker real time to run.
			if (mReplies.isEmpty())
				try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		assertTrue("no reply", !mReplies.isEmpty());
		// Removes the oldest reply, so several replies are consumed in arrival order.
		Message reply = mReplies.remove(0);
		assertEquals(7072, reply.what);
		return reply.getData();
	}

	private static Paint textPaint()
	{
		// The same paint draws the text and measures it in the pointer test, so positions computed
		// there match the drawn glyphs.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(TEXT_SIZE);
		return paint;
	}

	/** Black text on white. */
	private static Bitmap textImage(String text)
	{
		// 1000x180 with a white background so the black text stands out.
		Bitmap bmp = Bitmap.createBitmap(1000, 180, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(text, TEXT_X, TEXT_Y, textPaint());
		return bmp;
	}

	private File png(Bitmap bmp) throws Exception
	{
		// Created in the app's cache directory and not deleted here.
		File file = File.createTempFile("ocrservice", ".png", mApp.getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The scrapbook layout: big-endian width and height (given ones if not -1), then the pixels' bytes. */
	private File raw(Bitmap bmp, int width, int height) throws Exception
	{
		// Copies the bitmap's bytes in its in-memory layout, four per pixel for ARGB_8888.
		ByteBuffer pixels = ByteBuffer.allocate(bmp.getByteCount());
		bmp.copyPixelsToBuffer(pixels);
		File file = File.createTempFile("ocrservice", ".raw", mApp.getCacheDir());
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// DataOutputStream writes each int as four big-endian bytes.
			out.writeInt(width < 0 ? bmp.getWidth() : width);
			out.writeInt(height < 0 ? bmp.getHeight() : height);
			out.write(pixels.array());
		}
		return file;
	}
}
