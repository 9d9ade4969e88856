package com.sec.android.app.ocr4.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.sec.cidt.HSPrep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Stands in for the native document pre-processing library behind com.sec.cidt.HSPrep
 * (libCidtIPPA.so), for the calls the app makes:
 * - corner detection on an NV21 preview frame and on a picture: the background colour is the
 *   median of the image's border; the largest region that differs from it, with its holes filled,
 *   is the document, and its extreme points (top-left, top-right, bottom-right, bottom-left) are
 *   the corners. The confidence is how much of that quad the region fills, in percent;
 * - perspective correction: the quad is mapped onto an upright rectangle with
 *   android.graphics.Matrix.setPolyToPoly and the picture resampled through it;
 * - corner check: the corners must form a convex quad;
 * - level enhancement: a contrast stretch between the darkest and brightest luminance percentiles.
 */
@Implements(HSPrep.class)
public class ShadowHSPrep {
    /** Detection runs on a grid whose longer side has at most this many samples. */
    private static final int DETECT_GRID = 320;
    /** A sample belongs to the document when a colour channel differs this much from the background. */
    private static final int BACKGROUND_DIFF = 40;

    /** The corners found, in grid samples, with the confidence, area and tilt of the quad. */
    private static class Quad {
        int[] corner = new int[8];
        int confidence;
        int areaPercent;
        float tilt;
    }

    /**
     * datainf receives the corners in frame pixels (left-top, right-top, right-bottom,
     * left-bottom); grectout the confidence, the quad's share of the frame in percent and its tilt
     * in degrees. Screenheight is the step between the samples used. Returns 4 when a document is
     * found, else 0.
     */
    @Implementation
    protected static int PreviewPerspectiveDetect(byte[] buffers, int width, int height, int orientation,
            int Screenheight, int[] datainf, float[] grectout) {
        if (buffers == null || width <= 0 || height <= 0 || buffers.length < width * height * 3 / 2) {
            return 0;
        }
        int step = Math.max(Math.max(1, Screenheight), (Math.max(width, height) + DETECT_GRID - 1) / DETECT_GRID);
        int gw = width / step;
        int gh = height / step;
        int[] grid = new int[gw * gh];
        int n = width * height;
        for (int gy = 0; gy < gh; gy++) {
            int y = gy * step;
            for (int gx = 0; gx < gw; gx++) {
                int x = gx * step;
                int uv = n + (y / 2) * width + (x & ~1);
                grid[gy * gw + gx] = ShadowImage.yuvToArgb(buffers[y * width + x] & 0xFF, buffers[uv + 1] & 0xFF,
                        buffers[uv] & 0xFF);
            }
        }
        Quad quad = detect(grid, gw, gh);
        if (quad == null) {
            return 0;
        }
        int[] corner = toImage(quad.corner, step, width, height);
        if (datainf != null) {
            System.arraycopy(corner, 0, datainf, 0, Math.min(8, datainf.length));
        }
        if (grectout != null) {
            float[] out = {quad.confidence, quad.areaPercent, quad.tilt};
            System.arraycopy(out, 0, grectout, 0, Math.min(3, grectout.length));
        }
        return 4;
    }

    /**
     * corner receives the document's corners in picture pixels; datainf the confidence, the quad's
     * share of the picture in percent and its tilt in degrees. Returns 4 when a document is found,
     * else 0.
     */
    @Implementation
    protected static int GetPerspectiveCorner(Bitmap srcBitmap, int[] corner, int[] datainf) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return 0;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int step = Math.max(1, (Math.max(width, height) + DETECT_GRID - 1) / DETECT_GRID);
        int gw = width / step;
        int gh = height / step;
        if (gw == 0 || gh == 0) {
            return 0;
        }
        int[] grid = new int[gw * gh];
        int[] row = new int[width];
        for (int gy = 0; gy < gh; gy++) {
            srcBitmap.getPixels(row, 0, width, 0, gy * step, width, 1);
            for (int gx = 0; gx < gw; gx++) {
                grid[gy * gw + gx] = row[gx * step];
            }
        }
        Quad quad = detect(grid, gw, gh);
        if (quad == null) {
            return 0;
        }
        if (corner != null) {
            System.arraycopy(toImage(quad.corner, step, width, height), 0, corner, 0, Math.min(8, corner.length));
        }
        if (datainf != null) {
            int[] out = {quad.confidence, quad.areaPercent, Math.round(quad.tilt)};
            System.arraycopy(out, 0, datainf, 0, Math.min(3, datainf.length));
        }
        return 4;
    }

    /** Returns 0 when the corners (left-top, right-top, right-bottom, left-bottom) form a convex quad, else -1. */
    @Implementation
    protected static int GetCorrectCorner(int[] corner) {
        if (corner == null || corner.length < 8) {
            return -1;
        }
        return isConvex(corner) ? 0 : -1;
    }

    /**
     * Maps the quad in corner onto an upright rectangle as wide as the quad's longer horizontal
     * edge and as high as its longer vertical edge, scaled by adj percent; what falls outside the
     * source is fillcolor. mArea receives the rectangle's corners in the new bitmap.
     */
    @Implementation
    protected static Bitmap PerspectiveMatrixTransAreaFillColor(Bitmap sbitmap, int[] corner, int[] mArea,
            float adj, int fixedOperating, int opeRatingThreshold, int fillcolor) {
        if (sbitmap == null || sbitmap.isRecycled() || corner == null || corner.length < 8) {
            return null;
        }
        float scale = adj > 0 ? adj / 100f : 1f;
        double top = Math.hypot(corner[2] - corner[0], corner[3] - corner[1]);
        double bottom = Math.hypot(corner[4] - corner[6], corner[5] - corner[7]);
        double left = Math.hypot(corner[6] - corner[0], corner[7] - corner[1]);
        double right = Math.hypot(corner[4] - corner[2], corner[5] - corner[3]);
        int dw = Math.max(1, (int) Math.round(Math.max(top, bottom) * scale));
        int dh = Math.max(1, (int) Math.round(Math.max(left, right) * scale));

        float[] src = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = corner[i];
        }
        float[] dst = {0, 0, dw, 0, dw, dh, 0, dh};
        // Maps each pixel of the new bitmap back to its place in the source.
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(dst, 0, src, 0, 4)) {
            return null;
        }
        float[] m = new float[9];
        matrix.getValues(m);

        int sw = sbitmap.getWidth();
        int sh = sbitmap.getHeight();
        int[] in = new int[sw * sh];
        sbitmap.getPixels(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[dw * dh];
        for (int y = 0; y < dh; y++) {
            float py = y + 0.5f;
            for (int x = 0; x < dw; x++) {
                float px = x + 0.5f;
                float w = m[6] * px + m[7] * py + m[8];
                float sx = (m[0] * px + m[1] * py + m[2]) / w - 0.5f;
                float sy = (m[3] * px + m[4] * py + m[5]) / w - 0.5f;
                out[y * dw + x] = bilinear(in, sw, sh, sx, sy, fillcolor);
            }
        }
        Bitmap result = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, dw, 0, 0, dw, dh);
        if (mArea != null && mArea.length >= 8) {
            int[] area = {0, 0, dw, 0, dw, dh, 0, dh};
            System.arraycopy(area, 0, mArea, 0, 8);
        }
        return result;
    }

    /**
     * Stretches the colours so that the darkest and brightest level/2 percent of the luminance
     * reach black and white. A picture with less than 16 levels between them is copied unchanged.
     */
    @Implementation
    protected static Bitmap ImageLevelEnhances(Bitmap sbitmap, int level) {
        if (sbitmap == null || sbitmap.isRecycled()) {
            return null;
        }
        int w = sbitmap.getWidth();
        int h = sbitmap.getHeight();
        int[] px = new int[w * h];
        sbitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] hist = new int[256];
        for (int p : px) {
            hist[luma(p)]++;
        }
        long clip = (long) px.length * Math.max(0, level) / 200;
        int lo = 0;
        for (long sum = 0; lo < 255 && (sum += hist[lo]) <= clip; lo++) {
        }
        int hi = 255;
        for (long sum = 0; hi > 0 && (sum += hist[hi]) <= clip; hi--) {
        }
        if (hi - lo >= 16) {
            int[] map = new int[256];
            for (int i = 0; i < 256; i++) {
                map[i] = clamp((i - lo) * 255 / (hi - lo));
            }
            for (int i = 0; i < px.length; i++) {
                int p = px[i];
                px[i] = (p & 0xFF000000) | (map[(p >> 16) & 0xFF] << 16) | (map[(p >> 8) & 0xFF] << 8)
                        | map[p & 0xFF];
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    private static Quad detect(int[] grid, int gw, int gh) {
        if (gw < 8 || gh < 8) {
            return null;
        }
        // Background: the median colour of the border samples.
        int border = 2 * (gw + gh) - 4;
        int[] r = new int[border];
        int[] g = new int[border];
        int[] b = new int[border];
        int k = 0;
        for (int i = 0; i < gw * gh; i++) {
            int x = i % gw;
            int y = i / gw;
            if (x == 0 || y == 0 || x == gw - 1 || y == gh - 1) {
                r[k] = (grid[i] >> 16) & 0xFF;
                g[k] = (grid[i] >> 8) & 0xFF;
                b[k] = grid[i] & 0xFF;
                k++;
            }
        }
        int br = median(r);
        int bg = median(g);
        int bb = median(b);
        boolean[] mask = new boolean[gw * gh];
        for (int i = 0; i < mask.length; i++) {
            int p = grid[i];
            int d = Math.max(Math.abs(((p >> 16) & 0xFF) - br),
                    Math.max(Math.abs(((p >> 8) & 0xFF) - bg), Math.abs((p & 0xFF) - bb)));
            mask[i] = d > BACKGROUND_DIFF;
        }

        // The largest 4-connected region of document samples.
        int[] label = new int[mask.length];
        int best = 0;
        int bestSize = 0;
        int next = 0;
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        for (int i = 0; i < mask.length; i++) {
            if (!mask[i] || label[i] != 0) {
                continue;
            }
            next++;
            int size = 0;
            label[i] = next;
            queue.add(i);
            while (!queue.isEmpty()) {
                int j = queue.poll();
                size++;
                int x = j % gw;
                int y = j / gw;
                int[] nb = {x > 0 ? j - 1 : -1, x < gw - 1 ? j + 1 : -1, y > 0 ? j - gw : -1, y < gh - 1 ? j + gw : -1};
                for (int q : nb) {
                    if (q >= 0 && mask[q] && label[q] == 0) {
                        label[q] = next;
                        queue.add(q);
                    }
                }
            }
            if (size > bestSize) {
                bestSize = size;
                best = next;
            }
        }
        if (best == 0) {
            return null;
        }

        // Holes (e.g. text on the page) are the samples the border can't reach around the region.
        boolean[] outside = new boolean[mask.length];
        for (int i = 0; i < mask.length; i++) {
            int x = i % gw;
            int y = i / gw;
            if ((x == 0 || y == 0 || x == gw - 1 || y == gh - 1) && label[i] != best) {
                outside[i] = true;
                queue.add(i);
            }
        }
        while (!queue.isEmpty()) {
            int j = queue.poll();
            int x = j % gw;
            int y = j / gw;
            int[] nb = {x > 0 ? j - 1 : -1, x < gw - 1 ? j + 1 : -1, y > 0 ? j - gw : -1, y < gh - 1 ? j + gw : -1};
            for (int q : nb) {
                if (q >= 0 && !outside[q] && label[q] != best) {
                    outside[q] = true;
                    queue.add(q);
                }
            }
        }
        int area = 0;
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE, maxDiff = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE;
        int[] corner = new int[8];
        for (int i = 0; i < mask.length; i++) {
            if (outside[i]) {
                continue;
            }
            area++;
            int x = i % gw;
            int y = i / gw;
            if (x + y < minSum) {
                minSum = x + y;
                corner[0] = x;
                corner[1] = y;
            }
            if (x - y > maxDiff) {
                maxDiff = x - y;
                corner[2] = x;
                corner[3] = y;
            }
            if (x + y > maxSum) {
                maxSum = x + y;
                corner[4] = x;
                corner[5] = y;
            }
            if (x - y < minDiff) {
                minDiff = x - y;
                corner[6] = x;
                corner[7] = y;
            }
        }
        // Too small, or no background left around it.
        if (area < mask.length / 20 || area > mask.length * 98 / 100 || !isConvex(corner)) {
            return null;
        }
        double quadArea = Math.abs(shoelace(corner)) + perimeter(corner) / 2 + 1;
        Quad quad = new Quad();
        quad.corner = corner;
        quad.confidence = (int) Math.min(100, Math.round(100.0 * area / quadArea));
        quad.areaPercent = (int) Math.round(100.0 * area / mask.length);
        quad.tilt = tilt(corner);
        return quad;
    }

    /** Grid corners to image pixels: each corner at the outer edge of its sample. */
    private static int[] toImage(int[] c, int step, int width, int height) {
        int[] out = {c[0] * step, c[1] * step, (c[2] + 1) * step - 1, c[3] * step,
                (c[4] + 1) * step - 1, (c[5] + 1) * step - 1, c[6] * step, (c[7] + 1) * step - 1};
        for (int i = 0; i < 8; i += 2) {
            out[i] = Math.max(0, Math.min(width - 1, out[i]));
            out[i + 1] = Math.max(0, Math.min(height - 1, out[i + 1]));
        }
        return out;
    }

    private static boolean isConvex(int[] c) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            int ax = c[(2 * i + 2) % 8] - c[2 * i];
            int ay = c[(2 * i + 3) % 8] - c[2 * i + 1];
            int bx = c[(2 * i + 4) % 8] - c[(2 * i + 2) % 8];
            int by = c[(2 * i + 5) % 8] - c[(2 * i + 3) % 8];
            long cross = (long) ax * by - (long) ay * bx;
            if (cross == 0) {
                return false;
            }
            int s = cross > 0 ? 1 : -1;
            if (sign != 0 && s != sign) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    private static double shoelace(int[] c) {
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += (double) c[2 * i] * c[(2 * i + 3) % 8] - (double) c[(2 * i + 2) % 8] * c[2 * i + 1];
        }
        return sum / 2;
    }

    private static double perimeter(int[] c) {
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += Math.hypot(c[(2 * i + 2) % 8] - c[2 * i], c[(2 * i + 3) % 8] - c[2 * i + 1]);
        }
        return sum;
    }

    /** The largest angle, in degrees, between an edge of the quad and the axis it runs along. */
    private static float tilt(int[] c) {
        double max = 0;
        for (int i = 0; i < 4; i++) {
            double dx = c[(2 * i + 2) % 8] - c[2 * i];
            double dy = c[(2 * i + 3) % 8] - c[2 * i + 1];
            double angle = Math.toDegrees(Math.atan2(Math.abs(dy), Math.abs(dx)));
            max = Math.max(max, (i % 2 == 0) ? angle : 90 - angle);
        }
        return (float) max;
    }

    private static int bilinear(int[] px, int w, int h, float x, float y, int fill) {
        if (x < -0.5f || y < -0.5f || x > w - 0.5f || y > h - 0.5f) {
            return fill;
        }
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        float fx = x - x0;
        float fy = y - y0;
        int x1 = Math.min(w - 1, x0 + 1);
        int y1 = Math.min(h - 1, y0 + 1);
        x0 = Math.max(0, x0);
        y0 = Math.max(0, y0);
        int p00 = px[y0 * w + x0];
        int p10 = px[y0 * w + x1];
        int p01 = px[y1 * w + x0];
        int p11 = px[y1 * w + x1];
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            float top = ((p00 >>> shift) & 0xFF) * (1 - fx) + ((p10 >>> shift) & 0xFF) * fx;
            float bottom = ((p01 >>> shift) & 0xFF) * (1 - fx) + ((p11 >>> shift) & 0xFF) * fx;
            out |= clamp(Math.round(top * (1 - fy) + bottom * fy)) << shift;
        }
        return out;
    }

    private static int median(int[] v) {
        int[] copy = v.clone();
        Arrays.sort(copy);
        return copy[copy.length / 2];
    }

    private static int luma(int p) {
        return (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
