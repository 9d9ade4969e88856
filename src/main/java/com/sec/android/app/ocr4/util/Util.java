package com.sec.android.app.ocr4.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.sec.android.app.ocr4.CameraOrientationEventManager;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLUtil;

import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the camera screen, the GL menus and the post views.
 */
public class Util {
    private static final String TAG = "Util";

    public static final boolean DEBUG = false;

    private static final double ASPECT_TOLERANCE = 0.01;

    /**
     * Returns the display rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    /**
     * The screen direction the document edge engine expects: rotation 0 gives 90, 1 gives 0,
     * 2 gives 270 and 3 gives 180.
     */
    public static int getDisplayRotationForIPPEngine(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 90;
            case Surface.ROTATION_180:
                return 270;
            case Surface.ROTATION_270:
                return 180;
            case Surface.ROTATION_90:
            default:
                return 0;
        }
    }

    /**
     * The device orientation (as an OrientationEventListener reports it, rounded) that matches the
     * current display rotation: the display turns against the device, so rotation 90 gives 270.
     */
    public static int getOrientationFromDisplayRotation(Activity activity) {
        return (360 - getDisplayRotation(activity)) % 360;
    }

    /**
     * True when the display stands upside down against its landscape or portrait default, that is
     * rotation 180 or 270.
     */
    public static boolean isDeviceReverse(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
    }

    public static int roundOrientation(int orientation) {
        return CameraOrientationEventManager.roundOrientation(orientation);
    }

    public static int convertToExifInterfaceOrientation(int orientation) {
        return CommonEngine.convertToExifInterfaceOrientation(orientation);
    }

    /**
     * Rewrites the event's coordinates in place into the landscape layout of the GL screen
     * (screenWidth + expandWidth by screenHeight), as GLUtil maps them.
     */
    public static MotionEvent getTransformedEventByScreenOrientation(MotionEvent event, int orientation,
            int screenWidth, int screenHeight, int expandWidth) {
        if (event == null) {
            return null;
        }
        MotionEvent transformed = GLUtil.getTransformedEventByScreenOrientation(event, orientation,
                screenWidth + expandWidth, screenHeight);
        event.setLocation(transformed.getX(), transformed.getY());
        transformed.recycle();
        return event;
    }

    /**
     * The supported preview size whose aspect ratio matches targetRatio and whose short side is
     * nearest the display's short side. When no size has that ratio, the ratio is ignored.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int targetHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (targetHeight <= 0) {
            targetHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        for (Camera.Size size : sizes) {
            double ratio = getAspectRatio(size.width, size.height);
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio " + targetRatio);
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Long side over short side, so 1920x1080 and 1080x1920 both give 16/9.
     */
    public static double getAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return (double) Math.max(width, height) / Math.min(width, height);
    }

    /**
     * True for the camera ratios 4:3, 16:9 and 1:1.
     */
    public static boolean isRegularResolution(int width, int height) {
        double ratio = getAspectRatio(width, height);
        return doubleEquals(ratio, 4.0 / 3.0) || doubleEquals(ratio, 16.0 / 9.0) || doubleEquals(ratio, 1.0);
    }

    /**
     * True when the screen is at least as wide as 16:9.
     */
    public static boolean isDeviceScreenWideRatio() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double ratio = getAspectRatio(metrics.widthPixels, metrics.heightPixels);
        return ratio > 16.0 / 9.0 - ASPECT_TOLERANCE;
    }

    public static boolean doubleEquals(double a, double b) {
        return Math.abs(a - b) < ASPECT_TOLERANCE;
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static int changeBooleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean changeIntToBoolean(int value) {
        return value != 0;
    }

    /**
     * Zoom levels one slider step covers: one step per ten levels at most, so max level 30 gives 3
     * and anything up to 19 gives 1.
     */
    public static int getZoomDivideFactor(int maxZoomLevel) {
        return Math.max(1, maxZoomLevel / 10);
    }

    /**
     * Magnification for a zoom level when each level multiplies the ratio by the same factor:
     * maxZoomRatio is in percent, so max level 30 and ratio 400 give 2.0 at level 15.
     */
    public static float getConstantGrowthRateZoomRatio(int maxZoomLevel, int maxZoomRatio, int zoomValue) {
        if (maxZoomLevel <= 0) {
            return 1.0f;
        }
        return (float) Math.pow(maxZoomRatio / 100.0, (double) zoomValue / maxZoomLevel);
    }

    public static float getStringWidth(String text, float fontSize, Typeface font) {
        if (text == null) {
            return 0;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(font);
        return paint.measureText(text);
    }

    /**
     * The height of one line of text at this size and font (descent minus ascent).
     */
    public static float getStringHeight(String text, float fontSize, Typeface font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(font);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        return ImageUtils.scaledBitmap(bitmap, scaleX, scaleY);
    }

    public static Typeface getRobotoLightFont() {
        return FontUtils.getRobotoLightFont();
    }

    public static Typeface getRobotoLightBOLDFont() {
        return FontUtils.getRobotoLightBOLDFont();
    }

    public static Typeface getRobotoRegular() {
        return FontUtils.getRobotoRegular();
    }

    public static Typeface getRobotoMedium() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static boolean isLocaleRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isScreenReaderActive(Context context) {
        return GLContext.isScreenReaderActive();
    }

    public static boolean isTalkBackServiceActive(Context context) {
        return GLContext.isTalkBackServiceActive();
    }

    /**
     * True while a spoken-feedback service explores by touch (TalkBack or the vendor reader).
     */
    public static boolean isTalkBackEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * The locale itself when the engine has it, otherwise US English.
     */
    public static Locale GetTTSLocale(TextToSpeech tts, Locale locale) {
        if (tts != null && locale != null && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
            return locale;
        }
        return Locale.US;
    }

    /**
     * False when the package is missing or disabled.
     */
    public static boolean isPkgEnabled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "isPkgEnabled : " + packageName + " not found");
            return false;
        }
    }

    public static void copyOCRDatabase(Context context) {
        OCRUtils.copyDatabase(context);
    }

    /**
     * Tells the gallery and other camera listeners about a new picture.
     */
    public static void broadcastNewPicture(Context context, Uri uri) {
        context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
        // Older listeners still use the camera's own action.
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
    }

    /**
     * The time a saved file is named and dated by, in milliseconds.
     */
    public static long getDateToken() {
        return System.currentTimeMillis();
    }

    /**
     * Frees what the VM holds before the preview starts again.
     */
    public static void dropCache() {
        System.gc();
    }

    /**
     * The vendor LCD brightness hint for the camera preview has no counterpart among the public
     * platform calls; the request is only logged.
     */
    public static void setLcdBrightness(Context context, String tag, boolean enable) {
        Log.d(TAG, "setLcdBrightness : " + tag + " " + enable);
    }
}
