/*
 * Turns single-finger flings into a left or right swipe and forwards double taps to one listener.
 * The thresholds come from GLContext dimensions. GLContext.getLastOrientation picks the axis: an
 * even value measures horizontal travel, and an odd value measures vertical travel with its own
 * velocity threshold and an inverted mapping. Every registered fling listener gets the resolved
 * direction. onFling returns true only when a direction was found, which tells GestureDetector the
 * event was consumed.
 */
package com.sec.android.app.ocr4;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sec.android.glview.GLContext;

import java.util.ArrayList;
import java.util.List;

public class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * onFling ignores the boolean that implementations return; every registered listener is called
     * regardless.
     */
    public interface FlingEventListener {
        public boolean onFlingDirection(int direction, int orientation);
    }
    public interface DoubleTapEventListener {
        public boolean onDoubleTap(float x, float y);
    }

    public static final int SWIPE_DIRECTION_RIGHT = 0;
    public static final int SWIPE_DIRECTION_LEFT = 1;
    public static final int SWIPE_DIRECTION_UNKNOWN = -1;

    /**
     * ArrayList keeps duplicates, so registering the same listener twice makes it fire twice, and
     * each unregister removes one occurrence.
     */
    private List<FlingEventListener> mFlingListenerLists = new ArrayList<FlingEventListener>();
    private DoubleTapEventListener mDoubleTapListener;

    /**
     * These are static finals, evaluated once when the class initializes, so later changes to the
     * dimensions are not seen.
     */
    public static final float SWIPE_THRESHOLD_VELOCITY = GLContext.getDimension(R.dimen.swipe_threshold_velocity);
    public static final float SWIPE_THRESHOLD_VELOCITY_PORTRAIT = GLContext.getDimension(R.dimen.swipe_threshold_velocity_portrait);
    public static final float SWIPE_THRESHOLD_DISTANCE = GLContext.getDimension(R.dimen.swipe_threshold_distance);

    /**
     * Package-private, so only code in this package creates the listener.
     */
    CameraGestureListener() {
    }

    public void registerFlingEventListener(FlingEventListener listener) {
        mFlingListenerLists.add(listener);
    }

    public void unregisterFlingEventListener(FlingEventListener listener) {
        mFlingListenerLists.remove(listener);
    }

    public void setDoubleTapEventListener(DoubleTapEventListener listener) {
        mDoubleTapListener = listener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // With no listener set this returns false, leaving the double tap unconsumed.
        return (mDoubleTapListener != null) ? mDoubleTapListener.onDoubleTap(e.getX(), e.getY()) : false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may be null, and with no start or end point no distance can be measured.
        if(e1 == null || e2 == null) return false;
        // Multi-touch flings are ignored
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;

        float e1x = e1.getX();
        float e1y = e1.getY();
        float e2x = e2.getX();
        float e2y = e2.getY();
        // Any negative coordinate rejects the fling, even when the other values would qualify.
        if ( (e1x < 0) || (e1y < 0) || (e2x < 0) || (e2y < 0) ) {
            Log.i("CameraGestureListener", "onFling (minus value) X or Y [e1x, e1y], [e2x, e2y] : [" + e1x + ", " + e1y + "], [" + e2x + ", " + e2y + "]");
            return false;
        }

        float deltaX = e2x - e1x;
        float deltaY = e2y - e1y;
        int orientation = GLContext.getLastOrientation();
        int direction = SWIPE_DIRECTION_UNKNOWN; // Swipe information

        boolean result = false;

        // Even orientation: too much vertical travel rejects the fling, even if the horizontal
        // travel is larger.
        if((orientation % 2) == 0) {
            if(Math.abs(deltaY) > SWIPE_THRESHOLD_DISTANCE) {
                return result;	// direction can't be detected.
            }

            // Both conditions must hold. A fast flick shorter than SWIPE_THRESHOLD_DISTANCE, or a
            // long slow drag, leaves the direction UNKNOWN and returns false.
            if(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if(deltaX > SWIPE_THRESHOLD_DISTANCE)
                    direction = SWIPE_DIRECTION_RIGHT;
                else if(deltaX < -SWIPE_THRESHOLD_DISTANCE) {
                    direction = SWIPE_DIRECTION_LEFT;
                }
            }
        }
        else {
            if(Math.abs(deltaX) > SWIPE_THRESHOLD_DISTANCE) {
                return result;	// direction can't be detected.
            }

            // Odd orientation: view y grows downward, so a downward swipe (positive deltaY) maps
            // to LEFT and an upward one to RIGHT.
            if(Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY_PORTRAIT) {
                if(deltaY > SWIPE_THRESHOLD_DISTANCE)
                    direction = SWIPE_DIRECTION_LEFT;
                else if(deltaY < -SWIPE_THRESHOLD_DISTANCE)
                    direction = SWIPE_DIRECTION_RIGHT;
            }
        }

        // Each listener gets both the direction and the orientation used to find it, so it can
        // interpret the swipe itself.
        if(direction != SWIPE_DIRECTION_UNKNOWN) {
            result = true;
            for(FlingEventListener flingListener : mFlingListenerLists) {
                flingListener.onFlingDirection(direction, orientation);
            }
        }
        return result;
    }

    /**
     * Removes only the fling listeners; the double-tap listener stays set.
     */
    public void clear() {
        mFlingListenerLists.clear();
    }
}
