/*
 * Drives GL widgets through GLContext.onTouchEvent on a context whose surface callbacks are called
 * by hand for a 1920 x 1080 screen, so touches are given in screen pixels. Each test builds a
 * widget, adds it to the context's root group, often draws one frame, then sends synthetic down,
 * move and up events. It then checks pressed state, current step, list geometry and scroll
 * offsets. Every listener appends a line to mEvents, and the tests compare that whole list, so
 * both the order and the count of callbacks are checked.
 */
package com.sec.android.glview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.widget.gl.PageNavigator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The GL widgets driven through GLContext's touch entry, as OCR drives them: a page button of the
 * base menu's PageNavigator, the zoom slider as SliderMenu builds it, and a list of buttons from
 * an adapter as the list menus build theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class GLWidgetTest {

    private GLContext mGLContext;
    private GLViewGroup mRoot;
    /**
     * Shared by all listeners of a test; exact list comparisons mean one extra or missing callback
     * fails the test.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Event clock for synthetic touches, advanced by touch() so each event is later than the one
     * before.
     */
    private long mTime;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GLSurfaceView surfaceView = new GLSurfaceView(app);
        surfaceView.setEGLContextClientVersion(2);
        mGLContext = new GLContext(app, rootView -> { }, surfaceView, true);
        surfaceView.setRenderer(mGLContext);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Called directly with null GL arguments, so the context is created and sized before the
        // root view is fetched and widgets are added.
        mGLContext.onSurfaceCreated(null, null);
        mGLContext.onSurfaceChanged(null, 1920, 1080);
        mRoot = mGLContext.getRootView();
        // Starts at the current uptime so event times share the clock that MotionEvent and the
        // looper use.
        mTime = SystemClock.uptimeMillis();
    }

    private boolean touch(int action, float x, float y) {
        // Each event comes 20 ms after the last, so a down/up pair is a quick tap and moves carry
        // distinct times.
        mTime += 20;
        // Down time and event time are equal for every event; the result, whether the context
        // consumed it, is ignored by the tests.
        return mGLContext.onTouchEvent(MotionEvent.obtain(mTime, mTime, action, x, y, 0));
    }

    @Test
    public void pageButtonIsPressedWhileHeldAndClicksOnRelease() {
        PageNavigator navigator = new PageNavigator(mGLContext, 100, 900, 400, 100, 80, 20);
        navigator.addPage(7500, view -> mEvents.add("click " + view.getTag()));
        mRoot.addView(navigator);
        GLButton page = (GLButton) navigator.findViewByTag(7500);
        mGLContext.onDrawFrame(null);

        // the only page is centred: (400 - 80) / 2 = 160 from the navigator's left
        touch(MotionEvent.ACTION_DOWN, 100 + 160 + 40, 900 + 40);
        // The tap point x = 100 + 160 + 40 = 300 is the middle of the 80 px page that starts 160
        // px into the navigator; DOWN alone must press it without clicking.
        assertTrue(page.isPressed());
        assertEquals(List.of(), mEvents);

        // Lifting at the same point is expected to clear the press and click once, passing the
        // button whose tag is the id given to addPage.
        touch(MotionEvent.ACTION_UP, 100 + 160 + 40, 900 + 40);
        assertFalse(page.isPressed());
        assertEquals(List.of("click 7500"), mEvents);
    }

    @Test
    public void pressMovedOffTheButtonDoesNotClick() {
        PageNavigator navigator = new PageNavigator(mGLContext, 100, 900, 400, 100, 80, 20);
        navigator.addPage(7500, view -> mEvents.add("click " + view.getTag()));
        mRoot.addView(navigator);
        GLButton page = (GLButton) navigator.findViewByTag(7500);

        // The DOWN at (300, 940) is on the centred page; the MOVE to x = 600 is past the
        // navigator's right edge at 100 + 400 = 500.
        touch(MotionEvent.ACTION_DOWN, 300, 940);
        touch(MotionEvent.ACTION_MOVE, 600, 940);
        // Moving off the button must drop the press before the finger lifts, so the later UP is
        // expected to click nothing.
        assertFalse(page.isPressed());
        touch(MotionEvent.ACTION_UP, 600, 940);

        assertEquals(List.of(), mEvents);
    }

    @Test
    public void sliderReportsTheStepUnderTheFinger() {
        // the zoom slider of SliderMenu: 11 steps along a 1000 px bar
        GLSlider slider = new GLSlider(mGLContext, 400, 500, 1000, 40, R.drawable.camera_progress_bg,
                R.drawable.camera_progress_primary, 11, true);
        slider.setSliderChangeListener(step -> mEvents.add("step " + step));
        slider.setGaugeMarker(R.drawable.camera_control_zoom_normal, R.drawable.camera_control_zoom_pressed);
        // The touch area is widened about the bar's centre; the DOWN below, at y = 470, is 30 px
        // above the bar's top at 500 and must still reach the slider.
        slider.expandTouchAreaFromCenter(1000, 120);
        mRoot.addView(slider);
        mGLContext.onDrawFrame(null);

        // 30 px above the bar is inside the expanded touch area
        touch(MotionEvent.ACTION_DOWN, 400 + 500, 500 - 30);
        touch(MotionEvent.ACTION_MOVE, 400 + 1000, 520);
        touch(MotionEvent.ACTION_UP, 400 + 1000, 520);

        // Eleven steps over 1000 px give steps 0 to 10: x = 900 is 500 px into the bar, half way,
        // so step 5; x = 1400 is its right end, step 10.
        assertEquals(List.of("step 5", "step 10"), mEvents);
        assertEquals(10, slider.getCurrentStep());

        // steps set from code, as the zoom keys do, aren't reported
        slider.moveStep(3);
        // moveStep changes getCurrentStep but must not call the change listener, so mEvents keeps
        // only the two touch-driven steps.
        assertEquals(3, slider.getCurrentStep());
        assertEquals(List.of("step 5", "step 10"), mEvents);
    }

    /** Ten 600 x 100 buttons passing their touches to the list, as the list menus' items do. */
    private GLList buildList() {
        // At (100, 100), 600 wide and 250 tall: with 100 px rows, rows 0 and 1 fit fully and row 2
        // shows only its top 50 px.
        final GLList list = new GLList(mGLContext, 100, 100, 600, 250);
        list.setScrollBarResource(R.drawable.tw_scrollbar_mtrl);
        list.setAdapter(new GLAbsList.Adapter() {
            @Override
            public GLView getView(int position, GLView convertView) {
                // A new button for every position; convertView is not reused.
                GLButton item = new GLButton(mGLContext, 0, 0, 600, 100, 0, 0, 0, 0);
                item.setTag(position);
                item.setText("item " + position);
                item.setClickListener(view -> mEvents.add("click " + view.getTag()));
                // The list is each row's touch listener, so a touch that starts on a row can also
                // reach the list and turn into a scroll.
                item.setTouchListener(list);
                return item;
            }

            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public void reset() {
            }
        });
        list.setScrollListener(new GLAbsList.ScrollListener() {
            @Override
            public void onScrollStart() {
                mEvents.add("scroll start");
            }

            @Override
            public void onScrollEnd() {
                mEvents.add("scroll end");
            }
        });
        mRoot.addView(list);
        return list;
    }

    @Test
    public void listPlacesTheAdaptersViewsOneBelowAnother() {
        GLList list = buildList();
        mGLContext.onDrawFrame(null);

        // Rows are expected at tops 0, 100 up to 900 in list coordinates, making 10 x 100 = 1000
        // px of content, more than the 250 px view.
        assertEquals(10, list.getSize());
        for (int i = 0; i < 10; i++) {
            assertEquals(i, list.get(i).getTag());
            assertEquals(i * 100f, list.get(i).getTop(), 0f);
        }
        assertEquals(1000, list.getContentHeight());
        assertTrue(list.isScrollable());
        assertEquals(0, list.getFirstFullyVisibleViewIndex());
        assertEquals(1, list.getLastFullyVisibleViewIndex());

        // a tap on the second row clicks it
        touch(MotionEvent.ACTION_DOWN, 300, 100 + 150);
        // y = 250 is 150 px into the list, inside row 1, which spans 100 to 200.
        touch(MotionEvent.ACTION_UP, 300, 100 + 150);
        assertEquals(List.of("click 1"), mEvents);
    }

    @Test
    public void dragScrollsTheListAndStopsAtItsEnd() {
        GLList list = buildList();
        // Row 1 is the row under the DOWN below, at list y 150.
        GLButton second = (GLButton) list.get(1);

        touch(MotionEvent.ACTION_DOWN, 300, 100 + 150);
        assertTrue(second.isPressed());
        // The finger goes up 50 px and then 80 px more, 130 px in all, from y 250 to 120.
        touch(MotionEvent.ACTION_MOVE, 300, 100 + 100);
        touch(MotionEvent.ACTION_MOVE, 300, 100 + 20);
        // the scroll took the press: no click on release
        assertFalse(second.isPressed());
        touch(MotionEvent.ACTION_UP, 300, 100 + 20);

        assertEquals(List.of("scroll start", "scroll end"), mEvents);
        // Scrolling moves every row by the same translation, the 130 px the finger travelled, so
        // the first and last rows both show -130.
        assertEquals(-130f, list.get(0).getTranslateY(), 0f);
        assertEquals(-130f, list.get(9).getTranslateY(), 0f);
        // Rows now span -130 to 870: row 1 at -30 to 70 is cut off, and row 2 at 70 to 170 is the
        // first fully visible.
        assertEquals(2, list.getFirstFullyVisibleViewIndex());

        // a drag past the end goes back to the last row on release: 250 - 1000 = -750
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 300, 100 - 2000);
        touch(MotionEvent.ACTION_UP, 300, 100 - 2000);
        // -750 is the furthest the list scrolls: the last row's bottom is then at 1000 - 750 =
        // 250, the list's height.
        assertEquals(-750f, list.get(0).getTranslateY(), 0f);
        // Row 8 at 50 to 150 and row 9 at 150 to 250 fit fully; row 7 at -50 to 50 is cut off.
        assertEquals(8, list.getFirstFullyVisibleViewIndex());
        assertEquals(9, list.getLastFullyVisibleViewIndex());

        // the point at 100 + 200 is now the last row: 200 + 750 = 950
        touch(MotionEvent.ACTION_DOWN, 300, 100 + 200);
        touch(MotionEvent.ACTION_UP, 300, 100 + 200);
        // Only the last entry is checked, because the scroll events of the two drags are still in
        // mEvents.
        assertEquals("click 9", mEvents.get(mEvents.size() - 1));
    }
}
