/*
 * Declares native image routines backed by the OcrDNR3Lib library, which is loaded when the class
 * initializes. A load failure surfaces as an error on first use of the class.
 */
package com.sec.android.app.ocr;

public class OcrDNR {
    static {
        System.loadLibrary("OcrDNR3Lib");
    }
    /**
     * ProcessDNR takes an int pixel array, while the other methods take a byte array named
     * yuvImage. Every method takes width and height separately and returns an int.
     */
    public static native int ProcessDNR(int[] outPixels, int width, int height);

    public static native int getSharpness(byte[] yuvImage, int intWidth, int intHeight);
    public static native int getGlobalSharpness(byte[] yuvImage, int intWidth, int intHeight);
    public static native int getCenterSharpness(byte[] yuvImage, int intWidth, int intHeight);

    public static native int getGlobalStdDev(byte[] yuvImage, int intWidth, int intHeight);
    public static native int getCenterStdDev(byte[] yuvImage, int intWidth, int intHeight);
    public static native int getImageStdDev(byte[] yuvImage, int intWidth, int intHeight);
}
