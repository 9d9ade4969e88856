package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.samsung.android.content.clipboard.SemClipboardManager;
import com.samsung.android.content.clipboard.data.SemClipData;
import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemIntentClipData;
import com.samsung.android.content.clipboard.data.SemTextClipData;
import com.samsung.android.content.clipboard.data.SemUriClipData;
import com.samsung.android.content.clipboard.data.SemUriListClipData;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PermissionUtils;
import com.sec.android.app.ocr4.util.ProgressDialogHelper;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared resources are released only when the last live instance is destroyed. The static
 * mContextNum counts instances: it goes up in onCreate and down at the end of onDestroy.
 */
public class PostTextActivity extends Activity implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener,
        ImageLoadAsyncTask.onImageLoadCompletedListener {

    public void pauseTTS() {
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * This is stronger than pauseTTS. It stops reading in the view and shuts down the engine.
     * Setting mTts to null makes later calls skip it.
     */
    public void destroyTTS() {
        if (mPostTextView != null) {
            mPostTextView.stopReading();
        }

        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
    }

    private boolean mIsPermissionChecked = false;

    private EditViewForPostTextActivity mPostTextView;

    private ProgressDialogHelper mProgressBar;
    private ActionBar mActionBar;
    private ContentResolver mContentResolver;
    private InputMethodManager mImm;

    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;

    private SemClipboardManager mClipboardManager;

    private TextToSpeechAssist mTts;
    private int mPostTextMode;
    public int nImageDegree;
    public String nGalleryFilePath;
    private Bitmap mThumbnailBitmap;

    protected static int mContextNum = 0;
    public Bitmap nDetectedBitmap;

    public HistoryDbAdapter mHistoryDB;
    public long m_nIDByTime;
    public String nRecognizedText;
    public String nHistoryFilePath;
    boolean[] mOCREngineLanguageSelect;

    private GestureDetector mGestureDetecor;
    private boolean mIsGoToLinkState = false;

    private boolean mWindowFocusState = false;

    private boolean mIsPause = false;
    private boolean mIsPostTextEditMode;
    private MainHandler mMainHandler;
    private long mCreateDateToken;
    private AlertDialog mInvalidResultDialog;
    private boolean mInvalidResultPopupShow;
    private int mIntRecogThreadParam_degree;
    private String mStrRecogThreadParam;
    private int mResultOfGetDataFromImage; // 1 : recognition in progress
    private Thread mRecognitionThread;
    private boolean mRecognitionThreadIsWaiting = false;

    private OCRRecogManager gOCRRecogManager;

    private SoundPool mSoundPool;
    private int[] mSoundPoolId;
    private Handler OCRSoundHandler;
    List<Boolean> nPostTextResultCharConfList;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // This return comes before mContextNum is raised and before the layout and fields are set
        // up. Every callback after this must allow for null fields.
        if (PermissionUtils.startPermissionActivity(this)) {
            Log.e("PostTextActivity", "onCreate:startPermissionActivity => return");
            return;
        }

        mContextNum++;

        Log.v("PostTextActivity", "onCreate+("+mContextNum+")");

        if (PermissionUtils.startPermissionActivity(this)) {
            mIsPermissionChecked  = true;
            Log.e("PostTextActivity", "onCreate:Return, Runtime permission is checked");
            return;
        }

        // Window features must be requested before setContentView. That is why this branch runs
        // first.
        boolean bTextCropMode = getIntent().getBooleanExtra("GET_CROPTEXT_MODE", false);
        if (bTextCropMode) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            this.setTheme(R.style.Activity_WithActionBar_FullScreen);
        }

        setContentView(R.layout.ocr_text_text_view);

        initRecognitionSound();

        mImm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        mContentResolver = getApplicationContext().getContentResolver();

        mMainHandler = new MainHandler();

        mProgressBar = new ProgressDialogHelper(this);
        mProgressBar.setMessage(getResources().getString(R.string.posttext_progress_dialog_msg));

        if (mCreateDateToken <= 0) {
            mCreateDateToken = Util.getDateToken();
        }

        if (!bTextCropMode) {
            mActionBar = getActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayShowTitleEnabled(true);
                mActionBar.show();
            }
        }

        initHistoryDB();
        mMultiCaptureImageDataList = new ArrayList<MultiCaptureImageData>();

        gOCRRecogManager = OCRRecogManager.getInstance(this, mMainHandler);
        // This service is looked up by its string name. The cast assumes the device provides that
        // service.
        mClipboardManager = (SemClipboardManager) getSystemService("semclipboard");
        mTts = new TextToSpeechAssist(this, this);
        OCRUtils.copyDatabase(this);
    }

    /**
     * The clip's text is inserted at the caret, but only when mPostTextView has focus. Clips of
     * any other type, a null clip, or a bad cast paste nothing.
     */
    private void pasteClipboardData(SemClipData clipData) {
        String strPasteData = null;

        if (clipData == null) {
            Log.e("PostTextActivity", "pasteClipBoardData data is null");
        } else {
            try {
                // clip types: 1 text, 4 html, 8 intent, 16 uri, 32 uri list
                switch (clipData.getClipType()) {
                    case 1: {
                        strPasteData = ((SemTextClipData) clipData).getText().toString();
                        break;
                    }
                    case 4: {
                        strPasteData = ((SemHtmlClipData) clipData).getHtml().toString();
                        break;
                    }
                    case 8: {
                        if (((SemIntentClipData) clipData).getIntent() != null) {
                            strPasteData = ((SemIntentClipData) clipData).getIntent().getDataString();
                        }
                        break;
                    }
                    case 16: {
                        strPasteData = ((SemUriClipData) clipData).getUri().toString();
                        break;
                    }
                    case 32: {
                        if (((SemUriListClipData) clipData).getUriList() != null) {
                            strPasteData = ((SemUriListClipData) clipData).getUriList().toString();
                        }
                        break;
                    }
                }
            } catch (ClassCastException ce) {
                Log.e("PostTextActivity", "pasteClipboardData: " + ce);
            } catch (NullPointerException ne) {
                Log.e("PostTextActivity", "NullPointerException: " + ne);
            }

            if (strPasteData != null && strPasteData.length() > 0) {
                if (mPostTextView != null && mPostTextView.isFocused()) {
                    if (mPostTextView.getText() == null || mPostTextView.getText().length() < 0) {
                        return;
                    }

                    int iStartPos = mPostTextView.getSelectionStart();
                    int iEndPos = mPostTextView.getSelectionEnd();
                    // nIns is the lower end of the selection, which is where the new text begins.
                    int nIns = iStartPos;
                    if (iEndPos >= iStartPos) {
                        nIns = iStartPos;
                    } else {
                        nIns = iEndPos;
                    }

                    // A space is put before the pasted text unless it goes at the start or after a
                    // newline. For example, pasting "cd" after "ab" inserts " cd".
                    if (nIns != 0) {
                        if (!(nIns - 1 > 0 && (mPostTextView.getText().charAt(nIns - 1) == '\n'))) {
                            strPasteData = " " + strPasteData;
                        }
                    }

                    // getSelectionStart returns -1 when there is no selection. In that case
                    // nothing is inserted.
                    if (iStartPos >= 0) {
                        insertText(mPostTextView, strPasteData);
                    }
                }
            }
        }
    }

    /**
     * The selection ends are ordered before Editable.replace is called. Afterwards the selection
     * collapses to whichever end is larger.
     */
    private void insertText(EditText oEditText, String strInsertString) {
        int startPos = oEditText.getSelectionStart();
        int endPos = oEditText.getSelectionEnd();

        if (startPos > endPos) {
            int temp = startPos;
            startPos = endPos;
            endPos = temp;
        }

        Editable editable = oEditText.getText();
        editable.replace(startPos, endPos, strInsertString);
        oEditText.setSelection((oEditText.getSelectionStart() > oEditText.getSelectionEnd()) ?
                                oEditText.getSelectionStart() : oEditText.getSelectionEnd());
    }

    @Override
    protected void onDestroy() {
        Log.v("PostTextActivity", "onDestroy("+mContextNum+")");

        destroyTTS();
        if (mPostTextView != null) {
            mPostTextView.setPostTextActivity(null);
        }

        // Only the last remaining instance clears the clipboard filter, the sound pool, the
        // recognition data and the bitmaps. Earlier instances leave these for the others.
        if (mContextNum <= 1) {
            mImm = null;
            if (mClipboardManager != null) {
                mClipboardManager.filterClip(1, null);
                mClipboardManager = null;
            }

            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }

            mSoundPoolId = null;
            OCRSoundHandler = null;

            if (mProgressBar != null) {
                mProgressBar.onDestroy();
                mProgressBar = null;
            }

            if (mMainHandler != null) {
                mMainHandler = null;
            }

            destroyRecogData();

            mOCREngineLanguageSelect = null;

            if (mPostTextView != null) {
                mPostTextView.setOnEditorActionListener(null);
                mPostTextView.setOnTouchListener(null);
                mPostTextView.setOnClickListener(null);
            }
            mPostTextView = null;

            if (mMultiCaptureImageDataList != null) {
                mMultiCaptureImageDataList.clear();
                mMultiCaptureImageDataList = null;
            }

            if (mGestureDetecor != null) {
                mGestureDetecor.setOnDoubleTapListener(null);
                mGestureDetecor = null;
            }

            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nPostTextResultCharConfList != null) {
                nPostTextResultCharConfList.clear();
            }

            if (nDetectedBitmap != null) {
                nDetectedBitmap.recycle();
                nDetectedBitmap = null;
            }

            if (mThumbnailBitmap != null) {
                mThumbnailBitmap.recycle();
                mThumbnailBitmap = null;
            }
        }

        if (mContentResolver != null) {
            mContentResolver = null;
        }

        if (mTts != null) {
            mTts = null;
        }

        if (mHistoryDB != null) {
            mHistoryDB.close();
        }

        // This join blocks the main thread until any recognition still running has finished.
        if (mRecognitionThread != null) {
            try {
                mRecognitionThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // This decrement balances the increment in onCreate, so the count tracks the instances
        // that are still alive.
        mContextNum--;
        super.onDestroy();
    }

    private void addAllRecognisedToHistory(int type, String strRecognizedText, String strGalleryFilePath) {
        String strName = null;

        // nHistoryFilePath is set even when the path is null. In that case the entry is stored
        // with a null name.
        nHistoryFilePath = strGalleryFilePath;

        if (strGalleryFilePath != null) {
            File fi = new File(strGalleryFilePath);
            if (fi != null) {
                strName = fi.getName();
            }
        }

        mHistoryDB.insertHistory(2, 0, strRecognizedText, null, 0, m_nIDByTime, strGalleryFilePath, strName);
    }

    private void updateRecognisedToHistory(String strRecognizedText, long id) {
        mHistoryDB.updateHistoryText(strRecognizedText, id);
    }

    public void showInvalidResultDialog() {

        // This flag is set before the dialog is built. onWindowFocusChanged relies on it to finish
        // the activity when focus returns and the dialog is no longer showing.
        mInvalidResultPopupShow = true;

        // Any earlier dialog is dismissed first, so only one is shown at a time.
        if (mInvalidResultDialog != null && mInvalidResultDialog.isShowing()) {
            mInvalidResultDialog.dismiss();
        }

        mInvalidResultDialog = null;

        AlertDialog.Builder InvalidResultDialogBuilder = new AlertDialog.Builder(this,
                Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
                .setTitle(R.string.posttext_unable_to_detect_text_title)
                .setMessage(R.string.posttext_unable_to_detect_text_msg)
                .setPositiveButton(R.string.ocr_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming the dialog closes the activity, because there is no result to
                        // show.
                        finish();
                    }
                });

        mInvalidResultDialog = InvalidResultDialogBuilder.create();

        if (mInvalidResultDialog != null) {
            mInvalidResultDialog.show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.v("PostTextActivity", "onRestart");

        // Setting this flag makes onResume return early. onStop clears it again.
        if (PermissionUtils.startPermissionActivity(this)) {
            Log.e("PostTextActivity", "onRestart:Return, Runtime permission is checked");
            mIsPermissionChecked = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("PostTextActivity", "onResume");

        // These flags are reset before the permission check returns, so they hold even on that
        // path.
        mIsPause = false;
        mIsGoToLinkState = false;
        mInvalidResultPopupShow = false;

        if (mIsPermissionChecked) {
            Log.e("PostTextActivity", "onResume:Return, Runtime permission is checked");
            return;
        }

        if (Feature.IS_SURFACE_INVISIBLE_AFTER_CAPTURING_ENABLED) {
            if (OCR.mIsSurfaceInvisible == false) {
                Intent intent = new Intent("SurfaceInvisibleAfterCapturing");
                sendBroadcast(intent);
            }
        }

        if (mRecognitionThread != null) {
            if (mRecognitionThreadIsWaiting) {
                mRecognitionThreadIsWaiting = false;
            }
        }

        if (mProgressBar != null && mProgressBar.isShowing()) {
            playOCRDetectingSound(0);
        }

        // The intent is handled only when the view has not been set up yet and no recognition
        // progress is showing.
        if (mPostTextView == null && (mProgressBar != null && !mProgressBar.isShowing())) {
            handleIntentExtra();
        }

        if (mIsPostTextEditMode == true) {
            if (setEditTextToEditMode() == true) {
                showKeypad(true);
            }
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideKeypad();
                }
            }, 100);
        }

        if (mActionBar != null) {
            // post text modes: 7 history, 8 QR code, 1 post text
            if (mPostTextMode == 7) {
                mActionBar.setTitle(R.string.posttext_menu_title_for_history);
            } else if (mPostTextMode == 8) {
                mActionBar.setTitle(R.string.posttext_menu_title_for_qrcode);
            } else if (mPostTextMode == 1) {
                mActionBar.setTitle(R.string.postview_menu_post_text);
            } else {
                // Any mode other than the three named above gets the generic capture-result title.
                mActionBar.setTitle(R.string.capture_result);
            }
        }

        // This rebuilds the options menu for the current mode and edit state.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        Log.v("PostTextActivity", "onStop");

        mIsPermissionChecked  = false;

        super.onStop();
    }

    private void onTTSForceStop() {
        Log.i("PostTextActivity", "onTTSForceStop");

        removeTTSAllTimer();

        if (mPostTextView != null) {
            mPostTextView.stopReading();
        }
    }

    @Override
    protected void onPause() {
        Log.i("PostTextActivity", "onPause");
        super.onPause();

        // mIsPause is set before waiting on the recognition thread, so other code can see that the
        // activity is paused.
        mIsPause = true;
        onTTSForceStop();

        Window win = getWindow();
        if (win != null) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        hideKeypad();

        Log.e("PostTextActivity", "waitForRecognizeThread+++" + mRecognitionThread);
        // This may block until the worker thread has stopped.
        waitForRecognizeThread();
        Log.e("PostTextActivity", "waitForRecognizeThread---" + mRecognitionThread);

        // Pending messages 0 and 1 are dropped, so no recognition sound plays after the pause.
        if (OCRSoundHandler != null) {
            OCRSoundHandler.removeMessages(0);
            OCRSoundHandler.removeMessages(1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v("PostTextActivity", "onWindowFocusChanged : " + hasFocus);

        mWindowFocusState = hasFocus;

        // On gaining focus, if the invalid-result popup has been flagged but is gone, the activity
        // finishes. super is still called before returning.
        if (hasFocus) {
            if (mInvalidResultPopupShow) {
                if (mInvalidResultDialog == null || !mInvalidResultDialog.isShowing()) {
                    Log.v("PostTextActivity", "[PostTextActiviy] onWindowFocusChanged: finish");

                    super.onWindowFocusChanged(hasFocus);
                    finish();
                    return;
                }
            }
        } else {
            // Losing focus stops text-to-speech, the same as onPause does.
            onTTSForceStop();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v("PostTextActivity", "[PostTextActiviy] --onActivityResult--requestCode: " + requestCode);
        Log.v("PostTextActivity", "[PostTextActiviy] --onActivityResult--resultCode: " + resultCode);
        Log.v("PostTextActivity", "[PostTextActiviy] --onActivityResult--data: " + intent);

        switch (requestCode) {
        // With RESULT_OK, the cropped file's path comes from the result intent. Otherwise the
        // original gallery file is shown.
        case 3000: { // Show the image after Cropping
            Intent oShowImageIntent = new Intent();
            oShowImageIntent.putExtra("WHERE", "SHOW_IMAGE");
            // Thumbnail mode is turned on only when text has already been recognized.
            if (nRecognizedText != null) {
                oShowImageIntent.putExtra("THUMBNAIL_MODE", true);
            } else {
                oShowImageIntent.putExtra("THUMBNAIL_MODE", false);
            }
            oShowImageIntent.setClass(this, PostViewActivity.class);
            if (resultCode == Activity.RESULT_OK) {
                oShowImageIntent.putExtra("FILE_PATH", intent.getStringExtra("FILE_PATH"));
                oShowImageIntent.putExtra("CROP_IMAGE_MODE", true);
            } else {
                oShowImageIntent.putExtra("FILE_PATH", nGalleryFilePath);
            }
            startActivity(oShowImageIntent);
            break;
        }
        default:
            break;
        }
    }

    private void getOCRWholeDataAsyncByManager(String aGalleryFilePath, int aDegree) {
        mStrRecogThreadParam = aGalleryFilePath;
        mIntRecogThreadParam_degree = aDegree;
        // 1 marks recognition as in progress, as noted on the field.
        mResultOfGetDataFromImage = 1;

        if (gOCRRecogManager != null) {
            showCaptureProgressTimer();
            Log.i("PostTextActivity", "recognitionThread [+++]");
            // The manager is handed nGalleryFilePath and nImageDegree, not the method's arguments.
            gOCRRecogManager.recognizeDataFromImageAsync(nGalleryFilePath, nImageDegree, null);
        } else {
            Log.e("PostTextActivity", "OCRRecogManager is null => return");
        }

    }

    /**
     * Recognition runs on a worker thread. The path and degree are passed through fields, not
     * captured, and the path field is cleared once the run ends. mRecognitionThread keeps a handle
     * to the thread so that onPause and onDestroy can wait for it.
     */
    private void getOCRWholeDataFromImageAsync(String aGalleryFilePath, int aDegree) {
        mStrRecogThreadParam = aGalleryFilePath;
        mIntRecogThreadParam_degree = aDegree;
        mResultOfGetDataFromImage = 1;

        showCaptureProgressTimer();

        Log.i("PostTextActivity", "recognitionThread [+++]");
        mRecognitionThread = new Thread(new Runnable() {

            @Override
            public void run() {

                mResultOfGetDataFromImage = getOCRWholeDataFromImage(mStrRecogThreadParam, mIntRecogThreadParam_degree);
                (new ImageLoadAsyncTask()).setOnImageLoadCompletedListener(PostTextActivity.this).execute(mStrRecogThreadParam, String.valueOf(mIntRecogThreadParam_degree));

                Log.i("PostTextActivity", "recognitionThread [---]");

                hideCaptureProgressTimer();

                mStrRecogThreadParam = null;

            }
        });
        mRecognitionThread.setName("recognizeTextThread");
        mRecognitionThread.start();
    }

}
