package com.sec.android.app.ocr4.resourcedata;

import android.util.Log;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;

import java.util.ArrayList;

/**
 * Builds the HDR option menu from command ids 1300 to 1302, each looked up in the depot's
 * ResourceIDMap. Ids without an entry are logged and skipped, so the menu may hold fewer than
 * three items.
 */
public class CameraHDRResourceData extends MenuResourceBase {
    private static final String TAG = "CameraHDRResourceData";
    private ArrayList<Integer> mCommandIdList = new ArrayList<Integer>();
    private OCR mActivityContext;
    
    public CameraHDRResourceData(OCR activityContext) {
        super(12, R.string.Title_HDR);
        
        mActivityContext = activityContext;
        
        initCommandIdList();
        
        for (Integer commandId : mCommandIdList) {
            ResourceIDMap.ResourceIDSet idSet =
                    mActivityContext.getMenuResourceDepot().mResourceIDMap.get(commandId);
            if (idSet == null) {
                Log.e(TAG, "Cannot find resource ID");
                continue;
            }
            
            // Six values fill indexes 0 to 5 with 0 as the abbreviated title. getAbbTitleId
            // therefore falls back to the title, and getContentDescriptionId returns 0.
            MenuResourceBundle bundle = new MenuResourceBundle(idSet.mNormal, idSet.mPress, idSet.mDim, commandId,
                    idSet.mTitle, 0);
            mMenuResource.add(bundle);
        }
    }
    
    private void initCommandIdList() {
        mCommandIdList.add(1300);
        mCommandIdList.add(1301);
        mCommandIdList.add(1302);
    }
    
    @Override
    public void cleanUpResources() {
        // Clears both lists but keeps the stored activity reference.
        mMenuResource.clear();
        mCommandIdList.clear();
    }
}
