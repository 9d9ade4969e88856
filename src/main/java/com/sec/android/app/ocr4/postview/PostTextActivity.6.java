package com.sec.android.app.ocr4.postview;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelio.ocr.SecMOCR;
import com.samsung.android.content.clipboard.SemClipboardManager;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.DirectLinkPopUp;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostTextActivity extends Activity
        implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener, ImageLoadAsyncTask.onImageLoadCompletedListener {
    /**
     * The same color paints low-confidence characters and identifies them again in isInvalidChar
     * by exact equality. Any other span using this color would be read as an invalid character.
     */
    private static final int INVALID_FG_COLOR = Color.parseColor("#FF0000");

    private SemClipboardManager mClipboardManager;
    private final ClipboardEventListener mPasteEvent;

    private EditViewForPostTextActivity mPostTextView;
    private EditViewForPostTextActivity mPostTextViewInvisible;

    private ScrollView mScrollView;
    private TextToSpeechAssist mTts;
    private InputMethodManager mImm;

    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;

    private String mPostTextResult;
    private final String mPostTextResultOrigin;
    Spannable mPostTextSpannableResultOrigin;

    public int nWholeWordResultCode;
    public String nWholeWordValidWord;
    public String nWholeWordValidChar;
    public int nWholeWordResultScore;
    public int[] nWholeWordValidScore;

    private int mPostTextMode;

    public String nGalleryFilePath;
    public String nGalleryThumbFilePath;
    public String nRecognizedText;
    public String nQRCodeText;
    public boolean nDetectedQRCode;
    public boolean[] nWholeWordValidForWord;
    List<Boolean> nPostTextResultCharConfList;

    public boolean nReturnMode;
    public int nImageDegree;

    private int mTtsCount;

    private boolean mIsPostTextEditMode;
    public boolean[] nWholeWordValid;
    private int mLinkType;
    private String mLinkText;
    private int mResultOfGetDataFromImage;

    private final Handler mHandler;
    private long mCreateDateToken;

    public void initPostTextView() {
        mPostTextView = (EditViewForPostTextActivity) findViewById(R.id.TextViewOfPostText);
        mPostTextViewInvisible = (EditViewForPostTextActivity) findViewById(R.id.invisibleText);
        mPostTextView.setPostTextActivity(this);
        mPostTextViewInvisible.setPostTextActivity(this);
        mScrollView = (ScrollView) findViewById(R.id.scrollViewOfPostText);
        // in test mode an invalid result is treated as valid
        if (OCRUtils.isOCRTestMode(getApplicationContext()) && (nWholeWordResultCode == 5)) {
            // change 5 to 1
            nWholeWordResultCode = 1;
        }

        // This text is replaced again before the view is shown. The call mainly resets the TTS
        // count.
        if (!nReturnMode) {
            mTtsCount = 0;
            mPostTextResult = parseTextFromPostViewActivity(nWholeWordValid);
            mPostTextView.setText(mPostTextResult);
        }
        // Modes 7 and 8 take the text straight from nRecognizedText and always count as having
        // data. The per-character confidence list is cleared because it does not describe this
        // text.
        if (mPostTextMode == 7 ||
            mPostTextMode == 8) {
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nPostTextResultCharConfList != null) {
                nPostTextResultCharConfList.clear();
            }
            mPostTextResult = nRecognizedText;
            getSentenceFromStringResult(nRecognizedText);
            mResultOfGetDataFromImage = 0;
        } else {
            // Other modes treat a null or empty parse result as "no text", which sends the code
            // down the finish path below.
            mPostTextResult = parseTextFromPostViewActivity(nWholeWordValid);

            if (mPostTextResult == null || mPostTextResult.equals("")) { // none text
                mResultOfGetDataFromImage = 1;
            } else { // have text
                mResultOfGetDataFromImage = 0;
            }
        }

        // With validity checks on, an invalid result keeps only a detected QR text, or becomes
        // empty. In debug display mode it is left unchanged so the dump below can show it.
        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nWholeWordResultCode == 5) { // invalid image
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nPostTextResultCharConfList != null) {
                nPostTextResultCharConfList.clear();
            }
            if (!Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
                if (nDetectedQRCode && nQRCodeText != null) { // check detecting result
                    mPostTextResult = nQRCodeText;
                    getSentenceFromStringResult(mPostTextResult);
                } else {
                    mPostTextResult = "";
                }
            }
        }
        // Under TalkBack neither the custom touch listener nor the click listener is attached.
        boolean talkbackEnabled = Util.isTalkBackEnabled(this);
        if (talkbackEnabled) {
            mPostTextView.setOnTouchListener(null);
        } else {
            mPostTextView.setOnTouchListener(mPostTextViewTouchListener);
            mPostTextView.setOnClickListener(mPostTextViewClickListener);
        }

        // An invalid result with no QR code skips the no-text toast and history entry. Execution
        // still continues to set up the view below.
        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nWholeWordResultCode == 5 && !nDetectedQRCode) {
            Log.e("PostTextActivity", "[OCR] initPostTextView : invalid result(score:"
                + nWholeWordResultScore + "), activity finish");
            // if thumnail file is created, try to remove it
            removeHistoryFile(nGalleryThumbFilePath);
            if (!Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
                showInvalidResultDialog();
            }
        } else {
            // Returns early so a result without text is never added to history, and the thumbnail
            // is deleted.
            if (mResultOfGetDataFromImage != 0) {
                Log.e("PostTextActivity", "[OCR] initPostTextView : result=" + mResultOfGetDataFromImage + ", activity finish");
                Toast.makeText(this, R.string.ocr_no_text_recognised, Toast.LENGTH_SHORT).show();
                removeHistoryFile(nGalleryThumbFilePath);
                handleActivityFinish();
                return;
            }
            // Only modes 0, 1 and 2 record the result in history.
            if ((mPostTextMode == 0 || mPostTextMode == 2
                    || mPostTextMode == 1)) {
                addAllRecognisedToHistory(0, mPostTextResult, nGalleryThumbFilePath);
            }
        }

        // Each dump lists 10 entries per line, prefixed by the zero-padded index: entries 0 to 9
        // under "[  0]", entry 10 starts "[ 10]". nWholeWordValid and nWholeWordValidScore are
        // indexed by word. They must be at least as long as SecMOCR.mWholeOriginalWordText, as
        // must mWholeOriginalWordLineIndex.
        if (Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
            // recognition debug output
            StringBuilder validWordString = new StringBuilder();
            StringBuilder validString = new StringBuilder();
            StringBuilder validScoreString = new StringBuilder();
            StringBuilder lineString = new StringBuilder();
            StringBuilder blockString = new StringBuilder();
            StringBuilder wholeString = new StringBuilder();

            validWordString.append("[ValidWord check value] : ");
            validString.append("[Valid(use) check value] : ");
            validScoreString.append("[ValidScore(use) check value] : ");
            lineString.append("[line value] : ");
            blockString.append("[block value] : ");
            wholeString.append("[whole value] : ");

            if (nWholeWordValidForWord != null) {
                for (int i = 0; i < nWholeWordValidForWord.length; i++) {
                    if (i % 10 == 0) {
                        validWordString.append("\n[" + String.format("%3d", i) + "] ");
                    }
                    validWordString.append(nWholeWordValidForWord[i] ? "1 " : "0 ");
                }
            }
            if (SecMOCR.mWholeWordLineIndex != null) {
                for (int i = 0; i < SecMOCR.mWholeWordLineIndex.length; i++) {
                    if (i % 10 == 0) {
                        lineString.append("\n[" + String.format("%3d", i) + "] ");
                    }
                    lineString.append(Integer.toString(SecMOCR.mWholeWordLineIndex[i]));
                }
            }
            if (SecMOCR.mWholeWordBlockIndex != null) {
                for (int i = 0; i < SecMOCR.mWholeWordBlockIndex.length; i++) {
                    if (i % 10 == 0) {
                        blockString.append("\n[" + String.format("%3d", i) + "] ");
                    }
                    blockString.append(Integer.toString(SecMOCR.mWholeWordBlockIndex[i]));
                }
            }

            if (SecMOCR.mWholeOriginalWordText != null) {
                int currline = -1;
                for (int i = 0; i < SecMOCR.mWholeOriginalWordText.length; i++) {
                    if (SecMOCR.mWholeOriginalWordLineIndex[i] != currline) {
                        currline = SecMOCR.mWholeOriginalWordLineIndex[i];
                        wholeString.append("\n["
                            + String.format("%3d", currline) + ":"
                            + nWholeWordValid[i] + "," + nWholeWordValidScore[i] + "]");
                        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                            validString.append("\n[" + String.format("%3d", currline) + "] ");
                            validScoreString.append("\n[" + String.format("%3d", currline) + "] ");
                        }
                    }
                    wholeString.append(SecMOCR.mWholeOriginalWordText[i] + " ");
                    if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                        validString.append(nWholeWordValid[i] ? "1 " : "0 ");
                        validScoreString.append(String.format("%3d", nWholeWordValidScore[i]) + " ");
                    }
                }
            }
            // The confidence list is cleared because the appended dump text no longer lines up
            // character for character with the flags.
            mPostTextResult = parseTextFromPostViewActivity(null);
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nPostTextResultCharConfList != null)
                nPostTextResultCharConfList.clear();
            mPostTextResult += "\n-------------------\n"
                    + "ResultCode:"
                    + nWholeWordResultCode
                    + ",total valid score:"
                    + nWholeWordResultScore
                    + "\n-------------------";
            mPostTextResult += "\n" + nWholeWordValidWord + "\n\n"
                    + nWholeWordValidChar + "\n\n"
                    + validWordString.toString();
            mPostTextResult += "\n\n" + lineString + "\n\n"
                    + blockString;
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                mPostTextResult += "\n\n" + validString.toString();
                mPostTextResult += "\n\n" + validScoreString.toString();
            }
            mPostTextResult += "\n\n" + wholeString;
        }
        if (OCRUtils.isOCRTestMode(getApplicationContext())) {
            saveFileForDetectedText(nGalleryFilePath, mPostTextResult);
        }
        mPostTextView.setText(mPostTextResult);
        // Spans can only be applied after the text is set. The colored result is saved so that
        // edit and cancel can restore it.
        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
            showInvalidCharBGColor();
            mPostTextSpannableResultOrigin = mPostTextView.getText();
        }

        mPostTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
                | Linkify.PHONE_NUMBERS);

        // setTextKeepState is given the spannable when checks are on so the red spans survive.
        // Otherwise it gets the plain string.
        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
            mPostTextView.setTextKeepState(mPostTextSpannableResultOrigin);
        } else {
            mPostTextView.setTextKeepState(mPostTextResult);
        }
        mPostTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int action, KeyEvent event) {
                boolean result = false;
                if (action == EditorInfo.IME_ACTION_DONE) {
                    actionDone();
                    invalidateOptionsMenu();
                    result = true;
                }
                return result;
            }
        });

        // Speech starts 2000 ms after setup, and only when a TTS helper exists.
        if (mTts != null) {
            onTTSSpeakStartTimer(2000);
        }

        /* register clipboard */
        if (mClipboardManager != null) {
            mClipboardManager.filterClip(1, mPasteEvent);
        }
        // With links not clickable, the view does not follow links by itself when tapped.
        mPostTextView.setLinksClickable(false);

    }

    /**
     * Paints every character whose confidence flag is false in INVALID_FG_COLOR. The list holds
     * one Boolean per character of the shown text. A size mismatch is only logged, and the loop
     * stops at the shorter of the two: with 5 flags and 3 characters, only offsets 0 to 2 are
     * checked.
     */
    private void showInvalidCharBGColor() {
        if (nPostTextResultCharConfList != null && mPostTextView != null && nPostTextResultCharConfList != null) {
            if (nPostTextResultCharConfList.size() > 0) {
                Spannable spannable = mPostTextView.getText();
                if (spannable == null) {
                    Log.e("PostTextActivity", "showInvalidCharBGColor : spannable is null");
                } else {
                    if (nPostTextResultCharConfList.size() != spannable.length()) {
                        Log.e("PostTextActivity", "showInvalidCharBGColor : invalid size("
                                + nPostTextResultCharConfList.size() + "," + spannable.length() + ")");
                    }
                    for (int i = 0; i < nPostTextResultCharConfList.size()
                            && i < spannable.length(); i++) {
                        if (!nPostTextResultCharConfList.get(i)) {
                            spannable.setSpan(new ForegroundColorSpan(INVALID_FG_COLOR), i, i + 1,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing file or a failed delete is ignored silently. Only a successful delete is logged.
     */
    private void removeHistoryFile(String aHistoryThumbFilePath) {

        // if thumnail file is created, try to remove it

        if (aHistoryThumbFilePath != null) {
            File file = new File(aHistoryThumbFilePath);
            if (file.exists() && file.delete()) {
                Log.i("PostTextActivity", "[OCR] thumbnail file is removed");
            }
        }
    }

    /**
     * Any pending message 0 is dropped before a new one is posted 3000 ms out, so only one is ever
     * queued. Nothing happens if mHandler is null.
     */
    private void handleActivityFinish() {
        if (mHandler != null && mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Opens the recognised image in PostViewActivity.
     */
    private void showImage() {
        Log.v("PostTextActivity", "showImage");
        LoggingUtils.insertFeatureLog(this, 7208, -1);

        Intent intent = new Intent();
        intent.setClass(PostTextActivity.this,
                PostViewActivity.class);
        intent.putExtra("POST_MODE", 1);
        intent.putExtra("CAPTURE_MODE", 1);
        intent.putExtra("VIEW_MODE", 1);
        intent.putExtra("CREATE_DATE_TOKEN", mCreateDateToken);
        intent.putExtra("LAUNCH_MODE", mPostTextMode);
        // Any launch mode other than 0 asks the viewer to load the image.
        intent.putExtra("LOAD_IMAGE_MODE", mPostTextMode != 0);
        // The shared list is cleared and refilled with just the current image. If the list is
        // null, no IMAGE_PATH extra is sent.
        if (mMultiCaptureImageDataList != null) {
            mMultiCaptureImageDataList.clear();
            mMultiCaptureImageDataList.add(new MultiCaptureImageData(nGalleryFilePath, null, null, null,
                    nImageDegree));
            intent.putParcelableArrayListExtra("IMAGE_PATH", mMultiCaptureImageDataList);
        }
        startActivity(intent);
    }

    /**
     * Leaving edit mode keeps the edited text, as a spannable when checks are on and as a string
     * otherwise. Autolink is reapplied and the keypad is hidden even if restoring the text throws.
     */
    private void actionDone() {
        if (mPostTextView != null) {
            mIsPostTextEditMode = false;
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                mPostTextSpannableResultOrigin = mPostTextView.getText();
            } else {
                mPostTextResult = mPostTextView.getText().toString();
            }
            mPostTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
                    | Linkify.PHONE_NUMBERS);
            try {

                if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                    if (mPostTextSpannableResultOrigin != null)
                        mPostTextView.setTextKeepState(mPostTextSpannableResultOrigin);
                } else {
                    mPostTextView.setTextKeepState(mPostTextResult);
                }
            } catch (IndexOutOfBoundsException ie) {
                Log.e("PostTextActivity", "actionDone : " + ie);
                // the kept selection may lie outside the new text
            }
            hideKeypad();
        }
    }

    private void cancelEditMode() {
        hideKeypad();

        mIsPostTextEditMode = false;
        if (mPostTextView != null) {
            // set mode with linkify
            mPostTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
                    | Linkify.PHONE_NUMBERS);
            // The saved spannable replaces the edited text, and mPostTextResult is kept in step
            // with it. If nothing was saved, both are left unchanged.
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                if (mPostTextSpannableResultOrigin != null) {
                    mPostTextResult = mPostTextSpannableResultOrigin.toString();
                    mPostTextView.setText(mPostTextSpannableResultOrigin);
                }
            } else {
                mPostTextResult = mPostTextView.getText().toString();
                mPostTextView.setText(mPostTextResultOrigin);
            }
        }
    }

    /**
     * Maps a link type (0 number, 1 email, 2 URL, matching showLinkPopup) and a list position to a
     * DirectLinkPopUp action. For example, type 1 at position 2 gives 5. Any position or type
     * outside the table returns -1.
     */
    private int getActionType(int recognizedType, int position) {
        int actionType = -1;
        switch (recognizedType) {
            case 0: {
                switch (position) {
                    case 0: {
                        actionType = 0;
                        break;
                    }
                    case 1: {
                        actionType = 1;
                        break;
                    }
                    case 2: {
                        actionType = 2;
                        break;
                    }
                    case 3: {
                        actionType = 3;
                        break;
                    }
                    default: {
                        Log.e("PostTextActivity", "getActionType : invalid position:("
                                + position + ")");
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (position) {
                    case 0: {
                        actionType = 4;
                        break;
                    }
                    case 1: {
                        actionType = 1;
                        break;
                    }
                    case 2: {
                        actionType = 5;
                        break;
                    }
                    case 3: {
                        actionType = 3;
                        break;
                    }
                    default: {
                        Log.e("PostTextActivity", "getActionType : invalid position:("
                                + position + ")");
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (position) {
                    case 0: {
                        actionType = 6;
                        break;
                    }
                    case 1: {
                        actionType = 7;
                        break;
                    }
                    case 2: {
                        actionType = 3;
                        break;
                    }
                    default: {
                        Log.e("PostTextActivity", "getActionType : invalid position:("
                                + position + ")");
                        break;
                    }
                }
                break;
            }
            default: {
                Log.e("PostTextActivity", "getActionType : invalid recognizedType:("
                        + recognizedType + ")");
                break;
            }

        }
        return actionType;
    }

    /**
     * The type and text are kept in fields because the click listener reads them later. Opening
     * another popup overwrites them. An unknown type returns without showing anything.
     */
    private void showLinkPopup(String recognizedText, int recognizedType) {
        String[] items;
        if (recognizedType == 0) {
            items = getResources().getStringArray(R.array.link_opt_number_list);
        } else if (recognizedType == 1) {
            items = getResources().getStringArray(R.array.link_opt_email_list);
        } else if (recognizedType == 2) {
            items = getResources().getStringArray(R.array.link_opt_url_list);
        } else {
            Log.e("PostTextActivity", "showLinkPopup : error : Invalid link type (" + recognizedType + ")");
            return;
        }
        mLinkType = recognizedType;
        mLinkText = recognizedText;
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);
        builder.setTitle(recognizedText);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int actionType = getActionType(mLinkType, item);
                if (actionType != -1) {
                    DirectLinkPopUp.doLinkAction(PostTextActivity.this, actionType, mLinkText);
                    dialog.dismiss();
                } else
                    Log.e("PostTextActivity", "showLinkPopup : Invalid action type");
            }
        });
        builder.show();
    }

    /**
     * Only the first ForegroundColorSpan covering the offset is examined. A null text or an
     * out-of-range offset yields false, and the out-of-range case is also logged. Nulling the
     * array entries touches only the returned copy, not the spans in the text.
     */
    private boolean isInvalidChar(Spannable text, int offset) {
        boolean result = false;
        ForegroundColorSpan sFGColor[];
        if (text != null) {
            if (offset >= 0 && offset < text.length()) {
                sFGColor = text.getSpans(offset, offset + 1, ForegroundColorSpan.class);
                if (sFGColor != null && sFGColor.length > 0) {
                    if (sFGColor[0].getForegroundColor() == INVALID_FG_COLOR) {
                        result = true;
                    } else {
                        result = false;
                    }
                    for (int i = 0; i < sFGColor.length; i++)
                        sFGColor[i] = null;
                } else {
                    result = false;
                }
            } else {
                Log.e("PostTextActivity", "isInvalidChar : out of bound : offset = " + offset
                        + ", text length : " + text.length());
            }
        }
        return result;
    }

    View.OnClickListener mPostTextViewClickListener;

    private final View.OnTouchListener mPostTextViewTouchListener;

    /**
     * Returns the link type of the selected URL.
     *
     * @param selectedURL selected URL value
     */
    public int findLinkTypeFromSelectedURL(String selectedURL) {
        int i = 2;
        if (!Feature.USE_CHECK_SAMSUNG_TEXT || !"SAMSUNG".equalsIgnoreCase(selectedURL)) {
            if (selectedURL.startsWith("mailto:")) {
                i = 1;
            } else if (selectedURL.startsWith("tel:")) {
                i = 0;
            } else if (!selectedURL.startsWith("http://")) {
                i = 99;
            }
        }
        return i;
    }
    /**
     * Hide Keyboard method
     */
    public void hideKeypad() {
        // Does nothing until both the input manager and the text view exist.
        if (mImm != null && mPostTextView != null) {
            mImm.hideSoftInputFromWindow(mPostTextView.getWindowToken(), 0);
        }
    }
    /**
     * show Keyboard method
     */
    public void showKeypad(boolean bDelayShort) {
        Log.i("PostTextActivity", "showKeypad : " + bDelayShort);
        // The Handler binds to the calling thread's looper. The fields are checked when the
        // delayed task runs, not when it is posted. The delay is 100 ms when short and 500 ms
        // otherwise.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mImm != null && mPostTextView != null) {
                    mImm.showSoftInput(mPostTextView, 2);
                }
            }
        }, (bDelayShort) ? 100 : 500);
    }

}
