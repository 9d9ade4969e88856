package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.ShareUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.EditViewForPostTextActivity;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import java.util.List;

public class PostTextActivity extends Activity
		implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener,
		ImageLoadAsyncTask.onImageLoadCompletedListener {
	private static final int NORMAL_FG_COLOR = Color.parseColor("#000000");

	public int nNumberOfWholeOriginalWord;
	public int[] nWholeOriginalWordBlockIndex;
	public int[] nWholeOriginalWordLineIndex;
	public String[] nWholeOriginalWordText;
	public int[] nWholeOriginalWordIndexForCharConf;
	public byte[] nWholeOriginalCharConfForInvlidChar;
	public boolean[] nWholeWordValid;
	List<Boolean> nPostTextResultCharConfList;
	public String nQRCodeText;
	public boolean nReturnMode;
	public String nGalleryThumbFilePath;
	private EditViewForPostTextActivity mPostTextView;
	private ActionBar mActionBar;
	private int mViewByIndex;
	private int mTextChanedCount;
	private int mTextChanedBefore;
	private int mTextChanedStart;
	private boolean m_baddedTextChangedListener;
	private int mTempViewByIndex;
	private boolean mIsPostTextEditMode;
	private boolean mTextWithNoLineFeed;

	private int mPostTextMode;

	private int[][] BreakPointIndex;
	private int[] mWholeWordLineLangIndex;

	private boolean mCaptureRecogSoundState;
	private MainHandler mMainHandler;
	private int loopingSound;

	private boolean mIsCancelRecognising;
	private Handler OCRSoundHandler;
	private final Handler mHandler;

    /**
     * Builds the display text from the recognised words, one line per recognised line, or
     * space-joined when mTextWithNoLineFeed is set. When char confidence checking is on, it also
     * fills nPostTextResultCharConfList, and with ADVANCED_TTS_LOCALE_OPTION it fills
     * BreakPointIndex. Unused BreakPointIndex rows stay at -1.
     */
    public String parseTextFromPostViewActivity(boolean[] nWholeWordValid) {
        String tempString1 = "";
        int nBreakLangCode = -1;
        int nSpecifyLocaleId = 0;
        if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
            if (nPostTextResultCharConfList != null) {
                nPostTextResultCharConfList.clear();
            }
        }
        if (Feature.IS_CHECK_LINE_RECOG_VALID_POINT_ENABLED == false) {
            nWholeWordValid = null;
        }
        // Every character appended outside the word loop gets a true flag, one flag per added
        // character.
        if (nQRCodeText != null) {
            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                int charCount1 = tempString1.length();
                tempString1 = tempString1 + nQRCodeText + "\n";
                int addedLength1 = tempString1.length() - charCount1;
                if (nPostTextResultCharConfList != null) {
                    for (int i = 0; i < addedLength1; i++) {
                        nPostTextResultCharConfList.add(true);
                    }
                }
            } else {
                tempString1 = tempString1 + nQRCodeText + "\n";
            }
        }
        if (nWholeOriginalWordLineIndex != null && nWholeOriginalWordBlockIndex != null && nWholeOriginalWordText != null) {
            if (nNumberOfWholeOriginalWord > 0) {
                // Starting from the first word's line index means no break is added before the
                // first word.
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
                    // When line validity checking is off, nWholeWordValid was set to null above,
                    // so every word is kept.
                    if (nWholeWordValid != null && nWholeWordValid[k] == false) {
                        continue;
                    }
                    if (nWholeOriginalWordLineIndex[k] != nWholeOriginalWordLineIndexTemp) {
                        // No line break is written while the text is still empty, so the output
                        // never starts with one. A QR code line added above already makes it
                        // non-empty.
                        if (!tempString1.equals("")) {
                            if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                                int charCount1 = tempString1.length();
                                tempString1 = tempString1 + (mTextWithNoLineFeed ? " " : "\n");
                                int addedLength1 = tempString1.length() - charCount1;
                                if (nPostTextResultCharConfList != null) {
                                    for (int i = 0; i < addedLength1; i++) {
                                        nPostTextResultCharConfList.add(true);
                                    }
                                }
                            } else {
                                tempString1 = tempString1 + (mTextWithNoLineFeed ? " " : "\n");
                            }
                        }
                        nWholeOriginalWordLineIndexTemp = nWholeOriginalWordLineIndex[k];
                    }
                    // nBreakLangCode starts at -1, so the first kept word records an entry, and so
                    // does each later word whose line language differs from the previous one. The
                    // offset is the length of the text so far after the same number and bracket
                    // fixups as the returned text.
                    if (Feature.ADVANCED_TTS_LOCALE_OPTION && nBreakLangCode != mWholeWordLineLangIndex[k]) {
                        String string = tempString1;
                        string = fixRealNumbers(string);
                        string = fixBrackets(string);
                        int l = string.length();
                        BreakPointIndex[nSpecifyLocaleId][0] = l;
                        BreakPointIndex[nSpecifyLocaleId][1] = mWholeWordLineLangIndex[k];
                        nBreakLangCode = mWholeWordLineLangIndex[k];
                        ++nSpecifyLocaleId;
                    }

                    String sSeparator = "";

                    // The separator depends on the next array element, even when that element is
                    // skipped as invalid. The last word gets no separator.
                    if (k < nWholeOriginalWordText.length - 1) {
                        String sNext = nWholeOriginalWordText[k + 1];

						if (isSpaceNeed(sNext))
							sSeparator = " ";
					}

					if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
						// Each character of the word takes its flag from
						// nWholeOriginalCharConfForInvlidChar, starting at this word's offset; a
						// byte of 0 adds true. With an offset of 12 and the word "cat", bytes 12
						// to 14 are read.
						int reStartIndex = nWholeOriginalWordIndexForCharConf[k];
						int reEndIndex = reStartIndex + nWholeOriginalWordText[k].length();
						if (nPostTextResultCharConfList != null) {
							for (int i = reStartIndex; i < reEndIndex; i++) {
								nPostTextResultCharConfList.add(
										nWholeOriginalCharConfForInvlidChar[i] == 0);
							}
						}
						tempString1 = tempString1 + nWholeOriginalWordText[k];
						int charCount1 = tempString1.length();
						tempString1 = tempString1 + sSeparator;
						int addedLength1 = tempString1.length() - charCount1;
						if (nPostTextResultCharConfList != null) {
							for (int i = 0; i < addedLength1; i++) {
								nPostTextResultCharConfList.add(true);
							}
						}
					} else {
						tempString1 = tempString1 + nWholeOriginalWordText[k] + sSeparator;
					}
				}
			}
			if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
				int charCount1 = tempString1.length();
				String string = tempString1;
				string = fixRealNumbers(string);
				string = fixBrackets(string);
				tempString1 = string;
				int addedLength1 = tempString1.length() - charCount1;
				if (nPostTextResultCharConfList != null) {
					for (int i = 0; i < addedLength1; i++) {
						nPostTextResultCharConfList.add(true);
					}
				}
			} else {
				String string = tempString1;

                string = fixRealNumbers(string);
                string = fixBrackets(string);

                tempString1 = string;
            }
            getSentenceFromStringResult(tempString1);
        } else {
            getSentenceFromStringResult(tempString1);
        }
        return tempString1;
    }

    /**
     * A single-character next word of '.', ',', '\'' or ';' attaches with no space. "3" followed
     * by "." gives "3.". An empty or longer next word always gets a space.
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
	 * Removes the space in digit, '.', space, digit. "3. 5" becomes "3.5". The string shrinks
	 * during the loop, so the bound is re-read on every pass.
	 */
	private String fixRealNumbers(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (i < string.length() - "n. n".length()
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
	 * Removes the space after "(" in " ( " and the space before ")" in " ) ". "f ( x ) y" becomes
	 * "f (x) y".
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

    /**
     * A change of block starts a new line and takes precedence over a change of line. A line
     * change inside a block adds an extra space. Every word is followed by a space, so the text
     * ends with one.
     */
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

	public String getSelectedText() {
		int startSelected = mPostTextView.getSelectionStart();
		int endSelected = mPostTextView.getSelectionEnd();

		String selectedText = mPostTextView.getText().toString()
				.substring(startSelected, endSelected);

		return selectedText;
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed() finishes the activity.
		sendResult(3);
		super.onBackPressed();

        onTTSForceStop();
	}

	@Override
	public void onConfigurationChanged(Configuration configure) {
		super.onConfigurationChanged(configure);

		invalidateOptionsMenu();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Scrolls half a second after the new configuration is applied, not at once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scroll();
			}
		}, 500);
	}

    /**
     * Case 0 returns the parsed text. Any other value cancels. It always finishes.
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

	public void sendResult(int aResult) {
    	switch (aResult) {
    		case 0 :
    		{
    			if (nReturnMode) {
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

    					nLinePerWord = nWordsPerLine;
    					if (nLinePerWord < SecMOCR.mWholeWordText.length) {
    						sb.append(SecMOCR.mWholeWordText[nLinePerWord++]);
    					}
    					// i starts at 1 because the first word of the line was appended without a
    					// leading space. The length check stops at the end of mWholeWordText.
    					for (i = 1; i < SecMOCR.mLinePerWordNum[SecMOCR.mLinePerWordNum.length - 1]
    							&& nLinePerWord < SecMOCR.mWholeWordText.length; i++) {
    						sb.append(" ");
    						sb.append(SecMOCR.mWholeWordText[nLinePerWord++]);
    					}

						// When the last line matches the last special word, ignoring case, that
						// word's type and text are returned in place of type 0.
						if (SecMOCR.mSpecialWordNum > 0 && sb.toString().equalsIgnoreCase(SecMOCR.mSpecialWordText[SecMOCR.mSpecialWordNum - 1])) {
							sendResultIntent.putExtra("type", SecMOCR.mSpecialWordType[SecMOCR.mSpecialWordNum - 1]);
							sendResultIntent.putExtra("text", SecMOCR.mSpecialWordText[SecMOCR.mSpecialWordNum - 1]);
						} else {
							sendResultIntent.putExtra("type", 0);
							sendResultIntent.putExtra("text", sb.toString());
						}

						setResult(RESULT_OK, sendResultIntent);
					} else {
						// No words were recognised, so the caller gets RESULT_CANCELED with 1.
						setResult(RESULT_CANCELED, new Intent().putExtra("gettext_result", 1));
					}
    				finish();
    			} else {
    				// Outside return mode only the result is set, and the activity stays open.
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
				if (!nReturnMode
						&& (mPostTextMode != 1 || mPostTextMode != 2 || mPostTextMode != 0)
						&& mIsCancelRecognising == false) {
					Toast.makeText(this, R.string.ocr_no_text_recognised, Toast.LENGTH_SHORT).show();
				}
				break;
    		}
	    	case 3 :
	    	{
	    		// Case 3 never finishes the activity. The callers, back handling, close it
	    		// afterwards.
	    		if (mPostTextMode != 1) {
	    			setResult(RESULT_CANCELED, new Intent().putExtra("gettext_result", aResult));
	    		}
	    		break;
	    	}
	    	case 4 : {
				setResult(RESULT_CANCELED, new Intent().putExtra("gettext_result", aResult));
				finish();
				break;
			}
	    	default :
	    		break;
    	}
    }

	private boolean setEditTextToEditMode() {
		return setEditTextToEditMode(-1);
	}
	/**
	 * An index of -1, or one past the text, puts the caret at the end.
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
				// This method can run again on later edits. The flag keeps a second watcher from
				// being stacked on the view.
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
							// Only insertions, where more characters came in than went out, are
							// recoloured.
							if (mIsPostTextEditMode && mTextChanedCount > mTextChanedBefore) {
								// Change pasted word's color
								s.setSpan(new ForegroundColorSpan(NORMAL_FG_COLOR), mTextChanedStart, mTextChanedStart + mTextChanedCount,
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							}

							// The text is capped at 10000 characters. setText runs this watcher
							// again, but the length is then 10000, so the cap is not applied
							// twice. The caret is kept, or moved to the cap.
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
		// mViewByIndex remembers the last choice (0 image, 1 text, 2 both) and preselects it next
		// time.
		builder.setSingleChoiceItems(items, mViewByIndex, listener);
		builder.setNegativeButton(R.string.ocr_cancel, null);
		builder.show();
	}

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
				// Outside edit mode, the cancel result is set before the key goes on to super.
				sendResult(3);

				cancelEditMode();
				break;
		}
		return super.onKeyUp(keyCode, event);
	}


	private void playOCRDetectingSound(int aState) {
		if (OCRSoundHandler != null) {
			long delay = 0;
			// State 1 stops the sound. It drops any pending loop message 0 and sends 1 at once,
			// whatever mCaptureRecogSoundState is.
			if (aState == 1) {
				if (OCRSoundHandler.hasMessages(0)) {
					OCRSoundHandler.removeMessages(0);
				}
				OCRSoundHandler.sendEmptyMessageDelayed(1, 0);
				return;
			} else if (!mCaptureRecogSoundState) {
				Log.e("PostTextActivity",
						"[OCR] playOCRDetectingSound : recog sound state:" + mCaptureRecogSoundState + ", ignore");
				return;
			}

			final boolean isTalkBackOn = Util.isTalkBackEnabled(this);
			// With TalkBack on, only the first loop call waits an extra second. Each call then
			// queues message 0 one second later.
			if (isTalkBackOn && loopingSound == 0) delay = 1000;
			else delay = 0;

			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (OCRSoundHandler == null)
						return;
					OCRSoundHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}, delay);

			loopingSound++;
		}
	}

	private void showCaptureProgressTimer() {
		// The flag is set before playOCRDetectingSound(0), which does nothing while it is false.
		mCaptureRecogSoundState = true;

		Message msg = Message.obtain();
		msg.what = 1;
		if (mMainHandler != null) mMainHandler.sendMessageDelayed(msg, 0);

		playOCRDetectingSound(0);
	}

	private void hideCaptureProgressTimer() {
		Message msg = Message.obtain();
		msg.what = 2;
		if (mMainHandler != null) mMainHandler.sendMessageDelayed(msg, 0);
		playOCRDetectingSound(1);

		mCaptureRecogSoundState = false;
	}

}
