/*
 * A popup menu drawn with GL views: a framed panel with a title and a scrollable list, whose rows
 * are built on demand from a menu resource and each wrap a command made by CommandBuilder. The
 * constructor stores the resource, z-order and slide direction, then init builds the frame, title
 * and list, sets up rotation and animations, and leaves the menu hidden. refreshMenuPosition reads
 * mOrientation and places the panel beside mAnchor, or centres it when there is no anchor. It runs
 * at build time, on show and on every orientation change. The animation-end callback shows the
 * anchor and scrollbar after a show, and hides the anchor after a hide.
 */
package com.sec.android.app.ocr4.layout.gl;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandBuilder;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBundle;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.Item;
import com.sec.android.glview.GLAbsList;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLList;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLTitleDecorator;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class ListTypeMenu extends MenuBase implements GLView.AnimationEventListener, GLView.OrientationChangeListener {
	private MenuResourceBase mResource;
	private int mZOrder;
	private int mSlideDirection;
	
	/**
	 * Screen size is rounded rather than truncated; it sets the frame height and is used to centre
	 * the menu.
	 */
	private final int SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
	private final int SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));

	private final int MENU_POS_X = (int) GLContext.getDimension(R.dimen.listtypemenu_menu_pos_x);
	private final int MENU_POS_Y = (int) GLContext.getDimension(R.dimen.listtypemenu_menu_pos_y);
	private final int MENU_WIDTH = (int) GLContext.getDimension(R.dimen.listtypemenu_menu_width);
	private final int MENU_BOTTOM_PADDING = (int) GLContext.getDimension(R.dimen.listtypemenu_menu_bottom_padding);
	private final int MENU_BACKGROUND_PADDING = (int) GLContext.getDimension(R.dimen.listtypemenu_menu_background_padding);
	private final int LIST_ITEM_WIDTH = (int) GLContext.getDimension(R.dimen.listtypemenu_item_width);
	private final int LIST_ITEM_HEIGHT = (int) GLContext.getDimension(R.dimen.listtypemenu_item_height);

	private final int TITLE_HEIGHT = (int) GLContext.getDimension(R.dimen.listtypemenu_title_height);
	private final int TITLE_LEFT_PADDING = (int) GLContext.getDimension(R.dimen.listtypemenu_title_left_padding);
	private final int TITLE_TOP_PADDING = (int) GLContext.getDimension(R.dimen.listtypemenu_title_top_padding);
	private final int TITLE_TEXT_SIZE = (int) GLContext.getDimension(R.dimen.listtypemenu_title_text_size);
	private final int TITLE_TEXT_COLOR = GLContext.getColor(R.color.default_black_color);
	
	public final int TITLE_INFO_POS_Y = (int) GLContext.getDimension(R.dimen.listtypemenu_info_pos_y);
	public final int TITLE_INFO_LEFT_PADDING = (int) GLContext.getDimension(R.dimen.listtypemenu_info_left_padding);
	public final int TITLE_INFO_WIDTH = (int) GLContext.getDimension(R.dimen.listtypemenu_info_width);
	
	public final int MENU_SETTING_POS_X = (int) GLContext.getDimension(R.dimen.listtypemenu_setting_pos_x);
	public final int MENU_SETTING_POS_Y = (int) GLContext.getDimension(R.dimen.listtypemenu_setting_pos_y);
	public final int MENU_SETTING_PADDING = (int) GLContext.getDimension(R.dimen.listtypemenu_setting_padding);
	public final int MENU_SETTING_THIRD_POS_X = (int) GLContext.getDimension(R.dimen.listtypemenu_setting_third_pos_x);
	public final int MENU_SETTING_THIRD_POS_Y = (int) GLContext.getDimension(R.dimen.listtypemenu_setting_third_pos_y);
	public final int MENU_SETTING_Y_PADDING = (int) GLContext.getDimension(R.dimen.listtypemenu_setting_third_y_padding);

	public final int LIST_SCROLL_PADDING = (int) GLContext.getDimension(R.dimen.setting_menu_list_scroll_padding);
	/**
	 * Filled from the frame's nine-patch paddings in init; it offsets both the title group and the
	 * list inside the frame.
	 */
	private Rect menuPadding = null;
	
	private Animation mShowAnimation = null;
	private Animation mHideAnimation = null;
	
	private int mOrientation;
	
	private GLTitleDecorator mMenuWrapper;
	private GLViewGroup mTitleGroup;
	private GLText mTitle;
	private GLList mList;
	
    /**
     * Row count comes straight from the resource, and rows are created only when the list asks for
     * an index.
     */
    private class MenuAdapter implements GLAbsList.Adapter {

        public MenuAdapter() {
        }
        
		@Override
        public int getCount() {
            return mResource.getNumberOfItems();
        }

        @Override
        public GLView getView(int index, GLView convertView) {
            // A non-null convertView is handed back as is, without being rebound to index.
            if (convertView != null) {
                return convertView;
            }

    		MenuResourceBundle item = mResource.getItem(index);
    		MenuCommand menuCommand = CommandBuilder.buildCommand(item.getCommandId(), mActivityContext, getParentViewGroup(), mMenuResourceDepot);
    		GLView itemView = null;
    		// When buildCommand returns null, getView returns null for that index. Rows and their
    		// commands sit one z-level above this menu.
    		if (menuCommand != null) {
    			menuCommand.setZOrder(getZorder() + 1);
    										
    			itemView = new Item(mActivityContext, LIST_ITEM_WIDTH, LIST_ITEM_HEIGHT, item, menuCommand, 0);
    			((Item) itemView).setTouchListener(mList);
    			((Item) itemView).setKeyListener(mList);
    			((Item) itemView).setZOrder(getZorder() + 1);
    		}
    			
            return itemView;
        }

        @Override
        public void reset() {
        }

    }

	/**
	 * mResource must be assigned before init runs, because the title text is read from it.
	 */
	public ListTypeMenu(OCR activityContext, int viewId, GLViewGroup glParentView, MenuResourceBase resourceData, MenuResourceDepot menuResourceDepot, int zOrder, int slideDirection) {
		super(activityContext, viewId, glParentView, menuResourceDepot, zOrder, true);
		mResource = resourceData;
		mZOrder = zOrder;
		mSlideDirection = slideDirection;
		init();
	}

	private void init() {

		// Frame width is the menu width plus background padding on both sides; height starts at
		// screen height and is extended below.
		mMenuWrapper = new GLTitleDecorator(mActivityContext.getGLContext(), MENU_POS_X, MENU_POS_Y, MENU_WIDTH + MENU_BACKGROUND_PADDING * 2, SCREEN_HEIGHT);
		mMenuWrapper.setNinePatchBackground(R.drawable.camera_dialog_bg);
		menuPadding = mMenuWrapper.getPaddings();
		
		mTitleGroup = new GLViewGroup(mActivityContext.getGLContext(), menuPadding.left, menuPadding.top, MENU_WIDTH, TITLE_HEIGHT);
		// Left padding is subtracted twice, which leaves an equal margin on the right of the title
		// text.
		mTitle = new GLText(mActivityContext.getGLContext(), TITLE_LEFT_PADDING, TITLE_TOP_PADDING, MENU_WIDTH - TITLE_LEFT_PADDING * 2, TITLE_HEIGHT - TITLE_TOP_PADDING, mActivityContext.getString(mResource.getTitle()), TITLE_TEXT_SIZE, TITLE_TEXT_COLOR, false);
		// Right-to-left locales get a different first alignment argument; the second argument
		// stays the same.
		if(Util.isLocaleRTL()) {
			mTitle.setAlign(3, 1);
		} else {
			mTitle.setAlign(1, 1);
		}
		mTitle.setTextFont(Util.getRobotoLightBOLDFont());
		mTitleGroup.addView(mTitle);
		mMenuWrapper.setTitle(mTitleGroup);
		
		// The list starts just under the title. Its height is the screen height less the title and
		// the top and bottom paddings, so it fills the rest of the frame.
		mList = new GLList(mActivityContext.getGLContext(), menuPadding.left, TITLE_HEIGHT + menuPadding.top, LIST_ITEM_WIDTH, SCREEN_HEIGHT - TITLE_HEIGHT - menuPadding.top - menuPadding.bottom);
		mList.setScrollBarResource(R.drawable.tw_scrollbar_mtrl);
		mList.setScrollBarPadding(LIST_SCROLL_PADDING);
        mList.setAdapter(new MenuAdapter());
        mMenuWrapper.addView(mList);

        getMenuViewGroup().setInternalFocus(true);
        
        getMenuViewGroup().setRotatable(true);
        getMenuViewGroup().setCenterPivot(true);
        // Orientation is read once here; later changes arrive through onOrientationChanged, which
        // this group reports to.
        mOrientation = GLContext.getLastOrientation();
        getMenuViewGroup().setOrientation(mOrientation);
        getMenuViewGroup().setOrientationChangeListener(this);

        // Starts invisible, so nothing shows until the show path runs.
        getMenuViewGroup().setVisibility(View.INVISIBLE);
        
		// Bottom padding is added only after the list has been sized, so it lengthens the frame
		// without changing the list height.
		mMenuWrapper.setHeight(mMenuWrapper.getHeight() + MENU_BOTTOM_PADDING);
		
		addView(mMenuWrapper);

		// Needs mOrientation, which is set above.
		refreshMenuPosition();
        
		// Menus at z-order 2 or 3 expand and collapse; every other menu slides in and out along
		// mSlideDirection.
		if(mZOrder == 3 || mZOrder == 2) {
			mShowAnimation = AnimationUtil.getExpandAnimation(mMenuWrapper, 4, 0, true);
			mHideAnimation = AnimationUtil.getExpandAnimation(mMenuWrapper, 4, 1, true);
		} else {
			mShowAnimation = AnimationUtil.getSlideInAnimation(mMenuWrapper, mSlideDirection, true);
			mHideAnimation = AnimationUtil.getSlideOutAnimation(mMenuWrapper, mSlideDirection, true);
		}
		setShowAnimation(mShowAnimation);
		setHideAnimation(mHideAnimation);
	
		getMenuViewGroup().setAnimationEventListener(this);
	
	}

	@Override
	protected void onShow() {
		refreshMenuPosition();
		// Focus goes back to the last selected row only when a focus indicator is visible or touch
		// exploration is off.
		if(mActivityContext.getGLContext() != null && (mActivityContext.getGLContext().isFocusIndicatorVisible() || !mActivityContext.getGLContext().isTouchExplorationEnabled())) {
			requestLastViewFocus();
		}
		
		// Position is refreshed before the base show, so the menu appears at the anchor's current
		// place.
		super.onShow();
	}

	@Override
	protected void onHide() {
		// The anchor is hidden as soon as hiding starts, not when the hide animation ends.
		if(mAnchor != null) {
			mAnchor.setVisibility(View.INVISIBLE);
		}
		super.onHide();
	}
	
	@Override
	public boolean onActivityTouchEvent(MotionEvent event) {
    	// Every touch event is consumed, and a finger lifting anywhere acts as a back press.
    	if (event.getAction() == MotionEvent.ACTION_UP) {
    		mActivityContext.processBack();
    	} 
    	return true;
    }
	
	// Backs out of every menu level stacked above the base one.
	@Override
	public void onPause() {
		// Example: z-order 5 gives depth 4, lowered to 3, so the loop calls processBack twice.
		// Z-order 3 gives depth 2 and one call. Z-order 2 gives none.
		int depth = getZorder() - 1;
		if(getZorder() > 4) {
			depth--;
		}
		while (depth-- > 1) {
			mActivityContext.processBack();
		}
	}

	@Override
	public boolean onAnimationStart(GLView view, Animation animation) {
		return false;
	}

	@Override
	public boolean onAnimationEnd(GLView view, Animation animation) {
		// isActive tells a finished show animation apart from a finished hide animation.
		if (isActive()) {
            mList.showScrollBar();
			if(mAnchor!=null) {
				mAnchor.setVisibility(View.VISIBLE);
				mAnchor.setAnimation(AnimationUtil.getAlphaOnAnimation());
			}
		} else {
			if(mAnchor != null) {
				mAnchor.setVisibility(View.INVISIBLE);
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	// Places the menu next to its anchor for the current orientation, or centres it when there is no anchor.
	public void refreshMenuPosition() {
		// Only orientations 0 to 3 are handled. With an anchor and any other value, the menu is
		// moved to (0, 0).
		float changedX = 0, changedY = 0;
		if(mAnchor != null) {
			switch(mOrientation) {
				case 0:
					changedX = mAnchor.getCurrentLeft() + mAnchor.getWidth();
					// Starts vertically centred, then moves if it misses the anchor. Example:
					// screen 1000, menu 600, anchor top 100, height 50: centred Y is 200, which is
					// greater than 100, so Y becomes 100 - 50 = 50.
					changedY = (SCREEN_HEIGHT - getMenuViewGroup().getHeight()) / 2.0f;
					if(changedY > mAnchor.getCurrentTop()) {
						changedY = mAnchor.getCurrentTop() - mAnchor.getHeight();
					} else if(changedY + getMenuViewGroup().getHeight() < mAnchor.getCurrentTop() + mAnchor.getHeight()) {
						changedY = mAnchor.getCurrentTop() + 2.0f * mAnchor.getHeight() - getMenuViewGroup().getHeight();
					}
					break;
				case 1:
					// In the rotated cases 1 and 3, the menu's width and height swap roles. If the
					// menu would run off either screen edge, it is centred vertically instead.
					changedX = mAnchor.getCurrentLeft() + mAnchor.getWidth() + getMenuViewGroup().getHeight();
					changedY = mAnchor.getCurrentTop() - (getMenuViewGroup().getWidth() - mAnchor.getHeight()) / 2.0f;
					if(changedY < 0.0f || changedY + getMenuViewGroup().getWidth() > SCREEN_HEIGHT) {
						changedY = (SCREEN_HEIGHT - getMenuViewGroup().getWidth()) / 2.0f;
					}
					break;
				case 2:
					// In case 2 the Y value marks the menu's lower edge, so the checks compare Y
					// minus the menu height against the anchor.
					changedX = mAnchor.getCurrentLeft() + mAnchor.getWidth() + getMenuViewGroup().getWidth();
					changedY = (SCREEN_HEIGHT + getMenuViewGroup().getHeight()) / 2.0f;
					if(changedY < mAnchor.getCurrentTop() + mAnchor.getHeight()) {
						changedY = mAnchor.getCurrentTop() + 2.0f * mAnchor.getHeight();
					} else if(changedY - getMenuViewGroup().getHeight() > mAnchor.getCurrentTop()) {
						changedY = mAnchor.getCurrentTop() - mAnchor.getHeight() + getMenuViewGroup().getHeight();
					}
					break;
				case 3:
					changedX = mAnchor.getCurrentLeft() + mAnchor.getWidth();
					changedY = mAnchor.getCurrentTop() + mAnchor.getHeight() + (getMenuViewGroup().getWidth() - mAnchor.getHeight()) / 2.0f;
					if(changedY > SCREEN_HEIGHT || changedY - getMenuViewGroup().getWidth() < 0.0f) {
						changedY = (SCREEN_HEIGHT + getMenuViewGroup().getWidth()) / 2.0f;
					}
					break;
			}
			getMenuViewGroup().translateAbsolute(changedX, changedY);
		} else {
			// With no anchor, the menu is centred on the screen in both axes.
			getMenuViewGroup().translateAbsolute((SCREEN_WIDTH - getMenuViewGroup().getWidth()) / 2.0f, (SCREEN_HEIGHT - getMenuViewGroup().getHeight()) / 2.0f);
		}
	}
	
	@Override
	public void onOrientationChanged(int orientation) {
		// The orientation is stored before repositioning, because refreshMenuPosition reads the
		// field.
		mOrientation = orientation;
		refreshMenuPosition();
	}
	
	public void requestLastViewFocus() {
		Item lastView = findLastSelectedView();
        if(lastView != null) {
        	lastView.requestFocus();
        }
	}
	
	/**
	 * Returns the first selected row. If no row is selected, the loop leaves the last row in item,
	 * so that row is returned. An empty list gives null.
	 */
	private Item findLastSelectedView() {
		int listSize = mList.getSize();
		Item item = null;
		for(int i=0; i<listSize; i++) {
			// The cast needs every list entry to be an Item.
			item = (Item)mList.get(i);
			if(item.getSelected()) break;
		}
		return item;
	}
}
