/*
 * Wraps an int array of ids laid out as: 0 normal icon, 1 pressed icon, 2 dim icon, 3 command id,
 * 4 title, 5 abbreviated title, 6 content description. getCommandId, getTitleId and getAbbTitleId
 * throw ArrayIndexOutOfBoundsException when the array is shorter than the slot they read.
 */
package com.sec.android.app.ocr4.resourcedata;

public class MenuResourceBundle {
    private int resourceIds[];
    
    public MenuResourceBundle(int... ids) {
        resourceIds = new int[ids.length];
        // Keeps the varargs array itself, replacing the one allocated just above.
        resourceIds = ids;
    }
    
    public int getItem(int id) {
        return id < resourceIds.length ? resourceIds[id] : -1;
    }
    
    public int getBundleSize() {
        return resourceIds.length;
    }
    
    public int getCommandId() {
        return resourceIds[3];
    }
    
    public int getTitleId() {
        return resourceIds[4];
    }
    
    public int getAbbTitleId() {
        return resourceIds[5] == 0 ? resourceIds[4] : resourceIds[5];
    }
    
    public int getContentDescriptionId() {
        return resourceIds.length < 7 ? 0 : resourceIds[6];
    }
}
