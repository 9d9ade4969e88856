/*
 * Shows one of two images to mark whether a camera setting currently holds the mode that a command
 * stands for. Each constructor registers the view as a settings observer and builds a checked and
 * an unchecked image. These are tinted radio-style images, unless the checkbox flag asks for check
 * images. Both images are hidden and added, then refreshView reveals the matching one. Settings
 * changes on the command's menu trigger another refresh, and clear unregisters the observer.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.view.View;

import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLViewGroup;

public class ItemDataCheckbox extends GLViewGroup implements
		CameraSettings.OnCameraSettingsChangedObserver {

	private OCR mActivityContext;
	/**
	 * Mirrors which image is visible and is written only by refreshView.
	 */
	private boolean mChecked = false;
	private int mCommandId;
	private CameraSettings mCameraSettings;
	private GLImage mCheckedImage;
	private GLImage mUncheckedImage;
	
	public ItemDataCheckbox(OCR activityContext, float x, float y, int commandId) {
		super(activityContext.getGLContext(), x, y);
		mCommandId = commandId;
		mActivityContext = activityContext;
		mCameraSettings = activityContext.getCameraSettings();
		mCameraSettings.registerCameraSettingsChangedObserver(this);
		mCheckedImage = new GLImage(getContext(), 0 , 0, R.drawable.tw_btn_radio_to_off_mtrl_000);
		mCheckedImage.setTint(GLContext.getColor(R.color.radio_button_on_color));
		mUncheckedImage = new GLImage(getContext(), 0 , 0, R.drawable.tw_btn_radio_to_on_mtrl_000);
		mUncheckedImage.setTint(GLContext.getColor(R.color.radio_button_off_color));
		mUncheckedImage.setAlpha(0.55f);
		// Both images start hidden; refreshView then makes exactly one of them visible.
		mCheckedImage.setVisibility(View.INVISIBLE);
		mUncheckedImage.setVisibility(View.INVISIBLE);
		addView(mCheckedImage);
		addView(mUncheckedImage);
		refreshView();
	}
	
	public ItemDataCheckbox(OCR activityContext, float x, float y, int commandId, boolean isCheckbox) {
		super(activityContext.getGLContext(), x, y);
		mCommandId = commandId;
		mActivityContext = activityContext;
		mCameraSettings = activityContext.getCameraSettings();
		mCameraSettings.registerCameraSettingsChangedObserver(this);
		if (isCheckbox) {
			mCheckedImage = new GLImage(getContext(), 0 , 0, R.drawable.camera_check_btn_on);
			mUncheckedImage = new GLImage(getContext(), 0 , 0, R.drawable.camera_check_btn_off);
		} else {
			mCheckedImage = new GLImage(getContext(), 0 , 0, R.drawable.tw_btn_radio_to_off_mtrl_000);
			mCheckedImage.setTint(GLContext.getColor(R.color.radio_button_on_color));
			mUncheckedImage = new GLImage(getContext(), 0 , 0, R.drawable.tw_btn_radio_to_on_mtrl_000);
			mUncheckedImage.setTint(GLContext.getColor(R.color.radio_button_off_color));
			mUncheckedImage.setAlpha(0.55f);
		}
		mCheckedImage.setVisibility(View.INVISIBLE);
		mUncheckedImage.setVisibility(View.INVISIBLE);
		addView(mCheckedImage);
		addView(mUncheckedImage);
		refreshView();
	}


	public ItemDataCheckbox(OCR activityContext, float x, float y, float width, float height, int commandId) {
		super(activityContext.getGLContext(), x, y, width, height);
		float offsetX = 0;
		float offsetY = 0;

		mCommandId = commandId;
		mActivityContext = activityContext;
		mCameraSettings = activityContext.getCameraSettings();
		mCameraSettings.registerCameraSettingsChangedObserver(this);
		mCheckedImage = new GLImage(getContext(), 0, 0, R.drawable.tw_btn_radio_to_off_mtrl_000);
		mCheckedImage.setTint(GLContext.getColor(R.color.radio_button_on_color));
		mUncheckedImage = new GLImage(getContext(), 0, 0, R.drawable.tw_btn_radio_to_on_mtrl_000);
		mUncheckedImage.setTint(GLContext.getColor(R.color.radio_button_off_color));
		mUncheckedImage.setAlpha(0.55f);

		// Images are centred only when the given box is larger: a width of 60 around an image 40
		// wide gives offsetX (60 - 40) / 2 = 10, while a smaller box leaves them at the origin.
		if (width > mCheckedImage.getWidth()) {
			offsetX = (width - mCheckedImage.getWidth()) / 2;
		}

		if (height > mCheckedImage.getHeight()) {
			offsetY = (height - mCheckedImage.getHeight()) / 2;
		}

		// moveLayout is skipped when both offsets are zero.
		if (offsetX != 0 || offsetY != 0) {
			mCheckedImage.moveLayout(offsetX, offsetY);
			mUncheckedImage.moveLayout(offsetX, offsetY);
		}

		mCheckedImage.setVisibility(View.INVISIBLE);
		mUncheckedImage.setVisibility(View.INVISIBLE);

		addView(mCheckedImage);
		addView(mUncheckedImage);
		refreshView();
	}
	@Override
	public void clear() {
		// Unregistering before super.clear keeps settings callbacks from reaching a cleared view,
		// and the null check makes a second clear do nothing extra.
		if (mCameraSettings != null)
		{
			mCameraSettings.unregisterCameraSettingsChangedObserver(this);
			mCameraSettings = null;
		}
		super.clear();
	}

	public boolean getChecked() {
		return mChecked;
	}

	private void refreshView() {
		// Checked means the command's menu currently holds the command's own mode. For example, a
		// command for mode 2 is checked while its menu's value is 2, and unchecked for any other
		// value.
		int modeId = CommandIdMap.getModeIDByCommandID(mCommandId);
		int menuId = CommandIdMap.getMenuIDByCommandID(mCommandId);
		int value = mCameraSettings.getSettingValue(menuId);
		
		if (value == modeId) {
			mCheckedImage.setVisibility(View.VISIBLE);
			mUncheckedImage.setVisibility(View.INVISIBLE);
			mChecked = true;
		} else {
			mCheckedImage.setVisibility(View.INVISIBLE);
			mUncheckedImage.setVisibility(View.VISIBLE);
			mChecked = false;
		}
		// For command 99 both images are made non-draggable on every refresh.
		if (mCommandId == 99) {
			mCheckedImage.setDraggable(false);
			mUncheckedImage.setDraggable(false);
		}
	}

	@Override
	public void onCameraSettingsChanged(int menuId, int modeId) {
		if (!mActivityContext.isActivityDestoying()) {
			// Matching is by menu, not by command, so choosing another mode of the same menu
			// refreshes this view and can uncheck it.
			if (menuId == CommandIdMap.getMenuIDByCommandID(mCommandId)) {
				refreshView();
			}
		}
	}

}
