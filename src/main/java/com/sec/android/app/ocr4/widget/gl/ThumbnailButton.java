/*
 * Shows the latest capture as an animated thumbnail inside a clickable frame button, all built
 * from GL views. The constructor builds the hidden frame and group through updateEmpty, then posts
 * update to the main handler 300 ms later. update() rebuilds the thumbnail from the activity's
 * last capture file, while the bitmap overloads take an image passed in directly. Two GLImage
 * slots take turns, and mIdxNewThumbnail names the slot the next image fills. Once clear() drops
 * the activity, the update paths and the message methods do nothing.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.interpolator.SineInOut33;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class ThumbnailButton extends GLViewGroup implements GLView.ClickListener {

	protected static final String TAG = "ThumbnailButton";

	private OCR mActivityContext;

	private GLButton mFrameButton;

	private GLViewGroup mThumbnail;

	private Bitmap bitmap = null;

	/**
	 * Target size for cropping the decoded capture in makeTheLastThumbnail; the GLImage itself is
	 * always drawn at THUMBNAIL_IMAGE_WIDTH by THUMBNAIL_IMAGE_HEIGHT.
	 */
	private final int THUMBNAIL_WIDTH = (int) GLContext.getDimension(R.dimen.thumbnail_width);
	private final int THUMBNAIL_HEIGHT = (int) GLContext.getDimension(R.dimen.thumbnail_height);

	private final int THUMBNAIL_IMAGE_POS_X = (int) GLContext.getDimension(R.dimen.thumbnail_image_pos_x);
	private final int THUMBNAIL_IMAGE_POS_Y = (int) GLContext.getDimension(R.dimen.thumbnail_image_pos_y);

	private final int THUMBNAIL_IMAGE_WIDTH = (int) GLContext.getDimension(R.dimen.thumbnail_image_width);
	private final int THUMBNAIL_IMAGE_HEIGHT = (int) GLContext.getDimension(R.dimen.thumbnail_image_height);

	private final int THUMBNAIL_FRAME_WIDTH = (int) GLContext.getDimension(R.dimen.thumbnail_frame_width);
	private final int THUMBNAIL_FRAME_HEIGHT = (int) GLContext.getDimension(R.dimen.thumbnail_frame_height);

	/**
	 * Added around the frame and to the image position so the touch area is larger than the drawn
	 * frame.
	 */
	private final int BUTTON_TOUCH_AREA_OFFSET = (int) GLContext.getDimension(R.dimen.sidemenu_touch_area_offset);
	private final int SHOOTINGMODE_BUTTON_DIAMETER = (int) GLContext.getDimension(R.dimen.sidemenu_shootingmode_button_diameter);

	private final int THUMBNAIL_ANIMATION_DURATION = GLContext.getInteger(R.integer.animation_duration_thumbnail);
	/**
	 * Two alternating slots, so the previous image can stay in the group while the new one
	 * animates in over it.
	 */
	private GLImage[] mThumbnailImage = new GLImage[2];
	private int mIdxNewThumbnail = 0;

	/**
	 * Shared by the constructor's delayed post, sendUpdateMessage and both removals, so one
	 * removeCallbacks call cancels any pending update.
	 */
	private Runnable mUpdateCallback = new Runnable() {
		public void run() {
			update();
		}
	};

	public ThumbnailButton(OCR context, float posX, float posY) {
		super(context.getGLContext(), posX, posY);
		setClipping(false);
		mActivityContext = context;
		updateEmpty();
		mActivityContext.getMainHandler().postDelayed(mUpdateCallback, 300);
	}

	/**
	 * The handler is reached through the activity, so the callback must be removed before the
	 * reference is set to null.
	 */
	public void clear()
	{
		if( mActivityContext != null )
		{
			mActivityContext.getMainHandler().removeCallbacks(mUpdateCallback);
			mActivityContext = null;
		}

		if( mThumbnail != null )
		{
			mThumbnail.clear();
			mThumbnail = null;
		}

		super.clear();
	}

	public void updateEmpty() {
		if( mActivityContext == null )
			return;

		if (mThumbnail == null) {
			// Built only once; later calls just hide the button again.
			mThumbnail = new GLViewGroup(mActivityContext.getGLContext(), THUMBNAIL_IMAGE_POS_X + BUTTON_TOUCH_AREA_OFFSET, THUMBNAIL_IMAGE_POS_Y + BUTTON_TOUCH_AREA_OFFSET, THUMBNAIL_IMAGE_WIDTH,
					THUMBNAIL_IMAGE_HEIGHT);
			// Runs only on first build, moving the index from 0 to 1, so the first image fills
			// slot 1.
			mIdxNewThumbnail = (mIdxNewThumbnail + 1) % 2;
			mFrameButton = new GLButton(mActivityContext.getGLContext(), 0, 0, THUMBNAIL_FRAME_WIDTH + BUTTON_TOUCH_AREA_OFFSET * 2, THUMBNAIL_FRAME_HEIGHT + BUTTON_TOUCH_AREA_OFFSET * 2, R.drawable.camera_main_btn_ic_gallery_frame, 0, 0, 0);
			mFrameButton.setResourceOffset(BUTTON_TOUCH_AREA_OFFSET, BUTTON_TOUCH_AREA_OFFSET);
			mFrameButton.setTitle(mActivityContext.getString(R.string.thumbnail));
			mFrameButton.setRippleDiameter(SHOOTINGMODE_BUTTON_DIAMETER);
			mFrameButton.setClickListener(this);
			mFrameButton.setRotatable(true);
			mFrameButton.setCenterPivot(true);
			mFrameButton.setRotateAnimation(true);

			addView(mThumbnail);
			addView(mFrameButton);
		}
		// Hides the whole group, frame included, even when the children already exist.
		setVisibility(View.INVISIBLE);
	}

	public void updateEmptyButton() {
		// Drops both images but leaves the frame and the slot index unchanged, so noImage() then
		// returns true.
		if (mThumbnailImage[0] != null) {
			if (mThumbnail != null) {
				mThumbnail.removeView(mThumbnailImage[0]);
			}
			mThumbnailImage[0].clear();
			mThumbnailImage[0] = null;
		}

		if (mThumbnailImage[1] != null) {
			if (mThumbnail != null) {
				mThumbnail.removeView(mThumbnailImage[1]);
			}
			mThumbnailImage[1].clear();
			mThumbnailImage[1] = null;
		}
	}

	public void update() {
		// With no activity, a null list or an empty list, the current thumbnails are kept as they
		// are.
		if( mActivityContext != null && (mActivityContext.getCaptureFilePathList() != null && 0 != mActivityContext.getCaptureFilePathList().size() ))
		{
			if (mThumbnailImage[0] != null) {
				mThumbnail.removeView(mThumbnailImage[0]);
				mThumbnailImage[0].clear();
				mThumbnailImage[0] = null;
			}

			if (mThumbnailImage[1] != null) {
				mThumbnail.removeView(mThumbnailImage[1]);
				mThumbnailImage[1].clear();
				mThumbnailImage[1] = null;
			}

			makeTheLastThumbnail();
		}
	}

	private void makeTheLastThumbnail() {
		if( mActivityContext == null )
			return;

			// Takes the last entry of the capture list; update() has already checked that the list
			// is non-empty.
			MultiCaptureImageData captureImagedata 
				= (MultiCaptureImageData)mActivityContext.getCaptureFilePathList().get(
																	mActivityContext.getCaptureFilePathList().size() - 1);

			String path = captureImagedata.getCaptureImageFilePath();

			bitmap = null;
			bitmap = ImageDecodeUtils.decodeBitmap(path, 2);

			int orientation = captureImagedata.getOrientation();
			// Hands the capture's raw orientation to the engine before the image is built.
			setLastContentOrientation(orientation);

			// extractThumbnail scales and centre-crops the decoded bitmap to the requested size.
			Bitmap bitmapForThumbnail = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
			mThumbnailImage[mIdxNewThumbnail] = new GLImage(mActivityContext.getGLContext(), 0, 0, THUMBNAIL_IMAGE_WIDTH, THUMBNAIL_IMAGE_HEIGHT, bitmapForThumbnail);
			if (mThumbnailImage[mIdxNewThumbnail] != null) {
				mThumbnailImage[mIdxNewThumbnail].setShaderProgram(1008);
				// Kept hidden while it is added and set up, then shown once its animation has
				// started.
				mThumbnailImage[mIdxNewThumbnail].setVisibility(View.INVISIBLE, false);

				if (mThumbnail != null) {
					mThumbnail.addView(mThumbnailImage[mIdxNewThumbnail]);
				} 

				mThumbnailImage[mIdxNewThumbnail].setCenterPivot(true);
				// Orientation in degrees converted to a quarter-turn index
				int defaultOrientation = orientation/ 10 * 10 / 90;
				// Worked example: 275 becomes 27 after division by 10, then 270, then 3 after
				// division by 90; 89 gives 80 and then 0, so values below 90 give index 0.
				mThumbnailImage[mIdxNewThumbnail].setDefaultOrientation(defaultOrientation);
				mThumbnailImage[mIdxNewThumbnail].setRotatable(true);
				mThumbnailImage[mIdxNewThumbnail].setRotateAnimation(true);

				// The image grows from 1.5x down to 1.0x while it fades in over the same duration,
				// and fillAfter keeps that final state.
				AnimationSet animSet = new AnimationSet(false);
				animSet.setFillAfter(true);
				animSet.addAnimation(AnimationUtil.getScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, mThumbnailImage[mIdxNewThumbnail], new SineInOut33(),
						THUMBNAIL_ANIMATION_DURATION, 0));
				animSet.addAnimation(AnimationUtil.getAlphaOnAnimation(THUMBNAIL_ANIMATION_DURATION));

				mThumbnailImage[mIdxNewThumbnail].setAnimation(animSet);

				mThumbnailImage[mIdxNewThumbnail].startAnimation();
				mThumbnailImage[mIdxNewThumbnail].setVisibility(View.VISIBLE);

				// Moves to the other slot for the next image, so the image just added stays until
				// that slot is used again.
				mIdxNewThumbnail = (mIdxNewThumbnail + 1) % 2;

				// Resets the frame drawable and undims it, so onClick goes on to forward clicks.
				mFrameButton.setButtonResources(R.drawable.camera_main_btn_ic_gallery_frame, 0, 0, 0);
				mFrameButton.setDim(false);
			}
	}

	public void update(Bitmap data, int orientation, boolean needFlip) {

		// Same degree-to-index step as in makeTheLastThumbnail: 90 gives 1 and 180 gives 2. The
		// call then always asks for that orientation to be set.
		int defaultOrientation = orientation / 10 * 10 / 90;
		update(data, defaultOrientation, true, needFlip);
	}

	/**
	 * Synchronized, so overlapping calls cannot fill the same slot at once. Only the image in the
	 * target slot, the one from two updates back, is removed, and the most recent image stays
	 * beneath.
	 */
	private synchronized void update(Bitmap data, int orientation, boolean bSetOrientation, boolean needFlip) {

		Log.e("AXLOG", "updateThumbnail**StartU["+System.currentTimeMillis()+"]**");
		Log.d(TAG, "updateThumbnail orientation "+orientation+" bSetOrientation " + bSetOrientation + " needFlip "+needFlip);

		if( mActivityContext == null )
			return;

		if (mThumbnailImage[mIdxNewThumbnail] != null) {
			if (mThumbnail != null)
				mThumbnail.removeView(mThumbnailImage[mIdxNewThumbnail]);
			mThumbnailImage[mIdxNewThumbnail].clear();
			mThumbnailImage[mIdxNewThumbnail] = null;
		}

		// Unlike makeTheLastThumbnail, this crops straight to the drawn image size.
		Bitmap bitmapForThumbnail = ThumbnailUtils.extractThumbnail(data, THUMBNAIL_IMAGE_WIDTH, THUMBNAIL_IMAGE_HEIGHT);
		mThumbnailImage[mIdxNewThumbnail] = new GLImage(mActivityContext.getGLContext(), 0, 0, THUMBNAIL_IMAGE_WIDTH, THUMBNAIL_IMAGE_HEIGHT, bitmapForThumbnail);
		if (mThumbnailImage[mIdxNewThumbnail] != null) {
			mThumbnailImage[mIdxNewThumbnail].setShaderProgram(1008);
			// Mirrors the image when the caller asks for it; otherwise no flip is set.
			if (needFlip)
				mThumbnailImage[mIdxNewThumbnail].setFlip(true);
			mThumbnailImage[mIdxNewThumbnail].setVisibility(View.INVISIBLE, false);

			if (mThumbnail != null) {
				mThumbnail.addView(mThumbnailImage[mIdxNewThumbnail]);
			} 

			mThumbnailImage[mIdxNewThumbnail].setCenterPivot(true);
			if (bSetOrientation) {
				mThumbnailImage[mIdxNewThumbnail].setDefaultOrientation(orientation);
			}
			mThumbnailImage[mIdxNewThumbnail].setRotatable(true);
			mThumbnailImage[mIdxNewThumbnail].setRotateAnimation(true);

			AnimationSet animSet = new AnimationSet(false);
			animSet.setFillAfter(true);
			animSet.addAnimation(AnimationUtil.getScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, mThumbnailImage[mIdxNewThumbnail], new SineInOut33(),
					THUMBNAIL_ANIMATION_DURATION, 0));
			animSet.addAnimation(AnimationUtil.getAlphaOnAnimation(THUMBNAIL_ANIMATION_DURATION));

			mThumbnailImage[mIdxNewThumbnail].setAnimation(animSet);

			mThumbnailImage[mIdxNewThumbnail].startAnimation();
			mThumbnailImage[mIdxNewThumbnail].setVisibility(View.VISIBLE);

			mIdxNewThumbnail = (mIdxNewThumbnail + 1) % 2;

			mFrameButton.setButtonResources(R.drawable.camera_main_btn_ic_gallery_frame, 0, 0, 0);
			mFrameButton.setDim(false);
			Log.e("AXLOG", "updateThumbnail**EndU["+System.currentTimeMillis()+"]**");
		}
	}

	/**
	 * Forwards a click only when the clicked view is not dimmed and a listener is set, reporting
	 * this group as the source instead of the inner frame button.
	 */
	public boolean onClick(GLView view) {

		if( view.isDim() == false && mClickListener != null )
		{
			return mClickListener.onClick(this);
		}
		return false;
	}

	/**
	 * Also cancels the constructor's delayed first update if it has not run yet.
	 */
	public void removeUpdateMessage() {
		if( mActivityContext != null )
		mActivityContext.getMainHandler().removeCallbacks(mUpdateCallback);
	}

	/**
	 * Queues update() on the main handler with no delay, so the rebuild runs on that handler's
	 * thread.
	 */
	public void sendUpdateMessage() {
		if( mActivityContext != null )
		mActivityContext.getMainHandler().post(mUpdateCallback);
	}

	public boolean noImage()
	{
		// True only when both slots are empty. That holds before the first image and after
		// updateEmptyButton.
		return (mThumbnailImage[mIdxNewThumbnail] == null && mThumbnailImage[(mIdxNewThumbnail + 1) % 2] == null);
	}

	private void setLastContentOrientation(int lastContentOrientation) {
		// No null check here; the only caller, makeTheLastThumbnail, has already checked the
		// activity.
		mActivityContext.getEngine().setLastContentOrientation(lastContentOrientation);
	}

	public void setRotatableForCoverMode(boolean isRotatable) {
		// Guards against the frame not having been built by updateEmpty.
		if( mFrameButton != null )
		{
			mFrameButton.setRotatable(isRotatable);
		}
	}
}
