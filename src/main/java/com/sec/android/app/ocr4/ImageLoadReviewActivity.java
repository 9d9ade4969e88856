/*
 * Loads the image whose path and rotation arrive in the launching intent, decodes, rotates and
 * rescales it, and shows it straight away. A background task then looks for document corners,
 * corrects perspective when they are found, enhances levels and shows the result. The original
 * bitmap is written to a temp JPEG on one thread. The two edited bitmaps are written on a second
 * thread that first joins the first one, because their paths are derived from the original's path.
 * Once the processed image is shown, a delayed callback joins both threads, returns every path
 * plus the perspective flag as the result, and finishes.
 */
package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PostImageView;
import com.sec.cidt.HSPrep;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ImageLoadReviewActivity extends Activity {
    private static final String TAG = "ImageLoadReviewActivity";

    /**
     * Return codes of loadImage. UNSUPPORTED_IMAGE_FORMAT is also handed to setResult as this
     * activity's result code, which is why it is public.
     */
    private static final int SUCCESS_IMAEG_LOAD = 100;
    private static final int FAIL_IMAGE_LOAD    = 101;
    public static final int UNSUPPORTED_IMAGE_FORMAT = 102;

    /**
     * Delay in milliseconds between showing the processed image and returning the result.
     */
    private static final int REVIEW_TIME_OUT_CALLBACK_DURATION = 2000;

    private HSPrep mHSPrep = HSPrep.getInstance();

    // View
    private PostImageView mPostImageView = null;

    // Captured image info
    private String mStrImgPath = null;
    /**
     * Rotation applied after decoding; 0 skips the rotation step.
     */
    private int mImgOrientation = 0; // Degree

    // Bitmap
    private Bitmap mDecodedBitmap = null;
    /**
     * mProcessedBitmap is the level-enhanced output. mProcessedNoEffectBitmap is the
     * perspective-corrected bitmap before enhancement; when no perspective was applied it is the
     * very same object as mDecodedBitmap, which onDestroy must account for.
     */
    private Bitmap mProcessedBitmap = null;
    private Bitmap mProcessedNoEffectBitmap = null;

    // Handler
    private Handler mHandler = new Handler();

    // Dialog
    private AlertDialog mLoadImageCanceledDialog = null;
    private ProgressDialog mProgressDialog = null;

    // Save path
    private boolean isPerspectived = false;
    /**
     * Written by the save threads and read by the timeout callback; the two edit paths are built
     * from mStrOrgPath.
     */
    private String mStrOrgPath = null;
    private String mStrEditPath = null;
    private String mStrEditNoEffectPath = null;

    // Thread
    private Thread mSaveOrgImageThread = null;
    /**
     * Each save thread sets its own field to null when done, so a null field means there is no
     * pending save to wait for.
     */
    private Thread mSaveEditImageThread = null;

    private boolean mProcessedImageCompleted = false;

    /**
     * Posted to the handler so the view update runs on the main thread; a recycled bitmap is never
     * handed to the view.
     */
    private final Runnable mShowDecodedImage = new Runnable() {
        @Override
        public void run() {
            if (mPostImageView != null) {
                if(mDecodedBitmap != null && !mDecodedBitmap.isRecycled()) {
                    mPostImageView.setImageBitmap(mDecodedBitmap);
                }
            }
        }
    };

    private final Runnable mShowProcessedImage = new Runnable() {
        @Override
        public void run() {
            if (mPostImageView != null) {
                if(mProcessedBitmap != null && !mProcessedBitmap.isRecycled()) {
                    mPostImageView.setImageBitmap(mProcessedBitmap);
                }
            }

            // The timeout is scheduled only here, so the result cannot be returned before the
            // processed image exists and its save has started.
            startReviewTimeOutcallback();
        }
    };

    private final Runnable mReviewTimeOutCallback = new Runnable() {
        @Override
        public void run() {
            // Joining first ensures the save threads have assigned the paths and written the files
            // before the paths are put into the result.
            waitSaveOrgImageThread();
            waitSaveEditImageThread();

            Intent data = new Intent();
            data.putExtra("ORIGINAL_PATH", mStrOrgPath);
            data.putExtra("EDIT_PATH", mStrEditPath);
            data.putExtra("EDIT_NO_EFFECT_PATH", mStrEditNoEffectPath);
            data.putExtra("IS_PERSPECTIVE", isPerspectived);
            setResult(RESULT_OK, data);

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ocr_doc_review_for_load_image);

        mPostImageView = (PostImageView)findViewById(R.id.postimageview);
        mPostImageView.setFitToScreen(true);
        mPostImageView.setDoubleTapEnabled(false);
        mPostImageView.setScaleEnabled(false);
        mPostImageView.setScrollEnabled(false);

        // Processing Image message dialog
        mProgressDialog = new ProgressDialog(mPostImageView.getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getResources().getString(R.string.recognising_image));
        mProgressDialog.setProgressNumberFormat(null);

        // Intent's extra
        getIntentExtraData(getIntent());

        // On success the decoded image is shown at once while processing and the original save run
        // concurrently. Either failure finishes immediately, with RESULT_CANCELED or
        // UNSUPPORTED_IMAGE_FORMAT.
        switch(loadImage(mStrImgPath)) {
        case SUCCESS_IMAEG_LOAD:
            showDecodedImage();

            MakeProcessedImageAsyncTask makeProcessedImageAsyncTask = new MakeProcessedImageAsyncTask();
            makeProcessedImageAsyncTask.execute();

            // The save thread starts before the task's onPostExecute can run on the main thread,
            // so saveEditImage always finds this thread to join.
            saveOrgImage();
            break;
        case FAIL_IMAGE_LOAD:
            setResult(RESULT_CANCELED);
            finish();
            break;

        case UNSUPPORTED_IMAGE_FORMAT:
            setResult(UNSUPPORTED_IMAGE_FORMAT);
            finish();
            break;
        }
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");

        // Waiting here keeps the bitmaps from being recycled below while a save thread is still
        // encoding them.
        waitSaveOrgImageThread();
        waitSaveEditImageThread();

        if(mSaveOrgImageThread != null) {
            mSaveOrgImageThread = null;
        }

        if(mSaveEditImageThread != null) {
            mSaveEditImageThread = null;
        }

        // Dialog
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }

        if (mLoadImageCanceledDialog != null) {
            mLoadImageCanceledDialog.dismiss();
            mLoadImageCanceledDialog = null;
        }

        // Handler
        if (mHandler != null) {
            // Dropping pending callbacks stops the timeout from setting a result and calling
            // finish on a destroyed activity.
            mHandler.removeCallbacks(mShowDecodedImage);
            mHandler.removeCallbacks(mShowProcessedImage);
            mHandler.removeCallbacks(mReviewTimeOutCallback);
            mHandler = null;
        }

        // HSPRep
        if(mHSPrep != null) {
            mHSPrep = null;
        }

        // Bitmap
        if(mDecodedBitmap != null && !mDecodedBitmap.isRecycled()) {
            // Process NO effect Bitmap
            if(mProcessedNoEffectBitmap == mDecodedBitmap) {
                // The aliased reference is cleared so the next block does not touch the bitmap
                // recycled here.
                mProcessedNoEffectBitmap = null;
            }

            mDecodedBitmap.recycle();
            mDecodedBitmap = null;
        }

        if(mProcessedNoEffectBitmap != null && !mProcessedNoEffectBitmap.isRecycled()) {
            mProcessedNoEffectBitmap.recycle();
            mProcessedNoEffectBitmap = null;
        }

        if(mProcessedBitmap != null && !mProcessedBitmap.isRecycled()) {
            mProcessedBitmap.recycle();
            mProcessedBitmap = null;
        }

        // View
        if(mPostImageView != null) {
            mPostImageView.clear();
            mPostImageView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void getIntentExtraData(Intent intent) {
        if(intent != null) {
            mStrImgPath = intent.getStringExtra("FILE_PATH");
            // Orientation defaults to 0, meaning no rotation.
            mImgOrientation = intent.getIntExtra("ORIENTATION", 0);
        }
    }

    /**
     * Returns one of the three load codes. On success mDecodedBitmap holds the decoded, rotated
     * and rescaled bitmap; rotation and scaling may each replace the field with a new bitmap.
     */
    private int loadImage(String strPath) {
        if(strPath == null) {
            Log.i(TAG, "The captured image path is null.");
            return FAIL_IMAGE_LOAD;
        }

        // The format is checked before any decoding, so unsupported files never allocate a bitmap.
        if(!ImageUtils.checkImageFormat(getApplicationContext(), mStrImgPath)){
            Log.e(TAG, "Unsupported image format!!");
            return UNSUPPORTED_IMAGE_FORMAT;
        }

        // Bitmap decoding
        if(mDecodedBitmap != null && !mDecodedBitmap.isRecycled()) {
            mDecodedBitmap.recycle();
            mDecodedBitmap = null;
        }

        mDecodedBitmap = ImageDecodeUtils.decodeBitmap(strPath);

        if(mDecodedBitmap == null) {
            Log.i(TAG, "The decoding image is failed.");
            return FAIL_IMAGE_LOAD;
        }

        // Bitmap rotation
        if(mImgOrientation != 0) {
            mDecodedBitmap = ImageUtils.rotateBitmap(mDecodedBitmap, mImgOrientation, true);
        }

        if(mDecodedBitmap == null) {
            Log.i(TAG, "The image rotation is failed.");
            return FAIL_IMAGE_LOAD;
        }

        // bitmap re-scaling
        float mScaleFactor = 1.0f;

        // If either side is below 720, the longer side is scaled to 1280; otherwise, if either
        // side exceeds 3264, the longer side is scaled down to 3264. For example, 600x800 gives
        // 1280/800 = 1.6, so 960x1280. 4000x3000 gives 3264/4000 = 0.816, so 3264x2448. 700x4000
        // takes the first branch, and 1280/4000 = 0.32 shrinks it to 224x1280.
        int width = mDecodedBitmap.getWidth(); int height = mDecodedBitmap.getHeight();

        if(width < 720 || height < 720) {
            if (width > height) {
                mScaleFactor = 1280.0f / width;
            } else {
                mScaleFactor = 1280.0f / height;
            }
        } else if (width > 3264 || height > 3264) {
            if (width > height) {
                mScaleFactor = 3264.0f / width;
            } else {
                mScaleFactor = 3264.0f / height;
            }
        }

        // Scaling is skipped when the size is already within range.
        if(mScaleFactor != 1.0f) {
            Log.v(TAG, "modified image scale : " + mScaleFactor);
            mDecodedBitmap = ImageUtils.scaledBitmap(mDecodedBitmap,
                                                     mScaleFactor, mScaleFactor, true);
        }

        Log.v(TAG, "The captured image loading End");

        Log.v(TAG, "Decoded Image Info");
        Log.v(TAG, "Width : " + mDecodedBitmap.getWidth() + ", Height : " + mDecodedBitmap.getHeight());

        return SUCCESS_IMAEG_LOAD;
    }

    private void showDecodedImage() {
        Log.v(TAG, "showDecodedImage");

        if(mHandler != null) {
            mHandler.post(mShowDecodedImage);
        }
    }

    private void showProcessedImage() {
        Log.v(TAG, "showProcessedImage");

        if(mHandler != null) {
            mHandler.post(mShowProcessedImage);
        }
    }

    private void startReviewTimeOutcallback() {
        Log.v(TAG, "startReviewTimeOutcallback");

        if(mHandler != null) {
            mHandler.postDelayed(mReviewTimeOutCallback, REVIEW_TIME_OUT_CALLBACK_DURATION);
        }
    }

    private void saveOrgImage() {
        // Builds the target path in the temp folder of the storage chosen by CameraSettings. With
        // folder D, source name N and current time T in milliseconds, the path is D/N_T.jpg. The
        // file is encoded only if that path does not exist yet.
        mSaveOrgImageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String dstDirectory = ImageEncodeUtils.getImageTempDir(CameraSettings.getStorage(ImageLoadReviewActivity.this));
                final String dstFileName = OCRUtils.getFileNameFromFilePath(mStrImgPath);

                GregorianCalendar mCalendar = new GregorianCalendar();
                TimeZone mTimezone = TimeZone.getTimeZone(mCalendar.getTimeZone().getID());
                mCalendar.setTimeZone(mTimezone);

                mStrOrgPath = dstDirectory + "/" + dstFileName + "_" +String.valueOf(mCalendar.getTimeInMillis()) + ".jpg";

                File dstFile = new File(mStrOrgPath);
                if(dstFile.exists() == false) {
                    ImageEncodeUtils.encodeBitmapToJPEG(mDecodedBitmap, mStrOrgPath);
                }

                // Signals to waitSaveOrgImageThread that no save is pending.
                mSaveOrgImageThread = null;
            }
        });

        mSaveOrgImageThread.start();
    }

    private void saveEditImage() {
        mSaveEditImageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // mStrOrgPath is only set by the original-save thread, so it must finish before
                // the edit paths can be derived.
                waitSaveOrgImageThread();
                mStrEditPath = OCRUtils.addSuffixFromFilePath(mStrOrgPath, "_edit");
                mStrEditNoEffectPath = OCRUtils.addSuffixFromFilePath(mStrOrgPath, "_edit_noeffect");
                ImageEncodeUtils.encodeBitmapToJPEG(mProcessedBitmap, mStrEditPath);
                ImageEncodeUtils.encodeBitmapToJPEG(mProcessedNoEffectBitmap, mStrEditNoEffectPath);

                // Signals to waitSaveEditImageThread that no save is pending.
                mSaveEditImageThread = null;
            }
        });

        mSaveEditImageThread.start();
    }

    private void waitSaveOrgImageThread() {
        try {
            // Copies the field to a local first, because the thread nulls the field itself and
            // could do so between the check and the join. An interrupt ends the wait early without
            // an error.
            Thread orgThread = mSaveOrgImageThread;
            if(orgThread != null) {
                orgThread.join();
            }
        } catch (InterruptedException e) {

        }
    }

    private void waitSaveEditImageThread() {
        try {
            // Same local-copy pattern as waitSaveOrgImageThread, for the edit-save thread.
            Thread editThread = mSaveEditImageThread;
            if(editThread != null) {
                editThread.join();
            }
        } catch (InterruptedException e) {

        }
    }

    /**
     * Shows the progress dialog on the main thread, does corner detection, perspective correction
     * and enhancement in the background, then on the main thread starts the edit save, dismisses
     * the dialog and shows the result.
     */
    private class MakeProcessedImageAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v(TAG, "MakeProcessedImage Start");

            final int[] cropImageArea = new int[8];
            // Four x,y corner pairs in the order top-left (0,1), top-right (2,3), bottom-right
            // (4,5), bottom-left (6,7), as the full-frame fallback in getPerspectiveCorner shows.
            final int[] cornerPoint = new int[8];

            // 1. Get Perspective Corner Point
            isPerspectived = getPerspectiveCorner(mDecodedBitmap, cornerPoint);

            // 2. Make perspective Bitmap
            Bitmap perspectiveBitmap = null;

            // The perspective transform runs only for corners that getPerspectiveCorner accepted;
            // otherwise the decoded bitmap is used unchanged.
            if(isPerspectived) {
                perspectiveBitmap = mHSPrep
                        .doPerspectiveMatrixTransAreaFillColor(mDecodedBitmap,
                                cornerPoint, cropImageArea, 100f, 0, 0, Color.BLACK);
            } else {
                perspectiveBitmap = mDecodedBitmap;
            }
            // Without perspective this aliases mDecodedBitmap rather than copying it.
            mProcessedNoEffectBitmap = perspectiveBitmap;

            if(perspectiveBitmap != null && !perspectiveBitmap.isRecycled()) {
                // 3. Image level enhance
                mProcessedBitmap = mHSPrep.doImageLevelEnhances(perspectiveBitmap, 4);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // saveEditImage runs before showProcessedImage schedules the timeout, so
            // mSaveEditImageThread is already set when the timeout callback joins it.
            saveEditImage();

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            showProcessedImage();
            Log.i(TAG, "MakeProcessedImage End");
        }

        /**
         * Accepts the detected corners only when mIsSuccess is 4 and the first confidence value is
         * at least 80. Accepted corners that stick out of the bitmap are clamped back inside and
         * true is returned. Otherwise the corners are reset to the whole bitmap and false is
         * returned.
         */
        private boolean getPerspectiveCorner(Bitmap bmp, int[] cornerPoint) {
            int[] nConfidence = new int[4];
            int mIsSuccess = mHSPrep.doGetPerspectiveCorner(bmp, cornerPoint, nConfidence);

            boolean bSucsess = false;

            // The bounding box takes the smaller x of the two left corners, the smaller y of the
            // two top corners, the larger x of the two right corners and the larger y of the two
            // bottom corners.
            Rect cornerRect = new Rect(Math.min(cornerPoint[0], cornerPoint[6]), Math.min(cornerPoint[1], cornerPoint[3]), Math.max(cornerPoint[2], cornerPoint[4]), Math.max(cornerPoint[5], cornerPoint[7]));
            Rect bitmapRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            Boolean bIsContain= bitmapRect.contains(cornerRect);

            if( nConfidence[0] >= 80 && mIsSuccess == 4 ){
                if(!bIsContain) {
                    // Only the outward side of each corner is clamped. For example, with width
                    // 1000 a top-right x of 1012 becomes 1000, while a negative top-right x is
                    // left as it is.
                    if ( cornerPoint[0] < 0)
                        cornerPoint[0] = 0;
                    if ( cornerPoint[1] < 0)
                        cornerPoint[1] = 0;
                    if ( cornerPoint[2] > bmp.getWidth())
                        cornerPoint[2] = bmp.getWidth();
                    if ( cornerPoint[3] < 0)
                        cornerPoint[3] = 0;
                    if ( cornerPoint[4] > bmp.getWidth())
                        cornerPoint[4] = bmp.getWidth();
                    if ( cornerPoint[5] > bmp.getHeight())
                        cornerPoint[5] = bmp.getHeight();
                    if ( cornerPoint[6] < 0)
                        cornerPoint[6] = 0;
                    if ( cornerPoint[7] > bmp.getHeight())
                        cornerPoint[7] = bmp.getHeight();
                }
                bSucsess = true;
            }
            else{
                // Full-frame fallback; a 1280x960 bitmap gives (0,0), (1280,0), (1280,960),
                // (0,960).
                cornerPoint[0] = 0;
                cornerPoint[1] = 0;
                cornerPoint[2] = bmp.getWidth();
                cornerPoint[3] = 0;
                cornerPoint[4] = bmp.getWidth();
                cornerPoint[5] = bmp.getHeight();
                cornerPoint[6] = 0;
                cornerPoint[7] = bmp.getHeight();
                bSucsess = false;
            }

            return bSucsess;
        }
    }
}
