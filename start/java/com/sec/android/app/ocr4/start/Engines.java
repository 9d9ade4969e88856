/*
 * The device's speech and web engines, as the start plays them (shadows that only the start's Host
 * names; the tests keep Robolectric's own). No page is fetched: a load ends as a successful one.
 */
package com.sec.android.app.ocr4.start;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

public class Engines {
	/** The speech engine: it answers onInit(SUCCESS) once bound, and the start prints what it speaks. */
	@Implements(TextToSpeech.class)
	public static class Speech extends ShadowTextToSpeech {
		@Implementation
		@Override
		protected int initTts() {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (getOnInitListener() != null && !isShutdown())
					getOnInitListener().onInit(TextToSpeech.SUCCESS);
			});
			return TextToSpeech.SUCCESS;
		}

		@Implementation
		@Override
		protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
			int result = super.speak(text, queueMode, params, utteranceId);
			if (result == TextToSpeech.SUCCESS && text.length() > 0)
				System.out.println("  spoke: " + text);
			return result;
		}
	}

	/** The web engine: each page load runs to its end (started, progress, title, finished). */
	@Implements(WebView.class)
	public static class Web extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url, additionalHttpHeaders);
		}
	}
}
