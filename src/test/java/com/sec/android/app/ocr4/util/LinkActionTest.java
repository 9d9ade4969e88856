/*
 * Parses text with ZXing's ResultParser as if it were a scanned QR code, passes the parsed result
 * to LinkAction.doLinkAction, then checks the returned flag and the intent it started.
 */
package com.sec.android.app.ocr4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkActionTest {

    private static ParsedResult parse(String text) {
        // No raw bytes or result points are given; the parser needs only the text and the format.
        return ResultParser.parseResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void uriOpensTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LinkAction.doLinkAction(app, parse("https://example.org/page")));

        // The intent was started on the application context, so it is read from the application's
        // shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/page", intent.getDataString());
    }

    @Test
    public void telOpensTheDialer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LinkAction.doLinkAction(app, parse("tel:+15551234567")));

        Intent intent = shadowOf(app).getNextStartedActivity();
        // The tel: text opens the dialer with the number filled in rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:+15551234567", intent.getDataString());
    }
}
