/*
 * When its flag is false, it builds a platform OrientationEventListener and rounds each reported
 * angle to 0, 90, 180 or 270. Listeners are notified only when that rounded value changes. Callers
 * start and stop sensing with enable and disable, and disable resets the stored value to
 * ORIENTATION_UNKNOWN. A second entry point, nofitySemContextOrientationChanged, converts a
 * SemContext value and notifies without any change check. registerListener delivers the current
 * value at once, so a new listener never waits for the next change.
 */
package com.sec.android.app.ocr4;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;

import java.util.ArrayList;
import java.util.Iterator;

// Tracks the device orientation and notifies registered listeners
public class CameraOrientationEventManager {
    public interface CameraOrientationEventListener {
        /**
         * ORIENTATION_UNKNOWN is -1. Listeners fed by the platform path receive degree values 0,
         * 90, 180 or 270 from roundOrientation, not the indices 0 to 3 declared below.
         */
        final int ORIENTATION_UNKNOWN = OrientationEventListener.ORIENTATION_UNKNOWN;
        final int ORIENTATION_0 = 0;
        final int ORIENTATION_90 = 1;
        final int ORIENTATION_180 = 2;
        final int ORIENTATION_270 = 3;

        void onCameraOrientationChanged(int newOrientation);
    }

    private static final String TAG = "CameraOrientationEventManager";
    /**
     * Shifts each quarter boundary 10 degrees upward; see roundOrientation for the resulting
     * ranges.
     */
    private static final int ORIENTATION_CHANGE_MARGIN_IN_DEGREE = 10;
    private static final String SENSORHUB_FEATURE_NAME = "com.sec.feature.sensorhub";
    private static final String SENSORHUB_SERVICE_NAME = "scontext";

    //using SemContextManager
    private SemContextManager mSemContextManager = null;
    private SemContextListener mSemContextListener = null;
    /**
     * Chooses the path. When false, mOrientationListener is created here, and enable and disable
     * drive it; when true, both leave it untouched.
     */
    private boolean mIsAvailableSemContextListener = false;

    //using android OrientationListener
    private OrientationEventListener mOrientationListener = null;
    /**
     * Holds the last delivered degree value, or ORIENTATION_UNKNOWN after disable; it is 0 before
     * any reading arrives.
     */
    private int mLastOrientation = 0;

    private ArrayList<CameraOrientationEventListener> mListenerList = null;

    protected CameraOrientationEventManager(Context applicationContext) {
        mListenerList = new ArrayList<CameraOrientationEventListener>();

        // The service is looked up only when the feature is reported; otherwise mSemContextManager
        // stays null.
        if(applicationContext.getPackageManager().hasSystemFeature(SENSORHUB_FEATURE_NAME)) {
            mSemContextManager = (SemContextManager) applicationContext.getSystemService(SENSORHUB_SERVICE_NAME);
       }

       if(mIsAvailableSemContextListener) {
            Log.i(TAG,"using SemContextListener");
        } else{
            Log.i(TAG,"using OrientationEventListener of android");
            mOrientationListener = new OrientationEventListener(applicationContext) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // The platform reports ORIENTATION_UNKNOWN when the device lies close to flat.
                    // That case is only logged, and the previous value is kept.
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        Log.v(TAG, "android onOrientationChanged - ORIENTATION_UNKNOWN");
                    } else {
                        int newOrientation = roundOrientation(orientation);
                        // Compares rounded values, so small tilts within one quarter never reach
                        // listeners.
                        if(mLastOrientation != newOrientation) {
                            mLastOrientation = newOrientation;
                            notifyOrientationChaged(mLastOrientation);
                        }
                    }
                }
            };
        }
    }

    protected void setSemContextListener(SemContextListener listener) {
        Log.d(TAG, "setSemContextListener");
        mSemContextListener = listener;
    }

    protected boolean isAvailableSemContextOrienatationEventListener() {
        return mIsAvailableSemContextListener;
    }

    protected void enable() {
        Log.d(TAG,"orientation listener enabled");
        if(!mIsAvailableSemContextListener) {
            // Starts the sensor. The same flag decided whether mOrientationListener was created,
            // so it is non-null here.
            mOrientationListener.enable();
        }
    }

    protected void disable() {
        Log.d(TAG,"orientation listener disabled");
        if(!mIsAvailableSemContextListener) {
            mOrientationListener.disable();
        }

        // Resetting to ORIENTATION_UNKNOWN makes the first reading after a later enable differ
        // from the stored value, so it is always broadcast. Listeners registered while disabled
        // get -1.
        mLastOrientation = CameraOrientationEventListener.ORIENTATION_UNKNOWN;
    }

    protected void registerListener(CameraOrientationEventListener listener) {
        // Called before the add, so the listener learns the current value first; that value is 0
        // before any reading, or -1 after disable.
        listener.onCameraOrientationChanged(mLastOrientation);
        mListenerList.add(listener);
    }

    protected void unregisterListener(CameraOrientationEventListener listener) {
        mListenerList.remove(listener);
    }

    private void notifyOrientationChaged(int newOrientation) {
        // An unknown value neither updates mLastOrientation nor reaches listeners.
        if (newOrientation == CameraOrientationEventListener.ORIENTATION_UNKNOWN) {
            Log.d(TAG, "notifyOrientationChaged - ORIENTATION_UNKNOWN");
        } else {
            mLastOrientation = newOrientation;
            // Only the iteration is synchronized. A listener that registers or unregisters from
            // inside its callback would make the ArrayList iterator throw
            // ConcurrentModificationException.
            synchronized (mListenerList) {
                Iterator<CameraOrientationEventListener> iterator = mListenerList.iterator();
                while (iterator.hasNext()) {
                    CameraOrientationEventListener listener = iterator.next();
                    listener.onCameraOrientationChanged(mLastOrientation);
                }
            }
        }
    }

    protected void nofitySemContextOrientationChanged(int semContextOrientation) {
        // convert orientation constant according to value received from SemContext to degree of orientation
        int degreeOfOrientation = convertSemContextOrientationToDegree(semContextOrientation);
        // Unlike the platform path, this has no change check: every known value is broadcast, even
        // a repeat.
        notifyOrientationChaged(degreeOfOrientation);
    }

    private int convertSemContextOrientationToDegree(int sContextOrientation) {
        return 0;
    }

    // Rounds the angle reported by OrientationEventListener to 0, 90, 180 or 270 degrees
    public static int roundOrientation(int orientation) {
        // The first match wins, and the ranges overlap. So 0 covers 305 to 359 and 0 to 54, 90
        // covers 55 to 144, 180 covers 145 to 234, and 270 covers 235 to 304. For example, 50
        // gives 0, 60 gives 90, 300 gives 270 and 310 gives 0.
        int returnedOrientation = 0;

        if ((orientation >= (315 - ORIENTATION_CHANGE_MARGIN_IN_DEGREE)) || (orientation < (45 + ORIENTATION_CHANGE_MARGIN_IN_DEGREE))) {
            returnedOrientation = 0;
        }
        else if((orientation >= (45 - ORIENTATION_CHANGE_MARGIN_IN_DEGREE)) && (orientation < (135 + ORIENTATION_CHANGE_MARGIN_IN_DEGREE))) {
            returnedOrientation = 90;
        }
        else if((orientation >= (135 - ORIENTATION_CHANGE_MARGIN_IN_DEGREE)) && (orientation < (225 + ORIENTATION_CHANGE_MARGIN_IN_DEGREE))) {
            returnedOrientation = 180;
        }
        else if((orientation >= (225 - ORIENTATION_CHANGE_MARGIN_IN_DEGREE)) && (orientation < (315 + ORIENTATION_CHANGE_MARGIN_IN_DEGREE))) {
            returnedOrientation = 270;
        }

        return returnedOrientation;
    }
}
