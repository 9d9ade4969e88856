/*
 * Decides, for a URL the WebView is about to load, whether to hand it to another app instead.
 * override returns false to let the WebView load the URL. It returns true once it has launched an
 * activity, loaded a substitute URL, or chosen to drop the URL. Before launching, it adds the
 * BROWSABLE category and clears the explicit component on the intent and its selector. Store
 * launches are remembered in mMarketIntentInfo so that a repeat for the same package and id within
 * two seconds is swallowed. After a launch, the fragment is asked to remove an empty new web view.
 */
package com.samsung.android.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlLoadingOverrider {
    private static final boolean IGNORE_DUPLICATE_MARKET_INTENT = true;
    private static final String MARKET_URL = "market://details?id=";
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final boolean SUPPORT_REDIRECTION_HTTP_URL_TO_APP = false;
    private static final String TAG = "UrlLoadingOverrider";
    /**
     * Schemes the WebView is left to load itself when no activity resolves them.
     */
    private static final HashSet<String> ACCEPTED_SCHEMES = newHashSet("about", "data", "http", "https", "inline", "content", "ftp", "file");
    private static final Intent sBrowserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http:"));
    private static final Intent sMarketIntent = new Intent("android.intent.action.VIEW", Uri.parse(PLAY_STORE_URL));
    /**
     * Last store launch, replaced on every store launch including a swallowed duplicate, so taps
     * less than two seconds apart keep being dropped.
     */
    private MarketIntentInfo mMarketIntentInfo;
    private WebFragment mWebFragment;

    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> set = new HashSet<>(elements.length);
        Collections.addAll(set, elements);
        return set;
    }

    public UrlLoadingOverrider(WebFragment webFragment) {
        this.mWebFragment = webFragment;
    }

    public boolean override(Context context, WebView view, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, 1);
        } catch (URISyntaxException e) {
            Log.e(TAG, "override(), URISyntaxException : " + e);
            return false;
        }
        String lowerCaseUrl = url.toLowerCase();
        boolean useMarketIntent = false;
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            // A web or file URL leaves the WebView only when the resolving app is the one that
            // handles sMarketIntent and is not the default handler of sBrowserIntent; in that case
            // the launch is treated as a store launch.
            if (lowerCaseUrl.startsWith("http:") || lowerCaseUrl.startsWith("https:") || lowerCaseUrl.startsWith("file")) {
                String packageNameToLookFor = resolveInfo.activityInfo.packageName;
                ResolveInfo infoToCompare = pm.resolveActivity(sMarketIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infoToCompare == null || infoToCompare.activityInfo.packageName.compareTo(packageNameToLookFor) != 0) {
                    Log.d(TAG, "override(), marketInfo == null || marketInfo.activityInfo.packageName.compareTo(packageName) != 0");
                    return false;
                } else if (!SUPPORT_REDIRECTION_HTTP_URL_TO_APP) {
                    infoToCompare = pm.resolveActivity(sBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (infoToCompare == null || infoToCompare.activityInfo.packageName.compareTo(packageNameToLookFor) == 0) {
                        Log.d(TAG, "override(), SUPPORT_REDIRECTION_HTTP_URL_TO_APP is false, browserInfo == null || browserInfo.activityInfo.packageName.compareTo(packageName) == 0");
                        return false;
                    }
                    useMarketIntent = true;
                }
            } else if (lowerCaseUrl.startsWith("market:")) {
                if (view.copyBackForwardList().getSize() == 0 && lowerCaseUrl.startsWith(MARKET_URL)) {
                    view.loadUrl(PLAY_STORE_URL + url.substring(MARKET_URL.length()));
                    return true;
                }
                useMarketIntent = true;
            } else if (lowerCaseUrl.startsWith("about:")) {
                return false;
            }
        } else {
            String pkg = intent.getPackage();
            String scheme = Uri.parse(url).getScheme();
            // When nothing resolves and no package is named, a URL whose scheme is outside
            // ACCEPTED_SCHEMES is consumed without launching anything, e.g. 'foo:bar' returns
            // true, while 'data:' or 'ftp:' returns false so the WebView loads it.
            if (pkg == null) {
                Log.d(TAG, "override(), pkg == null");
                return scheme == null ? false : !ACCEPTED_SCHEMES.contains(scheme);
            }
            // A named package that nothing resolves is sent to its store listing; this path leaves
            // useMarketIntent false, so it skips the duplicate check.
            intent = new Intent("android.intent.action.VIEW", Uri.parse(MARKET_URL + pkg));
        }
        intent.addCategory("android.intent.category.BROWSABLE");
        // Clearing the component on both the intent and its selector makes the system pick the
        // target by action, data and BROWSABLE category rather than by a class named in the URL.
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        if (selector != null) {
            selector.addCategory("android.intent.category.BROWSABLE");
            selector.setComponent(null);
        }
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (useMarketIntent) {
            MarketIntentInfo oldMarketIntentInfo = this.mMarketIntentInfo;
            this.mMarketIntentInfo = new MarketIntentInfo(intent, resolveInfo);
            if (oldMarketIntentInfo != null && oldMarketIntentInfo.isDuplicate(this.mMarketIntentInfo)) {
                return true;
            }
        }
        // A failed startActivity still falls through to return true, so the WebView does not load
        // a URL this method took over.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e2) {
            Log.e(TAG, "override(), e : " + e2);
        }
        if (this.mWebFragment != null) {
            this.mWebFragment.removeNewWebViewIfEmpty();
        }
        return true;
    }

    private static class MarketIntentInfo {
        private static final int DUPLICATE_INTENT_INTERVAL_LIMIT = 2000;
        private static final Pattern ID_PATTERN = Pattern.compile("(?i)(.*\\/details\\?id=(.*?)(&.*)*)");
        private String mId;
        private String mPackageName;
        private long mTimeStamp;

        public MarketIntentInfo(Intent intent, ResolveInfo resolveInfo) {
            this.mPackageName = resolveInfo.activityInfo.packageName;
            this.mId = getId(intent);
            this.mTimeStamp = SystemClock.elapsedRealtime();
        }

        public boolean isDuplicate(MarketIntentInfo packageInfo) {
            // Two launches count as duplicates when both packages and both ids are non-null and
            // equal and their timestamps are at most 2000 ms apart; a URL without an id never
            // counts as a duplicate.
            return packageInfo.mPackageName != null && this.mPackageName != null && packageInfo.mId != null && this.mId != null && packageInfo.mPackageName.compareTo(this.mPackageName) == 0 && packageInfo.mId.compareTo(this.mId) == 0 && ((long) Math.abs(packageInfo.mTimeStamp - this.mTimeStamp)) <= 2000;
        }

        private String getId(Intent intent) {
            String id = null;
            Matcher m = ID_PATTERN.matcher(intent.getDataString());
            if (m.matches()) {
                id = m.group(2);
            }
            return id;
        }
    }
}
