/*
 * Holds the OCR service permission name as a string constant.
 */
package com.sec.android.app.ocr4;

public final class Manifest {
    public static final class permission {
        public static final String OCR_SERVICE="com.samsung.ocr.permission.OCR_SERVICE";
    }
}
