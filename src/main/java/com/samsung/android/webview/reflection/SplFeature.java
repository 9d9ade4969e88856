/*
 * Answers once per process whether the device reports the system feature named by
 * FEATURE_SEM_SUPPORT; the other Spl classes use this answer to pick method and field names.
 * setApplicationContext must be called before those classes first load, or they keep the non-SEM
 * names.
 */
package com.samsung.android.webview.reflection;

import android.content.Context;
import android.content.pm.PackageManager;

public class SplFeature {
    public static Class baseClass = PackageManager.class;
    public static final String FEATURE_SEM_SUPPORT =
            ReflectField.getString(baseClass, "SEM_FEATURE_SAMSUNG_EXPERIENCE_MOBILE", null);
    private static Context sApplicationContext = null;
    private static Boolean sSupportSem = null;

    private SplFeature() {

    }

    public static void setApplicationContext(Context applicationContext) {
        sApplicationContext = applicationContext;
    }

    public static boolean isSemAvailable() {
        // Without a context this returns false but caches nothing, so a later call made after
        // setApplicationContext can still return true.
        if (sApplicationContext == null) return false;

        if (sSupportSem == null) {
            sSupportSem = sApplicationContext.getPackageManager().hasSystemFeature(FEATURE_SEM_SUPPORT);
        }

        return sSupportSem;
    }
}
