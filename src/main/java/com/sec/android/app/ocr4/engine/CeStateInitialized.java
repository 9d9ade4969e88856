package com.sec.android.app.ocr4.engine;

import android.os.Message;
import android.util.Log;

/**
 * State 2: the camera device is open and preview is stopped. Parameters can be set, preview can
 * be started, and the engine can be stopped.
 */
public class CeStateInitialized extends AbstractCeState {

    public CeStateInitialized(CommonEngine commonEngine, CeRequestQueue requestQueue, int id) {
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

            Log.v(TAG, "CeStateInitialized.handleMessage : " + msg.what);

            switch (msg.what) {
                case CeRequest.CE_START_PREVIEW_COMPLETED:
                    // A preview started outside the queue, before the starter moved the engine
                    // on: nothing to complete here.
                    break;

                case CeRequest.CE_SURFACE_CREATED:
                    Log.v(TAG, "surface created");
                    break;

                default:
                    handleCompletionMessage(msg);
                    break;
            }
        }
    }

    @Override
    public boolean handleRequest(CeRequest request) {
        Log.v(TAG, "CeStateInitialized.handleRequest : " + request.getRequest());

        CommonEngine engine = getCommonEngine();

        switch (request.getRequest()) {
            case CeRequest.CE_START_PREVIEW:
                // Moves to starting preview; the running preview is reported by message 1. When
                // preview is not started (no surface yet, no device), the request is taken out
                // of the queue so that the requests behind it go on.
                engine.doStartPreviewAsync();
                if (!engine.isCurrentState(CE_STATE_STARTING_PREVIEW)) {
                    getRequestQueue().removeRequest(CeRequest.CE_START_PREVIEW);
                }
                return true;

            case CeRequest.CE_STOP_PREVIEW:
                // Preview is not running: nothing to stop.
                break;

            case CeRequest.CE_STOP_ENGINE:
                engine.doStopEngineSync();
                break;

            case CeRequest.CE_PROCESS_BACK:
                engine.mMainHandler.sendEmptyMessage(CommonEngine.PROGRESS_BACK);
                break;

            case CeRequest.CE_WAIT:
                engine.doWaitAsync((Integer) request.getParam());
                return true;

            default:
                return handleParameterRequest(request);
        }

        getRequestQueue().completeRequest();
        return true;
    }

    @Override
    public void cancelRequest(CeRequest request) {
        Log.v(TAG, "CeStateInitialized.cancelRequest : " + request.getRequest());
    }
}
