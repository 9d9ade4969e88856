/*
 * Decodes QR codes from grayscale image buffers through one shared BarcodeRecognizer and turns the
 * first decoded text into a ZXing ParsedResult. The helpers form a pipeline: loadBitmapFromFile
 * yields a bounded-size Bitmap, getGrayScaleBuffer flattens it to one byte per pixel, and that
 * buffer with its width and height is what recognizeQRImage hands to the recognizer. The
 * recognizer is created lazily by init and kept in a static field until release drops it.
 * recognizeQRImage calls init itself, so a recognition after release simply builds a new one. When
 * the history feature flag is on, each successful decode is also stored through HistoryDbAdapter.
 */
package com.sec.android.saivqr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.samsung.android.saiv.vision.BarcodeRecognizer;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;

public class QRcodeRecognizer {
    private static final String TAG = "QRcodeRecognizer";

    /**
     * Upper bound on each side of a loaded bitmap after subsampling; loadBitmapFromFile uses it to
     * pick inSampleSize.
     */
    private static final int kMaxImageWidth = 2560;
    private static final int kMaxImageHeight = 2560;

    /**
     * Shared by every static method; null before init and again after release.
     */
    static BarcodeRecognizer br = null;
    
    public static void init () {
        Log.v(TAG, "recognizeQRImage : init()");
        // Creating only when null keeps a single recognizer alive across repeated init calls.
        if (br == null) {
            br = new BarcodeRecognizer( BarcodeRecognizer.ImageCaptureMode.StillPhoto, BarcodeRecognizer.RecognitionTarget.QR );
        }
    }
    
    public static void release () {
        Log.v(TAG, "recognizeQRImage : release()");
        if (br != null) {
            // Frees the recognizer before dropping the reference, so the next init builds a fresh
            // one.
            br.release();
            br = null;
        }
    }

    public static ParsedResult recognizeQRImage(byte[] buff, int width, int height, Context context) {

        init();

        // The size must be set before process, since the recognizer reads buff as a
        // width-by-height image; a rejected size ends the call with null and nothing is processed.
        if(!br.setImageSize(width, height)) {
            Log.e(TAG, "Error: Being processed image size could not be setted!(" + width + "x" + height + ")");
            return null;
        }

        // Return codes are routed as follows: -1 yields null, -2 through -6 yield a placeholder
        // result, and any other value falls through to the object count check. So 0, or a code
        // below -6, with no recognized objects also yields null.
        int ReturnInfo = br.process(buff);
        if(ReturnInfo == -1) {
            Log.e(TAG, "Error: BarcodeRecognizer process(byte[] data) function returned -1!");
            return null;
        } else if(ReturnInfo < -1 && ReturnInfo > -7) {
            // Error codes from -2 to -6 are passed back as the display text of a placeholder result
            class TempParsedResult extends ParsedResult {

                protected TempParsedResult(ParsedResultType type) {
                    super(type);
                        }
                        @Override
                        public String getDisplayResult() {
                            return Integer.toString(ReturnInfo);
                        }
            };
            // The ISBN type only labels the placeholder; its display text is the numeric code,
            // e.g. a return of -4 gives getDisplayResult() "-4".
            TempParsedResult pr = new TempParsedResult(ParsedResultType.ISBN); 

            return pr;
        }
        else if (br.getRecognizedObjectCount() > 0) {
            // Only the first recognized object is used even when several were found; its raw text
            // is kept for history alongside the parsed display text.
            String rawText = br.getRecognizedObjectText(0);
            ParsedResult pr = getParsedResult( br.getRecognizedObjectText(0) ) ;
             
            // History stores both the formatted display text and the raw payload, and is written
            // only after parsing succeeds.
            if (Feature.SUPPORT_HISTORY_TAB_MODE) {insertHistory (pr.getDisplayResult(), rawText, context);}  
            return pr;
        } 

        return null;
    } 

    public static Bitmap loadBitmapFromFile(String filenameFullPath) {

        // The first decode pass with inJustDecodeBounds reads only the dimensions, without
        // allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filenameFullPath, options);
        options.inJustDecodeBounds = false;
        int imgWidth = options.outWidth; //fetch image width
        int imgHeight = options.outHeight; //fetch image height

        //adjust scale factor
        if (imgWidth <= kMaxImageWidth && imgHeight <= kMaxImageHeight) {
            options.inSampleSize = 1;
        } else if (imgWidth / 2 <= kMaxImageWidth && imgHeight / 2 <= kMaxImageHeight) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 4;
        }

		
        options.inPurgeable = true;
        // ARGB_8888 gives getGrayScaleBuffer full 8-bit red, green and blue channels to read.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded, and getGrayScaleBuffer
        // passes that null straight back.
        Bitmap bmp = BitmapFactory.decodeFile(filenameFullPath, options);
        return bmp;
    }

    /**
    * getGrayScaleBuffer - convert color image to gray scale
    *
    * @param  bitmap  color image
    * @return gray scale buffer, one byte per pixel
    */
    public static byte[] getGrayScaleBuffer(Bitmap bitmap) {
        if (bitmap == null) { return null; }

        int width = bitmap.getWidth(); //fetch image width
        int height = bitmap.getHeight(); //fetch image height
        // Holds one packed ARGB int per pixel, row by row, which is the layout the int-array
        // overload expects.
        int[] colorBuff = new int[width * height];  
        if (colorBuff == null) { return null; } 

        // The stride equals width, so rows are stored back to back with no padding.
        bitmap.getPixels(colorBuff, 0, width, 0, 0, width, height);

        return getGrayScaleBuffer(colorBuff, width, height);
    }

    /**
     * Converts packed ARGB ints to luminance bytes. colorBuff must hold at least width*height
     * entries, and the alpha byte is ignored.
     */
    public static byte[] getGrayScaleBuffer(int[] colorBuff, int width, int height) {
        if (colorBuff == null) { return null; }

        byte[] byBuff = new byte[width * height];
        if (byBuff == null) { return null; }

        int iSize = width * height;

        for (int i = 0; i < iSize; ++i) {  
            int y, u, v;  
            // y, u and v hold the red, green and blue bytes of the packed pixel.
            y = (colorBuff[i] >> 16) & 0xff;  
            u = (colorBuff[i] >> 8) & 0xff;  
            v = colorBuff[i] & 0xff;  
 
            // The weights 306, 601 and 117 sum to 1024, so shifting by 10 yields a weighted
            // average. For example, red 200, green 100 and blue 50 give (61200+60100+5850)>>10 =
            // 127150>>10 = 124.
            int value = (306 * y + 601 * u + 117 * v) >> 10;
            if (value < 0)  
            {  
                value = 0;  
            }else if (value > 255)  
            {  
                value = 255;  
            }
            // Levels above 127 are stored as negative Java bytes, so the buffer holds unsigned
            // 0..255 levels in signed form.
            byBuff[i] = (byte)value;  
        }

        return byBuff;
    }

    /**
     * Opens the database, inserts one row, then closes it. The numeric and empty-string arguments
     * are the same fixed values for every QR entry.
     */
    private static void insertHistory (String finalResult, String rawText, Context context) { 

        HistoryDbAdapter.initializeInstance(context);
        HistoryDbAdapter historyDB = HistoryDbAdapter.getInstance();
        if (historyDB != null) {
            historyDB.open();
        } else {
            Log.e(TAG,"HistoryDB is null");
        }

        if (historyDB != null) {
            // The timestamp is the wall-clock time of insertion in milliseconds.
            historyDB.insertHistory(4, 0, finalResult, rawText, 0, System.currentTimeMillis(), "", "");
        }
        
        if (historyDB != null) {
            historyDB.close();
        }
    }

    /**
     * Wraps the text in a ZXing Result with no raw bytes or result points, tagged QR_CODE, so
     * ResultParser classifies it (URL, contact, Wi-Fi, plain text and so on) by its content alone.
     */
    public static ParsedResult getParsedResult(String rawText) {
        com.google.zxing.Result fakeResult = new com.google.zxing.Result(rawText, null, null, com.google.zxing.BarcodeFormat.QR_CODE);
        return ResultParser.parseResult(fakeResult);
    };
      
}
