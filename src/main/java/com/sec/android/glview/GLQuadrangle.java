package com.sec.android.glview;

import android.opengl.GLES20;

/**
 * The outline of any four-cornered shape (e.g. a document seen in perspective), of the given
 * thickness and colour. Corners are given in the parent's space together with their bounding box,
 * which becomes the view's place and size.
 */
public class GLQuadrangle extends GLView {
	private static final String TAG = "GLQuadrangle";

	private float mThickness;
	/** Corners in the view's own space: x0, y0 .. x3, y3, in drawing order. */
	private final float[] mPoints = new float[8];

	public GLQuadrangle(GLContext glContext, int left, int top, int width, int height, int color, int thickness) {
		super(glContext, left, top, width, height);
		mColor = color;
		mThickness = thickness;
		mPoints[2] = width;
		mPoints[4] = width;
		mPoints[5] = height;
		mPoints[7] = height;
	}

	/**
	 * points holds the four corners (x, y pairs, in order round the shape) in the parent's space;
	 * (left, top, width, height) is their bounding box.
	 */
	public synchronized void setPoints(float[] points, float left, float top, float width, float height) {
		if (points == null || points.length < 8) {
			return;
		}
		for (int i = 0; i < 8; i += 2) {
			mPoints[i] = points[i] - left;
			mPoints[i + 1] = points[i + 1] - top;
		}
		moveLayoutAbsolute(left, top);
		setSize(width, height);
	}

	@Override
	protected synchronized void onDraw() {
		// each side as a band of the thickness, centred on the side
		float half = mThickness / 2f;
		for (int i = 0; i < 4; i++) {
			float x0 = mPoints[i * 2];
			float y0 = mPoints[i * 2 + 1];
			float x1 = mPoints[(i * 2 + 2) % 8];
			float y1 = mPoints[(i * 2 + 3) % 8];
			float length = (float) Math.hypot(x1 - x0, y1 - y0);
			if (length == 0f) {
				continue;
			}
			float nx = -(y1 - y0) / length * half;
			float ny = (x1 - x0) / length * half;
			GLUtil.drawShape(mGLContext, getMatrix(), new float[] { x0 + nx, y0 + ny, x1 + nx, y1 + ny, x0 - nx,
					y0 - ny, x1 - nx, y1 - ny }, GLES20.GL_TRIANGLE_STRIP, mColor, getEffectiveAlpha(), 0f);
		}
	}
}
