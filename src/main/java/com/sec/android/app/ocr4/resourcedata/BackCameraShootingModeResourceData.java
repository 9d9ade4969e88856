/*
 * Builds the back camera's shooting-mode menu from a comma-separated order string, turning each
 * entry into a ModeMenuResourceBundle whose icons and title come from the depot's ResourceIDMap.
 * The constructor loads the stored order and hands it to resetOrder. getOrderString writes the
 * current list back in the same format, and saveOrder passes that string to the camera settings.
 * cleanUpResources saves first and only then drops the activity reference, because saveOrder does
 * nothing once that reference is null.
 */
package com.sec.android.app.ocr4.resourcedata;

import android.util.Log;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.plugin.PlugInShootingModesStorage;
import com.sec.android.app.ocr4.util.Util;

public class BackCameraShootingModeResourceData extends MenuResourceBase {
    private static final String TAG = BackCameraShootingModeResourceData.class.getSimpleName();
    
    /**
     * Held for the whole rebuild in resetOrder; getOrderString walks the same list without taking
     * it.
     */
    private final Object mLock = new Object();

    /**
     * Declared again here, so resetOrder and saveOrder test this field, not the one the base
     * constructor fills. It stays null when the constructor returns early, and the menu is then
     * left empty.
     */
    private OCR mActivityContext;
    
    public BackCameraShootingModeResourceData(OCR context) {
        super(context, 1, R.string.Title_ShootingMode);
        
        if (context == null || context.getMenuResourceDepot() == null) {
            return;
        }
        mActivityContext = context;
        resetOrder(PlugInShootingModesStorage.getInstance().getBackCameraShootingModeOrder(context));
    }
    
    /**
     * Clears and rebuilds the list. For example "301:0,305:1,302:4" with TalkBack off yields two
     * items: 301 with id 0 and 302 with id 4. A non-numeric command or id makes Integer.valueOf
     * throw NumberFormatException out of this method.
     */
    public void resetOrder(String order) {
        synchronized (mLock) {
            mMenuResource.clear();
            
            // Items are "commandId[:id[:name]]", separated by commas
            String[] itemList = order.split(",");
            for (String item : itemList) {
                String[] value = item.split(":");
                // An item without an id field keeps id 0.
                int id = 0;
                
                // ":" splits to an empty array and "" to a single empty string, so both are logged
                // and skipped here.
                if (value.length == 0 || value.length > 3 || value[0] == null || value[0].isEmpty()) {
                    Log.e(TAG, "Obtained invalid string " + item);
                    continue;
                }
                
                if (value.length == 2) {
                    id = Integer.valueOf(value[1]);
                } else if (value.length == 3) {
                    id = Integer.valueOf(value[1]);
                    
                    String packageName = value[2];
                }
                
                int commandId = Integer.valueOf(value[0]);
                
                if (mActivityContext != null) {
                    ResourceIDMap.ResourceIDSet idSet =
                            mActivityContext.getMenuResourceDepot().mResourceIDMap.get(commandId);
                    
                    // Colour-pattern mode (305) is listed only while TalkBack is on, and
                    // dictionary mode (304) only when the feature flag allows it.
                    if (commandId == 305 && !Util.isTalkBackEnabled(mActivityContext)) {
                        continue;
                    }
                    
                    if (commandId == 304 && !Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
                        continue;
                    }
                    
                    ModeMenuResourceBundle bundle = new ModeMenuResourceBundle(idSet.mNormal, idSet.mPress, idSet.mDim, commandId,
                            idSet.mTitle, 0);
                    bundle.setId(id);
                    
                    mMenuResource.add(bundle);
                }
            }
        }
    }
    
    /**
     * Each item becomes "command:id" or "command:id:name" followed by a comma, so two items give
     * "301:0,302:4,". String.split drops the trailing empty piece, so resetOrder reads this result
     * back without a bad entry.
     */
    public String getOrderString() {
        StringBuilder order = new StringBuilder();
        
        for (MenuResourceBundle data : mMenuResource) {
            // The cast needs every bundle in the list to be a ModeMenuResourceBundle, which holds
            // for the items that resetOrder and addExternalMode add.
            appendItemString(order, (ModeMenuResourceBundle) data);
            order.append(',');
        }
        
        return order.toString();
    }
    
    public void saveOrder() {
        if (mActivityContext != null) {
            mActivityContext.getCameraSettings().setBackCameraShootingModeOrder(getOrderString());
        }
    }

    @Override
    public void cleanUpResources() {
        // Must run before the reference is cleared; in the other order the current order would not
        // be stored.
        saveOrder();
        mActivityContext = null;
        super.cleanUpResources();
    }
    
    /**
     * Adds a plug-in mode for any camera type except FRONT, with no dim icon or title resource.
     * The package, activity name, order and description travel on the bundle instead.
     */
    private void addExternalMode(int commandId, PlugInShootingModesStorage.PlugInShootingMode mode) {
        if (mode != null && PlugInShootingModesStorage.CameraTypes.FRONT != mode.cameraType) {
            ModeMenuResourceBundle bundle = new ModeMenuResourceBundle(mode.iconId, mode.pressedIconId, 0,
                    commandId, 0, 0);
            bundle.setPackage(mode.packageName);
            bundle.setName(mode.activityName);
            bundle.setOrder(mode.order);
            bundle.setDescription(mode.modeDesc);
            bundle.setId(mode.id);
            mMenuResource.add(bundle);
        }
    }
    
    /**
     * The name is written only when set, matching the optional third field that resetOrder
     * accepts.
     */
    public static void appendItemString(StringBuilder order, ModeMenuResourceBundle data) {
        order.append(data.getCommandId());
        order.append(':').append(data.getId());
        if (data.getName() != null) {
            order.append(':').append(data.getName());
        }
    }
}
