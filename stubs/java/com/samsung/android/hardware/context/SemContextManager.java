package com.samsung.android.hardware.context;

import java.util.ArrayList;

/**
 * Stands in for the vendor framework's SemContextManager (sensor-hub context service, system
 * service "scontext"). Plain Android has no sensor hub, so nothing produces events by itself: the
 * manager keeps its listeners with the context type each asked for and delivers to them the events
 * it is sent.
 */
public class SemContextManager {
    private final ArrayList<SemContextListener> mListeners = new ArrayList<SemContextListener>();
    private final ArrayList<Integer> mTypes = new ArrayList<Integer>();

    public synchronized boolean registerListener(SemContextListener listener, int type) {
        mListeners.add(listener);
        mTypes.add(type);
        return true;
    }

    public synchronized void unregisterListener(SemContextListener listener, int type) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (mListeners.get(i) == listener && mTypes.get(i) == type) {
                mListeners.remove(i);
                mTypes.remove(i);
            }
        }
    }

    /** Delivers the event to every listener registered for its context type. */
    public void sendEvent(SemContextEvent event) {
        ArrayList<SemContextListener> targets = new ArrayList<SemContextListener>();
        synchronized (this) {
            for (int i = 0; i < mListeners.size(); i++) {
                if (mTypes.get(i) == event.semContext.getType()) {
                    targets.add(mListeners.get(i));
                }
            }
        }
        for (SemContextListener listener : targets) {
            listener.onSemContextChanged(event);
        }
    }
}
