/*
 * Asks for runtime permissions on behalf of another screen or a service, then hands control back.
 * The extras name the intent to relaunch, the request type and the window flags to copy. On a
 * fresh start it requests only the permissions that are still denied. When the result comes back,
 * the activity either relaunches the previous intent, finishes, or shows a dialog for denials that
 * come with no rationale. For request type 1 it also broadcasts the outcome to the service action.
 */
package com.sec.android.app.ocr4;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.sec.android.app.ocr4.util.PermissionUtils;

import java.util.ArrayList;

public class RequestPermissionsActivity extends Activity {

    protected static final String TAG = "RequestPermissionsActivity";
    /**
     * Request code shared by requestPermissions and onActivityResult; only this code is handled.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;

    private Intent mPreviousActivityIntent;
    /**
     * Set in onCreate after any request has been issued. When true, any denial ends the flow at
     * once instead of opening the app dialog.
     */
    private boolean mShouldShowPermPopup = false;
    /**
     * 0 selects the app's required permissions and any other value the service permissions; the
     * value 1 also makes every outcome send a broadcast.
     */
    private int mRequstType = 0;
    /**
     * Filled before the request with denied permissions for which no rationale would show.
     */
    final ArrayList<String> mDeniedPermissions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        Bundle myExtras = getIntent().getExtras();
        if (myExtras != null) {
            // This intent is relaunched without animation once every required permission is
            // granted.
            mPreviousActivityIntent = (Intent) myExtras.get("previous_intent");
            mRequstType = myExtras.getInt("permission_req_type");
        }

        // The window flag comes from the same extras, so it is applied only when a previous intent
        // was passed.
        if (null != mPreviousActivityIntent) {
            Window win = getWindow();
            win.addFlags(myExtras.getInt("previous_window_flag"));
        }

        // Skipped when the activity is restored from saved state, so the request is not issued
        // twice.
        if (null == savedInstanceState) {
            checkAllPermissionsAreGranted();
        }

        mShouldShowPermPopup =
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode: " + requestCode);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
            {
                // Rechecks the same permission set that the request type selects. If every
                // permission is granted, it relaunches or finishes. If not, type 1 ends with a
                // false broadcast and every other type asks again.
                if (PermissionUtils.hasPermissions(this,
                    mRequstType == 0 ?
                    PermissionUtils.getRequiredPermissions() :
                    PermissionUtils.getRequiredServicePermissions())) {

                    sendBroadcastPermissionsResultForService(true);
                    if (null != mPreviousActivityIntent) {
                        mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(mPreviousActivityIntent);
                        finish();
                        // Zero transitions on finish, so the hand-off to the relaunched screen
                        // shows no animation.
                        overridePendingTransition(0, 0);
                    } else {
                        finish();
                    }
                } else {
                    if (mRequstType == 1) {
                        sendBroadcastPermissionsResultForService(false);
                        finish();
                    } else {
                        checkAllPermissionsAreGranted();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns true only for type 1, which sends the allow flag to this app's own package; every
     * other type sends nothing and returns false.
     */
    private boolean sendBroadcastPermissionsResultForService(boolean bAllow) {
        boolean bSend = true;
        if (mRequstType == 1) {
            Intent serviceIntent = new Intent
                ("com.sec.ocr.service.action.PERMISSION_RESULT");
            serviceIntent.setPackage("com.sec.android.app.ocr4");
            serviceIntent.putExtra("permission_allow", bAllow);
            sendBroadcast(serviceIntent);
        } else {
            bSend = false;
        }

        return bSend;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.v(TAG, "onRequestPermissionsResult : " + requestCode + "," +
            (permissions != null ? permissions.length : 0));
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA: {
                boolean needToShowAppPopup = false;
                ArrayList<String> needToShowPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays of the same length.
                // Empty arrays mean the request was cancelled, which ends the flow with a failure.
                if (grantResults.length == 0) {
                    sendBroadcastPermissionsResultForService(false);
                    finish();
                    return;
                }
                // Walks the arrays by index. A denial ends the flow with a false broadcast if
                // mShouldShowPermPopup is true or a rationale would show for it; otherwise it is
                // collected for the dialog. Example: with two permissions, where the first is
                // granted and the second denied with no rationale, the dialog lists only the
                // second.
                for (int perm = 0; perm < permissions.length; perm++) {
                    if (grantResults[perm] == PackageManager.PERMISSION_DENIED) {
                        Log.d(TAG, "At least one permission denied, can't continue: " +
                            permissions[perm]);
                        if (mShouldShowPermPopup || shouldShowRequestPermissionRationale(permissions[perm])) {
                            Log.d(TAG, "onRequestPermissionsResult(2-1)");
                            sendBroadcastPermissionsResultForService(false);
                            finish();
                            return;
                        } else {
                            Log.d(TAG, "onRequestPermissionsResult(2-2)");
                            needToShowAppPopup = true;
                            needToShowPermissions.add(permissions[perm]);
                        }
                    }
                }

                if (needToShowAppPopup) {
                    Log.d(TAG, "onRequestPermissionsResult(2-3)");
                    showMessageDialog(CameraDialog.REQUEST_RUNTIME_PERMISSIONS_DLG,
                        null, needToShowPermissions, mRequstType);
                } else {
                    Log.d(TAG, "onRequestPermissionsResult(2-4)");
                    sendBroadcastPermissionsResultForService(true);
                    if (null != mPreviousActivityIntent) {
                        Log.d(TAG, "onRequestPermissionsResult(2-4-1)");
                        mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(mPreviousActivityIntent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        Log.d(TAG, "onRequestPermissionsResult(2-4-2)");
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Builds the required list for the request type and requests only the entries that
     * checkSelfPermission reports as denied. If none is denied, no request is made.
     */
    public void checkAllPermissionsAreGranted() {
        Log.v(TAG, "checkAllPermissionsAreGranted - start");
        String[] requiredPermissions;
        ArrayList<String> deniedPermissions = new ArrayList<>();

        if (mRequstType == 0) {
            requiredPermissions = PermissionUtils.getRequiredPermissions();
        } else {
            requiredPermissions = PermissionUtils.getRequiredServicePermissions();
        }

        for (String p : requiredPermissions) {
            if (checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(p);
            }
        }

        if (deniedPermissions.size() > 0) {
            Log.v(TAG,
                    "checkAllPermissionsAreGranted : denied permissions = " + deniedPermissions.size());

            // Recorded before the request, so the list shows which permissions had no rationale at
            // that point.
            for (String perm : deniedPermissions) {
                if (!shouldShowRequestPermissionRationale(perm)) {
                    mDeniedPermissions.add(perm);
                }
            }
            requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    PERMISSIONS_REQUEST_CAMERA);
        }
        Log.v(TAG, "checkAllPermissionsAreGranted - end");
    }

    /**
     * Dismisses any dialog already shown under the same id tag before showing the new one.
     * Permission names are turned into permission groups for the dialog text.
     */
    public void showMessageDialog(int id, String message,
                                  ArrayList<String> needToShowPermissions, int type) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getFragmentManager()
                .findFragmentByTag(Integer.toString(id));
        if (prev != null) {
            prev.dismissAllowingStateLoss();
        }

        ArrayList<String> needToShowPermissionGroups = PermissionUtils.getNeedToShowPermissionGroup(this, needToShowPermissions);
        DialogFragment dialog = CameraDialog.newInstance(id, "", message, needToShowPermissionGroups, type);
        // show can throw IllegalStateException once the activity state is saved. The exception is
        // caught and printed, and in that case no dialog is shown.
        try {
            dialog.show(ft, Integer.toString(id));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
