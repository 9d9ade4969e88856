/*
 * Drives an on-screen zoom slider menu made of GL views: a slider plus a text label showing the
 * zoom ratio, such as "x2.5". Slider drags, zoom icon clicks, zoom keys and pinch scaling all
 * follow the same path. The slider step moves, the step becomes a camera zoom level, that level
 * goes to the registered ZoomValueMenuSelectListener, and the ratio text is redrawn from the
 * camera settings. A three-second handler timeout closes the menu through the activity's back
 * handling; each input restarts it, and a finger resting on the slider pauses it. Show, hide, back
 * and pause callbacks start or stop that timer and notify the ZoomMenuOpenListener.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLSlider;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class SliderMenu extends MenuBase implements GLView.AnimationEventListener,
        GLView.ClickListener, GLView.TouchListener {
    /**
     * Tells the owner whether the zoom menu has just opened (true, from onShow) or closed on
     * timeout (false, from MainHandler).
     */
    public interface ZoomMenuOpenListener {
        abstract void onZoomMenuOpened(boolean isOpen);
    }

    /**
     * Receives the camera zoom level chosen through this menu. When levels are grouped into steps,
     * the value is a slider step times mZoomDivideFactor; from onScale it is the pinch level
     * unchanged.
     */
    public interface ZoomValueMenuSelectListener {
        abstract void onZoomValueMenuSelect(int value);
    }

    protected ZoomValueMenuSelectListener mZoomValueChangeListener;
    protected ZoomMenuOpenListener mZoomMenuOpenListener;

    /**
     * Value of mType for the zoom menu; onShow, onHide and the key handlers act only when mType
     * holds it.
     */
    private static final int ZOOM_MENU_TYPE = 1;
    /**
     * A move with exactly this many pointers counts as a pinch and cancels the pending
     * tap-to-close in onActivityTouchEvent.
     */
    private static final int NUM_POINTER_ALLOWED_FOR_PINCH = 2;

    private final int SCREEN_WIDTH = Math.round(GLContext
            .getDimension(R.dimen.screen_width));
    private final int SCREEN_HEIGHT = Math.round(GLContext
            .getDimension(R.dimen.screen_height));

    private final float[] COMMON_INDICATOR_GROUP_POS_X = {
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_x),
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_x_90),
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_x_180),
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_x_270) };
    private final float[] COMMON_INDICATOR_GROUP_POS_Y = {
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_y),
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_y_90),
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_y_180),
            GLContext.getDimension(R.dimen.slidermenu_indicator_group_pos_y_270) };
    private final int ZOOM_SLIDERBAR_VALUE_TEXT_WIDTH = (int) GLContext
            .getDimension(R.dimen.slidermenu_indicator_value_text_width);
    private final int ZOOM_SLIDERBAR_VALUE_TEXT_HEIGHT = (int) GLContext
            .getDimension(R.dimen.slidermenu_indicator_value_text_height);
    /**
     * Puts the ratio text near the right edge, left of the slider. The text's x is the screen
     * width minus the right margin, the right padding, the slider width and the text's own width.
     */
    private final int ZOOM_SLIDERBAR_INDICATOR_GROUP_POS_X = SCREEN_WIDTH
            - ((int) GLContext
                    .getDimension(R.dimen.slidermenu_indicator_group_right_margin)
                    + (int) GLContext
                            .getDimension(R.dimen.slidermenu_indicator_group_right_padding)
                    + (int) GLContext
                            .getDimension(R.dimen.slidermenu_zoom_slider_width) + ZOOM_SLIDERBAR_VALUE_TEXT_WIDTH);
    /**
     * Centers the ratio text vertically on the screen.
     */
    private final int ZOOM_SLIDERBAR_INDICATOR_GROUP_POS_Y = (SCREEN_HEIGHT - ZOOM_SLIDERBAR_VALUE_TEXT_HEIGHT) / 2;
    private final int ZOOM_SLIDEBAR_LANDSCAPE_POS_X = (int) GLContext
            .getDimension(R.dimen.slidermenu_zoom_slider_landscape_pos_x);
    private final int ZOOM_SLIDEBAR_LANDSCAPE_POS_Y = (int) GLContext
            .getDimension(R.dimen.slidermenu_zoom_slider_landscape_pos_y);
    private final int ZOOM_SLIDEBAR_WIDTH = (int) GLContext
            .getDimension(R.dimen.slidermenu_zoom_slider_width);
    private final int ZOOM_SLIDEBAR_HEIGHT = (int) GLContext
            .getDimension(R.dimen.slidermenu_zoom_slider_height);
    private final int SLIDEBAR_TOUCH_AREA_WIDTH = (int) GLContext
            .getDimension(R.dimen.slidermenu_slider_touch_area_width);
    private final int SLIDEBAR_TOUCH_AREA_HEIGHT = (int) GLContext
            .getDimension(R.dimen.slidermenu_slider_touch_area_height);
    private final int SLIDEBAR_TOUCH_AREA_HEIGHT_EXTRA = (int) GLContext
            .getDimension(R.dimen.slidermenu_slider_touch_area_height_extra);
    private final int ZOOM_VALUE_TEXT_FONT_SIZE = (int) GLContext
            .getDimension(R.dimen.zoom_value_text_font_size);
    private final int ZOOM_INDICATOR_TEXT_FONT_SIZE = (int) GLContext
            .getDimension(R.dimen.zoom_indicator_text_font_size);
    private final int ZOOM_TEXT_STROKE_WIDTH = GLContext
            .getInteger(R.integer.default_stroke_width);
    private final int ZOOM_TEXT_STROKE_COLOR = GLContext
            .getColor(R.color.default_text_stroke_color);
    private final int ZOOM_TEXT_COLOR = GLContext
            .getColor(R.color.zoom_text_color);

    /**
     * Only the zoom menu (id 18) creates mSlider, so it stays null for other ids and the handlers
     * check for that.
     */
    private GLSlider mSlider, mSlider2, mSlider3;

    private GLText mCommonLevelText;

    private GLText mCommonLevelText2;

    private GLText mCommonLevelText3;

    /**
     * Number of slider positions: max zoom level + 1 when each step is one level, fewer when
     * levels are grouped. mZoomNumOfStepChanged records which case applies and decides whether a
     * step is multiplied by mZoomDivideFactor before it reaches the listener.
     */
    private int mZoomNumOfStep = 0;
    private boolean mZoomNumOfStepChanged = false;

    private final int SLIDER_GROUP_BASE_POS_X = (int) GLContext
            .getDimension(R.dimen.pro_menu_right_padding)
            + (int) GLContext
                    .getDimension(R.dimen.pro_menu_item_height)
            + (int) GLContext
                    .getDimension(R.dimen.slidermenu_slider_group_right_padding);
    private final int SLIDER_BG_WIDTH = (int) GLContext
            .getDimension(R.dimen.slidermenu_slider_bg_width);
    private final int SLIDER_WIDTH = (int) GLContext
            .getDimension(R.dimen.slidermenu_slider_width);
    /**
     * Centers the slider inside its background by splitting the width difference evenly between
     * the two sides.
     */
    private final int SLIDER_LEFT_PADDING = (SLIDER_BG_WIDTH - SLIDER_WIDTH) / 2;
    private final int SLIDER_TOP_PADDING = (int) GLContext
            .getDimension(R.dimen.slidermenu_slider_top_padding);
    private final int INDICATOR_RIGHT_PADDING = (int) GLContext
            .getDimension(R.dimen.slidermenu_indicator_right_padding);
    private final int INDICATOR_SIZE = (int) GLContext
            .getDimension(R.dimen.slidermenu_indicator_size);
    private final int FOCUS_INDICATOR_SIZE = (int) GLContext
            .getDimension(R.dimen.slidermenu_focus_indicator_size);

    /**
     * Idle time after which MainHandler closes the menu; restartSliderMenuTimer restarts this
     * count.
     */
    private static final long MENU_TIMER_INTERVAL = 3 * 1000L;
    private static final int MSG_TIME_OUT = 1;
    /**
     * Stays 0 for any id other than 18, so the zoom-specific branches in show, hide and key
     * handling do nothing then.
     */
    private int mType = 0;
    private int mId;
    private boolean mIsConstantGrowthRateZoomSupported = false;
    private int mMaxZoomLevel = 0;
    private int mMaxZoomRatio = 0;
    private int mZoomStep = 0;
    private int mZoomDivideFactor = 0;
    /**
     * Set when a touch goes down on the activity while the zoom menu is active, so the matching
     * release can close the menu. A two-pointer move or a scale step clears it first.
     */
    private boolean mIsTouchDownStarted = false;
    GLSlider.SliderChangeListener mOnSliderChangeListener = null;

    private CameraSettings mCameraSettings;

    /**
     * The menu group spans the whole screen. Only resource id 18 builds views; any other id adds
     * nothing and leaves mType at 0.
     */
    public SliderMenu(OCR activityContext, int layoutId,
            GLViewGroup parentLayoutAnchor,
            MenuResourceBase menuResourceBaseData,
            MenuResourceDepot resourceDepot, int posZIndex, int menuLayout) {
        super(activityContext, layoutId, parentLayoutAnchor, 0.0f, 0.0f,
                (int) GLContext.getDimension(R.dimen.screen_width),
                (int) GLContext.getDimension(R.dimen.screen_height),
                resourceDepot, posZIndex, false);

        setCaptureEnabled(true);
        if (getMenuViewGroup() != null) {
            getMenuViewGroup().setInternalFocus(false);
        }
        mCameraSettings = activityContext.getCameraSettings();
        mId = menuResourceBaseData.getId();
        switch (menuResourceBaseData.getId()) {
        // zoom slider menu
        case 18:
            setTouchHandled(true);
            mType = ZOOM_MENU_TYPE;

            mIsConstantGrowthRateZoomSupported = mActivityContext.getEngine()
                    .isConstantGrowthRateZoomSupported();
            mMaxZoomLevel = mActivityContext.getEngine().getMaxZoomLevel();
            mMaxZoomRatio = mActivityContext.getEngine().getMaxZoomRatio();
            // Ratio units per zoom level, using integer division. For example, max ratio 400 and
            // max level 30 give (400 - 100) / 30 = 10.
            mZoomStep = (mMaxZoomRatio - 100) / mMaxZoomLevel;
            mZoomDivideFactor = Util.getZoomDivideFactor(mMaxZoomLevel);

            // Groups zoom levels into slider steps when the divide factor exceeds one. Example:
            // max level 30 and factor 3 give 30 > 10, so ceil(30 / 3) + 1 = 11 steps; factor 1
            // gives 30 > 30, which is false, so there are 31 steps, one per level.
            if (mMaxZoomLevel > mMaxZoomLevel / mZoomDivideFactor) {
                mZoomNumOfStep = (int) Math.ceil(mMaxZoomLevel
                        / (float) mZoomDivideFactor) + 1;
                mZoomNumOfStepChanged = true;
            } else {
                mZoomNumOfStep = mMaxZoomLevel + 1;
            }

            // The slider gets mZoomNumOfStep positions, so its steps run from 0 to mZoomNumOfStep
            // - 1.
            mSlider = new GLSlider(
                    activityContext.getGLContext(),
                    ZOOM_SLIDEBAR_LANDSCAPE_POS_X,
                    ZOOM_SLIDEBAR_LANDSCAPE_POS_Y,
                    ZOOM_SLIDEBAR_WIDTH,
                    ZOOM_SLIDEBAR_HEIGHT,
                    R.drawable.camera_progress_bg,
                    R.drawable.camera_progress_primary,
                    mZoomNumOfStep,
                    true);
            // Each step change restarts the idle timer and reports a zoom level: with grouping,
            // step 4 and factor 3 become level 12. The label is then redrawn from the camera
            // settings, not from nextStep, so it shows the level the listener actually applied.
            mSlider.setSliderChangeListener(new GLSlider.SliderChangeListener() {
                @Override
                public void onStepChanged(int nextStep) {
                    restartSliderMenuTimer();
                    if (mZoomValueChangeListener != null) {
                        mZoomValueChangeListener
                                .onZoomValueMenuSelect(mZoomNumOfStepChanged ? nextStep
                                        * mZoomDivideFactor
                                        : nextStep);
                        setZoomText(mActivityContext.getCameraSettings()
                                .getZoomValue());
                    }
                }
            });
            // Slider touches go to onTouch, which pauses the idle timer while the finger is down.
            mSlider.setTouchListener(this);
            mSlider.setGaugeMarker(R.drawable.camera_control_zoom_normal,
                    R.drawable.camera_control_zoom_pressed);
            // Enlarges the hit area around the slider's center so it can be grabbed beyond its
            // drawn bounds.
            mSlider.expandTouchAreaFromCenter(SLIDEBAR_TOUCH_AREA_WIDTH,
                    SLIDEBAR_TOUCH_AREA_HEIGHT);

            mSlider.setTitle(GLContext.getString(R.string.zoom_key));

            // The initial "x1.0" label is replaced a few lines below by setZoomText with the
            // camera's current zoom.
            mCommonLevelText = new GLText(
                    activityContext.getGLContext(),
                    ZOOM_SLIDERBAR_INDICATOR_GROUP_POS_X,
                    ZOOM_SLIDERBAR_INDICATOR_GROUP_POS_Y,
                    ZOOM_SLIDERBAR_VALUE_TEXT_WIDTH,
                    ZOOM_SLIDERBAR_VALUE_TEXT_HEIGHT,
                    "x1.0",
                    ZOOM_VALUE_TEXT_FONT_SIZE,
                    ZOOM_TEXT_COLOR,
                    false);
            mCommonLevelText.setTextFont(Util.getRobotoLightFont());
            mCommonLevelText.setAlign(2, 2);
            mCommonLevelText.setStroke(true, ZOOM_TEXT_STROKE_WIDTH,
                    ZOOM_TEXT_STROKE_COLOR);
            setZoomText(mActivityContext.getCameraSettings().getZoomValue());
            mCommonLevelText.setClipping(false);
            mCommonLevelText.setCenterPivot(true);
            mCommonLevelText.setRotatable(true);
            mCommonLevelText.setRotateAnimation(true);

            addView(mSlider);
            addView(mCommonLevelText);
            break;
        }

        // The menu starts hidden. This class receives the group's animation events so
        // onAnimationEnd can fade the anchor in.
        if (getMenuViewGroup() != null) {
            getMenuViewGroup().setVisibility(View.INVISIBLE);
            getMenuViewGroup().setAnimationEventListener(this);
        }
    }

    /**
     * Clearing any pending timeout first keeps a single timeout queued, so the three seconds count
     * from the latest input.
     */
    public void restartSliderMenuTimer() {
        mHandler.removeMessages(MSG_TIME_OUT);
        // only the zoom slider closes itself after a timeout
        if (mId == 18) {
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, MENU_TIMER_INTERVAL);
        }
    }

    /**
     * Cancels the pending timeout without queuing another; used by hide, back, the timeout itself
     * and while a finger rests on the slider.
     */
    public void stopSliderMenuTimer() {
        mHandler.removeMessages(MSG_TIME_OUT);
    }

    public void setZoomValueChangeListener(
            ZoomValueMenuSelectListener valueChangeListener) {
        mZoomValueChangeListener = valueChangeListener;
    }

    public void setZoomMenuOpenListener(ZoomMenuOpenListener openListener) {
        mZoomMenuOpenListener = openListener;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this menu, so timeouts
     * run on that thread.
     */
    private final Handler mHandler = new MainHandler();

    /**
     * Closes the menu when the idle timeout fires. The slider listeners are detached first so no
     * step change reaches the zoom listener while the menu goes away; onShow attaches them again.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case MSG_TIME_OUT:
                    stopSliderMenuTimer();
                    if (mSlider != null) {
                        mSlider.setTouchListener(null);
                        mSlider.setSliderChangeListener(null);
                    }
                    mActivityContext.processBack();

                    if (mId == 18
                            && mZoomMenuOpenListener != null) {
                        mZoomMenuOpenListener.onZoomMenuOpened(false);
                    }
                    break;
                }
            } catch (NullPointerException e) {
                // ignored
            }
        }
    }

    /**
     * Reattaches the slider listeners a timeout may have removed. The new step listener ignores
     * changes while the menu is inactive. It then restarts the idle timer and aligns the slider
     * with the camera's current zoom. With mSlider null nothing happens, including the base class
     * show.
     */
    @Override
    protected void onShow() {

        if (mSlider != null) {
            mSlider.setTouchListener(this);
            switch (mId) {
            case 18:
                mSlider.setSliderChangeListener(new GLSlider.SliderChangeListener() {
                    @Override
                    public void onStepChanged(int nextStep) {
                        if (isActive()) {
                            restartSliderMenuTimer();
                            if (mZoomValueChangeListener != null) {
                                mZoomValueChangeListener
                                        .onZoomValueMenuSelect(mZoomNumOfStepChanged ? nextStep
                                                * mZoomDivideFactor
                                                : nextStep);
                                setZoomText(mActivityContext
                                        .getCameraSettings().getZoomValue());
                            }
                        }
                    }
                });
                break;
            }

            restartSliderMenuTimer();

            switch (mType) {
            case ZOOM_MENU_TYPE:
                int zoom = mActivityContext.getCameraSettings().getZoomValue();
                if (mZoomNumOfStepChanged) {
                    // Converts the camera zoom level back to a slider step, rounding up: level 13
                    // with factor 3 gives ceil(4.33) = 5.
                    zoom = (int) Math.ceil(zoom / (float) mZoomDivideFactor);
                }
                Log.v("MenuBase", "zoom : " + zoom);
                if (mZoomMenuOpenListener != null) {
                    mZoomMenuOpenListener.onZoomMenuOpened(true);
                }
                // The open listener is notified before the slider is positioned, so any zoom it
                // applies is not yet reflected in the slider.
                mSlider.setCurrentStep(zoom);
                mSlider.setGaugeBarSize();
                setZoomText(mActivityContext.getCameraSettings().getZoomValue());

                break;
            }

            super.onShow();
        }
    }

    @Override
    public void onBack() {
        stopSliderMenuTimer();
    }

    @Override
    protected void onHide() {
        stopSliderMenuTimer();

        if (mAnchor != null) {
            mAnchor.setVisibility(View.INVISIBLE);
        }

        // Closing the zoom menu restarts the activity's continuous autofocus.
        if (mType == ZOOM_MENU_TYPE && mActivityContext != null) {
            mActivityContext.startContinuousAF();
        }
    }

    /**
     * A zoom icon click moves the slider one step, kept between 0 and getNumOfStep() - 1, and
     * reports the result. At either end the step stays unchanged but is still reported; with
     * mSlider null, step 0 is reported. Clicks are consumed only while the menu is active.
     */
    @Override
    public boolean onClick(GLView glView) {
        boolean isConsumed = false;
        int nextStep = 0;

        if (isActive()) {
            restartSliderMenuTimer();

            // The clicked view's tag selects the icon; any other tag leaves the click unconsumed.
            switch ((int) glView.getTag()) {
            // zoom in icon
            case 6100:
                if (mSlider != null) {
                    nextStep = mSlider.getCurrentStep();

                    if (nextStep < mSlider.getNumOfStep() - 1) {
                        nextStep += 1;
                        mSlider.moveStep(nextStep);
                    }
                }

                if (mZoomValueChangeListener != null) {
                    mZoomValueChangeListener
                            .onZoomValueMenuSelect(mZoomNumOfStepChanged ? nextStep
                                    * mZoomDivideFactor
                                    : nextStep);
                    setZoomText(mActivityContext.getCameraSettings()
                            .getZoomValue());
                }

                isConsumed = true;
                break;
            // zoom out icon
            case 6101:
                if (mSlider != null) {
                    nextStep = mSlider.getCurrentStep();

                    if (nextStep > 0) {
                        nextStep -= 1;
                        mSlider.moveStep(nextStep);
                    }
                }

                if (mZoomValueChangeListener != null) {
                    mZoomValueChangeListener
                            .onZoomValueMenuSelect(mZoomNumOfStepChanged ? nextStep
                                    * mZoomDivideFactor
                                    : nextStep);
                    setZoomText(mActivityContext.getCameraSettings()
                            .getZoomValue());
                }

                isConsumed = true;
                break;
            }
        }
        return isConsumed;
    }

    @Override
    public boolean onAnimationStart(GLView glView, Animation glAnimation) {
        return false;
    }

    /**
     * After the menu group's animation ends, fades the anchor back in, but only while the menu is
     * still active.
     */
    @Override
    public boolean onAnimationEnd(GLView glView, Animation glAnimation) {
        if (isActive() && mAnchor != null) {
            mAnchor.setVisibility(View.VISIBLE);
            mAnchor.setAnimation(AnimationUtil.getAlphaOnAnimation());
        }

        return false;
    }

    /**
     * Handles touches outside the menu's own views. While scale zooming runs on the active zoom
     * menu, it only restarts the timer and consumes nothing. Otherwise a release closes the menu
     * through processBack. For the zoom menu this needs a down made while the menu was active,
     * with no two-pointer move in between; for other ids every release closes it.
     */
    @Override
    public boolean onActivityTouchEvent(MotionEvent event) {
        boolean isConsumed = false;

        if (mActivityContext.isScaleZoomWorking()
                && mActivityContext.isActiveZoomSliderMenu()) {
            restartSliderMenuTimer();
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && mId == 18) {
                mIsTouchDownStarted = false;
                if (mActivityContext.isActiveZoomSliderMenu()) {
                    mIsTouchDownStarted = true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mId == 18) {
                    if (mIsTouchDownStarted) {
                        mIsTouchDownStarted = false;
                        mActivityContext.processBack();
                    }
                } else {
                    mActivityContext.processBack();
                }
                // Every release is consumed, whether or not it closed the menu.
                isConsumed = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // a pinch on the active zoom slider is left unconsumed
                if (mActivityContext.isActiveZoomSliderMenu()) {
                    // Two pointers mark a pinch, so the release that ends it does not close the
                    // menu.
                    if (event.getPointerCount() == NUM_POINTER_ALLOWED_FOR_PINCH) {
                        mIsTouchDownStarted = false;
                    }
                } else {
                    isConsumed = true;
                }
            } else {
                // Down, cancel and other actions are consumed so they do not reach the views
                // behind the menu.
                isConsumed = true;
            }

        }

        return isConsumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            mActivityContext.processBack();
            isConsumed = true;
            break;
        case 69:
        case 70:
        case 156:
        case 157:
            mActivityContext.getEngine().stopZoom();
            break;
        }

        return isConsumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        int nextStep = 0;
        restartSliderMenuTimer();

        switch (keyCode) {
        // zoom out keys
        case 69:
        case 156: {
            if (mType == ZOOM_MENU_TYPE) {
                if (mSlider != null) {
                    nextStep = mSlider.getCurrentStep();

                    if (nextStep > 0) {
                        nextStep -= 1;
                        mSlider.moveStep(nextStep);
                    }
                }

                if (mZoomValueChangeListener != null) {
                    if (event != null) {
                        // A held key reaches repeat count 1 once, so continuous zoom starts once
                        // per hold, and only if the camera is not already at zoom 0.
                        if (event.getRepeatCount() == 1) {
                            if (mActivityContext.getCameraSettings().getZoomValue() != 0) {
                                mActivityContext.getEngine().startZoom();
                            }
                        }
                    }
                    mZoomValueChangeListener
                            .onZoomValueMenuSelect(mZoomNumOfStepChanged ? nextStep
                                    * mZoomDivideFactor
                                    : nextStep);
                    setZoomText(mActivityContext.getCameraSettings()
                            .getZoomValue());
                }
                isConsumed = true;
            }
            break;
        }
        // zoom in keys
        case 70:
        case 157: {
            if (mType == ZOOM_MENU_TYPE) {
                if (mSlider != null) {
                    nextStep = mSlider.getCurrentStep();

                    if (nextStep < mSlider.getNumOfStep() - 1) {
                        nextStep += 1;
                        mSlider.moveStep(nextStep);
                    }
                }

                if (mZoomValueChangeListener != null) {
                    if (event != null) {
                        // Same single start per hold for zoom in, skipped when the camera already
                        // sits at mMaxZoomLevel.
                        if (event.getRepeatCount() == 1) {
                            if (mActivityContext.getCameraSettings().getZoomValue() != mMaxZoomLevel) {
                                mActivityContext.getEngine().startZoom();
                            }
                        }
                    }
                    mZoomValueChangeListener
                            .onZoomValueMenuSelect(mZoomNumOfStepChanged ? nextStep
                                    * mZoomDivideFactor
                                    : nextStep);
                    setZoomText(mActivityContext.getCameraSettings()
                            .getZoomValue());
                }
                isConsumed = true;
            }
            break;
        }

        }

        return isConsumed;

    }

    @Override
    public boolean onTouch(GLView glView, MotionEvent event) {
        if (isActive()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stopSliderMenuTimer();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                restartSliderMenuTimer();
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        mActivityContext.processBack();
    }

    /**
     * Shifts the zoom menu group up when half the anchor's top lies above the slider's landscape
     * y. Example: slider y 300 and side-menu start y 200 give offsetY = -(300 - 100) = -200.
     * Otherwise the group is placed at offset 0, since the move is absolute.
     */
    public void refreshMenuPosition() {
        float offsetY = 0;

        switch (mId) {
        case 18:
            if (mAnchor != null) {
                if (mAnchor.getTop() / 2.0f < ZOOM_SLIDEBAR_LANDSCAPE_POS_Y) {
                    offsetY = -(ZOOM_SLIDEBAR_LANDSCAPE_POS_Y - (GLContext
                            .getDimension(R.dimen.sidemenu_left_item_start_pos_y) / 2.0f));
                }
            }
            break;
        }

        if (getMenuViewGroup() != null) {
            getMenuViewGroup().moveLayoutAbsolute(0.0f, offsetY);
        }
    }

    /**
     * Formats the ratio to one decimal with the default locale and prefixes "x". The linear case,
     * for example, takes max ratio 400, max level 30 and zoom 15 and gives 1 + 15 × 300 / 3000 =
     * 2.5, shown as "x2.5". Zoom 0 gives "x1.0".
     */
    private void setZoomText(int zoomValue) {

        // Devices with constant growth-rate zoom get the ratio from Util. Other devices assume a
        // linear ratio from 1.0 at level 0 up to the max ratio at the max zoom level.
        if (mIsConstantGrowthRateZoomSupported) {
            mCommonLevelText
                    .setText("x"
                            + String.format(
                                    "%.1f",
                                    Util.getConstantGrowthRateZoomRatio(
                                            mMaxZoomLevel, mMaxZoomRatio,
                                            zoomValue)));
        } else {
            mCommonLevelText
                    .setText("x"
                            + String.format("%.1f",
                                    1.0f + zoomValue * (mMaxZoomRatio - 100)
                                            / (100.0f * mMaxZoomLevel)));
        }
    }

    @Override
    public boolean onScale(int zoomValue) {

        restartSliderMenuTimer();
        mIsTouchDownStarted = false;

        if (mSlider != null) {
            mSlider.moveStep(zoomValue / mZoomDivideFactor);
        }

        if (mZoomValueChangeListener != null) {
            mZoomValueChangeListener.onZoomValueMenuSelect(zoomValue);
            setZoomText(mActivityContext.getCameraSettings().getZoomValue());
        }

        if (mActivityContext.getGLContext() == null) {

        } else {
            if (Util.isScreenReaderActive(mActivityContext)
                    && Util.isTalkBackServiceActive(mActivityContext)) {

            }
        }

        return false;
    }

}
