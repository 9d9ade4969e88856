package com.sec.android.app.ocr4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLViewGroup;
import com.sec.android.tools.logger.StreamlineAnnotate;
import java.lang.reflect.InvocationTargetException;

/**
 * Activity hosting the OCR camera screen. It reacts to battery, shooting mode and touch focus
 * changes, and owns the GL surface that draws the menus.
 */
public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener,
        GLContext.GLInitializeListener,
        GLContext.HoverEventChangedObserver,
        SliderMenu.ZoomValueMenuSelectListener,
        SliderMenu.ZoomMenuOpenListener,
        SemContextListener {

    /**
     * Mutable and shared by all instances; it scales the clamp margins used in touch AF.
     */
    public static float MAX_SCALE_VALUE = 1.0f;
    protected boolean mGLInitialized = false;
    protected int mLowBatteryWarningLevel;
    protected int mBatteryLevel;
    protected boolean bIsCharging;
    protected boolean mLowBatteryDisableFlashPopupDisplayed = false;
    protected GLContext mGLContext;
    protected GLSurfaceView mGLSurfaceView;

    protected ViewGroup mBaseLayout;
    protected GLViewGroup mBaseMenuRoot;

    private CameraBaseIndicators mCameraBaseIndicators = null;
    private BaseMenu mCameraBaseMenu;
    private boolean mIsShutterProgressWheelState = false;
    private CameraOrientationEventManager mCameraOrientationEventManager = null;

    private int battTemp = 0;
    private int battScale = 100;
    private int battLevel = 100;
    private boolean mLoadedImageFromGallery;
    private boolean mLoadedImageProcessing;
    private int mTopMargin;

    private CameraSettings mCameraSettings = new CameraSettings(this);
    protected MenuResourceDepot mMenuResourceDepot = null;
    /**
     * Sized by NUM_OF_SOUND_ID, but initCameraSound fills only slot 0, with the shutter sound.
     */
    private int[] mCameraSoundPoolId = new int[NUM_OF_SOUND_ID];
    private SoundPool mCameraSoundPool;
    private Thread mCameraSoundLoadingThread;

    private boolean mIsScaleZoomWorking = false;
    private boolean mIsTouchAFStarted = false;
    public boolean mIsCafEnabled = true;
    protected Handler mMainHandler;
    /**
     * Final and reused, so it always holds the last accepted touch AF point in engine coordinates.
     */
    private final Point mLastTouchAfAePt = new Point(0, 0);

    private CommonEngine mEngine;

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


        // EXTRA_TEMPERATURE is reported in tenths of a degree Celsius, so -50 means -5.0 °C; a
        // reading of -62 (-6.2 °C) takes this branch and blocks flash for cold rather than for low
        // charge.
        if (battTemp <= -50 && battLevel <= 100) {
            if (!mLowBatteryDisableFlashPopupDisplayed) {
                handlePluggedLowBattery(true);
            }
        } else {
            if ((getCameraSettings() != null)) {
                getCameraSettings().setTemperatureLowToUseFlash(false);
            }
        }
        if (battLevel <= mLowBatteryWarningLevel) {
            // At level 0 the flash popup is replaced by the low battery dialog, which uses the
            // low_batt_msg text.
            if (battLevel <= 0) {
                if (isCameraDialogVisible(421)) {
                    dismissCameraDialog(421);
                }
                handleLowBattery(false);
            } else {
                if (!mLowBatteryDisableFlashPopupDisplayed) {
                    handlePluggedLowBattery(false);
                    handlePluggedLowBattery(false);
                }
            }
        }

        // Both the low flags and mLowBatteryDisableFlashPopupDisplayed are reset only when level
        // and temperature have both recovered, so the next drop can show the flash popup again.
        if (battLevel > mLowBatteryWarningLevel && battTemp > -50) {
            if (isCameraDialogVisible(421)) {
                dismissCameraDialog(421);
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
        // Only AC and USB sources count as charging; any other plugged value shows as not
        // charging.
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
        if (!isCameraDialogVisible(422)) {
            showCameraDialog(422, getString(R.string.warning_msg), getString(R.string.battery_overheat));
            // Message 1 is posted to the main handler after 5000 ms; the visibility check keeps a
            // second call from posting it again while dialog 422 is shown.
            mMainHandler.sendEmptyMessageDelayed(1, 5 * 1000);
        }
    }

    public void handleBatteryOverheat() {
        Log.v("OCR4", "handleBatteryOverheat");
        if (!isCameraDialogVisible(422)) {
            showCameraDialog(422);
            startOverheatTimer();
        }
    }

    public void handleFlipClose(boolean bClosed) {
        Log.v("OCR4", "handleFlipClose " + bClosed);
    }

    /**
     * The temp flag only chooses the message text; handleBatteryChanged always passes false.
     */
    protected void handleLowBattery(boolean temp) {
        Log.v("OCR4", "handleLowBattery");
        if (!isCameraDialogVisible(420)) {
            String message;
            if (temp) {
                message = getString(R.string.battery_low);
            } else {
                message = getString(R.string.low_batt_msg);
            }
            showCameraDialog(420, getString(R.string.warning_msg), message);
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
        // Flash is forced to mode 0 and engine parameter 3 is scheduled to match; the popup with
        // id 421 is shown only when flash had to be turned off.
        if (getCameraSettings().getFlashMode() != 0) {
            getCameraSettings().setFlashMode(0);
            if (mEngine != null) {
                mEngine.scheduleChangeParameter(3, 0);
            }
            if (!isCameraDialogVisible(421)) {
                if (temp) {
                    message = getString(R.string.low_temp_msg);
                } else {
                    message = getString(R.string.plugged_low_batt_msg);
                }
                showCameraDialog(421, getString(R.string.warning_msg), message);
            }
        } else {
            // This flag is set only when flash was already at mode 0, and handleBatteryChanged
            // checks it to stop calling this method on later broadcasts.
            mLowBatteryDisableFlashPopupDisplayed = true;
        }
    }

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

    public void handleShootingModeChanged(int shootingMode) {
        Log.v("OCR4", "handleShootingModeChanged: " + shootingMode);
        if (getCameraBaseIndicator() != null) {
            getCameraBaseIndicator().hideHelpText();
        }
        // Flash parameter 3 is set to 0 before the preview stops and set back to 1 only after the
        // new mode and resolution are scheduled, so the new preview starts with flash restored.
        if (getCameraSettings().getFlashMode() == 1 && mEngine != null) {
            mEngine.scheduleChangeParameter(3, 0);
        }
        if (mEngine != null) {
            mEngine.scheduleStopPreview();
        }
        // Autofocus is cancelled only in focus state 1; the focus state is then cleared whatever
        // it was, so the next preview starts with no pending focus.
        if (mEngine != null && mEngine.getFocusState() == 1) {
            mEngine.cancelAutoFocus();
        }
        if (mEngine != null) {
            mEngine.clearFocusState();
        }

        // Unlike the other menu helpers, this call has no null check, so mCameraBaseMenu must
        // already exist when the shooting mode changes.
        mCameraBaseMenu.changeNShowBaseMenu();

        setWaitShotForColorPattern(false);

        removeTempFilesInImageDataList();

        switch (shootingMode) {
            case 0:
                // Clear image file list
                clearCaptureFilePathList();
                break;
            default:
                break;
        }
        // The previous mode is still stored here because setPreShootingmode runs last; leaving
        // mode 4 is what clears the recognised words list.
        if (mCameraSettings.getPreShootingmode() == 4) {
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
        // In state 3 the press is only logged and false is returned, so a press while the preview
        // is starting is never reported as blocked; otherwise true means a capture is in progress.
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

    public boolean handleShutterKeyReleased() {
        Log.v("OCR4", "handleShutterKeyReleased");

        if (mEngine.isCapturing()) {
            Log.i("OCR4", "handleShutterKeyReleased - returning because it is capturing..");
            return true;
        }

        return false;
    }

    public void handleTouchAutoFocusEvent(MotionEvent event, boolean SendEvent) {
        Log.v("OCR4", "handleTouchAutoFocusEvent");
        int NormalPtX;
        int PtX = (int) event.getX();
        int PtY = (int) event.getY();
        int leftMargin;
        int rightMargin;
        int topMargin;
        int bottomMargin;
        // Half the focus indicator size, scaled by MAX_SCALE_VALUE. With a 200 px base width and
        // scale 1.0, allowLeftMargin is 100, so a touch at x = 30 inside a 0..1080 area is moved
        // to x = 100.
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
        // Touches outside the preview bounds are ignored completely: no focus position is stored
        // and touch AF does not start.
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
                // The coordinate origin depends on layout. With dimension margins the raw X is
                // kept. Otherwise X is made relative to the preview's left edge. In the
                // wide-resolution branch Y is made relative to the preview's top edge.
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

                // Touch AF starts and continuous AF is turned off even when SendEvent is false;
                // only the engine focus position is skipped, and mLastTouchAfAePt is still
                // updated.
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

    public void startShutterProgressWheel() {
        if (mCameraBaseMenu != null) {
            // The progress wheel flag changes only when the menu exists; it is set before the
            // wheel starts and cleared after it ends.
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

    public void showZoomMenu() {
        // Menu 18 is absent until first built; the command runs only when the slider is missing or
        // hidden, so repeated calls do not stack menus.
        SliderMenu zoomSlider = (SliderMenu) mMenuResourceDepot.mMenus.get(18);
        if (zoomSlider == null || !zoomSlider.getVisibility()) {
            CommandBuilder.buildCommand(18, this, mBaseMenuRoot, mMenuResourceDepot,
                    2).execute();
        }
    }

    public void hideZoomMenu() {
        SliderMenu zoomSlider = (SliderMenu) mMenuResourceDepot.mMenus.get(18);
        if (zoomSlider != null && zoomSlider.getVisibility()) {
            // Closing goes through the normal back handling rather than hiding the slider
            // directly.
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

        // semSetFixedOrientation is looked up by reflection; if the method does not exist,
        // NoSuchMethodException is thrown to the caller.
        if (!Feature.UseFixedOrientationForSEP90()) {
            mGLSurfaceView.getClass().getMethod("semSetFixedOrientation", int.class)
                    .invoke(mGLSurfaceView, 4);
        }

        // Create an OpenGL ES 2.0 context
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLContext = new GLContext(getApplicationContext(), this, mGLSurfaceView, true);
        GLContext.setScreenExpandedWidth(mTopMargin);
        mGLContext.setHoverBaseView(mBaseLayout);
        mGLContext.setRippleEffectColor(getResources().getColor(R.color.camera_default_ripple_color));

        // RGBA8888 with a depth buffer and no stencil buffer
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 4, 0);

        // A transparent surface together with the 8-bit alpha config lets the GL menus be
        // composited over the camera preview, and the media overlay flag keeps this surface above
        // the preview surface.
        mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mGLSurfaceView.setZOrderMediaOverlay(true);

        // Set the Renderer for drawing on the GLSurfaceView
        mGLSurfaceView.setRenderer(mGLContext);

        // Render the view only when there is a change in the drawing data
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The EGL context may survive pause, so GL resources need not be rebuilt on resume where
        // the device supports it.
        mGLSurfaceView.setPreserveEGLContextOnPause(true);

        LinearLayout glViewLayout = (LinearLayout) findViewById(R.id.GLSurfaceLayout);
        glViewLayout.addView(mGLSurfaceView);

        // The GL context receives orientation events only if the orientation manager already
        // exists at this point; it is then given the current orientation at once.
        if (mCameraOrientationEventManager != null) {
            mCameraOrientationEventManager.registerListener(mGLContext);
            mGLContext.updateOrientation(true);
        }

        // Reset here so the GL initialize callback, not this method, marks GL as ready.
        mGLInitialized = false;
        Log.e("AXLOG", "GLSurfaceCreate**StartU[" + System.currentTimeMillis() + "]**");
    }

    public void initCameraSound() {
        Log.v("OCR4", "Initialize Camera Sound");
        // At most 3 streams can play at once, on the system stream.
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

}
