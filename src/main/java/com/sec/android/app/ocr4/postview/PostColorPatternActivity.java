/*
 * Shows the pattern and colors found by a capture, read from the launching intent's extras, and
 * can speak them aloud. onCreate sets the layout and starts a TextToSpeech engine. onResume calls
 * initPrefResource, which binds the views, reads the extras and fills the pattern, main-color and
 * sub-color fields. When either extra is missing it shows a toast and schedules finish after three
 * seconds through mHandler. When TalkBack is on, onStartTTSSpeak builds a spoken summary from the
 * filled views and speaks it after one second, and onDestroy shuts the engine down and clears
 * mTts, which the callbacks check before use.
 */
package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.Util;

public class PostColorPatternActivity extends Activity {
    private static final String TAG = "PostColorPatternActivity";
    // Main Detect Mode without History
    public static final int ACTIVITY_MODE_OCR = 0;
    //Activity Launcher Mode for history
    public static final int ACTIVITY_MODE_HISTORY = 1;

    /**
     * Message code handled by mHandler; its only job is finishing the activity.
     */
    private static final int HANDLER_ACTIVITY_FINISH = 0;
    /**
     * Delay in milliseconds before the activity closes itself when nothing was recognized.
     */
    private static final int ACTIVITY_FINISH_DURATION = 3000;

    private TextToSpeech mTts;
    private TextView mPatternTitle;
    private TextView mColorTitle;
    private TextView mPatternView;
    private TextView mMainColorView;
    private TextView mSubColorView;
    private TextView mColorListDivider;
    private LinearLayout mGetColorPatternLayout;
    private LinearLayout mGetColorLayout;
    /**
     * Becomes true when the color extra holds no sub color; it hides the sub-color row and selects
     * the shorter spoken summary.
     */
    private boolean mSingleColor = false;

    private String mPattern = null;
    /**
     * Color names from the intent; index 0 is the main color and every later index is a sub color.
     */
    private String[] mColor = null;

    /**
     * Written by onStartTTSSpeak and read later by its delayed runnable.
     */
    private String strTalkbackContents = null;

    /**
     * finish() is reached only through the delayed message posted by handleActivityFinish.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ACTIVITY_FINISH:
                    finish();
                    break;
            }
        }
    };
    /**
     * Set from the LAUNCH_MODE extra in initPrefResource, with a missing extra falling back to
     * ACTIVITY_MODE_OCR; it picks between the history and capture-result titles.
     */
    private int mActivityMode;

    /**
     * Restarts the auto-close timer: any pending finish message is removed first, so repeated
     * calls leave a single finish 3000 ms after the latest call instead of several.
     */
    private void handleActivityFinish() {
        if (mHandler != null && mHandler.hasMessages(HANDLER_ACTIVITY_FINISH)) {
            mHandler.removeMessages(HANDLER_ACTIVITY_FINISH);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(HANDLER_ACTIVITY_FINISH, ACTIVITY_FINISH_DURATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.ocr_colorpattern_post_view);

        // The language is set from the init listener, once the engine has finished starting.
        mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onDestroy sets mTts to null, so this check skips setLanguage when the activity
                // is already gone; the locale comes from the current configuration, mapped by
                // Util.GetTTSLocale.
                if (status == TextToSpeech.SUCCESS && mTts != null) {
                    mTts.setLanguage(Util.GetTTSLocale(mTts,getResources().getConfiguration().locale));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Runs on every resume, so views are re-bound and the intent is re-read each time; with
        // missing extras the toast and the finish timer repeat as well.
        initPrefResource();

        if (mActivityMode == ACTIVITY_MODE_HISTORY) {
            setTitle(R.string.view_history);
        } else {
            setTitle(R.string.capture_result);
        }
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");

        // Releases the speech engine; clearing the field makes the init listener and the delayed
        // speak callback skip their work afterwards.
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }

        super.onDestroy();
    }

    private void initPrefResource() {
        Intent intent = getIntent();

        mPatternTitle = (TextView) findViewById(R.id.ocr_colorpattern_pattern_title);
        mColorTitle = (TextView) findViewById(R.id.ocr_colorpattern_color_title);
        mPatternTitle.setAllCaps(true);
        mColorTitle.setAllCaps(true);

        mGetColorPatternLayout = (LinearLayout)findViewById(R.id.ocr_getcolorpattern_layout);
        mGetColorLayout = (LinearLayout)findViewById(R.id.ocr_getcolor_layout);
        mPatternView = (TextView)findViewById(R.id.get_pattern_view);
        mMainColorView = (TextView)findViewById(R.id.get_main_color_view);
        mSubColorView = (TextView)findViewById(R.id.get_sub_color_view);
        mColorListDivider = (TextView)findViewById(R.id.get_color_list_divider_1);

        mPattern = intent.getStringExtra("DETECTED_PATTERN_RESULT");
        mColor = intent.getStringArrayExtra("DETECTED_COLOR_RESULT");
        // -1 marks an absent extra; any other mode value is kept as given.
        mActivityMode = intent.getIntExtra("LAUNCH_MODE", -1);
        if (mActivityMode == -1) {
            mActivityMode = ACTIVITY_MODE_OCR;
        }

        // Either extra alone being absent counts as nothing recognized, and the result layout is
        // hidden rather than shown with partial data.
        if (mPattern == null || mColor == null) {
            Toast.makeText(this, R.string.ocr_nothing_recognized, Toast.LENGTH_SHORT).show();
            mGetColorPatternLayout.setVisibility(View.INVISIBLE);
            handleActivityFinish();
        } else {
            mPatternView.setText(mPattern);
            // An empty color array gives an empty main color, so the view shows only its title
            // line.
            mMainColorView.setText(setTextStyle(getResources().getString(R.string.ocr_colorpattern_maincolor), mColor.length > 0 ? mColor[0] : ""));
            // Only one color counts when the array has at most one entry or its second entry is null.
            if (mColor.length <= 1 || mColor[1] == null) {
                mSingleColor = true;
            }

            if (mSingleColor) {
                mColorListDivider.setVisibility(View.INVISIBLE);
                mSubColorView.setVisibility(View.INVISIBLE);
            } else {
                // The color group becomes one focusable node whose content description joins the
                // main and sub text, so accessibility reads both together.
                mGetColorLayout.setFocusable(true);
                String colorList = "";
                // Joins entries 1 to length-1 with ", " and no trailing separator:
                // {"red","blue","green"} gives "blue, green".
                for (int i = 1; i < mColor.length; i++) {
                    if (i != (mColor.length - 1)) {
                        colorList += mColor[i] + ", ";
                    } else {
                        colorList += mColor[i];
                    }
                }
                mSubColorView.setText(setTextStyle(getResources().getString(R.string.ocr_colorpattern_subcolor), colorList));
                mGetColorLayout.setContentDescription(mMainColorView.getText().toString()+"\n\n"+mSubColorView.getText().toString());
            }

            // Speech starts only when TalkBack is enabled; otherwise the screen stays silent.
            if (Util.isTalkBackEnabled(this)) {
                onStartTTSSpeak();
            }
        }
    }

    /**
     * Returns "title\ncolor" with color, size and typeface spans over the title only, so the
     * newline and color text keep the view's own style; with a 10-character title the spans cover
     * indices 0 to 10.
     */
    private SpannableString setTextStyle(String title, String color) {
        int start_idx = 0;
        int end_idx = title.length();

        SpannableString span = new SpannableString(title + "\n" + color);
        span.setSpan(new ForegroundColorSpan(Color.rgb(37, 37, 37)), start_idx, end_idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 16 with dip set to true means 16 density-independent pixels.
        span.setSpan(new AbsoluteSizeSpan(16, true), start_idx, end_idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new TypefaceSpan("sec-roboto-light"), start_idx, end_idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added; this hook only sets up the action bar with an up button and the
        // mode-dependent title.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            if (mActivityMode == ACTIVITY_MODE_HISTORY) {
                actionBar.setTitle(R.string.view_history);
            } else {
                actionBar.setTitle(R.string.capture_result);
            }
            actionBar.show();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back; if back handling throws IllegalStateException, the
                // activity is finished directly instead.
                try {
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "onOptionsItemSelected() error");
                    e.printStackTrace();
                    super.finish();
                }
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    /**
     * Builds the summary from the views' current text, so it must run after initPrefResource has
     * filled them; the main and sub color texts already carry their own title lines.
     */
    public void onStartTTSSpeak(){
        if(mSingleColor){
            strTalkbackContents = getResources().getString(R.string.ocr_colorpattern_pattern) + "\n\n" +
                    mPatternView.getText().toString() + "\n\n" +
                    getResources().getString(R.string.ocr_colorpattern_color) + "\n\n" +
                    mMainColorView.getText().toString();
        }else{
            strTalkbackContents = getResources().getString(R.string.ocr_colorpattern_pattern) + "\n\n" +
                    mPatternView.getText().toString() + "\n\n" +
                    getResources().getString(R.string.ocr_colorpattern_color) + "\n\n" +
                    mMainColorView.getText().toString() + "\n\n" +
                    mSubColorView.getText().toString();
        }

        // This Handler binds to the calling thread's looper, which is the main thread when called
        // from onResume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTts != null) {
                    // QUEUE_FLUSH replaces anything still queued or being spoken with this
                    // summary.
                    mTts.speak(strTalkbackContents, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }, 1000);
    }
}
