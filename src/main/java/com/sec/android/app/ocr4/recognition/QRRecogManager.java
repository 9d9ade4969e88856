/*
 * Keeps one shared manager that takes camera preview frames from the engine callback, decodes QR
 * codes on a worker thread and hands results to a main-thread handler. A frame is accepted at most
 * once per 200 ms and only while mOCRRecogState is neither PROCESSING nor FINISHED. mRecogLock
 * makes workers run one after another. The handler logs the result type, then either shows a Wi-Fi
 * dialog or runs a link action. ISBN results are not shown; their display text is parsed as a
 * number and passed to checkErrorCode, which shows an error toast after repeated identical values.
 * onPause joins the last worker, drops any pending result and resets the state so scanning can
 * start again.
 */
package com.sec.android.app.ocr4.recognition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.WifiParsedResult;
import com.sec.android.app.ocr4.CameraDialog;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.util.LinkAction;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.saivqr.QRcodeRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class QRRecogManager implements CommonEngine.RecognitionStateChangedListener{
	private static final String TAG = "QRRecogManager";
	/**
	 * Static, so every caller shares one context; getInstance swaps it whenever a different OCR
	 * instance is passed in.
	 */
	private static OCR mActivityContext = null;
	private static QRRecogManager mQRRecogMgr = null;
	private static MainHandler mMainHandler;
	
	public static final int OCR_STATE_RECOG_IDLE = 0;
	public static final int OCR_STATE_RECOG_INITIALIZED = 1;
	public static final int OCR_STATE_RECOG_PROCESSING = 2;
	public static final int OCR_STATE_RECOG_FINISHED = 3;
	
	private static final int QR_RECOGNITION_FINISHED = 1001;
	private static final int QR_RECOGNITION_ERROR = 1002;

	public static final int QR_RESULT_TYPE_DEFAULT = 0;
	public static final int QR_RESULT_TYPE_URL = 1;
	
	/**
	 * Goes IDLE, then PROCESSING while a worker decodes, then FINISHED after a non-ISBN result or
	 * INITIALIZED otherwise; FINISHED holds until onPause, setOCRRecogState or the handler moves
	 * it back.
	 */
	private int mOCRRecogState = OCR_STATE_RECOG_IDLE;	
	/**
	 * Written by the worker inside ocrRecognizePreviewData and read later by the handler and the
	 * getters on other threads.
	 */
	private ParsedResult mParsedResult;
	private long mDetectTimeForQR = 0;

	private Thread mPreviewRecogThread = null;
	
	/**
	 * With mBeforeErrorCode, counts repeated values passed to checkErrorCode; ten counted repeats
	 * post QR_RECOGNITION_ERROR.
	 */
	public int mSameErrorCount = 0;
	public int mBeforeErrorCode = 0;
	public Toast mErrorToast = null;
	
	private Lock mRecogLock = new ReentrantLock();
	
	private QRRecogManager(OCR context) {
		mActivityContext = context;
		
		mMainHandler = new MainHandler();
		mErrorToast = Toast.makeText(mActivityContext,
				mActivityContext.getString(R.string.qr_code_error), Toast.LENGTH_SHORT);
	}
	
	/**
	 * Only the first call builds the manager, so the error toast is made with the first context
	 * even after the static context is later replaced.
	 */
	public static QRRecogManager getInstance(OCR context) {
		if (mQRRecogMgr == null)
			mQRRecogMgr = new QRRecogManager(context);
		if (mActivityContext != context) {
			Log.v(TAG, "getInstance:Context is changed");
			mActivityContext = context;
		}
		
		return mQRRecogMgr;
	}

	public void onResume(){
		Log.i(TAG, "onResume");
		mActivityContext.hidePerspectiveView();
	}
	
	public void onPause(){
		Log.i(TAG, "onPause");
		
		// Joining first means a worker that was about to post QR_RECOGNITION_FINISHED has already
		// posted it, so the removal below clears it.
		waitForPreviewRecogThread();
		
		if (mMainHandler != null) {
			mMainHandler.removeMessages(QR_RECOGNITION_FINISHED);
		}
		
		// Forced to INITIALIZED even after FINISHED so frames are recognized again after resume.
		mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
	}
	
	/**
	 * Clearing mQRRecogMgr makes the next getInstance build a new manager with a new handler and
	 * lock.
	 */
	public void onDestroy(){
		Log.i(TAG, "onDestroy");
		
		if (mPreviewRecogThread != null) {
			mPreviewRecogThread = null;
		}

		if (mMainHandler != null) {
			mMainHandler = null;
		}
		
		if (mRecogLock != null) {
			mRecogLock = null;
		}
		
		if (mQRRecogMgr != null) {
			mQRRecogMgr = null;
		}
	}

	public static boolean isRecogMgrExist() {
		return (mQRRecogMgr != null);
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "[OCR] handleMessage :: msg.what = " + msg.what);
			
			switch (msg.what) {
				case QR_RECOGNITION_ERROR:
				if (mErrorToast != null) {
					mErrorToast.show();
				}
				break;
				
				case QR_RECOGNITION_FINISHED:
					// Add logging-code for QR Type
					int commandId = getLoggingCommandIdForQRType(mParsedResult);
					LoggingUtils.insertFeatureLog(mActivityContext, 7205, commandId);

					// A Wi-Fi result is kept on the activity for the dialog, and the state stays
					// FINISHED.
					if (mParsedResult.getType() == com.google.zxing.client.result.ParsedResultType.WIFI) {
						mActivityContext.setTemporaryParsedResult(mParsedResult);
						mActivityContext.showCameraDialog(CameraDialog.WIFI_CONNECTION_DLG, 
								((WifiParsedResult) mParsedResult).getSsid(), "");
					}
					else if (!LinkAction.doLinkAction(mActivityContext, mParsedResult)) {
						// A link action that returns false resumes scanning; if it returns true,
						// the state stays FINISHED.
						mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
					}
				break;
			}
		}
	};
	
	@Override
	public void onPreviewRecognitionStateChanged(final byte[] previewData, final int previewWidth, final int previewHeight, 
			int degree) {
		// Frames are dropped while the activity is pausing, paused or being destroyed.
		if (mActivityContext != null && 
				(mActivityContext.mIsPausing || mActivityContext.mIsPauseState || mActivityContext.isActivityDestoying())) {
			Log.e(TAG, "mActivityContext is Paused, Pausing or Destoying");
			return;
		}
		// Only logged here; the worker returns when it sees null, but the throttle timestamp below
		// is still updated.
		if (previewData == null) {
			Log.e(TAG, "Preview data is null!!!");
		}
		
		// Recognize at most once every 200 ms
		if (System.currentTimeMillis() - mDetectTimeForQR < 200)
			return;
		
		// Set before the state checks, so a dropped frame still restarts the 200 ms window:
		// accepted at 1000, a frame at 1150 is skipped, and one at 1210 goes through.
		mDetectTimeForQR = System.currentTimeMillis();
		
		if (mOCRRecogState == OCR_STATE_RECOG_PROCESSING) {
			Log.i(TAG, "Recognition process was already started!!");
			return;
		} else if (mOCRRecogState == OCR_STATE_RECOG_FINISHED) {
			Log.i(TAG, "Recognition was already finished!!");
			return;
		}
		
		// A new thread is made for each accepted frame, and the field keeps only the newest, which
		// is the one waitForPreviewRecogThread joins.
		mPreviewRecogThread = new Thread(new Runnable() {
			public void run() {
				if (previewData == null) {
					Log.i(TAG, "mPreviewData is null!!!");
					return;
				}
				
				boolean recog_completed;
				ParsedResult result;
				mRecogLock.lock();
				
				try {
					// Set inside the lock, so a frame that arrives before the worker runs can
					// still start a second worker. The lock makes the two run one after the other,
					// and the second stops if the first has already finished.
					if (mOCRRecogState == OCR_STATE_RECOG_FINISHED) {
						return;
					}
					mOCRRecogState = OCR_STATE_RECOG_PROCESSING;
					recog_completed = ocrRecognizePreviewData(previewData, previewWidth, previewHeight);
					result = mParsedResult;
					// ISBN results go back to INITIALIZED so frames keep being scanned while their
					// values are counted.
					mOCRRecogState = (recog_completed && result.getType() != ParsedResultType.ISBN)
							? OCR_STATE_RECOG_FINISHED : OCR_STATE_RECOG_INITIALIZED;
				} finally {
					mRecogLock.unlock();
				}
				
				if (recog_completed) {
					
					if ( result.getType() == ParsedResultType.ISBN) {
						
						String resultString = result.getDisplayResult();
						
						Integer integerResult;
						try {
							// Text that is not a number, such as one with a hyphen or more than
							// ten digits, is counted as -1.
							integerResult = Integer.parseInt(resultString);
						} catch (NumberFormatException e) {
							integerResult = -1;
						}
						checkErrorCode(integerResult);

					} else {
						// The FINISHED state set above blocks further frames until onPause,
						// setOCRRecogState or the handler moves the state back.
						mMainHandler.sendEmptyMessage(QR_RECOGNITION_FINISHED);
					}
				}
				Log.i(TAG, "previewRecogThread ---");
			}
		});
		
		if (mPreviewRecogThread != null) {
			try {
				mPreviewRecogThread.setName("previewRecogThread");
				mPreviewRecogThread.start();
			} catch (NullPointerException npe) {
				Log.e(TAG, "onPreviewRecognitionStateChanged() : " + npe);
			}
		} else {
			Log.e(TAG, "onPreviewRecognitionStateChanged() : mPreviewRecogThread is null !!!");
		}
	}

	@Override
	public void onJpegRecognitionStateChanged(String ImagePath) {}
	
	/**
	 * Synchronized on the manager and releases the recognizer before each run. The cropped code
	 * area is decoded as a grayscale buffer when a crop can be made; otherwise the whole NV21
	 * frame is used. Returns true only when a ParsedResult was produced.
	 */
	private synchronized boolean ocrRecognizePreviewData(byte[] previewData, int previewWidth, int previewHeight) {
		boolean result = false;
		
		QRcodeRecognizer.release();
		
		byte[] baTmp;
		Bitmap mBitmap = makeCroppedImage(previewData, previewWidth, previewHeight);
		
		if (mBitmap != null) {
			baTmp = QRcodeRecognizer.getGrayScaleBuffer(mBitmap);
			mParsedResult = QRcodeRecognizer.recognizeQRImage(baTmp, 
					mBitmap.getWidth(), mBitmap.getHeight(), mActivityContext.getApplicationContext());
			// The bitmap is recycled only after its grayscale buffer has been taken.
			mBitmap.recycle();
		} else {
			mParsedResult = QRcodeRecognizer.recognizeQRImage(previewData, previewWidth, previewHeight, mActivityContext.getApplicationContext());
		}
		
		if (mParsedResult != null) {
			result = true;
		}	
		
		return result;
	}
	
	public void setOCRRecogState(int state) {
		mOCRRecogState = state;
	}
	
	private void waitForPreviewRecogThread() {
		if (mPreviewRecogThread != null) {
			try {
				mPreviewRecogThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the on-screen QR frame into preview coordinates, widens it by 10% of its size on each
	 * side, and JPEG-compresses that region. Returns null when the activity has no frame rect or
	 * the JPEG cannot be decoded.
	 */
	public Bitmap makeCroppedImage(byte[] previewData, int previewWidth, int previewHeight) {
		Bitmap returnBitmap = null;
		
		Rect codeFrame = mActivityContext.getQRCodeFrameRect();
		if (codeFrame == null) {
			return null;
		}
		
		// Example: a 1280-wide preview on a 640-wide screen gives 2.0, so a frame left of 100
		// becomes 200.
		float WScaleRT = (float) previewWidth / (float) mActivityContext.getCameraBaseMenu().SCREEN_WIDTH;
		float HScaleRT = (float) previewHeight / (float) mActivityContext.getCameraBaseMenu().SCREEN_HEIGHT;
		int mCodeLeft = (int) (codeFrame.left * WScaleRT);
		int mCodeTop =  (int) (codeFrame.top * HScaleRT);
		int mCodeRight = (int) (codeFrame.right * WScaleRT);
		int mCodeBottom = (int) (codeFrame.bottom * HScaleRT);
		int mFrameRange = 10;
		// Example: a mapped frame 400 wide gives a 40-pixel margin on the left and on the right.
		float HCodeFrameRange = (((mCodeRight - mCodeLeft)) * (mFrameRange / 100f));
		float VCodeFrameRange =  (((mCodeBottom - mCodeTop)) * (mFrameRange / 100f));
		
		YuvImage qrImage = new YuvImage(previewData, ImageFormat.NV21,
				previewWidth, previewHeight, null);

		ByteArrayOutputStream qrBAout = new ByteArrayOutputStream();

		qrImage.compressToJpeg(new Rect(mCodeLeft - (int) HCodeFrameRange,
				mCodeTop - (int) VCodeFrameRange, mCodeRight + (int) HCodeFrameRange, mCodeBottom
						+ (int) VCodeFrameRange), 100, qrBAout);
		
		byte[] qrBArr = qrBAout.toByteArray();
		
		if (qrBArr != null) {
			returnBitmap = BitmapFactory.decodeByteArray(qrBArr, 0, qrBArr.length);
		}
		
		return returnBitmap;
	}
	
	/**
	 * Writes the bitmap as out.jpg in the external storage root, replacing any earlier file, then
	 * asks the media scanner to index it.
	 */
	public void saveQRCodeImage(Bitmap b){
		
	    FileOutputStream out = null;
	    try {
	      File f = new File(Environment.getExternalStorageDirectory().getPath()+"/out.jpg"); 
	      out = new FileOutputStream(f);
	      b.compress(Bitmap.CompressFormat.JPEG, 100, out);
	      out.flush();
	      out.close();
	      
	         //add file
	      mActivityContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
			
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	if (out != null) {
	    		try {
	    			out.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	}
	
	/**
	 * Null until a recognition has produced a result.
	 */
	public String getQRCodeResultText() {
		return (mParsedResult == null) ? null : mParsedResult.getDisplayResult();
	}
	
	public ParsedResultType getQRCodeResultType() {
		return (mParsedResult == null) ? null : mParsedResult.getType();
	}
	
	/**
	 * Matching the last value adds one to the count; a different value only becomes the new last
	 * value and leaves the count unchanged. Example from a fresh start: a 5 is stored, then ten
	 * more 5s bring the count to 10, which resets it and posts the error toast.
	 */
	public void checkErrorCode(int val){
		int errorCode = val;
		if(errorCode == mBeforeErrorCode){
			mSameErrorCount++;
		}else{
			mBeforeErrorCode = errorCode;
		}

		if ( mSameErrorCount >= 10) {
			mSameErrorCount = 0;
			mMainHandler.sendEmptyMessage(QR_RECOGNITION_ERROR);
		
		}
	}

	/**
	 * Maps each listed result type to a feature-log command id; a null result, a null type or an
	 * unlisted type gets 7317.
	 */
	public static int getLoggingCommandIdForQRType(ParsedResult result) {
		int commandId = 7317;

		if (result == null) {
			Log.e(TAG, "getInstance:result is null");
		} else {
			ParsedResultType resultType = result.getType();

			if (resultType == null) {
				Log.e(TAG, "getInstance:type is null");
			} else {
				switch (resultType) {
					case ADDRESSBOOK: {
						commandId = 7310;
						break;
					}

					case CALENDAR: {
						commandId = 7311;
						break;
					}

					case EMAIL_ADDRESS: {
						commandId = 7308;
						break;
					}

					case GEO: {
						commandId = 7312;
						break;
					}

					case ISBN: {
						commandId = 7314;
						break;
					}

					case PRODUCT: {
						commandId = 7315;
						break;
					}

					case SMS: {
						commandId = 7307;
						break;
					}

					case TEL: {
						commandId = 7306;
						break;
					}

					case TEXT: {
						commandId = 7309;
						break;
					}

					case URI: {
						commandId = 7305;
						break;
					}

					case VIN: {
						commandId = 7316;
						break;
					}

					case WIFI: {
						commandId = 7313;
						break;
					}

					default: {
						break;
					}
				}
			}
		}

		return commandId;
	}
	
}
