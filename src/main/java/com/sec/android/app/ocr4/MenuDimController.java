/*
 * Tracks which menu buttons are shown dimmed, and saves and later restores the camera settings
 * that a menu change overrides. setButtonDim builds one DimArray of rules per menu id, saves the
 * current setting values into the shared reference-counted mUserSettingValueList, then changes
 * camera settings. updateButtonDimState rebuilds mCurrentDimArray by OR-ing every stored DimArray
 * and marks the views stale. synchronizeDim pushes the result to the registered GLViews, either at
 * once when the engine's request queue is empty or later from onEmptyRequestQueue. Parcel round
 * trips write nothing and hand back the static OCR.mDimController rather than a copy.
 */
package com.sec.android.app.ocr4;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.engine.CeRequestQueue;
import com.sec.android.app.ocr4.util.CallState;
import com.sec.android.app.ocr4.util.StorageUtils;
import com.sec.android.app.ocr4.widget.gl.Item;
import com.sec.android.glview.GLView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class MenuDimController implements CeRequestQueue.EmptyRequestQueueObserver, Parcelable {

    private static final String TAG = "MenuDimController";
    
    /**
     * Each key is an index into the boolean arrays below, so NUM_OF_DIM_BUTTONS must stay above
     * the largest key (DIC_LANG_SETTING is 45, the size is 47). Keys are not contiguous, so
     * several slots are never used.
     */
    public final static int  
    // Dim keys
    CAMERA_MODE 				=  0,
 
    SHUTTER 					=  1,		// Take Picture
    CAMERA_ANTI_SHAKE 			=  5, 

    HDR 						=  4, 
    SHOOTING_MODE				=  3, 
    BRIGHTNESS 					=  6, 

    FLASH_MODE 					= 13, 		// Flash
    FOCUS_MODE 					= 14, 		// Auto Focus
    METERING 					= 15,
    ZOOM 						= 11, 		// Zoom Button


    CAMERA_QUALITY 				= 32,
    SMILE_SHOT 					= 12, 		// Smile Shot

    SHUTTER_SOUND 				= 27, 		// Shutter Sound
    
    STORAGE						= 21,		// Storage
    
    REFRESH						= 29,		// Refresh

    VIEWMODE					= 38,		

    SETTINGS                    = 37,       // Setting Menu

    RESET                       = 44,

    DIC_LANG_SETTING            = 45,
    
    NUM_OF_DIM_BUTTONS          = 47    // Raise this when adding keys above.
    ;

    // Properties
    private boolean[] mCurrentDimArray = new boolean[NUM_OF_DIM_BUTTONS];
    /**
     * Keyed by setting id (3 for flash, 11 for metering, and so on), not by dim key, and shared by
     * every DimArray, so one saved value per setting exists however many menus override it.
     */
    private HashMap<Integer, SettingValueReference> mUserSettingValueList = new HashMap<Integer, SettingValueReference>();
    /**
     * At most one DimArray per menu id; an entry stays until that menu calls setButtonDim again or
     * the list is cleared, and its dims stay merged into mCurrentDimArray until then.
     */
    private ConcurrentHashMap<Integer, DimArray> mDimArrayList = new ConcurrentHashMap<Integer, DimArray>();
    /**
     * Views that synchronizeDim updates; Items are matched by command id, other views by their
     * tag.
     */
    private ArrayList<GLView> mButtonList = new ArrayList<GLView>();
    /**
     * Set by the first non-zero scene mode of menu 2, so switching between two scene modes keeps
     * the values captured before the first one.
     */
    private boolean mCheckSceneModeSet = false;
    private int mPreviousFlashValue = 0;
    private int mPreviousMeteringValue = 0;
    /**
     * Dirty flag set by updateButtonDimState and cleared only after synchronizeDim has pushed the
     * states to the views.
     */
    private boolean mIsNeedSynchronizeDim = false;
    private OCR mActivityContext;
    // Construction
    public MenuDimController (OCR activityContext) {
        mActivityContext = activityContext;
    }
    /**
     * Drops views and dim rules only; mCurrentDimArray and the saved setting values are left as
     * they are, unlike resetDim.
     */
    public synchronized void clear() {
        mButtonList.clear();
        mDimArrayList.clear();
    }

    // Functions
    public void getDimArray(boolean[] dimArray) {
        // The target must hold at least NUM_OF_DIM_BUTTONS entries or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(mCurrentDimArray, 0, dimArray, 0, NUM_OF_DIM_BUTTONS);
    }

    public void setDimArray(boolean[] dimArray) {
        System.arraycopy(dimArray, 0, mCurrentDimArray, 0, NUM_OF_DIM_BUTTONS);           
    }

    public synchronized void addButton(GLView button) {
        mButtonList.add(button);
    }
    public synchronized void removeButton(GLView button) {
        mButtonList.remove(button);
    }

    /**
     * Returns -1 for any command id without a case, and -1 never equals a loop index in
     * synchronizeDim, so views with such ids are never dimmed or undimmed there. RESET,
     * BRIGHTNESS, SMILE_SHOT and REFRESH have no command id here.
     */
    public int getkeyFromCommandId(int commandId) {
        int key = -1;
        switch(commandId) {
            case CommandIdMap.MENUID_SHUTTER : key = SHUTTER; break;
            case CommandIdMap.MENUID_FLASHMODE : key = FLASH_MODE; break; 
            case CommandIdMap.MENUID_HDR : key = HDR; break;
            case CommandIdMap.MENUID_CAMERA_ANTISHAKE : key = CAMERA_ANTI_SHAKE; break;
            case CommandIdMap.MENUID_FOCUSMODE : key = FOCUS_MODE; break;
            case CommandIdMap.MENUID_CAMERA_QUALITY : key = CAMERA_QUALITY; break; 
            case CommandIdMap.MENUID_SHUTTERSOUND : key = SHUTTER_SOUND; break;   
            case CommandIdMap.MENUID_EXPOSUREMETER : key = METERING; break;
            case CommandIdMap.MENUID_STORAGE : key = STORAGE; break; 
            case CommandIdMap.MENUID_ZOOM : key = ZOOM; break;
            case CommandIdMap.MENUID_VIEWMODE : key = VIEWMODE; break;
            case CommandIdMap.MENUID_DIC_LANG_SETTING : key = DIC_LANG_SETTING; break;
            case CommandIdMap.MENUID_SHOOTINGMODE : key = SHOOTING_MODE; break;
            case CommandIdMap.MENUID_CAMERA_MODE : key = CAMERA_MODE; break;
            case CommandIdMap.MENUID_MORE_SETTING : key = SETTINGS; break;
        }
        return key;
    }

    /**
     * Discards rules and saved values without restoring any setting, then undims every key; it
     * does not set mIsNeedSynchronizeDim, so views keep their old look until the next
     * updateButtonDimState.
     */
    public void resetDim() {
        mDimArrayList.clear();
        mUserSettingValueList.clear();
        for (int i=0; i < NUM_OF_DIM_BUTTONS; i++)
            setDim(i, false);
    }
    
    /**
     * Out-of-range keys, including the -1 from getkeyFromCommandId, are ignored.
     */
    public synchronized void setDim(int key, boolean dimmed) {
        if ( (key > -1) && (key < mCurrentDimArray.length) )
            mCurrentDimArray[key] = dimmed;
    }

    public synchronized boolean getDim(int key) {
        if ( (key > -1) && (key < mCurrentDimArray.length) )
            return mCurrentDimArray[key];
        else
            return false;
    }

    /**
     * Unrecorded User Setting values by Individual Menu(DimArrayList) must be released at the right time.<br/>
     * Call this function when camera stops somehow and starts again. 
     */
    public void restoreUserSettingValues() {
        // Each DimArray restores with optionalOnly true, so flash and metering come back from the
        // shared list even if that menu did not mark them, and zoom is skipped. The list is then
        // emptied.
        Iterator<DimArray> itor = mDimArrayList.values().iterator();
        while (itor.hasNext())
        {
            itor.next().restoreUserSettingValues(true);
        }
        mDimArrayList.clear();
    }

    /**
     * Read-only lookup by setting id: it does not touch the reference count, and returns -1 when
     * nothing is saved.
     */
    public int getSavedUserSettingValues(int menuId) {
        int ret = -1;
        SettingValueReference dimReference = mUserSettingValueList.get(menuId);
        if (dimReference!=null)
            ret = dimReference.getSettingsValue();
        return ret;
    }

    /**
     * For every key it scans every view and calls setDim only where the view's mapped key matches
     * and the state differs, so unchanged views are not touched.
     */
    public synchronized void synchronizeDim() {
        if(mIsNeedSynchronizeDim)
        {
            for ( int i = 0; i < NUM_OF_DIM_BUTTONS; i++ )
            {
                for( GLView view : mButtonList )
                {
                    if ( view instanceof Item )
                    {
                        if ( (getkeyFromCommandId(((Item)view).getCommandId()) == i) && mCurrentDimArray[i] != view.isDim() )
                            view.setDim(mCurrentDimArray[i]);
                    }
                    else
                    {
                        if ( (getkeyFromCommandId(view.getTag()) == i) && mCurrentDimArray[i] != view.isDim() )
                            view.setDim(mCurrentDimArray[i]);
                    }
                }
            }
            mIsNeedSynchronizeDim = false;            
        }
    }

    /**
     * An earlier DimArray for the same menu is restored first with optionalOnly false and removed,
     * so the new saveSettingMulti calls capture the restored values, not the ones that menu had
     * forced. When getCameraSettings returns null, nothing happens and the dim state is not
     * rebuilt.
     */
    public synchronized void setButtonDim(int menuid, int modeid) {
        Log.v(TAG, "setButtonDim : menuid=" + menuid + " modeid=" + modeid);
        CameraSettings cs = mActivityContext.getCameraSettings();            
        if ( cs != null )
        {
            DimArray olddimArray = mDimArrayList.get(menuid);
            if (olddimArray!=null)
            {
                olddimArray.restoreUserSettingValues(false);
                mDimArrayList.remove(olddimArray.getMenuId());
            }
            
            DimArray dimArray = new DimArray(menuid);
            switch(menuid)
            {                    
            // Modes 0 to 4 of menu 1 only force focus mode 1. No key is dimmed or saved, so the
            // empty DimArray stored below restores nothing.
            case 1:
                switch(modeid)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    cs.setCameraFocusMode(1);
                    break;
                default:
                    break;
                }
                break;    
            // Menu 2 is the scene-mode menu: any non-zero mode forces anti-shake off, and mode 0
            // brings back the flash and metering captured on entry.
            case 2:
                if (modeid != 0)
                {
                    // Remember the values to bring back when the scene mode is turned off
                    if (!mCheckSceneModeSet)
                    {
                        mCheckSceneModeSet = true;
                        mPreviousFlashValue = cs.getFlashMode();
                        mPreviousMeteringValue = cs.getCameraExposureMeter();
                    }
                    switch(modeid)
                    {
                    case 1:
                    case 2:
                        // Dimming and saving happen before setSettingDefault and setFlashMode(0),
                        // so the saved values are the user's ones from before the scene mode
                        // changed them.
                        dimArray.setDimMulti(SHOOTING_MODE, FLASH_MODE, METERING, FOCUS_MODE, CAMERA_ANTI_SHAKE);
                        dimArray.saveSettingMulti(SHOOTING_MODE, FLASH_MODE, METERING, FOCUS_MODE, CAMERA_ANTI_SHAKE);
                        setSettingDefault(METERING, FOCUS_MODE);
                        cs.setFlashMode(0);
                        break;
                    default:
                        break;
                    }
                    cs.setCameraAntiShake(0);
                }
                else if (mCheckSceneModeSet)
                {
                    cs.setFlashMode(mPreviousFlashValue);
                    cs.setCameraExposureMeter(mPreviousMeteringValue);
                    mCheckSceneModeSet = false;
                }
                break;
            case 22:
                // The storage menu is dimmed only while isStorageMounted is false; otherwise the
                // stored DimArray is empty.
                if (!StorageUtils.isStorageMounted())
                {
                    dimArray.setDimMulti(STORAGE);
                    dimArray.saveSettingMulti(STORAGE);
                }
                break;
            case 300: 
                // With mode 1, flash is dimmed and its value saved, and the engine is told 0
                // instead of the current flash mode; any other mode passes cs.getFlashMode()
                // through.
                if (modeid==1)
                {
                    dimArray.setDimMulti(FLASH_MODE);
                    dimArray.saveSettingMulti(FLASH_MODE);
                    mActivityContext.getEngine().onCameraSettingsChanged(3, 0);
                }
                else
                {
                    mActivityContext.getEngine().onCameraSettingsChanged(3, cs.getFlashMode());
                }
                break;            	
            case 310:
                if (modeid==1)
                {
                    // When the camera may not run during the call and no RMS connection is
                    // present, shutter, shooting mode, camera mode and settings are dimmed too. Of
                    // the saved keys, only SHUTTER_SOUND and SHOOTING_MODE store anything, because
                    // saveSettingMulti ignores SHUTTER and CAMERA_MODE.
                    if ( !CallState.isCameraEnabledDuringCall( cs.getForcedShutterSound()==1 ) &&
                            !CallState.isRmsConnected(mActivityContext) )
                    {
                        dimArray.setDimMulti(SHUTTER_SOUND, SHUTTER, SHOOTING_MODE, CAMERA_MODE, SETTINGS);
                        dimArray.saveSettingMulti(SHUTTER_SOUND, SHUTTER, SHOOTING_MODE, CAMERA_MODE);
                    }
                    else
                    {
                        dimArray.setDimMulti(SHUTTER_SOUND);
                        dimArray.saveSettingMulti(SHUTTER_SOUND);
                    }
                    cs.setCameraShutterSound(0);
                }
                break;
            case 12: // Smile Shot
                // Mode 2 saves the user's metering value, then forces exposure meter 2 and locks
                // the menu.
                if (modeid==2)
                {
                    dimArray.setDimMulti(METERING);
                    dimArray.saveSettingMulti(METERING);
                    cs.setCameraExposureMeter(2);
                }
                break;
            default:
                break;
            } // end of switch(menuid)
            // Stored even when empty, so the next setButtonDim for this menu finds it and runs its
            // restore.
            mDimArrayList.put(menuid, dimArray);
            updateButtonDimState();
        } // end of if ( cs != null )
    }
    
    /**
     * Rebuilds the dim state from scratch rather than editing it. For example, if menus 2 and 300
     * both dim FLASH_MODE, flash stays dimmed until both DimArrays are replaced. The method is not
     * synchronized, but setDim and synchronizeDim are.
     */
    public void updateButtonDimState()
    {
        for ( int i = 0; i < NUM_OF_DIM_BUTTONS; i++ )
            setDim( i, false );
        
        Iterator<DimArray> iter = mDimArrayList.values().iterator();            
        while( iter.hasNext() )
        {
            merge( iter.next().getArray() );
        }
        
        // Marked stale first, so a deferred onEmptyRequestQueue still pushes these states when the
        // queue is busy now.
        mIsNeedSynchronizeDim = true;
        
        // Apply right away only when no engine requests are pending; otherwise onEmptyRequestQueue() does it
        if ( (mActivityContext.getEngine()!=null) && (mActivityContext.getEngine().getRequestQueue()!=null) && (mActivityContext.getEngine().getRequestQueue().getSize() <= 0) )
        {
            synchronizeDim();
        }
    } 
    
    /**
     * Logical OR; a key dimmed by any menu stays dimmed, and array must hold at least
     * NUM_OF_DIM_BUTTONS entries.
     */
    private void merge( boolean[] array )
    {
        for ( int i = 0; i < NUM_OF_DIM_BUTTONS; i++ )
            mCurrentDimArray[i] |= array[i];
    }

    /**
     * Forces the listed keys to fixed defaults; CAMERA_MODE, CAMERA_ANTI_SHAKE, BRIGHTNESS and
     * keys without a case are no-ops. Shutter sound defaults to 1 and focus to the camera's own
     * default.
     */
    public void setSettingDefault(int... keys) {
        CameraSettings cs = mActivityContext.getCameraSettings();
        if (cs!=null)
        {
            for (int key : keys) {                
                switch(key) {
                case CAMERA_MODE    :   break; // Not Used
                case SHOOTING_MODE  :   cs.setShootingMode(0); break;
                case HDR            :   cs.setCameraHDR(0);  break;
                case CAMERA_ANTI_SHAKE: break; // Not Used
                case BRIGHTNESS     :   break;
                case ZOOM           :   cs.setZoomValue(0); break;
                case FLASH_MODE     :   cs.setFlashMode(0);break;
                case FOCUS_MODE     :   cs.setCameraFocusMode(cs.getDefaultCameraFocusMode());break;
                case METERING       :   cs.setCameraExposureMeter(0);break;
                case CAMERA_QUALITY :   cs.setCameraQuality(0); break;
                case SHUTTER_SOUND  :   cs.setCameraShutterSound(1);break;
                case STORAGE        :   cs.setStorage(0);break;
                case VIEWMODE       :   cs.setViewMode(0);break;
                default: break;
                }
            }
        }
    }
    
    /**
     * Called when the engine's request queue drains, to apply dim changes deferred by
     * updateButtonDimState; synchronizeDim does nothing unless the flag is set.
     */
    @Override
    public void onEmptyRequestQueue() {
        synchronizeDim();
    }
    
    // Parcelable support
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Nothing is written to the parcel, so unparcelling returns the shared static instance held by
     * OCR instead of rebuilding state.
     */
    public static final Parcelable.Creator<MenuDimController> CREATOR = 
            new Parcelable.Creator<MenuDimController>()
            {
                @Override
                public MenuDimController createFromParcel(Parcel input) {
                    return OCR.mDimController;
                }             
        
                @Override
                public MenuDimController[] newArray(int size) {
                  return new MenuDimController[size];
                }
            };    
    
    /**
     * Menu-based Setting Value Restoration related classes :
     * Menu(Item) will change its appearance(Dim) by impact of dim rules only.<br/>
     * Its own Visibility is not affected by the rule; is for opening next view.<br/>
     * <ul>
     * <li>Class DimArray
     *   <ul><li>Individual Menu will have its own DimArray object which handles dim rules and backup needed user setting values</li>
     *       <li>backup restoration should only happen on menu that made change on the setting</li></ul>
     * <li>Class SettingValueReference
     *  <ul><li>All the data applies to Menu(Item)'s dim rule is managed by DimArrayList object.</li>
     *      <li>Also, the Reference Count of Unique User Setting Value is maintained by SettingValueReference objects.
     *      SettingValueReference object will be deleted when its reference count reaches 0.</li></ul>
     * </ul>
     * 
     * User Setting Value Reference for Dim rules is set according to order of DimArray object creation time.<br/>
     * */
    private class DimArray
    {
        /**
         * Keys this menu dims; merged by updateButtonDimState.
         */
        private boolean[] mDimArray = new boolean[MenuDimController.NUM_OF_DIM_BUTTONS];
        /**
         * Keys whose settings this menu overrode; restoreUserSettingValues restores only these,
         * apart from the flash and metering case with optionalOnly.
         */
        private boolean[] mChangeArray = new boolean[MenuDimController.NUM_OF_DIM_BUTTONS];
        private final int mMenuId;
        
        public DimArray(int menuId) {
            mMenuId = menuId;
            
            // Java already zero-fills new boolean arrays, so this loop only restates the false
            // defaults.
            for (int i=0; i<MenuDimController.NUM_OF_DIM_BUTTONS; i++) {
                mDimArray[i] = false;
                mChangeArray[i] = false;
            }
        }
        public int getMenuId() { return mMenuId; }
        public boolean[] getArray() { return mDimArray; }
        
        /**
         * The first save of a setting id stores its value with count 0, and later saves only raise
         * the count and keep the first value. For example, if menu 2 and then menu 300 save flash
         * (id 3), the stored value is menu 2's capture with count 1. Returns true only when a new
         * entry was made.
         */
        public boolean saveSetting(int menuid, int value) {
            boolean createNewReference = false;
            SettingValueReference dimReference = mUserSettingValueList.get(menuid);
            if (dimReference==null) {
                mUserSettingValueList.put(menuid, new SettingValueReference(value));
                createNewReference = true;
            }
            else {
                dimReference.increaseReferenceCount();
                createNewReference = false;
            }
            return createNewReference;
        }
        
        /**
         * Only ever sets true; no call here clears a change mark.
         */
        public void setChangedOnly(int key, boolean dim) {
            if (key>=0 && key<MenuDimController.NUM_OF_DIM_BUTTONS) {
                if (dim)
                    mChangeArray[key] = dim;
            }
        }
        
        /**
         * Like setChangedOnly, false is ignored, and true marks the key both dimmed and changed.
         */
        public void set(int key, boolean dim) {
            if (key>=0 && key<MenuDimController.NUM_OF_DIM_BUTTONS) {
                if (dim)
                    mDimArray[key] = mChangeArray[key] = dim;
            }
        }
        
        /**
         * Menu-based Setting Value Restoration related. Save User Menu Setting-based Reference Counting...
         * */
        public void saveSettingMulti(int... keys) {
            // A null CameraSettings or an out-of-range key breaks the loop, so the keys after it
            // are not saved either.
            for (int key : keys) {
                CameraSettings cs = mActivityContext.getCameraSettings();
                if (cs==null || key<0 || key>=MenuDimController.NUM_OF_DIM_BUTTONS)
                    break;
                
                // Maps dim keys to setting ids; restoreUserSettingValues must read back the same
                // ids.
                switch(key) {
                case CAMERA_MODE        : break; // Not Used
                case SHOOTING_MODE      : saveSetting(1, cs.getShootingMode()); break;
                case HDR                : saveSetting(12, cs.getCameraHDR()); break;
                case CAMERA_ANTI_SHAKE  : saveSetting(13, cs.getCameraAntiShake()); break; 
                case BRIGHTNESS         : break;
                case FLASH_MODE         : saveSetting(3, cs.getFlashMode()); break;
                case FOCUS_MODE         : saveSetting(5, cs.getCameraFocusMode());break;
                case METERING           : saveSetting(11, cs.getCameraExposureMeter()); break;
                case ZOOM               : saveSetting(18, cs.getZoomValue()); break;
                case CAMERA_QUALITY     : saveSetting(16, cs.getCameraQuality()); break;
                case SMILE_SHOT         : break;
                 
                case SHUTTER_SOUND      : saveSetting(21, cs.getCameraShutterSound()); break; 
                case STORAGE : saveSetting(22, cs.getStorage()); break;
                case VIEWMODE : saveSetting(312, cs.getViewMode()); break;
                default: break;
                }
            }
        }
        
        /**
         * Dim function call for Dim class
         * */
        public void setDimMulti(int... keys) {
            for (int key : keys) {
                set(key, true);
            }
        }

        /**
         * Menu-based Setting Value Restoration related. Get Saved Setting Values from User Menu Value Reference...
         * */
        public int getSavedSettingValue(int menuid) {
            // Releases one reference: while the count is above 0 it only decrements and returns
            // -1, and at 0 it returns the value and removes the entry. For example, with flash
            // saved twice (count 1), the first restorer gets -1 and leaves flash as it is, and the
            // second gets the original value.
            int ret = -1;
            SettingValueReference dimReference = mUserSettingValueList.get(menuid);
            if (dimReference!=null) {
                if (dimReference.getReferenceCount()==0) {
                    ret = dimReference.getSettingsValue();
                    mUserSettingValueList.remove(menuid);
                }
                else
                    dimReference.decreaseReferenceCount();
            }
            return ret;
        }
        
        /**
         * Menu-based Setting Value Restoration related. Restore the backup Setting values from menu-based User Setting Value Reference...
         * */
        public void restoreUserSettingValues(boolean optionalOnly) {
            // When optionalOnly is true, flash (id 3) and metering (id 11) are looked up for every
            // DimArray, whether or not this menu changed them, while flash and zoom are skipped in
            // the switch below. -1 from getSavedSettingValue always means "leave the setting
            // alone".
            int value = -1;
            CameraSettings cs = mActivityContext.getCameraSettings();
            for (int i/*key*/=0; i/*key*/<MenuDimController.NUM_OF_DIM_BUTTONS; i/*key*/++) {
                boolean checkOptionalSettings = optionalOnly && (i == FLASH_MODE);
                if (checkOptionalSettings) {
                    value = getSavedSettingValue(3);
                    if (value!=-1)
                        cs.setFlashMode(value);
                }
                checkOptionalSettings = optionalOnly && (i == METERING);
                if (checkOptionalSettings) {
                    value = getSavedSettingValue(11);
                    if (value!=-1)
                        cs.setCameraExposureMeter(value);
                }
                
                if (mChangeArray[i/*key*/]) {
                    switch(i/*key*/) {
                    case CAMERA_MODE        : break; // Not Used
                    case SHOOTING_MODE      : 
                        value = getSavedSettingValue(1);
                        if (value!=-1)
                            cs.setShootingMode(value, optionalOnly);
                        break;
                        
                    case HDR                : 
                        value = getSavedSettingValue(12); 
                        if (value!=-1)
                            cs.setCameraHDR(value);
                        break;
                        
                    case CAMERA_ANTI_SHAKE  : 
                        value = getSavedSettingValue(13); 
                        if (value!=-1)
                            cs.setCameraAntiShake(value);
                        break;
                        
                    case BRIGHTNESS         : break;
                    case FLASH_MODE         : 
                        if (!optionalOnly) {
                            value = getSavedSettingValue(3);
                            if (value!=-1)
                                cs.setFlashMode(value);
                        }
                        break;
                        
                    case FOCUS_MODE         : 
                        value = getSavedSettingValue(5);
                        // The extra true argument goes only to the focus setter.
                        if (value!=-1)
                            cs.setCameraFocusMode(value, true);
                        break;
                        
                    case METERING           : 
                        value = getSavedSettingValue(11); 
                        if (value!=-1)
                            cs.setCameraExposureMeter(value);
                        break;
                        
                    case ZOOM               : 
                        if (!optionalOnly) {
                            value = getSavedSettingValue(18);
                            if (value!=-1)
                                cs.setZoomValue(value);
                        }
                        break;
                        
                    case CAMERA_QUALITY     : 
                        value = getSavedSettingValue(16);
                        if (value!=-1)
                            cs.setCameraQuality(value);
                        break;
                        
                    case SMILE_SHOT         : break;
                     
                    case SHUTTER_SOUND      : 
                        value = getSavedSettingValue(21); 
                        if (value!=-1)
                            cs.setCameraShutterSound(value);
                        break; 
                        
                    case STORAGE : 
                        value = getSavedSettingValue(22); 
                        if (value!=-1)
                            cs.setStorage(value);
                        break;
                        
                    case VIEWMODE : 
                        value = getSavedSettingValue(312); 
                        if (value!=-1)
                            cs.setViewMode(value);
                        break;

                    default: break;
                    }
                } // end of if (mChangeArray[i/*key*/])
            } // end of for loop
        } // end of method
    } // end of class DimArray
    
    /**
     * Holds one saved setting value plus the number of extra saves beyond the first; the value
     * never changes, and the count never drops below 0.
     */
    private static class SettingValueReference
    {
        private final int mSettingValue;
        private int mReferenceCount = 0;
        
        public SettingValueReference(int settingsValue) {
            mSettingValue = settingsValue;
        }
        public int getSettingsValue()    { return mSettingValue; }
        public int getReferenceCount() { return mReferenceCount; }
        public void increaseReferenceCount() {
            mReferenceCount++; 
            Log.v("MenuDimController", "increaseReferenceCount: mReferenceCount="+mReferenceCount); 
        }
        public void decreaseReferenceCount() { 
            if (mReferenceCount>0)
                mReferenceCount--; 
            Log.v("MenuDimController", "decreaseReferenceCount: mReferenceCount="+mReferenceCount); 
        }
    }
}
