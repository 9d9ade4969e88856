package com.samsung.android.content.clipboard;

import com.samsung.android.content.clipboard.data.SemClipData;

/**
 * Stands in for the vendor framework's SemClipboardManager (system service "semclipboard"): the
 * vendor clipboard panel pastes into the app that set a paste filter. Plain Android has no such
 * panel, so nothing is ever pasted through it and filterClip has no effect.
 */
public class SemClipboardManager {
    public interface OnPasteListener {
        void onPaste(SemClipData data);
    }

    /** format: the SemClipData types the listener takes (bit flags); a null listener clears it. */
    public void filterClip(int format, OnPasteListener listener) {
    }
}
