/*
 * Runs a view tree drawn with OpenGL ES on a GLSurfaceView. As the renderer, it sets up GL state,
 * shader programs and the root GLViewGroup when the surface is created, sizes the projection and
 * clip rectangle when the surface changes, and draws the tree on every frame. Other threads queue
 * texture deletions, and the GL thread carries them out at the start of a frame. Key, touch, hover
 * and swipe input from the host is sent to views found in the root, with directions rotated by the
 * last sensor orientation. onResume and onPause must bracket use: they start and stop the handler
 * thread, the speech engine and the settings observer, and they decide whether GL resources
 * survive the pause.
 */
package com.sec.android.glview;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.sec.android.app.ocr4.CameraOrientationEventManager;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.DICWordsFrame;
import com.sec.android.app.ocr4.widget.gl.PerspectiveView;
import com.sec.android.app.ocr4.widget.gl.QRFrame;
import com.sec.android.tools.logger.StreamlineAnnotate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Also acts as the speech-engine init listener and the camera-orientation listener. The renderer
 * callbacks run on the GL thread, while input and lifecycle methods come from the host side. Only
 * the texture queue, the observer list and setPreviewData are guarded by locks, so other fields
 * are read and written across threads without synchronization.
 */
public class GLContext implements GLSurfaceView.Renderer, TextToSpeech.OnInitListener, CameraOrientationEventManager.CameraOrientationEventListener {
    private static final String TAG = "GLContext";

    /**
     * Created once in onSurfaceCreated and set back to null by clear(). Before the surface exists
     * it is null, so most methods here check it before use.
     */
    private GLViewGroup mRootView = null;

    /* Screen */
    protected static Context mApplicationContext;
    /**
     * Static, so the static getDimension, getInteger, getColor and getString helpers work
     * anywhere, but only after some instance has been constructed and has stored the resources.
     */
    private static Resources mResources;
    /**
     * GL orientation index 0 to 3, produced by GLUtil from display or sensor values. onKeyDown and
     * onHoverSwipeEvent use it to rotate directions so they follow the screen. It is static and
     * shared by every instance.
     */
    private static int mLastOrientation = 0;
    /**
     * Stored through the static setter and read back unchanged. Nothing in this class uses it in
     * its own calculations.
     */
    private static int mOrientationCompensationValue = 0;
    private int mWidth;
    private int mHeight;
    /**
     * Normalized by updateScreenSize so that the width is always the longer side. The plain pair
     * comes from getMetrics and the Real pair from getRealMetrics.
     */
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static int mScreenRealWidth = 0;
    private static int mScreenRealHeight = 0;
    /**
     * The real value is derived in calculateScreenExpandedWidth. The plain value changes only
     * through setScreenExpandedWidth, or is zeroed when the screen sizes are unknown.
     */
    private static int mScreenExpandedWidth = 0;
    private static int mScreenRealExpandedWidth = 0;
    private static boolean mIsFixedOrientation = false;

    /* Accessibility Node */
    private AccessibilityNodeInfo mAccNode = null;

    /* Orientation */
    private boolean mAutoOrientationStatus = false;
    /**
     * When true, the next onCameraOrientationChanged passes the orientation on even if it equals
     * the last one. onResume and enableOrientation set it; onPause and a completed delivery clear
     * it.
     */
    private boolean mNeedToUpdateOrientation = false;

    /* Hover & Focus */
    private GLView mCurrentFocusedView = null;
    /**
     * The view that holds hover or accessibility focus. It always receives HOVER_EXIT before
     * another view replaces it.
     */
    private GLView mCurrentHoverFocusedView = null;

    /* Matrices */
    private float mIdentityMatrix[] = new float[16];
    /**
     * Orthographic matrix rebuilt in onSurfaceChanged. getProjMatrix returns this same array, so
     * callers see later rebuilds.
     */
    private float mProjMatrix[];
    /**
     * Full-surface rectangle given to the root draw. It is also returned by getScreenGeometry.
     */
    private Rect mClipRect;

    /* Handler */
    private Handler mMainHandler;
    /**
     * Started in onResume and quit in onPause. Only the thread reference is cleared on pause, so
     * mMainHandler keeps pointing at the previous handler until the next resume replaces it.
     */
    private HandlerThread mHandlerThread;

    /* Resources */
    private GLSurfaceView mGLSurfaceView;
    private GLProgramStorage mGLProgramStorage;
    /**
     * Textures whose GL names must be freed on the GL thread. Any thread adds to it through
     * addTextureToDelete, onDrawFrame drains it, and every access holds the list's own lock.
     */
    private ArrayList<GLTexture> mTexturesToDelete = new ArrayList<GLTexture>();
    public static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    /* Attributes */
    private GLInitializeListener mListener;
    /**
     * Set by setDirty and reset at the start of each drawn frame.
     */
    private boolean mDirty = false;
    /**
     * Set in onPause. While set, drawing is skipped, key handling does nothing and incoming
     * touches are turned into CANCEL.
     */
    private boolean mPaused = false;
    /**
     * Decides whether orientation changes reach the root view. It does not affect the direction
     * remapping, which always uses mLastOrientation.
     */
    private boolean mOrientationEnabled = false;
    private boolean mScrollBarAutoHide = true;
    private boolean mAlignToPixel = true;
    private boolean mRippleEffectEnabled = true;
    /**
     * Starts as the theme's colorControlHighlight, resolved in the constructor.
     */
    private int mRippleEffectColor = 0;
    private float mDensity = 1f;
    private boolean mIsFocusIndicatorVisible = false;
    /**
     * Set when a key press did nothing but reveal the focus indicator. The matching onKeyUp is
     * then swallowed instead of reaching the focused view.
     */
    private boolean mFocusIndicatorVisibilityChanged = false;
    /**
     * Cached copy of the secure touch-exploration setting. updateTouchExplorationEnabled refreshes
     * it, in the constructor, in onResume and from the content observer.
     */
    private boolean mIsTouchExplorationEnabled;
    private int mHoverIndicatorColor = Color.argb(230, 0, 0, 255);
    private int mFocusIndicatorColor = Color.argb(230, 0, 76, 232);
    /**
     * Pixel thicknesses computed in the constructor from the density.
     */
    private int mHoverIndicatorThickness = 0;
    private int mFocusIndicatorThickness = 0;
    private GLPreviewData mGLPreviewData = null;
    private View mHoverBaseView = null;
    /**
     * Either 0 or 1, flipped by SPACE. 0 makes TAB search the directions clockwise (right, down,
     * left, up); 1 makes it search counter-clockwise (right, up, left, down).
     */
    private int mTapDir = 0;
    /**
     * Index 0 to 3 of the last direction TAB moved in: 0 right, 1 down, 2 left, 3 up. The next TAB
     * search starts here, and getAudioSoundOfTapDirection maps it to a sound.
     */
    private int mTapDirState = 0;
    public boolean mIsFocusIndicatorrefresh = false;
    private boolean mIsAccessibilityNodeEnabled = false;

    /* Time Measurement */
    private long mFrameNum = 0;

    /**
     * Atomic so it can be set and read from different threads without locking. The getter returns
     * the object itself.
     */
    private AtomicBoolean mEffectLibInitialized = new AtomicBoolean(false);

    /* FPS Calculation */
    private static final int FPS_CALCULATION_INTERVAL_THRESHOLD = 100;
    /**
     * Frame count and summed milliseconds over short frame intervals. onDrawFrame divides one by
     * the other for mEstimatedFPS.
     */
    private long mFrameCountForFPS = 0;
    private long mAccumulatedTime = 0;
    private long mPrevFrameTimeStamp = 0;
    private int mEstimatedFPS = 0;

    /* Focus Indicator Thickness */
    private static final int HOVER_INDICATOR_DEFAULT_THICKNESS = 1;
    private static final int FOCUS_INDICATOR_DEFAULT_THICKNESS = 2;

    // TalkBack
    private boolean mIsFocusNavigationEnabled = true;
    public static final int NOT_FOCUSED = 0;
    public static final int FOCUSED = 1;
    public static final int HOVER_ENTER = 0;
    public static final int HOVER_EXIT = 1;
    /**
     * Created in onResume when the accessibility settings name a talkback service, or later on
     * demand by getTts. onPause stops it, shuts it down and clears it.
     */
    private TextToSpeech mTts;

    /* Orientation */
    public static final int ORIENTATION_CHANGE_MARGIN_IN_DEGREE = 10;

    /**
     * With focus navigation off, onKeyDown and onKeyUp ignore every key and return false.
     */
    public void disableFocusNavigation() {
        mIsFocusNavigationEnabled = false;
    }

    public void enableFocusNavigation() {
        mIsFocusNavigationEnabled = true;
    }

    public boolean isFocusNavigationEnabled() {
        return mIsFocusNavigationEnabled;
    }

    /** Give observer interface to observe hover event */
    public interface HoverEventChangedObserver {
        /**
         * Called while the observer list lock is held, for hover enter events and for exits over
         * empty space.
         */
        public void onHoverEventChanged(GLView hoveredView, MotionEvent event);
    }

    ;

    public interface GLInitializeListener {
        /**
         * Called on the GL thread from every onSurfaceChanged once the root exists, not only the
         * first one.
         */
        public void onGLInitialized(GLViewGroup rootView);
    }

    /**
     * Re-reads touch exploration whenever the setting changes, which also re-applies the OCR
     * observer updates. onResume registers it and onPause unregisters it.
     */
    private ContentObserver mTouchExplorationEnabledContentObserver = new ContentObserver(mMainHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateTouchExplorationEnabled();
        }

        @Override
        public void onChange(boolean selfChange) {
            updateTouchExplorationEnabled();
        }
    };

    /**
     * Every access holds the list's own monitor. An observer must not register or unregister from
     * inside its callback on the same thread, since that changes the list during iteration and
     * throws ConcurrentModificationException.
     */
    protected List<HoverEventChangedObserver> mObservers = new ArrayList<>();

    /**
     * Context class to use GLView.
     */
    public GLContext(Context c, GLInitializeListener l, GLSurfaceView surfaceView, boolean isFixedOrienation) {
        // The matrices and clip rect are allocated here; the surface callbacks fill them in later.
        Matrix.setIdentityM(mIdentityMatrix, 0);
        mProjMatrix = new float[16];
        mClipRect = new Rect();

        // Both the context and the resources are static, so a second instance replaces the values
        // the first one stored.
        mApplicationContext = c;
        mResources = mApplicationContext.getResources();
        mListener = l;
        mGLSurfaceView = surfaceView;
        mDensity = mApplicationContext.getResources().getDisplayMetrics().density;
        mIsFixedOrientation = isFixedOrienation;

        // The screen-size helpers need the context stored above. The touch-exploration read finds
        // no observers yet, so its observer loop does nothing here.
        updateScreenSize();
        updateTouchExplorationEnabled();

        TypedValue outValue = new TypedValue();
        // resolveRefs is true, so outValue.data carries the color value when the theme defines
        // this attribute directly as a color.
        mApplicationContext.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, outValue, true);
        mRippleEffectColor = outValue.data;

        // The cast applies to mDensity before the multiply, so fractional densities are truncated.
        // For example, a density of 2.625 gives 2 * 1 = 2 pixels for hover and 2 * 2 = 4 pixels
        // for focus.
        mHoverIndicatorThickness = (int) mDensity * HOVER_INDICATOR_DEFAULT_THICKNESS;
        mFocusIndicatorThickness = (int) mDensity * FOCUS_INDICATOR_DEFAULT_THICKNESS;
    }

    private void updateScreenSize() {
        // Without a context, the static sizes keep whatever values they had.
        if (mApplicationContext == null) {
            Log.e(TAG, "updateScreenSize: context is null");
            return;
        }

        try {
            WindowManager wm = (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();

            display.getMetrics(metrics);

            // Orders the pair so the width is the longer side whatever the current rotation. For
            // example, a portrait 1080 x 2340 reading is stored as 2340 x 1080.
            if (metrics.widthPixels > metrics.heightPixels) {
                mScreenWidth = metrics.widthPixels;
                mScreenHeight = metrics.heightPixels;
            } else {
                mScreenWidth = metrics.heightPixels;
                mScreenHeight = metrics.widthPixels;
            }

            // getRealMetrics reports the full display, while getMetrics above leaves out areas
            // taken by system decorations. Both results are normalized the same way.
            display.getRealMetrics(metrics);

            if (metrics.widthPixels > metrics.heightPixels) {
                mScreenRealWidth = metrics.widthPixels;
                mScreenRealHeight = metrics.heightPixels;
            } else {
                mScreenRealWidth = metrics.heightPixels;
                mScreenRealHeight = metrics.widthPixels;
            }

        } catch (NoSuchMethodError nsme) {
            Log.e(TAG, "updateScreenSize:" + nsme);
            return;
        } catch (Exception e) {
            Log.e(TAG, "updateScreenSize:" + e);
            return;
        }

        calculateScreenExpandedWidth();

        Log.i(TAG, "updateScreenSize : screen=" + mScreenWidth + "x" + mScreenHeight + ",screen expaned width = " + getScreenExpandedWidth() + ", screen real=" + mScreenRealWidth + "x" + mScreenRealHeight + ",screen real expaned width = " + getScreenRealExpandedWidth());
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public float[] getProjMatrix() {
        return mProjMatrix;
    }

    public float getDensity() {
        return mDensity;
    }

    static public float getDimension(int id) {
        return mResources.getDimension(id);
    }

    static public int getInteger(int id) {
        return mResources.getInteger(id);
    }

    static public int getColor(int id) {
        return mResources.getColor(id);
    }

    static public int getScreenWidthPixels() {
        return mScreenWidth;
    }

    static public int getScreenHeightPixels() {
        return mScreenHeight;
    }

    static public void setScreenExpandedWidth(int width) {
        mScreenExpandedWidth = width;
    }

    static public int getScreenExpandedWidth() {
        return mScreenExpandedWidth;
    }

    static public int getScreenRealWidthPixels() {
        return mScreenRealWidth;
    }

    static public int getScreenRealHeightPixels() {
        return mScreenRealHeight;
    }

    static public int getScreenRealExpandedWidth() {
        return mScreenRealExpandedWidth;
    }

    private void calculateScreenExpandedWidth() {
        if (mApplicationContext == null) {
            Log.i(TAG, "calculateScreenExpandedWidth: context is null");
            return;
        }

        // Needs both widths from a successful size update. For example, a real width of 2340 and a
        // screen_width dimension of 1920.4, which rounds to 1920, give 420.
        if (mScreenWidth != 0 && mScreenRealWidth != 0) {
            int screen_width = Math.round(mApplicationContext.getResources().getDimension(R.dimen.screen_width));
            mScreenRealExpandedWidth = mScreenRealWidth - screen_width;
            Log.d(TAG, "Context: mScreenWidth=" + mScreenWidth + ",screen_width:" + screen_width + ",mScreenExpandedWidth:" + mScreenExpandedWidth + ",mScreenRealExpandedWidth:" + mScreenRealExpandedWidth);
        } else {
            Log.e(TAG, "calculateScreenExpandedWidth: screen width is 0");
            // Zeroes both expanded widths when either screen width is unknown. Outside this
            // branch, mScreenExpandedWidth is left as setScreenExpandedWidth stored it.
            mScreenExpandedWidth = 0;
            mScreenRealExpandedWidth = 0;
        }
    }

    static public String getString(int id) {
        return mResources.getString(id);
    }

    public GLPreviewData getGLPreviewData() {
        return mGLPreviewData;
    }

    /**
     * Clear GL context
     */
    public void clear() {
        // Releases the root tree, listener, pending texture deletions and hover base view. A later
        // onSurfaceCreated builds a fresh root, because the root field is then null.
        if (mRootView != null) {
            mRootView.clear();
        }

        mRootView = null;
        mListener = null;
        // Queued textures are dropped without their GL names being freed.
        synchronized (mTexturesToDelete) {
            mTexturesToDelete.clear();
        }
        mHoverBaseView = null;
    }

    public GLViewGroup getRootView() {
        return mRootView;
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    public GLProgramStorage getProgramStorage() {
        return mGLProgramStorage;
    }

    public float getScreenAspectRatio() {
        // Uses the surface size from onSurfaceChanged. Before that call both values are 0 and the
        // result is NaN; a 1080 x 1920 surface gives 0.5625.
        return ((float) mWidth) / ((float) mHeight);
    }

    public int getScreenWidth() {
        return mWidth;
    }

    public int getScreenHeight() {
        return mHeight;
    }

    public void registerHoverEventChangedObserver(HoverEventChangedObserver o) {
        synchronized (mObservers) {
            mObservers.add(o);
        }
    }

    public void unregisterHoverEventChangedObserver(HoverEventChangedObserver o) {
        synchronized (mObservers) {
            mObservers.remove(o);
        }
    }

    protected void notifyHoverEventChanged(GLView hoveredView, MotionEvent event) {
        synchronized (mObservers) {
            // Observers run on the caller's thread while the lock is held, so a slow observer
            // delays registration from other threads.
            for (Iterator<HoverEventChangedObserver> iter = mObservers.iterator(); iter.hasNext(); ) {
                iter.next().onHoverEventChanged(hoveredView, event);
            }
        }
    }

    /* Focus */
    public boolean isFocusIndicatorVisible() {
        return mIsFocusIndicatorVisible;
    }

    public void clearFocus() {
        // Each view that loses keyboard or hover focus is told so before the reference is dropped.
        // The indicator is then hidden.
        if (mCurrentFocusedView != null) {
            mCurrentFocusedView.onFocusStatusChanged(NOT_FOCUSED);
            mCurrentFocusedView = null;
        }

        if (mCurrentHoverFocusedView != null) {
            mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_EXIT);
            mCurrentHoverFocusedView = null;
        }
        mIsFocusIndicatorVisible = false;
    }

    public void setAccessibilityNodeInfo(AccessibilityNodeInfo accNode) {
        mAccNode = accNode;
    }

    public int getFocusIndicatorColor() {
        return mFocusIndicatorColor;
    }

    public int getHoverIndicatorColor() {
        return mHoverIndicatorColor;
    }

    public int getFocusIndicatorThickness() {
        return mFocusIndicatorThickness;
    }

    public int getHoverIndicatorThickness() {
        return mHoverIndicatorThickness;
    }

    /* Event Handling */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // result is what the method returns, while res only tracks TAB and SPACE success for the
        // sound. So TAB and SPACE return false to the host even when they act.
        boolean result = false;
        boolean res = false;
        // While paused or with focus navigation off, nothing happens and false is returned.
        if (!mPaused && isFocusNavigationEnabled()) {
            // With nothing focused, navigation keys try to give focus to the root. False is
            // returned so the host still handles the key. On success the indicator is shown and
            // the matching key-up is marked to be swallowed.
            if (mCurrentFocusedView == null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_TAB:
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_ENTER:
                        if (mRootView != null && mRootView.requestFocus()) {
                            mIsFocusIndicatorVisible = true;
                            mFocusIndicatorVisibilityChanged = true;
                        }
                        return false;
                }
            }

            if (mCurrentFocusedView != null) {
                // The first navigation key while the indicator is hidden only reveals it and
                // requests a redraw. Focus does not move.
                if (!mIsFocusIndicatorVisible) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_TAB:
                        case KeyEvent.KEYCODE_SPACE:
                        case KeyEvent.KEYCODE_ENTER:
                            mIsFocusIndicatorVisible = true;
                            mFocusIndicatorVisibilityChanged = true;
                            setDirty(true);
                            return true;
                    }
                }

                // The focused view gets the key first. Directional handling below runs only if the
                // view does not consume it.
                result = mCurrentFocusedView.keyDownEvent(keyCode, event);

                // D-pad keys are rotated by mLastOrientation so arrows move focus along the screen
                // after rotation. Each orientation step advances along UP, RIGHT, DOWN, LEFT:
                // orientation 1 turns UP into FOCUS_RIGHT and LEFT into FOCUS_UP, 2 reverses each
                // arrow, and 3 turns UP into FOCUS_LEFT. An orientation outside 0 to 3 leaves
                // result false.
                if (!result) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            switch (mLastOrientation) {
                                case 0:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView);
                                    break;
                                case 1:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView);
                                    break;
                                case 2:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView);
                                    break;
                                case 3:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView);
                                    break;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            switch (mLastOrientation) {
                                case 0:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView);
                                    break;
                                case 1:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView);
                                    break;
                                case 2:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView);
                                    break;
                                case 3:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView);
                                    break;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            switch (mLastOrientation) {
                                case 0:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView);
                                    break;
                                case 1:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView);
                                    break;
                                case 2:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView);
                                    break;
                                case 3:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView);
                                    break;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            switch (mLastOrientation) {
                                case 0:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView);
                                    break;
                                case 1:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView);
                                    break;
                                case 2:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView);
                                    break;
                                case 3:
                                    result = mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView);
                                    break;
                            }
                            break;
                        // CENTER is consumed here with no sound and no redraw request.
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            return true;
                        case KeyEvent.KEYCODE_TAB:
                            // TAB searches the four directions around the focused view. res
                            // records whether focus moved.
                            res = HandlingKeyEventTap();
                            break;
                        case KeyEvent.KEYCODE_SPACE:
                            // SPACE flips the TAB order between clockwise and counter-clockwise (0
                            // becomes 1, 1 becomes 0). It always counts as done, so the click
                            // sound plays.
                            mTapDir = (mTapDir + 1) % 2;
                            res = true;
                            break;
                    }
                }
            }

            // Sounds play only when focus moved or SPACE toggled. The audio service is fetched
            // only in that case.
            if (result || res) {
                AudioManager audioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
                        break;
                    case KeyEvent.KEYCODE_TAB:
                        // The TAB sound follows the direction actually taken, which
                        // HandlingKeyEventTap stored in mTapDirState.
                        if (res)
                            audioManager.playSoundEffect(getAudioSoundOfTapDirection());
                        break;
                    case KeyEvent.KEYCODE_SPACE:
                        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                        break;
                    default:
                        break;
                }
            }

            // Every key handled while active requests a redraw, whether or not it was consumed.
            setDirty(true);
        }

        return result;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        if (!mPaused && isFocusNavigationEnabled()) {
            // Swallows the key-up that pairs with a key-down which only revealed the focus
            // indicator, so the focused view never receives a lone key-up. The flag is cleared
            // here.
            if (mFocusIndicatorVisibilityChanged) {
                mFocusIndicatorVisibilityChanged = false;
                return result;
            }

            if (mCurrentFocusedView != null) {
                result = mCurrentFocusedView.keyUpEvent(keyCode, event);
            }

            if (!result) {
                switch (keyCode) {
                    // A D key that no view consumed writes the view hierarchy to the log.
                    case KeyEvent.KEYCODE_D:
                        dumpViewHierarchy();
                        break;

                    default:
                        break;
                }
            }

            setDirty(true);
        }

        return result;
    }

    // Hover swipe directions (49, 65, 82, 98) are remapped by the current orientation
    public void onHoverSwipeEvent(int hoverEvent) {
        // With no hover-focused view, any of the four swipe values asks the root for focus with
        // 82. Other values are ignored.
        if (mCurrentHoverFocusedView == null) {
            switch (hoverEvent) {
                case 49:
                case 65:
                case 82:
                case 98:
                    if (mRootView != null) {
                        mRootView.requestFocus(82);
                    }
                    break;
            }
        }

        // Each orientation step advances the swipe value along the cycle 49, 65, 98, 82.
        // Orientation 0 passes it unchanged, 1 moves one step (49 becomes 65), 2 two steps (49
        // becomes 98) and 3 three steps (49 becomes 82). Other values are not passed on, but a
        // redraw is still requested.
        if (mCurrentHoverFocusedView != null) {
            switch (hoverEvent) {
                case 49:
                    switch (mLastOrientation) {
                        case 0:
                            mCurrentHoverFocusedView.requestFocus(49, mCurrentHoverFocusedView);
                            break;
                        case 1:
                            mCurrentHoverFocusedView.requestFocus(65, mCurrentHoverFocusedView);
                            break;
                        case 2:
                            mCurrentHoverFocusedView.requestFocus(98, mCurrentHoverFocusedView);
                            break;
                        case 3:
                            mCurrentHoverFocusedView.requestFocus(82, mCurrentHoverFocusedView);
                            break;
                    }
                    break;
                case 65:
                    switch (mLastOrientation) {
                        case 0:
                            mCurrentHoverFocusedView.requestFocus(65, mCurrentHoverFocusedView);
                            break;
                        case 1:
                            mCurrentHoverFocusedView.requestFocus(98, mCurrentHoverFocusedView);
                            break;
                        case 2:
                            mCurrentHoverFocusedView.requestFocus(82, mCurrentHoverFocusedView);
                            break;
                        case 3:
                            mCurrentHoverFocusedView.requestFocus(49, mCurrentHoverFocusedView);
                            break;
                    }
                    break;
                case 82:
                    switch (mLastOrientation) {
                        case 0:
                            mCurrentHoverFocusedView.requestFocus(82, mCurrentHoverFocusedView);
                            break;
                        case 1:
                            mCurrentHoverFocusedView.requestFocus(49, mCurrentHoverFocusedView);
                            break;
                        case 2:
                            mCurrentHoverFocusedView.requestFocus(65, mCurrentHoverFocusedView);
                            break;
                        case 3:
                            mCurrentHoverFocusedView.requestFocus(98, mCurrentHoverFocusedView);
                            break;
                    }
                    break;
                case 98:
                    switch (mLastOrientation) {
                        case 0:
                            mCurrentHoverFocusedView.requestFocus(98, mCurrentHoverFocusedView);
                            break;
                        case 1:
                            mCurrentHoverFocusedView.requestFocus(82, mCurrentHoverFocusedView);
                            break;
                        case 2:
                            mCurrentHoverFocusedView.requestFocus(49, mCurrentHoverFocusedView);
                            break;
                        case 3:
                            mCurrentHoverFocusedView.requestFocus(65, mCurrentHoverFocusedView);
                            break;
                    }
                    break;
            }
        }
        setDirty(true);
    }

    public boolean onHoverEvent(MotionEvent e, int orientation) {
        // GLUtil rotates the event by the given orientation against the screen_width and
        // lcd_real_height dimensions. Hit testing and observers then use the rotated coordinates.
        MotionEvent transformedEvent = GLUtil.getTransformedEventByScreenOrientation(e, orientation,
                Math.round(mApplicationContext.getResources().getDimension(R.dimen.screen_width)),
                Math.round(mApplicationContext.getResources().getDimension(R.dimen.lcd_real_height)));

        if (mRootView != null) {
            // On enter, observers and hover focus both get the view under the pointer. Entering
            // empty space under touch exploration sends HOVER_EXIT to the old view but keeps it as
            // mCurrentHoverFocusedView.
            if (e.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                mLastHoverView = mRootView.findViewByCoordinate(transformedEvent.getX(), transformedEvent.getY());
                if (mLastHoverView != null) {
                    notifyHoverEventChanged(mLastHoverView, transformedEvent);
                    onHoverChanged(mLastHoverView, transformedEvent);
                } else if (isTouchExplorationEnabled() && mCurrentHoverFocusedView != null) {
                    mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_EXIT);
                }

            } else if (e.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                // Moves act only when the view under the pointer changes, so hovering within one
                // view does not announce it again. Observers are not notified of moves.
                GLView tempView = mRootView.findViewByCoordinate(transformedEvent.getX(), transformedEvent.getY());
                if (tempView == mLastHoverView) {
                    return true;
                } else {
                    mLastHoverView = tempView;

                    if (mLastHoverView != null) {
                        onHoverChanged(mLastHoverView, transformedEvent);
                    } else if (isHoveringEnabled() && mCurrentHoverFocusedView != null) {
                        mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_EXIT);
                    }
                }
            } else if (e.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                if (isHoveringEnabled()) {
                    if (mCurrentHoverFocusedView != null) {
                        mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_EXIT);
                    }
                } else {
                    // With hovering disabled, an exit over empty space under touch exploration
                    // tells observers with a null view. They get a copy of the raw, unrotated
                    // event, which is recycled as soon as they return, so they must not keep it.
                    GLView tempView = mRootView.findViewByCoordinate(transformedEvent.getX(), transformedEvent.getY());
                    if (tempView == null && isTouchExplorationEnabled()) {
                        MotionEvent originEvent = MotionEvent.obtain(e);
                        notifyHoverEventChanged(null, originEvent);
                        originEvent.recycle();
                    }
                }
            }
        }

        if (mLastHoverView != null && mLastHoverView.isClickable()) {
        }

        // True is returned for every hover event, even when there is no root view.
        return true;

    }

    public boolean onHoverTouchEvent(MotionEvent e) {
        boolean result = false;

        if (!mPaused) {
            // Sliders get the touch stream directly while the finger stays over them, plus the
            // final UP wherever it lands so a drag can end. The event counts as handled either
            // way. The class must match GLSlider exactly, so subclasses take the other path.
            if (mCurrentHoverFocusedView != null && mCurrentHoverFocusedView.getClass().equals(GLSlider.class)) {
                if (mCurrentHoverFocusedView.equals(mRootView.findViewByCoordinate(e.getX(), e.getY()))) {
                    result = onTouchEvent(e);
                } else {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        result = onTouchEvent(e);
                    }
                }
                result = true;
            } else {
                // For other views a DOWN is held back as a copy and nothing is dispatched yet. The
                // method returns false for it.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mLastMotionEvent = MotionEvent.obtain(e);
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // The first move replays the held DOWN so the view sees a complete gesture,
                    // then passes the move on. Later moves skip the replay because the held event
                    // is then a MOVE.
                    if (mLastMotionEvent != null && mLastMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        onTouchEvent(mLastMotionEvent);
                    onTouchEvent(e);
                    mLastMotionEvent = MotionEvent.obtain(e);
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    // An UP with nothing held is passed on directly and reported as handled.
                    if (mLastMotionEvent == null) {
                        result = onTouchEvent(e);
                        result = true;
                    } else if (mLastMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mCurrentHoverFocusedView != null && mCurrentHoverFocusedView.getEffectiveVisibility() == View.VISIBLE && mLastHoverView != null) {
                            float currentHoverFocusedViewX = (mCurrentHoverFocusedView.getClipRectArea().left
                                    + mCurrentHoverFocusedView.getClipRectArea().right) / 2.0f;
                            float currentHoverFocusedViewY = (mCurrentHoverFocusedView.getClipRectArea().top
                                    + mCurrentHoverFocusedView.getClipRectArea().bottom) / 2.0f;
                            mLastMotionEvent.setLocation(currentHoverFocusedViewX, currentHoverFocusedViewY);
                            e.setLocation(currentHoverFocusedViewX, currentHoverFocusedViewY);
                            result = onTouchEvent(mLastMotionEvent);
                            result = onTouchEvent(e);
                            mLastMotionEvent = null;
                            result = true;
                        } else {
                            // With no visible hover focus, the held DOWN is discarded and the tap
                            // is dropped.
                            mLastMotionEvent = null;
                        }
                    } else
                        onTouchEvent(e);
                } else {
                    // Any other action is held as the latest event and reported as handled without
                    // being passed on.
                    mLastMotionEvent = MotionEvent.obtain(e);
                    result = true;
                }
            }
        } else
            result = false;
        return result;
    }

    /**
     * Copy of the event onHoverTouchEvent is holding back. Null means nothing is held.
     */
    private MotionEvent mLastMotionEvent = null;

    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;

        // While paused, the caller's event is rewritten to CANCEL in place, so the view holding
        // the gesture releases it.
        if (mPaused) {
            e.setAction(MotionEvent.ACTION_CANCEL);
        }

        // A touch hides the keyboard focus indicator unless touch exploration is on.
        if (!isTouchExplorationEnabled()) {
            mIsFocusIndicatorVisible = false;
        }

        if (mRootView != null) {
            // The target is chosen once, on DOWN. Later events in the gesture go to the same view
            // even if the finger leaves it.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mLastTouchView = mRootView.findViewByCoordinate(e.getX(), e.getY());
                // With a screen reader and touch exploration both active, events reach the target
                // only when some view already holds hover focus.
                if (isScreenReaderActive() && mIsTouchExplorationEnabled) {
                    if (mLastTouchView != null && mCurrentHoverFocusedView != null) {
                        result = mLastTouchView.touchEvent(e);
                    }
                } else if (mLastTouchView != null) {
                    result = mLastTouchView.touchEvent(e);
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                if (isScreenReaderActive() && mIsTouchExplorationEnabled) {
                    if (mLastTouchView != null && mCurrentHoverFocusedView != null) {
                        result = mLastTouchView.touchEvent(e);
                        mLastTouchView = null;
                    }
                } else if (mLastTouchView != null) {
                    // When no screen reader is active, these four view types get DOWN and moves
                    // but not the UP. The target is cleared either way, so the next DOWN picks a
                    // new one.
                    if (!(mLastTouchView instanceof PerspectiveView) && !(mLastTouchView instanceof DICWordsFrame)
                            && !(mLastTouchView instanceof QRFrame) && !(mLastTouchView instanceof GLText)) {
                        result = mLastTouchView.touchEvent(e);
                    }
                    mLastTouchView = null;
                }
            } else {
                if (isScreenReaderActive() && mIsTouchExplorationEnabled) {
                    if (mLastTouchView != null && mCurrentHoverFocusedView != null) {
                        result = mLastTouchView.touchEvent(e);
                    }
                } else if (mLastTouchView != null) {
                    result = mLastTouchView.touchEvent(e);
                }
            }
        }

        // Every touch requests a redraw, including ones with no target.
        setDirty(true);

        return result;
    }

    /**
     * View chosen at ACTION_DOWN for the current gesture. Null between gestures, or when DOWN hit
     * no view.
     */
    private GLView mLastTouchView = null;
    /**
     * Last view found under the hover pointer, or the last view announced by onHoverChanged.
     */
    private GLView mLastHoverView = null;

    /**
     * The old view is told it lost focus before the new one is told it gained focus.
     */
    public void onFocusChanged(GLView view) {
        if (mCurrentFocusedView != null) {
            mCurrentFocusedView.onFocusStatusChanged(NOT_FOCUSED);
        }

        if (view != null) {
            view.onFocusStatusChanged(FOCUSED);
        }

        mCurrentFocusedView = view;

        // Under touch exploration, keyboard focus and hover focus move together. A new focused
        // view is announced through onHoverChanged with no event, and null removes hover focus.
        if (isTouchExplorationEnabled()) {
            if (view == null) {
                if (mCurrentHoverFocusedView != null) {
                    mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_EXIT);
                }
                mCurrentHoverFocusedView = view;
            } else {
                onHoverChanged(view, null);
            }
        }
        setDirty(true);
    }

    public void onHoverChanged(GLView view, MotionEvent e) {
        // A null view, or no stored context yet, is ignored.
        if (view == null || getApplicationContext() == null) return;

        // In screen-reader mode only clickable views take hover focus. Others are ignored and the
        // earlier focus stays.
        if (isScreenReaderActive() && mIsTouchExplorationEnabled) {
            if (view.isClickable()) {
                if (mCurrentHoverFocusedView != null) {
                    mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_EXIT);
                }
                view.onHoverStatusChanged(HOVER_ENTER);

                // The stored node loses accessibility focus and is recycled. Because the field is
                // then cleared, this happens at most once per setAccessibilityNodeInfo call.
                if (mAccNode != null) {
                    mAccNode.performAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
                    mAccNode.recycle();
                    mAccNode = null;
                }

                // QUEUE_FLUSH drops queued speech so only the newest view is spoken. The vibration
                // uses the predefined click effect, which exists from API level 29. getTts may
                // create the speech engine here.
                if (view.getVisibility() != View.INVISIBLE && getTts() != null) {
                    getTts().speak(view.getTtsString(), TextToSpeech.QUEUE_FLUSH, null, null);

                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(android.os.VibrationEffect.createPredefined(android.os.VibrationEffect.EFFECT_CLICK));
                }
                mCurrentHoverFocusedView = view;
                mLastHoverView = view;
                setDirty(true);
            }
        } else if (isHoveringEnabled()) {
            if (mCurrentHoverFocusedView != null) {
                mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_EXIT);
            }

            view.onHoverStatusChanged(HOVER_ENTER);
            if (view.getTitle() != null && view.getVisibility() != View.INVISIBLE
                    && e != null && e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            }

            mCurrentHoverFocusedView = view;

        }
    }

    public GLView findViewByTag(int tag) {
        // All three lookups return null while no root exists.
        return mRootView != null ? mRootView.findViewByTag(tag) : null;
    }

    public GLView findViewById(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    public GLView findViewByObjectTag(String objectTag) {
        return mRootView != null ? mRootView.findViewByObjectTag(objectTag) : null;
    }

    public GLView findNextFocusFromView(GLViewGroup rootView, GLView focusedView, int direction) {
        GLView resultView;

        // A null group searches from the root field, which must already exist by then.
        if (rootView == null) {
            resultView = mRootView.findNextFocusFromView(focusedView, direction);
        } else {
            resultView = rootView.findNextFocusFromView(focusedView, direction);
        }
        return resultView;
    }

    public void setDirty(boolean dirty) {
        mDirty = dirty;
        if (mDirty) {
            // In continuous mode frames arrive anyway, so only when-dirty mode needs an explicit
            // render request.
            if (mGLSurfaceView.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    public void setRenderMode(int renderMode) {
        mGLSurfaceView.setRenderMode(renderMode);
    }

    /**
     * Called if main activity resumed
     */
    public void onResume() {
        // Sizes are re-read because the display may have changed while the activity was paused.
        updateScreenSize();
        // onPause quits the thread and clears the reference, so each resume starts a new thread
        // and handler.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("GLContextHandlerThread");
            mHandlerThread.start();
            mMainHandler = new Handler(mHandlerThread.getLooper());
        }

        mPaused = false;
        // The FPS time sum restarts here; onPause resets the frame count.
        mAccumulatedTime = 0;

        // The engine is created early only when accessibility is on and the enabled-services list
        // mentions talkback in any letter case. Otherwise getTts creates it on first use.
        if (Settings.Secure.getInt(mApplicationContext.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1
                && Settings.Secure.getString(mApplicationContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) != null
                && Settings.Secure.getString(mApplicationContext.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).matches("(?i).*talkback.*")
        ) {
            mTts = new TextToSpeech(mApplicationContext, this);
        }

        // Forces the next orientation callback to be delivered even if the orientation did not
        // change.
        if (mOrientationEnabled) {
            mNeedToUpdateOrientation = true;
        }

        if (mGLSurfaceView != null) {
            mGLSurfaceView.requestRender();
        }

        updateTouchExplorationEnabled();

        // notifyForDescendants is true. Registration here pairs with the unregister at the end of
        // onPause.
        Uri touchExplorationEnabledURI = Settings.Secure.getUriFor(Settings.Secure.TOUCH_EXPLORATION_ENABLED);
        if (touchExplorationEnabledURI != null) {
            mApplicationContext.getContentResolver().registerContentObserver(touchExplorationEnabledURI, true,
                    mTouchExplorationEnabledContentObserver);
        }
    }

    public void setFirstOrientation(int firstOrientation) {
        // Seeds the orientation from the display rotation, so direction remapping is right before
        // the first sensor callback. The root gets it at once if it exists.
        mLastOrientation = GLUtil.getGLOrientationByDisplayOrientation(firstOrientation);
        if (mRootView != null)
          mRootView.onOrientationChanged(mLastOrientation);
    }

    /**
     * Called if main activity paused
     */
    public void onPause() {
        // Input and drawing stop at once. A pending orientation update is dropped until resume or
        // enableOrientation sets it again.
        mPaused = true;
        mNeedToUpdateOrientation = false;

        // When the EGL context is not kept, every GL object is lost with it. Queued deletions are
        // dropped without GL calls, programs are released, and the root is reset so its resources
        // are rebuilt after the next onSurfaceCreated.
        if (!mGLSurfaceView.getPreserveEGLContextOnPause()) {
            synchronized (mTexturesToDelete) {
                mTexturesToDelete.clear();
            }

            GLProgramStorage.releaseInstance(mGLProgramStorage);
            if (getRootView() != null) {
                getRootView().reset();
            }
        }
        // Released on every pause; onSurfaceCreated obtains the instance again.
        GLPreviewData.releaseInstance();

        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }

        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
            mTts = null;
        }
        // Resetting the frame number makes the first frames after resume be timed and logged
        // again.
        mFrameNum = 0;
        mFrameCountForFPS = 0;

        // Touch-exploration changes made while paused are picked up by the explicit read in
        // onResume.
        mApplicationContext.getContentResolver().unregisterContentObserver(mTouchExplorationEnabledContentObserver);
    }

    /**
     * GL functions
     */

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // The annotation opened here is closed in the finally block, even on an early return.
        StreamlineAnnotate.annotate(0, "onDrawFrame");
        try {
            // Clear error
            while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            }

            // Clear texture
            synchronized (mTexturesToDelete) {
                // Runs on the GL thread, where freeing texture names is valid. It comes before the
                // paused check so deletions do not wait for resume.
                for (GLTexture texture : mTexturesToDelete) {
                    texture.clearTexture();
                }
                mTexturesToDelete.clear();
            }

            if (mPaused) {
                return;
            }

            // A surface taller than wide requests another render on every frame, so it redraws
            // continuously even in when-dirty mode. Before onSurfaceChanged the ratio is NaN and
            // the test is false.
            if (getScreenAspectRatio() < 1) {
                mGLSurfaceView.requestRender();
            }

            // Cleared before drawing, so a setDirty call made during the draw requests a further
            // frame.
            mDirty = false;

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // FPS estimation
            long currentTime = System.currentTimeMillis();
            // The first frame and any gap of 100 ms or more are left out, so stalls do not drag
            // the estimate down. For example, 60 frames 16 ms apart give 1000 * 60 / 960 = 62
            // after integer division.
            long interval = currentTime - mPrevFrameTimeStamp;
            if ((mPrevFrameTimeStamp != 0) && (interval < FPS_CALCULATION_INTERVAL_THRESHOLD)) {
                mFrameCountForFPS++;
                mAccumulatedTime += interval;
                if (mAccumulatedTime != 0) {
                    mEstimatedFPS = (int) (1000 * mFrameCountForFPS / mAccumulatedTime);
                }
            }
            mPrevFrameTimeStamp = currentTime;

            // Only frames 1 to 4 are timed and logged; currentTime is reused for the elapsed time.
            if (++mFrameNum < 5) {
                currentTime = System.currentTimeMillis();
                Log.e(TAG, "Start drawing frame #" + mFrameNum);
            }
            if (mRootView != null) {
                mRootView.draw(mIdentityMatrix, mClipRect);
            }
            if (mFrameNum < 5) {
                currentTime = System.currentTimeMillis() - currentTime;
                Log.e(TAG, "End drawing frame #" + mFrameNum + " Elapsed time: " + currentTime + "ms");
            }

            // The preview data update runs after the tree is drawn, on the GL thread.
            if (mGLPreviewData != null) {
                mGLPreviewData.doUpdate();
            }

        } finally {
            StreamlineAnnotate.end(0);
        }
    }

    public int getEstimatedFPS() {
        return mEstimatedFPS;
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        Log.v(TAG, "onSurfaceChanged width=" + width + " height=" + height);
        Log.e("AXLOG", "GLSurfaceChanged**EndU[" + System.currentTimeMillis() + "]**");

        // Stored before the screen sizes are refreshed; getScreenAspectRatio and onDrawFrame read
        // these.
        mWidth = width;
        mHeight = height;

        updateScreenSize();

        // With bottom set to the height and top to 0, y = 0 is the top edge and coordinates are
        // pixels. For a 1080 x 1920 surface, (0, 0) maps to the top left and (1080, 1920) to the
        // bottom right. Depth runs from -width to width.
        Matrix.orthoM(mProjMatrix, 0, 0f, mWidth, mHeight, 0, -mWidth, mWidth);

        GLES20.glViewport(0, 0, width, height);
        // The clip rect follows the viewport so the root draws over the whole surface.
        mClipRect.set(0, 0, width, height);

        if (mRootView != null) {
            mRootView.setSize(width, height);
        }

        // The listener is called on every size change, on the GL thread, as long as clear() has
        // not removed it.
        if (mListener != null && mRootView != null) {
            mListener.onGLInitialized(mRootView);
        }

        setDirty(true);
        // Closes annotation 1, which onSurfaceCreated opened.
        StreamlineAnnotate.end(1);
    }

    @Override
    public void onSurfaceCreated(GL10 gUnused, EGLConfig config) {
        StreamlineAnnotate.annotate(1, "GL Surface");
        Log.v(TAG, "onSurfaceCreated");

        // Clears to fully transparent black, so whatever lies behind the surface shows where
        // nothing is drawn.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Scissor testing is on for the whole context; the views are then expected to set the
        // scissor box for their clip areas.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source factor of GL_ONE expects colors with alpha already multiplied in.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glClearDepthf(1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // LEQUAL lets a later draw at the same depth overwrite an earlier one.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        // Preview data and program storage are fetched again on every surface creation, since
        // onPause may have released them.
        mGLPreviewData = GLPreviewData.getInstance(this);

        mGLProgramStorage = GLProgramStorage.getInstance();
        // Registers the numbered program ids with the storage, which builds them in this new GL
        // context.
        mGLProgramStorage.addProgram(1001);
        mGLProgramStorage.addProgram(1002);
        mGLProgramStorage.addProgram(1004);
        mGLProgramStorage.addProgram(1005);
        mGLProgramStorage.addProgram(1006);
        mGLProgramStorage.addProgram(1003);
        mGLProgramStorage.addProgram(1007);
        mGLProgramStorage.addProgram(1008);

        // The root survives surface recreation; it is built only the first time or after clear().
        if (mRootView == null) {
            mRootView = new GLViewGroup(this, 0f, 0f);
        }
    }

    public static void setOrientationComensationValue(int value) {
        // Static, so the value is shared by every instance and readable without one.
        mOrientationCompensationValue = value;
    }

    ;

    public static int getOrientationCompensationValue() {
        return mOrientationCompensationValue;
    }

    ;

    protected final Rect getScreenGeometry() {
        return this.mClipRect;
    }

    ;

    public static int getLastOrientation() {
        return mLastOrientation;
    }

    ;

    // Re-applies the last orientation to the view tree and requests a redraw.
    public void refreshOrientation() {
        // Re-sends the stored orientation only when the root exists and mAutoOrientationStatus is
        // true.
        if (mRootView != null && mAutoOrientationStatus == true) {
            mRootView.onOrientationChanged(mLastOrientation);
            setDirty(true);
        }
    }

    ;

    public void updateOrientation(boolean update) {
        // true makes the next orientation callback deliver even an unchanged orientation.
        mNeedToUpdateOrientation = update;
    }

    ;

    public void enableOrientation(boolean orientation) {
        // Enabling also forces the next callback to deliver. Disabling leaves any pending update
        // as it was.
        mOrientationEnabled = orientation;
        if (mOrientationEnabled)
            mNeedToUpdateOrientation = true;
    }

    ;

    public void setScrollBarAutoHide(boolean value) {
        mScrollBarAutoHide = value;
    }

    public boolean getScrollBarAutoHide() {
        return mScrollBarAutoHide;
    }

    public void setAlignToPixel(boolean value) {
        mAlignToPixel = value;
    }

    public boolean getAlignToPixel() {
        return mAlignToPixel;
    }

    public void enableRippleEffect(boolean enable) {
        mRippleEffectEnabled = enable;
    }

    public boolean isRippleEffectEnabled() {
        return mRippleEffectEnabled;
    }

    public void setRippleEffectColor(int color) {
        mRippleEffectColor = color;
    }

    public int getRippleEffectColor() {
        return mRippleEffectColor;
    }

    public void dumpViewHierarchy() {
        Log.w(TAG, "=======================DUMP_START=======================");
        // Nothing between the markers is written while there is no root.
        if (mRootView != null)
            mRootView.dumpViewHierarchy(0);
        Log.w(TAG, "=======================DUMP_END=======================");
    }

    public void addTextureToDelete(GLTexture texture) {
        // Any thread may call this. The texture is freed at the start of the next onDrawFrame, or
        // dropped without GL calls by clear() or by a pause that does not keep the context.
        synchronized (mTexturesToDelete) {
            mTexturesToDelete.add(texture);
        }
    }

    /**
     * The init status is not checked, so nothing here waits for the engine to become ready.
     */
    @Override
    public void onInit(int status) {

    }

    public TextToSpeech getTts() {
        // Creates the engine on first use. A caller may get one whose initialization has not
        // finished yet.
        if (mTts == null) {
            mTts = new TextToSpeech(mApplicationContext, this);
        }
        return mTts;
    }

    public void speakTts(String ttsMsg) {
        // Speech goes out only when a listed screen-reader service is enabled and some
        // spoken-feedback service is active. A null message is skipped.
        if (!isScreenReaderActive()) {
            Log.e(TAG, "speckTts ScreenReaderActive false");
            return;
        }

        if (!isTalkBackServiceActive()) {
            Log.e(TAG, "speckTts TalkBackServiceActive false");
            return;
        }

        if ((null != getTts())
                && (null != ttsMsg)) {
            // The three-argument speak overload is used here, while onHoverChanged uses the
            // four-argument one.
            getTts().speak(ttsMsg, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public static boolean isScreenReaderActive() {
        boolean status = false;
        // A new splitter is made on each call, so calls share no parsing state.
        final TextUtils.SimpleStringSplitter sStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (getApplicationContext() != null) {
            String enabledServicesSetting = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            // A missing setting becomes empty, the loop never runs and the result is false.
            if (enabledServicesSetting == null) {
                enabledServicesSetting = "";
            }

            TextUtils.SimpleStringSplitter colonSplitter = sStringColonSplitter;
            colonSplitter.setString(enabledServicesSetting);

            while (colonSplitter.hasNext()) {
                String componentNameString = colonSplitter.next();
                // Entries that do not parse as component names are skipped.
                ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);

                if (enabledService != null) {
                    // An entry matches when its package equals one of the two listed packages and
                    // the whole setting also contains that package's full service component.
                    if (("com.google.android.marvin.talkback".equals(enabledService.getPackageName())
                            && enabledServicesSetting.contains("com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService"))
                            || ("com.samsung.android.app.talkback".equals(enabledService.getPackageName())
                            && enabledServicesSetting.contains("com.samsung.android.app.talkback/com.samsung.android.app.talkback.TalkBackService"))) {
                        status = true;
                        break;
                    }
                }
            }
        }
        return status;
    }

    public boolean isTouchExplorationEnabled() {
        return mIsTouchExplorationEnabled;
    }

    private void updateTouchExplorationEnabled() {
        if (mApplicationContext != null) {
            // A missing setting reads as 0, so touch exploration counts as off.
            mIsTouchExplorationEnabled = (Settings.Secure.getInt(mApplicationContext.getContentResolver(),
                    Settings.Secure.TOUCH_EXPLORATION_ENABLED, 0) == 1);

            synchronized (mObservers) {
                for (Iterator<HoverEventChangedObserver> iter = mObservers.iterator(); iter.hasNext(); ) {
                    Object currentObject = iter.next();
                    // Only observers that are OCR instances are updated. The dim controller gets
                    // 6000 with 1 when a screen reader, a spoken-feedback service and touch
                    // exploration are all active, and 6000 with 0 otherwise.
                    if (currentObject instanceof OCR) {
                        if (Util.isScreenReaderActive(((OCR) currentObject)) &&
                                Util.isTalkBackServiceActive(((OCR) currentObject)) && mIsTouchExplorationEnabled) {
                            ((OCR) currentObject).setHoverEventListener();
                            ((OCR) currentObject).getMenuDimController().setButtonDim(6000, 1);
                        } else {
                            ((OCR) currentObject).getMenuDimController().setButtonDim(6000, 0);
                        }
                    }
                }
            }

        }
    }

    public static boolean isTalkBackServiceActive() {
        boolean isTalkBackActive = false;
        if (getApplicationContext() != null) {
            // Any enabled service with spoken feedback counts, so this does not check which
            // service it is.
            AccessibilityManager accessibilityManager = (AccessibilityManager) mApplicationContext
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                List<AccessibilityServiceInfo> serviceInfos = accessibilityManager
                        .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
                if (serviceInfos.size() > 0) {
                    isTalkBackActive = true;
                }
            }
        }
        return isTalkBackActive;
    }

    public synchronized void setPreviewData(int width, int height, byte[] data) {
        // Synchronized on this instance. Data arriving before onSurfaceCreated, or null data, is
        // ignored.
        if (mGLPreviewData != null && data != null) {
            mGLPreviewData.setPreviewData(width, height, data);
        }
    }

    private boolean HandlingKeyEventTap() {
        // Needs a focused view, which only onKeyDown's non-null branch provides. Each block tries
        // four directions starting from mTapDirState; the first that moves focus becomes the new
        // state and ends the search.
        boolean result = false;

        // Direction 0 searches clockwise from the last direction: right, down, left, up. For
        // example, from state 0, if RIGHT fails and DOWN moves focus, the state becomes 1 and the
        // sound is the down sound.
        if (mTapDir == 0) {
            if (!result && mTapDirState == 0) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                                // When all four directions fail, the order flips and the start
                                // state changes. A later block in this same call runs if the new
                                // state matches it, because each block checks mTapDirState again.
                                mTapDir = 1;
                                mTapDirState = 2;
                            } else {
                                mTapDirState = 3;
                                result = true;
                            }
                        } else {
                            mTapDirState = 2;
                            result = true;
                        }
                    } else {
                        mTapDirState = 1;
                        result = true;
                    }
                } else {
                    mTapDirState = 0;
                    result = true;
                }
            }

            if (!result && mTapDirState == 1) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                                mTapDir = 1;
                                mTapDirState = 3;
                            } else {
                                mTapDirState = 0;
                                result = true;
                            }
                        } else {
                            mTapDirState = 3;
                            result = true;
                        }
                    } else {
                        mTapDirState = 2;
                        result = true;
                    }
                } else {
                    mTapDirState = 1;
                    result = true;
                }
            }

            if (!result && mTapDirState == 2) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                                mTapDir = 1;
                                mTapDirState = 0;
                            } else {
                                mTapDirState = 1;
                                result = true;
                            }
                        } else {
                            mTapDirState = 0;
                            result = true;
                        }
                    } else {
                        mTapDirState = 3;
                        result = true;
                    }
                } else {
                    mTapDirState = 2;
                    result = true;
                }
            }

            if (!result && mTapDirState == 3) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                                mTapDir = 1;
                                mTapDirState = 1;
                            } else {
                                mTapDirState = 2;
                                result = true;
                            }
                        } else {
                            mTapDirState = 1;
                            result = true;
                        }
                    } else {
                        mTapDirState = 0;
                        result = true;
                    }
                } else {
                    mTapDirState = 3;
                    result = true;
                }
            }

        } else {
            // Direction 1 searches counter-clockwise: right, up, left, down, starting at the
            // stored state.
            if (!result && mTapDirState == 2) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                                mTapDir = 0;
                                mTapDirState = 1;
                            } else {
                                mTapDirState = 3;
                                result = true;
                            }
                        } else {
                            mTapDirState = 0;
                            result = true;
                        }
                    } else {
                        mTapDirState = 1;
                        result = true;
                    }
                } else {
                    mTapDirState = 2;
                    result = true;
                }
            }

            if (!result && mTapDirState == 1) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                                mTapDir = 0;
                                mTapDirState = 0;
                            } else {
                                mTapDirState = 2;
                                result = true;
                            }
                        } else {
                            mTapDirState = 3;
                            result = true;
                        }
                    } else {
                        mTapDirState = 0;
                        result = true;
                    }
                } else {
                    mTapDirState = 1;
                    result = true;
                }
            }

            if (!result && mTapDirState == 0) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                                mTapDir = 0;
                                mTapDirState = 3;
                            } else {
                                mTapDirState = 1;
                                result = true;
                            }
                        } else {
                            mTapDirState = 2;
                            result = true;
                        }
                    } else {
                        mTapDirState = 3;
                        result = true;
                    }
                } else {
                    mTapDirState = 0;
                    result = true;
                }
            }

            if (!result && mTapDirState == 3) {
                if (!mCurrentFocusedView.requestFocus(View.FOCUS_UP, mCurrentFocusedView)) {
                    if (!mCurrentFocusedView.requestFocus(View.FOCUS_LEFT, mCurrentFocusedView)) {
                        if (!mCurrentFocusedView.requestFocus(View.FOCUS_DOWN, mCurrentFocusedView)) {
                            if (!mCurrentFocusedView.requestFocus(View.FOCUS_RIGHT, mCurrentFocusedView)) {
                                mTapDir = 0;
                                mTapDirState = 2;
                            } else {
                                mTapDirState = 0;
                                result = true;
                            }
                        } else {
                            mTapDirState = 1;
                            result = true;
                        }
                    } else {
                        mTapDirState = 2;
                        result = true;
                    }
                } else {
                    mTapDirState = 3;
                    result = true;
                }
            }
        }

        return result;
    }

    private int getAudioSoundOfTapDirection() {
        // Maps states 0 to 3 to the right, down, left and up sounds. Any other value gives 0.
        int res = 0;
        switch (mTapDirState) {
            case 0:
                res = AudioManager.FX_FOCUS_NAVIGATION_RIGHT;
                break;
            case 1:
                res = AudioManager.FX_FOCUS_NAVIGATION_DOWN;
                break;
            case 2:
                res = AudioManager.FX_FOCUS_NAVIGATION_LEFT;
                break;
            case 3:
                res = AudioManager.FX_FOCUS_NAVIGATION_UP;
                break;
            default:
                res = 0;
        }
        return res;
    }

    public boolean isHoveringEnabled() {
        // Hovering is disabled in GLContext.
        return false;
    }

    protected boolean isHoveringPointerEnabled() {
        // Reads the system setting named pen_hovering_pointer. A missing setting reads as 0, so
        // the pointer counts as off.
        return (Settings.System.getInt(getApplicationContext().getContentResolver(),
                "pen_hovering_pointer", 0) == 1);
    }

    /* Hover base view */
    public void setHoverBaseView(View view) {
        // Stored and returned as given.
        mHoverBaseView = view;
    }

    public View getHoverBaseView() {
        return mHoverBaseView;
    }

    public GLView getLastHoverView() {
        return mLastHoverView;
    }

    /* Rotation Focus Settings */
    public void rotationFocusView() {
        // Re-sends FOCUSED and, under touch exploration, HOVER_ENTER to the current views without
        // changing which views hold focus.
        if (mCurrentFocusedView != null) {
            mCurrentFocusedView.onFocusStatusChanged(FOCUSED);
        }
        if (isTouchExplorationEnabled() && mCurrentHoverFocusedView != null) {
            mCurrentHoverFocusedView.onHoverStatusChanged(HOVER_ENTER);
        }
    }

    // GLContext Vars
    public void setFocusIndicatorRefesh(boolean refresh) {
        mIsFocusIndicatorrefresh = refresh;
    }

    public boolean isFocusIndicatorRefesh() {
        return mIsFocusIndicatorrefresh;
    }

    public void setEffectLibInitialized(boolean initialize) {
        mEffectLibInitialized.set(initialize);
    }

    public AtomicBoolean getEffectLibInitialized() {
        return mEffectLibInitialized;
    }

    /* queueEvent for GLView */
    public void queueGLEvent(Runnable event) {
        // The runnable runs later on the GL thread, before a following frame is drawn.
        mGLSurfaceView.queueEvent(event);
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    public void onCameraOrientationChanged(int orientaion) {
        // An unknown orientation (-1) is ignored and changes no state.
        if (orientaion == -1) {
            Log.v(TAG, "onOrientationChanged - ORIENTATION_UNKNOWN");
            return;
        }

        // Sensor degrees are converted to the same 0 to 3 index used for mLastOrientation before
        // comparing.
        orientaion = GLUtil.getGLOrientationBySystemOrientation(orientaion);

        // An unchanged orientation is skipped unless an update is pending.
        if (!mNeedToUpdateOrientation
                && mLastOrientation == orientaion) {
            return;
        }

        if(mRootView != null) {
            // The root is told only when orientation is enabled. While the root exists, the
            // pending flag is still cleared and a redraw requested, so a pending update is used up
            // even while disabled.
            if (mOrientationEnabled) {
                mRootView.onOrientationChanged(orientaion);
            }

            Log.v(TAG, "onOrientationChanged - " + mOrientationEnabled + ", " + orientaion);
            mNeedToUpdateOrientation = false;
            setDirty(true);
        }

        // Recorded even without a root, so direction remapping follows the sensor regardless. With
        // no root, the pending flag survives until a root exists.
        mLastOrientation = orientaion;
    }

    public void enableAccessibilityNode(boolean enabled) {
        mIsAccessibilityNodeEnabled  = enabled;
    }

    public boolean isEnableAccessibilityNode() {
        // Accessibility nodes are disabled while accessibility is off
        if(mApplicationContext!=null) {
            AccessibilityManager accessibilityManager = (AccessibilityManager)mApplicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if(accessibilityManager != null)
            {
                if(accessibilityManager != null && !accessibilityManager.isEnabled()){
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        return mIsAccessibilityNodeEnabled;
    }
}
