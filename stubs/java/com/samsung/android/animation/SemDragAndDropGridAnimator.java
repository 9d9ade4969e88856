package com.samsung.android.animation;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Stands in for the vendor framework's SemDragAndDropGridAnimator (drag-and-drop reordering of a
 * GridView's items). While draggable it watches the grid's touches: once the finger moves past the
 * touch slop from an item the controller lets drag, the item follows the finger and the listener
 * is told the drag started; on release over another item the controller may accept the drop
 * (canDrop) and then performs it (dropDone); the item goes back to its place and the listener is
 * told the drag ended. A drag may begin within a gesture already under way (e.g. after the long
 * press that made the grid draggable). No grab handle is drawn.
 */
public class SemDragAndDropGridAnimator extends SemAbsDragAndDropAnimator {
    private final GridView mGridView;
    private final int mTouchSlop;

    private int mFromPosition = AdapterView.INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private View mDragView;

    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mFromPosition = mGridView.pointToPosition((int) x, (int) y);
                    mDownX = x;
                    mDownY = y;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (mDragView == null) {
                        if (mFromPosition == AdapterView.INVALID_POSITION) {
                            mFromPosition = mGridView.pointToPosition((int) x, (int) y);
                            mDownX = x;
                            mDownY = y;
                            return false;
                        }
                        if (Math.hypot(x - mDownX, y - mDownY) < mTouchSlop || !startDrag(event)) {
                            return false;
                        }
                    }
                    mDragView.setTranslationX(x - mDownX);
                    mDragView.setTranslationY(y - mDownY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragView == null) {
                        mFromPosition = AdapterView.INVALID_POSITION;
                        return false;
                    }
                    endDrag(event.getActionMasked() == MotionEvent.ACTION_UP
                            ? mGridView.pointToPosition((int) x, (int) y) : AdapterView.INVALID_POSITION);
                    return true;
                default:
                    return mDragView != null;
            }
        }
    };

    public SemDragAndDropGridAnimator(Context context, GridView gridView) {
        mGridView = gridView;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragGrabHandlePositionGravity(int gravity) {
    }

    @Override
    public void setDraggable(boolean draggable) {
        if (!draggable && mDragView != null) {
            mDragView.setTranslationX(0);
            mDragView.setTranslationY(0);
            mDragView = null;
        }
        mFromPosition = AdapterView.INVALID_POSITION;
        mGridView.setOnTouchListener(draggable ? mTouchListener : null);
    }

    private boolean startDrag(MotionEvent event) {
        DragAndDropController controller = mDragAndDropController;
        View view = mGridView.getChildAt(mFromPosition - mGridView.getFirstVisiblePosition());
        if (controller == null || view == null || !controller.canDrag(mFromPosition)) {
            return false;
        }
        mDragView = view;
        // The grid stops its own handling of the gesture (scroll, click) from here on.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mGridView.onTouchEvent(cancel);
        cancel.recycle();
        mGridView.requestDisallowInterceptTouchEvent(true);
        if (mDragAndDropListener != null) {
            mDragAndDropListener.onDragAndDropStart();
        }
        return true;
    }

    private void endDrag(int toPosition) {
        int fromPosition = mFromPosition;
        mDragView.setTranslationX(0);
        mDragView.setTranslationY(0);
        mDragView = null;
        mFromPosition = AdapterView.INVALID_POSITION;

        DragAndDropController controller = mDragAndDropController;
        if (controller != null && toPosition != AdapterView.INVALID_POSITION && toPosition != fromPosition
                && controller.canDrop(fromPosition, toPosition)) {
            controller.dropDone(fromPosition, toPosition);
        }
        // dropDone may have cleared the listener (the drag-and-drop session is over then).
        if (mDragAndDropListener != null) {
            mDragAndDropListener.onDragAndDropEnd();
        }
    }
}
