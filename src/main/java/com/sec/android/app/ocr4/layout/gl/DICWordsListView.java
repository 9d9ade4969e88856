/*
 * Shows a popup of up to nine tappable word buttons under a title, placed above, below or beside a
 * centered frame depending on screen orientation. updateListView must run first: it creates the
 * background group that addTitle, addList, the orientation listener and the animation all use.
 * Words arrive through addList, which only appends entries past mCurrentWordsCount, so a growing
 * list can be passed repeatedly; resetWordsList empties the slots for a fresh list. A tap on a
 * button is mapped by slot index back to its stored word and passed to the registered
 * DICButtonListener. mListLock guards the button slots and the count shared by addList and
 * resetWordsList.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as its own click listener for every word button and as the orientation listener of the
 * inner group; onTouch returns true, so touches reaching it are consumed.
 */
public class DICWordsListView extends GLViewGroup implements GLView.TouchListener, GLView.ClickListener, GLView.OrientationChangeListener {
    private static final String TAG = "DICWordsListView";
    private OCR mActivityContext;
    private final float SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    /**
     * On devices where isSupportCocktailbar is true, the extra surface width is added to the
     * height used for every vertical placement below.
     */
    private float SCREEN_HEIGHT = (OCR.isSupportCocktailbar(GLContext.getApplicationContext()) == false ? Math.round(GLContext.getDimension(R.dimen.screen_height)) : Math.round(GLContext.getDimension(R.dimen.screen_height)) + GLContext.getDimension(R.dimen.surfaceview_expand_width_for_extend_screen));
    private float REAL_SCREEN_HEIGHT = (OCR.isSupportCocktailbar(GLContext.getApplicationContext()) == false ? Math.round(GLContext.getDimension(R.dimen.lcd_real_height)) : Math.round(GLContext.getDimension(R.dimen.lcd_real_height)) + GLContext.getDimension(R.dimen.surfaceview_expand_width_for_extend_screen));
    private final float SCREEN_WIDE_WIDTH = Math.round(GLContext.getDimension(R.dimen.preview_wide_width));
    private final float SCREEN_WIDE_HEIGHT = Math.round(GLContext.getDimension(R.dimen.preview_wide_height));
    private final int REVIEW_ANIMATION_DURATION = GLContext.getInteger(R.integer.animation_duration_review);
    private final int REVIEW_TEXT_STROKE_WIDTH = GLContext.getInteger(R.integer.review_text_stroke_width);
    private final int REVIEW_TEXT_STROKE_COLOR = GLContext.getColor(R.color.review_text_stroke_color);
    private final int REVIEW_DISPLAY_TIMEOUT = 2000;
    public final static float DIC_LIST_ALPHA_VALUE = 1.0f;
    private final float DIC_WORDS_FRAME_HEIGHT = GLContext.getDimension(R.dimen.dic_words_frame_image_height);
    private final float DIC_WORDS_TEXT_GROUP_WIDTH = GLContext.getDimension(R.dimen.dic_words_text_group_width);
    private final float DIC_WORDS_TEXT_GROUP_HEIGHT = GLContext.getDimension(R.dimen.dic_words_text_group_height);
    private final float DIC_WORDS_TEXT_FONT_SIZE = GLContext.getDimension(R.dimen.dic_words_text_font_size);
    private final float DIC_WORDS_TEXT_LEFT_PADDING = GLContext.getDimension(R.dimen.dic_words_text_left_padding);
    private final float DIC_WORDS_TEXT_RIGHT_PADDING = GLContext.getDimension(R.dimen.dic_words_text_right_padding);
    private final float LIST_AREA_H_WIDTH = GLContext.getDimension(R.dimen.dic_words_list_h_width);
    private final float LIST_AREA_H_HEIGHT = GLContext.getDimension(R.dimen.dic_words_list_h_height);
    private final float LIST_AREA_H_BOTTOM_MARGIN = GLContext.getDimension(R.dimen.dic_words_list_h_bottom_margin);
    private final float LIST_AREA_V_WIDTH = GLContext.getDimension(R.dimen.dic_words_list_v_width);
    private final float LIST_AREA_V_HEIGHT = GLContext.getDimension(R.dimen.dic_words_list_v_height);
    private final float LIST_AREA_V_BOTTOM_MARGIN = GLContext.getDimension(R.dimen.dic_words_list_v_bottom_margin);
    private final float LIST_TITLE_WIDTH = GLContext.getDimension(R.dimen.dic_words_list_title_width);
    private final float LIST_TITLE_HEIGHT = GLContext.getDimension(R.dimen.dic_words_list_title_height);
    private final float LIST_TITLE_MARGIN_LEFT = GLContext.getDimension(R.dimen.dic_words_list_title_margin_left);
    private final float LIST_TITLE_MARGIN_BOTTOM = GLContext.getDimension(R.dimen.dic_words_list_title_margin_bottom);
    private final float LIST_GAP_V_WORDS = GLContext.getDimension(R.dimen.dic_words_list_group_v_gap_words);
    private final float LIST_GAP_H_WORDS = GLContext.getDimension(R.dimen.dic_words_list_group_h_gap_words);
    private final float LIST_MARGIN_LEFT = GLContext.getDimension(R.dimen.dic_words_list_margin_left);
    private final float LIST_MARGIN_TOP = GLContext.getDimension(R.dimen.dic_words_list_margin_top);
    /**
     * Slot capacity: indices 0 to 8 in mWordsButton and mWordsKeyword, and the count at which
     * setDICWordsListFull is reported.
     */
    private final int WORDS_BUTTON_NUM = 9;
    /**
     * Rows hold 3 words when orientation is 1 or 3 and 4 otherwise, so nine words fill a 3x3 grid
     * in the rotated layout.
     */
    private final int MAX_WORDS_IN_ROW_VERTICAL = 3;
    private final int MAX_WORDS_IN_ROW_HORIZONTAL = 4;

    private GLText mListTitleText;
    private GLViewGroup mListViewGroup;
    /**
     * Parallel arrays indexed by slot: a button and the word it was built from share the same
     * index, which onClick relies on.
     */
    private GLButton[] mWordsButton = new GLButton[WORDS_BUTTON_NUM];
    private String[] mWordsKeyword = new String[WORDS_BUTTON_NUM];
    /**
     * Number of slots filled so far, and the index where addList writes its next button.
     */
    private int mCurrentWordsCount = 0;
    private Rect mShadowPadding = new Rect();
    /**
     * Popup bounds in screen coordinates, rebuilt by calculatePopupRect on every hit test.
     */
    private RectF mPopupRect = new RectF();
    /**
     * Values 1 and 3 are treated as quarter turns with swapped list dimensions; 0, 2 and any other
     * value use the horizontal layout.
     */
    private int mOrientation = 0;
    private Lock mListLock = new ReentrantLock();

    public interface DICButtonListener{
        public void onDICButtonClicked(String keywords);
    }

    protected DICButtonListener mDICButtonListener = null;
    public void setDICButtonListener(DICButtonListener listener) {
        mDICButtonListener = listener; 
    }

    public DICWordsListView(OCR activityContext) {
        super(activityContext.getGLContext(), 0.0f, 0.0f, (int)GLContext.getDimension(R.dimen.screen_width), (int)GLContext.getDimension(R.dimen.screen_height));
        this.mActivityContext = activityContext;
    }

    /**
     * Builds the hit-test rectangle at the origin with the orientation's size, then shifts it so
     * it matches the corners given to setLeftTop in updateListView.
     */
    private void calculatePopupRect() {
        float widthOffset = LIST_AREA_H_WIDTH;
        float heightOffset = LIST_AREA_H_HEIGHT;
        float moveX;
        float moveY;
        if(mPopupRect == null) {
            Log.e(TAG, "calculatePopupRect:mPopupRect is null");
            return;
        } else if(mOrientation == 1 || mOrientation == 3) {
            // Rotated by 90 degrees, so width and height swap
            widthOffset = LIST_AREA_V_HEIGHT;
            heightOffset = LIST_AREA_V_WIDTH;
        }
        // Width and height are already swapped for orientations 1 and 3, so the rectangle has the
        // on-screen footprint of the rotated group.
        mPopupRect.set(0.0f, 0.0f, widthOffset, heightOffset);
        // For orientation 0 the list sits centered horizontally and just above the frame, ending
        // LIST_AREA_H_BOTTOM_MARGIN above the frame's top edge. For 2 it mirrors that below the
        // frame, for 1 it sits to the right, and for 3 to the left.
        switch (mOrientation) {
            case 1:
                moveX = SCREEN_WIDTH/2.0f + DIC_WORDS_FRAME_HEIGHT/2.0f + LIST_AREA_V_BOTTOM_MARGIN;
                moveY = (SCREEN_HEIGHT - LIST_AREA_V_WIDTH)/2.0f;
                break;
            case 2:
                moveX = (SCREEN_WIDTH - LIST_AREA_H_WIDTH)/2.0f;
                moveY = SCREEN_HEIGHT/2.0f + DIC_WORDS_FRAME_HEIGHT/2.0f + LIST_AREA_H_BOTTOM_MARGIN;
                break;
            case 3:
                moveX = SCREEN_WIDTH/2.0f - DIC_WORDS_FRAME_HEIGHT/2.0f - LIST_AREA_V_BOTTOM_MARGIN - LIST_AREA_V_HEIGHT;
                moveY = (SCREEN_HEIGHT - LIST_AREA_V_WIDTH)/2.0f;
                break;
            default:
                moveX = (SCREEN_WIDTH - LIST_AREA_H_WIDTH)/2.0f;
                moveY = SCREEN_HEIGHT/2.0f - DIC_WORDS_FRAME_HEIGHT/2.0f - LIST_AREA_H_BOTTOM_MARGIN - LIST_AREA_H_HEIGHT;
                break;
        }
        // The same offset is added to both edges on each axis, which moves the rectangle without
        // changing its size.
        mPopupRect.left += moveX;
        mPopupRect.right += moveX;
        mPopupRect.top += moveY;
        mPopupRect.bottom += moveY;
        Log.v(TAG, "DICLanguageSettingView:mPopupRect="+mPopupRect);
    }

    /**
     * Recomputes the bounds before testing, so the result follows the latest mOrientation without
     * any separate refresh call.
     */
    public boolean containsInDICWordsList(float x, float y){
        if(mPopupRect == null) {
            return false;
        } else {
            calculatePopupRect();
        }
        return mPopupRect.contains(x, y);
    }

    /**
     * Creates the popup group on the first call only; later calls reuse it, re-apply the
     * orientation and corner positions, rebuild the title and append any new words.
     */
    public void updateListView(int id, ArrayList<String> wordList) {
        mOrientation = GLContext.getLastOrientation();
        float listWidth = LIST_AREA_H_WIDTH;
        float listHeight = LIST_AREA_H_HEIGHT;
        // The rotated orientations use the narrower vertical list size, matching the 3-per-row
        // grid.
        if(mOrientation == 1 || mOrientation == 3)
        {
            listWidth = LIST_AREA_V_WIDTH;
            listHeight = LIST_AREA_V_HEIGHT;
        }
        if(mListViewGroup == null) {
            // The group is created at the origin; the corners set below decide where it finally
            // appears.
            mListViewGroup = new GLViewGroup(getContext(), 0.0f, 0.0f, listWidth, listHeight);
            mListViewGroup.setNinePatchBackground(R.drawable.camera_popup_bg);
            // The nine-patch background's paddings are kept in mShadowPadding.
            mShadowPadding = mListViewGroup.getPaddings();
            addView(mListViewGroup);
        }
        mOrientation = GLContext.getLastOrientation();
        mListViewGroup.setRotatable(true);
        mListViewGroup.setOrientation(mOrientation);
        mListViewGroup.setOrientationChangeListener(this);
        // One top-left corner is set per orientation. For 2 the corner is the right/bottom point
        // of the horizontal placement, for 1 the right/top point, and for 3 the left/bottom point,
        // because the rotated group's origin lies at that corner on screen.
        mListViewGroup.setLeftTop(0, (SCREEN_WIDTH - LIST_AREA_H_WIDTH)/2.0f, SCREEN_HEIGHT/2.0f - DIC_WORDS_FRAME_HEIGHT/2.0f - LIST_AREA_H_BOTTOM_MARGIN - LIST_AREA_H_HEIGHT);
        mListViewGroup.setLeftTop(2, (SCREEN_WIDTH + LIST_AREA_H_WIDTH)/2.0f, SCREEN_HEIGHT/2.0f + DIC_WORDS_FRAME_HEIGHT/2.0f + LIST_AREA_H_BOTTOM_MARGIN + LIST_AREA_H_HEIGHT);
        mListViewGroup.setLeftTop(1, SCREEN_WIDTH/2.0f + DIC_WORDS_FRAME_HEIGHT/2.0f + LIST_AREA_V_BOTTOM_MARGIN + LIST_AREA_V_HEIGHT, (SCREEN_HEIGHT - LIST_AREA_V_WIDTH)/2.0f);
        mListViewGroup.setLeftTop(3, SCREEN_WIDTH/2.0f - DIC_WORDS_FRAME_HEIGHT/2.0f - LIST_AREA_V_BOTTOM_MARGIN - LIST_AREA_V_HEIGHT, (SCREEN_HEIGHT + LIST_AREA_V_WIDTH)/2.0f);
        // Stays hidden until startListViewAnimation makes it visible.
        mListViewGroup.setVisibility(View.INVISIBLE, false);
        addTitle();
        // Buttons already present are kept; only words past mCurrentWordsCount get buttons, so a
        // new list needs resetWordsList first.
        addList(wordList);
    }

    /**
     * Removes and clears each button and sets the count to zero, so the next addList starts again
     * at slot 0. Old entries in mWordsKeyword are left and get overwritten as slots refill. The
     * title is not touched.
     */
    public void resetWordsList() {
        mListLock.lock();
        try{
            if(mWordsButton != null && mListViewGroup != null) {
                for (int i=0; i<mWordsButton.length; i++) {
                    if(mWordsButton[i] != null) {
                        mListViewGroup.removeView(mWordsButton[i]);
                        mWordsButton[i].clear();
                        mWordsButton[i] = null;
                    }
                }
            }
            mCurrentWordsCount = 0;
        }
        finally {
            mListLock.unlock();
        }
    }

    /**
     * Appends buttons for wordList entries from mCurrentWordsCount up to the capacity. Example:
     * with count 3 and a 7-word list, indices 3 to 6 are added and the count becomes 7. A later
     * 12-word list adds 7 and 8, the count reaches 9, and setDICWordsListFull is called.
     */
    public void addList(ArrayList<String> wordList) {
        // A full list or a null argument only logs and returns, without taking the lock.
        if(mCurrentWordsCount < WORDS_BUTTON_NUM && wordList != null)
        {
            mListLock.lock();
            try{
                Log.v(TAG, "addList(" +wordList.size()+ ")");
                // If the list is no longer than what is already shown, nothing is added, but the
                // full check below still runs.
                if(mCurrentWordsCount < wordList.size()) {
                    int startIndex = mCurrentWordsCount;
                    for(int i = mCurrentWordsCount; i<wordList.size()&&i<WORDS_BUTTON_NUM; i++){
                        addWordsButton(i, wordList.get(i));
                        mCurrentWordsCount++;
                    }
                }
                if(mCurrentWordsCount >= WORDS_BUTTON_NUM && mActivityContext != null) {
                    mActivityContext.setDICWordsListFull();
                }
            }
            finally {
                mListLock.unlock();
            }
        } else {
            Log.v(TAG, "addList : word list is full or searchedList null");
        }
    }

    /**
     * Replaces any existing title with a new one, so repeated updateListView calls never stack
     * titles.
     */
    private void addTitle() {
        try{
            if(mListTitleText != null) {
                mListViewGroup.removeView(mListTitleText);
                mListTitleText.clear();
                mListTitleText = null;
            }
            float x = LIST_TITLE_MARGIN_LEFT;
            float y = LIST_MARGIN_TOP;
            GLContext context = getContext();
            float width = LIST_TITLE_WIDTH;
            float height = LIST_TITLE_HEIGHT;
            mActivityContext.getGLContext();
            String title = GLContext.getString(R.string.dictionary_list_popup_title);
            // The title and button text sizes are both the base size times the font scale from the
            // camera settings, read each time a view is built.
            float size = DIC_WORDS_TEXT_FONT_SIZE*mActivityContext.getCameraSettings().getFontScale();
            int color = GLContext.getColor(R.color.default_black_color);
            mListTitleText = new GLText(context, x, y, width, height, title, size, color, false);
            mListTitleText.setAlign(1, 1);
            mListTitleText.setTextFont(Util.getRobotoLightBOLDFont());
            mListTitleText.setRotateAnimation(false);
            mListTitleText.updateLayout(true);
            mListViewGroup.addView(mListTitleText);
        }
        catch (NullPointerException NPE) {
            Log.e(TAG, "addTitle:" + NPE);    
        }
    }

    /**
     * Places word button number index in a grid inside the group, replacing any button already in
     * that slot. Example: in the horizontal layout, index 5 gives row 5/4 = 1 and column 5 - 4 =
     * 1, so x = LIST_MARGIN_LEFT + (button width + horizontal gap) and y is one button height plus
     * one vertical gap below the first row. In the vertical layout index 5 is row 1, column 2.
     */
    private void addWordsButton(int index, String wordText) {
        if(mWordsButton != null && index < WORDS_BUTTON_NUM) {
            Log.v(TAG, "addWordsButton" +index+ ",mOrientation:" +mOrientation);
            if(mWordsButton[index] != null) {
                mListViewGroup.removeView(mWordsButton[index]);
                mWordsButton[index].clear();
                mWordsButton[index] = null;
            }
            if(mWordsKeyword != null && index < WORDS_BUTTON_NUM) {
                mWordsKeyword[index] = wordText;
            }
            int max_words_in_row = MAX_WORDS_IN_ROW_HORIZONTAL;
            if(mOrientation == 1 || mOrientation == 3)
            {
                max_words_in_row = MAX_WORDS_IN_ROW_VERTICAL;
            }
            // The row comes from integer division and the column from the remainder.
            int currentRow = index/max_words_in_row;
            int currentColumn = index - currentRow*max_words_in_row;
            float listX = LIST_MARGIN_LEFT + (DIC_WORDS_TEXT_GROUP_WIDTH + LIST_GAP_H_WORDS)*((float)currentColumn);
            // Rows start below the title: top margin, title height, title bottom margin and one
            // vertical gap, then one button height plus gap per row.
            float listY = LIST_MARGIN_TOP + LIST_TITLE_HEIGHT + LIST_TITLE_MARGIN_BOTTOM + LIST_GAP_V_WORDS + (DIC_WORDS_TEXT_GROUP_HEIGHT + LIST_GAP_V_WORDS)*((float)currentRow);
            // The button is built at the origin and then moved with translateAbsolute to its grid
            // position.
            mWordsButton[index] = new GLButton(getContext(), 0.0f, 0.0f, DIC_WORDS_TEXT_GROUP_WIDTH, DIC_WORDS_TEXT_GROUP_HEIGHT,
                    R.drawable.word_button, R.drawable.word_button_pressed, 0);
            mWordsButton[index].translateAbsolute(listX, listY);
            mWordsButton[index].setTitle(wordText);
            mWordsButton[index].setText(wordText, DIC_WORDS_TEXT_FONT_SIZE*mActivityContext.getCameraSettings().getFontScale(), GLContext.getColor(R.color.default_black_color), false);
            mWordsButton[index].setTextAlign(2, 2);
            mWordsButton[index].setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);
            mWordsButton[index].setTextPosition(DIC_WORDS_TEXT_LEFT_PADDING, 0.0f);
            mWordsButton[index].setTextPaddings(new Rect(0, 0, (int)DIC_WORDS_TEXT_RIGHT_PADDING, 0));
            mWordsButton[index].enableRippleEffect(false);
            mWordsButton[index].setRotatable(false);
            // Clicks come back to onClick, which finds the slot by identity.
            mWordsButton[index].setClickListener(this);
            mWordsButton[index].updateLayout(true);
            // Only the first row fits in the horizontal layout
            if((mOrientation == 0 || mOrientation == 2) && index >= 4) {
                mWordsButton[index].setVisibility(View.INVISIBLE, false);
            }
            mListViewGroup.addView(mWordsButton[index]);
        } else {
            Log.e(TAG, "addWordsButton:invalid param");
        }
    }

    /**
     * Scans every slot and passes the word stored at the matching index to the listener. It
     * returns false in all cases.
     */
    @Override
    public boolean onClick(GLView view) {
        Log.d(TAG, "onClick");
        if(view instanceof GLButton && mWordsButton != null) {
            for(int i=0; i < mWordsButton.length; i++) {
                if(view.equals(mWordsButton[i])) {
                    String keyWord = mWordsKeyword[i];
                    if(mDICButtonListener != null) mDICButtonListener.onDICButtonClicked(keyWord);
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouch(GLView view, MotionEvent event) {
        return true;
    }

    /**
     * Moves buttons to the grid of the current orientation and sets which ones are shown. Indices
     * 0 to 2 are row 0, columns 0 to 2 in both layouts, so only index 3 and later are moved.
     * Example: index 3 is row 0, column 3 with four per row, but row 1, column 0 with three per
     * row.
     */
    public void refreshButtonPosition() {
        Log.v(TAG, "refreshButtonPosition:"+mOrientation);
        if(mWordsButton == null) {
            Log.e(TAG, "refreshButtonPosition:mWordsButton is null");
            return;
        } else if(mOrientation == 0 || mOrientation == 2) {
            int index = 0;
            if(mCurrentWordsCount > 3){
                for(index = 3; index < mCurrentWordsCount; index++){
                    int max_words_in_row = MAX_WORDS_IN_ROW_HORIZONTAL;
                    int currentRow = index/max_words_in_row;
                    int currentColumn = index - currentRow*max_words_in_row;
                    float listX = LIST_MARGIN_LEFT + (DIC_WORDS_TEXT_GROUP_WIDTH + LIST_GAP_H_WORDS)*((float)currentColumn);
                    float listY = LIST_MARGIN_TOP + LIST_TITLE_HEIGHT + LIST_TITLE_MARGIN_BOTTOM + LIST_GAP_V_WORDS + (DIC_WORDS_TEXT_GROUP_HEIGHT + LIST_GAP_V_WORDS)*((float)currentRow);
                    mWordsButton[index].translateAbsolute(listX, listY);
                }
            }
        } else {
            int index = 0;
            if(mCurrentWordsCount > 3){
                for(index = 3; index < mCurrentWordsCount; index++){
                    int max_words_in_row = MAX_WORDS_IN_ROW_VERTICAL;
                    int currentRow = index/max_words_in_row;
                    int currentColumn = index - currentRow*max_words_in_row;
                    float listX = LIST_MARGIN_LEFT + (DIC_WORDS_TEXT_GROUP_WIDTH + LIST_GAP_H_WORDS)*((float)currentColumn);
                    float listY = LIST_MARGIN_TOP + LIST_TITLE_HEIGHT + LIST_TITLE_MARGIN_BOTTOM + LIST_GAP_V_WORDS + (DIC_WORDS_TEXT_GROUP_HEIGHT + LIST_GAP_V_WORDS)*((float)currentRow);
                    mWordsButton[index].translateAbsolute(listX, listY);
                }
            }
        }
        // Slots 4 and up are hidden in the horizontal layouts and shown in the rotated ones,
        // matching what addWordsButton does when a button is first created.
        if(mCurrentWordsCount > 4) {
            int visibility = View.VISIBLE;
            if(mOrientation == 0 || mOrientation == 2) {
                visibility = View.INVISIBLE;
            }
            Log.d(TAG, "mWordsButton:"+4+","+mCurrentWordsCount);
            for(int i=4; i<mCurrentWordsCount; i++) {
                if(mWordsButton[i] != null) {
                    mWordsButton[i].setVisibility(visibility, true);
                    Log.d(TAG, "mWordsButton:["+i+"]:"+(visibility == View.INVISIBLE ? "INVISIBLE" : "VISIBLE"));
                }
            }
        }
    }

    /**
     * Called by the inner group, which registers this object in updateListView. A repeat of the
     * current value is ignored. Otherwise the group is resized to the layout's list size before
     * the buttons are moved, so the grid fits the new area.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        Log.d(TAG, "onOrientationChanged:"+orientation);
        if(orientation != mOrientation) {
            mOrientation = orientation;
            float listWidth = LIST_AREA_H_WIDTH;
            float listHeight = LIST_AREA_H_HEIGHT;
            if(mOrientation == 1 || mOrientation == 3)
            {
                listWidth = LIST_AREA_V_WIDTH;
                listHeight = LIST_AREA_V_HEIGHT;
            }
            mListViewGroup.setSize(listWidth, listHeight);
            mListViewGroup.setOrientation(mOrientation);
            mListViewGroup.updateLayout(true);  
            refreshButtonPosition();
        }
    }

    /**
     * Plays a pop-in on the group: a scale from 1.4 to 1.0 over 300 ms with overshoot, together
     * with a fade-in of REVIEW_ANIMATION_DURATION. It then makes both the group and this view
     * visible. The group must already exist from updateListView.
     */
    public void startListViewAnimation() {
        Log.d(TAG, "startListViewAnimation");
        AnimationSet reviewAnimationSet = null;
        reviewAnimationSet = new AnimationSet(false);
        // Fill-after keeps the final scale and alpha once the set ends instead of reverting to the
        // start values.
        reviewAnimationSet.setFillAfter(true);
        reviewAnimationSet.addAnimation(AnimationUtil.getScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, mListViewGroup, new OvershootInterpolator(), 300, 0));
        reviewAnimationSet.addAnimation(AnimationUtil.getAlphaOnAnimation(REVIEW_ANIMATION_DURATION));
        mListViewGroup.setAnimation(reviewAnimationSet);
        mListViewGroup.startAnimation();
        mListViewGroup.setVisibility(View.VISIBLE, false);
        setVisibility(View.VISIBLE);
    }
}
