/*
 * Easing-curve contract with three variants, each computing a value from elapsed time, start
 * value, total change and duration.
 */
package com.sec.android.app.ocr4.util;

public interface Easing {
    double easeIn(double time, double begin, final double change, double duration);
    double easeOut(double time, double begin, final double change, double duration);
    double easeInOut(double time, double begin, final double change, double duration);
}
