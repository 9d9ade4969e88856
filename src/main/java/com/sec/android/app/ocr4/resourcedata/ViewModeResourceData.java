/*
 * Builds the view-mode menu's entries. The constructor passes a fixed ID and title to
 * MenuResourceBase and fills the command list with two command IDs. It then looks each ID up in
 * the activity's menu resource depot and adds a MenuResourceBundle of that entry's normal,
 * pressed, dimmed and title resources to mMenuResource. IDs missing from the map are logged and
 * skipped, and cleanUpResources empties both lists.
 */
package com.sec.android.app.ocr4.resourcedata;

import android.util.Log;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;

import java.util.ArrayList;

public class ViewModeResourceData extends MenuResourceBase {
    private static final String TAG = "ViewModeResourceData";

    // Members
    private OCR mActivityContext = null;
    private ArrayList<Integer> mCommandIdList = new ArrayList<Integer>();

    public ViewModeResourceData(OCR activityContext) {
        super(23, R.string.Title_Viewmode);
        mActivityContext = activityContext;

        // Add CommandIDs
        initCommandIdList();

        ResourceIDMap.ResourceIDSet resIDs;
        MenuResourceBundle bundle;
        for (int commandId : mCommandIdList) {
            resIDs = mActivityContext.getMenuResourceDepot().mResourceIDMap.get(commandId);
            if (resIDs == null) {
                Log.e(TAG, "<fullview>Cannot find resource ID");
                continue;
            }
            bundle = new MenuResourceBundle(resIDs.mNormal, resIDs.mPress, resIDs.mDim, commandId,
                    resIDs.mTitle, 0);
            mMenuResource.add(bundle);
        }
    }


    private void initCommandIdList() {
        mCommandIdList.add(Integer.valueOf(1600));
        mCommandIdList.add(Integer.valueOf(1601));
    }

    @Override
    public void cleanUpResources() {
        mMenuResource.clear();
        mCommandIdList.clear();
    }

}
