/*
 * Builds and runs the overlay layer of the OCR camera screen. The constructor creates a
 * perspective view, a QR frame, a dictionary-word frame, a zoom rectangle, a battery indicator
 * group, a shooting-mode label and a help text, adds them as children, and registers the object as
 * a camera-settings observer. Changes to shooting mode or resolution move and refill the label and
 * help text. Runnables posted on the main handler hide each of them HELPTEXT_TIMEOUT ms after it
 * was last shown, and a shared flag records when the help text was hidden by that timeout.
 * showCameraBaseIndicator chooses which frame is visible for the current mode, and clear
 * unregisters the observer and cancels both pending runnables.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

/**
 * Serves as the settings observer (registered at the end of init) and as the orientation listener
 * of both the shooting-mode label and the help text, so a rotation of either one resizes the help
 * text.
 */
public class CameraBaseIndicators extends MenuBase implements CameraSettings.OnCameraSettingsChangedObserver,
        GLView.OrientationChangeListener {
    protected static final String TAG = "CameraBaseIndicators";
    private final int SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    private final int SCREEN_HEIGHT;

    {
        // Adds the extra surface width when the cocktail bar is supported. Field and instance
        // initializers run in textual order, so this block must stay above the QR and dictionary
        // frame fields that read SCREEN_HEIGHT.
        SCREEN_HEIGHT = !OCR.isSupportCocktailbar(GLContext.getApplicationContext()) ?
                Math.round(GLContext.getDimension(R.dimen.screen_height)) :
                (Math.round(GLContext.getDimension(R.dimen.screen_height)) + (int) GLContext
                        .getDimension(R.dimen.surfaceview_expand_width_for_extend_screen));
    }

    private final int INDICATOR_GROUP_WIDTH = (int) GLContext
            .getDimension(R.dimen.baseindicator_group_width);
    private final int INDICATOR_GROUP_HEIGHT = (int) GLContext
            .getDimension(R.dimen.baseindicator_group_height);
    private final int INDICATOR_GROUP_LANDSCAPE_POS_X = (int) GLContext
            .getDimension(R.dimen.baseindicator_group_landscape_pos_x);
    private final int INDICATOR_GROUP_LANDSCAPE_POS_Y = (int) GLContext
            .getDimension(R.dimen.baseindicator_group_landscape_pos_y);
    private final int INDICATOR_GROUP_LANDSCAPE_POS_PADDING_Y = (int) GLContext
            .getDimension(R.dimen.baseindicator_group_landscape_pos_padding_y);
    private final int INDICATOR_TEXT_SIZE = (int) GLContext
            .getDimension(R.dimen.baseindicator_text_size);
    private final int REMAIN_COUNTER_WIDTH = (int) GLContext
            .getDimension(R.dimen.baseindicator_remain_counter_width);
    private final int RATIO_4_3_MARGIN = (int) GLContext
            .getDimension(R.dimen.baseindicator_shootingmode_4_3_ratio_margin);
    private final int INDICATOR_SHOOTINGMODE_TOP_MARGIN = (int) GLContext
            .getDimension(R.dimen.baseindicator_shootingmode_top_margin);
    private final int INDICATOR_SHOOTINGMODE_PORTRAIT_TOP_MARGIN = (int) GLContext
            .getDimension(R.dimen.baseindicator_shootingmode_portrait_top_margin);
    private final int INDICATOR_SHOOTINGMODE_WIDTH = (int) GLContext
            .getDimension(R.dimen.baseindicator_shootingmode_width);
    private final int INDICATOR_SHOOTINGMODE_HEIGHT = (int) GLContext
            .getDimension(R.dimen.baseindicator_shootingmode_height);
    private final int INDICATOR_SHOOTINGMODE_TEXT_STROKE_WIDTH = GLContext
            .getInteger(R.integer.mode_text_stroke_width);
    private final int INDICATOR_SHOOTINGMODE_TEXT_STROKE_COLOR = GLContext
            .getColor(R.color.mode_text_stroke_color);
    private final int INDICATOR_TEXT_COLOR = GLContext.getColor(R.color.default_text_color);
    private final int INDICATOR_TEXT_STROKE_WIDTH = GLContext
            .getInteger(R.integer.default_stroke_width);
    private final int INDICATOR_TEXT_STROKE_COLOR = GLContext
            .getColor(R.color.default_text_stroke_color);
    private final int INDICATOR_SHADOW_Y_POS = (int) GLContext
            .getDimension(R.dimen.mode_indicator_shadow_y_pos);
    private final float HELP_TEXT_WIDTH = GLContext.getDimension(R.dimen.shootingmode_helptext_width);
    private final float HELP_TEXT_WIDTH_VERITCAL = GLContext.getDimension(R.dimen.shootingmode_helptext_width_vertical);
    private final float HELP_TEXT_HEIGHT = GLContext.getDimension(R.dimen.shootingmode_helptext_height);
    private final float HELP_TEXT_HEIGHT_VERITCAL = GLContext.getDimension(R.dimen.shootingmode_helptext_height_vertical);
    private final float HELP_TEXT_POS_X_VERTICAL = GLContext.getDimension(R.dimen.shootingmode_helptext_pos_x_vertical);
    private final float HELP_TEXT_SIDE_MARGIN = GLContext.getDimension(R.dimen.shootingmode_helptext_side_margin);
    private final float HELP_TEXT_BOTTOM_MARGIN = GLContext.getDimension(R.dimen.shootingmode_helptext_bottom_margin);
    /**
     * Centres the help text horizontally on the raw screen_width dimension. For example, a screen
     * of 1080 and a text width of 800 give 140.
     */
    private final float HELP_TEXT_POS_X = (Math.round(GLContext.getDimension(R.dimen.screen_width)) - HELP_TEXT_WIDTH) / 2;
    /**
     * Uses the raw screen_height dimension, not SCREEN_HEIGHT, so the cocktail-bar extension does
     * not move the default help text position.
     */
    private final float HELP_TEXT_POS_Y = Math.round(GLContext.getDimension(R.dimen.screen_height)) - HELP_TEXT_HEIGHT - HELP_TEXT_BOTTOM_MARGIN;
    private final float HELP_TEXT_SIZE = GLContext.getDimension(R.dimen.capture_help_text_size);
    private final int HELP_TEXT_STROKE_WIDTH = GLContext.getInteger(R.integer.help_text_stroke_width);
    /**
     * True only when the resource integer is exactly 1. Any other value turns the shadow off.
     */
    private final boolean HELP_TEXT_SET_SHADOW = (GLContext.getInteger(R.integer.help_text_set_shadow) == 1);
    private final int SHOOTINGMODE_TEXT_SHADOW_OFFSET = GLContext.getInteger(R.integer.indicator_shootingmode_text_shadow_offset);

    /**
     * Delay in milliseconds for Handler.postDelayed. It is shared by the help text and the
     * shooting-mode label hide timers.
     */
    private static final int HELPTEXT_TIMEOUT = 7000;

    private ScaleZoomRect mScaleZoomRect;

    private PerspectiveView mPerspectiveView;
    private QRFrame mQRFrame;
    private DICWordsFrame mDICWordsFrame;
    private GLViewGroup mShootingModeIndicatorGroup;
    private IndicatorGroup mIndicatorGroup;
    private BatteryIndicator mBatteryIndicator;
    private GLText mShootingModeIndicator;
    private GLText mHelpText;

    private int QRCODE_FRAME_WIDTH = (int) GLContext.getDimension(R.dimen.qrcode_frame_image_width);
    /**
     * The QR frame is square, so both offsets use the frame width. For example, screen 1080 and
     * frame 600 give x = 240.
     */
    private int QRCODE_FRAME_POS_X = (SCREEN_WIDTH - QRCODE_FRAME_WIDTH) / 2;
    private int QRCODE_FRAME_POS_Y = (SCREEN_HEIGHT - QRCODE_FRAME_WIDTH) / 2;

    private int DIC_WORDS_FRAME_WIDTH = (int) GLContext
            .getDimension(R.dimen.dic_words_frame_image_width);
    private int DIC_WORDS_FRAME_HEIGHT = (int) GLContext
            .getDimension(R.dimen.dic_words_frame_image_height);
    private int DIC_WORDS_FRAME_POS_X = (SCREEN_WIDTH - DIC_WORDS_FRAME_WIDTH) / 2;
    private int DIC_WORDS_FRAME_POS_Y = (SCREEN_HEIGHT - DIC_WORDS_FRAME_HEIGHT) / 2;

    /**
     * Screen-pixel bounds of the QR frame, built once in init from the same constants as the
     * frame. getQRCodeFrameRect returns this same instance.
     */
    private Rect mQRFrameRect = null;
    /**
     * Set to true by mHideDescription after the timeout hides the help text, and cleared by
     * showHelpText. While it is true, hideHelpText returns early.
     */
    private boolean mIsHelpTextHidedByTimeOut = false;
    /**
     * Orientation index 0 to 3, seeded from GLContext and updated by onOrientationChanged.
     */
    private int mOrientation = 0;

    public CameraBaseIndicators(OCR activityContext, int id, GLViewGroup parentview,
            MenuResourceDepot resourceDepot) {
        // setCaptureEnabled and setTouchHandled are called before init, so the flags are in place
        // before any child view exists.
        super(activityContext, id, parentview, resourceDepot, 4, false);
        setCaptureEnabled(true);
        setTouchHandled(true);

        init();
    }

    /**
     * Creation order matters here. setBatteryLevel reads both mIndicatorGroup and
     * mBatteryIndicator. setHelpText needs mHelpText and the main handler. The mode label must be
     * added to its group before the group is added to this menu.
     */
    private synchronized void init() {
        GLContext context = mActivityContext.getGLContext();
        getMenuViewGroup().setVisibility(View.INVISIBLE);

        mOrientation = GLContext.getLastOrientation();

        // The zoom rect and perspective view are centred on the preview rectangle. For example,
        // left 0 and width 1080 give x = 540.
        int mFocusButtonPosX = mActivityContext.getEngine().getSurfaceView().getPreviewRect().left +
                mActivityContext.getEngine().getSurfaceView().getPreviewRect().width() / 2;
        int mFocusButtonPosY = mActivityContext.getEngine().getSurfaceView().getPreviewRect().top +
                mActivityContext.getEngine().getSurfaceView().getPreviewRect().height() / 2;
        mScaleZoomRect = new ScaleZoomRect(mActivityContext.getGLContext(), mFocusButtonPosX,
                mFocusButtonPosY, mActivityContext.getEngine().getMaxZoomLevel(),
                mActivityContext.getEngine().getMaxZoomRatio());
        mScaleZoomRect.setVisibility(View.INVISIBLE);

        mPerspectiveView = new PerspectiveView(mActivityContext.getGLContext(), mFocusButtonPosX,
                mFocusButtonPosY);
        mPerspectiveView.setActivity(mActivityContext);

        mQRFrame = new QRFrame(mActivityContext.getGLContext(), QRCODE_FRAME_POS_X,
                QRCODE_FRAME_POS_Y, QRCODE_FRAME_WIDTH, QRCODE_FRAME_WIDTH);
        mQRFrame.setVisibility(View.INVISIBLE);
        // Right and bottom are exclusive Rect edges, so the rect spans exactly QRCODE_FRAME_WIDTH
        // pixels on each axis.
        mQRFrameRect = new Rect(QRCODE_FRAME_POS_X, QRCODE_FRAME_POS_Y, QRCODE_FRAME_POS_X
                + QRCODE_FRAME_WIDTH, QRCODE_FRAME_POS_Y + QRCODE_FRAME_WIDTH);
        mDICWordsFrame = new DICWordsFrame(mActivityContext.getGLContext(), DIC_WORDS_FRAME_POS_X,
                DIC_WORDS_FRAME_POS_Y, DIC_WORDS_FRAME_WIDTH, DIC_WORDS_FRAME_HEIGHT);
        mDICWordsFrame.setVisibility(View.INVISIBLE);
        mDICWordsFrame.setRotatable(true);
        mDICWordsFrame.setCenterPivot(true);

        mIndicatorGroup = new IndicatorGroup(context, INDICATOR_GROUP_LANDSCAPE_POS_X,
                INDICATOR_GROUP_LANDSCAPE_POS_Y, INDICATOR_GROUP_WIDTH, INDICATOR_GROUP_HEIGHT);
        mIndicatorGroup.setDirection(0);

        mBatteryIndicator = new BatteryIndicator(context, 0, INDICATOR_GROUP_LANDSCAPE_POS_PADDING_Y);
        mBatteryIndicator.setClipping(false);
        setBatteryLevel(mActivityContext.getBatteryLevel(),
                mActivityContext.isBatteryCharging());
        // Makes every state view of the battery indicator clickable, not only the one currently
        // shown.
        for (int i = 0; i < mBatteryIndicator.getSize(); ++i) {
            mBatteryIndicator.getView(i).setClickable(true);
        }

        // ShootingMode Indicator
        mShootingModeIndicatorGroup = new GLViewGroup(context, (SCREEN_WIDTH - INDICATOR_SHOOTINGMODE_WIDTH) / 2,
                INDICATOR_SHOOTINGMODE_TOP_MARGIN);
        String mode = mActivityContext.getCameraSettings().getShootingModeResourceString();
        mShootingModeIndicator = new GLText(context, 0, 0, INDICATOR_SHOOTINGMODE_WIDTH,
                INDICATOR_SHOOTINGMODE_HEIGHT, mode, INDICATOR_TEXT_SIZE, INDICATOR_TEXT_COLOR, false);
        mShootingModeIndicator.setTextFont(com.sec.android.app.ocr4.util.Util.getRobotoRegular());

        mShootingModeIndicator.setAlign(2, 2);
        mShootingModeIndicator.setStroke(true, INDICATOR_SHOOTINGMODE_TEXT_STROKE_WIDTH, INDICATOR_SHOOTINGMODE_TEXT_STROKE_COLOR);
        mShootingModeIndicator.setOrientationChangeListener(this);
        mShootingModeIndicatorGroup.setClipping(false);
        mShootingModeIndicatorGroup.setRotatable(true);
        mShootingModeIndicatorGroup.setAnimation(AnimationUtil.getAlphaOnAnimation());
        // The first argument of setLeftTop is the orientation index (0-3)
        if (Util.isDeviceScreenWideRatio()
                && !CameraResolution.isWideResolution(mActivityContext.getCameraSettings()
                        .getCameraResolution())
                && !CameraResolution.isSquareResolution(mActivityContext.getCameraSettings()
                        .getCameraResolution())) {
            // A wide-ratio screen showing a resolution that is neither wide nor square moves the
            // label left by RATIO_4_3_MARGIN. The same rule sets ratio_margin for the help text
            // below and in onCameraSettingsChanged, so all three must stay in sync.
            mShootingModeIndicatorGroup.setLeftTop(0,
                    (SCREEN_WIDTH - INDICATOR_SHOOTINGMODE_WIDTH) / 2 - RATIO_4_3_MARGIN,
                    INDICATOR_SHOOTINGMODE_TOP_MARGIN);
            // The index-2 anchor is the bottom-right corner of the box used for index 0: x +
            // width, and top margin + height.
            mShootingModeIndicatorGroup.setLeftTop(2, (SCREEN_WIDTH + INDICATOR_SHOOTINGMODE_WIDTH) / 2 - RATIO_4_3_MARGIN,
                    INDICATOR_SHOOTINGMODE_HEIGHT + INDICATOR_SHOOTINGMODE_TOP_MARGIN);
        } else {
            mShootingModeIndicatorGroup.setLeftTop(0, (SCREEN_WIDTH - INDICATOR_SHOOTINGMODE_WIDTH) / 2, INDICATOR_SHOOTINGMODE_TOP_MARGIN);
            mShootingModeIndicatorGroup.setLeftTop(2,
                    (SCREEN_WIDTH + INDICATOR_SHOOTINGMODE_WIDTH) / 2, INDICATOR_SHOOTINGMODE_HEIGHT + INDICATOR_SHOOTINGMODE_TOP_MARGIN);
        }

        // Portrait anchors (indices 1 and 3) centre the label vertically on SCREEN_HEIGHT and
        // subtract the expanded screen width from x.
        mShootingModeIndicatorGroup.setLeftTop(1, INDICATOR_SHOOTINGMODE_HEIGHT + INDICATOR_SHOOTINGMODE_PORTRAIT_TOP_MARGIN - GLContext.getScreenExpandedWidth(),
                (SCREEN_HEIGHT - INDICATOR_SHOOTINGMODE_WIDTH) / 2);
        mShootingModeIndicatorGroup.setLeftTop(3, INDICATOR_SHOOTINGMODE_PORTRAIT_TOP_MARGIN - GLContext.getScreenExpandedWidth(),
                (SCREEN_HEIGHT + INDICATOR_SHOOTINGMODE_WIDTH) / 2);

        mShootingModeIndicatorGroup.setVisibility(View.VISIBLE);
        mShootingModeIndicatorGroup.addView(mShootingModeIndicator);

        mIndicatorGroup.addView(mBatteryIndicator);

        addView(mPerspectiveView);
        addView(mQRFrame);
        addView(mDICWordsFrame);
        addView(mScaleZoomRect);
        addView(mIndicatorGroup);
        addView(mShootingModeIndicatorGroup);

        // Created with empty text. The setHelpText call at the end of init fills it in and starts
        // its hide timer.
        mHelpText = new GLText(mActivityContext.getGLContext(), HELP_TEXT_POS_X, HELP_TEXT_POS_Y,
                HELP_TEXT_WIDTH, HELP_TEXT_HEIGHT, "", HELP_TEXT_SIZE);
        mHelpText.setTextFont(com.sec.android.app.ocr4.util.Util.getRobotoMedium());
        mHelpText.setShadowVisibility(HELP_TEXT_SET_SHADOW);
        mHelpText.setRotatable(true);
        mHelpText.setVisibility(View.INVISIBLE);
        mHelpText.setAlign(2, 2);
        mHelpText.setStroke(true, HELP_TEXT_STROKE_WIDTH, INDICATOR_TEXT_STROKE_COLOR);

        // Computed once here for the initial anchors. onCameraSettingsChanged recomputes it from
        // the resolution in effect at that time.
        int ratio_margin = 0;
        if (Util.isDeviceScreenWideRatio() && !CameraResolution.isWideResolution(mActivityContext.getCameraSettings().getCameraResolution())
                && !CameraResolution.isSquareResolution(mActivityContext.getCameraSettings().getCameraResolution())) {
            ratio_margin = RATIO_4_3_MARGIN;
        }

        mHelpText.setLeftTop(0, HELP_TEXT_POS_X - ratio_margin, HELP_TEXT_POS_Y);
        mHelpText.setLeftTop(1, SCREEN_WIDTH - HELP_TEXT_SIDE_MARGIN, (SCREEN_HEIGHT - HELP_TEXT_WIDTH_VERITCAL) / 2);
        // Index 2 anchors at the right end of the landscape box (width + x) and at the bottom
        // margin line, mirroring index 0.
        mHelpText.setLeftTop(2, HELP_TEXT_WIDTH + HELP_TEXT_POS_X - ratio_margin, SCREEN_HEIGHT - HELP_TEXT_BOTTOM_MARGIN);
        mHelpText.setLeftTop(3, SCREEN_WIDTH - HELP_TEXT_HEIGHT_VERITCAL - HELP_TEXT_SIDE_MARGIN, (SCREEN_HEIGHT + HELP_TEXT_WIDTH_VERITCAL) / 2);

        mHelpText.setOrientationChangeListener(this);
        mHelpText.setOrientation(mOrientation);
        addView(mHelpText);

        mActivityContext.getCameraSettings().registerCameraSettingsChangedObserver(this);

        // The label starts visible, so this schedules its first hide 7000 ms after creation.
        mActivityContext.getMainHandler().postDelayed(mHideShootingModeIndicator, HELPTEXT_TIMEOUT);

        // Picks the guide string for the current mode. Through setHelpText this also makes the
        // text visible and starts its 7000 ms timer.
        setHelpText(mActivityContext.getCameraSettings().getShootingMode());
        Animation anim = AnimationUtil.getAlphaOnAnimation();
        setShowAnimation(anim);
    }

    @Override
    public void clear() {
        // Removing both runnables stops a pending hide from running on views after super.clear has
        // torn them down.
        if (mActivityContext != null) {
            mActivityContext.getCameraSettings().unregisterCameraSettingsChangedObserver(this);
            mActivityContext.getMainHandler().removeCallbacks(mHideShootingModeIndicator);
            mActivityContext.getMainHandler().removeCallbacks(mHideDescription);
        }
        if (mPerspectiveView != null) {
            mPerspectiveView.onDestroy();
        }

        super.clear();
    }

    @Override
    public void onBack() {
        mActivityContext.processBack();
    }
    @Override
    public void onCameraSettingsChanged(int menuid, int modeid) {
        // Recomputed for every callback because a resolution change alters the result. For
        // example, switching to a wide resolution resets it to 0.
        int ratio_margin = 0;
        if (Util.isDeviceScreenWideRatio() && !CameraResolution.isWideResolution(mActivityContext.getCameraSettings().getCameraResolution())
                && !CameraResolution.isSquareResolution(mActivityContext.getCameraSettings()
                        .getCameraResolution())) {
            ratio_margin = RATIO_4_3_MARGIN;
        }
        switch (menuid) {
            case CameraSettings.MENUID_SHOOTINGMODE:
                // hideHelpText does nothing when the timeout already hid the text. setHelpText
                // below clears that flag again through showHelpText.
                hideHelpText();
                mHelpText.setText("");
                mHelpText.setLeftTop(0, HELP_TEXT_POS_X - ratio_margin, HELP_TEXT_POS_Y);
                mHelpText.setLeftTop(1, SCREEN_WIDTH - HELP_TEXT_SIDE_MARGIN, (SCREEN_HEIGHT - HELP_TEXT_WIDTH_VERITCAL) / 2);
                mHelpText.setLeftTop(2, HELP_TEXT_WIDTH + HELP_TEXT_POS_X - ratio_margin, SCREEN_HEIGHT - HELP_TEXT_BOTTOM_MARGIN);
                mHelpText.setLeftTop(3, SCREEN_WIDTH - HELP_TEXT_HEIGHT_VERITCAL - HELP_TEXT_SIDE_MARGIN, (SCREEN_HEIGHT + HELP_TEXT_WIDTH_VERITCAL) / 2);
                // The anchors are rewritten from the new ratio_margin before the text is refilled,
                // so the new guide appears at the correct place.
                mHelpText.updateLayout(true);

                setHelpText(modeid);
                showShootingModeIndicator();
                    break;

            case CameraSettings.MENUID_CAMERA_RESOLUTION:
                // Only indices 0 and 2 include the ratio margin, so the portrait anchors set in
                // init stay as they are.
                mShootingModeIndicatorGroup.setLeftTop(0,
                        (SCREEN_WIDTH - INDICATOR_SHOOTINGMODE_WIDTH) / 2 - ratio_margin, INDICATOR_SHOOTINGMODE_TOP_MARGIN);
                mShootingModeIndicatorGroup.setLeftTop(2,
                        (SCREEN_WIDTH + INDICATOR_SHOOTINGMODE_WIDTH) / 2 - ratio_margin, INDICATOR_SHOOTINGMODE_HEIGHT + INDICATOR_SHOOTINGMODE_TOP_MARGIN);
                mShootingModeIndicatorGroup.updateLayout(true);

                // Recentres the zoom rect on the screen centre, shifted by the same ratio margin.
                mScaleZoomRect.resetPositionForCoverMode(SCREEN_WIDTH / 2 - ratio_margin, SCREEN_HEIGHT / 2, false);
                break;

            // Other menu ids are ignored.
            default:
                    break;
        }
    }

    public boolean isTimerIndicatorEnabled() {
        return true;
    }

    public boolean isScaleZoomRectVisible() {
        return (mScaleZoomRect != null && mScaleZoomRect.getVisibility() == View.VISIBLE);
    }

    public void setScaleZoomRect() {
        // Only shows the rect and never hides it. hideScaleZoomRect is the counterpart.
        if (mScaleZoomRect != null && mScaleZoomRect.getVisibility() == View.INVISIBLE) {
            mScaleZoomRect.setVisibility(View.VISIBLE);
        }
    }

    public void setZoomValue(int zoomValue, boolean isConstantGrowthRate) {
        if (mScaleZoomRect != null) {
            // Zoom values that arrive while the rect is hidden are dropped, not stored.
            if (mScaleZoomRect.getVisibility() == View.VISIBLE) {
                mScaleZoomRect.setZoomValue(zoomValue, isConstantGrowthRate);
            }
        }
    }

    public void setMaxZoom(int maxZoomLevel, int maxZoomRatio) {
        if (mScaleZoomRect != null) {
            // Forwarded whether or not the rect is visible.
            mScaleZoomRect.setMaxZoom(maxZoomLevel, maxZoomRatio);
        }
    }

    public void hideScaleZoomRect() {
        if (mScaleZoomRect != null && mScaleZoomRect.getVisibility() == View.VISIBLE) {
            mScaleZoomRect.setVisibility(View.INVISIBLE);
        }
    }

    // Maps a point from the -1000..1000 coordinate space to screen pixels.
    private Point convertCoordinate(Context context, Point inPoint) {

        // The preview width depends on the resolution: the wide width for wide resolutions, the
        // normal height for square ones (width equals height), and the normal width otherwise. The
        // vertical scale always uses the full screen height.
        int screenWidth = Math.round(context.getResources().getDimension(R.dimen.screen_width));

        int previewWidth = 0;

        if (CameraResolution.isWideResolution(mActivityContext.getCameraSettings()
                .getCameraResolution())) {
            previewWidth = Math.round(context.getResources().getDimension(R.dimen.preview_wide_width));
        } else {
            if (CameraResolution.getIntWidth(mActivityContext.getCameraSettings()
                    .getCameraResolution()) == CameraResolution.getIntHeight(mActivityContext
                    .getCameraSettings().getCameraResolution())) {
                previewWidth = Math.round(context.getResources().getDimension(R.dimen.preview_normal_height));
            } else {
                previewWidth = Math.round(context.getResources().getDimension(R.dimen.preview_normal_width));
            }
        }
        int previewHeight = Math.round(context.getResources().getDimension(R.dimen.screen_height));

        int x = inPoint.x;
        int y = inPoint.y;

        // The shift moves -1000..1000 to 0..2000. For example, x = 0 becomes 1000, which scales to
        // half the preview width.
        x += 1000;
        y += 1000;

        // Float division followed by an int cast truncates toward zero.
        x = (int) (previewWidth * x / 2000.0f);
        y = (int) (previewHeight * y / 2000.0f);

        // Centres the preview horizontally. x = -1000 ends at (screenWidth - previewWidth) / 2,
        // the left edge of the preview. y gets no offset.
        x += (screenWidth - previewWidth) / 2;

        return new Point(x, y);
    }

    public void setBatteryLevel(int level, boolean ischarging) {
        // While charging, the indicator is hidden whatever the level.
        if (ischarging) {
            mIndicatorGroup.setVisibility(mBatteryIndicator, View.INVISIBLE);
        } else {
            // Bands are 0–4 → state 0, 5–15 → state 1, 16–28 → state 2, each shown with the
            // low-battery title on the matching view index, and 29–100 hidden. For example, 10
            // selects state 1. A level below 0 or above 100 leaves the visibility as it was.
            if (level >= 0 && level < 5) {
                mIndicatorGroup.setVisibility(mBatteryIndicator, View.VISIBLE);
                mBatteryIndicator.setLevel(0);
                mBatteryIndicator.getView(0).setTitle(mActivityContext.getString(R.string.battery_low_connect_charger));
            } else if (level >= 5 && level < 16) {
                mIndicatorGroup.setVisibility(mBatteryIndicator, View.VISIBLE);
                mBatteryIndicator.setLevel(1);
                mBatteryIndicator.getView(1).setTitle(mActivityContext.getString(R.string.battery_low_connect_charger));
            } else if (level >= 16 && level < 29) {
                mIndicatorGroup.setVisibility(mBatteryIndicator, View.VISIBLE);
                mBatteryIndicator.setLevel(2);
                mBatteryIndicator.getView(2).setTitle(mActivityContext.getString(R.string.battery_low_connect_charger));
            } else if (level >= 29 && level <= 100) {
                mIndicatorGroup.setVisibility(mBatteryIndicator, View.INVISIBLE);
            }
        }

    }

    public void setHelpText(int modeid) {
        String text = "";

        // An unknown mode leaves the text empty, but setHelpText still shows the view and starts
        // the hide timer.
        switch (modeid) {
            case CameraSettings.SHOOTINGMODE_DOC:
                text = mActivityContext.getString(R.string.SM_DOC_guide_text);
                break;
            case CameraSettings.SHOOTINGMODE_TEXT:
                text = mActivityContext.getString(R.string.SM_TEXT_guide_text);
                break;
            case CameraSettings.SHOOTINGMODE_QRCODE:
                text = mActivityContext.getString(R.string.SM_QRCODE_guide_text);
                break;
            case CameraSettings.SHOOTINGMODE_COLORPATTERN:
                text = mActivityContext.getString(R.string.SM_COLORPATTERN_guide_text);
                break;
            case CameraSettings.SHOOTINGMODE_DICTIONARY:
                text = mActivityContext.getString(R.string.SM_DICTIONARY_guide_text);
                break;
            default:
                    break;
        }
        setHelpText(text);
    }

    public void setHelpText(String text) {
        if (mHelpText != null) {
            mHelpText.setText(text);
        }

        // Runs even when mHelpText is null, so the timer and flag update in every case.
        showHelpText();
    }

    final private Runnable mHideDescription = new Runnable() {
        @Override
        public void run() {
            hideHelpText();
            // The flag is set after hideHelpText, because hideHelpText returns early while the
            // flag is true.
            mIsHelpTextHidedByTimeOut = true;
        }
    };

    final private Runnable mHideShootingModeIndicator = new Runnable() {
        @Override
        public void run() {
            hideShootingModeIndicator();
        }
    };

    public void showHelpText() {
        mIsHelpTextHidedByTimeOut = false;

        if (mHelpText != null) {
            mHelpText.setVisibility(View.VISIBLE);
        }

        if (mActivityContext != null) {
            // Removing before posting restarts the countdown instead of queuing a second hide. Two
            // calls 3000 ms apart hide the text 7000 ms after the second call.
            mActivityContext.getMainHandler().removeCallbacks(mHideDescription);
            mActivityContext.getMainHandler().postDelayed(mHideDescription, HELPTEXT_TIMEOUT);
        }
    }

    public void hideHelpText() {
        // Once the timeout has hidden the text, explicit hides do nothing until showHelpText runs
        // again.
        if (mIsHelpTextHidedByTimeOut) {
            return;
        }

        if (mHelpText != null) {
            mHelpText.setVisibility(View.INVISIBLE);
        }
    }

    public PerspectiveView getPerspectiveView() {
        return mPerspectiveView;
    }

    public void showDefaultPerspectiveRect() {
        if (mPerspectiveView != null) {
            mPerspectiveView.showDefaultRect();
        }
    }

    public void hideDefaultPerspectiveRect() {
        if (mPerspectiveView != null) {
            mPerspectiveView.hideDefaultRect();
        }
    }

    public void showPerspectiveRect() {
        if (mPerspectiveView != null) {
            mPerspectiveView.showPerspectiveRect();
        }
    }

    public void hidePerspectiveRect() {
        if (mPerspectiveView != null) {
            mPerspectiveView.hidePerspectiveRect();
        }
    }

    public void setPerspectiveState(int state) {
        if (mPerspectiveView != null) {
            mPerspectiveView.setPerspectiveState(state);
        }
    }

    public void setPerspectivePoint(float[] points) {
        if (points != null && mPerspectiveView != null) {
            mPerspectiveView.setPerspectivePosition(points);
        }
    }

    public Rect getQRCodeFrameRect() {
        // Returns the field itself, so a caller that changes the Rect changes what later callers
        // see.
        return mQRFrameRect;
    }

    public void showQRCodeFrame() {
        if (mQRFrame != null) {
            mQRFrame.setVisibility(View.VISIBLE);
        }
    }

    public void hideQRCodeFrame() {
        if (mQRFrame != null) {
            mQRFrame.setVisibility(View.INVISIBLE);
        }
    }

    public void showDICFrame() {
        Log.v(TAG, "showDICFrame");
        if (mDICWordsFrame != null) {
            // Sets the view visible before calling the frame's own show routine.
            mDICWordsFrame.setVisibility(View.VISIBLE);
            mDICWordsFrame.showDICFrame();
        } else {
            Log.e(TAG, "mDICWordsFrame is null");
        }
    }

    public void hideDICFrame() {
        Log.v(TAG, "hideDICFrame");
        if (mDICWordsFrame != null) {
            // Leaves the view's visibility as it is and only delegates to the frame's own hide
            // routine.
            mDICWordsFrame.hideDICFrame();
        } else {
            Log.e(TAG, "mDICWordsFrame is null");
        }
    }

    public void showCameraBaseIndicator() {
        // Resumes the perspective view, which hideCameraBaseIndicator pauses. The mode label and
        // help text are left as they are.
        mIndicatorGroup.setVisibility(View.VISIBLE);
        if (mPerspectiveView != null) {
            mPerspectiveView.onResume();
        }

        int mode = mActivityContext.getCameraSettings().getShootingMode();
        switch (mode) {
            // Document mode shows the default perspective rectangle but does not touch the
            // detected perspective rectangle.
            case CameraSettings.SHOOTINGMODE_DOC:
                    showDefaultPerspectiveRect();
                    hideQRCodeFrame();
                    hideDICFrame();
                    break;
            case CameraSettings.SHOOTINGMODE_TEXT:
            case CameraSettings.SHOOTINGMODE_COLORPATTERN:
                    hideDefaultPerspectiveRect();
                    hidePerspectiveRect();
                    hideQRCodeFrame();
                    hideDICFrame();
                    break;
            case CameraSettings.SHOOTINGMODE_QRCODE:
                    hideDefaultPerspectiveRect();
                    hidePerspectiveRect();
                    showQRCodeFrame();
                    hideDICFrame();
                    break;
            case CameraSettings.SHOOTINGMODE_DICTIONARY:
                    hideDefaultPerspectiveRect();
                    hidePerspectiveRect();
                    hideQRCodeFrame();
                    showDICFrame();
                    break;
            // An unknown mode changes no frame.
            default:
                    break;
        }
    }

    public void hideCameraBaseIndicator() {
        // Pauses the perspective view and hides both frames, unlike
        // hideCameraBaseIndicatorForVirtualKey.
        mIndicatorGroup.setVisibility(View.INVISIBLE);
        mShootingModeIndicatorGroup.setVisibility(View.INVISIBLE);
        mHelpText.setVisibility(View.INVISIBLE);
        if (mPerspectiveView != null) {
            mPerspectiveView.onPause();
        }
        hideQRCodeFrame();
        hideDICFrame();
    }

    public void hideCameraBaseIndicatorForVirtualKey() {
        // Hides only the indicator group, the mode label and the help text. The perspective view
        // keeps running and the frames keep their state.
        mIndicatorGroup.setVisibility(View.INVISIBLE);
        mShootingModeIndicatorGroup.setVisibility(View.INVISIBLE);
        mHelpText.setVisibility(View.INVISIBLE);
    }

    private void showShootingModeIndicator() {
        // The text is refreshed and the 7000 ms hide timer restarted before the group is made
        // visible.
        setShootingModeText();
        mShootingModeIndicatorGroup.setVisibility(View.VISIBLE);
    }

    public void setShootingModeText() {
        if (mActivityContext != null) {
            // Reads the mode from the settings, not from any caller argument, so the label always
            // matches the stored setting.
            int shootingMode = mActivityContext.getCameraSettings().getShootingMode();
            if (mShootingModeIndicator != null && mActivityContext != null && mActivityContext.getCameraSettings() != null) {
                mShootingModeIndicator.setText(mActivityContext.getCameraSettings()
                        .getShootingModeResourceString(shootingMode));
            }
            // Restarts the label timer each time the text is set, in the same way showHelpText
            // does for the help text.
            mActivityContext.getMainHandler().removeCallbacks(mHideShootingModeIndicator);
            mActivityContext.getMainHandler().postDelayed(mHideShootingModeIndicator, HELPTEXT_TIMEOUT);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The resize below reads the help text's own orientation, not this argument.
        if (mOrientation != orientation) {
            mOrientation = orientation;
        }
        setAlignForOrientation();
    }

    public void setAlignForOrientation() {
        // Indices 0 and 2 use the horizontal help-text size, indices 1 and 3 the vertical one. Any
        // other value leaves the size unchanged.
        switch (mHelpText.getOrientation()) {
        case 0:
        case 2:
            mHelpText.setSize(HELP_TEXT_WIDTH, HELP_TEXT_HEIGHT);
            break;

        case 1:
        case 3:
            mHelpText.setSize(HELP_TEXT_WIDTH_VERITCAL, HELP_TEXT_HEIGHT_VERITCAL);
            break;

        default:
                break;
        }
    }

    public void refreshAllIndicator() {
        // Restarts both hide timers, so the help text and the label each stay visible for another
        // 7000 ms.
        showHelpText();
        showShootingModeIndicator();

    }

    @Override
    public void onShow() {
        // Nothing is shown while the overlay help is showing. Even when shown, this path does not
        // touch the mode label or the help text.
        if (mActivityContext != null && !mActivityContext.isShowingOverlayHelp()) {
            showCameraBaseIndicator();
        }
    }

    private void hideShootingModeIndicator() {
        // Null check, because the posted runnable can run at any time.
        if (mShootingModeIndicatorGroup != null) {
            mShootingModeIndicatorGroup.setVisibility(View.INVISIBLE);
        }
    }
}
