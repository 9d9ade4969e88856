/*
 * Stand-in for the browser's custom tabs service (Samsung Internet, package
 * com.sec.android.app.sbrowser, action android.support.customtabs.action.CustomTabsService), which
 * CustomTabsConnector binds. It grants every session asked for and records it, with the pages it
 * is asked to open: the library opens a page by starting ACTION_VIEW in the browser package with
 * the session binder under android.support.customtabs.extra.SESSION; opened(intent) takes such an
 * intent as the browser would and records its page for that session. sendEvent hands a tab event
 * back to the sessions as the browser does (1 navigation started, 2 finished, -2 minimized,
 * -3 closed).
 *
 * install(application) makes Robolectric bind it for the connector's intent and registers the
 * browser package (at a version that closes tabs by broadcast) with the service, so that
 * CustomTabs.canUseCustomTabs is true.
 */
package com.samsung.android.customtabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.support.v4.app.BundleCompat;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StandInBrowserService extends Service {
    public static final String PACKAGE = "com.sec.android.app.sbrowser";
    public static final String ACTION = "android.support.customtabs.action.CustomTabsService";
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    private final List<ICustomTabsCallback> mSessions = new ArrayList<>();
    private final List<String> mOpened = new ArrayList<>();

    private final ICustomTabsService.Stub mBinder = new ICustomTabsService.Stub() {
        @Override
        public boolean warmup(long flags) {
            return true;
        }

        @Override
        public boolean newSession(ICustomTabsCallback callback) {
            mSessions.add(callback);
            return true;
        }

        @Override
        public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
            return false;
        }

        @Override
        public Bundle extraCommand(String commandName, Bundle args) {
            return null;
        }

        @Override
        public boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) {
            return false;
        }

        @Override
        public boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri postMessageOrigin) {
            return false;
        }

        @Override
        public int postMessage(ICustomTabsCallback callback, String message, Bundle extras) {
            return -1;
        }

        @Override
        public boolean validateRelationship(ICustomTabsCallback callback, int relation, Uri origin, Bundle extras) {
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static StandInBrowserService install(Application application) {
        StandInBrowserService service = Robolectric.setupService(StandInBrowserService.class);
        ComponentName component = new ComponentName(PACKAGE, StandInBrowserService.class.getName());

        PackageInfo browser = new PackageInfo();
        browser.packageName = PACKAGE;
        browser.versionCode = 504023000;
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(browser);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));

        Intent bind = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        return service;
    }

    /** Takes an ACTION_VIEW intent for the browser; records its page when it names a granted session. */
    public boolean opened(Intent intent) {
        IBinder session = intent.getExtras() == null ? null : BundleCompat.getBinder(intent.getExtras(), EXTRA_SESSION);
        for (ICustomTabsCallback callback : mSessions) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && PACKAGE.equals(intent.getPackage())
                    && callback.asBinder() == session) {
                mOpened.add(intent.getDataString());
                return true;
            }
        }
        return false;
    }

    public List<String> openedPages() {
        return mOpened;
    }

    public void sendEvent(int event, Bundle extras) throws RemoteException {
        for (ICustomTabsCallback callback : mSessions) {
            callback.onNavigationEvent(event, extras);
        }
    }
}
