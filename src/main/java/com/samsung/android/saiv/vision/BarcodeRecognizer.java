package com.samsung.android.saiv.vision;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

/**
 * Wraps a native recognizer handle. Once the handle is 0 (after release(), or if init returned 0),
 * every method except setThreadingMode and release throws InvalidParameterException.
 */
public class BarcodeRecognizer
{
    /**
     * Image capture mode
     *
     */
    public enum ImageCaptureMode 
    {
        /**
         * Sent to native init by ordinal, so the order of these constants must not change.
         */
        StillPhoto,
        ContiniousVideo
    };

    /**
     * Recognition target, image object category
     */
    public enum RecognitionTarget
    {
		/**
		 * Also sent by ordinal, so keep the constant order.
		 */
		All, 
        Linear,	QR
    }

    /**
     * Passed to native code as the enum object itself, not as an ordinal.
     */
    public enum ThreadingMode
    {
        /**
         * Multithread processing mode.
         */
        MULTI_THREAD_MODE, 
        /**
         * Single thread processing mode.
         */
        SINGLE_THREAD_MODE
    }
    
    // -----------------------------------------------------------------------
    // Attributes
    // -----------------------------------------------------------------------

    private long mBrPtr;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /**
     * Constructor.
     * Creates an object that is used to detect Linear or 2D (QR) barcodes in image streams, 
     * incoming from still camera or video camera .
     * @param inCameraMode camera image stream mode.
     * @param inTarget current recognition target category.
     */
    public BarcodeRecognizer(ImageCaptureMode inCameraMode, RecognitionTarget inTarget)
    {
        // Both arguments are passed as ordinals of their enums.
        mBrPtr = init(inCameraMode.ordinal(), inTarget.ordinal());
    }

    /**
     * Same library fallback as BarcodeGenerator: "saiv_barcode" first, then "saiv".
     */
    static
    {
        try 
        {
           java.lang.System.loadLibrary("saiv_barcode");
        } 
        catch (UnsatisfiedLinkError e) 
        {
            java.lang.System.loadLibrary("saiv");
        }
    }

    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    /**
     * Set image frame size.
     * @param inImageWidth.
     * @param inImageHeight.
     * @return true on success.
     */
    public boolean setImageSize(int inImageWidth, int inImageHeight)    
    {
		// Guards the native call against a released or never-created handle.
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		return setFrameSize(inImageWidth, inImageHeight, mBrPtr);
    }


    /**
     * Process input image.
     * @param inImage.
     * @return processing result.
     */
    public int process(byte[] inImage)
    {
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		// The native result code is returned unchanged.
		return processFrame(inImage, mBrPtr);
    }

    /**
     * Set region of interest in the current frame. 
     * @param inROI - array of absolute coordinates to four corners of region of interest.
     * @return true on success.
     */
	public boolean setROI(float[] inROI)
	{
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		// The array is handed to native code as is. The documented layout is four corner points in
		// absolute coordinates.
		return setROI(inROI, mBrPtr);
	}
	
    /**
     * Get region of interest in the current frame.
     * @return array of absolute coordinates to four corners of region of interest.
	 */
	public float[] getROI()
	{
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		return getROI(mBrPtr);
	}

	/**
	 * Get suggested region of interest for recognition.
	 * @return array of suggested absolute coordinates to four corners of region of interest for recognition.
	 */
	public float[] getSuggestedROI()
	{
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		return getSuggestedROI(mBrPtr);
	}

	/**
     * Get number of detected objects.
     * @return number of detected objects.
     */
    public int getRecognizedObjectCount()
    {
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		return objectCount(mBrPtr);
	}

    /**
     * Get detected object content.
     * @param inIndex - index of detected object.
     * @return detected object content string. Text object is decoded as UTF8 string.
     */
    public String getRecognizedObjectText(int inIndex)
    {
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}

		// A null byte array from native code becomes an empty string. An empty string is also
		// returned if decoding fails.
		String rc = "";
        try
        {
			byte[] bText = objectText(inIndex, mBrPtr);
			if(bText == null)
			{
				rc = "";
			}
			else
			{
				// Object content is decoded as UTF-8.
				rc = new String(bText, "UTF8");
			}
        }
        catch(UnsupportedEncodingException e)
        {
            // shall never happen
        }
            
        return rc;
    }
            
    /**
     * Get detected object type.
     * @param inIndex - index of detected object.
     * @return detected object type.
     */
	public String getRecognizedObjectType(int inIndex)
	{
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		return objectType(inIndex, mBrPtr);
	}
                
    /**
     * Get detected object transform matrix.
     * The matrix is used to transform object to a proper orientation.
     * @param inIndex - index of detected object.
     * @param outMatrix float array to be filled with the matrix.
     * @return true if transform matrix was filled, false otherwise.
     */
	public boolean getRecognizedObjectTransformMatrix(int inIndex, float[] outMatrix)
	{
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		// outMatrix is filled by native code. A false return means it was not filled.
		return transformMatrix(inIndex, outMatrix, mBrPtr);
	}

     /**
     * Get detected object bounding rectangle.
     * @param inIndex - index of detected object.
     * @param outRectangle float array to be filled with the bounding rectangle.
     * @return true if rectangle was filled, false otherwise.
     */
	public boolean getRecognizedObjectRectangle(int inIndex, float[] outRectangle)
	{
		if (mBrPtr == 0)
		{
			throw new InvalidParameterException();
		}
		return rectangle(inIndex, outRectangle, mBrPtr);
	}

    /**
     * Changes image processing mode.
     * @param rProcessingMode working mode
     */    
    public void setThreadingMode(ThreadingMode rProcessingMode)
    {
        // This call neither checks nor passes mBrPtr, so it still runs after release().
        setProcessingMode(rProcessingMode);
    }

    /**
     * Releases BarcodeRecognizer object
     */
    public void release()
    {
        release(mBrPtr);
        // After zeroing, later calls throw InvalidParameterException instead of passing a freed
        // handle to native code.
        mBrPtr = 0;
    }

    /**
     * Finalize method that releases BarcodeRecognizer object
     */
    @Override
    protected void finalize() throws Throwable
    {
        release();
        super.finalize();
    }

    // -----------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------

    private native long init(int inMode, int inTarget);
    private native void release(long inAddr);
	private native boolean setFrameSize(int inWidth, int inHeight, long inAddr);
    private native int processFrame(byte[] inBuffer, long inAddr);
	private native boolean setROI(float[] inData, long inAddr);
	private native float[] getROI(long inAddr);
	private native float[] getSuggestedROI(long inAddr);
	private native int objectCount(long inAddr);
	private native byte[] objectText(int inIndex,long inAddr);
	private native String objectType(int inIndex,long inAddr);
	private native boolean transformMatrix(int index, float[] outMatrix,long mBrPtr);
	private native boolean rectangle(int index, float[] outRect,long inAddr);
    private native void setProcessingMode(ThreadingMode rProcessingMode);
}
