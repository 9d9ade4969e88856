package com.sec.android.glview;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A bitmap shown as a GL texture. Subclasses say where the bitmap comes from (loadBitmap); it is
 * loaded and uploaded on the first draw, sizing a texture made without a size to the bitmap.
 * Usually owned by another view (mParent) that draws it with its own matrix and clip.
 */
public abstract class GLTexture extends GLView {
	private static final String TAG = "GLTexture";

	/** GL name of the uploaded texture, 0 when there is none. */
	protected int mTextureId = 0;
	/**
	 * A bitmap given by updateTexture, uploaded on the next draw. It is kept, so a texture lost with
	 * the GL context is loaded again from it.
	 */
	private Bitmap mUpdatedBitmap = null;
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	private int mProgramId = GLProgramStorage.PROGRAM_TEXTURE;

	public GLTexture(GLContext glContext, float left, float top) {
		super(glContext, left, top);
	}

	public GLTexture(GLContext glContext, float left, float top, float width, float height) {
		super(glContext, left, top, width, height);
	}

	/** The bitmap to show; may be null if it can't be had. */
	protected abstract Bitmap loadBitmap();

	public void setShaderProgram(int programId) {
		mProgramId = programId;
	}

	/**
	 * Loads the bitmap (or the one given by updateTexture) and uploads it. Loaded means the bitmap
	 * was had; on a host without GL the texture name stays 0.
	 */
	@Override
	protected synchronized boolean onLoad() {
		Bitmap bitmap = mUpdatedBitmap != null ? mUpdatedBitmap : loadBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		mBitmapWidth = bitmap.getWidth();
		mBitmapHeight = bitmap.getHeight();
		upload(bitmap);
		return true;
	}

	private void upload(Bitmap bitmap) {
		if (mTextureId == 0) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			mTextureId = textures[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/** A texture made without a size takes the bitmap's. */
	@Override
	public void initSize() {
		mWidth = mBitmapWidth;
		mHeight = mBitmapHeight;
	}

	/**
	 * Shows a new bitmap from the next draw on. The bitmap is copied, so the caller may recycle
	 * it at once; with recycle true this does it.
	 */
	public synchronized void updateTexture(Bitmap bitmap, boolean recycle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (mUpdatedBitmap != null) {
			mUpdatedBitmap.recycle();
		}
		mUpdatedBitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		if (recycle) {
			bitmap.recycle();
		}
		mLoaded = false;
		if (mGLContext != null) {
			mGLContext.setDirty(true);
		}
	}

	@Override
	protected void onDraw() {
		if (mTextureId == 0) {
			return;
		}
		GLUtil.drawQuad(mGLContext, mProgramId, getMatrix(), 0f, 0f, getWidth(), getHeight(), mTextureId, 0, 0,
				getEffectiveAlpha());
	}

	/** The GL context was lost along with the texture: load again on the next draw. */
	@Override
	protected void onReset() {
		mTextureId = 0;
	}

	/** Deletes the texture; must run on the GL thread (GLContext does, each frame). */
	public void clearTexture() {
		if (mTextureId != 0) {
			int[] textures = { mTextureId };
			GLES20.glDeleteTextures(1, textures, 0);
			mTextureId = 0;
		}
		mLoaded = false;
	}

	protected void clearBitmap() {
		synchronized (this) {
			if (mUpdatedBitmap != null) {
				mUpdatedBitmap.recycle();
				mUpdatedBitmap = null;
			}
		}
	}

	/** Frees the bitmap now and the texture on the next GL frame. */
	@Override
	public synchronized void clear() {
		clearBitmap();
		if (mGLContext != null && mTextureId != 0) {
			mGLContext.addTextureToDelete(this);
		}
		mLoaded = false;
		super.clear();
	}
}
