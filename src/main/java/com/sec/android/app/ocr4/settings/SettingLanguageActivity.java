/*
 * Lets the user choose which languages the OCR engine recognises, using a multiple-choice list.
 * onCreate loads the language arrays, reads the stored selection into mOCREngineLanguageSelected,
 * checks those rows and snapshots them into mOCREngineLanguageSelectedTemp. Each accepted tap
 * updates the flags and the count and writes the selection back through RecognitionLanguageSetting
 * at once, so saving only leaves the screen, while cancelling or discarding rewrites the snapshot.
 * The row of language ID 0 and the source-language row are locked, and the count is held between
 * one and mselectableMaxNum.
 */
package com.sec.android.app.ocr4.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.android.webview.reflection.FallbackException;
import com.samsung.android.webview.reflection.ReflectMethod;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.recognition.OCRLangManager;
import com.sec.android.app.ocr4.recognition.RecognitionLanguageSetting;
import com.sec.android.app.ocr4.util.LoggingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class SettingLanguageActivity extends Activity {
    protected static final String TAG = "SettinglanguageActivity";
    /**
     * Static, so the count of checked rows outlives one instance of the activity; it is reset to 0
     * and rebuilt in initCurrentOCREngineLanguage, then kept in step with each accepted tap.
     */
    private static int mOCREnginelanguageSelectedNum = 0;
    /**
     * Upper limit on checked rows; initCurrentOCREngineLanguage replaces it with 2 when the
     * locale's display language is English and with 3 otherwise.
     */
    private static int mselectableMaxNum = 4;

    // Default ID Set
    private static int[] mOCREngineLanguageSelectedSet= {  16, 0, 0, 0, 0};  

    /**
     * Language codes from OCRLangManager; the display names and IDs are built from this array, and
     * the code indexes all three by the same list row.
     */
    private String mLanguagesArray[] = null;
    private ArrayList<String> mDisplayLanguagesArrayList  = null;

    private int mLangIDsArray[] = null;
    /**
     * Checked state per row as stored. The Temp array holds the state on entry and is used by
     * cancel and by the change check on back.
     */
    private boolean mOCREngineLanguageSelected[];
    private boolean mOCREngineLanguageSelectedTemp[];
    private ArrayAdapter<String> Adapter;
    private ListView mList;

    RecognitionLanguageSetting recogLanguageSetting = null;

    /**
     * Replaced in initLanguagesArray by the row of language ID 0. That row and the source-language
     * row keep their stored state and are drawn disabled.
     */
    private int LANG_ENGLISH_POSITION = 8;
    /**
     * ID of the default source language. Its row is locked and is added automatically when the
     * stored selection lacks it.
     */
    private int mSelectedSrcLangID = 0;
    private int mSelectedSrcLangPosition = LANG_ENGLISH_POSITION;
    /**
     * True while the source language was added by code rather than found in the stored selection;
     * while it is true, setOCREngineLanguage leaves that language's name out of the saved string.
     */
    private boolean mIsAutoAdding_selectedSrcLang = true;

    /**
     * Fetches codes, display names and IDs for every OCR language and finds the row of language ID
     * 0, which also becomes the provisional source row. If the display array comes back null, the
     * list keeps its previous value; callers retry once, then return if any array is still null.
     */
    private void initLanguagesArray() {
        Log.v(TAG, "initLanguagesArray()");

        mLanguagesArray = OCRLangManager.getOCRLanguagesArray(SettingLanguageActivity.this);
        String temp[] = OCRLangManager.getDisplyLanguageArray(SettingLanguageActivity.this, mLanguagesArray);
        if( temp != null ) {
            mDisplayLanguagesArrayList = new ArrayList<String>(Arrays.asList(temp));    
        }   
        mLangIDsArray = OCRLangManager.getLanguageIDArray(SettingLanguageActivity.this, mLanguagesArray);
        LANG_ENGLISH_POSITION = OCRLangManager.findIndexByLangID(SettingLanguageActivity.this, 0, mLanguagesArray);
        mSelectedSrcLangPosition = LANG_ENGLISH_POSITION;
    }

    /**
     * The arrays are loaded before initCurrentOCREngineLanguage reads the stored selection, and
     * rows are checked only after the adapter and choice mode are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLanguagesArray();
        setContentView(R.layout.setting_language);       
        recogLanguageSetting = new RecognitionLanguageSetting(this);
        initCurrentOCREngineLanguage();     
        Adapter = new LangArrayAdapter(this, R.layout.language_setting_list_item, mDisplayLanguagesArrayList);
        mList = (ListView)findViewById(R.id.setting_language_list);
        mList.setAdapter(Adapter);  
        mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // Calls two ListView methods by name through reflection to turn off drag selection and
        // clicking in multi-select mode. A FallbackException is ignored, and if the first call
        // throws, the second is not tried.
        try {
            new ReflectMethod.V(ListView.class, "semSetDragBlockEnabled", boolean.class).invokeWithBaseInstance(mList, false);
            new ReflectMethod.V(ListView.class, "semSetClickableInMultiSelectMode", boolean.class).invokeWithBaseInstance(mList, false);
        } catch (FallbackException e) {
        }
        // Snapshot of the loaded selection, compared against on back and restored on cancel or
        // discard.
        mOCREngineLanguageSelectedTemp = new boolean[mOCREngineLanguageSelected.length];
        for(int i = 0; i < mOCREngineLanguageSelected.length; i++) {
            mOCREngineLanguageSelectedTemp[i] = mOCREngineLanguageSelected[i];
            if(mOCREngineLanguageSelected[i]) {
                mList.setItemChecked(i, true);
            }
        }
        // Consumes ENTER on the two locked rows so the keyboard cannot toggle them; other keys and
        // rows fall through to default handling.
        mList.setOnKeyListener(new View.OnKeyListener() { 
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) { 
                if (keyCode == KeyEvent.KEYCODE_ENTER ) { 
                    if(mSelectedSrcLangPosition == mList.getSelectedItemPosition()) {
                        return true;
                    }
                    if(LANG_ENGLISH_POSITION == mList.getSelectedItemPosition()) {
                        return true;
                    }
                } 
                return false; 
            } 
        });
        // In multiple-choice mode the ListView has already toggled the row when this runs.
        // isItemChecked therefore gives the new state, and each branch below either reverts it or
        // accepts it.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                CheckedTextView v;                
                v = (CheckedTextView)view;
                boolean cheked = mList.isItemChecked(position);
                mList.isItemChecked(position);
                // Example: with a limit of 3 and three rows checked, checking a fourth gives a
                // count of 3 >= 3, so the row is unchecked again and the limit message shows.
                if (mOCREnginelanguageSelectedNum >= mselectableMaxNum && cheked) {
                    mList.setItemChecked(position, !cheked);
                    String errMsg = getString( R.string.ocr_language_setting_maximum_limit_message2, mselectableMaxNum);
                    Toast.makeText(SettingLanguageActivity.this, errMsg, Toast.LENGTH_LONG).show();
                } else if (mOCREnginelanguageSelectedNum <= 1 && !cheked) {
                    mList.setItemChecked(position, !cheked?true:false);
                    Toast.makeText(SettingLanguageActivity.this, R.string.ocr_language_setting_minimum_limit, Toast.LENGTH_LONG).show();
                } else if ( position == mSelectedSrcLangPosition || position == LANG_ENGLISH_POSITION) {
                    mList.setItemChecked(position, mOCREngineLanguageSelected[position]);
                }  else {
                    // Accepted change: adjust the count, store the flag and persist the whole
                    // selection at once.
                    if(cheked) {
                        mOCREnginelanguageSelectedNum++;
                    } else
                        mOCREnginelanguageSelectedNum--;
                    mOCREngineLanguageSelected[position] = cheked;
                    setOCREngineLanguage(mOCREngineLanguageSelected);
                }       
            }
        });

        String infoMsg = getString( R.string.ocr_langauge_setting_entry_msg);
        Toast.makeText(this, infoMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Draws the source-language row and the ID 0 row disabled. Every other row is explicitly
     * re-enabled, because a recycled view may arrive disabled.
     */
    private class LangArrayAdapter extends ArrayAdapter<String> {
        public LangArrayAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
        }
        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            View v = super.getView(position, convertView, parent);
            if ( position == mSelectedSrcLangPosition || position == LANG_ENGLISH_POSITION) {
                v.setEnabled(false);
            } else {
                v.setEnabled(true);
            }
            return v;
        }
    }


    /**
     * Re-applies the stored flags to every row so the list's checks match
     * mOCREngineLanguageSelected when the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mOCREngineLanguageSelected != null && mList != null ) {
            for(int i = 0; i < mOCREngineLanguageSelected.length; i++) {
                if(mOCREngineLanguageSelected[i]) {
                    mList.setItemChecked(i, true);
                } else {
                    mList.setItemChecked(i, false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (recogLanguageSetting != null) {
            recogLanguageSetting = null;
        }
        super.onDestroy();
    }


    /**
     * Rebuilds the saved selection from engineLanguageSelected: the display names of checked rows
     * joined with "^", plus up to four engine IDs in mOCREngineLanguageSelectedSet. Example: with
     * rows 2 and 5 checked and row 5 an auto-added source row, the string holds only row 2's name,
     * but both engine IDs are recorded.
     */
    private void setOCREngineLanguage(boolean[] engineLanguageSelected) {
        String languageSelected = "";
        int numSelected = 0;
        if (mLanguagesArray == null || 
                mDisplayLanguagesArrayList == null || 
                mLangIDsArray == null) {
            Log.e(TAG, "setOCREngineLanguage:Languages array is null => init");
            initLanguagesArray();
            if (mLanguagesArray == null || 
                    mDisplayLanguagesArrayList == null || 
                    mLangIDsArray == null) {
                Log.e(TAG, "setOCREngineLanguage:Languages array is null => return");
                return;
            }
        }

        // Clears the ID set so that slots beyond this selection hold 0.
        for(int i = 0; i < mOCREngineLanguageSelectedSet.length; i++) {
            mOCREngineLanguageSelectedSet[i]  = 0;
        }

        for(int i = 0; i < engineLanguageSelected.length; i++) {
            if (engineLanguageSelected[i] == true) {                
                // An auto-added source row is left out of the name string but still gets an ID
                // slot below.
                if ( mIsAutoAdding_selectedSrcLang == true && mSelectedSrcLangPosition == i) {
                    // ignore
                } else {
                    if (languageSelected.equals("")) {
                        languageSelected = languageSelected + OCRLangManager.getDisplayLanguage(SettingLanguageActivity.this, mLanguagesArray[i]);
                    } else {
                        languageSelected = languageSelected + "^" + OCRLangManager.getDisplayLanguage(SettingLanguageActivity.this, mLanguagesArray[i]);
                    }
                }
                
                // The bound is the length minus one, so at most four IDs are written and the last
                // slot stays 0.
                if (numSelected < mOCREngineLanguageSelectedSet.length - 1) {
                    int engLangID = OCRLangManager.getLangID2MocrID(OCRLangManager.getLanguageID(SettingLanguageActivity.this, mLanguagesArray[i]) );
                    if (engLangID >= 0) {
                        mOCREngineLanguageSelectedSet[numSelected] = engLangID;
                        numSelected++;
                    } else {
                        Log.e(TAG, "setOCREngineLanguage:engLangID is invalid (" + mLanguagesArray[i] +")");                
                    }                   
                }
            }
        }

        // Only the joined name string is handed to RecognitionLanguageSetting.
        recogLanguageSetting.setEngineSelectedLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR, languageSelected);
    }

    /**
     * Loads the stored OCR selection into the row flags, the ID set and the count. It then picks
     * the source-language row, decides whether that row must be auto-added, and sets the selection
     * limit from the locale.
     */
    private void initCurrentOCREngineLanguage() {
        int langIndex = -1;
        if (mLanguagesArray == null || 
                mDisplayLanguagesArrayList == null || 
                mLangIDsArray == null) {
            Log.e(TAG, "initCurrentOCREngineLanguage:Languages array is null => init");
            initLanguagesArray();
            if (mLanguagesArray == null || 
                    mDisplayLanguagesArrayList == null || 
                    mLangIDsArray == null) {
                Log.e(TAG, "initCurrentOCREngineLanguage:Languages array is null => return");
                return;
            }
        }

        mOCREngineLanguageSelected = new boolean[mLanguagesArray.length];
        
        // The provisional source row is that of ID 0; it is replaced below if the default language
        // ID is found in the array.
        mSelectedSrcLangID = 0;
        mSelectedSrcLangPosition = OCRLangManager.findIndexByLangID(SettingLanguageActivity.this, mSelectedSrcLangID, mLanguagesArray);

        for(int i = 0; i < mOCREngineLanguageSelected.length; i++) {
            mOCREngineLanguageSelected[i] = false;
        }

        for(int i = 0; i < mOCREngineLanguageSelectedSet.length; i++) {
            mOCREngineLanguageSelectedSet[i]  = 0;
        }

        // The stored value is split on "^", the separator setOCREngineLanguage uses, and at most
        // the first three names are read.
        String languageSet = recogLanguageSetting.getEngineSelectedLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR, true);
        StringTokenizer stringtokenizer = new StringTokenizer(languageSet, "^");
        int selectedLanguageNum = stringtokenizer.countTokens();
        if(selectedLanguageNum > 3){
            selectedLanguageNum = 3;
        }
        mOCREnginelanguageSelectedNum = 0;
        mIsAutoAdding_selectedSrcLang = true;
        
        String defaultlanguage = getResources().getConfiguration().locale.getDisplayLanguage();
        mSelectedSrcLangID = OCRLangManager.getDefaultLangID(SettingLanguageActivity.this, mLanguagesArray);
        int langIndex2LangID = OCRLangManager.findIndexByLangID(SettingLanguageActivity.this, mSelectedSrcLangID, mLanguagesArray);
        if (langIndex2LangID != -1) {
            mSelectedSrcLangPosition = langIndex2LangID;
        }

        // Names not found, or whose index falls outside the flag or ID arrays, are skipped without
        // counting. Names whose engine ID is negative are logged and skipped.
        for(int i = 0; i < selectedLanguageNum; i++) {
            String temp = stringtokenizer.nextToken();
            langIndex = OCRLangManager.findIndexByDisplayLanguage(SettingLanguageActivity.this, temp, mLanguagesArray);
            if( langIndex < 0 ||
                    langIndex >= mOCREngineLanguageSelected.length ||
                    langIndex >= mLangIDsArray.length) {
                continue;
            }

            int langID = mLangIDsArray[langIndex];
            int engLangID = OCRLangManager.getLangID2MocrID(langID);
            if (engLangID < 0) {
                Log.e(TAG, "initCurrentOCREngineLanguage:engLangID is invalid(1)(" + langIndex + "," + langID +")");                
            } else {
                mOCREngineLanguageSelected[langIndex] = true;
                mOCREngineLanguageSelectedSet[mOCREnginelanguageSelectedNum] = engLangID;
                mOCREnginelanguageSelectedNum++;
                // The stored set already contains the source language, so it counts as a user
                // choice and is not auto-added.
                if (mSelectedSrcLangID == langID) {
                    mIsAutoAdding_selectedSrcLang = false;
                }
            }

        }

        // Auto-adds the source row when fewer than three languages are set. Example: a stored set
        // of three without the source language leaves its row unchecked, and the last ID slot is
        // overwritten with the source language's engine ID instead.
        if ( mIsAutoAdding_selectedSrcLang) {
            int engLangID = OCRLangManager.getLangID2MocrID(mSelectedSrcLangID);
            if (engLangID < 0) {
                Log.e(TAG, "initCurrentOCREngineLanguage:engLangID is invalid(2)("
                            + langIndex + "," + mSelectedSrcLangID + ")");                
            } else if (mOCREnginelanguageSelectedNum < 3) {
                mOCREngineLanguageSelected[mSelectedSrcLangPosition] = true;
                mOCREngineLanguageSelectedSet[mOCREnginelanguageSelectedNum] = engLangID;
                mOCREnginelanguageSelectedNum++;
            } else {
                Log.e(TAG,"[OCR] initCurrentOCREngineLanguage - Too many langs are selected("
                        + mOCREnginelanguageSelectedNum + ", remove:"
                        + (mOCREnginelanguageSelectedNum > 0 ? mOCREngineLanguageSelectedSet[mOCREnginelanguageSelectedNum - 1] : "")
                        + ")");
                if (mOCREnginelanguageSelectedNum > 0) {
                    mOCREngineLanguageSelectedSet[mOCREnginelanguageSelectedNum - 1] = engLangID;
                }
            }
        }

        // Uses the locale display language captured at the start of this method.
        if (defaultlanguage.toLowerCase().equals("english")) {
            mselectableMaxNum = 2;
        } else {
            mselectableMaxNum = 3;
        }
    }

    /**
     * Replaces the action bar content with a save/cancel view. Save only logs and leaves, because
     * each accepted tap has already been persisted; cancel restores the snapshot first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        ActionBar actionBar = getActionBar();

        LayoutInflater inflater = (LayoutInflater)getActionBar().getThemedContext().getSystemService( LAYOUT_INFLATER_SERVICE );
        final View customActionBarView = inflater.inflate( R.layout.actionbar_custom_view_save_cancel, null );

        if( actionBar != null ) {

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

            ActionBar.LayoutParams params = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT );
            actionBar.setCustomView( customActionBarView, params );

            customActionBarView.findViewById( R.id.actionbar_save ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // insert feature logging
                    LoggingUtils.insertFeatureLog(SettingLanguageActivity.this, 7213, 7323);
                    finishActivity();
                }
            } );
            customActionBarView.findViewById( R.id.actionbar_cancel ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    cancelSelectLanguage();
                    finishActivity();
                }
            } );
        }

        return true;
    }
    /**
     * Copies the snapshot back into the flags and the list's checks, then persists it.
     */
    private void cancelSelectLanguage( ) {
        for(int i = 0; i < mOCREngineLanguageSelectedTemp.length; i++) {
            mOCREngineLanguageSelected[i] = mOCREngineLanguageSelectedTemp[i];
            mList.setItemChecked(i, mOCREngineLanguageSelectedTemp[i]);
        }
        setOCREngineLanguage(mOCREngineLanguageSelectedTemp);
    }
    /**
     * Returns true when any row differs from the snapshot, so checking a row and unchecking it
     * again counts as unchanged.
     */
    private boolean checkSelectedLanguageChanged() {
        for(int i = 0; i < mOCREngineLanguageSelectedTemp.length; i++) {
            if( mOCREngineLanguageSelected[i] != mOCREngineLanguageSelectedTemp[i]) {
                return true;
            }
        }
        return false;
    }
    /**
     * Calls Activity's onBackPressed directly, bypassing this class's override and its dialog; if
     * that throws IllegalStateException, finish() is used instead.
     */
    private void finishActivity() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            Log.e(TAG, "onOptionsItemSelected() error");
            e.printStackTrace();
            finish();
        }
    }
    /**
     * With changes pending, asks whether to save (keep the already-persisted selection and leave),
     * cancel (stay) or discard (restore the snapshot and leave). With no changes, it leaves at
     * once.
     */
    @Override
    public void onBackPressed() {
        boolean isValueChanged = false;
        Log.e(TAG, "onBackPressed:");
        isValueChanged = checkSelectedLanguageChanged();       
        if( isValueChanged == true) {
            new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
            .setTitle(R.string.ocr_discard_language_settings_title)
            .setMessage(R.string.ocr_discard_language_settings_msg)            
            .setPositiveButton(R.string.ocr_save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // insert feature logging
                    LoggingUtils.insertFeatureLog(SettingLanguageActivity.this, 7213, 7323);
                    finishActivity();
                }
            })
            .setNeutralButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                    
                 }
            })
            .setNegativeButton(R.string.ocr_discard,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelSelectLanguage();
                    finishActivity();
                }
            } )
            .show();            
        } else {
            finishActivity();
        }
    }
}
