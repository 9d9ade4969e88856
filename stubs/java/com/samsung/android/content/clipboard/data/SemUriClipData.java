package com.samsung.android.content.clipboard.data;

import android.net.Uri;

/**
 * Stands in for the vendor framework's SemUriClipData: a clip holding one URI.
 */
public class SemUriClipData extends SemClipData {
    private final Uri mUri;

    public SemUriClipData(Uri uri) {
        super(TYPE_URI);
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
