package com.samsung.android.desktopmode;

/**
 * Stands in for the vendor framework's SemDesktopModeManager (DeX desktop mode, system service
 * "desktopmode"). Plain Android has no desktop mode, so the device is never in it.
 */
public class SemDesktopModeManager {
    public static boolean isDesktopMode() {
        return false;
    }
}
