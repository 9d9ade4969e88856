package com.sec.android.app.ocr4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sec.android.glview.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The capture screen comes up with its base menu; the mode menu switches to Text after its disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class ShootingModeSwitchTest {
	@Test
	public void textModeIsChosenFromTheModeMenuAfterItsDisclaimer() {
		OCRTestHost host = OCRTestHost.launch();
		for (int tag : new int[] { 32, 76, 77 })
			assertNotNull("base menu view " + tag, host.gl().findViewByTag(tag));
		assertEquals(0, host.ocr.getCameraSettings().getShootingMode());

		host.tap(host.gl().findViewByTag(7500));
		GLView text = host.gl().findViewByObjectTag("303");
		assertEquals(android.view.View.VISIBLE, text.getEffectiveVisibility());
		assertNotNull(host.gl().findViewByObjectTag("301"));
		assertNotNull(host.gl().findViewByObjectTag("302"));

		host.tap(text);
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer.isShowing());
		assertEquals(0, host.ocr.getCameraSettings().getShootingMode());
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(500);
		assertEquals(1, host.ocr.getCameraSettings().getShootingMode());
	}
}
