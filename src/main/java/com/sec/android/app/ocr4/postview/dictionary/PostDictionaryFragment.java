/*
 * Empty fragment with no behavior beyond the Fragment base class.
 */
package com.sec.android.app.ocr4.postview.dictionary;

import android.app.Fragment;

public class PostDictionaryFragment extends Fragment {

}
