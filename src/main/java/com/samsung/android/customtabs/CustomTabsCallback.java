package com.samsung.android.customtabs;

import android.os.Bundle;

/**
 * Told by CustomTabsConnector when the browser's custom tabs service is bound, and by
 * CustomTabsSession of each event the browser sends for the tab (ids as in
 * CustomTabsHelper.getEventString), on the main looper.
 */
interface CustomTabsCallback {
    void onServiceConnected();

    void onCustomTabsEvent(int eventId, Bundle bundle);
}
