/*
 * Shows progress with two GLNinePatch children: a background at the bar's full size and a primary
 * sized to the fraction progress / max. Every change of max, progress or size runs updatePrimary,
 * which places and resizes the primary and then calls onLayoutChanged. Drawing, reset and clear go
 * to both children.
 */
package com.sec.android.glview;

/**
 * A progress bar: the background image stretched over the bar and the progress image over the
 * part done, from the left (horizontal) or from the bottom (vertical).
 */
public class GLProgressBar extends GLView {
	private static final String TAG = "GLProgressBar";

	public static final int ORIENTATION_VERTICAL = 0;
	public static final int ORIENTATION_HORIZONTAL = 1;

	private final int mOrientationType;
	private int mMax = 100;
	private int mProgress = 0;

	private final GLNinePatch mBackground;
	private final GLNinePatch mPrimary;

	public GLProgressBar(GLContext glContext, float left, float top, float width, float height, int backgroundResId,
			int primaryResId, int orientation) {
		super(glContext, left, top, width, height);
		mOrientationType = orientation;
		mBackground = new GLNinePatch(glContext, 0, 0, width, height, backgroundResId);
		mBackground.mParent = this;
		mPrimary = new GLNinePatch(glContext, 0, 0, 0, 0, primaryResId);
		mPrimary.mParent = this;
		updatePrimary();
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		mMax = max;
		// A smaller maximum pulls the current progress down to it, so the ratio stays at or below
		// 1.
		if (mProgress > max) {
			mProgress = max;
		}
		updatePrimary();
	}

	public int getProgress() {
		return mProgress;
	}

	/** Kept within 0 to the maximum. */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		updatePrimary();
	}

	private void updatePrimary() {
		// A maximum of 0 or less gives ratio 0 instead of dividing by it. For example, progress 30
		// of max 100 on a 200-wide horizontal bar makes the primary 60 wide, starting at the left
		// edge.
		float ratio = mMax > 0 ? (float) mProgress / mMax : 0f;
		float width = getWidth();
		float height = getHeight();
		if (mOrientationType == ORIENTATION_HORIZONTAL) {
			mPrimary.moveLayoutAbsolute(0, 0, false);
			mPrimary.setSize(Math.round(width * ratio), height);
		} else {
			// When vertical, the primary grows upward from the bottom. Height 150 at ratio 0.3
			// gives done 45, so it is placed at top 105.
			float done = Math.round(height * ratio);
			mPrimary.moveLayoutAbsolute(0, height - done, false);
			mPrimary.setSize(width, done);
		}
		onLayoutChanged();
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		mBackground.setSize(width, height);
		updatePrimary();
	}

	@Override
	protected void onDraw() {
		mBackground.draw(getMatrix(), getClipRect());
		// At 0 progress the primary has zero extent and is not drawn.
		if (mProgress > 0) {
			mPrimary.draw(getMatrix(), getClipRect());
		}
	}

	@Override
	protected void onReset() {
		mBackground.reset();
		mPrimary.reset();
	}

	@Override
	public void clear() {
		mBackground.clear();
		mPrimary.clear();
		super.clear();
	}
}
