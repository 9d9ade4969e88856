/*
 * Saves the user's chosen recognition languages in the default SharedPreferences as display names
 * joined by "^", and turns them into engine language IDs in a static array.
 * getEngineSelectedLanguage also checks whether the system locale's display name has changed since
 * it was last saved. If it has, it clears the saved choice and returns the default set: the device
 * default language plus English. All methods use the OCR preference keys and the OCR array
 * whatever eng_type is passed. The context and the ID array are static, so every instance shares
 * them.
 */
package com.sec.android.app.ocr4.recognition;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.StringTokenizer;

public class RecognitionLanguageSetting {
	public enum RECOG_ENG_TYPE {
		TYPE_OCR, TYPE_BCR
	};

	private static final String TAG = "RecognitionLanguageSetting";

	protected static final String KEY_OCR_ENGINE_SELECTED_LANGUAGE = "pref_ocr_engine_selected_language_key";
	protected static final String KEY_BCR_ENGINE_SELECTED_LANGUAGE = "pref_bcr_engine_selected_language_key";
	protected static final String KEY_OCR_CURR_PHONELANG_LANGUAGE = "pref_ocr_curr_phoneLang_key";
	protected static final String KEY_BCR_CURR_PHONELANG_LANGUAGE = "pref_bcr_curr_phoneLang_key";

	public static final int OCR_ENGINE_LANGUAGE_MAX_SELECT_NUM = 3;
	public static final int BCR_ENGINE_LANGUAGE_MAX_SELECT_NUM = 27;

	public static final String OCR_ENGINE_LANGUAGE_TOKEN_SEPERATOR = "^";

	protected static final String DEFAULT_ENGINE_SELECTED_LANGUAGE = "";

	/**
	 * Replaced by each constructor call, so the newest instance's context is used by all
	 * instances.
	 */
	private static Context mContext = null;
	/**
	 * Five slots hold at most three parsed languages plus one added language;
	 * loadCurrentEngineLanguage zeroes every slot before filling it.
	 */
	private static int mOCREngineLanguageSelectedSet[] = { 16, 0, 0, 0, 0  };
	private static int mBCREngineLanguageSelectedSet[] = new int[BCR_ENGINE_LANGUAGE_MAX_SELECT_NUM];

	private int mOCREnginelanguageSelectedNum = 0;
	private int mBCREnginelanguageSelectedNum = 0;

	public RecognitionLanguageSetting(Context context) {
		mContext = context;
	}

	public void loadCurrentEngineLanguage(RECOG_ENG_TYPE eng_type) {
		loadCurrentEngineLanguage(eng_type, -1);
	}

	/**
	 * An addEngineLang of -1 adds nothing. Example: a saved "A^B" with addEngineLang 7, where 7 is
	 * not already present, gives [idA, idB, 7, 0, 0] and a count of 3.
	 */
	public void loadCurrentEngineLanguage(RECOG_ENG_TYPE eng_type, int addEngineLang) {
		
		String[] languages = OCRLangManager.getOCRLanguagesArray(mContext);
		int[] engineLanguageSelectedSet;
		
		engineLanguageSelectedSet = mOCREngineLanguageSelectedSet;
		for (int i = 0; i < engineLanguageSelectedSet.length; i++)
			engineLanguageSelectedSet[i] = 0;
		
		String languageSet = getEngineSelectedLanguage(eng_type, true);
		StringTokenizer stringtokenizer = new StringTokenizer(languageSet, OCR_ENGINE_LANGUAGE_TOKEN_SEPERATOR);
		
		int selectedLanguageNum = stringtokenizer.countTokens();
		// Names after the third token are ignored.
		if (selectedLanguageNum > OCR_ENGINE_LANGUAGE_MAX_SELECT_NUM) {
			selectedLanguageNum = OCR_ENGINE_LANGUAGE_MAX_SELECT_NUM;
		}

		int enginelanguageSelectedNum = 0;
		for (int i = 0; i < selectedLanguageNum; i++) {
			int lanID = OCRLangManager.getLangID2MocrID(OCRLangManager
					.findLangIDByDisplayLanguage(mContext, stringtokenizer.nextToken(), languages));
			if (lanID >= 0) {
				engineLanguageSelectedSet[enginelanguageSelectedNum] = lanID;
			// unknown language: fall back to the default engine language
			}else{
				engineLanguageSelectedSet[enginelanguageSelectedNum] = 16;
			}
			enginelanguageSelectedNum ++;
		}

		boolean addEngLangSet = false;

		if (addEngineLang >= 0) {
			for (int i = 0; i < enginelanguageSelectedNum && i < engineLanguageSelectedSet.length; i ++) {
				if (addEngineLang == engineLanguageSelectedSet[i]) {
					addEngLangSet = true;
					break;
				}
			}
			
			// The added ID is not added again if it is already present, and it is skipped if no
			// free slot is left.
			if (!addEngLangSet && enginelanguageSelectedNum < engineLanguageSelectedSet.length) {
				engineLanguageSelectedSet[enginelanguageSelectedNum] = addEngineLang;
				enginelanguageSelectedNum++;
			}
		}

		String selectedLangStr = "loadCurrentEngineLanguage : ";
		for (int i = 0; i < engineLanguageSelectedSet.length; i++)
			selectedLangStr += engineLanguageSelectedSet[i] + " ";
		Log.e(TAG, selectedLangStr);

		mOCREnginelanguageSelectedNum = enginelanguageSelectedNum;
	}
	

	/**
	 * With isDefaultChange false, the saved string is returned as is, even when it is empty.
	 */
	public String getEngineSelectedLanguage(RECOG_ENG_TYPE eng_type,
			boolean isDefaultChange) {
		SharedPreferences reference = PreferenceManager.getDefaultSharedPreferences(mContext);
		String mEngineSelectedLanguage;
		String key;

		key = KEY_OCR_ENGINE_SELECTED_LANGUAGE;

		mEngineSelectedLanguage = reference.getString(key,
				DEFAULT_ENGINE_SELECTED_LANGUAGE);
		if (isDefaultChange) {
			if (checkChangingSystemLocale(eng_type)) {

				mEngineSelectedLanguage = getDefaultEngineLanguageSet(eng_type);
				SharedPreferences.Editor editor = reference.edit();
				// The saved choice is cleared rather than set to the default, so later reads
				// rebuild the default. The current locale is saved so the next call does not see a
				// change.
				editor.putString(key, DEFAULT_ENGINE_SELECTED_LANGUAGE);

				if (mContext != null) {
					String systemLanguage = mContext.getResources().getConfiguration().locale
							.getDisplayName();
					if (systemLanguage != null) {
						editor.putString(KEY_OCR_CURR_PHONELANG_LANGUAGE,
								systemLanguage);
					} else {
						Log.e(TAG,
								"getEngineSelectedLanguage : system lang is null !!");
					}
				}
				editor.commit();
				
			}

			if (mEngineSelectedLanguage.equals("")) {
				mEngineSelectedLanguage = getDefaultEngineLanguageSet(eng_type);
			}
		}

		return mEngineSelectedLanguage;
	}

	private boolean checkChangingSystemLocale(RECOG_ENG_TYPE eng_type) {
		SharedPreferences reference = PreferenceManager.getDefaultSharedPreferences(mContext);
		String previousPhoneLang;

		boolean isChanged = false;

		if (mContext == null) {
			Log.e(TAG, "checkSystemLocale : context is null !!");
			return isChanged;
		}

		previousPhoneLang = reference.getString(KEY_OCR_CURR_PHONELANG_LANGUAGE, "");

		String systemLanguage = mContext.getResources().getConfiguration().locale.getDisplayName();
		if (systemLanguage == null) {
			Log.e(TAG, "checkSystemLocale : systemLanguage is null !!");
			return isChanged;
		}

		// If no locale has been saved yet, as on first run, this counts as a change.
		if (previousPhoneLang == null || "".equals(previousPhoneLang)
				|| !previousPhoneLang.equals(systemLanguage)) {
			Log.v(TAG, "System locale is changed : " + systemLanguage);
			isChanged = true;
		}

		return isChanged;
	}

	public void setEngineSelectedLanguage(RECOG_ENG_TYPE eng_type, String language) {
		SharedPreferences reference = PreferenceManager.getDefaultSharedPreferences(mContext);
		String key;
		String mEngineSelectedLanguage = getEngineSelectedLanguage(eng_type,
				false);

		Log.v(TAG, "setEngineSelectedLanguage " + language);

		key = KEY_OCR_ENGINE_SELECTED_LANGUAGE;
		mEngineSelectedLanguage = language;

		SharedPreferences.Editor editor = reference.edit();
		editor.putString(key, mEngineSelectedLanguage);
		if (mContext != null) {
			String systemLanguage = mContext.getResources().getConfiguration().locale
					.getDisplayName();
			if (systemLanguage != null) {
				editor.putString(KEY_OCR_CURR_PHONELANG_LANGUAGE,
						systemLanguage);
			}
		}
		editor.commit();
	}

	/**
	 * Example: "Korean" gives "Korean^English", "English" gives "English", and a null default
	 * gives "English". Returns null when there is no context.
	 */
	public String getDefaultEngineLanguageSet(RECOG_ENG_TYPE eng_type) {
		if (mContext == null)
			return null;
		
		String defaultLanguage = OCRLangManager.getDefaultDisplayLanguage(mContext);

		if (!"English".equals(defaultLanguage)) {
			if(defaultLanguage == null) {
				defaultLanguage = "English";				
			}else{
				defaultLanguage += OCR_ENGINE_LANGUAGE_TOKEN_SEPERATOR + "English";
			}
		}

		return defaultLanguage;
	}

	/**
	 * Returns the shared static array itself, so a later loadCurrentEngineLanguage changes what
	 * callers already hold.
	 */
	public int[] getEngineLanguageSelectedSet(RECOG_ENG_TYPE eng_type) {
		return mOCREngineLanguageSelectedSet;
	}
	
}
