/*
 * Wraps an Android ProgressDialog whose life follows a host screen, and feeds it progress from the
 * SecMOCR progress listener or from updateProgress. The constructors build the dialog and map the
 * requested style. onStart configures and shows it, onPause and onStop dismiss and drop it,
 * onResume rebuilds it after a pause, and onDestroy tears everything down. An integer state
 * records whether a run started, is advancing, finished, paused or ended, and onResume reads it to
 * decide whether to reopen. After onPause or onStop the dialog field is null, so show, hide and
 * the text setters do nothing until onStart or onResume recreates it.
 */
package com.sec.android.app.ocr4.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr4.R;

public class ProgressDialogHelper {

    /**
     * Public style codes for the constructors and setProgressStyle, which maps them to
     * ProgressDialog constants.
     */
    public static final int STYLE_PROGRESS_DEFAULT = 0;

    public static final int STYLE_PROGRESS_BAR = 1;

    public static final int STYLE_PROGRESS_CIRCLE = 2;

    private static final int DEFALT_PROGRESS_STYLE = STYLE_PROGRESS_DEFAULT;

    /**
     * Values held in mProgressState; INIT is only the starting value and is never set again.
     */
    private static final int STATE_INIT = 0;

    private static final int STATE_START = 1;

    private static final int STATE_PROGRESSING = 2;

    private static final int STATE_PROGRESSED = 3;

    private static final int STATE_PAUSE = 4;

    private static final int STATE_END = 5;

    private final String TAG = "ProgressDialogHelper";

    private Context mContext = null;

    private final boolean DEBUG = true;

    private ProgressDialog mProgressDialog = null;

    /**
     * After setProgressStyle this holds a ProgressDialog constant, not one of the STYLE_PROGRESS_
     * codes.
     */
    private int mProgressStyle = DEFALT_PROGRESS_STYLE;

    private int mProgressState = STATE_INIT;

    /**
     * Reset to 0 by every onCreate, so a rebuilt bar starts empty until the next progress update.
     */
    private int mProgress = 0;

    private DialogInterface.OnCancelListener mCancelListener;

    private boolean mCancelable = false;

    /**
     * Static handler bound to the looper of the thread that loads the class; updateProgress posts
     * its dialog changes to it.
     */
    private static Handler mHandler = new Handler();

    public ProgressDialogHelper(Context context) {
        mContext = context;
        onCreate();
        setProgressStyle(DEFALT_PROGRESS_STYLE);
    }

    public ProgressDialogHelper(Context context, int progressStyle) {
        mContext = context;
        onCreate();
        setProgressStyle(progressStyle);
    }

    public ProgressDialogHelper(Context context, int progressStyle,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        mContext = context;
        mCancelable = cancelable;
        // The listener is kept only when cancelable, so a non-cancelable helper never gets a
        // cancel button or back-key handling.
        if (cancelable)
            mCancelListener = cancelListener;
        onCreate();
        setProgressStyle(progressStyle);
    }

    public void setProgressStyle(int style) {
        Log.d(TAG, "setProgressStyle " + style);
        // Any code other than BAR gives a spinner: 1 gives STYLE_HORIZONTAL, while 0 or an unknown
        // 7 gives STYLE_SPINNER.
        if (style == STYLE_PROGRESS_BAR) {
            mProgressStyle = ProgressDialog.STYLE_HORIZONTAL;
        } else if (style == STYLE_PROGRESS_CIRCLE) {
            mProgressStyle = ProgressDialog.STYLE_SPINNER;
        } else {
            mProgressStyle = ProgressDialog.STYLE_SPINNER;
        }
    }

    public void onCreate() {
        // The subclass consumes MENU key presses so they never reach the default dialog handling.
        mProgressDialog = new ProgressDialog(mContext) {
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        onInitialize();
    }

    /**
     * Starts non-cancelable with the default message; onPrepare turns cancelling on only for a
     * cancelable bar.
     */
    private void onInitialize() {
        mProgress = 0;
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(mContext.getResources().getString(
                    R.string.processing_msg));
            // A null number format removes the count text beside the bar.
            mProgressDialog.setProgressNumberFormat(null);
        }
        // Registering here lets progress reach the dialog even before onStart.
        SecMOCR.registerProgressChangedListener(progChangedListener);
    }

    /**
     * Runs before every show from onStart and onResume so the stored style and range apply to a
     * freshly created dialog.
     */
    private void onPrepare() {
        mProgressDialog.setProgressStyle(mProgressStyle);
        if (mProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
            if (mCancelable && mCancelListener != null) {
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnCancelListener(mCancelListener);
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        boolean res = false;
                        switch (keyCode) {
                        // BACK cancels the dialog, which reaches mCancelListener through
                        // setOnCancelListener; other keys return false and keep default handling.
                        case KeyEvent.KEYCODE_BACK:
                            if (mProgressDialog != null) {
                                mProgressDialog.cancel();
                            }
                            res = true;
                            break;
                        }
                        return res;
                    }

                });
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The cancel button calls the listener directly rather than
                                // through dialog.cancel().
                                if (mCancelListener != null) {
                                    mCancelListener.onCancel(dialog);
                                }
                            }
                        });
            }
            // Range is 0 to 100, so a progress value of 100 is the one that marks the run as
            // finished.
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(mProgress);
            mProgressDialog.setIndeterminate(false);
        } else {
            // A spinner is indeterminate; progress updates are ignored for it.
            mProgressDialog.setIndeterminate(true);
        }
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Unregistering first keeps the listener from touching a dialog that is being released.
        SecMOCR.unregisterProgressChangedListener();

        if (mProgressDialog != null) {
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.setOnKeyListener(null);
            if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    public void onStart() {
        Log.d(TAG, "onStart");
        // Rebuilds the dialog if onPause or onStop dropped it; if show throws
        // IllegalArgumentException, the state stays unchanged.
        if (mProgressDialog == null) {
            onCreate();
        }
        try {
            if (mProgressDialog != null) {
                onPrepare();
                mProgressDialog.show();
                mProgressState = STATE_START;
            }
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        // Registered again even when show failed.
        SecMOCR.registerProgressChangedListener(progChangedListener);
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        SecMOCR.unregisterProgressChangedListener();

        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // END is set even when no dialog existed, so a later onResume will not reopen it.
            mProgressState = STATE_END;
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

    }

    public void onPause() {
        Log.d(TAG, "onPause");
        // Read before dismissing because isProgressing returns false once the dialog is null; a
        // finished or ended run is not moved to PAUSE.
        boolean wasProgressing = isProgressing();

        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (wasProgressing) {
                mProgressState = STATE_PAUSE;
            }
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        // After onPause the dialog is null, so isProgressing is false and only the PAUSE state
        // leads to reopening here.
        if (mProgressState == STATE_PAUSE || isProgressing()) {
            if (mProgressDialog == null) {
                onCreate();
            }
            try {
                if (mProgressDialog != null) {
                    onPrepare();
                    mProgressDialog.show();
                    mProgressState = STATE_PROGRESSING;
                }
            } catch (IllegalArgumentException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the existing dialog without onPrepare, so it does nothing after onPause or onStop.
     */
    public void onShow() {
        Log.d(TAG, "show mProgress:" + mProgress);
        try {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public void onHide() {
        Log.d(TAG, "hide");
        try {
            if (mProgressDialog != null) {
                // Unlike onPause, hide keeps the dialog and its state.
                mProgressDialog.hide();
            }
        } catch (IllegalArgumentException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private SecMOCR.OnProgressChangedListener progChangedListener = new SecMOCR.OnProgressChangedListener() {

        @Override
        public void onProgressChanged(final int progress) {
            Log.d(TAG, "progress : " + progress);
            // Only a bar tracks progress: 40 moves the state to PROGRESSING, 100 to PROGRESSED,
            // and mProgress is stored even while the dialog is not showing.
            if (mProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
                mProgress = progress;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {

                    if (progress == mProgressDialog.getMax()) {
                        mProgressState = STATE_PROGRESSED;
                    } else if (mProgressState != STATE_PROGRESSING) {
                        mProgressState = STATE_PROGRESSING;
                    }
                    mProgressDialog.setProgress(progress);
                    mProgress = progress;
                }

            }
        }
    };

    public void updateProgress(final int progress) {
        if (mProgressDialog != null) {
            // The checks repeat inside run because onPause, onStop or onDestroy may null the
            // dialog before the posted task executes.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        if (mProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
                            if (mProgressDialog != null &&
                                    mProgressDialog.isShowing()) {

                                if (progress == mProgressDialog.getMax()) {
                                    mProgressState = STATE_PROGRESSED;
                                } else if (mProgressState != STATE_PROGRESSING) {
                                    mProgressState = STATE_PROGRESSING;
                                }
                                mProgressDialog.setProgress(progress);
                                mProgress = progress;
                            }
                        }
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        return mProgressDialog == null ? false : mProgressDialog.isShowing();
    }

    public boolean isProgressing() {
        boolean result = false;
        // Returns false whenever no dialog exists, whatever the stored state.
        if (mProgressDialog != null) {
            Log.d(TAG, "isProgressing mProgressState:" + mProgressState);
            if (mProgressState == STATE_START
                    || mProgressState == STATE_PROGRESSING
                    || mProgressState == STATE_PAUSE) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public void setTitleNMessage(String title, String msg) {
        // Does nothing while the dialog is null, and onCreate puts the default message back on a
        // rebuilt dialog.
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(msg);
        }
    }

    public void setMessage(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }
    }

    public void setTitle(String title) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(title);
        }
    }

}
