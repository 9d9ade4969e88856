/*
 * Hands each input to SineBase.getInterpolation together with a fixed five-row table. The rows
 * chain end to start, covering 0 to 1, and the context and attribute constructor ignores both
 * arguments.
 */
package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class SineInOut80 extends BaseInterpolator{

	private static final float[][] segments = {{0, .000f, .195f},{.195f, .480f, .645f},{.645f, .835f, .885f},{.885f, .955f, .978f},{.978f, .9999f, 1f}};

    public SineInOut80() {
        super();
    }

    public SineInOut80(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        return SineBase.getInterpolation(input, segments);
    }
}
