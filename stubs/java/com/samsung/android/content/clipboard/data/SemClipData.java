package com.samsung.android.content.clipboard.data;

/**
 * Stands in for the vendor framework's SemClipData (base of the vendor clipboard's clip types).
 * The type values are bit flags, so a clipboard filter can name several at once.
 */
public class SemClipData {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_INTENT = 8;
    public static final int TYPE_URI = 16;
    public static final int TYPE_URI_LIST = 32;

    private final int mClipType;

    protected SemClipData(int clipType) {
        mClipType = clipType;
    }

    public int getClipType() {
        return mClipType;
    }
}
