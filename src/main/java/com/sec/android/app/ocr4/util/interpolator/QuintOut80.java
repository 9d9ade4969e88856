/*
 * Delegates its curve to SineBase.getInterpolation with a fixed two-row table whose rows chain end
 * to start, from 0 to 1. XML attributes are ignored.
 */
package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class QuintOut80 extends BaseInterpolator{

	private static final float[][] segments = {{0, .718f, .845f},{.845f, .998f, 1.000f}};


    public QuintOut80() {
        super();
    }

    public QuintOut80(Context context, AttributeSet attrs) {

    }

    @Override
    public float getInterpolation(float input) {
        return SineBase.getInterpolation(input, segments);
    }

}
