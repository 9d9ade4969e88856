package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import java.util.ArrayList;

/**
 * Screen that shows recognized text with its source image thumbnail. Its menu and title depend on
 * mPostTextMode, which handleIntentExtra derives from the launching intent.
 */
public class PostTextActivity extends Activity implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener,
                                                                                      ImageLoadAsyncTask.onImageLoadCompletedListener {

	public int nNumberOfWholeWord;
	public int nNumberOfWholeOriginalWord;
	public String[] nWholeWordText;
	public String[] nWholeOriginalWordText;
	public int[] nWholeOriginalWordLineIndex;
	public int[] nWholeOriginalWordBlockIndex;
	public byte[] nWholeOriginalCharConf;
	public byte[] nWholeOriginalCharConfForInvlidChar;
	public int[] nWholeOriginalWordIndexForCharConf;
	public int[] nWholeWordPerLine;
	public int[] nWholeWordType;
	public boolean[] nWholeWordInSpcial;
	public String nGalleryFilePath;
	public String nGalleryThumbFilePath;
	public int nNumberOfFoundLink;
	private int mResultOfGetDataFromImage;
	public String nHistoryFilePath;
	public int nImageDegree;
	public String nRecognizedText;
	private int[] mWholeWordLineLangIndex;
	private int[][] BreakPointIndex;
	private String mPostTextResult;
	public Rect[] nWholeOriginalWordRect;
	public ArrayList<Integer> nDirectLinkArray;
	public Rect nQRCodeRect;
	public Rect[] nWholeWordRect;
	public Rect[] nSelectedRecogWordRect;
	public int[] nWholeWordValidScore;

	public boolean[] nWholeWordValid;
	public int[] nFoundWordType;
	public String[] nFoundWordText;
	public boolean nDetectedQRCode;
	public int nQRCodeType;
	public String nQRCodeText;
	public int nWholeWordResultCode;
	public int nWholeWordResultScore;
	public boolean nWholeWordValidForWord[];
	public String nWholeWordValidWord;
	public String nWholeWordValidChar;
	public int nPostViewMode;
	public boolean m_bLoadImage;
	public long m_nIDByTime;
	public boolean nReturnMode;
	public boolean nCropTextMode;

	private boolean mTextWithNoLineFeed;
	private ActionBar mActionBar;
	private int mCropLeft;
	private int mCropTop;
	private int mCropRight;
	private int mCropBottom;
	public boolean mIsLocalFilePath;
	private boolean mIsTTSOptionMode;
	private Uri mImageUri;
	private int mPostTextMode;
	private int mAddedLang;
	private ImageView mPostThumbImage;
	public int nDetectedImageWidth;
	public int nDetectedImageHeight;
	private EditViewForPostTextActivity mPostTextView;
	private boolean mIsPostTextEditMode;

	public void handleIntentExtra() {
		Intent intent = getIntent();
		// Starts at 1. onPrepareOptionsMenu shows share and TTS only while this is 0.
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
		// -1 means the extra was absent. It is kept as -1 rather than passed to the EXIF
		// conversion.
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
		// The thumbnail view and its click listener are bound only once. Later calls keep the
		// first landscape or portrait choice even if the new path or degree would differ.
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
		mCropLeft = intent.getIntExtra("CROP_LEFT", -1);
		mCropTop = intent.getIntExtra("CROP_TOP", -1);
		mCropRight = intent.getIntExtra("CROP_RIGHT", -1);
		mCropBottom = intent.getIntExtra("CROP_BOTTOM", -1);
		nNumberOfFoundLink = intent.getIntExtra("SPECIAL_WORD_NUM", 0);
		nFoundWordType = intent.getIntArrayExtra("SPECIAL_WORD_TYPE");
		nFoundWordText = intent.getStringArrayExtra("SPECIAL_WORD_TEXT");
		nDirectLinkArray = intent.getIntegerArrayListExtra("SPECIAL_WORD_RECT");
		nSelectedRecogWordRect = null;
		// Rects arrive packed as four integers each: left, top, right, bottom. Eight entries give
		// two rects. Fewer than four entries leave nSelectedRecogWordRect null.
		if (nDirectLinkArray != null && (nDirectLinkArray.size() / 4 > 0)) {
			nSelectedRecogWordRect = new Rect[nDirectLinkArray.size() / 4];
			Log.i("PostTextActivity", "arrayList.size() : " + nDirectLinkArray.size());
			for (int i = 0; i < nDirectLinkArray.size(); i += 4) {
				nSelectedRecogWordRect[i/4] = new Rect(nDirectLinkArray.get(i), nDirectLinkArray.get(i+1),
													   nDirectLinkArray.get(i+2), nDirectLinkArray.get(i+3));
			}
		}
		// Modes 7 and 8 from OCR_GETTEXT_MODE take precedence. Otherwise a gallery path with
		// LOAD_IMAGE_MODE gives 2, and everything else gives 0.
		if (gettext_mode == 7) {
			mPostTextMode = 7;
		} else if (gettext_mode == 8) {
			mPostTextMode = 8;
		} else if (nGalleryFilePath != null) {
			if (m_bLoadImage) {
				mPostTextMode = 2;
			} else {
				mPostTextMode = 0;
			}
		} else {
			mPostTextMode = 0;
		}
		// Zero or below, including the -1 default for a missing extra, is replaced with the
		// current time so the ID is always positive.
		if (m_nIDByTime <= 0) {
			m_nIDByTime = System.currentTimeMillis();
		}
		nHistoryFilePath = nGalleryThumbFilePath;
		Log.i("PostTextActivity", "[OCR] PostText Mode : " + mPostTextMode + "Rect:" + "(" + mCropLeft + "," + mCropTop + ")-(" + mCropRight + "," + mCropBottom + ")");
		// Runs last so every field read from the intent above is already set.
		onInitAfterLanguageSettings();
	}

	/**
	 * Reads the full OCR result into fields. Unlike handleIntentExtra, it touches no views.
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
			// Built only from exactly four values. Otherwise nQRCodeRect keeps whatever it held
			// before.
			if (rectQR != null && (rectQR.size() == 4)) {
				nQRCodeRect = new Rect(rectQR.get(0), rectQR.get(1), rectQR.get(2), rectQR.get(3));
			}
		}
		ArrayList<Integer> wholeWordArray = intent.getIntegerArrayListExtra("WHOLE_WORD_RECT");
		ArrayList<Integer> WholeOriginalWordArray = intent.getIntegerArrayListExtra("WHOLE_ORIGINAL_WORD_RECT");
		// Same four-integers-per-rect packing as SPECIAL_WORD_RECT.
		if (wholeWordArray != null && (wholeWordArray.size() / 4 > 0)) {
			nWholeWordRect = new Rect[wholeWordArray.size() / 4];
			for (int i = 0; i < wholeWordArray.size(); i += 4) {
				nWholeWordRect[i/4] = new Rect(wholeWordArray.get(i), wholeWordArray.get(i+1),
						   wholeWordArray.get(i+2), wholeWordArray.get(i+3));
			}
		}
		if (WholeOriginalWordArray != null && (WholeOriginalWordArray.size() / 4 > 0)) {
			nWholeOriginalWordRect = new Rect[WholeOriginalWordArray.size()];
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
			int numOfSamsung = 0;
			if (nDirectLinkArray == null ) {
				nDirectLinkArray = new ArrayList<Integer>();
			}
			// The length checks above make index i valid in all three arrays. Marking a word as
			// special keeps a later pass over the same arrays from adding it again.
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
			// New entries go after the existing ones, in the same order their rects were appended
			// to nDirectLinkArray. With 3 existing links and 2 matches, indices 3 and 4 get type
			// 14 and "SAMSUNG". If the old arrays are null or differ in length, j stays 0 and
			// every entry gets type 14 and "SAMSUNG".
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
		// Built after the SAMSUNG step so the appended rects are included.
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

	/**
	 * True only for a non-null, non-empty result.
	 */
	private boolean isTextExist() {
		return mPostTextResult != null && mPostTextResult.length() > 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu for mode 4.
		if (mPostTextMode == 4) {
			return false;
		}else{
			// Mode 8 inflates no items. onPrepareOptionsMenu skips mode 8 for the same reason.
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mPostTextMode != 8) {
			try {
				// Everything starts hidden, and the checks below re-enable items.
				menu.findItem(R.id.posttext_menu_close).setVisible(false);
				menu.findItem(R.id.posttext_menu_share).setVisible(false);
				menu.findItem(R.id.posttext_menu_edit_done).setVisible(false);
				menu.findItem(R.id.posttext_menu_tts).setVisible(false);
				// Share and TTS appear only outside edit mode and after data was obtained (result
				// 0). They also need the result code to differ from 5, unless a QR code was found
				// or the check is disabled.
				if (!mIsPostTextEditMode
						&& (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED == false || nWholeWordResultCode != 5 || nDetectedQRCode)
						&& mResultOfGetDataFromImage == 0) {
					menu.findItem(R.id.posttext_menu_share).setVisible(true);
					menu.findItem(R.id.posttext_menu_tts).setVisible(true);
					// TTS stays hidden while TalkBack is on.
					if (Util.isTalkBackEnabled(PostTextActivity.this)) {
						menu.findItem(R.id.posttext_menu_tts).setVisible(false);
					} else {
						menu.findItem(R.id.posttext_menu_tts).setVisible(true);
					}
				}
				// An empty or absent text view hides TTS, overriding the choice above.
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
		case android.R.id.home:
			// The result is sent before the activity starts finishing.
			sendResult(3);
			// If the back handling throws, finish() is still called so the screen closes.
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
		case R.id.posttext_menu_share:
			if(mPostTextView != null) {
				// The current edited text is copied into mPostTextResult so the shared text
				// matches what is shown.
				mPostTextResult = mPostTextView.getText().toString();
				startDialogForSelectShareViaType(nGalleryThumbFilePath, mPostTextResult);
				cancelEditMode();
			}
			break;
		case R.id.posttext_menu_edit_done:
			doneEditTextMode();
			//clear points values.
			if (Feature.ADVANCED_TTS_LOCALE_OPTION) {
				// Resets both break points for every original word. BreakPointIndex must have at
				// least nNumberOfWholeOriginalWord rows.
				for (int i = 0; i < nNumberOfWholeOriginalWord; i++) {
					BreakPointIndex[i][0] = -1;
					BreakPointIndex[i][1] = -1;
				}
			}
			break;
		case R.id.posttext_menu_tts:
			LoggingUtils.insertFeatureLog(this, 7207, -1);
			// The flag is set before the timer is started.
			mIsTTSOptionMode = true;
			onTTSSpeakStartTimer(500);
			break;
		default:
			break;
		}
		return true;
	}

}
