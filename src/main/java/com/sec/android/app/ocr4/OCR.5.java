package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.recognition.ColorPatternRecogManager;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.recognition.DOCRecogManager;
import com.sec.android.app.ocr4.recognition.QRRecogManager;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

public class OCR extends Activity implements
		ScaleGestureDetector.OnScaleGestureListener,
		GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver,
		SliderMenu.ZoomValueMenuSelectListener,
		SliderMenu.ZoomMenuOpenListener, SemContextListener {

	protected boolean bIsCharging = false;
	protected boolean mUsbMassStorageEnabled = false;
	private Uri mSaveUri;
	private CommonEngine mEngine;
	private boolean mCheckActiveKey = false;
	private Toast msgToast = null;
	private boolean mIsDestroying = false;
	protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();
	private boolean mActiveKeyShutterPressed = false;
	private boolean mCameraHardKeyPressed = false;
	private CameraSettings mCameraSettings = new CameraSettings(this);
	public boolean mIsCafEnabled = true;
	public static boolean mIsCameraSelfIconLoaded = true;
	public static boolean mIsSurfaceInvisible = false;
	private ScaleGestureDetector mScaleGestureDetector = null;
	private CommonEngine.RecognitionStateChangedListener mRecogManager;
	public static int mIsSupportCocktailbar = -1;
	private BaseMenu mCameraBaseMenu;
	BroadcastReceiver mBroadcastReceiver;
	private BroadcastReceiver mHeadsetReceiver;
	private BroadcastReceiver mScreenOffReceiver;
	private BroadcastReceiver mGalleryOnLockscreenReceiver;
	private final BroadcastReceiver mSurfaceInvisibleReceiver;

	private void initIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);

		intentFilter.addAction("com.android.camera.NEW_PICTURE");
		// The file scheme applies only to this filter, so these actions match only when the intent
		// carries a file URI. Actions without data are registered through the separate filters
		// below, since a filter with a scheme rejects intents that carry no data.
		intentFilter.addDataScheme("file");

		registerReceiver(mBroadcastReceiver, intentFilter);

		IntentFilter intentFilterSecurity = new IntentFilter();
		intentFilterSecurity.addAction("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED");
		registerReceiver(mBroadcastReceiver, intentFilterSecurity);

		IntentFilter intentFilterDcmoSet = new IntentFilter();
		intentFilterDcmoSet.addAction("com.sktelecom.dmc.intent.action.DCMO_SET");
		registerReceiver(mBroadcastReceiver, intentFilterDcmoSet);

		IntentFilter i = new IntentFilter();
		i.addAction("com.android.shoot.userchanged");
		i.addAction("com.android.shootshare.recvfile");
		registerReceiver(mBroadcastReceiver, i);

		IntentFilter intentFilterShutdown = new IntentFilter();
		intentFilterShutdown.addAction(Intent.ACTION_SHUTDOWN);
		intentFilterShutdown.addAction("POWER_OFF_ANIMATION_START");
		registerReceiver(mBroadcastReceiver, intentFilterShutdown);

		IntentFilter intentFilterSIOP = new IntentFilter();
		intentFilterSIOP.addAction("com.samsung.intent.action.SIOP_LEVEL_CHANGED");
		registerReceiver(mBroadcastReceiver, intentFilterSIOP);

		IntentFilter intentFilterHeadSet = new IntentFilter();
		intentFilterHeadSet.addAction("com.sec.android.contextaware.HEADSET_PLUG");
		registerReceiver(mBroadcastReceiver, intentFilterHeadSet);

		IntentFilter intentFilterPowerDialog = new IntentFilter();
		intentFilterPowerDialog.addAction("com.samsung.action.SHOWING_GLOBAL_ACTIONS");
		registerReceiver(mBroadcastReceiver, intentFilterPowerDialog);

		IntentFilter intentVideoController = new IntentFilter();
		intentVideoController.addAction("android.intent.action.NOT_ALLOWED_SCREEN_MIRRORING");
		registerReceiver(mBroadcastReceiver, intentVideoController);

		IntentFilter headsetIntent = new IntentFilter();
		headsetIntent.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mHeadsetReceiver, headsetIntent);
		
		IntentFilter intentAssistiveLight = new IntentFilter();
		intentAssistiveLight.addAction("android.intent.action.ACTION_ASSISTIVE_OFF");
		intentAssistiveLight.addAction("android.intent.action.ACTION_ASSISTIVE_OFF_WIDGETUPDATE");
		intentAssistiveLight.addAction("android.intent.action.ACTION_ASSISTIVE_ON_WIDGETUPDATE");
		registerReceiver(mBroadcastReceiver, intentAssistiveLight);

		IntentFilter intenTalkback = new IntentFilter();
		intenTalkback.addAction("com.samsung.settings.action.talkback_toggled");
		registerReceiver(mBroadcastReceiver, intenTalkback);

		// Sent on every registration so that other components get the stop request with "Camera"
		// as the sender.
		Intent stopAppInAppIntent = new Intent("intent.stop.app-in-app");
		stopAppInAppIntent.putExtra("stopFrom", "Camera");
		sendBroadcast(stopAppInAppIntent);

		IntentFilter intentGalleryVisible = new IntentFilter();
		intentGalleryVisible.addAction("GalleryOnLockscreen");
		registerReceiver(mGalleryOnLockscreenReceiver, intentGalleryVisible);

		if (Feature.IS_SURFACE_INVISIBLE_AFTER_CAPTURING_ENABLED) {
			IntentFilter intentSurfaceInVisible = new IntentFilter();
			intentSurfaceInVisible.addAction("SurfaceInvisibleAfterCapturing");
			registerReceiver(mSurfaceInvisibleReceiver, intentSurfaceInVisible);
			// Reset together with the registration so that a stale value from an earlier instance
			// does not carry over.
			mIsSurfaceInvisible = false;
		}
	}

	private void initIntentFilterScreenOff() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, filter);
	}

	private void initIntentFilterBattery() {
		IntentFilter intentFilterBattery = new IntentFilter();
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilterBattery.addAction(Intent.ACTION_BATTERY_LOW);
		intentFilterBattery.addAction(Intent.ACTION_POWER_CONNECTED);
		registerReceiver(mBroadcastReceiver, intentFilterBattery);
	}

	/**
	 * Keeps the caller's EXTRA_OUTPUT target. With no extras, mSaveUri keeps its earlier value.
	 */
	private void initIntentReceive() {
		Bundle myExtras = getIntent().getExtras();
		if (myExtras != null) {
			mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
		} else {
			Log.v("OCR4", "Extra is null");
		}
	}

	private void initRemains() {
		checkStorage(StorageUtils.isStorageMounted());
		setIsLaunchSStudio(false);
		mScaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), this);
		getMenuDimController().synchronizeDim();
		setWaitShotForColorPattern(false);
	}

	/**
	 * Mode 1 clears the listener. Unknown modes keep the previous manager. The engine is updated
	 * in every case, so mEngine must already be set.
	 */
	public void setOCRShootingModeManager() {
		if (mCameraSettings != null) {
			Log.e("OCR4", "setOCRShootingModeManager:" + mCameraSettings.getShootingMode());
			switch (mCameraSettings.getShootingMode()) {
			case 0:
				mRecogManager = DOCRecogManager.getInstance(this);
				break;
			case 1:
				mRecogManager = null;
				break;
			case 2:
				mRecogManager = QRRecogManager.getInstance(this);
				break;
			case 3:
				mRecogManager = ColorPatternRecogManager.getInstance(this);
				break;
			case 4:
				mRecogManager = DICRecogManager.getInstance(this);
				break;
			default:
				break;
			}
		}
		mEngine.setRecognitionStateChangedListener(mRecogManager);

	}

	public void invalidatePreview() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		previewframe.invalidate();
	}

	public boolean isActivityDestoying() {
		return mIsDestroying;
	}

	public boolean isBatteryCharging() {
		return bIsCharging;
	}

	/**
	 * An empty stack allows capture. Otherwise the top menu decides, and false is kept if the
	 * stack empties between the size check and the read.
	 */
	public boolean isCaptureEnabled() {
		boolean isCaptureEnabled = true;
		if (mViewStack.size() > 0) {
			isCaptureEnabled = false;
			try {
				isCaptureEnabled = mViewStack.lastElement().isCaptureEnabled();
			} catch (NoSuchElementException e) {
			}
		}
		return isCaptureEnabled;
	}

	public boolean isCafEnabled() {
		return mIsCafEnabled;
	}

	public boolean isFirstSidemenuSelf() {
		return mIsCameraSelfIconLoaded;
	}

	/**
	 * True when any installed activity handles this storage action.
	 */
	public boolean isSmartManagerExisted() {
		Intent intent = new Intent();
		intent.setAction("com.samsung.android.sm.ACTION_STORAGE");
		return intent.resolveActivity(getApplicationContext().getPackageManager()) != null;
	}

	public boolean isMediaScannerScanning() {
		return mEngine.isMediaScannerScanning(this);
	}

	/**
	 * A missing keyguard service is treated as unlocked.
	 */
	public boolean isKeyguardLocked() {
		KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (kgm != null)
			Log.v("OCR4", "kgm.isKeyguardLocked()=" + kgm.isKeyguardLocked());
		return kgm != null && kgm.isKeyguardLocked();
	}

	/**
	 * An empty stack disables preview touch.
	 */
	public boolean isPreviewTouchEnabled() {
		boolean ret = false;
		try {
			ret = mViewStack.lastElement().isPreviewTouchEnabled();
		} catch (NoSuchElementException e) {
		}
		return ret;
	}

	/**
	 * False while the base menu is null. The active key counts only when mCheckActiveKey is set.
	 */
	public boolean isShutterPressed() {
		return mCameraBaseMenu!= null && (mCameraBaseMenu.isShutterPressed() || (mCheckActiveKey && mActiveKeyShutterPressed) || mCameraHardKeyPressed);
	}

	/**
	 * Bounds are inclusive. Wide resolutions use fixed horizontal margins from resources instead
	 * of the preview edges. The vertical range is always the preview rect shrunk by the top and
	 * bottom margins.
	 */
	public boolean isTouchAutoFocusArea(int PtX, int PtY) {
		int min_left, max_right;
		if (!CameraResolution.isWideResolution(getCameraSettings()
				.getCameraResolution())) {
			min_left = mEngine.getSurfaceView().getPreviewRect().left;
			max_right = mEngine.getSurfaceView().getPreviewRect().right;

		} else {
			min_left = getApplicationContext().getResources()
					.getDimensionPixelSize(R.dimen.touch_af_area_margin_left);
			max_right = getApplicationContext()
					.getResources()
					.getDimensionPixelSize(
							R.dimen.touch_af_area_margin_right);
		}

		int min_top = mEngine.getSurfaceView().getPreviewRect().top
				+ getApplicationContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen.touch_af_area_allow_margin_top);
		int max_bottom = mEngine.getSurfaceView().getPreviewRect().bottom
				- getApplicationContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen.touch_af_area_allow_margin_bottom);

		if (PtX < min_left || PtX > max_right || PtY < min_top
				|| PtY > max_bottom) {
			Log.v("OCR4", "isTouchAutoFocusArea is out of range");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Requires engine state 4, no pending preview stop, and a focus mode other than 0.
	 */
	public boolean isTouchAutoFocusEnabled() {
		boolean ret = false;
		if (!mEngine.isCurrentState(4)) {
			Log.v("OCR4", "Wrong state for touchAF");
		} else if (mEngine.isStopPreviewPending()) {
			Log.v("OCR4", "Preview is not started");
		} else if (getCameraSettings().getCameraFocusMode() != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Touch AE is allowed only in engine state 4 and only on the back camera.
	 */
	public boolean isTouchAEEnabled() {
		boolean ret = false;
		if (!mEngine.isCurrentState(4)) {
			Log.v("OCR4", "Wrong state for touchAE");
		} else if (getCameraSettings().isBackCamera()) {
			ret = true;
		}
		return ret;
	}

	public boolean isUsbMassStorageEnabled() {
		return mUsbMassStorageEnabled;
	}

	public boolean isZoomNotSupported() {
		return false;
	}

	/**
	 * Result is cached in a static field shared by every instance: -1 means not checked yet, then
	 * 1 or 0, so the package manager is asked only once per process.
	 */
	public static boolean isSupportCocktailbar(Context context) {
		if (mIsSupportCocktailbar == -1) {
			boolean check = context.getPackageManager().hasSystemFeature(
					"com.sec.feature.cocktailbar");
			Log.v("OCR4", "isSupportCocktailbar : " + check);

			if (check) {
				mIsSupportCocktailbar = 1;
			} else {
				mIsSupportCocktailbar = 0;
			}
		} else {
			return (mIsSupportCocktailbar == 1) ? true : false;
		}
		return (mIsSupportCocktailbar == 1) ? true : false;
	}

	private Toast mNotSupportZoomToast = null;

	/**
	 * A new toast is made only when none exists or the last one is no longer on screen, so
	 * repeated zoom attempts do not stack toasts.
	 */
	private void showNotSupportZoomToast() {
		if (mNotSupportZoomToast == null
				|| (mNotSupportZoomToast.getView() != null && !mNotSupportZoomToast
						.getView().isShown())) {
			if (mNotSupportZoomToast != null) {
				mNotSupportZoomToast.cancel();
				mNotSupportZoomToast = null;
			}
			mNotSupportZoomToast = CameraToast.makeText(this,
					R.string.not_supported_zoom_toast_popup, Toast.LENGTH_SHORT);
			mNotSupportZoomToast.show();
		}
	}

	protected void makeToast(int type, String messageCaption) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.kor_toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		TextView text = (TextView) layout.findViewById(R.id.toast_text);

		// A single Toast is reused across calls. Only its view and settings are replaced each
		// time.
		if (msgToast == null) {
			msgToast = new Toast(this);
		}

		// A non-null caption takes precedence over the type.
		if(messageCaption != null) {
			text.setText(messageCaption);
		} else {
			text.setText(type);
		}
			
		int textsize = (int) getApplicationContext().getResources().getDimension(R.dimen.incoming_mms_toast_text_size);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
		text.setGravity(Gravity.CENTER_VERTICAL);
		
		// Types 1 to 3 all use the message icon. Any other type leaves the layout's default image.
		switch (type) {
		case 1:
			Log.d("OCR4", "MESSAGE_TYPE_SMS");
			image.setImageResource(R.drawable.kor_camera_icon_msg);
			break;
		case 2:
			Log.d("OCR4", "MESSAGE_TYPE_PUSH_SMS");
			image.setImageResource(R.drawable.kor_camera_icon_msg);
			break;
		case 3:
			Log.d("OCR4", "MESSAGE_TYPE_MMS");
			image.setImageResource(R.drawable.kor_camera_icon_msg);
			break;
		}
		// Offset from the bottom is three times the text size, so the toast position scales with
		// the font dimension.
		msgToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, textsize*3);
		msgToast.setDuration(Toast.LENGTH_LONG);
		msgToast.setView(layout);
		msgToast.show();
	}

	/**
	 * Also marks the engine's preview surface state as 3 whenever a resize is needed. Example:
	 * wide resolution with a 4:3 frame gives 1.333 against 1.778, so this returns true.
	 */
	public boolean needToResizeForCameraPreviewAspectRatio() {
		boolean ret = false;
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);

		ret = CameraResolution.isWideResolution(getCameraSettings()
				.getCameraResolution()) ? !Util.doubleEquals(
				previewframe.getCurAspectRatio(), 16.0 / 9.0)
				: !Util.doubleEquals(previewframe.getCurAspectRatio(),
						4.0 / 3.0);
		// Ratio matched the resolution class, so only a square resolution on a non-square frame,
		// or a non-square one on a square frame, still needs a resize.
		if (!ret) {
			if (CameraResolution.isSquareResolution(getCameraSettings()
					.getCameraResolution())) {
				ret = !Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
			} else {
				ret = Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
			}
		} else if (CameraResolution.isSquareResolution(getCameraSettings()
				.getCameraResolution())) {
			ret = !Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
		}

		Log.v("OCR4", "needToResizeForCameraPreviewAspectRatio : " + ret);

		if (ret) {
			getEngine();
			mEngine.mPreviewSurfaceState = 3;
		}

		return ret;
	}

	public boolean isNormalPreviewAspectRatio() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return Util.doubleEquals(previewframe.getCurAspectRatio(), 4.0 / 3.0);
	}

	public boolean isWideCameraPreviewAspectRatio() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return Util.doubleEquals(previewframe.getCurAspectRatio(), 16.0 / 9.0);
	}

	public boolean isSquarePreviewAspectRatio() {
		PreviewFrameLayout previewframe = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return Util.doubleEquals(previewframe.getCurAspectRatio(), 1.0);
	}

	/**
	 * Pauses menus from the top of the stack down. The stack is copied first, so pushes or pops
	 * made from a menu's onPause do not disturb this loop.
	 */
	protected void notifyOnPause() {
		final int vc = mViewStack.size();
		if (vc > 0) {
			MenuBase[] oldarr = new MenuBase[vc];
			mViewStack.toArray(oldarr);
			List<MenuBase> viewStack = Arrays.asList(oldarr);
			// Stack index 0 is the bottom, so reversing the copy puts the topmost menu first.
			Collections.reverse(viewStack);

			for (MenuBase menu : viewStack) {
				if (menu != null) {
					menu.onPause();
				}
			}
		}
	}
}
