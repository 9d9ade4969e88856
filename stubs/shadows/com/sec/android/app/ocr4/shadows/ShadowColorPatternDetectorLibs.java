package com.sec.android.app.ocr4.shadows;

import com.sec.colorpatterndetector.ColorPatternDetectorConstants;
import com.sec.colorpatterndetector.ColorPatternDetectorLibs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native colour and pattern detector behind
 * com.sec.colorpatterndetector.ColorPatternDetectorLibs (libMviColorPatternDetectorLibs.so), for
 * the NV21 calls the app makes:
 * - GetDominantColorAndRatioInRect: each pixel of the rect (offset, width, height, clipped to the
 *   frame) is given the nearest, in CIELAB, of the 33 colours DEF_MVI_COLOR_*; the histogram's
 *   colours, most frequent first, go to option1 with their share in percent in option2 (as many as
 *   both arrays hold), and the first colour's share is returned;
 * - GetDominantPatternInRect: from the luminance of the rect: MVI_PATTERN_SOLID when it hardly
 *   varies, else stripes across the direction whose gradients dominate, diagonal stripes when one
 *   diagonal's differences dominate, check when both axes vary alike, other pattern otherwise.
 *   option 1 (a portrait preview, whose frame is turned) swaps horizontal and vertical.
 */
@Implements(ColorPatternDetectorLibs.class)
public class ShadowColorPatternDetectorLibs {
    /** Reference sRGB of each DEF_MVI_COLOR_* id, by id. */
    private static final int[] COLORS = {
        0x734E3C, // DARKSKIN
        0xC29682, // LIGHTSKIN
        0x627A9D, // BLUESKY
        0x576C43, // FOLIAGE
        0x8580B1, // BLUEFLOWER
        0x67BDAA, // BLUISHGREEN
        0xE8821E, // ORANGE
        0x505BA6, // PURPLISHBLUE
        0xC15A63, // MODERATERED
        0x5E3C6C, // PURPLE
        0x9DBC40, // YELLOWGREEN
        0xE0A32E, // ORANGEYELLOW
        0x1E28C8, // BLUE
        0x1EB432, // GREEN
        0xE61E1E, // RED
        0xF0DC14, // YELLOW
        0xE61EC8, // MAGENTA
        0x14C8E6, // CYAN
        0xF5F5F5, // WHITE
        0xC8C8C8, // SILVER
        0xA0A0A0, // LIGHTGRAY
        0x7A7A7A, // MOUSE
        0x505050, // DARKGRAY
        0x141414, // BLACK
        0xA0500F, // DARKORANGE
        0x9B870A, // DARKYELLOW
        0x50321E, // DARKBROWN
        0x145A1E, // DARKGREEN
        0x141E5A, // DARKBLUE
        0x005F5A, // DARKBLUISHGREEN
        0xF0641E, // CARROT
        0x781419, // DARKRED
        0xC83C78, // DARKPINK
    };
    private static final double[][] COLORS_LAB = new double[COLORS.length][];
    static {
        for (int i = 0; i < COLORS.length; i++) {
            COLORS_LAB[i] = lab(COLORS[i]);
        }
    }
    /** At most this many samples are classified. */
    private static final int MAX_SAMPLES = 40000;

    @Implementation
    protected static int GetDominantColorAndRatioInRect(byte[] arrayData, int imageWidth, int imageHeight,
            int offsetX, int offsetY, int roiWidth, int roiHeight, int[] option1, int[] option2, int colorSpace,
            int option) {
        int[] roi = roi(arrayData, imageWidth, imageHeight, offsetX, offsetY, roiWidth, roiHeight);
        if (roi == null || option1 == null || option2 == null) {
            return 0;
        }
        int step = step(roi);
        int[] histogram = new int[COLORS.length];
        int total = 0;
        int n = imageWidth * imageHeight;
        // Nearest colour per distinct pixel value, since a frame holds few of them.
        java.util.HashMap<Integer, Integer> nearest = new java.util.HashMap<Integer, Integer>();
        for (int y = roi[1]; y < roi[3]; y += step) {
            for (int x = roi[0]; x < roi[2]; x += step) {
                int uv = n + (y / 2) * imageWidth + (x & ~1);
                int rgb = 0xFFFFFF & ShadowImage.yuvToArgb(arrayData[y * imageWidth + x] & 0xFF, arrayData[uv + 1] & 0xFF,
                        arrayData[uv] & 0xFF);
                Integer id = nearest.get(rgb);
                if (id == null) {
                    id = nearestColor(lab(rgb));
                    nearest.put(rgb, id);
                }
                histogram[id]++;
                total++;
            }
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < COLORS.length; i++) {
            if (histogram[i] > 0) {
                order.add(i);
            }
        }
        order.sort((a, b) -> histogram[b] - histogram[a]);
        int count = Math.min(Math.min(option1.length, option2.length), order.size());
        for (int i = 0; i < count; i++) {
            option1[i] = order.get(i);
            option2[i] = (int) Math.round(100.0 * histogram[order.get(i)] / total);
        }
        return count > 0 ? option2[0] : 0;
    }

    @Implementation
    protected static int GetDominantPatternInRect(byte[] arrayData, int imageWidth, int imageHeight, int offsetX,
            int offsetY, int roiWidth, int roiHeight, int option) {
        int[] roi = roi(arrayData, imageWidth, imageHeight, offsetX, offsetY, roiWidth, roiHeight);
        if (roi == null) {
            return ColorPatternDetectorConstants.MVI_PATTERN_NONE;
        }
        int step = step(roi);
        long sum = 0;
        long sumSq = 0;
        long count = 0;
        double ex = 0;
        double ey = 0;
        double ed1 = 0;
        double ed2 = 0;
        long pairs = 0;
        for (int y = roi[1]; y < roi[3]; y += step) {
            for (int x = roi[0]; x < roi[2]; x += step) {
                int p = arrayData[y * imageWidth + x] & 0xFF;
                sum += p;
                sumSq += p * p;
                count++;
                if (x + step < roi[2] && y + step < roi[3] && y - step >= roi[1]) {
                    ex += Math.abs((arrayData[y * imageWidth + x + step] & 0xFF) - p);
                    ey += Math.abs((arrayData[(y + step) * imageWidth + x] & 0xFF) - p);
                    ed1 += Math.abs((arrayData[(y + step) * imageWidth + x + step] & 0xFF) - p);
                    ed2 += Math.abs((arrayData[(y - step) * imageWidth + x + step] & 0xFF) - p);
                    pairs++;
                }
            }
        }
        double mean = (double) sum / count;
        double stdDev = Math.sqrt(Math.max(0, (double) sumSq / count - mean * mean));
        if (stdDev < 12 || pairs == 0) {
            return ColorPatternDetectorConstants.MVI_PATTERN_SOLID;
        }
        boolean turned = option == 1;
        int horizontal = turned ? ColorPatternDetectorConstants.MVI_PATTERN_VERTICAL_STRIPE
                : ColorPatternDetectorConstants.MVI_PATTERN_HORIZONTAL_STRIPE;
        int vertical = turned ? ColorPatternDetectorConstants.MVI_PATTERN_HORIZONTAL_STRIPE
                : ColorPatternDetectorConstants.MVI_PATTERN_VERTICAL_STRIPE;
        // Horizontal stripes change from row to row, vertical ones from column to column.
        if (ey > 2 * ex) {
            return horizontal;
        }
        if (ex > 2 * ey) {
            return vertical;
        }
        if (Math.min(ed1, ed2) < 0.5 * Math.max(ed1, ed2)) {
            return ColorPatternDetectorConstants.MVI_PATTERN_DIAGONAL_STRIPE;
        }
        if (Math.min(ex, ey) > 0.75 * Math.max(ex, ey)) {
            return ColorPatternDetectorConstants.MVI_PATTERN_CHECK;
        }
        return ColorPatternDetectorConstants.MVI_PATTERN_OTHERS;
    }

    /** The rect clipped to the frame as {left, top, right, bottom} (exclusive), or null when empty or the frame is short. */
    private static int[] roi(byte[] data, int width, int height, int offsetX, int offsetY, int roiWidth,
            int roiHeight) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return null;
        }
        int left = Math.max(0, offsetX);
        int top = Math.max(0, offsetY);
        int right = Math.min(width, offsetX + roiWidth);
        int bottom = Math.min(height, offsetY + roiHeight);
        if (right <= left || bottom <= top) {
            return null;
        }
        return new int[] {left, top, right, bottom};
    }

    private static int step(int[] roi) {
        int step = 1;
        while ((long) ((roi[2] - roi[0]) / step) * ((roi[3] - roi[1]) / step) > MAX_SAMPLES) {
            step++;
        }
        return step;
    }

    private static int nearestColor(double[] lab) {
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < COLORS_LAB.length; i++) {
            double dl = lab[0] - COLORS_LAB[i][0];
            double da = lab[1] - COLORS_LAB[i][1];
            double db = lab[2] - COLORS_LAB[i][2];
            double dist = dl * dl + da * da + db * db;
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    /** sRGB to CIELAB (D65). */
    private static double[] lab(int rgb) {
        double r = linear((rgb >> 16) & 0xFF);
        double g = linear((rgb >> 8) & 0xFF);
        double b = linear(rgb & 0xFF);
        double x = (0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047;
        double y = 0.2126 * r + 0.7152 * g + 0.0722 * b;
        double z = (0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883;
        double fx = f(x);
        double fy = f(y);
        double fz = f(z);
        return new double[] {116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double linear(int c) {
        double v = c / 255.0;
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    private static double f(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
    }
}
