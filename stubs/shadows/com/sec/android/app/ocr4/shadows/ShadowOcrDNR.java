package com.sec.android.app.ocr4.shadows;

import com.sec.android.app.ocr.OcrDNR;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native denoise and focus measures behind com.sec.android.app.ocr.OcrDNR
 * (libOcrDNR3Lib.so), for the calls the app makes:
 * - ProcessDNR: each colour channel becomes the median of the pixel and its four neighbours, which
 *   removes lone noisy pixels and keeps one-pixel strokes;
 * - getCenterSharpness: in the centre half of the frame's luminance, the mean gradient
 *   (|dx| + |dy|, at most 255) of the pixels on an edge (gradient of 16 or more); 0 without edges;
 * - getCenterStdDev: the standard deviation of the luminance in the centre half of the frame.
 */
@Implements(OcrDNR.class)
public class ShadowOcrDNR {
    private static final int EDGE_GRADIENT = 16;

    @Implementation
    protected static int ProcessDNR(int[] outPixels, int width, int height) {
        if (outPixels == null || width <= 0 || height <= 0 || outPixels.length < width * height) {
            return -1;
        }
        int[] in = new int[width * height];
        System.arraycopy(outPixels, 0, in, 0, in.length);
        int[] v = new int[5];
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int out = in[i] & 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    v[0] = (in[i] >> shift) & 0xFF;
                    v[1] = (in[i - 1] >> shift) & 0xFF;
                    v[2] = (in[i + 1] >> shift) & 0xFF;
                    v[3] = (in[i - width] >> shift) & 0xFF;
                    v[4] = (in[i + width] >> shift) & 0xFF;
                    out |= median5(v) << shift;
                }
                outPixels[i] = out;
            }
        }
        return 0;
    }

    @Implementation
    protected static int getCenterSharpness(byte[] yuvImage, int intWidth, int intHeight) {
        if (!valid(yuvImage, intWidth, intHeight)) {
            return 0;
        }
        long sum = 0;
        long count = 0;
        for (int y = intHeight / 4; y < intHeight * 3 / 4 && y < intHeight - 1; y++) {
            for (int x = intWidth / 4; x < intWidth * 3 / 4 && x < intWidth - 1; x++) {
                int i = y * intWidth + x;
                int p = yuvImage[i] & 0xFF;
                int g = Math.min(255, Math.abs((yuvImage[i + 1] & 0xFF) - p) + Math.abs((yuvImage[i + intWidth] & 0xFF) - p));
                if (g >= EDGE_GRADIENT) {
                    sum += g;
                    count++;
                }
            }
        }
        return count == 0 ? 0 : (int) (sum / count);
    }

    @Implementation
    protected static int getCenterStdDev(byte[] yuvImage, int intWidth, int intHeight) {
        if (!valid(yuvImage, intWidth, intHeight)) {
            return 0;
        }
        long sum = 0;
        long sumSq = 0;
        long count = 0;
        for (int y = intHeight / 4; y < intHeight * 3 / 4; y++) {
            for (int x = intWidth / 4; x < intWidth * 3 / 4; x++) {
                int p = yuvImage[y * intWidth + x] & 0xFF;
                sum += p;
                sumSq += p * p;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        double mean = (double) sum / count;
        return (int) Math.round(Math.sqrt(Math.max(0, (double) sumSq / count - mean * mean)));
    }

    private static boolean valid(byte[] yuvImage, int width, int height) {
        return yuvImage != null && width > 1 && height > 1 && yuvImage.length >= width * height;
    }

    private static int median5(int[] v) {
        // Partial selection: the third smallest of five.
        for (int i = 0; i < 3; i++) {
            int min = i;
            for (int j = i + 1; j < 5; j++) {
                if (v[j] < v[min]) {
                    min = j;
                }
            }
            int t = v[i];
            v[i] = v[min];
            v[min] = t;
        }
        return v[2];
    }
}
