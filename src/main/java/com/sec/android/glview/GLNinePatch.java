/*
 * Draws a drawable resource, stretched to the view's size, into an ARGB bitmap that the view's own
 * texture uploads through renderBitmap when it loads. The drawable is looked up on first use and
 * kept. setSize resizes the texture and clears it, since the bitmap it holds was drawn at the old
 * size. Drawing, reset and clear all pass through to that texture.
 */
package com.sec.android.glview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * A nine-patch drawable stretched to the view's size: drawn into a bitmap of that size and shown
 * as a texture. Its paddings are the drawable's.
 */
public class GLNinePatch extends GLView {
	private static final String TAG = "GLNinePatch";

	private final int mResId;
	private Drawable mDrawable = null;
	private final GLTexture mTexture;

	public GLNinePatch(GLContext glContext, int left, int top, float width, float height, int resId) {
		super(glContext, left, top, width, height);
		mResId = resId;
		mTexture = new GLTexture(glContext, 0, 0, width, height) {
			@Override
			protected Bitmap loadBitmap() {
				return renderBitmap();
			}
		};
		mTexture.mParent = this;
	}

	/**
	 * Looks the drawable up once and keeps it; with no application context, or when the lookup
	 * throws, it stays null and the next call tries again.
	 */
	private Drawable getDrawable() {
		if (mDrawable == null && GLContext.getApplicationContext() != null) {
			try {
				mDrawable = GLContext.getApplicationContext().getResources().getDrawable(mResId, null);
			} catch (RuntimeException e) {
				Log.e(TAG, "getDrawable: " + e);
			}
		}
		return mDrawable;
	}

	private Bitmap renderBitmap() {
		Drawable drawable = getDrawable();
		int width = Math.round(getWidth());
		int height = Math.round(getHeight());
		// No bitmap is made without a drawable or for a zero or negative size, such as a progress
		// primary at 0 progress.
		if (drawable == null || width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The drawable's content paddings (empty if it has none). */
	public Rect getPaddings() {
		Rect padding = new Rect();
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawable.getPadding(padding);
		}
		return padding;
	}

	/** A new size draws the bitmap again. */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// Guards against setSize being reached while mTexture is still unassigned.
		if (mTexture != null) {
			mTexture.setSize(width, height);
			mTexture.clear();
		}
	}

	@Override
	protected void onDraw() {
		mTexture.draw(getMatrix(), mDrawClip);
	}

	@Override
	protected void onReset() {
		mTexture.reset();
	}

	@Override
	public void clear() {
		mTexture.clear();
		super.clear();
	}
}
