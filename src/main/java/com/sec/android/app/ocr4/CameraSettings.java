/*
 * Holds the camera and text-recognition settings for one OCR activity. It reads and writes them
 * through a ComboPreferences store that is built on first use, and keeps in-memory copies in
 * fields. Most setters compare the stored value with the request, persist a change, and report it
 * to observers as a (menu id, value) pair. A report is posted as a Handler message, added to a
 * pending list, and delivered only when the engine's request queue is empty; otherwise
 * onEmptyRequestQueue delivers it later. Static helpers turn the integer constants into parameter
 * strings, JPEG qualities, command ids and focus values.
 */
package com.sec.android.app.ocr4;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.sec.android.app.ocr4.engine.CameraHolder;
import com.sec.android.app.ocr4.engine.CeRequestQueue;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.android.app.ocr4.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the preference change listener and as the request queue's empty observer, and
 * implements Parcelable with a parcel that carries no data.
 */
public class CameraSettings extends Object implements
        SharedPreferences.OnSharedPreferenceChangeListener, CeRequestQueue.EmptyRequestQueueObserver,
        Parcelable {
    protected static final String TAG = "CameraSettings";

    /**
     * Equals FULLVIEW; it is only the starting value of mViewModePreview, which getViewMode
     * returns without reading preferences.
     */
    private static final int DEFAULT_VIEW_MODE = 0;

    // for global settings
    protected static final String KEY_CAMERA_ID = "pref_camera_id_key";
    protected static final String KEY_SETUP_STORAGE = "pref_setup_storage_key";
    protected static final String KEY_CAMERA_QUALITY = "pref_camera_quality_key";
    protected static final String KEY_CAMERA_TOUCH_TO_CAPTURE = "pref_camera_touch_to_capture_key";
    protected static final String KEY_CAMERA_SHUTTERSOUND = "pref_camera_shuttersound_key";
    protected static final String KEY_CAMERA_QUICKMENU_STATE = "pref_camera_quickmenu_state";
    protected static final String KEY_CHANGE_STORAGE_SETTING_DIALOG_ENABLED = "pref_change_storage_setting_dialog_enabled";

    /**
     * Listed in isGlobal together with the other global keys.
     */
    protected static final String KEY_SETUP_DATA_CHECK = "pref_setup_datacheck_key";
    protected static final boolean DEFAULT_SETUP_DATA_CHECK = true;

    // ocr
    public static final String KEY_OCR_DIALOG_USE_WIFI_MESSAGE = "pref_ocr_dialog_use_wifi_message";
    public static final String KEY_OCR_DIALOG_USE_MOBILE_NETWORK_MESSAGE = "pref_ocr_dialog_use_mobile_network_message";
    public static final String KEY_OCR_COLORPATTERN_DISCLAIMER_CHECK = "pref_ocr_colorpattern_discclaimer_check";
    public static final String KEY_OCR_TEXT_DISCLAIMER_CHECK = "pref_ocr_text_discclaimer_check";
    protected static final String KEY_OCR_MODE = "pref_ocr_mode_key";

    // for camera-specific settings.
    protected static final String KEY_CAMERA_SHOOTINGMODE = "pref_camera_shootingmode_key";
    protected static final String KEY_CAMERA_FOCUS = "pref_camera_focus_key";
    protected static final String KEY_CAMERA_EXPOSUREMETER = "pref_camera_exposuremeter_key";
    protected static final String KEY_CAMERA_ANTISHAKE = "pref_camera_antishake_key";
    protected static final String KEY_FLASH = "pref_flash_key";
    protected static final String KEY_CAMERA_HDR = "pref_camera_hdr_key";
    protected static final String KEY_CAMERA_VIEWMODE = "pref_camera_fullpreview_key";

    public static final int DEFAULT_SHOOTINGMODE = 0;

    private static float DEFAULT_FONT_SCALE = 1.0f;
    private static float MAX_FONT_SCALE = 1.2f;
    
    // default order of the back camera shooting modes
    protected static String DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER = "";
    /**
     * Holds the mode order as a comma-separated string such as "301,303,302,305,". Its fallback
     * DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER stays empty until
     * setDefaultBackCameraShootingModeOrder fills it in.
     */
    protected static final String KEY_BACK_CAMERA_SHOOTING_MODE_ORDER = "pref_back_camera_shooting_mode_order";

    // [begin] for MenuIDs.
    public static final int MENUID_MODE = 0;
    /**
     * Menu ids are the first half of every change notification and the keys of getSettingValue,
     * getModeString and loadFromPreferences. They are not contiguous, and two constants sharing a
     * number would fail to compile as cases in those switches.
     */
    public static final int MENUID_SHOOTINGMODE = 1;
    public static final int MENUID_SCENEMODE = 2;
    public static final int MENUID_FLASHMODE = 3;
    public static final int MENUID_CAMERA_RESOLUTION = 4;
    public static final int MENUID_FOCUSMODE = 5;
    public static final int MENUID_LOAD_IMAGE = 6;
    public static final int MENUID_EXPOSUREMETER = 11;
    public static final int MENUID_HDR = 12;
    public static final int MENUID_CAMERA_ANTISHAKE = 13;
    public static final int MENUID_CAMERA_QUALITY = 16;
    public static final int MENUID_ZOOM = 18;
    public static final int MENUID_SHUTTERSOUND = 21;
    public static final int MENUID_STORAGE = 22;
    public static final int MENUID_SHUTTER = 32;
    public static final int MENUID_DIC_LANG_SETTING = 33;
    public static final int MENUID_CAMERA_MODE = 36;
    public static final int MENUID_SETTINGS = 27;
    public static final int MENUID_BACK = 28;
    public static final int MENUID_MORE_SETTING = 120;
    public static final int MENUID_REAR_SIDE_QUICKMENU = 121;
    public static final int MENUID_VIEWMODE = 312;
    public static final int MENUID_TALKBACK = 6000;
    // [end] for MenuIDs.

    // [begin] for All values.
    public static final int NO_VALUE = -65535;
    // [end] for All values.

    // [begin] for camera mode
    public static final int MODE_CAMERA = 0;
    // [end] for camera mode

    // [begin] for Camera Mode
    public static final int CAMERA_MODE_REAR = 0;
    // [end] for Camera Mode


    protected static final int CAMERA_SETTINGS_NOTIFICATION = 0;

    /**
     * Storage choices kept under KEY_SETUP_STORAGE; getStorage, getDefaultStorage and
     * getStorage(Context) all fall back to STORAGE_PHONE.
     */
    public static final int STORAGE_PHONE = 0;
    public static final int STORAGE_MMC = 1;
    public static final int DEFAULT_SETUP_STORAGE = STORAGE_PHONE;
    public static final int DEFAULT_ZOOM_VALUE = 0;
    public static final int DEFAULT_MIN_ZOOM_RATIO = 100;

    protected static final int DEFAULT_SHUTTERSOUND = 1;
    protected static final int DEFAULT_CAMERA_ID = 0;
    protected static final int DEFAULT_CAMERA_QUALITY = 0;
    protected static final int DEFAULT_CAMERA_SHUTTERSOUND = 1;
    protected static final int DEFAULT_REVIEW= 0;
    protected static final int DEFAULT_BACK_CAMERA_FOCUS = 1;
    protected static final int DEFAULT_CAMERA_HDR = 0;
    protected static final int DEFAULT_CAMERA_ANTISHAKE = 0;
    protected static final int DEFAULT_SETUP_FITVIEW = 0;
    protected static final int DEFAULT_CAMERA_EXPOSUREMETER = 0;
    protected static final int DEFAULT_FLASH = 0;
    protected static final int DEFAULT_QUICKMENU_STATE = 1; // default 1 is open

    // call status
    public static final int CALL_STATUS_MODE = 310;
    public static final int CALL_STATUS_OFF = 0;
    public static final int CALL_STATUS_ON = 1;

    // anti shake ON/OFF
    public static final int ANTISHAKE_OFF = 0;
    public static final int ANTISHAKE_ON  = 1;

    // Shutter
    public static final int SHUTTER_CAMERA = 0;

    // Shutter sound ON/OFF
    public static final int SHUTTER_SOUND_OFF = 0;
    public static final int SHUTTER_SOUND_ON  = 1;

    public static final int FORCED_SHUTTER_SOUND_OFF = 0;
    public static final int FORCED_SHUTTER_SOUND_ON  = 1;
    
    //TTS ON/OFF:
    public static final int TALKBACK_OFF = 0;
    public static final int TALKBACK_ON  = 1;
    
    // ViewMode full/normal view
    public static final int FULLVIEW = 0;
    public static final int NORMALVIEW  = 1;

    // Torch_light ON/OFF
    public static final int TORCH_LIGHT_MODE = 300;
    public static final int TORCH_LIGHT_OFF = 0;
    public static final int TORCH_LIGHT_ON  = 1;

    public static final int[] STATUS_LOGGING_LIST = { 3, 1 };

    public static final int FOCUSMODE_OFF = 0;
    public static final int FOCUSMODE_AF = 1;
    public static final int FOCUSMODE_CONTINUOUS_VIDEO = 4;
    public static final int FOCUSMODE_CONTINUOUS_PICTURE = 5;
    public static final int FOCUSMODE_OBJECT_TRACKING_PICTURE = 6;
    public static final int FOCUSMODE_OBJECT_TRACKING_VIDEO = 7;

    public static final int EXPOSUREMETER_CENTER = 0;
    public static final int EXPOSUREMETER_SPOT = 1;
    public static final int EXPOSUREMETER_MATRIX = 2;

    public static final int HDR_OFF = 0;
    public static final int HDR_AUTO = 1;
    public static final int HDR_ON = 2;

    public static final int QUALITY_SUPERFINE = 0;
    public static final int QUALITY_FINE = 1;
    public static final int QUALITY_NORMAL = 2;

    public static final int QUICKMENU_CLOSE = 0;
    public static final int QUICKMENU_OPEN = 1;

    public static final boolean DATA_CHECK_OFF = false;
    public static final boolean DATA_CHECK_ON = true;

    public static final int DATA_CHECK_TYPE_1 = 0;
    public static final int DATA_CHECK_TYPE_2 = 1;
    public static final int DATA_CHECK_TYPE_3 = 2;

    public static final int FLASHMODE_OFF = 0;
    public static final int FLASHMODE_ON = 1;

    // Scene Mode
    public static final int SCENEMODE_NONE = 0;
    public static final int SCENEMODE_NIGHT = 1;
    public static final int SCENEMODE_SPORTS = 2;
    public static final int SCENEMODE_AQUA = 3;

    // Review mode
    public static final int REVIEW_OFF = 0;

    // for AttachMode
    public static final int ATTACHMODE_NONE = 0;

    public static final int SAVE_AS_CUSTOM_1 = 4;
    public static final int SAVE_AS_CUSTOM_2 = 5;
    public static final int SAVE_AS_CUSTOM_3 = 6;


    /**
     * KEY_OCR_MODE stores one of these values. DICTIONARY is accepted only when
     * Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY is set; otherwise getShootingMode replaces a
     * stored DICTIONARY with DOC.
     */
    public static final int SHOOTINGMODE_DOC = 0;
    public static final int SHOOTINGMODE_TEXT = 1;
    public static final int SHOOTINGMODE_QRCODE = 2;
    public static final int SHOOTINGMODE_COLORPATTERN = 3;
    public static final int SHOOTINGMODE_DICTIONARY = 4;
    public static final int MAX_NUM_OF_ITEMS_FOR_SIDEBAR_TOGGLE = 2;

    // The settings instance is shared through the activity instead of being rebuilt from the parcel.
    public static final Parcelable.Creator<CameraSettings> CREATOR = new Parcelable.Creator<CameraSettings>() {
        @Override
        public CameraSettings createFromParcel(Parcel source) {
            return OCR.mSetting;
        }

        @Override
        public CameraSettings[] newArray(int size) {
            return new CameraSettings[size];
        }
    };

    // Boolean attributes
    private boolean mCameraResolutionChanged;

    private boolean mDataCheckEnabled;
    private boolean mVideocallPresetSelected;
    
    /**
     * Kept at or below MAX_FONT_SCALE by setFontScale.
     */
    private float mFontScale;

    /**
     * Lookup table for getManualFocusValue, indexed by a progress value. It holds 93 ascending
     * entries, so valid progress runs from 0 to 92, and the gap between neighbours grows toward
     * the end of the table.
     */
    private static int[] mFocusDistanceArray = {
        60, 63, 67, 70, 73, 77, 80, 83, 87, 90, 93, 97, 100, 103, 107, 110,
        113, 117, 120, 123, 127, 130, 133, 137, 140, 143, 147, 150, 153, 157,
        160, 163, 167, 170, 173, 177, 180, 183, 187, 190,
        195, 200, 205, 210, 215, 220, 225, 230, 235, 240, 245, 250,
        260, 270, 280, 290,
        300, 310, 320, 330, 340,
        350, 360, 370, 380, 390,
        400, 410,
        425, 440, 455, 470, 485,
        500,
        520, 540, 560, 580,
        610,
        640,
        670,
        710,
        780, 840, 900, 980, 1200, 1600, 2100, 2500, 2800,
        5000,
        10000
    };


    /**
     * In-memory copies of persisted settings. Most setters first overwrite the field with the
     * stored value and only then compare, so the stored preference is the reference and the field
     * mirrors it after a set call.
     */
    private int mCameraId;
    private int mFlashMode;
    private int mHDR;
    private int mCameraAntiShake;
    private int mExposureMeter;
    private int mQuality;
    private int mShutterSound;
    private int mStorage;
    private int mQuickMenuState;
    private int mFocusMode;
    private int mResolution;
    private int mCameraMode;
    private int mViewModePreview;
    private int mDataWarningType;
    private int mZoomValue;
    private int mTorchLight;
    private int mCallStatus;
    private int mProExposureMeter;

    /**
     * The mode last applied through setShootingMode. getShootingMode reads KEY_OCR_MODE instead,
     * so the two can differ until a set call runs.
     */
    public  int mShootingMode;
    /**
     * Starts as CAPTURE_MODE_MULTI, which makes doNotResumeContinousAFOnPictureTaken return true
     * until setCaptureMode selects CAPTURE_MODE_SINGLE.
     */
    private int mCaptureMode = CAPTURE_MODE_MULTI;
    /**
     * Changed only through setPreShootingmode. mPreShootingModeByChanging, by contrast, is written
     * by setShootingMode each time the mode actually changes.
     */
    public  int mPreShootingMode;
    public  int mPreShootingModeByChanging;
    private final int mSaveProModeCustom;
    private boolean mIsFirstLaunchCamera;
    private boolean mIsFirstLaunchCameraByHomeKey;
    private boolean mIsQuickMenuClicked;

    private boolean mLowBattery;
    private boolean mIsTemperatureHighToUseFlash;
    private boolean mIsTemperatureLowToUseFlash;
    private final boolean mIsTemperatureHighToRecord;
    private String mShootingModeName;
    /**
     * Pending (menu id, value) pairs waiting for an empty request queue. Being copy-on-write, a
     * loop over it walks a snapshot, so entries added during delivery do not disturb that loop.
     */
    private final CopyOnWriteArrayList<SettingValue> mSettingValueList;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that builds this object, and posted notifications are handled on that
     * thread.
     */
    protected NotificationHandler mNotificationHandler;

    protected OCR              mActivityContext;
    /**
     * Guarded by synchronizing on the list itself in register, unregister, reset and both delivery
     * loops.
     */
    protected List<OnCameraSettingsChangedObserver> mObservers;
    protected ComboPreferences     mPreferences;
    protected Properties           mProp;

    // back camera shooting mode order
    LinkedHashSet<Integer> mBackCameraDefaultShootingModeOrderList;
    /**
     * Holds the order string last read or written by setBackCameraShootingModeOrder.
     */
    private String mBackCameraShootingModeOrder;

    private final int mMode;
    private final long mMaxMmsSize;
    
    public static final int CAPTURE_MODE_SINGLE = 1;
    public static final int CAPTURE_MODE_MULTI = 2;
    public static final int CAPTURE_MODE_MULTI_CAPTURING = 3;
    public static final int CAPTURE_MODE_LOAD_IMAGE = 4;
    public static final int QUALITY_FOR_FIXED_BURST = 3;


    /**
     * Sets each field to a fixed starting value and keeps the activity. Preferences are not opened
     * here; the store is built the first time any getter or setter calls getPreferences.
     */
    public CameraSettings(OCR activityContext) {
        mMode = 0;
        mCameraId = 0;
        mCameraMode = 0;
        mShootingMode = 0;
        mPreShootingMode = 0;
        mPreShootingModeByChanging = 0;
        mSaveProModeCustom = SAVE_AS_CUSTOM_1;
        mObservers = new ArrayList<OnCameraSettingsChangedObserver>();
        mViewModePreview = DEFAULT_VIEW_MODE;
        mDataWarningType = 0;
        mZoomValue = DEFAULT_ZOOM_VALUE;
        mTorchLight = TORCH_LIGHT_OFF;
        mCallStatus = CALL_STATUS_OFF;
        mVideocallPresetSelected = false;
        mMaxMmsSize = -1;
        mBackCameraShootingModeOrder = DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER;
        mBackCameraDefaultShootingModeOrderList = null;
        mShootingModeName = "";
        mCameraResolutionChanged = false;
        mFontScale = DEFAULT_FONT_SCALE;
        mLowBattery = false;
        mIsTemperatureHighToUseFlash = false;
        mIsTemperatureLowToUseFlash = false;
        mIsTemperatureHighToRecord = false;
        mSettingValueList = new CopyOnWriteArrayList<CameraSettings.SettingValue>();
        mNotificationHandler = new NotificationHandler();

        mActivityContext = activityContext;
    }
    protected static final String KEY_SHOOTINGMODE_DOC_GUIDE_DIALOG_ENABLED = "pref_shootingmode_doc_guide_dialog_enabled";
    protected static final String KEY_SHOOTINGMODE_TEXT_GUIDE_DIALOG_ENABLED = "pref_shootingmode_text_guide_dialog_enabled";
    protected static final String KEY_SHOOTINGMODE_QRCODE_GUIDE_DIALOG_ENABLED = "pref_shootingmode_qrcode_guide_dialog_enabled";
    protected static final String KEY_SHOOTINGMODE_COLORPATTERN_GUIDE_DIALOG_ENABLED = "pref_shootingmode_colorpattern_guide_dialog_enabled";
    protected static final String KEY_SHOOTINGMODE_DICTIONARY_GUIDE_DIALOG_ENABLED = "pref_shootingmode_dictionary_guide_dialog_enabled";
    protected static final String KEY_QUICK_ACCESS_DIALOG_ENABLED = "pref_quick_access_dialog_enabled";
    protected static final String KEY_FACE_ZOOM_GUIDE_DIALOG_ENABLED = "pref_face_zoom_guide_dialog_enabled";
    protected static final String KEY_FIRST_LAUNCH_CAMERA = "pref_first_launch_camera_key";
    protected static final String KEY_FIRST_LAUNCH_CAMERA_BY_HOME_KEY = "pref_first_launch_camera_key_by_home_key";
    /**
     * These names are looked up in Settings.System rather than in the app's preferences, by
     * getForcedShutterSound, getDefaultCameraQuality and getDefaultStorage.
     */
    protected static final String CSC_KEY_CAMERA_FLASH = "csc_pref_camera_flash_key";
    protected static final String CSC_KEY_CAMERA_QUALITY = "csc_pref_camera_quality_key";
    protected static final String CSC_KEY_FORCED_SHUTTERSOUND = "csc_pref_camera_forced_shuttersound_key";
    protected static final String CSC_KEY_SETUP_STORAGE = "csc_pref_setup_storage_key";

    /**
     * Does work only while the current camera id is the back camera id; for any other id nothing
     * is initialized.
     */
    public void initializeCamera() {
        if (isBackCamera()) {
            initializeBackCamera();
        }
    }

    /**
     * Runs four steps in order: fixes a stored OFF focus mode, applies the stored anti-shake value
     * through the activity, updates the shooting mode button dim, and saves the back camera id,
     * which also notifies MENUID_MODE.
     */
    private void initializeBackCamera() {

        // A stored OFF focus mode is replaced with AF and saved, so the back camera does not start
        // with focus OFF. Any other stored mode is left as it is, and no focus notification is
        // sent here.
        if (getCameraFocusMode() == FOCUSMODE_OFF) {
            mFocusMode = FOCUSMODE_AF;
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_FOCUS, mFocusMode);
            editor.apply();
        }


        // Set default AntiShake
        try {
            // Each listed exception is printed and swallowed, so a failure leaves anti-shake
            // unapplied while the rest of the initialization still runs.
            mActivityContext.onCameraAntishakeSelect(getCameraAntiShake());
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
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }


        // Handle button dim.
        mActivityContext.getMenuDimController().setButtonDim(
                MENUID_SHOOTINGMODE, mShootingMode);

        // Save the current camera id.
        setCameraId(CameraHolder.instance().getBackCameraId());
    }

    /**
     * Reloads ten settings and announces each of them; zoom and shooting mode are not part of this
     * list.
     */
    public void refreshSettingValuesFromPreferences() {
        loadFromPreferences(MENUID_FLASHMODE, MENUID_CAMERA_RESOLUTION, MENUID_FOCUSMODE, MENUID_VIEWMODE,
                MENUID_SHUTTERSOUND, MENUID_STORAGE, MENUID_HDR,
                MENUID_CAMERA_ANTISHAKE, MENUID_CAMERA_QUALITY,
                MENUID_EXPOSUREMETER);
    }

    /**
     * Handles the ids in argument order. For each known id it reads the stored value into its
     * field and posts a notification, and because the handler queue delivers in order, observers
     * see the values in the same order. An unknown id, for example MENUID_ZOOM, is only logged and
     * the loop moves on to the next id.
     */
    public void loadFromPreferences(int... list) {

        for (int index : list) {
            Log.i(TAG, "loadFromPreferences - index : " + index);

            switch (index) {

            case MENUID_FLASHMODE:
                mFlashMode = getFlashMode();
                Log.i(TAG, "mFlashMode : " + mFlashMode);
                notifyCameraSettingsChanged(MENUID_FLASHMODE, mFlashMode);
                break;

            case MENUID_CAMERA_RESOLUTION:
                mResolution = getCameraResolution();
                Log.i(TAG, "mResolution : " + mResolution);
                notifyCameraSettingsChanged(MENUID_CAMERA_RESOLUTION, mResolution);
                break;

            case MENUID_FOCUSMODE:
                mFocusMode = getCameraFocusMode();
                Log.i(TAG, "mFocusMode : " + mFocusMode);
                notifyCameraSettingsChanged(MENUID_FOCUSMODE, mFocusMode);
                break;

            case MENUID_VIEWMODE:
                // getViewMode returns the field rather than reading preferences, so this case
                // re-announces the in-memory view mode.
                mViewModePreview = getViewMode();
                Log.i(TAG, "<fullview> loadFromPreferences mFullviewPreview : "
                        + mViewModePreview);
                notifyCameraSettingsChanged(MENUID_VIEWMODE, mViewModePreview);
                break;

            case MENUID_SHUTTERSOUND:
                mShutterSound = getCameraShutterSound();
                Log.i(TAG, "mShutterSound : " + mShutterSound);
                notifyCameraSettingsChanged(MENUID_SHUTTERSOUND, mShutterSound);
                break;

            case MENUID_STORAGE:
                mStorage = getStorage();
                Log.i(TAG, "mStorage : " + mStorage);
                notifyCameraSettingsChanged(MENUID_STORAGE, mStorage);
                break;

            case MENUID_HDR:
                mHDR = getCameraHDR();
                Log.i(TAG, "mHDR : " + mHDR);
                notifyCameraSettingsChanged(MENUID_HDR, mHDR);
                break;

            case MENUID_CAMERA_ANTISHAKE:
                mCameraAntiShake = getCameraAntiShake();
                Log.i(TAG, "mCameraAntiShake : " + mCameraAntiShake);
                notifyCameraSettingsChanged(MENUID_CAMERA_ANTISHAKE, mCameraAntiShake);
                break;

            case MENUID_CAMERA_QUALITY:
                mQuality = getCameraQuality();
                Log.i(TAG, "mQuality : " + mQuality);
                notifyCameraSettingsChanged(MENUID_CAMERA_QUALITY, mQuality);
                break;

            case MENUID_EXPOSUREMETER:
                mExposureMeter = getCameraExposureMeter();
                Log.i(TAG, "mExposureMeter : " + mExposureMeter);
                notifyCameraSettingsChanged(MENUID_EXPOSUREMETER, mExposureMeter);
                break;

            default:
                Log.e(TAG, "error in loadFromPreferences : " + index);
                break;
            }
        }
    }

    public void refreshCameraSettingValues() {

    }
    
    /**
     * Resets only the zoom value and announces it.
     */
    public void setSettingValuesAsDefault() {
        setSettingValuesAsDefault(MENUID_ZOOM);
    }

    public void setSettingValuesAsDefault(int... list) {

        for (int index : list) {
            switch (index) {

            case MENUID_ZOOM:
                mZoomValue = DEFAULT_ZOOM_VALUE;
                notifyCameraSettingsChanged(MENUID_ZOOM, mZoomValue);
                break;

            case MENUID_SHOOTINGMODE:
                // A camera other than the back camera keeps its current mode, but the notification
                // below is still sent with that unchanged value.
                if (isBackCamera()) {
                    mShootingMode = DEFAULT_SHOOTINGMODE;
                }
                notifyCameraSettingsChanged(MENUID_SHOOTINGMODE, mShootingMode);
                break;

            default:
                Log.e(TAG, "error in setSettingValuesAsDefault : " + index);
                break;
            }
        }
    }
    
    // The default order is a fixed list of shooting mode command ids.
    public void initializeDefaultBackCameraShootingModeOrderList() {
        // Built once per instance. The LinkedHashSet keeps insertion order, and the values match
        // settingShootingModeToCommandId for DOC, TEXT, QRCODE and COLORPATTERN, plus DICTIONARY
        // when the feature flag is set.
        if (mBackCameraDefaultShootingModeOrderList == null) {
            mBackCameraDefaultShootingModeOrderList = new LinkedHashSet<Integer>();
            mBackCameraDefaultShootingModeOrderList.add(301);
            mBackCameraDefaultShootingModeOrderList.add(303);
            mBackCameraDefaultShootingModeOrderList.add(302);
            mBackCameraDefaultShootingModeOrderList.add(305);
            if(Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY)
            {
                mBackCameraDefaultShootingModeOrderList.add(304);
            }
        }
    }

    public HashSet<Integer> getDefaultBackCameraShootingModeOrder() {
        // Returns a copy, so callers cannot change the internal list. The list must already be
        // built, because the copy constructor throws on null.
        return new LinkedHashSet<Integer>(mBackCameraDefaultShootingModeOrderList);
    }

    public void setDefaultBackCameraShootingModeOrder() {
        initializeDefaultBackCameraShootingModeOrderList();
        // The field is static, so rebuilding it here changes the fallback for every instance. Each
        // id gets a trailing comma: without the dictionary mode the result is "301,303,302,305,",
        // and with it "301,303,302,305,304,".
        DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER = "";
        for (Integer item : mBackCameraDefaultShootingModeOrderList) {
            DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER += item + ",";
        }
        Log.v(TAG, "DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER : " + DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER);
    }

    /**
     * Registered in getPreferences but takes no action; the setters send their own notifications.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }
    
    public ComboPreferences getPreferences() {
        // The store is created once and then reused. Assigning mPreferences before calling
        // getCameraIdFromPreferences matters, because that method calls getPreferences again and
        // would otherwise recurse; that inner call now finds the field set and returns it.
        if (mPreferences == null) {
            mPreferences = new ComboPreferences(mActivityContext);
            mPreferences.registerOnSharedPreferenceChangeListener(this);
            mCameraId = getCameraIdFromPreferences();

            mPreferences.setLocalId(mActivityContext, mCameraId);
        }

        return mPreferences;
    }

    /**
     * Returns defValue when the value stored under the key has another type, because
     * SharedPreferences.getInt throws ClassCastException in that case.
     */
    private int getIntPreference(String key, int defValue) {
        try {
            return getPreferences().getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getCameraIdFromPreferences() {
        // The id is stored as a string, so it is parsed here. A stored text that is not a number
        // throws NumberFormatException, and a missing key yields 0.
        return Integer.parseInt(getPreferences().getString(KEY_CAMERA_ID, "0"));
    }

    public void setCameraId(int cameraId) {
        setCameraId(cameraId, true);
    }

    /**
     * An id of -1 is logged and rejected before anything is written. Otherwise the id is saved as
     * a string, the store's local id is switched, the field is updated, and MENUID_MODE is
     * announced whatever the camera mode does.
     */
    public void setCameraId(int cameraId, boolean withChangeMode) {
        if (cameraId == -1) {
            Log.e(TAG, "setCameraId - wrong camera id : " + cameraId);
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
        editor.apply();

        getPreferences().setLocalId(mActivityContext, cameraId);
        mCameraId = cameraId;

        // Only the back camera, and only when withChangeMode is true, requests rear mode. Since
        // mCameraMode starts as CAMERA_MODE_REAR (0), setCameraMode usually returns early, and no
        // mode notification or activity callback follows.
        if (withChangeMode && cameraId == CameraHolder.instance().getBackCameraId()) {
            setCameraMode(CAMERA_MODE_REAR);
        }

        notifyCameraSettingsChanged(MENUID_MODE, cameraId);

    }

    /**
     * Compares the argument with the back camera id and sets rear mode quietly, with no
     * notification, activity callback or button dim, unlike setCameraMode.
     */
    public void initializeCameraMode(int camera_mode) {
        if (camera_mode == CameraHolder.instance().getBackCameraId()) {
            mCameraMode = CAMERA_MODE_REAR;
        }
    }

    public boolean isBackCamera() {
        return (getCameraId() == CameraHolder.instance().getBackCameraId());
    }

    public int getCameraMode() {
        return mCameraMode;
    }

    /**
     * Returns early when the mode is unchanged. Otherwise it notifies observers, lets the activity
     * react, and then updates the camera mode button dim.
     */
    private void setCameraMode(int camera_mode) {
        if (mCameraMode == camera_mode)
            return;

        Log.v(TAG, "setCameraMode " + camera_mode);
        mCameraMode = camera_mode;
        notifyCameraSettingsChanged(MENUID_CAMERA_MODE, mCameraMode);

        mActivityContext.handleCameraModeChanged(camera_mode);
        mActivityContext.getMenuDimController().setButtonDim(MENUID_CAMERA_MODE,
                mCameraMode);
    }

    /**
     * Both branches return DEFAULT_SHOOTINGMODE (DOC), so the result does not depend on the
     * camera.
     */
    public int getDefaultShootingMode() {
        if (isBackCamera()) {
            return DEFAULT_SHOOTINGMODE;
        }

        return DEFAULT_SHOOTINGMODE;
    }

    /**
     * Reads KEY_OCR_MODE, falling back to DOC, rather than returning mShootingMode. When the
     * dictionary feature is off, a stored DICTIONARY (4) is reported as DOC, and
     * setShootingMode(DOC) is called, which persists and announces DOC unless mShootingMode is
     * already DOC.
     */
    public int getShootingMode() {

        int currentMode = DEFAULT_SHOOTINGMODE; 
        currentMode = getPreferences().getInt(KEY_OCR_MODE,
                    getDefaultShootingMode());
        
        if (!Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
            if (currentMode == SHOOTINGMODE_DICTIONARY) {
                setShootingMode(SHOOTINGMODE_DOC);
                currentMode = SHOOTINGMODE_DOC;
            }
        }
        return currentMode;
    }

    public String getShootingModeName() {
        return mShootingModeName;
    }
    
   

    /**
     * A null name is stored as an empty string. The change is never treated as exiting, so the
     * activity is told about it when GL is ready.
     */
    public void setShootingMode(int shootingmode, String shootingModeName) {
        mShootingModeName = (shootingModeName != null) ? shootingModeName : "";
        setShootingMode(shootingmode, false);
    }
    
    public void setShootingMode(int shootingmode) {
        mShootingModeName = "";
        setShootingMode(shootingmode, false);
    }
    
    /**
     * Does nothing when the mode equals mShootingMode. Otherwise it records the old mode, updates
     * the field, persists KEY_OCR_MODE, posts a notification, and, unless exiting is true, hands
     * the new mode to the activity.
     */
    public void setShootingMode(int shootingmode, boolean exiting) {
        if (mShootingMode == shootingmode) {
            return;
        }

        Log.v(TAG, "setShootingMode(" + mShootingMode + "->" + shootingmode + ")");
        // The mode being left is saved before the field is overwritten. Switching from DOC (0) to
        // QRCODE (2) leaves 0 in getPreShootingmodeByChanging.
        setPreShootingmodeByChanging(mShootingMode);

        mShootingMode = shootingmode;

        // refresh Preferences in ShootingMode Switching
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(KEY_OCR_MODE, mShootingMode);
        editor.apply();

        notifyCameraSettingsChanged(MENUID_SHOOTINGMODE, shootingmode);
        
        // With exiting true, or before GL is initialized, only the preference and the observer
        // notification take effect; the activity's handleShootingModeChanged is not called.
        if (!exiting) {
            if (mActivityContext != null) {
                // the mode change is only handled once GL is initialized
                if (!mActivityContext.isGLInitialized()) {
                    Log.v(TAG, "GL is not Initialized");
                } else {
                    mActivityContext.handleShootingModeChanged(shootingmode);
                }
            }
        }
    }

    public int getPreShootingmode() {
        return mPreShootingMode;
    }

    public void setPreShootingmode(int shootingmode) {
        Log.v(TAG, "setPreShootingmode: " + shootingmode);
        mPreShootingMode = shootingmode;
    }

    public int getPreShootingmodeByChanging() {
        return mPreShootingModeByChanging;
    }

    public void setPreShootingmodeByChanging(int shootingmode) {
        Log.v(TAG, "setPreShootingmodeByChanging: " + shootingmode);
        mPreShootingModeByChanging = shootingmode;
    }
    
    public int getFlashMode() {
        int prefFlashMode = getPreferences().getInt(KEY_FLASH, getDefaultFlashMode());

        return prefFlashMode;
    }

    public int getDefaultFlashMode() {
        return DEFAULT_FLASH;
    }

    /**
     * The comparison uses the stored value, not the old field. Low battery replaces any request
     * with OFF: with 1 stored and ON requested, flash_mode becomes 0, which differs from 1, so 0
     * is saved and announced. Requesting the value already stored returns without a notification.
     */
    public void setFlashMode(int flash_mode) {
        mFlashMode = getPreferences().getInt(KEY_FLASH, getDefaultFlashMode());
        // flash is forced off while the battery is low
        if(getLowBatteryStatus()){
            flash_mode = FLASHMODE_OFF;
        }
        if (mFlashMode == flash_mode) return;

        Log.v(TAG, "setFlashMode " + flash_mode);
        mFlashMode = flash_mode;

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(KEY_FLASH, mFlashMode);
        editor.apply();

        notifyCameraSettingsChanged(MENUID_FLASHMODE, mFlashMode);
    }
    
    public boolean getLowBatteryStatus(){
        return mLowBattery;
    }
    
    public void setLowBatteryStatus(boolean batteryStatus){
            mLowBattery = batteryStatus;
    }
    
    public int getTorchLightStatus() {
        return mTorchLight;
    }

    /**
     * Skips unchanged values. A torch change only updates the button dim and is not sent to
     * observers.
     */
    public void setTorchLightStatus(int torch_light) {
        if (mTorchLight == torch_light) return;
        mTorchLight = torch_light;
        mActivityContext.getMenuDimController().setButtonDim(TORCH_LIGHT_MODE, mTorchLight);
    }

    public int getCallStatus() {
        return mCallStatus;
    }

    /**
     * Skips unchanged values. Besides the dim update, it re-evaluates the shutter dim when the
     * base menu exists; observers are not notified.
     */
    public void setCallStatus(int call_status) {
        if (mCallStatus == call_status) return;
        mCallStatus = call_status;
        mActivityContext.getMenuDimController().setButtonDim(CALL_STATUS_MODE, mCallStatus);
        if (mActivityContext.getCameraBaseMenu() != null) {
                mActivityContext.getCameraBaseMenu().setShutterDimmedByRestriction();
        }
    }
    
    public boolean isTemperatureHighToUseFlash() {
        return mIsTemperatureHighToUseFlash;
    }

    public void setTemperatureHighToUseFlash(boolean isHighTemperature) {
        mIsTemperatureHighToUseFlash = isHighTemperature;
    }
    
    public boolean isTemperatureLowToUseFlash() {
        return mIsTemperatureLowToUseFlash;
    }

    public void setTemperatureLowToUseFlash(boolean isLowTemperature) {
        mIsTemperatureLowToUseFlash = isLowTemperature;
    }
    
    /**
     * Fixed to false; separate AF and AE handling is never reported as enabled.
     */
    public boolean isDivideAfAeEnabled() {
        return false;
    }

    public int getCameraFocusMode() {
        return getPreferences().getInt(KEY_CAMERA_FOCUS, getDefaultCameraFocusMode());
    }

    public int getDefaultCameraFocusMode() {
        return DEFAULT_BACK_CAMERA_FOCUS;
    }

    public void setCameraFocusMode(int focus_mode) {
        setCameraFocusMode(focus_mode, false);
    }

    /**
     * Saves and announces only a real change against the stored value, but the focus button dim
     * below is updated on every call, including unchanged ones.
     */
    public void setCameraFocusMode(int focus_mode, boolean savedValue) {
        mFocusMode = getPreferences().getInt(KEY_CAMERA_FOCUS, getDefaultCameraFocusMode());
        if(mFocusMode != focus_mode) {
            Log.v(TAG, "setCameraFocusMode " + focus_mode);

            mFocusMode = focus_mode;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_FOCUS, mFocusMode);
            editor.apply();
            notifyCameraSettingsChanged(MENUID_FOCUSMODE, focus_mode);
        }

        mActivityContext.getMenuDimController().setButtonDim(MENUID_FOCUSMODE,
                focus_mode);
    }

    /**
     * DOC mode uses the document resolution from Feature; every other mode uses the default
     * picture resolution.
     */
    public int getCameraResolution() {
        return getShootingMode() == SHOOTINGMODE_DOC ? getDocumentCameraResolution() : getDefaultCameraResolution();
    }

    public int getDefaultCameraResolution() {
        return CameraResolution.getResolutionID(Feature.BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION);
    }
    
    public int getDocumentCameraResolution() {
        return CameraResolution.getResolutionID(Feature.BACK_CAMERA_PICTURE_DOCUMENT_RESOLUTION);
    }
    
    /**
     * The first four modes are always supported, DICTIONARY follows the feature flag, and any
     * other value returns false.
     */
    public boolean isSupportedBackCameraShootingMode(int shootingMode) {
        switch (shootingMode) {
            case SHOOTINGMODE_DOC:
            case SHOOTINGMODE_TEXT:
            case SHOOTINGMODE_QRCODE:
            case SHOOTINGMODE_COLORPATTERN:
                return true;
            case SHOOTINGMODE_DICTIONARY:
                return Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY;
        }
        return false;
    }
    
    public int getCameraExposureMeter() {
        return getPreferences().getInt(KEY_CAMERA_EXPOSUREMETER, DEFAULT_CAMERA_EXPOSUREMETER);
    }

    /**
     * Follows the shared setter pattern: refresh the field from preferences, then save and
     * announce only when the request differs. The HDR and anti-shake setters below work the same
     * way.
     */
    public void setCameraExposureMeter(int exposure_meter) {
        mExposureMeter = getPreferences().getInt(KEY_CAMERA_EXPOSUREMETER, DEFAULT_CAMERA_EXPOSUREMETER);
        if(mExposureMeter != exposure_meter) {
            Log.v(TAG, "setExposuremeter " + exposure_meter);

            mExposureMeter = exposure_meter;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_EXPOSUREMETER, mExposureMeter);
            editor.apply();

            notifyCameraSettingsChanged(MENUID_EXPOSUREMETER, exposure_meter);
        }
    }

    public int getCameraHDR() {
        return getPreferences().getInt(KEY_CAMERA_HDR, DEFAULT_CAMERA_HDR);
    }

    public void setCameraHDR(int hdr_mode) {
        mHDR = getPreferences().getInt(KEY_CAMERA_HDR, DEFAULT_CAMERA_HDR);
        if(mHDR != hdr_mode) {
            Log.v(TAG, "setCameraHDR " + hdr_mode);

            mHDR = hdr_mode;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_HDR, mHDR);
            editor.apply();

            notifyCameraSettingsChanged(MENUID_HDR, hdr_mode);
        }
    }

    public int getCameraAntiShake() {
        return getPreferences().getInt(KEY_CAMERA_ANTISHAKE, DEFAULT_CAMERA_ANTISHAKE);
    }

    public void setCameraAntiShake(int antishake) {
        mCameraAntiShake = getPreferences().getInt(KEY_CAMERA_ANTISHAKE, DEFAULT_CAMERA_ANTISHAKE);
        if(mCameraAntiShake != antishake) {
            Log.v(TAG, "setAntishake " + antishake);

            mCameraAntiShake = antishake;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_ANTISHAKE, mCameraAntiShake);
            editor.apply();

            notifyCameraSettingsChanged(MENUID_CAMERA_ANTISHAKE, antishake);
        }
    }

    public int getCameraQuality() {
        return getPreferences().getInt(KEY_CAMERA_QUALITY, DEFAULT_CAMERA_QUALITY);
    }

    /**
     * Unlike the other setters, this one calls handleNotification directly instead of posting a
     * message. Observers therefore run on the calling thread at once when the request queue is
     * empty; otherwise the change waits in the pending list.
     */
    public void setCameraQuality(int quality) {
        mQuality = getPreferences().getInt(KEY_CAMERA_QUALITY, DEFAULT_CAMERA_QUALITY);
        if(mQuality != quality) {
            Log.v(TAG, "setCameraQuality " + quality);

            mQuality = quality;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_QUALITY, mQuality);
            editor.apply();

            handleNotification(MENUID_CAMERA_QUALITY, quality);
        }
    }
    
    /**
     * Reads a system-wide setting rather than an app preference. It returns OFF when the activity
     * has been cleared or there is no content resolver.
     */
    public int getForcedShutterSound() {
        int forcedShutterSound = FORCED_SHUTTER_SOUND_OFF;
        if (mActivityContext == null) {
            return forcedShutterSound;
        }

        ContentResolver resolver = mActivityContext.getContentResolver();
        if (resolver != null) {
            forcedShutterSound = Settings.System.getInt(resolver, CSC_KEY_FORCED_SHUTTERSOUND, FORCED_SHUTTER_SOUND_OFF);
        }

        Log.v(TAG, "getForcedShutterSound: " + forcedShutterSound);

        return forcedShutterSound;
    }
    
    /**
     * The value is stored as a boolean and converted through Util. Nothing stored means the
     * default of 1, which becomes true and comes back as 1.
     */
    public int getCameraShutterSound() {
        return Util.changeBooleanToInt(
                getPreferences().getBoolean(KEY_CAMERA_SHUTTERSOUND,
                        Util.changeIntToBoolean(DEFAULT_CAMERA_SHUTTERSOUND)));
    }

    public void setCameraShutterSound(int shuttersound) {
        // When the system forces the shutter sound, every request is ignored, including a request
        // to turn it on, and no notification is sent.
        if (getForcedShutterSound() == FORCED_SHUTTER_SOUND_ON) {
            Log.v(TAG, "In this model, shutter sound must be playbacked");
            return;
        }

        mShutterSound = Util.changeBooleanToInt(
                getPreferences().getBoolean(KEY_CAMERA_SHUTTERSOUND,
                        Util.changeIntToBoolean(DEFAULT_CAMERA_SHUTTERSOUND)));
        if(mShutterSound != shuttersound) {
            Log.v(TAG, "setCameraShutterSound " + shuttersound);

            mShutterSound = shuttersound;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_CAMERA_SHUTTERSOUND,
                    Util.changeIntToBoolean(mShutterSound));
            editor.apply();

            notifyCameraSettingsChanged(MENUID_SHUTTERSOUND, shuttersound);
        }



    }

    public int getZoomValue() {
        return mZoomValue;
    }

    /**
     * Zoom is held only in memory, never in preferences, and is announced only when it changes.
     */
    public void setZoomValue(int zoom_value) {
        if(mZoomValue != zoom_value) {
            Log.v(TAG, "setZoomValue " + zoom_value);
            mZoomValue = zoom_value;

            notifyCameraSettingsChanged(MENUID_ZOOM, zoom_value);

        }
    }

    /**
     * Announces the value even when it equals the current zoom, so observers can be refreshed on
     * demand.
     */
    public void setZoomValueForced(int zoom_value){
        Log.v(TAG, "setZoomValueForced " + zoom_value);
        mZoomValue = zoom_value;
        notifyCameraSettingsChanged(MENUID_ZOOM, zoom_value);
    }


    /**
     * Resets the zoom quietly; observers are not notified, unlike
     * setSettingValuesAsDefault(MENUID_ZOOM).
     */
    public void resetZoomValue() {
        Log.v(TAG, "resetZoomValue");
        mZoomValue = DEFAULT_ZOOM_VALUE;
    }

    /**
     * The default comes from a system setting, falling back to QUALITY_SUPERFINE (0).
     * resetCameraGlobalSettings uses it as the value to restore.
     */
    public int getDefaultCameraQuality() {

        Context appContext = mActivityContext;
        int quality = DEFAULT_CAMERA_QUALITY;

        ContentResolver defaultProvider = appContext.getContentResolver();

        quality = Settings.System.getInt(defaultProvider, CSC_KEY_CAMERA_QUALITY, DEFAULT_CAMERA_QUALITY);

        Log.v(TAG, "getDefaultCameraQuality: " + quality);

        return quality;
    }

    /**
     * Reads the system-wide default storage, falling back to STORAGE_PHONE when there is no
     * activity or the setting is missing.
     */
    public int getDefaultStorage() {
        Context appContext = mActivityContext;
        if (appContext != null) {


            ContentResolver defaultProvider = appContext.getContentResolver();


            int storage = Settings.System.getInt(defaultProvider, CSC_KEY_SETUP_STORAGE,
                    DEFAULT_SETUP_STORAGE);


            return storage;
        }
    
        return DEFAULT_SETUP_STORAGE;
    }
    
    /**
     * A stored preference wins; the system default is used only when nothing is stored under
     * KEY_SETUP_STORAGE.
     */
    public int getStorage() {
        return getPreferences().getInt(KEY_SETUP_STORAGE, getDefaultStorage());
    }

    /**
     * Static, so it works without a CameraSettings instance. It reads the app's default
     * SharedPreferences file directly instead of the ComboPreferences store, and a null context
     * gives STORAGE_PHONE.
     */
    public static int getStorage(Context context) {

        if (context == null) {
            Log.e(TAG, "getStorage : context is null! => return STORAGE_PHONE");
            return STORAGE_PHONE;
        }

        SharedPreferences shredPref = PreferenceManager.getDefaultSharedPreferences(context);
        int default_storage = shredPref.getInt(KEY_SETUP_STORAGE, STORAGE_PHONE);
        return default_storage;
    }

    /**
     * On a real change it saves, announces, and asks the activity to refresh its storage status
     * and remaining-shot counter.
     */
    public void setStorage(int storage) {
        mStorage = getPreferences().getInt(KEY_SETUP_STORAGE, getDefaultStorage());
        if(mStorage != storage) {
            Log.v(TAG, "setStorage " + storage);

            mStorage = storage;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_SETUP_STORAGE, mStorage);
            editor.apply();
            notifyCameraSettingsChanged(MENUID_STORAGE, storage);
            mActivityContext.setDefaultStorageStatus();
            mActivityContext.updateRemainCounter();
        }
        // The dim update runs whenever phone storage is requested, changed or not; a request for
        // STORAGE_MMC never updates the dim here.
        if(storage == STORAGE_PHONE) {
            mActivityContext.getMenuDimController().setButtonDim(MENUID_STORAGE,
                    storage);
        }
    }
    
    public int getDataWarningType() {
        return this.mDataWarningType;
    }

    public void setDataWarningType(int mode) {
        Log.v(TAG, "setDataWarningType : " + mode);
        this.mDataWarningType = mode;
    }

    public int getViewMode() {
        return mViewModePreview;
    }

    /**
     * Compares against the in-memory field rather than the stored value, then saves and announces
     * a change. Nothing in this class reads KEY_CAMERA_VIEWMODE back.
     */
    public void setViewMode(int enabled) {
        if(mViewModePreview != enabled) {
            Log.v(TAG, "setViewMode " + enabled);

            mViewModePreview = enabled;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_VIEWMODE, mViewModePreview);
            editor.apply();
            notifyCameraSettingsChanged(MENUID_VIEWMODE, mViewModePreview);

        }
    }

    /**
     * ArrayList allows duplicates, so an observer registered twice receives every change twice,
     * and one unregister call removes only one of the two entries.
     */
    public void registerCameraSettingsChangedObserver(OnCameraSettingsChangedObserver o) {
        synchronized(mObservers) {
            mObservers.add(o);
        }
    }

    public void unregisterCameraSettingsChangedObserver(OnCameraSettingsChangedObserver o) {
        synchronized(mObservers) {
            mObservers.remove(o);
        }
    }

    /**
     * Asynchronous: the pair travels in the message's arg1 and arg2 and reaches handleNotification
     * only when the handler's thread processes the message.
     */
    public void notifyCameraSettingsChanged(int menuid, int modeid) {
        Message msg = mNotificationHandler.obtainMessage(CAMERA_SETTINGS_NOTIFICATION, menuid, modeid);

        mNotificationHandler.sendMessage(msg);
    }

    /**
     * With sync true the pair goes straight into handleNotification on the calling thread,
     * skipping the message queue.
     */
    protected void notifyCameraSettingsChanged(int menuid, int modeid, boolean sync) {
        if (sync) {
            handleNotification(menuid, modeid);
        } else {
            notifyCameraSettingsChanged(menuid, modeid);
        }
    }

    /**
     * The deferred delivery path used by onEmptyRequestQueue. It hands every pending pair, oldest
     * first, to every observer, then clears the list; observers run while both this object's lock
     * and the observer list's lock are held.
     */
    private synchronized void handleNotification() {
        if (mSettingValueList.size() > 0) {
            for (SettingValue item : mSettingValueList) {
                synchronized(mObservers) {
                    Iterator<OnCameraSettingsChangedObserver> iter = mObservers.iterator();
                    while (iter.hasNext()) {
                        OnCameraSettingsChangedObserver observer = iter.next();
                        observer.onCameraSettingsChanged(item.mMenuid, item.mModeid);
                    }
                }
            }
            mSettingValueList.clear();
        }
    }

    /**
     * Always adds the pair first. Delivery happens only when the activity, its engine and the
     * request queue all exist and the queue size is at most zero. With two queued requests, for
     * example, the pair waits for onEmptyRequestQueue, and after clear() the pairs keep waiting
     * because the activity is gone.
     */
    protected synchronized void handleNotification(int menuid, int modeid) {
        mSettingValueList.add(new SettingValue(menuid, modeid));

        // pending values are delivered once the request queue is empty
        if (mActivityContext != null &&
            mActivityContext.getEngine() != null &&
            mActivityContext.getEngine().getRequestQueue() != null &&
            mActivityContext.getEngine().getRequestQueue().getSize() <= 0) {
            for (SettingValue item : mSettingValueList) {
                synchronized(mObservers) {
                    Iterator<OnCameraSettingsChangedObserver> iter = mObservers.iterator();
                    while (iter.hasNext()) {
                        OnCameraSettingsChangedObserver observer = iter.next();
                        observer.onCameraSettingsChanged(item.mMenuid, item.mModeid);
                    }
                }
            }
            mSettingValueList.clear();
        }
    }

    /**
     * Counts only posted messages the handler has not yet processed; pairs waiting in
     * mSettingValueList are not included.
     */
    protected boolean isNotificationExist() {
        return mNotificationHandler.hasMessages(CAMERA_SETTINGS_NOTIFICATION);
    }

    /**
     * Maps a menu id to its parameter name; ids without a name, such as MENUID_STORAGE, give
     * "unknown".
     */
    public static String getModeString(int modeindex) {
        String modestring;
        switch (modeindex) {
            case MENUID_CAMERA_MODE:
                modestring = "camera_id";
                break;
            case MENUID_SHOOTINGMODE:
                modestring = "shot-mode";
                break;
            case MENUID_SCENEMODE:
                modestring = "scene-mode";
                break;
            case MENUID_FLASHMODE:
                modestring = "flash-mode";
                break;
            case MENUID_CAMERA_RESOLUTION:
                modestring = "picture-size";
                break;
            case MENUID_FOCUSMODE:
                modestring = "focus-mode";
                break;
            case MENUID_EXPOSUREMETER:
                modestring = "metering";
                break;
            case MENUID_ZOOM:
                modestring = "zoom";
                break;
            case MENUID_HDR:
                modestring = "rt-hdr";
                break;
            case MENUID_CAMERA_ANTISHAKE:
                modestring = "anti-shake";
                break;
            case MENUID_CAMERA_QUALITY:
                modestring = "jpeg-quality";
                break;
            default:
                modestring = "unknown";
                break;
        }
        return modestring;
    }

    public static String getSceneModeString(int scenemode) {
        String mode_name;

        switch(scenemode) {
            case CameraSettings.SCENEMODE_NONE:
                mode_name = "auto";
                break;
            case CameraSettings.SCENEMODE_NIGHT:
                mode_name = "night";
                break;
            case CameraSettings.SCENEMODE_SPORTS:
                mode_name = "sports";
                break;
            case CameraSettings.SCENEMODE_AQUA:
                mode_name = "aqua_scn";
                break;
            default:
                mode_name = "auto";
                break;
        }

        return mode_name;
    }

    /**
     * FLASHMODE_ON maps to "torch" rather than "on", and any unknown value is treated as "off".
     */
    public static String getFlashModeString(int flash) {
        String mode_name;

        switch(flash) {
            case CameraSettings.FLASHMODE_OFF :
                mode_name = "off";
                break;
            case CameraSettings.FLASHMODE_ON:
                mode_name = "torch";
                break;
            default:
                mode_name = "off";
                break;
        }

        return mode_name;
    }

    /**
     * FOCUSMODE_OFF maps to "infinity", and unknown values fall back to "auto", the same result as
     * FOCUSMODE_AF.
     */
    public static String getFocusModeString(int focusmode) {
        String mode_name;

        switch(focusmode) {
            case CameraSettings.FOCUSMODE_OFF :
                mode_name = "infinity";
                break;
            case CameraSettings.FOCUSMODE_AF:
                mode_name = "auto";
                break;
            case FOCUSMODE_CONTINUOUS_VIDEO:
                mode_name = "continuous-video";
                break;
            case FOCUSMODE_CONTINUOUS_PICTURE:
                mode_name = "continuous-picture";
                break;
            case FOCUSMODE_OBJECT_TRACKING_PICTURE:
                mode_name = "object-tracking-picture";
                break;
            case FOCUSMODE_OBJECT_TRACKING_VIDEO:
                mode_name = "object-tracking-video";
                break;
            default:
                mode_name = "auto";
                break;
        }

        return mode_name;
    }

    public static String getExposuremeterString(int meter) {
        String mode_name;

        switch(meter) {
            case CameraSettings.EXPOSUREMETER_CENTER:
                mode_name = "center";
                break;
            case CameraSettings.EXPOSUREMETER_SPOT:
                mode_name = "spot";
                break;
            case CameraSettings.EXPOSUREMETER_MATRIX:
                mode_name = "matrix";
                break;
            default:
                mode_name = "center";
                break;
        }

        return mode_name;
    }

    /**
     * Same input values as getExposuremeterString, but every result has a "weighted-" prefix, and
     * unknown values give "weighted-center".
     */
    public static String getTouchMeteringModeString(int meter) {
        String mode_name;

        switch(meter) {
            case CameraSettings.EXPOSUREMETER_CENTER:
                mode_name = "weighted-center";
                break;
            case CameraSettings.EXPOSUREMETER_SPOT:
                mode_name = "weighted-spot";
                break;
            case CameraSettings.EXPOSUREMETER_MATRIX:
                mode_name = "weighted-matrix";
                break;
            default:
                mode_name = "weighted-center";
                break;
        }

        return mode_name;
    }

    public static String getCameraHDRString(int hdr) {
        String mode_name;

        switch(hdr) {
            case CameraSettings.HDR_OFF:
                mode_name = "off";
                break;
            case CameraSettings.HDR_AUTO:
                mode_name = "auto";
                break;
            case CameraSettings.HDR_ON:
                mode_name = "on";
                break;
            default:
                mode_name = "off";
                break;
        }

        return mode_name;
    }

    /**
     * Turns a quality choice into a JPEG quality number: SUPERFINE gives 96, FINE 92, NORMAL 40,
     * QUALITY_FOR_FIXED_BURST 90, and any other value 96.
     */
    public static int getQualityValue(int quality) {
        int quality_value = 96;

        switch (quality) {
        case QUALITY_SUPERFINE:
            quality_value = 96;
            break;
        case QUALITY_FINE:
            quality_value = 92;
            break;
        case QUALITY_NORMAL:
            quality_value = 40;
            break;
        case QUALITY_FOR_FIXED_BURST:
            quality_value = 90;
            break;
        default:
            quality_value = 96;
            break;
        }

        return quality_value;
    }
    
    /**
     * Always returns DEFAULT_SHOOTINGMODE, whatever mode is passed in.
     */
    public int getShootingModeValueForISPset(int shootingmode) {
        return DEFAULT_SHOOTINGMODE;
    }
    
    /**
     * Returns its input unchanged.
     */
    public double getTimeLapseFps(double sensorInputFps) {
        return sensorInputFps;
    }
    
    /**
     * One pending change notification, kept in mSettingValueList until it is delivered.
     */
    public static class SettingValue {

        public int mMenuid;
        public int mModeid;

        public SettingValue(int menuid, int modeid) {
            mMenuid = menuid;
            mModeid = modeid;
        }
    }

    /**
     * Reacts only to CAMERA_SETTINGS_NOTIFICATION and ignores any other message code.
     */
    protected class NotificationHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_SETTINGS_NOTIFICATION:
                    handleNotification(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    /**
     * Runs on the handler's thread for posted changes, or on the caller's thread for synchronous
     * ones and for onEmptyRequestQueue.
     */
    public interface OnCameraSettingsChangedObserver {
        void onCameraSettingsChanged(int menuid, int modeid);
    }
    
    /**
     * Looks up the localized title of a mode; unknown modes give an empty string.
     */
    public String getShootingModeResourceString(int shootingmode) {
        String title = "";

        switch (shootingmode) {
            case SHOOTINGMODE_DOC:
                title = mActivityContext.getString(R.string.SM_DOC);
                break;
            case SHOOTINGMODE_TEXT:
                title = mActivityContext.getString(R.string.SM_TEXT);
                break;
            case SHOOTINGMODE_QRCODE:
                title = mActivityContext.getString(R.string.SM_QRCODE);
                break;
            case SHOOTINGMODE_COLORPATTERN:
                title = mActivityContext.getString(R.string.SM_COLORPATTERN);
                break;
            case SHOOTINGMODE_DICTIONARY:
                title = mActivityContext.getString(R.string.SM_DICTIONARY);
                break;
        }
        return title;
    }
    
    public String getShootingModeResourceString() {
        return getShootingModeResourceString(mShootingMode);
    }

    /**
     * These command ids are the same values used in the default shooting mode order; an unknown
     * mode gives 0.
     */
    public static int settingShootingModeToCommandId(int shootingMode) {
        int cmd = 0;

        switch (shootingMode) {
        case SHOOTINGMODE_DOC:
            cmd = 301;
            break;
        case SHOOTINGMODE_TEXT:
            cmd = 303;
            break;
        case SHOOTINGMODE_QRCODE:
            cmd = 302;
            break;
        case SHOOTINGMODE_COLORPATTERN:
            cmd = 305;
            break;
        case SHOOTINGMODE_DICTIONARY:
            cmd = 304;
            break;
        }
        return cmd;
    }

    /**
     * True only for this fixed set of keys. The key is dereferenced, so a null key throws
     * NullPointerException.
     */
    public static boolean isGlobal(String key) {
        return (key.equals(KEY_CAMERA_ID)
                || key.equals(KEY_SETUP_STORAGE)
                || key.equals(KEY_CAMERA_QUALITY)
                || key.equals(KEY_CAMERA_SHUTTERSOUND)
                || key.equals(KEY_FACE_ZOOM_GUIDE_DIALOG_ENABLED)
                || key.equals(KEY_SHOOTINGMODE_DOC_GUIDE_DIALOG_ENABLED)
                || key.equals(KEY_SHOOTINGMODE_TEXT_GUIDE_DIALOG_ENABLED)
                || key.equals(KEY_SHOOTINGMODE_QRCODE_GUIDE_DIALOG_ENABLED)
                || key.equals(KEY_QUICK_ACCESS_DIALOG_ENABLED)
                || key.equals(KEY_CAMERA_TOUCH_TO_CAPTURE)
                || key.equals(KEY_CAMERA_HDR) || key.equals(KEY_SETUP_DATA_CHECK)
                || key.equals(KEY_CAMERA_QUICKMENU_STATE)
                || key.equals(KEY_FIRST_LAUNCH_CAMERA)
                || key.equals(KEY_FIRST_LAUNCH_CAMERA_BY_HOME_KEY)
                || key.equals(KEY_CHANGE_STORAGE_SETTING_DIALOG_ENABLED)
                );
    }


    /**
     * Restores the default storage and then has the activity re-check storage based on whether
     * external storage is mounted.
     */
    private void resetCommonGlobalSettings() {
        setStorage(getDefaultStorage());
        mActivityContext.checkStorage(StorageUtils
                .isStorageMounted());
    }

    /**
     * Each call goes through the normal setter, so only values that actually change are saved, and
     * quality, shutter sound and HDR announce their changes.
     */
    private void resetCameraGlobalSettings() {
        setCameraQuality(getDefaultCameraQuality());
        setCameraShutterSound(DEFAULT_SHUTTERSOUND);
        setCameraHDR(DEFAULT_CAMERA_HDR);
        resetShootingModeGuideDialog();
        setSideQuickMenuState(DEFAULT_QUICKMENU_STATE);
    }


    public void setVideocallPresetSelected(boolean preset) {
        mVideocallPresetSelected = preset;
    }

    public boolean isVideocallPresetSelected() {
        return mVideocallPresetSelected;
    }

    /**
     * Order matters: the default string must be built first, because it is empty until
     * setDefaultBackCameraShootingModeOrder runs.
     */
    public void resetShootingModeOrder() {
        setDefaultBackCameraShootingModeOrder();
        setBackCameraShootingModeOrder(DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER);
    }

    public void resetObservers() {
        synchronized(mObservers) {
            mObservers.clear();
        }
    }

    /**
     * After this, the activity reference is null; setShootingMode then skips the activity
     * callback, and handleNotification keeps changes pending instead of delivering them.
     */
    public void clear() {
        resetObservers();
        mActivityContext = null;
    }
    
    /**
     * Builds the default order first if needed, so the fallback string is not empty when nothing
     * is stored.
     */
    public String getBackCameraShootingModeOrder() {
        if(mBackCameraDefaultShootingModeOrderList == null){
            // build the default order on first use
            setDefaultBackCameraShootingModeOrder();
        }
        return getPreferences().getString(KEY_BACK_CAMERA_SHOOTING_MODE_ORDER,
                DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER);
    }
    
    /**
     * Writes only when the order differs from the stored one, and uses commit, which saves
     * synchronously, unlike the apply calls elsewhere in this class.
     */
    public void setBackCameraShootingModeOrder(String mode) {
        mBackCameraShootingModeOrder = getPreferences().getString(KEY_BACK_CAMERA_SHOOTING_MODE_ORDER,
                DEFAULT_BACK_CAMERA_SHOOTING_MODE_ORDER);
        if (!mBackCameraShootingModeOrder.equals(mode)) {
            Log.v(TAG, "setBackCameraShootingModeOrder " + mode);

            mBackCameraShootingModeOrder = mode;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(KEY_BACK_CAMERA_SHOOTING_MODE_ORDER,
                    mBackCameraShootingModeOrder);
            editor.commit();
        }
    }
    
    /**
     * True for every capture mode except CAPTURE_MODE_SINGLE, so with the default multi mode it
     * returns true.
     */
    public boolean doNotResumeContinousAFOnPictureTaken() {
        if (getCaptureMode() == CAPTURE_MODE_SINGLE) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * True for any stored focus mode other than OFF, including plain AF (1).
     */
    public boolean isContinuousAFEnabled() {
        return getCameraFocusMode() != FOCUSMODE_OFF;
    }

    /**
     * Every listed mode, and any other value, returns false; needToLockAWB below gives the same
     * results.
     */
    public boolean needToLockAEAWB() {
        switch (getShootingMode()) {
        case SHOOTINGMODE_DOC:
            return false;
        case SHOOTINGMODE_TEXT:
            return false;
        case SHOOTINGMODE_QRCODE:
            return false;
        case SHOOTINGMODE_COLORPATTERN:
            return false;
        case SHOOTINGMODE_DICTIONARY:
            return false;
        }
        return false;
    }

    public boolean needToLockAWB() {
        switch (getShootingMode()) {
        case SHOOTINGMODE_DOC:
            return false;
        case SHOOTINGMODE_TEXT:
            return false;
        case SHOOTINGMODE_QRCODE:
            return false;
        case SHOOTINGMODE_COLORPATTERN:
            return false;
        case SHOOTINGMODE_DICTIONARY:
            return false;
        }
        return false;
    }

    public boolean isZoomAvailable() {
        return true;
    }    
    
    /**
     * Progress selects an entry in the table: 0 gives 60, 12 gives 100, and 92 gives 10000.
     * Negative values and values of 93 or more return 0.
     */
    public static int getManualFocusValue(int progress) {
        int focusValue = 0;
        if (progress >= 0 && progress < mFocusDistanceArray.length)
            focusValue = mFocusDistanceArray[progress];
        return focusValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches createFromParcel reading nothing and returning the shared
     * instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
    
    public int getCaptureMode() {
        Log.v(TAG, "getCaptureMode : " + mCaptureMode);
        return mCaptureMode;
    }
    
    public void setCaptureMode(int captureMode) {
        Log.v(TAG, "setCaptureMode : " + getCaptureMode() + " -> " + captureMode);
        mCaptureMode = captureMode;
    }
    
    public float getFontScale() {
        return mFontScale;
    }
    
    /**
     * Only an upper limit is applied: 1.5 becomes 1.2, while 0.8, or even a negative value, is
     * stored unchanged.
     */
    public void setFontScale(float fontScale) {
        if(fontScale > MAX_FONT_SCALE)
            mFontScale = MAX_FONT_SCALE;
        else
            mFontScale = fontScale;
    }
    
    /**
     * Returns the guide-dialog key for a mode, or an empty string for an unknown mode.
     */
    public String getShootingModeDialogEnabledKey(int shootingMode) {
        String pref = "";
        switch (shootingMode) {
            case SHOOTINGMODE_DOC:
                pref = KEY_SHOOTINGMODE_DOC_GUIDE_DIALOG_ENABLED;
                break;
            case SHOOTINGMODE_TEXT:
                pref = KEY_SHOOTINGMODE_TEXT_GUIDE_DIALOG_ENABLED;
                break;
            case SHOOTINGMODE_QRCODE:
                pref = KEY_SHOOTINGMODE_QRCODE_GUIDE_DIALOG_ENABLED;
                break;
            case SHOOTINGMODE_COLORPATTERN:
                pref = KEY_SHOOTINGMODE_COLORPATTERN_GUIDE_DIALOG_ENABLED;
                break;
            case SHOOTINGMODE_DICTIONARY:
                pref = KEY_SHOOTINGMODE_DICTIONARY_GUIDE_DIALOG_ENABLED;
                break;
            default:
                break;
        }
        return pref;
        
    }
    
    public boolean isShootingModeGuideDialogEnabled(int shootingMode) {
        String prefShootingMdoe = getShootingModeDialogEnabledKey(shootingMode);
        return getPreferences().getBoolean(prefShootingMdoe, true);
    }

    /**
     * An unknown mode has an empty key and is skipped; otherwise the flag is written only when it
     * differs from the stored value, whose default is true.
     */
    public void setShootingModeGuideDialogEnabled(int shootingMode, boolean enabled) {
        String prefShootingMdoe = getShootingModeDialogEnabledKey(shootingMode);
        if (!prefShootingMdoe.isEmpty() &&
                getPreferences().getBoolean(prefShootingMdoe, true) != enabled) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(prefShootingMdoe, enabled);

            editor.apply();
        }
    }

    /**
     * Re-enables only the DOC guide dialog; the flags of the other modes are left as they are.
     */
    public void resetShootingModeGuideDialog() {
        setShootingModeGuideDialogEnabled(SHOOTINGMODE_DOC, true);
    }
    
    public boolean isQuickAccessDialogEnabled() {
        return getPreferences().getBoolean(KEY_QUICK_ACCESS_DIALOG_ENABLED, true);
    }

    public void setQuickAccessDialogEnabled(boolean enabled) {
        if (getPreferences().getBoolean(KEY_QUICK_ACCESS_DIALOG_ENABLED, true) != enabled) {
            Log.v(TAG, "setQuickAccessDialog " + enabled);
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_QUICK_ACCESS_DIALOG_ENABLED, enabled);
            editor.apply();
        }
    }
    
    public boolean isFaceZoomGuideDialogEnabled() {
        return getPreferences().getBoolean(KEY_FACE_ZOOM_GUIDE_DIALOG_ENABLED, true);
    }

    public void setFaceZoomGuideDialogEnabled(boolean enabled) {
        if (getPreferences().getBoolean(KEY_FACE_ZOOM_GUIDE_DIALOG_ENABLED, true) != enabled) {
            Log.v(TAG, "setFaceZoomGuideDialogEnabled " + enabled);

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_FACE_ZOOM_GUIDE_DIALOG_ENABLED, enabled);
            editor.apply();
        }
    }
    
    public boolean isChangeStorageSettingDialogEnabled() {
        return getPreferences().getBoolean(KEY_CHANGE_STORAGE_SETTING_DIALOG_ENABLED, true);
    }

    public void setChangeStorageSettingDialogEnabled(boolean enabled) {
        if (getPreferences().getBoolean(KEY_CHANGE_STORAGE_SETTING_DIALOG_ENABLED, true) != enabled) {
            Log.v(TAG, "setChangeStorageSettingDialogEnabled " + enabled);

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_CHANGE_STORAGE_SETTING_DIALOG_ENABLED, enabled);
            editor.apply();
        }
    }
    
    /**
     * Most cases read preferences; zoom, view mode and camera mode come from fields. Ids without a
     * case return NO_VALUE.
     */
    public int getSettingValue(int menuId) {
        switch (menuId) {
            case MENUID_SHOOTINGMODE:
                return getShootingMode();
            case MENUID_FLASHMODE:
                return getFlashMode();
            case MENUID_CAMERA_RESOLUTION:
                return getCameraResolution();
            case MENUID_FOCUSMODE:
                return getCameraFocusMode();
            case MENUID_EXPOSUREMETER:
                return getCameraExposureMeter();
            case MENUID_ZOOM:
                return getZoomValue();
            case MENUID_HDR:
                return getCameraHDR();
            case MENUID_CAMERA_ANTISHAKE:
                return getCameraAntiShake();
            case MENUID_CAMERA_QUALITY:
                return getCameraQuality();
            case MENUID_SHUTTERSOUND:
                return getCameraShutterSound();
            case MENUID_STORAGE:
                return getStorage();
            case MENUID_VIEWMODE:
                return getViewMode();
            case MENUID_CAMERA_MODE:
                return getCameraMode();
        }
        return NO_VALUE;
    }

    public boolean getCameraResolutionChanged() {
        return mCameraResolutionChanged;
    }

    public void setCameraResolutionChanged(boolean cameraResolutionChanged) {
        mCameraResolutionChanged = cameraResolutionChanged;
    }

    /**
     * Asks ActivityManager for at most one running task and returns the package name of its top
     * activity, or null when the call returns null.
     */
    public String getTopActivityName() {
        ActivityManager am = (ActivityManager) mActivityContext.getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String topActivityPkgName = null;
        if (taskInfo != null) {
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            topActivityPkgName = componentInfo.getPackageName();
        }

        return topActivityPkgName;
    }



    //SideQuickMenu
    public int getSideQuickMenuState() {
        return getPreferences().getInt(KEY_CAMERA_QUICKMENU_STATE, DEFAULT_QUICKMENU_STATE);
    }

    /**
     * Writes only when the state differs from the stored value, and no observer is notified.
     */
    public void setSideQuickMenuState(int state) {
        mQuickMenuState = getPreferences().getInt(KEY_CAMERA_QUICKMENU_STATE, DEFAULT_QUICKMENU_STATE);

        if (mQuickMenuState != state) {
            Log.v(TAG, "setSideQuickMenuState" + state);

            mQuickMenuState = state;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(KEY_CAMERA_QUICKMENU_STATE, mQuickMenuState);
            editor.apply();
        }
    }


    //FirstLaunch
    public boolean getIsFirstLaunchCamera() {
        return getPreferences().getBoolean(KEY_FIRST_LAUNCH_CAMERA, true);
    }

    /**
     * Like the home-key variant below, it defaults to true when nothing is stored and writes only
     * a changed value.
     */
    public void setIsFirstLaunchCamera(boolean isfirstLaunch) {
        mIsFirstLaunchCamera = getPreferences().getBoolean(KEY_FIRST_LAUNCH_CAMERA, true);

        if (mIsFirstLaunchCamera != isfirstLaunch) {
            Log.v(TAG, "setIsFirstLaunchCamera : " + isfirstLaunch);
            mIsFirstLaunchCamera = isfirstLaunch;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_FIRST_LAUNCH_CAMERA, mIsFirstLaunchCamera);
            editor.apply();
        }
    }

    public boolean getIsFirstLaunchCameraByHomeKey() {
        return getPreferences().getBoolean(KEY_FIRST_LAUNCH_CAMERA_BY_HOME_KEY, true);
    }

    public void setIsFirstLaunchCameraByHomeKey(boolean first) {
        mIsFirstLaunchCameraByHomeKey = getPreferences().getBoolean(KEY_FIRST_LAUNCH_CAMERA_BY_HOME_KEY, true);

        if (mIsFirstLaunchCameraByHomeKey != first) {
            Log.v(TAG, "setIsFirstLaunchCameraByHomeKey : " + first);
            mIsFirstLaunchCameraByHomeKey = first;

            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(KEY_FIRST_LAUNCH_CAMERA_BY_HOME_KEY, mIsFirstLaunchCameraByHomeKey);
            editor.apply();
        }
    }

    
    /**
     * Calls equals on the constant, so a null key safely returns -1; only the storage and shutter
     * sound keys are mapped.
     */
    public static int getMenuIdByPreferenceKey(String key) {
        if (KEY_SETUP_STORAGE.equals(key))
            return MENUID_STORAGE;
        else if (KEY_CAMERA_SHUTTERSOUND.equals(key))
            return MENUID_SHUTTERSOUND;

        return -1;
    }

    /**
     * Uses the in-memory mShootingMode rather than preferences: 0 for the five known modes, -1 for
     * anything else.
     */
    public int getShootingModeType() {
        switch (mShootingMode) {
            case SHOOTINGMODE_DOC:
            case SHOOTINGMODE_TEXT:
            case SHOOTINGMODE_QRCODE:
            case SHOOTINGMODE_COLORPATTERN:
            case SHOOTINGMODE_DICTIONARY:
                return 0;
        }
        return -1;
    }

    /**
     * Called when the engine's request queue becomes empty, and delivers every notification that
     * was held back while requests were pending.
     */
    @Override
    public void onEmptyRequestQueue() {
        handleNotification();
    }
}
