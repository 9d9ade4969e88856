/*
 * An example of the custom-tabs library, run the way the start is run (README): Robolectric plays
 * Android and StandInBrowserService (stubs/) the browser. Its own activity opens the page given as
 * the first argument in a custom tab; "no-browser" as a further argument leaves the browser out.
 * It is not a test and asserts nothing: it prints what the library did.
 */
package com.samsung.android.customtabs.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.samsung.android.customtabs.CustomTabs;
import com.samsung.android.customtabs.CustomTabsClient;
import com.samsung.android.customtabs.StandInBrowserService;
import com.samsung.android.webview.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class CustomTabsExample {
    public static void main(String[] args) {
        System.setProperty("example.url", args.length > 0 ? args[0] : "https://example.com/page");
        System.setProperty("example.browser", String.valueOf(!Arrays.asList(args).contains("no-browser")));
        Result result = new JUnitCore().run(Host.class);
        for (Failure f : result.getFailures())
            System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The library's user: an activity that opens its intent's page in a tab and passes back on to it. */
    public static class ExampleActivity extends Activity {
        private CustomTabs mTabs;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            if (!CustomTabs.canUseCustomTabs(this)) {
                System.out.println("custom tabs can't be used (no browser with the service): nothing opened");
                return;
            }
            mTabs = new CustomTabs(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(mTabs.getView());
            mTabs.setCustomTabClient(new CustomTabsClient() {
                @Override
                public void onMinimized() {
                    System.out.println("client: minimized");
                }

                @Override
                public void onClose() {
                    System.out.println("client: closed");
                }
            });
            mTabs.open(getIntent().getDataString(), null);
        }

        @Override
        public void onBackPressed() {
            if (mTabs == null || !mTabs.onBackPressed())
                super.onBackPressed();
        }
    }

    /** The host's part: starts the activity, delivers what it starts to the browser, presses back. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private static void runFor(long millis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            StandInBrowserService browser = Boolean.getBoolean("example.browser") ? StandInBrowserService.install(app) : null;
            Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("example.url")));
            Activity activity = Robolectric.buildActivity(ExampleActivity.class, page).setup().get();
            runFor(1000);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null)
                return;
            System.out.println("browser asked to open: " + (browser.opened(started) ? browser.openedPages() : started));

            Bundle finished = new Bundle();
            finished.putString("Title", "Example page");
            browser.sendEvent(2, finished);
            runFor(10);
            System.out.println("tab's toolbar: " + ((TextView) activity.findViewById(R.id.url_bar_text)).getText());
            browser.sendEvent(-2, finished);
            runFor(100);

            System.out.println("back");
            long now = SystemClock.uptimeMillis();
            activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            runFor(100);
            for (Intent sent : shadowOf(app).getBroadcastIntents())
                System.out.println("broadcast: " + sent.getAction() + " Finish=" + sent.getBooleanExtra("Finish", false));
        }
    }
}
