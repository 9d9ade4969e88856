package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.zxing.client.result.ParsedResult;
import com.samsung.android.hardware.context.SemContext;
import com.samsung.android.hardware.context.SemContextEvent;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextPhoneStatusMonitor;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener,
		GLContext.GLInitializeListener,
		GLContext.HoverEventChangedObserver,
		SliderMenu.ZoomValueMenuSelectListener,
		SliderMenu.ZoomMenuOpenListener,
		SemContextListener {

	protected GLContext mGLContext;
	protected boolean mGLInitialized = false;
	protected boolean mNeedSurfaceDestory = false;

	protected static CameraSettings mSetting;

	private CommonEngine mEngine;
	
	public void setNeedSurfaceDestory()
	{
		mNeedSurfaceDestory = true;
	}
	
	/**
	 * Read-and-clear: returns true at most once per setNeedSurfaceDestory call.
	 */
	public boolean getNeedSurfaceDestory()
	{
		boolean needSurfaceDestory = mNeedSurfaceDestory;
		mNeedSurfaceDestory = false;
		return needSurfaceDestory;
	}

	private CameraOrientationEventManager mCameraOrientationEventManager = null;
	private CameraSettings mCameraSettings = new CameraSettings(this);

	public void removeAFmessage()
	{
		mMainHandler.removeMessages(6);
	}
	
	public void sendMSGToStartTouchAE()
	{
		Log.v("OCR4", "sendMSGToStartTouchAE");
		// Removing first keeps one pending message 26, so each call restarts the 800 ms delay.
		mMainHandler.removeMessages(26);
		mMainHandler.sendEmptyMessageDelayed(26, 800);
	}

	public void removeMSGToStopTouchAE()
	{
		Log.v("OCR4", "removeMSGToStopTouchAE");
		mMainHandler.removeMessages(26);
		mIsTouchAEStarted = false;
	}

	public void disableTouchAE(boolean sendEvent)
	{
		Log.v("OCR4", "disableTouchAE");

		mIsTouchAEDrag = false;
		mIsDivideAFDrag = false;
		mIsDivideAFStarted = false;
		mIsTouchAEStarted = false;
		mEngine.setTouchAEActive(false);
		mEngine.resetTouchAE(sendEvent);

		// Request 60 is dropped from the engine queue only if it is still queued.
		if (mEngine.getRequestQueue().searchRequest(60))
			mEngine.getRequestQueue().removeRequest(60);
	}

	public boolean mIsTouchAEStarted = false;
	public boolean mIsTouchAEDrag = false;
	public boolean mIsDivideAFDrag = false;
	public boolean mIsDivideAFStarted = false;

	private final Point mAfAeTouchCurrentPt = new Point(0, 0);
	private final Point mLastTouchAfAePt = new Point(0, 0);

	public Point getLastTouchAfAePosition()
	{
		return mLastTouchAfAePt;
	}

	public Point getCurrentTouchAfAePosition()
	{
		return mAfAeTouchCurrentPt;
	}

	public void setFlashOffInHighTemperature()
	{
		Log.v("OCR4","setFlashOffInHighTemperature");
		if(getCameraSettings() ==  null || mEngine == null)
		{
			return;
		}

		// Flash is changed only in engine state 4. Otherwise message 15 is queued again after 200
		// ms. Removing it first keeps a single pending retry.
		if(mEngine.isCurrentState(4))
		{
			if (getCameraSettings().getFlashMode() != 0) {
				getCameraSettings().setFlashMode(0);
				CameraToast.makeText(this, R.string.temperature_too_high_recording_flash_off, 0)
						.show();
			}
		} else {
			Log.v("OCR4","wrong state for set flash. Retry to set flash after 200ms");
			mMainHandler.removeMessages(15);
			mMainHandler.sendEmptyMessageDelayed(15,	200);
		}
	}

	private boolean misHeadSetConnected;

	public boolean isHeadSetConnected() {
		return misHeadSetConnected;
	}

	
	@Override
	public void onHoverEventChanged(GLView view, MotionEvent event) {
		if (mGLContext != null) {
			// Hover input is ignored entirely while menu 1 is active.
			MenuBase menu = getMenuResourceDepot().mMenus.get(1);
			if(menu != null && menu.isActive() == true)
				return;
			
			// With touch exploration on, hover enter/exit with no target view are rewritten in
			// place to DOWN/UP and replayed through onTouchEvent. The same MotionEvent object is
			// mutated.
			switch(event.getAction()) {
			case MotionEvent.ACTION_HOVER_ENTER:
				if (mGLContext != null && mGLContext.isTouchExplorationEnabled()) {
					if(view == null)  {
						hoverEnterTime = event.getEventTime();
						event.setAction(MotionEvent.ACTION_DOWN);
						onTouchEvent(event);
					}
				}
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				if (mGLContext != null && mGLContext.isTouchExplorationEnabled()) {
					if(view == null) {
						hoverExitTime = event.getEventTime();
						event.setAction(MotionEvent.ACTION_UP);
						onTouchEvent(event);
					}
				}
				break;
			}
		}
	}

	public void showApplicationDisabledPopup(String appPackageName) {

		try {
			Intent intent = new Intent();
			intent.setClassName("com.sec.android.app.popupuireceiver",
					"com.sec.android.app.popupuireceiver.DisableApp");
			intent.putExtra("app_package_name", appPackageName);
			startActivityForResult(intent, 0);

		} catch (ActivityNotFoundException activitynotfoundexception) {
			Log.e("OCR4", "popupuireceiver disabled!!!");
		}
	}

	public boolean isTouchToCaptureStarted() {
		return mIsTouchToCaptureStarted;
	}

	public void setTouchToCaptureStarted(boolean isStarted) {
		mIsTouchToCaptureStarted = isStarted;
	}
	
	private boolean mIsTouchToCaptureStarted = false;
	
	public void setToSupportOnlyLandscapeOrientation() {
        Log.d("OCR4", "setToSupportOnlyLandscapeOrientation");
        if (Util.isDeviceReverse(OCR.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
	}
	
	public void setToSupportOnlyPortraitOrientation() {
        Log.d("OCR4", "setToSupportOnlyPortraitOrientation");
        if (Util.isDeviceReverse(OCR.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}

    private Thread mCameraScreenRotationSettingThread;
    public void setToSupportOrientation() {
        // The orientation request runs on a new thread each call. The field only keeps the latest
        // thread, and earlier ones are neither joined nor stopped.
        mCameraScreenRotationSettingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("OCR4", "setToSupportOrientation");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        mCameraScreenRotationSettingThread.setName("CameraScreenRotationSettingThread");
        mCameraScreenRotationSettingThread.start();
    }
    public void setLockedOrientation() {
        mCameraScreenRotationSettingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("OCR4", "setLockedOrientation");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        });
        mCameraScreenRotationSettingThread.setName("CameraScreenRotationSettingThread");
        mCameraScreenRotationSettingThread.start();
    }

	private class hoverclass implements View.OnHoverListener {
		@Override
		public boolean onHover(View arg0, MotionEvent arg1) {
			// Forwards hover to the GL context with the current display rotation, and reports
			// unhandled when no context exists.
			return (mGLContext != null && getApplicationContext() != null) ? mGLContext.onHoverEvent(arg1, Util.getDisplayRotation(OCR.this)) : false;
		}
	}

	public void enableAccessibilityService(Context context) {
		Log.v("OCR4", "enableAccessibilityService");
		Set<ComponentName> installedServices = (Set<ComponentName>) getEnabledServicesFromSettings(context);
		// getEnabledServicesFromSettings returns the shared immutable Collections.emptySet() when
		// the setting is absent, so it is detected by identity and swapped for a HashSet;
		// otherwise add() would throw UnsupportedOperationException.
		if (installedServices == Collections.<ComponentName>emptySet())
			installedServices = new HashSet<ComponentName>();

		ComponentName toggledService = ComponentName.unflattenFromString("com.sec.android.app.ocr4/com.sec.android.app.ocr4.AccService");
		installedServices.add(toggledService);

		StringBuilder enabledServicesBuilder = new StringBuilder();
		for (ComponentName enabledService : installedServices) {
			enabledServicesBuilder.append(enabledService.flattenToString());
			enabledServicesBuilder.append(':');
		}
		
		// Each entry was written with a trailing ':', so the last one is dropped, e.g.
		// "a/.X:b/.Y:" becomes "a/.X:b/.Y". The length check guards the empty case.
		final int enabledServicesBuilderLength = enabledServicesBuilder.length();
		if (enabledServicesBuilderLength > 0) {
			enabledServicesBuilder.deleteCharAt(enabledServicesBuilderLength - 1);
		}
		String enabledServicesSetting = enabledServicesBuilder.toString();
		try {
			Settings.Secure.putString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabledServicesSetting);
			Settings.Secure.putInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		}catch(SecurityException se) {
			Log.e("OCR4", "enableAccessibilityService:serity exception(ignore):" + se);
		}

		LocalBroadcastManager.getInstance(context).registerReceiver(mHoverSwipeReceiver, new IntentFilter("INTENT_TALKBACK_GESTURE_DETECTED"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mAccViewFocusedReceiver, new IntentFilter("INTENT_TALKBACK_VIEW_FOCUS_GONE"));
	}

	public void disableAccessibilityService(Context context) {
		Log.v("OCR4", "disableAccessibilityService");
		boolean accessibilityEnabled = false;
		TextUtils.SimpleStringSplitter sStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		Set<ComponentName> enabledServices = (Set<ComponentName>) getEnabledServicesFromSettings(context);

		// Same identity check as in enableAccessibilityService: remove() is not supported on the
		// immutable empty set.
		if (enabledServices == Collections.<ComponentName>emptySet())
			enabledServices = new HashSet<ComponentName>();

		ComponentName toggledService = ComponentName.unflattenFromString("com.sec.android.app.ocr4/com.sec.android.app.ocr4.AccService");

		enabledServices.remove(toggledService);
		final Set<ComponentName> installedServices = new HashSet<ComponentName>();
		for (ComponentName enabledService : enabledServices) {
			if (installedServices.contains(enabledService)) {
				accessibilityEnabled = true;
				break;
			}
		}

		StringBuilder enabledServicesBuilder = new StringBuilder();
		for (ComponentName enabledService : enabledServices) {
			enabledServicesBuilder.append(enabledService.flattenToString());
			enabledServicesBuilder.append(':');
		}
		
		final int enabledServicesBuilderLength = enabledServicesBuilder.length();
		if (enabledServicesBuilderLength > 0) {
			enabledServicesBuilder.deleteCharAt(enabledServicesBuilderLength - 1);
		}
		String enabledServicesSetting = enabledServicesBuilder.toString();
		try {
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabledServicesSetting);

			// Accessibility stays enabled while any valid service remains in the list
			if (enabledServicesSetting != null) {
				TextUtils.SimpleStringSplitter colonSplitter = sStringColonSplitter;
				colonSplitter.setString(enabledServicesSetting);
				while (colonSplitter.hasNext()) {
					String componentNameString = colonSplitter.next();
					ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
					if(enabledService != null){
						accessibilityEnabled = true;
						break;
					}
				}
			}

			// Writes 0 only when no parseable component name is left in the list just written.
			Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibilityEnabled ? 1 : 0);
		}catch(SecurityException se) {
			Log.e("OCR4", "disableAccessibilityService:serity exception(ignore):" + se);
		}

		// These receivers are the ones registered at the end of enableAccessibilityService, so the
		// two calls must stay paired.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mHoverSwipeReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mAccViewFocusedReceiver);
	}

	/**
	 * Returns an immutable empty set only when the setting is null; callers test for that instance
	 * by identity. Entries that fail to parse as a component name are skipped.
	 */
	public Set<ComponentName> getEnabledServicesFromSettings(Context context) {
		TextUtils.SimpleStringSplitter sStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		String enabledServicesSetting = (String) Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (enabledServicesSetting == null) {
			return Collections.emptySet();
		}
		final Set<ComponentName> enabledServices = new HashSet<ComponentName>();
		TextUtils.SimpleStringSplitter colonSplitter = sStringColonSplitter;
		colonSplitter.setString(enabledServicesSetting);
		while (colonSplitter.hasNext()) {
			String componentNameString = colonSplitter.next();
			ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
			if(enabledService != null)
				enabledServices.add(enabledService);
		}
		return enabledServices;
	}

	private class LastContentUriCallback {
		private final String mKeyValue;
		private final int mType;

		/**
		 * rectList is accepted but not stored.
		 */
		public LastContentUriCallback(String keyValue, ArrayList<RectF> rectList, int type) {
			mKeyValue = keyValue;
			mType = type;
		}

		/**
		 * Always returns false, whether or not the scan broadcast was sent.
		 */
		public boolean onCompleted() {
			if (mEngine == null) {
				Log.e("OCR4", "onCompleted: mEngine is null");
			} else {
				// Asks the media scanner to index the engine's last saved content URI.
				sendBroadcast(new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						mEngine.getLastContentUri()));
			}
			return false;
		}
	}

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v("OCR4", "onCallStateChanged : " + state);
			// Ringing leaves the call status unchanged. Off-hook sets it to 1.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING :
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (getCameraSettings() != null) {
					getCameraSettings().setCallStatus(1);
				}
				break;
			default:
				// Idle clears the status only if CallState reports no call still in progress, e.g.
				// another line.
				if (getCameraSettings() != null && false == CallState.isCalling(getApplicationContext())) {
					getCameraSettings().setCallStatus(0);
				}
				break;
			}
		}

		public CallStateListener() {
		}

		public CallStateListener(int subscriptionID) {
		}

	}

	protected Handler mMainHandler;

	private BroadcastReceiver mHoverSwipeReceiver;
	private BroadcastReceiver mAccViewFocusedReceiver;

	private long hoverEnterTime;
	private long hoverExitTime;

	private final Object mWait;
	private int mFrontProxi;

	private CommonEngine.RecognitionStateChangedListener mRecogManager;
	private Thread mShotToShotTestThread;
	private int mTestCount;

	private ParsedResult mParsedResult;
	private boolean mWaitingShotForColorPattern;

	public final Object getRecogManager() {
		return mRecogManager;
	} 

	public boolean IsWaitShotForColorPattern()
	{
		return this.mWaitingShotForColorPattern;
	}

	public void setWaitShotForColorPattern(boolean bWaitingState)
	{
		this.mWaitingShotForColorPattern = bWaitingState;
	}

	public void doStopPreviewSyncForCameraEngine() {
		if (mEngine != null){
			mEngine.doStopPreviewSync();
		}
	}

	public void shotToShotTest(int testCount) {
		// Three extra shots are taken first and left out of the timing, e.g. testCount 5 runs 8
		// shots and averages the last 5.
		mTestCount = testCount + 3;
		mShotToShotTestThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.v("Shot2Shot", "Shot2Shot Test - Start");
				long temp, total = 0;
				// The lock is held for the whole loop. wait() releases it, so shotToShotTestNotify
				// can take it and wake the loop for the next shot.
				synchronized (mWait) {
					for (int i = 0; i < mTestCount; i++) {
						Log.v("Shot2Shot", "sending keycode");
						temp = System.currentTimeMillis();
						// 27 is KeyEvent.KEYCODE_CAMERA, so each pass triggers a capture as if the
						// camera key were released.
						onKeyUp(27, null);
						try {
							mWait.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(i >= 3) {
							total += System.currentTimeMillis() - temp;
							Log.v("Shot2Shot", "Shot2Shot(" + (i - 3) + ") = "
							+ (System.currentTimeMillis() - temp) + " ms, " + "Total = " + total + " ms");
						}
					}
				}
				Log.v("Shot2Shot", "Shot2Shot Test - End");
				Log.v("Shot2Shot", "Result : Average = " + (total / (mTestCount-3)) + " ms");

				mShotToShotTestThread = null;
			}
		});
		mShotToShotTestThread.setName("Shot2ShotTestThread");
		mShotToShotTestThread.start();
	}

	/**
	 * Only notifies while a test thread exists. Each notify lets exactly one timed iteration
	 * finish.
	 */
	public void shotToShotTestNotify() {
		Log.v("Shot2Shot", "notify");
		if (mShotToShotTestThread != null)
			synchronized (mWait) {
				mWait.notify();
			}
	}

	public boolean isCheckedModeChangeDisclaimer(int dlgID) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OCR.this);
		// Defaults to true, so dialog IDs other than 472 and 473 never show a disclaimer and
		// return true.
		Boolean boolDirectionDisClaimerCheck = true;

		switch (dlgID) {
			case 472:
				boolDirectionDisClaimerCheck = pref.getBoolean("pref_ocr_text_discclaimer_check", false);
				break;

			case 473:
				boolDirectionDisClaimerCheck = pref.getBoolean("pref_ocr_colorpattern_discclaimer_check", false);
				break;
			default:
				break;
		}

		// Disclaimer pop up display
		if (!boolDirectionDisClaimerCheck) {
			showCameraDialog(dlgID);
			return false;
		}
		
		return true;
	}

	public void ConfirmModeChangeDisclaimer(int dlgID) {
		// 472 selects shooting mode 1 and 473 mode 3. Any other ID returns early without
		// dismissing a dialog.
		switch (dlgID)
		{
		  case 472:
		      resetTouchFocus();
              mSetting.setShootingMode(1);
              updateRemainCounter();
			  break;

		  case 473:
		      resetTouchFocus();
		      mSetting.setShootingMode(3);
              updateRemainCounter();
			  break;

		  default:
			  return;
		}
		
		dismissCameraDialog(dlgID);
	}

	public boolean isInLockTaskMode()
	{
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Reports false when the activity service is unavailable.
		return (am != null && am.isInLockTaskMode());
	}

	@Override
	public void onSemContextChanged(SemContextEvent semContextEvent) {
		SemContext scontext = semContextEvent.semContext;

		// Only context type 42 is handled, and it updates the stored front proximity value. Other
		// types are ignored.
		switch(scontext.getType()) {
			case 42:
				SemContextPhoneStatusMonitor phoneStatus = semContextEvent.getPhoneStatusMonitorContext();
				mFrontProxi = phoneStatus.getProximity();
				Log.v("OCR4", "ProxiInfo::" + String.format("Proximity[%d]", mFrontProxi));
				break;
		}
	}

	public void registerOrientationListener(CameraOrientationEventManager.CameraOrientationEventListener listener) {
		if (mCameraOrientationEventManager != null)
			mCameraOrientationEventManager.registerListener(listener);
	}

	public void unregisterOrientationListener(CameraOrientationEventManager.CameraOrientationEventListener listener) {
		if (mCameraOrientationEventManager != null)
			mCameraOrientationEventManager.unregisterListener(listener);
	}

	public boolean isGLInitialized() {
		return mGLInitialized;
	}

	public void setTemporaryParsedResult(ParsedResult temporaryParsedResult) {
		mParsedResult = temporaryParsedResult;
	}

	public ParsedResult getTemporaryParsedResult() {
		return mParsedResult;
	}

	public void setQRRecogManageState(int newState)
	{
		// Forwarded only in shooting mode 2 and only when the recognition manager is a
		// QRRecogManager. Otherwise the call does nothing.
		if (mRecogManager != null && mCameraSettings.getShootingMode() == 2) {
			if (mRecogManager instanceof QRRecogManager){
				((QRRecogManager)mRecogManager).setOCRRecogState(newState);
			}
		}
	}
}
