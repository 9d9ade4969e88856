/*
 * Shows web pages inside an expandable panel, using a stack of WebViews under a title bar with
 * share, more and close buttons. The host calls enableExpansion with a container id and then
 * loadUrl. onCreateView2 inflates the layout picked by the UX version, and initialize wires the
 * buttons and pushes the first WebView built by createWebView. Each WebView's clients write page
 * start, progress, finish and icons into shared fields that drive the title and the progress bar.
 * Pop-up windows push further WebViews onto mWebViewStack, and back navigation or close pops them.
 * While the panel animates, the current WebView is paused and may be swapped for a bitmap
 * snapshot, which is removed again when the expansion finishes.
 */
package com.samsung.android.webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.rcl.RclExpansionFragment;
import com.samsung.android.webview.reflection.FallbackException;
import com.samsung.android.webview.reflection.SplFeature;
import com.samsung.android.webview.reflection.SplInputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class WebFragment extends RclExpansionFragment {
    /**
     * Used in the log tag, appended to every WebView's user agent, and shown in the version
     * dialog.
     */
    private static final String WEBVIEW_PROVIDER_VERSION = "0.1.136";
    private static final String TAG = "WebFragment-" + WEBVIEW_PROVIDER_VERSION;
    private static final boolean MONKEY_TEST_BUILD = false;
    
    /**
     * openInBrowser compares the title-tap counter with this value for equality, so the dialog
     * appears only on exactly this count.
     */
    private static final int SHOW_VERSION_TAP_COUNT = 50;
    
    /**
     * Milliseconds between progress reaching 100 and the progress bar being hidden and the page
     * title being shown.
     */
    private static final int PAGE_LOAD_PROGRESS_BAR_DELAY = 500;
    /**
     * Milliseconds to wait after the overrider took a URL in onPageStarted before the current
     * WebView goes back or is popped.
     */
    private static final int START_ACTIVITY_TO_ACTIVITY_LAUNCHED_PERIOD = 700;
    /**
     * After launching the share chooser, the share button ignores further clicks for this many
     * milliseconds.
     */
    private static final int REPEATED_CLICK_IGNORE_PERIOD = 500;
    /**
     * Milliseconds before close() runs when the close button is tapped on a collapsed panel.
     */
    private static final int BUTTON_PRESSED_EFFECT_SHOWING_DELAY = 150;
    /**
     * Milliseconds between hiding the soft keyboard and collapsing the panel from the close
     * button.
     */
    private static final int SOFTKEY_HIDE_DELAY = 150;
    /**
     * Milliseconds before a custom view is added to its container, and before the container is
     * hidden after the custom view is removed.
     */
    private static final int CUSTOM_VIEW_FULLSCREEN_CHANGE_DELAY = 1000;
    /**
     * Milliseconds the snapshot stays over the restored WebView after an expansion to full size
     * finishes.
     */
    private static final int FAKE_WEBVIEW_REMOVING_ON_EXPANDED_DELAY = 200;
    
    private static final int WEBVIEW_ON_PAUSE_NOT_WORKING_PERIOD = 2000;
    private static final boolean FORCE_TO_CAPTURE_WEBVIEW_ON_SLIDING_DOWN = true;
    
    private static final int INITIAL_PROGRESS = 5;
    
    /**
     * saveState writes the current URL, the WebView count and, for every WebView below the top
     * one, a nested bundle under this prefix plus its index; the top WebView's state goes directly
     * into the outer bundle.
     */
    private static final String BUNDLE_KEY_URL = "$url";
    private static final String BUNDLE_KEY_WEBVIEW_COUNT = "$webview_count";
    private static final String BUNDLE_KEY_WEBVIEW = "$webview_";

    /**
     * Passed to requestPermissions through checkPermission and matched in
     * onRequestPermissionsResult; the write code is also what onActivityResult checks before
     * offering a result to the file chooser.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 3;
    
    /**
     * Static, so it is shared by every instance; it guards mGetTouchIconThread and mTouchIcon
     * between the UI thread and the touch-icon download thread.
     */
    private static final Object sSyncMonitor = new Object();
    
    private Context mContext;
    private ViewGroup mWebFragmentLayout;
    private ViewGroup mCustomViewContainer;
    private ViewGroup mWebFragmentContainer;
    private WebViewStack mWebViewStack;
    private ProgressBar mProgressBar;        
    private TextView mTitle;
    private View mShareButton;
    private View mMoreButton;
    private View mCloseButton;
    
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;    
    /**
     * Set from onPageStarted and onReceivedIcon; used for the home-screen shortcut only when no
     * touch icon has been downloaded.
     */
    private Bitmap mFavicon;
    private Bitmap mTouchIcon;
    
    /**
     * Last URL requested through loadUrl or restored from state; loaded by startUrlLoadingDelayed,
     * and loaded again on expansion when the current WebView has no URL.
     */
    private String mUrl;
    /**
     * Pending file chooser; a new chooser request cancels the old one, and the field is cleared
     * once the chooser handles its activity result.
     */
    private FileChooser mFileChooser;
    /**
     * Holds the last download request so onRequestPermissionsResult can start it after write
     * permission is granted.
     */
    private Downloader mDownloader;
    private UrlLoadingOverrider mUrlLoadingOverrider;    
    private WebFragmentClient.UrlLoadingHandler mUrlLoadingHandler;    
    /**
     * Non-null only while a location permission request is outstanding; it is cleared once the
     * prompt is answered.
     */
    private GeolocationPermissionsHandler mGeolocationPermissionsHandler;
    
    private WebFragmentClient mWebFragmentClient = null;
    private Handler mDelayHandler;
    private MoreMenu mMoreMenu;
        
    /**
     * Lets the anonymous listeners hand the fragment itself to MoreMenu and FileChooser, where
     * this would mean the inner object.
     */
    private WebFragment mFragment;
    
    /**
     * Set in onPageFinished only when the bar has already reached 100; onProgressChanged ignores
     * later reports for the same URL until the progress-bar hider clears it.
     */
    private String mUrlOnPageFinished = null;
    /**
     * -1 means enableExpansion(int) has not been called; otherwise initialize and the collapse
     * paths re-enable expansion with this id.
     */
    private int mContainerId = -1;
    /**
     * Last expansion progress; onExpansionFinish switches to the finished button background only
     * when it reads 100 after expanding or 0 after collapsing.
     */
    private int mProgress = 0;
    /**
     * At most one hider is pending; a new 100 report removes the old one before posting its own.
     */
    private Runnable mProgressBarHider;

    /**
     * Incremented by title taps and reset to 0 by share taps.
     */
    private int mShowVersionTapCount = 0;
    /**
     * Set each time startUrlLoadingDelayed loads mUrl; the next onPageFinished clears the
     * WebView's history, so back cannot return to pages shown before that load.
     */
    private boolean mNewSessionJustStarted = false;
    /**
     * When true, onExpansionFinish calls close() instead of pausing timers; set by the back and
     * close paths just before they collapse the panel.
     */
    private boolean mCloseWebFragmentOnExpansionFinish;
    
    /**
     * False between onPause and onResume; client-certificate requests and geolocation prompts get
     * no dialog while it is false.
     */
    private boolean mActivityVisible = true;
    /**
     * Package-private so WebViewOnPauseNotWorkingResetter can clear it.
     */
    boolean mWebViewOnPauseNotWorking = false;
    
    /**
     * Shared by all WebViews in the stack; while true, progress and finish callbacks are ignored
     * because the overrider took the URL in onPageStarted.
     */
    private boolean mIntentHandledOnPageStarted = false;
    
    /**
     * True from onExpansionStart until onExpansionFinish; back presses and close taps are ignored
     * meanwhile.
     */
    private boolean mIsExpansioning = false;
    /**
     * True when the keyboard was being hidden at expansion start; pausing and snapshotting then
     * wait for the input method's result callback.
     */
    private boolean mShowSipOnExpansionStart = false;
    
    /**
     * Pending delayed steps of showing and hiding a custom view, kept so each path can cancel the
     * other's step.
     */
    private Runnable mCustomViewShower;
    private Runnable mCustomViewHider;
    
    /**
     * Static, so the constructor that takes a version name changes the layout for any instance
     * that inflates afterwards.
     */
    private static String mUxVersion = "v1";
    /**
     * "v2" and "v3" get their own layouts; any other value, including the default "v1", gets the
     * base layout.
     */
    private int getLayoutUxVersion(String mVersion) {
        int layout;
        switch (mVersion) {
            case "v2":
                layout = R.layout.webfragment_v2;
                break;

            case "v3":
                layout = R.layout.webfragment_v3;
                break;

            default:
                layout = R.layout.webfragment;
                break;
        }
        return layout;
    }
    
    public WebFragment() {
        // Both constructors set mFragment for use inside the anonymous listeners.
        mFragment = this;
    }

    public WebFragment(String versionName) {
        // Writes the static field, not an instance field.
        mUxVersion = versionName;
        mFragment = this;
    }

    public static String getVersion() {
        return WEBVIEW_PROVIDER_VERSION;
    }
    
    public static boolean isMonkeyTestBuild() {
        return MONKEY_TEST_BUILD;
    }

    @Override
    public View onCreateView2(LayoutInflater inflater, 
                                            ViewGroup container, 
                                            Bundle savedInstanceState) {                
        Log.d(TAG, "onCreateView2()");
        mContext = getActivity();
        // Called before the null check on mContext, so it also receives null when the fragment is
        // not attached.
        SplFeature.setApplicationContext(mContext);
        if (mContext != null) {
            String packageName = mContext.getPackageName();
            Utils.insertLog(mContext, "0239", packageName);
        }
        
        // Looks up the host container by the id stored in enableExpansion(int);
        // hideMinimizedWebFragment and showMinimizedWebFragment move this view.
        mWebFragmentContainer = (ViewGroup) getActivity().findViewById(mContainerId);
        if(container != null)
            container.setMinimumHeight(300);
        
        // Inflated without attaching; the caller of onCreateView2 adds the returned view.
        mWebFragmentLayout = (ViewGroup)inflater.inflate(getLayoutUxVersion(mUxVersion), container, false);
        
        // initialize must run before the client's onCreateView so the client receives a layout
        // whose buttons are wired and whose first WebView is already pushed.
        initialize();

        if (mWebFragmentClient != null) {
            mWebFragmentClient.onCreateView(mWebFragmentLayout);
        }
        
        return mWebFragmentLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops any snapshot and resumes the live WebView, since the layout is about to change
        // size.
        mWebViewStack.cancelFakingWebView();
        WebView webView = mWebViewStack.getCurrentWebView();
        if (webView != null) {
            webView.onResume();
            setWebViewOnPauseNotWorking();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "webview-provider-" + WEBVIEW_PROVIDER_VERSION);
        if (savedInstanceState != null) {
            // Runs after onCreateView2, so initialize has already pushed one WebView, which
            // restoreState reuses as the base.
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {         
        // A result is given to the file chooser only for the write request code; the chooser is
        // released only when it reports that it handled the result.
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE &&
                mFileChooser != null &&         
                mFileChooser.handleActivityResult(requestCode, resultCode, data)) {         
            mFileChooser = null;        
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {    
        Log.d(TAG, "onPause()");
        super.onPause();
        
        // Cleared first so prompts arriving during pausing get no dialog.
        mActivityVisible = false;
        
        WebView webView = mWebViewStack.getCurrentWebView();
        if (webView != null) {
            webView.onPause();
        }
        
        if (mMoreMenu != null) {
            // The menu is dismissed here and refreshed in onResume.
            mMoreMenu.dismiss();
        }
    }
    
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        
        mActivityVisible = true;
        
        WebView webView = mWebViewStack.getCurrentWebView();
        if (webView != null) {
            webView.onResume();
            setWebViewOnPauseNotWorking();
        }
        
        if (mMoreMenu != null) {
            // Buttons are shown again only when the panel is expanded, matching the state
            // onExpansionFinish leaves.
            mMoreMenu.update();
            if (isExpanded()) {
                showFuncButtons();
            } else {
                hideFuncButtons();
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, 
                                                                @NonNull String permissions[], 
                                                                @NonNull int[] grantResults) {    
        // Each case counts as granted only with a non-empty result whose first entry is granted.
        // Read access reloads mUrl, write access starts the stored download, and location is also
        // denied when the location service is off. A denied read or write request does nothing;
        // the geolocation handler is dropped either way.
        switch (requestCode) {        
            case PERMISSION_REQUEST_READ_EXTERNAL_STORAGE:             
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED                
                        && mUrl != null) { 
                    startUrlLoadingDelayed(0);
                }             
                break;        
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:             
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED                
                        && mDownloader != null) {            
                    startDownload(); 
                }             
                break;         
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:             
                if (mGeolocationPermissionsHandler != null) {
                    if (grantResults.length > 0 
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && GeolocationPermissionsHandler.isLocationServiceEnabled(mContext)) {        
                        mGeolocationPermissionsHandler.grant();
                    } else {
                        mGeolocationPermissionsHandler.deny();
                    }
                    mGeolocationPermissionsHandler = null;
                }             
                break;         
        }
    }
    
    @Override
    protected void onExpansionStart(final boolean isExpanded) {    
        super.onExpansionStart(isExpanded);
        
        Log.d(TAG, "onExpansionStart() : isExpanded = " + isExpanded);
        
        // Makes onBackPressed and the close button ignore input until onExpansionFinish.
        mIsExpansioning = true;
        
        final WebView webView = mWebViewStack.getCurrentWebView();
        
        mShowSipOnExpansionStart = false;
        
        // When the soft keyboard is up, it is hidden first. A true result from
        // hideSoftInputFromWindow defers pausing and, when collapsing, the snapshot to the
        // ResultReceiver, which runs on mDelayHandler once the input method reports back. The
        // receiver checks the flag again, so it acts only once.
        if (mContext != null) {
            View focused = getActivity().getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    if (SplInputMethodManager.IsInputMethodShown(imm)) {
                        mShowSipOnExpansionStart = imm.hideSoftInputFromWindow(focused.getWindowToken(), 0, new ResultReceiver(mDelayHandler) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);                                
                                if (mShowSipOnExpansionStart && !isExpanded && webView != null) {            
                                    webView.onPause();
                                    addFakeWebView(webView);
                                    mShowSipOnExpansionStart = false;
                                }
                            }
                        });
                    } 
                } catch (FallbackException e) {
                    Log.d(TAG, "FallbackException : " + e.getMessage());
                }
            }
        }
        
        // Without a deferred keyboard hide, the WebView is paused now. When collapsing, a bitmap
        // snapshot replaces it during the animation. When expanding, the stack's snapshot handling
        // is applied and focus moves into the WebView.
        if (webView != null) {
            if (!mShowSipOnExpansionStart) {
                webView.onPause();
            }
            if (!isExpanded) {
                if (!mShowSipOnExpansionStart) {
                    addFakeWebView(webView);
                }
            } else {
                if (mWebViewStack.fakingWebView()) {
                    mWebViewStack.fakeWebView();
                }
                webView.requestFocus();
            }
        }
        
        // Starting an expansion at progress 0 hides the share and more buttons until
        // onExpansionProgress raises the alpha.
        if (isExpanded) {
            controlTitleDisplay(0);
        }
        
        // Uses the in-animation background until onExpansionFinish switches it.
        updateButtonBg(false);
    }
    
    @Override
    protected void onExpansionProgress(int progress) {    
        super.onExpansionProgress(progress);
        
        controlTitleDisplay(progress);
        
        // Kept for onExpansionFinish, which reads the last reported progress.
        mProgress = progress;
    }
    
    @Override
    protected void onExpansionFinish(boolean isExpanded) {    
        super.onExpansionFinish(isExpanded);        
        Log.d(TAG, "onExpansionFinish() : isExpanded = " + isExpanded);
        mIsExpansioning = false;
        
        WebView webView = null;
        // A WebView taken out of the layout for a snapshot is put back. After expanding, the
        // snapshot stays for a short delay before removal; after collapsing, it is removed at
        // once. Without a detached WebView the current one is used.
        if (mWebViewStack.unaddedWebViewExists()) {
            webView = mWebViewStack.restoreUnaddedWebView();
            if (mWebViewStack.fakingWebView()) {
                if (isExpanded) {
                    mWebViewStack.unfakeWebViewDelayed(FAKE_WEBVIEW_REMOVING_ON_EXPANDED_DELAY);
                } else {
                    mWebViewStack.unfakeWebView();
                }
            }
            if (isExpanded) {
                setWebViewOnPauseNotWorking();
            }
        } else {
            webView = mWebViewStack.getCurrentWebView();
        }
        
        if (webView != null) {
            if (isExpanded) {
                // Timers are resumed because a collapse that did not close paused them; the
                // pause/resume pair follows before focus is set.
                webView.resumeTimers();
                webView.onPause();
                webView.onResume();             
                // Focus order when expanded: up from the WebView goes to share, and down from
                // close goes into the WebView; close takes focus and reports it to accessibility
                // on the next frame.
                webView.setNextFocusUpId(R.id.share_button);
                mCloseButton.setNextFocusDownId(webView.getId());
                mCloseButton.requestFocus();
                mCloseButton.post(new Runnable() {                    
                    @Override                    
                    public void run() {
                        mCloseButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }            
                });
            } else {
                // Down from the close button now targets the close button itself, so focus does
                // not move into the collapsed WebView.
                mCloseButton.setNextFocusDownId(R.id.ic_close_x);
                if (webView.isFocused()) {                    
                    webView.clearFocus();
                }
            }
        }
        
        // The finished button background is applied only when the last progress matches the end
        // state, 100 when expanded and 0 when collapsed. The separator, looked up in the activity
        // and possibly absent, is hidden when expanded and shown when collapsed.
        if (isExpanded) {
            controlTitleDisplay(100); 
            showFuncButtons();
            if( mProgress == 100)
                updateButtonBg(true);            
            View bottomSeperator = getActivity().findViewById(R.id.separator_line);
            if (bottomSeperator != null)
                bottomSeperator.setVisibility(View.GONE);
        } else {
            controlTitleDisplay(0);
            hideFuncButtons();
            if( mProgress == 0)
                updateButtonBg(true);
            View bottomSeperator = getActivity().findViewById(R.id.separator_line);
            if (bottomSeperator != null)
                bottomSeperator.setVisibility(View.VISIBLE);

        }
        
        // Loads mUrl when loadUrl only stored it, for example because it ran before the layout
        // existed, and the current WebView has no URL yet.
        if (isExpanded && mUrl != null && getCurrentWebViewUrl() == null) {
            webView = mWebViewStack.getCurrentWebView();
            if (webView != null) {
                webView.loadUrl(mUrl);
            }
        }
    
        // A close requested by back or the close button ends here; any other collapse pauses
        // WebView timers until the next expansion.
        if (mCloseWebFragmentOnExpansionFinish) {        
            close();
        } else if (!mCloseWebFragmentOnExpansionFinish && !isExpanded) {
            webView.pauseTimers();
            Utils.insertLog(mContext, "WMIN", null);
        }
    }

    @Override
    protected void onExpansionClose() {
        Log.d(TAG, "onExpansionClose()");
        // Closing the panel also pops the top WebView and notifies the client.
        close();
    }
    
    public void setWebFragmentClient(WebFragmentClient webFragmentClient) {
        mWebFragmentClient = webFragmentClient;
    }
    
    public WebFragmentClient getWebFragmentClient() {
        return mWebFragmentClient;        
    }

    @Override 
    public void enableExpansion(int id) {
        // The id is stored after the call; if this runs before onCreateView2, initialize enables
        // expansion again with a 48 dp inner height.
        enableExpansion(id, -1, -1);
        mContainerId = id;
    }
    
    /**
     * Only stores the URL when the layout does not exist yet. Otherwise every pushed WebView
     * except the current one is dropped and the URL is loaded. A file: URL, matched in any case,
     * needs read permission first; if the permission has to be requested,
     * onRequestPermissionsResult starts the load.
     */
    public void loadUrl(String url) {
        mUrl = url;

        if (mWebFragmentLayout != null) {
            mWebViewStack.removeAllExceptCurrentWebView();
            if (mUrl.toLowerCase().startsWith("file:")) {
                if (this.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)) {
                    startUrlLoadingDelayed(0);
                }
            } else {
                startUrlLoadingDelayed(0);
            }
        }
    }
    
    /**
     * Slides the container down by the title height; has no effect when expanded or when no
     * container was found.
     */
    public void hideMinimizedWebFragment() {
        if (mWebFragmentContainer != null && !isExpanded()) {
            int height = getResources().getDimensionPixelSize(R.dimen.crossapp_webview_title_height);
            mWebFragmentContainer.setTranslationY(height);
        }
    }
    
    public void showMinimizedWebFragment() {
        if (mWebFragmentContainer != null && !isExpanded()) {
            mWebFragmentContainer.setTranslationY(0);
        }
    }
    
    /**
     * Returns false while animating or collapsed. The order is: hide a custom view; else go back
     * in the current WebView's history; else with one WebView, collapse and close when the
     * collapse finishes; else pop the top WebView. For example, two WebViews with no history in
     * the top one pop it and return true.
     */
    public boolean onBackPressed() {
        boolean consumed = false;
        
        if (!mIsExpansioning) {
            if (isExpanded()) {
                if (mCustomView != null) {
                    hideCustomView();
                    consumed = true;
                } else if (mWebViewStack != null) {
                    WebView webView = mWebViewStack.getCurrentWebView();  
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        consumed = true;
                    } else {
                        int webViewCount = mWebViewStack.getWebViewCount();
                        if (webViewCount == 1) {
                            if (isExpanded()) {
                                mCloseWebFragmentOnExpansionFinish = true;
                                // Same collapse sequence as the close button: inner height 0, then
                                // setExpansion(false), with the close deferred to
                                // onExpansionFinish.
                                enableExpansion(mContainerId, 0, -1);
                                setExpansion(false);                    
                                consumed = true;
                            }
                        } else if (webViewCount > 1) {
                            mWebViewStack.removeWebView();
                            consumed = true;
                        }
                    }
                }
            }
        }
        
        return consumed;
    }

    public void showPopupMenu() {
        if (mMoreMenu == null) {
            Log.e(TAG, "showPopupMenu() called while mMoreMenu is null!!");
        } else {
            mMoreMenu.show();
        }
    }
        
    /**
     * For a stack of 3, WebViews 0 and 1 go into nested bundles under "$webview_0" and
     * "$webview_1", WebView 2 writes into outState itself, and the count is 3. An empty stack
     * stores only the URL and a count of 0.
     */
    public void saveState(Bundle outState) {
        if (outState != null) {
            // URL of the current WebView, which is null when there is none or nothing has loaded.
            outState.putString(BUNDLE_KEY_URL, getCurrentWebViewUrl());
            
            int webViewCount = mWebViewStack.getWebViewCount();
            if (webViewCount > 0) {
                if (webViewCount > 1) {
                    Bundle bundle;
                    for (int i = 0 ; i < webViewCount - 1 ; i++) {
                        WebView webView = mWebViewStack.getWebViewAt(i);
                        if (webView != null) {
                            bundle = new Bundle();
                            webView.saveState(bundle);
                            outState.putBundle(BUNDLE_KEY_WEBVIEW + i, bundle);
                        }
                    }
                }
                WebView webView = mWebViewStack.getWebViewAt(webViewCount - 1);
                if (webView != null) {
                    webView.saveState(outState);
                }
            }
    
            outState.putInt(BUNDLE_KEY_WEBVIEW_COUNT, webViewCount);
        }
    }
    
    /**
     * Reads the layout written by saveState. A missing count reads as 0, and then only mUrl is
     * restored. It makes sure one base web view is attached, gives each nested bundle in order to
     * the base or a newly pushed web view, and then gives the flat state to the top web view.
     */
    public void restoreState(Bundle inState) {
        if (inState != null) {
            int webViewCount = inState.getInt(BUNDLE_KEY_WEBVIEW_COUNT);
            if (webViewCount > 0) {
                // Makes sure a base WebView is present: one is created when the stack is empty, or
                // a WebView detached for a snapshot is put back.
                if (mWebViewStack.getWebViewCount() == 0) {
                    mWebViewStack.addWebView(createWebView());
                } else if (mWebViewStack.unaddedWebViewExists()) {
                    mWebViewStack.restoreUnaddedWebView();
                }
                
                WebView webView = mWebViewStack.getWebViewAt(0);
                if (webViewCount > 1) {
                    for (int i = 0 ; i < webViewCount - 1 ; i++) {
                        webView.restoreState(inState.getBundle(BUNDLE_KEY_WEBVIEW + i));
                        webView = mWebViewStack.addWebView(createWebView());
                    }
                }
                // The last pushed WebView is brought to the front before it reads the flat outer
                // state.
                webView.bringToFront();
                webView.restoreState(inState);
            }
            
            // mUrl is restored even when the count is 0.
            mUrl = inState.getString(BUNDLE_KEY_URL);
        }
    }
    
    /**
     * Mirrors onBackPressed: with more than one WebView, back pops the top one; with one, it
     * depends on that WebView's history; with none, false.
     */
    public boolean canGoback() {
        boolean canGoBack = true;
        if (mWebViewStack.getWebViewCount() > 1) {
            canGoBack = true;
        } else {
            WebView webView = mWebViewStack.getCurrentWebView();
            if (webView != null) {
                canGoBack = webView.canGoBack();
            } else {
                canGoBack = false;
            }
        }
        
        return canGoBack;
    }
    
    /**
     * Uses the current WebView's URL and title; does nothing while there is no URL, and a missing
     * bookmark activity is only logged.
     */
    public void addToBookmark() {
        Utils.insertLog(mContext, "WATB", null);
        
        if (getCurrentWebViewUrl() != null) {
            Intent intent;
            intent = SwimBookmarkUtils.createAddToBookmarkIntent(mContext,
                    getCurrentWebViewUrl(),
                    getCurrentWebViewTitle());
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "addToBookmark(), e : "+ e);
            }
        }
    }


    public void addShortcutOnHomeScreen() {
        Utils.insertLog(mContext, "WASH", null);
        
        if (getCurrentWebViewUrl() != null) {
            // Prefers the downloaded touch icon and falls back to the favicon, which may be null.
            Bitmap favicon = SwimBookmarkUtils.createLauncherIcon(mContext, mTouchIcon == null
                ? mFavicon
                : mTouchIcon,
                getCurrentWebViewUrl(),
                0, 0, 0);
            Intent intent;
            intent = SwimBookmarkUtils.createAddToHomeIntent(getCurrentWebViewUrl(), getCurrentWebViewTitle(), favicon);
            // The shortcut request is sent as a broadcast, not started as an activity.
            mContext.sendBroadcast(intent);
        }
    }
            
    /**
     * After exactly 50 title taps with no share tap in between, the version dialog is shown
     * instead. The default handler for a bare "http:" URI is resolved and, if found, pinned, so the page
     * opens in the browser rather than in an app claiming its URL.
     */
    public void openInBrowser() {
        Utils.insertLog(mContext, "WOIB", null);
        
        // Equality, not at-least: 51 or more taps open the browser as usual.
        if (mShowVersionTapCount == SHOW_VERSION_TAP_COUNT) {
            showVersion();
        } else if (getCurrentWebViewUrl() != null) {        
            Intent viewerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http:"));
            ResolveInfo info = mContext.getPackageManager().resolveActivity(viewerIntent, 
                    PackageManager.MATCH_DEFAULT_ONLY);        
            if (info != null) {
            ComponentName component = new ComponentName(info.activityInfo.packageName, 
                    info.activityInfo.name);        
            viewerIntent.setComponent(component);        
            }
            // The page URL is set after the component, so a resolved handler receives it; without
            // one, the system chooses the target.
            viewerIntent.setData(Uri.parse(getCurrentWebViewUrl()));
            
            try {            
                mContext.startActivity(viewerIntent);        
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "openInBrowser(), e : " + e);
            }
        }
    }

    /**
     * Removes a new web view when its back/forward history is empty (opened from a web page, but not loaded any URL yet.)
     * @return    true if a new web view is removed, false otherwise.
     */
    public boolean removeNewWebViewIfEmpty() {
        boolean removed = false;
        
        int webViewCount = mWebViewStack.getWebViewCount();
        if (webViewCount > 1) {
            WebView newWebView = mWebViewStack.getCurrentWebView();
            if (newWebView != null) {
                WebBackForwardList bfl = newWebView.copyBackForwardList();
                // An empty history means the new window never loaded a page; the progress bar is
                // hidden because it was showing that WebView's load.
                if (bfl.getSize() == 0) {
                    mWebViewStack.removeWebView();
                    removed = true;

                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        return removed;
    }
    
    /**
     * The stack listener destroys the removed WebView and updates the title from the new top
     * before the client is told.
     */
    private void close() {
        mWebViewStack.removeWebView();        
        if (mWebFragmentClient != null) {
            mWebFragmentClient.onClose();
        }
    }

    private void initialize() {        
        // Created on the thread that runs onCreateView2; all delayed steps in the fragment run
        // through it.
        mDelayHandler = new Handler();
        
        mUrlLoadingOverrider = new UrlLoadingOverrider(this);
        mUrlLoadingHandler = new WebFragmentClient.UrlLoadingHandler();
        mWebViewStack = new WebViewStack(mWebFragmentLayout, R.id.webview_stack);
        // Each removal refreshes the title from the WebView now on top and destroys the removed
        // one.
        mWebViewStack.setWebViewStackChangeListener(new WebViewStack.WebViewStackChangeListener() {
            @Override
            public void onWebViewRemoved(WebView webView) {
                mTitle.setText(getCurrentWebViewTitle());
                webView.destroy();
            }
            
            @Override
            public void onWebViewAdded(WebView webView) {
                // Do nothing.
            }
        });        
        mTitle = (TextView) mWebFragmentLayout.findViewById(R.id.title);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client may consume the tap by returning true; otherwise a collapsed panel
                // expands. The tap is counted either way.
                mShowVersionTapCount++;
                if (mWebFragmentClient == null || !mWebFragmentClient.onTitleBarClick()) {
                    if (!isExpanded()) {
                        setExpansion(true);
                    }
                }
            }
        });
        
        mShareButton = mWebFragmentLayout.findViewById(R.id.share_button);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            // Per-listener debounce flag, set on launch and cleared by a delayed runnable.
            private boolean mIgnoreClick = false;           
            @Override
            public void onClick(View v) {
                // A share tap resets the tap counter. Index 0 identifies share to the client,
                // which can take over the click.
                mShowVersionTapCount = 0;
                if (mWebFragmentClient == null || !mWebFragmentClient.onButtonClick(0)) {
                    if (!mIgnoreClick) {
                        mIgnoreClick = true;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, getCurrentWebViewTitle());
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentWebViewUrl());
                        shareIntent.setType("text/plain");
                        Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.webviewlibrary_share));
                        try {
                            mContext.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "ShareButton OnClick() startActivity(chooser), e : " + e); 
                        }
                        mDelayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIgnoreClick = false;
                            }
                        }, REPEATED_CLICK_IGNORE_PERIOD);
                    }
                }
            }
        });
        // DPAD down moves focus into the current WebView; returning false lets the key event still
        // be handled normally.
        mShareButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "mShareButton onKey(), keyCode : " + keyCode);
                WebView webView = mWebViewStack.getCurrentWebView();
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (webView != null)) {
                    webView.requestFocus();
                }
                return false;
            }
        });
        
        mMoreButton = mWebFragmentLayout.findViewById(R.id.more_button);
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                // Index 1 identifies the more button to the client.
                if (mWebFragmentClient == null || !mWebFragmentClient.onButtonClick(1)) {
                    showPopupMenu();
                }
            }
        });
        mMoreButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "mMoreButton onKey(), keyCode : " + keyCode);
                WebView webView = mWebViewStack.getCurrentWebView();
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (webView != null)) {
                    webView.requestFocus();
                }
                return false;
            }
        });
        
        mCloseButton = mWebFragmentLayout.findViewById(R.id.ic_close_x);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored without a client or while animating; index 2 identifies close. When
                // expanded, it marks close-on-finish and collapses, hiding an active keyboard
                // first and waiting before collapsing. When collapsed, it closes after a short
                // delay.
                if (mWebFragmentClient != null && !mIsExpansioning) {
                    if (!mWebFragmentClient.onButtonClick(2)) {
                        if (isExpanded()) {
                            mCloseWebFragmentOnExpansionFinish = true;
                            if (mContainerId != -1) {
                                enableExpansion(mContainerId, 0, -1);
                            }
                            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            WebView currentWebView = mWebViewStack.getCurrentWebView();
                            if (currentWebView != null && imm.isActive(currentWebView)) {
                                imm.hideSoftInputFromWindow(currentWebView.getWindowToken(), 0);
                                mDelayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setExpansion(false);
                                    }
                                }, SOFTKEY_HIDE_DELAY);
                            } else {
                                setExpansion(false);
                            }
                        } else {
                            mDelayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                }
                            }, BUTTON_PRESSED_EFFECT_SHOWING_DELAY);
                        }
                    }
                }
            }
        });
        
        mProgressBar = (ProgressBar) mWebFragmentLayout.findViewById(R.id.progress);
                        
        mCustomViewContainer = (ViewGroup) mWebFragmentLayout.findViewById(R.id.custom_view_container);
        
        // MoreMenu is anchored to the more button, which is hidden when the menu has nothing to
        // show.
        mMoreMenu = new MoreMenu(mFragment, mMoreButton);
        mMoreButton.setVisibility(mMoreMenu.shouldBeShown() ? View.VISIBLE : View.GONE);
        
        // Pushes the base WebView that loadUrl, restoreState and the expansion callbacks rely on.
        mWebViewStack.addWebView(createWebView());
        
        if (Utils.isRTLlanguage()) {
            mTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            mTitle.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        // 48 dp converted to pixels, for example 96 px at a density of 2.0, when enableExpansion
        // ran before the view was created.
        if (mContainerId != -1) {
            int innerHeight = (int)Utils.dipToPixels(mContext, 48);
            enableExpansion(mContainerId, innerHeight, -1);
        }
        
        // A new layout starts without a pending close, and flick-to-close is turned off.
        mCloseWebFragmentOnExpansionFinish = false;
        enableFlickToClose(false);
    }
    
    private WebView createWebView() {
        WebView webView = new WebView(mContext);

        // Multiple-window support must stay on for onCreateWindow to be called; caching is off and
        // mixed content uses compatibility mode.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        
        // Geolocation permissions are stored under the app's files directory.
        webSettings.setGeolocationDatabasePath(mContext.getFilesDir().getPath());
        
        // Fixes text size at 100 percent regardless of the system font scale setting.
        webSettings.setTextZoom(100);
        
        // Appends a fixed suffix and the provider version to the default user agent.
        String userAgent = webSettings.getUserAgentString();
        userAgent += " SamsungBrowser/CrossApp/" + WEBVIEW_PROVIDER_VERSION;
        webSettings.setUserAgentString(userAgent);
                
        webView.setWebViewClient(new WebViewClient() {            
            @Override            
            public void onPageStarted(WebView view, String url, Bitmap favicon) {                
                // The overrider sees every started URL. When it takes one, this load is
                // suppressed, and after a delay the current WebView goes back, or is popped when
                // it has no history and is not the only WebView. Otherwise the title shows loading
                // text, the favicon is taken from this start, and the touch icon is reset.
                mIntentHandledOnPageStarted = false;
                if (mUrlLoadingOverrider != null) {
                    mIntentHandledOnPageStarted = mUrlLoadingOverrider.override(mContext, view, url);                    
                }

                if (mIntentHandledOnPageStarted) {
                    final WebView webView = mWebViewStack.getCurrentWebView();
                    if (webView != null) {                        
                         mDelayHandler.postDelayed(new Runnable() {                            
                             @Override                  
                             public void run() {
                                 if (webView.canGoBack()) {
                                     webView.goBack();
                                 } else {
                                     if (mWebViewStack.getWebViewCount() > 1) {
                                         mWebViewStack.removeWebView();
                                     }
                                 }
                             }                        
                         }, START_ACTIVITY_TO_ACTIVITY_LAUNCHED_PERIOD);
                    }
                } else {
                    super.onPageStarted(view, url, favicon);
                    Log.d(TAG, "onPageStarted(), url : ");
                    if("v3".equals(mUxVersion)){
                        mTitle.setAllCaps(false);
                        mTitle.setText(R.string.webviewlibrary_loading_page);
                    } else {
                        mTitle.setText(R.string.webviewlibrary_loading);
                    }
                    mFavicon = favicon;
                    mTouchIcon = null;
                    if (mWebFragmentClient != null) {
                        mWebFragmentClient.onPageStarted(view, url, favicon);
                    }
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean aborted = false;
                Log.d(TAG, "shouldOverrideUrlLoading(), url : ");

                // The client is asked first, with the handler reset by leave(). If it returns
                // true, the result is the negation of willStay(). Otherwise the overrider decides;
                // without one, loading continues in the WebView.
                if (mWebFragmentClient != null && mUrlLoadingHandler != null) {
                    mUrlLoadingHandler.leave();                
                    if (mWebFragmentClient.shouldOverrideUrlLoading(view, url, mUrlLoadingHandler)) {                    
                        aborted = !mUrlLoadingHandler.willStay();
                        Log.d(TAG, "shouldOverrideUrlLoading(), !mUrlLoadingHandler.willStay() : " + aborted);
                        return aborted;
                    }                
                }

                if (mUrlLoadingOverrider != null) {
                    aborted = mUrlLoadingOverrider.override(mContext, view, url);
                }
                
                return aborted;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {            
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished(), url : ");
                
                // Skipped for loads the overrider took. The URL is recorded only once the bar has
                // reached 100. The first finish after startUrlLoadingDelayed clears history.
                if (!mIntentHandledOnPageStarted) {
                    if (mProgressBar.getProgress() >= 100) {
                        mUrlOnPageFinished = url;
                    }
                    if (mWebFragmentClient != null) {
                        mWebFragmentClient.onPageFinished(view, url);
                    }
                    if (mNewSessionJustStarted) {
                        mNewSessionJustStarted = false;
                        view.clearHistory();
                    }
                }
            }
            
            @Override
            public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
                // While visible, the user picks a key alias; no alias cancels the request, and a
                // chosen alias is looked up by KeyChainLookup. While not visible, the request is
                // ignored.
                if (mActivityVisible) {    
                    KeyChain.choosePrivateKeyAlias(getActivity(), new KeyChainAliasCallback() {
                        @Override
                        public void alias(String alias_name) {
                            if (alias_name == null) {
                                request.cancel();
                            } else {
                                new KeyChainLookup(mContext, request, alias_name).execute();
                            }
                        }
                    }, request.getKeyTypes(), request.getPrincipals(), request.getHost(), request.getPort(), null);
                } else {
                    request.ignore();
                }
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            // Thread downloading the current touch icon; read and replaced only under
            // sSyncMonitor.
            Thread mGetTouchIconThread = null;
            @Override 
            public void onProgressChanged(final WebView view, int newProgress) {
                // Ignored for overridden loads and for reports on a URL already seen finished. Any
                // reporting WebView updates the bar. Only the current WebView at 100 schedules the
                // hider, replacing a pending one. For example, 30 shows the bar at 30; 100 shows
                // it full, then 500 ms later hides it and shows the page title.
                if (!mIntentHandledOnPageStarted) {
                    String url = view.getUrl();
                    if (url == null || !url.equals(mUrlOnPageFinished)) {
                        if (newProgress >= 100) {
                            if (mWebViewStack.getCurrentWebView() == view) {
                                Log.d(TAG, "onProgressChanged(), newProgress : " + newProgress);
                                
                                if (mProgressBarHider != null) {
                                    mDelayHandler.removeCallbacks(mProgressBarHider);
                                    mProgressBarHider = null;
                                }
                                mProgressBarHider = new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setVisibility(View.INVISIBLE);
                                        if("v3".equals(mUxVersion)){
                                            mTitle.setAllCaps(false);
                                        }
                                        mTitle.setText(view.getTitle());                                        
                                        mProgressBarHider = null;
                                        mUrlOnPageFinished = null;
                                    }
                                };
                                mDelayHandler.postDelayed(mProgressBarHider, PAGE_LOAD_PROGRESS_BAR_DELAY);
                            }
                        }
                        
                        mProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
            
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                mFavicon = icon;
            }
            
            @Override
            public void onReceivedTouchIconUrl(WebView view, final String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                Log.d(TAG, "onReceivedTouchIconUrl() : (precomposed:" + precomposed + ")");
                synchronized (sSyncMonitor) {
                    // A precomposed icon URL interrupts a running download and replaces it; a
                    // non-precomposed URL is dropped while a download runs. The thread stores its
                    // decoded icon, and clears the field when done, only if it is still the
                    // current download thread, so an interrupted download cannot overwrite a newer
                    // icon.
                    if (precomposed && mGetTouchIconThread != null) {
                        Log.d(TAG, "onReceivedTouchIconUrl(), called mGetTouchIconThread.interrupt()");
                        mGetTouchIconThread.interrupt();
                        mGetTouchIconThread = null;
                    }
                if (mGetTouchIconThread == null) {
                    mTouchIcon = null;
                    mGetTouchIconThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection connection = null;
                            
                            try {
                                Log.d(TAG, "onReceivedTouchIconUrl(), try - url : ");
                                URL imageSrc = new URL(url);
                                connection = (HttpURLConnection) imageSrc.openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream inputStream = connection.getInputStream();
                                // Decoding is skipped once interrupted; the stream is still closed
                                // and the connection disconnected.
                                if (!Thread.currentThread().isInterrupted()) {
                                    Bitmap icon = BitmapFactory.decodeStream(inputStream);
                                    synchronized (sSyncMonitor) {
                                        if (mGetTouchIconThread == Thread.currentThread()) {
                                            mTouchIcon = icon;
                                        }
                                    }
                                }
                                inputStream.close();
                            } catch (MalformedURLException e) {
                                Log.e(TAG, "onReceivedTouchIconUrl(), MalformedURLException :" + e.getMessage());
                            } catch (IOException e) {
                                Log.e(TAG, "onReceivedTouchIconUrl(), IOException :" + e.getMessage());
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                    Log.d(TAG, "onReceivedTouchIconUrl(), called connection.disconnect()");
                                }
                                synchronized (sSyncMonitor) {
                                    if (mGetTouchIconThread == Thread.currentThread()) {
                                        mGetTouchIconThread = null;
                                    }
                                }
                            }
                        }
                    });
                    mGetTouchIconThread.start();
                }
                }
            }
            
            @Override
            public boolean onCreateWindow(WebView view,
                                                       boolean isDialog,
                                                       boolean isUserGesture,
                                                       Message resultMsg) {
                // A pop-up window gets a new WebView pushed on top, handed back through the
                // transport message; returning true says a window was created.
                WebView webView = mWebViewStack.addWebView(createWebView());
                
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                
                return true;
            }
            
            @Override
            public void onCloseWindow(WebView window) {
                // Pops the top of the stack, whose listener destroys it.
                mWebViewStack.removeWebView();
            }
            
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView ");
                showCustomView(view, callback);
                super.onShowCustomView(view, callback);
            }
            
            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView ");
                super.onHideCustomView();
                hideCustomView();
            }
            
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means the result reaches the page only through filePathCallback,
                // which FileChooser holds.
                if (mFileChooser != null) {
                    mFileChooser.cancel();
                }
                mFileChooser = new FileChooser(mFragment, filePathCallback, fileChooserParams);
                mFileChooser.show();
                
                return true;
            }
            
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // While visible, the handler is kept if location permission has to be requested
                // and answered in onRequestPermissionsResult; otherwise it is answered at once,
                // denying when the location service is off. While not visible, the callback is not
                // answered here.
                if (mActivityVisible) {
                    mGeolocationPermissionsHandler = new GeolocationPermissionsHandler(origin, callback);
                    if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) {
                        if (GeolocationPermissionsHandler.isLocationServiceEnabled(mContext)) {
                            mGeolocationPermissionsHandler.grant();
                        } else {
                            mGeolocationPermissionsHandler.deny();
                        }
                        mGeolocationPermissionsHandler = null;
                    }
                }
            }
        });        
        
        webView.setDownloadListener(new DownloadListener() {
            @Override            
            public void onDownloadStart(String url, 
                                                      String userAgent, 
                                                      String contentDisposition,
                                                      String mimetype, 
                                                      long contentLength) {            
                // Ignored once the fragment is detached; a download waiting for write permission
                // is started from onRequestPermissionsResult.
                if (isAdded()) {
                    mDownloader = new Downloader(mContext, url, userAgent, contentDisposition, mimetype);
                    if (checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)) {
                        startDownload(); 
                    }
                }             
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // request parent layout view not to intercept touch events from child webview
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // returns false to pass touch event to webview also
                return false;
            }
        });
        
        return webView;
    }
    
    /**
     * Cancels a pending hide step. A second custom view while one is shown is answered as hidden
     * at once. Otherwise the stack is hidden, the view is added after a delay, and expansion is
     * locked until hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (mCustomViewHider != null) {
            mDelayHandler.removeCallbacks(mCustomViewHider);
            mCustomViewHider = null;
        }
        
        if (mCustomView != null) {            
            if (callback != null) {                
                callback.onCustomViewHidden();            
            }        
        } else {
            mCustomView = view;            
            mCustomViewCallback = callback;
            mWebViewStack.hide();            
            mCustomViewContainer.setVisibility(View.VISIBLE);
        
            mCustomViewShower = new Runnable() {
                @Override
                public void run() {
                    mCustomViewShower = null;
                    if (mCustomView != null) {
                        if (mWebFragmentClient != null) {
                            mWebFragmentClient.onCustomViewShown(mCustomView);
                        }
                        mCustomViewContainer.addView(mCustomView);
                    }
                }
            };
            mDelayHandler.postDelayed(mCustomViewShower, CUSTOM_VIEW_FULLSCREEN_CHANGE_DELAY);
            
            getExpansionHelper().lock();
        }
    }
    
    /**
     * Cancels a pending show step, restores the stack, removes the view, and tells the WebView's
     * callback at once. The container is hidden and the client told after a delay, and expansion
     * is unlocked.
     */
    private void hideCustomView() {
        if (mCustomViewShower != null) {
            mDelayHandler.removeCallbacks(mCustomViewShower);
            mCustomViewShower = null;
        }
        
        if (mCustomView != null) {
            mWebViewStack.show();
            mCustomViewContainer.removeView(mCustomView);
            if (mCustomViewCallback != null) {                
                mCustomViewCallback.onCustomViewHidden();            
            }
            mCustomView = null;            
            mCustomViewCallback = null;
            
            mCustomViewHider = new Runnable() {
                @Override
                public void run() {
                    mCustomViewHider = null;
                    mCustomViewContainer.setVisibility(View.GONE);
                    if (mWebFragmentClient != null) {
                        mWebFragmentClient.onCustomViewHidden();
                    }
                }
            };
            mDelayHandler.postDelayed(mCustomViewHider, CUSTOM_VIEW_FULLSCREEN_CHANGE_DELAY);
                        
            getExpansionHelper().unlock();
        }
    }
    
    private void startUrlLoadingDelayed(int delay) {
        // Loads into whichever WebView is current when the runnable runs; the network toast is
        // shown at once, before the load.
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WebView webView = mWebViewStack.getCurrentWebView();
                if (webView != null) { 
                    webView.loadUrl(mUrl);
                    mNewSessionJustStarted = true;
                }
            }
        }, delay);        
        
        notifyDataConnectionStatus();
    }
    
    /**
     * Below Android M permissions are granted at install, so the result is true. Otherwise a
     * missing permission is requested and false is returned; the answer arrives in
     * onRequestPermissionsResult with the same request code.
     */
    private boolean checkPermission(String permission, int requestCode) {
        boolean granted = false;        
        //if permission is already granted        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {            
            granted = true;        
        } else {            
            if (mContext.checkSelfPermission(permission) == 
                    PackageManager.PERMISSION_GRANTED) {            
                granted = true;            
            } else {                
                //otherwise ask the user for the permission                
                requestPermissions(new String[]{permission}, requestCode);             
            }        
        }        
        return granted;    
    }
    
    private void startDownload() {
        if (mDownloader != null) {
            mDownloader.startDownload();
        }
            
        // A WebView opened only for the download link loads no page, so it is popped here when its
        // history is empty.
        removeNewWebViewIfEmpty();
    }
    
    /**
     * The more button appears only when the menu has items to show.
     */
    private void showFuncButtons() { 
        mShareButton.setVisibility(View.VISIBLE);
        mMoreButton.setVisibility((mMoreMenu != null && mMoreMenu.shouldBeShown())? View.VISIBLE : View.GONE);
    }
    
    /**
     * Same as showFuncButtons() and also fades both buttons to the given alpha.
     */
    private void showFuncButtons(float alpha) {
        mShareButton.setVisibility(View.VISIBLE);
        mMoreButton.setVisibility((mMoreMenu != null && mMoreMenu.shouldBeShown())? View.VISIBLE : View.GONE);
        mShareButton.setAlpha(alpha);
        mMoreButton.setAlpha(alpha);
    }
    
    private void hideFuncButtons() { 
        mShareButton.setVisibility(View.GONE);
        mMoreButton.setVisibility(View.GONE);
    }
    
    private String getCurrentWebViewUrl() {     
        WebView webView = mWebViewStack.getCurrentWebView();
        return webView == null ? null : webView.getUrl();
    }
    
    private String getCurrentWebViewTitle() { 
        WebView webView = mWebViewStack.getCurrentWebView();
        return webView == null ? null : webView.getTitle();
    }
    
    private void notifyDataConnectionStatus() {
        // Checks run in order and at most one toast is shown; a Wi-Fi connection suppresses the
        // later checks.
        if (NetworkUtil.IsWifiOnlyModelAndNoDataCapable(mContext)) {
            // no data capable wifi-only model
            Toast.makeText(mContext, R.string.webviewlibrary_wifi_connection_required_and_try_again, Toast.LENGTH_SHORT).show();
        } else if (NetworkUtil.IsWifiConnected(mContext)) {
            // Do nothing! 
        } else if (NetworkUtil.IsFlightMode(mContext)) {
            Toast.makeText(mContext, R.string.webviewlibrary_unable_to_connect_to_mobile_networks_while_flight_mode_enabled, Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtil.isDataCapable(mContext)) {
            Toast.makeText(mContext, R.string.webviewlibrary_no_network_connection_mobile_data_turned_off, Toast.LENGTH_SHORT).show();
        } else if (NetworkUtil.isRoaming(mContext) && !NetworkUtil.isDataRoamingEnabled(mContext)){
            Toast.makeText(mContext, R.string.webviewlibrary_no_network_connection_data_roaming_disabled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 100 gives alpha 1.0, below 50 hides the buttons, and 50 to 89 fades them in, for example 70
     * gives (70 - 50) / 50 = 0.4. From 90 to 99 the previous state is kept.
     */
    private void controlTitleDisplay(int progress) {
        float alpha;    
                
        if(progress == 100) {            
            alpha = (progress - 50) / 50.0f; 
            showFuncButtons(alpha);                           
        } else if(progress < 50) {
            hideFuncButtons();        
        } else if(progress < 90) {            
            alpha = (progress - 50) / 50.0f;              
            showFuncButtons(alpha);        
        } 
    }
    
    private void updateButtonBg(boolean isExpansionFinish) {
        // Applies only when Utils.isShowBtnBg is true. v2 and v3 always use their fixed drawables;
        // other versions use the finished background only when isExpansionFinish is true.
        if(Utils.isShowBtnBg(mContext)) {        
            int drawable_bg_id;
            
            if(("v2".equals(mUxVersion) || "v3".equals(mUxVersion)) && mShareButton != null && mMoreButton != null) {
                mShareButton.setBackground(getActivity().getResources().getDrawable(R.drawable.accessibility_show_share_button, null));
                mMoreButton.setBackground(getActivity().getResources().getDrawable(R.drawable.accessibility_show_more_button, null));
            } else {
                if(isExpansionFinish) {
                    drawable_bg_id = R.drawable.crossapp_webview_text_action_btn_material_light;
                } else {
                    drawable_bg_id = R.drawable.crossapp_webview_text_action_btn_background_rgb;
                }
    
                if ( mShareButton != null && mMoreButton != null) {
                    mShareButton.setBackground(getActivity().getResources().getDrawable(drawable_bg_id, null));
                    mMoreButton.setBackground(getActivity().getResources().getDrawable(drawable_bg_id, null));
                }
            }
        }
    }
    
    /**
     * Returns null when there is no WebView or no snapshot could be made; the caller then leaves
     * the live WebView in place.
     */
    private View createFakeWebView(WebView webView) {    
        if(webView == null)
           return null;
        
        boolean originalDrawingCacheEnabled = webView.isDrawingCacheEnabled();        
        webView.setDrawingCacheEnabled(true);                   
        webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);  
        // The cache bitmap is copied because destroyDrawingCache releases it. The previous cache
        // flag is restored afterwards, leaving the web view's settings unchanged.
        // A web view with no size yet (not laid out) has no drawing cache; then no snapshot is made.
        Bitmap drawingCache = webView.getDrawingCache(true);
        Bitmap webViewScreenshot = drawingCache == null ? null : drawingCache.copy(Bitmap.Config.ARGB_8888, false);
        webView.destroyDrawingCache();        
        webView.setDrawingCacheEnabled(originalDrawingCacheEnabled);        
        if (webViewScreenshot == null)
            return null;
        // The snapshot view fills its parent and draws the copied bitmap as its background.
        View fakeWebView = new View(mContext);        
        fakeWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));    
        
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), webViewScreenshot);    
        fakeWebView.setBackground(bitmapDrawable);
        
        return fakeWebView;
    }
    
    private void addFakeWebView(WebView webView) {
        final View fakeWebView = createFakeWebView(webView);
        // The stack shows the snapshot only when one was made.
        if (fakeWebView != null)
            mWebViewStack.fakeWebView(fakeWebView);
    }
    
    private void setWebViewOnPauseNotWorking() {
        // Do Nothing!
    }
    
    private void showVersion() {
        // Fixed millisecond timestamp, formatted by Date.toString in the default time zone.
        long buildMillis = 1507609926738L;
        String versionName = "webview-provider-" + WEBVIEW_PROVIDER_VERSION;
        String message = "Built on " + new Date(buildMillis).toString();
        AlertDialog dialog = new AlertDialog.Builder(mContext)
            .setTitle(versionName)
            .setMessage(message)
            .create();
        dialog.show();
    }
}
