package com.samsung.android.saiv.vision;

/**
 * Wraps a native image handle that comes either from native code (for example from
 * BarcodeGenerator) or from init().
 */
public class Image
{
    /**
     * Ordinals are passed to native code, and getFormat indexes values() with the native int.
     * Adding or reordering constants changes that mapping.
     */
    public enum ImageBufferFormat
    {
        RGBA32,
		BGRA32,
	    RGB24,
	    BGR24,
	    RGB565,
		GRAY32,
		GRAY8,
		YUV2,
		YVU9,
		YUV420P,
		YUV420SP,
		YV16,
		ARGB32,
	    UNKNOWN
	}

    private long mImagePtr;

    /**
     * Tries three libraries in turn: "saiv_barcode", then "saiv_image_screener", then "saiv".
     */
    static 
    {
        try 
        {
           java.lang.System.loadLibrary("saiv_barcode");
        } 
        catch (UnsatisfiedLinkError e) 
        {
            try
            {
                java.lang.System.loadLibrary("saiv_image_screener");
            } 
            catch (UnsatisfiedLinkError exp) 
            {
                java.lang.System.loadLibrary("saiv");
            }

        }
    }

    /**
     * Constructor. Wraps an existing native image.
     * Usual way for image creation is through the image recognition library functionality
     * @param inImagePtr Image object pointer
     */
    public Image(long inImagePtr)
    {
        // This Image takes ownership of the pointer, because release() and finalize() free it.
        // Wrap each native image only once.
        mImagePtr = inImagePtr;
    }

    /**
     * Constructor. Creates an empty Image. Initializes image parameters with provided data
     * @param inImageWidth Image width
     * @param inImageHeight Image height
     * @param inImageData Image pixel data
     * @param inFormat Image buffer format
     */
    public Image(int inImageWidth, int inImageHeight, byte[] inImageData, ImageBufferFormat inFormat)
    {
        // init() must run first because each setter passes mImagePtr to native code.
        mImagePtr = init();
        setWidth(inImageWidth);
        setHeight(inImageHeight);
        setData(inImageData);
        setFormat(inFormat);
    }

    /**
     * Finalize method that releases Image object
     */
    @Override
    protected void finalize() throws Throwable
    {
        release();
        super.finalize();
    }

    /**
     * Releases Image object
     */
    public void release()
    {
        release(mImagePtr);
        // Zeroed so that a second release(), such as the one from finalize(), passes 0 instead of
        // the freed handle.
        mImagePtr = 0;
    }

    /**
     * Get image width
     */
    public int getWidth()
    {
        return getWidth(mImagePtr);
    }

    /**
     * Set image width
     * @param inImageWidth Image width
     */
    private void setWidth(int inImageWidth)
    {
        setWidth(inImageWidth, mImagePtr);
    }

    /**
     * Get image height
     */
    public int getHeight()
    {
        return getHeight(mImagePtr);
    }

    /**
     * Set image height
     * @param inImageHeight Image height
     */
    private void setHeight(int inImageHeight)
    {
        setHeight(inImageHeight, mImagePtr);
    }

    /**
     * Get image pixel data
     */
    public byte[] getData()
    {
        return getData(mImagePtr);
    }

    /**
     * Set image pixel data
     * @param inImageData Image pixel data
     */
    private void setData(byte[] inImageData)
    {
        setData(inImageData, mImagePtr);
    }

    /**
     * Get image format
     */
    public ImageBufferFormat getFormat()
    {
        // The native int indexes values(). With 14 constants, only 0 to 13 are valid; anything
        // else throws ArrayIndexOutOfBoundsException.
        return ImageBufferFormat.values()[getFormat(mImagePtr)];
    }

    /**
     * Set image format
     * @param inFormat Image format
     */
    private void setFormat(ImageBufferFormat inFormat)
    {
        setFormat(inFormat.ordinal(), mImagePtr);
    }

    /**
     * Convert image data to a different format
     * @param inFormat Image format
     */
    public boolean convertToFormat(ImageBufferFormat inFormat)
    {
        return convertToFormat(inFormat.ordinal(), mImagePtr);
    }

    /**
     * Get image meta data
     */
    public String getDescription()
    {
        return getDescription(mImagePtr);
    }

    /**
     * Set image meta data
     * @param inDescription Image description
     */
    public void setDescription(String inDescription)
    {
        setDescription(inDescription, mImagePtr);
    }

    /**
     * @return pointer to the internally kept native object
     */
    public long getPtr()
    {
        // The raw handle stays owned by this Image and becomes 0 after release().
        return mImagePtr;
    }

    private native long init();
    private native boolean convertToFormat(int inFormat, long inImagePtr);
    private native void release(long inImagePtr);
    private native byte[] getData(long inImagePtr);
    private native void setData(byte[] inImageData, long inImagePtr);
    private native int getFormat(long inImagePtr);
    private native void setFormat(int inFormat, long inImagePtr);
    private native int getHeight(long inImagePtr);
    private native int getWidth(long inImagePtr);
    private native void setHeight(int inImageHeight, long inImagePtr);
    private native void setWidth(int inImageWidth, long inImagePtr);
    private native String getDescription(long inImagePtr);
    private native void setDescription(String inDescription, long inImagePtr);

}
