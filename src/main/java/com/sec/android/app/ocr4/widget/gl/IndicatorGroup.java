package com.sec.android.app.ocr4.widget.gl;

import android.view.View;

import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

/**
 * A row (direction 0) or column (direction 1) of indicators. The visible indicators are placed one
 * after another from the start of the group, so a hidden one leaves no gap.
 */
public class IndicatorGroup extends GLViewGroup {

    private static final int DIRECTION_HORIZONTAL = 0;

    private int mDirection = DIRECTION_HORIZONTAL;

    public IndicatorGroup(GLContext glContext, int left, int top, int width, int height) {
        super(glContext, left, top, width, height);
    }

    public void setDirection(int direction) {
        mDirection = direction;
        arrangeIndicators();
    }

    @Override
    public void addView(GLView view) {
        super.addView(view);
        arrangeIndicators();
    }

    /**
     * Shows or hides one indicator of the group and closes up the others.
     */
    public void setVisibility(GLView view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
        arrangeIndicators();
    }

    private void arrangeIndicators() {
        float position = 0;

        for (GLView view : mGLViews) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }

            if (mDirection == DIRECTION_HORIZONTAL) {
                view.moveLayoutAbsolute(position, view.getLayoutY());
                position += view.getWidth();
            } else {
                view.moveLayoutAbsolute(view.getLayoutX(), position);
                position += view.getHeight();
            }
        }
    }
}
