/*
 * Translates between three identities for an OCR language: the app's integer IDs declared here,
 * the recognition engine's integer IDs, and entries of the ocr_languages string-array resource.
 * Each resource entry is split on "|" into a display name, an app ID and a locale-code field.
 * Every array built from the resource stays index-aligned with it, so an index from a findIndex
 * method addresses the same entry in the display-name and ID arrays. The two-argument overloads
 * reuse an array the caller has already loaded and fall back to reading the resource when given
 * null. Default-language selection matches the device Locale against the locale field of each
 * entry.
 */
package com.sec.android.app.ocr4.recognition;

import android.content.Context;
import android.util.Log;

import com.sec.android.app.ocr4.R;

import java.util.Locale;

/**
 * Has only static members and keeps no state between calls, so each lookup works from the resource
 * array it is given or loads.
 */
public class OCRLangManager {

	protected static final String TAG = "OCRLangManager";
	/**
	 * App IDs run contiguously from 0 to 48. They are the values parsed from field 1 of resource
	 * entries and the keys of getLangID2MocrID.
	 */
	public static final int OCR_LANG_ENGLISH_US = 0;
	public static final int OCR_LANG_ENGLISH_UK = 1;
	public static final int OCR_LANG_ARABIC = 2;
	public static final int OCR_LANG_CHINESE_SIM = 3;
	public static final int OCR_LANG_CHINESE_TRA = 4;
	public static final int OCR_LANG_CROATIAN = 5;
	public static final int OCR_LANG_CZECH = 6;
	public static final int OCR_LANG_DANISH = 7;
	public static final int OCR_LANG_DUTCH = 8;
	public static final int OCR_LANG_FINNISH = 9;
	public static final int OCR_LANG_FRENCH = 10;
	public static final int OCR_LANG_GERMAN = 11;
	public static final int OCR_LANG_GREEK = 12;
	public static final int OCR_LANG_HINDI = 13;
	public static final int OCR_LANG_INDONESIA = 14;
	public static final int OCR_LANG_ITALIAN = 15;
	public static final int OCR_LANG_IRISH = 16;
	public static final int OCR_LANG_JAPANESE = 17;
	public static final int OCR_LANG_KOREAN = 18;
	public static final int OCR_LANG_MALAY = 19;
	public static final int OCR_LANG_NORWEGIAN = 20;
	public static final int OCR_LANG_FARSI = 21;
	public static final int OCR_LANG_POLISH = 22;
	public static final int OCR_LANG_PORTUGUESE = 23;
	public static final int OCR_LANG_PORTUGUESE_BRA = 24;
	public static final int OCR_LANG_RUSSIAN = 25;
	public static final int OCR_LANG_SPANISH = 26;
	public static final int OCR_LANG_SPANISH_LATIN = 27;
	public static final int OCR_LANG_SWEDISH = 28;
	public static final int OCR_LANG_THAI = 29;
	public static final int OCR_LANG_TURKISH = 30;
	public static final int OCR_LANG_UKRAINIAN = 31;
	public static final int OCR_LANG_URDU = 32;
	public static final int OCR_LANG_VIETNAMESE = 33;
	public static final int OCR_LANG_AFRIKAANS = 34;
	public static final int OCR_LANG_BULGARIAN = 35;
	public static final int OCR_LANG_CATALAN = 36;
	public static final int OCR_LANG_ESTONIAN = 37;
	public static final int OCR_LANG_BASQUE = 38;
	public static final int OCR_LANG_HUNGARIAN = 39;
	public static final int OCR_LANG_ICELANDIC = 40;
	public static final int OCR_LANG_LITHUANIAN = 41;
	public static final int OCR_LANG_LATVIAN = 42;
	public static final int OCR_LANG_MACEDONIAN = 43;
	public static final int OCR_LANG_ROMANIAN = 44;
	public static final int OCR_LANG_SLOVAK = 45;
	public static final int OCR_LANG_SLOVENIAN = 46;
	public static final int OCR_LANG_ALBANIAN = 47;
	public static final int OCR_LANG_SERBIAN = 48;
	/**
	 * Equals the highest ID, OCR_LANG_SERBIAN, so it is an inclusive upper bound rather than a
	 * count of languages.
	 */
	public static final int OCR_LANG_MAX = 48;
	
	/**
	 * Alias for the US variant; OCR_LANG_ENGLISH_UK stays a distinct app ID even though both
	 * variants map to the same engine ID.
	 */
	public static final int OCR_LANG_ENGLISH = OCR_LANG_ENGLISH_US;
			
	/**
	 * Fallback name that getDefaultDisplayLanguage returns when there is no Context, no array or
	 * no locale match.
	 */
	public static final String DISPLAY_LANGUAGE_ENGLISH = "English";
	
	/**
	 * Positions inside one "|"-separated entry; getDisplayLanguage reads position 0 and
	 * getLanguageID reads position 1.
	 */
	private static final int LANGUAGE_ARRAY_FIELD_DISPLAY_LANGUAGE = 0;
	private static final int LANGUAGE_ARRAY_FIELD_LANG_ID = 1;
	private static final int LANGUAGE_ARRAY_FIELD_LOCALE_CODE = 2;
	/**
	 * Split limit, so any further "|" stays inside the locale field instead of producing a fourth
	 * field.
	 */
	private static final int LANGUAGE_ARRAY_MAX_FIELD_NUM = 3;
	/**
	 * Frames the app ID for findIndexByLangID and prefixes the first locale code when
	 * getDefaultLangID searches.
	 */
	private static final String SEPARATOR_STRING = "|";
	/**
	 * Prefixes locale codes listed after the first one in the last field, so both prefixes are
	 * tried when matching a locale.
	 */
	private static final String COMMA_STRING = ",";
	
	// Maps an app language ID to the recognition engine's language ID, or -1 if unsupported
	static public int getLangID2MocrID(int aLangID) {
		// Stays -1 for IDs without a case below, which are Arabic, Hindi, Farsi, Thai, Urdu and
		// any value outside 0..48.
		int result = -1;
		switch(aLangID)
		{
		// Both English variants share 16 and both Spanish variants share 55, so mapping back
		// through getMocrID2LangID cannot restore the UK or Latin variant.
		case OCR_LANG_ENGLISH_US:
		case OCR_LANG_ENGLISH_UK:
			result = 16;
			break;
		case OCR_LANG_FRENCH:
			result = 20;
			break;
		case OCR_LANG_GERMAN:
			result = 21;
			break;
		case OCR_LANG_DANISH:
			result = 13;
			break;
		case OCR_LANG_SPANISH:
		case OCR_LANG_SPANISH_LATIN:
			result = 55;
			break;
		case OCR_LANG_ITALIAN:
			result = 29;
			break;
		case OCR_LANG_SWEDISH:
			result = 57;
			break;
		case OCR_LANG_RUSSIAN:
			result = 50;
			break;
		case OCR_LANG_POLISH:
			result = 44;
			break;
		case OCR_LANG_PORTUGUESE:
			result = 45;
			break;
		case OCR_LANG_PORTUGUESE_BRA:
			result = 46;
			break;
		case OCR_LANG_TURKISH:
			result = 60;
			break;
		case OCR_LANG_UKRAINIAN:
			result = 61;
			break;
		case OCR_LANG_BULGARIAN:
			result = 6;
			break;
		case OCR_LANG_CROATIAN:
			result = 11;
			break;
		case OCR_LANG_CZECH:
			result = 12;
			break;
		case OCR_LANG_HUNGARIAN:
			result = 25;
			break;
		case OCR_LANG_ICELANDIC:
			result = 26;
			break;
		case OCR_LANG_DUTCH:
			result = 14;
			break;
		case OCR_LANG_KOREAN:
			result = 68;
			break;
		case OCR_LANG_INDONESIA:
			result = 27;
			break;
		case OCR_LANG_CHINESE_SIM:
			result = 65;
			break;
		case OCR_LANG_JAPANESE:
			result = 67;
			break;
		case OCR_LANG_CHINESE_TRA:
			result = 66;
			break;
		case OCR_LANG_IRISH:  // Gaelic
			result = 28;
			break;
		case OCR_LANG_ESTONIAN:
			result = 17;
			break;
		case OCR_LANG_AFRIKAANS:
			result = 2;
			break;
		case OCR_LANG_SLOVAK:
			result = 53;
			break;
		case OCR_LANG_SLOVENIAN:
			result = 54;
			break;
		case OCR_LANG_ROMANIAN:
			result = 49;
			break;
		case OCR_LANG_CATALAN:
			result = 8;
			break;
		case OCR_LANG_ALBANIAN:
			result = 3;
			break;
		case OCR_LANG_SERBIAN:
			result = 52;
			break;
		case OCR_LANG_BASQUE:
			result = 4;
			break;
		case OCR_LANG_MACEDONIAN:
			result = 34;
			break;
		case OCR_LANG_MALAY:
			result = 35;
			break;
		case OCR_LANG_VIETNAMESE:
			result = 91;
			break;
		case OCR_LANG_GREEK:
			result = 23;
			break;
		case OCR_LANG_NORWEGIAN:
			result = 40;
			break;
		case OCR_LANG_FINNISH:
			result = 19;
			break;
		case OCR_LANG_LATVIAN:
			result = 32;
			break;
		case OCR_LANG_LITHUANIAN:
			result = 33;
			break;
		default:
			break;
		}		
		return result;
	}

	// Maps a recognition engine language ID back to the app language ID, or -1 if unknown
	static public int getMocrID2LangID(int aEngineLangID) {
		// Not an exact inverse: 16 yields ENGLISH_US, 55 yields SPANISH, and both 68 and 69 yield
		// KOREAN although getLangID2MocrID produces only 68.
		int result = -1;
		switch(aEngineLangID)
		{
		case 16:
			result = OCR_LANG_ENGLISH_US;
			break;
		case 20:
			result = OCR_LANG_FRENCH;
			break;
		case 21:
			result = OCR_LANG_GERMAN;
			break;
		case 13:
			result = OCR_LANG_DANISH;
			break;
		case 55:
			result = OCR_LANG_SPANISH;
			break;
		case 29:
			result = OCR_LANG_ITALIAN;
			break;
		case 57:
			result = OCR_LANG_SWEDISH;
			break;
		case 50:
			result = OCR_LANG_RUSSIAN;
			break;
		case 44:
			result = OCR_LANG_POLISH;
			break;
		case 45:
			result = OCR_LANG_PORTUGUESE;
			break;
		case 46:
			result = OCR_LANG_PORTUGUESE_BRA;
			break;
		case 60:
			result = OCR_LANG_TURKISH;
			break;
		case 61:
			result = OCR_LANG_UKRAINIAN;
			break;
		case 6:
			result = OCR_LANG_BULGARIAN;
			break;
		case 11:
			result = OCR_LANG_CROATIAN;
			break;
		case 12:
			result = OCR_LANG_CZECH;
			break;
		case 25:
			result = OCR_LANG_HUNGARIAN;
			break;
		case 26:
			result = OCR_LANG_ICELANDIC;
			break;
		case 14:
			result = OCR_LANG_DUTCH;
			break;
		case 68:
			result = OCR_LANG_KOREAN;
			break;
		case 69:
			result = OCR_LANG_KOREAN;
			break;
		case 27:
			result = OCR_LANG_INDONESIA;
			break;
		case 65:
			result = OCR_LANG_CHINESE_SIM;
			break;
		case 67:
			result = OCR_LANG_JAPANESE;
			break;
		case 66:
			result = OCR_LANG_CHINESE_TRA;
			break;		
		case 28:
			result = OCR_LANG_IRISH;
			break;
		case 17:
			result = OCR_LANG_ESTONIAN;
			break;
		case 2:
			result = OCR_LANG_AFRIKAANS;
			break;
		case 53:
			result = OCR_LANG_SLOVAK;
			break;
		case 54:
			result = OCR_LANG_SLOVENIAN;
			break;
		case 49:
			result = OCR_LANG_ROMANIAN;
			break;
		case 8:
			result = OCR_LANG_CATALAN;
			break;
		case 3:
			result = OCR_LANG_ALBANIAN;
			break;
		case 4:
			result = OCR_LANG_BASQUE;
			break;
		case 34:
			result = OCR_LANG_MACEDONIAN;
			break;
		case 35:
			result = OCR_LANG_MALAY;
			break;
		case 23:
			result = OCR_LANG_GREEK;
			break;
		case 40:
			result = OCR_LANG_NORWEGIAN;
			break;
		case 19:
			result = OCR_LANG_FINNISH;
			break;
		case 52:
			result = OCR_LANG_SERBIAN;
			break;
		case 91:
			result = OCR_LANG_VIETNAMESE;
			break;
		case 32:
			result = OCR_LANG_LATVIAN;
			break;
		case 33:
			result = OCR_LANG_LITHUANIAN;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Reads the resource on every call and returns null when aContext is null. Callers doing
	 * several lookups can load the array once and pass it to the two-argument overloads.
	 */
	public static String[] getOCRLanguagesArray(Context aContext)
	{
		String [] languagesArray = null;
		if(aContext != null)
		{	
			languagesArray = aContext.getResources().getStringArray(R.array.ocr_languages);
		}
		
		return languagesArray;
	}
	
	public static String [] getDisplyLanguageArray(Context aContext)
	{
		String [] languagesArray = getOCRLanguagesArray(aContext);
		String [] displayLanguageArray = getDisplyLanguageArray(aContext, languagesArray);
		return displayLanguageArray;
	}

	/**
	 * Element i is the display name of resource entry i. Returns null whenever aContext is null,
	 * even if aLanguagesArray is supplied.
	 */
	public static String [] getDisplyLanguageArray(Context aContext, String [] aLanguagesArray)
	{
		String[] displayLanguageArray = null;
		String[] languagesArray = aLanguagesArray;
		if(aContext != null)
		{
			// A null array argument causes a fresh resource load, so passing null behaves like the
			// one-argument form; the same fallback appears in every overload below.
			if(languagesArray == null)
				languagesArray = getOCRLanguagesArray(aContext); 
			
			if(languagesArray != null)
			{
				displayLanguageArray  = new String [languagesArray.length];
				for(int i = 0; i < languagesArray.length; i++)
				{
					displayLanguageArray[i] = getDisplayLanguage(aContext, languagesArray[i]);
				}
			}
		}
		
		return displayLanguageArray;
	}
	
	public static int [] getLanguageIDArray(Context aContext)
	{
		String [] languagesArray = getOCRLanguagesArray(aContext);
		int [] engLanguageCodeArray = getLanguageIDArray(aContext, languagesArray);
		return engLanguageCodeArray;
	}
	
	/**
	 * Parallel to the entry array like getDisplyLanguageArray. Each element is the parsed app ID,
	 * which is 0 for an entry with no "|" and -1 for a non-numeric ID field.
	 */
	public static int [] getLanguageIDArray(Context aContext, String [] aLanguagesArray)
	{
		int[] engLanguageCodeArray = null;
		String[] languagesArray = aLanguagesArray;
		if(aContext != null)
		{
			if(languagesArray == null)
				languagesArray = getOCRLanguagesArray(aContext); 
			
			if(languagesArray != null)
			{
				engLanguageCodeArray  = new int [languagesArray.length];
				for(int i = 0; i < languagesArray.length; i++)
				{
					engLanguageCodeArray[i] = getLanguageID(aContext, languagesArray[i]);
				}
			}
		}
		
		return engLanguageCodeArray;
	}

	/**
	 * Returns the text before the first "|", or the whole value when it has no separator; for
	 * "Name|3|xx" that is "Name". Returns null if either argument is null.
	 */
	public static String getDisplayLanguage(Context aContext, String aLanguageValue)
	{
		String displayLanguage = null;
		if(aContext != null && aLanguageValue != null)
		{
			int index = 0;
			String languageValue = aLanguageValue;
			displayLanguage = "Unknown language";
			String[] languages = languageValue.split("\\|", LANGUAGE_ARRAY_MAX_FIELD_NUM);
			if(languages != null && languages.length > index)
			{
				displayLanguage = languages[index];	
			}
		}
		
		return displayLanguage;
	}
	
	/**
	 * Parses field 1 as an integer and returns -1 when either argument is null. Example:
	 * "Name|12|xx" splits into ["Name","12","xx"] and gives 12, while "Name|abc" logs and gives
	 * -1.
	 */
	public static int getLanguageID(Context aContext, String aLanguageValue)
	{
		int languageID = -1;
		if(aContext != null && aLanguageValue != null)
		{
			int index = 1;
			String languageValue = aLanguageValue;
			// A value with no "|" splits into one field, so the index check below fails and 0 is
			// returned, not -1.
			languageID = 0;
			String[] languages = languageValue.split("\\|", LANGUAGE_ARRAY_MAX_FIELD_NUM);
			if(languages != null && languages.length > index)
			{
				try {
					// Integer.valueOf throws NumberFormatException for text such as an empty field
					// or one with surrounding spaces, and the catch turns that into -1.
					languageID = Integer.valueOf(languages[index]);
				}catch (Exception e) {
					Log.d(TAG, languages[index] + " getLanguageID Exception => "+ e);
					languageID = -1;
				}
			}
			
		}
		return languageID;
	}
	
	public static int findLangIDByDisplayLanguage(Context aContext, String aDisplayLanguage)
	{
		String[] languagesArray = getOCRLanguagesArray(aContext);
		int langID = findLangIDByDisplayLanguage(aContext, aDisplayLanguage, languagesArray);
		return langID;
	}
	
	/**
	 * Looks for aDisplayLanguage anywhere in each whole entry, not only in the name field, and the
	 * first matching entry wins; its ID field is then parsed. Gives -1 when nothing matches or
	 * when the context or name is null.
	 */
	public static int findLangIDByDisplayLanguage(Context aContext, String aDisplayLanguage, String [] aLanguagesArray)
	{
		int langID = -1;
		int index = -1;
		if(aContext != null && aDisplayLanguage != null)
		{
			String[] languagesArray = aLanguagesArray;
			if(languagesArray == null)
				languagesArray = getOCRLanguagesArray(aContext); 
			
			if(languagesArray != null)
			{
				for(int i = 0; i < languagesArray.length; i++)
				{
					if(languagesArray[i].contains(aDisplayLanguage))
					{
						index = i;
						break;
					}
				}
				
				if(index >= 0)
				{
					langID = getLanguageID(aContext, languagesArray[index]);
				}
			}
		}
			
		return langID;
	}
	
	public static int findIndexByLangID(Context aContext, int aLangID)
	{
		String[] languagesArray = getOCRLanguagesArray(aContext);
		int index = findIndexByLangID(aContext, aLangID, languagesArray);
		return index;
	}
	
	/**
	 * Searches for the ID framed by separators: aLangID 1 becomes "|1|", which cannot match an
	 * entry whose ID is 10 or 21. Returns the first matching index, or -1 for no match or a null
	 * context.
	 */
	public static int findIndexByLangID(Context aContext, int aLangID, String [] aLanguagesArray)
	{
		int index = -1;
		if(aContext != null)
		{
			String[] languagesArray = aLanguagesArray;
			if(languagesArray == null)
				languagesArray = getOCRLanguagesArray(aContext); 
			
			if(languagesArray != null)
			{
				String fineLangIDString = SEPARATOR_STRING + aLangID + SEPARATOR_STRING;
				for(int i = 0; i < languagesArray.length; i++)
				{
					if(languagesArray[i].contains(fineLangIDString))
					{
						index = i;
						break;
					}
				}
			}
		}
			
		return index;
	}
	
	public static int findIndexByDisplayLanguage(Context aContext, String aDisplayLanguage)
	{
		String[] languagesArray = getOCRLanguagesArray(aContext);
		int index = findIndexByDisplayLanguage(aContext, aDisplayLanguage, languagesArray);
		return index;
	}
	
	/**
	 * Uses the same first-hit substring search as findLangIDByDisplayLanguage but returns the
	 * entry's position instead of its parsed ID.
	 */
	public static int findIndexByDisplayLanguage(Context aContext, String aDisplayLanguage, String [] aLanguagesArray)
	{
		int index = -1;
		if(aContext != null && aDisplayLanguage != null)
		{
			String[] languagesArray = aLanguagesArray;
			if(languagesArray == null)
				languagesArray = getOCRLanguagesArray(aContext); 
			
			if(languagesArray != null)
			{
				for(int i = 0; i < languagesArray.length; i++)
				{
					if(languagesArray[i].contains(aDisplayLanguage))
					{
						index = i;
						break;
					}
				}
			}
		}
			
		return index;
	}
	
	/**
	 * General first-substring search used by both default-language lookups; it returns -1 when
	 * nothing matches or an argument is null.
	 */
	public static int findIndexByPartialText(Context aContext, String aPartialText, String [] aLanguagesArray)
	{
		int index = -1;
		if(aContext != null && aPartialText != null)
		{
			String[] languagesArray = aLanguagesArray;
			if(languagesArray == null)
				languagesArray = getOCRLanguagesArray(aContext); 
			
			if(languagesArray != null)
			{
				for(int i = 0; i < languagesArray.length; i++)
				{
					if(languagesArray[i].contains(aPartialText))
					{
						index = i;
						break;
					}
				}
			}
		}
			
		return index;
	}

	public static int getDefaultLangID(Context aContext)
	{
		String[] languagesArray = getOCRLanguagesArray(aContext);
		int langID = getDefaultLangID(aContext, languagesArray);
		return langID;
	}
	
	/**
	 * Returns app ID 0 (OCR_LANG_ENGLISH_US) when aContext is null, no array is available or no
	 * entry matches the device locale.
	 */
	public static int getDefaultLangID(Context aContext, String [] aLanguagesArray)
	{
		int langID = 0;
		if(aContext != null)
		{
			String[] languagesArray = aLanguagesArray;
			if(languagesArray == null)
				languagesArray = getOCRLanguagesArray(aContext); 
			
			if(languagesArray != null)
			{
				// Candidates go from most to least specific: "|ll-CC", ",ll-CC", "|ll", ",ll". For
				// a pt/BR locale, "|pt-BR" is tried first, so an entry listing pt-BR beats one
				// listing only pt. The short forms also match any code that starts with the
				// language, such as "|pt" inside "|pt-PT".
				String localeLanguage1 = SEPARATOR_STRING + Locale.getDefault().getLanguage();
				String localeLanguage2 = COMMA_STRING + Locale.getDefault().getLanguage();
				String localeFullLanguage1 = SEPARATOR_STRING + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
				String localeFullLanguage2 = COMMA_STRING + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
				
				Log.d(TAG, "getDefaultLangID = localeLanguage1:" + localeLanguage1 + ", localeFullLanguage1:" + localeFullLanguage1 );
				int index = findIndexByPartialText(aContext, localeFullLanguage1, languagesArray);
				if(index < 0)
				{
					index = findIndexByPartialText(aContext, localeFullLanguage2, languagesArray);
				}
				if(index < 0)
				{
					index = findIndexByPartialText(aContext, localeLanguage1, languagesArray);
				}
				if(index < 0)
				{
					index = findIndexByPartialText(aContext, localeLanguage2, languagesArray);
				}
				
				
				// If all four searches return -1, langID keeps its initial 0.
				if(index >= 0 && index < languagesArray.length)
					langID = getLanguageID(aContext, languagesArray[index]);
				
			}
		}
		
		return langID;
	}
	
	/**
	 * Puts English's engine ID 16 last. Example: a default app ID 11 (OCR_LANG_GERMAN) maps to 21
	 * and gives {21, 16}. The fallback default 0 also maps to 16.
	 */
	public static int[] getDefaultEngLangIDArrayWithEnglish(Context aContext)
	{
		int defaultLangID = getDefaultLangID(aContext); 
		int engLangID  = getLangID2MocrID(defaultLangID);
		int[] engLangIDArray = null;
		
		// 16 is the engine's language ID for English
		if(engLangID >= 0 && engLangID != 16 )
		{
			engLangIDArray = new int[]{engLangID, 16};	
		}
		else
		{
			// Reached when the default maps to -1, for example an app ID with no engine mapping,
			// or already to 16; this keeps English from being listed twice.
			engLangIDArray = new int[]{16};	
		}
		
		return engLangIDArray;
	}
	
	public static String getDefaultDisplayLanguage(Context aContext)
	{
		String[] languagesArray = getOCRLanguagesArray(aContext);
		String defaultLanguageName = getDefaultDisplayLanguage(aContext, languagesArray);
		return defaultLanguageName;
	}
	
	/**
	 * Uses the same four-step locale search as getDefaultLangID but returns the matched entry's
	 * display name. A null context, a missing array or no match all return
	 * DISPLAY_LANGUAGE_ENGLISH.
	 */
	public static String getDefaultDisplayLanguage(Context aContext, String [] aLanguagesArray)
	{
		String defaultLanguageName = DISPLAY_LANGUAGE_ENGLISH;
		
		if(aContext == null)
			return defaultLanguageName;		
		
		int index = -1;
		String[] languagesArray = aLanguagesArray;
		if(languagesArray == null)
			languagesArray = getOCRLanguagesArray(aContext); 
		
		if(languagesArray != null)
		{
			String localeLanguage1 = SEPARATOR_STRING + Locale.getDefault().getLanguage();
			String localeLanguage2 = COMMA_STRING + Locale.getDefault().getLanguage();
			String localeFullLanguage1 = SEPARATOR_STRING + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
			String localeFullLanguage2 = COMMA_STRING + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
			
			Log.d(TAG, "getDefaultDisplayLanguage = localeLanguage1:" + localeLanguage1 + ", localeFullLanguage1:" + localeFullLanguage1 );
			index = findIndexByPartialText(aContext, localeFullLanguage1, languagesArray);
			if(index < 0)
			{
				index = findIndexByPartialText(aContext, localeFullLanguage2, languagesArray);
			}
			if(index < 0)
			{
				index = findIndexByPartialText(aContext, localeLanguage1, languagesArray);
			}
			if(index < 0)
			{
				index = findIndexByPartialText(aContext, localeLanguage2, languagesArray);
			}
			
			
			if(index >= 0 && index < languagesArray.length)
			{		
				defaultLanguageName = getDisplayLanguage(aContext, languagesArray[index]);
			}
		}
		
		return defaultLanguageName;
	}	
	
}
