/*
 * Holds one menu's item list together with its id, title resource and current command id.
 * Subclasses fill mMenuResource, in the shown ones from their constructors, and callers read it
 * through getItem, findBundle and getNumberOfItems. refreshResources records a command id and then
 * calls cleanUpResources, which subclasses override; nothing here rebuilds the list afterwards.
 */
package com.sec.android.app.ocr4.resourcedata;

import com.sec.android.app.ocr4.OCR;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MenuResourceBase {
    protected ArrayList<MenuResourceBundle> mMenuResource = new ArrayList<MenuResourceBundle>();
    protected ArrayList<Integer> mCommandIdList = new ArrayList<Integer>();
    protected int mId;
    protected final int mTextTitle;
    protected int mCommandId;
    protected OCR mActivityContext;
    
    public MenuResourceBase(int id, int title) {
        mId = id;
        mTextTitle = title;
    }
    
    public MenuResourceBase(OCR context, int id, int title) {
        mActivityContext = context;
        mId = id;
        mTextTitle = title;
    }
    
    public int getCommandId() {
        return mCommandId;
    }
    
    public int getId() {
        return mId;
    }

    public int getTitle() {
        return mTextTitle;
    }
    
    public int getNumberOfItems() {
        return mMenuResource.size();
    }
    
    /**
     * Linear scan that returns the first bundle whose value at index id equals value, or null.
     * Because getItem gives -1 past a bundle's end, a search for -1 at such an index matches the
     * first bundle that is too short.
     */
    public MenuResourceBundle findBundle(int id, int value) {
        MenuResourceBundle bundle = null;
        Iterator<MenuResourceBundle> iter = mMenuResource.iterator();
        
        while(iter.hasNext()) {
            bundle = iter.next();
            if (bundle.getItem(id) == value) {
                return bundle;
            }
        }
        return null;
    }
    
    public MenuResourceBundle getItem(int index) {
        return mMenuResource.get(index);
    }
    
    public MenuResourceBundle removeItem(int index) {
        return mMenuResource.remove(index);
    }
    
    /**
     * Removes an inclusive range from the top down, so the lower indices stay valid; with five
     * items, removeItems(1, 3) removes 3, then 2, then 1. start must be below end, so a single
     * item cannot be removed this way, and end must be a valid index.
     */
    public void removeItems(int start, int end) {
        if (start >= end || start < 0 || end > mMenuResource.size() - 1) {
            throw new IllegalArgumentException();
        }
        for (int i = end; i >= start; i--) {
            removeItem(i);
        }
    }
    
    public void initMenuResource() {
        //Should be Overriden
    }
    
    public void cleanUpResources() {
        mMenuResource.clear();
        mCommandIdList.clear();
    }
    
    public boolean reorder() {
        return false;
    }
    
    /**
     * The command id is set first, so any overriding cleanUpResources already sees the new value.
     */
    public void refreshResources(int commandId) {
        setCommandId(commandId);
        cleanUpResources();
    }
    
    public void refreshResources() {
        cleanUpResources();
    }
    
    public void setId(int id) {
        mId = id;
    }

    public void setCommandId(int commandId) {
        mCommandId = commandId;
    }
}
