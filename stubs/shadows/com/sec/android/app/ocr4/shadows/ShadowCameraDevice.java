/*
 * Stand-in for the camera device (android.hardware.Camera's hardware). Robolectric's ShadowCamera
 * plays the device; this adds what it lacks: an image in front of the lens, handed out as NV21
 * preview frames of the preview size and as the JPEG (of the picture size) and post-view image of a
 * taken picture; a back camera's digital zoom, whose ratio crops the middle of what it hands out;
 * and a display orientation that, unlike ShadowCamera's, leaves the sensor's mounting as it is.
 */
package com.sec.android.app.ocr4.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	private static final int MAX_ZOOM = 30;
	private static Bitmap sImage;
	private static Camera sCamera;

	/** Puts an image file in front of the camera (null takes it away). */
	public static void setImage(String path) {
		// (Robolectric's decoder leaves an empty file behind when asked for one that isn't there.)
		if (path != null && !new java.io.File(path).isFile())
			throw new IllegalArgumentException("no such file: " + path);
		sImage = path == null ? null : BitmapFactory.decodeFile(path);
		if (path != null && sImage == null)
			throw new IllegalArgumentException("not an image: " + path);
	}

	/** Sends one preview frame of the current image to the preview callback; false when none is taken. */
	public static boolean feedPreviewFrame() {
		if (sCamera == null || sImage == null)
			return false;
		ShadowCameraDevice shadow = Shadow.extract(sCamera);
		if (!shadow.isPreviewing() || shadow.isReleased())
			return false;
		Camera.Size size = sCamera.getParameters().getPreviewSize();
		shadow.invokePreviewCallback(toNv21(view(size.width, size.height)));
		return true;
	}

	@Implementation
	protected static Camera open() {
		return describe(sCamera = ShadowCamera.open());
	}

	@Implementation
	protected static Camera open(int cameraId) {
		return describe(sCamera = ShadowCamera.open(cameraId));
	}

	/** The thumbnail sizes the device offers for a picture's post-view image; its zoom, 1x to 4x in 30 levels. */
	private static Camera describe(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("jpeg-thumbnail-size-values", "512x288,320x240,0x0");
		parameters.setJpegThumbnailSize(512, 288);
		StringBuilder ratios = new StringBuilder("100");
		for (int i = 1; i <= MAX_ZOOM; i++)
			ratios.append(',').append(100 + 10 * i);
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", MAX_ZOOM);
		parameters.set("zoom-ratios", ratios.toString());
		parameters.setZoom(0);
		camera.setParameters(parameters);
		return camera;
	}

	private int mDisplayOrientation;

	/** The preview is turned for the display; as on a device, the sensor's mounting (CameraInfo) stays. */
	@Implementation
	@Override
	protected void setDisplayOrientation(int degrees) {
		mDisplayOrientation = degrees;
	}

	@Override
	public int getDisplayOrientation() {
		return mDisplayOrientation;
	}

	/** The lens focuses on the image at once; the result comes on the main looper, as the device reports it. */
	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		final Camera camera = sCamera;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onAutoFocus(sImage != null, camera);
			}
		});
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		takePicture(shutter, raw, null, jpeg);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
			Camera.PictureCallback jpeg) {
		if (shutter != null)
			shutter.onShutter();
		if (raw != null)
			raw.onPictureTaken(null, sCamera);
		if (postview != null)
			postview.onPictureTaken(postview(), sCamera);
		if (jpeg != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Camera.Size size = sCamera.getParameters().getPictureSize();
			if (sImage != null)
				view(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 95, out);
			jpeg.onPictureTaken(out.toByteArray(), sCamera);
		}
	}

	/** The post-view image: RGBA bytes of the picture at the thumbnail size. */
	private static byte[] postview() {
		Camera.Size size = sCamera.getParameters().getJpegThumbnailSize();
		int w = Math.max(1, size.width), h = Math.max(1, size.height);
		int[] argb = new int[w * h];
		if (sImage != null)
			view(w, h).getPixels(argb, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < argb.length; i++) {
			rgba[i * 4] = (byte) (argb[i] >> 16);
			rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
			rgba[i * 4 + 2] = (byte) argb[i];
			rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
		}
		return rgba;
	}

	/** What the lens sees, at a size: the image scaled to it; zoomed, only its middle. */
	private static Bitmap view(int width, int height) {
		Camera.Parameters parameters = sCamera.getParameters();
		int ratio = parameters.getZoomRatios().get(parameters.getZoom());
		int w = sImage.getWidth() * 100 / ratio, h = sImage.getHeight() * 100 / ratio;
		Bitmap middle = Bitmap.createBitmap(sImage, (sImage.getWidth() - w) / 2, (sImage.getHeight() - h) / 2, w, h);
		return Bitmap.createScaledBitmap(middle, width, height, true);
	}

	/** YUV 4:2:0 with interleaved V/U, as a camera preview gives it. */
	static byte[] toNv21(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] argb = new int[w * h];
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] yuv = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
		int uv = w * h;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = argb[j * w + i];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				yuv[j * w + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((j & 1) == 0 && (i & 1) == 0 && uv + 1 < yuv.length) {
					yuv[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					yuv[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		return yuv;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
