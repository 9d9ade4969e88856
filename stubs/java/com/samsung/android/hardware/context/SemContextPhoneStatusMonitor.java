package com.samsung.android.hardware.context;

/**
 * Stands in for the vendor framework's SemContextPhoneStatusMonitor (sensor-hub context service):
 * the phone status data of a phone status monitor event (context type 42).
 */
public class SemContextPhoneStatusMonitor {
    private final int mProximity;

    public SemContextPhoneStatusMonitor(int proximity) {
        mProximity = proximity;
    }

    public int getProximity() {
        return mProximity;
    }
}
