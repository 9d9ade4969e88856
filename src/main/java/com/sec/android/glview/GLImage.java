package com.sec.android.glview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * An image from a drawable resource or a Bitmap, shown as a texture. Made without a size, the view
 * takes the image's size. Tint, flip and rotation are applied to the bitmap that is uploaded.
 */
public class GLImage extends GLView {
	private static final String TAG = "GLImage";

	private int mResId = 0;
	private Bitmap mSourceBitmap = null;

	private int mTint = 0;
	private boolean mTintSet = false;
	private boolean mFlip = false;
	/** Rotation of the image content in degrees: rotateDegree plus the default orientation. */
	private int mRotateDegree = 0;
	private int mDefaultOrientation = 0;

	private final GLTexture mTexture;

	public GLImage(GLContext glContext, float left, float top, int resId) {
		super(glContext, left, top);
		mResId = resId;
		mTexture = newTexture(glContext, 0, 0, false);
		sizeToImage();
	}

	/**
	 * The caller's bitmap is copied: callers recycle theirs, often on another thread, while this
	 * image is still to be drawn.
	 */
	private static Bitmap own(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	public GLImage(GLContext glContext, float left, float top, float width, float height, Bitmap bitmap) {
		super(glContext, left, top, width, height);
		mSourceBitmap = own(bitmap);
		mTexture = newTexture(glContext, width, height, true);
	}

	private GLTexture newTexture(GLContext glContext, float width, float height, boolean sizeGiven) {
		GLTexture texture;
		if (sizeGiven) {
			texture = new GLTexture(glContext, 0, 0, width, height) {
				@Override
				protected Bitmap loadBitmap() {
					return buildBitmap();
				}
			};
		} else {
			texture = new GLTexture(glContext, 0, 0) {
				@Override
				protected Bitmap loadBitmap() {
					return buildBitmap();
				}
			};
		}
		texture.mParent = this;
		return texture;
	}

	/**
	 * A drawable resource as a bitmap (a bitmap drawable's own bitmap, any other drawable drawn at
	 * its intrinsic size). Null for id 0 or a resource that can't be had.
	 */
	static Bitmap decodeResource(int resId) {
		if (resId == 0 || GLContext.getApplicationContext() == null) {
			return null;
		}
		try {
			Drawable drawable = GLContext.getApplicationContext().getResources().getDrawable(resId, null);
			if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
			if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				drawable.draw(new Canvas(bitmap));
				return bitmap;
			}
			return BitmapFactory.decodeResource(GLContext.getApplicationContext().getResources(), resId);
		} catch (RuntimeException e) {
			Log.e(TAG, "decodeResource " + resId + ": " + e);
			return null;
		}
	}

	private Bitmap getSource() {
		if (mSourceBitmap != null && !mSourceBitmap.isRecycled()) {
			return mSourceBitmap;
		}
		return decodeResource(mResId);
	}

	/** The bitmap to upload: the source, tinted, flipped, rotated and scaled to a given size. */
	private Bitmap buildBitmap() {
		Bitmap source = getSource();
		if (source == null) {
			return null;
		}
		int degree = ((mRotateDegree + mDefaultOrientation * 90) % 360 + 360) % 360;
		boolean quarter = (degree == 90 || degree == 270);
		int width = mSizeGiven ? Math.round(getWidth()) : (quarter ? source.getHeight() : source.getWidth());
		int height = mSizeGiven ? Math.round(getHeight()) : (quarter ? source.getWidth() : source.getHeight());
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix matrix = new Matrix();
		// source -> flipped -> rotated about its centre -> fitted into width x height
		float srcW = source.getWidth();
		float srcH = source.getHeight();
		if (mFlip) {
			matrix.postScale(-1f, 1f, srcW / 2f, srcH / 2f);
		}
		matrix.postRotate(degree, srcW / 2f, srcH / 2f);
		float rotW = quarter ? srcH : srcW;
		float rotH = quarter ? srcW : srcH;
		matrix.postTranslate((rotW - srcW) / 2f, (rotH - srcH) / 2f);
		matrix.postScale(width / rotW, height / rotH);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (mTintSet) {
			paint.setColorFilter(new PorterDuffColorFilter(mTint, PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(source, matrix, paint);
		return result;
	}

	/** A view made without a size follows the image's size. */
	private void sizeToImage() {
		if (mSizeGiven) {
			return;
		}
		Bitmap source = getSource();
		int degree = ((mRotateDegree + mDefaultOrientation * 90) % 360 + 360) % 360;
		boolean quarter = (degree == 90 || degree == 270);
		float width = 0f;
		float height = 0f;
		if (source != null) {
			width = quarter ? source.getHeight() : source.getWidth();
			height = quarter ? source.getWidth() : source.getHeight();
		}
		mWidth = width;
		mHeight = height;
		mTexture.mWidth = width;
		mTexture.mHeight = height;
	}

	/** The image changed: upload it again on the next draw. */
	private void refresh() {
		sizeToImage();
		Bitmap bitmap = buildBitmap();
		if (bitmap != null) {
			mTexture.updateTexture(bitmap, true);
		}
		onLayoutChanged();
	}

	public void setImageResources(int resId) {
		mResId = resId;
		mSourceBitmap = null;
		refresh();
	}

	public void setImageBitmap(Bitmap bitmap) {
		mSourceBitmap = own(bitmap);
		mResId = 0;
		refresh();
	}

	/** Colours every opaque pixel of the image with the colour, keeping its alpha. */
	public void setTint(int color) {
		mTint = color;
		mTintSet = true;
		refresh();
	}

	/** Mirrors the image left to right. */
	public void setFlip(boolean flip) {
		if (mFlip != flip) {
			mFlip = flip;
			refresh();
		}
	}

	/** Turns the image content clockwise by the given degrees (multiples of 90). */
	public void rotateDegree(int degree) {
		mRotateDegree = degree;
		refresh();
	}

	/** The orientation (quarter turns clockwise) the image content was taken in. */
	public void setDefaultOrientation(int orientation) {
		mDefaultOrientation = orientation;
		refresh();
	}

	public void setShaderProgram(int programId) {
		mTexture.setShaderProgram(programId);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		mTexture.setSize(width, height);
		if (mTexture.getLoaded()) {
			refresh();
		}
	}

	@Override
	public void initSize() {
		sizeToImage();
	}

	@Override
	protected boolean onLoad() {
		return mTexture.load();
	}

	@Override
	protected void onDraw() {
		mTexture.draw(getMatrix(), getClipRect());
	}

	@Override
	protected void onReset() {
		mTexture.reset();
	}

	@Override
	public void clear() {
		mTexture.clear();
		mSourceBitmap = null;
		super.clear();
	}
}
