package com.sec.android.app.ocr4;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

/**
 * Base of the GL menus of the capture screen. Each menu owns one view group, placed in its parent
 * group in z-order (a higher z-order is drawn above). showMenu puts the menu on the activity's
 * menu stack (OCR.pushMenu) and shows it; the stack hides it again (OCR.popMenu, processBack)
 * through hideMenu, and shows the menu left on top through restoreMenu. A child menu is shown and
 * hidden with its parent. The on* methods are hooks for the subclasses; the top menu of the stack
 * gets the activity's keys, touches, scale and pause/resume/stop.
 */
public class MenuBase implements GLView.ClickListener {

    private static final String TAG = "MenuBase";

    protected OCR mActivityContext;
    protected MenuResourceDepot mMenuResourceDepot;
    protected int mViewId;

    /** The menu is shown (or, for a menu that sets it itself, counts as shown). */
    protected boolean mVisibility = false;

    /** The view that launched the menu, if any. */
    protected GLView mAnchor = null;

    /** Shown and hidden together with this menu. */
    protected MenuBase mChild = null;

    private final GLViewGroup mParentViewGroup;
    private final MenuViewGroup mMenuViewGroup;

    private int mZorder;
    private final boolean mIsFullScreen;

    private boolean mActive = false;
    private boolean mCaptureEnabled = false;
    private boolean mTouchHandled = false;

    private float mLaunchPosX = 0;
    private float mLaunchPosY = 0;

    private Animation mShowAnimation = null;
    private Animation mHideAnimation = null;
    private Animation mOneTimeShowAnimation = null;
    private Animation mOneTimeHideAnimation = null;

    /**
     * The menu's own view group. It knows its menu, so that menu groups in one parent can be kept
     * in z-order.
     */
    private class MenuViewGroup extends GLViewGroup {
        MenuViewGroup(GLContext glContext) {
            super(glContext);
        }

        MenuViewGroup(GLContext glContext, float left, float top, float width, float height) {
            super(glContext, left, top, width, height);
        }

        int getMenuZorder() {
            return mZorder;
        }
    }

    public MenuBase(OCR activityContext, int viewId, GLViewGroup glParentView, MenuResourceDepot menuResourceDepot,
            int zOrder, boolean isFullScreen) {
        mActivityContext = activityContext;
        mViewId = viewId;
        mParentViewGroup = glParentView;
        mMenuResourceDepot = menuResourceDepot;
        mZorder = zOrder;
        mIsFullScreen = isFullScreen;

        mMenuViewGroup = new MenuViewGroup(activityContext.getGLContext());
        init();
    }

    public MenuBase(OCR activityContext, int viewId, GLViewGroup glParentView, float left, float top, int width,
            int height, MenuResourceDepot menuResourceDepot, int zOrder, boolean isFullScreen) {
        mActivityContext = activityContext;
        mViewId = viewId;
        mParentViewGroup = glParentView;
        mMenuResourceDepot = menuResourceDepot;
        mZorder = zOrder;
        mIsFullScreen = isFullScreen;

        mMenuViewGroup = new MenuViewGroup(activityContext.getGLContext(), left, top, width, height);
        init();
    }

    private void init() {
        // Nothing of a menu is seen before showMenu.
        mMenuViewGroup.setVisibility(View.INVISIBLE);
        attachToParent();
    }

    /**
     * Puts the menu group after every menu group of the parent with the same or a lower z-order.
     */
    private void attachToParent() {
        if (mParentViewGroup == null) {
            return;
        }

        int index = mParentViewGroup.getSize();
        for (int i = 0; i < mParentViewGroup.getSize(); i++) {
            GLView view = mParentViewGroup.getView(i);
            if (view instanceof MenuBase.MenuViewGroup && ((MenuViewGroup) view).getMenuZorder() > mZorder) {
                index = i;
                break;
            }
        }
        mParentViewGroup.addView(index, mMenuViewGroup);
    }

    public GLViewGroup getMenuViewGroup() {
        return mMenuViewGroup;
    }

    public GLViewGroup getParentViewGroup() {
        return mParentViewGroup;
    }

    public void addView(GLView view) {
        mMenuViewGroup.addView(view);
    }

    public int getZorder() {
        return mZorder;
    }

    public void setZorder(int zOrder) {
        if (mZorder == zOrder) {
            return;
        }

        mZorder = zOrder;
        if (mParentViewGroup != null) {
            mParentViewGroup.removeView(mMenuViewGroup);
            attachToParent();
        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setChild(MenuBase child) {
        mChild = child;
    }

    public void setAnchor(GLView anchor) {
        mAnchor = anchor;
    }

    public void setLaunchPosition(float x, float y) {
        mLaunchPosX = x;
        mLaunchPosY = y;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean getVisibility() {
        return mVisibility;
    }

    public boolean isAnimationFinished() {
        return mMenuViewGroup.isAnimationFinished();
    }

    /**
     * Whether the shutter may take a picture while this menu is on top.
     */
    public boolean isCaptureEnabled() {
        return mCaptureEnabled;
    }

    public void setCaptureEnabled(boolean enabled) {
        mCaptureEnabled = enabled;
    }

    /**
     * Whether touches on the preview (touch focus) are taken while this menu is on top.
     */
    public boolean isPreviewTouchEnabled() {
        return mTouchHandled;
    }

    public void setTouchHandled(boolean handled) {
        mTouchHandled = handled;
    }

    public void setShowAnimation(Animation animation) {
        mShowAnimation = animation;
    }

    public void setHideAnimation(Animation animation) {
        mHideAnimation = animation;
    }

    /**
     * Used instead of the show animation for the next show only.
     */
    public void setOneTimeShowAnimation(Animation animation) {
        mOneTimeShowAnimation = animation;
    }

    /**
     * Used instead of the hide animation for the next hide only; null hides without animation.
     */
    public void setOneTimeHideAnimation(Animation animation) {
        mOneTimeHideAnimation = animation;
    }

    /**
     * Puts the menu on the activity's menu stack and shows it, then its child.
     */
    public void showMenu() {
        if (mActivityContext == null) {
            Log.e(TAG, "showMenu : " + mViewId + " is cleared");
            return;
        }

        Log.v(TAG, "showMenu : " + mViewId);
        mActivityContext.pushMenu(this);
        show();
        showChild();
    }

    /**
     * Shows again the menu that is left on top of the stack, if it was hidden, and its child.
     */
    public void restoreMenu() {
        if (mActivityContext == null) {
            return;
        }

        Log.v(TAG, "restoreMenu : " + mViewId);
        if (!mActive) {
            show();
        }
        showChild();
    }

    /**
     * Hides the menu and its child. The menu stays on the stack: taking it off is the stack's job.
     */
    public void hideMenu() {
        if (!mActive && !mVisibility) {
            return;
        }

        Log.v(TAG, "hideMenu : " + mViewId);
        mActive = false;
        mVisibility = false;

        onHide();

        Animation animation = (mOneTimeHideAnimation != null) ? mOneTimeHideAnimation : mHideAnimation;
        mOneTimeHideAnimation = null;

        if (animation != null) {
            // The group stays drawn until the animation has played, unless shown again meanwhile.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    if (!mActive) {
                        mMenuViewGroup.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            mMenuViewGroup.setAnimation(animation);
            mMenuViewGroup.startAnimation();
        } else {
            mMenuViewGroup.setVisibility(View.INVISIBLE);
        }

        if (mChild != null && mChild.isActive()) {
            mChild.hideMenu();
        }
    }

    private void show() {
        onShow();

        Animation animation = (mOneTimeShowAnimation != null) ? mOneTimeShowAnimation : mShowAnimation;
        mOneTimeShowAnimation = null;

        // A hide animation that keeps its end state must not stay on the group.
        mMenuViewGroup.setAnimation(animation);
        mMenuViewGroup.setVisibility(View.VISIBLE);
        if (animation != null) {
            mMenuViewGroup.startAnimation();
        }

        mActive = true;
        mVisibility = true;
    }

    private void showChild() {
        if (mChild != null && !mChild.isActive()) {
            mChild.showMenu();
        }
    }

    /**
     * Takes the menu group out of its parent and drops its views.
     */
    public void clear() {
        Log.v(TAG, "clear : " + mViewId);

        mActive = false;
        mVisibility = false;
        mChild = null;
        mAnchor = null;

        if (mParentViewGroup != null) {
            mParentViewGroup.removeView(mMenuViewGroup);
        }
        mMenuViewGroup.clear();
    }

    /** Called when the menu is about to be shown, before it becomes active. */
    protected void onShow() {
    }

    /** Called when the menu is hidden, after it stopped being active. */
    protected void onHide() {
    }

    /** Called after the stack took the menu off for a back. */
    public void onBack() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    @Override
    public boolean onClick(GLView view) {
        return false;
    }

    /**
     * Keys and touches of the activity, given to the top menu first; true means taken.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onActivityTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * A pinch on the preview asks for this zoom value.
     */
    public boolean onScale(int zoomValue) {
        return false;
    }
}
