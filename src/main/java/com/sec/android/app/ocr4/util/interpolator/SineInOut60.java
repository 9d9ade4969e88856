/*
 * Returns SineBase.getInterpolation applied to the input and a fixed three-row table. Each row
 * starts where the previous one ends, spanning 0 to 1, and XML attributes go unread.
 */
package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class SineInOut60 extends BaseInterpolator{

	private static final float[][] segments = {{0, .01f, .370f},{.370f, .720f, .888f},{.888f, .9999f, 1.000f}};

    public SineInOut60() {
        super();
    }

    public SineInOut60(Context context, AttributeSet attrs) {

    }

    @Override
    public float getInterpolation(float input) {
        return SineBase.getInterpolation(input, segments);
    }
}
