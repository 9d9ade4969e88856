package com.sec.android.app.ocr4.shadows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.samsung.android.saiv.vision.BarcodeRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native SAIV barcode recognizer behind
 * com.samsung.android.saiv.vision.BarcodeRecognizer (libsaiv_barcode.so): each frame's luminance
 * (the first width*height bytes, so a GRAY8 buffer or an NV21 frame) is handed to zxing's
 * MultiFormatReader, limited to the formats of the recognition target (All, Linear, QR). The
 * objects found give their text, their format's name and their corner points.
 */
@Implements(BarcodeRecognizer.class)
public class ShadowBarcodeRecognizer {
    private static final AtomicLong sNextHandle = new AtomicLong(1);

    private static final EnumSet<BarcodeFormat> LINEAR = EnumSet.of(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
            BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED);

    private int mTarget;
    private int mWidth;
    private int mHeight;
    private Result[] mResults = new Result[0];

    @Implementation
    protected long init(int inMode, int inTarget) {
        mTarget = inTarget;
        return sNextHandle.getAndIncrement();
    }

    @Implementation
    protected void release(long inAddr) {
        mResults = new Result[0];
    }

    @Implementation
    protected boolean setFrameSize(int inWidth, int inHeight, long inAddr) {
        if (inWidth <= 0 || inHeight <= 0) {
            return false;
        }
        mWidth = inWidth;
        mHeight = inHeight;
        return true;
    }

    /** Returns the number of objects found, or -1 when the buffer doesn't hold the frame. */
    @Implementation
    protected int processFrame(byte[] inBuffer, long inAddr) {
        mResults = new Result[0];
        if (inBuffer == null || mWidth <= 0 || mHeight <= 0 || inBuffer.length < mWidth * mHeight) {
            return -1;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(inBuffer, mWidth, mHeight, 0, 0, mWidth,
                mHeight, false);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            mResults = new GenericMultipleBarcodeReader(reader).decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            mResults = new Result[0];
        }
        return mResults.length;
    }

    @Implementation
    protected int objectCount(long inAddr) {
        return mResults.length;
    }

    @Implementation
    protected byte[] objectText(int inIndex, long inAddr) {
        if (inIndex < 0 || inIndex >= mResults.length || mResults[inIndex].getText() == null) {
            return null;
        }
        return mResults[inIndex].getText().getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected String objectType(int inIndex, long inAddr) {
        if (inIndex < 0 || inIndex >= mResults.length) {
            return null;
        }
        return mResults[inIndex].getBarcodeFormat().name();
    }

    /**
     * Fills outRect with four corners of the object (x, y pairs clockwise from the code's top-left):
     * for a 2-D code the centres of its three finder patterns and the point completing the
     * parallelogram; for a linear code the two ends of its scan line, each used twice.
     */
    @Implementation
    protected boolean rectangle(int index, float[] outRect, long inAddr) {
        if (index < 0 || index >= mResults.length || outRect == null || outRect.length < 8) {
            return false;
        }
        ResultPoint[] points = mResults[index].getResultPoints();
        if (points == null || points.length < 2) {
            return false;
        }
        float[] corners;
        if (points.length >= 3) {
            // zxing orders a QR code's finder patterns bottom-left, top-left, top-right.
            ResultPoint bl = points[0];
            ResultPoint tl = points[1];
            ResultPoint tr = points[2];
            corners = new float[] {tl.getX(), tl.getY(), tr.getX(), tr.getY(),
                    tr.getX() + bl.getX() - tl.getX(), tr.getY() + bl.getY() - tl.getY(), bl.getX(), bl.getY()};
        } else {
            ResultPoint a = points[0];
            ResultPoint b = points[1];
            corners = new float[] {a.getX(), a.getY(), b.getX(), b.getY(), b.getX(), b.getY(), a.getX(), a.getY()};
        }
        System.arraycopy(corners, 0, outRect, 0, 8);
        return true;
    }

    private EnumSet<BarcodeFormat> formats() {
        BarcodeRecognizer.RecognitionTarget[] targets = BarcodeRecognizer.RecognitionTarget.values();
        BarcodeRecognizer.RecognitionTarget target = (mTarget >= 0 && mTarget < targets.length)
                ? targets[mTarget] : BarcodeRecognizer.RecognitionTarget.All;
        switch (target) {
            case QR:
                return EnumSet.of(BarcodeFormat.QR_CODE);
            case Linear:
                return LINEAR;
            default:
                EnumSet<BarcodeFormat> all = EnumSet.copyOf(LINEAR);
                all.add(BarcodeFormat.QR_CODE);
                all.add(BarcodeFormat.DATA_MATRIX);
                all.add(BarcodeFormat.AZTEC);
                all.add(BarcodeFormat.PDF_417);
                all.add(BarcodeFormat.MAXICODE);
                return all;
        }
    }
}
