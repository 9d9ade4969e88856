package com.samsung.android.content.clipboard.data;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Stands in for the vendor framework's SemUriListClipData: a clip holding several URIs.
 */
public class SemUriListClipData extends SemClipData {
    private final ArrayList<Uri> mUriList;

    public SemUriListClipData(ArrayList<Uri> uriList) {
        super(TYPE_URI_LIST);
        mUriList = uriList;
    }

    public ArrayList<Uri> getUriList() {
        return mUriList;
    }
}
