package com.samsung.android.animation;

/**
 * Stands in for the vendor framework's SemAbsDragAndDropAnimator (base of the vendor's
 * drag-and-drop reordering animators for list and grid views): holds the controller that decides
 * and performs the move, and the listener told when a drag starts and ends.
 */
public abstract class SemAbsDragAndDropAnimator {
    public interface DragAndDropController {
        boolean canDrag(int position);

        boolean canDrop(int fromPosition, int toPosition);

        void dropDone(int fromPosition, int toPosition);
    }

    public interface DragAndDropListener {
        void onDragAndDropStart();

        void onDragAndDropEnd();
    }

    protected DragAndDropController mDragAndDropController;
    protected DragAndDropListener mDragAndDropListener;

    public void setDragAndDropController(DragAndDropController controller) {
        mDragAndDropController = controller;
    }

    public void setDragAndDropEventListener(DragAndDropListener listener) {
        mDragAndDropListener = listener;
    }

    public abstract void setDraggable(boolean draggable);
}
