/*
 * Quintic ease-out curve: (t - 1)^5 + 1 maps 0 to 0 and 1 to 1 and rises fastest at the start. For
 * example, t = 0.5 gives 1 - 0.03125 = 0.96875.
 */
package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class QuintEaseOut extends BaseInterpolator  {

    public QuintEaseOut() {
        super();
    }

    public QuintEaseOut(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        return out(input);
    }

    private float out(float t) {
        return (((t - 1.0f) * (t - 1.0f) * (t - 1.0f) * (t - 1.0f) * (t - 1.0f)) + 1.0f);
    }
}
