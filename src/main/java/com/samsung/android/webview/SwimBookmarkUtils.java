/*
 * Builds bookmark and home-screen shortcut intents and draws the launcher icon bitmap that goes
 * with a shortcut. Both bookmark methods look at the default handler of a plain http VIEW intent
 * to choose between an INSERT into a bookmarks content URI and the ADDBOOKMARK action.
 * createLauncherIcon stores the density and two pixel sizes in static fields. It then either
 * scales a supplied icon into the centre of a rounded tile or draws a one-letter tile, and both
 * drawing helpers read the sizes it stored. sTitle, set by createAddToHomeIntent, is the fallback
 * letter source, so that call must come before icon creation for the fallback to apply.
 */
package com.samsung.android.webview;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;

import java.util.List;

final class SwimBookmarkUtils {
    private static final String TAG = "SwimBookmarkUtils";
    public static final String REUSE_URL_MATCHING_TAB_ELSE_NEW_TAB = "REUSE_URL_MATCHING_TAB_ELSE_NEW_TAB";
    private static float sDensity;
    /**
     * Supplies the tile colour for a URL; it is set once through setDominantColorObj and read in
     * getDefaultIconText, where a result of -1 means no colour.
     */
    private static IDominantColor sDominantColor;
    /**
     * Side of the square drawn inside the shortcut, in pixels; createLauncherIcon sets it and both
     * drawing helpers read it, so it is 0 until that method has run.
     */
    private static int sGeneratedIconSize;
    private static int sShortcutSize;
    /**
     * Last shortcut name passed to createAddToHomeIntent; its first character becomes the tile
     * letter when no letter can be taken from the URL.
     */
    private static String sTitle;
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final int DEFAULT_RGB_VALUE = 145;
    private static final int INVALID_DOMINANT_COLOR = -1;
    private static final int INSET_DIMENSION_FOR_TOUCHICON = 1;
    private static final String DEFAULT_DOMINANT_COLOR = "#F17720";
    private static final String ICON_BORDER_COLOR = "#40000000";
    private static final String ICON_BG_COLOR = "#fafafa";
    public static int mRed;
    public static int mGreen;
    public static int mBlue;
    private static final int TOUCHICON_SIZE = 57;
    private static final String CHROME_BROWSER = "com.google.android.apps.chrome";

    public interface IDominantColor {
        int getDominantColor(String url);
    }

    /**
     * Returns false only when no activity answers the intent built below. The branch mirrors
     * createAddToBookmarkIntent but uses placeholder extras, so a change to one should be made in
     * both.
     */
    public static boolean isAddToBookmarkIntentSupported(Context context) {
        boolean addBookmark = true;
        Intent intentAddBookmark = new Intent();
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
        // A null resolution, as when no default handler is set, takes the INSERT path; only a
        // resolved activity whose class name contains CHROME_BROWSER gets the ADDBOOKMARK action.
        if (resolveInfo == null || !resolveInfo.activityInfo.name.contains(CHROME_BROWSER)) {
            intentAddBookmark.setAction("android.intent.action.INSERT");
            intentAddBookmark.setData(Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks"));
            intentAddBookmark.putExtra("title", "dummy");
            intentAddBookmark.putExtra("url", "http://google.com");
            intentAddBookmark.setType("vnd.android.cursor.dir/bookmark");
        } else {
            intentAddBookmark.setAction("com.android.chrome.ADDBOOKMARK");
        }
        if (context.getPackageManager().queryIntentActivities(intentAddBookmark, 32).isEmpty()) {
            addBookmark = false;
        }
        return addBookmark;
    }

    /**
     * Builds the same intent shape that isAddToBookmarkIntentSupported checks, carrying the real
     * title and url on both paths; the caller must confirm support before starting it.
     */
    public static Intent createAddToBookmarkIntent(Context context, String url, String title) {
        Intent intentAddBookmark = new Intent();
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || !resolveInfo.activityInfo.name.contains(CHROME_BROWSER)) {
            intentAddBookmark.setAction("android.intent.action.INSERT");
            intentAddBookmark.setData(Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks"));
            intentAddBookmark.putExtra("title", title);
            intentAddBookmark.putExtra("url", url);
            intentAddBookmark.setType("vnd.android.cursor.dir/bookmark");
        } else {
            intentAddBookmark.setAction("com.android.chrome.ADDBOOKMARK");
            intentAddBookmark.putExtra("title", title);
            intentAddBookmark.putExtra("url", url);
        }
        return intentAddBookmark;
    }

    /**
     * True when at least one broadcast receiver accepts the INSTALL_SHORTCUT action, which is the
     * broadcast that the createAddToHomeIntent forms build.
     */
    public static boolean isAddToHomeIntentSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent shortcut = new Intent(INSTALL_SHORTCUT);
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(shortcut, 32);
        if (receivers.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to the three-argument form, so the result depends only on url, title and favicon.
     */
    static Intent createAddToHomeIntent(Context context, String url, String title, Bitmap favicon, int rValue, int gValue, int bValue) {
        return createAddToHomeIntent(url, title, favicon);
    }

    /**
     * Wraps the launch intent in an INSTALL_SHORTCUT intent with name and icon extras, and stores
     * title in sTitle for getDefaultIconText to read later.
     */
    static Intent createAddToHomeIntent(Intent intent, String title, Bitmap icon, String url) {
        sTitle = title;
        Intent shortcut = new Intent(INSTALL_SHORTCUT);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", sTitle);
        if (url == null || url.trim().length() == 0) {
            Uri urlBookmark = intent.getData();
            if (urlBookmark != null) {
                url = urlBookmark.toString();
            } else {
                Log.e(TAG, "urlBookmark is null");
            }
        }
        shortcut.putExtra("android.intent.extra.shortcut.ICON", icon);
        return shortcut;
    }

    /**
     * Builds the VIEW launch intent for url first, then the install wrapper around it.
     */
    static Intent createAddToHomeIntent(String url, String title, Bitmap icon) {
        Intent shortcut = createShortcutIntent(url);
        return createAddToHomeIntent(shortcut, title, icon, url);
    }

    static Intent createShortcutIntent(String url) {
        Intent shortcutIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // The boolean extra is carried inside the launch intent that the shortcut fires, so it
        // arrives with each open of the shortcut.
        shortcutIntent.putExtra(REUSE_URL_MATCHING_TAB_ELSE_NEW_TAB, true);
        return shortcutIntent;
    }

    /**
     * Returns a square bitmap of sShortcutSize pixels, or null if allocating that bitmap runs out
     * of memory. An OutOfMemoryError raised later, during drawing, returns the partly drawn bitmap
     * instead.
     */
    static Bitmap createLauncherIcon(Context context, Bitmap icon, String url, int rValue, int gValue, int bValue) {
        mRed = rValue;
        mGreen = gValue;
        mBlue = bValue;
        Bitmap scBitmap = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // These static assignments must run before any drawing helper, because the helpers compute
        // margins and tile size from sShortcutSize and sGeneratedIconSize.
        sDensity = context.getResources().getDisplayMetrics().density;
        Log.i(TAG, "createLauncherIcon : sDensity :: " + sDensity);
        sShortcutSize = (int) context.getResources().getDimension(R.dimen.shortcut_icon_size_dp);
        Log.i(TAG, "createLauncherIcon : sShortcutSize :: " + sShortcutSize);
        int shortRoundEdge = (int) context.getResources().getDimension(R.dimen.shortcut_icon_round_dp);
        Log.i(TAG, "createLauncherIcon : shortRoundEdge :: " + shortRoundEdge);
        sGeneratedIconSize = (int) context.getResources().getDimension(R.dimen.shortcut_gen_icon_size_dp);
        Log.i(TAG, "createLauncherIcon : sGeneratedIconSize :: " + sGeneratedIconSize);
        try {
            scBitmap = Bitmap.createBitmap(sShortcutSize, sShortcutSize, Bitmap.Config.ARGB_8888);
            Canvas scCanvas = new Canvas(scBitmap);
            RectF mBgStkRect = new RectF(0.0f, 0.0f, (float) sShortcutSize, (float) sShortcutSize);
            // Drawing the border colour at full size and then the background inset by one pixel on
            // each side leaves a one-pixel rounded outline; with a size of 192 the background
            // spans 1 to 191.
            RectF mBgRect = new RectF(1.0f, 1.0f, (float) (sShortcutSize - 1), (float) (sShortcutSize - 1));
            Paint iconPaint = new Paint(1);
            iconPaint.setStyle(Paint.Style.FILL);
            iconPaint.setColor(Color.parseColor(ICON_BORDER_COLOR));
            scCanvas.drawRoundRect(mBgStkRect, (float) shortRoundEdge, (float) shortRoundEdge, iconPaint);
            iconPaint.setStyle(Paint.Style.FILL);
            iconPaint.setColor(Color.parseColor(ICON_BG_COLOR));
            scCanvas.drawRoundRect(mBgRect, (float) shortRoundEdge, (float) shortRoundEdge, iconPaint);
            // With no icon, the letter tile is drawn; if url is also blank,
            // drawWidgetBackgroundToCanvas returns early and only the empty background remains.
            if (icon == null) {
                Log.i(TAG, "createLauncherIcon :: favicon == null :::::::::::: ");
                drawWidgetBackgroundToCanvas(context, scCanvas, 0, url, 0);
            } else {
                // At 640 dpi the icon must be at least 57 pixels on each side; at other densities
                // each side must reach half the launcher large icon size, e.g. 96 for a size of
                // 192. Smaller icons are replaced by the letter tile.
                if (context.getResources().getDisplayMetrics().densityDpi == 640) {
                    if (icon.getWidth() >= 57 && icon.getHeight() >= 57) {
                        Log.i(TAG, "createLauncherIcon :: 1st case ");
                        drawTouchIconToCanvas(context, icon, scCanvas);
                    } else {
                        Log.i(TAG, "createLauncherIcon :: 2nd case ");
                        drawWidgetBackgroundToCanvas(context, scCanvas, 0, url, 0);
                    }
                } else {
                    int smallestSide = am.getLauncherLargeIconSize();
                    if (icon.getWidth() >= smallestSide / 2 && icon.getHeight() >= smallestSide / 2) {
                        Log.i(TAG, "createLauncherIcon :: 3rd case, i" + "con.getWidth() : " + icon.getWidth());
                        drawTouchIconToCanvas(context, icon, scCanvas);
                    } else {
                        Log.i(TAG, "createLauncherIcon :: touch icon size is small:::::::::::: : " + icon.getWidth());
                        drawWidgetBackgroundToCanvas(context, scCanvas, 0, url, 0);
                    }
                }
                // Detaches the canvas from the finished bitmap; the null-icon path skips this
                // step.
                scCanvas.setBitmap((Bitmap) null);
            }
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "OutOfMemoryError while trying to draw bitmap on canvas.");
        }
        return scBitmap;
    }

    /**
     * Draws a square of sGeneratedIconSize pixels filled with the provider's colour, or
     * DEFAULT_DOMINANT_COLOR when there is none, with one white letter centred on it.
     */
    private static Bitmap getDefaultIconText(Context context, String url) {
        int color;
        if (sDominantColor != null) {
            color = sDominantColor.getDominantColor(url);
        } else {
            color = -1;
        }
        // -1 is the no-colour sentinel, and as an ARGB int it is also opaque white, so a provider
        // that returns white gets the default colour as well.
        if (color == -1) {
            color = Color.parseColor(DEFAULT_DOMINANT_COLOR);
        }
        Log.i(TAG, "getDefaultIconText :: color :: " + color);
        String text = getUrlDomainName(url);
        String domain = "";
        // The letter comes from the domain when there is one, else from the first character of
        // sTitle, which is not upper-cased; with neither, the tile has no text.
        if (text == null || text.length() <= 0) {
            if (sTitle != null && sTitle.length() > 0) {
                domain = domain + sTitle.charAt(0);
            }
        } else {
            domain = domain + text.toUpperCase().charAt(0);
        }
        int iconFontSize = Math.round((int) context.getResources().getDimension(R.dimen.shortcut_gen_icon_font_size_dp));
        RectF mDomainRect = new RectF(0.0f, 0.0f, (float) sGeneratedIconSize, (float) sGeneratedIconSize);
        Paint iconPaint = new Paint(1);
        Log.i(TAG, "getDefaultIconText :: iconFontSize :: " + iconFontSize);
        TextPaint mTextPaint = new TextPaint(1);
        mTextPaint.setColor(-1);
        mTextPaint.setTypeface(Typeface.create("sec-roboto-light", 0));
        mTextPaint.setTextSize((float) iconFontSize);
        Paint.FontMetrics textFontMetrics = mTextPaint.getFontMetrics();
        float mTextHeight = (float) Math.ceil(textFontMetrics.bottom - textFontMetrics.top);
        float mTextYOffset = -textFontMetrics.top;
        Bitmap icon = Bitmap.createBitmap(sGeneratedIconSize, sGeneratedIconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(color);
        canvas.drawRoundRect(mDomainRect, 0f, 0f, iconPaint);
        float mTextWidth = mTextPaint.measureText(domain);
        // x centres the measured width. y is the baseline, found by centring the line height and
        // then adding minus the font's top. Example: size 100, height 40 and top -30 give y =
        // round(30 + 30) = 60.
        canvas.drawText(domain, (((float) sGeneratedIconSize) - mTextWidth) / 2.0f, (float) Math.round((Math.max((float) sGeneratedIconSize, mTextHeight) - mTextHeight) / 2.0f + mTextYOffset), mTextPaint);
        Log.i(TAG, "getDefaultIconText :: canvas :: " + canvas.getWidth());
        return icon;
    }

    /**
     * Returns only the upper-cased first letter of the host, not the full name. It returns an
     * empty string for a null, empty or fully stripped url.
     */
    private static String getUrlDomainName(String url) {
        if (url == null || url.isEmpty()) {
            Log.i(TAG, "getUrlDomainName :: error");
            return "";
        }
        String domainName = url;
        int index = domainName.indexOf("://");
        if (index != -1) {
            domainName = domainName.substring(index + 3);
        }
        int pathStart = domainName.indexOf('/');
        if (pathStart != -1) {
            domainName = domainName.substring(0, pathStart);
        }
        String domain = domainName.replaceFirst("^www.*?\\.", "").replace("www.", "").replace("m.", "").replace("mobile.", "");
        if (domain.length() <= 0) {
            return "";
        }
        return "" + domain.toUpperCase().charAt(0);
    }

    /**
     * Scales the whole touch icon, with filtering, into a square of sGeneratedIconSize centred in
     * the shortcut, whatever the icon's own aspect ratio. Sizes of 192 and 144 give a margin of
     * 24, so the icon fills 24 to 168.
     */
    private static void drawTouchIconToCanvas(Context context, Bitmap touchIcon, Canvas canvas) {
        Log.i(TAG, "drawTouchIconToCanvas :: touchIcon.getWidth() - " + touchIcon.getWidth());
        Log.i(TAG, "drawTouchIconToCanvas :: touchIcon.getHeight()- " + touchIcon.getHeight());
        int margin = (sShortcutSize - sGeneratedIconSize) / 2;
        Rect iconBounds = new Rect(margin, margin, sGeneratedIconSize + margin, sGeneratedIconSize + margin);
        Rect src = new Rect(0, 0, touchIcon.getWidth(), touchIcon.getHeight());
        Paint paint = new Paint(1);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(touchIcon, src, iconBounds, paint);
    }

    /**
     * Only the first non-null object is kept and later calls are ignored; passing null leaves the
     * slot open.
     */
    public static void setDominantColorObj(IDominantColor obj) {
        if (sDominantColor == null) {
            sDominantColor = obj;
        }
    }

    /**
     * Centres the letter tile from getDefaultIconText in the shortcut at its own size, without
     * scaling; a blank url returns before any tile is made.
     */
    private static void drawWidgetBackgroundToCanvas(Context context, Canvas canvas, int iconDensity, String url, int color) {
        if (url == null || url.trim().length() == 0) {
            Log.i(TAG, "drawWidgetBackgroundToCanvas :: error ");
            return;
        }
        Bitmap touchIcon = getDefaultIconText(context, url);
        int margin = (sShortcutSize - touchIcon.getWidth()) / 2;
        Rect src = new Rect(0, 0, touchIcon.getWidth(), touchIcon.getHeight());
        Rect iconBounds = new Rect(margin, margin, touchIcon.getWidth() + margin, touchIcon.getHeight() + margin);
        Log.i(TAG, "drawWidgetBackgroundToCanvas :: touchIcon.getWidth() - " + touchIcon.getWidth());
        Log.i(TAG, "drawWidgetBackgroundToCanvas :: margin - " + margin);
        Paint paint = new Paint(1);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(touchIcon, src, iconBounds, paint);
        Log.i(TAG, "drawWidgetBackgroundToCanvas :: canvas :: " + canvas.getHeight());
    }
}
