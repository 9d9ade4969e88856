/*
 * Connects the app to an external dictionary service through intents. It asks the service which
 * dictionaries are installed, picks the current dictionary type, and looks up a queue of words one
 * at a time. A single shared instance from getInstance holds a static context and listener.
 * sendBroadcastForCheckSupportDictionary, or loadPrefDownloadedDBTypeList restoring a saved list,
 * sets mDownloadedDBTypeList, the language-ID lists and mDBType before any searching. Callers fill
 * the waiting list and call startSearchNextWord; the handler takes the next unsearched word and
 * sends an ordered broadcast, and each result receiver stores the result and posts the next step,
 * until the queue drains or MAX_SEARCHED_WORDS_NUM distinct results exist and onSearchCompleted
 * fires. For source language IDs 3, 4 and 17 a word may first go through a root-word lookup whose
 * results are queued in a separate root list, and the chosen type and the downloaded list are kept
 * in default shared preferences.
 */
package com.sec.dictionary;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cylazo.sdk.broadcastapi.DBInfoDefine;
import com.sec.android.app.ocr4.OCR;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class DictionaryManager {
    public static class SEARCH_DATA_STATE {
        private static final int STATE_NOT_SEARCH = 0;
        private static final int STATE_SEARCHED_SUCCESS = 1;
        private static final int STATE_SEARCHED_FAIL = 2;
    }

    /**
     * Which side of a language pair setDicID(int, int, int) keeps when the exact pair is not
     * downloaded: SRC keeps the source ID and picks a target, and any other value keeps the target
     * ID and picks a source.
     */
    public static class FIX_TARGET {
        public static final int SRC = 0;
        public static final int DST = 1;
    }

    /**
     * One cached lookup: the result code from the service, the word that was sent and the word the
     * service matched. Being an inner class, each instance holds a reference to the manager.
     * checkSearchedKeyword scans these so a word already looked up is not sent again.
     */
    public class DICSearchData {
        public DICSearchData(int aResultCode, String aSearchKeyWord, String aSearchedKeyword) {
            resultCode = aResultCode;
            searchKeyWord = aSearchKeyWord;
            searchedKeyWord = aSearchedKeyword;
        }

        public int resultCode;
        public String searchKeyWord;
        public String searchedKeyWord;
    };

    /**
     * Static, so it is shared across getInstance calls; getInstance swaps it when a different
     * activity is passed and clear sets it to null, after which the methods that check it only log
     * or return -1.
     */
    private static Context mActivityContext = null;
    /**
     * Static listener told when a new distinct result is added and when the queue is exhausted;
     * getInstance replaces it only with a non-null listener.
     */
    private static DICSearchResultReceiveListener mDICSearchResultReceiveListener = null;
    public interface DICSearchResultReceiveListener {
        public void onSearchResultChanged();
        public void onSearchCompleted();
    }

    public interface DICSupportLangCheckListener {
        public void onDICSupportedLangChecked(boolean changed, boolean isEmpty);
    }

    boolean mDebug = true;
    /**
     * The single instance handed out by getInstance; the constructor is private.
     */
    private static DictionaryManager mDICManager = null;

    /**
     * Package used to build the explicit component in startActivityForShowDictionaryManager;
     * isExistDictionaryTestServicePakcage resets it to the main package and switches it to the
     * test package only when a test package of version 2.6 or later is installed.
     */
    private static String DIC_CURR_SERVICE_PKG_NAME = "com.sec.android.app.dictionary";

    private static final String DIC_SERVICE_PKG_NAME      = "com.sec.android.app.dictionary";
    private static final String DIC_TEST_SERVICE_PKG_NAME = "com.cylazo.sec.lookup.dictionary";

    /**
     * Sent as the use_origin_search extra with each direct lookup.
     */
    private static final boolean mUseOriginSearch = true;

    private final static String ACTION_DIC_SEARCH_WORD    = "com.sec.android.app.dictionary.SEARCH_WORD";
    private final static String ACTION_DIC_SHOW_DICTIONRY = "com.sec.android.app.dictionary.SEARCH";

    private final String KEY_DIC_CURRENT_DBTYPE = "pref_dic_current_dbtype";

    private static final String KEY_DIC_DOWNLOADED_DBTYPE_LIST = "pref_dic_downloaded_dbtype_list";
    /**
     * Separator for the stored type list; for example the list [5, 12] is saved as "5^12".
     */
    private static final String DIC_DOWNLOADED_DBTYPE_TOKEN_SEPERATOR = "^";

    /**
     * Handler message codes; startSearchNextWord posts the first, and resetList removes both.
     */
    protected static final int SEARCH_KEYWORD_IN_WAITING_LIST = 1;
    protected static final int SEARCH_COMPLETE_IN_WAITING_LIST = 2;

    public static final String MSG_KEY_WORD = "KEY_WORD";

    private static final String TAG = "DictionaryManager";
    /**
     * Send times of the latest lookup and list check, used only to log the round-trip time in the
     * receivers.
     */
    private long dic_check_time = 0;
    private long dic_diclist_check_time = 0;

    /**
     * Every stored lookup result, kept until resetList(true); checkSearchedKeyword uses it as a
     * cache.
     */
    private ArrayList<DICSearchData> mDICSearchDataList = new ArrayList<DICSearchData>();

    /**
     * Words still to look up, taken from the front. The root list holds extra root forms from a
     * root-word lookup and, when root search applies, is drained before the main list.
     */
    private ArrayList<String> mDICSearchWaitingList = new ArrayList<String>();
    private ArrayList<String> mDICSearchWaitingRootList = new ArrayList<String>();
    /**
     * Set by getNextKeywordInSearchingList to tell the handler how to send the returned word: true
     * sends a direct lookup, false sends a root-word lookup.
     */
    private boolean mUseDirectSearchForSearchWaiting = true;

    /**
     * Distinct matched words in the order found, handed to callers by getSearchedList; once it
     * holds mMaxSearchedNum entries the waiting lists are dropped.
     */
    private ArrayList<String> mDICSearchedList = new ArrayList<String>();
    public static final int MAX_SEARCHED_WORDS_NUM = 9;
    private int mMaxSearchedNum = MAX_SEARCHED_WORDS_NUM;

    private MainHandler mMainHandler = null;
    /**
     * Last word sent to the service; the failure branches store their results under it because
     * they do not read the word back from the reply.
     */
    private String mSearchingKeyword = null;

    private String mRootKeyword = null;

    /**
     * True once a list-check reply has arrived, so isDictionaryEmpty does not report empty before
     * the first check. mDownloadedDBTypeList is null when no dictionary is known.
     */
    private boolean mCheckedDBTypeList = false;
    private ArrayList<Integer> mDownloadedDBTypeList = null;

    /**
     * Distinct source and target language IDs over all downloaded types, rebuilt by checkLangList.
     */
    private ArrayList<Integer> mSrcLangIDList = new ArrayList<Integer>();
    private ArrayList<Integer> mDstLangIDList = new ArrayList<Integer>();

    private DBInfoDefine mDBInfoDefine = new DBInfoDefine();
    /**
     * Current dictionary type, -1 when none is selected or none is downloaded.
     */
    private int mDBType = -1;

    private DICSupportLangCheckListener mDICSupportLangCheckListener = null;


    public int getDBType() {
        return mDBType;
    }

    public int getSrcLangID() {
        // Returns -1 without a selected type or a context, so the handler treats the source as one
        // with no root search.
        if (mDBInfoDefine != null && mDBType >= 0 && mActivityContext != null) {
            return mDBInfoDefine.getSrcID(mActivityContext, mDBType);
        } else
            return -1;
    }

    public int getDstLangID() {
        if (mDBInfoDefine != null && mDBType >= 0 && mActivityContext != null) {
            return mDBInfoDefine.getDstID(mActivityContext, mDBType);
        } else
            return -1;
    }

    /**
     * Saves mDBType first so that, when the reply changes the list, checkDBType can restore the
     * same type from preferences if it is still downloaded. The reply arrives in
     * mDICCheckSupportDictReceiver, which calls the listener stored here.
     */
    public void sendBroadcastForCheckSupportDictionary(DICSupportLangCheckListener listener) {
        Log.v(TAG,"sendBroadcastForCheckSupportDictionary():" + (listener != null ? "true" : "false"));

        savePrefCurrentDBType();

        mDICSupportLangCheckListener = listener;

        // Same action as word lookups; the command_id extra tells the service which request this
        // is.
        Intent intent = new Intent(ACTION_DIC_SEARCH_WORD);
        intent.putExtra("command_id", 7000);

        dic_diclist_check_time = System.currentTimeMillis();
        if (mActivityContext != null) {
            // The initial result code -1 comes back unchanged when nothing answers, and the
            // receiver treats -1 as no dictionaries installed.
            mActivityContext.sendOrderedBroadcast(intent, null, mDICCheckSupportDictReceiver, null,
                // Activity.RESULT_OK
                -1,
                null,
                // Extras to be supplied with intent
                null);
        } else {
            Log.v(TAG, "sendBroadcastForCheckSupportDictionary():activity is null");
        }
    }

    /**
     * Opens the service's dictionary management screen by explicit class name in the package
     * chosen by the package checks; a missing activity is only logged.
     */
    public static void startActivityForShowDictionaryManager(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent();
                intent.setClassName(DIC_CURR_SERVICE_PKG_NAME, DIC_CURR_SERVICE_PKG_NAME + ".view.ManageDictView");
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "sendBroadcastForCheckSupportDictionary():" + e);
            }

        } else {
            Log.e(TAG, "sendBroadcastForCheckSupportDictionary():activity is null");
        }
    }

    private void sendBroadcastForCheckDictionary(String keyword) {
        sendBroadcastForCheckDictionary(keyword, -1, -1);
    }

    private void sendBroadcastForCheckDictionary(String keyword, int dbtype) {
        sendBroadcastForCheckDictionary(keyword, dbtype, -1);
    }

    /**
     * dbtype and focusIndex are added only when not -1. The keyword is remembered in
     * mSearchingKeyword so failure replies can be recorded against it. The reply goes to
     * mDICSearchResultReceiver, which always posts the next step.
     */
    private void sendBroadcastForCheckDictionary(String keyword, int dbtype, int focusIndex) {
        Log.v(TAG, "sendBroadcastForCheckDictionary(" + keyword + "," + dbtype + ")");
        Intent intent = new Intent(ACTION_DIC_SEARCH_WORD);

        intent.putExtra("command_id", 7001);
        intent.putExtra("keyword", keyword);
        intent.putExtra("use_origin_search", mUseOriginSearch);
        if (dbtype != -1) {
            intent.putExtra("dbtype", dbtype);
        }
        if (focusIndex != -1) {
            intent.putExtra("focus_index", focusIndex);
        }

        mSearchingKeyword = keyword;

        dic_check_time = System.currentTimeMillis();
        if (mActivityContext != null) {
            mActivityContext.sendOrderedBroadcast(intent, null, mDICSearchResultReceiver, null,
                // Activity.RESULT_OK
                -1,
                null,
                // Extras to be supplied with intent
                null);
        } else {
            Log.v(TAG, "sendBroadcastForCheckDictionary():activity is null");
        }
    }

    /**
     * Asks the service for root forms of keyword. The reply in mDICOriginSearchResultReceiver
     * either looks up the first root directly or, on failure, moves on to the next word.
     */
    private void sendBroadcastForGetRootWord(String keyword, int dbtype) {
        Log.v(TAG, "sendBroadcastForGetRootWord(" + keyword + "," + dbtype + ")");
        Intent intent = new Intent(ACTION_DIC_SEARCH_WORD);

        intent.putExtra("command_id", 7002);
        intent.putExtra("keyword", keyword);
        mSearchingKeyword = keyword;
        intent.putExtra("dbtype", dbtype);

        if (mActivityContext != null) {
            mActivityContext.sendOrderedBroadcast(intent, null, mDICOriginSearchResultReceiver, null,
                // Activity.RESULT_OK
                -1,
                null,
                // Extras to be supplied with intent
                null);
        } else {
            Log.v(TAG, "sendBroadcastForGetRootWord():activity is null");
        }
    }

    public void sendBroadcastForShowDictionary(String keyword) {
        sendBroadcastForShowDictionary(mActivityContext, keyword, mDBType);
    }

    /**
     * Sends a plain broadcast with no result receiver, so nothing comes back; dbtype is left out
     * when negative.
     */
    public static void sendBroadcastForShowDictionary(Context context, String keyword, int dbtype) {
        if (context == null) {
            Log.e(TAG, "sendBroadcastForShowDictionary():context is null");
        } else {
            Log.v(TAG, "sendBroadcastForShowDictionary(" + keyword + "," + dbtype + ")");
            Intent intent = new Intent(ACTION_DIC_SHOW_DICTIONRY);

            intent.putExtra("keyword", keyword);
            if (dbtype >= 0) {
                intent.putExtra("dbtype", dbtype);
            }
            intent.putExtra("force", "true");
            intent.putExtra("duration", 0L);

            context.sendBroadcast(intent);
        }
    }

    /**
     * Same extras as the broadcast form but started as an activity by action only, without the
     * duration extra.
     */
    public void startActivityForShowDictionary(String keyword, int dbtype) {
        Log.v(TAG, "startActivityForShowDictionary(" + keyword + ")");

        Intent intent = new Intent();
        intent.setAction(ACTION_DIC_SHOW_DICTIONRY);
        intent.putExtra("keyword", keyword);
        if (dbtype >= 0) {
            intent.putExtra("dbtype", dbtype);
        }
        intent.putExtra("force", "true");
        if (mActivityContext != null) {
            mActivityContext.startActivity(intent);
        } else {
            Log.v(TAG, "startActivityForShowDictionary():activity is null");
        }
    }

    /**
     * Handles the reply to the installed-dictionary check. Code 0 carries the type list in
     * CHECKDICT_DB_LIST; changed is true only when it differs by equals from the stored list, so
     * [5, 12] against [5, 12] is unchanged but [12, 5] counts as changed. Codes -1 and 2001 clear
     * the list and count as changed only if a list was stored. Other codes leave the data as is
     * but still mark the check done.
     */
    private BroadcastReceiver mDICCheckSupportDictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Integer> downloadedDBTypeList = null;

            boolean changed = false;
            boolean isEmpty = false;

            Log.v(TAG,"CheckSupportDictReceiver:" + getResultCode() + " (" + (System.currentTimeMillis() - dic_diclist_check_time) + "ms) ");

            switch (getResultCode()) {
                case 0:
                    downloadedDBTypeList = this.getResultExtras(true).getIntegerArrayList("CHECKDICT_DB_LIST");

                    // check if downloaded dictionary list is changed
                    if (downloadedDBTypeList == null && mDownloadedDBTypeList == null) {
                        Log.d(TAG,"downloadedDBTypeList is not changed");
                        changed = false;
                    } else if (downloadedDBTypeList != null && downloadedDBTypeList.equals(mDownloadedDBTypeList)) {
                        Log.d(TAG,"downloadedDBTypeList is not changed");
                        changed = false;
                    } else {
                        Log.e(TAG,"downloadedDBTypeList is changed");
                        changed = true;
                        mDownloadedDBTypeList = downloadedDBTypeList;
                    }

                    // isEmpty also holds for a present but empty list, independent of changed.
                    if (downloadedDBTypeList == null || downloadedDBTypeList.size() == 0) {
                        isEmpty = true;
                    }

                    break;
                case -1:
                case 2001:
                    isEmpty = true;

                    if (mDownloadedDBTypeList != null) {
                        changed = true;
                    }

                    mDownloadedDBTypeList = null; // make the dictionary-empty status
                    Log.e(TAG, "downloadedDBTypeList is null");
                    break;
                default:
                    Log.v(TAG,"CheckSupportDictReceiver:invalid code");
                    break;
            }

            // Marking the check done lets isDictionaryEmpty answer from here on; the language
            // lists are rebuilt before checkDBType, so both reflect the new list by the time the
            // listener runs.
            mCheckedDBTypeList = true;

            checkLangList(changed);
            checkDBType(changed);

            if (mDICSupportLangCheckListener != null) {
                mDICSupportLangCheckListener.onDICSupportedLangChecked(changed, isEmpty);
            }
        }
    };

    /**
     * Handles a direct lookup reply. Code 0 stores the word the service reports in SEARCH_WORD
     * with its match; a mismatch with mSearchingKeyword is only logged. Codes 1000 to 1004 pass a
     * null match, which addSearchData drops, and any other code stores nothing.
     */
    private BroadcastReceiver mDICSearchResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[Dictionary] SearchResult:Receive("+getResultCode()+") ("+(System.currentTimeMillis()-dic_check_time)+"ms) "+mSearchingKeyword+" -> "+(getResultCode()== 0?this.getResultExtras(true).getString("RESULT_KEYWORD"):"no match!!")+")");
            switch (getResultCode())
            {
                case 0: {

                    String searchKeyword = this.getResultExtras(true).getString("SEARCH_WORD");
                    String searchedKeyword = this.getResultExtras(true).getString("RESULT_KEYWORD");

                    if (mSearchingKeyword != null &&
                        mSearchingKeyword.equals(searchKeyword) == false) {
                        Log.d(TAG, "[Dictionary] Searching keyword is changed ("+mSearchingKeyword+"->"+searchKeyword+")");
                    }

                    addSearchData(getResultCode(), searchKeyword, searchedKeyword);
                }
                break;
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                case 1004: {

                    addSearchData(getResultCode(), mSearchingKeyword, null);
                    break;
                }
            }

            // Posting the next step after every reply chains the lookups, so the queue drains one
            // word per round trip.
            startSearchNextWord();
        }
    };

    /**
     * Handles a root-word reply. On code 0 the first root is looked up directly and the rest go to
     * the root list, which the handler takes first on later steps; an empty list falls back to a
     * direct lookup of the original word. Every other code moves on without a lookup.
     */
    BroadcastReceiver mDICOriginSearchResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "[Dictionary] OriginSearch: Receive("+getResultCode()+")" );
            switch(getResultCode()) {
                case 0:
                {
                    Bundle bundle = this.getResultExtras(true);
                    ArrayList<String> wordList = bundle.getStringArrayList("ORIGIN_RESULT_LIST");

                    if (wordList == null || wordList.size() <= 0) {
                        Log.e(TAG, "Receiver(ORIGIN_SEARCH_RESULT_CODE.RESULT_SEARCH_SUCCESS) : wordList is null");
                        sendBroadcastForCheckDictionary(mSearchingKeyword, mDBType);
                        break;
                    }
                    Log.e(TAG, "Receiver(ORIGIN_SEARCH_RESULT_CODE.RESULT_SEARCH_SUCCESS) : wordList number is " + wordList.size());
                    for (int i =0; i < wordList.size(); i++) {
                        Log.e(TAG, "Receiver(ORIGIN_SEARCH_RESULT_CODE.RESULT_SEARCH_SUCCESS) : [" + i + "]" + wordList.get(i) );
                    }

                    // Origin Search WordList should be searched in Dictionary again.
                    String rootKeyword = wordList.get(0);
                    // Removing the first entry keeps it from being queued twice; for example ["a",
                    // "b", "c"] looks up "a" now and queues ["b", "c"].
                    wordList.remove(0);
                    if (wordList.size() > 0) {
                        addSearchWaitingRootList(wordList);
                    }

                    sendBroadcastForCheckDictionary(rootKeyword, mDBType);
                    break;
                }
                case 3000:
                case 3001: {
                    addSearchData(getResultCode(), mSearchingKeyword, null);
                    startSearchNextWord();
                }
                break;
                default:
                    startSearchNextWord();
                    break;
            }
        }
    };

    /**
     * False until the first list-check reply, even with nothing loaded; after that, true for a
     * null or empty list.
     */
    public boolean isDictionaryEmpty() {
        return (mCheckedDBTypeList && (mDownloadedDBTypeList == null || mDownloadedDBTypeList.size() == 0));
    }

    /**
     * Accepts an installed test package first. Otherwise the main package needs a dotted version
     * with at least three numeric parts and a major.minor of 2.6 or later: 2.6.0 and 3.0.1 pass,
     * 2.5.9 fails, 2.6 fails for having two parts, and 2.6.0a fails parsing its third part.
     */
    public static boolean isExistDictionaryServicePakcage(Context context) {
        if(isExistDictionaryTestServicePakcage(context)) {
            return true;
        }
        String pkgVersionName = null;
        //GetVersionName
        try {
            pkgVersionName  = context.getPackageManager().getPackageInfo(DIC_SERVICE_PKG_NAME, PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
            Log.d("DictionaryManager", "isExistDictionaryServicePakcage:not found");
            return false;
        }

        StringTokenizer st = new StringTokenizer(pkgVersionName, ".");
        if (st == null || st.countTokens() < 3) {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:invalid version(1)("+pkgVersionName+")");
            return false;
        }

        int nVersionMajor, nVersionMinor;
        try {
            nVersionMajor = Integer.parseInt(st.nextToken());
            nVersionMinor = Integer.parseInt(st.nextToken());
            // the patch version is only validated
            Integer.parseInt(st.nextToken());
        } catch (NumberFormatException e) {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:invalid version(2)("+pkgVersionName+")");
            return false;
        }


        if (nVersionMajor > 2 || (nVersionMajor == 2 && nVersionMinor >= 6)) {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:ok("+pkgVersionName+")");
            return true;
        } else {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:not support("+pkgVersionName+")");
            return false;
        }
    }

    /**
     * Applies the same version rule to the test package. As a side effect it sets
     * DIC_CURR_SERVICE_PKG_NAME to the main package first and to the test package only when the
     * check passes, so the last call decides which package the management screen opens.
     */
    public static boolean isExistDictionaryTestServicePakcage(Context context) {
        //if test service exist services can use test service
        DIC_CURR_SERVICE_PKG_NAME = DIC_SERVICE_PKG_NAME;

        String pkgVersionName = null;
        //GetVersionName
        try {
            pkgVersionName  = context.getPackageManager().getPackageInfo(DIC_TEST_SERVICE_PKG_NAME, PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
            Log.d("DictionaryManager", "isExistDictionaryServicePakcage:not found");
            return false;
        }

        StringTokenizer st = new StringTokenizer(pkgVersionName, ".");
        if (st == null || st.countTokens() < 3) {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:invalid version(1)("+pkgVersionName+")");
            return false;
        }

        int nVersionMajor, nVersionMinor;
        try {
            nVersionMajor = Integer.parseInt(st.nextToken());
            nVersionMinor = Integer.parseInt(st.nextToken());
            // the patch version is only validated
            Integer.parseInt(st.nextToken());
        } catch (NumberFormatException e) {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:invalid version(2)("+pkgVersionName+")");
            return false;
        }

        boolean returnValue = false;
        if (nVersionMajor > 2 || (nVersionMajor == 2 && nVersionMinor >= 6)) {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:ok("+pkgVersionName+")");
            DIC_CURR_SERVICE_PKG_NAME = DIC_TEST_SERVICE_PKG_NAME;
            returnValue = true;
        } else {
            Log.v("DictionaryManager", "isExistDictionaryServicePakcage:not support("+pkgVersionName+")");
        }

        return returnValue;
    }

    /**
     * Creates the instance on the first call. Later calls replace the static listener only when a
     * non-null one is given, and replace the static context whenever a different object is passed,
     * including after clear.
     */
    public static DictionaryManager getInstance(OCR activityContext, DICSearchResultReceiveListener listener) {
        if (mDICManager == null) {
            mDICManager = new DictionaryManager(activityContext, listener);
        } else if (listener != null) {
            mDICSearchResultReceiveListener = listener;
        }

        if (mActivityContext != activityContext) {
            Log.v(TAG,"getInstance:Context is changed");
            mActivityContext = activityContext;
        }
        return mDICManager;
    }

    private DictionaryManager(OCR context, DICSearchResultReceiveListener listener) { // implement the Singleton pattern with the private constructor
        mActivityContext = context;
        if (listener != null) {
            mDICSearchResultReceiveListener = listener;
        }

        // The handler is bound to the looper of the thread that builds the instance, so search
        // steps run there.
        mMainHandler = new MainHandler();
    }

    private void setMaxSearchedNum(int maxNum) {
        if (maxNum >= 0) {
            mMaxSearchedNum = maxNum;
        }
    }

    /**
     * Pending search steps are removed first so a queued step cannot run against the cleared
     * lists. With false, cached results stay, and later lookups of the same words are answered
     * from the cache without a broadcast.
     */
    public void resetList(boolean bIsClearSearchedData) {
        Log.v(TAG, "resetList("+bIsClearSearchedData+")");
        if (mMainHandler != null) {
            mMainHandler.removeMessages(SEARCH_KEYWORD_IN_WAITING_LIST);
            mMainHandler.removeMessages(SEARCH_COMPLETE_IN_WAITING_LIST);
        }

        if (bIsClearSearchedData && mDICSearchDataList != null) {

            for (int i=0; i < mDICSearchDataList.size(); i++) {
                mDICSearchDataList.get(i).searchKeyWord = null;
                mDICSearchDataList.get(i).searchedKeyWord = null;
            }

            mDICSearchDataList.clear();
        }

        if (mDICSearchWaitingList != null) {
            mDICSearchWaitingList.clear();
        }
        if (mDICSearchWaitingRootList != null) {
            mDICSearchWaitingRootList.clear();
        }
        if (mDICSearchedList != null) {
            mDICSearchedList.clear();
        }
    }

    /**
     * Also drops the listener and the context; the instance itself stays, and getInstance supplies
     * a new context.
     */
    public void clear() {
        Log.v(TAG, "clear()");
        resetList(true);

        mDICSearchResultReceiveListener = null;
        mActivityContext = null;
    }

    /**
     * When changed, rebuilds both language lists from the downloaded types, keeping only IDs of 0
     * or more, each once, in first-seen order. For example, types mapping 1 to 2, 1 to 3 and 4 to
     * 2 give sources [1, 4] and targets [2, 3]. When not changed, the lists are kept and only
     * logged.
     */
    public void checkLangList(boolean changed) {
        Log.v(TAG, "checkLangList("+changed+")");
        if (changed) {
            if (mSrcLangIDList != null) {
                mSrcLangIDList.clear();
            }
            if (mDstLangIDList != null) {
                mDstLangIDList.clear();
            }

            if (mDownloadedDBTypeList != null) {
                for (int dbType : mDownloadedDBTypeList) {
                    int srcID = mDBInfoDefine.getSrcID(mActivityContext, dbType);
                    int dstID = mDBInfoDefine.getDstID(mActivityContext, dbType);
                    Log.v(TAG,"[Downloaded Dictionary]:dbType=0x"+ Integer.toHexString(dbType)+",srcID:"+srcID+",dstID:"+dstID);

                    if (mSrcLangIDList != null && srcID >= 0 && mSrcLangIDList.contains(srcID) == false) {
                        mSrcLangIDList.add(srcID);
                    }
                    if (mDstLangIDList != null && dstID >= 0 && mDstLangIDList.contains(dstID) == false) {
                        mDstLangIDList.add(dstID);
                    }
                }
            } else {
                Log.e(TAG, "checkLangList:changed but, downloadedDBTypeList is null!!");
            }
        }

        if (mDebug) {
            if (mSrcLangIDList != null) {
                String srcLangList = "srcID : ";

                for (int langID : mSrcLangIDList) {
                    srcLangList += langID + " ";
                }

                Log.v(TAG, srcLangList);
            }
            if (mDstLangIDList != null) {
                String dstLangList = "dstID : ";

                for (int langID : mDstLangIDList) {
                    dstLangList += langID + " ";
                }

                Log.v(TAG, dstLangList);
            }
        }
    }

    /**
     * With a non-empty list and changed true, prefers the type saved in preferences if it is still
     * downloaded, else the first in the list: list [5, 12] with saved 12 picks 12, and with saved
     * 7 picks 5. With changed false mDBType is kept, and an empty or null list resets it to -1.
     */
    public void checkDBType(boolean changed) {

        if (mDownloadedDBTypeList != null && mDownloadedDBTypeList.size() != 0) {
            if (changed) {
                int prefDBType = getPrefCurrentDBType();
                if (prefDBType >= 0 && mDownloadedDBTypeList.contains(prefDBType)) {
                    mDBType = prefDBType;
                    Log.e(TAG,"checkDBType():setDBType:"+mDBType);
                    return;
                }

                mDBType = mDownloadedDBTypeList.get(0);
            }

            Log.e(TAG,"checkDBType():setDBType:"+mDBType);

        } else {
            mDBType = -1;

            Log.e(TAG,"checkDBType():setDBType:"+mDBType);
        }
    }

    /**
     * Writes the list as one separator-joined string, or an empty string when there is none, and
     * commits synchronously.
     */
    public void savePrefDownloadedDBTypeList() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        SharedPreferences.Editor editor = preferences.edit();

        String dbTypeSet = "";
        int num = 0;
        if (mDownloadedDBTypeList != null && mDownloadedDBTypeList.size() != 0) {

            for (num = 0; num < mDownloadedDBTypeList.size(); num++) {
                if (num == 0) {
                    dbTypeSet += String.valueOf(mDownloadedDBTypeList.get(0));
                } else {
                    dbTypeSet += (DIC_DOWNLOADED_DBTYPE_TOKEN_SEPERATOR + String.valueOf(mDownloadedDBTypeList.get(num)));
                }
            }
        } else {
            Log.v(TAG, "savePrefDownloadedDBTypeList : DBType list is null");
        }

        editor.putString(KEY_DIC_DOWNLOADED_DBTYPE_LIST, dbTypeSet);
        editor.commit();

        if (dbTypeSet != null && dbTypeSet.length() > 0) {
            Log.v(TAG, "savePrefDownloadedDBTypeList : save the current DBType list("+num+")");
        } else {
            Log.v(TAG, "savePrefDownloadedDBTypeList : The number of downloaded dictionarys is zero");
        }
    }

    /**
     * Restores the list from preferences only when none is held, then rebuilds the languages and
     * the type and notifies the listener as changed and not empty. Tokens must parse to 1 through
     * 0xFFFF, so "5^12^abc^0" yields [5, 12]. If no token is valid, the held list is left as it
     * was.
     */
    public void loadPrefDownloadedDBTypeList() {
        //To load the current downloaded dbtypeList
        if (mDownloadedDBTypeList != null && mDownloadedDBTypeList.size() > 0) {
            Log.v(TAG, "loadPrefDownloadedDBTypeList : DBType list is not null");
        } else {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
            String dbTypeSet = preferences.getString(KEY_DIC_DOWNLOADED_DBTYPE_LIST, "");

            ArrayList<Integer> downloadedDBTypeList = new ArrayList<Integer>();

            StringTokenizer stringtokenizer = new StringTokenizer(dbTypeSet, DIC_DOWNLOADED_DBTYPE_TOKEN_SEPERATOR);

            int dbTypeNum = stringtokenizer.countTokens();

            for (int i = 0; i < dbTypeNum; i++) {
                String tokenString = stringtokenizer.nextToken();

                int dbType = -1;
                if (tokenString == null) {
                    dbType = -1;
                } else {
                    try {
                        dbType = Integer.parseInt(tokenString);
                    } catch (NumberFormatException e) {
                        Log.v(TAG, "loadPrefDownloadedDBTypeList : parsing => invalid DBType(1)("+tokenString+")");
                        dbType = -1;
                    }
                }

                if (dbType > 0 &&  dbType <= 0xFFFF) {
                    downloadedDBTypeList.add(dbType);
                } else {
                    Log.v(TAG, "loadPrefDownloadedDBTypeList : parsing => invalid DBType(2)("+tokenString+")");
                }
            }

            if (downloadedDBTypeList.size() > 0) {
                mDownloadedDBTypeList = downloadedDBTypeList;
            }

            Log.v(TAG, "loadPrefDownloadedDBTypeList : loaded DBType list("+(mDownloadedDBTypeList != null? mDownloadedDBTypeList.size() : "null")+")");

            checkLangList(true);
            checkDBType(true);

            if (mDICSupportLangCheckListener != null) {
                mDICSupportLangCheckListener.onDICSupportedLangChecked(true, false);
            }
        }
    }

    /**
     * Reads the saved type, -1 when none was saved or there is no context.
     */
    private int getPrefCurrentDBType() {
        int currentDBType = -1;
        if (mActivityContext != null) {
            SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
            currentDBType = preferences.getInt(KEY_DIC_CURRENT_DBTYPE, -1);
        }

        return currentDBType;
    }

    /**
     * Saves only a selected type of 0 or more with a context present, and returns whether it
     * wrote.
     */
    public boolean savePrefCurrentDBType() {
        boolean result = false;

        if (mActivityContext != null && mDBType >= 0) {
            Log.v(TAG,"savePrefCurrentDBType:"+mDBType);
            SharedPreferences.Editor mEditor  = PreferenceManager.getDefaultSharedPreferences(mActivityContext).edit();
            mEditor.putInt(KEY_DIC_CURRENT_DBTYPE, mDBType);
            mEditor.commit();
            result = true;
        }

        return result;
    }


    public final ArrayList<Integer> getSrcLangIDList() {
        return mSrcLangIDList;
    }
    /**
     * Returns null for a negative ID or no downloaded list. Otherwise it returns a new list,
     * possibly empty, of the distinct source IDs of the downloaded types whose target is
     * dstLangID.
     */
    public final ArrayList<Integer> getSrcLangIDList(int dstLangID) {
        ArrayList<Integer> langIDList = null;

        if (dstLangID >= 0 && mDownloadedDBTypeList != null) {
            langIDList = new ArrayList<Integer>();

            for (int dbType : mDownloadedDBTypeList) {
                int srcID = mDBInfoDefine.getSrcID(mActivityContext, dbType);
                int dstID = mDBInfoDefine.getDstID(mActivityContext, dbType);
                if (dstID == dstLangID && langIDList.contains(srcID) == false) {
                    langIDList.add(srcID);
                }
            }
        }
        return langIDList;
    }

    public final ArrayList<Integer> getDstLangIDList() {
        return mDstLangIDList;
    }

    /**
     * Mirror of the source variant: distinct target IDs reachable from srcLangID, or null for a
     * negative ID or no downloaded list.
     */
    public final ArrayList<Integer> getDstLangIDList(int srcLangID) {
        ArrayList<Integer> langIDList = null;

        if (srcLangID >= 0 && mDownloadedDBTypeList != null) {
            langIDList = new ArrayList<Integer>();

            for (int dbType : mDownloadedDBTypeList) {
                int srcID = mDBInfoDefine.getSrcID(mActivityContext, dbType);
                int dstID = mDBInfoDefine.getDstID(mActivityContext, dbType);
                if (srcID == srcLangID && langIDList.contains(dstID) == false) {
                    langIDList.add(dstID);
                }
            }
        }

        return langIDList;
    }

    private int getDicID(int srcID, int dstID) {
        return (mDBInfoDefine == null)? -1 : mDBInfoDefine.getDBTypeID(mActivityContext, srcID, dstID);
    }

    /**
     * Tries the exact pair first. Failing that, it keeps the side named by fixTarget and takes the
     * first counterpart found in download order, so with pairs (1,2) and (1,3) downloaded, asking
     * for (1,5) with SRC selects (1,2). Returns false and keeps mDBType when no counterpart
     * exists.
     */
    public boolean setDicID(int aSrcID, int aDstID, int fixTarget) {

        //check fix target: if selected a source language fix the source language
        boolean bDirectSet = setDicID(aSrcID, aDstID);
        if (bDirectSet) {
            return true;
        } else {
            int srcID = -1;
            int dstID = -1;

            if (fixTarget == FIX_TARGET.SRC) {
                srcID = aSrcID;
                ArrayList<Integer> langList = getDstLangIDList(aSrcID);
                if (langList != null && langList.size() > 0) {
                    dstID = langList.get(0);
                }
            } else {
                dstID = aDstID;
                ArrayList<Integer> langList = getSrcLangIDList(aDstID);
                if (langList != null && langList.size() > 0) {
                    srcID = langList.get(0);
                }
            }

            if (srcID >= 0 && dstID >= 0) {
                return setDicID(srcID, dstID);
            } else {
                Log.e(TAG, "setDicID:no match(" + srcID + "," + dstID + ")");
            }
        }

        return false;
    }

    /**
     * Succeeds only when the pair maps to a type of 0 or more that is in the downloaded list; that
     * type then becomes mDBType.
     */
    private boolean setDicID(int srcID, int dstID) {
        boolean result = false;

        if (mDownloadedDBTypeList == null) {
            Log.e(TAG, "setDicID:DownloadedDBTypeList is null");
        } else {
            int dicID = getDicID(srcID, dstID);
            if (dicID < 0) {
                Log.e(TAG, "setDicID("+srcID+","+dstID+"):Invalid language");
            } else if (dicID >=0 && mDownloadedDBTypeList.contains(dicID)) {
                mDBType = dicID;
                result = true;
                Log.v(TAG, "setDicID("+srcID+","+dstID+"):success("+dicID+")");
            } else {
                Log.e(TAG, "setDicID("+srcID+","+dstID+"):Dictionary is not exist");
            }
        }

        return result;
    }

    /**
     * Entries are stored only when both words are non-null, so failure replies leave the cache
     * unchanged. A success also adds the match to the distinct result list, and
     * onSearchResultChanged is called only when that match is new.
     */
    private void addSearchData(int resultCode, String original_keyword, String searched_keyword) {
        Log.v(TAG, "addSearchData(["+original_keyword+"]->["+searched_keyword+"])");
        boolean isChanged = false;

        if (mDICSearchDataList == null) {
            Log.e(TAG, "addSearchData: mDICSearchDataList is null");
        } else if (original_keyword == null || searched_keyword == null){
            Log.e(TAG, "addSearchData: Invalid data!!");
        } else {

            DICSearchData searchedData = new DICSearchData(resultCode, original_keyword, searched_keyword);

            mDICSearchDataList.add(searchedData);

            if (resultCode == 0) {
                isChanged = addSearchedKeyword(searched_keyword);
            }

            if (isChanged && mDICSearchResultReceiveListener != null) {
                mDICSearchResultReceiveListener.onSearchResultChanged();
            }
        }
    }

    /**
     * Returns true when keyword was already looked up, so the caller skips it. A cached success is
     * re-added to the result list, firing onSearchResultChanged if it is new there, which restores
     * results after resetList(false). A null keyword returns false.
     */
    private boolean checkSearchedKeyword(String keyword) {
        boolean isWaitingNext = false;

        if (keyword == null) {
            isWaitingNext = false;
        } else if (mDICSearchDataList != null) {

            for (int i = 0; i <mDICSearchDataList.size(); i++) {
                if (keyword.equals(mDICSearchDataList.get(i).searchKeyWord)) {

                    if (mDICSearchDataList.get(i).resultCode == 0) {
                        boolean isChanged = addSearchedKeyword(mDICSearchDataList.get(i).searchedKeyWord);

                        if (isChanged && mDICSearchResultReceiveListener != null) {
                            mDICSearchResultReceiveListener.onSearchResultChanged();
                        }
                    }

                    isWaitingNext = true;
                    break;
                }
            }
        } else {
            isWaitingNext = true;
        }

        return isWaitingNext;
    }

    /**
     * Compares by equals, so duplicates are kept out: with ["run"] held, adding "run" returns
     * false and fires nothing. Expects a non-null word.
     */
    private boolean addSearchedKeyword(String searchedKeyword) {
        boolean isChanged = false;

        boolean isExist = false;
        if (mDICSearchedList != null) {
            for (int i = 0; i < mDICSearchedList.size(); i++) {
                if (searchedKeyword.equals(mDICSearchedList.get(i))) {
                    isExist = true;
                    break;
                }
            }

            if (isExist == false) {
                mDICSearchedList.add(searchedKeyword);
                isChanged = true;
            }
        } else {
            isChanged = false;
            Log.e(TAG, "addSearchedKeyword: mDICSearchedList is null");
        }

        return isChanged;
    }

    /**
     * Appends one word as given, without the character filtering the list variant applies;
     * bListClear also empties the root list so that stale roots are not taken first.
     */
    public void addSearchWaitingList(String word, boolean bListClear) {
        if (mDICSearchWaitingList == null) {
            Log.e(TAG, "addSearchWaitingList: mDICSearchWaitingList is null");
        } else {
            if (bListClear) {
                mDICSearchWaitingList.clear();
                if (mDICSearchWaitingRootList != null) {
                    mDICSearchWaitingRootList.clear();
                }
            }
            mDICSearchWaitingList.add(word);
        }
    }

    /**
     * Replaces the queue with the given words, each stripped by getTextRemovedSpecialChar; a word
     * made only of digits or punctuation becomes an empty string and is still queued.
     */
    public void addSearchWaitingList(ArrayList<String> detectWordsInArea) {

        Log.v(TAG,"addSearchWaitingList("+ (detectWordsInArea != null? detectWordsInArea.size() : "")+")");
        if (mDICSearchWaitingList == null) {
            Log.e(TAG, "addSearchWaitingList: mDICSearchWaitingList is null");
        } else {
            mDICSearchWaitingList.clear();
            if (mDICSearchWaitingRootList != null) {
                mDICSearchWaitingRootList.clear();
            }

            if (detectWordsInArea != null) {
                for (int i = 0; i < detectWordsInArea.size(); i++) {
                    mDICSearchWaitingList.add(getTextRemovedSpecialChar(detectWordsInArea.get(i)));
                }
            }
        }
    }

    /**
     * Appends to the root list without clearing or filtering.
     */
    public void addSearchWaitingRootList(ArrayList<String> detectWordsInArea) {

        Log.v(TAG,"addSearchWaitingRootList("+ (detectWordsInArea != null? detectWordsInArea.size() : "")+")");
        if (mDICSearchWaitingRootList == null) {
            Log.e(TAG, "addSearchWaitingRootList: mDICSearchWaitingRootList is null");
        } else {
            if (detectWordsInArea != null) {
                for (int i = 0; i < detectWordsInArea.size(); i++) {
                    mDICSearchWaitingRootList.add(detectWordsInArea.get(i));
                }
            }
        }
    }

    /**
     * Below the result cap with checkRoot, it drains the root list first and returns the first
     * unsearched root for a direct lookup; if none is left, a word from the main list is returned
     * for a root-word lookup instead. Without checkRoot, main-list words are looked up directly.
     * Words already searched are discarded on the way. At the cap both lists are cleared and null
     * is returned, which ends the search.
     */
    private String getNextKeywordInSearchingList(boolean checkRoot) {
        String keyword = null;

        if (mDICSearchWaitingList != null && mDICSearchWaitingRootList != null) {
            if (mDICSearchedList.size() < mMaxSearchedNum) {

                if (checkRoot) {
                    while (mDICSearchWaitingRootList.isEmpty() == false) {
                        keyword = mDICSearchWaitingRootList.get(0);
                        mDICSearchWaitingRootList.remove(0);

                        if (checkSearchedKeyword(keyword) == false) {
                            break;
                        } else {
                            keyword = null;
                        }
                    }

                    if (keyword != null) {
                        mUseDirectSearchForSearchWaiting = true;
                        return keyword;
                    } else {
                        mUseDirectSearchForSearchWaiting = false;
                    }
                } else {
                    mUseDirectSearchForSearchWaiting = true;
                }

                // Taken from the front, so words are searched in the order queued.
                while (mDICSearchWaitingList.isEmpty() == false) {
                    keyword = mDICSearchWaitingList.get(0);
                    mDICSearchWaitingList.remove(0);

                    if (checkSearchedKeyword(keyword) == false) {
                        break;
                    } else {
                        keyword = null;
                    }
                }
            } else {
                Log.v(TAG, "getNextKeywordInSearchingList : mDICSearchWaitingList is full");
                mDICSearchWaitingList.clear();
                mDICSearchWaitingRootList.clear();
            }
        } else {
            Log.e(TAG, "getNextKeywordInSearchingList : mDICSearchWaitingList or mDICSearchWaitingRootList is null");
        }

        return keyword;
    }

    /**
     * Removing a pending step before posting collapses repeated calls into one; the step runs
     * later on the handler's thread, not inside this call.
     */
    public void startSearchNextWord() {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(SEARCH_KEYWORD_IN_WAITING_LIST);
            mMainHandler.sendEmptyMessage(SEARCH_KEYWORD_IN_WAITING_LIST);
        } else {
            Log.e(TAG,"startSearchNextWord:mMainHandler is null");
        }
    }

    /**
     * Returns the live list, not a copy, so it changes as results arrive and is emptied by
     * resetList.
     */
    public ArrayList<String> getSearchedList() {
        return mDICSearchedList;
    }

    /**
     * Drives the search loop: each step takes the next word and sends one broadcast, whose
     * receiver posts the next step; when no word remains, the listener's onSearchCompleted is
     * called.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage :: msg.what = " + msg.what);
            switch (msg.what) {
                case SEARCH_KEYWORD_IN_WAITING_LIST:
                {
                    // With no selected type this is -1, so root search stays off.
                    int srcLangID = getSrcLangID();
                    boolean checkRoot = false;
                    // source languages for which root words are searched first
                    if (srcLangID == 3 ||
                        srcLangID == 4 ||
                        srcLangID == 17) {
                        checkRoot = true;
                    }

                    String keyword = getNextKeywordInSearchingList(checkRoot);

                    if (keyword != null) {
                        if (mUseDirectSearchForSearchWaiting) {
                            sendBroadcastForCheckDictionary(keyword, mDBType);
                        } else {
                            sendBroadcastForGetRootWord(keyword, mDBType);
                        }
                    } else {
                        if (mDICSearchResultReceiveListener != null) {
                            mDICSearchResultReceiveListener.onSearchCompleted();
                        } else {
                            Log.e(TAG, "handleMessage : mDICSearchResultReceiveListener is null");
                        }
                    }
                }
                break;
                // Reports completion directly, without touching the lists.
                case SEARCH_COMPLETE_IN_WAITING_LIST:
                {
                    if (mDICSearchResultReceiveListener != null) {
                        mDICSearchResultReceiveListener.onSearchCompleted();
                    } else {
                        Log.e(TAG, "handleMessage : mDICSearchResultReceiveListener is null");
                    }
                }
                break;
            }
        }
    };

    /**
     * With the Unicode flag, \W matches everything except letters, digits and underscore in any
     * script, and digits are removed as well. For example, "Hello, 2world!" becomes "Helloworld",
     * "a_b1" becomes "a_b" and "été," becomes "été". Null or empty input returns "".
     */
    public static String getTextRemovedSpecialChar(String originalStr) {
        String modifiedStr = "";
        if (originalStr != null && originalStr.length() >= 1) {
            modifiedStr = originalStr.replaceAll("(?U)[\\W\\d]", "");
        } else {
            Log.e(TAG,"getTextRemovedSpecialChar:originalStr is null");
        }

        return modifiedStr;
    }
}
