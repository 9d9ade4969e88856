/*
 * Shows a text message as a GL view group. The text is measured with a Paint, drawn into a
 * GLStringTexture child, framed by a nine-patch background and placed on screen. The constructors
 * and setText overloads store the text, size, colour, width limit and duration, then build the
 * texture (initContent) or rebuild it (updateContent) and resize the group. setToastAlign places
 * the group in three setLeftTop slots, using the parent view's size when one is set. show makes
 * the toast visible, can fade it in, and posts mHideToast on the context's main handler so hide
 * runs after mDuration; hide, clear and every content rebuild cancel that post.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.AnimationUtil;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLStringTexture;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class Toast extends GLViewGroup {
	/**
	 * With this duration, show posts no auto-hide, so the toast stays up until hide or clear is
	 * called.
	 */
	public static final int TOAST_LENGTH_INFINITE = -1;
	public static final int TOAST_LENGTH_SHORT = 1500; // 1.5초
	public static final int TOAST_LENGTH_HALF = 3000; // 3초
	public static final int TOAST_LENGTH_LONG = 5000; // 5초

	/**
	 * The screen size comes from rounded dimension resources and is used by setToastAlign only
	 * when no parent view has been set.
	 */
	private final int SCREEN_WIDTH;
	private final int SCREEN_HEIGHT;

	private final int DEFAULT_PADDING_LEFT_RIGHT;
	private final int DEFAULT_PADDING_UP_DOWN;
	/**
	 * This padding is added on both sides of the measured text, so a string 120.4 pixels wide gets
	 * a texture width of ceil(120.4) + 2 = 123.
	 */
	private static int DEFAULT_PADDING = 1;
	/**
	 * This value is built from SCREEN_HEIGHT, not SCREEN_WIDTH. For example, a height of 1920 with
	 * a vertical padding of 20 gives 1920 - 80 = 1840.
	 */
	private final int DEFAULT_TEXT_MAX_WIDTH;

	/**
	 * These codes are read by setToastAlign. Only 2 is handled horizontally; 1, 2 and 3 are
	 * handled vertically, and any other code leaves that offset at 0.
	 */
	private int mH_Align = 2;// HORIZONTAL_CENTER = 2
	private int mV_Align = 3;// VERTICAL_BOTTOM = 3;

	/**
	 * When this is set, its width and height replace the screen size in setToastAlign.
	 */
	private GLView mParentView = null;

	private String mText = null;
	private int mTextSize;
	private int mTextColor;
	private int mMax_Width;
	private int mDuration;

	/**
	 * The texture stays null until content is built with a non-empty text. updateContent creates
	 * it only once.
	 */
	private GLStringTexture mMessage = null;
	private boolean mAnimationEnable = false;

	private OnToastDisplayListener mOnToastDisplayListener = null;

	/**
	 * The same Runnable instance is posted and removed, so removeCallbacks in hide, clear and the
	 * rebuild methods can find the pending post.
	 */
	private Runnable mHideToast = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * The visibility passed here is 0 after show and 4 after hide, which match View.VISIBLE and
	 * View.INVISIBLE.
	 */
	public interface OnToastDisplayListener {
		public void onToastDisplay(Toast toast, int visibility);
	}

	/**
	 * Every constructor loads the same screen and padding dimensions, then fills whatever the
	 * caller left out with the defaults below before calling initContent.
	 */
	public Toast(GLContext context, int rId) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = GLContext.getString(rId);
		mTextSize = (int) GLContext.getDimension(R.dimen.capture_help_text_size);
		// The default colour is a light grey with 215 in each channel.
		mTextColor = Color.rgb(0xd7, 0xd7, 0xd7);
		mMax_Width = DEFAULT_TEXT_MAX_WIDTH;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	public Toast(GLContext context, int rId, int textsize) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = GLContext.getString(rId);
		mTextSize = textsize;
		mTextColor = Color.rgb(0xd7, 0xd7, 0xd7);
		mMax_Width = DEFAULT_TEXT_MAX_WIDTH;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	public Toast(GLContext context, int rId, int textsize, int textcolor) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = GLContext.getString(rId);
		mTextSize = textsize;
		mTextColor = textcolor;
		mMax_Width = DEFAULT_TEXT_MAX_WIDTH;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	/**
	 * A maxwidth smaller than the measured text width makes initContent call setDynamicHeight with
	 * it.
	 */
	public Toast(GLContext context, int rId, int textsize, int textcolor, int maxwidth) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = GLContext.getString(rId);
		mTextSize = textsize;
		mTextColor = textcolor;
		mMax_Width = maxwidth;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	public Toast(GLContext context, int rId, int textsize, int textcolor, int maxwidth, int duration) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = GLContext.getString(rId);
		mTextSize = textsize;
		mTextColor = textcolor;
		mMax_Width = maxwidth;
		mDuration = duration;

		initContent();
	}

	/**
	 * The String constructors take the text as given. It must not be null, because initContent
	 * calls isEmpty on it.
	 */
	public Toast(GLContext context, String text) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = text;
		mTextSize = (int) GLContext.getDimension(R.dimen.capture_help_text_size);
		mTextColor = Color.rgb(0xd7, 0xd7, 0xd7);
		mMax_Width = DEFAULT_TEXT_MAX_WIDTH;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	public Toast(GLContext context, String text, int textsize) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = text;
		mTextSize = textsize;
		mTextColor = Color.rgb(0xd7, 0xd7, 0xd7);
		mMax_Width = DEFAULT_TEXT_MAX_WIDTH;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	public Toast(GLContext context, String text, int textsize, int textcolor) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = text;
		mTextSize = textsize;
		mTextColor = textcolor;
		mMax_Width = DEFAULT_TEXT_MAX_WIDTH;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	public Toast(GLContext context, String text, int textsize, int textcolor, int maxwidth) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = text;
		mTextSize = textsize;
		mTextColor = textcolor;
		mMax_Width = maxwidth;
		mDuration = TOAST_LENGTH_HALF;

		initContent();
	}

	public Toast(GLContext context, String text, int textsize, int textcolor, int maxwidth, int duration) {
		super(context);

		SCREEN_WIDTH = Math.round(GLContext.getDimension(R.dimen.screen_width));
		SCREEN_HEIGHT = Math.round(GLContext.getDimension(R.dimen.screen_height));
		DEFAULT_PADDING_LEFT_RIGHT = (int) GLContext.getDimension(R.dimen.golf_default_padding_left_right);
		DEFAULT_PADDING_UP_DOWN = (int) GLContext.getDimension(R.dimen.golf_default_padding_up_down);
		DEFAULT_TEXT_MAX_WIDTH = SCREEN_HEIGHT - DEFAULT_PADDING_UP_DOWN * 4;

		mText = text;
		mTextSize = textsize;
		mTextColor = textcolor;
		mMax_Width = maxwidth;
		mDuration = duration;

		initContent();
	}

	public void setOnToastDisplayListener(OnToastDisplayListener l) {
		mOnToastDisplayListener = l;
	}

	/**
	 * Each setText overload changes only the fields it is given and keeps the rest, such as the
	 * width limit and duration.
	 */
	public void setText(String text) {
		mText = text;
		updateContent();
	}

	public void setText(String text, int textsize) {
		mText = text;
		mTextSize = textsize;
		updateContent();
	}

	public void setText(String text, int textsize, int textcolor) {
		mText = text;
		mTextSize = textsize;
		mTextColor = textcolor;
		updateContent();
	}

	public void setText(int rId) {
		mText = GLContext.getString(rId);
		updateContent();
	}

	public void setText(int rId, int textsize) {
		mText = GLContext.getString(rId);
		mTextSize = textsize;
		updateContent();
	}

	public void setText(int rId, int textsize, int textcolor) {
		mText = GLContext.getString(rId);
		mTextSize = textsize;
		mTextColor = textcolor;
		updateContent();
	}

	/**
	 * The method is synchronized on the Toast. It creates the texture, adds it as a child and
	 * sizes the group around it.
	 */
	private synchronized void initContent() {
		// A new toast always starts invisible, and becomes visible only when show is called.
		setVisibility(View.INVISIBLE); // invisible

		// If there is no context or the text is empty, nothing is built: mMessage stays null and
		// the group keeps its size.
		if (getContext() != null && !mText.isEmpty()) {
			Paint mPaint = new Paint();
			mPaint.setTextSize(mTextSize);
			mPaint.setColor(mTextColor);
			mPaint.setAntiAlias(true);

			Paint.FontMetricsInt mMetrics = mPaint.getFontMetricsInt();

			int mStringWidth = (int) Math.ceil(mPaint.measureText(mText)) + DEFAULT_PADDING * 2;
			// The ascent is negative, so an ascent of -30 and a descent of 8 give 38 + 2 = 40
			// pixels.
			int mStringHeight = mMetrics.descent - mMetrics.ascent + DEFAULT_PADDING * 2;


			// The texture is created with an empty string; the real text, size and colour are
			// applied by the setText call that follows.
			mMessage = new GLStringTexture(getContext(), DEFAULT_PADDING_LEFT_RIGHT, DEFAULT_PADDING_UP_DOWN,
					mStringWidth, mStringHeight,
					2, 2, "", mTextSize, mTextColor, false);

			mMessage.setText(mText, mTextSize, mTextColor);

			if (mMessage.getWidth() > mMax_Width) {
				mMessage.setDynamicHeight(mMax_Width);
			}

			// The group must be sized before setToastAlign, because centring reads getWidth and
			// getHeight. A 300-pixel message with 24 pixels of side padding gives a width of 348.
			setSize(mMessage.getWidth() + DEFAULT_PADDING_LEFT_RIGHT * 2, mMessage.getHeight() + DEFAULT_PADDING_UP_DOWN
					* 2);

			setNinePatchBackground(R.drawable.tw_toast_frame_holo_dark);
			addView(mMessage);
			setToastAlign(mH_Align, mV_Align);
			setRotatable(true);

			// Any auto-hide still pending from an earlier show is dropped, so it cannot close the
			// rebuilt toast.
			if (getContext().getMainHandler() != null) {
				getContext().getMainHandler().removeCallbacks(mHideToast);
			}
		}
	}

	/**
	 * Every setText overload ends here. Because this method sets the toast invisible and cancels
	 * the timer, changing text on a showing toast hides it until show is called again.
	 */
	private synchronized void updateContent() {
		setVisibility(View.INVISIBLE); // invisible

		if (getContext() != null && !mText.isEmpty()) {
			Paint mPaint = new Paint();
			mPaint.setTextSize(mTextSize);
			mPaint.setColor(mTextColor);
			mPaint.setAntiAlias(true);

			Paint.FontMetricsInt mMetrics = mPaint.getFontMetricsInt();

			int mStringWidth = (int) Math.ceil(mPaint.measureText(mText)) + DEFAULT_PADDING * 2;
			int mStringHeight = mMetrics.descent - mMetrics.ascent + DEFAULT_PADDING * 2;

			// The texture is built only once and reused afterwards, so the width and height
			// measured above matter only on first creation. addView, the background and rotation
			// are set only when the texture is created, so the texture is never added twice.
			if (mMessage == null) {
				mMessage = new GLStringTexture(getContext(), DEFAULT_PADDING_LEFT_RIGHT, DEFAULT_PADDING_UP_DOWN,
						mStringWidth, mStringHeight,
						2, 2, "", mTextSize, mTextColor, false);
				setNinePatchBackground(R.drawable.tw_toast_frame_holo_dark);
				addView(mMessage);
				setRotatable(true);
			}

			mMessage.setText(mText, mTextSize, mTextColor);

			if (mMessage.getWidth() > mMax_Width) {
				mMessage.setDynamicHeight(mMax_Width);
			}

			setSize(mMessage.getWidth() + DEFAULT_PADDING_LEFT_RIGHT * 2, mMessage.getHeight() + DEFAULT_PADDING_UP_DOWN
					* 2);
			// The group is aligned again because its size may have changed with the new text.
			setToastAlign(mH_Align, mV_Align);

			if (getContext().getMainHandler() != null) {
				getContext().getMainHandler().removeCallbacks(mHideToast);
			}
		}
	}

	/**
	 * The new duration is used by the next show; a hide already posted keeps its old delay.
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	/**
	 * The stored codes are kept for later rebuilds. Offsets are computed from the current size for
	 * three position slots and passed to setLeftTop.
	 */
	public void setToastAlign(int h_align, int v_align) {
		mH_Align = h_align;
		mV_Align = v_align;

		int mScreen_Width = SCREEN_WIDTH;
		int mScreen_Height = SCREEN_HEIGHT;

		// The parent view's size, when present, replaces the screen constants; it is truncated to
		// int.
		if (mParentView != null) {
			mScreen_Width = (int) mParentView.getWidth();
			mScreen_Height = (int) mParentView.getHeight();
		}

		int mLeft_0 = 0;
		int mTop_0 = 0;

		int mLeft_90 = 0;
		int mTop_90 = 0;

		int mLeft_270 = 0;
		int mTop_270 = 0;

		switch (mH_Align) {
		case 2: // horizontal center
			// Integer halving happens before the float subtraction. A width of 1080 and a toast
			// 400 wide give 540 - 200.0 = 340.
			mLeft_0 = (int) (mScreen_Width / 2 - getWidth() / 2.0f);
			mLeft_90 = (int) (mScreen_Height / 2 - getWidth() / 2.0f);
			mLeft_270 = (int) (mScreen_Height / 2 + getWidth() / 2.0f);
			break;
		default:
			break;
		}

		switch (mV_Align) {
		case 1: // top
			mTop_0 = (int) (mScreen_Height / 5 - getHeight() / 2.0f);
			mTop_90 = (int) (mScreen_Width * 6 / 8 + getHeight() / 2.0f);
			mTop_270 = (int) (mScreen_Width * 2 / 8 - getHeight() / 2.0f);
			break;
		case 2: // vertical center
			mTop_0 = (int) (mScreen_Height / 2 - getHeight() / 2.0f);
			mTop_90 = (int) (mScreen_Width / 2 + getHeight() / 2.0f);
			mTop_270 = (int) (mScreen_Width / 2 - getHeight() / 2.0f);
			break;
		case 3: // bottom
			// For the bottom slot, a height of 1920 and a toast 100 tall give 1536 - 50 = 1486.
			mTop_0 = (int) (mScreen_Height * 4 / 5 - getHeight() / 2.0f);
			mTop_90 = (int) (mScreen_Width * 2 / 8 + getHeight() / 2.0f);
			mTop_270 = (int) (mScreen_Width * 6 / 8 - getHeight() / 2.0f);
			break;
		default:
			break;
		}

		// Slot 0 takes left then top. Slots 1 and 3 take the _90 and _270 top value first and the
		// left value second.
		setLeftTop(0, mLeft_0, mTop_0);
		setLeftTop(1, mTop_90, mLeft_90);
		setLeftTop(3, mTop_270, mLeft_270);
	}

	public void show() {
		// The auto-hide is scheduled only for finite durations and only when the context has a
		// main handler.
		if (mDuration != TOAST_LENGTH_INFINITE && getContext().getMainHandler() != null) {
			if (getContext().getMainHandler().hasMessages(0, mHideToast)) {
				return;
			}

			// The callback is removed, then posted again, so the hide timer restarts from this
			// call.
			getContext().getMainHandler().removeCallbacks(mHideToast);
			getContext().getMainHandler().postDelayed(mHideToast, mDuration);
		}

		// When fading is on, the listener is also notified when the fade-in animation ends.
		if (mAnimationEnable) {
			setAnimation(AnimationUtil.getAlphaOnAnimation());
			setAnimationEventListener(new AnimationEventListener() {
				@Override
				public boolean onAnimationStart(GLView view, Animation animation) {
					return false;
				}

				@Override
				public boolean onAnimationEnd(GLView view, Animation animation) {
					if (mOnToastDisplayListener != null) {
						mOnToastDisplayListener.onToastDisplay(Toast.this, 0);
					}

					return false;
				}
			});

			startAnimation();
		} else {
			// Any earlier animation is cleared and alpha is forced to full, so an earlier call's
			// animation or alpha does not carry over.
			setAnimation(null);
			setAlpha(1.0f);
		}

		setVisibility(View.VISIBLE); // visible

		if (mOnToastDisplayListener != null) {
			mOnToastDisplayListener.onToastDisplay(this, 0);
		}
	}

	/**
	 * The pending auto-hide is cancelled first, so calling hide by hand also stops the timer.
	 */
	public void hide() {
		if (getContext().getMainHandler() != null) {
			getContext().getMainHandler().removeCallbacks(mHideToast);
		}

		// A toast that is already invisible is not animated; the listener is only told 4 again.
		if (getVisibility() == View.INVISIBLE) {
			if (mOnToastDisplayListener != null) {
				mOnToastDisplayListener.onToastDisplay(this, 4);
			}
		} else {
			if (mAnimationEnable) {
				// In this branch, visibility is not set here; the listener hears 4 when the
				// fade-out animation ends.
				setAnimation(AnimationUtil.getAlphaOffAnimation(), true);
				setAnimationEventListener(new AnimationEventListener() {
					@Override
					public boolean onAnimationStart(GLView view, Animation animation) {
						return false;
					}

					@Override
					public boolean onAnimationEnd(GLView view, Animation animation) {
						if (mOnToastDisplayListener != null) {
							mOnToastDisplayListener.onToastDisplay(Toast.this, 4);
						}

						return false;
					}
				});
				startAnimation();
			} else {
				// Without animation, the toast is hidden and the listener is notified at once.
				setAnimation(null);
				setVisibility(View.INVISIBLE);

				if (mOnToastDisplayListener != null) {
					mOnToastDisplayListener.onToastDisplay(this, 4);
				}
			}
		}
	}

	@Override
	public void clear() {
		if (getContext().getMainHandler() != null) {
			getContext().getMainHandler().removeCallbacks(mHideToast);
		}

		super.clear();
	}

	/**
	 * A new parent affects placement only at the next setToastAlign, which runs on the next
	 * content rebuild or an explicit call.
	 */
	public void setParentView(GLView parentView) {
		mParentView = parentView;
	}

	/**
	 * This setting is read only when show or hide runs, so it does not change an animation already
	 * started.
	 */
	public void setAnimationEnable(boolean animationEnable) {
		mAnimationEnable = animationEnable;
	}
}
