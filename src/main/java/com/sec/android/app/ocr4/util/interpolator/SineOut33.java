/*
 * Computes its curve by calling SineBase.getInterpolation with a fixed two-row table. The rows
 * meet end to start across 0 to 1, and the XML constructor reads no attributes.
 */
package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class SineOut33 extends BaseInterpolator{

	private static final float[][] segments = {{0, .386f, .645f},{.645f, .962f, 1.000f}};

    public SineOut33() {
        super();
    }

    public SineOut33(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        return SineBase.getInterpolation(input, segments);
    }
}
