/*
 * Shows a small rotatable panel with two language buttons, source and destination, and an arrow
 * between them, so the user can pick the dictionary language pair for recognition. updateListView
 * builds the panel and its buttons on first use and then only refreshes them, while
 * startListViewAnimation makes the panel visible. Tapping a button calls showLanguageList, which
 * gets the allowed languages from DICRecogManager and opens a DICLanguageListMenu. The menu
 * reports back through onItemSelected and onListHide. A selection is passed to the manager, and
 * the pair it reports back is stored and drawn on the buttons. containsInDICLangSettingView lets
 * callers hit-test the panel's on-screen area for the current orientation.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.DictionaryUtils;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DICLanguageSettingView extends GLViewGroup implements GLView.ClickListener, GLView.OrientationChangeListener, DICLanguageListMenu.ListItemSelectedListener, DICLanguageListMenu.ListHideListener {
    private static final String TAG = "DICLanguageSettingView";

    // Screen Real Size
    private final float SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    /**
     * Full screen height used for placing the panel; when OCR.isSupportCocktailbar is true, the
     * extended-screen width is added to the rounded height.
     */
    private float SCREEN_HEIGHT     = !OCR.isSupportCocktailbar(GLContext.getApplicationContext())
            ? Math.round(GLContext.getDimension(R.dimen.screen_height))
            : Math.round(GLContext.getDimension(R.dimen.screen_height)) + GLContext.getDimension(R.dimen.surfaceview_expand_width_for_extend_screen);
    private float REAL_SCREEN_HEIGHT = !OCR.isSupportCocktailbar(GLContext.getApplicationContext())
            ? Math.round(GLContext.getDimension(R.dimen.lcd_real_height))
            : Math.round(GLContext.getDimension(R.dimen.lcd_real_height)) + GLContext.getDimension(R.dimen.surfaceview_expand_width_for_extend_screen);
    private final float SCREEN_WIDE_WIDTH = Math.round(GLContext.getDimension(R.dimen.preview_wide_width));
    private final float SCREEN_WIDE_HEIGHT = Math.round(GLContext.getDimension(R.dimen.preview_wide_height));

    private final int REVIEW_ANIMATION_DURATION = GLContext.getInteger(R.integer.animation_duration_review);
    private final int REVIEW_TEXT_STROKE_WIDTH = GLContext.getInteger(R.integer.review_text_stroke_width);
    private final int REVIEW_TEXT_STROKE_COLOR = GLContext.getColor(R.color.review_text_stroke_color);
    private final int REVIEW_DISPLAY_TIMEOUT    = 2000;

    private final float DIC_LANG_SETTING_BUTTON_WIDTH = GLContext.getDimension(R.dimen.dic_lang_setting_button_width);
    private final float DIC_LANG_SETTING_BUTTON_HEIGHT = GLContext.getDimension(R.dimen.dic_lang_setting_button_height);
    private final float DIC_LANG_SETTING_BUTTON_FONT_SIZE = GLContext.getDimension(R.dimen.dic_lang_setting_button_font_size);
    private final float DIC_LANG_SETTING_ARROW_WIDTH = GLContext.getDimension(R.dimen.dic_lang_setting_arrow_width);
    private final float DIC_LANG_SETTING_ARROW_HEIGHT = GLContext.getDimension(R.dimen.dic_lang_setting_arrow_height);
    private final float LIST_AREA_H_WIDTH = GLContext.getDimension(R.dimen.dic_lang_setting_h_width);
    private final float LIST_AREA_H_HEIGHT = GLContext.getDimension(R.dimen.dic_lang_setting_h_height);
    private final float LIST_AREA_H_TOP_MARGIN = GLContext.getDimension(R.dimen.dic_lang_setting_h_top_margin);
    private final float LIST_AREA_V_WIDTH = GLContext.getDimension(R.dimen.dic_lang_setting_v_width);
    private final float LIST_AREA_V_HEIGHT = GLContext.getDimension(R.dimen.dic_lang_setting_v_height);
    private final float LIST_AREA_V_TOP_MARGIN  = GLContext.getDimension(R.dimen.dic_lang_setting_v_top_margin);
    private final float LIST_PADDING_LEFT  = GLContext.getDimension(R.dimen.dic_lang_setting_padding_left);
    private final float LIST_PADDING_RIGHT  = GLContext.getDimension(R.dimen.dic_lang_setting_padding_right);

    /**
     * Type codes given to each DICLanguageListMenu as its target type and passed back by
     * onListHide and onItemSelected; any value other than DIC_LANG_TYPE_SRC is handled as the
     * destination.
     */
    private final int DIC_LANG_TYPE_SRC = 0;
    private final int DIC_LANG_TYPE_DST = 1;

    /**
     * Replaced in updateListView by the paddings of the panel's nine-patch background when the
     * panel is first created.
     */
    private Rect mShadowPadding = new Rect();
    /**
     * Screen-space bounds of the panel, rebuilt by calculatePopupRect for the current mOrientation
     * before each hit test.
     */
    private RectF mPopupRect = new RectF();
    private int mOrientation = 0;

    private GLViewGroup mListViewGroup;
    private GLButton mSrcButton;
    private GLButton mDstButton;
    private GLImage mArrowImage;

    /**
     * Current language IDs shown on the buttons; they are set by addLanguageButton and overwritten
     * in onItemSelected with the pair DICRecogManager reports back.
     */
    private String mSrcLangStr;
    private String mDstLangStr;
    private int mSrcLang;
    private int mDstLang;

    private OCR mActivityContext;

    private boolean mDICSrcLangListShowing = false;
    /**
     * The menu most recently created by showLanguageList, whichever type it is; onItemSelected
     * uses it to pop its z-order from the activity.
     */
    private DICLanguageListMenu mDICLanguageCurrList = null;
    private DICLanguageListMenu mDICLanguageSrcList = null;

    private boolean mDICDstLangListShowing = false;
    private DICLanguageListMenu mDICLanguageDstList = null;

    private Lock mListLock = new ReentrantLock();

    protected DICLanguageChangeListener mDICLanguageChangeListener = null;

    public static interface DICLanguageChangeListener {
        public void onDICLanguageChaned(int srcLang, int dstLang);
    }

    /**
     * Spans the whole screen at the origin, so the panel's offsets are in screen coordinates.
     */
    public DICLanguageSettingView(OCR context) {
        super(context.getGLContext(), 0, 0, (int)GLContext.getDimension(R.dimen.screen_width), (int)GLContext.getDimension(R.dimen.screen_height));
        Log.v(TAG, "DICLanguageSettingView");
        mActivityContext = context;
    }

    public void setDICLanguageChangeListener(DICLanguageChangeListener listener) {
        mDICLanguageChangeListener = listener;
    }

    /**
     * Hides every language menu that has been created and clears both showing flags; a menu that
     * was never created is skipped.
     */
    public void hideAllLangListMenu() {
        Log.v(TAG, "hideAllLangListMenu()");

        if(mDICLanguageSrcList != null) {
            mDICLanguageSrcList.hideMenu();
            mDICSrcLangListShowing = false;
        }

        if(mDICLanguageDstList != null) {
            mDICLanguageDstList.hideMenu();
            mDICDstLangListShowing = false;
        }
    }

    @Override
    public void onListHide(int type) {
        if(type == DIC_LANG_TYPE_SRC) {
            mDICSrcLangListShowing = false;
        } else {
            mDICDstLangListShowing = false;
        }
    }

    /**
     * menuID picks which side changes, and fixTarget tells setDicID which side to keep: 0 for the
     * source, 1 for the destination. If no menu is current, both language fields stay as they were
     * and fixTarget stays 0.
     */
    @Override
    public void onItemSelected(int menuID, final int langID) {
        Log.v(TAG, "onItemSelected:" +menuID +", " + langID);

        int fixTarget = 0;

        if(mDICLanguageCurrList != null) {
            
            // Pops the shown menu off the activity's menu stack, using the z-order it registered.
            mActivityContext.popMenu(mDICLanguageCurrList.getZorder());

            if(menuID == DIC_LANG_TYPE_SRC) {
                mSrcLang = langID;
                fixTarget = 0;
                mDICSrcLangListShowing = false;
            } else {
                mDstLang = langID;
                fixTarget = 1;
                mDICDstLangListShowing = false;
            }
        }

        if (DICRecogManager.isRecogMgrExist()) {
            
            DICRecogManager dRecogMgr = DICRecogManager.getInstance(mActivityContext);
            if(dRecogMgr != null) {
                // The manager may not accept the requested pair as given, so the pair is read back
                // from it. The fields and the button text then follow what the manager reports,
                // not the raw selection. On failure nothing changes except the log.
                if(dRecogMgr.setDicID(mSrcLang, mDstLang, fixTarget)) {

                    int targetSrcLang = dRecogMgr.getDicSrcLang();
                    int targetDstLang = dRecogMgr.getDicDstLang();

                    dRecogMgr.setDICSrcLanguage(targetSrcLang);
                    mSrcLang = targetSrcLang;
                    mDstLang = targetDstLang;

                    updateLangString(DIC_LANG_TYPE_SRC, targetSrcLang);
                    updateLangString(DIC_LANG_TYPE_DST, targetDstLang);

                    // The shown database type is written to preferences only after a successful
                    // change, so a failed selection leaves the stored choice alone.
                    dRecogMgr.savePrefShownDBType();

                } else {
                    Log.e(TAG, "onItemSelected:setDicID is failed");
                }
            } else {
                Log.e(TAG, "onItemSelected:ERROR:DICRecogManager don't have instance");
            }
        } else {
            Log.e(TAG, "onItemSelected:ERROR:DICRecogManager is null");
        }
    }

    /**
     * Rebuilds the panel only when at least one language differs from the shown pair; for example,
     * (2,5) against a current (2,5) only logs.
     */
    public void changeDictionary(int srcLang, int dstLang) {

        if(mSrcLang == srcLang && mDstLang == dstLang) {
            Log.v(TAG, "changeDictionary:lang is not changed");
        } else {
            updateListView(srcLang, dstLang);
        }
    }

    /**
     * Builds the panel's screen rectangle from the size and margin constants for mOrientation.
     * Orientations 1 and 3 take the vertical size. With SCREEN_WIDTH 1080 and LIST_AREA_H_WIDTH
     * 800, orientation 0 gives left = (1080-800)/2 = 140 and top = LIST_AREA_H_TOP_MARGIN.
     * Orientation 2 pins the panel that margin above the bottom edge. Orientation 1 pins it that
     * margin from the right edge, and orientation 3 the same distance from the left edge. Both are
     * centred vertically.
     */
    private void calculatePopupRect() {
        float listBGWidth = LIST_AREA_H_WIDTH;
        float listBGHeight = LIST_AREA_H_HEIGHT;

        if(mPopupRect == null) {
            Log.e(TAG, "calculatePopupRect:mPopupRect is null");
        } else {
        
            boolean vertical = (mOrientation == 1 || mOrientation == 3);

            if (vertical) {
                // hor => ver for 90, 270
                listBGWidth = LIST_AREA_V_HEIGHT;
                listBGHeight = LIST_AREA_V_WIDTH;
            }
            // The rect starts at the origin with the oriented size and is then shifted by the
            // offset from the switch, which keeps its size unchanged.
            mPopupRect.set(0, 0, listBGWidth,  listBGHeight);

            float left = 0;
            float top = 0;

            switch(mOrientation){
                case 1:
                    left = (SCREEN_WIDTH - LIST_AREA_V_TOP_MARGIN - LIST_AREA_V_HEIGHT);
                    top = (SCREEN_HEIGHT - LIST_AREA_V_WIDTH)/2;
                    break;
                case 2:
                    left = (SCREEN_WIDTH - LIST_AREA_H_WIDTH)/2;
                    top = (SCREEN_HEIGHT - LIST_AREA_H_TOP_MARGIN - LIST_AREA_H_HEIGHT);
                    break;
                case 3:
                    left = LIST_AREA_V_TOP_MARGIN;
                    top = (SCREEN_HEIGHT - LIST_AREA_V_WIDTH)/2;
                    break;
                default:
                    left = (SCREEN_WIDTH - LIST_AREA_H_WIDTH)/2;
                    top = LIST_AREA_H_TOP_MARGIN;
                    break;  
            }
            
            mPopupRect.left += left;
            mPopupRect.right += left;
            mPopupRect.top += top;
            mPopupRect.bottom += top;

            Log.v(TAG, "DICLanguageSettingView:mPopupRect=" + mPopupRect);
        }        
    }

    /**
     * Hit-tests a screen point against the panel's current bounds.
     */
    public boolean containsInDICLangSettingView(float x, float y) {
        boolean isContain = false;

        if(mPopupRect == null) {
            isContain = false;
        } else {

            // Recalculate first so the rect matches the current orientation.
            calculatePopupRect();
            isContain = mPopupRect.contains(x, y);
        }

        return isContain;
    }

    /**
     * Creates the panel group once and then, on every call, sets its rotation anchors and hides it
     * before refreshing the buttons. The group's size is chosen from the orientation only when it
     * is created. The panel stays invisible until startListViewAnimation is called.
     */
    public void updateListView(int srcLang, int dstLang) {

        mOrientation = GLContext.getLastOrientation();

        float listBGWidth = LIST_AREA_H_WIDTH;
        float listBGHeight = LIST_AREA_H_HEIGHT;
        
        boolean vertical = (mOrientation == 1 || mOrientation == 3);

        if (vertical) {
            listBGWidth = LIST_AREA_V_WIDTH;
            listBGHeight = LIST_AREA_V_HEIGHT;
        }

        if(mListViewGroup == null) {
            mListViewGroup = new GLViewGroup(getContext(),0,0,listBGWidth, listBGHeight);
            mListViewGroup.setNinePatchBackground(R.drawable.camera_popup_bg);
            mShadowPadding = mListViewGroup.getPaddings();
            addView(mListViewGroup);
        } 

        mOrientation = GLContext.getLastOrientation();
        
        mListViewGroup.setRotatable(true);
        mListViewGroup.setOrientation(mOrientation);
        mListViewGroup.setOrientationChangeListener(this);
        // One anchor point per orientation value, each matching a corner of the rect
        // calculatePopupRect builds for that orientation. Orientation 0 uses its left-top corner,
        // 2 its right-bottom corner, 1 its right-top corner and 3 its left-bottom corner.
        mListViewGroup.setLeftTop(0, (SCREEN_WIDTH - LIST_AREA_H_WIDTH)/2, LIST_AREA_H_TOP_MARGIN);
        mListViewGroup.setLeftTop(2, LIST_AREA_H_WIDTH + (SCREEN_WIDTH - LIST_AREA_H_WIDTH)/2, SCREEN_HEIGHT - LIST_AREA_H_TOP_MARGIN);
        mListViewGroup.setLeftTop(1, SCREEN_WIDTH - LIST_AREA_V_TOP_MARGIN, (SCREEN_HEIGHT - LIST_AREA_V_WIDTH)/2);
        mListViewGroup.setLeftTop(3,   LIST_AREA_V_TOP_MARGIN, (SCREEN_HEIGHT + LIST_AREA_V_WIDTH)/2);

        mListViewGroup.setVisibility(View.INVISIBLE, false);

        addLanguageButton(srcLang, dstLang);
    }

    /**
     * Redraws one button's label for langID without touching the stored language fields; a button
     * not yet created is skipped.
     */
    private void updateLangString(int type, int langID) {
        
        String langStr = DictionaryUtils.getLangID2String(mActivityContext, langID);

        if(type == DIC_LANG_TYPE_SRC) {
            if(mSrcButton != null) {
                // Text size is the base dimension times the camera settings' font scale, so labels
                // follow the user's font size.
                mSrcButton.setText(langStr, DIC_LANG_SETTING_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), GLContext.getColor(R.color.dic_language_color) , 0, false, true);
                mSrcButton.setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);
            }
        } else {
            if(mDstButton != null) {
                mDstButton.setText(langStr, DIC_LANG_SETTING_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), GLContext.getColor(R.color.dic_language_color) , 0, false, true);
                mDstButton.setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);
            }
        }
    }

    /**
     * Needs mListViewGroup to exist, as updateListView ensures, because new buttons and the arrow
     * are added to it. The buttons and the arrow are built only on the first call, and later calls
     * just update labels and the stored IDs. Positions use the horizontal panel size in every
     * orientation because the buttons themselves don't rotate; the group does.
     */
    private void addLanguageButton(int srcLang, int dstLang){

        Log.v(TAG, "addLanguageButton:mOrientation:" +mOrientation + "("+srcLang +","+dstLang +")" );

        final String srcLangString = DictionaryUtils.getLangID2String(mActivityContext, srcLang);
        mSrcLang = srcLang;

        if(mSrcButton == null) {
            mSrcButton = new GLButton(getContext(), 0, 0, DIC_LANG_SETTING_BUTTON_WIDTH, DIC_LANG_SETTING_BUTTON_HEIGHT, 
                    0,
                    0, 
                    0, 
                    GLContext.getColor(R.color.dic_language_ripple_color), 
                    Bitmap.Config.RGB_565);

            // Source button sits at the left padding and is centred vertically. With panel height
            // 100 and button height 60, y = (100-60)/2 = 20.
            mSrcButton.translateAbsolute(LIST_PADDING_LEFT, (LIST_AREA_H_HEIGHT - DIC_LANG_SETTING_BUTTON_HEIGHT)/ 2.0f);
            mSrcButton.setText(srcLangString, DIC_LANG_SETTING_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), GLContext.getColor(R.color.dic_language_color) , 0, false, true);
            mSrcButton.setTextAlign(2, 2);
            mSrcButton.setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);    
            mSrcButton.enableRippleEffect(false);
            mSrcButton.setRotatable(false);

            mSrcButton.setClickListener(this);
            mSrcButton.updateLayout(true);
            mListViewGroup.addView(mSrcButton);
        } else {
            mSrcButton.setText(srcLangString, DIC_LANG_SETTING_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), GLContext.getColor(R.color.dic_language_color) , 0, false, true);
            mSrcButton.setTextAlign(2, 2);
            mSrcButton.setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);
        }

        final String dstLangString = DictionaryUtils.getLangID2String(mActivityContext, dstLang);
        mDstLang = dstLang;

        if(mDstButton == null) {
            mDstButton = new GLButton(getContext(), 0, 0, DIC_LANG_SETTING_BUTTON_WIDTH, DIC_LANG_SETTING_BUTTON_HEIGHT, 
                    0,
                    0, 
                    0, 
                    GLContext.getColor(R.color.dic_language_ripple_color), 
                    Bitmap.Config.RGB_565);

            // Destination button is right-aligned: its left edge is the panel width minus the
            // right padding minus the button width.
            mDstButton.translateAbsolute(LIST_AREA_H_WIDTH - LIST_PADDING_RIGHT - DIC_LANG_SETTING_BUTTON_WIDTH, (LIST_AREA_H_HEIGHT - DIC_LANG_SETTING_BUTTON_HEIGHT)/ 2.0f);
            mDstButton.setText(dstLangString, DIC_LANG_SETTING_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), GLContext.getColor(R.color.dic_language_color) , 0, false, true);
            mDstButton.setTextAlign(2, 2);
            mDstButton.setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);   
            mDstButton.enableRippleEffect(false);
            mDstButton.setRotatable(false);

            mDstButton.setClickListener(this);
            mDstButton.updateLayout(true);
            mListViewGroup.addView(mDstButton);
        } else {
            mDstButton.setText(dstLangString, DIC_LANG_SETTING_BUTTON_FONT_SIZE * mActivityContext.getCameraSettings().getFontScale(), GLContext.getColor(R.color.dic_language_color) , 0, false, true);
            mDstButton.setTextAlign(2, 2);
            mDstButton.setStroke(true, REVIEW_TEXT_STROKE_WIDTH, REVIEW_TEXT_STROKE_COLOR);   
        }

        if(mArrowImage == null) {
            mArrowImage = new GLImage(mActivityContext.getGLContext(),0, 0, R.drawable.ocr_ic_language_arrow);
            // Arrow is centred in both directions within the horizontal panel area.
            mArrowImage.moveBaseLayoutAbsolute((LIST_AREA_H_WIDTH - DIC_LANG_SETTING_ARROW_WIDTH)/2.0f, (LIST_AREA_H_HEIGHT - DIC_LANG_SETTING_ARROW_HEIGHT)/ 2.0f);
            mArrowImage.setRotatable(false);
            mListViewGroup.addView(mArrowImage);
        }

    }

    /**
     * Opens the language menu for one side. It does nothing unless the activity and its settings
     * exist, the recognition manager exists and reports state 0, and the candidate list is
     * non-empty. The destination candidates depend on the current mSrcLang, so they change with
     * the chosen source. Any earlier menu of the same type is cleared before a new one is built.
     */
    public void showLanguageList(int targetType, int selectedLang) {

        ArrayList<Integer> newLangList = new ArrayList<Integer>();

        Log.v(TAG, "showLanguageList:"+targetType +"," + selectedLang);

        if(mActivityContext == null || mActivityContext.getCameraSettings() == null) {
            Log.e(TAG, "showLanguageList:context or setting is null(2)");
        } else if (DICRecogManager.isRecogMgrExist()) {               

            DICRecogManager dRecogMgr = DICRecogManager.getInstance(mActivityContext);

            if(dRecogMgr.getDICLanguageSettingState() != 0) {
                Log.e(TAG, "showLanguageList:DICLanguageSettingState is invalid");
            } else {

                if(targetType == DIC_LANG_TYPE_SRC) {
                    newLangList = dRecogMgr.getDicSrcLangList();

                    if(newLangList == null || newLangList.size() == 0) {
                        Log.e(TAG, "showLanguageList:Source language list is empty");
                        return;
                    }

                    if(mDICLanguageSrcList != null){
                        mDICLanguageSrcList.clear();
                        mDICLanguageSrcList = null;
                    }
                } else {
                    newLangList = dRecogMgr.getDicDstLangList(mSrcLang);

                    if(newLangList == null || newLangList.size() == 0) {
                        Log.e(TAG, "showLanguageList:Destination language list is empty");
                        return;
                    }

                    if(mDICLanguageDstList != null) {
                        mDICLanguageDstList.clear();
                        mDICLanguageDstList = null;
                    }
                }
                
                Log.v(TAG, "showLanguageList:show!!");
                // A fresh menu is created on every call instead of reusing the old one, so the
                // list always reflects the manager's current candidates and highlights
                // selectedLang.
                mDICLanguageCurrList  = new DICLanguageListMenu(mActivityContext, 3010, mActivityContext.getMenuRoot(), newLangList, mActivityContext.getMenuResourceDepot(), 7, 0, targetType, selectedLang);

                //-- draw and attach menu here. 
                if(mDICLanguageCurrList != null && (!mDICLanguageCurrList.isActive())) {
                    mDICLanguageCurrList.setListItemSelectedListener(this);
                    mDICLanguageCurrList.setListHideListener(this);
                    mDICLanguageCurrList.showMenu();

                    if(mActivityContext != null) {
                        // Cancels the activity's pending timed hide of the language setting so the
                        // panel doesn't vanish while the user is choosing from the open menu.
                        mActivityContext.removeMSGForHideDicLanguageSettingAfterTimeOut();
                    }

                    // The new menu is kept as both the current menu and the per-type menu, so
                    // hideAllLangListMenu can close it later.
                    if(targetType == DIC_LANG_TYPE_SRC) {
                        mDICSrcLangListShowing = true;
                        mDICLanguageSrcList = mDICLanguageCurrList;
                    } else {
                        mDICDstLangListShowing = true;
                        mDICLanguageDstList = mDICLanguageCurrList;
                    }
                }
            }
        } else {
            Log.e(TAG, "showLanguageList:Recognition manager is not exist");          
        }
    }

    @Override
    public boolean onClick(GLView view) {
        Log.d(TAG,"onClick");

        if(view instanceof GLButton) {
            if(view.equals(mSrcButton)) {
                Log.v(TAG, "onClick:src button");
                showLanguageList(DIC_LANG_TYPE_SRC, mSrcLang);
            } else if(view.equals(mDstButton)) {
                Log.v(TAG, "onClick:dst button");
                showLanguageList(DIC_LANG_TYPE_DST, mDstLang);
            } 
        }

        return false;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Log.d(TAG, "onOrientationChanged:"+orientation);
        if(orientation != mOrientation) {

            mOrientation = orientation;

            float listBGWidth = LIST_AREA_H_WIDTH;
            float listBGHeight = LIST_AREA_H_HEIGHT;
            
            boolean vertical = (mOrientation == 1 || mOrientation == 3);

            if (vertical) {
                listBGWidth = LIST_AREA_V_WIDTH;
                listBGHeight = LIST_AREA_V_HEIGHT;
            }

            mListViewGroup.setOrientation(mOrientation);
            mListViewGroup.updateLayout(true);

        }
    }

    /**
     * Reveals the panel with a pop-in: it scales from 1.4 to 1.0 over 300 ms with an overshoot
     * while fading in over the review duration. setFillAfter keeps the end state after the
     * animation finishes. The panel group and this view are both made visible, since
     * updateListView leaves the group invisible.
     */
    public void startListViewAnimation() {
        Log.d(TAG, "startListViewAnimation");
        
        final AnimationSet reviewAnimationSet = new AnimationSet(false);
        reviewAnimationSet.setFillAfter(true);
        
        final int REINIT = 0;
        reviewAnimationSet.addAnimation(AnimationUtil.getScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, mListViewGroup, new OvershootInterpolator(), 300, REINIT));
        reviewAnimationSet.addAnimation(AnimationUtil.getAlphaOnAnimation(REVIEW_ANIMATION_DURATION));
        
        mListViewGroup.setAnimation(reviewAnimationSet);
        mListViewGroup.startAnimation();
        mListViewGroup.setVisibility(View.VISIBLE, false);
        setVisibility(View.VISIBLE);
    }

}
