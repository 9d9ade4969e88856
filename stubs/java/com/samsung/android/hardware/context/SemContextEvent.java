package com.samsung.android.hardware.context;

/**
 * Stands in for the vendor framework's SemContextEvent (sensor-hub context service): one event,
 * its context type in the public field semContext and the phone status data where it has any.
 */
public class SemContextEvent {
    public SemContext semContext;

    private final SemContextPhoneStatusMonitor mPhoneStatusMonitor;

    public SemContextEvent(SemContext context, SemContextPhoneStatusMonitor phoneStatusMonitor) {
        semContext = context;
        mPhoneStatusMonitor = phoneStatusMonitor;
    }

    public SemContextPhoneStatusMonitor getPhoneStatusMonitorContext() {
        return mPhoneStatusMonitor;
    }
}
