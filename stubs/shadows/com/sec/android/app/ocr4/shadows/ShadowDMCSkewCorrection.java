package com.sec.android.app.ocr4.shadows;

import com.sec.android.secvision.imageprocessing.DMCSkewCorrection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native skew correction behind
 * com.sec.android.secvision.imageprocessing.DMCSkewCorrection (libMviSkewCorrection3Libs.so), for
 * the call the app makes (ImgSkewCorrect_ImageLoadingMode, through compensateSkew): the text's
 * skew is the angle, within 15 degrees either way, at which the rows of ink pixels line up best
 * (the largest variance of the projection profile); the image is rotated back by it about its
 * centre, and what comes in from outside is the background (the median border colour). Skews
 * under half a degree are copied unchanged.
 */
@Implements(DMCSkewCorrection.class)
public class ShadowDMCSkewCorrection {
    private static final double MAX_SKEW = 15.0;
    private static final double SKEW_STEP = 0.5;
    private static final int MAX_SAMPLES = 400000;

    @Implementation
    protected static int ImgSkewCorrect_ImageLoadingMode(int[] input, int[] output, int width, int height,
            int from) {
        int n = width * height;
        if (input == null || output == null || width <= 0 || height <= 0 || input.length < n || output.length < n) {
            return -1;
        }
        double skew = findSkew(input, width, height);
        if (Math.abs(skew) < SKEW_STEP) {
            System.arraycopy(input, 0, output, 0, n);
            return 0;
        }
        int background = borderMedian(input, width, height);
        double rad = Math.toRadians(skew);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double cx = (width - 1) / 2.0;
        double cy = (height - 1) / 2.0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The output pixel's place in the skewed input.
                double dx = x - cx;
                double dy = y - cy;
                int sx = (int) Math.round(cx + dx * cos - dy * sin);
                int sy = (int) Math.round(cy + dx * sin + dy * cos);
                output[y * width + x] = (sx >= 0 && sy >= 0 && sx < width && sy < height)
                        ? input[sy * width + sx] : background;
            }
        }
        return 0;
    }

    /** The skew in degrees, positive when the text lines run down to the right. */
    private static double findSkew(int[] px, int width, int height) {
        int step = 1;
        while ((long) (width / step) * (height / step) > MAX_SAMPLES) {
            step++;
        }
        int gw = width / step;
        int gh = height / step;
        int[] luma = new int[gw * gh];
        int min = 255;
        int max = 0;
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int p = px[gy * step * width + gx * step];
                int l = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
                luma[gy * gw + gx] = l;
                min = Math.min(min, l);
                max = Math.max(max, l);
            }
        }
        if (max - min < 32) {
            return 0;
        }
        int threshold = (min + max) / 2;
        int ink = 0;
        for (int l : luma) {
            if (l < threshold) {
                ink++;
            }
        }
        // Ink is the minority: dark text on a light page, or light text on a dark one.
        boolean dark = ink * 2 <= luma.length;
        int inkCount = dark ? ink : luma.length - ink;
        if (inkCount < luma.length / 1000) {
            return 0;
        }
        int[] xs = new int[inkCount];
        int[] ys = new int[inkCount];
        int k = 0;
        for (int i = 0; i < luma.length; i++) {
            if ((luma[i] < threshold) == dark) {
                xs[k] = i % gw;
                ys[k] = i / gw;
                k++;
            }
        }
        double best = 0;
        double bestScore = -1;
        int bins = gw + gh + 2;
        long[] profile = new long[2 * bins];
        for (double angle = -MAX_SKEW; angle <= MAX_SKEW + 1e-9; angle += SKEW_STEP) {
            double rad = Math.toRadians(angle);
            double cos = Math.cos(rad);
            double sin = Math.sin(rad);
            java.util.Arrays.fill(profile, 0);
            for (int i = 0; i < inkCount; i++) {
                int row = (int) Math.round(ys[i] * cos - xs[i] * sin) + bins;
                profile[row]++;
            }
            double score = 0;
            for (long c : profile) {
                score += (double) c * c;
            }
            // Ties go to the angle nearest to zero.
            if (score > bestScore * 1.0001 || (score >= bestScore && Math.abs(angle) < Math.abs(best))) {
                bestScore = Math.max(score, bestScore);
                best = angle;
            }
        }
        return best;
    }

    private static int borderMedian(int[] px, int width, int height) {
        int count = 2 * (width + height);
        int[] r = new int[count];
        int[] g = new int[count];
        int[] b = new int[count];
        int k = 0;
        for (int x = 0; x < width; x++) {
            for (int y : new int[] {0, height - 1}) {
                int p = px[y * width + x];
                r[k] = (p >> 16) & 0xFF;
                g[k] = (p >> 8) & 0xFF;
                b[k] = p & 0xFF;
                k++;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x : new int[] {0, width - 1}) {
                int p = px[y * width + x];
                r[k] = (p >> 16) & 0xFF;
                g[k] = (p >> 8) & 0xFF;
                b[k] = p & 0xFF;
                k++;
            }
        }
        java.util.Arrays.sort(r, 0, k);
        java.util.Arrays.sort(g, 0, k);
        java.util.Arrays.sort(b, 0, k);
        return 0xFF000000 | (r[k / 2] << 16) | (g[k / 2] << 8) | b[k / 2];
    }
}
