/*
 * Runs the text capture flow end to end under Robolectric on drawn pictures. picture() writes
 * lines of text into a camera-sized JPEG, openCrop() opens the crop screen on it, done() presses
 * Done and returns the intent for PostTextActivity, and recognise() starts that activity and waits
 * until it shows text, toasts or finishes. Decoding and recognition run on background threads, so
 * waitFor() alternates idling the main looper with real sleeps. Every started controller is kept
 * in mStarted and closed in tearDown, and CommonFeature flags a test changes are static, so they
 * are set back in finally blocks.
 */
package com.sec.android.app.ocr4.postview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sec.android.app.ocr4.CommonFeature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.postview.text.PostTextCropViewFragment;
import com.sec.android.app.ocr4.postview.text.PostTextImageViewFragment;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.util.PostCornerPickerViewForPostText;
import com.sec.android.app.ocr4.util.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The text job after the capture: PostViewActivity with the text-area crop, Done, PostTextActivity
 * recognising the area (skew, denoise, the text engine) and the result screen's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTextJobTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Controllers from start(), in start order; done() removes and closes the last one, the crop
	 * screen, because it has finished.
	 */
	private final ArrayList<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		// Granted before any activity starts, so permission checks in the screens find them held.
		shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Closes what the test started, as Android does with finished activities. */
	@After
	public void tearDown() {
		for (ActivityController<?> controller : mStarted) {
			close(controller);
		}
	}

	/** Text capture → crop view → Done → the two lines on the result screen; their links act. */
	@Test
	public void textInPictureIsShownAndItsLinksAct() throws Exception {
		// The lines have baselines at rows 700 and 820; no handle is moved, so the crop stays as
		// the picker sets it.
		PostViewActivity crop = openCrop(picture("Visit www.example.com", "Call 555 123 4567"));
		PostTextActivity result = recognise(done(crop));

		EditText text = result.findViewById(R.id.TextViewOfPostText);
		// Trimmed because the recognised lines may carry spaces at their ends.
		String[] lines = text.getText().toString().split("\n");
		assertEquals("Visit www.example.com", lines[0].trim());
		assertEquals("Call 555 123 4567", lines[1].trim());

		tap(text, "www.example.com");
		Intent browse = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.example.com", browse.getDataString());
		tap(text, "555 123 4567");
		Intent dial = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		// Spaces are removed before comparing, so the number may come with or without them.
		assertEquals("5551234567", dial.getData().getSchemeSpecificPart().replace(" ", ""));
	}

	/** The area moved in the crop view goes to PostTextActivity, which recognises only that area. */
	@Test
	public void cropAreaIsPassedOn() throws Exception {
		PostViewActivity crop = openCrop(picture("Visit www.example.com", "Call 555 123 4567"));
		PostCornerPickerViewForPostText picker = crop.findViewById(R.id.ocr_text_post_corner_picker_view);
		// the top and bottom handles dragged, as a finger does, to rows 740 and 940 of the picture (line 2)
		View image = crop.findViewById(R.id.cropimageview);
		// Height of the picture as displayed, fitted inside the view with its 3264 by 1836 shape
		// kept: a view 1080 wide and 1500 high shows it 1080 * 1836 / 3264 = 607.5 high.
		float shown = Math.min(image.getHeight(), image.getWidth() * 1836f / 3264);
		// Screen y of the picture's first row: the view's top plus half the space left over, for
		// that view (1500 - 607.5) / 2 = 446.25.
		float top = image.getTop() + (image.getHeight() - shown) / 2;
		// Drawing once into an offscreen bitmap places the handles, whose positions drag() reads.
		picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
		drag(picker, 1, top + 740 * shown / 1836);
		drag(picker, 5, top + 940 * shown / 1836);
		Intent next = done(crop);
		// The rows go through screen pixels and come back rounded, so 8 picture rows either way
		// are allowed.
		assertEquals(740, next.getIntExtra("CROP_TOP", -1), 8);
		assertEquals(940, next.getIntExtra("CROP_BOTTOM", -1), 8);

		PostTextActivity result = recognise(next);
		// Only the second line is recognised.
		assertEquals("Call 555 123 4567",
				((EditText) result.findViewById(R.id.TextViewOfPostText)).getText().toString().trim());
	}

	/** The frame dragged by its inside and brought back to the start in the same gesture keeps its area. */
	@Test
	public void frameDraggedAndBroughtBackKeepsItsArea() throws Exception {
		PostViewActivity crop = openCrop(picture("Visit www.example.com", "Call 555 123 4567"));
		PostCornerPickerViewForPostText picker = crop.findViewById(R.id.ocr_text_post_corner_picker_view);
		View image = crop.findViewById(R.id.cropimageview);
		float shown = Math.min(image.getHeight(), image.getWidth() * 1836f / 3264);
		float top = image.getTop() + (image.getHeight() - shown) / 2;
		Canvas canvas = new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888));
		picker.draw(canvas);
		drag(picker, 1, top + 500 * shown / 1836);
		// The frame now spans rows 500 to 1300, around both lines.
		drag(picker, 5, top + 1300 * shown / 1836);
		// Drawn again so the handles follow the new frame before the inside drag.
		picker.draw(canvas);
		// A point a quarter of the way across and at row 900, inside the frame.
		float x = Math.round(picker.getWidth() / 4f), y = Math.round(top + 900 * shown / 1836);
		// Corner points before the gesture, compared with those after it.
		int[] area = picker.getCornerPoint();
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moved 40 pixels right and down, then back to the start before the finger lifts.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 40, y + 40, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertArrayEquals(area, picker.getCornerPoint());
		Intent next = done(crop);
		assertEquals(500, next.getIntExtra("CROP_TOP", -1), 8);
		assertEquals(1300, next.getIntExtra("CROP_BOTTOM", -1), 8);
	}

	/** A caller asking for text gets it back as result extras, and the screen closes. */
	@Test
	public void callerAskingForTextGetsResultExtras() throws Exception {
		// The same picture serves both requests, each with its own PostTextActivity.
		String path = picture("Hello World");
		Intent ask = postTextIntent(path);
		ask.putExtra("RETURN_MODE", true);
		PostTextActivity result = recognise(ask);
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		assertEquals(0, shadowOf(result).getResultIntent().getIntExtra("type", -1));
		assertEquals("Hello World", shadowOf(result).getResultIntent().getStringExtra("text"));

		ask = postTextIntent(path);
		// With GET_CROPTEXT_MODE the text comes back under gettext_result instead, trimmed here
		// because it may end with a line break.
		ask.putExtra("GET_CROPTEXT_MODE", true);
		result = recognise(ask);
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		assertEquals("Hello World", shadowOf(result).getResultIntent().getStringExtra("gettext_result").trim());
	}

	/** A blank picture: "no text" toast, RESULT_CANCELED with gettext_result 1, no history row. */
	@Test
	public void blankPictureGivesNoText() throws Exception {
		int rows = historyTexts().size();
		int toasts = ShadowToast.shownToastCount();
		// picture() with no lines gives an all-white picture, saved as capture_0.jpg.
		PostTextActivity result = recognise(postTextIntent(picture()));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(mApp.getString(R.string.ocr_no_text_recognised), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
		assertEquals(1, shadowOf(result).getResultIntent().getIntExtra("gettext_result", -1));
		// The screen closes by itself after the toast; three seconds of looper time are enough for
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(result.isFinishing());
		assertEquals(rows, historyTexts().size());
	}

	/** The result screen: history row, e-mail link, link pop-up, copy, read aloud, share, edit, image view. */
	@Test
	public void resultScreenActions() throws Exception {
		String path = picture("Visit www.example.com", "Call 555 123 4567", "Mail info@example.com");
		int rows = historyTexts().size();
		PostTextActivity result = recognise(postTextIntent(path));
		EditText text = result.findViewById(R.id.TextViewOfPostText);
		String shown = text.getText().toString();
		// Recognition added one row; as the newest it comes first and holds the shown text.
		assertEquals(rows + 1, historyTexts().size());
		assertEquals(shown, historyTexts().get(0));

		tap(text, "info@example.com");
		Intent mail = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("info@example.com", mail.getData().getSchemeSpecificPart());

		// the link pop-up, used when links don't act directly
		CommonFeature.OCR_LINKIFY_INVISIBLE_ENABLED = false;
		// With the flag off, a tap on a link opens a pop-up of actions; the flag is static, so
		// finally sets it back for later tests.
		try {
			tap(text, "555 123 4567");
			AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
			// Item 1 on a phone number sends a text message.
			shadowOf(popup).clickOnItem(1);
			Intent sms = shadowOf(mApp).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals("smsto", sms.getData().getScheme());
			tap(text, "www.example.com");
			// Item 2 on the web address copies it.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			assertEquals("www.example.com", clipboardText());
		} finally {
			CommonFeature.OCR_LINKIFY_INVISIBLE_ENABLED = true;
		}

		// Select all and then the standard copy item put the whole text on the clipboard.
		text.selectAll();
		text.onTextContextMenuItem(android.R.id.copy);
		assertEquals(shown, clipboardText());

		// read aloud: the engine reports ready, then the text is spoken
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The test calls the init listener with SUCCESS itself, so the engine counts as ready
		// before the read-aloud item.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		result.onOptionsItemSelected(new RoboMenuItem(R.id.posttext_menu_tts));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The spoken text has its line breaks turned into spaces.
		assertEquals(shown.replace("\n", " ").trim(), tts.getLastSpokenText().trim());

		// share: image (a mail app gets the provider URI), text, both
		addShareTarget("com.google.android.gm", "image/*");
		addShareTarget("com.example.other", "image/*");
		addShareTarget("com.google.android.gm", "image/*;text/plain");
		addShareTarget("com.example.other", "image/*;text/plain");
		// Dialog items 0, 1 and 2 choose image, text and both, matching these types.
		String[] types = {"image/*", "text/plain", "image/*;text/plain"};
		for (int which = 0; which < 3; which++) {
			// Cleared before each round so each of the three requests in a row opens the pop-up.
			ShareUtils.mLastTimeCallSharePopup = 0;
			result.onOptionsItemSelected(new RoboMenuItem(R.id.posttext_menu_share));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Intent chooser = shadowOf(mApp).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(types[which], send.getType());
			// Text and both carry the shown text; the image-only share instead lists one intent
			// per target as initial intents.
			if (which > 0) {
				assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
			} else {
				Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
				// The first is for the mail package, given a URI of the app's own
				// FileContentProvider pointing at an existing file.
				Intent gmail = (Intent) initial[0];
				assertEquals("com.google.android.gm", gmail.getComponent().getPackageName());
				Uri stream = gmail.getParcelableExtra(Intent.EXTRA_STREAM);
				assertEquals("com.sec.android.app.ocr4.FileContentProvider", stream.getAuthority());
				assertTrue(new File(stream.getPath()).exists());
				// the other app gets a media URI, or the provider's where the media store keeps no row
				assertNotNull(((Intent) initial[1]).getParcelableExtra(Intent.EXTRA_STREAM));
			}
		}

		// edit: a tap on plain text starts editing; Save keeps the text and updates the history row
		tap(text, "Visit");
		text.getText().insert(0, "Please ");
		result.getActionBar().getCustomView().findViewById(R.id.actionbar_save).performClick();
		// Save wrote the edited text into the same history row, still the newest.
		assertEquals("Please " + shown, historyTexts().get(0));

		// the thumbnail opens the image view, whose Save copies the picture to the gallery folder
		result.findViewById(R.id.thumb_image_land).performClick();
		// VIEW_MODE 1 is what the thumbnail tap sends; the test starts the image view from that
		// intent itself.
		Intent show = shadowOf(mApp).getNextStartedActivity();
		assertEquals(1, show.getIntExtra("VIEW_MODE", -1));
		PostViewActivity view = start(PostViewActivity.class, show);
		// Wait for the recognition thread PostViewActivity starts, then for the picture to be on
		// screen, before pressing Save.
		OCRRecogManager.getInstance(view, view.getMainHandler()).waitForImageRecognThread();
		final PostTextImageViewFragment fragment = (PostTextImageViewFragment) view.getFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> ((android.widget.ImageView) fragment.getView().findViewById(R.id.postimageview)).getDrawable() != null);
		view.getActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		String saved = ShadowToast.getTextOfLatestToast().toString();
		// The toast names the saved file; from its first / onward it is the path, which must
		// exist.
		assertTrue(saved, new File(saved.substring(saved.indexOf('/'))).exists());
	}

	/** Back after editing asks whether to save; Discard brings back the recognised text. */
	@Test
	public void backAfterEditAsksAndDiscardRestoresText() throws Exception {
		// Off for this test only, and restored in finally because the flag is static.
		CommonFeature.IS_CHECK_RECOG_VALID_POINT_ENABLED = false;
		try {
			PostTextActivity result = recognise(postTextIntent(picture("Hello World")));
			EditText text = result.findViewById(R.id.TextViewOfPostText);
			String shown = text.getText().toString();
			tap(text, "Hello");
			text.getText().insert(0, "Oops ");
			// Back is sent to the activity as a key-up.
			result.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask != null && ask.isShowing());
			// The negative button discards; idling lets the restore of the recognised text run.
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown, text.getText().toString());
		} finally {
			CommonFeature.IS_CHECK_RECOG_VALID_POINT_ENABLED = true;
		}
	}

	/** Save in the image view after the captured picture is gone: no "saved" toast, no media row. */
	@Test
	public void imageViewSaveOfMissingPictureSaysNothing() throws Exception {
		String path = picture("Hello World");
		PostTextActivity result = recognise(postTextIntent(path));
		result.findViewById(R.id.thumb_image_land).performClick();
		PostViewActivity view = start(PostViewActivity.class, shadowOf(mApp).getNextStartedActivity());
		OCRRecogManager.getInstance(view, view.getMainHandler()).waitForImageRecognThread();
		final PostTextImageViewFragment fragment = (PostTextImageViewFragment) view.getFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> ((android.widget.ImageView) fragment.getView().findViewById(R.id.postimageview)).getDrawable() != null);
		// Deleted only after the image view has loaded it, so the view is on screen but Save has
		// no source file.
		assertTrue(new File(path).delete());
		int toasts = ShadowToast.shownToastCount();
		// Inserts the shadow content resolver has recorded so far; a new media row would add one.
		int inserts = shadowOf(mApp.getContentResolver()).getInsertStatements().size();
		view.getActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(inserts, shadowOf(mApp.getContentResolver()).getInsertStatements().size());
	}

	/** A camera picture of the back camera's default size with the lines in black on white. */
	private String picture(String... lines) throws Exception {
		// 3264 by 1836 pixels; the crop tests convert rows with these same numbers.
		Bitmap bmp = Bitmap.createBitmap(3264, 1836, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(56);
		for (int i = 0; i < lines.length; i++) {
			// Line i has its baseline at row 700 + 120 * i, starting at x 400 with 56-pixel text:
			// rows 700, 820 and 940 for three lines.
			canvas.drawText(lines[i], 400, 700 + 120 * i, paint);
		}
		// The name only counts the lines, so pictures with the same count overwrite one another;
		// each test draws its own before use.
		File file = new File(mApp.getFilesDir(), "capture_" + lines.length + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getPath();
	}

	/** PostViewActivity started as OCR.setIntentForTextPostViewActivity starts it after a text capture. */
	private PostViewActivity openCrop(String path) throws Exception {
		Intent intent = new Intent(mApp, PostViewActivity.class);
		intent.putExtra("POST_MODE", 1);
		intent.putExtra("CAPTURE_MODE", 1);
		intent.putExtra("VIEW_MODE", 0);
		intent.putExtra("LOAD_IMAGE_MODE", false);
		// IMAGE_PATH is a list holding one MultiCaptureImageData for the picture.
		ArrayList<MultiCaptureImageData> list = new ArrayList<MultiCaptureImageData>();
		list.add(new MultiCaptureImageData(path, null, null, null, 0));
		intent.putParcelableArrayListExtra("IMAGE_PATH", list);
		// the screen is laid out before the picture is decoded, as on a device
		PausedExecutorService decoder = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(decoder);
		PostViewActivity activity = start(PostViewActivity.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The default executor is restored first, then the held tasks run and decode the picture.
		ShadowPausedAsyncTask.reset();
		decoder.runAll();
		// the background recognition PostViewActivity starts at once
		OCRRecogManager.getInstance(activity, activity.getMainHandler()).waitForImageRecognThread();
		// The fragment in content is the crop view; wait until its image view has the decoded
		// picture.
		final PostTextCropViewFragment fragment = (PostTextCropViewFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> fragment.getPostImageView().getDrawable() != null);
		// the picker takes its area 200 ms after layout
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return activity;
	}

	/** Drags handle number index of the picker (placed when it was drawn) up or down to y. */
	private static void drag(PostCornerPickerViewForPostText picker, int index, float y) {
		// Handles are the children of the picker's first child; the tests use index 1 for the top
		// and 5 for the bottom.
		View handle = ((ViewGroup) picker.getChildAt(0)).getChildAt(index);
		// The finger starts at the handle's centre and moves straight up or down, keeping x.
		float x = handle.getX() + handle.getWidth() / 2f, from = handle.getY() + handle.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down, one move and up, all with the same event time.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Done in the crop view's action bar; returns the intent it starts. */
	private Intent done(PostViewActivity crop) {
		crop.getActionBar().getCustomView().findViewById(R.id.done_button).performClick();
		// Done finishes the crop screen and starts the next one.
		assertTrue(crop.isFinishing());
		Intent next = shadowOf(crop).getNextStartedActivity();
		// The crop screen is the last controller started, so it is taken off the list and closed
		// here.
		close(mStarted.remove(mStarted.size() - 1));
		assertEquals(PostTextActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The intent PostTextCropViewFragment sends, without a crop area. */
	private Intent postTextIntent(String path) {
		Intent intent = new Intent(mApp, PostTextActivity.class);
		intent.putExtra("OCR_POSTTEXT_IMAGEPATH", path);
		intent.putExtra("LOAD_IMAGE_MODE", false);
		intent.putExtra("IMAGE_ORIENT", 1);
		return intent;
	}

	/** Starts PostTextActivity and runs it until the text is shown or it closes. */
	private PostTextActivity recognise(Intent intent) throws Exception {
		// Toast count before the start, so a toast from this run is told apart from earlier ones.
		final int toasts = ShadowToast.shownToastCount();
		final PostTextActivity activity = start(PostTextActivity.class, intent);
		// Stops on whichever comes first: the activity finishing (the return modes), a new toast
		// (no text found) or text in the field.
		waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts
				|| ((EditText) activity.findViewById(R.id.TextViewOfPostText)).length() > 0);
		return activity;
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		mStarted.add(controller);
		return controller.get();
	}

	private static void close(ActivityController<?> controller) {
		// Skips a controller already destroyed, so one closed earlier isn't destroyed again.
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Texts of the history rows of mode 2 (text), newest first. */
	private ArrayList<String> historyTexts() {
		ArrayList<String> texts = new ArrayList<String>();
		HistoryDbAdapter.initializeInstance(mApp);
		HistoryDbAdapter db = HistoryDbAdapter.getInstance();
		db.open();
		// The column is read by its literal name; tests take get(0) as the newest row.
		Cursor cursor = db.fetchHistoryByMode(2);
		while (cursor.moveToNext()) {
			texts.add(cursor.getString(cursor.getColumnIndexOrThrow("text")));
		}
		cursor.close();
		db.close();
		return texts;
	}

	private String clipboardText() {
		ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
		// Text of the first item of the primary clip.
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private void addShareTarget(String packageName, String type) {
		// A resolve info registered for ACTION_SEND with the given type, so the share pop-up finds
		// this package as a target.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType(type), info);
	}

	/** A finger down and up on the middle of the first occurrence of the text. */
	private static void tap(EditText view, String what) {
		Layout layout = view.getLayout();
		// Middle of the first occurrence: for a 15-character address starting at offset s, offset
		// = s + 15 / 2 = s + 7.
		int offset = view.getText().toString().indexOf(what) + what.length() / 2;
		int line = layout.getLineForOffset(offset);
		// Layout coordinates become view coordinates by adding the padding and taking off the
		// scroll.
		float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft() - view.getScrollX();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop() - view.getScrollY();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up 50 ms after down, then 200 ms of looper time so click or link handling the field
		// posts has run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Condition for waitFor, allowed to throw.
	 */
	interface Check {
		boolean done() throws Exception;
	}

	/** Runs the main looper while background work goes on, until the check holds (60 s at most). */
	private static void waitFor(Check check) throws Exception {
		// Real time, because background threads don't follow the paused looper's clock.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// 50 ms of looper time first so posted and delayed work moves on, then the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (check.done()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A real sleep lets the background threads go on before the next round.
			Thread.sleep(50);
		}
	}
}
