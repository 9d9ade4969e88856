package com.sec.android.app.ocr4;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

/**
 * The camera preview surface (R.id.camera_preview). It keeps the aspect ratio of the preview and
 * the rectangle the preview takes on the screen, and sizes itself from them.
 */
public class PreviewFrameLayout extends SurfaceView {

    private static final String TAG = "PreviewFrameLayout";

    private double mAspectRatio = 4.0 / 3.0;

    private final Rect mPreviewRect = new Rect();

    private int mLayoutLeft = 0;
    private int mLayoutTop = 0;
    private int mLayoutWidth = 0;
    private int mLayoutHeight = 0;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true when the ratio changed; the view is then measured again.
     */
    public boolean setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException("wrong aspect ratio : " + ratio);
        }

        if (mAspectRatio == ratio) {
            return false;
        }

        Log.v(TAG, "setAspectRatio : " + ratio);
        mAspectRatio = ratio;
        requestLayout();
        return true;
    }

    public double getCurAspectRatio() {
        return mAspectRatio;
    }

    public void setPreviewRect(Rect rect) {
        mPreviewRect.set(rect);
    }

    public Rect getPreviewRect() {
        return mPreviewRect;
    }

    /**
     * Places the preview at (left, top) with the given size; that is then the preview rectangle.
     */
    public void setPreviewLayout(int left, int top, int width, int height) {
        Log.v(TAG, "setPreviewLayout : " + left + ", " + top + ", " + width + "x" + height);
        mLayoutLeft = left;
        mLayoutTop = top;
        mLayoutWidth = width;
        mLayoutHeight = height;
        mPreviewRect.set(left, top, left + width, top + height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLayoutWidth > 0 && mLayoutHeight > 0) {
            setMeasuredDimension(mLayoutWidth, mLayoutHeight);
            return;
        }

        // Fit the largest size of the preview's aspect ratio in the space given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (width > 0 && height > 0) {
            if (width > height * mAspectRatio) {
                width = (int) (height * mAspectRatio + 0.5);
            } else {
                height = (int) (width / mAspectRatio + 0.5);
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        if (mLayoutWidth > 0 && mLayoutHeight > 0) {
            super.layout(mLayoutLeft, mLayoutTop, mLayoutLeft + mLayoutWidth, mLayoutTop + mLayoutHeight);
        } else {
            super.layout(l, t, r, b);
        }
    }
}
