/*
 * Cubic easing curves in which end acts as the total change added to start, so each curve yields
 * start + end when time equals duration.
 */
package com.sec.android.app.ocr4.util;

public class Cubic implements Easing {
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        // time is shifted to run from -1 to 0, so the curve rises quickly and then flattens. At
        // time 0 the result is start, and at time duration it is start + end.
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        return end * (time /= duration) * time * time + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // time is rescaled to the range 0 to 2. Both branches give start + end/2 at the midpoint,
        // because there time is 1, which fails the < 1 test and takes the second branch: (1 - 2)^3
        // + 2 = 1.
        if ((time /= duration / 2) < 1) {
            return end / 2 * time * time * time + start;
        }
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }
}
