/*
 * Speaks text through the platform TextToSpeech engine and reports each step to a status listener
 * on the main thread. The engine's init result is posted to the main thread and handled in
 * onEngineInit. A speak call made before init succeeds is stored and replayed there. Each request
 * gets a new utterance id. notifyListener posts every event to the main thread and drops any event
 * whose id is not the latest request's, so an utterance flushed or stopped says nothing.
 * mIsRunning is set by speak and cleared by done, error, cancel or stop.
 */
package com.sec.android.app.ocr4.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.sec.android.app.ocr4.util.Util;

import java.util.Locale;

/**
 * Speaks text through android.speech.tts.TextToSpeech and reports to a status listener on the
 * main thread. A request made before the engine is ready is spoken once it is.
 */
public class TextToSpeechAssist {
    /**
     * Also the prefix of every utterance id.
     */
    private static final String TAG = "TextToSpeechAssist";

    public interface OnTextToSpeechHelperStatusListener {
        void onReadyTts();

        void onStartTts();

        void onDoneTts();

        void onErrorTts();

        void onCancelTts();
    }

    private final OnTextToSpeechHelperStatusListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextToSpeech mTts;
    private boolean mIsReady = false;
    /** A request is out and has not finished, failed or been stopped. */
    private boolean mIsRunning = false;
    /**
     * Makes each utterance id distinct; it is raised before use, so the first id is TAG followed
     * by 1.
     */
    private int mUtteranceCount = 0;
    /**
     * The latest request's id, matched in notifyListener; stop() nulls it, so any later event that
     * carries an id is dropped.
     */
    private String mCurrentUtteranceId = null;
    /**
     * A request made before init, replayed by onEngineInit; only the last such request is kept.
     */
    private Locale mPendingLocale = null;
    private String mPendingText = null;

    public TextToSpeechAssist(Context context, OnTextToSpeechHelperStatusListener listener) {
        mListener = listener;
        mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                // Handled on the main thread, and never before the constructor has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEngineInit(status);
                    }
                });
            }
        });
    }

    private void onEngineInit(int status) {
        // Null once shutdown() has run, so a late init result is ignored.
        if (mTts == null) {
            return; // shut down meanwhile
        }
        if (status == TextToSpeech.SUCCESS) {
            mIsReady = true;
            mTts.setOnUtteranceProgressListener(mProgressListener);
            notifyListener(READY, null);
            if (mPendingText != null) {
                // mIsReady is already true here, so this call speaks instead of storing the
                // request again.
                speak(mPendingLocale, mPendingText);
            }
        } else {
            Log.e(TAG, "TextToSpeech init failed: " + status);
            mIsRunning = false;
            notifyListener(ERROR, null);
        }
        // Cleared after success or failure, so a request is replayed at most once.
        mPendingText = null;
        mPendingLocale = null;
    }

    public void speak(Locale locale, String text) {
        if (mTts == null || text == null) {
            return;
        }
        // Set even when the request is deferred, so isRunning() is true while the engine is still
        // starting.
        mIsRunning = true;
        if (!mIsReady) {
            mPendingLocale = locale;
            mPendingText = text;
            return;
        }
        if (locale != null) {
            mTts.setLanguage(Util.GetTTSLocale(mTts, locale));
        }
        // For example, the third spoken request gets the id TextToSpeechAssist3.
        mCurrentUtteranceId = TAG + (++mUtteranceCount);
        // QUEUE_FLUSH drops what is still queued; events for that utterance carry its older id and
        // are filtered out.
        if (mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, mCurrentUtteranceId) != TextToSpeech.SUCCESS) {
            Log.e(TAG, "speak failed");
            mIsRunning = false;
            // Passes the current id so the error gets through the id check.
            notifyListener(ERROR, mCurrentUtteranceId);
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public boolean isSpeaking() {
        // False before init succeeds, whatever the engine reports.
        return mTts != null && mIsReady && mTts.isSpeaking();
    }

    /**
     * Stops speaking. A stop asked for here is not reported as a cancel.
     */
    public void stop() {
        mIsRunning = false;
        mPendingText = null;
        mCurrentUtteranceId = null;
        // The engine is only stopped after init has succeeded; a deferred request is dropped by
        // clearing mPendingText.
        if (mTts != null && mIsReady) {
            mTts.stop();
        }
    }

    public void shutdown() {
        stop();
        if (mTts != null) {
            mTts.shutdown();
            // Null marks the helper as shut down; speak and onEngineInit both check for it.
            mTts = null;
        }
        mIsReady = false;
    }

    /**
     * Event codes that notifyListener dispatches on.
     */
    private static final int READY = 0;
    private static final int START = 1;
    private static final int DONE = 2;
    private static final int ERROR = 3;
    private static final int CANCEL = 4;

    private final UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            notifyListener(START, utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            notifyListener(DONE, utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            notifyListener(ERROR, utteranceId);
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            // An engine stop is reported as a cancel unless stop() has already cleared the current
            // id.
            notifyListener(CANCEL, utteranceId);
        }
    };

    /**
     * Only the latest request is reported: an utterance flushed by a newer one, or one stopped
     * through stop(), says nothing.
     */
    private void notifyListener(final int event, final String utteranceId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                // Events without an id, such as READY and an init error, skip this check.
                if (utteranceId != null && !utteranceId.equals(mCurrentUtteranceId)) {
                    return;
                }
                switch (event) {
                    case READY:
                        mListener.onReadyTts();
                        break;
                    case START:
                        mListener.onStartTts();
                        break;
                    case DONE:
                        // The finishing events clear mIsRunning here, on the main thread.
                        mIsRunning = false;
                        mListener.onDoneTts();
                        break;
                    case ERROR:
                        mIsRunning = false;
                        mListener.onErrorTts();
                        break;
                    case CANCEL:
                        mIsRunning = false;
                        mListener.onCancelTts();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
