/*
 * Draws a zoom indicator made of two square outlines centered on a stored point and a label such
 * as x2.5 in a rotatable group above them. setZoomValue rebuilds both squares and the label from
 * the zoom level, using either a constant growth per level or growth scaled by ZOOM_STEP. The
 * growth offset and the label depend on the maximum level and ratio, so setMaxZoom has to run
 * before setZoomValue when those change. A center moved by resetPositionForCoverMode reaches the
 * squares only at the next setZoomValue.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.view.View;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLViewGroup;

public class ScaleZoomRect extends GLViewGroup {
    @SuppressWarnings("unused")
    final protected static String TAG = "ScaleZoomRect";

    public static final int MAX_ZOOM_RATIO = GLContext.getInteger(R.integer.max_zoom_ratio);
    public static final int MIN_ZOOM_RATIO = GLContext.getInteger(R.integer.min_zoom_ratio);
    public static final int MAX_ZOOM_LEVEL = GLContext.getInteger(R.integer.max_zoom_level);
    /**
     * This is float division, so the quotient keeps its fraction. For example,
     * (8 - 1) / 2 gives 3.5.
     */
    public static final float ZOOM_STEP = (float) (MAX_ZOOM_RATIO - MIN_ZOOM_RATIO)
            / MAX_ZOOM_LEVEL;

    private static final int DEFAULT_COLOR = GLContext.getColor(R.color.default_black_color);
    private static final int DEFAULT_COLOR_IN = GLContext
            .getColor(R.color.scale_zoom_rect_color);
    private static final int DEFAULT_THICKNESS = GLContext.getInteger(R.integer.default_thickness);
    private static final int DEFAULT_THICKNESS_IN = GLContext
            .getInteger(R.integer.default_thickness_in);
    
    private final int ZOOM_RECT_SIZE 
        = (int) GLContext.getDimension(R.dimen.zoom_rect_width);
    private final int ZOOM_RECT_MAX_SIZE_SUPPORT_CONSTANT_GROWTH_RATE 
        = (int)GLContext.getDimension(R.dimen.zoom_rect_max_width_support_constant_growth_rate);
    private final float ZOOM_TEXT_MARGIN
        = GLContext.getDimension(R.dimen.zoom_text_upper_margin);
    private final float ZOOM_TEXT_HEIGHT
        = GLContext.getDimension(R.dimen.zoom_text_height);
    private final int ZOOM_TEXT_STROKE_WIDTH
        = GLContext.getInteger(R.integer.default_stroke_width);
    private final int ZOOM_TEXT_STROKE_COLOR
        = GLContext.getColor(R.color.default_text_stroke_color);
    private final int ZOOM_TEXT_COLOR
        = GLContext.getColor(R.color.zoom_text_color);
    private final int TEXT_SIZE
        = (int) GLContext.getDimension(R.dimen.zoom_text_size);

    private int mZoomValue = 0;
    
    /**
     * Becomes half of ZOOM_RECT_SIZE in the constructor and is used only to place the label group.
     */
    private int mZoomRectSize = ZOOM_RECT_SIZE;
    private float mZoomRectOffset = 0.f;
    private int mMaxZoomLevel = 0;
    private int mMaxZoomRatio = 0;

    
    private GLRectangle mZoomRectOut;
    private GLRectangle mZoomRectIn;
    private GLViewGroup mZoomTextGroup;
    
    private GLText mZoomText;
    private float mCenterPosX = 0.0f;
    private float mCenterPosY = 0.0f;
    
    public ScaleZoomRect(GLContext context, float x, float y, int maxZoomLevel, int maxZoomRatio) {
        super(context, 0, 0);
        mCenterPosX = x;
        mCenterPosY = y;
        mMaxZoomLevel = maxZoomLevel;
        mMaxZoomRatio = maxZoomRatio;
        
        // This is the extra half-width added per level in constant-growth mode, so at the top
        // level the square spans the maximum size. For example, base 100, maximum 400 and 30
        // levels give (400 - 100) / 30 / 2 = 5, and at level 30 the half-width is 50 + 150 = 200.
        mZoomRectOffset = (float)(ZOOM_RECT_MAX_SIZE_SUPPORT_CONSTANT_GROWTH_RATE - ZOOM_RECT_SIZE) / mMaxZoomLevel / 2;
        mZoomRectSize = ZOOM_RECT_SIZE / 2;
 
        mZoomRectOut = new GLRectangle(context, 0, 0, ZOOM_RECT_SIZE, ZOOM_RECT_SIZE, DEFAULT_COLOR, DEFAULT_THICKNESS);
        // The outer square is drawn at 30% opacity with the thicker line, and the inner square is
        // added after it.
        mZoomRectOut.setAlpha(0.3f);

        mZoomRectIn = new GLRectangle(context, 0, 0, ZOOM_RECT_SIZE, ZOOM_RECT_SIZE, DEFAULT_COLOR_IN, DEFAULT_THICKNESS_IN);
        
        addView(mZoomRectOut);
        addView(mZoomRectIn);
        
        // Index 0 of the group's positions is the one given here: half a square left of center and
        // one text margin above. Indexes 1 to 3 are set below, and resetPositionForCoverMode
        // recomputes them the same way.
        mZoomTextGroup = new GLViewGroup(context, x - mZoomRectSize, y - ZOOM_TEXT_MARGIN, ZOOM_RECT_SIZE, ZOOM_TEXT_HEIGHT);
        mZoomTextGroup.setRotatable(true);
        mZoomTextGroup.setClipping(false);
        mZoomTextGroup.setLeftTop(1, ZOOM_TEXT_HEIGHT + x, y - mZoomRectSize);
        mZoomTextGroup.setLeftTop(2, mZoomRectSize + x, ZOOM_TEXT_MARGIN + y);
        mZoomTextGroup.setLeftTop(3, x - ZOOM_TEXT_HEIGHT, mZoomRectSize + y);
        
        mZoomText = new GLText(context, 0, 0, ZOOM_RECT_SIZE, ZOOM_TEXT_HEIGHT, "", TEXT_SIZE, ZOOM_TEXT_COLOR, false);
        mZoomText.setTextFont(Util.getRobotoRegular());
        mZoomText.setAlign(2, 2);
        mZoomText.setStroke(true, ZOOM_TEXT_STROKE_WIDTH, ZOOM_TEXT_STROKE_COLOR);
        
        mZoomTextGroup.addView(mZoomText);
        
        setClipping(false);
        addView(mZoomTextGroup);
    }
    
    public synchronized void setZoomValue(int zoomValue, boolean isConstantGrowthRate) {
        mZoomValue = zoomValue;
        float left, top, right, bottom;
        
        // ZOOM_RECT_SIZE / 2 is integer division done before the float conversion, so an odd size
        // such as 101 gives 50.
        float tempWidth = ZOOM_RECT_SIZE / 2;
        if(isConstantGrowthRate) {
            left = mCenterPosX - tempWidth - (mZoomRectOffset * mZoomValue);
            top = mCenterPosY - tempWidth - (mZoomRectOffset * mZoomValue);
            right = mCenterPosX + tempWidth + (mZoomRectOffset * mZoomValue);
            bottom = mCenterPosY + tempWidth + (mZoomRectOffset * mZoomValue);
        }
        else {
            // The half-width is (zoom / ZOOM_STEP + 1) base half-widths. For example, ZOOM_STEP
            // 3.5 and zoom 7 give a factor of 3, so the square is three times the base size.
            left = mCenterPosX - ((mZoomValue / ZOOM_STEP) + 1) * tempWidth;
            top = mCenterPosY - ((mZoomValue / ZOOM_STEP) + 1) * tempWidth;
            right = mCenterPosX + ((mZoomValue / ZOOM_STEP) + 1) * tempWidth;
            bottom = mCenterPosY + ((mZoomValue / ZOOM_STEP) + 1) * tempWidth;
        }
        
        mZoomRectOut.setVisibility(View.VISIBLE, false);
        mZoomRectOut.setRect(left, top, right - left, bottom - top);
        
        mZoomRectIn.setVisibility(View.VISIBLE, false);
        // The inner square is shrunk by the difference of the two line thicknesses and shifted by
        // half of that, so both outlines share a center. Thicknesses 6 and 2 inset it by 2 on each
        // side, and the halving is integer division.
        mZoomRectIn.setRect((DEFAULT_THICKNESS - DEFAULT_THICKNESS_IN) / 2 + left, (DEFAULT_THICKNESS - DEFAULT_THICKNESS_IN) / 2 + top,
                                 right - left - (DEFAULT_THICKNESS - DEFAULT_THICKNESS_IN),
                                 bottom - top - (DEFAULT_THICKNESS - DEFAULT_THICKNESS_IN));
        mZoomText.setVisibility(View.VISIBLE);

        // The label is lifted by its own height plus about how far the top edge has moved out, so
        // it stays above the growing outline.
        if(isConstantGrowthRate)
            mZoomText.translateAbsolute(0, -ZOOM_TEXT_HEIGHT - (mZoomRectOffset * mZoomValue), false);
        else
            mZoomText.translateAbsolute(0, -ZOOM_TEXT_HEIGHT - (mZoomValue * tempWidth) / ZOOM_STEP + 1, false);
        mZoomText.setText("x" + getZoomText(mZoomValue, isConstantGrowthRate));
    }
    
    public void setMaxZoom(int maxZoomLevel, int maxZoomRatio) {
        mMaxZoomLevel = maxZoomLevel;
        mMaxZoomRatio = maxZoomRatio;
        // This is float division, so a maximum level of 0 makes the offset infinite or NaN; the
        // level must be positive.
        mZoomRectOffset = (float)(ZOOM_RECT_MAX_SIZE_SUPPORT_CONSTANT_GROWTH_RATE - ZOOM_RECT_SIZE) / mMaxZoomLevel / 2;
    }
    
    public void resetPositionForCoverMode(int x, int y, boolean coverMode) {
        mCenterPosX = x;
        mCenterPosY = y;
        // In cover mode the label is fixed to orientation 3 and stops rotating, and its positions
        // are not recomputed from the new center here.
        if(coverMode) {
            mZoomTextGroup.setRotatable(false);
            mZoomTextGroup.setOrientation(3);
        }
        else {
            mZoomTextGroup.setRotatable(true);
            mZoomTextGroup.setLeftTop(0, mCenterPosX - mZoomRectSize, mCenterPosY - ZOOM_TEXT_MARGIN);
            mZoomTextGroup.setLeftTop(1, mCenterPosX + ZOOM_TEXT_HEIGHT, mCenterPosY - mZoomRectSize);
            mZoomTextGroup.setLeftTop(2, mCenterPosX + mZoomRectSize, mCenterPosY + ZOOM_TEXT_MARGIN);
            mZoomTextGroup.setLeftTop(3, mCenterPosX - ZOOM_TEXT_HEIGHT, mCenterPosY + mZoomRectSize);
            mZoomTextGroup.updateLayout(true);
        }
    }
    
    /**
     * The ratio is formatted to one decimal in the default locale, so the separator may be a
     * comma. For example, max ratio 400 and max level 30 give zoom 15 as 2.5.
     */
    public String getZoomText(int zoomValue, boolean isConstantGrowthRate) {
        // In the second branch, zoomValue * (mMaxZoomRatio - 100) is int arithmetic done before
        // the float division. At the maximum level that branch reads mMaxZoomRatio / 100.
        return isConstantGrowthRate ? String.format("%.1f", Util.getConstantGrowthRateZoomRatio(mMaxZoomLevel, mMaxZoomRatio, zoomValue)) : String
                .format("%.1f", 1.0f + zoomValue * (mMaxZoomRatio - 100) / (100.0f * mMaxZoomLevel));
    }

    @Override
    protected synchronized void onDraw() {
        super.onDraw();
    }

}
