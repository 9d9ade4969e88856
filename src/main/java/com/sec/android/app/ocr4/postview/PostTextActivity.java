package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrelio.ocr.SecMOCR;
import com.samsung.android.content.clipboard.SemClipboardManager;
import com.samsung.android.content.clipboard.data.SemClipData;
import com.sec.android.app.ocr4.CommonFeature;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.ProgressDialogHelper;
import com.sec.android.app.ocr4.widget.DirectLinkPopUp;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import java.util.ArrayList;
import java.util.List;

public class PostTextActivity extends Activity implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener, ImageLoadAsyncTask.onImageLoadCompletedListener {

	private final boolean DEBUG = false;

	private static final String TAG = "PostTextActivity";

	/**
	 * Message codes 0 to 7 are all distinct, so any of them can share one handler without
	 * clashing.
	 */
	private static final int HANDLER_ACTIVITY_FINISH = 0;
	private static final int START_RECOGTEXT_TIMER_EXPIRED = 1;
	private static final int STOP_RECOGTEXT_TIMER_EXPIRED = 2;
	private static final int TTS_START_DELAY_TIME = 2000;
	private static final int TTS_OPTION_MENU_START__DELAY_TIME = 500;
	private static final int TTS_CHECK_DELAY_TIME = 1000;
	/**
	 * Unlike the other TTS delays, this one comes from Feature.
	 */
	private static final int TTS_SPEAK_CURR_DELAY_TIME = Feature.OCR_TTS_DELAY_BETWEEN_SENTENCES;
	private static final int TTS_SPEAK_START_EXPIRED = 3;
	private static final int TTS_SPEAK_CURR_EXPIRED = 4;
	private static final int TTS_SPEAK_CHECK_STATE = 5;
	private static final int TTS_SPEAK_COMPLETE_EXPIRED = 6;

	private static final int UPDATE_TEXT_EXPIRED = 7;

	private static final int NORMAL_FG_COLOR = Color.parseColor("#000000");
	private static final int INVALID_FG_COLOR = Color.parseColor("#FF0000");
	private static int mOCREnginelanguageSelectedNum = 0;

	public static final String KEY_POST_TEXT_RESULT = "gettext_result";
	public static final String OCR_NAMECARD_TO_CONTACT = "photomode";

	public static final int OCR_SOUND_PROCESSING = 0;
	public static final int OCR_SOUND_COMPLETE = 1;

	public static final int REQUEST_CROPPED_IMAGE = 3000;

	// Public
	private String mPostTextResult = null;
	private final String mPostTextResultOrigin = null;
	Spannable mPostTextSpannableResultOrigin = null;


	public HistoryDbAdapter mHistoryDB;



	public int nWholeWordResultCode;
	public int nWholeWordResultScore;

	/**
	 * These result codes run 0 to 5. OK is 0, and every other value is a reason no usable text was
	 * produced.
	 */
	public static final int POST_TEXT_RESULT_OK = 0;
	public static final int POST_TEXT_RESULT_NO_TEXT = 1;
	public static final int POST_TEXT_RESULT_ERROR = 2;
	public static final int POST_TEXT_RESULT_CANCEL = 3;
	public static final int POST_TEXT_RESULT_IMAGE_IS_TOO_LARGE = 4;
	public static final int POST_TEXT_RESULT_INVALID_FORMAT = 5;


	public int nNumberOfFoundLink = 0;
	public int nQRCodeType = -1;
	public String nQRCodeText = null;
	public Rect nQRCodeRect = null;
	public boolean nDetectedQRCode = false;



	public static final int IMAGE_VIEW_TYPE_SELECT_AREA = 0;
	public static final int IMAGE_VIEW_TYPE_SHOW_IMAGE = 1;


	public String nImageFilePath = null;
	public String nGalleryFilePath = null;
	public String nGalleryThumbFilePath = null;
	public String nHistoryFilePath = null;
	public String nExportFileName = null;
	public String nExportFilePath = null;
	private final int nExportType = 0;
	private final int nExportIndex = 0;

	public int nImageDegree = -1;

	public String nRecognizedText = null;

	public boolean nReturnMode = false; // return getted text
	public boolean nCropTextMode = false;


	public static final int KEYPAD_SHOW_DURATION_SHORT = 100;
	public static final int KEYPAD_SHOW_DURATION_LONG = 500;




	public static final int POST_TEXT_MODE_OCR = 0;
	public static final int POST_TEXT_MODE_GALLERY = 1;
	public static final int POST_TEXT_MODE_LOADIMAGE = 2;
	public static final int POST_TEXT_MODE_OCR_SCREEN_CROP = 3;
	public static final int POST_TEXT_MODE_GET_CROP_TEXT = 4; // request to get crop text
	public static final int POST_TEXT_MODE_ADD_TO_CONTACT = 5;

	public static final int POST_TEXT_MODE_HISTORY = 7; //launch from history
	public static final int POST_TEXT_MODE_QRCODE = 8;

	private static final int MODE_FUNC_SIPOCR = 0;

	public int nPostViewMode;
	public boolean m_bLoadImage = false;

	private int mAddedLang = -1;
	private static final int ACTIVITY_FINISH_DURATION = 3000;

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

	private String mLinkText;
	private int mLinkType;
	private int mPopUpDispX;
	private int mPopUpDispY;
	private String mSelectedText;
	private String mSelectedUrl;

	private SoundPool mSoundPool;
	private float mStreamVolume;
	private int[] mSoundPoolId = new int[2];
	private final int[] mStreamId = new int[2];
	private int loopingSound = 0;

	private int mTextChanedBefore;
	private int mTextChanedCount;
	private int mTextChanedStart;
	private boolean m_baddedTextChangedListener = false;

	private int[][] BreakPointIndex;
	boolean[] mOCREngineLanguageSelect;
	private int[] mWholeWordLineLangIndex;
	public long m_nIDByTime;

	public int nDetectedImageHeight;
	public int nDetectedImageWidth;
	public Bitmap nDetectedBitmap = null;
	public ArrayList<Integer> nDirectLinkArray;
	public String[] nFoundWordText;
	public int[] nFoundWordType;
	public Rect[] nLookUpWordRect;
	public Rect[] nSelectedRecogWordRect;

	public int nNumberOfWholeWord = 0;
	public int nNumberOfWholeOriginalWord = 0;
	public String[] nWholeWordText = null;
	public String[] nWholeOriginalWordText = null;
	public byte[] nWholeOriginalCharConf;
	public byte[] nWholeOriginalCharConfForInvlidChar;
	public int[] nWholeOriginalWordBlockIndex;
	public int[] nWholeOriginalWordIndexForCharConf;
	public int[] nWholeOriginalWordLineIndex;
	public Rect[] nWholeOriginalWordRect;
	public boolean[] nWholeWordInSpcial;
	public int[] nWholeWordPerLine;
	public Rect[] nWholeWordRect;
	public int[] nWholeWordType;
	public String nWholeWordValidChar;
	public String nWholeWordValidWord;
	public boolean[] nWholeWordValidForWord = null;
	public boolean[] nWholeWordValid = null;
	public int[] nWholeWordValidScore = null;
	List<Boolean> nPostTextResultCharConfList = new ArrayList<>();
	public Boolean[] nPostTextResultCharConf = null;

	private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList = null;

	private TextToSpeechAssist mTts = null;
	List<String> mStringResultByComma = new ArrayList<>();
	List<Integer> mStartStringResultByComma = new ArrayList<>();
	List<Integer> mEndStringResultByComma = new ArrayList<>();
	private int mTtsCount = 0;
	private boolean mWindowFocusState = true;
	private boolean mIsTTSOptionMode = false;

	private boolean mIsPostTextEditMode = false;


	private boolean mTextWithNoLineFeed = false;


	private int mCropLeft = 0;
	private int mCropTop = 0;
	private int mCropRight = 0;
	private int mCropBottom = 0;

	private boolean mIsGoToLinkState = false;

	private ScrollView mScrollView;


	private int mViewByIndex = 0;
	private int mTempViewByIndex = 0;
	/**
	 * One instance is shared by all links. setSpan on it moves the highlight, so at most one link
	 * is coloured at a time.
	 */
	private final ForegroundColorSpan mSelectedUrlSpan = new ForegroundColorSpan(
			Color.BLACK);


	public BackgroundColorSpan mHighlightColorSpan = new BackgroundColorSpan(
			Color.parseColor(Feature.OCR_TTS_BACKGROUND_COLOR));
	private final ForegroundColorSpan mSelectedDicSpan = new ForegroundColorSpan(
			Color.RED);


	private final ForegroundColorSpan mInvalidFGColorSpan = new ForegroundColorSpan(INVALID_FG_COLOR);

	private AlertDialog mInvalidResultDialog = null;

	private final boolean m_detect_text_language_select_check = false;
	private final boolean m_add_to_contact_info_check = false;
	private int mResultOfGetDataFromImage = 1;

	private Thread mRecognitionThread = null;
	private boolean mCaptureRecogSoundState = false;

	private ProgressDialogHelper mProgressBar = null;
	private MainHandler mMainHandler = null;


	private boolean mInvalidResultPopupShow = false;

	private Uri mImageUri = null;
	public boolean mIsLocalFilePath = true;
	private long mCreateDateToken = -1;

	private final ClipboardEventListener mPasteEvent = new ClipboardEventListener();

	private final int nBitmapSizeForExport = 2048;



	private boolean mIsPause = false;

	/**
	 * Bit mask of the three Linkify link kinds used here: web, email and phone.
	 */
	private final int mSupportedLinkType = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
			| Linkify.PHONE_NUMBERS;
	private boolean mIsPermissionChecked = false;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity. Paste callbacks are posted here so that pasteClipboardData runs on that thread.
	 */
	private final Handler mClipboardHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

		};
	};

	private static final int NUM_SHUTTERSOUND_CHANNELS = 3;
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
	 * A clipboard change only forces a redraw of the scroll view. The view may not exist yet, so
	 * null is checked.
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
	 * Only HANDLER_ACTIVITY_FINISH is acted on; any other code is ignored.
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

	View.OnClickListener mPostTextViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mIsPostTextEditMode) {
				showKeypad(true);
			}
		}
	};


	/**
	 * Handles taps on linkified text and on flagged characters, only while not in edit mode. It
	 * returns true only while a press or drag stays on a link. Otherwise it returns false so the
	 * TextView still gets the event.
	 */
	private final android.view.View.OnTouchListener mPostTextViewTouchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getActionMasked();
			// The gesture detector sees every event, before any early return below.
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

					// The layout is null until the view has been laid out. Until then no offset
					// can be mapped, so the touch is not handled.
					if (layout == null) {
						return false;
					}

					// Converts view coordinates into layout coordinates by adding the scroll and
					// removing the padding. Line and offset lookups work only in layout space.
					x += tv.getScrollX() - tv.getTotalPaddingLeft();
					y += tv.getScrollY() - tv.getTotalPaddingTop();

					int line = layout.getLineForVertical(y);
					int offset = layout.getOffsetForHorizontal(line, x);
					// An empty range at the offset returns the clickable spans that cover that
					// character.
					ClickableSpan[] links = text.getSpans(offset, offset, ClickableSpan.class);
					if (links != null && links.length > 0) {
						TextPaint tp = tv.getPaint();
						int lineStart = layout.getLineStart(line);
						int lineEnd = layout.getLineEnd(line);
						int spanStart = text.getSpanStart(links[0]);
						int spanEnd = text.getSpanEnd(links[0]);
						CharSequence selectedLine = text.subSequence(lineStart, lineEnd);
						CharSequence selectedText = text.subSequence(spanStart, spanEnd);

						Rect rect = new Rect();
						layout.getLineBounds(line, rect);
						// The span starts on this line, so its left edge is shifted by the width
						// of the line text before it. Otherwise the span began on an earlier line,
						// and only the part on this line is measured. For example, with lineStart
						// 10, spanStart 4 and spanEnd 20, characters 6 to 16 of the span are
						// measured.
						if (spanStart >= lineStart) {
							rect.left += (int) tp.measureText(selectedLine.subSequence(0,
								spanStart - lineStart).toString());
							rect.right = rect.left + (int) tp.measureText(selectedText.toString());
						} else {
							rect.right = rect.left + (int) tp.measureText(selectedText.subSequence(
								lineStart - spanStart, spanEnd - spanStart).toString());
						}
						mPopUpDispX = x;
						// The popup Y includes the action bar height, because y is relative to the
						// text layout, not the window.
						mPopUpDispY = mActionBar.getHeight() + y;
						// getOffsetForHorizontal snaps to the nearest character even past the end
						// of a line. The measured span rect makes sure the finger is really on the
						// link.
						if (rect.contains(x, y)) {
							URLSpan[] urls = ((Spanned) selectedText).getSpans(0,
								selectedText.length(), URLSpan.class);

							if (urls != null && urls.length > 0) {
								// Only the first press records the link and recolours it. A move
								// that stays on the link just keeps consuming the events.
								if (action == MotionEvent.ACTION_DOWN) {
									mSelectedText = selectedText.toString();
									mSelectedUrl = urls[0].getURL();
									Log.i(TAG, "onTouch :" + mSelectedText + " , "
										+ mSelectedUrl);

									text.setSpan(mSelectedUrlSpan, spanStart, spanEnd, 0);
									tv.performClick();
								}
								// Returning here skips the reset at the bottom, so mSelectedUrl
								// survives until the finger lifts. A move off the link falls
								// through and clears it, which cancels the tap.
								return true;
							}
						}
					}
				}
			} else if (action == MotionEvent.ACTION_UP) {
				if (!mIsPostTextEditMode) {
					// The URL is non-empty only when the press started on a link and never left
					// it.
					if (!TextUtils.isEmpty(mSelectedUrl)) {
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

							// With edit-by-touch on, any tapped offset opens editing. Otherwise
							// the tapped character is checked first, then the one before it, then
							// the one after it, for an invalid result. This allows for taps that
							// land just beside a flagged character.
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
								// The position passed is one past the chosen character. The keypad
								// is shown only if switching to edit mode succeeded.
								if (setEditTextToEditMode(offSetType + 1) == true) {
									showKeypad(true);
								}
							}
						}
					}
				}
			}
			// Clears the selection after every event that was not consumed, including ACTION_UP
			// after the link was acted on.
			mSelectedUrl = "";
			// The highlight is one shared span instance, so removing it clears whichever link was
			// coloured.
			text.removeSpan(mSelectedUrlSpan);
			return false;
		}
	};

	private final GestureListener mGestureListener = new GestureListener();
	private GestureDetector mGestureDetecor = null;

	protected static int mContextNum = 0;

	private OCRRecogManager gOCRRecogManager;

	private String mStrRecogThreadParam = null;
	private int mIntRecogThreadParam_degree = 0;



	private boolean mRecognitionThreadIsWaiting = false;

	private boolean mIsCancelRecognising = false;



	/**
	 * While paused, sound messages are dropped, not deferred. A completion that arrives during a
	 * pause plays nothing and leaves loopingSound unchanged.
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
						// Completion also resets loopingSound to 0.
						playRecognitionSound(OCR_SOUND_COMPLETE, 0); // completed sound
						loopingSound = 0;
						break;
					default:
						break;
				}
			}

		}
	};


}
