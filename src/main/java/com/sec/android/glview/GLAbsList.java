package com.sec.android.glview;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Base of the scrolling lists: the views an Adapter gives are the list's children, laid out by
 * the subclass in content coordinates, and shifted by the scroll offset (mScrollSumX/Y, 0 or
 * less). A drag along the scroll orientation, on the list or on an item that passes its touches
 * here (setTouchListener(list)), scrolls it; on release an offset past either end goes back in
 * range. A focused item is scrolled into view. Orientation 1 is vertical, 0 horizontal.
 */
public class GLAbsList extends GLViewGroup implements GLView.TouchListener, GLView.FocusListener {
	private static final String TAG = "GLAbsList";

	public static final int SCROLL_HORIZONTAL = 0;
	public static final int SCROLL_VERTICAL = 1;

	/** Gives the list its item views. */
	public interface Adapter {
		/** The view for a position; convertView is a view to reuse, or null for a new one. */
		public GLView getView(int position, GLView convertView);

		public int getCount();

		/** Drops whatever views the adapter keeps. */
		public void reset();
	}

	public interface ScrollListener {
		public void onScrollStart();

		public void onScrollEnd();
	}

	private static final float DEFAULT_SCROLL_BAR_THICKNESS = 4f;

	protected Adapter mAdapter = null;
	protected int mScrollOrientation = SCROLL_VERTICAL;
	protected float mScrollSumX = 0f;
	protected float mScrollSumY = 0f;
	protected float mContentWidth = 0f;
	protected float mContentHeight = 0f;
	/** Set when the offset is out of range and must go back (done by setVisibleArea). */
	protected boolean mBouncing = false;

	protected GLNinePatch mScrollBar = null;
	protected int mScrollBarPadding = 0;
	private float mScrollBarThickness = 0f;
	private float mScrollBarAlpha = 1f;
	private boolean mScrollBarShown = false;

	private ScrollListener mScrollListener = null;

	private boolean mScrolling = false;
	private float mTouchDownPos = 0f;
	private float mLastTouchPos = 0f;

	public GLAbsList(GLContext glContext, float left, float top, float width, float height) {
		super(glContext, left, top, width, height);
	}

	/* ---------------------------------------------------------------- adapter */

	/** A vertical list. */
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, SCROLL_VERTICAL);
	}

	/**
	 * Subclasses add and place the adapter's views, then call this, which brings the offset (set
	 * from an item's scroll hint, say) into range and shows it.
	 */
	public void setAdapter(Adapter adapter, int scrollOrientation) {
		mAdapter = adapter;
		mScrollOrientation = scrollOrientation;
		if (checkBoundary()) {
			mBouncing = true;
		}
		setVisibleArea();
		setScrollBarLayout();
	}

	/**
	 * Takes the adapter's items again when their number is no longer the list's (the adapter was
	 * given other data); subclasses then lay the children out.
	 */
	public synchronized void refreshList() {
		if (mAdapter != null && mAdapter.getCount() != mGLViews.size()) {
			for (GLView view : new ArrayList<GLView>(mGLViews)) {
				removeView(view);
				view.clear();
			}
			setAdapter(mAdapter, mScrollOrientation);
		}
	}

	/** Lays out again and brings the offset back into range. */
	public void invalidate() {
		refreshList();
		if (checkBoundary()) {
			mBouncing = true;
		}
		setVisibleArea();
		setScrollBarLayout();
		onLayoutChanged();
	}

	public GLView get(int index) {
		return getView(index);
	}

	public void setScrollOrientation(int scrollOrientation) {
		mScrollOrientation = scrollOrientation;
	}

	public void setScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	/* ---------------------------------------------------------------- content and offset */

	public float getContentAreaWidth() {
		return getWidth();
	}

	public float getContentAreaHeight() {
		return getHeight();
	}

	public int getContentHeight() {
		return (int) mContentHeight;
	}

	public boolean isScrollable() {
		if (mScrollOrientation == SCROLL_VERTICAL) {
			return mContentHeight > getContentAreaHeight();
		}
		return mContentWidth > getContentAreaWidth();
	}

	/** The lowest offset: the content's end at the area's end (0 if it all fits). */
	private float getMinScroll() {
		if (mScrollOrientation == SCROLL_VERTICAL) {
			return Math.min(0f, getContentAreaHeight() - mContentHeight);
		}
		return Math.min(0f, getContentAreaWidth() - mContentWidth);
	}

	private float getScroll() {
		return mScrollOrientation == SCROLL_VERTICAL ? mScrollSumY : mScrollSumX;
	}

	private void setScroll(float scroll) {
		if (mScrollOrientation == SCROLL_VERTICAL) {
			mScrollSumY = scroll;
		} else {
			mScrollSumX = scroll;
		}
	}

	/** True if the offset lies past either end of the content. */
	public boolean checkBoundary() {
		float scroll = getScroll();
		return scroll > 0f || scroll < getMinScroll();
	}

	/**
	 * Shows the children at the current offset; an offset marked for bouncing is first brought
	 * back into range.
	 */
	public void setVisibleArea() {
		if (mBouncing) {
			setScroll(Math.max(getMinScroll(), Math.min(0f, getScroll())));
			mBouncing = false;
		}
		float dx = mScrollOrientation == SCROLL_VERTICAL ? 0f : mScrollSumX;
		float dy = mScrollOrientation == SCROLL_VERTICAL ? mScrollSumY : 0f;
		for (int i = 0; i < mGLViews.size(); i++) {
			mGLViews.get(i).translateAbsolute(dx, dy, false);
		}
		onLayoutChanged();
	}

	private void scrollBy(float delta) {
		setScroll(getScroll() + delta);
		setVisibleArea();
		setScrollBarLayout();
	}

	/* ---------------------------------------------------------------- scroll bar */

	public void setScrollBarResource(int resId) {
		if (mScrollBar != null) {
			mScrollBar.clear();
		}
		mScrollBarThickness = DEFAULT_SCROLL_BAR_THICKNESS * (mGLContext != null ? mGLContext.getDensity() : 1f);
		if (GLContext.getApplicationContext() != null) {
			try {
				Drawable drawable = GLContext.getApplicationContext().getResources().getDrawable(resId, null);
				int thickness = mScrollOrientation == SCROLL_VERTICAL ? drawable.getIntrinsicWidth()
						: drawable.getIntrinsicHeight();
				if (thickness > 0) {
					mScrollBarThickness = thickness;
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "setScrollBarResource: " + e);
			}
		}
		mScrollBar = new GLNinePatch(mGLContext, 0, 0, mScrollBarThickness, mScrollBarThickness, resId);
		mScrollBar.mParent = this;
		mScrollBar.setAlpha(mScrollBarAlpha);
		setScrollBarLayout();
	}

	public void setScrollBarAlpha(float alpha) {
		mScrollBarAlpha = alpha;
		if (mScrollBar != null) {
			mScrollBar.setAlpha(alpha);
		}
	}

	/**
	 * Sizes and places the bar along the far edge (less the padding): its length is the visible
	 * share of the content, its place the offset's share of the scroll range.
	 */
	public void setScrollBarLayout() {
		if (mScrollBar == null) {
			return;
		}
		boolean vertical = mScrollOrientation == SCROLL_VERTICAL;
		float area = vertical ? getContentAreaHeight() : getContentAreaWidth();
		float content = vertical ? mContentHeight : mContentWidth;
		float length = area;
		float position = 0f;
		if (content > area && content > 0f) {
			length = Math.max(mScrollBarThickness, area * area / content);
			float range = content - area;
			float ratio = Math.max(0f, Math.min(1f, -getScroll() / range));
			position = ratio * (area - length);
		}
		if (vertical) {
			mScrollBar.moveLayoutAbsolute(getWidth() - mScrollBarThickness - mScrollBarPadding, position, false);
			if (mScrollBar.getWidth() != mScrollBarThickness || mScrollBar.getHeight() != length) {
				mScrollBar.setSize(mScrollBarThickness, length);
			}
		} else {
			mScrollBar.moveLayoutAbsolute(position, getHeight() - mScrollBarThickness - mScrollBarPadding, false);
			if (mScrollBar.getWidth() != length || mScrollBar.getHeight() != mScrollBarThickness) {
				mScrollBar.setSize(length, mScrollBarThickness);
			}
		}
		onLayoutChanged();
	}

	/** Shows the bar, if the list can scroll. */
	public void showScrollBar() {
		mScrollBarShown = isScrollable();
		setScrollBarLayout();
	}

	/* ---------------------------------------------------------------- size */

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		setScrollBarLayout();
	}

	/* ---------------------------------------------------------------- touch */

	/**
	 * Touches of the list and of items that pass theirs here. A move along the scroll
	 * orientation past the touch slop starts scrolling (ScrollListener.onScrollStart) and from
	 * then on the events are taken, so the item's own press ends; the release brings the offset
	 * back into range (onScrollEnd). Other events are left to the item.
	 */
	@Override
	public boolean onTouch(GLView view, MotionEvent e) {
		float[] p = new float[2];
		if (!mapPointReverse(p, e.getX(), e.getY())) {
			return false;
		}
		float pos = mScrollOrientation == SCROLL_VERTICAL ? p[1] : p[0];
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownPos = pos;
			mLastTouchPos = pos;
			mScrolling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling) {
				if (!isScrollable() || Math.abs(pos - mTouchDownPos) < getTouchSlop()) {
					return false;
				}
				mScrolling = true;
				mLastTouchPos = mTouchDownPos;
				if (mScrollListener != null) {
					mScrollListener.onScrollStart();
				}
			}
			scrollBy(pos - mLastTouchPos);
			mLastTouchPos = pos;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mScrolling) {
				return false;
			}
			mScrolling = false;
			if (checkBoundary()) {
				mBouncing = true;
			}
			setVisibleArea();
			setScrollBarLayout();
			if (mScrollListener != null) {
				mScrollListener.onScrollEnd();
			}
			return true;
		}
		return false;
	}

	private float getTouchSlop() {
		if (GLContext.getApplicationContext() == null) {
			return 0f;
		}
		return ViewConfiguration.get(GLContext.getApplicationContext()).getScaledTouchSlop();
	}

	@Override
	protected boolean onTouchEvent(MotionEvent e) {
		return onTouch(this, e) || super.onTouchEvent(e);
	}

	/** An item (or a view inside one) that gains focus is scrolled fully into view. */
	@Override
	public boolean onFocusChanged(GLView view, int focusStatus) {
		if (focusStatus != GLContext.FOCUSED) {
			return false;
		}
		GLView item = view;
		while (item != null && item.mParent != this) {
			item = item.mParent;
		}
		if (item == null) {
			return false;
		}
		boolean vertical = mScrollOrientation == SCROLL_VERTICAL;
		float start = (vertical ? item.getTop() : item.getLeft()) + getScroll();
		float end = start + (vertical ? item.getHeight() : item.getWidth());
		float area = vertical ? getContentAreaHeight() : getContentAreaWidth();
		if (start < 0f) {
			setScroll(getScroll() - start);
		} else if (end > area) {
			setScroll(getScroll() - (end - area));
		}
		mBouncing = true;
		setVisibleArea();
		setScrollBarLayout();
		return false;
	}

	/* ---------------------------------------------------------------- drawing */

	@Override
	protected void onDraw() {
		super.onDraw();
		if (mScrollBar != null && mScrollBarShown) {
			mScrollBar.draw(getMatrix(), getClipRect());
		}
	}

	@Override
	protected void onReset() {
		if (mScrollBar != null) {
			mScrollBar.reset();
		}
	}

	@Override
	public void clear() {
		if (mScrollBar != null) {
			mScrollBar.clear();
			mScrollBar = null;
		}
		mScrollListener = null;
		super.clear();
	}
}
