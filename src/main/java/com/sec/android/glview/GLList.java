package com.sec.android.glview;

import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * A list of the adapter's views one after another: top to bottom (vertical) or left to right,
 * each as high (wide) as it is. Items pass their touches (setTouchListener) and keys
 * (setKeyListener) to the list.
 */
public class GLList extends GLAbsList implements GLView.KeyListener {
	private static final String TAG = "GLList";

	public GLList(GLContext glContext, float left, float top, float width, float height) {
		super(glContext, left, top, width, height);
	}

	/**
	 * Takes the adapter's views (views it gives as null are left out) in place of the ones there
	 * were, lays them out and scrolls to the first that asks for it (getScrollHint).
	 */
	@Override
	public void setAdapter(Adapter adapter, int scrollOrientation) {
		if (adapter == null) {
			throw new IllegalArgumentException();
		}
		for (GLView view : new ArrayList<GLView>(mGLViews)) {
			removeView(view);
			view.clear();
		}
		mScrollOrientation = scrollOrientation;
		mScrollSumX = 0f;
		mScrollSumY = 0f;
		boolean hinted = false;
		float offset = 0f;
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			GLView view = adapter.getView(i, null);
			if (view == null) {
				continue;
			}
			if (!hinted && view.getScrollHint()) {
				hinted = true;
				if (scrollOrientation == SCROLL_VERTICAL) {
					mScrollSumY = -offset;
				} else {
					mScrollSumX = -offset;
				}
			}
			view.setFocusListener(this);
			addView(view);
			offset += place(view, offset);
		}
		updateContentSize(offset);
		super.setAdapter(adapter, scrollOrientation);
	}

	/** Puts the view at the offset along the list; returns its extent that way. */
	private float place(GLView view, float offset) {
		if (mScrollOrientation == SCROLL_VERTICAL) {
			view.moveLayoutAbsolute(0f, offset, false);
			return view.getHeight();
		}
		view.moveLayoutAbsolute(offset, 0f, false);
		return view.getWidth();
	}

	private void updateContentSize(float extent) {
		if (mScrollOrientation == SCROLL_VERTICAL) {
			mContentWidth = getContentAreaWidth();
			mContentHeight = extent;
		} else {
			mContentWidth = extent;
			mContentHeight = getContentAreaHeight();
		}
	}

	/** Lays the items out again, for items whose size changed. */
	@Override
	public synchronized void refreshList() {
		super.refreshList();
		float offset = 0f;
		for (int i = 0; i < mGLViews.size(); i++) {
			offset += place(mGLViews.get(i), offset);
		}
		updateContentSize(offset);
	}

	/** Index of the first item wholly inside the list's area at the current offset, else 0. */
	public int getFirstFullyVisibleViewIndex() {
		for (int i = 0; i < mGLViews.size(); i++) {
			if (isFullyVisible(mGLViews.get(i))) {
				return i;
			}
		}
		return 0;
	}

	/** Index of the last item wholly inside the list's area at the current offset, else 0. */
	public int getLastFullyVisibleViewIndex() {
		for (int i = mGLViews.size() - 1; i >= 0; i--) {
			if (isFullyVisible(mGLViews.get(i))) {
				return i;
			}
		}
		return 0;
	}

	private boolean isFullyVisible(GLView view) {
		if (mScrollOrientation == SCROLL_VERTICAL) {
			float top = view.getTop() + mScrollSumY;
			return top >= 0f && top + view.getHeight() <= getContentAreaHeight();
		}
		float left = view.getLeft() + mScrollSumX;
		return left >= 0f && left + view.getWidth() <= getContentAreaWidth();
	}

	/** Gap between the scroll bar and the list's far edge. */
	public void setScrollBarPadding(int padding) {
		mScrollBarPadding = padding;
		setScrollBarLayout();
	}

	/**
	 * Keys are left to the context's focus navigation; the item it focuses is scrolled into view
	 * (onFocusChanged).
	 */
	@Override
	public boolean onKeyDown(GLView view, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(GLView view, KeyEvent event) {
		return false;
	}
}
