package com.sec.android.glview;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * A slider of numOfStep steps (0 to numOfStep - 1): a bar, a gauge filled up to the current step
 * and a marker on it. Touching or dragging along the bar moves to the nearest step and tells the
 * SliderChangeListener; steps set from code (setCurrentStep, moveStep) are not reported.
 * Horizontal sliders run left to right, vertical ones bottom to top.
 */
public class GLSlider extends GLView {
	private static final String TAG = "GLSlider";

	public interface SliderChangeListener {
		public void onStepChanged(int step);
	}

	private final int mNumOfStep;
	private final boolean mHorizontal;
	private int mCurrentStep = 0;
	private boolean mDragging = false;

	private final GLNinePatch mBar;
	private final GLNinePatch mGauge;
	private GLImage mMarker = null;
	private GLImage mMarkerPressed = null;

	private float mTouchAreaWidth = 0f;
	private float mTouchAreaHeight = 0f;

	private SliderChangeListener mSliderChangeListener = null;

	public GLSlider(GLContext glContext, float left, float top, float width, float height, int barResId,
			int gaugeResId, int numOfStep, boolean horizontal) {
		super(glContext, left, top, width, height);
		mNumOfStep = Math.max(1, numOfStep);
		mHorizontal = horizontal;
		mBar = new GLNinePatch(glContext, 0, 0, width, height, barResId);
		mBar.mParent = this;
		mGauge = new GLNinePatch(glContext, 0, 0, 0, 0, gaugeResId);
		mGauge.mParent = this;
		mClickable = true;
		setGaugeBarSize();
	}

	public void setSliderChangeListener(SliderChangeListener listener) {
		mSliderChangeListener = listener;
	}

	public int getNumOfStep() {
		return mNumOfStep;
	}

	public int getCurrentStep() {
		return mCurrentStep;
	}

	/** Sets the step and places the marker on it; the gauge follows with setGaugeBarSize. */
	public void setCurrentStep(int step) {
		mCurrentStep = Math.max(0, Math.min(step, mNumOfStep - 1));
		updateMarker();
		onLayoutChanged();
	}

	/** Goes to the step: marker and gauge. */
	public void moveStep(int step) {
		setCurrentStep(step);
		setGaugeBarSize();
	}

	/** The marker's images, normal and while dragged; drawn centred on the current step. */
	public void setGaugeMarker(int normalResId, int pressedResId) {
		if (mMarker != null) {
			mMarker.clear();
		}
		if (mMarkerPressed != null) {
			mMarkerPressed.clear();
		}
		mMarker = newMarker(normalResId);
		mMarkerPressed = newMarker(pressedResId);
		updateMarker();
	}

	private GLImage newMarker(int resId) {
		if (resId == 0) {
			return null;
		}
		GLImage marker = new GLImage(mGLContext, 0, 0, resId);
		marker.mParent = this;
		marker.setClipping(false);
		return marker;
	}

	/** Touches count within a width x height area centred on the slider (if larger than it). */
	public void expandTouchAreaFromCenter(int width, int height) {
		mTouchAreaWidth = width;
		mTouchAreaHeight = height;
	}

	/** Where the step lies along the bar, 0 at its start and 1 at its end. */
	private float stepRatio(int step) {
		return mNumOfStep > 1 ? (float) step / (mNumOfStep - 1) : 0f;
	}

	/** The gauge covers the bar up to the current step. */
	public void setGaugeBarSize() {
		float ratio = stepRatio(mCurrentStep);
		float width = getWidth();
		float height = getHeight();
		if (mHorizontal) {
			mGauge.moveLayoutAbsolute(0, 0, false);
			mGauge.setSize(Math.round(width * ratio), height);
		} else {
			float done = Math.round(height * ratio);
			mGauge.moveLayoutAbsolute(0, height - done, false);
			mGauge.setSize(width, done);
		}
		onLayoutChanged();
	}

	private void updateMarker() {
		float ratio = stepRatio(mCurrentStep);
		GLImage[] markers = { mMarker, mMarkerPressed };
		for (GLImage marker : markers) {
			if (marker == null) {
				continue;
			}
			if (mHorizontal) {
				marker.moveLayoutAbsolute(getWidth() * ratio - marker.getWidth() / 2f,
						(getHeight() - marker.getHeight()) / 2f, false);
			} else {
				marker.moveLayoutAbsolute((getWidth() - marker.getWidth()) / 2f,
						getHeight() * (1f - ratio) - marker.getHeight() / 2f, false);
			}
		}
	}

	/** The step nearest to a screen point on the bar. */
	private int stepAt(float x, float y) {
		float[] p = new float[2];
		if (!mapPointReverse(p, x, y)) {
			return mCurrentStep;
		}
		float ratio;
		if (mHorizontal) {
			ratio = getWidth() > 0f ? p[0] / getWidth() : 0f;
		} else {
			ratio = getHeight() > 0f ? 1f - p[1] / getHeight() : 0f;
		}
		ratio = Math.max(0f, Math.min(1f, ratio));
		return Math.round(ratio * (mNumOfStep - 1));
	}

	/** Inside the slider or its expanded touch area. */
	@Override
	public boolean contains(float x, float y) {
		if (mTouchAreaWidth <= getWidth() && mTouchAreaHeight <= getHeight()) {
			return super.contains(x, y);
		}
		float[] p = new float[2];
		if (!mapPointReverse(p, x, y)) {
			return false;
		}
		float extraX = Math.max(0f, mTouchAreaWidth - getWidth()) / 2f;
		float extraY = Math.max(0f, mTouchAreaHeight - getHeight()) / 2f;
		return p[0] >= -extraX && p[0] < getWidth() + extraX && p[1] >= -extraY && p[1] < getHeight() + extraY;
	}

	/** Down and moves take the step under the finger; a change is reported to the listener. */
	@Override
	protected boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = true;
			moveToTouch(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				moveToTouch(e);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging && e.getAction() == MotionEvent.ACTION_UP) {
				moveToTouch(e);
			}
			mDragging = false;
			onLayoutChanged();
			return true;
		}
		return false;
	}

	private void moveToTouch(MotionEvent e) {
		int step = stepAt(e.getX(), e.getY());
		if (step != mCurrentStep) {
			moveStep(step);
			if (mSliderChangeListener != null) {
				mSliderChangeListener.onStepChanged(step);
			}
		}
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		mBar.setSize(width, height);
		setGaugeBarSize();
		updateMarker();
	}

	@Override
	protected void onDraw() {
		float[] matrix = getMatrix();
		Rect clip = getClipRect();
		mBar.draw(matrix, clip);
		if (mCurrentStep > 0) {
			mGauge.draw(matrix, clip);
		}
		GLImage marker = (mDragging && mMarkerPressed != null) ? mMarkerPressed : mMarker;
		if (marker != null) {
			marker.draw(matrix, clip);
		}
	}

	@Override
	protected void onReset() {
		mBar.reset();
		mGauge.reset();
		if (mMarker != null) {
			mMarker.reset();
		}
		if (mMarkerPressed != null) {
			mMarkerPressed.reset();
		}
	}

	@Override
	public void clear() {
		mBar.clear();
		mGauge.clear();
		if (mMarker != null) {
			mMarker.clear();
		}
		if (mMarkerPressed != null) {
			mMarkerPressed.clear();
		}
		mSliderChangeListener = null;
		super.clear();
	}
}
