package com.samsung.android.feature;

/**
 * Stands in for the vendor framework's SemFloatingFeature (device feature flags read from the
 * floating feature XML). Plain Android has no such file, so every flag answers its default:
 * false.
 */
public class SemFloatingFeature {
    private static SemFloatingFeature sInstance;

    private SemFloatingFeature() {
    }

    public static synchronized SemFloatingFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SemFloatingFeature();
        }
        return sInstance;
    }

    public boolean getBoolean(String tag) {
        return false;
    }
}
