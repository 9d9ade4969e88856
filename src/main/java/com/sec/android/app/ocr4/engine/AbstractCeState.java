package com.sec.android.app.ocr4.engine;

import android.hardware.Camera;
import android.os.Message;

/**
 * The Class AbstractCeState.
 */
public abstract class AbstractCeState {

    /**
     * Protected and static, so this one tag is shared by every subclass that logs with it.
     */
    protected static final String TAG = "AbstractCeState";

    /** The Constant CE_STATE_IDLE. */
    public static final int CE_STATE_IDLE = 0;

    /** The Constant CE_STATE_INITIALIZING. */
    public static final int CE_STATE_INITIALIZING = 1;

    /** The Constant CE_STATE_INITIALIZED. */
    public static final int CE_STATE_INITIALIZED = 2;

    /** The Constant CE_STATE_STARTING_PREVIEW. */
    public static final int CE_STATE_STARTING_PREVIEW = 3;

    /** The Constant CE_STATE_PREVIEWING. */
    public static final int CE_STATE_PREVIEWING = 4;

    /** The Constant CE_STATE_SHUTDOWN. */
    public static final int CE_STATE_SHUTDOWN = 6;

    /** The Constant CE_STATE_END_OF_DEF. */
    public static final int CE_STATE_END_OF_DEF = CE_STATE_SHUTDOWN;

    /**
     * The CommonEngine.
     */
    private CommonEngine mCommonEngine;

    /**
     * The RequestQueue.
     */
    private CeRequestQueue mRequestQueue;

    /**
     * The CeState Id.
     */
    private int mId;

    /**
     * Instantiates a new ce state.
     * 
     * @param commonEngine
     *            the common engine
     * @param requestQueue
     *            the request queue
     * @param id
     *            the state id
     */
    public AbstractCeState(CommonEngine commonEngine, CeRequestQueue requestQueue, int id) {
        // These fields are private and have no setters, so they are fixed for the life of the
        // state object.
        this.mCommonEngine = commonEngine;
        this.mRequestQueue = requestQueue;
        this.mId = id;
    }

    /**
     * Gets the state id.
     * 
     * @return the id
     */
    public int getId() {
        return this.mId;
    }

    /**
     * Gets the common engine.
     * 
     * @return the common engine
     */
    protected CommonEngine getCommonEngine() {
        return this.mCommonEngine;
    }

    /**
     * Gets the request queue.
     * 
     * @return the request queue
     */
    protected CeRequestQueue getRequestQueue() {
        return this.mRequestQueue;
    }

    /**
     * Handle message.
     * 
     * @param msg
     *            the message
     */
    public abstract void handleMessage(Message msg);

    /**
     * Handle request.
     * 
     * @param request
     *            the request
     * 
     * @return true if request has taken
     */
    public abstract boolean handleRequest(CeRequest request);

    /**
     * Cancel request.
     * 
     * @param request
     *            the request
     */
    public abstract void cancelRequest(CeRequest request);

    /**
     * Requests that change camera parameters: valid while the device is open. Each one runs at
     * once and is completed here.
     */
    protected boolean handleParameterRequest(CeRequest request) {
        CommonEngine engine = getCommonEngine();

        switch (request.getRequest()) {
            case CeRequest.CE_POST_INIT:
                engine.doPostInitSync();
                break;

            case CeRequest.CE_CHANGE_PARAM:
                engine.doChangeParameterSync(request.getParam());
                break;

            case CeRequest.CE_SET_PARAM:
                engine.doSetParameterSync(request.getParam());
                break;

            case CeRequest.CE_SET_ALL_PARAM:
                engine.doSetAllParamsSync();
                break;

            case CeRequest.CE_SET_MULTIPLE_PARAMS:
                engine.doSetMultipleParametersSync((Camera.Parameters) request.getParam());
                break;

            case CeRequest.CE_SET_SHUTTER_SOUND:
                engine.doSetOnShutterSound((Integer) request.getParam());
                break;

            default:
                return false;
        }

        getRequestQueue().completeRequest();
        return true;
    }

    protected void completeIfFirst(int request) {
        if (getRequestQueue().isFirstRequest(request)) {
            getRequestQueue().completeRequest();
        }
    }

    /**
     * The completion messages that the states with an open device handle alike: each ends its
     * request when that request is at the head of the queue, and a stored image is reported to
     * the engine. Other messages are ignored.
     */
    protected void handleCompletionMessage(Message msg) {
        switch (msg.what) {
            case CeRequest.CE_DO_AUTOFOCUS_COMPLETED:
                completeIfFirst(CeRequest.CE_DO_AUTOFOCUS);
                break;

            case CeRequest.CE_DO_CAPTURE_COMPLETED:
                completeIfFirst(CeRequest.CE_DO_CAPTURE);
                break;

            case CeRequest.CE_DO_TOUCH_AE_COMPLETED:
                completeIfFirst(CeRequest.CE_DO_TOUCH_AE);
                break;

            case CeRequest.CE_WAIT_COMPLETED:
                completeIfFirst(CeRequest.CE_WAIT);
                break;

            case CeRequest.CE_IMAGE_STORING_COMPLETED:
                getCommonEngine().imageStoringCompleted();
                break;

            default:
                break;
        }
    }
}
