/*
 * Looks up a public field once by name, then reads or writes it on a ReflectBase target, reporting
 * lookup and access failures as FallbackException. The nested I, L, S and O subclasses fix the
 * value type and turn a wrong-typed value into FallbackException. They also add
 * getWithBaseInstance, which wraps a raw object through the per-thread QuickWrapper and returns
 * the caller's fallback on failure. The static getInt and getString read final static fields in
 * one step and return the fallback instead of throwing.
 */
package com.samsung.android.webview.reflection;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectField<T> {
    public static class I extends ReflectField<Integer> {
        public I(Class baseClass, String fieldName) { super(baseClass, fieldName); }

        @Override
        public Integer get(ReflectBase base) throws FallbackException {
            try {
                // The cast to Integer happens on this return, so a field of another type raises
                // ClassCastException inside the try and becomes FallbackException.
                return super.get(base);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public Integer getWithBaseInstance(Object base, Integer fallback) {
            try {
                // The fallback is replaced only when the read succeeds; a missing field or a wrong
                // type keeps the value passed in.
                fallback = get(ReflectBase.QuickWrapper.wrapper(base));
            } catch (FallbackException e) {}

            return fallback;
        }

        @Override
        public void set(ReflectBase base, Integer value) throws FallbackException {
            super.set(base, value);
        }
    }

    /**
     * Long variant of I; an int field comes back boxed as Integer, fails the cast and yields the
     * fallback through getWithBaseInstance.
     */
    public static class L extends ReflectField<Long> {
        public L(Class baseClass, String fieldName) { super(baseClass, fieldName); }

        @Override
        public Long get(ReflectBase base) throws FallbackException {
            try {
                return super.get(base);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public Long getWithBaseInstance(Object base, Long fallback) {
            try {
                fallback = get(ReflectBase.QuickWrapper.wrapper(base));
            } catch (FallbackException e) {}

            return fallback;
        }

        @Override
        public void set(ReflectBase base, Long value) throws FallbackException {
            super.set(base, value);
        }
    }

    public static class S extends ReflectField<String> {
        public S(Class baseClass, String fieldName) { super(baseClass, fieldName); }

        @Override
        public String get(ReflectBase base) throws FallbackException {
            try {
                return super.get(base);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public String getWithBaseInstance(Object base, String fallback) {
            try {
                fallback = get(ReflectBase.QuickWrapper.wrapper(base));
            } catch (FallbackException e) {}

            return fallback;
        }

        @Override
        public void set(ReflectBase base, String value) throws FallbackException {
            super.set(base, value);
        }
    }

    /**
     * Object variant: any value passes the cast, so only lookup or access failures lead to the
     * fallback.
     */
    public static class O extends ReflectField<Object> {
        public O(Class baseClass, String fieldName) { super(baseClass, fieldName); }

        @Override
        public Object get(ReflectBase base) throws FallbackException {
            try {
                return super.get(base);
            } catch (ClassCastException e) {
                Log.e(TAG, "Incorrect type : " + e.getMessage());
                throw new FallbackException();
            }
        }

        public Object getWithBaseInstance(Object base, Object fallback) {
            try {
                fallback = get(ReflectBase.QuickWrapper.wrapper(base));
            } catch (FallbackException e) {}

            return fallback;
        }

        @Override
        public void set(ReflectBase base, Object value) throws FallbackException {
            super.set(base, value);
        }
    }

    private static final String TAG = "ReflectField";

    /**
     * Null when the field was not found at construction; get and set then throw FallbackException.
     */
    private Field mField;

    /**
     * Class.getField finds only public fields, including inherited ones; a null class, or a field
     * that is missing or not accessible, yields null.
     */
    private static Field getField(Class baseClass, String fieldName) {
        if (baseClass == null) {
            return null;
        }

        try {
            return baseClass.getField(fieldName);
        } catch (NoSuchFieldException | SecurityException e) {
            Log.d(TAG, "Cannot load field: " + e.getMessage());
        }

        return null;
    }

    /**
     * Reading base.instance() here consumes a QuickWrapper's stored object; for STATIC it is null,
     * which Field.get accepts for static fields.
     */
    private static Object getValue(ReflectBase base, Field f) throws FallbackException {
        if (f == null) {
            throw new FallbackException();
        }

        try {
            return f.get(base.instance());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to get field value : " + e.getMessage());
        }

        throw new FallbackException();
    }

    public boolean reflectSucceeded() {
        return mField != null;
    }

    private static void setValue(ReflectBase base, Field f, Object value) throws FallbackException {
        if (f == null) {
            throw new FallbackException();
        }

        try {
            f.set(base.instance(), value);
            return;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to set field value : " + e.getMessage());
        }

        throw new FallbackException();
    }

    /**
     * Static getters accept only final fields; a non-final one is logged and turned into null,
     * which getValue then reports as FallbackException.
     */
    private static Field checkFinal(Field field) {
        if (field == null) {
            return null;
        }

        int modifiers = field.getModifiers();

        if (Modifier.isFinal(modifiers)) {
            return field;
        } else {
            Log.e(TAG, "Field is not final : " + field.getName());
            return null;
        }
    }

    protected ReflectField(Class baseClass, String fieldName) {
        mField = getField(baseClass, fieldName);
    }

    /**
     * Unchecked cast; the real type check happens in the typed subclass that returns this value.
     */
    protected T get(ReflectBase base) throws FallbackException {
        return (T) getValue(base, mField);
    }

    protected void set(ReflectBase base, T value) throws FallbackException {
        setValue(base, mField, value);
    }

    /**
     * For example, a final static int field returns its value boxed as Integer, while a final
     * static long is boxed as Long, so the cast fails and the fallback is returned. A missing or
     * non-final field also gives the fallback.
     */
    public static Integer getInt(Class baseClass, String fieldName, Integer fallback) {
        try {
            return (Integer) getValue(ReflectBase.STATIC, checkFinal(getField(baseClass, fieldName)));
        } catch (ClassCastException | FallbackException e) {
            Log.e(TAG, "Incorrect type : " + e.getMessage());
        }

        return fallback;
    }

    /**
     * Same path as getInt, for String constants.
     */
    public static String getString(Class baseClass, String fieldName, String fallback) {
        try {
            return (String) getValue(ReflectBase.STATIC, checkFinal(getField(baseClass, fieldName)));
        } catch (ClassCastException | FallbackException e) {
            Log.e(TAG, "Incorrect type : " + e.getMessage());
        }

        return fallback;
    }
}
