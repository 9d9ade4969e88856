/*
 * Adapts the list-menu launch for the shooting-mode menu, which always sits under key 1 in the
 * depot's menu map and is built as a ModeMenu. Only a running capture blocks it, unlike the
 * parent's preview, capture and focus checks. It keeps its own copies of the constructor arguments
 * because the parent's fields are private.
 */
package com.sec.android.app.ocr4.command;

import android.util.Log;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.layout.gl.ModeMenu;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.glview.GLViewGroup;

public class LaunchShootingModeMenuCommand extends LaunchListTypeMenuCommand {
    private static final String TAG = "LaunchShootingModeMenuCommand";
    private final OCR mActivityContext;
    private final GLViewGroup mParentView;
    private MenuResourceBase mResourceData;
    private final MenuResourceDepot mMenuDepot;

    public LaunchShootingModeMenuCommand(
            OCR activityContext, GLViewGroup glParentView, MenuResourceDepot menuDepot, MenuResourceBase res) {
        super(activityContext, glParentView, menuDepot, res);
        mActivityContext = activityContext;
        mParentView = glParentView;
        mResourceData = res;
        mMenuDepot = menuDepot;
    }

    @Override
    public boolean execute() {
        if (mActivityContext.getEngine().isCapturing()) {
            Log.v(TAG, "return isCapturing..");
            return false;
        }

        MenuBase menu = mMenuDepot.mMenus.get(1);
        if (null == menu) {
            // With no cached menu and no items there is nothing to show, so it returns false
            // without creating or caching anything.
            if (0 >= mResourceData.getNumberOfItems())
                return false;

            menu = new ModeMenu(mActivityContext, 1, mParentView, mResourceData, mMenuDepot, mZOrder);
            mMenuDepot.mMenus.put(1, menu);
        }

        if (false == menu.isAnimationFinished()) {
            Log.v(TAG, "return animation is in progress..");
            return false;
        }

        // Z-order is not reapplied here, so a cached menu keeps the value it was given when built.
        menu.setAnchor(mAnchor);
        menu.setLaunchPosition(mLaunchX, mLaunchY);
        if (false == menu.isActive()) {
            menu.showMenu();
        } else {
            mActivityContext.processBack();
        }

        return true;
    }
}
