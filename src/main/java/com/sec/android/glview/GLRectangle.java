package com.sec.android.glview;

import android.opengl.GLES20;

/**
 * A rectangle the size of the view in one colour: an outline of the given thickness, drawn
 * inside the view's bounds, or filled (TYPE_FILL).
 */
public class GLRectangle extends GLView {
	private static final String TAG = "GLRectangle";

	public static final int TYPE_LINE = 0;
	public static final int TYPE_FILL = 1;

	private float mThickness;
	private int mType = TYPE_LINE;

	public GLRectangle(GLContext glContext, int left, int top, int width, int height, int color, int thickness) {
		super(glContext, left, top, width, height);
		mColor = color;
		mThickness = thickness;
	}

	public GLRectangle(GLContext glContext, int left, int top, float width, float height, int color, float thickness,
			int type) {
		super(glContext, left, top, width, height);
		mColor = color;
		mThickness = thickness;
		mType = type;
	}

	/** Moves the rectangle to (left, top) of its parent and gives it the size width x height. */
	public void setRect(float left, float top, float width, float height) {
		moveLayoutAbsolute(left, top);
		setSize(width, height);
	}

	@Override
	protected void onDraw() {
		float alpha = getEffectiveAlpha();
		float w = getWidth();
		float h = getHeight();
		if (mType == TYPE_FILL) {
			GLUtil.drawQuad(mGLContext, GLProgramStorage.PROGRAM_COLOR, getMatrix(), 0f, 0f, w, h, 0, 0, mColor, alpha);
			return;
		}
		float t = Math.min(mThickness, Math.min(w, h) / 2f);
		if (t <= 0f) {
			return;
		}
		// four bands inside the bounds: top, bottom, left, right
		GLUtil.drawShape(mGLContext, getMatrix(), new float[] { 0, 0, w, 0, 0, t, w, t }, GLES20.GL_TRIANGLE_STRIP,
				mColor, alpha, 0f);
		GLUtil.drawShape(mGLContext, getMatrix(), new float[] { 0, h - t, w, h - t, 0, h, w, h },
				GLES20.GL_TRIANGLE_STRIP, mColor, alpha, 0f);
		GLUtil.drawShape(mGLContext, getMatrix(), new float[] { 0, t, t, t, 0, h - t, t, h - t },
				GLES20.GL_TRIANGLE_STRIP, mColor, alpha, 0f);
		GLUtil.drawShape(mGLContext, getMatrix(), new float[] { w - t, t, w, t, w - t, h - t, w, h - t },
				GLES20.GL_TRIANGLE_STRIP, mColor, alpha, 0f);
	}
}
