package com.samsung.android.hardware.context;

/**
 * Stands in for the vendor framework's SemContextListener (sensor-hub context service): the
 * callback the service delivers its events to.
 */
public interface SemContextListener {
    void onSemContextChanged(SemContextEvent event);
}
