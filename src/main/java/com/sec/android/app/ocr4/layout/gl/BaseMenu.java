/*
 * Builds and runs the camera screen's main control layer: shutter, mode, history, capture-mode and
 * thumbnail buttons, the side quick menu, a page navigator, and popups for capture review,
 * dictionary word lists and dictionary language settings that are created on first use. init
 * creates every widget once from dimension resources and attaches them. Touch, click, key and
 * fling callbacks then route into the activity, mostly by simulating camera key presses, building
 * menu commands or changing the capture mode in CameraSettings. The show and hide methods switch
 * widget visibility per shooting mode and capture mode, and paired start/end and show/hide methods
 * share mDimState, the visibility flag and the showing flags. clear must run to unregister the
 * settings observer and the fling listener and to release the popups.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.sec.android.app.ocr4.CameraDialog;
import com.sec.android.app.ocr4.CameraGestureListener;
import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.DictionaryUtils;
import com.sec.android.app.ocr4.util.LoggingUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.util.interpolator.SineEaseOut;
import com.sec.android.app.ocr4.widget.gl.ItemDataButton;
import com.sec.android.app.ocr4.widget.gl.PageNavigator;
import com.sec.android.app.ocr4.widget.gl.ProgressWheel;
import com.sec.android.app.ocr4.widget.gl.ThumbnailButton;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;
import com.sec.android.tools.logger.StreamlineAnnotate;
import com.sec.dictionary.DictionaryManager;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Acts as its own touch, key, settings, fling and dictionary-check listener, so each widget wired
 * up in init reports back to the methods below, which tell the widgets apart by comparing
 * v.getTag() with CommandIdMap ids.
 */
public class BaseMenu extends MenuBase implements GLView.TouchListener, GLView.KeyListener,
        CameraSettings.OnCameraSettingsChangedObserver, CameraGestureListener.FlingEventListener,
        DictionaryManager.DICSupportLangCheckListener {
    protected static final String TAG = "CameraBaseMenu";
    /**
     * Shared by both alpha-off hide animations, the one for the capture review and the one for the
     * dictionary word list.
     */
    private final static int REVIEW_HIDE_ANIMATION_DURATION = GLContext
            .getInteger(R.integer.animation_duration_review_hide);
    /**
     * Screen size is rounded while item size is truncated, so a 10.6 px dimension becomes 11 for
     * the screen but 10 for an item.
     */
    public final int SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
    public final int SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
    public final int ITEM_WIDTH = (int) GLContext.getDimension(R.dimen.item_width);
    public final int ITEM_HEIGHT = (int) GLContext.getDimension(R.dimen.item_height);

    /**
     * Lives in the overlay menu root rather than in this menu's view group, so it is shown and
     * hidden separately through showPageNavigator, showPageNavigators and hidePageNavigators.
     */
    protected PageNavigator mPageNavigator;
    private GLImage mShutterAnimationImage;
    private GLButton mShutterButton;
    private GLText mOCRModeText;
    private GLButton mOCRModeButton;
    private GLButton mMultiCaptureButton;
    private ThumbnailButton mThumbnailButton;
    private GLButton mHistoryButton;
    private GLButton mQuickMenuButton;
    /**
     * Rotation pair for the quick menu button, built once in makeQuickMenuButtonAnimation from the
     * open state at creation time and replayed on every toggle.
     */
    private Animation quickMenuButtonOpenAnimation;
    private Animation quickMenuButtonCloseAnimation;
    private final int SIDE_QUICKMENU_BUTTON_ANIMATION_DURATION = GLContext.getInteger(
            R.integer.animation_duration_side_quick_menu_button_click);

    /**
     * Side-menu x positions add GLContext.getScreenExpandedWidth, so they shift right by the
     * expanded screen width; the y positions do not.
     */
    private final int SHUTTER_BUTTON_POS_X = (int) GLContext.getDimension(R.dimen.sidemenu_shutter_button_pos_x)
            + GLContext.getScreenExpandedWidth();
    private final int SHUTTER_BUTTON_POS_Y = (int) GLContext.getDimension(R.dimen.sidemenu_shutter_button_pos_y);
    private final int SHUTTER_BUTTON_WIDTH = (int) GLContext.getDimension(R.dimen.sidemenu_shutter_button_width);
    /**
     * Extra margin on every side of the shutter's touch area; init enlarges the button by it and
     * offsets the drawable back by the same amount.
     */
    private final int SHUTTER_BUTTON_EXPAND_AREA = (int) GLContext
            .getDimension(R.dimen.sidemenu_shutter_button_expand_area);
    private final int SHUTTER_BUTTON_ANIMATION_OFFSET = (int) GLContext
            .getDimension(R.dimen.sidemenu_shutter_button_animation_offset);
    private final int SHUTTER_BUTTON_PROGRESS_POS_X = (int) GLContext
            .getDimension(R.dimen.sidemenu_shutter_button_progress_pos_x)
            + GLContext.getScreenExpandedWidth();
    private final int SHUTTER_BUTTON_PROGRESS_POS_Y = (int) GLContext
            .getDimension(R.dimen.sidemenu_shutter_button_progress_pos_y);
    private final int SHUTTER_BUTTON_PROGRESS_WIDTH = (int) GLContext
            .getDimension(R.dimen.sidemenu_shutter_progress_width);

    private final int SETTING_BUTTON_POS_X = (int) GLContext.getDimension(R.dimen.quickmenu_pos_x);
    private final int SETTING_BUTTON_POS_Y = (int) GLContext.getDimension(R.dimen.quickmenu_pos_y);

    private final int MULTI_CAPTURE_TEXT_SIZE_DEFAULT = (int) GLContext
            .getDimension(R.dimen.sidemenu_shootingmode_text_size_default);
    private final int MULTI_CAPTURE_TEXT_SIZE_LARGE = (int) GLContext
            .getDimension(R.dimen.sidemenu_shootingmode_text_size_large);
    private final int MULTI_CAPTURE_TEXT_SIZE_SMALL = (int) GLContext
            .getDimension(R.dimen.sidemenu_shootingmode_text_size_small);
    private final int MULTI_CAPTURE_TEXT_SIZE_EXTRA_SMALL = (int) GLContext
            .getDimension(R.dimen.sidemenu_shootingmode_text_size_extra_small);
    private final int MULTI_CAPTURE_BUTTON_POS_X = (int) GLContext.getDimension(R.dimen.multi_capture_menu_pos_x)
            + GLContext.getScreenExpandedWidth();
    private final int MULTI_CAPTURE_BUTTON_POS_Y = (int) GLContext.getDimension(R.dimen.multi_capture_menu_pos_y);
    private final int MULTI_CAPTURE_BUTTON_DIAMETER = (int) GLContext.getDimension(R.dimen.multi_capture_menu_diameter);
    private final int THUMBNAIL_BUTTON_POS_X = (int) GLContext.getDimension(R.dimen.sidemenu_thumbnail_button_pos_x)
            + GLContext.getScreenExpandedWidth();
    private final int THUMBNAIL_BUTTON_POS_Y = (int) GLContext.getDimension(R.dimen.sidemenu_thumbnail_button_pos_y);
    private final int THUMBNAIL_BUTTON_TEXT_POS_X = (int) GLContext
            .getDimension(R.dimen.thumbnail_button_text_pos_x)
            + GLContext.getScreenExpandedWidth();
    private final int THUMBNAIL_BUTTON_TEXT_POS_Y = (int) GLContext
            .getDimension(R.dimen.thumbnail_button_text_pos_y);
    private final int THUMBNAIL_BUTTON_TEXT_WIDTH = (int) GLContext
            .getDimension(R.dimen.thumbnail_button_text_width);
    private final int THUMBNAIL_BUTTON_TEXT_HEIGHT = (int) GLContext
            .getDimension(R.dimen.thumbnail_button_text_height);
    private final int THUMBNAIL_BUTTON_TEXT_SIZE = (int) GLContext
            .getDimension(R.dimen.thumbnail_button_text_size);
    private final int CAPTURE_NUMBER_TEXT_POS_X = (int) GLContext
            .getDimension(R.dimen.capture_number_text_pos_x)
            + GLContext.getScreenExpandedWidth();
    private final int CAPTURE_NUMBER_TEXT_POS_Y = (int) GLContext
            .getDimension(R.dimen.capture_number_text_pos_y);
    private final int CAPTURE_NUMBER_TEXT_WIDTH = (int) GLContext
            .getDimension(R.dimen.capture_number_text_width);
    private final int CAPTURE_NUMBER_TEXT_HEIGHT = (int) GLContext
            .getDimension(R.dimen.capture_number_text_height);
    private final int CAPTURE_NUMBER_TEXT_SIZE = (int) GLContext
            .getDimension(R.dimen.capture_number_text_size);
    private final int QUICKMENU_WIDTH = Math.round(GLContext.getDimension(R.dimen.quickmenu_width));
    private final int QUICKMENU_HEIGHT = Math.round(GLContext.getDimension(R.dimen.quickmenu_height));
    private final int QUICKMENU_POS_X = (int) GLContext.getDimension(R.dimen.quickmenu_pos_x);
    private final int QUICKMENU_POS_Y = (int) GLContext.getDimension(R.dimen.quickmenu_pos_y);
    private final int HISTORY_BUTTON_POS_X = (int) GLContext.getDimension(R.dimen.sidemenu_history_button_pos_x)
            + GLContext.getScreenExpandedWidth();
    private final int HISTORY_BUTTON_POS_Y = (int) GLContext.getDimension(R.dimen.sidemenu_history_button_pos_y);

    /**
     * Declared float but truncated to int first, so fractional dimensions lose their fraction
     * before use.
     */
    private final float PAGE_NAVIGATOR_GROUP_WIDTH = (int) GLContext
            .getDimension(R.dimen.page_navigator_group_width);
    private final float PAGE_NAVIGATOR_GROUP_HEIGHT = (int) GLContext
            .getDimension(R.dimen.page_navigator_group_height);
    private final float PAGE_NAVIGATOR_GROUP_LANDSCAPE_POS_X = (int) GLContext
            .getDimension(R.dimen.page_navigator_group_landscape_pos_x);
    private final float PAGE_NAVIGATOR_GROUP_PORTRAIT_POS_X = (int) GLContext
            .getDimension(R.dimen.page_navigator_group_portrait_pos_x);
    private final float PAGE_NAVIGATOR_GROUP_BOTTOM_PADDING = (int) GLContext
            .getDimension(R.dimen.page_navigator_group_bottom_padding);
    /**
     * Top of the navigator in its first layout. For example, a 1080 screen height, 100 group
     * height and 20 bottom padding give 1080 - 100 - 20 = 960. It relies on SCREEN_HEIGHT being
     * declared above it, since instance fields initialize in textual order.
     */
    private final float PAGE_NAVIGATOR_GROUP_POS_Y = (float) (SCREEN_HEIGHT - PAGE_NAVIGATOR_GROUP_HEIGHT
            - PAGE_NAVIGATOR_GROUP_BOTTOM_PADDING);
    private final float PAGE_NAVIGATOR_ITEM_WIDTH = (int) GLContext
            .getDimension(R.dimen.page_navigator_item_width);
    private final float PAGE_NAVIGATOR_ITEM_PADDING = (int) GLContext
            .getDimension(R.dimen.page_navigator_item_padding);

    /**
     * Horizontal shift applied to the navigator on wide-ratio screens when the camera resolution
     * is not wide; showPageNavigator picks one of the two.
     */
    private final int RATIO_4_3_MARGIN = (int) GLContext
            .getDimension(R.dimen.baseindicator_shootingmode_4_3_ratio_margin);
    private final int RATIO_1_1_MARGIN = (int) GLContext
            .getDimension(R.dimen.baseindicator_shootingmode_1_1_ratio_margin);

    private final int MODE_BUTTON_WIDTH = (int) GLContext.getDimension(R.dimen.sidemenu_ocrmode_button_width);
    private final int MODE_BUTTON_POS_Y = (int) GLContext.getDimension(R.dimen.sidemenu_ocrmode_button_pos_y);
    /**
     * Centres the mode button over the history button: with history x 500, mode width 120 and
     * history width 80 the mode button starts at 500 - (120 - 80) / 2 = 480. It reads
     * HISTORY_BUTTON_POS_X, so it must stay declared after that field.
     */
    private final int MODE_BUTTON_POS_X = HISTORY_BUTTON_POS_X
            - (MODE_BUTTON_WIDTH - (int) GLContext.getDimension(R.dimen.sidemenu_history_button_width)) / 2;
    private final int MODE_BUTTON_DIAMETER = (int) GLContext.getDimension(R.dimen.sidemenu_ocrmode_button_diameter);
    private final int BUTTON_TOUCH_AREA_OFFSET = (int) GLContext
            .getDimension(R.dimen.sidemenu_touch_area_offset);

    /**
     * The wheel's visibility doubles as the progress state: isShutterProgressing reads it, and
     * onFlingDirection refuses to act while it is shown.
     */
    private ProgressWheel mShutterProgressWheel = null;
    private GLText mCaptureNumberText;
    /**
     * Last count written into mCaptureNumberText. Because it starts at 0, an empty list on the
     * first update leaves the text as the empty string it was created with.
     */
    private int mPrevCaptureNumber = 0;
    /**
     * Records whether the base menu items were last shown or hidden; the show and hide methods set
     * it and isBaseMenuItemsVisible reports it.
     */
    private boolean mBaseMenuItemsVisibility = true;
    /**
     * Guards hideBaseMenuWithAnimation so that hideBaseMenu runs once per animation start, even if
     * the listener's start callback fires again.
     */
    private boolean mIsCalledHideBaseMenuByOnAnimationStart = false;
    private QuickView mQuickView;
    /**
     * Public flag for the camera hard key. clear and onPause reset it to false; otherwise only
     * setCameraEnterKeyState writes it.
     */
    public boolean mCameraEnterKeyReleased = false;
    private GLText mThumbNailButtonText;
    private DICWordsListView mDICWordsListView;
    private DICLanguageSettingView mDICLanguageSettingView;
    /**
     * Dim state of the shutter saved by startShutterProgressWheel and startShutterAnimation before
     * they dim it, and read back by the matching end methods. Both pairs share this one field.
     */
    private boolean mDimState = false;
    /**
     * Reset to false in clear. setShutterDimmedByRestriction undims the shutter only while this is
     * true.
     */
    private boolean mIsShutterDimmedByRestriction = false;
    private CameraGestureListener mGestureListener;
    private SideQuickMenu mQuickMenu;
    /**
     * True while the matching popup is shown. Each show method sets its flag and each hide method
     * clears it, and the fade-out methods clear it when the fade starts rather than when it ends.
     */
    private boolean mReviewShowing = false;
    private boolean mDICWordsListShowing = false;
    private boolean mDICLangSettingShowing = false;
    /**
     * Cached endless rotation for the shutter animation image; endShutterAnimation drops it, so
     * the next start rebuilds it from the image's current position.
     */
    private RotateAnimation mRotateAnimation;

    /**
     * Passes 1 and false to MenuBase, then makes the menu visible, able to capture and
     * touch-handling before init builds the widgets.
     */
    public BaseMenu(OCR activityContext, int id, GLViewGroup parent, MenuResourceDepot mMenuResourceDepot) {
        super(activityContext, id, parent, mMenuResourceDepot, 1, false);
        mVisibility = true;
        setCaptureEnabled(true);
        setTouchHandled(true);

        init();
    }

    /**
     * Creates each widget, registers the dimmable buttons with the dim controller and adds the
     * views in a fixed order. It then registers as settings observer and, when swipe mode menus
     * are supported, as fling listener. Without an activity context it returns at once and every
     * widget stays null.
     */
    private void init() {

        if (mActivityContext == null) {
            Log.e("CameraBaseMenu", "mActivityContext is null!");
            return;
        }

        // Enlarges the touch bounds by the expand area on all sides. With position 100, width 80
        // and expand area 10, the button sits at 90 with size 100, and setResourceOffset(10, 10)
        // draws the image back at 100.
        mShutterButton = new GLButton(mActivityContext.getGLContext(), SHUTTER_BUTTON_POS_X
                - SHUTTER_BUTTON_EXPAND_AREA,
                SHUTTER_BUTTON_POS_Y - SHUTTER_BUTTON_EXPAND_AREA, SHUTTER_BUTTON_WIDTH + SHUTTER_BUTTON_EXPAND_AREA
                        * 2, SHUTTER_BUTTON_WIDTH + SHUTTER_BUTTON_EXPAND_AREA * 2,
                R.drawable.camera_main_btn_01_shutter, R.drawable.camera_main_btn_01_shutter_pressed, 0, 0);
        // This tag is how onTouch, onClick, onKeyDown and onKeyUp recognise the shutter.
        mShutterButton.setTag(CommandIdMap.MENUID_SHUTTER);
        mShutterButton.setResourceOffset(SHUTTER_BUTTON_EXPAND_AREA, SHUTTER_BUTTON_EXPAND_AREA);
        mShutterButton.setMute(true);
        mShutterButton.setTitle(mActivityContext.getString(R.string.shutter));
        mShutterButton.setRotatable(true);
        mShutterButton.setCenterPivot(true);
        mShutterButton.setRotateAnimation(true);
        mShutterButton.setTouchListener(this);
        mShutterButton.setKeyListener(this);
        mShutterButton.setDraggable(false);
        mShutterButton.enableRippleEffect(false);

        // Registered before the synchronizeDim call near the end of init, so its dim state is
        // brought in line with the other buttons once all of them are added.
        mActivityContext.getMenuDimController().addButton(mShutterButton);
        // Runs before the button is added to the view tree; it only sets visibility, focus and the
        // restriction dim state.
        updateShutterLayout(mActivityContext.getCameraSettings().getShootingMode());
        mShutterProgressWheel = new ProgressWheel(mActivityContext.getGLContext(), SHUTTER_BUTTON_PROGRESS_POS_X,
                SHUTTER_BUTTON_PROGRESS_POS_Y, SHUTTER_BUTTON_PROGRESS_WIDTH, SHUTTER_BUTTON_PROGRESS_WIDTH, 1);
        mShutterProgressWheel.setRotatable(true);
        mShutterProgressWheel.setCenterPivot(true);
        // Stays hidden until startShutterProgressWheel shows it.
        mShutterProgressWheel.setVisibility(View.INVISIBLE);

        mShutterAnimationImage = new GLImage(mActivityContext.getGLContext(), 0, 0, R.drawable.camera_lls);
        // Centres the spinning image on the shutter's original area. The offset is half of (image
        // size - enlarged button size + animation offset); for example, with x 100, image width
        // 200, button width 100 and offset 20, the image starts at 100 - (200 - 100 + 20) / 2 =
        // 40.
        mShutterAnimationImage.moveBaseLayoutAbsolute(
                SHUTTER_BUTTON_POS_X
                        - (mShutterAnimationImage.getWidth() - mShutterButton.getWidth() + SHUTTER_BUTTON_ANIMATION_OFFSET)
                        / 2.0f, SHUTTER_BUTTON_POS_Y
                        - (mShutterAnimationImage.getHeight() - mShutterButton.getHeight()
                                + SHUTTER_BUTTON_ANIMATION_OFFSET) / 2.0f);
        // Stays hidden until startShutterAnimation shows it.
        mShutterAnimationImage.setVisibility(View.INVISIBLE);

        // The menu group itself forwards touches to onTouch, which acts only on the shutter.
        getMenuViewGroup().setTouchListener(this);
        getMenuViewGroup().setClipping(false);

        // Created one z-order step above this menu.
        mQuickMenu = new SideQuickMenu(mActivityContext, QUICKMENU_POS_X, QUICKMENU_POS_Y, QUICKMENU_WIDTH,
                QUICKMENU_HEIGHT, getZorder() + 1);

        // With a fixed side quick setting menu there is no toggle button, so mQuickMenuButton
        // stays null and every later use checks for that.
        if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
            mQuickMenuButton = new GLButton(mActivityContext.getGLContext(), SETTING_BUTTON_POS_X,
                    SETTING_BUTTON_POS_Y, R.drawable.ocr_ic_quick_menu_ic_more, 0, 0, 0);
            mQuickMenuButton.setTag(CommandIdMap.MENUID_QUICKMENU);
            mQuickMenuButton.setClickListener(this);
            mQuickMenuButton.setCenterPivot(true);

            // Must run after the button exists, because the animation pair depends on whether the
            // quick menu is open at this moment.
            makeQuickMenuButtonAnimation();

            // The initial orientation and accessibility title follow the current open state, so
            // the first toggle animation starts from the matching angle.
            if (mQuickMenu.isOpen()) {
                mQuickMenu.setVisibility(View.VISIBLE);
                mQuickMenuButton.setOrientation(2);
                mQuickMenuButton.setTitle(mActivityContext.getString(R.string.close).concat(" ")
                        .concat(mActivityContext.getString(R.string.quick_settings)));
            } else {
                mQuickMenuButton.setOrientation(0);
                mQuickMenuButton.setTitle(mActivityContext.getString(R.string.open).concat(" ")
                        .concat(mActivityContext.getString(R.string.quick_settings)));
            }
        }

        mMultiCaptureButton = new GLButton(mActivityContext.getGLContext(), MULTI_CAPTURE_BUTTON_POS_X,
                MULTI_CAPTURE_BUTTON_POS_Y, R.drawable.camera_main_btn_02_doc_02, 0, 0, 0);
        mMultiCaptureButton.setTag(CommandIdMap.MENUID_CAPTURE_MODE);
        mMultiCaptureButton.setClickListener(this);
        mMultiCaptureButton.setCenterPivot(true);
        mMultiCaptureButton.setRotatable(true);
        mMultiCaptureButton.setRotateAnimation(true);
        mMultiCaptureButton.setRippleDiameter(MULTI_CAPTURE_BUTTON_DIAMETER);

        // Label text is upper-cased and sized by getCurrentLocaleModeTextSize, so the size follows
        // the device language.
        mOCRModeText = new GLText(mActivityContext.getGLContext(), 0, 0, MODE_BUTTON_WIDTH, MODE_BUTTON_WIDTH,
                GLContext.getString(R.string.mode_text_abb).toUpperCase(), getCurrentLocaleModeTextSize(),
                GLContext.getColor(R.color.mode_item_title_color), false);
        mOCRModeText.setAlign(2, 2);
        mOCRModeText.setTextFont(Util.getRobotoLightBOLDFont());
        mOCRModeText.setStroke(true, GLContext.getInteger(R.integer.mode_text_stroke_width),
                GLContext.getColor(R.color.mode_text_stroke_color));

        // Without this feature the mode button is never created, and every mode-button method
        // checks for null.
        if (Feature.SUPPORT_BUTTON_MODE_MENU) {
            mOCRModeButton = new GLButton(mActivityContext.getGLContext(), MODE_BUTTON_POS_X, MODE_BUTTON_POS_Y,
                    0, 0, 0, 0);
            mOCRModeButton.setText(mOCRModeText);
            mOCRModeButton.setTag(CommandIdMap.MENUID_OCR_MODE);
            mOCRModeButton.setTitle(mActivityContext.getString(R.string.mode_text_abb));
            mOCRModeButton.setClickListener(this);
            mOCRModeButton.setCenterPivot(true);
            mOCRModeButton.setRotatable(true);
            mOCRModeButton.setRotateAnimation(true);
            mOCRModeButton.setRippleDiameter(MODE_BUTTON_DIAMETER);
            mActivityContext.getMenuDimController().addButton(mOCRModeButton);
        }

        // Placed at the thumbnail position minus the touch area offset on both axes.
        mThumbnailButton = new ThumbnailButton(mActivityContext, THUMBNAIL_BUTTON_POS_X - BUTTON_TOUCH_AREA_OFFSET,
                THUMBNAIL_BUTTON_POS_Y - BUTTON_TOUCH_AREA_OFFSET);
        mThumbnailButton.setTag(CommandIdMap.MENUID_IMAGEVIEWER);
        mThumbnailButton.setClickListener(this);

        mActivityContext.getMenuDimController().addButton(mThumbnailButton);

        mThumbNailButtonText = new GLText(mActivityContext.getGLContext(), THUMBNAIL_BUTTON_TEXT_POS_X,
                THUMBNAIL_BUTTON_TEXT_POS_Y,
                THUMBNAIL_BUTTON_TEXT_WIDTH, THUMBNAIL_BUTTON_TEXT_HEIGHT, GLContext.getString(R.string.ocr_save),
                THUMBNAIL_BUTTON_TEXT_SIZE, GLContext.getColor(R.color.mode_item_title_color), false);
        mThumbNailButtonText.setTextFont(Util.getRobotoMedium());
        mThumbNailButtonText.setStroke(true, GLContext.getInteger(R.integer.thumbnail_btn_text_stroke_width),
                GLContext.getColor(R.color.thumbnial_btn_text_stroke_color));
        mThumbNailButtonText.setAlign(2, 2);
        mThumbNailButtonText.setRotatable(true);
        mThumbNailButtonText.setVisibility(View.INVISIBLE);
        // Four left-top positions are registered for the rotatable label; indices 1 to 3 are
        // offset by the label width from the index 0 position.
        mThumbNailButtonText.setLeftTop(0, THUMBNAIL_BUTTON_TEXT_POS_X, THUMBNAIL_BUTTON_TEXT_POS_Y);
        mThumbNailButtonText.setLeftTop(1, THUMBNAIL_BUTTON_TEXT_POS_X, THUMBNAIL_BUTTON_TEXT_POS_Y
                - THUMBNAIL_BUTTON_TEXT_WIDTH);
        mThumbNailButtonText.setLeftTop(2, THUMBNAIL_BUTTON_TEXT_POS_X + THUMBNAIL_BUTTON_TEXT_WIDTH,
                THUMBNAIL_BUTTON_TEXT_POS_Y - THUMBNAIL_BUTTON_TEXT_WIDTH);
        mThumbNailButtonText.setLeftTop(3, THUMBNAIL_BUTTON_TEXT_POS_X + THUMBNAIL_BUTTON_TEXT_WIDTH,
                THUMBNAIL_BUTTON_TEXT_POS_Y);

        mCaptureNumberText = new GLText(mActivityContext.getGLContext(), CAPTURE_NUMBER_TEXT_POS_X,
                CAPTURE_NUMBER_TEXT_POS_Y, CAPTURE_NUMBER_TEXT_WIDTH, CAPTURE_NUMBER_TEXT_HEIGHT, "",
                CAPTURE_NUMBER_TEXT_SIZE, GLContext.getColor(R.color.mode_item_title_color), false);
        mCaptureNumberText.setTextFont(Util.getRobotoRegular());
        mCaptureNumberText.setStroke(true, GLContext.getInteger(R.integer.mode_text_stroke_width),
                GLContext.getColor(R.color.mode_text_stroke_color));
        mCaptureNumberText.setAlign(2, 2);
        mCaptureNumberText.setRotatable(true);
        mCaptureNumberText.setVisibility(View.INVISIBLE);
        mCaptureNumberText.setLeftTop(0, CAPTURE_NUMBER_TEXT_POS_X, CAPTURE_NUMBER_TEXT_POS_Y);
        // Same four-slot layout for the capture counter; index 1, for example, is shifted right by
        // width plus height and down by height from index 0.
        mCaptureNumberText.setLeftTop(1, CAPTURE_NUMBER_TEXT_POS_X + CAPTURE_NUMBER_TEXT_WIDTH
                + CAPTURE_NUMBER_TEXT_HEIGHT, CAPTURE_NUMBER_TEXT_POS_Y + CAPTURE_NUMBER_TEXT_HEIGHT);
        mCaptureNumberText.setLeftTop(2, CAPTURE_NUMBER_TEXT_POS_X + CAPTURE_NUMBER_TEXT_WIDTH,
                CAPTURE_NUMBER_TEXT_POS_Y + CAPTURE_NUMBER_TEXT_HEIGHT * 2 + CAPTURE_NUMBER_TEXT_WIDTH);
        mCaptureNumberText.setLeftTop(3, CAPTURE_NUMBER_TEXT_POS_X - CAPTURE_NUMBER_TEXT_HEIGHT,
                CAPTURE_NUMBER_TEXT_POS_Y + CAPTURE_NUMBER_TEXT_HEIGHT + CAPTURE_NUMBER_TEXT_WIDTH);

        mHistoryButton = new GLButton(mActivityContext.getGLContext(), HISTORY_BUTTON_POS_X, HISTORY_BUTTON_POS_Y,
                R.drawable.ocr_ic_history, 0, 0, 0);
        mHistoryButton.setTag(CommandIdMap.MENUID_HISTORY);
        mHistoryButton.setTitle(mActivityContext.getString(R.string.history));
        mHistoryButton.setClickListener(this);
        mHistoryButton.setCenterPivot(true);
        mHistoryButton.setRotatable(true);
        mHistoryButton.setRotateAnimation(true);
        mHistoryButton.setRippleDiameter(MODE_BUTTON_DIAMETER);

        // Created at the landscape x and the computed y. Indices 1 and 3 are fixed here from the
        // portrait x and centred vertically, e.g. (1080 - 300) / 2 = 390. Indices 0 and 2 are set
        // by showPageNavigator because they depend on the camera resolution.
        mPageNavigator = new PageNavigator(mActivityContext.getGLContext(),
                PAGE_NAVIGATOR_GROUP_LANDSCAPE_POS_X,
                PAGE_NAVIGATOR_GROUP_POS_Y,
                PAGE_NAVIGATOR_GROUP_WIDTH, PAGE_NAVIGATOR_GROUP_HEIGHT, PAGE_NAVIGATOR_ITEM_WIDTH,
                PAGE_NAVIGATOR_ITEM_PADDING);

        mPageNavigator.setRotatable(true);
        mPageNavigator.setLeftTop(1, SCREEN_WIDTH - PAGE_NAVIGATOR_GROUP_PORTRAIT_POS_X,
                (SCREEN_HEIGHT - PAGE_NAVIGATOR_GROUP_WIDTH) / 2.0f);
        mPageNavigator.setLeftTop(3, PAGE_NAVIGATOR_GROUP_PORTRAIT_POS_X,
                (SCREEN_HEIGHT + PAGE_NAVIGATOR_GROUP_WIDTH) / 2.0f);

        mPageNavigator.setVisibility(View.INVISIBLE);
        // Both pages report their clicks to this class; onClick handles the tags
        // PAGE_NAVIGATOR_LEFT and PAGE_NAVIGATOR_RIGHT.
        mPageNavigator.addPage(CommandIdMap.PAGE_NAVIGATOR_LEFT, this);
        mPageNavigator.setTitle(CommandIdMap.PAGE_NAVIGATOR_LEFT, GLContext.getString(R.string.mode_text_abb));
        mPageNavigator.addPage(CommandIdMap.PAGE_NAVIGATOR_RIGHT, this);
        mPageNavigator.setTitle(CommandIdMap.PAGE_NAVIGATOR_RIGHT, (mActivityContext.getCameraSettings()
                .getShootingModeResourceString()));

        // Sets the remaining navigator indices, selects the right page and shows the navigator.
        showPageNavigator();

        // The toggle, mode and multi-capture buttons are added only when their features allow. The
        // multi-capture button is created in every case, but with only multi-capture mode it stays
        // out of the view tree.
        if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
            addView(mQuickMenuButton);
        }

        addView(mQuickMenu);
        addView(mShutterButton);
        addView(mShutterProgressWheel);
        addView(mShutterAnimationImage);

        if (Feature.SUPPORT_BUTTON_MODE_MENU) {
            addView(mOCRModeButton);
        }

        if (!Feature.IS_ONLY_MULTICAPTURE_MODE) {
            addView(mMultiCaptureButton);
        }

        addView(mThumbnailButton);
        addView(mThumbNailButtonText);
        addView(mCaptureNumberText);
        addView(mHistoryButton);
        // Added to the overlay root rather than to this menu, so this menu's own show and hide
        // calls do not reach it.
        mActivityContext.getOverlayMenuRoot().addView(mPageNavigator);
        Log.e("AXLOG", "BaseMenu-loading**added[" +
                System.currentTimeMillis() + "]**");

        StreamlineAnnotate.end(1);

        // Runs after all dimmable buttons are registered, so they start with a consistent dim
        // state.
        mActivityContext.getMenuDimController().synchronizeDim();

        mActivityContext.getCameraSettings().registerCameraSettingsChangedObserver(this);

        // The gesture listener may be absent; it is stored either way, and clear unregisters only
        // a non-null one.
        if (Feature.SUPPORT_SWIPE_MODE_MENU) {
            mGestureListener = mActivityContext.getCameraGestureListener();

            if (mGestureListener != null) {
                mGestureListener.registerFlingEventListener(this);
            }
        }
    }

    public void visibleSideQuickMenu() {
        if (mQuickMenu != null) {
            mQuickMenu.visibleSideQuickMenuItemList();
        }
    }

    /**
     * Undoes init's registrations and releases the popups before MenuBase.clear runs. Each popup
     * is cleared and nulled, so a later show method creates a new one.
     */
    @Override
    public void clear() {
        mCameraEnterKeyReleased = false;
        mIsShutterDimmedByRestriction = false;
        if (mActivityContext != null) {
            mActivityContext.getCameraSettings().unregisterCameraSettingsChangedObserver(this);
        }

        if (mQuickView != null) {
            mQuickView.clear();
            mQuickView = null;
        }

        if (mDICWordsListView != null) {
            mDICWordsListView.clear();
            mDICWordsListView = null;
        }

        if (mDICLanguageSettingView != null) {
            mDICLanguageSettingView.clear();
            mDICLanguageSettingView = null;
        }

        if (Feature.SUPPORT_SWIPE_MODE_MENU && mGestureListener != null) {
            mGestureListener.unregisterFlingEventListener(this);
            mGestureListener = null;
        }

        super.clear();
    }

    /**
     * Skipped while the activity is being destroyed.
     */
    public void updateThumbnailButton() {
        if (mActivityContext != null && !mActivityContext.isActivityDestoying() && mThumbnailButton != null) {
            mThumbnailButton.update();
        }
    }

    /**
     * Unlike updateThumbnailButton, this does not check whether the activity is being destroyed.
     */
    public void updateEmptyButton() {
        if (mActivityContext != null && mThumbnailButton != null) {
            mThumbnailButton.updateEmptyButton();
        }
    }

    /**
     * Updates from a given bitmap and rotation, passing false as the third flag.
     */
    public void updateThumbnailButton(Bitmap data, int nOrientationDegree) {
        if (mThumbnailButton != null) {
            mThumbnailButton.update(data, nOrientationDegree, false);
        }
    }

    /**
     * Shows the number of captured file paths and reformats only when the count differs from the
     * last one written. For example, a list that grows from 2 to 3 sets the text and content
     * description to "3"; a second call with 3 does nothing.
     */
    public void updateThumbnailNumberText() {
        if (mCaptureNumberText == null || mActivityContext == null
                || mActivityContext.getCaptureFilePathList() == null) {
            return;
        }
        int current_number = mActivityContext.getCaptureFilePathList().size();

        Log.d(TAG, "updateThumbnailNumberText : current_number " + current_number);
        if (mPrevCaptureNumber != current_number) {
            try {
                // Formats with the default locale, so the digits follow the device's formatting
                // locale.
                String tempString = String.format("%d", current_number);
                mCaptureNumberText.setText(tempString);
                mCaptureNumberText.setContentDescription(tempString);
            } catch (IllegalFormatException e) {
                Log.e(TAG, "updateThumbnailNumberText :" + e.toString());
            } catch (NullPointerException e) {
                Log.e(TAG, "updateThumbnailNumberText :" + e.toString());
            }

            // Recorded even when setting the text threw, so a failed update is not retried for the
            // same count.
            mPrevCaptureNumber = current_number;
            Log.d(TAG, "updateThumbnailNumberText : updated_number " + current_number);
        }
    }

    @Override
    public boolean onTouch(GLView v, MotionEvent event) {
        boolean handled = false;

        // Item data buttons are left to their own handling.
        if (v instanceof ItemDataButton) {
            return false;
        }

        if (!(mActivityContext == null)) {
            if (v.getTag() == CommandIdMap.MENUID_SHUTTER) {
                // A dimmed shutter ignores touches entirely, including the zoom menu hide.
                if (!mShutterButton.isDim()) {
                    mActivityContext.hideZoomMenu();

                    if (mShutterButton.onTouchEvent(event)) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.v(TAG, "onTouch MotionEvent.ACTION_DOWN");
                            // While capture is disabled, a press is not consumed and no key down
                            // is sent.
                            if (mActivityContext.isCaptureEnabled() == false) {
                                return handled;
                            }
                            mActivityContext.onKeyDown(KeyEvent.KEYCODE_CAMERA, null);
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.v(TAG, "onTouch MotionEvent.ACTION_UP : " + mActivityContext.isCaptureEnabled());
                            if (mActivityContext.isCaptureEnabled() == false) {
                                // On release while capture is disabled, back processing repeats
                                // until the activity reports capture enabled. No key up is sent in
                                // that case, and the event counts as handled.
                                while (mActivityContext.isCaptureEnabled() == false) {
                                    mActivityContext.processBack();
                                }
                                return true;
                            }
                            mActivityContext.onKeyUp(KeyEvent.KEYCODE_CAMERA, null);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            Log.v(TAG, "onTouch MotionEvent.ACTION_CANCEL");
                            break;
                        }

                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onClick(GLView v) {
        boolean handled = false;

        if (mActivityContext == null) {
            Log.v(TAG, "mActivityContext is null");
            return handled;
        }

        if (v == null) {
            Log.v(TAG, "v is null");
            return handled;
        }
        // Every click other than the shutter resynchronises dim states first, even when a later
        // guard rejects the click.
        if (v.getTag() != CommandIdMap.MENUID_SHUTTER) {
            mActivityContext.getMenuDimController().synchronizeDim();
        }

        if (mActivityContext.getEngine().isCapturing()) {
            Log.v(TAG, "return isCapturing..");
            return handled;
        }

        if (mActivityContext.getEngine().isPreviewStarted() == false) {
            Log.v(TAG, "return isStartPreview..");
            return handled;
        }

        // Blocks until the review update thread finishes, so the actions below do not overlap with
        // it.
        mActivityContext.waitForReviewUpdateThread();

        Log.v(TAG, "onClick : " + v.getTag());
        switch (v.getTag()) {

        case CommandIdMap.MENUID_QUICKMENU:
            if (mQuickMenu != null) {
                if (mQuickMenu.isOpen()) {
                    hideSideQuickMenuWithAnimation();
                } else {
                    ShowSideQuickMenuWithAnimation();
                }

                handled = true;
            }
            break;

        case CommandIdMap.MENUID_OCR_MODE:

            // Skipped while the black rectangle is visible. Before the command is built, back
            // processing repeats until capture is enabled again.
            if (mOCRModeButton != null
                    && (mActivityContext.getBlackRect() == null || mActivityContext.getBlackRect().getEffectiveVisibility() != View.VISIBLE)) {
                while (mActivityContext.isCaptureEnabled() == false) {
                    mActivityContext.processBack();
                }
                // Builds the same command as showModeMenu (id 1 with argument 2), but without the
                // talkback announcement or the dictionary popup handling.
                MenuCommand command = CommandBuilder.buildCommand(
                        1,
                        mActivityContext,
                        mActivityContext.getMenuRoot(),
                        mActivityContext.getMenuResourceDepot(),
                        2);
                if (command != null) {
                    command.execute();
                }
                LoggingUtils.insertFeatureLog(mActivityContext, 1, -1);
                handled = true;
            }
            break;

        case CommandIdMap.MENUID_HISTORY:
            if (mActivityContext != null) {
                LoggingUtils.insertFeatureLog(mActivityContext, 77, -1);
                mActivityContext.startHistoryActivty();
                handled = true;
            }
            break;

        case CommandIdMap.MENUID_IMAGEVIEWER:
            // Only capture mode 3 starts the post view, switching to mode 2 first. In any other
            // mode the click does nothing yet still counts as handled.
            if (mActivityContext.getCameraSettings().getCaptureMode() == 3) {
                mActivityContext.getCameraSettings().setCaptureMode(2);
                mActivityContext.startPostViewActivity(2);
            }
            handled = true;
            break;

        case CommandIdMap.MENUID_CAPTURE_MODE:
        case CommandIdMap.MENUID_CAPTURE_DONE:
            Log.v("CameraBaseMenu", "onClick MENUID_CAPTURE_MODE getCaptureMode(): " +
                    mActivityContext.getCameraSettings().getCaptureMode());
            // Modes 1 and 2 swap with each other and change the button drawable: doc_01 pairs with
            // mode 2 and doc_02 with mode 1. In mode 3 the post view starts in mode 1 when exactly
            // one file was captured and in mode 2 otherwise; one file gives mode 1, four files
            // give mode 2. With only multi-capture mode, only mode 3 acts.
            if (Feature.IS_ONLY_MULTICAPTURE_MODE) {
                if (mActivityContext.getCameraSettings().getCaptureMode() == 3) {
                    mActivityContext.getCameraSettings().setCaptureMode(2);
                    mActivityContext.startPostViewActivity(2);
                }
            } else if (mActivityContext.getCameraSettings().getCaptureMode() == 1) {
                mActivityContext.getCameraSettings().setCaptureMode(2);
                mMultiCaptureButton.setButtonResources(R.drawable.camera_main_btn_02_doc_01, 0, 0, 0);
            } else if (mActivityContext.getCameraSettings().getCaptureMode() == 2) {
                mActivityContext.getCameraSettings().setCaptureMode(1);
                mMultiCaptureButton.setButtonResources(R.drawable.camera_main_btn_02_doc_02, 0, 0, 0);
            } else if (mActivityContext.getCameraSettings().getCaptureMode() == 3) {
                if (mActivityContext.getCaptureFilePathList().size() == 1) {
                    mActivityContext.getCameraSettings().setCaptureMode(1);
                    mActivityContext.startPostViewActivity(1);
                } else {
                    mActivityContext.getCameraSettings().setCaptureMode(2);
                    mActivityContext.startPostViewActivity(2);
                }
            }

            handled = true;
            break;

        case CommandIdMap.PAGE_NAVIGATOR_LEFT:

            // Ignored when the left page is already selected. If menu 1 in the depot is already
            // active, the click is logged but not handled.
            if (mPageNavigator.getCurrentSelectPage() != CommandIdMap.PAGE_NAVIGATOR_LEFT) {

                MenuBase mode_menu = mActivityContext.getMenuResourceDepot().mMenus
                        .get(1);

                if (mode_menu != null && mode_menu.isActive() == true) {
                    Log.v(TAG, "already show mode list");
                } else {
                    showModeMenu();
                    mPageNavigator.selectPage(CommandIdMap.PAGE_NAVIGATOR_LEFT);
                    handled = true;
                }

            }

            break;

        case CommandIdMap.PAGE_NAVIGATOR_RIGHT:

            // When menu 1 is active, a back step closes it and the right page is selected. The
            // click counts as handled whenever the right page was not selected, even if nothing
            // closed.
            if (mPageNavigator.getCurrentSelectPage() != CommandIdMap.PAGE_NAVIGATOR_RIGHT) {

                MenuBase mode_menu = mActivityContext.getMenuResourceDepot().mMenus
                        .get(1);

                if (mode_menu != null && mode_menu.isActive() == true) {
                    mActivityContext.processBack();
                    mPageNavigator.selectPage(CommandIdMap.PAGE_NAVIGATOR_RIGHT);

                }

                handled = true;
            }
        }

        return handled;
    }

    /**
     * Brings the buttons and capture mode in line at start. With only multi-capture mode, the mode
     * is forced to 2 and history and navigator are shown. Mode 1 is kept with the doc_02 drawable,
     * and any other mode, including 3, becomes 2 with the doc_01 drawable. Every branch hides the
     * thumbnail and shows the mode button.
     */
    public void initCaptureMode() {

        if (Feature.IS_ONLY_MULTICAPTURE_MODE) {
            mActivityContext.getCameraSettings().setCaptureMode(2);
            showHistoryButton();
            showPageNavigator();
            hideThumbnailButton();
            showOCRModeButton();

        } else if (mActivityContext.getCameraSettings().getCaptureMode() == 1) {
            mMultiCaptureButton.setButtonResources(R.drawable.camera_main_btn_02_doc_02, 0, 0, 0);
            hideThumbnailButton();
            showOCRModeButton();

        } else {
            mActivityContext.getCameraSettings().setCaptureMode(2);
            mMultiCaptureButton.setButtonResources(R.drawable.camera_main_btn_02_doc_01, 0, 0, 0);
            hideThumbnailButton();
            showOCRModeButton();
        }

    }

    /**
     * Inverse of the normal layout: history, navigator and mode button are hidden, while the
     * thumbnail, its label and the counter appear.
     */
    public void setMultiCaptureMode() {

        hideHistoryButton();
        hidePageNavigators();
        showThumbnailButton();
        hideOCRModeButton();
    }

    /**
     * Same guards as onClick plus the given view's visibility and dim state; true means the caller
     * may proceed. When it returns true, the review update thread has already been waited for. v
     * must not be null.
     */
    public boolean checkStartAvailable(GLView v) {
        boolean handled = false;

        if (v.getEffectiveVisibility() == View.INVISIBLE || v.isDim()) {
            return handled;
        }

        if (mActivityContext.getEngine().isCapturing()) {
            Log.v(TAG, "return isCapturing..");
            return handled;
        }

        if (mActivityContext.getEngine().isPreviewStarted() == false) {
            Log.v(TAG, "return isStartPreview..");
            return handled;
        }

        mActivityContext.waitForReviewUpdateThread();
        handled = true;

        return handled;
    }

    /**
     * Opens the mode menu through command 1 unless the black rectangle is visible. In dictionary
     * mode an open language setting popup is hidden first, so it does not stay over the mode list.
     */
    public void showModeMenu() {

        Log.d(TAG, "showModeMenu");

        if (mActivityContext.getBlackRect() == null || mActivityContext.getBlackRect().getEffectiveVisibility() != View.VISIBLE) {
            if (mActivityContext != null && mActivityContext.getCameraSettings() != null
                    && mActivityContext.getCameraSettings().getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY
                    && isDICLangSettingShowing()) {
                hideDICLangSetting();
                Log.v(TAG, "showModeMenu() : hide dictionary language setting popup");
            }
            MenuCommand command = CommandBuilder.buildCommand(
                    1,
                    mActivityContext,
                    mActivityContext.getMenuRoot(),
                    mActivityContext.getMenuResourceDepot(),
                    2);
            if (command != null) {

                // The announcement thread sleeps 700 ms while the command executes at once on this
                // thread, so the speech follows the menu opening; an interrupt skips the speech.
                if ((GLContext.isScreenReaderActive() && GLContext.isTalkBackServiceActive())) {
                    // Announce the mode list after a short delay
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(700);
                                mActivityContext.getGLContext().getTts()
                                        .speak(mActivityContext.getString(R.string.mode_text_abb), 0, null);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                command.execute();
            }
        }
    }

    /**
     * Acts only on an open menu. The button title switches to the open wording and the close
     * rotation plays, starting from where the open rotation left the button.
     */
    public void hideSideQuickMenuWithAnimation() {

        if (mQuickMenu == null) {
            return;
        }

        if (mQuickMenu.isOpen() == true) {

            mQuickMenu.startCloseSettingAnimation();

            if (mQuickMenuButton != null) {
                mQuickMenuButton.setTitle(mActivityContext.getString(R.string.open).concat(" ")
                        .concat(mActivityContext.getString(R.string.quick_settings)));
                mQuickMenuButton.setAnimation(quickMenuButtonCloseAnimation);
                mQuickMenuButton.startAnimation();
            }
        }
    }

    /**
     * Hides the menu whatever its open state, together with the toggle button when one exists;
     * mQuickMenu must have been created by init.
     */
    public void hideSideQuickMenu() {
        if (mActivityContext != null) {
            mQuickMenu.setVisibility(View.INVISIBLE);

            if (mQuickMenuButton != null) {
                mQuickMenuButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Mirror of hideSideQuickMenuWithAnimation: acts only on a closed menu, with the close wording
     * and the open rotation.
     */
    public void ShowSideQuickMenuWithAnimation() {

        if (mQuickMenu == null) {
            return;
        }

        if (mQuickMenu.isOpen() == false) {

            mQuickMenu.startOpenSettingAnimation();

            if (mQuickMenuButton != null) {
                mQuickMenuButton.setTitle(mActivityContext.getString(R.string.close).concat(" ")
                        .concat(mActivityContext.getString(R.string.quick_settings)));
                mQuickMenuButton.setAnimation(quickMenuButtonOpenAnimation);
                mQuickMenuButton.startAnimation();
            }
        }
    }

    /**
     * Restores visibility after hideSideQuickMenu: the menu itself only if it is open, the toggle
     * button always.
     */
    public void showSideQuickMenu() {

        if (mActivityContext != null) {

            if (mQuickMenu.isOpen()) {
                mQuickMenu.setVisibility(View.VISIBLE);
            }

            if (mQuickMenuButton != null) {
                mQuickMenuButton.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setShutterButtonDimmed(boolean dim) {
        mShutterButton.setDim(dim);
    }

    public boolean isShutterButtonDimmed() {
        return mShutterButton.isDim();
    }

    public boolean isBaseMenuItemsVisible() {
        return mBaseMenuItemsVisibility;
    }

    /**
     * Sets the flag and starts the animation on the whole menu group, then makes the items visible
     * through showBaseMenu.
     */
    public void showBaseMenuWithAnimation(Animation shootingModeAnimation) {
        mBaseMenuItemsVisibility = true;
        getMenuViewGroup().setAnimation(shootingModeAnimation);
        getMenuViewGroup().startAnimation();
        showBaseMenu();
    }

    /**
     * Items are hidden from the animation's start callback rather than right away. The guard flag
     * is reset just before starting, so each call hides once even though the listener stays
     * attached to the passed animation object.
     */
    public void hideBaseMenuWithAnimation(Animation backgroundAnimIn) {
        mBaseMenuItemsVisibility = false;
        getMenuViewGroup().setAnimation(backgroundAnimIn);
        backgroundAnimIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (mIsCalledHideBaseMenuByOnAnimationStart) {
                    return;
                }
                mIsCalledHideBaseMenuByOnAnimationStart = true;
                hideBaseMenu();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mIsCalledHideBaseMenuByOnAnimationStart = false;
        getMenuViewGroup().startAnimation();
    }

    /**
     * Shows the items for the current shooting mode after three null guards. The shutter is shown
     * only outside QR and dictionary modes, and focused only when touch exploration is off.
     * History and navigator are shown first, then hidden again in document mode when only
     * multi-capture is supported and capture mode is 3. Thumbnail items are left as they are.
     */
    public void showBaseMenu() {

        Log.v(TAG, "showBaseMenu");

        if (mActivityContext == null) {
            Log.e(TAG, "showBaseMenu:context is null");
            return;
        }

        if (mActivityContext.getCameraSettings() == null) {
            Log.e(TAG, "showBaseMenu:CameraSettings is null");
            return;
        }

        if (mQuickMenu == null) {
            Log.e(TAG, "showBaseMenu:QuickMenu is null");
            return;
        }

        mBaseMenuItemsVisibility = true;

        showSideQuickMenu();

        if (mActivityContext.getCameraSettings().getShootingMode() != CameraSettings.SHOOTINGMODE_QRCODE
                && mActivityContext.getCameraSettings().getShootingMode() != CameraSettings.SHOOTINGMODE_DICTIONARY) {
            if (mShutterButton != null) {
                mShutterButton.setVisibility(View.VISIBLE);

                if (mActivityContext.getGLContext() != null && !mActivityContext.getGLContext().isTouchExplorationEnabled()) {
                    mShutterButton.requestFocus();
                }
            }
        }

        if (mOCRModeButton != null) {
            mOCRModeButton.setVisibility(View.VISIBLE);
        }

        showHistoryButton();
        showPageNavigator();

        switch (mActivityContext.getCameraSettings().getShootingMode()) {
        // Document mode falls through into the shared break after its own handling.
        case CameraSettings.SHOOTINGMODE_DOC:
            if (Feature.IS_ONLY_MULTICAPTURE_MODE) {
                if (mActivityContext.getCameraSettings().getCaptureMode() == 3) {
                    hideHistoryButton();
                    hidePageNavigators();
                }
            } else {
                showMultiCaputreButton();
            }
        case CameraSettings.SHOOTINGMODE_TEXT:
        case CameraSettings.SHOOTINGMODE_QRCODE:
        case CameraSettings.SHOOTINGMODE_COLORPATTERN:
        case CameraSettings.SHOOTINGMODE_DICTIONARY:
            break;
        default:
            Log.v(TAG, "showBaseMenu : invalid shooting mode(" + mActivityContext.getCameraSettings().getShootingMode()
                    + ")");
            break;
        }

        mActivityContext.setOCRShootingModeManager();
    }

    /**
     * Applies a shooting-mode change. It hides the dictionary word list when the previous mode was
     * dictionary, lays out the shutter and quick menu again, and retitles the right navigator page
     * with the new mode name. It then switches the preview overlays per mode. Unlike showBaseMenu,
     * it leaves the navigator's visibility alone.
     */
    public void changeNShowBaseMenu() {

        Log.v(TAG, "changeNShowBaseMenu");

        if (mActivityContext == null) {
            Log.e(TAG, "changeNShowBaseMenu:context is null");
            return;
        }

        if (mActivityContext.getCameraSettings() == null) {
            Log.e(TAG, "changeNShowBaseMenu:CameraSettings is null");
            return;
        }

        if (mOCRModeButton != null) {
            mOCRModeButton.setVisibility(View.VISIBLE);
        }

        switch (mActivityContext.getCameraSettings().getPreShootingmode()) {
        case CameraSettings.SHOOTINGMODE_DICTIONARY:
            hideDICWordsList();
            break;

        default:
            break;
        }

        int shootingMode = mActivityContext.getCameraSettings().getShootingMode();
        updateShutterLayout(shootingMode);
        updateSideQuickMenuLayout(shootingMode);
        showHistoryButton();

        if (mPageNavigator != null) {
            mPageNavigator
                    .setTitle(CommandIdMap.PAGE_NAVIGATOR_RIGHT,
                            mActivityContext.getCameraSettings().getShootingModeResourceString());
        }

        switch (shootingMode) {
        case CameraSettings.SHOOTINGMODE_DOC:
            if (Feature.IS_ONLY_MULTICAPTURE_MODE) {
                if (mActivityContext.getCameraSettings().getCaptureMode() == 3) {
                    hideHistoryButton();
                }
            } else {
                showMultiCaputreButton();
            }
            mActivityContext.showPerspectiveView();
            mActivityContext.hideQRCodeFrame();
            mActivityContext.hideDICWordsFrame();
            break;

        case CameraSettings.SHOOTINGMODE_TEXT:
            mActivityContext.hideQRCodeFrame();
            mActivityContext.hideDICWordsFrame();
            mActivityContext.hidePerspectiveView();
            break;

        case CameraSettings.SHOOTINGMODE_QRCODE:
            mActivityContext.hidePerspectiveView();
            mActivityContext.hideDICWordsFrame();
            mActivityContext.showQRCodeFrame();
            break;

        case CameraSettings.SHOOTINGMODE_COLORPATTERN:
            mActivityContext.hideQRCodeFrame();
            mActivityContext.hideDICWordsFrame();
            mActivityContext.hidePerspectiveView();
            break;

        // Starts an asynchronous check whose result arrives in onDICSupportedLangChecked; the
        // words frame is shown right away without waiting for it.
        case CameraSettings.SHOOTINGMODE_DICTIONARY:
            checkDICDownloadedDictionaryAsync();
            mActivityContext.hideQRCodeFrame();
            mActivityContext.hidePerspectiveView();
            mActivityContext.showDICWordsFrame();
            mActivityContext.onCheckStateShownDBType();
            break;

        default:
            Log.v(TAG, "changeNShowBaseMenu : invalid shooting mode("
                    + mActivityContext.getCameraSettings().getShootingMode() + ")");
            break;
        }

        mActivityContext.setOCRShootingModeManager();
    }

    /**
     * Hides the shutter, quick menu, thumbnail items, mode and history buttons and the three
     * preview overlays; the page navigator and the multi-capture button keep their visibility.
     */
    public void hideBaseMenu() {

        Log.v(TAG, "hideBaseMenu");

        if (mActivityContext == null) {
            Log.e(TAG, "hideBaseMenu:context is null");
            return;
        }

        mBaseMenuItemsVisibility = false;

        hideSideQuickMenu();

        if (mShutterButton != null) {
            mShutterButton.setVisibility(View.INVISIBLE);
        }
        if (mThumbnailButton != null) {
            mThumbnailButton.setVisibility(View.INVISIBLE);
        }
        if (mThumbNailButtonText != null) {
            mThumbNailButtonText.setVisibility(View.INVISIBLE);
        }
        if (mCaptureNumberText != null) {
            mCaptureNumberText.setVisibility(View.INVISIBLE);
        }
        if (mOCRModeButton != null) {
            mOCRModeButton.setVisibility(View.INVISIBLE);
        }
        hideHistoryButton();

        mActivityContext.hidePerspectiveView();
        mActivityContext.hideQRCodeFrame();
        mActivityContext.hideDICWordsFrame();
    }

    /**
     * Same as hideBaseMenu, but keeps the shutter visible and also hides the page navigator.
     */
    public void hideBaseMenuIgnoreSutterButton() {

        Log.v(TAG, "hideBaseMenuIgnoreSutterButton");

        if (mActivityContext == null) {
            Log.e(TAG, "hideBaseMenuIgnoreSutterButton:context is null");
            return;
        }

        mBaseMenuItemsVisibility = false;

        hideSideQuickMenu();

        if (mThumbnailButton != null) {
            mThumbnailButton.setVisibility(View.INVISIBLE);
        }
        if (mThumbNailButtonText != null) {
            mThumbNailButtonText.setVisibility(View.INVISIBLE);
        }
        if (mCaptureNumberText != null) {
            mCaptureNumberText.setVisibility(View.INVISIBLE);
        }
        if (mOCRModeButton != null) {
            mOCRModeButton.setVisibility(View.INVISIBLE);
        }
        hideHistoryButton();
        hidePageNavigators();
        mActivityContext.hidePerspectiveView();
        mActivityContext.hideQRCodeFrame();
        mActivityContext.hideDICWordsFrame();
    }

    public void hideBaseMenu(int shootingMode) {
        mBaseMenuItemsVisibility = false;
        hideBaseMenu();
    }

    public void showShutterButton() {
        if (mActivityContext != null) {
            mShutterButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideShutterButton() {
        mShutterButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves the shutter's dim state, unpresses and dims it while keeping it visible, and shows the
     * wheel reset to zero; endShutterProgressWheel reverses this.
     */
    public void startShutterProgressWheel() {
        Log.v(TAG, "startShutterProgressWheel()");
        if (mShutterButton != null) {
            mShutterButton.setPressed(false);
            mDimState = mShutterButton.isDim();
            mShutterButton.setDim(true);
            mShutterButton.setVisibility(View.VISIBLE);
        }

        if (mShutterProgressWheel != null) {
            mShutterProgressWheel.setProgress(0);
            mShutterProgressWheel.setVisibility(View.VISIBLE);
        }
    }

    public void endShutterProgressWheel() {
        Log.v(TAG, "endShutterProgressWheel()");
        if (mShutterButton != null) {
            // Both alternatives lead to undimming. The only case left alone is a saved dimmed
            // state with the button already undimmed, so the shutter ends undimmed.
            if (mDimState == false || (mDimState == true && mShutterButton.isDim())) {
                mShutterButton.setDim(false);
            }
        } else {
            Log.e(TAG, "endShutterProgressWheel() : shutter button is null");
        }

        if (mShutterProgressWheel != null) {
            mShutterProgressWheel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the wheel's visibility as the progress state; requires the wheel created in init.
     */
    public boolean isShutterProgressing() {
        return mShutterProgressWheel.getVisibility() == View.VISIBLE;
    }

    public void setShutterProgress(int progress) {
        // For example, 50 percent gives 180 degrees, and 33 gives 118.8, truncated to 118.
        int arcprocess = (int) (progress * 3.6); // percent to degrees
        mShutterProgressWheel.setProgress(arcprocess);
    }

    public void showOCRModeButton() {

        if (mOCRModeButton != null) {
            mOCRModeButton.setVisibility(View.VISIBLE);
        }

    }

    public void hideOCRModeButton() {
        if (mOCRModeButton != null) {
            mOCRModeButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showMultiCaputreButton() {
        if (mActivityContext != null && mMultiCaptureButton != null) {
            mMultiCaptureButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideMultiCaptureButton() {
        if (mMultiCaptureButton != null) {
            mMultiCaptureButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Goes through setThumbnailButtonVisible, so it does nothing without an activity context;
     * hideThumbnailButton has no such check.
     */
    public void showThumbnailButton() {
        setThumbnailButtonVisible(true);
    }

    public void hideThumbnailButton() {
        mThumbnailButton.setVisibility(View.INVISIBLE);
        mThumbNailButtonText.setVisibility(View.INVISIBLE);
        mCaptureNumberText.setVisibility(View.INVISIBLE);
    }

    public void showHistoryButton() {
        if (mActivityContext != null && mHistoryButton != null) {
            mHistoryButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideHistoryButton() {
        if (mHistoryButton != null) {
            mHistoryButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the thumbnail button, its save label and the capture counter together; all three
     * must have been created by init.
     */
    public void setThumbnailButtonVisible(boolean visible) {

        if (mActivityContext == null) {
            Log.e("CameraBaseMenu", "mActivityContext is null, return");
            return;
        }

        if (visible) {
            mThumbnailButton.setVisibility(View.VISIBLE);
            mThumbNailButtonText.setVisibility(View.VISIBLE);
            mCaptureNumberText.setVisibility(View.VISIBLE);
        } else {
            mThumbnailButton.setVisibility(View.INVISIBLE);
            mThumbNailButtonText.setVisibility(View.INVISIBLE);
            mCaptureNumberText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unpresses and dims the shutter after saving its dim state, then spins the animation image.
     * The rotation pivots on the image centre in absolute coordinates, repeats without end (repeat
     * count -1) and takes 2000 ms per turn. It is reused until endShutterAnimation clears it.
     */
    public void startShutterAnimation() {
        mShutterButton.setPressed(false);
        mDimState = mShutterButton.isDim();
        mShutterButton.setDim(true);

        if (mRotateAnimation == null) {
            int pivotXType = Animation.ABSOLUTE;
            float pivotXValue = mShutterAnimationImage.getLeft() + mShutterAnimationImage.getWidth() / 2.0f;
            int pivotYType = Animation.ABSOLUTE;
            float pivotYValue = mShutterAnimationImage.getTop() + mShutterAnimationImage.getHeight() / 2.0f;

            mRotateAnimation = new RotateAnimation(0f, 360f, pivotXType, pivotXValue, pivotYType, pivotYValue);
            mRotateAnimation.initialize((int) mShutterAnimationImage.getWidth(),
                    (int) mShutterAnimationImage.getHeight(),
                    mActivityContext.getGLContext().getScreenWidth(),
                    mActivityContext.getGLContext().getScreenHeight());
            mRotateAnimation.setRepeatCount(-1);
            mRotateAnimation.setDuration(2000);
        }
        mShutterAnimationImage.setVisibility(View.VISIBLE);
        mShutterAnimationImage.setAnimation(mRotateAnimation);
        mShutterAnimationImage.startAnimation();
    }

    /**
     * Unlike endShutterProgressWheel, this undims the shutter only if it was not dimmed before the
     * animation started.
     */
    public void endShutterAnimation() {
        mRotateAnimation = null;
        mShutterAnimationImage.setVisibility(View.INVISIBLE);
        if (mDimState == false) {
            mShutterButton.setDim(false);
        }
    }

    public boolean isShutterAnimationShowing() {
        return mShutterAnimationImage.getVisibility() == View.VISIBLE;
    }

    /**
     * Resyncs dim states each time the menu is shown, then gives focus to an undimmed shutter when
     * touch exploration is off.
     */
    @Override
    protected void onShow() {
        mActivityContext.getMenuDimController().synchronizeDim();
        if (!mShutterButton.isDim() && mActivityContext.getGLContext() != null &&
                !mActivityContext.getGLContext().isTouchExplorationEnabled()) {
            mShutterButton.requestFocus();
        }
    }

    /**
     * Back on the base menu closes the activity.
     */
    @Override
    public void onBack() {
        mActivityContext.finish();
    }

    /**
     * Stops pending thumbnail updates and the review timeout and animation, and clears the
     * shutter's pressed state so it is not left pressed after resume.
     */
    @Override
    public void onPause() {
        mCameraEnterKeyReleased = false;
        if (mThumbnailButton != null) {
            mThumbnailButton.removeUpdateMessage();
        }

        if (mQuickView != null) {
            mQuickView.removeReviewTimeOutCallback();
            mQuickView.cancelAnimation();
        }

        mShutterButton.setPressed(false);
    }

    /**
     * Delegates to the thumbnail button's noImage.
     */
    public boolean isThumbnailButtonDisabled() {
        return mThumbnailButton.noImage();
    }

    public boolean isShutterPressed() {
        return mShutterButton.isPressed();
    }

    /**
     * True when menu 11 in the resource depot exists and is active.
     */
    public boolean isListMenuOpened() {
        boolean handled = false;
        if (mActivityContext != null) {
            MenuBase exposuremeterMenu = mActivityContext.getMenuResourceDepot().mMenus
                    .get(11);
            if (exposuremeterMenu != null && exposuremeterMenu.isActive() == true) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(GLView view, KeyEvent event) {
        boolean handled = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) &&
                view.getTag() == CommandIdMap.MENUID_SHUTTER) {

            if (mActivityContext != null) {
                mActivityContext.onKeyDown(KeyEvent.KEYCODE_CAMERA, null);
            }
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(GLView view, KeyEvent event) {
        boolean handled = false;
        if (view == null) {
            return handled;
        }
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) &&
                view.getTag() == CommandIdMap.MENUID_SHUTTER) {
            if (mActivityContext != null) {
                if (mShutterButton.isDim()) {
                    return handled;
                }
                mActivityContext.hideZoomMenu();
            }

            if (mActivityContext != null) {
                mActivityContext.onKeyUp(KeyEvent.KEYCODE_CAMERA, null);
            }
            handled = true;
        }

        return handled;
    }

    @Override
    public void onCameraSettingsChanged(int menuType, int option) {
        switch (menuType) {
        default:
            break;
        }
    }

    /**
     * The shutter is hidden in dictionary and QR modes. In document, text and colour-pattern modes
     * it is shown, and focused when touch exploration is off; other values leave it as is. Every
     * call then goes through setShutterDimmedByRestriction.
     */
    public void updateShutterLayout(int shootingMode) {

        switch (shootingMode) {
        case CameraSettings.SHOOTINGMODE_DICTIONARY:
        case CameraSettings.SHOOTINGMODE_QRCODE:
            if (mShutterButton != null) {
                mShutterButton.setVisibility(View.INVISIBLE);
            }
            break;

        case CameraSettings.SHOOTINGMODE_DOC:
        case CameraSettings.SHOOTINGMODE_TEXT:
        case CameraSettings.SHOOTINGMODE_COLORPATTERN:
            if (mShutterButton != null) {
                mShutterButton.setVisibility(View.VISIBLE);
                if (mActivityContext.getGLContext() != null &&
                        !mActivityContext.getGLContext().isTouchExplorationEnabled()) {
                    mShutterButton.requestFocus();
                }
            }
            break;

        default:
            break;
        }

        setShutterDimmedByRestriction();
    }

    /**
     * With a toggleable quick menu, only the load-image item's dim state changes per mode. With a
     * fixed menu the items are rebuilt: document, text and QR get more settings, flash and load
     * image; colour pattern drops load image; dictionary swaps it for the dictionary language
     * setting. Other modes leave the menu unchanged.
     */
    public void updateSideQuickMenuLayout(int shootingMode) {

        switch (shootingMode) {
        case CameraSettings.SHOOTINGMODE_DOC:
        case CameraSettings.SHOOTINGMODE_TEXT:
        case CameraSettings.SHOOTINGMODE_QRCODE:
            if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
                mQuickMenu.setLoadImageDimmed(false);
            } else {
                mQuickMenu.clearSideQuickSetting();
                mQuickMenu.updateSideQuickSetting(CommandIdMap.MENUID_MORE_SETTING, CommandIdMap.MENUID_FLASHMODE,
                        CommandIdMap.MENUID_LOAD_IMAGE);
            }

            break;

        case CameraSettings.SHOOTINGMODE_COLORPATTERN:
            if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
                mQuickMenu.setLoadImageDimmed(true);
            } else {
                mQuickMenu.clearSideQuickSetting();
                mQuickMenu.updateSideQuickSetting(CommandIdMap.MENUID_MORE_SETTING, CommandIdMap.MENUID_FLASHMODE);
            }

            break;

        case CameraSettings.SHOOTINGMODE_DICTIONARY:
            if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
                mQuickMenu.setLoadImageDimmed(true);
            } else {
                mQuickMenu.clearSideQuickSetting();
                mQuickMenu.updateSideQuickSetting(CommandIdMap.MENUID_MORE_SETTING, CommandIdMap.MENUID_FLASHMODE,
                        CommandIdMap.MENUID_DIC_LANG_SETTING);
            }

            break;

        default:
            break;
        }

    }

    /**
     * Undims the shutter and clears the flag only when the flag is set and the shutter is dimmed,
     * then lays out the shutter again.
     */
    public void setShutterDimmedByRestriction() {
        mActivityContext.getCameraSettings().getShootingMode();
        if (mIsShutterDimmedByRestriction && isShutterButtonDimmed()) {
            setShutterButtonDimmed(false);
            mIsShutterDimmedByRestriction = false;
        }

        if (mShutterButton != null) {
            mShutterButton.updateLayout(true);
        }
    }

    /**
     * Reports the shutter's dim state.
     */
    public boolean getSuttherState() {
        return mShutterButton.isDim();
    }

    public void setCameraEnterKeyState(boolean CameraHardKey) {
        mCameraEnterKeyReleased = CameraHardKey;
    }

    public boolean getCameraEnterKeyState() {
        return mCameraEnterKeyReleased;
    }

    /**
     * Gives focus to the shutter only when touch exploration is off, like the other focus requests
     * in this class.
     */
    public void setCameraBaseMenuRequestFocus() {
        if (mShutterButton != null && mActivityContext.getGLContext() != null &&
                !mActivityContext.getGLContext().isTouchExplorationEnabled()) {
            mShutterButton.requestFocus();
        }
    }

    /**
     * True when menu 18 in the resource depot exists and is active.
     */
    public boolean isCameraZoomrMenuOpened() {
        boolean handled = false;
        if (mActivityContext != null) {
            MenuBase menu = mActivityContext.getMenuResourceDepot().mMenus
                    .get(18);
            if (menu != null && menu.isActive() == true) {
                handled = true;
            }
        }
        return handled;
    }

    public boolean isReviewShowing() {
        return mReviewShowing;
    }

    /**
     * Lets callers mark the review as shown or hidden without touching the view.
     */
    public void setReviewShowing(boolean show) {
        mReviewShowing = show;
    }

    /**
     * Hides at once without animation and cancels the timeout; the showing flag stays unchanged
     * when no review view exists.
     */
    public void hideReview() {
        if (mQuickView != null) {
            mReviewShowing = false;
            mQuickView.removeReviewTimeOutCallback();
            mQuickView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skipped while the shutter is held. The review view is created once, hidden and added to the
     * popup root, then refilled with each new bitmap and animated in.
     */
    public void showReview(Bitmap data, int orientation) {
        Log.d(TAG, "showReview");

        if (isShutterPressed()) {
            return;
        }

        if (mQuickView == null) {
            mQuickView = new QuickView(mActivityContext);

            mQuickView.setDeleteListener(new QuickView.DeleteListener() {

                @Override
                public void onDeleteClicked() {
                    LoggingUtils.insertFeatureLog(mActivityContext, 7202, -1);
                    if (mReviewShowing) {
                        hideReviewAnimation();
                        if (mActivityContext != null) {
                            if (mActivityContext.getEngine() != null) {
                                mActivityContext.getEngine().clearCaptureImageData();
                            }

                            mActivityContext.removeLastCaptureFilePathList();
                        }
                    }
                }
            });

            mQuickView.setVisibility(View.INVISIBLE);
            mActivityContext.getPopupMenuRoot().addView(mQuickView);
        }

        mQuickView.updateReview(data, orientation);

        mQuickView.startReviewAnimation();

        mReviewShowing = true;
    }

    /**
     * Fades the review out over the shared hide duration. The flag clears as soon as the fade
     * starts, while the view is hidden and the capture progress timer removed only when it ends.
     * Without a showing review the animation is built but never started.
     */
    public void hideReviewAnimation() {

        Log.d(TAG, "hideReviewAnimation");

        if (mQuickView != null) {
            mQuickView.removeReviewTimeOutCallback();
        }

        Animation anim = AnimationUtil.getAlphaOffAnimation(REVIEW_HIDE_ANIMATION_DURATION, new SineEaseOut());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mQuickView.setVisibility(View.INVISIBLE);
                mActivityContext.hideCaptureProgressTimer();
            }
        });

        if (mQuickView != null && mReviewShowing) {
            mQuickView.setAnimation(anim);
            mQuickView.startAnimation();
            mReviewShowing = false;
        }
    }

    public boolean isDICWordsListShowing() {
        return mDICWordsListShowing;
    }

    /**
     * Resets the recognition manager's word list whenever that manager exists, then hides and
     * empties the view only if it is showing.
     */
    public void hideDICWordsList() {
        if (DICRecogManager.isRecogMgrExist()) {
            DICRecogManager.getInstance(mActivityContext).resetWordsList();
        }

        if (mDICWordsListShowing && mDICWordsListView != null) {
            mDICWordsListShowing = false;
            mDICWordsListView.setVisibility(View.INVISIBLE);
            mDICWordsListView.resetWordsList();
        }
    }

    /**
     * Hit test that returns false while the list is not showing.
     */
    public boolean containsInDICWordsListView(float x, float y) {
        boolean rst = false;

        if (mDICWordsListShowing && mDICWordsListView != null) {
            rst = mDICWordsListView.containsInDICWordsList(x, y);
        }

        return rst;
    }

    /**
     * Skipped while the shutter is held. The first call after hiding creates the view if needed,
     * fills it for the orientation and animates it in; calls while it is already showing only
     * append the new words.
     */
    public void showDICWordsList(int orientation, ArrayList<String> searchedList) {
        Log.d(TAG, "showDICWordsList()");

        if (isShutterPressed()) {
            return;
        }

        if (mDICWordsListShowing == false) {
            // initiate for dic word list view
            if (mDICWordsListView == null) {
                mDICWordsListView = new DICWordsListView(mActivityContext);

                mDICWordsListView.setDICButtonListener(new DICWordsListView.DICButtonListener() {
                    @Override
                    public void onDICButtonClicked(String word) {
                        showDictionary(word);
                    }
                });

                mDICWordsListView.setVisibility(View.INVISIBLE);
                mActivityContext.getPopupMenuRoot().addView(mDICWordsListView);
            }

            mDICWordsListView.updateListView(orientation, searchedList);
            mDICWordsListView.startListViewAnimation();
            mDICWordsListShowing = true;
        } else {
            if (mDICWordsListView != null) {
                mDICWordsListView.addList(searchedList);
            }
        }
    }

    /**
     * Appends to an existing view regardless of the showing flag; without a view the words are
     * dropped.
     */
    public void updateDICWordsList(int orientation, ArrayList<String> searchedList) {
        Log.d(TAG, "updateDICWordsList()");
        if (mDICWordsListView != null) {
            mDICWordsListView.addList(searchedList);
        }
    }

    /**
     * Same fade pattern as hideReviewAnimation: the flag clears when the fade starts and the view
     * is hidden when it ends.
     */
    public void hideDICWordsListAnimation() {

        Log.d(TAG, "hideDICWordsListAnimation");

        Animation anim = AnimationUtil.getAlphaOffAnimation(REVIEW_HIDE_ANIMATION_DURATION, new SineEaseOut());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mDICWordsListView.setVisibility(View.INVISIBLE);
            }
        });

        if (mDICWordsListView != null && mDICWordsListShowing) {
            mDICWordsListView.setAnimation(anim);
            mDICWordsListView.startAnimation();
            mDICWordsListShowing = false;
        }
    }

    /**
     * Called from the word list buttons: records the word in history with the current database
     * type, logs it and opens the dictionary. Without a recognition manager only an error is
     * logged.
     */
    private void showDictionary(String word) {

        if (DICRecogManager.isRecogMgrExist()) {
            DICRecogManager dicHandler = DICRecogManager.getInstance(mActivityContext);

            if (dicHandler != null) {
                DictionaryUtils.insertHistory(mActivityContext, word, dicHandler.getDicDBType());
                LoggingUtils.insertFeatureLog(mActivityContext, 7215, -1);
                dicHandler.showDictionary(word);
            } else {
                Log.e(TAG, "showDictionary:DICRecogManager is not exist");
            }
        } else {
            Log.e(TAG, "showDictionary:DICRecogManager is not exist");
        }
    }

    public boolean isDICLangSettingShowing() {
        return mDICLangSettingShowing;
    }

    /**
     * Resets the recognition manager's word list, hides the popup and its language lists if
     * showing, and shows the words frame again even when the popup was not showing.
     */
    public void hideDICLangSetting() {
        if (DICRecogManager.isRecogMgrExist()) {
            DICRecogManager.getInstance(mActivityContext).resetWordsList();
        }

        if (mDICLangSettingShowing && mDICLanguageSettingView != null) {
            mDICLanguageSettingView.hideAllLangListMenu();
            mDICLangSettingShowing = false;
            mDICLanguageSettingView.setVisibility(View.INVISIBLE);
        }

        mActivityContext.showDICWordsFrame();
    }

    /**
     * Hit test that returns false while the language setting popup is not showing.
     */
    public boolean containsInDICLangSettingView(float x, float y) {
        boolean rst = false;

        if (mDICLangSettingShowing && mDICLanguageSettingView != null) {
            rst = mDICLanguageSettingView.containsInDICLangSettingView(x, y);
        }

        return rst;
    }

    @Override
    public void onDICSupportedLangChecked(boolean success, boolean noDictionary) {
        Log.v(TAG, "onDICSupportedLangChecked:" + success);

        if (mActivityContext != null && mActivityContext.getCameraSettings() != null) {
            // need to check shooting mode again because of
            // dic support checking is performed asynchronously
            if (mActivityContext.getCameraSettings().getShootingMode() == CameraSettings.SHOOTINGMODE_DICTIONARY) {
                if (noDictionary) {
                    if (mActivityContext.isCameraDialogVisible(CameraDialog.DIC_NO_DICTIONARY_DLG) == false) {
                        mActivityContext.showCameraDialog(CameraDialog.DIC_NO_DICTIONARY_DLG);
                    }
                } else {
                    mActivityContext.onCheckStateShownDBType();
                }
            }
        } else {
            Log.e(TAG, "onDICSupportedLangChecked:invalid state");
        }
    }

    /**
     * Passes this class as the listener, so the broadcast result comes back to
     * onDICSupportedLangChecked.
     */
    public void checkDICDownloadedDictionaryAsync() {
        DictionaryManager dicMgr = DictionaryManager.getInstance(mActivityContext, null);
        if (dicMgr != null) {
            dicMgr.sendBroadcastForCheckSupportDictionary(this);
        } else {
            Log.e(TAG, "checkDICDownloadedDictionaryAsync:DictionaryManager is not exist");
        }
    }

    /**
     * Returns true only for language setting state 0 with both languages non-negative. The first
     * show creates the view, fills it, animates it in, starts the activity's hide timeout and
     * hides the word list. Later calls while it is showing only change the language pair. Both
     * paths then hide the words frame and save the shown database type. States 1 and others log
     * errors; negative languages, a held shutter or no recognition manager return false.
     */
    public boolean showDICLangSetting() {
        boolean bRet = false;

        Log.d(TAG, "showDICLangSetting");

        if (isShutterPressed()) {
            return bRet;
        }

        if (DICRecogManager.isRecogMgrExist()) {
            DICRecogManager dicHandler = DICRecogManager.getInstance(mActivityContext);
            if (dicHandler.getDICLanguageSettingState() == 0) {
                int srcLang = dicHandler.getDicSrcLang();
                int dstLang = dicHandler.getDicDstLang();

                if (srcLang >= 0 && dstLang >= 0) {
                    if (mDICLangSettingShowing == false) {
                        // inititate for dictionary language setting popup
                        if (mDICLanguageSettingView == null) {
                            mDICLanguageSettingView = new DICLanguageSettingView(mActivityContext);
                            mDICLanguageSettingView
                                    .setDICLanguageChangeListener(new DICLanguageSettingView.DICLanguageChangeListener() {
                                        @Override
                                        public void onDICLanguageChaned(int srcLang, int targetLang) {
                                            Log.d(TAG, "DIC Language is changed(" + srcLang + ", " + targetLang + ")");
                                        }
                                    });
                            mDICLanguageSettingView.setVisibility(View.INVISIBLE);
                            mActivityContext.getPopupMenuRoot().addView(mDICLanguageSettingView);
                        }
                        mDICLanguageSettingView.updateListView(srcLang, dstLang);
                        mDICLanguageSettingView.startListViewAnimation();

                        if (mActivityContext != null) {
                            mActivityContext.onHideDicLanguageSettingAfterTimeOut();
                        }

                        mDICLangSettingShowing = true;
                        hideDICWordsList();
                    } else {
                        if (mDICLanguageSettingView != null) {
                            mDICLanguageSettingView.changeDictionary(srcLang, dstLang);
                        } else {
                            Log.e(TAG, "showDICLangSetting():language setting view is null");
                        }
                    }
                    mActivityContext.hideDICWordsFrame();
                    if (DICRecogManager.isRecogMgrExist()) {
                        DICRecogManager.getInstance(mActivityContext).savePrefShownDBType();
                    }
                    bRet = true;
                }
            } else if (dicHandler.getDICLanguageSettingState() == 1) {
                Log.e(TAG, "showDICLangSetting:Dictionary is empty");
            } else {
                Log.e(TAG, "showDICLangSetting:Dictionary language is invalid");
            }
        }

        return bRet;
    }

    /**
     * Changes the pair only if the popup was created; it does not show the popup.
     */
    public void updateDICLangSetting(int srcLang, int targetLang) {
        if (mDICLanguageSettingView != null) {
            mDICLanguageSettingView.changeDictionary(srcLang, targetLang);
        }
    }

    /**
     * Builds the pair so that each animation starts at the angle where the other ends, and
     * fill-after keeps that angle. Starting closed, open turns 0 to -180 and close turns -180 back
     * to 0. Starting open, close turns 0 to 180 and open turns 180 back to 0.
     */
    public void makeQuickMenuButtonAnimation() {

        if (mQuickMenuButton != null) {

            if (mQuickMenu.isOpen()) {
                quickMenuButtonCloseAnimation = AnimationUtil
                        .getRotateAnimation(0, 180, mQuickMenuButton,
                                new SineEaseOut(), SIDE_QUICKMENU_BUTTON_ANIMATION_DURATION, 0);
                quickMenuButtonCloseAnimation.setFillAfter(true);

                quickMenuButtonOpenAnimation = AnimationUtil
                        .getRotateAnimation(180, 0, mQuickMenuButton,
                                new SineEaseOut(), SIDE_QUICKMENU_BUTTON_ANIMATION_DURATION, 0);
                quickMenuButtonOpenAnimation.setFillAfter(true);
            } else {
                quickMenuButtonCloseAnimation = AnimationUtil.getRotateAnimation(-180, 0,
                        mQuickMenuButton, new SineEaseOut(),
                        SIDE_QUICKMENU_BUTTON_ANIMATION_DURATION, 0);
                quickMenuButtonCloseAnimation.setFillAfter(true);

                quickMenuButtonOpenAnimation = AnimationUtil
                        .getRotateAnimation(0, -180, mQuickMenuButton,
                                new SineEaseOut(), SIDE_QUICKMENU_BUTTON_ANIMATION_DURATION, 0);
                quickMenuButtonOpenAnimation.setFillAfter(true);
            }
        }

    }

    @Override
    public boolean onFlingDirection(int direction, int currentOrientationEnum) {

        boolean handled = false;

        if (isShutterPressed()) {
            return handled;
        }

        if (isShutterProgressing()) {
            return handled;
        }

        if (mActivityContext.getCameraSettings().getCaptureMode() == 3) {
            return handled;
        }

        // Swap the two fling directions for these orientations
        if (currentOrientationEnum == 1 || currentOrientationEnum == 2) {
            // For example, a fling reported as 1 with orientation 2 is treated as 0 and opens the
            // mode menu.
            if (direction == 0) {
                direction = 1;
            } else if (direction == 1) {
                direction = 0;
            }
        }

        MenuBase mode_menu = mActivityContext.getMenuResourceDepot().mMenus
                .get(1);

        if (direction == 0) {

            if (mode_menu == null || mode_menu.isActive() == false) {

                // A touch exposure or divided focus drag in progress blocks the switch; otherwise
                // pending touch exposure messages and touch focus are reset before the page
                // changes. An already active mode menu still counts as handled.
                if (mActivityContext.mIsTouchAEDrag || mActivityContext.mIsDivideAFDrag
                        || mActivityContext.mIsDivideAFStarted) {
                    return handled;
                }

                mActivityContext.removeMSGToStopTouchAE();
                mActivityContext.resetTouchFocus();
                mActivityContext.resetTouchFocusState();
                mPageNavigator.selectPage(CommandIdMap.PAGE_NAVIGATOR_LEFT);
                showModeMenu();
            }

            handled = true;
        } else if (direction == 1) {

            if (mode_menu != null && mode_menu.isActive() == true) {
                mActivityContext.processBack();
                handled = true;
            } else {
                if (mActivityContext.mIsTouchAEDrag || mActivityContext.mIsDivideAFDrag
                        || mActivityContext.mIsDivideAFStarted) {
                    return handled;
                }
                mActivityContext.removeMSGToStopTouchAE();
                mActivityContext.resetTouchFocus();
                mActivityContext.resetTouchFocusState();
                mPageNavigator.selectPage(CommandIdMap.PAGE_NAVIGATOR_RIGHT);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Picks the mode label size from the default locale's language code: "hu" gives extra small;
     * "da", "lv" and "lt" small; listed codes such as "ko" or "ar" large; anything else, e.g.
     * "fr", the default size.
     */
    public int getCurrentLocaleModeTextSize() {
        String language = Locale.getDefault().getLanguage();

        if (language.equals("hu")) {
            return MULTI_CAPTURE_TEXT_SIZE_EXTRA_SMALL;
        }

        else if (language.equals("da") || language.equals("lv") || language.equals("lt")) {
            return MULTI_CAPTURE_TEXT_SIZE_SMALL;
        }

        else if (language.equals("am") || language.equals("ar") || language.equals("as") ||
                language.equals("bn") || language.equals("zh") || language.equals("el") ||
                language.equals("gu") || language.equals("he") || language.equals("hi") ||
                language.equals("is") || language.equals("ko") || language.equals("mr") ||
                language.equals("ne") || language.equals("pa") || language.equals("te") ||
                language.equals("ur")) {
            return MULTI_CAPTURE_TEXT_SIZE_LARGE;
        }

        return MULTI_CAPTURE_TEXT_SIZE_DEFAULT;
    }

    /**
     * Public visibility toggles that leave position and selection alone; showPageNavigator below
     * also recomputes layout and selection.
     */
    public void hidePageNavigators() {
        if (mPageNavigator != null) {
            mPageNavigator.setVisibility(View.INVISIBLE);
        }
    }

    public void showPageNavigators() {
        if (mPageNavigator != null) {
            mPageNavigator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retitles the right page, recomputes indices 0 and 2 and selects the right page before
     * showing. On a wide-ratio device with a non-wide resolution, the navigator shifts left by the
     * 1:1 margin for square resolutions and otherwise by the 4:3 margin. With screen width 1920,
     * group width 300 and margin 40, index 0 gets x = (1920 - 300) / 2 - 40 = 770 and index 2 gets
     * (1920 + 300) / 2 - 40 = 1070.
     */
    private void showPageNavigator() {
        mPageNavigator
                .setTitle(CommandIdMap.PAGE_NAVIGATOR_RIGHT,
                        mActivityContext.getCameraSettings().getShootingModeResourceString());

        int ratio_margin = 0;

        if (Util.isDeviceScreenWideRatio() &&
                CameraResolution.isWideResolution(mActivityContext.getCameraSettings().getCameraResolution()) == false) {

            if (CameraResolution.isSquareResolution(mActivityContext.getCameraSettings().getCameraResolution())) {
                ratio_margin = RATIO_1_1_MARGIN;
            } else {
                ratio_margin = RATIO_4_3_MARGIN;
            }
        }

        mPageNavigator.setLeftTop(0, (SCREEN_WIDTH - PAGE_NAVIGATOR_GROUP_WIDTH) / 2.0f - ratio_margin,
                PAGE_NAVIGATOR_GROUP_POS_Y);
        mPageNavigator.setLeftTop(2, (SCREEN_WIDTH + PAGE_NAVIGATOR_GROUP_WIDTH) / 2.0f - ratio_margin,
                PAGE_NAVIGATOR_GROUP_HEIGHT + PAGE_NAVIGATOR_GROUP_BOTTOM_PADDING);
        mPageNavigator.updateLayout(true);

        // Selection is reset to the right page on every call, so showing the base menu again
        // leaves the left page unselected.
        mPageNavigator.selectPage(CommandIdMap.PAGE_NAVIGATOR_RIGHT);
        mPageNavigator.setVisibility(View.VISIBLE, false);

    }

}
