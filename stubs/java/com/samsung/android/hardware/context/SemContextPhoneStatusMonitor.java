package com.samsung.android.hardware.context;

/**
 * Stands in for the vendor framework's SemContextPhoneStatusMonitor (sensor-hub context service):
 * the phone status data of a TYPE_PHONE_STATUS_MONITOR event.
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
