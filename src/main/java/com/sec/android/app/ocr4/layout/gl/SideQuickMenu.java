/*
 * Builds a vertical side menu of quick-setting buttons on the GL view layer and animates it open
 * and closed. The constructor creates one hidden Item for every entry of the back side-quick-menu
 * resource and keeps it in mBackItemList by command id. updateSideQuickSetting then picks items
 * from that pool by id, positions them down the column and adds them to the view group and to
 * mCurrentItemList. The open and close animations run over mCurrentItemList only, staggering items
 * by mItemAnimationOffset, which initCurrentItemList recomputes after the list changes. The open
 * or closed flag is written to camera settings so the non-fixed layout can restore it.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBundle;
import com.sec.android.app.ocr4.widget.gl.Item;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

import java.util.ArrayList;

public class SideQuickMenu extends GLViewGroup {
  private static float MAX_SCALE_RATIO = 1.0f;
  private final static String TAG = "SideQuickMenu";

  private static final int ANIMATION_DURATION = (int) GLContext.getInteger(R.integer.animation_duration_side_quick_menu);
  private static final int ANIMATION_ITEM_DURATION = 100;
  /**
   * Milliseconds between the start of one item's animation and the next. initCurrentItemList sets
   * it, and getOpenAnimation and getCloseAnimation read it.
   */
  private int mItemAnimationOffset;

  public final int QUICKMENU_HEIGHT = (int) GLContext.getDimension(R.dimen.quickmenu_height);
  public final int QUICKMENU_ITEM_WIDTH = (int) GLContext.getDimension(R.dimen.quickmenu_item_width);
  public final int QUICKMENU_ITEM_HEIGHT = (int) GLContext.getDimension(R.dimen.quickmenu_item_height);
  private float MIN_SCALE_RATIO = (float) QUICKMENU_ITEM_HEIGHT / QUICKMENU_HEIGHT;

  private OCR mActivityContext;

  private int mzOrder;

  /**
   * Whether the items should be showing. The open and close methods set it, and
   * updateSideQuickSetting and visibleSideQuickMenuItemList read it before making items visible.
   */
  private boolean isOpened;

  private MenuResourceBase        mBackResourceBase;
  /**
   * Pool of every item built from the back resource, keyed by command id. Items stay here even
   * while they are also in mCurrentItemList.
   */
  private SparseArray<GLView> mBackItemList    = new SparseArray<GLView>();
  /**
   * Items currently laid out and added as children, in top-to-bottom order. This order sets the
   * animation stagger.
   */
  private ArrayList<GLView>   mCurrentItemList = new ArrayList<GLView>();

  public SideQuickMenu(OCR activityCamera, float left, float top, float width, float height,
                       int zOrder) {
    super(activityCamera.getGLContext(), left, top, width, height);

    mActivityContext = activityCamera;
    mzOrder = zOrder;

    mBackResourceBase = mActivityContext.getMenuResourceDepot().getResource(CommandIdMap.MENUID_BACK_SIDE_QUICKMENU);
    initSideQuickMenuItemList(mBackItemList, mBackResourceBase);

    // default side quick setting
    if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
      // In the non-fixed layout the open state comes from the saved setting, so the menu reopens
      // as the user left it.
      updateSideQuickSetting(CommandIdMap.MENUID_LOAD_IMAGE, CommandIdMap.MENUID_FLASHMODE,
          CommandIdMap.MENUID_MORE_SETTING);
      isOpened = mActivityContext.getCameraSettings().getSideQuickMenuState() == 1;
    }
    else {
      // In the fixed layout the shooting mode picks the item set and the menu is always open. A
      // mode not listed adds no items.
      switch (mActivityContext.getCameraSettings().getShootingMode()) {
      case CameraSettings.SHOOTINGMODE_DOC:
      case CameraSettings.SHOOTINGMODE_TEXT:
      case CameraSettings.SHOOTINGMODE_QRCODE:
        updateSideQuickSetting(CommandIdMap.MENUID_MORE_SETTING, 
                               CommandIdMap.MENUID_FLASHMODE, CommandIdMap.MENUID_LOAD_IMAGE);
        break;
      case CameraSettings.SHOOTINGMODE_COLORPATTERN:
        updateSideQuickSetting(CommandIdMap.MENUID_MORE_SETTING, CommandIdMap.MENUID_FLASHMODE);
        break;
      case CameraSettings.SHOOTINGMODE_DICTIONARY:
        updateSideQuickSetting(CommandIdMap.MENUID_MORE_SETTING, CommandIdMap.MENUID_FLASHMODE,
            CommandIdMap.MENUID_DIC_LANG_SETTING);
        break;
      default:
        break;
      }

      isOpened = true;
    }

    // When updateSideQuickSetting ran above, isOpened was still false, so it showed nothing. The
    // offset and visibility are redone here after the flag is set.
    initCurrentItemList();
    if (this.isOpened == true)
      showCurrentItemList();

  }

  /**
   * Removes the current items from the view group and empties the list. The items stay in
   * mBackItemList for reuse.
   */
  public void clearSideQuickSetting() {
    if (!mCurrentItemList.isEmpty()) {
      for (int i = 0; i < mCurrentItemList.size(); i++) {
        Item previousItem = (Item) mCurrentItemList.get(i);
        removeView(previousItem);
      }
      mCurrentItemList.clear();
    }
  }

  /**
   * Appends to mCurrentItemList without removing earlier items, so a caller replacing the set
   * calls clearSideQuickSetting first. Ids with no item in mBackItemList are logged and skipped
   * without advancing positionY.
   */
  public void updateSideQuickSetting(int... commandIds) {
    int positionY = 0;
    int gap = 0;

    if (commandIds.length != 0) {
      // vertical gap between items; the non-fixed layout leaves one item slot free at the top
      if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU)
        gap = (QUICKMENU_HEIGHT - (commandIds.length + 1) * QUICKMENU_ITEM_HEIGHT) / commandIds.length;
      else
        gap = (QUICKMENU_HEIGHT - commandIds.length*QUICKMENU_ITEM_HEIGHT) / (commandIds.length - 1);
      
      // Example with a 400 px menu, 80 px items and three ids. The non-fixed gap is (400 - 4*80)/3
      // = 26, so items sit at y 106, 212 and 318. The fixed gap is (400 - 3*80)/2 = 80, so items
      // sit at 0, 160 and 320, and the last one ends at the bottom edge.
      if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
        positionY = QUICKMENU_ITEM_HEIGHT+ gap;
      }
      
      for (int i = 0; i < commandIds.length; i++) {
        try {
          Item item = (Item) mBackItemList.get(commandIds[i]);
          if (item != null) {
            item.setDim(false);
            item.moveLayoutAbsolute(0, positionY);
            // Gives the newly added item the last known screen orientation so it matches the rest
            // of the screen.
            item.setOrientation(GLContext.getLastOrientation());
            positionY += QUICKMENU_ITEM_HEIGHT + gap;
            addView(item);
            mCurrentItemList.add(item);
            
          } else {
            Log.e(TAG, "There's no item. please check SideQuickSettingResourceData");
          }
        } catch (IndexOutOfBoundsException e) {
          Log.e(TAG, "Side bar IndexOut for index = " + i);
        }
      }
    }

    initCurrentItemList();
    if (this.isOpened) {
      showCurrentItemList();
    }
  }

  /**
   * Resets alpha to 1 along with visibility, so items show fully whatever alpha they had before.
   */
  private void showCurrentItemList() {
    for (int i = 0; i < mCurrentItemList.size(); i++) {
      mCurrentItemList.get(i).setAlpha(1.0f);
      mCurrentItemList.get(i).setVisibility(View.VISIBLE);
    }
  }

  // spreads the total animation duration over the current items as per-item start offsets
  private void initCurrentItemList() {
    mItemAnimationOffset = ANIMATION_DURATION / mCurrentItemList.size();
  }

  /**
   * Builds one Item per resource entry, each with its own MenuCommand one z-order above the menu,
   * and stores it hidden under its command id. A later entry with the same id replaces the earlier
   * one.
   */
  public void initSideQuickMenuItemList(SparseArray<GLView> mItemList, MenuResourceBase resource) {
    if (resource.getNumberOfItems() > 0) {
      int marginVertical = 0;
      if (!Feature.FIXED_TYPE_SIDE_QUICK_SETTING_MENU) {
        marginVertical = (QUICKMENU_HEIGHT - (resource.getNumberOfItems() + 1) * QUICKMENU_ITEM_HEIGHT)
            / resource.getNumberOfItems();
      } else
        marginVertical = (QUICKMENU_HEIGHT - resource.getNumberOfItems()*QUICKMENU_ITEM_HEIGHT) / (resource.getNumberOfItems() - 1);

      for (int i = 0; i < resource.getNumberOfItems(); i++) {
        try {
          MenuResourceBundle itemResource = resource.getItem(i);
          MenuCommand command = CommandBuilder.buildCommand(itemResource.getCommandId(),
                                                            mActivityContext,
                                                            mActivityContext.getMenuRoot(),
                                                            mActivityContext.getMenuResourceDepot(),
                                                            mzOrder + 1);
          GLView item = new Item(mActivityContext, 0.0f, 0.0f, QUICKMENU_ITEM_WIDTH,
                                QUICKMENU_ITEM_HEIGHT, itemResource, command, 1);
          item.setVisibility(View.INVISIBLE);
          mItemList.put(itemResource.getCommandId(), item);
        } catch (IndexOutOfBoundsException e) {
          Log.e(TAG, "Side bar IndexOut for index = " + i);
        }

      }
    }
  }

  /**
   * Saves state 1, then gives each current item a slide-down-and-fade-in set. Item i waits i *
   * mItemAnimationOffset, so with a 300 ms duration and three items they start at 0, 100 and 200
   * ms, top first. The group itself is also made visible, in case hideQuickMenu hid it.
   */
  public void startOpenSettingAnimation() {

    Log.d(TAG, "startOpenSettingAnimation");

    mActivityContext.getCameraSettings().setSideQuickMenuState(1);
    this.isOpened = true;

    for (int i = 0; i < mCurrentItemList.size(); i++) {
      mCurrentItemList.get(i).setAnimation(getOpenAnimation(mCurrentItemList.get(i), i));
      mCurrentItemList.get(i).setVisibility(View.VISIBLE);
      mCurrentItemList.get(i).startAnimation();
    }

    this.setVisibility(View.VISIBLE);
  }

  /**
   * Saves state 0 and runs the reverse animation with the index flipped, so the bottom item gets
   * offset 0 and the top one waits longest. The group's own visibility is left unchanged.
   */
  public void startCloseSettingAnimation() {
    Log.d(TAG, "startCloseSettingAnimation");

    mActivityContext.getCameraSettings().setSideQuickMenuState(0);
    this.isOpened = false;

    for (int i = mCurrentItemList.size() - 1; i > -1; i--) {
      mCurrentItemList.get(i).setAnimation(getCloseAnimation(mCurrentItemList.get(i), mCurrentItemList.size() - i - 1), true);
      mCurrentItemList.get(i).startAnimation();
    }
  }

  /**
   * Combines a 100 ms slide from one item height above into place with a fade from 0 to 1, both
   * with the same start offset. The set is built with false, so each child keeps its own
   * interpolator: decelerate for the motion, accelerate for the fade.
   */
  public Animation getOpenAnimation(GLView view, int i) {
    Animation animation;
    AnimationSet animationSet = new AnimationSet(false);
    int animationOffset = i * mItemAnimationOffset;
    animation = new TranslateAnimation(0, 0, -1 * view.getHeight(), 0);
    if (animation != null) {
      animation.initialize((int) view.getWidth(), (int) view.getHeight(), (int) view.getWidth(),
                           (int) view.getHeight());
      animation.setDuration(ANIMATION_ITEM_DURATION);
      animation.setInterpolator(new DecelerateInterpolator());
      animation.setStartOffset(animationOffset);
      animationSet.addAnimation(animation);
    }
    animation = new AlphaAnimation(0, 1);
    if (animation != null) {
      animation.setDuration(ANIMATION_ITEM_DURATION);
      animation.setInterpolator(new AccelerateInterpolator());
      animation.setStartOffset(animationOffset);
      animationSet.addAnimation(animation);
    }

    return animationSet;
  }

  /**
   * Mirror of getOpenAnimation. The item slides up by one item height while fading out, with
   * accelerating motion and a decelerating fade.
   */
  public Animation getCloseAnimation(GLView view, int i) {
    Animation animation;
    AnimationSet animationSet = new AnimationSet(false);
    int animationOffset = i * mItemAnimationOffset;
    animation = new TranslateAnimation(0, 0, 0, -1 * view.getHeight());
    if (animation != null) {
      animation.initialize((int) view.getWidth(), (int) view.getHeight(), (int) view.getWidth(),
                           (int) view.getHeight());
      animation.setDuration(ANIMATION_ITEM_DURATION);
      animation.setInterpolator(new AccelerateInterpolator());
      animation.setStartOffset(animationOffset);
      animationSet.addAnimation(animation);
    }
    animation = new AlphaAnimation(1, 0);
    if (animation != null) {
      animation.setDuration(ANIMATION_ITEM_DURATION);
      animation.setInterpolator(new DecelerateInterpolator());
      animation.setStartOffset(animationOffset);
      animationSet.addAnimation(animation);
    }

    return animationSet;
  }

  public boolean isOpen() {
    return this.isOpened;
  }

  /**
   * Shows every pooled item at full alpha, not only the current ones.
   */
  public void showBackQuickMenu() {
    for (int i = 0; i < mBackItemList.size(); i++) {
      mBackItemList.valueAt(i).setAlpha(1.0f);

      mBackItemList.valueAt(i).setVisibility(View.VISIBLE);
    }

    initCurrentItemList();
  }

  /**
   * Hides every pooled item, including the current ones. They are shown again through
   * showCurrentItemList or startOpenSettingAnimation.
   */
  public void showFrontQuickMenu() {
    for (int i = 0; i < mBackItemList.size(); i++) {
      mBackItemList.valueAt(i).setAlpha(1.0f);
      mBackItemList.valueAt(i).setVisibility(View.INVISIBLE);
    }

    initCurrentItemList();
  }

  public void hideQuickMenu() {
    setVisibility(View.INVISIBLE);

  }

  public void showQuickMenu() {
    setVisibility(View.VISIBLE);

  }

  /**
   * Re-shows the current items only when the menu is open, so a closed menu stays hidden.
   */
  public void visibleSideQuickMenuItemList() {
    if (isOpened) {
      showCurrentItemList();
    }
  }

  @Override
  public boolean isAnimationFinished() {
    // Finished only when every current item has finished; an empty list counts as finished.
    for (int i = 0; i < mCurrentItemList.size(); i++) {
      if (!mCurrentItemList.get(i).isAnimationFinished()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Dims or undims only current items whose command is load-image. Other items, and pooled items
   * not in the current list, are untouched.
   */
  public void setLoadImageDimmed(boolean dimmed) {
    for (int i = 0; i < mCurrentItemList.size(); i++) {
      if (mCurrentItemList.get(i) instanceof Item &&
          ((Item) mCurrentItemList.get(i)).getCommandId() == CommandIdMap.MENUID_LOAD_IMAGE) {
        mCurrentItemList.get(i).setDim(dimmed);
      }
    }
  }
}
