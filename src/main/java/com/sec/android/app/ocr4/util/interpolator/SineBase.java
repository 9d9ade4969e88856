package com.sec.android.app.ocr4.util.interpolator;

/**
 * Evaluates an easing curve made of quadratic Bezier segments. Each row of segments is
 * {start, control, end} of one segment; the rows split the input range 0..1 into equal parts, and
 * each row starts where the one before ends.
 */
public class SineBase {

    public static float getInterpolation(float input, float[][] segments) {
        int numOfSegments = segments.length;

        int index = (int) Math.floor(numOfSegments * input);
        if (index < 0) {
            index = 0;
        } else if (index >= numOfSegments) {
            index = numOfSegments - 1;
        }

        // Position inside the segment, 0..1.
        float u = (input - (float) index / numOfSegments) * numOfSegments;
        float[] segment = segments[index];

        return segment[0] + u * (2 * (1 - u) * (segment[1] - segment[0]) + u * (segment[2] - segment[0]));
    }
}
