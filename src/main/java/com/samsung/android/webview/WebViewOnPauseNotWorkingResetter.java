/*
 * Runnable that, when run, clears the fragment's package-private mWebViewOnPauseNotWorking flag.
 */
package com.samsung.android.webview;

class WebViewOnPauseNotWorkingResetter implements Runnable {
    
    final WebFragment webFragment;
    
    WebViewOnPauseNotWorkingResetter(WebFragment webFragment) {
        this.webFragment = webFragment;
    }
    
    @Override
    public void run() {
        webFragment.mWebViewOnPauseNotWorking = false;
    }
}
