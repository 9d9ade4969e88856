package com.sec.android.app.ocr4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.plugin.PlugInShootingModesStorage;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.ScaleZoomRect;
import com.sec.android.glview.GLContext;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener,
        GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener,
        SliderMenu.ZoomMenuOpenListener, SemContextListener {

    protected GLContext mGLContext;
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Used with a strict less-than, so at the default of 0 no release ever counts as a tap.
     */
    public int mMoveThreshold = 0;

    public int mAfMoveThreshold = 0;
    private boolean mIsFirstStartingPreviewCompleted = false;
    public boolean mIsPausing = false;
    private boolean mIsPermissionChecked = false;
    private boolean mCheckingAppUpdate = false;
    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();

    private CameraSettings mCameraSettings = new CameraSettings(this);
    private LastContentUriCallback mLastContentUriCallback = null;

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
    private boolean mIsShootingModeSelected = false;
    private int mNumberOfPointer = 0;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;

    private boolean mIsCheckedSoftInput;
    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;
    private BaseMenu mCameraBaseMenu;
    private CommonEngine mEngine;

    private boolean loadMultiCaptureData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean result = false;

        // The key and field names, including their spelling, must match the ones written by
        // getJSONObject, or stored entries are silently skipped.
        Set<String> stringSet = pref.getStringSet("pref_ocr_multicaputure_list", null);
        if (stringSet != null) {
            JSONObject jsonObject;
            String filePath, enhancedFilePath, noEffectFilePath;
            int[] cornerPoint;
            Boolean loadCornerPoint;
            int orientation, imageDataMode;

            // A Set gives no ordering guarantee, so entries may be appended in a different order
            // than they were captured.
            for (String imageData : stringSet) {
                try {
                    cornerPoint = null;
                    jsonObject = new JSONObject(imageData);
                    filePath = jsonObject.getString("file_path");
                    enhancedFilePath = jsonObject.getString("enhanced_file_path");
                    noEffectFilePath = jsonObject.getString("enhanced_no_effect_file_path");

                    loadCornerPoint = jsonObject.getBoolean("load_corner_point");
                    if (loadCornerPoint) {
                        // Exactly eight corner values are read; a missing key throws and drops the
                        // whole entry.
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
                    // Appends to the existing list, so mMultiCaptureImageDataList must already be
                    // created.
                    mMultiCaptureImageDataList.add(data);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            // The stored list is removed even if every entry failed to parse, and true is returned
            // whenever the key existed.
            pref.edit().remove("pref_ocr_multicaputure_list").commit();
            result = true;
        }
        return result;
    }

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
            // log10 maps a pinch ratio to a signed step count: a factor of 1.0 gives 0 and
            // shrinking gives negatives. With a velocity of 100, a factor of 2 gives 30 and a
            // factor of 0.5 gives -30.
            int currentCallbackValue = (int) (Math.log10(s.getScaleFactor()) * zoomVelocity);

            // Overshoot beyond either end is stored in mOverValue so that reversing the pinch
            // moves the zoom at once instead of first unwinding the excess. With an initial 10, a
            // max of 40 and a callback of 45, the sum is 55, the overshoot is 15 and the zoom is
            // 40. If the callback then falls to 40, the overshoot stays 15 and the zoom becomes
            // 35.
            if ((mInitialZoomValueOnScaleBegin + currentCallbackValue) > mEngine.getMaxZoomLevel()
                    && mPreviousCallbackValue < currentCallbackValue) {
                mOverValue = (mInitialZoomValueOnScaleBegin + currentCallbackValue) - mEngine.getMaxZoomLevel();
                // Once past the maximum, the overshoot only grows, so a small jitter cannot pull
                // the zoom back below the limit.
                if (mPreOvervalue > mOverValue) {
                    mOverValue = mPreOvervalue;
                }
            } else if ((mInitialZoomValueOnScaleBegin + currentCallbackValue) < 0
                    && mPreviousCallbackValue > currentCallbackValue) {
                mOverValue = (mInitialZoomValueOnScaleBegin + currentCallbackValue);
                // Below zero the overshoot is negative and only grows more negative, the mirror of
                // the upper-limit rule.
                if (mPreOvervalue < mOverValue) {
                    mOverValue = mPreOvervalue;
                }
            }
            newZoomValue = (mInitialZoomValueOnScaleBegin + currentCallbackValue) - mOverValue;
            mPreviousCallbackValue = currentCallbackValue;
            mPreOvervalue = mOverValue;

            // Final clamp to 0..max. It is still needed because the overshoot is only updated
            // while the pinch keeps moving outward.
            if (newZoomValue < 0) {
                newZoomValue = 0;
            } else if (newZoomValue > mEngine.getMaxZoomLevel()) {
                newZoomValue = mEngine.getMaxZoomLevel();
            }
            Log.d("OCR4", "onScale " + newZoomValue);
            mViewStack.lastElement().onScale(newZoomValue);
        }
        // Returning false leaves the event unhandled, so the detector keeps accumulating movement.
        // getScaleFactor then stays relative to the gesture start, which is why it is added to
        // mInitialZoomValueOnScaleBegin instead of to the last zoom value.
        return false;
    }

    private int mInitialZoomValueOnScaleBegin;

    @Override
    public boolean onScaleBegin(ScaleGestureDetector arg0) {
        Log.v("OCR4", "onScaleBegin");
        // Only two-finger pinches start a scale. Returning true when zoom is unsupported consumes
        // the gesture after the toast.
        if (mNumberOfPointer == 2) {
            if (isZoomNotSupported()) {
                showNotSupportZoomToast();
            } else if (!mCameraSettings.isZoomAvailable()) {
                return true;
            } else {
                resetTouchFocus();
                mIsScaleZoomWorking = true;
                // Per-gesture state is reset here; a stale overshoot from the previous pinch would
                // offset the new zoom.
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
            // One-shot: the callback is cleared after it runs, so a later completion does not call
            // it again.
            mLastContentUriCallback = null;
        }
    }

    public boolean getEditableShortMenuShow() {
        return false;
    }

    public void onCameraModeChangeSelected() {
        if (mEngine.getRequestQueue().firstElement() != null) {
            Log.v("OCR4", "onCameraModeChangeSelected failed - queue is not empty");
            return;
        }
        if (getCameraSettings().isNotificationExist()) {
            Log.v("OCR4", "onCameraModeChangeSelected failed - notifycation is not empty");
            return;
        }

        // The base menu loading thread is waited for before stopping preview and engine, so it
        // finishes before teardown.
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
        // Window attributes take effect only when set back on the window.
        getWindow().setAttributes(params);
    }

    public void onStartingPreviewCompleted() {
        Log.v("OCR4", "onStartingPreviewCompleted");
        // Orientation is sent to the HAL only after the first preview of this activity instance.
        if (!mIsFirstStartingPreviewCompleted) {
            mEngine.sendOrientationInfotoHAL();
            mIsFirstStartingPreviewCompleted = true;
        }

        if (!mIsPausing) {
            initIntentFilterBattery();
        }

        // Soft input is hidden and the cache dropped once per activity instance, not on every
        // preview restart.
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

    @Override
    protected void onStop() {
        Log.v("OCR4", "onStop");
        try {
            // lastElement throws on an empty stack; that case is caught and skipped.
            if (mViewStack.lastElement() != null) {
                mViewStack.lastElement().onStop();
            }
        } catch (NoSuchElementException e) {
        }
        stopInactivityTimer();
        stopOverheatTimer();

        // Releasing an unheld wake lock throws, hence the isHeld check.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Cleared so the next start checks permissions and app updates again.
        mIsPermissionChecked = false;
        mCheckingAppUpdate = false;
        Log.v("OCR4", "onStop - END");
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent para) {

        int expandWidth = GLContext.getScreenRealExpandedWidth();

        // Zoom is stopped on finger lift before any other dispatch, so it stops even when GL or a
        // menu consumes the event.
        if (mEngine != null && mEngine.isZoomStarted() && para.getAction() == MotionEvent.ACTION_UP) {
            mIsScaleZoomWorking = false;
            if (mEngine != null) {
                mEngine.stopZoom();
            }
        }

        if (!isSupportCocktailbar(getApplicationContext())) {
            // The event is rewritten in place for the display rotation before GL, menus or
            // detectors see it; every later coordinate check depends on this.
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
                if ((mIsTouchAEDrag || mIsDivideAFDrag) && !mIsTouchAEDrag && !mIsDivideAFDrag) {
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
        // Touches in the top or bottom edge bands go to the default handler instead of the
        // preview.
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

        // Recorded before the detector runs, because onScaleBegin and onScale read it to require
        // two pointers.
        mNumberOfPointer = para.getPointerCount();

        if (mScaleGestureDetector != null) {
            try {
                mScaleGestureDetector.onTouchEvent(para);
            } catch (IllegalArgumentException ie) {
            }
            // While a pinch or the zoom slider is active, no tap, focus or swipe handling runs.
            if (mScaleGestureDetector.isInProgress() || isActiveZoomSliderMenu()) {
                return true;
            }
        }

        // Swipes are ignored during AE or divided-AF drags so a drag cannot change the mode.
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
            if (mCameraSettings != null && mCameraSettings.getShootingMode() == 4) {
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
            if (mCameraSettings != null && mCameraSettings.getShootingMode() == 4) {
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

            if (mNumberOfPointer == 1) {
                // A release counts as a tap only if the finger stayed within mMoveThreshold on
                // both axes since ACTION_DOWN.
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

                    // Both axes must exceed the threshold, so a purely horizontal or vertical drag
                    // never cancels touch AF/AE.
                    if (Math.abs(mAfAeTouchCurrentPt.x - mAfAeTouchStartingPt.x) > mAfMoveThreshold
                            && Math.abs(mAfAeTouchCurrentPt.y - mAfAeTouchStartingPt.y) > mAfMoveThreshold) {

                        // The reference point is moved forward, so the next threshold check is
                        // measured from the last accepted move, not from ACTION_DOWN.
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

    @Override
    public void onUserInteraction() {
        // Every touch or key restarts the inactivity timer.
        restartInactivityTimer();
        super.onUserInteraction();
    }

}
