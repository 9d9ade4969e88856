/*
 * Defines the request codes that the engine's states dispatch on and the completion codes they
 * receive as message ids. Each instance carries one request code and an optional parameter object.
 * Instances come from a fixed static pool of ten reusable objects, and a pooled object stays
 * claimed while its public reserved flag is true. Two requests compare equal by their code alone.
 */
package com.sec.android.app.ocr4.engine;

/**
 * The Class CeRequest.
 */
public class CeRequest {
    /**
     * Request codes and completion codes are separate number spaces: CE_START_ENGINE and
     * CE_START_ENGINE_COMPLETED are both 0, so a value means something only once it is known
     * whether it is a request code or a message id.
     */
    public static final int CE_START_ENGINE = 0;

    public static final int CE_START_ENGINE_COMPLETED = 0;

    public static final int CE_STOP_ENGINE = 1;

    public static final int CE_POST_INIT = 2;

    public static final int CE_START_PREVIEW = 3;

    public static final int CE_START_PREVIEW_COMPLETED = 1;

    public static final int CE_STOP_PREVIEW = 4;

    public static final int CE_DO_AUTOFOCUS = 5;

    public static final int CE_DO_AUTOFOCUS_COMPLETED = 2;

    public static final int CE_DO_CAPTURE = 6;

    public static final int CE_DO_CAPTURE_COMPLETED = 3;

    public static final int CE_DO_TOUCH_AE = 60;

    public static final int CE_DO_TOUCH_AE_COMPLETED = 14;

    public static final int CE_IMAGE_STORING_COMPLETED = 7;

    public static final int CE_ONESHOT_PREVIEW_CALLBACK_COMPLETED = 16;

    /**
     * Shares the value 7 with CE_IMAGE_STORING_COMPLETED; this works because the states match
     * request codes against getRequest() and completion codes against a message's what field.
     */
    public static final int CE_CHANGE_PARAM = 7;

    public static final int CE_SET_PARAM = 8;

    public static final int CE_SET_ALL_PARAM = 10;
    
    public static final int CE_SET_MULTIPLE_PARAMS = 31;
    
    public static final int CE_PROCESS_BACK = 24;
    
    public static final int CE_SET_SHUTTER_SOUND = 46;

    public static final int CE_SURFACE_CREATED = 100;

    public static final int CE_DO_SUPER_RESOLUTION_SHOT = 63;

    public static final int CE_WAIT = 13;

    public static final int CE_WAIT_COMPLETED = 8;

    private static final int REQUEST_POOL_SIZE = 10;

    /**
     * Slots start as null and are filled on first use; since the array is static, its objects are
     * shared by every caller in the process.
     */
    private static CeRequest[] mPool = new CeRequest[REQUEST_POOL_SIZE];

    private int mRequest;

    private Object mParam = null;

    /**
     * True while a holder owns this pooled object; obtainCeRequest reuses the slot only after the
     * holder sets the flag back to false, at which point the code and param are overwritten in
     * place.
     */
    public boolean mReserved = false;

    public CeRequest(int request, Object param) {
        mRequest = request;
        mParam = param;
    }

    /**
     * Scans the slots in order and returns the first one that is empty or free; for example, with
     * slots 0 and 1 reserved and slot 2 null, a new object is created, reserved and stored in slot
     * 2.
     */
    public static CeRequest obtainCeRequest(int request, Object param) {
        for (int i = 0; i < REQUEST_POOL_SIZE; i++) {
            CeRequest r = mPool[i];
            if (r == null) {
                r = new CeRequest(request, param);
                r.mReserved = true;
                mPool[i] = r;
                return r;
            } else if (!r.mReserved) {
                r.mRequest = request;
                r.mParam = param;
                r.mReserved = true;
                return r;
            }
        }
        // When all ten slots are reserved, the request is served by a fresh object that is not in
        // the pool; its flag stays false and it is never reused.
        return new CeRequest(request, param);
    }

    public void setRequest(int request) {
        mRequest = request;
    }

    public int getRequest() {
        return mRequest;
    }

    public Object getParam() {
        return mParam;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass())
            return false;
        CeRequest e = (CeRequest) o;
        return e.mRequest == mRequest;

    }
}
