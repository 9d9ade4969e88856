/*
 * Shows the QR text result held by the hosting PostViewActivity in a single text view, with an
 * action bar whose up button and a click handler both go back. onCreate reads the result from the
 * activity once, and onResume puts it in the text view with full-width colons turned into ASCII
 * colons. The static instance from getInstance is cleared in onDestroy, so the next call builds a
 * fresh fragment.
 */
package com.sec.android.app.ocr4.postview.qr;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostViewActivity;

public class PostQRResultViewFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = PostQRResultViewFragment.class.getSimpleName();
	
	private static PostQRResultViewFragment mPostQRResultViewFragment = null;
	
	private ActionBar mActionBar = null;
	private PostViewActivity mActivity = null;

	private View mView = null;
	private TextView mQRResultTextView = null;
	
	private String mQRTextResult = null;
	
	/**
	 * Lazily creates the shared instance and keeps returning it until onDestroy clears the static
	 * field.
	 */
	public static PostQRResultViewFragment getInstance()  {
		if (mPostQRResultViewFragment == null) {
			mPostQRResultViewFragment = new PostQRResultViewFragment();
		}
		return mPostQRResultViewFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		mActivity = (PostViewActivity) getActivity();
		// The result is read once here, so a later change in the activity is not seen by this
		// instance.
		mQRTextResult = mActivity.getQRTextResult();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	     mView = inflater.inflate(R.layout.ocr_qr_post_result_view, container, false);
	     return mView;
	}
	
	@Override
	public void onResume() {
		// Invalidating the menu makes the framework call onPrepareOptionsMenu, which re-applies
		// the action bar title.
		mActivity.invalidateOptionsMenu();
		
		if (mView != null) {
			mQRResultTextView = (TextView) mView.findViewById(R.id.qr_result_textview);
			// replaceAll takes a regex, and the escaped full-width colon matches each occurrence,
			// so "TEL：123" becomes "TEL:123".
			String convertedStr = mQRTextResult.replaceAll("\\\uff1a", ":");
			mQRResultTextView.setText(convertedStr);
		}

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
		if (mActionBar != null) {
			mActionBar = null;
		}
		if (mView != null) {
			mView = null;
		}
		
		
		// Clearing the static field makes getInstance build a new fragment next time.
		if (mPostQRResultViewFragment != null) {
			mPostQRResultViewFragment = null;
		}
		super.onDestroy();
	}

	// Called when the Device Configuration has changed
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
		if (mView != null) {
			((ViewGroup) mView).removeAllViews();
			mView = null;
		}
		// Detaching and reattaching runs onCreateView again, so the layout is inflated for the new
		// configuration; commitAllowingStateLoss lets this run even after state was saved.
		getFragmentManager().beginTransaction().detach(PostQRResultViewFragment.this).attach(PostQRResultViewFragment.this).commitAllowingStateLoss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {    	
		super.onCreateOptionsMenu(menu, inflater);
		// onPrepareOptionsMenu dereferences mActionBar, so it depends on this assignment running
		// first.
		mActionBar = mActivity.getActionBar();
		
	}
		
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(getString(R.string.post_qr_actionbar_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		
		case android.R.id.home: {
			mActivity.onBackPressed();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		
		mActivity.onBackPressed();
	}
}
