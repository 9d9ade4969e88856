/*
 * Draws a circular progress ring into an ARGB bitmap and shows it through a GLBitmapTexture child,
 * to which this view forwards load, draw and reset. A constructor paints the empty rim once and
 * wraps that bitmap in the texture. Each setProgress call then paints rim and arc into a new
 * bitmap and pushes it with updateTexture. The type chosen at construction decides both the paints
 * and which branch setProgress takes: default uses the rim thickness and a sweep gradient, shutter
 * uses solid colors and the shutter thickness.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import com.sec.android.app.ocr4.R;
import com.sec.android.glview.GLBitmapTexture;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;

public class ProgressWheel extends GLView {
    private static final String TAG = "ProgressWheel";

    public static final int DEFAULT_PROGRESSWHEEL = 0;
    public static final int SHUTTER_PROGRESSWHEEL = 1;

    /**
     * Read only by setProgress to pick its drawing branch; the five-argument constructor leaves it
     * at DEFAULT_PROGRESSWHEEL.
     */
    private int mType = DEFAULT_PROGRESSWHEEL;

    //colors
    private final int RIM_COLOR = GLContext.getColor(R.color.progresswheel_rim_color);
    //thickness
    private final float RIM_THICKNESS = GLContext.getDimension(R.dimen.progress_wheel_rim_thickness);

    //colors
    private final int ARC_START_COLOR = GLContext
            .getColor(R.color.progresswheel_progress_start_color);
    private final int ARC_END_COLOR = GLContext.getColor(R.color.progresswheel_progress_end_color);

    //shutter color
    private final int SHUTTER_COLOR = GLContext
            .getColor(R.color.progresswheel_progress_shutter_color);
    private final int SHUTTER_BGCOLOR = GLContext
            .getColor(R.color.progresswheel_progress_shutter_bgcolor);

    //shutter thickness
    private final float SHUTTER_THICKNESS = GLContext
            .getDimension(R.dimen.progress_wheel_shutter_thickness);

    private Canvas mCanvas = null;
    //paints
    private Paint mRimPaint = new Paint();
    private Paint mArcPaint = new Paint();

    //rectangles
    private RectF mRimRect = new RectF();

    GLBitmapTexture mProgressWheel = null;

    public ProgressWheel(GLContext context, float x, float y, float width, float height) {
        super(context, x, y, width, height);
        mType = DEFAULT_PROGRESSWHEEL;

        // Set up the paints for the progress bar
        mRimPaint.setColor(RIM_COLOR);
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(RIM_THICKNESS);

        mArcPaint.setColor(ARC_START_COLOR);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(RIM_THICKNESS);

        Bitmap b = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(b);

        // The stroke is centered on the oval's edge, so insetting by half the thickness keeps it
        // inside the bitmap: thickness 10 and width 100 give an oval from 5 to 95, and the stroke
        // then covers 0 to 100.
        mRimRect.set(RIM_THICKNESS / 2.0f, RIM_THICKNESS / 2.0f, width - RIM_THICKNESS / 2.0f,
                height - RIM_THICKNESS / 2.0f);

        // Start angle 360 equals 0 and a 360-degree sweep closes the ring, so the bitmap starts as
        // the bare rim.
        mCanvas.drawArc(mRimRect, 360, 360, false, mRimPaint);

        mProgressWheel = new GLBitmapTexture(context, 0.0f, 0.0f, b);
        mProgressWheel.mParent = this;
    }

    public ProgressWheel(GLContext context, float x, float y, float width, float height, int type) {
        super(context, x, y, width, height);

        // The paints below use the shutter colors and thickness for any type value; only
        // setProgress reads mType.
        mType = type;

        // Set up the paints for the progress bar
        mRimPaint.setColor(SHUTTER_BGCOLOR);
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(SHUTTER_THICKNESS);

        mArcPaint.setColor(SHUTTER_COLOR);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(SHUTTER_THICKNESS);

        Bitmap b = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(b);

        mRimRect.set(SHUTTER_THICKNESS / 2.0f, SHUTTER_THICKNESS / 2.0f, width
                - SHUTTER_THICKNESS / 2.0f, height - SHUTTER_THICKNESS / 2.0f);

        mCanvas.drawArc(mRimRect, 360, 360, false, mRimPaint);

        mProgressWheel = new GLBitmapTexture(context, 0.0f, 0.0f, b);
        mProgressWheel.mParent = this;
    }

    /**
     * i is the arc sweep in degrees, 0 for empty and 360 for a full ring, and nothing clamps it.
     * Each call draws into a new bitmap, so no earlier frame shows through.
     */
    public synchronized void setProgress(int i) {
        // This is the fraction of a full turn used to blend the end color. For example, 90 gives
        // 0.25, so each channel moves a quarter of the way from the start color toward the end
        // color.
        float degreee = i / 360f;

        Bitmap b = Bitmap.createBitmap((int)this.getWidth(), (int)this.getHeight(),
                Bitmap.Config.ARGB_8888);

        if (mType == SHUTTER_PROGRESSWHEEL) {
            mCanvas = new Canvas(b);
            mCanvas.save();
            // Rotating -90 degrees about the center moves angle 0 from three o'clock to twelve
            // o'clock, so the arc starts at the top.
            mCanvas.rotate(-90, mRimRect.left + mRimRect.width() / 2, mRimRect.top + mRimRect.height()
                    / 2);

            RectF oval = new RectF(SHUTTER_THICKNESS / 2.0f, SHUTTER_THICKNESS / 2.0f,
                    this.getWidth() - SHUTTER_THICKNESS / 2.0f, this.getHeight()
                            - SHUTTER_THICKNESS / 2.0f);

            mCanvas.drawArc(oval, 360, 360, false, mRimPaint);
            mCanvas.drawArc(oval, 0, i, false, mArcPaint);

            mCanvas.restore();
        } else {
            int R = Math.round(Color.red(ARC_START_COLOR) + ((Color.red(ARC_END_COLOR) - Color
                    .red(ARC_START_COLOR)) * degreee));
            int G = Math.round(Color.green(ARC_START_COLOR) + ((Color.green(ARC_END_COLOR) - Color
                    .green(ARC_START_COLOR)) * degreee));
            int B = Math.round(Color.blue(ARC_START_COLOR) + ((Color.blue(ARC_END_COLOR) - Color
                    .blue(ARC_START_COLOR)) * degreee));
            // Below a full turn, the gradient runs from the start color to the blended color. At
            // 360 or more, both ends are the start color, so the arc is one solid color.
            if (i < 360) {
                mArcPaint.setShader(new SweepGradient(mRimRect.left + mRimRect.width() / 2,
                        mRimRect.top + mRimRect.height() / 2, ARC_START_COLOR, Color.rgb(R, G, B)));
            } else {
                mArcPaint.setShader(new SweepGradient(mRimRect.left + mRimRect.width() / 2,
                        mRimRect.top + mRimRect.height() / 2, ARC_START_COLOR, ARC_START_COLOR));
            }

            mCanvas = new Canvas(b);
            mCanvas.save();
            mCanvas.rotate(-90, mRimRect.left + mRimRect.width() / 2, mRimRect.top + mRimRect.height()
                    / 2);

            RectF oval = new RectF(RIM_THICKNESS / 2.0f, RIM_THICKNESS / 2.0f, this.getWidth()
                    - RIM_THICKNESS / 2.0f, this.getHeight() - RIM_THICKNESS / 2.0f);

            mCanvas.drawArc(oval, 360, 360, false, mRimPaint);
            mCanvas.drawArc(oval, 0, i, false, mArcPaint);

            mCanvas.restore();
        }

        mProgressWheel.updateTexture(b, false);

        // The bitmap is recycled right after the texture update, so it lives only for this call.
        b.recycle();
    }

    @Override
    public void initSize() {
        // Both values start at zero, so without a texture the view is sized 0 by 0; otherwise it
        // takes the texture's size.
        float width = 0.0f;
        float height = 0.0f;

        if (mProgressWheel != null) {
            if (mProgressWheel.getWidth() > width)
                width = mProgressWheel.getWidth();
            if (mProgressWheel.getHeight() > height)
                height = mProgressWheel.getHeight();
        }

        setSize(width, height);
    }

    /**
     * With no texture there is nothing to load, so loading counts as done; getLoaded reports false
     * in that same case.
     */
    protected boolean onLoad() {
        return mProgressWheel != null ? mProgressWheel.load() : true;
    }

    public boolean getLoaded() {
        return mProgressWheel != null ? mProgressWheel.getLoaded() : false;
    }

    @Override
    protected void onDraw() {
        if (mProgressWheel != null)
            mProgressWheel.draw(getMatrix(), getClipRect());
    }

    @Override
    protected void onReset() {
        if (mProgressWheel != null)
            mProgressWheel.reset();
    }

}
