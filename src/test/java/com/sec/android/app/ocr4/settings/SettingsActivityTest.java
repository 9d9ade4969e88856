/*
 * Checks navigation into SettingsActivity and its Update preference. startSettings installs a
 * package under the store's package name before building the activity. update() starts a
 * LocalUpdateServer, points UpdateCheckThread at it through a system property and clicks Update.
 * It then joins the activity's check thread and idles the main looper, so the result appears as a
 * dialog, a started activity or a toast. tearDown clears the property and stops the server so each
 * test starts without them.
 */
package com.sec.android.app.ocr4.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;

import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.util.OCRUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The settings screen, reached from the quick menu's Settings (command 120), and its Update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private LocalUpdateServer mServer;

    @After
    public void tearDown() {
        System.clearProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY);
        if (mServer != null) {
            mServer.stop();
        }
    }

    private SettingsActivity startSettings() {
        PackageInfo store = new PackageInfo();
        store.packageName = OCRUtils.SAMSUNGAPPS_PACKAGE;
        // Registers the store package with Robolectric's package manager; the first test then
        // expects Update to be enabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void click(SettingsActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // Calls the click listener directly instead of going through the preference's view.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void quickMenuSettingsOpensTheSettingsScreen() throws Exception {
        OCR ocr = Robolectric.buildActivity(OCR.class).get();
        // The OCR activity is only built, not set up; the start intent is read from its shadow.
        CommandBuilder.buildCommand(120, ocr.getCommandReceiver(), null, new MenuResourceDepot(ocr), 0).execute();
        Intent started = shadowOf(ocr).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = startSettings();
        assertEquals(settings.getString(R.string.ocr_settings_title_optical_reader_settings), settings.getTitle());
        assertEquals("4.0.00", settings.findPreference("settings_activity_version_info").getSummary());
        assertTrue(settings.findPreference("settings_activity_update").isEnabled());

        click(settings, "settings_activity_language_settings");
        assertEquals(SettingLanguageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(settings, "settings_activity_open_source_licence");
        // mWebView is private, so it is read through reflection.
        Field field = SettingsActivity.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(settings);
        assertEquals("file:///android_asset/open_source_licence.html", shadowOf(webView).getLastLoadedUrl());
        // The host tells the page has loaded; the dialog then shows it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.ocr_about_open_source_licence), shadowOf(dialog).getTitle());
    }

    /** Taps Update with the local server holding latest version latestVersionCode. */
    private SettingsActivity update(long latestVersionCode) throws Exception {
        SettingsActivity settings = startSettings();
        mServer = new LocalUpdateServer(settings.getPackageName(), latestVersionCode);
        mServer.start();
        System.setProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY, mServer.url());
        click(settings, "settings_activity_update");
        // Waits at most 15 seconds; a thread still running then leaves the later assertions to
        // fail instead of hanging.
        settings.mUpdateCheckThread.join(15000);
        // Delivers whatever the check thread posted to the main looper, such as showing the dialog
        // or starting the store.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private long installedVersionCode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLongVersionCode returns the full 64-bit version code that the server's latest version
        // is compared against.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
    }

    @Test
    public void updateWithNoNewerVersionSaysLatest() throws Exception {
        // Latest equal to installed gives the latest-version dialog and starts no activity.
        SettingsActivity settings = update(installedVersionCode());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.ocr_sw_update_latest_version), shadowOf(dialog).getMessage());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void updateWithNewerVersionOpensTheStore() throws Exception {
        // One above installed opens the store page with ACTION_VIEW.
        SettingsActivity settings = update(installedVersionCode() + 1);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(OCRUtils.DOWN_SAMSUNGAPPS_OCRLIGHT_PAGE, store.getDataString());
    }

    @Test
    public void updateWithoutNetworkSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check ends in a toast, and the activity stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingsActivity settings = update(installedVersionCode());
        assertEquals(settings.getString(R.string.ocr_update_unable_network), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }
}
