/*
 * Runs a step-driven animation on a view group: start and stop both go through playAnimation,
 * which passes the step to the subclass's setAnimationStep, switches continuous drawing on or off,
 * and marks the context dirty so the frame is redrawn.
 */
package com.sec.android.glview;

public abstract class GLAniViewGroup extends GLViewGroup {

	protected static final String TAG = "GLAniViewGroup";

	public static final int ANI_STOP = -1;
	public static final int ANI_PLAY = 1;
	public static final int ANI_FINISH = 65535;

	protected ProgressListener mProgressListener = null;

	public interface ProgressListener {
		public void onProgress(int state);
	}

	public GLAniViewGroup(GLContext glContext, float x, float y, float width, float height) {
		super(glContext, x, y, width, height);
	}

	public void setProgressListener(ProgressListener l) {
		mProgressListener = l;
	}

	public void startCustomAnimation() {
		playAnimation(ANI_PLAY);
	}

	public void stopCustomAnimation() {
		playAnimation(ANI_STOP);
	}

	protected void playAnimation(final int step) {

		switch (step) {
		case ANI_STOP:
			setAnimationStep(ANI_STOP);
			setContinuousDrawMode(false);
			break;
		case ANI_PLAY:
			setContinuousDrawMode(true);
			setAnimationStep(ANI_PLAY);
			// Playing also resets the group to fully opaque.
			setAlpha(1.0f);
			break;
		// Only the finish step notifies the listener, and only after continuous drawing is
		// switched off.
		case ANI_FINISH:
			setAnimationStep(ANI_FINISH);
			setContinuousDrawMode(false);
			if (mProgressListener != null) {
				mProgressListener.onProgress(ANI_FINISH);
			}
			break;
		// Intermediate step values are only forwarded, so continuous drawing keeps its current
		// setting.
		default:
			setAnimationStep(step);
			break;
		}
		getContext().setDirty(true);
	}

	protected abstract void setAnimationStep(int step);
}
