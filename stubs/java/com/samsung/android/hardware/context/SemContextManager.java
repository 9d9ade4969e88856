package com.samsung.android.hardware.context;

/**
 * Stands in for the vendor framework's SemContextManager (sensor-hub context service, system
 * service "scontext"). Plain Android has no sensor hub, so the service is never there and the app
 * only names this type.
 */
public class SemContextManager {
}
