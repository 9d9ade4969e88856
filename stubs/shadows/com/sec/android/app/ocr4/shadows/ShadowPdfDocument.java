package com.sec.android.app.ocr4.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native side of android.graphics.pdf.PdfDocument (Skia's PDF back end in
 * libandroid_runtime), which Robolectric does not provide:
 * - a page's canvas draws on a white raster of the page's content rectangle, one pixel a point,
 *   with its origin at the rectangle's top-left corner;
 * - writeTo puts out a PDF 1.4 file with one page for each finished page, of the page's size,
 *   showing that raster as a JPEG image over the content rectangle.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final AtomicLong sNextHandle = new AtomicLong();
    private static final Map<Long, ShadowPdfDocument> sDocuments = new ConcurrentHashMap<>();

    private static class Page {
        int width;
        int height;
        int left;
        int top;
        Bitmap raster;
    }

    private final List<Page> mPages = new ArrayList<>();
    private Page mCurrent;

    @Implementation
    protected long nativeCreateDocument() {
        long handle = sNextHandle.incrementAndGet();
        sDocuments.put(handle, this);
        return handle;
    }

    /** Returns the native canvas of the new page's raster; the page's Canvas owns it. */
    @Implementation
    protected static long nativeStartPage(long nativeDocument, int pageWidth, int pageHeight,
            int contentLeft, int contentTop, int contentRight, int contentBottom) {
        Page page = new Page();
        page.width = pageWidth;
        page.height = pageHeight;
        page.left = contentLeft;
        page.top = contentTop;
        page.raster = Bitmap.createBitmap(Math.max(1, contentRight - contentLeft),
                Math.max(1, contentBottom - contentTop), Bitmap.Config.ARGB_8888);
        page.raster.eraseColor(Color.WHITE);
        sDocuments.get(nativeDocument).mCurrent = page;
        try {
            Method initRaster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            initRaster.setAccessible(true);
            return (Long) initRaster.invoke(null, page.raster.getNativeInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void nativeFinishPage(long nativeDocument) {
        mPages.add(mCurrent);
        mCurrent = null;
    }

    @Implementation
    protected void nativeWriteTo(long nativeDocument, OutputStream out, byte[] chunk) throws IOException {
        Writer pdf = new Writer(out);
        int pageCount = mPages.size();
        // Objects: 1 catalogue, 2 page tree, then for each page its page, contents and image.
        pdf.object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        pdf.object(2, "<< /Type /Pages /Kids [ " + kids + "] /Count " + pageCount + " >>");
        for (int i = 0; i < pageCount; i++) {
            Page page = mPages.get(i);
            int id = 3 + 3 * i;
            int w = page.raster.getWidth();
            int h = page.raster.getHeight();
            pdf.object(id, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height
                    + "] /Resources << /XObject << /Im0 " + (id + 2) + " 0 R >> >> /Contents " + (id + 1) + " 0 R >>");
            // PDF's origin is the bottom-left corner, the canvas's the top-left one.
            byte[] contents = ("q " + w + " 0 0 " + h + " " + page.left + " " + (page.height - page.top - h)
                    + " cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
            pdf.stream(id + 1, "<< /Length " + contents.length + " >>", contents);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.raster.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            pdf.stream(id + 2, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>",
                    jpeg.toByteArray());
        }
        pdf.finish(2 + 3 * pageCount);
    }

    @Implementation
    protected void nativeClose(long nativeDocument) {
        sDocuments.remove(nativeDocument);
        mPages.clear();
    }

    /** Writes numbered objects, keeping their offsets for the cross-reference table. */
    private static class Writer {
        private final OutputStream mOut;
        private final List<Long> mOffsets = new ArrayList<>();
        private long mPosition = 0;

        Writer(OutputStream out) throws IOException {
            mOut = out;
            write("%PDF-1.4\n");
        }

        void object(int id, String dictionary) throws IOException {
            mOffsets.add(mPosition);
            write(id + " 0 obj\n" + dictionary + "\nendobj\n");
        }

        void stream(int id, String dictionary, byte[] data) throws IOException {
            mOffsets.add(mPosition);
            write(id + " 0 obj\n" + dictionary + "\nstream\n");
            mOut.write(data);
            mPosition += data.length;
            write("\nendstream\nendobj\n");
        }

        void finish(int objectCount) throws IOException {
            long xref = mPosition;
            StringBuilder table = new StringBuilder("xref\n0 " + (objectCount + 1) + "\n0000000000 65535 f \n");
            for (long offset : mOffsets) {
                table.append(String.format("%010d 00000 n \n", offset));
            }
            write(table + "trailer\n<< /Size " + (objectCount + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            mOut.flush();
        }

        private void write(String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
            mOut.write(bytes);
            mPosition += bytes.length;
        }
    }
}
