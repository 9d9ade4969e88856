/*
 * Draws a two-image selectable control whose selected state callers set through setSelected,
 * rather than reading it from the camera settings. Two tinted images, one for each state, are
 * created hidden, added to the group and shown by refreshView according to mSelected. refreshView
 * also notifies the optional listener, but only when the state differs from the one seen on the
 * previous refresh, so repeated calls with the same value stay silent.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.view.View;

import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class ItemDataRadioButton extends GLViewGroup implements
		CameraSettings.OnCameraSettingsChangedObserver {

	/**
	 * Listener notified when the selected state of the radio button changes.
	 */
	public interface OnSelectedChangeListener {
		public void onSelectedChanged(GLView button, boolean isChecked);
	}

	private OnSelectedChangeListener mOnSelectedChangeListener;
	protected OCR mActivityContext;
	/**
	 * Compared by menu in onCameraSettingsChanged; when it is 99, both images are made
	 * non-draggable.
	 */
	private int mCommandId;
	private boolean mSelected = false;
	private CameraSettings mCameraSettings;
	private GLImage mSelectedImage;
	private GLImage mUnSelectedImage;
	/**
	 * State seen by the last refreshView; starting at false means an initial unselected refresh
	 * sends no notification.
	 */
	private boolean mPrevSelected;
	
	public ItemDataRadioButton(OCR activityContext, float x, float y, int commandId) {
		super(activityContext.getGLContext(), x, y);
		mPrevSelected = false;
		mCommandId = commandId;
		mActivityContext = activityContext;
		mCameraSettings = activityContext.getCameraSettings();
		mSelectedImage = new GLImage(getContext(), 0 , 0,
				R.drawable.tw_btn_radio_to_off_mtrl_000);
		mSelectedImage.setTint(GLContext.getColor(R.color.radio_button_on_color));
		mUnSelectedImage = new GLImage(getContext(), 0 , 0,
				R.drawable.tw_btn_radio_to_on_mtrl_000);
		mUnSelectedImage.setTint(GLContext.getColor(R.color.radio_button_off_color));
		mUnSelectedImage.setAlpha(0.55f);
		mSelectedImage.setVisibility(View.INVISIBLE);
		mUnSelectedImage.setVisibility(View.INVISIBLE);
		addView(mSelectedImage);
		addView(mUnSelectedImage);
		refreshView();
	}
	/**
	 * Instantiates a new item data radio button.
	 *
	 * @param x the x
	 * @param y the y
	 * @param width the width
	 * @param height the height
	 * @param commandId the command id 
	 */
	public ItemDataRadioButton(OCR activityContext, float x, float y,
			float width, float height, int commandId) {
		super(activityContext.getGLContext(), x, y, width, height);
		mPrevSelected = false;
		float offsetX = 0;
		float offsetY = 0;

		mCommandId = commandId;
		mCameraSettings = activityContext.getCameraSettings();
		mSelectedImage = new GLImage(getContext(), 0, 0,
				R.drawable.tw_btn_radio_to_off_mtrl_000);
		mSelectedImage.setTint(GLContext.getColor(R.color.radio_button_on_color));
		mUnSelectedImage = new GLImage(getContext(), 0, 0,
				R.drawable.tw_btn_radio_to_on_mtrl_000);
		mUnSelectedImage.setTint(GLContext.getColor(R.color.radio_button_off_color));
		mUnSelectedImage.setAlpha(0.55f);

		// Same centring as the checkbox: a box 60 wide around an image 40 wide gives offsetX 10,
		// and a smaller box leaves the offsets at zero.
		if (width > mSelectedImage.getWidth()) {
			offsetX = (width - mSelectedImage.getWidth()) / 2;
		}

		if (height > mSelectedImage.getHeight()) {
			offsetY = (height - mSelectedImage.getHeight()) / 2;
		}

		if (offsetX != 0 || offsetY != 0) {
			mSelectedImage.moveLayout(offsetX, offsetY);
			mUnSelectedImage.moveLayout(offsetX, offsetY);
		}

		mSelectedImage.setVisibility(View.INVISIBLE);
		mUnSelectedImage.setVisibility(View.INVISIBLE);

		addView(mSelectedImage);
		addView(mUnSelectedImage);
		refreshView();
	}

	@Override
	public void clear() {
		// The constructors do not register this view as an observer, so clear only drops the
		// settings reference.
		if (mCameraSettings != null) {
			mCameraSettings = null;
		}
		super.clear();
	}

	/**
	 * Gets the selected state.
	 *
	 * @return whether the button is selected
	 */
	public boolean getSelected() {
		return mSelected;
	}

	/**
	 * Sets the selected state.
	 *
	 * @param isSelected the new selected state
	 */
	public void setSelected(boolean isSelected) {
		// The images and any listener follow at once through refreshView.
		mSelected = isSelected;
		refreshView();
	}

	@Override
	public void onCameraSettingsChanged(int menuId, int modeId) {
		// refreshView reads only mSelected, so a change on this command's menu re-applies the
		// current selection and never changes it.
		if (!mActivityContext.isActivityDestoying()) {
			int commandId = CommandIdMap.getMenuIDByCommandID(mCommandId);
			if (menuId == commandId) {
				refreshView();
			}
		}
	}



	/** 
	 * Set the listener that will be called when the selected status of this button changes.
	 * The listener is notified of the current state right away.
	 * @param listener
	 */
	public void setOnSelectedChangeListener(
			OnSelectedChangeListener listener) {
		mOnSelectedChangeListener = listener;
		// This call skips the change check in refreshView, so the listener starts in step even if
		// nothing changed.
		mOnSelectedChangeListener.onSelectedChanged(this, mSelected);

	}

	/** 
	 * Refresh view.
	 */
	private void refreshView() {
		if (mSelected) {
			mSelectedImage.setVisibility(View.VISIBLE);
			mUnSelectedImage.setVisibility(View.INVISIBLE);
		} else {
			mSelectedImage.setVisibility(View.INVISIBLE);
			mUnSelectedImage.setVisibility(View.VISIBLE);
		}
		
		if (mCommandId == 99) {
			mSelectedImage.setDraggable(false);
			mUnSelectedImage.setDraggable(false);
		}
		// Starting from mPrevSelected false, setSelected(true) fires once with true, and a second
		// setSelected(true) fires nothing until the state flips back.
		if (mSelected != mPrevSelected && mOnSelectedChangeListener != null) {
			mOnSelectedChangeListener.onSelectedChanged(this, mSelected);
		}
		// Updated even without a listener, so a listener added later hears only of changes made
		// after the immediate call in setOnSelectedChangeListener.
		mPrevSelected = mSelected;
	}

}
