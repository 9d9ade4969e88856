package com.samsung.android.content.clipboard.data;

/**
 * Stands in for the vendor framework's SemTextClipData: a plain text clip.
 */
public class SemTextClipData extends SemClipData {
    private final CharSequence mText;

    public SemTextClipData(CharSequence text) {
        super(TYPE_TEXT);
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }
}
