/*
 * Reads a boolean feature flag through one of two platform feature classes, chosen at class load
 * by SplFeature.isSemAvailable. The static block resolves getEnableStatus, getBoolean and
 * getInstance on the chosen class. It then calls the static getInstance to get the object that
 * every later query runs against.
 */
package com.samsung.android.webview.reflection;

import android.util.Log;

public class SplFloatingFeature extends ReflectBase {
    private static final String TAG = "SplFloatingFeature";
    private static ReflectMethod.B sGetEnableStatus;
    private static ReflectMethod.B sGetBoolean;
    private static ReflectMethod.O sGetInstance;
    private static SplFloatingFeature sInstance;
    private static boolean sSemChosen;

    static {
        Class wrapped;

        sSemChosen = SplFeature.isSemAvailable();
        if (sSemChosen) {
            wrapped = ReflectBase.classForName("com.samsung.android.feature.SemFloatingFeature");
        }
        else {
            wrapped = ReflectBase.classForName("com.samsung.android.feature.FloatingFeature");
        }

        sGetEnableStatus = new ReflectMethod.B(wrapped, "getEnableStatus", String.class);
        sGetBoolean = new ReflectMethod.B(wrapped, "getBoolean", String.class);
        sGetInstance = new ReflectMethod.O(wrapped, "getInstance");

        try {
            // If getInstance is missing or fails, sInstance stays null and the error is only
            // logged, so class loading still completes.
            sInstance = new SplFloatingFeature(sGetInstance.invoke(ReflectBase.STATIC));
        } catch (FallbackException e) {
            Log.e(TAG, "Cannot create FloatingFeature instatnce: " + e.getMessage());
        }
    }

    private SplFloatingFeature(Object instance) throws FallbackException {
        super(instance);
    }

    public static boolean getEnableStatus(String feature) throws FallbackException {
        if (sSemChosen) {
            // The SEM class is queried through getBoolean and the other class through
            // getEnableStatus. Both take the feature name, and the Boolean result is unboxed on
            // return.
            return sGetBoolean.invoke(sInstance, feature);
        }
        else {
            return sGetEnableStatus.invoke(sInstance, feature);
        }
    }
}
