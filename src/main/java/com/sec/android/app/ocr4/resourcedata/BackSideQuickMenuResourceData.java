/*
 * Builds the back-side quick menu from a fixed command list: 2, 120 and 3, plus 24 when the
 * dictionary feature flag is on. Each id is turned into a bundle from the depot's ResourceIDMap,
 * and the list order sets the menu order.
 */
package com.sec.android.app.ocr4.resourcedata;

import android.util.Log;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;

import java.util.ArrayList;

public class BackSideQuickMenuResourceData extends MenuResourceBase {
    private static final String TAG = "CameraSettingsMenuBasicResourceData";
    private ArrayList<Integer> mCommandIdList = new ArrayList<Integer>();
    
    public BackSideQuickMenuResourceData(OCR activityContext) {
        super(121, R.string.settings);
        
        // The list must be filled before the loop reads it. Ids with no map entry are logged and
        // left out.
        initCommandIdList();
        
        for (Integer commandId : mCommandIdList) {
            ResourceIDMap.ResourceIDSet idSet =
                    activityContext.getMenuResourceDepot().mResourceIDMap.get(commandId);
            if (idSet == null) {
                Log.e(TAG, "Cannot find resource ID");
                continue;
            }
            
            switch (commandId) {
                case 3:
                    // Flash item is hidden while the torch light is on
                    if (activityContext.getCameraSettings().getTorchLightStatus() == 1) {
                        continue;
                    }
                    break;
            }
            
            // Seven values are passed, so index 5 carries the abbreviated title that getAbbTitleId
            // returns.
            MenuResourceBundle bundle = new MenuResourceBundle(idSet.mNormal, idSet.mPress, idSet.mDim, commandId,
                    idSet.mTitle, idSet.mAbbTitle, 0);
            mMenuResource.add(bundle);
        }
    }
    
    private void initCommandIdList() {
        mCommandIdList.add(2);
        mCommandIdList.add(120);
        mCommandIdList.add(3);
        
        if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
            mCommandIdList.add(24);
        }
    }
    
    @Override
    public void cleanUpResources() {
        // Clears only the two lists; the activity is never stored here.
        mMenuResource.clear();
        mCommandIdList.clear();
    }
}
