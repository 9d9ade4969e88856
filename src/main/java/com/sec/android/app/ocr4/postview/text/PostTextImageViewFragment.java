/*
 * Shows a captured image full screen with zoom and scroll, and lets the user copy the capture file
 * into the gallery as a new JPEG. onCreate fixes a save path from a date token and reads the image
 * path and orientation from the hosting PostViewActivity. onResume shows a bitmap from the
 * activity's image cache, or else decodes the file on an ImageLoadAsyncTask whose callback caches
 * and shows it. The action bar is rebuilt in onCreateOptionsMenu from the current button-disable
 * flag, so each change to that flag is followed by invalidateOptionsMenu. onDestroy releases the
 * cache entries, the bitmap and the shared static instance.
 */
package com.sec.android.app.ocr4.postview.text;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageCacheManager;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PostImageView;
import com.sec.android.app.ocr4.util.Util;

import java.io.File;
import java.io.IOException;

public class PostTextImageViewFragment extends Fragment implements
        ImageLoadAsyncTask.onImageLoadCompletedListener {
    private static final String TAG = PostTextImageViewFragment.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance; onDestroy clears it so the next getInstance call
     * builds a fresh fragment.
     */
    private static PostTextImageViewFragment mPostTextImageViewFragment = null;
    private Context mActivityContext = null;
    private PostViewActivity mActivity = null;
    private boolean mIsDestroying = false;
    private boolean mButtonDisableState = false;
    private String mSavingFilePath = null;
    /**
     * Date token used both in the saved file name and in the media database entry; -1 means not
     * chosen yet.
     */
    private long mSavingDateToken = -1L;
    private ImageCacheManager mImageCacheMgr = null;
    private Bitmap mPostProcessedBitmap = null;
    private View mView = null;
    private PostImageView mPostImageView = null;
    private String mFilePath = null;
    private int mMediaOrientation;
    private TextView mSave = null;
    /**
     * Static, so a cancel flagged through cancelByBackpressed reaches whichever instance is live;
     * onCreate resets it to false.
     */
    private static boolean mIsCanceled = false;

    public static PostTextImageViewFragment getInstance() {
        if (mPostTextImageViewFragment == null) {
            mPostTextImageViewFragment = new PostTextImageViewFragment();
        }
        return mPostTextImageViewFragment;
    }

    /**
     * After this call, showImage refuses to draw, for example when a decode finishes after back
     * was pressed.
     */
    public static void cancelByBackpressed() {
        Log.e(TAG, "cancel");
        mIsCanceled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mActivity = (PostViewActivity) getActivity();
        if (mActivity != null) {
            mActivity.setImageData(MultiCaptureImageData.IMAGE_DATA_ORIGINAL_IMAGE_PATH);
            mActivityContext = mActivity.getApplicationContext();
            mImageCacheMgr = mActivity.getImageCacheManager();

            // The token is picked only while none is set, so a second onCreate on the same
            // instance keeps the first file name. The activity's token wins if positive; if it
            // returns 0, Util.getDateToken is used, and the path becomes saving dir + "/" +
            // createName(token) + ".jpg".
            if (mSavingDateToken <= 0) {
                mSavingDateToken = mActivity.getCreateDateTokenForPostText();
                if (mSavingDateToken <= 0) {
                    mSavingDateToken = Util.getDateToken();
                }
                mSavingFilePath = ImageEncodeUtils.getImageSavingDir() + "/"
                        + ImageEncodeUtils.createName(mSavingDateToken) + ".jpg";
            }
        }

        // Without this reset, an instance reused after onDestroy would skip every image in
        // showImage.
        if (mIsDestroying) {
            Log.e(TAG, "onCreate mIsDestroying is true, force set to false.");
            mIsDestroying = false;
        }

        mIsCanceled = false;

        // If the activity has no image data, mFilePath stays null and onResume has nothing to
        // decode.
        if (mActivity != null && mActivity.getImageData() != null) {
            mFilePath = mActivity.getImageData().getImagePath();
            mMediaOrientation = mActivity.getImageData().getOrientation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mView = (View) inflater.inflate(R.layout.ocr_text_image_view, container, false);
        mPostImageView = (PostImageView) mView.findViewById(R.id.postimageview);
        mPostImageView.setFitToScreen(true);
        mPostImageView.setDoubleTapEnabled(true);
        mPostImageView.setScaleEnabled(true);
        mPostImageView.setScrollEnabled(true);

        return mView;
    }

    /**
     * Sets the flag onCreateOptionsMenu reads to disable the home and done buttons, rebuilds the
     * menu and asks the activity to lock orientation; enableAllButton undoes all three.
     */
    public void disableAllButton() {
        Log.i(TAG, "disableAllButton");

        mButtonDisableState = true;
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
            mActivity.onOrientationLock(true);
        }
    }

    public void enableAllButton() {
        Log.i(TAG, "enableAllButton");

        mButtonDisableState = false;
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
            mActivity.onOrientationLock(false);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        if (mActivity != null)
            mActivity.invalidateOptionsMenu();
        if (mImageCacheMgr != null) {
            // A bitmap cached by an earlier onImageLoadCompleted is reused here without decoding
            // the file again.
            mPostProcessedBitmap = mImageCacheMgr.getBitmapFromCache("KEY_CACHE_PROCESSED_IMG", 0);
        }

        if (mPostProcessedBitmap != null) {
            showImage();
        } else if (mFilePath != null) {
            // Decoding runs off the main thread with path and orientation passed as strings; the
            // result arrives in onImageLoadCompleted.
            new ImageLoadAsyncTask()
                    .setOnImageLoadCompletedListener(this)
                    .execute(new String[] { mFilePath, String.valueOf(mMediaOrientation) });
        }
        changeButtonBackground();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        // Detaching the listener stops the action-bar done button from calling into this fragment
        // once its view is gone.
        if (mSave != null) {
            mSave.setOnClickListener(null);
            mSave = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Set first so a decode that completes during teardown makes showImage return early.
        mIsDestroying = true;
        if (mActivity != null) {
            if (mActivity.getActionBar() != null) {
                mActivity.getActionBar().setCustomView(null);
            }
            mActivity = null;
        }
        if (mActivityContext != null)
            mActivityContext = null;

        // Both keys are dropped and cache type 0 is cleared, so a later instance decodes the image
        // again.
        if (mImageCacheMgr != null) {
            mImageCacheMgr.removeBitmapFromCache("KEY_CACHE_DECODED_IMG", 0);
            mImageCacheMgr.removeBitmapFromCache("KEY_CACHE_PROCESSED_IMG", 0);
            mImageCacheMgr.clearCache(0);
            mImageCacheMgr = null;
        }
        if (mPostProcessedBitmap != null) {
            mPostProcessedBitmap.recycle();
            mPostProcessedBitmap = null;
        }
        if (mPostImageView != null) {
            mPostImageView.clear();
            mPostImageView = null;
        }
        if (mView != null) {
            mView = null;
        }
        if (mPostTextImageViewFragment != null) {
            mPostTextImageViewFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        // Dropping the inflated content and then detaching and reattaching makes the fragment
        // build its view again through onCreateView for the new configuration;
        // commitAllowingStateLoss lets this run even after state has been saved.
        if (mView != null) {
            ((ViewGroup) mView).removeAllViews();
            mView = null;
        }
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The custom action-bar view is inflated again on every invalidateOptionsMenu, so button
        // state always reflects mButtonDisableState at that moment.
        ActionBar actionBar = mActivity.getActionBar();
        LayoutInflater mInflater = (LayoutInflater) actionBar.getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = mInflater.inflate(R.layout.actionbar_custom_for_text_image_view, null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(inflatedView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageButton homeAsUpBtn = (ImageButton) inflatedView.findViewById(R.id.homeAsUpButton);
        if (homeAsUpBtn != null) {
            homeAsUpBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.i(TAG, "Clicked the HomeAsUpIndicator");
                    mActivity.onBackPressed();
                }
            });
            homeAsUpBtn.setEnabled(!mButtonDisableState);
        }
        mSave = (TextView) inflatedView.findViewById(R.id.done_button);
        if (mSave != null) {
            mSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // After the copy, invalidating the menu rebuilds it; since the target file now
                    // exists, the check below hides the done button.
                    LoggingUtils.insertFeatureLog(mActivityContext, 7210, -1);
                    saveImageFileToGallery();
                    mActivity.invalidateOptionsMenu();
                }
            });
            mSave.setEnabled(!mButtonDisableState);
        }
        // Done is hidden for launch mode 7, when the activity loaded an image for post text, or
        // when the target file already exists, so one token is saved at most once from here.
        if (mActivity != null && (mActivity.mPostTextLaunchMode == 7
                || mActivity.isLoadImageForPostText() || FileUtils.isExist(mSavingFilePath))) {
            mSave.setVisibility(View.INVISIBLE);
        }

        changeButtonBackground();
    }

    @Override
    public void onImageLoadCompleted(Bitmap bitmap) {
        Log.i(TAG, "onBitmapLoadCompleted");
        if (bitmap != null) {
            if (mPostProcessedBitmap != null) {
                mPostProcessedBitmap.recycle();
                mPostProcessedBitmap = null;
            }
            mPostProcessedBitmap = bitmap;
            updateCache("KEY_CACHE_PROCESSED_IMG", mPostProcessedBitmap, 0);
            showImage();
        }
    }

    private void changeButtonBackground() {
        // A system setting value above 0 picks the outlined background; 0 or an absent setting
        // picks the ripple background.
        int show = Settings.System.getInt(mActivityContext.getContentResolver(),
                "show_button_background", 0);
        int mBackgroundResId;
        if (show > 0) {
            mBackgroundResId = R.drawable.custom_actionbar_for_doc_edit_view_for_show_button_background;
        } else {
            mBackgroundResId = R.drawable.ripple_effect_for_doc_edit_view;
        }
        if (mSave != null) {
            mSave.setBackgroundResource(mBackgroundResId);
        }
    }

    /**
     * Copies the capture file to mSavingFilePath, registers it in the media database with the
     * source's EXIF orientation and the date token, then shows a toast with the path. An
     * IOException during the copy returns before any database entry or toast.
     */
    private void saveImageFileToGallery() {
        if (mActivity == null) {
            Log.e(TAG, "saveImageFileToGallery : context is null");
            return;
        }
        if (mSavingFilePath == null) {
            Log.e(TAG, "Saving file path is null");
            return;
        }

        ContentResolver cr = mActivity.getContentResolver();
        File src = new File(mActivity.getCaptureImageFilePath());
        File dst = new File(mSavingFilePath);

        try {
            FileUtils.copyFile(src, dst);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (cr != null) {
            OCRUtils.addNewFileToDB(mActivity, mSavingFilePath, cr,
                    ImageManager.getExifOrientation(mActivity.getCaptureImageFilePath()),
                    mSavingDateToken);

            Toast.makeText(mActivity, getString(R.string.show_image_save_to, mSavingFilePath), Toast.LENGTH_LONG)
                    .show();
        }
        else {
            Log.e(TAG, "ContentResolver is null");
        }
    }

    /**
     * Draws only while the view exists and the fragment is neither destroying nor canceled; a
     * recycled bitmap is skipped and a RuntimeException from the view is only logged.
     */
    private void showImage() {
        Log.v(TAG, "showImage");

        if (mPostImageView != null) {
            if (mIsDestroying || mIsCanceled) {
                Log.e(TAG, "showImage : This fragment is canceled");
                return;
            }
            if (mPostProcessedBitmap != null && !mPostProcessedBitmap.isRecycled()) {
                try {
                    mPostImageView.setImageBitmap(mPostProcessedBitmap);
                } catch (RuntimeException re) {
                    Log.e(TAG, "showImage : exception(" + re + ")");
                }
            }
        }
    }

    /**
     * Removing before adding makes the new bitmap replace any entry under the key; a null manager,
     * key or bitmap leaves the cache untouched.
     */
    private void updateCache(String key, Bitmap bmp, int type) {
        if (mImageCacheMgr == null || key == null || bmp == null)
            return;

        mImageCacheMgr.removeBitmapFromCache(key, type);
        mImageCacheMgr.addBitmapToCache(key, bmp, type);
    }

}
