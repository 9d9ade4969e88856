package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PermissionUtils;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.android.glview.GLContext;
import com.sec.android.tools.logger.StreamlineAnnotate;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;

public class OCR extends Activity implements
        ScaleGestureDetector.OnScaleGestureListener, GLContext.GLInitializeListener,
        GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener,
        SemContextListener {

    protected ViewGroup mBaseLayout;

    protected PowerManager.WakeLock mWakeLock;

    protected Handler mMainHandler;
    private final Runnable mDeleteOCRTempFolder;

    public int mMoveThreshold = 0;
    public int mAfMoveThreshold = 0;

    private boolean mIsFirstStartingAfterCreate = false;
    private AlertDialog mOCRMoblieKeyboardCoverDialog = null;
    private AudioManager mAudioManager = null;

    private boolean mIsDestroying = false;

    // Variable to check if runtime permission is checked or not.
    private boolean mIsPermissionChecked = false;
    private boolean mCheckingAppUpdate = false;

    private CommonEngine mEngine;

    private CameraOrientationEventManager mCameraOrientationEventManager = null;
    private CameraSettings mCameraSettings = new CameraSettings(this);

    protected MenuResourceDepot mMenuResourceDepot = null;

    protected int mLowBatteryWarningLevel;

    private MediaMetadataRetriever mMediaMetadataRetriever = null;

    public CameraGestureListener mCameraGestureListener = null;
    private GestureDetector mGestureDetector = null;
    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;
    private OverlayHelpManager mOverlayHelpManager;
    private int mTopMargin;
    // this variable is used for onCreate logging;
    private static int mOCRContextNum = 0;
    private static boolean mUpdateChecked = false;


    /**
     * True only for a plain launcher start: action MAIN with category LAUNCHER. An intent with no
     * categories at all returns false.
     */
    public boolean isLauncherCameraIntent() {
        Intent intent = getIntent();
        Set<String> categories = intent.getCategories();
        return categories != null
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mMenuResourceDepot is set only once onCreate passes the update and permission checks, so
        // configuration changes are ignored after either early return.
        if (mMenuResourceDepot != null) {
            // A value of 1 means the keyboard cover is mounted. Any other value dismisses the
            // cover dialog if it is still showing.
            if (newConfig.semMobileKeyboardCovered == 1) {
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
     * Uses the longer side of the visible frame, so the result does not depend on orientation.
     * Example: longer side 2220, screen_width 1920, top_margin 144 gives a spare 300 >= 144, so
     * mTopMargin becomes 144. Otherwise mTopMargin keeps its previous value.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("OCR4", "onCreate");
        super.onCreate(savedInstanceState);

        // Static, so it counts creations of every instance in the process. It is never decremented
        // here.
        mOCRContextNum++;
        StreamlineAnnotate.annotate(0, "onCreate");
        StreamlineAnnotate.marker("onCreate");
        long mLeadTime = System.currentTimeMillis();
        String versionName = "";
        int versionCode = 0;
        // Any lookup failure is swallowed, and the log then shows an empty name and code 0.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (Exception e){}
        Log.v("OCR4","OnCreate[" + mOCRContextNum + "] (version:" + versionName + "(" + versionCode + "))");

        // The update check runs at most once per process. If an update is needed, onCreate returns
        // with the engine, settings depot and wake lock still null.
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

        // Returns while the permission activity runs, before the engine exists. Later callbacks
        // must tolerate a null mEngine.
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

        mEngine.getRequestQueue().registerEmptyRequestQueueObserver(getMenuDimController());
        mEngine.getRequestQueue().registerEmptyRequestQueueObserver(mCameraSettings);

        // Re-applies the stored shooting mode before the mode manager is set up.
        mCameraSettings.setShootingMode(mCameraSettings.getShootingMode());
        setOCRShootingModeManager();

        mCameraOrientationEventManager = new CameraOrientationEventManager(getApplicationContext());
        // The SemContext listener is optional, but the engine is always registered for orientation
        // events.
        if (mCameraOrientationEventManager.isAvailableSemContextOrienatationEventListener()) {
            mCameraOrientationEventManager.setSemContextListener(this);
        }
        mCameraOrientationEventManager.registerListener(mEngine);

        if (getResources().getConfiguration().semMobileKeyboardCovered == 1) {
            Log.v("OCR4", "Mobile Keyboard mounted : finish");
            showMobileKeyboardCoverDialog();
        }

        boolean isCalling = CallState.isCalling(getApplicationContext());
        // Unless RMS is connected, a voice call that disallows the camera or any VT call shows
        // dialog 402. It then returns before the engine starts or the wake lock is created.
        if (!CallState.isRmsConnected(getApplicationContext())) {
            if (isCalling
                    && !CallState.isCameraEnabledDuringCall(mCameraSettings.getForcedShutterSound() == 1)) {
                showCameraDialog(402);
                return;
            } else if (CallState.isVTCallOngoing(getApplicationContext())) {
                showCameraDialog(402);
                return;
            }
        }

        mEngine.scheduleStartEngine();
        mEngine.scheduleSetAllParams();

        mLowBatteryWarningLevel = getBaseContext().getResources().getInteger(
                R.integer.config_lowBatteryWarningLevel);

        // Acquiring this lock turns the screen on. The screen stays on briefly after release.
        mWakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE,
                        "OCR4");

        StorageUtils.setStorageVolume(this);

        initCameraSound();

        // The density is truncated before multiplying. For example, 2.625 gives 2 * 15 = 30
        // pixels, not 39.
        mMoveThreshold = (int) getResources().getDisplayMetrics().density * 15;
        mAfMoveThreshold = (int) getResources().getDisplayMetrics().density * 10;

        if (mIsDestroying) {
            Log.e("OCR4", "onCreate mIsDestroying is true, force set to false.");
            mIsDestroying = false;
        }

        // HDR mode 2 forces exposure meter 0. HDR is written again after the meter so it ends at
        // 2.
        if(getCameraSettings().getCameraHDR() == 2) {
            getCameraSettings().setCameraExposureMeter(0);
            getCameraSettings().setCameraHDR(2);
        }

        setBroadcastCameraOpen(true);
        mIsFirstStartingAfterCreate = true;

        mCameraSettings.setFontScale(getResources().getConfiguration().fontScale);
        // Reflection failures are only printed, and creation continues without the GL view.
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

        // Without this feature, both gesture fields stay null.
        if (Feature.SUPPORT_SWIPE_MODE_MENU) {
            mCameraGestureListener = new CameraGestureListener();
            mGestureDetector = new GestureDetector(getApplicationContext(), mCameraGestureListener);
        }

        mOverlayHelpManager = new OverlayHelpManager(this, mCameraSettings);

        initIntentFilterScreenOff();
        mMultiCaptureImageDataList = new ArrayList<MultiCaptureImageData>();

        // After a settings change, saved multi-capture data is reloaded, and loaded data moves
        // capture mode 2 to 3. Otherwise the temp folder is deleted 300 ms later. The removal
        // first keeps at most one delete pending, and mMainHandler must already be set here.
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
        // Only the first creation in the process writes the feature log.
        if (mOCRContextNum == 1) {
            LoggingUtils.insertFeatureLog(OCR.this, 7200, 7300);
        } else {
            Log.e("OCRLogging", "[OCR] onCreate : mContextNum is not 1 : "+mOCRContextNum);
        }

        if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
            OCRUtils.copyDatabase(OCR.this);
        }

        mLeadTime = System.currentTimeMillis()-mLeadTime;
        Log.d("OCR4","OnCreate_end : "+mLeadTime);
        StreamlineAnnotate.end(0);
    }

    private void setFixedOrientationWindowLayoutParams(boolean enable){
        // Bit 2, value 4. It is applied only when the feature is on: enable adds it, otherwise it
        // is cleared.
        final int SEM_EXTENSION_FLAG_FIXED_ORIENTATION_LANDSCAPE = 1 << 2;
        if(Feature.UseFixedOrientationForSEP90()){
            Log.i("OCR4", "set SEM_EXTENSION_FLAG_FIXED_ORIENTATION_LANDSCAPE to main window");
            Window win = this.getWindow();
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            if(enable){
                lp.semAddExtensionFlags(SEM_EXTENSION_FLAG_FIXED_ORIENTATION_LANDSCAPE);
            }else{
                lp.semClearExtensionFlags(SEM_EXTENSION_FLAG_FIXED_ORIENTATION_LANDSCAPE);
            }
            win.setAttributes(lp);
        }
    }

    /**
     * Dialogs are tagged by the decimal id, and any dialog with the same tag is dismissed first,
     * so at most one per id is shown. If the state is already saved, show throws; the exception is
     * only printed and no dialog appears.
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

    /**
     * Same rules as the id-only overload, with a caller-supplied title and message.
     */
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
     * Does nothing when no dialog with this id exists. It is safe to call after the state is saved
     * because state loss is allowed.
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

}
