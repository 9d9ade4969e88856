package com.sec.android.glview;

import android.opengl.GLES20;

/**
 * A straight line (a divider) across the view: from its left edge to its right edge, centred in
 * its height, of the given thickness and colour.
 */
public class GLLine extends GLView {
	private static final String TAG = "GLLine";

	private float mThickness;

	public GLLine(GLContext glContext, int left, int top, float width, int height, int color, int thickness) {
		super(glContext, left, top, width, height);
		mColor = color;
		mThickness = thickness;
	}

	/** Moves the line to (left, top) of its parent, width long and height high. */
	public void setLine(float left, float top, float width, int height) {
		moveLayoutAbsolute(left, top);
		setSize(width, height);
	}

	@Override
	protected void onDraw() {
		float w = getWidth();
		float t = Math.min(mThickness, getHeight() > 0 ? getHeight() : mThickness);
		float top = (getHeight() - t) / 2f;
		GLUtil.drawShape(mGLContext, getMatrix(), new float[] { 0, top, w, top, 0, top + t, w, top + t },
				GLES20.GL_TRIANGLE_STRIP, mColor, getEffectiveAlpha(), 0f);
	}
}
