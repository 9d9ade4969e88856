package com.samsung.android.voip;

/**
 * Stands in for the vendor framework's SemVoipInterfaceManager (state of VoIP calls made by any
 * app). Plain Android offers no such cross-app query, so no VoIP call is ever seen: it is idle.
 */
public class SemVoipInterfaceManager {
    public SemVoipInterfaceManager() {
    }

    public boolean isVoipIdle() {
        return true;
    }
}
