/*
 * Takes camera preview frames from the engine's recognition callback and runs HSPrep
 * document-corner detection on a background thread. It then pushes the detected corners to the
 * activity as a perspective overlay. getInstance keeps one shared manager and refreshes the static
 * activity and engine references whenever a different activity is passed.
 * onPreviewRecognitionStateChanged filters frames by activity and engine state, then starts a
 * worker. The worker calls ocrRecognizePreviewData under mRecogLock, scales the corners from
 * preview to viewfinder width, rotates them with convertCoordinate, and shows either them or the
 * default rectangle. onPause joins the worker, and onDestroy drops the references.
 */
package com.sec.android.app.ocr4.recognition;

import android.util.Log;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.util.Util;
import com.sec.cidt.HSPrep;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DOCRecogManager implements CommonEngine.RecognitionStateChangedListener {

	private static final String TAG = "RecognitionEngine";
	private static OCR mActivityContext = null;
	private static CommonEngine mCommonEngine = null;
	private static DOCRecogManager mDocRecogMgr = null;

	public final int OCR_STATE_RECOG_IDLE = 0;
	public final int OCR_STATE_RECOG_INITIALIZED = 1;
	public final int OCR_STATE_RECOG_PROCESSING = 2;
	/**
	 * Set to PROCESSING before a worker starts and to INITIALIZED after detection; the shown code
	 * never sets it back to IDLE.
	 */
	private volatile int mOCRRecogState = OCR_STATE_RECOG_IDLE;

	private HSPrep mHSPrep = null;

	private Lock mRecogLock = new ReentrantLock();
	private volatile Thread mPreviewRecogThread = null;

	/**
	 * The eight slots hold x,y pairs in the order left-top, right-top, right-bottom, left-bottom,
	 * as convertCoordinate reads them.
	 */
	public static final int PERSPECTIVE_CORNER_NUM = 8; // xy of four corners
	public static final int PERSPECTIVE_STATE_NONE = 0;
	public static final int PERSPECTIVE_CORNER_VALID = 1;
	public static final int PERSPECTIVE_CORNER_INVALID = 2;

	/**
	 * Compared with mfStateOutPt[0]; a frame below 80 counts as not detected.
	 */
	private final int PERSPECTIVE_CONFIDENCE_THRESHOLD = 80;
	/**
	 * Compared with mfStateOutPt[2]; 20 or more still completes detection but marks the corners
	 * invalid.
	 */
	private final int PERSPECTIVE_TILT_ANGLE_THRESHOLD = 20;
	private int mPerspectiveState = PERSPECTIVE_STATE_NONE;
	private boolean mPreviewPerspectiveValid = false;

	private final int RESIZE_RATE_FOR_ENGINE = 2;
	private float[] mCornerPtOnScreen = new float[PERSPECTIVE_CORNER_NUM];
	private int[] mCornerPtOnPreview = new int[PERSPECTIVE_CORNER_NUM];
	
	/**
	 * HSPrep fills this array; only index 0 (confidence) and index 2 (tilt) are read here.
	 */
	private float[] mfStateOutPt = new float[3];

	/**
	 * Creates the manager on the first call. Later calls with a different activity replace the
	 * static context and engine. A null context leaves mCommonEngine null, so preview callbacks
	 * return early.
	 */
	public static DOCRecogManager getInstance(OCR context) {
		if (mDocRecogMgr == null) {
			mDocRecogMgr = new DOCRecogManager(context);
		}

		if (mActivityContext != context) {
			Log.v(TAG, "getInstance:Context is changed");
			mActivityContext = context;
			if (context != null) {
				mCommonEngine = mActivityContext.getEngine();
			} else {
				Log.e(TAG, "getInstance:Context is null");
				mCommonEngine = null;
			}
		}
		return mDocRecogMgr;
	}

	private DOCRecogManager(final OCR context) {
		mActivityContext = context;
		mCommonEngine = (context != null) ? context.getEngine() : null;
	}

	public void onResume() {
		Log.i(TAG, "onResume");
		mPreviewPerspectiveValid = false;
	}

	/**
	 * Joining the worker first means no detection thread still writes the corner arrays or state
	 * after the pause resets mPerspectiveState.
	 */
	public void onPause() {
		Log.i(TAG, "onPause");
		waitForPreviewRecogThread();
		mPerspectiveState = PERSPECTIVE_STATE_NONE;
	}
	
	/**
	 * Once this runs, the static instance is cleared, so the next getInstance builds a fresh
	 * manager with new lock and arrays.
	 */
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		
		if(mPreviewRecogThread != null) {
			mPreviewRecogThread = null;
		}
		
		if(mRecogLock != null) {
			mRecogLock = null;
		}
		
		if(mfStateOutPt != null) {
			mfStateOutPt = null;
		}
		
		if(mCornerPtOnScreen != null) {
			mCornerPtOnScreen = null;
		}
		
		if(mCornerPtOnPreview != null) {
			mCornerPtOnPreview = null;
		}
		
		if(mDocRecogMgr != null) {
			mDocRecogMgr = null;
		}
	}
	
	public static boolean isRecogMgrExist() {
		if( mDocRecogMgr != null ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPreviewRecognitionStateChanged(final byte[] previewData, final int previewWidth, final int previewHeight, final int operationCode) {
		// Frames are dropped while the activity is pausing, paused or being destroyed.
		if(mActivityContext != null && (mActivityContext.mIsPausing || mActivityContext.mIsPauseState || mActivityContext.isActivityDestoying())) { //Exception for abnormal state
			Log.e(TAG, "mActivityContext is Paused, Pausing or Destoying");
			return;
		}
		
		if(previewData == null) {
			Log.i(TAG, "mPreviewData is null!!!");
			return;
		}
		
		if( mCommonEngine == null ) {
			Log.e(TAG, "mCommonEngine is null!!!");
			return;
		}
		
		if(mCommonEngine.isCapturing()) {
			Log.v(TAG, "Capturing & LastDrawnValid is false : skip reognition!!!");
			return;
		}
		
		// A shutter, review or image load in progress also suppresses detection, so the overlay is
		// not updated during those flows.
		if(mActivityContext != null && (mActivityContext.isShutterProgressing() || mActivityContext.isReviewShowing() || mActivityContext.isLoadImageProcessing())) {
			Log.v(TAG,  "Processing an image enhancement : skip recognition!!!");
			return;
		}
		
		// Frames that arrive while a worker is still processing are skipped rather than queued.
		if (mOCRRecogState != OCR_STATE_RECOG_PROCESSING) {
			mOCRRecogState = OCR_STATE_RECOG_PROCESSING;
			// The lock is copied to a local so the worker unlocks the same object it locked, even
			// if onDestroy nulls the field meanwhile.
			final Lock recogLock = mRecogLock;
			
			mPreviewRecogThread = new Thread(new Runnable() {

				@Override
				public void run() {
					
					boolean recog_completed = false;
					
					recogLock.lock();
					try {
						mOCRRecogState = OCR_STATE_RECOG_PROCESSING;
						recog_completed = ocrRecognizePreviewData(previewData, previewWidth, previewHeight);
						mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
					} finally {
						recogLock.unlock();
					}
					
					if(recog_completed) {
						// Converts preview pixels to viewfinder pixels, e.g. viewfinder width 1440
						// and preview width 720 give ratio 2.0, so a corner x of 100 becomes 200
						// before the margin.
						final float ratio = (float)mCommonEngine.getOriginalViewFinderWidth() / (float)previewWidth;
						final float margin_base = 0.5f;
						float margin = 0.0f;
						for (int i = 0; i < PERSPECTIVE_CORNER_NUM; i++) {
							// Indices 0,1,3,6 (left-top x, left-top y, right-top y, left-bottom x)
							// get -0.5 and the rest +0.5. This pushes each corner half a pixel
							// outward from the quadrilateral.
							if ((i == 0) || (i == 1) || (i == 3) || (i == 6)) {
								margin = -1 * margin_base;
							} else {
								margin = margin_base;
							}
							mCornerPtOnScreen[i] = ((float)mCornerPtOnPreview[i] * ratio) + margin;
						}
						convertCoordinate(mCornerPtOnScreen);
						mActivityContext.setPerspectivePoint(mCornerPtOnScreen);
						mActivityContext.hideDefaultPerspectiveRect();
						
					} else {
						// On a failed frame the detected outline is hidden and the default
						// rectangle comes back.
						mActivityContext.hidePerspectiveRect();
						mActivityContext.showDefaultPerspectiveRect();
					}
					
					// Clears the field only if it still refers to this thread, so a newer worker's
					// reference is not erased.
					if (mPreviewRecogThread == Thread.currentThread()) {
						mPreviewRecogThread = null;
					}
				}
			});
			
			if(mPreviewRecogThread != null) {
				try {
					mPreviewRecogThread.setName("previewRecogThread");
					mPreviewRecogThread.start();
				} catch (NullPointerException npe) {
					Log.e(TAG, "onPreviewRecognitionStateChanged() : "+npe);
				}
			} else {
				Log.e(TAG, "onPreviewRecognitionStateChanged() : mPreviewRecogThread is null !!!");
			}
		}
	}
	
	@Override
	public void onJpegRecognitionStateChanged(String imagePath) {
	}

	/**
	 * Fills mCornerPtOnPreview and mfStateOutPt through HSPrep and returns true only for result 4
	 * with confidence of at least 80. Every other outcome resets the perspective state to NONE and
	 * clears mPreviewPerspectiveValid.
	 */
	private synchronized boolean ocrRecognizePreviewData(final byte[] previewData, final int previewWidth, final int previewHeight) {
		boolean recog_completed = false;

		if (previewData != null) {

			// HSPrep is fetched lazily on the first frame and then reused.
			if (mHSPrep == null){
				mHSPrep = HSPrep.getInstance();
			}

			int result = mHSPrep.doPreviewPerspectiveDetect(previewData, previewWidth, previewHeight,
							Util.getDisplayRotationForIPPEngine(mActivityContext), RESIZE_RATE_FOR_ENGINE, mCornerPtOnPreview, mfStateOutPt);

			if (result == 4){
				if (mfStateOutPt[0] >= PERSPECTIVE_CONFIDENCE_THRESHOLD){
					if (mfStateOutPt[2] >= PERSPECTIVE_TILT_ANGLE_THRESHOLD){
						mPerspectiveState = PERSPECTIVE_CORNER_INVALID;
					} else {
						mPerspectiveState = PERSPECTIVE_CORNER_VALID;
					}
					recog_completed = true;
					mPreviewPerspectiveValid = true;
				}else {
					recog_completed = false;
					mPreviewPerspectiveValid = false;
					mPerspectiveState = PERSPECTIVE_STATE_NONE;
				}
			} else {
				recog_completed = false;
				mPreviewPerspectiveValid = false;
				mPerspectiveState = PERSPECTIVE_STATE_NONE;
			}
		} else {
			Log.d(TAG, "previewData error");
			recog_completed = false;
		}
		
		
		return recog_completed;
	}

	/**
	 * Blocks the caller until the current worker ends; with no worker it returns at once.
	 */
	private void waitForPreviewRecogThread() {
		if (mPreviewRecogThread != null) {
			try {
				mPreviewRecogThread.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public boolean getPreviewPerspectiveValid() {
		return mPreviewPerspectiveValid;
	}
	
	/*change y axis coordinates into left-top zero point*/
	private void convertCoordinate(float[] corner) {
		if( corner == null ) {
			return;
		}

		int rotation = Util.getDisplayRotation(mActivityContext);
		
		if (rotation == 90) { //Landscape
			return;
		} else { // Portrait
			int width = -1, height = -1;
			
			if(mCommonEngine != null ) {
				width = mCommonEngine.getOriginalViewFinderWidth();
			}
			
			if(mCommonEngine != null ) {
				height = mCommonEngine.getOriginalViewFinderHeight();
			}
			
			// Width and height stay -1 when the engine is null, and the array is then left
			// unchanged.
			if(width != -1 && height != -1) {
				float temp_ltx = corner[0]; //real left top x
				float temp_lty = corner[1]; //real left top y
				float temp_rtx = corner[2]; //real right top x
				float temp_rty = corner[3]; //real right top y
				float temp_rbx = corner[4]; //real right bottom x
				float temp_rby = corner[5]; //real right bottom y
				float temp_lbx = corner[6]; //real left bottom x
				float temp_lby = corner[7]; //real left bottom y
	
				switch(rotation) {
				case 0 : //Portrait
					corner[0] = temp_rty;
					corner[1] = height - temp_rtx;
					corner[2] = temp_rby;
					corner[3] = height - temp_rbx;
					corner[4] = temp_lby;
					corner[5] = height - temp_lbx;
					corner[6] = temp_lty;
					corner[7] = height - temp_ltx;
					break;
				case 180 :
					corner[0] = width - temp_lby;
					corner[1] = temp_lbx;
					corner[2] = width - temp_lty;
					corner[3] = temp_ltx;
					corner[4] = width - temp_rty;
					corner[5] = temp_rtx;
					corner[6] = width - temp_rby;
					corner[7] = temp_rbx;
					break;
				case 270 :
					corner[0] = width - temp_rbx;
					corner[1] = height - temp_rby;
					corner[2] = width - temp_lbx;
					corner[3] = height -temp_lby;
					corner[4] = width - temp_ltx;
					corner[5] = height - temp_lty;
					corner[6] = width - temp_rtx;
					corner[7] = height - temp_rty;
					break;
				}
			}
		}
	}
}
