package com.sec.android.app.ocr4;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLViewGroup;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EmptyStackException;
import java.util.NoSuchElementException;
import java.util.Stack;

public class OCR extends Activity implements
        ScaleGestureDetector.OnScaleGestureListener,
        GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver,
        SliderMenu.ZoomValueMenuSelectListener,
        SliderMenu.ZoomMenuOpenListener, SemContextListener {

    protected GLContext mGLContext;
    protected GLViewGroup mBaseIndicatorsRoot;
    protected AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
    protected Handler mMainHandler;

    /**
     * Static, so the value is shared by every instance and outlives the activity.
     */
    static public boolean mIsCameraSelfIconLoaded = true;

    public hoverclass mHoverEventListener;

    private BaseMenu mCameraBaseMenu;
    private Thread mBaseMenuLoadingThread;
    private CommonEngine mEngine;

    /**
     * 0 is the default; 1 is set by setStorageStatusLow.
     */
    private int mStorageStatus = 0;
    private CameraBaseIndicators mCameraBaseIndicators = null;
    private AudioManager mAudioManager = null;

    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();
    private CameraSettings mCameraSettings = new CameraSettings(this);
    protected MenuResourceDepot mMenuResourceDepot = null;
    private Thread mReviewUpdateThread;
    private Thread mImageLoadThread;
    private boolean mChkLaunchSStudio = false;
    private Thread mCameraScreenRotationSettingThread;

    private SoundPool mCameraSoundPool;
    private int mCameraSoundLoop;
    private float mCameraStreamVolume;
    private int mCameraSoundId;
    private int mCameraSoundPoolId[] = new int[NUM_OF_SOUND_ID];
    private final int mCameraStreamId[] = new int[NUM_OF_SOUND_ID];
    private Thread mPlayCameraSoundThread;

    private boolean mIsTouchAFStarted = false;
  
    private ScaleGestureDetector mScaleGestureDetector = null;
    private boolean mWindowFocused = false;
  
    private boolean bPauseAudioPlayback = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v("OCR4", "onWindowFocusChanged : " + hasFocus);
        mWindowFocused = hasFocus;

        if (hasFocus) {
            // The hover listener is installed once, and only while touch exploration is on.
            if (mGLContext != null && mGLContext.isTouchExplorationEnabled()
                    && mHoverEventListener == null) {
                setHoverEventListener();
            }
            // Gaining focus counts as user activity.
            restartInactivityTimer();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Clamps to 0..max zoom before storing. With a max of 40, 55 becomes 40 and -3 becomes 0.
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
     * Plays on a new thread so the caller never waits on SoundPool. Nothing plays without a pool
     * or while the call status is 1. soundId indexes both id arrays, so it must be in
     * 0..NUM_OF_SOUND_ID-1.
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

        mCameraStreamVolume = mAudioManager.semGetSituationVolume(3, 0);
        mCameraSoundId = soundId;
        mCameraSoundLoop = loop;
        // Sounds 1 and 2 take transient audio focus while playing
        if(mCameraSoundId == 1 || mCameraSoundId == 2){
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Log.i("OCR4", "pauseAudioPlayback as focusing");
        }
        // The worker reads the id, loop and volume from the fields, not from the parameters.
        mPlayCameraSoundThread = new Thread(new Runnable() {
            public void run() {
                        mCameraStreamId[mCameraSoundId] = mCameraSoundPool.play(
                        mCameraSoundPoolId[mCameraSoundId], mCameraStreamVolume,
                        mCameraStreamVolume, 0, mCameraSoundLoop, 1.0f);
                        if(mCameraSoundId == 1 || mCameraSoundId == 2){
                            // Focus is given back on the main thread. If pauseAudioPlayback has
                            // set the flag, focus stays held until resumeAudioPlayback clears it.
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

    /**
     * Blocks until the last sound thread ends. Any exception, interruption included, is swallowed.
     */
    public void waitForPlayCameraSoundThread(){
        if (mPlayCameraSoundThread != null){
            try{ mPlayCameraSoundThread.join(); }catch(Exception ex){}
        }
    }

    /**
     * An interruption is swallowed, so the caller may go on before the thread has finished. The
     * same holds for the other wait methods below.
     */
    public void waitForBaseMenuLoadingThread() {
        try {
            if (mBaseMenuLoadingThread != null) {
                mBaseMenuLoadingThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    public void waitForReviewUpdateThread() {
        try {
            if (mReviewUpdateThread != null) {
                mReviewUpdateThread.join();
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
     * Pops and hides every menu whose z-order is at or above mZorder, stopping at the first lower
     * one. On an empty stack lastElement throws NoSuchElementException, which ends the loop.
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
     * With screen pinning on and a z-order 1 menu on top, back finishes the activity instead of
     * popping. Back on an empty stack also finishes, unless the activity is already finishing.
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
                // The popped menu is hidden and told about back before the menu now on top is
                // restored.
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
     * Clears menus at the same or a higher z-order first, so z-order always rises strictly from
     * the bottom of the stack to the top.
     */
    public void pushMenu(MenuBase mBase) {
        try {
            popMenu(mBase.getZorder());
            // A full-screen menu hides the one left beneath it. If the stack is now empty, the
            // throw is ignored and the push still happens.
            if (mBase.isFullScreen()) {
                mViewStack.lastElement().hideMenu();
            }
        } catch (NoSuchElementException e) {
        }

        // Pushing does not show the menu; the caller does that.
        mViewStack.push(mBase);
    }

    public void removeMenu(MenuBase menuBase) {
        try {
            // Drops the held base menu reference too, so later show/hide calls on it become
            // no-ops.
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
     * A fresh detector drops any half-finished pinch. Continuous AF resumes afterwards.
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

    public void resetStorageMedia() {
        if (mCameraSettings != null){
            mCameraSettings.setStorage(0);
        }
        mStorageStatus = 0;
    }

    public void resetTouchFocus() {
        Log.v("OCR4", "resetTouchFocus");

        if (mEngine != null) {

            if (mEngine.isTouchAutoFocusing()) {
                mEngine.stopTouchAutoFocus();
            }

            // A pending autofocus (state 1) is cancelled before the focus state is cleared.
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
     * Fits the camera resolution's aspect ratio to the screen. It first tries full screen height
     * and falls back to full screen width when the result is too wide. Reflection failures are
     * thrown to the caller. Returns whether the preview's aspect ratio changed.
     */
    public boolean resizeForCameraPreviewAspectRatio() throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException,
            InstantiationException {

        PreviewFrameLayout preview = (PreviewFrameLayout) findViewById(R.id.camera_preview);

        // Example: screen 1600x1080 with a 16:9 resolution gives 1080*16/9 = 1920 wide. That
        // exceeds 1600, so the size becomes 1600 x 1600*9/16 = 900.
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
                + " height: " + cameraPreviewHeight + ", " + Build.VERSION.SEM_INT);

        // Taken before the cocktail-bar extension below, so the extra height does not alter the
        // ratio.
        double previewAspectRatio = Util.getAspectRatio(cameraPreviewWidth, cameraPreviewHeight);
        int viewPos_y = 0;
        if (isSupportCocktailbar(getApplicationContext())) {
            cameraPreviewHeight = cameraPreviewHeight
                    + (int) (getApplicationContext().getResources().getDimension(R.dimen.surfaceview_expand_width_for_extend_screen));
        } else {
                int viewPos_x = (Math.round(getResources().getDimension(R.dimen.screen_width)) - cameraPreviewWidth) / 2;
                // Centres vertically. With a cocktail bar viewPos_y stays 0.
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
        // The preview stays invisible while its geometry changes and is shown again once the new
        // ratio is set.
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

            // Applied to the engine's surface view, not to the instance created above.
            setFixedOrientation.invoke(mEngine.getSurfaceView(), args);
            Rect previewRect = new Rect(0, viewPos_y, cameraPreviewWidth, cameraPreviewHeight);

            preview.setPreviewRect(previewRect);
        }
        boolean isChanged = preview.setAspectRatio(previewAspectRatio);
        preview.setVisibility(View.VISIBLE);

        return isChanged;
    }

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
     * Long-touch AF is always stopped. A new touch AF starts only when it is enabled and the
     * engine is in state 4.
     */
    public void restartTouchAF() {

        mEngine.stopLongTouchAutoFocus();
       
        if (isTouchAutoFocusEnabled()
                && mEngine.isCurrentState(4)) {

            mIsTouchAFStarted = true;
            mEngine.setTouchAutoFocusActive(true);

            int TouchFocusRectCenterX = 0;
            int TouchFocusRectCenterY = 0;

            // Wide resolutions shift the position by the preview's top offset, other resolutions
            // by its left offset.
            if (CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
                mEngine.setTouchFocusPosition(TouchFocusRectCenterX, TouchFocusRectCenterY - mEngine.getSurfaceView().getPreviewRect().top);
            } else {
                mEngine.setTouchFocusPosition(TouchFocusRectCenterX - mEngine.getSurfaceView().getPreviewRect().left, TouchFocusRectCenterY );
            }
            // Half shutter and the AE/AWB lock are set before autofocus is scheduled.
            mEngine.setHalfShutter(true);
            mEngine.lockAEAWB();

            mEngine.scheduleAutoFocus();
        }

        // Cleared on every path, so the flag is true only while this method runs.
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

    public void resumeAudioPlayback() {
        Log.i("OCR4", "resumeAudioPlayback");

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        bPauseAudioPlayback = false;
    }
    /**
     * Holds transient focus until resumeAudioPlayback. The flag stops playCameraSound from giving
     * that focus back early.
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
     * A null menu puts the empty view (id 9999) in its place, so the indicators always get a child
     * when the depot can supply one.
     */
    public void setImmutableView(MenuBase mBase) {
        if (mCameraBaseIndicators != null && mMenuResourceDepot != null) {
            mCameraBaseIndicators.setChild(mBase);
            // The empty view is looked up only when no menu was given.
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
        // Clearing systemUiVisibility to visible brings the status bar back.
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

    /**
     * Hides both rectangles, while showPerspectiveView shows only the default one.
     */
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

    /**
     * mEngine must already be set.
     */
    public Uri getLastContentUri(){
        return mEngine.getLastContentUri();
    }

    public void setLastContentUri(Uri uri){
        mEngine.setLastContentUri(uri);
    }
}
