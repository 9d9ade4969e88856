/*
 * Menu layer with no content of its own that allows capture, handles touches, and forwards back
 * presses to the activity.
 */
package com.sec.android.app.ocr4;

import com.sec.android.glview.GLViewGroup;

public class EmptyView extends MenuBase{

public EmptyView(OCR activityContext, int viewId,
			GLViewGroup glParentView, MenuResourceDepot menuResourceDepot,
			int order) {
		super(activityContext, viewId, glParentView, menuResourceDepot, order, false);

		setCaptureEnabled(true);
		setTouchHandled(true);
}

@Override
public void clear() {
	 // Cleared before super.clear(), so a later onBack does nothing.
	 mActivityContext = null;
	 super.clear();
}

public void onBack() {
	if (mActivityContext !=null)
	{
		mActivityContext.processBack();
		super.onBack();
	}
}

}
