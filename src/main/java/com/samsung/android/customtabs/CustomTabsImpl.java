/*
 * Shows an in-app placeholder for a browser custom tab and drives the tab through its life. It
 * binds to the service through CustomTabsConnector, launches the tab after an open animation, and
 * shows a toolbar-height strip with a snapshot bitmap at the bottom of the window when the browser
 * reports that the tab was minimized. mStatus moves from NONE to OPENED in openAnimation, then to
 * MINIMIZED or CLOSED on browser events -2 and -3, and back to NONE through init or the close
 * animation. The host activity must forward lifecycle, back-key, save/restore and window-change
 * calls, and must place getCustomTabView into a FrameLayout before setMargins or opening.
 */
package com.samsung.android.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.android.webview.R;
import com.samsung.android.webview.WebFragment;

import java.lang.ref.WeakReference;

class CustomTabsImpl implements CustomTabsCallback, CustomTabsToolbar.OnEventListener {
    private static final String LOGTAG = "CustomTabsImpl";
    /**
     * Retry delay for doMinimize, used while the visible frame still reports zero height and after
     * window changes.
     */
    private static final int GET_VIEW_HEIGHT_DELAY = 50; // ms
    /**
     * Marker for "no status bar colour"; setStatusBarColor maps 0 to it.
     */
    private static final int INVALID_COLOR = -1;

    /**
     * Static, so only the first instance created in the process clears the saved bitmap directory.
     */
    private static boolean sIsFirstRun = true;


    private final Activity mActivity;
    private final CustomTabsConnector mConnector;
    private final BitmapFileController mBitmapFileController;
    private final AnimationDelegate mAnimationDelegate;
    private final ViewGroup mDecorView;
    private final FrameLayout mFakeCustomTabsLayout;
    private final View mFakeContentView;
    private final CustomTabsToolbar mToolbar;
    private final View mDividerTop;
    private final MinimizeHandler mMinimizeHandler;

    private String mUrl;
    private Intent mIntent;

    private int mStatusBarColor;
    private int mFullScreenMode;
    private boolean mIsLightStatusBar;
    private Bitmap mBitmap;
    private String mTitle;
    /**
     * True only after the open animation finished and the tab activity was started; back and close
     * act on OPENED only when it is true.
     */
    private boolean mAnimationEnd;
    /**
     * Records a back press made during the open animation, so that the close runs when the
     * animation ends instead of launching the tab.
     */
    private boolean mBackPressed;
    private CustomTabsClient mCustomTabsClient;
    private static enum Status {
        NONE,
        OPENED,
        MINIMIZED,
        CLOSED,
    }

    private Status mStatus;
    /**
     * Set by navigation events; minimize uses it to show the loading text instead of the last
     * title.
     */
    private boolean mIsLoading;
    /**
     * Set when open is requested before the service connects; onServiceConnected clears it and
     * replays openCustomTab.
     */
    private boolean mShouldOpen;
    /**
     * When true the tab is started with startActivityForResult (request code 0) instead of
     * startActivity.
     */
    private boolean mLaunchMode;

    public CustomTabsImpl(Activity activity) {
        Log.e(LOGTAG, "webview-provider-" + WebFragment.getVersion());

        mActivity = activity;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view has no layout params until it is added to a
        // FrameLayout; setMargins and openCustomTab cast them to FrameLayout.LayoutParams.
        mFakeCustomTabsLayout = (FrameLayout) inflater.inflate(R.layout.layout_custom_tabs, null);
        mFakeContentView = mFakeCustomTabsLayout.findViewById(R.id.fake_content_view);
        mDividerTop = mFakeCustomTabsLayout.findViewById(R.id.custom_tab_divider_top);
        mToolbar = (CustomTabsToolbar) mFakeCustomTabsLayout.findViewById(R.id.toolbar);
        mToolbar.setOnEventListener(this);

        mDecorView = (ViewGroup) mActivity.getWindow().getDecorView();
        mAnimationDelegate = new AnimationDelegate(mFakeCustomTabsLayout, mDecorView);

        mBitmapFileController = new BitmapFileController(mActivity);
        if (sIsFirstRun) {
            mBitmapFileController.clearBitmapDir();
            sIsFirstRun = false;
        }

        mConnector = new CustomTabsConnector(mActivity, this);
        // Binding starts here, so an open that arrives before the connection completes is queued
        // through mShouldOpen.
        mConnector.bindCustomTabsService();

        mMinimizeHandler = new MinimizeHandler(this);

        mStatus = Status.NONE;
        mStatusBarColor = INVALID_COLOR;
        mLaunchMode = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mConnector.unbindCustomTabsService();
    }

    /**
     * Returns true when the key was consumed. MINIMIZED closes the tab. OPENED either starts the
     * close animation, if the launch already happened, or defers the close to the end of the open
     * animation. Any other status returns false so the host handles the key.
     */
    public boolean onBackPressed() {
        boolean backPressed = true;

        if (mStatus == Status.MINIMIZED) {
            close();
        } else if (mStatus == Status.OPENED) {
            if (mAnimationEnd) {
                Log.d(LOGTAG, "AnimatonEnd :: back key is pressed");
                mStatus = Status.NONE;
                mBackPressed = false;
                mAnimationDelegate.closeAnimation();
            } else {
                mBackPressed = true;
            }
        } else {
            backPressed = false;
        }

        return backPressed;
    }

    public boolean isAnimationEnd() {
        return mAnimationEnd;
    }

    /**
     * The Bitmap itself is not put in the Bundle; when minimized with a live session it is written
     * to a file keyed by the session's hashCode and read back in onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("status", mStatus.name());
        outState.putString("title", mTitle);
        outState.putString("url", mUrl);
        outState.putParcelable("intent", mIntent);
        outState.putInt("statusbarcolor", mStatusBarColor);
        outState.putInt("fullscreenmode", mFullScreenMode);
        outState.putBoolean("launchmode", mLaunchMode);

        mConnector.onSaveInstanceState(outState);

        if (mStatus == Status.MINIMIZED && mConnector.getSession() != null) {
            mBitmapFileController.saveBitmapToFile(mBitmap, mConnector.getSession().hashCode());
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Guarded because Status.valueOf(null) throws; without a saved status, mStatus keeps its
        // constructor value NONE.
        if (savedInstanceState.getString("status") != null) {
            mStatus = Status.valueOf(savedInstanceState.getString("status"));
        }
        mTitle = savedInstanceState.getString("title");
        mUrl = savedInstanceState.getString("url");
        mIntent = savedInstanceState.getParcelable("intent");
        mStatusBarColor = savedInstanceState.getInt("statusbarcolor");
        mFullScreenMode = savedInstanceState.getInt("fullscreenmode");
        mLaunchMode = savedInstanceState.getBoolean("launchmode");

        mConnector.onRestoreInstanceState(savedInstanceState);

        // The file is deleted right after it is read, so each saved snapshot is used once.
        if (mConnector.getSession() != null) {
            mBitmap = mBitmapFileController.getBitmapFromFile(mConnector.getSession().hashCode());
            mBitmapFileController.deleteBitmapInFile(mConnector.getSession().hashCode());
        }

        if (mStatus == Status.MINIMIZED) {
            // Posted to the view's queue so minimize runs later on the UI thread rather than
            // inside the restore call; doMinimize still retries if the frame height is zero.
            mFakeCustomTabsLayout.post(new Runnable() {
                @Override
                public void run() {
                    minimize();
                }
            });
        }
    }

    public void onWindowChanged() {
        // re-layout the fake view once the new window size is available
        Log.d(LOGTAG, "onWindowChanged: " + mStatus);

        if (mStatus != Status.NONE) {
            // Fires for every status except NONE, including OPENED and CLOSED, and re-runs
            // doMinimize's size calculation after the delay.
            mMinimizeHandler.sendEmptyMessageDelayed(0, GET_VIEW_HEIGHT_DELAY);
        }
    }

    /**
     * openCustomTab reads the top and bottom margins back as the status bar and navigation bar
     * heights, so callers pass those insets here.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        Log.d(LOGTAG, "setMargins (" + left + ", " + top + ", " + right + ", " + bottom + ")");

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFakeCustomTabsLayout.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mFakeCustomTabsLayout.setLayoutParams(params);

        mFakeCustomTabsLayout.requestLayout();
    }

    public void setCustomTabClient(CustomTabsClient customTabClient) {
        mCustomTabsClient = customTabClient;
    }

    public void setStatusBarColor(int statusBarColor) {
        // Zero is treated as "not set".
        mStatusBarColor = (statusBarColor == 0) ? INVALID_COLOR : statusBarColor;
    }

    public void setFullScreenMode(int fullScreenMode) {
        mFullScreenMode = fullScreenMode;
    }

    public void setLaunchMode(boolean launchMode) {
        mLaunchMode = launchMode;
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public View getCustomTabView() {
        return mFakeCustomTabsLayout;
    }

    private void hideFakeView() {
        mFakeCustomTabsLayout.setVisibility(View.GONE);
        mFakeContentView.setVisibility(View.GONE);
    }

    private void showFakeView() {
        mFakeCustomTabsLayout.setVisibility(View.VISIBLE);
        mFakeContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to NONE, clears the snapshot background, hides the placeholder and deletes any saved
     * snapshot file; mAnimationEnd and mBackPressed are left unchanged.
     */
    private void init() {
        mTitle = null;
        mUrl = null;
        mStatus = Status.NONE;
        mIntent = null;

        setBitmap(null);
        mFakeContentView.setBackground(new BitmapDrawable(mActivity.getResources(), mBitmap));

        hideFakeView();

        if (mConnector.getSession() != null) {
            mBitmapFileController.deleteBitmapInFile(mConnector.getSession().hashCode());
        }
    }

    /**
     * NONE opens fresh, MINIMIZED with the same URL reopens, and anything else builds a new-open
     * intent; for example, when minimized on "a", open("a") reopens while open("b") replaces the
     * tab.
     */
    public void open(String url, Intent intent) {
        boolean isReopen = false;
        // Compared before mUrl is overwritten below, otherwise the URL would always match.
        if (mStatus == Status.MINIMIZED && mUrl != null && mUrl.equals(url)) {
            isReopen = true;
        }

        mUrl = url;
        mIntent = intent;
        // Records whether the host uses light status bar icons, so the intent builders can pass
        // that along.
        mIsLightStatusBar = (mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;

        if (mStatus == Status.NONE) {
            openCustomTab();
        } else if (isReopen) {
            reopenCustomTab();
        } else {
            newOpenCustomTab();
        }
    }

    private void openCustomTab() {
        // mUrl and mIntent are already stored by open, so the replay from onServiceConnected needs
        // no arguments.
        if (!mConnector.isConnected()) {
            mShouldOpen = true;
            return;
        }

        Log.d(LOGTAG, "openCustomTab is called");

        mToolbar.setTitle(mActivity.getString(R.string.webviewlibrary_loading_page));

        Rect rect = new Rect();
        mDecorView.getGlobalVisibleRect(rect);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFakeCustomTabsLayout.getLayoutParams();
        int statusBarHeight = params.topMargin;
        int navigationBarHeight = params.bottomMargin;
        // Places the layout just below the visible area; for example, a 2000 px rect with margins
        // of 60 and 120 gives translationY 1820.
        mFakeCustomTabsLayout.setTranslationY(rect.height() - statusBarHeight - navigationBarHeight);

        final Intent customTabIntent =
                CustomTabsIntentBuilder.makeOpenIntent(
                        mConnector.getSession(),
                        mUrl,
                        mIntent,
                        mStatusBarColor,
                        mFullScreenMode,
                        mIsLightStatusBar,
                        mLaunchMode);

        openAnimation(customTabIntent);
    }

    @Override
    public void reopenCustomTab() {
        Log.d(LOGTAG, "reopenCustomTab is called");

        final Intent customTabIntent =
                CustomTabsIntentBuilder.makeReopenIntent(
                        mConnector.getSession(),
                        mUrl,
                        mIntent,
                        mStatusBarColor,
                        mFullScreenMode,
                        mIsLightStatusBar,
                        mLaunchMode);

        openAnimation(customTabIntent);
    }

    private void newOpenCustomTab() {
        Log.d(LOGTAG, "newOpenCustomTab is called");

        mToolbar.setTitle(mActivity.getString(R.string.webviewlibrary_loading_page));
        setBitmap(null);
        mFakeContentView.setBackground(new BitmapDrawable(mActivity.getResources(), mBitmap));

        final Intent customTabIntent =
                CustomTabsIntentBuilder.makeNewOpenIntent(
                        mConnector.getSession(),
                        mUrl,
                        mIntent,
                        mStatusBarColor,
                        mFullScreenMode,
                        mIsLightStatusBar,
                        mLaunchMode);

        openAnimation(customTabIntent);
    }

    /**
     * mStatus becomes OPENED before the animation starts, so back presses during it take the
     * OPENED branch and are deferred through mBackPressed.
     */
    private void openAnimation(final Intent customTabIntent) {
        mStatus = Status.OPENED;
        mAnimationEnd = false;

        mToolbar.setTouchBlock(true);
        mDividerTop.setVisibility(View.INVISIBLE);

        mAnimationDelegate.openAnimation(new AnimationDelegate.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // A back press made during the animation cancels the launch and plays the close
                // animation instead.
                if (mBackPressed) {
                    Log.d(LOGTAG, "openAnimation :: back key is pressed");

                    mStatus = Status.NONE;
                    mBackPressed = false;
                    mAnimationDelegate.closeAnimation();
                } else {
                    if (mLaunchMode) {
                        mActivity.startActivityForResult(customTabIntent, 0);
                    } else {
                        mActivity.startActivity(customTabIntent);
                    }
                    // Suppresses the activity transition because the open animation has already
                    // played.
                    mActivity.overridePendingTransition(0, 0);
                    mAnimationEnd = true;
                }
            }
        });
    }

    @Override
    public void minimizeAnimation() {
        mAnimationDelegate.minimizeAnimation();
    }

    /**
     * Restores the toolbar, shows the snapshot as the content background, makes the placeholder
     * visible, then sizes it in doMinimize.
     */
    private void minimize() {
        Log.d(LOGTAG, "minimize");

        mDividerTop.setVisibility(View.VISIBLE);

        mToolbar.setTitle(mIsLoading ? mActivity.getString(R.string.webviewlibrary_loading_page) : mTitle);
        mToolbar.setOptionsAlpha(0f);
        mToolbar.setTouchBlock(false);

        mFakeContentView.setBackground(new BitmapDrawable(mActivity.getResources(), mBitmap));
        showFakeView();
        doMinimize();
    }

    /**
     * A zero-height visible frame means sizes are not available yet, so it reschedules itself
     * every GET_VIEW_HEIGHT_DELAY ms with no retry limit. Otherwise the content view takes the
     * full frame height and the outer layout shrinks to the toolbar height, moved so that its
     * bottom meets the frame bottom; for example, a 1800 px frame and a 150 px toolbar give
     * translationY 1650.
     */
    private void doMinimize() {
        Rect rect = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(rect);
        if (rect.height() == 0) {
            mMinimizeHandler.sendEmptyMessageDelayed(0, GET_VIEW_HEIGHT_DELAY);
        } else {
            Log.d(LOGTAG, "doMinimize :: setTranslationY(" + rect.height() + "-" + mToolbar.getHeight() + ")");

            ViewGroup.LayoutParams params = mFakeContentView.getLayoutParams();
            params.height = rect.height();
            mFakeContentView.setLayoutParams(params);

            params = mFakeCustomTabsLayout.getLayoutParams();
            params.height = mToolbar.getHeight();
            mFakeCustomTabsLayout.setLayoutParams(params);
            mFakeCustomTabsLayout.setTranslationY(rect.height() - mToolbar.getHeight());
        }
    }

    @Override
    public void close() {
        Log.d(LOGTAG, "close :: mStatus : " + mStatus);
        if (mStatus == Status.MINIMIZED) {
            closeCustomTabs();

            if (mCustomTabsClient != null) {
                mCustomTabsClient.onClose();
            }
        } else {
            if (mAnimationEnd) {
                mStatus = Status.NONE;
                mBackPressed = false;
                mAnimationDelegate.closeAnimation();
            }
        }
    }

    /**
     * For OPENED or MINIMIZED, local state is reset first and the browser is then told to close.
     * For CLOSED, the browser already closed itself, so only init runs. For NONE nothing happens.
     */
    public void closeCustomTabs() {
        Log.d(LOGTAG, "closeCustomTabs :: mStatus : " + mStatus);

        if (mStatus == Status.MINIMIZED || mStatus == Status.OPENED) {
            init();

            // The flag is set only by CustomTabsHelper.canUseCustomTabs, so without that call the
            // legacy activity intent is used.
            if (CustomTabsHelper.isSupportBroadcastForClosing()) {
                final Intent customTabIntent =
                        CustomTabsIntentBuilder.makeCloseIntent(mConnector.getSession());
                mActivity.sendBroadcast(customTabIntent);
            } else {
                final Intent customTabIntent =
                        CustomTabsIntentBuilder.makeCloseIntentLegacy(mConnector.getSession());
                mActivity.startActivity(customTabIntent);
                mActivity.overridePendingTransition(0, 0);
            }
        } else if (mStatus == Status.CLOSED) {
            init();
        }
    }

    public void showMinimizedCustomTabs() {
        Log.d(LOGTAG, "showMinimizedCustomTabs :: mStatus :" + mStatus);

        if (mStatus == Status.MINIMIZED) {
            showFakeView();
        }
    }

    public void hideMinimizedCustomTabs() {
        Log.d(LOGTAG, "hideMinimizedCustomTabs :: mStatus :" + mStatus);

        if (mStatus == Status.MINIMIZED) {
            hideFakeView();
        }
    }

    @Override
    public void onServiceConnected() {
        if (mShouldOpen) {
            mShouldOpen = false;
            openCustomTab();
        }
    }

    @Override
    public void onCustomTabsEvent(int eventId, Bundle bundle) {
        Log.d(LOGTAG, "onCustomTabsEvent :: " + CustomTabsHelper.getEventString(eventId));
        switch (eventId) {
            case -2: // minimize
                // Set before minimize so later save, back and close calls see MINIMIZED.
                mStatus = Status.MINIMIZED;

                mTitle = bundle.getString("Title");
                setBitmap((Bitmap) bundle.getParcelable("ContentImage"));
                minimize();

                if (mCustomTabsClient != null) {
                    mCustomTabsClient.onMinimized();
                }
                break;
            case -3: // close
                // Set to CLOSED so that closeCustomTabs only resets local state and does not send
                // a close back to the browser.
                mStatus = Status.CLOSED;
                closeCustomTabs();

                if (mCustomTabsClient != null) {
                    mCustomTabsClient.onClose();
                }
                break;
            case -1: // first touch
                // Only hides the placeholder; mStatus is unchanged, so showMinimizedCustomTabs can
                // show it again.
                hideFakeView();
                break;
            case 1: // navigation started
                // Keeps the previous URL if the bundle has no "Url" key.
                mUrl = bundle.getString("Url", mUrl);
                mIsLoading = true;
                break;
            case 2: // navigation finished
                mIsLoading = false;
                mTitle = bundle.getString("Title");
                mToolbar.setTitle(mTitle);
                break;
            case 3: // navigation failed
                mIsLoading = false;
                mTitle = "loading fail";
                mToolbar.setTitle(mTitle);
                break;
        }
    }

    /**
     * Static, holding only a weak reference, so delayed messages do not keep the instance alive; a
     * message that arrives after collection does nothing. Messages run on the looper of the thread
     * that created it.
     */
    static class MinimizeHandler extends Handler {
        private final WeakReference<CustomTabsImpl> mCustomTabsImplWeakReference;

        public MinimizeHandler(CustomTabsImpl customTabsImplReference) {
            mCustomTabsImplWeakReference = new WeakReference<CustomTabsImpl>(customTabsImplReference);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomTabsImpl customTabsImpl = mCustomTabsImplWeakReference.get();
            if (customTabsImpl != null) {
                // The message content is ignored; doMinimize reschedules itself through this
                // handler if the height is still zero.
                customTabsImpl.doMinimize();
            }
        }
    }
}
