/*
 * Runs text recognition through the SecMOCR engine, either on camera preview frames or on a
 * decoded image file, each on its own background thread. Both paths share one lock and a state
 * field, so a preview frame is skipped while any recognition holds the lock, while an image job
 * waits for the lock. The image path decodes, rotates, optionally crops and skew-corrects the
 * bitmap, feeds its ARGB pixels to the engine, then keeps the engine's word arrays for the
 * getters. Completion is signalled either by a message to a caller-supplied sub handler or by
 * stopping a progress dialog driven through a main-thread handler. The lifecycle methods join the
 * worker threads on pause and drop the shared singleton on destroy.
 */
package com.sec.android.app.ocr4.recognition;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.util.FileExportUtils;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.ProgressDialogHelper;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.secvision.imageprocessing.DMCSkewCorrection;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OCRRecogManager implements CommonEngine.RecognitionStateChangedListener {
    /**
     * Message code sent to the sub handler when an async image job ends; the GET_RESULT_* values
     * are what recognizeDataFromImage returns and getResult reports.
     */
    public static final int RECOGNITION_FINISHED = -1001;
    public static final int GET_RESULT_OK = 0;
    public static final int GET_RESULT_NO_TEXT = 1;
    public static final int GET_RESULT_ERROR = 2;
    public static final int GET_RESULT_ERROR_SIZE = 3;
    public static final int GET_RESULT_ERROR_FORMAT = 4;

    private final static String TAG = "OCRRecognitionEngine";

    /**
     * Static and replaced on every getInstance call, so the singleton always uses the most
     * recently supplied context.
     */
    private static Context mContext = null;

    public static final int OCR_STATE_RECOG_IDLE = 0;
    public static final int OCR_STATE_RECOG_INITIALIZED = 1;
    public static final int OCR_STATE_RECOG_PROCESSING = 2;
    /**
     * Only the preview path moves this between PROCESSING and INITIALIZED; the image path leaves
     * it unchanged.
     */
    private int mOCRRecogState = OCR_STATE_RECOG_IDLE;

    private ContentResolver mContentResolver = null;
    private boolean mIsLocalFilePath = true;
    private Uri mImageUri = null;
    private Bitmap mImageBitmap = null;

    /**
     * Static, so waitForImageRecognThread joins the latest async image job started by any
     * instance.
     */
    private static Thread mRecognitionThread = null;
    private Thread mPreviewRecogThread = null;

    private static final int START_RECOGNITION_PROGRESS_TIMER = 1001;
    private static final int STOP_RECOGNITION_PROGRESS_TIMER = 1002;

    private ProgressDialogHelper mProgressBar;
    private int mResultOfGetDataFromImage = GET_RESULT_OK;
    /**
     * When non-null, async completion is reported with RECOGNITION_FINISHED instead of through the
     * progress dialog.
     */
    private static Handler mSubHandler = null;

    private int nDetectedImageWidth;
    private int nDetectedImageHeight;
    private boolean nWholeWordValid[] = null;
    private int[] nWholeOriginalWordLineIndex;
    private String nWholeOriginalWordText[] = null;
    private Rect nWholeOriginalWordRect[] = null;

    private Bitmap nDetectedBitmap = null;

    /**
     * Bound to the looper of the thread that constructed this manager, so the progress dialog's
     * onStart/onStop run there and not on the recognition threads.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "[OCR] handleMessage :: msg.what = " + msg.what);
            switch (msg.what) {
                case START_RECOGNITION_PROGRESS_TIMER:
                    if (mProgressBar != null) {
                        mProgressBar.onStart();
                    }
                    break;
                case STOP_RECOGNITION_PROGRESS_TIMER:
                    if (mProgressBar != null) {
                        mProgressBar.onStop();
                    }
                    break;
            }
        }
    };
    /**
     * The preview path only tries this lock and gives up, while the image path blocks on it, so an
     * image request is never dropped but a preview frame can be.
     */
    private Lock mRecogLock = new ReentrantLock();
    private static OCRRecogManager mOCRRecogMgr = null;
    private boolean mIsPause = false;

    /**
     * Util.copyOCRDatabase runs once per new instance, before any recognition can start.
     */
    public OCRRecogManager(Context activityContext) {
        mContext = activityContext;
        mProgressBar = new ProgressDialogHelper(mContext);
        Util.copyOCRDatabase(mContext);
    }

    public static OCRRecogManager getInstance(Context activityContext) {
        return getInstance(activityContext, null);
    }

    /**
     * Lazily creates the shared instance; the sub handler is overwritten on every call, so the
     * one-argument overload sets it to null and switches later async jobs to progress-dialog mode.
     */
    public static OCRRecogManager getInstance(Context activityContext, Handler subHandler) {

        if (mOCRRecogMgr == null) {
            mOCRRecogMgr = new OCRRecogManager(activityContext);
        }
        if (mContext != activityContext) {
            Log.v(TAG, "getInstance:Context is changed");
            mContext = activityContext;
        }

        mSubHandler = subHandler;

        return mOCRRecogMgr;
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        mIsPause = false;
    }

    /**
     * Stops the dialog and discards queued start/stop messages so a late start cannot reopen it,
     * then blocks the caller until both worker threads have finished.
     */
    public void onPause() {
        Log.i(TAG, "onPause");
        mIsPause = true;
        if (mProgressBar != null) {
            mProgressBar.onStop();
        }
        if (mMainHandler != null) {
            mMainHandler.removeMessages(START_RECOGNITION_PROGRESS_TIMER);
            mMainHandler.removeMessages(STOP_RECOGNITION_PROGRESS_TIMER);
        }
        waitForPreviewRecogThread();
        waitForImageRecognThread();
    }

    /**
     * Drops the handlers, lock and singleton reference, so a later getInstance builds a fresh
     * manager; this instance then has no lock or handler for further recognition.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mMainHandler != null) {
            mMainHandler = null;
        }
        if (mSubHandler != null) {
            mSubHandler = null;
        }
        if (mPreviewRecogThread != null) {
            mPreviewRecogThread = null;
        }
        if (mRecogLock != null) {
            mRecogLock = null;
        }
        if (mProgressBar != null) {
            mProgressBar = null;
        }
        nWholeWordValid = null;
        nWholeOriginalWordLineIndex = null;
        nWholeOriginalWordText = null;
        if (nWholeOriginalWordRect != null) {
            nWholeOriginalWordRect = null;
        }
        if (mImageBitmap != null) {
            if (!mImageBitmap.isRecycled()) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
        }

        if (mOCRRecogMgr != null) {
            mOCRRecogMgr = null;
        }
    }

    public static boolean isRecogMgrExist() {
        return (mOCRRecogMgr != null) ? true : false;
    }

    /**
     * Joins the current image thread; an interrupt ends the wait silently, so the thread may still
     * be running on return.
     */
    public void waitForImageRecognThread() {
        try {
            if (mRecognitionThread != null) {
                mRecognitionThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    public void waitForPreviewRecogThread() {
        try {
            if (mPreviewRecogThread != null) {
                mPreviewRecogThread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Starts a preview job only when no preview job is processing and the previous preview thread
     * has ended; otherwise the frame is dropped and only logged.
     */
    @Override
    public void onPreviewRecognitionStateChanged(final byte[] previewData, final int previewWidth,
                                                 final int previewHeight, final int degree) {
        if (mOCRRecogState == OCR_STATE_RECOG_PROCESSING
                || (mPreviewRecogThread != null && mPreviewRecogThread.isAlive())) {
            Log.i(TAG, "Recognition process was already started!!");
        } else {

            mPreviewRecogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (previewData == null) {
                        Log.i(TAG, "mPreviewData is null!!!");
                    } else {
                        // tryLock fails while an image job or another preview job holds the lock,
                        // so the frame is skipped instead of queued behind it.
                        if (!mRecogLock.tryLock()) {
                            Log.i(TAG, "Recognition process was already started!!");
                            return;
                        }
                        try {
                            // State is set only after the lock is held and set back inside try, so
                            // it returns to INITIALIZED before the lock is released even if
                            // recognition succeeds normally.
                            mOCRRecogState = OCR_STATE_RECOG_PROCESSING;
                            ocrRecognizePreviewData(previewData, previewWidth, previewHeight);
                            mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
                        } finally {
                            mRecogLock.unlock();
                        }
                        Log.i(TAG, "previewRecogThread ---");
                    }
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
    }

    @Override
    public void onJpegRecognitionStateChanged(String filePath) {
        // Do nothing
    }

    /**
     * Loads the frame into the engine with zero offsets, runs recognition, fetches the result and
     * closes the engine; returns false only when no engine instance is available.
     */
    private synchronized boolean ocrRecognizePreviewData(byte[] previewData, int previewWidth, int previewHeight) {
        boolean isSuccess = false;
        SecMOCR secMOCR = SecMOCR.getInstance();
        if (secMOCR == null) {
            Log.e(TAG, "[OCR] [Recognition]ocrRecognizePreviewData : mOCR instance is null => skip recognition !!");
        } else {
            secMOCR.setPreviewData(previewData, previewWidth, previewHeight, 0, 0, 0, 0);
            secMOCR.startRecognition(mContext);
            secMOCR.getRecogResult();
            secMOCR.MOCR_Close();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Right after recognizeDataFromImageAsync is called this reads GET_RESULT_NO_TEXT until the
     * worker thread stores its real result.
     */
    public int getResult() {
        return mResultOfGetDataFromImage;
    }

    /**
     * Recognizes the image on a background thread; the outcome is available through getResult().
     *
     * @param imageFilePath the file path for image
     * @param orientation rotation applied to the decoded image
     * @param cropArea area to crop from the image, or null for the whole image
     */
    public void recognizeDataFromImageAsync(final String imageFilePath, final int orientation, final int[] cropArea) {
        // Reset before the thread starts, so a stale result from an earlier job is never read
        // while this one runs.
        mResultOfGetDataFromImage = GET_RESULT_NO_TEXT;

        if (mSubHandler == null) {
            showCaptureProgressTimer();
        }

        // The resolver is fetched once from the context of the time and reused by
        // recognizeDataFromImage for URI lookups.
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
        }
        Log.i(TAG, "recognitionThread [+++]");
        mRecognitionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until any running preview or image job releases the lock, so image
                // requests are serialized rather than skipped.
                mRecogLock.lock();
                try {
                    mResultOfGetDataFromImage = recognizeDataFromImage(imageFilePath, orientation, cropArea);
                } finally {
                    mRecogLock.unlock();
                }
                Log.i(TAG, "recognitionThread [---]");

                // Exactly one completion signal is given: the dialog is hidden when there is no
                // sub handler, otherwise the finished message is sent.
                if (mSubHandler == null) {
                    hideCaptureProgressTimer();
                }

                if (mSubHandler != null) {
                    mSubHandler.sendEmptyMessage(RECOGNITION_FINISHED);
                    return;
                }
            }
        });
        mRecognitionThread.setName("recognizeTextThread");
        mRecognitionThread.start();
    }

    /**
     * Returns one of the GET_RESULT_* codes; on GET_RESULT_OK the detected bitmap and word arrays
     * have been replaced by this run's output, while on any error they keep the previous run's
     * values.
     */
    public synchronized int recognizeDataFromImage(final String imageFilePath, int orientaion, int[] cropArea) {
        int result = GET_RESULT_OK;
        long process_time;
        long process_time1;

        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        Log.i(TAG, "recognizeDataFromImage++");
        // A null path fails at once; the stop message is sent here even when a sub handler is in
        // use.
        if (imageFilePath == null) {
            result = GET_RESULT_ERROR;
            hideCaptureProgressTimer();
        } else {
            mIsLocalFilePath = true;
            if (imageFilePath.matches("(?i).*http://.*") || imageFilePath.matches("(?i).*https://.*")) {
                mIsLocalFilePath = false;
            }
            mImageUri = ImageUtils.getUrifromFilePath(imageFilePath, mContentResolver);

            if (mIsLocalFilePath) {
                // Local files must pass the format check and exist on disk; remote paths are
                // checked only through the URI resolved above.
                if (!ImageUtils.checkImageFormat(mContext, imageFilePath)) {
                    hideCaptureProgressTimer();
                    return GET_RESULT_ERROR_FORMAT;
                }
                if (!(new File(imageFilePath).exists())) {
                    hideCaptureProgressTimer();
                    return GET_RESULT_ERROR;
                }
            } else {
                if (!ImageUtils.checkImageFormat(mContext, mImageUri)) {
                    hideCaptureProgressTimer();
                    return GET_RESULT_ERROR_FORMAT;
                }
            }

            process_time = System.currentTimeMillis();
            mImageBitmap = ImageDecodeUtils.decodeBitmap(imageFilePath, 1);
            if (mImageBitmap != null) {
                // Rotation and cropping are applied only to a successfully decoded bitmap, and
                // each result replaces mImageBitmap.
                mImageBitmap = ImageUtils.rotateBitmap(mImageBitmap, orientaion, true);
            }

            if (cropArea != null && mImageBitmap != null) {
                // The context is cast to PostViewActivity here, so a crop area may only be passed
                // when the manager was obtained with that activity's context.
                mImageBitmap = ((PostViewActivity) mContext).getCropedImage(mImageBitmap, cropArea, true);
            }

            if (mImageBitmap == null) {
                result = GET_RESULT_ERROR;
                Log.v(TAG, "[getOCRWholeDataFromImage() : mImageBitmap is null");
            } else {
                int iWidth = mImageBitmap.getWidth();
                int iHeight = mImageBitmap.getHeight();

                // Images the engine rejects are recycled and reported as GET_RESULT_ERROR_SIZE;
                // the log shows the limit in megapixels, e.g. a limit of 12,000,000 prints as 12M.
                if (!SecMOCR.isSupported(iWidth, iHeight)) {
                    result = GET_RESULT_ERROR_SIZE;
                    Log.e(TAG,
                            "Image size(" + iWidth + " x " + iHeight + ") is bigger than " + SecMOCR.MAX_RECOG_SIZE
                                    + "(" + SecMOCR.MAX_RECOG_SIZE / 1000000 + ")M");

                    mImageBitmap.recycle();
                    mImageBitmap = null;
                } else {
                    Log.v(TAG, "[getOCRWholeDataFromImage() : process2:" + (System.currentTimeMillis() - process_time)
                            + "ms");
                    int imageTotalData[] = null;
                    // One int per ARGB pixel, e.g. 4000x3000 needs 12,000,000 ints, about 48 MB.
                    int inBufSize = iWidth * iHeight;
                    try {
                        imageTotalData = new int[inBufSize];
                    } catch (OutOfMemoryError e) {
                        // After an OutOfMemoryError the same allocation is tried once more after a
                        // GC hint; a second failure leaves the buffer null and ends in
                        // GET_RESULT_ERROR.
                        System.gc();
                        try { // to reduce memory problem
                            inBufSize = iWidth * iHeight;
                            imageTotalData = new int[inBufSize];
                        } catch (OutOfMemoryError e1) {
                            Log.e(TAG, "[recognizeDataFromImage()] out of memory(1):" + (iWidth * iHeight));
                            imageTotalData = null;
                            System.gc();
                        }
                    }

                    if (imageTotalData == null || mImageBitmap == null) {
                        Log.e(TAG, "[recognizeDataFromImage()] invalid state(1)");
                        imageTotalData = null;
                    } else {
                        try {
                            // Stride equals the width, so row y starts at index y*iWidth; a bad
                            // argument or index leaves the buffer null, which is reported as an
                            // error below.
                            mImageBitmap.getPixels(imageTotalData, 0, iWidth, 0, 0, iWidth, iHeight);
                        } catch (java.lang.IllegalArgumentException ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "[recognizeDataFromImage] IllegalArgumentException: x + width(" + iWidth
                                    + ") must be <= bitmap.width():" + mImageBitmap.getWidth() + "x"
                                    + mImageBitmap.getHeight());
                            imageTotalData = null;
                        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                            Log.e(TAG, "[recognizeDataFromImage] Error ArrayIndexOutOfBoundsException !");
                            imageTotalData = null;
                        }
                    }

                    if (imageTotalData == null) {
                        Log.e(TAG, "[recognizeDataFromImage()] fail(1)");
                        result = GET_RESULT_ERROR;
                    } else {
                        int[] skewCorrectionBuffer = imageTotalData;
                        // With skew correction enabled a second full-size buffer receives the
                        // corrected pixels; if it can't be allocated, the file type reports 1, or
                        // correction runs out of memory, the uncorrected pixels are used instead.
                        if (Feature.OCR_CAPTURE_PREPROCESS_IMAGE) {
                            Log.i(TAG, "DMCSkewCorrection start");
                            skewCorrectionBuffer = null;
                            inBufSize = iWidth * iHeight;
                            try {
                                skewCorrectionBuffer = new int[inBufSize];
                            } catch (OutOfMemoryError e) {
                                System.gc();
                                try { // to reduce memory problem
                                    inBufSize = iWidth * iHeight;
                                    skewCorrectionBuffer = new int[inBufSize];
                                } catch (OutOfMemoryError e1) {
                                    Log.e(TAG, "[recognizeDataFromImage()] out of memory(2):" + (iWidth * iHeight));
                                    skewCorrectionBuffer = null;
                                    System.gc();
                                }
                            }
                            if (imageTotalData == null || skewCorrectionBuffer == null
                                    || FileExportUtils.getFileType() == 1) {
                                Log.v(TAG, "[ProcessSkew1] output buffer is null : ignore!");
                                skewCorrectionBuffer = imageTotalData;
                            } else {
                                try {
                                    process_time1 = System.currentTimeMillis();
                                    Log.v(TAG, "[process4] ++");
                                    DMCSkewCorrection.compensateSkew(imageTotalData, skewCorrectionBuffer, iWidth, iHeight);
                                    process_time1 = System.currentTimeMillis() - process_time1;
                                    Log.v(TAG, "[process4] --(" + process_time1 + "ms)");
                                } catch (OutOfMemoryError e) {
                                    skewCorrectionBuffer = imageTotalData;
                                    Log.i(TAG, "DMCSkewCorrection : Out of memory ! <= ignore! ");
                                }
                            }
                        }

                        // From here skewCorrectionBuffer holds whichever pixels (corrected or
                        // original) are sent to the engine.
                        if (skewCorrectionBuffer == null) {
                            Log.e(TAG, "[recognizeDataFromImage()] fail(2)");
                            result = GET_RESULT_ERROR;
                        } else {
                            process_time1 = System.currentTimeMillis();

                            Log.v(TAG, "[process5 ++] imageWidth : " + iWidth + ", imageHeight : " + iHeight);

                            long process5_time = System.currentTimeMillis() - process_time1;
                            Log.v(TAG, "[process5 --] (" + process5_time + "ms)");

                            Log.i(TAG, "[recognizeDataFromImage()] decoding success ");

                            // <3. recognize data>
                            SecMOCR ocrEngine = SecMOCR.getInstance();
                            if (ocrEngine == null) {
                                Log.e(TAG, "[recognizeDataFromImage()] mOCR is null");
                                result = GET_RESULT_ERROR;
                            } else {
                                // Keeps an ARGB_8888 bitmap of exactly the pixels given to the
                                // engine, so word rectangles can be drawn against the same image
                                // the engine saw.
                                nDetectedBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
                                nDetectedBitmap.setPixels(skewCorrectionBuffer, 0, iWidth, 0, 0, iWidth, iHeight);

                                // The language set is reloaded from stored settings on every run,
                                // so a change made between jobs applies to the next recognition.
                                RecognitionLanguageSetting recogLangSet = new RecognitionLanguageSetting(mContext);
                                recogLangSet.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
                                SecMOCR
                                        .setRecognitionLanguage(recogLangSet
                                                .getEngineLanguageSelectedSet(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR));
                                // Passes the whole image as the region by its last column and row
                                // indices, e.g. 0,0 to 639,479 for a 640x480 image.
                                SecMOCR.setJPEGData(skewCorrectionBuffer, iWidth, iHeight, 0, 0, iWidth - 1,
                                        iHeight - 1);
                                process_time1 = System.currentTimeMillis();
                                // Recognition, result retrieval and close run in this order, as in
                                // the preview path; the results are read from SecMOCR's static
                                // fields only after close.
                                ocrEngine.startRecognition(mContext);
                                ocrEngine.getRecogResult();
                                ocrEngine.MOCR_Close();

                                process_time1 = System.currentTimeMillis() - process_time1;
                                Log.v(TAG, "recog1: (" + process_time1 + "ms)");

                                start = System.currentTimeMillis();

                                // Stores the array references the engine exposes after this run;
                                // the getters below return these same references.
                                nDetectedImageWidth = SecMOCR.mjpegWidth;
                                nDetectedImageHeight = SecMOCR.mjpegHeight;
                                nWholeWordValid = SecMOCR.mWholeOriginalWordValid;
                                nWholeOriginalWordText = SecMOCR.mWholeOriginalWordText;
                                nWholeOriginalWordRect = SecMOCR.mWholeOriginalWordRect;
                                nWholeOriginalWordLineIndex = SecMOCR.mWholeOriginalWordLineIndex;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Posts rather than calls directly so the dialog is touched only on the handler's thread;
     * nothing is posted after onDestroy has cleared the handler.
     */
    private void showCaptureProgressTimer() {
        Message prgMessage = Message.obtain();
        prgMessage.what = START_RECOGNITION_PROGRESS_TIMER;
        if (mMainHandler != null) {
            mMainHandler.sendMessageDelayed(prgMessage, 0);
        }
    }

    private void hideCaptureProgressTimer() {
        Message prgMessage = Message.obtain();
        prgMessage.what = STOP_RECOGNITION_PROGRESS_TIMER;
        if (mMainHandler != null) {
            mMainHandler.sendMessageDelayed(prgMessage, 0);
        }
    }

    /**
     * Null until the first image job reaches the engine; afterwards it holds the pixels sent to
     * the engine in the latest successful run.
     */
    public Bitmap getDetectedBitmap() {
        return nDetectedBitmap;
    }

    /**
     * Width and height come from SecMOCR after recognition, not from the bitmap, and are 0 before
     * any successful image run.
     */
    public int getDetectedBitmpaWidth() {
        return nDetectedImageWidth;
    }

    public int getDetectedBitmpaHeight() {
        return nDetectedImageHeight;
    }

    /**
     * The four word getters return null before any successful image run and after onDestroy clears
     * them.
     */
    public boolean[] getWholeWordValid() {
        return nWholeWordValid;
    }

    public String[] getWholeOriginalWordText() {
        return nWholeOriginalWordText;
    }

    public Rect[] getWholeOriginalWordRect() {
        return nWholeOriginalWordRect;
    }

    /**
     * Null after onDestroy.
     */
    public ProgressDialogHelper getProgressBar() {
        return mProgressBar;
    }

    /**
     * Stored in recognizeDataFromImage together with the word text and rectangles, and cleared
     * with them in onDestroy.
     */
    public int[] getWholeOriginalWordLineIndex() {
        return nWholeOriginalWordLineIndex;
    }
}
