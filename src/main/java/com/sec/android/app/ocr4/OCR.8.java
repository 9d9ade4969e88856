package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.Toast;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.os.SemDvfsManager;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.recognition.DOCRecogManager;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLViewGroup;
import com.sec.android.tools.logger.StreamlineAnnotate;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity that builds the GL menu roots once GL is ready, loads the base menu on a worker thread,
 * and releases the camera, sounds, dialogs and shared recognition managers in onDestroy.
 */
public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener, GLContext.GLInitializeListener
, GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener, SemContextListener {
    /**
     * Static, so every OCR instance in the process shares it. onDestroy relies on it to decide
     * whether the shared recognition managers are released.
     */
    private static int mOCRContextNum = 0;
    protected ViewGroup mBaseLayout;
    protected MenuResourceDepot mMenuResourceDepot = null;
    protected GLContext mGLContext;
    protected GLSurfaceView mGLSurfaceView;
    protected GLViewGroup mMenuRoot;
    protected GLViewGroup mBaseMenuRoot;
    protected GLViewGroup mOverlayRoot;
    protected GLViewGroup mPopupMenuRoot;
    protected GLViewGroup mBaseIndicatorsRoot;
    protected boolean mGLInitialized = false;
    protected PowerManager.WakeLock mWakeLock;
    private boolean mLoadedImageFromGallery;
    private String mStrLoadImagePath;
    private Uri mSaveUri;
    private AlertDialog mLoadImageCanceledDialog = null;
    private AlertDialog mLoadImageDialog = null;
    private AlertDialog mOCRMoblieKeyboardCoverDialog = null;
    private AlertDialog mOCRUpdateDialog = null;
    private ProgressDialog mUpdateCheckWaitingDialog = null;
    private CameraBaseIndicators mCameraBaseIndicators = null;
    private UpdateCheckThread mUpdateCheckThread = null;
    private Toast mSecurityToast = null;
    private AudioManager mAudioManager = null;
    private boolean mIsDestroying = false;
    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();
    private BaseMenu mCameraBaseMenu = null;
    private CameraSettings mCameraSettings = new CameraSettings(this);
    private MenuDimController mMenuDimController = new MenuDimController(this);
    private Thread mBaseMenuLoadingThread;
    private Thread mCameraScreenRotationSettingThread;
    private Thread mCameraSoundLoadingThread;
    private Thread mReviewUpdateThread;
    private Thread mImageLoadThread;
    private GLRectangle mBlackRect;
    private CommonEngine mEngine = null;
    private SoundPool mCameraSoundPool;
    /**
     * Set to null in onDestroy, so any read after that fails.
     */
    private int[] mCameraSoundPoolId = new int[NUM_OF_SOUND_ID];
    private MediaMetadataRetriever mMediaMetadataRetriever = null;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;
    public CameraGestureListener mCameraGestureListener = null;
    /** Dvfs */
    private SemDvfsManager mDvfsFreqManagerForMax = null;
    private SemDvfsManager mDvfsCoreManager = null;
    private int[] supportedCPUFreqTable;
    private int[] supportedCPUCoreTable;
    ArrayList<Integer> mSecImagingSize = new ArrayList<Integer>();

    private CommonEngine.RecognitionStateChangedListener mRecogManager;
    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;

    protected Handler mMainHandler;
    Runnable mHideScaleZoomRect;
    private Runnable mModeResourceLoadingRunnable;
    BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver mHeadsetReceiver;
    private BroadcastReceiver mScreenOffReceiver;
    private BroadcastReceiver mGalleryOnLockscreenReceiver;
    protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    @Override
    protected void onDestroy() {
        Log.v("OCR4", "onDestroy");

        // Set first so callbacks still queued on mMainHandler can see that teardown has begun. The
        // base menu completion runnable checks this flag and skips onBaseMenuLoadingCompleted, and
        // onImageStoringCompleted returns early.
        mIsDestroying = true;
        mLoadedImageFromGallery = false;
        mStrLoadImagePath = null;

        // If the package lookup fails, both values keep their defaults. The exception is swallowed
        // so that a logging detail never stops teardown.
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

        // Must come before mMenuResourceDepot and mCameraBaseMenu are cleared below, because the
        // loading thread started in onGLInitialized reads and assigns both.
        waitForBaseMenuLoadingThread();

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered. Catching it lets the rest of the teardown run.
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
        
        // Listeners and queue observers are detached before the camera is closed and the engine is
        // dropped. This way the engine keeps no reference to this activity, its settings or its
        // dim controller.
        if(mEngine != null) {
            mEngine.setGuidePositionChangeListener(null);
            mEngine.setRecognitionStateChangedListener(null);
            mEngine.getRequestQueue().unregisterEmptyRequestQueueObserver(getMenuDimController());
            mEngine.getRequestQueue().unregisterEmptyRequestQueueObserver(mCameraSettings);
            mEngine.clearCaptureImageData();
            mEngine.closeCamera();
            mEngine = null;
        }

        // This reads mCameraSettings, so it has to stay above the getCameraSettings().clear() call
        // further down.
        if (mCameraSettings.getShootingMode() == 0 && isSettingChanged()) {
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

        // Finishes any activity this one started with request code 2022.
        finishActivity(2022);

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

        // The sound loading thread is joined before the pool is released, so the loader never
        // touches a released SoundPool. An interrupted join is ignored and the reference is still
        // dropped.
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

        // Releasing a reference-counted wake lock that is not held throws, so it is released only
        // while held.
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

        // Cleared after the shooting mode check above, which still needs the settings.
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

        // The dim controller is still used near the top of onDestroy, so it is cleared only near
        // the end.
        getMenuDimController().clear();
        mMenuDimController = null;

        if (mMediaMetadataRetriever != null) {
            mMediaMetadataRetriever.release();
            mMediaMetadataRetriever = null;
        }

        mMainHandler = null;

        // Guarded so the shared counter never goes below zero.
        if (mOCRContextNum >= 1) {
            mOCRContextNum--;
        }

        // Called last, after every field this class owns has been released.
        super.onDestroy();

    }

    /**
     * Low battery, high temperature and low temperature are checked in that order. Each one forces
     * flash mode 0 and shows its toast, ignoring the requested value.
     */
    public void onFlashModeMenuSelect(int value) {
        if (getCameraSettings().getLowBatteryStatus()) {
            getCameraSettings().setFlashMode(0);
            CameraToast.makeText(this, R.string.plugged_low_batt_msg, Toast.LENGTH_SHORT).show();
        } else if (getCameraSettings().isTemperatureHighToUseFlash()){
            getCameraSettings().setFlashMode(0);
            CameraToast.makeText(this, R.string.temperature_too_high_flash_off, Toast.LENGTH_SHORT).show();
        } else if (getCameraSettings().isTemperatureLowToUseFlash()) {
            getCameraSettings().setFlashMode(0);
            CameraToast.makeText(this, R.string.low_temp_msg, Toast.LENGTH_SHORT).show();
        } else {
            // A running touch autofocus is reset before the new flash mode is applied.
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

    @Override
    public void onGLInitialized(GLViewGroup rootView) {

    	// Runs once per instance. Later GL initialisations return without doing anything, because
    	// mGLInitialized is never reset in the code shown.
    	if(!mGLInitialized)
    	{
    		int SCREEN_WIDTH = Math.round(getApplicationContext().getResources().getDimension(R.dimen.screen_width));
            int SCREEN_HEIGHT = Math.round(getApplicationContext().getResources().getDimension(R.dimen.screen_height));
            boolean isCocktailSupport = isSupportCocktailbar(this.getApplicationContext());
            // With a cocktail bar, the extra surface width is added to the height used for every
            // root and for the black rectangle.
            if (isCocktailSupport) {
                SCREEN_HEIGHT += (int) (getApplicationContext().getResources().getDimension(R.dimen.surfaceview_expand_width_for_extend_screen));

            }
            if (mMenuRoot == null) {

                // mBaseMenuRoot starts at x = 0 and spans the expanded width plus the screen
                // width, while the other roots start at the expanded width. For example, with an
                // expanded width of 160 and a screen width of 1080, the base menu root covers 0 to
                // 1240 and the others cover 160 to 1240.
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
                // Starts invisible (4 is View.INVISIBLE) and passes touches through to the views
                // beneath it.
                mBlackRect.setBypassTouch(true);
                mBlackRect.setVisibility(4);
            }
            Log.d("OCR4", "onGLInitialized : GL initialized.");
            // The flag is set before message 11 is sent, so the handler already sees GL as
            // initialised.
            mGLInitialized = true;
            getMainHandler().sendEmptyMessage(11);



            // Only one loading thread runs at a time. The thread clears this reference itself when
            // run() finishes.
            if (mBaseMenuLoadingThread != null) {
                Log.e("OCR4", "mBaseMenuLoadingThread is not null, return..");
            } else {
                mBaseMenuLoadingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        StreamlineAnnotate.annotate(0,
                                "BaseMenu-loading");
                        StreamlineAnnotate.annotate(1, "Add View");
                        Log.e("AXLOG", "BaseMenu-loading" + "**StartU[" + System.currentTimeMillis() + "]**");
                        // Reuses menu 41 from the depot when present and builds it otherwise.
                        // Indicator 49 always comes from the depot.
                        if (mCameraBaseMenu == null)
                        {
                            mCameraBaseMenu = (BaseMenu) mMenuResourceDepot.mMenus.get(41);

                            if (mCameraBaseMenu == null) {
                                mCameraBaseMenu = new BaseMenu(OCR.this, 41, mBaseMenuRoot, mMenuResourceDepot);
                            }
                            mCameraBaseIndicators = (CameraBaseIndicators) mMenuResourceDepot.getMenuByViewId(49, mBaseIndicatorsRoot);

                            mCameraBaseMenu.setChild(mCameraBaseIndicators);
                            // showMenu and the depot updates run on mMainHandler's thread, not on
                            // this worker.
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

                                    // Completion is skipped once onDestroy has started.
                                    if (mIsDestroying == true) {
                                         Log.e("OCR4","BaseMenu loading - camera is destroying");
                                    } else {
                                        onBaseMenuLoadingCompleted();
                                    }

                                }
                            });

                            // The mode resource loading runnable is posted 300 ms later, and only
                            // when the base menu was just built. When it was already present, only
                            // the completion callback is posted.
                            mMainHandler.postDelayed(mModeResourceLoadingRunnable, 300);
                        } else {
                            if (mCameraBaseMenu != null) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onBaseMenuLoadingCompleted();
                                    }
                                });
                            }
                        }
                        mBaseMenuLoadingThread = null;
                    }
                });
                mBaseMenuLoadingThread.setName("BaseMenuLoadingThread");
                mBaseMenuLoadingThread.start();

                Log.v("OCR4", "Current View stack is : " + mViewStack);

            }




    	}
    }
    
    /**
     * Returns the field itself, so callers share and can change the list.
     */
    public ArrayList<Integer> getSecImagingString() {
        return mSecImagingSize;

    }


    /**
     * Does nothing once destroying. The remaining counter is updated only while the engine exists.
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
     * Each call replaces mReviewUpdateThread with a new thread. The bitmap is checked on the
     * worker, so a bitmap recycled between this call and run() is not shown.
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

}
