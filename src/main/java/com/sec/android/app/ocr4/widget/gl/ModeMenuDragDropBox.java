/*
 * Keeps the item slots of a mode menu as a doubly linked chain of drop boxes, each holding at most
 * one view. The constructor links the new box behind the given previous box, so boxes must be
 * created in order from head to tail. shiftLeft and shiftRight push items one step toward an empty
 * box further along the chain, animating each moved item. addToFirst, addToLast, onTouchOver and
 * moveEmptyToLast build on these shifts to open or close gaps. mRelocating blocks hover handling
 * while a slide animation runs.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.glview.GLView;

public class ModeMenuDragDropBox extends DragDropBox {
     /**
      * True while an item slides into this box; onTouchOver ignores hover events while it is set.
      */
     private boolean mRelocating = false;
    private ModeMenuDragDropBox mPrevious;
    private ModeMenuDragDropBox mNext;
    private GLView mEditMenu;

    public ModeMenuDragDropBox(OCR context, ModeMenuDragDropBox previous, GLView editMenu) {
        super(context.getGLContext());
        mPrevious = previous;
        if (mPrevious != null) {
            mPrevious.setNext(this);
        }
        mEditMenu = editMenu;
    }

    public ModeItem getModeItem(){
        return (ModeItem) mEditMenu;
    }
     /**
      * Fills the first empty box from here toward the tail. If none is empty, the tail shifts
      * items toward the head to free itself and takes the view.
      */
     public void addToLast(GLView view) {
        if (isEmpty()) {
            addView(view);
        } else {
            if (mNext != null) {
                mNext.addToLast(view);
            } else {
                shiftLeft();
                addView(view);
            }
        }
    }

    /**
     * Always walks to the head, shifts items toward the tail so the head is free, and puts the
     * view there.
     */
    public void addToFirst(GLView view) {
        if (mPrevious != null) {
            mPrevious.addToFirst(view);
        } else {
            shiftRight();
            addView(view);
        }
    }

    /**
     * Compacts items toward the head. Each empty box with a successor makes that successor shift
     * left, pulling its item back into the gap, and the walk then goes on down the chain so empty
     * boxes end up at the tail.
     */
    public void moveEmptyToLast(){
        if(this.isEmpty() && mNext != null){
            mNext.shiftLeft();
        }
        if(mNext!=null)
            mNext.moveEmptyToLast();
    }

    public void setPrevious(ModeMenuDragDropBox Previous){
        mPrevious = Previous;
    }

    public void setNext(ModeMenuDragDropBox next) {
        mNext = next;
    }

    public ModeMenuDragDropBox getPrevious(){
        return mPrevious;
    }

    public ModeMenuDragDropBox getNext() {
        return mNext;
    }

    @Override
    protected void onDrop(final GLView view, DragDropBox fromDropBox) {
        if(mPrevious != null && mPrevious.isEmpty()){
            mPrevious.onDrop(view, fromDropBox);
        } else {
            if(view instanceof ModeItem) {
                if(((ModeItem) view).getCommandId() != 99) {
                    this.setDraggable(true);
                } else {
                    this.setDraggable(false);
                }
            }
            super.onDrop(view, fromDropBox);
        }
    }

    /**
     * Off screen the view is just added and the box stays droppable. On screen the view slides
     * over 200 ms from the source box's offset to this box. Droppability stays off and mRelocating
     * stays set until the animation ends, and then clipping comes back on for the view the box
     * holds at that moment.
     */
    private void relocateItem(ModeMenuDragDropBox fromDragDropBox, final GLView view) {
        if (!mInScreen) {
            addView(view);
            setDroppability(true);
        } else {
            // Both boxes' positions include their parent's offset through the getLayoutX and
            // getLayoutY overrides, so the difference is the distance between the boxes.
            float fromX = fromDragDropBox.getLayoutX() - this.getLayoutX();
            float fromY = fromDragDropBox.getLayoutY() - this.getLayoutY();
            TranslateAnimation animation = new TranslateAnimation(fromX, 0, fromY, 0);
            animation.initialize((int) view.getWidth(), (int) view.getHeight(), getContext().getScreenWidth(), getContext()
                    .getScreenHeight());
            animation.setDuration(200);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            view.setAnimation(animation);
            view.startAnimation();

            addView(view);

            // don't clip the item while it slides in
            view.setClipping(false);
            mRelocating = true;
            setDroppability(false);
            view.setAnimationEventListener(new GLView.AnimationEventListener() {

                public boolean onAnimationStart(GLView v, Animation a) {
                    return false;
                }

                public boolean onAnimationEnd(GLView v, Animation a) {
                    mRelocating = false;
                    setDroppability(true);

                    boolean ret;
                    if (mView != null) {
                        mView.setClipping(true);
                        ret = true;
                    } else {
                        ret = false;
                    }
                    return ret;
                }

            });
        }
    }



    /**
     * Returns true when some box at or before this one is empty. Each filled box on the way moves
     * its item one step back. For example, with A empty, B holding x and C holding y, C.shiftLeft
     * ends with A holding x, B holding y and C empty. It returns false, with nothing moved, when
     * every box back to the head is filled.
     */
    public boolean shiftLeft() {
        boolean ret;
        if (isEmpty()) {
            removeView(mView);
            ret = true;
        } else if (mPrevious != null && mPrevious.shiftLeft()) {
            removeView(mView);
            mPrevious.relocateItem(this, mView);
            this.setEmpty();
            ret = true;
        } else {
            ret = false;
        }

        return ret;

    }

    /**
     * Mirror of shiftLeft toward the tail: it succeeds only if some box at or after this one is
     * empty.
     */
    public boolean shiftRight() {
        boolean ret;
        if (isEmpty()) {
            removeView(mView);
            ret = true;
        } else if (mNext != null && mNext.shiftRight()) {
            removeView(mView);
            mNext.relocateItem(this, mView);
            this.setEmpty();
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public float getLayoutX() {
        return mParent != null ? super.getLayoutX() + mParent.getLayoutX() : super.getLayoutX();
    }

    @Override
    public float getLayoutY() {
        return mParent != null ? super.getLayoutY() + mParent.getLayoutY() : super.getLayoutY();
    }

    /**
     * If another item filled this box during the drag, the dragged view goes to the end of the
     * chain. Otherwise it returns here, and any view the box held is cleared.
     */
    protected void cancelDrag() {

        if (!isEmpty()) {
            removeView(mViewToDrag);
            addToLast(mViewToDrag);
            mViewToDrag.resetTranslate();
            mViewToDrag = null;
        } else {
            if (mView != null) {
                mView.clear();
            }
            mView = mViewToDrag;
            mView.resetTranslate();
            mViewToDrag = null;
            setDraggable(true);
        }
        this.setDroppability(true);
    }

    @Override
    public void onTouchOver(GLView v) {
        if(v != null){
            if (!mRelocating) {
                if (!isEmpty()) {
                    if(!shiftLeft()) {
                        shiftRight();
                    }
                    this.setEmpty();
                }
            }
        }
    }
    @Override
    public void addView(GLView view){
        if(view instanceof ModeItem){
            mEditMenu = view;
            ((ModeItem) view).setDragListener(this);
            if(((ModeItem) view).getCommandId() == 99){
                this.setDraggable(false);
            } else {
                this.setDraggable(true);
            }
        }
        super.addView(view);
    }


}
