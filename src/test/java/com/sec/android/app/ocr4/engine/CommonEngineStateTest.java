/*
 * Exercises CommonEngine's state machine and request queue against Robolectric's ShadowCamera.
 * setUp registers a back camera and builds OCR without running its lifecycle. It gives OCR a
 * PreviewFrameLayout carrying the camera_preview id and plants a new engine into OCR's private
 * mEngine. Tests queue requests in OCR's order and then poll with waitForState and
 * waitForEmptyQueue, which sleep in 10 ms steps up to TIMEOUT_MS and assert at the end. tearDown
 * quits the queue thread and the state message looper and clears camera info, so no thread or
 * camera entry reaches the next test.
 */
package com.sec.android.app.ocr4.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.PreviewFrameLayout;
import com.sec.android.app.ocr4.R;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine's states and request queue, driven through CommonEngine the way OCR drives it
 * (onCreate and onResume queue the start requests, a mode change queues stop preview and stop
 * engine). The camera is Robolectric's ShadowCamera.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonEngineStateTest {

    /**
     * The upper bound for each poll; a wait that runs out fails in its final assertion instead of
     * hanging.
     */
    private static final long TIMEOUT_MS = 5000;

    private OCR mActivity;
    private PreviewFrameLayout mPreview;
    private CommonEngine mEngine;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Sensor orientation 90 here; the second test registers id 0 again with orientation 0,
        // which replaces this entry.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);

        // get without setup leaves onCreate and onResume unrun, so OCR queues nothing itself and
        // the test plays those steps by hand.
        mActivity = Robolectric.buildActivity(OCR.class).get();
        mPreview = new PreviewFrameLayout(mActivity);
        mPreview.setId(R.id.camera_preview);
        mActivity.setContentView(mPreview);

        mEngine = new CommonEngine(mActivity);
        // OCR's own callbacks (e.g. onStartingPreviewCompleted) reach the engine through this field.
        Field engineField = OCR.class.getDeclaredField("mEngine");
        engineField.setAccessible(true);
        engineField.set(mActivity, mEngine);
    }

    @After
    public void tearDown() {
        mEngine.getRequestQueue().quitSafely(true);
        mEngine.mStateMessageHandler.getLooper().quitSafely();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void startGoesFromIdleThroughInitializingToPreviewingAndStopGoesBackToIdle() throws Exception {
        assertTrue(mEngine.isCurrentState(AbstractCeState.CE_STATE_IDLE));

        // Hold the state message thread, so the end of the camera open is not taken yet.
        final CountDownLatch release = new CountDownLatch(1);
        // This runnable occupies the state thread until countDown, so later state messages queue
        // up behind it.
        mEngine.mStateMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        });

        // OCR.onCreate
        mEngine.scheduleStartEngine();
        mEngine.scheduleSetAllParams();

        // OCR.onResume
        mEngine.onResume();
        mEngine.surfaceCreated(mPreview.getHolder());
        // The start is queued again only when the one from onCreate has already left the queue, as
        // OCR does.
        if (!mEngine.getRequestQueue().searchRequest(CeRequest.CE_START_ENGINE)) {
            mEngine.scheduleStartEngine();
        }
        mEngine.scheduleSetAllParams();
        mEngine.scheduleChangeParameter(1, mActivity.getCameraSettings().getShootingMode());
        mEngine.scheduleStartPreview();

        // While the state thread is held, the engine stays in INITIALIZING with a start in
        // progress; after release it reaches PREVIEWING and the queue drains.
        waitForState(AbstractCeState.CE_STATE_INITIALIZING);
        assertTrue(mEngine.isStartingEngine());

        release.countDown();
        waitForState(AbstractCeState.CE_STATE_PREVIEWING);
        waitForEmptyQueue();

        // OCR.onCameraModeChangeSelected
        mEngine.scheduleStopPreview();
        mEngine.scheduleStopEngine();

        waitForEmptyQueue();
        // Once stop preview and stop engine have both been processed, the engine is back in IDLE.
        assertTrue(mEngine.isCurrentState(AbstractCeState.CE_STATE_IDLE));
    }

    @Test
    public void reopenedCameraGetsTheComputedDisplayOrientation() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);
        // Surface and resume are set once; the loop then opens and closes the camera twice on that
        // surface.
        mEngine.onResume();
        mEngine.surfaceCreated(mPreview.getHolder());
        // Opened, stopped and opened again: a back sensor at 0 gives 270 each time.
        for (int open = 0; open < 2; open++) {
            mEngine.scheduleStartEngine();
            mEngine.scheduleSetAllParams();
            mEngine.scheduleStartPreview();
            waitForState(AbstractCeState.CE_STATE_PREVIEWING);
            waitForEmptyQueue();
            // For a back sensor at 0 the engine sets 270. It is checked on each open because
            // cameraDevice returns the device opened that round.
            assertEquals(270, Shadows.shadowOf(cameraDevice()).getDisplayOrientation());
            mEngine.scheduleStopPreview();
            mEngine.scheduleStopEngine();
            waitForEmptyQueue();
        }
    }

    @Test
    public void duplicateRequestIsNotQueuedTwice() {
        // The queue thread is not started, so the requests stay queued.
        mEngine.scheduleTakePicture();
        mEngine.scheduleTakePicture();
        assertEquals(1, mEngine.getRequestQueue().getSize());

        // The queue matches these by kind, not by argument: after shutter sound 0 and 1 it holds
        // the single take picture plus one shutter sound request, 2 in all.
        mEngine.scheduleSetOnShutterSound(0);
        mEngine.scheduleSetOnShutterSound(1);
        assertEquals(2, mEngine.getRequestQueue().getSize());
    }

    private Camera cameraDevice() {
        // Reads the engine's private device field; after a stop and a new start it refers to the
        // newly opened camera.
        return ReflectionHelpers.getField(mEngine, "mCameraDevice");
    }

    private void waitForState(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!mEngine.isCurrentState(state) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Asserting on getCurrentStateHandler().getId() makes a timeout report the state that was
        // actually reached.
        assertEquals(state, mEngine.getCurrentStateHandler().getId());
    }

    private void waitForEmptyQueue() throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (mEngine.getRequestQueue().getSize() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // A queue that never drains within TIMEOUT_MS fails here, showing how many requests were
        // left.
        assertEquals(0, mEngine.getRequestQueue().getSize());
    }
}
