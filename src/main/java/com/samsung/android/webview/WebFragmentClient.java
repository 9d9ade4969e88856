/*
 * Callback base class that a web fragment host extends to react to page loads, toolbar buttons,
 * title bar taps, custom views and menu items. Only onClose must be implemented; every other hook
 * either does nothing or returns false.
 */
package com.samsung.android.webview;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

public abstract class WebFragmentClient {
    /**
     * Mutable flag handed to shouldOverrideUrlLoading; it starts in the leave state, and stay or
     * leave can be called any number of times, with the last call deciding.
     */
    public static class UrlLoadingHandler {
        private boolean mStay = false;

        public void stay() {
            mStay = true;
        }

        public void leave() {
            mStay = false;
        }

        public boolean willStay() {
            return mStay;
        }
    }

    public static final int BUTTON_SHARE = 0;
    public static final int BUTTON_MORE = 1;
    public static final int BUTTON_CLOSE = 2;

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {}
    public void onPageFinished(WebView webView, String url) {}
    public abstract void onClose();

    public boolean onButtonClick(int buttonId) {
        return false;
    }

    public boolean onTitleBarClick() {
        return false;
    }

    public void onCreateView(View view) {}

    public void onCustomViewShown(View customView) {}
    public void onCustomViewHidden() {}

    public boolean shouldOverrideUrlLoading(WebView webView, String url, UrlLoadingHandler urlLoadingHandler) {
        return false;
    }

    public void addMenuItems(Menu menu) {}
    public boolean onMenuItemShow(MenuItem item) {
        return false;
    }
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

}
