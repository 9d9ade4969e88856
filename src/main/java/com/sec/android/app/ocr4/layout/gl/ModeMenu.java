/*
 * Shows a full-screen, dimmed grid of mode items with an Info button, and slides it in and out
 * from the side that matches the current orientation. Each cell comes from a MenuAdapter, which
 * builds a ModeItem for each resource bundle, caches it and chains focus from the Info button
 * through the items in list order. Orientation changes swap the show and hide animations and lay
 * the grid out again with the landscape or portrait columns, spacing and margins. The Info button
 * opens a mode info popup. The isModeInfoPopupShowing flag then stops onHide from restoring the
 * base menu and the dimmed background.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.command.menucommand.EmptyCommand;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.resourcedata.BackCameraShootingModeResourceData;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBundle;
import com.sec.android.app.ocr4.resourcedata.ModeMenuResourceBundle;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.util.interpolator.QuintOut80;
import com.sec.android.app.ocr4.widget.gl.ModeItem;
import com.sec.android.app.ocr4.widget.gl.ModeMenuDragDropBox;
import com.sec.android.glview.GLAbsList;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLGridList;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

import java.util.HashMap;

public class ModeMenu extends MenuBase implements GLAbsList.ScrollListener, GLView.OrientationChangeListener, GLView.TouchListener {
    private static final String TAG = "ModeMenu";

    /**
     * Screen dimensions are rounded to whole pixels, so the Info button and grid positions derived
     * from them land on pixel boundaries.
     */
    private final float SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    private final float SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));

    private final float LANDSCAPE_LIST_HORIZONTAL_SPACING = GLContext.getDimension(R.dimen.landscape_mode_list_horizontal_spacing);
    private final float PORTRAIT_LIST_HORIZONTAL_SPACING = GLContext.getDimension(R.dimen.portrait_mode_list_horizontal_spacing);
    private final float LANDSCAPE_LIST_VERTICAL_SPACING = GLContext.getDimension(R.dimen.landscape_mode_list_vertical_spacing);
    private final float PORTRAIT_LIST_VERTICAL_SPACING = GLContext.getDimension(R.dimen.portrait_mode_list_vertical_spacing);

    private final float LIST_SCROLL_MARGIN_LANDSCAPE = GLContext.getDimension(R.dimen.mode_list_margin_landscape);
    private final float LIST_SCROLL_MARGIN_PORTRAIT = GLContext.getDimension(R.dimen.mode_list_margin_portrait);
    private final float LIST_SCROLL_MARGIN_BOTTOM = GLContext.getDimension(R.dimen.mode_list_margin_bottom);
    private final float LIST_PORTRAIT_TOP_MARGIN = GLContext.getDimension(R.dimen.mode_list_portrait_top_margin);
    private final float LIST_LANDSCAPE_TOP_MARGIN = GLContext.getDimension(R.dimen.mode_list_landscape_top_margin);

    private final float MODE_MENU_ITEM_WIDTH = GLContext.getDimension(R.dimen.mode_menu_item_width);
    private final float MODE_MENU_ITEM_HEIGHT = GLContext.getDimension(R.dimen.mode_menu_item_height);

    /**
     * Each grid cell is exactly one mode item in size, so any spacing between items comes only
     * from the spacing dimensions.
     */
    private final float MODE_MENU_COLS_WIDTH = MODE_MENU_ITEM_WIDTH;
    private final float MODE_MENU_COLS_HEIGHT = MODE_MENU_ITEM_HEIGHT;

    private final int MODE_MENU_LANDSCAPE_NUM_OF_COLUMNS = GLContext.getInteger(R.integer.mode_menu_landscape_num_of_columns);
    private final int MODE_MENU_PORTRAIT_NUM_OF_COLUMNS = GLContext.getInteger(R.integer.mode_menu_portrait_num_of_columns);

    private final float LIST_MENU_TRANSLATE_OFFSET = GLContext.getDimension(R.dimen.mode_list_translate_offset);

    private final float LIST_MENU_BOTTOM_MARGIN = GLContext.getDimension(R.dimen.mode_list_bottom_margin);
    private final float LIST_MENU_BOTTOM_MARGIN_LANDSCAPE = GLContext.getDimension(R.dimen.mode_list_bottom_margin_landscape);

    private final float INFO_BUTTON_TEXT_MARGIN = GLContext.getDimension(R.dimen.mode_menu_info_text_margin);
    /**
     * With a zero right margin, the Info button sits flush against the screen edge in every
     * orientation.
     */
    private final float INFO_BUTTON_TEXT_MARGIN_RIGHT = 0;
    private final float INFO_BUTTON_TEXT_HEIGHT = GLContext.getDimension(R.dimen.mode_menu_info_text_height);
    private final float INFO_BUTTON_TEXT_FONT_SIZE = GLContext.getDimension(R.dimen.mode_menu_info_text_font_size);
    private final float INFO_BUTTON_ICON_WIDTH = GLContext.getDimension(R.dimen.mode_menu_info_icon_width);
    private final int INFO_BUTTON_FONT_COLOR = GLContext.getColor(R.color.mode_item_title_color);

    private GLGridList mList;
    private GLViewGroup mListMenuGroup;
    private MenuAdapter mAdapter = null;

    private ModeMenuDragDropBox mFirstBox = null;
    private ModeMenuDragDropBox mLastBox = null;

    private GLText mInfoText;
    private GLButton mInfoButton;

    /**
     * Orientation index 0 to 3. Even values are laid out as landscape and odd values as portrait,
     * and the index also picks the animations and the focus direction between items.
     */
    private int mOrientation = 0;
    private GestureDetector mGestureDetector = null;
    /**
     * Set just before the info popup is shown and cleared again in onShow. While it is true,
     * onHide leaves the base menu and the dimmed background alone, and refreshMenuList does not
     * pull focus back to the grid.
     */
    private boolean isModeInfoPopupShowing = false;

    private MenuResourceBase mMenuResource;

    //animations
    private final Animation mLandscapeShowAnimation;
    /**
     * Show animations get the mode-menu show duration and a QuintOut80 interpolator. Hide
     * animations keep the duration and interpolator that AnimationUtil gives them.
     */
    private final Animation mPortraitShowAnimation;
    private final Animation mLandscapeHideAnimation;
    private final Animation mPortraitHideAnimation;

    private final Animation mReverseLandscapeShowAnimation;
    private final Animation mReversePortraitShowAnimation;
    private final Animation mReverseLandscapeHideAnimation;
    private final Animation mReversePortraitHideAnimation;

    /**
     * Builds the Info button and the grid once, then prepares all eight slide animations so later
     * rotations only swap references. The menu starts invisible and takes the orientation last
     * reported by GLContext.
     */
    public ModeMenu(OCR activityContext, int itemId, GLViewGroup parentGroup, MenuResourceBase resourceData, MenuResourceDepot menuResourceDepot, int drawingPriority) {
        // The menu view covers the whole screen, at origin (0,0) with the full screen width and
        // height.
        super(activityContext, itemId, parentGroup, 0, 0, (int) GLContext.getDimension(R.dimen.screen_width), (int) GLContext.getDimension(R.dimen.screen_height), menuResourceDepot, drawingPriority, false);

        mMenuResource = resourceData;

        // Kept hidden until the menu is shown, so nothing is drawn before the show animation runs.
        getMenuViewGroup().setVisibility(View.INVISIBLE);

        //to support rotation
        mOrientation = GLContext.getLastOrientation();

        // Set Info Button
        String infoText = mActivityContext.getString(R.string.info);
        // The button is as wide as the label at the user's font scale plus a margin on each side.
        // For example, a 60 px label with a 12 px margin gives 84 px.
        float infoItemWidth = Util.getStringWidth(infoText, INFO_BUTTON_TEXT_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), Util.getRobotoRegular()) + INFO_BUTTON_TEXT_MARGIN * 2;

        // The text scales its font by the same factor used to measure it, so the measured width
        // fits the rendered label.
        mInfoText = new GLText(mActivityContext.getGLContext(), 0, 0, infoItemWidth, INFO_BUTTON_TEXT_HEIGHT, infoText, INFO_BUTTON_TEXT_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), INFO_BUTTON_FONT_COLOR, false);
        mInfoText.setTextFont(Util.getRobotoRegular());
        mInfoText.setAlign(2, 2);
        mInfoText.setTitle(infoText);
        // The label stays fixed, and the enclosing button does the rotating.
        mInfoText.setRotatable(false); //do not rotate

        mInfoButton = new GLButton(mActivityContext.getGLContext(), 0, 0, infoItemWidth, INFO_BUTTON_TEXT_HEIGHT, 0, 0, 0, 0);
        mInfoButton.setText(mInfoText);
        mInfoButton.setTitle(infoText);
        // The four setLeftTop calls give the button a corner position for orientation indices 0 to
        // 3. With a 1920-wide screen and an 84 px button, index 0 is at (1836, 0), flush right at
        // the top.
        float posX = (SCREEN_WIDTH - infoItemWidth - INFO_BUTTON_TEXT_MARGIN_RIGHT);
        mInfoButton.setLeftTop(0, posX, 0);
        mInfoButton.setLeftTop(1, SCREEN_WIDTH, SCREEN_HEIGHT - infoItemWidth - INFO_BUTTON_TEXT_MARGIN_RIGHT);
        mInfoButton.setLeftTop(2, INFO_BUTTON_TEXT_MARGIN_RIGHT + infoItemWidth, SCREEN_HEIGHT);
        mInfoButton.setLeftTop(3, INFO_BUTTON_TEXT_MARGIN_RIGHT, INFO_BUTTON_TEXT_MARGIN_RIGHT + infoItemWidth);
        mInfoButton.setRotatable(true);
        mInfoButton.setOrientation(mOrientation);
        mInfoButton.setClickListener(this);
        addView(mInfoButton);

        //List
        mList = new GLGridList(activityContext.getGLContext(), 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, MODE_MENU_COLS_WIDTH, MODE_MENU_COLS_HEIGHT, LANDSCAPE_LIST_HORIZONTAL_SPACING, LANDSCAPE_LIST_VERTICAL_SPACING, MODE_MENU_LANDSCAPE_NUM_OF_COLUMNS, INFO_BUTTON_TEXT_HEIGHT);
        mList.setScrollBarResource(R.drawable.tw_scrollbar_mtrl);
        mList.setScrollBarAlpha(0.5f);

        // The adapter reads the mMenuResource field of this menu, so setResourceData and
        // refreshModeMenu must reset it to rebuild the cells.
        mAdapter = new MenuAdapter();
        mList.setAdapter(mAdapter);
        mList.setScrollListener(this);
        mList.setTouchListener(this);
        mList.setObjectTag("MODE_MENU_LIST");

        mListMenuGroup = new GLViewGroup(activityContext.getGLContext());
        mListMenuGroup.setRotatable(true);
        mListMenuGroup.addView(mList);
        // Positions are set for orientation indices 3, 2 and 1. Index 0 keeps the default origin
        // of the group.
        mListMenuGroup.setLeftTop(3, 0, SCREEN_HEIGHT);
        mListMenuGroup.setLeftTop(2, SCREEN_WIDTH, SCREEN_HEIGHT);
        mListMenuGroup.setLeftTop(1, SCREEN_WIDTH, 0);
        mListMenuGroup.setOrientation(mOrientation);
        mListMenuGroup.setOrientationChangeListener(this);
        addView(mListMenuGroup);

        // The second argument is the slide direction: the side of the screen where the rotated
        // grid's left edge lies in each orientation.
        // Only the show animations get an explicit duration and interpolator.
        mLandscapeShowAnimation = AnimationUtil.getSlideInAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_LEFT, true);
        mLandscapeShowAnimation.setDuration(GLContext.getInteger(R.integer.animation_duration_mode_menu_show));
        mLandscapeShowAnimation.setInterpolator(new QuintOut80());

        mPortraitShowAnimation = AnimationUtil.getSlideInAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_DOWN, true);
        mPortraitShowAnimation.setDuration(GLContext.getInteger(R.integer.animation_duration_mode_menu_show));
        mPortraitShowAnimation.setInterpolator(new QuintOut80());

        mLandscapeHideAnimation = AnimationUtil.getSlideOutAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_LEFT, true);
        mPortraitHideAnimation = AnimationUtil.getSlideOutAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_DOWN, true);

        mReverseLandscapeShowAnimation = AnimationUtil.getSlideInAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_RIGHT, true);
        mReverseLandscapeShowAnimation.setDuration(GLContext.getInteger(R.integer.animation_duration_mode_menu_show));
        mReverseLandscapeShowAnimation.setInterpolator(new QuintOut80());

        mReversePortraitShowAnimation = AnimationUtil.getSlideInAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_UP, true);
        mReversePortraitShowAnimation.setDuration(GLContext.getInteger(R.integer.animation_duration_mode_menu_show));
        mReversePortraitShowAnimation.setInterpolator(new QuintOut80());

        mReverseLandscapeHideAnimation = AnimationUtil.getSlideOutAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_RIGHT, true);
        mReversePortraitHideAnimation = AnimationUtil.getSlideOutAnimation(getMenuViewGroup(), AnimationUtil.SLIDE_DIRECTION_UP, true);

        // Picks the initial pair of animations for the orientation read above.
        setAnimation();

        // Touches are forwarded to the activity's gesture detector only when swipe mode menu is
        // enabled. Otherwise mGestureDetector stays null and touches are not consumed.
        if(Feature.SUPPORT_SWIPE_MODE_MENU) {
            mGestureDetector = mActivityContext.getGestureDetector();
        }
    }

    /**
     * Maps the orientation to a slide direction: 0 slides left, 1 up, 2 right, and 3 down. Any
     * other value leaves the previously set animations in place.
     */
    private void setAnimation() {
        switch (mOrientation) {
            case 0 :
                setShowAnimation(mLandscapeShowAnimation);
                setHideAnimation(mLandscapeHideAnimation);
                break;
            case 1 :
                setShowAnimation(mReversePortraitShowAnimation);
                setHideAnimation(mReversePortraitHideAnimation);
                break;
            case 2 :
                setShowAnimation(mReverseLandscapeShowAnimation);
                setHideAnimation(mReverseLandscapeHideAnimation);
                break;
            case 3 :
                setShowAnimation(mPortraitShowAnimation);
                setHideAnimation(mPortraitHideAnimation);
                break;
        }
    }

    /**
     * Prepares the screen behind the menu before the base class starts the show animation.
     */
    @Override
    protected void onShow() {
        Log.v(TAG, "onShow");
        // A fresh show means the info popup is no longer covering this menu.
        isModeInfoPopupShowing = false;

        // The background is dimmed to half alpha only on the first show. A repeated show while
        // already active does not stack another fade.
        if (!isActive()) {
            Animation animation = new AlphaAnimation(0.0f, 0.5f);
            animation.setDuration(GLContext.getInteger(R.integer.animation_duration_mode_menu_show));
            animation.setFillAfter(true);
            mActivityContext.showBlackRectWithAnimation(animation, mActivityContext.getBaseIndicatorsRoot());
        }

        // The scrollbar is shown only when the content is taller than the list, so a short grid
        // shows no bar.
        if (mList.isScrollable()) {
            mList.showScrollBar();
        }

        // BaseMenu widget
        if (mActivityContext != null) {
            // Hides the base menu and detaches the recognition state listener by setting it to
            // null while the menu is up.
            mActivityContext.getCameraBaseMenu().hideBaseMenuWithAnimation(AnimationUtil.getAlphaOffAnimation());
            mActivityContext.getEngine().setRecognitionStateChangedListener(null);
        }

        // Focus moves to the selected item only when a focus indicator is visible or touch
        // exploration is off. This leaves accessibility focus alone when exploring by touch.
        if (mActivityContext != null && mActivityContext.getGLContext() != null
                && (mActivityContext.getGLContext().isFocusIndicatorVisible() || !mActivityContext.getGLContext().isTouchExplorationEnabled())) {
            requestLastViewFocus();
        }

        super.onShow();
    }

    /**
     * Undoes what onShow did to the base menu, the dimming and focus. It skips this when the hide
     * was caused by opening the info popup.
     */
    @Override
    protected void onHide() {
        Log.v(TAG, "onHide");

        // When the popup is opening, the base menu stays hidden and the dimmed background stays,
        // because the popup is drawn over the same screen.
        if (mActivityContext != null && !isModeInfoPopupShowing) {
            mActivityContext.getCameraBaseMenu().showBaseMenuWithAnimation(AnimationUtil.getAlphaOnAnimation());
            mActivityContext.getGLContext().setFocusIndicatorRefesh(false);

            Animation animation = new AlphaAnimation(0.5f, 0.0f);
            animation.setDuration(GLContext.getInteger(R.integer.animation_duration_normal));
            mActivityContext.hideBlackRectWithAnimation(animation);

            mActivityContext.getGLContext().clearFocus();
        }


        super.onHide();
    }

    /**
     * On pause, the menu closes without animation and hands the back action to the activity.
     */
    @Override
    public void onPause() {
        Log.v(TAG, "onPause");

        // Clearing the hide animation makes the close triggered by processBack immediate.
        setHideAnimation(null);
        mActivityContext.getGLContext().setFocusIndicatorRefesh(false);

        mActivityContext.processBack();

        super.onPause();
    }

    /**
     * Drops the cached ModeItems before the base class clears the views, so no stale item is
     * reused later.
     */
    @Override
    public void clear() {
        mAdapter.reset();
        super.clear();
    }

    /**
     * On Back, the next hide becomes a quick fade instead of the slide.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setOneTimeHideAnimation(AnimationUtil.getAlphaOffAnimation(GLContext.getInteger(R.integer.animation_duration_mode_menu_select_hide)));
        }

        // Always returns false, so the key is not consumed here and stays with the caller to close
        // the menu.
        return false;
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollEnd() {

    }

    /**
     * Reorders the back-camera shooting modes from the order saved in settings, then empties the
     * adapter cache so cells are rebuilt in the new order.
     */
    public void refreshModeMenu() {
        // update mode order
        if (mMenuResource instanceof BackCameraShootingModeResourceData) {
            ((BackCameraShootingModeResourceData) mMenuResource).resetOrder(mActivityContext.getCameraSettings().getBackCameraShootingModeOrder());
        }

        mAdapter.reset();
    }

    /**
     * Moves the grid down by the Info button's height so the first row starts below the button.
     */
    public void refreshMenuPosition() {
        float deltaY = INFO_BUTTON_TEXT_HEIGHT;
        mList.moveLayoutAbsolute(0, deltaY);
    }

    /**
     * The adapter reads the outer mMenuResource field, so setting it here and through the adapter
     * stores the same reference. The cache is reset first so no item from the old resource is
     * returned.
     */
    public void setResourceData(MenuResourceBase resourceData) {
        mMenuResource = resourceData;
        mAdapter.reset();
        mAdapter.setResourceData(resourceData);
        refreshMenuList();
    }

    /**
     * Lays the grid out again for the current orientation. The list is hidden while columns,
     * spacing and size change, so intermediate layouts are never drawn.
     */
    private void refreshMenuList() {
        mList.setVisibility(View.INVISIBLE);

        refreshMenuPosition();

        // Landscape uses the screen width as the list width and subtracts the top, scroll and
        // bottom margins from the screen height.
        if ((mOrientation % 2) == 0) { // If orientation is landscape
            mList.setSpacing(LANDSCAPE_LIST_HORIZONTAL_SPACING, LANDSCAPE_LIST_VERTICAL_SPACING, false);
            mList.setNumColumns(MODE_MENU_LANDSCAPE_NUM_OF_COLUMNS, false);
            mList.setSize(SCREEN_WIDTH, SCREEN_HEIGHT - LIST_LANDSCAPE_TOP_MARGIN - LIST_SCROLL_MARGIN_BOTTOM - LIST_MENU_BOTTOM_MARGIN_LANDSCAPE, false);
            mList.invalidate();

            mListMenuGroup.setSize(SCREEN_WIDTH, SCREEN_HEIGHT);

            // When the content is shorter than the list, the start offset pushes it toward the
            // bottom. With an 800 px list, 500 px of content and a 20 px bottom margin, the offset
            // is 280. Otherwise the list starts at 0 and scrolls.
            if (mList.getContentHeight() < mList.getHeight()) {
                mList.updateStartOffset((mList.getHeight() - mList.getContentHeight()) - LIST_SCROLL_MARGIN_BOTTOM);
            } else {
                mList.updateStartOffset(0);
            }
        } else { // If orientaion is portrait
            // In portrait, width and height are swapped: the list spans the screen height, and its
            // height is the screen width minus the portrait margins.
            mList.setSpacing(PORTRAIT_LIST_HORIZONTAL_SPACING, PORTRAIT_LIST_VERTICAL_SPACING, false);
            mList.setNumColumns(MODE_MENU_PORTRAIT_NUM_OF_COLUMNS, false);
            mList.setSize(SCREEN_HEIGHT, SCREEN_WIDTH - LIST_PORTRAIT_TOP_MARGIN - LIST_SCROLL_MARGIN_BOTTOM - LIST_MENU_BOTTOM_MARGIN, false);
            mList.invalidate();

            mListMenuGroup.setSize(SCREEN_HEIGHT, SCREEN_WIDTH);

            if (mList.getContentHeight() < mList.getHeight()) {
                mList.updateStartOffset((mList.getHeight() - mList.getContentHeight()) - LIST_SCROLL_MARGIN_BOTTOM);
            } else {
                mList.updateStartOffset(0);
            }
        }

        // The scrollable state is checked only after the new size and offset are applied.
        if (mList.isScrollable()) {
            mList.showScrollBar();
        }

        mList.setVisibility(View.VISIBLE);

        // Focus is restored only while the menu is active and the info popup is not up, under the
        // same focus-indicator and touch-exploration rule as onShow.
        if (isActive() && !isModeInfoPopupShowing && mActivityContext != null && mActivityContext.getGLContext() != null
                && (mActivityContext.getGLContext().isFocusIndicatorVisible() || !mActivityContext.getGLContext().isTouchExplorationEnabled())) {
            requestLastViewFocus();
        }
    }

    /**
     * Called by the grid's group when the orientation changes.
     */
    @Override
    public void onOrientationChanged(int degree) {
        // Animations are swapped only when the index actually changes, but the grid is laid out
        // again on every call.
        if (mOrientation != degree) {
            mOrientation = degree;
            setAnimation();
        }

        refreshMenuList();
    }

    public boolean isModeInfoPopupShowing() {
        return isModeInfoPopupShowing;
    }

    /**
     * Opens the mode info popup under menu id 3040 in the menu depot.
     */
    public void showModeInfoPopup() {
        if (mActivityContext != null && mActivityContext.getCameraSettings() != null) {
            // Any popup already registered under 3040 is cleared and dropped, so a new popup is
            // always built from fresh resource data.
            MenuBase modeInfoPopup = mActivityContext.getMenuResourceDepot().mMenus.get(3040);
            if (modeInfoPopup != null) {
                modeInfoPopup.clear();
                modeInfoPopup = null;
            }

            if (modeInfoPopup == null) {
                MenuResourceBase backCameraShootingModeInfoRes = new BackCameraShootingModeResourceData(mActivityContext);
                // With no shooting modes there is nothing to show, so the method returns without
                // setting the popup flag.
                if (backCameraShootingModeInfoRes.getNumberOfItems() <= 0) {
                    return;
                }
                MenuResourceBase menuResource = backCameraShootingModeInfoRes;
                int selectedIndex = backCameraShootingModeInfoRes.getNumberOfItems() - 1;

                modeInfoPopup = new ModeInfoPopup(mActivityContext, 3040, mActivityContext.getMenuRoot(), menuResource, mActivityContext.getMenuResourceDepot());

                mActivityContext.getMenuResourceDepot().mMenus.put(3040, modeInfoPopup);
            }

            // The flag is set before showMenu, so if showing the popup hides this menu, onHide
            // already sees the popup as showing.
            if (modeInfoPopup != null && !modeInfoPopup.isActive()) {
                isModeInfoPopupShowing = true;

                modeInfoPopup.showMenu();
            }
        }
    }

    /**
     * Only the Info button is handled here, and clicks on any other view return false.
     */
    @Override
    public boolean onClick(GLView view) {
        boolean consume = false;
        Log.v(TAG, "onClick");

        if (getMenuViewGroup() != null) {
            // A click during the show or hide animation is ignored and not consumed. When the base
            // menu items are visible, the click is consumed but does nothing.
            if (view.equals(mInfoButton)) {
                // 1. Animation is running
                if (! isAnimationFinished()) {
                    Log.v(TAG, "return.. Mode menu animation is running..");
                } else if ((mActivityContext.getCameraBaseMenu() != null)
                        && (mActivityContext.getCameraBaseMenu().isBaseMenuItemsVisible())) {
                    consume = true;
                } else {
                    // Closes this menu with a quick fade and opens the info popup.
                    setOneTimeHideAnimation(AnimationUtil.getAlphaOffAnimation(GLContext.getInteger(R.integer.animation_duration_mode_menu_select_hide)));
                    showModeInfoPopup();
                    consume = true;
                }
            }
        }
        return consume;
    }

    /**
     * List touches go to the gesture detector when swipe is enabled. Its result decides whether
     * the touch is consumed.
     */
    @Override
    public boolean onTouch(GLView view, MotionEvent event) {

        if(mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Activity-level touches follow the same rule as touches on the list.
     */
    @Override
    public boolean onActivityTouchEvent(MotionEvent event) {

        if(mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Gives focus to the selected mode's button, or to the last item's button if none is selected.
     */
    public void requestLastViewFocus() {
        GLView view = findLastSelectedView();
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Walks the grid children, unwrapping a ModeItem held in a drag-drop box, and returns the
     * button of the first selected item.
     */
    private GLView findLastSelectedView() {
        int size = mList.getSize();
        ModeItem item = null;
        // item keeps its last value when a child is neither type, so the fallback after the loop
        // is the last ModeItem found. For five unselected items it is the fifth item's button.
        for (int i = 0; i < size; i++) {
            GLView view = mList.get(i);
            if (view instanceof ModeItem) {
                item = (ModeItem) view;
            } else if (view instanceof ModeMenuDragDropBox) {
                item = ((ModeMenuDragDropBox) view).getModeItem();
            }

            if (item != null && item.isSelected()) {
                return item.getButton();
            }
        }

        // Returns null only when the grid holds no ModeItem at all.
        return (item == null) ? null : item.getButton();
    }

    /**
     * Supplies grid cells from mMenuResource and caches one ModeItem per bundle. Repeated getView
     * calls for a bundle return the same item until reset.
     */
    private class MenuAdapter implements GLAbsList.Adapter {
        /**
         * The cache is keyed by bundle identity as defined by MenuResourceBundle, and it is the
         * only place items are found again for focus chaining.
         */
        private final HashMap<MenuResourceBundle, ModeItem> mItemList = new HashMap<MenuResourceBundle, ModeItem>();

        /**
         * Empties the cache and forgets both drag-drop boxes, so the next getView calls build new
         * items.
         */
        @Override
        public void reset() {
            mItemList.clear();
            mFirstBox = null;
            mLastBox = null;
        }

        @Override
        public int getCount() {
            return mMenuResource.getNumberOfItems();
        }

        /**
         * A non-null convertView is returned unchanged. Otherwise a cached item is returned or a
         * new one is built.
         */
        @Override
        public GLView getView(int position, GLView convertView) {
            GLView returnView = convertView;
            if (convertView == null) {
                MenuResourceBundle bundle = mMenuResource.getItem(position);
                // Bundles that are not ModeMenuResourceBundle produce no cell.
                if ((bundle == null) || !(bundle instanceof ModeMenuResourceBundle)) {
                    return null;
                }

                ModeMenuResourceBundle modeItemBundle = (ModeMenuResourceBundle) bundle;
                ModeItem item = mItemList.get(modeItemBundle);
                // The command is built on every call, even when a cached item exists, because it
                // also decides whether a new item can be created.
                MenuCommand command = CommandBuilder.buildCommand(modeItemBundle.getCommandId(), mActivityContext, mList, mMenuResourceDepot);

                // A new item is built only when none is cached, the activity is present and the
                // command is real rather than EmptyCommand. Otherwise the cached item, which may
                // be null, is returned.
                if ((item == null) && (mActivityContext != null) && (command != null) && !(command instanceof EmptyCommand)) {
                    ModeItem modeItem = new ModeItem(mActivityContext,
                            0.0f,
                            0.0f,
                            MODE_MENU_ITEM_WIDTH,
                            MODE_MENU_ITEM_HEIGHT,
                            modeItemBundle,
                            command,
                            0);
                    returnView = modeItem;
                    modeItem.setTouchListener(mList);
                    modeItem.setFocusListener(mList);
                    // Selecting a mode makes the next hide a quick fade instead of the slide.
                    modeItem.setSelectListener(new ModeItem.SelectListener() {
                        @Override
                        public void onSelect(GLView view) {
                            setOneTimeHideAnimation(AnimationUtil.getAlphaOffAnimation(GLContext.getInteger(R.integer.animation_duration_mode_menu_select_hide)));
                        }
                    });

                    // Focus links to the Info button for position 0, or to the cached item of the
                    // previous position. An earlier item not built yet means no link.
                    GLView prevModeItem = null;
                    if (position == 0) {
                        prevModeItem = mInfoButton;
                    } else {
                        ModeMenuResourceBundle prevBundle = (ModeMenuResourceBundle) mMenuResource.getItem(position - 1);
                        prevModeItem = mItemList.get(prevBundle);
                    }

                    // The links use the orientation at build time and are not redone on rotation
                    // until the cache is reset. Index 0 links right and left, 1 down and up, 2
                    // left and right, 3 up and down.
                    if (prevModeItem != null) {
                        switch (mOrientation) {
                        case 0 :
                            prevModeItem.setNextFocusRightView(returnView);
                            modeItem.setNextFocusLeftView(prevModeItem);

                            break;
                        case 1 :
                            prevModeItem.setNextFocusDownView(returnView);
                            modeItem.setNextFocusUpView(prevModeItem);

                            break;
                        case 2 :
                            prevModeItem.setNextFocusLeftView(returnView);
                            modeItem.setNextFocusRightView(prevModeItem);

                            break;
                        case 3 :
                            prevModeItem.setNextFocusUpView(returnView);
                            modeItem.setNextFocusDownView(prevModeItem);

                            break;
                        }
                    }

                    // The item is cached before the next position is built so that position can
                    // link focus back to it.
                    mItemList.put(modeItemBundle, (ModeItem) returnView);
                    modeItem.setDraggable(false);
                    modeItem.setIsModeInfoPopup(false);
                } else {
                    // A reused item is marked as belonging to the mode menu again, not the info
                    // popup.
                    if (item != null) {
                        item.setIsModeInfoPopup(false);
                    }
                    returnView = item;
                }
            }
            return returnView;
        }

        /**
         * Sets the outer menu's resource field, the same one setResourceData writes.
         */
        public void setResourceData(MenuResourceBase resourceData) {
            mMenuResource = resourceData;
        }
    }
}
