package com.sec.android.app.ocr4;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that turns touch-exploration swipes into local
 * "INTENT_TALKBACK_GESTURE_DETECTED" broadcasts, which OCR receives while it has enabled this
 * service. Other events, interrupts and TTS init are only logged.
 */
public class TalkBackService extends AccessibilityService implements TextToSpeech.OnInitListener {

	final private static String LOG_TAG = "TalkBackService";

	@Override
	public void onServiceConnected() {
		Log.e(LOG_TAG, "onServiceConnected");

		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		// Default flags plus touch exploration mode, so that gestures are delivered to this service.
		info.flags = AccessibilityServiceInfo.DEFAULT | AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE;

		this.setServiceInfo(info);
	}

	// Handling touch exploration events (Gesture)
	@Override
	protected boolean onGesture(int gestureId) {
		Log.e(LOG_TAG, "onGesture, gestureId : " + gestureId);

		// Each broadcast carries a "gestureId" extra naming one of four directions (the
		// GESTURE_SWIPE_UP/DOWN/LEFT/RIGHT ids 1-4). A two-part swipe is grouped by its first
		// stroke, so GESTURE_SWIPE_RIGHT_AND_DOWN sends GESTURE_SWIPE_RIGHT. Any other gesture id
		// sends nothing.
		Intent intent = new Intent("INTENT_TALKBACK_GESTURE_DETECTED");

		switch (gestureId) {
			case AccessibilityService.GESTURE_SWIPE_RIGHT:
			case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_DOWN:
			case AccessibilityService.GESTURE_SWIPE_RIGHT_AND_UP:
				Log.e(LOG_TAG, "onGesture, GESTURE_SWIPE_RIGHT");

				intent.putExtra("gestureId", AccessibilityService.GESTURE_SWIPE_RIGHT);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				break;

			case AccessibilityService.GESTURE_SWIPE_LEFT:
			case AccessibilityService.GESTURE_SWIPE_LEFT_AND_DOWN:
			case AccessibilityService.GESTURE_SWIPE_LEFT_AND_UP:
				Log.e(LOG_TAG, "onGesture, GESTURE_SWIPE_LEFT");

				intent.putExtra("gestureId", AccessibilityService.GESTURE_SWIPE_LEFT);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				break;

			case AccessibilityService.GESTURE_SWIPE_UP:
			case AccessibilityService.GESTURE_SWIPE_UP_AND_LEFT:
			case AccessibilityService.GESTURE_SWIPE_UP_AND_RIGHT:
				Log.e(LOG_TAG, "onGesture, GESTURE_SWIPE_UP");

				intent.putExtra("gestureId", AccessibilityService.GESTURE_SWIPE_UP);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				break;

			case AccessibilityService.GESTURE_SWIPE_DOWN:
			case AccessibilityService.GESTURE_SWIPE_DOWN_AND_LEFT:
			case AccessibilityService.GESTURE_SWIPE_DOWN_AND_RIGHT:
				Log.e(LOG_TAG, "onGesture, GESTURE_SWIPE_DOWN");

				intent.putExtra("gestureId", AccessibilityService.GESTURE_SWIPE_DOWN);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				break;
		}

		// Every gesture is reported as not handled, including the swipes that were broadcast.
		return false;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		Log.e(LOG_TAG, "onAccessibilityEvent, event : " + event);
	}

	@Override
	public void onInterrupt() {
		Log.e(LOG_TAG, "onInterrupt");
	}

	@Override
	public void onInit(int status) {
		Log.e(LOG_TAG, "onInit");
	}

	@Override
	public void onDestroy() {
		Log.e(LOG_TAG, "onDestroy");

		super.onDestroy();
	}
}
