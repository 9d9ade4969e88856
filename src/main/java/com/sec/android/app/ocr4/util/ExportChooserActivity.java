/*
 * Shows a bottom-anchored, full-width, untitled popup for choosing TXT, PDF or JPG export, and
 * hands the choice back to the launching activity as a result. A tap records a feature log, sets a
 * result intent keyed by EXPORT_REQUEST_KEYWORD and finishes. Leaving the popup any other way
 * finishes it in onPause without setting a result.
 */
package com.sec.android.app.ocr4.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sec.android.app.ocr4.R;

public class ExportChooserActivity extends Activity
		implements View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Set on the first tap, so the onPause that follows the finish does not log and call finish a
	 * second time.
	 */
	private boolean mClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.export_popup);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);

		ImageView mTXTImage = (ImageView) findViewById(R.id.popup_txt_image);
		ImageView mJPGImage = (ImageView) findViewById(R.id.popup_jpg_image);
		ImageView mPDFImage = (ImageView) findViewById(R.id.popup_pdf_image);

		mTXTImage.setOnClickListener(this);
		mJPGImage.setOnClickListener(this);
		mPDFImage.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		if (!mClicked) {
			Log.i(TAG, "onPause : remove the export chooser");
			finish();
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// These type codes match FileExportUtils: 0 is TXT, 1 is PDF and 2 is JPG. An unexpected
		// view id keeps both values at 0, so TXT is returned and the log gets 0.
		int mType = 0;
		int mFileTypeForLogging = 0;
		mClicked = true;
		
		switch (v.getId()) {
			case R.id.popup_txt_image:
				mType = 0;
				mFileTypeForLogging = 7304;
				break;
			case R.id.popup_pdf_image:
				mType = 1;
				mFileTypeForLogging = 7303;
				break;
			case R.id.popup_jpg_image:
				mType = 2;
				mFileTypeForLogging = 7302;
				break;
			default:
				Log.d(TAG, "View id is wrong.");
		}
		
		LoggingUtils.insertFeatureLog(getApplicationContext(), 7201, mFileTypeForLogging);

		Intent intent = new Intent();
		intent.putExtra(FileExportUtils.EXPORT_REQUEST_KEYWORD, mType);

		setResult(FileExportUtils.EXPORT_REQUEST_CODE, intent);

		finish();
	}
}
