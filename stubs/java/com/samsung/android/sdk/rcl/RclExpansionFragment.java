package com.samsung.android.sdk.rcl;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for the vendor RCL SDK's RclExpansionFragment: a fragment shown as a panel that is
 * either expanded or minimized to a bar. The subclass builds its view in onCreateView2 and is told
 * of each change through onExpansionStart, onExpansionProgress (0 minimized .. 100 expanded) and
 * onExpansionFinish; a host activity implementing OnExpansionStatusListener is told the same.
 * Without the vendor's panel animation a change runs at once: start, the end progress, finish. A
 * change asked for before the view exists is applied once the view has been created. While the
 * expansion helper is locked the state does not change. Nothing draws the panel, so its heights,
 * mode and flick-to-close setting have no effect, and it is never flicked away.
 */
public class RclExpansionFragment extends Fragment {
    public interface OnExpansionStatusListener {
        void onRequest(Object fragment, boolean expand);

        void onStart(Object fragment, boolean expand);

        void onProgress(Object fragment, int progress);

        void onFinish(Object fragment, boolean expanded);

        void onClose(Object fragment);
    }

    /** Holds the panel in its current state while locked. */
    public static class ExpansionHelper {
        private boolean mLocked;

        public void lock() {
            mLocked = true;
        }

        public void unlock() {
            mLocked = false;
        }

        public boolean isLocked() {
            return mLocked;
        }
    }

    private final ExpansionHelper mExpansionHelper = new ExpansionHelper();
    private boolean mExpanded;
    private Boolean mPendingExpansion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView2(inflater, container, savedInstanceState);
    }

    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mPendingExpansion != null && getView() != null) {
                    boolean expand = mPendingExpansion;
                    mPendingExpansion = null;
                    runExpansion(expand);
                }
            }
        });
    }

    public void enableExpansion(int containerId) {
        enableExpansion(containerId, -1, -1);
    }

    /** Heights in pixels; -1 keeps the panel's default. */
    public void enableExpansion(int containerId, int minimizedHeight, int expandedHeight) {
    }

    public void enableFlickToClose(boolean enable) {
    }

    public void setExpansionMode(int mode) {
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public ExpansionHelper getExpansionHelper() {
        return mExpansionHelper;
    }

    public void setExpansion(boolean expand) {
        if (mExpansionHelper.isLocked()) {
            return;
        }
        OnExpansionStatusListener host = getStatusListener();
        if (host != null) {
            host.onRequest(this, expand);
        }
        if (getView() == null) {
            mPendingExpansion = expand;
            return;
        }
        runExpansion(expand);
    }

    private void runExpansion(boolean expand) {
        OnExpansionStatusListener host = getStatusListener();
        int progress = expand ? 100 : 0;
        onExpansionStart(expand);
        if (host != null) {
            host.onStart(this, expand);
        }
        mExpanded = expand;
        onExpansionProgress(progress);
        if (host != null) {
            host.onProgress(this, progress);
        }
        onExpansionFinish(expand);
        if (host != null) {
            host.onFinish(this, expand);
        }
    }

    private OnExpansionStatusListener getStatusListener() {
        Activity activity = getActivity();
        return activity instanceof OnExpansionStatusListener ? (OnExpansionStatusListener) activity : null;
    }

    protected void onExpansionStart(boolean isExpanded) {
    }

    protected void onExpansionProgress(int progress) {
    }

    protected void onExpansionFinish(boolean isExpanded) {
    }

    /** Called when the panel is flicked away (only while flick-to-close is enabled). */
    protected void onExpansionClose() {
        OnExpansionStatusListener host = getStatusListener();
        if (host != null) {
            host.onClose(this);
        }
    }
}
