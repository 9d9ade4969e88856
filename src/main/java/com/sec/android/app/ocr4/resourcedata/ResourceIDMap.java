/*
 * Maps command ids to ResourceIDSet records of icon, title and related resource ids, all
 * registered in the constructor, for the menu classes to look up by command id. Several titles
 * depend on the default locale's language as read at construction, so a later locale change does
 * not alter an existing map. Lookups of unregistered ids return null; the menu builders other than
 * the shooting-mode list log these and skip them.
 */
package com.sec.android.app.ocr4.resourcedata;

import com.sec.android.app.ocr4.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ResourceIDMap {
    /**
     * Keyed by command id; a later put with the same key replaces the earlier set.
     */
    protected HashMap<Integer, ResourceIDSet> mResourceIDs = new HashMap<Integer, ResourceIDSet>();
    
    public ResourceIDMap() {
        super();
        
        // Four-argument sets carry only icons and a title, so their abbreviated title, content
        // description and list icon stay 0.
        mResourceIDs.put(99, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.null_string));
        
        mResourceIDs.put(36, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.switch_camera_title));

        // 3 is also the id that FlashModeResourceData passes to its base class. The quick menu
        // drops this item while the torch status is 1.
        mResourceIDs.put(3, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_Flash, R.string.Abb_Title_Flash, 0));

        mResourceIDs.put(1, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_ShootingMode));

        mResourceIDs.put(27, new ResourceIDSet(R.drawable.ocr_ic_quick_menu_ic_more, 0, 0,
                R.string.settings));

        // Six-argument entries set an abbreviated title, which the quick menu copies into index 5
        // of its bundles; here it equals the title.
        mResourceIDs.put(2, new ResourceIDSet(R.drawable.ocr_ic_capture_gallery, 0, 0,
                R.string.Title_Load_image, R.string.Title_Load_image, 0));

        // Shown in the quick menu only when the dictionary feature flag is on.
        mResourceIDs.put(24, new ResourceIDSet(R.drawable.ocr_ic_capture_dictionary, 0, 0,
                R.string.Title_DicLanguageSetting, R.string.Title_DicLanguageSetting, 0));

        mResourceIDs.put(5, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_FocusMode));

        // 11 and 12 match the ids that the metering and HDR menus pass to their base class.
        mResourceIDs.put(11, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_Metering, R.string.Abb_Title_Metering, 0));

        mResourceIDs.put(12, new ResourceIDSet(R.drawable.default_icon, 0, 0, R.string.Title_HDR,
                R.string.Abb_Title_HDR, 0));

        mResourceIDs.put(13, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_AntiShake));

        mResourceIDs.put(16, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_ImageQuality));

        mResourceIDs.put(21, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_ShutterSound, R.string.Abb_Title_ShutterSound, 0));

        mResourceIDs.put(22, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_Storage, R.string.Abb_Title_Storage, 0));

        // 120 is the quick menu's settings item.
        mResourceIDs.put(120, new ResourceIDSet(R.drawable.ocr_ic_quick_menu_ic_setting, 0, 0,
                R.string.Title_More_Settings, R.string.Abb_Title_More_Settings, 0));

        mResourceIDs.put(72, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_Volume_Key_As));
        
        // Shooting-mode entries 301 to 305 carry a pressed icon, which the shooting-mode list
        // passes as the bundle's second value.
        mResourceIDs.put(301, new ResourceIDSet(R.drawable.ocr_reader_mode_ic_document,
                R.drawable.ocr_reader_mode_ic_document_selected, 0, R.string.SM_DOC));

        mResourceIDs.put(302, new ResourceIDSet(R.drawable.ocr_reader_mode_ic_code,
                R.drawable.ocr_reader_mode_ic_code_selected, 0, R.string.SM_QRCODE));

        mResourceIDs.put(303, new ResourceIDSet(R.drawable.ocr_reader_mode_ic_text,
                R.drawable.ocr_reader_mode_ic_text_selected, 0, R.string.SM_TEXT));

        // 305 and 304 are always registered; the shooting-mode list decides whether to show them.
        mResourceIDs.put(305, new ResourceIDSet(R.drawable.ocr_reader_mode_ic_colour_pattern,
                R.drawable.ocr_reader_mode_ic_colour_pattern_selected, 0, R.string.SM_COLORPATTERN));

        mResourceIDs.put(304, new ResourceIDSet(R.drawable.ocr_reader_mode_ic_dictionary,
                R.drawable.ocr_reader_mode_ic_dictionary_selected, 0, R.string.SM_DICTIONARY));
        
        mResourceIDs.put(23, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.Title_Viewmode, R.string.Title_Viewmode, 0));
        
        mResourceIDs.put(200, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.null_string));
        
        // Flash mode
        if (Locale.getDefault().getLanguage().equals("ko")) {
            // The language is read once, here. Korean gets the BUTTON_ titles for flash off and
            // on, and every other language gets the OPTION_ titles.
            mResourceIDs.put(600, new ResourceIDSet(R.drawable.ocr_ic_capture_light_off, 0, 0, R.string.BUTTON_OFF));
            mResourceIDs.put(601, new ResourceIDSet(R.drawable.ocr_ic_capture_light_on, 0, 0, R.string.BUTTON_ON));
        } else {
            mResourceIDs.put(600, new ResourceIDSet(R.drawable.ocr_ic_capture_light_off, 0, 0, R.string.OPTION_OFF));
            mResourceIDs.put(601, new ResourceIDSet(R.drawable.ocr_ic_capture_light_on, 0, 0, R.string.OPTION_ON));
        }

        mResourceIDs.put(700, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.OPTION_OFF));
        mResourceIDs.put(701, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.F_AUTOFOCUS));
        
        // Exposure metering mode
        if (Locale.getDefault().getLanguage().equals("en")) {
            // Each branch registers 1200 to 1202 with the seven-argument constructor, leaving the
            // abbreviated title, content description and list icon at 0. The metering menu copies
            // that list icon into index 7 of its bundles.
            mResourceIDs.put(1200, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                    R.string.M_CENTER_WEIGHTED, 0, 0, 0));
            mResourceIDs.put(1201, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                    R.string.M_SPOT, 0, 0, 0));
            mResourceIDs.put(1202, new ResourceIDSet(R.drawable.default_icon, 0, 0, R.string.M_MATRIX,
                    0, 0, 0));
        } else if (Locale.getDefault().getLanguage().equals("ko")) {
            mResourceIDs.put(1200, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                    R.string.M_CENTER_WEIGHTED, 0, 0, 0));
            mResourceIDs.put(1201, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                    R.string.M_SPOT, 0, 0, 0));
            mResourceIDs.put(1202, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                    R.string.M_MATRIX, 0, 0, 0));
        } else {
            mResourceIDs.put(1200, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                    R.string.M_CENTER_WEIGHTED, 0, 0, 0));
            mResourceIDs.put(1201, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                    R.string.M_SPOT, 0, 0, 0));
            mResourceIDs.put(1202, new ResourceIDSet(R.drawable.default_icon, 0, 0, R.string.M_MATRIX,
                    0, 0, 0));
        }

        // 1400/1401, 2100/2101 and 3800/3801 are off/on pairs. 3200 and 3201 both use
        // R.string.null_string, as do 99 and 200.
        mResourceIDs.put(1400, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.OPTION_OFF));
        mResourceIDs.put(1401, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.OPTION_ON));
        
        // The five-argument form sets the content description, not the abbreviated title. These
        // entries set only the title.
        mResourceIDs.put(1600, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.viewmode_fullmview));
        mResourceIDs.put(1601, new ResourceIDSet(R.drawable.default_icon, 0, 0, 
                R.string.viewmode_normalview));
        
        mResourceIDs.put(2100, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.OPTION_OFF));
        mResourceIDs.put(2101, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.OPTION_ON));

        mResourceIDs.put(3200, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.null_string));
        mResourceIDs.put(3201, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.null_string));

        // These storage options have no icon: mNormal is 0.
        mResourceIDs.put(2200, new ResourceIDSet(0, 0, 0, R.string.S_DEVICE));
        mResourceIDs.put(2201, new ResourceIDSet(0, 0, 0, R.string.S_MMC));

        mResourceIDs.put(3800, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.OPTION_OFF));
        mResourceIDs.put(3801, new ResourceIDSet(R.drawable.default_icon, 0, 0,
                R.string.OPTION_ON));
    }
    
    /**
     * Returns null for an unregistered id.
     */
    public ResourceIDSet get(int cmdId) {
        return mResourceIDs.get(cmdId);
    }
    
    /**
     * Counts distinct keys, so a replaced entry counts once.
     */
    public int getCount() {
        return mResourceIDs.size();
    }
    
    /**
     * Copies every value into a new list on each call and indexes that list. The order follows
     * HashMap iteration, not registration order, and an index outside 0 to getCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public ResourceIDSet getResourceIDByIndex(int i) {
        List<ResourceIDSet> keySet = new ArrayList<ResourceIDSet>(mResourceIDs.values());
        return keySet.get(i);
    }
    
    /**
     * Afterwards every get returns null until entries are put again.
     */
    public void clear() {
        mResourceIDs.clear();
    }

    /**
     * Plain record of drawable and string ids; any field that a constructor does not set stays 0.
     * The builders copy 0 as an abbreviated title, which getAbbTitleId then treats as "use the
     * title".
     */
    public static class ResourceIDSet {
        public int mNormal = 0;
        public int mPress = 0;
        public int mDim = 0;
        public int mTitle = 0;
        public int mAbbTitle = 0;
        public int mContentDescription = 0;
        public int mListNormal = 0;
        
        /**
         * Leaves the abbreviated title, content description and list icon at 0.
         */
        public ResourceIDSet(int normal, int press, int dim, int title) {
            mNormal = normal;
            mPress = press;
            mDim = dim;
            mTitle = title;
        }

        public ResourceIDSet(int normal, int press, int dim, int title, int contentDescription) {
            mNormal = normal;
            mPress = press;
            mDim = dim;
            mTitle = title;
            mContentDescription = contentDescription;
        }

        /**
         * Sets both the abbreviated title and the content description; every six-argument entry in
         * this map passes 0 for the content description.
         */
        public ResourceIDSet(int normal, int press, int dim, int title, int abbTitle, int contentDescription) {
            mNormal = normal;
            mPress = press;
            mDim = dim;
            mTitle = title;
            mAbbTitle = abbTitle;
            mContentDescription = contentDescription;
        }

        /**
         * The only form that sets mListNormal, which ExposuremeterResourceData reads.
         */
        public ResourceIDSet(int normal, int press, int dim, int title, int abbTitle, int contentDescription, int listNormal) {
            mNormal = normal;
            mPress = press;
            mDim = dim;
            mTitle = title;
            mAbbTitle = abbTitle;
            mContentDescription = contentDescription;
            mListNormal = listNormal;
        }
    }
}
