/*
 * Turns menu selections into actions on the OCR activity. Each public handler delegates to the
 * activity and returns true. The shooting-mode path first flags the selection and backs out until
 * capture is enabled. It then runs the checks in setShootingMode before the camera settings
 * change.
 */
package com.sec.android.app.ocr4;

import android.content.Intent;
import android.util.Log;

import com.sec.android.app.ocr4.command.menucommand.CommandInterface;
import com.sec.android.app.ocr4.settings.SettingsActivity;
import com.sec.android.app.ocr4.util.LoggingUtils;

public class CommandReceiver implements CommandInterface
{
	private static final String TAG = "CommandReceiver";
	/**
	 * Every handler dereferences this field without a null check, so the constructor must receive
	 * a non-null activity.
	 */
	private OCR mActivityContext = null;

	public CommandReceiver(OCR _activityContext) {
		mActivityContext = _activityContext;
	}

	public boolean onLoadImageSelect() {
		Log.v(TAG, "onLoadImageSelect");

		LoggingUtils.insertFeatureLog(mActivityContext, 2, -1);
		mActivityContext.onLaunchGalleryForImage();
        return true;
	}

	public boolean onMoreSettingSelect() {
		Log.v(TAG, "onMoreSettingSelect");

        // An explicit intent built with setClass, so it always opens SettingsActivity in this app.
        Intent intentSettings = new Intent();
        intentSettings.setClass(mActivityContext, SettingsActivity.class);
        mActivityContext.startActivity(intentSettings);
        return true;
	}

	public boolean onExposuremeterMenuSelect(int mode) {
  		
        // The order is: back out, clear touch focus, then pass the metering mode to the camera
        // settings unchanged.
        mActivityContext.processBack();
        mActivityContext.resetTouchFocus();
        mActivityContext.getCameraSettings().setCameraExposureMeter(mode);
		return true;
	}

	public boolean onShootingModeMenuSelect(int nextShootingMode, String nextShootingModeTitle) {
	
		// The flag is set before the loop, so it is already true while processBack runs.
		mActivityContext.setShootingModeSelected(true);
		// Calls processBack repeatedly; the loop ends only once isCaptureEnabled returns true.
		while(!mActivityContext.isCaptureEnabled()) {
			mActivityContext.processBack();
		}
		
		setShootingMode(nextShootingMode);
		return true;
	}
	
	private void setShootingMode(int nextShootingMode)
	{
		// Used only as a format argument in the low-memory message; no size is checked against it
		// here.
		final long REQUIRED_FREESPACE_FOR_FILTER_MODE = 65L;

		// checkStorageLow returns 1 when storage is low
		if (nextShootingMode != mActivityContext.getCameraSettings().getDefaultShootingMode()
				&& mActivityContext.checkStorageLow(0) == 1) {
			android.widget.Toast.makeText(
					mActivityContext,
					mActivityContext.getResources().getString(R.string.mode_change_low_memory, REQUIRED_FREESPACE_FOR_FILTER_MODE),
					1).show();
			return;
		}

		// Modes 1 and 3 require their disclaimer to be confirmed first
		if (nextShootingMode == 1 && !mActivityContext.isCheckedModeChangeDisclaimer(472)) {
			return;
		}
		if (nextShootingMode == 3 && !mActivityContext.isCheckedModeChangeDisclaimer(473)) {
			return;
		}

		// Reached only after all checks pass; the remaining counter is refreshed after the mode
		// change so it reflects the new mode.
		mActivityContext.resetTouchFocus();
		mActivityContext.getCameraSettings().setShootingMode(nextShootingMode);		
		mActivityContext.updateRemainCounter();
	}
	
	public boolean onDICLanguageSetting() {
		Log.v(TAG, "onDICLanguageSetting");
		mActivityContext.showDICLangSetting();
		return true;
	}
}
