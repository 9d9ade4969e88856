/*
 * Wraps one public method found by reflection, so that a missing or failing method gives a
 * FallbackException instead of an uncaught reflection error. The constructor resolves the Method
 * once through getMethod. invoke then calls it on the receiver that ReflectBase.instance() yields
 * and casts the result to T. The nested subclasses fix T to Boolean, Void, String, Object, Integer
 * or Long, and turn a result of the wrong type into FallbackException. They also add
 * invokeWithBaseInstance, which wraps a plain object through ReflectBase.QuickWrapper before
 * invoking.
 */
package com.samsung.android.webview.reflection;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectMethod<T> {
    /**
     * Fixes T to Boolean. The sibling classes below repeat the same pattern for their own result
     * types.
     */
    public static class B extends ReflectMethod<Boolean> {
        public B(Class base, String method, Class ... params) {
            super(base, method, params);
        }

        @Override
        public Boolean invoke(ReflectBase object, Object ... params) throws FallbackException {
            try {
                // The cast to T in super.invoke is erased, so the real cast to Boolean happens
                // here at the call site. That is why a ClassCastException can be caught in this
                // override and not in the base class.
                return super.invoke(object, params);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public Boolean invokeWithBaseInstance(Object instance, Object ... params) throws FallbackException {
            // Lets callers pass a plain receiver, such as an InputMethodManager, without first
            // writing a ReflectBase subclass for it.
            return invoke(ReflectBase.QuickWrapper.wrapper(instance), params);
        }
    }

    public static class V extends ReflectMethod<Void> {
        public V(Class base, String method, Class ... params) {
            super(base, method, params);
        }

        @Override
        public Void invoke(ReflectBase object, Object ... params) throws FallbackException {
            try {
                return super.invoke(object, params);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public void invokeWithBaseInstance(Object instance, Object ... params) throws FallbackException {
            invoke(ReflectBase.QuickWrapper.wrapper(instance), params);
        }
    }

    public static class S extends ReflectMethod<String> {
        public S(Class base, String method, Class ... params) {
            super(base, method, params);
        }

        @Override
        public String invoke(ReflectBase object, Object ... params) throws FallbackException {
            try {
                return super.invoke(object, params);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public String invokeWithBaseInstance(Object instance, Object ... params) throws FallbackException {
            return invoke(ReflectBase.QuickWrapper.wrapper(instance), params);
        }
    }

    public static class O extends ReflectMethod<Object> {
        public O(Class base, String method, Class ... params) {
            super(base, method, params);
        }

        @Override
        public Object invoke(ReflectBase object, Object ... params) throws FallbackException {
            try {
                return super.invoke(object, params);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public Object invokeWithBaseInstance(Object instance, Object ... params) throws FallbackException {
            return invoke(ReflectBase.QuickWrapper.wrapper(instance), params);
        }
    }

    public static class I extends ReflectMethod<Integer> {
        public I(Class base, String method, Class ... params) {
            super(base, method, params);
        }

        @Override
        public Integer invoke(ReflectBase object, Object ... params) throws FallbackException {
            try {
                return super.invoke(object, params);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public Integer invokeWithBaseInstance(Object instance, Object ... params) throws FallbackException {
            return invoke(ReflectBase.QuickWrapper.wrapper(instance), params);
        }
    }

    public static class L extends ReflectMethod<Long> {
        public L(Class base, String method, Class ... params) {
            super(base, method, params);
        }

        @Override
        public Long invoke(ReflectBase object, Object ... params) throws FallbackException {
            try {
                return super.invoke(object, params);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public Long invokeWithBaseInstance(Object instance, Object ... params) throws FallbackException {
            return invoke(ReflectBase.QuickWrapper.wrapper(instance), params);
        }
    }

    private static final String TAG = "ReflectMethod";
    /**
     * Null when the class was null or the lookup failed. In that state every invoke throws
     * FallbackException and reflectSucceeded reports false.
     */
    private Method mMethod;

    protected ReflectMethod(Class base, String method, Class ... params) {
        // A null base skips the lookup and leaves mMethod null, so the wrapper can still be built
        // and each invoke falls back instead of failing at construction.
        if (base != null) {
            mMethod = getMethod(base, method, params);
        }
    }

    protected T invoke(ReflectBase object, Object ... args) throws FallbackException {
        if (mMethod == null) {
            throw new FallbackException();
        }

        try {
            // For a static target, Method.invoke ignores the receiver, which is how callers can
            // pass ReflectBase.STATIC. An exception thrown inside the target arrives wrapped in
            // InvocationTargetException. IllegalArgumentException for mismatched arguments is not
            // caught and propagates.
            return (T)mMethod.invoke(object.instance(), args);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.toString());
            throw new FallbackException(e.toString());
        }
    }

    public static Method getMethod(Class base, String method, Class ... params) {
        Method methodTmp = null;
        try {
            // Class.getMethod finds only public methods, inherited ones included, and needs the
            // exact parameter types. A missing method is logged and null is returned, never
            // thrown.
            methodTmp = base.getMethod(method, params);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Cannot load method: " + e.getMessage());
        }

        return methodTmp;
    }

    /**
     * Lets callers check availability up front instead of catching FallbackException on the first
     * invoke.
     */
    public boolean reflectSucceeded() {
        return (mMethod != null);
    }
}
