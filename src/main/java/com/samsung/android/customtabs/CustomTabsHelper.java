/*
 * Decides whether custom tabs can be used and holds constants shared with the connector and
 * CustomTabsImpl. canUseCustomTabs requires an OS newer than M, a service resolvable for
 * ACTION_CUSTOM_TABS_CONNECTION in SBROWSER_PACKAGE, and a versionCode of at least
 * SBROWSER_VERSION_CODE. As a side effect it sets the static flag that
 * CustomTabsImpl.closeCustomTabs reads to choose between sending a close broadcast and starting
 * the legacy close activity. The flag is false until canUseCustomTabs has run and found a high
 * enough version, so closing falls back to the legacy intent before that.
 */
package com.samsung.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

class CustomTabsHelper {
    private static final String LOGTAG = "CustomTabsHelper";
    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    public static final String SBROWSER_PACKAGE = "com.sec.android.app.sbrowser";
    public static final int SBROWSER_VERSION_CODE = 502000000;
    public static final int SUPPORT_BROADCAST = 504023000;
    /**
     * Process-wide; in this code it is only ever set to true and never reset.
     */
    public static boolean isSupportBroadcastForClosing = false;


    public static boolean canUseCustomTabs(Context context) {
        boolean canUse = false;

        // Any SDK level up to and including M returns false at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.i(LOGTAG, "CustomTab of Webview-Provider can be used from N OS");
            return canUse;
        } else {
            PackageManager pm = context.getPackageManager();
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(SBROWSER_PACKAGE);
            ResolveInfo info = pm.resolveService(serviceIntent, 0);
            if (info == null) {
                Log.i(LOGTAG, "SBrowser is not installed or service isn't found");
                return canUse;
            }

            try {
                PackageInfo pinfo = pm.getPackageInfo(SBROWSER_PACKAGE, 0);
                if (pinfo.versionCode < SBROWSER_VERSION_CODE) {
                    Log.i(LOGTAG, "SBrowser-5.0.20 more should be installed");
                } else {
                    // Two thresholds apply: a versionCode below SBROWSER_VERSION_CODE means
                    // unusable, a value from there up to just under SUPPORT_BROADCAST means usable
                    // with the flag left false, and SUPPORT_BROADCAST or above also sets the flag.
                    if (SUPPORT_BROADCAST <= pinfo.versionCode) {
                        isSupportBroadcastForClosing = true;
                    }
                    canUse = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOGTAG, "SBrowser is not installed or version couldn't check");
            }
        }
        return canUse;
    }

    public static boolean isSupportBroadcastForClosing() {
        return isSupportBroadcastForClosing;
    }

    public static String getEventString(int event) {
        // Maps the event ids used in CustomTabsImpl.onCustomTabsEvent to log labels; for example
        // -2 gives "CUSTOMTABS_EVENT_MINIMIZE", while an unmapped id such as 3 is returned as its
        // digits, "3".
        return event == -1 ? "CUSTOMTABS_EVENT_FIRST_TOUCH"
                : event == -2 ? "CUSTOMTABS_EVENT_MINIMIZE"
                : event == -3 ? "CUSTOMTABS_EVENT_CLOSE"
                : event == 1 ? "NAVIGATION_STARTED"
                : event == 2 ? "NAVIGATION_FINISHED" : event + "";
    }
}
