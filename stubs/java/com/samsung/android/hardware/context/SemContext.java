package com.samsung.android.hardware.context;

/**
 * Stands in for the vendor framework's SemContext (sensor-hub context service): names which kind
 * of context an event carries.
 */
public class SemContext {
    private final int mType;

    public SemContext(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
