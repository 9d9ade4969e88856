/*
 * Eases an animation in and out along half a cosine wave: inputs 0, 0.5 and 1 give 0, 0.5 and 1,
 * changing fastest at the midpoint.
 */
package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class SineEaseInOut extends BaseInterpolator {

    public SineEaseInOut() {
        super();
    }

    public SineEaseInOut(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        // -(cos(pi * t) - 1) / 2: slow at both ends.
        return (float) (-0.5 * (Math.cos(Math.PI * input) - 1));
    }
}
