package com.sec.android.glview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * A button drawn from an image per state (normal, pressed, dim, selected) and/or a text. A press
 * released inside the button clicks it; while pressed (or focused) it shows its highlight colour,
 * and a ripple circle while pressed. Made without a size, it takes the size of its image (and
 * text).
 */
public class GLButton extends GLView {
	private static final String TAG = "GLButton";

	/** Told when the button is pressed and released. */
	public interface ButtonPressListener {
		public void onPressStatusChanged(GLView view, boolean pressed);
	}

	/**
	 * Told when the highlight (shown while pressed or focused) comes and goes; the nearest
	 * ancestor that implements it is told.
	 */
	public interface ButtonHighlightChangeListener {
		public void onButtonHighlightChanged(GLView view, boolean highlight);
	}

	protected GLImage mNormalImage = null;
	protected GLImage mPressedImage = null;
	protected GLImage mDimImage = null;
	protected GLImage mSelectedImage = null;
	/** Whether the selected state falls back to the pressed image when there's no selected one. */
	protected boolean mSelectedShowsPressed = false;
	private float mResourceOffsetX = 0f;
	private float mResourceOffsetY = 0f;

	private int mHighlightColor = 0;
	private Bitmap.Config mHighlightConfig = null;
	private GLTexture mHighlight = null;
	private boolean mHighlightVisible = true;
	private boolean mHighlighted = false;

	private GLView mTextView = null;
	private boolean mOwnTextView = false;
	private boolean mTextVisible = true;
	private float mTextPositionX = 0f;
	private float mTextPositionY = 0f;
	private Rect mTextPaddings = new Rect();

	private boolean mPressed = false;
	private boolean mSelected = false;
	private boolean mMute = false;
	private boolean mForcedClipping = false;
	private boolean mRippleEnabled = true;
	private float mRippleDiameter = 0f;
	private int mNextFocusUpId = 0;
	/** Set when onTouchEvent saw the current event (to tell listener-consumed events apart). */
	private boolean mTouchSeen = false;

	private ButtonPressListener mButtonPressListener = null;

	/** A button is clickable, as an Android Button is, whether it has a click or only a touch listener (the shutter). */
	{
		mClickable = true;
	}

	/** Sized to the normal image. */
	public GLButton(GLContext glContext, float left, float top, int normal, int pressed, int dim, int selected) {
		super(glContext, left, top);
		setButtonResources(normal, pressed, dim, selected);
	}

	/** Sized to the normal image, with a highlight of the given colour in a bitmap of the config. */
	public GLButton(GLContext glContext, float left, float top, int normal, int pressed, int dim,
			int highlightColor, Bitmap.Config config) {
		super(glContext, left, top);
		setButtonResources(normal, pressed, dim, 0);
		setHighlight(highlightColor, config);
	}

	public GLButton(GLContext glContext, float left, float top, float width, float height, int normal, int pressed,
			int dim) {
		this(glContext, left, top, width, height, normal, pressed, dim, 0);
	}

	public GLButton(GLContext glContext, float left, float top, float width, float height, int normal, int pressed,
			int dim, int selected) {
		super(glContext, left, top, width, height);
		setButtonResources(normal, pressed, dim, selected);
	}

	public GLButton(GLContext glContext, float left, float top, float width, float height, int normal, int pressed,
			int dim, int highlightColor, Bitmap.Config config) {
		super(glContext, left, top, width, height);
		setButtonResources(normal, pressed, dim, 0);
		setHighlight(highlightColor, config);
	}

	/* ---------------------------------------------------------------- images */

	private GLImage newImage(int resId) {
		if (resId == 0) {
			return null;
		}
		GLImage image = new GLImage(mGLContext, mResourceOffsetX, mResourceOffsetY, resId);
		image.mParent = this;
		return image;
	}

	private GLImage newImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		GLImage image = new GLImage(mGLContext, mResourceOffsetX, mResourceOffsetY, bitmap.getWidth(),
				bitmap.getHeight(), bitmap);
		image.mParent = this;
		return image;
	}

	private void clearImages() {
		GLImage[] images = { mNormalImage, mPressedImage, mDimImage, mSelectedImage };
		for (GLImage image : images) {
			if (image != null) {
				image.clear();
			}
		}
		mNormalImage = mPressedImage = mDimImage = mSelectedImage = null;
	}

	/** Images for the states (0 for none). */
	public void setButtonResources(int normal, int pressed, int dim, int selected) {
		clearImages();
		mNormalImage = newImage(normal);
		mPressedImage = newImage(pressed);
		mDimImage = newImage(dim);
		mSelectedImage = newImage(selected);
		updateSizeFromContent();
		onLayoutChanged();
	}

	public void setButtonResources(Bitmap normal, Bitmap pressed) {
		clearImages();
		mNormalImage = newImage(normal);
		mPressedImage = newImage(pressed);
		updateSizeFromContent();
		onLayoutChanged();
	}

	/** Bitmap images for the states; for GLSelectButton. */
	protected void setButtonResources(Bitmap normal, Bitmap pressed, Bitmap selected) {
		setButtonResources(normal, pressed);
		mSelectedImage = newImage(selected);
		updateSizeFromContent();
	}

	/** Draws the images at this offset inside the button. */
	public void setResourceOffset(float x, float y) {
		mResourceOffsetX = x;
		mResourceOffsetY = y;
		GLImage[] images = { mNormalImage, mPressedImage, mDimImage, mSelectedImage };
		for (GLImage image : images) {
			if (image != null) {
				image.moveLayoutAbsolute(x, y, false);
			}
		}
		updateSizeFromContent();
		onLayoutChanged();
	}

	private GLImage getCurrentImage() {
		if (mDim && mDimImage != null) {
			return mDimImage;
		}
		if (mPressed && mPressedImage != null) {
			return mPressedImage;
		}
		if (mSelected) {
			if (mSelectedImage != null) {
				return mSelectedImage;
			}
			if (mSelectedShowsPressed && mPressedImage != null) {
				return mPressedImage;
			}
		}
		return mNormalImage;
	}

	/** A button made without a size covers its normal image and its text. */
	private void updateSizeFromContent() {
		if (mSizeGiven) {
			return;
		}
		float width = 0f;
		float height = 0f;
		if (mNormalImage != null) {
			width = mNormalImage.getLeft() + mNormalImage.getWidth();
			height = mNormalImage.getTop() + mNormalImage.getHeight();
		}
		if (mTextView != null) {
			width = Math.max(width, mTextView.getLeft() + mTextView.getWidth());
			height = Math.max(height, mTextView.getTop() + mTextView.getHeight());
		}
		mWidth = width;
		mHeight = height;
	}

	/* ---------------------------------------------------------------- highlight */

	private void setHighlight(int color, Bitmap.Config config) {
		mHighlightColor = color;
		mHighlightConfig = config != null ? config : Bitmap.Config.ARGB_8888;
		if (mHighlight != null) {
			mHighlight.clear();
			mHighlight = null;
		}
		if (color == 0) {
			return;
		}
		mHighlight = new GLTexture(mGLContext, 0, 0, getWidth(), getHeight()) {
			@Override
			protected Bitmap loadBitmap() {
				int width = Math.round(getWidth());
				int height = Math.round(getHeight());
				if (width <= 0 || height <= 0) {
					return null;
				}
				Bitmap bitmap = Bitmap.createBitmap(width, height, mHighlightConfig);
				new Canvas(bitmap).drawColor(mHighlightColor);
				return bitmap;
			}
		};
		mHighlight.mParent = this;
	}

	public void setHighlightVisibility(boolean visible) {
		mHighlightVisible = visible;
		updateHighlight();
	}

	private void updateHighlight() {
		boolean highlighted = mHighlightVisible && (mPressed || mIsFocused);
		if (highlighted != mHighlighted) {
			mHighlighted = highlighted;
			for (GLView v = mParent; v != null; v = v.mParent) {
				if (v instanceof ButtonHighlightChangeListener) {
					((ButtonHighlightChangeListener) v).onButtonHighlightChanged(this, highlighted);
					break;
				}
			}
			onLayoutChanged();
		}
	}

	/* ---------------------------------------------------------------- text */

	/** Shows the view (a GLText) on the button, at its own position inside the button. */
	@Override
	public void setText(GLView text) {
		if (mTextView != null && mTextView != text && mOwnTextView) {
			mTextView.clear();
		}
		mTextView = text;
		mOwnTextView = false;
		if (text != null) {
			text.mParent = this;
			if (mForcedClipping) {
				text.setClipping(true);
			}
		}
		super.setText(text);
		updateSizeFromContent();
		onLayoutChanged();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		if (mTextView instanceof GLText) {
			((GLText) mTextView).setText(text);
		} else {
			setOwnText(new GLText(mGLContext, 0, 0, getWidth(), getHeight(), text));
		}
	}

	@Override
	public void setText(String text, int size, int color) {
		setText(text, (float) size, color, false);
	}

	@Override
	public void setText(String text, float size, int color, boolean shadow) {
		super.setText(text);
		setOwnText(new GLText(mGLContext, 0, 0, getWidth(), getHeight(), text, size, color, shadow));
	}

	@Override
	public void setText(String text, float size, int color, int shadowColor, boolean shadow, boolean stroke) {
		super.setText(text);
		GLText glText = new GLText(mGLContext, 0, 0, getWidth(), getHeight(), text, size, color, shadow);
		glText.setText(text, size, color, shadowColor, shadow, stroke);
		setOwnText(glText);
	}

	private void setOwnText(GLText text) {
		if (mTextView != null && mOwnTextView) {
			mTextView.clear();
		}
		mTextView = text;
		mOwnTextView = true;
		text.mParent = this;
		text.setAlign(GLText.HALIGN_CENTER, GLText.VALIGN_MIDDLE);
		if (mStroke) {
			text.setStroke(mStroke, mStrokeWidth, mStrokeColor);
		}
		if (mForcedClipping) {
			text.setClipping(true);
		}
		layoutOwnText();
		onLayoutChanged();
	}

	/** The button's own text fills the button from its text position, less the paddings. */
	private void layoutOwnText() {
		if (mTextView == null || !mOwnTextView) {
			return;
		}
		float x = mTextPositionX + mTextPaddings.left;
		float y = mTextPositionY + mTextPaddings.top;
		mTextView.moveLayoutAbsolute(x, y, false);
		mTextView.setSize(Math.max(0f, getWidth() - x - mTextPaddings.right),
				Math.max(0f, getHeight() - y - mTextPaddings.bottom));
	}

	public void setTextPosition(float x, float y) {
		mTextPositionX = x;
		mTextPositionY = y;
		if (mOwnTextView) {
			layoutOwnText();
		} else if (mTextView != null) {
			mTextView.moveLayoutAbsolute(x, y, false);
		}
		onLayoutChanged();
	}

	public void setTextPaddings(Rect paddings) {
		mTextPaddings = paddings != null ? new Rect(paddings) : new Rect();
		layoutOwnText();
		onLayoutChanged();
	}

	public void setTextAlign(int hAlign, int vAlign) {
		if (mTextView instanceof GLText) {
			((GLText) mTextView).setAlign(hAlign, vAlign);
		}
	}

	public void setTextVisibility(boolean visible) {
		mTextVisible = visible;
		onLayoutChanged();
	}

	@Override
	public void setStroke(boolean stroke, float width, int color) {
		super.setStroke(stroke, width, color);
		if (mTextView != null) {
			mTextView.setStroke(stroke, width, color);
		}
	}

	/* ---------------------------------------------------------------- state */

	public void setPressed(boolean pressed) {
		if (mPressed == pressed) {
			return;
		}
		mPressed = pressed;
		if (mButtonPressListener != null) {
			mButtonPressListener.onPressStatusChanged(this, pressed);
		}
		updateHighlight();
		onLayoutChanged();
	}

	public boolean isPressed() {
		return mPressed;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
		onLayoutChanged();
	}

	public boolean isSelected() {
		return mSelected;
	}

	@Override
	public void setDim(boolean dim) {
		if (dim) {
			setPressed(false);
		}
		super.setDim(dim);
	}

	/** A muted button makes no click sound. */
	public void setMute(boolean mute) {
		mMute = mute;
	}

	public void setButtonPressListener(ButtonPressListener listener) {
		mButtonPressListener = listener;
	}

	public void enableRippleEffect(boolean enable) {
		mRippleEnabled = enable;
	}

	/** Diameter of the ripple circle; 0 (the default) takes the button's larger side. */
	public void setRippleDiameter(float diameter) {
		mRippleDiameter = diameter;
	}

	/** Keeps the text inside the button's bounds. */
	public void setForcedClipping(boolean forced) {
		mForcedClipping = forced;
		if (forced && mTextView != null) {
			mTextView.setClipping(true);
		}
	}

	/** Key focus moving up from this button goes to the view with this id. */
	public void setNextFocusUpId(int id) {
		mNextFocusUpId = id;
	}

	@Override
	public boolean requestFocus(int direction, GLView focused) {
		if (direction == View.FOCUS_UP && mNextFocusUpId != 0 && mGLContext != null) {
			GLView next = mGLContext.findViewById(mNextFocusUpId);
			if (next != null && next != focused && next.canTakeFocus() && next.requestFocus()) {
				return true;
			}
		}
		return super.requestFocus(direction, focused);
	}

	@Override
	public void onFocusStatusChanged(int focusStatus) {
		super.onFocusStatusChanged(focusStatus);
		updateHighlight();
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if (mHighlight != null) {
			mHighlight.setSize(width, height);
			mHighlight.clear();
		}
		layoutOwnText();
	}

	/* ---------------------------------------------------------------- touch */

	/**
	 * An event the touch listener (or a drag) took instead of the button, say a list starting to
	 * scroll, ends the press.
	 */
	@Override
	public boolean touchEvent(MotionEvent e) {
		mTouchSeen = false;
		boolean result = super.touchEvent(e);
		if (result && !mTouchSeen && mPressed) {
			setPressed(false);
		}
		return result;
	}

	/**
	 * Down presses the button, a move out of it releases it, and an up while still pressed
	 * clicks it. Every event is taken.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		mTouchSeen = true;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPressed && !contains(e.getX(), e.getY())) {
				setPressed(false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean click = mPressed;
			setPressed(false);
			if (click) {
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			return true;
		}
		return false;
	}

	@Override
	protected boolean performClick() {
		if (mClickListener == null || !mClickable || mDim) {
			return false;
		}
		if (!mMute && GLContext.getApplicationContext() != null) {
			AudioManager audioManager = (AudioManager) GLContext.getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
			}
		}
		return super.performClick();
	}

	/* ---------------------------------------------------------------- drawing */

	@Override
	protected boolean onLoad() {
		boolean loaded = true;
		GLImage image = getCurrentImage();
		if (image != null) {
			loaded = image.load();
		}
		return loaded;
	}

	@Override
	protected void onDraw() {
		float[] matrix = getMatrix();
		Rect clip = getClipRect();
		if (mHighlighted && mHighlight != null) {
			mHighlight.draw(matrix, clip);
		}
		GLImage image = getCurrentImage();
		if (image != null) {
			image.draw(matrix, clip);
		}
		if (mPressed && mRippleEnabled && mGLContext.isRippleEffectEnabled()) {
			float diameter = mRippleDiameter > 0f ? mRippleDiameter : Math.max(getWidth(), getHeight());
			GLUtil.drawQuad(mGLContext, GLProgramStorage.PROGRAM_CIRCLE_COLOR, matrix, (getWidth() - diameter) / 2f,
					(getHeight() - diameter) / 2f, diameter, diameter, 0, 0, mGLContext.getRippleEffectColor(),
					getEffectiveAlpha());
		}
		if (mTextVisible && mTextView != null) {
			mTextView.draw(matrix, clip);
		}
	}

	@Override
	protected void onReset() {
		GLView[] views = { mNormalImage, mPressedImage, mDimImage, mSelectedImage, mHighlight, mTextView };
		for (GLView view : views) {
			if (view != null) {
				view.reset();
			}
		}
	}

	@Override
	public void clear() {
		clearImages();
		if (mHighlight != null) {
			mHighlight.clear();
			mHighlight = null;
		}
		if (mTextView != null && mOwnTextView) {
			mTextView.clear();
		}
		mTextView = null;
		mButtonPressListener = null;
		super.clear();
	}
}
