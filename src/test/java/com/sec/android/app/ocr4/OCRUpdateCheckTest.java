/*
 * Tests OCR's launch-time app update check under Robolectric. setUp clears OCR's static checked
 * flag by reflection and registers the store package. launch then starts a LocalUpdateServer that
 * advertises a chosen latest version code and points UpdateCheckThread at it through a system
 * property. It builds the activity, joins the check thread read from OCR's private field, and
 * drains the main looper so the posted answer is handled. tearDown resets the flag, clears the
 * property and stops the server so the next test starts fresh.
 */
package com.sec.android.app.ocr4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sec.android.app.ocr4.settings.LocalUpdateServer;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.util.OCRUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * On SDK 35 with no checked SDK stored, OCR asks the update server before anything else; the
 * server is the local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OCRUpdateCheckTest {
    /**
     * Set by launch and stopped in tearDown; it is still null if a test fails before launch, hence
     * the null check there.
     */
    private LocalUpdateServer mServer;
    private Context mApp;

    /** OCR remembers a finished check in a static field for the whole process. */
    private static void setUpdateChecked(boolean checked) throws Exception {
        // The field is static, so set takes null as its target; a check left marked done by one
        // test would otherwise skip the check in the next activity built.
        Field field = OCR.class.getDeclaredField("mUpdateChecked");
        field.setAccessible(true);
        field.set(null, checked);
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        setUpdateChecked(false);
        // A PackageInfo carrying only the package name is enough for the shadow package manager to
        // list the store as installed.
        PackageInfo store = new PackageInfo();
        store.packageName = OCRUtils.SAMSUNGAPPS_PACKAGE;
        shadowOf(mApp.getPackageManager()).installPackage(store);
    }

    @After
    public void tearDown() throws Exception {
        setUpdateChecked(false);
        // Clearing the property keeps a later launch from being pointed at the server this method
        // is about to stop.
        System.clearProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY);
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** Launches OCR against a server whose latest version is latestVersionCode, and waits for the answer. */
    private OCR launch(long latestVersionCode) throws Exception {
        mServer = new LocalUpdateServer(mApp.getPackageName(), latestVersionCode);
        mServer.start();
        // UpdateCheckThread takes the server address from this property, so it has to be set
        // before the activity is built.
        System.setProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY, mServer.url());
        OCR ocr = Robolectric.buildActivity(OCR.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Field thread = OCR.class.getDeclaredField("mUpdateCheckThread");
        thread.setAccessible(true);
        ((Thread) thread.get(ocr)).join(15000);
        shadowOf(Looper.getMainLooper()).idle();
        return ocr;
    }

    private long installedVersionCode() throws Exception {
        // launch is given this value or one above it, so the server reports a version equal to or
        // newer than the install, e.g. installed 5 against 5 or 6.
        return mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).getLongVersionCode();
    }

    @Test
    public void noUpdateRemembersTheSdkAndRestarts() throws Exception {
        // An equal version means no update: the SDK level is stored, OCR finishes and restarts
        // itself, and needCheckAppUpdate returns false from then on.
        OCR ocr = launch(installedVersionCode());
        assertEquals(Build.VERSION.SDK_INT, PreferenceManager.getDefaultSharedPreferences(mApp)
                .getInt("pref_ocr_checked_os_sdk_version", 0));
        assertTrue(ocr.isFinishing());
        Intent restarted = shadowOf(ocr).getNextStartedActivity();
        assertEquals(OCR.class.getName(), restarted.getComponent().getClassName());
        assertEquals(false, OCRUtils.needCheckAppUpdate(mApp));
    }

    @Test
    public void updateAvailableShowsTheDialogThatOpensTheStore() throws Exception {
        OCR ocr = launch(installedVersionCode() + 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs anything the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(ocr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(OCRUtils.DOWN_SAMSUNGAPPS_OCRLIGHT_PAGE, store.getDataString());
    }

    @Test
    public void noNetworkSaysSoAndFinishes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network OCR is expected to show the network toast and finish, even though
        // the server is running.
        shadowOf(cm).setActiveNetworkInfo(null);
        OCR ocr = launch(installedVersionCode());
        assertEquals(ocr.getString(R.string.ocr_update_unable_network), ShadowToast.getTextOfLatestToast());
        assertTrue(ocr.isFinishing());
    }
}
