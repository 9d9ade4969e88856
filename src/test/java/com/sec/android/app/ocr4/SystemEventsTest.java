/*
 * Drives OCR's runtime broadcast receivers and checks what they change. It also checks the
 * broadcasts OCR sends itself and the logging of CameraGateReceiver. launch waits for view tag 32
 * and settles, so the camera is initialized and the receivers are registered. send then finds the
 * matching receivers through the application shadow and calls each one with the activity as
 * context, settling 300 ms so posted work runs. Each test arranges a setting, sends one intent,
 * and asserts the settings, dialogs, toasts, reflected fields or finishing state that follow.
 */
package com.sec.android.app.ocr4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** System broadcasts while the camera is open, the broadcasts OCR sends, the GATE receiver. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
	/**
	 * A broadcast to the receivers OCR registered for it. Android hands a receiver the context it was
	 * registered on (the activity; OCR casts it), where Robolectric would hand the ContextImpl.
	 */
	private static void send(OCRTestHost host, Intent intent) {
		// Only receivers whose registered filter matches the intent are called, so an intent sent
		// before registration reaches nothing and changes nothing.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent))
			receiver.onReceive(host.ocr, intent);
		host.settle(300);
	}

	/** The registrations are made once the camera is initialized (message 11) and the preview runs. */
	private static OCRTestHost launch() {
		OCRTestHost host = OCRTestHost.launch();
		// The wait for view tag 32 followed by a settle gives the initialization and the preview
		// time to complete before any broadcast is sent.
		host.waitForView(32);
		host.settle(500);
		return host;
	}

	@Test
	public void storageUnmountedResetsStorageThenTheCameraClosesWithAToast() {
		OCRTestHost host = launch();
		// Storage 1 is set first so the reset to 0 by the unmount receiver is visible.
		host.ocr.getCameraSettings().setStorage(1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		send(host, new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/extSdCard")));
		assertEquals(0, host.ocr.getCameraSettings().getStorage());
		assertTrue(host.ocr.getCameraSettings().isChangeStorageSettingDialogEnabled());

		// The receiver alone only resets the settings; the closing toast and the finish come from
		// the pause and resume, while external storage is still reported unmounted.
		host.controller.pause().resume();
		assertEquals(host.ocr.getString(R.string.close_camera_for_unmounted_memory), ShadowToast.getTextOfLatestToast());
		assertTrue(host.ocr.isFinishing());
	}

	@Test
	public void batteryAtZeroShowsTheLowBatteryDialog() {
		OCRTestHost host = launch();
		// Level 0 of scale 100 is 0 percent; BatteryManager reports temperature in tenths of a
		// degree, so 250 is 25.0 degrees.
		send(host, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 0)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250));
		assertTrue(host.ocr.isCameraDialogVisible(420));
	}

	@Test
	public void screenOffHidesTheReview() {
		OCRTestHost host = launch();
		// A 64 by 48 bitmap is enough to bring the review up; the settle lets it show before the
		// screen-off is sent.
		host.ocr.showReview(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 0);
		host.settle(200);
		assertTrue(host.ocr.getCameraBaseMenu().isReviewShowing());
		send(host, new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(host.ocr.getCameraBaseMenu().isReviewShowing());
	}

	@Test
	public void talkBackTurnedOffDropsTheColourPatternMode() {
		// TalkBack is on before launch, and with it confirming disclaimer 473 leaves shooting mode
		// 3.
		OCRTestHost.talkBack(true);
		OCRTestHost host = launch();
		host.ocr.ConfirmModeChangeDisclaimer(473);
		host.settle(300);
		assertEquals(3, host.ocr.getCameraSettings().getShootingMode());

		OCRTestHost.talkBack(false);
		// TalkBack is switched off before the toggle broadcast, so OCR reads the new state, falls
		// back to mode 0 and drops object tag 305 from the mode grid.
		send(host, new Intent("com.samsung.settings.action.talkback_toggled"));
		assertEquals(0, host.ocr.getCameraSettings().getShootingMode());
		assertNull("the mode grid no longer offers colour pattern", host.gl().findViewByObjectTag("305"));
	}

	@Test
	public void headsetsAreTracked() {
		OCRTestHost host = launch();
		// The contextaware plug intent with state 1 sets the headset flag. The standard headset
		// plug intent with a microphone extra sets mMicrophonePlugged, and state 0 clears it
		// again.
		send(host, new Intent("com.sec.android.contextaware.HEADSET_PLUG").putExtra("state", 1));
		assertTrue(host.ocr.isHeadSetConnected());
		send(host, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		assertTrue(ReflectionHelpers.<Boolean>getField(host.ocr, "mMicrophonePlugged"));
		send(host, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertFalse(ReflectionHelpers.<Boolean>getField(host.ocr, "mMicrophonePlugged"));
	}

	@Test
	public void overheatTurnsTheFlashOff() {
		OCRTestHost host = launch();
		// Flash mode 1 is set first so the forced change to 0 can be seen.
		host.ocr.getCameraSettings().setFlashMode(1);
		send(host, new Intent("com.samsung.intent.action.SIOP_LEVEL_CHANGED").putExtra("flash_led_disable", true));
		assertTrue(host.ocr.getCameraSettings().isTemperatureHighToUseFlash());
		assertEquals(0, host.ocr.getCameraSettings().getFlashMode());
		assertEquals(host.ocr.getString(R.string.temperature_too_high_recording_flash_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dcmoCameraOffFinishesOnlyForAnExplicitZero() {
		OCRTestHost host = launch();
		// Without the CAMERA_ON extra the activity keeps running; only an explicit 0 finishes it.
		send(host, new Intent("com.sktelecom.dmc.intent.action.DCMO_SET"));
		assertFalse(host.ocr.isFinishing());
		send(host, new Intent("com.sktelecom.dmc.intent.action.DCMO_SET").putExtra("CAMERA_ON", 0));
		assertTrue(host.ocr.isFinishing());
	}

	@Test
	public void theCameraAnnouncesItsStartAndStop() {
		OCRTestHost host = launch();
		// These broadcasts were recorded during launch; find throws when an action is missing, so
		// a bare find call is itself an assertion.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent start = find(sent, "com.sec.android.app.ocr4.ACTION_CAMERA_START");
		assertFalse(start.getBooleanExtra("secure-camera", true));
		assertEquals("Camera", find(sent, "intent.stop.app-in-app").getStringExtra("stopFrom"));
		assertEquals("40", find(sent, "com.sec.android.intent.action.DVFS_LCD_FRAME_RATE").getStringExtra("RATE"));
		find(sent, "com.sec.android.app.voicerecorder.rec_save");
		find(sent, "com.sec.android.app.voicenote.rec_save");

		// The list is read again after pause, because the stop broadcast is only sent then.
		host.controller.pause();
		find(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(), "com.sec.android.app.ocr4.ACTION_CAMERA_STOP");
	}

	/**
	 * Returns the first intent with the action, in the order the intents were sent.
	 */
	private static Intent find(List<Intent> sent, String action) {
		for (Intent intent : sent)
			if (action.equals(intent.getAction()))
				return intent;
		throw new AssertionError("not sent: " + action);
	}

	@Test
	public void theGateReceiverLogsItsBroadcast() {
		// A manifest receiver without an intent filter: the system delivers explicit broadcasts to it.
		new CameraGateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("GATE"));
		// The flag is ORed over every GATE log item, so a single matching message is enough.
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GATE"))
			logged |= item.msg.contains("action = GATE");
		assertTrue(logged);
	}
}
