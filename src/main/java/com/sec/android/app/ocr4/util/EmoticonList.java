package com.sec.android.app.ocr4.util;

import java.util.ArrayList;

/**
 * The emoji code points a file name may not hold, each written as a hex string such as
 * "0x1F600" (the form Integer.decode reads).
 */
public class EmoticonList {
    /**
     * Unicode emoji blocks: misc symbols and dingbats, misc symbols and pictographs, emoticons,
     * transport and map symbols, supplemental symbols and pictographs.
     */
    private static final int[][] RANGES = {
            { 0x2600, 0x27BF },
            { 0x1F300, 0x1F5FF },
            { 0x1F600, 0x1F64F },
            { 0x1F680, 0x1F6FF },
            { 0x1F900, 0x1F9FF },
    };

    private static ArrayList<String> sUnicodeList = null;

    public static synchronized ArrayList<String> getUnicodeList() {
        if (sUnicodeList == null) {
            ArrayList<String> list = new ArrayList<String>();
            for (int[] range : RANGES) {
                for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                    list.add("0x" + Integer.toHexString(codePoint).toUpperCase());
                }
            }
            sUnicodeList = list;
        }
        return sUnicodeList;
    }
}
