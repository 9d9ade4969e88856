/*
 * Drives one android.hardware.Camera for the OCR activity through a small state machine. Work is
 * queued as numbered requests in a CeRequestQueue, and the do...Sync and do...Async methods carry
 * each request out. When a step finishes, it sends a numbered message to StateMessageHandler,
 * which runs on its own HandlerThread and passes the message to the current AbstractCeState from
 * mStateDepot. Delayed UI chores (touch-focus reset, preview retries, hiding the surface) run on
 * mMainHandler, while worker threads open the camera, start preview, save JPEGs and build
 * thumbnails. A cached Camera.Parameters in mParameters is edited in place and reaches the driver
 * only through setDeviceParameters. The lifecycle runs in order: onResume, surfaceCreated and
 * surfaceChanged lead to a preview request, and onPause tears down the queue, the state thread and
 * the camera.
 */
package com.sec.android.app.ocr4.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;

import com.samsung.android.feature.SemGateConfig;
import com.sec.android.app.ocr4.CameraOrientationEventManager;
import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.PreviewFrameLayout;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLUtil;
import com.sec.android.tools.logger.StreamlineAnnotate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the surface, settings-observer and orientation-listener callbacks, so the engine
 * hears about surface lifecycle events, menu setting changes and device rotation directly. It then
 * turns each one into a queued request, a parameter push or a delayed handler message.
 */
public class CommonEngine implements SurfaceHolder.Callback, CameraSettings.OnCameraSettingsChangedObserver, CameraOrientationEventManager.CameraOrientationEventListener {

    private static final String TAG = "CommonEngine";

    private static final String DEFAULT_SCENE_MODE = "auto";

    protected static final String CAMERA_FIRMWARE_INFO_FILE_REAR = "/sys/class/camera/rear/rear_camfw";
    protected static final String CAMERA_LOADED_FW_INFO = "/sys/class/camera/rear/rear_camfw_load";

    private static final String IOBUSY_UNVOTE = "com.android.server.CpuGovernorService.action.IOBUSY_UNVOTE";
    private static final String IOBUSY_VOTE = "com.android.server.CpuGovernorService.action.IOBUSY_VOTE";

    // for autofocus
    public static final int FOCUS_NOT_STARTED = 0;
    /**
     * Values of mFocusState: doAutoFocusAsync sets FOCUSING, AutoFocusCallback sets FOCUS_SUCCESS
     * or FOCUS_FAIL, cancelFocusing sets FOCUS_CANCELLED, and clearFocusState goes back to
     * FOCUS_NOT_STARTED.
     */
    public static final int FOCUSING = 1;
    public static final int FOCUS_SUCCESS = 2;
    public static final int FOCUS_FAIL = 3;
    public static final int FOCUS_CANCELLED = 4;
    public static final int FOCUS_RESTART = 5;

    public static final int RES_AUTOFOCUS_FAIL = 0;
    public static final int RES_AUTOFOCUS_SUCCESS = 1;
    public static final int RES_AUTOFOCUS_CANCELED = 2;
    public static final int RES_AUTOFOCUS_FOCUSING = 3;
    public static final int RES_AUTOFOCUS_RESTART = 4;
    public static final int RES_AUTOFOCUS_PRE_FAIL = 5;
    public static final int RES_AUTOFOCUS_PRE_SUCCESS = 6;

    // for error return case
    public static final int ERROR_CAMERA_OPEN = -1;
    /**
     * Error codes travel as Message.what through ErrorMessageHandler, or are passed straight to
     * mActivityContext.finishOnError by ErrorCallback; every value is negative, so none collides
     * with a handler message id.
     */
    public static final int ERROR_CAMCORDER_OPEN = -2;
    public static final int ERROR_START_PREVIEW = -3;
    public static final int ERROR_UNKOWN_CALLBACK_FROM_DEVICE = -5;
    public static final int ERROR_BUFFER_OVERFLOW_FROM_RECORDER = -6;
    public static final int ERROR_INVALID_FIRMWARE_VERSION = -7;
    public static final int ERROR_MEDIA_SERVER_DIED = -8;
    public static final int ERROR_RUNTIME_EXCEPTION = -9;
    public static final int ERROR_UNKNOWN_EXCEPTION = -10;
    public static final int ERROR_PREVIEW_TIMEOUT = -11;

    /**
     * Upper bound on open attempts in openCameraDevice. Each failure sleeps mRetry * 100 ms before
     * retrying, so nine retries wait 100, 200 … 900 ms (4.5 s in all), and the tenth failure
     * reports ERROR_CAMERA_OPEN.
     */
    public static final int OPEN_RETRY_NUMBER = 10;
    /**
     * Starting value of mRetryPreviewForSurface. doStartPreviewAsync re-schedules itself 30 ms
     * apart at most this many times while no valid surface holder exists, and resets the count
     * once a holder is available.
     */
    public static final int PREVIEW_RETRY_NUMBER_FOR_SURFACE = 10;

    /**
     * Message id and poll interval in milliseconds for UriSearchingHandler;
     * searchLastImageContentUri re-posts this message every 30 ms until the saved image shows up
     * in MediaStore.
     */
    protected static final int URI_SEARCHING_IMAGE_ID = 0;
    protected static final int URI_SEARCHING_INTERVAL = 30;

    /**
     * mMainHandler message id; startResetTouchFocusTimer posts it, and handling it calls
     * mActivityContext.resetTouchFocus on the main thread.
     */
    protected static final int RESET_TOUCH_FOCUS = 1;
    /**
     * Positions on a 3x3 grid numbered column by column: the value is column * 3 + row, so left is
     * 0-2, middle 3-5 and right 6-8, with top, center and bottom inside each column.
     */
    public static final int GUIDE_LEFT_TOP = 0;
    public static final int GUIDE_LEFT_CENTER = 1;
    public static final int GUIDE_LEFT_BOTTOM = 2;
    public static final int GUIDE_MIDDLE_TOP = 3;
    public static final int GUIDE_MIDDLE_CENTER = 4;
    public static final int GUIDE_MIDDLE_BOTTOM = 5;
    public static final int GUIDE_RIGHT_TOP = 6;
    public static final int GUIDE_RIGHT_CENTER = 7;
    public static final int GUIDE_RIGHT_BOTTOM = 8;

    /**
     * mMainHandler message ids. They all lie inside HANDLER_MSG_START..HANDLER_MSG_END (1..12),
     * which is the range onPause removes, so any new main-handler message must stay in that range
     * to be cancelled on pause.
     */
    protected static final int CHANGE_STORAGE_TO_PHONE_MEMORY = 3;
    protected static final int SEND_ORIENTATION_INFO_TO_HAL = 9;
    protected static final int SCHEDULE_START_PREVIEW_DELAY = 10;
    protected static final int SET_ORIENTATION_SENSOR = 11;

    /**
     * When mPreviewSurfaceState holds this value, doStartPreviewAsync drops the queued
     * start-preview request instead of binding a surface that is going away; it is separate from
     * the 0-2 states the surface callbacks set.
     */
    public static final int PREVIEW_SURFACE_WILLBE_DESTROYED = 3;

    /**
     * Message id that hides the surface view shortly after onPause, when the activity has not
     * resumed in the meantime.
     */
    protected static final int SURFACE_INVISIBLE_DELAY = 6;

    protected static final int PROGRESS_BACK = 5;
    /**
     * Message id posted DELAY_TIME_TO_FORCE_TOUCH_FOCUS_AFTER_CAPTURING after a document capture
     * restarts preview; it runs a touch focus at the viewfinder center.
     */
    protected static final int FORCE_TOUCH_FOCUS_AFTER_CAPTURING = 12;

    protected static final int DELAY_TIME_TO_HIDE_FOCUS_RECT = 1000;
    protected static final int DELAY_TIME_TO_RESET_TOUCH_FOCUS = 3000;      // 3 second
    protected static final int DELAY_TIME_TO_INVISIBLE_SURFACE = 10; // 10 mili second
    protected static final int DELAY_TIME_TO_SCHEDULE_START_PREVIEW = 30; // 30 mili second
    protected static final int DELAY_TIME_TO_WAIT_ONE_SHOT_PREVIEW_CALLBACK = 2000;
    /**
     * After a forced touch focus (FORCE_TOUCH_FOCUS_AFTER_CAPTURING), AutoFocusCallback starts the
     * reset timer with the 100 ms value rather than the usual 3000 ms, so the forced focus box
     * clears almost at once.
     */
    protected static final int DELAY_TIME_TO_FORCE_TOUCH_FOCUS_AFTER_CAPTURING = 500;
    protected static final int DELAY_TIME_TO_RESET_TOUCH_FOCUS_AFTER_CAPTURING = 100;

    /*
     * Define State used in the Common Engine
     */
    private static final int PREVIEW_SURFACE_DESTROYED = 0;
    /**
     * mPreviewSurfaceState values set by surfaceDestroyed, surfaceCreated and surfaceChanged
     * respectively.
     */
    private static final int PREVIEW_SURFACE_CREATED = 1;
    private static final int PREVIEW_SURFACE_CHANGED = 2;

    // callback format
    public static final int PREVIEW_CALLBACK_FORMAT_NV21 = 0;
    /**
     * Formats SemCameraPreviewCallbackManager.initBuffers uses to size its buffers: NV21 takes 1.5
     * bytes per pixel, RGBA takes 4.
     */
    public static final int PREVIEW_CALLBACK_FORMAT_RGBA = 1;

    /**
     * Inclusive range of mMainHandler message ids that onPause removes in a loop.
     */
    protected static final int HANDLER_MSG_START = 1;
    protected static final int HANDLER_MSG_END = 12;

    /**
     * Camera.Parameters keys whose value must be the string "true" for AE or AWB locking to be
     * used; initialize reads them into mAeLockSupported and mAwbLockSupported.
     */
    private static final String AUTO_EXPOSURE_LOCK_SUPPORTED = "auto-exposure-lock-supported";
    private static final String AUTO_WHITE_BALANCE_LOCK_SUPPORTED = "auto-whitebalance-lock-supported";
    /**
     * Null before openCameraDevice succeeds and after closeCamera; nearly every device call is
     * guarded on it, because callbacks and handler messages can arrive after the camera is
     * released.
     */
    private Camera mCameraDevice;
    protected CameraSettings mCameraSettings = null;
    protected PreviewFrameLayout mSurfaceView;
    protected Handler mMainHandler;
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    public int mOriginalViewFinderWidth = 0;
    public int mOriginalViewFinderHeight = 0;
    protected GuidePositionChangeListener mGuidePositionChangeListener;
    /**
     * Cached parameters fetched once when the camera opens and set to null in closeCamera. Edits
     * change only this object until setDeviceParameters sends it to the driver, so several set
     * calls can be batched before a single push.
     */
    private Camera.Parameters mParameters;
    /**
     * Static, so these touch-focus flags are shared by every engine instance and survive an engine
     * being recreated; startTouchAutoFocus and setTouchFocusPosition set them, and
     * stopTouchAutoFocus clears both.
     */
    private static boolean m_bIsTouchAutoFocusing = false;
    private static boolean m_bIsTouchFocusPositioned = false;
    private boolean mTouchAutoFocusActive = false;
    /**
     * Cleared whenever scheduleAutoFocus queues a new autofocus request.
     */
    public static boolean m_bRestartTouchAF = false;

    public static int SHUTTER_SOUND = 23;
    public static int SHUTTER_SOUND_NIGHT_START = 29;

    // for touch autofocus
    private List<Camera.Area> mTapArea;
    /**
     * Single-area lists created on first use and then updated in place, so every later touch
     * reuses the same Camera.Area object.
     */
    private List<Camera.Area> mTouchAEArea;

    public static boolean isPrevOK = false;

    protected OCR mActivityContext;
    /**
     * Set to null by doStopEngineSync and recreated by doStartEngineAsync;
     * searchLastImageContentUri does nothing while it is null, which stops the MediaStore polling
     * between engine runs.
     */
    protected UriSearchingHandler mUriSearchingHandler = new UriSearchingHandler();

    /**
     * Kept so waitForEngineStartingThread and waitForStartPreviewThreadComplete can join them;
     * each new start overwrites the reference, so only the latest thread can be waited on.
     */
    protected Thread mOpenCameraThread = null;
    protected Thread mStartPreviewThread = null;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the engine; errors raised on worker threads are therefore handled on that
     * thread.
     */
    protected ErrorMessageHandler mErrorMessageHandler = new ErrorMessageHandler();

    /**
     * Maps state ids to the state objects built in the constructor: 0 idle, 1 initializing, 2
     * initialized, 3 starting preview, 4 previewing and 6 shutdown. changeEngineState looks states
     * up here.
     */
    protected SparseArray<AbstractCeState> mStateDepot;
    /**
     * The state that receives every message StateMessageHandler gets; reassigning it changes how
     * later completion messages are handled.
     */
    protected AbstractCeState mCurrentState = null;

    protected StateMessageHandler mStateMessageHandler = null;

    protected RecognitionStateChangedListener mRecogStateChangedListener;

    protected CeRequestQueue mRequestQueue = new CeRequestQueue(this);

    // for post capture image saving
    private Thread mPictureSavingThread = null;
    /**
     * Count of picture-saving threads still running, changed under a lock on the engine and read
     * without one through countForCurrenPictureSaving.
     */
    private volatile int mNumberOfPictureSavingThread = 0;

    /**
     * One callback instance of each kind is reused for every autofocus, capture and error call on
     * the device.
     */
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final ErrorCallback mErrorCallback = new ErrorCallback();
    private final JpegPictureCallback mJpegPictureCallback = new JpegPictureCallback();
    private final PostPictureCallback mPostPictureCallback = new PostPictureCallback();
    private final SemCameraPreviewCallbackManager mPreviewCallbackManager = new SemCameraPreviewCallbackManager();

    protected int mFocusState = FOCUS_NOT_STARTED;
    /**
     * Rotation frozen when the shutter is handled; -1 equals
     * OrientationEventListener.ORIENTATION_UNKNOWN, for which calculateOrientationForPicture
     * returns 0 degrees.
     */
    private int mOrientationOnTake = -1;

    /**
     * File whose first line loadVersionsFromCheckFile parses into versionIsp and versionPhone.
     */
    private final String mCheckFileName = "/sys/class/camera/rear/rear_checkfw";
    /**
     * Filled by loadVersionsFromCheckFile and read by isIspVersionHigher; isNeedUpdate calls them
     * in that order so these are set before they are used.
     */
    private String versionIsp = null;
    private String versionPhone = null;
    private final String versionSensor = null;
    /**
     * Records the last lock state written by setAEAWBLockParameter, and only when AE or AWB
     * locking is supported.
     */
    private boolean bIsAeAwbLocked = false;

    private boolean mIsConstantGrowthRateZoomSupported = false;
    public boolean bZoomStarted = false;

    private HandlerThread mStateMsgHandlerThread = null;
    /**
     * Set through setHalfShutter. When true, handleSingleShutter skips its own lock and autofocus
     * step; cancelAutoFocus and onPictureTaken clear it.
     */
    private boolean bIsHalfShutter = false;

    private int mGroupId = 0;
    private boolean mFocusIndicatorUpdated = false;
    private final String mSavedSceneMode = DEFAULT_SCENE_MODE;
    private ShootingModeManager mShootingModeManager = null;
    private final int mPrevShootingMode = 0;
    private boolean mLandscapeActive = true;
    /**
     * True from construction until the first launcher start or the first onPause, so initialize
     * sets the entrance parameter to "true" at most once per construction.
     */
    private boolean mIsCameraEntrance = false;
    private boolean mChkFromGallery = false;

    /**
     * Failure count for openCameraDevice's recursive retries; it goes back to zero on success, on
     * a policy refusal and after the final failure.
     */
    protected int mRetry = 0;

    public boolean mIsTouchAEActive = false;

    private final boolean isDetected = false;
    protected int mRetryPreviewForSurface = PREVIEW_RETRY_NUMBER_FOR_SURFACE;

    /**
     * Decoded capture data held for the activity; clearCaptureImageData releases it before new
     * data is stored or after a save.
     */
    protected ImageUtils mLastCaptureData = null;

    private final int mNumOfSavedImageInHDR = 0;
    private final boolean mSavedImageRichtoneCompleted = false;

    private final Thread mSetOrientationListenerThread = null;
    private boolean mAeLockSupported;
    private boolean mAwbLockSupported;
    private boolean mForceTouchFocusingAfterCapturing = false;
    /**
     * Set to true by CameraPreviewCallback on every delivered frame.
     */
    private boolean mIsFinishOneShotPreviewCallback = false;
    /**
     * Cleared by doStartEngineAsync and set after a successful storeImage. While it is true,
     * searchLastImageContentUri keeps polling MediaStore instead of reporting that no image was
     * found.
     */
    private boolean mCaptureInitiated = false;
    private final int mPreShootingMode = -1;

    protected int mDisplayOrientation = 0;

    private Thread mSendOrientationInfoThread = null;
    /**
     * Latest device orientation after Util.roundOrientation; -1 until the first sensor event or
     * onResume seeds it from the display rotation.
     */
    private int mLastOrientation = -1;
    /**
     * Capture time in milliseconds, written by createImageFileName and getHDRFileName and passed
     * to saveToFile as the image date.
     */
    protected long mDateTaken;
    protected long mDateTakenForHDR;
    protected Uri mLastContentUri = null;
    protected int mLastContentOrientation = 0;

    /**
     * Surface the preview is bound to. surfaceCreated sets it; surfaceDestroyed clears it only if
     * preview was starting or running.
     */
    protected SurfaceHolder mSurfaceHolder = null;
    private final ContentResolver mContentResolver;

    private String mLastCapturedFilePath = null;
    private String mLastCapturedTitle = null;

    /**
     * -1 until the first surface callback, then one of the PREVIEW_SURFACE_* values.
     */
    public int mPreviewSurfaceState = -1;

    /**
     * Size picked from the driver's JPEG thumbnail list in resetPreviewSize; PostPictureCallback
     * uses it as the bitmap size, so the post-view buffer must hold width * height RGBA pixels.
     */
    private int mCurrentThumbnailWidth;
    private int mCurrentThumbnailHeight;
    private Thread mThumbnailUpdateThread = null;
    private int mMaxZoomLevel;
    private int mMaxZoomRatio;
    static final String SIOP_SYS_PROP = "sys.siop.curlevel";

    /**
     * getZoomRatios has one entry per level from 0 to getMaxZoom, so the entry at the maximum
     * level is the largest ratio; the ratios are in hundredths, so 400 means 4x. Without a ratio
     * list, mMaxZoomRatio keeps its previous value.
     */
    private void setMaxZoom() {
        mMaxZoomLevel = mParameters.getMaxZoom();
        if (mParameters.getZoomRatios() != null) {
            mMaxZoomRatio = mParameters.getZoomRatios().get(mMaxZoomLevel);
        }
    }

    public int getMaxZoomLevel() {
        return mMaxZoomLevel;
    }

    public int getMaxZoomRatio() {
        return mMaxZoomRatio;
    }

    private static final int HDR_INDEX_ORIGINAL_IMG = 1;
    private static final int HDR_INDEX_RESULT_IMG = 2;

    //////////////////////////////////////////////  Constructor /////////////////////////////////////////

    public CommonEngine(OCR activityContext) {
        // The constructor builds the main-thread handler, the six states, and the state
        // HandlerThread with its handler, before it reads settings from the activity. It then
        // registers as settings observer and enters idle state 0. Handlers must exist before
        // registration, because a settings callback can schedule work straight away.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.v(TAG, "handleMessage : " + msg.what);

                switch (msg.what) {
                    case RESET_TOUCH_FOCUS:
                        mActivityContext.resetTouchFocus();
                        break;

                    case CHANGE_STORAGE_TO_PHONE_MEMORY:
                        // Sent by storeImage when writing fails; if the storage setting is 1, the
                        // user is told and storage is switched to 0.
                        if (mCameraSettings != null && mCameraSettings.getStorage() == 1) {
                            android.widget.Toast.makeText(mActivityContext, R.string.cannot_write_file, 1).show();
                            mCameraSettings.setStorage(0);
                        }
                        break;

                    case PROGRESS_BACK:
                        mActivityContext.processBack();
                        break;

                    case SURFACE_INVISIBLE_DELAY:
                        // Runs DELAY_TIME_TO_INVISIBLE_SURFACE after onPause and hides the view
                        // only if the activity has not resumed by then; QR-code and dictionary
                        // modes keep it visible. Resetting the viewfinder size to zero makes the
                        // next surfaceChanged a real change instead of a duplicate.
                        if (mActivityContext != null && !mActivityContext.isActivityResumed() && mSurfaceView != null
                                && mCameraSettings.getShootingMode() != CameraSettings.SHOOTINGMODE_QRCODE
                                && mCameraSettings.getShootingMode() != CameraSettings.SHOOTINGMODE_DICTIONARY) {
                            Log.v(TAG, "SurfaceView is invisible");
                            resetOriginalViewFinderSize();
                            mSurfaceView.setVisibility(View.INVISIBLE);
                        }
                        break;

                    case SEND_ORIENTATION_INFO_TO_HAL:
                        // retry later while the previous sending thread is still running
                        if (mSendOrientationInfoThread != null && mSendOrientationInfoThread.isAlive()) {
                            mMainHandler.sendEmptyMessageDelayed(SEND_ORIENTATION_INFO_TO_HAL, 500);
                            break;
                        }

                        // The thread body only logs the latest orientation while the camera is
                        // open.
                        mSendOrientationInfoThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, "sendOrientaionInfotoHAL : " + getLastOrientation());
                                if (mCameraDevice != null) {
                                }
                            }
                        });
                        mSendOrientationInfoThread.setName("sendOrientationInfoThread");
                        mSendOrientationInfoThread.start();
                        break;

                    case SCHEDULE_START_PREVIEW_DELAY:
                        // Posted by scheduleStartPreviewDelayedTimer during surface retries;
                        // queues a fresh start-preview request.
                        scheduleStartPreview();
                        break;

                    case SET_ORIENTATION_SENSOR:
                        if (mActivityContext != null) {
                            mActivityContext.setToSupportOrientation();
                        }
                        break;

                    // Centers a touch focus in the viewfinder, locks AE/AWB and queues autofocus.
                    // The flag makes AutoFocusCallback use the short 100 ms reset delay once this
                    // focus completes.
                    case FORCE_TOUCH_FOCUS_AFTER_CAPTURING:
                        Log.v(TAG, "FORCE_TOUCH_FOCUS_AFTER_CAPTURING");
                        mForceTouchFocusingAfterCapturing = true;
                        setTouchAutoFocusActive(true);
                        setTouchFocusPosition(mOriginalViewFinderWidth / 2, mOriginalViewFinderHeight / 2);
                        startTouchAutoFocus();
                        lockAEAWB();
                        scheduleAutoFocus();
                        break;

                    default:
                        break;
                }
            }
        };

        // Id 5 has no state object; the ids match the values the engine passes to
        // changeEngineState.
        mStateDepot = new SparseArray<AbstractCeState>();
        mStateDepot.put(0, new CeStateIdle(this, mRequestQueue, 0));
        mStateDepot.put(1, new CeStateInitializing(this, mRequestQueue, 1));
        mStateDepot.put(2, new CeStateInitialized(this, mRequestQueue, 2));
        mStateDepot.put(3, new CeStateStartingPreview(this, mRequestQueue, 3));
        mStateDepot.put(4, new CeStatePreviewing(this, mRequestQueue, 4));
        mStateDepot.put(6, new CeStateShutdown(this, mRequestQueue, 6));

        mGuidePositionChangeListener = null;
        mRecogStateChangedListener = null;

        // The state thread must be started before its looper is handed to StateMessageHandler;
        // onPause quits it and onResume rebuilds both.
        mStateMsgHandlerThread = new HandlerThread("StateMessageHandler");
        mStateMsgHandlerThread.start();

        mStateMessageHandler = new StateMessageHandler(mStateMsgHandlerThread.getLooper());
        mActivityContext = activityContext;
        mCameraSettings = mActivityContext.getCameraSettings();
        mSurfaceView = ((PreviewFrameLayout) mActivityContext.findViewById(R.id.camera_preview));

        mCameraSettings.registerCameraSettingsChangedObserver(this);
        mShootingModeManager = new ShootingModeManager();
        // The engine starts in idle state 0; doStartEngineAsync later moves it to initializing.
        changeEngineState(0);
        mContentResolver = mActivityContext.getContentResolver();
        mShootingModeManager.setContentResolver(mContentResolver);
        mIsCameraEntrance = true;
    }

    /**
     * Computes and pushes preview and thumbnail sizes. Util.getOptimalPreviewSize gives a first
     * size, then the resolution branch sets 1280x720 for wide and other resolutions alike, and a
     * 1:1 view switches to a square size. The thumbnail is matched to the final preview size.
     */
    protected void resetPreviewSize() {
        Log.v(TAG, "resetPreviewSize()- WH: " + mOriginalViewFinderWidth + " " + mOriginalViewFinderHeight);

        if (mParameters != null) {
            List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();

            if (sizes != null) {
                Camera.Size previewsize = Util.getOptimalPreviewSize(mActivityContext, sizes, mSurfaceView.getCurAspectRatio());

                if (previewsize != null) {
                    mPreviewWidth = previewsize.width;
                    mPreviewHeight = previewsize.height;
                }

                final int resolutionId = mCameraSettings.getCameraResolution();

                if (CameraResolution.isWideResolution(resolutionId)) {
                    mPreviewWidth = 1280;
                    mPreviewHeight = 720;
                } else {
                    mPreviewWidth = 1280;
                    mPreviewHeight = 720;
                }

                mParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

                // 1:1
                if (mSurfaceView.getCurAspectRatio() == 1.0) {
                    Log.v(TAG, "1:1 preview size is feature for samsung. So supported previewsize list doesn't have this size");
                    if (mCameraSettings.isBackCamera()) {
                        mPreviewWidth = 1088;
                        mPreviewHeight = 1088;
                    } else {
                        mPreviewWidth = 1072;
                        mPreviewHeight = 1072;
                    }

                    mParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
                }

                // Set Thumbnail Size based on preview size
                List<Camera.Size> thumbnailSizes = mParameters.getSupportedJpegThumbnailSizes();
                // A list with zero or one entry leaves the driver's thumbnail size unchanged;
                // findThumbnailSize is only given two or more sizes.
                if (thumbnailSizes == null || thumbnailSizes.size() <= 1) {
                    // Camera Driver just provides default value, but not a list.
                } else {
                    Camera.Size thumbnaiSize = findThumbnailSize(thumbnailSizes, mPreviewWidth, mPreviewHeight);
                    if (thumbnaiSize != null) {
                        mCurrentThumbnailWidth = thumbnaiSize.width;
                        mCurrentThumbnailHeight = thumbnaiSize.height;
                        Log.v(TAG, "setJpegThumbnailSize, mCurrentThumbnailWidth  : "
                                + mCurrentThumbnailWidth + ", mCurrentThumbnailHeight : " + mCurrentThumbnailHeight);
                        mParameters.setJpegThumbnailSize(mCurrentThumbnailWidth, mCurrentThumbnailHeight);
                    }
                }

                // While initializing (state 1) the sizes stay in mParameters only, and the push
                // made during initialization sends them.
                if (mCameraDevice != null) {
                    if (isCurrentState(1)) {
                        Log.e(TAG, "resetPreviewSize()- isCurrentState is INITIALIZING");
                    } else {
                        setDeviceParameters(mParameters);
                    }
                } else {
                    Log.e(TAG, "resetPreviewSize()- mCameraDevice is null");
                }
            } else {
                Log.v(TAG, "supported preview size is null");
            }
        } else {
            Log.e(TAG, "resetPreviewSize()- mParameters is null");
        }
    }

    //////////////////////////////////////////////  common state function /////////////////////////////////////////

    public void startResetTouchFocusTimer(int delayTime) {
        // Removing first keeps at most one reset pending, so each call restarts the countdown: two
        // calls 1 s apart with 3000 ms fire once, 4 s after the first.
        mMainHandler.removeMessages(RESET_TOUCH_FOCUS);
        mMainHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, delayTime);
    }

    public void stopResetTouchFocusTimer() {
        mMainHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Coalesces retries: any pending start-preview timer is replaced, so only one request is
     * queued 30 ms later.
     */
    public void scheduleStartPreviewDelayedTimer() {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(SCHEDULE_START_PREVIEW_DELAY);
            mMainHandler.sendEmptyMessageDelayed(SCHEDULE_START_PREVIEW_DELAY, DELAY_TIME_TO_SCHEDULE_START_PREVIEW);
        }
    }

    public final void setGuidePositionChangeListener(GuidePositionChangeListener l) {
        mGuidePositionChangeListener = l;
    }

    public final void setRecognitionStateChangedListener(RecognitionStateChangedListener l) {
        mRecogStateChangedListener = l;
    }

    /**
     * Unlocks AE/AWB at once on the calling thread, then posts the driver cancel and focus-mode
     * restore to the state thread. If an autofocus request is queued, AF-done (message 2) is sent
     * right away so the queue is not held; the posted task checks again and may reset the touch UI
     * too.
     */
    public void cancelAutoFocus() {
        Log.v(TAG, "cancelAutoFocus");

        if (mCameraDevice == null) {
            Log.e(TAG, "cancelAutoFocus - this cmd is skiped because mCameraDevice is null");
        } else {
            unlockAEAWB();
            if (mStateMessageHandler != null) {
                mStateMessageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonEngine.this.isAutoFocusing() && mStateMessageHandler != null) {
                            mActivityContext.resetTouchFocus();
                            mStateMessageHandler.sendEmptyMessage(2);
                        }

                        if (mCameraDevice != null) {
                            mCameraDevice.cancelAutoFocus(); // send autofocus.cancel to hal
                        }

                        setFocusParameter(mCameraSettings.getCameraFocusMode());
                    }
                });
            }

            if (isAutoFocusing() && mStateMessageHandler != null) {
                mStateMessageHandler.sendEmptyMessage(2);
            }

            bIsHalfShutter = false;
        }
    }

    public void cancelFocusing() {
        mFocusState = FOCUS_CANCELLED;
    }

    /**
     * Ids outside 0..6 leave the state unchanged; the new state takes effect for the next message
     * StateMessageHandler delivers.
     */
    public void changeEngineState(int newState) {
        if ((newState >= 0) && (newState <= 6)) {
            mCurrentState = mStateDepot.get(newState);

            Log.v(TAG, "changeEngineState => " + newState + "(" + mCurrentState.getClass().getSimpleName() + ")");
        }
    }

    /**
     * Maps focus mode id 1 to 5 and returns every other id unchanged, e.g. 1 becomes 5, while 0
     * and 5 stay as they are.
     */
    public int checkFocusMode(int modeId) {
        int returnModeId = modeId;

        Log.v(TAG, "checkFocusMode: " + modeId);

        if (modeId == 1) {
            returnModeId = 5;
        }

        return returnModeId;
    }

    public void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
    }

    public void clearLastContentUri() {
        mLastContentUri = null;
    }

    /**
     * Drops pending state messages 0, 1, 2, 3, 7, 8 and 100, then empties the request queue; other
     * message ids, such as 14 from touchAECompleted, remain pending.
     */
    public void clearRequest() {
        Log.v(TAG, "clearRequest");

        mStateMessageHandler.removeMessages(0);
        mStateMessageHandler.removeMessages(1);
        mStateMessageHandler.removeMessages(2);
        mStateMessageHandler.removeMessages(3);
        mStateMessageHandler.removeMessages(7);
        mStateMessageHandler.removeMessages(8);
        mStateMessageHandler.removeMessages(100);

        if (mRequestQueue != null) {
            mRequestQueue.clear();
        }
    }

    /**
     * Detaches listeners and releases through CameraHolder. Preview is not stopped here, so
     * onPause stops it first. With mParameters null afterwards, parameter setters become no-ops
     * until the next open.
     */
    public void closeCamera() {
        if (mCameraDevice != null) {
            Log.v(TAG, "closeCamera");

            mCameraDevice.setZoomChangeListener(null);

            mCameraDevice.setFaceDetectionListener(null);
            mCameraDevice.setErrorCallback(null);
            mCameraDevice = null;
            mParameters = null;

            CameraHolder.instance().release();
        }
    }

    /**
     * The state becomes FOCUSING only for touch focus or a pressed shutter; otherwise mFocusState
     * keeps its value until AutoFocusCallback writes the result.
     */
    public void doAutoFocusAsync() {
        Log.v(TAG, "doAutoFocusAsync");

        Log.e("AXLOG", "Shot2Shot-Autofocus**StartU[" + System.currentTimeMillis() + "]**");

        if (getTouchAutoFocusActive() || mActivityContext.isShutterPressed()) {
            mFocusState = FOCUSING;
        }

        // keep the reset touch focus timer while touch AE is active
        if (!mIsTouchAEActive) {
            stopResetTouchFocusTimer();
        }

        if (mCameraDevice != null) {
            mCameraDevice.autoFocus(mAutoFocusCallback);
        }
    }

    // internal function
    public void doChangeParameterSync(int type, int subtype) {
        // Wraps menu id and mode id into the same parameter object that queued change-parameter
        // requests carry, so restart paths can apply one change directly.
        doChangeParameterSync(new CeSettingsParameter(type, subtype));
    }

    /**
     * Applies one menu change (key = menu id, value = mode id) to mParameters and pushes it. The
     * push is skipped when the queue's next request is another change (7), so a burst of changes
     * reaches the driver once, and also when no surface holder exists yet.
     */
    public void doChangeParameterSync(Object param) {
        Log.v(TAG, "doChangeParameterSync");

        if (mCameraDevice == null) {
            Log.w(TAG, "returning because mCameraDevice is null!");
        } else if (mParameters == null) {
            Log.e(TAG, "mParameters is null");
        } else {
            CeSettingsParameter p = (CeSettingsParameter) param;

            switch (p.getKey()) {
                case 1:
                    // Fps ranges are in frames per second times 1000: the back camera gets 15-30
                    // fps and the front 8-30 fps. Changing the shooting mode also resets the scene
                    // mode to 0 and sends the current resolution.
                    if (mCameraSettings.isBackCamera()) {
                        mParameters.setPreviewFpsRange(15000, 30000);
                    } else {
                        mParameters.setPreviewFpsRange(8000, 30000);
                    }

                    mParameters.set("effect_hint", 0);
                    mParameters.set(CameraSettings.getModeString(4),
                            CameraResolution.getResolutionString(mCameraSettings.getCameraResolution()));
                    mParameters.set(CameraSettings.getModeString(2), CameraSettings.getSceneModeString(0));

                    int shotmode = mActivityContext.getCameraSettings().getShootingModeValueForISPset(p.getValue());
                    Log.i(TAG, "Shot mode : " + shotmode);
                    mParameters.set(CameraSettings.getModeString(p.getKey()), shotmode);
                    mParameters.set("ois", "still");

                    setCompanionChipStatsControl();
                    break;

                case 2:
                    mParameters.set(CameraSettings.getModeString(p.getKey()), CameraSettings.getSceneModeString(p.getValue()));
                    break;

                case 3:
                    mParameters.set(CameraSettings.getModeString(p.getKey()), CameraSettings.getFlashModeString(p.getValue()));
                    break;

                case 5:

                    // Autofocus is triggered before the new focus mode is written. A mapped mode
                    // of 0 leaves the focus parameter unchanged, and mode 5 is applied only on the
                    // back camera.
                    if (mCameraDevice != null) {
                        mCameraDevice.autoFocus(mAutoFocusCallback);
                    }

                    int modeId = checkFocusMode(p.getValue());

                    if (modeId != 0) {
                        if (modeId == 5) {
                            if (mCameraSettings.isBackCamera()) {
                                mParameters.set(CameraSettings.getModeString(p.getKey()), CameraSettings.getFocusModeString(modeId));
                            }
                        }
                        else {
                            mParameters.set(CameraSettings.getModeString(p.getKey()), CameraSettings.getFocusModeString(modeId));
                        }
                    }
                    break;

                case 11:
                    mParameters.set(CameraSettings.getModeString(p.getKey()), CameraSettings.getExposuremeterString(p.getValue()));
                    break;

                case 13:
                    mParameters.set(CameraSettings.getModeString(p.getKey()), p.getValue());
                    break;

                case 12:
                    mParameters.set(CameraSettings.getModeString(p.getKey()), CameraSettings.getCameraHDRString(p.getValue()));

                    Log.v(TAG, "setCompanionChip setParam rt-hdr: " + CameraSettings.getCameraHDRString(p.getValue()));

                    // HDR value 2 forces exposure-meter value 2, and every other HDR value resets
                    // the meter to 0, overriding the user's metering setting.
                    if (p.getValue() == 2) {
                        mParameters.set(CameraSettings.getModeString(11), CameraSettings.getExposuremeterString(2));
                    } else {
                        mParameters.set(CameraSettings.getModeString(11), CameraSettings.getExposuremeterString(0));
                    }

                    break;

                case 16:
                    mParameters.set(CameraSettings.getModeString(p.getKey()), CameraSettings.getQualityValue(p.getValue()));
                    break;

                case 18:
                    if (mActivityContext.isZoomNotSupported()) {
                        mParameters.set(CameraSettings.getModeString(p.getKey()), 0);
                    } else {
                        // The top zoom level is never sent; for example with max level 40, a
                        // request for 40 is sent as 39.
                        int zoomValue = p.getValue();
                        if (getMaxZoomLevel() == zoomValue) {
                            zoomValue--;
                        }
                        mParameters.set(CameraSettings.getModeString(p.getKey()), zoomValue);
                        break;
                    }

                default:
                    break;
            }

            if (!mRequestQueue.isSameAsNextRequest(7) &&
                    mSurfaceHolder != null) {
                setDeviceParameters(mParameters);
            } else {
                Log.e(TAG, "parameter will set next operation coming");
            }

            // Key 1 also stores the new mode in ShootingModeManager, whether or not the push ran.
            if (p.getKey() == 1) {
                mShootingModeManager.setShootingMode(p.getValue());

                if (mCameraDevice != null) {
                    Log.v(TAG, "sendOrientaionInfotoHAL : " + mLastOrientation);
                }
            }
        }
    }

    public void doProcessBackSync() {
        mActivityContext.processBack();
    }

    public void doSetAllParamsSync() {
        Log.v(TAG, "doSetAllParamsSync");
        initialize();
    }

    /**
     * Sets one raw string key/value and pushes immediately; the camera must be open, because
     * mParameters is used without a null check.
     */
    public void doSetParameterSync(Object param) {
        Log.v(TAG, "doSetParameterSync");

        CeSemCameraParameter p = (CeSemCameraParameter) param;
        mParameters.set(p.getKey(), p.getValue());

        setDeviceParameters(mParameters);
    }

    /**
     * Every caller passes mParameters, which is the object actually sent. A RuntimeException from
     * the driver (for example a rejected value) is only logged, so the cached parameters may then
     * differ from the device's.
     */
    void setDeviceParameters(Camera.Parameters parameters) {

        if (mCameraDevice != null && parameters != null) {
            try {
                mCameraDevice.setParameters(mParameters);
            } catch (RuntimeException re) {
                Log.e(TAG, "setParameters : exception => " + re);
            }
        } else {
            Log.e(TAG, "set param : valid param");
        }
    }

    /**
     * Sends the given object as the full parameter set; mParameters is not updated, so the next
     * setDeviceParameters call sends the cached values again.
     */
    public void doSetMultipleParametersSync(Object params) {
        Log.v(TAG, "doSetMultipleParametersSync");

        Camera.Parameters paramsToSet = (Camera.Parameters) params;
        mCameraDevice.setParameters(paramsToSet);
    }

    /**
     * Binds the surface and starts preview on a worker thread, then moves to state 3. The surface
     * counts as usable when it is absent or valid. A surface about to be destroyed, a closed
     * camera or shutdown state ends the call early, and a missing holder leads to a limited retry.
     */
    public void doStartPreviewAsync() {

        StreamlineAnnotate.annotate(0, "doStartPreviewAsync");

        Log.v(TAG, "doStartPreviewAsync");

        long _axtime_st_1 = System.currentTimeMillis();

        if (mSurfaceHolder != null && (mSurfaceHolder.getSurface() == null || mSurfaceHolder.getSurface().isValid())) {
            // mSurfaceHolder is available, so reset the retry count.
            mRetryPreviewForSurface = PREVIEW_RETRY_NUMBER_FOR_SURFACE;

            if (mPreviewSurfaceState == PREVIEW_SURFACE_WILLBE_DESTROYED) {
                Log.i(TAG, "return because PreviewSurface will be destoryed soon.");
                if (mRequestQueue != null) {
                    mRequestQueue.removeRequest(3);
                }
                return;
            }
            if (mCameraDevice == null) {
                Log.i(TAG, "return because mCameraDevice is null.");
                return;
            }

            if (mCurrentState.getId() == 6) {
                Log.v(TAG, "return because current state is CE_STATE_SHUTDOWN");
                return;
            }

            // Sizes are set before setPreviewDisplay and startPreview, because the driver takes
            // the preview size when preview starts.
            resetPreviewSize();

            try {
                mCameraDevice.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException exception) {
                exception.printStackTrace();
                closeCamera();
                mRequestQueue.completeRequest();
                mErrorMessageHandler.sendEmptyMessage(ERROR_START_PREVIEW);
                return;
            }

            mStartPreviewThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StreamlineAnnotate.annotate(0, "StartPreviewThread");
                    StreamlineAnnotate.marker("StartPreviewThread");

                    Log.e("AXLOG", "StartPreview**StartU[" + System.currentTimeMillis() + "]**");

                    Log.v(TAG, "starting preview...");

                    try {
                        Log.v(TAG, "mCameraDevice.startPreview()");

                        // 1.7777777777777777 is 16/9. The size is checked again because it may
                        // have changed between scheduling and this thread running.
                        if (mSurfaceView != null) {
                            if (mSurfaceView.getCurAspectRatio() == 1.0) {
                                if (mPreviewWidth != 1088 || mPreviewHeight != 1088) {
                                    resetPreviewSize();
                                }
                            } else if (mSurfaceView.getCurAspectRatio() == 1.7777777777777777) {
                                if (mPreviewWidth != 1280 || mPreviewHeight != 720) {
                                    resetPreviewSize();
                                }
                            }
                        }

                        mCameraDevice.startPreview();
                    } catch (Exception startError) {
                        startError.printStackTrace();
                        mErrorMessageHandler.sendEmptyMessage(ERROR_START_PREVIEW);
                        return;
                    }

                    // Message 1 tells the current state that preview is running; 500 ms later the
                    // activity is asked to enable orientation support.
                    mStateMessageHandler.sendEmptyMessage(1);

                    Log.e("AXLOG", "StartPreview**EndU[" + System.currentTimeMillis() + "]**");
                    Log.e("AXLOG", "Total-CameraPreviewLoading**EndU[" + System.currentTimeMillis() + "]**");
                    Log.e("AXLOG", "Total-Shot2Shot**EndU[" + System.currentTimeMillis() + "]**");
                    Log.i("VerificationLog", "Executed");
                    mMainHandler.sendEmptyMessageDelayed(SET_ORIENTATION_SENSOR, 500);

                    StreamlineAnnotate.end(0);
                }
            });

            mStartPreviewThread.setName("startPreviewThread");
            mStartPreviewThread.start();

            // State 3 is set on the calling thread right after the thread starts, so the state is
            // already 3 when message 1 arrives from the preview thread.
            changeEngineState(3);

            long _axtime_ed_1 = System.currentTimeMillis();
            Log.e("AXLOG", "PrepareStartPreview-End**End[" + _axtime_ed_1 + "]**[" + (_axtime_ed_1 - _axtime_st_1) + "]**[]**");
            StreamlineAnnotate.end(0);

        } else {
            Log.i(TAG, "return because mSurfaceHolder is null.(retry remain count : " + mRetryPreviewForSurface + ")");

            if (mRequestQueue != null) {
                mRequestQueue.removeRequest(3);
            }

            if (mRetryPreviewForSurface > 0) {
                scheduleStartPreviewDelayedTimer();
                mRetryPreviewForSurface--;
            }
        }
    }

    /**
     * Each call installs a new CameraPreviewCallback, which forwards every frame to the
     * recognition listener.
     */
    public void setPreviewCallback() {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(new CameraPreviewCallback());
        }
    }

    /**
     * Stops URI polling, ends any touch focus and releases the camera. Shutdown state 6 is kept so
     * late callbacks can still see that the engine is going away; every other state returns to
     * idle 0.
     */
    public void doStopEngineSync() {
        Log.v(TAG, "doStopEngineSync");

        if (mUriSearchingHandler != null) {
            mUriSearchingHandler.removeMessages(URI_SEARCHING_IMAGE_ID);
            mUriSearchingHandler = null;
        }

        if (m_bIsTouchAutoFocusing) {
            stopTouchAutoFocus();
        }

        closeCamera();

        if (mCurrentState.getId() != 6) {
            changeEngineState(0);
        }
    }

    /**
     * Clears the frame callback before stopPreview so no frame is delivered after stopping, then
     * moves to initialized state 2. The activity's acquireDVFSMax is called with 1800 first.
     */
    public void doStopPreviewSync() {

        StreamlineAnnotate.annotate(0, "doStopPreviewSync");

        Log.v(TAG, "doStopPreviewSync");

        long _axtime_st_1 = System.currentTimeMillis();

        mActivityContext.acquireDVFSMax(1800);

        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.stopPreview();
        }

        changeEngineState(2);

        long _axtime_ed_1 = System.currentTimeMillis();
        Log.e("AXLOG", "StopPreview**End[" + _axtime_ed_1 + "]**[" + (_axtime_ed_1 - _axtime_st_1) + "]**[]**");

        StreamlineAnnotate.end(0);
    }

    /**
     * Message 8 is delivered to the current state after the given delay, so a queued wait request
     * takes that long to complete.
     */
    public final void doWaitAsync(int milisec) {
        mStateMessageHandler.sendEmptyMessageDelayed(8, milisec);
    }

    // You should override this method when you need to pick the best fps range.
    protected int[] findBestFpsRange(Camera.Parameters parameters, int reqThresholdMin, int reqThresholdMax) {
        // Walks the supported ranges from last to first. On an exact max match, it keeps an exact
        // min or scans down to the first entry whose min equals or falls below the requested min,
        // ending on entry 0 if none does. It stops at the first range whose max is below the
        // requested max. For [15000,15000],[15000,30000],[30000,30000] and request 15000-30000 the
        // result is [15000,30000]; a null list returns null.
        Log.i(TAG, "Requsted fps range : " + reqThresholdMin + ", " + reqThresholdMax);
        int[] finalRange = new int[2];

        // Picks the best range based on caller's requirement.
        List<int[]> rangeList = parameters.getSupportedPreviewFpsRange();
        if (rangeList == null) {
            Log.v(TAG, "supported preview fps range is null");
            return null;
        }

        for (int i = rangeList.size() - 1; i >= 0; i--) {
            finalRange[0] = rangeList.get(i)[0];
            finalRange[1] = rangeList.get(i)[1];

            if (reqThresholdMax == finalRange[1]) {
                if (reqThresholdMin == finalRange[0]) {
                    break;
                } else {
                    if (i == 0) {  // first one, there is no more range with this max fps.
                        break;
                    }

                    for (int j = i; j >= 0; j--) {
                        finalRange[0] = rangeList.get(j)[0];
                        finalRange[1] = rangeList.get(j)[1];

                        if (reqThresholdMin == finalRange[0]) {
                            break;
                        }
                        if (reqThresholdMin > finalRange[0]) {
                            break;
                        }
                    }
                    break;
                }
            }

            if (reqThresholdMax > finalRange[1]) {
                break;
            }
        }

        Log.i(TAG, "find best fps range : " + finalRange[0] + ", " + finalRange[1]);
        return finalRange;
    }

    /**
     * Keeps sizes whose aspect ratio is within 0.01 of the target and picks the one whose width is
     * closest to targetWidth. For 1280x720 with 160x120, 320x180 and 512x288 the result is 512x288
     * (width gap 768 against 960). If no size matches the ratio, the first entry is returned.
     */
    public Camera.Size findThumbnailSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        if (sizes == null) {
            return null;
        }

        final double ASPECT_TOLERANCE = 0.01;
        double targetRatio = (double) targetWidth / targetHeight;

        Camera.Size optimalSize;

        int minDiffHeight = 100000;
        int index = 0;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Double.isNaN(ratio) || Double.isInfinite(ratio))
                continue;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;

            if (minDiffHeight > Math.abs(size.width - targetWidth)) { // size picked
                index = sizes.indexOf(size);
                minDiffHeight = Math.abs(size.width - targetWidth);
            }

        }

        optimalSize = sizes.get(index);
        Log.v(TAG, "setJPEGThumbnailSize: " + optimalSize.width + " " + optimalSize.height);
        return optimalSize;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// Get/Set method ///////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public float getExposureCompensationStep() {
        // 0.5 is the step reported while the camera is closed.
        return mParameters != null ?
                mParameters.getExposureCompensationStep() :
                0.5F;
    }

    public AbstractCeState getCurrentStateHandler() {
        return mCurrentState;
    }

    private int getCurrentStateId() {
        return getCurrentStateHandler().getId();
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    public int getFocusState() {
        return mFocusState;
    }

    public int getGroupID() {
        return mGroupId;
    }

    public boolean getLandscapeActive() {
        return mLandscapeActive;
    }

    public ImageUtils getLastCaptureData() {
        return mLastCaptureData;
    }

    public String getLastCapturedFilePath() {
        return mLastCapturedFilePath;
    }

    public Uri getLastContentUri() {
        return mLastContentUri;
    }

    public int getLastContentOrientation() {
        return mLastContentOrientation;
    }

    public long getLastDateTaken() {
        return mDateTaken;
    }

    public int getLastOrientation() {
        return mLastOrientation;
    }

    public int getOrientationOnTake() {
        return mOrientationOnTake;  // this variable is set after pressing shutter button.
    }

    public CeRequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public PreviewFrameLayout getSurfaceView() {
        return mSurfaceView;
    }

    public boolean getSavedImageRichtoneCompleted() {
        return mSavedImageRichtoneCompleted;
    }

    public boolean getTouchAutoFocusActive() {
        return mTouchAutoFocusActive;
    }

    public boolean getTouchFocusPositioned() {
        return m_bIsTouchFocusPositioned;
    }

    public void handleShutterEvent() {
        Log.v(TAG, "handleShutterEvent");
        mShootingModeManager.handleShutterEvent();
    }

    public void handleShutterReleaseEvent() {
        Log.v(TAG, "handleShutterReleaseEvent");
        mShootingModeManager.handleShutterReleaseEvent();
    }

    /**
     * Writes every setting into mParameters (back camera: scene, zoom, flash, resolution, focus,
     * quality, metering, anti-shake; front camera: resolution with focus and flash at 0), then the
     * shared HDR and entrance values and the lock and zoom capabilities. It pushes once at the
     * end, unless a change request is queued or there is no surface yet.
     */
    public void initialize() {
        CameraSettings camSettings = mCameraSettings;

        if (mParameters != null && mCameraDevice != null) {

            if (camSettings.isBackCamera()) {
                mParameters.set(CameraSettings.getModeString(2), CameraSettings.getSceneModeString(0));

                int currentZoomValue = camSettings.getZoomValue();
                if (getMaxZoomLevel() == currentZoomValue) {
                    currentZoomValue--;
                }
                mParameters.set(CameraSettings.getModeString(18), currentZoomValue);

                // Flash mode
                String modeString = CameraSettings.getFlashModeString(camSettings.getFlashMode());
                mParameters.set(CameraSettings.getModeString(3), modeString);

                {
                    // Resolution
                    mParameters.set(CameraSettings.getModeString(4),
                            CameraResolution.getResolutionString(camSettings.getCameraResolution()));

                    // Focus mode
                    int modeId = checkFocusMode(camSettings.getCameraFocusMode());

                    // A saved focus mode of 0 on the back camera is replaced by 5 and written back
                    // into the settings, so checkFocusMode(5) gives 5.
                    if (modeId == 0) {
                        mCameraSettings.setCameraFocusMode(5);
                        modeId = checkFocusMode(camSettings.getCameraFocusMode());
                    }

                    modeString = CameraSettings.getFocusModeString(modeId);

                    mParameters.set(CameraSettings.getModeString(5), modeString);
                }

                // video quality
                int quality = camSettings.getCameraQuality();
                mParameters.set(CameraSettings.getModeString(16), CameraSettings.getQualityValue(quality));

                // exposure
                int expMeter = camSettings.getCameraExposureMeter();
                mParameters.set(CameraSettings.getModeString(11), CameraSettings.getExposuremeterString(expMeter));

                // anti-shake
                mParameters.set(CameraSettings.getModeString(13), camSettings.getCameraAntiShake());

                {
                    //for DIS ---------------------------------------------------//
                    mParameters.set("video_recording_gamma", "off");

                    //for AE -----------------------------------------------------//
                    // for slow shutter speed
                    mParameters.set("slow_ae", "off");
                    // for video stabilization
                    mParameters.setVideoStabilization(false);
                    mParameters.set("sw-vdis", "off");
                    mParameters.set("effect_hint", 0);

                    mParameters.set("zsl", "on");
                    int shotmode = mActivityContext.getCameraSettings().getShootingModeValueForISPset(mActivityContext.getCameraSettings().getShootingMode());
                    mParameters.set(CameraSettings.getModeString(1), shotmode);
                }

            } else {

                {
                    // front camera
                    mParameters.set(CameraSettings.getModeString(4),
                            CameraResolution.getResolutionString(camSettings.getCameraResolution()));

                    // for focus mode
                    mParameters.set(CameraSettings.getModeString(5), CameraSettings.getFocusModeString(0));

                    // for flash mode
                    mParameters.set(CameraSettings.getModeString(3), CameraSettings.getFlashModeString(0));

                    // for video quality
                    int quality = camSettings.getCameraQuality();
                    mParameters.set(CameraSettings.getModeString(16), CameraSettings.getQualityValue(quality));

                    //for DIS ---------------------------------------------------//
                    mParameters.set("video_recording_gamma", "");

                    //for AE -----------------------------------------------------//
                    // for slow shutter speed
                    mParameters.set("slow_ae", "");
                    // for video stabilization
                    mParameters.setVideoStabilization(false);
                    mParameters.set("sw-vdis", "off");
                    mParameters.set("effect_hint", 0);

                    mParameters.set("zsl", "on");
                    int shotmode = mActivityContext.getCameraSettings().getShootingModeValueForISPset(mActivityContext.getCameraSettings().getShootingMode());
                    mParameters.set(CameraSettings.getModeString(1), shotmode);

                }
            }

            setCompanionChipStatsControl();
            mParameters.set(CameraSettings.getModeString(12), CameraSettings.getCameraHDRString(mCameraSettings.getCameraHDR()));

            // Entrance is "true" only on the first initialize after construction and only for a
            // launcher intent; every other initialize writes "false".
            if (mIsCameraEntrance && !mChkFromGallery) {
                // Entrance is set only when launched from the launcher.
                if (mActivityContext.isLauncherCameraIntent()) {
                    setCameraEntrance(true);
                    mIsCameraEntrance = false;
                } else {
                    setCameraEntrance(false);
                }
            } else {
                setCameraEntrance(false);
            }

            // Read after the values above are set, from the parameters the driver reported when
            // the camera opened.
            mAeLockSupported = isAutoExposureLockSupported(mParameters);
            mAwbLockSupported = isAutoWhiteBalanceLockSupported(mParameters);
            mIsConstantGrowthRateZoomSupported = getConstantGrowthRateZoomSupported(mParameters);

            setMaxZoom();
            // Any queued change-parameter request pushes mParameters later, so this push is
            // skipped to avoid sending the same parameters twice.
            if (!mRequestQueue.searchRequest(7) && mSurfaceHolder != null) {
                setDeviceParameters(mParameters);
            }
        }
    }

    /**
     * True whenever an autofocus request (5) is anywhere in the queue, not only while the driver
     * is focusing.
     */
    public boolean isAutoFocusing() {
        return mRequestQueue.searchRequest(5);
    }

    public boolean isCurrentState(int index) {
        return (getCurrentStateId() == index);
    }

    /**
     * Queries the media scanner URI; exactly one row naming the external or internal volume counts
     * as scanning, and a null cursor or any other result counts as idle.
     */
    public boolean isMediaScannerScanning(Context context) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.getMediaScannerUri(), new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String volumeName = cursor.getString(0);
                if ("external".equals(volumeName) ||
                    "internal".equals(volumeName)) {
                    result = true;
                }
            }
            cursor.close();
        }
        Log.v(TAG, "MediaScanning..." + result);
        return result;
    }

    public boolean isPreviewStarted() {
        return isCurrentState(4);
    }

    /**
     * True only while initializing with the start-engine request (0) at the head of the queue.
     */
    public boolean isStartingEngine() {
        return isCurrentState(1) &&
                mRequestQueue.isFirstRequest(0);
    }

    /**
     * True in state 3, or when start preview (3) heads the queue even before the state changes.
     */
    public boolean isStartingPreview() {
        return (isCurrentState(3)) || mRequestQueue.isFirstRequest(3);
    }

    /**
     * True only when stop preview (4) is the head of the queue; a stop request further back does
     * not count.
     */
    public boolean isStopPreviewPending() {
        return (mRequestQueue.firstElement() != null) &&
                (mRequestQueue.searchRequest(4)) &&
                (mRequestQueue.firstElement().getRequest() == 4);
    }

    // for settings
    public boolean isChangingParameters() {
        // Requests 7 (single change) and 10 (set all parameters) both mean parameters are being
        // rewritten.
        return (getRequestQueue().searchRequest(7) || getRequestQueue().searchRequest(10));
    }

    public boolean isTouchAutoFocusing() {
        return m_bIsTouchAutoFocusing;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// onPause, onResume, and Surface Update////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCameraSettingsChanged(int menuid, int modeid) {
        // Ignored while a capture request is queued or during shutdown. Menu 18 (zoom) is applied
        // directly on the calling thread rather than queued; menus 0 and 21 set shutter sound, and
        // 2, 3, 5, 11, 13 and 16 queue a change. Flash and storage values are also copied into
        // ShootingModeManager.
        Log.v(TAG, "onCameraSettingsChanged menuid = " + menuid + " modeid=" + modeid);

        if (isCapturing()) {
            Log.v(TAG, "capture in progress, setparameters are not allowed");
        } else if (mCurrentState.getId() != 6) {

            switch (menuid) {
                case 0:
                case 21:
                    scheduleSetOnShutterSound(modeid);
                    break;

                case 2:
                case 5:
                case 13:
                case 16:
                    scheduleChangeParameter(menuid, modeid);
                    break;

                case 3:
                    scheduleChangeParameter(menuid, modeid);
                    break;

                case 11:
                    scheduleChangeParameter(menuid, modeid);
                    break;

                case 18:
                    doChangeParameterSync(new CeSettingsParameter(menuid, modeid));
                    break;

                default:
                    break;
            }

            switch (menuid) {
                case 3:
                    mShootingModeManager.setFlashMode(modeid);
                    break;

                case 22:
                    mShootingModeManager.setStorage(modeid);
                    break;
                default:
                    break;
            }
        }
    }

    // for orientation change
    @Override
    public void onCameraOrientationChanged(int orientation) {

        // A changed, known orientation re-posts the HAL message 500 ms out; replacing it on each
        // change means a quick series of rotations sends only one. The rounded value is stored
        // even when the camera is closed.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            Log.e(TAG, "onOrientationChanged: orientation - unknown orientation");
        } else {
            int lastOrientation = Util.roundOrientation(orientation);
            // If the orientation value is changed than sending message to HAL.
            if (mLastOrientation != lastOrientation
                 && mCameraDevice != null) {
                mMainHandler.removeMessages(SEND_ORIENTATION_INFO_TO_HAL);
                mMainHandler.sendEmptyMessageDelayed(SEND_ORIENTATION_INFO_TO_HAL, 500);
            }

            setLastOrientation(lastOrientation);
        }
    }

    /**
     * Order matters. The frame callback and main-handler messages go first, then the surface
     * callback is detached and the surface hide is scheduled. After the orientation thread is
     * joined, the queue is cleared and its thread quit, then the state thread is quit. Preview is
     * stopped before entering shutdown, and the camera is released last.
     */
    public void onPause() {
        Log.v(TAG, "onPause");

        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(null);
        }

        for (int i = HANDLER_MSG_START; i <= HANDLER_MSG_END; i++) {
            mMainHandler.removeMessages(i);
        }

        if (mSurfaceView != null) {
            SurfaceHolder holder = mSurfaceView.getHolder();

            if (holder != null) {
                holder.removeCallback(this);
            }

            if (mActivityContext.getRecogManager() != null) {
                // Posted after the removal loop above, so this hide message survives it; the view
                // is hidden only if a recognition manager exists.
                mMainHandler.sendEmptyMessageDelayed(SURFACE_INVISIBLE_DELAY, DELAY_TIME_TO_INVISIBLE_SURFACE);
            }
        }
        try {
            if (mSendOrientationInfoThread != null) {
                mSendOrientationInfoThread.join();
                mSendOrientationInfoThread = null;
            }
        } catch (InterruptedException e) {
        }

        if (this.mIsCameraEntrance) {
            this.mIsCameraEntrance = false;
        }

        this.mChkFromGallery = false;

        clearRequest();

        if (mRequestQueue != null) {
            mRequestQueue.quitSafely(true);
        }

        // The state handler keeps pointing at the quit looper until onResume builds a new thread
        // and handler.
        if (this.mStateMsgHandlerThread != null) {
            this.mStateMsgHandlerThread.quitSafely();
            this.mStateMsgHandlerThread = null;
        }

        // Preview is stopped unless the engine is idle, so the camera is no longer streaming when
        // doStopEngineSync releases it.
        if (getCurrentStateId() != 0) {
            doStopPreviewSync();
        }

        changeEngineState(6);
        doStopEngineSync();

        mPreviewWidth = 0;
        mPreviewHeight = 0;
    }

    /**
     * Restarts the queue thread and the state thread that onPause shut down, then registers for
     * surface callbacks, which leads to surfaceCreated and surfaceChanged. The last orientation is
     * seeded from the display rotation so the first capture has a value.
     */
    public void onResume() {
        if (mSurfaceView != null) {

            mRequestQueue.startRequestHandlerThread();

            if (mStateMsgHandlerThread == null) {
                mStateMsgHandlerThread = new HandlerThread("StateMessageHandler");
                mStateMsgHandlerThread.start();

                mStateMessageHandler = new StateMessageHandler(mStateMsgHandlerThread.getLooper());
            }

            SurfaceHolder holder = mSurfaceView.getHolder();

            StreamlineAnnotate.annotate(1, "Surface View");
            Log.e("AXLOG", "surfaceCreate**StartU[" + System.currentTimeMillis() + "]**");

            if (holder != null) {
                holder.addCallback(this);
            }

            mSurfaceView.setVisibility(View.VISIBLE);

            mLastOrientation = Util.getOrientationFromDisplayRotation(mActivityContext);
        }
    }

    /**
     * Display rotation for a UI turned 90 degrees from the sensor. Back: (sensor - 90 + 360) %
     * 360, so sensor 90 gives 0 and 270 gives 180. Front: (sensor + 90) % 360, mirrored with (360
     * - r) % 360, so 270 gives 0 and 90 gives 180. The camera must already be open.
     */
    public void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = mCameraSettings.getCameraId();
        Camera.getCameraInfo(cameraId, info);

        int result;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + 90) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - 90 + 360) % 360;
        }

        mDisplayOrientation = result;
        mCameraDevice.setDisplayOrientation(mDisplayOrientation);

        Log.e(TAG, "orientation degrees is 90 result is " + result + " info.orientation is " + info.orientation);
    }

    /**
     * Only edits mParameters; the value reaches the driver with the next setDeviceParameters, as
     * with startingPreviewCompleted's "false".
     */
    public void setCameraEntrance(boolean cameraEntrance) {
        Log.v(TAG, "setCameraEntrance");

        if (mParameters != null) {
            if (cameraEntrance) {
                mParameters.set("entrance", "true");
            } else {
                mParameters.set("entrance", "false");
            }
        }
    }

    /**
     * Phase AF is "off" only when the focus mode setting is 0, and dynamic range control is always
     * "on"; neither is pushed here.
     */
    public void setCompanionChipStatsControl() {
        Log.v(TAG, "setCompanionChipStatsControl phase-af: " + getSupportedPhaseAF());
        Log.v(TAG, "setCompanionChipStatsControl dynamic-range-control: " + getSupportedDRC());

        mParameters.set("phase-af", getSupportedPhaseAF());
        mParameters.set("dynamic-range-control", getSupportedDRC());
    }

    /**
     * Maps the mode through checkFocusMode (1 becomes 5) and pushes immediately.
     */
    public void setFocusParameter(int focusMode) {
        Log.v(TAG, "setFocusParameter: " + focusMode);

        if (mCameraDevice != null && mParameters != null) {
            int checkedFocusMode = checkFocusMode(focusMode);
            mParameters.set(CameraSettings.getModeString(5),
                    CameraSettings.getFocusModeString(checkedFocusMode));
            setDeviceParameters(mParameters);
        }
    }

    /**
     * Writes focus mode id 1 directly, without the mapping checkFocusMode applies.
     */
    public void setFocusModeAuto() {
        if (mCameraDevice != null && mParameters != null) {
            mParameters.set(CameraSettings.getModeString(5),
                    CameraSettings.getFocusModeString(1));
            setDeviceParameters(mParameters);
        }
    }

    public void startContinuousAF() {

    }

    /**
     * Sends AF-done only when autofocus is at the head of the queue, which frees the queue to run
     * its next request.
     */
    public void stopContinuousAF() {

        if (mRequestQueue.isFirstRequest(5)) {
            mStateMessageHandler.sendEmptyMessage(2);
        }

        clearFocusState();
    }

    public void setHalfShutter(boolean b) {
        bIsHalfShutter = b;
    }

    public boolean isHalfShutter() {
        return bIsHalfShutter;
    }

    public void setGroupID(int newGroupId) {
        mGroupId = newGroupId;
    }

    public void setLandscapeActive(boolean mLandscapeActivity) {
        this.mLandscapeActive = mLandscapeActivity;
    }

    public void setLastCapturedTitle(String capturedfilepath) {
        this.mLastCapturedTitle = capturedfilepath;
    }

    public void setLastContentUri(Uri uri) {
        mLastContentUri = uri;
    }

    public void setLastContentOrientation(int mInjLastOrientation) {
        mLastContentOrientation = mInjLastOrientation;
    }

    public void setLastCapturedFilePath(String filepath) {
        this.mLastCapturedFilePath = filepath;
    }

    private void setLastOrientation(int orientation) {
        mLastOrientation = orientation;
    }

    /**
     * Freezes the current orientation as the capture orientation and pushes the matching JPEG
     * rotation.
     */
    public void setOrientationAndSendItToFramework() {
        setOrientationOnTake(getLastOrientation());

        int rotation = calculateOrientationForPicture(getOrientationOnTake());
        Log.i(TAG, "setOrientationAndSendItToFramework - rotation : " + rotation);

        if (mParameters != null) {
            mParameters.setRotation(rotation);
            setDeviceParameters(mParameters);
        }
    }

    public void sendOrientationInfotoHAL() {
        Log.v(TAG, "sendOrientaionInfotoHAL : " + mLastOrientation);
    }

    protected void setOrientationOnTake(int orientation) {
        mOrientationOnTake = orientation;
    }

    public void setTouchAutoFocusActive(boolean enable) {
        Log.v(TAG, "setTouchAutoFocusActive : " + enable);

        mTouchAutoFocusActive = enable;
    }

    /**
     * Maps the touch point to a focus box in driver coordinates (-1000..1000 on both axes), sets
     * focus mode 1 and pushes. View 1000x2000, box 200x200 and tap (500,1000) give corner
     * (400,900) and area (-200,-100,200,100). A negative corner after clamping returns before
     * anything is changed or pushed.
     */
    public void setTouchFocusPosition(int x, int y) {
        if (mCameraDevice == null || mParameters == null || mActivityContext == null) {
            return;
        }

        int focus_width = mActivityContext.getResources().getDimensionPixelSize(R.dimen.focus_phase_af_base_width);
        int focus_height = mActivityContext.getResources().getDimensionPixelSize(R.dimen.focus_phase_af_base_height);

        int width = mOriginalViewFinderWidth;
        int height = mOriginalViewFinderHeight;

        Log.i(TAG, "mOriginalViewFinderWidth : " + mOriginalViewFinderWidth);
        Log.i(TAG, "mOriginalViewFinderHeight : " + mOriginalViewFinderHeight);

        if (mTapArea == null) {
            mTapArea = new ArrayList<Camera.Area>();
            mTapArea.add(new Camera.Area(new Rect(), 1));
        }

        int left = Util.clamp(x - focus_width / 2, 0, width - focus_width);
        int top = Util.clamp(y - focus_height / 2, 0, height - focus_height);

        if (left < 0 || top < 0) {
            Log.e(TAG, "x: " + x + " y: " + y + ", left: " + left + " top: " + top);
            Log.e(TAG, "mTapArea.get(0).rect.left: " + mTapArea.get(0).rect.left);
            Log.e(TAG, "mTapArea.get(0).rect.top: " + mTapArea.get(0).rect.top);
            Log.e(TAG, "mTapArea.get(0).rect.right: " + mTapArea.get(0).rect.right);
            Log.e(TAG, "mTapArea.get(0).rect.bottom: " + mTapArea.get(0).rect.bottom);
            return;
        }

        mTapArea.get(0).rect.left = Math.round((float) left / width * 2000 - 1000);
        mTapArea.get(0).rect.top = Math.round((float) top / height * 2000 - 1000);
        mTapArea.get(0).rect.right = Math.round((float) (left + focus_width) / width * 2000 - 1000);
        mTapArea.get(0).rect.bottom = Math.round((float) (top + focus_height) / height * 2000 - 1000);

        // after calculating the touch position, change the focus mode before setting the focus areas
        mParameters.set(CameraSettings.getModeString(5),
                CameraSettings.getFocusModeString(1));

        mParameters.setFocusAreas(mTapArea);
        setDeviceParameters(mParameters);
        m_bIsTouchFocusPositioned = true;
    }

    public boolean isTouchAEActive() {
        return mIsTouchAEActive;
    }

    public void setTouchAEActive(boolean enable) {
        mIsTouchAEActive = enable;
    }

    /**
     * Same mapping as setTouchFocusPosition but without the camera or negative-corner checks and
     * without a push; the returned list is the shared mTouchAEArea.
     */
    public List<Camera.Area> getTouchAEPosition(int x, int y) {
        Log.v("AEPOS", "getTouchAEPosition, x = " + x + ", y = " + y);
        int focus_width = mActivityContext.getResources().getDimensionPixelSize(R.dimen.focus_phase_af_base_width);
        int focus_height = mActivityContext.getResources().getDimensionPixelSize(R.dimen.focus_phase_af_base_height);

        int width = mOriginalViewFinderWidth;
        int height = mOriginalViewFinderHeight;

        if (mTouchAEArea == null) {
            mTouchAEArea = new ArrayList<Camera.Area>();
            mTouchAEArea.add(new Camera.Area(new Rect(), 1));
        }

        int left = Util.clamp(x - focus_width / 2, 0, width - focus_width);
        int top = Util.clamp(y - focus_height / 2, 0, height - focus_height);

        mTouchAEArea.get(0).rect.left = Math.round((float) left / width * 2000 - 1000);
        mTouchAEArea.get(0).rect.top = Math.round((float) top / height * 2000 - 1000);
        mTouchAEArea.get(0).rect.right = Math.round((float) (left + focus_width) / width * 2000 - 1000);
        mTouchAEArea.get(0).rect.bottom = Math.round((float) (top + focus_height) / height * 2000 - 1000);

        Log.v("AEPOS", "mTouchAEArea left: " + mTouchAEArea.get(0).rect.left);
        Log.v("AEPOS", "mTouchAEArea top: " + mTouchAEArea.get(0).rect.top);
        Log.v("AEPOS", "mTouchAEArea right: " + mTouchAEArea.get(0).rect.right);
        Log.v("AEPOS", "mTouchAEArea bottom: " + mTouchAEArea.get(0).rect.bottom);

        return mTouchAEArea;
    }


    /**
     * Notifies the activity and clears the entrance flag in mParameters for the next push.
     */
    public void startingPreviewCompleted() {
        mActivityContext.onStartingPreviewCompleted();

        setCameraEntrance(false);
    }

    /**
     * Only stops the reset timer and sets the flag; the focus request itself is queued by
     * scheduleAutoFocus.
     */
    public void startTouchAutoFocus() {
        stopResetTouchFocusTimer();

        m_bIsTouchAutoFocusing = true;
    }

    /**
     * Drops an autofocus request at the head of the queue, clears the focus areas and restores the
     * user's focus mode. setFocusParameter already pushes once, and the call after it pushes the
     * same parameters again. Continuous AF is then marked enabled in the activity.
     */
    public void stopTouchAutoFocus() {
        Log.v(TAG, "stopTouchAutoFocus");

        stopResetTouchFocusTimer();

        if (mParameters == null || mCameraDevice == null || mRequestQueue == null) {
            return;
        }

        if (mRequestQueue.isFirstRequest(5)) {
            mRequestQueue.removeRequest(5);
        }

        mParameters.setFocusAreas(null);

        setFocusParameter(mCameraSettings.getCameraFocusMode());
        setDeviceParameters(mParameters);

        m_bIsTouchAutoFocusing = false;
        m_bIsTouchFocusPositioned = false;

        mActivityContext.mIsCafEnabled = true;
    }

    /**
     * A repeat with the recorded size is ignored. A real change stops a running preview, records
     * the new size and starts preview again only when the queue is empty and the engine is
     * initializing or initialized; otherwise queued work starts it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.v(TAG, "surfaceChanged w=" + w + " h=" + h + " mOriginalViewFinderWidth =" + mOriginalViewFinderWidth + " mOriginalViewFinderHeight =" + mOriginalViewFinderHeight);

        Log.e("AXLOG", "surfaceCreate**EndU[" + System.currentTimeMillis() + "]**");
        StreamlineAnnotate.end(1);
        mPreviewSurfaceState = PREVIEW_SURFACE_CHANGED;
        if ((mOriginalViewFinderWidth == w) && (mOriginalViewFinderHeight == h)) {
            Log.e(TAG, "surfaceChanged is called duplicately with same ratio, so return");
            return;
        }

        if (mCurrentState.getId() == 4) {
            doStopPreviewSync();
        }

        mOriginalViewFinderWidth = w;
        mOriginalViewFinderHeight = h;

        mSurfaceView.setVisibility(View.VISIBLE);

        if (mRequestQueue.firstElement() == null && ((mCurrentState.getId() == 2) || (mCurrentState.getId() == 1))) {
            scheduleStartPreview();
        }
    }

    /**
     * Message 100 lets the current state know the holder now exists, for example so a waiting
     * start-preview can go ahead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "surfaceCreated");

        mSurfaceHolder = holder;
        mStateMessageHandler.sendEmptyMessage(100);
        mPreviewSurfaceState = PREVIEW_SURFACE_CREATED;
    }

    /**
     * Preview is stopped before the surface goes away; the holder is cleared only if preview was
     * starting or running.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "surfaceDestroyed");

        if (isCurrentState(3) || isCurrentState(4)) {
            doStopPreviewSync();
            mSurfaceHolder = null;
        }

        mPreviewSurfaceState = PREVIEW_SURFACE_DESTROYED;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// For just waiting until some operation is completed. /////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public void updateStorage() {
        mShootingModeManager.setStorage(mCameraSettings.getStorage());
    }

    /**
     * Joins only the most recent saving thread, since each capture replaces mPictureSavingThread.
     */
    public void waitForCurrentPictureSaving() {
        Log.v(TAG, "waitForCurrentPictureSaving - start");

        try {
            if (mPictureSavingThread != null) {
                mPictureSavingThread.join();
            }
        } catch (InterruptedException ex) {
        }

        Log.v(TAG, "waitForCurrentPictureSaving - end");
    }

    /**
     * Blocks until the open thread ends, then moves a still-initializing engine to initialized.
     * The synchronous restart sequences depend on this so doStartPreviewAsync runs against an open
     * camera.
     */
    public void waitForEngineStartingThread() {
        Log.v(TAG, "waitForEngineStartingThread - start");

        try {
            if (mOpenCameraThread != null) {
                mOpenCameraThread.join();
            }
        } catch (InterruptedException ex) {
        }

        if (isCurrentState(1)) {
            changeEngineState(2);
        }

        Log.v(TAG, "waitForEngineStartingThread - end");
    }

    /**
     * Opens the last saved image "rw" through the content resolver and calls fsync on it;
     * file-not-found and sync failures are only logged, and the descriptor is always closed.
     */
    public void waitForLastFileToSync() {
        if (mLastContentUri != null) {
            android.os.ParcelFileDescriptor pfd = null;
            try {
                Log.i(TAG, "before file sync::" + System.currentTimeMillis());
                pfd = mContentResolver.openFileDescriptor(mLastContentUri, "rw");
                FileDescriptor fd = pfd.getFileDescriptor();

                fd.sync();
                Log.i(TAG, "after file sync::" + System.currentTimeMillis());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (SyncFailedException e) {
                e.printStackTrace();
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void waitForStartPreviewThreadComplete() {
        Log.v(TAG, "waitForStartPreviewThreadComplete - start");

        try {
            if (mStartPreviewThread != null) {
                mStartPreviewThread.join();
            }
        } catch (InterruptedException ex) {
        }

        Log.v(TAG, "waitForStartPreviewThreadComplete - end");
    }

    public void waitForThreadUpdateComplete() {
        Log.v(TAG, "mThumbnailUpdateThread - start");

        try {
            if (mThumbnailUpdateThread != null) {
                mThumbnailUpdateThread.join();
            }
        } catch (InterruptedException ex) {
        }

        Log.v(TAG, "mThumbnailUpdateThread - end");
    }

    /**
     * Model check for a full camera restart after a document capture; a null model gives false.
     */
    private boolean needRestartCameraAfterCapturing() {
        boolean result = false;
        String modelName = Build.MODEL;

        if (modelName == null) {
            Log.e(TAG, "model name is null");
        } else if (modelName.contains("SM-G615")) {
            result = true;
        }

        return result;
    }

    /**
     * Picture rotation from device orientation: back camera (sensor + orientation) % 360, so
     * sensor 90 and device 90 give 180; front camera (sensor - orientation + 360) % 360, so sensor
     * 270 and device 90 give 180. An unknown orientation or missing camera info gives 0.
     */
    public int calculateOrientationForPicture(int orientation) {
        int degrees = 0;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return degrees;
        }

        int cameraId = mCameraSettings.getCameraId();

        Camera.CameraInfo info = CameraHolder.instance().getCameraInfo(cameraId);
        if (info != null) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees = (info.orientation - orientation + 360) % 360;
            } else { // back-facing
                degrees = (info.orientation + orientation) % 360;
            }
        }
        return degrees;
    }

    // returns orientation values allowed by ExifInterface
    public static int convertToExifInterfaceOrientation(int orientation) {
        int val;

        if (orientation == 90) {
            val = ExifInterface.ORIENTATION_ROTATE_90; // 6
        } else if (orientation == 180) {
            val = ExifInterface.ORIENTATION_ROTATE_180; // 3
        } else if (orientation == 270) {
            val = ExifInterface.ORIENTATION_ROTATE_270; // 8
        } else { // 0, -1, or other error values
            val = ExifInterface.ORIENTATION_NORMAL; // 1
        }
        return val;
    }

    public void clearCaptureImageData() {
        if (mLastCaptureData != null) {
            mLastCaptureData.clear();
            mLastCaptureData = null;
        }
    }

    public int countForCurrenPictureSaving() {
        return mNumberOfPictureSavingThread;
    }

    /**
     * Takes the bytes from the intent's "inline-data" extra. The sample size compares the
     * geometric-mean side of the capture resolution with that of the normal preview dimensions
     * from resources. A null intent keeps the previous capture data.
     */
    public void createCaptureData(Intent data) {
        final int PREVIEW_NORMAL_WIDTH = Math.round(mActivityContext.getResources().getDimension(R.dimen.preview_normal_width));
        final int PREVIEW_NORMAL_HEIGHT = Math.round(mActivityContext.getResources().getDimension(R.dimen.preview_normal_height));

        if (data != null) {
            clearCaptureImageData();

            mLastCaptureData = new ImageUtils();

            byte[] mdata = data.getByteArrayExtra("inline-data");

            mLastCaptureData.setCaptureData(mdata, GLUtil.calculateSampleSize((int) Math.sqrt(
                    CameraResolution.getIntWidth(mCameraSettings.getCameraResolution()) *
                            CameraResolution.getIntHeight(mCameraSettings.getCameraResolution())),
                    (int) Math.sqrt(PREVIEW_NORMAL_WIDTH * PREVIEW_NORMAL_HEIGHT)));
        }
    }

    /**
     * Enters state 1 and opens the camera on a thread. Message 0 is sent after openCameraDevice
     * returns, whether or not it succeeded, so the state machine always gets an answer; an
     * already-open camera sends it at once.
     */
    public void doStartEngineAsync() {
        Log.v(TAG, "doStartEngineAsync");

        mCaptureInitiated = false;

        if (mUriSearchingHandler == null) {
            mUriSearchingHandler = new UriSearchingHandler();
        }

        changeEngineState(1);

        if (mCameraDevice != null) {
            Log.e(TAG, "camera device is already conntected for some reason (eg. onResume is called twice without calling onPause)");
            Log.e(TAG, "skip connecting");
            mStateMessageHandler.sendEmptyMessage(0);
        } else {
            mOpenCameraThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    openCameraDevice();
                    CommonEngine.this.mStateMessageHandler.sendEmptyMessage(0);
                }
            });
            mOpenCameraThread.setName("openCameraThread");
            mOpenCameraThread.start();
        }
    }

    public void doTakePictureAsync() {
        Log.e("AXLOG", "Shot2Shot-TakePicture**StartU[" + System.currentTimeMillis() + "]**");

        if (mCameraSettings == null) {
            Log.e(TAG, "doTakePictureAsync : CameraSetting is null => return");
            return;
        }

        // Sound is on when not in a call and the sound setting is on; during a call it is on only
        // if the forced-shutter-sound setting is 1, otherwise off.
        if (mCameraSettings.getCallStatus() == 0 && mCameraSettings.getCameraShutterSound() != 0) {
            mCameraDevice.enableShutterSound(true);
        } else if (mCameraSettings.getForcedShutterSound() != 1) {
            mCameraDevice.enableShutterSound(false);
        } else {
            Log.i(TAG, "isCalling & ShutterSound force enable for korean feature");
            mCameraDevice.enableShutterSound(true);
        }

        if (Util.isScreenReaderActive(mActivityContext) && Util.isTalkBackServiceActive(mActivityContext)) {
            mActivityContext.getGLContext().getTts().speak("", 0, null);
        }

        stopResetTouchFocusTimer();

        // The orientation is frozen here so JPEG rotation, MediaStore orientation and thumbnails
        // all use the value at the moment of capture.
        setOrientationOnTake(getLastOrientation());
        int rotation = calculateOrientationForPicture(getOrientationOnTake());
        Log.i(TAG, "doTakePictureAsync - rotation : " + rotation);

        mParameters.setRotation(rotation);

        if (mCameraDevice != null) {
            try {
                mCameraDevice.setParameters(mParameters);

                Log.e("AXLOG", "Shot2Shot-SemCameraTakePicture**StartU[" + System.currentTimeMillis() + "]**");

                // Document mode also requests the post-view callback, which PostPictureCallback
                // turns into a thumbnail.
                if( mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC) {
                    mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback, mPostPictureCallback, mJpegPictureCallback);
                } else {
                    mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback, mJpegPictureCallback);
                }
                Log.e("AXLOG", "Shot2Shot-SemCameraTakePicture**EndU[" + System.currentTimeMillis() + "]**");

            } catch (RuntimeException rex) {
                Log.e(TAG, "RuntimeException occured during doTakePictureAsync()", rex);
                mErrorMessageHandler.sendEmptyMessage(ERROR_RUNTIME_EXCEPTION);
                return;
            } catch (Exception ex) {
                Log.e(TAG, "An unknown exception occured during doTakePictureAsync()", ex);
                mErrorMessageHandler.sendEmptyMessage(ERROR_UNKNOWN_EXCEPTION);
                return;
            }

        }
        Log.e("AXLOG", "Shot2Shot-doTakePictureAsync**EndU[" + System.currentTimeMillis() + "]**");
    }

    /**
     * Also writes the name's time into mDateTaken, as a side effect callers rely on.
     */
    private String getHDRFileName() {
        String fileName;
        long dateTaken = System.currentTimeMillis();
        mDateTaken = dateTaken;
        fileName = ImageEncodeUtils.createName(dateTaken);
        return fileName;
    }

    public int getOriginalViewFinderWidth() {
        return mOriginalViewFinderWidth;
    }

    public int getOriginalViewFinderHeight() {
        return mOriginalViewFinderHeight;
    }

    /**
     * With the recorded size at zero, the next surfaceChanged is treated as a real change even if
     * the size is the same.
     */
    public void resetOriginalViewFinderSize() {
        Log.v(TAG, "resetOriginalViewFinderSize");
        mOriginalViewFinderWidth = 0;
        mOriginalViewFinderHeight = 0;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    /**
     * The activity callback is posted to the UI thread because saving finishes on a worker thread.
     */
    public void imageStoringCompleted() {
        mActivityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonEngine.this.mActivityContext.onImageStoringCompleted();
            }
        });
    }

    /**
     * A capture counts as in progress while a take-picture request (6) is anywhere in the queue.
     */
    public boolean isCapturing() {
        return (mRequestQueue.searchRequest(6));
    }

    public boolean isFinishOneShotPreviewCallback() {
        return mIsFinishOneShotPreviewCallback;
    }

    /**
     * 0 turns the sound off; any other value turns it on only outside a call, and during a call it
     * stays as it was.
     */
    public void doSetOnShutterSound(int shuttersound) {
        Log.d(TAG, "setOnShutterSound. shuttersound =" + shuttersound);

        if (mCameraDevice == null) {
            Log.e(TAG, "mCameraDevice is null");
        } else {
            if (shuttersound == 0) {
                mCameraDevice.enableShutterSound(false);
            } else if (!CallState.isCalling(mActivityContext)) {
                mCameraDevice.enableShutterSound(true);
            }
        }
    }

    /**
     * Removes any pending shutter-sound request (46) first, so only the most recent value is
     * applied.
     */
    public void scheduleSetOnShutterSound(int shuttersound) {
        Log.d(TAG, "schedulesetOnShutterSound" + shuttersound);

        this.mRequestQueue.removeRequest(46, false);
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(46, shuttersound));
    }

    /**
     * Only flags are changed; no zoom command reaches the driver here.
     */
    public void startZoom() {
        if (mCameraDevice != null) {
            bZoomStarted = true;
        }
    }

    public void stopZoom() {
        if (mCameraDevice != null && bZoomStarted) {
            bZoomStarted = false;
        }
    }

    public boolean isZoomStarted() {
        return bZoomStarted;
    }

    public boolean isAeAwbLocked() {
        return bIsAeAwbLocked;
    }

    public void stopLongTouchAutoFocus() {
        if (mCameraDevice != null) {
        }
    }

    public void setFixedSurfaceSize(int w, int h) {
        Log.i(TAG, "setFixedSurfaceSize : w=" + w + ", h=" + h);

        if (mSurfaceHolder != null) {
            mSurfaceHolder.setFixedSize(w, h);
        }
    }

    public void setFlashOff() {
        if (mParameters != null) {
            mParameters.setFlashMode(CameraSettings.getFlashModeString(0));
            setDeviceParameters(mParameters);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public final void doPostInitSync() {
        // Only logs when the camera is open.
        Log.v(TAG, "doPostInitSync");

        if (mCameraDevice != null) {

            Log.e(TAG, "set exposure listener");
        }
    }

    public String getSupportedDRC() {
        return "on";
    }

    public String getSupportedPhaseAF() {
        return (mCameraSettings.getCameraFocusMode() == 0) ? "off" : "on";
    }

    /**
     * Moves a file from the temp directory to a time-based .jpg name and adds it to MediaStore.
     * The size is read before the existence check, and a missing source returns null. Title and
     * path are recorded before the rename, and the new path is returned whether or not renameTo
     * succeeds; only the insert depends on it.
     */
    public String renamePostSavingFile(String filename) {
        Log.v(TAG, "renameOutputFile");

        if (mActivityContext == null) {
            return null;
        }

        final String saveDirName = ImageEncodeUtils.getImageTempDir(mCameraSettings.getStorage());

        final String fullPathFrom = saveDirName + "/" + filename;
        long fileSize = 0;

        File fromPix = new File(fullPathFrom);
        fileSize = fromPix.length();

        if (!fromPix.exists()) {
            Log.e(TAG, filename + " is not exsist..");
            return null;
        }

        /**
         * 1. create name
         */
        GregorianCalendar g = new GregorianCalendar();
        // The time zone does not affect getTimeInMillis, which counts from the epoch; the name
        // depends only on the current instant.
        Time time = new Time();
        TimeZone tz = TimeZone.getTimeZone(time.timezone);
        g.setTimeZone(tz);

        long dateTaken = g.getTimeInMillis();

        final String baseName = ImageEncodeUtils.createName(dateTaken);
        final String outfilename = baseName + ".jpg";
        String filePath = saveDirName + "/" + outfilename;

        setLastCapturedTitle(baseName);
        setLastCapturedFilePath(filePath);

        /**
         * 2. rename
         */
        if (fromPix.renameTo(new File(filePath))) {
            /**
             * 3. add content provider
             */
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, baseName);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, outfilename);
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.ORIENTATION, calculateOrientationForPicture(getOrientationOnTake()));
            contentValues.put(MediaStore.Images.Media.DATA, filePath);

            contentValues.put(MediaStore.Images.Media.HEIGHT, CameraResolution.getIntHeight(mCameraSettings.getCameraResolution()));
            contentValues.put(MediaStore.Images.Media.WIDTH, CameraResolution.getIntWidth(mCameraSettings.getCameraResolution()));

            contentValues.put(MediaStore.Images.Media.SIZE, fileSize);

            contentValues.put("langagecode", Locale.getDefault().toString());

            // millisecond -> second
            contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);

            try {
                Log.w(TAG, "db insert E");
                Uri contentUri = mActivityContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Log.w(TAG, "db insert X");

                if (contentUri != null) {

                    if (SemGateConfig.isGateEnabled()) {
                        Log.i("GATE", "<GATE-M>"
                                + "PICTURE_TAKEN"
                                + " : " + filePath
                                + " </GATE-M>");
                    }

                    mActivityContext.setLastContentUri(contentUri);
                    Util.broadcastNewPicture(mActivityContext, contentUri);
                }

            } catch (SQLiteFullException sqliteFullException) {
                Log.e(TAG, "Not enough space in database");
                android.widget.Toast.makeText(mActivityContext, R.string.low_database_storage_view_text, 0).show();
            }
        }

        return filePath;
    }

    /**
     * Sequence numbers start at 1; reduceContinuousFileSequence never lets the count fall below
     * that floor.
     */
    public void resetContinuousFileSequence() {
        mShootingModeManager.mContinuousFileSequence = 1;
    }

    public void reduceContinuousFileSequence() {
        mShootingModeManager.mContinuousFileSequence--;

        if (mShootingModeManager.mContinuousFileSequence < 1) {
            mShootingModeManager.mContinuousFileSequence = 1;
        }
    }

    /**
     * Every message id is treated as an error code and ends the activity through finishOnError.
     */
    protected class ErrorMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "ErrorMessageHandler.handleMessage (" + msg.what + ")");
            mActivityContext.finishOnError(msg.what);
        }
    }

    /**
     * Runs on the state HandlerThread and hands each message to whichever state is current at
     * delivery time. Senders here use 0 engine opened, 1 preview started, 2 autofocus done, 3
     * picture taken, 7 picture saved, 8 wait over, 14 touch AE done and 100 surface created.
     */
    protected class StateMessageHandler extends Handler {

        public StateMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "got message..." + msg);

            if (mCurrentState != null) {
                mCurrentState.handleMessage(msg);
            }
        }
    }

    /**
     * Bound to the thread that created it, so MediaStore polling runs on that thread's looper.
     */
    protected class UriSearchingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (URI_SEARCHING_IMAGE_ID): {
                    searchLastImageContentUri();
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Turns the post-view RGBA bytes into ARGB ints for a thumbnail. Bytes R=0x10, G=0x20, B=0x30,
     * A=0xFF become 0xFF102030. In shutdown it returns at once, and capture mode 1 builds no
     * thumbnail.
     */
    private final class PostPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] postData, Camera camera) {
            Log.v(TAG, "PostPictureCallback.onPictureTaken E, postData.length : " + postData.length);
            if (mCurrentState.getId() == 6) {
                Log.v(TAG, "PostPictureCallback.onPictureTaken X : STATE_SHUTDOWN");
                return;
            }

            // convert RGBA bytes into ARGB pixels
            final int[] intData = new int[postData.length / 4];
            int MASK = 0x000000FF;
            for (int i = 0; i < postData.length / 4; i++) {
                int result = (postData[i * 4] & MASK) << 16;
                result += (postData[i * 4 + 1] & MASK) << 8;
                result += (postData[i * 4 + 2] & MASK);
                result += (postData[i * 4 + 3] & MASK) << 24;
                intData[i] = result;
            }

            if (mActivityContext.getCameraSettings().getCaptureMode() != 1) {
                mThumbnailUpdateThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap assumes the post-view buffer is exactly thumbnail width x
                        // height pixels, matching the thumbnail size pushed in resetPreviewSize.
                        Bitmap bmp = Bitmap.createBitmap(intData, mCurrentThumbnailWidth, mCurrentThumbnailHeight, Bitmap.Config.ARGB_8888);
                        int orientation = calculateOrientationForPicture(mOrientationOnTake);
                        mActivityContext.updateThumbnail(bmp, orientation);
                    }
                });

                mThumbnailUpdateThread.setName("ThumbnailUpdateThread");
                mThumbnailUpdateThread.start();
            }
            Log.v(TAG, "PostPictureCallback.onPictureTaken X");
        }
    }

    /**
     * Handles driver errors. In shutdown the camera is just closed. Server death ends the
     * activity, code 1000 is only logged, and code 0 removes a pending capture request. Unknown
     * errors restart the whole engine inline; any other code ends the activity. Nothing happens
     * when the activity is finishing.
     */
    public final class ErrorCallback implements android.hardware.Camera.ErrorCallback {
        private static final int CAMERA_ERROR_MSG_NO_ERROR = 0;
        private static final int CAMERA_ERROR_WRONG_FW = 1000;

        @Override
        public void onError(int error, android.hardware.Camera camera) {
            if (Util.DEBUG) {
                Log.e(TAG, "ErrorCallback.onError (" + error + ")");
            } else {
                Log.e(TAG, "ErrorCallback.onError (" + error + ")");
            }

            if (mCurrentState.getId() == 6) {
                closeCamera();
            } else if (mActivityContext != null && !mActivityContext.isFinishing()) {

                switch (error) {
                    case android.hardware.Camera.CAMERA_ERROR_SERVER_DIED:
                        mActivityContext.finishOnError(ERROR_MEDIA_SERVER_DIED);
                        break;
                    case CAMERA_ERROR_WRONG_FW:
                        Log.i(TAG, "onError : CAMERA_ERROR_WRONG_FW");
                        break;
                    case android.hardware.Camera.CAMERA_ERROR_UNKNOWN:
                        // Inline restart on the callback thread: the queue and its thread are
                        // stopped first, and then close, open, wait, post-init, all parameters,
                        // shooting mode, state 2 and start preview run in order. Waiting for the
                        // preview thread before restarting the queue thread keeps queued requests
                        // from racing the restart. In debug builds the activity is also told to
                        // finish.
                        Log.e(TAG, "!!!Camera retry!!! - start!!!");

                        if (Util.DEBUG) {
                            mActivityContext.finishOnError(ERROR_PREVIEW_TIMEOUT);
                        }

                        if (getCurrentStateHandler().getId() == 4) {
                        }

                        clearRequest();
                        mRequestQueue.quitSafely(true);

                        doStopEngineSync();
                        doStartEngineAsync();
                        waitForEngineStartingThread();
                        doPostInitSync();

                        doSetAllParamsSync();
                        doChangeParameterSync(1, mActivityContext.getCameraSettings().getShootingMode());
                        changeEngineState(2);

                        doStartPreviewAsync();

                        waitForStartPreviewThreadComplete();

                        mRequestQueue.startRequestHandlerThread();

                        Log.e(TAG, "!!!Camera retry!!! before return");
                        break;
                    case CAMERA_ERROR_MSG_NO_ERROR:
                        if (mRequestQueue.searchRequest(6)) {
                            mRequestQueue.removeRequest(6);
                        }
                        break;
                    default:
                        mActivityContext.finishOnError(ERROR_UNKOWN_CALLBACK_FROM_DEVICE);
                        break;
                }
            }
        }
    }

    /**
     * Opens the configured camera id, retrying by recursion on failure. A policy refusal gives up
     * without an error message. After success the error callback is set, parameters are fetched
     * (null fails with ERROR_CAMERA_OPEN) and display orientation is applied. Runs on
     * mOpenCameraThread.
     */
    private void openCameraDevice() {
        StreamlineAnnotate.annotate(0, "openCameraDevice");
        StreamlineAnnotate.marker("openCameraDevice");
        Log.v(TAG, "opening camera device...");

        Log.e("AXLOG", "HW Open**StartU[" + System.currentTimeMillis() + "]**");

        try {
            final int type = mCameraSettings.getCameraId();
            Log.i(TAG, "openCamera - cameraId: " + type);

            mCameraSettings.initializeCameraMode(type);
            mCameraDevice = CameraHolder.openCamera(mActivityContext, type);

        } catch (CameraHolder.CameraPolicyException policyError) {
            mRetry = 0;
            Log.e(TAG, "Security policy restricts use of Camera.");
            return;
        } catch (Exception cameraError) {
            mRetry++;

            if (mCameraDevice == null && mRetry < OPEN_RETRY_NUMBER) {
                Log.v(TAG, "service cannot connect. retry " + mRetry);

                // A pausing activity stops the retries; mRetry is left as it is and the camera
                // stays null.
                if (mActivityContext.mIsPausing) {
                    Log.v(TAG, "quit retry right now by pausing main activity");
                    return;
                }
                {
                    try {
                        Thread.sleep(mRetry * 100);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                openCameraDevice();
            }

            // When a nested attempt succeeded, that call already did the setup below, so this
            // level returns.
            if (mCameraDevice != null) {
                return;
            }

            if (mCameraDevice == null && mRetry >= OPEN_RETRY_NUMBER) {
                Log.e(TAG, "service cannot connect. critical exception occured.");
                mRetry = 0;
                mErrorMessageHandler.sendEmptyMessage(ERROR_CAMERA_OPEN);
                return;
            } else if (mCameraDevice == null && mRetry < OPEN_RETRY_NUMBER) {
                return;
            }
        }
        mRetry = 0;

        if (mCameraDevice != null) {
            mCameraDevice.setErrorCallback(mErrorCallback);
            Log.v(TAG, "camera device is opened.");

            mParameters = mCameraDevice.getParameters();

            if (mParameters == null) {
                Log.e(TAG, "CameraParameters is null");
                mErrorMessageHandler.sendEmptyMessage(ERROR_CAMERA_OPEN);
                return;
            }
            setCameraDisplayOrientation();
        }

        Log.e("AXLOG", "HW Open**EndU[" + System.currentTimeMillis() + "]**");

        StreamlineAnnotate.end(0);
    }

    /**
     * Cancels the activity's pending AF messages and wait timer. During a capture or preview start
     * the focus state is cleared and AE/AWB unlocked instead. A focus mode of 0 does nothing.
     * Otherwise one autofocus request (5) is queued if none is present.
     */
    public final void scheduleAutoFocus() {
        Log.v(TAG, "scheduleAutoFocus");

        if (mActivityContext == null) {
            Log.e(TAG, "scheduleAutoFocus:context is null");
        } else {
            mActivityContext.removeAFmessage();
            mActivityContext.stopAFWaitTimer();

            if (isCapturing() || isStartingPreview()) {
                Log.e(TAG, "scheduleAutoFocus is skipped");
                clearFocusState();
                unlockAEAWB();

            } else if (mCameraSettings.getCameraFocusMode() == 0) {
                Log.e(TAG, "scheduleAutoFocus - current focus mode is off");
            } else {
                if (!isAutoFocusing()) {
                    if (mRequestQueue != null) {
                        mRequestQueue.removeRequest(5, false);
                        mRequestQueue.addRequest(CeRequest.obtainCeRequest(5, null));
                    } else {
                        Log.e(TAG, "scheduleAutoFocus:mRequestQueue is null");
                    }

                    m_bRestartTouchAF = false;
                }
            }
        }
    }

    /**
     * Queues change request 7. The request codes used by the schedule methods are 0 start engine,
     * 1 stop engine, 2 post-init, 3 start preview, 4 stop preview, 5 autofocus, 6 capture, 7
     * change, 8 set raw, 10 set all, 13 wait, 24 back, 31 multiple, 46 shutter sound and 60 touch
     * AE.
     */
    public final void scheduleChangeParameter(int key, int val) {
        Log.v(TAG, "scheduleChangeParameter key=" + key + " value=" + val);
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(7, new CeSettingsParameter(key, val)));
    }

    public final void schedulePostInit() {
        Log.v(TAG, "schedulePostInit");
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(2, null));
    }

    public void scheduleProcessBack() {
        Log.v(TAG, "scheduleProcessBack");
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(24, null));
    }

    public final void scheduleSetAllParams() {
        Log.v(TAG, "scheduleSetAllParams");
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(10, null));
    }

    public final void scheduleSetParameter(String key, String val) {
        Log.v(TAG, "scheduleSetParameter");
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(8, new CeSemCameraParameter(key, val)));
    }

    public final void scheduleSetMultipleParameters(Camera.Parameters params) {
        Log.v(TAG, "scheduleSetMultipleParameters");
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(31, params));
    }

    public final void scheduleStartEngine() {
        Log.v(TAG, "scheduleStartEngine");
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(0, null));
    }

    /**
     * Guarded because surface callbacks can arrive before or after the queue exists.
     */
    public final void scheduleStartPreview() {
        Log.v(TAG, "scheduleStartPreview");

        if (mRequestQueue != null) {
            mRequestQueue.addRequest(CeRequest.obtainCeRequest(3, null));
        }
    }

    public final void scheduleStopEngine() {
        Log.v(TAG, "scheduleStopEngine");
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(1, null));
    }

    public final void scheduleStopPreview() {
        Log.v(TAG, "scheduleStopPreview");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(4, null));
    }

    /**
     * A capture request already queued makes this call a no-op, so repeated shutter presses
     * produce a single capture.
     */
    public void scheduleTakePicture() {
        Log.v(TAG, "scheduleTakePicture");

        if (this.mRequestQueue.searchDuplicateRequest(6)) {
            Log.v(TAG, "scheduleTakePicture - Now capturing, retun capture request.");
            return;
        }
        this.mRequestQueue.addRequest(CeRequest.obtainCeRequest(6, null));
    }

    public final void scheduleWait(int milisec) {
        Log.v(TAG, "scheduleWait: " + milisec + "mili seconds");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(13, milisec));
    }

    public final void scheduleTouchAE() {
        Log.v(TAG, "scheduleTouchAE");
        mRequestQueue.addRequest(CeRequest.obtainCeRequest(60, null));
    }

    /**
     * Switches metering to the touch variant of the current mode and uses the last touch position
     * as the metering area, then pushes and marks touch AE active. The activity is updated with
     * the current touch position, which is read through a different getter. The camera must be
     * open.
     */
    public void doTouchAE() {
        Log.v(TAG, "doTouchAE");
        int currentMetering = mCameraSettings.getCameraExposureMeter();

        mParameters.set(CameraSettings.getModeString(11), CameraSettings.getTouchMeteringModeString(currentMetering));
        mParameters.setMeteringAreas(getTouchAEPosition(mActivityContext.getLastTouchAfAePosition().x, mActivityContext.getLastTouchAfAePosition().y));

        setDeviceParameters(mParameters);

        mIsTouchAEActive = true;

        mActivityContext.updateTouchAEPosition(mActivityContext.getCurrentTouchAfAePosition().x, mActivityContext.getCurrentTouchAfAePosition().y, true);
    }

    /**
     * Restores the normal metering mode, clears the areas and unlocks AE/AWB in mParameters; it
     * pushes only if needUpdate is true and leaves mIsTouchAEActive unchanged.
     */
    public void resetTouchAE(boolean needUpdate) {
        Log.v(TAG, "resetTouchAE");

        if (mParameters != null) {
            int currentMetering = mCameraSettings.getCameraExposureMeter();
            mParameters.set(CameraSettings.getModeString(11), CameraSettings.getExposuremeterString(currentMetering));

            mParameters.setMeteringAreas(null);

            setAEAWBLockParameter(false);

            if (needUpdate) {
                setDeviceParameters(mParameters);
            }
        }
    }

    /**
     * Sends message 14 to the current state.
     */
    public void touchAECompleted() {
        mStateMessageHandler.sendEmptyMessage(14);
    }

    /**
     * Looks the last title up in MediaStore. A hit builds the content URI from _ID, notifies the
     * activity, broadcasts the picture and records its path. A miss polls again after 30 ms while
     * a capture is in progress, with no retry limit, and otherwise reports completion. A null
     * cursor also reports completion.
     */
    public void searchLastImageContentUri() {

        if (mUriSearchingHandler != null) {
            String lastCapturedImageFile = "title = ?";
            Cursor imageSearchCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, lastCapturedImageFile, new String[]{String.valueOf(mLastCapturedTitle)}, null);

            if (imageSearchCursor != null) {

                if (imageSearchCursor.moveToFirst()) {
                    final int idIndex = imageSearchCursor.getColumnIndex(MediaStore.Images.Media._ID);
                    final int dataIndex = imageSearchCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    mLastContentUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + imageSearchCursor.getString(idIndex));
                    mActivityContext.onSearchingLastContentUriCompleted();
                    Util.broadcastNewPicture(mActivityContext, mLastContentUri);
                    mLastCapturedFilePath = imageSearchCursor.getString(dataIndex);
                    imageSearchCursor.close();
                } else {
                    if (mCaptureInitiated) {
                        if (mUriSearchingHandler == null) {
                            imageSearchCursor.close();
                            return;
                        }
                        mUriSearchingHandler.removeMessages(URI_SEARCHING_IMAGE_ID);
                        mUriSearchingHandler.sendEmptyMessageDelayed(URI_SEARCHING_IMAGE_ID, URI_SEARCHING_INTERVAL);
                    } else {
                        mActivityContext.onSearchingLastContentUriCompleted();
                    }
                    imageSearchCursor.close();
                }
            } else {
                mActivityContext.onSearchingLastContentUriCompleted();
            }
        }
    }

    /**
     * Changes the AWB lock in mParameters only when the driver reports support, and never pushes
     * itself.
     */
    public void setAWBLockParameter(boolean enable) {
        Log.v(TAG, "setAWBLockParameter : " + enable);

        if (mParameters != null && mAwbLockSupported == true) {
            mParameters.setAutoWhiteBalanceLock(enable);
        }
    }

    /**
     * Each supported lock is written separately. When only one is supported, bIsAeAwbLocked still
     * follows the call; when neither is, the flag keeps its old value.
     */
    public void setAEAWBLockParameter(boolean enable) {
        Log.v(TAG, "setAEAWBLockParameter : " + enable);
        if (mParameters != null) {
            if (mAeLockSupported) {
                mParameters.setAutoExposureLock(enable);
                bIsAeAwbLocked = enable;
            }
            if (mAwbLockSupported) {
                mParameters.setAutoWhiteBalanceLock(enable);
                bIsAeAwbLocked = enable;
            }
        }
    }

    /**
     * Locks and pushes at once, so exposure and white balance stay fixed through the focus and
     * capture that follow.
     */
    public void lockAEAWB() {
        if (mParameters != null && mCameraDevice != null) {
            setAEAWBLockParameter(true);
            setDeviceParameters(mParameters);
        }
    }

    /**
     * Skipped while touch AE is active, so a touch-metered lock survives focus cancels and
     * captures until resetTouchAE releases it.
     */
    public void unlockAEAWB() {
        if (mParameters != null && !isTouchAEActive() && mCameraDevice != null) {
            setAEAWBLockParameter(false);
            setDeviceParameters(mParameters);
        }
    }

    public void lockAWB() {
        if (mParameters != null) {
            setAWBLockParameter(true);
            setDeviceParameters(mParameters);
        }
    }

    public void unlockAWB() {
        if (mParameters != null) {
            setAWBLockParameter(false);
            setDeviceParameters(mParameters);
        }
    }

    /**
     * A missing key gives null, which counts as unsupported.
     */
    private boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params) {
        String str = params.get(AUTO_WHITE_BALANCE_LOCK_SUPPORTED);
        return "true".equals(str);
    }

    private boolean isAutoExposureLockSupported(Camera.Parameters params) {
        String str = params.get(AUTO_EXPOSURE_LOCK_SUPPORTED);
        return "true".equals(str);
    }

    private boolean getConstantGrowthRateZoomSupported(Camera.Parameters params) {
        String str = params.get("constant-growth-rate-zoom-supported");
        return "true".equals(str);
    }

    public boolean isConstantGrowthRateZoomSupported() {
        return mIsConstantGrowthRateZoomSupported;
    }


    /**
     * Reads the fraction from fresh driver parameters; any exception, including a missing key,
     * falls back to the built-in fraction 227/100.
     */
    public int[] getMaxaperture() {
        int[] maxaperture = new int[2];
        try {
            maxaperture[0] = mCameraDevice.getParameters().getInt("maxaperture-value-numerator");
            maxaperture[1] = mCameraDevice.getParameters().getInt("maxaperture-value-denominator");
        } catch (Exception e) {
            maxaperture[0] = 227;
            maxaperture[1] = 100;
            Log.e(TAG, "unable to get Maxaperture");
        }
        return maxaperture;
    }

    /**
     * Returns null when the key is missing or the parameters cannot be read.
     */
    public String getUniqueID() {
        String imageUniqueId;
        try {
            imageUniqueId = mCameraDevice.getParameters().get("imageuniqueid-value");

            if (imageUniqueId == null) {
                Log.e(TAG, "unable to get UniqueID");
            }
        } catch (Exception e) {
            imageUniqueId = null;
            Log.e(TAG, "unable to get UniqueID(Exception)");
        }
        return imageUniqueId;
    }

    /**
     * Angles are cut to whole degrees and then stored as floats, so 63.7 becomes 63.0; a missing
     * key makes Float.parseFloat throw.
     */
    public float[] getViewAngle() {
        float tempfloat = Float.parseFloat(mParameters.get("vertical-view-angle"));
        int vertical = (int) tempfloat;
        tempfloat = Float.parseFloat(mParameters.get("horizontal-view-angle"));
        int horizontal = (int) tempfloat;
        float[] viewAngle = {vertical, horizontal};
        Log.v(TAG, "getViewAngle verticalAngle " + vertical + " horizontalAngle " + horizontal);

        return viewAngle;
    }

    /**
     * Reads the first line of the check file; exactly "NG" gives false. A missing or unreadable
     * file also gives false, and any other content, including an empty file, gives true.
     */
    public boolean checkEVTorCalError() {

        boolean isGood = true;

        String fileName = "/sys/class/camera/rear/rear_checkfw_user";
        String fwInfo = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);

            fwInfo = br.readLine();

            br.close();
            fr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fr != null) fr.close();
                if (br != null) br.close();
            } catch (Exception err) {
                err.printStackTrace();
            }
            return false;
        }

        if ("NG".equals(fwInfo)) {
            isGood = false;
            Log.e(TAG, "EVT or Cal error. please change your test device.");
        }

        return isGood;
    }

    /*************************** for models */
    public boolean isNeedUpdate() {
        // Short-circuit order is required: loadVersionsFromCheckFile must fill versionIsp and
        // versionPhone before isIspVersionHigher reads them.
        return isFileExists() && loadVersionsFromCheckFile() && isIspVersionHigher();
    }

    public boolean isFileExists() {
        File file = new File(mCheckFileName);
        if (file.exists()) {
            Log.i(TAG, "User Firmware file exists");
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first line must be at least two space-separated tokens, each exactly 11 characters long;
     * the first is stored as versionIsp and the second as versionPhone. Any read or parse problem
     * returns false and may leave the earlier values in place.
     */
    public boolean loadVersionsFromCheckFile() {
        String fileName = mCheckFileName;
        FileReader fr = null;
        BufferedReader br = null;
        String fwInfo = null;

        try {
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);

            fwInfo = br.readLine();

            br.close();
            fr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fr != null) fr.close();
                if (br != null) br.close();
            } catch (Exception err) {
                err.printStackTrace();
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "file reading error");
            return false;
        }

        // split data: "<isp version> <phone version>"
        try {
            if (fwInfo == null) {
                Log.e(TAG, "loadVersionsFromCheckFile() - can not get the FW info");
                return false;
            }
            Log.e(TAG, "loadVersionsFromCheckFile() - FW info[" + fwInfo + "]");

            StringTokenizer st = new StringTokenizer(fwInfo, " ", false);

            if (st.countTokens() < 2) {
                Log.e(TAG, "invalid FW Info!");
                return false;
            }

            versionIsp = st.nextToken();
            versionPhone = st.nextToken();

            Log.e(TAG, "loadVersionsFromCheckFile() , versionIsp length = " + versionIsp.length() + " versionPhone length = " + versionPhone.length());

            if (versionIsp.length() != 11 || versionPhone.length() != 11) {
                Log.e(TAG, "firmware version length is wrong. cannot read version data");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "file reading error");
            return false;
        }
        return true;
    }

    /**
     * Compares characters 7 to 10 of both versions as strings. An update is needed only when the
     * ISP version starts with the prefix checked below and its suffix sorts before the phone's,
     * e.g. "0100" against "0200". A suffix with other characters disables the comparison.
     */
    public boolean isIspVersionHigher() {
        Log.e(TAG, "isIspVersionHigher() - FW versionIsp [" + versionIsp + "] FW versionPhone [" + versionPhone + "]");

        boolean isNeedUpdate = false;
        String versionIspSubstart = versionIsp.substring(0, 3);
        String versionIspSub = versionIsp.substring(7, 11);
        String versionPhoneSub = versionPhone.substring(7, 11);

        if (!versionPhoneSub.matches("[0-9|a-z|A-Z|]*")) {
            versionPhoneSub = null;
        }

        if (!versionIspSub.matches("[0-9|a-z|A-Z|]*")) {
            versionIspSub = null;
        }

        if (versionPhoneSub != null && versionIspSub != null) {

            if ((versionIspSubstart.equals("S13"))) {
                if ((versionIspSub.compareTo(versionPhoneSub) >= 0)) {
                    Log.e(TAG, "11111 versionIspSubend >=  not update ");
                } else {
                    Log.e(TAG, "11111 versionIspSubend < - update ");
                    isNeedUpdate = true;
                }
            }
        }
        return isNeedUpdate;
    }

    /**
     * Creates the storage-0 temp directory and ends the activity if it neither exists nor can be
     * made.
     */
    public void checkShotAndMoreDumpDir() {
        String saveDirName = ImageEncodeUtils.getImageTempDir(0);
        File cameraDir = new File(saveDirName);

        if (!cameraDir.exists() && !cameraDir.mkdirs()) {
            Log.d(TAG, "Fail to Create Directory: " + saveDirName);
            mActivityContext.finishOnError(ERROR_UNKNOWN_EXCEPTION);
        }
    }

    public void checkDirectory(String dir) {
        if (dir != null) {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }
    }

    /**
     * Creates the temp directory for the current storage setting; a failed mkdirs is not reported.
     */
    public void checkSaveDirectory() {
        String saveDirName = ImageEncodeUtils.getImageTempDir(mActivityContext.getCameraSettings().getStorage());
        File cameraDir = new File(saveDirName);

        if (!cameraDir.exists()) {
            cameraDir.mkdirs();
        }
    }

    public boolean isOverHeated() {
        return false;
    }


    /**
     * Handles the shutter flow and saving on behalf of the engine: release events become a queued
     * autofocus and capture, and the JPEG is then written on a worker thread and its result handed
     * to the activity by shooting mode. It keeps its own copies of mode, storage and flash, which
     * the engine updates as settings change.
     */
    private class ShootingModeManager {
        private int mCurrentShootingMode;
        public int mStorage;
        public int mFlashMode;
        private int mContinuousFileSequence = 1;
        private ContentResolver mContentResolver = null;

        public ShootingModeManager() {
            mCurrentShootingMode = mCameraSettings.getShootingMode();
            mStorage = mCameraSettings.getStorage();
            mFlashMode = mCameraSettings.getFlashMode();
        }

        public void setContentResolver(ContentResolver cr) {
            mContentResolver = cr;
        }

        public void handleShutterEvent() {
            if (!isCapturing() && mCurrentState.getId() == 4) {
                int shootingMode = mCameraSettings.getShootingMode();
                Log.v(TAG, "handleShutterEvent" + shootingMode);
            } else {
                Log.e(TAG, "handleShutterEvent - isCapturing:" + CommonEngine.this.isCapturing()
                        + " current state:" + mCurrentState.getId());
            }
        }

        /**
         * Acts only in previewing state 4 with no capture or preview start pending. Document mode
         * shows the progress timer unless capture mode is 1, and then falls through to the same
         * single-shot path as the text, QR-code, color-pattern and dictionary modes.
         */
        public void handleShutterReleaseEvent() {
            Log.i(TAG, "handleShutterReleaseEvent - mFocusState: " + mFocusState);

            if (CommonEngine.this.isCapturing() || CommonEngine.this.isStartingPreview()) {
                Log.i(TAG, "handleShutterReleaseEvent returning..");
                return;
            }

            if (mCurrentState.getId() != 4) {
                Log.i(TAG, "Wrong state for take picture: " + mCurrentState.getId());
                return;
            }

            int shootingMode = mCameraSettings.getShootingMode();

            switch (shootingMode) {
                case CameraSettings.SHOOTINGMODE_DOC:
                    if (mActivityContext.getCameraSettings().getCaptureMode() != 1) {
                        mActivityContext.showCaptureProgressTimer();
                    }

                case CameraSettings.SHOOTINGMODE_TEXT:
                case CameraSettings.SHOOTINGMODE_QRCODE:
                case CameraSettings.SHOOTINGMODE_COLORPATTERN:
                case CameraSettings.SHOOTINGMODE_DICTIONARY:
                    handleSingleShutter();
                    break;
                default:
                    break;
            }
        }

        /**
         * Without a half-press or touch focus, AE/AWB or AWB alone is locked as the settings
         * require, and a back camera queues autofocus before the capture request; the queue then
         * runs focus first. Audio playback is paused for the capture.
         */
        public void handleSingleShutter() {
            Log.e("AXLOG", "Shot2Shot-CaptureSequenceStart**Point[" + System.currentTimeMillis() + "]**");

            if (!bIsHalfShutter && !getTouchAutoFocusActive()) {

                if (mCameraSettings.needToLockAEAWB()) {
                    lockAEAWB();
                } else if (mCameraSettings.needToLockAWB()) {
                    lockAWB();
                }

                if (mCameraSettings.isBackCamera()) {
                    scheduleAutoFocus();
                }
            }

            if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC) {
                scheduleTakePicture();
            } else {
                scheduleTakePicture();
            }

            mActivityContext.pauseAudioPlayback();
        }

        /**
         * Clears touch-focus state after a capture. With touch AE inactive, touch focus restarts
         * its 3 s reset timer; otherwise continuous AF is cancelled unless the setting says to
         * keep it. AE/AWB is then unlocked and the half-shutter state cleared.
         */
        public void onPictureTaken(byte[] jdata, Camera camera) {
            // Save the picture in a thread so that the preview can be resumed without waiting.

            startSavePicture(jdata, camera);

            mStateMessageHandler.sendEmptyMessage(3);
            if (!isTouchAEActive()) {
                // Touch AF: restart the reset timer
                if (getTouchAutoFocusActive()) {
                    startResetTouchFocusTimer(DELAY_TIME_TO_RESET_TOUCH_FOCUS);
                } else {
                    if (!mCameraSettings.doNotResumeContinousAFOnPictureTaken()) {
                        cancelAutoFocus();
                    }
                }
            }

            unlockAEAWB();
            bIsHalfShutter = false;
        }

        /**
         * Counts the thread under the engine lock and sends message 7 once storeImage returns,
         * whether or not the write succeeded. Only the newest thread is kept in
         * mPictureSavingThread.
         */
        private void startSavePicture(final byte[] jdata, final Camera camera) {
            mPictureSavingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (CommonEngine.this) {
                        mNumberOfPictureSavingThread++;
                    }

                    Log.e("AXLOG", "Shot2Shot-storeImage**StartU[" + System.currentTimeMillis() + "]**");
                    storeImage(jdata);
                    Log.e("AXLOG", "Shot2Shot-storeImage**EndU[" + System.currentTimeMillis() + "]**");

                    mStateMessageHandler.sendEmptyMessage(7);

                    synchronized (CommonEngine.this) {
                        mNumberOfPictureSavingThread--;
                    }

                    Log.e("AXLOG", "Shot2Shot-ImageSavingEnd**Point[" + System.currentTimeMillis() + "]**");
                }
            });
            mPictureSavingThread.setName("pictureSavingThread");
            mPictureSavingThread.start();
        }

        /**
         * Also sets mDateTaken and mLastCapturedTitle, which storeImage and
         * searchLastImageContentUri rely on.
         */
        private String createImageFileName() {
            GregorianCalendar g = new GregorianCalendar();
            Time time = new Time();
            TimeZone tz = TimeZone.getTimeZone(time.timezone);
            g.setTimeZone(tz);
            long dateTaken = g.getTimeInMillis();

            mDateTaken = dateTaken;

            final String baseName = ImageEncodeUtils.createName(dateTaken);
            mLastCapturedTitle = baseName;
            final String filename = baseName + ".jpg";
            return filename;
        }

        private String getImageSavingDir() {
            String saveDirName = null;

            if (mCameraSettings != null) {
                saveDirName = ImageEncodeUtils.getImageTempDir(mCameraSettings.getStorage());
            }
            return saveDirName;
        }

        /**
         * Adds a counter before a .jpg extension until the name is free: if "A.jpg" exists the
         * result is "A(0).jpg", then "A(1).jpg". The name is returned, not the path.
         */
        private String regenerateFileNameIfExists(String fileName, String saveDirName, String fullFileName) {
            File f = new File(fullFileName);
            String newFilePath;
            String newFileName;
            int filenumber = 0;
            newFileName = fileName;
            while (f.exists()) {
                String baseName = removeFileExtension(fileName);
                newFileName = baseName + "(" + filenumber++ + ")" + ".jpg";
                newFilePath = saveDirName + "/" + newFileName;
                Log.e(TAG, "New file name created : " + newFileName);
                f = new File(newFilePath);
            }

            return newFileName;
        }

        /**
         * Only the last dot counts: "a.b.jpg" becomes "a.b", and a name without a dot is returned
         * as it is.
         */
        private String removeFileExtension(String filename) {
            int idxOfDot = filename.lastIndexOf('.');

            if (idxOfDot == -1) {
                return filename;
            }

            return filename.substring(0, idxOfDot);
        }

        private boolean saveToFile(String directory, String fileName, long date, byte[] jpegdata) {
            Log.e("AXLOG", "AddImage - Write file**StartU[" + System.currentTimeMillis() + "]**");

            boolean bSuccess = ImageEncodeUtils.addImage(directory, fileName, date, null, jpegdata);

            Log.e("AXLOG", "AddImage - Write file**EndU[" + System.currentTimeMillis() + "]**");

            Log.v(TAG, "saveToFile bSuccess: " + bSuccess);
            return bSuccess;
        }

        /**
         * Stores decoded capture data scaled for the viewfinder size; running out of memory leaves
         * no capture data instead of failing the save.
         */
        private void makeNewCaptureData(byte[] jdata) {
            try {
                mLastCaptureData = new ImageUtils();
                mLastCaptureData.setCaptureData(jdata, GLUtil.calculateSampleSize((int) Math.sqrt(
                        CameraResolution.getIntWidth(mCameraSettings.getCameraResolution()) *
                                CameraResolution.getIntHeight(mCameraSettings.getCameraResolution())),
                        (int) Math.sqrt(mOriginalViewFinderWidth * mOriginalViewFinderHeight)));
            } catch (java.lang.OutOfMemoryError err) {
                Log.w(TAG, "Out of memory while creating bitmap.");
                clearCaptureImageData();
            }
        }

        /**
         * Builds the MediaStore row from the name, date, resolution and given orientation, adding
         * EXIF latitude and longitude when present. mLastCapturedFilePath must already point at
         * the file. Database-full and rejected inserts are handled without throwing.
         */
        private void insertToDB(String saveDirName, String filename, long date, int orientationForPicture) {
            Uri fileUri;
            final int height = CameraResolution.getIntHeight(mCameraSettings.getCameraResolution());
            final int width = CameraResolution.getIntWidth(mCameraSettings.getCameraResolution());

            ContentValues values = new ContentValues(9);
            values.put(MediaStore.Images.Media.TITLE, removeFileExtension(filename));
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.DATE_TAKEN, date);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, mLastCapturedFilePath);

            ExifInterface exif = null;
            try {
                exif = new ExifInterface(saveDirName + "/" + filename);
            } catch (IOException ex) {
                Log.e(TAG, "Could not read exif tags from : " + ex);
            }

            if (exif != null) {
                // if exif data exist
                float[] latlng = new float[2];
                if (exif.getLatLong(latlng)) {
                    values.put(MediaStore.Images.Media.LATITUDE, latlng[0]);
                    values.put(MediaStore.Images.Media.LONGITUDE, latlng[1]);
                }

                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            }

            values.put(MediaStore.Images.Media.HEIGHT, height);
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.ORIENTATION, orientationForPicture);
            values.put("langagecode", Locale.getDefault().toString());

            try {
                Log.e("AXLOG", "DB Insert**StartU[" + System.currentTimeMillis() + "]**");
                fileUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Log.e("AXLOG", "DB Insert**EndU[" + System.currentTimeMillis() + "]**");

                if (SemGateConfig.isGateEnabled()) {
                    Log.i("GATE", "<GATE-M>"
                            + "PICTURE_TAKEN"
                            + " : " + mLastCapturedFilePath
                            + " </GATE-M>");
                }

                //File saved notification
                ImageUtils.setImageSize(mContentResolver, fileUri, new File(saveDirName, filename).length());

                mLastContentUri = fileUri;
                Util.broadcastNewPicture(mActivityContext, mLastContentUri);
            } catch (SQLiteFullException sqliteFullException) {
                Log.e(TAG, "Not enough space in database");
                android.widget.Toast.makeText(mActivityContext, R.string.low_database_storage_view_text, 0).show();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ContentResolver insert failed");
            }
        }

        /**
         * Synchronized on the manager, so overlapping saves run one after another. Name, dedupe,
         * write and path recording happen in that order. A failed write asks the main thread to
         * switch storage. A success passes the file to the activity by shooting mode and sets
         * mCaptureInitiated so URI polling continues.
         */
        private synchronized boolean storeImage(byte[] jdata) {
            String filename = createImageFileName();
            String saveDirName = getImageSavingDir();
            String fullFileName = saveDirName + "/" + filename;

            // if there is a file, change file name.
            filename = regenerateFileNameIfExists(filename, saveDirName, fullFileName);
            mLastCapturedFilePath = saveDirName + "/" + filename;

            boolean bSuccess = saveToFile(saveDirName, filename, mDateTaken, jdata);
            clearCaptureImageData();

            if (!bSuccess) {
                mMainHandler.sendEmptyMessage(CHANGE_STORAGE_TO_PHONE_MEMORY);
            } else {
                int orientationForPicture = calculateOrientationForPicture(getOrientationOnTake());

                if (mCameraSettings != null && mActivityContext != null) {
                     if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC) {
                            mActivityContext.saveEnhancementImage(jdata, mLastCapturedFilePath, orientationForPicture);
                        }
                        else if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_TEXT) {
                            mActivityContext.saveImageCompleted(mLastCapturedFilePath, orientationForPicture, 150);
                        } else {
                            mActivityContext.saveImageCompleted(mLastCapturedFilePath, orientationForPicture);
                        }
                }
                mCaptureInitiated = true;
            }

            return bSuccess;
        }

        public void setStorage(int storage) {
            mStorage = storage;
        }

        /**
         * Only stores the mode; the driver value is set in doChangeParameterSync.
         */
        public void setShootingMode(int shootingMode) {
            mCurrentShootingMode = shootingMode;

            if (mCameraDevice != null) {
                Log.v(TAG, "current shootingMode = " + mCameraSettings.getShootingMode() + ", set shootingMode = " + shootingMode);
            }
        }

        public void setFlashMode(int flashMode) {
            mFlashMode = flashMode;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////// Camera Listener ///////////////////////////////////////
    /////////////////////////////////////////////Focus Callback ///////////////////////////////////////

    private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

        /**
         * Ignored while the activity is being destroyed. In shutdown, a pending autofocus request
         * at the head closes the camera. Otherwise the result becomes FOCUS_SUCCESS or FOCUS_FAIL,
         * a touch lock is released when the shutter is not pressed, and the reset timer is
         * started. AF-done (2) is sent only when autofocus heads the queue.
         */
        @Override
        public void onAutoFocus(boolean msg, android.hardware.Camera camera) {
            Log.v(TAG, "AutoFocusCallback.onAutoFocus : msg[" + msg + "] focusState[" + mFocusState + "]");

            Log.e("AXLOG", "Shot2Shot-Autofocus**EndU[" + System.currentTimeMillis() + "]**");

            if (mActivityContext == null || mActivityContext.isActivityDestoying()) {
                return;
            }

            if (mCurrentState.getId() == 6) {
                if (mRequestQueue.firstElement() != null &&
                        mRequestQueue.firstElement().getRequest() == 5) {
                    if (mCameraDevice != null) {
                        closeCamera();
                    }
                }
            } else {
                if (msg == true) {
                    if (getTouchAutoFocusActive() && !mActivityContext.isShutterPressed() && isAeAwbLocked()) {
                        unlockAEAWB();
                    }
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    if (getTouchAutoFocusActive() && !mActivityContext.isShutterPressed() && isAeAwbLocked()) {
                        unlockAEAWB();
                    }
                    mFocusState = FOCUS_FAIL;
                }

                // Touch AF completed without shutter press: start the reset touch focus timer
                if (!mActivityContext.isShutterPressed() && getTouchAutoFocusActive() && !isTouchAEActive() && !mActivityContext.mIsDivideAFStarted) {
                    if (mForceTouchFocusingAfterCapturing) {
                        mForceTouchFocusingAfterCapturing = false;
                        startResetTouchFocusTimer(DELAY_TIME_TO_RESET_TOUCH_FOCUS_AFTER_CAPTURING);
                    } else {
                        startResetTouchFocusTimer(DELAY_TIME_TO_RESET_TOUCH_FOCUS);
                    }
                }

                if (mRequestQueue.isFirstRequest(5)) {
                    mStateMessageHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// Inner class for request /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static class CeSettingsParameter {
        /**
         * Unchangeable menu id and mode id pair carried by change request 7 and read by
         * doChangeParameterSync.
         */
        private final int mKey;
        private final int mValue;

        public CeSettingsParameter(int key, int val) {
            mKey = key;
            mValue = val;
        }

        public int getKey() {
            return mKey;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Raw string key and value carried by set-parameter request 8 and written as they are by
     * doSetParameterSync.
     */
    public static class CeSemCameraParameter {
        private final String mKey;
        private final String mValue;

        public CeSemCameraParameter(String key, String val) {
            mKey = key;
            mValue = val;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Every frame sets the flag, and unless the help overlay is showing it is passed to the
     * recognition listener with the preview size and the picture rotation for the last
     * orientation.
     */
    class CameraPreviewCallback implements android.hardware.Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
            mIsFinishOneShotPreviewCallback = true;
            if (mActivityContext != null && mRecogStateChangedListener != null) {
                if (!mActivityContext.isShowingOverlayHelp()) {
                    int orientation = calculateOrientationForPicture(getLastOrientation());
                    mRecogStateChangedListener.onPreviewRecognitionStateChanged(data, mPreviewWidth, mPreviewHeight, orientation);
                }
            }
        }
    }

    /**
     * Capture mode 1 stops preview before anything else. In shutdown the JPEG is only saved.
     * Otherwise the shooting-mode flow runs and audio resumes. A document capture outside mode 1
     * restarts preview, either with a full engine restart on the matching model or with a plain
     * restart followed by a forced center focus 500 ms later.
     */
    private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {
        public JpegPictureCallback() {
        }

        @Override
        public void onPictureTaken(byte[] jdata, android.hardware.Camera camera) {
            Log.v(TAG, "JpegPictureCallback.onPictureTaken");

            Log.e(  "AXLOG", "Shot2Shot-TakePicture**EndU[" + System.currentTimeMillis() + "]**");

            if (mActivityContext.getCameraSettings().getCaptureMode() == 1 &&
                    (mCurrentState.getId() != 0)) {
                doStopPreviewSync();
            }

            if (mCurrentState.getId() == 6) {
                mShootingModeManager.startSavePicture(jdata, camera);
            } else {
                if(mActivityContext.isTouchToCaptureStarted()){
                    mActivityContext.setTouchToCaptureStarted(false);
                }

                mShootingModeManager.onPictureTaken(jdata, camera);

                mActivityContext.resumeAudioPlayback();

                if (mCameraSettings != null) {
                    if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC &&
                            mCameraSettings.getCaptureMode() != 1) {
                        if (needRestartCameraAfterCapturing()) {
                            Log.v(TAG, "restart camera after capturing");

                            doStopEngineSync();
                            doStartEngineAsync();
                            waitForEngineStartingThread();
                            doPostInitSync();

                            doSetAllParamsSync();
                            doChangeParameterSync(1, mActivityContext.getCameraSettings().getShootingMode());
                            changeEngineState(2);

                            doStartPreviewAsync();

                            waitForStartPreviewThreadComplete();
                            mRequestQueue.startRequestHandlerThread();
                        } else {
                            doStartPreviewAsync();

                            if (mMainHandler != null) {
                                mMainHandler.sendEmptyMessageDelayed(FORCE_TOUCH_FOCUS_AFTER_CAPTURING, DELAY_TIME_TO_FORCE_TOUCH_FOCUS_AFTER_CAPTURING);
                            }
                        }
                    }
                }

                Log.e("AXLOG", "Shot2Shot-JpegPictureCallback.onPictureTaken**EndU[" + System.currentTimeMillis() + "]**");
            }
        }
    }

    /**
     * Raw data is ignored; the callback only exists so takePicture has a raw callback.
     */
    private final class RawPictureCallback implements android.hardware.Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] bytedata, android.hardware.Camera camera) {
            Log.v(TAG, "RawPictureCallback.onPictureTaken");

            if (mCurrentState.getId() == 6) {
                return;
            }
        }
    }

    /**
     * Outside shutdown, it turns shutter sound on when the setting allows and plays the
     * black-screen shutter animation.
     */
    private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            Log.v(TAG, "ShutterCallback.onShutter");
            Log.e("AXLOG", "Shot2Shot-ShutterCallback**Point[" + System.currentTimeMillis() + "]**");
            // shutter sound and animation when shutter pressed
            if (mCurrentState.getId() != 6){
                if (mActivityContext.getCameraSettings().getCameraShutterSound() != 0 ) {
                    mCameraDevice.enableShutterSound(true);
                }
                mActivityContext.startBlinkBlackScreenShutterAnimation();
            }
        }
    }

    /**
     * Pool of three preview buffers keyed by array identity, each flagged free (TRUE) or lent to
     * the camera (FALSE). On a frame, data goes to the GL context at a fixed small size chosen by
     * resolution class. Free buffers are lent back before this frame's buffer is marked free, so
     * that buffer is lent again on the next frame.
     */
    public class SemCameraPreviewCallbackManager implements android.hardware.Camera.PreviewCallback {
        private static final String TAG = "SemCameraCallbackManager";
        private final ConcurrentHashMap<byte[], Boolean> mBuffersHeap = new ConcurrentHashMap<byte[], Boolean>(BUFFERS_COUNT);
        private int mPreviewCallbackFormat = PREVIEW_CALLBACK_FORMAT_NV21;
        private static final int BUFFERS_COUNT = 3;

        @Override
        public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
            Log.v(TAG, "onPreviewFrame");

            if (mActivityContext != null) {
                if (CameraResolution.isWideResolution(mCameraSettings.getCameraResolution())) {
                    mActivityContext.getGLContext().setPreviewData(428, 240, data);
                } else if (CameraResolution.isSquareResolution(mCameraSettings.getCameraResolution())) {
                    mActivityContext.getGLContext().setPreviewData(240, 240, data);
                } else {
                    mActivityContext.getGLContext().setPreviewData(320, 240, data);
                }
            }
            setPreviewBuffer(camera);
            releasePreviewBuffer(data);
        }

        /**
         * Buffer size is width * height * bytes per pixel plus 1%: NV21 at 1280x720 gives 1396224
         * bytes and RGBA gives 3723264. Existing buffers are discarded first.
         */
        public void initBuffers(int previewWidth, int previewHeight, int previewFormat) {
            mPreviewCallbackFormat = previewFormat;

            mBuffersHeap.clear();

            int bufferSize = 0;

            if (mPreviewCallbackFormat == PREVIEW_CALLBACK_FORMAT_RGBA) {
                bufferSize = (int) (previewWidth * previewHeight * 4 * 1.01);
            } else {
                bufferSize = (int) (previewWidth * previewHeight * 3 / 2.0F * 1.01);
            }

            for (int i = 0; i < BUFFERS_COUNT; ++i) {
                mBuffersHeap.put(new byte[bufferSize], Boolean.TRUE);
            }
        }

        /**
         * Lends every free buffer to the camera and marks it lent; a null camera lends nothing.
         */
        public void setPreviewBuffer(android.hardware.Camera camera) {
            if (camera != null) {
                Iterator<Map.Entry<byte[], Boolean>> iter = mBuffersHeap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<byte[], Boolean> entry = iter.next();

                    if (entry.getValue().booleanValue()) {
                        entry.setValue(Boolean.FALSE);
                        camera.addCallbackBuffer(entry.getKey());
                    }
                }
            }
        }


        /**
         * Only arrays from this pool are marked free again; foreign arrays are ignored.
         */
        private void releasePreviewBuffer(byte[] data) {
            if (data != null) {
                if (mBuffersHeap.containsKey(data)) {
                    mBuffersHeap.put(data, Boolean.TRUE);
                }
            }
        }

        public void clearPreviewBuffer() {
            mPreviewCallbackFormat = PREVIEW_CALLBACK_FORMAT_NV21;
            mBuffersHeap.clear();
        }

        public int getPreviewCallbackFormat() {
            return mPreviewCallbackFormat;
        }

    }

    public interface GuidePositionChangeListener {
        void onGuidePositionChanged(int position);
    }

    /**
     * onPreviewRecognitionStateChanged gets the raw frame with the preview width and height and
     * the picture rotation in degrees computed from the last device orientation.
     */
    public interface RecognitionStateChangedListener {
        void onJpegRecognitionStateChanged(String path);

        void onPreviewRecognitionStateChanged(byte[] data, int w, int h, int rotation);
    }
}
