/*
 * Runs the document flow end to end under Robolectric, with PdfDocument shadowed. Pictures are
 * drawn in code, saved as JPEGs in the image temp folder and handed to OCR.saveEnhancementImage,
 * which fills OCR's capture list. OCR then starts PostViewActivity on that list, whose page grid
 * and its rotate, crop, delete and done controls are driven by clicks and touch events; its done
 * menu starts ExportChooserActivity, whose result is passed back by hand. setUp gives one OCR
 * activity a real CommonEngine by reflection and tearDown stops that engine's queue and looper.
 * waitFor advances the main looper until background work is done, and exports are found by diffing
 * the export folder.
 */
package com.sec.android.app.ocr4.postview.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.util.ExportChooserActivity;
import com.sec.android.app.ocr4.util.FileExportUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.PostCornerPickerView;
import com.sec.android.app.ocr4.shadows.ShadowPdfDocument;
import com.sec.android.glview.GLContext;
import com.sec.cidt.HSPrep;
import com.welrelio.ocr.SecMOCR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The document job after the shutter: OCR corrects and enhances each picture and lists it,
 * PostViewActivity fixes and orders the pages, and ExportChooserActivity picks the export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class PostDocJobTest {
    /**
     * Built without running its lifecycle; the tests call its capture, list and result methods
     * directly.
     */
    private OCR mOcr;
    /**
     * Set into mOcr's private field in setUp and kept so tearDown can stop its threads.
     */
    private CommonEngine mEngine;
    /**
     * The image temp folder, where save writes each picture as CommonEngine.storeImage would.
     */
    private File mCameraDir;
    /**
     * Numbers the picture files DOC_0.jpg, DOC_1.jpg and so on; it is not reset inside a test, so
     * the three export rounds of the first test never reuse a name.
     */
    private int mShot = 0;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // get() without setup() leaves the activity uncreated, so the engine is created here and
        // put into its private field.
        mOcr = Robolectric.buildActivity(OCR.class).get();
        mEngine = new CommonEngine(mOcr);
        Field engine = OCR.class.getDeclaredField("mEngine");
        engine.setAccessible(true);
        engine.set(mOcr, mEngine);
        // OCR.initializeGLSurfaceView makes the GL context; the rename dialog reads a colour through it.
        new GLContext(app, null, null, true);
        // CommonEngine.storeImage writes pictures into the temporary folder.
        mCameraDir = new File(ImageEncodeUtils.getImageTempDir());
        // The result of mkdirs is ignored; it is false when the folder already exists.
        mCameraDir.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        // The engine's request queue and the looper behind its private state handler are both
        // stopped; the handler is reached by reflection, as the engine was set in setUp.
        mEngine.getRequestQueue().quitSafely(true);
        Field handler = CommonEngine.class.getDeclaredField("mStateMessageHandler");
        handler.setAccessible(true);
        ((android.os.Handler) handler.get(mEngine)).getLooper().quitSafely();
    }

    @Test
    public void twoPagesAreFixedReorderedAndExportedAsTxtPdfAndJpg() throws Exception {
        int[] types = {R.id.popup_txt_image, R.id.popup_pdf_image, R.id.popup_jpg_image};
        for (int type : types) {
            // Page one is held sideways and is turned upright; page two loses its lower line.
            String first = capture(picture(true, "ALPHA PAGE"));
            String second = capture(picture(false, "BRAVO FIRST", "CUT LINE"));
            ArrayList<MultiCaptureImageData> captured = mOcr.getCaptureFilePathList();
            // Both pictures show a whole page on the table, so each entry is marked as
            // perspective-corrected and has its no-effect file, and the list keeps capture order.
            assertEquals(2, captured.size());
            for (MultiCaptureImageData data : captured) {
                assertEquals(MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED, data.getPerspectived());
                assertTrue(new File(data.getEnhancementNoEffectImageFilePath()).exists());
            }
            assertEquals(first, captured.get(0).getCaptureImageFilePath());
            assertEquals(second, captured.get(1).getCaptureImageFilePath());

            // Mode 2 opens the page list; the intent is taken from OCR's for-result queue so the
            // result can be returned to OCR at the end of the round.
            mOcr.startPostViewActivity(2);
            Intent postIntent = shadowOf(mOcr).getNextStartedActivityForResult().intent;
            ActivityController<PostViewActivity> controller = Robolectric.buildActivity(PostViewActivity.class, postIntent).setup();
            PostViewActivity post = controller.get();
            idle();

            openPage(post, 0);
            // Rotation runs in the background and the button is enabled again when it ends; the
            // page shows orientation 90 after the reorder.
            post.findViewById(R.id.rotate).performClick();
            waitFor(() -> post.findViewById(R.id.rotate).isEnabled());
            doneButton(post).performClick();
            idle();

            openPage(post, 1);
            post.findViewById(R.id.crop).performClick();
            PostCornerPickerView picker = waitForPicker(post);
            // The bottom edge goes up to the middle of the page.
            ViewGroup handles = (ViewGroup) picker.getChildAt(0);
            // Children 1 and 5 of the handle group are taken as the top and bottom edge handles.
            // The target is halfway between the top handle's y and the bottom handle's centre:
            // with 100 and 600 the bottom edge is dragged to 350.
            View top = handles.getChildAt(1);
            View bottom = handles.getChildAt(5);
            float x = bottom.getX() + bottom.getWidth() / 2f;
            float fromY = bottom.getY() + bottom.getHeight() / 2f;
            float toY = (top.getY() + fromY) / 2f;
            drag(picker, x, fromY, x, toY);
            // The first done applies the crop; once rotate is enabled again, a second done closes
            // the page and returns to the grid.
            doneButton(post).performClick();
            waitFor(() -> post.findViewById(R.id.rotate) != null && post.findViewById(R.id.rotate).isEnabled());
            doneButton(post).performClick();
            idle();

            GridView grid = (GridView) post.findViewById(R.id.doc_post_listview);
            // Dragging the first cell onto the second swaps them, so the cropped BRAVO page comes
            // first and the rotated ALPHA page second.
            reorder(grid, 0, 1);
            ArrayList<MultiCaptureImageData> pages = post.getCaptureFilePathList();
            assertEquals(second, pages.get(0).getCaptureImageFilePath());
            assertEquals(first, pages.get(1).getCaptureImageFilePath());
            assertEquals(90, pages.get(1).getOrientation());

            // Exporting finishes the page list with result code 1 and starts a VIEW intent for the
            // last file written; every written path must also appear in mode 1 of the history.
            String[] exported = export(post, type);
            assertTrue(post.isFinishing());
            assertEquals(1, shadowOf(post).getResultCode());

            File file = new File(exported[exported.length - 1]);
            Intent view = shadowOf(post).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(file.getAbsolutePath(), view.getStringExtra("AbsolutePath"));
            for (String path : exported) {
                assertTrue(path, historyHas(path));
            }

            if (type == R.id.popup_txt_image) {
                assertEquals("text/plain", view.getType());
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // Trailing spaces before newlines are removed; the pages are split by a blank line
                // in the new order, and CUT LINE is gone with the half the crop removed.
                assertEquals("BRAVO FIRST\n\nALPHA PAGE", text.replaceAll(" +\n", "\n").trim());
            } else if (type == R.id.popup_pdf_image) {
                assertEquals("application/pdf", view.getType());
                String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                // /Page not followed by s counts page objects only, leaving out the /Pages tree
                // node.
                assertEquals(2, count(Pattern.compile("/Type\\s*/Page\\b(?!s)"), pdf));
                // Each page shows its image, in the new order.
                Matcher image = Pattern.compile("/DCTDecode[^>]*>>\\s*stream\\n").matcher(pdf);
                for (String expected : new String[] {"BRAVO FIRST", "ALPHA PAGE"}) {
                    assertTrue(image.find());
                    // The JPEG runs from just after the stream line to the newline before
                    // endstream. ISO-8859-1 maps each byte to one char, so string offsets are byte
                    // offsets and the bytes come back unchanged.
                    byte[] jpeg = pdf.substring(image.end(), pdf.indexOf("\nendstream", image.end()))
                            .getBytes(StandardCharsets.ISO_8859_1);
                    assertEquals(expected, read(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
                }
            } else {
                assertEquals("image/jpeg", view.getType());
                assertEquals(2, exported.length);
                // The pages as fixed: the second cut to its upper half, the first turned by EXIF.
                Bitmap cut = BitmapFactory.decodeFile(exported[0]);
                Bitmap turned = BitmapFactory.decodeFile(exported[1]);
                // The crop kept about the upper half of a 760 by 520 page, roughly 760 by 260, so
                // the width is more than twice the height.
                assertTrue(cut.getWidth() > 2 * cut.getHeight());
                // The turned page keeps the portrait pixels of the sideways picture and EXIF
                // records the quarter turn; the exported file is byte for byte the page's
                // enhancement image.
                assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(exported[1])
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
                assertTrue(turned.getHeight() > turned.getWidth());
                assertArrayEquals(Files.readAllBytes(new File(pages.get(1).getEnhancementImageFilePath()).toPath()),
                        Files.readAllBytes(new File(exported[1]).toPath()));
            }

            // Back in the camera the list is emptied and its files are removed.
            shadowOf(mOcr).receiveResult(postIntent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
            assertTrue(mOcr.getCaptureFilePathList().isEmpty());
            assertFalse(new File(first).exists());
            // The activity goes through pause, stop and destroy before the next round builds a new
            // one.
            controller.pause().stop().destroy();
        }
    }

    /** OCR.getPerspectiveCorner: a detected outline that fills less than 80% of its quad is not used. */
    @Test
    public void pictureIsCorrectedOnlyWhenTheCornersAreConfident() throws Exception {
        Bitmap frame = picture(false);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(50, 50, 50));
        // Leaves an open frame: its corners are found, but it covers little of the quad.
        canvas.drawRect(300, 260, 1280, 700, paint);
        int[] corner = new int[8];
        int[] confidence = new int[4];
        // The detector returns 4 with a first confidence below 80 for this frame, which is the
        // case the rule above rejects.
        assertEquals(4, HSPrep.getInstance().doGetPerspectiveCorner(frame, corner, confidence));
        assertTrue(confidence[0] < 80);

        // Saved directly with the second argument true, unlike capture; the entries still go into
        // the list in call order.
        mOcr.saveEnhancementImage(save(picture(false, "CONFIDENT")), true, 0);
        mOcr.saveEnhancementImage(save(frame), true, 0);

        ArrayList<MultiCaptureImageData> list = mOcr.getCaptureFilePathList();
        assertEquals(MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED, list.get(0).getPerspectived());
        Bitmap page = BitmapFactory.decodeFile(list.get(0).getEnhancementImageFilePath());
        // The confident picture is cut down to the drawn page, 760 by 520 within 8 pixels, while
        // the other keeps the whole 1280 by 960 frame.
        assertTrue(Math.abs(page.getWidth() - 760) < 8 && Math.abs(page.getHeight() - 520) < 8);
        assertEquals(MultiCaptureImageData.IMAGE_DATA_NOT_PERSPECTIVED, list.get(1).getPerspectived());
        Bitmap whole = BitmapFactory.decodeFile(list.get(1).getEnhancementImageFilePath());
        assertEquals(1280, whole.getWidth());
        assertEquals(960, whole.getHeight());
    }

    /** PostViewActivity.startExporting: a name in use is offered renamed, and the old file stays. */
    @Test
    public void exportNameInUseIsRenamed() throws Exception {
        capture(picture(false, "ONLY PAGE"));
        mOcr.startPostViewActivity(2);
        Intent postIntent = shadowOf(mOcr).getNextStartedActivityForResult().intent;
        ActivityController<PostViewActivity> controller = Robolectric.buildActivity(PostViewActivity.class, postIntent).setup();
        PostViewActivity post = controller.get();
        idle();
        // A file with the app name and _001.jpg is written into the export folder first, so the
        // export meets a name that is already in use.
        File taken = new File(FileExportUtils.OCR_EXPORT_BUCKET_NAME_PHONE, post.getString(R.string.app_name) + "_001.jpg");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), "older".getBytes(StandardCharsets.UTF_8));

        String[] exported = export(post, R.id.popup_jpg_image);

        assertEquals(1, exported.length);
        // The offered name adds _1 before the extension, so app_001.jpg becomes app_001_1.jpg, and
        // the older file keeps its content.
        assertEquals(new File(taken.getParent(), post.getString(R.string.app_name) + "_001_1.jpg").getPath(), exported[0]);
        assertEquals("older", new String(Files.readAllBytes(taken.toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(Files.readAllBytes(new File(post.getCaptureFilePathList().get(0).getEnhancementImageFilePath()).toPath()),
                Files.readAllBytes(new File(exported[0]).toPath()));
        assertEquals(1, shadowOf(post).getResultCode());
        controller.pause().stop().destroy();
    }

    /** PostDocViewFragment delete: the last page gone, the activity returns 1 and OCR empties its list. */
    @Test
    public void deletingTheLastPageReturnsToTheCameraWithAnEmptyList() throws Exception {
        // In capture mode 1 a capture opens the page view by itself: the intent is already in
        // OCR's queue after one capture, with CAPTURE_MODE 1 and index 0.
        mOcr.getCameraSettings().setCaptureMode(1);
        String path = capture(picture(false, "SINGLE"));
        Intent postIntent = shadowOf(mOcr).getNextStartedActivityForResult().intent;
        assertEquals(1, postIntent.getIntExtra("CAPTURE_MODE", -1));
        assertEquals(0, postIntent.getIntExtra("CURRENT_IMG_INDEX", -1));
        ActivityController<PostViewActivity> controller = Robolectric.buildActivity(PostViewActivity.class, postIntent).setup();
        PostViewActivity post = controller.get();
        // The page opens directly in this mode, so the wait is for its delete button to become
        // enabled.
        waitFor(() -> post.findViewById(R.id.delete) != null && post.findViewById(R.id.delete).isEnabled());
        MultiCaptureImageData page = post.getCaptureFilePathList().get(0);

        post.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation; accepting removes the only page, so the activity finishes
        // with result 1 and both the enhanced file and the original capture are deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(post.isFinishing());
        assertEquals(1, shadowOf(post).getResultCode());
        assertTrue(post.getCaptureFilePathList().isEmpty());
        assertFalse(new File(page.getEnhancementImageFilePath()).exists());
        assertFalse(new File(path).exists());
        // Returning result 1 with no data to OCR leaves OCR's own list empty too.
        shadowOf(mOcr).receiveResult(postIntent, 1, null);
        assertTrue(mOcr.getCaptureFilePathList().isEmpty());
        controller.pause().stop().destroy();
    }

    /** A camera picture: a white page with the lines on a dark table, turned a quarter anticlockwise if sideways. */
    private static Bitmap picture(boolean sideways, String... lines) {
        // Lines are drawn 220 pixels apart from baseline 160, so two lines sit at 160 and 380 on
        // the 520 high page; the line at 380 lies below the middle at 260, which the crop removes.
        Bitmap page = Bitmap.createBitmap(760, 520, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 160 + i * 220, paint);
        }
        if (sideways) {
            Matrix matrix = new Matrix();
            // postRotate(-90) turns the page anticlockwise, making it 520 by 760.
            matrix.postRotate(-90);
            page = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, true);
        }
        Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(50, 50, 50));
        // Centred on the 1280 by 960 dark frame: a flat page at (260, 220), a sideways one at
        // (380, 100).
        canvas.drawBitmap(page, (1280 - page.getWidth()) / 2, (960 - page.getHeight()) / 2, null);
        return picture;
    }

    private String save(Bitmap picture) throws IOException {
        // The mShot counter gives each picture a new file; it is saved as a JPEG at quality 95.
        File file = new File(mCameraDir, "DOC_" + (mShot++) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /**
     * The picture saved where CommonEngine.storeImage saves it and handed to OCR by path, which
     * corrects it whenever its corners are found (the camera's byte[] call also needs the
     * preview's quad).
     */
    private String capture(Bitmap picture) throws IOException {
        String path = save(picture);
        // false and index 0 are the arguments used for every capture; idling lets work posted by
        // the save finish before the path is returned.
        mOcr.saveEnhancementImage(path, false, 0);
        idle();
        return path;
    }

    private void openPage(PostViewActivity post, int position) {
        GridView grid = (GridView) post.findViewById(R.id.doc_post_listview);
        // The grid must have laid out a child for that position; the position is also passed as
        // the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        waitFor(() -> post.findViewById(R.id.rotate) != null && post.findViewById(R.id.rotate).isEnabled());
    }

    private static View doneButton(Activity activity) {
        // The done button is in the action bar's custom view, not in the content view.
        return activity.getActionBar().getCustomView().findViewById(R.id.done_button);
    }

    private static PostCornerPickerView waitForPicker(Activity activity) {
        // Waits until the picker view exists and has its corner points; after the draw it is
        // looked up again by id.
        waitFor(() -> {
            PostCornerPickerView picker = (PostCornerPickerView) activity.findViewById(R.id.ocr_doc_post_corner_picker_view);
            return picker != null && picker.getCornerPoint() != null;
        });
        // A frame is drawn, which places the handles on the corners.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return (PostCornerPickerView) activity.findViewById(R.id.ocr_doc_post_corner_picker_view);
    }

    /** Long press on one page, then drag it onto another. */
    private static void reorder(GridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        float x = a.getLeft() + a.getWidth() / 2f;
        float y = a.getTop() + a.getHeight() / 2f;
        // Every event keeps the same down time so they form one gesture; idling one second in
        // between passes the long-press timeout before the ten moves along a straight line.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float tx = b.getLeft() + b.getWidth() / 2f;
        float ty = b.getTop() + b.getHeight() / 2f;
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        idle();
    }

    private static void drag(View view, float x, float y, float tx, float ty) {
        // Five moves 10 ms apart and the up at 60 ms; the event times are computed from the down
        // time, so no looper time has to pass.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 5, y + (ty - y) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, tx, ty, 0));
        idle();
    }

    /**
     * Done in the page list, the type picked in the chooser; a name in use is renamed. Returns the
     * paths of the files written, by name (the order they are written in).
     */
    private static String[] export(PostViewActivity post, int typeButton) {
        // Done on the list starts the chooser for a result; the chooser is built, its type is
        // clicked, and its result is handed back to post by hand.
        shadowOf(post).clickMenuItem(R.id.doc_postview_menu_done);
        Intent chooserIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ExportChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
        ExportChooserActivity chooser = Robolectric.buildActivity(ExportChooserActivity.class, chooserIntent).setup().get();
        chooser.findViewById(typeButton).performClick();
        assertTrue(chooser.isFinishing());
        // The folder is listed before the export starts, so only files that are new afterwards are
        // returned.
        ArrayList<String> before = listExports();
        shadowOf(post).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Each pass clicks the positive button of any dialog that is showing and is not a
        // ProgressDialog (which is also an AlertDialog), and waits until post finishes.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                // "File name in use": rename, then accept the name offered.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
            }
            return post.isFinishing();
        });
        ArrayList<String> written = listExports();
        written.removeAll(before);
        written.sort(null);
        return written.toArray(new String[0]);
    }

    private static ArrayList<String> listExports() {
        ArrayList<String> paths = new ArrayList<String>();
        // listFiles returns null when the folder does not exist, which gives an empty list.
        File[] files = new File(FileExportUtils.OCR_EXPORT_BUCKET_NAME_PHONE).listFiles();
        if (files != null) {
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    private static boolean historyHas(String path) {
        // Scans mode 1 rows for an exact filepath match; try-with-resources closes the cursor on
        // both return paths.
        try (Cursor cursor = HistoryDbAdapter.getInstance().fetchHistoryByMode(1)) {
            while (cursor.moveToNext()) {
                if (path.equals(cursor.getString(cursor.getColumnIndexOrThrow("filepath")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text SecMOCR finds in the image, as OCRRecogManager asks for it. */
    private static String read(Bitmap bmp) {
        // All pixels are passed with a region covering the whole image, from (0, 0) to (w - 1, h -
        // 1), English in the first language slot and 0 in the other four; the words found are
        // joined with single spaces.
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        SecMOCR.setRecognitionLanguage(new int[] {SecMOCR.MOCR_LANG_ENGLISH, 0, 0, 0, 0});
        SecMOCR.setJPEGData(pixels, w, h, 0, 0, w - 1, h - 1);
        SecMOCR engine = SecMOCR.getInstance();
        engine.startRecognition(RuntimeEnvironment.getApplication());
        engine.getRecogResult();
        engine.MOCR_Close();
        return String.join(" ", SecMOCR.mWholeOriginalWordText);
    }

    /**
     * Counts matches that do not overlap.
     */
    private static int count(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        int n = 0;
        while (matcher.find()) {
            n++;
        }
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) while background work finishes. */
    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 60 seconds of real time; each pass moves the looper clock on by 50 ms,
        // then sleeps 10 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
