package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.samsung.android.content.clipboard.SemClipboardManager;
import com.samsung.android.content.clipboard.data.SemClipData;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.recognition.OCRLangManager;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.ProgressDialogHelper;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import java.util.List;
import java.util.Locale;

public class PostTextActivity extends Activity implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener, ImageLoadAsyncTask.onImageLoadCompletedListener {
    private String mPostTextResult;
    private int mPostTextMode;
    private EditViewForPostTextActivity mPostTextView;
    private boolean mIsCancelRecognising;

    private RelativeLayout mPostTextLayout;
    private boolean mWindowFocusState;
    public String nGalleryFilePath;
    public String nGalleryThumbFilePath;
    public long m_nIDByTime;
    private ImageView mPostThumbImage;
    private Bitmap mThumbnailBitmap;

    private ProgressDialogHelper mProgressBar;
    private boolean mIsPostTextEditMode;
    private int mResultOfGetDataFromImage;
    private GestureDetector mGestureDetecor;
    private final GestureListener mGestureListener;
    private boolean mIsGoToLinkState;
    private boolean mIsTTSOptionMode;
    private TextToSpeechAssist mTts;
    private boolean mIsPause;
    private final Handler mClipboardHandler;
    List<Integer> mStartStringResultByComma;

    public int nNumberOfWholeOriginalWord;
    public boolean[] nWholeWordValid;
    private int[][] BreakPointIndex;
    private ActionBar mActionBar;

    private void doneEditTextMode() {
        LoggingUtils.insertFeatureLog(this, 7209, -1);
        if (mPostTextView != null) {
            // Focus is dropped before the text is read back, so the sentence split and history
            // entry use the final edited text.
            mPostTextView.setFocusable(false);
        }
        if (mPostTextView != null) {
            getSentenceFromStringResult(mPostTextView.getText().toString());
        }
        actionDone();
        if (mPostTextView != null && mPostTextView.getText() != null) {
            updateRecognisedToHistory(mPostTextView.getText().toString(), m_nIDByTime);
        } else {
            Log.e("PostTextActivity", "updateRecognised...() : Invalid param");
        }
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(false);
            // The title depends on the mode: 7, 8 and 1 have their own titles, and every other
            // mode shows the capture result title.
            if (mPostTextMode == 7) {
                mActionBar.setTitle(R.string.posttext_menu_title_for_history);
            } else if (mPostTextMode == 8) {
                mActionBar.setTitle(R.string.posttext_menu_title_for_qrcode);
            } else if (mPostTextMode == 1) {
                mActionBar.setTitle(R.string.postview_menu_post_text);
            } else {
                mActionBar.setTitle(R.string.capture_result);
            }
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
        }
        invalidateOptionsMenu();
    }

    private class MainHandler extends Handler {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            Log.v("PostTextActivity", "[OCR] handleMessage :: msg.what = " + msg.what);
            switch (msg.what) {
                case -1001:
                    hideCaptureProgressTimer();
                    return;
                case 1:
                    if (mProgressBar != null) {
                        mProgressBar.onStart();
                        return;
                    }
                    return;
                case 2: {
                    if (mProgressBar != null) {
                        mProgressBar.onStop();
                    }
                    // In modes 0 to 2, a non-zero result ends the activity. Mode 3 sends its
                    // result and then always continues to build the view.
                    if (mPostTextMode == 0 || mPostTextMode == 1 || mPostTextMode == 2) {
                        sendResult(mResultOfGetDataFromImage);
                        if (mResultOfGetDataFromImage != 0) {
                            Log.i("PostTextActivity", "[OCR] PostTextMode : result =  " + mResultOfGetDataFromImage);
                            // In test mode, result 1 records "<NO TEXT>" and still returns
                            // RESULT_OK (-1) with RECOG_RESULT 0, so the caller can continue with
                            // the next image.
                            if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE && mResultOfGetDataFromImage == 1) {
                                Log.e("PostTextActivity", "[OCR] PostTextMode(test mode) : NO TEXT !! <=" + nGalleryFilePath);
                                saveFileForDetectedText(nGalleryFilePath, "<NO TEXT>");
                                Intent in = new Intent();
                                in.putExtra("RECOG_RESULT", 0);
                                in.putExtra("RECOG_TEXT", "no text !!");
                                Log.v("PostTextActivity", "[OCR] replyRecogResult XXXX : result : " + 0 + ", recognized text : " + "no text !!");
                                setResult(-1, in);
                                handleActivityFinish();
                                return;
                            } else if (mIsCancelRecognising) {
                                mIsCancelRecognising = false;
                            } else {
                                Toast.makeText(PostTextActivity.this, R.string.ocr_no_text_recognised, 0).show();
                            }
                            // After a failed recognition, the history thumbnail is deleted before
                            // finishing.
                            removeHistoryFile(nGalleryThumbFilePath);
                            handleActivityFinish();
                            return;
                        }
                    } else if (mPostTextMode == 4) {
                        // Mode 4 returns here and never builds the text view or the gesture
                        // detector.
                        sendResultForGetCropText(mResultOfGetDataFromImage);
                        return;
                    } else if (mPostTextMode == 3) {
                        sendResult(mResultOfGetDataFromImage);
                    }
                    // Test mode saves the parsed text and finishes with RESULT_OK instead of
                    // showing the result.
                    if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE) {
                        mPostTextResult = parseTextFromPostViewActivity(nWholeWordValid);
                        saveFileForDetectedText(nGalleryFilePath, mPostTextResult);
                        Intent in3 = new Intent();
                        in3.putExtra("RECOG_RESULT", 0);
                        in3.putExtra("RECOG_TEXT", mPostTextResult);
                        Log.e("PostTextActivity", "[OCR] replyRecogResult : file: " + nGalleryFilePath + ", result: " + 0 + ", recognized text : " + mPostTextResult);
                        setResult(-1, in3);
                        handleActivityFinish();
                        return;
                    }
                    invalidateOptionsMenu();
                    initPostTextView();
                    mPostTextLayout = (RelativeLayout) findViewById(R.id.postTextLayout);
                    // The detector is created only after the text view exists, and a double-tap
                    // listener is attached as well.
                    mGestureDetecor = new GestureDetector(PostTextActivity.this.getApplicationContext(), mGestureListener);
                    mGestureDetecor.setOnDoubleTapListener(mGestureListener);
                    return;
                }
                case 3: {
                    boolean isUseTTSTalkBack = Util.isTalkBackEnabled(PostTextActivity.this);
                    // Auto reading needs focus, no pause, both TTS and view present, and either
                    // TalkBack or TTS option mode.
                    if (!mWindowFocusState || mIsPause || mTts == null || mPostTextView == null || (!isUseTTSTalkBack && !mIsTTSOptionMode)) {
                        Log.v("PostTextActivity", "TTS speak : skip(" + mWindowFocusState + "," + "," + !mIsPause + "," + (mTts != null) + "," + (mPostTextView != null) + "," + isUseTTSTalkBack + ")");
                        return;
                    } else {
                        mPostTextView.startAutoReading();
                        return;
                    }
                }
                case 4:
                    onCurrTTSSpeak();
                    return;
                case 5:
                    // Polling stops once TTS is no longer running. If TTS is running but silent,
                    // speech is restarted; otherwise the check timer is re-armed.
                    if (mTts != null && mTts.isRunning()) {
                        if (!mTts.isSpeaking()) {
                            Log.e("PostTextActivity", "mTts check state : force speaking !!!");
                            onCurrTTSSpeak();
                            return;
                        }
                        onCheckTTSStateTimer();
                        return;
                    }
                    return;
                case 6:
                    onCompleteTTSSpeak();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Only Spanish is remapped: es_US becomes es_MX, and any other Spanish country, for example
     * es_AR, becomes es_ES. All other locales are returned unchanged.
     */
    private Locale setLocaleForTTS(Locale locale) {
        Log.d("PostTextActivity", "language =" + locale.getLanguage() + " Contry =" + locale.getCountry());
        if ("es".toString().equals(locale.getLanguage().toLowerCase())) {
            if ("us".toString().equals(locale.getCountry().toLowerCase())) {
                locale = new Locale("es", "MX");
            } else {
                locale = new Locale("es", "ES");
            }
        }
        return locale;
    }

    private Locale setLocaleForTTSByLine(int mTTScount) {
        String[] engine_tts_lang = getResources().getStringArray(R.array.ocr_lang_2_tts_lan);
        Locale locale = getResources().getConfiguration().locale;
        // Scans breakpoints until the -1 sentinel or nNumberOfWholeOriginalWord, whichever comes
        // first. Every breakpoint whose start is at or before the line's start offset overwrites
        // locale, so the last matching one wins.
        for (int i = 0; i < nNumberOfWholeOriginalWord && BreakPointIndex[i][0] != -1; i++) {
            // mTTScount is 1-based, so it must be at least 1 and at most the size of
            // mStartStringResultByComma.
            if (mStartStringResultByComma.get(mTTScount - 1).intValue() >= BreakPointIndex[i][0]) {
                int langID = OCRLangManager.getMocrID2LangID(BreakPointIndex[i][1]);
                // A negative ID is treated as 0.
                if (langID < 0) {
                    langID = 0;
                }
                // For ID 0, an English device locale is kept with its country. Otherwise entry 0
                // of the language array is used.
                if (langID == 0) {
                    if ("en".toString().equals(getResources().getConfiguration().locale.getLanguage().toLowerCase())) {
                        locale = getResources().getConfiguration().locale;
                    } else if (langID <= 48) {
                        locale = new Locale(engine_tts_lang[langID]);
                    } else {
                        Log.e("PostTextActivity", "setLocaleForTTSByLine : invalid lang id : " + langID);
                    }
                } else if (langID <= 48) {
                    locale = new Locale(engine_tts_lang[langID]);
                }
            }
        }
        return setLocaleForTTS(locale);
    }

    @Override // com.sec.android.app.ocr4.util.ImageLoadAsyncTask.onImageLoadCompletedListener
    public void onImageLoadCompleted(Bitmap result) {
        // The previous thumbnail is recycled before being replaced. A null result therefore clears
        // the field and leaves the image view as it was.
        if (mThumbnailBitmap != null) {
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }
        mThumbnailBitmap = result;
        if (result != null && mPostThumbImage != null) {
            mPostThumbImage.setImageBitmap(mThumbnailBitmap);
            if (mPostThumbImage != null) {
                // 0 is View.VISIBLE. The view is shown only once a non-null bitmap has been set.
                mPostThumbImage.setVisibility(0);
            }
        }
    }

    // Rethrows any throwable without requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so any Throwable passes through. The
        // RuntimeException return type lets callers write "throw rethrow$(t)".
        throw (T) thrown;
    }

    class ClipboardEventListener implements SemClipboardManager.OnPasteListener {
        public void onPaste(final SemClipData data) {
            // The paste is handled on mClipboardHandler's looper instead of the thread that
            // delivered the clipboard callback.
            PostTextActivity.this.mClipboardHandler.post(new Runnable() {
                public void run() {
                    PostTextActivity.this.pasteClipboardData(data);
                }
            });
        }
    }

    private final class GestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
            // The keypad is hidden only in edit mode and only when the selection is non-empty.
            if (PostTextActivity.this.mIsPostTextEditMode && PostTextActivity.this.mPostTextView != null && PostTextActivity.this.mPostTextView.getSelectionEnd() - PostTextActivity.this.mPostTextView.getSelectionStart() > 0) {
                PostTextActivity.this.showKeypad(false);
            }
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap stops speech only in TTS option mode while speaking and not in link state.
            // Returning false leaves the tap unconsumed.
            if (!(PostTextActivity.this.mPostTextView == null || PostTextActivity.this.mIsGoToLinkState || !PostTextActivity.this.mIsTTSOptionMode || PostTextActivity.this.mTts == null || !PostTextActivity.this.mTts.isSpeaking())) {
                PostTextActivity.this.onTTSForceStop();
            }
            return false;
        }
    }
}
