/*
 * Keeps two icons at the same spot, both hidden at first; setStorage shows one and hides the
 * other.
 */
package com.sec.android.app.ocr4.widget.gl;

import android.view.View;

import com.sec.android.app.ocr4.R;
import com.sec.android.glview.GLContext;
import com.sec.android.glview.GLImage;
import com.sec.android.glview.GLViewGroup;

public class StorageIndicator extends GLViewGroup {
    private GLImage mMMCIcon;
    private GLImage mImageIcon;
    
    public StorageIndicator(GLContext context, float x, float y) {
        super(context, x, y);
        mMMCIcon = new GLImage(context, 0, 0, R.drawable.indicator_storage);
        mMMCIcon.setVisibility(View.INVISIBLE);
        mImageIcon = new GLImage(context, 0, 0, R.drawable.indicator_image_number);
        mImageIcon.setVisibility(View.INVISIBLE);
        addView(mMMCIcon);
        addView(mImageIcon);
    }

    public void setStorage(int storage) {
        // Values other than 0 and 1 return early and leave both icons as they were. 0 shows the
        // image-number icon and 1 shows the storage icon.
        if(storage < 0 || storage > 1) {
            return;
        }
        switch(storage) {
        case 0:
            mImageIcon.setVisibility(View.VISIBLE);
            mMMCIcon.setVisibility(View.INVISIBLE);
            break;
        case 1:
            mMMCIcon.setVisibility(View.VISIBLE);
            mImageIcon.setVisibility(View.INVISIBLE);
            break;
        }
    }
}
