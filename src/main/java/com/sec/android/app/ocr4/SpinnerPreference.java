/*
 * Shows an integer setting as a list row that opens a hidden Spinner dropdown when tapped, and
 * saves the chosen value. The constructor reads parallel label and value arrays and a default from
 * styled attributes. The click listener opens the spinner, onItemSelected stores the pick, and
 * onBindView keeps the zero-width spinner attached to whichever row view is bound. The stored
 * value is read back from the default SharedPreferences under the preference key.
 */
package com.sec.android.app.ocr4;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerPreference extends Preference {
    private final String TAG = "SpinnerPreference";
    private Spinner mSpinner;
    private CharSequence[] mEntries;
    private ArrayAdapter<String> mAdapter;
    private Context mContext;
    private int[] mEntryValues;
    private int mDefaultValues;
    private String mKey;
    private int mValue;

	public SpinnerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.SpinnerCustomPreference, 0, 0);
		try {
			// Attribute index 2 holds the label string array, index 1 the matching int value
			// array, and index 0 the default value, which falls back to 1 when unset.
			final int mAdapterID = a.getResourceId(2, 0);
			mEntries = mContext.getResources().getStringArray(mAdapterID);
			mAdapter = new ArrayAdapter<String>(mContext,
			        android.R.layout.simple_spinner_dropdown_item,
			        mContext.getResources().getStringArray(mAdapterID));

			final int mValuesID = a.getResourceId(1, 0);
			mEntryValues = mContext.getResources().getIntArray(mValuesID);

			mDefaultValues = a.getInt(0, 1);
		} catch ( Exception e ) {
		} finally {
		    a.recycle();
		}
		// mKey must be set before getValue runs, because getValue reads preferences under it.
		mKey = getKey();
		mValue = getValue();

		mSpinner = new Spinner(mContext);
		mSpinner.setVisibility(View.INVISIBLE);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setSelection(findIndexOfValue(getValue()));
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemSelected : " + position);
				// Labels and values are parallel arrays indexed by spinner position. If the change
				// listener returns false, the pick is vetoed and the value, summary and stored int
				// stay as they were.
				if (callChangeListener(mEntryValues[position])) {
					mValue = mEntryValues[position];
					setSummary(mEntries[position]);
					persistInt(mValue);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		setPersistent(true);
		setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				mSpinner.setSoundEffectsEnabled(false);
				// Opens the spinner's dropdown directly; returning true marks the row click as
				// handled.
				mSpinner.performClick();
				return true;
			}
		});
		// Passes the attribute default to Preference as an Integer, which onSetInitialValue
		// receives when nothing is stored yet.
		setDefaultValue(mDefaultValues);
	}



	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// When restoring, the current mValue is the fallback if nothing is stored.
			mValue = getPersistedInt(mValue);
		} else {
			// The default arrives from setDefaultValue as an Integer, so its string form parses
			// back to the same number, e.g. 1 -> "1" -> 1.
			int temp = Integer.parseInt(defaultValue.toString());
			persistInt(temp);
			mValue = temp;
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// A view can have only one parent, so the spinner is detached from an earlier row before
		// being added at index 0. Width 0 keeps it out of sight inside the row.
		if (!view.equals(mSpinner.getParent())) {
			if (mSpinner.getParent() != null) {
				((ViewGroup) mSpinner.getParent()).removeView(mSpinner);
			}
			ViewGroup vg = (ViewGroup) view;
			vg.addView(mSpinner, 0);
			ViewGroup.LayoutParams lp = mSpinner.getLayoutParams();
			lp.width = 0;
			mSpinner.setLayoutParams(lp);
		}
	}


	/**
	 * Rereads the stored int on every call, falls back to the attribute default, and caches the
	 * result in mValue.
	 */
	public int getValue() {
		mValue = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(mKey, mDefaultValues);
		return mValue;
	}

	public String getEntry() {
		return mEntries[findIndexOfValue(getValue())].toString();
	}
	/**
	 * Scans linearly and returns the first position whose value matches, or -1 when none does.
	 */
	private int findIndexOfValue(int value) {
		int n = mEntryValues.length;
		for (int i = 0; i < n; i++) {
			if (mEntryValues[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
