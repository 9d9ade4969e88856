/*
 * Opens SettingLanguageActivity in Robolectric, toggles list rows with simulated item clicks and
 * presses the action bar's save or cancel button. It then reads the choice from default shared
 * preferences as a caret-joined string. The first test carries the saved choice through
 * RecognitionLanguageSetting into the OCR engine and checks that accented French words are read,
 * linking the settings screen to recognition. The other tests cover the rule that at least one
 * language stays checked and show that cancel restores the earlier value.
 */
package com.sec.android.app.ocr4.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.recognition.RecognitionLanguageSetting;
import com.welrelio.ocr.SecMOCR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The recognition language list (R.array.ocr_languages: Danish, English, French, ...) under
 * the en-US locale, where English is the source language and at most two languages are chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingLanguageActivityTest {
    /**
     * Row positions in the language array: Danish 0, English 1, French 2.
     */
    private static final int ENGLISH = 1;
    private static final int FRENCH = 2;

    private SettingLanguageActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        // Runs posted main-thread work so the list rows exist before a test clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        mList = (ListView) mActivity.findViewById(R.id.setting_language_list);
    }

    private void tap(int position) {
        // getChildAt takes an index among visible children, so the adapter position is offset by
        // the first visible position.
        mList.performItemClick(mList.getChildAt(position - mList.getFirstVisiblePosition()), position, position);
    }

    private void tapActionBar(int id) {
        // The save and cancel buttons live in the action bar's custom view, not in the menu.
        mActivity.getActionBar().getCustomView().findViewById(id).performClick();
    }

    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getString("pref_ocr_engine_selected_language_key", null);
    }

    @Test
    public void savedEnglishAndFrenchAreUsedByTheRecognition() {
        assertTrue(mList.isItemChecked(ENGLISH));
        tap(FRENCH);
        tapActionBar(R.id.actionbar_save);
        assertTrue(mActivity.isFinishing());
        assertEquals("English^French", stored());

        // As OCRRecogManager and PostTextActivity do before each recognition.
        RecognitionLanguageSetting setting = new RecognitionLanguageSetting(RuntimeEnvironment.getApplication());
        setting.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
        int[] languages = setting.getEngineLanguageSelectedSet(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
        // Five slots, with the unused ones left as 0.
        assertArrayEquals(new int[] { SecMOCR.MOCR_LANG_ENGLISH, SecMOCR.MOCR_LANG_FRENCH, 0, 0, 0 }, languages);

        Bitmap page = Bitmap.createBitmap(900, 140, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        new Canvas(page).drawText("Le théâtre était fermé", 20, 90, paint);
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());

        SecMOCR engine = SecMOCR.getInstance();
        SecMOCR.setRecognitionLanguage(languages);
        // The rectangle is inclusive, 0,0 to width-1,height-1, so it covers the whole page.
        SecMOCR.setJPEGData(pixels, page.getWidth(), page.getHeight(), 0, 0, page.getWidth() - 1, page.getHeight() - 1);
        engine.startRecognition(RuntimeEnvironment.getApplication());
        engine.getRecogResult();
        engine.MOCR_Close();
        // The engine's language is static, so it is set back to English alone to keep French from
        // carrying into later recognitions.
        SecMOCR.setRecognitionLanguage(new int[] { SecMOCR.MOCR_LANG_ENGLISH, 0, 0, 0, 0 });

        // Only the first mWholeWordNum entries of mWholeWordText hold words from this run.
        String text = String.join(" ", Arrays.copyOf(SecMOCR.mWholeWordText, SecMOCR.mWholeWordNum));
        // eng alone reads "théatre": the French data (package tesseract-ocr-fra) must be used.
        assertTrue(text, text.contains("théâtre") && text.contains("fermé"));
    }

    @Test
    public void uncheckingTheLastLanguageIsRefused() {
        tap(ENGLISH);
        assertTrue(mList.isItemChecked(ENGLISH));
        // Unchecking the only checked row is refused with a toast, and the row stays checked.
        assertEquals(mActivity.getString(R.string.ocr_language_setting_minimum_limit), ShadowToast.getTextOfLatestToast());
        tapActionBar(R.id.actionbar_save);
        assertEquals("English", new RecognitionLanguageSetting(mActivity)
                .getEngineSelectedLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR, true));
    }

    @Test
    public void cancelKeepsTheOldChoice() {
        tap(FRENCH);
        // The tap writes the preference at once, before any save.
        assertEquals("English^French", stored());
        tapActionBar(R.id.actionbar_cancel);
        assertTrue(mActivity.isFinishing());
        assertFalse(mList.isItemChecked(FRENCH));
        // Cancel writes back the value from before the tap.
        assertEquals("English", stored());
    }
}
