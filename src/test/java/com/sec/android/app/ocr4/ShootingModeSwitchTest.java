package com.sec.android.app.ocr4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

	/**
	 * Back on the disclaimer closes it for good: it doesn't come back when the screen returns from the
	 * background. A guide that is switched off shows nothing, and the screen goes on.
	 */
	@Test
	public void closedDisclaimerStaysClosedAndADisabledGuideShowsNothing() {
		OCRTestHost host = OCRTestHost.launch();
		host.tap(host.gl().findViewByTag(7500));
		host.tap(host.gl().findViewByObjectTag("303"));
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		disclaimer.cancel();
		host.settle(200);
		host.controller.pause().stop().restart().start().resume();
		host.settle(500);
		assertFalse(disclaimer.isShowing());
		assertNull(host.ocr.getFragmentManager().findFragmentByTag(Integer.toString(CameraDialog.TEXT_DISCLAIMER_DLG)));

		host.ocr.getCameraSettings().setFaceZoomGuideDialogEnabled(false);
		host.ocr.showCameraDialog(CameraDialog.FACE_ZOOM_GUIDE_DLG);
		host.settle(200);
		assertFalse(host.ocr.isCameraDialogVisible(CameraDialog.FACE_ZOOM_GUIDE_DLG));
		assertFalse(host.ocr.isFinishing());
	}
}
