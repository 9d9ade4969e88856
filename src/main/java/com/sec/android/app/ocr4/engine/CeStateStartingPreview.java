/*
 * Handles the queue head and state messages while preview is being started. The start-preview
 * request handed over in initialized stays the head until message 1 arrives, which moves the
 * engine to previewing, completes that head and then tells the engine the start is done. Stop
 * requests first call waitForStartPreviewThreadComplete and then stop synchronously; parameter
 * codes go to handleParameterRequest.
 */
package com.sec.android.app.ocr4.engine;

import android.os.Message;
import android.util.Log;

/**
 * State 3: preview is being started. Message 1 reports the running preview and moves the engine on
 * to previewing.
 */
public class CeStateStartingPreview extends AbstractCeState {

    public CeStateStartingPreview(CommonEngine commonEngine, CeRequestQueue requestQueue, int id) {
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

            Log.v(TAG, "CeStateStartingPreview.handleMessage : " + msg.what);

            switch (msg.what) {
                case CeRequest.CE_START_PREVIEW_COMPLETED:
                    // The state changes before the head is completed, so the request behind
                    // CE_START_PREVIEW is handed to previewing: the queue thread takes this lock
                    // before it reads the current state.
                    getCommonEngine().changeEngineState(CE_STATE_PREVIEWING);
                    completeIfFirst(CeRequest.CE_START_PREVIEW);
                    // Called after the request is completed, so by then the queue may already have
                    // posted its next request.
                    getCommonEngine().startingPreviewCompleted();
                    break;

                case CeRequest.CE_SURFACE_CREATED:
                    Log.v(TAG, "surface created");
                    break;

                default:
                    // Other messages, wait completions included, go to the shared
                    // handleCompletionMessage.
                    handleCompletionMessage(msg);
                    break;
            }
        }
    }

    @Override
    public boolean handleRequest(CeRequest request) {
        Log.v(TAG, "CeStateStartingPreview.handleRequest : " + request.getRequest());

        CommonEngine engine = getCommonEngine();

        switch (request.getRequest()) {
            case CeRequest.CE_STOP_PREVIEW:
                engine.waitForStartPreviewThreadComplete();
                engine.doStopPreviewSync();
                break;

            case CeRequest.CE_STOP_ENGINE:
                engine.waitForStartPreviewThreadComplete();
                engine.doStopPreviewSync();
                // The engine is stopped only after the preview stop, both before the request is
                // completed below.
                engine.doStopEngineSync();
                break;

            case CeRequest.CE_PROCESS_BACK:
                engine.mMainHandler.sendEmptyMessage(CommonEngine.PROGRESS_BACK);
                break;

            case CeRequest.CE_WAIT:
                engine.doWaitAsync((Integer) request.getParam());
                return true;

            default:
                // This return skips the completeRequest below; false makes the queue cancel and
                // drop the request.
                return handleParameterRequest(request);
        }

        getRequestQueue().completeRequest();
        return true;
    }

    @Override
    public void cancelRequest(CeRequest request) {
        Log.v(TAG, "CeStateStartingPreview.cancelRequest : " + request.getRequest());
    }
}
