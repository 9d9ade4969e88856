/*
 * Menu resource holder that only passes a fixed ID and a title string to MenuResourceBase and adds
 * no entries.
 */
package com.sec.android.app.ocr4.resourcedata;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;

public class ZoomValueResourceData extends MenuResourceBase {

    public ZoomValueResourceData(OCR activityContext) {
        super(18, R.string.Title_ExposureValue);

    }

}
