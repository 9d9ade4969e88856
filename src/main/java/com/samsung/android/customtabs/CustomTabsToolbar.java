/*
 * Top bar of a custom tab that the user can drag upward to enlarge the tab. The drag resizes the
 * parent FrameLayout up to the height of the window's visible frame. On release, the listener is
 * told to minimize or reopen the tab, and the close button calls close(). Interception and
 * onTouchEvent share the touch-down Y, the drag flag and the measured height: interception records
 * them on ACTION_DOWN, and onTouchEvent uses them to resize. setTouchBlock turns all of this off.
 */
package com.samsung.android.customtabs;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.webview.R;
import com.samsung.android.webview.Utils;

class CustomTabsToolbar extends LinearLayout implements View.OnClickListener {

    /**
     * Upward travel of raw screen Y, in pixels, that must be exceeded before a gesture counts as a
     * drag.
     */
    private static final int THRESHOLD = 200;

    private TextView mTitleBar;
    private View mOptionGroup;
    private View mDividerTop;
    private Button mOptionShare;
    private ImageButton mOptionMore;
    private FrameLayout mContentLayout;

    /**
     * Raw Y at ACTION_DOWN; the drag delta is measured from this point.
     */
    private float mTouchDownY;
    private boolean mTouchBlock;
    private boolean mDragStarted;
    /**
     * True when the latest move went downward; this decides between minimizing and reopening on
     * release.
     */
    private boolean mShouldMinimize;

    private float mOldRawY;
    /**
     * Height of the window's visible display frame, measured at each ACTION_DOWN and used as the
     * maximum content height.
     */
    private int mCustomTabsLayoutHeight;

    private OnEventListener mOnEventListener;
    private Context mContext;

    public CustomTabsToolbar(Context context) {
        super(context);
        mContext = context;
    }

    public CustomTabsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomTabsToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
        updateShowButton();
    }

    public void init() {
        mTitleBar = (TextView) findViewById(R.id.url_bar_text);
        mOptionGroup = findViewById(R.id.option_button);
        mDividerTop = findViewById(R.id.custom_tab_divider_top);
        findViewById(R.id.customtab_close).setOnClickListener(this);
        mOptionShare = (Button) findViewById(R.id.option_share);

        // Cap the share button's font scale at 1.2
        float zoomRate = 1.2f;
        // Converts px to sp and reapplies the size as dip with a capped scale, so the system font
        // scale is not applied twice. Example: 42 px at scaledDensity 4.5 is 9.33, and at font
        // scale 1.5 capped to 1.2 that becomes 11.2 dip.
        float fontZoomRate = mContext.getResources().getConfiguration().fontScale;
        if (fontZoomRate > zoomRate) fontZoomRate = zoomRate;
        float currentFontSize = mOptionShare.getTextSize();
        float usingFontDensitiy = mContext.getResources().getDisplayMetrics().scaledDensity;
        float fontsize = fontZoomRate * (currentFontSize / usingFontDensitiy);
        mOptionShare.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
        mOptionMore = (ImageButton) findViewById(R.id.option_menu);
    }

    /**
     * Once the finger has moved up more than THRESHOLD, this returns true, which takes the gesture
     * from the children so that onTouchEvent handles the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(mTouchBlock) {
          return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            mTouchDownY = event.getRawY();
            mDragStarted = false;
            // Assumes the parent is a FrameLayout inside another ViewGroup; any other hierarchy
            // throws ClassCastException.
            mContentLayout = (FrameLayout) getParent();
            ViewGroup decorView = (ViewGroup) mContentLayout.getParent();
            Rect decorRect = new Rect();
            decorView.getWindowVisibleDisplayFrame(decorRect);
            mCustomTabsLayoutHeight = decorRect.height();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            float delta = mTouchDownY - event.getRawY();
            if (delta > THRESHOLD)
                return true;
            break;
        }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when there is no listener or touch is blocked, so nothing
        // reaches views behind the toolbar.
        if(mOnEventListener == null || mTouchBlock) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Until upward travel reaches THRESHOLD, moves are swallowed. The first move past it
            // starts the drag and hides the top divider.
            if (!mDragStarted && (mTouchDownY - event.getRawY()) < THRESHOLD) {
                return true;
            } else if (!mDragStarted) {
                mDragStarted = true;
                mDividerTop.setVisibility(View.INVISIBLE);
            }
            // Only the direction of the last move counts. A drag up that ends with a small move
            // down will therefore minimize.
            mShouldMinimize = mOldRawY < event.getRawY();
            mOldRawY = event.getRawY();

            // The target height is the toolbar height plus the upward delta, clamped to the range
            // from the toolbar height to the frame height. Example: toolbar 150, down at 1000, now
            // at 600 gives 550.
            float delta = mTouchDownY - event.getRawY();
            int targetHeight = getHeight() + (int) delta;
            if(targetHeight < getHeight())
                targetHeight = getHeight();
            else if(mCustomTabsLayoutHeight < targetHeight)
                targetHeight = mCustomTabsLayoutHeight;

            // The options fade in with the height ratio but stay hidden below half. Example: with
            // a frame of 2000, a target of 550 gives 0, and 1500 gives 0.75.
            float optionAlpha = (float) targetHeight/mCustomTabsLayoutHeight;
            mOptionGroup.setAlpha((targetHeight < (mCustomTabsLayoutHeight / 2)) ? 0.0f : optionAlpha);

            ViewGroup.LayoutParams layoutParams = mContentLayout.getLayoutParams();
            layoutParams.height = targetHeight;
            mContentLayout.setLayoutParams(layoutParams);
            // Shifts the content down by the part not yet grown, so a height of 550 in 2000 is
            // translated by 1450 px.
            mContentLayout.setTranslationY(mCustomTabsLayoutHeight - targetHeight);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // A tap with no drag, or a drag whose last move went upward, reopens the tab.
            if(mDragStarted) {
                if(mShouldMinimize)
                    mOnEventListener.minimizeAnimation();
                else
                    mOnEventListener.reopenCustomTab();
            } else {
                mOnEventListener.reopenCustomTab();
            }
        }
        return true;
    }

    /**
     * Registered only on the close button in init().
     */
    @Override
    public void onClick(View v) {
        if (mOnEventListener != null) {
            mOnEventListener.close();
        }
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    interface OnEventListener {
        public void reopenCustomTab();

        public void minimizeAnimation();

        public void close();
    }

    public void setOptionsAlpha(float alpha) {
        mOptionGroup.setAlpha(alpha);
    }

    public void setTitle(String title) {
        mTitleBar.setText(title);
    }

    /**
     * When true, interception is skipped and onTouchEvent consumes events without resizing or
     * notifying.
     */
    public void setTouchBlock(boolean block) {
        mTouchBlock = block;
    }

    /**
     * Runs from onFinishInflate after init(), because it needs the share and more buttons to be
     * looked up first.
     */
    public void updateShowButton() {
      if (mContext != null && Utils.isShowBtnBg(mContext)) {
        mOptionShare.setBackgroundResource(R.drawable.custom_tab_showbutton_btn_share);
        mOptionMore.setBackgroundResource(R.drawable.custom_tab_showbutton_btn_more);
      }
    }
}
