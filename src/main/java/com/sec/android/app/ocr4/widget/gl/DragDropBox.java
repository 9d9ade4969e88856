/*
 * Holds one main view (mView) that the user can drag into any other DragDropBox found under the
 * pointer in the whole root view tree. On drag start the main view becomes mViewToDrag, is
 * enlarged, and the box is marked empty with a placeholder Item tagged MENUID_EMPTY. onDrag moves
 * the dragged view by the pointer's movement in local coordinates and sends hover notices to the
 * box under the pointer. onDragEnd either hands the view to the hit box's onDrop or returns it
 * through cancelDrag. Each step is also forwarded to the optional DragListener and
 * DragDropBoxEventListener.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.view.View;

import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class DragDropBox extends GLViewGroup implements GLView.DragListener {

    private DropListener mDropListener;
    protected DragDropBoxEventListener mDragDropBoxEventListener;
    protected GLView mView;
    protected GLView mViewToDrag;
    /**
     * Last pointer position, mapped into this box's coordinates by mapPointReverse; onDrag
     * translates the dragged view by the difference from the previous value.
     */
    protected float[] lastDragCoord = new float[2];
    private boolean mDroppable = true;
    private boolean mDraggable = true;
    /**
     * Box last told it is hovered, so it can get onTouchOver(null) once the pointer moves away.
     */
    private DragDropBox mDropbox = null;

    public DragDropBox(GLContext context) {
        super(context);
    }

    public DragDropBox(GLContext context, float x, float y) {
        super(context, x, y);
    }

    public DragDropBox(GLContext context, float x, float y, float width, float height) {
        super(context, x, y, width, height);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setDragDropBoxEventListener(DragDropBoxEventListener l) {
        mDragDropBoxEventListener = l;
    }

    /**
     * Hover hook that does nothing here. It receives the dragged view while the pointer is over
     * this box and null when the pointer leaves.
     */
    public void onTouchOver(GLView view) {
        // nothing
    }

    public GLView getView() {
        return mView;
    }

    /**
     * Returns the current main view and leaves a placeholder in its place; the placeholder is not
     * added as a child.
     */
    public GLView removeView() {
        GLView view = mView;
        removeView(mView);
        setEmpty();
        return view;
    }

    /**
     * The dropped view replaces the current main view; addView below makes it mView and subscribes
     * this box to its drag events.
     */
    protected void onDrop(GLView view, DragDropBox source) {
        removeView(mView);
        addView(view);

        if (mDropListener != null) {
            mDropListener.onDrop(view);
        }
    }

    /**
     * If nothing has filled this box during the drag, the dragged view, which is still a child,
     * becomes the main view again with its translation cleared. Otherwise another view now
     * occupies the box, so the dragged one is removed.
     */
    protected void cancelDrag() {
        if (isEmpty()) {
            mView = mViewToDrag;
            mView.resetTranslate();
            mViewToDrag = null;
        } else {
            removeView(mViewToDrag);
        }
    }

    /**
     * Returns false when mView is null, which is the case before any view or placeholder is set.
     * Only Item and ModeItem can count as empty.
     */
    public boolean isEmpty() {
        if (mView != null) {
            if (mView instanceof Item && ((Item) mView).getCommandId() == CommandIdMap.MENUID_EMPTY) return true;
            if (mView instanceof ModeItem && ((ModeItem) mView).getCommandId() == CommandIdMap.MENUID_EMPTY) return true;
        }

        return false;
    }

    protected void setEmpty() {
        mView = new Item(getContext());
        mView.setTag(CommandIdMap.MENUID_EMPTY);
        setDraggable(false);
    }

    /**
     * Hit testing uses the clip rect with coordinates truncated to int (10.7 becomes 10). Without
     * a clip rect the box reports no hit, so findDragDropBox never returns it.
     */
    @Override
    public boolean contains(float x, float y) {
        if (getClipRect() != null) {
            return getClipRect().contains((int)x, (int)y);
        } else {
            return false;
        }
    }

    /**
     * Only stores the listener, which is used to forward this box's drag events; child views get
     * this box as their drag listener in addView.
     */
    @Override
    public void setDragListener(GLView.DragListener listener) {
        mDragListener = listener;
    }

    /**
     * The main view is inserted at index 0, while addViewToDrag appends. Any translation left from
     * an earlier drag is cleared first.
     */
    @Override
    public void addView(GLView view) {
        view.resetTranslate();
        mView = view;
        view.setDragListener(this);
        super.addView(0, view);
    }

    public void addViewToDrag(GLView view) {
        view.resetTranslate();
        mViewToDrag = view;
        view.setDragListener(this);
        super.addView(view);
    }

    @Override
    public void onDragStart(GLView view, float x, float y) {
        // setEmpty sets mDraggable to false, so an emptied box ignores further drag starts until
        // setDraggable(true) is called.
        if (mDraggable) {
            mViewToDrag = mView;
            // Records the start point so the first onDrag has a base for its translation.
            mapPointReverse(lastDragCoord, x, y);
            setEmpty();

            this.setClipping(false);

            if (mViewToDrag != null) {
                mViewToDrag.setClipping(false);
                // Enlarges the dragged view by 20% for the duration of the drag; onDragEnd undoes
                // this with resetScale.
                mViewToDrag.scale(1.2f, 1.2f);
            }
            bringToFront();

            if (mDragListener != null) {
                mDragListener.onDragStart(view, x, y);
            }

            if (mDragDropBoxEventListener != null) {
                mDragDropBoxEventListener.onDragStartItemInDragDropBox(this);
            }
        }
    }

    @Override
    public void onDrag(GLView view, float x, float y, float dx, float dy) {
        float originalX = lastDragCoord[0];
        float originalY = lastDragCoord[1];

        // For example, with a previous point of (100, 50) and a newly mapped point of (112, 47),
        // the view is translated by (12, -3).
        mapPointReverse(lastDragCoord, x, y);

        if (mViewToDrag != null) {
            mViewToDrag.translate(
                    (lastDragCoord[0] - originalX),
                    (lastDragCoord[1] - originalY));
        }

        // The search runs from the root with the raw x and y, while the translation uses the
        // mapped coordinates.
        DragDropBox newDropBox = findDragDropBox(getContext().getRootView(), x, y);

        if (newDropBox != null) {
            newDropBox.onTouchOver(mViewToDrag);

            if (mDropbox != null && mDropbox != newDropBox) {
                mDropbox.onTouchOver(null);
            }

            mDropbox = newDropBox;
        } else if (mDropbox != null) {
            mDropbox.onTouchOver(null);
        }

        if (mViewToDrag != null) {
            mViewToDrag.setClipping(false);
        }
        this.setClipping(false);

        if (mDragListener != null) {
            mDragListener.onDrag(view, x, y, dx, dy);
        }

        if (mDragDropBoxEventListener != null) {
            mDragDropBoxEventListener.onDragItemInDragDropBox(this, x, y, dx, dy);
        }
    }

    public void setDroppability(boolean droppable) {
        mDroppable = droppable;
    }

    public boolean getDroppability() {
        return mDroppable;
    }

    // Searches the view tree depth-first for a visible drop box containing the point
    private static final DragDropBox findDragDropBox(GLView view, float x, float y) {
        DragDropBox result;

        if (view.getVisibility() == View.INVISIBLE) {
            return null;
        }

        // A DragDropBox that does not contain the point ends the search of that branch, because
        // its children are never visited. Only INVISIBLE views are skipped, and the first match in
        // child order wins.
        if (view instanceof DragDropBox) {
            if (view.contains(x, y)) {
                result = (DragDropBox) view;
                return result;
            }
        } else if (view instanceof GLViewGroup) {
            GLViewGroup v = (GLViewGroup) view;
            final int size = v.getSize();
            for (int i = 0; i < size; i++) {
                result = findDragDropBox(v.getView(i), x, y);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * This only acts if a drag actually started. If there is no box under the point, the box
     * refuses drops, or the box is this one, the view returns here.
     */
    @Override
    public void onDragEnd(GLView view, float x, float y) {
        if (mViewToDrag != null) {
            mViewToDrag.resetScale();
            DragDropBox hitDropBox = findDragDropBox(getContext().getRootView(), x, y);

            if (hitDropBox != null) {
                if (!hitDropBox.getDroppability() || hitDropBox == this) {
                    mViewToDrag.setClipping(true);
                    cancelDrag();
                } else {
                    // The target gets one last hover notice before onDrop makes the view its main
                    // view; this box then removes the view from its own children.
                    hitDropBox.onTouchOver(mViewToDrag);
                    hitDropBox.onDrop(mViewToDrag, this);

                    mViewToDrag.setClipping(true);
                    removeView(mViewToDrag);
                    mViewToDrag = null;
                }
            } else {
                mViewToDrag.setClipping(true);
                cancelDrag();
            }

            // This box's clipping stays off after the drag, whichever branch ran.
            this.setClipping(false);

            if (mDragListener != null) {
                mDragListener.onDragEnd(view, x, y);
            }

            if (mDragDropBoxEventListener != null) {
                mDragDropBoxEventListener.onDragEndItemInDragDropBox(this);
            }
        }
    }

    @Override
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    public boolean getDraggable() {
        return mDraggable;
    }

    public interface DropListener {
        void onDrop(GLView view);
    }

    public interface DragDropBoxEventListener {
        /**
         * Receives the box itself as the view argument, not the view being dragged.
         */
        void onDragStartItemInDragDropBox(GLView dragDropBox);

        void onDragItemInDragDropBox(GLView dragDropBox, float x, float y, float dx, float dy);

        void onDragEndItemInDragDropBox(GLView dragDropBox);

        void onCancelDragItemInDragDropBox(GLView dragDropBox);
    }

}
