package com.sec.android.glview;

import android.graphics.Paint;

/**
 * A text that sizes itself to what it shows: one line as wide as the text after setText, or
 * wrapped at a maximum width with setDynamicHeight.
 */
public class GLStringTexture extends GLText {
	private static final String TAG = "GLStringTexture";

	public GLStringTexture(GLContext glContext, float left, float top, float width, float height, int hAlign,
			int vAlign, String text, float size, int color, boolean shadow) {
		super(glContext, left, top, width, height, text, size, color, shadow);
		mHAlign = hAlign;
		mVAlign = vAlign;
	}

	/** Shows the text on one line; the view takes the text's width and one line's height. */
	@Override
	public void setText(String text, int size, int color) {
		mFontSize = size;
		mColor = color;
		mText = text;
		Paint paint = newPaint();
		float width = (float) Math.ceil(text != null ? paint.measureText(text) : 0f);
		setSize(width, lineHeight(paint));
	}

	/** Wraps the text at maxWidth: the view becomes maxWidth wide and as high as its lines. */
	public void setDynamicHeight(int maxWidth) {
		Paint paint = newPaint();
		int rows = Math.max(1, breakLines(paint, mText, maxWidth).size());
		setSize(maxWidth, lineHeight(paint) * rows);
	}
}
