/*
 * Draws a nine-patch frame image that fills this group's bounds, with show and hide methods that
 * change only the image's visibility, not the group's. The image ignores touches, so touches go to
 * other views.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.util.Log;
import android.view.View;

import com.sec.android.app.ocr4.R;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLNinePatch;
import com.sec.android.glview.GLViewGroup;

public class DICWordsFrame extends GLViewGroup {
    
    private static final String TAG = "DICWordFrame";
    
    private GLNinePatch mDICFrameImage;

    public DICWordsFrame(GLContext context, float x, float y,
            float width, float height) {
        
        super(context, x, y, width, height);
        mDICFrameImage = new GLNinePatch(context, 0, 0, width, height,
                R.drawable.ocr_detect_area);
        // Clipping is turned off so the stretched frame can draw up to its full size within the
        // group.
        mDICFrameImage.setClipping(false);
        mDICFrameImage.setBypassTouch(true);
        
        addView(mDICFrameImage);
    }
    

    /**
     * Only the frame image changes visibility; the group itself stays visible.
     */
    public void showDICFrame() {
        Log.v(TAG, "showDICFrame");
        mDICFrameImage.setVisibility(View.VISIBLE);
    }
    
    public void hideDICFrame() {
        Log.v(TAG, "hideDICFrame");
        mDICFrameImage.setVisibility(View.INVISIBLE);
    }
    
}
