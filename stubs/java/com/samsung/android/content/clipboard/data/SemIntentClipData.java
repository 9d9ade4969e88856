package com.samsung.android.content.clipboard.data;

import android.content.Intent;

/**
 * Stands in for the vendor framework's SemIntentClipData: a clip holding an intent.
 */
public class SemIntentClipData extends SemClipData {
    private final Intent mIntent;

    public SemIntentClipData(Intent intent) {
        super(TYPE_INTENT);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
