package com.sec.android.glview;

import android.graphics.Bitmap;

/**
 * A button from bitmaps whose selected state shows the selected bitmap, or the pressed one when
 * there is none, so a selected entry looks held down.
 */
public class GLSelectButton extends GLButton {
	private static final String TAG = "GLSelectButton";

	public GLSelectButton(GLContext glContext, float left, float top, float width, float height, Bitmap normal,
			Bitmap pressed, Bitmap selected) {
		super(glContext, left, top, width, height, 0, 0, 0, 0);
		mSelectedShowsPressed = true;
		setButtonResources(normal, pressed, selected);
	}
}
