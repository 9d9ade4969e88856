/*
 * Shows text recognized from an image in an editable view beside a thumbnail, with link taps,
 * sharing, a history record and sentence-by-sentence speech. handleIntentExtra reads the launching
 * intent and then takes one of two paths. It either runs recognition on a worker thread, where
 * getOCRWholeDataFromImage copies the engine's static results into the n* fields, or it takes the
 * results and text straight from the intent. The worker's result code reaches MainHandler as a
 * stop message, which sends a result and finishes on failure, or calls initPostTextView to join
 * the words into text and split it into sentences. Speech advances through delayed MainHandler
 * messages, with mTtsCount as the one-based number of the sentence being spoken.
 */
package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.content.clipboard.SemClipboardManager;
import com.samsung.android.content.clipboard.data.SemClipData;
import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemIntentClipData;
import com.samsung.android.content.clipboard.data.SemTextClipData;
import com.samsung.android.content.clipboard.data.SemUriClipData;
import com.samsung.android.content.clipboard.data.SemUriListClipData;
import com.samsung.android.voip.SemVoipInterfaceManager;
import com.sec.android.app.ocr.OcrDNR;
import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.CommonFeature;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.OCRLangManager;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.recognition.RecognitionLanguageSetting;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PermissionUtils;
import com.sec.android.app.ocr4.util.ProgressDialogHelper;
import com.sec.android.app.ocr4.util.ShareUtils;
import android.media.ThumbnailUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.DirectLinkPopUp;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import com.sec.android.secvision.imageprocessing.DMCSkewCorrection;
import com.welrelio.ocr.SecMOCR;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared resources are released only when the last live instance is destroyed. The static
 * mContextNum counts instances: it goes up in onCreate and down at the end of onDestroy.
 *
 * Screen that shows recognized text with its source image thumbnail. Its menu and title depend on
 * mPostTextMode, which handleIntentExtra derives from the launching intent.
 */
public class PostTextActivity extends Activity implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener, ImageLoadAsyncTask.onImageLoadCompletedListener {

	private final boolean DEBUG = false;

	private static final String TAG = "PostTextActivity";

	/**
	 * Code 0 goes only to mHandler, and codes 1 to 6 go to MainHandler. MainHandler's switch also
	 * lists OCRRecogManager.RECOGNITION_FINISHED, so a value equal to that constant would not
	 * compile there.
	 */
	private static final int HANDLER_ACTIVITY_FINISH = 0;
	private static final int START_RECOGTEXT_TIMER_EXPIRED = 1;
	private static final int STOP_RECOGTEXT_TIMER_EXPIRED = 2;
	/**
	 * Delay in ms before automatic reading starts once the text view is built. initPostTextView
	 * passes the same value to onTTSSpeakStartTimer as the literal 2000.
	 */
	private static final int TTS_START_DELAY_TIME = 2000;
	/**
	 * Shorter delay used when reading is started from the menu; onOptionsItemSelected passes it as
	 * the literal 500.
	 */
	private static final int TTS_OPTION_MENU_START__DELAY_TIME = 500;
	/**
	 * Polling interval for TTS_SPEAK_CHECK_STATE; onCheckTTSStateTimer uses the literal 1000.
	 */
	private static final int TTS_CHECK_DELAY_TIME = 1000;
	/**
	 * Pause between sentences. onTTSSpeakCurrTimer delays each TTS_SPEAK_CURR_EXPIRED message by
	 * this much after the previous sentence finishes.
	 */
	private static final int TTS_SPEAK_CURR_DELAY_TIME = Feature.OCR_TTS_DELAY_BETWEEN_SENTENCES;
	private static final int TTS_SPEAK_START_EXPIRED = 3;
	private static final int TTS_SPEAK_CURR_EXPIRED = 4;
	private static final int TTS_SPEAK_CHECK_STATE = 5;
	private static final int TTS_SPEAK_COMPLETE_EXPIRED = 6;

	private static final int UPDATE_TEXT_EXPIRED = 7;

	/**
	 * Color given to text typed or pasted in edit mode, so that text no longer reads as low
	 * confidence.
	 */
	private static final int NORMAL_FG_COLOR = Color.parseColor("#000000");
	/**
	 * Marker color for low-confidence characters. isInvalidChar detects them by comparing a span's
	 * color with this exact value, so any other span using this color would also count as invalid.
	 */
	private static final int INVALID_FG_COLOR = Color.parseColor("#FF0000");
	private static int mOCREnginelanguageSelectedNum = 0;

	/**
	 * Result extra key. The code writes the literal "gettext_result" with either the recognized
	 * text (crop mode, RESULT_OK) or the integer code passed to sendResult.
	 */
	public static final String KEY_POST_TEXT_RESULT = "gettext_result";
	/**
	 * Extra that hands the saved thumbnail path to the contact editor; savetoContactForDirectLink
	 * writes it as the literal "photomode".
	 */
	public static final String OCR_NAMECARD_TO_CONTACT = "photomode";

	/**
	 * Indexes into mSoundPoolId and mStreamId, and also the what codes of OCRSoundHandler: 0 is
	 * the repeating processing cue, 1 the completion cue.
	 */
	public static final int OCR_SOUND_PROCESSING = 0;
	public static final int OCR_SOUND_COMPLETE = 1;

	/**
	 * Request code for the crop screen. onActivityResult matches the literal 3000 and then opens
	 * PostViewActivity with the cropped or the original image.
	 */
	public static final int REQUEST_CROPPED_IMAGE = 3000;

	// Public
	private String mPostTextResult = null;
	/**
	 * Baselines that cancel restores and isChangedEditText compares against. The plain string is
	 * used when IS_CHECK_RECOG_VALID_POINT_ENABLED is off; the span-carrying text, with its red
	 * low-confidence marks, is used when it is on.
	 */
	private String mPostTextResultOrigin = null;
	Spannable mPostTextSpannableResultOrigin = null;


	/**
	 * Shared history database, opened in initHistoryDB and closed by every instance in onDestroy.
	 */
	public HistoryDbAdapter mHistoryDB;



	/**
	 * Engine verdict and total score. Code 5 marks the whole result as unusable, which hides
	 * sharing and shows showInvalidResultDialog unless a QR code was found.
	 */
	public int nWholeWordResultCode;
	public int nWholeWordResultScore;

	/**
	 * Result codes produced by getOCRWholeDataFromImage and passed to sendResult: 0 text found, 1
	 * nothing recognized (also the in-progress value), 2 failure, 3 user cancel, 4 image over the
	 * size limit, 5 unsupported format.
	 */
	public static final int POST_TEXT_RESULT_OK = 0;
	public static final int POST_TEXT_RESULT_NO_TEXT = 1;
	public static final int POST_TEXT_RESULT_ERROR = 2;
	public static final int POST_TEXT_RESULT_CANCEL = 3;
	public static final int POST_TEXT_RESULT_IMAGE_IS_TOO_LARGE = 4;
	public static final int POST_TEXT_RESULT_INVALID_FORMAT = 5;


	/**
	 * Count of special (linkable) words. savetoContactForDirectLink resets it to 0 when it does
	 * not match the length of the rectangle array.
	 */
	public int nNumberOfFoundLink = 0;
	/**
	 * QR code data, filled only by getOCRWholeDataFromIntent when QRCODE_EXIST is set.
	 * parseTextFromPostViewActivity puts nQRCodeText on the first line of the shown text.
	 */
	public int nQRCodeType = -1;
	public String nQRCodeText = null;
	public Rect nQRCodeRect = null;
	public boolean nDetectedQRCode = false;



	public static final int IMAGE_VIEW_TYPE_SELECT_AREA = 0;
	public static final int IMAGE_VIEW_TYPE_SHOW_IMAGE = 1;


	/**
	 * Source image path. An http or https path clears mIsLocalFilePath, which routes the size,
	 * format and decoding steps through mImageUri.
	 */
	public String nImageFilePath = null;
	public String nGalleryFilePath = null;
	/**
	 * Thumbnail written by getOCRWholeDataFromImage or passed in the intent. It is the image
	 * stored with the history row, and it is deleted again when recognition yields nothing.
	 */
	public String nGalleryThumbFilePath = null;
	public String nHistoryFilePath = null;
	public String nExportFileName = null;
	public String nExportFilePath = null;
	private final int nExportType = 0;
	private final int nExportIndex = 0;

	/**
	 * Rotation in degrees. -1 means there was no IMAGE_ORIENT extra, so the stored rotation of a
	 * local file is used instead.
	 */
	public int nImageDegree = -1;

	public String nRecognizedText = null;

	/**
	 * When set, sendResult(0) returns only the last recognized line to the caller and finishes.
	 */
	public boolean nReturnMode = false; // return getted text
	/**
	 * Set from GET_CROPTEXT_MODE. It selects mode 4, where the recognized text is returned to the
	 * caller instead of shown.
	 */
	public boolean nCropTextMode = false;


	/**
	 * Delays for showKeypad, which posts showSoftInput after 100 ms for the short case and after
	 * 500 ms otherwise, using literals equal to these.
	 */
	public static final int KEYPAD_SHOW_DURATION_SHORT = 100;
	public static final int KEYPAD_SHOW_DURATION_LONG = 500;




	/**
	 * Values of mPostTextMode. handleIntentExtra assigns only 0, 2, 4, 7 and 8; other values are
	 * still tested elsewhere in the class.
	 */
	public static final int POST_TEXT_MODE_OCR = 0;
	public static final int POST_TEXT_MODE_GALLERY = 1;
	public static final int POST_TEXT_MODE_LOADIMAGE = 2;
	public static final int POST_TEXT_MODE_OCR_SCREEN_CROP = 3;
	public static final int POST_TEXT_MODE_GET_CROP_TEXT = 4; // request to get crop text
	public static final int POST_TEXT_MODE_ADD_TO_CONTACT = 5;

	public static final int POST_TEXT_MODE_HISTORY = 7; //launch from history
	public static final int POST_TEXT_MODE_QRCODE = 8;

	private static final int MODE_FUNC_SIPOCR = 0;

	/**
	 * Taken from the MODE extra. A nonzero value lets getOCRWholeDataFromIntent add matches of the
	 * fixed word as extra links.
	 */
	public int nPostViewMode;
	/**
	 * From LOAD_IMAGE_MODE; together with a gallery path it selects mode 2 instead of 0.
	 */
	public boolean m_bLoadImage = false;

	/**
	 * Extra engine language for the auto-recognition test mode; -1 means none.
	 */
	private int mAddedLang = -1;
	/**
	 * Matches the literal 3000 ms delay that handleActivityFinish uses before finishing.
	 */
	private static final int ACTIVITY_FINISH_DURATION = 3000;

	/**
	 * Engine instance from SecMOCR.getInstance. It is closed after each recognition, and the
	 * results are read from SecMOCR's static fields.
	 */
	private SecMOCR mOCR = null;

	private ActionBar mActionBar;
	private SemClipboardManager mClipboardManager;
	private ContentResolver mContentResolver;
	private InputMethodManager mImm;
	private RelativeLayout mPostTextLayout;
	private int mPostTextMode;

	private EditViewForPostTextActivity mPostTextView;
	private EditViewForPostTextActivity mPostTextViewInvisible;
	private ImageView mPostThumbImage;
	private Bitmap mThumbnailBitmap = null;

	/**
	 * Text and type of the link whose popup is open. The popup's click listener reads them, so
	 * opening another popup replaces them.
	 */
	private String mLinkText;
	private int mLinkType;
	/**
	 * Touch position recorded for a popup: x in text-layout coordinates, and y shifted down by the
	 * action bar height.
	 */
	private int mPopUpDispX;
	private int mPopUpDispY;
	/**
	 * Link recorded on ACTION_DOWN. The touch listener resets mSelectedUrl to an empty string
	 * after every event it does not consume, so a link action runs only when the UP follows a DOWN
	 * on a link.
	 */
	private String mSelectedText;
	private String mSelectedUrl;

	/**
	 * Sound pool holding the two OCR cues. It is loaded in initRecognitionSound and released by
	 * each instance in onDestroy.
	 */
	private SoundPool mSoundPool;
	private float mStreamVolume;
	/**
	 * Sample ids from SoundPool.load: index 0 is the processing cue, index 1 the completion cue.
	 */
	private int[] mSoundPoolId = new int[2];
	/**
	 * Stream ids returned by SoundPool.play for each cue.
	 */
	private final int[] mStreamId = new int[2];
	/**
	 * Number of processing cues scheduled since the last completion. With TalkBack on, only the
	 * first one (count 0) gets an extra one-second delay.
	 */
	private int loopingSound = 0;

	/**
	 * Last change reported to the edit-mode TextWatcher. afterTextChanged uses these values to
	 * recolor text that was inserted rather than deleted.
	 */
	private int mTextChanedBefore;
	private int mTextChanedCount;
	private int mTextChanedStart;
	/**
	 * Keeps the TextWatcher from being added again each time edit mode is entered.
	 */
	private boolean m_baddedTextChangedListener = false;

	/**
	 * Language break points for speech: [i][0] is a text offset and [i][1] the engine language
	 * code starting there. Rows after the last break stay -1, which ends the scan in
	 * setLocaleForTTSByLine.
	 */
	private int[][] BreakPointIndex;
	boolean[] mOCREngineLanguageSelect;
	/**
	 * Engine language code per original word, used only with ADVANCED_TTS_LOCALE_OPTION.
	 */
	private int[] mWholeWordLineLangIndex;
	/**
	 * Key of this result's history row. insertHistory stores it, and updateHistoryText later uses
	 * it to overwrite the text after editing.
	 */
	public long m_nIDByTime;

	/**
	 * Size of the image the engine recognized, after rotation and cropping.
	 */
	public int nDetectedImageHeight;
	public int nDetectedImageWidth;
	public Bitmap nDetectedBitmap = null;
	/**
	 * Special-word rectangles flattened to left, top, right, bottom per word, the layout used in
	 * intents. nSelectedRecogWordRect is rebuilt from it in groups of four.
	 */
	public ArrayList<Integer> nDirectLinkArray;
	/**
	 * Parallel arrays over special words: text and type per index, with nSelectedRecogWordRect
	 * holding each word's rectangle.
	 */
	public String[] nFoundWordText;
	public int[] nFoundWordType;
	public Rect[] nLookUpWordRect;
	public Rect[] nSelectedRecogWordRect;

	/**
	 * Arrays describing the words the engine returned. The nWholeOriginal* arrays are parallel,
	 * with one entry per original word in reading order; their line and block indexes mark where
	 * lines and blocks change.
	 */
	public int nNumberOfWholeWord = 0;
	public int nNumberOfWholeOriginalWord = 0;
	public String[] nWholeWordText = null;
	public String[] nWholeOriginalWordText = null;
	/**
	 * Per-character confidence bytes. nWholeOriginalWordIndexForCharConf[k] is where word k's
	 * characters start, and a nonzero byte in the ForInvlidChar array marks that character as low
	 * confidence.
	 */
	public byte[] nWholeOriginalCharConf;
	public byte[] nWholeOriginalCharConfForInvlidChar;
	public int[] nWholeOriginalWordBlockIndex;
	public int[] nWholeOriginalWordIndexForCharConf;
	public int[] nWholeOriginalWordLineIndex;
	public Rect[] nWholeOriginalWordRect;
	public boolean[] nWholeWordInSpcial;
	/**
	 * Word count per line, in line order; sendResult uses it to locate the words of the last line.
	 */
	public int[] nWholeWordPerLine;
	public Rect[] nWholeWordRect;
	public int[] nWholeWordType;
	public String nWholeWordValidChar;
	public String nWholeWordValidWord;
	/**
	 * Validity flags per original word. parseTextFromPostViewActivity drops words flagged false
	 * when line validity checking is enabled.
	 */
	public boolean[] nWholeWordValidForWord = null;
	public boolean[] nWholeWordValid = null;
	public int[] nWholeWordValidScore = null;
	/**
	 * One flag per character of the assembled text, false for low-confidence characters.
	 * parseTextFromPostViewActivity appends to it in step with the text, and
	 * showInvalidCharBGColor colors the false positions.
	 */
	List<Boolean> nPostTextResultCharConfList = new ArrayList<>();
	public Boolean[] nPostTextResultCharConf = null;

	/**
	 * Single-entry list that showImage passes to PostViewActivity.
	 */
	private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList = null;

	/**
	 * Speech helper, created in onCreate and shut down in destroyTTS.
	 */
	private TextToSpeechAssist mTts = null;
	/**
	 * Sentence split of the displayed text, made by getSentenceFromStringResult. At each index the
	 * lists hold the sentence string, its start offset and its exclusive end offset in the text.
	 */
	List<String> mStringResultByComma = new ArrayList<>();
	List<Integer> mStartStringResultByComma = new ArrayList<>();
	List<Integer> mEndStringResultByComma = new ArrayList<>();
	/**
	 * One-based number of the sentence being spoken. 0 means none, and a value above the sentence
	 * count stops the chain in onDoneTts.
	 */
	private int mTtsCount = 0;
	/**
	 * Window focus; automatic reading is skipped while focus is lost.
	 */
	private boolean mWindowFocusState = true;
	/**
	 * Set when reading is started from the menu. Without it, automatic reading runs only with
	 * TalkBack on, and a single tap stops reading only while it is set.
	 */
	private boolean mIsTTSOptionMode = false;

	private boolean mIsPostTextEditMode = false;


	/**
	 * From TEXT_WITH_NO_LINE_FEED; when set, lines are joined with a space instead of a newline.
	 */
	private boolean mTextWithNoLineFeed = false;


	/**
	 * Crop rectangle in rotated image pixels, with right and bottom inclusive. A missing extra
	 * gives -1, which disables cropping.
	 */
	private int mCropLeft = 0;
	private int mCropTop = 0;
	private int mCropRight = 0;
	private int mCropBottom = 0;

	/**
	 * Set when a tap opens a link action directly. It keeps a single tap from stopping speech, and
	 * onResume clears it.
	 */
	private boolean mIsGoToLinkState = false;

	private ScrollView mScrollView;


	/**
	 * Share option chosen last time, preselected the next time the share dialog opens.
	 */
	private int mViewByIndex = 0;
	private int mTempViewByIndex = 0;
	/**
	 * Black foreground applied to a link while it is pressed; the same instance is removed when
	 * the gesture ends.
	 */
	private final ForegroundColorSpan mSelectedUrlSpan = new ForegroundColorSpan(
			Color.BLACK);


	/**
	 * Single highlight span. colorText removes and re-adds this one instance, so only one sentence
	 * is highlighted at a time.
	 */
	public BackgroundColorSpan mHighlightColorSpan = new BackgroundColorSpan(
			Color.parseColor(Feature.OCR_TTS_BACKGROUND_COLOR));
	private final ForegroundColorSpan mSelectedDicSpan = new ForegroundColorSpan(
			Color.RED);


	private final ForegroundColorSpan mInvalidFGColorSpan = new ForegroundColorSpan(INVALID_FG_COLOR);

	/**
	 * Dialog shown when the engine rejects the image; its OK button finishes the activity.
	 */
	private AlertDialog mInvalidResultDialog = null;

	private final boolean m_detect_text_language_select_check = false;
	private final boolean m_add_to_contact_info_check = false;
	/**
	 * Latest recognition result code. 1 is set before each run, so the menu hides share and
	 * reading until a run returns 0.
	 */
	private int mResultOfGetDataFromImage = 1; // 1 : recognition in progress

    // Thread & Handler For Stitch & Recognition Engine Source
	private Thread mRecognitionThread = null;
	/**
	 * True while recognition is running. playOCRDetectingSound(0) ignores calls while it is false,
	 * which ends the processing-sound loop.
	 */
	private boolean mCaptureRecogSoundState = false;

	/**
	 * Progress dialog, started and stopped through MainHandler messages so it is only touched on
	 * the main thread.
	 */
	private ProgressDialogHelper mProgressBar = null;
	private MainHandler mMainHandler = null;


	/**
	 * Set when the invalid-result dialog is shown. Once the window regains focus with the dialog
	 * gone, onWindowFocusChanged finishes the activity.
	 */
	private boolean mInvalidResultPopupShow = false;

	/**
	 * Intent data URI, used for the size, format and decoding steps when the image path is remote.
	 */
	private Uri mImageUri = null;
	public boolean mIsLocalFilePath = true;
	/**
	 * Token made once in onCreate and passed to PostViewActivity.
	 */
	private long mCreateDateToken = -1;

	/**
	 * Paste listener registered with the clipboard in initPostTextView and removed in onDestroy.
	 */
	private final ClipboardEventListener mPasteEvent = new ClipboardEventListener();

	private final int nBitmapSizeForExport = 2048;



	/**
	 * True between onPause and onResume; the sound and speech timers check it and do nothing while
	 * it is set.
	 */
	private boolean mIsPause = false;

	/**
	 * Same link mask that initPostTextView, actionDone and cancelEditMode pass as literals.
	 */
	private final int mSupportedLinkType = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
			| Linkify.PHONE_NUMBERS;
	/**
	 * Set when a permission screen was launched. onResume does nothing while it is set, and onStop
	 * clears it.
	 */
	private boolean mIsPermissionChecked = false;

	/**
	 * Handler on the thread that built the activity. Paste callbacks are posted to it so the view
	 * is edited on that thread.
	 */
	private final Handler mClipboardHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

		};
	};

	/**
	 * Matches the stream count 3 that initRecognitionSound passes to the SoundPool constructor.
	 */
	private static final int NUM_SHUTTERSOUND_CHANNELS = 3;
	/**
	 * Forwards each paste event to pasteClipboardData by posting it on mClipboardHandler.
	 */
	class ClipboardEventListener implements SemClipboardManager.OnPasteListener {

		public void onPaste(final SemClipData data) {
			mClipboardHandler.post(new Runnable() {
				@Override
				public void run() {
					pasteClipboardData(data);
				}
			});
		}
	}


	/**
	 * Redraws the scroll view whenever the primary clip changes.
	 */
	private final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
		@Override
		public void onPrimaryClipChanged() {
			Log.e(TAG, "clip changed");
			if (mScrollView == null) {
				Log.e(TAG, "clip changed mScrollView is null");
			} else
				mScrollView.invalidate();
		}
	};


	/**
	 * Finishes the activity when the delayed HANDLER_ACTIVITY_FINISH message from
	 * handleActivityFinish arrives.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_ACTIVITY_FINISH:
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * In edit mode, a click on the text reopens the keyboard.
	 */
	View.OnClickListener mPostTextViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mIsPostTextEditMode) {
				showKeypad(true);
			}
		}
	};


	/**
	 * Outside edit mode, a DOWN on a link records and darkens it, and the UP then runs or offers
	 * its action. An UP on plain text can instead enter edit mode at a low-confidence character.
	 */
	private final android.view.View.OnTouchListener mPostTextViewTouchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getActionMasked();
			// The gesture detector sees every event first, so long press and single tap still work
			// on the paths that return early.
			if (mGestureDetecor != null)
				mGestureDetecor.onTouchEvent(event);
			TextView tv = (TextView) view;
			if (tv == null) {
				return false;
			}

			CharSequence csText = tv.getText();

			if (!(csText instanceof Spannable)) {
				return false;
			}
			Spannable text = (Spannable) csText;
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				if (!mIsPostTextEditMode) {
					int x = (int) (event.getX());
					int y = (int) (event.getY());

					Layout layout = tv.getLayout();

					if (layout == null) {
						return false;
					}

					// Turns view coordinates into layout coordinates by adding the scroll offset
					// and removing the padding.
					x += tv.getScrollX() - tv.getTotalPaddingLeft();
					y += tv.getScrollY() - tv.getTotalPaddingTop();

					int line = layout.getLineForVertical(y);
					int offset = layout.getOffsetForHorizontal(line, x);
					// Finds the links covering the character under the touch. offset is only the
					// nearest character on that line, so the box check below confirms the touch
					// really lies on the link.
					ClickableSpan[] links = text.getSpans(offset, offset, ClickableSpan.class);
					if (links != null && links.length > 0) {
						TextPaint tp = tv.getPaint();
						int lineStart = layout.getLineStart(line);
						int lineEnd = layout.getLineEnd(line);
						int spanStart = text.getSpanStart(links[0]);
						int spanEnd = text.getSpanEnd(links[0]);
						CharSequence selectedLine = text.subSequence(lineStart, lineEnd);
						CharSequence selectedText = text.subSequence(spanStart, spanEnd);

						// Builds the link's box on this line from the line bounds and text widths.
						// If the link starts on this line, its left edge is the width of the line
						// text before it; if it began on an earlier line, the box starts at the
						// line start and covers only this line's part.
						Rect rect = new Rect();
						layout.getLineBounds(line, rect);
						if (spanStart >= lineStart) {
							rect.left += (int) tp.measureText(selectedLine.subSequence(0,
								spanStart - lineStart).toString());
							rect.right = rect.left + (int) tp.measureText(selectedText.toString());
						} else {
							rect.right = rect.left + (int) tp.measureText(selectedText.subSequence(
								lineStart - spanStart, spanEnd - spanStart).toString());
						}
						// The popup position is stored on every touch that finds a link, even when
						// the touch is outside the link's box.
						mPopUpDispX = x;
						mPopUpDispY = mActionBar.getHeight() + y;
						if (rect.contains(x, y)) {
							URLSpan[] urls = ((Spanned) selectedText).getSpans(0,
								selectedText.length(), URLSpan.class);

							if (urls != null && urls.length > 0) {
								// Only DOWN records the link. MOVE over the link is consumed as
								// well, so the recorded link survives until UP.
								if (action == MotionEvent.ACTION_DOWN) {
									mSelectedText = selectedText.toString();
									mSelectedUrl = urls[0].getURL();
									Log.i(TAG, "onTouch :" + mSelectedText + " , "
										+ mSelectedUrl);

									text.setSpan(mSelectedUrlSpan, spanStart, spanEnd, 0);
									tv.performClick();
								}
								return true;
							}
						}
					}
				}
			} else if (action == MotionEvent.ACTION_UP) {
				if (!mIsPostTextEditMode) {
					if (!TextUtils.isEmpty(mSelectedUrl)) {
						// With invisible links the action runs at once; otherwise a menu of
						// actions for the link type appears.
						if (CommonFeature.OCR_LINKIFY_INVISIBLE_ENABLED) {
							int nLinkType = findLinkTypeFromSelectedURL(mSelectedUrl);
							DirectLinkPopUp.goDirectLinkForMainFunc(PostTextActivity.this,
								nLinkType, mSelectedText);
							mIsGoToLinkState = true;
						} else {
							int linkSelected = findLinkTypeFromSelectedURL(mSelectedUrl);
							showLinkPopup(mSelectedText, linkSelected);
						}
					} else {

						// A tap on plain text: find the character under it for a possible switch
						// to edit mode.
						int x = (int) (event.getX());
						int y = (int) (event.getY());

						Layout layout = tv.getLayout();

						if (layout == null) {
							return false;
						}

						x += tv.getScrollX() - tv.getTotalPaddingLeft();
						y += tv.getScrollY() - tv.getTotalPaddingTop();

						int line = layout.getLineForVertical(y);
						int offset = layout.getOffsetForHorizontal(line, x);
						if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED
								|| Feature.IS_EDIT_BY_TOUCH_FOR_POSTTEXT_ENABLED) {
							String targetText = csText.toString();
							int offSetType = -1;

							// With edit by touch, every tap enters edit mode at the tapped offset.
							// Otherwise the tapped character, then the one before, then the one
							// after must be red (low confidence). The offset and offset+1 checks
							// skip newlines.
							if (Feature.IS_EDIT_BY_TOUCH_FOR_POSTTEXT_ENABLED) {
								offSetType = offset;
							} else if (targetText != null && offset < targetText.length()
									&& targetText.charAt(offset) != '\n'
									&& isInvalidChar(text, offset) == true) {
								offSetType = offset;
							} else if (isInvalidChar(text, offset - 1) == true) {
								offSetType = offset - 1;
							} else if (targetText != null && offset < targetText.length()
									&& targetText.charAt(offset) != '\n'
									&& isInvalidChar(text, offset + 1) == true) {
								offSetType = offset + 1;
							}

							if (offSetType >= 0) {
								// offSetType + 1 puts the cursor just after the chosen character.
								// For example, a red character at offset 12 gives a cursor at 13.
								if (setEditTextToEditMode(offSetType + 1) == true) {
									showKeypad(true);
								}
							}
						}
					}
				}
			}
			// Reached on every event not consumed above, which clears the pressed-link state.
			mSelectedUrl = "";
			text.removeSpan(mSelectedUrlSpan);
			return false;
		}
	};

	/**
	 * Handles long press and single tap; it is attached to the text view when that view is built.
	 */
	private final GestureListener mGestureListener = new GestureListener();
	private GestureDetector mGestureDetecor = null;

	protected static int mContextNum = 0;

	/**
	 * Manager singleton bound to mMainHandler, through which it reports RECOGNITION_FINISHED.
	 */
	private OCRRecogManager gOCRRecogManager;

	/**
	 * Arguments for the worker thread; the path is set back to null when the worker ends.
	 */
	private String mStrRecogThreadParam = null;
	private int mIntRecogThreadParam_degree = 0;



	/**
	 * Set after onPause has joined the worker, and cleared again in onResume.
	 */
	private boolean mRecognitionThreadIsWaiting = false;

	/**
	 * Marks a cancelled recognition so the no-text toast is skipped; the stop handler clears it.
	 */
	private boolean mIsCancelRecognising = false;



	/**
	 * Main-thread handler for recognition sounds. A processing message plays the cue and schedules
	 * the next one, forming a loop that ends when mCaptureRecogSoundState clears. A complete
	 * message plays the final cue and resets the counter. Both are ignored while paused.
	 */
	private Handler OCRSoundHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mIsPause) {
				switch (msg.what) {
					case OCR_SOUND_PROCESSING:
						playRecognitionSound(OCR_SOUND_PROCESSING, 0);
						playOCRDetectingSound(0);
						break;
					case OCR_SOUND_COMPLETE:
						playRecognitionSound(OCR_SOUND_COMPLETE, 0); // completed sound
						loopingSound = 0;
						break;
					default:
						break;
				}
			}

		}
	};

    /**
     * Stops the current utterance but keeps the engine for later use.
     */
    public void pauseTTS() {
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * Ends the view's reading state, then shuts the engine down. Later speech calls find mTts null
     * and skip.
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

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // When a permission screen is started, return before this instance is counted or any view
        // is built.
        if (PermissionUtils.startPermissionActivity(this)) {
            Log.e("PostTextActivity", "onCreate:startPermissionActivity => return");
            return;
        }

        mContextNum++;

        Log.v("PostTextActivity", "onCreate+("+mContextNum+")");

        // Repeats the check after counting. If a screen is started now, mIsPermissionChecked keeps
        // onResume from building the screen until onStop clears it.
        if (PermissionUtils.startPermissionActivity(this)) {
            mIsPermissionChecked  = true;
            Log.e("PostTextActivity", "onCreate:Return, Runtime permission is checked");
            return;
        }

        // Crop mode has no title or action bar, so mActionBar stays null in that mode.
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

        // Set only once, so a value from an earlier call is kept.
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

        // The manager is given mMainHandler so its completion message lands in MainHandler.
        gOCRRecogManager = OCRRecogManager.getInstance(this, mMainHandler);
        // Clipboard service looked up by name. The field can be null, and every use checks it.
        mClipboardManager = (SemClipboardManager) getSystemService("semclipboard");
        // This activity receives the speech callbacks: onStartTts, onDoneTts and the others.
        mTts = new TextToSpeechAssist(this, this);
        OCRUtils.copyDatabase(this);
    }

    /**
     * Turns clip data into a string by its clip type and inserts it at the cursor, but only while
     * the text view has focus. A space goes in front unless the insertion point is 0 or follows a
     * newline; for example, pasting "world" after "hello" gives "hello world". Cast and null
     * failures are logged and the clip is dropped.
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
                    // The insertion point is the lower end of the selection.
                    int nIns = iStartPos;
                    if (iEndPos >= iStartPos) {
                        nIns = iStartPos;
                    } else {
                        nIns = iEndPos;
                    }

                    if (nIns != 0) {
                        if (!(nIns - 1 >= 0 && (mPostTextView.getText().charAt(nIns - 1) == '\n'))) {
                            strPasteData = " " + strPasteData;
                        }
                    }

                    if (iStartPos >= 0) {
                        insertText(mPostTextView, strPasteData);
                    }
                }
            }
        }
    }

    /**
     * Replaces the selection, or inserts at the cursor when it is empty, after swapping reversed
     * ends. It then moves the cursor to the larger selection end as it stands after the replace.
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

        // Speech is stopped before the text view is detached from this activity.
        destroyTTS();
        if (mPostTextView != null) {
            mPostTextView.setPostTextActivity(null);
        }

        // Every instance clears its clipboard filter and releases its own sound pool. Only the
        // last remaining instance clears the recognition data and the bitmaps. Earlier instances
        // leave these for the others.
        if (mClipboardManager != null) {
            mClipboardManager.filterClip(1, null);
            mClipboardManager = null;
        }

        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        if (mContextNum <= 1) {
            mImm = null;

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

        // Blocks until a running worker returns, because until then the worker still writes this
        // activity's fields and posts to its handlers.
        if (mRecognitionThread != null) {
            try {
                mRecognitionThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Decremented last, so the mContextNum <= 1 test above still counts this instance.
        mContextNum--;
        super.onDestroy();
    }

    /**
     * Inserts a history row keyed by m_nIDByTime, with the thumbnail path and its file name; the
     * path also becomes nHistoryFilePath. A null path gives a null name.
     */
    private void addAllRecognisedToHistory(int type, String strRecognizedText, String strGalleryFilePath) {
        String strName = null;

        nHistoryFilePath = strGalleryFilePath;

        if (strGalleryFilePath != null) {
            File fi = new File(strGalleryFilePath);
            if (fi != null) {
                strName = fi.getName();
            }
        }

        mHistoryDB.insertHistory(2, 0, strRecognizedText, null, 0, m_nIDByTime, strGalleryFilePath, strName);
    }

    /**
     * Overwrites the text of the row inserted under the same id; used after editing.
     */
    private void updateRecognisedToHistory(String strRecognizedText, long id) {
        mHistoryDB.updateHistoryText(strRecognizedText, id);
    }

    /**
     * Replaces any dialog copy still showing. The flag set first lets onWindowFocusChanged finish
     * the activity once focus returns without the dialog.
     */
    public void showInvalidResultDialog() {

        mInvalidResultPopupShow = true;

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

        // A permission screen started here makes the following onResume skip its work.
        if (PermissionUtils.startPermissionActivity(this)) {
            Log.e("PostTextActivity", "onRestart:Return, Runtime permission is checked");
            mIsPermissionChecked = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("PostTextActivity", "onResume");

        // Cleared before the permission check, so the sound and speech timers work again and no
        // earlier link or invalid-result state carries over.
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

        // onPause removed the pending sound messages, so the processing loop is restarted while
        // the progress dialog is still up.
        if (mProgressBar != null && mProgressBar.isShowing()) {
            playOCRDetectingSound(0);
        }

        // Builds the screen only while no text view exists and no progress dialog shows, which
        // keeps a later resume from starting recognition again.
        if (mPostTextView == null && (mProgressBar != null && !mProgressBar.isShowing())) {
            handleIntentExtra();
        }

        // Restores the keyboard for edit mode; otherwise the keyboard is hidden after 100 ms.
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
                mActionBar.setTitle(R.string.capture_result);
            }
        }

        // Rebuilds the menu so its items match the current mode and result.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        Log.v("PostTextActivity", "onStop");

        // Ends the permission skip that onCreate or onRestart began.
        mIsPermissionChecked  = false;

        super.onStop();
    }

    /**
     * Cancels every pending speech message, then resets the view's reading state.
     */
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

        mIsPause = true;
        onTTSForceStop();

        Window win = getWindow();
        if (win != null) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        hideKeypad();

        // Blocks the main thread until a running recognition finishes, so no recognition keeps
        // running while paused.
        Log.e("PostTextActivity", "waitForRecognizeThread+++" + mRecognitionThread);
        waitForRecognizeThread();
        Log.e("PostTextActivity", "waitForRecognizeThread---" + mRecognitionThread);

        // Stops the processing-sound loop; onResume restarts it if the progress dialog is still
        // showing.
        if (OCRSoundHandler != null) {
            OCRSoundHandler.removeMessages(OCR_SOUND_PROCESSING);
            OCRSoundHandler.removeMessages(OCR_SOUND_COMPLETE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v("PostTextActivity", "onWindowFocusChanged : " + hasFocus);

        mWindowFocusState = hasFocus;

        // When focus comes back after the invalid-result dialog has closed, the activity finishes;
        // losing focus stops reading.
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
        case 3000: { // Show the image after Cropping
            Intent oShowImageIntent = new Intent();
            oShowImageIntent.putExtra("WHERE", "SHOW_IMAGE");
            // THUMBNAIL_MODE tells the viewer whether recognized text was passed in. On a failed
            // or cancelled crop, the original image is shown.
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

    /**
     * Starts recognition through OCRRecogManager on nGalleryFilePath and nImageDegree and shows
     * the progress cue. The manager reports through mMainHandler, whose RECOGNITION_FINISHED case
     * hides the progress. Without a manager nothing starts and no progress is shown.
     */
    private void getOCRWholeDataAsyncByManager(String aGalleryFilePath, int aDegree) {
        mStrRecogThreadParam = aGalleryFilePath;
        mIntRecogThreadParam_degree = aDegree;
        mResultOfGetDataFromImage = 1;

        if (gOCRRecogManager != null) {
            showCaptureProgressTimer();
            Log.i("PostTextActivity", "recognitionThread [+++]");
            gOCRRecogManager.recognizeDataFromImageAsync(nGalleryFilePath, nImageDegree, null);
        } else {
            Log.e("PostTextActivity", "OCRRecogManager is null => return");
        }

    }

    /**
     * Runs recognition on a named worker thread, then starts thumbnail loading from that worker
     * with the same path and rotation.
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

                // The result code is already stored when this posts the stop message, so
                // MainHandler reads the final code.
                hideCaptureProgressTimer();

                mStrRecogThreadParam = null;

            }
        });
        mRecognitionThread.setName("recognizeTextThread");
        mRecognitionThread.start();
    }

    /**
     * Decodes, rotates and checks the image, writes a history thumbnail, crops to the requested
     * area, preprocesses the pixels and runs the engine. It then copies the engine's static
     * results into the n* fields. Returns 0 on text or a QR code, 1 when no words were found, 2 on
     * failures, 4 when too large and 5 on an unsupported format. Synchronized on the activity, so
     * two calls never overlap.
     */
    public synchronized int getOCRWholeDataFromImage(String aGalleryFilePath, int nRotation) {
        final long startProcess = System.currentTimeMillis();
		android.util.Log.i("PostTextActivity", "getOCRWholeDataFromImage++");
		// Counts are reset first, so an early return never leaves the previous run's counts.
		nNumberOfWholeWord = 0;
		nNumberOfWholeOriginalWord = 0;
		nNumberOfFoundLink = 0;
		if (nDetectedBitmap != null) {
			nDetectedBitmap.recycle();
			nDetectedBitmap = null;
		}
		if (aGalleryFilePath == null) {
			return 2;
		}
	
		// Local files and URIs are checked with separate overloads; a remote path with no URI is
		// treated as a file.
		if (mIsLocalFilePath || mImageUri == null) {		
			if (OCRUtils.checkImageSize(PostTextActivity.this, aGalleryFilePath) == false) {
				return 4;
			}
		} else {
			if (OCRUtils.checkImageSize(PostTextActivity.this, mImageUri) == false) {
				return 4;
			}
		}
		
		if (mIsLocalFilePath || mImageUri == null) {	
			File ocrFile = new File(aGalleryFilePath);
			if (ocrFile.exists() == false) {
				Log.e("PostTextActivity", "getOCRWholeDataFromImage:file doesn't exist");
				return 2;
			}
			
			if (ImageUtils.checkImageFormat(PostTextActivity.this, aGalleryFilePath) == false) {
				Log.e("PostTextActivity", "getOCRWholeDataFromImage:Invalid format");
				return 5;
			}
		} else {
			if (ImageUtils.checkImageFormat(PostTextActivity.this, mImageUri) == false) {
				Log.e("PostTextActivity", "getOCRWholeDataFromImage:Invalid format");
				return 5;
			}
		}
		
		Bitmap detectedBitmap = null;
		int degree = 0;
		long process1, process2, process4;
		
		process1 = System.currentTimeMillis();
		
		if (mIsLocalFilePath || mImageUri == null) {	
			detectedBitmap = ImageDecodeUtils.decodeBitmap(aGalleryFilePath);
		} else {
			try {
				detectedBitmap = MediaStore.Images.Media.getBitmap(mContentResolver, mImageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : process1:" + (System.currentTimeMillis() - process1) + "ms");
		process2 = System.currentTimeMillis();

		// -1 means use the file's stored rotation, which only local files provide; remote images
		// stay at 0.
		if (nRotation != -1) {
			degree = nRotation;
		} else {
			if (mIsLocalFilePath) {
				degree = ImageManager.getDegreeFromFilePath(mContentResolver, aGalleryFilePath);
			}
		}
		
		if (degree < 0) {
			degree = 0;
		}
		
		// Rotation comes before every size check, so the widths, heights and crop rectangle below
		// are in rotated pixels.
		detectedBitmap = ImageUtils.rotateBitmap(detectedBitmap, degree, true);
		if (detectedBitmap == null) {
			return 2;
		}
		
		int detectedWidth = detectedBitmap.getWidth();
		int detectedHeight = detectedBitmap.getHeight();

		if (!SecMOCR.isSupported(detectedWidth, detectedHeight)) {
			Log.e("PostTextActivity", "Image size(" + detectedWidth + " x " + detectedHeight + ") is bigger than " + SecMOCR.MAX_RECOG_SIZE + "("
					+ SecMOCR.MAX_RECOG_SIZE / 1000000 + ")M");
			detectedBitmap.recycle();
			return 4;
		}

		Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : process2:" + (System.currentTimeMillis() - process2) + "ms");
		
		Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : Make thumbnail image ++]");
			
		final int ALBUM2_IMAGE_SIZE_MULTI = 2;
		FileOutputStream thumbStream = null;
		int down_scale_rate = ALBUM2_IMAGE_SIZE_MULTI;
		int max_edge = 0;
		long dateTaken = 0;

		// Scale for the history thumbnail: twice the longer edge divided by the default camera
		// picture width, at least 1. For example, a 4000x3000 image and a 4000-pixel default width
		// give 8000/4000 = 2, so a 2000x1500 thumbnail. If the resolution lookup throws, the rate
		// stays 2.
		max_edge = (detectedWidth > detectedHeight ? detectedWidth : detectedHeight)
				* ALBUM2_IMAGE_SIZE_MULTI;
		try {
			down_scale_rate = max_edge
					/ CameraResolution.getIntWidth(CameraResolution
							.getResolutionID(Feature.BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION));
		} catch (Exception e) {
		}
		
		if (down_scale_rate < 1) {
			down_scale_rate = 1;
		}
	
		process1 = System.currentTimeMillis();
       
		try {
			// The current time in the local time zone gives both the file name and the modified
			// time of the thumbnail.
			GregorianCalendar calendar = new GregorianCalendar();
			Time time = new Time();
			TimeZone timezone = TimeZone.getTimeZone(time.timezone);
			calendar.setTimeZone(timezone);
			dateTaken = calendar.getTimeInMillis();
			String title = ImageEncodeUtils.createName(dateTaken);
			Bitmap bmp_thumb = Bitmap.createScaledBitmap(detectedBitmap, detectedWidth / down_scale_rate, detectedHeight / down_scale_rate, false);
			String fileNameString = title + "_thumb.jpg";
			String dirString = FileUtils.getHistoryThumbnailPath(this);
			nGalleryThumbFilePath = dirString + "/" + fileNameString;
			File newAlbumDir = new File(dirString);
			// When missing, the directory is created readable and traversable by everyone.
			if (!newAlbumDir.exists()) {
				newAlbumDir.mkdirs();
				newAlbumDir.setReadable(true, false);
				newAlbumDir.setExecutable(true, false);
			}           
			final File newAlbumFile = new File(nGalleryThumbFilePath);
			thumbStream = new FileOutputStream(newAlbumFile);
			// A scaled bitmap is written as JPEG and announced to the media scanner. Without one
			// the path is reset, which ends the run below.
			if (bmp_thumb != null) {
				bmp_thumb.compress(Bitmap.CompressFormat.JPEG, Feature.JPEG_THUMBNAIL_COMPRESS_LEVEL, thumbStream);
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(newAlbumFile)));
			} else {
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : Thumbnail image is not exist !");
				nGalleryThumbFilePath = null;
			}
			newAlbumFile.setReadable(true, false);
			newAlbumFile.setLastModified(dateTaken);
		} catch (FileNotFoundException e) {
			Log.w("PostTextActivity", e);
		} catch (Exception ex) {
			Log.w("PostTextActivity", ex);
		} finally {
			if (thumbStream != null) {
				try {
					thumbStream.close();
				} catch (IOException e) {
					Log.w("PostTextActivity", e);
				}
			}
		}
  
		Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : Make thumbnail image --], process3:" + (System.currentTimeMillis() - process1) + "ms");

		// The run stops when no thumbnail path is set, because the history row and the no-text
		// cleanup use that path.
		if (nGalleryThumbFilePath == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : Make thumbnail image : Fail!!");
			detectedBitmap.recycle();
			return 2;
		}
		
		boolean isCrop = false;
		int cropX = 0, cropY = 0;
		int cropW = 0, cropH = 0;
		
		// Crops only when all four sides are non-negative, left is less than right and top is less
		// than bottom; the -1 defaults from a missing extra fail this test.
		if (mCropLeft >= 0 && mCropTop >= 0 && mCropRight >= 0 && mCropBottom >= 0 &&
				mCropLeft < mCropRight && mCropTop < mCropBottom) {
			
			// align the origin to even and the size to a multiple of 4
			cropX = (mCropLeft + 1) & 0xfffe;
			// Example: left 5 and right 104 give x = (5+1)&0xfffe = 6 and width (104-6+1) = 99,
			// rounded down to 96. The masks also clear every bit above 15, so coordinates must
			// stay below 65536.
			cropY = (mCropTop + 1) & 0xfffe;
			cropW = (mCropRight - cropX + 1) & 0xfffc;
			cropH = (mCropBottom - cropY + 1) & 0xfffc;
			
			// An aligned area that reaches outside the image is logged, and the full image is used
			// instead.
			if (cropX >= 0 && cropY >= 0 && cropW >= 0 && cropH >= 0 &&
					cropX + cropW <= detectedWidth && cropY + cropH <= detectedHeight) {
			
				isCrop = true;
				Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : crop area => cropLeft:" + cropX + ","
						+ "cropTop:" + cropY + "," + "cropWidth:" + cropW + "," + "cropHeight:"
						+ cropH + "imageWidth:" + detectedWidth + ","
						+ "imageHeight:" + detectedHeight);
			} else {
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : error!!! : Invalid crop area => cropLeft:" + cropX + ","
						+ "cropTop:" + cropY + "," + "cropWidth:" + cropW + "," + "cropHeight:"
						+ cropH + "imageWidth:" + detectedWidth + ","
						+ "imageHeight:" + detectedHeight);
			}
		}
		
		// from here on the recognized area is the crop area
		if (isCrop) {
			detectedWidth = cropW;
			detectedHeight = cropH;
		}
		
		int[] buffer_InputPixel = null;
		
		// One int per ARGB pixel. On OutOfMemoryError the collector is run and one more allocation
		// of the same size is tried; a second failure ends the run with 2.
		try {
			if (isCrop) {
				buffer_InputPixel = new int[cropW * cropH];
			} else {
				buffer_InputPixel = new int[detectedWidth * detectedHeight];
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				buffer_InputPixel = new int[detectedWidth * detectedHeight];
			} catch (OutOfMemoryError out) {
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] out of memory(1):" + detectedWidth * detectedHeight);
				buffer_InputPixel = null;
				System.gc();
			}
		}
		
		if (buffer_InputPixel != null) {
			try {				
				// Copies only the crop area, using the crop width as stride, so the buffer holds a
				// tight cropW x cropH image.
				if (isCrop) {					
					detectedBitmap.getPixels(buffer_InputPixel, 0, cropW, cropX, cropY, cropW, cropH);
				} else {
					detectedBitmap.getPixels(buffer_InputPixel, 0, detectedWidth, 0, 0, detectedWidth, detectedHeight);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage] IllegalArgumentException: x + width(" + detectedWidth + ") must be <= bitmap.width():" + detectedBitmap.getWidth() + "x" + detectedBitmap.getHeight());
				buffer_InputPixel = null;				
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage] Error ArrayIndexOutOfBoundsException !");
				buffer_InputPixel = null;
			}
		} else {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] invalid state(1)");
			buffer_InputPixel = null;
		}

		// The bitmap is released here on every path; only the pixel buffer is used from now on.
		detectedBitmap.recycle();
		detectedBitmap = null;
		
		if (buffer_InputPixel == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] fail(1)");
			return 2;
		}

		int[] buffer_OutputPixel = null;
		// Skew correction writes into a second buffer, except in contact mode 5. If that buffer or
		// the correction runs out of memory, the uncorrected input is used.
		if (Feature.OCR_CAPTURE_PREPROCESS_IMAGE && mPostTextMode != 5) {
			Log.i("PostTextActivity", "DMCSkewCorrection before PostTextActivity");
			
			try {
				if (isCrop) {
					buffer_OutputPixel = new int[cropW * cropH];
				} else {
					buffer_OutputPixel = new int[detectedWidth * detectedHeight];
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				try {
					buffer_OutputPixel = new int[detectedWidth * detectedHeight];
				} catch (OutOfMemoryError out) {
					Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] out of memory(2):" + detectedWidth * detectedHeight);
					buffer_OutputPixel = null;
					System.gc();
				}
			}
			
			if (buffer_InputPixel != null && buffer_OutputPixel != null) {
				try {
					process4 = System.currentTimeMillis();
					Log.v("PostTextActivity", "[process4] ++");
					// OCR Preprocessing
					if (isCrop) {
						DMCSkewCorrection.compensateSkew(buffer_InputPixel, buffer_OutputPixel, cropW, cropH);
					} else {
						DMCSkewCorrection.compensateSkew(buffer_InputPixel, buffer_OutputPixel, detectedWidth, detectedHeight);
					}
					
					Log.v("PostTextActivity", "[process4] --" + "(" + (System.currentTimeMillis() - process4) + "ms)");
				} catch (OutOfMemoryError e) {
					// ignore
					buffer_OutputPixel = buffer_InputPixel;
					android.util.Log.i("PostTextActivity", "DMCSkewCorrection : Out of memory ! <= ignore! ");
				}
			} else {
				Log.v("PostTextActivity", "[ProcessSkew1] output buffer is null : ignore!");
				buffer_OutputPixel = buffer_InputPixel;
			}
		} else {
			buffer_OutputPixel = buffer_InputPixel;
		}
		
		if (buffer_OutputPixel == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] fail(2)");
			return 2;
		}
		
		process4 = System.currentTimeMillis();
		Log.v("PostTextActivity", "[process5 ++] imageWidth : " + detectedWidth + ", imageHeight : "
				+ detectedHeight);
		// Noise reduction runs on the same buffer that is then handed to the engine.
		OcrDNR.ProcessDNR(buffer_OutputPixel, detectedWidth, detectedHeight);
		Log.v("PostTextActivity", "[process5 --] (" + (System.currentTimeMillis() - process4) + "ms)");
		
		Log.i("PostTextActivity", "[getOCRWholeDataFromImage()] decoding success ");
		
		mOCR = SecMOCR.getInstance();
		if (mOCR == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] mOCR is null");
			return 2;
		}
		
		// load OCR recognition languages
		int languageSet[] = null;		
		// Loads the languages selected for the OCR engine.
		RecognitionLanguageSetting lLanguageSet = new RecognitionLanguageSetting(
				PostTextActivity.this);
		lLanguageSet.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
		languageSet = lLanguageSet.getEngineLanguageSelectedSet(
				RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR); // get selected languages
		
		// Test mode overwrites the first five slots, so the array must have at least five entries.
		if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE) {
			if (mAddedLang >= 0) {
				languageSet[0] = 16;
				languageSet[1] = mAddedLang; // override languageSet
				languageSet[2] = 0;
				languageSet[3] = 0;
				languageSet[4] = 0;
			} else {
				languageSet[0] = 16;
				languageSet[1] = 0; // override languageSet
				languageSet[2] = 0;
				languageSet[3] = 0;
				languageSet[4] = 0;
			}
		}
		SecMOCR.setRecognitionLanguage(languageSet);	
		// The recognition region covers the whole buffer; the last two arguments are the inclusive
		// right and bottom edges, width-1 and height-1.
		SecMOCR.setJPEGData(buffer_OutputPixel, detectedWidth, detectedHeight, 0, 0, detectedWidth - 1, detectedHeight - 1);

		process4 = System.currentTimeMillis();
		// Run, fetch and close happen in this order. The results stay in SecMOCR's static fields
		// after close and are copied below.
		mOCR.startRecognition(this.getApplicationContext());
		mOCR.getRecogResult();
		mOCR.MOCR_Close();
		Log.v("PostTextActivity", "recog1: (" + (System.currentTimeMillis() - process4) + "ms)");	
	
		// Array references are assigned, not copied, so these fields and SecMOCR's static fields
		// point at the same arrays.
		nNumberOfWholeWord = SecMOCR.mWholeWordNum;
		nNumberOfWholeOriginalWord = SecMOCR.mWholeOriginalWordNum;
		nWholeWordText = SecMOCR.mWholeWordText;
		nWholeWordPerLine = SecMOCR.mLinePerWordNum;
		nWholeWordType = SecMOCR.mWholeWordType;
		nNumberOfFoundLink = SecMOCR.mSpecialWordNum;
		nFoundWordType = SecMOCR.mSpecialWordType;
		nFoundWordText = SecMOCR.mSpecialWordText;
		nSelectedRecogWordRect = SecMOCR.mSpecialWordRect;
		
		// Each rectangle becomes four entries, left, top, right and bottom, the same layout that
		// handleIntentExtra reads back in groups of four.
		if (SecMOCR.mSpecialWordNum > 0) {
			nDirectLinkArray = new ArrayList<Integer>();
			for (int i = 0; i < SecMOCR.mSpecialWordNum; i++) {
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].left);
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].top);
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].right);
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].bottom);
			}			
		}
		
		nWholeOriginalWordText = SecMOCR.mWholeOriginalWordText;
		nWholeOriginalWordRect = SecMOCR.mWholeOriginalWordRect;
		nDetectedImageWidth = SecMOCR.mjpegWidth;
		nDetectedImageHeight = SecMOCR.mjpegHeight;	
		nWholeOriginalWordLineIndex = SecMOCR.mWholeOriginalWordLineIndex;
		nWholeOriginalWordBlockIndex = SecMOCR.mWholeOriginalWordBlockIndex;
		
		if (Feature.ADVANCED_TTS_LOCALE_OPTION) {
			mWholeWordLineLangIndex = SecMOCR.mWholeWordLang;
		}
		
		Log.v("PostTextActivity", "getOCRWholeDataFromImage-- : " + (System.currentTimeMillis() - startProcess) + "ms");
	
		// Outside test mode, no words and no QR code give result 1.
		if (!Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE && nNumberOfWholeOriginalWord == 0 && nDetectedQRCode == false) {
			return 1;
		}
		
		// for test => FOR DEBUG ONLY!
		if (Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
			nWholeWordValidChar = SecMOCR.mWholeOriginalWordValidChar;
			nWholeWordValidWord = SecMOCR.mWholeOriginalWordValidWord;
			nWholeWordValidForWord = SecMOCR.mWholeOriginalWordValidForWord;
			nWholeWordValidScore = SecMOCR.mWholeOriginalWordValidScore;
		}
		
		if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
			nWholeWordValid = SecMOCR.mWholeOriginalWordValid;
			nWholeWordResultCode = SecMOCR.mResultCode;
			nWholeWordResultScore = SecMOCR.mResultScore;
			nWholeOriginalCharConf = SecMOCR.mWholeOriginalCharConf;
			nWholeOriginalCharConfForInvlidChar = SecMOCR.mWholeOriginalCharConfForInvlidChar;
            nWholeOriginalWordIndexForCharConf = SecMOCR.mWholeOriginalWordIndexForCharConf;
		}

		return 0;
	}

	/**
	 * Writes the text to a .txt file whose path is OCRUtils.removeFileExtension of the image path.
	 * Paths shorter than four characters, or a null text, are only logged. In test mode an empty
	 * result is saved as a marker string. Synchronized on the activity like
	 * getOCRWholeDataFromImage.
	 */
	private synchronized void saveFileForDetectedText(String aGalleryFilePath, String getTextResult)
	{
		BufferedWriter out = null;
		
		if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE)
		{
			if((getTextResult == null)||(getTextResult.length() == 0))
			{
				getTextResult = "empty!!";
			}
		}
		
		if( aGalleryFilePath != null && aGalleryFilePath.length() >= 4 && getTextResult != null)
		{
			try
			{					
				String file_name = OCRUtils.removeFileExtension(aGalleryFilePath) + ".txt";
				Log.v("PostTextActivity", "SaveDetectedText : save detect text : " + file_name);
				out = new BufferedWriter(new FileWriter(file_name));
				out.write(getTextResult);				
			}
			catch(IOException e)
			{
				Log.v("PostTextActivity", "SaveDetectedText : error " + e);
			}
			finally{
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
		else
		{
			Log.v("PostTextActivity", "SaveDetectedText : Invalid param : path : " + aGalleryFilePath + ",result:" + getTextResult);
		}
	}

	/**
	 * Deletes every character outside the class in the pattern, which keeps the Hangul syllable
	 * block, ASCII letters and digits, whitespace and the other listed characters. Null or empty
	 * input gives an empty string.
	 */
	public String getTextRemovedSpecialChar(String originalStr)
	{
		if(originalStr!= null && originalStr.length() >= 1)
		{
		    String pattern = "[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]";
		    return originalStr.replaceAll(pattern, "");
		}
		Log.e("PostTextActivity", "getTextRemovedSpecialChar:originalStr is null");
		return "";
	}

	/**
	 * Opens the contact editor prefilled from the special words: the thumbnail as photo, up to
	 * three phone numbers and three emails, and the first name, job title, company, work address
	 * and website. Words from the n* arrays are used first. SecMOCR's static special words then
	 * fill what is still missing, skipping phone and email words whose rectangle overlaps one
	 * already chosen.
	 */
	public void savetoContactForDirectLink()
	{
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		int nFoundNumber = 0;
		int nFoundEmail = 0;		
		int nFoundPhone = -1;
		int nFoundMobile = -1;
		int nFoundFax = -1;
		boolean bFoundName = false;
		boolean bFoundDepartMent = false;
		boolean bFoundCompany = false;
		boolean bFoundAddress = false;
		boolean bFoundURL = false;
		Rect rFoundPhone = null;
		Rect rFoundMobile = null;
		Rect rFoundFax = null;
		Rect rFoundEmail1 = null;
		Rect rFoundEmail2 = null;
		Rect rFoundEmail3 = null;
		
		// load thumbnail
		Bitmap bitmapForContact = ThumbnailUtils.createImageThumbnail(nGalleryFilePath,  MediaStore.Images.Thumbnails.MINI_KIND);
		if(bitmapForContact != null)
		{
			int degree = ImageManager.getDegreeFromFilePath(mContentResolver, nGalleryFilePath);
			if(nImageDegree != -1) 
			{
				degree = nImageDegree;
			}

			if(degree != 0)
			{
				bitmapForContact = ImageManager.rotateBitmap(bitmapForContact, degree);	
			}
		}
		// The thumbnail is saved under a fixed name in the temp directory and registered with the
		// media database, so each call overwrites the previous file.
		String mThumbnailDirectory = ImageEncodeUtils.getImageTempDir(0);
		
		// create file for save to direct link
		String mThumbnailFileName = "OCRATCTemp.jpg";
		String mThumbnailPath = mThumbnailDirectory + "/" + mThumbnailFileName;
		
		GregorianCalendar calendar = new GregorianCalendar();
		long mPostTime = calendar.getTimeInMillis();
		ImageEncodeUtils.addImage(mThumbnailDirectory, mThumbnailFileName, mPostTime, bitmapForContact, null);			
		OCRUtils.addNewFileToDB(getApplicationContext(), mThumbnailPath);
		
		intent.putExtra("photomode", mThumbnailPath); // to save the image into the contact 
		
		// When the count does not match the rectangle array, no intent words are used at all; the
		// SecMOCR passes below still run.
		if((nNumberOfFoundLink > 0)&&((nSelectedRecogWordRect == null) || (nNumberOfFoundLink != nSelectedRecogWordRect.length)))
		{
			nNumberOfFoundLink = 0;
			Log.e("PostTextActivity", "save to contact : invaild param (wordRect length != link num)");
		}
		// First pass, by exact type. The first type-13 word fills the primary phone as mobile, the
		// first 11 the secondary as work, and the first 12 the third as work fax. nFoundNumber
		// counts every phone-type word, including ones that fill no slot.
		for(int i = 0; i<nNumberOfFoundLink;i++)
		{				
			int wordType = nFoundWordType[i];
			String wordText = nFoundWordText[i];		

			if((wordText!= null ))
			{		
				if((wordType == 11)||(wordType == 13)||(wordType == 12))
				{
					if((nFoundMobile == -1) && (wordType == 13))
					{
						nFoundMobile = i;
						rFoundMobile = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);
						intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					}
					else if((nFoundPhone == -1) && (wordType == 11))
					{
						nFoundPhone = i;
						rFoundPhone = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
						intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					}
					else if((nFoundFax == -1) && (wordType == 12))
					{
						nFoundFax = i;
						rFoundFax= nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
						intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
					}
					nFoundNumber++;
				}
			}
		}
		// first found
		if((nFoundMobile == -1 )||( nFoundPhone == -1 )||(nFoundFax == -1))
		{
			// Fill pass: phone words not used yet fill the empty slots in the order primary,
			// secondary, third, all typed work, whatever their own type. For example, with two
			// type-11 words, the first took the secondary slot above and the second takes the
			// primary here.
			for(int i = 0; i<nNumberOfFoundLink;i++)
			{		
				int wordType = nFoundWordType[i];
				String wordText = nFoundWordText[i];		
	
				if((wordText!= null ))
				{		
					if((wordType == 11)||(wordType == 13)||(wordType == 12))
					{
						if((nFoundMobile == i)||(nFoundPhone == i)||(nFoundFax == i)) continue;
						if(nFoundMobile == -1)
						{
							nFoundMobile = i;
							rFoundMobile = nSelectedRecogWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);
							intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
						}
						else
						{
							if(nFoundPhone == -1)
							{
								nFoundPhone = i;
								rFoundPhone = nSelectedRecogWordRect[i];
								intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
								intent.putExtra("secondary_phone_type",ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							}
							else
							{
								if(nFoundFax == -1)
								{
									nFoundFax = i;
									rFoundFax= nSelectedRecogWordRect[i];
									intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
									intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
								}
								// Once primary and secondary are filled, the next candidate fills
								// the third slot if it is empty, and the loop stops.
								break;
							}
						}
					}
				}
			}
		}
		// Takes up to three email words (type 15) in order, and the first website word (type 14)
		// as a data row.
		for(int i = 0; i<nNumberOfFoundLink;i++)
		{				
			int wordType = nFoundWordType[i];
			String wordText = nFoundWordText[i];		

			if((wordText!= null ))
			{				
				if(wordType == 15)
				{
					if(nFoundEmail == 0)
					{
						rFoundEmail1 = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.EMAIL, wordText);
						intent.putExtra("email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
						nFoundEmail++;
					}
					else if(nFoundEmail == 1)
					{
						rFoundEmail2 = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, wordText);
						intent.putExtra("secondary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
						nFoundEmail++;
					}
					else if(nFoundEmail == 2)
					{
						rFoundEmail3 = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, wordText);
						intent.putExtra("tertiary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
						nFoundEmail++;
					}
				}
				else if(wordType == 14)
				{
					if(!bFoundURL)
					{
				        ContentValues value = new ContentValues();  
				        value.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);  
				        value.put(ContactsContract.CommonDataKinds.Website.URL, wordText);  
				          
				        ArrayList<ContentValues> values = new ArrayList<ContentValues>();  
				        values.add(value);  
				        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, values); 
						bFoundURL = true;
					}
				}		
			}
		}
		// Passes over SecMOCR's static special words from the latest engine run in the process. A
		// phone word is taken only if its rectangle overlaps none of the phone rectangles already
		// chosen, which keeps the same word from being added twice.
		for(int i = 0; i<SecMOCR.mSpecialWordNum;i++)
		{				
			int wordType = SecMOCR.mSpecialWordType[i];
			String wordText = SecMOCR.mSpecialWordText[i];		

			if((wordText!= null )&&(wordType == 11 || wordType == 13 || wordType == 12))
			{
				if((nFoundMobile == -1 || nFoundPhone == -1 || nFoundFax == -1))
				{
					if(((rFoundMobile == null) || !Rect.intersects(rFoundMobile, SecMOCR.mSpecialWordRect[i])) &&
					   ((rFoundPhone == null) || !Rect.intersects(rFoundPhone, SecMOCR.mSpecialWordRect[i])) &&
					   ((rFoundFax == null) || !Rect.intersects(rFoundFax, SecMOCR.mSpecialWordRect[i])))
					{
					
						if((nFoundMobile == -1) && (wordType == 13))
						{
							nFoundMobile = i;
							rFoundMobile = SecMOCR.mSpecialWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);
							intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
						}
						else if((nFoundPhone == -1) && (wordType == 11))
						{
							nFoundPhone = i;
							rFoundPhone = SecMOCR.mSpecialWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
							intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
						}
						else if((nFoundFax == -1) && (wordType == 12))
						{
							nFoundFax = i;
							rFoundFax= SecMOCR.mSpecialWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
							intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
						}
						nFoundNumber++;					
					}
				}

			}
		}
		// second found
		if((nFoundMobile == -1 )||( nFoundPhone == -1 )||(nFoundFax == -1))
		{
			// Fills the phone slots that are still empty, in order, from non-overlapping SecMOCR
			// phone words, all typed work.
			for(int i = 0; i<SecMOCR.mSpecialWordNum;i++)
			{		
				int wordType = SecMOCR.mSpecialWordType[i];
				String wordText = SecMOCR.mSpecialWordText[i];		
	
				if((wordText!= null )&&(wordType == 11 || wordType == 13 || wordType == 12))
				{
					if((nFoundMobile == -1 || nFoundPhone == -1 || nFoundFax == -1))
					{
						if(((rFoundMobile == null) || !Rect.intersects(rFoundMobile, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundPhone == null) || !Rect.intersects(rFoundPhone, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundFax == null) || !Rect.intersects(rFoundFax, SecMOCR.mSpecialWordRect[i])))
						{
						
							if(nFoundMobile == -1)
							{
								nFoundMobile = i;
								intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);						
								intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							}
							else
							{
								if(nFoundPhone == -1)
								{
									nFoundPhone = i;
									intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
									intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
								}
								else
								{
									if(nFoundFax == -1)
									{
										intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
										intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		
		// Last pass over SecMOCR words. It adds non-overlapping emails up to three in total, and
		// the first name (0), job title (3), company (5), address (6, typed work) and website (14)
		// not already set.
		for(int i = 0; i<SecMOCR.mSpecialWordNum;i++)
		{				
			int wordType = SecMOCR.mSpecialWordType[i];
			String wordText = SecMOCR.mSpecialWordText[i];		

			if((wordText!= null ))
			{				
				if(wordType == 15)
				{
					if(nFoundEmail < 3)
					{
						if(((rFoundEmail1 == null) || !Rect.intersects(rFoundEmail1, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundEmail2 == null) || !Rect.intersects(rFoundEmail2, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundEmail3 == null) || !Rect.intersects(rFoundEmail3, SecMOCR.mSpecialWordRect[i])))
						{
							if(nFoundEmail == 0)
							{
								intent.putExtra(ContactsContract.Intents.Insert.EMAIL, wordText);
								intent.putExtra("email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								nFoundEmail++;
							}
							else if(nFoundEmail == 1)
							{
								intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, wordText);
								intent.putExtra("secondary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								nFoundEmail++;
							}
							else if(nFoundEmail == 2)
							{
								intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, wordText);
								intent.putExtra("tertiary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								nFoundEmail++;
							}
						}
					}
				}
				else if(wordType == 0)
				{
					if(!bFoundName)
					{
						intent.putExtra(ContactsContract.Intents.Insert.NAME, wordText);
						bFoundName = true;
					}
				}
				else if(wordType == 3)
				{
					if(!bFoundDepartMent)
					{
						intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, wordText);
						bFoundDepartMent = true;
					}
				}
				else if(wordType == 5)
				{
					if(!bFoundCompany)
					{
						intent.putExtra(ContactsContract.Intents.Insert.COMPANY, wordText);
						bFoundCompany = true;
					}
				}				
				else if(wordType == 6)
				{
					if(!bFoundAddress)
					{
						intent.putExtra(ContactsContract.Intents.Insert.POSTAL, wordText);
						intent.putExtra("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
						bFoundAddress = true;
					}
				}
				else if(wordType == 14)
				{
					if(!bFoundURL)
					{
				        ContentValues value = new ContentValues();  
				        value.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);  
				        value.put(ContactsContract.CommonDataKinds.Website.URL, wordText);  
				          
				        ArrayList<ContentValues> values = new ArrayList<ContentValues>();  
				        values.add(value);  
				        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, values); 						
						bFoundURL = true;
					}
				}
			}
		}
		
		// The editor opens only when at least one item was found; a name alone does not count.
		if( (nFoundNumber == 0 && nFoundEmail == 0 && !bFoundDepartMent && !bFoundCompany && !bFoundAddress && !bFoundURL))
		{
			Log.i("PostTextActivity", "savetoContact :  not found a item");
		}
		else
		{
			startActivity(intent);
		}

	}

	/**
	 * Dispatches on mPostTextMode. Modes 0 to 4 run recognition on the worker thread, and mode 5
	 * fills a contact editor and finishes. Every other mode, such as 7 and 8, builds the view from
	 * intent data and loads the thumbnail.
	 */
	private void onInitAfterLanguageSettings() 
	{
		PreferenceManager.getDefaultSharedPreferences( this );
		
		if((mPostTextMode == 1)||
		   (mPostTextMode == 0)||(mPostTextMode == 2))
		{
			getOCRWholeDataFromImageAsync(nGalleryFilePath, nImageDegree);
		}
		else if((mPostTextMode == 0))
		{
			getOCRWholeDataFromIntent(getIntent());
			initPostTextView();
			mPostTextLayout = (RelativeLayout) findViewById(R.id.postTextLayout);
			mGestureDetecor = new GestureDetector(this.getApplicationContext(), mGestureListener);
			mGestureDetecor.setOnDoubleTapListener(mGestureListener);	
		}
		else if((mPostTextMode == 5))
		{
			savetoContactForDirectLink();	
			finish();
		}
		else if((mPostTextMode == 4))
		{
			getOCRWholeDataFromImageAsync(nGalleryFilePath, nImageDegree);
		}
		else if((mPostTextMode == 3))
		{
			getOCRWholeDataFromImageAsync(nGalleryFilePath, nImageDegree);
		}
		else
		{
			initPostTextView();
			mPostTextLayout = (RelativeLayout) findViewById(R.id.postTextLayout);
			mGestureDetecor = new GestureDetector(this.getApplicationContext(), mGestureListener);
			mGestureDetecor.setOnDoubleTapListener(mGestureListener);
			  
			ImageLoadAsyncTask task = new ImageLoadAsyncTask();  
	        task.setOnImageLoadCompletedListener(this);  

	        // Execute the task with the specified parameters  
	        task.execute(nGalleryFilePath, String.valueOf(nImageDegree));       
		}
	}

    /**
     * Reports whether the image is at least as wide as it is tall after rotation; at 90 or 270
     * degrees the stored sizes are swapped. For example, a 3000x4000 file at 90 degrees counts as
     * 4000 wide, so landscape. A null path or a square image counts as landscape.
     */
    public boolean isLandscapeImage(String path, int degree)
    {
    	boolean ret = true;
    	if(path != null)
    	{
    		if(degree < 0) degree = 0;
    		
    		int size_result [] = {0,0};
        	OCRUtils.getImageSize(PostTextActivity.this, path, size_result);          	         	

        	int width, height;
    		if((degree == 90) || (degree == 270))
        	{
        		width = size_result[1];
        		height = size_result[0];
        	}
        	else
        	{
        		width = size_result[0];
        		height = size_result[1];
        	}

        	if(width >= height)
        	{
        		ret = true;
        	}
        	else
        	{
        		ret = false;
        	}          	              	
    	}
    	return ret;
    }

	/**
	 * Reads the launching intent, picks the thumbnail layout and decides mPostTextMode, then calls
	 * onInitAfterLanguageSettings, which starts the work for that mode.
	 */
	public void handleIntentExtra() {
		Intent intent = getIntent();
		// Marks recognition as pending, so the menu hides sharing and reading until a result
		// arrives.
		mResultOfGetDataFromImage = 1;
		mImageUri = intent.getData();
		nNumberOfWholeWord = intent.getIntExtra("WHOLE_WORD_NUM", 0);
		int gettext_mode = intent.getIntExtra("OCR_GETTEXT_MODE", -1);
		nWholeWordText = intent.getStringArrayExtra("WHOLE_WORD_TEXT");
		if (Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
			nWholeWordValidChar = intent.getStringExtra("WHOLE_WORD_VALID_CHAR");
			nWholeWordValidWord = intent.getStringExtra("WHOLE_WORD_VALID_WORD");
			nWholeWordValidForWord = intent.getBooleanArrayExtra("WHOLE_WORD_VALID_FOR_WORD");
			nWholeWordValidScore = intent.getIntArrayExtra("WHOLE_WORD_VALID_SCORE");
		}
		if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
			nWholeWordValid = intent.getBooleanArrayExtra("WHOLE_WORD_VALID");
			nWholeWordResultCode = intent.getIntExtra("WHOLE_WORD_RESULT_CODE", 0);
			nWholeWordResultScore = intent.getIntExtra("WHOLE_WORD_RESULT_SCORE", -1);
			nWholeOriginalCharConf = intent.getByteArrayExtra("WHOLE_ORIGINAL_CHAR_CONF");
			nWholeOriginalCharConfForInvlidChar = intent.getByteArrayExtra("WHOLE_ORIGINAL_CHAR_CONF_FOR_INVALID_CHAR");
			nWholeOriginalWordIndexForCharConf = intent.getIntArrayExtra("WHOLE_ORIGINAL_WORD_INDEX_FOR_CHAR_CONF");
		}
		nWholeWordPerLine = intent.getIntArrayExtra("WHOLE_WORD_LINE_PER_NUM");
		nWholeWordType = intent.getIntArrayExtra("WHOLE_WORD_TYPE");
		nGalleryFilePath = intent.getStringExtra("OCR_POSTTEXT_IMAGEPATH");
		int image_orient = intent.getIntExtra("IMAGE_ORIENT", -1);
		// IMAGE_ORIENT is an EXIF orientation code that ImageManager turns into degrees. Without
		// it, -1 means the rotation is read from the file later.
		if (image_orient != -1) {
			nImageDegree = ImageManager.changeExifOrientationToRealValue(image_orient);
		} else {
			nImageDegree = -1;
		}
		nGalleryThumbFilePath = intent.getStringExtra("OCR_GETTEXT_THUMB_IMAGEPATH");
		nHistoryFilePath = nGalleryThumbFilePath;
		m_nIDByTime = intent.getLongExtra("OCR_GETTEXT_IDBYTIME", -1L);
		m_bLoadImage = intent.getBooleanExtra("LOAD_IMAGE_MODE", false);
		if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE) {
			mAddedLang = intent.getIntExtra("OCR_ADD_LANG", -1);
		}
		nRecognizedText = intent.getStringExtra("OCR_GETTEXT_RECOGNIZED_TEXT");

		// Remote (http/https) images are not local files
		if (nGalleryFilePath != null
				&& (nGalleryFilePath.matches("(?i).*http://.*") || nGalleryFilePath.matches("(?i).*https://.*"))) {
			mIsLocalFilePath = false;
		}
		// The thumbnail view is chosen only once, by whether the rotated image is landscape, and a
		// click on it opens the image.
		if(mPostThumbImage == null) {
			if (isLandscapeImage(nGalleryFilePath,nImageDegree)) {
				((RelativeLayout) findViewById(R.id.thumb_image_land_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.thumb_image_port_layout)).setVisibility(View.GONE);
				mPostThumbImage = (ImageView) findViewById(R.id.thumb_image_land);
			} else {
				((RelativeLayout) findViewById(R.id.thumb_image_land_layout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.thumb_image_port_layout)).setVisibility(View.VISIBLE);
				mPostThumbImage = (ImageView) findViewById(R.id.thumb_image_port);
			}
			if (mPostThumbImage != null) {
				mPostThumbImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage();
					}
				});
			}
		}
		mTextWithNoLineFeed = intent.getBooleanExtra("TEXT_WITH_NO_LINE_FEED", false);
		nReturnMode = intent.getBooleanExtra("RETURN_MODE", false);
		nCropTextMode = intent.getBooleanExtra("GET_CROPTEXT_MODE", false);
		// Missing crop extras give -1, which getOCRWholeDataFromImage treats as no crop.
		mCropLeft = intent.getIntExtra("CROP_LEFT", -1);
		mCropTop = intent.getIntExtra("CROP_TOP", -1);
		mCropRight = intent.getIntExtra("CROP_RIGHT", -1);
		mCropBottom = intent.getIntExtra("CROP_BOTTOM", -1);
		nNumberOfFoundLink = intent.getIntExtra("SPECIAL_WORD_NUM", 0);
		nFoundWordType = intent.getIntArrayExtra("SPECIAL_WORD_TYPE");
		nFoundWordText = intent.getStringArrayExtra("SPECIAL_WORD_TEXT");
		nDirectLinkArray = intent.getIntegerArrayListExtra("SPECIAL_WORD_RECT");
		nSelectedRecogWordRect = null;
		// Rebuilds one Rect per four integers; for example, 8 integers give two rectangles. Fewer
		// than four leave the array null.
		if (nDirectLinkArray != null && (nDirectLinkArray.size() / 4 > 0)) {
			nSelectedRecogWordRect = new Rect[nDirectLinkArray.size() / 4];
			Log.i("PostTextActivity", "arrayList.size() : " + nDirectLinkArray.size());
			for (int i = 0; i < nDirectLinkArray.size(); i += 4) {
				nSelectedRecogWordRect[i/4] = new Rect(nDirectLinkArray.get(i), nDirectLinkArray.get(i+1),
													   nDirectLinkArray.get(i+2), nDirectLinkArray.get(i+3));
			}
		}
		// Modes 7 and 8 from OCR_GETTEXT_MODE take precedence, then GET_CROPTEXT_MODE gives 4.
		// Otherwise a gallery path with LOAD_IMAGE_MODE gives 2, and everything else gives 0.
		if (gettext_mode == 7) {
			mPostTextMode = 7;
		} else if (gettext_mode == 8) {
			mPostTextMode = 8;
		} else if (nCropTextMode) {
			mPostTextMode = 4;
		} else if (nGalleryFilePath != null) {
			if (m_bLoadImage) {
				mPostTextMode = 2;
			} else {
				mPostTextMode = 0;
			}
		} else {
			mPostTextMode = 0;
		}
		// Without an id from the intent the current time is used, so the history row gets a fresh
		// key.
		if (m_nIDByTime <= 0) {
			m_nIDByTime = System.currentTimeMillis();
		}
		nHistoryFilePath = nGalleryThumbFilePath;
		Log.i("PostTextActivity", "[OCR] PostText Mode : " + mPostTextMode + "Rect:" + "(" + mCropLeft + "," + mCropTop + ")-(" + mCropRight + "," + mCropBottom + ")");
		onInitAfterLanguageSettings();
	}

	/**
	 * Loads a finished recognition result from the intent instead of running the engine. It reads
	 * the word arrays, the rectangles as flattened integer lists, the QR data and the special
	 * words used for links and contacts.
	 */
	private void getOCRWholeDataFromIntent(Intent intent) {
		Log.i("PostTextActivity", "#### handleIntent Extra #S");
		mImageUri = intent.getData();
		nNumberOfWholeWord = intent.getIntExtra("WHOLE_WORD_NUM", 0);
		nNumberOfWholeOriginalWord = intent.getIntExtra("WHOLE_ORIGINAL_WORD_NUM", 0);
		nWholeWordText = intent.getStringArrayExtra("WHOLE_WORD_TEXT");
		nWholeOriginalWordText = intent.getStringArrayExtra("WHOLE_ORIGINAL_WORD_TEXT");
		nWholeOriginalWordLineIndex = intent.getIntArrayExtra("WHOLE_ORIGINAL_WORD_LINE_INDEX");
		nWholeOriginalWordBlockIndex = intent.getIntArrayExtra("WHOLE_ORIGINAL_WORD_BLOCK_INDEX");
		nWholeWordPerLine = intent.getIntArrayExtra("WHOLE_WORD_LINE_PER_NUM");
		nWholeWordType = intent.getIntArrayExtra("WHOLE_WORD_TYPE");
		nWholeWordInSpcial = intent.getBooleanArrayExtra("WHOLE_WORD_IN_SPECIAL");
		nPostViewMode = intent.getIntExtra("MODE", 0);
		nNumberOfFoundLink = intent.getIntExtra("SPECIAL_WORD_NUM", 0);
		nFoundWordType = intent.getIntArrayExtra("SPECIAL_WORD_TYPE");
		nFoundWordText = intent.getStringArrayExtra("SPECIAL_WORD_TEXT");
		nGalleryFilePath = intent.getStringExtra("FILE_PATH");
		nGalleryThumbFilePath = intent.getStringExtra("THUMB_FILE_PATH");
		if (Feature.ADVANCED_TTS_LOCALE_OPTION) {
			mWholeWordLineLangIndex = intent.getIntArrayExtra("WHOLE_WORD_LANG");
		}
		nDetectedQRCode = intent.getBooleanExtra("QRCODE_EXIST", false);
		if (nDetectedQRCode) {
			nQRCodeText = intent.getStringExtra("QRCODE_TEXT");
			ArrayList<Integer> rectQR = intent.getIntegerArrayListExtra("QRCODE_RECT");
			nQRCodeType = intent.getIntExtra("QRCODE_TYPE", -1);
			// The QR rectangle is built only from exactly four integers.
			if (rectQR != null && (rectQR.size() == 4)) {
				nQRCodeRect = new Rect(rectQR.get(0), rectQR.get(1), rectQR.get(2), rectQR.get(3));
			}
		}
		ArrayList<Integer> wholeWordArray = intent.getIntegerArrayListExtra("WHOLE_WORD_RECT");
		ArrayList<Integer> WholeOriginalWordArray = intent.getIntegerArrayListExtra("WHOLE_ORIGINAL_WORD_RECT");
		// Rectangles arrive as four integers each and are rebuilt in groups of four.
		if (wholeWordArray != null && (wholeWordArray.size() / 4 > 0)) {
			nWholeWordRect = new Rect[wholeWordArray.size() / 4];
			for (int i = 0; i < wholeWordArray.size(); i += 4) {
				nWholeWordRect[i/4] = new Rect(wholeWordArray.get(i), wholeWordArray.get(i+1),
						   wholeWordArray.get(i+2), wholeWordArray.get(i+3));
			}
		}
		if (WholeOriginalWordArray != null && (WholeOriginalWordArray.size() / 4 > 0)) {
			nWholeOriginalWordRect = new Rect[WholeOriginalWordArray.size() / 4];
			for (int i = 0; i < WholeOriginalWordArray.size(); i += 4) {
				nWholeOriginalWordRect[i/4] = new Rect(WholeOriginalWordArray.get(i), WholeOriginalWordArray.get(i+1),
						   WholeOriginalWordArray.get(i+2), WholeOriginalWordArray.get(i+3));
			}
		}
		nDetectedImageWidth = intent.getIntExtra("DETECTED_IMAGE_WIDTH", 0);
		nDetectedImageHeight = intent.getIntExtra("DETECTED_IMAGE_HEIGHT", 0);
		nDirectLinkArray = intent.getIntegerArrayListExtra("SPECIAL_WORD_RECT");

		// Treat recognized "SAMSUNG" words as additional special (linkable) words
		if (Feature.USE_CHECK_SAMSUNG_TEXT && (nPostViewMode != 0) && nWholeWordText != null && nWholeWordRect != null && nWholeWordInSpcial != null
				&& (nWholeWordText.length == nWholeWordRect.length) && (nWholeWordText.length == nWholeWordInSpcial.length)) {
			// Each unmarked match adds its rectangle to the link list and is marked, so it is not
			// added again.
			int numOfSamsung = 0;
			if (nDirectLinkArray == null ) {
				nDirectLinkArray = new ArrayList<Integer>();
			}
			for (int i = 0; i < nWholeWordText.length; i++) {
				if (nWholeWordInSpcial[i] == false && "SAMSUNG".equalsIgnoreCase(nWholeWordText[i])) {
					nDirectLinkArray.add(nWholeWordRect[i].left);
					nDirectLinkArray.add(nWholeWordRect[i].top);
					nDirectLinkArray.add(nWholeWordRect[i].right);
					nDirectLinkArray.add(nWholeWordRect[i].bottom);
					nWholeWordInSpcial[i] = true;
					numOfSamsung++;
				}
			}
			// Grows the special-word arrays by the number of matches. Old entries are copied when
			// both arrays have equal length, and the rest get type 14 and the fixed word. For
			// example, 2 old links plus 1 match give arrays of 3, with the new word at index 2.
			// Without old arrays, every slot gets the new word.
			if (numOfSamsung > 0) {
				int j = 0;
				nNumberOfFoundLink += numOfSamsung;
				int[] tempType = new int[nNumberOfFoundLink];
				String[] tempText = new String[nNumberOfFoundLink];

				if (nFoundWordType != null && nFoundWordText != null
						&& (nFoundWordType.length == nFoundWordText.length)) {
					for (j = 0; j < nFoundWordText.length; j++) {
						tempType[j] = nFoundWordType[j];
						tempText[j] = nFoundWordText[j];
					}
				}
				for( ; j < nNumberOfFoundLink; j++) {
					tempType[j] = 14;
					tempText[j] = new String("SAMSUNG");
				}
				nFoundWordType = tempType;
				nFoundWordText = tempText;
			}
		}
		// Rebuilt after the additions, so the rectangle array includes the added rectangles.
		if (nDirectLinkArray != null && (nDirectLinkArray.size() / 4 > 0)) {
			nSelectedRecogWordRect = new Rect[nDirectLinkArray.size() / 4];
			Log.i("PostTextActivity", "arrayList.size() : " + nDirectLinkArray.size());
			for (int i = 0; i < nDirectLinkArray.size(); i += 4) {
				nSelectedRecogWordRect[i/4] = new Rect(nDirectLinkArray.get(i), nDirectLinkArray.get(i+1),
						   nDirectLinkArray.get(i+2), nDirectLinkArray.get(i+3));
			}
		}
		Log.i("PostTextActivity", "#### handleIntent Extra #E");
	}

	private boolean isTextExist() {
		return mPostTextResult != null && mPostTextResult.length() > 0;
	}

	/**
	 * Crop mode shows no menu, and QR mode shows the action bar without menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mPostTextMode == 4) {
			return false;
		}else{
			if (mPostTextMode != 8) {
				getMenuInflater().inflate(R.menu.post_text_text_action_bar, menu);
			}
			if (mActionBar != null) {
				if(mPostTextMode == 7) {
					mActionBar.setTitle(R.string.posttext_menu_title_for_history);
				} else if (mPostTextMode == 8) {
					mActionBar.setTitle(R.string.posttext_menu_title_for_qrcode);
				} else if(mPostTextMode == 1) {
					mActionBar.setTitle(R.string.postview_menu_post_text);
				} else {
					mActionBar.setTitle(R.string.capture_result);
				}
			}
		}
		return true;
	}

	/**
	 * Every item starts hidden. Share and reading appear only outside edit mode, with a successful
	 * result that was not rejected (code 5 without a QR code). Reading is also hidden under
	 * TalkBack or when the view is empty. A missing item throws NullPointerException, which is
	 * logged.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mPostTextMode != 8) {
			try {
				menu.findItem(R.id.posttext_menu_close).setVisible(false);
				menu.findItem(R.id.posttext_menu_share).setVisible(false);
				menu.findItem(R.id.posttext_menu_edit_done).setVisible(false);
				menu.findItem(R.id.posttext_menu_tts).setVisible(false);
				if (!mIsPostTextEditMode
						&& (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED == false || nWholeWordResultCode != 5 || nDetectedQRCode)
						&& mResultOfGetDataFromImage == 0) {
					menu.findItem(R.id.posttext_menu_share).setVisible(true);
					menu.findItem(R.id.posttext_menu_tts).setVisible(true);
					if (Util.isTalkBackEnabled(PostTextActivity.this)) {
						menu.findItem(R.id.posttext_menu_tts).setVisible(false);
					} else {
						menu.findItem(R.id.posttext_menu_tts).setVisible(true);
					}
				}
				if(mPostTextView == null || mPostTextView.getText() == null
							|| mPostTextView.getText().toString() == null || mPostTextView.getText().toString().length() == 0) {
					menu.findItem(R.id.posttext_menu_tts).setVisible(false);
				}
			}catch (NullPointerException ne) {
				Log.e("PostTextActivity", "onPrepareOptionsMenu : " + ne);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up: reports a cancel, then goes back; if that throws, the activity just finishes.
		case android.R.id.home:
			sendResult(3);
			try {
				super.onBackPressed();
			}catch (IllegalStateException e) {
				Log.e("PostTextActivity", "onOptionsItemSelected() : super.onBackPressed : " + e);
				e.printStackTrace();
				super.finish();
			} catch(NullPointerException ne) {
				Log.e("PostTextActivity", "onOptionsItemSelected() super.onBackPressed : " + ne);
				ne.printStackTrace();
				super.finish();
			}
			cancelEditMode();
			break;
		case R.id.posttext_menu_close:
			cancelEditTextMode();
			break;
		// Shares the text currently in the view, which may include edits.
		case R.id.posttext_menu_share:
			if(mPostTextView != null) {
				mPostTextResult = mPostTextView.getText().toString();
				startDialogForSelectShareViaType(nGalleryThumbFilePath, mPostTextResult);
				cancelEditMode();
			}
			break;
		case R.id.posttext_menu_edit_done:
			doneEditTextMode();
			//clear points values.
			if (Feature.ADVANCED_TTS_LOCALE_OPTION) {
				// With the break points cleared, setLocaleForTTSByLine stops at row 0 and reads
				// the edited text in the device locale.
				for (int i = 0; i < nNumberOfWholeOriginalWord; i++) {
					BreakPointIndex[i][0] = -1;
					BreakPointIndex[i][1] = -1;
				}
			}
			break;
		// Logs the feature use, enables reading from the menu and starts it after 500 ms.
		case R.id.posttext_menu_tts:
			LoggingUtils.insertFeatureLog(this, 7207, -1);
			mIsTTSOptionMode = true;
			onTTSSpeakStartTimer(500);
			break;
		default:
			break;
		}
		return true;
	}

    /**
     * Builds the visible text from the current result and wires up the view. In order, it handles
     * the result text and code, the invalid-result or no-text case, the history row and the
     * optional debug text. Then come the coloring of low-confidence characters, links, the speech
     * start and the clipboard registration.
     */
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

        // Outside return mode the view gets the parsed text at once; a later setText replaces it
        // with the final string.
        if (!nReturnMode) {
            mTtsCount = 0;
            mPostTextResult = parseTextFromPostViewActivity(nWholeWordValid);
            mPostTextView.setText(mPostTextResult);
        }
        // History and QR modes show the passed text as it is and treat it as a success.
        if (mPostTextMode == 7 ||
            mPostTextMode == 8) {
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nPostTextResultCharConfList != null) {
                nPostTextResultCharConfList.clear();
            }
            mPostTextResult = nRecognizedText;
            getSentenceFromStringResult(nRecognizedText);
            mResultOfGetDataFromImage = 0;
        } else {
            mPostTextResult = parseTextFromPostViewActivity(nWholeWordValid);

            if (mPostTextResult == null || mPostTextResult.equals("")) { // none text
                mResultOfGetDataFromImage = 1;
            } else { // have text
                mResultOfGetDataFromImage = 0;
            }
        }

        // A rejected result shows only the QR text, if any, or nothing.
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
        // Under TalkBack the custom touch handling, for links and edit by touch, is not installed.
        boolean talkbackEnabled = Util.isTalkBackEnabled(this);
        if (talkbackEnabled) {
            mPostTextView.setOnTouchListener(null);
        } else {
            mPostTextView.setOnTouchListener(mPostTextViewTouchListener);
            mPostTextView.setOnClickListener(mPostTextViewClickListener);
        }

        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && nWholeWordResultCode == 5 && !nDetectedQRCode) {
            Log.e("PostTextActivity", "[OCR] initPostTextView : invalid result(score:"
                + nWholeWordResultScore + "), activity finish");
            // if thumnail file is created, try to remove it
            removeHistoryFile(nGalleryThumbFilePath);
            if (!Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
                showInvalidResultDialog();
            }
        } else {
            // No text: show a toast, delete the new thumbnail and finish after three seconds; the
            // rest of the setup is skipped.
            if (mResultOfGetDataFromImage != 0) {
                Log.e("PostTextActivity", "[OCR] initPostTextView : result=" + mResultOfGetDataFromImage + ", activity finish");
                Toast.makeText(this, R.string.ocr_no_text_recognised, Toast.LENGTH_SHORT).show();
                removeHistoryFile(nGalleryThumbFilePath);
                handleActivityFinish();
                return;
            }
            // Only modes 0, 1 and 2 add a history row here.
            if ((mPostTextMode == 0 || mPostTextMode == 2
                    || mPostTextMode == 1)) {
                addAllRecognisedToHistory(0, mPostTextResult, nGalleryThumbFilePath);
            }
        }

        // Debug only: appends the result code, the scores and per-word line, block and validity
        // tables to the shown text, with ten values per row in the per-word tables.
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
        // In test mode the final text is also saved next to the image.
        if (OCRUtils.isOCRTestMode(getApplicationContext())) {
            saveFileForDetectedText(nGalleryFilePath, mPostTextResult);
        }
        mPostTextView.setText(mPostTextResult);
        // Colors must be applied after setText. The colored text is then kept as the baseline for
        // cancel and change checks.
        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
            showInvalidCharBGColor();
            mPostTextSpannableResultOrigin = mPostTextView.getText();
        }

        // Setting the link mask and then setting the text again makes the view build links for web
        // addresses, emails and phone numbers.
        mPostTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
                | Linkify.PHONE_NUMBERS);

        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
            mPostTextView.setTextKeepState(mPostTextSpannableResultOrigin);
        } else {
            mPostTextResultOrigin = mPostTextResult;
            mPostTextView.setTextKeepState(mPostTextResult);
        }
        // The keyboard Done action leaves edit mode and refreshes the menu.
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

        // Automatic reading is scheduled in two seconds; the handler only starts it under TalkBack
        // or after the menu asked for it.
        if (mTts != null) {
            onTTSSpeakStartTimer(2000);
        }

        /* register clipboard */
        if (mClipboardManager != null) {
            // Registers the paste listener; onDestroy passes null with the same first argument to
            // remove it.
            mClipboardManager.filterClip(1, mPasteEvent);
        }
        // The view's own link clicks are off; the touch listener handles links instead.
        mPostTextView.setLinksClickable(false);

    }

    /**
     * Colors each character whose flag in nPostTextResultCharConfList is false with the invalid
     * color. A length mismatch is logged, and only the common prefix is colored.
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
     * Deletes the given thumbnail if it exists; null is ignored.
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
     * Keeps at most one pending finish and restarts its three-second delay.
     */
    private void handleActivityFinish() {
        if (mHandler != null && mHandler.hasMessages(HANDLER_ACTIVITY_FINISH)) {
            mHandler.removeMessages(HANDLER_ACTIVITY_FINISH);
        }
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(HANDLER_ACTIVITY_FINISH, 3000);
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
        // Passes the current mode and a one-entry list holding the path and rotation to
        // PostViewActivity.
        intent.putExtra("POST_MODE", 1);
        intent.putExtra("CAPTURE_MODE", 1);
        intent.putExtra("VIEW_MODE", 1);
        intent.putExtra("CREATE_DATE_TOKEN", mCreateDateToken);
        intent.putExtra("LAUNCH_MODE", mPostTextMode);
        // Any mode other than 0 counts as a loaded image.
        intent.putExtra("LOAD_IMAGE_MODE", mPostTextMode != 0);
        if (mMultiCaptureImageDataList != null) {
            mMultiCaptureImageDataList.clear();
            mMultiCaptureImageDataList.add(new MultiCaptureImageData(nGalleryFilePath, null, null, null,
                    nImageDegree));
            intent.putParcelableArrayListExtra("IMAGE_PATH", mMultiCaptureImageDataList);
        }
        startActivity(intent);
    }

    /**
     * Leaves edit mode, makes the edited text the new baseline for cancel and change checks, and
     * sets it again so links are rebuilt. With validity checking on, the baseline keeps its spans.
     */
    private void actionDone() {
        if (mPostTextView != null) {
            mIsPostTextEditMode = false;
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                mPostTextSpannableResultOrigin = mPostTextView.getText();
            } else {
                mPostTextResult = mPostTextView.getText().toString();
                mPostTextResultOrigin = mPostTextResult;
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

    /**
     * Leaves edit mode and puts the baseline text back into the view, discarding edits; links are
     * rebuilt by setText.
     */
    private void cancelEditMode() {
        hideKeypad();

        mIsPostTextEditMode = false;
        if (mPostTextView != null) {
            // set mode with linkify
            mPostTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
                    | Linkify.PHONE_NUMBERS);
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
     * Maps a link type (0 number, 1 email, 2 web, matching showLinkPopup's lists) and the chosen
     * row to an action code for DirectLinkPopUp.doLinkAction. For example, email row 2 gives 5.
     * Unknown input gives -1.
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
     * Shows the action list for a tapped link. The type picks the list, and unsupported types such
     * as 99 are only logged. Text and type are kept in fields for the click listener.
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
     * True only when the first foreground span over the character at offset has exactly the
     * invalid color. Null text or an offset outside the text gives false.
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

    /**
     * Returns the link type of the selected URL.
     *
     * @param selectedURL selected URL value
     */
    public int findLinkTypeFromSelectedURL(String selectedURL) {
        // Link type from the URL scheme: mailto: gives 1, tel: 0, http or https 2, and anything
        // else 99 (for example "geo:0,0"). The fixed word counts as web (2) when that check is
        // enabled. selectedURL must not be null.
        int i = 2;
        if (!Feature.USE_CHECK_SAMSUNG_TEXT || !"SAMSUNG".equalsIgnoreCase(selectedURL)) {
            if (selectedURL.startsWith("mailto:")) {
                i = 1;
            } else if (selectedURL.startsWith("tel:")) {
                i = 0;
            } else if (!selectedURL.startsWith("http://") && !selectedURL.startsWith("https://")) {
                i = 99;
            }
        }
        return i;
    }

    /**
     * Hide Keyboard method
     */
    public void hideKeypad() {
        // Needs both the input manager and the view, which onDestroy can clear.
        if (mImm != null && mPostTextView != null) {
            mImm.hideSoftInputFromWindow(mPostTextView.getWindowToken(), 0);
        }
    }

    /**
     * show Keyboard method
     */
    public void showKeypad(boolean bDelayShort) {
        Log.i("PostTextActivity", "showKeypad : " + bDelayShort);
        // Flag 2 is InputMethodManager.SHOW_FORCED.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mImm != null && mPostTextView != null) {
                    mImm.showSoftInput(mPostTextView, 2);
                }
            }
        }, (bDelayShort) ? 100 : 500);
    }

    /**
     * Builds the display text: the QR text line, then the valid words joined by spaces, with a
     * newline (or space) where the line index changes, then the number and bracket fixes. It fills
     * the per-character flag list in step with the text, plus the language break points when
     * ADVANCED_TTS_LOCALE_OPTION is set. It then re-splits the sentences, which resets mTtsCount.
     */
    public String parseTextFromPostViewActivity(boolean[] nWholeWordValid) {
        String text = "";
        int nBreakLangCode = -1;
        int nSpecifyLocaleId = 0;
        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
            if (nPostTextResultCharConfList != null) {
                nPostTextResultCharConfList.clear();
            }
        }
        // With line validity checking off, the passed flags are ignored and every word is kept.
        if (Feature.IS_CHECK_LINE_RECOG_VALID_POINT_ENABLED == false) {
            nWholeWordValid = null;
        }
        if (nQRCodeText != null) {
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                int lengthBefore = text.length();
                text = text + nQRCodeText + "\n";
                int addedLength = text.length() - lengthBefore;
                if (nPostTextResultCharConfList != null) {
                    for (int i = 0; i < addedLength; i++) {
                        nPostTextResultCharConfList.add(true);
                    }
                }
            } else {
                text = text + nQRCodeText + "\n";
            }
        }
        if (nWholeOriginalWordLineIndex != null && nWholeOriginalWordBlockIndex != null && nWholeOriginalWordText != null) {
            if (nNumberOfWholeOriginalWord > 0) {
                // Starts from the first word's line, so no newline comes before it.
                int nWholeOriginalWordLineIndexTemp = nWholeOriginalWordLineIndex[0];

                if (Feature.ADVANCED_TTS_LOCALE_OPTION) {
                    int indexes[][] = new int[nNumberOfWholeOriginalWord][2];
                    BreakPointIndex = indexes;
                    for (int i = 0; i < nNumberOfWholeOriginalWord; i++) {
                        BreakPointIndex[i][0] = -1;
                        BreakPointIndex[i][1] = -1;
                    }
                }
                for (int k = 0; k < nNumberOfWholeOriginalWord; k++) {
                    // A skipped word adds no text; the separator before it was already added by
                    // the previous word.
                    if (nWholeWordValid != null && nWholeWordValid[k] == false) {
                        continue;
                    }
                    if (nWholeOriginalWordLineIndex[k] != nWholeOriginalWordLineIndexTemp) {
                        // No line break at the very start, for example when leading words were
                        // skipped.
                        if (!text.equals("")) {
                            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                                int lengthBefore = text.length();
                                text = text + (mTextWithNoLineFeed ? " " : "\n");
                                int addedLength = text.length() - lengthBefore;
                                if (nPostTextResultCharConfList != null) {
                                    for (int i = 0; i < addedLength; i++) {
                                        nPostTextResultCharConfList.add(true);
                                    }
                                }
                            } else {
                                text = text + (mTextWithNoLineFeed ? " " : "\n");
                            }
                        }
                        nWholeOriginalWordLineIndexTemp = nWholeOriginalWordLineIndex[k];
                    }
                    // Records a break where the language changes, at the offset the text has after
                    // the same fixes. For example, if the first 20 fixed characters are one
                    // language and this word another, the next row becomes [20, this word's code].
                    if (Feature.ADVANCED_TTS_LOCALE_OPTION && nBreakLangCode != mWholeWordLineLangIndex[k]) {
                        String string = text;
                        string = fixRealNumbers(string);
                        string = fixBrackets(string);
                        int l = string.length();
                        BreakPointIndex[nSpecifyLocaleId][0] = l;
                        BreakPointIndex[nSpecifyLocaleId][1] = mWholeWordLineLangIndex[k];
                        nBreakLangCode = mWholeWordLineLangIndex[k];
                        ++nSpecifyLocaleId;
                    }

                    String sSeparator = "";

                    // A space follows each word except the last, unless the next word is a single
                    // . , ' or ;.
                    if (k < nWholeOriginalWordText.length - 1) {
                        String sNext = nWholeOriginalWordText[k + 1];

						if (isSpaceNeed(sNext))
							sSeparator = " ";
					}

					if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
						// Adds one flag per character of word k, read from its slice of the
						// confidence bytes, where a zero byte means the character is fine. The
						// word is appended before measuring, so only the separator counts as
						// added.
						int reStartIndex = nWholeOriginalWordIndexForCharConf[k];
						int reEndIndex = reStartIndex + nWholeOriginalWordText[k].length();
						if (nPostTextResultCharConfList != null) {
							for (int i = reStartIndex; i < reEndIndex; i++) {
								nPostTextResultCharConfList.add(
										nWholeOriginalCharConfForInvlidChar[i] == 0);
							}
						}
						text = text + nWholeOriginalWordText[k];
						int lengthBefore = text.length();
						text = text + sSeparator;
						int addedLength = text.length() - lengthBefore;
						if (nPostTextResultCharConfList != null) {
							for (int i = 0; i < addedLength; i++) {
								nPostTextResultCharConfList.add(true);
							}
						}
					} else {
						text = text + nWholeOriginalWordText[k] + sSeparator;
					}
				}
			}
			if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
				int lengthBefore = text.length();
				text = fixBrackets(fixRealNumbers(text));
				int addedLength = text.length() - lengthBefore;
				if (nPostTextResultCharConfList != null) {
					for (int i = 0; i < addedLength; i++) {
						nPostTextResultCharConfList.add(true);
					}
				}
			} else {
                text = fixBrackets(fixRealNumbers(text));
            }
            // The sentence lists are rebuilt on every call.
            getSentenceFromStringResult(text);
        } else {
            getSentenceFromStringResult(text);
        }
        return text;
    }

    /**
     * Decides whether a space goes before the next word: no for a single . , ' or ;, yes
     * otherwise, including for empty words.
     */
    private boolean isSpaceNeed(String sNext) {
        if (sNext.length() > 1 || sNext.length() == 0)
            return true;
        else {
            char cTest = sNext.charAt(0);
            return !(cTest == '.' || cTest == ',' || cTest == '\'' || cTest == ';');
        }
    }

	/**
	 * Removes the space in the pattern digit, '.', space, digit, so "3. 5" becomes "3.5". The
	 * bound keeps i+3 inside the string, and the scan continues over the shortened string.
	 */
	private String fixRealNumbers(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (i <= string.length() - "n. n".length()
					&& Character.isDigit(string.charAt(i))
					&& string.charAt(i + 1) == '.'
					&& string.charAt(i + 2) == ' '
					&& Character.isDigit(string.charAt(i + 3))) {
				string = string.substring(0, i + 2) + string.substring(i + 3);
			}
		}
		return string;
	}

	/**
	 * Removes the space after " ( " and the space before " ) ". For example, "a ( b ) c" becomes
	 * "a (b) c". The strict bound skips a pattern whose last space is the final character.
	 */
	private String fixBrackets(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (i < string.length() - " ( ".length()
					&& string.charAt(i) == ' '
					&& string.charAt(i + 1) == '('
					&& string.charAt(i + 2) == ' ') {
				string = string.substring(0, i + 2) + string.substring(i + 3);
			} else if (i < string.length() - " ) ".length()
					&& string.charAt(i) == ' '
					&& string.charAt(i + 1) == ')'
					&& string.charAt(i + 2) == ' ') {
				string = string.substring(0, i) + string.substring(i + 1);
			}
		}
		return string;
	}

    public String getAllDetectText() {
        String tempString = "";
        if (nWholeOriginalWordLineIndex == null || nWholeOriginalWordBlockIndex == null || nWholeOriginalWordText == null)
            return tempString;
        if (nNumberOfWholeOriginalWord > 0) {
            int nWholeOriginalWordLineIndexTemp = nWholeOriginalWordLineIndex[0];
            int nWholeOriginalWordBlockIndexTemp = nWholeOriginalWordBlockIndex[0];
            for (int k = 0; k < nNumberOfWholeOriginalWord; k++) {
                if (nWholeOriginalWordBlockIndex[k] != nWholeOriginalWordBlockIndexTemp) {
                    tempString = tempString + "\n";
                    nWholeOriginalWordBlockIndexTemp = nWholeOriginalWordBlockIndex[k];
                } else if (nWholeOriginalWordLineIndex[k] != nWholeOriginalWordLineIndexTemp) {
                    tempString = tempString + " ";
                    nWholeOriginalWordLineIndexTemp = nWholeOriginalWordLineIndex[k];
                }
                tempString = tempString + nWholeOriginalWordText[k] + " ";
            }
        }
        return tempString;
    }

	/**
	 * Returns the view's selected text. It needs a forward selection, since substring throws when
	 * the start is above the end or is -1.
	 */
	public String getSelectedText() {
		int startSelected = mPostTextView.getSelectionStart();
		int endSelected = mPostTextView.getSelectionEnd();

		String selectedText = mPostTextView.getText().toString()
				.substring(startSelected, endSelected);

		return selectedText;
	}

	/**
	 * The cancel result is set before super finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		sendResult(3);
		super.onBackPressed();

        onTTSForceStop();
	}

	/**
	 * Fullscreen in landscape and not in portrait. After 500 ms, once layout has changed, the view
	 * scrolls back to the sentence being read.
	 */
	@Override
	public void onConfigurationChanged(Configuration configure) {
		super.onConfigurationChanged(configure);

		invalidateOptionsMenu();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scroll();
			}
		}, 500);
	}

    /**
     * Crop mode: on success, returns the parsed text under "gettext_result" with RESULT_OK,
     * otherwise RESULT_CANCELED; finishes either way.
     */
    public void sendResultForGetCropText(int aResult) {
        switch (aResult) {
            case 0: {
                String sRecognisedText = parseTextFromPostViewActivity(nWholeWordValid);
                setResult(RESULT_OK, new Intent().putExtra("gettext_result", sRecognisedText));
                break;
            }
            default:
                setResult(RESULT_CANCELED);
                break;
        }
        finish();
    }

	/**
	 * Sets the activity result for a code from getOCRWholeDataFromImage, or 3 for a user cancel.
	 * Code 0 in return mode and code 4 finish at once; codes 1 and 2 finish after three seconds.
	 */
	public void sendResult(int aResult) {
    	switch (aResult) {
    		case 0 :
    		{
    			if (nReturnMode) {
    				// Return mode reads SecMOCR's static results directly.
    				if (SecMOCR.mWholeWordNum > 0) {
    					Intent sendResultIntent = new Intent();
    					int i, j;
    					int nWordsPerLine = 0;
    					int nLinePerWord = 0;

    					// words of all lines except the last one are skipped
    					for (j = 0, nWordsPerLine = 0; j < SecMOCR.mLinePerWordNum.length - 1; j++) {
    						nWordsPerLine += SecMOCR.mLinePerWordNum[j];
    					}

						StringBuilder sb = new StringBuilder();

    					// Example: line counts {3, 2} skip three words and then append words 3 and
    					// 4 with a space between them.
    					nLinePerWord = nWordsPerLine;
    					if (nLinePerWord < SecMOCR.mWholeWordText.length) {
    						sb.append(SecMOCR.mWholeWordText[nLinePerWord++]);
    					}
    					for (i = 1; i < SecMOCR.mLinePerWordNum[SecMOCR.mLinePerWordNum.length - 1]
    							&& nLinePerWord < SecMOCR.mWholeWordText.length; i++) {
    						sb.append(" ");
    						sb.append(SecMOCR.mWholeWordText[nLinePerWord++]);
    					}

						// If the last line equals the last special word, ignoring case, that
						// word's type and text are returned; otherwise type 0 and the line.
						if (SecMOCR.mSpecialWordNum > 0 && sb.toString().equalsIgnoreCase(SecMOCR.mSpecialWordText[SecMOCR.mSpecialWordNum - 1])) {
							sendResultIntent.putExtra("type", SecMOCR.mSpecialWordType[SecMOCR.mSpecialWordNum - 1]);
							sendResultIntent.putExtra("text", SecMOCR.mSpecialWordText[SecMOCR.mSpecialWordNum - 1]);
						} else {
							sendResultIntent.putExtra("type", 0);
							sendResultIntent.putExtra("text", sb.toString());
						}

						setResult(RESULT_OK, sendResultIntent);
					} else {
						// No words in return mode: cancel with code 1.
						setResult(RESULT_CANCELED, new Intent().putExtra("gettext_result", 1));
					}
    				finish();
    			} else {
    				// Success outside return mode sets RESULT_OK without finishing.
    				setResult(RESULT_OK);
    			}
    			break;
    		}
    		case 1 :
			case 2 :
			{
				setResult(RESULT_CANCELED, new Intent().putExtra("gettext_result", aResult));
				removeHistoryFile(nGalleryThumbFilePath);
				handleActivityFinish();
				// Modes 0 to 2 show this toast themselves after sending the result.
				if (!nReturnMode
						&& (mPostTextMode != 1 && mPostTextMode != 2 && mPostTextMode != 0)
						&& mIsCancelRecognising == false) {
					Toast.makeText(this, R.string.ocr_no_text_recognised, Toast.LENGTH_SHORT).show();
				}
				break;
    		}
	    	case 3 :
	    	{
	    		// Mode 1 leaves the result unchanged on cancel.
	    		if (mPostTextMode != 1) {
	    			setResult(RESULT_CANCELED, new Intent().putExtra("gettext_result", aResult));
	    		}
	    		break;
	    	}
	    	// Too-large image: cancel with code 4 and finish at once.
	    	case 4 : {
				setResult(RESULT_CANCELED, new Intent().putExtra("gettext_result", aResult));
				finish();
				break;
			}
	    	default :
	    		break;
    	}
    }

	/**
	 * Enters edit mode with the cursor at the end.
	 */
	private boolean setEditTextToEditMode() {
		return setEditTextToEditMode(-1);
	}

	/**
	 * Enters edit mode: swaps the title for save and cancel buttons, stops reading, makes the view
	 * focusable and refreshes the menu. With validity checking on, it also sets the normal color,
	 * installs the watcher once and puts the cursor at aSelectIndex when that lies inside the
	 * text, else at the end.
	 */
	private boolean setEditTextToEditMode(int aSelectIndex) {
		boolean setEditModeDone = false;
		if (mPostTextView != null) {
			View customActionBarView = null;
			LayoutInflater inflater = (LayoutInflater) getActionBar()
					.getThemedContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			customActionBarView = inflater.inflate(
					R.layout.actionbar_custom_view_save_cancel, null);
			if (mActionBar != null) {
				mActionBar
						.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
								ActionBar.DISPLAY_SHOW_CUSTOM
										| ActionBar.DISPLAY_SHOW_HOME
										| ActionBar.DISPLAY_SHOW_TITLE);
				mActionBar.setCustomView(customActionBarView,
						new ActionBar.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

				customActionBarView.findViewById(R.id.actionbar_save)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								doneEditTextMode();
							}
						});
				customActionBarView.findViewById(R.id.actionbar_cancel)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								cancelEditTextMode();
							}
						});
				mActionBar.setDisplayHomeAsUpEnabled(false);
			}

            onTTSForceStop();

			mPostTextView.setFocusableInTouchMode(true);
			mIsPostTextEditMode = true;
			invalidateOptionsMenu();
			if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
				if (m_baddedTextChangedListener == false) {
					mPostTextView.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							mTextChanedStart = start;
							mTextChanedBefore = before;
							mTextChanedCount = count;
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void afterTextChanged(Editable s) {
							// Inserted text (more characters added than removed) gets the normal
							// color, so it no longer looks low confidence.
							if (mIsPostTextEditMode && mTextChanedCount > mTextChanedBefore) {
								// Change pasted word's color
								s.setSpan(new ForegroundColorSpan(NORMAL_FG_COLOR), mTextChanedStart, mTextChanedStart + mTextChanedCount,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							}

							// Text over 10000 characters is cut to 10000, and the cursor is kept
							// where possible. For example, a cursor at 10020 moves to 10000.
							if (mPostTextView != null && mPostTextView.getText().length() > 10000) {
								int currIndex = mPostTextView.getSelectionEnd();
								mPostTextView.setText(mPostTextView.getText().subSequence(0, 10000));
								if (currIndex < 10000)
									mPostTextView.setSelection(currIndex);
								else
									mPostTextView.setSelection(10000);

								Toast.makeText(PostTextActivity.this, R.string.ocr_maximum_number_of_characters_exceeded, Toast.LENGTH_SHORT).show();
							}
						}
					});
					m_baddedTextChangedListener = true;
				}
				// Sets the base color; the red spans on low-confidence characters stay in place.
				mPostTextView.setTextColor(NORMAL_FG_COLOR);
				if (aSelectIndex != -1 && aSelectIndex < mPostTextView.length()) {
					mPostTextView.setSelection(aSelectIndex);
				} else {
					mPostTextView.setSelection(mPostTextView.length());
				}
			} else {
				mPostTextView.setSelection(mPostTextView.length());
			}
			setEditModeDone = true;
		}
		return setEditModeDone;
	}

	/**
	 * Asks whether to share the image, the text or both. The chosen row is remembered and
	 * preselected next time, and the cancel button only closes the dialog.
	 */
	private void startDialogForSelectShareViaType(final String imagePath, final String sharedText) {
		String[] items = new String[] {getString(R.string.ocr_image), getString(R.string.ocr_text), getString(R.string.ocr_image) + " + " + getString(R.string.ocr_text)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);
		builder.setTitle(R.string.ocr_share);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTempViewByIndex = which;
				mViewByIndex = mTempViewByIndex;
				LoggingUtils.insertFeatureLog(PostTextActivity.this, 7212, 7320);
				switch (mViewByIndex) {
					case 0:
						ShareUtils.showSharePopup(PostTextActivity.this, null, imagePath);
						dialog.dismiss();
						break;
					case 1:
						ShareUtils.showSharePopup(PostTextActivity.this, sharedText, null);
						dialog.dismiss();
						break;
					case 2:
						ShareUtils.showShareAllPopup(PostTextActivity.this, sharedText, imagePath);
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		};
		builder.setSingleChoiceItems(items, mViewByIndex, listener);
		builder.setNegativeButton(R.string.ocr_cancel, null);
		builder.show();
	}

	/**
	 * Back in edit mode: with changes, asks whether to discard or save; without changes, leaves
	 * edit mode. Either way the key is consumed. Outside edit mode, it reports a cancel and lets
	 * the default handling go back.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// handle when back key is pressed
				if (mIsPostTextEditMode) {
					if (isChangedEditText()) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PostTextActivity.this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
								.setTitle(R.string.ocr_discard_edit_text_title)
								.setMessage(R.string.ocr_discard_edit_text_msg)
								.setNeutralButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
						dialogBuilder.setNegativeButton(R.string.ocr_discard,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
										cancelEditTextMode();
									}
								});
						dialogBuilder.setPositiveButton(R.string.ocr_save,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
										doneEditTextMode();
									}
								});
						dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
						dialogBuilder.show();
					} else {
						cancelEditTextMode();
					}
					return true;
				}
				sendResult(3);

				cancelEditMode();
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * State 1 ends the processing loop and plays the completion cue at once. State 0 schedules the
	 * next processing cue one second later, plus one more second for the first cue under TalkBack,
	 * but only while recognition is running.
	 */
	private void playOCRDetectingSound(int aState) {
		if (OCRSoundHandler != null) {
			long delay = 0;
			if (aState == 1) {
				if (OCRSoundHandler.hasMessages(OCR_SOUND_PROCESSING)) {
					OCRSoundHandler.removeMessages(OCR_SOUND_PROCESSING);
				}
				OCRSoundHandler.sendEmptyMessageDelayed(OCR_SOUND_COMPLETE, 0);
				return;
			} else if (!mCaptureRecogSoundState) {
				Log.e("PostTextActivity",
						"[OCR] playOCRDetectingSound : recog sound state:" + mCaptureRecogSoundState + ", ignore");
				return;
			}

			final boolean isTalkBackOn = Util.isTalkBackEnabled(this);
			if (isTalkBackOn && loopingSound == 0) delay = 1000;
			else delay = 0;

			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (OCRSoundHandler == null)
						return;
					// The handler plays the cue and calls back here with state 0, so the cue
					// repeats about once a second until the state flag clears.
					OCRSoundHandler.sendEmptyMessageDelayed(OCR_SOUND_PROCESSING, 1000);
				}
			}, delay);

			loopingSound++;
		}
	}

	/**
	 * The state flag is set before the first sound call, which would otherwise be ignored. The
	 * progress dialog is started through the handler.
	 */
	private void showCaptureProgressTimer() {
		mCaptureRecogSoundState = true;

		Message msg = Message.obtain();
		msg.what = START_RECOGTEXT_TIMER_EXPIRED;
		if (mMainHandler != null) mMainHandler.sendMessageDelayed(msg, 0);

		playOCRDetectingSound(0);
	}

	/**
	 * Posts the stop message that sends the result, ends the sound loop with the completion cue,
	 * then clears the state flag. It is also called from the worker thread, so its UI work goes
	 * through handlers.
	 */
	private void hideCaptureProgressTimer() {
		Message msg = Message.obtain();
		msg.what = STOP_RECOGTEXT_TIMER_EXPIRED;
		if (mMainHandler != null) mMainHandler.sendMessageDelayed(msg, 0);
		playOCRDetectingSound(1);

		mCaptureRecogSoundState = false;
	}

    /**
     * Joins the worker on the calling thread, so it blocks until recognition returns. The waiting
     * flag is set only after a successful join.
     */
    public void waitForRecognizeThread() {
        if(mRecognitionThread != null) {
            try {
                mRecognitionThread.join();
                mRecognitionThreadIsWaiting = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops this activity's references to the recognition arrays; SecMOCR's static fields still
     * hold theirs.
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

    /**
     * Initializes the shared adapter and opens it; a null adapter is only logged.
     */
    private void initHistoryDB() {
        HistoryDbAdapter.initializeInstance(this);
        mHistoryDB = HistoryDbAdapter.getInstance();

        if (mHistoryDB != null) mHistoryDB.open();
        else Log.e("PostTextActivity", "mHistoryDB is null");
    }

    /**
     * Three simultaneous streams on the system stream. Sample 0 is the processing cue and sample 1
     * the completion cue.
     */
    private void initRecognitionSound() {
        Log.v("PostTextActivity", "[OCR] Initialize Recognition Sound");
        mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM,0);
        mSoundPoolId[0] = mSoundPool.load(getBaseContext(), R.raw.ocr_processing, 0);
        mSoundPoolId[1] = mSoundPool.load(getBaseContext(), R.raw.ocr_complete, 0);
    }

    /**
     * Plays a cue unless the pool is gone or a phone or VoIP call is active; a loop of 0 plays it
     * once.
     */
    private void playRecognitionSound(int Sound, int loop){
    	if( mSoundPool == null){
    		Log.e("PostTextActivity", "[OCR] playCameraSound - mSoundPool is null");
    		return;
    	}
    	
    	if(checkCameraStartCondition_Call() || checkCameraStartCondition_VoIPCall()){
    		Log.e("PostTextActivity", "Sound shouldn't be occurred during call");
    		return;
    	}
    	
        mStreamVolume = 15.0f;
        mStreamId[Sound] = mSoundPool.play(mSoundPoolId[Sound], mStreamVolume, mStreamVolume, 0, loop, 1.0f);
    }

    /**
     * True while ringing or off hook; false when the telephony service is missing.
     */
    public boolean checkCameraStartCondition_Call( ) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if ( tm == null ) {
            return false;
        }
        //noinspection deprecation
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING || tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            return true;
        }
        return false;
    }

    /**
     * True while VoIP is not idle.
     */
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
     * Splits the text into sentences for reading. Newlines become spaces one for one, so offsets
     * match the view text. A sentence ends at a terminator chosen by isSentenceFinish or at the
     * last character, and addCharsOnEnd decides how many characters from the terminator it keeps.
     * For example, "Hi there. Ok." gives "Hi there." at [0, 9) and "Ok." at [10, 13).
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
                    // At the last character the exclusive end is moved past it, so that character
                    // is included.
                    if (endNo == s_length - 1) endNo += 1;
                    mStringResultByComma.add(s.substring(startNo, endNo));
                    mStartStringResultByComma.add(startNo);
                    mEndStringResultByComma.add(endNo);
                } else Log.e("PostTextActivity", "getSentence : Error2 : (" + startNo + "~" + endNo + "):" + s);
                startNo = i + 2;    // 마침표와 공백 두개를 추가해서
            }
        }

        Log.i("PostTextActivity", "readByComma / stringResultByComma size : " + mStringResultByComma.size());
    }

    /**
     * Returns how far the sentence's exclusive end lies past the terminator at position. It is 1
     * when a space follows, keeping only the terminator, and 2 when a quote or ')' follows,
     * keeping the terminator and that mark; otherwise it is 0. For example, at the '.' in "a.) b"
     * it returns 2.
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
     * A sentence ends at '.', '?', '!' or the ideographic full stop followed by a space, quote or
     * ')', but never within the first two characters. The patterns append the terminator to a
     * regex; for '.', a terminator after whitespace plus one or two word characters, such as " J."
     * or " Mr.", does not end a sentence.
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

	/**
	 * Schedules the start of automatic reading, replacing any pending start; nothing happens while
	 * paused.
	 */
	private void onTTSSpeakStartTimer( int delayTime ) {
		Log.v("PostTextActivity", "onTTSSpeakStartTimer(" + delayTime + ")");
		if( mIsPause ) {
			Log.v("PostTextActivity", "onTTSSpeakStartTimer:pause state => skip");
			return;
		}
		Message msg = Message.obtain();
		msg.what = TTS_SPEAK_START_EXPIRED;
		if( mMainHandler != null ) {
			mMainHandler.removeMessages(TTS_SPEAK_START_EXPIRED);
			mMainHandler.sendMessageDelayed( msg,  delayTime);
		}
	}

    /**
     * Schedules the next sentence after the inter-sentence delay, replacing any pending one.
     */
    private void onTTSSpeakCurrTimer() {

        Log.v("PostTextActivity", "onTTSSpeakCurrTimer()");

		if( mIsPause ) {
			Log.v("PostTextActivity", "onTTSSpeakCurrTimer:pause state => skip");
			return;
		}
		
        Message msg = Message.obtain();
        if ((msg != null) && (mMainHandler != null)) {
            msg.what = TTS_SPEAK_CURR_EXPIRED;
            mMainHandler.removeMessages(TTS_SPEAK_CURR_EXPIRED);
            mMainHandler.sendMessageDelayed(msg, TTS_SPEAK_CURR_DELAY_TIME);

        } else {
            Log.e("PostTextActivity", "onTTSSpeakCurrTimer():msg or mMainHandler is null");
        }
    }

    /**
     * Schedules the end-of-reading step at once.
     */
    private void onTTSCompleteTimer() {

        Log.v("PostTextActivity", "onTTSCompleteTimer()");

		if( mIsPause ) {
			Log.v("PostTextActivity", "onTTSCompleteTimer:pause state => skip");
			return;
		}

        Message msg = Message.obtain();
        if ((msg != null) && (mMainHandler != null)){
            msg.what = TTS_SPEAK_COMPLETE_EXPIRED;
            mMainHandler.removeMessages(TTS_SPEAK_COMPLETE_EXPIRED);
            mMainHandler.sendMessageDelayed(msg, 0);
        } else {
            Log.e("PostTextActivity", "onTTSCompleteTimer():msg or mMainHandler is null");
        }
    }

    /**
     * Schedules a check one second later. MainHandler then repeats the current sentence if the
     * engine runs but is not speaking, and otherwise checks again.
     */
    private void onCheckTTSStateTimer() {
		if( mIsPause ) {
			Log.v("PostTextActivity", "onCheckTTSStateTimer:pause state => skip");
			return;
		}
        Message msg = Message.obtain();
        if ((msg != null) && (mMainHandler != null)){
            msg.what = TTS_SPEAK_CHECK_STATE;
            mMainHandler.removeMessages(TTS_SPEAK_CHECK_STATE);
            mMainHandler.sendMessageDelayed(msg, 1000);
        } else {
            Log.e("PostTextActivity", "onCheckTTSStateTimer():msg or mMainHandler is null");
        }
    }

    /**
     * Cancels all four speech messages.
     */
    private void removeTTSAllTimer() {
        Log.v("PostTextActivity", "removeTTSAllTimer");
        if( mMainHandler != null ) {
            mMainHandler.removeMessages(TTS_SPEAK_START_EXPIRED);
            mMainHandler.removeMessages(TTS_SPEAK_CURR_EXPIRED);
            mMainHandler.removeMessages(TTS_SPEAK_CHECK_STATE);
            mMainHandler.removeMessages(TTS_SPEAK_COMPLETE_EXPIRED);
        }
    }

    /**
     * In TTS mode 0 only the view's reading state is updated on start, error and done; other modes
     * use the sentence chain in onDoneTts.
     */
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
     * Chains the sentences. While sentences remain, mTtsCount moves on and the next one is spoken
     * after the delay; when the last one is done, reading completes. In mode 2 the chain continues
     * only while the view reports initial reading. A count above the total, as set by
     * stopAutoReading, ends it. For example, with 3 sentences a finish at count 2 moves to 3, and
     * a finish at 3 completes.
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

    /**
     * Speaks sentence mTtsCount-1, in a locale per line or the device locale, and starts the
     * one-second state check. It then highlights and scrolls to that sentence; an offset error
     * cancels reading.
     */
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

    /**
     * Ends reading and clears the menu-reading flag, so automatic reading is off again until
     * requested.
     */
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

    /**
     * Moves the single highlight to the current sentence, clamping offsets to the current text
     * length, which may have changed. For example, a sentence [90, 120) in a 100-character text is
     * highlighted from 90 to 100.
     */
    private void colorText(){

        if(mStartStringResultByComma == null || mEndStringResultByComma == null || mPostTextView == null || mHighlightColorSpan == null )return;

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
     * Sentence lists used by the text view; each split replaces them rather than clearing them.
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

    /**
     * Pushes mTtsCount past the last sentence, so onDoneTts stops the chain.
     */
    public void stopAutoReading(){
        if(mStartStringResultByComma == null) {
            Log.e("PostTextActivity", "stopAutoReading : StringResult is null");
        } else {
            mTtsCount = mStartStringResultByComma.size()+1 ;
        }
    }

    /**
     * Stops speaking and lets the screen turn off again.
     */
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

    /**
     * Speaks the whole text at once in the device locale.
     */
    public void readAllText(){

        String text = mPostTextView.getText().toString();
        mTts.speak(getResources().getConfiguration().locale, text);
    }

    /**
     * Starts reading at sentence sentenceNo (zero-based) and sets mTtsCount to sentenceNo + 1 for
     * the chain in onDoneTts. Starting from the first sentence keeps the screen on until onPause
     * or stopReadNow. Out-of-range numbers are only logged.
     */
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
            mTtsCount = sentenceNo + 1;
            if(sentenceNo == 0) {
				Window win = getWindow();
				if( win != null ) {
					win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
            }
        }
    }

    /**
     * Same scroll computation as scroll, for a character offset; cursor must lie within the text.
     */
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

    /**
     * Performs action 64, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, on the layout root.
     */
    public void clearAccessiblityFocusById() {
        findViewById(R.id.postTextLayout).performAccessibilityAction(64,null);
    }

    /**
     * True only in edit mode when the view text differs from the baseline; a null during the
     * compare counts as unchanged.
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
        // In edit mode, restores the baseline and the normal title for the mode. Outside edit mode
        // it acts as back: it reports a cancel, goes back and finishes.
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

    /**
     * Saves an edit. It re-splits the sentences from the edited text before actionDone sets that
     * text as the baseline, then overwrites the history row for m_nIDByTime and restores the
     * title.
     */
    private void doneEditTextMode() {
        LoggingUtils.insertFeatureLog(this, 7209, -1);
        if (mPostTextView != null) {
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

    /**
     * Main-thread handler for recognition progress and the speech timers.
     */
    private class MainHandler extends Handler {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            Log.v("PostTextActivity", "[OCR] handleMessage :: msg.what = " + msg.what);
            switch (msg.what) {
                case OCRRecogManager.RECOGNITION_FINISHED:
                    hideCaptureProgressTimer();
                    return;
                case START_RECOGTEXT_TIMER_EXPIRED:
                    if (mProgressBar != null) {
                        mProgressBar.onStart();
                        return;
                    }
                    return;
                // Recognition done: stop the progress dialog and act on the result. Modes 0 to 2
                // send the result; on failure they toast (unless cancelled), delete the thumbnail
                // and finish in three seconds. Mode 4 returns the text and finishes, and mode 3
                // only sends the result. Test mode saves the text and finishes; otherwise the text
                // view is built.
                case STOP_RECOGTEXT_TIMER_EXPIRED: {
                    if (mProgressBar != null) {
                        mProgressBar.onStop();
                    }
                    if (mPostTextMode == 0 || mPostTextMode == 1 || mPostTextMode == 2) {
                        sendResult(mResultOfGetDataFromImage);
                        if (mResultOfGetDataFromImage != 0) {
                            Log.i("PostTextActivity", "[OCR] PostTextMode : result =  " + mResultOfGetDataFromImage);
                            if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE && mResultOfGetDataFromImage == 1) {
                                Log.e("PostTextActivity", "[OCR] PostTextMode(test mode) : NO TEXT !! <=" + nGalleryFilePath);
                                saveFileForDetectedText(nGalleryFilePath, "<NO TEXT>");
                                Intent in = new Intent();
                                in.putExtra("RECOG_RESULT", 0);
                                in.putExtra("RECOG_TEXT", "no text !!");
                                Log.v("PostTextActivity", "[OCR] replyRecogResult XXXX : result : " + 0 + ", recognized text : " + "no text !!");
                                setResult(RESULT_OK, in);
                                handleActivityFinish();
                                return;
                            } else if (mIsCancelRecognising) {
                                mIsCancelRecognising = false;
                            } else {
                                Toast.makeText(PostTextActivity.this, R.string.ocr_no_text_recognised, 0).show();
                            }
                            removeHistoryFile(nGalleryThumbFilePath);
                            handleActivityFinish();
                            return;
                        }
                    } else if (mPostTextMode == 4) {
                        sendResultForGetCropText(mResultOfGetDataFromImage);
                        return;
                    } else if (mPostTextMode == 3) {
                        sendResult(mResultOfGetDataFromImage);
                    }
                    if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE) {
                        mPostTextResult = parseTextFromPostViewActivity(nWholeWordValid);
                        saveFileForDetectedText(nGalleryFilePath, mPostTextResult);
                        Intent in = new Intent();
                        in.putExtra("RECOG_RESULT", 0);
                        in.putExtra("RECOG_TEXT", mPostTextResult);
                        Log.e("PostTextActivity", "[OCR] replyRecogResult : file: " + nGalleryFilePath + ", result: " + 0 + ", recognized text : " + mPostTextResult);
                        setResult(RESULT_OK, in);
                        handleActivityFinish();
                        return;
                    }
                    invalidateOptionsMenu();
                    initPostTextView();
                    mPostTextLayout = (RelativeLayout) findViewById(R.id.postTextLayout);
                    mGestureDetecor = new GestureDetector(PostTextActivity.this.getApplicationContext(), mGestureListener);
                    mGestureDetecor.setOnDoubleTapListener(mGestureListener);
                    return;
                }
                // Starts automatic reading only with window focus, not paused, with a speech
                // engine and a text view, and only under TalkBack or after the menu requested it.
                case TTS_SPEAK_START_EXPIRED: {
                    boolean isUseTTSTalkBack = Util.isTalkBackEnabled(PostTextActivity.this);
                    if (!mWindowFocusState || mIsPause || mTts == null || mPostTextView == null || (!isUseTTSTalkBack && !mIsTTSOptionMode)) {
                        Log.v("PostTextActivity", "TTS speak : skip(" + mWindowFocusState + "," + "," + !mIsPause + "," + (mTts != null) + "," + (mPostTextView != null) + "," + isUseTTSTalkBack + ")");
                        return;
                    } else {
                        mPostTextView.startAutoReading();
                        return;
                    }
                }
                case TTS_SPEAK_CURR_EXPIRED:
                    onCurrTTSSpeak();
                    return;
                // While the engine runs but has stopped speaking, the current sentence is spoken
                // again; while it still speaks, the check repeats later.
                case TTS_SPEAK_CHECK_STATE:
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
                case TTS_SPEAK_COMPLETE_EXPIRED:
                    onCompleteTTSSpeak();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Narrows Spanish to a regional voice: es-US becomes es-MX, and any other Spanish becomes
     * es-ES. Other locales are returned unchanged.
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

    /**
     * Picks the locale for sentence mTTScount (one-based) from the break points; the last break at
     * or before the sentence start wins. Engine codes map through OCRLangManager to an index in
     * ocr_lang_2_tts_lan. Index 0 keeps the device locale when it is English and otherwise uses
     * entry 0; indexes above 48 keep the previous choice.
     */
    private Locale setLocaleForTTSByLine(int mTTScount) {
        String[] engine_tts_lang = getResources().getStringArray(R.array.ocr_lang_2_tts_lan);
        Locale locale = getResources().getConfiguration().locale;
        for (int i = 0; i < nNumberOfWholeOriginalWord && BreakPointIndex[i][0] != -1; i++) {
            if (mStartStringResultByComma.get(mTTScount - 1).intValue() >= BreakPointIndex[i][0]) {
                int langID = OCRLangManager.getMocrID2LangID(BreakPointIndex[i][1]);
                if (langID < 0) {
                    langID = 0;
                }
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

    /**
     * Recycles the previous bitmap and keeps the new one, which onDestroy releases.
     */
    @Override // com.sec.android.app.ocr4.util.ImageLoadAsyncTask.onImageLoadCompletedListener
    public void onImageLoadCompleted(Bitmap result) {
        if (mThumbnailBitmap != null) {
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }
        mThumbnailBitmap = result;
        if (result != null && mPostThumbImage != null) {
            mPostThumbImage.setImageBitmap(mThumbnailBitmap);
            if (mPostThumbImage != null) {
                // The view is shown only once a non-null bitmap has been set.
                mPostThumbImage.setVisibility(View.VISIBLE);
            }
        }
    }

    // Rethrows any throwable without requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions pass the
        // compiler.
        throw (T) thrown;
    }

    /**
     * Only long press and single tap confirmed act. Every other callback returns false, so the
     * text view still gets the touch.
     */
    private final class GestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * In edit mode with a non-empty selection, shows the keyboard after the long delay.
         */
        public void onLongPress(MotionEvent e) {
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

        /**
         * A confirmed single tap stops reading that was started from the menu and is still
         * speaking, unless a link was just opened.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!(PostTextActivity.this.mPostTextView == null || PostTextActivity.this.mIsGoToLinkState || !PostTextActivity.this.mIsTTSOptionMode || PostTextActivity.this.mTts == null || !PostTextActivity.this.mTts.isSpeaking())) {
                PostTextActivity.this.onTTSForceStop();
            }
            return false;
        }
    }
}
