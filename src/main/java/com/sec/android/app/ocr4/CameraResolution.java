package com.sec.android.app.ocr4;

import android.util.Log;

/**
 * Picture resolutions by id. An id is 2300 plus the index in RESOLUTIONS (the numbering that
 * command/stringmapper/CmdIdStringMapper names); the string form is "WIDTHxHEIGHT", as in
 * Feature and in the camera parameters.
 */
public class CameraResolution {

    private static final String TAG = "CameraResolution";

    private static final int RESOLUTION_ID_BASE = 2300;

    /** Index i holds the resolution of id 2300 + i; null marks an id that is not used. */
    private static final String[] RESOLUTIONS = {
            "4128x3096", "4128x2322", "4096x3072", "4096x2304", "3264x2448", // 2300
            "3264x1968", "3264x1836", "3072x2304", "3072x1856", "2592x1944", // 2305
            "2560x1920", "2560x1536", "2560x1440", "2048x1536", "2048x1232", // 2310
            "2048x1152", "2048x1104", "1920x1080", "1600x1200", "1600x960",  // 2315
            "1632x880", "1536x864", "1392x1392", "1440x1080", "1280x960",    // 2320
            "1280x720", "1248x672", "800x480", "800x450", "640x480",         // 2325
            "320x240", "1024x768", "960x540", "1024x576", "640x360",         // 2330
            "5312x2988", "3984x2988", "2976x2976", "1072x1072", "2448x2448", // 2335
            null, null, null, "1920x1920", "2576x1932",                      // 2340
    };

    /**
     * The id of a "WIDTHxHEIGHT" string, or -1 when it has none.
     */
    public static int getResolutionID(String resolution) {
        if (resolution != null) {
            for (int i = 0; i < RESOLUTIONS.length; i++) {
                if (resolution.equalsIgnoreCase(RESOLUTIONS[i])) {
                    return RESOLUTION_ID_BASE + i;
                }
            }
        }
        Log.e(TAG, "getResolutionID : unknown resolution " + resolution);
        return -1;
    }

    /**
     * The "WIDTHxHEIGHT" string of an id, or null for an unknown id.
     */
    public static String getResolutionString(int id) {
        int index = id - RESOLUTION_ID_BASE;
        if (index < 0 || index >= RESOLUTIONS.length) {
            Log.e(TAG, "getResolutionString : unknown id " + id);
            return null;
        }
        return RESOLUTIONS[index];
    }

    public static int getIntWidth(int id) {
        return getSize(getResolutionString(id), 0);
    }

    public static int getIntHeight(int id) {
        return getSize(getResolutionString(id), 1);
    }

    /**
     * The pixel count (width * height) of a "WIDTHxHEIGHT" string, 0 when it cannot be read.
     */
    public static double getIntResolution(String resolution) {
        return (double) getSize(resolution, 0) * getSize(resolution, 1);
    }

    /**
     * Wider than 3:2, e.g. 16:9 or 15:9.
     */
    public static boolean isWideResolution(int id) {
        int width = getIntWidth(id);
        int height = getIntHeight(id);
        return height > 0 && width * 2 > height * 3;
    }

    public static boolean isSquareResolution(int id) {
        int width = getIntWidth(id);
        return width > 0 && width == getIntHeight(id);
    }

    private static int getSize(String resolution, int index) {
        if (resolution == null) {
            return 0;
        }

        String[] size = resolution.toLowerCase().split("x");
        if (size.length != 2) {
            return 0;
        }

        try {
            return Integer.parseInt(size[index].trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "wrong resolution : " + resolution);
            return 0;
        }
    }
}
