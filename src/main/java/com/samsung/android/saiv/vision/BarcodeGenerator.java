package com.samsung.android.saiv.vision;

import java.io.UnsupportedEncodingException;

/**
 * Wraps a native barcode generator handle. The constructor creates it, and release() or finalize()
 * frees it.
 */
public class BarcodeGenerator
{

    // -----------------------------------------------------------------------
    // Attributes
    // -----------------------------------------------------------------------

    private long mBgPtr;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /**
     * Constructor. Use the BarcodeGenerator to create images with different optical barcodes in it.
     * @param languageCode - initialization parameter passed to the native generator.
     */
    public BarcodeGenerator(String languageCode)
    {
        // The handle is stored exactly as returned, and every later native call receives it.
        mBgPtr = init(languageCode);
    }

    /**
     * Tries "saiv_barcode" first and falls back to "saiv". If the fallback also fails to link, its
     * UnsatisfiedLinkError fails class initialization.
     */
    static
    {
        try
        {
            java.lang.System.loadLibrary("saiv_barcode");
        }
        catch(UnsatisfiedLinkError e)
        {
            java.lang.System.loadLibrary("saiv");
        }
    }

    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    /**
     * Generates QR code image, which encodes text argument using specified encoding mode.
     * @param inText Text to encode using QR optical code.
     * @param inEncodingMode QR encoding mode
     * @param inCorrectionLevel QR encoding level correction
     * @param inUseModeExtension Set true value to activate mode extension
     * @return Result Image object, or null if specified text can't be encoded to the QR using parameters.
     */
    public Image createQrImage(String inText, QRCodeMode inEncodingMode, QRCodeErrorCorrectionLevel inCorrectionLevel, boolean inUseModeExtension)
    {
        Image rc = null;
        long imagePtr = 0;

        try
        {
            // The text goes to native code as UTF-8 bytes, and the enums go as ordinals.
            // Reordering QRCodeMode or QRCodeErrorCorrectionLevel constants therefore changes what
            // the native side receives. A null inText throws NullPointerException.
            imagePtr = createQrImage(mBgPtr, inText.getBytes("UTF8"), inEncodingMode.ordinal(), inCorrectionLevel.ordinal(), inUseModeExtension);

            // Zero from native code means the text could not be encoded, so the caller gets null.
            if(0 != imagePtr)
            {
                rc = new Image(imagePtr);
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // shall never happen
        }

        return rc;
    }

    /**
     * Generates barcode image
     * @param inText Text to encode as a barcode object to the image.
     * @param inType One of predefined set of barcode formats.
     * @param inAddText Adds text under image.
     * @return Result Image object, or null if specified text can't be encoded to the barcode using parameters.
     */
    public Image createBarcodeImage(String inText, BarcodeType inType, boolean inAddText)
    {
        Image rc = null;
        long imagePtr = 0;

        try
        {
            // BarcodeType is sent by ordinal, so its constant order is part of the native
            // contract.
            imagePtr = createBarcodeImage(mBgPtr, inText.getBytes("UTF8"), inType.ordinal(), inAddText);

            if(0 != imagePtr)
            {
                rc = new Image(imagePtr);
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // shall never happen
        }

        return rc;
    }

    /**
     * Releases BarcodeGenerator object
     */
    public void release()
    {
        release(mBgPtr);
        // Zeroed so that later calls, including the one from finalize(), pass 0 instead of the
        // already freed handle.
        mBgPtr = 0;
    }

    /**
     * Finalize method that releases BarcodeGenerator object
     */
    @Override
    protected void finalize() throws Throwable
    {
        release();
        super.finalize();
    }

    // -----------------------------------------------------------------------
    // Private implementation
    // -----------------------------------------------------------------------

    private native long init(String languageCode);
    private native void release(long bgPtr);
    private native long createQrImage(long bgPtr, byte[] bText, int encodingMode, int ecLevel, boolean useModeExtension);
    private native long createBarcodeImage(long bgPtr, byte[] bText, int barcodeType, boolean addText);
}
