/*
 * Opens or closes a slider menu for a resource id, reusing the instance cached in the shared depot
 * map. execute does nothing while the engine is capturing or autofocusing. Otherwise it builds a
 * SliderMenu only for id 18, registering the activity as its zoom value and zoom open listener.
 * For any other id it can only toggle a menu that is already cached. An inactive menu is shown and
 * an active one goes to the activity's back handling, so repeated executes toggle it.
 */
package com.sec.android.app.ocr4.command;

import android.util.Log;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.glview.GLViewGroup;

public class LaunchSliderMenuCommand extends MenuCommand
{
    private static final String TAG = "LaunchSliderMenuCommand";
    private final OCR mActivityContext;
    private final GLViewGroup mParentView;
    private final MenuResourceBase mResourceData;
    private final MenuResourceDepot mMenuDepot;
    /**
     * Passed only to the SliderMenu constructor, so changing it after the menu is cached has no
     * effect.
     */
    private int mSlideDirection = 0;

    public LaunchSliderMenuCommand(OCR activityContext, GLViewGroup glParentView,MenuResourceDepot menuDepot,  MenuResourceBase res)
    {
        mActivityContext = activityContext;
        mParentView = glParentView;
        mMenuDepot=  menuDepot;
        mResourceData = res;
    }

    public void setZOrder(int zOrder)
    {
        mZOrder = zOrder;
    }

    public void setSliderDirection(int direction)
    {
        mSlideDirection= direction;
    }

    public boolean execute()
    {
        // Starts true and is cleared on each refusal, including an id other than 18 that has
        // nothing cached.
        boolean result = true;

        if (mActivityContext.getEngine().isCapturing())
        {
            Log.v(TAG, "return isCapturing..");
            result = false;
        }
        else if (mActivityContext.getEngine().isAutoFocusing())
        {
            Log.v(TAG, "return isAutoFocusing..");
            result = false;
        }
        else
        {
            MenuBase menu = mMenuDepot.mMenus.get(mResourceData.getId());

            // Only the zoom slider menu (id 18) is created here
            if (menu == null && mResourceData.getId() == 18)
            {
            	menu = new SliderMenu(mActivityContext, mResourceData.getId(),
                        mParentView, mResourceData,mMenuDepot ,mZOrder ,mSlideDirection);
                ((SliderMenu)menu).setZoomValueChangeListener(mActivityContext);
                ((SliderMenu)menu).setZoomMenuOpenListener(mActivityContext);
                mMenuDepot.mMenus.put(mResourceData.getId(), menu);
            }

            if (menu == null)
            {
                result = false;
            }
            else
            {
                menu.setZorder(mZOrder);
                // Unlike the list command, this command does not pass the launch position to the
                // slider.
                menu.setAnchor(mAnchor);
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
