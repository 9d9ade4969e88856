package com.sec.android.glview;

/**
 * A frame for a menu: a background (setNinePatchBackground), a title view at the top and the
 * content added below it. The title is drawn first, under the content.
 */
public class GLTitleDecorator extends GLViewGroup {
	private static final String TAG = "GLTitleDecorator";

	private GLViewGroup mTitleView = null;

	public GLTitleDecorator(GLContext glContext, float left, float top, float width, float height) {
		super(glContext, left, top, width, height);
	}

	/** Puts the view as the title; the one there before is taken out. */
	public void setTitle(GLViewGroup title) {
		if (mTitleView != null) {
			removeView(mTitleView);
		}
		mTitleView = title;
		if (title != null) {
			addView(0, title);
		}
	}

	@Override
	public void clear() {
		mTitleView = null;
		super.clear();
	}
}
