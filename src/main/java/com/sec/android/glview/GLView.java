package com.sec.android.glview;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the GL widget toolkit. A view has a position relative to its parent (per orientation
 * when setLeftTop is used), a size, a translation and a scale; its screen matrix is the parent's
 * matrix times an animation matrix (in the parent's space) times its own transform. Hit tests,
 * clip rects and focus search use the same matrices, so they work whether or not a frame has
 * been drawn.
 */
public class GLView {
	private static final String TAG = "GLView";

	private static final AtomicInteger sNextId = new AtomicInteger(1);

	/* Listener interfaces */
	public interface ClickListener {
		public boolean onClick(GLView view);
	}

	public interface TouchListener {
		public boolean onTouch(GLView view, MotionEvent e);
	}

	public interface KeyListener {
		public boolean onKeyDown(GLView view, KeyEvent event);

		public boolean onKeyUp(GLView view, KeyEvent event);
	}

	public interface FocusListener {
		public boolean onFocusChanged(GLView view, int focusStatus);
	}

	public interface DragListener {
		public void onDragStart(GLView view, float x, float y);

		public void onDrag(GLView view, float x, float y, float dx, float dy);

		public void onDragEnd(GLView view, float x, float y);
	}

	public interface AnimationEventListener {
		public boolean onAnimationStart(GLView view, Animation animation);

		public boolean onAnimationEnd(GLView view, Animation animation);
	}

	public interface OrientationChangeListener {
		public void onOrientationChanged(int orientation);
	}

	protected GLContext mGLContext;
	public GLView mParent = null;

	/* Identity */
	private final int mId;
	private int mTag = 0;
	private String mObjectTag = null;
	public String mTitle = null;
	public String mContentDescription = null;
	protected String mSubTitle = null;
	protected String mText = null;

	/* Layout: base position (orientation 0 / not rotatable) and per-orientation left-top */
	protected float mLeft;
	protected float mTop;
	protected float mWidth;
	protected float mHeight;
	protected boolean mSizeGiven = false;
	private final float[][] mLeftTop = new float[4][2];
	private final boolean[] mLeftTopSet = new boolean[4];
	protected float mTranslateX = 0f;
	protected float mTranslateY = 0f;
	protected float mScaleX = 1f;
	protected float mScaleY = 1f;

	/* Orientation */
	protected int mOrientation = 0;
	protected boolean mRotatable = false;
	protected boolean mCenterPivot = false;
	protected boolean mRotateAnimation = false;
	protected int mRotateAnimationDuration = 300;
	private float mRotateFromDegree = 0f;
	private float mRotateToDegree = 0f;
	private long mRotateStartTime = -1;

	/* State */
	protected int mVisibility = View.VISIBLE;
	protected boolean mDim = false;
	protected float mAlpha = 1f;
	protected boolean mClipping = true;
	protected boolean mClickable = false;
	protected boolean mFocusable = false;
	protected boolean mBypassTouch = false;
	protected boolean mDraggable = true;
	protected boolean mIsFocused = false;
	protected boolean mInScreen = false;
	protected boolean mLoaded = false;
	protected int mColor = 0;
	protected boolean mStroke = false;
	protected float mStrokeWidth = 0f;
	protected int mStrokeColor = 0;

	/* Listeners */
	protected ClickListener mClickListener = null;
	protected TouchListener mTouchListener = null;
	protected KeyListener mKeyListener = null;
	protected FocusListener mFocusListener = null;
	protected DragListener mDragListener = null;
	protected AnimationEventListener mAnimationEventListener = null;
	protected OrientationChangeListener mOrientationChangeListener = null;

	/* Focus navigation */
	private GLView mNextFocusUpView = null;
	private GLView mNextFocusDownView = null;
	private GLView mNextFocusLeftView = null;
	private GLView mNextFocusRightView = null;

	/* Animation */
	private Animation mAnimation = null;
	private boolean mAnimationStarted = false;
	private boolean mAnimationStartNotified = false;
	private boolean mAnimationFinished = true;
	private boolean mHideAfterAnimation = false;
	private final Transformation mTransformation = new Transformation();
	private final float[] mAnimMatrix = new float[16];
	private float mAnimAlpha = 1f;

	/* Touch state */
	private boolean mPressed = false;
	private boolean mDragging = false;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;

	/* Background */
	private GLNinePatch mBackground = null;

	/* Matrices of the last draw */
	private final float[] mMatrix = new float[16];
	/** The clip of the last draw (what children are drawn in). */
	Rect mDrawClip = new Rect();

	public GLView(GLContext glContext, float left, float top, float width, float height) {
		this(glContext, left, top);
		mWidth = width;
		mHeight = height;
		mSizeGiven = true;
	}

	/**
	 * Without a size; subclasses size themselves (initSize) once loaded.
	 */
	protected GLView(GLContext glContext, float left, float top) {
		mGLContext = glContext;
		mId = sNextId.getAndIncrement();
		mLeft = left;
		mTop = top;
		mLeftTop[0][0] = left;
		mLeftTop[0][1] = top;
		Matrix.setIdentityM(mAnimMatrix, 0);
		Matrix.setIdentityM(mMatrix, 0);
	}

	public GLContext getContext() {
		return mGLContext;
	}

	/* ---------------------------------------------------------------- identity */

	public int getId() {
		return mId;
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public int getTag() {
		return mTag;
	}

	public void setObjectTag(String objectTag) {
		mObjectTag = objectTag;
	}

	public void setObjectTag(int objectTag) {
		mObjectTag = String.valueOf(objectTag);
	}

	public String getObjectTag() {
		return mObjectTag;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	public void setContentDescription(String description) {
		mContentDescription = description;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setText(String text, int size, int color) {
		setText(text);
	}

	public void setText(String text, float size, int color, boolean shadow) {
		setText(text);
	}

	public void setText(String text, float size, int color, int shadowColor, boolean shadow, boolean stroke) {
		setText(text);
	}

	public void setText(GLView text) {
		if (text != null) {
			mText = text.mText;
		}
	}

	/**
	 * What the screen reader speaks: the content description if one is set, else the title (or
	 * text), followed by the subtitle.
	 */
	public String getTtsString() {
		String tts = mContentDescription != null ? mContentDescription : (mTitle != null ? mTitle : mText);
		if (mSubTitle != null && mSubTitle.length() > 0) {
			tts = (tts != null ? tts + ", " : "") + mSubTitle;
		}
		return tts != null ? tts : "";
	}

	/* ---------------------------------------------------------------- layout */

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public float getLayoutX() {
		return mLeft;
	}

	public float getLayoutY() {
		return mTop;
	}

	/** Left in the parent's space for the current orientation, translation included. */
	public float getCurrentLeft() {
		return currentLeftTop()[0] + mTranslateX;
	}

	public float getCurrentTop() {
		return currentLeftTop()[1] + mTranslateY;
	}

	public float getTranslateX() {
		return mTranslateX;
	}

	public float getTranslateY() {
		return mTranslateY;
	}

	public void setSize(float width, float height) {
		mWidth = width;
		mHeight = height;
		mSizeGiven = true;
		if (mBackground != null) {
			mBackground.setSize(width, height);
		}
		onLayoutChanged();
	}

	public void setWidth(float width) {
		setSize(width, mHeight);
	}

	public void setHeight(float height) {
		setSize(mWidth, height);
	}

	public void moveLayout(float dx, float dy) {
		moveLayoutAbsolute(mLeft + dx, mTop + dy);
	}

	public void moveLayoutAbsolute(float left, float top) {
		moveLayoutAbsolute(left, top, true);
	}

	/**
	 * With update false the new position is kept but the parent is not told, which
	 * updateLayout(true) then does.
	 */
	public void moveLayoutAbsolute(float left, float top, boolean update) {
		mLeft = left;
		mTop = top;
		mLeftTop[0][0] = left;
		mLeftTop[0][1] = top;
		if (update) {
			updateLayout(true);
		}
	}

	public void moveBaseLayoutAbsolute(float left, float top) {
		moveLayoutAbsolute(left, top, true);
	}

	/**
	 * The left-top corner of the view in the parent's space while the given orientation is
	 * current; the view turns about that corner. Orientation 0 is the base layout.
	 */
	public void setLeftTop(int orientation, float left, float top) {
		if (orientation < 0 || orientation > 3) {
			return;
		}
		mLeftTop[orientation][0] = left;
		mLeftTop[orientation][1] = top;
		mLeftTopSet[orientation] = true;
		if (orientation == 0) {
			mLeft = left;
			mTop = top;
		}
		onLayoutChanged();
	}

	public void updateLayout(boolean notifyParent) {
		if (notifyParent && mParent instanceof GLViewGroup) {
			((GLViewGroup) mParent).updateSize();
		}
		onLayoutChanged();
	}

	protected void onLayoutChanged() {
		if (mGLContext != null && mGLContext.getGLSurfaceView() != null) {
			mGLContext.setDirty(true);
		}
	}

	public void translate(float dx, float dy) {
		translateAbsolute(mTranslateX + dx, mTranslateY + dy, true);
	}

	public void translateAbsolute(float x, float y) {
		translateAbsolute(x, y, true);
	}

	public void translateAbsolute(float x, float y, boolean update) {
		mTranslateX = x;
		mTranslateY = y;
		if (update) {
			onLayoutChanged();
		}
	}

	public void resetTranslate() {
		translateAbsolute(0f, 0f, true);
	}

	public void scale(float scaleX, float scaleY) {
		mScaleX = scaleX;
		mScaleY = scaleY;
		onLayoutChanged();
	}

	public void resetScale() {
		scale(1f, 1f);
	}

	public Rect getPaddings() {
		return mBackground != null ? mBackground.getPaddings() : new Rect();
	}

	public void setNinePatchBackground(int resId) {
		if (mBackground != null) {
			mBackground.clear();
		}
		mBackground = new GLNinePatch(mGLContext, 0, 0, mWidth, mHeight, resId);
		mBackground.mParent = this;
	}

	/* ---------------------------------------------------------------- orientation */

	public void setRotatable(boolean rotatable) {
		mRotatable = rotatable;
	}

	public boolean getRotatable() {
		return mRotatable;
	}

	public void setCenterPivot(boolean centerPivot) {
		mCenterPivot = centerPivot;
	}

	public void setRotateAnimation(boolean rotateAnimation) {
		mRotateAnimation = rotateAnimation;
	}

	public void setRotateAnimationDuration(int duration) {
		mRotateAnimationDuration = duration;
	}

	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * Orientation n turns a rotatable view by n * 90 degrees clockwise on screen. The listener
	 * hears of actual changes only.
	 */
	public void setOrientation(int orientation) {
		if (orientation < 0 || orientation > 3 || orientation == mOrientation) {
			return;
		}
		int old = mOrientation;
		mOrientation = orientation;
		if (mRotatable && mRotateAnimation && mRotateAnimationDuration > 0) {
			float from = currentRotationDegree(old);
			float to = orientation * 90f;
			float diff = to - from;
			while (diff > 180f) diff -= 360f;
			while (diff < -180f) diff += 360f;
			mRotateFromDegree = to - diff;
			mRotateToDegree = to;
			mRotateStartTime = AnimationUtils.currentAnimationTimeMillis();
		} else {
			mRotateStartTime = -1;
		}
		if (mOrientationChangeListener != null) {
			mOrientationChangeListener.onOrientationChanged(orientation);
		}
		onLayoutChanged();
	}

	public void onOrientationChanged(int orientation) {
		setOrientation(orientation);
	}

	public void setOrientationChangeListener(OrientationChangeListener l) {
		mOrientationChangeListener = l;
	}

	private float currentRotationDegree(int orientation) {
		if (mRotateStartTime >= 0) {
			float t = (AnimationUtils.currentAnimationTimeMillis() - mRotateStartTime) / (float) mRotateAnimationDuration;
			if (t < 1f) {
				return mRotateFromDegree + (mRotateToDegree - mRotateFromDegree) * t;
			}
			mRotateStartTime = -1;
		}
		return orientation * 90f;
	}

	private float[] currentLeftTop() {
		if (mRotatable && mLeftTopSet[mOrientation]) {
			return mLeftTop[mOrientation];
		}
		return new float[] { mLeft, mTop };
	}

	/* ---------------------------------------------------------------- state */

	public void setVisibility(int visibility) {
		setVisibility(visibility, true);
	}

	/**
	 * A view that is hidden loses the focus it had. With update false the context is not asked
	 * to redraw.
	 */
	public void setVisibility(int visibility, boolean update) {
		if (mVisibility == visibility) {
			return;
		}
		mVisibility = visibility;
		if (visibility != View.VISIBLE && mIsFocused && mGLContext != null) {
			mGLContext.onFocusChanged(null);
		}
		if (update) {
			onLayoutChanged();
		}
	}

	public int getVisibility() {
		return mVisibility;
	}

	/**
	 * VISIBLE only when this view and every ancestor are visible, else INVISIBLE.
	 */
	public int getEffectiveVisibility() {
		GLView v = this;
		while (v != null) {
			if (v.mVisibility != View.VISIBLE) {
				return View.INVISIBLE;
			}
			v = v.mParent;
		}
		return View.VISIBLE;
	}

	public void setDim(boolean dim) {
		mDim = dim;
		onLayoutChanged();
	}

	public boolean isDim() {
		return mDim;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
		onLayoutChanged();
	}

	/** Alpha to draw with: own alpha times the ancestors' and the running animation's. */
	protected float getEffectiveAlpha() {
		float alpha = mAlpha * mAnimAlpha;
		if (mParent != null) {
			alpha *= mParent.getEffectiveAlpha();
		}
		return alpha;
	}

	public void setClipping(boolean clipping) {
		mClipping = clipping;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setFocusable(boolean focusable) {
		mFocusable = focusable;
	}

	public boolean isFocusable() {
		return mFocusable || mClickable;
	}

	public boolean isFocused() {
		return mIsFocused;
	}

	public void setBypassTouch(boolean bypass) {
		mBypassTouch = bypass;
	}

	public boolean getBypassTouch() {
		return mBypassTouch;
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}

	public boolean getDraggable() {
		return mDraggable;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setStroke(boolean stroke, float width, int color) {
		mStroke = stroke;
		mStrokeWidth = width;
		mStrokeColor = color;
	}

	public boolean getScrollHint() {
		return false;
	}

	/* ---------------------------------------------------------------- listeners */

	/** A click listener makes the view clickable; null leaves clickability as it was. */
	public void setClickListener(ClickListener l) {
		mClickListener = l;
		if (l != null) {
			mClickable = true;
		}
	}

	public void setTouchListener(TouchListener l) {
		mTouchListener = l;
	}

	public void setKeyListener(KeyListener l) {
		mKeyListener = l;
	}

	public void setFocusListener(FocusListener l) {
		mFocusListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setAnimationEventListener(AnimationEventListener l) {
		mAnimationEventListener = l;
	}

	/* ---------------------------------------------------------------- matrices and clip */

	/** The matrix of the last draw: the parent's matrix times this view's transform. */
	public float[] getMatrix() {
		return mMatrix;
	}

	/** This view's transform in its parent's space, animation included. */
	private float[] getLocalMatrix() {
		float[] local = new float[16];
		float[] leftTop = currentLeftTop();
		Matrix.setIdentityM(local, 0);
		Matrix.translateM(local, 0, leftTop[0] + mTranslateX, leftTop[1] + mTranslateY, 0f);
		if (mRotatable) {
			float degree = currentRotationDegree(mOrientation);
			if (degree != 0f) {
				if (mCenterPivot) {
					Matrix.translateM(local, 0, mWidth / 2f, mHeight / 2f, 0f);
					Matrix.rotateM(local, 0, degree, 0f, 0f, 1f);
					Matrix.translateM(local, 0, -mWidth / 2f, -mHeight / 2f, 0f);
				} else {
					Matrix.rotateM(local, 0, degree, 0f, 0f, 1f);
				}
			}
		}
		if (mScaleX != 1f || mScaleY != 1f) {
			Matrix.translateM(local, 0, mWidth / 2f, mHeight / 2f, 0f);
			Matrix.scaleM(local, 0, mScaleX, mScaleY, 1f);
			Matrix.translateM(local, 0, -mWidth / 2f, -mHeight / 2f, 0f);
		}
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, mAnimMatrix, 0, local, 0);
		return result;
	}

	/** Maps this view's space to the screen, through every ancestor. */
	protected float[] getScreenMatrix() {
		float[] local = getLocalMatrix();
		if (mParent == null) {
			return local;
		}
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, mParent.getScreenMatrix(), 0, local, 0);
		return result;
	}

	/** The screen-space bounding box of the view, unclipped. */
	private RectF getScreenBounds() {
		return mapBounds(getScreenMatrix());
	}

	/** The bounding box of (0, 0, width, height) under a matrix. */
	private RectF mapBounds(float[] m) {
		float[] corners = { 0, 0, mWidth, 0, 0, mHeight, mWidth, mHeight };
		float[] in = new float[4];
		float[] out = new float[4];
		RectF r = null;
		for (int i = 0; i < 4; i++) {
			in[0] = corners[i * 2];
			in[1] = corners[i * 2 + 1];
			in[2] = 0f;
			in[3] = 1f;
			Matrix.multiplyMV(out, 0, m, 0, in, 0);
			if (r == null) {
				r = new RectF(out[0], out[1], out[0], out[1]);
			} else {
				r.union(out[0], out[1]);
			}
		}
		return r;
	}

	/** The visible screen area: the bounds cut to the parent's clip while clipping is on. */
	private RectF getScreenClip() {
		RectF r = getScreenBounds();
		if (mClipping && mParent != null) {
			if (!r.intersect(mParent.getScreenClip())) {
				r.setEmpty();
			}
		}
		return r;
	}

	public Rect getClipRect() {
		Rect r = new Rect();
		getScreenClip().round(r);
		return r;
	}

	public Rect getClipRectArea() {
		Rect r = new Rect();
		getScreenBounds().round(r);
		return r;
	}

	/**
	 * Maps a screen point into this view's own space (0..width, 0..height). Returns false if the
	 * view's matrix can't be inverted (a zero scale).
	 */
	public boolean mapPointReverse(float[] out, float x, float y) {
		float[] inv = new float[16];
		if (!Matrix.invertM(inv, 0, getScreenMatrix(), 0)) {
			return false;
		}
		float[] in = { x, y, 0f, 1f };
		float[] res = new float[4];
		Matrix.multiplyMV(res, 0, inv, 0, in, 0);
		out[0] = res[0];
		out[1] = res[1];
		return true;
	}

	/** Hit test in screen coordinates, inside both the view's shape and its clip. */
	public boolean contains(float x, float y) {
		float[] p = new float[2];
		if (!mapPointReverse(p, x, y)) {
			return false;
		}
		if (p[0] < 0 || p[1] < 0 || p[0] >= mWidth || p[1] >= mHeight) {
			return false;
		}
		if (mClipping && mParent != null) {
			return mParent.getScreenClip().contains(x, y);
		}
		return true;
	}

	/** True if the other view's screen area lies within this view's. */
	public boolean contains(GLView view) {
		return view != null && getClipRectArea().contains(view.getClipRectArea());
	}

	/* ---------------------------------------------------------------- z order */

	public void bringToFront() {
		if (mParent instanceof GLViewGroup) {
			GLViewGroup parent = (GLViewGroup) mParent;
			if (parent.mGLViews.remove(this)) {
				parent.mGLViews.add(this);
			}
			mParent.bringToFront();
		}
	}

	/* ---------------------------------------------------------------- animation */

	public void setAnimation(Animation animation) {
		setAnimation(animation, false);
	}

	/**
	 * With hideAfterAnimation the view turns INVISIBLE when the animation ends (before the
	 * AnimationEventListener hears of the end), e.g. after fading out.
	 */
	public void setAnimation(Animation animation, boolean hideAfterAnimation) {
		mAnimation = animation;
		mHideAfterAnimation = hideAfterAnimation;
		mAnimationStarted = false;
		mAnimationStartNotified = false;
		mAnimationFinished = true;
		if (animation == null) {
			Matrix.setIdentityM(mAnimMatrix, 0);
			mAnimAlpha = 1f;
		}
	}

	/**
	 * Starts the animation set with setAnimation from the next drawn frame; its start and end are
	 * reported to the AnimationEventListener when the frames reach them.
	 */
	public void startAnimation() {
		if (mAnimation == null) {
			return;
		}
		mAnimation.reset();
		mAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
		mAnimationStarted = true;
		mAnimationStartNotified = false;
		mAnimationFinished = false;
		if (mGLContext != null) {
			mGLContext.setDirty(true);
		}
	}

	public void cancelAnimation() {
		if (mAnimation != null && !mAnimationFinished) {
			mAnimation.cancel();
		}
		mAnimationFinished = true;
		mAnimationStarted = false;
		mRotateStartTime = -1;
		Matrix.setIdentityM(mAnimMatrix, 0);
		mAnimAlpha = 1f;
	}

	public boolean isAnimationFinished() {
		return mAnimationFinished && mRotateStartTime < 0;
	}

	private void applyAnimation() {
		if (mAnimation == null || !mAnimationStarted) {
			return;
		}
		if (!mAnimation.isInitialized()) {
			float parentWidth = mParent != null ? mParent.getWidth() : mWidth;
			float parentHeight = mParent != null ? mParent.getHeight() : mHeight;
			mAnimation.initialize((int) mWidth, (int) mHeight, (int) parentWidth, (int) parentHeight);
		}
		Animation animation = mAnimation;
		if (!mAnimationStartNotified) {
			mAnimationStartNotified = true;
			if (mAnimationEventListener != null) {
				mAnimationEventListener.onAnimationStart(this, animation);
			}
		}
		mTransformation.clear();
		// getTransformation answers true once more after the end; hasEnded tells the end at once
		boolean more = animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation)
				&& !animation.hasEnded();
		if (more || animation.getFillAfter()) {
			float[] v = new float[9];
			mTransformation.getMatrix().getValues(v);
			// 3x3 row-major affine to a column-major 4x4
			Matrix.setIdentityM(mAnimMatrix, 0);
			mAnimMatrix[0] = v[0];
			mAnimMatrix[1] = v[3];
			mAnimMatrix[4] = v[1];
			mAnimMatrix[5] = v[4];
			mAnimMatrix[12] = v[2];
			mAnimMatrix[13] = v[5];
			mAnimAlpha = mTransformation.getAlpha();
		} else {
			Matrix.setIdentityM(mAnimMatrix, 0);
			mAnimAlpha = 1f;
		}
		if (more) {
			mGLContext.setDirty(true);
		} else if (!mAnimationFinished) {
			mAnimationFinished = true;
			mAnimationStarted = animation.getFillAfter();
			if (mHideAfterAnimation) {
				mHideAfterAnimation = false;
				setVisibility(View.INVISIBLE);
			}
			if (mAnimationEventListener != null) {
				mAnimationEventListener.onAnimationEnd(this, animation);
			}
		}
	}

	/* ---------------------------------------------------------------- drawing */

	public boolean load() {
		if (!mLoaded) {
			mLoaded = onLoad();
			if (mLoaded && !mSizeGiven) {
				initSize();
			}
		}
		return mLoaded;
	}

	public boolean getLoaded() {
		return mLoaded;
	}

	protected boolean onLoad() {
		return true;
	}

	/** Sizes the view from its content; called once loaded, for views made without a size. */
	public void initSize() {
	}

	/**
	 * Draws this view with the parent's matrix and clip. Hidden views and views outside the clip
	 * are skipped; the animation set with setAnimation is applied first.
	 */
	public void draw(float[] parentMatrix, Rect parentClip) {
		if (mVisibility != View.VISIBLE) {
			return;
		}
		// loaded first: a view made without a size gets it here
		load();
		applyAnimation();
		if (mRotateStartTime >= 0) {
			mGLContext.setDirty(true);
		}
		Matrix.multiplyMM(mMatrix, 0, parentMatrix, 0, getLocalMatrix(), 0);

		// The clip follows what the drawing view gives, which need not be mParent (e.g. a text
		// drawn by its button).
		Rect area = new Rect();
		mapBounds(mMatrix).round(area);
		Rect clip = new Rect(area);
		if (mClipping && parentClip != null && !clip.intersect(parentClip)) {
			clip.setEmpty();
		}
		Rect screen = new Rect(0, 0, mGLContext.getScreenWidth(), mGLContext.getScreenHeight());
		mInScreen = Rect.intersects(area, screen);
		mDrawClip = clip;
		if (clip.isEmpty()) {
			return;
		}
		// GL's scissor origin is the lower left corner
		GLES20.glScissor(clip.left, mGLContext.getScreenHeight() - clip.bottom, clip.width(), clip.height());
		if (mBackground != null) {
			mBackground.draw(mMatrix, clip);
		}
		onDraw();
	}

	protected void onDraw() {
	}

	/** The GL context was lost: textures must be loaded again. */
	public void reset() {
		mLoaded = false;
		if (mBackground != null) {
			mBackground.reset();
		}
		onReset();
	}

	protected void onReset() {
	}

	public void clear() {
		cancelAnimation();
		mAnimation = null;
		if (mBackground != null) {
			mBackground.clear();
			mBackground = null;
		}
	}

	/* ---------------------------------------------------------------- input */

	/**
	 * Touch from GLContext. Hidden and dimmed views take no touches. The touch listener comes
	 * first; then a drag (if a drag listener is set and the view is draggable); then
	 * onTouchEvent, which turns a press released inside the view into a click.
	 */
	public boolean touchEvent(MotionEvent e) {
		if (getEffectiveVisibility() != View.VISIBLE || mDim) {
			return false;
		}
		if (mTouchListener != null && mTouchListener.onTouch(this, e)) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				mPressed = false;
			}
			return true;
		}
		if (mDragListener != null && mDraggable && handleDrag(e)) {
			return true;
		}
		return onTouchEvent(e);
	}

	private boolean handleDrag(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				int slop = ViewConfiguration.get(GLContext.getApplicationContext()).getScaledTouchSlop();
				if (Math.hypot(x - mDownX, y - mDownY) < slop) {
					return false;
				}
				mDragging = true;
				mPressed = false;
				mDragListener.onDragStart(this, mDownX, mDownY);
			}
			mDragListener.onDrag(this, x, y, x - mLastX, y - mLastY);
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				mDragListener.onDragEnd(this, x, y);
				return true;
			}
			return false;
		}
		return false;
	}

	protected boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = mClickable;
			return mClickable;
		case MotionEvent.ACTION_MOVE:
			if (mPressed && !contains(e.getX(), e.getY())) {
				mPressed = false;
			}
			return mClickable;
		case MotionEvent.ACTION_UP:
			boolean click = mPressed && contains(e.getX(), e.getY());
			mPressed = false;
			if (click) {
				return performClick();
			}
			return mClickable;
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			return false;
		}
		return false;
	}

	protected boolean performClick() {
		if (mClickListener != null && mClickable && !mDim) {
			return mClickListener.onClick(this);
		}
		return false;
	}

	/**
	 * Key from GLContext for the focused view. The key listener first; ENTER and DPAD_CENTER on a
	 * clickable view are taken, and clicked on key-up.
	 */
	public boolean keyDownEvent(int keyCode, KeyEvent event) {
		if (getEffectiveVisibility() != View.VISIBLE || mDim) {
			return false;
		}
		if (mKeyListener != null && mKeyListener.onKeyDown(this, event)) {
			return true;
		}
		if (isClickKey(keyCode) && mClickable && mClickListener != null) {
			return true;
		}
		return false;
	}

	public boolean keyUpEvent(int keyCode, KeyEvent event) {
		if (getEffectiveVisibility() != View.VISIBLE || mDim) {
			return false;
		}
		if (mKeyListener != null && mKeyListener.onKeyUp(this, event)) {
			return true;
		}
		if (isClickKey(keyCode)) {
			return performClick();
		}
		return false;
	}

	private static boolean isClickKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
	}

	/* ---------------------------------------------------------------- focus */

	public boolean setNextFocusUpView(GLView view) {
		mNextFocusUpView = view;
		return true;
	}

	public boolean setNextFocusDownView(GLView view) {
		mNextFocusDownView = view;
		return true;
	}

	public boolean setNextFocusLeftView(GLView view) {
		mNextFocusLeftView = view;
		return true;
	}

	public boolean setNextFocusRightView(GLView view) {
		mNextFocusRightView = view;
		return true;
	}

	/** Whether focus navigation may land on this view now. */
	protected boolean canTakeFocus() {
		return isFocusable() && getEffectiveVisibility() == View.VISIBLE && !mDim;
	}

	/** Takes the focus; a hidden or dimmed view can't. */
	public boolean requestFocus() {
		if (getEffectiveVisibility() != View.VISIBLE || mDim || mGLContext == null) {
			return false;
		}
		mGLContext.onFocusChanged(this);
		return true;
	}

	public boolean requestFocus(int direction) {
		return requestFocus();
	}

	/**
	 * Moves focus from the focused view in a direction (View.FOCUS_*): to the view set with
	 * setNextFocus*View for it, else to the nearest focusable view that way, searched within the
	 * closest ancestor that keeps focus inside (setInternalFocus), else the whole tree.
	 */
	public boolean requestFocus(int direction, GLView focused) {
		if (mGLContext == null) {
			return false;
		}
		GLView next = null;
		switch (direction) {
		case View.FOCUS_UP:
			next = mNextFocusUpView;
			break;
		case View.FOCUS_DOWN:
			next = mNextFocusDownView;
			break;
		case View.FOCUS_LEFT:
			next = mNextFocusLeftView;
			break;
		case View.FOCUS_RIGHT:
			next = mNextFocusRightView;
			break;
		}
		if (next != null && !next.canTakeFocus()) {
			next = null;
		}
		if (next == null) {
			GLViewGroup root = null;
			for (GLView v = mParent; v != null; v = v.mParent) {
				if (v instanceof GLViewGroup && ((GLViewGroup) v).mInternalFocus) {
					root = (GLViewGroup) v;
					break;
				}
			}
			if (root == null && mGLContext.getRootView() == null) {
				return false;
			}
			next = mGLContext.findNextFocusFromView(root, focused != null ? focused : this, direction);
		}
		if (next == null || next == focused) {
			return false;
		}
		return next.requestFocus();
	}

	/** From GLContext: GLContext.FOCUSED or NOT_FOCUSED. */
	public void onFocusStatusChanged(int focusStatus) {
		mIsFocused = (focusStatus == GLContext.FOCUSED);
		if (mFocusListener != null) {
			mFocusListener.onFocusChanged(this, focusStatus);
		}
	}

	/** From GLContext: GLContext.HOVER_ENTER or HOVER_EXIT. */
	public void onHoverStatusChanged(int hoverStatus) {
	}

	/* ---------------------------------------------------------------- debug */

	protected String describe() {
		return getClass().getSimpleName() + " id=" + mId + " tag=" + mTag
				+ (mObjectTag != null ? " objectTag=" + mObjectTag : "")
				+ " pos=(" + mLeft + "," + mTop + ") size=" + mWidth + "x" + mHeight
				+ " translate=(" + mTranslateX + "," + mTranslateY + ")"
				+ " clip=" + getClipRect().toShortString()
				+ " visibility=" + mVisibility + (mDim ? " dim" : "") + " alpha=" + mAlpha
				+ " orientation=" + mOrientation + (mIsFocused ? " focused" : "")
				+ (mTitle != null ? " title=\"" + mTitle + "\"" : "");
	}

	public void dumpViewHierarchy(int level) {
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < level; i++) {
			indent.append("  ");
		}
		Log.w(TAG, indent + describe());
	}
}
