package com.sec.android.glview;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * A view holding child views, drawn in the order they were added (the last on top). Without a
 * given size the group takes the size of its children's bounds (updateSize).
 */
public class GLViewGroup extends GLView {
	private static final String TAG = "GLViewGroup";

	protected ArrayList<GLView> mGLViews = new ArrayList<GLView>();
	protected boolean mSizeSpecified = false;
	protected boolean mInternalFocus = false;
	protected boolean mContinuousDrawMode = false;

	public GLViewGroup(GLContext glContext) {
		this(glContext, 0f, 0f);
	}

	public GLViewGroup(GLContext glContext, float left, float top) {
		super(glContext, left, top);
	}

	public GLViewGroup(GLContext glContext, float left, float top, float width, float height) {
		super(glContext, left, top, width, height);
		mSizeSpecified = true;
	}

	/* ---------------------------------------------------------------- children */

	public void addView(GLView view) {
		if (view == null) {
			return;
		}
		mGLViews.add(view);
		attach(view);
	}

	public void addView(int index, GLView view) {
		if (view == null) {
			return;
		}
		mGLViews.add(Math.max(0, Math.min(index, mGLViews.size())), view);
		attach(view);
	}

	private void attach(GLView view) {
		view.mParent = this;
		if (view.mOrientation != mOrientation) {
			view.onOrientationChanged(mOrientation);
		}
		updateSize();
		onLayoutChanged();
	}

	/**
	 * The view's parent is cleared only if it is still this group: a view that moved on to
	 * another group keeps that one.
	 */
	public void removeView(GLView view) {
		if (view == null) {
			return;
		}
		if (mGLViews.remove(view)) {
			if (view.mParent == this) {
				view.mParent = null;
			}
			if (view.mIsFocused && mGLContext != null) {
				mGLContext.onFocusChanged(null);
			}
			updateSize();
			onLayoutChanged();
		}
	}

	public GLView getView(int index) {
		if (index < 0 || index >= mGLViews.size()) {
			return null;
		}
		return mGLViews.get(index);
	}

	public int getSize() {
		return mGLViews.size();
	}

	/**
	 * A group made without a size takes the size of its children's bounds (from its own origin).
	 */
	public void updateSize() {
		if (mSizeSpecified) {
			return;
		}
		float width = 0f;
		float height = 0f;
		for (GLView view : mGLViews) {
			width = Math.max(width, view.getLeft() + view.getWidth());
			height = Math.max(height, view.getTop() + view.getHeight());
		}
		mWidth = width;
		mHeight = height;
		if (mParent instanceof GLViewGroup) {
			((GLViewGroup) mParent).updateSize();
		}
	}

	@Override
	public void setSize(float width, float height) {
		mSizeSpecified = true;
		super.setSize(width, height);
	}

	/* ---------------------------------------------------------------- state */

	public void setInternalFocus(boolean internalFocus) {
		mInternalFocus = internalFocus;
	}

	/** While on, every drawn frame asks for the next one. */
	public void setContinuousDrawMode(boolean continuous) {
		mContinuousDrawMode = continuous;
		if (continuous && mGLContext != null) {
			mGLContext.setDirty(true);
		}
	}

	@Override
	public void onOrientationChanged(int orientation) {
		setOrientation(orientation);
		for (int i = 0; i < mGLViews.size(); i++) {
			mGLViews.get(i).onOrientationChanged(orientation);
		}
	}

	@Override
	public void cancelAnimation() {
		super.cancelAnimation();
		for (int i = 0; i < mGLViews.size(); i++) {
			mGLViews.get(i).cancelAnimation();
		}
	}

	@Override
	public boolean isAnimationFinished() {
		if (!super.isAnimationFinished()) {
			return false;
		}
		for (int i = 0; i < mGLViews.size(); i++) {
			if (!mGLViews.get(i).isAnimationFinished()) {
				return false;
			}
		}
		return true;
	}

	/* ---------------------------------------------------------------- drawing */

	@Override
	public void draw(float[] parentMatrix, Rect parentClip) {
		super.draw(parentMatrix, parentClip);
		if (mContinuousDrawMode && getVisibility() == View.VISIBLE) {
			mGLContext.setDirty(true);
		}
	}

	@Override
	protected void onDraw() {
		float[] matrix = getMatrix();
		Rect clip = mDrawClip;
		for (int i = 0; i < mGLViews.size(); i++) {
			mGLViews.get(i).draw(matrix, clip);
		}
	}

	@Override
	public void reset() {
		super.reset();
		for (int i = 0; i < mGLViews.size(); i++) {
			mGLViews.get(i).reset();
		}
	}

	@Override
	public void clear() {
		for (int i = 0; i < mGLViews.size(); i++) {
			GLView view = mGLViews.get(i);
			view.clear();
			if (view.mParent == this) {
				view.mParent = null;
			}
		}
		mGLViews.clear();
		super.clear();
	}

	/* ---------------------------------------------------------------- search */

	public GLView findViewById(int id) {
		if (getId() == id) {
			return this;
		}
		for (int i = 0; i < mGLViews.size(); i++) {
			GLView view = mGLViews.get(i);
			GLView found = view instanceof GLViewGroup ? ((GLViewGroup) view).findViewById(id)
					: (view.getId() == id ? view : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public GLView findViewByTag(int tag) {
		if (getTag() == tag) {
			return this;
		}
		for (int i = 0; i < mGLViews.size(); i++) {
			GLView view = mGLViews.get(i);
			GLView found = view instanceof GLViewGroup ? ((GLViewGroup) view).findViewByTag(tag)
					: (view.getTag() == tag ? view : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public GLView findViewByObjectTag(String objectTag) {
		if (objectTag == null) {
			return null;
		}
		if (objectTag.equals(getObjectTag())) {
			return this;
		}
		for (int i = 0; i < mGLViews.size(); i++) {
			GLView view = mGLViews.get(i);
			GLView found = view instanceof GLViewGroup ? ((GLViewGroup) view).findViewByObjectTag(objectTag)
					: (objectTag.equals(view.getObjectTag()) ? view : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The topmost visible view at a screen point that takes touches. Children are tried from the
	 * top (last added) down; views set to bypass touch are passed over. A view that is not a group
	 * anywhere in the tree wins over every group; only when none is hit does the topmost group
	 * with a touch, click or drag listener answer, so a full-screen menu group laid over another
	 * menu doesn't block that menu's buttons.
	 */
	public GLView findViewByCoordinate(float x, float y) {
		GLView found = findViewByCoordinate(x, y, false);
		return found != null ? found : findViewByCoordinate(x, y, true);
	}

	private GLView findViewByCoordinate(float x, float y, boolean groups) {
		if (getVisibility() != View.VISIBLE) {
			return null;
		}
		for (int i = mGLViews.size() - 1; i >= 0; i--) {
			GLView view = mGLViews.get(i);
			if (view.getVisibility() != View.VISIBLE || view.getBypassTouch()) {
				continue;
			}
			if (view instanceof GLViewGroup) {
				GLView found = ((GLViewGroup) view).findViewByCoordinate(x, y, groups);
				if (found != null) {
					return found;
				}
			} else if (!groups && view.contains(x, y)) {
				return view;
			}
		}
		if (groups && !getBypassTouch() && (mTouchListener != null || mClickListener != null || mDragListener != null)
				&& contains(x, y)) {
			return this;
		}
		return null;
	}

	/* ---------------------------------------------------------------- focus */

	/** Focus goes to the first view in this group that can take it. */
	@Override
	public boolean requestFocus() {
		if (canTakeFocus()) {
			return super.requestFocus();
		}
		ArrayList<GLView> candidates = new ArrayList<GLView>();
		collectFocusables(candidates);
		for (GLView view : candidates) {
			if (view.requestFocus()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean requestFocus(int direction) {
		return requestFocus();
	}

	/**
	 * Views that can take focus, in drawing order. A focusable (or clickable) group counts as one
	 * and is not searched inside.
	 */
	private void collectFocusables(ArrayList<GLView> out) {
		for (int i = 0; i < mGLViews.size(); i++) {
			GLView view = mGLViews.get(i);
			if (view.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (view.canTakeFocus()) {
				out.add(view);
			} else if (view instanceof GLViewGroup) {
				((GLViewGroup) view).collectFocusables(out);
			}
		}
	}

	/**
	 * The view focus goes to from focusedView in a direction. For View.FOCUS_LEFT/RIGHT/UP/DOWN
	 * the candidate must lie that way on screen; ones overlapping the focused view across the
	 * direction come first, then the nearest. Other directions step through the views in order
	 * (FOCUS_BACKWARD back, anything else forward). Null if there is none.
	 */
	public GLView findNextFocusFromView(GLView focusedView, int direction) {
		ArrayList<GLView> candidates = new ArrayList<GLView>();
		collectFocusables(candidates);
		if (candidates.isEmpty()) {
			return null;
		}
		if (focusedView == null) {
			return candidates.get(0);
		}
		switch (direction) {
		case View.FOCUS_LEFT:
		case View.FOCUS_RIGHT:
		case View.FOCUS_UP:
		case View.FOCUS_DOWN:
			break;
		default: {
			int index = candidates.indexOf(focusedView);
			int size = candidates.size();
			if (index < 0) {
				return candidates.get(0);
			}
			int next = direction == View.FOCUS_BACKWARD ? index - 1 : index + 1;
			return (next >= 0 && next < size) ? candidates.get(next) : null;
		}
		}

		RectF from = new RectF(focusedView.getClipRectArea());
		GLView best = null;
		boolean bestInBeam = false;
		float bestScore = Float.MAX_VALUE;
		for (GLView view : candidates) {
			if (view == focusedView) {
				continue;
			}
			RectF to = new RectF(view.getClipRectArea());
			float major;
			float minor;
			boolean inBeam;
			switch (direction) {
			case View.FOCUS_RIGHT:
				if (to.centerX() <= from.centerX() || to.left < from.centerX()) continue;
				major = Math.max(0f, to.left - from.right);
				minor = Math.abs(to.centerY() - from.centerY());
				inBeam = to.bottom > from.top && to.top < from.bottom;
				break;
			case View.FOCUS_LEFT:
				if (to.centerX() >= from.centerX() || to.right > from.centerX()) continue;
				major = Math.max(0f, from.left - to.right);
				minor = Math.abs(to.centerY() - from.centerY());
				inBeam = to.bottom > from.top && to.top < from.bottom;
				break;
			case View.FOCUS_DOWN:
				if (to.centerY() <= from.centerY() || to.top < from.centerY()) continue;
				major = Math.max(0f, to.top - from.bottom);
				minor = Math.abs(to.centerX() - from.centerX());
				inBeam = to.right > from.left && to.left < from.right;
				break;
			default: // FOCUS_UP
				if (to.centerY() >= from.centerY() || to.bottom > from.centerY()) continue;
				major = Math.max(0f, from.top - to.bottom);
				minor = Math.abs(to.centerX() - from.centerX());
				inBeam = to.right > from.left && to.left < from.right;
				break;
			}
			float score = 13f * major * major + minor * minor;
			if ((inBeam && !bestInBeam) || (inBeam == bestInBeam && score < bestScore)) {
				best = view;
				bestInBeam = inBeam;
				bestScore = score;
			}
		}
		return best;
	}

	/* ---------------------------------------------------------------- debug */

	@Override
	public void dumpViewHierarchy(int level) {
		super.dumpViewHierarchy(level);
		for (int i = 0; i < mGLViews.size(); i++) {
			mGLViews.get(i).dumpViewHierarchy(level + 1);
		}
	}
}
