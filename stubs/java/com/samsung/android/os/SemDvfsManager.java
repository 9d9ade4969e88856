package com.samsung.android.os;

import android.content.Context;

/**
 * Stands in for the vendor framework's SemDvfsManager (CPU frequency / core count boost). Plain
 * Android gives an app no hold on the CPU governor, so this does nothing visible: it offers no
 * frequency table (null, which the callers take as "not supported"), and setting a value,
 * acquiring and releasing have no effect.
 */
public class SemDvfsManager {
    private SemDvfsManager() {
    }

    public static SemDvfsManager createInstance(Context context, String name, int type) {
        return new SemDvfsManager();
    }

    public int[] getSupportedFrequency() {
        return null;
    }

    public int[] getSupportedFrequencyForSsrm() {
        return null;
    }

    public void setDvfsValue(int value) {
    }

    public void acquire(int timeoutMillis) {
    }

    public void release() {
    }
}
