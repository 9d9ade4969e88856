package com.sec.android.app.ocr4.engine;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.sec.android.app.ocr4.OCR;

/**
 * Holds the one opened camera device of the process. CommonEngine opens it through openCamera and
 * gives it back through release; CameraSettings asks here for the back camera id.
 */
public class CameraHolder {

    private static final String TAG = "CameraHolder";

    private static CameraHolder sHolder;

    private Camera mCameraDevice = null;
    private int mCameraId = -1;

    /**
     * Thrown when the device policy does not allow the camera to be used.
     */
    public static class CameraPolicyException extends Exception {
        public CameraPolicyException(String message) {
            super(message);
        }
    }

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    /**
     * Opens the camera with the given id. A device that is still held is released first. A
     * refusal by the device policy throws CameraPolicyException; a failure of the device itself
     * throws its RuntimeException, which the caller retries.
     */
    public static Camera openCamera(OCR activityContext, int cameraId) throws CameraPolicyException {
        DevicePolicyManager dpm = (DevicePolicyManager) activityContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraPolicyException("camera is disabled by device policy");
        }

        return instance().open(cameraId);
    }

    private synchronized Camera open(int cameraId) {
        if (mCameraDevice != null) {
            Log.v(TAG, "open: release the camera " + mCameraId + " held before");
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }

        Log.v(TAG, "open camera " + cameraId);
        mCameraDevice = Camera.open(cameraId);
        mCameraId = cameraId;
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice == null) {
            return;
        }

        Log.v(TAG, "release camera " + mCameraId);
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }

    /**
     * Returns null for an id the device does not have.
     */
    public Camera.CameraInfo getCameraInfo(int cameraId) {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return null;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * The first camera facing back, or -1 when the device has none.
     */
    public int getBackCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = getCameraInfo(i);
            if (info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }
}
