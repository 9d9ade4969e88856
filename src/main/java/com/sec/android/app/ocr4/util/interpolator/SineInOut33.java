/*
 * Passes each input and a fixed two-row table to SineBase.getInterpolation and returns its result.
 * The rows chain end to start from 0 to 1, and the attribute constructor reads nothing.
 */
package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class SineInOut33 extends BaseInterpolator{

	private static final float[][] segments = {{0, .05f, .495f}, {.495f, .94f, 1.000f}};

    public SineInOut33() {
        super();
    }

    public SineInOut33(Context context, AttributeSet attrs) {

    }

    @Override
    public float getInterpolation(float input) {
        return SineBase.getInterpolation(input, segments);
    }
}
