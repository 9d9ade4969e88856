package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import com.samsung.android.voip.SemVoipInterfaceManager;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import java.util.ArrayList;
import java.util.List;

public class PostTextActivity extends Activity
	implements  TextToSpeechAssist.OnTextToSpeechHelperStatusListener
				,ImageLoadAsyncTask.onImageLoadCompletedListener
{
	private EditViewForPostTextActivity mPostTextView;
	private EditViewForPostTextActivity mPostTextViewInvisible;
	private static final int TTS_SPEAK_CURR_DELAY_TIME = Feature.OCR_TTS_DELAY_BETWEEN_SENTENCES;
    /**
     * 1-based position of the sentence being read: n means list entry n-1, and 0 means nothing has
     * started. Values above the list size stop the chain.
     */
    private int mTtsCount;
    private boolean mIsTTSOptionMode;
    private boolean mIsPause;
    private ScrollView mScrollView;
    private TextToSpeechAssist mTts;

    List<String> mStringResultByComma;
    List<Integer> mStartStringResultByComma;
    List<Integer> mEndStringResultByComma;

    Spannable mPostTextSpannableResultOrigin;
    public BackgroundColorSpan mHighlightColorSpan;

    private final String mPostTextResultOrigin;
    private int mPostTextMode;

    private SoundPool mSoundPool;
    private int[] mSoundPoolId = null;
    private final int[] mStreamId;
    private float mStreamVolume;

	private boolean mIsPostTextEditMode;

    private ActionBar mActionBar;

    // Thread & Handler For Stitch & Recognition Engine Source
	private Thread mRecognitionThread;
    private boolean mRecognitionThreadIsWaiting;

    public void waitForRecognizeThread() {
        if(mRecognitionThread != null) {
            try {
                mRecognitionThread.wait();
                mRecognitionThreadIsWaiting = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the recognition result arrays so they can be collected.
     */
    private void destroyRecogData() {
        nSelectedRecogWordRect = null;
        nWholeWordPerLine = null;
        nWholeWordType = null;
        nFoundWordType = null;
        nWholeOriginalWordLineIndex = null;
        nWholeOriginalWordBlockIndex = null;
        nWholeWordText = null;
        nWholeOriginalWordText = null;
        nFoundWordText = null;
        nFoundWordType = null;
        nFoundWordText = null;
        nSelectedRecogWordRect = null;
        nDirectLinkArray = null;
    }

    private MainHandler mMainHandler;
    public HistoryDbAdapter mHistoryDB;

    public int[] nWholeWordPerLine;
    public int[] nWholeWordType;
    public int[] nWholeOriginalWordLineIndex;
    public int[] nWholeOriginalWordBlockIndex;
    public String[] nWholeWordText;
    public String[] nWholeOriginalWordText;

    public String[] nFoundWordText;
    public int[] nFoundWordType;

    public Rect[] nSelectedRecogWordRect;
    public ArrayList<Integer> nDirectLinkArray;

    /**
     * The instance must be initialized before getInstance; the database is opened only when one
     * was returned.
     */
    private void initHistoryDB() {
        HistoryDbAdapter.initializeInstance(this);
        mHistoryDB = HistoryDbAdapter.getInstance();

        if (mHistoryDB != null) mHistoryDB.open();
        else Log.e("PostTextActivity", "mHistoryDB is null");
    }

    private void initRecognitionSound() {
        Log.v("PostTextActivity", "[OCR] Initialize Recognition Sound");
        mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM,0);
        mSoundPoolId[0] = mSoundPool.load(getBaseContext(), R.raw.ocr_processing, 0);
        mSoundPoolId[1] = mSoundPool.load(getBaseContext(), R.raw.ocr_complete, 0);
    }

    private void playRecognitionSound(int Sound, int loop){
    	if( mSoundPool == null){
    		Log.e("PostTextActivity", "[OCR] playCameraSound - mSoundPool is null");
    		return;
    	}
    	
    	// Sounds are skipped while the phone is ringing or off-hook, or while a VoIP call is not
    	// idle.
    	if(checkCameraStartCondition_Call() || checkCameraStartCondition_VoIPCall()){
    		Log.e("PostTextActivity", "Sound shouldn't be occurred during call");
    		return;
    	}
    	
        mStreamVolume = 15.0f;
        // Index 0 is the processing sound and 1 the completion sound, as loaded. The returned
        // stream id is kept per sound.
        mStreamId[Sound] = mSoundPool.play(mSoundPoolId[Sound], mStreamVolume, mStreamVolume, 0, loop, 1.0f);
    }

    public boolean checkCameraStartCondition_Call( ) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the device is treated as not in a call.
        if ( tm == null ) {
            return false;
        }
        //noinspection deprecation
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING || tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            return true;
        }
        return false;
    }
    
    public boolean checkCameraStartCondition_VoIPCall( ) {
        SemVoipInterfaceManager voipInterfaceManager = new SemVoipInterfaceManager( );
        boolean isVoIpCall = false;

		if( voipInterfaceManager != null ) {
			if (!voipInterfaceManager.isVoipIdle()) {
				isVoIpCall = true;
			} else {
				isVoIpCall = false;
			}
			Log.v("PostTextActivity", "isVoIPCallOngoing = " + isVoIpCall);
		}
        return isVoIpCall;
    }

    /**
     * Splits the text into sentences for reading aloud, filling three parallel lists: the text,
     * the start offset and the end offset (exclusive). Newlines become spaces without changing the
     * length, so the offsets still index the displayed text. For example, "Hi there. Bye" gives
     * "Hi there." as 0..9 and "Bye" as 10..13.
     */
    private void getSentenceFromStringResult(String mStringResult) {
        if (mStringResult == null) {
            return;
        }

        mStringResultByComma = new ArrayList<>();
        mStartStringResultByComma = new ArrayList<>();
        mEndStringResultByComma = new ArrayList<>();
        mTtsCount = 0;
        String s = mStringResult.replaceAll("\n", " ");
        int startNo = 0;
        int s_length = s.length();
        for (int i = 0; i < s_length; ++i) {
            if (startNo >= s_length) break;

            if (isSentenceFinish(s, i) || i == s_length - 1) {

                // String 앞 쪽 공백 발견되면 없애기 위함.
                String buf = s.substring(startNo);
                int removeBlank = buf.length() - buf.replaceAll("^[\\s\\t\\n]+", "").length();
                startNo += removeBlank;
                int addVal = addCharsOnEnd(s, i);
                int endNo = i + addVal;

                if (endNo > s_length) {
                    if (s_length >= 1) {
                        Log.e("PostTextActivity", "getSentence : Error1 : (" + startNo + "~" + endNo + "):" + s);
                        endNo = s_length;
                    }
                }

                if ((startNo < s_length) && (startNo <= endNo)) {
                    // When the text ends without a mark, i is the last index and addCharsOnEnd
                    // adds nothing. Without this +1 the last character would be dropped, e.g.
                    // "Bye" would become "By".
                    if (endNo == s_length - 1) endNo += 1;
                    mStringResultByComma.add(s.substring(startNo, endNo));
                    mStartStringResultByComma.add(startNo);
                    mEndStringResultByComma.add(endNo);
                } else Log.e("PostTextActivity", "getSentence : Error2 : (" + startNo + "~" + endNo + "):" + s);
                // Skips the mark and the one space after it. Any further leading blanks of the
                // next sentence are trimmed at the top of the next match.
                startNo = i + 2;    // 마침표와 공백 두개를 추가해서
            }
        }

        Log.i("PostTextActivity", "readByComma / stringResultByComma size : " + mStringResultByComma.size());
    }

    /**
     * Returns how many characters past the mark the sentence keeps: 1 for a mark and a space (the
     * mark only), 2 for a mark and a quote or ')' (both). Otherwise it returns 0.
     */
    private int addCharsOnEnd(String result,int position){
        int addNo = 0;
        String beginning = result.substring(position);
        String[] term = new String[]{".", "?", "!", "。"};
        for(String c : term){
            if (beginning.startsWith(c + " ")) {
                addNo = 1; break;
            }
            if (beginning.startsWith(c + "\"") || beginning.startsWith(c + ")")) {
                addNo = 2; break;
            }
            addNo = 0;
            if (addNo + position >= result.length()) {
                addNo = result.length() - position - 1;
            }
        }
        return addNo;
    }

    /**
     * For '.', a mark right after a one- or two-letter word that follows whitespace, such as " Mr.
     * ", does not end a sentence. A mark needs a following space, quote or ')' to count, and marks
     * before index 2 never count.
     */
    private boolean isSentenceFinish(String ss,int no) {
        String beginning = ss.substring(no);
        String[] term = new String[]{".", "?", "!", "。"};

        for (String c : term) {
            if (no < 2) continue;
            if (beginning.startsWith(c + " ") || beginning.startsWith(c + "\"") || beginning.startsWith(c + ")")) {
                if (!(ss.substring(no - 2, no + 1).matches("c\\w" + c))) {
                    if (no < 3) continue;
                    if (!(ss.substring(no - 3, no + 1).matches("\\s\\w\\w" + c))) {
                        if (!(ss.substring(no - 2, no + 1).matches("\\s\\w" + c))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

	private void onTTSSpeakStartTimer( int delayTime ) {
		Log.v("PostTextActivity", "onTTSSpeakStartTimer(" + delayTime + ")");
		// While paused no message is posted, which breaks the sentence chain until it is
		// restarted.
		if( mIsPause ) {
			Log.v("PostTextActivity", "onTTSSpeakStartTimer:pause state => skip");
			return;
		}
		// Handler codes: 3 start, 4 speak current sentence, 5 check TTS state, 6 complete. Each
		// poster first removes pending messages of the same code, so at most one of each is
		// queued.
		Message msg = Message.obtain();
		msg.what = 3;
		if( mMainHandler != null ) {
			mMainHandler.removeMessages(3);
			mMainHandler.sendMessageDelayed( msg,  delayTime);
		}
	}

    private void onTTSSpeakCurrTimer() {

        Log.v("PostTextActivity", "onTTSSpeakCurrTimer()");

		if( mIsPause ) {
			Log.v("PostTextActivity", "onTTSSpeakCurrTimer:pause state => skip");
			return;
		}
		
        Message msg = Message.obtain();
        if ((msg != null) && (mMainHandler != null)) {
            msg.what = 4;
            mMainHandler.removeMessages(4);
            mMainHandler.sendMessageDelayed(msg, TTS_SPEAK_CURR_DELAY_TIME);

        } else {
            Log.e("PostTextActivity", "onTTSSpeakCurrTimer():msg or mMainHandler is null");
        }
    }

    private void onTTSCompleteTimer() {

        Log.v("PostTextActivity", "onTTSCompleteTimer()");

		if( mIsPause ) {
			Log.v("PostTextActivity", "onTTSCompleteTimer:pause state => skip");
			return;
		}

        Message msg = Message.obtain();
        if ((msg != null) && (mMainHandler != null)){
            msg.what = 6;
            mMainHandler.removeMessages(6);
            mMainHandler.sendMessageDelayed(msg, 0);
        } else {
            Log.e("PostTextActivity", "onTTSCompleteTimer():msg or mMainHandler is null");
        }
    }

    private void onCheckTTSStateTimer() {
		if( mIsPause ) {
			Log.v("PostTextActivity", "onCheckTTSStateTimer:pause state => skip");
			return;
		}
        Message msg = Message.obtain();
        if ((msg != null) && (mMainHandler != null)){
            msg.what = 5;
            mMainHandler.removeMessages(5);
            mMainHandler.sendMessageDelayed(msg, 1000);
        } else {
            Log.e("PostTextActivity", "onCheckTTSStateTimer():msg or mMainHandler is null");
        }
    }

    /**
     * Clears every TTS code (3 to 6) so no queued step runs after a stop.
     */
    private void removeTTSAllTimer() {
        Log.v("PostTextActivity", "removeTTSAllTimer");
        if( mMainHandler != null ) {
            mMainHandler.removeMessages(3);
            mMainHandler.removeMessages(4);
            mMainHandler.removeMessages(5);
            mMainHandler.removeMessages(6);
        }
    }

    @Override
    public void onStartTts(){
        Log.i("PostTextActivity", "TTSCallback onStart");
        if(Feature.OCR_TTS_MODE == 0 ){
            mPostTextView.readingStarted();
        }
    }

    @Override
    public void onReadyTts(){
        Log.i("PostTextActivity", "TTSCallback onReady");
    }

    @Override
    public void onErrorTts(){
        Log.i("PostTextActivity", "TTSCallback onError");
        if(Feature.OCR_TTS_MODE == 0 ){
            mPostTextView.readingFinished();
        }
    }

    /**
     * Mode 0 reads the whole text in one utterance. Other modes chain sentences: each finished one
     * advances mTtsCount and posts the next after a delay, and the last one posts completion. Mode
     * 2 continues only while isInitialReading() holds.
     */
    @Override
    public void onDoneTts(){
        if(Feature.OCR_TTS_MODE == 0 ){
            mPostTextView.readingFinished();
        } else {

            int totalNum = 0;
            if (mStringResultByComma != null) {
                totalNum = mStringResultByComma.size();
            }
            Log.i("PostTextActivity", "TTSCallback onDone : " + mTtsCount + "," + totalNum);

            if (mIsPause) {
                Log.e("PostTextActivity", "TTS speaking is canceled");
            } else if (mTtsCount < totalNum && (Feature.OCR_TTS_MODE != 2 || mPostTextView.isInitialReading())) {

                mTtsCount++;
                onTTSSpeakCurrTimer();
            } else if (mTtsCount == totalNum || Feature.OCR_TTS_MODE == 2 && !mPostTextView.isInitialReading()) {

                onTTSCompleteTimer();
            }
        }
    }

    @Override
    public void onCancelTts(){
        Log.i("PostTextActivity", "TTSCallback onCancel");
        onTTSForceStop();
    }

    private void onCurrTTSSpeak( ) {
		Log.v("PostTextActivity", "onCurrTTSSpeak()");
		if( mIsPause ) {
			Log.v("PostTextActivity", "onCurrTTSSpeak:pause state => skip");
			return;
		}
        if (mTts == null || mStringResultByComma == null) {
            Log.e("PostTextActivity", "onCurrTTSSpeak:TTS or mStringResultByComma instance is null");
            return;
        }
        int totalNum = mStringResultByComma.size();
        Log.i("PostTextActivity", "onCurrTTSSpeak : " + mTtsCount + "," + totalNum);
        if ((mTtsCount > 0) && (mTtsCount <= totalNum)) {
            Log.v("PostTextActivity", "mTts.speak(" + (mTtsCount - 1) + "/" + (totalNum - 1) + ")");
            if (Feature.ADVANCED_TTS_LOCALE_OPTION)
                mTts.speak(setLocaleForTTSByLine(mTtsCount), mStringResultByComma.get(mTtsCount - 1));
            else
                mTts.speak(setLocaleForTTS(getResources().getConfiguration().locale), mStringResultByComma.get(mTtsCount - 1));

            onCheckTTSStateTimer();
            // colorText and scroll index the current view text with the stored offsets. An
            // out-of-range offset stops reading instead of crashing.
            try {
                colorText();
                scroll();
            } catch(IndexOutOfBoundsException ex) {
                Log.e("PostTextActivity", "onCurrTTSSpeak:exception => cancel(" + ex + ")");
                onTTSForceStop( );
            }
        } else {
            Log.e("PostTextActivity", "mTts.speak(" + (mTtsCount - 1) + ") : skip!!");
        }
    }

    private void onCompleteTTSSpeak( ) {

		Log.v("PostTextActivity", "onCompleteTTSSpeak()");

		if( mIsPause ) {
			Log.e("PostTextActivity", "onCompleteTTSSpeak:pause state => skip");
			return;
		}

        if( mPostTextView != null ){
            mPostTextView.stopReading();
        }

        mIsTTSOptionMode = false;
        
    }

    private void colorText(){

        if(mStartStringResultByComma == null || mEndStringResultByComma == null || mPostTextView == null || mHighlightColorSpan == null )return;

        // Offsets are clamped to the current text length, e.g. with length 5 a stored 7..12
        // becomes 4..5. The single span object is moved, so only one sentence is highlighted at a
        // time.
        if(mTtsCount > 0 && mTtsCount <= mStartStringResultByComma.size()){
            int i = mTtsCount;
            int start = mStartStringResultByComma.get(i-1);
            int end = mEndStringResultByComma.get(i-1);
            int length = mPostTextView.getText().toString().length();
            if(mStartStringResultByComma.get(i-1) >= length ){
                start = length -1;
            }
            if(mEndStringResultByComma.get(i-1) >= length ){
                end = length;
            }
            Spannable spannable = mPostTextView.getText();
            spannable.removeSpan(mHighlightColorSpan);
            spannable.setSpan(mHighlightColorSpan , start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
    }

    private void scroll()
    {
        if(mStartStringResultByComma == null || mEndStringResultByComma == null || mScrollView == null || mPostTextView == null)return;

        if(mTtsCount > 0 && mTtsCount <= mStartStringResultByComma.size()){
            int i = mTtsCount;
            int startNo = mStartStringResultByComma.get(i-1);
            int length = mPostTextView.getText().toString().length();
            if(startNo >= length ){
                startNo = length -1;
            }

            int scrollHeight = mScrollView.getHeight();
            int heightText = mPostTextView.getHeight();
            int lineNo = countLinesRelative(mPostTextView.getText().toString());
            int lineBeforeNo = countLinesRelative(mPostTextView.getText().toString().substring(0, startNo));
            int lineHieght = heightText / lineNo;

            int scrollPosition = lineHieght * (lineBeforeNo - 1);
            Log.i("PostTextActivity", "scrollTo / heightText : " + heightText  + "scrollPosition : " + scrollPosition + " = scrollHeight : " + scrollHeight);

            if (heightText - scrollPosition < scrollHeight) {
                scrollPosition = heightText - scrollHeight;
                Log.e("PostTextActivity", "scrollTo / scrollPosition : " + scrollPosition);
            }
            mScrollView.smoothScrollTo(0,scrollPosition);
        }
    }

    /**
     * These getters return the live lists, which are replaced on every split.
     */
    public List<String> getmStringResultByComma() {
        return mStringResultByComma;
    }

    public List<Integer> getmStartStringResultByComma() {
        return mStartStringResultByComma;
    }

    public List<Integer> getmEndStringResultByComma() {
        return mEndStringResultByComma;
    }

    public void stopAutoReading(){
        if(mStartStringResultByComma == null) {
            Log.e("PostTextActivity", "stopAutoReading : StringResult is null");
        } else {
            // Size+1 fails both the "continue" and the "complete" tests in onDoneTts, so reading
            // stops after the current sentence and no completion message is posted.
            mTtsCount = mStartStringResultByComma.size()+1 ;
        }
    }

    public void stopReadNow() {
		Log.v("PostTextActivity", "TTS speak : stop");
        if( mTts != null ) {
            mTts.stop();
        }
		Window win = getWindow();
		if( win != null ) {
			win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
    }

    public void readAllText(){

        String text = mPostTextView.getText().toString();
        mTts.speak(getResources().getConfiguration().locale, text);
    }

    public void readFromSentence(int sentenceNo) {
		Log.v("PostTextActivity", "TTS speak : start");
        if (mTts == null || mStringResultByComma == null) {
            Log.e("PostTextActivity", "TTS speak : TTS or StringResult instance is null");
        } else if( sentenceNo >= mStringResultByComma.size() ){
			Log.e("PostTextActivity", "TTS speak : sentenceNo is invliad :(" + sentenceNo + "/" + mStringResultByComma.size() + ")");
		} else {
            if( Feature.ADVANCED_TTS_LOCALE_OPTION )
                mTts.speak(setLocaleForTTSByLine(sentenceNo + 1), mStringResultByComma.get(sentenceNo));
            else
                mTts.speak(setLocaleForTTS(getResources().getConfiguration().locale), mStringResultByComma.get(sentenceNo));
            // Keeps the count 1-based so that onDoneTts moves on to sentenceNo+1. The screen is
            // kept on only when reading starts from the first sentence, and stopReadNow clears it
            // again.
            mTtsCount = sentenceNo + 1;
            if(sentenceNo == 0) {
				Window win = getWindow();
				if( win != null ) {
					win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
            }
        }
    }

    public void scrollTo(int cursor){

        int scrollHeight = mScrollView.getHeight();
        int heightText = mPostTextView.getHeight();
        int lineNo = countLinesRelative(mPostTextView.getText().toString());
        int lineBeforeNo = countLinesRelative(mPostTextView.getText().toString().substring(0, cursor));
        int lineHieght = heightText / lineNo;

        int scrollPosition = lineHieght * (lineBeforeNo-1);

        if (heightText - scrollPosition < scrollHeight) {
            scrollPosition = heightText - scrollHeight;
        }
        mScrollView.smoothScrollTo(0, scrollPosition);
    }


    public boolean isEditMode() {
        return mIsPostTextEditMode;
    }

    // Measures the line count of the text using the invisible view
    private int countLinesRelative(String text){
        mPostTextViewInvisible.setText(text);
        return mPostTextViewInvisible.getLineCount();
    }

    public void clearAccessiblityFocusById() {
        findViewById(R.id.postTextLayout).performAccessibilityAction(64,null);
    }

    /**
     * Only edit mode can report a change. The feature flag picks whether the spannable or the
     * plain-string original is compared, and a NullPointerException during the comparison counts
     * as unchanged.
     */
    private boolean isChangedEditText() {
        if( Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED ){
            if(mIsPostTextEditMode && mPostTextSpannableResultOrigin != null && mPostTextView != null) {
                try {
                    if (!mPostTextSpannableResultOrigin.toString().equals(mPostTextView.getText().toString())) return true;
                } catch (NullPointerException e) {
                    return false;
                }
            }
        }else {
            if (mIsPostTextEditMode && mPostTextResultOrigin != null && mPostTextView != null) {
                try {
                    if (!mPostTextResultOrigin.equals(mPostTextView.getText().toString())) return true;
                } catch (NullPointerException e ) {
                    return false;
                }
            }
        }
        return false;
    }

    /** Edit Text Mode 취소 **/

    private void cancelEditTextMode() {
        if (mIsPostTextEditMode) {
            cancelEditMode();
            if (mActionBar != null) {
                mActionBar.setDisplayShowCustomEnabled(false);
                mPostTextView.setFocusable(false);
                if( mPostTextMode == 7) {
                    mActionBar.setTitle(R.string.posttext_menu_title_for_history);
                } else if(mPostTextMode == 8){
                    mActionBar.setTitle(R.string.posttext_menu_title_for_qrcode);
                } else if(mPostTextMode == 1){
                    mActionBar.setTitle(R.string.postview_menu_post_text);
                } else {
                    mActionBar.setTitle(R.string.capture_result);
                }

                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayShowTitleEnabled(true);
            }
            invalidateOptionsMenu();
        } else {
            sendResult(3);
            try {
                onBackPressed();
            }catch (IllegalStateException e ) {
                Log.e("PostTextActivity", "onOptionsItemSelected() error");
                e.printStackTrace();
                finish();
            }
            cancelEditMode();
            finish();
        }

    }
}
