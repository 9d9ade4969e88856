/*
 * Keeps a stack of WebViews as children of one container, with the last child on top. Besides the
 * attached views, it tracks one detached (unadded) web view, which still counts as the top entry.
 * It also tracks an optional fake view that can sit above the real ones as a placeholder while the
 * top web view is detached. The counting and indexing methods merge these three sources. Adding
 * and removing pause or resume the neighbouring view and notify the listener.
 */
package com.samsung.android.webview;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewStack {
    public interface WebViewStackChangeListener {
        void onWebViewAdded(WebView newWebView);
        void onWebViewRemoved(WebView removedWebView);
    }

    private ViewGroup mWebViewGroup;
    /**
     * Web view removed from the container but still treated as the top of the stack by the count,
     * index and current-view methods.
     */
    private WebView mUnaddedWebView;
    private Handler mDelayHandler;
    /**
     * Placeholder view; a non-null reference means faking is in progress, even after the view has
     * been detached.
     */
    private View mFakeWebView;
    /**
     * Pending delayed removal posted by unfakeWebViewDelayed; null when none is scheduled.
     */
    private Runnable mFakeWebViewRemover;
    private WebViewStackChangeListener mWebViewStackChangeListener;

    public WebViewStack(@NonNull ViewGroup container, int webViewContainerViewId) {
        mWebViewGroup = (ViewGroup) container.findViewById(webViewContainerViewId);
        // A Handler built this way is bound to the constructing thread's looper, so the delayed
        // fake-view removal runs on that thread.
        mDelayHandler = new Handler();
    }

    public void setWebViewStackChangeListener(WebViewStackChangeListener listener) {
        mWebViewStackChangeListener = listener;
    }

    /**
     * The unadded view wins over attached ones; otherwise the search runs from the top child down
     * and skips the fake view or any other non-WebView child.
     */
    public WebView getCurrentWebView() {
        if (mWebViewGroup == null) {
            return null;
        } else if (mUnaddedWebView != null) {
            return mUnaddedWebView;
        }

        for (int i = mWebViewGroup.getChildCount(); --i >= 0;) {
            View child = mWebViewGroup.getChildAt(i);

            if (child instanceof WebView) {
                return (WebView) child;
            }
        }

        return null;
    }

    public int getWebViewCount() {
        if (mWebViewGroup == null) {
            return 0;
        }

        int childCount = mWebViewGroup.getChildCount();

        // The topmost child may be the fake web view rather than a real one
        if (childCount > 0 && !(mWebViewGroup.getChildAt(childCount - 1) instanceof WebView)) {
            --childCount;
        }

        // An unadded view counts as one extra entry on top; for example, children A, B and fake
        // plus unadded C give 3 - 1 + 1 = 3.
        if (mUnaddedWebView != null) {
            ++childCount;
        }

        return childCount;
    }

    public WebView getWebViewAt(int index) {
        if (mWebViewGroup == null) {
            return null;
        }

        int size = getWebViewCount();

        if (index < 0 || index >= size) {
            return null;
        }


        // The top index maps to the unadded view and each lower index is the container child at
        // the same position, so with A and B attached and C unadded, index 2 is C and index 1 is
        // B.
        if (index == size - 1 && mUnaddedWebView != null) {
            return mUnaddedWebView;
        }

        View child = mWebViewGroup.getChildAt(index);

        return child instanceof WebView ? (WebView) child : null;
    }

    /**
     * Pauses the previous top before attaching the new view as the last child, then tells the
     * listener.
     */
    public WebView addWebView(@NonNull WebView newWebView) {
        if (newWebView == null) {
            return null;
        }

        WebView currentWebView = getCurrentWebView();

        if (currentWebView != null) {
            currentWebView.onPause();
        }

        mWebViewGroup.addView(newWebView);

        if (mWebViewStackChangeListener != null) {
            mWebViewStackChangeListener.onWebViewAdded(newWebView);
        }

        return newWebView;
    }

    public void removeWebView() {
        if (mWebViewGroup == null) {
            return;
        }

        int size = getWebViewCount();

        // The view below the top is resumed before the top one goes, so it is already running when
        // it becomes current.
        if (size > 1) {
            WebView prevWebView = getWebViewAt(size - 2);
            if (prevWebView != null) {
                prevWebView.onResume();
            }
        }

        if (size > 0) {
            WebView removedWebView = getWebViewAt(size - 1);
            // An unadded top only needs its reference cleared, since it is not in the container;
            // in both branches the removed view is not destroyed here.
            if (removedWebView == mUnaddedWebView) {
                mUnaddedWebView = null;
            } else {
                mWebViewGroup.removeView(removedWebView);
            }

            if (mWebViewStackChangeListener != null) {
                mWebViewStackChangeListener.onWebViewRemoved(removedWebView);
            }
        }
    }

    /**
     * Ignores null and the view that is already unadded; a different unadded view held earlier is
     * replaced by this one.
     */
    public void unaddWebView(WebView webView) {
        if (webView == null || webView == mUnaddedWebView) {
            return;
        }

        mUnaddedWebView = webView;
        mWebViewGroup.removeView(webView);
    }

    public WebView restoreUnaddedWebView() {
        if (mUnaddedWebView == null) {
            return null;
        }

        WebView unaddedWebView = mUnaddedWebView;

        // Re-attaches the view as the last child, so it stays on top.
        mWebViewGroup.addView(mUnaddedWebView);
        mUnaddedWebView = null;

        return unaddedWebView;
    }

    public boolean unaddedWebViewExists() {
        return mUnaddedWebView != null;
    }

    public void fakeWebView() {
        fakeWebView(null);
    }

    /**
     * A pending delayed removal is cancelled and run at once, which detaches and forgets the old
     * fake before a new one is set up.
     */
    public void fakeWebView(@Nullable View customFakeWebView) {
        if (mFakeWebViewRemover != null) {
            mDelayHandler.removeCallbacks(mFakeWebViewRemover);
            mFakeWebViewRemover.run();
        }

        if (customFakeWebView != null) {
            mFakeWebView = customFakeWebView;
        }

        // Without a custom view this reuses a fake view kept from an earlier call, and does
        // nothing if none is held. After the placeholder is attached, the top WebView is unadded,
        // so the placeholder shows while the real view still counts as current.
        if (mFakeWebView != null) {
            if (mFakeWebView.getParent() != mWebViewGroup) {
                mWebViewGroup.addView(mFakeWebView);
            }
            unaddWebView(getCurrentWebView());
        }
    }

    /**
     * Detaches the placeholder but keeps the reference, so fakingWebView stays true and a later
     * fakeWebView() can reuse it.
     */
    public void unfakeWebView() {
        if (mFakeWebView != null) {
            mWebViewGroup.removeView(mFakeWebView);
        }
    }

    /**
     * Expects a fake view to be held; it is raised above the other children, then removed and
     * forgotten after delayMillis.
     */
    public void unfakeWebViewDelayed(long delayMillis) {
        mFakeWebView.bringToFront();

        mFakeWebViewRemover = new Runnable() {
            @Override
            public void run() {
                if (mFakeWebView != null) {
                    mWebViewGroup.removeView(mFakeWebView);
                    mFakeWebView = null;
                }

                mFakeWebViewRemover = null;
            }
        };

        mDelayHandler.postDelayed(mFakeWebViewRemover, delayMillis);
    }

    public boolean fakingWebView() {
        return mFakeWebView != null;
    }

    /**
     * Only drops the reference; a placeholder still in the container stays attached.
     */
    public void cancelFakingWebView() {
        mFakeWebView = null;
    }

    public void hide() {
        mWebViewGroup.setVisibility(View.GONE);
    }

    public void show() {
        mWebViewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Without an unadded view, the top child is kept and every child below it is removed; with
     * one, all children go, since the unadded view is current. For example, children A, B and C
     * with no unadded view leave only C.
     */
    public void removeAllExceptCurrentWebView() {
        int count = mWebViewGroup.getChildCount();

        if (mUnaddedWebView == null) {
            --count;
        }

        for (int i = count; --i >= 0;) {
            View child = mWebViewGroup.getChildAt(i);

            mWebViewGroup.removeView(child);

            // Only WebView children are destroyed; a removed fake view is just detached.
            if (child instanceof WebView) {
                ((WebView) child).destroy();
            }
        }
    }
}
