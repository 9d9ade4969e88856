/*
 * Returns the calling user id by invoking a static no-argument method on android.os.UserHandle,
 * either semGetCallingUserId or getCallingUserId, chosen at class load. A missing method surfaces
 * as FallbackException.
 */
package com.samsung.android.webview.reflection;

public class SplUserHandle {
    private static ReflectMethod.I sGetInt;

    static {
        Class wrapped = ReflectBase.classForName("android.os.UserHandle");

        if (SplFeature.isSemAvailable()) {
            sGetInt = new ReflectMethod.I(wrapped, "semGetCallingUserId");
        }
        else {
            sGetInt = new ReflectMethod.I(wrapped, "getCallingUserId");
        }
    }

    public static int getCallingUserId() throws FallbackException {
        return sGetInt.invoke(ReflectBase.STATIC);
    }
}
