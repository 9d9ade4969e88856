/*
 * Builds android.view.animation objects (alpha, rotate, scale, translate and combined
 * AnimationSets) whose pivots and distances come from a GLView's position and size, plus a
 * Camera-based flip animation in SwitchAnimation. Nearly every factory only configures and returns
 * the animation, leaving the caller to start it. startCropAnimation is the exception: it takes a
 * plain android View and starts the set on it directly. The int constants choose a direction or an
 * OPEN/CLOSE action, and any value a switch does not list throws IllegalArgumentException with
 * that value as the message.
 */
package com.sec.android.app.ocr4.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.sec.android.glview.GLView;

public class AnimationUtil {

    /**
     * Tilts the view about its horizontal centre axis from mFromX to mToX degrees while shifting
     * it vertically by an offset that peaks halfway. The setters must be called before the
     * animation runs, because unset fields stay 0, which means no rotation, no offset and a camera
     * depth of 0.
     */
    static class SwitchAnimation extends Animation {
        float mPivotX;
        float mPivotY;

        int mFromX;
        int mToX;

        int mDirection;
        float mMaxOffsetY;
        float mDepth;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The pivot is the view centre and is only known once initialize runs, so
            // applyTransformation depends on initialize having been called first.
            mPivotX = width  / 2f;
            mPivotY = height / 2f;

            // This runs during initialize, so it replaces any interpolator a caller set on this
            // animation beforehand.
            setInterpolator(new DecelerateInterpolator());
        }

        public void setRotation(int fromX, int toX) {
            mFromX = fromX;
            mToX = toX;
        }

        public void setDirection(int direction) {
            mDirection = direction;
        }

        public void setMaxOffsetY(float maxOffsetY) {
            mMaxOffsetY = maxOffsetY;
        }

        public void setDepth(float depth) {
            mDepth = depth;
        }

        @Override
        protected void applyTransformation(float normalizedTime, Transformation t) {
            // A fresh Camera is built on every frame, so no transform carries over from the
            // previous frame.
            final Camera camera = new Camera();

            camera.setLocation(0, 0, mDepth);

            float offsetY;
            // The offset climbs to mMaxOffsetY and falls back to 0. With mMaxOffsetY 40: t 0.25
            // gives 20, t 0.5 gives 40, t 0.75 gives 20, t 1 gives 0. Here t is the value after
            // the decelerate interpolator, so in clock time the peak comes before the halfway
            // point.
            if (normalizedTime <= 0.5f) {
                offsetY = mMaxOffsetY * (normalizedTime * 2);
            } else {
                offsetY = mMaxOffsetY * ((1.0f - normalizedTime) * 2);
            }

            // DOWN applies -offsetY and UP applies +offsetY. Any other direction value, including
            // the default 0, leaves the vertical position unchanged.
            if (mDirection == SWITCH_OFFSET_DIRECTION_DOWN) {
                camera.translate(0f, -offsetY, 0f);
            } else if (mDirection == SWITCH_OFFSET_DIRECTION_UP) {
                camera.translate(0f, offsetY, 0f);
            }

            // The angle is a linear blend of the interpolated time, so rotating from 0 to 90 gives
            // 45 degrees at t 0.5.
            camera.rotateX(mFromX + ((mToX - mFromX) * normalizedTime));

            final Matrix matrix = t.getMatrix();
            camera.getMatrix(matrix);
            // The pre-translation moves the view centre to the origin before the camera matrix
            // applies, and the post-translation moves it back. Without this pair the rotation
            // would turn around the top-left corner.
            matrix.preTranslate(-mPivotX, -mPivotY);
            matrix.postTranslate(mPivotX, mPivotY);
        }
    }

    /**
     * Values accepted by SwitchAnimation.setDirection.
     */
    public static final int SWITCH_OFFSET_DIRECTION_DOWN = 100;

    public static final int SWITCH_OFFSET_DIRECTION_UP   = 101;

    /**
     * Duration in milliseconds used by every factory that takes no duration argument.
     */
    public static final int DURATION_NORMAL = 300;

    /**
     * Action codes for getExpandAnimation and startCropAnimation. Any other value throws.
     */
    public static final int OPEN  = 0;

    public static final int CLOSE = 1;

    public static final int SLIDE_DIRECTION_LEFT  = 0;

    public static final int SLIDE_DIRECTION_RIGHT = 1;

    public static final int SLIDE_DIRECTION_UP    = 2;

    public static final int SLIDE_DIRECTION_DOWN  = 3;

    /**
     * The CLOSE branch of getExpandAnimation switches on the literals 0 to 4, so these values must
     * stay as they are.
     */
    public static final int EXPAND_DIRECTION_LEFT_DOWN  = 0;

    public static final int EXPAND_DIRECTION_LEFT_UP    = 1;

    public static final int EXPAND_DIRECTION_RIGHT_DOWN = 2;

    public static final int EXPAND_DIRECTION_RIGHT_UP   = 3;

    public static final int EXPAND_DIRECTION_CENTER = 4;

    public static final int FADE_IN  = 0;

    public static final int FADE_OUT = 1;

    /**
     * Fades from fully transparent to opaque over DURATION_NORMAL. The overloads below differ only
     * in their duration, interpolator and start delay.
     */
    public static Animation getAlphaOnAnimation() {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAlphaViewAnimation.setDuration(DURATION_NORMAL);
        return showAlphaViewAnimation;
    }

    public static Animation getAlphaOnAnimation(int duration) {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAlphaViewAnimation.setDuration(duration);
        return showAlphaViewAnimation;
    }

    public static Animation getAlphaOnAnimation(int duration, Interpolator i) {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAlphaViewAnimation.setDuration(duration);
        showAlphaViewAnimation.setInterpolator(i);
        return showAlphaViewAnimation;
    }

    public static Animation getAlphaOnAnimation(int duration, int delay, Interpolator i) {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAlphaViewAnimation.setDuration(duration);
        showAlphaViewAnimation.setInterpolator(i);
        showAlphaViewAnimation.setStartOffset(delay);
        return showAlphaViewAnimation;
    }

    /**
     * Starts at alpha 0 and stops at endAlpha rather than 1, so passing 0.5 leaves the view half
     * transparent at the end.
     */
    public static Animation getAlphaOnAnimation(float endAlpha) {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(0.0f, endAlpha);
        showAlphaViewAnimation.setDuration(DURATION_NORMAL);
        return showAlphaViewAnimation;
    }

    public static Animation getAlphaOffAnimation() {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(1.0f, 0.0f);
        showAlphaViewAnimation.setDuration(DURATION_NORMAL);
        return showAlphaViewAnimation;
    }

    public static Animation getAlphaOffAnimation(int duration) {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(1.0f, 0.0f);
        showAlphaViewAnimation.setDuration(duration);
        return showAlphaViewAnimation;
    }

    public static Animation getAlphaOffAnimation(int duration, Interpolator i) {
        AlphaAnimation showAlphaViewAnimation = new AlphaAnimation(1.0f, 0.0f);
        showAlphaViewAnimation.setDuration(duration);
        showAlphaViewAnimation.setInterpolator(i);
        return showAlphaViewAnimation;
    }

    /**
     * With repeat, REVERSE mode and an infinite count make the view pulse 0 to 1 to 0 without end,
     * 300 ms per leg, until the animation is cleared. Without repeat it is a single fade-in.
     */
    public static Animation getBlinkAnimation(boolean repeat) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(DURATION_NORMAL);
        if (repeat) {
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
        }
        return animation;
    }

    /**
     * The pivot is in ABSOLUTE units: getLeft() plus half of getWidth(). For example, left 100 and
     * width 200 give a pivot x of 200. initialize is called here with the view's own size standing
     * in for the parent size.
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees,
                                        GLView view, Interpolator interpolator, long duration, long startOffset) {
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
                toDegrees, Animation.ABSOLUTE, view.getLeft() + view.getWidth() / 2f,
                Animation.ABSOLUTE, view.getTop() + view.getHeight() / 2f);

        rotateAnimation.initialize((int) view.getWidth(), (int) view.getHeight(),
                (int) view.getWidth(), (int) view.getHeight());

        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setStartOffset(startOffset);
        rotateAnimation.setDuration(duration);

        return rotateAnimation;
    }

    /**
     * Scales around a centre built from getCurrentLeft/getCurrentTop rather than the
     * getLeft/getTop used by getRotateAnimation. The delay becomes the start offset.
     */
    public static Animation getScaleAnimation(float fromX, float toX, float fromY,
                    float toY, GLView view, Interpolator i, int duration, int delay) {
        ScaleAnimation scaleUpAnimation = new ScaleAnimation(fromX, toX, fromY,
                toY, Animation.ABSOLUTE, view.getCurrentLeft() + view.getWidth() / 2f,
                Animation.ABSOLUTE, view.getCurrentTop() + view.getHeight() / 2f);

        scaleUpAnimation.initialize((int) view.getWidth(), (int) view.getHeight(),
                (int) view.getWidth(), (int) view.getHeight());

        scaleUpAnimation.setInterpolator(i);
        scaleUpAnimation.setStartOffset(delay);
        scaleUpAnimation.setDuration(duration);

        return scaleUpAnimation;
    }

    /**
     * The four-argument TranslateAnimation treats the deltas as absolute pixels. tWidth and
     * tHeight are passed to initialize only as the parent size, and no start offset is set.
     */
    public static Animation getTranslationAnimation(float fromXDelta, float toXDelta,
                    float fromYDelta, float toYDelta, GLView view, int tWidth, int tHeight,
                    Interpolator i, int duration) {
        TranslateAnimation translationAnimation = new TranslateAnimation(
                fromXDelta, toXDelta, fromYDelta, toYDelta);

        translationAnimation.initialize((int) view.getWidth(), (int) view.getHeight(),
                tWidth, tHeight);

        translationAnimation.setInterpolator(i);
        translationAnimation.setDuration(duration);

        return translationAnimation;
    }

    /**
     * AnimationSet(false) lets each child keep its own interpolator, so the move accelerates while
     * the optional fade decelerates. For example, width 300 with LEFT moves from x 0 to -300, a
     * full width off its spot.
     */
    public static Animation getSlideOutAnimation(GLView view, int direction, boolean fadeOut) {
        AnimationSet animation = new AnimationSet(false);

        Animation anim = null;
        switch (direction) {
            case SLIDE_DIRECTION_LEFT:
                anim = new TranslateAnimation(0, -view.getWidth(), 0, 0);
                break;

            case SLIDE_DIRECTION_RIGHT:
                anim = new TranslateAnimation(0, view.getWidth(), 0, 0);
                break;

            case SLIDE_DIRECTION_UP:
                anim = new TranslateAnimation(0, 0, 0, -view.getHeight());
                break;

            case SLIDE_DIRECTION_DOWN:
                anim = new TranslateAnimation(0, 0, 0, view.getHeight());
                break;

            default:
                throw new IllegalArgumentException(Integer.toString(direction));
        }
        // The translate is initialized with the screen size from the view's context as the parent
        // size.
        anim.initialize((int) view.getWidth(), (int) view.getHeight(), view.getContext()
                .getScreenWidth(), view.getContext().getScreenHeight());
        anim.setDuration(DURATION_NORMAL);
        anim.setInterpolator(new AccelerateInterpolator());
        animation.addAnimation(anim);

        if (fadeOut) {
            Animation anim1 = new AlphaAnimation(1.0f, 0.0f);
            anim1.setDuration(DURATION_NORMAL);
            anim1.setInterpolator(new DecelerateInterpolator());

            animation.addAnimation(anim1);
        }

        return animation;
    }

    /**
     * Mirrors getSlideOutAnimation. The view starts one full width or height away and decelerates
     * back to its own position, for example from y -400 to 0 for UP with height 400, while the
     * optional fade-in accelerates.
     */
    public static Animation getSlideInAnimation(GLView view, int direction, boolean fadeIn) {
        AnimationSet animation = new AnimationSet(false);

        Animation anim = null;
        switch (direction) {
            case SLIDE_DIRECTION_LEFT:
                anim = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
                break;

            case SLIDE_DIRECTION_RIGHT:
                anim = new TranslateAnimation(view.getWidth(), 0, 0, 0);
                break;

            case SLIDE_DIRECTION_UP:
                anim = new TranslateAnimation(0, 0, -view.getHeight(), 0);
                break;

            case SLIDE_DIRECTION_DOWN:
                anim = new TranslateAnimation(0, 0, view.getHeight(), 0);
                break;

            default:
                throw new IllegalArgumentException(Integer.toString(direction));
        }

        anim.initialize((int) view.getWidth(), (int) view.getHeight(), view.getContext()
                .getScreenWidth(), view.getContext().getScreenHeight());

        anim.setDuration(DURATION_NORMAL);
        anim.setInterpolator(new DecelerateInterpolator());

        animation.addAnimation(anim);
        if (fadeIn) {
            Animation anim1 = new AlphaAnimation(0.0f, 1.0f);
            anim1.setDuration(DURATION_NORMAL);
            anim1.setInterpolator(new AccelerateInterpolator());

            animation.addAnimation(anim1);
        }

        return animation;
    }

    /**
     * Combines a small offset move, a 0.95/1 scale around the view centre and an optional alpha
     * change, all running for 300 ms together. Whatever fadeIn says, the alpha runs 0 to 1 for
     * OPEN and 1 to 0 for CLOSE.
     */
    public static Animation getExpandAnimation(GLView view, int direction, int action,
                                               boolean fadeIn) {
        AnimationSet animation = new AnimationSet(false);

        Animation anim = null;
        Animation anim1 = null;
        Animation anim2 = null;

        if (action == OPEN) {
            switch (direction) {
                case EXPAND_DIRECTION_LEFT_DOWN:
                    // OPEN starts shifted by width/60 and height/20 and settles at 0. With width
                    // 600 and height 400, LEFT_DOWN starts at (10, -20) and ends at (0, 0).
                    anim = new TranslateAnimation(view.getWidth() / 60f, 0, -view.getHeight() / 20f, 0);
                    break;

                case EXPAND_DIRECTION_LEFT_UP:
                    anim = new TranslateAnimation(view.getWidth() / 60f, 0, view.getHeight() / 20f, 0);
                    break;

                case EXPAND_DIRECTION_RIGHT_DOWN:
                    anim = new TranslateAnimation(-view.getWidth() / 60f, 0, -view.getHeight() / 20f, 0);
                    break;

                case EXPAND_DIRECTION_RIGHT_UP:
                    anim = new TranslateAnimation(-view.getWidth() / 60f, 0, view.getHeight() / 20f, 0);
                    break;

                case EXPAND_DIRECTION_CENTER:
                    // CENTER gives a zero move, so only the scale and the optional alpha are
                    // visible.
                    anim = new TranslateAnimation(0, 0, 0, 0);
                    break;

                default:
                    throw new IllegalArgumentException(Integer.toString(direction));
            }
        } else if (action == CLOSE) {
            switch (direction) {
                case 0: // EXPAND_DIRECTION_LEFT_DOWN
                    // CLOSE starts at 0 and ends shifted. With width 600 and height 400, LEFT_DOWN
                    // ends at (-10, 20).
                    anim = new TranslateAnimation(0, -view.getWidth() / 60f, 0,
                            view.getHeight() / 20f);
                    break;

                case 1: // EXPAND_DIRECTION_LEFT_UP
                    anim = new TranslateAnimation(0, -view.getWidth() / 60f, 0,
                            -view.getHeight() / 20f);
                    break;

                case 2: // EXPAND_DIRECTION_RIGHT_DOWN
                    anim = new TranslateAnimation(0, view.getWidth() / 60f, 0,
                            view.getHeight() / 20f);
                    break;

                case 3: // EXPAND_DIRECTION_RIGHT_UP
                    anim = new TranslateAnimation(0, view.getWidth() / 60f, 0,
                            -view.getHeight() / 20f);
                    break;

                case 4: // EXPAND_DIRECTION_CENTER
                    anim = new TranslateAnimation(0, 0, 0, 0);
                    break;

                default:
                    throw new IllegalArgumentException(Integer.toString(direction));
            }
        } else {
            throw new IllegalArgumentException(Integer.toString(action));
        }

        if (anim != null) {
            anim.initialize((int) view.getWidth(), (int) view.getHeight(),
                    (int) view.getWidth(), (int) view.getHeight());

            anim.setDuration(DURATION_NORMAL);
            anim.setInterpolator(new DecelerateInterpolator());

            animation.addAnimation(anim);
        }

        if (action == OPEN) {
            // OPEN grows from 95% to full size and CLOSE shrinks from full size to 95%, both
            // around getCurrentLeft/getCurrentTop plus half the size.
            anim1 = new ScaleAnimation(0.95f, 1f, 0.95f, 1f, Animation.ABSOLUTE,
                    view.getCurrentLeft() + view.getWidth() / 2f, Animation.ABSOLUTE,
                    view.getCurrentTop() + view.getHeight() / 2f);

        } else if (action == CLOSE) {
            anim1 = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.ABSOLUTE,
                    view.getCurrentLeft() + view.getWidth() / 2f, Animation.ABSOLUTE,
                    view.getCurrentTop() + view.getHeight() / 2f);

        } else {
            throw new IllegalArgumentException(Integer.toString(action));
        }

        if (anim1 != null) {
            anim1.initialize((int) view.getWidth(), (int) view.getHeight(),
                    (int) view.getWidth(), (int) view.getHeight());

            anim1.setDuration(DURATION_NORMAL);
            anim1.setInterpolator(new DecelerateInterpolator());

            animation.addAnimation(anim1);
        }
        if (fadeIn) {
            if (action == OPEN) {
                anim2 = new AlphaAnimation(0.0f, 1.0f);
            } else if (action == CLOSE) {
                anim2 = new AlphaAnimation(1.0f, 0.0f);
            } else {
                throw new IllegalArgumentException(Integer.toString(action));
            }

            anim2.setDuration(DURATION_NORMAL);
            anim2.setInterpolator(new AccelerateInterpolator());

            animation.addAnimation(anim2);
        }

        return animation;
    }

    /**
     * Scales between 90% and 100% around getLeft/getTop plus half the size. direction chooses the
     * grow or shrink variant, and fadeIn adds a matching alpha change in the same direction.
     */
    public static Animation getFadeAnimation(GLView view, int direction, boolean fadeIn) {
        AnimationSet animation = new AnimationSet(false);

        Animation anim = null;
        Animation anim1 = null;

        switch (direction) {
            case FADE_IN:
                anim = new ScaleAnimation(0.9f, 1f, .9f, 1f, Animation.ABSOLUTE, view.getLeft()
                        + view.getWidth() / 2f, Animation.ABSOLUTE, view.getTop() + view.getHeight()
                        / 2f);
                break;

            case FADE_OUT:
                anim = new ScaleAnimation(1f, 0.9f, 1f, .9f, Animation.ABSOLUTE, view.getLeft()
                        + view.getWidth() / 2f, Animation.ABSOLUTE, view.getTop() + view.getHeight()
                        / 2f);
                break;

            default:
                throw new IllegalArgumentException(Integer.toString(direction));
        }

        anim.initialize((int) view.getWidth(), (int) view.getHeight(),
                (int) view.getWidth(), (int) view.getHeight());

        anim.setDuration(DURATION_NORMAL);
        anim.setInterpolator(new DecelerateInterpolator());

        animation.addAnimation(anim);

        if (fadeIn) {
            switch (direction) {
                case FADE_IN:
                    anim1 = new AlphaAnimation(0.0f, 1.0f);
                    break;

                case FADE_OUT:
                    anim1 = new AlphaAnimation(1.0f, 0.0f);
                    break;

                default:
                    throw new IllegalArgumentException(Integer.toString(direction));
            }

            anim1.setDuration(DURATION_NORMAL);
            anim1.setInterpolator(new AccelerateInterpolator());

            animation.addAnimation(anim1);
        }

        return animation;
    }

    /**
     * Returns false without doing anything for a null view, and otherwise starts the set on the
     * view and returns true. If scaleAni and fadeIn are both false, action is never checked and an
     * empty set is started.
     */
    public static boolean startCropAnimation(View view, int action, boolean scaleAni, boolean fadeIn) {
        if (view == null) {
            return false;
        }

        AnimationSet animation = new AnimationSet(false);

        Animation anim = null;
        Animation anim1 = null;

        if (scaleAni) {
            switch (action) {
                case OPEN:
                    // The scale runs from nothing to full size for OPEN and the reverse for CLOSE.
                    // The pivot uses int division, so a width of 101 adds 50 rather than 50.5.
                    anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.ABSOLUTE, view
                            .getLeft() + view.getWidth() / 2, Animation.ABSOLUTE, view.getTop()
                            + view.getHeight() / 2);
                    break;

                case CLOSE:
                    anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.ABSOLUTE, view
                            .getLeft() + view.getWidth() / 2, Animation.ABSOLUTE, view.getTop()
                            + view.getHeight() / 2);
                    break;

                default:
                    throw new IllegalArgumentException(Integer.toString(action));
            }

            anim.initialize(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
            anim.setDuration(DURATION_NORMAL);
            anim.setInterpolator(new DecelerateInterpolator());

            animation.addAnimation(anim);
        }

        if (fadeIn) {
            switch (action) {
                case OPEN:
                    anim1 = new AlphaAnimation(0.0f, 1.0f);
                    break;

                case CLOSE:
                    anim1 = new AlphaAnimation(1.0f, 0.0f);
                    break;

                default:
                    throw new IllegalArgumentException(Integer.toString(action));
            }

            anim1.setDuration(DURATION_NORMAL);
            anim1.setInterpolator(new AccelerateInterpolator());

            animation.addAnimation(anim1);
        }

        view.startAnimation(animation);

        return true;
    }
}
