/*
 * Drives PostViewActivity in its QR result mode under Robolectric and checks what the result
 * screen shows and hands to other apps. Each test calls start with the scanned text and a type,
 * finds the WebView the activity puts in its window, and then uses the view's buttons, menu or
 * WebView clients. setUp grants runtime permissions and registers a browser activity for http and
 * https views in the shadow package manager. Some tests register more handlers through addActivity
 * before start, so they are in place when the activity begins. Results are read from shadows:
 * started-activity queues, loaded URLs, page history, broadcasts and DownloadManager requests.
 */
package com.sec.android.app.ocr4.postview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.samsung.android.webview.WebFragment;
import com.sec.android.app.ocr4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The QR result screen (POST_MODE 2) and its web view. */
@RunWith(RobolectricTestRunner.class)
public class PostViewActivityQRTest {
    /**
     * Component registered in setUp; the open-in-browser test expects the view intent to be
     * addressed to exactly this component.
     */
    private static final ComponentName BROWSER = new ComponentName("com.example.browser", "com.example.browser.Browser");

    /**
     * Shadow of the application's package manager, kept so addActivity and the bookmark test can
     * register activities, receivers and their filters.
     */
    private ShadowPackageManager mPackageManager;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built; the location permission is left out so the
        // geolocation test can grant it at the moment it chooses.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPackageManager = shadowOf(app.getPackageManager());
        // ACTION_VIEW on http or https with the DEFAULT and BROWSABLE categories is the filter a
        // browser declares, so plain web links resolve to BROWSER.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.addDataScheme("http");
        browser.addDataScheme("https");
        addActivity(BROWSER, browser);
    }

    /**
     * The component is added first because the filter is attached to an entry the shadow already
     * knows; calling this after setUp adds a handler beside the browser.
     */
    private void addActivity(ComponentName component, IntentFilter filter) {
        mPackageManager.addActivityIfNotPresent(component);
        mPackageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * Starts in QR mode (POST_MODE 2); the tests pass type 1 for a link, which opens the web view,
     * and 0 for plain text. setup() runs create, start and resume, and the looper is idled so
     * posted work such as the first page load has run before any assertion.
     */
    private PostViewActivity start(String text, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostViewActivity.class);
        intent.putExtra("POST_MODE", 2);
        intent.putExtra("QRCODE_TEXT", text);
        intent.putExtra("QRCODE_TYPE", type);
        PostViewActivity activity = Robolectric.buildActivity(PostViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebFragment webFragment(Activity activity) {
        // The fragment placed in the content container is taken to be the WebFragment; the cast
        // fails if the activity put something else there.
        return (WebFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none,
     * which the plain-text test relies on.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(Activity activity) {
        // Searching from the decor view finds a WebView anywhere in the window, not only under the
        // content view.
        return webView(activity.getWindow().getDecorView());
    }

    /**
     * Opens the more menu, checks the item is visible in the latest popup, then passes that item
     * to the popup's click listener, which is what a tap on the item calls.
     */
    private static void clickMoreItem(Activity activity, int itemId) {
        activity.findViewById(R.id.more_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(itemId).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void urlResultOpensWebViewThatSharesAndOpensInBrowser() {
        // A full URL of type 1 is loaded unchanged.
        PostViewActivity activity = start("http://example.com/page", 1);
        WebView webView = webView(activity);
        assertEquals("http://example.com/page", shadowOf(webView).getLastLoadedUrl());

        // Share wraps an ACTION_SEND carrying the URL as EXTRA_TEXT in a chooser, so the inner
        // intent is read from EXTRA_INTENT.
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://example.com/page", share.getStringExtra(Intent.EXTRA_TEXT));

        // The view intent names the component from setUp, so the activity resolved the link
        // against the package manager before starting it.
        clickMoreItem(activity, R.id.popup_open_in_browser);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/page"), view.getData());
        assertEquals(BROWSER, view.getComponent());
    }

    @Test
    public void plainTextResultShowsText() {
        // The fullwidth colon U+FF1A comes back as an ASCII colon, and type 0 puts the text in a
        // TextView with no web view at all.
        PostViewActivity activity = start("hello\uff1aworld", 0);
        TextView text = (TextView) activity.findViewById(R.id.qr_result_textview);
        assertEquals("hello:world", text.getText().toString());
        assertNull(webView(activity));
    }

    @Test
    public void textWithoutSchemeLoadsAsHttp() {
        PostViewActivity activity = start("example.com", 1);
        assertEquals("http://example.com", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void nonWebSchemeIsHandedOutAsBrowsableView() {
        IntentFilter app = new IntentFilter(Intent.ACTION_VIEW);
        app.addCategory(Intent.CATEGORY_DEFAULT);
        app.addCategory(Intent.CATEGORY_BROWSABLE);
        app.addDataScheme("myapp");
        addActivity(new ComponentName("com.example.app", "com.example.app.Main"), app);
        PostViewActivity activity = start("http://example.com/page", 1);
        WebView webView = webView(activity);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "myapp://open?id=1"));
        Intent out = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("myapp://open?id=1"), out.getData());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(out.getComponent());

        // A web address stays in the view; a scheme nothing handles is dropped.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nohandler://x"));
        // Only the myapp intent was started, and it was already taken, so the queue is empty: the
        // unhandled scheme started nothing.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void marketSearchLinkOpensTheStoreApp() {
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addCategory(Intent.CATEGORY_BROWSABLE);
        market.addDataScheme("market");
        addActivity(new ComponentName("com.example.store", "com.example.store.Main"), market);
        PostViewActivity activity = start("http://example.com/page", 1);
        WebView webView = webView(activity);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://search?q=a"));
        Intent out = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://search?q=a"), out.getData());
        assertEquals("http://example.com/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInPageHistoryThenFinishes() {
        PostViewActivity activity = start("http://example.com/page", 1);
        WebView webView = webView(activity);
        shadowOf(webView).pushEntryToHistory("http://example.com/page");
        shadowOf(webView).pushEntryToHistory("http://example.com/second");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonFinishes() {
        PostViewActivity activity = start("http://example.com/page", 1);
        WebView webView = webView(activity);
        activity.findViewById(R.id.ic_close_x).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void moreMenuAddsBookmarkAndShortcut() {
        IntentFilter bookmarks = new IntentFilter(Intent.ACTION_INSERT);
        bookmarks.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception only for a malformed MIME type, so it is
            // rethrown as an AssertionError.
            bookmarks.addDataType("vnd.android.cursor.dir/bookmark");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        addActivity(new ComponentName("com.example.browser", "com.example.browser.AddBookmark"), bookmarks);
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Installer");
        mPackageManager.addReceiverIfNotPresent(launcher);
        mPackageManager.addIntentFilterForReceiver(launcher, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"));
        // 1 is the platform's standard (not easy) mode.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "easy_mode_switch", 1);
        PostViewActivity activity = start("http://example.com/page", 1);

        clickMoreItem(activity, R.id.popup_add_to_bookmark);
        Intent bookmark = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, bookmark.getAction());
        assertEquals("http://example.com/page", bookmark.getStringExtra("url"));

        clickMoreItem(activity, R.id.popup_add_shortcut_on_home_screen);
        // The shortcut goes out as a broadcast, so the last broadcast the application recorded is
        // checked: it targets the page's URL and carries an icon.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Uri.parse("http://example.com/page"), target.getData());
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    @Test
    public void downloadGoesToDownloadManager() {
        PostViewActivity activity = start("http://example.com/page", 1);
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("http://example.com/files/get?id=7",
                "agent", "attachment; filename=\"report.pdf\"", "application/pdf", 1234);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse("http://example.com/files/get?id=7"), shadowOf(request).getUri());
        assertEquals("report.pdf", shadowOf(request).getDestination().getLastPathSegment());
        assertEquals("application/pdf", shadowOf(request).getMimeType());
    }

    @Test
    public void undecodableEncodedFileNameStillDownloads() {
        PostViewActivity activity = start("http://example.com/page", 1);
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("http://example.com/files/get?id=7",
                "agent", "attachment; filename=\"=?UTF-8?B?A?=\"", "application/pdf", 1234);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse("http://example.com/files/get?id=7"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }

    @Test
    public void fileChooserAnswersThePage() {
        PostViewActivity activity = start("http://example.com/page", 1);
        WebView webView = webView(activity);
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        // createIntent returns null, so the GET_CONTENT intent checked below is built by the
        // activity from the accept types.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // receiveResult goes through the activity's result handling with the intent that was
        // started; the data Uri becomes the only element of the single answer.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);
    }

    @Test
    public void geolocationPromptAsksForPermissionThenGrants() {
        // GPS is enabled first, so the prompt goes on to ask for the location permission, and the
        // callback must not be answered while that permission is missing.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PostViewActivity activity = start("http://example.com/page", 1);
        final List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(allow);
            }
        };
        shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.com", callback);
        assertTrue(answers.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, the result for request code 3 passed to the web fragment
        // answers the prompt exactly once, with allow set to true.
        webFragment(activity).onRequestPermissionsResult(3,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
    }
}
