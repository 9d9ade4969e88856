/*
 * Runs dictionary word detection on live camera preview frames and passes the detected words to a
 * DictionaryManager for lookup. onPreviewRecognitionStateChanged accepts at most one frame per 200
 * ms, and only when mOCRRecogState, a wait window and the list-full flag allow it. It then starts
 * a thread that crops and rotates the frame, runs SecMOCR recognition, and ranks recognized words
 * by their distance from the frame centre into mDetectWordsInArea. On success, MainHandler hands
 * that list to the DictionaryManager, whose search callbacks show the results and set the state
 * back to INITIALIZED. One instance is shared through static fields; onPause joins the worker
 * thread, and onDestroy drops the shared instance.
 */
package com.sec.android.app.ocr4.recognition;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr.OcrDNR;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.dictionary.DictionaryManager;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single instance reached through getInstance. It receives preview frames from the engine as a
 * RecognitionStateChangedListener and search results from the dictionary as a
 * DICSearchResultReceiveListener.
 */
public class DICRecogManager
        implements CommonEngine.RecognitionStateChangedListener, DictionaryManager.DICSearchResultReceiveListener
{
	private static final String TAG = "DICRecogManager";

    private static OCR mActivityContext = null;
    private static DICRecogManager mDICRecogMgr = null;
    /**
     * Gates preview recognition. Frames are skipped while it is PROCESSING, FINISHED or
     * DIC_SEARCHING. The worker thread sets it, and onSearchCompleted, resetWordsList and onPause
     * set it back to INITIALIZED.
     */
    private int mOCRRecogState = OCR_STATE_RECOG_IDLE;

    /**
     * A frame can start recognition only in IDLE or INITIALIZED. PROCESSING covers the worker
     * thread's recognition, and DIC_SEARCHING lasts until the dictionary reports completion.
     */
    public static final int OCR_STATE_RECOG_IDLE = 0;
    public static final int OCR_STATE_RECOG_INITIALIZED = 1;
    public static final int OCR_STATE_RECOG_PROCESSING = 2;
    public static final int OCR_STATE_RECOG_FINISHED = 3;
    public static final int OCR_STATE_RECOG_DIC_SEARCHING = 4;
    
    /*For dictionary language setting*/
	public static final int OCR_STATE_DIC_LANG_SETTING_OK = 0;
	public static final int OCR_STATE_DIC_LANG_SETTING_EMPTY_DICTIONARY = 1;
	public static final int OCR_STATE_DIC_LANG_SETTING_NOT_CHECKED = OCR_STATE_DIC_LANG_SETTING_EMPTY_DICTIONARY + 1;
	public static final int OCR_STATE_DIC_LANG_SETTING_ERROR = OCR_STATE_DIC_LANG_SETTING_NOT_CHECKED + 1;
	
	/**
	 * Millisecond values. A wait set through updateResetTimeForWaiting makes
	 * onPreviewRecognitionStateChanged skip frames until that much time has passed.
	 */
	public static final int DIC_RECOGNITION_TOUCH_WAIT_TIME = 200; /*msec*/
	public static final int DIC_RECOGNITION_BACK_WAIT_TIME = 1000; /*msec*/
	public static final int DIC_RECOGNITION_RESUME_WAIT_TIME = 1000; /*msec*/
    /**
     * MainHandler message codes. START_SEARCHING is sent by the worker thread after a successful
     * recognition, and onPause removes both codes from the queue.
     */
    private static final int DIC_RECOGNITION_DETECT_WORD = 1001;
    private static final int DIC_RECOGNITION_START_SEARCHING_DICTIONARY = 1002; 
    /**
     * Size of the inner pointer rectangle as a percentage of the outer one in
     * checkNGetPointerWords. 50 makes the inner rectangle half the width and height of the outer
     * one.
     */
    public static final float DIC_RECOGNITION_INSIDE_RANGE_PERCENT = 50; 
    /**
     * Minimum gap between two accepted preview callbacks. With 200, a 30 fps preview is examined
     * only on about every sixth frame.
     */
    private static final int DETECT_MIN_TICK_TIME = 200;
    private static final int RESET_TICK_TIME = 0;
    private static MainHandler mMainHandler = null;
    
	private static DictionaryManager mDictioanryManager = null;
	
	/* for Focus check */
	public static int FOCUS_BLUR_THRESHOLD_PREVIEWMODE = 80;
	public static int FOCUS_FLAT_THRESHOLD_PREVIEWMODE = 5;

	/**
	 * Full size of the rotated frame, and the size of the cropped region inside it that is passed
	 * to recognition.
	 */
	private int mPreviewWidth, mPreviewHeight, mPreviewDetectWidth, mPreviewDetectHeight;
  final private String KEY_DIC_SHOWN_DBTYPE = "pref_dic_shown_dbtype";
	/**
	 * Time of the last accepted preview tick, compared against DETECT_MIN_TICK_TIME.
	 */
	private long mDetectTimeForPreview = 0;
	/**
	 * Start and length of a wait window set by updateResetTimeForWaiting; frames that arrive
	 * inside the window are skipped.
	 */
	private long mResetTimeForDetecting = 0;
	private long mWaitTimeForDetecting = 0;
	/**
	 * Only the most recently started worker thread is kept here, so waitForPreviewRecogThread
	 * joins that one.
	 */
	private Thread mPreviewRecogThread = null;
	/**
	 * Reused target for the cropped and rotated frame. It is reallocated only when the incoming
	 * buffer length changes.
	 */
	private byte[] mPreviewRotatedBuff = null;
	
	/**
	 * Last focus measurements from OcrDNR; the initial values only matter until the first check
	 * runs.
	 */
	int mPreviewSharpness = 500;
	int mPreviewFlat = 100;
	
	private String mDetectedWord = null;
	private Rect mDetectedRect = new Rect();
	
	/**
	 * Word and character results copied by reference from SecMOCR's static fields after each
	 * recognition. In whole-character mode, nWholeCharIndex maps each character to the index of
	 * its word.
	 */
	private String[] nWholeWordText = null;
	private Rect[] nWholeWordRect = null;
	ArrayList<Character> nWholeCharText = null;
    ArrayList<Rect> nWholeCharRect = null;
    ArrayList<Integer> nWholeCharIndex = null;
    int nWholeCharNum = 0;
	private int mSrcLang = -1;
    /**
     * When true, preview frames are skipped until onResume or resetWordsList clears it.
     */
    private boolean mIsDicListFull = false;
	
	/**
	 * Pairs a candidate word with its distance in pixels from the pointer, so candidates can be
	 * kept in ascending order.
	 */
	public class WordDistanceData
	{
		public int distance;
		public String detectedWord;
		
		public WordDistanceData(int aDistance, String aDetectedWord)
		{
			distance = aDistance;
			detectedWord = aDetectedWord;
		}
	};
	
	/**
	 * Candidate words from the last recognition, nearest first. MainHandler passes this list to
	 * the dictionary. Preview frames are skipped while the state is DIC_SEARCHING, so no new
	 * recognition refills the list during a search.
	 */
	private ArrayList<String> mDetectWordsInArea = new ArrayList<String>();
	/**
	 * Serialises worker threads. A new thread can start 200 ms after the previous one even though
	 * the state only changes inside the thread, so the lock keeps two recognitions from
	 * overlapping.
	 */
	private Lock mRecogLock = new ReentrantLock();
	
	/**
	 * Creates the shared instance on first use. On a later call with a different activity, it
	 * stores that activity and rebinds the DictionaryManager to it. After onDestroy has cleared
	 * the static fields, the next call builds a new instance.
	 */
	public static DICRecogManager getInstance(OCR aActivityContext)
    {
        if (mDICRecogMgr == null)
        	mDICRecogMgr = new DICRecogManager(aActivityContext);

		if (mActivityContext != aActivityContext)
		{
			Log.v(TAG, "getInstance:Context is changed");
            mActivityContext = aActivityContext;
			mDictioanryManager = DictionaryManager.getInstance(aActivityContext,mDICRecogMgr);
		}
        
        return mDICRecogMgr;
    }
    
    /**
     * Handler() with no Looper binds to the calling thread's Looper, so MainHandler's messages run
     * on the thread that first called getInstance.
     */
    private DICRecogManager(OCR aActivityContext)
    {
        mActivityContext = aActivityContext;
		mMainHandler = new MainHandler();

		mDictioanryManager = DictionaryManager.getInstance(aActivityContext,this);
	}
    
    /**
     * Clears the list-full flag so preview recognition can resume after returning to the activity.
     */
    public void onResume()
    {
    	Log.i(TAG, "onResume");
    	if (mActivityContext != null)
    	{
            mActivityContext.hidePerspectiveView();
        }
	    mIsDicListFull = false;
    }
    
    /**
     * Stops pending work before the activity pauses and sets the state to INITIALIZED, so frames
     * can be recognized again after resume.
     */
    public void onPause()
    {
		Log.i(TAG, "onPause");
		
		if (mDictioanryManager != null)
			mDictioanryManager.resetList(false);
					
		// Waits for the running recognition to finish before the pending handler messages are
		// removed, so a search message posted by that thread is also cancelled.
		waitForPreviewRecogThread();
		if(mMainHandler!=null)
		{
            mMainHandler.removeMessages(DIC_RECOGNITION_DETECT_WORD);
            mMainHandler.removeMessages(DIC_RECOGNITION_START_SEARCHING_DICTIONARY);
		}
		savePrefCurrentDBType();
        mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;

    }
    
    /**
     * Clears the static singleton, handler and context, so a later getInstance call builds a fresh
     * instance. This object's lock and handler are nulled, so it can no longer start recognition.
     */
    public void onDestroy()
    {
		Log.i(TAG, "onDestroy");
		if(mPreviewRecogThread!=null)
			mPreviewRecogThread = null;
		
    	if(mMainHandler!=null)
			mMainHandler = null;

		if(mRecogLock!=null)
			mRecogLock = null;

		if(mDICRecogMgr!=null)
			mDICRecogMgr = null;
		
		if(mDetectWordsInArea!=null)
			mDetectWordsInArea.clear();
			
		if(mPreviewRotatedBuff!=null)
			mPreviewRotatedBuff = null;
		
		if(mDictioanryManager!=null)
			mDictioanryManager.clear();
		mOCRRecogState =OCR_STATE_RECOG_IDLE;
		mActivityContext = null;
    }
    
    public static boolean isRecogMgrExist()
    {
    	return (mDICRecogMgr!=null? true :false);
    }
    
    /**
     * While the flag is set, every preview tick is skipped before any thread is created.
     */
    public void setDicListFullState(boolean isFull)
    {
    	mIsDicListFull = isFull;
		if (isFull == true) Log.i(TAG, "Dictionary list is full!!");
    }

	/**
	 * Entry point for preview frames. The frame is captured by the worker thread, which does the
	 * heavy work off the calling thread. The order of checks matters: the tick time is updated
	 * before the state checks, so a skipped frame still pushes the next attempt back by 200 ms.
	 */
	@Override
	public void onPreviewRecognitionStateChanged(
            final byte[] previewData, 
            final int previewWidth, 
            final int previewHeight, 
            final int degree
            )
	{
        // Frames that arrive while the activity is pausing, paused or being destroyed are dropped
        // before any timing state is touched.
        if(mActivityContext != null && (mActivityContext.mIsPausing || mActivityContext.mIsPauseState || mActivityContext.isActivityDestoying())){
            Log.e(TAG, "mActivityContext is Paused, Pausing or Destoying");
            return;
        }

        // A null frame only gets logged here; the worker thread then returns at once without
        // changing the state.
        if(previewData == null)
            Log.e(TAG, "Preview data is null!!!");

		// For example, with the last tick at 1000 ms, a frame at 1150 ms is ignored and a frame at
		// 1200 ms is examined.
		if((System.currentTimeMillis() - mDetectTimeForPreview) >= DETECT_MIN_TICK_TIME)
		{
			mDetectTimeForPreview = System.currentTimeMillis();
			
			if(mOCRRecogState == OCR_STATE_RECOG_PROCESSING)
			{
				Log.i(TAG, "Preview:Recognition process was already started!! => skip");
				return;
			}
			else if(mOCRRecogState == OCR_STATE_RECOG_FINISHED)
			{
				Log.i(TAG, "Preview:Recognition was already finished!! => skip");
				return;
			}
			else if(mOCRRecogState == OCR_STATE_RECOG_DIC_SEARCHING)
			{
				Log.i(TAG, "Preview:Searching dictionary ... => skip");
				return;
			}
			else if((System.currentTimeMillis() - mResetTimeForDetecting) < mWaitTimeForDetecting)
			{
				Log.i(TAG, "Preview:preview waiting ... => skip");
				return;
			}
			else if(mIsDicListFull)
			{
				Log.i(TAG, "Preview:Dictionary list is full ... => skip");
				return;
			}
	
			// The final frame parameters are captured by the anonymous Runnable, so the thread
			// works on this callback's buffer.
			mPreviewRecogThread = new Thread(new Runnable(){
				
                @Override
                 public void run()
                 {
                    boolean recog_completed = false;

                    if(previewData == null){
                        Log.i(TAG, "mPreviewData is null!!!");
                        return;
                    }

                    // The state changes to PROCESSING only after the lock is taken. The rotation
                    // helpers check for PROCESSING, so recognition must run inside this block.
                    mRecogLock.lock();
                    try{
                        mOCRRecogState = OCR_STATE_RECOG_PROCESSING;

                        recog_completed = ocrRecognizePreviewData(previewData ,previewWidth, previewHeight, degree);

                        // On success the state stays DIC_SEARCHING, which blocks new frames until
                        // onSearchCompleted or resetWordsList. On failure it returns to
                        // INITIALIZED so the next tick can try again.
                        mOCRRecogState = recog_completed ? OCR_STATE_RECOG_DIC_SEARCHING : OCR_STATE_RECOG_INITIALIZED;
                    }finally{
                        mRecogLock.unlock();
                    }

                    // The search message is posted after the lock is released, so MainHandler
                    // reads mDetectWordsInArea once this thread has filled it.
                    if(recog_completed){
                        mOCRRecogState = OCR_STATE_RECOG_DIC_SEARCHING;
                        mMainHandler.sendEmptyMessage(DIC_RECOGNITION_START_SEARCHING_DICTIONARY);
                    }
                    Log.i(TAG, "previewRecogThread ---");
                } 
			});
	
			// Thread start failures are caught and logged; the state is unchanged because the
			// Runnable never ran.
			if(mPreviewRecogThread != null)
            {
                try{
                    mPreviewRecogThread.setName("previewRecogThread");
                    mPreviewRecogThread.start();
                }catch(NullPointerException npe){
                    Log.e(TAG, "onPreviewRecognitionStateChanged() : " + npe);
                }
            }
            else
            {
                Log.e(TAG, "onPreviewRecognitionStateChanged() : mPreviewRecogThread is null !!!");
            }
		}
	}

	/**
	 * Still-image results are ignored; only preview frames drive recognition.
	 */
	@Override
	public void onJpegRecognitionStateChanged(String aImagePath)
    {
    	return ;
    }

    // It needs to be seperated with orient0,90,180 270
    public boolean setOCROrientationPreviewBuf(int orient, byte[] previewData, int previewWidth, int previewHeight, 
    										int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
    	// Crops and rotates previewData into mPreviewRotatedBuff by degree. It records the rotated
    	// full size, with width and height swapped for 90 and 270, and the cropped detect size.
    	// Any degree other than 90, 180 or 270 is treated as 0. It returns false for a null frame
    	// or when the chosen rotation helper fails.
    	boolean ret = true;
    	Log.v(TAG, "setOCROrientationPreviewBuf++");
    	
    	if (previewData == null) 
    	{
    		ret = false;
    	}
    	else 
    	{
	    	//must use preview buffer size insted of preview wxh, some case difference exists
	    	final int srcLength = previewData.length;
	        // The target matches the whole source buffer length, which may be larger than
	        // width*height, so every helper's check of tempBuf.length against srcBufLength passes.
	        if (srcLength > 0 && (mPreviewRotatedBuff == null || srcLength != mPreviewRotatedBuff.length)) 
	        {
				mPreviewRotatedBuff = new byte[srcLength];
			}
	        
	        if (orient == 90)
	        {
	        	mPreviewWidth = previewHeight;
  				mPreviewHeight = previewWidth;
  				ret = OCRByteArrayRotate90(previewData, srcLength, mPreviewRotatedBuff, previewWidth, 
											previewHeight, marginLeft, marginTop, marginRight, marginBottom);
	        }
			else if ( orient == 180)
	        {
				mPreviewWidth = previewWidth;
	  			mPreviewHeight = previewHeight;
				ret = OCRByteArrayRotate180(previewData, srcLength, mPreviewRotatedBuff, previewWidth, previewHeight,
										marginLeft, marginTop, marginRight, marginBottom);
	        }
	        else if ( orient == 270)
	        {
	        	mPreviewWidth = previewHeight;
	  			mPreviewHeight = previewWidth;
	  			ret = OCRByteArrayRotate270(previewData, srcLength, mPreviewRotatedBuff, previewWidth, previewHeight,
	  										marginLeft, marginTop, marginRight, marginBottom);
	        }
			else // set orient 0 param although unavailable orient (if needed)
	        {
				mPreviewWidth = previewWidth;
				mPreviewHeight = previewHeight;
				ret = OCRByteArrayRotate0(previewData, srcLength, mPreviewRotatedBuff, previewWidth, previewHeight,
									marginLeft, marginTop, marginRight, marginBottom);
			}
			
			// Recomputes the detect size from the rotated size. With the margins passed by
			// ocrRecognizePreviewData this gives the same values the helpers set. For example,
			// 1280x720 at 90 degrees with top and bottom margins of 426 gives 720x428.
			mPreviewDetectWidth = mPreviewWidth - marginLeft - marginRight;
			mPreviewDetectHeight = mPreviewHeight - marginTop - marginBottom;

			Log.v(TAG, "setOCROrientationPreviewBuf--(preview:"+previewData
					+",target:"+mPreviewRotatedBuff
					+"orient:"+orient);				
		}
    	
		return ret;
    }

	/**
	 * Rotates the cropped region 90 degrees clockwise into tempBuf, one byte per pixel from the
	 * first width*height bytes of srcBuf. The output is cropHeight wide and cropWidth high. For
	 * example, with width 4, height 3 and no margins, source row 0 lands in output column 2 and
	 * source row 2 in column 0.
	 */
	public boolean OCRByteArrayRotate90(byte[] srcBuf, int srcBufLength, byte[] tempBuf, int width, int height, 
											int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
    	Log.i(TAG, "[OCR] OCRByteArrayRotate90 : OCRByteArrayRotate90");
		boolean ret = true;
				
		// A zero size or empty buffer fails early; the later index arithmetic assumes positive
		// dimensions.
		if(width == 0 || height == 0 || srcBufLength==0)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate90 : width("+width+") or height("+height+") is null");
			return false;
		}

		// Only width*height bytes are required, because only the first width*height bytes are
		// indexed.
		if (srcBufLength < width*height) 
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate90 : srcBufLength("+srcBufLength+") should be bigger than width*height*1.5("+(width*height*1.5)+")");
			return false;
		}

		if (srcBuf == null || tempBuf == null)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate90 : srcBuf or tempBuf is null");
			return false;
		}
		else if (srcBuf.length < srcBufLength || tempBuf.length < srcBufLength)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate90 : srcBuf.length("+srcBuf.length+")"
						+" or tempBuf.length("+tempBuf.length+")"
						+" should be bigger than srcBufLength("+srcBufLength+")");
			return false;
		}
		else 
		{
			int i=0, j=0;
		
			// Source columns marginTop..width-marginBottom become output rows, and source rows
			// become output columns. The margins are therefore applied rotated: top and bottom cut
			// the source width.
			int xEnd = width - marginBottom;
			int yEnd = height - marginLeft;
			int cropWidth = width - marginTop - marginBottom;
			int cropHeight = height - marginLeft - marginRight;
			
			// detection buffer resolution is changed after rotation
			mPreviewDetectWidth = cropHeight;
			mPreviewDetectHeight = cropWidth;
			
			// Margins larger than the frame give a non-positive crop; the method then reports
			// failure instead of writing out of range.
			if(cropWidth>0 && cropHeight>0 &&xEnd>0 &&yEnd>0)
			{
				// rotate top to first
				for(i=marginRight; i<yEnd; i++) 
				{
					for(j=marginTop; j<xEnd; j++)
					{
						// For each source pixel (i, j), the output row is j-marginTop and the
						// output column is cropHeight-1-(i-marginLeft), counted back from the end
						// of that row.
						tempBuf[((j-marginTop+1)*cropHeight )+(-1-i+marginLeft)] = srcBuf[i*width + j];
					}
				}
			}
			else
			{
				Log.e(TAG, "[OCR] ===> OCRByteArrayRotate90 : "+"invalid param : "+
							"cropWidth="+cropWidth+", cropHeight="+cropHeight+", xEnd="+xEnd+", yEnd="+yEnd);
				ret = false;
			}
		}
		
		return ret;
	}
    
	/**
	 * Produces the 270-degree image in two steps. It first applies the same clockwise mapping as
	 * OCRByteArrayRotate90, with the margins swapped. It then reverses the whole cropped image,
	 * which turns it a further 180 degrees.
	 */
	public boolean OCRByteArrayRotate270(byte[] srcBuf, int srcBufLength, byte[] tempBuf, int width, int height, 
											int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
    	Log.i(TAG, "[OCR] OCRByteArrayRotate270 : OCRByteArrayRotate270");
		boolean ret = true;
		
		if(width == 0 || height == 0 || srcBufLength==0)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate270 : width("+width+") or height("+height+") is null");
			return false;
		}

		if (srcBufLength < width*height) 
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate270 : srcBufLength("+srcBufLength+") should be bigger than width*height*1.5("+(width*height*1.5)+")");
			return false;
		}

		if (srcBuf == null || tempBuf == null)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate270 : srcBuf or tempBuf is null");
			return false;
		}
		else if (srcBuf.length < srcBufLength || tempBuf.length < srcBufLength)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate270 : srcBuf.length("+srcBuf.length+")"
						+" or tempBuf.length("+tempBuf.length+")"
						+" should be bigger than srcBufLength("+srcBufLength+")");
			return false;
		}
		else 
		{
			int i=0, j=0;

			// The crop bounds use the margins as they fall after a 270-degree turn: bottom and top
			// cut the source width, and left and right cut its height.
			int xEnd = width - marginTop;
			int yEnd = height - marginRight;
			int cropWidth = width - marginTop - marginBottom;
			int cropHeight = height - marginLeft - marginRight;
			
			// detection buffer resolution is changed after rotation
			mPreviewDetectWidth = cropHeight;
			mPreviewDetectHeight = cropWidth;
			
			if(cropWidth>0 && cropHeight>0 &&xEnd>0 &&yEnd>0)
			{
				// rotate bottom to first
				for(i=marginLeft; i<yEnd; i++) 
				{
					for(j=marginBottom; j<xEnd; j++)
					{
						// Same index formula as in OCRByteArrayRotate90, with marginBottom and
						// marginRight as the offsets, so the result is still the clockwise image
						// at this point.
						tempBuf[(j-marginBottom+1)*cropHeight + (-1-i+marginRight)] = srcBuf[i*width + j];
					}
				}

				// only a buffer flipped while recognition is processing counts as success
				ret = false;
				if(mOCRRecogState == OCR_STATE_RECOG_PROCESSING)
				{
					// tempI walks the clockwise image from its last byte. For example, with 6
					// bytes, srcBuf[0] gets tempBuf[5] and srcBuf[5] gets tempBuf[0].
					int tempI = cropWidth*cropHeight - 1;
					
					// vertical flip
					try {
						// srcBuf serves as scratch space, so the first cropWidth*cropHeight bytes
						// of the caller's preview frame are overwritten with the reversed image.
						for (i=0; i<cropWidth*cropHeight; i++)
						{
							srcBuf[i] = tempBuf[tempI--];
						}
						
						// copy the flipped data back into the target buffer
						System.arraycopy(srcBuf, 0, tempBuf, 0, cropWidth*cropHeight);
						ret = true;
					}catch(Exception e){
						e.printStackTrace();
						Log.e(TAG, "[OCR] ===> OCRByteArrayRotate270 : arraycopy error");
						return false;
					}
				}
			}
			else
			{
				Log.e(TAG, "[OCR] ===> OCRByteArrayRotate270 : "+"invalid param : "+
							"cropWidth="+cropWidth+", cropHeight="+cropHeight+", xEnd="+xEnd+", yEnd="+yEnd);
				ret = false;
			}			
		}
		
		return ret;
	}

	/**
	 * Rotates the cropped region 180 degrees by copying source pixels in row-major order into
	 * tempBuf from its last byte backwards. It returns true only while the state is PROCESSING.
	 */
	public boolean OCRByteArrayRotate180(byte[] srcBuf, int srcBufLength, byte[] tempBuf, int width, int height, 
											int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
    	Log.i(TAG, "[OCR] ===> OCRByteArrayRotate180 : OCRByteArrayRotate180");
		boolean ret = true;

		if(width == 0 || height == 0 || srcBufLength==0)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate180 : width("+width+") or height("+height+") is null");
			return false;
		}

		if (srcBufLength < width*height) 
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate180 : srcBufLength("+srcBufLength+") should be bigger than width*height*1.5("+(width*height*1.5)+")");
			return false;
		}

		if (srcBuf == null || tempBuf == null)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate180 : srcBuf("+srcBuf+") or tempBuf("+tempBuf+") is null");
			return false;
		}
		else if (srcBuf.length < srcBufLength || tempBuf.length < srcBufLength)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate180 : srcBuf.length("+srcBuf.length+")"
						+" or tempBuf.length("+tempBuf.length+")"
						+" should be bigger than srcBufLength("+srcBufLength+")");
			return false;
		}
		else 
		{
			int i=0, j=0;

			int xEnd = width - marginLeft;
			int yEnd = height - marginTop;
			int cropWidth = width - marginLeft - marginRight;
			int cropHeight = height - marginTop - marginBottom;
			// Write position for the reversed copy. For a 3x2 crop it starts at 5, so the first
			// source pixel of the crop ends up as the last output byte.
			int cropPtr = cropWidth*cropHeight-1;
			
			mPreviewDetectWidth = cropWidth;
			mPreviewDetectHeight = cropHeight;
			
			if(cropWidth>0 && cropHeight>0 &&xEnd>0 &&yEnd>0)
			{
				// horizontal/vertical flip
				for(i=marginBottom; i<yEnd; i++) 
				{
					for(j=marginRight; j<xEnd; j++)
					{
						// Rows marginBottom..height-marginTop and columns
						// marginRight..width-marginLeft are read, since after the turn the bottom
						// and right margins come first.
						tempBuf[cropPtr--] = srcBuf[i*width + j];
					}
				}

				ret = (mOCRRecogState == OCR_STATE_RECOG_PROCESSING);
			}
			else
			{
				Log.e(TAG, "[OCR] ===> OCRByteArrayRotate180 : "+"invalid param : "+
							"cropWidth="+cropWidth+", cropHeight="+cropHeight+", xEnd="+xEnd+", yEnd="+yEnd);
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Copies the cropped region row by row into tempBuf without rotating it. The output is
	 * cropWidth by cropHeight, packed with no stride.
	 */
	public boolean OCRByteArrayRotate0(byte[] srcBuf, int srcBufLength, byte[] tempBuf, int width, int height,
					int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
    	Log.i(TAG, "[OCR] ===> OCRImgRotate : OCRByteArrayRotate180");
		boolean ret = true;

		if(width == 0 || height == 0 || srcBufLength==0)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate0 : width("+width+") or height("+height+") is null");
			return false;
		}

		if (srcBufLength < width*height) 
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate0 : srcBufLength("+srcBufLength+") should be bigger than width*height*1.5("+(width*height*1.5)+")");
			return false;
		}

		if (srcBuf == null || tempBuf == null)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate0 : srcBuf or tempBuf is null");
			return false;
		}
		else if (srcBuf.length < srcBufLength || tempBuf.length < srcBufLength)
		{
			Log.e(TAG, "[OCR] ===> OCRByteArrayRotate0 : srcBuf.length("+srcBuf.length+")"
						+" or tempBuf.length("+tempBuf.length+")"
						+" should be bigger than srcBufLength("+srcBufLength+")");
			return false;
		}
		else 
		{
			int i=0, j=0;
				
			int xEnd = width - marginRight;
			int yEnd = height - marginBottom;
			int cropWidth = width - marginLeft - marginRight;
			int cropHeight = height - marginTop - marginBottom;
			int cropPtr = 0;
			
			mPreviewDetectWidth = cropWidth;
			mPreviewDetectHeight = cropHeight;
			
			if(cropWidth>0 && cropHeight>0 &&xEnd>0 &&yEnd>0)
			{
				// rotation not needs for orient 0
				// just crop to target buffer
				
				for(i=marginTop; i<yEnd; i++) 
				{
					for(j=marginLeft; j<xEnd; j++)
					{
						// cropPtr advances continuously, so each output row follows directly after
						// the previous one.
						tempBuf[cropPtr++] = srcBuf[i*width + j];
					}
				}
			}
			else
			{
				Log.e(TAG, "[OCR] ===> OCRByteArrayRotate0 : "+"invalid param : "+
							"cropWidth="+cropWidth+", cropHeight="+cropHeight+", xEnd="+xEnd+", yEnd="+yEnd);
				ret = false;
			}
		}

		return ret;
	}
    
	/**
	 * Collects the recognized words around the pointer into mDetectWordsInArea, nearest first, and
	 * returns their count. It returns 0 on invalid input, and in that case the previous list is
	 * left as it is. The pointer frame size comes from the dimension resources and is scaled to
	 * the preview width. A word qualifies if it lies wholly inside the outer frame or touches the
	 * inner frame, which is half the outer frame's size.
	 */
	int checkNGetPointerWords(int pointerX, int pointerY, int previewWidth, 
										String[] wholeWordText, Rect[] wholeWordRect, boolean bUsingWholeChar, 
										ArrayList<Character> wholeCharText, ArrayList<Rect> wholeCharRect , ArrayList<Integer> wholeCharIndex, int wholeCharNum )
	{
		int ret = 0;
		if(pointerX<0 || pointerY<0 || wholeWordText==null|| wholeWordRect==null || (wholeWordText.length!=wholeWordRect.length))
		{
			Log.e(TAG, "checkNGetPointerWords : Invalid param");
			return ret;
		}

		if(mDetectWordsInArea == null)
		{
			Log.e(TAG, "checkNGetPointerWords : mDetectWordsInArea is null");
			return ret;
		}

		//  calculate DIC_WORDS_FRAME frame size
		int screen_width = (int)mActivityContext.getResources().getDimension(R.dimen.screen_full_width);

		int pointer_frame_width = (int)mActivityContext.getResources().getDimension(R.dimen.dic_words_frame_image_width);
		int pointer_frame_height = (int)mActivityContext.getResources().getDimension(R.dimen.dic_words_frame_image_height);

		// size adjustment for this preview resolution
		if(screen_width>0 && previewWidth>0 && screen_width!=previewWidth)
		{
			pointer_frame_width = (pointer_frame_width*previewWidth)/screen_width;
			pointer_frame_height = (pointer_frame_height*previewWidth)/screen_width;
		}

		// Half sizes of the outer rectangle. Its left and top are clamped at 0 when the pointer is
		// near the origin.
		int pointer_area_h	= pointer_frame_width / 2; 
		int pointer_area_v = pointer_frame_height / 2;
	
		Rect pointer_outside_rect = new Rect( pointerX>=pointer_area_h ? pointerX-pointer_area_h:0,
											  pointerY>=pointer_area_v ? pointerY-pointer_area_v:0 ,
											  pointerX+pointer_area_h,
											  pointerY+pointer_area_v );
		// The float percent makes this a float computation truncated to int. For example, 237/2 =
		// 118, and 118*50/100 = 59.
		pointer_area_h = (int)(pointer_frame_width / 2 * DIC_RECOGNITION_INSIDE_RANGE_PERCENT / 100 );
		pointer_area_v = (int)(pointer_frame_height / 2 * DIC_RECOGNITION_INSIDE_RANGE_PERCENT / 100 );
		
		// stricted condition rect : inside this rect, perfect match(return complete word)
		Rect pointer_inside_rect = new Rect( pointerX>=pointer_area_h ? pointerX-pointer_area_h:0,
											  pointerY>=pointer_area_v ? pointerY-pointer_area_v:0 ,
											  pointerX+pointer_area_h,
											  pointerY+pointer_area_v );
		// Penalty added later to one-character words, equal to the inner half sizes.
		int additionalDistanceX = pointer_area_h;
		int additionalDistanceY = pointer_area_v;

		if(wholeWordRect!=null && pointer_outside_rect!=null  && pointer_inside_rect!=null && pointerX>=0 && pointerY>=0)
		{
			Log.v(TAG, "checkNGetPointerWords : pointer=("+pointerX+","+pointerY+"), "
					+"pointer_outside_rect="+pointer_outside_rect);

			ArrayList<WordDistanceData> distanceDataList = new ArrayList<WordDistanceData>();
			
			WordDistanceData tmpDistanceData;
			int distanceX, distanceY, distance;
			String target_word = null;
			String word_checked_area = null;
			for(int i=0; i<wholeWordRect.length; i++) 
			{
                // A word is skipped when it is neither wholly inside the outer rectangle nor
                // overlapping the inner one. A long word that crosses the outer edge still
                // qualifies if it touches the inner rectangle.
                if(!pointer_outside_rect.contains(wholeWordRect[i]) && 
                    !Rect.intersects(pointer_inside_rect, wholeWordRect[i]))
                {
                    Log.v(TAG, "checkNGetPointerWords: ["+i+"]:X:distance:XXX"
                                +", text:"+wholeWordText[i]
                                +",Rect:"+wholeWordRect[i]);
                }
                else
                {
                    // The distance on each axis is 0 when the pointer lies within the word's span
                    // on that axis; otherwise it is the gap to the nearer edge. For example,
                    // pointer x 100 with word left 120 and right 180 gives distanceX 20.
                    distanceX = 0;
                    distanceY = 0;

                    // distance from the pointer to the nearest edge of the word rect
                    if(pointerX>=wholeWordRect[i].left && pointerX<=wholeWordRect[i].right)
                        distanceX = 0;
                    else
                        distanceX = Math.min(Math.abs(wholeWordRect[i].left-pointerX), 
                        						Math.abs(wholeWordRect[i].right-pointerX));
                            
                    if(pointerY>=wholeWordRect[i].top && pointerY<=wholeWordRect[i].bottom)
                        distanceY = 0;
                    else
                        distanceY = Math.min(Math.abs(wholeWordRect[i].top-pointerY), 
                        							Math.abs(wholeWordRect[i].bottom-pointerY)); 
                
                    // One-character words are pushed back by the inner half sizes. For example, a
                    // single letter 10 px away scores 10+59 on x, so real words rank ahead of
                    // stray characters.
                    if( wholeWordText[i].length() <= 1)
                    {
                        distanceX += additionalDistanceX;
                        distanceY += additionalDistanceY;
                	}
                
                	distance = distanceX+distanceY;

					// In word mode the full recognized word is used. In whole-character mode only
					// the characters of word i whose rectangles lie inside the outer frame are
					// kept, so a partly framed word is cut to its visible part.
					if(!bUsingWholeChar)
						target_word = wholeWordText[i];
					else
					{
						// Character data must be present and all three lists must have exactly
						// wholeCharNum entries. Otherwise every word is skipped and the result is
						// 0.
						if(wholeCharNum == 0 || wholeCharText == null || wholeCharRect == null || wholeCharIndex == null || wholeCharNum !=wholeCharText.size() || wholeCharNum!=wholeCharRect.size() || wholeCharNum != wholeCharIndex.size())
						{
							Log.e(TAG, "checkNGetPointerWords:invalid wholeCharData!!");
							continue;
						}
						String word  = wholeWordText[i]; // compare to whole word text.
						
						word_checked_area = "";
						
						for(int j =0; j <wholeCharNum; j++)
						{
							if(i==wholeCharIndex.get(j) && pointer_outside_rect.contains(wholeCharRect.get(j)))
								word_checked_area +=wholeCharText.get(j);
						}
						target_word = word_checked_area;
						Log.v(TAG, "checkNGetPointerWords:check the detecting area");
                        
						if((target_word == null || target_word.length() <= 0) )
						{
							Log.e(TAG, "checkNGetPointerWords:Invalid word(after checking area)");
							continue;
						}
					}

					// Kept in ascending distance order by addWordDistanceData.
					tmpDistanceData = new WordDistanceData(distance, target_word);
					addWordDistanceData(distanceDataList, tmpDistanceData);
					
                    Log.v(TAG, "checkNGetPointerWords: ["+i+"]:O:distance:"+distance
                                +",text:"+wholeWordText[i]
                                +",Rect:"+wholeWordRect[i]);
                  
                }
			}
			// The list is cleared and refilled only on this path, so its order is the distance
			// order from the sorted list.
			mDetectWordsInArea.clear();
			for(int i = 0; i < distanceDataList.size(); i++)
			{
				mDetectWordsInArea.add(distanceDataList.get(i).detectedWord);
			}
			
			for(int i = 0; i < mDetectWordsInArea.size(); i++)
    			Log.e(TAG, "checkNGetPointerWords["+i+" / "+mDetectWordsInArea.size()+"]:"+mDetectWordsInArea.get(i));
			
            distanceDataList.clear();
			
			Log.v(TAG, "checkNGetPointerWords--");

			// The caller treats a count above 0 as a successful detection.
			ret = mDetectWordsInArea.size();
		}
		else
		{
			Log.e(TAG, "checkNGetPointerWords : "+"Invalid param("+pointerX+","+pointerY+"),"
					+(wholeWordRect==null? "Rect list is null":"Rect list is not null"));
			ret = -1;
		}

		return ret;
	}

	/**
	 * Inserts the item before the first entry with a strictly larger distance, otherwise at the
	 * end. Equal distances keep their arrival order. For example, inserting 5 into [3, 5, 8] gives
	 * [3, 5, 5new, 8].
	 */
	void addWordDistanceData(ArrayList<WordDistanceData> distanceDataList, WordDistanceData distanceData)
	{
		if(distanceDataList==null || distanceData==null)
			return;
			
		int insertIdx = -1;
		for(int i=0; i<distanceDataList.size(); i++)
		{
			if(distanceData.distance < distanceDataList.get(i).distance)
			{
				insertIdx = i;
				break;
			}
		}
		if(insertIdx != -1)
			distanceDataList.add(insertIdx, distanceData);
		else
			distanceDataList.add(distanceData);
	}

	/**
	 * Runs one recognition on a preview frame and returns true when at least one word is found
	 * near the frame centre. It is called from the worker thread with the state already set to
	 * PROCESSING. The steps must run in order: crop and rotate, optional focus check, language
	 * setup, recognition, fetching results, closing SecMOCR, then word selection.
	 */
	private synchronized boolean ocrRecognizePreviewData(
                final byte[] previewData,
                final int previewWidth, 
                final int previewHeight,
                final int degree
                )
	{
		int margin_top = 0;
		int margin_bottom = 0;
		int margin_left = 0;
		int margin_right = 0;

		boolean bUsingWholeChar = false;

		if(mActivityContext == null)
		{
			Log.e(TAG, "ocrRecognizePreviewData : Context is null !!");
			return false;
		}

		if(mActivityContext.isActiveZoomSliderMenu())
		{
			Log.e(TAG, "ocrRecognizePreviewData : isActiveZoomSliderMenu !!");
			return false;
		}

		SecMOCR secMOCR = SecMOCR.getInstance();
		if(secMOCR == null)
		{
			Log.e(TAG, "ocrRecognizePreviewData : mOCR instance is null => skip recognition !!");
			return false;
		}

		// Keeps a horizontal band about a third of the preview width tall around the centre. For
		// example, at 1280x720 and 90 degrees the margins are 426 each, leaving 428 rows of the
		// source width. At 0 degrees they are (720-426)/2 = 147, leaving 426 rows.
		if(degree == 90 || degree == 270) // vertical mode
		{
			margin_top = previewWidth / 3;
			margin_bottom = margin_top;
		}
		else
		{
			margin_top = (previewHeight - previewWidth/3) / 2;		
			if(margin_top < 0) margin_top = 0;

			margin_bottom = margin_top;
		}

		// Left and right margins stay 0 in every case here; the rotation helpers rely on that for
		// their index formulas.
		if(!setOCROrientationPreviewBuf(degree, previewData, previewWidth, previewHeight,
							margin_left, margin_top, margin_right, margin_bottom))
		{
			Log.e(TAG, "buffer rotation fail ==> skip");
			return false;
		}

		// Focus is measured on the cropped rotated buffer, so this step must come after
		// setOCROrientationPreviewBuf has filled it and set the detect size.
		if(Feature.USE_CHECK_FOCUS_STATE)
        {
            // for focus recheck (blur&flat)
            int FOCUS_BLUR_THRESHOLD = FOCUS_BLUR_THRESHOLD_PREVIEWMODE;
            int FOCUS_FLAT_THRESHOLD = FOCUS_FLAT_THRESHOLD_PREVIEWMODE;

            //check camera focus
            mPreviewSharpness = OcrDNR.getCenterSharpness(mPreviewRotatedBuff, mPreviewDetectWidth, mPreviewDetectHeight);
            mPreviewFlat = OcrDNR.getCenterStdDev(mPreviewRotatedBuff, mPreviewDetectWidth, mPreviewDetectHeight);
            
            Log.v(TAG, "[OCR] check camera focus : " +
                                "a=" + mPreviewSharpness + ", b=" + mPreviewFlat);
            // For example, sharpness 60 with deviation 12 is skipped, while sharpness 60 with
            // deviation 3 still goes on to recognition.
            if((mPreviewSharpness < FOCUS_BLUR_THRESHOLD) && (mPreviewFlat > FOCUS_FLAT_THRESHOLD))
            {
                Log.v(TAG, "[OCR] check camera focus : threshold out (skip) (a=" 
                                    + mPreviewSharpness + ", b=" + mPreviewFlat + ")"  );
                return false;
            }
            
            if(mPreviewSharpness >= FOCUS_BLUR_THRESHOLD)
            {
            }
		}

        // Set recognition language
        int dicSrcLang = -1;
        // The OCR language follows the dictionary's source language. It is -1 when there is no
        // dictionary manager, and OCRLangManager maps it to the engine's ID.
        if(mDictioanryManager != null)
            dicSrcLang = mDictioanryManager.getSrcLangID();
        
        RecognitionLanguageSetting recogLangSet = new RecognitionLanguageSetting(mActivityContext);
        recogLangSet.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR
                                                    , OCRLangManager.getLangID2MocrID(dicSrcLang));
        
        SecMOCR.setRecognitionLanguage(recogLangSet.getEngineLanguageSelectedSet(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR));

		// The detect size is passed, not the full rotated size, because the buffer holds only the
		// crop.
		SecMOCR.setPreviewData(
                mPreviewRotatedBuff, 
                mPreviewDetectWidth, 
                mPreviewDetectHeight, 
                margin_left, 
                margin_top, 
                margin_right, 
                margin_bottom	
                );

		// Start recognition
		secMOCR.startRecognition(mActivityContext);    

		// recognition result is stored in SecMOCR; fetch the full-screen recognition words
		secMOCR.getRecogResult();
		
        // Any result code other than 1 is a failure; the engine is closed before returning so it
        // is not left open.
        if(SecMOCR.mResultCode != 1)
        {
        	Log.e(TAG, "ocrRecognizePreviewData:recognition fail : "+SecMOCR.mResultCode );
            // free recognition library instance
		secMOCR.MOCR_Close();
            return false;
        }

		// if Feature.USE_WHOLE_CHAR_RESULT is changed above function call type should be modified!!!
        if(Feature.USE_WHOLE_CHAR_RESULT && (getDicSrcLang()==3 
												|| getDicSrcLang()==4 
												|| getDicSrcLang()==17))
        {
        	// Whole-character results are fetched for three dictionary source-language IDs only,
        	// and only when the feature flag is set.
        	bUsingWholeChar = true;
        	secMOCR.getWholeCharRecogResult();
        }
        
        // free recognition library instance
        secMOCR.MOCR_Close();

		// Center point
		int focusX = mPreviewWidth/2;
		// The pointer is the centre of the rotated full frame, not of the crop.
		int focusY = mPreviewHeight/2;

        // get wholetext list from library
        nWholeWordText = SecMOCR.mWholeWordText;
    	// These fields are read after MOCR_Close and hold the results of this recognition run.
    	nWholeWordRect = SecMOCR.mWholeWordRect;
 		if(bUsingWholeChar)
    	{
        	nWholeCharText = SecMOCR.mWholeCharText;
        	nWholeCharRect = SecMOCR.mWholeCharRect;
    		nWholeCharIndex = SecMOCR.mWholeCharIndex;
    		nWholeCharNum = SecMOCR.mWholeCharNum;
    	}

		// extract detected word from recv-full-screen-recognition words
		int detectedCount = checkNGetPointerWords(focusX, focusY, previewWidth, nWholeWordText, nWholeWordRect, 
												bUsingWholeChar, nWholeCharText,nWholeCharRect,nWholeCharIndex,nWholeCharNum );
											
    	// A return value of -1 from checkNGetPointerWords also counts as no detection, because
    	// only counts above 0 succeed.
    	Log.v(TAG, "ocrRecognizePreviewData:detect word count : "+detectedCount);

		return (detectedCount >0);
	}
	
	/**
	 * Exceptions from join, including interruption, are printed and ignored, so onPause always
	 * continues.
	 */
	private void waitForPreviewRecogThread()
	{
		if(mPreviewRecogThread != null)
		{
			try
			{
				mPreviewRecogThread.join();
			}
			catch(Exception e)
			{
				e.printStackTrace(); 
			}
		}
	}
	
	/**
	 * Clears the list-full flag and the dictionary's list. It cancels DIC_SEARCHING so the next
	 * preview tick can recognize again, but it leaves PROCESSING untouched.
	 */
	public void resetWordsList()
	{
	    mIsDicListFull = false;
		if (mDictioanryManager != null) 
			mDictioanryManager.resetList(false);
		
		if(mOCRRecogState == OCR_STATE_RECOG_DIC_SEARCHING)
			mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
	}
    
    /**
     * Starts a wait window from the current time. For example, passing
     * DIC_RECOGNITION_BACK_WAIT_TIME skips frames for the next second.
     */
    public void updateResetTimeForWaiting(int aWaitTimeForDetecting)
    {
		Log.v(TAG, "updateResetTimeForWaiting("+aWaitTimeForDetecting+"ms)");
    	mWaitTimeForDetecting = aWaitTimeForDetecting; /* msec */
		mResetTimeForDetecting =  System.currentTimeMillis();
    }
	
	public void showDictionary(String searchtext)
	{
		if(mDictioanryManager != null)
			mDictioanryManager.sendBroadcastForShowDictionary(searchtext);
	}
	
	/**
	 * Reports only whether a dictionary manager exists; the other setting states are not produced
	 * here.
	 */
	public int getDICLanguageSettingState()
	{
		return (mDictioanryManager!=null?OCR_STATE_DIC_LANG_SETTING_OK:OCR_STATE_DIC_LANG_SETTING_ERROR);	
	}
	
	/**
	 * Language queries are forwarded to the DictionaryManager. They return null, or -1 for scalar
	 * getters, when it is absent.
	 */
	public ArrayList<Integer> getDicSrcLangList()
    {
        return (mDictioanryManager!=null?mDictioanryManager.getSrcLangIDList():null);	
    }
	
	public ArrayList<Integer> getDicSrcLangList(int targetDstLang)
    {
        return (mDictioanryManager!=null?mDictioanryManager.getSrcLangIDList(targetDstLang):null);	
    }

	public ArrayList<Integer> getDicDstLangList()
    {
        return (mDictioanryManager!=null?mDictioanryManager.getDstLangIDList():null);	
    }
	
	public ArrayList<Integer> getDicDstLangList(int targetSrcLang)
    {
        return (mDictioanryManager!=null?mDictioanryManager.getDstLangIDList(targetSrcLang):null);	
    }
	
	public int getDicDBType()
    {
        return (mDictioanryManager!=null?mDictioanryManager.getDBType():-1);	
    }
	
	public int getDicSrcLang()
    {
        return (mDictioanryManager!=null?mDictioanryManager.getSrcLangID():-1);	
    }
	
	public int getDicDstLang()
    {
        return (mDictioanryManager!=null?mDictioanryManager.getDstLangID():-1);	
    }
	/* Set src_id, dst_id set*/
	public boolean setDicID(int srcID, int dstID, int mod)
	{
        // Returns false without changing anything when no dictionary manager exists.
        boolean ret;
       
        if(mDictioanryManager != null)
            ret = mDictioanryManager.setDicID(srcID, dstID, mod);
        else
        {
            ret = false;
            Log.e(TAG, "secDicID:mDictioanryManager is null");
        }
        
       return ret;
	}

    /**
     * Called from onPause so the current database type is stored before the activity stops.
     */
    public void savePrefCurrentDBType()
    {
        if (mDictioanryManager != null) {
            mDictioanryManager.savePrefCurrentDBType();
        }
    }

    /**
     * Compares the type stored by savePrefShownDBType with the current one. The stored default is
     * -1, so the result is true until a type has been saved, provided a dictionary is present.
     */
    public boolean isChangedShownDBType()
    {
        boolean bRet = false;
        if(mActivityContext == null)
        {
            Log.e(TAG, "ShownDBType:context is null");
            return bRet;
        }
        // Uses the default shared preferences of the activity, the same store savePrefShownDBType
        // writes to.
        int prevShownDBType = PreferenceManager.getDefaultSharedPreferences(mActivityContext).getInt(KEY_DIC_SHOWN_DBTYPE, -1);
        int curDICBType = getDicDBType();
        if(prevShownDBType != curDICBType)
        {
            Log.e(TAG, "ShownDBType:DBType is changed("+prevShownDBType+"->"+getDicDBType()+")");
            bRet = true;
        }
        return bRet;
    }

    /**
     * Stores the current database type so isChangedShownDBType can detect a later change. It saves
     * nothing and returns false for a negative type, which is what getDicDBType returns without a
     * manager.
     */
    public boolean savePrefShownDBType()
    {
        boolean bRet = false;
        int curDICBType = getDicDBType();
        
        if(mActivityContext == null || curDICBType < 0)
            return bRet;
        
        bRet = true;
        
        if(bRet)
        {
            Log.v(TAG, "savePrefShownDBType:"+curDICBType);
            SharedPreferences.Editor mEditor =  PreferenceManager.getDefaultSharedPreferences(mActivityContext).edit();
            mEditor.putInt(KEY_DIC_SHOWN_DBTYPE, curDICBType);
            // commit writes synchronously, so isChangedShownDBType sees the new value right after
            // this returns.
            mEditor.commit();
        }
        return bRet;
    }
	
    /**
     * Dictionary callback: the updated search list is handed to the activity for display. It is
     * not shown after onDestroy has cleared the context.
     */
    @Override
    public void onSearchResultChanged()
	{
    	ArrayList<String> searchedList = mDictioanryManager.getSearchedList();
		
		Log.e(TAG, "[Dictionary] onSearchResultChanged() : size = "+searchedList.size());
    	for(int i=0;i<searchedList.size();i++) 
    	{
    		Log.e(TAG, "     [Dictionary] list["+i+"] "+searchedList.get(i));
    	}
		
		if(mActivityContext != null)
    		mActivityContext.showDicWordsListAsync(0, searchedList);
	
    }

    /**
     * Ends the search phase. Setting the state to INITIALIZED lets the next preview tick start a
     * new recognition.
     */
    @Override
    public void onSearchCompleted()
	{
		if (mOCRRecogState == OCR_STATE_RECOG_DIC_SEARCHING)
		{
        	mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
		}
		Log.e(TAG, "[Dictionary] onSearchCompleted()");
		
	}

	 /*<---Handler for DIC Recognition Thread --->*/
	private class MainHandler extends Handler
	{

		/**
		 * Runs on the Looper of the thread that created the instance. Only the search-start
		 * message is handled; other codes are only logged.
		 */
		@Override
		public void handleMessage(Message msg) 
		{
			Log.v(TAG, "[OCR] handleMessage :: msg.what = " + msg.what);
			switch (msg.what)
			{
				case DIC_RECOGNITION_START_SEARCHING_DICTIONARY:
				{
					if(mDictioanryManager != null)
					{
	                    // Queues the detected words, nearest first, and starts the search. The
	                    // state stays DIC_SEARCHING until onSearchCompleted.
	                    mDictioanryManager.addSearchWaitingList(mDetectWordsInArea);
	                    mDictioanryManager.startSearchNextWord();
	                    // recognition state is reset in onSearchCompleted()
					}
					else
					{
						Log.v(TAG,"handleMessage : mDictioanryManager is null");
						// Without a dictionary, no search will complete, so the state is reset
						// here to keep preview recognition from stopping for good.
						if(mOCRRecogState == OCR_STATE_RECOG_DIC_SEARCHING)
							mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
					}
				}
                break;
			}
		}

    }

	/**
	 * Stores the source language passed in; the recognition language is taken from the
	 * DictionaryManager instead.
	 */
	public void setDICSrcLanguage(int srcLang)
	{
		Log.v(TAG, "setDICSrcLanguage:"+srcLang);
		mSrcLang = srcLang;
	}
}
