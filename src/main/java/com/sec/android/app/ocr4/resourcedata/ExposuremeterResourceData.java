package com.sec.android.app.ocr4.resourcedata;

import android.util.Log;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;

import java.util.ArrayList;

/**
 * Builds the metering option menu from command ids 1200, 1202 and 1201, looked up in the depot's
 * ResourceIDMap. Bundles are added in that order, so by the map's titles the menu reads
 * center-weighted, matrix, spot.
 */
public class ExposuremeterResourceData extends MenuResourceBase {
    private static final String TAG = "ExposuremeterResourceData";
    private ArrayList<Integer> mCommandIdList = new ArrayList<Integer>();
    private OCR mActivityContext;
    
    public ExposuremeterResourceData(OCR activityContext) {
        super(11, R.string.Title_Metering);

        mActivityContext = activityContext;
        
        initCommandIdList();
        
        for (Integer commandId : mCommandIdList) {
            ResourceIDMap.ResourceIDSet idSet =
                    mActivityContext.getMenuResourceDepot().mResourceIDMap.get(commandId);
            
            if (idSet == null) {
                Log.e(TAG, "Cannot find resource ID");
                continue;
            }
            
            // Eight values are passed: the abbreviated title and content description are 0, and
            // index 7 carries the list icon, which only getItem(7) reads. With an abbreviated
            // title of 0, getAbbTitleId returns the title.
            MenuResourceBundle bundle = new MenuResourceBundle(idSet.mNormal, idSet.mPress, idSet.mDim, commandId,
                    idSet.mTitle, 0, 0, idSet.mListNormal);
            mMenuResource.add(bundle);
        }
    }
    
    private void initCommandIdList() {
        mCommandIdList.add(1200);
        mCommandIdList.add(1202);
        mCommandIdList.add(1201);
    }
    
    @Override
    public void cleanUpResources() {
        mMenuResource.clear();
        mCommandIdList.clear();
    }
}
