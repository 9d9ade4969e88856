/*
 * Shows one nine-patch image stretched over the frame's full width and height.
 */
package com.sec.android.app.ocr4.widget.gl;

import com.sec.android.app.ocr4.R;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLNinePatch;
import com.sec.android.glview.GLViewGroup;

public class QRFrame extends GLViewGroup {
    @SuppressWarnings("unused")
    final private static String TAG = "QRFrame";

    private GLNinePatch mQRFrameImage= null;

    public QRFrame(GLContext context, float x, float y, float w, float h) {
        super(context, x, y, w, h);
        mQRFrameImage = new GLNinePatch(context, 0, 0, w, h, R.drawable.ocr_detect_area);
        // Clipping is turned off and touch bypass turned on for the image, which is the group's
        // only child.
        mQRFrameImage.setClipping(false);
        mQRFrameImage.setBypassTouch(true);
        addView(mQRFrameImage);
    }
}
