/*
 * Shows a full-screen GL menu that holds a rotatable, initially hidden popup with a title and a
 * progress bar, reused for acquisition, post-capture and rendering progress. The constructor
 * stores the title, then init builds the popup and zeroes the bar. The first acquisition update in
 * a cycle hides the activity's base menu and turns touch handling off; resetAcquisitionProgress
 * re-arms that. Back and camera keys are swallowed while the popup is visible. onPause and
 * onResume clear progress so a resumed screen starts idle.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.view.KeyEvent;
import android.view.View;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLProgressBar;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLViewGroup;

public class ProgressingPopup extends MenuBase {
    private final int SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    private final int SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));

    private final int POPUP_POS_X = (int) GLContext.getDimension(R.dimen.progressing_popup_pos_x);
    private final int POPUP_POS_Y = (int) GLContext.getDimension(R.dimen.progressing_popup_pos_y);
    private final int POPUP_PORTRAIT_POS_X = (int) GLContext.getDimension(R.dimen.progressing_popup_portrait_pos_x);
    private final int POPUP_PORTRAIT_POS_Y = (int) GLContext.getDimension(R.dimen.progressing_popup_portrait_pos_y);
    private final int POPUP_WIDTH = (int) GLContext.getDimension(R.dimen.progressing_popup_width);
    private final int POPUP_HEIGHT = (int) GLContext.getDimension(R.dimen.progressing_popup_height);

    private final int PROGRESSING_ITEM_LEFT_PADDING = (int) GLContext.getDimension(R.dimen.progressing_item_left_padding);
    private final int PROGRESSING_TITLE_TOP_PADDING = (int) GLContext.getDimension(R.dimen.progressing_title_top_padding);
    private final int PROGRESSING_TITLE_HEIGHT = (int) GLContext.getDimension(R.dimen.progressing_title_height);
    private final float PROGRESSING_TITLE_SIZE = GLContext.getDimension(R.dimen.progressing_title_size);
    private final int PROGRESSING_TITLE_COLOR = GLContext.getColor(R.color.progressing_title_color);
    private final int PROGRESSING_BAR_TOP_PADDING = (int) GLContext.getDimension(R.dimen.progressing_bar_top_padding);
    private final int PROGRESSING_BAR_HEIGHT = (int) GLContext.getDimension(R.dimen.progressing_bar_height);

    private CameraBaseIndicators mCameraBaseIndicator;

    private GLViewGroup mMenuWrapper;
    private GLText mTitle;
    private GLProgressBar mProgressingBar;
    
    private String title;
    /**
     * Latch that makes hideBaseMenu run once per acquisition cycle; only resetAcquisitionProgress
     * clears it.
     */
    private boolean mSideMenuHidden = false;

    public ProgressingPopup(final OCR activityContext,final int id, final GLViewGroup parentView,
            final MenuResourceDepot menuResourceDepot, String title) {
                // The menu spans the whole screen from the origin, and the popup is positioned
                // inside it.
                super(activityContext, id, parentView, 0.0f, 0.0f,
                        (int)GLContext.getDimension(R.dimen.screen_width),
                        (int)GLContext.getDimension(R.dimen.screen_height),
                        menuResourceDepot, 6,
                        false);
                this.title = title;
                // init must follow the title assignment because the GLText is built from this
                // field.
                init();
            }

    private void init() {
        // Fetches the menu stored under key 49 in the shared depot and casts it, so a different
        // type stored there would throw ClassCastException.
        mCameraBaseIndicator = (CameraBaseIndicators) mMenuResourceDepot.mMenus.get(49);

        mMenuWrapper = new GLViewGroup(mActivityContext.getGLContext(),
                                       POPUP_POS_X, POPUP_POS_Y, POPUP_WIDTH, POPUP_HEIGHT);
        mMenuWrapper.setNinePatchBackground(R.drawable.camera_mode_help_popup_bg);
        mMenuWrapper.setRotatable(true);
        mMenuWrapper.setVisibility(View.INVISIBLE);
        // positions for the 90, 180 and 270 degree orientations
        mMenuWrapper.setLeftTop(1, POPUP_PORTRAIT_POS_Y + POPUP_HEIGHT, POPUP_PORTRAIT_POS_X);
        // For 180 degrees the anchor moves to the opposite corner: with position (100, 200) and
        // size 300x150 it becomes (400, 350).
        mMenuWrapper.setLeftTop(2, POPUP_POS_X + POPUP_WIDTH, POPUP_POS_Y + POPUP_HEIGHT);
        mMenuWrapper.setLeftTop(3, POPUP_PORTRAIT_POS_Y, POPUP_PORTRAIT_POS_X + POPUP_WIDTH);

        // The text width leaves the left padding on both sides, so a 600-wide popup with 30
        // padding gives 540.
        mTitle = new GLText(mActivityContext.getGLContext(), PROGRESSING_ITEM_LEFT_PADDING, PROGRESSING_TITLE_TOP_PADDING,
                            POPUP_WIDTH - PROGRESSING_ITEM_LEFT_PADDING*2, PROGRESSING_TITLE_HEIGHT,
                            title, PROGRESSING_TITLE_SIZE, PROGRESSING_TITLE_COLOR, false);
        mTitle.setAlign(1, 2);
        mTitle.setTextFont(Util.getRobotoLightFont());
        mMenuWrapper.addView(mTitle);

        // The bar's top is the title's top padding plus the title height plus the bar's own
        // padding, placing it directly under the title.
        mProgressingBar = new GLProgressBar(mActivityContext.getGLContext(),
                        PROGRESSING_ITEM_LEFT_PADDING,
                        PROGRESSING_TITLE_TOP_PADDING + PROGRESSING_TITLE_HEIGHT + PROGRESSING_BAR_TOP_PADDING,
                        POPUP_WIDTH - PROGRESSING_ITEM_LEFT_PADDING*2, PROGRESSING_BAR_HEIGHT,
                        R.drawable.camera_popup_progress_bar_bg,
                        R.drawable.camera_popup_progress_bar_primary,
                        1);
        mProgressingBar.setMax(100);
        mMenuWrapper.addView(mProgressingBar);

        addView(mMenuWrapper);

        setCaptureEnabled(true);
        setTouchHandled(true);
        // Starting at zero progress lets onBack forward the first back press while nothing is
        // running.
        resetAcquisitionProgress();
    }

    @Override
    public void onShow() {
        hidePostCaptureLayout();
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onBack() {
        // Back reaches the activity only when no progress has been recorded and the popup is
        // hidden; otherwise it is dropped.
        if (mActivityContext != null && mProgressingBar.getProgress() == 0
            && mMenuWrapper.getVisibility() == View.INVISIBLE)
            mActivityContext.processBack();
    }

    /**
     * Restores the default maximum of 100, which post-capture may have changed, and re-arms the
     * base-menu latch.
     */
    public void resetAcquisitionProgress() {
        mProgressingBar.setProgress(0);
        mProgressingBar.setMax(100);
        setTouchHandled(true);
        mSideMenuHidden = false;
    }

    /**
     * Only the first call after a reset disables touch handling and hides the base menu; later
     * calls just move the bar.
     */
    public void setAcquisitionProgress(int nProgress) {
        mProgressingBar.setProgress(nProgress);

        if(!mSideMenuHidden) {
            mSideMenuHidden = true;

            setTouchHandled(false);

            if(mActivityContext != null)
                mActivityContext.hideBaseMenu();
        }
    }
    
    // for post capture
    public void setPostCaptureProgress(int nProgress) {
        mProgressingBar.setProgress(nProgress);
    }
    
    /**
     * Replaces the default maximum of 100 until resetAcquisitionProgress restores it.
     */
    public void setPostCaptureProgressMax(int nProgress) {
        mProgressingBar.setMax(nProgress);
    }

    public int getPostCaptureProgressMax() {
        return mProgressingBar.getMax();
    }
    
    public void hidePostCaptureLayout() {
        mMenuWrapper.setVisibility(View.INVISIBLE);
    }
    
    public void showPostCaptureLayout() {
        mMenuWrapper.setVisibility(View.VISIBLE);
    }

    public int getPostCaptureLayoutVisibility() {
        return mMenuWrapper.getVisibility();
    }
    
    // for rendering
    public void setRederingProgress(int nProgress) {
        mProgressingBar.setProgress(nProgress);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and camera presses while the popup is visible so they go no further; any
        // other key, or a hidden popup, returns false.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CAMERA:
                if (mMenuWrapper.getVisibility() == View.VISIBLE) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CAMERA:
                if (mMenuWrapper.getVisibility() == View.VISIBLE) {
                    return true;
                }
                break;
        }
        return false;
    }
    
    /**
     * Unlike resetAcquisitionProgress, this keeps the current maximum, touch state and latch, and
     * it also hides the popup.
     */
    public void reset() {
        mProgressingBar.setProgress(0);
        hidePostCaptureLayout();
    }

    @Override
    public void onPause() {
        // Resets only when progress has started, so an idle popup keeps its state across a pause.
        int progressValue = mProgressingBar.getProgress();
        if (progressValue > 0) {
            resetAcquisitionProgress();
        }
    }

    @Override
    public void onResume() {
        // Every resume leaves the bar at zero with the popup hidden, which re-enables back
        // forwarding in onBack.
        reset();
    }

    public int getProgressValue() {
        return mProgressingBar.getProgress();
    }
}
