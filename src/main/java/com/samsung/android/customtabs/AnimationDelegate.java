/*
 * Animates a custom tabs panel opening to full height, shrinking to the toolbar's height and
 * closing. It does this by driving the panel's layout height and vertical translation from one
 * ValueAnimator. Every public animation first recomputes the full height into
 * mCustomTabsLayoutHeight, which the update listener reads on each frame for the translation and
 * the toolbar options alpha. Completion callbacks fire on the frame whose value equals the target.
 */
package com.samsung.android.customtabs;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.android.webview.R;

class AnimationDelegate {
    private int mCustomTabsLayoutHeight;

    private final FrameLayout mCustomTabsLayout;
    private final ViewGroup mDecorView;
    private final CustomTabsToolbar mToolbar;
    private final View mDividerTop;

    AnimationDelegate(FrameLayout customTabsLayout, ViewGroup decorView) {
        mCustomTabsLayout = customTabsLayout;
        mDecorView = decorView;
        mToolbar = (CustomTabsToolbar) mCustomTabsLayout.findViewById(R.id.toolbar);
        mDividerTop = mCustomTabsLayout.findViewById(R.id.custom_tab_divider_top);
    }

    interface AnimationListener {
        void onAnimationEnd();
    }

    /**
     * Full height is the decor view's visible height minus the panel's top and bottom margins; for
     * example, 2000 px with margins 100 and 0 gives 1900. The cast requires
     * FrameLayout.LayoutParams on the panel.
     */
    private int getmCustomTabsLayoutHeight() {
        FrameLayout.LayoutParams customTabsLayoutParams =
                (FrameLayout.LayoutParams) mCustomTabsLayout.getLayoutParams();
        int topMargin = customTabsLayoutParams.topMargin;
        int bottomMargin = customTabsLayoutParams.bottomMargin;

        Rect screenRect = new Rect();
        mDecorView.getGlobalVisibleRect(screenRect);

        int screenHeight = screenRect.height();

        return (screenHeight - topMargin - bottomMargin);
    }

    public void openAnimation(final AnimationListener listener) {
        mCustomTabsLayoutHeight = getmCustomTabsLayoutHeight();

        // A translation equal to the full height means the panel was closed to height 0, so the
        // animation starts from 0. Otherwise, for example when minimized, it grows from the
        // current height.
        int startPosition = (mCustomTabsLayout.getTranslationY() == mCustomTabsLayoutHeight) ?
                0 :
                mCustomTabsLayout.getHeight();

        startAnimator(startPosition, mCustomTabsLayoutHeight, new AnimationListener() {
            @Override
            public void onAnimationEnd() {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
    }

    public void minimizeAnimation() {
        mCustomTabsLayoutHeight = getmCustomTabsLayoutHeight();

        // Shrinks from the current height to the toolbar's height, then shows the top divider.
        startAnimator(mCustomTabsLayout.getHeight(), mToolbar.getHeight(), new AnimationListener() {
            @Override
            public void onAnimationEnd() {
                mDividerTop.setVisibility(View.VISIBLE);
            }
        });
    }

    public void closeAnimation() {
        mCustomTabsLayoutHeight = getmCustomTabsLayoutHeight();
        // Collapses to height 0, which leaves the translation at the full height that
        // openAnimation checks for.
        startAnimator(mCustomTabsLayout.getHeight(), 0, null);
    }

    private void startAnimator(final int from, final int to, final AnimationListener listener) {
        mCustomTabsLayout.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.1f, 1.0f));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                // Alpha is the fraction of full height reached, and options stay invisible below
                // half of it. For example, with full height 1900, a value of 900 gives 0 and a
                // value of 1000 gives about 0.53.
                float alpha = (float) animatedValue / mCustomTabsLayoutHeight;

                mToolbar.setOptionsAlpha((animatedValue < mCustomTabsLayoutHeight / 2) ? 0.0f : alpha);

                ViewGroup.LayoutParams customTabParams = mCustomTabsLayout.getLayoutParams();
                customTabParams.height = animatedValue;
                mCustomTabsLayout.setLayoutParams(customTabParams);

                // Shifting down by the missing height keeps the panel's bottom edge in place while
                // its height changes.
                mCustomTabsLayout.setTranslationY(mCustomTabsLayoutHeight - animatedValue);

                if (animatedValue == to && listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
