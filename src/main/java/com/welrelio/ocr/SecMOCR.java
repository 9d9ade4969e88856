/*
 * Wraps a native OCR engine behind static state shared by every caller. A caller first stages one
 * frame with setPreviewData (preview bytes) or setJPEGData (captured pixels), and a successful
 * staging call clears the previous results. startRecognition then initializes the engine with the
 * selected languages, runs the matching native recognize call, and records mOCRState and
 * mResultCode. After a successful run, getRecogResult copies special words, whole words, original
 * words and optionally per-character data into public static arrays, shifting each rectangle by
 * the preview margins. The recognize wrappers also keep the filled ResultPage tree in sLastPage,
 * which the character-level methods walk block by block, line by line, word by word and character
 * by character.
 */
package com.welrelio.ocr;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Single shared instance, reached through getInstance. Nearly all of its state is static, so the
 * instance mainly hosts the native instance methods and the recognition lock.
 */
public class SecMOCR {
    private final boolean DEBUG = false;
    private static final String TAG = SecMOCR.class.getSimpleName();
    /**
     * Size limit in pixels: whatever integer the back-camera maximum picture resolution reports,
     * times 1.1, truncated toward zero; a reported 1000 gives 1100. isSupported compares
     * width*height against it, and setJPEGData compares the pixel array length against it.
     */
    public final static int    MAX_RECOG_SIZE = (int)(CameraResolution.getIntResolution(Feature.BACK_CAMERA_PICTURE_MAX_RESOLUTION)*1.1);
    /**
     * Chosen by the staging calls and read by startRecognition: PREV runs MOCR_Recognize_Preview
     * on mPreviewData, and CAPTURED runs MOCR_Recognize_Image on mImageData.
     */
    public final static int MOCR_RECOG_MODE_PREV       = 0;
    public final static int MOCR_RECOG_MODE_CAPTURED   = 1;

    /**
     * Passed as the second argument of MOCR_Init through RECOG_TYPE, which starts at 1 (TRANS); no
     * method here changes RECOG_TYPE.
     */
    public final static int MOCR_RECOG_TYPE_BCR     = 0;
    public final static int MOCR_RECOG_TYPE_TRANS   = 1;
    public final static int MOCR_RECOG_TYPE_NORM    = 2;
    public final static int MOCR_RECOG_TYPE_BARCODE = 3;

    /**
     * Per-word attribute codes reported by the engine. PHONENUM, FAX and MOBILE (11 to 13) trigger
     * digit filtering in getSpecialWordRecogResult. The range PHONENUM..EMAIL (11 to 15) is the
     * range the character walkers can skip.
     */
    public final static int MOCR_BCRTYPE_NAME = 0;
    public final static int MOCR_BCRTYPE_FIRSTNAME = 1;
    public final static int MOCR_BCRTYPE_LASTNAME = 2;
    public final static int MOCR_BCRTYPE_TITLE = 3;
    public final static int MOCR_BCRTYPE_DEPARTMENT = 4;
    public final static int MOCR_BCRTYPE_COMPANY = 5;
    public final static int MOCR_BCRTYPE_ADDRESS = 6;
    public final static int MOCR_BCRTYPE_POSTCODE = 7;
    public final static int MOCR_BCRTYPE_COUNTRY = 8;
    public final static int MOCR_BCRTYPE_CITY = 9;
    public final static int MOCR_BCRTYPE_STREET = 10;
    public final static int MOCR_BCRTYPE_PHONENUM = 11;
    public final static int MOCR_BCRTYPE_FAX = 12;
    public final static int MOCR_BCRTYPE_MOBILE = 13;
    public final static int MOCR_BCRTYPE_URL = 14;
    public final static int MOCR_BCRTYPE_EMAIL = 15;
    public final static int MOCR_BCRTYPE_OTHER = 16;

    public final static int AttrbStyle_NONE = 0;

    /**
     * Values of mOCRState. Only RECOG_OK lets the result getters read from the engine;
     * RECOG_PROCESSING blocks a second startRecognition.
     */
    public final static int RECOG_OK                  = 0;
    public final static int RECOG_PROCESSING          = 1;
    public final static int RECOG_INIT_FAIL           = 2;
    public final static int RECOG_FAIL                = 3;
    /**
     * RECOG_RESULT_ERROR_INVALID is also written into mResultCode, next to the RECOG_RESULT_*
     * codes, when the whole-page confidence score is too low.
     */
    public final static int RECOG_RESULT_ERROR_BLUR      = 4;
    public final static int RECOG_RESULT_ERROR_INVALID   = 5;

    /**
     * Language IDs placed in the five-slot selection array. 0 marks an empty slot and ends the
     * copy loop in setRecognitionLanguage.
     */
    public final static int MOCR_LANG_NOT_SELECTED                  =  0  ;
    public final static int MOCR_LANG_UNDEFINED                     =  1  ;
    public final static int MOCR_LANG_FIRST_LID                   =   MOCR_LANG_UNDEFINED;
    public final static int MOCR_LANG_AFRIKAANS                    =   2  ;
    public final static int MOCR_LANG_ALBANIAN                     =   3  ;  
    public final static int MOCR_LANG_BASQUE = 4;
    public final static int MOCR_LANG_BRETON = 5;
    public final static int MOCR_LANG_BULGARIAN = 6;
    public final static int MOCR_LANG_BYELORUSSIAN = 7;
    public final static int MOCR_LANG_CATALAN = 8;
    public final static int MOCR_LANG_CHECHEN = 9;
    public final static int MOCR_LANG_CRIMEANTATAR = 10;
    public final static int MOCR_LANG_CROATIAN = 11;
    public final static int MOCR_LANG_CZECH = 12;
    public final static int MOCR_LANG_DANISH = 13;
    public final static int MOCR_LANG_DUTCH = 14;
    public final static int MOCR_LANG_DUTCHBELGIAN = 15;
    public final static int MOCR_LANG_ENGLISH = 16;
    public final static int MOCR_LANG_ESTONIAN = 17;
    public final static int MOCR_LANG_FIJIAN = 18;
    public final static int MOCR_LANG_FINNISH = 19;
    public final static int MOCR_LANG_FRENCH = 20;
    public final static int MOCR_LANG_GERMAN = 21;
    public final static int MOCR_LANG_GERMANNEWSPELLING = 22;
    public final static int MOCR_LANG_GREEK = 23;
    public final static int MOCR_LANG_HAWAIIAN = 24;
    public final static int MOCR_LANG_HUNGARIAN = 25;
    public final static int MOCR_LANG_ICELANDIC = 26;
    public final static int MOCR_LANG_INDONESIAN = 27;
    public final static int MOCR_LANG_IRISH = 28;
    public final static int MOCR_LANG_ITALIAN = 29;
    public final static int MOCR_LANG_KABARDIAN = 30;
    public final static int MOCR_LANG_LATIN = 31;
    public final static int MOCR_LANG_LATVIAN = 32;
    public final static int MOCR_LANG_LITHUANIAN = 33;
    public final static int MOCR_LANG_MACEDONIAN = 34;
    public final static int MOCR_LANG_MALAY = 35;
    public final static int MOCR_LANG_MAORI = 36;
    public final static int MOCR_LANG_MIXED = 37;
    public final static int MOCR_LANG_MOLDAVIAN = 38;
    public final static int MOCR_LANG_MONGOL = 39;
    public final static int MOCR_LANG_NORWEGIAN = 40;
    public final static int MOCR_LANG_NORWEGIANBOKMAL = 41;
    public final static int MOCR_LANG_NORWEGIANNYNORSK = 42;
    public final static int MOCR_LANG_OSSETIC = 43;
    public final static int MOCR_LANG_POLISH = 44;
    public final static int MOCR_LANG_PORTUGUESE = 45;
    public final static int MOCR_LANG_PORTUGUESEBRAZILIAN = 46;
    public final static int MOCR_LANG_PROVENCAL = 47;
    public final static int MOCR_LANG_RHAETOROMANIC = 48;
    public final static int MOCR_LANG_ROMANIAN = 49;
    public final static int MOCR_LANG_RUSSIAN = 50;
    public final static int MOCR_LANG_SAMOAN = 51;
    public final static int MOCR_LANG_SERBIAN = 52;
    public final static int MOCR_LANG_SLOVAK = 53;
    public final static int MOCR_LANG_SLOVENIAN = 54;
    public final static int MOCR_LANG_SPANISH = 55;
    public final static int MOCR_LANG_SWAHILI = 56;
    public final static int MOCR_LANG_SWEDISH = 57;
    public final static int MOCR_LANG_TAGALOG = 58;
    public final static int MOCR_LANG_TATAR = 59;
    public final static int MOCR_LANG_TURKISH = 60;
    public final static int MOCR_LANG_UKRAINIAN = 61;
    public final static int MOCR_LANG_WELSH = 62;
    public final static int MOCR_LANG_DIGITS = 63;
    public final static int MOCR_LANG_WESTEUROPEAN = 64;
    
    /**
     * The CJK IDs run from 65 to 70 inclusive. IDs 71 to 79 are not assigned in this class, and
     * the next group starts at 80.
     */
    public final static int MOCR_LANG_FIRST_CJK_LANGUAGE_ID = 65;
    
    public final static int MOCR_LANG_CHINESE_SIMPLIFIED     = 65; 
    public final static int MOCR_LANG_CHINESE_TRADITIONAL    = 66; 
    public final static int MOCR_LANG_JAPANESE               = 67; 
    public final static int MOCR_LANG_KOREAN                 = 68; 
    public final static int MOCR_LANG_KOREAN_HANGUL          = 69; 
    public final static int MOCR_LANG_KOREAN_HANJA           = 70; 
    
    public final static int MOCR_LANG_LAST_CJK_LANGUAGE_ID   = 70;
    
    public final static int MOCR_LANG_SERBIANLATIN                  = 80  ;
    public final static int MOCR_LANG_MALTESE                       = 81  ;
    public final static int MOCR_LANG_HAITIANCREOLE                 = 82  ;
    public final static int MOCR_LANG_GALICIAN                      = 83  ;
    public final static int MOCR_LANG_FILIPINO                      = 84  ;
    
    public final static int MOCR_LANG_ESPERANTO                     = 85;
    public final static int MOCR_LANG_BELARUSSIANLATIN              = 86;
    public final static int MOCR_LANG_BELARUSSIANCYRILLIC 	        = 87;
    public final static int MOCR_LANG_AZERBAIJANILATIN              = 88;
    public final static int MOCR_LANG_AZERBAIJANICYRILLIC 	        = 89;
    public final static int MOCR_LANG_ARMENIAN               		= 90;
    public final static int MOCR_LANG_VIETNAMESE               		= 91;

    /**
     * Highest assigned ID (91); MOCR_LANG_MAX is one past it.
     */
    public final static int MOCR_LANG_LAST_LID                    =   MOCR_LANG_VIETNAMESE;
    public final static int MOCR_LANG_MAX                   =   92  ;

    /**
     * Values of mResultCode. startRecognition sets OK or FAIL, and the word getters can later
     * replace them with NO_TEXT or RECOG_RESULT_ERROR_INVALID.
     */
    public final static int RECOG_RESULT_INIT = 0;
    public final static int RECOG_RESULT_OK = 1;
    public final static int RECOG_RESULT_FAIL = 2;
    public final static int RECOG_RESULT_NO_TEXT = 3;
    /**
     * Minimum percentages of characters whose confidence reaches Feature.OCR_VALID_STANDARD_POINT:
     * 60 for a line, 50 for a word and 75 for the whole page. Each is compared with an integer
     * percentage that rounds down.
     */
    public final static int RECOG_LINE_VALID_MIN_POINT = 60;
    public final static int RECOG_WORD_VALID_MIN_POINT = 50;
    public final static int RECOG_WHOLE_VALID_MIN_POINT = 75;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile SecMOCR secMOCR;
    /**
     * Page filled by the most recent native recognize wrapper call. It is replaced on every call,
     * including failed ones, and stays null until the first call.
     */
    static ResultPage sLastPage; 
    private static int RECOG_MODE = 0;
    private static int RECOG_TYPE = 1;
    /**
     * Five language slots, defaulting to English (16) followed by empty slots.
     * setRecognitionLanguage rewrites this array in place.
     */
    private static int RECOG_LANGUAGE_SELECTED[] = {16,0 ,0, 0, 0};
    /**
     * 41 language IDs, with English first and the CJK IDs last.
     */
    private static int RECOG_LANGUAGE_FULL[] = { MOCR_LANG_ENGLISH,
                                                MOCR_LANG_AFRIKAANS,
                                                MOCR_LANG_INDONESIAN,
                                                MOCR_LANG_MALAY,
                                                MOCR_LANG_CATALAN,
                                                MOCR_LANG_CZECH,
                                                MOCR_LANG_DANISH,
                                                MOCR_LANG_GERMAN,
                                                MOCR_LANG_ESTONIAN,
                                                MOCR_LANG_SPANISH,
                                                MOCR_LANG_BASQUE,
                                                MOCR_LANG_FRENCH,
                                                MOCR_LANG_IRISH,
                                                MOCR_LANG_ALBANIAN,
                                                MOCR_LANG_CROATIAN,
                                                MOCR_LANG_ICELANDIC,
                                                MOCR_LANG_ITALIAN,
                                                MOCR_LANG_LATVIAN,
                                                MOCR_LANG_LITHUANIAN,
                                                MOCR_LANG_HUNGARIAN,
                                                MOCR_LANG_DUTCH,
                                                MOCR_LANG_NORWEGIANBOKMAL,
                                                MOCR_LANG_POLISH,
                                                MOCR_LANG_PORTUGUESEBRAZILIAN,
                                                MOCR_LANG_PORTUGUESE,
                                                MOCR_LANG_RUSSIAN,
                                                MOCR_LANG_ROMANIAN,
                                                MOCR_LANG_SLOVAK,
                                                MOCR_LANG_SLOVENIAN,
                                                MOCR_LANG_SERBIAN,
                                                MOCR_LANG_FINNISH,
                                                MOCR_LANG_SWEDISH,
                                                MOCR_LANG_TURKISH,
                                                MOCR_LANG_GREEK,
                                                MOCR_LANG_BULGARIAN,
                                                MOCR_LANG_MACEDONIAN,
                                                MOCR_LANG_UKRAINIAN,
                                                MOCR_LANG_JAPANESE,
                                                MOCR_LANG_CHINESE_SIMPLIFIED,
                                                MOCR_LANG_CHINESE_TRADITIONAL,
                                                MOCR_LANG_KOREAN
    };
    /**
     * The array handed to MOCR_Init. It is the same object as RECOG_LANGUAGE_SELECTED, so in-place
     * edits to the selection take effect without reassignment.
     */
    private static int RECOG_LANGUAGE[] = RECOG_LANGUAGE_SELECTED;
    /**
     * Engine data directory, passed to MOCR_Init on every recognition.
     */
    private static String mStrDBPath = "/data/data/com.sec.android.app.ocr4/ocr_db/";
    /**
     * Query text of the last getLookUpWord call that passed the state checks; cleared by
     * resetRecogResult.
     */
    public static String mLookUpWord;
    /**
     * Region inside the captured image, set only by setJPEGData and passed only to
     * MOCR_Recognize_Image.
     */
    private static int mRegionLeft = 0;
    private static int mRegionTop = 0;
    private static int mRegionRight = 0;
    private static int mRegionBottom = 0;
    /**
     * Offsets added to every coordinate of every result rectangle built here, with left, top,
     * right and bottom each getting their own margin. setJPEGData sets them to zero, so
     * captured-image results are not shifted.
     */
    public static int mpreviewMarginLeft = 0;
    public static int mpreviewMarginTop = 0;
    public static int mpreviewMarginRight = 0;
    public static int mpreviewMarginBottom = 0;
    /**
     * Starts as RECOG_FAIL, so every result getter refuses to read the engine until a recognition
     * succeeds.
     */
    protected static int mOCRState = RECOG_FAIL;
    /**
     * Pixels staged by setJPEGData. startRecognition drops this reference after each run, so every
     * recognition needs a fresh staging call.
     */
    private static int[] mImageData;
    public static int mpreviewDetectWidth;
    public static int mpreviewDetectHeight;
    public static int mjpegWidth;
    public static int mjpegHeight;
    /**
     * Preview bytes staged by setPreviewData, also dropped after each startRecognition.
     */
    private static byte[] mPreviewData;
    /**
     * At most one listener; registering another replaces it.
     */
    protected static OnProgressChangedListener mListener = null;
    /**
     * Element counts for the arrays below. Each is reset to 0 by resetRecogResult and at the start
     * of its getter.
     */
    public static int mSpecialWordNum;
    public static int mWholeWordNum;
    public static int mLookUpWordNum;
    public static int mWholeOriginalWordNum;
    /**
     * Special-word results. getSpecialWordRecogResult reads the type at the same index as the
     * text, so text, type and rectangle entries are expected to line up by word.
     */
    public static int[] mSpecialWordType;
    public static String[] mSpecialWordText;
    public static Rect[] mSpecialWordRect;
    public static String[] mWholeWordText;
    public static String[] mWholeOriginalWordText;
    /**
     * One string per original word, listing its character confidence values separated by spaces.
     * The strings are filled only in the debug branch of getWholeOriginRecogResult.
     */
    public static String[] mWholeOriginalWordPercentStr;
    public static Rect[] mWholeWordRect;
    public static Rect[] mWholeOriginalWordRect;
    public static Rect[] mLookUpWordRect;
    public static int[] mWholeWordType;
    public static int[] mWholeWordLang;
    public static int[] mSpecialWordLineIndex;
    public static int[] mWholeWordLineIndex;
    public static int[] mWholeOriginalWordLineIndex;
    public static int[] mWholeOriginalWordBlockIndex;
    public static int[] mWholeOriginalWordRecognizedLang;
    public static int[] mWholeWordBlockIndex;
    public static int[] mSpecialWordBlockIndex;
    public static int[] mLinePerWordNum;
    /**
     * Per-word validity flags and line scores. They are written only when
     * Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED is on.
     */
    public static boolean[] mWholeOriginalWordValid = null;
    public static int[] mWholeOriginalWordValidScore = null;
    public static boolean[] mWholeOriginalWordValidForWord = null;
    public static String   mWholeOriginalWordValidChar = null;
    public static String   mWholeOriginalWordValidWord = null;
    /**
     * Whole-page percentage of characters meeting the confidence threshold; -1 means no score has
     * been computed.
     */
    public static int      mResultScore = -1;
    public static int      mResultCode = 0;

    /**
     * Character lists filled by getWholeCharRecogResult. Entries at the same index describe the
     * same character, and mWholeCharIndex holds the number of the kept word it came from.
     */
    public static ArrayList<Character> mWholeCharText = new ArrayList<Character>();
    public static ArrayList<Rect> mWholeCharRect  = new ArrayList<Rect>(); 
    public static ArrayList<Integer> mWholeCharConf  = new ArrayList<Integer>();
    public static ArrayList<Integer> mWholeCharIndex = new ArrayList<Integer>();
    public static int mWholeCharNum = 0;
    /**
     * Character lists filled by getWholeOriginalCharRecogResult, index-aligned like the lists
     * above, with added line and block numbers.
     */
    public static ArrayList<Character> mWholeOriginalCharText = new ArrayList<Character>();
    public static ArrayList<Rect> mWholeOriginalCharRect  = new ArrayList<Rect>(); 
    public static ArrayList<Integer> mWholeOriginalCharConfPercentage = new ArrayList<Integer>();
    /**
     * Flattened per-character flags: 0 when confidence reaches the standard point, 1 when it does
     * not. The second array uses the invalid-character threshold instead.
     */
    public static byte [] mWholeOriginalCharConf = null;
    public static byte [] mWholeOriginalCharConfForInvlidChar = null;
    /**
     * For each original word, the offset of its first character in the flattened flag arrays.
     */
    public static int[] mWholeOriginalWordIndexForCharConf;
    public static ArrayList<Integer> mWholeOriginalCharWordIndex = new ArrayList<Integer>();
    public static ArrayList<Integer> mWholeOriginalCharLineIndex  = new ArrayList<Integer>();
    public static ArrayList<Integer> mWholeOriginalCharBlockIndex  = new ArrayList<Integer>();
    public static int mWholeOriginalCharNum = 0;
    /**
     * Held around the native init and recognize calls in startRecognition; there is one lock per
     * instance.
     */
    private final Lock Recoglock = new ReentrantLock();

    /**
     * Receives progress values forwarded by inProgress.
     */
    public interface OnProgressChangedListener {
        public void onProgressChanged(int progress);
    }

    /**
     * Called on every failure path of startRecognition, both after a failed init and after a
     * failed recognize or exception.
     */
    public native void MOCR_Close();
    /**
     * Three init overloads. startRecognition uses the one with the boolean flag, passing true.
     */
    public synchronized static native int MOCR_Init(int[] pRecogLanguageID, int recogMode, String strDBPath,  Context appContext);
    public synchronized static native int MOCR_Init(int[] pRecogLanguageID, int recogMode, String strDBPath, String strSerialKey ,boolean isTest, Context appContext);
    public synchronized static native int MOCR_Init(int[] pRecogLanguageID, int recogMode, String strDBPath, boolean isTest, Context appContext);

    /**
     * Each recognize call fills the ResultPage it is given. The seven-argument wrappers further
     * down create that page and store it in sLastPage.
     */
    public synchronized static native int MOCR_Recognize_Preview(byte[] PrevData, int nWidth, int nHeight,
                                                       int nMargineLeft, int nMargineTop, int nMargineRight, int nMargineBottom,ResultPage page);
    public synchronized static native int MOCR_Recognize_Image(int[] ImgData, int nWidth, int nHeight,
                                                        int nMargineLeft, int nMargineTop, int nMargineRight, int nMargineBottom,ResultPage page);
    
    /**
     * The getters below read results of the last recognition from the engine. Instance ones are
     * called from the word getters here, after the matching lookup call where one exists.
     */
    public native int MOCR_GetRotatedValue();
    public native boolean MOCR_GetIsBusinessCard();
    public native String[] MOCR_GetSpecialWord();
    public native String[] MOCR_GetWholeWord();
    public native String[] MOCR_GetOriginalWholeWord();
    public native byte [][] MOCR_GetWholeWordConf();
    public static native byte[][] MOCR_GetOriginalWholeWordConf();
    public static native byte[][] MOCR_GetWholeWordConfPercentage();
    public static native byte[][] MOCR_GetOriginalWholeWordConfPercentage();
    public native byte[] MOCR_GetWholeWordSpace();
    public native int[] MOCR_GetSpecialWordType();
    public static native int[] MOCR_GetSpecialWordLang();
    public native int[] MOCR_GetWholeWordType();
    public static native int[] MOCR_GetWholeWordLang();
    public static native int[] MOCR_GetOriginalWordLang();
    public native int[] MOCR_GetSpecialWordRect();
    public native int[] MOCR_GetWholeWordRect();
    public native int[] MOCR_GetOriginalWholeWordRect();
    public native int[] MOCR_GetLineIndexArray();
    public native int[] MOCR_GetOriginalLineIndexArray();
    public native int[] MOCR_GetLinePerWordCount();
    public native int[] MOCR_GetBlockIndexArray();
    public native int[] MOCR_GetOriginalBlockIndexArray();
    public native int [] MOCR_LookupWord(String nWord);
    public native int MOCR_LookupWholeWord();
    public native int MOCR_LookupSpecialWord();
    static {
        try {
            System.loadLibrary("INTSIGOCREngine3");
        } catch(UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }    

    /**
     * Double-checked locking: the unsynchronized test avoids the lock once the instance exists,
     * and the second test inside the lock stops two threads from each creating one.
     */
    public static SecMOCR getInstance() {
        if(secMOCR == null) {
            synchronized(SecMOCR.class) {
                if(secMOCR == null) { 
                	secMOCR = new SecMOCR();
                }
            }
        }
        return secMOCR;
    }

    /**
     * Copies the caller's IDs into the five slots, stopping at the input's end, at the first 0, or
     * after five copies. If a CJK ID (65, 66, 67 or 68) is present and English was never copied,
     * English goes into the next free slot. Example: {65, 0} becomes {65, 16, 0, 0, 0}, {65, 16}
     * stays as given, and {65, 67, 68, 21, 20} fills all five slots, so English is not added. A
     * null input only logs and keeps the previous selection.
     */
    public static void setRecognitionLanguage(int[] language) {
        RECOG_LANGUAGE = RECOG_LANGUAGE_SELECTED;

        if(language == null ) {
        	Log.e(TAG,"[setRecognitionLanguage()] lang[] is null!!");
        } else {
            boolean Englang_set = false;
            boolean CJK_lang = false;
            // Clears every slot first, so entries from an earlier, longer selection cannot
            // survive.
            for(int i = 0; i < RECOG_LANGUAGE_SELECTED.length; i++) {
            	RECOG_LANGUAGE_SELECTED[i] = 0;
            }
            int j = 0;
            // The loop stops at the first 0, so IDs after an empty slot in the input are ignored.
            for(int i = 0; i < language.length && language[i] != 0 && j < RECOG_LANGUAGE_SELECTED.length; i++) {
                RECOG_LANGUAGE_SELECTED[j++] = language[i];        
                // Seeing English clears the CJK flag and stops later CJK IDs from setting it
                // again. As a result, English anywhere in the copied list cancels the append.
                if(language[i] == MOCR_LANG_ENGLISH) {
                    Englang_set = true;
                    CJK_lang = false;
                    continue;
                }
                if(Englang_set == false) {
                    if( language[i] == MOCR_LANG_CHINESE_SIMPLIFIED || 
                        language[i] == MOCR_LANG_CHINESE_TRADITIONAL ||
                        language[i] == MOCR_LANG_KOREAN ||
                        language[i] == MOCR_LANG_JAPANESE) {
                        CJK_lang = true;
                    }
                }
            }
            // CJK recognition without English gets English appended
            if(CJK_lang == true && j < RECOG_LANGUAGE_SELECTED.length){
            	RECOG_LANGUAGE_SELECTED[j] = MOCR_LANG_ENGLISH;
            }
            // Logs only when the caller passed exactly five entries.
            if(language.length == 5) {
                Log.v(TAG,"setRecognitionLanguage : " + RECOG_LANGUAGE_SELECTED[0] + ", "
                            +RECOG_LANGUAGE_SELECTED[1] + ", "
                            +RECOG_LANGUAGE_SELECTED[2] + ", "
                            +RECOG_LANGUAGE_SELECTED[3] + ", "
                            +RECOG_LANGUAGE_SELECTED[4]);
            }
            RECOG_LANGUAGE = RECOG_LANGUAGE_SELECTED;
        }
    }

    /**
     * A null listener is ignored rather than clearing the current one; use
     * unregisterProgressChangedListener to clear it.
     */
    public static void registerProgressChangedListener(OnProgressChangedListener listener) {
        if(listener != null) {
            mListener = listener;
        }
    }
    
    public static void unregisterProgressChangedListener() {
        mListener = null;
    }
    
    /**
     * Forwards the value to the registered listener and does nothing when none is registered.
     */
    public static void inProgress(int progress) {
        if(mListener!= null) {
            mListener.onProgressChanged(progress);
        }
    }
    
    /**
     * Checks the pixel count against MAX_RECOG_SIZE. Example with a limit of 1100: 40 by 30 gives
     * 1200, which returns false, while 30 by 30 gives 900, which returns true.
     */
    public static boolean isSupported(int width, int height) {
        boolean retValue = true;
        if(width * height > MAX_RECOG_SIZE) {
            Log.e(TAG,"Not supported size ");
            retValue = false;
        }
        return retValue;
    }

    /**
     * Stages a captured image. The check uses the array length, not width*height. A null or
     * oversized array returns false without touching the mode or the previous results; an
     * oversized one also drops any staged image. On success it switches to captured mode, clears
     * old results, stores the region and zeroes the preview margins.
     */
    public static boolean setJPEGData(int[] JPEGData, int nWidth, int nHeight,
            int nMargineLeft, int nMargineTop, int nMargineRight, int nMargineBottom) {
        boolean ret = false;
        Log.e(TAG,"setJPEGData ");
        if( JPEGData == null) {
        	Log.e(TAG,"ImgData is null!!!");
        }
        else {          
            if(JPEGData.length > MAX_RECOG_SIZE) {
                mImageData = null;
                Log.e(TAG,"Image is too big");
            }
            else {
                RECOG_MODE = MOCR_RECOG_MODE_CAPTURED;
                resetRecogResult();
                mImageData = JPEGData;
                mjpegWidth = nWidth;
                mjpegHeight = nHeight;
                mRegionLeft = nMargineLeft;
                mRegionTop = nMargineTop;
                mRegionRight = nMargineRight;
                mRegionBottom = nMargineBottom;
                mpreviewMarginLeft = 0;
                mpreviewMarginTop = 0;
                mpreviewMarginRight = 0;
                mpreviewMarginBottom = 0;
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Stages a preview frame without any size check. The margins given here are not passed to the
     * engine. startRecognition recognizes the full frame, and the margins are added afterwards to
     * every result rectangle.
     */
    public static void setPreviewData(byte[] PrevData, int nWidth, int nHeight, int nMargineLeft, int nMargineTop, int nMargineRight, int nMargineBottom) {
    	if( PrevData == null) {
    		Log.e(TAG,"PrevData is null!!!");
    	}
    	else {
            RECOG_MODE = MOCR_RECOG_MODE_PREV;
            resetRecogResult();
            mPreviewData = PrevData;
            mpreviewDetectWidth = nWidth;
            mpreviewDetectHeight = nHeight;
            mpreviewMarginLeft = nMargineLeft;
            mpreviewMarginTop = nMargineTop;
            mpreviewMarginRight  = nMargineRight;
            mpreviewMarginBottom = nMargineBottom;
    	}
    }
        
    /**
     * Clears the outputs of the previous recognition. Fields behind the two validity features are
     * cleared only when their feature is on. The character lists are emptied in place rather than
     * replaced, so references other code holds to them see the empty lists.
     */
    public static void resetRecogResult() {
        mSpecialWordNum = 0;
        mWholeWordNum = 0;
        mLookUpWordNum = 0;
        mWholeOriginalWordNum = 0;
        mSpecialWordRect = null;
        mSpecialWordText = null;
        mSpecialWordType = null;
        mSpecialWordLineIndex = null;
        mSpecialWordBlockIndex = null;
        mWholeWordText = null;
        mWholeWordRect = null;
        mWholeWordType = null;
        mWholeWordLineIndex = null;
        mWholeWordBlockIndex = null;
        if(Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
            mWholeOriginalWordValidForWord = null;
            mWholeOriginalWordValidChar = null;
            mWholeOriginalWordValidWord = null;
        }
        // Sets mResultCode back to INIT, so a stale OK or error code is not read against fresh
        // input.
        mResultCode = RECOG_RESULT_INIT;
        if(Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
            mWholeOriginalWordValid = null;
            mWholeOriginalWordValidScore = null;
            mResultScore = -1;
            mWholeOriginalCharConf = null;
            mWholeOriginalCharConfForInvlidChar = null;
            mWholeOriginalWordIndexForCharConf= null;
        }
        mLinePerWordNum = null;
        mLookUpWordRect = null;
        mLookUpWord = null;
        mWholeOriginalWordText = null;
        // Nulls each element before dropping the array, so any other holder of the same array
        // reference also sees null entries.
        if(mWholeOriginalWordRect != null) {
            for(int i = 0; i < mWholeOriginalWordRect.length; i++) {
                mWholeOriginalWordRect[i] = null;
            }
            mWholeOriginalWordRect = null;
        }
        mWholeOriginalWordLineIndex = null;
        mWholeOriginalWordBlockIndex = null;
        mWholeOriginalWordRecognizedLang = null;
        mWholeWordLang = null;
        if(Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
        	mResultScore = -1;
        }
        if(Feature.USE_WHOLE_CHAR_RESULT) {
            if( mWholeCharText != null) {
                mWholeCharText.clear();
            }
            if( mWholeCharRect != null) {
                mWholeCharRect.clear();
            }
            if( mWholeCharConf != null) {
                mWholeCharConf.clear();
            }
            if( mWholeCharIndex != null) {
                mWholeCharIndex.clear();
            }
            mWholeCharNum  = 0;
            if( mWholeOriginalCharText != null) {
                mWholeOriginalCharText.clear();
            }
            if( mWholeOriginalCharRect != null) {
                mWholeOriginalCharRect.clear();
            }
            if( mWholeOriginalCharConfPercentage != null) {
                mWholeOriginalCharConfPercentage.clear();
            }
            if( mWholeOriginalCharWordIndex != null) {
                 mWholeOriginalCharWordIndex.clear();
            }
            if( mWholeOriginalCharLineIndex != null) {
                mWholeOriginalCharLineIndex.clear();
            }
            if( mWholeOriginalCharBlockIndex != null) {
                mWholeOriginalCharBlockIndex.clear();
            }
            mWholeOriginalCharNum = 0;
        }
    }

    /**
     * Keeps only digits, '+', '-', '_' and '.'. For example, "Tel: (02) 555-1234" becomes
     * "02555-1234". Null or empty input returns "".
     */
    public String getTextRemovedSpecialCharInPhoneNum(String originalStr) {
        if(originalStr == null || originalStr.length() < 1) {
            Log.e(TAG,"getTextRemovedSpecialCharInPhoneNum:originalStr is null");
            return "";
        }
        return originalStr.replaceAll("[^0-9+\\-_\\.]", "");
    }
    
    /**
     * Runs the four result extractions in order. The special and whole extractions each call their
     * own native lookup first and then read the line and block index arrays into separate fields.
     * The character pass runs only when Feature.USE_WHOLE_CHAR_RESULT is on and reads sLastPage
     * instead of the engine getters.
     */
    public void getRecogResult() {
        Log.i(TAG,"[getRecogResult()] START");
        getSpecialWordRecogResult();
        getWholeWordRecogResult();
        getWholeOriginRecogResult();        
        if(Feature.USE_WHOLE_CHAR_RESULT) {
            getWholeOriginalCharRecogResult();
        }
        Log.i(TAG,"[getRecogResult()] END");
    }
           
    /**
     * Returns the number of special words. It is 0 when the last recognition did not succeed or
     * when MOCR_LookupSpecialWord returns anything but 0. Only the text count is returned; the
     * type, rectangle and index arrays are stored as the engine reports them.
     */
    public int getSpecialWordRecogResult() {
        int [] nSpecialRect;
        String[] strSpecialWord;
        int[]    nSpecialType;
        int[]    aLines; 
        int[]    aBlocks;
        mSpecialWordNum = 0;
        if( mOCRState != RECOG_OK ) {
            Log.e(TAG,"[getRecogResult()] first, do recognize!!");
        }
        else {
            if( MOCR_LookupSpecialWord() == 0 ) {
                nSpecialType = MOCR_GetSpecialWordType();
                if( nSpecialType != null ) {
                    // Copies the engine's array into a field-owned array of the same length.
                    mSpecialWordType = new int[nSpecialType.length];
                    System.arraycopy( nSpecialType, 0, mSpecialWordType, 0, nSpecialType.length );
                }
                strSpecialWord = MOCR_GetSpecialWord();
    
                // Text is kept only when types exist, because phone-type filtering reads the type
                // at each word index.
                if( strSpecialWord != null && mSpecialWordType != null ) {
                    mSpecialWordNum = strSpecialWord.length;
                    mSpecialWordText = new String[strSpecialWord.length];
                    for( int i = 0; i < strSpecialWord.length; i++ ) {
                        if( mSpecialWordType[i] == MOCR_BCRTYPE_PHONENUM || 
                            mSpecialWordType[i] == MOCR_BCRTYPE_FAX ||
                            mSpecialWordType[i] == MOCR_BCRTYPE_MOBILE ) {
                            mSpecialWordText[i] = getTextRemovedSpecialCharInPhoneNum(strSpecialWord[i]);
                        }
                        else {
                            mSpecialWordText[i] = strSpecialWord[i];
                        }
                    }
                }
                
                nSpecialRect = MOCR_GetSpecialWordRect();
                if( nSpecialRect != null ) {
                    // The engine reports four ints per word: left, top, right, bottom. Each is
                    // shifted by its margin. Example: {10, 20, 50, 40} with margins left 5, top 8,
                    // right 3, bottom 2 gives Rect(15, 28, 53, 42).
                    mSpecialWordRect = new Rect[nSpecialRect.length / 4];
                    for( int i = 0; i < nSpecialRect.length; i += 4) {
                        mSpecialWordRect[i / 4] = new Rect(nSpecialRect[i] + mpreviewMarginLeft, nSpecialRect[i + 1] + mpreviewMarginTop, nSpecialRect[i + 2] + mpreviewMarginRight, nSpecialRect[i + 3] + mpreviewMarginBottom);
                    }
                }
                
                aLines  = MOCR_GetLineIndexArray();
                if( aLines != null ) {
                    mSpecialWordLineIndex = new int[aLines.length];
                    System.arraycopy( aLines, 0, mSpecialWordLineIndex, 0, aLines.length );
                }
                aBlocks = MOCR_GetBlockIndexArray();
                if( aBlocks != null ) {
                    mSpecialWordBlockIndex = new int[aBlocks.length];
                    System.arraycopy( aBlocks, 0, mSpecialWordBlockIndex, 0, aBlocks.length );
                }
            }
            else {
                mSpecialWordNum = 0;
                Log.i(TAG,"mSpecialWordNum = 0");
            }
        }
        return mSpecialWordNum;
    }

    /**
     * Returns the number of whole words, or 0 when recognition did not succeed or
     * MOCR_LookupWholeWord returns nonzero. With the validity feature on, a failed lookup also
     * sets mResultCode to RECOG_RESULT_NO_TEXT.
     */
    public int getWholeWordRecogResult() {
        String[] strWholeWord;
        int[]    nwholeWordRect;
        int[]    aLines;
        int[]    aBlocks;
        int[]    aLinePerWord;
        mWholeWordNum = 0;
        if( mOCRState != RECOG_OK ) {
            Log.e(TAG,"[getWholeRecogResult()] first, do recognize!!");
        }
        else {
            if( MOCR_LookupWholeWord() == 0 ) {
                strWholeWord = MOCR_GetWholeWord();
                if( strWholeWord != null ) {
                    mWholeWordNum = strWholeWord.length;
                    mWholeWordText = new String[strWholeWord.length];
                    System.arraycopy( strWholeWord, 0, mWholeWordText, 0, strWholeWord.length  );
                }
                nwholeWordRect = MOCR_GetWholeWordRect();
                // Requires at least one full group of four ints, so an empty engine array leaves
                // mWholeWordRect null.
                if( nwholeWordRect != null && nwholeWordRect.length >= 4 ) {
                    mWholeWordRect = new Rect[nwholeWordRect.length / 4];
                    for( int i = 0; i < nwholeWordRect.length; i += 4) {
                        mWholeWordRect[i / 4] = new Rect(nwholeWordRect[i] + mpreviewMarginLeft, nwholeWordRect[i + 1] + mpreviewMarginTop, nwholeWordRect[i + 2] + mpreviewMarginRight, nwholeWordRect[i + 3] + mpreviewMarginBottom);
                    }
                }
                aLines  = MOCR_GetLineIndexArray();
                if( aLines != null ) {
                    mWholeWordLineIndex = new int[aLines.length];
                    System.arraycopy( aLines, 0, mWholeWordLineIndex, 0, aLines.length );
                }
                aBlocks = MOCR_GetBlockIndexArray();
                if( aBlocks != null ) {
                    mWholeWordBlockIndex = new int[aBlocks.length];
                    System.arraycopy( aBlocks, 0, mWholeWordBlockIndex, 0, aBlocks.length );
                }
                // Stores the engine's per-line word counts in a field-owned copy.
                aLinePerWord  = MOCR_GetLinePerWordCount();
                if( aLinePerWord != null ) {
                    mLinePerWordNum = new int[aLinePerWord.length];
                    System.arraycopy( aLinePerWord, 0, mLinePerWordNum, 0, aLinePerWord.length );
                }
            }
            else {
                mWholeWordNum = 0;
                if(Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                    mResultCode = RECOG_RESULT_NO_TEXT;
                }
            }
        }
        return mWholeWordNum;        
    }
    
    /**
     * Flattens per-word confidence rows into per-character flags. Example: rows of 3 and 2 values
     * give 5 flags and word offsets {0, 3}. Each flag is 0 when the value reaches the threshold
     * and 1 otherwise. Java bytes are signed, so each comparison uses a value from -128 to 127.
     * Null or empty input leaves all three fields null.
     */
    public void getWholeOriginalCharConf(byte[][] aPercentage) {
        mWholeOriginalCharConf = null;
        mWholeOriginalCharConfForInvlidChar = null;
        mWholeOriginalWordIndexForCharConf= null;
        if(aPercentage == null) {
            Log.e(TAG,"[getWholeOriginalCharConf: parameter is null !!");
        }
        else if(aPercentage.length == 0) {
            Log.e(TAG,"[getWholeOriginalCharConf: wholeOriginalWordConfPercentage size is 0 !!");            
        }
        else {
            int totalCharLength = 0;
            for(int i=0; i < aPercentage.length; i++) {
                totalCharLength += aPercentage[i].length;
            }
            mWholeOriginalCharConf = new byte[totalCharLength];    
            mWholeOriginalCharConfForInvlidChar = new byte[totalCharLength];
            mWholeOriginalWordIndexForCharConf = new int[aPercentage.length];
            int indexForCharConf = 0;
            for(int i=0; i < aPercentage.length; i++) {
                mWholeOriginalWordIndexForCharConf[i] = indexForCharConf;
                for(int j = 0; j < aPercentage[i].length; j++) {
                     mWholeOriginalCharConf[indexForCharConf] = (byte) ((aPercentage[i][j] >= Feature.OCR_VALID_STANDARD_POINT) ? 0 : 1);
                     mWholeOriginalCharConfForInvlidChar[indexForCharConf] = (byte) ((aPercentage[i][j] >= Feature.OCR_VALID_STANDARD_POINT_FOR_INVALID_CHAR) ? 0 : 1);
                    indexForCharConf++;
                }
            }
        }
    }
    
    /**
     * Reads the engine's original word results directly, without a lookup call, and returns their
     * count. Line, block and language arrays are set to null when the engine returns none. With
     * the validity feature on, it then scores lines and the whole page from the character
     * confidences.
     */
    public int getWholeOriginRecogResult() {
        String[] strWholeWord;
        int[]    nwholeWordRect;
        int[]    aLines;
        int[]    aBlocks;
        int[]    wordRecognizedLang;
        
        mWholeOriginalWordNum = 0;
        if( mOCRState != RECOG_OK ) {
            Log.e(TAG,"[getWholeOriginRecogResult()] recog fail!!");
        }
        else {            
            strWholeWord = MOCR_GetOriginalWholeWord();
            if( strWholeWord != null ) {
                mWholeOriginalWordNum = strWholeWord.length;
                mWholeOriginalWordText = new String[strWholeWord.length];
                // Allocated to the word count here but filled only by the debug branch below.
                mWholeOriginalWordPercentStr = new String[strWholeWord.length];
                System.arraycopy( strWholeWord, 0, mWholeOriginalWordText, 0, strWholeWord.length  );
            }
            
            nwholeWordRect = MOCR_GetOriginalWholeWordRect();
            if( nwholeWordRect != null ) {
                mWholeOriginalWordRect = new Rect[nwholeWordRect.length / 4];
                for( int i = 0; i < nwholeWordRect.length; i += 4) {
                    mWholeOriginalWordRect[i / 4] = new Rect(nwholeWordRect[i] + mpreviewMarginLeft, nwholeWordRect[i + 1] + mpreviewMarginTop, nwholeWordRect[i + 2] + mpreviewMarginRight, nwholeWordRect[i + 3] + mpreviewMarginBottom);
                }                        
            }
            aLines  = MOCR_GetOriginalLineIndexArray();
            if( aLines != null ) {
                mWholeOriginalWordLineIndex = new int[aLines.length];
                System.arraycopy( aLines, 0, mWholeOriginalWordLineIndex, 0, aLines.length );
            }
            else {
            	mWholeOriginalWordLineIndex = null;
            }
            aBlocks = MOCR_GetOriginalBlockIndexArray();
            if( aBlocks != null ) {
                mWholeOriginalWordBlockIndex = new int[aBlocks.length];
                System.arraycopy( aBlocks, 0, mWholeOriginalWordBlockIndex, 0, aBlocks.length );
            }
            else {
            	mWholeOriginalWordBlockIndex = null;
            }
            
            wordRecognizedLang = MOCR_GetOriginalWordLang();
            if(wordRecognizedLang != null) {
                mWholeOriginalWordRecognizedLang = new int[wordRecognizedLang.length];
                 System.arraycopy(wordRecognizedLang, 0, mWholeOriginalWordRecognizedLang, 0, wordRecognizedLang.length);
            }
            else {
            	mWholeOriginalWordRecognizedLang = null;
            }
                        
            if(Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
                int totalValidScore = 0;
                int totalCount = 0;
                byte[][] wholeOriginalWordConfPercentage = MOCR_GetOriginalWholeWordConfPercentage();
                int currentLine = -1;
                int currentLineIndex = -1;
                int lineValidScore = 0;
                int lineCount = 0;

                // The scoring below indexes words by confidence row, so the number of rows must
                // not exceed the number of words.
                if(wholeOriginalWordConfPercentage != null && (wholeOriginalWordConfPercentage.length > 0) && (strWholeWord != null)) {
                    if(Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
                        mWholeOriginalWordValidForWord = new boolean[wholeOriginalWordConfPercentage.length];
                        StringBuilder validCheckChar = new StringBuilder();
                        StringBuilder validCheckWord = new StringBuilder();
                        validCheckChar.append("[Valid check char] : ");
                        validCheckWord.append("[Valid check word] : ");

                        for(int i = 0; i < wholeOriginalWordConfPercentage.length; i++) {
                            int validScore = 0;
                            // Characters are indexed by confidence position, so each word needs at
                            // least as many characters as its confidence row has values.
                            char[] tmp = strWholeWord[i].toCharArray();
                            mWholeOriginalWordPercentStr[i] = "";

                            for(int j = 0; j < wholeOriginalWordConfPercentage[i].length; j++) {
                                mWholeOriginalWordPercentStr[i] = mWholeOriginalWordPercentStr[i] + wholeOriginalWordConfPercentage[i][j] + " ";
                                if(wholeOriginalWordConfPercentage[i][j] >= Feature.OCR_VALID_STANDARD_POINT) {
                                    validScore++;
                                    validCheckChar.append(tmp[j]);
                                    validCheckChar.append(wholeOriginalWordConfPercentage[i][j]);
                                }
                                else {
                                    validCheckChar.append("[" + tmp[j] + (int)wholeOriginalWordConfPercentage[i][j] + "]");
                                }
                            }
                            validCheckChar.append(" ");
                            // Word percentage rounds down. Example: 3 of 4 characters passing
                            // gives 75, which reaches 50, so the word is valid; 1 of 4 gives 25,
                            // which marks it invalid.
                            int validWordScore = validScore * 100 / wholeOriginalWordConfPercentage[i].length;

                            if(validWordScore >= RECOG_WORD_VALID_MIN_POINT) {
                                mWholeOriginalWordValidForWord[i] = true;
                                validCheckWord.append(mWholeOriginalWordText[i] + " ");
                            }
                            else {
                                mWholeOriginalWordValidForWord[i] = false;
                                validCheckWord.append("[" + mWholeOriginalWordText[i] + "]" + " ");
                            }
                        }
                        mWholeOriginalWordValidChar = validCheckChar.toString();
                        mWholeOriginalWordValidWord = validCheckWord.toString();
                    }

                    // Every word starts valid with score 0, and the line pass below can only lower
                    // validity.
                    mWholeOriginalWordValid = new boolean[wholeOriginalWordConfPercentage.length];
                    mWholeOriginalWordValidScore = new int[wholeOriginalWordConfPercentage.length];
                    for(int i = 0; i < wholeOriginalWordConfPercentage.length; i++) {
                        mWholeOriginalWordValid[i] = true;
                        mWholeOriginalWordValidScore[i] = 0;
                    }

                    // Words of a line whose character score is below the minimum are marked invalid
                    for(int i = 0; i < wholeOriginalWordConfPercentage.length; i++) {
                        // A change in line index closes the previous line. Its score is passing
                        // characters times 100 over total characters, and a score under 60 marks
                        // all of its words invalid. Example: a line of 10 characters with 5
                        // passing scores 50, so every word in it is invalid and gets score 50.
                        // When the line index array is null, no line is ever closed inside the
                        // loop.
                        if((mWholeOriginalWordLineIndex != null) && (currentLine != mWholeOriginalWordLineIndex[i])) {
                            if(currentLineIndex != -1) {
                                int lineScore = 0;
                                boolean validLine = true;
                                if(lineCount > 0) {
                                    lineScore = lineValidScore * 100 / lineCount;
                                    if(lineScore < RECOG_LINE_VALID_MIN_POINT) {
                                        validLine = false;
                                    }
                                }
                                if(validLine == false) {
                                    for(int k = currentLineIndex; k < i; k++) {
                                        mWholeOriginalWordValid[k] = false;
                                    }
                                }
                                for(int k = currentLineIndex; k < i; k++) {
                                    mWholeOriginalWordValidScore[k] = lineValidScore * 100 / lineCount;
                                }
                            }
                            currentLine = mWholeOriginalWordLineIndex[i];
                            lineCount = 0;
                            lineValidScore = 0;
                            currentLineIndex = i;
                        }

                        // Counts each character toward both the whole-page totals and the current
                        // line.
                        for(int j = 0; j < wholeOriginalWordConfPercentage[i].length; j++) {
                            if(wholeOriginalWordConfPercentage[i][j] >= Feature.OCR_VALID_STANDARD_POINT) {
                                totalValidScore++;
                                lineValidScore++;
                            }
                            totalCount++;
                            lineCount++;
                        }
                    }

                    // No line was ever opened, as when line indices are missing, so all words are
                    // treated as one line starting at word 0.
                    if(currentLineIndex == -1) {
                        currentLineIndex = 0;
                    }
                    // Closes the last line here, because the loop only closes a line when the next
                    // one starts.
                    boolean validLine = true;
                    if(lineCount > 0) {
                        int last_line_score = lineValidScore * 100 / lineCount;
                        if(last_line_score < RECOG_LINE_VALID_MIN_POINT) {
                            validLine = false;
                        }
                    }
                    if(validLine == false) {
                        for(int k = currentLineIndex; k < wholeOriginalWordConfPercentage.length; k++) {
                            mWholeOriginalWordValid[k] = false;
                        }
                    }
                    for(int k = currentLineIndex; k < wholeOriginalWordConfPercentage.length; k++) {
                        mWholeOriginalWordValidScore[k] = lineValidScore * 100 / lineCount;
                    }

                    // Whole-page percentage. Example: 80 of 100 characters passing gives 80, which
                    // reaches 75, so the code is kept. 70 would overwrite mResultCode, which
                    // startRecognition had left at RECOG_RESULT_OK, with
                    // RECOG_RESULT_ERROR_INVALID.
                    if(totalCount > 0) {
                        mResultScore = totalValidScore * 100 / totalCount;
                    }
                    else {
                        mResultScore = -1;
                    }
                    if(totalCount > 0) {
                        int ResultValidMinScore = RECOG_WHOLE_VALID_MIN_POINT;
                        if(mResultScore < ResultValidMinScore) {
                            mResultCode = RECOG_RESULT_ERROR_INVALID;
                            Log.e(TAG, "Result score is too low => Recognition fail");
                        }
                    }
                    // Builds the per-character flag arrays from the same confidence rows.
                    getWholeOriginalCharConf(wholeOriginalWordConfPercentage);
                }
            }
        }
        return mWholeOriginalWordNum;
    }
        
    /**
     * Finds original words, or whole words when there are no original words, that contain nWord as
     * a case-insensitive substring. Pattern.quote makes regex symbols in the query literal, so
     * "ab" matches "Cabin". Matching rectangles are packed at the front of an array sized to the
     * word count, with the rest null, and the match count is returned. An empty query allocates
     * the array and returns 0.
     */
    public static int getLookUpWord(String nWord) {
        mLookUpWordNum = 0;
            
        if( mOCRState != RECOG_OK ) {
            Log.e(TAG,"[getLookUpWord()] first, do recognize!!");
        }
        else if( mWholeWordNum == 0 && mWholeOriginalWordNum == 0 ) {
            Log.e(TAG,"[getLookUpWord()] mWholeWordNum and mWholeOriginalWordNum is 0");
        }
        else {  
            mLookUpWord = nWord;   
            mLookUpWordNum = 0;
            
            if(mWholeOriginalWordNum > 0)
            {
                mLookUpWordRect = new Rect[mWholeOriginalWordNum];
                Log.i(TAG, "[getLookUpWord] => " + mLookUpWord );

                if( !nWord.equals("") ) {                
                    for(int i = 0; i < mWholeOriginalWordNum; i++) {
                        if(mWholeOriginalWordText[i].matches("(?i).*" + Pattern.quote(nWord) + ".*") ) {
                            mLookUpWordRect[mLookUpWordNum] = mWholeOriginalWordRect[i];
                            mLookUpWordNum++;
                        }
                        
                        // Stops once every slot is filled, which happens only if every word
                        // matched.
                        if( mLookUpWordNum >= mWholeOriginalWordNum ) {
                            break;
                        }
                    }
                    Log.i(TAG,"[getLookUpWord()] END");
                }
            }
            else
            {
                mLookUpWordRect = new Rect[mWholeWordNum];
                Log.i(TAG, "[getLookUpWord] => " + mLookUpWord );
                if( !nWord.equals("") ) {                
                    for(int i = 0; i < mWholeWordNum; i++) {
                        if(mWholeWordText[i].matches("(?i).*" + Pattern.quote(nWord) + ".*") ) {
                            mLookUpWordRect[mLookUpWordNum] = mWholeWordRect[i];
                            mLookUpWordNum++;
                        }
                        
                        if( mLookUpWordNum >= mWholeWordNum ) {
                            break;
                        }
                    }
                    Log.i(TAG,"[getLookUpWord()] END");
                }
            }
        }
        return mLookUpWordNum;
    }

    /**
     * Runs one recognition on the staged input. The PROCESSING check happens before taking the
     * lock. Init uses the current language slots, RECOG_TYPE and the data path, and the engine is
     * closed on every failure. Preview mode passes the full frame as the region; for 640 by 480
     * that is (0, 0, 639, 479). The finally block maps the final state to a result code and
     * releases the lock. The staged buffers are then dropped.
     */
    public void startRecognition(Context context)
    {
        Log.i(TAG, "[startRecognize()] START : " + RECOG_TYPE);
        if( mOCRState == RECOG_PROCESSING ) {
            Log.e(TAG,"[startRecognize()] error!! now processing....");
        }
        else {
            try {
                Recoglock.lock();
                // Set under the lock so that a concurrent caller checking the state sees
                // PROCESSING and returns early.
                mOCRState = RECOG_PROCESSING;
            
                int nRet = 0;

                nRet = MOCR_Init( RECOG_LANGUAGE, RECOG_TYPE , mStrDBPath , true , context);
                if( nRet != 0 ) {
                    Log.e(TAG,"MOCR_Init Error: " + nRet);
                    mOCRState = RECOG_INIT_FAIL;
                    MOCR_Close();
                }
                else {
                    if(RECOG_MODE == MOCR_RECOG_MODE_PREV) {
                        nRet = MOCR_Recognize_Preview(mPreviewData , mpreviewDetectWidth , mpreviewDetectHeight, 0, 0, mpreviewDetectWidth - 1, mpreviewDetectHeight - 1);
                    }
                    else {
                        nRet = MOCR_Recognize_Image(mImageData, mjpegWidth, mjpegHeight, mRegionLeft, mRegionTop, mRegionRight, mRegionBottom);
                    }

                    if( nRet == 0 ) {
                        Log.i(TAG,"MOCR_Recognize success");
                        mOCRState = RECOG_OK;
                    }
                    else {
                        Log.w(TAG,"MOCR_Recognize fail : " + nRet);
                        mOCRState = RECOG_FAIL;
                        MOCR_Close();
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG,"startRecognize() Exception error!");
                mOCRState = RECOG_FAIL;
                MOCR_Close();
            }
            finally {       
                // RECOG_FAIL and RECOG_INIT_FAIL map to RECOG_RESULT_FAIL here, and every other
                // final state maps to RECOG_RESULT_OK.
                if(mOCRState == RECOG_FAIL || mOCRState == RECOG_INIT_FAIL) {
                    mResultCode = RECOG_RESULT_FAIL;
                } 
                else {
                	mResultCode = RECOG_RESULT_OK;
                }
                Recoglock.unlock();
            }   
            // Drops the staged input even after failure, so a retry needs a new setPreviewData or
            // setJPEGData call.
            mPreviewData = null;
            mImageData = null;
            Log.i(TAG,"[startRecognize()] END");
        }
    }
    
    /**
     * Rebuilds the kept-character lists from sLastPage and skips words whose attribute is PHONENUM
     * through EMAIL (11 to 15). The word number stored for each character counts only kept words,
     * so it can differ from positions in the word arrays. getRecogResult does not call this
     * method. The size check at the end only changes what is logged.
     */
    public void getWholeCharRecogResult() {
        if(!Feature.USE_WHOLE_CHAR_RESULT) {
            Log.e(TAG,"getWholeCharRecogResult():not support feature feature");
            return;
        }

        if( mWholeCharText == null || mWholeCharRect == null || mWholeCharIndex == null || mWholeCharConf == null ) {
            Log.e(TAG,"getWholeCharRecogResult():member variable is null");
            return ;
        }
        Log.i(TAG,"[getWholeCharRecogResult()] START");
        mWholeCharText.clear();
        mWholeCharRect.clear();
        mWholeCharConf.clear();
        mWholeCharIndex.clear();
        mWholeCharNum  = 0;

        // sLastPage is null until a recognize wrapper has run, and its Blocks can be null when the
        // engine filled nothing.
        if( getLastPage() == null || getLastPage().Blocks == null ) {
            Log.i(TAG,"getWholeCharRecogResult():Page block is null");
            Log.i(TAG,"[getWholeCharRecogResult()] END");
            return ;
        }

        int wordIndex = 0;
        boolean  ignoreBcrWords = true;
        for( int b = 0; b < getLastPage().BlockCount; b++ ) { 
            ResultBlock block = getLastPage().Blocks[b];
            for( int l = 0; l < block.LineCount; l++) {
                ResultLine line = block.Lines[l];
                for( int w = 0; w < line.WordCount; w++ ) {
                    ResultWord word = line.Words[w];
                    // Skip phone, fax, mobile, URL and e-mail words
                    if( ignoreBcrWords && word.AttrbStyle <= MOCR_BCRTYPE_EMAIL && 
                        word.AttrbStyle >= MOCR_BCRTYPE_PHONENUM  ){
                        continue;
                    }

                    for( int c = 0; c < word.CharCount; c++ ) {
                        int[] tmp = word.Chars[c].cRect;
                        mWholeCharText.add(word.Chars[c].Unicode);
                        mWholeCharConf.add(word.Chars[c].ConfPercentage);
                        Rect rect = new Rect(tmp[0] + mpreviewMarginLeft , tmp[1] + mpreviewMarginTop , tmp[2] + mpreviewMarginRight, tmp[3] + mpreviewMarginBottom);
                        mWholeCharRect.add(rect);
                        mWholeCharIndex.add(wordIndex);
                        mWholeCharNum++;
                    }  
                    wordIndex++;
                }
            }
        }        
        // Every list gains one entry per character alongside mWholeCharNum, so the sizes are
        // expected to match; the outcome only changes the logged count.
        boolean result = true;
        if(mWholeCharNum == mWholeCharText.size() &&
           mWholeCharNum == mWholeCharConf.size() && 
           mWholeCharNum == mWholeCharRect.size() && 
           mWholeCharNum == mWholeCharIndex.size()) {
              result = true;
        }
        else {
            result = false;
            Log.i(TAG,"[getWholeCharRecogResult()] END()");
        }
        Log.i(TAG,"[getWholeCharRecogResult()] END("+(result == true?mWholeCharText.size():0) + "(mWholeWordNum=" + mWholeWordNum + ",wordIndex=" + wordIndex + ",mSpecialWordNum="+ mSpecialWordNum +",mWholeOriginalWordNum="+mWholeOriginalWordNum+"))");
   }
   
   /**
    * Rebuilds the original character lists from sLastPage. ignoreBcrWords is false, so the filter
    * passes every word. Word, line and block numbers run across the whole page rather than
    * restarting per block. Example: if block 0 has two lines, the first line of block 1 gets line
    * number 2.
    */
   public void getWholeOriginalCharRecogResult() {
       if(!Feature.USE_WHOLE_CHAR_RESULT) {
           Log.e(TAG,"getWholeCharRecogResult():not support feature feature");
           return ;
       }

       if( mWholeOriginalCharText == null || 
            mWholeOriginalCharRect == null || 
            mWholeOriginalCharConfPercentage == null || 
            mWholeOriginalCharWordIndex == null ||
            mWholeOriginalCharLineIndex == null || 
            mWholeOriginalCharBlockIndex == null ) {
           Log.e(TAG,"getWholeCharRecogResult():member variable is null");
           return ;
       }
       
       Log.i(TAG,"[getWholeCharRecogResult()] START");
       mWholeOriginalCharText.clear();
       mWholeOriginalCharRect.clear();
       mWholeOriginalCharConfPercentage.clear();
       mWholeOriginalCharWordIndex.clear();
       mWholeOriginalCharLineIndex.clear();
       mWholeOriginalCharBlockIndex.clear();
       mWholeOriginalCharNum  = 0;
       
       if( getLastPage() == null || getLastPage().Blocks == null ) {
           Log.i(TAG,"getWholeCharRecogResult():Page block is null");
           Log.i(TAG,"[getWholeCharRecogResult()] END");
           return ;
       }

       int wordIndex = 0;
       int lineIndex = 0;
       int blockIndex = 0;
       boolean  ignoreBcrWords = false;
       for(int b = 0; b < getLastPage().BlockCount; b++) { 
           ResultBlock block = getLastPage().Blocks[b];
           for(int l = 0; l < block.LineCount; l++) {
               ResultLine line = block.Lines[l];
               for(int w = 0; w < line.WordCount; w++) {
                   ResultWord word = line.Words[w];
                   if(!ignoreBcrWords || word.AttrbStyle > MOCR_BCRTYPE_EMAIL || 
                           word.AttrbStyle < MOCR_BCRTYPE_PHONENUM){
                       for(int c = 0; c < word.CharCount; c++) {
                           int[] tmp = word.Chars[c].cRect;
                           mWholeOriginalCharText.add(word.Chars[c].Unicode);
                           mWholeOriginalCharConfPercentage.add(word.Chars[c].ConfPercentage);
                           Rect rect = new Rect(tmp[0] + mpreviewMarginLeft , tmp[1] + mpreviewMarginTop , tmp[2] + mpreviewMarginRight, tmp[3] + mpreviewMarginBottom);
                           mWholeOriginalCharRect.add(rect);
                           mWholeOriginalCharWordIndex.add(wordIndex);
                           mWholeOriginalCharLineIndex.add(lineIndex);
                           mWholeOriginalCharBlockIndex.add(blockIndex);
                           mWholeOriginalCharNum++;
                       }
                       wordIndex++;
                   }                    
               }
               lineIndex++;
           }
           blockIndex++;
       }

       boolean result = true;
       if(mWholeOriginalCharNum == mWholeOriginalCharText.size() &&
          mWholeOriginalCharNum == mWholeOriginalCharRect.size() &&
          mWholeOriginalCharNum == mWholeOriginalCharConfPercentage.size() &&
          mWholeOriginalCharNum == mWholeOriginalCharWordIndex.size() &&
          mWholeOriginalCharNum == mWholeOriginalCharLineIndex.size() && 
          mWholeOriginalCharNum == mWholeOriginalCharBlockIndex.size()){
           result = true;
       }
       else {
           Log.i(TAG,"[getWholeCharRecogResult()] END()");
           result = false;
       }
       Log.i(TAG,"[getWholeCharRecogResult()] END("+(result == true?mWholeOriginalCharText.size():0) + "(mWholeWordNum=" + mWholeWordNum + ",wordIndex=" + wordIndex + ",mSpecialWordNum="+ mSpecialWordNum +",mWholeOriginalWordNum="+mWholeOriginalWordNum+"))");
  }

    
    /**
     * Rebuilds character rectangles from the last page on each call. Returns null before the first
     * recognition, and also when the whole-char feature is off.
     */
    public static ArrayList<Rect> MOCR_GetWholeCharRect() {
    	return sLastPage != null ? sLastPage.getWholeCharRect() : null;
    }
    
    public static ArrayList<Rect> MOCR_GetOriginalWholeCharRect() {
    	return sLastPage != null ? sLastPage.getOriginalWholeCharRect() : null;
    }
    
    /**
     * Logs every word of the last page; does nothing before the first recognition.
     */
    public static void MOCR_printOriginalWholeChar() {
    	if (sLastPage != null) {
    		sLastPage.printOriginalWholeChar();
    	}
    }

    /**
     * Last page filled by a recognize wrapper, or null before the first one.
     */
    public static ResultPage getLastPage(){
    	return sLastPage;
    }
    /**
     * Creates a fresh page for each call and stores it whatever the return code, so a failed run
     * also replaces the previous page. Being static synchronized, it shares the class lock with
     * the other static synchronized methods.
     */
    public static synchronized int MOCR_Recognize_Image(int[] imgData, int imgWidth, int imgHeight,
    		int regionleft, int regiontop, int regionright, int regionbottom) {
    	ResultPage page = new ResultPage();
        int ret = MOCR_Recognize_Image(imgData, imgWidth,
        		imgHeight, regionleft, regiontop, regionright, regionbottom, page);
        sLastPage = page;
        return ret;
    }

    /**
     * The parameter names match the static fields, so the values used here are the arguments, not
     * the fields.
     */
    public static synchronized int MOCR_Recognize_Preview(byte[] mPreviewData,
    		int mpreviewDetectWidth, int mpreviewDetectHeight, int mRegionLeft, int mRegionTop,
			int mRegionRight, int mRegionBottom) {
    	ResultPage page = new ResultPage();
    	int ret = MOCR_Recognize_Preview(mPreviewData,
        		mpreviewDetectWidth, mpreviewDetectHeight, mRegionLeft, mRegionTop, mRegionRight, mRegionBottom, page);
    	sLastPage = page;
        return ret;
    }

    
    /**
     * Root of the result tree filled by the native recognize call. BlockCount, LineCount,
     * WordCount and CharCount bound every walk over the arrays.
     */
    public static class ResultPage{
    	public int BlockCount;
    	public ResultBlock[] Blocks;
    	public int rotateAngle;
    	public int code;
    	public int DocuType;
        /**
         * Renders the rotation angle on its own line, then each block's text, with a newline
         * between blocks but none after the last.
         */
        public String getPage() {
            StringBuilder sb = new StringBuilder();
            sb.append("angle:"  +  rotateAngle + "\n");
            for(int i=0 ; i< BlockCount ; i++) {
                sb.append(Blocks[i].getBlock());
                if(i < BlockCount -1)
                    sb.append("\n");
            }
            return sb.toString();
        }
        public int getResultCode(){
        	return code;
        }
        public int getRotateAngle(){
        	return rotateAngle;
        }
        
        /**
         * Returns rectangles only, using the same phone-to-email filter as
         * getWholeCharRecogResult. The margins are read at call time, so changing them after
         * recognition shifts the output. Returns null when the whole-char feature is off.
         */
        public ArrayList<Rect> getWholeCharRect() {
        	if(!Feature.USE_WHOLE_CHAR_RESULT) {
                Log.e(TAG,"getWholeCharRecogResult():not support feature feature");
                return null;
            }
        	ArrayList<Rect> mWholeCharRect=new ArrayList<Rect>();

            boolean  ignoreBcrWords = true;
            for( int b = 0; b < this.BlockCount; b++ ) { 
                ResultBlock block = Blocks[b];
                for( int l = 0; l < block.LineCount; l++) {
                    ResultLine line = block.Lines[l];
                    for( int w = 0; w < line.WordCount; w++ ) {
                        ResultWord word = line.Words[w];
                        if( ignoreBcrWords && word.AttrbStyle <= MOCR_BCRTYPE_EMAIL && 
                            word.AttrbStyle >= MOCR_BCRTYPE_PHONENUM  ){
                            continue;
                        }

                        for( int c = 0; c < word.CharCount; c++ ) {
                            int[] tmp = word.Chars[c].cRect;
                            Rect rect = new Rect(tmp[0] + mpreviewMarginLeft , tmp[1] + mpreviewMarginTop , tmp[2] + mpreviewMarginRight, tmp[3] + mpreviewMarginBottom);
                            mWholeCharRect.add(rect);
                        }  
                    }
                }
            }        
			return mWholeCharRect;
			
        }
        
        /**
         * Returns a rectangle for every character of every word, since ignoreBcrWords is false,
         * shifted by the margins in effect at call time.
         */
        public ArrayList<Rect> getOriginalWholeCharRect() {
        	if(!Feature.USE_WHOLE_CHAR_RESULT) {
                Log.e(TAG,"getWholeCharRecogResult():not support feature feature");
                return null;
            }
        	ArrayList<Rect> mWholeOriginalCharRect  = new ArrayList<Rect>();
            
            boolean  ignoreBcrWords = false;
            for( int b = 0; b < this.BlockCount; b++ ) { 
            	ResultBlock block = Blocks[b];
                for( int l = 0; l < block.LineCount; l++) {
                    ResultLine line = block.Lines[l];
                    for( int w = 0; w < line.WordCount; w++ ) {
                    	ResultWord word = line.Words[w];
                        if( ignoreBcrWords && word.AttrbStyle <= MOCR_BCRTYPE_EMAIL && 
                            word.AttrbStyle >= MOCR_BCRTYPE_PHONENUM  ){
                            continue;
                        }

                        for( int c = 0; c < word.CharCount; c++ ) {
                            int[] tmp = word.Chars[c].cRect;
                            Rect rect = new Rect(tmp[0] + mpreviewMarginLeft , tmp[1] + mpreviewMarginTop , tmp[2] + mpreviewMarginRight, tmp[3] + mpreviewMarginBottom);
                            mWholeOriginalCharRect.add(rect);
                        }  
                    }
                }
            }        
			return mWholeOriginalCharRect;
        }
        
        /**
         * Logs one line per word, numbered in order, with its block, line and word position and
         * the text of each character.
         */
        public void printOriginalWholeChar(){
            if(!Feature.USE_WHOLE_CHAR_RESULT) {
                Log.e(TAG,"getWholeCharRecogResult():not support feature feature");
                return ;
            }
        	int printCount = 0;
            boolean  ignoreBcrWords = false;
            for( int b = 0; b < this.BlockCount; b++ ) { 
                ResultBlock block = Blocks[b];
                for( int l = 0; l < block.LineCount; l++) {
                    ResultLine line = block.Lines[l];
                    for( int w = 0; w < line.WordCount; w++ ) {
                        ResultWord word = line.Words[w];
                        if( !ignoreBcrWords || word.AttrbStyle > MOCR_BCRTYPE_EMAIL || 
                            word.AttrbStyle < MOCR_BCRTYPE_PHONENUM  ){
                            String charInWord = "";
                            for( int c = 0; c < word.CharCount; c++ ) {
                                charInWord += "["+c+"]"+word.Chars[c].toString()+" ";
                            }
                            Log.v(TAG,"["+printCount+"]"+"["+b+","+l +","+w+"]"+charInWord);
                            printCount++;
                        }  
                    }
                }
            }        
        }
        
    }

    /**
     * Block node: its id, four rectangle ints and its lines. getBlock joins the line texts with
     * newlines.
     */
    public static class ResultBlock{
    	public int blockID;
    	public int[] blkRect=new int[4];
    	public int LineCount;
    	public ResultLine [] Lines;
        public String getBlock() {
            StringBuilder sb = new StringBuilder();
            for(int i=0 ; i< LineCount ; i++) {
                sb.append(Lines[i].getLine());
                if(i < LineCount -1)
                    sb.append("\n");
            }
            return sb.toString();
        }
        public String toString() {
            
            // Prints the id and rectangle, then a platform line separator, then the block text.
            return String.format(" [Block:%d], Rect[%d, %d, %d, %d]%n%s", blockID, 
                    blkRect[0], blkRect[1], blkRect[2], blkRect[3], getBlock() );
        }
    }
    
    /**
     * Line node: attribute, five language slots, four rectangle ints and its words.
     */
    public static class ResultLine{
    	public int AttrbStyle;
    	public int []LangType=new int[5];
    	public int []Rect=new int[4];
    	public int WordCount;
    	public ResultWord[] Words;
    	
        public String toString() {
            return getLine();
        }
        
        /**
         * Joins the words with their own trailing spaces, so spacing follows each word's
         * hasSpaceSuffix flag.
         */
        public String getLine() {
            StringBuilder sb = new StringBuilder();
            for(int i=0 ; i< WordCount ; i++) {
                sb.append(Words[i].getWordWithSpace());
            }
            
            return sb.toString();
        }
    }
    
    /**
     * Word node: its characters, its attribute code (compared against the BCR types), and
     * hasSpaceSuffix, where 1 means a space follows the word.
     */
    public static class ResultWord{
    	public int hasSpaceSuffix;
    	public int []LangType=new int[5];
    	public int []Rect=new int[4];
    	public int CharCount;
    	public CharResult[] Chars;
    	public int AttrbStyle;
        public String getWord() {
            StringBuilder sb = new StringBuilder();
            for(int i=0 ; i< CharCount ; i++) {
                sb.append(Chars[i].Unicode);
            }
            return sb.toString();
        }
        
        public int getAttrbStyle() {
            return AttrbStyle;
        }
        
        /**
         * Same text as getWord, plus one space only when hasSpaceSuffix is exactly 1.
         */
        public String getWordWithSpace() {
            StringBuilder sb = new StringBuilder();
            for(int i=0 ; i< CharCount ; i++) {
                sb.append(Chars[i].Unicode);
            }
            if(hasSpaceSuffix == 1)
                sb.append(" ");
            return sb.toString();
        }
        
        /**
         * Prints only the first of the five language slots.
         */
        public String toString() {
            return String.format("[%s], LangType:%d , AttrbStyle:%d, Rect[%d, %d, %d, %d]%n",
                    getWord(), LangType[0], AttrbStyle, Rect[0], Rect[1], Rect[2], Rect[3]);
        }
    	
    }

    /**
     * One recognized character with raw confidence, confidence percentage and four rectangle ints.
     * The character walkers copy ConfPercentage, not Conf.
     */
    public static class CharResult{
        public char Unicode;
        public int Conf;
        public int ConfPercentage;
    	public int []cRect=new int[4];
    	
        @Override
        public String toString() {
            // The output includes Conf but not ConfPercentage.
            return "CharResult [Unicode=" + Unicode + ", cRect=" + Arrays.toString(cRect) + ", Conf=" + Conf + "]";
        }  	  
    }
}
