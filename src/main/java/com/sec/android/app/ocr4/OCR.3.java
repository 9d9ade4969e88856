package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLRectangle;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Activity hosting the OCR camera screen: GL view roots, the menu view stack, storage status and
 * the update and keyboard-cover dialogs.
 */
public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener,
		GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener,
		SliderMenu.ZoomMenuOpenListener, SemContextListener {

	protected ViewGroup mBaseLayout;
	protected GLViewGroup mOverlayRoot;
	protected GLViewGroup mPopupMenuRoot;
	protected GLViewGroup mMenuRoot;
	protected GLViewGroup mBaseIndicatorsRoot;
	protected GLViewGroup mBaseMenuRoot;
	private GLRectangle mBlackRect;

	/**
	 * Storage status: 0 usable, 1 low (free space not above the largest possible image), 2
	 * unusable (StorageUtils returned -2, or the remain count came back -1).
	 */
	private int mStorageStatus = 0;

	protected boolean mUsbMassStorageEnabled = false;

	protected int mBatteryLevel;

	private CommonEngine mEngine;

	protected GLContext mGLContext;
	protected GLSurfaceView mGLSurfaceView;

	private AlertDialog mOCRMoblieKeyboardCoverDialog = null;
	private AlertDialog mOCRUpdateDialog = null;
	private ProgressDialog mUpdateCheckWaitingDialog = null;

	private CameraBaseIndicators mCameraBaseIndicators = null;
	private UpdateCheckThread mUpdateCheckThread = null;

	private boolean mIsDestroying = false;
	public boolean mIsPausing = false;

    /**
     * The top of the stack is the last element. getDepth reads its Z-order.
     */
    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();

	private int mHardKeyStatus = CA_HARDKEY_NONE;

	private CameraSettings mCameraSettings = new CameraSettings(this);
	private final CommandReceiver mCommandReceiver = new CommandReceiver(this);
	private MenuDimController mMenuDimController = new MenuDimController(this);
	protected MenuResourceDepot mMenuResourceDepot = null;

	private boolean mChkLaunchSStudio = false;

	private boolean mIsTouchAFStarted = false;

	private MediaMetadataRetriever mMediaMetadataRetriever = null;

	private GestureDetector mGestureDetector = null;
	public CameraGestureListener mCameraGestureListener = null;

	protected boolean mAutoRotation = true;

	public hoverclass mHoverEventListener;

	public void setHoverEventListener() {
		// The hover listener is attached only when touch exploration or hovering is on. It is
		// created once and reused on later calls.
		if (mGLContext.isTouchExplorationEnabled()|| mGLContext.isHoveringEnabled()) {
			if(mHoverEventListener == null)
				mHoverEventListener = new hoverclass();
			mBaseLayout.setOnHoverListener(mHoverEventListener);
		}
	}

	private class hoverclass implements View.OnHoverListener{

		@Override
		public boolean onHover(View v, MotionEvent event) {
			// Returns false, leaving the event unconsumed, when the GL context or application
			// context is gone.
			if(mGLContext != null && getApplicationContext() != null)
				return mGLContext.onHoverEvent(event, Util.getDisplayRotation(OCR.this));
			else
				return false;
		}
		
	}

	public void cancelAutoFocus() {
		mEngine.cancelAutoFocus();
		mEngine.clearFocusState();
	}

	public void setTouchAFStarted(boolean bStarted) {
		mIsTouchAFStarted = bStarted;
	}


	private OverlayHelpManager mOverlayHelpManager;

	protected Handler mMainHandler;
	BroadcastReceiver mBroadcastReceiver;
	private BaseMenu mCameraBaseMenu;
    
	private void checkBatteryStatus() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);
	}

	private boolean checkCameraStartCondition_Security(){
		return false;
	}

	public void checkStorage(boolean bMediaStorage) {

		if (getCameraSettings().getStorage() == 1) {
			mStorageStatus = 2;
		}

		Log.i("OCR4", "SD card is inserted : " + bMediaStorage);
		if (bMediaStorage) {
			mStorageStatus = 0;
			getMenuDimController().setButtonDim(22, 0);
			// The change-storage message is sent only when the storage setting is 0 and that
			// dialog is still enabled.
			if (mCameraSettings.getStorage() == 0 && getCameraSettings().isChangeStorageSettingDialogEnabled())
				sendMessageChangeStorage();
		} else {
			mStorageStatus = 2;
			resetStorageMedia();
			// Removal re-enables the change-storage dialog, so the next insertion can prompt again
			// through the branch above.
			if (!getCameraSettings().isChangeStorageSettingDialogEnabled())
				getCameraSettings().setChangeStorageSettingDialogEnabled(true);
			dismissCameraDialog(403);
		}

		// Both branches have assigned mStorageStatus by this point, before the counter and dialog
		// are refreshed.
		updateRemainCounter();
		mediaStorageDialog();
	}

	public void checkStorageLow() {
		long lAvailableStorage = getAvailableStorage();

		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		} else {
			long max_image_size =
					StorageUtils.getMaxSizeOfImage(getCameraSettings().getCameraResolution(),getCameraSettings().getCameraQuality());

			// Equality counts as low: 3,000,000 bytes free against a 3,000,000-byte maximum image
			// gives 0, so status 1. At least one more byte is needed for status 0.
			if(lAvailableStorage - (max_image_size) <= 0) {
				Log.d("OCR4", "[checkStorageLow] STORAGE_STATUS_LOW!!! lAvailableStorage : " + lAvailableStorage+
						" , max_image_size : " + max_image_size + ", shooting mode : " + mCameraSettings.getShootingMode());

				mStorageStatus = 1;
			} else
				mStorageStatus = 0;
		}
	}

	public void checkPhoneStorageLow(boolean isPhonememory) {
		long lAvailableStorage;
		// Phone memory reads storage 0 directly. Otherwise the configured storage setting is used.
		if(isPhonememory)
			lAvailableStorage = getAvailableStorage(0);
		else
			lAvailableStorage = getAvailableStorage();

		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		} else {
			int cameraquality = getCameraSettings().getCameraQuality();
			long max_image_size = StorageUtils.getMaxSizeOfImage(getCameraSettings().getCameraResolution(),cameraquality);

			if (lAvailableStorage - max_image_size <= 0) {
				mStorageStatus = 1;
			} else
				mStorageStatus = 0;
		}
	}

	/**
	 * Returns the status without storing it. However, getAvailableStorage(storage) still sets
	 * mStorageStatus to 2 when that storage reports -2.
	 */
	public int checkStorageLow(int storage) {
		int storageStatus = 0;
		long lAvailableStorage = getAvailableStorage(storage);

		if(lAvailableStorage == -2L) {
			storageStatus = 2;
		} else {
			long max_image_size = StorageUtils.getMaxSizeOfImage(getCameraSettings().getCameraResolution(), getCameraSettings().getCameraQuality());

			if (lAvailableStorage - max_image_size <= 0) {
				storageStatus = 1;
			} else
				storageStatus = 0;
		}
		return  storageStatus;
	}

	public String dumpViewStack() {
		StringBuilder log = new StringBuilder();
		int viewSize = mViewStack.size();
		for(int i=0; i<viewSize; i++)  {
			// Index 0 is the bottom of the stack, the first menu pushed.
			MenuBase view = mViewStack.elementAt(i);
			log.append("").append(i).append(" => ").append(view.getClass().getName())
				.append("(Z:").append(view.getZorder())
				.append(",C:").append(view.isCaptureEnabled())
				.append(",P:").append(view.isPreviewTouchEnabled())
				.append(")\n");
		}
		return log.toString();
	}

	@Override
	public void finish() {
		Log.v("OCR4", "finish");
		// In lock task (screen pinning) mode the GL surface is not paused here. Only
		// super.finish() runs.
		if(isInLockTaskMode()) {
			Log.v("OCR4", "Call only super.finish() for screen pinning");
		}
		else if(mGLSurfaceView!=null) {
			mGLSurfaceView.onPause();
		}
		super.finish();
	}

	public void finishOnError(int error) {
		if(Util.DEBUG)
			Log.e("OCR4", "finishOnError [Error type: " + error + "]");
		else
			Log.e("OCR4", "finishOnError [Error type: " + error + "]");

		// No dialog is shown once the activity is already finishing.
		if(isFinishing()){
			Log.e("OCR4", "Camera is finished [Error type: " + error + "]");
			return;
		}

		String title;
		String message;
		title = this.getString(R.string.warning_msg);

		switch (error) {
		case -10:
		case -9:
			message = this.getString(R.string.unknown_error_callback_msg);
			break;
		case -8:
			message = this.getString(R.string.media_server_died_msg);
			break;
		// -7 uses its own dialog 409 asking whether to continue, and returns before error dialog
		// 400 is shown.
		case -7:
			showCameraDialog(409, this.getString(R.string.warning_msg),
					"The firmware is not latest.\n" + "Do you want to continue?");
			return;
		case -6:
			message = this.getString(R.string.buffer_overflow_error_msg);
			break;
		case -5:
			message = this.getString(R.string.unknown_error_callback_msg);
			break;
		case -3:
		case -2:
		case -1:
			message = this.getString(R.string.open_hw_failed_msg);
			break;
		case -11:
			message = "Preview timeout error";
			break;
		default:
			message = this.getString(R.string.open_hw_failed_msg);
			break;
		}

		// Dismiss any current dialog 400 first, so only one error dialog shows and it carries the
		// latest message.
		if(isCameraDialogVisible(400))
			dismissCameraDialog(400);

		showCameraDialog(400, title, message);
	}

	public int getOrientation()
	{
		// Scales the last orientation by 90, e.g. 3 gives 270.
		int orientation = GLContext.getLastOrientation() * 90;
		return orientation;
	}
	
	public final CommonEngine getEngine() {
		return mEngine;
	}


	public int getFolderStatus() {
		return 1;
	}

	public final GLContext getGLContext() {
		return mGLContext;
	}

	public int getHardKeyStatus() {
		return mHardKeyStatus;
	}

	public boolean getIsLaunchSStudio() {
		return mChkLaunchSStudio;
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	public boolean isAutoRotation() {
		return mAutoRotation;
	}

	/**
	 * Side effect: a -2 result sets mStorageStatus to 2, but a good result never resets it to 0.
	 * The callers assign that themselves.
	 */
	public long getAvailableStorage() {
		long lAvailableStorage = StorageUtils.getAvailableStorage(mCameraSettings.getStorage());

		// -2 means the storage cannot be used
		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		}
		return lAvailableStorage;
	}

	public long getAvailableStorage(int storage) {
		long lAvailableStorage = StorageUtils.getAvailableStorage(storage);

		if(lAvailableStorage == -2L) {
			mStorageStatus = 2;
		}
		return lAvailableStorage;
	}

	public final ViewGroup getBaseLayout() {
		return mBaseLayout;
	}

	public final GLViewGroup getBaseMenuRoot() {
		return mBaseMenuRoot;
	}

	public final GLViewGroup getOverlayMenuRoot() {
		return mOverlayRoot;
	}

	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	public GLView getBlackRect() {
		return (GLView) mBlackRect;
	}
	
	public boolean isShowingOverlayHelp() {
		if(mOverlayHelpManager != null) {
			return mOverlayHelpManager.isOverlayHelpShowing();
		}
		return false;
    }	
	public boolean isDesktopModeEnabled() {
		SemDesktopModeManager manager =
			(SemDesktopModeManager) getSystemService("desktopmode");
		if (manager != null && SemDesktopModeManager.isDesktopMode()) {
			return true;
		}
		return false;
	}

	public CameraBaseIndicators getCameraBaseIndicator(){
		return mCameraBaseIndicators;
	}

	public CameraSettings getCameraSettings() {
		return mCameraSettings;
	}

	public BaseMenu getCameraBaseMenu() {
		return mCameraBaseMenu;
	}

	public CommandReceiver getCommandReceiver() {
		return mCommandReceiver;
	}

	public CameraGestureListener getCameraGestureListener() {
		return mCameraGestureListener;
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	/**
	 * An empty stack makes lastElement() throw NoSuchElementException, so the depth is 0 when no
	 * menu is stacked.
	 */
	public int getDepth(){
		int depth = 0;
		try {
			depth = mViewStack.lastElement().getZorder();
		}catch(NoSuchElementException e) {
		}
		return depth;
	}

	public int getMemoryStatus() {
		return mStorageStatus;
	}

	public MenuDimController getMenuDimController() {
		return mMenuDimController;
	}

	public MenuResourceDepot getMenuResourceDepot() {
		return mMenuResourceDepot;
	}

	public final GLViewGroup getMenuRoot() {
		return mMenuRoot;
	}

	public MediaMetadataRetriever getMediaMetadataRetriever() {
		return mMediaMetadataRetriever;
	}

	public final GLViewGroup getPopupMenuRoot() {
		return mPopupMenuRoot;
	}

	public final GLViewGroup getBaseIndicatorsRoot() {
		return mBaseIndicatorsRoot;
	}

	public final Rect getQRCodeFrameRect() {
		if(mCameraBaseIndicators != null) {
			return mCameraBaseIndicators.getQRCodeFrameRect();
		}
		return null;
	}

	/**
	 * Once the status is 2, storage is not re-checked here, so this returns 0 until checkStorage
	 * or another caller clears the status.
	 */
	public int getRemainCount() {
		int nRemainCount = 0;

		if (mStorageStatus != 2) {
			checkStorageLow();
			if (mStorageStatus == 0) {
				nRemainCount = StorageUtils.getRemainCount(getCameraSettings().getStorage(),
						getCameraSettings().getCameraResolution(),getCameraSettings().getCameraQuality());
				// A -1 count marks the storage unusable, and the check below then turns the result
				// into 0.
				if (nRemainCount == -1)
					mStorageStatus = 2;
			}
		}

		// Any status other than 0 forces the count to 0, including the -1 case above.
		if (mStorageStatus != 0)
			nRemainCount = 0;

		return nRemainCount;
	}

	public void getUsbMassStorageEnabledStatus() {
		StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		mUsbMassStorageEnabled = false;
		Log.i("OCR4", "mUsbMassStorageEnabled = " + mUsbMassStorageEnabled);
	}

	/**
	 * Any earlier waiting dialog is dismissed first, so at most one is tracked.
	 */
	private void showCheckUpdateWaitingPopup() {
		if (mUpdateCheckWaitingDialog != null && mUpdateCheckWaitingDialog.isShowing()) {
			mUpdateCheckWaitingDialog.dismiss();
		}

		// Nothing is shown while pausing, while destroying, or while the update dialog is up. The
		// field is left null in that case.
		if ((mIsDestroying || mIsPausing)
				|| (mOCRUpdateDialog != null && mOCRUpdateDialog.isShowing())) {
			Log.e("OCR4", "showCheckUpdateWaitingPopup() : invalid state : ignore!!");
			mUpdateCheckWaitingDialog = null;
		} else {

			mUpdateCheckWaitingDialog = new ProgressDialog(this,
					Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);

			mUpdateCheckWaitingDialog.setTitle(R.string.ocr_settings_update);
			mUpdateCheckWaitingDialog.setMessage(getString(R.string.ocr_update_connecting_to_server));

			mUpdateCheckWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

			mUpdateCheckWaitingDialog.setButton(getString(R.string.ocr_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (mUpdateCheckThread != null) {
								mUpdateCheckThread.cancel();
								// interrupt() also wakes the thread if it is blocked in sleep or
								// wait.
								mUpdateCheckThread.interrupt();
							}
						}
					});

			mUpdateCheckWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
				}
			});

			mUpdateCheckWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
					boolean result = false;

					Log.e("OCR4", "back connect :  " + keycode);
					if (keycode == KeyEvent.KEYCODE_BACK) {

						if (mUpdateCheckThread != null) {
							mUpdateCheckThread.cancel();
							mUpdateCheckThread.interrupt();
						}

						// The dismiss runs 200 ms after the cancel. It re-checks the field because
						// the dialog may already be gone or replaced by then.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (mUpdateCheckWaitingDialog != null
										&& mUpdateCheckWaitingDialog.isShowing()) {
									mUpdateCheckWaitingDialog.dismiss();
								}
							}
						}, 200);

						// Consuming back here stops the dialog's own back handling from running.
						result = true;
					}
					return result;
				}
			});
			mUpdateCheckWaitingDialog.show();
		}
	}

	private void popupUpdateDialog() {
		if(mOCRUpdateDialog != null  && mOCRUpdateDialog.isShowing()) {
			mOCRUpdateDialog.dismiss();
		}
		mOCRUpdateDialog = null;

		AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

		// The title substitutes a literal "%s" by string replace, while the message uses format
		// arguments.
		alertdialog.setTitle(getString(R.string.stub_update_dialog_title).replace("%s", getString(R.string.app_name)));

		String mMsg = getString(R.string.stub_update_dialog_available_msg, getString(R.string.app_name));

		alertdialog.setMessage(mMsg);
		alertdialog.setPositiveButton(R.string.ocr_settings_update,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("OCR4", "update dialog : update");
				OCRUtils.onLaunchOCRLightDownload(OCR.this);
			}
		});
		alertdialog.setNegativeButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("OCR4", "update dialog : Later");
				// Choosing Later or cancelling closes the activity. Choosing Update only launches
				// the download.
				finish();
			}
		});
		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.d("OCR4", "update dialog : Cancel");
				finish();
			}
		});

		// The dialog is created only while the activity is not finishing, so no window is opened
		// for a closing activity.
		if(!isFinishing()) {
			mOCRUpdateDialog = alertdialog.create();
			if(mOCRUpdateDialog != null)
				mOCRUpdateDialog.show();
		}
	}

	public void showMobileKeyboardCoverDialog() {
		if(mOCRMoblieKeyboardCoverDialog != null && mOCRMoblieKeyboardCoverDialog.isShowing()) {
			mOCRMoblieKeyboardCoverDialog.dismiss();
		}
		mOCRMoblieKeyboardCoverDialog = null;

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
				.setTitle(R.string.ocr_mobile_keyboard_mounted_title)
				.setMessage(getString(R.string.ocr_mobile_keyboard_mounted_msg,
						getString(R.string.app_name), getString(R.string.app_name)))
				.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		// Not cancelable. The key listener below decides which keys close the activity.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = true;

				// Only ACTION_DOWN of back, menu or centre finishes. Their ACTION_UP falls through
				// to the window dispatch below.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					finish();
				}else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					// the search key is consumed
				}else {
					// Other keys go to the activity window, so they are handled as if no dialog
					// were showing.
					result = getWindow().superDispatchKeyEvent(event);
				}
				return result;
			}
		});

		mOCRMoblieKeyboardCoverDialog = dialogBuilder.create();
		if(mOCRMoblieKeyboardCoverDialog != null)
			mOCRMoblieKeyboardCoverDialog.show();
	}
}
