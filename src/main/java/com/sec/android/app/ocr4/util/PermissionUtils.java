/*
 * Runtime permission helpers for API 23 and above. startPermissionActivity checks the camera,
 * phone-state and storage permissions. If any is missing, it starts RequestPermissionsActivity
 * with the caller's intent, its window flags and REQ_TYPE 0, then finishes the caller.
 * startPermissionService checks only storage and starts the same activity with REQ_TYPE 1. The
 * class also opens this app's system settings page and reduces a permission list to one permission
 * per permission group.
 */
package com.sec.android.app.ocr4.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * All three must be granted, or startPermissionActivity launches the request screen.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] REQUIRED_SERVICE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * These keys name the extras that carry the caller's intent and window flags;
     * startPermissionActivity writes the same strings as literals.
     */
    public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";
    public static final String PREVIOUS_ACTIVITY_WINDOW_FLAG = "previous_window_flag";
    private static final String REQUEST_PERMISSION_ACTIVITY = "com.sec.android.app.ocr4.RequestPermissionsActivity";
    public static final String REQ_TYPE = "permission_req_type";
    /**
     * REQ_TYPE values tell the request activity which path launched it: 0 from the activity
     * helper, 1 from the service helper.
     */
    public static final int REQ_TYPE_ACTIVITY = 0;
    public static final int REQ_TYPE_SERVICE = 1;
    public static final String TAG = "PermissionUtils";
    private static final String PACKAGE_URI_PREFIX = "package:";

    /**
     * Returns true only when a permission was missing and the request activity was started, and by
     * then the calling activity is already finishing. Returns false below API 23 or when
     * everything is granted.
     */
    public static boolean startPermissionActivity(Activity activity) {
        boolean needToRun = false;
        Log.d(TAG, "startPermissionActivity");
        // Runtime grants and checkSelfPermission exist only from API 23, so older releases skip
        // the check and return false.
        if (Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "startPermissionActivity fail : " + Build.VERSION.SDK_INT);
        } else if (!hasPermissions(activity, REQUIRED_PERMISSIONS)) {
            Intent intent = new Intent();
            needToRun = true;
            intent.setClassName(activity, "com.sec.android.app.ocr4.RequestPermissionsActivity");
            intent.putExtra("previous_window_flag", activity.getWindow().getAttributes().flags);
            intent.putExtra("previous_intent", activity.getIntent());
            intent.putExtra(REQ_TYPE, 0);
            activity.startActivity(intent);
            activity.finish();
        }
        return needToRun;
    }

    /**
     * Checks only the storage permission and finishes nothing, because the context need not be an
     * activity. Returns true when the request activity was launched.
     */
    public static boolean startPermissionService(Context context) {
        boolean needToRun = false;
        Log.d(TAG, "startPermissionService");
        if (Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "startPermissionActivity fail : " + Build.VERSION.SDK_INT);
        } else if (!hasPermissions(context, REQUIRED_SERVICE_PERMISSIONS)) {
            Intent intent = new Intent();
            needToRun = true;
            intent.setClassName(context, "com.sec.android.app.ocr4.RequestPermissionsActivity");
            intent.putExtra(REQ_TYPE, 1);
            // New task, excluded from recents
            intent.setFlags(276824064);
            context.startActivity(intent);
        }
        return needToRun;
    }

    /**
     * Stops at the first permission whose result is not PERMISSION_GRANTED (0). An empty array
     * yields true. Context.checkSelfPermission needs API 23, which both callers check first.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != 0) {
                Log.e(TAG, "[" + permission + "] permission is not granted");
                return false;
            }
        }
        return result;
    }

    public static void startAppInfo(Activity activity, int requestCode) {
        // The details screen is addressed by "package:" plus this package name. NO_HISTORY keeps
        // that screen off the back stack once the user leaves it.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared static array itself.
     */
    public static String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    public static String[] getRequiredServicePermissions() {
        return REQUIRED_SERVICE_PERMISSIONS;
    }

    /**
     * Keeps the input order and the first permission seen from each group; for example, A and B in
     * group G1 and C in G2 give [A, C]. A null input returns null, and unknown permissions are
     * skipped.
     */
    public static ArrayList<String> getNeedToShowPermissionGroup(Context context, ArrayList<String> needToShowPermissions) {
        if (needToShowPermissions != null) {
            ArrayList<String> needToShowPermissionGroup = new ArrayList<>();
            ArrayList<String> permissionGroupList = new ArrayList<>();
            // Keep only the first permission of each permission group
            for (String permission : needToShowPermissions) {
                try {
                    PackageManager pm = context.getPackageManager();
                    // A null PackageManager makes the whole call return null, dropping any entries
                    // already collected.
                    if (pm == null) {
                        return null;
                    }
                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 4096);
                    // A permission without a group has a null group, so only the first such
                    // permission is kept, since contains(null) then matches.
                    if (!permissionGroupList.contains(permissionInfo.group)) {
                        permissionGroupList.add(permissionInfo.group);
                        needToShowPermissionGroup.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return needToShowPermissionGroup;
        }
        Log.v(TAG, "needToShowPermissions is null");
        return null;
    }
}
