/*
 * The start: plays the host's part that Android plays on a device. It runs Robolectric, launches the
 * manifest's MAIN/LAUNCHER activity and then follows commands from a file or standard input (README).
 * It is not a test: it creates the app's real classes and lets them run.
 */
package com.sec.android.app.ocr4.start;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityGestureEvent;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.ocr4.settings.LocalUpdateServer;
import com.sec.android.app.ocr4.settings.UpdateCheckThread;
import com.sec.android.app.ocr4.shadows.ShadowCameraDevice;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only main and Host: JUnitCore runs Host, whose single test method plays the device, and
 * main turns the outcome into the exit code.
 */
public class Start {
	/** Runs the host; the one argument, when given, is the command file (else standard input). */
	public static void main(String[] args) {
		// Passed as a system property because JUnitCore constructs Host itself; run() reads
		// start.commands and uses standard input when it is unset or empty.
		if (args.length > 0)
			System.setProperty("start.commands", args[0]);
		Result result = new JUnitCore().run(Host.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		// Exit code 1 only when run() itself throws, such as during setup or the launch; errors
		// raised by single commands are caught and printed inside the command loop.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Installs the speech and web shadows from Engines for this run alone, on top of Robolectric's
	 * other shadows.
	 */
	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = { Engines.Speech.class, Engines.Web.class })
	public static class Host {
		/** One activity of the emulated task, with the request it was started for. */
		static class Entry {
			ActivityController<? extends Activity> controller;
			Activity activity;
			/**
			 * The entry that started this one, or null for the launch or when the starting
			 * activity isn't on the stack; result() needs it to deliver a result.
			 */
			Entry caller;
			/**
			 * -1 means the activity wasn't started for a result; result() delivers only for codes
			 * of 0 or more.
			 */
			int requestCode = -1;
			/**
			 * Handed back to receiveResult with the result so the caller's shadow can match it to
			 * the request it made.
			 */
			Intent intent;
		}

		private final PrintStream out = System.out;
		// Front first: push and peek work at the head, so peek() is the top activity and iteration
		// runs from the top down.
		private final Deque<Entry> mStack = new ArrayDeque<>();
		// Identity-based, so views are matched as objects; a SurfaceView in this set never gets
		// its created/changed callbacks again.
		private final Set<Object> mSurfacesCreated = Collections.newSetFromMap(new IdentityHashMap<>());
		// Renderers that have had onSurfaceCreated and onSurfaceChanged; pause() removes one so
		// that the next surfaces() pass creates its surface again.
		private final Map<GLSurfaceView.Renderer, Boolean> mRenderers = new IdentityHashMap<>();
		/** An activity result that a screen outside the app was asked for (e.g. the gallery). */
		private Entry mPendingCaller;
		// The intent and code returned with the answer to mPendingCaller; they mean something only
		// while mPendingCaller is set.
		private Intent mPendingIntent;
		private int mPendingRequest;
		/** A screen outside the app in front of it (e.g. the browser), and an activity that finished under it. */
		private Intent mOutside;
		// Screen bitmap reused between draws and reallocated only when the drawn root's size
		// changes.
		private Bitmap mFrame;
		// Set by finish() when the top activity finished while an outside screen covered the app;
		// uncover() then delivers its result.
		private Entry mFinishedUnder;
		// How many toasts dump() has already reported, so each dump lists only toasts shown since.
		private int mToastsSeen;
		private Application mApp;
		// The last non-null top activity: hostStep keeps reading started activities from its
		// shadow even when the stack is empty.
		private Activity mLastActivity;
		// Files modified at or after this time count as written by the app; the second subtracted
		// also takes in files touched just before Host was created.
		private final long mStarted = System.currentTimeMillis() - 1000;
		private LocalUpdateServer mUpdateServer;

		@Test
		public void run() throws Exception {
			mApp = RuntimeEnvironment.getApplication();
			// dump() reads the GL view hierarchy from the log lines that dumpViewHierarchy writes,
			// so logs must be captured from the start.
			ShadowLog.setCaptureLogsEnabled(true);
			// The device's state: external storage is mounted.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats("/", 4_000_000, 2_000_000, 2_000_000);
			// Its battery, charged and not plugged in: the system's sticky battery state.
			mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
					.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
					.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
			// Its back camera, mounted as phone cameras are, a quarter turned.
			Camera.CameraInfo back = new Camera.CameraInfo();
			back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			back.orientation = 90;
			// Camera index 0, the only camera registered.
			ShadowCamera.addCameraInfo(0, back);
			// Its gallery, which answers requests for pictures.
			PackageInfo gallery = new PackageInfo();
			gallery.packageName = "com.sec.android.gallery3d";
			// Only a package entry without activities, so a request aimed at it doesn't resolve to
			// an app activity and is handled as a screen outside the app.
			shadowOf(mApp.getPackageManager()).installPackage(gallery);
			// Runs before the launch so the other apps exist for resolving, and the accessibility
			// settings observer is registered before any setting changes.
			deviceParts();
			platformPermissions();
			// Its media store, which keeps the rows of files that apps name by their paths.
			Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
			// Each activity has a context of its own, as on a device: a receiver it registers gets the activity.
			System.setProperty("robolectric.createActivityContexts", "true");
			// A phone held sideways: its natural orientation is portrait, turned a quarter to landscape.
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
			// The app-update check asks its server: here a local stand-in that knows this version,
			// or the latest version given as -Dstart.update.latest=CODE.
			int versionCode = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
			// Long.getLong returns -Dstart.update.latest when given and the installed versionCode
			// otherwise.
			mUpdateServer = new LocalUpdateServer(mApp.getPackageName(), Long.getLong("start.update.latest", versionCode));
			mUpdateServer.start();
			// Set before the launch so the address is in place from the first activity on.
			System.setProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY, mUpdateServer.url());
			try {
				Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setPackage(mApp.getPackageName());
				out.println("> launch " + launcher);
				// Launched with no caller and request -1, so the first entry returns no result to
				// anyone.
				startActivity(launcher, null, -1);
				// Sets mLastActivity before the first hostStep reads it.
				mLastActivity = top();
				// 1500 ms lets the launch's own work, such as starts, permission requests and
				// surface creation, run before the first command.
				settle(1500);
				String file = System.getProperty("start.commands");
				// Without a file, commands come from standard input until end of input or 'quit'.
				BufferedReader in = new BufferedReader(file == null || file.isEmpty() ? new InputStreamReader(System.in)
						: new FileReader(file));
				for (String line; (line = in.readLine()) != null;) {
					line = line.trim();
					// Blank lines and lines starting with # are skipped without being echoed.
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					out.println("> " + line);
					try {
						// command() returns false only for quit, which ends the loop and so the
						// run.
						if (!command(split(line)))
							break;
					} catch (Throwable t) {
						// Any Throwable, including assertion errors, is printed with its trace and
						// the loop goes on with the next line.
						out.println("! " + t);
						t.printStackTrace(out);
					}
				}
			} finally {
				// The local update server is stopped even when the launch or reading commands
				// throws.
				mUpdateServer.stop();
			}
		}

		/* ------------------------------------------------------------------ commands */

		private boolean command(List<String> words) throws Exception {
			// Most verbs fall through to settle(800) at the end so the app reacts before the next
			// line; wait, dump and png return without it, and quit returns false.
			String verb = words.get(0);
			switch (verb) {
			case "tap":
			case "long-tap":
				tap(words.subList(1, words.size()), verb.equals("long-tap"));
				break;
			case "drag":
				// drag X1 Y1 X2 Y2; four numbers are required.
				drag(Float.parseFloat(words.get(1)), Float.parseFloat(words.get(2)), Float.parseFloat(words.get(3)), Float.parseFloat(words.get(4)));
				break;
			case "key":
				// key NAME [down|up|press], with press the default.
				key(words.get(1), words.size() > 2 ? words.get(2) : "press");
				break;
			case "back":
				key("back", "press");
				break;
			case "menu":
				// menu NAME or id/NAME clicks that options-menu item of the top activity through
				// its shadow.
				shadowOf(top()).clickMenuItem(id(words.get(1)));
				break;
			case "intent":
				// Started as if from the top activity, with request code -1, so nothing waits for
				// a result.
				startActivity(intent(words.subList(1, words.size())), top(), -1);
				break;
			case "broadcast":
				broadcast(intent(words.subList(1, words.size())));
				break;
			case "result":
				answerResult(words.subList(1, words.size()));
				break;
			case "allow":
			case "deny":
				// 'forever' anywhere among the words matters only for deny.
				permissions(verb.equals("allow"), words.contains("forever"));
				break;
			case "setting":
				setting(words.get(1), words.get(2), words.get(3));
				break;
			case "talkback":
				talkBack(words.get(1).equals("on"));
				break;
			case "network":
				network(words.get(1).equals("on"));
				break;
			case "gesture":
				gesture(words.get(1));
				break;
			case "choose":
				choose(String.join(" ", words.subList(1, words.size())));
				break;
			case "camera":
				// 'off' clears the camera image; any other word is a file path made absolute,
				// after which three preview frames are fed so the app sees the image at once.
				ShadowCameraDevice.setImage(words.get(1).equals("off") ? null : new File(words.get(1)).getAbsolutePath());
				if (!words.get(1).equals("off"))
					frames(3);
				break;
			case "frames":
				frames(Integer.parseInt(words.get(1)));
				break;
			case "service":
				service(words.subList(1, words.size()));
				break;
			case "wait":
				// wait with no number waits 1000 ms.
				settle(words.size() > 1 ? Long.parseLong(words.get(1)) : 1000);
				return true;
			case "dump":
				dump();
				return true;
			case "png":
				png(words.get(1));
				return true;
			case "quit":
				return false;
			default:
				throw new IllegalArgumentException("unknown command " + verb);
			}
			settle(800);
			return true;
		}

		/** tap id/NAME | text/TEXT | TEXT | gl/TAG | globj/OBJECT_TAG | X Y */
		private void tap(List<String> words, boolean longTap) {
			// Exactly two numeric words are screen coordinates; anything else names a view.
			if (words.size() == 2 && words.get(0).matches("-?[\\d.]+") && words.get(1).matches("-?[\\d.]+")) {
				touch(Float.parseFloat(words.get(0)), Float.parseFloat(words.get(1)), longTap);
				return;
			}
			String t = words.get(0);
			if (t.startsWith("gl/") || t.startsWith("globj/")) {
				// gl/ takes an integer tag and globj/ a string tag, both looked up in the top
				// activity's GLContext; without a context or a match it throws.
				GLContext gl = glContext();
				String key = t.substring(t.indexOf('/') + 1);
				GLView v = gl == null ? null
						: t.startsWith("gl/") ? gl.findViewByTag(Integer.parseInt(key)) : gl.findViewByObjectTag(key);
				if (v == null)
					throw new IllegalArgumentException("no GL view " + t);
				// Sent to the activity as a touch at the centre of the view's clip rectangle.
				Rect r = v.getClipRect();
				touch(r.exactCenterX(), r.exactCenterY(), longTap);
				return;
			}
			// Looks in a showing dialog before the top activity, matching an id name or, ignoring
			// case, a TextView's text or a content description.
			View v = findView(t);
			if (v == null)
				throw new IllegalArgumentException("no view " + t);
			// A row of a list is tapped through its list, as a touch on it would be.
			for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
				// Only when the found view has no click listener of its own: the nearest ancestor
				// directly inside an AdapterView is the row, so tapping a row's label calls
				// performItemClick with that row's position and item id.
				if (row.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int position = list.getPositionForView(row);
					if (longTap)
						row.performLongClick();
					else
						list.performItemClick(row, position, list.getItemIdAtPosition(position));
					return;
				}
			}
			// A disabled view is reported and not clicked, as a touch on a disabled view on a
			// device doesn't click it.
			if (!v.isEnabled()) {
				out.println("  " + t + " is disabled: the tap does nothing");
				return;
			}
			if (longTap)
				v.performLongClick();
			else
				v.performClick();
		}

		private void touch(float x, float y, boolean longTap) {
			Activity act = top();
			long down = SystemClock.uptimeMillis();
			act.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			// Holding 800 ms goes past the platform's long-press timeout, so the press becomes a
			// long tap; 50 ms makes a plain tap.
			idle(longTap ? 800 : 50);
			// The up event keeps the down time and carries the time reached after the idle.
			act.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		}

		/** A finger put down at (x1, y1), moved to (x2, y2) in ten steps and lifted there. */
		private void drag(float x1, float y1, float x2, float y2) {
			Activity act = top();
			long down = SystemClock.uptimeMillis();
			act.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
			for (int i = 1; i <= 10; i++) {
				idle(20);
				// Step i puts the finger i tenths of the way: from (0, 0) to (100, 50), step 3 is
				// at (30, 15), and step 10 is the end point.
				act.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
						x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
			}
			// The lift is at the end point, after the last move, 20 ms of looper time after it.
			act.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
		}

		private void key(String name, String how) {
			int code;
			switch (name) {
			case "camera": code = KeyEvent.KEYCODE_CAMERA; break;
			case "focus": code = KeyEvent.KEYCODE_FOCUS; break;
			case "volume_up": code = KeyEvent.KEYCODE_VOLUME_UP; break;
			case "volume_down": code = KeyEvent.KEYCODE_VOLUME_DOWN; break;
			case "back": code = KeyEvent.KEYCODE_BACK; break;
			case "enter": code = KeyEvent.KEYCODE_ENTER; break;
			case "center": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
			case "up": code = KeyEvent.KEYCODE_DPAD_UP; break;
			case "down": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
			case "left": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
			case "right": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
			case "menu": code = KeyEvent.KEYCODE_MENU; break;
			// Any other name must be a numeric key code; parseInt throws otherwise and the command
			// loop prints the error.
			default: code = Integer.parseInt(name);
			}
			// While an outside screen is in front, back closes it as cancelled instead of reaching
			// the app; 'down' alone does nothing, so a press closes it only once.
			if (code == KeyEvent.KEYCODE_BACK && mOutside != null) {
				if (!how.equals("down"))
					uncover(Activity.RESULT_CANCELED, null);
				return;
			}
			// A showing dialog receives the keys instead of the activity, as its window is in
			// front.
			Dialog d = showingDialog();
			long now = SystemClock.uptimeMillis();
			// down sends only ACTION_DOWN and up only ACTION_UP; press sends both with 50 ms
			// between.
			if (!how.equals("up"))
				dispatchKey(d, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
			if (how.equals("press"))
				idle(50);
			if (!how.equals("down"))
				dispatchKey(d, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		}

		private void dispatchKey(Dialog d, KeyEvent e) {
			if (d != null)
				d.dispatchKeyEvent(e);
			else if (top() != null)
				top().dispatchKeyEvent(e);
		}

		/** intent ACTION|COMPONENT [data=URI] [type=MIME] [KEY=VALUE ...] (int:, long:, bool: prefixes type a value) */
		private Intent intent(List<String> words) {
			Intent i = new Intent();
			String target = words.get(0);
			// A slash means a flattened package/class component; a leading dot names a class of
			// this app, so '.Foo' becomes the package name plus '.Foo'; any other word is the
			// action.
			if (target.contains("/"))
				i.setComponent(ComponentName.unflattenFromString(target));
			else if (target.startsWith("."))
				i.setClassName(mApp.getPackageName(), mApp.getPackageName() + target);
			else
				i.setAction(target);
			Uri data = null;
			String type = null;
			for (String kv : words.subList(1, words.size())) {
				// Each further word needs an '='; the key ends at the first one and the value
				// keeps any later ones. A word without '=' throws and the loop prints it.
				int eq = kv.indexOf('=');
				String k = kv.substring(0, eq), v = kv.substring(eq + 1);
				if (k.equals("data"))
					data = Uri.parse(v);
				else if (k.equals("type"))
					type = v;
				else if (v.startsWith("int:"))
					i.putExtra(k, Integer.parseInt(v.substring(4)));
				else if (v.startsWith("long:"))
					i.putExtra(k, Long.parseLong(v.substring(5)));
				else if (v.startsWith("bool:"))
					i.putExtra(k, Boolean.parseBoolean(v.substring(5)));
				else
					i.putExtra(k, v);
			}
			// Set together because Intent's setData clears the type and setType clears the data.
			if (data != null || type != null)
				i.setDataAndType(data, type);
			return i;
		}

		/** result ok|cancel|NUMBER [file=PATH] [data=URI] [KEY=VALUE ...] */
		private void answerResult(List<String> words) {
			if (mPendingCaller == null)
				throw new IllegalStateException("no activity waits for a result");
			String code = words.get(0);
			// ok is RESULT_OK (-1) and cancel is RESULT_CANCELED (0); any other code must be a
			// number.
			int resultCode = code.equals("ok") ? Activity.RESULT_OK
					: code.equals("cancel") ? Activity.RESULT_CANCELED : Integer.parseInt(code);
			Intent data = null;
			if (words.size() > 1) {
				List<String> rest = new ArrayList<>();
				// intent() reads its first word as a target and sets it as the action, so 'result'
				// is put first and the action is cleared right after.
				rest.add("result");
				for (String kv : words.subList(1, words.size()))
					rest.add(kv.startsWith("file=") ? "data=" + Uri.fromFile(new File(kv.substring(5)).getAbsoluteFile()) : kv);
				data = intent(rest);
				data.setAction(null);
			}
			// uncover() restarts the top activity, delivers this result to the waiting activity
			// and resumes the top.
			uncover(resultCode, data);
		}

		private void permissions(boolean allow, boolean forever) {
			// Answers only the first activity, searching from the top, that has an outstanding
			// request; one command answers one request.
			for (Entry e : mStack) {
				ShadowActivity.PermissionsRequest req = shadowOf(e.activity).getLastRequestedPermission();
				if (req == null)
					continue;
				int[] results = new int[req.requestedPermissions.length];
				for (String p : req.requestedPermissions) {
					if (allow)
						shadowOf(mApp).grantPermissions(p);
					else {
						shadowOf(mApp).denyPermissions(p);
						// After a deny the rationale flag stays true unless 'forever' was given,
						// as when the user picks not to be asked again.
						shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(p, !forever);
					}
				}
				java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
				out.println("  " + (allow ? "allowed " : "denied ") + String.join(", ", req.requestedPermissions));
				// Clearing the shadow's last request marks it answered, so a later allow or deny
				// doesn't find it again.
				ReflectionHelpers.setField(shadowOf(e.activity), "lastRequestedPermission", null);
				// The system's answer comes back as the request's activity result, which ends the pending request.
				Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
				shadowOf(e.activity).internalCallDispatchActivityResult("@android:requestPermissions:", req.requestCode,
						Activity.RESULT_OK, answer);
				return;
			}
			throw new IllegalStateException("no permission request is pending");
		}

		/** The platform's definitions of the permissions the app asks for, with their groups, as a device has them. */
		private void platformPermissions() {
			// Label and icon names are looked up by name among the framework's resources;
			// getIdentifier gives 0 for a name it doesn't know.
			String[][] defs = { // permission, its label; its group, the group's label and icon
					{ "CAMERA", "permlab_camera", "CAMERA", "permgrouplab_camera", "perm_group_camera" },
					{ "READ_PHONE_STATE", "permlab_readPhoneState", "PHONE", "permgrouplab_phone", "perm_group_phone_calls" },
					{ "WRITE_EXTERNAL_STORAGE", "permlab_sdcardWrite", "STORAGE", "permgrouplab_storage", "perm_group_storage" } };
			android.content.res.Resources res = android.content.res.Resources.getSystem();
			for (String[] d : defs) {
				PermissionInfo p = new PermissionInfo();
				p.name = "android.permission." + d[0];
				p.packageName = "android";
				p.labelRes = res.getIdentifier(d[1], "string", "android");
				p.group = "android.permission-group." + d[2];
				// Dangerous level, so these are runtime permissions that need a request and an
				// answer.
				p.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
				PermissionGroupInfo g = new PermissionGroupInfo();
				g.name = p.group;
				g.packageName = "android";
				g.labelRes = res.getIdentifier(d[3], "string", "android");
				g.icon = res.getIdentifier(d[4], "drawable", "android");
				shadowOf(mApp.getPackageManager()).addPermissionInfo(p);
				shadowOf(mApp.getPackageManager()).addPermissionGroupInfo(g);
			}
		}

		private void setting(String table, String key, String value) {
			// Any table name other than system or secure writes to Global.
			if (table.equals("system"))
				Settings.System.putString(mApp.getContentResolver(), key, value);
			else if (table.equals("secure"))
				Settings.Secure.putString(mApp.getContentResolver(), key, value);
			else
				Settings.Global.putString(mApp.getContentResolver(), key, value);
		}

		/**
		 * Delivers a broadcast as the system does: each receiver whose filter matches gets it with the
		 * context it was registered from (an activity's receiver gets the activity).
		 */
		private void broadcast(Intent intent) throws Exception {
			// An explicit component goes only to the manifest's receiver; otherwise only receivers
			// registered at run time are considered.
			if (intent.getComponent() != null) {
				toComponent(intent);
				return;
			}
			int n = 0;
			for (ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
				// IntentFilter.match returns a negative code for no match; the last argument is
				// only a log tag.
				if (w.intentFilter.match(mApp.getContentResolver(), intent, false, "start") < 0)
					continue;
				android.content.Context context = w.context;
				// A receiver registered from a ContextImpl gets its outer context, which with
				// per-activity contexts is the activity that registered it.
				if (context.getClass().getName().equals("android.app.ContextImpl"))
					context = ReflectionHelpers.callInstanceMethod(context, "getOuterContext");
				w.broadcastReceiver.onReceive(context, intent);
				n++;
			}
			out.println("  delivered to " + n + " receiver(s)");
		}

		/** A broadcast to one component, as the system sends it: a new instance of the manifest's receiver gets it. */
		private void toComponent(Intent intent) throws Exception {
			List<ResolveInfo> found = mApp.getPackageManager().queryBroadcastReceivers(intent, 0);
			for (ResolveInfo ri : found) {
				// A new instance for each delivery, made with the no-argument constructor and
				// given the application as context.
				BroadcastReceiver r = (BroadcastReceiver) Class.forName(ri.activityInfo.name).getDeclaredConstructor().newInstance();
				r.onReceive(mApp, intent);
			}
			out.println("  delivered to " + found.size() + " receiver(s)");
		}

		/**
		 * TalkBack on or off: the secure settings and the accessibility manager's state, as the system sets them;
		 * then the settings tell the apps that TalkBack was switched.
		 */
		private void talkBack(boolean on) throws Exception {
			String service = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
			// The observer from deviceParts watches this setting but binds only services in this
			// app's package, so the TalkBack name listed here is never bound.
			setting("secure", Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, on ? service : "");
			setting("secure", Settings.Secure.ACCESSIBILITY_ENABLED, on ? "1" : "0");
			setting("secure", "touch_exploration_enabled", on ? "1" : "0");
			AccessibilityManager am = (AccessibilityManager) mApp.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
			AccessibilityServiceInfo info = new AccessibilityServiceInfo();
			// Spoken feedback, so an app that asks for enabled spoken-feedback services sees one
			// while TalkBack is on.
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
			List<AccessibilityServiceInfo> list = new ArrayList<>();
			if (on)
				list.add(info);
			shadowOf(am).setEnabledAccessibilityServiceList(list);
			shadowOf(am).setTouchExplorationEnabled(on);
			shadowOf(am).setEnabled(on);
			// Sent after the settings and manager state change, so a receiver that reads them sees
			// the new state.
			broadcast(new Intent("com.samsung.settings.action.talkback_toggled"));
		}

		/** Feeds preview frames of the image in front of the camera, 250 ms apart. */
		private void frames(int n) {
			for (int i = 0; i < n; i++) {
				// false means no preview is running; every round still waits 250 ms.
				if (ShadowCameraDevice.feedPreviewFrame())
					out.println("  preview frame " + (i + 1));
				else
					out.println("  no preview running");
				settle(250);
			}
		}

		/** service TYPE [KEY=VALUE ...]: binds the recognition service and sends it a request (what 7071). */
		private void service(List<String> words) throws Exception {
			Class<? extends Service> cls = Class.forName(mApp.getPackageName() + ".service.OCRRecognitionService")
					.asSubclass(Service.class);
			Intent bind = new Intent().setClassName(mApp.getPackageName(), cls.getName());
			Service svc = Robolectric.buildService(cls, bind).create().get();
			IBinder binder = svc.onBind(bind);
			// The words after TYPE go through intent() with 'x' as the target word, and only the
			// extras are kept, so int:, long: and bool: values work.
			Bundle b = intent(words.subList(1, words.size()).isEmpty() ? List.of("x") : prepend("x", words.subList(1, words.size()))).getExtras();
			if (b == null)
				b = new Bundle();
			b.putInt("RECOGNITION_DATA_TYPE", Integer.parseInt(words.get(0)));
			// A RECOGNITION_BITMAP_DATA extra is given as a path and sent as the bitmap decoded
			// from that file.
			if (b.containsKey("RECOGNITION_BITMAP_DATA"))
				b.putParcelable("RECOGNITION_BITMAP_DATA", android.graphics.BitmapFactory.decodeFile(b.getString("RECOGNITION_BITMAP_DATA")));
			final Message[] reply = new Message[1];
			// Runs on the main looper, so a reply arrives only while idle() advances it;
			// Message.obtain(msg) keeps a copy because the looper recycles the delivered message
			// after handling.
			Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					reply[0] = Message.obtain(msg);
				}
			});
			Message m = Message.obtain(null, 7071);
			m.setData(b);
			m.replyTo = client;
			new Messenger(binder).send(m);
			// Up to 600 rounds of 50 ms, 30 s of looper time, and about 600 x 25 ms = 15 s of real
			// time, since idle() sleeps at most 25 ms.
			for (int i = 0; i < 600 && reply[0] == null; i++)
				idle(50);
			if (reply[0] == null)
				out.println("  no reply");
			else
				out.println("  reply what=" + reply[0].what + " " + bundle(reply[0].getData()));
			// The service is unbound and destroyed after every command, so each request binds a
			// fresh service.
			svc.onUnbind(bind);
			svc.onDestroy();
		}

		private static List<String> prepend(String first, List<String> rest) {
			List<String> l = new ArrayList<>();
			l.add(first);
			l.addAll(rest);
			return l;
		}

		/* ------------------------------------------------------------------ the host's part */

		/** Starts an activity as the system does: an app activity is created; any other is only reported. */
		private void startActivity(Intent intent, Activity from, int requestCode) {
			ResolveInfo ri = mApp.getPackageManager().resolveActivity(intent, 0);
			// A class is found only for this app: an explicit component in its package, or an
			// activity of its package that resolves; a VIEW of a samsungapps URI resolves to the
			// store's activity and so gives null.
			String cls = intent.getComponent() != null && intent.getComponent().getPackageName().equals(mApp.getPackageName())
					? intent.getComponent().getClassName()
					: (ri != null && ri.activityInfo != null && mApp.getPackageName().equals(ri.activityInfo.packageName)
							? ri.activityInfo.name : null);
			Entry caller = entryOf(from);
			// Checked before anything else and only announced; allow or deny later answers it.
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				out.println("  permission request: " + String.join(", ",
						intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (answer with 'allow' or 'deny')");
				return;
			}
			if (cls == null) {
				out.println("  started outside the app: " + describe(intent) + (requestCode >= 0 ? " (waits for a result: answer with 'result')" : ""));
				chooser(intent);
				// Only a start for a result becomes pending, and a later one replaces an earlier
				// pending caller.
				if (requestCode >= 0) {
					mPendingCaller = caller;
					mPendingIntent = intent;
					mPendingRequest = requestCode;
				}
				cover(intent);
				return;
			}
			Entry e = new Entry();
			e.caller = caller;
			e.requestCode = requestCode;
			e.intent = intent;
			Entry below = mStack.peek();
			// Paused here only if the app was in front; when an outside screen covered it, cover()
			// already paused and stopped it.
			if (below != null && mOutside == null)
				pause(below);
			mOutside = null;
			try {
				e.controller = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException ex) {
				throw new IllegalStateException(ex);
			}
			e.activity = e.controller.get();
			mStack.push(e);
			out.println("  activity " + cls + " " + describe(intent));
			e.controller.setup();
			// The activity below is stopped only after the new one is set up; one already
			// finishing is left for finish().
			if (below != null && !below.activity.isFinishing())
				below.controller.stop();
		}

		/** Pauses an activity as the system does: its GL surface goes too, and is created again when it resumes. */
		private void pause(Entry e) {
			e.controller.pause();
			GLSurfaceView gl = find(e.activity.getWindow().getDecorView(), GLSurfaceView.class);
			if (gl != null)
				mRenderers.remove(ReflectionHelpers.getField(gl, "mRenderer"));
		}

		/** A screen outside the app comes in front of it: the app's top activity is paused and stopped, as on a device. */
		private void cover(Intent intent) {
			Entry t = mStack.peek();
			// Only the first covering screen pauses and stops the top; another outside start while
			// one is in front just replaces mOutside.
			if (mOutside == null && t != null && !t.activity.isDestroyed()) {
				pause(t);
				t.controller.stop();
			}
			mOutside = intent;
		}

		/** The screen outside the app closes (back, or its answer): the app's top activity restarts, gets its results and resumes. */
		private void uncover(int resultCode, Intent data) {
			// The order matches a device: restart, then the result of an activity that finished
			// under the outside screen, then the awaited result, then resume, so onActivityResult
			// runs before onResume.
			Entry t = mStack.peek(), caller = mPendingCaller, finished = mFinishedUnder;
			out.println("  back in the app from " + describe(mOutside));
			mOutside = null;
			mPendingCaller = null;
			mFinishedUnder = null;
			if (t != null)
				t.controller.restart();
			if (finished != null)
				result(finished);
			if (caller != null) {
				out.println("  result " + resultCode + " for request " + mPendingRequest + " " + (data == null ? "" : data));
				shadowOf(caller.activity).receiveResult(mPendingIntent, resultCode, data);
			}
			if (t != null)
				resume(t);
		}

		private Entry entryOf(Activity a) {
			for (Entry e : mStack)
				if (e.activity == a)
					return e;
			return null;
		}

		private Activity top() {
			Entry e = mStack.peek();
			return e == null ? null : e.activity;
		}

		/** Lets the app run for at least ms on its own clock and ms of real time for its threads, however slow the machine. */
		private void settle(long ms) {
			// Both clocks must reach their ends: with 25 ms of looper time per round, settle(800)
			// takes at least 32 rounds, and if each round took 100 ms of real time it would last
			// 3.2 s.
			long end = System.currentTimeMillis() + ms, clockEnd = SystemClock.uptimeMillis() + ms;
			do {
				idle(25);
				hostStep();
			} while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < clockEnd);
			// Drawn after settling so views that place their parts while drawing are placed before
			// the next command.
			draw();
		}

		/** The screen is drawn as a device draws it (views that place their parts while drawing, e.g. a crop picker's handles). */
		private Bitmap draw() {
			Dialog d = showingDialog();
			View root = d != null && d.getWindow() != null ? d.getWindow().getDecorView() : top() != null ? top().getWindow().getDecorView() : null;
			if (root == null)
				return null;
			// At least 1 x 1 because Bitmap.createBitmap rejects a zero width or height, as a root
			// that hasn't been laid out has.
			int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
			if (mFrame == null || mFrame.getWidth() != w || mFrame.getHeight() != h)
				mFrame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mFrame);
			canvas.drawColor(Color.BLACK);
			// A drawing error is printed, and the partly drawn frame is still returned.
			try {
				root.draw(canvas);
			} catch (Throwable t) {
				out.println("! drawing the screen: " + t);
			}
			return mFrame;
		}

		private void idle(long ms) {
			// Looper time jumps the full ms; real sleep is capped at 25 ms, so background threads
			// get time without a long wait lasting as long in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			try {
				Thread.sleep(Math.min(ms, 25));
			} catch (InterruptedException ignored) {
			}
		}

		/** One round of what the system does between events: starts, finishes, surfaces and GL frames. */
		private void hostStep() {
			// Does at most one thing per round (one start, one finish, or the surface pass) and
			// returns, so the next round sees the new state.
			Activity t = top();
			if (t != null)
				mLastActivity = t;
			// Every start the app makes, from any context, is recorded in one list.
			ShadowActivity.IntentForResult started = mLastActivity == null ? null
					: shadowOf(mLastActivity).getNextStartedActivityForResult();
			if (started != null) {
				startActivity(started.intent, t, started.requestCode);
				return;
			}
			// Iterates over a copy because finish() removes the entry from mStack.
			for (Entry e : new ArrayList<>(mStack)) {
				if (e.activity.isFinishing() || e.activity.isDestroyed()) {
					finish(e);
					return;
				}
			}
			// No surface work while an outside screen covers the app.
			if (t != null && mOutside == null) {
				surfaces(t.getWindow().getDecorView());
			}
		}

		private void finish(Entry e) {
			// Read before the removal, since afterwards peek() returns the next activity.
			boolean wasTop = mStack.peek() == e;
			mStack.remove(e);
			out.println("  finished " + e.activity.getClass().getName());
			if (!e.activity.isDestroyed()) {
				// Only a top activity with nothing covering it is resumed, so only it needs a
				// pause; stop and destroy run for any entry not yet destroyed.
				if (wasTop && mOutside == null)
					e.controller.pause();
				e.controller.stop().destroy();
			}
			Entry next = mStack.peek();
			// Under an outside screen the result waits for uncover(); otherwise the next activity
			// restarts, gets the result and resumes at once.
			if (wasTop && next != null && mOutside != null)
				mFinishedUnder = e;
			else if (wasTop && next != null) {
				next.controller.restart();
				result(e);
				resume(next);
			}
			if (mStack.isEmpty())
				out.println("  the app has no activity left");
		}

		/** Gives the result of a finished activity to the one that started it for a result. */
		private void result(Entry e) {
			// Delivered only for a request code of 0 or more and a caller still on the stack; an
			// activity started by the intent command has -1 and returns nothing.
			if (e.requestCode >= 0 && e.caller != null && mStack.contains(e.caller)) {
				ShadowActivity s = shadowOf(e.activity);
				shadowOf(e.caller.activity).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
			}
		}

		/** Resumes an activity come back to the front; one that finished meanwhile (e.g. in onActivityResult) is destroyed instead. */
		private void resume(Entry e) {
			// The entry stays on the stack; the next hostStep finds it destroyed and removes it
			// through finish(), which then skips the lifecycle calls.
			if (e.activity.isFinishing())
				e.controller.stop().destroy();
			else
				e.controller.resume().topActivityResumed(true);
		}

		/** Surface callbacks: the camera preview's SurfaceView, and the GL renderer's surface and frames. */
		private void surfaces(View v) {
			if (v instanceof GLSurfaceView) {
				GLSurfaceView gl = (GLSurfaceView) v;
				// Read from GLSurfaceView's private field, as the class has no public getter for
				// its renderer.
				GLSurfaceView.Renderer r = ReflectionHelpers.getField(gl, "mRenderer");
				if (r == null || gl.getWindowVisibility() != View.VISIBLE)
					return;
				// Before layout the view's size is 0, so the display's pixel size is used instead.
				int w = gl.getWidth() > 0 ? gl.getWidth() : mApp.getResources().getDisplayMetrics().widthPixels;
				int h = gl.getHeight() > 0 ? gl.getHeight() : mApp.getResources().getDisplayMetrics().heightPixels;
				try {
					if (!mRenderers.containsKey(r)) {
						mRenderers.put(r, true);
						r.onSurfaceCreated(null, null);
						r.onSurfaceChanged(null, w, h);
					}
					// A frame is drawn on every pass that reaches here, once per hostStep round
					// that does no start or finish.
					r.onDrawFrame(null);
				} catch (Throwable t) {
					out.println("! GL frame: " + t);
					t.printStackTrace(out);
				}
				// The GL view's children, if any, are not walked.
				return;
			}
			// A SurfaceView gets its callbacks once, when first seen visible and attached; later
			// size changes don't repeat them.
			if (v instanceof SurfaceView && !mSurfacesCreated.contains(v) && v.getVisibility() == View.VISIBLE
					&& v.isAttachedToWindow()) {
				mSurfacesCreated.add(v);
				ShadowSurfaceView s = Shadow.extract(v);
				SurfaceHolder holder = s.getFakeSurfaceHolder();
				int w = v.getWidth() > 0 ? v.getWidth() : 1920, h = v.getHeight() > 0 ? v.getHeight() : 1080;
				// Called over a copy of the callback list, so a callback that adds or removes
				// callbacks doesn't disturb the loop.
				for (SurfaceHolder.Callback cb : new ArrayList<>(s.getFakeSurfaceHolder().getCallbacks())) {
					cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
				}
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++)
					surfaces(g.getChildAt(i));
			}
		}

		private GLContext glContext() {
			Activity t = top();
			GLSurfaceView gl = t == null ? null : find(t.getWindow().getDecorView(), GLSurfaceView.class);
			Object r = gl == null ? null : ReflectionHelpers.getField(gl, "mRenderer");
			// null unless the top activity has a GLSurfaceView whose renderer is a GLContext.
			return r instanceof GLContext ? (GLContext) r : null;
		}

		// Depth-first in child order, returning the first match, which can be v itself.
		private static <T> T find(View v, Class<T> cls) {
			if (cls.isInstance(v))
				return cls.cast(v);
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					T f = find(g.getChildAt(i), cls);
					if (f != null)
						return f;
				}
			}
			return null;
		}

		/* ------------------------------------------------------------------ looking */

		private Dialog showingDialog() {
			// Searched from the end, so the most recently shown dialog that is still showing wins.
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			for (int i = dialogs.size() - 1; i >= 0; i--)
				if (dialogs.get(i).isShowing())
					return dialogs.get(i);
			return null;
		}

		private int id(String name) {
			if (name.startsWith("id/"))
				name = name.substring(3);
			int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
			// Falls back to framework ids, so 'list' finds android.R.id.list when the app has no
			// id of that name; returns 0 if neither has it.
			if (id == 0)
				id = mApp.getResources().getIdentifier(name, "id", "android");
			return id;
		}

		/** A view of the showing dialog or of the top activity, by id name (id/NAME) or by its text. */
		private View findView(String what) {
			List<View> roots = new ArrayList<>();
			Dialog d = showingDialog();
			if (d != null && d.getWindow() != null)
				roots.add(d.getWindow().getDecorView());
			if (top() != null)
				roots.add(top().getWindow().getDecorView());
			for (View root : roots) {
				View v;
				if (what.startsWith("id/")) {
					v = root.findViewById(id(what));
				} else {
					String text = what.startsWith("text/") ? what.substring(5) : what;
					v = byText(root, text);
				}
				if (v != null)
					return v;
			}
			return null;
		}

		private static View byText(View v, String text) {
			// A view that isn't visible is skipped together with its whole subtree, so hidden
			// views never match.
			if (v.getVisibility() != View.VISIBLE)
				return null;
			if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText())))
				return v;
			if (v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString()))
				return v;
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					View f = byText(g.getChildAt(i), text);
					if (f != null)
						return f;
				}
			}
			return null;
		}

		private void dump() {
			Activity t = top();
			out.println("  activity: " + (t == null ? "none" : t.getClass().getName()) + "   stack: " + stackNames());
			if (t != null)
				views(t.getWindow().getDecorView(), "    ");
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (!d.isShowing())
					continue;
				out.println("  dialog: " + d.getClass().getSimpleName()
						+ (d instanceof AlertDialog && shadowOf((AlertDialog) d).getTitle() != null
								? " title=\"" + shadowOf((AlertDialog) d).getTitle() + "\"" : "")
						+ (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
								? " message=\"" + shadowOf((AlertDialog) d).getMessage() + "\"" : ""));
				if (d.getWindow() != null)
					views(d.getWindow().getDecorView(), "    ");
			}
			List<Toast> toasts = shadowOf(mApp).getShownToasts();
			// ShadowToast gives only the latest toast's text, so the other new toasts print as
			// (earlier).
			for (int i = mToastsSeen; i < toasts.size(); i++)
				out.println("  toast: " + (i == toasts.size() - 1 ? "\"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"" : "(earlier)"));
			mToastsSeen = toasts.size();
			if (mOutside != null)
				out.println("  in front, outside the app: " + describe(mOutside) + " (leave it with 'back')");
			if (mPendingCaller != null)
				out.println("  waiting for a result: " + describe(mPendingIntent));
			List<String> written = new ArrayList<>();
			// Lists the app's data directory and external storage, walked recursively by files().
			files(mApp.getDataDir(), written);
			files(Environment.getExternalStorageDirectory(), written);
			for (String f : written)
				out.println("  file: " + f);
			GLContext gl = glContext();
			if (gl != null) {
				// The log size is taken before the dump so only lines it adds are printed, leaving
				// out those containing DUMP_.
				int from = ShadowLog.getLogs().size();
				gl.dumpViewHierarchy();
				List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
				out.println("  GL views:");
				for (ShadowLog.LogItem item : logs.subList(from, logs.size()))
					if (!item.msg.contains("DUMP_"))
						out.println("    " + item.msg);
			}
		}

		/** The files under dir that the app wrote since the start began. */
		private void files(File dir, List<String> found) {
			File[] list = dir == null ? null : dir.listFiles();
			if (list == null)
				return;
			// Subdirectories are always walked; only files are filtered by modification time.
			for (File f : list) {
				if (f.isDirectory())
					files(f, found);
				else if (f.lastModified() >= mStarted)
					found.add(f.getPath() + " (" + f.length() + " bytes)");
			}
		}

		private String stackNames() {
			StringBuilder sb = new StringBuilder();
			for (Entry e : mStack)
				sb.append(e.activity.getClass().getSimpleName()).append(' ');
			return sb.toString().trim();
		}

		private void views(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE)
				return;
			StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
			if (v.getId() != View.NO_ID) {
				try {
					// getResourceEntryName throws for an id it can't name; the view is then
					// printed without its id.
					sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
				} catch (Exception ignored) {
				}
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				sb.append(" \"").append(((TextView) v).getText()).append('"');
			if (v.getContentDescription() != null)
				sb.append(" desc=\"").append(v.getContentDescription()).append('"');
			if (v instanceof WebView)
				sb.append(" url=").append(((WebView) v).getUrl());
			// A group without an id prints nothing and doesn't indent its children, keeping
			// wrapper layouts out of the listing; a WebView prints as a leaf, yet its children are
			// still walked.
			boolean leaf = !(v instanceof ViewGroup) || v instanceof WebView;
			if (leaf || v.getId() != View.NO_ID || v instanceof TextView)
				out.println(sb);
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++)
					views(g.getChildAt(i), leaf || v.getId() != View.NO_ID ? indent + "  " : indent);
			}
		}

		private void png(String file) throws Exception {
			// Draws again instead of using the last frame, so the file shows the state at this
			// command.
			Bitmap bmp = draw();
			try (FileOutputStream fo = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
			}
			// Only the view tree is drawn onto the canvas, so GL content isn't in the image.
			out.println("  saved " + new File(file).getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ", GL content not drawn)");
		}

		private static String describe(Intent i) {
			StringBuilder sb = new StringBuilder(i.toString());
			if (i.getExtras() != null)
				sb.append(' ').append(bundle(i.getExtras()));
			return sb.toString();
		}

		private static String bundle(Bundle b) {
			StringBuilder sb = new StringBuilder("{");
			for (String k : b.keySet()) {
				Object v = b.get(k);
				// Arrays are printed by their contents, and a char array as a string, instead of
				// their identity strings.
				if (v instanceof int[])
					v = java.util.Arrays.toString((int[]) v);
				else if (v instanceof String[])
					v = java.util.Arrays.toString((String[]) v);
				else if (v instanceof char[])
					v = new String((char[]) v);
				sb.append(k).append('=').append(v).append(", ");
			}
			return sb.append('}').toString();
		}

		/** Splits a command line at spaces, keeping "quoted words" together. */
		private static List<String> split(String line) {
			List<String> words = new ArrayList<>();
			StringBuilder w = new StringBuilder();
			// any marks that a word has begun, so "" yields an empty word while repeated spaces
			// yield none; tap "Save as" gives tap and Save as.
			boolean quoted = false, any = false;
			for (char ch : line.toCharArray()) {
				if (ch == '"') {
					quoted = !quoted;
					any = true;
				} else if (ch == ' ' && !quoted) {
					if (any)
						words.add(w.toString());
					w.setLength(0);
					any = false;
				} else {
					w.append(ch);
					any = true;
				}
			}
			if (any)
				words.add(w.toString());
			return words;
		}

		/* ------------------------------------------------------------------ the device's other apps and services */

		private static final String STORE = "com.sec.android.app.samsungapps", MAIL = "com.google.android.gm";
		/** The targets of the chooser the app started last, until one is chosen. */
		private final List<Intent> mChooserTargets = new ArrayList<>();
		private final Map<ComponentName, ServiceController<? extends Service>> mAccessibilityServices = new HashMap<>();
		/** The networks that 'network off' took away: the active one, mobile, Wi-Fi. */
		private NetworkInfo[] mNetworksOff;

		/** The device's other apps (a store, share targets, one a mail app), and its binding of accessibility services. */
		private void deviceParts() throws Exception {
			IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
			store.addCategory(Intent.CATEGORY_DEFAULT);
			store.addDataScheme("samsungapps");
			// The store takes VIEW intents of the samsungapps scheme; mail takes any type and
			// messages only text/plain and images.
			installApp(STORE, "Store", STORE + ".ProductPage", store);
			installApp(MAIL, "Mail", MAIL + ".Compose", sendFilter("*/*"));
			installApp("com.android.messaging", "Messages", "com.android.messaging.Share", sendFilter("text/plain", "image/*"));
			// Runs on the main looper, so services are bound or unbound the next time idle()
			// advances it.
			mApp.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
					false, new ContentObserver(new Handler(Looper.getMainLooper())) {
						@Override
						public void onChange(boolean selfChange) {
							bindAccessibilityServices();
						}
					});
		}

		private void installApp(String pkg, String label, String activity, IntentFilter filter) {
			PackageInfo p = new PackageInfo();
			p.packageName = pkg;
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = pkg;
			p.applicationInfo.nonLocalizedLabel = label;
			ActivityInfo a = new ActivityInfo();
			a.packageName = pkg;
			a.name = activity;
			// Exported so intents from this app can start it.
			a.exported = true;
			a.applicationInfo = p.applicationInfo;
			shadowOf(mApp.getPackageManager()).installPackage(p);
			shadowOf(mApp.getPackageManager()).addOrUpdateActivity(a);
			// The filter is what resolveActivity and queryIntentActivities match intents against.
			shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
		}

		private static IntentFilter sendFilter(String... types) throws IntentFilter.MalformedMimeTypeException {
			IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
			f.addAction(Intent.ACTION_SEND_MULTIPLE);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			// addDataType throws MalformedMimeTypeException for a malformed type.
			for (String t : types)
				f.addDataType(t);
			return f;
		}

		/** A chooser the app started shows its targets: the initial intents and the apps that take its intent. */
		private void chooser(Intent intent) {
			if (!Intent.ACTION_CHOOSER.equals(intent.getAction()))
				return;
			mChooserTargets.clear();
			Parcelable[] initial = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
			for (Parcelable p : initial == null ? new Parcelable[0] : initial)
				mChooserTargets.add((Intent) p);
			Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			// A target that names its component is listed as it is; otherwise there is one copy
			// per matching app with that component set, so a text/plain ACTION_SEND lists both
			// Mail and Messages.
			if (target != null && target.getComponent() != null)
				mChooserTargets.add(target);
			else if (target != null)
				for (ResolveInfo ri : mApp.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY))
					mChooserTargets.add(new Intent(target).setClassName(ri.activityInfo.packageName, ri.activityInfo.name));
			List<String> names = new ArrayList<>();
			for (Intent t : mChooserTargets)
				names.add(label(t) + " (" + t.getComponent().getPackageName() + ")");
			out.println("  chooser: " + (names.isEmpty() ? "no app takes it" : String.join(", ", names) + " (pick with 'choose LABEL')"));
		}

		private String label(Intent target) {
			ResolveInfo ri = mApp.getPackageManager().resolveActivity(target, 0);
			// Falls back to the package name when the target doesn't resolve.
			return ri == null ? target.getComponent().getPackageName() : String.valueOf(ri.loadLabel(mApp.getPackageManager()));
		}

		/** choose LABEL|PACKAGE: picks a target of the chooser; a share target then reads what it was handed. */
		private void choose(String which) {
			Intent pick = null;
			// Later matches overwrite earlier ones, so the last matching target wins.
			for (Intent t : mChooserTargets)
				if (which.equalsIgnoreCase(label(t)) || which.equals(t.getComponent().getPackageName()))
					pick = t;
			if (pick == null)
				throw new IllegalArgumentException("no chooser target " + which);
			mChooserTargets.clear();
			// A target in another app is handled by startActivity as an outside screen, covering
			// the app until 'back'.
			startActivity(pick, top(), -1);
			if (Intent.ACTION_SEND.equals(pick.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(pick.getAction()))
				shared(label(pick), pick);
		}

		/** A share target reads the text and, through the content resolver, each stream it was handed. */
		private void shared(String app, Intent sent) {
			CharSequence text = sent.getCharSequenceExtra(Intent.EXTRA_TEXT);
			if (text != null)
				out.println("  " + app + " got the text \"" + text + "\"");
			Object extra = sent.getExtras() == null ? null : sent.getExtras().get(Intent.EXTRA_STREAM);
			// EXTRA_STREAM is a single Uri for ACTION_SEND or a list for ACTION_SEND_MULTIPLE;
			// both become one list.
			List<Object> streams = extra instanceof List ? new ArrayList<>((List<?>) extra) : new ArrayList<>();
			if (extra instanceof Uri)
				streams.add(extra);
			for (Object o : streams) {
				Uri uri = (Uri) o;
				try (InputStream in = mApp.getContentResolver().openInputStream(uri)) {
					long n = 0;
					byte[] buf = new byte[8192];
					for (int r; (r = in.read(buf)) > 0;)
						n += r;
					String type = mApp.getContentResolver().getType(uri);
					// With no type from the resolver, the type the intent was sent with is
					// printed.
					out.println("  " + app + " read " + uri + ": " + (type == null || type.isEmpty() ? sent.getType() + " (as sent)" : type)
							+ ", " + n + " bytes");
				} catch (Exception e) {
					out.println("  " + app + " could not read " + uri + ": " + e);
				}
			}
		}

		/** network on|off: off leaves no active network, nor a connected mobile or Wi-Fi one; on gives them back. */
		private void network(boolean on) {
			ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
			// The current infos are saved only on the first off, so a second off doesn't overwrite
			// them with nulls; on restores only when something was saved.
			if (!on && mNetworksOff == null) {
				mNetworksOff = new NetworkInfo[] { cm.getActiveNetworkInfo(), cm.getNetworkInfo(types[0]), cm.getNetworkInfo(types[1]) };
				shadowOf(cm).setActiveNetworkInfo(null);
				for (int t : types)
					shadowOf(cm).setNetworkInfo(t, null);
			} else if (on && mNetworksOff != null) {
				shadowOf(cm).setActiveNetworkInfo(mNetworksOff[0]);
				for (int i = 0; i < types.length; i++)
					shadowOf(cm).setNetworkInfo(types[i], mNetworksOff[i + 1]);
				mNetworksOff = null;
			}
			// Set on every call, whatever the saved state was.
			shadowOf(cm).setDefaultNetworkActive(on);
			NetworkInfo active = cm.getActiveNetworkInfo();
			out.println(active != null && active.isConnected() ? "  a network is connected" : "  no active network");
		}

		/** As the system does: binds each accessibility service of the app that the settings enable, unbinds the rest. */
		private void bindAccessibilityServices() {
			String enabled = Settings.Secure.getString(mApp.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			Set<ComponentName> wanted = new HashSet<>();
			// The setting is a colon-separated list of flattened component names; names that don't
			// parse and other packages' services are skipped.
			for (String name : (enabled == null ? "" : enabled).split(":")) {
				ComponentName c = ComponentName.unflattenFromString(name);
				if (c != null && c.getPackageName().equals(mApp.getPackageName()))
					wanted.add(c);
			}
			for (ComponentName c : new ArrayList<>(mAccessibilityServices.keySet())) {
				if (!wanted.contains(c)) {
					// remove returns the controller, so the service is unbound and destroyed as it
					// leaves the map.
					mAccessibilityServices.remove(c).unbind().destroy();
					out.println("  accessibility service unbound: " + c.flattenToShortString());
				}
			}
			for (ComponentName c : wanted) {
				if (mAccessibilityServices.containsKey(c))
					continue;
				try {
					// Only a service declared with the BIND_ACCESSIBILITY_SERVICE permission is
					// bound, as the system requires of accessibility services.
					if (!android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE.equals(mApp.getPackageManager().getServiceInfo(c, 0).permission))
						continue;
					Class<? extends Service> cls = Class.forName(c.getClassName()).asSubclass(Service.class);
					ServiceController<? extends Service> sc = Robolectric.buildService(cls, new Intent().setComponent(c)).create().bind();
					// onServiceConnected is protected in AccessibilityService, so it is called by
					// reflection after bind().
					ReflectionHelpers.callInstanceMethod(sc.get(), "onServiceConnected");
					mAccessibilityServices.put(c, sc);
					out.println("  accessibility service bound: " + c.flattenToShortString());
				} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
					out.println("  no accessibility service " + c.flattenToShortString() + ": " + e);
				}
			}
		}

		/** gesture right|left|up|down: a swipe under touch exploration, which reaches the bound accessibility services. */
		private void gesture(String direction) {
			// Any word other than right, left or up means a swipe down.
			int id = direction.equals("right") ? AccessibilityService.GESTURE_SWIPE_RIGHT
					: direction.equals("left") ? AccessibilityService.GESTURE_SWIPE_LEFT
					: direction.equals("up") ? AccessibilityService.GESTURE_SWIPE_UP : AccessibilityService.GESTURE_SWIPE_DOWN;
			if (mAccessibilityServices.isEmpty())
				out.println("  no accessibility service is bound to take it");
			for (ServiceController<? extends Service> sc : mAccessibilityServices.values()) {
				// Built by reflection from the gesture id, the default display and an empty list
				// of motion events.
				AccessibilityGestureEvent e = ReflectionHelpers.callConstructor(AccessibilityGestureEvent.class,
						ReflectionHelpers.ClassParameter.from(int.class, id), ReflectionHelpers.ClassParameter.from(int.class, Display.DEFAULT_DISPLAY),
						ReflectionHelpers.ClassParameter.from(List.class, new ArrayList<MotionEvent>()));
				((AccessibilityService) sc.get()).onGesture(e);
			}
		}
	}
}
