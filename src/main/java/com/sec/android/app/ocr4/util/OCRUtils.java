/*
 * Static helpers for an OCR camera app. They copy engine and dictionary data from the APK assets
 * to device storage, keep MediaStore rows in step with saved images, and measure images. They also
 * answer small questions about installed packages, locale, connectivity and recognized text. The
 * class keeps no instance state; persistent state lives in default SharedPreferences (the engine
 * data version) and on disk. copyDatabase and copyOriginalDBFile share one pattern: list an assets
 * folder, check whether every listed file exists at the destination, and if one does not, rewrite
 * all of them. The MediaStore helpers find a row by its DATA path and then update, insert or
 * delete it by _ID.
 */
package com.sec.android.app.ocr4.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class OCRUtils {

    protected static final String TAG = "OCRUtils";
    /**
     * DEBUG only gates the per-file "exist" log lines in the two asset copy methods.
     */
    private static boolean DEBUG = false;
    private static final int MAX_DATA_NUMBER = 60;

    /**
     * Orientation codes are indices 0 to 3, not degrees: ORIENTATION_270 is 1 and ORIENTATION_90
     * is 3.
     */
    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_270 = 1;
    public static final int ORIENTATION_180 = 2;
    public static final int ORIENTATION_90 = 3;
    /**
     * Return values of checkNetworkConnectivity; NONE is 0, so a zero result means neither Wi-Fi
     * nor mobile is connected.
     */
    public static final int CONNECTIVITY_TYPE_NONE = 0;
    public static final int CONNECTIVITY_TYPE_MOBILE = 1;
    public static final int CONNECTIVITY_TYPE_WIFI = 2;

    public static final String SAMSUNGAPPS_PACKAGE = "com.sec.android.app.samsungapps";
    public static final String DOWN_SAMSUNGAPPS_OCRLIGHT_PAGE = "samsungapps://ProductDetail/com.sec.android.app.ocr4";
    public static final String DOWN_GOOGLEAPLAY_OCRFULLDB_PAGE = "market://details?id=com.sec.android.app.ocr4.dbinstaller";
    public static final String DOWN_SAMSUNGAPPS_OCRFULLDB_PAGE = "samsungapps://ProductDetail/com.sec.android.app.ocr4.dbinstaller";
    private static final String DOWN_SAMSUNGAPPS_DIC_LIST_PAGE = "http://download.partner.example/Trial/Pdic/Android/PhotoReaderAppsBanner/moredict.html";
    private static final String DOWN_GOOGLEAPPS_DIC_LIST_PAGE = "http://download.partner.example/Trial/Pdic/Android/PhotoReaderAppsBanner/moredict_google.html";

    public static final String SAMSUNG_TEXT = "VENDOR";
    public static final String SAMSUNG_URL = "http://www.vendor.example";
    public static final String SAMSUNG_FULL_TEXT = "VENDOR (www.vendor.example)";
    public static long mLastTimeCallSharePopup = 0;
    public static final String BCR_PACKAGE_NAME = "com.sec.android.app.bcocr";

    /**
     * Ten-entry lookup tables indexed by digit value (the character minus '0'); toArabicDigits
     * uses the first for lang "ar" and the second for lang "fa".
     */
    private static final char[] arabicNumberArray = { '\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665', '\u0666', '\u0667', '\u0668', '\u0669' };
    private static final char[] farsiNumberArray = { '\u0660', '\u0661', '\u0662', '\u0663', '\u06F4', '\u06F5', '\u06F6', '\u0667', '\u0668', '\u0669' };

    /**
     * Asks PackageManager for the info of SAMSUNGAPPS_PACKAGE. A NameNotFoundException is the
     * "absent" signal and is only logged. A null context returns false without any lookup.
     */
    public static boolean isSamsungAppsExist(Context context) {
        boolean retval = false;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(SAMSUNGAPPS_PACKAGE, 0);
                if (info != null) {
                    retval = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "SamsungApps is not exist. (" + e + ")");
            }
        }
        return retval;
    }

    /**
     * Opens this app's product page in the store app. When that store package is not installed, it
     * only logs. FLAG_ACTIVITY_NEW_TASK is set because the context may not be an Activity.
     */
    public static void onLaunchOCRLightDownload(Context context) {
        if (isSamsungAppsExist(context) == true) {
            Intent intent = null;
            Uri uri = Uri.parse(DOWN_SAMSUNGAPPS_OCRLIGHT_PAGE);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ane) {
                Log.e(TAG, "[OCR] Browser Activity not found");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                try {
                    context.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "[OCR] Browser Activity not found");
                }
            }
        } else {
            Log.e(TAG, "[OCR] SamsungApps Activity not found");
        }
    }

    /**
     * Returns true only when two things hold: the running SDK lies outside N..O (24 to 26), and it
     * differs from the value stored under "pref_ocr_checked_os_sdk_version" (0 when never stored).
     * For example, on SDK 29 with nothing stored, 0 != 29 gives true. On SDK 25 it returns false
     * without reading preferences. This method only reads that preference and never records the
     * checked version.
     */
    public static boolean needCheckAppUpdate(Context context) {

        boolean ret = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            Log.d(TAG, "needCheckAppUpdate : valid version:" + Build.VERSION_CODES.N
                    + "~" + Build.VERSION_CODES.O + ", current version: " + Build.VERSION.SDK_INT);
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
            int olderVersionCode = sf.getInt("pref_ocr_checked_os_sdk_version", 0);
            if (olderVersionCode != Build.VERSION.SDK_INT) {
                Log.d(TAG, "need to Check the version : " + olderVersionCode + ", " + Build.VERSION.SDK_INT);
                ret = true;
            }
        } else {
            Log.d(TAG, "needCheckAppUpdate : skip!!");
        }
        return ret;

    }

    /**
     * Returns the text between the last '/' and the last '.'. For "/sdcard/DCIM/photo.jpg", start
     * is 13, end is 18 and the result is "photo". A path with no '/' starts at 0. A path with no
     * '.', or whose last '.' sits before the last '/', makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getFileNameFromFilePath(String filePath) {

        int startidx = filePath.lastIndexOf('/') + 1;
        int endidx = filePath.lastIndexOf('.');

        String fileName = filePath.substring(startidx, endidx);
        Log.i(TAG, "original file name is : " + fileName);

        return fileName;
    }

    /**
     * This is for OCRDetailView's title.
     * Remove extension file name and return.
     *
     * @param fileName
     * @return
     */
    public static String removeFileExtension(String fileName) {
        // Only the last '.' counts, so "scan.page.jpg" gives "scan.page". A name without a dot is
        // returned unchanged, and ".jpg" becomes an empty string.
        String ret = fileName;
        int idxOfDot = fileName.lastIndexOf('.');
        if (idxOfDot == -1) {
            return ret;
        }
        ret = fileName.substring(0, idxOfDot);
        return ret;
    }

    /**
     * Inserts suffix just before the last '.', so "/a/img.jpg" with "_1" gives "/a/img_1.jpg".
     * With no '.', lastIndexOf returns -1 and substring throws. A path whose only dot is in a
     * directory name is split at that dot.
     */
    public static String addSuffixFromFilePath(String filePath, String suffix) {

        int idx = filePath.lastIndexOf('.');
        String fileName = filePath.substring(0, idx);
        String extension = filePath.substring(idx);

        String newFilePath = fileName + suffix + extension;
        Log.i(TAG, "new FilePath is : " + newFilePath);

        return newFilePath;
    }

    /**
     * Asks the media scanner to index the file through a broadcast and returns before any scanning
     * happens. The five-argument form also falls back to this one.
     */
    public static void addNewFileToDB(Context context, String filePath) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(filePath))));
    }

    /**
     * Inserts an image row directly with its path, orientation and dates, then announces the new
     * row with a NEW_PICTURE broadcast. date is in milliseconds: DATE_TAKEN keeps it as given,
     * while DATE_MODIFIED is stored in seconds, so 12345678 becomes 12345 by integer division.
     */
    public static void addNewFileToDB(Context context, String dstPath, ContentResolver cr, int orientation, long date) {
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATA, dstPath);
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, date / 1000);

        Uri newImageUri = null;
        try {
            newImageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (context != null) {
                // The broadcast is sent only when a context is present. If insert returned null,
                // it carries a null data URI.
                context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", newImageUri));
            }

        } catch (SQLiteFullException sqlEx) {
            // A full database is reported with a toast, which needs a non-null context; no row is
            // added.
            Log.e(TAG, "Not enough space in database");
            Toast.makeText(context, R.string.low_database_storage_view_text, Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            // MediaStore refuses a given _data path from apps targeting API 34 and later; the
            // media scanner then indexes the file.
            Log.e(TAG, "addNewFileToDB : insert refused : " + e.getMessage());
            addNewFileToDB(context, dstPath);
        }
    }

    /**
     * Builds a translation request URL. Newlines become tabs so multi-line OCR text stays one
     * query, the target language is the default locale's language code, and the text is
     * URL-encoded as UTF-8, which Java always supports.
     */
    public static String getTranslateURLString(String req) {
        req = req.replace("\n", "\t");
        String resLang = Locale.getDefault().getLanguage();
        String search_site = "http://translate.google.com/m/translate?sl=auto&tl=" + resLang + "&q=";

        String encoded_url = null;
        try {
            encoded_url = URLEncoder.encode(req, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException");
        }
        search_site += encoded_url;

        return search_site;
    }

    /**
     * Scans the installed package list and compares names case-insensitively, stopping at the
     * first match. A null context returns false. A null targetPackage throws NullPointerException
     * as soon as there is a package to compare.
     */
    public static boolean isPackageExist(Context context, String targetPackage) {
        boolean isExist = false;

        if (context != null) {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(8192);
            int size = packages.size();
            for (int lp = 0; lp < size; lp++) {
                PackageInfo tmpPackage = packages.get(lp);
                if (targetPackage.equalsIgnoreCase(tmpPackage.packageName)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Test mode is on through the build-time Feature flag, or when a file or folder named by
     * R.string.check_test_mode_folder_name exists at the external storage root, so creating that
     * path turns it on. A null context means off unless the flag is set.
     */
    public static boolean isOCRTestMode(Context context) {
        boolean isOCRTestMode = false;
        if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE) {
            isOCRTestMode = true;
        } else {
            if (context == null) {
                isOCRTestMode = false;
            } else {
                String saveDetectedTextFullPath = StorageUtils.getExternalStoragePath() + "/" + context.getString(R.string.check_test_mode_folder_name);
                File checkTestModeFile = new File(saveDetectedTextFullPath);
                isOCRTestMode = checkTestModeFile.exists();
            }
        }
        return isOCRTestMode;
    }

    /**
     * Copies the engine data files from the assets folder "IntsigOcrDB" into the directory named
     * by R.string.ocr_license_path. It returns false when the asset list cannot be read or is
     * empty, or when a copy throws IOException. It returns true when the files already exist at
     * the current version or all were copied.
     */
    public static boolean copyDatabase(Context context) {
        AssetManager assetManager;
        InputStream myInput = null;
        boolean copyData = false;
        FileOutputStream out = null;
        int copyFlag = 0;

        copyData = true;

        Log.i(TAG, "[ASSETS][copyDatabase()] START");

        assetManager = context.getResources().getAssets();
        boolean dbExist = true;
        boolean isFilepathUpdate = false;
        String[] listNames = null;
        int dbNum = 0;
        // This resource integer is the expected data version. It is compared with
        // "ocr_engine_db_version" in preferences to decide whether files already present are
        // stale.
        int ocrDbVersion = context.getResources().getInteger(R.integer.ocr_db_version);
        SharedPreferences mFilePreference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            listNames = assetManager.list("IntsigOcrDB");
            dbNum = listNames.length;
            Log.i(TAG, "[ASSETS] number of DB: " + dbNum);
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.w(TAG, "[ASSETS] Error: Can't get assets' db list!");
            copyData = false;
            return copyData;
        }

        if (dbNum == 0 || listNames == null) {
            Log.w(TAG, "[ASSETS] Error: Can't get assets' db list!");
            copyData = false;
            return copyData;
        }

        String[] filepath = new String[dbNum];
        for (int i = 0; i < dbNum; i++) {
            // The resource path is joined to each asset name with no separator, so its value must
            // end in '/'.
            filepath[i] = context.getResources().getString(R.string.ocr_license_path) + listNames[i];
            File fileList = new File(filepath[i]);

            // The check stops at the first missing file, and a single missing file causes all
            // files to be copied again.
            if (!fileList.exists()) {
                Log.i(TAG, "[ASSETS] '" + filepath[i] + "' doesn't exist!");
                dbExist = false;

                break;
            } else {
                if (DEBUG) {
                    Log.i(TAG, "[ASSETS] '" + filepath[i] + "' exist!");
                }
                dbExist = true;
            }
        }

        // The version is compared only when every file is present, and the preference is written
        // only on this version-triggered path. So after a first copy caused by missing files, the
        // stored version is still 0. On the next call all files exist, 0 differs from a nonzero
        // resource version, and everything is copied once more before the version is saved.
        if (dbExist) {
            int dbVersion = mFilePreference.getInt("ocr_engine_db_version", 0);
            if (ocrDbVersion != dbVersion) {
                isFilepathUpdate = true;
                Log.i(TAG, "[ASSETS]OCR DB version is changed");
            }
        }

        if ((!dbExist) || isFilepathUpdate) {
            try {
                String strpath = context.getResources().getString(R.string.ocr_license_path);
                File makeDir = new File(strpath);
                // mkdirs returns false when the directory already exists, so its result is only
                // logged, never checked.
                boolean mkDir = makeDir.mkdirs();
                Log.i(TAG, "[ASSETS] strpath: " + strpath);
                Log.i(TAG, "[ASSETS] mkdir: " + mkDir);

                for (int i = 0; i < dbNum; i++) {
                    myInput = assetManager.open("IntsigOcrDB/" + listNames[i]);

                    // Each asset is read into one buffer sized by available() and written out in a
                    // single write. createNewFile leaves an existing file in place, and
                    // FileOutputStream truncates it before writing.
                    long fileSize = myInput.available();
                    byte[] buffer = new byte[(int) fileSize];
                    myInput.read(buffer);
                    myInput.close();
                    File file = new File(strpath + listNames[i]);
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    out.write(buffer);
                    out.close();
                    copyFlag = 0;
                    Log.i(TAG, "[ASSETS] '" + listNames[i] + "' has been copied!, " + fileSize + " bytes");
                    // Nulling both streams after each file lets the finally block close only a
                    // stream left open by an exception.
                    myInput = null;
                    out = null;
                }

                Log.i(TAG, "[ASSETS] OCR DB Data have been copied!");
                if (isFilepathUpdate) {
                    SharedPreferences.Editor mFileEditor = mFilePreference.edit();
                    mFileEditor.putInt("ocr_engine_db_version", ocrDbVersion);
                    mFileEditor.commit();
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "[ASSETS] Error: Can't copy the data file(s)!");
                copyData = false;
                copyFlag = 1;
            } finally {
                try {
                    if (myInput != null) {
                        myInput.close();
                        myInput = null;
                    }
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            copyData = true;
            Log.i(TAG, "[ASSETS] OCR DB Data Exist!");
        }

        try {
            if (copyFlag == 1 && myInput != null) {
                myInput.close();
            }
            if (copyFlag == 1 && out != null) {
                out.close();
            }
        } catch (Exception e) {
        }

        return copyData;
    }

    /**
     *
     * copy the original dictionary DBs from assets to the device storage
     *
     * @param context
     * @return always true
     */

    public static boolean copyOriginDicDB(Context context) {

        // The eleven asset folder names, two of them nested under "mecabdb". Each is copied to the
        // same relative name under db_download_root plus dic_origindb_path, where mkdirs creates
        // the nested levels.
        boolean isCopyOriginDicDB = true;
        String OriginalDictDBFile[] = { "english", "french", "german", "hdic", "italian", "mecabdb/etc", "mecabdb/ipadic", "portuguese", "spanish", "russian",
                "chn_dict" };
        String DBpath;
        String strDBname;
        String strDBpath;

        // The result of copyOriginalDBFile is not looked at, so one failing folder does not stop
        // the others.
        for (int i = 0; i < OriginalDictDBFile.length; i++) {
            DBpath = "origindicDB/" + OriginalDictDBFile[i];
            strDBname = "origindicDB/" + OriginalDictDBFile[i] + "/";
            strDBpath = context.getResources().getString(R.string.db_download_root) + context.getResources().getString(R.string.dic_origindb_path) + OriginalDictDBFile[i]
                    + "/";
            copyOriginalDBFile(context, DBpath, strDBname, strDBpath);
        }
        return isCopyOriginDicDB;
    }

    /**
     *
     * copy destinated assest to Device
     *
     * @param context
     * @param slist listNames asset folder
     * @param sDBname assest folder
     * @param sDBpath destinate stroage path and create Folder
     * @return copy : success->true , fail->false
     */
    public static boolean copyOriginalDBFile(Context context, String slist, String sDBname, String sDBpath) {
        AssetManager assetManager;
        InputStream myInput = null;
        boolean copyData = false;
        FileOutputStream out = null;
        int dbNum = 0;
        boolean dbCheckEx = true;
        String[] listNames = null;

        Log.i(TAG, "[copyOriginDicDB()] START");
        assetManager = context.getResources().getAssets();

        try {
            listNames = assetManager.list(slist);
            dbNum = listNames.length;

            Log.i(TAG, "[ASSETS] number of DB: " + dbNum);
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.w(TAG, "[ASSETS] Error: Can't get assets' db list!");
            return false;
        }

        String[] filepath = new String[dbNum];
        // an empty asset list leaves dbCheckEx false, so the copy step runs
        dbCheckEx = false;
        // The loop leaves dbCheckEx true only if every listed file exists; it breaks at the first
        // missing one.
        for (int i = 0; i < dbNum; i++) {
            filepath[i] = sDBpath + listNames[i];
            File fileList = new File(filepath[i]);

            if (!fileList.exists()) {
                Log.i(TAG, "[ASSETS] '" + filepath[i] + "' doesn't exist!");
                dbCheckEx = false;

                break;
            } else {
                if (DEBUG) {
                    Log.i(TAG, "[ASSETS] '" + filepath[i] + "' exist!");
                }
                dbCheckEx = true;
            }
        }

        if (!dbCheckEx) {
            try {
                String strpath = new String(sDBpath);
                File makeDir = new File(strpath);
                boolean mkDir = makeDir.mkdirs();
                Log.i(TAG, "[ASSETS] strpath: " + strpath);
                Log.i(TAG, "[ASSETS] mkdir: " + mkDir);

                // Same whole-buffer copy as copyDatabase: each asset is read into a buffer sized
                // by available() and written over the destination file, which FileOutputStream
                // truncates first.
                for (int i = 0; i < dbNum; i++) {
                    myInput = assetManager.open(sDBname + listNames[i]);

                    long fileSize = myInput.available();
                    byte[] buffer = new byte[(int) fileSize];
                    myInput.read(buffer);
                    myInput.close();
                    File file = new File(strpath + listNames[i]);
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    out.write(buffer);
                    out.close();
                    Log.i(TAG, "[ASSETS] '" + listNames[i] + "' has been copied!, " + fileSize + " bytes");
                    myInput = null;
                    out = null;
                }
                Log.i(TAG, "[ASSETS] All Data have been copied!");
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "[ASSETS] Error: Can't copy the data file(s)!");
                copyData = false;
                return copyData;
            } finally {
                try {
                    if (myInput != null) {
                        myInput.close();
                        myInput = null;
                    }
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            Log.i(TAG, "[ASSETS] All Data Exist!");
        }
        copyData = true;
        return copyData;
    }

    /**
     * Looks up the image's MediaStore row by its file path and reads the width and height columns;
     * with no row, both stay 0. The verdict comes from SecMOCR.isSupported on those two numbers,
     * so a file MediaStore does not know is judged as 0 x 0.
     */
    public static Boolean checkImageSize(Context context, String path) {

        int imgWid = 0;
        int imgHig = 0;

        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[] { path },
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int widColumn = cursor.getColumnIndex("width");
                    imgWid = cursor.getInt(widColumn);

                    int heigColumn = cursor.getColumnIndex("height");
                    imgHig = cursor.getInt(heigColumn);
                    Log.i(TAG, "width and height : " + imgWid + " , " + imgHig);
                }
                cursor.close();
            }
        }
        Log.i(TAG, "check imagesize : " + imgWid + " x " + imgHig);

        return SecMOCR.isSupported(imgWid, imgHig) ? true : false;
    }

    /**
     * Writes the width into result[0] and the height into result[1]. It returns true whenever path
     * is non-null and result has at least two slots; otherwise it returns false and leaves result
     * untouched. MediaStore is asked first, and if either dimension there is 0, the file header is
     * decoded instead.
     */
    public static boolean getImageSize(Context context, String path, int[] result) {

        boolean isResultAvailable = false;

        if (path != null && result != null && result.length >= 2) {
            int imgWid = 0;
            int imgHig = 0;

            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int widColumn = cursor.getColumnIndex("width");
                        imgWid = cursor.getInt(widColumn);

                        int heigColumn = cursor.getColumnIndex("height");
                        imgHig = cursor.getInt(heigColumn);
                        Log.i(TAG, "width and height : " + imgWid + " , " + imgHig);
                    }
                    cursor.close();
                }
            }
            Log.i(TAG, "get imagesize : " + imgWid + " x " + imgHig);
            if (imgWid > 0 && imgHig > 0) {
                result[0] = imgWid;
                result[1] = imgHig;
            } else {
                // inJustDecodeBounds makes decodeFile read only the header and return no bitmap.
                // If the file cannot be decoded, outWidth and outHeight are -1; those values are
                // still written and the method still returns true.
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                o.inMutable = true;
                BitmapFactory.decodeFile(path, o);
                result[0] = o.outWidth;
                result[1] = o.outHeight;
                Log.e(TAG, "get imagesize : by BitmapFactory:" + result[0] + " x " + result[1]);
            }
            isResultAvailable = true;
        } else {
            Log.e(TAG, "get imagesize : Invalid param");
        }
        return isResultAvailable;
    }

    // Checks the size of an image given by its MediaStore Uri
    public static Boolean checkImageSize(Context context, Uri imageUri) {
        int imgWid = 0;
        int imgHig = 0;

        ContentResolver resolver = context.getContentResolver();

        if (resolver != null) {
            Cursor cursor = resolver.query(imageUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int widColumn = cursor.getColumnIndex("width");
                    int heigColumn = cursor.getColumnIndex("height");

                    if (widColumn != -1) {
                        imgWid = cursor.getInt(widColumn);
                    }

                    if (heigColumn != -1) {
                        imgHig = cursor.getInt(heigColumn);
                    }

                    Log.i(TAG, "width and height : " + imgWid + " , " + imgHig);
                }
                cursor.close();
            }
        }
        Log.i(TAG, "check imagesize : " + imgWid + " x " + imgHig);

        return SecMOCR.isSupported(imgWid, imgHig) ? true : false;
    }

    /**
     * Inserts or updates the MediaStore entry of the given image file.
     *
     * @param context
     * @param mediaUri
     * @param imageFile
     * @param orientationForPicture
     * @return
     */
    public static Uri insertOrUpdateMediaImage(Context context, Uri mediaUri, File imageFile, int orientationForPicture) {
        Uri ret = null;
        if (context == null) {
            return ret;
        }
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.MediaColumns.TITLE, imageFile.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.ORIENTATION, orientationForPicture);
        values.put(MediaStore.MediaColumns.DATA, imageFile.getPath());
        values.put(MediaStore.MediaColumns.SIZE, imageFile.length());

        String[] projection = new String[] {
            MediaStore.MediaColumns._ID
        };
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] {
            imageFile.getPath()
        };
        // Update
        Cursor cursor = null;

        try {
            // Find Uri by Path
            cursor = cr.query(mediaUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                // Index 0 is _ID because the projection holds only that column; only the first
                // matching row is updated.
                int columnIndex = 0;
                long id = cursor.getLong(columnIndex);
                // Update new info
                ret = ContentUris.withAppendedId(mediaUri, id);
                cr.update(ret, values, null, null);
            } else {
                ret = cr.insert(mediaUri, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Inserts or updates the MediaStore entry of the given image file.
     *
     * @param context
     * @param isInternal true for MediaStore.Images.Media.INTERNAL_CONTENT_URI, false for MediaStore.Images.Media.EXTERNAL_CONTENT_URI
     * @param imageFile
     * @param orientationForPicture
     * @return media URI of the image
     */
    // Use this method when Update MediaStore information
    public static Uri insertOrUpdateMediaImage(Context context, boolean isInternal, File imageFile, int orientationForPicture) {
        return insertOrUpdateMediaImage(context, isInternal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageFile, orientationForPicture);
    }

    // Use this method when delete MediaStore information
    public static void deleteInfoMediaImage(Context context, Uri mediaUri, File imageFile) {
        if (context == null) {
            return;
        }

        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[] {
            MediaStore.MediaColumns._ID
        };
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] {
            imageFile.getPath()
        };

        Cursor cursor = null;
        try {
            // Find Uri by Path
            cursor = cr.query(mediaUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                int columnIndex = 0;
                long id = cursor.getLong(columnIndex);
                try {
                    // Remove old info
                    cr.delete(mediaUri, MediaStore.MediaColumns._ID + "=?", new String[] {
                        String.valueOf(id)
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Chooses the internal or external images table by isInternal and delegates to the Uri form.
     */
    public static void deleteInfoMediaImage(Context context, boolean isInternal, File imageFile) {
        deleteInfoMediaImage(context, isInternal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageFile);
    }

    /**
     *
     * @param foundWordType[]
     * word types of the recognized words; types 11 to 15 are counted into nameTypeWordNumber<br/>
     * @return if nameTypeWordNumber is two or more -> true, if not -> false, if an error -> false
     */
    public static boolean isValidSavetoContact(int foundWordType[]) {

        // The loop stops at the second word whose type is between 11 and 15. For example, {3, 12,
        // 7, 14} returns true at index 3, while {12} and {20, 11} return false. Null or empty
        // input returns false.
        boolean ret = false;
        int nameTypeWordNumber = 0;

        if (foundWordType != null) {
            for (int data = 0; data < foundWordType.length; data++) {
                if (foundWordType[data] >= 11
                        && foundWordType[data] <= 15) {
                    if (++nameTypeWordNumber >= 2) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Wi-Fi wins when both networks are connected, and one of the three branches always replaces
     * the initial WIFI value. getNetworkInfo returns null for a type the device lacks, which the
     * null checks treat as not connected.
     */
    public static int checkNetworkConnectivity(Context context) {
        int connectivityType = CONNECTIVITY_TYPE_WIFI;
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi != null && wifi.isConnected()) {
            connectivityType = CONNECTIVITY_TYPE_WIFI;
        } else if (mobile != null && mobile.isConnected()) {
            connectivityType = CONNECTIVITY_TYPE_MOBILE;
        } else {
            connectivityType = CONNECTIVITY_TYPE_NONE;
        }

        return connectivityType;
    }

    /**
     * Creates "DCIM/S NameCard" under the external storage path when it is absent. mkdirs also
     * creates missing parents, and its result is not checked.
     */
    public static void checkAndMakeSNameCardFolder() {
        Log.i(TAG, "checkAndMakeSNameCardFolder");
        File saveMediaDir = new File((StorageUtils.getExternalStoragePath() + "/DCIM/S NameCard"));
        if (!saveMediaDir.exists()) {
            saveMediaDir.mkdirs();
        }
    }

    /**
     * Creates the directory returned by ImageEncodeUtils.getImageSavingDir when it is absent, with
     * its parents.
     */
    public static void checkAndMakeOCRFolder() {
        Log.i(TAG, "checkAndMakeOCRFolder");
        File saveMediaDir = new File(ImageEncodeUtils.getImageSavingDir());
        if (!saveMediaDir.exists()) {
            saveMediaDir.mkdirs();
        }
    }

    public static boolean isBCRExist() {
        return false;
    }

    /**
     * True when the text contains '@' or its percent-encoded form "%40", so both "a@b" and "a%40b"
     * count; null returns false.
     */
    public static boolean isUriNumber(String txt) {
        boolean ret = false;
        if (txt == null) {
            return ret;
        }
        if (txt.contains("@") || txt.contains("%40")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Uses the language of the resources' configuration locale, not Locale.getDefault(). Only "ar"
     * and "fa" give true, and a null context gives false.
     */
    public static boolean isArabic(Context context) {
        boolean ret = false;
        if (context != null) {
            String resLang = context.getResources().getConfiguration().locale.getLanguage();
            if ("ar".equals(resLang) || "fa".equals(resLang))
                ret = true;
            else
                ret = false;
        }
        return ret;
    }

    /**
     * Converts English numeric values to Arabic numeric values.
     *
     * @param eng
     *            : source string
     * @param lang
     *            : language code
     * @return Arabic numeric string value
     */
    public static String toArabicDigits(String eng, String lang) {
        // A null source returns null. A lang other than "ar" or "fa", null included, yields an
        // unchanged copy of eng.
        if (eng == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < eng.length(); i++) {
            // Only ASCII '0' to '9' fit the 10-entry tables; anything else, other digits included,
            // is copied as it is, so "12-34" with lang "ar" keeps its '-'.
            if (eng.charAt(i) < '0' || eng.charAt(i) > '9') {
                sb.append(eng.charAt(i));
                continue;
            }
            if ("ar".equals(lang)) {
                // Index is the digit minus '0'.
                sb.append(arabicNumberArray[eng.charAt(i) - '0']);
            } else if ("fa".equals(lang)) {
                sb.append(farsiNumberArray[eng.charAt(i) - '0']);
            } else {
                sb.append(eng.charAt(i));
            }
        }
        return sb.toString();
    }
}
