/*
 * Builds usage-survey records and sends them as broadcasts to one fixed provider package, but only
 * when a device floating feature turns survey mode on. The single-feature path maps a menu command
 * id to a feature code with getFeatureValueByCommandId, packs the app package name, that code and
 * an optional extra into ContentValues in getSettingsSet, then sends it through
 * broadcastFeatureLog. insertMultipleStatusLogs instead takes parallel feature and extra arrays,
 * builds one record per entry and sends them all in a single broadcast. The survey-mode flag is
 * read once and cached in a static field that every entry point checks first.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.sec.android.app.ocr4.command.stringmapper.CmdIdStringMapper;

public class LoggingUtils {

    private static final String TAG = "OCRLogging";

    private static final String APP_ID = "app_id";
    /**
     * Keys shared by every record; FEATURE holds a code such as "A007", and SETTING_OPTION holds
     * the extra value under the key "extra".
     */
    public static final String FEATURE = "feature";
    public static final String SETTING_OPTION = "extra";

    // -1: not read yet, 0: survey mode off, 1: survey mode on
    private static int mLogFloatingFeature = -1;


    /**
     * Private so the class is used only through its static methods.
     */
    private LoggingUtils() {
    }

    /**
     * The first call queries the floating feature and stores 1 or 0, and later calls return the
     * cached value without querying again, so the -1 sentinel is never returned and a change to
     * the feature is not seen until the process restarts.
     */
    public static int IsLogFloatingFeature() {
        if (mLogFloatingFeature != -1)
            return mLogFloatingFeature;
        SemFloatingFeature feature = SemFloatingFeature.getInstance();

        mLogFloatingFeature = (feature.getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")) ? 1 : 0;

        return mLogFloatingFeature;
    }

    public static void insertFeatureLog(Context context, int menuCommandId, int modeCommandId) {
        // Survey mode is checked before the context, so with survey mode off even a null context
        // only produces the "false" log line.
        if (IsLogFloatingFeature() == 0) {
            Log.e(TAG, "LogFloatingFeature is false");
            return;
        }
        if (context == null) {
            Log.e(TAG, "insertFeatureLog : context is null");
            return;
        }
        String featureID = getFeatureValueByCommandId(menuCommandId);

        // Any command id that has no case in getFeatureValueByCommandId yields null, and nothing
        // is broadcast.
        if (featureID == null) {
            Log.e(TAG, "insertFeatureLog : invalid feature(" + menuCommandId + ") => return");
            return;
        }

        String settingID = null;

        // A mode id of -1 means there is no setting, so settingID stays null and the record is
        // sent without an "extra" key; getSettingsSet also drops the key if the mapper returns
        // null.
        if (modeCommandId != -1) {
            settingID = CmdIdStringMapper.getString(modeCommandId);
        }

        ContentValues cv = getSettingsSet(context.getPackageName(), featureID, settingID);

        broadcastFeatureLog(context, cv);
    }

    /**
     * The same flow as the overload above, but the extra is a caller-supplied string; a null value
     * leaves out the "extra" key.
     */
    public static void insertFeatureLog(Context context, int menuCommandId, String value) {
        if (IsLogFloatingFeature() == 0) {
            Log.e(TAG, "LogFloatingFeature is false");
            return;
        }
        if (context == null) {
            Log.e(TAG, "insertFeatureLog : context is null");
            return;
        }
        String featureID = getFeatureValueByCommandId(menuCommandId);

        if (featureID == null) {
            Log.e(TAG, "insertFeatureLog : invalid feature(" + menuCommandId + ") => return");
            return;
        }

        ContentValues cv = getSettingsSet(context.getPackageName(), featureID, value);

        broadcastFeatureLog(context, cv);
    }

    /**
     * featureList must be non-null, and extraList must be at least as long, because
     * getMultipleStatusSet indexes both arrays by the same position. The feature codes are sent as
     * given, without going through getFeatureValueByCommandId.
     */
    public static void insertMultipleStatusLogs(Context context, String[] featureList, String[] extraList) {
        if (IsLogFloatingFeature() == 0) {
            Log.e(TAG, "LogFloatingFeature is false");
            return;
        }
        if (context == null) {
            Log.e(TAG, "insertMultipleStatusLogs : context is null");
            return;
        }

        ContentValues[] cv = getMultipleStatusSet(context.getPackageName(), featureList, extraList);

        broadcastMultipleStatusLogs(context, cv);
    }

    /**
     * For example, ("pkg", "A007", null) gives a record holding only app_id and feature, and the
     * verbose log reads "Feature ID : OCR_CAPTURE, Setting ID : null".
     */
    private static ContentValues getSettingsSet(String appId, String featureId, String option) {
        ContentValues cv = new ContentValues();
        cv.put(APP_ID, appId);
        cv.put(FEATURE, featureId);
        if (option != null) {
            cv.put(SETTING_OPTION, option);
        }
        Log.v(TAG, "Feature ID : " + getFeatureString(featureId) + ", Setting ID : " + option);
        return cv;
    }

    /**
     * Unlike getSettingsSet, this puts the extra even when it is null, so every record has all
     * three keys. An empty features array gives an empty result, and the caller still broadcasts
     * it.
     */
    public static ContentValues[] getMultipleStatusSet(String appId, String[] features, String[] extras) {
        ContentValues[] cvs = new ContentValues[features.length];
        for (int i = 0; i < features.length; i++) {
            cvs[i] = new ContentValues();
            cvs[i].put(APP_ID, appId);
            cvs[i].put(FEATURE, features[i]);
            cvs[i].put(SETTING_OPTION, extras[i]);
            Log.v(TAG, "Status feature ID : " + getFeatureString(features[i]) + ", Status extra ID : " + extras[i]);
        }
        return cvs;
    }

    private static void broadcastFeatureLog(Context context, ContentValues cv) {
        // The single record travels as the parcelable "data" extra. Setting the package limits
        // delivery to that one receiver package.
        Intent featureIntent = new Intent();
        featureIntent.setAction("com.samsung.android.providers.context.Log.action.USE_APP_FEATURE_SURVEY");
        featureIntent.putExtra("data", cv);
        featureIntent.setPackage("com.samsung.android.providers.context");
        context.sendBroadcast(featureIntent);
    }

    private static void broadcastMultipleStatusLogs(Context context, ContentValues[] cvs) {
        // The same shape as broadcastFeatureLog, but it uses its own action and carries a
        // ContentValues array under "data".
        Intent featureIntent = new Intent();
        featureIntent.setAction("com.samsung.android.providers.context.Log.action.REPORT_MULTI_APP_STATUS_SURVEY");
        featureIntent.putExtra("data", cvs);
        featureIntent.setPackage("com.samsung.android.providers.context");
        context.sendBroadcast(featureIntent);
    }

    // Maps a command id to its survey feature id
    public static String getFeatureValueByCommandId(int commandId) {
        // Ids without a case leave featureId null, and callers treat that as an invalid feature.
        // For example, 7206 maps to "A007". Ids 1, 2, 3 and 77 also map to codes, outside the
        // 7200–7215 run.
        String featureId = null;
        switch (commandId) {
            case 7200:
                featureId = "A001";
                break;
            case 7201:
                featureId = "A002";
                break;
            case 7202:
                featureId = "A003";
                break;
            case 7203:
                featureId = "A004";
                break;
            case 7204:
                featureId = "A005";
                break;
            case 7205:
                featureId = "A006";
                break;
            case 7206:
                featureId = "A007";
                break;
            case 7207:
                featureId = "A008";
                break;
            case 7208:
                featureId = "A009";
                break;
            case 7209:
                featureId = "A010";
                break;
            case 7210:
                featureId = "A011";
                break;
            case 7211:
                featureId = "A012";
                break;
            case 2:
                featureId = "A013";
                break;
            case 7212:
                featureId = "A014";
                break;
            case 1:
                featureId = "A015";
                break;
            case 3:
                featureId = "A016";
                break;
            case 7213:
                featureId = "A017";
                break;
            case 77:
                featureId = "A018";
                break;
            case 7214:
                featureId = "A019";
                break;
            case 7215:
                featureId = "A020";
                break;
        }
        return featureId;
    }

    /**
     * Used only to make the verbose log lines readable; it does not affect what is broadcast. A
     * null or unknown code returns null, which prints as "null". For example, "A001" gives "APP
     * LAUNCH".
     */
    private static String getFeatureString(String featureID) {
        String featureString = null;

        if (featureID == null)
            return featureString;

        switch (featureID) {
            case "A001":
                featureString = "APP LAUNCH";
                break;
            case "A002":
                featureString = "DOC_EXPORT";
                break;
            case "A003":
                featureString = "DOC_CAPTURE_CANCEL";
                break;
            case "A004":
                featureString = "DOC_CROP";
                break;
            case "A005":
                featureString = "DOC_ROTATE";
                break;
            case "A006":
                featureString = "QR_DETECT";
                break;
            case "A007":
                featureString = "OCR_CAPTURE";
                break;
            case "A008":
                featureString = "OCR_READ_ALOUD";
                break;
            case "A009":
                featureString = "OCR_SHOW_IMAGE";
                break;
            case "A010":
                featureString = "OCR_EDIT";
                break;
            case "A011":
                featureString = "OCR_SAVE";
                break;
            case "A012":
                featureString = "COLOR_CAPTURE";
                break;
            case "A013":
                featureString = "MENUID_LOAD_IMAGE";
                break;
            case "A014":
                featureString = "MENUID_SHARE";
                break;
            case "A015":
                featureString = "MENUID_SHOOTINGMODE";
                break;
            case "A016":
                featureString = "MENUID_FLASHMODE";
                break;
            case "A017":
                featureString = "MENUID_LANGUAGE_SETTINGS";
                break;
            case "A018":
                featureString = "MENUID_HISTORY";
                break;
            case "A019":
                featureString = "OCRSERVICE_DETECT";
                break;
            case "A020":
                featureString = "DIC_SHOW_WORD";
                break;
        }
        return featureString;
    }

}
