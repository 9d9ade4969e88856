package com.sec.android.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * The latest camera preview frame (NV21) for the GL screen. setPreviewData keeps a copy from the
 * camera thread; doUpdate, run by GLContext after each drawn frame, uploads it into two textures:
 * Y as luminance and the interleaved VU plane as luminance-alpha at half size, the inputs of
 * GLProgramStorage.PROGRAM_NV21.
 */
public class GLPreviewData {
	private static final String TAG = "GLPreviewData";

	private static GLPreviewData sInstance = null;

	private final GLContext mGLContext;
	private final Object mLock = new Object();
	private byte[] mData = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mUpdated = false;
	private final int[] mTextures = new int[2];

	private GLPreviewData(GLContext glContext) {
		mGLContext = glContext;
	}

	public static synchronized GLPreviewData getInstance(GLContext glContext) {
		if (sInstance == null) {
			sInstance = new GLPreviewData(glContext);
		}
		return sInstance;
	}

	/** Drops the frame and forgets the textures (their GL context is gone). */
	public static synchronized void releaseInstance() {
		if (sInstance != null) {
			synchronized (sInstance.mLock) {
				sInstance.mData = null;
				sInstance.mUpdated = false;
			}
			sInstance = null;
		}
	}

	/** Keeps a copy of an NV21 frame of width x height and asks for a frame to be drawn. */
	public void setPreviewData(int width, int height, byte[] data) {
		int size = width * height * 3 / 2;
		if (data == null || width <= 0 || height <= 0 || data.length < size) {
			return;
		}
		synchronized (mLock) {
			if (mData == null || mData.length != size) {
				mData = new byte[size];
			}
			System.arraycopy(data, 0, mData, 0, size);
			mWidth = width;
			mHeight = height;
			mUpdated = true;
		}
		if (mGLContext != null && mGLContext.getGLSurfaceView() != null) {
			mGLContext.setDirty(true);
		}
	}

	/** Uploads a frame that came since the last call; runs on the GL thread. */
	public void doUpdate() {
		synchronized (mLock) {
			if (!mUpdated || mData == null) {
				return;
			}
			mUpdated = false;
			if (mTextures[0] == 0) {
				GLES20.glGenTextures(2, mTextures, 0);
			}
			int ySize = mWidth * mHeight;
			upload(mTextures[0], GLES20.GL_LUMINANCE, mWidth, mHeight, ByteBuffer.wrap(mData, 0, ySize));
			upload(mTextures[1], GLES20.GL_LUMINANCE_ALPHA, mWidth / 2, mHeight / 2,
					ByteBuffer.wrap(mData, ySize, mData.length - ySize).slice());
		}
	}

	private static void upload(int texture, int format, int width, int height, ByteBuffer pixels) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, pixels);
	}
}
