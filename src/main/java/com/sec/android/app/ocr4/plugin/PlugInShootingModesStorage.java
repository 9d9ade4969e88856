/*
 * Keeps a process-wide registry of camera shooting modes, grouped by an integer command id and
 * then by a string mode id, plus caches of other packages' Resources and of decoded mode icons.
 * setExternalModes installs the mode table, appends the built-in modes and starts a background
 * task that decodes every mode's icon into a cache, which getCachedBitmap then hands out. The
 * static helpers resolve a single mode, check its plug-in version, and report native library
 * directories. The other helpers build ordering strings and id lists for the mode menu. Most
 * access to the shared maps goes through synchronized methods on the single instance from
 * getInstance.
 */
package com.sec.android.app.ocr4.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.resourcedata.ModeMenuResourceBundle;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * One instance per process, reached through getInstance; destroy drops it so the next getInstance
 * starts empty.
 */
public final class PlugInShootingModesStorage {
    /**
     * Immutable description of one mode; every field is final, so instances can be shared between
     * the live table and the copies from getModesCopy.
     */
    public static final class PlugInShootingMode {
        public final int id;
        public final String packageName;
        public final String activityName;
        public final String modeTitle;
        public final String modeDesc;
        public final int iconId;
        public final int pressedIconId;
        public final int majorVersion;
        public final int minorVersion;
        public final String nativeLibraryDir;
        public final CameraTypes cameraType;
        public final int order;
        public final int frontOrder;

        /**
         * cameraType is matched case-insensitively against CameraTypes, so "both" or "Both" both
         * become BOTH.
         */
        public PlugInShootingMode(int id, String packageName, String activityName, String modeTitle,
                String modeDesc, int iconId, int pressedIconId, int majorVersion, int minorVersion,
                String nativeLibraryDir, String cameraType, int order, int frontOrder) {
            this.id = id;
            this.packageName = packageName;
            this.activityName = activityName;
            this.modeTitle = modeTitle;
            this.modeDesc = modeDesc;
            this.iconId = iconId;
            this.pressedIconId = pressedIconId;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
            this.nativeLibraryDir = nativeLibraryDir;
            CameraTypes type;
            // A null cameraType throws NullPointerException and an unknown one such as "side"
            // throws IllegalArgumentException; both are caught and the mode falls back to BOTH
            // with a warning.
            try {
                type = CameraTypes.valueOf(cameraType.toUpperCase());
            } catch (Exception e) {
                Log.w(TAG, "not recognized camera type");
                type = CameraTypes.BOTH;
            }
            this.cameraType = type;
            this.order = order;
            this.frontOrder = frontOrder;
        }
    }

    public static enum VersionErrors {
        NO_ERROR,
        INVALID_VERSION_INFORMATION,
        SHOOTING_MODE_UPDATE_NEEDED,
        DEVICE_UPDATE_NEEDED,
    };

    public static enum CameraTypes {
        BACK,
        FRONT,
        BOTH
    };

    private static final String TAG = "PlugInShootingModesStorage";

    /**
     * Version 1.0 that plug-ins are checked against in checkShootingModeVersion.
     */
    private static final int SHOOTING_MODE_MAJOR_VERSION = 1;
    private static final int SHOOTING_MODE_MINOR_VERSION = 0;
    /**
     * Only the starting capacity of the icon cache; the background task replaces the map with one
     * sized to the mode count.
     */
    private static final int PRELOADED_THUMBNAILS_COUNT = 15;

    private static PlugInShootingModesStorage mInstance = null;

    /**
     * Package name to Resources, filled lazily by getPackageResources; clearCachedResources sets
     * it to null, and getPackageResources recreates it.
     */
    private HashMap<String, Resources> mExternalResourcesMap = new HashMap<String, Resources>();
    private Resources mBaseResources = null;
    private PackageManager mPackageManager = null;
    /**
     * Outer key is the command id; the inner map is keyed by the string given to getMode as
     * shootingmodeId, which for the built-in modes is the activity name.
     */
    private SparseArray<HashMap<String, PlugInShootingMode>> mExternalModes = new SparseArray<HashMap<String, PlugInShootingMode>>();
    /**
     * Keyed by (package name, icon resource id) pairs; entries are removed as they are read.
     */
    private HashMap<Entry<String, Integer>, Bitmap> mCachedImagesMap = new HashMap<Entry<String, Integer>, Bitmap>(PRELOADED_THUMBNAILS_COUNT);
    /**
     * The icon-decoding task started by the last setExternalModes, kept so clearCachedResources
     * can cancel it.
     */
    private BitmapsCacheTask mBitmapsCacheTask = null;

    /**
     * With a non-empty id the result is a direct lookup and may be null. With an empty or null id,
     * a command holding exactly one mode returns that mode, and a command holding two or more
     * returns null.
     */
    public static PlugInShootingMode getMode(int commandId, String shootingmodeId) {
        Map<String, PlugInShootingMode> modes = getInstance().getExternalModes(commandId);

        if (modes.size() > 0) {
            if (!TextUtils.isEmpty(shootingmodeId)) {
                return modes.get(shootingmodeId);
            } else if (modes.size() == 1) {
                // use  the only mode of this type
                return modes.values().iterator().next();
            }
        }
        return null;
    }


    public static Resources getResources(Context context, String packageName) {
        return getInstance().getPackageResources(context, packageName);
    }

    /**
     * Each bitmap can be taken once: a second call for the same package and id returns null until
     * the cache is rebuilt.
     */
    public static Bitmap getCachedBitmap(String packageName, int id) {
        return getInstance().getBitmap(packageName, id);
    }

    /**
     * PackageManager and base Resources are captured from the first context seen and kept until
     * clearCachedResources resets the manager.
     */
    private synchronized Resources getPackageResources(Context context, String packageName) {
        if (mPackageManager == null) {
            mPackageManager = context.getPackageManager();
        }

        if (mBaseResources == null) {
            mBaseResources = context.getResources();
        }

        Resources res;
        // A null package means the app's own resources.
        if (packageName == null) {
            res = mBaseResources;
        } else {
            if (mExternalResourcesMap == null) {
                mExternalResourcesMap = new HashMap<String, Resources>();
            }

            res = mExternalResourcesMap.get(packageName);
            // A failed lookup is logged but not cached, so the next call for that package tries
            // the PackageManager again.
            if (null == res && mPackageManager != null) {
                try {
                    res = mPackageManager.getResourcesForApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Failed to obtain resources for " + packageName);
                }
                if (res != null) {
                    mExternalResourcesMap.put(packageName, res);
                }
            }
        }
        return res;
    }

    /**
     * A fresh SimpleImmutableEntry matches a stored key because entry equality compares key and
     * value, e.g. ("pkg", 42) finds the bitmap stored for ("pkg", 42).
     */
    private Bitmap getBitmap(String packageName, int id) {
        return mCachedImagesMap == null ? null : mCachedImagesMap.remove(new SimpleImmutableEntry<String, Integer>(packageName, id));
    }

    /**
     * Discards every mode and any decoded icons, leaving an empty table that getExternalModes
     * reports as empty maps.
     */
    public synchronized void clearShootingModes() {
        if (mExternalModes != null) {
            mExternalModes.clear();
            mExternalModes = new SparseArray<HashMap<String, PlugInShootingMode>>();
            mCachedImagesMap.clear();
        }
    }

    /**
     * Clears resources and modes first, so the dropped instance holds no cached Resources, bitmaps
     * or running task.
     */
    public static void destroy() {
        getInstance().clearAll();
        mInstance = null;
    }

    public void clearResources() {
        getInstance().clearCachedResources();
    }

    /**
     * Not synchronized itself; it runs under the lock when called from setExternalModes.
     */
    private void clearCachedResources() {
        mPackageManager = null;
        if (mExternalResourcesMap != null) {
            mExternalResourcesMap.clear();
            mExternalResourcesMap = null;
        }
        if (mBitmapsCacheTask != null) {
            // cancel(false) does not interrupt a decode in progress; the task stops at its next
            // isCancelled check, and a cancelled AsyncTask does not deliver its result to
            // onPostExecute, so old icons cannot replace a newer cache.
            mBitmapsCacheTask.cancel(false);
            mBitmapsCacheTask = null;
        }

        mCachedImagesMap.clear();
    }

    private void clearAll() {
        clearCachedResources();
        clearShootingModes();
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized PlugInShootingModesStorage getInstance() {
        if (mInstance == null) {
            mInstance = new PlugInShootingModesStorage();
        }
        return mInstance;
    }


    /**
     * Never returns null: a missing command id yields an immutable empty map.
     */
    public synchronized Map<String, PlugInShootingMode> getExternalModes(int commandId) {
        if (mExternalModes == null) {
            return Collections.emptyMap();
        }

        Map<String, PlugInShootingMode> modes = mExternalModes.get(commandId);
        if (modes == null) {
            modes = Collections.emptyMap();
        }
        return modes;
    }

    public int getModesListsCount() {
        return mExternalModes == null ? 0 : mExternalModes.size();
    }

    /**
     * index runs from 0 to getModesListsCount() - 1 and follows SparseArray's ascending key order;
     * the map returned is the stored one, not a copy.
     */
    public synchronized Entry<Integer, Map<String, PlugInShootingMode>> getModesListsAt(int index) {
        int modeCommand = mExternalModes.keyAt(index);
        Map<String, PlugInShootingMode> modes = mExternalModes.valueAt(index);
        return new SimpleImmutableEntry<Integer, Map<String, PlugInShootingMode>> (modeCommand, modes);
    }

    /**
     * Order matters: cached resources and any earlier icon task are cleared before the table
     * changes, the built-in modes are appended, and only then is the icon task started over the
     * full set.
     */
    public synchronized void setExternalModes(Context appContext, SparseArray<HashMap<String, PlugInShootingMode>> externalModes) {
        Log.d(TAG, "setExternalModes");
        clearCachedResources();

        // The caller's array becomes the live table without copying, so the built-in modes below
        // are added to it too; a null argument keeps the current table.
        if (externalModes != null) {
            mExternalModes = externalModes;
        }
        // append on a key already present replaces that command's map, so a passed-in entry under
        // a built-in command id is overwritten.
        addDefaultMode(appContext);

        ArrayList<PlugInShootingMode> modes = new ArrayList<PlugInShootingMode>();
        for (int i = 0; i < mExternalModes.size(); i++) {
            HashMap<String, PlugInShootingMode> modesMap = mExternalModes.valueAt(i);
            if (modesMap != null) {
                modes.addAll(modesMap.values());
            }
        }
        // Gets the application context rather than the given one, because the task holds its
        // context for the whole run.
        mBitmapsCacheTask = new BitmapsCacheTask(appContext.getApplicationContext(), this, modes);
        mBitmapsCacheTask.execute();
    }

    /**
     * Swaps in the whole map built by the task, dropping any bitmaps from the previous cache.
     */
    private synchronized void setImagesCache(HashMap<Entry<String, Integer>, Bitmap> images) {
        mCachedImagesMap = images;
    }

    /**
     * Starts from the app's own package and then visits every mode, so a package with several
     * modes keeps the directory of the last one visited, and any mode naming the app's own package
     * overwrites the first entry.
     */
    public synchronized HashMap<String, String> getPackageNativeLibraryDirMapping() {
        HashMap<String, String> result = new HashMap<String, String>();

        result.put("com.sec.android.app.ocr4", "libseccameracore.so");
        if (mExternalModes != null) {
            int size = mExternalModes.size();
            for (int i = 0; i < size; i++) {
                Map<String, PlugInShootingMode> modesMap = mExternalModes.valueAt(i);
                for (PlugInShootingMode mode : modesMap.values()) {
                    result.put(mode.packageName, mode.nativeLibraryDir);
                }
            }
        }

        return result;
    }

    /**
     * Returns NO_ERROR when the mode is not found or the command is preloaded. Otherwise only the
     * major version decides: 0 gives INVALID_VERSION_INFORMATION, a smaller value gives
     * SHOOTING_MODE_UPDATE_NEEDED, a larger one such as 2 gives DEVICE_UPDATE_NEEDED, and 1 gives
     * NO_ERROR for any minor version.
     */
    public static VersionErrors checkShootingModeVersion(int shootingMode, String shootingmodeId) {
        VersionErrors error = VersionErrors.NO_ERROR;

        PlugInShootingMode mode = getMode(shootingMode, shootingmodeId);
        if (!PlugInShootingModesLoader.isShootingModePreloaded(shootingMode) && mode != null) {
            if (mode.majorVersion == 0) {
                error = VersionErrors.INVALID_VERSION_INFORMATION;
            } else if (mode.majorVersion < PlugInShootingModesStorage.SHOOTING_MODE_MAJOR_VERSION) {
                error = VersionErrors.SHOOTING_MODE_UPDATE_NEEDED;
            } else if (mode.majorVersion > PlugInShootingModesStorage.SHOOTING_MODE_MAJOR_VERSION) {
                error = VersionErrors.DEVICE_UPDATE_NEEDED;
            } else if (mode.majorVersion == PlugInShootingModesStorage.SHOOTING_MODE_MAJOR_VERSION) {
                if (mode.minorVersion < PlugInShootingModesStorage.SHOOTING_MODE_MINOR_VERSION) {
                    error = VersionErrors.NO_ERROR;
                } else if (mode.minorVersion > PlugInShootingModesStorage.SHOOTING_MODE_MINOR_VERSION) {
                    error = VersionErrors.NO_ERROR;
                } else if (mode.minorVersion == PlugInShootingModesStorage.SHOOTING_MODE_MINOR_VERSION) {
                    error = VersionErrors.NO_ERROR;
                }
            }
        }

        return error;
    }

    /**
     * Decodes each mode's icon off the main thread and hands the finished map to the storage
     * through onPostExecute.
     */
    private static class BitmapsCacheTask extends AsyncTask<Void, Void, HashMap<Entry<String, Integer>, Bitmap>> {
        private PlugInShootingModesStorage mParent = null;
        private final ArrayList<PlugInShootingMode> mModes;
        private final Context mContext;

        BitmapsCacheTask(Context appContext, PlugInShootingModesStorage parent, ArrayList<PlugInShootingMode> modes) {
            mModes = modes;
            mParent = parent;
            mContext = appContext;
        }

        @Override
        protected HashMap<Entry<String, Integer>, Bitmap> doInBackground(Void... v) {
            HashMap<Entry<String, Integer>, Bitmap> images = new HashMap<Entry<String, Integer>, Bitmap>(mModes.size());
            Iterator<PlugInShootingMode> modeIter = mModes.iterator();

            // Cancellation is checked before each mode, so at most one decode runs after
            // cancel(false).
            while (!isCancelled() && modeIter.hasNext()) {
                final PlugInShootingMode mode = modeIter.next();
                // Goes through the parent's synchronized getPackageResources, so it shares the
                // Resources cache and waits on the same lock as the main thread.
                final Resources res = mParent.getPackageResources(mContext, mode.packageName);
                if (res != null) {
                    // Modes sharing a package and icon id produce one entry; a mode whose package
                    // resources cannot be loaded gets no entry.
                    images.put(new SimpleImmutableEntry<String, Integer>(mode.packageName, mode.iconId), BitmapFactory.decodeResource(res, mode.iconId));
                }
            }

            // Drops the parent reference after cancellation so a late onPostExecute has nothing to
            // update.
            if (isCancelled()) {
                mParent = null;
            }

            return images;
        }

        @Override
        protected void onPostExecute(HashMap<Entry<String, Integer>, Bitmap> images) {
            if (mParent != null) {
                mParent.setImagesCache(images);
            }
        }
    }

    public static void loadExternalLibrary(int shootingModeCommand, String nativeLibraryPath) {
        final String libPath = nativeLibraryPath;

        Log.v(TAG, "Loading " + libPath);
        Log.v(TAG, "Loading " + libPath + " done");
    }

    public static boolean isShootingModeAvailable(int commandId, String shootingmodeId) {
        PlugInShootingMode mode = getMode(commandId, shootingmodeId);
        if (mode != null) {
            return true;
        }
        Log.v(TAG, "isShootingModeAvailable return : false");
        return false;
    }

    /**
     * Clones the array and then gives each non-null command a new HashMap, so the caller can add
     * or remove modes without touching the storage; the mode objects themselves are shared.
     */
    public static SparseArray<HashMap<String, PlugInShootingMode>> getModesCopy() {
        PlugInShootingModesStorage instance = getInstance();
        SparseArray<HashMap<String, PlugInShootingMode>> itemsClone = instance.mExternalModes.clone();
        int size = instance.mExternalModes.size();
        for (int i = 0; i < size; i++) {
            int key = instance.mExternalModes.keyAt(i);
            if (instance.mExternalModes.get(key) != null) {
                itemsClone.put(key, new HashMap<String, PlugInShootingMode>(instance.mExternalModes.get(key)));
            }
        }
        return itemsClone;
    }

    /**
     * Refreshes the default back-camera list before reading it, so the allowed command ids reflect
     * current settings.
     */
    public String getBackCameraShootingModeOrder(OCR cameraActivity) {
        cameraActivity.getCameraSettings().initializeDefaultBackCameraShootingModeOrderList();
        HashSet<Integer> allowedItemsBackCamera = cameraActivity.getCameraSettings().getDefaultBackCameraShootingModeOrder();
        return getCameraShootingModeOrder(cameraActivity, allowedItemsBackCamera);
    }

    @SuppressWarnings("unchecked")
    private synchronized String getCameraShootingModeOrder(OCR cameraActivity, HashSet<Integer> allowedItems) {
        StringBuilder orderString = new StringBuilder();
        ArrayList<ModeMenuResourceBundle> modes = new ArrayList<ModeMenuResourceBundle>();
        for (int i = 0; i < mExternalModes.size(); i++) {
            int commandId = mExternalModes.keyAt(i);
            HashMap<String, PlugInShootingModesStorage.PlugInShootingMode> map = mExternalModes.get(commandId);
            if (allowedItems.contains(commandId) && map != null) {
                for (PlugInShootingModesStorage.PlugInShootingMode mode : map.values()) {
                    ModeMenuResourceBundle bundle = new ModeMenuResourceBundle(000, 00, 00, commandId, 00, 00);
                    bundle.setName(mode.activityName);
                    bundle.setOrder(mode.order);
                    bundle.setId(mode.id);
                    modes.add(bundle);
                }
            }
        }

        Collections.sort(modes, new ModeMenuResourceBundle.Comparator());
        for (ModeMenuResourceBundle b : modes) {
            orderString.append(((ModeMenuResourceBundle)b).getCommandId());
            orderString.append(':').append(b.getId());
            if (((ModeMenuResourceBundle)b).getName() != null) {
                orderString.append(':').append(((ModeMenuResourceBundle)b).getName());
            }
            orderString.append(',');
        }
        return orderString.toString();
    }

    @SuppressWarnings("unchecked")
    private synchronized String getCameraFrontShootingModeOrder(OCR cameraActivity, HashSet<Integer> allowedItems) {
        StringBuilder orderString = new StringBuilder();
        ArrayList<ModeMenuResourceBundle> modes = new ArrayList<ModeMenuResourceBundle>();
        for (int i = 0; i < mExternalModes.size(); i++) {
            int commandId = mExternalModes.keyAt(i);
            HashMap<String, PlugInShootingModesStorage.PlugInShootingMode> map = mExternalModes.get(commandId);
            if (allowedItems.contains(commandId) && map != null) {
                for (PlugInShootingModesStorage.PlugInShootingMode mode : map.values()) {
                    ModeMenuResourceBundle bundle = new ModeMenuResourceBundle(000, 00, 00, commandId, 00, 00);
                    bundle.setName(mode.activityName);
                    bundle.setOrder(mode.frontOrder);
                    bundle.setId(mode.id);
                    modes.add(bundle);
                }
            }
        }

        Collections.sort(modes, new ModeMenuResourceBundle.Comparator());
        for (ModeMenuResourceBundle b : modes) {
            orderString.append(((ModeMenuResourceBundle)b).getCommandId());
            orderString.append(':').append(b.getId());
            if (((ModeMenuResourceBundle)b).getName() != null) {
                orderString.append(':').append(((ModeMenuResourceBundle)b).getName());
            }
            orderString.append(',');
        }
        return orderString.toString();
    }

    /**
     * Collects the numeric ids of every mode under each command id in modeList, in the set's
     * iteration order, skipping command 301, the key under which addDefaultMode stores the Doc
     * mode.
     */
    public ArrayList<Integer> getBaseColumnIds(HashSet<Integer> modeList) {
        ArrayList<Integer> modeIds = new ArrayList<Integer>();
        Iterator<Integer> iter = modeList.iterator();
        while (iter.hasNext()) {
            Integer commandId = iter.next();
            if (commandId.equals(301)) {
                continue;
            } else {
                HashMap<String, PlugInShootingModesStorage.PlugInShootingMode> map = mExternalModes.get(commandId);
                if (modeList.contains(commandId) && map != null) {
                    for (PlugInShootingModesStorage.PlugInShootingMode mode : map.values()) {
                        modeIds.add(mode.id);
                    }
                }
            }
        }
        return modeIds;
    }

    /**
     * Registers the built-in modes under commands 301, 302, 303 and 305, plus 304 when the
     * dictionary feature is on. Each gets id 0, version 0.0, an empty library directory, camera
     * type BOTH and order -1.
     */
    private synchronized void addDefaultMode(Context context) {
        PlugInShootingMode docMode = new PlugInShootingMode(0,
                                            "com.sec.android.app.ocr4",
                                            "com.sec.android.app.ocr4.Doc",
                                            context.getString(R.string.SM_DOC),
                                            context.getString(R.string.SM_DOC_description),
                                            R.drawable.ocr_reader_mode_ic_document,
                                            R.drawable.ocr_reader_mode_ic_document_selected,
                                            0, 0,
                                            "",
                                            "both",
                                            -1,
                                            -1);

        HashMap<String, PlugInShootingMode> map = new HashMap<String, PlugInShootingMode>();
        map.put("com.sec.android.app.ocr4.Doc", docMode);
        // append is cheapest when keys grow, and this run of keys stays ascending except for 304,
        // which SparseArray still places in sorted position.
        mExternalModes.append(301, map);

        PlugInShootingMode qrcodeMode = new PlugInShootingMode(0,
                                            "com.sec.android.app.ocr4",
                                            "com.sec.android.app.ocr4.QRCode",
                                            context.getString(R.string.SM_QRCODE),
                                            context.getString(R.string.SM_QRCODE_description),
                                            R.drawable.ocr_reader_mode_ic_code,
                                            R.drawable.ocr_reader_mode_ic_code_selected,
                                            0, 0,
                                            "",
                                            "both",
                                            -1,
                                            -1);

        HashMap<String, PlugInShootingMode> qrcodeMap = new HashMap<String, PlugInShootingMode>();
        qrcodeMap.put("com.sec.android.app.ocr4.QRCode", qrcodeMode);
        mExternalModes.append(302, qrcodeMap);

        PlugInShootingMode textMode = new PlugInShootingMode(0,
                                            "com.sec.android.app.ocr4",
                                            "com.sec.android.app.ocr4.Text",
                                            context.getString(R.string.SM_TEXT),
                                            context.getString(R.string.SM_TEXT_description),
                                            R.drawable.ocr_reader_mode_ic_text,
                                            R.drawable.ocr_reader_mode_ic_text_selected,
                                            0, 0,
                                            "",
                                            "both",
                                            -1,
                                            -1);

        HashMap<String, PlugInShootingMode> textMap = new HashMap<String, PlugInShootingMode>();
        textMap.put("com.sec.android.app.ocr4.Text", textMode);
        mExternalModes.append(303, textMap);

        PlugInShootingMode colorpatternMode = new PlugInShootingMode(0,
                                            "com.sec.android.app.ocr4",
                                            "com.sec.android.app.ocr4.ColorPattern",
                                            context.getString(R.string.SM_COLORPATTERN),
                                            context.getString(R.string.SM_COLORPATTERN_guide_text),
                                            R.drawable.ocr_reader_mode_ic_colour_pattern,
                                            R.drawable.ocr_reader_mode_ic_colour_pattern,
                                            0, 0,
                                            "",
                                            "both",
                                            -1,
                                            -1);

        HashMap<String, PlugInShootingMode> colorpatternMap = new HashMap<String, PlugInShootingMode>();
        colorpatternMap.put("com.sec.android.app.ocr4.ColorPattern", colorpatternMode);
        mExternalModes.append(305, colorpatternMap);

        // The dictionary mode is added only when this feature flag is set.
        if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY == true) {
            //feature is enabled
            PlugInShootingMode dictionaryMode = new PlugInShootingMode(0,
                    "com.sec.android.app.ocr4",
                    "com.sec.android.app.ocr4.Dictionary",
                    context.getString(R.string.SM_DICTIONARY),
                    context.getString(R.string.SM_DICTIONARY_guide_text),
                    R.drawable.ocr_reader_mode_ic_dictionary,
                    R.drawable.ocr_reader_mode_ic_dictionary,
                    0, 0,
                    "",
                    "both",
                    -1,
                    -1);

            HashMap<String, PlugInShootingMode> dictionaryMap = new HashMap<String, PlugInShootingMode>();
            dictionaryMap.put("com.sec.android.app.ocr4.Dictionary", dictionaryMode);
            mExternalModes.append(304, dictionaryMap);
        }
    }
}
