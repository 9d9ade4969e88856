/*
 * Builds and runs one entry of a mode menu as a GL view group, in one of three layouts chosen by
 * the type passed to the constructor: a main-mode icon button with a title below it, a sub-mode
 * button with a title, or a description row with a small icon button, a title, wrapped description
 * text and an optional divider. The constructor resolves the menu and mode ids from the bundle's
 * command id, registers with the camera settings as an observer, and then builds the children in
 * initContent. A click runs the menu command and re-reads the selection from the settings. A
 * settings change for the same menu id re-syncs the highlight, and touch events recolor the title
 * before being passed on to an outer listener. Description rows are laid out again by
 * setSizeForOrientation on each orientation change, and clear() must be called to unregister from
 * the settings.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.plugin.PlugInShootingModesStorage;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBundle;
import com.sec.android.app.ocr4.resourcedata.ModeMenuResourceBundle;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLLine;
import com.sec.android.glview.GLSelectButton;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

/**
 * Acts as the click, touch and focus listener of its own inner button and as a camera-settings
 * observer, so button events and settings changes both reach this one object, which keeps the
 * title color and button selection in step.
 */
public class ModeItem extends GLViewGroup implements GLView.ClickListener, GLView.TouchListener, GLView.FocusListener,
        CameraSettings.OnCameraSettingsChangedObserver {
    private static final String TAG = "ModeItem";
    /**
     * Layout type given to the constructor; initContent builds different children for each value,
     * and setSelect, onCameraSettingsChanged and getButton branch on it as well.
     */
    public static final int MAIN_MODE_TYPE = 0;
    public static final int SUB_MODE_TYPE = 1;
    public static final int MODE_DESCRIPTION_TYPE = 2;

    /**
     * Called from onClick before the command executes, with the clicked inner button as its
     * argument rather than this item.
     */
    public interface SelectListener {
        void onSelect(GLView view);
    }

    private SelectListener mSelectListener;

    /**
     * Screen sizes rounded to whole pixels; the portrait description width below is derived from
     * SCREEN_HEIGHT and the landscape one from SCREEN_WIDTH, matching the row widths that
     * setSizeForOrientation sets.
     */
    final private float SCREEN_WIDTH = (float) Math.round(GLContext.getDimension(R.dimen.screen_width));
    final private float SCREEN_HEIGHT = (float) Math.round(GLContext.getDimension(R.dimen.screen_height));

    final private float MODE_MENU_ITEM_WIDTH = GLContext.getDimension(R.dimen.mode_menu_item_width);
    final private float MODE_MENU_ITEM_HEIGHT = GLContext.getDimension(R.dimen.mode_menu_item_height);
    final private float MODE_TITLE_HEIGHT = GLContext.getDimension(R.dimen.mode_item_title_bg_height);
    final private float MODE_TITLE_POS_Y = GLContext.getDimension(R.dimen.mode_item_title_pos_y);
    final private float MODE_ICON_WIDTH = GLContext.getDimension(R.dimen.mode_item_icon_width);
    /**
     * Centers the icon horizontally in the item, e.g. a 200 px item with a 120 px icon gives an
     * offset of (200 - 120) / 2 = 40.
     */
    final private float MODE_ICON_POS_X = (MODE_MENU_ITEM_WIDTH - MODE_ICON_WIDTH) / 2;
    final private float MODE_ICON_POS_Y = GLContext.getDimension(R.dimen.mode_item_icon_pos_y);
    final private float SUB_MODE_TITLE_WIDTH = GLContext.getDimension(R.dimen.sub_mode_item_title_bg_width);
    final private float SUB_MODE_TITLE_HEIGHT = GLContext.getDimension(R.dimen.sub_mode_item_title_bg_height);
    final private float SUB_MODE_TITLE_POS_X = GLContext.getDimension(R.dimen.sub_mode_item_title_pos_x);
    final private float SUB_MODE_TITLE_POS_Y = GLContext.getDimension(R.dimen.sub_mode_item_title_pos_y);

    final private float MODE_INFO_DESCRIPTION_POS_X = GLContext.getDimension(R.dimen.mode_info_description_pos_x);
    final private float MODE_INFO_DIVIDER_POS_X = GLContext.getDimension(R.dimen.mode_info_divider_pos_x);
    final private float MODE_INFO_DESCRIPTION_MARGIN = GLContext.getDimension(R.dimen.mode_info_description_margin);
    final private float MODE_INFO_DESCRIPTION_PADDING = GLContext.getDimension(R.dimen.mode_info_description_padding);

    /**
     * Space left for description text after its start x and the right margin, e.g. 1080 - 300 - 40
     * = 740 px.
     */
    final private float MODE_INFO_DESCRIPTION_WIDTH = (SCREEN_HEIGHT - MODE_INFO_DESCRIPTION_POS_X)
            - MODE_INFO_DESCRIPTION_MARGIN;
    final private float MODE_INFO_DESCRIPTION_WIDTH_LANDSCAPE = (SCREEN_WIDTH - MODE_INFO_DESCRIPTION_POS_X)
            - MODE_INFO_DESCRIPTION_MARGIN;
    /**
     * The divider starts at its own x, left of the text start, and ends at the text's right edge,
     * so it is the text width plus the gap between the two start positions.
     */
    final private float MODE_INFO_DESCRIPTION_DIVIDER_WIDTH = MODE_INFO_DESCRIPTION_WIDTH
            + (MODE_INFO_DESCRIPTION_POS_X - MODE_INFO_DIVIDER_POS_X);
    final private float MODE_INFO_DESCRIPTION_DIVIDER_WIDTH_LANDSCAPE = MODE_INFO_DESCRIPTION_WIDTH_LANDSCAPE
            + (MODE_INFO_DESCRIPTION_POS_X - MODE_INFO_DIVIDER_POS_X);
    final private float MODE_INFO_ICON_POS_X = GLContext.getDimension(R.dimen.mode_info_icon_pos_x);
    final private float MODE_INFO_ICON_WIDTH = GLContext.getDimension(R.dimen.mode_info_icon_width);
    final private float MODE_INFO_ICON_SCALE = 0.8f;
    final private float MODE_INFO_BUTTON_WIDTH = GLContext.getDimension(R.dimen.mode_info_button_width);
    final private float MODE_INFO_BUTTON_HEIGHT = GLContext.getDimension(R.dimen.mode_info_button_height);
    final private float MODE_INFO_BUTTON_LEFT_MARGIN = GLContext.getDimension(R.dimen.mode_info_button_left_margin);
    final private float MODE_INFO_TITLE_WIDTH = GLContext.getDimension(R.dimen.mode_info_title_width);
    final private float MODE_INFO_ICON_TITLE_POS_X = GLContext.getDimension(R.dimen.mode_info_icon_title_pos_x);
    /**
     * The title is wider than the icon, so it is shifted left by half the difference to share the
     * icon's center, e.g. icon at 50, title width 160, icon width 100 gives 50 - 30 = 20.
     */
    final private float MODE_INFO_TITLE_POS_X = MODE_INFO_ICON_POS_X
            - (MODE_INFO_TITLE_WIDTH - MODE_INFO_ICON_WIDTH) / 2;
    final private float MODE_INFO_TITLE_HEIGHT = GLContext.getDimension(R.dimen.mode_info_title_height);
    final private float MODE_INFO_TITLE_TOP_MARGIN = GLContext.getDimension(R.dimen.mode_info_title_top_margin);


    final private int MODE_INFO_DIVIDER_THICKNESS = GLContext.getInteger(R.integer.mode_info_divider_thickness);
    final private int MODE_INFO_DIVIDER_HEIGHT = GLContext.getInteger(R.integer.mode_info_divider_height);
    final private int MODE_INFO_DIVIDER_COLOR = GLContext.getColor(R.color.mode_info_divider_color);

    /**
     * Minimum row height for the description type, divider thickness included;
     * setSizeForOrientation never makes a row shorter than this.
     */
    final private float MODE_INFO_ITEM_HEIGHT = GLContext.getDimension(R.dimen.mode_info_height)
            + MODE_INFO_DIVIDER_THICKNESS;

    final private int MODE_TITLE_FONT_SIZE = (int) GLContext.getDimension(R.dimen.mode_menu_item_title_font_size);
    final private int MODE_TITLE_FONT_COLOR = GLContext.getColor(R.color.mode_item_title_color);
    final private int MODE_TITLE_FONT_SELECTED_COLOR = GLContext.getColor(R.color.mode_item_title_selected_color);

    final private int MODE_INFO_TITLE_FONT_SIZE = (int) GLContext.getDimension(R.dimen.mode_infopopup_item_title_font_size);
    final private float MODE_DESCRIPTION_FONT_SIZE = GLContext.getDimension(R.dimen.mode_infopopup_description_font_size);

    final private int SUB_MODE_TITLE_FONT_SIZE = (int) GLContext.getDimension(R.dimen.sub_mode_item_title_font_size);
    final private int SUB_MODE_TITLE_FONT_COLOR = MODE_TITLE_FONT_COLOR;

    final private int TITLE_STROKE_WIDTH = GLContext.getInteger(R.integer.strong_stroke_width);
    final private int TITLE_STROKE_COLOR = GLContext.getColor(R.color.default_text_stroke_color);
    final private float DESCRIPTION_LINE_SPACING = GLContext.getDimension(R.dimen.default_text_line_spacing);

    /**
     * Children built by initContent: main and description types use mModeButton, the sub type uses
     * mSubModeButton, and only the description type builds mDescription and mDivider. Every type
     * builds mTitle.
     */
    private GLButton mModeButton;
    private GLButton mSubModeButton;
    private GLImage mSelectedImage;
    private GLText mTitle;
    private GLText mDescription;
    private GLLine mDivider;

    /**
     * Both come from the bundle's command id; isCurrentMode treats this item as current when the
     * setting stored under mMenuId equals mModeId.
     */
    private int mModeId;
    private int mMenuId;

    private boolean mExternalShootingMode = false;
    /**
     * Filled in by initContent and reused by setSizeForOrientation; the two description heights
     * are whole-pixel block heights for the portrait and landscape text widths.
     */
    private float mTitleHeight;
    private float mDescriptionHeight;
    private float mDescriptionLandscapeHeight;

    private OCR mActivityContext;
    private CameraSettings mCameraSettings;
    private MenuResourceBundle mData;
    private MenuCommand mCommand;
    private int mCurrentType = MAIN_MODE_TYPE;
    /**
     * When true, setSelect waits 100 ms after any selection change and then sets the title back to
     * its normal color.
     */
    private boolean mIsModeInfoPopup = false;

    /**
     * The constructor dereferences the bundle right away, so it needs a non-null one. It registers
     * as a settings observer before building children, and only clear() unregisters, so every item
     * built must later be cleared.
     */
    public ModeItem(OCR activityContext, float x, float y, float width, float height, MenuResourceBundle data,
                    MenuCommand command, int type) {
        super(activityContext.getGLContext(), x, y, width, height);

        mActivityContext = activityContext;
        mCameraSettings = mActivityContext.getCameraSettings();
        mCameraSettings.registerCameraSettingsChangedObserver(this);
        mData = data;
        mCommand = command;

        mMenuId = CommandIdMap.getMenuIDByCommandID(mData.getCommandId());
        mModeId = CommandIdMap.getModeIDByCommandID(mData.getCommandId());

        mCurrentType = type;
        initContent(mCurrentType);
    }

    public void setSelectListener(SelectListener l) {
        mSelectListener = l;
    }

    /**
     * Builds the children for the current type, fills in the title text and sizes the title by how
     * many rows it wraps to. For the main and sub types it then marks the item selected when its
     * mode is the current setting. The branches read mCurrentType rather than the parameter; the
     * constructor sets both to the same value.
     */
    private void initContent(int type) {
        boolean isPlugInMode = false;
        PlugInShootingModesStorage.PlugInShootingMode shootingMode = null;
        boolean externalMode = false;
        if (mCurrentType == MAIN_MODE_TYPE) {
            if (!isPlugInMode) {
                // Bundle items 0 and 1 are passed as the button's two image resources, and the
                // icon is offset inside the item box so that it sits centered above the title
                // area.
                mModeButton = new GLButton(mActivityContext.getGLContext(), 0, 0, MODE_MENU_ITEM_WIDTH,
                        MODE_MENU_ITEM_HEIGHT, mData.getItem(0),
                        mData.getItem(1), 0);
                mModeButton.setResourceOffset(MODE_ICON_POS_X, MODE_ICON_POS_Y);
            } else {
                Bitmap normalIcon = null;
                Bitmap pressedIcon = null;
                if (externalMode == false) {
                    normalIcon = BitmapFactory.decodeResource(
                            PlugInShootingModesStorage.getResources(GLContext.getApplicationContext(), null),
                            mData.getItem(0));
                    pressedIcon = BitmapFactory.decodeResource(
                            PlugInShootingModesStorage.getResources(GLContext.getApplicationContext(), null),
                            mData.getItem(1));
                }
                mModeButton = new GLSelectButton(mActivityContext.getGLContext(), 0, 0, MODE_MENU_ITEM_WIDTH,
                        MODE_MENU_ITEM_HEIGHT, normalIcon, pressedIcon, null);
                mModeButton.setResourceOffset(MODE_ICON_POS_X, MODE_ICON_POS_Y);
            }
            mModeButton.setClickListener(this);
            mModeButton.setTouchListener(this);
            mModeButton.setFocusListener(this);
            mModeButton.setObjectTag(mData.getCommandId());
            addView(mModeButton);
        } else if (mCurrentType == SUB_MODE_TYPE) {
            // The sub-mode button fills the whole item, using the width and height passed to the
            // constructor.
            mSubModeButton = new GLButton(mActivityContext.getGLContext(), 0, 0, getWidth(), getHeight(),
                    mData.getItem(0), mData.getItem(1),
                    0);
            mSubModeButton.setClickListener(this);
            mSubModeButton.setTouchListener(this);
            mSubModeButton.setFocusListener(this);
            mSubModeButton.setObjectTag(mData.getCommandId());
            addView(mSubModeButton);
        } else if (mCurrentType == MODE_DESCRIPTION_TYPE) {
            if (mData != null) {
                // The description-row button uses only bundle item 0, sits at the left margin, and
                // its icon is centered within the button width.
                mModeButton = new GLButton(mActivityContext.getGLContext(), MODE_INFO_BUTTON_LEFT_MARGIN, 0,
                        MODE_INFO_BUTTON_WIDTH, MODE_INFO_BUTTON_HEIGHT, mData.getItem(0),
                        0, 0);
                mModeButton.setResourceOffset((MODE_INFO_BUTTON_WIDTH - MODE_INFO_ICON_WIDTH) / 2, 0);
                mModeButton.setTouchListener(this);
                mModeButton.setFocusListener(this);
                mModeButton.setClickListener(this);
                addView(mModeButton);
            }

            // The text is chosen by mode id, so an id outside 0 to 4 yields an empty description
            // with a single measured row.
            final String description = getShootingModeDescription(mModeId);
            // Block height is rows * font height + line spacing between rows, truncated to int.
            // For example, 3 rows of 40 px with 6 px spacing give 120 + 12 = 132. The portrait row
            // count and the landscape count both use the font-scaled size.
            float descriptionFontHeight = Util.getStringHeight(description, MODE_DESCRIPTION_FONT_SIZE
                    * mActivityContext.getCameraSettings().getFontScale(), Util.getRobotoLightFont());
            int descriptionPortraitRow = GLText.measureRows(MODE_INFO_DESCRIPTION_WIDTH, description,
                    MODE_DESCRIPTION_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(),
                    Util.getRobotoLightFont());
            mDescriptionHeight = (int) (descriptionPortraitRow * descriptionFontHeight
                    + DESCRIPTION_LINE_SPACING * (descriptionPortraitRow - 1));

            int descriptionLandscapeRow = GLText.measureRows(MODE_INFO_DESCRIPTION_WIDTH_LANDSCAPE, description,
                    MODE_DESCRIPTION_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(),
                    Util.getRobotoLightFont());
            mDescriptionLandscapeHeight = (int) (descriptionLandscapeRow * descriptionFontHeight
                    + DESCRIPTION_LINE_SPACING * (descriptionLandscapeRow - 1));
            // Created at the portrait width and height; setSizeForOrientation then resizes it and
            // moves it for the actual orientation.
            mDescription = new GLText(mActivityContext.getGLContext(), MODE_INFO_DESCRIPTION_POS_X,
                    MODE_INFO_DESCRIPTION_PADDING, MODE_INFO_DESCRIPTION_WIDTH, mDescriptionHeight, description,
                    MODE_DESCRIPTION_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), MODE_TITLE_FONT_COLOR,
                    false);
            mDescription.setTextFont(Util.getRobotoLightFont());
            // Alignment is flipped for right-to-left locales; setSizeForOrientation makes the same
            // check to move the description, divider, button and title to the mirrored positions.
            if(Util.isLocaleRTL()) {
                mDescription.setAlign(3, 2);
            } else {
                mDescription.setAlign(1, 2);
            }
            mDescription.setFocusable(true);

            // The divider is built here but not added; setDividerEnabled(true) adds it, while
            // setSizeForOrientation positions it with setLine whether it was added or not.
            mDivider = new GLLine(mActivityContext.getGLContext(), 0, 0, MODE_INFO_DESCRIPTION_DIVIDER_WIDTH,
                    MODE_INFO_DIVIDER_THICKNESS, MODE_INFO_DIVIDER_COLOR, MODE_INFO_DIVIDER_THICKNESS);
            mDivider.setBypassTouch(true);
            addView(mDescription);
        }

        // The title stays empty when the bundle's title id is 0.
        String title = "";
        if (mExternalShootingMode && isPlugInMode) {
            title = shootingMode.modeTitle;
            // Icons come from the plug-in bitmap cache first and are decoded from the package's
            // resources only when the cache returns null.
            Bitmap normalIcon = PlugInShootingModesStorage.getCachedBitmap(((ModeMenuResourceBundle) mData).getPackage(),
                    mData.getItem(0));
            if (normalIcon == null) {
                normalIcon = BitmapFactory.decodeResource(
                        PlugInShootingModesStorage.getResources(GLContext.getApplicationContext(),
                                ((ModeMenuResourceBundle) mData).getPackage()), mData.getItem(0));
            }
            Bitmap pressedIcon = PlugInShootingModesStorage.getCachedBitmap(
                    ((ModeMenuResourceBundle) mData).getPackage(), mData.getItem(1));
            if (pressedIcon == null) {
                pressedIcon = BitmapFactory.decodeResource(
                        PlugInShootingModesStorage.getResources(GLContext.getApplicationContext(),
                                ((ModeMenuResourceBundle) mData).getPackage()), mData.getItem(1));
            }
            if (mCurrentType != MODE_DESCRIPTION_TYPE) {
                mModeButton.setButtonResources(normalIcon, pressedIcon);
            } else {
                // The description-row icon is scaled to 0.8 in both axes, and the unscaled bitmap
                // is recycled once the scaled copy exists.
                Bitmap buttonIcon = Util.getResizedBitmap(normalIcon, MODE_INFO_ICON_SCALE, MODE_INFO_ICON_SCALE);
                mModeButton.setButtonResources(buttonIcon, null);
                if (normalIcon != null) {
                    normalIcon.recycle();
                }
            }

        } else if (mData.getTitleId() != 0) {
            title = mActivityContext.getString(mData.getTitleId());
        }

        // The title view is built once, and its height depends on how many rows the text wraps to
        // at the font-scaled size.
        if (mTitle == null) {
            if (mCurrentType == MAIN_MODE_TYPE) {
                int nRow = GLText.measureRows(MODE_MENU_ITEM_WIDTH, title,
                        MODE_TITLE_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(),
                        Util.getRobotoLightFont());
                // A wrapping title takes all the space from the title y down to the item bottom; a
                // one-row title keeps the fixed title height.
                if (nRow > 1) {
                    mTitleHeight = MODE_MENU_ITEM_HEIGHT - MODE_TITLE_POS_Y;
                } else {
                    mTitleHeight = MODE_TITLE_HEIGHT;
                }
                mTitle = new GLText(mActivityContext.getGLContext(), 0, MODE_TITLE_POS_Y, MODE_MENU_ITEM_WIDTH,
                        mTitleHeight, title,
                        MODE_TITLE_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), MODE_TITLE_FONT_COLOR, false);

            } else if (mCurrentType == SUB_MODE_TYPE) {
                mTitle = new GLText(mActivityContext.getGLContext(), SUB_MODE_TITLE_POS_X, SUB_MODE_TITLE_POS_Y,
                        SUB_MODE_TITLE_WIDTH, SUB_MODE_TITLE_HEIGHT, title,
                        SUB_MODE_TITLE_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), SUB_MODE_TITLE_FONT_COLOR,
                        false);

            } else {
                int nRow = GLText.measureRows(MODE_INFO_TITLE_WIDTH, title,
                        MODE_INFO_TITLE_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(),
                        Util.getRobotoLightFont());
                // The description-row title grows by one fixed row height per wrapped row, e.g. 2
                // rows of 30 px give 60. setSizeForOrientation uses this height to center the
                // button and title block vertically.
                mTitleHeight = MODE_INFO_TITLE_HEIGHT * nRow;
                mTitle = new GLText(mActivityContext.getGLContext(), MODE_INFO_ICON_TITLE_POS_X, 0, MODE_INFO_TITLE_WIDTH,
                        mTitleHeight, title,
                        MODE_INFO_TITLE_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), MODE_TITLE_FONT_COLOR,
                        false);
            }
        }

        mTitle.setBypassTouch(true);
        mTitle.setAlign(2, 2);
        mTitle.setTextFont(Util.getRobotoLightFont());
        addView(mTitle);
        // Must follow title creation, because the layout reads mTitle and mTitleHeight.
        if (mCurrentType == MODE_DESCRIPTION_TYPE) {
            setSizeForOrientation(GLContext.getLastOrientation());
        }

        // The buttons also carry the title text, separate from the drawn mTitle view.
        if (mModeButton != null) {
            mModeButton.setTitle(title);
            mModeButton.enableRippleEffect(false);
        }
        if (mSubModeButton != null) {
            mSubModeButton.setTitle(title);
            mSubModeButton.enableRippleEffect(false);
        }
        // Description rows never take a selected state from the settings; only the main and sub
        // types sync here.
        if (mCurrentType == MAIN_MODE_TYPE || mCurrentType == SUB_MODE_TYPE) {
            if (isCurrentMode()) {
                setSelect(true);
            }
        }
    }

    /**
     * Only adds; passing false does not remove a divider that was added earlier.
     */
    public void setDividerEnabled(boolean enabled) {
        if (enabled) {
            addView(mDivider);
        }
    }

    /**
     * Both branches make the same comparison, so the result depends only on whether the menu
     * setting equals this item's mode id. It returns false once clear() has set the settings
     * reference to null.
     */
    private boolean isCurrentMode() {
        boolean isCurrentMode = false;
        if (null != mCameraSettings && true != mExternalShootingMode) { // internal mode.
            if (mCameraSettings.getSettingValue(mMenuId) == mModeId) {
                isCurrentMode = true;
            } else {
                isCurrentMode = false;
            }
        } else if (null != mCameraSettings) { // Plug in mode.
            if (mCameraSettings.getSettingValue(mMenuId) == mModeId) {
                isCurrentMode = true;
            } else {
                isCurrentMode = false;
            }
        }
        return isCurrentMode;
    }

    /**
     * Same test as isCurrentMode: true only when the setting under mMenuId equals mModeId, and
     * false once the settings reference is gone.
     */
    private boolean isCurrentBeautyMode() {
        boolean isCurrentBeautyMode = false;
        if (null != mCameraSettings) {
            if (mCameraSettings.getSettingValue(mMenuId) == mModeId) {
                isCurrentBeautyMode = true;
            } else {
                isCurrentBeautyMode = false;
            }
        }
        return isCurrentBeautyMode;
    }

    public void updateToggleButton(int menuId) {
    }

    /**
     * True only when the setting with the given id equals 1; false for any other value or when the
     * settings reference is null.
     */
    private boolean isToggleModeSelected(int id) {
        boolean isSelected = false;
        if (mCameraSettings != null) {
            if (mCameraSettings.getSettingValue(id) == 1) {
                isSelected = true;
            } else {
                isSelected = false;
            }
        }
        return isSelected;
    }

    /**
     * Returns 99 when there is no bundle.
     */
    public int getCommandId() {
        return (null != mData) ? mData.getCommandId() : 99;
    }

    public MenuResourceBundle getData() {
        return mData;
    }

    /**
     * Shifts the sub button, the selected image and the title by left and top, then grows the
     * group by the margins on both sides, e.g. a 200x100 item with margins 10, 5, 10, 5 becomes
     * 220x110. mModeButton is not moved.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        if (mSubModeButton != null) {
            mSubModeButton.moveLayoutAbsolute(left, top);
        }

        if (mSelectedImage != null) {
            mSelectedImage.moveLayoutAbsolute(left, top);
        }

        if (mTitle != null) {
            mTitle.moveLayoutAbsolute(left, top);
        }

        super.setSize(getWidth() + left + right, getHeight() + top + bottom);
    }

    @Override
    public void clear() {
        if (mCameraSettings != null) {
            mCameraSettings.unregisterCameraSettingsChangedObserver(this);
            mCameraSettings = null;
        }
        super.clear();
    }

    @Override
    public boolean onClick(GLView view) {

        if (mCommand != null) {
            Log.v(TAG, "Execute Menu!!!!, CommandId = " + mData.getCommandId());

            if (mSelectListener != null) {
                mSelectListener.onSelect(view);
            }

            mCommand.execute();
            setSelect(isCurrentMode());
            return true;
        }
        return false;
    }

    @Override
    public void onCameraSettingsChanged(int id, int value) {
        // Ignores other menu ids and description rows, whose selection is never driven by the
        // settings.
        if (id == mMenuId && (mCurrentType == MAIN_MODE_TYPE || mCurrentType == SUB_MODE_TYPE)) {
            setSelect(isCurrentMode());
        }
    }

    /**
     * Sets selection on the button that matches the type, then recolors the title; for the
     * description type only the title color changes.
     */
    public void setSelect(boolean flag) {
        if (mCurrentType == MAIN_MODE_TYPE) {
            if (mModeButton != null) {
                mModeButton.setSelected(flag);
            }
        } else if (mCurrentType == SUB_MODE_TYPE) {
            if (mSubModeButton != null) {
                mSubModeButton.setSelected(flag);
            }
        }

        if (flag) {
            if (mTitle != null) {
                mTitle.setColor(MODE_TITLE_FONT_SELECTED_COLOR);
            }
        } else {
            if (mTitle != null) {
                mTitle.setColor(MODE_TITLE_FONT_COLOR);
            }
        }
        // In a mode info popup the title goes back to its normal color even when flag is true,
        // after the pause.
        if (mIsModeInfoPopup) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mTitle.setColor(MODE_TITLE_FONT_COLOR);
        }
    }

    /**
     * The sub type returns the sub button, and the main and description types return mModeButton.
     * The focus-link overrides below all delegate to this result, so they rely on that button
     * existing.
     */
    public GLView getButton() {
        return (mCurrentType == MAIN_MODE_TYPE) ? mModeButton
                : (mCurrentType == SUB_MODE_TYPE) ? mSubModeButton : mModeButton;
    }

    public boolean isSelected() {
        return isCurrentMode();
    }

    /**
     * Does nothing while no selected image is set; otherwise it switches between visible and
     * invisible.
     */
    public void setSelectedImage(boolean flag) {
        if (mSelectedImage == null) {
            return;
        }
        if (flag) {
            mSelectedImage.setVisibility(View.VISIBLE);
        } else {
            mSelectedImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTouchListener(GLView.TouchListener l) {
        mTouchListener = l;
        super.setTouchListener(l);
    }

    @Override
    public boolean onFocusChanged(GLView view, int state) {
        if (mFocusListener != null) {
            mFocusListener.onFocusChanged(this, state);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(GLView view, MotionEvent event) {
        boolean ret = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mTitle != null) {
                    mTitle.setColor(MODE_TITLE_FONT_SELECTED_COLOR);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!((GLButton) view).isSelected()) {
                    if (mTitle != null) {
                        mTitle.setColor(MODE_TITLE_FONT_COLOR);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Uses the button's own contains test on the event coordinates to decide whether
                // the finger is still over it.
                if (view.contains(event.getX(), event.getY())) {
                    if (mTitle != null) {
                        mTitle.setColor(MODE_TITLE_FONT_SELECTED_COLOR);
                    }
                } else {
                    if (!((GLButton) view).isSelected()) {
                        if (mTitle != null) {
                            mTitle.setColor(MODE_TITLE_FONT_COLOR);
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (mTouchListener != null) {
            ret = mTouchListener.onTouch(this, event);
        }

        return ret;
    }

    /**
     * Forwards the subtitle to whichever button this type created.
     */
    public void setModeItemSubTitle(String text) {
        if (mModeButton != null) {
            mModeButton.setSubTitle(text);
        }
        if (mSubModeButton != null) {
            mSubModeButton.setSubTitle(text);
        }
    }

    @Override
    public boolean setNextFocusLeftView(GLView view) {
        return getButton().setNextFocusLeftView(view);
    }

    @Override
    public boolean setNextFocusRightView(GLView view) {
        return getButton().setNextFocusRightView(view);
    }

    @Override
    public boolean setNextFocusUpView(GLView view) {
        return getButton().setNextFocusUpView(view);
    }

    @Override
    public boolean setNextFocusDownView(GLView view) {
        return getButton().setNextFocusDownView(view);
    }

    @Override
    public void setDraggable(boolean enabled) {
        super.setDraggable(enabled);
        if (mModeButton != null) {
            mModeButton.setDraggable(enabled);
        }
        if (mSubModeButton != null) {
            mSubModeButton.setDraggable(enabled);
        }
        if (mTitle != null) {
            mTitle.setDraggable(enabled);
        }
    }

    /**
     * Forwards the mute flag to whichever button this type created.
     */
    public void setMute(boolean enable) {
        if (mModeButton != null) {
            mModeButton.setMute(enable);
        }
        if (mSubModeButton != null) {
            mSubModeButton.setMute(enable);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (mCurrentType == MODE_DESCRIPTION_TYPE) {
            setSizeForOrientation(orientation);
        }
        super.onOrientationChanged(orientation);
    }

    /**
     * Only valid for description rows, which build mDescription and mDivider. The description is
     * hidden during the resize and shown again at the end. Even orientation values use the
     * landscape text width and SCREEN_WIDTH; odd values use the portrait width and SCREEN_HEIGHT.
     */
    public void setSizeForOrientation(int orientation) {
        float descriptionHeight;
        float modeItemHeight;
        float modeButtonTitleMargin;
        mDescription.setVisibility(View.INVISIBLE);
        if ((orientation) % 2 == 0) {
            descriptionHeight = mDescriptionLandscapeHeight + (MODE_INFO_DESCRIPTION_PADDING * 2);
            // The row height is the description height plus top and bottom padding, with
            // MODE_INFO_ITEM_HEIGHT as the minimum, e.g. 132 + 2 * 20 = 172 stays 172 against a
            // minimum of 150 but becomes 200 against a minimum of 200.
            modeItemHeight = (descriptionHeight < MODE_INFO_ITEM_HEIGHT) ? MODE_INFO_ITEM_HEIGHT : descriptionHeight;
            mDescription.setSize(MODE_INFO_DESCRIPTION_WIDTH_LANDSCAPE, modeItemHeight - MODE_INFO_DESCRIPTION_PADDING
                    * 2f);
            // Places the divider at the row bottom, above the divider thickness by the divider
            // height.
            mDivider.setLine(MODE_INFO_DIVIDER_POS_X, modeItemHeight - MODE_INFO_DIVIDER_THICKNESS
                    - MODE_INFO_DIVIDER_HEIGHT, MODE_INFO_DESCRIPTION_DIVIDER_WIDTH_LANDSCAPE, MODE_INFO_DIVIDER_HEIGHT);
            // Splits the space left after the icon, the title top margin and the title evenly
            // above and below, e.g. a 200 px row, 80 px icon, 10 px margin and 30 px title leave
            // 80, so the block starts 40 px down.
            modeButtonTitleMargin = (modeItemHeight - MODE_INFO_ICON_WIDTH - MODE_INFO_TITLE_TOP_MARGIN - mTitleHeight) / 2;
            mModeButton.setHeight(MODE_INFO_ICON_WIDTH + MODE_INFO_TITLE_TOP_MARGIN + mTitleHeight);
            if(Util.isLocaleRTL()) {
                // In right-to-left locales the description and divider move left by the text start
                // minus the margin, and the button and title move to the right end of the row.
                mDescription.moveLayoutAbsolute(-MODE_INFO_DESCRIPTION_POS_X + MODE_INFO_DESCRIPTION_MARGIN, 0);
                mDivider.moveLayoutAbsolute(-MODE_INFO_DESCRIPTION_POS_X + MODE_INFO_DESCRIPTION_MARGIN, 0);
                mModeButton.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X + SCREEN_WIDTH - MODE_INFO_DESCRIPTION_POS_X, modeButtonTitleMargin);
                mTitle.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X + SCREEN_WIDTH - MODE_INFO_DESCRIPTION_POS_X, MODE_INFO_ICON_WIDTH
                        + modeButtonTitleMargin);
            } else {
                mModeButton.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X, modeButtonTitleMargin);
                mTitle.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X, MODE_INFO_ICON_WIDTH + modeButtonTitleMargin);
            }
            // The row spans the full screen width in this orientation.
            setSize(SCREEN_WIDTH, modeItemHeight);

        } else {
            // Same steps as above, using the portrait description height and widths.
            descriptionHeight = mDescriptionHeight + (MODE_INFO_DESCRIPTION_PADDING * 2);
            modeItemHeight = (descriptionHeight < MODE_INFO_ITEM_HEIGHT) ? MODE_INFO_ITEM_HEIGHT : descriptionHeight;
            mDescription.setSize(MODE_INFO_DESCRIPTION_WIDTH, modeItemHeight - MODE_INFO_DESCRIPTION_PADDING * 2f);
            mDivider.setLine(MODE_INFO_DIVIDER_POS_X, modeItemHeight - MODE_INFO_DIVIDER_THICKNESS
                    - MODE_INFO_DIVIDER_HEIGHT, MODE_INFO_DESCRIPTION_DIVIDER_WIDTH, MODE_INFO_DIVIDER_HEIGHT);
            modeButtonTitleMargin = (modeItemHeight - MODE_INFO_ICON_WIDTH - MODE_INFO_TITLE_TOP_MARGIN - mTitleHeight) / 2;
            mModeButton.setHeight(MODE_INFO_ICON_WIDTH + MODE_INFO_TITLE_TOP_MARGIN + mTitleHeight);
            if(Util.isLocaleRTL()) {
                mDescription.moveLayoutAbsolute(-MODE_INFO_DESCRIPTION_POS_X + MODE_INFO_DESCRIPTION_MARGIN, 0);
                mDivider.moveLayoutAbsolute(-MODE_INFO_DESCRIPTION_POS_X + MODE_INFO_DESCRIPTION_MARGIN, 0);
                mModeButton.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X + SCREEN_HEIGHT - MODE_INFO_DESCRIPTION_POS_X, modeButtonTitleMargin);
                mTitle.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X + SCREEN_HEIGHT - MODE_INFO_DESCRIPTION_POS_X, MODE_INFO_ICON_WIDTH
                        + modeButtonTitleMargin);
            } else {
                mModeButton.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X, modeButtonTitleMargin);
                mTitle.moveLayoutAbsolute(MODE_INFO_TITLE_POS_X, MODE_INFO_ICON_WIDTH + modeButtonTitleMargin);
            }
            // The row spans SCREEN_HEIGHT, the portrait screen width.
            setSize(SCREEN_HEIGHT, modeItemHeight);
        }
        mDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Maps mode ids 0 to 4 to their description strings; any other id returns an empty string.
     */
    public String getShootingModeDescription(int modeID) {
        String descriptionString = "";
        switch (modeID) {
            case 0:
                descriptionString = mActivityContext.getString(R.string.SM_DOC_description);
                break;
            case 1:
                descriptionString = mActivityContext.getString(R.string.SM_TEXT_description);
                break;
            case 2:
                descriptionString = mActivityContext.getString(R.string.SM_QRCODE_description);
                break;
            case 3:
                descriptionString = mActivityContext.getString(R.string.SM_COLORPATTERN_description);
                break;
            case 4:
                descriptionString = mActivityContext.getString(R.string.SM_DICTIONARY_description);
                break;
            default:
                break;
        }
        return descriptionString;
    }

    /**
     * Set by the popup that hosts the item; it changes how setSelect treats the title color.
     */
    public void setIsModeInfoPopup(boolean isModeInfoPopup) {
        mIsModeInfoPopup = isModeInfoPopup;
    }
}
