package com.sec.android.app.ocr4;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * Test helper: the device and the host around OCR, as the start plays them. A phone with a back
 * camera, mounted storage, the permissions granted and the update check already done; the camera
 * preview surface and the GL renderer's surface are reported, and GL frames are drawn on settle().
 */
public class OCRTestHost {
	public final ActivityController<OCR> controller;
	public final OCR ocr;
	private GLSurfaceView.Renderer mRenderer;

	private OCRTestHost(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/", 4_000_000, 2_000_000, 2_000_000);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("pref_ocr_checked_os_sdk_version", Build.VERSION.SDK_INT).commit();
		// A fresh process: no local broadcast receivers left over from an OCR of an earlier test.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		controller = Robolectric.buildActivity(OCR.class, intent);
		ocr = controller.get();
	}

	/** Launches OCR as the launcher does and lets it come up to its capture screen. */
	public static OCRTestHost launch() {
		OCRTestHost host = new OCRTestHost(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.controller.setup();
		host.surfaces(host.ocr.getWindow().getDecorView());
		host.settle(1500);
		// The base menu is built on a worker thread, which on a cold start can outlast the settle above.
		for (int i = 0; i < 40 && host.gl().findViewByTag(7500) == null; i++)
			host.settle(250);
		return host;
	}

	/** Runs the app for about ms: main looper, background threads, and a GL frame each step. */
	public void settle(long ms) {
		for (long t = 0; t < ms; t += 25) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			try {
				Thread.sleep(5);
			} catch (InterruptedException ignored) {
			}
			if (mRenderer != null)
				mRenderer.onDrawFrame(null);
		}
	}

	public GLContext gl() {
		return ocr.getGLContext();
	}

	/** TalkBack on or off, as the system sets it: secure settings and the accessibility manager (as the start's `talkback`). */
	public static void talkBack(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				on ? "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService" : "");
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.TOUCH_EXPLORATION_ENABLED, on ? 1 : 0);
		AccessibilityManager am = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
		shadowOf(am).setEnabledAccessibilityServiceList(on ? Collections.singletonList(info) : Collections.emptyList());
		shadowOf(am).setTouchExplorationEnabled(on);
		shadowOf(am).setEnabled(on);
	}

	/** A tap at the centre of the GL view, through the activity as the touch screen sends it. */
	public void tap(GLView view) {
		float x = view.getClipRect().exactCenterX(), y = view.getClipRect().exactCenterY();
		ocr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		settle(50);
		ocr.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(500);
	}

	/** The GL view of a tag (Integer tag or String object tag), once the menus loaded in the background have it (null after ~4 s). */
	public GLView waitForView(Object tag) {
		GLView view = null;
		for (int i = 0; i < 40 && view == null; i++) {
			view = tag instanceof Integer ? gl().findViewByTag((Integer) tag) : gl().findViewByObjectTag((String) tag);
			if (view == null)
				settle(100);
		}
		return view;
	}

	/** With TalkBack on: a finger resting on the GL view, which the screen reader passes on as a hover. */
	public void explore(GLView view) {
		float x = view.getClipRect().exactCenterX(), y = view.getClipRect().exactCenterY();
		for (int action : new int[] { MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_EXIT }) {
			MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
			e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			ocr.getWindow().getDecorView().dispatchGenericMotionEvent(e);
			settle(100);
		}
	}

	private void surfaces(View v) {
		if (v instanceof GLSurfaceView) {
			mRenderer = ReflectionHelpers.getField(v, "mRenderer");
			mRenderer.onSurfaceCreated(null, null);
			mRenderer.onSurfaceChanged(null, 1920, 1080);
		} else if (v instanceof SurfaceView) {
			ShadowSurfaceView s = Shadow.extract(v);
			SurfaceHolder holder = s.getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : s.getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				cb.surfaceCreated(holder);
				cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				surfaces(((ViewGroup) v).getChildAt(i));
		}
	}
}
