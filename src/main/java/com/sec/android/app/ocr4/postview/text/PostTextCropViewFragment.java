/*
 * Lets the user mark a rectangular text area on a captured or loaded image, then starts
 * PostTextActivity with that area. onCreate estimates the decoded image size, either from the file
 * or from the default back-camera resolution, and seeds eight corner coordinates inset by a
 * margin. onResume shows a cached decoded bitmap or starts an async load, whose callback updates
 * the size, resets the corners if the width differs and caches the bitmap. When the corner picker
 * is laid out, it gets the view and image bounds and, 200 ms later, the stored corners. Done sends
 * the corners, rescaled to the estimated size, as crop extras, while Back stores them in the
 * activity's bundle.
 */
package com.sec.android.app.ocr4.postview.text;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostTextActivity;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.util.ImageCacheManager;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PostCornerPickerViewForPostText;
import com.sec.android.app.ocr4.util.PostImageView;

public class PostTextCropViewFragment extends Fragment implements View.OnClickListener, ImageLoadAsyncTask.onImageLoadCompletedListener {
	private static final String TAG = PostTextCropViewFragment.class.getSimpleName();

	public static final int MAGNIFIER_POS_LEFT = 0;
	public static final int MAGNIFIER_POS_RIGHT = 1;

	/* initial distance btw view edge and area rectangle.
	    it is in the unit of bitmap pixels */
	private static int RECT_INIT_MARGIN = 0;
	
	/**
	 * Shared instance returned by getInstance and cleared in onDestroy.
	 */
	private static PostTextCropViewFragment mPostTextCropViewFragment = null;
	
	private ActionBar mActionBar = null;
	private PostViewActivity mActivity = null;
	private ImageCacheManager mImageCacheMgr = null;

	private View mView = null;
	private View mCancel = null;
	private View mDone = null;
	private PostImageView mPostImageView = null;
	private int mPostImageViewWidth = 0;
	private int mPostImageViewHeight = 0;
	private PostCornerPickerViewForPostText mPostCornerPickerView = null;

	/**
	 * Four corners as x,y pairs in the order LT, RT, RB, LB, the layout initCornerPt writes.
	 */
	private final int PERSPECTIVE_CORNER_NUM = 8;
	/**
	 * Corner coordinates in decoded-image pixels, shared with the activity through setCornerPoint
	 * and with the picker view through mSetCornerPointCallback.
	 */
	private int[] mCornerPtOnDecodedImage = null;
	private String mFilePath = null;
	/**
	 * -1 means no orientation was read; IMAGE_ORIENT is only sent when this is 0 or more.
	 */
	private int mOrient = -1;

	private View.OnLayoutChangeListener mLayoutChangeListener = null;
	private int mDecodedImageWidth = 0;
	private int mDecodedImageHeight = 0;
	
	/**
	 * Size estimated in onCreate before any bitmap exists; corners sent to PostTextActivity are
	 * scaled back to this width.
	 */
	private int mOriginDecodedImageWidth = 0;
	private int mOriginDecodedImageHeight = 0;
	
	/**
	 * Done-button state; changeButtonBackground uses it to choose the dimmed background.
	 */
	private boolean mbEnabled = true;
	private boolean mbIsLoadImageMode = false;
	
	public static PostTextCropViewFragment getInstance()  {
		if (mPostTextCropViewFragment == null) {
			mPostTextCropViewFragment = new PostTextCropViewFragment();
		}
		return mPostTextCropViewFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		mActivity = (PostViewActivity) getActivity();
		
		if (mActivity != null) {
			// Called before getImageData() is read below for the path and orientation.
			mActivity.setImageData(MultiCaptureImageData.IMAGE_DATA_ORIGINAL_IMAGE_PATH);
			mImageCacheMgr = mActivity.getImageCacheManager();
			mbIsLoadImageMode = mActivity.isLoadImageForPostText();
			if (mActivity.getImageData() != null) {
				mFilePath = mActivity.getImageData().getImagePath();
				mOrient = mActivity.getImageData().getOrientation();
			}
		}

		// Read before initCornerPt, which uses it; the field is static, so every instance sees the
		// last value set.
		RECT_INIT_MARGIN = (int) getResources().getDimension(R.dimen.postview_text_area_init_margin);
		// Must run before the origin size is copied and initCornerPt runs, since both read
		// mDecodedImageWidth and mDecodedImageHeight.
		checkImageSize(mbIsLoadImageMode, mFilePath, mOrient);
		mOriginDecodedImageWidth = mDecodedImageWidth;
		mOriginDecodedImageHeight = mDecodedImageHeight;
		
		initCornerPt();

		mLayoutChangeListener = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right,
					int bottom, int prevLeft, int prevTop, int prevRight,
					int prevBottom) {
				if (view == mPostImageView) {
					// Stored for the picker's setBoundRect below, which uses the image view's most
					// recent size.
					mPostImageViewWidth = right - left;
					mPostImageViewHeight = bottom - top;
				} else if (view == mPostCornerPickerView) {
					mPostCornerPickerView.setBoundRect(mActivity,
													   mPostImageViewWidth,
													   mPostImageViewHeight,
													   mDecodedImageWidth,
													   mDecodedImageHeight);
					
					if (mActivity != null && mActivity.getMainHandler() != null) {
						mActivity.getMainHandler().removeCallbacks(mSetCornerPointCallback);
						// Removing first and then reposting means several layout passes in a row
						// lead to a single corner update, 200 ms after the last one.
						mActivity.getMainHandler().postDelayed(mSetCornerPointCallback, 200);
					}
				}
			}
		};
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	     mView = inflater.inflate(R.layout.ocr_text_crop_view, container, false);
	     mPostImageView = (PostImageView) mView.findViewById(R.id.cropimageview);
	     // Zoom, scroll and double tap are turned off so the mapping from view to image stays
	     // fixed under the corner picker.
	     mPostImageView.setFitToScreen(true);
	     mPostImageView.setDoubleTapEnabled(false);
	     mPostImageView.setScaleEnabled(false);
	     mPostImageView.setScrollEnabled(false);
	     mPostImageView.addOnLayoutChangeListener(mLayoutChangeListener);

	     mPostCornerPickerView = (PostCornerPickerViewForPostText) mView.findViewById(R.id.ocr_text_post_corner_picker_view);		

	     if (mPostCornerPickerView != null) {
    		 mPostCornerPickerView.addOnLayoutChangeListener(mLayoutChangeListener);
	     }
	     
	     // The root view takes focus so its key listener receives the Back key.
	     mView.setFocusableInTouchMode(true);
	     mView.requestFocus();
	     mView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on key-up handles each press once; the bundle reports the crop as
				// not completed but still carries the current corners.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("MANUALLY_CROP_COMPLETED", false);
					bundle.putIntArray("PERSPECTIVE_CORNER_DECODED_IMAGE", mCornerPtOnDecodedImage);
					if (mActivity != null) {
						mActivity.setBundle("KEY_DOC_BUNDLE", bundle);
						mActivity.onBackPressed();
					}
					return true;
				}
				return false;
			}
	     });

	     return mView;
	}
	
	@Override
	public void onResume() {
		if (mActivity != null) {
			mActivity.invalidateOptionsMenu();
		}

		Bitmap decodedBitmap = null;

		if (mImageCacheMgr != null) {
			// Same cache key and index that onImageLoadCompleted writes, so a bitmap decoded
			// earlier is reused here.
			decodedBitmap = mImageCacheMgr.getBitmapFromCache("KEY_CACHE_DECODED_IMG", 0);
		}

		if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
			// Only the width is compared; a change means the stored corners use the old size and
			// must be re-seeded.
			boolean bSizeChanged = decodedBitmap.getWidth() != mDecodedImageWidth;
			mDecodedImageWidth = decodedBitmap.getWidth();
			mDecodedImageHeight = decodedBitmap.getHeight();
			
			// Corners still in the previous size's coordinates are reset to the cached bitmap.
			if (bSizeChanged) {
				initCornerPt();
			}
			
			mPostImageView.setImageBitmap(decodedBitmap);
			if (mPostCornerPickerView != null) {
				mPostCornerPickerView.setVisibility(View.VISIBLE);
			}
		} else if (mFilePath != null) {
			// Path and orientation go to the task as strings, and the decoded bitmap comes back
			// through onImageLoadCompleted.
			new ImageLoadAsyncTask().setOnImageLoadCompletedListener(this).
			execute(new String[]{mFilePath, String.valueOf(mOrient)});
		}
		
		// Buttons may still be null here; onCreateOptionsMenu applies the backgrounds again once
		// they exist.
		changeButtonBackground();
	
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {

		if (mActivity != null) {
			mActivity = null;
		}

		if (mCancel != null) {
			// Click listeners are removed so the detached buttons no longer point back at this
			// fragment.
			mCancel.setOnClickListener(null);
			mCancel = null;
		}

		if (mDone != null) {
			mDone.setOnClickListener(null);
			mDone = null;
		}

		if (mActionBar != null) {
			// Removing the custom view takes the cancel and done buttons out of the activity's
			// action bar.
			mActionBar.setCustomView(null);
			mActionBar = null;
		}

		if (mImageCacheMgr != null) {
			mImageCacheMgr = null;
		}

		if (mPostImageView != null) {
			// The layout listener is removed before the view is dropped, so a late layout pass
			// cannot reach the cleared fields.
			mPostImageView.removeOnLayoutChangeListener(mLayoutChangeListener);
			mPostImageView.clear();
			mPostImageView = null;
		}
		
		if (mPostCornerPickerView != null) {
			mPostCornerPickerView.removeOnLayoutChangeListener(mLayoutChangeListener);
			mPostCornerPickerView = null;
		}

		if (mView != null) {
			mView = null;
		}
		
		// Clearing the static field makes getInstance build a new fragment next time.
		if (mPostTextCropViewFragment != null) {
			mPostTextCropViewFragment = null;
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
		
		// The picker's current corners are saved before the view is torn down, so the reattached
		// picker gets them back through mSetCornerPointCallback.
		if (mPostCornerPickerView != null && 
			mPostCornerPickerView.getCornerPoint() != null) {
			mCornerPtOnDecodedImage = mPostCornerPickerView.getCornerPoint();
		}
		
		if (mView != null) {
			((ViewGroup) mView).removeAllViews();
			mView = null;
		}
		
		// Detaching and reattaching runs onCreateView again with the new configuration's layout.
		getFragmentManager().beginTransaction().detach(PostTextCropViewFragment.this).attach(PostTextCropViewFragment.this).commitAllowingStateLoss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {    	
		super.onCreateOptionsMenu(menu, inflater);
		
		if (mActivity == null) {
			Log.e(TAG, "onCreateOptionsMenu : context is null => return");
			return;
		}
		
		mActionBar = mActivity.getActionBar();
		// Inflating with the action bar's themed context gives the custom buttons the action bar's
		// styling.
		LayoutInflater layoutInflater = (LayoutInflater) mActionBar.getThemedContext().
	                       getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View customActionBarView = layoutInflater.inflate(R.layout.actionbar_custom_cancel_done,
	                              null);
	    // Showing only the custom view hides the default title and home button, so the cancel and
	    // done buttons take their place.
	    mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    mActionBar.setCustomView(customActionBarView,
			   new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				   ActionBar.LayoutParams.MATCH_PARENT));
	    mCancel = customActionBarView.findViewById(R.id.cancel_button);
	    mCancel.setOnClickListener(this);
	    mDone = customActionBarView.findViewById(R.id.done_button);
	    mDone.setOnClickListener(this);

	    changeButtonBackground();
	}

	@Override
	public void onClick(View view) {
		
		if (mActivity == null) {
			Log.e(TAG, "onClick() : Activity is null => return");
			return;
		}

		int id = view.getId();
		switch (id) {
		case R.id.cancel_button:
			mActivity.onBackPressed();
			break;
		case R.id.done_button: {
			boolean isChanged = false;
			if (mPostCornerPickerView != null) {
				isChanged = mPostCornerPickerView.isAreaChanged();
			}
			// The second code is chosen by whether the user moved the area.
			LoggingUtils.insertFeatureLog(mActivity, 7206, isChanged ? 7319 : 7318);
			// true makes the corner points go out as crop extras.
			startPostTextActivityIncludeArea(true);
			break;
		}
		}
	}
	
	public void startPostTextActivityIncludeArea(boolean bIsCrop) 
	{
		if (mActivity == null) {
			Log.e(TAG, "startPostTextActivityIncludeArea : Context is null");
			return;
		}
		Log.v(TAG, "startPostTextActivityIncludeArea");
		Intent intent = new Intent();
		intent.setClass(mActivity, PostTextActivity.class);
		intent.putExtra("OCR_POSTTEXT_IMAGEPATH", mFilePath);
		intent.putExtra("LOAD_IMAGE_MODE", mActivity.isLoadImageForPostText());
		if (mOrient >= 0) {
			// The stored orientation is converted to its EXIF value before it is passed on.
			intent.putExtra("IMAGE_ORIENT", ImageUtils.changeOrienationToExifValue(mOrient));
		}
		
		if (bIsCrop && mPostCornerPickerView != null) {
			// The picker's live corners replace the stored ones, so the latest drag is what gets
			// sent.
			mCornerPtOnDecodedImage = mPostCornerPickerView.getCornerPoint();
			int[] cornerOrderedPt = mCornerPtOnDecodedImage;
			
			// All eight values are scaled by the width ratio; for example, an estimated width of
			// 4000, a decoded width of 1000 and x = 250 give 250*4000/1000 = 1000.
			if (mCornerPtOnDecodedImage != null && 
				mDecodedImageWidth > 0 && 
				mDecodedImageWidth != mOriginDecodedImageWidth) {
				cornerOrderedPt = new int[mCornerPtOnDecodedImage.length];
				for (int i=0; i<mCornerPtOnDecodedImage.length; i++) {
					cornerOrderedPt[i] = mCornerPtOnDecodedImage[i]*mOriginDecodedImageWidth/mDecodedImageWidth;
				}
			}
			
			// Only LT (indices 0,1) and RB (indices 4,5) are sent, so PostTextActivity gets an
			// axis-aligned rectangle.
			if (cornerOrderedPt != null) {
				intent.putExtra("CROP_LEFT",   cornerOrderedPt[0]);
				intent.putExtra("CROP_TOP",    cornerOrderedPt[1]);
				intent.putExtra("CROP_RIGHT",  cornerOrderedPt[4]);
				intent.putExtra("CROP_BOTTOM", cornerOrderedPt[5]);
			}
		}
		
		// An ActivityNotFoundException leads to exactly one retry; the host activity is only
		// finished after startActivity returns.
		try {
			startActivity(intent);
			mActivity.finish();
		} catch (android.content.ActivityNotFoundException ae) {
			Log.e(TAG, "startPostTextActivityIncludeArea: Error : Activity not found (retry)");
			try {
				startActivity(intent);
				mActivity.finish();
			} catch (android.content.ActivityNotFoundException e) {
				Log.e(TAG, "startPostTextActivityIncludeArea: Activity not found : " + e);
			} catch (Exception e) {
				Log.e(TAG, "startPostTextActivityIncludeArea: Exception : " + e);
			}
		} catch (Exception e) {
			Log.e(TAG, "startPostTextActivityIncludeArea: Exception : " + e);
		}
	}
	
	/**
	 * Sets the decoded size without decoding pixels. If getImageSize fails, the fields keep their
	 * previous values. For 90 or 270 degrees width and height are swapped, so a 4000x3000 source
	 * becomes 3000x4000.
	 */
	void checkImageSize(boolean bIsLoadImage, String filePath, int degree)
	{
		// Returns without touching the sizes, which in onCreate leaves them at 0.
		if (mActivity == null || mActivity.getImageData() == null) {
			Log.d(TAG, "checkImageSize : Invalid state");
			return;
		}
		

		if (bIsLoadImage == true) {
			int[] sizeResult = {0, 0};
			if (OCRUtils.getImageSize(mActivity, filePath, sizeResult)) {
				if (degree == 90 || degree == 270) {
					mDecodedImageWidth = sizeResult[1];
					mDecodedImageHeight = sizeResult[0];
				} else {
					mDecodedImageWidth = sizeResult[0];
					mDecodedImageHeight = sizeResult[1];
				}
			}
		} else {
			if (degree == 90 || degree == 270) {
				mDecodedImageWidth = CameraResolution.getIntHeight
						(CameraResolution.getResolutionID(Feature.BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION));
				mDecodedImageHeight = CameraResolution.getIntWidth
						(CameraResolution.getResolutionID(Feature.BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION));
			} else {
				mDecodedImageWidth = CameraResolution.getIntWidth
						(CameraResolution.getResolutionID(Feature.BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION));
				mDecodedImageHeight = CameraResolution.getIntHeight
						(CameraResolution.getResolutionID(Feature.BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION));			
			}
		}
	}
	
	/**
	 * Reuses the array if it exists. With width 1000, height 800 and margin 20 it gives LT
	 * (20,20), RT (979,20), RB (979,779), LB (20,779); the -1 keeps the corners on the last pixel
	 * index.
	 */
	void initCornerPt() {
		if (mCornerPtOnDecodedImage == null) {
			mCornerPtOnDecodedImage = new int[PERSPECTIVE_CORNER_NUM];
		}
				
		mCornerPtOnDecodedImage[0] = RECT_INIT_MARGIN;  //LT.x
		mCornerPtOnDecodedImage[1] = RECT_INIT_MARGIN;  //LT.y
		mCornerPtOnDecodedImage[2] = mDecodedImageWidth - RECT_INIT_MARGIN - 1; //RT.x
		mCornerPtOnDecodedImage[3] = RECT_INIT_MARGIN;  //RT.y
		mCornerPtOnDecodedImage[4] = mDecodedImageWidth - RECT_INIT_MARGIN - 1; //RB.x
		mCornerPtOnDecodedImage[5] = mDecodedImageHeight - RECT_INIT_MARGIN - 1;//RB.y
		mCornerPtOnDecodedImage[6] = RECT_INIT_MARGIN;  //LB.x
		mCornerPtOnDecodedImage[7] = mDecodedImageHeight - RECT_INIT_MARGIN - 1;//LB.y
		
		if (mActivity != null) {
			// The activity gets the same array reference, so it sees later in-place resets too.
			mActivity.setCornerPoint(mCornerPtOnDecodedImage);
		}
	}
	
	/**
	 * Posted from the layout listener after the picker has its bounds; it pushes the stored
	 * corners into the picker.
	 */
	private final Runnable mSetCornerPointCallback = new Runnable() {
		@Override
		public void run() {
			if (mCornerPtOnDecodedImage != null &&
				mPostCornerPickerView != null) {
				mPostCornerPickerView.setCornerPoint(mCornerPtOnDecodedImage);
			}
		}
	};

	@Override
	public void onImageLoadCompleted(Bitmap bitmap) {
		if (bitmap != null && mPostImageView != null) {
			mDecodedImageWidth = bitmap.getWidth();
			mDecodedImageHeight = bitmap.getHeight();
			
			// Compared with the estimated width, not the previous one: corners seeded from the
			// estimate are reset when the real bitmap has a different width.
			if (mDecodedImageWidth != mOriginDecodedImageWidth) {
				initCornerPt();
			}
			
			mPostImageView.setImageBitmap(bitmap);
			if (mPostCornerPickerView != null) {
				mPostCornerPickerView.setVisibility(View.VISIBLE);
			}
			
			if (mActivity != null) {
				Toast.makeText(mActivity, R.string.ocr_select_area_to_detect_text, Toast.LENGTH_LONG).show();
			}
			
			if (mImageCacheMgr != null) {
				// Caching lets the next onResume show the bitmap without loading it again.
				mImageCacheMgr.addBitmapToCache("KEY_CACHE_DECODED_IMG", bitmap, 0);
			}
		}
	}
	
	public ImageView getPostImageView() {
		return mPostImageView;
	}
	
	public void setDoneButtonEnabled(boolean bEnabled) {
		setDoneButtonEnabled(bEnabled, false);
	}
	
	/**
	 * bForced re-applies the state and backgrounds even when the value has not changed.
	 */
	public void setDoneButtonEnabled(boolean bEnabled, boolean bForced) {
		if (mbEnabled != bEnabled || bForced) {
			mbEnabled = bEnabled;
			if (mDone != null) {
				mDone.setEnabled(mbEnabled);
			}
			changeButtonBackground();
		}
	}
	
	private void changeButtonBackground() {
		// The system setting is read on every call, and any value above 0 counts as on.
		int showButtonBackground = Settings.System.getInt(mActivity.getApplicationContext().getContentResolver(), "show_button_background", 0);
		int textID = R.drawable.custom_actionbar_ripple_effect;

		boolean bShow = false;
		if(showButtonBackground > 0){
			bShow = true;
		}
		
		if (bShow) {
			textID = R.drawable.custom_actionbar_for_crop_for_show_button_background;
		}
		
		if (mCancel != null) {
			mCancel.setBackgroundResource(textID);
		}
		
		// Only Done dims, and only when button backgrounds are shown; otherwise both buttons use
		// the ripple drawable.
		if (!mbEnabled && bShow) {
			textID = R.drawable.custom_actionbar_for_crop_dim_for_show_button_background;
		}
		
		if (mDone != null) {
			mDone.setBackgroundResource(textID);
		}
	}
}
