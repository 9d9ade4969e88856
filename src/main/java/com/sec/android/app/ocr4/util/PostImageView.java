/*
 * Shows a drawable fitted into the view's padded content area and lets touch gestures zoom and pan
 * it. updateBaseMatrix builds the fit in mBaseMatrix whenever the image, the layout or the fit
 * mode changes, while gestures change only mSuppMatrix through zoomTo and onScroll. Each change
 * ends in applyMatrix, which shifts mSuppMatrix to keep the image centred or edge to edge, then
 * sets base followed by supp as the image matrix.
 */
package com.sec.android.app.ocr4.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image in the view and lets the user zoom (pinch, double tap) and
 * pan the zoomed image. The zoom is kept on top of the fitted size; getScale() is 1 when unzoomed.
 */
public class PostImageView extends ImageView {
    /**
     * Both limits are multiples of the fitted size, not of the image's own pixels.
     */
    private static final float MAX_SCALE = 4.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    private boolean mFitToScreen = false;
    private boolean mDoubleTapEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mScrollEnabled = true;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // ImageView draws with setImageMatrix only in MATRIX mode; other scale types compute their
        // own matrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is the change since its last event, so it multiplies the
                // current zoom, and zoomTo clamps the product.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mDoubleTapEnabled) {
                    return false;
                }
                // Toggles the zoom: any zoom above the fit returns to it, otherwise the image
                // zooms to 2x around the tapped point.
                if (getScale() > 1.0f) {
                    resetZoom();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size the image is never larger than the view, so applyMatrix would
                // undo any pan by centring it again.
                if (!mScrollEnabled || getScale() <= 1.0f) {
                    return false;
                }
                // distanceX is the previous position minus the new one, so negating it moves the
                // image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * When true the image is scaled up or down to fit the view; otherwise it is only scaled down.
     */
    public void setFitToScreen(boolean fitToScreen) {
        if (mFitToScreen != fitToScreen) {
            mFitToScreen = fitToScreen;
            updateBaseMatrix();
        }
    }

    public void setDoubleTapEnabled(boolean enabled) {
        mDoubleTapEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    /**
     * The zoom on top of the fitted size: 1 when unzoomed.
     */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public void resetZoom() {
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * Drops the image and the zoom.
     */
    public void clear() {
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        super.setImageDrawable(null);
    }

    /**
     * setImageBitmap comes here too. A new image starts unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an android:src image before this class's fields exist.
        if (mSuppMatrix != null) {
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // changed is true only when the bounds moved or resized, so a new view size refits the
            // image.
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With every gesture off, the view behaves like a plain ImageView.
        if (!mScaleEnabled && !mScrollEnabled && !mDoubleTapEnabled) {
            return super.onTouchEvent(event);
        }
        if (mScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        // While a pinch is in progress the gesture detector is not fed, so two fingers do not also
        // pan or count as a double tap.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale));
        // Example: at zoom 2, a pinch asking for 6 is clamped to 4, so delta is 2 and the
        // post-scale around the focus doubles the zoom while that point stays still on screen.
        float delta = target / getScale();
        mSuppMatrix.postScale(delta, delta, focusX, focusY);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        // Before the first layout the size is zero or less, so the base stays identity until
        // onLayout calls again.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Example: a 2000x1000 image in a 1000x1000 area gets min(0.5, 1) = 0.5, becomes
            // 1000x500 and is shifted down by 250 to centre it.
            float scale = Math.min(viewWidth / dw, viewHeight / dh);
            if (!mFitToScreen) {
                // Without fit, a 400x300 image in that area would get 2.5, is capped here to 1 and
                // sits at (300, 350).
                scale = Math.min(scale, 1.0f);
            }
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2.0f, (viewHeight - dh * scale) / 2.0f);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed image over the view: a side smaller than the view is centred, a larger one
     * may not leave a gap at its edges.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            mDisplayMatrix.set(mBaseMatrix);
            mDisplayMatrix.postConcat(mSuppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDisplayMatrix.mapRect(rect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // Example: a zoomed width of 2000 in a 1000-wide view with its left edge at 100 is
            // moved by -100; with its right edge at 900 it is moved by +100.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2.0f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2.0f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into mSuppMatrix, so later zooms and pans start from the
            // corrected position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }
}
