/*
 * Shows one captured document page for review and lets the user crop it, rotate it in 90-degree
 * steps, delete it or confirm it. A first load shows a cached thumbnail, then replaces it with the
 * full image from ImageLoadAsyncTask. Crop loads or reuses the decoded image, picks its four
 * corners in DocPostProcessingAsyncTask and hands off to PostDocCropViewFragment through a bundle
 * stored on PostViewActivity. On return, onResume reruns that task to build a
 * perspective-corrected, enhanced bitmap. Rotation is first shown by an animation and then applied
 * to the bitmaps, while mCurrentDegree and mMediaOrientation accumulate the turns until Done saves
 * them.
 */
package com.sec.android.app.ocr4.postview.document;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageCacheManager;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.PostImageView;
import com.sec.android.app.ocr4.util.Util;
import com.sec.cidt.HSPrep;

import java.io.File;

/**
 * Reached through getInstance, which keeps a single shared instance until onDestroy clears it; the
 * fragment handles its own button clicks and image load completion.
 */
public class PostDocViewFragment extends Fragment implements View.OnClickListener,
        ImageLoadAsyncTask.onImageLoadCompletedListener {
    private static final String TAG = PostDocViewFragment.class.getSimpleName();

    private Context mActivityContext = null;
    private PostViewActivity mActivity = null;

    /**
     * Set in onDestroy. While it is true, image display and post-processing results are dropped;
     * onCreate clears it if the same instance is created again.
     */
    private boolean mIsDestroying = false;

    private ImageCacheManager mImageCacheMgr = null;
    /**
     * Full-resolution image used for cropping. Its corners live in mCornerPtOnDecodedImage, and
     * startCropFragment caches it under KEY_CACHE_DECODED_IMG for the crop screen.
     */
    private Bitmap mDecodedBitmap = null;
    /**
     * Bitmap shown in mPostImageView: the loaded image, or after a crop the perspective-corrected
     * image with enhancement applied. Each 90-degree turn replaces it with a rotated copy.
     */
    private Bitmap mPostProcessedBitmap = null;
    /**
     * Perspective-corrected image before enhancement, saved to its own file on Done and rotated
     * together with mPostProcessedBitmap.
     */
    private Bitmap mPostProcessedBitmap_NoEffect = null;
    /**
     * Static, so cancelByBackpressed can set it without an instance. While set, showImage,
     * showThumbnailImage and the post-processing result handler drop their output; onCreate clears
     * it, and so does onResume when a doc bundle is waiting.
     */
    private static boolean mIsCanceled = false;

    private View mView = null;
    private LinearLayout mCrop = null;
    private LinearLayout mRotate = null;
    private LinearLayout mDelete = null;
    private ImageButton mHomeAsUpBtn = null;
    private TextView mDone = null;
    private PostImageView mPostImageView = null;
    /**
     * Size of mPostImageView from the last layout pass; the rotation animation uses it to fit the
     * image before and after a turn.
     */
    private int mPostImageViewWidth = 0;
    private int mPostImageViewHeight = 0;

    /**
     * True once a perspective correction has run. It makes Done write the enhanced files and the
     * rotated original, and makes updateInformations store orientation 0.
     */
    private boolean mIsPerspectiveCorner = false;
    /**
     * Restored from the doc bundle in onResume; when true, onResume reprocesses the cached decoded
     * image. Cleared once a post-processing result arrives.
     */
    private boolean mIsManualCrop = false;
    /**
     * True from the crop click until startCropFragment hands off. While it is set, loaded images
     * and post-processing results feed the crop screen instead of the display, and the home button
     * is ignored.
     */
    private boolean mCropMode = false;
    /**
     * Set by the first rotation, so Done treats the page as edited even when no perspective
     * correction ran.
     */
    private boolean mIsManualRotation = false;
    /**
     * Ensures the rotate feature log entry is written only once per instance.
     */
    private boolean mRotationLoggingChecked = false;

    private static PostDocViewFragment mPostDocViewFragment = null;

    /**
     * Lowest first confidence value from corner detection that getPerspectiveCorner accepts; below
     * it the whole image is used instead.
     */
    private final int PERSPECTIVE_CONFIDENCE_VALUE = 80;
    /**
     * Length of a corner array: four x,y pairs.
     */
    private final int PERSPECTIVE_CORNER_NUM = 8;

    /**
     * Corner points in decoded-image pixels, as x,y pairs in the order top-left, top-right,
     * bottom-right, bottom-left. This matches the full-image fallback built by
     * getPerspectiveCorner and checkPerspectiveCorner.
     */
    private int[] mCornerPtOnDecodedImage = null;
    private int[] mCropImageArea = null; // current image
    /**
     * Handed to the perspective transform for the unrotated processed image; updateInformations
     * derives mCropImageArea from it by applying mCurrentDegree.
     */
    private int[] mCropImageAreaOrigin = null; // original image
    /**
     * Orientation in degrees, taken from the image data in onCreate. Each rotation adds 90 modulo
     * 360, so three turns starting from 90 give 0.
     */
    private int mMediaOrientation;

    /**
     * Fetched lazily with HSPrep.getInstance by each method that needs corner detection,
     * perspective transform or enhancement.
     */
    private HSPrep mHSPrep = null;

    /**
     * Both listeners are created in onCreate and released in onDestroy.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener = null;
    private Animation.AnimationListener mRotateAnimationListener = null;

    /**
     * Rotation applied by the user so far: 0, 90, 180 or 270. Reset to 0 once startCropFragment
     * has applied it to the decoded image.
     */
    private int mCurrentDegree = 0;

    /**
     * Lazily creates the one shared instance; onDestroy clears the static reference, so the next
     * call builds a fresh fragment.
     */
    public static PostDocViewFragment getInstance() {
        if (mPostDocViewFragment == null) {
            mPostDocViewFragment = new PostDocViewFragment();
        }
        return mPostDocViewFragment;
    }

    /**
     * Marks current work as canceled so pending results are not shown.
     */
    public static void cancelByBackpressed() {
        Log.e(TAG, "cancel");
        mIsCanceled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu runs and installs the custom action bar with the home and
        // Done buttons.
        setHasOptionsMenu(true);

        mActivity = (PostViewActivity) getActivity();
        // Application context, used for resources, system settings, feature logging and file
        // deletion.
        mActivityContext = mActivity.getApplicationContext();
        mImageCacheMgr = mActivity.getImageCacheManager();

        // Without this reset, an instance reused after onDestroy would drop every image update.
        if (mIsDestroying) {
            Log.e(TAG, "onCreate mIsDestroying is true, force set to false.");
            mIsDestroying = false;
        }

        // A cancel left over from an earlier run must not block this one.
        mIsCanceled = false;

        if (mActivity.getImageData() != null) {
            mMediaOrientation = mActivity.getImageData().getOrientation();
        }

        mLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                    int oldTop, int oldRight, int oldBottom) {

                // Only the image view's size is recorded; getRotationAnimation reads it.
                if (view == mPostImageView) {
                    mPostImageViewWidth = right - left;
                    mPostImageViewHeight = bottom - top;
                }
            }
        };

        mRotateAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation != null) {
                    Log.i(TAG, "Finish the rotate animation");
                    if (mActivity != null && mActivity.getMainHandler() != null) {
                        // Applies the real bitmap rotation 50 ms after the animation ends, on the
                        // main handler. Because the set fills after, the view keeps its turned
                        // look until the rotated bitmap replaces it.
                        mActivity.getMainHandler().postDelayed(mRotateImageAfterRotationAnimation, 50);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mView = inflater.inflate(R.layout.ocr_doc_post_view, container, false);

        mPostImageView = (PostImageView) mView.findViewById(R.id.postimageview);
        mPostImageView.setFitToScreen(true);
        mPostImageView.setDoubleTapEnabled(true);
        mPostImageView.setScaleEnabled(true);
        mPostImageView.setScrollEnabled(true);
        // Keeps mPostImageViewWidth and mPostImageViewHeight current for the rotation animation.
        mPostImageView.addOnLayoutChangeListener(mLayoutChangeListener);
        // Crop, rotate and delete share one item layout holding an icon and a label; each item
        // gets its own drawable and string below.
        ViewGroup button_group = (ViewGroup) mView.findViewById(R.id.button_group);
        mCrop = (LinearLayout) button_group.findViewById(R.id.crop);
        mCrop.setOnClickListener(this);

        ImageView imageView = (ImageView) mCrop.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.photo_ic_crop);

        TextView textView = (TextView) mCrop.findViewById(R.id.textview);
        textView.setText(mActivityContext.getResources().getString(R.string.post_doc_crop));

        mRotate = (LinearLayout) button_group.findViewById(R.id.rotate);
        mRotate.setOnClickListener(this);

        imageView = (ImageView) mRotate.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.photo_ic_rotate);

        textView = (TextView) mRotate.findViewById(R.id.textview);
        textView.setText(mActivityContext.getResources().getString(R.string.post_doc_rotate));

        mDelete = (LinearLayout) button_group.findViewById(R.id.delete);
        mDelete.setOnClickListener(this);

        imageView = (ImageView) mDelete.findViewById(R.id.imageview);
        imageView.setBackgroundResource(R.drawable.ocr_review_pics_delete);

        textView = (TextView) mDelete.findViewById(R.id.textview);
        textView.setText(mActivityContext.getResources().getString(R.string.delete));

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        AnimationUtil.startCropAnimation(mPostImageView, 0, false, true);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");

        // Makes onCreateOptionsMenu run again, which reinstalls the custom action bar and its
        // listeners for this view.
        mActivity.invalidateOptionsMenu();

        // A bundle is waiting only after startCropFragment stored one; it carries the manual-crop
        // flag and the corner points.
        Bundle bundle = getDocBundle();
        if (bundle != null) {
            if (mIsCanceled) {
                mIsCanceled = false;
            }
            mIsManualCrop = bundle.getBoolean("MANUALLY_CROP_COMPLETED", false);
            // Restore the variable
            if (mIsManualCrop) {
                mCornerPtOnDecodedImage = bundle.getIntArray("PERSPECTIVE_CORNER_DECODED_IMAGE");
                mActivity.setCornerPoint(mCornerPtOnDecodedImage);
            }
            // Stores null in the bundle slot so a later resume does not restore the same crop
            // again.
            setDocBundle(true);
        }

        // Three cases: back from a finished crop, so reprocess the cached decoded image; a
        // processed bitmap is kept, so just show it; or a first load, so show the cached thumbnail
        // and load the full image.
        if (mIsManualCrop) {
            if (mImageCacheMgr != null) {
                // startCropFragment cached the decoded image under this key before the crop screen
                // opened.
                mDecodedBitmap = mImageCacheMgr.getBitmapFromCache("KEY_CACHE_DECODED_IMG", 0);
            }
            if (mDecodedBitmap != null) {
                //when crop mode and wait for return results
                mPostImageView.setImageBitmap(mDecodedBitmap);
                disableAllButton();
                // Takes the non-crop branch of the task, because startCropFragment cleared
                // mCropMode: perspective correction, then enhancement.
                new DocPostProcessingAsyncTask().execute(mDecodedBitmap);
            }
        } else if (mPostProcessedBitmap != null) {
            // This statement mostly will be called by onConfiguration like rotation
            showImage();
        } else {
            //when very first view load
            disableAllButton();
            showThumbnailImage();
            // The result arrives in onImageLoadCompleted, which shows it and re-enables the
            // buttons.
            new ImageLoadAsyncTask().setOnImageLoadCompletedListener(this).execute(mActivity.getImageData().getImagePath(),
                    String.valueOf(mActivity.getImageData().getOrientation()));

        }

        // mDone may still be null here; onCreateOptionsMenu calls this again after creating it.
        changeButtonBackground();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");

        // Releases view references and listeners only; bitmaps are kept so a recreated view can
        // show them, and are freed in onDestroy.
        if (mPostImageView != null) {
            mPostImageView.removeOnLayoutChangeListener(mLayoutChangeListener);
            mPostImageView.clear();
            mPostImageView = null;
        }

        if (mCrop != null) {
            mCrop.removeAllViews();
            mCrop.setOnClickListener(null);
            mCrop = null;
        }

        if (mRotate != null) {
            mRotate.removeAllViews();
            mRotate.setOnClickListener(null);
            mRotate = null;
        }

        if (mDelete != null) {
            mDelete.removeAllViews();
            mDelete.setOnClickListener(null);
            mDelete = null;
        }

        if (mHomeAsUpBtn != null) {
            mHomeAsUpBtn.setOnClickListener(null);
            mHomeAsUpBtn = null;
        }

        if (mDone != null) {
            mDone.setOnClickListener(null);
            mDone = null;
        }

        if (mView != null) {
            mView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Set first so any task result delivered after teardown is dropped.
        mIsDestroying = true;

        if (mActivity != null) {
            if (mActivity.getActionBar() != null) {
                // Removes the custom action bar view installed by onCreateOptionsMenu.
                mActivity.getActionBar().setCustomView(null);
            }
            mActivity = null;
        }

        if (mActivityContext != null) {
            mActivityContext = null;
        }

        if (mImageCacheMgr != null) {
            // Drops the decoded image shared with the crop screen, then recycles the local bitmaps
            // below.
            mImageCacheMgr.removeBitmapFromCache("KEY_CACHE_DECODED_IMG", 0);
            mImageCacheMgr = null;
        }

        if (mDecodedBitmap != null) {
            mDecodedBitmap.recycle();
            mDecodedBitmap = null;
        }

        if (mPostProcessedBitmap != null) {
            mPostProcessedBitmap.recycle();
            mPostProcessedBitmap = null;
        }

        if (mPostProcessedBitmap_NoEffect != null) {
            mPostProcessedBitmap_NoEffect.recycle();
            mPostProcessedBitmap_NoEffect = null;
        }

        if (mLayoutChangeListener != null) {
            mLayoutChangeListener = null;
        }

        if (mRotateAnimationListener != null) {
            mRotateAnimationListener = null;
        }

        // Lets getInstance build a new fragment next time.
        if (mPostDocViewFragment != null) {
            mPostDocViewFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (mView != null) {
            ((ViewGroup) mView).removeAllViews();
            mView = null;
        }

        // Runs before the detach, so the crop area and orientation for the current rotation reach
        // the activity first.
        updateInformations();
        // re-create the view for the new configuration
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.v(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);

        final ActionBar actionBar = mActivity.getActionBar();
        final LayoutInflater inflator = (LayoutInflater) actionBar.getThemedContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the action bar's themed context so the custom view uses the bar's theme.
        final View customActionBarView = inflator.inflate(R.layout.actionbar_custom_for_edit_view, null);

        // Setting only DISPLAY_SHOW_CUSTOM replaces every other display option, so just the custom
        // view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // for Home Button on Action Bar
        mHomeAsUpBtn = (ImageButton) customActionBarView.findViewById(R.id.homeAsUpButton);
        if (mHomeAsUpBtn != null) {
            mHomeAsUpBtn.setOnClickListener(this);
        }

        mDone = (TextView) customActionBarView.findViewById(R.id.done_button);
        if (mDone != null) {
            mDone.setOnClickListener(this);
            // The spoken description joins the done and button strings.
            mDone.setContentDescription(this.getString(R.string.done) + this.getString(R.string.button));
        }

        changeButtonBackground();
    }

    /** Disables all buttons and locks the orientation while work is in progress */
    public void disableAllButton() {
        Log.v(TAG, "disableAllButton");

        if (mCrop != null) {
            mCrop.setEnabled(false);
        }
        if (mRotate != null) {
            mRotate.setEnabled(false);
        }
        if (mDelete != null) {
            mDelete.setEnabled(false);
        }
        if (mDone != null) {
            mDone.setEnabled(false);
        }
        if (mHomeAsUpBtn != null) {
            mHomeAsUpBtn.setEnabled(false);
        }
        // Locking the orientation keeps onConfigurationChanged from rebuilding the view while work
        // is pending.
        if (mActivity != null) {
            mActivity.onOrientationLock(true);
        }
    }

    /** Enables all buttons and unlocks the orientation when work is done */
    public void enableAllButton() {
        Log.v(TAG, "enableAllButton");

        if (mCrop != null) {
            mCrop.setEnabled(true);
        }
        if (mRotate != null) {
            mRotate.setEnabled(true);
        }
        if (mDelete != null) {
            mDelete.setEnabled(true);
        }
        if (mDone != null) {
            mDone.setEnabled(true);
        }
        if (mHomeAsUpBtn != null) {
            mHomeAsUpBtn.setEnabled(true);
        }
        if (mActivity != null) {
            mActivity.onOrientationLock(false);
        }
    }

    /**
     * On Done, writes the enhanced bitmap to the enhancement path, but only after a perspective
     * correction. A rotation-only edit still refreshes the crop area and orientation through
     * updateInformations.
     */
    private void saveEnhancementImage() {
        if (!mIsPerspectiveCorner && !mIsManualRotation) {
            return;
        }
        Log.i(TAG, "saveEnhancementImage() - edit image was modfied");
        updateInformations();

        if (mIsPerspectiveCorner) {
            if (mPostProcessedBitmap != null) {
                Log.i(TAG, "saveEnhancementImage() mIsPerspectiveCorner is true");
                // save the enhanced image to jpg file
                ImageEncodeUtils.encodeBitmapToJPEG(mPostProcessedBitmap, mActivity.getEnhancementImageFilePath());
            }
        }
    }

    /**
     * Follows the same rules as saveEnhancementImage but writes the unenhanced corrected bitmap.
     * updateInformations runs a second time here; the state is unchanged, so the result is the
     * same.
     */
    private void saveEnhancementNoEffectImage() {
        if (!mIsPerspectiveCorner && !mIsManualRotation) {
            return;
        }
        Log.i(TAG, "saveEnhancementImage() - edit image was modfied");
        updateInformations();

        if (mIsPerspectiveCorner) {
            if (mPostProcessedBitmap_NoEffect != null) {
                Log.i(TAG, "saveEnhancementNoEffectImage() mIsPerspectiveCorner is true");
                // save the perspective corrected image without effect to jpg file
                ImageEncodeUtils.encodeBitmapToJPEG(mPostProcessedBitmap_NoEffect,
                        mActivity.getEnhancementNoEffectImageFilePath());
            }
        }
    }

    /**
     * Called after the two enhancement saves on Done. Rotates the corners by mCurrentDegree
     * against the decoded image size and pushes them to the activity. After a perspective
     * correction, it also writes the cached decoded image, turned by the same degrees, over the
     * capture file.
     */
    private void saveOriginalImage() {
        if (!mIsPerspectiveCorner && !mIsManualRotation) {
            return;
        }
        Log.i(TAG, "saveOriginalImage() - original image was modfied");

        // corner points should match to the rotated image
        mCornerPtOnDecodedImage = getRotatedCornerPoint(mCornerPtOnDecodedImage,
                mDecodedBitmap != null ? mDecodedBitmap.getWidth() : 0,
                mDecodedBitmap != null ? mDecodedBitmap.getHeight() : 0,
                mCurrentDegree);
        mActivity.setCornerPoint(mCornerPtOnDecodedImage);

        if (mIsPerspectiveCorner) {
            Bitmap bm = mImageCacheMgr.getBitmapFromCache("KEY_CACHE_DECODED_IMG", 0);
            // Stops without writing when the cache entry is gone or recycled.
            if (bm == null || bm.isRecycled()) {
                Log.i(TAG, "saveOriginalImage() - bitmap == null");
                return;
            }

            Log.i(TAG, "saveOriginalImage() mIsPerspectiveCorner is true");
            bm = rotateBitmap(bm, mCurrentDegree);
            // save the rotated original image to jpg file
            ImageEncodeUtils.encodeBitmapToJPEG(bm, mActivity.getCaptureImageFilePath());
        }
    }

    @Override
    public void onClick(View view) {
        if (mActivity == null) {
            Log.e(TAG, "onClick() : Activity is null => return");
            return;
        }

        switch (view.getId()) {
            // Done saves the edits, clears cache slot 0 and flags the capture list as changed
            // before leaving.
            case R.id.done_button:
                Log.i(TAG, "onClick: Done Button");
                saveEnhancementImage();
                saveEnhancementNoEffectImage();

                saveOriginalImage();

                // Cleared only after the saves, because saveOriginalImage reads the decoded image
                // from this cache.
                mImageCacheMgr.clearCache(0);
                mActivity.setCaptureListChanged(true);

                mActivity.onBackPressed();
                break;
            case R.id.homeAsUpButton:
                Log.i(TAG, "onClick: HomeAsUpIndicator");
                // Leaving is blocked while a crop is being prepared, so the hand-off to the crop
                // fragment is not interrupted.
                if (mCropMode) {
                    Log.i(TAG, "Ignore HomeAsUpIndicator, already clicked crop button!!");
                    return;
                }
                mActivity.onBackPressed();
                break;
            case R.id.crop:
                Log.i(TAG, "onClick : Crop button!");
                disableAllButton();
                mCropMode = true;

                // A decoded image kept from an earlier crop is reused. Otherwise the activity
                // switches to the original image path and loads it, and onImageLoadCompleted
                // continues the crop because mCropMode is set.
                if (mDecodedBitmap != null) {
                    startCropFragment();
                } else {
                    mActivity.setImageData(MultiCaptureImageData.IMAGE_DATA_ORIGINAL_IMAGE_PATH);
                    new ImageLoadAsyncTask().setOnImageLoadCompletedListener(this).execute(
                            mActivity.getImageData().getImagePath(), String.valueOf(mActivity.getImageData().getOrientation()));
                }
                break;
            case R.id.rotate:
                Log.i(TAG, "onClick : Rotate button!");
                disableAllButton();

                // The feature log entry is written on the first rotation only.
                if (!mRotationLoggingChecked) {
                    mRotationLoggingChecked = true;
                    LoggingUtils.insertFeatureLog(mActivityContext, 7204, -1);
                }

                if (mActivity != null && mActivity.getMainHandler() != null) {
                    // Posted to the main handler with no delay, so the animation starts after this
                    // click handler returns.
                    mActivity.getMainHandler().postDelayed(mRotatePostImageView, 0 /* ms */);
                }
                break;

            case R.id.delete:
                Log.i(TAG, "onClick : Delete button!");
                String strmessage = getString(R.string.delete_this_item_popup_msg);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);
                // Confirming removes the enhanced, no-effect and capture files and this page's
                // data. With no captures left, the activity finishes with result 1; otherwise it
                // goes back.
                builder.setMessage(strmessage)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                FileUtils.deleteFile(mActivityContext, new File(mActivity.getEnhancementImageFilePath()));
                                FileUtils.deleteFile(mActivityContext, new File(mActivity.getEnhancementNoEffectImageFilePath()));
                                FileUtils.deleteFile(mActivityContext, new File(mActivity.getCaptureImageFilePath()));
                                mActivity.removeCurrentMultiCaptureImageData();
                                mActivity.setCaptureListChanged(true);

                                if (mActivity.getCaptureFilePathList().size() == 0) {
                                    mActivity.setResult(1);
                                    mActivity.finish();
                                } else {
                                    mActivity.onBackPressed();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
            default:
                break;
        }

    }

    /**
     * First stage of a rotation: marks the page as edited, resets any zoom so the scale math
     * matches the fitted size, and starts the rotate-and-scale animation.
     */
    private final Runnable mRotatePostImageView = new Runnable() {
        public void run() {
            if (mPostImageView != null) {
                mIsManualRotation = true;
                // reset zoom before rotate
                if (mPostImageView.getScale() > 1) {
                    mPostImageView.resetZoom();
                }
                Animation anim = getRotationAnimation();
                mPostImageView.startAnimation(anim);
            }
        }
    };

    /**
     * Second stage, run after the animation: clears the animation so the view drops its filled
     * transform, turns both processed bitmaps by 90 degrees, shows the result and re-enables the
     * buttons disabled by the rotate click.
     */
    private final Runnable mRotateImageAfterRotationAnimation = new Runnable() {
        public void run() {
            if (mPostImageView != null) {
                mPostImageView.setAnimation(null);
            }
            if (mPostProcessedBitmap != null) {
                mPostProcessedBitmap = rotateBitmap(mPostProcessedBitmap, 90);
            }
            if (mPostProcessedBitmap_NoEffect != null) {
                mPostProcessedBitmap_NoEffect = rotateBitmap(mPostProcessedBitmap_NoEffect, 90);
            }
            showImage();

            enableAllButton();
        }
    };

    /**
     * Builds a 200 ms set that turns the view 90 degrees about its center while scaling it to the
     * fitted size of the turned image. It also advances mCurrentDegree and mMediaOrientation by
     * 90, so it must run exactly once per turn. It reads mPostProcessedBitmap, which must already
     * be loaded.
     */
    private Animation getRotationAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        mCurrentDegree = (mCurrentDegree + 90) % 360;
        mMediaOrientation = (mMediaOrientation + 90) % 360;

        PointF prevPt = getImageSizeInImageViewNoRotation(mPostImageViewWidth, mPostImageViewHeight,
                mPostProcessedBitmap.getWidth(), mPostProcessedBitmap.getHeight());

        PointF nextPt = getImageSizeInImageViewNoRotation(mPostImageViewWidth, mPostImageViewHeight,
                mPostProcessedBitmap.getHeight(), mPostProcessedBitmap.getWidth());

        // The axes swap after the turn, since view x shows the old height. Example: in a 1080x1920
        // view, a 1000x750 bitmap fits at 1080x810; turned to 750x1000 it fits at 1080x1440;
        // scaleX = 1440/1080 and scaleY = 1080/810, both about 1.33.
        float scaleX = nextPt.y / prevPt.x;
        float scaleY = nextPt.x / prevPt.y;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(200);
        animSet.setRepeatCount(0);
        animSet.setFillAfter(true);
        animSet.addAnimation(rotateAnimation);
        animSet.addAnimation(scaleAnimation);
        animSet.setAnimationListener(mRotateAnimationListener);

        return animSet;
    }

    // get the size of image which is fit to the imageView size without rotation
    private PointF getImageSizeInImageViewNoRotation(float viewWidth, float viewHeight, float imgWidth, float imgHeight) {
        // Fits by the tighter ratio but never enlarges more than twice. Example: a 300x200 image
        // in a 1080x1920 view has ratios 9.6 and 3.6, so the width side wins and the image is
        // shown at 600x400.
        float ih, iw;

        // check if image size is more than imageView size with ratio keeping
        if (viewHeight / imgHeight <= viewWidth / imgWidth) {
            // adjust imageview size with imageview height based
            if (viewHeight / imgHeight < 2) {
                ih = viewHeight;
                iw = imgWidth * ih / imgHeight;
            } else {
                ih = imgHeight * 2;
                iw = imgWidth * 2;
            }
        } else {
            // adjust imageview size with imageview width based
            if (viewWidth / imgWidth < 2) {
                iw = viewWidth;
                ih = imgHeight * iw / imgWidth;
            } else {
                ih = imgHeight * 2;
                iw = imgWidth * 2;
            }
        }
        Log.v(TAG, "getImageSizeInImageView scale iw, ih : " + (int) iw + "," + (int) ih);
        return new PointF(iw, ih);
    }

    /**
     * Treats the given size as the size before the turn; used for decoded-image corners, whose
     * size is read before the bitmap is turned.
     */
    private int[] getRotatedCornerPoint(int[] src, int originWidth, int originHeight, int degree) {
        return getRotatedCornerPoint(src, originWidth, originHeight, degree, false);
    }

    /**
     * Maps four corner points onto the image turned clockwise by degree. The slot shift keeps the
     * top-left, top-right, bottom-right, bottom-left order for the turned image. Degree 0 returns
     * src itself, and null returns null.
     */
    private int[] getRotatedCornerPoint(int[] src, int originWidth, int originHeight, int degree,
            boolean bIsNeedConvertOriginWidthNHeightByDegree) {
        int[] dst;
        if (src == null) {
            dst = null;
        } else if (degree == 0) {
            dst = src;
        } else {
            int width;
            int height;
            // With the flag set, originWidth and originHeight are the already-turned size, so 90
            // and 270 swap them back to the size before the turn.
            if (bIsNeedConvertOriginWidthNHeightByDegree) {
                if (degree == 90 || degree == 270) {
                    // change image width and height
                    width = originHeight;
                    height = originWidth;
                } else {
                    // same image width and height
                    width = originWidth;
                    height = originHeight;
                }
            } else {
                // same image width and height
                width = originWidth;
                height = originHeight;
            }

            dst = new int[src.length];
            // For 90 degrees, (x,y) becomes (height - y, x), shifted one slot. Example with
            // 400x300: top-left (0,0) becomes the new top-right (300,0), and top-right (400,0)
            // becomes the new bottom-right (300,400).
            if (degree == 90) {
                for (int i = 0; i < src.length; i += 2) {
                    dst[(i + 2) % PERSPECTIVE_CORNER_NUM] = height - src[i + 1];
                    dst[(i + 3) % PERSPECTIVE_CORNER_NUM] = src[i];
                }
            } else if (degree == 180) {
                // A half turn mirrors both axes and moves each point two slots.
                for (int i = 0; i < src.length; i += 2) {
                    dst[(i + 4) % PERSPECTIVE_CORNER_NUM] = width - src[i];
                    dst[(i + 5) % PERSPECTIVE_CORNER_NUM] = height - src[i + 1];
                }
            } else if (degree == 270) {
                // A three-quarter turn maps (x,y) to (y, width - x), shifted three slots.
                for (int i = 0; i < src.length; i += 2) {
                    dst[(i + 6) % PERSPECTIVE_CORNER_NUM] = src[i + 1];
                    dst[(i + 7) % PERSPECTIVE_CORNER_NUM] = width - src[i];
                }
            }
        }
        return dst;
    }

    @Override
    public void onImageLoadCompleted(Bitmap result) {
        Log.i(TAG, "onBitmapLoadCompleted");

        if (result != null) {
            if (mCropMode || mIsManualCrop) {
                if (mDecodedBitmap != null) {
                    mDecodedBitmap.recycle();
                    mDecodedBitmap = null;
                }

                mDecodedBitmap = result;
                disableAllButton();
                new DocPostProcessingAsyncTask().execute(mDecodedBitmap);
            } else {
                // Both processed bitmaps are recycled first, so the new image does not sit beside
                // the previous ones.
                if (mPostProcessedBitmap != null) {
                    mPostProcessedBitmap.recycle();
                    mPostProcessedBitmap = null;
                }
                if (mPostProcessedBitmap_NoEffect != null) {
                    mPostProcessedBitmap_NoEffect.recycle();
                    mPostProcessedBitmap_NoEffect = null;
                }
                mPostProcessedBitmap = result;
                showImage();
                enableAllButton();
            }
        }
        
    }

    /**
     * Runs corner detection on a mutable copy of bmp and stores the corners in
     * mCornerPtOnDecodedImage. Detection is accepted only when the call returns 4 and the first
     * confidence is at least 80. Otherwise the method stores the full-image rectangle and returns
     * false.
     */
    private boolean getPerspectiveCorner(Bitmap bmp) {
        boolean result;

        int[] nConfidence = new int[PERSPECTIVE_CORNER_NUM / 2];
        int[] cornerPoint = new int[PERSPECTIVE_CORNER_NUM];
        int mIsSuccess;
        Boolean bIsContain;

        Bitmap mTempBmp = bmp.copy(bmp.getConfig(), true);
        if (mHSPrep == null) {
            mHSPrep = HSPrep.getInstance();
        }
        mIsSuccess = mHSPrep.doGetPerspectiveCorner(mTempBmp, cornerPoint, nConfidence);

        // Bounding box of the detected quad: the smaller left x and top y, and the larger right x
        // and bottom y.
        Rect cornerRect = new Rect(Math.min(cornerPoint[0], cornerPoint[6]), Math.min(cornerPoint[1], cornerPoint[3]),
                Math.max(cornerPoint[2], cornerPoint[4]), Math.max(cornerPoint[5], cornerPoint[7]));
        Rect bitmapRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        bIsContain = bitmapRect.contains(cornerRect);

        if ((nConfidence[0] < PERSPECTIVE_CONFIDENCE_VALUE) || (mIsSuccess != 4)) {
            // if no edge, fill corner point
            cornerPoint[0] = 0;
            cornerPoint[1] = 0;

            cornerPoint[2] = bmp.getWidth();
            cornerPoint[3] = 0;

            cornerPoint[4] = bmp.getWidth();
            cornerPoint[5] = bmp.getHeight();

            cornerPoint[6] = 0;
            cornerPoint[7] = bmp.getHeight();
            mCornerPtOnDecodedImage = cornerPoint;
            result = false;
        } else {
            // Each coordinate is clamped on its own, and only on the side that corner can overrun,
            // so a left x below 0 becomes 0 while the other points keep their values.
            if (!bIsContain) {
                // if corner point is out of bitmap size, fix it!
                if (cornerPoint[0] < 0) {
                    cornerPoint[0] = 0;
                }
                if (cornerPoint[1] < 0) {
                    cornerPoint[1] = 0;
                }
                if (cornerPoint[2] > bmp.getWidth()) {
                    cornerPoint[2] = bmp.getWidth();
                }
                if (cornerPoint[3] < 0) {
                    cornerPoint[3] = 0;
                }
                if (cornerPoint[4] > bmp.getWidth()) {
                    cornerPoint[4] = bmp.getWidth();
                }
                if (cornerPoint[5] > bmp.getHeight()) {
                    cornerPoint[5] = bmp.getHeight();
                }
                if (cornerPoint[6] < 0) {
                    cornerPoint[6] = 0;
                }
                if (cornerPoint[7] > bmp.getHeight()) {
                    cornerPoint[7] = bmp.getHeight();
                }
            }
            mCornerPtOnDecodedImage = cornerPoint;
            result = true;
        }

        return result;
    }

    /**
     * Validates corners supplied by the activity or left in the field. Null gives the full-image
     * rectangle. If any point overruns its side, all four are reset rather than clamped: in a
     * 1000x800 image, a top-right x of 1010 yields (0,0),(1000,0),(1000,800),(0,800).
     */
    private void checkPerspectiveCorner(Bitmap bmp) {

         if (mCornerPtOnDecodedImage == null) {
             Log.e(TAG, "checkPerspectiveCorner : corners are null");
             mCornerPtOnDecodedImage = new int[PERSPECTIVE_CORNER_NUM];
             mCornerPtOnDecodedImage[0] = 0;
             mCornerPtOnDecodedImage[1] = 0;

             mCornerPtOnDecodedImage[2] = bmp.getWidth();
             mCornerPtOnDecodedImage[3] = 0;

             mCornerPtOnDecodedImage[4] = bmp.getWidth();
             mCornerPtOnDecodedImage[5] = bmp.getHeight();

             mCornerPtOnDecodedImage[6] = 0;
             mCornerPtOnDecodedImage[7] = bmp.getHeight();
         } else if (mCornerPtOnDecodedImage[0] < 0
                 || mCornerPtOnDecodedImage[1] < 0
                 || mCornerPtOnDecodedImage[2] > bmp.getWidth()
                 || mCornerPtOnDecodedImage[3] < 0
                 || mCornerPtOnDecodedImage[4] > bmp.getWidth()
                 || mCornerPtOnDecodedImage[5] > bmp.getHeight()
                 || mCornerPtOnDecodedImage[6] < 0
                 || mCornerPtOnDecodedImage[7] > bmp.getHeight()) {
             Log.e(TAG, "checkPerspectiveCorner : corners are invalid");
             mCornerPtOnDecodedImage[0] = 0;
             mCornerPtOnDecodedImage[1] = 0;

             mCornerPtOnDecodedImage[2] = bmp.getWidth();
             mCornerPtOnDecodedImage[3] = 0;

             mCornerPtOnDecodedImage[4] = bmp.getWidth();
             mCornerPtOnDecodedImage[5] = bmp.getHeight();

             mCornerPtOnDecodedImage[6] = 0;
             mCornerPtOnDecodedImage[7] = bmp.getHeight();
         }
     }

    /**
     * Runs the perspective transform with the given corners and passes cropArea to the call. After
     * an OutOfMemoryError it runs the garbage collector and tries once more, returning null if
     * that also fails.
     */
    private Bitmap makePerspectiveImage(Bitmap bmp, int[] cornerPoint, int[] cropArea) {
        Bitmap dstBitmap = null;
        if (mHSPrep == null) {
            mHSPrep = HSPrep.getInstance();
        }
        try {
            dstBitmap = mHSPrep.doPerspectiveMatrixTransAreaFillColor(bmp, cornerPoint, cropArea, 100, 0, 0, Color.BLACK);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "make Perspective img : Out of memory : " + e);
            if (dstBitmap != null) {
                dstBitmap.recycle();
                dstBitmap = null;
            }
            System.gc();

            try {
                dstBitmap = mHSPrep.doPerspectiveMatrixTransAreaFillColor(bmp, cornerPoint, cropArea, 100, 0, 0, Color.BLACK);
            } catch (OutOfMemoryError e2) {
                Log.e(TAG, "make Perspective img : Out of memory 2 : " + e2);
                if (dstBitmap != null) {
                    dstBitmap.recycle();
                    dstBitmap = null;
                }
                System.gc();
            }
        }
        return dstBitmap;
    }

    /**
     * Applies enhancement at the given level through HSPrep; DocPostProcessingAsyncTask passes 4.
     */
    private Bitmap makeEffectedImage(Bitmap bmp, int enhanceLevle) {
        if (mHSPrep == null) {
            mHSPrep = HSPrep.getInstance();
        }
        return mHSPrep.doImageLevelEnhances(bmp, enhanceLevle);
    }

    /**
     * Puts mPostProcessedBitmap on the view unless the view is gone, the fragment is tearing down
     * or canceled, or the bitmap is missing or recycled. A runtime exception from the view is
     * logged and swallowed.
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
     * Shows a quick preview from the cache entry keyed by the image path while the full image
     * loads. A copy is turned to the stored orientation, then resized by its long side.
     */
    private void showThumbnailImage() {
        Log.v(TAG, "showThumbnailImage");
        if (mPostImageView != null) {
            if (mIsDestroying || mIsCanceled) {
                Log.e(TAG, "showImage : This fragment is canceled");
                return;
            }
            if (mImageCacheMgr != null) {
                Bitmap thumbnailBitmap = mImageCacheMgr.getBitmapFromCache(mActivity.getImageData().getImagePath(), 0);
                if (thumbnailBitmap != null) {
                    Bitmap mTempBmp = thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    thumbnailBitmap = ImageUtils.rotateBitmap(mTempBmp, mActivity.getImageData().getOrientation(), true);

                    float scale = 1.0f;
                    // If either side is below 720, the long side is scaled to 1280; if either is
                    // above 2048, to 2048; otherwise the size stays. Example: 480x640 gives scale
                    // 2 and 960x1280, while 3000x4000 gives 0.512 and 1536x2048.
                    if (thumbnailBitmap.getWidth() < 720 || thumbnailBitmap.getHeight() < 720) {
                        if (thumbnailBitmap.getWidth() > thumbnailBitmap.getHeight()) {
                            scale = 1280.0f / thumbnailBitmap.getWidth();
                        } else {
                            scale = 1280.0f / thumbnailBitmap.getHeight();
                        }
                    } else if (thumbnailBitmap.getWidth() > 2048 || thumbnailBitmap.getHeight() > 2048) {
                        if (thumbnailBitmap.getWidth() > thumbnailBitmap.getHeight()) {
                            scale = 2048.0f / thumbnailBitmap.getWidth();
                        } else {
                            scale = 2048.0f / thumbnailBitmap.getHeight();
                        }
                    }
                    if (scale != 1.0f) {
                        thumbnailBitmap = ImageUtils.scaledBitmap(thumbnailBitmap, scale, scale, true);
                    }

                    mPostImageView.setImageBitmap(thumbnailBitmap);
                }
            }
        }

    }
    /**
     * Null-safe wrapper around ImageUtils.rotateBitmap.
     */
    private Bitmap rotateBitmap(Bitmap bmp, int degree) {
        Bitmap bRotatedOutput = null;
        if (bmp == null) {
            bRotatedOutput = null;
        } else {
            bRotatedOutput = ImageUtils.rotateBitmap(bmp, degree, true);
        }
        return bRotatedOutput;
    }

    /**
     * Cuts the area in mCropImageArea out of bitmap, with slots 0 and 1 as the start and slots 4
     * and 5 as the opposite corner. Example: an area from (10,20) to (410,320) gives a 400x300
     * bitmap. Returns null when the area is missing or fails the checks.
     */
    private Bitmap getCropedImage(Bitmap bitmap) {
        Bitmap cropedImage;
        if (bitmap == null) {
            cropedImage = null;
        } else if (mCropImageArea == null) {
            cropedImage = null;
        } else if (mCropImageArea[0] < 0 || mCropImageArea[1] < 0
                || bitmap.getWidth() < mCropImageArea[4] - mCropImageArea[0]
                || bitmap.getHeight() < mCropImageArea[5] - mCropImageArea[1]) {
            Log.e(TAG, "getCropedImage() mCropImageArea was incorrect");
            cropedImage = null;
        } else {
            // second and third arguments are the start position
            cropedImage = Bitmap.createBitmap(bitmap, mCropImageArea[0], mCropImageArea[1], mCropImageArea[4]
                    - mCropImageArea[0],
                    mCropImageArea[5] - mCropImageArea[1]);
            if (cropedImage == null) {
                cropedImage = null;
            }
        }
        return cropedImage;
    }

    /**
     * In crop mode, picks or validates corners; otherwise builds the corrected and enhanced image.
     * mCropMode as read inside doInBackground chooses the branch.
     */
    private class DocPostProcessingAsyncTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... bmp) {
            Bitmap processedBitmap = null;

            if (bmp[0] != null) {
                // Crop branch: corners from the activity are validated. Without them, a page
                // marked as not perspectived only has its current corners validated, which yields
                // the full-image rectangle when there are none; any other page runs detection. The
                // bitmap itself is returned unchanged.
                if (mCropMode) {
                    if (mActivity != null) {
                        if (mActivity.getCornerPoint() != null) {
                            mCornerPtOnDecodedImage = mActivity.getCornerPoint();
                            checkPerspectiveCorner(bmp[0]);
                        } else {
                            // Need to check the perspective from the beginning
                            if (mActivity.getPerspectived() == MultiCaptureImageData.IMAGE_DATA_NOT_PERSPECTIVED) {
                                checkPerspectiveCorner(bmp[0]);
                            } else {
                                getPerspectiveCorner(bmp[0]);
                            }

                            // Stores the chosen corners on the activity, where this branch looks
                            // first on the next crop.
                            if (mCornerPtOnDecodedImage != null) {
                                mActivity.setCornerPoint(mCornerPtOnDecodedImage);
                            }
                        }
                        processedBitmap = bmp[0];
                    }
                } else {

                    if (mActivity != null) {
                        mActivity.showCaptureProgressTimer();
                    }

                    // From here on, Done saves the corrected files, and orientation is stored as
                    // 0.
                    mIsPerspectiveCorner = true;

                    if (mCropImageArea == null || mCropImageAreaOrigin == null) {
                        mCropImageArea = new int[PERSPECTIVE_CORNER_NUM];
                        mCropImageAreaOrigin = new int[PERSPECTIVE_CORNER_NUM];
                    }

                    if (mPostProcessedBitmap_NoEffect != null) {
                        mPostProcessedBitmap_NoEffect.recycle();
                        mPostProcessedBitmap_NoEffect = null;
                    }
                    // mCropImageAreaOrigin is handed to the transform call and then copied into
                    // mCropImageArea, which updateInformations later rebuilds by applying
                    // mCurrentDegree.
                    Bitmap perspectiveProcessedBitmap = makePerspectiveImage(bmp[0], mCornerPtOnDecodedImage,
                            mCropImageAreaOrigin);

                    if (mCropImageArea != null && mCropImageAreaOrigin != null) {
                        for (int i = 0; i < mCropImageAreaOrigin.length; i++) {
                            mCropImageArea[i] = mCropImageAreaOrigin[i];
                        }
                    }

                    // Stored even when null, since the old no-effect bitmap was already recycled
                    // above.
                    mPostProcessedBitmap_NoEffect = perspectiveProcessedBitmap;

                    if (perspectiveProcessedBitmap != null) {
                        // apply the default enhancement level to the perspective corrected image
                        processedBitmap = makeEffectedImage(perspectiveProcessedBitmap, 4);
                    }
                }
            }

            return processedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Results arriving after teardown or a cancel are dropped without touching the
            // buttons.
            if (mIsDestroying || mIsCanceled) {
                Log.e(TAG, "DocPostProcessingAsyncTask : This fragment is canceled");
                return;
            }

            if (result != null) {

                // Only a perspective run replaces the displayed bitmap, recycling the old one
                // first.
                if (mIsPerspectiveCorner) {
                    if (mPostProcessedBitmap != null) {
                        mPostProcessedBitmap.recycle();
                        mPostProcessedBitmap = null;
                    }

                    mPostProcessedBitmap = result;
                }

                // In crop mode, the unchanged input goes on to startCropFragment.
                if (mCropMode) {
                    mDecodedBitmap = result;
                    startCropFragment();
                } else {
                    showImage();
                    AnimationUtil.startCropAnimation(mPostImageView, 0, true, true);
                    if (mActivity != null) {
                        mActivity.hideCaptureProgressTimer();
                    }
                    enableAllButton();
                }
                // Cleared so a later resume does not reprocess the same crop.
                mIsManualCrop = false;
            } else {
                if (mActivity != null) {
                    mActivity.hideCaptureProgressTimer();
                }
                enableAllButton();
            }
        }

    }

    /**
     * Pushes the crop area for the current rotation and the orientation to store to the activity,
     * and writes that orientation into both enhancement files. The swap flag is used because
     * mPostProcessedBitmap is already turned: a 400x300 corrected image turned once is 300x400,
     * and swapping restores 400x300 for the mapping.
     */
    private void updateInformations() {

        Log.i(TAG, "updateInformations : mCurrentDegree :" + mCurrentDegree + "mMediaOrientation :" + mMediaOrientation);
        mCropImageArea = getRotatedCornerPoint(mCropImageAreaOrigin,
                mPostProcessedBitmap != null ? mPostProcessedBitmap.getWidth() : 0,
                mPostProcessedBitmap != null ? mPostProcessedBitmap.getHeight() : 0,
                mCurrentDegree, true);

        if (mActivity != null) {
            mActivity.setCropImageArea(mCropImageArea);
        }
        if (mPostProcessedBitmap != null) {
            if (mIsPerspectiveCorner) {
                // the processed bitmap already contains the rotation
                updateDBForOrientation(0);
                updateExifOrientation(0);
            } else {
                // keep the accumulated rotation
                updateDBForOrientation(mMediaOrientation);
                updateExifOrientation(mMediaOrientation);
            }
        }
    }

    /**
     * Removes before adding, so an existing entry under key is replaced by bmp.
     */
    private void updateCache(String key, Bitmap bmp, int reqSize) {
        if (mImageCacheMgr != null && key != null && bmp != null) {
            mImageCacheMgr.removeBitmapFromCache(key, reqSize);
            mImageCacheMgr.addBitmapToCache(key, bmp, reqSize);
        }
    }

    private void updateExifOrientation(int orientation) {
        // Converts degrees to an EXIF orientation value through Util and writes it into both
        // enhancement files.
        ImageUtils.replaceExifOrientation(mActivity.getImageData().getEnhancementImageFilePath(), Util.convertToExifInterfaceOrientation(orientation));
        ImageUtils.replaceExifOrientation(mActivity.getImageData().getEnhancementNoEffectImageFilePath(), Util.convertToExifInterfaceOrientation(orientation));
    }

    private void updateDBForOrientation(int orientation) {
        mActivity.setOrientation(orientation);
    }

    /**
     * With bClear, the activity's bundle slot is set to null. Otherwise it gets the manual-crop
     * flag and the decoded-image corners, which onResume reads back.
     */
    private void setDocBundle(boolean bClear) {
        Log.i(TAG, "setDocBundle : " + bClear);

        Bundle bundle = null;

        if (!bClear) {
            bundle = new Bundle();
            bundle.putBoolean("MANUALLY_CROP_COMPLETED", mIsManualCrop);
            bundle.putIntArray("PERSPECTIVE_CORNER_DECODED_IMAGE", mCornerPtOnDecodedImage);
        }

        mActivity.setBundle("KEY_DOC_BUNDLE", bundle);
    }

    private Bundle getDocBundle() {
        return mActivity.getBundle("KEY_DOC_BUNDLE");
    }

    /**
     * Bakes the pending rotation into the decoded image and its corners, caches the image for the
     * crop screen, stores the bundle and switches to PostDocCropViewFragment. Corners are mapped
     * first because the mapping needs the size from before the turn.
     */
    private void startCropFragment() {
        Log.d(TAG, "startCropFragment mCurrentDegree : " + mCurrentDegree);
        if (mDecodedBitmap != null) {
            // rotate the corner points and mDecodedBitmap to the orientation in display
            mCornerPtOnDecodedImage = getRotatedCornerPoint(mCornerPtOnDecodedImage, mDecodedBitmap.getWidth(),
                    mDecodedBitmap.getHeight(), mCurrentDegree);

            Bitmap mTempBmp = mDecodedBitmap.copy(mDecodedBitmap.getConfig(), true);
            mDecodedBitmap = rotateBitmap(mTempBmp, mCurrentDegree);
            // the decoded image now carries the rotation
            mCurrentDegree = 0;

            updateCache("KEY_CACHE_DECODED_IMG", mDecodedBitmap, 0);

            // store the state for the crop fragment and enable all buttons when process is done
            setDocBundle(false);
            // Re-enables the buttons and unlocks the orientation locked by the crop click.
            enableAllButton();

            Fragment cropFragment = PostDocCropViewFragment.getInstance();
            mActivity.updateSpecificFragment(cropFragment, true);

            // Cleared last, so the next post-processing run takes the display branch.
            mCropMode = false;
        }
    }
    /**
     * Reads the system setting show_button_background, where any value above 0 means on. It then
     * applies either the show-button-background drawables or the ripple drawables to the three
     * bottom buttons and to Done.
     */
    private void changeButtonBackground() {
        Log.v(TAG, "changeButtonBackground");
        int iResource;
        boolean bShowButtonBackground = Settings.System.getInt(mActivityContext.getContentResolver(),
                "show_button_background", 0) > 0 ? true : false;

        if (bShowButtonBackground) {
            iResource = R.drawable.imageview_with_textview_for_show_button_background;
        } else {
            iResource = R.drawable.ripple_effect_for_button;
        }
        if (mCrop != null) {
            mCrop.setBackgroundResource(iResource);
        }
        if (mRotate != null) {
            mRotate.setBackgroundResource(iResource);
        }
        if (mDelete != null) {
            mDelete.setBackgroundResource(iResource);
        }

        if (bShowButtonBackground) {
            iResource = R.drawable.custom_actionbar_for_doc_edit_view_for_show_button_background;
        } else {
            iResource = R.drawable.ripple_effect_for_doc_edit_view;
        }
        if (mDone != null) {
            mDone.setBackgroundResource(iResource);
        }
    }
}
