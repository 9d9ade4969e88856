/*
 * Adapts a CustomTabsCallback to the binder callback interface, which the intent builder passes as
 * the session. Navigation events are re-posted to the main looper's Handler. clear() detaches both
 * the callback and the handler. The other callbacks from the interface are accepted and ignored.
 */
package com.samsung.android.customtabs;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

/**
 * Callback binder that forwards navigation events to the
 * {@link CustomTabsCallback} on the main looper.
 */
class CustomTabsSession extends ICustomTabsCallback.Stub {

    /**
     * Replaceable through setCustomTabsCallback, and set to null by clear().
     */
    private CustomTabsCallback mCallback;
    private Handler mHandler;

    public CustomTabsSession(CustomTabsCallback callback) {
        mHandler = new Handler(Looper.getMainLooper());
        setCustomTabsCallback(callback);
    }

    public void setCustomTabsCallback(CustomTabsCallback callback) {
        mCallback = callback;
    }

    /**
     * Drops the callback and handler so that no further events are delivered.
     */
    public void clear() {
        mCallback = null;
        mHandler = null;
    }

    @Override
    public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
        // The handler is read into a local once, so a clear() from another thread between the null
        // check and post() cannot cause a null dereference.
        final Handler handler = mHandler;
        if (mCallback != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is checked again when the runnable runs, because clear() may
                    // have happened after the post; such queued events are then dropped.
                    if (mCallback != null) {
                        mCallback.onCustomTabsEvent(navigationEvent, extras);
                    }
                }
            });
        }
    }

    /**
     * These callbacks have no effect here.
     */
    @Override
    public synchronized void onMessageChannelReady(Bundle extras) {
    }

    @Override
    public void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras) {
    }

    @Override
    public synchronized void onPostMessage(String message, Bundle extras) {
    }

    @Override
    public void extraCallback(String callbackName, Bundle args) throws RemoteException {
    }
}
