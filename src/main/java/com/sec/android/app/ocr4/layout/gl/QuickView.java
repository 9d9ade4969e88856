/*
 * Shows a just-captured bitmap as a shadowed review thumbnail with a delete button, over a black
 * full-screen backdrop that dims the camera view. updateReview sizes the image from the bitmap's
 * aspect ratio, creates the shadow group on first use, positions the image and rebuilds the delete
 * button. startReviewAnimation then fades the backdrop in and scales the group into place;
 * startReviewAnimation depends on the group that updateReview creates. When the group animation
 * ends, a timeout posted on the activity's main handler asks the camera menu to hide the review.
 * Taps on the image open the post-view activity, taps on the backdrop hide the review, and delete
 * clicks go to the DeleteListener.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;

import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class QuickView extends GLViewGroup implements GLView.TouchListener, GLView.ClickListener {
    private static final String TAG = "QuickView";
    private OCR mActivityContext = null;

    /**
     * Final opacity of the black backdrop after its fade-in; fill-after keeps it at this value
     * instead of snapping back to transparent.
     */
    public static final float REVIEW_ALPHA_VALUE = 0.45f;

    private final float SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    /**
     * On devices reporting cocktail bar support, the usable height is extended by the expanded
     * surface width; otherwise it is the plain screen height.
     */
    private float SCREEN_HEIGHT = !OCR.isSupportCocktailbar(GLContext.getApplicationContext()) ? Math
            .round(GLContext.getDimension(R.dimen.screen_height)) : Math.round(GLContext
            .getDimension(R.dimen.screen_height))
            + GLContext.getDimension(R.dimen.surfaceview_expand_width_for_extend_screen);
    /**
     * Gets the same cocktail bar extension as SCREEN_HEIGHT; the backdrop is this tall, and half
     * its difference from SCREEN_HEIGHT is the review group's initial y offset.
     */
    private float REAL_SCREEN_HEIGHT = !OCR.isSupportCocktailbar(GLContext.getApplicationContext()) ? Math
            .round(GLContext.getDimension(R.dimen.lcd_real_height)) : Math.round(GLContext
            .getDimension(R.dimen.lcd_real_height))
            + GLContext.getDimension(R.dimen.surfaceview_expand_width_for_extend_screen);

    private final float SCREEN_WIDE_WIDTH = Math.round(GLContext.getDimension(R.dimen.preview_wide_width));
    private final float SCREEN_WIDE_HEIGHT = Math.round(GLContext.getDimension(R.dimen.preview_wide_height));
    private final float REVIEW_WIDE_WIDTH = GLContext.getDimension(R.dimen.review_wide_width);
    private final float REVIEW_WIDE_HEIGHT = GLContext.getDimension(R.dimen.review_wide_height);
    private final float REVIEW_SQUARE_WIDTH = GLContext.getDimension(R.dimen.review_square_width);
    private final float REVIEW_NORMAL_WIDTH = GLContext.getDimension(R.dimen.review_normal_width);
    private final float REVIEW_NORMAL_HEIGHT = GLContext.getDimension(R.dimen.review_normal_height);
    private final float REVIEW_WIDE_POS_X = GLContext.getDimension(R.dimen.review_pos_x);
    private final float REVIEW_NORMAL_POS_X = GLContext.getDimension(R.dimen.review_normal_pos_x);
    private final float REVIEW_SQUARE_POS_X = GLContext.getDimension(R.dimen.review_square_pos_x);
    /**
     * Vertically centres the wide review box within SCREEN_HEIGHT; each image's y is then centred
     * inside this box. SCREEN_HEIGHT is declared above, so it is already set when this initializer
     * runs.
     */
    private final float REVIEW_WIDE_POS_Y = (SCREEN_HEIGHT - REVIEW_WIDE_HEIGHT) / 2.0f;

    private final float REVIEW_GROUP_WIDTH = GLContext.getDimension(R.dimen.review_group_width);
    private final float REVIEW_GROUP_HEIGHT = GLContext.getDimension(R.dimen.review_group_height);
    private final float REVIEW_GROUP_GAP = GLContext.getDimension(R.dimen.review_group_gap);
    private final float REVIEW_BUTTON_SIZE = GLContext.getDimension(R.dimen.review_button_size);
    private final float REVIEW_TEXT_FONT_SIZE = GLContext.getDimension(R.dimen.review_text_font_size);
    private final int REVIEW_ANIMATION_DURATION = GLContext.getInteger(R.integer.animation_duration_review);
    private final int REVIEW_TEXT_STROKE_WIDTH = GLContext.getInteger(R.integer.review_text_stroke_width);
    private final int REVIEW_TEXT_STROKE_COLOR = GLContext.getColor(R.color.review_text_stroke_color);

    /**
     * Milliseconds the review stays up after its entry animation ends, before the timeout callback
     * hides it.
     */
    private final int REVIEW_DISPLAY_TIMEOUT = 2000;

    private GLRectangle mBlackBackground = null;
    private GLViewGroup mReviewGroup = null;
    private GLImage mReviewImage = null;
    private GLButton mDeleteButton = null;
    /**
     * Stays an empty rect until the group's nine-patch shadow exists, then holds its paddings,
     * which offset the image inside the shadow border.
     */
    private Rect mShadowPadding = new Rect();
    /**
     * Holds the value last passed to onOrientationChanged; updateReview compares it with 1 and 3
     * to decide on a 180-degree flip.
     */
    private int mScreenOrientation = 0;

    private float mReviewImageWidth = 0f;
    private float mReviewImageHeight = 0f;
    private float mReviewImagePosX = 0f;
    private float mReviewImagePosY = 0f;

    protected DeleteListener mDeleteListener = null;

    public interface DeleteListener {
        void onDeleteClicked();
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    /**
     * Only the backdrop is built here; the review group and image are created later by
     * updateReview. The backdrop routes its touches to onTouch so tapping outside the thumbnail
     * can dismiss it.
     */
    public QuickView(OCR activityContext) {
        super(activityContext.getGLContext(), 0, 0, (int) GLContext.getDimension(R.dimen.screen_width),
                (int) GLContext.getDimension(R.dimen.screen_height));
        mActivityContext = activityContext;

        mBlackBackground = new GLRectangle(mActivityContext.getGLContext(), 0, 0, SCREEN_WIDTH, REAL_SCREEN_HEIGHT,
                GLContext.getColor(R.color.default_black_color), 1.0f, 1);
        mBlackBackground.setTouchListener(this);
        this.addView(mBlackBackground);

    }

    /**
     * A null bitmap is logged and ignored, leaving any earlier review untouched.
     */
    public void updateReview(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            Log.d(TAG, "bitmap is null!");
            return;
        }

        // Drops the previous image so the group holds at most one. mReviewGroup is non-null here
        // because an image is only ever created after the group exists.
        if (mReviewImage != null) {
            mReviewGroup.removeView(mReviewImage);
            mReviewImage.clear();
            mReviewImage = null;
        }

        boolean needRotateImage = false;
        // Example: a stored orientation of 1 with a capture orientation of 90, or 3 with 270,
        // flips the image by 180 degrees at the end of this method.
        if (mScreenOrientation == 1 && orientation == 90
                || mScreenOrientation == 3 && orientation == 270) {
            needRotateImage = true;
        }

        // For irregular sizes the longer side is fitted to REVIEW_NORMAL_WIDTH or
        // REVIEW_NORMAL_HEIGHT and the other side keeps the ratio; for a 1000x500 bitmap the
        // height becomes REVIEW_NORMAL_WIDTH * 500 / 1000, half the width.
        if (!Util.isRegularResolution(bitmap.getWidth(), bitmap.getHeight())) {
            // irregular
            if (bitmap.getWidth() > bitmap.getHeight()) {
                mReviewImageWidth = REVIEW_NORMAL_WIDTH;
                mReviewImageHeight = REVIEW_NORMAL_WIDTH * bitmap.getHeight() / bitmap.getWidth();
            } else {
                mReviewImageWidth = REVIEW_NORMAL_HEIGHT * bitmap.getWidth() / bitmap.getHeight();
                mReviewImageHeight = REVIEW_NORMAL_HEIGHT;
            }
        } else {
            // regular resolution
            double apsectRatio = Util.getAspectRatio(bitmap.getWidth(), bitmap.getHeight());
            // 16:9 captures fill the wide box along their long side; for 1920x1080 the height is
            // REVIEW_WIDE_WIDTH * 1080 / 1920, that is 0.5625 of the width.
            if (Util.doubleEquals(apsectRatio, 1.7777777777777777)) {
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    mReviewImageWidth = REVIEW_WIDE_WIDTH;
                    mReviewImageHeight = REVIEW_WIDE_WIDTH * bitmap.getHeight() / bitmap.getWidth();
                } else {
                    mReviewImageWidth = REVIEW_WIDE_HEIGHT * bitmap.getWidth() / bitmap.getHeight();
                    mReviewImageHeight = REVIEW_WIDE_HEIGHT;
                }
            } else if (Util.doubleEquals(apsectRatio, 1.0)) {
                // Square captures use REVIEW_SQUARE_WIDTH for both sides.
                mReviewImageWidth = REVIEW_SQUARE_WIDTH;
                mReviewImageHeight = REVIEW_SQUARE_WIDTH;
            } else {
                // Any other regular ratio gets the fixed normal box for both dimensions, without
                // scaling from the bitmap's own size.
                mReviewImageWidth = REVIEW_NORMAL_WIDTH;
                mReviewImageHeight = REVIEW_NORMAL_HEIGHT;
            }
        }
        // Centres the SCREEN_HEIGHT region inside the taller real screen; it only applies when the
        // group is first created, because moveLayoutAbsolute repositions it afterwards.
        final float POSY = ((REAL_SCREEN_HEIGHT - SCREEN_HEIGHT) / 2f);
        // The group is created once and reused for later reviews. Its paddings come from the
        // nine-patch shadow, so they are only known after the background is set.
        if (mReviewGroup == null) {
            mReviewGroup = new GLViewGroup(getContext(), 0, POSY, SCREEN_WIDE_WIDTH, SCREEN_WIDE_HEIGHT);
            mReviewGroup.setNinePatchBackground(R.drawable.camera_thumbnail_shadow);
            mShadowPadding = mReviewGroup.getPaddings();
            this.addView(mReviewGroup);
        }

        mReviewImage = new GLImage(getContext(), mShadowPadding.left, mShadowPadding.top, mReviewImageWidth,
                mReviewImageHeight, bitmap);
        mReviewImagePosY = REVIEW_WIDE_POS_Y + (REVIEW_WIDE_HEIGHT - mReviewImageHeight) / 2.0f;
        // On wide-ratio screens the box follows the current camera resolution (wide, square, or
        // normal otherwise); each branch centres the image horizontally in its box, so an image as
        // wide as the box sits exactly at that box's x.
        if (Util.isDeviceScreenWideRatio()
                && CameraResolution.isWideResolution(mActivityContext.getCameraSettings().getCameraResolution())) {
            mReviewImagePosX = REVIEW_WIDE_POS_X + (REVIEW_WIDE_WIDTH - mReviewImageWidth) / 2.0f;
        } else if (Util.isDeviceScreenWideRatio()
                && CameraResolution.isSquareResolution(mActivityContext.getCameraSettings().getCameraResolution())) {
            mReviewImagePosX = REVIEW_SQUARE_POS_X + (REVIEW_SQUARE_WIDTH - mReviewImageWidth) / 2.0f;
        } else {
            mReviewImagePosX = REVIEW_NORMAL_POS_X + (REVIEW_NORMAL_WIDTH - mReviewImageWidth) / 2.0f;
        }
        mReviewImage.setSize(mReviewImageWidth, mReviewImageHeight);
        // The group grows by the shadow padding on every side so the shadow frames the image
        // exactly.
        mReviewGroup.setSize(mReviewImageWidth + mShadowPadding.left + mShadowPadding.right,
                mReviewImageHeight + mShadowPadding.top + mShadowPadding.bottom);
        // Kept hidden until startReviewAnimation makes it visible, so the resized group is not
        // shown before its entry animation.
        mReviewGroup.setVisibility(View.INVISIBLE, false);
        mReviewImage.setTouchListener(this);
        mReviewGroup.addView(mReviewImage);

        // Subtracts the padding so that the image itself, not the shadow edge, lands at the
        // computed position.
        mReviewGroup.moveLayoutAbsolute(mReviewImagePosX - mShadowPadding.left, mReviewImagePosY - mShadowPadding.top);

        if (needRotateImage) {
            mReviewImage.rotateDegree(180);
        }
        // Rebuilt on every update because the button's per-orientation positions depend on the new
        // image size.
        addDeleteButton();
    }

    /**
     * The button's touch area is REVIEW_GROUP_WIDTH by REVIEW_GROUP_HEIGHT, with the icon centred
     * by the resource offset; for a width of 100 and a button size of 40 the icon starts 30 in.
     */
    private void addDeleteButton() {
        if (mDeleteButton != null) {
            mReviewGroup.removeView(mDeleteButton);
            mDeleteButton.clear();
            mDeleteButton = null;
        }
        float image_x = (REVIEW_GROUP_WIDTH - REVIEW_BUTTON_SIZE) / 2.0f;
        float image_y = (REVIEW_GROUP_HEIGHT - REVIEW_BUTTON_SIZE) / 2.0f;
        mDeleteButton = new GLButton(getContext(), 0, 0, REVIEW_GROUP_WIDTH, REVIEW_GROUP_HEIGHT,
                R.drawable.ocr_review_pics_delete, 0, 0);
        mDeleteButton.setResourceOffset(image_x, image_y);
        mDeleteButton.setTitle(mActivityContext.getGLContext().getString(R.string.delete));
        mDeleteButton.setText(mActivityContext.getGLContext().getString(R.string.delete),
                REVIEW_TEXT_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(),
                GLContext.getColor(R.color.mode_item_title_color), false);
        mDeleteButton.setTextAlign(2, 2);
        mDeleteButton.setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);
        // Puts the label just below the centred icon.
        mDeleteButton.setTextPosition(0, REVIEW_BUTTON_SIZE + image_y);
        mDeleteButton.enableRippleEffect(true);
        mDeleteButton.setRippleDiameter(REVIEW_GROUP_WIDTH);
        mDeleteButton.setRotatable(true);
        mDeleteButton.setRotateAnimation(false);
        // Follows the last known orientation without animating. The setLeftTop calls give a
        // separate top-left for each of four orientation indexes, each derived from image size,
        // shadow padding, button size and gap.
        mDeleteButton.setOrientation(GLContext.getLastOrientation());
        mDeleteButton.updateLayout(true);
        mDeleteButton.setClickListener(this);

        // set left-top
        mDeleteButton.setLeftTop(
                0,
                mReviewImage.getWidth() + mShadowPadding.left - REVIEW_BUTTON_SIZE - REVIEW_GROUP_GAP,
                mReviewImage.getHeight() - REVIEW_GROUP_HEIGHT + mShadowPadding.top);
        mDeleteButton.setLeftTop(2, REVIEW_BUTTON_SIZE + REVIEW_GROUP_GAP
                + mShadowPadding.left, REVIEW_GROUP_HEIGHT + mShadowPadding.bottom);
        mDeleteButton.setLeftTop(1, REVIEW_GROUP_HEIGHT + mShadowPadding.bottom,
                mReviewImage.getHeight() + mShadowPadding.top - REVIEW_BUTTON_SIZE - REVIEW_GROUP_GAP);
        mDeleteButton.setLeftTop(3, mReviewImage.getWidth()
                - REVIEW_GROUP_HEIGHT + mShadowPadding.bottom, REVIEW_BUTTON_SIZE + REVIEW_GROUP_GAP
                + mShadowPadding.top);

        mReviewGroup.addView(mDeleteButton);
    }

    @Override
    public boolean onClick(GLView view) {
        // Only the delete button triggers the listener; false is returned whether or not a
        // listener is set.
        if (view.equals(mDeleteButton)) {
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteClicked();
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(GLView view, MotionEvent event) {
        // Touches on the image open the post-view activity when the finger lifts.
        if (view.equals(mReviewImage)) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (view.equals(mBlackBackground)) {
                    mActivityContext.getCameraBaseMenu().hideReviewAnimation();
                }
                if (mActivityContext != null) {
                    // Passes 1 to startPostViewActivity after the null check on the activity.
                    mActivityContext.startPostViewActivity(1);
                }
                break;
            }
        } else if (mReviewImage != null && mReviewImage.getEffectiveVisibility() == View.VISIBLE
                && (mReviewGroup == null || mReviewGroup.isAnimationFinished()) && view.equals(mBlackBackground)) {
            mActivityContext.getCameraBaseMenu().hideReviewAnimation();
        }
        // Every touch is reported as handled, whichever view it came from.
        return true;
    }

    @Override
    public void onOrientationChanged(int degree) {
        // Stored before the superclass handles the change, so the next updateReview sees the new
        // value.
        mScreenOrientation = degree;
        super.onOrientationChanged(degree);
    }

    /**
     * Needs mReviewGroup from a previous updateReview. The backdrop fades from 0 to
     * REVIEW_ALPHA_VALUE while the group scales from 1.4 to 1.0 with overshoot over 300 ms and
     * fades in; AnimationSet(false) lets each child keep its own interpolator.
     */
    public void startReviewAnimation() {
        Log.d(TAG, "startReviewAnimation");
        Animation alphaAnim = new AlphaAnimation(0f, REVIEW_ALPHA_VALUE);
        alphaAnim.setFillAfter(true);
        alphaAnim.setDuration(REVIEW_ANIMATION_DURATION);
        mBlackBackground.setAnimation(alphaAnim);
        mBlackBackground.startAnimation();
        AnimationSet reviewAnimationSet = new AnimationSet(false);
        reviewAnimationSet.setFillAfter(true);
        reviewAnimationSet.addAnimation(AnimationUtil.getScaleAnimation(1.40f, 1.0f, 1.40f, 1.0f, mReviewGroup,
                new OvershootInterpolator(), 300, 0));
        reviewAnimationSet.addAnimation(AnimationUtil.getAlphaOnAnimation(REVIEW_ANIMATION_DURATION));
        reviewAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing before posting leaves a single pending timeout even when the animation
                // is restarted; the review hides 2000 ms after the animation ends.
                mActivityContext.getMainHandler().removeCallbacks(mReviewTimeOutCallback);
                mActivityContext.getMainHandler().postDelayed(mReviewTimeOutCallback, REVIEW_DISPLAY_TIMEOUT);
            }
        });

        mReviewGroup.setAnimation(reviewAnimationSet);
        mReviewGroup.startAnimation();
        // The group and this view become visible only after the animations are set, so they first
        // appear at the animations' starting values.
        mReviewGroup.setVisibility(View.VISIBLE, false);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the animation end, removeReviewTimeOutCallback and clear, which all refer to this
     * same instance when posting or removing it.
     */
    private final Runnable mReviewTimeOutCallback = new Runnable() {
        public void run() {
            mActivityContext.getCameraBaseMenu().hideReviewAnimation();
        }
    };

    /**
     * Cancels the pending auto-hide, so the review stays until hidden some other way.
     */
    public void removeReviewTimeOutCallback() {
        Log.d(TAG, "removeReviewTimeOutCallback");
        mActivityContext.getMainHandler().removeCallbacks(mReviewTimeOutCallback);
    }

    @Override
    public void clear() {
        // The callback is removed first because it dereferences mActivityContext, which is nulled
        // next; a second clear skips this block.
        if (mActivityContext != null) {
            mActivityContext.getMainHandler().removeCallbacks(mReviewTimeOutCallback);
            mActivityContext = null;
        }
        super.clear();
    }
}
