/*
 * Draws an overlay of two layers: a pulsing square centered on a given point, and a four-corner
 * quadrangle that follows corner points passed in from outside. After construction, either layer
 * becomes visible only through runnables posted to the activity's main handler, so nothing appears
 * until setActivity supplies that activity. setPerspectivePosition filters incoming corners by how
 * far they moved and how many calls have passed, then animates eight coordinates from the previous
 * corners to the new ones. When that animation ends, its result is copied back as the new previous
 * corners. onPause cancels all animation and pending posts, and blocks further shows and positions
 * until onResume.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.interpolator.SineEaseInOut;
import com.sec.android.app.ocr4.util.interpolator.SineInOut33;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLQuadrangle;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLViewGroup;

public class PerspectiveView extends GLViewGroup {
    private static final String TAG = "PerspectiveView";

    private final int SCREEN_WIDTH = (int) GLContext.getDimension(R.dimen.screen_width);
    /**
     * The height adds the extra surface width when OCR.isSupportCocktailbar reports true for the
     * app context; the perspective layer is sized to this height.
     */
    private final int SCREEN_HEIGHT = OCR.isSupportCocktailbar(GLContext.getApplicationContext())? (int) GLContext.getDimension(R.dimen.screen_height) +
    		(int) GLContext.getDimension(R.dimen.surfaceview_expand_width_for_extend_screen)
    		:(int) GLContext.getDimension(R.dimen.screen_height);
    /**
     * Horizontal offset added to every incoming x coordinate in setPerspectivePosition and removed
     * again when corners are compared; a value of zero or less disables both.
     */
    private final int SCREEN_EXPANED_WIDTH = GLContext.getScreenExpandedWidth();

    private final int DEFAULT_RECT_SIZE         = (int) GLContext.getDimension(R.dimen.default_perspective_size);
    private final int DEFAULT_PERSPECTIVE_OUT_COLOR  = GLContext.getColor(R.color.default_perspective_out_color);
    private final int DEFAULT_PERSPECTIVE_COLOR = GLContext.getColor(R.color.default_perspective_color);
    private final int PERSPECTIVE_OUT_COLOR     = GLContext.getColor(R.color.perspective_out_color);
    private final int VALID_PERSPECTIVE_COLOR   = GLContext.getColor(R.color.valid_perspective_color);
    private final int INVALID_PERSPECTIVE_COLOR = GLContext.getColor(R.color.invalid_perspective_color);

    private final int DEFAULT_THICKNESS_OUT     = (int) GLContext.getDimension(R.dimen.default_perspective_stroke_out_width);
    private final int DEFAULT_THICKNESS         = (int) GLContext.getDimension(R.dimen.default_perspective_stroke_width);

    /**
     * Largest move, in pixels, of any single coordinate for which isSamePerspectiveCorner still
     * treats the new corners as unchanged.
     */
    private final int CORNER_POINT_DIFFER_THRESHOLD  = (int) GLContext.getDimension(R.dimen.corner_point_differ_threshold);

    private OCR mActivity = null;

    private GLViewGroup mDefaultRects = null;
    private GLRectangle mDefaultRectOut = null;
    private GLRectangle mDefaultRectIn = null;

    private GLViewGroup mPerspectiveRects = null;
    private GLQuadrangle mPerspectiveRectOut = null;
    private GLQuadrangle mPerspectiveRectIn = null;

    private final int SCALE_ANIMATION_DURATION = 1000;
    private final float SACLE_ANIMATION_SCALE = 1.2f;

    private Animation mScaleUpAnimation = null;
    private Animation mScaleDownAnimation = null;

    private AnimatorSet mTranslationAnimator = null;
    private ValueAnimator[] mValueAnimators = null;
    /**
     * Gate for setPerspectivePosition. It is false from the moment a new position is accepted
     * until the translation animation ends, a frame is dropped, or onPause resets it. While it is
     * false, incoming positions are dropped with a log line.
     */
    private boolean mIsTranslationAnimatorFinished = true;

    /**
     * Quadrangle corners as eight floats in x,y pairs: left top, right top, right bottom, left
     * bottom. Holds where the last animation ended and is the start value of the next one.
     */
    private float[] mPreCornerPoints = new float[8];
    /**
     * Target corners of the current animation; the value animators overwrite these entries in
     * place while running, so they hold the target again once it finishes.
     */
    private float[] mCornerPoints = new float[8];
    /**
     * mLeftTop, mWidth and mHeight form the bounding box of the target corners; it is computed
     * once per accepted position and passed with every setPoints call during the animation.
     */
    private float[] mLeftTop = new float[2];

    private float mWidth = 0;
    private float mHeight = 0;

    // 1: valid perspective, 2: invalid perspective
    private int mPerspectiveState = 1;

    /**
     * mFrameCount counts the calls that passed the gates since the last reset. A near-same
     * position is animated only once the count exceeds 5, a changed one once it exceeds 1. The
     * count is reset when an animation is started or the quadrangle is hidden.
     */
    private final int SAME_FRAME_COUNT_THRESHOLD = 5;
    private final int NON_SAME_FRAME_COUNT_THRESHOLD = 1;
    private int mFrameCount = 0;

    private float mCenterPosX = 0;
    private float mCenterPosY = 0;
    private boolean mIsPaused = false;


    public PerspectiveView(GLContext context, int centerPosX, int centerPosY) {
        super(context, 0, 0);
        mCenterPosX = centerPosX;
        mCenterPosY = centerPosY;

        // The inner outline is inset by the stroke difference. For example, an outer stroke of 6
        // and an inner one of 2 give an inset of 4, so a 200 square yields an inner rectangle at
        // 4,4 of size 192.
        int InOutOffset = DEFAULT_THICKNESS_OUT - DEFAULT_THICKNESS;

        // The integer division happens before the cast, so an odd size such as 201 gives a half
        // width of 100, not 100.5.
        float tempWidth = (float)(DEFAULT_RECT_SIZE / 2);
        float left = mCenterPosX - tempWidth;
        float top = mCenterPosY - tempWidth;
        float right = mCenterPosX + tempWidth;
        float bottom = mCenterPosY + tempWidth;

        // The default group is placed around the center point, and its two rectangles use
        // coordinates relative to that group.
        mDefaultRects = new GLViewGroup(context, left, top, right - left, bottom - top);
        mDefaultRects.setClipping(false);
        mDefaultRects.setBypassTouch(true);
        mDefaultRects.setVisibility(View.INVISIBLE);

        mDefaultRectOut = new GLRectangle(context, 0, 0, DEFAULT_RECT_SIZE, DEFAULT_RECT_SIZE, DEFAULT_PERSPECTIVE_OUT_COLOR, DEFAULT_THICKNESS_OUT);
        mDefaultRectOut.setClipping(false);
        mDefaultRectOut.setBypassTouch(true);
        mDefaultRectIn = new GLRectangle(context, InOutOffset, InOutOffset, DEFAULT_RECT_SIZE - InOutOffset * 2, DEFAULT_RECT_SIZE - InOutOffset * 2, DEFAULT_PERSPECTIVE_COLOR, DEFAULT_THICKNESS);
        mDefaultRectIn.setClipping(false);
        mDefaultRectIn.setBypassTouch(true);

        mDefaultRects.addView(mDefaultRectOut);
        mDefaultRects.addView(mDefaultRectIn);

        makeScaleAnimation();

        // The perspective group covers the screen from the origin, so its quadrangles share
        // coordinates with the corner points passed to setPoints.
        mPerspectiveRects = new GLViewGroup(context, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        mPerspectiveRects.setClipping(false);
        mPerspectiveRects.setBypassTouch(true);
        mPerspectiveRects.setVisibility(View.INVISIBLE);

        mPerspectiveRectOut = new GLQuadrangle(context, 0, 0, DEFAULT_RECT_SIZE, DEFAULT_RECT_SIZE, PERSPECTIVE_OUT_COLOR, DEFAULT_THICKNESS_OUT);
        mPerspectiveRectOut.setClipping(false);
        mPerspectiveRectOut.setBypassTouch(true);
        // The inner outline starts with the valid color, matching the initial mPerspectiveState of
        // 1.
        mPerspectiveRectIn = new GLQuadrangle(context, 0, 0, DEFAULT_RECT_SIZE, DEFAULT_RECT_SIZE, VALID_PERSPECTIVE_COLOR, DEFAULT_THICKNESS);
        mPerspectiveRectIn.setClipping(false);
        mPerspectiveRectIn.setBypassTouch(true);

        mPerspectiveRects.addView(mPerspectiveRectOut);
        mPerspectiveRects.addView(mPerspectiveRectIn);

        // One animator per coordinate. makeValueAnimators fills them and
        // mStartTranslationAnimation plays them together.
        mValueAnimators = new ValueAnimator[8];
        mTranslationAnimator = new AnimatorSet();
        mTranslationAnimator.setDuration(500);
        mTranslationAnimator.setInterpolator(new SineEaseInOut());
        mTranslationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.v(TAG, "Translation animation started");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.v(TAG, "Translation animation end");
                // Saving the reached corners as the previous ones makes the next animation start
                // where this one stopped, and gives isSamePerspectiveCorner its reference.
                System.arraycopy(mCornerPoints, 0, mPreCornerPoints, 0, mCornerPoints.length);
                mIsTranslationAnimatorFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        addView(mDefaultRects);
        addView(mPerspectiveRects);

        setClipping(false);

        // mActivity is still null here, so showDefaultRect posts nothing; the square appears only
        // after setActivity and a later show call.
        initializePreCornerPoint();
        showDefaultRect();
    }

    public void setActivity(Activity activity) {
        // The cast throws ClassCastException for any activity that is not an OCR. The activity
        // supplies the handler used by every show, hide and animation start.
        mActivity = (OCR) activity;
    }

    /**
     * With no activity set, this returns null and every show, hide and animation start is silently
     * skipped.
     */
    private Handler getHandler() {
        return mActivity != null ? mActivity.getMainHandler() : null;
    }

    public void onResume(){
        Log.i(TAG, "onResume");
        // Only clears the flag; neither layer is shown again until a show method or a new position
        // arrives.
        mIsPaused = false;
    }

    public void onPause(){
        Log.i(TAG, "onPause");

        if (mScaleUpAnimation != null) {
            mScaleUpAnimation.cancel();
        }

        if (mScaleDownAnimation != null) {
            mScaleDownAnimation.cancel();
        }

        // Update listeners are removed so a cancelled animator cannot keep writing corners or
        // calling setPoints.
        if (mValueAnimators != null) {
            for (int i = 0 ; i < 8; i++){
                if (mValueAnimators[i] != null){
                    mValueAnimators[i].cancel();
                    mValueAnimators[i].removeAllUpdateListeners();
                }
            }
        }

        if (mTranslationAnimator != null) {
            mTranslationAnimator.cancel();
        }

        // Pending posts are removed before the hides below are posted, so the new hides survive
        // and no earlier show can run after them.
        if (getHandler() != null) {
            getHandler().removeCallbacks(mShowDefaultRect);
            getHandler().removeCallbacks(mHideDefaultRect);
            getHandler().removeCallbacks(mShowPerspectiveRect);
            getHandler().removeCallbacks(mHidePerspectiveRect);
            getHandler().removeCallbacks(mStartTranslationAnimation);
        }
        // Reset so the first position after resume is not dropped as if an animation were still
        // running.
        mIsTranslationAnimatorFinished = true;

        hideDefaultRect();
        hidePerspectiveRect();

        // The hide runnables ignore this flag, so the hides posted above still run. The show
        // runnables and setPerspectivePosition check it and do nothing while paused.
        mIsPaused = true;
    }

    /**
     * Drops the references to animations, animators, corner arrays and the activity. It cancels
     * nothing itself; the cancelling is done in onPause.
     */
    public void onDestroy(){
        Log.i(TAG, "onDestroy");

        if (mScaleUpAnimation != null) {
            mScaleUpAnimation = null;
        }

        if (mScaleDownAnimation != null) {
            mScaleDownAnimation = null;
        }

        if (mValueAnimators != null) {
            for (int i = 0 ; i < 8; i++){
                if (mValueAnimators[i] != null){
                    mValueAnimators[i] = null;
                }
            }
            mValueAnimators = null;
        }

        if (mTranslationAnimator != null) {
            mTranslationAnimator = null;
        }

        if (mLeftTop != null) {
            mLeftTop = null;
        }

        if (mCornerPoints != null) {
            mCornerPoints = null;
        }

        if (mPreCornerPoints != null) {
            mPreCornerPoints = null;
        }

        if (mActivity != null) {
            mActivity = null;
        }
    }

    /*//////////////////////////////////////////////////////////////
     *  Default Rects(GLRectangle)
     *//////////////////////////////////////////////////////////////
    public void showDefaultRect() {
        Log.v(TAG, "showDefaultRect");

        // The change is posted so that visibility and the scale animation are handled on the main
        // handler's thread; the runnable checks the paused state when it runs.
        if(getHandler() != null) {
            getHandler().post(mShowDefaultRect);
        }
    }

    public void hideDefaultRect() {
        Log.v(TAG, "hideDefaultRect");

        if(getHandler() != null) {
            getHandler().post(mHideDefaultRect);
        }
    }

    /*//////////////////////////////////////////////////////////////
     *  Perspective Rects(GLQuadrangle)
     *//////////////////////////////////////////////////////////////
    public void showPerspectiveRect() {
        Log.v(TAG, "showPerspectiveRect");

        if(getHandler() != null) {
            getHandler().post(mShowPerspectiveRect);
        }
    }

    public void hidePerspectiveRect() {
        Log.v(TAG, "hidePerspectiveRect");

        if(getHandler() != null) {
            getHandler().post(mHidePerspectiveRect);
        }

        // The previous corners go back to the default square around the center and the count
        // restarts. The next position is therefore compared against that square and needs two
        // calls again.
        initializePreCornerPoint();
        mFrameCount = 0;
    }

    /**
     * Fills mPreCornerPoints with the default square's corners, in the same left top, right top,
     * right bottom, left bottom order that the corner arrays use.
     */
    private void initializePreCornerPoint() {
        Log.v(TAG, "initializePreCornerPoint");

        float tempWidth = (float)(DEFAULT_RECT_SIZE / 2);
        float left = mCenterPosX - tempWidth;
        float top = mCenterPosY - tempWidth;
        float right = mCenterPosX + tempWidth;
        float bottom = mCenterPosY + tempWidth;

        // Left Top
        mPreCornerPoints[0] = left;
        mPreCornerPoints[1] = top;

        // Right Top
        mPreCornerPoints[2] = right;
        mPreCornerPoints[3] = top;

        // Right Bottom
        mPreCornerPoints[4] = right;
        mPreCornerPoints[5] = bottom;

        // Left Bottom
        mPreCornerPoints[6] = left;
        mPreCornerPoints[7] = bottom;
    }

    /**
     * Builds two 1000 ms scale animations of the default group, 1.0 to 1.2 and back. The end of
     * each one starts the other, so the square pulses until mHideDefaultRect detaches the
     * animation or onPause cancels it.
     */
    private void makeScaleAnimation() {
        mScaleUpAnimation = AnimationUtil.getScaleAnimation(1.0f, SACLE_ANIMATION_SCALE, 1.0f, SACLE_ANIMATION_SCALE, mDefaultRects, new SineInOut33(), SCALE_ANIMATION_DURATION, 0);
        // Fill-after keeps the end scale, so the following animation starts from the size where
        // this one stopped.
        mScaleUpAnimation.setFillAfter(true);
        mScaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mDefaultRects != null) {
                    mDefaultRects.setAnimation(null);
                    // Detaching and then attaching the opposite animation reverses the pulse
                    // direction, here from 1.2 back to 1.0.
                    mDefaultRects.setAnimation(mScaleDownAnimation);
                    mDefaultRects.startAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mScaleDownAnimation = AnimationUtil.getScaleAnimation(SACLE_ANIMATION_SCALE, 1.0f, SACLE_ANIMATION_SCALE, 1.0f, mDefaultRects, new SineInOut33(), SCALE_ANIMATION_DURATION, 0);
        mScaleDownAnimation.setFillAfter(true);
        mScaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mDefaultRects != null) {
                    mDefaultRects.setAnimation(null);
                    // Mirror of the scale-up listener: when the shrink ends, growing starts again.
                    mDefaultRects.setAnimation(mScaleUpAnimation);
                    mDefaultRects.startAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Rebuilds all eight animators, each running one coordinate from mPreCornerPoints to
     * mCornerPoints. Returns false only when the array has been cleared by onDestroy.
     */
    private boolean makeValueAnimators() {
        boolean result = false;
        if(mValueAnimators != null) {
            for (int i = 0; i < 8; i++) {
                if(mValueAnimators[i] != null) {
                    // Old listeners are removed so a replaced animator cannot still write into
                    // mCornerPoints.
                    mValueAnimators[i].removeAllUpdateListeners();
                    mValueAnimators[i] = null;
                }
                mValueAnimators[i] = new ValueAnimator();
                mValueAnimators[i].setFloatValues(mPreCornerPoints[i], mCornerPoints[i]);
            }

            // Listeners 0 to 6 only store their coordinate. Only listener 7 hands the array to the
            // quadrangles and shows the layer, so drawing follows each update of the last
            // coordinate.
            mValueAnimators[0].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[0] = (Float) animation.getAnimatedValue();
                }
            });

            mValueAnimators[1].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[1] = (Float) animation.getAnimatedValue();
                }
            });

            mValueAnimators[2].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[2] = (Float) animation.getAnimatedValue();
                }
            });

            mValueAnimators[3].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[3] = (Float) animation.getAnimatedValue();
                }
            });

            mValueAnimators[4].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[4] = (Float) animation.getAnimatedValue();
                }
            });

            mValueAnimators[5].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[5] = (Float) animation.getAnimatedValue();
                }
            });

            mValueAnimators[6].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[6] = (Float) animation.getAnimatedValue();
                }
            });

            mValueAnimators[7].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCornerPoints[7] = (Float) animation.getAnimatedValue();
                    if (mPerspectiveRectOut != null) {
                        // The corners move during the animation, but the bounding box stays at the
                        // target values set in setPerspectivePosition.
                        mPerspectiveRectOut.setPoints(mCornerPoints, mLeftTop[0], mLeftTop[1], mWidth, mHeight);
                    }
                    if (mPerspectiveRectIn != null) {
                        mPerspectiveRectIn.setPoints(mCornerPoints, mLeftTop[0], mLeftTop[1], mWidth, mHeight);
                    }
                    // Posted on every update; once the layer is visible, the runnable changes
                    // nothing.
                    showPerspectiveRect();
                }
            });
            result = true;
        }
        return result;
    }
    /*//////////////////////////////////////////////////////////////
     * OCR UI Handle Method
     *//////////////////////////////////////////////////////////////
    public void setPerspectiveState(int state) {

        // Ignored while paused or when the state is unchanged, and only the inner outline changes
        // color. A value other than 1 or 2 is stored but leaves the color as it is.
        if (!mIsPaused && mPerspectiveState != state) {
            mPerspectiveState = state;

            switch (state) {
                case 1:
                    mPerspectiveRectIn.setColor(VALID_PERSPECTIVE_COLOR);
                    break;
                case 2:
                    mPerspectiveRectIn.setColor(INVALID_PERSPECTIVE_COLOR);
                    break;
            }
        }
    }

    /**
     * Entry point for new corners: eight floats, with x at even and y at odd indices. Acts only
     * when no translation is in progress and the view is not paused.
     */
    public void setPerspectivePosition(float[] points) {
        if (points != null && mTranslationAnimator != null) {
            if (!mIsTranslationAnimatorFinished) {
                Log.v(TAG, "mTranslationAnimator is not finished");
            } else if (!mIsPaused){
                // The gate is claimed before any early return, and every return path below sets it
                // back to true so the next frame is not blocked.
                mIsTranslationAnimatorFinished = false;

                mFrameCount++;

                // The comparison uses the raw points, before the expanded-width shift below, which
                // is why isSamePerspectiveCorner removes that width itself.
                boolean bSame = isSamePerspectiveCorner(mPreCornerPoints, points);

                Log.v(TAG, "isSamePerspectiveCorner : " + bSame);

                // Trace: the first changed position raises mFrameCount to 1, which is not above 1,
                // so it is dropped; the next call raises it to 2 and is animated. A near-same
                // position waits until the count reaches 6.
                if (bSame) {
                    if (mFrameCount > SAME_FRAME_COUNT_THRESHOLD) {
                        mFrameCount = 0;
                    } else {
                        mIsTranslationAnimatorFinished = true;
                        return;
                    }
                } else {
                    if (mFrameCount > NON_SAME_FRAME_COUNT_THRESHOLD) {
                        mFrameCount = 0;
                    } else {
                        mIsTranslationAnimatorFinished = true;
                        return;
                    }
                }

                Log.v(TAG, "setPerspectivePosition");

                /////////////////////////////////////////////////////////////////
                // Shift x coordinates right by the expanded screen width
                if (SCREEN_EXPANED_WIDTH > 0) {
                    for (int i = 0; i < points.length; i += 2) {
                        points[i] = points[i] + SCREEN_EXPANED_WIDTH;
                    }
                }
                /////////////////////////////////////////////////////////////////

                System.arraycopy(points, 0, mCornerPoints, 0, mCornerPoints.length);

                // Bounding box of the four corners. For example, corners (10,20), (110,25),
                // (105,130) and (5,120) give a left top of (5,20), a width of 105 and a height of
                // 110.
                mLeftTop[0] = getMinValue(mCornerPoints[0], mCornerPoints[2], mCornerPoints[4], mCornerPoints[6]);
                mLeftTop[1] = getMinValue(mCornerPoints[1], mCornerPoints[3], mCornerPoints[5], mCornerPoints[7]);

                mWidth = getMaxValue(mCornerPoints[0], mCornerPoints[2], mCornerPoints[4], mCornerPoints[6]) - mLeftTop[0];
                mHeight = getMaxValue(mCornerPoints[1], mCornerPoints[3], mCornerPoints[5], mCornerPoints[7]) - mLeftTop[1];

                // The start is posted rather than run here, so the animator set starts on the main
                // handler's thread.
                if (makeValueAnimators()) {
                    if (getHandler() != null) {
                        getHandler().post(mStartTranslationAnimation);
                    }
                }
            }
        }
    }

    private float getMinValue(float v1, float v2, float v3, float v4) {
        return Math.min(Math.min(v1, v2), Math.min(v3, v4));
    }

    private float getMaxValue(float v1, float v2, float v3, float v4) {
        return Math.max(Math.max(v1, v2), Math.max(v3, v4));
    }

    /**
     * Returns true only when every coordinate moved by no more than CORNER_POINT_DIFFER_THRESHOLD;
     * it returns false on null input or at the first coordinate past it. The loop length comes
     * from preCorners, so newCorners needs at least as many entries.
     */
    private boolean isSamePerspectiveCorner(float[] preCorners, float[] newCorners) {
        boolean result = false;
        if (preCorners != null && newCorners != null) {
            int length = preCorners.length;

            for (int i = 0 ; i < length; i++) {
                // For x entries the expanded width is removed, because the stored corners already
                // include it. For example, with a width of 100, a stored x of 350 and a new raw x
                // of 250 give a difference of 0.
                float differ = Math.abs(preCorners[i] - newCorners[i] - (i % 2 == 0 && SCREEN_EXPANED_WIDTH > 0 ? SCREEN_EXPANED_WIDTH : 0));
                if (differ > CORNER_POINT_DIFFER_THRESHOLD) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /*//////////////////////////////////////////////////////////////
     * Runnable
     *//////////////////////////////////////////////////////////////
    private final Runnable mShowDefaultRect = new Runnable() {
        @Override
        public void run() {
            // Showing also starts the scale-up, which then alternates with scale-down. This
            // happens only when the group was hidden, so repeated shows do not restart the pulse.
            if(!mIsPaused && mDefaultRects != null) {
                if(mDefaultRects.getVisibility() != View.VISIBLE) {
                    mDefaultRects.setVisibility(View.VISIBLE);

                    if (mScaleUpAnimation != null) {
                        mDefaultRects.setAnimation(mScaleUpAnimation);
                        mDefaultRects.startAnimation();
                    }
                }
            }
        }

    };

    private final Runnable mHideDefaultRect = new Runnable() {
        @Override
        public void run() {
            if(mDefaultRects != null) {
                if(mDefaultRects.getVisibility() != View.INVISIBLE) {
                    // Detaching the animation stops the pulse before the group is hidden.
                    mDefaultRects.setAnimation(null);
                    mDefaultRects.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private final Runnable mShowPerspectiveRect = new Runnable() {
        @Override
        public void run() {
            if(!mIsPaused && mPerspectiveRects != null) {
                if(mPerspectiveRects.getVisibility() != View.VISIBLE) {
                    mPerspectiveRects.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private final Runnable mHidePerspectiveRect = new Runnable() {
        @Override
        public void run() {
            // Cancelling first stops further updates from listener 7, which would otherwise post
            // mShowPerspectiveRect again after this hide.
            if (mTranslationAnimator != null) {
                mTranslationAnimator.cancel();
            }

            if(mPerspectiveRects != null) {
                if(mPerspectiveRects.getVisibility() != View.INVISIBLE) {
                    mPerspectiveRects.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private final Runnable mStartTranslationAnimation = new Runnable() {
        @Override
        public void run() {
            if (mTranslationAnimator != null) {
                // Plays the animators from the latest makeValueAnimators call together; the
                // duration and interpolator set on the AnimatorSet apply to all eight.
                mTranslationAnimator.playTogether(mValueAnimators[0], mValueAnimators[1], mValueAnimators[2],
                        mValueAnimators[3], mValueAnimators[4], mValueAnimators[5], mValueAnimators[6], mValueAnimators[7]);
                mTranslationAnimator.start();
            }
        }
    };
}
