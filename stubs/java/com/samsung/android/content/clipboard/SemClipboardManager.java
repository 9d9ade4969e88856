package com.samsung.android.content.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.content.clipboard.data.SemClipData;
import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemIntentClipData;
import com.samsung.android.content.clipboard.data.SemTextClipData;
import com.samsung.android.content.clipboard.data.SemUriClipData;
import com.samsung.android.content.clipboard.data.SemUriListClipData;

import java.util.ArrayList;

/**
 * Stands in for the vendor framework's SemClipboardManager (system service "semclipboard"): the
 * vendor clipboard panel pastes into the app that set a paste filter. Here the clipboard is
 * android.content.ClipboardManager: filterClip keeps the app's listener and the clip types it
 * takes, and pasteClip hands the current primary clip to that listener as the matching SemClipData.
 */
public class SemClipboardManager {
    public interface OnPasteListener {
        void onPaste(SemClipData data);
    }

    private final ClipboardManager mClipboardManager;
    private int mFormat;
    private OnPasteListener mPasteListener;

    public SemClipboardManager(Context context) {
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** format: the SemClipData types the listener takes (bit flags); a null listener clears it. */
    public void filterClip(int format, OnPasteListener listener) {
        mFormat = format;
        mPasteListener = listener;
    }

    /**
     * Pastes the primary clip into the filtering app. Returns false when there is no listener or
     * no clip of a type it takes.
     */
    public boolean pasteClip() {
        OnPasteListener listener = mPasteListener;
        if (listener == null) {
            return false;
        }
        SemClipData data = toSemClipData(mClipboardManager.getPrimaryClip(), mFormat);
        if (data == null) {
            return false;
        }
        listener.onPaste(data);
        return true;
    }

    private static SemClipData toSemClipData(ClipData clip, int format) {
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        if ((format & SemClipData.TYPE_URI_LIST) != 0 && clip.getItemCount() > 1) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
            if (uris.size() == clip.getItemCount()) {
                return new SemUriListClipData(uris);
            }
        }
        ClipData.Item item = clip.getItemAt(0);
        if ((format & SemClipData.TYPE_TEXT) != 0 && item.getText() != null) {
            return new SemTextClipData(item.getText());
        }
        if ((format & SemClipData.TYPE_HTML) != 0 && item.getHtmlText() != null) {
            return new SemHtmlClipData(item.getHtmlText());
        }
        if ((format & SemClipData.TYPE_INTENT) != 0 && item.getIntent() != null) {
            return new SemIntentClipData(item.getIntent());
        }
        if ((format & SemClipData.TYPE_URI) != 0 && item.getUri() != null) {
            return new SemUriClipData(item.getUri());
        }
        return null;
    }
}
