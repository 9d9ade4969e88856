/*
 * Runs the OCR camera screen as one activity. onCreate builds the capture engine, settings, GL
 * surface and screen-off receiver. onGLInitialized creates the GL root groups and loads the base
 * menu on a worker thread. onResume and onPause start and stop the engine, receivers, timers and
 * recognition manager in step with the lifecycle. Hard keys and touches go first to GLContext,
 * then to the top menu of mViewStack, and only then to the activity's own rules, which schedule
 * focus, preview and capture requests on CommonEngine. Delayed work runs as mMainHandler messages
 * on the main thread, and captured or loaded pages go through perspective correction and
 * enhancement into mMultiCaptureImageDataList.
 */
package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.WifiParsedResult;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.feature.SemGateConfig;
import com.samsung.android.hardware.context.SemContext;
import com.samsung.android.hardware.context.SemContextEvent;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;
import com.samsung.android.hardware.context.SemContextPhoneStatusMonitor;
import com.samsung.android.os.SemDvfsManager;
import com.samsung.android.webview.reflection.FallbackException;
import com.samsung.android.webview.reflection.ReflectField;
import com.samsung.android.webview.reflection.ReflectMethod;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.history.HistoryActivity;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.ModeMenu;
import com.sec.android.app.ocr4.layout.gl.ProgressingPopup;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.plugin.PlugInShootingModesStorage;
import com.sec.android.app.ocr4.postview.PostColorPatternActivity;
import com.sec.android.app.ocr4.postview.PostTextActivity;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.ColorPatternRecogManager;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.recognition.DOCRecogManager;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.LinkAction;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PermissionUtils;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.app.ocr4.widget.gl.ScaleZoomRect;
import com.sec.android.glview.GLAniViewGroup;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;
import com.sec.android.saivqr.QRcodeRecognizer;
import com.sec.android.tools.logger.StreamlineAnnotate;
import com.sec.cidt.HSPrep;
import com.sec.dictionary.DictionaryManager;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Main capture activity. It takes pinch-zoom gestures, GL setup and hover callbacks, zoom slider
 * events and sensor context events through the interfaces listed here.
 *
 * Activity hosting the OCR camera screen: GL view roots, the menu view stack, storage status and
 * the update and keyboard-cover dialogs.
 *
 * Activity hosting the OCR camera screen. It reacts to battery, shooting mode and touch focus
 * changes, and owns the GL surface that draws the menus.
 *
 * Activity that builds the GL menu roots once GL is ready, loads the base menu on a worker thread,
 * and releases the camera, sounds, dialogs and shared recognition managers in onDestroy.
 *
 * Activity that takes hard keys, scale gestures, zoom slider and GL callbacks. A key goes first to
 * GLContext, then to the top of mViewStack, and only then to the switch here.
 *
 * Activity hosting the OCR camera screen. It also acts as the GL init, hover, zoom slider, scale
 * gesture and SemContext listener for itself.
 */
public class OCR extends Activity
        implements
        ScaleGestureDetector.OnScaleGestureListener,
        GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver,
        SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener,
        SemContextListener {

    /**
     * Forwards hover events from the base layout to GLContext together with the current display
     * rotation, so the GL side can map screen coordinates to its views. Returns false once GL is
     * gone or there is no application context, which leaves the event to the normal view system.
     * setHoverEventListener creates one instance lazily and reuses it.
     */
    private class hoverclass implements View.OnHoverListener {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            if (mGLContext != null && getApplicationContext() != null) {
                return mGLContext.onHoverEvent(event, Util.getDisplayRotation(OCR.this));
            }
            return false;
        }
    }

    /**
     * Deferred action run after the engine finishes looking up its last content URI.
     * onSearchingLastContentUriCompleted calls onCompleted once and then drops the reference, so
     * each callback fires at most once.
     */
    private class LastContentUriCallback {
        private final String mKeyValue;
        private final int mType;

        public LastContentUriCallback(String keyValue, ArrayList<RectF> rectList, int type) {
            mKeyValue = keyValue;
            mType = type;
        }

        /**
         * Broadcasts a media scanner request for the engine's last content URI. The return value
         * is false in both paths, including when onDestroy has already released the engine.
         */
        public boolean onCompleted() {
            if (mEngine == null) {
                Log.e(TAG, "onCompleted: mEngine is null");
                return false;
            }

            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mEngine
                    .getLastContentUri()));

            return false;
        }

    }

    private static final String ACTION_SHOOTING_MODES_CHANGED =
            "com.samsung.android.action.SHOOTING_MODES_CHANGED";

    private static final String TAG = "OCR4";

    /**
     * Message codes for mMainHandler. The handler tells messages apart only by what, so every code
     * its switch handles must stay distinct. For example AF_WAIT_TIMER_EXPIRED (3) is posted by
     * startAFWaitTimer and removed by stopAFWaitTimer and onPause.
     */
    private static final int AF_WAIT_TIMER_EXPIRED = 3;
    private static final int CHANGE_STORAGE_MESSAGE = 19;
    /**
     * Delay in milliseconds before the CHANGE_STORAGE_MESSAGE from sendMessageChangeStorage shows
     * the change-storage dialog. Each new request removes the pending one first, so only the last
     * call within 200 ms takes effect.
     */
    private static final int CHANGE_STORAGE_MESSAGE_DELAY = 200;
    public static final int DELAY_TIME_FOR_SHUTTER_SOUND = 150;
    private static final int DELAY_TIME_IMMEDIATELY = 0;
    private static final int DELAY_TIME_TO_HIDE_DIC_LANGUAGE_SETTING = 3000;
    private static final int DELAY_TIME_TO_SET_FLASH_OFF = 200;
    private static final int DELAY_TIME_TO_SHOW_UPDATE_WAITING_POPUP = 2000;
    /**
     * Delay before START_AUTO_FOCUS runs the half-press focus sequence after a full shutter key
     * press. removeAFmessage on key up cancels it if it has not run yet.
     */
    private static final int DELAY_TIME_TO_START_AUTO_FOCUS = 250;
    /**
     * Delay used by sendMSGToStartTouchAE. Each call removes the pending START_TOUCH_AE_MSG before
     * posting, so repeated calls within 800 ms collapse into a single touch AE start.
     */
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
    private static final String INTENT_MSG_SECURITY = "android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED";
    private static final String INTENT_TORCH_OFF = "android.intent.action.ACTION_ASSISTIVE_OFF_WIDGETUPDATE";
    private static final String INTENT_TORCH_ON = "android.intent.action.ACTION_ASSISTIVE_ON_WIDGETUPDATE";
    public static final String KEY_OCR_CHECKED_OS_VERSION = "pref_ocr_checked_os_sdk_version";
    protected static final int MESSAGE_TYPE_MMS = 3;
    protected static final int MESSAGE_TYPE_PUSH_SMS = 2;
    protected static final int MESSAGE_TYPE_SMS = 1;
    /**
     * Movement thresholds in dp. onCreate multiplies the display density by the same literal
     * values 15 and 10 to get mMoveThreshold and mAfMoveThreshold in pixels.
     */
    private static final int MOVE_THRESHOLD_FOR_AFAE_MOVE = 10;
    private static final int MOVE_THRESHOLD_FOR_ONETOUCH_SHOOTING = 15;
    private static final String MSG_SAVE_IMG_DEGREE_STR = "SAVE_IMG_DEGREE";
    private static final String MSG_SAVE_IMG_PATH_STR = "SAVE_IMG_PATH";
    private static final int NUM_POINTER_ALLOWED_FOR_PINCH = 2;
    private static final int NUM_SHUTTERSOUND_CHANNELS = 3;
    protected static final int OVERHEAT_TIMER_EXPIRED = 2;
    private static final int PALM_ID = 999;
    private static final int QR_LOAD_IMAGE_SELECTED_EXPIRED = 44;
    public static final int REQUEST_LOAD_IMAGE = 2001;
    public static final int REQUEST_LOAD_IMAGE_FOR_QRCODE = 2006;
    public static final int REQUEST_LOAD_IMAGE_RESULT_BY_POSTTEXT = 2004;
    public static final int REQUEST_REVIEW_FULL_SCREEN = 2005;
    public static final int REQUEST_SAMSUNG_APPS = 2015;
    public static final int REQUEST_STORAGE_MANAGER = 2023;
    /**
     * Limit for the redraw burst after an orientation change. ORIENTATION_TIMER_EXPIRED marks GL
     * dirty and starts SET_DIRTY_TIMER_EXPIRED. That message marks GL dirty again for counts 1 to
     * 6, spaced by SET_DIRTY_DURATION (100 ms), and resets the count on the seventh, about 700 ms
     * in all.
     */
    private static final int SET_DIRTY_COUNT = 7;
    private static final int SET_DIRTY_TIMER_EXPIRED = 5;
    private static final int SET_FLASH_OFF_IN_HIGH_TEMPERATURE = 15;
    private static final int SHOW_IMAGE_SAVING_PROGRESS_TIMER = 38;
    private static final int SHUTTER_ANIMATION_DURATION = 100;
    private static final int STOPAVAILABLE_DURATION = 1500;
    private static final int STOPAVAILABLE_TIMER_EXPIRED = 9;
    /**
     * Values of mStorageStatus. OK allows capture. LOW means free space is not larger than one
     * maximum-size image. NONE means the storage cannot be used. The methods below compare against
     * the raw numbers 0, 1 and 2.
     */
    public static final int STORAGE_STATUS_LOW = 1;
    public static final int STORAGE_STATUS_NONE = 2;
    public static final int STORAGE_STATUS_OK = 0;
    private static final int UPDATE_SHUTTER_PROGRESS = 43;
    private static final int UPDATE_THUMBNAIL = 16;
    private static final int UPDATE_THUMBNAIL_NUMBER_TEXT = 17;

    /**
     * Spacing in milliseconds between the SET_DIRTY_TIMER_EXPIRED redraw messages of one burst.
     */
    private static int SET_DIRTY_DURATION = 100;
    // this variable is used for onCreate logging;
    private static int mOCRContextNum = 0;
    /**
     * Values for mHardKeyStatus, which is reset to NONE at the start of every key down and key up.
     * HALF_PRESS is recorded for a focus key pressed while a menu blocks capture; FULL_PRESS and
     * FULL_UP are recorded for the shutter keys.
     */
    public static int CA_HARDKEY_NONE = 0;
    public static int CA_HARDKEY_HALF_PRESS = 1;
    public static int CA_HARDKEY_FULL_PRESS = 3;
    public static int CA_HARDKEY_FULL_UP = 4;
    /**
     * Index of the shutter sound in mCameraSoundPoolId and mCameraStreamId. NUM_OF_SOUND_ID sizes
     * both arrays, so a sound index passed to playCameraSound or stopCameraSound must stay below
     * it.
     */
    public static int SOUND_ID_SINGLE_SHUTTER = 0;
    public static int NUM_OF_SOUND_ID = 1;
    public static boolean mIsCameraSelfIconLoaded = true;
    public static boolean mVoiceRecognizedForCapture = false;
    private static PowerManager.WakeLock mPockeckWakeLock = null;
    private static SensorManager mSensorManager = null;
    public static boolean mIsSurfaceInvisible = false;
    /**
     * Cached result of the cocktail bar system feature check, shared by all instances. It is -1
     * until isSupportCocktailbar first asks the package manager, then 1 or 0.
     */
    public static int mIsSupportCocktailbar = -1;

    /**
     * Frequency and core-count tables read from the DVFS managers the first time acquireDVFSMax
     * creates them. Only entry 0 of each table is applied.
     */
    private int[] supportedCPUCoreTable;
    private int[] supportedCPUFreqTable;

    public static final int MDNIE_UI_MODE = 0;
    public static final int MDNIE_CAMERA_MODE = 4;

    /**
     * Touch slop in pixels, set in onCreate. mMoveThreshold decides whether an ACTION_UP still
     * counts as a tap. mAfMoveThreshold is how far a drag must move on both axes before the AF/AE
     * start point follows it.
     */
    public int mMoveThreshold = 0;
    public int mAfMoveThreshold = 0;
    /**
     * Number of SET_DIRTY_TIMER_EXPIRED messages handled in the current redraw burst. It is
     * cleared when the burst ends and in onPause.
     */
    private int mDirtyCount = 0;

    /**
     * Storage state: 0 OK, 1 low, 2 unusable. checkStorage, checkStorageLow, getAvailableStorage
     * and getRemainCount write it. Both shutter key paths show STORAGE_STATUS_DLG instead of
     * capturing while it is not 0.
     */
    private int mStorageStatus = 0;
    protected boolean mUsbMassStorageEnabled = false;
    protected int mBatteryLevel;
    protected int mLowBatteryWarningLevel = 0;
	protected boolean bIsCharging = false;
    /**
     * Set in onResume when the capture_by_active_key system setting is 1. Key code 1015 is treated
     * as the camera key only while this is true.
     */
    private boolean mCheckActiveKey = false;

    private long hoverEnterTime;
    private long hoverExitTime;

    /**
     * True from onCreate until the end of the first onResume. While it is set, onResume skips
     * setBroadcastCameraOpen, which onCreate already sent, and skips changeEngineState(0).
     */
    private boolean mIsFirstStartingAfterCreate = false;
    /**
     * Cleared in onPause, so the first onStartingPreviewCompleted after each resume sends the
     * orientation to the HAL once.
     */
    private boolean mIsFirstStartingPreviewCompleted = false;
    /**
     * False until onGLInitialized has built the GL roots. Both key handlers swallow every key
     * while it is false. onPause clears it, so keys are ignored again until GL reports ready.
     */
    protected boolean mGLInitialized = false;

    private final ProgressingPopup mUhdProgressingPopup = null;
    private AlertDialog mLoadImageCanceledDialog = null;
    private AlertDialog mLoadImageDialog = null;
    private AlertDialog mOCRMoblieKeyboardCoverDialog = null;
    private AlertDialog mOCRUpdateDialog = null;
    private ProgressDialog mUpdateCheckWaitingDialog = null;
    private CameraBaseIndicators mCameraBaseIndicators = null;

    /**
     * Static, so it survives restarts of the activity within the process. Once an update check
     * ends with no update needed, or onCreate finds none is needed, later onCreate calls skip
     * OCRUtils.needCheckAppUpdate.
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

    // Variable to check if runtime permission is checked or not.
    private boolean mIsPermissionChecked = false;
    /**
     * Set when onCreate or onRestart returns early because an update check is needed. onResume
     * then only starts UpdateCheckThread, and onStop clears the flag.
     */
    private boolean mCheckingAppUpdate = false;
    /**
     * True between startShutterProgressWheel and endShutterProgressWheel; both change it only when
     * the base menu exists. onPause uses it to force a running wheel off.
     */
    private boolean mIsShutterProgressWheelState = false;

    /**
     * Menus currently shown, with the top element last. The top menu gets key, touch, scale and
     * resume or stop events before the activity, and it decides isCaptureEnabled and
     * isPreviewTouchEnabled. pushMenu pops every menu whose Z order is equal or higher before
     * pushing, so a stack built only through pushMenu has strictly increasing Z orders.
     */
    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();

    private CameraOrientationEventManager mCameraOrientationEventManager = null;

    /**
     * Last hardware shutter key state, one of the CA_HARDKEY_ values; getHardKeyStatus reads it.
     */
    private int mHardKeyStatus = CA_HARDKEY_NONE;
    /**
     * True while key 1015 is held as the shutter. The full-press path in onKeyDown stops for any
     * real key event unless this flag or mCameraHardKeyPressed is set.
     */
    private boolean mActiveKeyShutterPressed = false;
    private boolean mCameraHardKeyPressed = false;

    private boolean mCameraHardFirstLongKeyChecked = false;
    private boolean mEnterKeyFirstPressed = false;
    /**
     * Last battery temperature, scale and level from ACTION_BATTERY_CHANGED. The temperature is in
     * tenths of a degree Celsius, as BatteryManager reports it. Level and scale start at 100, so
     * the low battery checks stay quiet until the first broadcast arrives.
     */
    private int battTemp = 0;
    private int battScale = 100;
    private int battLevel = 100;
    /**
     * Set when the low battery or low temperature path ran while the flash was already off, so no
     * popup was needed. It keeps later battery broadcasts from re-entering handlePluggedLowBattery
     * until level and temperature recover.
     */
    protected boolean mLowBatteryDisableFlashPopupDisplayed = false;

    /**
     * Settings and the dim controller are created by the field initializers, before onCreate runs.
     * onCreate registers both as observers of the engine's request queue.
     */
    private CameraSettings mCameraSettings = new CameraSettings(this);
    private final CommandReceiver mCommandReceiver = new CommandReceiver(this);
    private MenuDimController mMenuDimController = new MenuDimController(this);
    protected MenuResourceDepot mMenuResourceDepot = null;

    /**
     * Static copies of the current instance's settings and dim controller, assigned in every
     * onResume. ConfirmModeChangeDisclaimer changes the shooting mode through mSetting.
     */
    protected static MenuDimController mDimController;
    protected static CameraSettings mSetting;
    private boolean mChkLaunchSStudio = false;

    /**
     * GL surface and its renderer context, created in initializeGLSurfaceView and paused and
     * resumed with the activity.
     */
    protected GLSurfaceView mGLSurfaceView;
    protected GLContext mGLContext;

    private LastContentUriCallback mLastContentUriCallback = null;
    private CommonEngine mEngine = null;

    /**
     * Worker threads. Each is assigned when started, and most set their own field back to null
     * when done. The waitFor methods join them, so onPause and onDestroy do not run ahead of
     * background UI work.
     */
    private Thread mBaseMenuLoadingThread;
    private Thread mCameraScreenRotationSettingThread;
    private Thread mCameraSoundLoadingThread;
    private Thread mDICWordsListViewShowThread;
    private Thread mDICWordsListViewUpdateThread;
    private Thread mImageLoadThread;
    private Thread mPlayCameraSoundThread;
    private Thread mReviewUpdateThread;

    /**
     * Full-screen black rectangle used for shutter blinks and fades. mBlackRectParentViewGroup is
     * non-null exactly while the rectangle is attached to a parent, which is how the show and hide
     * methods detect a repeated show or hide.
     */
    private GLRectangle mBlackRect;
    private GLViewGroup mBlackRectParentViewGroup;
    private GLAniViewGroup mCaptureBlinkRect;

    private byte[] mLastCaptureRawData;
    private Uri mSaveUri;
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Shutter sound state. mCameraSoundPoolId holds SoundPool sample IDs by sound index.
     * mCameraStreamId holds the stream IDs returned by play, so stopCameraSound can stop the same
     * stream. Volume, sound and loop are handed to the play thread through these fields.
     */
    private int mCameraSoundId;
    private int mCameraSoundLoop;
    private float mCameraStreamVolume;
    private SoundPool mCameraSoundPool;
    private int[] mCameraSoundPoolId = new int[NUM_OF_SOUND_ID];
    private final int[] mCameraStreamId = new int[NUM_OF_SOUND_ID];

    /**
     * Pinch zoom state: the zoom value when the gesture began, the last scale-to-steps offset, and
     * mOverValue. mOverValue is the part of the gesture that ran past 0 or the maximum level;
     * onScale subtracts it, so reversing a pinch starts zooming back at once.
     */
    private int mInitialZoomValueOnScaleBegin;
    private boolean mIsScaleZoomWorking = false;
    private int newZoomValue = 0;
    private int mPreviousCallbackValue = 0;
    private int mOverValue = 0;
    private int mPreOvervalue = 0;

    /**
     * Touch focus flags. mIsTouchAFStarted marks a touch AF begun on ACTION_DOWN, and
     * mIsCafEnabled is cleared while touch AF owns focus. The AE and divided-AF drag flags make
     * touches move those points instead of restarting focus.
     */
    private boolean mIsTouchAFStarted = false;
    public boolean mIsTouchAEStarted = false;
    public boolean mIsTouchAEDrag = false;
    public boolean mIsDivideAFDrag = false;
    public boolean mIsDivideAFStarted = false;
    public boolean mIsCafEnabled = true;

    /**
     * Down position of the current touch. ACTION_UP uses it to decide whether the finger moved
     * less than mMoveThreshold.
     */
    private int mTouchDownX = 0;
    private int mTouchDownY = 0;

    /**
     * Start and current point of an AF/AE drag in screen pixels. The start point jumps to the
     * current one each time the drag exceeds mAfMoveThreshold on both axes.
     */
    private final Point mAfAeTouchStartingPt = new Point(0, 0);
    private final Point mAfAeTouchCurrentPt = new Point(0, 0);

    /**
     * Last focus positions, already converted to preview coordinates. START_TOUCH_AE_MSG reuses
     * mLastTouchAfAePt for its focus request.
     */
    private final Point mLastTouchAfAePt = new Point(0, 0);
    private final Point mLastTouchAfPt = new Point(0, 0);

    private boolean mIsTouchToCaptureStarted = false;
    private boolean mIsShootingModeSelected = false;

    private MediaMetadataRetriever mMediaMetadataRetriever = null;
    /**
     * Pointer count of the latest touch event, stored before the scale detector sees the event.
     * onScaleBegin and onScale act only when it is exactly 2.
     */
    private int mNumberOfPointer = 0;
    public boolean mIsReocrdingStoppedForcely = false;

    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;
    public CameraGestureListener mCameraGestureListener = null;

    /**
     * Passed to GLContext.enableOrientation on every resume; isAutoRotation reads it.
     */
    protected boolean mAutoRotation = true;
	protected boolean bTurnOnScrAB = false; // auto brightness

    /**
     * GL root groups created once in onGLInitialized. Indicators, menus, base menu, overlay and
     * popups are added to the GL root in that order.
     */
    protected ViewGroup mBaseLayout;

    protected GLViewGroup mOverlayRoot;
    protected GLViewGroup mBaseMenuRoot;
    protected GLViewGroup mMenuRoot;
    protected GLViewGroup mPopupMenuRoot;
    protected GLViewGroup mBaseIndicatorsRoot;
    protected StorageUtils mCheckMemory = null;

    private boolean mWindowFocused = false;
    private GLImage mPreviewImage = null;

    /** Dvfs */
    private SemDvfsManager mDvfsFreqManagerForMax = null;
    /**
     * Created on the first acquireDVFSMax. onPause releases both boosts but keeps the managers for
     * the next resume.
     */
    private SemDvfsManager mDvfsCoreManager = null;

    /**
     * True between pauseAudioPlayback and resumeAudioPlayback. While it is set, playCameraSound
     * does not give back transient audio focus after sounds 1 and 2.
     */
    private boolean bPauseAudioPlayback = false;

    ArrayList<Integer> mSecImagingSize = new ArrayList<Integer>();

    /**
     * MAX_SCALE_VALUE scales the focus box. Half of the scaled box width and height is the margin
     * that keeps touch AF and AE points away from the preview edges.
     */
    public static float MAX_SCALE_VALUE = 1.0f;
    public static float MIN_SCALE_VALUE = 0.9f;
    public static final String INTENT_ACTION_ENABLE_VIBRATOR = "com.sec.android.app.ocr4.ENABLE_VIBRATOR";
    public static final String INTENT_ACTION_DISABLE_VIBRATOR = "com.sec.android.app.ocr4.DISABLE_VIBRATOR";

    public static final String KEY_POSTTEXT_RESULT = "posttext_result";

    /**
     * Result codes shared with the text post view. onActivityResult compares the returned result
     * against the literals 3 (image too large) and 4 (unsupported format).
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
     * Timeouts in seconds. startInactivityTimer and startOverheatTimer use the matching literals
     * 120000 and 5000 ms.
     */
    protected static final int INACTIVITY_TIMEOUT = 2 * 60;
    protected static final int OVERHEAT_TIMEOUT = 5;

    public static final int EXTERNAL_SHOOTING_MODE_UPDATED = 31;
    private static final String RCS_CAMERA_KEY = "Rcs_Camera_Key";
    private static final String RCS_CAMERA_VALUE = "Rcs_Camera_Request";

    /**
     * RESULT_ONBACK is the first result value Activity reserves for application use.
     */
    public static final int RESULT_ONBACK = RESULT_FIRST_USER;
    public static final int RESULT_RESET = 100;
    public static final int ONE_TOUCH_SHOOTING_DURATION = 500;

    final private int trackingNumber = 0;
    private boolean misHeadSetConnected = false;
    private boolean mMicrophonePlugged = false;

    public hoverclass mHoverEventListener = null;
    private boolean mIsCheckedSoftInput = false;

    private Thread mShotToShotTestThread = null;
    private int mTestCount = 0;

    private final Object mWait = new Object();
    private final PowerManager mPowerManager = null;
    private boolean mIsPhoneStateOn = false;
    private final SemContextManager mSemContextManager = null;
    private final boolean mISAvailablePhoneSTate = false;

    private int mFrontProxi = 0;

    /**
     * Recognizer for the current shooting mode, chosen by setOCRShootingModeManager and handed to
     * the engine. It is null in text mode. onPause and onResume cast it by shooting mode and catch
     * ClassCastException when the two disagree.
     */
    private CommonEngine.RecognitionStateChangedListener mRecogManager = null;
    /**
     * Image pre-processing engine, obtained lazily by makeProcessedImage or getPerspectiveCorner.
     */
    private HSPrep mHSPrep;

    /**
     * mLoadedImageFromGallery marks a gallery image waiting to be processed after the base menu
     * loads. mLoadedImageProcessing marks the worker that is processing it. Either flag makes
     * isLoadImageProcessing true.
     */
    private boolean mLoadedImageFromGallery = false;
    private boolean mLoadedImageProcessing = false;
    private String mStrLoadImagePath = null;

    /**
     * Captured or loaded pages of the current document, each with its original, enhanced and
     * no-effect file paths. The list is passed to the post view and saved to preferences when the
     * locale or font scale changes. A mode change clears it together with its files.
     */
    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList = null;
    /**
     * Shutter progress percentage stepped by UPDATE_SHUTTER_PROGRESS: 0, 20, 40, 60, 80, 100, then
     * back to 0.
     */
    private int mProgressValue = 0;
    /**
     * Last QR result. After a Wi-Fi code it is kept so the connection dialog can read it through
     * getTemporaryParsedResult.
     */
    private ParsedResult mParsedResult = null;
    /**
     * Preference and JSON keys. The methods below write the same strings as literals, so a key
     * change must be made in both places.
     */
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
    /**
     * Phone state listeners: two when more than one subscription is active, otherwise one. They
     * are registered in onResume and unregistered in onPause.
     */
    private CallStateListener[] mCallStateListener = null;

    /**
     * Receives focus changes for the transient audio focus taken around sounds. It only logs, so a
     * focus loss does not stop anything.
     */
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

    public String mPhotoPath = null;
    /**
     * Main-thread handler that runs all timers and deferred UI work. Callers post by message code
     * and cancel with removeMessages. onDestroy sets the field to null, which is why many senders
     * check it first.
     */
    protected Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.v("OCR4", "handleMessage :: msg.what = " + msg.what);
            switch (msg.what) {
                // In lock task (screen pinning) mode the two-minute inactivity timeout is
                // restarted instead of closing the activity.
                case INACTIVITY_TIMER_EXPIRED:
                    if (isInLockTaskMode()) {
                        Log.v("OCR4", "Keep camera app for screen pinning");
                        restartInactivityTimer();
                        break;
                    }
                    Log.i("OCR4", "Inactivity timer is expired. finish.");
                    finish();
                    break;
                // Posted 5 s after the battery overheat dialog by startOverheatTimer; it closes
                // the activity.
                case OVERHEAT_TIMER_EXPIRED:
                    Log.i("OCR4", "Overheat popup timer is expired. finish.");
                    finish();
                    break;
                // Fires 200 ms after startAFWaitTimer, which shutter presses arm while a touch AF
                // is still focusing, and restarts it through restartTouchAF.
                case AF_WAIT_TIMER_EXPIRED:
                    restartTouchAF();
                    break;
                // Makes GL re-read the orientation and redraw, then starts the
                // SET_DIRTY_TIMER_EXPIRED burst that keeps redrawing for a few more frames.
                case ORIENTATION_TIMER_EXPIRED:
                    if (getGLContext() != null) {
                        getGLContext().updateOrientation(true);
                        getGLContext().setDirty(true);
                    }
                    if (mMainHandler != null) {
                        mMainHandler.sendEmptyMessageDelayed(SET_DIRTY_TIMER_EXPIRED, SET_DIRTY_DURATION);
                    }
                    break;
                case SET_DIRTY_TIMER_EXPIRED:
                    // keep redrawing for a few more frames, then reset the counter
                    if (++mDirtyCount < SET_DIRTY_COUNT) {
                        if (getGLContext() != null) {
                            getGLContext().setDirty(true);
                        }
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessageDelayed(SET_DIRTY_TIMER_EXPIRED, SET_DIRTY_DURATION);
                        }
                        break;
                    }
                    // Reset so the next orientation change starts a fresh burst of redraws.
                    mDirtyCount = 0;
                    break;
                // Half-press focus sequence: hold the half shutter, lock AE/AWB, switch to auto
                // focus and schedule the focus request. A NullPointerException, such as one from
                // an engine already released, is swallowed.
                case START_AUTO_FOCUS:
                    try {
                        mEngine.setHalfShutter(true);
                        mEngine.lockAEAWB();
                        mEngine.setFocusModeAuto();
                        mEngine.scheduleAutoFocus();
                    } catch (NullPointerException e) {
                    }
                    break;
                // Sent by onGLInitialized, so camera initialization and the intent filter
                // registrations happen only after GL is ready.
                case INITIALIZE_CAMERA:
                    if (mCameraSettings != null) {
                        getCameraSettings().initializeCamera();
                        getCameraSettings().setCameraResolutionChanged(false);
                        initIntentFilter();
                    }
                    break;
                // Retry path of setFlashOffInHighTemperature, which re-posts this message every
                // 200 ms until the engine is in state 4.
                case SET_FLASH_OFF_IN_HIGH_TEMPERATURE:
                    setFlashOffInHighTemperature();
                    break;
                // A SQLiteFullException while reading the thumbnail becomes a low-database-storage
                // toast instead of a crash.
                case UPDATE_THUMBNAIL:
                    try {
                        Log.v("OCR4", "Update thumbnail");
                        updateThumbnailButton();
                    } catch (SQLiteFullException e) {
                        Log.e("OCR4", "Not enough space in database");
                        Toast.makeText(OCR.this, R.string.low_database_storage_view_text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UPDATE_THUMBNAIL_NUMBER_TEXT:
                    updateThumbnailNumberText();
                    break;
                // Shows the overheat dialog only when the engine reports the device too hot.
                case CHECK_ENTRY_TEMPERATURE_LIMIT:
                    if (mEngine.isOverHeated()) {
                        handleDeviceOverheat();
                    }
                    break;
                case CHANGE_STORAGE_MESSAGE:
                    showCameraDialog(CameraDialog.CHANGE_STORAGE_SETTING_DLG);
                    break;
                case FILE_SAVING_PROGRESS_BACK:
                    processBack();
                    Log.i("OCR4", "processBack. FILE_SAVING_PROGRESS_BACK");
                    break;
                // Starts touch AE after its 800 ms delay: AE/AWB is unlocked and touch AE
                // scheduled. Unless AF is divided from AE, it also schedules auto focus at
                // mLastTouchAfAePt.
                case START_TOUCH_AE_MSG:
                    if (mCameraSettings != null && mEngine != null) {
                        mEngine.setAEAWBLockParameter(false);
                        mEngine.scheduleTouchAE();
                        if (!mIsDivideAFStarted) {
                            mEngine.setTouchAutoFocusActive(true);
                            mEngine.setTouchFocusPosition(mLastTouchAfAePt.x, mLastTouchAfAePt.y);
                            mEngine.scheduleAutoFocus();
                        }
                    }
                    break;
                case EXTERNAL_SHOOTING_MODE_UPDATED:
                    if (mIsPausing) {
                    }
                    break;
                // Shows the saving progress wheel, restarts the sweep from 0 and hides the base
                // menu except for the shutter button.
                case SHOW_IMAGE_SAVING_PROGRESS_TIMER:
                    startShutterProgressWheel();
                    mProgressValue = 0;
                    updateShutterProgress();
                    hideBaseMenuForShutterProgress();
                    break;
                // Ends the saving progress view, except while the engine is still capturing; then
                // this message is dropped and a later hide has to follow. Shows the base menu
                // again and restores multi-capture mode when pages exist.
                case HIDE_IMAGE_SAVING_PROGRESS_TIMER:
                    if (mEngine != null && mEngine.isCapturing()) {
                        Log.e("OCR4", "HIDE_IMAGE_SAVING_PROGRESS_TIMER : Camera engine is capturing => return");
                        break;
                    }
                    if (mLoadedImageProcessing) {
                        mLoadedImageProcessing = false;
                    }
                    showBaseMenu();
                    if (mCameraBaseMenu != null && mMultiCaptureImageDataList != null
                            && mMultiCaptureImageDataList.size() > 0) {
                        mCameraBaseMenu.setMultiCaptureMode();
                    }
                    break;
                // Reads the bundle written by saveImageCompleted, holding the saved image path and
                // rotation, and opens the text post view for that image.
                case IMAGE_SAVE_FINISHED: {
                    Bundle bundle = msg.getData();
                    String originalPath = bundle.getString("SAVE_IMG_PATH");
                    int degree = bundle.getInt("SAVE_IMG_DEGREE");
                    onLaunchPostForImage(originalPath, degree);
                    break;
                }
                // Steps the progress by 20 every 200 ms while the wheel shows: 0 to 100 takes five
                // steps, then it wraps to 0. The loop ends by itself once isShutterProgressing is
                // false.
                case UPDATE_SHUTTER_PROGRESS:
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
                case QR_LOAD_IMAGE_SELECTED_EXPIRED: {
                    // recognize a QR code in the image loaded from the gallery
                    Bitmap bitmap = QRcodeRecognizer.loadBitmapFromFile(mStrLoadImagePath);
                    if (bitmap != null) {
                        byte[] grayBuffer = QRcodeRecognizer.getGrayScaleBuffer(bitmap);
                        mParsedResult = QRcodeRecognizer.recognizeQRImage(grayBuffer, bitmap.getWidth(),
                                bitmap.getHeight(), getApplicationContext());
                        QRcodeRecognizer.release();
                        bitmap.recycle();
                    }
                    // ISBN and product codes are treated like a failed scan and show the error
                    // toast. A Wi-Fi code is logged, stored and opens the connection dialog with
                    // its SSID. Any other recognized type is logged and handed to LinkAction.
                    if (mParsedResult != null && mParsedResult.getType() != ParsedResultType.ISBN
                            && mParsedResult.getType() != ParsedResultType.PRODUCT) {
                        int commandIdForLogging = QRRecogManager.getLoggingCommandIdForQRType(mParsedResult);
                        LoggingUtils.insertFeatureLog(getApplicationContext(), 7205, commandIdForLogging);
                        if (mParsedResult.getType() == ParsedResultType.WIFI) {
                            setTemporaryParsedResult(mParsedResult);
                            showCameraDialog(CameraDialog.WIFI_CONNECTION_DLG,
                                    ((WifiParsedResult) mParsedResult).getSsid(), "");
                            break;
                        }
                        LinkAction.doLinkAction(OCR.this, mParsedResult);
                        break;
                    }
                    // The error toast is created once and reused; onPause cancels and drops it.
                    if (mQRScanErrorToast == null) {
                        mQRScanErrorToast = Toast.makeText(OCR.this, getString(R.string.qr_recog_result_not_exist),
                                Toast.LENGTH_SHORT);
                    }
                    mQRScanErrorToast.show();
                    break;
                }
                // Posted 3 s after onHideDicLanguageSettingAfterTimeOut. It hides the dictionary
                // language panel only if the mode is still dictionary and the base menu exists.
                case HIDE_DIC_LANGUAGE_SETTING_EXPIRED:
                    Log.i("OCR4", "hide dictionary language setting popup(auto)");
                    if (mCameraSettings != null
                            && mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY
                            && mCameraBaseMenu != null) {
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
    /**
     * Handles results posted by UpdateCheckThread. Judged by the log texts, 10 shows a waiting
     * popup, 1 means no update is needed and restarts the activity, 2 offers the update, 4 is a
     * network error, and 0 or 3 an unsupported device. Every code except 10 and 2 ends this
     * instance. Messages arriving after the thread stopped are only logged.
     */
    public Handler updateCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("OCR4", "updateCheckHandler Message: what= " + msg.what);

            if (mUpdateCheckThread != null && mUpdateCheckThread.isRunning() == true) {
                switch (msg.what) {
                    case 10:
                        showCheckUpdateWaitingPopup();
                        break;
                    case 1:
                        Log.e("OCR4", "updateCheckHandler : not need to update (XXX):pref update" + msg.what);
                        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(OCR.this).edit();
                        // Records the current SDK level and sets the static mUpdateChecked, so the
                        // restarted activity's onCreate skips the check.
                        mEditor.putInt("pref_ocr_checked_os_sdk_version", Build.VERSION.SDK_INT);
                        mEditor.commit();
                        mUpdateChecked = true;
                        onOCRRestart();
                        break;
                    case 2:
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

    /**
     * Runnable that resets the scale detector; onPause removes it from the handler and onDestroy
     * drops it.
     */
    Runnable mHideScaleZoomRect = new Runnable() {
        public void run() {
            try {
                resetScaleDetector();
            } catch (NullPointerException e) {
            }
        }
    };
    /**
     * Posted 300 ms after the base menu is requested. It starts the sound loading thread created
     * by initCameraSound, then builds the mode menu (id 1) and stores it in the resource depot. It
     * does nothing once destruction has begun.
     */
    private Runnable mModeResourceLoadingRunnable = new Runnable() {

        @Override
        public void run() {
            StreamlineAnnotate.annotate(0, "HeavyResource-loading");
            Log.e("AXLOG", "HeavyResource-loading**StartU[" + System.currentTimeMillis() + "]**");
            if (mIsDestroying) {
                Log.e("OCR4", "HeavyResource loading - camera is destroying");
                return;
            }
            if (mCameraSoundLoadingThread != null) {
                mCameraSoundLoadingThread.start();
            }
            MenuResourceBase resourceData = mMenuResourceDepot.getResource(1);
            MenuBase menu = new ModeMenu(OCR.this, 1, mMenuRoot, resourceData, mMenuResourceDepot, 2);
            mMenuResourceDepot.mMenus.put(1, menu);
            Log.e("AXLOG", "HeavyResource-loading**EndU[" + System.currentTimeMillis() + "]**");
            StreamlineAnnotate.end(0);
        }
    };
    /**
     * TalkBack gesture receiver, registered with LocalBroadcastManager only by
     * enableAccessibilityService. Gesture IDs 1 to 4 map to fixed codes for
     * GLContext.onHoverSwipeEvent. Other IDs, and events arriving while focus navigation is off,
     * are ignored.
     */
    private BroadcastReceiver mHoverSwipeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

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
    /**
     * When TalkBack reports its focus gone, clears the GL focus and redraws. Without an event
     * bundle the GL surface announces accessibility focus itself; otherwise the supplied node info
     * is passed to GLContext.
     */
    private BroadcastReceiver mAccViewFocusedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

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
    /**
     * Shared receiver for media, battery, power, policy, torch, TalkBack, SIOP, headset and
     * device-management broadcasts, registered through several filters. Events are dropped while
     * pausing or destroying, and while the engine is in state 6, which the log calls shutdown.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("OCR4", "onReceive [" + action + "]");
            if (mIsDestroying == true || mIsPausing == true) {
                Log.e("OCR4", "onReceive - camera is stopping");
                return;
            }

            if (mEngine.getCurrentStateHandler().getId() == 6) {
                Log.e("OCR4", "shutdown state, so return broadcast intent");
                return;
            }

            // Context-aware headset broadcast: state 1 means connected.
            if ("com.sec.android.contextaware.HEADSET_PLUG".equals(action)) {
                misHeadSetConnected = intent.getIntExtra("state", 0) == 1;
            }
            if ("android.intent.action.NOT_ALLOWED_SCREEN_MIRRORING".equals(action) == true) {
            }

            // SIOP thermal notification. A flash_led_disable extra turns the flash off now and
            // marks it unavailable until a later notification clears the mark.
            if ("com.samsung.intent.action.SIOP_LEVEL_CHANGED".equals(action)) {
                // notification data from SIOP
                boolean bLimitFlash = intent.getExtras().getBoolean("flash_led_disable", false);

                if (bLimitFlash) {
                    getCameraSettings().setTemperatureHighToUseFlash(true);
                    setFlashOffInHighTemperature();
                } else {
                    getCameraSettings().setTemperatureHighToUseFlash(false);
                }
            }

            // Storage removed. With storage 1 selected, the metadata retriever is released and
            // recreated. Storage then falls back to 0, the change-storage dialog is allowed again,
            // and if the menu for command 22 is open it is closed with processBack.
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                if (getCameraSettings().getStorage() == 1) {
                    if (mMediaMetadataRetriever != null) {
                        try {
                            mMediaMetadataRetriever.release();
                        } catch (IOException e) {
                            Log.e("OCR4", "MediaMetadataRetriever release : " + e);
                        }
                    }
                    mMediaMetadataRetriever = new MediaMetadataRetriever();
                }
                resetStorageMedia();

                getMenuDimController().setButtonDim(22, 0);
                getCameraSettings().setChangeStorageSettingDialogEnabled(true);
                dismissCameraDialog(CameraDialog.CHANGE_STORAGE_SETTING_DLG);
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
                // battLevel comes from the last ACTION_BATTERY_CHANGED. An empty battery shows the
                // low battery dialog; otherwise the flash-off path runs once unless it already
                // ran.
                if (battLevel <= 0) {
                    handleLowBattery(false);
                } else {
                    if (mLowBatteryDisableFlashPopupDisplayed == false) {
                        handlePluggedLowBattery(false);
                    }
                }
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                // Charger connected at or below the warning level: the dialog for the other case
                // is dismissed and the matching one shown. Above the warning level the low battery
                // dialog is just dismissed.
                if (battLevel <= mLowBatteryWarningLevel) {
                    if (battLevel <= 0) {
                        if (isCameraDialogVisible(CameraDialog.PLUGGED_LOW_BATRERY_DLG) == true) {
                            dismissCameraDialog(CameraDialog.PLUGGED_LOW_BATRERY_DLG);
                        }
                        handleLowBattery(false);
                    } else {
                        if (isCameraDialogVisible(CameraDialog.LOW_BATTERY_DLG) == true) {
                            dismissCameraDialog(CameraDialog.LOW_BATTERY_DLG);
                        }
                        handlePluggedLowBattery(false);
                    }
                } else {
                    if (isCameraDialogVisible(CameraDialog.LOW_BATTERY_DLG) == true) {
                        dismissCameraDialog(CameraDialog.LOW_BATTERY_DLG);
                    }
                }
            } else if ("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED".equals(action)) {
                Log.v("OCR4", "INTENT_MSG_SECURITY");
            } else if ("POWER_OFF_ANIMATION_START".equals(action)) {
                Log.v("OCR4", "onReceive shutdown");
            } else if ("android.intent.action.ACTION_ASSISTIVE_OFF".equals(action)) {
                // Torch status from the assistive light broadcasts: 0 off, 1 on.
                mCameraSettings.setTorchLightStatus(0);
            } else if ("android.intent.action.ACTION_ASSISTIVE_ON_WIDGETUPDATE".equals(action)) {
                mCameraSettings.setTorchLightStatus(1);
            } else if ("android.intent.action.ACTION_ASSISTIVE_OFF_WIDGETUPDATE".equals(action)) {
                mCameraSettings.setTorchLightStatus(0);
            } else if ("com.samsung.settings.action.talkback_toggled".equals(action)) {
                // When TalkBack is turned off, leave shooting mode 3

                MenuResourceBase modeMenuResource = mMenuResourceDepot.getResource(1);
                // The mode menu is built here if the base menu has not built it yet, so its
                // resources can be refreshed at the end of this branch.
                MenuBase modeMenu = mMenuResourceDepot.mMenus.get(1);
                if (modeMenu == null) {
                    modeMenu = new ModeMenu((OCR) context, 1, mMenuRoot, modeMenuResource,
                            mMenuResourceDepot, 2);
                    mMenuResourceDepot.mMenus.put(1, modeMenu);
                }
                // With TalkBack turned off, color pattern mode is left for document mode. An open
                // mode menu is closed first.
                if (!( Util.isTalkBackEnabled(OCR.this))) {

                    if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_COLORPATTERN) {
                        if (modeMenu.isActive() == true) {
                            processBack();
                        }

                        mCameraSettings.setShootingMode(CameraSettings.SHOOTINGMODE_DOC);
                        ((OCR) context).setOCRShootingModeManager();

                    }
                }
                ((ModeMenu) modeMenu).setResourceData(modeMenuResource);
            }
            // A device-management command with CAMERA_ON set to 0 closes the activity; a missing
            // extra defaults to 1 and keeps it open.
            if ("com.sktelecom.dmc.intent.action.DCMO_SET".equals(action)) {
                int onOff = intent.getIntExtra("CAMERA_ON", 1);
                if (onOff == 0) {
                    Log.d("OCR4", "INTENT_MSG_DCMO");
                    finish();
                }
            }
        }
    };
    /**
     * Tracks whether the plugged headset has a microphone; unplugging always clears the flag.
     */
    private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int hasMic = intent.getIntExtra("microphone", 0);

            if (intent.getIntExtra("state", 0) == 1) {
                mMicrophonePlugged = hasMic == 1 ? true : false;
                if (hasMic == 1) {
                    Log.v("OCR4", "Headset with microphone is plugged");
                }

            } else {
                mMicrophonePlugged = false;
            }
        }
    };
    /**
     * Screen off while a review shows: the review is hidden, the saving progress hide is
     * scheduled, and the GL surface's visibility is toggled to refresh it.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("OCR4", "received screen off intent!!!");
            if (mCameraBaseMenu != null && mCameraBaseMenu.isReviewShowing()) {
                mCameraBaseMenu.hideReview();
                hideCaptureProgressTimer();
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.setVisibility(View.INVISIBLE);
                    mGLSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Lock-screen gallery signal: while the activity is not resumed, toggles the GL surface's
     * visibility to refresh it.
     */
    private BroadcastReceiver mGalleryOnLockscreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // this is for gallery on lockscreen
            if (isActivityResumed()) {
                Log.d("OCR4", "do not invisible surfaceView because activity is resumed");
            } else {
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.setVisibility(View.INVISIBLE);
                    mGLSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Registered only when the surface-invisible feature is on. While the activity is not resumed,
     * it hides the engine's preview surface once after a capture, tracked by the static
     * mIsSurfaceInvisible.
     */
    private final BroadcastReceiver mSurfaceInvisibleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isActivityResumed()) {
                Log.d("OCR4", "do not invisible surfaceView because activity is resumed");
            } else {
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
    /**
     * Observer for the interaction control setting. With access_control_enabled at 0, orientation
     * follows the sensor. Otherwise it is locked to landscape when GL's last orientation index is
     * 0 or 2, and to portrait for any other index.
     */
    private final ContentObserver mSettingInteractionControlObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            if (Settings.System.getInt(getContentResolver(), "access_control_enabled", 0) == 0) {
                setToSupportOrientation();
            } else if (GLContext.getLastOrientation() == 0 || GLContext.getLastOrientation() == 2) {
                setToSupportOnlyLandscapeOrientation();
            } else {
                setToSupportOnlyPortraitOrientation();
            }
        }
    };
    /**
     * Deletes the entries directly inside the temp image folder; File.delete cannot remove a
     * subfolder that still has files. onCreate posts this 300 ms after start unless the settings
     * changed, because in that case the reloaded pages still point to these files.
     */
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
                if (file == null || file.length <= 0) {
                    return;
                }
                int i = 0;
                for (i = 0; i < file.length; i++) {
                    new File(dir, file[i]).delete();
                }
            }
        }
    };
    /**
     * Base menu built by the loading thread in onGLInitialized. It is null before that and after
     * removeMenu or onDestroy, so most users check it first.
     */
    private BaseMenu mCameraBaseMenu = null;

	/**
	 * Installs the hover listener only when touch exploration or hovering is on; the listener
	 * instance is created once and kept.
	 */
	public void setHoverEventListener() {
		if (mGLContext.isTouchExplorationEnabled()|| mGLContext.isHoveringEnabled()) {
			if(mHoverEventListener == null)
				mHoverEventListener = new hoverclass();
			mBaseLayout.setOnHoverListener(mHoverEventListener);
		}
	}

	/**
	 * Stops a running auto focus and clears the engine's focus state.
	 */
	public void cancelAutoFocus() {
		mEngine.cancelAutoFocus();
		mEngine.clearFocusState();
	}

	public void setTouchAFStarted(boolean bStarted) {
		mIsTouchAFStarted = bStarted;
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state to
	 * mBroadcastReceiver at once. Called on every onResume; the unregister in onPause undoes it.
	 */
	private void checkBatteryStatus() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);
	}

	private boolean checkCameraStartCondition_Security(){
		return false;
	}

	/**
	 * Re-evaluates storage after a mount check. A mounted card sets status 0 and, with phone
	 * storage selected and the dialog enabled, offers switching after 200 ms. With no card,
	 * resetStorageMedia switches to phone storage and sets status 0, and the change-storage dialog
	 * is allowed again. updateRemainCounter then recomputes the status, and the storage dialog is
	 * shown or hidden to match it.
	 */
	public void checkStorage(boolean bMediaStorage) {

		if (getCameraSettings().getStorage() == 1) {
			mStorageStatus = 2;
		}

		Log.i("OCR4", "SD card is inserted : " + bMediaStorage);
		if (bMediaStorage) {
			mStorageStatus = 0;
			getMenuDimController().setButtonDim(22, 0);
			if (mCameraSettings.getStorage() == 0 && getCameraSettings().isChangeStorageSettingDialogEnabled())
				sendMessageChangeStorage();
		} else {
			mStorageStatus = 2;
			resetStorageMedia();
			if (!getCameraSettings().isChangeStorageSettingDialogEnabled())
				getCameraSettings().setChangeStorageSettingDialogEnabled(true);
			dismissCameraDialog(CameraDialog.CHANGE_STORAGE_SETTING_DLG);
		}

		updateRemainCounter();
		mediaStorageDialog();
	}

	/**
	 * Compares free space with the largest image the current resolution and quality can produce.
	 * For example, 4 free against a maximum of 6 leaves -2, which gives status 1 (low). A result
	 * of -2 from StorageUtils means the storage is unusable.
	 */
	public void checkStorageLow() {
		long lAvailableStorage = getAvailableStorage();

		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		} else {
			long max_image_size =
					StorageUtils.getMaxSizeOfImage(getCameraSettings().getCameraResolution(),getCameraSettings().getCameraQuality());

			if(lAvailableStorage - (max_image_size) <= 0) {
				Log.d("OCR4", "[checkStorageLow] STORAGE_STATUS_LOW!!! lAvailableStorage : " + lAvailableStorage+
						" , max_image_size : " + max_image_size + ", shooting mode : " + mCameraSettings.getShootingMode());

				mStorageStatus = 1;
			} else
				mStorageStatus = 0;
		}
	}

	/**
	 * Same check as checkStorageLow, but for phone memory (storage 0) when isPhonememory is true,
	 * and the selected storage otherwise.
	 */
	public void checkPhoneStorageLow(boolean isPhonememory) {
		long lAvailableStorage;
		if(isPhonememory)
			lAvailableStorage = getAvailableStorage(0);
		else
			lAvailableStorage = getAvailableStorage();

		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		} else {
			int cameraquality = getCameraSettings().getCameraQuality();
			long max_image_size = StorageUtils.getMaxSizeOfImage(getCameraSettings().getCameraResolution(),cameraquality);

			if (lAvailableStorage - max_image_size <= 0) {
				mStorageStatus = 1;
			} else
				mStorageStatus = 0;
		}
	}

	/**
	 * Returns the status for the given storage without storing it. The one exception is that
	 * getAvailableStorage still records 2 in mStorageStatus when that storage is unusable.
	 */
	public int checkStorageLow(int storage) {
		int storageStatus = 0;
		long lAvailableStorage = getAvailableStorage(storage);

		if(lAvailableStorage == -2L) {
			storageStatus = 2;
		} else {
			long max_image_size = StorageUtils.getMaxSizeOfImage(getCameraSettings().getCameraResolution(), getCameraSettings().getCameraQuality());

			if (lAvailableStorage - max_image_size <= 0) {
				storageStatus = 1;
			} else
				storageStatus = 0;
		}
		return  storageStatus;
	}

	/**
	 * Debug text of the stack from bottom to top, one line per menu. Each line holds the index,
	 * the class name, the Z order and the capture and preview-touch flags, for example 0 =>
	 * ...BaseMenu(Z:1,C:true,P:true).
	 */
	public String dumpViewStack() {
		StringBuilder log = new StringBuilder();
		int viewSize = mViewStack.size();
		for(int i=0; i<viewSize; i++)  {
			MenuBase view = mViewStack.elementAt(i);
			log.append("").append(i).append(" => ").append(view.getClass().getName())
				.append("(Z:").append(view.getZorder())
				.append(",C:").append(view.isCaptureEnabled())
				.append(",P:").append(view.isPreviewTouchEnabled())
				.append(")\n");
		}
		return log.toString();
	}

	/**
	 * In lock task mode only the base finish runs. Otherwise the GL surface is paused first, so
	 * rendering stops before the activity goes.
	 */
	@Override
	public void finish() {
		Log.v("OCR4", "finish");
		if(isInLockTaskMode()) {
			Log.v("OCR4", "Call only super.finish() for screen pinning");
		}
		else if(mGLSurfaceView!=null) {
			mGLSurfaceView.onPause();
		}
		super.finish();
	}

	/**
	 * Maps engine error codes to a message and shows it in the finish-on-error dialog, replacing
	 * one already shown. Code -7 opens the firmware dialog instead. Nothing happens once the
	 * activity is finishing. For example -8 shows the media server message, and -4 falls to the
	 * default open-failure text.
	 */
	public void finishOnError(int error) {
		if(Util.DEBUG)
			Log.e("OCR4", "finishOnError [Error type: " + error + "]");
		else
			Log.e("OCR4", "finishOnError [Error type: " + error + "]");

		if(isFinishing()){
			Log.e("OCR4", "Camera is finished [Error type: " + error + "]");
			return;
		}

		String title;
		String message;
		title = this.getString(R.string.warning_msg);

		switch (error) {
		case -10:
		case -9:
			message = this.getString(R.string.unknown_error_callback_msg);
			break;
		case -8:
			message = this.getString(R.string.media_server_died_msg);
			break;
		case -7:
			showCameraDialog(CameraDialog.INVALID_FIRMWARE_VERSION_DLG, this.getString(R.string.warning_msg),
					"The firmware is not latest.\n" + "Do you want to continue?");
			return;
		case -6:
			message = this.getString(R.string.buffer_overflow_error_msg);
			break;
		case -5:
			message = this.getString(R.string.unknown_error_callback_msg);
			break;
		case -3:
		case -2:
		case -1:
			message = this.getString(R.string.open_hw_failed_msg);
			break;
		case -11:
			message = "Preview timeout error";
			break;
		default:
			message = this.getString(R.string.open_hw_failed_msg);
			break;
		}

		if(isCameraDialogVisible(CameraDialog.FINISH_ON_ERROR_DLG))
			dismissCameraDialog(CameraDialog.FINISH_ON_ERROR_DLG);

		showCameraDialog(CameraDialog.FINISH_ON_ERROR_DLG, title, message);
	}

	/**
	 * Converts GL's last orientation index to degrees: index 3 gives 270.
	 */
	public int getOrientation()
	{
		int orientation = GLContext.getLastOrientation() * 90;
		return orientation;
	}

	public final CommonEngine getEngine() {
		return mEngine;
	}

	public int getFolderStatus() {
		return 1;
	}

	public final GLContext getGLContext() {
		return mGLContext;
	}

	public int getHardKeyStatus() {
		return mHardKeyStatus;
	}

	public boolean getIsLaunchSStudio() {
		return mChkLaunchSStudio;
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	public boolean isAutoRotation() {
		return mAutoRotation;
	}

	/**
	 * Free space on the selected storage. StorageUtils returns -2 for unusable storage, and that
	 * is also recorded as status 2.
	 */
	public long getAvailableStorage() {
		long lAvailableStorage = StorageUtils.getAvailableStorage(mCameraSettings.getStorage());

		// -2 means the storage cannot be used
		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		}
		return lAvailableStorage;
	}

	public long getAvailableStorage(int storage) {
		long lAvailableStorage = StorageUtils.getAvailableStorage(storage);

		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		}
		return lAvailableStorage;
	}

	public final ViewGroup getBaseLayout() {
		return mBaseLayout;
	}

	public final GLViewGroup getBaseMenuRoot() {
		return mBaseMenuRoot;
	}

	public final GLViewGroup getOverlayMenuRoot() {
		return mOverlayRoot;
	}

	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	public GLView getBlackRect() {
		return (GLView) mBlackRect;
	}

	public boolean isShowingOverlayHelp() {
		if(mOverlayHelpManager != null) {
			return mOverlayHelpManager.isOverlayHelpShowing();
		}
		return false;
    }	

	public boolean isDesktopModeEnabled() {
		SemDesktopModeManager manager =
			(SemDesktopModeManager) getSystemService("desktopmode");
		if (manager != null && SemDesktopModeManager.isDesktopMode()) {
			return true;
		}
		return false;
	}

	public CameraBaseIndicators getCameraBaseIndicator(){
		return mCameraBaseIndicators;
	}

	public CameraSettings getCameraSettings() {
		return mCameraSettings;
	}

	public BaseMenu getCameraBaseMenu() {
		return mCameraBaseMenu;
	}

	public CommandReceiver getCommandReceiver() {
		return mCommandReceiver;
	}

	public CameraGestureListener getCameraGestureListener() {
		return mCameraGestureListener;
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	/**
	 * Z order of the top menu, or 0 when the stack is empty.
	 */
	public int getDepth(){
		int depth = 0;
		try {
			depth = mViewStack.lastElement().getZorder();
		}catch(NoSuchElementException e) {
		}
		return depth;
	}

	public int getMemoryStatus() {
		return mStorageStatus;
	}

	public MenuDimController getMenuDimController() {
		return mMenuDimController;
	}

	public MenuResourceDepot getMenuResourceDepot() {
		return mMenuResourceDepot;
	}

	public final GLViewGroup getMenuRoot() {
		return mMenuRoot;
	}

	public MediaMetadataRetriever getMediaMetadataRetriever() {
		return mMediaMetadataRetriever;
	}

	public final GLViewGroup getPopupMenuRoot() {
		return mPopupMenuRoot;
	}

	public final GLViewGroup getBaseIndicatorsRoot() {
		return mBaseIndicatorsRoot;
	}

	public final Rect getQRCodeFrameRect() {
		if(mCameraBaseIndicators != null) {
			return mCameraBaseIndicators.getQRCodeFrameRect();
		}
		return null;
	}

	/**
	 * Remaining shot count. Unless storage is already unusable, free space is rechecked; only with
	 * status 0 is StorageUtils asked for the count, and a count of -1 marks the storage unusable.
	 * Any status other than 0 yields 0.
	 */
	public int getRemainCount() {
		int nRemainCount = 0;

		if (mStorageStatus != 2) {
			checkStorageLow();
			if (mStorageStatus == 0) {
				nRemainCount = StorageUtils.getRemainCount(getCameraSettings().getStorage(),
						getCameraSettings().getCameraResolution(),getCameraSettings().getCameraQuality());
				if (nRemainCount == -1)
					mStorageStatus = 2;
			}
		}

		if (mStorageStatus != 0)
			nRemainCount = 0;

		return nRemainCount;
	}

	/**
	 * Clears mUsbMassStorageEnabled; the key handlers skip capture only while it is true.
	 */
	public void getUsbMassStorageEnabledStatus() {
		StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		mUsbMassStorageEnabled = false;
		Log.i("OCR4", "mUsbMassStorageEnabled = " + mUsbMassStorageEnabled);
	}

	/**
	 * Replaces any waiting popup with a new cancellable progress dialog. While the activity is
	 * pausing or being destroyed, or while the update dialog is up, it only clears the reference.
	 * The Cancel button stops and interrupts the update thread.
	 */
	private void showCheckUpdateWaitingPopup() {
		if (mUpdateCheckWaitingDialog != null && mUpdateCheckWaitingDialog.isShowing()) {
			mUpdateCheckWaitingDialog.dismiss();
		}

		if ((mIsDestroying || mIsPausing)
				|| (mOCRUpdateDialog != null && mOCRUpdateDialog.isShowing())) {
			Log.e("OCR4", "showCheckUpdateWaitingPopup() : invalid state : ignore!!");
			mUpdateCheckWaitingDialog = null;
		} else {

			mUpdateCheckWaitingDialog = new ProgressDialog(this,
					Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);

			mUpdateCheckWaitingDialog.setTitle(R.string.ocr_settings_update);
			mUpdateCheckWaitingDialog.setMessage(getString(R.string.ocr_update_connecting_to_server));

			mUpdateCheckWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

			mUpdateCheckWaitingDialog.setButton(getString(R.string.ocr_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (mUpdateCheckThread != null) {
								mUpdateCheckThread.cancel();
								mUpdateCheckThread.interrupt();
							}
						}
					});

			mUpdateCheckWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
				}
			});

			// Back cancels and interrupts the update thread, then dismisses the popup 200 ms
			// later. Returning true consumes the key, so the dialog's own back handling does not
			// run.
			mUpdateCheckWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
					boolean result = false;

					Log.e("OCR4", "back connect :  " + keycode);
					if (keycode == KeyEvent.KEYCODE_BACK) {

						if (mUpdateCheckThread != null) {
							mUpdateCheckThread.cancel();
							mUpdateCheckThread.interrupt();
						}

						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (mUpdateCheckWaitingDialog != null
										&& mUpdateCheckWaitingDialog.isShowing()) {
									mUpdateCheckWaitingDialog.dismiss();
								}
							}
						}, 200);

						result = true;
					}
					return result;
				}
			});
			mUpdateCheckWaitingDialog.show();
		}
	}

	/**
	 * Builds the update offer dialog, replacing one already shown. Update launches the download
	 * flow; Cancel, or cancelling the dialog, closes the activity. Nothing is shown once the
	 * activity is finishing.
	 */
	private void popupUpdateDialog() {
		if(mOCRUpdateDialog != null  && mOCRUpdateDialog.isShowing()) {
			mOCRUpdateDialog.dismiss();
		}
		mOCRUpdateDialog = null;

		AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

		// The title resource holds a %s placeholder, which is replaced by the app name.
		alertdialog.setTitle(getString(R.string.stub_update_dialog_title).replace("%s", getString(R.string.app_name)));

		String mMsg = getString(R.string.stub_update_dialog_available_msg, getString(R.string.app_name));

		alertdialog.setMessage(mMsg);
		alertdialog.setPositiveButton(R.string.ocr_settings_update,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("OCR4", "update dialog : update");
				OCRUtils.onLaunchOCRLightDownload(OCR.this);
			}
		});
		alertdialog.setNegativeButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("OCR4", "update dialog : Later");
				finish();
			}
		});
		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.d("OCR4", "update dialog : Cancel");
				finish();
			}
		});

		if(!isFinishing()) {
			mOCRUpdateDialog = alertdialog.create();
			if(mOCRUpdateDialog != null)
				mOCRUpdateDialog.show();
		}
	}

	/**
	 * Blocking dialog shown while the keyboard cover is mounted. It cannot be cancelled. Close
	 * finishes the activity, and so does a Back, Menu or D-pad centre press. Search is swallowed
	 * and any other key goes on to the window.
	 */
	public void showMobileKeyboardCoverDialog() {
		if(mOCRMoblieKeyboardCoverDialog != null && mOCRMoblieKeyboardCoverDialog.isShowing()) {
			mOCRMoblieKeyboardCoverDialog.dismiss();
		}
		mOCRMoblieKeyboardCoverDialog = null;

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
				.setTitle(R.string.ocr_mobile_keyboard_mounted_title)
				.setMessage(getString(R.string.ocr_mobile_keyboard_mounted_msg,
						getString(R.string.app_name), getString(R.string.app_name)))
				.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialogBuilder.setCancelable(false);
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = true;

				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					finish();
				}else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					// the search key is consumed
				}else {
					result = getWindow().superDispatchKeyEvent(event);
				}
				return result;
			}
		});

		mOCRMoblieKeyboardCoverDialog = dialogBuilder.create();
		if(mOCRMoblieKeyboardCoverDialog != null)
			mOCRMoblieKeyboardCoverDialog.show();
	}

    /**
     * Handler of ACTION_BATTERY_CHANGED intent.
     *
     * @param intent Intent carrying the battery status extras.
     */
    private void handleBatteryChanged(Intent intent) {
        int battStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        battScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        battLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, battScale);
        int battPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        battTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        Log.v("OCR4", "handleBatteryChanged : Level = " + battLevel + "/" + battScale + ", Status = " + battStatus
                + ", battPlugged = " + battPlugged + ", battTemp = " + battTemp);


        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so -50 is -5.0 C. At or below it,
        // the flash-off path runs as a low temperature case; otherwise the low temperature mark is
        // cleared.
        if (battTemp <= -50 && battLevel <= 100) {
            if (!mLowBatteryDisableFlashPopupDisplayed) {
                handlePluggedLowBattery(true);
            }
        } else {
            if ((getCameraSettings() != null)) {
                getCameraSettings().setTemperatureLowToUseFlash(false);
            }
        }
        // Level at or below the configured warning level: at 0 the plugged dialog gives way to the
        // low battery dialog, otherwise the flash is turned off once.
        if (battLevel <= mLowBatteryWarningLevel) {
            if (battLevel <= 0) {
                if (isCameraDialogVisible(CameraDialog.PLUGGED_LOW_BATRERY_DLG)) {
                    dismissCameraDialog(CameraDialog.PLUGGED_LOW_BATRERY_DLG);
                }
                handleLowBattery(false);
            } else {
                if (!mLowBatteryDisableFlashPopupDisplayed) {
                    handlePluggedLowBattery(false);
                }
            }
        }

        // Once both level and temperature are fine again, the popup, the low battery mark and the
        // shown-once flag are all reset, so a later drop warns again.
        if (battLevel > mLowBatteryWarningLevel && battTemp > -50) {
            if (isCameraDialogVisible(CameraDialog.PLUGGED_LOW_BATRERY_DLG)) {
                dismissCameraDialog(CameraDialog.PLUGGED_LOW_BATRERY_DLG);
            }
            if (getCameraSettings().getLowBatteryStatus()) {
                getCameraSettings().setLowBatteryStatus(false);
            }
            if (mLowBatteryDisableFlashPopupDisplayed) {
                mLowBatteryDisableFlashPopupDisplayed = false;
            }
        }

        // Send new battery level to menu
        mBatteryLevel = battLevel * 100 / battScale;
        // mBatteryLevel is a percentage: level 45 on a scale of 50 gives 90. Only AC and USB plugs
        // count as charging here.
        bIsCharging = false;
        if ((battPlugged == BatteryManager.BATTERY_PLUGGED_AC) || (battPlugged == BatteryManager.BATTERY_PLUGGED_USB)) {
            bIsCharging = true;
        }
        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.setBatteryLevel(mBatteryLevel, bIsCharging);
        }
    }

    /**
     * Handle Device overheat.
     */
    protected void handleDeviceOverheat() {
        Log.v("OCR4", "handleDeviceOverheat");
        if (!isCameraDialogVisible(CameraDialog.OVERHEAT_DLG)) {
            showCameraDialog(CameraDialog.OVERHEAT_DLG, getString(R.string.warning_msg),
                    getString(R.string.battery_overheat));
            // Reuses the inactivity message with a 5 s delay, so the activity finishes unless lock
            // task mode keeps it.
            mMainHandler.sendEmptyMessageDelayed(INACTIVITY_TIMER_EXPIRED, 5 * 1000);
        }
    }

    /**
     * Shows the overheat dialog once and finishes 5 s later through OVERHEAT_TIMER_EXPIRED.
     */
    public void handleBatteryOverheat() {
        Log.v("OCR4", "handleBatteryOverheat");
        if (!isCameraDialogVisible(CameraDialog.OVERHEAT_DLG)) {
            showCameraDialog(CameraDialog.OVERHEAT_DLG);
            startOverheatTimer();
        }
    }

    public void handleFlipClose(boolean bClosed) {
        Log.v("OCR4", "handleFlipClose " + bClosed);
    }

    /**
     * temp selects the battery-low text for temperature instead of the low level text. Only one
     * low battery dialog shows at a time.
     */
    protected void handleLowBattery(boolean temp) {
        Log.v("OCR4", "handleLowBattery");
        if (!isCameraDialogVisible(CameraDialog.LOW_BATTERY_DLG)) {
            String message;
            if (temp) {
                message = getString(R.string.battery_low);
            } else {
                message = getString(R.string.low_batt_msg);
            }
            showCameraDialog(CameraDialog.LOW_BATTERY_DLG, getString(R.string.warning_msg), message);
        }
    }

    /**
     * Handler used to display low battery while plugged.
     */
    private void handlePluggedLowBattery(boolean temp) {
        Log.v("OCR4", "handlePluggedLowBattery");
        String message;
        if (temp) {
            getCameraSettings().setTemperatureLowToUseFlash(true);
        } else {
            getCameraSettings().setLowBatteryStatus(true);
        }
        // Only a flash that is on is forced off, by setting engine parameter 3 to 0, and the popup
        // is shown. If the flash was already off, just the shown-once flag is set, which stops
        // later battery broadcasts from calling here again.
        if (getCameraSettings().getFlashMode() != 0) {
            getCameraSettings().setFlashMode(0);
            if (mEngine != null) {
                mEngine.scheduleChangeParameter(3, 0);
            }
            if (!isCameraDialogVisible(CameraDialog.PLUGGED_LOW_BATRERY_DLG)) {
                if (temp) {
                    message = getString(R.string.low_temp_msg);
                } else {
                    message = getString(R.string.plugged_low_batt_msg);
                }
                showCameraDialog(CameraDialog.PLUGGED_LOW_BATRERY_DLG, getString(R.string.warning_msg), message);
            }
        } else {
            mLowBatteryDisableFlashPopupDisplayed = true;
        }
    }

    /**
     * Mode 0 clears the indicators' fixed child and refreshes every indicator; other modes are
     * only logged.
     */
    public void handleCameraModeChanged(int cameraMode) {
        if (mCameraBaseIndicators == null) {
            Log.v("OCR4", "mGLCameraBaseIndicators is not initialized yet");
        } else {
            Log.v("OCR4", "handleCameraModeChanged: " + cameraMode);
            switch (cameraMode) {
                case 0:
                    setImmutableView(null);
                    getCameraBaseIndicator().refreshAllIndicator();
                    break;

                default:
                    Log.e("OCR4", "handleCameraModeChanged: wrong value");
                    break;
            }
        }
    }

    /**
     * Switches the engine to the new mode in a fixed order. With flash mode 1 the flash parameter
     * is set off, preview stops and a running auto focus is cancelled. The base menu is rebuilt
     * and the previous pages and their files are deleted. Mode and resolution are applied, flash
     * mode 1 is restored and preview restarts. Leaving dictionary mode also clears its words list,
     * and the new mode is stored as the previous one.
     */
    public void handleShootingModeChanged(int shootingMode) {
        Log.v("OCR4", "handleShootingModeChanged: " + shootingMode);
        if (getCameraBaseIndicator() != null) {
            getCameraBaseIndicator().hideHelpText();
        }
        if (getCameraSettings().getFlashMode() == 1 && mEngine != null) {
            mEngine.scheduleChangeParameter(3, 0);
        }
        if (mEngine != null) {
            mEngine.scheduleStopPreview();
        }
        if (mEngine != null && mEngine.getFocusState() == 1) {
            mEngine.cancelAutoFocus();
        }
        if (mEngine != null) {
            mEngine.clearFocusState();
        }

        mCameraBaseMenu.changeNShowBaseMenu();

        setWaitShotForColorPattern(false);

        removeTempFilesInImageDataList();

        switch (shootingMode) {
            case CameraSettings.SHOOTINGMODE_DOC:
                // Clear image file list
                clearCaptureFilePathList();
                break;
            default:
                break;
        }
        if (mCameraSettings.getPreShootingmode() == CameraSettings.SHOOTINGMODE_DICTIONARY) {
            if (DICRecogManager.isRecogMgrExist()) {
                DICRecogManager.getInstance(OCR.this).resetWordsList();
            }
        }

        if (mEngine != null) {
            mEngine.scheduleChangeParameter(1, shootingMode);
            mEngine.scheduleChangeParameter(4,
                    getCameraSettings().getCameraResolution());
        }
        if (getCameraSettings().getFlashMode() == 1 && mEngine != null) {
            mEngine.scheduleChangeParameter(3, 1);
        }
        if (mEngine != null) {
            mEngine.scheduleStartPreview();
        }
        mCameraSettings.setPreShootingmode(shootingMode);
    }

    /**
     * Handler of the shutter key.
     *
     * @return true if a capture is already in progress.
     */
    private boolean handleShutterKey() throws NullPointerException {
        Log.v("OCR4", "handleShutterKey");
        Log.e("AXLOG", "Total-Shot2Shot**StartU[" + System.currentTimeMillis() + "]**");
        Log.e("AXLOG", "ShutterKeyPressed**Point[" + System.currentTimeMillis() + "]**");
        // State 3 is starting preview, judged by its log. During it a running capture is not
        // checked, and the key is reported as free.
        if (mEngine.getCurrentStateHandler().getId() == 3) {
            Log.e("OCR4", "handleShutterKey - CE_STATE_STARTING_PREVIEW");
        } else {
            if (mEngine.isCapturing()) {
                Log.i("OCR4", "returning because it is capturing..");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true, which blocks the release, while a capture is in progress.
     */
    public boolean handleShutterKeyReleased() {
        Log.v("OCR4", "handleShutterKeyReleased");

        if (mEngine.isCapturing()) {
            Log.i("OCR4", "handleShutterKeyReleased - returning because it is capturing..");
            return true;
        }

        return false;
    }

    /**
     * Converts a touch to a focus point. Horizontally the allowed strip is the resource margins,
     * or the preview rect's own left and right for a 4:3 frame on a wide or square screen;
     * vertically it is the preview rect. A point inside is pulled in by half the focus box and
     * shifted to preview coordinates. It is then optionally sent to the engine and stored in
     * mLastTouchAfAePt, and touch AF starts with continuous AF off. Touches outside are ignored.
     */
    public void handleTouchAutoFocusEvent(MotionEvent event, boolean SendEvent) {
        Log.v("OCR4", "handleTouchAutoFocusEvent");
        int NormalPtX;
        int PtX = (int) event.getX();
        int PtY = (int) event.getY();
        int leftMargin;
        int rightMargin;
        int topMargin;
        int bottomMargin;
        int allowLeftMargin =
                (int) (getApplicationContext().getResources().getDimensionPixelSize
                        (R.dimen.focus_phase_af_base_width) * MAX_SCALE_VALUE / 2);
        int allowTopMargin =
                (int) (getApplicationContext().getResources().getDimensionPixelSize
                        (R.dimen.focus_phase_af_base_height) * MAX_SCALE_VALUE / 2);

        if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
            if (!Util.isDeviceScreenWideRatio() && !isSquarePreviewAspectRatio()) {
                // to calculate preview layout
                leftMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen
                        .touch_af_area_margin_left);
                rightMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen
                        .touch_af_area_margin_right);
            } else {
                leftMargin = mEngine.getSurfaceView().getPreviewRect().left;
                rightMargin = mEngine.getSurfaceView().getPreviewRect().right;
            }
        } else {
            leftMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
            rightMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen
                    .touch_af_area_margin_right);

        }
        topMargin = mEngine.getSurfaceView().getPreviewRect().top;
        bottomMargin = mEngine.getSurfaceView().getPreviewRect().bottom;
        // Example: with left 0, right 1000 and a half box width of 60, a touch at x 30 moves to 60
        // and one at x 980 moves to 940.
        if (PtX >= leftMargin && PtX <= rightMargin) {
            if (PtY >= topMargin && PtY <= bottomMargin) {
                // prevent from outside the view
                if (PtX <= leftMargin + allowLeftMargin) {
                    PtX = leftMargin + allowLeftMargin;
                } else if (PtX >= rightMargin - allowLeftMargin) {
                    PtX = rightMargin - allowLeftMargin;
                }
                if (PtY <= topMargin + allowTopMargin) {
                    PtY = topMargin + allowTopMargin;
                } else if (PtY >= bottomMargin - allowTopMargin) {
                    PtY = bottomMargin - allowTopMargin;
                }
                // Wide resolutions shift y by the preview top. A 4:3 resolution shifts x by the
                // left edge only when the preview rect supplied the margins.
                if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
                    if (!Util.isDeviceScreenWideRatio() && !isSquarePreviewAspectRatio()) {
                        NormalPtX = PtX;
                    } else {
                        NormalPtX = PtX - leftMargin;
                    }

                    // touch focus
                    if (SendEvent) {
                        mEngine.setTouchFocusPosition(NormalPtX, PtY);
                    }
                    mLastTouchAfAePt.x = NormalPtX;
                    mLastTouchAfAePt.y = PtY;


                } else {
                    int WidePtY = PtY - mEngine.getSurfaceView().getPreviewRect().top;
                    if (SendEvent) {
                        mEngine.setTouchFocusPosition(PtX, WidePtY);
                    }
                    mLastTouchAfAePt.x = PtX;
                    mLastTouchAfAePt.y = WidePtY;
                }

                mEngine.startTouchAutoFocus();
                mIsTouchAFStarted = true;
                mIsCafEnabled = false;
            }
        }
    }

    public void hideShutterButton() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.hideShutterButton();
        }
    }

    public void startShutterAnimation() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.startShutterAnimation();
        }
    }

    public void endShutterAnimation() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.endShutterAnimation();
        }
    }

    public boolean isShutterAnimationShowing() {
        if (mCameraBaseMenu != null) {
            return mCameraBaseMenu.isShutterAnimationShowing();
        }
        return false;
    }

    /**
     * The state flag is set only when the base menu exists, so onPause only forces off a wheel
     * that actually started.
     */
    public void startShutterProgressWheel() {
        if (mCameraBaseMenu != null) {
            mIsShutterProgressWheelState = true;
            mCameraBaseMenu.startShutterProgressWheel();
        }
    }

    public void endShutterProgressWheel() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.endShutterProgressWheel();
            mIsShutterProgressWheelState = false;
        }
    }

    public void setShutterProgress(int progress) {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.setShutterProgress(progress);
        }
    }

    public boolean isShutterProgressing() {
        if (mCameraBaseMenu != null) {
            return mCameraBaseMenu.isShutterProgressing();
        }
        return false;
    }

    public boolean isReviewShowing() {
        if (mCameraBaseMenu != null) {
            return mCameraBaseMenu.isReviewShowing();
        }
        return false;
    }

    public boolean isLoadImageProcessing() {
        if (mLoadedImageFromGallery || mLoadedImageProcessing) {
            return true;
        }
        return false;
    }

    /**
     * Hides both the base menu and its indicators. The variants below keep the shutter button, or
     * hide the indicators in their virtual key form.
     */
    public void hideBaseMenu() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.hideBaseMenu();
        }
        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideCameraBaseIndicator();
        }
    }

    public void hideBaseMenuForShutterProgress() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.hideBaseMenuIgnoreSutterButton();
        }
        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideCameraBaseIndicator();
        }
    }

    public void hideBaseMenuForVirtualKey() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.hideBaseMenu();
        }
        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideCameraBaseIndicatorForVirtualKey();
        }
    }

    /**
     * Builds and runs command 18, which shows the zoom slider, only when the slider is missing or
     * hidden. Repeated zoom keys therefore do not open it twice.
     */
    public void showZoomMenu() {
        SliderMenu zoomSlider = (SliderMenu) mMenuResourceDepot.mMenus.get(18);
        if (zoomSlider == null || !zoomSlider.getVisibility()) {
            CommandBuilder.buildCommand(18, this, mBaseMenuRoot, mMenuResourceDepot,
                    2).execute();
        }
    }

    /**
     * Closes a visible slider by popping the top menu of mViewStack.
     */
    public void hideZoomMenu() {
        SliderMenu zoomSlider = (SliderMenu) mMenuResourceDepot.mMenus.get(18);
        if (zoomSlider != null && zoomSlider.getVisibility()) {
            processBack();
        }
    }

    public boolean isActiveZoomSliderMenu() {
        SliderMenu zoomSlider = (SliderMenu) mMenuResourceDepot.mMenus.get(18);
        if (zoomSlider != null && zoomSlider.getVisibility()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isScaleZoomWorking() {
        return mIsScaleZoomWorking;
    }

    /**
     * Handler for initializing GLSurfaceView.
     *
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    protected void initializeGLSurfaceView() throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException {
        mGLSurfaceView = new GLSurfaceView(getBaseContext());

        if (!Feature.UseFixedOrientationForSEP90()) {
            // Unless the fixed orientation flag is applied to the window instead,
            // semSetFixedOrientation is called through reflection with 4. A failure propagates to
            // onCreate, which logs it and carries on.
            mGLSurfaceView.getClass().getMethod("semSetFixedOrientation", int.class)
                    .invoke(mGLSurfaceView, 4);
        }

        // Create an OpenGL ES 2.0 context
        mGLSurfaceView.setEGLContextClientVersion(2);
        // GLContext receives this activity, which implements its initialization and hover listener
        // interfaces.
        mGLContext = new GLContext(getApplicationContext(), this, mGLSurfaceView, true);
        GLContext.setScreenExpandedWidth(mTopMargin);
        mGLContext.setHoverBaseView(mBaseLayout);
        mGLContext.setRippleEffectColor(getResources().getColor(R.color.camera_default_ripple_color));

        // RGBA8888 with a depth buffer and no stencil buffer
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 4, 0);

        // A transparent surface ordered as a media overlay lets the GL menus draw above the camera
        // preview surface.
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mGLSurfaceView.setZOrderMediaOverlay(true);

        // Set the Renderer for drawing on the GLSurfaceView
        mGLSurfaceView.setRenderer(mGLContext);

        // Render the view only when there is a change in the drawing data
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Keeping the EGL context across pauses avoids rebuilding GL resources on every resume.
        mGLSurfaceView.setPreserveEGLContextOnPause(true);

        LinearLayout glViewLayout = (LinearLayout) findViewById(R.id.GLSurfaceLayout);
        glViewLayout.addView(mGLSurfaceView);

        if (mCameraOrientationEventManager != null) {
            mCameraOrientationEventManager.registerListener(mGLContext);
            mGLContext.updateOrientation(true);
        }

        // Reset so that onGLInitialized builds the menus and posts INITIALIZE_CAMERA once the new
        // surface is ready.
        mGLInitialized = false;
        Log.e("AXLOG", "GLSurfaceCreate**StartU[" + System.currentTimeMillis() + "]**");
    }

    /**
     * Loads the shutter sample into a SoundPool with up to three streams on the system stream. The
     * loading thread is only created here, at minimum priority; mModeResourceLoadingRunnable
     * starts it.
     */
    public void initCameraSound() {
        Log.v("OCR4", "Initialize Camera Sound");
        mCameraSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);

        mCameraSoundPoolId[0] = mCameraSoundPool.load(getBaseContext(), R.raw.shutter, 0);


        mCameraSoundLoadingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                StreamlineAnnotate.annotate(0, "Load Camera Sound");
                Log.v("OCR4", "Load Camera Sound");

                for (int i = 0; i < mCameraSoundPoolId.length; i++) {
                    Log.v("OCR4", "mCameraSoundPoolId[" + i + "] = " + mCameraSoundPoolId[i]);
                }
                mCameraSoundLoadingThread = null;
                StreamlineAnnotate.end(0);
            }
        }, "CameraSoundLoadingThread");

        mCameraSoundLoadingThread.setPriority(Thread.MIN_PRIORITY);
    }

	/**
	 * Registers mBroadcastReceiver through many filters, and the single unregisterReceiver in
	 * onPause removes all of them. The media filter carries the file data scheme, so only media
	 * intents with a file URI match it. This method also broadcasts intent.stop.app-in-app with
	 * stopFrom set to Camera. It registers the lock-screen gallery receiver and, with the feature
	 * on, the surface-invisible receiver.
	 */
	private void initIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);

		// NEW_PICTURE sits in the filter with the file scheme, so it matches only when the intent
		// carries file data.
		intentFilter.addAction("com.android.camera.NEW_PICTURE");
		intentFilter.addDataScheme("file");

		registerReceiver(mBroadcastReceiver, intentFilter);

		IntentFilter intentFilterSecurity = new IntentFilter();
		intentFilterSecurity.addAction("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED");
		registerReceiver(mBroadcastReceiver, intentFilterSecurity);

		IntentFilter intentFilterDcmoSet = new IntentFilter();
		intentFilterDcmoSet.addAction("com.sktelecom.dmc.intent.action.DCMO_SET");
		registerReceiver(mBroadcastReceiver, intentFilterDcmoSet);

		IntentFilter i = new IntentFilter();
		i.addAction("com.android.shoot.userchanged");
		i.addAction("com.android.shootshare.recvfile");
		registerReceiver(mBroadcastReceiver, i);

		IntentFilter intentFilterShutdown = new IntentFilter();
		intentFilterShutdown.addAction(Intent.ACTION_SHUTDOWN);
		intentFilterShutdown.addAction("POWER_OFF_ANIMATION_START");
		registerReceiver(mBroadcastReceiver, intentFilterShutdown);

		IntentFilter intentFilterSIOP = new IntentFilter();
		intentFilterSIOP.addAction("com.samsung.intent.action.SIOP_LEVEL_CHANGED");
		registerReceiver(mBroadcastReceiver, intentFilterSIOP);

		IntentFilter intentFilterHeadSet = new IntentFilter();
		intentFilterHeadSet.addAction("com.sec.android.contextaware.HEADSET_PLUG");
		registerReceiver(mBroadcastReceiver, intentFilterHeadSet);

		IntentFilter intentFilterPowerDialog = new IntentFilter();
		intentFilterPowerDialog.addAction("com.samsung.action.SHOWING_GLOBAL_ACTIONS");
		registerReceiver(mBroadcastReceiver, intentFilterPowerDialog);

		IntentFilter intentVideoController = new IntentFilter();
		intentVideoController.addAction("android.intent.action.NOT_ALLOWED_SCREEN_MIRRORING");
		registerReceiver(mBroadcastReceiver, intentVideoController);

		IntentFilter headsetIntent = new IntentFilter();
		headsetIntent.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mHeadsetReceiver, headsetIntent);
		
		IntentFilter intentAssistiveLight = new IntentFilter();
		intentAssistiveLight.addAction("android.intent.action.ACTION_ASSISTIVE_OFF");
		intentAssistiveLight.addAction("android.intent.action.ACTION_ASSISTIVE_OFF_WIDGETUPDATE");
		intentAssistiveLight.addAction("android.intent.action.ACTION_ASSISTIVE_ON_WIDGETUPDATE");
		registerReceiver(mBroadcastReceiver, intentAssistiveLight);

		IntentFilter intenTalkback = new IntentFilter();
		intenTalkback.addAction("com.samsung.settings.action.talkback_toggled");
		registerReceiver(mBroadcastReceiver, intenTalkback);

		Intent stopAppInAppIntent = new Intent("intent.stop.app-in-app");
		stopAppInAppIntent.putExtra("stopFrom", "Camera");
		sendBroadcast(stopAppInAppIntent);

		IntentFilter intentGalleryVisible = new IntentFilter();
		intentGalleryVisible.addAction("GalleryOnLockscreen");
		registerReceiver(mGalleryOnLockscreenReceiver, intentGalleryVisible);

		if (Feature.IS_SURFACE_INVISIBLE_AFTER_CAPTURING_ENABLED) {
			IntentFilter intentSurfaceInVisible = new IntentFilter();
			intentSurfaceInVisible.addAction("SurfaceInvisibleAfterCapturing");
			registerReceiver(mSurfaceInvisibleReceiver, intentSurfaceInVisible);
			mIsSurfaceInvisible = false;
		}
	}

	/**
	 * The screen-off receiver lives from onCreate to onDestroy, unlike the receivers registered in
	 * initIntentFilter.
	 */
	private void initIntentFilterScreenOff() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, filter);
	}

	/**
	 * Registered by onStartingPreviewCompleted after each preview start, unless the activity is
	 * pausing.
	 */
	private void initIntentFilterBattery() {
		IntentFilter intentFilterBattery = new IntentFilter();
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilterBattery.addAction(Intent.ACTION_POWER_CONNECTED);
		registerReceiver(mBroadcastReceiver, intentFilterBattery);
	}

	/**
	 * Takes the caller's EXTRA_OUTPUT URI, if there is one, as the save target.
	 */
	private void initIntentReceive() {
		Bundle myExtras = getIntent().getExtras();
		if (myExtras != null) {
			mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
		} else {
			Log.v("OCR4", "Extra is null");
		}
	}

	/**
	 * Last steps of onResume: storage check, a fresh scale detector, dim synchronization and a
	 * cleared color pattern wait.
	 */
	private void initRemains() {
		checkStorage(StorageUtils.isStorageMounted());
		setIsLaunchSStudio(false);
		mScaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), this);
		getMenuDimController().synchronizeDim();
		setWaitShotForColorPattern(false);
	}

	/**
	 * Picks the recognizer singleton for the current mode. Text mode uses none, and an unknown
	 * mode keeps the previous recognizer. The engine always receives the result, so mEngine must
	 * already exist.
	 */
	public void setOCRShootingModeManager() {
		if (mCameraSettings != null) {
			Log.e("OCR4", "setOCRShootingModeManager:" + mCameraSettings.getShootingMode());
			switch (mCameraSettings.getShootingMode()) {
			case CameraSettings.SHOOTINGMODE_DOC:
				mRecogManager = DOCRecogManager.getInstance(this);
				break;
			case CameraSettings.SHOOTINGMODE_TEXT:
				mRecogManager = null;
				break;
			case CameraSettings.SHOOTINGMODE_QRCODE:
				mRecogManager = QRRecogManager.getInstance(this);
				break;
			case CameraSettings.SHOOTINGMODE_COLORPATTERN:
				mRecogManager = ColorPatternRecogManager.getInstance(this);
				break;
			case CameraSettings.SHOOTINGMODE_DICTIONARY:
				mRecogManager = DICRecogManager.getInstance(this);
				break;
			default:
				break;
			}
		}
		mEngine.setRecognitionStateChangedListener(mRecogManager);

	}

	public void invalidatePreview() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		previewframe.invalidate();
	}

	public boolean isActivityDestoying() {
		return mIsDestroying;
	}

	public boolean isBatteryCharging() {
		return bIsCharging;
	}

	/**
	 * With no menus, capture is allowed; otherwise the top menu decides.
	 */
	public boolean isCaptureEnabled() {
		boolean isCaptureEnabled = true;
		if (mViewStack.size() > 0) {
			isCaptureEnabled = false;
			try {
				isCaptureEnabled = mViewStack.lastElement().isCaptureEnabled();
			} catch (NoSuchElementException e) {
			}
		}
		return isCaptureEnabled;
	}

	public boolean isCafEnabled() {
		return mIsCafEnabled;
	}

	public boolean isFirstSidemenuSelf() {
		return mIsCameraSelfIconLoaded;
	}

	public boolean isSmartManagerExisted() {
		Intent intent = new Intent();
		intent.setAction("com.samsung.android.sm.ACTION_STORAGE");
		return intent.resolveActivity(getApplicationContext().getPackageManager()) != null;
	}

	public boolean isMediaScannerScanning() {
		return mEngine.isMediaScannerScanning(this);
	}

	public boolean isKeyguardLocked() {
		KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (kgm != null)
			Log.v("OCR4", "kgm.isKeyguardLocked()=" + kgm.isKeyguardLocked());
		return kgm != null && kgm.isKeyguardLocked();
	}

	/**
	 * Unlike isCaptureEnabled, an empty stack disables preview touch.
	 */
	public boolean isPreviewTouchEnabled() {
		boolean ret = false;
		try {
			ret = mViewStack.lastElement().isPreviewTouchEnabled();
		} catch (NoSuchElementException e) {
		}
		return ret;
	}

	/**
	 * True while the on-screen shutter is held, while key 1015 is held with the active key option
	 * on, or while the hardware camera key flag is set. Always false before the base menu exists.
	 */
	public boolean isShutterPressed() {
		return mCameraBaseMenu!= null && (mCameraBaseMenu.isShutterPressed() || (mCheckActiveKey && mActiveKeyShutterPressed) || mCameraHardKeyPressed);
	}

	/**
	 * Touch AF area. Horizontally it is the preview rect for 4:3 and the resource margins for wide
	 * resolutions. Vertically it is the preview rect shrunk by the top and bottom allowance
	 * resources. Points on the edges count as inside.
	 */
	public boolean isTouchAutoFocusArea(int PtX, int PtY) {
		int min_left, max_right;
		if (!CameraResolution.isWideResolution(getCameraSettings()
				.getCameraResolution())) {
			min_left = mEngine.getSurfaceView().getPreviewRect().left;
			max_right = mEngine.getSurfaceView().getPreviewRect().right;

		} else {
			min_left = getApplicationContext().getResources()
					.getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
			max_right = getApplicationContext()
					.getResources()
					.getDimensionPixelSize(
							R.dimen.touch_af_area_margin_right);
		}

		int min_top = mEngine.getSurfaceView().getPreviewRect().top
				+ getApplicationContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen.touch_af_area_allow_margin_top);
		int max_bottom = mEngine.getSurfaceView().getPreviewRect().bottom
				- getApplicationContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen.touch_af_area_allow_margin_bottom);

		if (PtX < min_left || PtX > max_right || PtY < min_top
				|| PtY > max_bottom) {
			Log.v("OCR4", "isTouchAutoFocusArea is out of range");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Touch AF needs engine state 4, which the log treats as the right state, no pending preview
	 * stop, and a focus mode other than 0.
	 */
	public boolean isTouchAutoFocusEnabled() {
		boolean ret = false;
		if (!mEngine.isCurrentState(4)) {
			Log.v("OCR4", "Wrong state for touchAF");
		} else if (mEngine.isStopPreviewPending()) {
			Log.v("OCR4", "Preview is not started");
		} else if (getCameraSettings().getCameraFocusMode() != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Touch AE needs engine state 4 and the back camera.
	 */
	public boolean isTouchAEEnabled() {
		boolean ret = false;
		if (!mEngine.isCurrentState(4)) {
			Log.v("OCR4", "Wrong state for touchAE");
		} else if (getCameraSettings().isBackCamera()) {
			ret = true;
		}
		return ret;
	}

	public boolean isUsbMassStorageEnabled() {
		return mUsbMassStorageEnabled;
	}

	public boolean isZoomNotSupported() {
		return false;
	}

	/**
	 * The first call asks the package manager for the feature and caches 1 or 0 in the static
	 * field; later calls read the cache.
	 */
	public static boolean isSupportCocktailbar(Context context) {
		if (mIsSupportCocktailbar == -1) {
			boolean check = context.getPackageManager().hasSystemFeature(
					"com.sec.feature.cocktailbar");
			Log.v("OCR4", "isSupportCocktailbar : " + check);

			if (check) {
				mIsSupportCocktailbar = 1;
			} else {
				mIsSupportCocktailbar = 0;
			}
		} else {
			return (mIsSupportCocktailbar == 1) ? true : false;
		}
		return (mIsSupportCocktailbar == 1) ? true : false;
	}

	/**
	 * Shows the zoom-not-supported toast unless one is still on screen. A toast that has finished
	 * is cancelled and replaced.
	 */
	private void showNotSupportZoomToast() {
		if (mNotSupportZoomToast == null
				|| (mNotSupportZoomToast.getView() != null && !mNotSupportZoomToast
						.getView().isShown())) {
			if (mNotSupportZoomToast != null) {
				mNotSupportZoomToast.cancel();
				mNotSupportZoomToast = null;
			}
			mNotSupportZoomToast = Toast.makeText(this,
					R.string.not_supported_zoom_toast_popup, Toast.LENGTH_SHORT);
			mNotSupportZoomToast.show();
		}
	}

	/**
	 * Shows a custom long toast for incoming messages. messageCaption is used when given;
	 * otherwise type is passed to setText as a string resource ID. Types 1 to 3 get the message
	 * icon, and the toast sits three text heights above the bottom. The toast object is reused.
	 */
	protected void makeToast(int type, String messageCaption) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.kor_toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		TextView text = (TextView) layout.findViewById(R.id.toast_text);

		if (msgToast == null) {
			msgToast = new Toast(this);
		}

		if(messageCaption != null) {
			text.setText(messageCaption);
		} else {
			text.setText(type);
		}
			
		int textsize = (int) getApplicationContext().getResources().getDimension(R.dimen.incoming_mms_toast_text_size);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
		text.setGravity(Gravity.CENTER_VERTICAL);
		
		switch (type) {
		case 1:
			Log.d("OCR4", "MESSAGE_TYPE_SMS");
			image.setImageResource(R.drawable.kor_camera_icon_msg);
			break;
		case 2:
			Log.d("OCR4", "MESSAGE_TYPE_PUSH_SMS");
			image.setImageResource(R.drawable.kor_camera_icon_msg);
			break;
		case 3:
			Log.d("OCR4", "MESSAGE_TYPE_MMS");
			image.setImageResource(R.drawable.kor_camera_icon_msg);
			break;
		}
		msgToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, textsize*3);
		msgToast.setDuration(Toast.LENGTH_LONG);
		msgToast.setView(layout);
		msgToast.show();
	}

	/**
	 * Decides whether the preview frame needs a new ratio for the current resolution: a square
	 * resolution needs 1:1, a wide one 16:9 and any other 4:3. For example a square resolution
	 * with a 4:3 frame gives true, and a 4:3 resolution with a 4:3 frame gives false. When a
	 * resize is needed, the engine's preview surface state is set to 3.
	 */
	public boolean needToResizeForCameraPreviewAspectRatio() {
		boolean ret = false;
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);

		ret = CameraResolution.isWideResolution(getCameraSettings()
				.getCameraResolution()) ? !Util.doubleEquals(
				previewframe.getCurAspectRatio(), 16.0 / 9.0)
				: !Util.doubleEquals(previewframe.getCurAspectRatio(),
						4.0 / 3.0);
		if (!ret) {
			if (CameraResolution.isSquareResolution(getCameraSettings()
					.getCameraResolution())) {
				ret = !Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
			} else {
				ret = Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
			}
		} else if (CameraResolution.isSquareResolution(getCameraSettings()
				.getCameraResolution())) {
			ret = !Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
		}

		Log.v("OCR4", "needToResizeForCameraPreviewAspectRatio : " + ret);

		if (ret) {
			getEngine();
			mEngine.mPreviewSurfaceState = 3;
		}

		return ret;
	}

	public boolean isNormalPreviewAspectRatio() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return Util.doubleEquals(previewframe.getCurAspectRatio(), 4.0 / 3.0);
	}

	public boolean isWideCameraPreviewAspectRatio() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return Util.doubleEquals(previewframe.getCurAspectRatio(), 16.0 / 9.0);
	}

	public boolean isSquarePreviewAspectRatio() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
	}

	/**
	 * Pauses menus from the top of the stack down. It works on a copy of the stack, so changes to
	 * mViewStack during the loop do not disturb it.
	 */
	protected void notifyOnPause() {
		final int vc = mViewStack.size();
		if (vc > 0) {
			MenuBase[] oldarr = new MenuBase[vc];
			mViewStack.toArray(oldarr);
			List<MenuBase> viewStack = Arrays.asList(oldarr);
			Collections.reverse(viewStack);

			for (MenuBase menu : viewStack) {
				if (menu != null) {
					menu.onPause();
				}
			}
		}
	}

	/**
	 * Dispatches results from the gallery pickers, post views, full-screen review, storage manager
	 * and multi-capture activities. When no save URI is known yet, it first re-reads EXTRA_OUTPUT
	 * from the launching intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("OCR4", "--onActivityResult--requestCode: " + requestCode);
		Log.v("OCR4", "--onActivityResult--resultCode: " + resultCode);
		Log.v("OCR4", "--onActivityResult--data: " + String.valueOf(data));

		Bundle myExtras = getIntent().getExtras();
		if (mSaveUri == null && myExtras != null) {
			mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
		}

		switch (requestCode) {
		// images picked from the gallery to attach
		case REQUEST_LOAD_IMAGE:
		// Document mode gallery pick. With full-screen review, the image goes to
		// ImageLoadReviewActivity first. With multiple pick, each item is copied into the temp
		// folder as a .jpg and enhanced, then the post view opens once. Otherwise the path is kept
		// and processed after the base menu loads.
		case REQUEST_LOAD_IMAGE_RESULT_BY_POSTVIEW:
			
			if (resultCode == RESULT_OK && data != null) 
			{
				String filepath = null;
				String strDestPath = ImageEncodeUtils.getImageTempDir(mCameraSettings.getStorage());
				File dirPath = new File(strDestPath);  
				
				if (!dirPath.exists())
				{					
					dirPath.mkdirs();  
				}
				if(Feature.SUPPORT_FULL_SCREEN_REVIEW_FOR_LOAD_IMAGE)
				{
					getCameraSettings().setCaptureMode(2);
				    	mStrLoadImagePath = ImageUtils.getFilePathfromUri(data.getData(), ((Context) this).getContentResolver());
					int orientation = ImageUtils.getExifOrientation(mStrLoadImagePath);
					Intent reviewintent = new Intent(getApplicationContext(), ImageLoadReviewActivity.class);
					reviewintent.putExtra("FILE_PATH", mStrLoadImagePath);
					reviewintent.putExtra("ORIENTATION", orientation);
					startActivityForResult(reviewintent, REQUEST_REVIEW_FULL_SCREEN);
				}
				else if (Feature.IS_USE_MULTIPLE_PICK)
				{
					Bundle bundle = data.getExtras();
					int selectedCount = bundle.getInt("selectedCount");
					if(selectedCount > 0)
					  {
						ArrayList<android.net.Uri> list;
						
						list = bundle.getParcelableArrayList("selectedItems");
						for (int i = 0 ; i < list.size(); i++ )
						{
							String srcPath = ImageUtils.getFilePathfromUri(list.get(i), ((Context) this).getContentResolver());
							
							String filename = OCRUtils.getFileNameFromFilePath(srcPath);
							
							filepath = strDestPath + "/" + filename + ".jpg";
							
							// A failed copy is logged and that item is skipped.
							try {
								FileUtils.copyFile(new File(srcPath), new File(filepath));
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							}
							
							saveEnhancementImage(filepath, true);
						}
						   
						hideCaptureProgressTimer();
						startPostViewActivity(2);
					  }
				} else {	
					if (data.getData() != null) {
						mLoadedImageFromGallery = true;
						mStrLoadImagePath = ImageUtils.getFilePathfromUri(data.getData(), ((Context) this).getContentResolver());
						getCameraSettings().setCaptureMode(2);
					} else {
						Log.e("OCR4", "[OCR] Something goes wrong!! Restart attach mode get data NULL");
					}
				}
			}
			
			else if (resultCode == RESULT_CANCELED && data != null) 
			{
				Log.e("OCR4", "[OCR] RESULT_CANCELED");
				mLoadedImageFromGallery = false;				
			}
			break;
		// image picked from the gallery for text recognition
		case REQUEST_LOAD_IMAGE_FOR_POSTTEXT:
			// Text mode pick. After a format check, the path goes into a post view intent, and a
			// confirm dialog launches it for REQUEST_LOAD_IMAGE_RESULT_BY_POSTTEXT. In test mode
			// PostTextActivity is used instead, with the image orientation.
			if (resultCode == RESULT_OK && data != null) {

				if (data.getData() != null) {
					if (ImageUtils.checkImageFormat(getApplicationContext(), data.getData())) {
						
						Uri mImageCaptureUri = data.getData();
						String filepath = ImageUtils.getFilePathfromUri(mImageCaptureUri, ((Context) this).getContentResolver());

						if (filepath != null) {
							Log.d("OCR4", "[OCR] PICK_FROM_ALBUM myFile filepath:" + filepath);
							
							Intent intent = new Intent();
							
							if (!OCRUtils.isOCRTestMode(getApplicationContext()))
							{
								int degree = ImageManager.getDegreeFromFilePath (((Context) this).getContentResolver(), filepath);
								setIntentForTextPostViewActivity(intent, filepath, degree, true);
							}
							else
							{
								intent.setClass(this, PostTextActivity.class);
								intent.putExtra("OCR_POSTTEXT_IMAGEPATH", filepath);
								intent.putExtra("LOAD_IMAGE_MODE", true);

								int orient = ImageManager.getOrientationFromFilePath(((Context) this).getContentResolver(), filepath);
								intent.putExtra("IMAGE_ORIENT", orient);
							}

							if (mLoadImageDialog != null) {
								mLoadImageDialog.dismiss();
								mLoadImageDialog = null;
							}

							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME).setTitle(R.string.Title_Load_image)
									.setMessage(R.string.ocr_loadimage_message).setNegativeButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
										}
									}).setPositiveButton(R.string.ocr_ok, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int whitch) {

											// Launches the intent filled above; Cancel leaves the
											// camera as it is.
											startActivityForResult(intent, REQUEST_LOAD_IMAGE_RESULT_BY_POSTTEXT);
										}
									});

							mLoadImageDialog = (AlertDialog) dialogBuilder.create();
							if (mLoadImageDialog != null) {
								mLoadImageDialog.show();
							}
						} else {
							Log.e("OCR4", "[OCR] Something goes wrong!! Restart attach mode.");
						}
					} else {
						Log.e("OCR4", "Unsupported image format!!");
						
						if (mLoadImageCanceledDialog != null) {
							mLoadImageCanceledDialog.dismiss();
							mLoadImageCanceledDialog = null;
						}
						
						mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
								.setTitle(R.string.Title_Load_image)
								.setMessage(R.string.ocr_unsupported_image_format)
								.setPositiveButton(R.string.ocr_ok, null).show();
						
					}
				} else {
					Log.e("OCR4", "[OCR] Something goes wrong!! Restart attach mode get data NULL");
				}
			}else if (resultCode == RESULT_CANCELED && data != null) {
				// Cancelled text pick: result 3 is a too-large image and 4 an unsupported format.
				// Both are only logged in this case.
				Log.e("OCR4", "[OCR] RESULT_CANCELED");
				int result = data.getIntExtra(PostTextActivity.KEY_POST_TEXT_RESULT, -1);
				if (result == 3)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and Size is too BIG BIG BIG BIG BIG BIG");
				}
				else if (result == 4)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and unsupported image format");
				}
			}
			
			break;
		// result of the text post view started for a loaded image
		case REQUEST_LOAD_IMAGE_RESULT_BY_POSTTEXT: 
			// Result of the text post view: 3 and 4 show the too-large and unsupported-format
			// dialogs, replacing any earlier one.
			if (resultCode == RESULT_CANCELED && data != null) {
				Log.e("OCR4", "[OCR] RESULT_CANCELED");
				int result = data.getIntExtra(PostTextActivity.KEY_POST_TEXT_RESULT, -1);
				if (result == 3)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and Size is too BIG BIG BIG BIG BIG BIG");
				    
					if (mLoadImageCanceledDialog != null) {
						mLoadImageCanceledDialog.dismiss();
						mLoadImageCanceledDialog = null;
					}
					
					mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
							.setTitle(R.string.Title_Load_image)
							.setMessage(R.string.ocr_the_image_is_too_large)
							.setPositiveButton(R.string.ocr_ok, null).show();
				}
				else if (result == 4)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and unsupported image format");
					if (mLoadImageCanceledDialog != null) {
						mLoadImageCanceledDialog.dismiss();
						mLoadImageCanceledDialog = null;
					}
					
					mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
							.setTitle(R.string.Title_Load_image)
							.setMessage(R.string.ocr_unsupported_image_format)
							.setPositiveButton(R.string.ocr_ok, null).show();			    
				}
			}
			break;
		// full screen review of a loaded image
		case REQUEST_REVIEW_FULL_SCREEN:
			
			// Full-screen review of a loaded image. On OK the reviewed files become a new page,
			// and capture mode 2 turns into multi-capture mode 3. Code 102 reports an unsupported
			// format. mLoadedImageFromGallery is cleared for every result except 102.
			if (resultCode == RESULT_OK && data != null)
			{
				Bitmap loadImageBmp = ImageDecodeUtils.decodeBitmap(mStrLoadImagePath);
				int orientation = ImageUtils.getExifOrientation(mStrLoadImagePath);
				updateThumbnail(loadImageBmp, orientation);
				String strOriginalPath = data.getStringExtra("ORIGINAL_PATH");
				String strEditPath = data.getStringExtra("EDIT_PATH");
				String strEditPathNoEffect = data.getStringExtra("EDIT_NO_EFFECT_PATH");
			    boolean isPerspective = data.getBooleanExtra("IS_PERSPECTIVE", false);
			    int int_isPerspective = MultiCaptureImageData.IMAGE_DATA_NOT_PERSPECTIVED;
			    if (isPerspective)
			    {
			    	int_isPerspective = MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED;
			    }
	
				if (getCameraSettings().getCaptureMode() == 2) {
					getCameraSettings().setCaptureMode(3);
				}
				if (mMultiCaptureImageDataList == null) {
					mMultiCaptureImageDataList = new ArrayList<MultiCaptureImageData>();
				}
				MultiCaptureImageData multiCaptureImageData = new MultiCaptureImageData(strOriginalPath, strEditPath, strEditPathNoEffect, null,
						0, int_isPerspective);
				mMultiCaptureImageDataList.add(multiCaptureImageData);
			}
			else if (resultCode == 102) {
				if (getCameraSettings().getCaptureMode() == 2) {
					getCameraSettings().setCaptureMode(3);
				}
				
				if (mLoadImageCanceledDialog != null) {
					mLoadImageCanceledDialog.dismiss();
					mLoadImageCanceledDialog = null;
				}
				
				mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
						.setTitle(R.string.Title_Load_image)
						.setMessage(R.string.ocr_unsupported_image_format)
						.setPositiveButton(R.string.ocr_ok, null).show();
				break;
			}
			mLoadedImageFromGallery = false;
			break;
		// image picked from the gallery to load
		case REQUEST_LOAD_IMAGE_FOR_QRCODE:
			// QR pick: a readable image is recognized on the main thread through
			// QR_LOAD_IMAGE_SELECTED_EXPIRED.
			if (resultCode == RESULT_OK && data != null) {

				if (data.getData() != null) {
					if (ImageUtils.checkImageFormat(getApplicationContext(), data.getData())) {
						mStrLoadImagePath = ImageUtils.getFilePathfromUri(data.getData(), ((Context) this).getContentResolver());
						Log.v("OCR4", "mStrLoadImagePath : " + mStrLoadImagePath);
						mLoadedImageFromGallery = true;

						Message msg = Message.obtain();
						msg.what = QR_LOAD_IMAGE_SELECTED_EXPIRED;
						if (mMainHandler != null) {
							mMainHandler.sendMessage(msg);
						}
					} else {
						Log.e("OCR4", "Unsupported image format!!");

						if (mLoadImageCanceledDialog != null) {
							mLoadImageCanceledDialog.dismiss();
							mLoadImageCanceledDialog = null;
						}

						mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
								.setTitle(R.string.Title_Load_image)
								.setMessage(R.string.ocr_unsupported_image_format)
								.setPositiveButton(R.string.ocr_ok, null).show();
					}
				} else {
					Log.e("OCR4", " Something goes wrong!! Restart attach mode get data NULL");
				}
			} else if (resultCode == RESULT_CANCELED && data != null) {
				Log.e("OCR4", " RESULT_CANCELED");
				mLoadedImageFromGallery = false;
			}
			break;
		// Both OK and cancel from the storage manager close the activity; other result codes keep
		// it.
		case REQUEST_STORAGE_MANAGER:
			if (resultCode == RESULT_OK) {
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;			
		// multi capture review
		case REQUEST_MULTI_CAPTURE:

			// OK carries the edited page list. An empty list resets to capture mode 2; otherwise
			// mode 3 is set and thumbnail and count refresh after 100 ms. Result 1 discards all
			// pages and their files, and any other code keeps mode 3.
			if (resultCode == RESULT_OK) {
				mMultiCaptureImageDataList = data.getParcelableArrayListExtra("IMAGE_PATH");
				if (mMultiCaptureImageDataList != null)
				{
			    		
					Log.v("OCR4", "--onActivityResult--mMultiCaptureImageDataList : " + mMultiCaptureImageDataList.size());
					if (mMultiCaptureImageDataList.size() == 0) {
						getCameraSettings().setCaptureMode(2);
						if (mCameraBaseMenu != null) {
							mCameraBaseMenu.initCaptureMode();
						}
						return;
					} 
					getCameraSettings().setCaptureMode(3);
				    
				    if (mMainHandler != null) {
						mMainHandler.removeMessages(UPDATE_THUMBNAIL);
						mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL, 100);
					}
					if (mMainHandler != null) {
						mMainHandler.removeMessages(UPDATE_THUMBNAIL_NUMBER_TEXT);
						mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL_NUMBER_TEXT, 100);
					}
				}
			}  else if (resultCode == 1) {
				clearCaptureFilePathList();
			} else {
				getCameraSettings().setCaptureMode(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread after the base menu appears. Document mode processes a pending
	 * gallery image when there is no full-screen review, and restores the multi-capture UI.
	 * Dictionary mode checks downloaded dictionaries, passes 1000 to the recognizer's reset wait,
	 * and may show the language panel. In every mode the engine's post-init step is then
	 * scheduled.
	 */
	public void onBaseMenuLoadingCompleted() {
		Log.v("OCR4",  "onBaseMenuLoadingCompleted");
		
		if (!mIsDestroying) {
			if (mCameraSettings != null && mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC) {
				if (mLoadedImageFromGallery) {
					/* With full screen review for loaded images the loaded image is handled there */
					if (!Feature.SUPPORT_FULL_SCREEN_REVIEW_FOR_LOAD_IMAGE) {
						mLoadedImageFromGallery = false;
						onImageLoadingCompleted();
					}
				}
				if (mMultiCaptureImageDataList != null && mMultiCaptureImageDataList.size() > 0) {
					if (mMainHandler != null) {
						mMainHandler.removeMessages(UPDATE_THUMBNAIL);
						mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL, 100);
					}

					mCameraBaseMenu.setMultiCaptureMode();

					if (mMainHandler != null) {
						mMainHandler.removeMessages(UPDATE_THUMBNAIL_NUMBER_TEXT);
						mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL_NUMBER_TEXT, 100);
					}
				}
			} else if (mCameraSettings != null
					&& mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY
					&& mCameraBaseMenu != null) 
			{

				mCameraBaseMenu.checkDICDownloadedDictionaryAsync();

				if( DICRecogManager.isRecogMgrExist() )
				{
					DICRecogManager dicRecogManager = DICRecogManager.getInstance(this);
					dicRecogManager.updateResetTimeForWaiting(1000);
				}
				onCheckStateShownDBType();
			}

			mEngine.schedulePostInit();
		}
	}

	/**
	 * Shows the dictionary language panel when the recognizer reports a change in the shown
	 * database type.
	 */
	public void onCheckStateShownDBType()
	{
		if( mCameraSettings != null && 
				mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY )
		{

			if( DICRecogManager.isRecogMgrExist() )
			{
				DICRecogManager dicRecogManger = DICRecogManager.getInstance(this);

				if( dicRecogManger != null &&
						dicRecogManger.isChangedShownDBType() )
				{
					if( mCameraBaseMenu != null )
					{
						mCameraBaseMenu.showDICLangSetting();
					}	
					else
					{
						Log.e("OCR4", "onCheckStateShownDBType:Basemenu is null!!");
					}
				}
			}

		}		
	}

	/**
	 * Starts or restarts the 3 s timer that hides the language panel; a new call replaces the
	 * pending one.
	 */
	public void onHideDicLanguageSettingAfterTimeOut() 
	{
		Log.v("OCR4", "onHideDicLanguageSettingAfterTimeOut()");
		if  (mMainHandler != null) {						
			mMainHandler.removeMessages(HIDE_DIC_LANGUAGE_SETTING_EXPIRED);			 
			mMainHandler.sendEmptyMessageDelayed(HIDE_DIC_LANGUAGE_SETTING_EXPIRED,
					DELAY_TIME_TO_HIDE_DIC_LANGUAGE_SETTING);
		}
		else
		{
			Log.e("OCR4", "onHideDicLanguageSettingAfterTimeOut:main handler is null");
		}
	}

	public void removeMSGForHideDicLanguageSettingAfterTimeOut()
	{
		Log.v("OCR4", "removeMSGForHideDicLanguageSettingAfterTimeOut()");
		
		if  (mMainHandler != null) {
			mMainHandler.removeMessages(HIDE_DIC_LANGUAGE_SETTING_EXPIRED);			 
		}		
	}

	/**
	 * Applies anti-shake, updates the dim state of command 13, then reconfigures if the resolution
	 * changed.
	 */
	public void onCameraAntishakeSelect(int value)  throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException, InstantiationException {
		getCameraSettings().setCameraAntiShake(value);
		getMenuDimController().setButtonDim(13, value);
		updateIfResolutionChanged();
	}

	/**
	 * Value 0 selects full view. Preview is stopped before the resize and restarted after it. If
	 * the resolution also changed and the frame needs a new ratio, it is resized once more first.
	 */
	public void onViewModeSelectCommand(int mFullView) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException, InstantiationException {
		Log.v("OCR4", "<fullview>onFullViewSelectCommand: " + mFullView);
		
		if (mFullView == 0) {
			resizeFullSize(true);
		} else {
			resizeFullSize(false);
		}
		mEngine.scheduleStopPreview();
		if (mEngine.getFocusState() == 1) {
			mEngine.cancelAutoFocus();
		}
		mEngine.clearFocusState();
		if (getCameraSettings().getCameraResolutionChanged() && needToResizeForCameraPreviewAspectRatio()) {
			getCameraSettings().setCameraResolutionChanged(false);
			resizeForCameraPreviewAspectRatio();
			mEngine.scheduleStartPreview();
		} else {
			mEngine.scheduleStartPreview();
		}
	}

	/**
	 * Sizes the preview frame for full view (2844 x 1600) or normal view (2560 x 1440), and
	 * records the view mode (0 full, 1 normal). With a cocktail bar the height grows by the
	 * extension resource; otherwise the frame is centred vertically. For example, a 1600 px screen
	 * height gives top (1600 - 1440) / 2 = 80 for normal view. Returns whether the aspect ratio
	 * changed.
	 */
	public boolean resizeFullSize(boolean isFullView)
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException, InstantiationException
	{
		Log.v("OCR4", "<fullview> resizeFullSize" + isFullView);
		int previewHeight = 0;
		int previewWidth = 0;
		PreviewFrameLayout cameraPreviewLayout = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		cameraPreviewLayout.setVisibility(View.INVISIBLE);
	
		if (isFullView == false) {
			previewHeight = 1440;
			previewWidth = 2560;
			getCameraSettings().setViewMode(1);
		} else {
			previewHeight = 1600;
			previewWidth = 2844;
			getCameraSettings().setViewMode(0);
		}
	
		int top = 0;

		if (isSupportCocktailbar(getApplicationContext())) {
			previewHeight += (int) getApplicationContext().getResources().getDimension(
					R.dimen.surfaceview_expand_width_for_extend_screen);
		} else {
			top = (Math.round(getResources().getDimension(R.dimen.screen_height)) - previewHeight) / 2;
		}

		// Reflection reaches the hidden semSetFixedOrientation on the engine's preview
		// SurfaceView, with mode 4 and the new size.
		if (!Feature.UseFixedOrientationForSEP90()) {
			// SurfaceView.semSetFixedOrientation is only reachable through reflection
			Class<?> surfaceViewClass = ClassLoader.getSystemClassLoader().loadClass("android.view.SurfaceView");

			Constructor<?> constructor;
			constructor = surfaceViewClass.getConstructor(Context.class);
			constructor.newInstance(this);
			Class[] typeParam = new Class[5];
			typeParam[0] = int.class;
			typeParam[1] = int.class;
			typeParam[2] = int.class;
			typeParam[3] = int.class;
			typeParam[4] = int.class;
			
			Object[] initParam = new Object[5];
			initParam[0] = 4;
			initParam[1] = 0;
			initParam[2] = 0;
			initParam[3] = previewWidth;
			initParam[4] = previewHeight;
			
			Method method = surfaceViewClass.getDeclaredMethod("semSetFixedOrientation", typeParam);
			method.invoke(mEngine.getSurfaceView(), initParam);
		}

		Rect previewRect = new Rect(((int) getResources().getDimension(R.dimen.screen_width) - previewWidth) / 2, top, previewWidth, previewHeight);
		cameraPreviewLayout.setPreviewRect(previewRect);
		boolean changed = cameraPreviewLayout.setAspectRatio(Util.getAspectRatio(previewWidth, previewHeight));
		cameraPreviewLayout.setVisibility(View.VISIBLE);
		return changed;
	}

	public int getPreviewHeight() {
		PreviewFrameLayout cameraPreviewLayout = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return cameraPreviewLayout.getHeight();
	}

    /**
     * True only for a MAIN intent with the LAUNCHER category.
     */
    public boolean isLauncherCameraIntent() {
        Intent intent = getIntent();
        Set<String> categories = intent.getCategories();
        return categories != null
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction());
    }

    /**
     * Acts only after onCreate has built the resource depot. A mounted keyboard cover, read by
     * reflection with a default of 0, shows the blocking dialog, and its removal dismisses the
     * dialog. Font scale and overlay help follow the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMenuResourceDepot != null) {
            if (new ReflectField.I(Configuration.class, "semMobileKeyboardCovered").getWithBaseInstance(newConfig, 0) == 1) {
                Log.v("OCR4", "Mobile Keyboard mounted : finish");
                showMobileKeyboardCoverDialog();
            } else {
                if (mOCRMoblieKeyboardCoverDialog != null && mOCRMoblieKeyboardCoverDialog.isShowing() == true) {
                    mOCRMoblieKeyboardCoverDialog.dismiss();
                }
            }
            if (mCameraSettings != null) {
                mCameraSettings.setFontScale(newConfig.fontScale);
            }
            if (mOverlayHelpManager != null) {
                mOverlayHelpManager.refreshOverlayHelp(newConfig.orientation);
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.e("OCR4", "!!!!!!!!!!!!!!!ORIENTATION_LANDSCAPE!!!!!!!!!!!!!!!!!!!!");
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.e("OCR4", "!!!!!!!!!!!!!!!ORIENTATION_PORTRAIT!!!!!!!!!!!!!!!!!!!!");
            }
        }
    }

    /**
     * Reserves a top margin when the longer side of the visible frame exceeds the screen width
     * resource by at least top_margin; otherwise mTopMargin stays 0. For example, with a screen
     * width of 2560, a frame of 2960 and a margin of 300, the 400 px surplus sets it to 300.
     * initializeGLSurfaceView passes it to GL as the expanded width.
     */
    void checkTopMargin() {
        Window win = getWindow();
        Rect rect = new Rect();
        if (win != null) {
            win.getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        int width = rect.width();
        if (rect.height() > rect.width()) {
            width = rect.height();
        }
        if (width - (int) getResources().getDimension(R.dimen.screen_width) >= (int) getResources().getDimension(R.dimen.top_margin)) {
            mTopMargin = (int) getResources().getDimension(R.dimen.top_margin);
        }
    }

    /**
     * Builds the activity, but returns early when an app update must be checked, when runtime
     * permissions are requested, or when a call blocks the camera. onResume takes the same early
     * exits through mCheckingAppUpdate and mIsPermissionChecked. On the full path it creates the
     * engine and menus and schedules engine start and parameters. It prepares sound, wake lock, GL
     * surface and gestures. It reloads or clears multi-capture pages depending on whether the
     * locale or font scale changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("OCR4", "onCreate");
        super.onCreate(savedInstanceState);

        mOCRContextNum++;
        StreamlineAnnotate.annotate(0, "onCreate");
        StreamlineAnnotate.marker("onCreate");
        long mLeadTime = System.currentTimeMillis();
        String versionName = "";
        int versionCode = 0;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (Exception e){}
        Log.v("OCR4","OnCreate[" + mOCRContextNum + "] (version:" + versionName + "(" + versionCode + "))");

        // mUpdateChecked is static, so once any instance passes the check, later creations in the
        // process go straight on.
        if(!mUpdateChecked && OCRUtils.needCheckAppUpdate(OCR.this)) {
            mCheckingAppUpdate = true;
            Log.v("OCR4", "onCreate:Return, Need to update the application");
            return;
        } else {
            mCheckingAppUpdate = false;
            mUpdateChecked = true;
        }

        checkTopMargin();
        Window win = getWindow();
        if (isSupportCocktailbar(getApplicationContext())) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
            win.setAttributes(lp);
        }

        setFixedOrientationWindowLayoutParams(true);

        mCameraSettings.resetObservers();
        getMenuDimController().clear();
        setContentView(R.layout.main);

        mBaseLayout = (ViewGroup) this.findViewById(R.id.base_layout);

        // When permissions still have to be granted, the permission activity starts and creation
        // stops here. mEngine stays null, and onResume returns early through mIsPermissionChecked.
        if (PermissionUtils.startPermissionActivity(OCR.this)) {
            mIsPermissionChecked = true;
            Log.e("OCR4", "onCreate:Return, Runtime permission is checked");
            return;
        }

        mEngine = new CommonEngine(this);

        mAudioManager = (AudioManager)getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        mMenuResourceDepot = new MenuResourceDepot(this);
        mMediaMetadataRetriever = new MediaMetadataRetriever();

        // The dim controller and the settings observe the engine's request queue becoming empty;
        // onDestroy unregisters both.
        mEngine.getRequestQueue().registerEmptyRequestQueueObserver(getMenuDimController());
        mEngine.getRequestQueue().registerEmptyRequestQueueObserver(mCameraSettings);

        mCameraSettings.setShootingMode(mCameraSettings.getShootingMode());
        setOCRShootingModeManager();

        mCameraOrientationEventManager = new CameraOrientationEventManager(getApplicationContext());
        if (mCameraOrientationEventManager.isAvailableSemContextOrienatationEventListener()) {
            mCameraOrientationEventManager.setSemContextListener(this);
        }
        mCameraOrientationEventManager.registerListener(mEngine);

        if (new ReflectField.I(Configuration.class, "semMobileKeyboardCovered")
                .getWithBaseInstance(getResources().getConfiguration(), 0) == 1) {
            Log.v("OCR4", "Mobile Keyboard mounted : finish");
            showMobileKeyboardCoverDialog();
        }

        // Unless CallState.isRmsConnected is true, a voice call that disallows the camera, or a
        // video call, shows the line-busy dialog. Creation then stops before the engine starts.
        boolean isCalling = CallState.isCalling(getApplicationContext());
        if (!CallState.isRmsConnected(getApplicationContext())) {
            if (isCalling
                    && !CallState.isCameraEnabledDuringCall(mCameraSettings.getForcedShutterSound() == 1)) {
                showCameraDialog(CameraDialog.LINE_IS_BUSY_DLG);
                return;
            } else if (CallState.isVTCallOngoing(getApplicationContext())) {
                showCameraDialog(CameraDialog.LINE_IS_BUSY_DLG);
                return;
            }
        }

        mEngine.scheduleStartEngine();
        mEngine.scheduleSetAllParams();

        mLowBatteryWarningLevel = getBaseContext().getResources().getInteger(
                R.integer.config_lowBatteryWarningLevel);

        // Wake lock that turns the screen on and keeps it bright. onResume acquires it, and
        // onPause, onStop and onDestroy release it.
        mWakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE,
                        "OCR4");

        StorageUtils.setStorageVolume(this);

        initCameraSound();

        // The density is truncated to an int before multiplying, so a density of 2.625 gives 2 *
        // 15 = 30 px, not 39.
        mMoveThreshold = (int) getResources().getDisplayMetrics().density * 15;
        mAfMoveThreshold = (int) getResources().getDisplayMetrics().density * 10;

        if (mIsDestroying) {
            Log.e("OCR4", "onCreate mIsDestroying is true, force set to false.");
            mIsDestroying = false;
        }

        // With HDR value 2, the exposure meter is reset to 0 and HDR is written back.
        if(getCameraSettings().getCameraHDR() == 2) {
            getCameraSettings().setCameraExposureMeter(0);
            getCameraSettings().setCameraHDR(2);
        }

        setBroadcastCameraOpen(true);
        mIsFirstStartingAfterCreate = true;

        mCameraSettings.setFontScale(getResources().getConfiguration().fontScale);
        try {
            initializeGLSurfaceView();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (Feature.SUPPORT_SWIPE_MODE_MENU) {
            mCameraGestureListener = new CameraGestureListener();
            mGestureDetector = new GestureDetector(getApplicationContext(), mCameraGestureListener);
        }

        mOverlayHelpManager = new OverlayHelpManager(this, mCameraSettings);

        initIntentFilterScreenOff();
        mMultiCaptureImageDataList = new ArrayList<MultiCaptureImageData>();

        // A locale or font-scale change means onDestroy may have saved pages, so they are reloaded
        // and capture mode 2 becomes 3. Otherwise leftover temp files are deleted 300 ms later.
        if (isSettingChanged()) {
            Log.d("OCR4", "onCreate_setting has changed");
            boolean mIsDataLoaded = loadMultiCaptureData();
            if(mIsDataLoaded && getCameraSettings().getCaptureMode() == 2) {
                getCameraSettings().setCaptureMode(3);
            }
        } else {
            mMainHandler.removeCallbacks(mDeleteOCRTempFolder);
            mMainHandler.postDelayed(mDeleteOCRTempFolder, 300);
        }
        // Only when this is the only live instance is the launch feature event logged.
        if (mOCRContextNum == 1) {
            LoggingUtils.insertFeatureLog(OCR.this, 7200, 7300);
        } else {
            Log.e("OCRLogging", "[OCR] onCreate : mContextNum is not 1 : "+mOCRContextNum);
        }

        // Copies the dictionary database when the dictionary mode feature is built in.
        if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
            OCRUtils.copyDatabase(OCR.this);
        }

        mLeadTime = System.currentTimeMillis()-mLeadTime;
        Log.d("OCR4","OnCreate_end : "+mLeadTime);
        StreamlineAnnotate.end(0);
    }

    /**
     * When the fixed-orientation feature is on, adds or clears the window extension flag 1 << 2
     * (value 4) through reflection. A missing method is ignored, but the attributes are written
     * back either way.
     */
    private void setFixedOrientationWindowLayoutParams(boolean enable){
        final int SEM_EXTENSION_FLAG_FIXED_ORIENTATION_LANDSCAPE = 1 << 2;
        if(Feature.UseFixedOrientationForSEP90()){
            Log.i("OCR4", "set SEM_EXTENSION_FLAG_FIXED_ORIENTATION_LANDSCAPE to main window");
            Window win = this.getWindow();
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            try {
                new ReflectMethod.V(WindowManager.LayoutParams.class, enable ? "semAddExtensionFlags" : "semClearExtensionFlags",
                        int.class).invokeWithBaseInstance(lp, SEM_EXTENSION_FLAG_FIXED_ORIENTATION_LANDSCAPE);
            } catch (FallbackException e) {
            }
            win.setAttributes(lp);
        }
    }

    /**
     * Dialogs are fragments tagged with their id as a string. A shown dialog with the same id is
     * dismissed first. An IllegalStateException from showing after state save is only logged.
     */
    public void showCameraDialog(int id) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        DialogFragment fragment = (DialogFragment)getFragmentManager().findFragmentByTag(
                Integer.toString(id));

        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }

        DialogFragment dialog = CameraDialog.newInstance(id);

        try {
            dialog.show(ft, Integer.toString(id));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void showCameraDialog(int id, String title, String message) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        DialogFragment fragment = (DialogFragment)getFragmentManager().findFragmentByTag(
                Integer.toString(id));

        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }

        DialogFragment dialog = CameraDialog.newInstance(id, title, message);

        try {
            dialog.show(ft, Integer.toString(id));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissal allows state loss, so it also works after onSaveInstanceState.
     */
    public void dismissCameraDialog(int id) {
        DialogFragment fragment = (DialogFragment)getFragmentManager().findFragmentByTag(
                Integer.toString(id));

        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public void dismissAllCameraDialogs() {
        // Intentionally does nothing.
    }

    /**
     * A dialog counts as visible when its fragment is added, not detached, not hidden, and its
     * dialog is showing.
     */
    public boolean isCameraDialogVisible(int id) {
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(
                Integer.toString(id));

        /* Check Fragment added, not detached, active and dialog is not null. */
        return fragment != null
                && fragment.getDialog() != null
                && fragment.isAdded()
                && !fragment.isDetached()
                && !fragment.isHidden()
                && fragment.getDialog().isShowing();
    }

    /**
     * Tears the activity down. Timers stop and the base menu loading thread is joined before
     * receivers go. The engine is then detached from its listeners and closed, and pages are saved
     * if the locale or font scale changed. The shared recognizers are released only by the last
     * instance. Sounds, dialogs, GL roots and the handler are dropped, and the instance count
     * falls.
     */
    @Override
    protected void onDestroy() {
        Log.v("OCR4", "onDestroy");

        mIsDestroying = true;
        mLoadedImageFromGallery = false;
        mStrLoadImagePath = null;

        String version = "";
        int versionCode = 0;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA).versionName;
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (Exception e) {
        }
        Log.v("OCR4", "onDestroy[" + mOCRContextNum + "]" + " (version:" + version + "(" + versionCode + "))");

        stopInactivityTimer();

        stopOverheatTimer();

        waitForBaseMenuLoadingThread();

        try {
            this.unregisterReceiver(mScreenOffReceiver);
        } catch (IllegalArgumentException ie) {
            Log.w("OCR4", "mScreenOffReceiver isn't registered : " + ie);
        }
        mScreenOffReceiver = null;

        try {
            this.unregisterReceiver(mGalleryOnLockscreenReceiver);
        } catch (IllegalArgumentException ie) {
            Log.w("OCR4", "mGalleryOnLockscreenReceiver isn't registered : " + ie);
        }
        mGalleryOnLockscreenReceiver = null;

        try {
            this.unregisterReceiver(mSurfaceInvisibleReceiver);
        } catch (IllegalArgumentException ie) {
            Log.w("OCR4", "mSurfaceInvisibleReceiver isn't registered : " + ie);
        }

        if (mBaseLayout != null) {
            mBaseLayout.removeAllViews();
            mBaseLayout = null;
        }
        getMenuDimController().restoreUserSettingValues();
        mGLSurfaceView = null;
        if (mMenuResourceDepot != null) {
            mMenuResourceDepot.onDestroy();
            mMenuResourceDepot = null;
        }
        
        if(mEngine != null) {
            mEngine.setGuidePositionChangeListener(null);
            mEngine.setRecognitionStateChangedListener(null);
            mEngine.getRequestQueue().unregisterEmptyRequestQueueObserver(getMenuDimController());
            mEngine.getRequestQueue().unregisterEmptyRequestQueueObserver(mCameraSettings);
            mEngine.clearCaptureImageData();
            mEngine.closeCamera();
            mEngine = null;
        }

        // Pages are kept across a locale or font-scale change only in document mode; otherwise
        // they are discarded with the list below.
        if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC && isSettingChanged()) {
            Log.d("OCR4", "onDestroy_setting has changed");
            saveMultiCaptureData();
        }

        if (mMultiCaptureImageDataList != null) {
            mMultiCaptureImageDataList.clear();
            mMultiCaptureImageDataList = null;
        }

        // Only the last OCR instance releases the recognition managers.
        if (mOCRContextNum <= 1) {
            if (mRecogManager != null) {
                if (DOCRecogManager.isRecogMgrExist()) {
                    DOCRecogManager.getInstance(this).onPause();
                    DOCRecogManager.getInstance(this).onDestroy();
                }
                if (QRRecogManager.isRecogMgrExist()) {
                    QRRecogManager.getInstance(this).onPause();
                    QRRecogManager.getInstance(this).onDestroy();
                }
                if (OCRRecogManager.isRecogMgrExist()) {
                    OCRRecogManager.getInstance(this).onPause();
                    OCRRecogManager.getInstance(this).onDestroy();
                }
                if (DICRecogManager.isRecogMgrExist()) {
                    DICRecogManager.getInstance(this).onPause();
                    DICRecogManager.getInstance(this).onDestroy();
                }
                mRecogManager = null;
            }
        }

        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.clear();
            mCameraBaseMenu = null;
        }

        finishActivity(REQUEST_MORE_SETTING);

        waitForCameraScreenRotationSettingThread();
        if (mCameraScreenRotationSettingThread != null) {
            mCameraScreenRotationSettingThread = null;
        }

        if (mReviewUpdateThread != null) {
            mReviewUpdateThread = null;
        }

        if (mImageLoadThread != null) {
            mImageLoadThread = null;
        }

        // The sound thread is joined before the pool it reads is released.
        try {
            if (mCameraSoundLoadingThread != null) {
                mCameraSoundLoadingThread.join();
            }
        } catch (InterruptedException e) {
        }
        mCameraSoundLoadingThread = null;

        if (mCameraSoundPool != null) {
            mCameraSoundPool.release();
            mCameraSoundPool = null;
        }

        mCameraSoundPoolId = null;

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mAudioFocusListener = null;
            mAudioManager = null;
        }

        mBroadcastReceiver = null;
        mHeadsetReceiver = null;

        mHideScaleZoomRect = null;
        mScaleGestureDetector = null;

        if (Feature.SUPPORT_SWIPE_MODE_MENU) {
            mGestureDetector = null;
            if (mCameraGestureListener != null) {
                mCameraGestureListener.clear();
                mCameraGestureListener = null;
            }
        }

        mSaveUri = null;

        mModeResourceLoadingRunnable = null;

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        if (mLoadImageCanceledDialog != null) {
            mLoadImageCanceledDialog.dismiss();
            mLoadImageCanceledDialog = null;
        }

        if (mLoadImageDialog != null) {
            mLoadImageDialog.dismiss();
            mLoadImageDialog = null;
        }

        if (mOCRMoblieKeyboardCoverDialog != null) {
            mOCRMoblieKeyboardCoverDialog.dismiss();
            mOCRMoblieKeyboardCoverDialog = null;
        }

        getCameraSettings().clear();
        mCameraSettings = null;

        if (mUpdateCheckWaitingDialog != null) {
            mUpdateCheckWaitingDialog.dismiss();
            mUpdateCheckWaitingDialog = null;
        }

        if (mOCRUpdateDialog != null) {
            mOCRUpdateDialog.dismiss();
            mOCRUpdateDialog = null;
        }

        if (mUpdateCheckThread != null) {
            mUpdateCheckThread = null;
        }

        if (mGLContext != null) {
            mGLContext.clear();
            mGLContext = null;
        }

        if (mMenuRoot != null) {
            mMenuRoot.clear();
            mMenuRoot = null;
        }

        if (mBaseMenuRoot != null) {
            mBaseMenuRoot.clear();
            mBaseMenuRoot = null;
        }

        if (mOverlayRoot != null) {
            mOverlayRoot.clear();
            mOverlayRoot = null;
        }

        if (mPopupMenuRoot != null) {
            mPopupMenuRoot.clear();
            mPopupMenuRoot = null;
        }

        if (mBaseIndicatorsRoot != null) {
            mBaseIndicatorsRoot.clear();
            mBaseIndicatorsRoot = null;
        }

        if (mSecurityToast != null) {
            mSecurityToast = null;
        }

        getMenuDimController().clear();
        mMenuDimController = null;

        if (mMediaMetadataRetriever != null) {
            try {
                mMediaMetadataRetriever.release();
            } catch (IOException e) {
                Log.e("OCR4", "MediaMetadataRetriever release : " + e);
            }
            mMediaMetadataRetriever = null;
        }

        // From here on, senders that check mMainHandler for null stop posting.
        mMainHandler = null;

        if (mOCRContextNum >= 1) {
            mOCRContextNum--;
        }

        super.onDestroy();

    }

    /**
     * A flash selection is refused, forced to off and explained by a toast while the battery is
     * low, too hot or too cold. Otherwise a running touch AF is reset before the new mode is
     * stored.
     */
    public void onFlashModeMenuSelect(int value) {
        if (getCameraSettings().getLowBatteryStatus()) {
            getCameraSettings().setFlashMode(0);
            Toast.makeText(this, R.string.plugged_low_batt_msg, Toast.LENGTH_SHORT).show();
        } else if (getCameraSettings().isTemperatureHighToUseFlash()){
            getCameraSettings().setFlashMode(0);
            Toast.makeText(this, R.string.temperature_too_high_flash_off, Toast.LENGTH_SHORT).show();
        } else if (getCameraSettings().isTemperatureLowToUseFlash()) {
            getCameraSettings().setFlashMode(0);
            Toast.makeText(this, R.string.low_temp_msg, Toast.LENGTH_SHORT).show();
        } else {
            if (mEngine.isTouchAutoFocusing()) {
                resetTouchFocus();
            }

            getCameraSettings().setFlashMode(value);
        }
    }

    /** Dvfs */
    /*
    cpu = CPU Frequency
    core = CPU Hotplug (core counts)
     */
    public void acquireDVFSMax(int time_milli){

        // Boosts CPU frequency and core count for time_milli milliseconds. The managers are
        // created once and set to entry 0 of their supported tables. Each call re-acquires both
        // boosts, and onPause releases them. For example, acquireDVFSMax(2000) in onResume holds
        // the boost for 2 s.
        if(mDvfsFreqManagerForMax == null){
            mDvfsFreqManagerForMax= SemDvfsManager.createInstance(this, "TEMP_CPU_FREQ_MIN",12);
            supportedCPUFreqTable = mDvfsFreqManagerForMax.getSupportedFrequencyForSsrm();
            if(supportedCPUFreqTable!= null ){
                mDvfsFreqManagerForMax.setDvfsValue(supportedCPUFreqTable[0]);
                Log.v("OCR4", "supportedCPUFreqTable is : "+ supportedCPUFreqTable[0]);
            }else{
                Log.e("OCR4", "supportedCPUFreqTable is null" );
            }
        }

        if(mDvfsCoreManager == null){
            mDvfsCoreManager= SemDvfsManager.createInstance(this, "TEMP_CORE_NUM_MIN",14);
            supportedCPUCoreTable = mDvfsCoreManager.getSupportedFrequency();
            if(supportedCPUCoreTable != null){
                mDvfsCoreManager.setDvfsValue(supportedCPUCoreTable[0]);
                Log.v("OCR4", "supportedCPUCoreTable is : "+ supportedCPUCoreTable[0]);
            }else{
                Log.e("OCR4", "supportedCPUCoreTable is null" );
            }
        }

        if(mDvfsFreqManagerForMax != null){
            mDvfsFreqManagerForMax.acquire(time_milli);
            Log.v("OCR4", "mDvfsFreqManagerForMax.acquire : "+ time_milli);
        }

        if(mDvfsCoreManager != null){
            mDvfsCoreManager.acquire(time_milli);
            Log.v("OCR4", "mDvfsCoreManager.acquire : "+ time_milli);
        }
    }

    /**
     * Runs once per GL initialization, guarded by mGLInitialized. The first time, it builds the
     * five GL roots, sized from the screen resources plus the cocktail bar extension, and creates
     * the hidden black rectangle. It posts INITIALIZE_CAMERA and starts the base menu loading
     * thread unless one is already running.
     */
    @Override
    public void onGLInitialized(GLViewGroup rootView) {

    	if(!mGLInitialized)
    	{
    		int SCREEN_WIDTH = Math.round(getApplicationContext().getResources().getDimension(R.dimen.screen_width));
            int SCREEN_HEIGHT = Math.round(getApplicationContext().getResources().getDimension(R.dimen.screen_height));
            boolean isCocktailSupport = isSupportCocktailbar(this.getApplicationContext());
            if (isCocktailSupport) {
                SCREEN_HEIGHT += (int) (getApplicationContext().getResources().getDimension(R.dimen.surfaceview_expand_width_for_extend_screen));

            }
            if (mMenuRoot == null) {

                // Roots other than the base menu start after GL's expanded width; the base menu
                // root also covers that strip.
                mMenuRoot = new GLViewGroup(getGLContext(), GLContext.getScreenExpandedWidth(), 0,
                        SCREEN_WIDTH, SCREEN_HEIGHT);
                mBaseMenuRoot = new GLViewGroup(getGLContext(),
                        0, 0,
                        GLContext.getScreenExpandedWidth() + SCREEN_WIDTH, SCREEN_HEIGHT);
                mPopupMenuRoot = new GLViewGroup(getGLContext(), GLContext.getScreenExpandedWidth(),
                        0,
                        SCREEN_WIDTH, SCREEN_HEIGHT);
                mBaseIndicatorsRoot = new GLViewGroup(getGLContext(), GLContext.getScreenExpandedWidth(), 0,
                        SCREEN_WIDTH, SCREEN_HEIGHT);
                mOverlayRoot = new GLViewGroup(getGLContext(), GLContext.getScreenExpandedWidth(), 0,
                        SCREEN_WIDTH, SCREEN_HEIGHT);

                rootView.addView(mBaseIndicatorsRoot);
                rootView.addView(mMenuRoot);
                rootView.addView(mBaseMenuRoot);
                rootView.addView(mOverlayRoot);
                rootView.addView(mPopupMenuRoot);
            }

            if(mBlackRect == null)
            {
                mBlackRect = new GLRectangle(getGLContext(), 0, 0,
                        SCREEN_WIDTH, SCREEN_HEIGHT, GLContext.getColor(R.color.default_black_color),
                        1.0F, 1);
                mBlackRect.setBypassTouch(true);
                mBlackRect.setVisibility(View.INVISIBLE);
            }
            Log.d("OCR4", "onGLInitialized : GL initialized.");
            mGLInitialized = true;
            getMainHandler().sendEmptyMessage(INITIALIZE_CAMERA);



            if (mBaseMenuLoadingThread != null) {
                Log.e("OCR4", "mBaseMenuLoadingThread is not null, return..");
            } else {
                // Worker that builds or reuses the base menu (id 41) and the indicators (id 49).
                // Showing them and registering them in the depot happens on the main thread. The
                // mode menu is built 300 ms later unless it already exists.
                mBaseMenuLoadingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        StreamlineAnnotate.annotate(0,
                                "BaseMenu-loading");
                        StreamlineAnnotate.annotate(1, "Add View");
                        Log.e("AXLOG", "BaseMenu-loading" + "**StartU[" + System.currentTimeMillis() + "]**");
                        if (mCameraBaseMenu == null)
                        {
                            mCameraBaseMenu = (BaseMenu) mMenuResourceDepot.mMenus.get(41);

                            if (mCameraBaseMenu == null) {
                                mCameraBaseMenu = new BaseMenu(OCR.this, 41, mBaseMenuRoot, mMenuResourceDepot);
                            }
                            mCameraBaseIndicators = (CameraBaseIndicators) mMenuResourceDepot.getMenuByViewId(49, mBaseIndicatorsRoot);

                            mCameraBaseMenu.setChild(mCameraBaseIndicators);
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mCameraBaseMenu.showMenu();

                                        //add Camera Menu, BaseIndicator
                                        // not to occur NPE if the camera was destroyed.
                                        mMenuResourceDepot.mMenus.put(41, mCameraBaseMenu);
                                        mMenuResourceDepot.mMenus.put(49, mCameraBaseIndicators);

                                        setImmutableView(null);
                                    } catch (NullPointerException ne) {
                                    }
                                    Log.e("AXLOG", "BaseMenu-loading" + "**EndU[" + System.currentTimeMillis() + "]**");
                                    Log.e("AXLOG", "Total-CameraUILoading(TSP)" + "**EndU[" + System.currentTimeMillis() + "]**");  // Time Snap for Total Camera UI Loading
                                    StreamlineAnnotate.end(0);

                                    if (mIsDestroying == true) {
                                         Log.e("OCR4","BaseMenu loading - camera is destroying");
                                    } else {
                                        onBaseMenuLoadingCompleted();
                                    }

                                }
                            });

                            // The mode resource loading runnable is posted 300 ms later. When the
                            // base menu was already present, it is posted again only if the mode
                            // menu is still missing.
                            mMainHandler.postDelayed(mModeResourceLoadingRunnable, 300);
                        } else {
                            if (mMenuResourceDepot.mMenus.get(1) == null) {
                                mMainHandler.postDelayed(mModeResourceLoadingRunnable, 300);
                            }
                            if (mCameraBaseMenu != null) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onBaseMenuLoadingCompleted();
                                    }
                                });
                            }
                        }
                        // Clearing the field lets the next onGLInitialized start a new loader.
                        mBaseMenuLoadingThread = null;
                    }
                });
                mBaseMenuLoadingThread.setName("BaseMenuLoadingThread");
                mBaseMenuLoadingThread.start();

                Log.v("OCR4", "Current View stack is : " + mViewStack);

            }




    	}
    }

    public ArrayList<Integer> getSecImagingString() {
        return mSecImagingSize;

    }

    /**
     * Refreshes the remaining count after a file is stored, unless the activity is being
     * destroyed.
     */
    public void onImageStoringCompleted() {
        Log.v("OCR4", "onImageStoringCompleted");
        if (mIsDestroying == true) {
            return;
        }

        if (mEngine != null) {
            updateRemainCounter();
            Log.i("OCR4", "~!~!~! path : " + mEngine.getLastCapturedFilePath());
        }

    }

    /**
     * Shows the review on a new thread. makeProcessedImage joins it through
     * waitForReviewUpdateThread before recycling the bitmap it passed in.
     */
    public synchronized void showReviewImage(final Bitmap bitmap, final int orientation) {
        mReviewUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !bitmap.isRecycled()) {
                    showReview(bitmap, orientation);
                } else {
                    Log.e("OCR4", "showReviewImage() : bitmap is already recycled(need check)");
                }
                mReviewUpdateThread = null;
            }
        });
        mReviewUpdateThread.setName("ReviewUpdateThread");
        mReviewUpdateThread.start();
    }

	/**
	 * Shows the word list on a worker if it is hidden, or updates it on another worker if it is
	 * shown. Nothing happens while the language panel is open or before the base menu exists.
	 */
	public synchronized void showDicWordsListAsync(final int orientation, final ArrayList<String> searchedList) {
		if (mCameraBaseMenu != null) {
			if (!mCameraBaseMenu.isDICWordsListShowing()) {
				if (mCameraBaseMenu.isDICLangSettingShowing()){
					Log.i("OCR4", "showDicWordsListAsync: dictionary setting is showing => return");
					return;
				}

				Log.i("OCR4", "showDicWordsListAsync: not showing");
				mDICWordsListViewShowThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						showDICWordsList(orientation, searchedList);
						mDICWordsListViewShowThread = null;
					}
				});
				mDICWordsListViewShowThread.setName("DICWordsListViewShowThread");
				mDICWordsListViewShowThread.start();
			} else {
				Log.i("OCR4", "showDicWordsListAsync: showing");

				mDICWordsListViewUpdateThread = new Thread(new Runnable() {

					@Override
					public void run() {
						updateDICWordsList(orientation, searchedList);
						mDICWordsListViewUpdateThread = null;
					}
				});
				mDICWordsListViewUpdateThread.setName("DICWordsListViewUpdateThread");
				mDICWordsListViewUpdateThread.start();
			}
		}
	}

	/**
	 * Processes a gallery image for document mode. An unsupported format shows a dialog. Otherwise
	 * a worker shows the progress wheel, decodes the image, updates the thumbnail and rescales it.
	 * It then saves the image as a time-stamped JPEG in the temp folder and runs the enhancement
	 * pipeline.
	 */
	private void onImageLoadingCompleted() {
		Log.i("OCR4", "onImageLoadingCompleted");
		if (mStrLoadImagePath != null) {
			if (getCameraSettings().getCaptureMode() == 2) {
				getCameraSettings().setCaptureMode(3);
			}
			
			if (!ImageUtils.checkImageFormat(getApplicationContext(), mStrLoadImagePath)) {
				Log.e("OCR4", "[OCR] RESULT_CANCELED and unsupported image format");
				if (mLoadImageCanceledDialog != null) {
					mLoadImageCanceledDialog.dismiss();
					mLoadImageCanceledDialog = null;
				}
				mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
				.setTitle(R.string.Title_Load_image)
				.setMessage(R.string.ocr_unsupported_image_format)
				.setPositiveButton(R.string.ocr_ok, null).show();
				
			} else {
				mImageLoadThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						mLoadedImageProcessing = true;

						showCaptureProgressTimer();
						
						Bitmap loadedBmp = ImageDecodeUtils.decodeBitmap(mStrLoadImagePath);
			
						if (loadedBmp != null) {
							int orientation = ImageUtils.getExifOrientation(mStrLoadImagePath);
							updateThumbnail(loadedBmp, orientation);
							
							int width = loadedBmp.getWidth();
							int height = loadedBmp.getHeight();
							
							float scale = 1.0f;

							// Small images are scaled up to 1280, large ones down to 3264 on the longer side
							if (width < 720 || height < 720) {
								if (width > height) {							
									scale = 1280f / width;
								} else {
									scale = 1280f / height;
								}
							} else if (width > 3264 || height > 3264) {
								if (width > height) {							
									scale = 3264f / width;
								} else {
									scale = 3264f / height;
								}
							}
							
							// For example 600 x 400 scales by 1280 / 600 to about 1280 x 853, and
							// 4000 x 3000 scales by 3264 / 4000 to 3264 x 2448; sizes in between
							// keep a scale of 1.
							if (scale != 1.0f)
								loadedBmp = ImageUtils.scaledBitmap(loadedBmp, scale, scale, true);
							
							String dstDirectory = ImageEncodeUtils.getImageTempDir(mCameraSettings.getStorage());
							String dstFileName = OCRUtils.getFileNameFromFilePath(mStrLoadImagePath);

							// The timestamp suffix keeps repeated loads of the same file apart,
							// and an existing file is not overwritten.
							GregorianCalendar mCalendar = new GregorianCalendar();
							TimeZone mTimezone = TimeZone.getTimeZone(mCalendar.getTimeZone().getID());
							mCalendar.setTimeZone(mTimezone);

							String dstFullPath = dstDirectory+"/"+dstFileName+"_"+String.valueOf(mCalendar.getTimeInMillis()) +".jpg";
							File dstFile = new File(dstFullPath);
							if (!dstFile.exists()) {
								ImageEncodeUtils.encodeBitmapToJPEG(loadedBmp, dstFullPath);
							}
							
							saveEnhancementImage(loadedBmp, dstFullPath, false, orientation);
							mStrLoadImagePath = null;
							
							if (loadedBmp != null && !loadedBmp.isRecycled()) {
								loadedBmp.recycle();
							}
						}
					}
				});
				mImageLoadThread.setName("ImageLoadThread");
				mImageLoadThread.start();
			}
		}
		
	}

	/**
	 * The overloads that take a path or a bitmap treat the image as loaded and always run corner
	 * detection. The JPEG byte overload is a capture and detects corners only when the preview
	 * perspective is valid. This overload reads the rotation from the file's EXIF data.
	 */
	public void saveEnhancementImage(String originalPath, boolean multiPick) {
		int orientation = ImageUtils.getExifOrientation(originalPath);
		Bitmap originalImage = ImageDecodeUtils.decodeBitmap(originalPath);
		makeProcessedImage(originalImage, originalPath, orientation, true, multiPick);
	}

	public void saveEnhancementImage(String originalPath, boolean multiPick, int degree) {
		Bitmap originalImage = ImageDecodeUtils.decodeBitmap(originalPath);
		makeProcessedImage(originalImage, originalPath, degree, true, multiPick);
	}

	public void saveEnhancementImage(Bitmap originalImage, String originalPath, boolean multiPick, int degree) {
		makeProcessedImage(originalImage, originalPath, degree, true, multiPick);
	}

	/**
	 * Capture path: the JPEG bytes are decoded here, and the page is not treated as a multiple
	 * pick.
	 */
	public void saveEnhancementImage(byte[] jpegData, String originalPath, int degree) {
		Bitmap originalImage = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, null);
		makeProcessedImage(originalImage, originalPath, degree, false, false);
	}

	/**
	 * Posts IMAGE_SAVE_FINISHED, which opens the post view for the saved file on the main thread
	 * after delayTime ms.
	 */
	public void saveImageCompleted(String originalPath, int degree) {
		saveImageCompleted(originalPath, degree, 0);
	}

	public void saveImageCompleted(String originalPath, int degree, int delayTime) {
		Message msg = Message.obtain();
		msg.what = IMAGE_SAVE_FINISHED;
		Bundle b = new Bundle();
		b.putString("SAVE_IMG_PATH", originalPath);
		b.putInt("SAVE_IMG_DEGREE", degree);
		msg.setData(b);
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, delayTime);
		}
	}

	/**
	 * Enhancement pipeline for one page. It detects document corners, for loaded images or
	 * captures with a valid preview perspective, and warps to them. The warped image is saved with
	 * an _edit_noeffect suffix, enhanced, and saved again with an _edit suffix. A cropped review
	 * is shown and the page appended to the list. Then the post view opens in capture mode 1, or
	 * thumbnail and count refresh.
	 */
	private void makeProcessedImage(Bitmap originalImage, String originalPath, int degree, boolean loadimage, boolean multiPick) {
		Log.i("OCR4", "makeProcessedImage originalPath  : "+originalPath+", degree : "+degree);

		Bitmap displayedBmp;
		Bitmap perspectivedImage, effectedImage;
		
		String editpath = null , editpath_noeffect = null;
		String backupPath = originalPath;
			
		effectedImage = null;
		perspectivedImage = null;
		boolean isPerspective = false;
		if (mRecogManager instanceof DOCRecogManager)
			isPerspective = ((DOCRecogManager)mRecogManager).getPreviewPerspectiveValid();
		else
			Log.e("OCR4", "makeProcessedImage:RecogManager is not instance of DOCRecogManager");
		
		int perspectived = MultiCaptureImageData.IMAGE_DATA_NOT_PERSPECTIVED;
		// cropImageArea receives the warped document's corner coordinates; indexes 0,1 and 4,5 are
		// used below as the crop's top-left and bottom-right.
		int[] cropImageArea = new int[8];
		int[] cornerPoint = new int[8];

		if (mHSPrep == null) {
			mHSPrep = HSPrep.getInstance();
		}
		
		if (originalImage != null) {
			if (isPerspective || loadimage) {
				if (loadimage) {
					// Loaded images get a 2.5 s CPU boost for the corner detection and warp.
					acquireDVFSMax(2500);
				}
				if (getPerspectiveCorner(originalImage, cornerPoint)) {	
					perspectivedImage = mHSPrep.doPerspectiveMatrixTransAreaFillColor(
					originalImage, cornerPoint, cropImageArea, 100.0f, 0, 0, 0xFF000000);
					
					perspectived = MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED;
				} else {
					perspectivedImage = originalImage;
					cropImageArea = null;
				}
			}
			else {
				perspectivedImage = originalImage;
				cropImageArea = null;
			}
		}

		if (perspectivedImage != null) {
			editpath_noeffect = OCRUtils.addSuffixFromFilePath(originalPath, "_edit_noeffect");
			ImageEncodeUtils.encodeBitmapToJPEG(perspectivedImage, editpath_noeffect);
			ImageUtils.replaceExifOrientation(editpath_noeffect, Util.convertToExifInterfaceOrientation(degree));
		}
			
		if (perspectivedImage != null) {
			effectedImage = mHSPrep.doImageLevelEnhances(perspectivedImage, 4);
			perspectivedImage.recycle();
		}

		if (originalImage != null && !originalImage.isRecycled())
			originalImage.recycle();

		displayedBmp = null;
		if (effectedImage != null) {
			if (perspectived == MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED) {
				// Crops the enhanced image to the document. For example, corners (100, 50) and
				// (900, 650) give an 800 x 600 review.
				displayedBmp = Bitmap.createBitmap(effectedImage, cropImageArea[0], cropImageArea[1], 
										cropImageArea[4]-cropImageArea[0], cropImageArea[5]-cropImageArea[1]);
			} else {
				displayedBmp = effectedImage.copy(effectedImage.getConfig(), true);
			}
			// Loaded images with rotation 0 are turned by 270 degrees for the review.
			if (loadimage && degree == 0) {
				displayedBmp = ImageUtils.rotateBitmap(displayedBmp, 270, true);
			}
		}
	
		if (displayedBmp != null)
			showReviewImage(displayedBmp, degree);
			
		if (effectedImage!=null) {
			editpath = OCRUtils.addSuffixFromFilePath(originalPath, "_edit");
			ImageEncodeUtils.encodeBitmapToJPEG(effectedImage, editpath);
			ImageUtils.replaceExifOrientation(editpath, Util.convertToExifInterfaceOrientation(degree));			
		}
		
		Log.i("OCR4", "makeProcessedImage editPath(effect/noeffect)  : "+editpath+","+editpath_noeffect);
		
		if (mMultiCaptureImageDataList == null) {
			mMultiCaptureImageDataList = new ArrayList<MultiCaptureImageData>();
		}

		mMultiCaptureImageDataList.add(new MultiCaptureImageData(backupPath, editpath, editpath_noeffect, null, degree, perspectived));
		
			// Capture mode 1 opens the post view at once. Other modes keep capturing: the wheel
			// ends, mode 2 turns into multi-capture mode 3, and thumbnail and count refresh after
			// 100 ms.
			if (!multiPick) {
				if (getCameraSettings().getCaptureMode() == 1) {
					startPostViewActivity(1);
				} else {
					endShutterProgressWheel();
					if (getCameraSettings().getCaptureMode() == 2) {
						getCameraSettings().setCaptureMode(3);
					}
					if (mMainHandler != null) {
						mMainHandler.removeMessages(UPDATE_THUMBNAIL);
						mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL, 100);
					}
					if (mMainHandler != null) {
						mMainHandler.removeMessages(UPDATE_THUMBNAIL_NUMBER_TEXT);
						mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL_NUMBER_TEXT, 100);
					}
				}
			}
		
		if (effectedImage!=null)
			effectedImage.recycle();
		// The review thread is joined first, because the bitmap is recycled here.
		waitForReviewUpdateThread();
		if (displayedBmp!=null)
			displayedBmp.recycle();
	}

	/**
	 * Finds the document's four corners as x,y pairs in the order top-left, top-right,
	 * bottom-right, bottom-left, as the fallback below lays them out. Success needs four found
	 * corners and a first confidence of at least 80; then any corner off the bitmap is clamped to
	 * its edges. Otherwise the corners become the whole bitmap and the result is false.
	 */
	private boolean getPerspectiveCorner(Bitmap bmp, int[] cornerPoint)
	{
		boolean isSuccess =  false;
		int mIsSuccess;
		int[] nConfidence = new int[4];
		
		if (mHSPrep == null) {
			mHSPrep = HSPrep.getInstance();
		}
		
		mIsSuccess = mHSPrep.doGetPerspectiveCorner(bmp, cornerPoint, nConfidence);
		
		// Bounding box of the detected corners, used only to decide whether clamping is needed.
		Rect cornerRect = new Rect(
			Math.min(cornerPoint[0], cornerPoint[6]), 
			Math.min(cornerPoint[1], cornerPoint[3]), 
			Math.max(cornerPoint[2], cornerPoint[4]), 
			Math.max(cornerPoint[5], cornerPoint[7]));

		Rect bitmapRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		
		Boolean bIsContain = bitmapRect.contains(cornerRect);
		
		// Four corners found with enough confidence: clamp them into the bitmap, otherwise use the whole bitmap
		if(nConfidence[0] >= 80 && mIsSuccess == 4)
		{
			isSuccess = true;
			if (!bIsContain)
			{
				if (cornerPoint[0] < 0) cornerPoint[0] = 0;
				if (cornerPoint[1] < 0) cornerPoint[1] = 0;
				if (cornerPoint[2] > bmp.getWidth())  cornerPoint[2] = bmp.getWidth();
				if (cornerPoint[3] < 0)  cornerPoint[3] = 0;
				if (cornerPoint[4] > bmp.getWidth())  cornerPoint[4] = bmp.getWidth();
				if (cornerPoint[5] > bmp.getHeight())  cornerPoint[5] = bmp.getHeight();
				if (cornerPoint[6] < 0)  cornerPoint[6] = 0;
				if (cornerPoint[7] > bmp.getHeight())  cornerPoint[7] = bmp.getHeight();
			}
		}
		else
		{
			isSuccess = false;
			cornerPoint[0] = 0;
			cornerPoint[1] = 0;
			cornerPoint[2] = bmp.getWidth();
			cornerPoint[3] = 0;
			cornerPoint[4] = bmp.getWidth();
			cornerPoint[5] = bmp.getHeight();
			cornerPoint[6] = 0;
			cornerPoint[7] = bmp.getHeight();
		}
		return isSuccess;
	}

	/**
	 * Shows the saving progress through the main handler with no delay.
	 */
	public void showCaptureProgressTimer() {
		Message msg = Message.obtain();
		msg.what = SHOW_IMAGE_SAVING_PROGRESS_TIMER;
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, 0);
		}
	}

	/**
	 * Hides the saving progress. After a loaded image, preview restarts and the hide follows in
	 * 300 ms; otherwise it follows after 500 ms.
	 */
	public void hideCaptureProgressTimer() {
		Message msg = Message.obtain();
	    msg.what = HIDE_IMAGE_SAVING_PROGRESS_TIMER;
		if (mMainHandler != null) {
			if(mLoadedImageProcessing)
			{
				mEngine.scheduleStartPreview();
				mMainHandler.sendMessageDelayed(msg, 300);
			}
			else
				mMainHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Posts the next progress step in 200 ms; the handler keeps re-posting while the wheel shows.
	 */
	public void updateShutterProgress() {
		Message msg = Message.obtain();
		msg.what = UPDATE_SHUTTER_PROGRESS;
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, 200);
		}
	}

	/**
	 * Opens the post view with all pages for REQUEST_MULTI_CAPTURE. Preview is stopped except in
	 * capture mode 1, and mode 1 opens on the last page.
	 */
	public void startPostViewActivity(int captureMode) {
		if (mEngine != null) {
			Log.v("OCR4", "startPostViewActivity");			
			if (getCameraSettings().getCaptureMode() != 1) {
				mEngine.scheduleStopPreview();				
			}
			Intent intent = new Intent(getApplicationContext(), PostViewActivity.class);
			intent.setData(mEngine.getLastContentUri());		
			intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
			intent.putExtra("CAPTURE_MODE", captureMode);
			intent.putParcelableArrayListExtra("IMAGE_PATH", mMultiCaptureImageDataList);
			if (captureMode == 1 && mMultiCaptureImageDataList != null) {
				intent.putExtra("CURRENT_IMG_INDEX", mMultiCaptureImageDataList.size() - 1);
			}
			startActivityForResult(intent, REQUEST_MULTI_CAPTURE);
	    }
	}

	public void startLoadImagePostViewActivity(String imagePath, Uri imageUri) {
		Log.v("OCR4", "startLoadImagePostViewActivity : "+imagePath);

		Intent intent = new Intent(getApplicationContext(), PostViewActivity.class);
		intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
		intent.putExtra("CAPTURE_MODE", 1);
		intent.setData(imageUri);
		intent.putExtra("IMAGE_PATH", imagePath);
		startActivityForResult(intent, REQUEST_LOAD_IMAGE_RESULT_BY_POSTVIEW);
	}

	public void startQRPostViewActivity(int type, String resultText) {
		Log.v("OCR4", "startQRPostViewActivity");			
			
		Intent intent = new Intent(getApplicationContext(), PostViewActivity.class);
		intent.setData(mEngine.getLastContentUri());		
		intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
		if(mRecogManager != null)
		{
			intent.putExtra("QRCODE_TEXT", resultText);
			intent.putExtra("QRCODE_TYPE", type);
		}
	
		startActivity(intent);
	}

	/**
	 * Fills a text post view intent for one image. The page list is replaced by that single image
	 * and sent along.
	 */
	public void setIntentForTextPostViewActivity(Intent intent, String originalPath, int degree, boolean isLoadImage) {
		Log.v("OCR4", "setIntentForTextPostViewActivity");					
		intent.setClass(this, PostViewActivity.class);
		intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
		intent.putExtra("CAPTURE_MODE", 1);
		intent.putExtra("VIEW_MODE", 0);
		intent.putExtra("LOAD_IMAGE_MODE", isLoadImage);
		if (mMultiCaptureImageDataList != null) {
			mMultiCaptureImageDataList.clear();						
			mMultiCaptureImageDataList.add(new MultiCaptureImageData(originalPath, null, null, null, degree));			
			intent.putParcelableArrayListExtra("IMAGE_PATH", mMultiCaptureImageDataList);
		}
	}

	public void startPostColorPatternActivity(String patternResult, String[] colorResult) {
		Log.v("OCR4", "startPostColorpatternActivity");
		if (mEngine != null) {
			if (getCameraSettings().getCaptureMode() != 1) 
				mEngine.scheduleStopPreview();
		}
		Intent intent = new Intent(getApplicationContext(), PostColorPatternActivity.class);
		intent.putExtra("DETECTED_PATTERN_RESULT", patternResult);
		intent.putExtra("DETECTED_COLOR_RESULT", colorResult);
		intent.putExtra("LAUNCH_MODE", 0);			
		startActivity(intent);
	}	

	public void startHistoryActivty() {				
		Log.v("OCR4", "startHistoryActivty");			
		Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
		intent.putExtra("OCR_MODE", mCameraSettings.getShootingMode());
		startActivity(intent);
	}

	public ArrayList<MultiCaptureImageData> getCaptureFilePathList() {
		return mMultiCaptureImageDataList;
	}

	/**
	 * Deletes the original, enhanced and no-effect files of every page through FileUtils, skipping
	 * null paths, then empties the list.
	 */
	public void removeTempFilesInImageDataList() {
		if (mMultiCaptureImageDataList != null && mMultiCaptureImageDataList.size() > 0) {
			for (int i = 0 ; i < mMultiCaptureImageDataList.size() ; i++) {
				if (mMultiCaptureImageDataList.get(i).getCaptureImageFilePath() != null)
					FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(i).getCaptureImageFilePath()));
				if (mMultiCaptureImageDataList.get(i).getEnhancementImageFilePath() != null)
					FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(i).getEnhancementImageFilePath()));
				if (mMultiCaptureImageDataList.get(i).getEnhancementNoEffectImageFilePath() != null)
					FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(i).getEnhancementNoEffectImageFilePath()));
			}
			mMultiCaptureImageDataList.clear();
		}
	}

	public void clearCaptureFilePathList() {
		removeTempFilesInImageDataList();
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.initCaptureMode();
		}
	}

    /**
     * Deletes the last page and its files. An empty list resets capture mode; otherwise thumbnail
     * and count refresh after 100 ms.
     */
    public void removeLastCaptureFilePathList() {
        if (mMultiCaptureImageDataList != null && mMultiCaptureImageDataList.size() > 0) {
            int count = mMultiCaptureImageDataList.size() - 1;

            if (mMultiCaptureImageDataList.get(count).getCaptureImageFilePath() != null) {
                FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(count).getCaptureImageFilePath()));
            }

            if (mMultiCaptureImageDataList.get(count).getEnhancementImageFilePath() != null) {
                FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(count).getEnhancementImageFilePath()));
            }
            if (mMultiCaptureImageDataList.get(count).getEnhancementNoEffectImageFilePath() != null) {
                FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(count).getEnhancementNoEffectImageFilePath()));
            }

            mMultiCaptureImageDataList.remove(count);
            if (mMultiCaptureImageDataList.size() == 0) {
                if (mCameraBaseMenu != null) {
                    mCameraBaseMenu.initCaptureMode();
                }
            } else {
                if (mMainHandler != null) {
                    mMainHandler.removeMessages(UPDATE_THUMBNAIL);
                    mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL, 100);
                }

                if (mMainHandler != null) {
                    mMainHandler.removeMessages(UPDATE_THUMBNAIL_NUMBER_TEXT);
                    mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL_NUMBER_TEXT, 100);
                }
            }
        }
    }

    /* Hard key inputs */
    @Override
    public boolean onKeyDown(int orgKeyCode, KeyEvent event) {
        // Key down path. Nothing happens before GL is ready, and key 1015 counts as the camera key
        // when the active key option is on and zoom and call state allow it. GLContext, then the
        // top menu, may consume the key. Otherwise a capture or USB storage blocks it, the focus
        // key does a half press, the shutter keys start focus, and the zoom keys open the slider.
        Log.d("OCR4", "onKeyDown()");
        
        int keyCode = orgKeyCode;
        mHardKeyStatus = CA_HARDKEY_NONE;

        /*
         * Hw Key ignored until GL initialized.
         */
        if (!mGLInitialized) {
            Log.v("OCR4", "GL is not Initialized");
            return true;
        } else {
            // 1015: active key, handled as the camera key
            if (orgKeyCode == 1015 && mCheckActiveKey) {
                mActiveKeyShutterPressed = true;
            }
            if (orgKeyCode == 1015 && mCheckActiveKey) {
                if (mIsScaleZoomWorking) {
                    mActiveKeyShutterPressed = false;
                    return true;
                } else if (isCameraKeyEnabled(true) == false) {
                    mActiveKeyShutterPressed = false;
                    return true;
                } else {
                    keyCode = KeyEvent.KEYCODE_CAMERA;
                }
            }

            /*
             * mGLContext.onKeyDown result : true-HW key is used in GLContext
             * class. No need more process, return here. false- HW key is not
             * used in GLContext class. Process HW key assocaited with
             * activity/state class.
             */
            if (mGLContext != null && event != null && mGLContext.onKeyDown(keyCode, event)) {
                return true;
            } else {

                try {
                    if (mViewStack.lastElement().onKeyDown(keyCode, event))
                        return true;

                } catch (NoSuchElementException e) {
                    // mViewStack is empty
                }

                // Block all key events when busy
                if (mEngine.isCapturing()) {
                    return true;
                }
                
                if(isUsbMassStorageEnabled()){
                    return true;
                }
                
                // Camera key handling
                Log.v("OCR4", "handling onKeyDown event from Activity class");
                switch (keyCode) {
                    case KeyEvent.KEYCODE_FOCUS: // half shutter key
                        if (event != null && event.getRepeatCount() > 0)
                            break;

                        if (isCaptureEnabled() == false)
                            break;

                        // When not busy, the AF wait timer is armed if touch AF is still focusing,
                        // then the half press goes to the engine.
                        if (!handleShutterKey()) {
                            if ((mEngine.getTouchAutoFocusActive()) && (mEngine.getFocusState() != 1)) {
                                startAFWaitTimer();
                            }
                            mEngine.handleShutterEvent();
                        }

                        if (event != null && event.getRepeatCount() == 0) {
                            if (isCaptureEnabled() == false)
                                mHardKeyStatus = CA_HARDKEY_HALF_PRESS;
                        }
                        break;
                    case KeyEvent.KEYCODE_CAMERA: // full shutter key
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (mCameraBaseMenu != null && mCameraBaseMenu.isShutterButtonDimmed()) {
                            Log.v("OCR4", "onKeyDown: Shutter button dimmed. Image capture not possible");
                            break;
                        }

                        if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_COLORPATTERN) {
                            Log.e("OCR4", "onKeyDown:ColorPatternMode:press capture button");
                            if (!IsWaitShotForColorPattern()) {
                                setWaitShotForColorPattern(true);
                            }
                            break;
                        }

                        if (event != null)
                            mHardKeyStatus = CA_HARDKEY_FULL_PRESS;

                        if (isCaptureEnabled() == false)
                            break;

                        // A pending request 7 in the engine's queue blocks a new shutter press.
                        if (mEngine.getRequestQueue().searchRequest(7) == true)
                            break;

                        if (!mEngine.isPreviewStarted()) {
                            // Preview is not ready yet camera use disable for a while
                            Log.v("OCR4", "shutter is pressed. Preview is not ready...");
                            break;
                        }

                        if (mEngine.isCapturing()) {
                            Log.v("OCR4", "shutter is pressed. Camera is capturing...");
                            break;
                        }

                        // check storage
                        if (mStorageStatus != 0) {
                            showCameraDialog(CameraDialog.STORAGE_STATUS_DLG);
                            break;
                        }

                        if (event != null && event.getRepeatCount() >= 1) // auto repeat
                            break;

                        // Camera Key Valid
                        if (handleShutterKey() || (event != null && !mActiveKeyShutterPressed && !mCameraHardKeyPressed)) {
                            break;
                        }

                        // When no touch AF is active, schedules the half-press focus sequence 250
                        // ms later, with continuous AF on or with the back camera.
                        if ((mCameraSettings.isContinuousAFEnabled()) && (mEngine.getTouchAutoFocusActive() == false)) {
                            mMainHandler.sendEmptyMessageDelayed(START_AUTO_FOCUS, DELAY_TIME_TO_START_AUTO_FOCUS);
                        } else if ((mEngine.getTouchAutoFocusActive() == false) && getCameraSettings().isBackCamera()) {
                            mMainHandler.sendEmptyMessageDelayed(START_AUTO_FOCUS, DELAY_TIME_TO_START_AUTO_FOCUS);
                        }

                        if ((mEngine.getTouchAutoFocusActive()) && (mEngine.getFocusState() != 1)) {
                            startAFWaitTimer();
                        }

                        mCameraHardFirstLongKeyChecked = true;
                        break;
                    case KeyEvent.KEYCODE_POWER:
                        break;
                    case KeyEvent.KEYCODE_MINUS:
                    case KeyEvent.KEYCODE_EQUALS:
                    case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    case KeyEvent.KEYCODE_NUMPAD_ADD:
                        // Zoom keys open the slider only with preview running, the shutter not
                        // held, indicators loaded and no auto focus in progress. Touch focus is
                        // reset and the scale zoom rect hidden.
                        if (mEngine.isPreviewStarted() && !isShutterPressed()) {
                            if (mCameraBaseIndicators != null && !mEngine.isAutoFocusing()) {
                               if (isZoomNotSupported()) {
                                   showNotSupportZoomToast();
                               } else if (mCameraSettings.isZoomAvailable()) {
                                   showZoomMenu();
                                    if (mEngine.isTouchAutoFocusing())
                                        resetTouchFocus();
                                    resetTouchFocusState();
                                    if (mCameraBaseIndicators != null)
                                        mCameraBaseIndicators.hideScaleZoomRect();
                                } 
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MEDIA_RECORD:
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        return false;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            }
        }

        return true;
    }

    /* Hard key inputs */
    @Override
    public boolean onKeyUp(int orgKeyCode, KeyEvent event) {
        // Key up path. It has the same GL guard and 1015 mapping, with key 1015 ignored in QR,
        // color pattern and dictionary modes. Overlay help, GLContext and the top menu may then
        // consume the key. The focus key closes blocking menus and cancels focus, and the shutter
        // keys check every capture precondition before the engine release. Back closes panels or
        // the review, or asks before discarding pages.
        Log.d("OCR4", "onKeyUp()");
        mHardKeyStatus = CA_HARDKEY_NONE; 
        int keyCode = orgKeyCode;

        /*
         * Hw Key ignored until GL initialized.
         */
        if (!mGLInitialized) {
            Log.v("OCR4", "GL is not Initialized");
            return true;
        } else if (mOverlayHelpManager.onKeyUp(keyCode, event)) {
            return true;
        } else {
            
            // 1015: active key, handled as the camera key
            if (orgKeyCode == 1015 && mCheckActiveKey) {
                if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_QRCODE
                        || mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_COLORPATTERN
                        || mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY) {
                    return true;
                }

                if (mIsScaleZoomWorking) {
                    return true;
                } else if (isCameraKeyEnabled(true) == false) {
                    return true;
                } else
                    keyCode = KeyEvent.KEYCODE_CAMERA;
            }
            mActiveKeyShutterPressed = false;

            if (orgKeyCode == KeyEvent.KEYCODE_DPAD_CENTER && !mCameraHardKeyPressed) {
                mEnterKeyFirstPressed = true;
            }

            if (mGLContext != null && event != null && mGLContext.onKeyUp(keyCode, event)) {
                return true;
            } else {
                try {
                    if (mViewStack.lastElement().onKeyUp(keyCode, event)) {
                        Log.v("OCR4", "Delivering onKeyUp to other view");
                        return true;
                    }
                } catch (NoSuchElementException e) {
                    // mViewStack is empty
                }

                Log.v("OCR4", "handling onKeyUp event from Activity class");

                switch (keyCode) {
                    case KeyEvent.KEYCODE_FOCUS: // half shutter key
                        if (event != null && event.getRepeatCount() > 0)
                            break;

                        // Pops menus until capture is allowed, stopping when processBack no longer
                        // shrinks the stack, so an unchanged stack cannot loop forever.
                        if (isCaptureEnabled() == false) {
                            while (isCaptureEnabled() == false) {
                                int stackSize = mViewStack.size();
                                processBack();
                                if (mViewStack.size() == stackSize) {
                                    break;
                                }
                            }
                            break;
                        }

                        if (getCameraSettings().getCameraFocusMode() == 0)
                            break;

                        if (!mEngine.isCapturing()) {
                            mEngine.cancelAutoFocus();
                            mEngine.clearFocusState();
                        }

                        if ((mHardKeyStatus != CA_HARDKEY_FULL_UP && mHardKeyStatus != CA_HARDKEY_HALF_PRESS)
                                || isCaptureEnabled()) {
                            break;
                        }

                        while (isCaptureEnabled() == false) {
                            processBack();
                        }
                        mHardKeyStatus = CA_HARDKEY_NONE;
                        break;
                    case KeyEvent.KEYCODE_CAMERA: // full shutter key
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (mCameraBaseMenu != null && mCameraBaseMenu.isShutterButtonDimmed()) {
                            Log.v("OCR4", "onKeyUp: Shutter button dimmed. Image capture not possible");
                            break;
                        }

                        if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_COLORPATTERN) {
                            Log.v("OCR4", "onKeyUp: Invalid shooting mode : ignore");
                            break;
                        } else if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY) {
                            Log.v("OCR4", "onKeyUp: Invalid shooting mode : ignore");
                            break;
                        }

                        if (isShutterProgressing()) {
                            Log.v("OCR4", "onKeyUp: isShutterAnimationShowing() is true. Image capture not possible");
                            break;
                        }

                        if (event != null) {
                            mHardKeyStatus = CA_HARDKEY_FULL_UP;
                            if ((mIsTouchAFStarted) && (mEngine.isTouchAEActive() == false) && (mIsDivideAFStarted == false)) {
                                resetTouchFocusState();
                            }
                        }

                        removeAFmessage();

                        if (mEngine.getRequestQueue().searchRequest(7) == true)
                            break;
                        stopAFWaitTimer();
                        
                        if(isUsbMassStorageEnabled()){
                            break;
                        }
                        
                        if (!mEngine.isPreviewStarted()) {
                            Log.v("OCR4", "shutter is pressed. Preview is not ready... state is " + mEngine.getCurrentStateHandler().getId());
                            break;
                        }

                        if (mEngine.isCapturing()) {
                            Log.v("OCR4", "shutter is returned. Camera is Capturing...");
                            break;
                        }

                        if (isCaptureEnabled() == false) {
                            break;
                        }

                        // check storage
                        if (mStorageStatus != 0) {
                            showCameraDialog(CameraDialog.STORAGE_STATUS_DLG);
                            break;
                        }

                        // A new capture waits until fewer than Feature.MAX_NUM_OF_SAVING_THREAD
                        // pictures are still being saved.
                        if (mEngine.countForCurrenPictureSaving() >= Feature.MAX_NUM_OF_SAVING_THREAD) {
                            Log.i("OCR4", "returning because it is over " + Feature.MAX_NUM_OF_SAVING_THREAD + " picture save wating. Thread count is "
                                    + mEngine.countForCurrenPictureSaving());
                            break;
                        }

                        if (!handleShutterKeyReleased()) {
                            mEngine.handleShutterReleaseEvent();
                        }
                        break;
                    case KeyEvent.KEYCODE_POWER:
                        break;

                    case KeyEvent.KEYCODE_BACK: {
                        Log.d("OCR4", "BACK KEY PRESSED!");

                        if (event != null && event.isCanceled()) {
                            break;
                        }

                        // Back is ignored while the engine is starting, starting preview or
                        // capturing.
                        if (mEngine.isStartingEngine() || mEngine.isStartingPreview() || mEngine.isCapturing()) {
                            Log.d("OCR4", "Ignoring BACK KEY because preview is being started!");
                            break;
                        }

                        if (mCameraBaseMenu != null) {
                            if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
                                if (mCameraSettings != null) {
                                    if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY
                                            && DICRecogManager.isRecogMgrExist()) {
                                        DICRecogManager.getInstance(this).updateResetTimeForWaiting(1000);
                                    }
                                }
                                if (mCameraBaseMenu.isDICLangSettingShowing()) {
                                    mCameraBaseMenu.hideDICLangSetting();
                                    break;
                                } else if (mCameraBaseMenu.isDICWordsListShowing()) {
                                    mCameraBaseMenu.hideDICWordsList();
                                    break;
                                }
                            }

                            if (mCameraBaseMenu.isReviewShowing()) {
                                Log.d("OCR4", "ignore back key because review is showing. hide review");
                                mCameraBaseMenu.hideReview();
                                hideCaptureProgressTimer();
                                break;
                            }
                        }

                        if (isShutterProgressing()) {
                            Log.d("OCR4", "ignore back key because shtter progrssing");
                            break;
                        }

                        // MultiCapture
                        if (mCameraSettings != null) {
                            // Document mode with pages in multi-capture asks before discarding
                            // them. Otherwise Back closes the top menu, or the activity when the
                            // stack is empty.
                            if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC &&
                                    mCameraSettings.getCaptureMode() == 3 &&
                                    mMultiCaptureImageDataList != null &&
                                    mMultiCaptureImageDataList.size() > 0) {
                                showCameraDialog(CameraDialog.DISCARD_DOCUMENTS);
                            } else {
                                processBack();
                            }
                        } else {
                            processBack();
                        }
                        break;
                    }

                    case KeyEvent.KEYCODE_MENU: {
                        if (mEngine.isCapturing()) {
                            Log.d("OCR4", "Ignoring MENU KEY because either state, Capturing or Recording");
                            break;
                        }
                        break;
                    }

                    default:
                        return super.onKeyUp(keyCode, event);

                }
            }
        }

        return true;
    }

    /**
     * The camera key is usable when no call is active and the shutter is not dimmed. As a side
     * effect, it closes an open zoom slider.
     */
    public boolean isCameraKeyEnabled(boolean hardKey) {
        boolean bIsEnabled = false;
        if (mCameraSettings != null) {
            if (mCameraSettings.getCallStatus() != 1) {
                
                if(mCameraBaseMenu != null){
                    if(!mCameraBaseMenu.isShutterButtonDimmed()){
                        hideZoomMenu();
                        bIsEnabled = true;
                    }
                }
            }
        }
        
        return bIsEnabled;
    }

    /**
     * Opens the gallery picker for the current mode, each with its own request code. Document mode
     * may pick up to 100 images when multiple pick is on; text and QR modes pick one. A disabled
     * gallery package stops here with a toast.
     */
    public void onLaunchGalleryForImage() {
        Log.v("OCR4", "onLaunchGalleryForImage");

        // Gallery
        if (mCameraSettings == null) {
            Log.e("OCR4", "onLaunchGalleryForImage : CameraSettings is null");
            return;
        }

        if (!Util.isPkgEnabled(OCR.this, "com.sec.android.gallery3d")) {
            Toast.makeText(this, R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC) {
            // Gallery Multiple Pick
            if (Feature.IS_USE_MULTIPLE_PICK) {
                Intent intent = new Intent("android.intent.action.MULTIPLE_PICK");
                intent.putExtra("pick-max-item", 100);
                intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_LOAD_IMAGE);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_LOAD_IMAGE);
            }
        } else if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_TEXT) {
            // Gallery Single Pick
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_LOAD_IMAGE_FOR_POSTTEXT);
        } else if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_QRCODE) {
            // Gallery Single Pick
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_LOAD_IMAGE_FOR_QRCODE);
        } else {
            Log.e("OCR4", "onLaunchGalleryForImage : Invalid shooting mode(" + mCameraSettings.getShootingMode() + ")");
        }
    }

    /**
     * Restarts by finishing and starting again with the same intent.
     */
    public void onOCRRestart() {
        // Restart OCR application
        Log.e("OCR4", "OCR activity restart!!");
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Opens the text post view for a saved capture, restarting the activity when the engine is
     * gone. In test mode PostTextActivity is started directly and retried once when not found. Any
     * further failure restarts the activity.
     */
    public void onLaunchPostForImage(String path, int degree) {
        if (mEngine == null) {
            Log.e("OCR4", "[OCR] onLaunchPostForImage: OCR Engine is null : restart");
            onOCRRestart();
        } else {

            int image_orient = mEngine.convertToExifInterfaceOrientation(degree);
            Log.v("OCR4", "[OCR] onLaunchPostForImage: orient:" + image_orient);
            Intent intent = new Intent();
            if (!OCRUtils.isOCRTestMode(getApplicationContext())) {
                setIntentForTextPostViewActivity(intent, path, degree, false);
                startActivityForResult(intent, REQUEST_LOAD_IMAGE_RESULT_BY_POSTTEXT);
            } else {
                intent.setClass(OCR.this, PostTextActivity.class);
                intent.putExtra("OCR_POSTTEXT_IMAGEPATH", path);
                intent.putExtra("LOAD_IMAGE_MODE", false);
                intent.putExtra("IMAGE_ORIENT", image_orient);
                if (mEngine.getLastContentUri() != null) {
                    intent.setData(mEngine.getLastContentUri());
                } else {
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Log.e("OCR4", "[OCR] onComplted: Error : Activity not found (retry)");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe2) {
                        Log.e("OCR4", "[OCR] onComplted: Activity not found : " + anfe2);
                        onOCRRestart();
                    } catch (Exception e) {
                        Log.e("OCR4", "[OCR] onComplted: Exception : " + e);
                        onOCRRestart();
                    }
                } catch (Exception e) {
                    Log.e("OCR4", "[OCR] onComplted: Exception : " + e);
                    onOCRRestart();
                }
            }
        }
    }

    /**
     * Keeps the newest intent, so later getIntent calls such as the EXTRA_OUTPUT lookup see it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.v("OCR4", "onNewIntent : " + intent);
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Pauses in an order that lets background work finish before its resources go. Timers and
     * messages are cancelled, the recognizer and listeners paused, and receivers unregistered. The
     * review, image load, engine and base menu threads are then joined before GL pauses. Wake
     * lock, toasts, DVFS, orientation and brightness are released after that, and the locale and
     * font scale are saved for isSettingChanged.
     */
    @Override
    protected void onPause() {
        Log.v("OCR4", "onPause");
        mIsResumed = false;
        long mLeadTime = System.currentTimeMillis();

        mIsPausing = true;
        setLockedOrientation();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(null);
        mActiveKeyShutterPressed = false;

        getCameraSettings().setCameraResolutionChanged(false);
        // ACCESSIBILITY
        if (getGLContext() != null && Util.isScreenReaderActive(this) && Util.isTalkBackServiceActive(this)) {
            // An empty utterance with queue mode 0 replaces anything still being spoken.
            getGLContext().getTts().speak("", 0, null);
        }

        notifyOnPause();

        if (mCameraSettings.isVideocallPresetSelected()) {
            mMenuDimController.restoreUserSettingValues();
        }

        mMainHandler.removeCallbacks(mHideScaleZoomRect);
        mMainHandler.removeMessages(ORIENTATION_TIMER_EXPIRED);
        mMainHandler.removeMessages(SET_DIRTY_TIMER_EXPIRED);
        mMainHandler.removeMessages(SET_FLASH_OFF_IN_HIGH_TEMPERATURE);
        mMainHandler.removeMessages(FILE_SAVING_PROGRESS_BACK);
        mMainHandler.removeMessages(CHANGE_STORAGE_MESSAGE);

        stopAFWaitTimer();

        /* Previous state will be all gone, reset the state */
        mDirtyCount = 0;

        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideScaleZoomRect();
            mCameraBaseIndicators.hideCameraBaseIndicator();
        }

        if (mRecogManager != null) {
            try {
                switch (mCameraSettings.getShootingMode()) {
                    case CameraSettings.SHOOTINGMODE_DOC:
                        ((DOCRecogManager) mRecogManager).onPause();
                        break;

                    case CameraSettings.SHOOTINGMODE_TEXT:
                        ((OCRRecogManager) mRecogManager).onPause();
                        break;

                    case CameraSettings.SHOOTINGMODE_QRCODE:
                        ((QRRecogManager) mRecogManager).onPause();
                        break;

                    case CameraSettings.SHOOTINGMODE_COLORPATTERN:
                        ((ColorPatternRecogManager) mRecogManager).onPause();
                        break;

                    case CameraSettings.SHOOTINGMODE_DICTIONARY:
                        ((DICRecogManager) mRecogManager).onPause();
                        break;
                }

            } catch (ClassCastException cce) {
                Log.e("OCR4", "onPause:Recog manager is not paused(Cast exception) => ignore:" + cce);
            }
        }

        if (mCallStateListener != null && mCallStateListener.length > 0) {
            for (CallStateListener callStateListener : mCallStateListener) {
                CallState.unregisterCallstateListener(this, callStateListener);
            }
        }

        // One unregisterReceiver call removes every filter registered for that receiver.
        try {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(mHeadsetReceiver);

        } catch (IllegalArgumentException e) {

            Log.w("OCR4", "Receiver not registered : " + e);
        }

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
            mEngine.onPause();
        }

        waitForBaseMenuLoadingThread();

        Log.d("OCR4", "onPause_thread waiting--");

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
        // Cleared so keys are ignored and onGLInitialized runs its setup again after resume.
        mGLInitialized = false;
        getMainHandler().removeMessages(INITIALIZE_CAMERA);
        mMainHandler.removeCallbacks(mModeResourceLoadingRunnable);
        Log.v("OCR4", "GL Cleared!");

        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.onPause();
        }

        Log.i("OCR4", "onPause : SCREEN_BRIGHTNESS_MODE - bTurnOnScrAB:" + bTurnOnScrAB);
        // With automatic brightness on, the brightness limit is reset to (-1, -1) through
        // reflection.
        if (bTurnOnScrAB) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                try {
                    new ReflectMethod.V(PowerManager.class, "semSetAutoBrightnessLimit", int.class, int.class).invokeWithBaseInstance(pm, -1, -1);
                } catch (Exception e) {
                    Log.e("OCR4", "set brightness limit : error(" + e + ")");
                }
            }
        }

        if (isCameraDialogVisible(CameraDialog.FINISH_ON_ERROR_DLG)) {
            Log.v("OCR4", "dismiss error dialog");
            dismissCameraDialog(CameraDialog.FINISH_ON_ERROR_DLG);
        }

        stopInactivityTimer();
        stopOverheatTimer();

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        if (mBaseLayout != null) {
            mBaseLayout.setVisibility(View.GONE);
        }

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

        // Restores the LCD frame rate to 60; onResume lowers it to 40.
        Intent dvfsLockIntent = new Intent();
        dvfsLockIntent.setAction("com.sec.android.intent.action.DVFS_LCD_FRAME_RATE");
        dvfsLockIntent.putExtra("RATE", "60");
        sendBroadcast(dvfsLockIntent);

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

        mIsPausing = false;
        mIsPauseState = true;

        saveCurrentSetting();

        if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
            DictionaryManager dictionaryManager = DictionaryManager.getInstance(this, null);
            if (dictionaryManager != null) {
                dictionaryManager.savePrefDownloadedDBTypeList();
            }
        }

        // Leaving while the keyboard cover dialog shows finishes the activity.
        if (mOCRMoblieKeyboardCoverDialog != null && mOCRMoblieKeyboardCoverDialog.isShowing()) {
            Log.d("OCR4", "onPause : Mobile keyboard is showing => finish()");
            finish();
        }

        mLeadTime = System.currentTimeMillis() - mLeadTime;
        Log.d("OCR4", "onPause_end : " + mLeadTime);
        super.onPause();
    }

    /**
     * Repeats the update and permission checks for a restart from the stopped state; the flags it
     * sets steer onResume.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("OCR4", "onRestart");

        if (OCRUtils.needCheckAppUpdate(this)) {
            mCheckingAppUpdate = true;
            Log.e("OCR4", "onRestart:Return, Need to update the application");
            return;

        } else if (PermissionUtils.startPermissionActivity(this)) {
            Log.e("OCR4", "onRestart:Return, Runtime permission is checked");
            mIsPermissionChecked = true;
        }
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

	/**
	 * Brings the camera up after the early exits for permissions, app update, calls and policies.
	 * It boosts the CPU, enables orientation, registers call listeners and receivers, and resizes
	 * the preview. It schedules engine start, parameters and preview, and resumes the recognizer
	 * and menus. Then it takes the wake lock, resumes GL and restarts the inactivity timer.
	 * mIsResumed becomes true only at the very end.
	 */
	@Override
    protected void onResume() {
		Log.v("OCR4", "onResume");
		super.onResume();
		StreamlineAnnotate.annotate(0,"onResume");
		StreamlineAnnotate.marker("onResume");
		long mLeadTime = System.currentTimeMillis();

		// Static copies used elsewhere as the current instance's settings and dim controller.
		mSetting = mCameraSettings;
		mDimController = mMenuDimController;

		mIsPauseState = false;
		mIsCheckedSoftInput = false;
		mIsPausing = false;


		if (mIsPermissionChecked) {
			Log.e("OCR4", "onResume:Return, Runtime permission is checked");
			return;
		}

		if (mCheckingAppUpdate) {
			Log.e("OCR4", "onResume:Return, Need to update the application");
			// The update check thread reports back through updateCheckHandler; nothing else of the
			// camera starts on this path.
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
		// A launch carrying the Rcs_Camera_Request extra skips the call checks below.
		if (( myExtras != null) && ("Rcs_Camera_Request".equals(myExtras.getString("Rcs_Camera_Key")))) {
			Log.d("onresume", "RCS camera launch during CS call :");
		} else if (!CallState.isRmsConnected(getApplicationContext())){
			if (isCalling && !CallState.isCameraEnabledDuringCall(
					mCameraSettings.getForcedShutterSound() == 1)) {
				showCameraDialog(CameraDialog.LINE_IS_BUSY_DLG);
				return;
			}

			if (CallState.isVTCallOngoing(getApplicationContext())) {
				showCameraDialog(CameraDialog.LINE_IS_BUSY_DLG);
				return;
			}
		}

		// With two or more active subscriptions, listeners are made for the first two; otherwise
		// one default listener is registered.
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

		if (!mIsFirstStartingAfterCreate) {
			setBroadcastCameraOpen(true);
		}

		// A capture_by_active_key setting of 1 turns on mapping of key 1015 to the camera key.
		if (Settings.System.getInt(getContentResolver(), "capture_by_active_key", 0) == 1) {
			mCheckActiveKey = true;
		}

		if (checkCameraStartCondition_Security()) {
			if (mSecurityToast == null) {
				mSecurityToast = Toast.makeText(this, R.string.camera_security_enter, Toast.LENGTH_LONG);
			}
			mSecurityToast.show();
			finish();
		}

		initIntentReceive();

		mEngine.onResume();
		// A low battery mark left from the last session is cleared. The sticky battery broadcast
		// registered next sets it again if the battery is still low.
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
		
		if (!mIsFirstStartingAfterCreate) {
			mEngine.changeEngineState(0);
		}


		// Without mounted external storage, the activity closes with a toast.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.v("OCR4",
					"Camera is finished due to MEDIA_UNMOUNTED");
			if(mStorageToast == null){
				mStorageToast = Toast.makeText(this, R.string.close_camera_for_unmounted_memory, Toast.LENGTH_SHORT);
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
			Toast.makeText(this, getString(R.string.ocr_dex_pop_cant_run_in_samsung_dex, getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
			finish();
		}
		// Asks the restriction policy provider whether the camera is enabled; a false value makes
		// the engine go back. The device policy check below does the same and also shows a toast.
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

		// A pending resolution change reconfigures and resizes the preview; otherwise only the
		// frame ratio is refreshed.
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
		// Engine start request 0 is scheduled only when one is not already queued, such as the one
		// from onCreate.
		if (!mEngine.getRequestQueue().searchRequest(0)) {
			mEngine.scheduleStartEngine();
		}
		mEngine.scheduleSetAllParams();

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

		if (mRecogManager != null) {
			try {
				switch (mCameraSettings.getShootingMode()) {
					case CameraSettings.SHOOTINGMODE_DOC:
						((DOCRecogManager) mRecogManager).onResume();
						break;
					case CameraSettings.SHOOTINGMODE_QRCODE:
						((QRRecogManager) mRecogManager).onResume();
						break;
					// Color pattern mode needs TalkBack; without it the mode falls back to
					// document mode.
					case CameraSettings.SHOOTINGMODE_COLORPATTERN: //cpd
						if (Util.isTalkBackEnabled(this)) {
							((ColorPatternRecogManager) mRecogManager).onResume();
						} else {
							mCameraSettings.setShootingMode(CameraSettings.SHOOTINGMODE_DOC);
							setOCRShootingModeManager();
							if (mCameraBaseMenu != null) {
								mCameraBaseMenu.updateSideQuickMenuLayout(CameraSettings.SHOOTINGMODE_DOC);
							}
						}
						break;
					case CameraSettings.SHOOTINGMODE_DICTIONARY:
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

			if (mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DOC && mMultiCaptureImageDataList != null &&
					mMultiCaptureImageDataList.size() > 0) {
				mCameraBaseMenu.setMultiCaptureMode();

				if(mMainHandler != null){
					mMainHandler.removeMessages(UPDATE_THUMBNAIL_NUMBER_TEXT);
					mMainHandler.sendEmptyMessageDelayed(UPDATE_THUMBNAIL_NUMBER_TEXT, 100);
				}
			}

			if (getCameraSettings().getSideQuickMenuState() == 1) {
				mCameraBaseMenu.visibleSideQuickMenu();
			}
		}

		if(mCameraBaseIndicators != null){
			if(!mOverlayHelpManager.isOverlayHelpShowing()){
				mCameraBaseIndicators.refreshAllIndicator();
				mCameraBaseIndicators.showCameraBaseIndicator();
			}else{
				mCameraBaseIndicators.hideCameraBaseIndicator();
			}
		}

		if (getCameraSettings().getShootingMode() == CameraSettings.SHOOTINGMODE_DOC) {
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

		if (mWakeLock == null)
		{
			PowerManager pm;
			pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "OCR4");
		}
		// The wake lock is released first, so acquire never adds a second hold to the reference
		// count.
		if(mWakeLock.isHeld()) mWakeLock.release();
		mWakeLock.acquire();
		restartInactivityTimer();
		if (mBaseLayout != null) mBaseLayout.setVisibility(View.VISIBLE);
		int  mAutomatic = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

		try{
			mAutomatic = Settings.System.getInt(getBaseContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		}
		catch(Settings.SettingNotFoundException e){
			Log.e("OCR4", "to get SCREEN_BRIGHTNESS_MODE failed", e);
		}
		// A brightness mode of 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC. onPause resets the
		// brightness limit only in that case.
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

		if (isSettingChanged()) {
			Log.d("OCR4", "onResume_setting has changed");
			if (isCameraDialogVisible(CameraDialog.DISCARD_DOCUMENTS)) {
				dismissCameraDialog(CameraDialog.DISCARD_DOCUMENTS);
			}
		}

		getUsbMassStorageEnabledStatus();

		// Lowers the LCD frame rate to 40 while the camera runs; onPause restores 60.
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

		// With TalkBack active, command 6000 is dimmed and the app's own accessibility service is
		// enabled.
		if (Util.isScreenReaderActive(this) && Util.isTalkBackServiceActive(this)) {
            getMenuDimController().setButtonDim(6000, 1); // set dim state
			enableAccessibilityService(getApplicationContext());
		}

		if (mIsFirstStartingAfterCreate) {
			mIsFirstStartingAfterCreate = false;
		}

		mLeadTime = System.currentTimeMillis() -mLeadTime;

		Log.d("OCR4","onResume_end : "+mLeadTime);

		StreamlineAnnotate.end(0);
		mIsResumed = true;
	}

	/**
	 * Maps call state to the settings. Off-hook marks a call. Idle clears the mark only if
	 * CallState sees no other call. Ringing changes nothing.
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
	 * Saves locale and font scale on every pause, so isSettingChanged can spot a change at the
	 * next create or resume.
	 */
	private void saveCurrentSetting(){
		SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		mEditor.putString("pref_ocr_current_locale", getApplicationContext().getResources().getConfiguration().locale.toString());
		mEditor.putFloat("pref_ocr_current_font_scale", getApplicationContext().getResources().getConfiguration().fontScale);
		mEditor.commit();
	}

	/**
	 * Compares the saved locale and font scale with the current configuration. With nothing saved
	 * yet, the answer is false.
	 */
	private boolean isSettingChanged() {
		boolean changed = false;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String mPrevLocale = mPrefs.getString("pref_ocr_current_locale", null);

		if (mPrevLocale == null) {
			Log.d("OCR4", "mPrevLocale is null");
		} else {
			String mCurrentLocale = getApplicationContext().getResources().getConfiguration().locale.toString();

			float mPrevFontScale = mPrefs.getFloat("pref_ocr_current_font_scale", 1.0f);
			float mCurrentFontScale = getApplicationContext().getResources().getConfiguration().fontScale;
			if (!mCurrentLocale.equals(mPrevLocale) ||(mPrevFontScale != mCurrentFontScale)) {
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Stores each page as a JSON string in a string set. A set keeps no order, so pages may reload
	 * in a different order, and identical pages collapse into one.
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

    /**
     * Rebuilds pages from the saved string set into the list created in onCreate, skipping entries
     * with bad JSON. The preference is then removed, so pages load only once. Returns true
     * whenever the set existed, even an empty one.
     */
    private boolean loadMultiCaptureData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean result = false;

        Set<String> stringSet = pref.getStringSet("pref_ocr_multicaputure_list", null);
        if (stringSet != null) {
            JSONObject jsonObject;
            String filePath, enhancedFilePath, noEffectFilePath;
            int[] cornerPoint;
            Boolean loadCornerPoint;
            int orientation, imageDataMode;

            for (String imageData : stringSet) {
                try {
                    cornerPoint = null;
                    jsonObject = new JSONObject(imageData);
                    filePath = jsonObject.getString("file_path");
                    enhancedFilePath = jsonObject.getString("enhanced_file_path");
                    noEffectFilePath = jsonObject.getString("enhanced_no_effect_file_path");

                    loadCornerPoint = jsonObject.getBoolean("load_corner_point");
                    if (loadCornerPoint) {
                        cornerPoint = new int[8];
                        for (int i = 0; i < cornerPoint.length; i++) {
                            cornerPoint[i] = jsonObject.getInt("corner_point" + i);
                        }
                    }
                    orientation = jsonObject.getInt("orientation");
                    imageDataMode = jsonObject.getInt("iumage_mode");
                    MultiCaptureImageData data = new MultiCaptureImageData(filePath, enhancedFilePath, noEffectFilePath,
                            cornerPoint, orientation);
                    data.setImagePath(imageDataMode);
                    mMultiCaptureImageDataList.add(data);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            pref.edit().remove("pref_ocr_multicaputure_list").commit();
            result = true;
        }
        return result;
    }

    /**
     * JSON form of a page: the three paths, a corner flag with corner_point0 to corner_point7 when
     * corners exist, the orientation and the image mode.
     */
    private JSONObject getJSONObject(MultiCaptureImageData data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("file_path", data.getCaptureImageFilePath());
            obj.put("enhanced_file_path", data.getEnhancementImageFilePath());
            obj.put("enhanced_no_effect_file_path", data.getEnhancementNoEffectImageFilePath());

            int[] cornerPoint = data.getCornerPoint();
            if (cornerPoint != null) {
                obj.put("load_corner_point", true);
                for (int i = 0; i < cornerPoint.length; ++i) {
                    obj.put("corner_point" + i, cornerPoint[i]);
                }
            } else {
                obj.put("load_corner_point", false);
            }
            obj.put("orientation", data.getOrientation());
            obj.put("iumage_mode", data.getImageDataMode());

        } catch (JSONException je) {
            je.printStackTrace();
        }
        return obj;
    }

    public void launchShootingModesSearch() {
        Log.d("OCR4", "launchShootingModesSearch");
        PlugInShootingModesStorage.getInstance().setExternalModes(this, null);

    }

    /**
     * Maps pinch scale to zoom steps while the slider is open and two fingers touch: steps =
     * log10(scale factor) * zoom velocity, added to the start value. Overshoot past 0 or the
     * maximum is remembered and subtracted. Example: velocity 40, max 30, start 20. Factor 2 gives
     * 12 steps and 32, which is 2 over, so the value is 30. A later factor of 1.5 gives 7 steps,
     * 27 - 2 = 25.
     */
    @Override
    public boolean onScale(ScaleGestureDetector s) {
        if (mEngine == null) {
            return false;
        }
        if (isZoomNotSupported() || !mCameraSettings.isZoomAvailable()) {
            return true;
        }

        if (isActiveZoomSliderMenu() && mNumberOfPointer == 2) {
            if (!mEngine.isCurrentState(4)) {
                Log.v("OCR4", "Wrong state for scale zoom");
                return false;
            }
            int zoomVelocity = getApplicationContext().getResources().getInteger(R.integer.zoom_velocity);
            int zoomDivideFactor = Util.getZoomDivideFactor(mEngine.getMaxZoomLevel());
            if (mEngine.getMaxZoomLevel() > mEngine.getMaxZoomRatio() / zoomDivideFactor) {
                zoomVelocity *= zoomDivideFactor;
            }
            int currentCallbackValue = (int) (Math.log10(s.getScaleFactor()) * zoomVelocity);

            if ((mInitialZoomValueOnScaleBegin + currentCallbackValue) > mEngine.getMaxZoomLevel()
                    && mPreviousCallbackValue < currentCallbackValue) {
                mOverValue = (mInitialZoomValueOnScaleBegin + currentCallbackValue) - mEngine.getMaxZoomLevel();
                if (mPreOvervalue > mOverValue) {
                    mOverValue = mPreOvervalue;
                }
            } else if ((mInitialZoomValueOnScaleBegin + currentCallbackValue) < 0
                    && mPreviousCallbackValue > currentCallbackValue) {
                mOverValue = (mInitialZoomValueOnScaleBegin + currentCallbackValue);
                if (mPreOvervalue < mOverValue) {
                    mOverValue = mPreOvervalue;
                }
            }
            newZoomValue = (mInitialZoomValueOnScaleBegin + currentCallbackValue) - mOverValue;
            mPreviousCallbackValue = currentCallbackValue;
            mPreOvervalue = mOverValue;

            if (newZoomValue < 0) {
                newZoomValue = 0;
            } else if (newZoomValue > mEngine.getMaxZoomLevel()) {
                newZoomValue = mEngine.getMaxZoomLevel();
            }
            Log.d("OCR4", "onScale " + newZoomValue);
            mViewStack.lastElement().onScale(newZoomValue);
        }
        return false;
    }

    /**
     * Starts a pinch zoom with two fingers. It resets touch focus, records the start zoom, clears
     * the overshoot state, opens the slider and starts engine zoom. When zoom is unavailable, the
     * gesture is consumed without zooming.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector arg0) {
        Log.v("OCR4", "onScaleBegin");
        if (mNumberOfPointer == 2) {
            if (isZoomNotSupported()) {
                showNotSupportZoomToast();
            } else if (!mCameraSettings.isZoomAvailable()) {
                return true;
            } else {
                resetTouchFocus();
                mIsScaleZoomWorking = true;
                mInitialZoomValueOnScaleBegin = getCameraSettings().getZoomValue();
                mOverValue = 0;
                mPreOvervalue = 0;
                mPreviousCallbackValue = 0;

                resetTouchFocusState();

                showZoomMenu();
                if (mEngine != null) {
                    mEngine.startZoom();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stops engine zoom at the end of the gesture; onTouchEvent also stops it on ACTION_UP.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector arg0) {
        Log.v("OCR4", "onScaleEnd");
        if (mEngine == null || isZoomNotSupported() || !mCameraSettings.isZoomAvailable()) {
            return;
        }
        mIsScaleZoomWorking = false;
        if (mEngine != null) {
            mEngine.stopZoom();
        }
    }

    public void onSearchingLastContentUriCompleted() {
        if (mLastContentUriCallback != null) {
            mLastContentUriCallback.onCompleted();
            mLastContentUriCallback = null;
        }
    }

    public boolean getEditableShortMenuShow() {
        return false;
    }

    /**
     * Stops preview and engine for a camera mode change, but only while the request queue is empty
     * and no notification is pending.
     */
    public void onCameraModeChangeSelected() {
        if (mEngine.getRequestQueue().firstElement() != null) {
            Log.v("OCR4", "onCameraModeChangeSelected failed - queue is not empty");
            return;
        }
        if (getCameraSettings().isNotificationExist()) {
            Log.v("OCR4", "onCameraModeChangeSelected failed - notifycation is not empty");
            return;
        }

        waitForBaseMenuLoadingThread();

        mEngine.scheduleStopPreview();
        mEngine.scheduleStopEngine();

        getMenuDimController().restoreUserSettingValues();
        updateRemainCounter();
        return;
    }

    public boolean isSRZoomDetected() {
        float zoomMagnification = 1.0f;
        if (mEngine.isConstantGrowthRateZoomSupported()) {
            zoomMagnification = Util.getConstantGrowthRateZoomRatio(mEngine.getMaxZoomLevel(),
                    mEngine.getMaxZoomRatio(), mCameraSettings.getZoomValue());
        } else {
            zoomMagnification = mCameraSettings.getZoomValue() / ScaleZoomRect.ZOOM_STEP + 1;
        }
        int resolution = mCameraSettings.getCameraResolution();

        switch (resolution) {
        }

        return false;
    }

    public boolean isShootingModeSeletected() {
        return mIsShootingModeSelected;
    }

    public void setShootingModeSelected(boolean mode) {
        mIsShootingModeSelected = mode;
    }

    private void setWindowRotationAnimation(int val) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.rotationAnimation = val;
        getWindow().setAttributes(params);
    }

    /**
     * Runs after each preview start. The orientation goes to the HAL once per resume and the
     * battery receiver is registered. The soft keyboard is hidden and caches dropped once per
     * resume, and the preview callback is set.
     */
    public void onStartingPreviewCompleted() {
        Log.v("OCR4", "onStartingPreviewCompleted");
        if (!mIsFirstStartingPreviewCompleted) {
            mEngine.sendOrientationInfotoHAL();
            mIsFirstStartingPreviewCompleted = true;
        }

        if (!mIsPausing) {
            initIntentFilterBattery();
        }

        if (!mIsCheckedSoftInput) {
            mIsCheckedSoftInput = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromInputMethod(null, InputMethodManager.HIDE_IMPLICIT_ONLY);
            Util.dropCache();
        }

        if (mEngine != null) {
            mEngine.setPreviewCallback();
        }
    }

    /**
     * Stops timers and the wake lock, and clears the permission and update flags, so the next
     * onRestart or onResume checks again.
     */
    @Override
    protected void onStop() {
        Log.v("OCR4", "onStop");
        try {
            if (mViewStack.lastElement() != null) {
                mViewStack.lastElement().onStop();
            }
        } catch (NoSuchElementException e) {
        }
        stopInactivityTimer();
        stopOverheatTimer();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mIsPermissionChecked = false;
        mCheckingAppUpdate = false;
        Log.v("OCR4", "onStop - END");
        super.onStop();
    }

    /**
     * Touch path. The event is transformed to the screen orientation, and GLContext may consume it
     * unless touch AE or divided AF is dragging. Then the top menu and the preview rules get it.
     * The rest feeds the scale and swipe detectors, and down, up and move become touch AF, tap and
     * AF/AE drag handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent para) {

        int expandWidth = GLContext.getScreenRealExpandedWidth();

        if (mEngine != null && mEngine.isZoomStarted() && para.getAction() == MotionEvent.ACTION_UP) {
            mIsScaleZoomWorking = false;
            if (mEngine != null) {
                mEngine.stopZoom();
            }
        }

        // Coordinates are transformed in place for the display rotation; with a cocktail bar, the
        // screen height includes the extension.
        if (!isSupportCocktailbar(getApplicationContext())) {
            Util.getTransformedEventByScreenOrientation(para, Util.getDisplayRotation(this),
                    Math.round(getResources().getDimension(R.dimen.screen_width)),
                    Math.round(getResources().getDimension(R.dimen.screen_height)), expandWidth);
        } else {
            Util.getTransformedEventByScreenOrientation(
                    para,
                    Util.getDisplayRotation(this),
                    Math.round(getResources().getDimension(R.dimen.screen_width)),
                    (Math.round(getResources().getDimension(R.dimen.screen_height)))
                            + (int) getResources().getDimension(R.dimen.surfaceview_expand_width_for_extend_screen),
                    expandWidth);
        }

        if (mGLContext != null && mGLContext.onTouchEvent(para)) {
            if (mIsTouchAFStarted) {
                if (mIsTouchAEDrag || mIsDivideAFDrag) {
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        if (mEngine == null) {
            return super.onTouchEvent(para);
        }

        try {
            if (mViewStack.lastElement().onActivityTouchEvent(para)) {
                resetTouchFocus();
                return true;
            }
        } catch (NoSuchElementException e) {
        }

        if (!isPreviewTouchEnabled()) {
            Log.v("OCR4", "Preview touch disabled, ignore onTouchEvent");
            return true;
        }
        // With a cocktail bar, touches in the top and bottom edge areas go to the default
        // handling.
        if (isSupportCocktailbar(getApplicationContext())
                && (para.getY() < (int) getResources().getDimension(R.dimen.edge_area_top) || para.getY() > ((int) getResources()
                        .getDimension(R.dimen.screen_height)) - (int) getResources().getDimension(R.dimen.edge_area_bottom))) {
            return super.onTouchEvent(para);
        }

        if (mEngine.isAutoFocusing()) {
            return true;
        }
        if (isShutterPressed()) {
            return true;
        }
        if (mCameraBaseMenu != null && mCameraBaseMenu.isReviewShowing()) {
            return true;
        }

        // A touch outside the dictionary word list or language panel closes it, and the touch goes
        // on.
        if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
            if (mCameraBaseMenu.isDICWordsListShowing()
                    && !mCameraBaseMenu.containsInDICWordsListView(para.getX(), para.getY())) {
                Log.v("OCR4", "Preview touch : !containsInDICWordsListView => hideDICWordsList");
                mCameraBaseMenu.hideDICWordsList();
            }

            if (mCameraBaseMenu.isDICLangSettingShowing()
                    && !mCameraBaseMenu.containsInDICLangSettingView(para.getX(), para.getY())) {
                Log.v("OCR4", "Preview touch : !containsInDICLangSettingView => hideDICLangSetting");
                mCameraBaseMenu.hideDICLangSetting();
            }
        }

        mNumberOfPointer = para.getPointerCount();

        if (mScaleGestureDetector != null) {
            try {
                mScaleGestureDetector.onTouchEvent(para);
            } catch (IllegalArgumentException ie) {
            }
            if (mScaleGestureDetector.isInProgress() || isActiveZoomSliderMenu()) {
                return true;
            }
        }

        if (!mIsTouchAEDrag && !mIsDivideAFDrag) {
            if (Feature.SUPPORT_SWIPE_MODE_MENU) {
                if (mGestureDetector != null) {
                    mGestureDetector.onTouchEvent(para);
                }
            }
        }

        switch (para.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.v("OCR4", "MotionEvent.ACTION_DOWN");
            mIsTouchAFStarted = false;
            mTouchDownX = (int) para.getX();
            mTouchDownY = (int) para.getY();

            mAfAeTouchStartingPt.x = (int) para.getX();
            mAfAeTouchStartingPt.y = (int) para.getY();
            mAfAeTouchCurrentPt.x = (int) para.getX();
            mAfAeTouchCurrentPt.y = (int) para.getY();

            // shooting mode 4 is the dictionary mode
            if (mCameraSettings != null && mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY) {
                Log.v("OCR4", "Dictionary mode, ignore onTouchEvent");
                return true;
            }

            if (isTouchAutoFocusEnabled()
                    && isTouchAutoFocusArea(mTouchDownX, mTouchDownY)
                    && !mIsTouchAEDrag && !mIsDivideAFDrag) {
                handleTouchAutoFocusEvent(para, true);
            }
            break;
        case MotionEvent.ACTION_UP:
            Log.v("OCR4", "MotionEvent.ACTION_UP");
            if (mCameraSettings != null && mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY) {
                Log.v("OCR4", "Dictionary mode, ignore onTouchEvent");
                return true;
            }

            if (isTouchAutoFocusEnabled() && mIsTouchAFStarted && !mEngine.isTouchAEActive()) {
                if (!mIsDivideAFStarted) {
                    mEngine.setTouchAutoFocusActive(true);
                    handleTouchAutoFocusEvent(para, true);
                    if (mGLContext != null && mGLContext.isTouchExplorationEnabled() && getApplicationContext() != null) {
                        ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                    }

                    mEngine.lockAEAWB();
                    mEngine.scheduleAutoFocus();
                }
            }

            // A single-finger touch that moved less than mMoveThreshold on both axes counts as a
            // tap.
            if (mNumberOfPointer == 1) {
                if (Math.abs(mTouchDownX - (int) para.getX()) < mMoveThreshold
                        && Math.abs(mTouchDownY - (int) para.getY()) < mMoveThreshold
                        && (mIsTouchAFStarted || !isTouchAutoFocusEnabled())) {
                    if (!handleShutterKeyReleased()) {
                    }
                }
            }
            mIsTouchAFStarted = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            Log.v("OCR4", "MotionEvent.ACTION_CANCEL");
            mIsTouchAFStarted = false;
            break;

        case MotionEvent.ACTION_MOVE:

            if (isTouchAutoFocusEnabled()) {
                if (!mEngine.isTouchAEActive() || mIsTouchAEDrag || mIsDivideAFDrag) {
                    mAfAeTouchCurrentPt.x = (int) para.getX();
                    mAfAeTouchCurrentPt.y = (int) para.getY();

                    // Only a move beyond mAfMoveThreshold on both axes counts. The start point
                    // then follows, and without divided AF/AE, pending touch AE and touch AF are
                    // cancelled.
                    if (Math.abs(mAfAeTouchCurrentPt.x - mAfAeTouchStartingPt.x) > mAfMoveThreshold
                            && Math.abs(mAfAeTouchCurrentPt.y - mAfAeTouchStartingPt.y) > mAfMoveThreshold) {

                        mAfAeTouchStartingPt.x = mAfAeTouchCurrentPt.x;
                        mAfAeTouchStartingPt.y = mAfAeTouchCurrentPt.y;

                        if (!mCameraSettings.isDivideAfAeEnabled()) {
                            if (mIsTouchAEStarted) {
                                removeMSGToStopTouchAE();
                            }

                            if (mIsTouchAFStarted) {
                                mIsTouchAFStarted = false;
                                mIsCafEnabled = true;
                                mEngine.setTouchAutoFocusActive(false);
                            }
                        }

                        if (mIsTouchAEStarted) {
                            removeMSGToStopTouchAE();
                        }

                        if (mIsTouchAEDrag) {
                            if (mEngine.isTouchAEActive()) {
                                mEngine.setTouchAEActive(false);
                                mEngine.resetTouchAE(true);
                            }
                        }
                    }

                    // With divided AF/AE, the dragged AE or AF point is updated on every move.
                    if (mCameraSettings.isDivideAfAeEnabled()) {
                        if (mIsTouchAEDrag) {
                            updateTouchAEPosition(mAfAeTouchCurrentPt.x, mAfAeTouchCurrentPt.y, true);
                        } else if (mIsDivideAFDrag) {
                            updateDivideAFPosition(mAfAeTouchCurrentPt.x, mAfAeTouchCurrentPt.y, true);
                        }
                    }
                }

            }
            break;

        default:
            return super.onTouchEvent(para);
        }
        return true;
    }

    /**
     * Any user interaction restarts the two-minute inactivity timer.
     */
    @Override
    public void onUserInteraction() {
        restartInactivityTimer();
        super.onUserInteraction();
    }

    /**
     * Regaining focus installs the hover listener if touch exploration was turned on meanwhile,
     * and restarts the inactivity timer.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v("OCR4", "onWindowFocusChanged : " + hasFocus);
        mWindowFocused = hasFocus;

        if (hasFocus) {
            if (mGLContext != null && mGLContext.isTouchExplorationEnabled()
                    && mHoverEventListener == null) {
                setHoverEventListener();
            }
            restartInactivityTimer();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Clamps the slider value to the range 0 to the maximum zoom level before storing it; 35 with
     * a maximum of 30 becomes 30.
     */
    @Override
    public void onZoomValueMenuSelect(int zoomValue) {
        if (zoomValue < 0) {
            zoomValue = 0;
        } else if (zoomValue > mEngine.getMaxZoomLevel()) {
            zoomValue = mEngine.getMaxZoomLevel();
        }
        getCameraSettings().setZoomValue(zoomValue);
    }

    @Override
    public void onZoomMenuOpened(boolean isOpened) {
        if(isOpened && mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideHelpText();
        }
    }

    /**
     * Plays a sound on a new thread at the situation volume, or at 1.0 when that method is
     * missing. Nothing plays without a pool or during a call. Sounds 1 and 2 take transient audio
     * focus, which is given back afterwards unless pauseAudioPlayback holds it.
     */
    public void playCameraSound(final int soundId, final int loop) {
        Log.v("OCR4", "playCameraSound : soundId-" + soundId + ", loop-" + loop);

        if (mCameraSoundPool == null) {
            Log.e("OCR4", "playCameraSound - mSoundPool is null");
            return;
        }

        if (mCameraSettings.getCallStatus() == 1) {
            Log.e("OCR4", "Sound shouldn't be occured during call");
            return;
        }

        try {
            // semGetSituationVolume is called through reflection with the arguments 3 and 0.
            mCameraStreamVolume = ((Number) new ReflectMethod.O(AudioManager.class, "semGetSituationVolume", int.class, int.class)
                    .invokeWithBaseInstance(mAudioManager, 3, 0)).floatValue();
        } catch (FallbackException e) {
            mCameraStreamVolume = 1.0f;
        }
        mCameraSoundId = soundId;
        mCameraSoundLoop = loop;
        // Sounds 1 and 2 take transient audio focus while playing
        if(mCameraSoundId == 1 || mCameraSoundId == 2){
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Log.i("OCR4", "pauseAudioPlayback as focusing");
        }
        mPlayCameraSoundThread = new Thread(new Runnable() {
            public void run() {
                        mCameraStreamId[mCameraSoundId] = mCameraSoundPool.play(
                        mCameraSoundPoolId[mCameraSoundId], mCameraStreamVolume,
                        mCameraStreamVolume, 0, mCameraSoundLoop, 1.0f);
                        if(mCameraSoundId == 1 || mCameraSoundId == 2){
                            mMainHandler.post(new Runnable() {
                                public void run() {
                                    if(bPauseAudioPlayback == false){
                                        Log.i("OCR4", "resumeAudioPlayback after focus");
                                        if (mAudioManager == null) {
                                            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                        }
                                        mAudioManager.abandonAudioFocus(mAudioFocusListener);
                                    }
                                }
                            });
                        }
            }
        });
        mPlayCameraSoundThread.setName("mPlayCameraSoundThread");
        mPlayCameraSoundThread.start();
    }

    public void waitForPlayCameraSoundThread(){
        if (mPlayCameraSoundThread != null){
            try{ mPlayCameraSoundThread.join(); }catch(Exception ex){}
        }
    }

    /**
     * Joins the base menu loader; an interruption is ignored.
     */
    public void waitForBaseMenuLoadingThread() {
        try {
            if (mBaseMenuLoadingThread != null) {
                mBaseMenuLoadingThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Copies the field first, because the thread sets it to null when done.
     */
    public void waitForReviewUpdateThread() {
        try {
            Thread reviewThread = mReviewUpdateThread;
            if (reviewThread != null) {
                reviewThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    public void waitForImageLoadThread() {
        try {
            if (mImageLoadThread != null) {
                mImageLoadThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    public void waitForCameraScreenRotationSettingThread() {
        try {
            if (mCameraScreenRotationSettingThread != null) {
                mCameraScreenRotationSettingThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Pops and hides every menu from the top whose Z order is at least mZorder. An empty stack
     * ends the loop through NoSuchElementException.
     */
    public void popMenu(int mZorder) {
        try {
            while (mViewStack.lastElement() != null
                    && mViewStack.lastElement().getZorder() >= mZorder) {
                mViewStack.pop().hideMenu();
            }
        } catch (NoSuchElementException e) {
        }
    }

    /**
     * Back handling. In lock task mode, a top menu with Z order 1 finishes the activity. Otherwise
     * the top menu is popped, hidden and notified, and the new top is restored. An empty stack
     * finishes the activity.
     */
    public void processBack() {

        if (mViewStack.size() > 0 && 
            mViewStack.lastElement().getZorder() == 1 && isInLockTaskMode()) {
            Log.v("OCR4", "processBack return for screen pinning");
            finish();
        } else {
            MenuBase mBase = null;
            try {
                mBase = mViewStack.pop();
            } catch (EmptyStackException e) {
                if (!isFinishing())
                    finish();
            }
            if (mBase != null) {
                mBase.hideMenu();
                mBase.onBack();

                try {
                    if (mViewStack.lastElement() != null)
                        mViewStack.lastElement().restoreMenu();
                } catch (NoSuchElementException e) {
                    // This Excetion will be occurred after all MenuBase pop.
                }
            }
        }
    }

    /**
     * Pushes a menu after popping all menus at its Z order or above. A full-screen menu also hides
     * the one below it.
     */
    public void pushMenu(MenuBase mBase) {
        try {
            popMenu(mBase.getZorder());
            if (mBase.isFullScreen()) {
                mViewStack.lastElement().hideMenu();
            }
        } catch (NoSuchElementException e) {
        }

        mViewStack.push(mBase);
    }

    /**
     * Clears the base menu reference when that is the menu being removed.
     */
    public void removeMenu(MenuBase menuBase) {
        try {
            if (mCameraBaseMenu != null && menuBase.equals(mCameraBaseMenu))
                mCameraBaseMenu = null;
            mViewStack.remove(menuBase);
        } catch (NoSuchElementException e) {
        }
    }

    public void resetTouchFocusState() {
        Log.v("OCR4", "resetTouchFocusState");

        if (mEngine != null) {
            mEngine.setTouchAutoFocusActive(false);
            mEngine.clearFocusState();
        }

        mIsTouchAFStarted = false;
    }

    /**
     * A fresh detector drops any half-finished gesture, and continuous AF restarts.
     */
    public void resetScaleDetector() {
        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideScaleZoomRect();
        }
        mScaleGestureDetector = null;
        mScaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), this);
        if (mEngine != null) {
            mEngine.startContinuousAF();
        }
    }

    /**
     * Falls back to storage 0 and marks it OK.
     */
    public void resetStorageMedia() {
        if (mCameraSettings != null){
            mCameraSettings.setStorage(0);
        }
        mStorageStatus = 0;
    }

    /**
     * Stops touch AF and any running auto focus and clears the focus state.
     */
    public void resetTouchFocus() {
        Log.v("OCR4", "resetTouchFocus");

        if (mEngine != null) {

            if (mEngine.isTouchAutoFocusing()) {
                mEngine.stopTouchAutoFocus();
            }

            if (mEngine.getFocusState() == 1) {
                mEngine.cancelAutoFocus();
            }

            mEngine.clearFocusState();
            if(mCameraBaseIndicators != null){
            }
            mEngine.setTouchAutoFocusActive(false);


        }
    }

    /**
     * Fits the preview to the screen for the current resolution. The height comes first and width
     * = height * w / h; when that is too wide, width becomes the screen width and height = width *
     * h / w. For example, a height of 1440 at 16:9 gives a width of 2560, which fits a 2560
     * screen. The frame is then placed through setPreviewLayout or through reflection on the
     * SurfaceView. Returns whether the aspect ratio changed.
     */
    public boolean resizeForCameraPreviewAspectRatio() throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException,
            InstantiationException {

        PreviewFrameLayout preview = (PreviewFrameLayout) findViewById(R.id.camera_preview);

        int cameraPreviewWidth = (int) (Math.round(getResources().getDimension(R.dimen.screen_height)) * ((float) CameraResolution
                .getIntWidth(getCameraSettings().getCameraResolution()) / (float) CameraResolution
                .getIntHeight(getCameraSettings().getCameraResolution())));
        int cameraPreviewHeight = Math.round(getResources()
                .getDimension(R.dimen.screen_height));

        if (cameraPreviewWidth > Math.round(getResources().getDimension(R.dimen.screen_width))
                || cameraPreviewHeight > Math.round(getResources()
                        .getDimension(R.dimen.screen_height))) {
            cameraPreviewHeight = (int) (Math.round(getResources().getDimension(
                    R.dimen.screen_width)) * ((float) CameraResolution
                    .getIntHeight(getCameraSettings().getCameraResolution()) / (float) CameraResolution
                    .getIntWidth(getCameraSettings().getCameraResolution())));
            cameraPreviewWidth = Math.round(getResources().getDimension(R.dimen.screen_width));
        }

        Log.d("OCR4", "resizeForCameraPreviewAspectRatio(camera) - width: " + cameraPreviewWidth
                + " height: " + cameraPreviewHeight + ", " + ReflectField.getInt(Build.VERSION.class, "SEM_INT", 0));

        double previewAspectRatio = Util.getAspectRatio(cameraPreviewWidth, cameraPreviewHeight);
        int viewPos_y = 0;
        // A cocktail bar adds the extension to the height; otherwise the frame is centred
        // vertically.
        if (isSupportCocktailbar(getApplicationContext())) {
            cameraPreviewHeight = cameraPreviewHeight
                    + (int) (getApplicationContext().getResources().getDimension(R.dimen.surfaceview_expand_width_for_extend_screen));
        } else {
                int viewPos_x = (Math.round(getResources().getDimension(R.dimen.screen_width)) - cameraPreviewWidth) / 2;
                viewPos_y = (Math.round(getResources().getDimension(R.dimen.screen_height)) - cameraPreviewHeight) / 2;
        }

        if(Feature.UseFixedOrientationForSEP90())
        {
            int viewPos_left =  GLContext.getScreenExpandedWidth();
            int viewPos_top =  ( GLContext.getScreenHeightPixels() - cameraPreviewHeight  )/2;

            int previewWidth =  1920;
            int previewHeight =  1080;

            Log.d("OCR4","resizeForCameraPreviewAspectRatio - width: "+cameraPreviewWidth
                          +" height: "+cameraPreviewHeight
                          +", posX:"+viewPos_left+",posY:"+viewPos_top
                          +",previewWidth:"+previewWidth
                          +",previewHeight:"+previewHeight);
            preview.setPreviewLayout(viewPos_left, viewPos_top, cameraPreviewWidth, cameraPreviewHeight);
        }
        preview.setVisibility(View.INVISIBLE);

        if (!Feature.UseFixedOrientationForSEP90()) {
            // Fix the surface orientation through the platform's hidden SurfaceView method
            Class<?> surfaceview;
            surfaceview = ClassLoader.getSystemClassLoader().loadClass("android.view.SurfaceView");
            Constructor<?> constructor;
            constructor = surfaceview.getConstructor(android.content.Context.class);
            constructor.newInstance(OCR.this);

            Class[] params = new Class[5];
            params[0] = int.class;
            params[1] = int.class;
            params[2] = int.class;
            params[3] = int.class;
            params[4] = int.class;

            Method setFixedOrientation = surfaceview.getDeclaredMethod(
                    "semSetFixedOrientation", params);
            Object[] args = new Object[5];
            args[0] = 4;
            args[1] = GLContext.getScreenExpandedWidth();
            args[2] = 0;
            args[3] = cameraPreviewWidth;
            args[4] = cameraPreviewHeight;

            setFixedOrientation.invoke(mEngine.getSurfaceView(), args);
            Rect previewRect = new Rect(0, viewPos_y, cameraPreviewWidth, cameraPreviewHeight);

            preview.setPreviewRect(previewRect);
        }
        boolean isChanged = preview.setAspectRatio(previewAspectRatio);
        preview.setVisibility(View.VISIBLE);

        return isChanged;
    }

    /**
     * Toggling visibility makes the preview frame lay out again.
     */
    public void restartCameraPreview() {

        Log.d("OCR4", "restartCameraPreview");
        PreviewFrameLayout mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.camera_preview);

        mPreviewFrameLayout.setVisibility(View.INVISIBLE);
        mPreviewFrameLayout.setVisibility(View.VISIBLE);
    }

    public void restartInactivityTimer() {
        stopInactivityTimer();
        startInactivityTimer();
    }

    /**
     * Restarts touch AF at the default position, shifted into preview coordinates, with half
     * shutter and AE/AWB lock. mIsTouchAFStarted is set only during this setup and cleared at the
     * end.
     */
    public void restartTouchAF() {

        mEngine.stopLongTouchAutoFocus();
       
        if (isTouchAutoFocusEnabled()
                && mEngine.isCurrentState(4)) {

            mIsTouchAFStarted = true;
            mEngine.setTouchAutoFocusActive(true);

            int TouchFocusRectCenterX = 0;
            int TouchFocusRectCenterY = 0;

            if (CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
                mEngine.setTouchFocusPosition(TouchFocusRectCenterX, TouchFocusRectCenterY - mEngine.getSurfaceView().getPreviewRect().top);
            } else {
                mEngine.setTouchFocusPosition(TouchFocusRectCenterX - mEngine.getSurfaceView().getPreviewRect().left, TouchFocusRectCenterY );
            }
            mEngine.setHalfShutter(true);
            mEngine.lockAEAWB();

            mEngine.scheduleAutoFocus();
        }

        mIsTouchAFStarted = false;
    }

    public void startContinuousAF() {
        if (mEngine != null) {
            mEngine.startContinuousAF();
        }
    }

    public void stopContinuousAF() {
        if (mEngine != null) {
            mEngine.stopContinuousAF();
        }
    }

    /**
     * Releases transient audio focus, so playCameraSound gives it back again after later sounds.
     */
    public void resumeAudioPlayback() {
        Log.i("OCR4", "resumeAudioPlayback");

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        bPauseAudioPlayback = false;
    }

    /**
     * Holds transient audio focus, so other audio stays paused until resumeAudioPlayback.
     */
    public void pauseAudioPlayback() {
        Log.i("OCR4", "pauseAudioPlayback");

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        bPauseAudioPlayback = true;
    }

    public void setCameraSelfIconLoaded(boolean loaded) {
        mIsCameraSelfIconLoaded = loaded;
    }

    public void setDefaultStorageStatus() {
        mStorageStatus = 0;
    }

    public void setStorageStatusLow() {
        mStorageStatus = 1;
    }

    public void setContinuousAF() {
        resetTouchFocus();
    }

    /**
     * Sets the indicators' fixed child. Null falls back to the empty view (id 9999), which is then
     * shown.
     */
    public void setImmutableView(MenuBase mBase) {
        if (mCameraBaseIndicators != null && mMenuResourceDepot != null) {
            mCameraBaseIndicators.setChild(mBase);
            if (mBase == null) {
                EmptyView emptyview = (EmptyView) mMenuResourceDepot.getMenuByViewId(
                        9999, mBaseIndicatorsRoot);
                if (emptyview != null) {
                    mCameraBaseIndicators.setChild(emptyview);
                    emptyview.showMenu();
                }
            }
        } else {
            Log.e("OCR4", "setImmutableView: mGLCameraBaseIndicators/mMenuResourceDepot is null");
        }
    }

    public void showStatusIcon() {
        WindowManager.LayoutParams landscapeLp = getWindow().getAttributes();
        landscapeLp.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        getWindow().setAttributes(landscapeLp);
    }

    public void showShutterButton() {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.showShutterButton();
        }
    }

    public void showBaseMenu() {
        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.showCameraBaseIndicator();
        }

        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.showBaseMenu();
        }
    }

    public void hideBaseMenu(int capMode) {
        if (mCameraBaseMenu != null) {
            mCameraBaseMenu.hideBaseMenu(capMode);
        }

        if (mCameraBaseIndicators != null) {
            mCameraBaseIndicators.hideCameraBaseIndicator();
        }
    }

    public void showPerspectiveView() {
        showDefaultPerspectiveRect();
    }

    public void hidePerspectiveView() {
        hideDefaultPerspectiveRect();
        hidePerspectiveRect();
    }

    public void showDefaultPerspectiveRect() {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.showDefaultPerspectiveRect();
    }

    public void hideDefaultPerspectiveRect() {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.hideDefaultPerspectiveRect();
    }

    public void showPerspectiveRect() {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.showPerspectiveRect();
    }

    public void hidePerspectiveRect() {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.hidePerspectiveRect();
    }

    public void setPerspectiveState(int state) {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.setPerspectiveState(state);
    }

    public void setPerspectivePoint(float[] resultPoint) {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.setPerspectivePoint(resultPoint);
    }

    public void showQRCodeFrame() {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.showQRCodeFrame();
    }

    public void hideQRCodeFrame() {
        if (mCameraBaseIndicators != null)
            mCameraBaseIndicators.hideQRCodeFrame();
    }

    public void showDICWordsFrame() {
        if(mCameraBaseIndicators != null)
            mCameraBaseIndicators.showDICFrame();
    }

    public void hideDICWordsFrame() {
        if(mCameraBaseIndicators != null)
            mCameraBaseIndicators.hideDICFrame();
    }

    public void setIsLaunchSStudio(boolean isLaunchSStudio) {
        mChkLaunchSStudio = isLaunchSStudio;
    }

    public Uri getLastContentUri(){
        return mEngine.getLastContentUri();
    }

    public void setLastContentUri(Uri uri){
        mEngine.setLastContentUri(uri);
    }

	/**
	 * Same clamping as handleTouchAutoFocusEvent, but for the AE point during drags. It only
	 * stores the result in mLastTouchAfAePt, converted to preview coordinates.
	 */
	public void updateTouchAEPosition(int aePosX, int aePosY, boolean isFocusPhase) {
		int PtX = aePosX;
		int PtY = aePosY;
		int allowLeftMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_width) * MAX_SCALE_VALUE / 2);
		int allowTopMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_height) * MAX_SCALE_VALUE / 2);
		final int leftMargin;
		final int rightMargin;

		if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
			if (Util.isDeviceScreenWideRatio()) {
				leftMargin = mEngine.getSurfaceView().getPreviewRect().left;
				rightMargin = mEngine.getSurfaceView().getPreviewRect().right;
			} else {
				leftMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
				rightMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
			}
		} else {
			leftMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
			rightMargin = getApplicationContext().getResources()
					.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
		}

		final int topMargin = mEngine.getSurfaceView().getPreviewRect().top;
		final int bottomMargin = mEngine.getSurfaceView().getPreviewRect().bottom;

		if (PtX >= leftMargin && PtX <= rightMargin && PtY >= topMargin && PtY <= bottomMargin) {

			if (PtX <= leftMargin + allowLeftMargin) {
				PtX = leftMargin + allowLeftMargin;
			} else if (PtX >= rightMargin - allowLeftMargin) {
				PtX = rightMargin - allowLeftMargin;
			}
			if (PtY <= topMargin + allowTopMargin) {
				PtY = topMargin + allowTopMargin;
			} else if (PtY >= bottomMargin - allowTopMargin) {
				PtY = bottomMargin - allowTopMargin;
			}

			if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
				mLastTouchAfAePt.x = PtX - leftMargin;
				mLastTouchAfAePt.y = PtY;
			} else {
				mLastTouchAfAePt.x = PtX;
				mLastTouchAfAePt.y = PtY - mEngine.getSurfaceView().getPreviewRect().top;
			}
		}
	}

	/**
	 * Divided-AF counterpart of updateTouchAEPosition; it stores the result in mLastTouchAfPt.
	 */
	public void updateDivideAFPosition(int afPosX, int afPosY, boolean isFocusPhase) {
		int PtX = afPosX;
		int PtY = afPosY;
		int allowLeftMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_width) * MAX_SCALE_VALUE / 2);
		int allowTopMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_height) * MAX_SCALE_VALUE / 2);
		final int leftMargin;
		final int rightMargin;

		if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
			if (Util.isDeviceScreenWideRatio()) {
				leftMargin = mEngine.getSurfaceView().getPreviewRect().left;
				rightMargin = mEngine.getSurfaceView().getPreviewRect().right;
			} else {
				leftMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
				rightMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
			}
		} else {
			leftMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
			rightMargin = getApplicationContext().getResources()
					.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
		}

		final int topMargin = mEngine.getSurfaceView().getPreviewRect().top;
		final int bottomMargin = mEngine.getSurfaceView().getPreviewRect().bottom;

		if (PtX >= leftMargin && PtX <= rightMargin && PtY >= topMargin && PtY <= bottomMargin) {

			if (PtX <= leftMargin + allowLeftMargin) {
				PtX = leftMargin + allowLeftMargin;
			} else if (PtX >= rightMargin - allowLeftMargin) {
				PtX = rightMargin - allowLeftMargin;
			}

			if (PtY <= topMargin + allowTopMargin) {
				PtY = topMargin + allowTopMargin;
			} else if (PtY >= bottomMargin - allowTopMargin) {
				PtY = bottomMargin - allowTopMargin;
			}

			if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
				mLastTouchAfPt.x = PtX - leftMargin;
				mLastTouchAfPt.y = PtY;
			} else {
				mLastTouchAfPt.x = PtX;
				mLastTouchAfPt.y = PtY - mEngine.getSurfaceView().getPreviewRect().top;
			}
		}
	}

	/**
	 * After 200 ms restartTouchAF runs, unless stopAFWaitTimer cancels it first.
	 */
	private void startAFWaitTimer() {
		Message msg = Message.obtain();
		msg.what = AF_WAIT_TIMER_EXPIRED;
		mMainHandler.sendMessageDelayed(msg, 200);
	}

	public void sendMessageChangeStorage() {
		Log.i("OCR4", "sendMessageChangeStorage");
		mMainHandler.removeMessages(CHANGE_STORAGE_MESSAGE);
		Message msg = Message.obtain();
		msg.what = CHANGE_STORAGE_MESSAGE;
		mMainHandler.sendMessageDelayed(msg, CHANGE_STORAGE_MESSAGE_DELAY);
	}

	/**
	 * Blink effect: the black rectangle fades from opaque to clear in 100 ms over the indicators
	 * and detaches itself when done.
	 */
	public void startBlinkBlackScreenShutterAnimation() {
		Log.d("OCR4", "startBlinkBlackScreenShutterAnimation");
		if (mBlackRect != null) {
			final Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(100);
			alphaAnim.setFillAfter(true);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					Log.d("OCR4", "endBlinkBlackScreenShutterAnimation");
					hideBlackRect();

				}

			});
			showBlackRectWithAnimation(alphaAnim, mBaseIndicatorsRoot);
		}
	}

	/**
	 * Attaches the black rectangle to a parent with the given alpha; ignored while it is already
	 * attached.
	 */
	public void showBlackRect(float alpha, GLViewGroup parentViewGroup) {
		if (mBlackRectParentViewGroup != null) {
			Log.e("OCR4", "Black overlay is already visible");
		} else {
			mBlackRect.setAlpha(alpha);
			mBlackRectParentViewGroup = parentViewGroup;
			mBlackRectParentViewGroup.addView(mBlackRect);
			mBlackRect.setVisibility(View.VISIBLE);
		}
	}

	public void hideBlackRect() {
		if (mBlackRectParentViewGroup == null) {
			Log.e("OCR4", "Black overlay is already invisible");
		} else {
			mBlackRectParentViewGroup.removeView(mBlackRect);
			mBlackRectParentViewGroup = null;
			mBlackRect.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Attaches and animates the black rectangle; ignored while it is already attached.
	 */
	public void showBlackRectWithAnimation(Animation animation, GLViewGroup parentViewGroup) {
		if (mBlackRectParentViewGroup != null) {
			Log.e("OCR4", "Black overlay is already visible");
		} else {
			mBlackRect.setAnimation(animation);
			mBlackRectParentViewGroup = parentViewGroup;
			mBlackRectParentViewGroup.addView(mBlackRect);
			mBlackRect.startAnimation();
			mBlackRect.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the animation and detaches the rectangle from its parent when it ends.
	 */
	public void hideBlackRectWithAnimation(Animation animation) {
		mBlackRect.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBlackRectParentViewGroup.removeView(mBlackRect);
				mBlackRectParentViewGroup = null;
				mBlackRect.setVisibility(View.INVISIBLE);
			}
		});
		mBlackRect.startAnimation();
	}

	/**
	 * Freezes the last preview frame as a GL image under a fading black rectangle. The YUV frame
	 * is converted and scaled to the viewfinder, then placed for a 1:1, 4:3 or wide frame. It is
	 * removed when the animation ends.
	 */
	public void showBlackRectWithFadeInAnimation(byte[] data) {
		int screenWidth = Math.round(getResources().getDimension(R.dimen.screen_width));
		int screenHeight = Math.round(getResources().getDimension(R.dimen.screen_height));
		int previewWidth = mEngine.getPreviewWidth();
		int previewHeight = mEngine.getPreviewHeight();
		PreviewFrameLayout previewLayout = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		double previewRatio = previewLayout.getCurAspectRatio();
		Bitmap bitmap = ImageUtils.convertYuvToRGB(getApplicationContext(), data, previewWidth, previewHeight);
		bitmap = Bitmap.createScaledBitmap(bitmap, mEngine.mOriginalViewFinderWidth,
				mEngine.mOriginalViewFinderHeight, false);

		// 1:1 preview
		if (Util.doubleEquals(previewRatio, 1.0)) {
			// A 4:3 frame is screenHeight / 3 * 4 wide; for example, 1440 gives 1920.
			mPreviewImage = new GLImage(this.getGLContext(),
					(int) getResources().getDimension(R.dimen.square_ratio_preview_left), 0.0F, screenHeight,
					screenHeight, bitmap);
		// 4:3 preview
		} else if (Util.doubleEquals(previewRatio, 1.3333333333333333)) {
			mPreviewImage = new GLImage(this.getGLContext(),
					(int) getResources().getDimension(R.dimen.normal_ratio_preview_left), 0.0F, screenHeight / 3 * 4,
					screenHeight, bitmap);
		} else {
			if (Util.isDeviceScreenWideRatio()) {
				mPreviewImage = new GLImage(this.getGLContext(), 0.0F, 0.0F, screenWidth, screenHeight, bitmap);
			} else {
				mPreviewImage = new GLImage(this.getGLContext(),
						(int) getResources().getDimension(R.dimen.normal_ratio_preview_left),
						(screenHeight - mEngine.mOriginalViewFinderHeight) / 2, screenWidth,
						mEngine.mOriginalViewFinderHeight, bitmap);
			}
		}
		mPreviewImage.setBypassTouch(true);
		mMenuRoot.addView(mPreviewImage);
		mPreviewImage.setImageBitmap(bitmap);
		mPreviewImage.setFlip(false);
		Animation blackRecAni = AnimationUtil.getAlphaOnAnimation();
		blackRecAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPreviewImage.setVisibility(View.INVISIBLE);
				mMenuRoot.removeView(mPreviewImage);
				mPreviewImage.clear();
				mPreviewImage = null;
			}
		});
		mPreviewImage.bringToFront();
		mPreviewImage.setVisibility(View.VISIBLE);
		showBlackRectWithAnimation(blackRecAni, mMenuRoot);
	}

	public void showBlackRectWithFadeInAnimation(GLViewGroup parentViewGroup) {
		Animation blackRecAni = AnimationUtil.getAlphaOnAnimation();
		showBlackRectWithAnimation(blackRecAni, parentViewGroup);
	}

	public void hideBlackRectWithFadeOutAnimation() {
		Animation blackRecAni = AnimationUtil.getAlphaOffAnimation();
		hideBlackRectWithAnimation(blackRecAni);
	}

	/**
	 * Finishes the activity after 120000 ms (two minutes) without interaction; the timer is not
	 * started while destroying.
	 */
	public void startInactivityTimer() {
		if (!mIsDestroying) {
			Log.v("OCR4", "startInactivityTimer()");
			mMainHandler.sendEmptyMessageDelayed(INACTIVITY_TIMER_EXPIRED, 120000);
		}
	}

	protected void startOverheatTimer() {
		mMainHandler.sendEmptyMessageDelayed(OVERHEAT_TIMER_EXPIRED, 5000);
	}

	protected void stopOverheatTimer() {
		mMainHandler.removeMessages(OVERHEAT_TIMER_EXPIRED);
	}

	public synchronized void startPostCaptureAnimation(Bitmap data) {
		try {
			if (mEngine != null) {
				int orientation = mEngine.calculateOrientationForPicture(mEngine.getOrientationOnTake());
				Log.i("OCR4", "startPostCaptureAnimation - OrientationForPicture : " + orientation);
				if (mCameraBaseMenu != null) {
					mEngine.getLastCaptureData();
				}
			}
		} catch (NullPointerException e) {
		}
	}

	public boolean isBargeInEnabled() {
		return false;
	}

	public void stopAFWaitTimer() {
		mMainHandler.removeMessages(AF_WAIT_TIMER_EXPIRED);
	}

	public synchronized void stopBlinkShutterAnimation() {
		if (mCaptureBlinkRect != null) {
			if (mMenuRoot != null) {
				mMenuRoot.removeView(mCaptureBlinkRect);
			}
			mCaptureBlinkRect.clear();
			mCaptureBlinkRect = null;
		}
	}

	/**
	 * Waits for the play thread, so the stream ID exists before the stream is stopped.
	 */
	public void stopCameraSound(int Sound) {

		if (mCameraSoundPool == null) {
			Log.e("OCR4", "stopCameraSound - mSoundPool is null");
		} else if (mCameraStreamId == null) {
			Log.e("OCR4", "stopCameraSound - mStreamId is null");
		} else {
			try {
				if (mPlayCameraSoundThread != null) {
					Log.e("OCR4", "Wait mPlayCameraSoundThread has done");
					// wait until the sound playing thread has finished
					mPlayCameraSoundThread.join();
				}
			} catch (InterruptedException ex) {
			}
			mCameraSoundPool.stop(mCameraStreamId[Sound]);
		}
	}

	/**
	 * Skipped while destroying.
	 */
	public void stopInactivityTimer() {
		Log.v("OCR4", "stopInactivityTimer()");
		if (!mIsDestroying) {
			getMainHandler().removeMessages(INACTIVITY_TIMER_EXPIRED);
		}
	}

	/**
	 * Applies a pending resolution change: stop preview, set parameter 4, then resize. Preview
	 * restarts here only when the resize did not change the ratio.
	 */
	public void updateIfResolutionChanged() throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException,
			InstantiationException {
		Log.v("OCR4", "updateIfResolutionChanged");

		if (getCameraSettings().getCameraResolutionChanged()) {

			Log.v("OCR4", "resolution is changed. update for new resolution in camera");

			mEngine.scheduleStopPreview();
			mEngine.scheduleChangeParameter(4, getCameraSettings().getCameraResolution());

			if (resizeForCameraPreviewAspectRatio() == false) {
				// The preview size is not changed,
				// so start camera preview here.
				mEngine.scheduleStartPreview();
			}

			getCameraSettings().setCameraResolutionChanged(false);
		}
	}

	public void updateRemainCounter() {
		int nRemainCount = getRemainCount();
		Log.v("OCR4", "updateRemainStorageIndicator(" + nRemainCount + ")");
	}

	public void showReview(Bitmap data, int orientation) {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.showReview(data, orientation);
		}
	}

	/**
	 * Shows the words list only in dictionary mode and only while the mode menu is closed.
	 */
	public void showDICWordsList(int orientation, ArrayList<String> list) {
		// 4 is the dictionary shooting mode
		if (mCameraSettings != null && mCameraSettings.getShootingMode() != CameraSettings.SHOOTINGMODE_DICTIONARY) {
			Log.e("OCR4", "It is not Dictionary mode, ignore showDICWordsList()");
			return;
		}
		try {
			MenuBase modeMenu = getMenuResourceDepot().mMenus.get(1);
			if (modeMenu != null && modeMenu.isActive()) {
				Log.e("OCR4", "Mode menu is active:ignore showDICWordsList()");
				return;
			}
		} catch (NullPointerException ne) {
		}

		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.showDICWordsList(orientation, list);
		}
	}

	public void updateDICWordsList(int orientation, ArrayList<String> list) {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateDICWordsList(orientation, list);
		}
	}

	public void setDICWordsListFull() {
		if (DICRecogManager.isRecogMgrExist()) {
			DICRecogManager.getInstance(this).setDicListFullState(true);
		}
	}

	public void showDICLangSetting() {
		if (mMainHandler != null) {
			mMainHandler.removeMessages(HIDE_DIC_LANGUAGE_SETTING_EXPIRED);
		}
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.showDICLangSetting();
		}
	}

	/**
	 * Forces the flash off while the device is too hot or the battery is low.
	 */
	public void checkFlashRestriction() {
		if (getCameraSettings().isTemperatureHighToUseFlash() || getCameraSettings().getLowBatteryStatus()) {
			getCameraSettings().setFlashMode(0);
		}
	}

	public void updateThumbnailButton() {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateThumbnailButton();
		}
	}

	public void updateThumbnail(Bitmap bitmap, int orientation) {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateThumbnailButton(bitmap, orientation);
		}
	}

	public void updateThumbnailNumberText() {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateThumbnailNumberText();
		}
	}

	/**
	 * Checks whether the camera folder's media bucket holds any item, querying at most one row.
	 * bucket_id is the hash of the lower-cased folder path. A failed query counts as empty.
	 */
	private boolean isCameraBucketEmpty(Uri base) {
		Uri uri = base.buildUpon().appendQueryParameter("limit", "1").build();
		String[] projection = new String[]{"_id"};
		String selection = "bucket_id = ?";

		String bucketId = String.valueOf((Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera")
				.toLowerCase().hashCode());

		String[] selectionArgs = new String[]{bucketId};
		boolean isEmpty = true;

		Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);

		if (cursor != null) {
			try {
				isEmpty = cursor.getCount() == 0;
			} finally {
				cursor.close();
			}
		}
		return isEmpty;
	}

	public void resetShootingModeOrder() {
		ModeMenu modeMenu;
		mCameraSettings.resetShootingModeOrder();
		modeMenu = (ModeMenu) mMenuResourceDepot.mMenus.get(1);
		if (modeMenu != null) {
			modeMenu.refreshModeMenu();
		}
	}

	/**
	 * Shows the storage dialog whenever storage is not OK, and dismisses it otherwise.
	 */
	public void mediaStorageDialog() {
		if (mStorageStatus != 0) {
			showCameraDialog(CameraDialog.STORAGE_STATUS_DLG);
		} else {
			dismissCameraDialog(CameraDialog.STORAGE_STATUS_DLG);
		}
	}

	/**
	 * Broadcasts which camera, back or front, started, or that the camera stopped.
	 */
	public void setBroadcastCameraStatus(boolean start) {
		Intent intent;
		if (start) {
			if (mCameraSettings.isBackCamera()) {
				intent = new Intent("com.sec.android.app.ocr4.ACTION_START_BACK_CAMERA");
				sendBroadcast(intent);
			} else {
				intent = new Intent("com.sec.android.app.ocr4.ACTION_START_FRONT_CAMERA");
				sendBroadcast(intent);
			}
		} else {
			intent = new Intent("com.sec.android.app.ocr4.ACTION_STOP_CAMERA");
			sendBroadcast(intent);
		}
	}

	public void setBroadcastCameraOpen(boolean start) {
		Intent intent = new Intent();

		if (start) {
			intent.setAction("com.sec.android.app.ocr4.ACTION_CAMERA_START");
			intent.putExtra("secure-camera", false);
		} else {
			intent.setAction("com.sec.android.app.ocr4.ACTION_CAMERA_STOP");
		}
		sendBroadcast(intent);
	}

	public void setNeedSurfaceDestory()
	{
		mNeedSurfaceDestory = true;
	}

	/**
	 * Returns the flag and clears it, so each set is seen once.
	 */
	public boolean getNeedSurfaceDestory()
	{
		boolean needSurfaceDestory = mNeedSurfaceDestory;
		mNeedSurfaceDestory = false;
		return needSurfaceDestory;
	}

	public void removeAFmessage()
	{
		mMainHandler.removeMessages(START_AUTO_FOCUS);
	}

	/**
	 * Restarts the 800 ms touch AE delay.
	 */
	public void sendMSGToStartTouchAE()
	{
		Log.v("OCR4", "sendMSGToStartTouchAE");
		mMainHandler.removeMessages(START_TOUCH_AE_MSG);
		mMainHandler.sendEmptyMessageDelayed(START_TOUCH_AE_MSG, DELAY_TIME_TO_START_TOUCH_AE);
	}

	public void removeMSGToStopTouchAE()
	{
		Log.v("OCR4", "removeMSGToStopTouchAE");
		mMainHandler.removeMessages(START_TOUCH_AE_MSG);
		mIsTouchAEStarted = false;
	}

	/**
	 * Turns off all drag states and touch AE, and drops a queued request 60.
	 */
	public void disableTouchAE(boolean sendEvent)
	{
		Log.v("OCR4", "disableTouchAE");

		mIsTouchAEDrag = false;
		mIsDivideAFDrag = false;
		mIsDivideAFStarted = false;
		mIsTouchAEStarted = false;
		mEngine.setTouchAEActive(false);
		mEngine.resetTouchAE(sendEvent);

		if (mEngine.getRequestQueue().searchRequest(60))
			mEngine.getRequestQueue().removeRequest(60);
	}

	public Point getLastTouchAfAePosition()
	{
		return mLastTouchAfAePt;
	}

	public Point getCurrentTouchAfAePosition()
	{
		return mAfAeTouchCurrentPt;
	}

	/**
	 * Turns the flash off with a toast when the engine is in state 4; otherwise retries every 200
	 * ms.
	 */
	public void setFlashOffInHighTemperature()
	{
		Log.v("OCR4","setFlashOffInHighTemperature");
		if(getCameraSettings() ==  null || mEngine == null)
		{
			return;
		}

		if(mEngine.isCurrentState(4))
		{
			if (getCameraSettings().getFlashMode() != 0) {
				getCameraSettings().setFlashMode(0);
				Toast.makeText(this, R.string.temperature_too_high_recording_flash_off, 0)
						.show();
			}
		} else {
			Log.v("OCR4","wrong state for set flash. Retry to set flash after 200ms");
			mMainHandler.removeMessages(SET_FLASH_OFF_IN_HIGH_TEMPERATURE);
			mMainHandler.sendEmptyMessageDelayed(SET_FLASH_OFF_IN_HIGH_TEMPERATURE,	DELAY_TIME_TO_SET_FLASH_OFF);
		}
	}

	public boolean isHeadSetConnected() {
		return misHeadSetConnected;
	}

	/**
	 * With touch exploration on and no GL view under the pointer, hover enter and exit are
	 * replayed through onTouchEvent as touch down and up. Ignored while the mode menu is open.
	 */
	@Override
	public void onHoverEventChanged(GLView view, MotionEvent event) {
		if (mGLContext != null) {
			MenuBase menu = getMenuResourceDepot().mMenus.get(1);
			if(menu != null && menu.isActive() == true)
				return;
			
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

	/**
	 * Devices reported as reverse get the reverse landscape value.
	 */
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

    /**
     * Orientation requests run on a worker thread; onPause and onDestroy join it.
     */
    public void setToSupportOrientation() {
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

	/**
	 * Adds the app's own TalkBack service to the enabled accessibility services setting and turns
	 * accessibility on. It then registers the gesture and focus receivers. A SecurityException
	 * from the setting write is only logged.
	 */
	public void enableAccessibilityService(Context context) {
		Log.v("OCR4", "enableAccessibilityService");
		Set<ComponentName> installedServices = (Set<ComponentName>) getEnabledServicesFromSettings(context);
		// getEnabledServicesFromSettings returns the immutable empty set when the setting is
		// missing, so a mutable set replaces it before adding.
		if (installedServices == Collections.<ComponentName>emptySet())
			installedServices = new HashSet<ComponentName>();

		ComponentName toggledService = ComponentName.unflattenFromString("com.sec.android.app.ocr4/com.sec.android.app.ocr4.TalkBackService");
		installedServices.add(toggledService);

		StringBuilder enabledServicesBuilder = new StringBuilder();
		for (ComponentName enabledService : installedServices) {
			enabledServicesBuilder.append(enabledService.flattenToString());
			enabledServicesBuilder.append(':');
		}
		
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

	/**
	 * Removes the app's service from the setting and keeps accessibility on only if another
	 * parseable service remains. Then it unregisters the receivers.
	 */
	public void disableAccessibilityService(Context context) {
		Log.v("OCR4", "disableAccessibilityService");
		boolean accessibilityEnabled = false;
		TextUtils.SimpleStringSplitter sStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		Set<ComponentName> enabledServices = (Set<ComponentName>) getEnabledServicesFromSettings(context);

		if (enabledServices == Collections.<ComponentName>emptySet())
			enabledServices = new HashSet<ComponentName>();

		ComponentName toggledService = ComponentName.unflattenFromString("com.sec.android.app.ocr4/com.sec.android.app.ocr4.TalkBackService");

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

			Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibilityEnabled ? 1 : 0);
		}catch(SecurityException se) {
			Log.e("OCR4", "disableAccessibilityService:serity exception(ignore):" + se);
		}

		LocalBroadcastManager.getInstance(context).unregisterReceiver(mHoverSwipeReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mAccViewFocusedReceiver);
	}

	/**
	 * Parses the colon-separated service list, skipping names that do not parse.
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

	/**
	 * Timing test: sends testCount + 3 camera key releases (key code 27), waiting for
	 * shotToShotTestNotify after each. The first three are warm-up; for example testCount 5 runs 8
	 * shots and averages the last 5.
	 */
	public void shotToShotTest(int testCount) {
		mTestCount = testCount + 3;
		mShotToShotTestThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.v("Shot2Shot", "Shot2Shot Test - Start");
				long temp, total = 0;
				synchronized (mWait) {
					for (int i = 0; i < mTestCount; i++) {
						Log.v("Shot2Shot", "sending keycode");
						temp = System.currentTimeMillis();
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

	public void shotToShotTestNotify() {
		Log.v("Shot2Shot", "notify");
		if (mShotToShotTestThread != null)
			synchronized (mWait) {
				mWait.notify();
			}
	}

	/**
	 * Returns true when the disclaimer for this dialog was accepted before; otherwise shows it and
	 * returns false. Dialog IDs without a disclaimer count as accepted.
	 */
	public boolean isCheckedModeChangeDisclaimer(int dlgID) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OCR.this);
		Boolean boolDirectionDisClaimerCheck = true;

		switch (dlgID) {
			case CameraDialog.TEXT_DISCLAIMER_DLG:
				boolDirectionDisClaimerCheck = pref.getBoolean("pref_ocr_text_discclaimer_check", false);
				break;

			case CameraDialog.COLORPATTERN_DISCLAIMER_DLG:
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

	/**
	 * After a disclaimer is accepted, switches to its mode and closes the dialog.
	 */
	public void ConfirmModeChangeDisclaimer(int dlgID) {
		switch (dlgID)
		{
		  case CameraDialog.TEXT_DISCLAIMER_DLG:
		      resetTouchFocus();
              mSetting.setShootingMode(CameraSettings.SHOOTINGMODE_TEXT);
              updateRemainCounter();
			  break;

		  case CameraDialog.COLORPATTERN_DISCLAIMER_DLG:
		      resetTouchFocus();
		      mSetting.setShootingMode(CameraSettings.SHOOTINGMODE_COLORPATTERN);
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
		return (am != null && am.isInLockTaskMode());
	}

	/**
	 * Keeps the latest proximity value from phone status events.
	 */
	@Override
	public void onSemContextChanged(SemContextEvent semContextEvent) {
		SemContext scontext = semContextEvent.semContext;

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

	/**
	 * Forwards a state only in QR mode with a QR recognizer.
	 */
	public void setQRRecogManageState(int newState)
	{
		if (mRecogManager != null && mCameraSettings.getShootingMode() == CameraSettings.SHOOTINGMODE_QRCODE) {
			if (mRecogManager instanceof QRRecogManager){
				((QRRecogManager)mRecogManager).setOCRRecogState(newState);
			}
		}
	}
}
