/*
 * Static helpers that read device and user state for the web view UI: locale direction,
 * dip-to-pixel conversion, system feature and settings flags, work-profile admin checks and the
 * calling user id. Checks that depend on optional platform classes go through the reflection
 * wrappers, and a FallbackException from them is logged and treated as false. insertLog ties two
 * of them together: it checks the floating-feature flag first and broadcasts a usage record only
 * when that flag is on.
 */
package com.samsung.android.webview;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.samsung.android.webview.reflection.FallbackException;
import com.samsung.android.webview.reflection.SplFloatingFeature;
import com.samsung.android.webview.reflection.SplPackageManager;
import com.samsung.android.webview.reflection.SplUserHandle;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";
    private static final String APP_ID = "com.samsung.android.webview";

    public static final String WEBVIEW_ADD_SHORTCUT_ON_HOMESCREEN = "WASH";
    public static final String WEBVIEW_ADD_TO_BOOKMARKS = "WATB";
    public static final String WEBVIEW_MINIMIZE = "WMIN";
    public static final String WEBVIEW_OPEN_IN_BROWSER = "WOIB";

    public static final String WEBVIEW_PROVIDER_CREATE = "0239";

    public static final String SHOW_BUTTON_BACKGROUND = "show_button_background";
    public static final String EASY_MODE_SWITCH = "easy_mode_switch";

    /**
     * Throws FallbackException when the floating-feature lookup cannot run, so callers must pick a
     * default; insertLog treats that case as disabled.
     */
    public static boolean isEnableLogging() throws FallbackException {
        return SplFloatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
    }

    /**
     * True when the default locale lays text out right to left, as Arabic or Hebrew do.
     */
    public static boolean isRTLlanguage() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Converts density-independent pixels with the display's metrics; at a density of 2.0, 16 dip
     * gives 32 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * A null context gives false instead of throwing.
     */
    public static boolean isHoveringUI(Context context) {
        return (context == null) ? false : context.getPackageManager().hasSystemFeature(SplPackageManager.FEATURE_HOVERING_UI);
    }


    /**
     * Compares the calling user id against 100; if the reflective call fails, the exception is
     * logged and the result is false.
     */
    public static boolean isKnoxMode() {
        try {
            return SplUserHandle.getCallingUserId() >= 100;
        } catch (FallbackException e) {
            Log.d(TAG, "FallbackException : " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns true as soon as one active admin's package is the profile owner; a missing service,
     * a null admin list or an empty list all give false.
     */
    public static boolean isAndroidForWorkMode(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (devicePolicyManager == null) {
            return false;
        }

        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();

        if (activeAdmins == null) {
            return false;
        }

        // The loop leaves only through its two returns: false when the iterator runs out, true
        // after the first admin that matches.
        Iterator<ComponentName> it = activeAdmins.iterator();

        ComponentName componentName;
        do {
            if (!it.hasNext()) return false;
            componentName = it.next();
        } while (!devicePolicyManager.isProfileOwnerApp(componentName.getPackageName()));

        return true;
    }

    public static boolean isShowBtnBg(Context context) {
        int isShowBtnBg = 0;

        // getInt with a default returns 0 when the key is absent, so only a stored nonzero value
        // counts as on.
        try {
            isShowBtnBg = Settings.System.getInt(context.getContentResolver(), SHOW_BUTTON_BACKGROUND, 0);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException Show button background");
        }

        return isShowBtnBg != 0;
    }

    /**
     * Returns true when the stored value is 0 or the key is missing, and false for any other
     * value.
     */
    public static boolean isEasyMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), EASY_MODE_SWITCH, 0) == 0;
    }

    /**
     * Does nothing unless the survey flag is on; a FallbackException while checking it counts as
     * off.
     */
    public static void insertLog(Context context, String feature, String extra) {
        boolean enableLogging = false;
        try {
            enableLogging = isEnableLogging();
        } catch (FallbackException e) {
            Log.d(TAG, "FallbackException : " + e.getMessage());
        }

        if (!enableLogging) return;

        // The record always carries the app id and the feature; extra is added only when non-null,
        // so receivers see no key rather than a null value.
        ContentValues cv = new ContentValues();
        cv.put("app_id", APP_ID);
        cv.put("feature", feature);

        if (extra != null) {
            cv.put("extra", extra);
        }

        // setPackage limits delivery to the one receiving package, and the ContentValues travel as
        // a Parcelable extra named data.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
        broadcastIntent.putExtra("data", cv);
        broadcastIntent.setPackage("com.samsung.android.providers.context");

        context.sendBroadcast(broadcastIntent);
    }
}
