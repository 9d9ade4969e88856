/*
 * Adds nothing, so its static fields are exactly CommonFeature's values.
 */
package com.sec.android.app.ocr4;

public class Feature extends CommonFeature {
}
