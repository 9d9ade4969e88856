/*
 * Turns one camera preview frame into a description of its main pattern and colors. Preview
 * callbacks are throttled and handed to a background thread, which runs the native detector on the
 * whole frame and maps the returned codes to localized names. It then writes a JPEG thumbnail,
 * records a history row and opens the result screen. One static instance is shared through
 * getInstance, and its state field keeps new frames out while a worker is processing. A lock and
 * the synchronized recognizer serialize workers; onPause joins the last worker and resets the
 * state, while onDestroy drops the instance and closes the history database.
 */
package com.sec.android.app.ocr4.recognition;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.google.zxing.client.result.ParsedResult;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.LinkAction;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.colorpatterndetector.ColorPatternDetectorLibs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Only the preview callback does work; the JPEG callback returns at once.
 */
public class ColorPatternRecogManager implements CommonEngine.RecognitionStateChangedListener {

    private static final String TAG = "ColorPatternRecogManager";
    /**
     * Message code that MainHandler answers by running a link action on mParsedResult; onPause
     * removes any still pending.
     */
    private static final int QR_RECOGNITION_FINISHED = 1001;
    private static final int QR_RECOGNITION_ERROR = 1002;

    /**
     * Frames arriving less than this many milliseconds after the last accepted frame are dropped
     * before any worker thread is created.
     */
    private static final int RECOGNITION_MIN_DURATION = 100; // [msec]

    /**
     * Static so getInstance can point the shared manager at a new activity instance; every
     * resource lookup, UI call and broadcast goes through it.
     */
    private static OCR mActivityContext = null;
    private HistoryDbAdapter mHistoryDB;
    private ParsedResult mParsedResult;

    /**
     * IDLE is the start value; a worker sets PROCESSING while it runs and INITIALIZED when it
     * ends, and onPause also sets INITIALIZED. The preview callback refuses frames while the state
     * is PROCESSING or FINISHED.
     */
    public static final int OCR_STATE_RECOG_IDLE = 0x00;
    public static final int OCR_STATE_RECOG_INITIALIZED = 0x01;
    public static final int OCR_STATE_RECOG_PROCESSING = 0x02;
    public static final int OCR_STATE_RECOG_FINISHED = 0x03;
    private int mOCRRecogState = OCR_STATE_RECOG_IDLE;
    /**
     * Time of the last frame that passed the pause checks; the throttle measures from it.
     */
    private long mDetectTimeForRecog = 0;
    /**
     * Holds only the most recently started worker, which is the one onPause joins.
     */
    private Thread mPreviewRecogThread = null;
    /*
     * Definition to QR Type Result
     */
    public static final int QR_RESULT_TYPE_DEFAULT = 0;
    public static final int QR_RESULT_TYPE_URL = 1;

    /**
     * Joins the pattern name and color names in the string stored in the database, giving the form
     * pattern^color1^color2.
     */
    public static final String OCR_COLOR_PATTER_DATA_SEPERATOR = "^";

    public int mSameErrorCount = 0;
    public int mBeforeErrorCode = 0;
    /**
     * Results of the latest recognition; each run overwrites them.
     */
    private String mPatternResult = null;
    private String[] mColorResult = null;
    private int[] mColorRatioResult = null;
    private String mColorPatternThumbnailFile = null;

    /**
     * Shared instance created by getInstance and cleared by onDestroy.
     */
    private static ColorPatternRecogManager mQRRecogMgr = null;

    // for preventing multiple thread access
    private Lock mRecogLock = new ReentrantLock();

    /**
     * Opens the history database once for the life of the instance. The handler is created here,
     * so it is bound to the looper of the thread that first calls getInstance.
     */
    private ColorPatternRecogManager(OCR activityContext) {
        mActivityContext = activityContext;
        mMainHandler = new MainHandler();
        HistoryDbAdapter.initializeInstance(mActivityContext);
        mHistoryDB = HistoryDbAdapter.getInstance();
        if (mHistoryDB != null) {
            mHistoryDB.open();
        } else {
            Log.e(TAG, TAG + "_mHistoryDB is null");
        }
    }

    /**
     * The first call builds the manager. Later calls with a different activity only swap the
     * stored context and keep the same handler and database.
     */
    public static ColorPatternRecogManager getInstance(OCR activityContext) {
        if(mQRRecogMgr == null) {
            mQRRecogMgr = new ColorPatternRecogManager(activityContext);
        }

        if(mActivityContext != activityContext) {
            Log.v(TAG, "getInstance:Context is changed");
            mActivityContext = activityContext;
        }

        return mQRRecogMgr;
    }

    public void onResume() {

        Log.i(TAG, "onResume");
        mActivityContext.hidePerspectiveView();
    }

    /**
     * Blocks until the last worker ends, so no recognition touches the activity after pause. It
     * then drops pending finished messages. Setting INITIALIZED lets a frame after resume pass the
     * state check, even if a worker left the state at PROCESSING.
     */
    public void onPause() {

        Log.i(TAG, "onPause");
        waitForPreviewRecogThread();
        if (mMainHandler != null) {
            mMainHandler.removeMessages(QR_RECOGNITION_FINISHED);
        }
        mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
    }

    /**
     * Clearing the static instance makes the next getInstance build a new manager and reopen the
     * database.
     */
    public void onDestroy() {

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

        if (mHistoryDB != null) {
            mHistoryDB.close();
            mHistoryDB = null;
        }
    }

    /**
     * Runs on the looper it was bound to when the manager was built; only the finished message has
     * an action.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "[OCR] handleMessage :: msg.what = " + msg.what);
            switch(msg.what) {
                case QR_RECOGNITION_FINISHED:
                    LinkAction.doLinkAction(mActivityContext, mParsedResult);
                    break;

                default:
                    break;
            }
        }
    }

    private static MainHandler mMainHandler;

    /**
     * Checks run in this order: activity pausing or destroying, the 100 ms throttle, then the
     * state. The timestamp is updated before the state check, so a frame refused for state still
     * restarts the window. Example: a frame at 1000 ms is accepted, one at 1050 is dropped, and
     * one at 1100 passes because 100 is not less than 100.
     */
    @Override
    public void onPreviewRecognitionStateChanged(final byte[] previewData
            , final int previewWidth, final int previewHeight, final int degree) {

        if (mActivityContext != null
                && (mActivityContext.mIsPausing || mActivityContext.mIsPauseState
                        || mActivityContext.isActivityDestoying())) {
            Log.e(TAG, "mActivityContext is Paused, Pausing or Destoying");
            return;
        }

        // A null frame is only logged here; a worker is still started, and it returns at its own
        // null check.
        if (previewData == null) {
            Log.e(TAG, "Preview data is null!!!");
        }

        if ((System.currentTimeMillis() - mDetectTimeForRecog) < RECOGNITION_MIN_DURATION) {
            return;
        }

        mDetectTimeForRecog = System.currentTimeMillis();

        if (mOCRRecogState == OCR_STATE_RECOG_PROCESSING) {
            Log.i(TAG, "Recognition process was already started!!");
            return;
        } else if (mOCRRecogState == OCR_STATE_RECOG_FINISHED) {
            Log.i(TAG, "Recognition was already finished!!");
            return;
        }

        // The state becomes PROCESSING only inside the thread, so a frame accepted before that can
        // start a second worker; the lock makes the workers run one after another. If recognition
        // throws, the state stays PROCESSING and later frames are refused until onPause resets it.
        mPreviewRecogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previewData == null) {
                    Log.i(TAG, "mPreviewData is null!!!");
                    return;
                }

                // for preventing multiple thread access
                mRecogLock.lock();
                try {
                    mOCRRecogState = OCR_STATE_RECOG_PROCESSING;
                    ocrRecognizePreviewData(previewData, previewWidth, previewHeight, degree);
                    mOCRRecogState = OCR_STATE_RECOG_INITIALIZED;
                } finally {
                    mRecogLock.unlock();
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

    /**
     * JPEG recognition is not handled by this manager.
     */
    @Override
    public void onJpegRecognitionStateChanged(String filePath) {
        return;
    }

    /**
     * Returns false when there is no context, which leads the detector to be given the landscape
     * code.
     */
    private boolean isPortrait() {

        boolean isPortrait = false;

        if (mActivityContext == null) {
            Log.e(TAG, "isPortrait : context is null");
        } else {
            isPortrait = mActivityContext.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        return isPortrait;
    }

    /**
     * Returns false when the context or the frame is missing. Returns true without work when the
     * activity is not waiting for a color-pattern shot. Otherwise it runs the full pipeline and
     * returns true. The frame is treated as NV21 when the thumbnail is encoded.
     */
    private synchronized boolean ocrRecognizePreviewData(byte[] previewData
                                , int previewWidth, int previewHeight, int degree) {

        if (mActivityContext == null) {
            Log.e(TAG, "ocrRecognizePreviewData : context is null");
            return false;
        }

        if (previewData == null) {
            Log.e(TAG, "ocrRecognizePreviewData : preview data is null => skip recognition !!");
            return false;
        }

        if (!mActivityContext.IsWaitShotForColorPattern()) {
            return true;
        }
        
        Log.e(TAG, "[OCR] ColorPatternMode2:recog preview data");
        // Only the first three detector entries are considered as colors, though the arrays hold
        // ten.
        final int MAX_NUM_OF_DOMINANT_COLOR = 3;
        int[] mDominantColor;
        int[] mDominantColorPercent;
        String[] mStrDominantColorStringArray;

        int mRecogNumOfColor = 0;
        int mColorSpaceOption = 3;
        int mDominantColorRatio = 0;
        // Covers the whole frame with inclusive right and bottom edges, so 1280x720 gives
        // (0,0)-(1279,719).
        Rect mRecognitionRect = new Rect(0, 0, previewWidth - 1, previewHeight - 1);
        // The length of these arrays is passed to the detector as its capacity.
        mDominantColor = new int[10];
        mDominantColorPercent = new int[10];
        mStrDominantColorStringArray = new String[10];

        // 1: portrait, 2: landscape
        int mPreviewOrient = isPortrait() ? 1 : 2;

        for (int m = 0; m < mDominantColor.length; m++) {
            mDominantColor[m] = 0;
            mDominantColorPercent[m] = 0;
        }
        Log.e(TAG, "[OCR] ColorPatternMode: preview buffer(" + previewWidth + "x" + previewHeight
                                + "), mRecognitionRect(" + mRecognitionRect.left + ","
                                + mRecognitionRect.top + "-" + mRecognitionRect.right + ","
                                + mRecognitionRect.bottom + ")");

        // The preview is stopped and the shutter sound played before the native calls run.
        mActivityContext.doStopPreviewSyncForCameraEngine();
        mActivityContext.playCameraSound(android.media.MediaActionSound.SHUTTER_CLICK,0);
        Log.e(TAG, "[OCR] ColorPatternMode3:engine++");
        long nTime1 = System.currentTimeMillis();
        // The pattern code is mapped by GetDominantPatternString. The second call fills the
        // color-code and percent arrays and returns the ratio tested against 60 below.
        int nPattern = ColorPatternDetectorLibs.GetDominantPatternInRect(previewData,
                previewWidth, previewHeight, mRecognitionRect.left, mRecognitionRect.top,
                mRecognitionRect.right, mRecognitionRect.bottom, mPreviewOrient);
        mDominantColorRatio = ColorPatternDetectorLibs.GetDominantColorAndRatioInRect(previewData,
                previewWidth, previewHeight, mRecognitionRect.left,
                mRecognitionRect.top, mRecognitionRect.right, mRecognitionRect.bottom,
                mDominantColor, mDominantColorPercent,
                mDominantColor.length, mColorSpaceOption);
        Log.e(TAG, "[OCR] ColorPatternMode4:engine--("
                                        + (System.currentTimeMillis() - nTime1) + "ms)");

        // check all valid dominant color and set num of color
        int mMinRatioOfColor = 2; // 2%
        // Counts leading entries until the first one under 2 percent. Percents 70, 20, 1 give two
        // colors; 70, 1, 20 give one, because counting stops at the gap.
        for (int nTemp = 0; nTemp < MAX_NUM_OF_DOMINANT_COLOR; nTemp++) {
            if (mDominantColorPercent[nTemp] < mMinRatioOfColor) {
                break;
            }
            mRecogNumOfColor++;
            Log.i(TAG, "[OCR] ColorPatternMode : RecogColor("
                    + GetDominantColorString(mDominantColor[nTemp]) + "," + mDominantColorPercent[nTemp]
                    + "%)");
        }


        Log.i(TAG, "[OCR] ColorPatternMode : mRecogNumOfColor:" + mRecogNumOfColor);

        // When one of 3 dominant colors is enough to show its name
        final int mValidPercentageOfSingleColor = 60; // 60%
        // When the ratio is above 60, only the first color name is looked up. The count is
        // unchanged, so with a ratio of 75 and two valid colors, mColorResult is [name0, null] and
        // the strings below use only name0.
        boolean bSingleColorTrack = mDominantColorRatio > mValidPercentageOfSingleColor;

        if (bSingleColorTrack) {
            mStrDominantColorStringArray[0] = GetDominantColorString(mDominantColor[0]);
        } else {
            for (int p = 0; p < mRecogNumOfColor; p++) {
                mStrDominantColorStringArray[p] = GetDominantColorString(
                                                                    mDominantColor[p]);
            }
        }

        // Null for pattern codes the mapping does not list.
        mPatternResult = GetDominantPatternString(nPattern);

        // Sized to the counted colors, so when no color reaches 2 percent both arrays are empty.
        mColorResult = new String[mRecogNumOfColor];
        mColorRatioResult = new int[mRecogNumOfColor];

        for (int k = 0; k < mRecogNumOfColor; k++) {
            mColorResult[k] = mStrDominantColorStringArray[k];
            mColorRatioResult[k] = mDominantColorPercent[k];
        }

        Log.e(TAG, "Make thumbnail image ++]");
        //*****************************************
        // Write the thumbnail(JPG) image file.
        OutputStream thumbStream = null;
        // Reset first so that a failed write does not leave the previous run's path behind.
        mColorPatternThumbnailFile = null;
        long timeTaken = System.currentTimeMillis();
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            Time localTime = new Time();
            TimeZone timeZone = TimeZone.getTimeZone(localTime.timezone);
            calendar.setTimeZone(timeZone);
            // This time names the thumbnail and becomes its modification time.
            timeTaken = calendar.getTimeInMillis();
            String name = ImageEncodeUtils.createName(timeTaken);
            String thumbFilename = name + "_thumb.jpg";
            // The thumbnail is written to the history thumbnail directory as name_thumb.jpg.
            String thumbPath = FileUtils.getHistoryThumbnailPath(mActivityContext);

            mColorPatternThumbnailFile = thumbPath + "/" + thumbFilename;

            File thumbPathDir = new File(thumbPath);
            // A missing directory is created and made readable and executable for all users.
            if (!thumbPathDir.exists()) {
                thumbPathDir.mkdirs();
                thumbPathDir.setReadable(true, false);
                thumbPathDir.setExecutable(true, false);
            }

            File filePath = new File(mColorPatternThumbnailFile);

            // Encodes the whole frame as JPEG at the Feature quality level. It then stores the
            // EXIF orientation derived from degree and asks the media scanner to index the file.
            YuvImage image = new YuvImage(previewData
                , ImageFormat.NV21, previewWidth, previewHeight, null);
            thumbStream = new FileOutputStream(filePath);
            if (image != null && thumbStream != null) {
                image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight)
                    , Feature.JPEG_THUMBNAIL_COMPRESS_LEVEL, thumbStream);
                ExifInterface exif = new ExifInterface(mColorPatternThumbnailFile);
                if (exif != null) {
                    exif.setAttribute("Orientation",
                        Integer.toString(Util.convertToExifInterfaceOrientation(degree)));
                    exif.saveAttributes();
                }
                mActivityContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                            , Uri.fromFile(filePath)));
            }
            // Makes the file readable by all users and sets its modification time to the time used
            // in its name.
            filePath.setReadable(true, false);
            filePath.setLastModified(timeTaken); // For accurate data

        } catch (FileNotFoundException ex) {
            // Only this case clears the path; other exceptions leave it set.
            mColorPatternThumbnailFile = null;
            Log.w(TAG, ex);
        } catch (Exception ex) {
            Log.w(TAG, ex);
        } finally {
            // The stream is closed whatever happened above, and close errors are only logged.
            try {
                if (thumbStream != null) {
                    thumbStream.close();
                    thumbStream = null;
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        Log.e(TAG, "Make thumbnail image --]:" + mColorPatternThumbnailFile);

        // Builds two strings from the same results. With pattern P and colors A and B, the
        // database form is P^A^B and the display form is P, a newline, then A, B. With no colors
        // they are P^ and P plus a newline.
        String strDB = mPatternResult + OCR_COLOR_PATTER_DATA_SEPERATOR;
        String strHistText = mPatternResult + "\n";

        if (mColorResult != null) {
            if (bSingleColorTrack) {
                strDB += mColorResult[0];
                strHistText += mColorResult[0];
            } else {
                for (int colorPos = 0; colorPos < mColorResult.length ; colorPos++)
                {
                    if(colorPos == (mColorResult.length - 1))
                    {
                        strDB += mColorResult[colorPos];
                        strHistText += mColorResult[colorPos];
                    } else {
                        strDB += mColorResult[colorPos] + OCR_COLOR_PATTER_DATA_SEPERATOR;
                        strHistText += mColorResult[colorPos] + ", ";
                    }
                }
            }
        }

        // Add recognition color feature tag logging
        LoggingUtils.insertFeatureLog(mActivityContext, 7211, -1);

        // history type 3: color pattern
        insertHistory(3, strHistText, strDB, mColorPatternThumbnailFile);

        // The result screen receives the pattern and color names. Clearing the wait flag makes
        // later frames return early at the wait-shot check until the activity sets it again.
        mActivityContext.startPostColorPatternActivity(mPatternResult, mColorResult);
        Log.e(TAG, "[OCR] ColorPatternMode5:after onComplete()");
        mActivityContext.setWaitShotForColorPattern(false);

        // Logged only when at least one color was counted.
        if (mColorResult.length > 0) {
            Log.v(TAG, "[OCR] colorpatternRecognizePreviewData: " + mColorResult[0] + "% "
                                                + mColorRatioResult[0] + " " + mPatternResult);
        }

        return true;
    }

    /**
     * Maps detector color codes 0 through 32 to localized color names. Any other code, or a
     * missing context, gives null.
     */
    String GetDominantColorString(int nDominantColor) {
        String strResult;
        if (mActivityContext == null) {
            strResult = null;
        } else {
            switch (nDominantColor) {
                case 0:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_color_brown);
                    break;
                case 1:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_Incarnadine);
                    break;
                case 2:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_sky_blue);
                    break;
                case 3:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_foliage);
                    break;
                case 4:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_light_purple);
                    break;
                case 5:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_bluish_green);
                    break;
                case 6:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_color_orange);
                    break;
                case 7:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_purplish_blue);
                    break;
                case 8:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_light_red);
                    break;
                case 9:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_color_purple);
                    break;
                case 10:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_chartreuse);
                    break;
                case 11:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_light_orange);
                    break;

                case 12:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_color_blue);
                    break;
                case 13:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_green);
                    break;
                case 14:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_color_red);
                    break;
                case 15:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_yellow);
                    break;
                case 16:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_magenta);
                    break;
                case 17:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_color_cyan);
                    break;
                case 18:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_white);
                    break;
                case 19:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_silver);
                    break;
                case 20:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_light_grey);
                    break;
                case 21:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_grey);
                    break;
                case 22:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_grey);
                    break;
                case 23:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_black);
                    break;
                case 24:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_orange);
                    break;
                case 25:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_yellow);
                    break;
                case 26:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_brown);
                    break;
                case 27:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_green);
                    break;
                case 28:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_blue);
                    break;
                case 29:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_turquoise);
                    break;
                case 30:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_reddish_orange);
                    break;
                case 31:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_red);
                    break;
                case 32:
                    strResult = mActivityContext.getResources().getString(
                            R.string.ocr_color_dark_pink);
                    break;
                default:
                    strResult = null;
                    break;
            } // end of switch
        }

        return strResult;
    }

    /**
     * Maps pattern codes 1 and 3 through 7 to localized names; code 2, any other code, or a
     * missing context gives null.
     */
    String GetDominantPatternString(int nPattern) {
        String strResult;
        if (mActivityContext == null) {
            strResult = null;
        } else {
            switch (nPattern) {
                case 1:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_pattern_solid);
                    break;
                case 3:
                    strResult =
                        mActivityContext.getResources().getString(R.string.ocr_pattern_horizontal_stripe);
                    break;
                case 4:
                    strResult =
                        mActivityContext.getResources().getString(R.string.ocr_pattern_vertical_stripe);
                    break;
                case 5:
                    strResult =
                        mActivityContext.getResources().getString(R.string.ocr_pattern_diagonal_stripe);
                    break;
                case 6:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_pattern_check);
                    break;
                case 7:
                    strResult = mActivityContext.getResources().getString(R.string.ocr_pattern_other_pattern);
                    break;
                default:
                    strResult = null;
                    break;
            } // end of switch
        }

        return strResult;
    }

    /**
     * Called from onPause, so the caller blocks until the worker returns; an interrupt or other
     * exception is printed and the wait ends.
     */
    private void waitForPreviewRecogThread() {
        try {
            if (mPreviewRecogThread != null) {
                mPreviewRecogThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores both the full thumbnail path and its last component, so .../x_thumb.jpg gives
     * x_thumb.jpg; a null path stores null for both. The row time is the current time, not the
     * thumbnail time. Nothing is written when the database is missing.
     */
    private void insertHistory(int type, String historyText
                                , String resultText, String filePath) {
        long timeTaken = System.currentTimeMillis();

        String fileName;
        Log.v(TAG, "insertHistory:" + type);

        fileName = null;
        if (filePath != null) {
            File pathFile = new File(filePath);
            if (pathFile != null) {
                fileName = pathFile.getName();
            }
        }
        Log.v(TAG, "insertHistory:" + fileName);
        if (mHistoryDB != null) {
            mHistoryDB.insertHistory(type, 0,
                                    historyText, resultText, 0, timeTaken, filePath, fileName);
        }
    }

    /**
     * True from the first getInstance until onDestroy clears the shared instance.
     */
    public static boolean isRecogMgrExist()
    {
        if(mQRRecogMgr == null)
        {
            return false;
        }
        else {
            return true;
        }
    }

}
