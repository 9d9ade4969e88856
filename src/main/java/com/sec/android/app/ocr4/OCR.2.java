package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.WifiParsedResult;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.ModeMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.LinkAction;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLViewGroup;
import com.sec.android.saivqr.QRcodeRecognizer;
import com.sec.android.tools.logger.StreamlineAnnotate;
import com.sec.cidt.HSPrep;

import java.io.File;
import java.util.ArrayList;

public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener, GLContext.GLInitializeListener,
        GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener, SemContextListener {

    /**
     * Static, so an instance recreated in the same process sees the earlier check.
     */
    private static boolean mUpdateChecked = false;

    public static boolean mIsSurfaceInvisible = false;
    final private int trackingNumber = 0;
    protected GLSurfaceView mGLSurfaceView;
    protected GLContext mGLContext;
    protected GLViewGroup mMenuRoot;
    /**
     * Delay in milliseconds between the redraws chained by messages 4 and 5.
     */
    private static int SET_DIRTY_DURATION = 100;
    private int mDirtyCount = 0;
    private UpdateCheckThread mUpdateCheckThread = null;
    private Toast mQRScanErrorToast = null;
    protected boolean mLowBatteryDisableFlashPopupDisplayed = false;
    private CameraSettings mCameraSettings = new CameraSettings(this);
    protected MenuResourceDepot mMenuResourceDepot = null;
    public boolean mIsDivideAFStarted = false;
    private final Point mLastTouchAfAePt = new Point(0, 0);
    protected Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.v("OCR4", "handleMessage :: msg.what = " + msg.what);
            switch (msg.what) {
                case 1:
                    // While the screen is pinned, the inactivity timer is restarted instead of
                    // finishing, so the pinned activity stays open.
                    if (isInLockTaskMode()) {
                        Log.v("OCR4", "Keep camera app for screen pinning");
                        restartInactivityTimer();
                        break;
                    }
                    Log.i("OCR4", "Inactivity timer is expired. finish.");
                    finish();
                    break;
                case 2:
                    Log.i("OCR4", "Overheat popup timer is expired. finish.");
                    finish();
                    break;
                case 3:
                    restartTouchAF();
                    break;
                case 4:
                    if (getGLContext() != null) {
                        getGLContext().updateOrientation(true);
                        getGLContext().setDirty(true);
                    }
                    if (mMainHandler != null) {
                        mMainHandler.sendEmptyMessageDelayed(5, SET_DIRTY_DURATION);
                    }
                    break;
                case 5:
                    // keep redrawing for a few more frames, then reset the counter
                    if (++mDirtyCount < 7) {
                        if (getGLContext() != null) {
                            getGLContext().setDirty(true);
                        }
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessageDelayed(5, SET_DIRTY_DURATION);
                        }
                        break;
                    }
                    // Resetting here lets the next message 4 start a full chain of redraws from
                    // zero.
                    mDirtyCount = 0;
                    break;
                case 6:
                    try {
                        // Order: half shutter, then AE/AWB lock, then auto focus mode, and only
                        // then is focus scheduled. If the engine is not set, the
                        // NullPointerException is caught and the whole sequence is skipped.
                        mEngine.setHalfShutter(true);
                        mEngine.lockAEAWB();
                        mEngine.setFocusModeAuto();
                        mEngine.scheduleAutoFocus();
                    } catch (NullPointerException e) {
                    }
                    break;
                case 11:
                    if (mCameraSettings != null) {
                        getCameraSettings().initializeCamera();
                        getCameraSettings().setCameraResolutionChanged(false);
                        initIntentFilter();
                    }
                    break;
                case 15:
                    setFlashOffInHighTemperature();
                    break;
                case 16:
                    try {
                        Log.v("OCR4", "Update thumbnail");
                        updateThumbnailButton();
                    } catch (SQLiteFullException e) {
                        Log.e("OCR4", "Not enough space in database");
                        CameraToast.makeText(OCR.this, R.string.low_database_storage_view_text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 17:
                    updateThumbnailNumberText();
                    break;
                case 18:
                    if (mEngine.isOverHeated()) {
                        handleDeviceOverheat();
                    }
                    break;
                case 19:
                    showCameraDialog(403);
                    break;
                case 21:
                    processBack();
                    Log.i("OCR4", "processBack. FILE_SAVING_PROGRESS_BACK");
                    break;
                case 26:
                    if (mCameraSettings != null && mEngine != null) {
                        // Unlocks AE/AWB before the touch AE. Touch AF runs at the last touched
                        // point only when divided AF has not started.
                        mEngine.setAEAWBLockParameter(false);
                        mEngine.scheduleTouchAE();
                        if (!mIsDivideAFStarted) {
                            mEngine.setTouchAutoFocusActive(true);
                            mEngine.setTouchFocusPosition(mLastTouchAfAePt.x, mLastTouchAfAePt.y);
                            mEngine.scheduleAutoFocus();
                        }
                    }
                    break;
                case 31:
                    if (mIsPausing) {
                    }
                    break;
                case 38:
                    startShutterProgressWheel();
                    mProgressValue = 0;
                    updateShutterProgress();
                    hideBaseMenuForShutterProgress();
                    break;
                case 39:
                    // While the engine is still capturing, the base menu stays hidden and
                    // mLoadedImageProcessing is left unchanged.
                    if (mEngine != null && mEngine.isCapturing()) {
                        Log.e("OCR4", "HIDE_IMAGE_SAVING_PROGRESS_TIMER : Camera engine is capturing => return");
                        break;
                    }
                    if (mLoadedImageProcessing) {
                        mLoadedImageProcessing = false;
                    }
                    showBaseMenu();
                    // After the menu comes back, multi-capture mode is restored when at least one
                    // captured image is held.
                    if (mCameraBaseMenu != null && mMultiCaptureImageDataList != null
                            && mMultiCaptureImageDataList.size() > 0) {
                        mCameraBaseMenu.setMultiCaptureMode();
                    }
                    break;
                case 42: {
                    Bundle bundle = msg.getData();
                    // A missing path gives null and a missing degree gives 0, because those are
                    // the Bundle defaults.
                    String originalPath = bundle.getString("SAVE_IMG_PATH");
                    int degree = bundle.getInt("SAVE_IMG_DEGREE");
                    onLaunchPostForImage(originalPath, degree);
                    break;
                }
                case 43:
                    // Progress only moves while the shutter progress is showing. It steps 0, 20,
                    // 40, 60, 80, 100 and then wraps to 0, so six ticks make one cycle.
                    if (isShutterProgressing()) {
                        if (mProgressValue == 100) {
                            mProgressValue = 0;
                        } else {
                            mProgressValue = mProgressValue + 20;
                        }
                        setShutterProgress(mProgressValue);
                        updateShutterProgress();
                    }
                    break;
                case 44: {
                    // recognize a QR code in the image loaded from the gallery
                    Bitmap bitmap = QRcodeRecognizer.loadBitmapFromFile(mStrLoadImagePath);
                    if (bitmap != null) {
                        byte[] grayBuffer = QRcodeRecognizer.getGrayScaleBuffer(bitmap);
                        mParsedResult = QRcodeRecognizer.recognizeQRImage(grayBuffer, bitmap.getWidth(),
                                bitmap.getHeight(), getApplicationContext());
                        // The recognizer is released and the bitmap is recycled right after one
                        // recognition, so nothing from this image is kept.
                        QRcodeRecognizer.release();
                        bitmap.recycle();
                    }
                    // ISBN and PRODUCT results are treated like no result and show the error
                    // toast.
                    if (mParsedResult != null && mParsedResult.getType() != ParsedResultType.ISBN
                            && mParsedResult.getType() != ParsedResultType.PRODUCT) {
                        int commandIdForLogging = QRRecogManager.getLoggingCommandIdForQRType(mParsedResult);
                        LoggingUtils.insertFeatureLog(getApplicationContext(), 7205, commandIdForLogging);
                        // Wi-Fi results open a dialog with the SSID and keep the result through
                        // setTemporaryParsedResult. All other types go straight to LinkAction.
                        if (mParsedResult.getType() == ParsedResultType.WIFI) {
                            setTemporaryParsedResult(mParsedResult);
                            showCameraDialog(475, ((WifiParsedResult) mParsedResult).getSsid(), "");
                            break;
                        }
                        LinkAction.doLinkAction(OCR.this, mParsedResult);
                        break;
                    }
                    // The error toast is created once and reused, so repeated failures show the
                    // same Toast instance.
                    if (mQRScanErrorToast == null) {
                        mQRScanErrorToast = CameraToast.makeText(OCR.this, getString(R.string.qr_recog_result_not_exist),
                                Toast.LENGTH_SHORT);
                    }
                    mQRScanErrorToast.show();
                    break;
                }
                case 45:
                    Log.i("OCR4", "hide dictionary language setting popup(auto)");
                    // Only valid in shooting mode 4 with the base menu present. Otherwise only an
                    // error is logged.
                    if (mCameraSettings != null && mCameraSettings.getShootingMode() == 4 && mCameraBaseMenu != null) {
                        mCameraBaseMenu.hideDICLangSetting();
                        break;
                    }
                    Log.e("OCR4", "hide dictionary language setting popup(auto) : invalid state");
                    break;
                default:
                    break;
            }
        }
    };
    private boolean misHeadSetConnected = false;
    private boolean mMicrophonePlugged = false;
    private Runnable mModeResourceLoadingRunnable = new Runnable() {

        @Override
        public void run() {
            StreamlineAnnotate.annotate(0, "HeavyResource-loading");
            Log.e("AXLOG", "HeavyResource-loading**StartU[" + System.currentTimeMillis() + "]**");
            // Nothing is loaded once destroy has begun.
            if (mIsDestroying) {
                Log.e("OCR4", "HeavyResource loading - camera is destroying");
                return;
            }
            if (mCameraSoundLoadingThread != null) {
                // A Thread can be started only once. If this runnable runs a second time while the
                // thread is still set, start() throws IllegalThreadStateException.
                mCameraSoundLoadingThread.start();
            }
            MenuResourceBase resourceData = mMenuResourceDepot.getResource(1);
            // The mode menu is stored under key 1. The TalkBack branch of mBroadcastReceiver uses
            // the same key and builds the menu itself if this runnable has not run yet.
            MenuBase menu = new ModeMenu(OCR.this, 1, mMenuRoot, resourceData, mMenuResourceDepot, 2);
            mMenuResourceDepot.mMenus.put(1, menu);
            Log.e("AXLOG", "HeavyResource-loading**EndU[" + System.currentTimeMillis() + "]**");
            StreamlineAnnotate.end(0);
        }
    };
    public hoverclass mHoverEventListener = null;

    protected int mLowBatteryWarningLevel = 0;
    private int battLevel = 100;
    private Thread mCameraSoundLoadingThread;
    private CommonEngine mEngine = null;
    private ProgressDialog mUpdateCheckWaitingDialog = null;
    private MediaMetadataRetriever mMediaMetadataRetriever = null;
    private CallStateListener[] mCallStateListener = null;
    private boolean mIsDestroying = false;
    public boolean mIsPausing = false;
    private boolean mIsCheckedSoftInput = false;
    protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.v("OCR4", "onAudioFocusChange " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                default:
                    Log.d("OCR4", "Unknown audio focus change code," + focusChange);
            }
        }
    };
    private Thread mShotToShotTestThread = null;
    private int mTestCount = 0;
    private final Object mWait = new Object();
    private final PowerManager mPowerManager = null;
    public String mPhotoPath = null;
    public Handler updateCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("OCR4", "updateCheckHandler Message: what= " + msg.what);

            // Results are ignored unless the update check thread is still running.
            if (mUpdateCheckThread != null && mUpdateCheckThread.isRunning() == true) {
                switch (msg.what) {
                    case 10:
                        showCheckUpdateWaitingPopup();
                        break;
                    case 1:
                        Log.e("OCR4", "updateCheckHandler : not need to update (XXX):pref update" + msg.what);
                        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(OCR.this).edit();
                        mEditor.putInt("pref_ocr_checked_os_sdk_version", Build.VERSION.SDK_INT);
                        // commit() writes synchronously, so the checked SDK version is stored
                        // before the restart.
                        mEditor.commit();
                        // Static, so the flag holds for the whole process, beyond this activity
                        // instance.
                        mUpdateChecked = true;
                        onOCRRestart();
                        break;
                    case 2:
                        // The waiting dialog is dismissed and dropped before the next popup or
                        // toast, so it never stays on screen behind them.
                        if (mUpdateCheckWaitingDialog != null && mUpdateCheckWaitingDialog.isShowing()) {
                            mUpdateCheckWaitingDialog.dismiss();
                        }
                        mUpdateCheckWaitingDialog = null;
                        Log.e("OCR4", "updateCheckHandler : need to update (OOO)");
                        popupUpdateDialog();
                        break;
                    case 4:
                        if (mUpdateCheckWaitingDialog != null && mUpdateCheckWaitingDialog.isShowing()) {
                            mUpdateCheckWaitingDialog.dismiss();
                        }
                        mUpdateCheckWaitingDialog = null;
                        Toast.makeText(OCR.this, R.string.ocr_update_unable_network, Toast.LENGTH_SHORT).show();
                        // Without a network result the activity finishes. Codes 0, 3 and unknown
                        // codes also finish.
                        finish();
                        break;
                    case 0:
                    case 3:
                        Toast.makeText(OCR.this, R.string.update_this_app_is_not_supported_on_this_device,
                                Toast.LENGTH_LONG).show();
                        finish();
                        Log.e("OCR4", "updateCheckHandler : checking error (FAIL):" + msg.what);
                        break;
                    default:
                        Log.e("OCR4", "updateCheckHandler : Unknown message : " + msg.what);
                        finish();
                        break;
                }
            } else {
                Log.e("OCR4", "updateCheckHandler Message: updateCheck thread is not running");
            }
        }
    };
    private final SemContextManager mSemContextManager = null;
    private boolean mIsPhoneStateOn = false;
    private final boolean mISAvailablePhoneSTate = false;
    private int mFrontProxi = 0;
    private CommonEngine.RecognitionStateChangedListener mRecogManager = null;
    private HSPrep mHSPrep;
    private boolean mLoadedImageFromGallery = false;
    private boolean mLoadedImageProcessing = false;
    private String mStrLoadImagePath = null;
    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList = null;

    private int mProgressValue = 0;
    private ParsedResult mParsedResult = null;
    private final String KEY_OCR_CURRENT_LOCALE = "pref_ocr_current_locale";
    private final String KEY_OCR_CURRENT_FONT_SCALE = "pref_ocr_current_font_scale";
    private final String KEY_OCR_CURRENT_EASYMODE = "pref_ocr_current_easymode";
    private final String KEY_OCR_MULTICAPTURE_LIST = "pref_ocr_multicaputure_list";
    private final String KEY_OCR_JSON_FILE_PATH = "file_path";
    private final String KEY_OCR_JSON_ENHANCED_FILE_PATH = "enhanced_file_path";
    private final String KEY_OCR_JSON_ENHANCED_NO_EFFECT_FILE_PATH = "enhanced_no_effect_file_path";
    private final String KEY_OCR_JSON_LOAD_CORNER_POINT = "load_corner_point";
    private final String KEY_OCR_JSON_CORNER_POINT = "corner_point";
    private final String KEY_OCR_JSON_ORIENTATION = "orientation";
    private final String KEY_OCR_JSON_IMAGE_MODE = "iumage_mode";
    private OverlayHelpManager mOverlayHelpManager = null;
    private boolean mWaitingShotForColorPattern = false;
    private int mTopMargin = 0;

    Runnable mHideScaleZoomRect = new Runnable() {
        public void run() {
            try {
                // If the scale detector is not set up, the NullPointerException is caught and
                // nothing happens.
                resetScaleDetector();
            } catch (NullPointerException e) {
            }
        }
    };
    private BroadcastReceiver mHoverSwipeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Gestures are forwarded only while focus navigation is on. An intent without extras,
            // or a gestureId other than 1–4, is ignored.
            if (mGLContext != null && mGLContext.isFocusNavigationEnabled() == true) {
                if (intent.getExtras() != null) {
                    int gestureType = intent.getExtras().getInt("gestureId");
                    switch (gestureType) {
                        case 1:
                            mGLContext.onHoverSwipeEvent(65);
                            break;
                        case 2:
                            mGLContext.onHoverSwipeEvent(82);
                            break;
                        case 3:
                            mGLContext.onHoverSwipeEvent(49);
                            break;
                        case 4:
                            mGLContext.onHoverSwipeEvent(98);
                            break;
                    }
                }
            }
        }

    };
    private BroadcastReceiver mAccViewFocusedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Focus is cleared and a redraw requested first. Without a bundle a focused event is
            // sent from the surface view; with one, the node inside it is handed to the GL
            // context.
            if (mGLContext != null && mGLContext.isFocusNavigationEnabled() == true) {
                mGLContext.clearFocus();
                mGLContext.setDirty(true);

                Bundle bundle = intent.getBundleExtra("accessibilityeventid");
                if (bundle == null) {
                    mGLSurfaceView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                } else {
                    AccessibilityNodeInfo node = bundle.getParcelable("accessibilitynodeinfoid");
                    mGLContext.setAccessibilityNodeInfo(node);
                }
            }
        }
    };
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("OCR4", "onReceive [" + action + "]");
            // Broadcasts are dropped once pause or destroy has started.
            if (mIsDestroying == true || mIsPausing == true) {
                Log.e("OCR4", "onReceive - camera is stopping");
                return;
            }

            if (mEngine.getCurrentStateHandler().getId() == 6) {
                Log.e("OCR4", "shutdown state, so return broadcast intent");
            }

            if ("com.sec.android.contextaware.HEADSET_PLUG".equals(action)) {
                // A missing "state" extra counts as disconnected.
                boolean isConnected = intent.getIntExtra("state", 0) == 1 ? true : false;
                misHeadSetConnected = isConnected;
            }
            if ("android.intent.action.NOT_ALLOWED_SCREEN_MIRRORING".equals(action) == true) {
            }

            if ("com.samsung.intent.action.SIOP_LEVEL_CHANGED".equals(action)) {
                // notification data from SIOP
                boolean bLimitFlash = intent.getExtras().getBoolean("flash_led_disable", false);

                // Clearing the limit only updates the setting; the flash is not turned back on
                // here.
                if (bLimitFlash) {
                    getCameraSettings().setTemperatureHighToUseFlash(true);
                    setFlashOffInHighTemperature();
                } else {
                    getCameraSettings().setTemperatureHighToUseFlash(false);
                }
            }

            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                // For storage setting 1, the metadata retriever is released and replaced with a
                // new one before the storage media is reset.
                if (getCameraSettings().getStorage() == 1) {
                    if (mMediaMetadataRetriever != null) {
                        mMediaMetadataRetriever.release();
                    }
                    mMediaMetadataRetriever = new MediaMetadataRetriever();
                }
                resetStorageMedia();

                getMenuDimController().setButtonDim(22, 0);
                getCameraSettings().setChangeStorageSettingDialogEnabled(true);
                dismissCameraDialog(403);
                // If the menu for command 22 is open, the activity backs out of it after the
                // storage is lost.
                MenuBase mode = getMenuResourceDepot().mMenus.get(CommandIdMap.getCommandId(22));
                if (mode != null && mode.isActive() == true) {
                    processBack();
                }
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                getMenuDimController().setButtonDim(22, 0);
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            } else if ("com.android.camera.NEW_PICTURE".equals(action)) {
                updateRemainCounter();
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                handleBatteryChanged(intent);
            } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                // battLevel starts at 100, so until it is updated the plugged-low-battery branch
                // is taken. That popup is shown only while mLowBatteryDisableFlashPopupDisplayed
                // is false.
                if (battLevel <= 0) {
                    handleLowBattery(false);
                } else {
                    if (mLowBatteryDisableFlashPopupDisplayed == false) {
                        handlePluggedLowBattery(false);
                    }
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                // Example: with warning level 5 and battLevel 3, dialog 420 is dismissed and
                // handlePluggedLowBattery runs. With the default warning level 0, only battLevel 0
                // or below enters this branch. Above the warning level, dialog 420 is just
                // dismissed.
                if (battLevel <= mLowBatteryWarningLevel) {
                    if (battLevel <= 0) {
                        if (isCameraDialogVisible(421) == true) {
                            dismissCameraDialog(421);
                        }
                        handleLowBattery(false);
                    } else {
                        if (isCameraDialogVisible(420) == true) {
                            dismissCameraDialog(420);
                        }
                        handlePluggedLowBattery(false);
                    }
                } else {
                    if (isCameraDialogVisible(420) == true) {
                        dismissCameraDialog(420);
                    }
                }
            } else if ("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED".equals(action)) {
                Log.v("OCR4", "INTENT_MSG_SECURITY");
            } else if ("POWER_OFF_ANIMATION_START".equals(action)) {
                Log.v("OCR4", "onReceive shutdown");
            } else if ("android.intent.action.ACTION_ASSISTIVE_OFF".equals(action)) {
                mCameraSettings.setTorchLightStatus(0);
            } else if ("android.intent.action.ACTION_ASSISTIVE_ON_WIDGETUPDATE".equals(action)) {
                mCameraSettings.setTorchLightStatus(1);
            } else if ("android.intent.action.ACTION_ASSISTIVE_OFF_WIDGETUPDATE".equals(action)) {
                mCameraSettings.setTorchLightStatus(0);
            } else if ("com.samsung.settings.action.talkback_toggled".equals(action)) {
                // When TalkBack is turned off, leave shooting mode 3

                MenuResourceBase modeMenuResource = mMenuResourceDepot.getResource(1);
                // The mode menu may not exist yet if the heavy resource loading has not run. It is
                // then created here under the same key 1.
                MenuBase modeMenu = mMenuResourceDepot.mMenus.get(1);
                if (modeMenu == null) {
                    modeMenu = new ModeMenu((OCR) context, 1, mMenuRoot, modeMenuResource,
                            mMenuResourceDepot, 2);
                    mMenuResourceDepot.mMenus.put(1, modeMenu);
                }
                if (!( Util.isTalkBackEnabled(OCR.this))) {

                    // When TalkBack is turned off in mode 3, any open mode menu is closed first
                    // and the mode is then switched to 0.
                    if (mCameraSettings.getShootingMode() == 3) {
                        if (modeMenu.isActive() == true) {
                            processBack();
                        }

                        mCameraSettings.setShootingMode(0);
                        ((OCR) context).setOCRShootingModeManager();

                    }
                }
                ((ModeMenu) modeMenu).setResourceData(modeMenuResource);
            }
            if ("com.sktelecom.dmc.intent.action.DCMO_SET".equals(action)) {
                // A missing CAMERA_ON extra defaults to 1, so only an explicit 0 finishes the
                // activity.
                int onOff = intent.getIntExtra("CAMERA_ON", 1);
                if (onOff == 0) {
                    Log.d("OCR4", "INTENT_MSG_DCMO");
                    finish();
                }
            }
        }
    };
    private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int hasMic = intent.getIntExtra("microphone", 0);

            if (intent.getIntExtra("state", 0) == 1) {
                // The microphone flag is true only for a plugged headset reporting microphone 1.
                // Unplugging always clears it.
                mMicrophonePlugged = hasMic == 1 ? true : false;
                if (hasMic == 1) {
                    Log.v("OCR4", "Headset with microphone is plugged");
                }

            } else {
                mMicrophonePlugged = false;
            }
        }
    };
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("OCR4", "received screen off intent!!!");
            if (mCameraBaseMenu != null && mCameraBaseMenu.isReviewShowing()) {
                mCameraBaseMenu.hideReview();
                hideCaptureProgressTimer();
                // Hiding and then showing the surface view right after the review is hidden makes
                // it hide and show again when the screen turns off.
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.setVisibility(View.INVISIBLE);
                    mGLSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private BroadcastReceiver mGalleryOnLockscreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // this is for gallery on lockscreen
            if (isActivityResumed()) {
                // A resumed activity keeps its surface view untouched.
                Log.d("OCR4", "do not invisible surfaceView because activity is resumed");
            } else {
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.setVisibility(View.INVISIBLE);
                    mGLSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private final BroadcastReceiver mSurfaceInvisibleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isActivityResumed()) {
                Log.d("OCR4", "do not invisible surfaceView because activity is resumed");
            } else {
                // The static flag is set even when the engine or its surface view is null, so
                // later broadcasts skip this until the flag is cleared.
                if (mIsSurfaceInvisible == false) {
                    if (mEngine != null) {
                        if (mEngine.getSurfaceView() != null) {
                            Log.d("OCR4", "mSurfaceInvisibleReceiver : invisible surfaceView after capturing");
                            mEngine.getSurfaceView().setVisibility(View.INVISIBLE);
                        }
                    }
                    mIsSurfaceInvisible = true;
                }
            }
        }
    };
    private final ContentObserver mSettingInteractionControlObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // With access control off, every orientation is allowed. Otherwise the screen is
            // locked to the current one: last orientation 0 or 2 selects landscape, anything else
            // portrait.
            if (Settings.System.getInt(getContentResolver(), "access_control_enabled", 0) == 0) {
                setToSupportOrientation();
            } else if (GLContext.getLastOrientation() == 0 || GLContext.getLastOrientation() == 2) {
                setToSupportOnlyLandscapeOrientation();
            } else {
                setToSupportOnlyPortraitOrientation();
            }
        }
    };
    private final Runnable mDeleteOCRTempFolder = new Runnable() {

        @Override
        public void run() {
            Log.d("OCR4", "deleteOCRTempFolder()");
            if (mCameraSettings == null) {
                Log.e("OCR4", "deleteOCRTempFolder():Setting is null => return");
                return;
            }

            String tempPath = ImageEncodeUtils.getImageTempDir(mCameraSettings.getStorage());
            File dir = new File(tempPath);

            if (dir.isDirectory()) {
                String[] file = dir.list();
                // list() returns null on an I/O error, and an empty folder needs no work.
                if (file == null || file.length <= 0) {
                    return;
                }
                int i = 0;
                for (i = 0; i < file.length; i++) {
                    // Only direct entries are deleted. File.delete fails on non-empty
                    // subdirectories, and failed deletes are ignored.
                    new File(dir, file[i]).delete();
                }
            }
        }
    };
    private BaseMenu mCameraBaseMenu = null;
}
