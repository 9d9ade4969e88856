/*
 * Holds the object that reflective field access acts on. The STATIC singleton carries no instance
 * and serves static members, while the protected constructor rejects null. QuickWrapper lets a raw
 * object be passed without allocating a wrapper: wrapper stores it in a per-thread slot, and the
 * next instance() call on that thread returns it and clears the slot.
 */
package com.samsung.android.webview.reflection;

import android.util.Log;

public class ReflectBase {
    public static final ReflectBase STATIC = new ReflectBase();

    private static final String TAG = "ReflectBase";

    private ReflectBase() {
        mInstance = null;
    }

    /**
     * Throws FallbackException for a null instance, so subclasses cannot wrap a missing object.
     */
    protected ReflectBase(Object instance) throws FallbackException {
        if (instance == null) {
            throw new FallbackException();
        }

        mInstance = instance;
    }

    final protected Object mInstance;

    Object instance() {
        return mInstance;
    }

    /**
     * Returns null when the class is absent or cannot be linked, leaving the caller to fall back.
     */
    public static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "Failed to load " + className + " : " + e.getMessage());
        }

        return null;
    }

    // Per-thread wrapper whose instance is handed out once and then cleared
    static class QuickWrapper extends ReflectBase {
        private QuickWrapper() { super(); }

        private static ThreadLocal<QuickWrapper> sQuickWrapper = new ThreadLocal<>();

        static QuickWrapper getInstance() {
            QuickWrapper quickWrapper = sQuickWrapper.get();

            if (quickWrapper == null) {
                quickWrapper = new QuickWrapper();
                sQuickWrapper.set(quickWrapper);
            }

            return quickWrapper;
        }

        private Object mVolatileInstance;

        @Override
        Object instance() {
            // Each wrap is consumed by one read; a second instance() call returns null until
            // wrapper is called again on the same thread.
            QuickWrapper quickWrapper = getInstance();
            Object instance = quickWrapper.mVolatileInstance;
            quickWrapper.mVolatileInstance = null;
            return instance;
        }

        static ReflectBase wrapper(Object instance) {
            QuickWrapper quickWrapper = getInstance();
            quickWrapper.mVolatileInstance = instance;
            return quickWrapper;
        }
    }
}
