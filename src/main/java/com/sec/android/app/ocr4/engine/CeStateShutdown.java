package com.sec.android.app.ocr4.engine;

import android.os.Message;
import android.util.Log;

/**
 * State 6: the engine is being torn down (the activity is pausing). No request is valid and state
 * messages are ignored; the engine leaves this state only when it is set back to idle.
 */
public class CeStateShutdown extends AbstractCeState {

    public CeStateShutdown(CommonEngine commonEngine, CeRequestQueue requestQueue, int id) {
        super(commonEngine, requestQueue, id);
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (getRequestQueue().getStateLock()) {
            // The state may have changed while the message waited for the lock.
            AbstractCeState current = getCommonEngine().getCurrentStateHandler();
            if (current != this) {
                current.handleMessage(msg);
                return;
            }

            Log.v(TAG, "CeStateShutdown.handleMessage : " + msg.what + " is ignored");
        }
    }

    @Override
    public boolean handleRequest(CeRequest request) {
        Log.v(TAG, "CeStateShutdown.handleRequest : " + request.getRequest());
        return false;
    }

    @Override
    public void cancelRequest(CeRequest request) {
        Log.v(TAG, "CeStateShutdown.cancelRequest : " + request.getRequest());
    }
}
