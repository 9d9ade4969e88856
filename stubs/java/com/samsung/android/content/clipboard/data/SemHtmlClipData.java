package com.samsung.android.content.clipboard.data;

/**
 * Stands in for the vendor framework's SemHtmlClipData: an HTML clip.
 */
public class SemHtmlClipData extends SemClipData {
    private final CharSequence mHtml;

    public SemHtmlClipData(CharSequence html) {
        super(TYPE_HTML);
        mHtml = html;
    }

    public CharSequence getHtml() {
        return mHtml;
    }
}
