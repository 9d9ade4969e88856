/*
 * Tests the hand-off from OCR to RequestPermissionsActivity and each outcome of the permission
 * request. setUp stores the current SDK as already checked so OCR's launch skips the update check.
 * launchOcr builds OCR with nothing granted, asserts it finishes and returns the intent it
 * started. Each test builds RequestPermissionsActivity from such an intent, reads the request the
 * shadow recorded, and calls onRequestPermissionsResult directly with chosen results. Two tests
 * start from the app launch, where a grant relaunches OCR and a denial shows a dialog leading to
 * the settings screen. Two start from startPermissionService, where the answer is a
 * PERMISSION_RESULT broadcast.
 */
package com.sec.android.app.ocr4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sec.android.app.ocr4.util.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** OCR without its runtime permissions hands over to RequestPermissionsActivity. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {
    /**
     * assertArrayEquals compares element by element, so this order must match the order in which
     * the activity requests the permissions for an app launch.
     */
    private static final String[] APP_PERMISSIONS = { "android.permission.CAMERA",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE" };

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The launch-time update check is done for this SDK.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt("pref_ocr_checked_os_sdk_version", Build.VERSION.SDK_INT).commit();
    }

    /** Launches OCR with no permission granted and returns the request it hands over. */
    private Intent launchOcr(Intent launch) {
        // Robolectric grants no runtime permission until told to, so OCR is expected to finish at
        // once and start the request activity.
        OCR ocr = Robolectric.buildActivity(OCR.class, launch).setup().get();
        assertTrue(ocr.isFinishing());
        Intent request = shadowOf(ocr).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /**
     * Builds a grant-result array of count copies of value; results(PERMISSION_DENIED, 3) gives
     * three denials, one for each requested permission.
     */
    private int[] results(int value, int count) {
        int[] results = new int[count];
        java.util.Arrays.fill(results, value);
        return results;
    }

    @Test
    public void allowingRelaunchesOcr() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(mApp, OCR.class);
        Intent request = launchOcr(launch);
        // Request type 0 is what an app launch sends; -1 is returned only if the extra is missing.
        assertEquals(0, request.getIntExtra(PermissionUtils.REQ_TYPE, -1));

        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, request)
                .setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RequestPermissionsActivity.PERMISSIONS_REQUEST_CAMERA, asked.requestCode);
        assertArrayEquals(APP_PERMISSIONS, asked.requestedPermissions);

        // The shadow grant makes later permission checks agree with the granted results passed on
        // the next line.
        shadowOf(mApp).grantPermissions(APP_PERMISSIONS);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                results(PackageManager.PERMISSION_GRANTED, 3));
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(OCR.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch carries ACTION_MAIN, like the launch intent that started this flow.
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permanentDenialShowsThePermissionDialogWithTheSettingsIntent() {
        Intent request = launchOcr(new Intent(Intent.ACTION_MAIN).setClass(mApp, OCR.class));
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, request)
                .setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // "Don't ask again": denied, and no rationale may be shown.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                results(PackageManager.PERMISSION_DENIED, 3));
        // Idling lets the dialog fragment transaction commit before the fragment is looked up by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment permissionDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("474");
        assertNotNull(permissionDialog);
        AlertDialog dialog = (AlertDialog) permissionDialog.getDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is up, the activity stays open and waits for the user's choice.
        assertFalse(activity.isFinishing());

        shadowOf(activity).clearNextStartedActivities(); // the permission request itself
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is opened for a result, so the test reads it from the for-result
        // list of the shadow.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The package URI makes the settings screen open on this app's own details page.
        assertEquals("package:" + mApp.getPackageName(), settings.intent.getDataString());
    }

    @Test
    public void serviceRequestSendsThePermissionResult() {
        // A true return means a request was started; it is read from the application's started
        // list, because it was started from the application context.
        assertTrue(PermissionUtils.startPermissionService(mApp));
        Intent request = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionUtils.REQ_TYPE_SERVICE, request.getIntExtra(PermissionUtils.REQ_TYPE, -1));

        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, request)
                .setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A service request asks only for storage writing, unlike the three permissions of an app
        // launch.
        assertArrayEquals(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, asked.requestedPermissions);

        shadowOf(mApp).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                results(PackageManager.PERMISSION_GRANTED, 1));
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The last broadcast is taken, so any sent earlier in the test do not count.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.sec.ocr.service.action.PERMISSION_RESULT", result.getAction());
        // The result is limited to this package, so only its own receivers get it.
        assertEquals(mApp.getPackageName(), result.getPackage());
        assertTrue(result.getBooleanExtra("permission_allow", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledServiceRequestSendsFailure() {
        assertTrue(PermissionUtils.startPermissionService(mApp));
        Intent request = shadowOf(mApp).getNextStartedActivity();
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, request)
                .setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        // Empty permission and result arrays are what a cancelled request delivers; the activity
        // must report this as a failure and still finish.
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.sec.ocr.service.action.PERMISSION_RESULT", result.getAction());
        // The default here is true, so the test passes only if the extra is explicitly false.
        assertFalse(result.getBooleanExtra("permission_allow", true));
        assertTrue(activity.isFinishing());
    }
}
