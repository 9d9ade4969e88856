/*
 * Runs a manual crop screen for a document photo: the decoded image is shown in a fixed,
 * non-zoomable view with a corner picker on top, stored corner points are restored onto the
 * picker, and the outcome goes back to the host activity in a bundle. The corners come from the
 * activity's "KEY_DOC_BUNDLE" bundle in onCreate. The image comes from the cache, or on a miss
 * from an async load whose result is then cached. The image view's layout records its size, and
 * the picker's layout sets its bounds and posts a delayed callback that applies the stored
 * corners. Done, Cancel and Back each write a completion flag and corner points, then leave
 * through onBackPressed.
 */
package com.sec.android.app.ocr4.postview.document;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.ImageCacheManager;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.PostCornerPickerView;
import com.sec.android.app.ocr4.util.PostImageView;

public class PostDocCropViewFragment extends Fragment
        implements View.OnClickListener, ImageLoadAsyncTask.onImageLoadCompletedListener {
    private static final String TAG = PostDocCropViewFragment.class.getSimpleName();

    /**
     * Single shared instance; getInstance creates it lazily and onDestroy clears it, so the next
     * call after a destroy builds a fresh fragment.
     */
    private static PostDocCropViewFragment mPostDocCropViewFragment = null;

    private ActionBar mActionBar = null;
    private Context mActivityContext = null;
    private PostViewActivity mActivity = null;
    private ImageCacheManager mImageCacheMgr = null;
    private View mView = null;
    private View mCancel = null;
    private View mDone = null;
    private FrameLayout mMagnifierView = null;
    private PostImageView mPostImageView = null;
    /**
     * Image view size in pixels, refreshed by the layout listener; the picker's branch reads
     * whatever values were last recorded here.
     */
    private int mPostImageViewWidth = 0;
    private int mPostImageViewHeight = 0;
    private PostCornerPickerView mPostCornerPickerView = null;
    /**
     * Corner points in decoded-image coordinates, shared between the restore callback and every
     * bundle written on exit; stays null when the activity supplied no bundle.
     */
    private int[] mCornerPtOnDecodedImage = null;
    private View.OnLayoutChangeListener mLayoutChangeListener = null;
    /**
     * Decoded bitmap size, set in onResume on a cache hit or in onImageLoadCompleted; stays 0
     * until a bitmap arrives, so bounds computed earlier receive zeros.
     */
    private int mDecodedImageWidth = 0;
    private int mDecodedImageHeight = 0;
    /**
     * Wanted enabled state of Done, kept even while the button view does not exist and applied
     * when onCreateOptionsMenu rebuilds it.
     */
    private boolean mbEnabled = true;

    public static final int MAGNIFIER_POS_LEFT = 0;
    public static final int MAGNIFIER_POS_RIGHT = 1;

    /**
     * Returns the shared instance, creating one when none exists yet or after onDestroy cleared
     * it.
     */
    public static PostDocCropViewFragment getInstance() {
        if (mPostDocCropViewFragment == null) {
            mPostDocCropViewFragment = new PostDocCropViewFragment();
        }
        return mPostDocCropViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The cast requires the host to be a PostViewActivity; the application context is kept for
        // the settings lookup and feature logging.
        mActivity = (PostViewActivity) getActivity();
        mActivityContext = mActivity.getApplicationContext();
        mImageCacheMgr = mActivity.getImageCacheManager();

        Bundle bundle = mActivity.getBundle("KEY_DOC_BUNDLE");

        // Without a bundle the corners stay null, and the delayed callback then leaves the
        // picker's own corners in place.
        if (bundle != null) {
            mCornerPtOnDecodedImage = bundle.getIntArray("PERSPECTIVE_CORNER_DECODED_IMAGE");
        }

        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                // One listener serves both views; the image view only records its size, while the
                // picker uses that size together with the decoded image size for its bounds.
                if (v == mPostImageView) {
                    mPostImageViewWidth = right - left;
                    mPostImageViewHeight = bottom - top;
                } else if (v == mPostCornerPickerView) {
                    mPostCornerPickerView.setBoundRect(mActivity, mPostImageViewWidth, mPostImageViewHeight,
                            mDecodedImageWidth, mDecodedImageHeight);

                    // Apply the stored corner points once the picker layout has settled
                    if (mActivity != null) {
                        if (mActivity.getMainHandler() != null) {
                            // Removing before posting merges repeated layout passes into one
                            // corner update, run 200 ms after the last pass.
                            mActivity.getMainHandler().removeCallbacks(mSetCornerPointCallback);
                            mActivity.getMainHandler().postDelayed(mSetCornerPointCallback, 200);
                        }
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mView = inflater.inflate(R.layout.ocr_doc_crop_view, container, false);

        mPostImageView = (PostImageView) mView.findViewById(R.id.cropimageview);
        // With double-tap, scaling and scrolling off, the image keeps its fitted geometry, so
        // picker bounds derived from view and image sizes match what is drawn.
        mPostImageView.setFitToScreen(true);
        mPostImageView.setDoubleTapEnabled(false);
        mPostImageView.setScaleEnabled(false);
        mPostImageView.setScrollEnabled(false);
        mPostImageView.addOnLayoutChangeListener(mLayoutChangeListener);
        mPostCornerPickerView = (PostCornerPickerView) mView.findViewById(R.id.ocr_doc_post_corner_picker_view);
        mPostCornerPickerView.addOnLayoutChangeListener(mLayoutChangeListener);
        mMagnifierView = (FrameLayout) mView.findViewById(R.id.crop_point_magnifier_view);

        // The root view must hold focus, or its key listener never receives the Back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean hit = false;

                // Only ACTION_UP is handled, so one press acts once; the matching ACTION_DOWN
                // returns false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("MANUALLY_CROP_COMPLETED", false);
                            // Back reports an incomplete crop and passes on the stored corners,
                            // not the picker's current ones.
                            bundle.putIntArray("PERSPECTIVE_CORNER_DECODED_IMAGE", mCornerPtOnDecodedImage);
                            mActivity.setBundle("KEY_DOC_BUNDLE", bundle);
                            mActivity.onBackPressed();
                            hit = true;
                            break;
                    }
                }
                return hit;
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        mActivity.invalidateOptionsMenu();
        Bitmap decodedBitmap = null;

        // A recycled bitmap counts as missing and falls through to the async load.
        if (mImageCacheMgr != null) {
            decodedBitmap = mImageCacheMgr.getBitmapFromCache("KEY_CACHE_DECODED_IMG", 0);
        }

        if (decodedBitmap != null
                && !decodedBitmap.isRecycled()) {
            mDecodedImageWidth = decodedBitmap.getWidth();
            mDecodedImageHeight = decodedBitmap.getHeight();
            mPostImageView.setImageBitmap(decodedBitmap);
        } else {
            // Path and orientation are passed as strings; the decoded result arrives in
            // onImageLoadCompleted, which also caches it.
            new ImageLoadAsyncTask().setOnImageLoadCompletedListener(this).execute(
                mActivity.getImageData().getImagePath(),
                String.valueOf(mActivity.getImageData().getOrientation())
            );
        }

        // If the action bar buttons do not exist yet this changes nothing; onCreateOptionsMenu
        // applies the backgrounds again after building them.
        changeButtonBackground();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        AnimationUtil.startCropAnimation(mPostImageView, 0, false, true);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // Listeners and the custom action bar view are dropped here and rebuilt by
        // onCreateOptionsMenu after invalidateOptionsMenu in onResume.
        if (mCancel != null) {
            mCancel.setOnClickListener(null);
            mCancel = null;
        }
        if (mDone != null) {
            mDone.setOnClickListener(null);
            mDone = null;
        }
        if (mActionBar != null) {
            mActionBar.setCustomView(null);
            mActionBar = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        if (mPostImageView != null) {
            // The layout listener is removed before the views are released so no layout pass
            // reaches them afterwards.
            mPostImageView.removeOnLayoutChangeListener(mLayoutChangeListener);
            mPostImageView.clear();
            mPostImageView = null;
        }
        if (mMagnifierView != null) {
            mMagnifierView.removeAllViews();
            mMagnifierView = null;
        }
        if (mPostCornerPickerView != null) {
            mPostCornerPickerView.removeOnLayoutChangeListener(mLayoutChangeListener);
            mPostCornerPickerView.onDestroy();
            mPostCornerPickerView = null;
        }
        if (mView != null) {
            ((ViewGroup) mView).removeAllViews();
            mView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mActivity != null) {
            // Any pending corner update is dropped before the activity reference goes away.
            if (mActivity.getMainHandler() != null) {
                mActivity.getMainHandler().removeCallbacks(mSetCornerPointCallback);
            }
            mActivity = null;
        }
        if (mActivityContext != null) {
            mActivityContext = null;
        }
        if (mImageCacheMgr != null) {
            mImageCacheMgr = null;
        }
        if (mCornerPtOnDecodedImage != null) {
            mCornerPtOnDecodedImage = null;
        }
        // Clearing the static instance lets getInstance create a new fragment next time.
        if (mPostDocCropViewFragment != null) {
            mPostDocCropViewFragment = null;
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (mView != null) {
            ((ViewGroup)mView).removeAllViews();
            mView = null;
        }
        // The picker's current corners are saved first so the rebuilt view restores the user's
        // edits through the layout callback.
        mCornerPtOnDecodedImage = mPostCornerPickerView.getCornerPoint();
        // Detach and attach rebuild the view with the layout for the new configuration;
        // commitAllowingStateLoss commits even when instance state has already been saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The action bar shows only the custom Cancel/Done view, filling its full width and
        // height.
        mActionBar = mActivity.getActionBar();

        LayoutInflater mInflater = (LayoutInflater) mActionBar.getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customActionBarView = mInflater.inflate(R.layout.actionbar_custom_cancel_done, null);

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(customActionBarView,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mCancel = customActionBarView.findViewById(R.id.cancel_button);
        mDone = customActionBarView.findViewById(R.id.done_button);

        if (mDone != null) {
            mDone.setOnClickListener(this);
            mDone.setEnabled(mbEnabled);
            mDone.setContentDescription(getString(R.string.done) + getString(R.string.button));
        }
        if (mCancel != null) {
            mCancel.setOnClickListener(this);
            mCancel.setContentDescription(getString(R.string.cancel) + getString(R.string.button));
        }

        changeButtonBackground();
    }

    public void onClick(View v) {
        // Clicks that arrive after onDestroy released the activity are ignored.
        if (mActivity == null) {
            Log.e(TAG, "onClick() : Activity is null => return");
            return;
        }

        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.done_button:
                LoggingUtils.insertFeatureLog(mActivityContext, 7203, -1);
                Log.i(TAG, "onClick : Done button");
                // Done is the only path that reads the picker's live corners; Cancel returns the
                // corners it was given.
                mCornerPtOnDecodedImage = mPostCornerPickerView.getCornerPoint();
                bundle.putBoolean("MANUALLY_CROP_COMPLETED", true);
                bundle.putIntArray("PERSPECTIVE_CORNER_DECODED_IMAGE", mCornerPtOnDecodedImage);
                break;
            case R.id.cancel_button:
                Log.i(TAG, "onClick : Cancel button");
                bundle.putBoolean("MANUALLY_CROP_COMPLETED", false);
                bundle.putIntArray("PERSPECTIVE_CORNER_DECODED_IMAGE", mCornerPtOnDecodedImage);
                break;
        }
        mActivity.setBundle("KEY_DOC_BUNDLE", bundle);

        // An IllegalStateException from leaving the screen is logged and not rethrown, so the
        // click does not crash the app.
        try {
            mActivity.onBackPressed();
        } catch (IllegalStateException ise) {
            Log.e(TAG, "onClick: " + ise);
        }
    }

    @Override
    public void onImageLoadCompleted(Bitmap bitmap) {
        // A load that finishes after the view was destroyed is dropped; a null bitmap leaves the
        // image empty and the size fields unchanged.
        if (bitmap != null && mPostImageView != null) {
            mDecodedImageWidth = bitmap.getWidth();
            mDecodedImageHeight = bitmap.getHeight();
            mPostImageView.setImageBitmap(bitmap);

            if (mImageCacheMgr != null) {
                mImageCacheMgr.addBitmapToCache("KEY_CACHE_DECODED_IMG", bitmap, 0);
            }
        }
    }

    public ImageView getPostImageView() {
        return mPostImageView;
    }

    public FrameLayout getMagnifierView() {
        return mMagnifierView;
    }

    public void setDoneButtonEnabled(boolean bEnabled) {
        // Only a real change touches the button, so repeated calls with the same value do nothing.
        if (mbEnabled != bEnabled) {
            mbEnabled = bEnabled;
            if (mDone != null) {
                mDone.setEnabled(mbEnabled);
            }
            changeButtonBackground();
        }
    }

    private void changeButtonBackground() {
        // A missing "show_button_background" system setting counts as 0, meaning off.
        boolean isShowButtonBackgroundEnabled =
                Settings.System.getInt(mActivityContext.getContentResolver(), "show_button_background", 0) > 0;
        int background;

        if (isShowButtonBackgroundEnabled) {
            background = R.drawable.custom_actionbar_for_crop_for_show_button_background;
        } else {
            background = R.drawable.custom_actionbar_ripple_effect;
        }

        if (mCancel != null) {
            mCancel.setBackgroundResource(background);
        }

        // Done gets the dim background only when it is disabled and the setting is on; in every
        // other case it matches Cancel.
        if (!mbEnabled && isShowButtonBackgroundEnabled) {
            background = R.drawable.custom_actionbar_for_crop_dim_for_show_button_background;
        }

        if (mDone != null) {
            mDone.setBackgroundResource(background);
        }
    }

    /**
     * Posted by the picker's layout listener, this pushes the stored corners onto the picker once
     * its bounds are set.
     */
    private final Runnable mSetCornerPointCallback = new Runnable() {

        @Override
        public void run() {
            if (mCornerPtOnDecodedImage != null) {
                mPostCornerPickerView.setCornerPoint(mCornerPtOnDecodedImage);
            }
        }
    };
}
