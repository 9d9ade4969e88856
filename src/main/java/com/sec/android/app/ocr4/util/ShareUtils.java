/*
 * Builds share choosers for recognised text and for image or document files. Callers pass text,
 * file paths or both. Several share popups first check mLastTimeCallSharePopup so that repeated
 * taps open at most one popup. Text is joined into one EXTRA_TEXT string. Each file gets two URIs:
 * a FileContentProvider URI and a media-store URI from getShareUri/getMediaUri. A chooser is then
 * built from one explicit LabeledIntent per resolved activity, and isProviderUri decides which of
 * the two URIs each target receives.
 */
package com.sec.android.app.ocr4.util;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.sec.android.app.ocr4.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Share popup helpers.
 */
public class ShareUtils {
    protected static final String TAG = "ShareUtils";
    private static final String EXTRA_CHOOSER_DROPLIST = "extra_chooser_droplist";
    /**
     * Written into the "name" column of rows that getMediaUri inserts, which tags them as rows
     * created for sharing.
     */
    private static final String SHARE_TAG = ".ocr@share";
    public static final String GMAIL_PKG_STR = "com.google.android.gm";
    public static enum FILE_STATE {
        FILE_ONLY, TEXT_IMAGE_ONLY, MIXED
    }
    /**
     * Shared by four popup methods (not showShareTextPopup); it holds the wall-clock millis of the
     * last call, accepted or not, and 0 means no call yet.
     */
    public static long mLastTimeCallSharePopup = 0;
    /**
     * whether cp uri use or not
     * @param strPackageName
     * @return true:use false:not use
     */
    private static boolean isProviderUri(String strPackageName) {
        // A substring match, so any package name containing GMAIL_PKG_STR is served the
        // FileContentProvider URI instead of the media-store URI; a null package gives false.
        return strPackageName != null && strPackageName.contains(GMAIL_PKG_STR);
    }
    /**
     * Make Temp shareTempImage.jpg file under OCR file path for share provider
     * @param strImagePath
     */
    public static File makeImageForSharing(Context context, String strImagePath) {
        File destFile;
        // The temp directory is made world-readable and world-executable when first created, so
        // other apps can reach the copied file through its path.
        File tempFile = new File(FileUtils.getOCRTempFilePath(context));
        if(!tempFile.exists()) {
            tempFile.mkdirs();
            tempFile.setReadable(true, false);
            tempFile.setExecutable(true, false);
        }
        // The name is fixed, so every call replaces the previous shared copy, and a second share
        // overwrites a file a receiving app may still be reading.
        destFile = new File(FileUtils.getOCRTempFilePath(context)+"/shareTempImage.jpg");
        try {
            // The old copy is deleted before copying so the new file starts fresh rather than
            // being merged with leftover content.
            FileUtils.deleteFiles(new File(FileUtils.getOCRTempFilePath(context)+"/shareTempImage.jpg"));
            FileUtils.copyFile(new File(strImagePath), destFile);
            destFile.setReadable(true,false);
        }catch(IOException e1) {
            e1.printStackTrace();
            // Callers must handle null: any IOException from delete or copy abandons the share
            // copy.
            return null;
        }
        return destFile;
    }
    /**
     * Popup to share text
     * @param context
     * @param strSharedContent : text to share
     */
    public static void showShareTextPopup(Context context, String strSharedContent) {
        // Has no debounce and no MIME juggling: it sends a plain-text chooser and does nothing
        // when context is null.
        Log.v(TAG, "showShareAllPopup");
        if(context != null) {
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            textIntent.addCategory(Intent.CATEGORY_DEFAULT);
            textIntent.putExtra(Intent.EXTRA_TEXT, strSharedContent);
            try {
                context.startActivity(Intent.createChooser(textIntent, context.getString(R.string.share)));
            } catch (android.content.ActivityNotFoundException ex) {
                Log.e(TAG, "Activity not found : "+ex);
            }
        }
    }
    /**
     * Popup to share string text and image file
     * @param context
     * @param strSharedContents : text to share
     * @param listFilePath: file path to share
     */
    public static void showShareAllPopup(FILE_STATE fileState,
                                         Context context,
                                         ArrayList<String> strSharedContents,
                                         ArrayList<String> listFilePath) {
        Log.v(TAG, "showShareAllPopup(multi)");
        // Debounce: a call within 1000 ms of the previous one is dropped, but the stamp is still
        // refreshed. With calls at t=0, 800, 1600 and 2700 ms, only 0 and 2700 open a popup,
        // because 1600 is 800 ms after the dropped call at 800.
        long lCurtime = System.currentTimeMillis();
        String strTextToShare = "";
        if(mLastTimeCallSharePopup != 0 &&
                lCurtime-mLastTimeCallSharePopup <= 1000L) {
            mLastTimeCallSharePopup = lCurtime;
            return;
        } else {
            mLastTimeCallSharePopup = lCurtime;
        }
        // Both lists must be non-null, even though either may be empty.
        if(context != null && strSharedContents != null && listFilePath != null) {
            boolean bIsFirst = true;
            // Null entries are skipped and the rest are joined by a blank line, so ["a", null,
            // "b"] becomes "a\n\nb".
            for(int i = 0; i < strSharedContents.size(); i++) {
                String strTemp = strSharedContents.get(i);
                if(strTemp != null) {
                    if(bIsFirst) {
                        strTextToShare+=strTemp;
                        bIsFirst = false;
                    } else {
                        strTextToShare+="\n\n"+strTemp;
                    }
                }
            }
            // Both lists get one entry per existing file in the same order, so they always have
            // equal sizes; missing files and null paths are left out.
            ArrayList<Uri> sharableUriListForProvider = new ArrayList<Uri>();
            ArrayList<Uri> sharableUriListMedia = null;// mediastore uri list
            sharableUriListMedia = new ArrayList<Uri>();
            for(int i = 0; i < listFilePath.size(); i++) {
                String strTemp = listFilePath.get(i);
                if(strTemp != null) {
                    File tempFile = new File(strTemp);
                    if(tempFile != null && tempFile.exists()) {
                        tempFile.setReadable(true, false);
                        sharableUriListForProvider.add(Uri.parse("content://com.sec.android.app.ocr4.FileContentProvider/" + tempFile.getPath()));
                        // getShareUri scans the file into the media store, or inserts it there,
                        // which can be slow because it runs a query and possibly an insert per
                        // file.
                        sharableUriListMedia.add(getShareUri(context, tempFile.getPath())); //media uri list
                    }
                }
            }
            // Nothing is shown when there is neither text nor any existing file.
            if(strTextToShare.length() == 0 && sharableUriListMedia.size() == 0) {
                Log.d(TAG, "showShareAllPopup : no data to share");
                return;
            }
            Intent imageIntent = new Intent();
            // With no usable files the popup falls back to a plain text share.
            if(sharableUriListMedia.size() == 0) {
                imageIntent.setAction(Intent.ACTION_SEND);
                imageIntent.setType("text/plain");
                imageIntent.putExtra(Intent.EXTRA_TEXT, strTextToShare);
                try {
                    context.startActivity(Intent.createChooser(imageIntent, context.getString(R.string.share)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "Activity not found : "+ex);
                }
            } else {
                // The combined type is set before querying so the resolver matches activities that
                // accept any of these kinds.
                imageIntent.setType("image/*;text/plain;application/*");
                imageIntent.putExtra(Intent.EXTRA_TEXT, strTextToShare);
                // The action is chosen from the media list size so the query matches single- or
                // multi-item receivers; each cloned target gets its action reset below anyway.
                if(sharableUriListMedia != null && sharableUriListMedia.size() > 1) {
                    imageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                } else {
                    imageIntent.setAction(Intent.ACTION_SEND);
                }
                PackageManager pm = context.getPackageManager();
                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                List<ResolveInfo> resInfo = pm.queryIntentActivities(imageIntent, 0);
                // The explicit per-target chooser is built only when at least two activities
                // resolve; one or zero only logs an error and shows nothing.
                if(resInfo != null && resInfo.size() > 1) {
                    for (int i = 0; i < resInfo.size(); i++) {
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;
                        Log.v(TAG, "showSharePopup : choose["+i+"]"+packageName);
                        // Each target gets its own copy so the per-target component, action and
                        // stream extra do not leak between entries.
                        Intent newImageIntent = (Intent)imageIntent.clone();
                        newImageIntent.setComponent(new ComponentName(
                                packageName, ri.activityInfo.name));
                        List<Uri> uriList;
                        if(isProviderUri(packageName)) { // check provider uri
                            uriList = sharableUriListForProvider;
                        } else { // mediastore uri
                            uriList = sharableUriListMedia;
                        }
                        // A list of more than one URI is sent with SEND_MULTIPLE and an array-list
                        // extra; exactly one URI is sent as a single EXTRA_STREAM; an empty list
                        // drops the target.
                        if(uriList.size() > 1) {
                            newImageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            newImageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uriList);
                        } else if(uriList.size() == 1) {
                            newImageIntent.setAction(Intent.ACTION_SEND);
                            newImageIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
                        } else {
                            Log.e(TAG, "showShareAllPopup() : no uri in uriList");
                            continue;
                        }
                        intentList.add(new LabeledIntent(newImageIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                    // The last labelled intent becomes the chooser's main target and is removed
                    // from the list, so it is not offered twice through EXTRA_INITIAL_INTENTS.
                    Intent chooserIntent = Intent.createChooser(
                            intentList.remove(intentList.size() - 1), context.getString(R.string.share));
                    chooserIntent.setAction(Intent.ACTION_CHOOSER);
                    // The remaining per-app intents appear as extra chooser entries, each already
                    // bound to its component and URI form.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                    try {
                        context.startActivity(chooserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    Log.e(TAG, "showShareAllPopup() : ResolveInfo is null");
                }
            }
        }
    }
    /**
     * Popup to share string text or files
     * @param context
     * @param strSharedContents : text to share
     * @param listFilePath: file path to share
     */
    public static void showSharePopup(FILE_STATE fileState,
                                      Context context,
                                      ArrayList<String> strSharedContents,
                                      ArrayList<String> listFilePath) {
        Log.v(TAG, "showSharePopup(multi)");
        long lCurtime = System.currentTimeMillis();
        String strTextToShare = "";
        if(mLastTimeCallSharePopup != 0 &&
                lCurtime-mLastTimeCallSharePopup <= 1000L) {
            mLastTimeCallSharePopup = lCurtime;
            return;
        } else {
            mLastTimeCallSharePopup = lCurtime;
        }
        // Unlike showShareAllPopup(multi), one non-null list is enough here.
        if(context != null && (strSharedContents != null || listFilePath != null)) {
            Intent textIntent = new Intent();
            // Text takes precedence: when strSharedContents is non-null only text is shared and
            // listFilePath is ignored entirely.
            if (strSharedContents != null) {
                boolean bIsFirst = true;
                for (int i = 0; i < strSharedContents.size(); i++) {
                    String strTemp = strSharedContents.get(i);
                    if (strTemp != null) {
                        if (bIsFirst) {
                            strTextToShare += strTemp;
                            bIsFirst = false;
                        } else {
                            strTextToShare += "\n\n" + strTemp;
                        }
                    }
                }
                // A non-null list with only null or empty entries shows nothing.
                if (strTextToShare.length() == 0) {
                    Log.d(TAG, "showSharePopup() : no text in shareText");
                    return;
                }
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.addCategory(Intent.CATEGORY_DEFAULT);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, strTextToShare);
                try {
                    context.startActivity(Intent.createChooser(textIntent, context.getString(R.string.share)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "Activity not found : "+ex);
                }
            } else if(listFilePath != null) {
                ArrayList<Uri> sharableUriListForProvider = new ArrayList<Uri>();
                ArrayList<Uri> sharableUriListMedia = null;// mediastore uri list
                // Counts paths whose string contains ".jpg" or ".JPG" anywhere; null and missing
                // files are in listFilePath.size() but not in the count.
                int mCountJPG = 0;
                sharableUriListMedia = new ArrayList<Uri>();
                for (int i = 0; i < listFilePath.size(); i++) {
                    String strTemp = listFilePath.get(i);
                    if (strTemp != null) {
                        if(strTemp.contains(".JPG") || strTemp.contains(".jpg")) {
                            mCountJPG++;
                        }
                        File tempFile = new File(strTemp);
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.setReadable(true, false);
                            sharableUriListForProvider.add(Uri.parse("content://com.sec.android.app.ocr4.FileContentProvider/" + tempFile.getPath()));
                            sharableUriListMedia.add(getShareUri(context, tempFile.getPath()));
                        }
                    }
                }
                if(fileState == FILE_STATE.TEXT_IMAGE_ONLY || (fileState == FILE_STATE.FILE_ONLY && mCountJPG == listFilePath.size())) {
                    textIntent.setType("image/*");
                } else if(fileState == FILE_STATE.FILE_ONLY && mCountJPG == 0) {
                    textIntent.setType("application/*");
                } else {
                    textIntent.setType("image/*;application/*");
                }
                textIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Returns when none of the paths exist, after the type has already been chosen.
                if (sharableUriListMedia.size() == 0) {
                    Log.e(TAG, "showSharePopup() : no uri in uriList");
                    return;
                }
                // The action set here is copied into every clone below, so it fixes the action
                // each target receives.
                if(sharableUriListMedia != null && sharableUriListMedia.size() > 1) {
                    textIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                } else {
                    textIntent.setAction(Intent.ACTION_SEND);
                }
                PackageManager pm = context.getPackageManager();
                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                List<ResolveInfo> resInfo = pm.queryIntentActivities(textIntent, 0);

                // As in showShareAllPopup(multi), fewer than two resolved activities means no
                // chooser is shown.
                if(resInfo != null && resInfo.size() > 1) {
                    for (int i = 0; i < resInfo.size(); i++) {
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;
                        Log.v(TAG, "showSharePopup : choose["+i+"]"+packageName);
                        Intent newTextIntent = (Intent)textIntent.clone();
                        newTextIntent.setComponent(new ComponentName(
                                packageName, ri.activityInfo.name));
                        List<Uri> uriList;
                        // The provider list and the media list have the same size, so the choice
                        // only changes the URI form, not the number of streams.
                        if(isProviderUri(packageName)) { // check provider uri
                            uriList = sharableUriListForProvider;
                        } else { // mediastore uri
                            uriList = sharableUriListMedia;
                        }
                        if(uriList.size() > 1) {
                            textIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            newTextIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uriList);
                        } else if(uriList.size() == 1) {
                            textIntent.setAction(Intent.ACTION_SEND);
                            newTextIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
                        } else {
                            Log.e(TAG, "showSharePopup() : no uri in uriList");
                            continue;
                        }
                        intentList.add(new LabeledIntent(newTextIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                    // The main target is taken from the end of the list and the rest become
                    // initial intents, the same layout as in showShareAllPopup(multi).
                    Intent chooserIntent = Intent.createChooser(
                            intentList.remove(intentList.size() - 1), context.getString(R.string.share));
                    chooserIntent.setAction(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                    try {
                        context.startActivity(chooserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    Log.e(TAG, "showSharePopup() : ResolveInfo is null");
                }
            }
        }
    }
    /**
     * Popup to share string text and image file
     * @param context
     * @param strSharedContent : text to share
     * @param strFilePath: file path to share
     */
    public static void showShareAllPopup(Context context, String strSharedContent, String strFilePath) {
        // A single-file variant: text and image are sent together, and each target receives one
        // EXTRA_STREAM URI.
        Log.v(TAG, "showShareAllPopup(single)");
        long lCurtime = System.currentTimeMillis();
        if(mLastTimeCallSharePopup != 0 &&
                lCurtime-mLastTimeCallSharePopup <= 1000L) {
            mLastTimeCallSharePopup = lCurtime;
            return;
        } else {
            mLastTimeCallSharePopup = lCurtime;
        }
        // Both text and path are required; with either one null the call does nothing, yet the
        // debounce stamp has already been updated.
        if(context != null && strSharedContent != null && strFilePath != null) {
            File tempFile = null;
            if (strFilePath != null) {
                tempFile = new File(strFilePath);
                if (tempFile != null && tempFile.exists()) {
                    // Read permission is widened only when the file exists, but the URIs below are
                    // built whether or not it exists.
                    tempFile.setReadable(true, false);
                }
            }
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.putExtra(Intent.EXTRA_TEXT, strSharedContent);
            // The combined type is used both for the resolver query and, through cloning, for
            // every target intent.
            textIntent.setType("image/*;text/plain");
            if(tempFile != null) {
                if(tempFile != null) {
                    Uri sharableUriForProvider = Uri.parse("content://com.sec.android.app.ocr4.FileContentProvider/" + tempFile.getPath());
                    // The media-store URI is resolved once, before the loop, and shared by every
                    // non-provider target.
                    Uri sharableUriForMedia = getShareUri(context, strFilePath);
                    PackageManager pm = context.getPackageManager();
                    List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(textIntent, 0);
                    // The chooser needs at least two resolved activities; otherwise only an error
                    // is logged.
                    if (resInfo != null && resInfo.size() > 1) {
                        for (int i = 0; i < resInfo.size(); i++) {
                            ResolveInfo ri = resInfo.get(i);
                            String packageName = ri.activityInfo.packageName;
                            Log.v(TAG, "showShareAllPopup : choose[" + i + "]" + packageName);
                            Intent newTextIntent = (Intent) textIntent.clone();
                            newTextIntent.setComponent(new ComponentName(
                                    packageName, ri.activityInfo.name));
                            Uri uri;
                            if (isProviderUri(packageName)) { // check provider uri
                                uri = sharableUriForProvider;
                            } else { // mediastore uri
                                uri = sharableUriForMedia;
                            }
                            // The action stays SEND for every target because only one file is
                            // shared.
                            newTextIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            intentList.add(new LabeledIntent(newTextIntent, packageName, ri.loadLabel(pm), ri.icon));
                        }
                        // The last entry becomes the primary chooser intent and the others are
                        // passed as EXTRA_INITIAL_INTENTS.
                        Intent chooserIntent = Intent.createChooser(
                                intentList.remove(intentList.size() - 1), context.getString(R.string.share));
                        chooserIntent.setAction(Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                        try {
                            context.startActivity(chooserIntent);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    } else {
                        Log.e(TAG, "showShareAllPopup:ResolveInfo is null");
                    }
                } else {
                    Log.e(TAG, "showShareAllPopup:File is null");
                }
            } else {
                try {
                    context.startActivity(Intent.createChooser(textIntent, context.getString(R.string.share)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "showShareAllPopup:Activity not found : "+ex);
                }
            }
        }
    }
    /**
     * get uri of inserted image. use DB Files table
     * @param context
     * @param strFilePath
     * @return uri of inserted image, or the file's FileContentProvider uri when the media store has no row for it
     */
    private static Uri getShareUri(Context context,
                                   String strFilePath) {
        // Looks the file up in the external Files table, with no MIME type, so the row is not
        // limited to images.
        Uri mediaUri = getMediaUri(context, MediaStore.Files.getContentUri("external"), strFilePath, null);
        // Falls back to the FileContentProvider URI when getMediaUri gives null, so callers never
        // get null from this helper.
        return mediaUri != null ? mediaUri : Uri.parse("content://com.sec.android.app.ocr4.FileContentProvider/" + strFilePath);
    }
    /**
     * MediaStore.getUri
     * @param mediaUri
     * @param filePath
     * @return uri of the image or video file
     */
    public static Uri getMediaUri(Context context, Uri mediaUri, String filePath, @Nullable String mimeType) {
        Log.d("ShareUtils", "getMediaUri, mimeType: " + mimeType);
        Uri selectedImageUri;
        // The scan request is broadcast first, but the query below runs at once and does not wait
        // for the scan, so a new file may still be missing from the table and be inserted instead.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(mediaUri)) {
        }
        // Matches on the exact _data path string; a path differing only in form, such as an extra
        // slash, will not match.
        Cursor mCursor = context.getContentResolver().query(mediaUri, null,
                "_data=? ", new String[]{filePath}, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The row's _ID is appended to the table URI given by the caller, for example
            // mediaUri/42 for id 42.
            selectedImageUri = Uri.withAppendedPath(mediaUri, "" + id);
        } else {
            // With no existing row, a new row is inserted with the path, SHARE_TAG in "name", and
            // a MIME type only when one was given.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            values.put("name", SHARE_TAG);
            if (!TextUtils.isEmpty(mimeType)) {
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            }
            try {
                selectedImageUri = context.getContentResolver().insert(mediaUri, values);
            } catch (IllegalArgumentException e) {
                // MediaStore refuses a given _data path from apps targeting API 34 and later
                Log.e(TAG, "getMediaUri, insert refused: " + e.getMessage());
                selectedImageUri = null;
            }
            // If the retry also finds nothing, selectedImageUri stays null and is returned as
            // null.
            if (selectedImageUri == null) {
                // insert failed, the row may already exist: look it up again
                Cursor retryCursor = context.getContentResolver().query(mediaUri, null,
                        "_data=? ", new String[]{filePath}, null);
                if (retryCursor != null && retryCursor.moveToFirst()) {
                    int id = retryCursor.getInt(retryCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    selectedImageUri = Uri.withAppendedPath(mediaUri, "" + id);
                }
                if (retryCursor != null && !retryCursor.isClosed()) {
                    retryCursor.close();
                }
                Log.d("ShareUtils", "getMediaUri, repeat ask uri: " + selectedImageUri);
            }
        }
        // Closes the first cursor; the retry cursor is closed separately inside its branch.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        // May be null, which getShareUri handles by falling back to the provider URI.
        return selectedImageUri;
    }
    /**
     * get drop package list for sharing image
     * @param context
     * @return list of package to drop for sharing image
     */
    private static ArrayList<String> getDropPackagesForShareImage(Context context) {
        return null;
    }
    /**
     * Popup to share string text and image file
     * @param context
     * @param strSharedContent : text to share
     * @param filepath: file path to share
     */
    public static void showSharePopup(Context context, String strSharedContent, String filepath) {
        // A single-file variant where text is optional: with a path it builds a per-app image
        // chooser, and without one it shares text only.
        Log.v(TAG, "showSharePopup(single)");
        long lCurtime = System.currentTimeMillis();
        if(mLastTimeCallSharePopup != 0 &&
                lCurtime-mLastTimeCallSharePopup <= 1000L) {
            mLastTimeCallSharePopup = lCurtime;
            return;
        } else {
            mLastTimeCallSharePopup = lCurtime;
        }
        // At least one of text or path must be non-null; EXTRA_TEXT is attached only when text is
        // present.
        if(context != null && (strSharedContent != null || filepath != null)) {
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            if(strSharedContent != null)
                textIntent.putExtra(Intent.EXTRA_TEXT, strSharedContent);
            if(filepath != null) {
                textIntent.setType("image/*");
                File homeworkFile = new File(filepath);
                if(homeworkFile != null) {
                    Uri sharableUriForProvider = Uri.parse("content://com.sec.android.app.ocr4.FileContentProvider/" + homeworkFile.getPath());
                    // Resolved once and given to every target except those whose package matches
                    // isProviderUri.
                    Uri sharableUriForMedia = getShareUri(context, filepath);
                    PackageManager pm = context.getPackageManager();
                    List<LabeledIntent> intentList = new ArrayList<>();
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(textIntent, 0);
                    ArrayList<String> dropPackages = getDropPackagesForShareImage(context);
                    if(resInfo != null && resInfo.size() > 1) {
                        for (int i = 0; i < resInfo.size(); i++) {
                            ResolveInfo ri = resInfo.get(i);
                            String packageName = ri.activityInfo.packageName;
                            Log.v(TAG, "showSharePopup : choose["+i+"]"+packageName);
                            // Packages in the drop list are left out of the chooser before an
                            // intent is built for them.
                            if(dropPackages != null && dropPackages.contains(packageName)) {
                                Log.d(TAG, "showSharePopup : "+packageName+" => drop");
                                continue;
                            }
                            Intent newTextIntent = (Intent) textIntent.clone();
                            newTextIntent.setComponent(new ComponentName(
                                    packageName, ri.activityInfo.name));
                            Uri uri;
                            if(isProviderUri(packageName)) { // check provider uri
                                uri = sharableUriForProvider;
                            } else { // mediastore uri
                                uri = sharableUriForMedia;
                            }
                            newTextIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            intentList.add(new LabeledIntent(newTextIntent, packageName,
                                    ri.loadLabel(pm), ri.icon));
                        }
                        // As in the other variants, the last entry is the main chooser target and
                        // the others are initial intents.
                        Intent chooserIntent = Intent.createChooser(
                                intentList.remove(intentList.size() - 1), context.getString(R.string.share));
                        chooserIntent.setAction(Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                        try {
                            context.startActivity(chooserIntent);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    } else {
                        Log.e(TAG, "showSharePopup:ResolveInfo is null");
                    }
                } else {
                    Log.e(TAG, "showSharePopup:File is null");
                }
            }
            else {
                // Text-only path: the type is set only here, so it does not affect the image
                // branch.
                textIntent.setType("text/plain");
                try {
                    context.startActivity(Intent.createChooser(textIntent, context.getString(R.string.share)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Log.e(TAG, "Activity not found : "+ex);
                }
            }
        }
    }
}
