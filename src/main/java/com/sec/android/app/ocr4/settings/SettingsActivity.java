/*
 * Shows the app's settings screen from a preference resource and reacts to clicks on three
 * entries: language settings, the update check and the open source licence. The language entry
 * starts SettingLanguageActivity, and the licence entry loads a bundled HTML page into a reused
 * WebView dialog. The update entry may first ask about the network type. It then starts an
 * UpdateCheckThread, which reports back by posting message codes to updateCheckHandler. Those
 * codes replace the progress and result dialogs held in fields. mIsResumed, set by onResume and
 * onPause, decides whether the licence dialog may appear, and onDestroy releases every dialog, the
 * WebView and the worker thread.
 */
package com.sec.android.app.ocr4.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.OCRUtils;

/**
 * Serves as the click listener for all preferences it registers, so onPreferenceClick must tell
 * them apart by key.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    private static final String TAG = "SettingsActivity";

    /**
     * Built on the first licence click and reused afterwards; onDestroy dismisses it before the
     * WebView it shows is destroyed.
     */
    private AlertDialog mDialogWithWebView;
    private WebView mWebView;

    /**
     * Package-private and shared with the handler and the dialog listeners; the handler drops any
     * message while this is null or isRunning() returns false.
     */
    UpdateCheckThread mUpdateCheckThread = null;
    /**
     * Replaced each time code 10 arrives, so at most one connecting dialog is referenced at a
     * time.
     */
    private ProgressDialog mUpdateServerConnectingProgDialog = null;
    private AlertDialog mConnectingUpdateServerDialog = null;
    private AlertDialog mNetworkStateDialog = null;

    private static final String KEY_VERSION_INFO = "settings_activity_version_info";
    private static final String KEY_LANGUAGE_SETTINGS = "settings_activity_language_settings";
    private static final String KEY_UPDATE = "settings_activity_update";
    private static final String KEY_OPEN_SOURCE_LICENCE = "settings_activity_open_source_licence";
    private static final String CSC_COUNTRYISO_CODE = "ro.csc.countryiso_code";
    private static final String COUNTRY_ISO_CHINA = "CN";
    /**
     * Written only in onResume and onPause and read through isActivityResumed, so it is true only
     * while the activity is in the foreground.
     */
    public boolean mIsResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "OnCreate");

        // Must run before any findPreference call, or every lookup below returns null.
        addPreferencesFromResource(R.xml.settings);

        setTitle(getString(R.string.ocr_settings_title_optical_reader_settings));

        // Language Settings
        Preference pPrefLanguageSettings = findPreference(KEY_LANGUAGE_SETTINGS);
        // Each lookup is null-checked, so a resource without this key leaves the screen working
        // with that entry missing.
        if (pPrefLanguageSettings != null) {
            pPrefLanguageSettings.setOnPreferenceClickListener(this);
        }

        // Version info
        Preference pPrefVersionInfo = findPreference(KEY_VERSION_INFO);
        if (pPrefVersionInfo != null) {
            // Any failure here is swallowed, and the summary keeps whatever the resource set.
            try {
                String versionName = getPackageManager().getPackageInfo(
                        getPackageName(), PackageManager.GET_META_DATA).versionName;
                pPrefVersionInfo.setSummary(versionName);
            } catch (Exception e) {

            }
        }

        Preference pPrefUpdate = findPreference(KEY_UPDATE);
        // When the OCRUtils check returns false, the update entry is greyed out and gets no
        // listener, so the KEY_UPDATE branch of onPreferenceClick cannot run.
        if (!OCRUtils.isSamsungAppsExist(this)) {
            if (pPrefUpdate != null) {
                pPrefUpdate.setEnabled(false);
            }
        } else {
            if (pPrefUpdate != null) {
                pPrefUpdate.setOnPreferenceClickListener(this);
            }
        }

        // Open Source Licence
        Preference pPrefOpenSourceLicence = findPreference(KEY_OPEN_SOURCE_LICENCE);
        if (pPrefOpenSourceLicence != null) {
            pPrefOpenSourceLicence.setOnPreferenceClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");

        // The dialog is dismissed before the WebView is destroyed, because the dialog uses the
        // WebView as its content view.
        if (mDialogWithWebView != null) {
            mDialogWithWebView.dismiss();
            mDialogWithWebView = null;
        }

        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        if (mNetworkStateDialog != null) {
            mNetworkStateDialog.dismiss();
            mNetworkStateDialog = null;
        }

        if (mUpdateServerConnectingProgDialog != null) {
            mUpdateServerConnectingProgDialog.dismiss();
            mUpdateServerConnectingProgDialog = null;
        }

        if (mConnectingUpdateServerDialog != null) {
            mConnectingUpdateServerDialog.dismiss();
            mConnectingUpdateServerDialog = null;
        }

        // The thread is cancelled and interrupted here. Clearing the field makes the handler ignore
        // anything it still posts.
        if (mUpdateCheckThread != null) {
            mUpdateCheckThread.cancel();
            mUpdateCheckThread.interrupt();
            mUpdateCheckThread = null;
        }

        super.onDestroy();
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The flag is set after super in onResume and cleared before super in onPause, so it is
        // false for the whole time the activity is not fully resumed.
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items; it only sets up the action bar so that the title and an Up arrow
        // appear.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow acts like the back key rather than opening a parent screen, and
                // returning true marks every item as handled.
                super.onBackPressed();
                break;
        }
        return true;
    }

    /**
     * The first call builds the WebView, its client and the dialog; later calls reuse them and
     * only re-apply the settings, reload and retitle, so the argument changes the title and never
     * the page.
     */
    private void showDialogWithWebView(int titleResId) {
        if (mDialogWithWebView == null) {
            if (mWebView == null) {
                mWebView = new WebView(SettingsActivity.this);
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

            builder.setCancelable(true).setView(mWebView);

            // Closes the same dialog object, which stays cached, so the next click can show it
            // again.
            builder.setNegativeButton(R.string.ocr_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (mDialogWithWebView != null) {
                        mDialogWithWebView.dismiss();
                    }
                }
            });

            mDialogWithWebView = builder.create();

            // The dialog is shown only once the page has finished loading
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // If the page finishes while the activity is paused, nothing is shown; a later
                    // click reloads the page and gets another onPageFinished.
                    if (isActivityResumed()) {
                        if (mDialogWithWebView != null) {
                            mDialogWithWebView.show();
                        }
                    }
                }
            });
        }

        // A wide viewport with overview mode fits the page to the dialog width, and pinch zoom
        // stays on while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.loadUrl("file:///android_asset/open_source_licence.html");
        if (mDialogWithWebView != null) {
            // The title is set synchronously, while show() waits for onPageFinished, so the dialog
            // already has its title when it appears.
            mDialogWithWebView.setTitle(titleResId);
        }
    }

    /**
     * Returns a fixed false, so each branch of onPreferenceClick that starts with this call is
     * false, and an update click always reaches the final else.
     */
    public static boolean isChinaFeature() {
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference != null) {
            String preferenceKey = preference.getKey();

            if (KEY_UPDATE.equals(preferenceKey)) {
                SharedPreferences spreference = PreferenceManager
                        .getDefaultSharedPreferences(SettingsActivity.this);
                // Both flags default to false and become true only when the user ticks "do not
                // show again" in showNetworkStateDialog.
                boolean isMobileNetworkMessageEnabled = spreference
                        .getBoolean("pref_ocr_dialog_use_mobile_network_message", false);
                boolean isWifiNetworkMessageEnabled = spreference
                        .getBoolean("pref_ocr_dialog_use_wifi_message", false);

                // Network state: 2 = WLAN, 1 = mobile network, 0 = not connected
                int networkState = OCRUtils
                        .checkNetworkConnectivity(getApplicationContext());
                // For example, with networkState 2 and the WLAN flag false, the WLAN dialog opens,
                // and the check waits for its OK; with the flag already true, the check starts at
                // once.
                if (isChinaFeature() && networkState == 2 && !isWifiNetworkMessageEnabled) {
                    showNetworkStateDialog(R.string.ocr_connect_to_wlan, R.string.ocr_connect_to_wlan_body,
                            "pref_ocr_dialog_use_wifi_message");
                } else if (isChinaFeature() && networkState == 1
                        && !isMobileNetworkMessageEnabled) {
                    showNetworkStateDialog(R.string.ocr_connect_via_mobile_network,
                            R.string.ocr_connect_via_mobile_network_body,
                            "pref_ocr_dialog_use_mobile_network_message");
                } else if (isChinaFeature() && networkState == 0) {
                    Toast.makeText(SettingsActivity.this,
                            R.string.ocr_update_unable_network,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A worker already running is cancelled and interrupted before being replaced;
                    // the handler filters messages only through the field, not by which thread
                    // sent them.
                    if (mUpdateCheckThread != null) {
                        mUpdateCheckThread.cancel();
                        mUpdateCheckThread.interrupt();
                    }
                    mUpdateCheckThread = new UpdateCheckThread(getBaseContext(), updateCheckHandler, 0);
                    mUpdateCheckThread.start();
                }
            } else if (KEY_OPEN_SOURCE_LICENCE.equals(preferenceKey)) {
                showDialogWithWebView(R.string.ocr_about_open_source_licence);
            } else if (KEY_LANGUAGE_SETTINGS.equals(preferenceKey)) {
                // Logs a feature event with two fixed codes before opening the language screen.
                LoggingUtils.insertFeatureLog(this, 7213, 7322);
                Intent intent = new Intent();
                intent.setClass(this, SettingLanguageActivity.class);
                startActivity(intent);
            }
        }

        // Returning false leaves the default click handling for the preference in place.
        return false;
    }

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper, and every dialog change below runs on the UI thread.
     */
    public Handler updateCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "[OCR] updateCheckHandler Message: what= " + msg.what);

            // Messages that arrive after cancel(), or after onDestroy has cleared the field, are
            // ignored here, so no dialog is created for a finished or dismissed check.
            if (mUpdateCheckThread == null || !mUpdateCheckThread.isRunning()) {

                Log.e(TAG, "[OCR] updateCheckHandler Message: updateCheck thread is not running");
                return;
            }
            switch (msg.what) {

                // No update to offer: show the "latest version" dialog
                case 0:
                // Codes 0, 1 and 3 share one outcome: the progress dialog is closed and a fresh
                // "latest version" dialog replaces any earlier one.
                case 1:
                case 3:

                    if (mUpdateServerConnectingProgDialog != null && mUpdateServerConnectingProgDialog.isShowing()) {
                        mUpdateServerConnectingProgDialog.dismiss();
                    }
                    mUpdateServerConnectingProgDialog = null;

                    if (mConnectingUpdateServerDialog != null && mConnectingUpdateServerDialog.isShowing()) {
                        mConnectingUpdateServerDialog.dismiss();
                    }
                    mConnectingUpdateServerDialog = null;
                    // The empty OK listener is still needed for the button to show; the dialog
                    // closes itself when it is pressed.
                    mConnectingUpdateServerDialog = new AlertDialog.Builder(SettingsActivity.this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
                            .setTitle(R.string.ocr_settings_update)
                            .setMessage(R.string.ocr_sw_update_latest_version)
                            .setNegativeButton(R.string.ocr_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int position) {

                                }
                            }).show();
                    break;

                // Update available: open the download page
                case 2:
                    // Only the progress dialog is closed before OCRUtils opens the download page;
                    // no result dialog is shown for this code.
                    if (mUpdateServerConnectingProgDialog != null && mUpdateServerConnectingProgDialog.isShowing()) {
                        mUpdateServerConnectingProgDialog.dismiss();
                    }
                    mUpdateServerConnectingProgDialog = null;
                    OCRUtils.onLaunchOCRLightDownload(SettingsActivity.this);
                    break;

                // Update check started: show the connecting progress dialog
                case 10:
                    // A repeated code 10 closes the old progress dialog before a new one is
                    // created, so two never stack.
                    if (mUpdateServerConnectingProgDialog != null && mUpdateServerConnectingProgDialog.isShowing()) {
                        mUpdateServerConnectingProgDialog.dismiss();
                    }

                    mUpdateServerConnectingProgDialog = new ProgressDialog(SettingsActivity.this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);

                    mUpdateServerConnectingProgDialog.setTitle(R.string.ocr_settings_update);
                    mUpdateServerConnectingProgDialog
                            .setMessage(getString(R.string.ocr_update_connecting_to_server));
                    mUpdateServerConnectingProgDialog
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });

                    // Cancel stops the worker, and the button's default behaviour closes the
                    // dialog; messages that arrive afterwards are dropped once isRunning() is
                    // false.
                    mUpdateServerConnectingProgDialog.setButton(getString(R.string.ocr_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (mUpdateCheckThread != null) {
                                        mUpdateCheckThread.cancel();
                                        mUpdateCheckThread.interrupt();
                                    }
                                }
                            });

                    mUpdateServerConnectingProgDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                }
                            });

                    mUpdateServerConnectingProgDialog
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog, int keycode,
                                        KeyEvent event) {
                                    // Runs for every key event on the dialog, both down and up, so
                                    // the back key can trigger this block more than once.
                                    Log.e(TAG, "back connect :  " + keycode);

                                    // Consuming back stops the dialog's default cancel; the worker
                                    // is stopped first, and the dialog is closed 200 ms later by
                                    // the posted runnable.
                                    if (keycode == KeyEvent.KEYCODE_BACK) {
                                        if (mUpdateCheckThread != null) {
                                            mUpdateCheckThread.cancel();
                                            mUpdateCheckThread.interrupt();
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                // The dialog is checked again when the runnable
                                                // runs, because a message during the delay may have
                                                // replaced or closed it.
                                                if (mUpdateServerConnectingProgDialog != null
                                                        && mUpdateServerConnectingProgDialog.isShowing()) {
                                                    mUpdateServerConnectingProgDialog.dismiss();
                                                }

                                            }
                                        }, 200);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                    mUpdateServerConnectingProgDialog.show();

                    break;

                // Network not available
                case 4:
                    // Only a toast is shown for this code; the dialog fields are left as they are.
                    Toast.makeText(SettingsActivity.this,
                            R.string.ocr_update_unable_network,
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Log.e(TAG, "updateCheckHandler : Unknown message : " + msg.what);
                    break;
            }
        }
    };

    /**
     * Asks before an update check on a given network type; OK starts a new UpdateCheckThread with
     * code 0, and a ticked checkbox saves preferenceKey as true, so onPreferenceClick skips this
     * dialog next time. Cancel starts nothing.
     */
    public void showNetworkStateDialog(final int title, int message, final String preferenceKey) {

        final View checkBoxLayout = getLayoutInflater().inflate(R.layout.checkbox_only, null);
        TextView messageView = (TextView) checkBoxLayout.findViewById(R.id.dialog_message);
        final CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.do_not_show_again);
        messageView.setText(message);

        // Any earlier network dialog is closed first, so only the newest one stays referenced for
        // onDestroy.
        if (mNetworkStateDialog != null) {
            mNetworkStateDialog.dismiss();
        }
        mNetworkStateDialog = null;
        mNetworkStateDialog = new AlertDialog.Builder(SettingsActivity.this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
                .setTitle(title)
                .setView(checkBoxLayout)
                .setPositiveButton(R.string.ocr_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mUpdateCheckThread = new UpdateCheckThread(getBaseContext(),
                                updateCheckHandler, 0);
                        mUpdateCheckThread.start();

                        if (checkBox.isChecked()) {
                            SharedPreferences.Editor prefEditor = PreferenceManager
                                    .getDefaultSharedPreferences(getApplicationContext()).edit();
                            prefEditor.putBoolean(preferenceKey, true);
                            // commit() writes synchronously, so the flag is already stored when
                            // the next click reads it.
                            prefEditor.commit();
                        }

                    }
                })
                .setNegativeButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                    }
                }).show();

    }
}
