package com.sec.android.app.ocr4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.postview.PostTextActivity;

/**
 * The recognised-text field of PostTextActivity. It starts and stops reading the text aloud
 * through the activity and tracks whether reading is going on.
 */
public class EditViewForPostTextActivity extends EditText {
    private static final String TAG = "EditViewForPostTextActivity";

    private PostTextActivity mPostTextActivity = null;
    /** True from startAutoReading until the reading ends or is stopped. */
    private boolean mIsInitialReading = false;

    public EditViewForPostTextActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null detaches the view from the activity; later reading calls then do nothing.
     */
    public void setPostTextActivity(PostTextActivity activity) {
        mPostTextActivity = activity;
    }

    /**
     * Reads the whole text from the start: at once in TTS mode 0, sentence by sentence otherwise.
     */
    public void startAutoReading() {
        if (mPostTextActivity == null) {
            Log.e(TAG, "startAutoReading : activity is null");
            return;
        }
        mIsInitialReading = true;
        if (Feature.OCR_TTS_MODE == 0) {
            mPostTextActivity.readAllText();
        } else {
            mPostTextActivity.readFromSentence(0);
        }
    }

    public boolean isInitialReading() {
        return mIsInitialReading;
    }

    /**
     * The caret is hidden while the text is read, so it does not blink through the highlighted
     * words.
     */
    public void readingStarted() {
        setCursorVisible(false);
    }

    public void readingFinished() {
        mIsInitialReading = false;
        setCursorVisible(true);
    }

    /**
     * Ends the sentence chain and silences the engine at once.
     */
    public void stopReading() {
        if (mPostTextActivity != null) {
            mPostTextActivity.stopAutoReading();
            mPostTextActivity.stopReadNow();
        }
        mIsInitialReading = false;
        setCursorVisible(true);
    }
}
