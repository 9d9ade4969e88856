/*
 * Drives the camera screen under TalkBack into colour pattern mode, shows it a solid red image,
 * and follows the result to the result activity, the history database and speech. A second test
 * checks which mode entries the list offers without TalkBack. Taps go through OCRTestHost on GL
 * views found by tag. Under TalkBack, each view is explored before it is tapped.
 * HistoryDbAdapter's static instances are cleared first, so the row count below covers only this
 * run.
 */
package com.sec.android.app.ocr4.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.sec.android.app.ocr4.OCRTestHost;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.postview.PostColorPatternActivity;
import com.sec.android.app.ocr4.shadows.ShadowCameraDevice;
import com.sec.android.glview.GLView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Colour and pattern of what is in front of the camera, offered while TalkBack is on. */
@RunWith(RobolectricTestRunner.class)
public class ColorPatternModeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aRedFrameInColourPatternModeOpensTheResultNamingRed() throws Exception {
		// Nulling both statics drops any adapter left over from an earlier test, so getInstance
		// later builds a fresh one.
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbadapter", null);
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbHelper", null);
		OCRTestHost.talkBack(true);
		OCRTestHost host = OCRTestHost.launch();

		// Under TalkBack a view takes a tap once the finger has explored it.
		exploreAndTap(host, 7500);
		exploreAndTap(host, "305");
		// Picking 305 shows a disclaimer. The test accepts it and lets the UI settle before it
		// expects shooting mode 3.
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer.isShowing());
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(500);
		assertEquals(3, host.ocr.getCameraSettings().getShootingMode());

		File red = tmp.newFile("red.png");
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// A single flat colour, strongly red, so the result should name red first and the pattern
		// solid.
		bitmap.eraseColor(Color.rgb(230, 30, 30));
		try (FileOutputStream out = new FileOutputStream(red)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The image is set before the shutter tap, so the frame fed below carries it.
		ShadowCameraDevice.setImage(red.getPath());
		exploreAndTap(host, 32);
		// After the tap the activity waits for a shot, and the frame fed next is the one
		// recognised.
		assertTrue(host.ocr.IsWaitShotForColorPattern());
		assertTrue(ShadowCameraDevice.feedPreviewFrame());
		// The frame is read on the recognition thread, which starts the result screen.
		for (int i = 0; i < 30 && shadowOf(host.ocr).peekNextStartedActivity() == null; i++) {
			host.settle(100);
		}
		// The loop above waits at most 30 × 100 ms = 3 s. If nothing started, result is null and
		// the next assertion fails with a NullPointerException.
		Intent result = shadowOf(host.ocr).getNextStartedActivity();
		assertEquals(PostColorPatternActivity.class.getName(), result.getComponent().getClassName());
		String redName = host.ocr.getString(R.string.ocr_color_red);
		// Only the first colour name is checked; the pattern comes as a single string.
		assertEquals(redName, result.getStringArrayExtra("DETECTED_COLOR_RESULT")[0]);
		assertEquals(host.ocr.getString(R.string.ocr_pattern_solid), result.getStringExtra("DETECTED_PATTERN_RESULT"));

		Cursor rows = HistoryDbAdapter.getInstance().fetchHistoryByMode(HistoryDbAdapter.HISTORY_MODE_COLOR_PATTERN);
		// Exactly one colour-pattern row is expected: the one this shot added.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// the row's thumbnail is the frame as a JPEG
		assertTrue(new File(rows.getString(rows.getColumnIndexOrThrow(HistoryDbAdapter.KEY_FILEPATH))).length() > 0);
		rows.close();

		// The result intent is replayed into a new PostColorPatternActivity to check what it shows
		// and speaks.
		PostColorPatternActivity post = Robolectric.buildActivity(PostColorPatternActivity.class, result).setup().get();
		assertTrue(((TextView) post.findViewById(R.id.get_main_color_view)).getText().toString().contains(redName));
		// Gives the activity's text-to-speech time to start and speak before its shadow is read
		// through the field mTts.
		host.settle(1200);
		ShadowTextToSpeech tts = shadowOf(ReflectionHelpers.<android.speech.tts.TextToSpeech>getField(post, "mTts"));
		assertTrue(tts.getLastSpokenText().contains(redName));
	}

	/**
	 * The tag is taken as Object, so number tags such as 7500 and string tags such as "305" both
	 * go through waitForView.
	 */
	private static void exploreAndTap(OCRTestHost host, Object tag) {
		GLView view = host.waitForView(tag);
		host.explore(view);
		host.tap(view);
	}

	/** Without TalkBack, colour pattern (305) is not offered; nor is the dictionary (304: its feature flag is off). */
	@Test
	public void colourPatternModeIsNotOfferedWithoutTalkBack() {
		// TalkBack is set off explicitly rather than left to the default.
		OCRTestHost.talkBack(false);
		OCRTestHost host = OCRTestHost.launch();
		host.tap(host.waitForView(7500));
		// 303 being present shows the mode list is open, so the absence of 305 and 304 means they
		// are not offered.
		assertNotNull(host.gl().findViewByObjectTag("303"));
		assertNull(host.gl().findViewByObjectTag("305"));
		assertNull(host.gl().findViewByObjectTag("304"));
	}
}
