package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;
import com.samsung.android.os.SemDvfsManager;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.ProgressingPopup;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLAniViewGroup;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLViewGroup;
import com.sec.cidt.HSPrep;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Main capture activity. It takes pinch-zoom gestures, GL setup and hover callbacks, zoom slider
 * events and sensor context events through the interfaces listed here.
 */
public class OCR extends Activity
        implements
        ScaleGestureDetector.OnScaleGestureListener,
        GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver,
        SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener,
        SemContextListener {

    /**
     * Passes view hover events to the GL context along with the current display rotation, so hover
     * coordinates match the rotated GL layout.
     */
    private class hoverclass implements View.OnHoverListener {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Until the GL context exists, or if the application context is null, the hover is
            // reported as not handled. The view's default hover handling then applies.
            if (mGLContext != null && getApplicationContext() != null) {
                return mGLContext.onHoverEvent(event, Util.getDisplayRotation(OCR.this));
            }
            return false;
        }
    }

    /**
     * Holds the key and type given at construction. Once a capture is saved, it asks the media
     * scanner to index the engine's last content URI.
     */
    private class LastContentUriCallback {
        private final String mKeyValue;
        private final int mType;

        public LastContentUriCallback(String keyValue, ArrayList<RectF> rectList, int type) {
            mKeyValue = keyValue;
            mType = type;
        }

        /**
         * Returns false whether or not the scan broadcast was sent. If the engine is null, it only
         * logs an error and sends nothing.
         */
        public boolean onCompleted() {
            if (mEngine == null) {
                Log.e(TAG, "onCompleted: mEngine is null");
                return false;
            }

            // A MEDIA_SCANNER_SCAN_FILE broadcast with the file URI as data makes the media
            // scanner index that one file. The saved image can then appear in media providers.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mEngine
                    .getLastContentUri()));

            return false;
        }

    }

    /**
     * Maps telephony call states onto the camera settings' call status: 1 while a call is off-hook
     * and 0 once no call is active.
     */
    private class CallStateListener extends PhoneStateListener {
        public CallStateListener() {
            super();
        }

        public CallStateListener(int subscriptionID) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "onCallStateChanged : " + state);
            switch (state) {
                // Ringing alone leaves the call status unchanged. Only answering or placing a call
                // sets it.
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // getCameraSettings() is null-checked on every state change, so callbacks
                    // arriving before the settings exist are ignored.
                    if (getCameraSettings() != null) {
                        getCameraSettings().setCallStatus(1);
                    }
                    break;
                // Covers IDLE and any other state. Status is cleared only when CallState also
                // reports no call in progress. An idle report from one listener therefore does not
                // clear it while another call is still active.
                default:
                    if (getCameraSettings() != null && !CallState.isCalling(getApplicationContext())) {
                        getCameraSettings().setCallStatus(0);
                    }
                    break;
            }

        }
    }

    private static final String ACTION_SHOOTING_MODES_CHANGED =
            "com.samsung.android.action.SHOOTING_MODES_CHANGED";

    private static final String TAG = "OCR4";

    /**
     * Handler message codes (the *_EXPIRED, *_MESSAGE, *_TIMER, START_*, UPDATE_* and similar
     * values) are all distinct. A new code must not reuse one, or a single handler case would
     * receive both.
     */
    private static final int AF_WAIT_TIMER_EXPIRED = 3;
    private static final int CHANGE_STORAGE_MESSAGE = 19;
    private static final int CHANGE_STORAGE_MESSAGE_DELAY = 200;
    public static final int DELAY_TIME_FOR_SHUTTER_SOUND = 150;
    private static final int DELAY_TIME_IMMEDIATELY = 0;
    private static final int DELAY_TIME_TO_HIDE_DIC_LANGUAGE_SETTING = 3000;
    private static final int DELAY_TIME_TO_SET_FLASH_OFF = 200;
    private static final int DELAY_TIME_TO_SHOW_UPDATE_WAITING_POPUP = 2000;
    private static final int DELAY_TIME_TO_START_AUTO_FOCUS = 250;
    private static final int DELAY_TIME_TO_START_TOUCH_AE = 800;
    public static final int DELAY_TO_HIDE_PROGRESS_POPUP = 200;
    private static final int DM_CAMERA_OFF = 0;
    private static final int DM_CAMERA_ON = 1;
    private static final int FILE_SAVING_PROGRESS_BACK = 21;
    protected static final int FOLDER_CLOSE = 2;
    protected static final int FOLDER_OPEN = 1;
    private static final int HALF_SHUTTER_DURATION = 200;
    private static final int HIDE_DIC_LANGUAGE_SETTING_EXPIRED = 45;
    private static final int HIDE_IMAGE_SAVING_PROGRESS_TIMER = 39;
    private static final int IMAGE_SAVE_FINISHED = 42;
    protected static final int INACTIVITY_TIMER_EXPIRED = 1;
    private static final int INITIALIZE_CAMERA = 11;
    /**
     * Broadcast action strings must match the sender's action exactly, or the receiver never
     * fires.
     */
    private static final String INTENT_MSG_SECURITY = "android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED";
    private static final String INTENT_TORCH_OFF = "android.intent.action.ACTION_ASSISTIVE_OFF_WIDGETUPDATE";
    private static final String INTENT_TORCH_ON = "android.intent.action.ACTION_ASSISTIVE_ON_WIDGETUPDATE";
    /**
     * Preference key. Renaming it orphans the value already stored under the old name.
     */
    public static final String KEY_OCR_CHECKED_OS_VERSION = "pref_ocr_checked_os_sdk_version";
    protected static final int MESSAGE_TYPE_MMS = 3;
    protected static final int MESSAGE_TYPE_PUSH_SMS = 2;
    protected static final int MESSAGE_TYPE_SMS = 1;
    private static final int MOVE_THRESHOLD_FOR_AFAE_MOVE = 10;
    private static final int MOVE_THRESHOLD_FOR_ONETOUCH_SHOOTING = 15;
    private static final String MSG_SAVE_IMG_DEGREE_STR = "SAVE_IMG_DEGREE";
    private static final String MSG_SAVE_IMG_PATH_STR = "SAVE_IMG_PATH";
    private static final int NUM_POINTER_ALLOWED_FOR_PINCH = 2;
    private static final int NUM_SHUTTERSOUND_CHANNELS = 3;
    protected static final int OVERHEAT_TIMER_EXPIRED = 2;
    private static final int PALM_ID = 999;
    private static final int QR_LOAD_IMAGE_SELECTED_EXPIRED = 44;
    /**
     * Activity request codes (2001-2025, including the ones further down) are all distinct, so
     * each result can be routed by code alone. Keep new codes unique.
     */
    public static final int REQUEST_LOAD_IMAGE = 2001;
    public static final int REQUEST_LOAD_IMAGE_FOR_QRCODE = 2006;
    public static final int REQUEST_LOAD_IMAGE_RESULT_BY_POSTTEXT = 2004;
    public static final int REQUEST_REVIEW_FULL_SCREEN = 2005;
    public static final int REQUEST_SAMSUNG_APPS = 2015;
    public static final int REQUEST_STORAGE_MANAGER = 2023;
    private static final int SET_DIRTY_COUNT = 7;
    private static final int SET_DIRTY_TIMER_EXPIRED = 5;
    private static final int SET_FLASH_OFF_IN_HIGH_TEMPERATURE = 15;
    private static final int SHOW_IMAGE_SAVING_PROGRESS_TIMER = 38;
    private static final int SHUTTER_ANIMATION_DURATION = 100;
    private static final int STOPAVAILABLE_DURATION = 1500;
    private static final int STOPAVAILABLE_TIMER_EXPIRED = 9;
    /**
     * Storage status values. mStorageStatus starts at 0, which is STORAGE_STATUS_OK.
     */
    public static final int STORAGE_STATUS_LOW = 1;
    public static final int STORAGE_STATUS_NONE = 2;
    public static final int STORAGE_STATUS_OK = 0;
    private static final int UPDATE_SHUTTER_PROGRESS = 43;
    private static final int UPDATE_THUMBNAIL = 16;
    private static final int UPDATE_THUMBNAIL_NUMBER_TEXT = 17;

    /**
     * Non-final static fields are shared by every OCR instance in the process. They keep their
     * values when the activity is recreated.
     */
    private static int SET_DIRTY_DURATION = 100;
    private static int mOCRContextNum = 0;
    public static int CA_HARDKEY_NONE = 0;
    public static int CA_HARDKEY_HALF_PRESS = 1;
    public static int CA_HARDKEY_FULL_PRESS = 3;
    public static int CA_HARDKEY_FULL_UP = 4;
    /**
     * SOUND_ID_SINGLE_SHUTTER indexes the sound arrays sized by NUM_OF_SOUND_ID. Every sound id
     * must stay below NUM_OF_SOUND_ID (currently 0 < 1).
     */
    public static int SOUND_ID_SINGLE_SHUTTER = 0;
    public static int NUM_OF_SOUND_ID = 1;
    public static boolean mIsCameraSelfIconLoaded = true;
    public static boolean mVoiceRecognizedForCapture = false;
    private static PowerManager.WakeLock mPockeckWakeLock = null;
    private static SensorManager mSensorManager = null;
    public static boolean mIsSurfaceInvisible = false;
    public static int mIsSupportCocktailbar = -1;

    private int[] supportedCPUCoreTable;
    private int[] supportedCPUFreqTable;

    public static final int MDNIE_UI_MODE = 0;
    public static final int MDNIE_CAMERA_MODE = 4;

    public int mMoveThreshold = 0;
    public int mAfMoveThreshold = 0;
    private int mDirtyCount = 0;

    private int mStorageStatus = 0;
    protected boolean mUsbMassStorageEnabled = false;
    protected int mBatteryLevel;
    protected int mLowBatteryWarningLevel;
    protected boolean bIsCharging;
    private boolean mCheckActiveKey = false;

    private long hoverEnterTime;
    private long hoverExitTime;

    private boolean mIsFirstStartingAfterCreate = false;
    private boolean mIsFirstStartingPreviewCompleted = false;
    protected boolean mGLInitialized = false;

    private final ProgressingPopup mUhdProgressingPopup = null;
    private AlertDialog mLoadImageCanceledDialog = null;
    private AlertDialog mLoadImageDialog = null;
    private AlertDialog mOCRMoblieKeyboardCoverDialog = null;
    private AlertDialog mOCRUpdateDialog = null;
    private ProgressDialog mUpdateCheckWaitingDialog = null;
    private CameraBaseIndicators mCameraBaseIndicators = null;

    /**
     * Static, so its value outlives a single activity instance for as long as the process lives.
     */
    private static boolean mUpdateChecked = false;
    private UpdateCheckThread mUpdateCheckThread = null;
    private Toast mStorageToast = null;
    private Toast msgToast = null;
    private Toast mSecurityToast = null;
    private Toast mNotSupportZoomToast = null;
    private Toast mQRScanErrorToast = null;
    private AudioManager mAudioManager = null;
    protected boolean mNeedSurfaceDestory = false;
    private boolean mIsDestroying = false;
    public boolean mIsPausing = false;
    public boolean mIsPauseState = false;
    private boolean mIsResumed = false;

    private boolean mIsPermissionChecked = false;
    private boolean mCheckingAppUpdate = false;
    private boolean mIsShutterProgressWheelState = false;

    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();

    private CameraOrientationEventManager mCameraOrientationEventManager = null;

    private int mHardKeyStatus = CA_HARDKEY_NONE;
    private boolean mActiveKeyShutterPressed = false;
    private boolean mCameraHardKeyPressed = false;

    private boolean mCameraHardFirstLongKeyChecked = false;
    private boolean mEnterKeyFirstPressed = false;
    private int battTemp = 0;
    private int battScale = 100;
    private int battLevel = 100;
    protected boolean mLowBatteryDisableFlashPopupDisplayed = false;

    /**
     * These helpers are built in field initializers and receive this before onCreate runs. At that
     * point the activity is not yet attached to its base context.
     */
    private CameraSettings mCameraSettings = new CameraSettings(this);
    private final CommandReceiver mCommandReceiver = new CommandReceiver(this);
    private MenuDimController mMenuDimController = new MenuDimController(this);
    protected MenuResourceDepot mMenuResourceDepot = null;

    /**
     * Static references are shared across instances and outlive the activity that set them.
     */
    protected static MenuDimController mDimController;
    protected static CameraSettings mSetting;
    private boolean mChkLaunchSStudio = false;

    protected GLSurfaceView mGLSurfaceView;
    protected GLContext mGLContext;

    private LastContentUriCallback mLastContentUriCallback = null;
    private CommonEngine mEngine;

    private Thread mBaseMenuLoadingThread;
    private Thread mCameraScreenRotationSettingThread;
    private Thread mCameraSoundLoadingThread;
    private Thread mDICWordsListViewShowThread;
    private Thread mDICWordsListViewUpdateThread;
    private Thread mImageLoadThread;
    private Thread mPlayCameraSoundThread;
    private Thread mReviewUpdateThread;

    private GLRectangle mBlackRect;
    private GLViewGroup mBlackRectParentViewGroup;
    private GLAniViewGroup mCaptureBlinkRect;

    private byte[] mLastCaptureRawData;
    private Uri mSaveUri;
    protected PowerManager.WakeLock mWakeLock;

    private int mCameraSoundId;
    private int mCameraSoundLoop;
    private float mCameraStreamVolume;
    private SoundPool mCameraSoundPool;
    /**
     * Both arrays take their length from NUM_OF_SOUND_ID when the activity is constructed.
     * Changing that static later does not resize them.
     */
    private int[] mCameraSoundPoolId = new int[NUM_OF_SOUND_ID];
    private final int[] mCameraStreamId = new int[NUM_OF_SOUND_ID];

    private int mInitialZoomValueOnScaleBegin;
    private boolean mIsScaleZoomWorking = false;
    private int newZoomValue = 0;
    private int mPreviousCallbackValue = 0;
    private int mOverValue = 0;
    private int mPreOvervalue = 0;

    private boolean mIsTouchAFStarted = false;
    public boolean mIsTouchAEStarted = false;
    public boolean mIsTouchAEDrag = false;
    public boolean mIsDivideAFDrag = false;
    public boolean mIsDivideAFStarted = false;
    public boolean mIsCafEnabled = true;

    private int mTouchDownX = 0;
    private int mTouchDownY = 0;

    private final Point mAfAeTouchStartingPt = new Point(0, 0);
    private final Point mAfAeTouchCurrentPt = new Point(0, 0);

    private final Point mLastTouchAfAePt = new Point(0, 0);
    private final Point mLastTouchAfPt = new Point(0, 0);

    private boolean mIsTouchToCaptureStarted = false;
    private boolean mIsShootingModeSelected = false;

    private MediaMetadataRetriever mMediaMetadataRetriever = null;
    private int mNumberOfPointer = 0;
    public boolean mIsReocrdingStoppedForcely = false;

    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;
    public CameraGestureListener mCameraGestureListener = null;

    protected boolean mAutoRotation = true;
    protected boolean bTurnOnScrAB = false;

    protected ViewGroup mBaseLayout;

    protected GLViewGroup mOverlayRoot;
    protected GLViewGroup mBaseMenuRoot;
    protected GLViewGroup mMenuRoot;
    protected GLViewGroup mPopupMenuRoot;
    protected GLViewGroup mBaseIndicatorsRoot;
    protected StorageUtils mCheckMemory = null;

    private boolean mWindowFocused = false;
    private GLImage mPreviewImage = null;

    private SemDvfsManager mDvfsFreqManagerForMax = null;
    private SemDvfsManager mDvfsCoreManager = null;

    private boolean bPauseAudioPlayback = false;

    ArrayList<Integer> mSecImagingSize = new ArrayList<Integer>();

    /**
     * Scale bounds, from 0.9 up to 1.0. These are public and non-final, so other classes can
     * change them.
     */
    public static float MAX_SCALE_VALUE = 1.0f;
    public static float MIN_SCALE_VALUE = 0.9f;
    public static final String INTENT_ACTION_ENABLE_VIBRATOR = "com.sec.android.app.ocr4.ENABLE_VIBRATOR";
    public static final String INTENT_ACTION_DISABLE_VIBRATOR = "com.sec.android.app.ocr4.DISABLE_VIBRATOR";

    public static final String KEY_POSTTEXT_RESULT = "posttext_result";

    /**
     * Values carried in the result under KEY_POSTTEXT_RESULT. 0 means success, and every other
     * value is a distinct failure reason.
     */
    public static final int POSTTEXT_RESULT_OK = 0;
    public static final int POSTTEXT_RESULT_NO_TEXT = 1;
    public static final int POSTTEXT_RESULT_ERROR = 2;
    public static final int POSTTEXT_RESULT_ERROR_SIZE = 3;
    public static final int POSTTEXT_RESULT_ERROR_FORMAT = 4;

    private static final int MILLIS_IN_SEC = 1000;
    private static final int START_AUTO_FOCUS = 6;
    private static final int START_TOUCH_AE_MSG = 26;

    private static final int CHECK_ENTRY_TEMPERATURE_LIMIT = 18;

    public static final int REQUEST_MORE_SETTING = 2022;
    public static final int REQUEST_LOAD_IMAGE_RESULT_BY_POSTVIEW = 2002;
    public static final int REQUEST_LOAD_IMAGE_FOR_POSTTEXT = 2003;
    public static final int REQUEST_BLINKDETECT_IMAGE = 2010;
    public static final int REQUEST_MULTI_CAPTURE = 2025;

    private static final int ORIENTATION_TIMER_EXPIRED = 4;

    /**
     * 2 * 60 = 120, which is two minutes if counted in seconds.
     */
    protected static final int INACTIVITY_TIMEOUT = 2 * 60;
    protected static final int OVERHEAT_TIMEOUT = 5;

    public static final int EXTERNAL_SHOOTING_MODE_UPDATED = 31;
    private static final String RCS_CAMERA_KEY = "Rcs_Camera_Key";
    private static final String RCS_CAMERA_VALUE = "Rcs_Camera_Request";

    /**
     * RESULT_FIRST_USER is the first result code free for application use. It cannot collide with
     * RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_ONBACK = RESULT_FIRST_USER;
    public static final int RESULT_RESET = 100;
    public static final int ONE_TOUCH_SHOOTING_DURATION = 500;

    /**
     * This field and the other final fields declared without an initializer must be assigned in
     * every constructor, or the class will not compile.
     */
    private final int trackingNumber;
    private boolean misHeadSetConnected = false;
    private boolean mMicrophonePlugged = false;

    public hoverclass mHoverEventListener;
    private boolean mIsCheckedSoftInput = false;

    private Thread mShotToShotTestThread;
    private int mTestCount;

    private final Object mWait;
    private final PowerManager mPowerManager;
    private boolean mIsPhoneStateOn;
    private final SemContextManager mSemContextManager;
    private final boolean mISAvailablePhoneSTate;

    private int mFrontProxi;

    private CommonEngine.RecognitionStateChangedListener mRecogManager;
    private HSPrep mHSPrep;

    private boolean mLoadedImageFromGallery;
    private boolean mLoadedImageProcessing;
    private String mStrLoadImagePath;

    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;
    private int mProgressValue;
    private ParsedResult mParsedResult;
    private final String KEY_OCR_CURRENT_LOCALE;
    private final String KEY_OCR_CURRENT_FONT_SCALE;
    private final String KEY_OCR_CURRENT_EASYMODE;
    private final String KEY_OCR_MULTICAPTURE_LIST;
    private final String KEY_OCR_JSON_FILE_PATH;
    private final String KEY_OCR_JSON_ENHANCED_FILE_PATH;
    private final String KEY_OCR_JSON_ENHANCED_NO_EFFECT_FILE_PATH;
    private final String KEY_OCR_JSON_LOAD_CORNER_POINT;
    private final String KEY_OCR_JSON_CORNER_POINT;
    private final String KEY_OCR_JSON_ORIENTATION;
    private final String KEY_OCR_JSON_IMAGE_MODE;

    private OverlayHelpManager mOverlayHelpManager;
    private boolean mWaitingShotForColorPattern;
    private int mTopMargin;
    private CallStateListener[] mCallStateListener;

    protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    public String mPhotoPath;
    protected Handler mMainHandler;
    public Handler updateCheckHandler;

    Runnable mHideScaleZoomRect;
    private Runnable mModeResourceLoadingRunnable;
    private BroadcastReceiver mHoverSwipeReceiver;
    private BroadcastReceiver mAccViewFocusedReceiver;
    BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver mHeadsetReceiver;
    private BroadcastReceiver mScreenOffReceiver;
    private BroadcastReceiver mGalleryOnLockscreenReceiver;
    private final BroadcastReceiver mSurfaceInvisibleReceiver;
    private final ContentObserver mSettingInteractionControlObserver;
    private final Runnable mDeleteOCRTempFolder;
    private BaseMenu mCameraBaseMenu;

}
