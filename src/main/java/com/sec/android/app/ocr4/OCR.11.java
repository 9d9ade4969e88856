package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.os.SemDvfsManager;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.recognition.ColorPatternRecogManager;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.recognition.DOCRecogManager;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PermissionUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;
import com.sec.dictionary.DictionaryManager;

/**
 * Activity hosting the OCR camera screen. It also acts as the GL init, hover, zoom slider, scale
 * gesture and SemContext listener for itself.
 */
public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener, GLContext.GLInitializeListener,
        GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener,
        SemContextListener {
    private int mDirtyCount = 0;

    private boolean mIsFirstStartingPreviewCompleted = false;

    protected ViewGroup mBaseLayout;

    protected PowerManager.WakeLock mWakeLock;

    protected boolean mGLInitialized = false;
    protected GLContext mGLContext;
    protected GLSurfaceView mGLSurfaceView;

    private AlertDialog mOCRMoblieKeyboardCoverDialog = null;

    private CameraBaseIndicators mCameraBaseIndicators = null;

    private Toast msgToast = null;
    private Toast mNotSupportZoomToast = null;
    private Toast mQRScanErrorToast = null;
    public boolean mIsPausing = false;
    public boolean mIsPauseState = false;
    private boolean mIsResumed = false;

    private boolean mIsPermissionChecked = false;
    private boolean mCheckingAppUpdate = false;

    private boolean mIsShutterProgressWheelState = false;

    private CameraOrientationEventManager mCameraOrientationEventManager = null;

    private boolean mActiveKeyShutterPressed = false;

    private CameraSettings mCameraSettings = new CameraSettings(this);

    private MenuDimController mMenuDimController = new MenuDimController(this);

    protected MenuResourceDepot mMenuResourceDepot = null;

    protected boolean bTurnOnScrAB = false;

    private SemDvfsManager mDvfsFreqManagerForMax = null;
    private SemDvfsManager mDvfsCoreManager = null;

    private CommonEngine.RecognitionStateChangedListener mRecogManager;

    private CommonEngine mEngine;

    private OverlayHelpManager mOverlayHelpManager;

    private class CallStateListener extends PhoneStateListener {
        public CallStateListener() {
            super();
        }

        public CallStateListener(int subscriptionID) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v("OCR4", "onCallStateChanged : " + state);
            switch (state) {
                // Ringing leaves the call status unchanged; only off-hook sets it.
                case TelephonyManager.CALL_STATE_RINGING:
                    // do nothing
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (getCameraSettings() != null) {
                        getCameraSettings().setCallStatus(1);
                    }
                    break;
                default: // CALL_STATE_IDLE
                    // Idle clears the call status only when CallState.isCalling reports no call.
                    // With one listener per entry of mCallStateListener, one line going idle does
                    // not clear a call still active on another.
                    if ((getCameraSettings() != null) && (!CallState.isCalling(getApplicationContext()))) {
                        getCameraSettings().setCallStatus(0);
                    }
                    break;
            }
        }
    }

    private CallStateListener[] mCallStateListener;

    protected Handler mMainHandler;

    Runnable mHideScaleZoomRect;

    private Runnable mModeResourceLoadingRunnable;

    BroadcastReceiver mBroadcastReceiver;

    private BroadcastReceiver mHeadsetReceiver;

    private final ContentObserver mSettingInteractionControlObserver;

    private BaseMenu mCameraBaseMenu;

    @Override
    protected void onPause() {
        Log.v("OCR4", "onPause");
        // Cleared first so isActivityResumed() returns false for the whole teardown, not only
        // after it ends.
        mIsResumed = false;
        long mLeadTime = System.currentTimeMillis();

        // mIsPausing is true only while this method runs; it is cleared further down, where
        // mIsPauseState is set.
        mIsPausing = true;
        setLockedOrientation();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(null);
        mActiveKeyShutterPressed = false;

        getCameraSettings().setCameraResolutionChanged(false);
        // ACCESSIBILITY
        if (getGLContext() != null && Util.isScreenReaderActive(this) && Util.isTalkBackServiceActive(this)) {
            getGLContext().getTts().speak("", 0, null);
        }

        notifyOnPause();

        if (mCameraSettings.isVideocallPresetSelected()) {
            mMenuDimController.restoreUserSettingValues();
        }

        // Drops the pending zoom-rect hide and queued messages so none of them runs against the
        // paused screen.
        mMainHandler.removeCallbacks(mHideScaleZoomRect);
        mMainHandler.removeMessages(4);
        mMainHandler.removeMessages(5);
        mMainHandler.removeMessages(15);
        mMainHandler.removeMessages(21);
        mMainHandler.removeMessages(19);

        stopAFWaitTimer();

        /* Previous state will be all gone, reset the state */
        mDirtyCount = 0;

        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideScaleZoomRect();
            mCameraBaseIndicators.hideCameraBaseIndicator();
        }

        if (mRecogManager != null) {
            try {
                // Each shooting mode value from 0 to 4 expects its own manager type; any other
                // value pauses no manager.
                switch (mCameraSettings.getShootingMode()) {
                    case 0:
                        ((DOCRecogManager) mRecogManager).onPause();
                        break;

                    case 1:
                        ((OCRRecogManager) mRecogManager).onPause();
                        break;

                    case 2:
                        ((QRRecogManager) mRecogManager).onPause();
                        break;

                    case 3:
                        ((ColorPatternRecogManager) mRecogManager).onPause();
                        break;

                    case 4:
                        ((DICRecogManager) mRecogManager).onPause();
                        break;
                }

            } catch (ClassCastException cce) {
                Log.e("OCR4", "onPause:Recog manager is not paused(Cast exception) => ignore:" + cce);
            }
        }

        // Every listener in the array is unregistered, one per registration.
        if (mCallStateListener != null && mCallStateListener.length > 0) {
            for (CallStateListener callStateListener : mCallStateListener) {
                CallState.unregisterCallstateListener(this, callStateListener);
            }
        }

        try {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(mHeadsetReceiver);

        } catch (IllegalArgumentException e) {

            Log.w("OCR4", "Receiver not registered : " + e);
        }

        // Background threads are joined before the engine, GL context and surface are paused, so
        // none of them touches those after the pause.
        Log.d("OCR4", "onPause_thread waiting++");
        stopBlinkShutterAnimation();

        waitForCameraScreenRotationSettingThread();

        waitForReviewUpdateThread();
        waitForImageLoadThread();
        if (mEngine != null) {
            mEngine.waitForEngineStartingThread();
            mEngine.waitForStartPreviewThreadComplete();
            mEngine.waitForCurrentPictureSaving();
            mEngine.waitForThreadUpdateComplete();
            // Engine pause comes only after all of its own waits have returned.
            mEngine.onPause();
        }

        waitForBaseMenuLoadingThread();

        Log.d("OCR4", "onPause_thread waiting--");

        // A wheel still showing at this point is ended here, so it is not left on screen.
        if (mIsShutterProgressWheelState) {
            Log.e("OCR4", "onPause:mIsShutterProgressWheelState:force stop");
            endShutterProgressWheel();
        }

        setBroadcastCameraOpen(false);

        if (mMenuResourceDepot != null) {
            mMenuResourceDepot.clearInvisibleViews();
        }

        if (mGLContext != null && mGLContext.getRootView() != null) {
            mGLContext.unregisterHoverEventChangedObserver(this);
            mGLContext.onPause();
        }
        // Reset so GL initialization has to run again before it counts as ready.
        mGLInitialized = false;
        getMainHandler().removeMessages(11);
        mMainHandler.removeCallbacksAndMessages(mModeResourceLoadingRunnable);
        Log.v("OCR4", "GL Cleared!");

        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.onPause();
        }

        Log.i("OCR4", "onPause : SCREEN_BRIGHTNESS_MODE - bTurnOnScrAB:" + bTurnOnScrAB);
        // The auto brightness limit is reset with -1, -1 only when this screen turned it on. A
        // failure is logged so pause carries on.
        if (bTurnOnScrAB) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                try {
                    pm.semSetAutoBrightnessLimit(-1, -1);
                } catch (Exception e) {
                    Log.e("OCR4", "set brightness limit : error(" + e + ")");
                }
            }
        }

        if (isCameraDialogVisible(400)) {
            Log.v("OCR4", "dismiss error dialog");
            dismissCameraDialog(400);
        }

        stopInactivityTimer();
        stopOverheatTimer();

        if (mWakeLock != null) {
            // A wake lock is released only while held; WakeLock.release on a lock that is not held
            // throws.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        if (mBaseLayout != null) {
            mBaseLayout.setVisibility(View.GONE);
        }

        // Each toast is cancelled and set to null, so a new one is created the next time it is
        // needed.
        if (msgToast != null) {
            msgToast.cancel();
            msgToast = null;
        }

        if (mNotSupportZoomToast != null) {
            mNotSupportZoomToast.cancel();
            mNotSupportZoomToast = null;
        }

        if (mQRScanErrorToast != null) {
            mQRScanErrorToast.cancel();
            mQRScanErrorToast = null;
        }

        if (mDvfsFreqManagerForMax != null) {
            mDvfsFreqManagerForMax.release();
        }

        if (mDvfsCoreManager != null) {
            mDvfsCoreManager.release();
        }

        if (mCameraOrientationEventManager != null) {
            mCameraOrientationEventManager.disable();
        }

        Util.setLcdBrightness(getApplicationContext(), "Camera_preview", false);

        Intent dvfsLockIntent = new Intent();
        dvfsLockIntent.setAction("com.sec.android.intent.action.DVFS_LCD_FRAME_RATE");
        dvfsLockIntent.putExtra("RATE", "60");
        sendBroadcast(dvfsLockIntent);

        // The next resume treats its preview start as the first one again.
        mIsFirstStartingPreviewCompleted = false;

        setTouchToCaptureStarted(false);
        if (mOverlayHelpManager != null) {
            mOverlayHelpManager.hideOverlayHelp();
        }

        if (mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }

        hideBlackRect();

        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingInteractionControlObserver);

        if (mGLContext != null && mGLContext.isTouchExplorationEnabled()) {
            disableAccessibilityService(getApplicationContext());
            mGLContext.clearFocus();
        }

        // From here on the activity counts as paused rather than pausing.
        mIsPausing = false;
        mIsPauseState = true;

        // Settings are saved after teardown, so values changed above are saved too.
        saveCurrentSetting();

        if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
            DictionaryManager dictionaryManager = DictionaryManager.getInstance(this, null);
            if (dictionaryManager != null) {
                dictionaryManager.savePrefDownloadedDBTypeList();
            }
        }

        // With the keyboard cover dialog up, the activity is finished instead of being left
        // paused.
        if (mOCRMoblieKeyboardCoverDialog != null && mOCRMoblieKeyboardCoverDialog.isShowing()) {
            Log.d("OCR4", "onPause : Mobile keyboard is showing => finish()");
            finish();
        }

        mLeadTime = System.currentTimeMillis() - mLeadTime;
        Log.d("OCR4", "onPause_end : " + mLeadTime);
        // Framework pause runs last, after all local teardown.
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("OCR4", "onRestart");

        // The update check comes before the permission check; when an update is needed the
        // permission check is skipped.
        if (OCRUtils.needCheckAppUpdate(this)) {
            mCheckingAppUpdate = true;
            Log.e("OCR4", "onRestart:Return, Need to update the application");
            return;

        } else if (PermissionUtils.startPermissionActivity(this)) {
            Log.e("OCR4", "onRestart:Return, Runtime permission is checked");
            mIsPermissionChecked = true;
        }
    }

    /**
     * False from the start of onPause.
     */
    public boolean isActivityResumed() {
        return mIsResumed;
    }
}
