package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.samsung.android.feature.SemGateConfig;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.ColorPatternRecogManager;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.recognition.DOCRecogManager;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;
import com.sec.android.tools.logger.StreamlineAnnotate;
import com.sec.dictionary.DictionaryManager;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener, GLContext.GLInitializeListener,
        GLContext.HoverEventChangedObserver,SliderMenu.ZoomValueMenuSelectListener,
        SliderMenu.ZoomMenuOpenListener, SemContextListener {
	protected static CameraSettings mSetting;
	protected static MenuDimController mDimController;

	protected ViewGroup mBaseLayout;

	private boolean mCheckActiveKey = false;
	private boolean mIsFirstStartingAfterCreate = false;
	private CameraBaseIndicators mCameraBaseIndicators = null;
	private UpdateCheckThread mUpdateCheckThread = null;
	private CommonEngine.RecognitionStateChangedListener mRecogManager;

	private Toast mStorageToast = null;
	protected GLSurfaceView mGLSurfaceView;
	protected GLContext mGLContext;
    private Toast mSecurityToast = null;
	protected PowerManager.WakeLock mWakeLock;
	public boolean mIsPausing = false;
    public boolean mIsPauseState = false;
	private boolean mIsResumed = false;
    private boolean mIsPermissionChecked = false;
	private boolean mCheckingAppUpdate = false;
    private CommonEngine mEngine;
	private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;
    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();
    private BaseMenu mCameraBaseMenu;
    private boolean mIsCheckedSoftInput;
    private CameraOrientationEventManager mCameraOrientationEventManager = null;
    protected boolean mLowBatteryDisableFlashPopupDisplayed = false;
    private CallStateListener[] mCallStateListener;
    private OverlayHelpManager mOverlayHelpManager;

	private CameraSettings mCameraSettings = new CameraSettings(this);
	private MenuDimController mMenuDimController = new MenuDimController(this);

	private boolean mIsScaleZoomWorking = false;
	public boolean mIsReocrdingStoppedForcely = false;
	protected boolean mAutoRotation = true;
	protected boolean bTurnOnScrAB = false; // auto brightness
	protected Handler mMainHandler;
	public Handler updateCheckHandler;
	private final ContentObserver mSettingInteractionControlObserver;
	
	@Override
    protected void onResume() {
		Log.v("OCR4", "onResume");
		super.onResume();
		StreamlineAnnotate.annotate(0,"onResume");
		StreamlineAnnotate.marker("onResume");
		long mLeadTime = System.currentTimeMillis();

		// The static fields are repointed at this instance on every resume, so static access
		// reaches the activity that resumed most recently.
		mSetting = mCameraSettings;
		mDimController = mMenuDimController;

		mIsPauseState = false;
		mIsCheckedSoftInput = false;
		mIsPausing = false;


		// This return skips every later step, including engine start, wake lock and GL resume, and
		// it leaves mIsResumed false.
		if (mIsPermissionChecked) {
			Log.e("OCR4", "onResume:Return, Runtime permission is checked");
			return;
		}

		// Each resume while the update check is pending starts a new UpdateCheckThread and returns
		// before any camera setup.
		if (mCheckingAppUpdate) {
			Log.e("OCR4", "onResume:Return, Need to update the application");
			mUpdateCheckThread = new UpdateCheckThread(this, updateCheckHandler, 2000);
			mUpdateCheckThread.start();
			return;
		}
		if(Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY){
			DictionaryManager dictionaryManager = DictionaryManager.getInstance(this, null);
			if (dictionaryManager != null) {
				dictionaryManager.loadPrefDownloadedDBTypeList();
				dictionaryManager.sendBroadcastForCheckSupportDictionary(null);
			}
		}

		acquireDVFSMax(2000);

		// Camera orientation - start
		if (mCameraOrientationEventManager != null) {
			mCameraOrientationEventManager.enable();
		}
		// Camera orientation - fin
		
		// updateinteractionControl
		Uri interactioncontrolURI = android.provider.Settings.System
				.getUriFor("access_control_enabled");

		if (interactioncontrolURI != null) {
			getApplicationContext().getContentResolver()
					.registerContentObserver(interactioncontrolURI, true,
							mSettingInteractionControlObserver);
		}
		Util.setLcdBrightness(getApplicationContext(),"Camera_preview", true);
		setTouchToCaptureStarted(false);

        Bundle myExtras = getIntent().getExtras();
		boolean isCalling = CallState.isCalling(getApplicationContext());
		// An RCS camera request with the matching extra skips both in-call checks.
		if (( myExtras != null) && ("Rcs_Camera_Request".equals(myExtras.getString("Rcs_Camera_Key")))) {
			Log.d("onresume", "RCS camera launch during CS call :");
		} else if (!CallState.isRmsConnected(getApplicationContext())){
			// A blocked call shows dialog 402 and returns. This happens before call-state
			// listeners are registered and before the engine is resumed.
			if (isCalling && !CallState.isCameraEnabledDuringCall(
					mCameraSettings.getForcedShutterSound() == 1)) {
				showCameraDialog(402);
				return;
			}

			if (CallState.isVTCallOngoing(getApplicationContext())) {
				showCameraDialog(402);
				return;
			}
		}

		// Only the first two active subscriptions get a listener. Any further subscriptions are
		// not watched.
		List<SubscriptionInfo> subInfos = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
		if (subInfos != null && subInfos.size() > 1) {
			mCallStateListener = new CallStateListener[] {
					new CallStateListener(subInfos.get(0).getSubscriptionId()),
					new CallStateListener(subInfos.get(1).getSubscriptionId()),
			};
			for (int i = 0; i < mCallStateListener.length; i++) {
				CallState.registerCallStateListener(this, mCallStateListener[i]);
			}
		} else {
			mCallStateListener = new CallStateListener[] { new CallStateListener() };
			CallState.registerCallStateListener(this, mCallStateListener[0]);
		}
		getCameraSettings().setCallStatus(isCalling ? 1 : 0);

		// This runs on every resume except the one right after creation that set the first-start
		// flag. The flag is cleared at the end of this method.
		if (!mIsFirstStartingAfterCreate) {
			setBroadcastCameraOpen(true);
		}

		// This only ever sets the flag, never clears it. Once set, it stays true even if the
		// setting is turned off later.
		if (Settings.System.getInt(getContentResolver(), "capture_by_active_key", 0) == 1) {
			mCheckActiveKey = true;
		}

		// finish() only schedules the activity to close. The rest of onResume still runs after it,
		// including engine resume and preview scheduling.
		if (checkCameraStartCondition_Security()) {
			if (mSecurityToast == null) {
				mSecurityToast = CameraToast.makeText(this, R.string.camera_security_enter, Toast.LENGTH_LONG);
			}
			mSecurityToast.show();
			finish();
		}

		initIntentReceive();

		mEngine.onResume();
		// A low-battery status left over from an earlier session is cleared so the flash popup can
		// be shown again.
		if (getCameraSettings().getLowBatteryStatus()) {
			mLowBatteryDisableFlashPopupDisplayed = false;
			getCameraSettings().setLowBatteryStatus(false);
		}

		checkBatteryStatus();

		mIsScaleZoomWorking = false;
		mIsReocrdingStoppedForcely = false;

		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Feature.UseFixedOrientationForSEP90()) {
			win.getDecorView().setSystemUiVisibility(win.getDecorView().getSystemUiVisibility() |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setWindowRotationAnimation(1);
		
		// The engine state is reset to 0 only when this is not the first start after creation.
		if (!mIsFirstStartingAfterCreate) {
			mEngine.changeEngineState(0);
		}


		// As with the security check, finish() does not return. An existing storage toast is
		// cancelled and dropped once media is mounted again, so the next unmount creates a new
		// one.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.v("OCR4",
					"Camera is finished due to MEDIA_UNMOUNTED");
			if(mStorageToast == null){
				mStorageToast = CameraToast.makeText(this, R.string.close_camera_for_unmounted_memory, Toast.LENGTH_SHORT);
			}
			mStorageToast.show();
			finish();
		} else {
			if(mStorageToast != null){
				mStorageToast.cancel();
			}
			mStorageToast = null;
		}

		if (isDesktopModeEnabled()) {
			Log.v("OCR4","Dex mode : not support => finish()");
			CameraToast.makeText(this, getString(R.string.ocr_dex_pop_cant_run_in_samsung_dex, getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
			finish();
		}
		// A "false" value in isCameraEnabled means policy has disabled the camera. This schedules
		// back processing instead of calling finish().
		Uri uri = Uri.parse("content://com.sec.knox.provider/RestrictionPolicy1");
		Cursor cr = getBaseContext().getContentResolver().query(uri, null,
				"isCameraEnabled", new String[] { "false" }, null);
		if (cr != null) {
			cr.moveToFirst();
			if (cr.getString(cr.getColumnIndex("isCameraEnabled")).equals("false")) {
				Log.d("OCR4", "onResume CAMERA disable");
				mEngine.scheduleProcessBack();
			}
			cr.close();
		}
		DevicePolicyManager mDPM = (DevicePolicyManager) getBaseContext()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (mDPM.getCameraDisabled(null)) {
			Log.d("OCR4", "onResume CAMERA disable");
			if (mSecurityToast == null) {
				mSecurityToast = Toast.makeText(getApplicationContext(), R.string.camera_security_enter, Toast.LENGTH_LONG);
			}
			mSecurityToast.show();
			mEngine.scheduleProcessBack();
		}

		// Reflection and resource failures in either branch are only printed, and resume continues
		// with the remaining steps.
		if (getCameraSettings().getCameraResolutionChanged()) {
			try {
				updateIfResolutionChanged();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				resizeForCameraPreviewAspectRatio();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		mEngine.setTouchAutoFocusActive(false);

		mEngine.clearFocusState();
		// The start-engine request is queued only if request 0 is not already pending. This avoids
		// a duplicate start.
		if (!mEngine.getRequestQueue().searchRequest(0)) {
			mEngine.scheduleStartEngine();
		}
		mEngine.scheduleSetAllParams();

		// The shutter sound setting is forced to 1 only outside a call. During a call the stored
		// value is left as is.
		if (!isCalling) {
			getCameraSettings().setCameraShutterSound(1);
		}

		getMenuDimController().setButtonDim(0,0);

		if (getCameraSettings().getIsFirstLaunchCamera() == true) {
			getCameraSettings().setIsFirstLaunchCamera(false);
		}

		if (mOverlayHelpManager.isInteractionGuideEnabled()) {
		    mOverlayHelpManager.showOverlayHelp(0);
            mOverlayHelpManager.setInteractionOverlayHelpHideListener(new OverlayHelpManager.InteractionOverlayHelpHideListener() {
                @Override
                public void onInteractionOverlayHelpHide() {
                    if(mCameraBaseIndicators != null){
                        mCameraBaseIndicators.refreshAllIndicator();
                        mCameraBaseIndicators.showCameraBaseIndicator();
                    }
                }
            });
        }

		mEngine.scheduleChangeParameter(1, getCameraSettings().getShootingMode());
		mEngine.scheduleStartPreview();
		mEngine.scheduleSetOnShutterSound(getCameraSettings().getCameraShutterSound());

		// The recognition manager is cast according to the shooting mode. A mismatch only logs the
		// ClassCastException, and the rest of resume continues.
		if (mRecogManager != null) {
			try {
				switch (mCameraSettings.getShootingMode()) {
					case 0:
						((DOCRecogManager) mRecogManager).onResume();
						break;
					case 2:
						((QRRecogManager) mRecogManager).onResume();
						break;
					// Mode 3 stays active only while TalkBack is enabled. Otherwise the mode falls
					// back to 0 and the side quick menu is rebuilt for it.
					case 3: //cpd
						if (Util.isTalkBackEnabled(this)) {
							((ColorPatternRecogManager) mRecogManager).onResume();
						} else {
							mCameraSettings.setShootingMode(0);
							setOCRShootingModeManager();
							if (mCameraBaseMenu != null) {
								mCameraBaseMenu.updateSideQuickMenuLayout(0);
							}
						}
						break;
					case 4:
						((DICRecogManager) mRecogManager).onResume();
						break;
					default:
						break;
				}
			} catch (ClassCastException cce) {
				Log.e("OCR4", "onResume:Recog manager is not resumed(Cast exception) => ignore:" + cce);
			}
		}

		if (mCameraBaseMenu != null) {
			if (!mCameraBaseMenu.isBaseMenuItemsVisible()) {
				showBaseMenu();
			}
			if (mCameraBaseMenu.isReviewShowing()) {
				mCameraBaseMenu.hideReview();
			}
			if(Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
				if (mCameraBaseMenu.isDICWordsListShowing()) {
					mCameraBaseMenu.hideDICWordsList();
				}
				if (mCameraBaseMenu.isDICLangSettingShowing()) {
					mCameraBaseMenu.hideDICLangSetting();
				}
			}

			// A non-empty multi-capture list in mode 0 restores multi-capture mode. Pending
			// message 17 is removed first, so only one delayed message is ever queued.
			if (mCameraSettings.getShootingMode() == 0 && mMultiCaptureImageDataList != null &&
					mMultiCaptureImageDataList.size() > 0) {
				mCameraBaseMenu.setMultiCaptureMode();

				if(mMainHandler != null){
					mMainHandler.removeMessages(17);
					mMainHandler.sendEmptyMessageDelayed(17, 100);
				}
			}

			if (getCameraSettings().getSideQuickMenuState() == 1) {
				mCameraBaseMenu.visibleSideQuickMenu();
			}
		}

		// Indicators stay hidden while overlay help is shown. The hide listener registered above
		// refreshes and shows them afterwards.
		if(mCameraBaseIndicators != null){
			if(!mOverlayHelpManager.isOverlayHelpShowing()){
				mCameraBaseIndicators.refreshAllIndicator();
				mCameraBaseIndicators.showCameraBaseIndicator();
			}else{
				mCameraBaseIndicators.hideCameraBaseIndicator();
			}
		}

		if (getCameraSettings().getShootingMode() == 0) {
			showDefaultPerspectiveRect();
		}

		mEngine.updateStorage();
		if (!mEngine.checkEVTorCalError()) {
		}

		initRemains();

		if (SemGateConfig.isGateEnabled()) {
			Log.i("GATE", "<GATE-M>CAMERA</GATE-M>");
		}

		try {
			if (mViewStack.lastElement() != null) {
				mViewStack.lastElement().onResume();
			}
		} catch (NoSuchElementException nse) {
			// an empty view stack is not an error

		}

		// The wake lock is created once and then reused. Wake locks are reference-counted by
		// default, so releasing a held lock before acquiring it keeps the count at one across
		// repeated resumes.
		if (mWakeLock == null)
		{
			PowerManager pm;
			pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "OCR4");
		}
		if(mWakeLock.isHeld()) mWakeLock.release();
		mWakeLock.acquire();
		restartInactivityTimer();
		if (mBaseLayout != null) mBaseLayout.setVisibility(View.VISIBLE);
		// The default is the automatic mode constant. If the setting is missing, bTurnOnScrAB
		// therefore ends up true.
		int  mAutomatic = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

		try{
			mAutomatic = Settings.System.getInt(getBaseContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		}
		catch(Settings.SettingNotFoundException e){
			Log.e("OCR4", "to get SCREEN_BRIGHTNESS_MODE failed", e);
		}
		if(mAutomatic == 1){// in case of Automatic
			bTurnOnScrAB = true;
		}else{// in case of Manual
			bTurnOnScrAB = false;
		}
		Log.i("OCR4","onResume : SCREEN_BRIGHTNESS_MODE - mAutomatic:" + mAutomatic + " bTurnOnScrAB:" + bTurnOnScrAB);

		if(mGLSurfaceView != null){
			mGLSurfaceView.onResume();
		}

		if(mGLContext != null){
			mGLContext.onResume();
			mGLContext.setFirstOrientation(getWindowManager().getDefaultDisplay().getRotation());
			GLContext.setOrientationComensationValue(90);
			mGLContext.enableOrientation(mAutoRotation);
			mGLContext.setScrollBarAutoHide(true);
			setHoverEventListener();
		}

		// This compares locale and font scale with the values saved by saveCurrentSetting. Dialog
		// 471 is dismissed when either differs.
		if (isSettingChanged()) {
			Log.d("OCR4", "onResume_setting has changed");
			if (isCameraDialogVisible(471)) {
				dismissCameraDialog(471);
			}
		}

		getUsbMassStorageEnabledStatus();

		Intent dvfsLockIntent = new Intent();
		dvfsLockIntent.setAction("com.sec.android.intent.action.DVFS_LCD_FRAME_RATE");
		dvfsLockIntent.putExtra("RATE","40");
		sendBroadcast(dvfsLockIntent);

		sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec_save"));
		sendBroadcast(new Intent("com.sec.android.app.voicenote.rec_save"), "com.sec.android.app.voicenote.Controller");

		if (mGLContext != null) {
			mGLContext.registerHoverEventChangedObserver(this);
		}

		launchShootingModesSearch();

		if (Util.isScreenReaderActive(this) && Util.isTalkBackServiceActive(this)) {
            getMenuDimController().setButtonDim(6000, 1); // set dim state
			enableAccessibilityService(getApplicationContext());
		}

		// The flag is cleared only here, so any early return above leaves it set for the next
		// resume.
		if (mIsFirstStartingAfterCreate) {
			mIsFirstStartingAfterCreate = false;
		}

		mLeadTime = System.currentTimeMillis() -mLeadTime;

		Log.d("OCR4","onResume_end : "+mLeadTime);

		StreamlineAnnotate.end(0);
		// This is set only once every step has run. Early returns leave it false.
		mIsResumed = true;
	}
	
	/**
	 * Off-hook sets the call status to 1. Ringing leaves it unchanged. Any other state clears it
	 * only when CallState reports no call at all, so an active call on the other subscription
	 * keeps it at 1.
	 */
	private class CallStateListener extends PhoneStateListener {
		public CallStateListener() {
		}

		public CallStateListener(int subId) {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v("OCR4", "onCallStateChanged : " + state);

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (getCameraSettings() != null)
					getCameraSettings().setCallStatus(1);
				break;
			default:
				if (getCameraSettings() != null && !CallState.isCalling(getApplicationContext()))
					getCameraSettings().setCallStatus(0);
				break;
			}
		}
	}

	/**
	 * This stores the baseline that isSettingChanged compares against. commit() writes
	 * synchronously.
	 */
	private void saveCurrentSetting(){
		SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		mEditor.putString("pref_ocr_current_locale", getApplicationContext().getResources().getConfiguration().locale.toString());
		mEditor.putFloat("pref_ocr_current_font_scale", getApplicationContext().getResources().getConfiguration().fontScale);
		mEditor.commit();
	}
	/**
	 * This returns false when no locale was saved yet, because there is nothing to compare
	 * against. Font scale is compared exactly, defaulting to 1.0f when absent.
	 */
	private boolean isSettingChanged() {
		boolean z = false;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String mPrevLocale = mPrefs.getString("pref_ocr_current_locale", null);

		if (mPrevLocale == null) {
			Log.d("OCR4", "mPrevLocale is null");
		} else {
			String mCurrentLocale = getApplicationContext().getResources().getConfiguration().locale.toString();

			float mPrevFontScale = mPrefs.getFloat("pref_ocr_current_font_scale", 1.0f);
			float mCurrentFontScale = getApplicationContext().getResources().getConfiguration().fontScale;
			if (!mCurrentLocale.equals(mPrevLocale) ||(mPrevFontScale != mCurrentFontScale)) {
				z = true;
			}
		}

		return z;
	}
	/**
	 * Items are stored as a HashSet of JSON strings, so order is lost and identical strings
	 * collapse. For example, three items where two serialize the same are stored as two entries. A
	 * null list writes nothing and keeps the previously stored set.
	 */
	private void saveMultiCaptureData() {
		if (mMultiCaptureImageDataList != null) {
			SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			Set<String> mSet = new HashSet<String>();
			int mSize = mMultiCaptureImageDataList.size();
			for (int i = 0; i < mSize; i++) {
				mSet.add(getJSONObject(mMultiCaptureImageDataList.get(i)).toString());
			}
			mEditor.putStringSet("pref_ocr_multicaputure_list", mSet);
			mEditor.commit();
		}
	}
}
