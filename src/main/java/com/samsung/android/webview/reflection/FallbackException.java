/*
 * Checked exception the reflection helpers throw when a lookup or access cannot proceed.
 */
package com.samsung.android.webview.reflection;

public class FallbackException extends Exception {
    public FallbackException() {
        super("Fallback exception");
    }

    FallbackException(String message) {
        super(message);
    }
}
