/*
 * Turns numeric language IDs into localized display names from string resources, and records
 * looked-up words in the history database. Both helpers are static and keep no state of their own.
 * insertHistory opens the history database, writes one row and closes it again on every call, so
 * callers never manage the database themselves.
 */
package com.sec.android.app.ocr4.util;

import android.content.Context;
import android.util.Log;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;

public class DictionaryUtils {
	protected static final String TAG = "DictionaryUtils";
	
	/**
	 * Two named type values, 0 and 1; insertHistory accepts any non-negative DICType and passes it
	 * on unchanged.
	 */
	public static final int DIC_LANG_TYPE_SRC = 0;
	public static final int DIC_LANG_TYPE_DST = 1;
	
	/**
	 * Returns null only when context is null; otherwise it always returns a string. Every ID from
	 * 0 through 48 has its own case, and 0 and 1 both give English. For example, 18 returns the
	 * Korean name, while 49 or -1 falls to the default and returns the ocr_unknown text. Cases are
	 * not in numeric order, so search by number before adding an ID.
	 */
	public static String getLangID2String(Context context, int langID ) {
		String str = null;
		
		if(context == null)
			return str;

		switch (langID) {
		case 0:
		case 1:
			str = context.getString(R.string.ocr_lang_english);
			break;
		case 3:
			str = context.getString(R.string.ocr_lang_chinese_sim);
			break;
		case 4:
			str = context.getString(R.string.ocr_lang_chinese_tra);
			break;
		case 11:
			str = context.getString(R.string.ocr_lang_german);
			break;
		case 10:
			str = context.getString(R.string.ocr_lang_french);
			break;
		case 15:
			str = context.getString(R.string.ocr_lang_italian);
			break;
		case 23:
			str = context.getString(R.string.ocr_lang_portuguese);
			break;
		case 24:
			str = context.getString(R.string.ocr_lang_portuguese_bra);
			break;
		case 26:
			str = context.getString(R.string.ocr_lang_spanish);
			break;
		case 27:
			str = context.getString(R.string.ocr_lang_spanish_ratin);
			break;
		case 25:
			str = context.getString(R.string.ocr_lang_russian);
			break;
		case 18:
			str = context.getString(R.string.ocr_lang_korean);
			break;
		case 17:
			str = context.getString(R.string.ocr_lang_japanese);
			break;
		case 2:
			str = context.getString(R.string.ocr_lang_arabic);
			break;
		case 14:
			str = context.getString(R.string.ocr_lang_indonesia);
			break;
		case 22:
			str = context.getString(R.string.ocr_lang_polish);
			break;
		case 31:
			str = context.getString(R.string.ocr_lang_ukrainian);
			break;
		case 48:
			str = context.getString(R.string.ocr_lang_serbian);
			break;
		case 5:
			str = context.getString(R.string.ocr_lang_croatian);
			break;
		case 46:
			str = context.getString(R.string.ocr_lang_slovenian);
			break;
		case 45:
			str = context.getString(R.string.ocr_lang_slovak);
			break;
		case 33:
			str = context.getString(R.string.ocr_lang_vietnamese);
			break;
		case 28:
			str = context.getString(R.string.ocr_lang_swedish);
			break;
		case 6:
			str = context.getString(R.string.ocr_lang_czech);
			break;
		case 32:
			str = context.getString(R.string.ocr_lang_urdu);
			break;
		case 21:
			str = context.getString(R.string.ocr_lang_farsi);
			break;
		case 7:
			str = context.getString(R.string.ocr_lang_danish);
			break;
		case 30:
			str = context.getString(R.string.ocr_lang_turkish);
			break;
		case 35:
			str = context.getString(R.string.ocr_lang_bulgarian);
			break;
		case 13:
			str = context.getString(R.string.ocr_lang_hindi);
			break;
		case 12:
			str = context.getString(R.string.ocr_lang_greek);
			break;
		case 29:
			str = context.getString(R.string.ocr_lang_thai);
			break;
		case 8:
			str = context.getString(R.string.ocr_lang_dutch);
			break;
		case 20:
			str = context.getString(R.string.ocr_lang_norwegian);
			break;
		case 9:
			str = context.getString(R.string.ocr_lang_finnish);
			break;
		case 16:
			str = context.getString(R.string.ocr_lang_irish);
			break;
		case 19:
			str = context.getString(R.string.ocr_lang_malay);
			break;
		case 36:
			str = context.getString(R.string.ocr_lang_catalan);
			break;
		case 39:
			str = context.getString(R.string.ocr_lang_hungarian);
			break;
		case 44:
			str = context.getString(R.string.ocr_lang_romanian);
			break;
		case 34:
			str = context.getString(R.string.ocr_lang_afrikaans);
			break;
		case 37:
			str = context.getString(R.string.ocr_lang_estonian);
			break;
		case 38:
			str = context.getString(R.string.ocr_lang_basque);
			break;
		case 40:
			str = context.getString(R.string.ocr_lang_icelandic);
			break;
		case 42:
			str = context.getString(R.string.ocr_lang_latvian);
			break;
		case 41:
			str = context.getString(R.string.ocr_lang_lithuanian);
			break;
		case 47:
			str = context.getString(R.string.ocr_lang_albanian);
			break;
		case 43:
			str = context.getString(R.string.ocr_lang_macedonian);
			break;

		// Any ID outside 0 to 48 lands here, so callers get a displayable label instead of null.
		default:
			str = context.getString(R.string.ocr_unknown);
			break;
		}

		return str;
	}

	/**
	 * A null context or word, or a negative DICType, only logs an error and returns; nothing is
	 * thrown.
	 */
	public static void insertHistory(Context context, String word, int DICType) {
		if(context == null || word == null || DICType < 0) {
			Log.e(TAG, "insertHistory:invalid param");
			return;
		}

		// history open
		HistoryDbAdapter.initializeInstance(context);
		HistoryDbAdapter mDB = HistoryDbAdapter.getInstance();

		if(mDB != null) {
			mDB.open();
		} else {
			Log.e(TAG, "HistoryDB is null");
		}

		// insert history
		if(mDB != null) {
			// The word goes in as both the fourth and fifth arguments, along with the current
			// wall-clock time in milliseconds and two empty strings; DICType is passed through
			// unchanged.
			mDB.insertHistory(5, 0, word, word, DICType, System.currentTimeMillis(), "", "" );
		}

		// history close
		if(mDB != null) 
			mDB.close();
	}

}
