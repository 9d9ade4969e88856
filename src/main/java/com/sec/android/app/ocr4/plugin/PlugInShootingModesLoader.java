/*
 * Reads shooting-mode rows from a content provider on a background thread, keeps only rows that
 * map to a known command id, and hands the result to PlugInShootingModesStorage grouped by that
 * id. Each kept row becomes a PlugInShootingMode keyed by its activity name, and is added only if
 * PackageManager can find its package. When the provider returns no rows, the loader starts the
 * provider package's install service and stores an empty result. After loading, onPostExecute
 * sends empty message 31 to the activity's main handler unless the activity is pausing or paused.
 */
package com.sec.android.app.ocr4.plugin;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.sec.android.app.ocr4.OCR;

import java.util.HashMap;

public class PlugInShootingModesLoader extends AsyncTask<Void, Void, Void> {

    private static final String TAG = PlugInShootingModesLoader.class.getSimpleName();

    private static final Uri SHOOTING_MODES_URI =
            Uri.parse("content://com.samsung.android.provider.shootingmodeprovider/shooting_modes");
    /**
     * Rows arrive in ascending sm_order, so for rows in the same bucket with the same activity
     * name, the one with the highest order is put last and is kept.
     */
    private static final String SHOOTING_MODE_SORT_ORDER = "sm_order ASC";

    private static final String SM_ID = "_ID";
    private static final String SM_TITLE = "title";
    private static final String SM_ICON_RES_ID = "icon_res_id";
    private static final String SM_PRESSED_ICON_RES_ID = "pressed_icon_res_id";
    private static final String SM_DESCRIPTION = "description";
    private static final String SM_PACKAGE_NAME = "name";
    private static final String SM_ACTIVITY_NAME = "activity_name";
    private static final String SM_MAJOR_VERSION = "major_version";
    private static final String SM_MINOR_VERSION = "minor_version";
    private static final String SM_LIBRARY_PATH = "library_path";
    private static final String SM_CAMERA_TYPE = "camera_type";
    private static final String SM_ORDER = "sm_order";
    private static final String SM_FRONT_ORDER = "sm_front_order";

    /**
     * The column order here must match the INDEX_ constants below, because rows are read by
     * position and not by column name. Adding or moving a column means changing both lists.
     */
    private static final String[] SHOOTING_MODE_PROJECTION = new String[] {
            SM_ID,
            SM_TITLE,
            SM_ICON_RES_ID,
            SM_PRESSED_ICON_RES_ID,
            SM_DESCRIPTION,
            SM_PACKAGE_NAME,
            SM_ACTIVITY_NAME,
            SM_MAJOR_VERSION,
            SM_MINOR_VERSION,
            SM_LIBRARY_PATH,
            SM_CAMERA_TYPE,
            SM_ORDER,
            SM_FRONT_ORDER
    };

    private static final int INDEX_SM_ID = 0;
    private static final int INDEX_SM_TITLE = 1;
    private static final int INDEX_SM_ICON_RES_ID = 2;
    private static final int INDEX_SM_PRESSED_ICON_RES_ID = 3;
    private static final int INDEX_SM_DESCRIPTION = 4;
    private static final int INDEX_SM_PACKAGE_NAME = 5;
    private static final int INDEX_SM_ACTIVITY_NAME = 6;
    private static final int INDEX_SM_MAJOR_VERSION = 7;
    private static final int INDEX_SM_MINOR_VERSION = 8;
    private static final int INDEX_SM_LIBRARY_PATH = 9;
    private static final int INDEX_SM_CAMERA_TYPE = 10;
    private static final int INDEX_SM_ORDER = 11;
    private static final int INDEX_SM_FRONT_ORDER = 12;

    private static final String AUTHORITY = "com.samsung.android.provider.shootingmodeprovider";
    private static final String ACTION_SHOOTING_MODES_INSTALL = "com.sec.android.shootingmode.action.INSTALL_SHOOTING_MODES";

    /**
     * Maps activity class names to command ids. It is static, so every loader instance reads the
     * same table.
     */
    private static final HashMap<String, Integer> mPreloadedShootingModesMapping = new HashMap<String, Integer>();
    private static final HashMap<String, Integer> mExternalShootingModesMapping = new HashMap<String, Integer>();
    private OCR mActivityContext;

    static {
        /* Preloaded shooting modes */
        mPreloadedShootingModesMapping.put("com.sec.android.app.ocr4.Doc", 301);
        mPreloadedShootingModesMapping.put("com.sec.android.app.ocr4.QRCode", 302);
        mPreloadedShootingModesMapping.put("com.sec.android.app.ocr4.Text", 303);
        mPreloadedShootingModesMapping.put("com.sec.android.app.ocr4.ColorPattern", 305);
        mPreloadedShootingModesMapping.put("com.sec.android.app.ocr4.Dictionary", 304);
    }

    /**
     * containsValue checks the ids, not the names. For example, 303 returns true and 306 returns
     * false.
     */
    public static boolean isShootingModePreloaded(int commandId) {
        return mPreloadedShootingModesMapping.containsValue(commandId);
    }

    public static boolean isShootingModeExternal(int commandId) {
        return false;
    }

    public PlugInShootingModesLoader(OCR activityContext) {
        mActivityContext = activityContext;
    }

    /**
     * The method is synchronized on this instance, so calls through the same loader run one at a
     * time. Calls through separate loaders can still overlap.
     */
    public synchronized boolean loadExternalShootingModes() {
        Log.d(TAG, "loadExternalShootingModes");
        SparseArray<HashMap<String, PlugInShootingModesStorage.PlugInShootingMode>> shootingModes =
                new SparseArray<HashMap<String, PlugInShootingModesStorage.PlugInShootingMode>>();
        Cursor cursor = null;
        PackageManager pm = mActivityContext.getPackageManager();
        try {
            ContentResolver contentResolver = mActivityContext.getContentResolver();
            cursor = contentResolver.query(SHOOTING_MODES_URI,
                    SHOOTING_MODE_PROJECTION, null, null, SHOOTING_MODE_SORT_ORDER);
            // The early return still runs the finally block. Storage therefore receives an empty
            // SparseArray when the query gives no cursor.
            if (cursor == null) {
                return false;
            }
            // With no rows, only the install service is started, and storage is set to an empty
            // result in the finally block.
            if (cursor.getCount() == 0) {
                /* Ask the provider package to install shooting modes */
                Intent intent = new Intent();
                intent.setAction(ACTION_SHOOTING_MODES_INSTALL);
                // The authority string is also used as the target package, which makes this an
                // explicit package-scoped service intent.
                intent.setPackage(AUTHORITY);
                mActivityContext.startService(intent);
            } else {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(INDEX_SM_ID);
                    String title = cursor.getString(INDEX_SM_TITLE);
                    int iconResId = cursor.getInt(INDEX_SM_ICON_RES_ID);
                    int pressedIconResId = cursor.getInt(INDEX_SM_PRESSED_ICON_RES_ID);
                    String description = cursor.getString(INDEX_SM_DESCRIPTION);
                    String pkgName = cursor.getString(INDEX_SM_PACKAGE_NAME);
                    String activityName = cursor.getString(INDEX_SM_ACTIVITY_NAME);
                    int majorVersion = cursor.getInt(INDEX_SM_MAJOR_VERSION);
                    int minorVersion = cursor.getInt(INDEX_SM_MINOR_VERSION);
                    String libraryPath = cursor.getString(INDEX_SM_LIBRARY_PATH);
                    String cameraModeCode = cursor.getString(INDEX_SM_CAMERA_TYPE);
                    int order = cursor.getInt(INDEX_SM_ORDER);
                    int frontOrder = cursor.getInt(INDEX_SM_FRONT_ORDER);

                    int commandId;
                    // A match on activity name is tried before a match on package name. For
                    // example, the activity "com.sec.android.app.ocr4.Text" gets id 303 whatever
                    // its package is. Rows that match neither map are skipped.
                    if (mPreloadedShootingModesMapping.containsKey(activityName)) {
                        commandId = mPreloadedShootingModesMapping.get(activityName);
                    } else if (mExternalShootingModesMapping.containsKey(pkgName)) {
                        commandId = mExternalShootingModesMapping.get(pkgName);
                    } else {
                        continue;
                    }
                    // The bucket is created before the package check. A command id can therefore
                    // end up mapped to an empty HashMap when every package for it is missing.
                    HashMap<String, PlugInShootingModesStorage.PlugInShootingMode> shootingModeList = shootingModes.get(commandId);
                    if (shootingModeList == null) {
                        shootingModeList = new HashMap<String, PlugInShootingModesStorage.PlugInShootingMode>();
                        shootingModes.put(commandId, shootingModeList);
                    }
                    // A package that is not installed throws NameNotFoundException. That row is
                    // skipped, and rows after it are still read.
                    try {
                        if (pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES) != null) {
                            // Rows are keyed by activity name, so a repeated name in the same
                            // bucket replaces the earlier entry. A null description is stored as
                            // an empty string.
                            shootingModeList.put(activityName, new PlugInShootingModesStorage.PlugInShootingMode(
                                    id, pkgName, activityName, title,
                                    (description == null) ? "" : description, iconResId, pressedIconResId,
                                    majorVersion, minorVersion, libraryPath, cameraModeCode, order, frontOrder));
                        } else {
                            Log.w(TAG, "Missed package " + pkgName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w(TAG, "Missed package " + pkgName);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // This runs in finally, so storage is replaced after a normal pass, an early return or
            // an exception. It gets the application context, not the activity.
            PlugInShootingModesStorage.getInstance().setExternalModes(mActivityContext.getApplicationContext(), shootingModes);
        }
        return false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The boolean result is not used, and completion is signalled only through onPostExecute.
        loadExternalShootingModes();
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Void result) {
        // Both pause flags must be false before the main handler is told that loading has
        // finished.
        if (!mActivityContext.mIsPausing && !mActivityContext.mIsPauseState) {
            Handler mainHandler = mActivityContext.getMainHandler();
            // If getMainHandler returns null, no notification is sent, but the loaded modes are
            // already in storage.
            if (mainHandler != null) {
                mainHandler.sendEmptyMessage(31);
            }
        }
    }

}
