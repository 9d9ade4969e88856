/*
 * Handles the queue head and state messages while preview runs. Autofocus, capture and wait are
 * left as the head and completed by later messages through handleCompletionMessage; touch
 * exposure, stopping and back run synchronously and are completed by the single completeRequest
 * after the switch. Parameter codes go to handleParameterRequest, whose result decides whether the
 * queue keeps or drops the request.
 */
package com.sec.android.app.ocr4.engine;

import android.os.Message;
import android.util.Log;

/**
 * State 4: preview is running. Autofocus, touch exposure and capture are valid only here.
 */
public class CeStatePreviewing extends AbstractCeState {

    public CeStatePreviewing(CommonEngine commonEngine, CeRequestQueue requestQueue, int id) {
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

            Log.v(TAG, "CeStatePreviewing.handleMessage : " + msg.what);

            switch (msg.what) {
                case CeRequest.CE_SURFACE_CREATED:
                    Log.v(TAG, "surface created");
                    break;

                default:
                    // Every message except surface created, completions of autofocus, capture and
                    // wait included, goes to the shared handleCompletionMessage.
                    handleCompletionMessage(msg);
                    break;
            }
        }
    }

    @Override
    public boolean handleRequest(CeRequest request) {
        Log.v(TAG, "CeStatePreviewing.handleRequest : " + request.getRequest());

        CommonEngine engine = getCommonEngine();

        switch (request.getRequest()) {
            case CeRequest.CE_DO_AUTOFOCUS:
                // Completed by message 2 from the autofocus callback.
                engine.doAutoFocusAsync();
                return true;

            case CeRequest.CE_DO_CAPTURE:
                // Completed by message 3 once the picture is taken.
                engine.doTakePictureAsync();
                return true;

            case CeRequest.CE_DO_TOUCH_AE:
                engine.doTouchAE();
                break;

            case CeRequest.CE_STOP_PREVIEW:
                engine.doStopPreviewSync();
                break;

            case CeRequest.CE_STOP_ENGINE:
                // Preview is stopped before the engine, in the same order the starting-preview
                // state uses.
                engine.doStopPreviewSync();
                engine.doStopEngineSync();
                break;

            case CeRequest.CE_PROCESS_BACK:
                engine.mMainHandler.sendEmptyMessage(CommonEngine.PROGRESS_BACK);
                break;

            case CeRequest.CE_WAIT:
                engine.doWaitAsync((Integer) request.getParam());
                return true;

            default:
                // This return bypasses the completeRequest below; a false result makes the queue
                // cancel and drop the request.
                return handleParameterRequest(request);
        }

        // Reached only through break, so each synchronous case is completed exactly once here and
        // the queue moves to its next request.
        getRequestQueue().completeRequest();
        return true;
    }

    @Override
    public void cancelRequest(CeRequest request) {
        Log.v(TAG, "CeStatePreviewing.cancelRequest : " + request.getRequest());
    }
}
