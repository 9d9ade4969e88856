/*
 * Builds a GLContext on a GLSurfaceView without a GL thread. setUp calls onSurfaceCreated and
 * onSurfaceChanged by hand at 1920x1080 so the root view exists. Tests add 200x100 GLView buttons
 * and feed MotionEvent and KeyEvent pairs through the context. Every listener appends to mEvents,
 * so each test compares one ordered list, which starts with the "initialized" entry that the
 * context's callback adds during setUp.
 */
package com.sec.android.glview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The GL view tree driven through GLContext the way OCR drives it: the surface callbacks build the
 * root, then touches and keys come in through onTouchEvent, onKeyDown and onKeyUp.
 */
@RunWith(RobolectricTestRunner.class)
public class GLViewTreeTest {

    private GLContext mGLContext;
    private GLViewGroup mRoot;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GLSurfaceView surfaceView = new GLSurfaceView(app);
        surfaceView.setEGLContextClientVersion(2);
        // The callback logs "initialized", which is why every expected list begins with it.
        mGLContext = new GLContext(app, rootView -> mEvents.add("initialized"), surfaceView, true);
        surfaceView.setRenderer(mGLContext);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Null GL arguments are passed because these calls are made by hand, not by a render
        // thread.
        mGLContext.onSurfaceCreated(null, null);
        mGLContext.onSurfaceChanged(null, 1920, 1080);
        mRoot = mGLContext.getRootView();
    }

    /** A clickable view that records its clicks and focus changes by name. */
    private GLView button(String name, float x, float y) {
        GLView view = new GLView(mGLContext, x, y, 200, 100);
        view.setClickListener(v -> mEvents.add("click " + name));
        view.setFocusListener((v, status) -> mEvents.add((status == GLContext.FOCUSED ? "focus " : "blur ") + name));
        return view;
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        mGLContext.onTouchEvent(down);
        mGLContext.onTouchEvent(up);
    }

    private void press(int keyCode) {
        mGLContext.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mGLContext.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void tapReachesTheViewUnderThePoint() {
        GLViewGroup menu = new GLViewGroup(mGLContext, 100, 50, 800, 400);
        menu.addView(button("left", 0, 0));
        menu.addView(button("right", 300, 0));
        mRoot.addView(menu);

        // menu sits at (100, 50) and right at 300 inside it, so right covers x 400 to 600 and y 50
        // to 150. Point (450, 100) is inside right only; left covers x 100 to 300.
        tap(100 + 300 + 50, 50 + 50);

        assertEquals(List.of("initialized", "click right"), mEvents);
    }

    @Test
    public void hiddenOrDimmedViewGetsNoTap() {
        GLView hidden = button("hidden", 0, 0);
        GLView dimmed = button("dimmed", 300, 0);
        mRoot.addView(hidden);
        mRoot.addView(dimmed);
        hidden.setVisibility(View.INVISIBLE);
        dimmed.setDim(true);

        // (50, 50) falls inside hidden at x 0 to 200, and (350, 50) inside dimmed at x 300 to 500;
        // neither may log a click.
        tap(50, 50);
        tap(350, 50);

        assertEquals(List.of("initialized"), mEvents);
    }

    @Test
    public void dpadMovesFocusToTheNextViewThatWay() {
        GLView left = button("left", 0, 0);
        GLView right = button("right", 300, 0);
        mRoot.addView(left);
        mRoot.addView(right);

        press(KeyEvent.KEYCODE_DPAD_RIGHT); // the first key only gives focus to the first view
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_ENTER);

        assertEquals(List.of("initialized", "focus left", "blur left", "focus right", "click right"), mEvents);
        assertTrue(right.isFocused());
        assertFalse(left.isFocused());
    }

    @Test
    public void keyAndPauseBeforeTheSurfaceIsCreatedAreHarmless() {
        Application app = RuntimeEnvironment.getApplication();
        GLContext context = new GLContext(app, rootView -> { }, new GLSurfaceView(app), true);

        // Before the surface callbacks there is no root view, and the key is reported as not
        // handled.
        assertFalse(context.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        context.onPause();
    }

    @Test
    public void findsViewsByTagAndObjectTag() {
        GLViewGroup group = new GLViewGroup(mGLContext, 0, 0);
        GLView shutter = button("shutter", 10, 10);
        shutter.setTag(32);
        shutter.setObjectTag("SHUTTER");
        group.addView(button("other", 300, 10));
        group.addView(shutter);
        mRoot.addView(group);

        assertSame(shutter, mGLContext.findViewByTag(32));
        assertSame(shutter, mGLContext.findViewByObjectTag("SHUTTER"));
        assertSame(shutter, mGLContext.findViewById(shutter.getId()));
        // A tag no view carries gives null.
        assertNull(mGLContext.findViewByTag(33));
    }
}
