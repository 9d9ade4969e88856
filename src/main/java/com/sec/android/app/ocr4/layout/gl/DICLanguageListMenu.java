/*
 * Builds a GL popup that lists dictionary languages as radio items under a title, with Cancel and
 * Download buttons below, and places it for the current screen orientation. The constructor stores
 * the languages and the current selection, then init measures the rows, builds the wrapper, title,
 * list and buttons, and calls refreshMenuPosition; orientation changes and onShow call it again.
 * Each row reports a tap to onItemSelected, which passes it on to the outside listener together
 * with mLangType. The back key, Cancel and onHide close the menu through hideList, which also
 * tells the hide listener; a touch released outside the menu pops it without telling the hide
 * listener.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.DictionaryUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.DICLanguageListItem;
import com.sec.android.glview.GLAbsList;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLList;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLTitleDecorator;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;
import com.sec.dictionary.DictionaryManager;

import java.util.ArrayList;

/**
 * Acts as the orientation listener of its own view group, the click listener of both buttons and
 * the selection listener of every row the adapter builds.
 */
public class DICLanguageListMenu extends MenuBase implements GLView.OrientationChangeListener, GLView.ClickListener,
        DICLanguageListItem.ListItemSelectedListener {
    private static final int mListType = 0;
    private static final String TAG = "DICLanguageListMenu";

    /**
     * Dimensions are read as floats each time an instance is built; the int fields cut off the
     * fraction, so 12.7 px becomes 12.
     */
    public final int LIST_SCROLL_PADDING = (int) GLContext
            .getDimension(R.dimen.setting_menu_list_scroll_padding);
    public final int MENU_ANCHOR_PADDING = (int) GLContext
            .getDimension(R.dimen.listtypemenu_anchor_top_bottom_padding);
    public final int MENU_ANCHOR_LINE_PADDING = (int) GLContext
            .getDimension(R.dimen.listtypemenu_anchor_line_padding);

    private final int SCREEN_WIDTH = (int) GLContext.getDimension(R.dimen.screen_width);
    private final int SCREEN_HEIGHT = (int) GLContext.getDimension(R.dimen.screen_height);
    private final int MENU_POS_X = (int) GLContext.getDimension(R.dimen.listtypemenu_menu_pos_x);
    private final int MENU_POS_Y = (int) GLContext.getDimension(R.dimen.listtypemenu_menu_pos_y);

    private final int MENU_LEFT_MARGIN = (int) GLContext
            .getDimension(R.dimen.listtypemenu_menu_left_margin);
    private final int MENU_BOTTOM_PADDING = (int) GLContext
            .getDimension(R.dimen.listtypemenu_menu_bottom_padding);

    private final int TITLE_HEIGHT = (int) GLContext
            .getDimension(R.dimen.listtypemenu_title_height);

    private final int TITLE_LEFT_PADDING = (int) GLContext
            .getDimension(R.dimen.listtypemenu_title_left_padding);

    private final int TITLE_TOP_PADDING = (int) GLContext
            .getDimension(R.dimen.listtypemenu_title_top_padding);
    private final float TITLE_TEXT_FONT_SIZE = GLContext
            .getDimension(R.dimen.listtypemenu_title_text_size);
    private final int TITLE_TEXT_COLOR = GLContext.getColor(R.color.default_text_black_color);

    private final int LIST_TOP_PADDING = (int) GLContext
            .getDimension(R.dimen.listtypemenu_list_top_padding);
    private final float LIST_ITEM_TEXT_FONT_SIZE = GLContext
            .getDimension(R.dimen.item_list_type_text_size);

    private final int LIST_TYPE_BUTTON_IMAGE_WIDTH = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_image_width);
    private final int LIST_ITEM_IMAGE_SIDE_MARGIN = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_side_margin);
    private final int LIST_ITEM_TEXT_SIDE_MARGIN = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_text_side_margin);
    private final int LIST_ITEM_MIN_HEIGHT = (int) GLContext
            .getDimension(R.dimen.listtypemenu_item_min_height);
    private final int LIST_ITEM_WIDTH = (int) GLContext
            .getDimension(R.dimen.dic_lang_listtypemenu_item_width);
    
    private final float LIST_TYPE_DIC_TEXT_FONT_SIZE = GLContext
            .getDimension(R.dimen.item_list_type_dic_text_size);

    /**
     * refreshMenuPosition adds the H height and H top margin to one of the two extra margins to
     * keep the menu clear of that strip of the screen.
     */
    private final float LIST_AREA_H_WIDTH = GLContext
            .getDimension(R.dimen.dic_lang_setting_h_width);
    private final float LIST_AREA_H_HEIGHT = GLContext
            .getDimension(R.dimen.dic_lang_setting_h_height);
    private final float LIST_AREA_H_TOP_MARGIN = GLContext
            .getDimension(R.dimen.dic_lang_setting_h_top_margin);
    private final float LIST_AREA_H_EXTRA_TOP_MARGIN = GLContext
            .getDimension(R.dimen.dic_lang_setting_h_extra_top_margin);

    private final float LIST_AREA_V_WIDTH = GLContext
            .getDimension(R.dimen.dic_lang_setting_v_width);
    private final float LIST_AREA_V_HEIGHT = GLContext
            .getDimension(R.dimen.dic_lang_setting_v_height);
    private final float LIST_AREA_V_TOP_MARGIN = GLContext
            .getDimension(R.dimen.dic_lang_setting_v_top_margin);
    private final float LIST_AREA_V_EXTRA_TOP_MARGIN = GLContext
            .getDimension(R.dimen.dic_lang_setting_v_extra_top_margin);

    private final int REVIEW_ANIMATION_DURATION = GLContext
            .getInteger(R.integer.animation_duration_review);
    private final int REVIEW_TEXT_STROKE_WIDTH = GLContext
            .getInteger(R.integer.review_text_stroke_width);

    private final int REVIEW_TEXT_STROKE_COLOR = GLContext
            .getColor(R.color.review_text_stroke_color);

    private final int MENU_BUTTON_TEXT_COLOR = GLContext
            .getColor(R.color.dic_language_color);
    private final float MENU_BUTTON_FONT_SIZE = GLContext
            .getDimension(R.dimen.listtypemenu_dialog_button_font_size);
    private final int MENU_BUTTON_PADDING = (int) GLContext
            .getDimension(R.dimen.listtypemenu_dialog_button_padding);

    private final int MENU_BUTTON_RIGHT_MARGIN = (int) GLContext
            .getDimension(R.dimen.listtypemenu_dialog_button_right_margin);

    /**
     * Set in init from the wrapper's nine-patch paddings once the background is applied.
     */
    private Rect menuPadding = null;
    private final float LIST_TYPE_BUTTON_GROUP_TOP_MARGIN = GLContext
            .getDimension(R.dimen.listtypemenu_button_group_top_margin);
    private final float LIST_TYPE_BUTTON_GROUP_V_GAP = GLContext
            .getDimension(R.dimen.listtypemenu_button_group_v_gap);
    private final int LIST_TYPE_BUTTON_GROUP_HEIGHT = (int) GLContext
            .getDimension(R.dimen.listtypemenu_button_group_height);

    private GLList mList;

    private GLText mTitle;

    private GLButton mDownloadButton;
    private GLButton mCancelButton;

    private GLTitleDecorator mMenuWrapper;
    private GLViewGroup mTitleGroup;
    private GLViewGroup mButtonGroup;

    private int mOrientation;
    /**
     * Width is the fixed LIST_ITEM_WIDTH. Height is the tallest measured language name, raised to
     * LIST_ITEM_MIN_HEIGHT. Both sizes are shared by the title, the list, the buttons and every
     * row.
     */
    private float mItemWidth, mItemHeight;

    // Class Members for List View
    private int mLangType = 0;
    /**
     * -1 means no selection. The adapter reads it only when it builds a new row, and then marks
     * the row whose id matches as radio-selected.
     */
    private int mSelectedLang = -1;

    /**
     * Both listeners may stay null; every call site checks for null before calling them.
     */
    protected ListItemSelectedListener mListItemSelectedListener = null;
    protected ListHideListener mListHideListener = null;

    /**
     * Language ids in display order. init measures every entry, so the list must be non-null at
     * construction. The adapter alone also copes with null by reporting zero rows.
     */
    ArrayList<Integer> mLangList;

    /**
     * Gets the menu's language type with the id, so one listener can serve several menus of
     * different types.
     */
    public static interface ListItemSelectedListener {
        public void onItemSelected(int langType, int langID);
    }

    public static interface ListHideListener {
        public void onListHide(int langType);
    }

    public final void setListItemSelectedListener(ListItemSelectedListener listner) {
        this.mListItemSelectedListener = listner;
    }

    public void setListHideListener(ListHideListener listener) {
        this.mListHideListener = listener;
    }

     public int getLangType(){
         return mLangType;
     }
    public void setSelectedLang(int lang) {
        mSelectedLang = lang;
    }

    /**
     * The fields must be set before init(), because init measures mLangList and the adapter it
     * installs reads mSelectedLang.
     */
    protected DICLanguageListMenu(OCR activityContext, int viewId, GLViewGroup glParentView,
            ArrayList<Integer> langList, MenuResourceDepot menuResourceDepot, int zorder,
            int dropDirection, int langType, int selctedLang) {

        super(activityContext, viewId, glParentView, menuResourceDepot, zorder, true);
        mLangList = langList;
        mLangType = langType;
        mSelectedLang = selctedLang;
        init();
    }

    /**
     * Back returns hideList's result directly, so if the menu is not visible the key reports false
     * without reaching MenuBase. Every other key goes to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyUp:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return hideList();
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Download opens the dictionary manager and leaves the menu open; Cancel closes it. Only these
     * two buttons count as handled; any other view returns false.
     */
    @Override
    public boolean onClick(GLView v) {
        Log.d(TAG, "onClick");
        
        if (v instanceof GLButton) {
            if (v == mDownloadButton) {
                DictionaryManager.startActivityForShowDictionaryManager(mActivityContext);
            } else if (v == mCancelButton) {
                hideList();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Pops only while mVisibility is true and a context exists, and returns whether it popped.
     * Callers such as onKeyUp use that result as the consumed flag.
     */
    private boolean hideList() {
        boolean popSuccess = false;
        if (mVisibility == true && mActivityContext != null) {
            mActivityContext.popMenu(getZorder());
            if (mListHideListener != null)
                mListHideListener.onListHide(mLangType);
            popSuccess = true;
        }
        return popSuccess;
    }

    /**
     * Registered in init, so a rotation stores the new orientation and moves the menu right away.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        mOrientation = orientation;
        refreshMenuPosition();
    }

    /**
     * Only ACTION_UP is checked. The float coordinates are cut to ints and tested against the
     * menu's clip rect. A release outside pops the menu and consumes the event; a release inside,
     * or any other action, returns false so the event goes on.
     */
    @Override
    public boolean onActivityTouchEvent(MotionEvent event) {
        boolean touchEventDispatched = false;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!(getMenuViewGroup().getClipRect().contains((int) event.getX(), (int) event.getY()))) {
                mActivityContext.popMenu(this.getZorder());
                touchEventDispatched = true;
            } else {
                touchEventDispatched = false;
            }
        }
        return touchEventDispatched;
    }

    /**
     * Called by a row, because the adapter registers this menu as each row's listener. The menu
     * stays open after the forward.
     */
    @Override
    public void onItemSelected(int langID) {
        Log.v(TAG, "onItemSelected:" + langID);
        if (mListItemSelectedListener != null)
            mListItemSelectedListener.onItemSelected(mLangType, langID);
    }

    /**
     * Calls hideList first, then tells the activity that the language setting was hidden.
     */
    @Override
    protected void onHide() {
        Log.v(TAG, "onHide");
        hideList();
        if (mActivityContext != null)
            mActivityContext.onHideDicLanguageSettingAfterTimeOut();

    }

    /**
     * Moves the menu before showing it, since the orientation may have changed while it was
     * hidden. The scroll bar is shown only when the rows overflow the list's 2.5-row height.
     */
    @Override
    protected void onShow() {
        refreshMenuPosition();
        if (mList.isScrollable())
            mList.showScrollBar();
        super.onShow();
    }

    /**
     * Returns the first selected row. If none is selected, the loop still ends on the last row and
     * returns it; with three unselected rows that is index 2. An empty list returns null.
     */
    private DICLanguageListItem findLastSelectedView() {
        DICLanguageListItem retItem = null;
        int size = mList.getSize();

        for (int index = 0; index < size; index++) {
            retItem = (DICLanguageListItem) mList.get(index);
            if (retItem.getSelected()) {
                break;
            }
        }
        return retItem;
    }

    private String getTitle() {
        return GLContext.getString(R.string.change_language);
    }

    /**
     * Measures each language name in the row font scaled by the user's font scale and keeps the
     * tallest. For example, heights 40, 52 and 47 with a minimum of 60 give mItemHeight 60.
     */
    private void init() {

        String displayName;
        for (int i = 0; i < mLangList.size(); i++) {

            displayName = DictionaryUtils.getLangID2String(mActivityContext, mLangList.get(i));
            float height = Util.getStringHeight(displayName, LIST_TYPE_DIC_TEXT_FONT_SIZE
                    * mActivityContext.getCameraSettings().getFontScale(), Util.getRobotoRegular());
            if (mItemHeight < height)
                mItemHeight = height;
        }
        mItemWidth = LIST_ITEM_WIDTH;
        if (mItemHeight < LIST_ITEM_MIN_HEIGHT)
            mItemHeight = LIST_ITEM_MIN_HEIGHT;

        // The wrapper starts as tall as the screen; near the end of init its height grows to make
        // room for the button area.
        mMenuWrapper = new GLTitleDecorator(mActivityContext.getGLContext(), MENU_POS_X, MENU_POS_Y,
                mItemWidth, SCREEN_HEIGHT);

        mMenuWrapper.setNinePatchBackground(R.drawable.camera_popup_bg);

        menuPadding = mMenuWrapper.getPaddings();

        // Set Title
        mTitleGroup = new GLViewGroup(mActivityContext.getGLContext(), MENU_POS_X, MENU_POS_Y,
                mItemWidth, TITLE_HEIGHT);

        // The title is inset by the left padding on both sides and drawn with the same font scale
        // as the rows.
        mTitle = new GLText(mActivityContext.getGLContext(), TITLE_LEFT_PADDING, TITLE_TOP_PADDING,
                mItemWidth - (TITLE_LEFT_PADDING * 2), TITLE_HEIGHT - TITLE_TOP_PADDING,
                getTitle(), TITLE_TEXT_FONT_SIZE
                        * mActivityContext.getCameraSettings().getFontScale(), TITLE_TEXT_COLOR,
                false);
        // Right-to-left locales pass a different first alignment argument.
        if (Util.isLocaleRTL()) {
            mTitle.setAlign(3, 1);

        } else {
            mTitle.setAlign(1, 1);

        }
        mTitle.setTextFont(Util.getRobotoLightBOLDFont());

        mTitleGroup.addView(mTitle);

        mMenuWrapper.setTitle(mTitleGroup);

        // The list sits below the title plus LIST_TOP_PADDING and is 2.5 rows tall, so the half
        // row shows there is more to scroll; 60 px rows give 150 px.
        mList = new GLList(mActivityContext.getGLContext(), MENU_POS_X, TITLE_HEIGHT + MENU_POS_Y
                + LIST_TOP_PADDING, mItemWidth, (float) (mItemHeight * 2.5));
        mList.setScrollBarResource(R.drawable.tw_scrollbar_mtrl_dic_language_list);
        mList.setScrollBarAlpha(0.35f);
        mList.setScrollBarPadding(LIST_SCROLL_PADDING);

        mList.setAdapter(new MenuAdapter());

        mMenuWrapper.addView(mList);
        // Each button width is the width of its upper-cased label in the scaled button font, so
        // each button is exactly as wide as its label.
        if (mButtonGroup == null) {
            String cancelTxt = GLContext.getString(R.string.cancel);
            String downloadTxt = GLContext.getString(R.string.dic_download);
            float cancelBtnWidth = Util.getStringWidth(cancelTxt.toUpperCase(),
                    MENU_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(),
                    Util.getRobotoLightBOLDFont());
            float downloadBtnWidth = Util.getStringWidth(downloadTxt.toUpperCase(),
                    MENU_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(),
                    Util.getRobotoLightBOLDFont());

            // The group's y is the wrapper height at this point plus the top margin, which places
            // the buttons below what the wrapper already holds.
            mButtonGroup = new GLViewGroup(mActivityContext.getGLContext(), MENU_POS_X,
                    mMenuWrapper.getHeight() + LIST_TYPE_BUTTON_GROUP_TOP_MARGIN, mItemWidth,
                    mMenuWrapper.getHeight());
            // The buttons are not rotatable, clip forcibly and have no ripple, because the whole
            // menu group rotates as one.
            mCancelButton = new GLButton(mActivityContext.getGLContext(), 0, 0, cancelBtnWidth,
                    LIST_TYPE_BUTTON_GROUP_HEIGHT, 0, 0, 0,
                    GLContext.getColor(R.color.list_menu_highlight_color), Bitmap.Config.RGB_565);
            mCancelButton.setTitle(cancelTxt.toUpperCase());
            mCancelButton.setText(cancelTxt.toUpperCase(), MENU_BUTTON_FONT_SIZE
                    * mActivityContext.getCameraSettings().getFontScale(), MENU_BUTTON_TEXT_COLOR,
                    0, false, true);
            mCancelButton.setRotatable(false);
            mCancelButton.setForcedClipping(true);
            mCancelButton.setClickListener(this);
            mCancelButton.enableRippleEffect(false);

            mDownloadButton = new GLButton(mActivityContext.getGLContext(), 0, 0, downloadBtnWidth,
                    LIST_TYPE_BUTTON_GROUP_HEIGHT, 0, 0, 0,
                    GLContext.getColor(R.color.list_menu_highlight_color), Bitmap.Config.RGB_565);
            mDownloadButton.setTitle(downloadTxt.toUpperCase());
            mDownloadButton.setText(downloadTxt.toUpperCase(), MENU_BUTTON_FONT_SIZE
                    * mActivityContext.getCameraSettings().getFontScale(), MENU_BUTTON_TEXT_COLOR,
                    0, false, true);
            mDownloadButton.setRotatable(false);
            mDownloadButton.setForcedClipping(true);
            mDownloadButton.setClickListener(this);
            mDownloadButton.enableRippleEffect(false);

            // In LTR the buttons hug the right edge, with Download last. For example, width 300,
            // Download 80, margin 16, padding 10 and Cancel 60 put Download at x=204 and Cancel at
            // 204-10-60=134. In RTL Download sits at 0 and Cancel at 2*10+80=100.
            if (Util.isLocaleRTL()) {
                mDownloadButton.moveLayoutAbsolute(0, 0);
                mCancelButton.moveLayoutAbsolute((2 * MENU_BUTTON_PADDING) + downloadBtnWidth, 0);
            } else {
                mDownloadButton.moveLayoutAbsolute(mItemWidth - downloadBtnWidth
                        - MENU_BUTTON_RIGHT_MARGIN, 0);
                mCancelButton.moveLayoutAbsolute(mItemWidth - downloadBtnWidth
                        - MENU_BUTTON_RIGHT_MARGIN
                        - MENU_BUTTON_PADDING - cancelBtnWidth, 0);
            }

            mButtonGroup.addView(mCancelButton);
            mButtonGroup.addView(mDownloadButton);
            mMenuWrapper.addView(mButtonGroup);

        }
        // The group is made rotatable and set to the last known orientation, so the first
        // refreshMenuPosition places it for the current rotation.
        getMenuViewGroup().setInternalFocus(true);
        getMenuViewGroup().setRotatable(true);
        mOrientation = GLContext.getLastOrientation();
        getMenuViewGroup().setOrientation(mOrientation);
        getMenuViewGroup().setOrientationChangeListener(this);
        getMenuViewGroup().setVisibility(View.VISIBLE);
        // Adds the button area and the bottom padding to the wrapper height; with 400, 16, 48 and
        // 12 the height becomes 476.
        mMenuWrapper.setHeight(mMenuWrapper.getHeight() + LIST_TYPE_BUTTON_GROUP_TOP_MARGIN
                + LIST_TYPE_BUTTON_GROUP_HEIGHT + MENU_BOTTOM_PADDING);
        this.addView(mMenuWrapper);

        refreshMenuPosition();
    }

    /**
     * Orientations 0 to 3 each give one anchor; any other value leaves (0, 0). In 0 the menu is
     * centred across the width, so screen 1080 and item 600 give x 240. In 2, x is 600 + 240 =
     * 840, the far edge of that same span. Cases 1 and 3 centre the item width along the screen
     * height instead.
     */
    private void refreshMenuPosition() {
        float posX = 0.0f, posY = 0.0f;

        switch (mOrientation) {
            case 0:
                posX = (SCREEN_WIDTH - mItemWidth) / 2;
                posY = LIST_AREA_H_TOP_MARGIN + LIST_AREA_H_HEIGHT + LIST_AREA_V_EXTRA_TOP_MARGIN;
                break;
            case 1:
                posX = SCREEN_WIDTH - LIST_AREA_H_TOP_MARGIN - LIST_AREA_H_HEIGHT
                        - LIST_AREA_H_EXTRA_TOP_MARGIN;
                posY = (SCREEN_HEIGHT - mItemWidth) / 2;
                break;
            case 2:
                posX = mItemWidth + (SCREEN_WIDTH - mItemWidth) / 2;
                posY = SCREEN_HEIGHT - LIST_AREA_H_TOP_MARGIN - LIST_AREA_H_HEIGHT
                        - LIST_AREA_V_EXTRA_TOP_MARGIN;
                break;
            case 3:
                posX = LIST_AREA_H_TOP_MARGIN + LIST_AREA_H_HEIGHT + LIST_AREA_H_EXTRA_TOP_MARGIN;
                posY = (SCREEN_HEIGHT + mItemWidth) / 2;
                break;
        }
        getMenuViewGroup().translateAbsolute(posX, posY);
    }

    /**
     * reset does nothing, so the adapter keeps no state of its own between list rebuilds.
     */
    private class MenuAdapter implements GLAbsList.Adapter {

        @Override
        public void reset() {
        }

        @Override
        public int getCount() {
            return mLangList != null ? mLangList.size() : 0;
        }

        /**
         * A row is built only when no view is passed in; a view that is passed in comes back
         * unchanged, not rebound to index. Each row gets the list as its touch and key listener,
         * so drags on a row still scroll the list.
         */
        @Override
        public GLView getView(int index, GLView view) {
            if (view == null) {
                int langID = (mLangList == null) ? 0 : mLangList.get(index);
                view = new DICLanguageListItem(mActivityContext, 0, 0, mItemWidth, mItemHeight,
                        langID, 0);
                ((DICLanguageListItem) view).setListItemSelectedListener(DICLanguageListMenu.this);

                ((DICLanguageListItem) view).setTouchListener(mList);
                ((DICLanguageListItem) view).setKeyListener(mList);
                if (mSelectedLang != -1 && langID == mSelectedLang) {
                    ((DICLanguageListItem)view).setRadioSelected(true);
              }
               
            }

            return view;
        }

    }

}
