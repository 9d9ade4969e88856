/*
 * Represents one menu entry drawn with the GL view toolkit, in one of two forms: a list row (an
 * icon button carrying the title text, plus a checkbox) or a quick-menu button that rotates about
 * its centre. The constructors fill in the bundle, command and activity, then call initContents to
 * create the children and setContentType to size them and attach them for the chosen type. Each
 * item then registers with the activity's menu dim controller, which clear undoes. The item
 * listens to its own children and filters their touch, key, focus and click events before passing
 * them to the outer listeners or running mCommand.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sec.android.app.ocr4.MenuBase;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBundle;
import com.sec.android.app.ocr4.resourcedata.ResourceIDMap;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

import java.util.Iterator;

/**
 * Implementing the child listener interfaces lets each child report to the item, which decides
 * whether an event goes further.
 */
public class Item extends GLViewGroup implements GLView.ClickListener, GLView.TouchListener, GLView.KeyListener,
		GLView.FocusListener, GLButton.ButtonHighlightChangeListener {
	/**
	 * Used for strings, the GL context, the dim controller, the engine and the menu depot; clear
	 * nulls it, after which onClick returns false.
	 */
	protected OCR mActivityContext;

	/**
	 * Run by onClick; when null, a click does nothing and reports true.
	 */
	private MenuCommand mCommand;
	protected MenuResourceBundle mData;

	private GLButton mButton;
	/**
	 * mDataButton is created for every type except a list row; mDataCheckBox is created only for
	 * list rows.
	 */
	private ItemDataButton mDataButton;
	private ItemDataText mDataText;
	private ItemDataCheckbox mDataCheckBox;
	private GLText mModeText;
	private GLImage mAnchor;

	private final static String TAG = "Item";

	/**
	 * Each dimension is read from resources once per instance and truncated to int.
	 */
	private final int LIST_TYPE_BUTTON_POS_X = (int) GLContext.getDimension(R.dimen.item_list_type_button_pos_x);

	private final int LIST_TYPE_BUTTON_WIDTH = (int) GLContext.getDimension(R.dimen.item_list_type_button_width);
	private final int LIST_TYPE_BUTTON_HEIGHT = (int) GLContext.getDimension(R.dimen.item_list_type_button_height);
	private final int LIST_TYPE_TEXT_WIDTH = (int) GLContext.getDimension(R.dimen.item_list_type_text_width);
	private final int LIST_TYPE_TEXT_HEIGHT = (int) GLContext.getDimension(R.dimen.item_list_type_text_height);
	private final int LIST_TYPE_LEFT_PADDING = (int) GLContext.getDimension(R.dimen.item_list_type_button_left_padding);


	private final int LIST_TYPE_TEXT_POS_X = (int) GLContext.getDimension(R.dimen.item_list_type_text_pos_x);
	private final int LIST_TYPE_TEXT_POS_Y = (int) GLContext.getDimension(R.dimen.item_list_type_text_pos_y);

	private final int LIST_TYPE_TEXT_FONT_SIZE = (int) GLContext.getDimension(R.dimen.item_list_type_text_size);
	private final int LIST_TYPE_TEXT_FONT_COLOR = GLContext.getColor(R.color.default_black_color);

	private final int LIST_TYPE_IMAGE_POS_X = (int) GLContext.getDimension(R.dimen.item_list_type_button_image_pos_x);
	private final int LIST_TYPE_IMAGE_POS_Y = (int) GLContext.getDimension(R.dimen.item_list_type_button_image_pos_y);

	private final int CHECKBOX_POS_Y = (int) GLContext.getDimension(R.dimen.item_checkbox_pos_y);

	private final int QUICKMENU_TYPE_BUTTON_WIDTH = (int) GLContext.getDimension(R.dimen.quickmenu_item_width);
	private final int QUICKMENU_TYPE_BUTTON_HEIGHT = (int) GLContext.getDimension(R.dimen.quickmenu_item_height);

	private final int ROTATE_ANIMATION_DURATION = 300;

	/**
	 * mCurrentType starts at UNKNOWN_TYPE, so the first setContentType call from a constructor
	 * never returns early.
	 */
	public final static int UNKNOWN_TYPE = -1;
	public final static int LIST_TYPE = 0;
	public final static int QUICKMENU_ITEM_TYPE = 1;

	private GLText mText;

	/**
	 * Passed to mCommand on each click, so a later setZOrder affects only later clicks.
	 */
	private int mZOrder = 3;

	private int mCurrentType = UNKNOWN_TYPE;
	private boolean mDimmed = false;
	private boolean mToggle = false;

	/**
	 * Reported by getSelected only for non-list items; list rows report the checkbox instead.
	 */
	private boolean mSelected = false;
	private GLImage mButtonChecked;


	/**
	 * Builds a placeholder with a default-icon button and blank text but no bundle or command.
	 * getCommandId therefore returns MENUID_EMPTY, and onTouch, onKeyDown and onKeyUp consume
	 * events without forwarding them.
	 */
	public Item(GLContext context) {
		super(context, 0, 0);
		mButton = new GLButton(context, 0, 0, R.drawable.default_icon, R.drawable.default_icon, R.drawable.default_icon, 0);
		mText = new GLText(context, 0, 0, "      ");

		diableDrag();
	}

	/**
	 * Each child is null-checked because which children exist depends on the type and on whether
	 * initContents has run yet.
	 */
	private void diableDrag() {
		setDraggable(false);
		if (mButton != null) {
			mButton.setDraggable(false);
		}
		if (mText != null) {
			mText.setDraggable(false);
		}
		if (mModeText != null) {
			mModeText.setDraggable(false);
		}
		if (mDataButton != null) {
			mDataButton.setDraggable(false);
		}
		if (mDataText != null) {
			mDataText.setDraggable(false);
		}
		if (mDataCheckBox != null) {
			mDataCheckBox.setDraggable(false);
		}
	}

	/**
	 * The order is required: initContents reads mData and mActivityContext, setContentType needs
	 * the children it creates, and the item registers with the dim controller only once it is
	 * fully built.
	 */
	public Item(OCR activityContext, float xx, float yy, float widthPixel, float heightPixel,
				MenuResourceBundle md, MenuCommand c, int type) {
		super(activityContext.getGLContext(), xx, yy, widthPixel, heightPixel);
		mData = md;
		mCommand = c;
		mActivityContext = activityContext;
		mTitle = null;

		mTitle = mActivityContext.getString(mData.getTitleId());

		initContents(type);
		setContentType(type);
		mActivityContext.getMenuDimController().addButton(this);
	}

	/**
	 * Same sequence as the positioned constructor, with the item placed at (0,0).
	 */
	public Item(OCR activityContext,
				float widthPixel, float heightPixel,
				MenuResourceBundle md, MenuCommand c, int type) {
		super(activityContext.getGLContext(), 0, 0, widthPixel, heightPixel);
		mData = md;
		mCommand = c;
		mActivityContext = activityContext;
		mTitle = null;

		mTitle = mActivityContext.getString(mData.getTitleId());

		initContents(type);
		setContentType(type);
		mActivityContext.getMenuDimController().addButton(this);
	}

	/**
	 * Unlike the other two constructors, this one passes no size to the group and does not set
	 * mTitle.
	 */
	public Item(OCR activityContext, MenuResourceBundle md, MenuCommand c, int type) {

		super(activityContext.getGLContext(), 0, 0);
		mData = md;
		mCommand = c;
		mActivityContext = activityContext;

		initContents(type);
		setContentType(type);
		mActivityContext.getMenuDimController().addButton(this);
	}

	public void setAnchor(GLImage image) {
		mAnchor = image;
	}

	public void setZOrder(int z) {
		mZOrder = z;

	}

	/**
	 * Dimming detaches this item as the click listener of both buttons, so clicks no longer reach
	 * onClick; undimming attaches it again. The texts and the checkbox only change their look.
	 * mDimmed is kept so that initContents and setContentType can reapply the state.
	 */
	public void setDim(boolean dim) {
		mDimmed = dim;
		if (dim == true) {
			if (mDataButton != null) {
				mDataButton.setClickListener(null);
				mDataButton.setDim(true);
			}
			if (mDataText != null) {
				mDataText.setDim(true);
			}
			if (mModeText != null) {
				mModeText.setDim(true);
			}
			if (mDataCheckBox != null) {
				mDataCheckBox.setDim(true);
			}
			if (mButton != null) {
				mButton.setClickListener(null);
				mButton.setDim(true);
			}
		} else {

			if (mDataButton != null) {
				mDataButton.setClickListener(this);
				mDataButton.setDim(false);
			}
			if (mDataText != null) {
				mDataText.setDim(false);
			}
			if (mModeText != null) {
				mModeText.setDim(false);
			}
			if (mDataCheckBox != null) {
				mDataCheckBox.setDim(false);
			}
			if (mButton != null) {
				mButton.setClickListener(this);
				mButton.setDim(false);
			}
		}

	}

	public boolean isDim() {
		return mDimmed;
	}

	/**
	 * List rows mute mButton; any other type, including UNKNOWN_TYPE, mutes mDataButton.
	 */
	public void setMute(boolean mute) {
		switch (mCurrentType) {
			case LIST_TYPE:
				if (mButton != null) {
					mButton.setMute(mute);
				}
				break;
			default:
				if (mDataButton != null) {
					mDataButton.setMute(mute);
				}
				break;
		}
	}

	/**
	 * mText and mModeText are not changed here; in a list row mText is drawn through mButton.
	 */
	public void setAlpha(float alpha) {
		if (mDataButton != null) {
			mDataButton.setAlpha(alpha);
		}
		if (mDataText != null) {
			mDataText.setAlpha(alpha);
		}
		if (mDataCheckBox != null) {
			mDataCheckBox.setAlpha(alpha);
		}
		if (mButton != null) {
			mButton.setAlpha(alpha);
		}
	}

   /**
    * The item is removed from the dim controller first, while mActivityContext is still set. The
    * children are released next, the references are dropped, and super.clear runs last.
    */
   @Override
	public void clear() {
		
        if (mActivityContext != null && mActivityContext.getMenuDimController() != null)
        	mActivityContext.getMenuDimController().removeButton(this);

        clearContent();
        
        mActivityContext = null;
        mCommand = null;
        mAnchor = null;
        
		super.clear();
	}
	
	
	/**
	 * Each child is removed from this group before it is cleared. mButtonChecked is never added as
	 * a child, so it is only cleared.
	 */
	protected void clearContent() {

		if( mDataButton != null )
		{
			this.removeView(mDataButton);
			mDataButton.clear();
			mDataButton = null;
		}
		
		if (mButton != null) {
			this.removeView(mButton);
			mButton.clear();
			mButton = null;
		}
		
		if( mText != null )
		{
			this.removeView(mText);
			mText.clear();
			mText = null;
		}
		
		if( mModeText != null )
		{
			this.removeView(mModeText);
			mModeText.clear();
			mModeText = null;
		}
		
		if( mDataText != null )
		{
			this.removeView(mDataText);
			mDataText.clear();
			mDataText = null;
		}
		
		if( mDataCheckBox != null )
		{
			this.removeView(mDataCheckBox);
			mDataCheckBox.clear();
			mDataCheckBox = null;
		}
		
		if( mButtonChecked != null )
		{
			mButtonChecked.clear();
			mButtonChecked = null;
		}
	}
	
	public MenuCommand getCommand() {
		return mCommand;
	}

	public MenuResourceBundle getData() {
		return mData;
	}

	/**
	 * Falls back to MENUID_EMPTY when there is no bundle. Touch, key, drag and setContentType
	 * handling all treat that value as an inert item.
	 */
	public int getCommandId() {
		return mData != null ? mData.getCommandId() : CommandIdMap.MENUID_EMPTY;
	}

	public int getButtonType() {
		return mCurrentType;
	}

	/**
	 * Creates each child only if its field is still null. A list row gets mButton, using bundle
	 * entry 7 for all three states with the list highlight colour in RGB_565, plus a checkbox.
	 * Every other type gets mDataButton. When mSizeSpecified is set, explicit sizes are used. The
	 * size of the button created here is captured in w and h, and mText takes that size.
	 */
	private void initContents(int type) {

		float w = 0;
		float h = 0;

		if (mButton == null && type == LIST_TYPE) {
			if (mSizeSpecified) {
				mButton = new GLButton(mActivityContext.getGLContext(), LIST_TYPE_BUTTON_POS_X, 0, LIST_TYPE_BUTTON_WIDTH, LIST_TYPE_BUTTON_HEIGHT,
						mData.getItem(7), mData.getItem(7),
						mData.getItem(7), GLContext.getColor(R.color.list_menu_highlight_color), Bitmap.Config.RGB_565);

			} else {
				mButton = new GLButton(mActivityContext.getGLContext(), LIST_TYPE_BUTTON_POS_X, 0, mData.getItem(7),
						mData.getItem(7), mData.getItem(7),
						GLContext.getColor(R.color.list_menu_highlight_color), Bitmap.Config.RGB_565);
			}
			
			mButton.mTitle = null;
			mButton.enableRippleEffect( false );
			mButton.mTitle = mActivityContext.getString(mData.getTitleId());
			
			mButton.setFocusListener(this);

			// A content description is set only when the bundle gives a non-zero id.
			if (mData.getContentDescriptionId() != 0)
				mButton.mContentDescription = mActivityContext.getString(mData.getContentDescriptionId());

			// Attaches the click listener only when not dimmed, so the dim state holds even during
			// construction.
			if (mDimmed == false)
				mButton.setClickListener(this);
			
			if( mButton != null )
			{
				w = mButton.getWidth();
				h = mButton.getHeight();
			}
			
			// In right-to-left locales the checkbox is shifted by the icon offset: with a padding
			// of 10 and an image x of 20 it sits at 30, against 10 in left-to-right.
			if (mDataCheckBox == null) {
				if (Util.isLocaleRTL())
					mDataCheckBox = new ItemDataCheckbox(mActivityContext, LIST_TYPE_LEFT_PADDING+LIST_TYPE_IMAGE_POS_X, CHECKBOX_POS_Y, mData.getCommandId());
				else
					mDataCheckBox = new ItemDataCheckbox(mActivityContext, LIST_TYPE_LEFT_PADDING, CHECKBOX_POS_Y, mData.getCommandId());
				mDataCheckBox.setBypassTouch(true);
			}
		} else {
			if (mSizeSpecified) {
				mDataButton = new ItemDataButton(mActivityContext, 0, 0, getWidth(), getHeight(), mData.getCommandId(), type);
			} else {
				mDataButton = new ItemDataButton(mActivityContext, 0, 0, mData.getCommandId());
			}
			
			mDataButton.setTitle(mActivityContext.getString(mData.getTitleId()));
			
			mDataButton.setFocusListener(this);
			mDataButton.setObjectTag(mData.getCommandId());
			if (mDimmed == false)
				mDataButton.setClickListener(this);
			
			if( mDataButton != null )
			{
				w = mDataButton.getWidth();
				h = mDataButton.getHeight();
			}
		}

		// The title text is sized to the button just created; w and h stay 0 if neither button was
		// created.
		if (mText == null) {
			int titleId = mData.getTitleId();
			String title = mActivityContext.getString(titleId);
			mText = new GLText(mActivityContext.getGLContext(), 0, 0, w, h, title);
			mText.setAlign(1, 2);
		}

		// Dragging is switched off only for items without a real command; other items keep their
		// views' drag setting.
		if (getCommandId() == CommandIdMap.MENUID_EMPTY)
			diableDrag();

		// Tags mButton with the command id, as initContents already does for mDataButton.
		if (mButton != null)
			mButton.setObjectTag(getCommandId());
	}

	/**
	 * Returns early when the type is unchanged. Otherwise every child is detached and rotation is
	 * reset before the layout for the new type is attached. The closing setDim(mDimmed) is needed
	 * because the step below attaches the click listener unconditionally, and it would override a
	 * dimmed state. Types other than the two known ones attach nothing.
	 */
	public void setContentType(int checkType) {
		if (mCurrentType == checkType)
			return;

		mCurrentType = checkType;

		this.removeView(mDataButton);
		this.removeView(mButton);
		this.removeView(mDataCheckBox);
		this.removeView(mDataText);

		this.setRotatable(false);
		this.setCenterPivot(false);
		this.setRotateAnimation(false);

		//set Button type
		if (mDataButton != null)
			mDataButton.setClickListener(this);

		// an item without a valid command id stays hidden and unclickable
		if (getCommandId() == CommandIdMap.MENUID_EMPTY) {
			if (mDataButton != null) {
				mDataButton.setClickListener(null);
				mDataButton.setAlpha(0f);
			}
			// With no bundle at all, the method stops before any layout, leaving mCurrentType
			// updated but no child attached; an empty command with a bundle still lays out.
			if (mData == null) {
				return;
			}
		}

		// The icon offset drops its x component in right-to-left locales, and the text alignment
		// switches from (1,2) to (3,2). mText is not added as a child; mButton draws it through
		// setText.
		if (mCurrentType == LIST_TYPE) {
			mButton.setSize(LIST_TYPE_BUTTON_WIDTH, LIST_TYPE_BUTTON_HEIGHT);

			if (Util.isLocaleRTL())
				mButton.setResourceOffset(0, LIST_TYPE_IMAGE_POS_Y);
			else
				mButton.setResourceOffset(LIST_TYPE_IMAGE_POS_X, LIST_TYPE_IMAGE_POS_Y);
			mText.setFontSize(LIST_TYPE_TEXT_FONT_SIZE);

			mText.setTextFont(Util.getRobotoLightFont());

			mText.setColor(LIST_TYPE_TEXT_FONT_COLOR);
			mText.setShadowVisibility(false);
			mText.moveLayoutAbsolute(LIST_TYPE_TEXT_POS_X, LIST_TYPE_TEXT_POS_Y);
			
			if (Util.isLocaleRTL()){
				mText.setSize(LIST_TYPE_TEXT_WIDTH, LIST_TYPE_TEXT_HEIGHT);
				mText.setAlign(3, 2);	
			}
			else {
				mText.setSize(LIST_TYPE_TEXT_WIDTH, LIST_TYPE_TEXT_HEIGHT);
				mText.setAlign(1, 2);
			}

			mButton.setText(mText);
			mButton.setTextVisibility(true);
			mButton.setHighlightVisibility(true);

			this.addView(mButton);
			this.addView(mDataCheckBox);
		} else if (mCurrentType == QUICKMENU_ITEM_TYPE) {
			if (mDataButton != null)
			{
				mDataButton.setSize(QUICKMENU_TYPE_BUTTON_WIDTH, QUICKMENU_TYPE_BUTTON_HEIGHT);
				mDataButton.setTextVisibility(false);
				mDataButton.setHighlightVisibility(false);
				this.addView(mDataButton);
			}
			this.setRotatable(true);
			this.setCenterPivot(true);

			this.setRotateAnimationDuration(ROTATE_ANIMATION_DURATION);
			this.setRotateAnimation(true);
		}

		setDim(mDimmed);
		updateSize();
	}

	public int getContentType() {
		return mCurrentType;
	}

	/**
	 * When rotatable, each child is drawn directly with this item's matrix and clip instead of
	 * going through super.onDraw.
	 */
	@Override
	protected void onDraw() {
		float[] matrix = getMatrix();
		Rect clip = getClipRect();
		if (getRotatable()) {
			GLView item;
			Iterator<GLView> iterator = mGLViews.iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				item.draw(matrix, clip);
			}
		} else
		{
			super.onDraw();
		}
	}


	/**
	 * Stores the outer listener and makes every existing child report touches to this item, or to
	 * no one when null. This lets onTouch filter events before forwarding them.
	 */
	public void setTouchListener(GLView.TouchListener l) {
		mTouchListener = l;
		if (mTouchListener == null) {
			if (mDataButton != null) {
				mDataButton.setTouchListener(null);
			}
			if (mText != null) {
				mText.setTouchListener(null);
			}
			if (mModeText != null) {
				mModeText.setTouchListener(null);
			}
			if (mDataText != null) {
				mDataText.setTouchListener(null);
			}
			if (mDataCheckBox != null) {
				mDataCheckBox.setTouchListener(null);
			}
			if (mButton != null) {
				mButton.setTouchListener(null);
			}
		} else {
			if (mDataButton != null) {
				mDataButton.setTouchListener(this);
			}
			if (mText != null) {
				mText.setTouchListener(this);
			}
			if (mModeText != null) {
				mModeText.setTouchListener(this);
			}
			if (mDataText != null) {
				mDataText.setTouchListener(this);
			}
			if (mDataCheckBox != null) {
				mDataCheckBox.setTouchListener(this);
			}
			if (mButton != null) {
				mButton.setTouchListener(this);
			}
		}
		super.setTouchListener(l);
	}

	/**
	 * Empty-command items and items with no outer listener consume the touch. A dimmed item
	 * forwards the touch unchanged. When mToggle is set, an ACTION_DOWN first looks up the other
	 * camera mode as (mode + 1) % 2, so 0 gives 1 and 1 gives 0. It then shows the title of the
	 * same menu's command for that mode as the subtitle of both buttons before forwarding.
	 */
	public boolean onTouch(GLView view, MotionEvent event) {
		if (getCommandId() == CommandIdMap.MENUID_EMPTY) {
			return true;
		}
		if (mTouchListener != null) {
			if (mDimmed)
				return mTouchListener.onTouch(view, event);
			else {
				if (mToggle && event.getAction() == MotionEvent.ACTION_DOWN) {
					
					int otherModeId = (mActivityContext.getCameraSettings().getCameraMode() + 1) % 2;
					int id = CommandIdMap.getCommandId(CommandIdMap.getMenuIDByCommandID(getCommandId()), otherModeId);
					ResourceIDMap.ResourceIDSet res = mActivityContext.getMenuResourceDepot().mResourceIDMap.get(id);
					if (mButton != null)
						mButton.setSubTitle(mActivityContext.getString(res.mTitle));
					if (mDataButton != null)
						mDataButton.setSubTitle(mActivityContext.getString(res.mTitle));
				}
				return mTouchListener.onTouch(view, event);
			}
		}
		return true;
	}

	/**
	 * Same routing as setTouchListener, but for key events.
	 */
	public void setKeyListener(GLView.KeyListener s) {
		mKeyListener = s;
		if (mKeyListener == null) {
			if (mDataButton != null) {
				mDataButton.setKeyListener(null);
			}
			if (mText != null) {
				mText.setKeyListener(null);
			}
			if (mModeText != null) {
				mModeText.setKeyListener(null);
			}
			if (mDataText != null) {
				mDataText.setKeyListener(null);
			}
			if (mDataCheckBox != null) {
				mDataCheckBox.setKeyListener(null);
			}
			if (mButton != null) {
				mButton.setKeyListener(null);
			}
		} else {
			if (mDataButton != null) {
				mDataButton.setKeyListener(this);
			}
			if (mText != null) {
				mText.setKeyListener(this);
			}
			if (mModeText != null) {
				mModeText.setKeyListener(this);
			}
			if (mDataText != null) {
				mDataText.setKeyListener(this);
			}
			if (mDataCheckBox != null) {
				mDataCheckBox.setKeyListener(this);
			}
			if (mButton != null) {
				mButton.setKeyListener(this);
			}
		}
		super.setKeyListener(s);
	}

	/**
	 * Expects a non-null listener from setKeyListener for items with a real command. ENTER and
	 * DPAD_CENTER are reported as handled whatever that listener returns; other keys return its
	 * result.
	 */
	public boolean onKeyDown(GLView v, final KeyEvent event) {
		boolean result = true;
		
		if( getCommandId() == CommandIdMap.MENUID_EMPTY ) {
			return true;
		}
		
		result = mKeyListener.onKeyDown(v, event);

		switch(event.getKeyCode())
		{
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        {
	       		return true;
	        }
	        default:
	        	break;
		}
		
		return result;
	}

	/**
	 * Mirrors onKeyDown for key release, with the same empty-command check and the same handling
	 * of the centre keys.
	 */
	public boolean onKeyUp(GLView v, final KeyEvent event) {
		boolean result = true;
		
		if( getCommandId() == CommandIdMap.MENUID_EMPTY) {
			return true;
		}

		result = mKeyListener.onKeyUp(v, event);

		switch(event.getKeyCode())
		{
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        {
	       		return true;
	        }
	        default:
	        	break;
		}
		
		return result;
	}

	/**
	 * Reports the change to the outer listener with this item, not the focused child, as the
	 * source; returns false when no focus listener is set.
	 */
	public boolean onFocusChanged(GLView view, int nextFocus) {
		if (mFocusListener != null) {
			mFocusListener.onFocusChanged(this, nextFocus);
			return true;
		}
		return false;
	}

	/**
	 * Quick-menu clicks for command id 36 go ahead only while the engine is in state 4. Quick-menu
	 * clicks also close an open zoom menu and call processBack until capture is enabled. List
	 * clicks are ignored while the target menu is still animating. The launch position is the
	 * centre of the clicked view plus its translation: left 100, width 60 and translateX 10 give x
	 * = 140.
	 */
	public boolean onClick(final GLView view) {

		if (mActivityContext == null || mActivityContext.getMenuResourceDepot() == null || mActivityContext.getMenuResourceDepot().mMenus == null) {
			return false;
		}

		if (mCurrentType == QUICKMENU_ITEM_TYPE) {
			if (getCommandId() == 36) {
		        if (!mActivityContext.getEngine().isCurrentState(4)) {
			        return false;
		        }
	        }

			if (mActivityContext.getCameraBaseMenu() != null && mActivityContext.getCameraBaseMenu().isCameraZoomrMenuOpened()) {
				mActivityContext.hideZoomMenu();
			}
			// This loop ends only once processBack leaves the activity with capture enabled.
			while (!mActivityContext.isCaptureEnabled())
				mActivityContext.processBack();
		}

		if (mCurrentType == LIST_TYPE) {
			int menuid = CommandIdMap.getMenuIDByCommandID(getCommandId());
			MenuBase menu = mActivityContext.getMenuResourceDepot().mMenus.get(CommandIdMap.getCommandId(menuid));
			if (menu != null && menu.isAnimationFinished() == false) {
				return false;
			}
		}

		boolean result = true;
		if (mCommand != null) {

			Log.v(TAG, "Execute Menu!!!!, CurrentType = " + mCurrentType + ", CommandId = " + getCommandId());
			mCommand.setZOrder(mZOrder);
			mCommand.setAnchor(mAnchor);
			mCommand.setLaunchPosition(view.getLeft() + view.getWidth() / 2.0f + view.getTranslateX(), view.getTop() + view.getHeight() / 2.0f
					+ view.getTranslateY());
			result &= mCommand.execute();
		}
		return result;
	}

	/**
	 * Only list rows have mButton, so quick-menu items return false and keep their focus order.
	 */
	public boolean setNextFocusUpView(GLView view) {
		if (mButton != null) {
			mButton.setNextFocusUpId(view.getId());
			return true;
		} else {
			return false;
		}
	}

	public boolean getScrollHint() {
		return false;
	}
	
    /**
     * Clears the selection flag and sets the title back to non-bold white; does nothing when there
     * is no mText.
     */
    public void resetSettingsText() {
    	if (mText != null) {
    		setSelected(false);
    		mText.setBoldColor(false, ItemDataText.WHITE_TEXT_COLOR);
    	}
    }

	/**
	 * Shows mDataText in white while the button is highlighted and in blue otherwise; does nothing
	 * without mDataText.
	 */
	@Override
	public void onButtonHighlightChanged(GLView v, boolean highlight) {
		if( mDataText != null ) {
			if( highlight ) {
				mDataText.setColor(ItemDataText.WHITE_TEXT_COLOR);
			} else {
				mDataText.setColor(ItemDataText.BLUE_TEXT_COLOR);
			}
		}
	}

	public void setSelected(boolean set) {
		mSelected = set;
	}
	
	/**
	 * List rows answer from the checkbox state and ignore mSelected; all other types answer from
	 * mSelected.
	 */
	public boolean getSelected() {
		if (mCurrentType == LIST_TYPE) {
			return mDataCheckBox.getChecked();
		} else {
			return mSelected;
		}
	}
	
	public void setBGVisibility(int view) {
		mButtonChecked.setVisibility(view);
	}

}
