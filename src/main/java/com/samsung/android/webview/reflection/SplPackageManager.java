/*
 * Holds the PackageManager feature-name string for hovering UI. It is read once at class load from
 * a static field whose name depends on SplFeature.isSemAvailable, so a later change in that answer
 * is not picked up.
 */
package com.samsung.android.webview.reflection;

import android.content.pm.PackageManager;

public class SplPackageManager {
    public static String FEATURE_HOVERING_UI;

    static {
        Class<PackageManager> baseClass = PackageManager.class;

        if (SplFeature.isSemAvailable()) {
            FEATURE_HOVERING_UI = ReflectField.getString(baseClass, "SEM_FEATURE_HOVERING_UI", null);
        }
        else {
            FEATURE_HOVERING_UI = ReflectField.getString(baseClass, "FEATURE_HOVERING_UI", null);

        }
    }

    private SplPackageManager() {
    }
}
