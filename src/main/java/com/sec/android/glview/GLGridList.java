package com.sec.android.glview;

import java.util.Iterator;

/*<p>
If setNumColumns() is not set, the grid list automatically
computes number of columns using column width and the width of the content area.
</p>*/
public class GLGridList extends GLAbsList {

	private float mColumnWidth = 0;
	private float mColumnHeight = 0;
	private float mHorizontalSpacing = 0;
	private float mVerticalSpacing = 0;
	private float mLeftPadding = 0;
	private float mTopPadding = 0;
	private float mTopMargin = 0;

	private boolean mNeedToChangeLeftPadding = true;
	private boolean mNeedToChangeTopPadding = true;
	
	public static final int AUTO_FIT = -1;
	/** The count asked for, AUTO_FIT included; mNumColumns is the count in use. */
	private int mRequestedNumColumns = AUTO_FIT;
	private int mNumColumns = AUTO_FIT;
	private int mNumRows = 1;
	
	private int mItemCount;
	private float mExtraHeightMargin = 0;

	public GLGridList(GLContext glContext, float x, float y, float width,
			float height, float columnWidth, float columnHeight) {
		super(glContext, x, y, width, height);

		mColumnWidth = columnWidth;
		mColumnHeight = columnHeight;
	}

	public GLGridList(GLContext glContext, float x, float y,
			float width, float height, float columnWidth, float columnHeight,
			float horizontalSpacing, float verticalSpacing,
			float leftPadding, float topPadding, int numColumns, float extraHeightMargin) {
		super(glContext, x, y, width, height);
		mColumnWidth = columnWidth;
		mColumnHeight = columnHeight;
		mHorizontalSpacing = horizontalSpacing;
		mVerticalSpacing = verticalSpacing;
		mRequestedNumColumns = mNumColumns = numColumns;
		mLeftPadding = leftPadding;
		mTopPadding = topPadding;
		mExtraHeightMargin = extraHeightMargin;
		
		init();
	}
	
	public GLGridList(GLContext glContext, float x, float y,
			float width, float height, float columnWidth, float columnHeight,
			float horizontalSpacing, float verticalSpacing, int numColumns, float extraHeightMargin) {
		super(glContext, x, y, width, height);
		mColumnWidth = columnWidth;
		mColumnHeight = columnHeight;
		mHorizontalSpacing = horizontalSpacing;
		mVerticalSpacing = verticalSpacing;
		mRequestedNumColumns = mNumColumns = numColumns;
		mExtraHeightMargin = extraHeightMargin;
	}

	private void init() {
		if (mScrollOrientation == 1) {
			if (mLeftPadding != 0) {
				mNeedToChangeLeftPadding = false;
			}
			if (mTopPadding != 0) {
				mNeedToChangeTopPadding = false;
			}
		}
	}
	
	@Override
	public synchronized void refreshList() {
		super.refreshList();
		if (mRequestedNumColumns == AUTO_FIT) {
			// n columns take n widths and n-1 spacings, hence the added spacing. For example width
			// 700, column 100, spacing 20 gives 720/120 = 6. The count is worked out again on each
			// call, for the width and item count of the moment.
			mNumColumns = (int)((getContentAreaWidth() + mHorizontalSpacing) / (mColumnWidth + mHorizontalSpacing));
			if (mItemCount > 0 && mItemCount < mNumColumns) {
				mNumColumns = mItemCount;
			}
		}
		// Clamps to at least one column, so the divisions below never divide by zero.
		if (mNumColumns <= 0) {
			mNumColumns = 1;
		}
		if ( mItemCount > 0) {
			// Ceiling division, for example 7 items in 3 columns gives 3 rows. With no items
			// mNumRows keeps its previous value.
			mNumRows = (mItemCount + (mNumColumns-1)) / mNumColumns;
		}
		
		updateListPadding();

		float accumulatedOffset = 0;
		if (mGLViews.size() > 0 && mItemCount > 0) {
			GLView glView;
			// Outer loop steps one row at a time and x restarts at the left padding. Only vertical
			// orientation (1) positions views.
			for (int i = 0; i < mItemCount; i += mNumColumns) {
				float x = mLeftPadding;
				for (int j = i; j < Math.min(i + mNumColumns, mItemCount); j++) {
					glView = mGLViews.get(j);
					// A null view ends the layout early, skipping the dirty flag and the content
					// size update.
					if (glView == null)
						return;
					if (mScrollOrientation == 1) {
						float y = mTopPadding
								+ (j / mNumColumns)
								* (glView.getHeight() + mVerticalSpacing);
						glView.moveLayoutAbsolute(x, y, false);
						glView.updateLayout(true);
						x += glView.getWidth() + mHorizontalSpacing;
						// Ends as the y of the last row; updateContentArea adds one item height to
						// get the content height.
						accumulatedOffset = y; 
					}
				}
			}
			getContext().setDirty(true);
		}
		updateContentArea(accumulatedOffset);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
	}

	/**
	 * Sets the size of the view.
	 * 
	 * @param width
	 *            The width of the view, in pixels
	 * @param height
	 *            The height of the view, in pixels
	 * @param update
	 * 			  Whether to update layout
	 */
	public void setSize(float width, float height, boolean update) {
		setSize(width, height);
		if (update) {
			refreshList();
			if (checkBoundary()) {
				mBouncing = true;
			}
			setVisibleArea();
			if (mScrollBar != null) {
				setScrollBarLayout();
			}
		}
	}

	/**
	 * Set the width of view.
	 */
	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		refreshList();
	}

	/**
	 * Set the height of view.
	 */
	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		refreshList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdapter(Adapter adapter, int scrollOrientation) {
		// A null adapter is rejected before any state changes.
		if (adapter == null) {
			throw new IllegalArgumentException();
		}
		mAdapter = adapter;
		final int count = mAdapter.getCount();
		mItemCount = count;
		mScrollOrientation = scrollOrientation;

		Iterator<GLView> iterator = mGLViews.iterator();
		while (iterator.hasNext()) {
			iterator.next().clear();
		}

		setScrollOrientation(mScrollOrientation);
		if (mRequestedNumColumns == AUTO_FIT) {
			mNumColumns = (int)((getContentAreaWidth() + mHorizontalSpacing) / (mColumnWidth + mHorizontalSpacing));
			// Unlike refreshList, this cap has no item count guard, so zero items gives 0, which
			// is then clamped to 1.
			if (mItemCount < mNumColumns) {
				mNumColumns = mItemCount;
			}
		}
		if (mNumColumns <= 0) {
			mNumColumns = 1;
		}
		if ( mItemCount > 0) {
			mNumRows = (mItemCount + (mNumColumns-1)) / mNumColumns;
		}
		
		updateListPadding();
		
		GLView glView;
		float x;
		float y;
		
		float accumulatedOffset = 0;
		for (int i = 0; i < count; i += mNumColumns) {
			x = mLeftPadding;
			for (int j = i; j < Math.min(i + mNumColumns, count); j++) {
				glView = mAdapter.getView(j, null);
				if (glView == null)
					return;
				if (mScrollOrientation == 1) {
					// accumulatedOffset still holds the y of the previously placed view here, not
					// this one's.
					if (glView.getScrollHint()) {
						mScrollSumY = - accumulatedOffset;
					}

					y = mTopPadding
							+ (j / mNumColumns)
							* (glView.getHeight() + mVerticalSpacing);
					glView.moveLayoutAbsolute(x, y);
					x += glView.getWidth() + mHorizontalSpacing;
					accumulatedOffset = y; 
				} else {
					// accumulatedOffset is only advanced in vertical orientation, so this is
					// always 0.
					if (glView.getScrollHint()) {
						mScrollSumX = - accumulatedOffset;
					}

				}
				glView.setFocusListener(this);
				addView(glView);
			}
		}

		updateContentArea(accumulatedOffset);
		// Called last, after every view has been added and placed.
		super.setAdapter(adapter, scrollOrientation);
	}

	private void updateContentArea(float accumulatedOffset) { 
		// With no views, content equals the visible content area, so nothing scrolls.
		if (mGLViews.size() == 0 || mGLViews.get(0) == null) {
			mContentWidth = getContentAreaWidth();
			mContentHeight = getContentAreaHeight();
			return;
		}
		// Assumes every item has the same size as the first.
		final float width = mGLViews.get(0).getWidth();
		final float height = mGLViews.get(0).getHeight();
		if (mScrollOrientation == 1) {
			mContentHeight = accumulatedOffset + height;
		} else {
			mContentWidth = accumulatedOffset + width;
		}
	}

	private void updateListPadding() {
		if (mScrollOrientation == 1) {
			// Centers the columns. For example width 740, 6 columns of 100, spacing 20 gives
			// (740-600-100)/2 = 20. A padding passed to the constructor is replaced whenever this
			// flag is set.
			if (mNeedToChangeLeftPadding) {
				mLeftPadding = (getContentAreaWidth() - mNumColumns
						* mColumnWidth - (mNumColumns - 1) * mHorizontalSpacing) / 2;
			}
			if (mNeedToChangeTopPadding) {
				mTopMargin = (getContentAreaHeight() + mExtraHeightMargin - mNumRows
						* mColumnHeight - (mNumRows - 1) * mVerticalSpacing) / 2;
				mTopMargin -= mExtraHeightMargin;
				mTopPadding = Math.max(0, mTopMargin);
			}	
		}
	}

	/**
	 * Set the number of columns.
	 * 
	 * @param numColumns
	 *            The number of columns.
	 * @param update
	 * 			  Whether to update layout
	 */
	public void setNumColumns(int numColumns, boolean update) {
		if (mRequestedNumColumns != numColumns) {
			mRequestedNumColumns = mNumColumns = numColumns;
			// With update false, the layout stays stale until the next refreshList.
			if (update) {
				refreshList();
			}
		}
	}

	/**
	 * Set the spacing between each row and column.
	 * 
	 * @param horizontalSpacing
	 *            The horizontal spacing between column and column.
	 * @param verticalSpacing
	 *            The vertical spacing between row and row.
	 * @param update
	 * 			  Whether to update layout
	 */
	public void setSpacing(float horizontalSpacing, float verticalSpacing, boolean update) {
		if (mHorizontalSpacing != horizontalSpacing
				|| mVerticalSpacing != verticalSpacing) {
			mHorizontalSpacing = horizontalSpacing;
			mVerticalSpacing = verticalSpacing;
			if (update) {
				refreshList();
			}
		}
	}
	
	/**
	 * Shifts the items by the given start offset if the content still fits in the view afterwards.
	 */
	public void updateStartOffset(float offset) {
		if (mRequestedNumColumns == AUTO_FIT) {
			mNumColumns = (int)((getContentAreaWidth() + mHorizontalSpacing) / (mColumnWidth + mHorizontalSpacing));
			if (mItemCount < mNumColumns) {
				mNumColumns = mItemCount;
			}
		}
		if (mNumColumns <= 0) {
			mNumColumns = 1;
		}
		if ( mItemCount > 0) {
			mNumRows = (mItemCount + (mNumColumns-1)) / mNumColumns;
		}
		
		boolean scrollable;
		if (mScrollOrientation == 1) {
			// Shifts only when content plus offset still fits. For example height 500, content
			// 450, offset 40 gives 490, so the items move down by 40.
			scrollable = Float.compare(getHeight(), mContentHeight + offset) < 0;
			if (!scrollable) {
				if (mGLViews.size() != 0 && mGLViews.get(0) != null) {
					for (GLView v : mGLViews) {
						v.moveLayout(0, offset);
					}
				}
				mContentHeight += offset;
			}
		} else {
			scrollable = Float.compare(getWidth(), mContentWidth + offset) < 0;
			if (!scrollable) {
				if (mGLViews.size() != 0 && mGLViews.get(0) != null) {
					for (GLView v : mGLViews) {
						v.moveLayout(offset, 0);
					}
				}
				mContentWidth += offset;
			}
		}
	}

	/*<p>
	The number of columns. Returns the computed number of column if numColumns is auto fit.
	</p>*/
	public int getNumColumns() {
		return mNumColumns;
	}
}
