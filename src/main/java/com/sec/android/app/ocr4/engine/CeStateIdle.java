/*
 * Handles the queue head and state messages while no camera is open. Starting the engine and
 * waiting stay the head after handleRequest returns true and are completed later by a message;
 * back is completed at once; any other code returns false, so the queue calls cancelRequest and
 * drops it. handleMessage runs under the queue's state lock, so it never interleaves with a
 * request being handed to a state.
 */
package com.sec.android.app.ocr4.engine;

import android.os.Message;
import android.util.Log;

/**
 * State 0: no camera device is open. Only starting the engine moves on from here.
 */
public class CeStateIdle extends AbstractCeState {

    public CeStateIdle(CommonEngine commonEngine, CeRequestQueue requestQueue, int id) {
        super(commonEngine, requestQueue, id);
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (getRequestQueue().getStateLock()) {
            // The state may have changed while the message waited for the lock.
            AbstractCeState current = getCommonEngine().getCurrentStateHandler();
            // Forwarding passes the message to the state now current, which repeats this check
            // under the same reentrant lock.
            if (current != this) {
                current.handleMessage(msg);
                return;
            }

            Log.v(TAG, "CeStateIdle.handleMessage : " + msg.what);

            switch (msg.what) {
                case CeRequest.CE_WAIT_COMPLETED:
                    // Only a wait at the head is completed; a completion that arrives while
                    // another request heads the queue leaves that request alone.
                    if (getRequestQueue().isFirstRequest(CeRequest.CE_WAIT)) {
                        getRequestQueue().completeRequest();
                    }
                    break;

                case CeRequest.CE_IMAGE_STORING_COMPLETED:
                    getCommonEngine().imageStoringCompleted();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean handleRequest(CeRequest request) {
        Log.v(TAG, "CeStateIdle.handleRequest : " + request.getRequest());

        switch (request.getRequest()) {
            case CeRequest.CE_START_ENGINE:
                // Moves to initializing; the opened camera is reported by message 0.
                getCommonEngine().doStartEngineAsync();
                return true;

            case CeRequest.CE_PROCESS_BACK:
                getCommonEngine().mMainHandler.sendEmptyMessage(CommonEngine.PROGRESS_BACK);
                getRequestQueue().completeRequest();
                return true;

            case CeRequest.CE_WAIT:
                // The parameter must be an Integer for this cast; the wait stays the head until
                // CE_WAIT_COMPLETED reaches a state that completes it.
                getCommonEngine().doWaitAsync((Integer) request.getParam());
                return true;

            default:
                return false;
        }
    }

    @Override
    public void cancelRequest(CeRequest request) {
        Log.v(TAG, "CeStateIdle.cancelRequest : " + request.getRequest());
    }
}
