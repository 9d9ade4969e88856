/*
 * Shows a single text label whose string is the title of the value currently chosen for one camera
 * setting, picked by the command id given at construction. Each constructor registers the view as
 * a camera-settings observer, then refreshView builds the GLText from the stored setting value and
 * resizes this group and its parent. Later setting changes for the same command id replace the
 * label's text in place. clear() unregisters the observer and releases the text, and the styling
 * setters do nothing while no text exists.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.graphics.Typeface;
import android.util.Log;

import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.resourcedata.ResourceIDMap;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class ItemDataText extends GLViewGroup implements CameraSettings.OnCameraSettingsChangedObserver{

    private static final String TAG = "ItemDataText";
    public static final int BLUE_TEXT_COLOR       = GLContext.getColor(R.color.default_cyan_color);
    public static final int WHITE_TEXT_COLOR      = GLContext.getColor(R.color.default_white_color);
    private final float DATA_FONT_SIZE = GLContext.getDimension(R.dimen.datatext_font_size);


    private GLText mText;
    private int mCommandId;
    private boolean mShadow = true;

    private CameraSettings mCameraSettings;
    private OCR mActivityContext;

    /**
     * mShadow must be set before refreshView, because getView reads it when it creates the GLText.
     */
    public ItemDataText(OCR activityContext, float px, float py, float width, float height, int commandId, boolean shadow) {
        super(activityContext.getGLContext(), px, py, width, height);
        mActivityContext = activityContext;
        mCommandId = commandId;
        mCameraSettings = mActivityContext.getCameraSettings();
        mCameraSettings.registerCameraSettingsChangedObserver(this);
        mShadow = shadow;
        refreshView();
    }

    /**
     * Same as the full constructor, but the shadow flag keeps its default of true.
     */
    public ItemDataText(OCR activityContext, float px, float py, float width, float height, int commandId) {
        super(activityContext.getGLContext(), px, py, width, height);
        mActivityContext = activityContext;
        mCommandId = commandId;
        mCameraSettings = mActivityContext.getCameraSettings();
        mCameraSettings.registerCameraSettingsChangedObserver(this);
        refreshView();
    }

    /**
     * No size is passed here, so the text is sized from whatever getWidth() and getHeight() return
     * at the time getView runs.
     */
    public ItemDataText(OCR activityContext, float px, float py, int commandId) {
        super(activityContext.getGLContext(), px, py);
        mActivityContext = activityContext;
        mCommandId = commandId;
        mCameraSettings = mActivityContext.getCameraSettings();
        mCameraSettings.registerCameraSettingsChangedObserver(this);
        refreshView();
    }

    @Override
    public void clear() {
        if (mCameraSettings != null) {
            mCameraSettings.unregisterCameraSettingsChangedObserver(this);
            mCameraSettings = null;
        }
        if (mText != null) {
            mText.clear();
            mText = null;
        }
        super.clear();
    }

    /**
     * The text is built and added only once, while mText is still null, so a later call only
     * resizes this group and its parent.
     */
    private void refreshView() {
        if (mText == null) {
            addView(getView());
        }
        updateSize();

        // The parent group is resized as well, so a container that sizes itself from its children
        // picks up this label's new size.
        if (mParent instanceof GLViewGroup) {
            GLViewGroup parent = (GLViewGroup) mParent;
            parent.updateSize();
        }
        // Command id 99 gets a label that cannot be dragged, which matches the non-draggable drop
        // box given to that id in ModeMenuDragDropBox.
        if (mText != null && mCommandId == 99) {
            mText.setDraggable(false);
        }

    }


    @Override
    public void onCameraSettingsChanged(int menuid, int modeid) {
        // Notifications that arrive while the activity is being destroyed are dropped, so no
        // resources are looked up or text set during teardown.
        if(mActivityContext.isActivityDestoying()) {
            return;
        }

        // Only changes to the menu that maps to this label's command id are handled. The menu and
        // mode pair is then turned into the command id of the chosen option, and that option's
        // title becomes the label.
        if (CommandIdMap.getCommandId(menuid) == mCommandId) {
            int selectedCommandId = CommandIdMap.getCommandId(menuid, modeid);
            ResourceIDMap.ResourceIDSet res = mActivityContext.getMenuResourceDepot().
                    mResourceIDMap.get(selectedCommandId);
            // With no resource entry the old text stays as it is, and the error is only logged.
            if (res == null) {
                Log.e(TAG, "Missing resource for CommandID:" + selectedCommandId);
                return;
            }
            final String title = mActivityContext.getString(res.mTitle);
            updateText(title);
        }
    }


    protected GLView getView() {

        // The value shown comes from the stored setting, so a new label matches the current
        // selection before any change event arrives.
        int menuid = CommandIdMap.getMenuIDByCommandID(mCommandId);
        int modeid = mCameraSettings.getSettingValue(menuid);
        int selectedCommandId = CommandIdMap.getCommandId(menuid, modeid);

        ResourceIDMap.ResourceIDSet res = mActivityContext.getMenuResourceDepot().
                mResourceIDMap.get(selectedCommandId);
        // On a missing resource the existing mText is returned, which is null on the first call.
        if (res == null) {
            Log.e(TAG, "Missing resource for CommandID:" + selectedCommandId);
            return mText;
        }
        String title = mActivityContext.getString(res.mTitle);
        mText = new GLText(getContext(), 0, 0, getWidth(), getHeight(), title, DATA_FONT_SIZE, BLUE_TEXT_COLOR, mShadow);
        // Alignment is set once at creation; setAlign below can replace it later.
        mText.setAlign(1, 2);
        return mText;
    }

    /**
     * Ignored while no text exists, for example when the resource lookup failed.
     */
    private void updateText(final String text) {
        if (mText != null) {
            Log.v(TAG, "text=" + text);
            mText.setText(text);
        }
    }

    /**
     * Each of these setters forwards to the GLText and has no effect while mText is null.
     */
    public void setColor(int color) {
        if (mText != null) {
            mText.setColor(color);
        }
    }

    public void setAlign(int hAlign, int vAlign) {
        if (mText != null) {
            mText.setAlign(hAlign, vAlign);
        }
    }

    public void setFontSize(int fontSize) {
        if (mText != null) {
            mText.setFontSize(fontSize);
        }
    }
    public GLText getGLText() {
        return mText;
    }
    public void setTextFont(Typeface type) {
        if (mText != null) {
            mText.setTextFont(type);
        }
    }

    public void setStroke(boolean stroke, float width, int strokeColor) {
        if (mText != null) {
            mText.setStroke(stroke, width, strokeColor);
        }
    }

}
