package com.samsung.android.feature;

/**
 * Stands in for the vendor framework's SemGateConfig (the factory "GATE" test-log switch). Plain
 * Android has no gate, so it is off.
 */
public class SemGateConfig {
    private SemGateConfig() {
    }

    public static boolean isGateEnabled() {
        return false;
    }
}
