package com.sec.android.app.ocr4.util.interpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BaseInterpolator;

public class SineEaseOut extends BaseInterpolator {

    public SineEaseOut() {
        super();
    }

    public SineEaseOut(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        // sin(t * pi / 2): fast at the start, slowing to the end.
        return (float) Math.sin(input * (Math.PI / 2));
    }
}
