/*
 * Runs UpdateCheckThread directly against a LocalUpdateServer and collects the what codes it sends
 * to a main-looper Handler. check() waits for the thread, idles the main looper to deliver its
 * messages and requires exactly one code other than 10. The tests expect 1 when the server's
 * latest version equals the installed one and 2 when it is one higher.
 */
package com.sec.android.app.ocr4.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckThreadTest {
    private LocalUpdateServer mServer;

    @After
    public void tearDown() {
        System.clearProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY);
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** Runs one check against a server whose latest version is latestVersionCode. */
    private int check(long latestVersionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mServer = new LocalUpdateServer(app.getPackageName(), latestVersionCode);
        mServer.start();
        // The thread takes the server address from this property, so it must be set before
        // start().
        System.setProperty(UpdateCheckThread.UPDATE_SERVER_PROPERTY, mServer.url());

        final List<Integer> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 10) { // 10 only asks for the waiting popup
                    results.add(msg.what);
                }
            }
        };
        UpdateCheckThread thread = new UpdateCheckThread(app, handler, 0);
        thread.start();
        // Messages posted while the thread ran are still queued; idling after the join delivers
        // them all.
        thread.join(15000);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one outcome is allowed, so a second result message also fails the test.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private long installedVersionCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
    }

    @Test
    public void currentVersionNeedsNoUpdate() throws Exception {
        assertEquals(1, check(installedVersionCode()));
    }

    @Test
    public void olderVersionGetsUpdateAvailable() throws Exception {
        assertEquals(2, check(installedVersionCode() + 1));
    }
}
