/*
 * Draws a centred row of page-indicator buttons, one per page type, and highlights the selected
 * one. Buttons stay in mPages once created, while disablePage and enablePage only remove them from
 * or add them to the row. mAddedPage counts the buttons currently shown, and each change to it is
 * followed by refreshPosition, which lays the shown buttons out in ascending type order.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.util.SparseArray;

import com.sec.android.app.ocr4.R;
import com.sec.android.glview.GLButton;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLView;
import com.sec.android.glview.GLViewGroup;

public class PageNavigator extends GLViewGroup {

    private float mPageWidth;
    private float mPagePadding;
    private int mCurrentSelectPage = 0;
    /**
     * Must equal the number of mPages buttons currently in the view group, since refreshPosition
     * centres the row from this count.
     */
    private int mAddedPage = 0;

    private SparseArray<GLButton> mPages = new SparseArray<GLButton>();

    public PageNavigator(GLContext context, float x, float y, float width, float height,
            float pageWidth, float pagePadding) {
        super(context, x, y, width, height);
        mPageWidth = pageWidth;
        mPagePadding = pagePadding;
    }

    /**
     * Each button is a square of mPageWidth and is tagged with its type so selectPage can find it.
     * Adding a type that already exists replaces the button in mPages.
     */
    public void addPage(int type, GLView.ClickListener listener) {
        GLButton page = new GLButton(getContext(), 0, 0, mPageWidth, mPageWidth, R.drawable.homescreen_menu_page_navi_default, 0, 0);
        page.setTag(type);
        page.enableRippleEffect(false);
        page.setClickListener(listener);
        mPages.put(type, page);
        addView(page);
        mAddedPage++;
        refreshPosition();
    }

    public void disablePage(int type) {
        GLButton view = mPages.get(type);
        if (contains(view)) {
            removeView(view);
            mAddedPage--;
            refreshPosition();
        }
    }

    public void enablePage(int type) {
        GLButton view = mPages.get(type);
        if (!contains(view)) {
            addView(view);
            mAddedPage++;
            refreshPosition();
        }
    }

    public int getCurrentSelectPage() {
        return mCurrentSelectPage;
    }

    public boolean isEnabled(int type) {
        GLButton view = mPages.get(type);
        return view != null && contains(view);
    }

    /**
     * The button whose tag equals type gets the focused drawable and all others the default one.
     * The type is stored even if no button matches.
     */
    public void selectPage(int type) {
        for (int i = 0; i < mPages.size(); i++) {
            int key = mPages.keyAt(i);
            GLButton view = mPages.get(key);
            if (view.getTag() == type) {
                view.setButtonResources(R.drawable.homescreen_menu_page_navi_default_f, 0, 0, 0);
            } else {
                view.setButtonResources(R.drawable.homescreen_menu_page_navi_default, 0, 0, 0);
            }
        }
        mCurrentSelectPage = type;
    }
    public void setTitle(int type, String title) {
        GLButton view = (GLButton) mPages.get(type);
        if (contains(view)) {
            view.setTitle(title);
        }
    }

    private void refreshPosition() {
        int iteration = 0;
        // Centres the row. For example, width 100, three buttons of 10 and padding 5 give (100 -
        // 30 - 10) / 2 = 30, so the buttons sit at x = 30, 45 and 60.
        float offset = (getWidth() - mAddedPage * mPageWidth - (mAddedPage - 1) * mPagePadding) / 2;
        for (int i = 0; i < mPages.size(); i++) {
            int key = mPages.keyAt(i);
            GLButton view = mPages.get(key);
            // Hidden buttons are skipped without advancing the slot index, so the shown ones stay
            // evenly spaced with no gaps.
            if (contains(view)) {
                view.moveLayoutAbsolute(offset + iteration * (mPageWidth + mPagePadding), 0);
                iteration++;
            }
        }
    }
}
