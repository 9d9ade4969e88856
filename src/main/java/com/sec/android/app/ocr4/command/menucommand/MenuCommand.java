/*
 * Base for the menu commands. It holds the z-order (default 3), the anchor image and the launch
 * point, which the launch subclasses copy onto their menus, and declares the abstract execute.
 */
package com.sec.android.app.ocr4.command.menucommand;

import android.view.View;

import com.sec.android.glview.GLImage;

public abstract class MenuCommand {
    protected int mZOrder = 3;
    protected GLImage mAnchor;
    /**
     * The launch coordinates stay 0 until setLaunchPosition is called.
     */
    protected float mLaunchX;
    protected float mLaunchY;

    // Hides the previous anchor before replacing it
    public void setAnchor(GLImage anchor) {
        if (mAnchor != null) {
            mAnchor.setVisibility(View.INVISIBLE);
            mAnchor = anchor;
        } else {
            mAnchor = anchor;
        }
    }

    public abstract boolean execute();

    public void setLaunchPosition(float x, float y) {
        mLaunchX = x;
        mLaunchY = y;
    }

    public void setZOrder(int zOrder)
    {
        mZOrder = zOrder;
    }
}
