/*
 * Answers a WebView file-input request by starting, from a Fragment, either a chooser or a single
 * capture activity, and then hands the chosen URI back to the WebView callback. show maps each
 * accept type to a capture intent (image, video or audio), kept in a TreeMap keyed by type. It
 * then wraps these around an ACTION_GET_CONTENT chooser, or launches a lone capture intent
 * directly. The host must pass results to handleActivityResult, which, like cancel, delivers a
 * value and clears the callback. mCameraPhotoPath, set by the image creator, lets a camera result
 * that carries no Intent be reported as the file the photo went to.
 */
package com.samsung.android.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class FileChooser {

    /**
     * Passed to startActivityForResult and compared in handleActivityResult to recognise the
     * reply.
     */
    public static final int ACTIVITY_REQUEST_INPUT_FILE = 1;

    private static final String TAG = "FileChooser";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_AUDIO = "audio";
    private static final String IMAGE_FILE_EXT = ".jpg";

    private static final String TYPE_ALL = "*/*";

    private Fragment mFragment;
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebChromeClient.FileChooserParams mFileChooserParams;

    private String mCameraPhotoPath;

    private interface MediaCaptureIntentCreator {
        Intent createIntent();
    }

    private static final int TYPE_KEY_IMAGE = 0;
    private static final int TYPE_KEY_VIDEO = 1;
    private static final int TYPE_KEY_AUDIO = 2;
    private static final int TYPE_COUNT = 3;

    /**
     * Array positions 0, 1 and 2 must stay image, video and audio to match the TYPE_KEY constants
     * and TYPE_COUNT.
     */
    private MediaCaptureIntentCreator mMediaCaptureIntentCreators[] = new MediaCaptureIntentCreator[] {
        new MediaCaptureIntentCreator() {
            @Override
            public Intent createIntent() {
                if (mFragment == null) {
                    Log.e(TAG, "mFragment null in MediaCaptureIntentCreator.createIntent() for Image");
                    return null;
                }
                Intent ret = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When no activity can handle image capture, the bare intent is returned with no
                // output file.
                if (ret.resolveActivity(mFragment.getActivity().getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        ret.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException e) {
                            Log.e(TAG, "Unable to create Image File", e);
                    }

                    if (photoFile != null) {
                        // The "file:" prefix lets handleActivityResult turn this path back into a
                        // file Uri with Uri.parse.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        ret.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // Null means no image capture option; callers skip null intents.
                        return null;
                    }
                }
                return ret;
            }
        },
        new MediaCaptureIntentCreator() {
            @Override
            public Intent createIntent() {
                return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            }
        },
        new MediaCaptureIntentCreator() {
            @Override
            public Intent createIntent() {
                return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            }
        },
    };

    public FileChooser(Fragment fragment, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        mFragment = fragment;
        mFilePathCallback = filePathCallback;
        mFileChooserParams = fileChooserParams;
    }

    public void show() {
        TreeMap<Integer, Intent> intentTable = new TreeMap<Integer, Intent>();

        String[] acceptTypes = mFileChooserParams.getAcceptTypes();
        // An empty accept list is treated like a wildcard.
        boolean acceptAll = acceptTypes.length == 0;
        boolean unknownAcceptTypeFound = false;
        String acceptTypesString = null;
        Intent intent = null;
        for (int i = 0; i < acceptTypes.length; ++i) {
            acceptTypesString = acceptTypes[i].toLowerCase();

            // A wildcard ends the scan; the loop below then adds every capture type.
            if (acceptTypesString.startsWith("*")) {
                acceptAll = true;
                break;
            }

            int typeKey = -1;
            if (acceptTypesString.startsWith(TYPE_IMAGE)) {
                typeKey = TYPE_KEY_IMAGE;
            } else if (acceptTypesString.startsWith(TYPE_VIDEO)) {
                typeKey = TYPE_KEY_VIDEO;
            } else if (acceptTypesString.startsWith(TYPE_AUDIO)) {
                typeKey = TYPE_KEY_AUDIO;
            } else {
                Log.e(TAG, "Unknown mime type: " + acceptTypesString);
                unknownAcceptTypeFound = true;
                // One unrecognised type ends the scan and widens the request to all types.
                break;
            }
            intent = mMediaCaptureIntentCreators[typeKey].createIntent();
            if (intent != null) {
                intentTable.put(typeKey, intent);
            }
        }

        if (unknownAcceptTypeFound || acceptAll) {
            acceptTypesString = TYPE_ALL;
            for (int i=0; i < TYPE_COUNT; ++i) {
                // Skips types already created in the scan, so no capture intent is built twice.
                if (!intentTable.containsKey(i)) {
                    intent = mMediaCaptureIntentCreators[i].createIntent();
                    if (intent != null) {
                        intentTable.put(i, intent);
                    }
                }
            }
        }
        int numExtraIntents = intentTable.size();

        Intent chooserIntent = null;
        // In the other branch, intent holds the return of the most recent createIntent call; when
        // that was null, nothing is launched.
        if (numExtraIntents > 1 || !mFileChooserParams.isCaptureEnabled()) {
            Intent[] extraIntents = intentTable.values().toArray(new Intent[numExtraIntents]);

            Intent intentGetContent = new Intent(Intent.ACTION_GET_CONTENT);
            intentGetContent.addCategory(Intent.CATEGORY_OPENABLE);
            intentGetContent.setType(acceptTypesString);

            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intentGetContent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }
        else // at most one capture intent and capture enabled
        {
            chooserIntent = intent;
        }

        if (chooserIntent != null) {
            mFragment.startActivityForResult(chooserIntent, ACTIVITY_REQUEST_INPUT_FILE);
        }
    }

    /**
     * Null tells the WebView that no file was chosen; clearing the callback keeps it from being
     * invoked a second time.
     */
    public void cancel() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    /**
     * Returns true when it consumed the result. Any result other than RESULT_OK is delivered as
     * null; an OK result with no Intent yields the recorded photo path.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;
        if (requestCode == ACTIVITY_REQUEST_INPUT_FILE && mFilePathCallback != null) {
            ret = true;
            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (mCameraPhotoPath != null) {
                        result = new Uri[] { Uri.parse(mCameraPhotoPath) };
                    }
                } else {
                    Uri uri = data.getData();
                    if (uri != null) {
                        result = new Uri[] { uri };
                    }
                }
            }
            mFilePathCallback.onReceiveValue(result);
            mFilePathCallback = null;
        }
        return ret;
    }

    private File createImageFile() throws IOException {
        // The timestamp has one-second resolution, so two photos taken within the same second map
        // to one file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        File imageFile = new File(storageDir, timeStamp + IMAGE_FILE_EXT);
        if (imageFile != null) {
            // createNewFile makes an empty file and returns false, without throwing, when the file
            // already exists.
            imageFile.createNewFile();
        }
        return imageFile;
    }
}
