/*
 * Handles the queue head and state messages while the camera device is being opened. The start
 * request handed over in idle stays the head through this state until the open reports back; only
 * back and wait are taken here, and every other request returns false and is dropped. Messages are
 * read under the queue's state lock and forwarded when the state has moved on.
 */
package com.sec.android.app.ocr4.engine;

import android.os.Message;
import android.util.Log;

/**
 * State 1: the camera device is being opened. Message 0 reports the end of the open and moves the
 * engine on to initialized.
 */
public class CeStateInitializing extends AbstractCeState {

    public CeStateInitializing(CommonEngine commonEngine, CeRequestQueue requestQueue, int id) {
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

            Log.v(TAG, "CeStateInitializing.handleMessage : " + msg.what);

            switch (msg.what) {
                case CeRequest.CE_START_ENGINE_COMPLETED:
                    // Sent whether or not the open succeeded; a failed open is reported apart.
                    getCommonEngine().changeEngineState(CE_STATE_INITIALIZED);
                    // A start-engine completion with some other request at the head changes the
                    // state but completes nothing.
                    if (getRequestQueue().isFirstRequest(CeRequest.CE_START_ENGINE)) {
                        getRequestQueue().completeRequest();
                    }
                    break;

                case CeRequest.CE_WAIT_COMPLETED:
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
        Log.v(TAG, "CeStateInitializing.handleRequest : " + request.getRequest());

        switch (request.getRequest()) {
            case CeRequest.CE_PROCESS_BACK:
                getCommonEngine().mMainHandler.sendEmptyMessage(CommonEngine.PROGRESS_BACK);
                // Back is synchronous: the main handler is told and the head is completed before
                // returning true.
                getRequestQueue().completeRequest();
                return true;

            case CeRequest.CE_WAIT:
                getCommonEngine().doWaitAsync((Integer) request.getParam());
                return true;

            default:
                // A second start engine, stop, preview and parameter requests all land here and
                // are cancelled and dropped by the queue.
                return false;
        }
    }

    @Override
    public void cancelRequest(CeRequest request) {
        Log.v(TAG, "CeStateInitializing.cancelRequest : " + request.getRequest());
    }
}
