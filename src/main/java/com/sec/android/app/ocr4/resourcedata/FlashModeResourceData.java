package com.sec.android.app.ocr4.resourcedata;

import android.util.Log;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;

import java.util.ArrayList;

/**
 * Builds the two-item flash menu, 600 then 601, from the depot's ResourceIDMap. The map picks the
 * titles for these ids by whether the locale language was Korean when the map was built. Missing
 * ids are logged and skipped.
 */
public class FlashModeResourceData extends MenuResourceBase {
    private static final String TAG = "FlashModeResourceData";
    private ArrayList<Integer> mCommandIdList = new ArrayList<Integer>();
    private OCR mActivityContext;
    
    public FlashModeResourceData(OCR activityContext) {
        super(3, R.string.Title_Flash);
        mActivityContext = activityContext;
        
        initCommandIdList();
        
        for (Integer commandId : mCommandIdList) {
            ResourceIDMap.ResourceIDSet idSet =
                    mActivityContext.getMenuResourceDepot().mResourceIDMap.get(commandId);
            if (idSet == null) {
                Log.e(TAG, "Cannot find resource ID");
                continue;
            }
            
            // Six values are passed, so the abbreviated title falls back to the full title and
            // there is no content description.
            MenuResourceBundle bundle = new MenuResourceBundle(idSet.mNormal, idSet.mPress, idSet.mDim, commandId,
                    idSet.mTitle, 0);
            mMenuResource.add(bundle);
        }
    }
    
    private void initCommandIdList() {
        mCommandIdList.add(600);
        mCommandIdList.add(601);
    }
    
    @Override
    public void cleanUpResources() {
        // Clears the bundles and command ids but keeps the activity reference.
        mMenuResource.clear();
        mCommandIdList.clear();
    }
}
