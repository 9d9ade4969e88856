/*
 * Wraps one GLButton in a GL view group and keeps its images, subtitle and optional mode label in
 * step with the camera setting behind a command id. Each constructor registers the group as a
 * settings observer and calls refreshButton. refreshButton maps the command to its menu, reads
 * that menu's current mode, derives the command for that mode and loads that command's resource
 * set. The inner button is created on the first refresh that finds resources, and until then every
 * forwarding setter does nothing. Clicks, touches and focus changes on the inner button are
 * forwarded to the listeners stored on the group, and clear unregisters the observer.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.util.Log;
import android.view.MotionEvent;

import com.sec.android.app.ocr4.CameraSettings;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.command.CommandIdMap;
import com.sec.android.app.ocr4.resourcedata.ResourceIDMap;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLText;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class ItemDataButton extends GLViewGroup implements
		CameraSettings.OnCameraSettingsChangedObserver {

	private static final String TAG = "ItemDataButton";
	private OCR mActivityContext;
	protected boolean mRippleEffectEnabled = true;
	/**
	 * Command this group stands for; settings changes are matched against it, and it becomes the
	 * inner button's object tag.
	 */
	private int mCommandId;
	private GLButton mButton;
	/**
	 * Used only when the inner button is first created, and only if a sized constructor set
	 * mGivenSize.
	 */
	private float mWidth = 0;
	private float mHeight = 0;
	private boolean mGivenSize = false;
	private int mType;
	private CameraSettings mCameraSettings;
	/**
	 * Optional external label; refreshButton replaces its text with the current mode's title.
	 */
	private GLText mModeText;

	public ItemDataButton(OCR activityContext, float x, float y, int commandId) {
		super(activityContext.getGLContext(), x, y);
		mCommandId = commandId;
		mActivityContext = activityContext;
		mCameraSettings = activityContext.getCameraSettings();
		mCameraSettings.registerCameraSettingsChangedObserver(this);
		refreshButton();
	}

	public ItemDataButton(OCR activityContext, float x, float y, float width, float height, int commandId) {
		super(activityContext.getGLContext(), x, y, width, height);
		mCommandId = commandId;
		mActivityContext = activityContext;
		mCameraSettings = activityContext.getCameraSettings();
		mCameraSettings.registerCameraSettingsChangedObserver(this);
		mWidth = width;
		mHeight = height;
		mGivenSize = true;
		refreshButton();
	}

	public ItemDataButton(OCR activityContext, float x, float y, float width, float height, int commandId, int type) {
		super(activityContext.getGLContext(), x, y, width, height);
		mCommandId = commandId;
		mActivityContext = activityContext;
		mCameraSettings = activityContext.getCameraSettings();
		mCameraSettings.registerCameraSettingsChangedObserver(this);
		mWidth = width;
		mHeight = height;
		mGivenSize = true;
		mType = type;
		refreshButton();
	}
	@Override
	public void clear() {
		if (mCameraSettings != null)
		{
			mCameraSettings.unregisterCameraSettingsChangedObserver(this);
			mCameraSettings = null;
		}
		super.clear();
	}

	@Override
	public void setTitle(String title) {
		// The group keeps its own copy because refreshButton copies the title to a newly created
		// button and compares it with the resource title.
		super.setTitle(title);
		if (mButton != null)
			mButton.setTitle(title);
	}

	@Override
	public void setSubTitle(String subTitle) {
		// Subtitle, description, text and dim state live only on the inner button, so these calls
		// are dropped while it does not exist.
		if (mButton != null)
			mButton.setSubTitle(subTitle);
	}
	
	@Override
	public void setContentDescription(String description) {
		if (mButton != null)
			mButton.setContentDescription(description);
	}

	public void setText(String text) {
		if (mButton != null) {
			mButton.setText(text);
		}
	}

	public void setText(GLText text) {
		if (mButton != null) {
			mButton.setText(text);
		}
	}

	public void setTextPosition(float x, float y) {
		if (mButton != null) {
			mButton.setTextPosition(x, y);
		}
	}

	public void setTextAlign(int hAlign, int vAlign) {
		if (mButton != null) {
			mButton.setTextAlign(hAlign, vAlign);
		}
	}

	public void setTextVisibility(boolean visibility) {
		if (mButton != null) {
			mButton.setTextVisibility(visibility);
		}
	}

	public void setHighlightVisibility(boolean visibility) {
		if (mButton != null) {
			mButton.setHighlightVisibility(visibility);
		}
	}

	public void setButtonPressListener(GLButton.ButtonPressListener listener) {
		if (mButton != null)
			mButton.setButtonPressListener(listener);
	}
	
	@Override
	public void setDim(boolean dim) {
		if (mButton != null)
			mButton.setDim(dim);
	}

	public boolean setResourceOffset(float dropX, float dropY) {
		boolean ret = false;
		// Offsets larger than the group are rejected: with width 100, dropX 120 returns false and
		// nothing moves, while dropX 100 is accepted.
		if (dropX > getWidth() || dropY > getHeight()) {
			ret = false;
		} else {
			if (mButton != null)
				mButton.setResourceOffset(dropX, dropY);
			// Returns true whenever the offset is in range, whether or not the inner button
			// exists.
			ret = true;
		}
		return ret;
	}

	private void refreshButton() {
		// The shown command follows the setting: the current mode of this command's menu is mapped
		// back, with the menu, to the command whose resources are used.
		int menuId = CommandIdMap.getMenuIDByCommandID(mCommandId);
		int modeId = mCameraSettings.getSettingValue(menuId);
		int commondId = CommandIdMap.getCommandId(menuId, modeId);
		// Command 99 always uses its own resources regardless of the current setting
		if (mCommandId == 99)
			commondId = 99;
		ResourceIDMap.ResourceIDSet res = mActivityContext.getMenuResourceDepot().mResourceIDMap.get(commondId);
		// Without a resource set the method stops before creating the button, so mButton stays
		// null and later setters do nothing.
		if (res == null) {
			Log.e(TAG, "Missing resource for CommandID:" + commondId);
			return;
		}
		// Created once; later refreshes only swap images and listeners on the existing button.
		if (mButton == null) {
			if (mGivenSize) {
				mButton = new GLButton(mActivityContext.getGLContext(), 0, 0, mWidth, mHeight, res.mNormal, res.mPress, res.mDim, 0);
			} else {
				mButton = new GLButton(mActivityContext.getGLContext(), 0, 0, res.mNormal, res.mPress, res.mDim, 0);
			}
			addView(mButton);
			mButton.setTitle(getTitle());
			mButton.setObjectTag(mCommandId);
			// If the setting resolves to this same command, no subtitle is shown. Otherwise the
			// subtitle names the current mode, using its content description string when that id
			// is nonzero and its title string otherwise.
			if (commondId == mCommandId) {
				setSubTitle(null);
			} else {
				if (res.mContentDescription != 0) {
					setSubTitle(mActivityContext.getString(res.mContentDescription));
				} else {
					setSubTitle(mActivityContext.getString(res.mTitle));
				}
			}
		}
		// On every refresh, a group title that differs from the current mode's title gets that
		// mode title as subtitle.
		if (getTitle() != null && !getTitle().equals(mActivityContext.getString(res.mTitle))) {
			setSubTitle(mActivityContext.getString(res.mTitle));
		}
		// Without a click listener the pressed image is the normal image, so a press shows no
		// change.
		if (mClickListener != null) {
			mButton.setButtonResources(res. mNormal, res.mPress,
					res.mDim, 0);
		} else {
			mButton.setButtonResources(res. mNormal, res.mNormal,
					res.mDim, 0);
		}
		// The wrapper reads the inherited listener field only when an event fires and passes the
		// group as the source, so a listener set later still receives events and never sees the
		// inner button.
		mButton.setClickListener(new ClickListener() {
			@Override
			public boolean onClick(GLView v) {
				return mClickListener != null ? mClickListener.onClick(ItemDataButton.this)
						: false;
			}
		});
		mButton.setTouchListener(new TouchListener() {
			@Override
			public boolean onTouch(GLView v, MotionEvent e) {
				return mTouchListener != null ? mTouchListener.onTouch(ItemDataButton.this, e)
						: false;
			}
		});
		mButton.setFocusListener(new FocusListener() {
			
			@Override
			public boolean onFocusChanged(GLView v, int focusStatus) {
				// The focus wrapper passes the inner button as the view and returns true whenever
				// a listener exists, ignoring that listener's result.
				boolean ret = false;
				if(mFocusListener!=null){
					mFocusListener.onFocusChanged(v, focusStatus);
					ret = true;
				}
				return ret;
			}

		});
		if (mCommandId == 99) {
			mButton.setDraggable(false);
		}
		if (mModeText!=null) {
			String text = mActivityContext.getString(res.mTitle);
			// For menu 4 only the text before the first space is kept, so a title "A B" becomes
			// "A".
			if (menuId==4) {
				text = text.split(" ")[0];
			}
			mModeText.setText(text);
		}
	}

	@Override
	public void setClickListener(ClickListener listener) {
		// Before the inner button exists, the listener is only stored on the group.
		if (mButton == null) {
			super.setClickListener(listener);
			return;
		}
		if (listener == null) {
			mButton.setClickListener(null);
		} else {
			mButton.setClickListener(new ClickListener() {
				@Override
				public boolean onClick(GLView v) {
					return mClickListener != null ? mClickListener
							.onClick(ItemDataButton.this) : false;
				}
			});
		}
		// Resources are resolved the same way as in refreshButton, so adding or removing a
		// listener turns press feedback on or off at once.
		int menuId = CommandIdMap.getMenuIDByCommandID(mCommandId);
		int modeId = mCameraSettings.getSettingValue(menuId);
		int commondId = CommandIdMap.getCommandId(menuId, modeId);
		if (mCommandId == 99)
			commondId = 99;
		ResourceIDMap.ResourceIDSet res = mActivityContext.getMenuResourceDepot().mResourceIDMap.get(commondId);
		if (res != null && listener != null) {
			mButton.setButtonResources(res. mNormal, res.mPress,
					res.mDim, 0);
		} else if (res != null) {
			mButton.setButtonResources(res. mNormal, res.mNormal,
					res.mDim, 0);
		}
		// Storing the listener last is enough, since the wrapper above reads mClickListener only
		// when a click happens.
		super.setClickListener(listener);
	}

	@Override
	public void setFocusListener(FocusListener listener) {
		// Stored first so that this wrapper, and any wrapper a later refreshButton installs,
		// forwards to the new listener.
		mFocusListener = listener;
		if (mButton == null) {
			return;
		}
		if (listener == null) {
			mButton.setFocusListener(null);
		} else {
			mButton.setFocusListener(new FocusListener() {

				@Override
				public boolean onFocusChanged(GLView v, int focusStatus) {
					boolean ret = false;
					if(mFocusListener!=null){
						mFocusListener.onFocusChanged(v, focusStatus);
						ret = true;
					}
					return ret;
				}
			});
		}
	}

	@Override
	protected void onDraw() {
		// Each child is drawn with the group's matrix and clip rect, so the inner button follows
		// the group's transform.
		for (GLView item : mGLViews) {
			item.draw(getMatrix(), getClipRect());
		}
	}

	@Override
	public void onCameraSettingsChanged(int menuId, int modeId) {
		// Callbacks are ignored while the activity is being destroyed. Otherwise the changed menu
		// is mapped to a command, and only a match with this group's command refreshes it.
		if (!mActivityContext.isActivityDestoying()) {
			int commandId = CommandIdMap.getCommandId(menuId);
			if (commandId == mCommandId) {
				refreshButton();
			}
		}
	}

	@Override
	public synchronized void setSize(float width, float height) {
		if (mButton != null)
			mButton.setSize(width, height);
		mWidth = width;
		mHeight = height;
		super.setSize(width, height);
	}

	public void setMute(boolean mute) {
		if (mButton != null)
			mButton.setMute(mute);
	}

	public void setModeText(GLText text) {
		mModeText = text;
	}

	public void enableRippleEffect(boolean enable) {
		mRippleEffectEnabled = enable;
		if (mButton != null)
			mButton.enableRippleEffect(enable);
	}
	
	public void setRippleDiameter(float diameter) {
		if (mButton != null)
			mButton.setRippleDiameter(diameter);
	}
}
