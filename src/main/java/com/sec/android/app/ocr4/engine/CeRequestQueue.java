package com.sec.android.app.ocr4.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The ordered queue of engine requests. Requests run one at a time, in the order they were added,
 * on the queue's own handler thread: the head is handed to the engine's current state, and stays
 * the head until the state completes it (at once for a synchronous request, on the state message
 * that reports the end for an asynchronous one). A request the current state does not take is
 * dropped. When the last request is done, the registered EmptyRequestQueueObservers are told.
 */
public class CeRequestQueue {

    private static final String TAG = "CeRequestQueue";

    private static final int MSG_HANDLE_REQUEST = 1;

    /**
     * Told each time the queue has run out of requests.
     */
    public interface EmptyRequestQueueObserver {
        void onEmptyRequestQueue();
    }

    private final CommonEngine mCommonEngine;

    private final Vector<CeRequest> mRequestList = new Vector<CeRequest>();

    private final ArrayList<EmptyRequestQueueObserver> mEmptyRequestQueueObservers = new ArrayList<EmptyRequestQueueObserver>();

    /**
     * Held while a state handles a request or a state message, so that a state change made while
     * handling one is complete before the other is looked at.
     */
    private final Object mStateLock = new Object();

    private HandlerThread mRequestHandlerThread = null;
    private Handler mRequestHandler = null;

    /** True while the head has been handed to a state and is not completed yet. */
    private boolean mIsHandlingFirstRequest = false;

    public CeRequestQueue(CommonEngine commonEngine) {
        mCommonEngine = commonEngine;
    }

    Object getStateLock() {
        return mStateLock;
    }

    public void startRequestHandlerThread() {
        synchronized (this) {
            if (mRequestHandlerThread == null || !mRequestHandlerThread.isAlive()) {
                Log.v(TAG, "startRequestHandlerThread");

                mRequestHandlerThread = new HandlerThread("RequestHandlerThread");
                mRequestHandlerThread.start();
                mRequestHandler = new RequestHandler(mRequestHandlerThread.getLooper());
            }
        }
        // Requests added while the thread was down are taken up now.
        sendHandleRequestMessage();
    }

    /**
     * Quits the handler thread after the message it is running. With wait, the caller blocks
     * until the thread has ended (unless the caller is that thread).
     */
    public void quitSafely(boolean wait) {
        HandlerThread thread;

        synchronized (this) {
            thread = mRequestHandlerThread;
            mRequestHandlerThread = null;
            mRequestHandler = null;
        }

        if (thread == null) {
            return;
        }

        Log.v(TAG, "quitSafely");
        thread.quitSafely();

        if (wait && Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "quitSafely : interrupted");
            }
        }
    }

    public void registerEmptyRequestQueueObserver(EmptyRequestQueueObserver observer) {
        synchronized (mEmptyRequestQueueObservers) {
            if (observer != null && !mEmptyRequestQueueObservers.contains(observer)) {
                mEmptyRequestQueueObservers.add(observer);
            }
        }
    }

    public void unregisterEmptyRequestQueueObserver(EmptyRequestQueueObserver observer) {
        synchronized (mEmptyRequestQueueObservers) {
            mEmptyRequestQueueObservers.remove(observer);
        }
    }

    public void addRequest(CeRequest request) {
        synchronized (this) {
            mRequestList.add(request);
            Log.v(TAG, "addRequest : " + request.getRequest() + " (size " + mRequestList.size() + ")");
        }
        sendHandleRequestMessage();
    }

    /**
     * Ends the head request and moves on to the next one.
     */
    public void completeRequest() {
        boolean empty;

        synchronized (this) {
            if (mRequestList.isEmpty()) {
                Log.w(TAG, "completeRequest : queue is empty");
                return;
            }

            CeRequest request = mRequestList.remove(0);
            request.mReserved = false;
            mIsHandlingFirstRequest = false;
            empty = mRequestList.isEmpty();

            Log.v(TAG, "completeRequest : " + request.getRequest() + " (size " + mRequestList.size() + ")");
        }

        if (empty) {
            notifyEmptyRequestQueue();
        } else {
            sendHandleRequestMessage();
        }
    }

    /**
     * Removes every queued request with this code, the one being handled included.
     */
    public void removeRequest(int request) {
        removeRequest(request, true);
    }

    /**
     * Removes every queued request with this code. The head that a state is handling is removed
     * too only with includeCurrent.
     */
    public void removeRequest(int request, boolean includeCurrent) {
        boolean removed = false;
        boolean empty;

        synchronized (this) {
            for (int i = mRequestList.size() - 1; i >= 0; i--) {
                CeRequest r = mRequestList.get(i);

                if (r.getRequest() != request) {
                    continue;
                }
                if (i == 0 && mIsHandlingFirstRequest) {
                    if (!includeCurrent) {
                        continue;
                    }
                    mIsHandlingFirstRequest = false;
                }

                mRequestList.remove(i);
                r.mReserved = false;
                removed = true;
            }
            empty = mRequestList.isEmpty();

            if (removed) {
                Log.v(TAG, "removeRequest : " + request + " (size " + mRequestList.size() + ")");
            }
        }

        if (!removed) {
            return;
        }
        if (empty) {
            notifyEmptyRequestQueue();
        } else {
            sendHandleRequestMessage();
        }
    }

    public void clear() {
        synchronized (this) {
            Log.v(TAG, "clear (size " + mRequestList.size() + ")");

            for (CeRequest r : mRequestList) {
                r.mReserved = false;
            }
            mRequestList.clear();
            mIsHandlingFirstRequest = false;

            if (mRequestHandler != null) {
                mRequestHandler.removeMessages(MSG_HANDLE_REQUEST);
            }
        }
    }

    /**
     * The head request, or null when the queue is empty.
     */
    public synchronized CeRequest firstElement() {
        return mRequestList.isEmpty() ? null : mRequestList.get(0);
    }

    public synchronized int getSize() {
        return mRequestList.size();
    }

    public synchronized boolean isFirstRequest(int request) {
        return !mRequestList.isEmpty() && mRequestList.get(0).getRequest() == request;
    }

    /**
     * Whether the request right behind the head has this code.
     */
    public synchronized boolean isSameAsNextRequest(int request) {
        return mRequestList.size() > 1 && mRequestList.get(1).getRequest() == request;
    }

    public synchronized boolean searchRequest(int request) {
        for (CeRequest r : mRequestList) {
            if (r.getRequest() == request) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether adding a request with this code would queue it twice.
     */
    public synchronized boolean searchDuplicateRequest(int request) {
        if (searchRequest(request)) {
            Log.v(TAG, "searchDuplicateRequest : " + request + " is already queued");
            return true;
        }
        return false;
    }

    private void sendHandleRequestMessage() {
        synchronized (this) {
            if (mRequestHandler != null && !mRequestHandler.hasMessages(MSG_HANDLE_REQUEST)) {
                mRequestHandler.sendEmptyMessage(MSG_HANDLE_REQUEST);
            }
        }
    }

    private void notifyEmptyRequestQueue() {
        ArrayList<EmptyRequestQueueObserver> observers;

        synchronized (mEmptyRequestQueueObservers) {
            observers = new ArrayList<EmptyRequestQueueObserver>(mEmptyRequestQueueObservers);
        }

        for (EmptyRequestQueueObserver observer : observers) {
            observer.onEmptyRequestQueue();
        }
    }

    /**
     * Hands the head to the current state, unless a state is handling it already.
     */
    private void handleFirstRequest() {
        synchronized (mStateLock) {
            CeRequest request;

            synchronized (this) {
                if (mIsHandlingFirstRequest || mRequestList.isEmpty()) {
                    return;
                }
                request = mRequestList.get(0);
                mIsHandlingFirstRequest = true;
            }

            AbstractCeState state = mCommonEngine.getCurrentStateHandler();
            Log.v(TAG, "handle request " + request.getRequest() + " in " + state.getClass().getSimpleName());

            if (!state.handleRequest(request)) {
                Log.w(TAG, "request " + request.getRequest() + " is not valid in " + state.getClass().getSimpleName() + ", dropped");
                state.cancelRequest(request);

                boolean empty;
                synchronized (this) {
                    if (mRequestList.isEmpty() || mRequestList.get(0) != request) {
                        return;
                    }
                    mRequestList.remove(0);
                    request.mReserved = false;
                    mIsHandlingFirstRequest = false;
                    empty = mRequestList.isEmpty();
                }

                if (empty) {
                    notifyEmptyRequestQueue();
                } else {
                    sendHandleRequestMessage();
                }
            }
        }
    }

    private class RequestHandler extends Handler {

        RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HANDLE_REQUEST) {
                handleFirstRequest();
            }
        }
    }
}
