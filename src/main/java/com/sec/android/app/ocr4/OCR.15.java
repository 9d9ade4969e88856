package com.sec.android.app.ocr4;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.ModeMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLAniViewGroup;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLViewGroup;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

// This file is one section of the OCR activity class. It covers the camera-side
// behaviour: touch focus and exposure positioning, the black overlay and its
// animations, preview image fades, shutter blink and sound handling, timers,
// dictionary word lists, flash and thumbnail updates, and broadcasts about the camera.
// Members used here but declared elsewhere in the class:
//   public static int NUM_OF_SOUND_ID
//   public CameraSettings getCameraSettings()
//   public final GLContext getGLContext()
//   public Handler getMainHandler()
//   public MenuResourceDepot getMenuResourceDepot()
//   public int getRemainCount()
//   public void showCameraDialog(int id)
//   public void dismissCameraDialog(int id)
//   public boolean resizeForCameraPreviewAspectRatio() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException, InstantiationException
public class OCR extends Activity
		implements
			ScaleGestureDetector.OnScaleGestureListener,
			GLContext.GLInitializeListener,
			GLContext.HoverEventChangedObserver,
			SliderMenu.ZoomValueMenuSelectListener,
			SliderMenu.ZoomMenuOpenListener,
			SemContextListener {

	private boolean mIsDestroying = false;

	private int mStorageStatus = 0;

	public static float MAX_SCALE_VALUE = 1.0F;

	private CameraSettings mCameraSettings = new CameraSettings(this);

	protected MenuResourceDepot mMenuResourceDepot = null;
	protected GLViewGroup mBaseIndicatorsRoot;
	protected GLViewGroup mMenuRoot;
	private GLRectangle mBlackRect;
	private GLViewGroup mBlackRectParentViewGroup;

	private SoundPool mCameraSoundPool;
	private final int[] mCameraStreamId = new int[NUM_OF_SOUND_ID];
	private Thread mPlayCameraSoundThread;

	private CommonEngine mEngine;

	private final Point mLastTouchAfAePt = new Point(0, 0);
	private final Point mLastTouchAfPt = new Point(0, 0);

	private GLAniViewGroup mCaptureBlinkRect;
	private BaseMenu mCameraBaseMenu;

	private GLImage mPreviewImage = null;

	protected Handler mMainHandler;

	public void updateTouchAEPosition(int aePosX, int aePosY, boolean isFocusPhase) {
		int PtX = aePosX;
		int PtY = aePosY;
		// Half the focus box size scaled by MAX_SCALE_VALUE; a base width of 200 px at scale 1.0
		// gives 100.
		int allowLeftMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_width) * MAX_SCALE_VALUE / 2);
		int allowTopMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_height) * MAX_SCALE_VALUE / 2);
		final int leftMargin;
		final int rightMargin;

		if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
			if (Util.isDeviceScreenWideRatio()) {
				leftMargin = mEngine.getSurfaceView().getPreviewRect().left;
				rightMargin = mEngine.getSurfaceView().getPreviewRect().right;
			} else {
				leftMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
				rightMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
			}
		} else {
			leftMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
			rightMargin = getApplicationContext().getResources()
					.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
		}

		final int topMargin = mEngine.getSurfaceView().getPreviewRect().top;
		final int bottomMargin = mEngine.getSurfaceView().getPreviewRect().bottom;

		// A touch outside the area is ignored, and mLastTouchAfAePt keeps its previous value.
		if (PtX >= leftMargin && PtX <= rightMargin && PtY >= topMargin && PtY <= bottomMargin) {

			// Clamps the point so a focus box of half-size allowLeftMargin by allowTopMargin stays
			// inside the area. For example, with leftMargin 0 and allowLeftMargin 100, a touch at
			// x = 40 becomes 100. The right edge also uses the width-based allowLeftMargin.
			if (PtX <= leftMargin + allowLeftMargin) {
				PtX = leftMargin + allowLeftMargin;
			} else if (PtX >= rightMargin - allowLeftMargin) {
				PtX = rightMargin - allowLeftMargin;
			}
			if (PtY <= topMargin + allowTopMargin) {
				PtY = topMargin + allowTopMargin;
			} else if (PtY >= bottomMargin - allowTopMargin) {
				PtY = bottomMargin - allowTopMargin;
			}

			// The stored point is relative to the preview. In the non-wide case only x is shifted
			// (x = 350 with leftMargin 150 gives 200). In the wide case only y is shifted by the
			// preview top.
			if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
				mLastTouchAfAePt.x = PtX - leftMargin;
				mLastTouchAfAePt.y = PtY;
			} else {
				mLastTouchAfAePt.x = PtX;
				mLastTouchAfAePt.y = PtY - mEngine.getSurfaceView().getPreviewRect().top;
			}
		}
	}

	/**
	 * Same bounds and clamping as updateTouchAEPosition, but the result goes to mLastTouchAfPt; a
	 * change to one method should be matched in the other.
	 */
	public void updateDivideAFPosition(int afPosX, int afPosY, boolean isFocusPhase) {
		int PtX = afPosX;
		int PtY = afPosY;
		int allowLeftMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_width) * MAX_SCALE_VALUE / 2);
		int allowTopMargin = (int) (getApplicationContext().getResources()
				.getDimensionPixelSize(R.dimen.focus_phase_af_base_height) * MAX_SCALE_VALUE / 2);
		final int leftMargin;
		final int rightMargin;

		if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
			if (Util.isDeviceScreenWideRatio()) {
				leftMargin = mEngine.getSurfaceView().getPreviewRect().left;
				rightMargin = mEngine.getSurfaceView().getPreviewRect().right;
			} else {
				leftMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
				rightMargin = getApplicationContext().getResources()
						.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
			}
		} else {
			leftMargin = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
			rightMargin = getApplicationContext().getResources()
					.getDimensionPixelSize(R.dimen.touch_af_area_margin_right);
		}

		final int topMargin = mEngine.getSurfaceView().getPreviewRect().top;
		final int bottomMargin = mEngine.getSurfaceView().getPreviewRect().bottom;

		if (PtX >= leftMargin && PtX <= rightMargin && PtY >= topMargin && PtY <= bottomMargin) {

			if (PtX <= leftMargin + allowLeftMargin) {
				PtX = leftMargin + allowLeftMargin;
			} else if (PtX >= rightMargin - allowLeftMargin) {
				PtX = rightMargin - allowLeftMargin;
			}

			if (PtY <= topMargin + allowTopMargin) {
				PtY = topMargin + allowTopMargin;
			} else if (PtY >= bottomMargin - allowTopMargin) {
				PtY = bottomMargin - allowTopMargin;
			}

			if (!CameraResolution.isWideResolution(getCameraSettings().getCameraResolution())) {
				mLastTouchAfPt.x = PtX - leftMargin;
				mLastTouchAfPt.y = PtY;
			} else {
				mLastTouchAfPt.x = PtX;
				mLastTouchAfPt.y = PtY - mEngine.getSurfaceView().getPreviewRect().top;
			}
		}
	}

	/**
	 * Message 3 fires after 200 ms unless stopAFWaitTimer removes it.
	 */
	private void startAFWaitTimer() {
		Message msg = Message.obtain();
		msg.what = 3;
		mMainHandler.sendMessageDelayed(msg, 200);
	}

	public void sendMessageChangeStorage() {
		Log.i("OCR4", "sendMessageChangeStorage");
		// Dropping a pending message 19 first collapses calls made within 200 ms into a single
		// storage change.
		mMainHandler.removeMessages(19);
		Message msg = Message.obtain();
		msg.what = 19;
		mMainHandler.sendMessageDelayed(msg, 200);
	}

	/**
	 * Blinks by fading the overlay from opaque to transparent in 100 ms. setFillAfter keeps it
	 * transparent until onAnimationEnd removes it. Does nothing when mBlackRect is null.
	 */
	public void startBlinkBlackScreenShutterAnimation() {
		Log.d("OCR4", "startBlinkBlackScreenShutterAnimation");
		if (mBlackRect != null) {
			final Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(100);
			alphaAnim.setFillAfter(true);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					Log.d("OCR4", "endBlinkBlackScreenShutterAnimation");
					hideBlackRect();

				}

			});
			showBlackRectWithAnimation(alphaAnim, mBaseIndicatorsRoot);
		}
	}

	/**
	 * A non-null mBlackRectParentViewGroup marks the overlay as shown, and it has one parent at a
	 * time. A second show is only logged, and the new alpha is not applied. mBlackRect must
	 * already exist.
	 */
	public void showBlackRect(float alpha, GLViewGroup parentViewGroup) {
		if (mBlackRectParentViewGroup != null) {
			Log.e("OCR4", "Black overlay is already visible");
		} else {
			mBlackRect.setAlpha(alpha);
			mBlackRectParentViewGroup = parentViewGroup;
			mBlackRectParentViewGroup.addView(mBlackRect);
			mBlackRect.setVisibility(0);
		}
	}

	public void hideBlackRect() {
		if (mBlackRectParentViewGroup == null) {
			Log.e("OCR4", "Black overlay is already invisible");
		} else {
			mBlackRectParentViewGroup.removeView(mBlackRect);
			mBlackRectParentViewGroup = null;
			mBlackRect.setVisibility(4);
		}
	}

	/**
	 * The animation is attached before the view is added and started before it is made visible.
	 */
	public void showBlackRectWithAnimation(Animation animation, GLViewGroup parentViewGroup) {
		if (mBlackRectParentViewGroup != null) {
			Log.e("OCR4", "Black overlay is already visible");
		} else {
			mBlackRect.setAnimation(animation);
			mBlackRectParentViewGroup = parentViewGroup;
			mBlackRectParentViewGroup.addView(mBlackRect);
			mBlackRect.startAnimation();
			mBlackRect.setVisibility(0);
		}
	}

	/**
	 * The overlay leaves its parent only when the animation ends. Until then it still counts as
	 * shown, and show calls are ignored.
	 */
	public void hideBlackRectWithAnimation(Animation animation) {
		mBlackRect.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mBlackRectParentViewGroup.removeView(mBlackRect);
				mBlackRectParentViewGroup = null;
				mBlackRect.setVisibility(4);
			}
		});
		mBlackRect.startAnimation();
	}

	/**
	 * Freezes the given preview frame on screen. The YUV data is converted at preview size, scaled
	 * to the original viewfinder size and placed by aspect ratio. The black overlay then fades in
	 * over it, and once the fade ends the image is removed and cleared.
	 */
	public void showBlackRectWithFadeInAnimation(byte[] data) {
		int screenWidth = Math.round(getResources().getDimension(R.dimen.screen_width));
		int screenHeight = Math.round(getResources().getDimension(R.dimen.screen_height));
		int previewWidth = mEngine.getPreviewWidth();
		int previewHeight = mEngine.getPreviewHeight();
		PreviewFrameLayout previewLayout = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		double previewRatio = previewLayout.getCurAspectRatio();
		Bitmap bitmap = ImageUtils.convertYuvToRGB(getApplicationContext(), data, previewWidth, previewHeight);
		bitmap = Bitmap.createScaledBitmap(bitmap, mEngine.mOriginalViewFinderWidth,
				mEngine.mOriginalViewFinderHeight, false);

		// 1:1 preview
		if (Util.doubleEquals(previewRatio, 1.0)) {
			// A square preview is drawn as screenHeight by screenHeight.
			mPreviewImage = new GLImage(this.getGLContext(),
					(int) getResources().getDimension(R.dimen.square_ratio_preview_left), 0.0F, screenHeight,
					screenHeight, bitmap);
		// 4:3 preview
		} else if (Util.doubleEquals(previewRatio, 1.3333333333333333)) {
			// The width is computed as screenHeight / 3 * 4 in integer math, so division truncates
			// first: a height of 1080 gives 1440, but 1000 gives 333 * 4 = 1332, not 1333.
			mPreviewImage = new GLImage(this.getGLContext(),
					(int) getResources().getDimension(R.dimen.normal_ratio_preview_left), 0.0F, screenHeight / 3 * 4,
					screenHeight, bitmap);
		} else {
			if (Util.isDeviceScreenWideRatio()) {
				mPreviewImage = new GLImage(this.getGLContext(), 0.0F, 0.0F, screenWidth, screenHeight, bitmap);
			} else {
				// Centres the frame vertically; a screen height of 1080 with a viewfinder height
				// of 810 gives a top of 135.
				mPreviewImage = new GLImage(this.getGLContext(),
						(int) getResources().getDimension(R.dimen.normal_ratio_preview_left),
						(screenHeight - mEngine.mOriginalViewFinderHeight) / 2, screenWidth,
						mEngine.mOriginalViewFinderHeight, bitmap);
			}
		}
		mPreviewImage.setBypassTouch(true);
		mMenuRoot.addView(mPreviewImage);
		mPreviewImage.setImageBitmap(bitmap);
		mPreviewImage.setFlip(false);
		Animation blackRecAni = AnimationUtil.getAlphaOnAnimation();
		blackRecAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPreviewImage.setVisibility(4);
				mMenuRoot.removeView(mPreviewImage);
				mPreviewImage.clear();
				mPreviewImage = null;
			}
		});
		mPreviewImage.bringToFront();
		mPreviewImage.setVisibility(0);
		// The overlay is added after the image is brought to front, so the fade covers the frozen
		// frame. If the overlay is already shown, this call is ignored and onAnimationEnd never
		// removes the image.
		showBlackRectWithAnimation(blackRecAni, mMenuRoot);
	}

	public void showBlackRectWithFadeInAnimation(GLViewGroup parentViewGroup) {
		Animation blackRecAni = AnimationUtil.getAlphaOnAnimation();
		showBlackRectWithAnimation(blackRecAni, parentViewGroup);
	}

	public void hideBlackRectWithFadeOutAnimation() {
		Animation blackRecAni = AnimationUtil.getAlphaOffAnimation();
		hideBlackRectWithAnimation(blackRecAni);
	}

	/**
	 * Message 1 fires after 120000 ms, which is 2 minutes. Each call queues another message
	 * without removing earlier ones, and stopInactivityTimer removes all of them.
	 */
	public void startInactivityTimer() {
		if (!mIsDestroying) {
			Log.v("OCR4", "startInactivityTimer()");
			mMainHandler.sendEmptyMessageDelayed(1, 120000);
		}
	}

	/**
	 * Message 2 fires after 5 seconds; stopOverheatTimer cancels it.
	 */
	protected void startOverheatTimer() {
		mMainHandler.sendEmptyMessageDelayed(2, 5000);
	}

	protected void stopOverheatTimer() {
		mMainHandler.removeMessages(2);
	}

	/**
	 * Only logs the picture orientation. A NullPointerException anywhere in this chain is caught
	 * and ignored, so it never reaches the caller.
	 */
	public synchronized void startPostCaptureAnimation(Bitmap data) {
		try {
			if (mEngine != null) {
				int orientation = mEngine.calculateOrientationForPicture(mEngine.getOrientationOnTake());
				Log.i("OCR4", "startPostCaptureAnimation - OrientationForPicture : " + orientation);
				if (mCameraBaseMenu != null) {
					mEngine.getLastCaptureData();
				}
			}
		} catch (NullPointerException e) {
		}
	}

	public boolean isBargeInEnabled() {
		return false;
	}

	public void stopAFWaitTimer() {
		mMainHandler.removeMessages(3);
	}

	/**
	 * Synchronized with startPostCaptureAnimation. Nulling the field makes repeated calls do
	 * nothing.
	 */
	public synchronized void stopBlinkShutterAnimation() {
		if (mCaptureBlinkRect != null) {
			if (mMenuRoot != null) {
				mMenuRoot.removeView(mCaptureBlinkRect);
			}
			mCaptureBlinkRect.clear();
			mCaptureBlinkRect = null;
		}
	}

	/**
	 * Sound indexes mCameraStreamId and must be in 0..NUM_OF_SOUND_ID-1. join blocks the caller
	 * until the play thread ends; an interrupt skips the wait and the stop still runs.
	 */
	public void stopCameraSound(int Sound) {

		if (mCameraSoundPool == null) {
			Log.e("OCR4", "stopCameraSound - mSoundPool is null");
		} else if (mCameraStreamId == null) {
			Log.e("OCR4", "stopCameraSound - mStreamId is null");
		} else {
			try {
				if (mPlayCameraSoundThread != null) {
					Log.e("OCR4", "Wait mPlayCameraSoundThread has done");
					// wait until the sound playing thread has finished
					mPlayCameraSoundThread.join();
				}
			} catch (InterruptedException ex) {
			}
			mCameraSoundPool.stop(mCameraStreamId[Sound]);
		}
	}

	public void stopInactivityTimer() {
		Log.v("OCR4", "stopInactivityTimer()");
		if (!mIsDestroying) {
			getMainHandler().removeMessages(1);
		}
	}

	public void updateIfResolutionChanged() throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException,
			InstantiationException {
		Log.v("OCR4", "updateIfResolutionChanged");

		// The flag is cleared only after rescheduling succeeds. If an exception is thrown, it
		// stays set and the next call retries.
		if (getCameraSettings().getCameraResolutionChanged()) {

			Log.v("OCR4", "resolution is changed. update for new resolution in camera");

			mEngine.scheduleStopPreview();
			mEngine.scheduleChangeParameter(4, getCameraSettings().getCameraResolution());

			// Preview is restarted here only when the resize did not change the preview size.
			if (resizeForCameraPreviewAspectRatio() == false) {
				// The preview size is not changed,
				// so start camera preview here.
				mEngine.scheduleStartPreview();
			}

			getCameraSettings().setCameraResolutionChanged(false);
		}
	}

	public void updateRemainCounter() {
		int nRemainCount = getRemainCount();
		Log.v("OCR4", "updateRemainStorageIndicator(" + nRemainCount + ")");
	}

	public void showReview(Bitmap data, int orientation) {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.showReview(data, orientation);
		}
	}

	/**
	 * Calls outside shooting mode 4 are ignored, but a null mCameraSettings lets the list through.
	 * A failed mode menu lookup is ignored, and the list is still shown.
	 */
	public void showDICWordsList(int orientation, ArrayList<String> list) {
		// 4 is the dictionary shooting mode
		if (mCameraSettings != null && mCameraSettings.getShootingMode() != 4) {
			Log.e("OCR4", "It is not Dictionary mode, ignore showDICWordsList()");
			return;
		}
		try {
			MenuBase modeMenu = getMenuResourceDepot().mMenus.get(1);
			if (modeMenu != null && modeMenu.isActive()) {
				Log.e("OCR4", "Mode menu is active:ignore showDICWordsList()");
				return;
			}
		} catch (NullPointerException ne) {
		}

		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.showDICWordsList(orientation, list);
		}
	}

	public void updateDICWordsList(int orientation, ArrayList<String> list) {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateDICWordsList(orientation, list);
		}
	}

	public void setDICWordsListFull() {
		if (DICRecogManager.isRecogMgrExist()) {
			DICRecogManager.getInstance(this).setDicListFullState(true);
		}
	}

	public void showDICLangSetting() {
		if (mMainHandler != null) {
			// A pending message 45 is dropped so it cannot fire after the settings are shown.
			mMainHandler.removeMessages(45);
		}
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.showDICLangSetting();
		}
	}

	public void checkFlashRestriction() {
		// Flash is forced to mode 0 while the device is too hot or the battery is low.
		if (getCameraSettings().isTemperatureHighToUseFlash() || getCameraSettings().getLowBatteryStatus()) {
			getCameraSettings().setFlashMode(0);
		}
	}

	public void updateThumbnailButton() {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateThumbnailButton();
		}
	}

	public void updateThumbnail(Bitmap bitmap, int orientation) {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateThumbnailButton(bitmap, orientation);
		}
	}

	public void updateThumbnailNumberText() {
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.updateThumbnailNumberText();
		}
	}

	private boolean isCameraBucketEmpty(Uri base) {
		// The query asks for at most one row, which is enough to tell whether the bucket is empty.
		Uri uri = base.buildUpon().appendQueryParameter("limit", "1").build();
		String[] projection = new String[]{"_id"};
		String selection = "bucket_id = ?";

		// The bucket id is the hash of the lowercased DCIM/Camera path under external storage, as
		// a decimal string.
		String bucketId = String.valueOf((Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera")
				.toLowerCase().hashCode());

		String[] selectionArgs = new String[]{bucketId};
		boolean isEmpty = true;

		Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);

		// A null cursor is treated as an empty bucket.
		if (cursor != null) {
			try {
				isEmpty = cursor.getCount() == 0;
			} finally {
				cursor.close();
			}
		}
		return isEmpty;
	}

	public void resetShootingModeOrder() {
		ModeMenu modeMenu;
		// Settings are reset before the mode menu at index 1 is refreshed, so the menu shows the
		// new order.
		mCameraSettings.resetShootingModeOrder();
		modeMenu = (ModeMenu) mMenuResourceDepot.mMenus.get(1);
		if (modeMenu != null) {
			modeMenu.refreshModeMenu();
		}
	}

	public void mediaStorageDialog() {
		// Any non-zero storage status shows dialog 401; zero dismisses it.
		if (mStorageStatus != 0) {
			showCameraDialog(401);
		} else {
			dismissCameraDialog(401);
		}
	}

	/**
	 * Sends exactly one broadcast: start back, start front, or stop.
	 */
	public void setBroadcastCameraStatus(boolean start) {
		Intent intent;
		if (start) {
			if (mCameraSettings.isBackCamera()) {
				intent = new Intent("com.sec.android.app.ocr4.ACTION_START_BACK_CAMERA");
				sendBroadcast(intent);
			} else {
				intent = new Intent("com.sec.android.app.ocr4.ACTION_START_FRONT_CAMERA");
				sendBroadcast(intent);
			}
		} else {
			intent = new Intent("com.sec.android.app.ocr4.ACTION_STOP_CAMERA");
			sendBroadcast(intent);
		}
	}

	public void setBroadcastCameraOpen(boolean start) {
		Intent intent = new Intent();

		if (start) {
			intent.setAction("com.sec.android.app.ocr4.ACTION_CAMERA_START");
			// The secure-camera extra is set only on the start broadcast.
			intent.putExtra("secure-camera", false);
		} else {
			intent.setAction("com.sec.android.app.ocr4.ACTION_CAMERA_STOP");
		}
		sendBroadcast(intent);
	}

}
