/*
 * Builds the popup menu behind the more button of a WebFragment and decides which of its items
 * appear. The constructor creates the menu, lets the fragment's client add its own items, inflates
 * the built-in popup items, wires clicks and runs update once, so shouldBeShown is valid right
 * after construction. update sets visibility for the add-bookmark, home-screen-shortcut and
 * open-in-browser items from browser availability, network and device modes. It hands every other
 * item to the client, then counts visible items. Clicks go to the matching WebFragment action or,
 * for any other item, to the client.
 */
package com.samsung.android.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

public class MoreMenu {

    private PopupMenu mPopupMenu;
    private Context mContext;
    private WebFragment mWebFragment;
    /**
     * Recomputed by each update as visibleCount > 0; read through shouldBeShown.
     */
    private boolean mShouldBeShown = false;
    private View mAnchor;

    public MoreMenu(WebFragment webFragment, View anchor) {
        mWebFragment = webFragment;
        // The fragment's activity is the context for the popup and for every package, network and
        // mode check.
        mContext = mWebFragment.getActivity();
        mAnchor = anchor;
        initialize();
    }

    public void dismiss() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    public void show() {
        if (mPopupMenu != null) {
            // Visibility is refreshed just before showing so it reflects browser and network state
            // at open time, not construction time.
            update();
            mPopupMenu.show();
        }
    }

    public void update() {
        if (mPopupMenu != null) {
            // Queried once per update and shared by all three built-in items rather than per item.
            boolean isBrowserProvided = isBrowserProvided();
            boolean isEasyMode = Utils.isEasyMode(mContext);
            Menu menu = mPopupMenu.getMenu();
            int visibleCount = 0;
            for (int index = 0; index < menu.size(); index++) {
                MenuItem menuItem = menu.getItem(index);
                if (menuItem.getItemId() == R.id.popup_add_to_bookmark) {
                    menuItem.setVisible(isBrowserProvided && SwimBookmarkUtils.isAddToBookmarkIntentSupported(mContext));
                } else if (menuItem.getItemId() == R.id.popup_add_shortcut_on_home_screen) {
                    // The shortcut needs an active network, a supported add-to-home intent, and
                    // none of work mode, Knox mode or easy mode.
                    menuItem.setVisible(isBrowserProvided && NetworkUtil.getConnectedType(mContext) != NetworkUtil.TYPE_NOT_CONNECTED &&
                            SwimBookmarkUtils.isAddToHomeIntentSupported(mContext) && !Utils.isAndroidForWorkMode(mContext) && !Utils.isKnoxMode() && !isEasyMode);
                } else if (menuItem.getItemId() == R.id.popup_open_in_browser) {
                    menuItem.setVisible(isBrowserProvided && !WebFragment.isMonkeyTestBuild());
                } else {
                    // Visibility of client-added items is left to the client; with no client they
                    // keep whatever visibility they already have.
                    WebFragmentClient webFragmentClient = mWebFragment.getWebFragmentClient();
                    if (webFragmentClient != null) {
                        webFragmentClient.onMenuItemShow(menuItem);
                    }
                }
                // Counted after visibility is set, so each item is counted by its new state.
                if (menuItem.isVisible()) {
                    visibleCount++;
                }
            }
            // For example, with no browser installed and every client item hidden, the count is 0
            // and the menu reports it should not be shown.
            mShouldBeShown = visibleCount > 0;
        }
    }

    public boolean shouldBeShown() {
        return mShouldBeShown;
    }

    private boolean isBrowserProvided() {
        // The bare "http:" URI matches any activity that declares a VIEW filter for the http
        // scheme, so one such app is enough.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http:"));
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return !list.isEmpty();
    }

    private void initialize() {
        mPopupMenu = new PopupMenu(mContext, mAnchor);
        WebFragmentClient webFragmentClient = mWebFragment.getWebFragmentClient();
        if (webFragmentClient != null) {
            // Client items go into the menu before the built-in items are inflated into it.
            webFragmentClient.addMenuItems(mPopupMenu.getMenu());
        }
        mPopupMenu.getMenuInflater().inflate(R.menu.popup, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.popup_add_to_bookmark) {
                    mWebFragment.addToBookmark();
                } else if (item.getItemId() == R.id.popup_add_shortcut_on_home_screen) {
                    mWebFragment.addShortcutOnHomeScreen();
                } else if (item.getItemId() == R.id.popup_open_in_browser) {
                    mWebFragment.openInBrowser();
                } else {
                    WebFragmentClient webFragmentClient = mWebFragment.getWebFragmentClient();
                    if (webFragmentClient != null) {
                        webFragmentClient.onMenuItemClick(item);
                    }
                }
                // Every click is reported as handled, including unknown items when no client is
                // set.
                return true;
            }
        });
        update();
    }
}
