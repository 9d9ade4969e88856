/*
 * Asks an InputMethodManager whether its input method is shown. It calls a no-argument method,
 * semIsInputMethodShown or isInputMethodShown, chosen once at class load from
 * SplFeature.isSemAvailable.
 */
package com.samsung.android.webview.reflection;

import android.view.inputmethod.InputMethodManager;

public class SplInputMethodManager {
    private static ReflectMethod.B sIsInputMethodShown;

    static {
        if (SplFeature.isSemAvailable()) {
            sIsInputMethodShown = new ReflectMethod.B(InputMethodManager.class, "semIsInputMethodShown");
        }
        else {
            sIsInputMethodShown = new ReflectMethod.B(InputMethodManager.class, "isInputMethodShown");
        }
    }

    private SplInputMethodManager() {
    }

    public static boolean IsInputMethodShown(InputMethodManager imm) throws FallbackException {
        return sIsInputMethodShown.invokeWithBaseInstance(imm);
    }
}
