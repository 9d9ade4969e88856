/*
 * Opens or closes a list-type menu chosen by its resource id, and keeps one instance per id cached
 * in the shared MenuResourceDepot map. Callers set the z-order, slide direction, anchor and launch
 * position through setters, then call execute. execute does nothing while the camera engine is not
 * previewing, is capturing or is focusing, or while the cached menu is still animating. Calling
 * execute again on an active menu goes to the activity's back handling, so repeated calls toggle
 * the menu.
 */
package com.sec.android.app.ocr4.command;

import android.util.Log;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.layout.gl.ListTypeMenu;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.glview.GLViewGroup;

public class LaunchListTypeMenuCommand extends MenuCommand {
    private static final String TAG = "LaunchListTypeMenuCommand";
    private final OCR mActivityContext;
    private final GLViewGroup mParentView;
    private final MenuResourceBase mResourceData;
    private final MenuResourceDepot mMenuDepot;
    /**
     * Read only when the menu is first built, so a cached menu keeps the direction it was created
     * with.
     */
    private int mSlideDirection = 0;

    public LaunchListTypeMenuCommand(
            OCR activityContext, GLViewGroup glParentView, MenuResourceDepot menuDepot, MenuResourceBase res) {
        mActivityContext = activityContext;
        mParentView = glParentView;
        mMenuDepot = menuDepot;
        mResourceData = res;
    }

    @Override
    public void setZOrder(int zOrder) {
        mZOrder = zOrder;
    }

    public void setSliderDirection(int direction) {
        mSlideDirection = direction;
    }

    @Override
    public boolean execute() {
        // Stays false on every early exit, so the caller learns whether the menu was actually
        // shown or dismissed.
        boolean result = false;
        if (mActivityContext.getEngine().isPreviewStarted() == false) {
            Log.v(TAG, "return isStartPreview..");
        } else if (mActivityContext.getEngine().isCapturing()) {
            Log.v(TAG, "return isCapturing..");
        } else if (mActivityContext.getEngine().isAutoFocusing()) {
            Log.v(TAG, "return isAutoFocusing..");
        } else {
            MenuBase menu = mMenuDepot.mMenus.get(mResourceData.getId());

            if ((menu != null) && (false == menu.isAnimationFinished())) {
                Log.v(TAG, "return animation is in progress..");
            } else {
                result = true;
                if (menu == null) {
                    menu = new ListTypeMenu(mActivityContext,
                            mResourceData.getId(), mParentView, mResourceData, mMenuDepot, mZOrder, mSlideDirection);
                    // Caching under the resource id lets later executes find this instance and
                    // toggle it instead of building a second one.
                    mMenuDepot.mMenus.put(mResourceData.getId(), menu);
                }
                menu.setZorder(mZOrder);
                menu.setAnchor(mAnchor);
                menu.setLaunchPosition(mLaunchX, mLaunchY);
                if (false == menu.isActive()) {
                    menu.showMenu();
                } else {
                    mActivityContext.processBack();
                }
            }
        }
        return result;
    }
}
