/*
 * Keeps each image's fields in the shadow instance itself and ignores every inImagePtr argument;
 * init only hands out the next value of one counter shared by all instances, starting at 1.
 * convertToFormat returns true at once when the target equals the current format. Otherwise it
 * decodes the bytes into one ARGB int per pixel with toArgb and encodes them with fromArgb. When
 * either step fails (an unknown format, no data, a zero size, or a buffer shorter than the size
 * and layout need), it returns false and leaves data and format as they were. Encoding to YUV
 * takes the chroma of the top-left pixel of each 2x2 block rather than an average.
 */
package com.sec.android.app.ocr4.shadows;

import com.samsung.android.saiv.vision.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native SAIV image behind com.samsung.android.saiv.vision.Image
 * (libsaiv_barcode.so): the image's size, pixel bytes, format and description are kept here, and
 * convertToFormat converts the pixels between the RGB layouts (RGBA32, BGRA32, ARGB32, RGB24,
 * BGR24), GRAY8 and the YUV 4:2:0 layouts (YUV420P, YUV420SP as NV21); other formats are not
 * converted.
 */
@Implements(Image.class)
public class ShadowImage {
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    private int mWidth;
    private int mHeight;
    private byte[] mData;
    private int mFormat = Image.ImageBufferFormat.UNKNOWN.ordinal();
    private String mDescription;

    @Implementation
    protected long init() {
        return sNextHandle.getAndIncrement();
    }

    @Implementation
    protected void release(long inImagePtr) {
        mData = null;
    }

    @Implementation
    protected byte[] getData(long inImagePtr) {
        return mData;
    }

    @Implementation
    protected void setData(byte[] inImageData, long inImagePtr) {
        mData = inImageData;
    }

    @Implementation
    protected int getFormat(long inImagePtr) {
        return mFormat;
    }

    @Implementation
    protected void setFormat(int inFormat, long inImagePtr) {
        mFormat = inFormat;
    }

    @Implementation
    protected int getWidth(long inImagePtr) {
        return mWidth;
    }

    @Implementation
    protected void setWidth(int inImageWidth, long inImagePtr) {
        mWidth = inImageWidth;
    }

    @Implementation
    protected int getHeight(long inImagePtr) {
        return mHeight;
    }

    @Implementation
    protected void setHeight(int inImageHeight, long inImagePtr) {
        mHeight = inImageHeight;
    }

    @Implementation
    protected String getDescription(long inImagePtr) {
        return mDescription;
    }

    @Implementation
    protected void setDescription(String inDescription, long inImagePtr) {
        mDescription = inDescription;
    }

    @Implementation
    protected boolean convertToFormat(int inFormat, long inImagePtr) {
        if (inFormat == mFormat) {
            return true;
        }
        int[] argb = toArgb();
        if (argb == null) {
            return false;
        }
        byte[] data = fromArgb(argb, inFormat);
        if (data == null) {
            return false;
        }
        mData = data;
        mFormat = inFormat;
        return true;
    }

    private int[] toArgb() {
        int n = mWidth * mHeight;
        if (mData == null || n <= 0) {
            return null;
        }
        Image.ImageBufferFormat format = format(mFormat);
        int bpp = bytesPerPixel(format);
        if (bpp > 0 && mData.length < n * bpp) {
            return null;
        }
        int[] argb = new int[n];
        switch (format) {
            case RGBA32:
                for (int i = 0; i < n; i++) {
                    argb[i] = pack(mData[4 * i + 3], mData[4 * i], mData[4 * i + 1], mData[4 * i + 2]);
                }
                return argb;
            case BGRA32:
                for (int i = 0; i < n; i++) {
                    argb[i] = pack(mData[4 * i + 3], mData[4 * i + 2], mData[4 * i + 1], mData[4 * i]);
                }
                return argb;
            case ARGB32:
                for (int i = 0; i < n; i++) {
                    argb[i] = pack(mData[4 * i], mData[4 * i + 1], mData[4 * i + 2], mData[4 * i + 3]);
                }
                return argb;
            case RGB24:
                for (int i = 0; i < n; i++) {
                    argb[i] = pack((byte) 0xFF, mData[3 * i], mData[3 * i + 1], mData[3 * i + 2]);
                }
                return argb;
            case BGR24:
                for (int i = 0; i < n; i++) {
                    argb[i] = pack((byte) 0xFF, mData[3 * i + 2], mData[3 * i + 1], mData[3 * i]);
                }
                return argb;
            case GRAY8:
                for (int i = 0; i < n; i++) {
                    argb[i] = pack((byte) 0xFF, mData[i], mData[i], mData[i]);
                }
                return argb;
            case YUV420SP:
            case YUV420P:
                if (mData.length < n + 2 * (((mWidth + 1) / 2) * ((mHeight + 1) / 2))) {
                    return null;
                }
                for (int y = 0; y < mHeight; y++) {
                    for (int x = 0; x < mWidth; x++) {
                        int[] uv = chromaIndex(format, x, y);
                        argb[y * mWidth + x] = yuvToArgb(mData[y * mWidth + x] & 0xFF, mData[uv[0]] & 0xFF,
                                mData[uv[1]] & 0xFF);
                    }
                }
                return argb;
            default:
                return null;
        }
    }

    private byte[] fromArgb(int[] argb, int formatOrdinal) {
        Image.ImageBufferFormat format = format(formatOrdinal);
        int n = argb.length;
        int bpp = bytesPerPixel(format);
        byte[] data;
        switch (format) {
            case RGBA32:
            case BGRA32:
            case ARGB32:
            case RGB24:
            case BGR24:
            case GRAY8:
                data = new byte[n * bpp];
                for (int i = 0; i < n; i++) {
                    int p = argb[i];
                    byte a = (byte) (p >>> 24);
                    byte r = (byte) (p >> 16);
                    byte g = (byte) (p >> 8);
                    byte b = (byte) p;
                    int o = i * bpp;
                    if (format == Image.ImageBufferFormat.RGBA32) {
                        data[o] = r; data[o + 1] = g; data[o + 2] = b; data[o + 3] = a;
                    } else if (format == Image.ImageBufferFormat.BGRA32) {
                        data[o] = b; data[o + 1] = g; data[o + 2] = r; data[o + 3] = a;
                    } else if (format == Image.ImageBufferFormat.ARGB32) {
                        data[o] = a; data[o + 1] = r; data[o + 2] = g; data[o + 3] = b;
                    } else if (format == Image.ImageBufferFormat.RGB24) {
                        data[o] = r; data[o + 1] = g; data[o + 2] = b;
                    } else if (format == Image.ImageBufferFormat.BGR24) {
                        data[o] = b; data[o + 1] = g; data[o + 2] = r;
                    } else {
                        data[o] = (byte) luma(p);
                    }
                }
                return data;
            case YUV420SP:
            case YUV420P:
                int cw = (mWidth + 1) / 2;
                int ch = (mHeight + 1) / 2;
                data = new byte[n + 2 * cw * ch];
                for (int y = 0; y < mHeight; y++) {
                    for (int x = 0; x < mWidth; x++) {
                        int p = argb[y * mWidth + x];
                        data[y * mWidth + x] = (byte) luma(p);
                        if ((x & 1) == 0 && (y & 1) == 0) {
                            int r = (p >> 16) & 0xFF;
                            int g = (p >> 8) & 0xFF;
                            int b = p & 0xFF;
                            int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                            int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                            int[] uv = chromaIndex(format, x, y);
                            data[uv[0]] = (byte) u;
                            data[uv[1]] = (byte) v;
                        }
                    }
                }
                return data;
            default:
                return null;
        }
    }

    /** Where the U and V samples of pixel (x, y) lie: NV21 interleaves V then U; YUV420P has a U plane then a V plane. */
    private int[] chromaIndex(Image.ImageBufferFormat format, int x, int y) {
        int n = mWidth * mHeight;
        int cw = (mWidth + 1) / 2;
        int ch = (mHeight + 1) / 2;
        int c = (y / 2) * cw + (x / 2);
        if (format == Image.ImageBufferFormat.YUV420SP) {
            return new int[] {n + 2 * c + 1, n + 2 * c};
        }
        return new int[] {n + c, n + cw * ch + c};
    }

    private static Image.ImageBufferFormat format(int ordinal) {
        Image.ImageBufferFormat[] values = Image.ImageBufferFormat.values();
        return (ordinal >= 0 && ordinal < values.length) ? values[ordinal] : Image.ImageBufferFormat.UNKNOWN;
    }

    private static int bytesPerPixel(Image.ImageBufferFormat format) {
        switch (format) {
            case RGBA32:
            case BGRA32:
            case ARGB32:
                return 4;
            case RGB24:
            case BGR24:
                return 3;
            case GRAY8:
                return 1;
            default:
                return 0;
        }
    }

    private static int pack(byte a, byte r, byte g, byte b) {
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    private static int luma(int p) {
        return clamp(((66 * ((p >> 16) & 0xFF) + 129 * ((p >> 8) & 0xFF) + 25 * (p & 0xFF) + 128) >> 8) + 16);
    }

    /** One YUV sample (BT.601, video range) as an opaque ARGB colour; the NV21 stand-ins share it. */
    static int yuvToArgb(int y, int u, int v) {
        int c = Math.max(0, y - 16) * 298;
        int d = u - 128;
        int e = v - 128;
        int r = clamp((c + 409 * e + 128) >> 8);
        int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((c + 516 * d + 128) >> 8);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
