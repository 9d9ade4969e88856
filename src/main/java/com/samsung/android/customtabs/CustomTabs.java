/*
 * Public entry point for the custom tabs view; it forwards every call to one CustomTabsImpl built
 * from the hosting Activity. The host relays its lifecycle events, back presses and instance state
 * here, and drives the view through open, close and the minimize calls. Settings such as margins,
 * status bar color, full screen mode and launch mode pass straight through. canUseCustomTabs is
 * static, so availability can be checked before creating an instance.
 */
package com.samsung.android.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CustomTabs {
    private CustomTabsImpl mCustomTabsImpl;

    public CustomTabs(Activity activity) {
        // The impl is created once here and never replaced, so every instance method reaches the
        // same object.
        mCustomTabsImpl = new CustomTabsImpl(activity);
    }

    public void onResume() {
        mCustomTabsImpl.onResume();
    }

    public void onPause() {
        mCustomTabsImpl.onPause();
    }

    public void onDestroy() {
        mCustomTabsImpl.onDestroy();
    }

    public boolean onBackPressed() {
        return mCustomTabsImpl.onBackPressed();
    }

    public void onSaveInstanceState(Bundle outState) {
        mCustomTabsImpl.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mCustomTabsImpl.onRestoreInstanceState(savedInstanceState);
    }

    public boolean isExpanded() {
        // Expanded is reported as whether the impl's animation has ended, not as a separate flag.
        return mCustomTabsImpl.isAnimationEnd();
    }

    /**
     * Notify that the window has changed
     */
    public void onWindowChanged() {
        mCustomTabsImpl.onWindowChanged();
    }


    /**
     *  Set Margins
     */
    public void setMargins(int left, int top, int right, int bottom) {
        mCustomTabsImpl.setMargins(left, top, right, bottom);
    }

    /**
     * set StatusBar Color
     */
    public void setStatusBarColor(int color) {
        mCustomTabsImpl.setStatusBarColor(color);
    }

    public static class FullScreenMode {
        /**
         * Bit flags combined by OR: PORTRAIT is 1, LANDSCAPE is 1 shifted left once, which is 2,
         * and BOTH is their union, 3.
         */
        public static int NONE = 0x00000000;
        public static int PORTRAIT = 0x00000001;
        public static int LANDSCAPE = 0x00000001 << 1;
        public static int BOTH = PORTRAIT | LANDSCAPE;
    }

    /**
     * Set FullScreenMode
     * Usage :
     *    mCustomTabs.setFullScreenMode(CustomTabs.FullScreenMode.PORTRAIT);
     */
    public void setFullScreenMode(int fullScreenMode) {
        mCustomTabsImpl.setFullScreenMode(fullScreenMode);
    }

    /**
     * Set launch mode
     * Usage :
     *    mCustomTabs.setLaunchMode(false);
     */
    public void setLaunchMode(boolean launchMode) {
        mCustomTabsImpl.setLaunchMode(launchMode);
    }

    /**
     * Get view of CustomTabs
     *
     */
    public View getView() {
        return mCustomTabsImpl.getCustomTabView();
    }

    /**
     * open mCustomTabsView view with Intent
     *
     */
    public void open(String url, Intent intent) {
        mCustomTabsImpl.open(url, intent);
    }

    /**
     * close mCustomTabsView view
     *
     */
    public void close() {
        mCustomTabsImpl.closeCustomTabs();
    }

    /**
     * show minimize CustomTabs view
     */
    public void showMinimizedCustomTabs() {
        mCustomTabsImpl.showMinimizedCustomTabs();
    }

    /**
     * hide minimize CustomTabs view
     */
    public void hideMinimizedCustomTabs() {
        mCustomTabsImpl.hideMinimizedCustomTabs();
    }

   /**
    * Set callback client
    */
    public void setCustomTabClient(CustomTabsClient client) {
        mCustomTabsImpl.setCustomTabClient(client);
    }

    /**
     * Return whether CustomTabs can be used
     */
    public static boolean canUseCustomTabs(Context context) {
        // Delegates to CustomTabsHelper and needs only a Context.
        return CustomTabsHelper.canUseCustomTabs(context);
    }
}
