package com.sec.android.app.ocr4.resourcedata;

/**
 * A shooting-mode entry of the mode menu: the icon, command and title slots of MenuResourceBundle
 * plus the mode's id, its sort order, and for a plug-in mode the package and activity name and
 * its description.
 */
public class ModeMenuResourceBundle extends MenuResourceBundle {
    private int mId = 0;
    private int mOrder = -1;
    private String mName = null;
    private String mPackage = null;
    private String mDescription = null;

    public ModeMenuResourceBundle(int normal, int press, int dim, int commandId, int title, int abbTitle) {
        super(normal, press, dim, commandId, title, abbTitle);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String packageName) {
        mPackage = packageName;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Sorts bundles by their order, lowest first.
     */
    public static class Comparator implements java.util.Comparator<ModeMenuResourceBundle> {
        @Override
        public int compare(ModeMenuResourceBundle lhs, ModeMenuResourceBundle rhs) {
            return Integer.compare(lhs.mOrder, rhs.mOrder);
        }
    }
}
