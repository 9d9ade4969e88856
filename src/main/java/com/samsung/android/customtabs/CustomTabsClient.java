package com.samsung.android.customtabs;

/**
 * Set on CustomTabs by the host app to be told when the browser's tab is minimized to the bar
 * or closed. Both hooks do nothing unless overridden.
 */
public abstract class CustomTabsClient {
    public void onClose() {}

    public void onMinimized() {}
}
