/*
 * Shows a full-screen page that lists the modes, with an action bar holding a back button and an
 * "info" label above a scrolling GLList. The list is filled lazily by MenuAdapter, which builds
 * one ModeItem per resource bundle and caches it. onShow fades in the bar and runs staggered
 * slide-and-fade animations on the items near the visible window. Selecting an item sets
 * mChangeShootingMode, while the back key or back button clears it and shows menu 1 of the depot.
 * onHide reads the flag to decide whether to restore the base menu and fade out the black rect.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBundle;
import com.sec.android.app.ocr4.resourcedata.ModeMenuResourceBundle;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.util.interpolator.SineOut33;
import com.sec.android.app.ocr4.widget.gl.ModeItem;
import com.sec.android.glview.GLAbsList;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLList;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

import java.util.HashMap;

public class ModeInfoPopup extends MenuBase implements GLView.OrientationChangeListener {
    private static final String TAG = "ModeInfoPopup";

    /**
     * Rounded screen size, used as the list item width and swapped for odd orientations in
     * onOrientationChanged.
     */
    private final float SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    private final float SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));

    private final float MODE_INFO_ACTION_BAR_HEIGHT = GLContext.getDimension(R.dimen.mode_info_action_bar_height);
    private final float MODE_INFO_LIST_ITEM_WIDTH = SCREEN_WIDTH;
    private final float MODE_INFO_LIST_ITEM_HEIGHT = GLContext.getDimension(R.dimen.mode_info_height);
    private final float MODE_INFO_LIST_START_POS_Y = GLContext.getDimension(R.dimen.mode_info_list_start_pos_y);

    private final float MODE_INFO_BACK_BUTTON_WIDTH = GLContext.getDimension(R.dimen.mode_info_back_button_width);
    private final float MODE_INFO_BACK_BUTTON_LEFT_PADDING = GLContext.getDimension(R.dimen.mode_info_back_button_left_padding);
    private final float MODE_INFO_BACK_BUTTON_TOP_PADDING = GLContext.getDimension(R.dimen.mode_info_back_button_top_padding);
    private final float INFO_BUTTON_TEXT_FONT_SIZE = GLContext.getDimension(R.dimen.mode_infopopup_info_text_font_size);

    private final int MODE_TITLE_FONT_COLOR = GLContext.getColor(R.color.mode_item_title_color);

    /**
     * Item animation delays are built as MENU_START_OFFSET + ITEM_START_OFFSET * n for the n-th
     * animated item, so with offsets 100 and 50 the third item (n = 2) starts at 200.
     */
    private final int MODE_INFO_MENU_START_OFFSET = GLContext.getInteger(R.integer.animation_duration_mode_info_menu_start_offset);
    private final int MODE_INFO_ITEM_START_OFFSET = GLContext.getInteger(R.integer.animation_duration_mode_info_item_start_offset);
    private final int MODE_INFO_ITEM_ANIMATION_DURATION = GLContext.getInteger(R.integer.animation_duration_mode_info_item_show);

    private MenuAdapter mAdapter = null;
    private GLList mList;
    private final MenuResourceBase mMenuResource;
    private GLViewGroup mInfoButtonGroup;
    private final GLViewGroup mListMenuGroup;
    private final GLButton mBackButton;
    private GLText mInfoText;

    private int mOrientation = 0;
    // true : change shooting mode, false : back menu
    private boolean mChangeShootingMode = false;

    public ModeInfoPopup(OCR activityContext, int menuId, GLViewGroup parent, MenuResourceBase resource, MenuResourceDepot resourceDepot) {
        // Covers the whole screen; the menu group stays invisible until the menu is shown.
        super(activityContext, menuId, parent, 0, 0, (int) GLContext.getDimension(R.dimen.screen_width), (int) GLContext.getDimension(R.dimen.screen_height), resourceDepot, 2, false);

        mMenuResource = resource;
        mOrientation = GLContext.getLastOrientation();
        getMenuViewGroup().setVisibility(View.INVISIBLE);

        String infoStr = mActivityContext.getString(R.string.info);
        // The font scale falls back to 1.0 when there are no camera settings; the label width is
        // measured at twice the scaled size, while the text itself is drawn at the plain scaled
        // size.
        float scale = 1.0f;
        if (mActivityContext.getCameraSettings() != null) {
            scale = mActivityContext.getCameraSettings().getFontScale();
        }
        float infoTextWidth = Util.getStringWidth(infoStr, INFO_BUTTON_TEXT_FONT_SIZE * scale * 2, Util.getRobotoRegular());

        // Right-to-left: the group's x origin is SCREEN_WIDTH minus (bar height + label width),
        // and the other anchors carry the same offset so the bar sits at the far side;
        // left-to-right uses the plain screen corners.
        if (Util.isLocaleRTL()) {
            mInfoButtonGroup = new GLViewGroup(mActivityContext.getGLContext(), SCREEN_WIDTH
                    - MODE_INFO_ACTION_BAR_HEIGHT - infoTextWidth, 0);
            mInfoButtonGroup.setLeftTop(1, SCREEN_WIDTH, SCREEN_HEIGHT
                    - MODE_INFO_ACTION_BAR_HEIGHT - infoTextWidth);
            mInfoButtonGroup.setLeftTop(2, MODE_INFO_ACTION_BAR_HEIGHT + infoTextWidth,
                    SCREEN_HEIGHT);
            mInfoButtonGroup.setLeftTop(3, 0, MODE_INFO_ACTION_BAR_HEIGHT
                    + infoTextWidth);
        } else {
            mInfoButtonGroup = new GLViewGroup(mActivityContext.getGLContext(), 0, 0);
            mInfoButtonGroup.setLeftTop(1, SCREEN_WIDTH, 0);
            mInfoButtonGroup.setLeftTop(2, SCREEN_WIDTH, SCREEN_HEIGHT);
            mInfoButtonGroup.setLeftTop(3, 0, SCREEN_HEIGHT);
        }
        // The fade-in is only attached here; onShow starts it.
        mInfoButtonGroup.setRotatable(true);
        mInfoButtonGroup.setAnimation(AnimationUtil.getAlphaOnAnimation(
                GLContext.getInteger(R.integer.animation_duration_mode_info_menubar_show),
                GLContext.getInteger(R.integer.animation_duration_mode_info_menubar_start_offset),
                new LinearInterpolator()));

        mBackButton = new GLButton(mActivityContext.getGLContext(), 0, 0, MODE_INFO_BACK_BUTTON_WIDTH,
                MODE_INFO_ACTION_BAR_HEIGHT, R.drawable.tw_ic_ab_back_mtrl, 0, 0, 0);
        mBackButton.setTitle(mActivityContext.getString(R.string.navigate_up).concat(" ").concat(mActivityContext.getString(R.string.button)));
        mBackButton.setClickListener(this);
        mBackButton.setResourceOffset(MODE_INFO_BACK_BUTTON_LEFT_PADDING, MODE_INFO_BACK_BUTTON_TOP_PADDING);

        mInfoText = new GLText(mActivityContext.getGLContext(), MODE_INFO_BACK_BUTTON_WIDTH, 0, infoTextWidth,
                MODE_INFO_ACTION_BAR_HEIGHT, infoStr, INFO_BUTTON_TEXT_FONT_SIZE * scale, MODE_TITLE_FONT_COLOR, false);
        mInfoText.setTextFont(Util.getRobotoRegular());
        mInfoText.setTitle(infoStr);
        mInfoText.setContentDescription(mActivityContext.getString(R.string.info_tts));
        mInfoText.setRotatable(false);
        mInfoText.setFocusable(true);

        // Right-to-left order is label then button: the label is shifted left by the bar height
        // and the button right by the label width, so the two swap places compared with
        // left-to-right.
        if (Util.isLocaleRTL()) {
            mInfoText.setAlign(3, 2);
            mInfoText.moveBaseLayoutAbsolute(-MODE_INFO_ACTION_BAR_HEIGHT, 0);
            mBackButton.moveBaseLayoutAbsolute(infoTextWidth, 0);
            mInfoButtonGroup.addView(mInfoText);
            mInfoButtonGroup.addView(mBackButton);

            if (Util.isLocaleRTL()) {
                mBackButton.setCenterPivot(true);
                mBackButton.setOrientation(2);
            }

        } else {
            mInfoText.setAlign(1, 2);
            mInfoButtonGroup.addView(mBackButton);
            mInfoButtonGroup.addView(mInfoText);
        }

        addView(mInfoButtonGroup);

        // The list starts MODE_INFO_LIST_START_POS_Y below the top, with its height reduced by the
        // same amount, so it sits under the action bar; the listener lets onOrientationChanged
        // resize it.
        mListMenuGroup = new GLViewGroup(activityContext.getGLContext());
        mListMenuGroup.setRotatable(true);
        mList = new GLList(activityContext.getGLContext(), 0, MODE_INFO_LIST_START_POS_Y, SCREEN_WIDTH, SCREEN_HEIGHT - MODE_INFO_LIST_START_POS_Y);
        mList.setScrollBarResource(R.drawable.tw_scrollbar_mtrl);
        mList.setScrollBarAlpha(0.5f);
        mAdapter = new MenuAdapter();
        mList.setAdapter(mAdapter);

        mListMenuGroup.setLeftTop(3, 0, SCREEN_HEIGHT);
        mListMenuGroup.setLeftTop(2, SCREEN_WIDTH, SCREEN_HEIGHT);
        mListMenuGroup.setLeftTop(1, SCREEN_WIDTH, 0);
        mListMenuGroup.setOrientation(mOrientation);
        mListMenuGroup.setOrientationChangeListener(this);
        mListMenuGroup.addView(mList);
        addView(mListMenuGroup);

        // Default fade-out on hide; showShootingModeMenu and onPause remove it so those hides run
        // without a fade.
        setHideAnimation(AnimationUtil.getAlphaOffAnimation());
    }

    /**
     * Supplies list rows from mMenuResource, creating each ModeItem once and keeping it in
     * mItemList keyed by its bundle until reset.
     */
    private class MenuAdapter implements GLAbsList.Adapter {
        private final HashMap<MenuResourceBundle, ModeItem> mItemList = new HashMap<MenuResourceBundle, ModeItem>();
        /**
         * Index of the last row, fixed at construction; that row gets no divider. For example, 5
         * items give 4.
         */
        private int lastPosition = 0;

        private MenuAdapter() {
            lastPosition = ModeInfoPopup.this.mMenuResource.getNumberOfItems() - 1;
        }

        @Override
        public void reset() {
            mItemList.clear();
        }

        @Override
        public int getCount() {
            return ModeInfoPopup.this.mMenuResource.getNumberOfItems();
        }

        @Override
        public GLView getView(final int position, GLView view) {
            GLView ret = view;
            if (ret == null) {
                final ModeMenuResourceBundle data = (ModeMenuResourceBundle)ModeInfoPopup.this.mMenuResource.getItem(position);
                ModeItem item = mItemList.get(data);
                ret = item;
                // The command is built on each call, but it is only handed to a newly created
                // item.
                final MenuCommand command = CommandBuilder.buildCommand(data.getCommandId(), ModeInfoPopup.this.mActivityContext, ModeInfoPopup.this.mList, ModeInfoPopup.this.mMenuResourceDepot);

                if (ret == null && ModeInfoPopup.this.mActivityContext != null) {
                    item = new ModeItem(ModeInfoPopup.this.mActivityContext, 0, 0, ModeInfoPopup.this.MODE_INFO_LIST_ITEM_WIDTH,
                            ModeInfoPopup.this.MODE_INFO_LIST_ITEM_HEIGHT, data, command, 2);
                    ret = (GLView)item;

                    item.setTouchListener(mList);
                    item.setFocusListener(mList);
                    item.setClipping(false);
                    item.setSelectListener(new ModeItem.SelectListener() {
                        @Override
                        public void onSelect(GLView view) {
                            // Choosing a row marks the coming hide as a mode change, so onHide
                            // restores the base menu.
                            ModeInfoPopup.this.mChangeShootingMode = true;
                        }});
                    // Only the row at lastPosition is drawn without a divider.
                    item.setDividerEnabled(position != lastPosition);

                    mItemList.put(data, item);
                    // Links focus both ways between the first row and the back button, so moving
                    // left from row 0 reaches the button and moving right from the button reaches
                    // row 0.
                    if (position == 0) {
                        item.setNextFocusLeftView(ModeInfoPopup.this.mBackButton);
                        ModeInfoPopup.this.mBackButton.setNextFocusRightView(ret);
                    }
                }
                item.setIsModeInfoPopup(true);
            }
            return ret;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mChangeShootingMode = false;
                showShootingModeMenu();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onShow() {
        float delayValue = 0.f;
        Log.v(TAG, "onShow");
        // Entry animations run only on the first show, not when the menu is already active.
        if (!isActive()) {
            if (mActivityContext != null && mActivityContext.getCameraBaseMenu() != null) {
                mActivityContext.getCameraBaseMenu().hidePageNavigators();
            }
            mInfoButtonGroup.startAnimation();
            // Widens the animated range by one row on each side where possible, unless it is
            // already at a bound. For example, fully visible 3..7 of 20 becomes 2..8. A last fully
            // visible index of 0 animates through the final row instead.
            int startIndex = mList.getFirstFullyVisibleViewIndex();
            startIndex = (startIndex == 0) ? startIndex : startIndex - 1;
            int endIndex = mList.getLastFullyVisibleViewIndex();
            endIndex = (endIndex == 0) ? mList.getSize() - 1 : (endIndex == mList.getSize() - 1) ? endIndex : endIndex + 1;

            int itemCount = 0;
            for (int i = startIndex; i <= endIndex; i++) {
                ModeItem item = (ModeItem) mList.get(i);

                AnimationSet animationSet = new AnimationSet(false);
                animationSet.setFillAfter(true);

                // itemCount counts from 0 within the range, not from the list start, so the first
                // animated row always gets only the menu offset.
                delayValue = MODE_INFO_MENU_START_OFFSET + MODE_INFO_ITEM_START_OFFSET * itemCount;
                // Each row slides up from a quarter of its height to its place while fading in;
                // fillAfter keeps the end state after the animation ends.
                Animation translationAnimation = AnimationUtil.getTranslationAnimation(
                        0f, 0f, item.getHeight() / 4, 0f, item, (int) SCREEN_WIDTH, (int) SCREEN_HEIGHT, new SineOut33(),
                        MODE_INFO_ITEM_ANIMATION_DURATION);
                translationAnimation.setStartOffset((int) delayValue);
                translationAnimation.setFillAfter(true);
                animationSet.addAnimation(translationAnimation);
                animationSet.addAnimation(AnimationUtil.getAlphaOnAnimation(MODE_INFO_ITEM_ANIMATION_DURATION,
                        (int) delayValue, new LinearInterpolator()));

                item.setAnimation(animationSet);
                item.startAnimation();
                itemCount++;
            }
            // Focus starts on the label rather than on a row.
            mInfoText.requestFocus();
        }
        // The scroll bar is shown only when the content is longer than the list.
        if (mList.isScrollable()) {
            mList.showScrollBar();
        }

        super.onShow();
    }

    @Override
    protected void onHide() {
        // Clears focus and brings the page navigators back that onShow hid.
        if (mActivityContext != null && mActivityContext.getGLContext() != null) {
            mActivityContext.getGLContext().clearFocus();
        }
        if (mActivityContext != null && mActivityContext.getCameraBaseMenu() != null) {
            mActivityContext.getCameraBaseMenu().showPageNavigators();
        }
        // Only when the activity is pausing or a mode was chosen: the base menu fades back in, and
        // the black rect fades from 0.5 to 0 alpha over the normal duration. A plain back skips
        // this because showShootingModeMenu has already shown the mode menu.
        if ((mActivityContext != null && mActivityContext.mIsPausing) || mChangeShootingMode) {
            mActivityContext.getCameraBaseMenu().showBaseMenuWithAnimation(AnimationUtil.getAlphaOnAnimation());
            mActivityContext.getGLContext().setFocusIndicatorRefesh(false);
            AlphaAnimation animation = new AlphaAnimation(0.5f, 0.f);
            animation.setDuration(GLContext.getInteger(R.integer.animation_duration_normal));
            mActivityContext.hideBlackRectWithAnimation(animation);
            mActivityContext.getGLContext().clearFocus();
        }

        super.onHide();
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        // Drops the hide animation before processBack, so the pause does not wait on a fade.
        setHideAnimation(null);
        mActivityContext.getGLContext().setFocusIndicatorRefesh(false);
        mActivityContext.processBack();
        super.onPause();
    }

    public boolean isChangeShootingMode() {
        return mChangeShootingMode;
    }

    /**
     * Clears both the one-time and the default hide animations, so the next hide of this popup has
     * no fade. Then menu 1 is shown with a one-time fade-in, but only if it exists and is not
     * already active.
     */
    private void showShootingModeMenu() {
        setOneTimeHideAnimation(null);
        setHideAnimation(null);
        MenuBase menu = mActivityContext.getMenuResourceDepot().mMenus.get(1);
        if (menu != null && !menu.isActive()) {
            Animation animation = AnimationUtil.getAlphaOnAnimation();
            menu.setOneTimeShowAnimation(animation);
            menu.showMenu();
        }
    }

    @Override
    public void clear() {
        // Empties the item cache so later getView calls rebuild the rows.
        mAdapter.reset();
        super.clear();
    }

    @Override
    public void onOrientationChanged(int degree) {
        // The stored orientation always ends up equal to degree; the list is hidden while it is
        // resized.
        if (mOrientation != degree) {
            mOrientation = degree;
        }
        mList.setVisibility(View.INVISIBLE);
        // Even values keep the width-by-height layout and odd values swap the axes. In both cases
        // the list height loses MODE_INFO_LIST_START_POS_Y along the new vertical axis.
        if (mOrientation % 2 == 0) {
            mList.setSize(SCREEN_WIDTH, SCREEN_HEIGHT - MODE_INFO_LIST_START_POS_Y);
            mListMenuGroup.setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
        } else {
            mList.setSize(SCREEN_HEIGHT, SCREEN_WIDTH - MODE_INFO_LIST_START_POS_Y);
            mListMenuGroup.setSize(SCREEN_HEIGHT, SCREEN_WIDTH);
        }
        mList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onClick(GLView view) {
        boolean ret = false;
        if (view.equals(mBackButton)) {
            if (!isAnimationFinished()) {
                Log.v(TAG, "return.. Mode info animation is running..");
            } else {
                mChangeShootingMode = false;
                showShootingModeMenu();
                ret = true;
            }
        }
        return ret;
    }
}
