/*
 * Builds one row of a language list: a button covering the whole row, which holds the language
 * name text, and a radio button drawn over it. A tap reaches onClick on the button, which selects
 * the radio button. The radio button then calls back onSelectedChanged, which sets the button's
 * spoken subtitle and passes this row's language id to the ListItemSelectedListener. Key, touch
 * and focus events from the children are routed through this item so outside listeners see the
 * item as the source. init builds the children once from the constructor, and clearContent removes
 * them and sets the fields to null.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.DictionaryUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLLine;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class DICLanguageListItem extends GLViewGroup implements GLView.ClickListener, GLView.TouchListener,
        GLView.KeyListener, GLView.FocusListener, ItemDataRadioButton.OnSelectedChangeListener {

    private static final String TAG = "DICLanguageListItem";

    /**
     * With this type, getSelected reports the radio button's state; with RATIO_SCALE_TYPE it
     * always returns false.
     */
    public static final int ONLY_RATIO_TYPE = 0;

    public static final int RATIO_SCALE_TYPE = 1;

    private final int LIST_TYPE_BUTTON_IMAGE_SIDE_MARGIN = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_side_margin);

    private final int LIST_TYPE_BUTTON_TEXT_SIDE_MARGIN = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_text_side_margin);

    private final int LIST_TYPE_BUTTON_IMAGE_WIDTH = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_image_width);

    private final int LIST_TYPE_BUTTON_POS_X = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_pos_x);

    private final int LIST_TYPE_BUTTON_LEFT_PADDING = (int) GLContext
            .getDimension(R.dimen.item_list_type_button_side_margin);

    private final int LIST_TYPE_TEXT_POS_X = (int) GLContext
            .getDimension(R.dimen.item_list_type_dic_text_pos_x);

    private final int LIST_TYPE_TEXT_POS_Y = (int) GLContext
            .getDimension(R.dimen.item_list_type_dic_text_pos_y);

    private final float LIST_TYPE_TEXT_FONT_SIZE = GLContext
            .getDimension(R.dimen.item_list_type_dic_text_size);

    private final float LIST_TYPE_DIC_TEXT_FONT_SIZE = GLContext
            .getDimension(R.dimen.item_list_type_dic_text_size);

    private final int LIST_TYPE_TEXT_FONT_COLOR = GLContext
            .getColor(R.color.default_text_black_color);

    private final int LIST_TYPE_DIVIDER_THICKNESS = GLContext
            .getInteger(R.integer.list_divider_thickness);

    private final int LIST_TYPE_DIVIDER_SIDE_MARGIN = (int) GLContext
            .getDimension(R.dimen.item_list_type_divider_side_margin);

    private final int LIST_TYPE_DIVIDER_COLOR = GLContext.getColor(R.color.list_type_divider_color);

    private final int CHECK_RADIO_IMAGE_LEFT_MARGIN_FOR_LOCALE_RTL = (int) GLContext
            .getDimension(R.dimen.item_check_radio_image_left_margin_for_locale_rtl);

    private GLButton mButton;

    private GLText mText;

    private GLText mSubText;

    private GLLine mDivider;

    private ItemDataRadioButton mDataRadioButton;

    /**
     * Set from the constructor's listType; in this class only getSelected reads it.
     */
    private int mCurrentType = ONLY_RATIO_TYPE;

    /**
     * Language id given to the constructor; it is what onSelectedChanged hands to the listener.
     */
    private int mCurrentLangId = 0;
    
    private float mWidth;
    
    private float mHeight;

    protected ListItemSelectedListener mListItemSelectedListener = null;

    private OCR mActivityContext;

    /**
     * Width, height and title must be stored before init runs, because init sizes every child from
     * mWidth and mHeight and puts mTitle into the text view.
     */
    public DICLanguageListItem(OCR activityContext, float x, float y, float width,
            float height, int LangID, int listType) {
        super(activityContext.getGLContext(), x, y, width, height);
        mWidth = width;
        mHeight = height;
        mActivityContext = activityContext;
        mCurrentLangId = LangID;
        mTitle = DictionaryUtils.getLangID2String(activityContext, LangID);
        mCurrentType = listType;

        init();
    }

    public final void setListItemSelectedListener(ListItemSelectedListener listener) {
        mListItemSelectedListener = listener;
    }

    public interface ListItemSelectedListener {
        void onItemSelected(int langIndex);
    }

    /**
     * Called by the radio button on both selection and deselection. The listener gets only the
     * language id, not the new state, so it is notified in both cases with the same value.
     */
    @Override
    public void onSelectedChanged(GLView view, boolean selected) {

        if (selected) {
            mButton.setSubTitle(GLContext.getString(R.string.tts_selected));
        } else {
            mButton.setSubTitle(
                    GLContext.getString(R.string.tts_not_selected));
        }

        if (mListItemSelectedListener == null) {
            return;
        }
        mListItemSelectedListener.onItemSelected(mCurrentLangId);
    }

    /**
     * Passes the alpha to the button and the radio button only; each is null-checked because
     * clearContent sets them to null.
     */
    @Override
    public void setAlpha(float alpha) {
        if (mDataRadioButton != null) {
            mDataRadioButton.setAlpha(alpha);
        }

        if (mButton != null) {
            mButton.setAlpha(alpha);
        }
    }

    /**
     * When a listener is set, the children report keys to this item rather than to that listener,
     * and onKeyUp and onKeyDown here only log and return false. A null listener detaches the
     * children too.
     */
    @Override
    public void setKeyListener(GLView.KeyListener listener) {
        mKeyListener = listener;

        if (null == mKeyListener) {
            if (mButton != null) {
                mButton.setKeyListener(null);
            }

            if (mText != null) {
                mText.setKeyListener(null);
            }

            if (mDataRadioButton != null) {
                mDataRadioButton.setKeyListener(null);
            }
        } else {
            if (mButton != null) {
                mButton.setKeyListener(this);
            }

            if (mText != null) {
                mText.setKeyListener(this);
            }

            if (mDataRadioButton != null) {
                mDataRadioButton.setKeyListener(this);
            }
        }

        super.setKeyListener(listener);
    }

    /**
     * Only the button receives the next-up id. This returns false once clearContent has run. next
     * must be non-null, because its id is read without a check.
     */
    @Override
    public boolean setNextFocusUpView(GLView next) {
        boolean ret = false;

        if (mButton != null) {
            mButton.setNextFocusUpId(next.getId());
            ret = true;
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(GLView view, KeyEvent event) {
        Log.v(TAG, "onKeyUp");
        return false;
    }

    @Override
    public boolean onKeyDown(GLView view, KeyEvent event) {
        Log.v(TAG, "onKeyDown");
        return false;
    }

    /**
     * Passes the button's touch on to this item's own touch listener with this item as the source
     * view, and returns false when no listener is set.
     */
    @Override
    public boolean onTouch(GLView view, MotionEvent ev) {
        boolean ret = false;

        if (mTouchListener != null) {
            ret = mTouchListener.onTouch(this, ev);
        }
        return ret;
    }

    /**
     * Only selects the radio button; the rest of the work follows through the radio button's
     * change callback into onSelectedChanged.
     */
    @Override
    public boolean onClick(GLView view) {
        Log.v(TAG, "onClick");
        mDataRadioButton.setSelected(true);
        return false;
    }

    /**
     * Passes the change on with this item as the source and reports true only when a focus
     * listener exists.
     */
    @Override
    public boolean onFocusChanged(GLView view, int flags) {
        Log.v(TAG, "onTouch");

        boolean ret = false;

        if (mFocusListener != null) {
            mFocusListener.onFocusChanged(this, flags);
            ret = true;
        }
        return ret;
    }

    /**
     * Has no effect after clearContent, because the radio button is then null.
     */
    public void setRadioSelected(boolean bSelected) {
        if (mDataRadioButton == null) {
            return;
        }
        mDataRadioButton.setSelected(bSelected);
    }

    /**
     * Each child is removed from the group before its clear call, then set to null so the null
     * checks in the other methods skip it.
     */
    protected void clearContent() {
        if (mButton != null) {
            removeView(mButton);
            mButton.clear();
            mButton = null;
        }

        if (mText != null) {
            removeView(mText);
            mText.clear();
            mText = null;
        }

        if (mDataRadioButton != null) {
            removeView(mDataRadioButton);
            mDataRadioButton.clear();
            mDataRadioButton = null;
        }

        if (mSubText != null) {
            removeView(mSubText);
            mSubText.clear();
            mSubText = null;
        }

        if (mDivider != null) {
            removeView(mDivider);
            mDivider.clear();
            mDivider = null;
        }
    }

    /**
     * For RATIO_SCALE_TYPE this returns false whatever the radio button's state is.
     */
    public boolean getSelected() {
        boolean res = false;
        if (mCurrentType == ONLY_RATIO_TYPE) {
            res = mDataRadioButton.getSelected();
        }
        return res;
    }

    /**
     * Lays out the row. For example, with width 400, height 80, image width 40, image side margin
     * 10 and text side margin 8: textWidth = 400-40-20-16 = 324, imageXPos = 400-20-40 = 340,
     * imageYPos = (80-40)/2 = 20.
     */
    protected void init() {
        // The divider is inset by the side margin at both ends, and the thickness is used both as
        // its height and as its line width.
        mDivider = new GLLine(
                mActivityContext.getGLContext(), LIST_TYPE_DIVIDER_SIDE_MARGIN, 0,
                mWidth - (LIST_TYPE_DIVIDER_SIDE_MARGIN * 2),
                LIST_TYPE_DIVIDER_THICKNESS, LIST_TYPE_DIVIDER_COLOR,
                LIST_TYPE_DIVIDER_THICKNESS);

        mDivider.setBypassTouch(true);

        if(mCurrentType == RATIO_SCALE_TYPE) {
        }

        // Text gets whatever width is left after the image and its two margins and the two text
        // margins.
        float textWidth = mWidth - LIST_TYPE_BUTTON_IMAGE_WIDTH
                - LIST_TYPE_BUTTON_IMAGE_SIDE_MARGIN * 2 - LIST_TYPE_BUTTON_TEXT_SIDE_MARGIN * 2;

        float textHeight = mHeight;

        // Image x is measured back from the right edge: two side margins plus the image width.
        float imageXPos = mWidth - LIST_TYPE_BUTTON_IMAGE_SIDE_MARGIN * 2
                - LIST_TYPE_BUTTON_IMAGE_WIDTH;
        float imageYPos = (mHeight - LIST_TYPE_BUTTON_IMAGE_WIDTH) / 2;

        // In RTL the text is placed to end one text margin left of imageXPos (340-324-8 = 8 in the
        // example); otherwise it starts at the fixed x. The font size is multiplied by the font
        // scale from the camera settings.
        mText = new GLText(
                mActivityContext.getGLContext(), Util.isLocaleRTL()
                ? imageXPos - textWidth - LIST_TYPE_BUTTON_TEXT_SIDE_MARGIN
                : LIST_TYPE_TEXT_POS_X, LIST_TYPE_TEXT_POS_Y,
                textWidth, textHeight, mTitle, LIST_TYPE_TEXT_FONT_SIZE
                * mActivityContext.getCameraSettings().getFontScale(),
                LIST_TYPE_TEXT_FONT_COLOR, false);
        mText.setTextFont(Util.getRobotoRegular());
        mText.setAlign(Util.isLocaleRTL() ? 3 : 1, 2);

        // The button covers the whole row and carries the text, so a tap anywhere on the row
        // reaches its click, touch and focus callbacks.
        mButton = new GLButton(mActivityContext.getGLContext(), 0, 0, mWidth, mHeight, 0, 0, 0,
                GLContext.getColor(R.color.list_menu_highlight_color),
                Bitmap.Config.RGB_565);
        mButton.setTitle(null);
        mButton.enableRippleEffect(false);
        mButton.setTextVisibility(true);
        mButton.setHighlightVisibility(true);
        mButton.setFocusListener(this);
        mButton.setTouchListener(this);
        mButton.setClickListener(this);
        mButton.setText(mText);

        // The left padding comes from the same dimension as the image side margin. In LTR the
        // radio button sits at that margin (x = 10). In RTL imageXPos is added, giving 10+340 =
        // 350, which is one margin in from the right edge.
        mDataRadioButton = new ItemDataRadioButton(
                mActivityContext, LIST_TYPE_BUTTON_LEFT_PADDING
                + (Util.isLocaleRTL() ? imageXPos : 0),
                imageYPos, 24);
        // The radio button bypasses touch so taps fall through to the button, whose onClick
        // selects it.
        mDataRadioButton.setBypassTouch(true);
        mDataRadioButton.setOnSelectedChangeListener(this);
        addView(mButton);
        addView(mDataRadioButton);
    }

}
