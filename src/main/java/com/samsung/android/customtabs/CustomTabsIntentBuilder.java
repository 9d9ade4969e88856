/*
 * Builds the Intents that open, bring back, or close a browser custom tab for one
 * CustomTabsSession. makeBaseIntent assembles the shared ACTION_VIEW intent, and the three open
 * variants differ only in the flags and extras they add on top of it. The two close variants start
 * over from a fresh Intent: one uses a custom action with a command code, the other is an
 * ACTION_VIEW intent aimed at the browser package. Every intent carries the session as a binder
 * under EXTRA_SESSION, so each request is tied to the same session object.
 */
package com.samsung.android.customtabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.BundleCompat;

import com.samsung.android.webview.WebFragment;

class CustomTabsIntentBuilder {

    /**
     * The receiving side reads the session binder from this key, so it must match on both ends.
     */
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    /**
     * Sent as the "command" extra of the close intent built by makeCloseIntent.
     */
    private static final int COMMAND_FINISH = 0;
    private static final String EXTRA_NEW_STATUSBAR_COLOR =
            "com.sec.android.app.sbrowser.customtabs.NEW_STATUSBAR_COLOR";
    private static final String EXTRA_NEW_FULLSCREEN_MODE =
            "com.sec.android.app.sbrowser.customtabs.NEW_FULLSCREEN_MODE";
    private static final String EXTRA_REMOVE_SECURITY_ICON =
            "com.sec.android.app.sbrowser.customtabs.REMOVE_SECURITY_ICON";
    private static final String EXTRA_WEBVIEW_PROVIDER =
            "com.samsung.android.support.customtabs.extra.WEBVIEW_PROVIDER";
    private static final String EXTRA_LAUNCH_MODE =
            "com.sec.android.app.sbrowser.customtabs.LAUNCH_MODE";

    private static final String EXTRA_LIGHT_STATUSBAR =
            "com.sec.android.app.sbrowser.customtabs.LIGHT_STATUSBAR";

    /**
     * Action used only by makeCloseIntent, which sets no package or data on the intent.
     */
    private static final String ACTION_BROADCAST =
            "com.sec.android.app.sbrowser.customtabs.broadcast.WEBVIEW_PROVIDER_SUPPORT";
    private static final String EXTRA_WEBVIEW_PROVIDER_VERSION =
            "com.samsung.android.support.customtabs.extra.WEBVIEW_PROVIDER_VERSION";

    /**
     * The caller's values are copied into extras unchanged, and AnywayFlag is stored under the
     * launch-mode key. The security-icon and provider extras are always true, and no intent flags
     * are set here.
     */
    private static Intent makeBaseIntent(@NonNull CustomTabsSession session, String url,
            Intent startOptionIntent, int StatusBarColor, int FullscreenMode,
            boolean LightStatusBar, boolean AnywayFlag) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.sec.android.app.sbrowser");
        // Intent has no binder putter, so the binder goes into a Bundle first; BundleCompat also
        // covers API levels before Bundle.putBinder existed.
        Bundle sessionBundle = new Bundle();
        BundleCompat.putBinder(sessionBundle, EXTRA_SESSION, session);
        intent.putExtras(sessionBundle);
        // startOptionIntent is nested as a Parcelable extra under the key "Intent" and may be
        // null.
        intent.putExtra("Intent", startOptionIntent);
        intent.putExtra(EXTRA_NEW_STATUSBAR_COLOR, StatusBarColor);
        intent.putExtra(EXTRA_NEW_FULLSCREEN_MODE, FullscreenMode);
        intent.putExtra(EXTRA_REMOVE_SECURITY_ICON, true);
        intent.putExtra(EXTRA_WEBVIEW_PROVIDER, true);
        intent.putExtra(EXTRA_LIGHT_STATUSBAR, LightStatusBar);
        intent.putExtra(EXTRA_LAUNCH_MODE, AnywayFlag);

        // Reports the value of WebFragment.getVersion() under the version key for the receiver.
        intent.putExtra(EXTRA_WEBVIEW_PROVIDER_VERSION, WebFragment.getVersion());
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Returns the base intent as is, with no activity flags.
     */
    public static Intent makeOpenIntent(@NonNull CustomTabsSession session, String url,
            Intent startOptionIntent, int StatusBarColor, int FullscreenMode,
            boolean LightStatusBar, boolean AnywayFlag) {

        Intent intent = makeBaseIntent(session, url, startOptionIntent, StatusBarColor,
                FullscreenMode, LightStatusBar, AnywayFlag);

        return intent;
    }

    /**
     * setFlags replaces the flag set, and the base intent has none, so REORDER_TO_FRONT ends up as
     * the only flag.
     */
    public static Intent makeReopenIntent(@NonNull CustomTabsSession session, String url,
            Intent startOptionIntent, int StatusBarColor, int FullscreenMode,
            boolean LightStatusBar, boolean AnywayFlag) {

        Intent intent = makeBaseIntent(session, url, startOptionIntent, StatusBarColor,
                FullscreenMode, LightStatusBar, AnywayFlag);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Same as makeReopenIntent, plus a "NewOpen" extra set to true.
     */
    public static Intent makeNewOpenIntent(@NonNull CustomTabsSession session, String url,
            Intent startOptionIntent, int StatusBarColor, int FullscreenMode,
            boolean LightStatusBar, boolean AnywayFlag) {

        Intent intent = makeBaseIntent(session, url, startOptionIntent, StatusBarColor,
                FullscreenMode, LightStatusBar, AnywayFlag);
        intent.putExtra("NewOpen", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Besides the session binder, the receiver gets two close signals: a "Finish" boolean and the
     * "command" code COMMAND_FINISH.
     */
    public static Intent makeCloseIntent(@NonNull CustomTabsSession session) {

        final Intent intent = new Intent(ACTION_BROADCAST);
        Bundle sessionBundle = new Bundle();
        BundleCompat.putBinder(sessionBundle, EXTRA_SESSION, session);
        intent.putExtra("Finish", true);
        intent.putExtras(sessionBundle);
        intent.putExtra("command", COMMAND_FINISH);

        return intent;
    }

    /**
     * Activity-intent form of close: an ACTION_VIEW intent with a "Finish" extra, the provider
     * flag and REORDER_TO_FRONT, using a fixed data URI instead of a caller URL.
     */
    public static Intent makeCloseIntentLegacy(@NonNull CustomTabsSession session) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.sec.android.app.sbrowser");
        Bundle sessionBundle = new Bundle();
        BundleCompat.putBinder(sessionBundle, EXTRA_SESSION, session);
        intent.putExtras(sessionBundle);
        intent.putExtra("Finish", true);
        intent.putExtra(EXTRA_WEBVIEW_PROVIDER, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setPackage("com.sec.android.app.sbrowser");
        intent.setData(Uri.parse("http://www.example.com"));
        return intent;
    }

}
