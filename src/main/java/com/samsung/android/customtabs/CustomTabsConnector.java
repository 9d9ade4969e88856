/*
 * Manages the binding to the custom tabs service in the package named by
 * CustomTabsHelper.SBROWSER_PACKAGE, and owns the one CustomTabsSession used with it.
 * bindCustomTabsService starts the bind. onServiceConnected then creates a session if none exists
 * and notifies the callback, which lets the callback run an open that was waiting for the
 * connection. The session binder can be stored in a Bundle and restored, so a recreated activity
 * reuses it instead of requesting a new one. unbindCustomTabsService clears all state and acts
 * only after a bind succeeded.
 */
package com.samsung.android.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.support.v4.app.BundleCompat;
import android.util.Log;

class CustomTabsConnector implements ServiceConnection {
    private static final String LOGTAG = "CustomTabsConnector";
    private Context mContext;
    private CustomTabsCallback mCallback;
    /**
     * True from onServiceConnected until onServiceDisconnected or unbindCustomTabsService.
     */
    private boolean mIsConnected;
    /**
     * True from a successful bindService call until unbind; it stays true across a disconnect, so
     * the unbind still happens.
     */
    private boolean mIsBound;
    private CustomTabsSession mSession;

    public CustomTabsConnector(Context context, CustomTabsCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void onSaveInstanceState(Bundle outState) {
        BundleCompat.putBinder(outState, "session", mSession);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Any Throwable here, such as a failed cast, is only logged, and mSession keeps its
            // previous value.
            mSession = (CustomTabsSession) ICustomTabsCallback.Stub.asInterface(
                    BundleCompat.getBinder(savedInstanceState, "session"));
            if (mSession != null) {
                // Points the restored session at this connector's callback, so events reach the
                // current owner.
                mSession.setCustomTabsCallback(mCallback);
            }
        } catch (Throwable e) {
            Log.e(LOGTAG, "getBinder failed on bundle " + savedInstanceState);
        }
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public CustomTabsSession getSession() {
        return mSession;
    }

    public void bindCustomTabsService() {
        if (!mIsConnected) {
            Log.d(LOGTAG, "bindCustomTabsService is called");

            Intent intent = new Intent(CustomTabsHelper.ACTION_CUSTOM_TABS_CONNECTION);
            intent.setPackage(CustomTabsHelper.SBROWSER_PACKAGE);
            // BIND_AUTO_CREATE starts the service if needed, and BIND_WAIVE_PRIORITY keeps the
            // client's priority from being applied to the service; mIsBound is set only when
            // bindService returns true.
            if (mContext.bindService(intent, this,
                    Context.BIND_WAIVE_PRIORITY
                            | Context.BIND_AUTO_CREATE)) {
                mIsBound = true;
            }
        }
    }

    public void unbindCustomTabsService() {
        // Unbinding happens whenever a bind succeeded, even if the service has not connected yet
        // or has disconnected since.
        if (!mIsBound) {
            Log.w(LOGTAG, "service didn't connect");
            return;
        }

        if (mSession != null) {
            mSession.clear();
        }

        mIsConnected = false;
        mIsBound = false;
        mSession = null;

        Log.d(LOGTAG, "unbindCustomTabsService is called");
        mContext.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mIsConnected = true;

        ICustomTabsService customTabsService = ICustomTabsService.Stub.asInterface(service);

        // A session restored from a saved Bundle is kept, not replaced.
        if (mSession == null) {
            mSession = newSession(customTabsService, mCallback);
        }

        mCallback.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(LOGTAG, "onServiceDisconnected is called");
        mIsConnected = false;
        // Only the session is dropped, so a later reconnect creates a fresh one through
        // onServiceConnected.
        mSession = null;
    }

    /**
     * Returns null when the service refuses the session or the remote call throws, so getSession
     * can then be null for the intent builders.
     */
    private CustomTabsSession newSession(ICustomTabsService service, CustomTabsCallback callback) {
        CustomTabsSession session = new CustomTabsSession(callback);
        try {
            if (service.newSession(session)) {
                return session;
            } else {
                Log.w(LOGTAG, "newSession is failed");
                return null;
            }
        } catch (RemoteException e) {
            return null;
        }
    }
}
