/*
 * Drives one page through CustomTabs against StandInBrowserService under Robolectric. The tab view
 * is placed in an activity's content view, a page is opened, and the test checks the started
 * intent and the expanded state. It then sends two events from the browser side with the same
 * bundle, and checks the URL bar text, the handled back press, the broadcast sent, and the order
 * of the client callbacks.
 */
package com.samsung.android.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.webview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A page opened through the custom-tabs library in the (stand-in) browser. */
@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {

    /**
     * Advances the paused main looper by millis of virtual time, running the tasks due in that
     * span, so posted work has run before the next check.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensPageInBrowserAndFollowsItsEvents() throws Exception {
        // The service must be installed before canUseCustomTabs is asked, because that call has to
        // return true for this activity.
        StandInBrowserService browser = StandInBrowserService.install(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CustomTabs.canUseCustomTabs(activity));

        CustomTabs tabs = new CustomTabs(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(tabs.getView());
        // The callbacks append in call order, so the final toString check proves onMinimized ran
        // before onClose and that each ran once.
        final List<String> told = new ArrayList<>();
        tabs.setCustomTabClient(new CustomTabsClient() {
            @Override
            public void onMinimized() {
                told.add("minimized");
            }

            @Override
            public void onClose() {
                told.add("closed");
            }
        });
        tabs.open("https://example.com/page", null);
        runFor(1000);

        // The open request is read from the activity's started-activity queue and must be one the
        // service recognises, with the URL as its first opened page.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertTrue(browser.opened(open));
        assertEquals("https://example.com/page", browser.openedPages().get(0));
        assertTrue(tabs.isExpanded());

        Bundle finished = new Bundle();
        finished.putString("Title", "Example page");
        browser.sendEvent(2, finished);
        // After only 10 ms of looper time, the URL bar must show the Title value from event 2's
        // bundle.
        runFor(10);
        assertEquals("Example page", ((TextView) tabs.getView().findViewById(R.id.url_bar_text)).getText().toString());

        browser.sendEvent(-2, finished);
        runFor(100);
        assertTrue(tabs.onBackPressed());
        // Takes the first broadcast the application sent, so no other broadcast may come before
        // the one asserted here.
        Intent close = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.sec.android.app.sbrowser.customtabs.broadcast.WEBVIEW_PROVIDER_SUPPORT", close.getAction());
        assertTrue(close.getBooleanExtra("Finish", false));
        assertEquals("[minimized, closed]", told.toString());
    }
}
