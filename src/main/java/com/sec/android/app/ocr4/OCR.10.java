package com.sec.android.app.ocr4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.PostTextActivity;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.app.ocr4.widget.gl.CameraBaseIndicators;
import com.sec.android.glview.GLContext;

import java.io.File;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Activity that takes hard keys, scale gestures, zoom slider and GL callbacks. A key goes first to
 * GLContext, then to the top of mViewStack, and only then to the switch here.
 */
public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener, GLContext.GLInitializeListener,
            GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener, SemContextListener{
    
    public static int CA_HARDKEY_NONE = 0;
    public static int CA_HARDKEY_HALF_PRESS = 1;
    public static int CA_HARDKEY_FULL_PRESS = 3;
    public static int CA_HARDKEY_FULL_UP = 4;
    
    
    private CommonEngine mEngine;

    protected GLContext mGLContext;
    private int mStorageStatus = 0;
    protected Handler mMainHandler;
    private boolean mCheckActiveKey = false;

    protected boolean mGLInitialized = false;
    private CameraBaseIndicators mCameraBaseIndicators = null;
    protected Stack<MenuBase> mViewStack = new Stack<MenuBase>();

    private int mHardKeyStatus = CA_HARDKEY_NONE;
    private boolean mActiveKeyShutterPressed = false;

    private boolean mCameraHardKeyPressed = false;
    private boolean mCameraHardFirstLongKeyChecked = false;
    private boolean mEnterKeyFirstPressed = false;

    
    private CameraSettings mCameraSettings = new CameraSettings(this);

    
    private boolean mIsScaleZoomWorking = false;
    private BaseMenu mCameraBaseMenu;
    
    private boolean mIsTouchAFStarted = false;

    public boolean mIsDivideAFStarted = false;
    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;

    private OverlayHelpManager mOverlayHelpManager;
    
    
    /**
     * Drops the newest multi-capture entry and deletes its capture, enhancement and no-effect
     * files; null paths are skipped. A null or empty list does nothing.
     */
    public void removeLastCaptureFilePathList() {
        if (mMultiCaptureImageDataList != null && mMultiCaptureImageDataList.size() > 0) {
            int count = mMultiCaptureImageDataList.size() - 1;

            if (mMultiCaptureImageDataList.get(count).getCaptureImageFilePath() != null) {
                FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(count).getCaptureImageFilePath()));
            }

            if (mMultiCaptureImageDataList.get(count).getEnhancementImageFilePath() != null) {
                FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(count).getEnhancementImageFilePath()));
            }
            if (mMultiCaptureImageDataList.get(count).getEnhancementNoEffectImageFilePath() != null) {
                FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(count).getEnhancementNoEffectImageFilePath()));
            }

            // count is an int, so the index overload of remove() drops the last element.
            mMultiCaptureImageDataList.remove(count);
            // With no images left the base menu goes back to its initial capture mode. Otherwise
            // messages 16 and 17 are posted again.
            if (mMultiCaptureImageDataList.size() == 0) {
                if (mCameraBaseMenu != null) {
                    mCameraBaseMenu.initCaptureMode();
                }
            } else {
                if (mMainHandler != null) {
                    // Removing before sending means removals within 100 ms leave a single pending
                    // message 16 and a single message 17.
                    mMainHandler.removeMessages(16);
                    mMainHandler.sendEmptyMessageDelayed(16, 100);
                }

                if (mMainHandler != null) {
                    mMainHandler.removeMessages(17);
                    mMainHandler.sendEmptyMessageDelayed(17, 100);
                }
            }
        }
    }
    
    /* Hard key inputs */
    @Override
    public boolean onKeyDown(int orgKeyCode, KeyEvent event) {
        Log.d("OCR4", "onKeyDown()");
        
        int keyCode = orgKeyCode;
        mHardKeyStatus = CA_HARDKEY_NONE;

        /*
         * Hw Key ignored until GL initialized.
         */
        if (!mGLInitialized) {
            Log.v("OCR4", "GL is not Initialized");
            return true;
        } else {
            // 1015: active key, handled as the camera key
            if (orgKeyCode == 1015 && mCheckActiveKey) {
                mActiveKeyShutterPressed = true;
            }
            if (orgKeyCode == 1015 && mCheckActiveKey) {
                if (mIsScaleZoomWorking) {
                    mActiveKeyShutterPressed = false;
                    return true;
                } else if (isCameraKeyEnabled(true) == false) {
                    mActiveKeyShutterPressed = false;
                    return true;
                } else {
                    // From here on GLContext, the view stack and the switch all see
                    // KEYCODE_CAMERA. orgKeyCode still holds the original code.
                    keyCode = KeyEvent.KEYCODE_CAMERA;
                }
            }

            /*
             * mGLContext.onKeyDown result : true-HW key is used in GLContext
             * class. No need more process, return here. false- HW key is not
             * used in GLContext class. Process HW key assocaited with
             * activity/state class.
             */
            if (mGLContext != null && event != null && mGLContext.onKeyDown(keyCode, event)) {
                return true;
            } else {

                try {
                    // lastElement() throws NoSuchElementException on an empty stack rather than
                    // returning null. The catch lets the key fall through to the activity switch.
                    if (mViewStack.lastElement().onKeyDown(keyCode, event))
                        return true;

                } catch (NoSuchElementException e) {
                    // mViewStack is empty
                }

                // Block all key events when busy
                if (mEngine.isCapturing()) {
                    return true;
                }
                
                if(isUsbMassStorageEnabled()){
                    return true;
                }
                
                // Camera key handling
                Log.v("OCR4", "handling onKeyDown event from Activity class");
                switch (keyCode) {
                    case KeyEvent.KEYCODE_FOCUS: // half shutter key
                        // Repeats are ignored, so holding the half shutter starts focus only once.
                        if (event != null && event.getRepeatCount() > 0)
                            break;

                        if (isCaptureEnabled() == false)
                            break;

                        if (!handleShutterKey()) {
                            if ((mEngine.getTouchAutoFocusActive()) && (mEngine.getFocusState() != 1)) {
                                startAFWaitTimer();
                            }
                            mEngine.handleShutterEvent();
                        }

                        if (event != null && event.getRepeatCount() == 0) {
                            if (isCaptureEnabled() == false)
                                mHardKeyStatus = CA_HARDKEY_HALF_PRESS;
                        }
                        break;
                    case KeyEvent.KEYCODE_CAMERA: // full shutter key
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (mCameraBaseMenu != null && mCameraBaseMenu.isShutterButtonDimmed()) {
                            Log.v("OCR4", "onKeyDown: Shutter button dimmed. Image capture not possible");
                            break;
                        }

                        // In shooting mode 3 key down only arms the waiting shot. onKeyUp ignores
                        // mode 3, so the release does not capture a second time.
                        if (mCameraSettings.getShootingMode() == 3) {
                            Log.e("OCR4", "onKeyDown:ColorPatternMode:press capture button");
                            if (!IsWaitShotForColorPattern()) {
                                setWaitShotForColorPattern(true);
                            }
                            break;
                        }

                        if (event != null)
                            mHardKeyStatus = CA_HARDKEY_FULL_PRESS;

                        if (isCaptureEnabled() == false)
                            break;

                        // While request 7 sits in the engine's request queue the press is dropped.
                        if (mEngine.getRequestQueue().searchRequest(7) == true)
                            break;

                        if (!mEngine.isPreviewStarted()) {
                            // Preview is not ready yet camera use disable for a while
                            Log.v("OCR4", "shutter is pressed. Preview is not ready...");
                            break;
                        }

                        if (mEngine.isCapturing()) {
                            Log.v("OCR4", "shutter is pressed. Camera is capturing...");
                            break;
                        }

                        // check storage
                        if (mStorageStatus != 0) {
                            showCameraDialog(401);
                            break;
                        }

                        // Auto-repeat is checked after the storage dialog, so holding the key with
                        // bad storage shows the dialog again on each repeat.
                        if (event != null && event.getRepeatCount() >= 1) // auto repeat
                            break;

                        // Camera Key Valid
                        if (handleShutterKey() || (event != null && !mActiveKeyShutterPressed && !mCameraHardKeyPressed)) {
                            break;
                        }

                        if ((mCameraSettings.isContinuousAFEnabled()) && (mEngine.getTouchAutoFocusActive() == false)) {
                            // Message 6 is sent after 250 ms when touch AF is not active and
                            // either continuous AF is on or the back camera is used. The else-if
                            // makes sure it is sent at most once per press.
                            mMainHandler.sendEmptyMessageDelayed(6, 250);
                        } else if ((mEngine.getTouchAutoFocusActive() == false) && getCameraSettings().isBackCamera()) {
                            mMainHandler.sendEmptyMessageDelayed(6, 250);
                        }

                        if ((mEngine.getTouchAutoFocusActive()) && (mEngine.getFocusState() != 1)) {
                            startAFWaitTimer();
                        }

                        mCameraHardFirstLongKeyChecked = true;
                        break;
                    case KeyEvent.KEYCODE_POWER:
                        break;
                    case KeyEvent.KEYCODE_MINUS:
                    case KeyEvent.KEYCODE_EQUALS:
                    case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    case KeyEvent.KEYCODE_NUMPAD_ADD:
                        // Zoom keys act only while preview runs, the shutter is not pressed and AF
                        // is idle. On a device without zoom they only show a toast.
                        if (mEngine.isPreviewStarted() && !isShutterPressed()) {
                            if (mCameraBaseIndicators != null && !mEngine.isAutoFocusing()) {
                               if (isZoomNotSupported()) {
                                   showNotSupportZoomToast();
                               } else if (mCameraSettings.isZoomAvailable()) {
                                   showZoomMenu();
                                    if (mEngine.isTouchAutoFocusing())
                                        resetTouchFocus();
                                    resetTouchFocusState();
                                    if (mCameraBaseIndicators != null)
                                        mCameraBaseIndicators.hideScaleZoomRect();
                                } 
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MEDIA_RECORD:
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        // Returning false leaves MENU unconsumed, so it is not blocked here.
                        return false;
                    default:
                        // Unhandled keys go to the default handler with the remapped code, not
                        // orgKeyCode.
                        return super.onKeyDown(keyCode, event);
                }
            }
        }

        // Every case that breaks consumes the key.
        return true;
    }

    /* Hard key inputs */
    @Override
    public boolean onKeyUp(int orgKeyCode, KeyEvent event) {
        Log.d("OCR4", "onKeyUp()");
        // The status is reset on every key up, like in onKeyDown, before any branch can set it
        // again.
        mHardKeyStatus = CA_HARDKEY_NONE; 
        int keyCode = orgKeyCode;

        /*
         * Hw Key ignored until GL initialized.
         */
        if (!mGLInitialized) {
            Log.v("OCR4", "GL is not Initialized");
            return true;
        } else if (mOverlayHelpManager.onKeyUp(keyCode, event)) {
            return true;
        } else {
            
            // 1015: active key, handled as the camera key
            if (orgKeyCode == 1015 && mCheckActiveKey) {
                // An active key release does nothing in shooting modes 2, 3 and 4.
                if (mCameraSettings.getShootingMode() == 2
                        || mCameraSettings.getShootingMode() == 3
                        || mCameraSettings.getShootingMode() == 4) {
                    return true;
                }

                if (mIsScaleZoomWorking) {
                    return true;
                } else if (isCameraKeyEnabled(true) == false) {
                    return true;
                } else
                    keyCode = KeyEvent.KEYCODE_CAMERA;
            }
            // This is cleared on every key up that gets here, not only for the active key.
            mActiveKeyShutterPressed = false;

            if (orgKeyCode == KeyEvent.KEYCODE_DPAD_CENTER && !mCameraHardKeyPressed) {
                mEnterKeyFirstPressed = true;
            }

            if (mGLContext != null && event != null && mGLContext.onKeyUp(keyCode, event)) {
                return true;
            } else {
                try {
                    if (mViewStack.lastElement().onKeyUp(keyCode, event)) {
                        Log.v("OCR4", "Delivering onKeyUp to other view");
                        return true;
                    }
                } catch (NoSuchElementException e) {
                    // mViewStack is empty
                }

                Log.v("OCR4", "handling onKeyUp event from Activity class");

                switch (keyCode) {
                    case KeyEvent.KEYCODE_FOCUS: // half shutter key
                        if (event != null && event.getRepeatCount() > 0)
                            break;

                        if (isCaptureEnabled() == false) {
                            while (isCaptureEnabled() == false) {
                                processBack();
                            }
                            break;
                        }

                        if (getCameraSettings().getCameraFocusMode() == 0)
                            break;

                        if (!mEngine.isCapturing()) {
                            mEngine.cancelAutoFocus();
                            mEngine.clearFocusState();
                        }

                        if ((mHardKeyStatus != CA_HARDKEY_FULL_UP && mHardKeyStatus != CA_HARDKEY_HALF_PRESS)
                                || isCaptureEnabled()) {
                            break;
                        }

                        while (isCaptureEnabled() == false) {
                            processBack();
                        }
                        mHardKeyStatus = CA_HARDKEY_NONE;
                        break;
                    case KeyEvent.KEYCODE_CAMERA: // full shutter key
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (mCameraBaseMenu != null && mCameraBaseMenu.isShutterButtonDimmed()) {
                            Log.v("OCR4", "onKeyUp: Shutter button dimmed. Image capture not possible");
                            break;
                        }

                        if (mCameraSettings.getShootingMode() == 3) {
                            Log.v("OCR4", "onKeyUp: Invalid shooting mode : ignore");
                            break;
                        } else if (mCameraSettings.getShootingMode() == 4) {
                            Log.v("OCR4", "onKeyUp: Invalid shooting mode : ignore");
                            break;
                        }

                        if (isShutterProgressing()) {
                            Log.v("OCR4", "onKeyUp: isShutterAnimationShowing() is true. Image capture not possible");
                            break;
                        }

                        if (event != null) {
                            mHardKeyStatus = CA_HARDKEY_FULL_UP;
                            if ((mIsTouchAFStarted) && (mEngine.isTouchAEActive() == false) && (mIsDivideAFStarted == false)) {
                                resetTouchFocusState();
                            }
                        }

                        // AF messages are removed before the remaining checks, so they are cleared
                        // even when the capture is then refused.
                        removeAFmessage();

                        if (mEngine.getRequestQueue().searchRequest(7) == true)
                            break;
                        stopAFWaitTimer();
                        
                        if(isUsbMassStorageEnabled()){
                            break;
                        }
                        
                        if (!mEngine.isPreviewStarted()) {
                            Log.v("OCR4", "shutter is pressed. Preview is not ready... state is " + mEngine.getCurrentStateHandler().getId());
                            break;
                        }

                        if (mEngine.isCapturing()) {
                            Log.v("OCR4", "shutter is returned. Camera is Capturing...");
                            break;
                        }

                        if (isCaptureEnabled() == false) {
                            break;
                        }

                        // check storage
                        if (mStorageStatus != 0) {
                            showCameraDialog(401);
                            break;
                        }

                        // A release is dropped while the number of pictures still being saved is
                        // at or above Feature.MAX_NUM_OF_SAVING_THREAD.
                        if (mEngine.countForCurrenPictureSaving() >= Feature.MAX_NUM_OF_SAVING_THREAD) {
                            Log.i("OCR4", "returning because it is over " + Feature.MAX_NUM_OF_SAVING_THREAD + " picture save wating. Thread count is "
                                    + mEngine.countForCurrenPictureSaving());
                            break;
                        }

                        // The engine runs the release only when handleShutterKeyReleased() did not
                        // handle it.
                        if (!handleShutterKeyReleased()) {
                            mEngine.handleShutterReleaseEvent();
                        }
                        break;
                    case KeyEvent.KEYCODE_POWER:
                        break;

                    case KeyEvent.KEYCODE_BACK: {
                        Log.d("OCR4", "BACK KEY PRESSED!");

                        // A canceled key-up is not treated as a back press.
                        if (event != null && event.isCanceled()) {
                            break;
                        }

                        // Back is ignored while the engine or preview is starting, or while
                        // capturing.
                        if (mEngine.isStartingEngine() || mEngine.isStartingPreview() || mEngine.isCapturing()) {
                            Log.d("OCR4", "Ignoring BACK KEY because preview is being started!");
                            break;
                        }

                        // Each back press closes only one panel, in this order: dictionary
                        // language setting, word list, review. The press then stops there.
                        if (mCameraBaseMenu != null) {
                            if (Feature.BACK_CAMERA_SHOOTINGMODE_DICTIONARY) {
                                if (mCameraSettings != null) {
                                    if (mCameraSettings.getShootingMode() == 4 && DICRecogManager.isRecogMgrExist()) {
                                        // In mode 4 the reset time is updated to 1000 whenever a
                                        // recognition manager exists. This happens before any
                                        // panel check, so it also runs when the press only closes
                                        // a panel.
                                        DICRecogManager.getInstance(this).updateResetTimeForWaiting(1000);
                                    }
                                }
                                if (mCameraBaseMenu.isDICLangSettingShowing()) {
                                    mCameraBaseMenu.hideDICLangSetting();
                                    break;
                                } else if (mCameraBaseMenu.isDICWordsListShowing()) {
                                    mCameraBaseMenu.hideDICWordsList();
                                    break;
                                }
                            }

                            if (mCameraBaseMenu.isReviewShowing()) {
                                Log.d("OCR4", "ignore back key because review is showing. hide review");
                                mCameraBaseMenu.hideReview();
                                hideCaptureProgressTimer();
                                break;
                            }
                        }

                        if (isShutterProgressing()) {
                            Log.d("OCR4", "ignore back key because shtter progrssing");
                            break;
                        }

                        // MultiCapture
                        if (mCameraSettings != null) {
                            // In shooting mode 0 with capture mode 3 and at least one captured
                            // image, back shows dialog 471 instead of calling processBack().
                            if (mCameraSettings.getShootingMode() == 0 &&
                                    mCameraSettings.getCaptureMode() == 3 &&
                                    mMultiCaptureImageDataList != null &&
                                    mMultiCaptureImageDataList.size() > 0) {
                                showCameraDialog(471);
                            } else {
                                processBack();
                            }
                        } else {
                            processBack();
                        }
                        break;
                    }

                    case KeyEvent.KEYCODE_MENU: {
                        // MENU is consumed on key up in both branches.
                        if (mEngine.isCapturing()) {
                            Log.d("OCR4", "Ignoring MENU KEY because either state, Capturing or Recording");
                            break;
                        }
                        break;
                    }

                    default:
                        return super.onKeyUp(keyCode, event);

                }
            }
        }

        return true;
    }

    /**
     * Returns true only when settings exist, call status is not 1, the base menu exists and its
     * shutter is not dimmed. Hiding the zoom menu is a side effect of a true result.
     */
    public boolean isCameraKeyEnabled(boolean hardKey) {
        boolean bIsEnabled = false;
        if (mCameraSettings != null) {
            if (mCameraSettings.getCallStatus() != 1) {
                
                if(mCameraBaseMenu != null){
                    if(!mCameraBaseMenu.isShutterButtonDimmed()){
                        hideZoomMenu();
                        bIsEnabled = true;
                    }
                }
            }
        }
        
        return bIsEnabled;
    }
    
    /**
     * Picks the request code by shooting mode: 0 gives 2001 (multiple pick of up to 100 items when
     * enabled), 1 gives 2003 and 2 gives 2006. Other modes only log.
     */
    public void onLaunchGalleryForImage() {
        Log.v("OCR4", "onLaunchGalleryForImage");

        // Gallery
        if (mCameraSettings == null) {
            Log.e("OCR4", "onLaunchGalleryForImage : CameraSettings is null");
            return;
        }

        // When the gallery package is disabled a toast is shown and no intent is sent.
        if (!Util.isPkgEnabled(OCR.this, "com.sec.android.gallery3d")) {
            CameraToast.makeText(this, R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mCameraSettings.getShootingMode() == 0) {
            // Gallery Multiple Pick
            if (Feature.IS_USE_MULTIPLE_PICK) {
                Intent intent = new Intent("android.intent.action.MULTIPLE_PICK");
                intent.putExtra("pick-max-item", 100);
                intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
                intent.setType("image/*");
                startActivityForResult(intent, 2001);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
                intent.setType("image/*");
                startActivityForResult(intent, 2001);
            }
        } else if (mCameraSettings.getShootingMode() == 1) {
            // Gallery Single Pick
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
            intent.setType("image/*");
            startActivityForResult(intent, 2003);
        } else if (mCameraSettings.getShootingMode() == 2) {
            // Gallery Single Pick
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.GalleryActivity");
            intent.setType("image/*");
            startActivityForResult(intent, 2006);
        } else {
            Log.e("OCR4", "onLaunchGalleryForImage : Invalid shooting mode(" + mCameraSettings.getShootingMode() + ")");
        }
    }
    
    public void onOCRRestart() {
        // Restart OCR application
        Log.e("OCR4", "OCR activity restart!!");
        // The intent is read before finish(). Because onNewIntent calls setIntent, this is the
        // newest intent the activity received.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
    
    public void onLaunchPostForImage(String path, int degree) {
        if (mEngine == null) {
            Log.e("OCR4", "[OCR] onLaunchPostForImage: OCR Engine is null : restart");
            onOCRRestart();
        } else {

            // image_orient is used only on the test mode path. The normal path passes the raw
            // degree.
            int image_orient = mEngine.convertToExifInterfaceOrientation(degree);
            Log.v("OCR4", "[OCR] onLaunchPostForImage: orient:" + image_orient);
            Intent intent = new Intent();
            if (!OCRUtils.isOCRTestMode(getApplicationContext())) {
                setIntentForTextPostViewActivity(intent, path, degree, false);
                startActivityForResult(intent, 2004);
            } else {
                intent.setClass(OCR.this, PostTextActivity.class);
                intent.putExtra("OCR_POSTTEXT_IMAGEPATH", path);
                intent.putExtra("LOAD_IMAGE_MODE", false);
                intent.putExtra("IMAGE_ORIENT", image_orient);
                // Without a last content URI the external images collection is used as data.
                if (mEngine.getLastContentUri() != null) {
                    intent.setData(mEngine.getLastContentUri());
                } else {
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }

                // ActivityNotFoundException gets one retry. A second failure or any other
                // exception restarts the activity.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Log.e("OCR4", "[OCR] onComplted: Error : Activity not found (retry)");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe2) {
                        Log.e("OCR4", "[OCR] onComplted: Activity not found : " + anfe2);
                        onOCRRestart();
                    } catch (Exception e) {
                        Log.e("OCR4", "[OCR] onComplted: Exception : " + e);
                        onOCRRestart();
                    }
                } catch (Exception e) {
                    Log.e("OCR4", "[OCR] onComplted: Exception : " + e);
                    onOCRRestart();
                }
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        Log.v("OCR4", "onNewIntent : " + intent);
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls, such as in onOCRRestart, see it
        // instead of the launch intent.
        setIntent(intent);
    }
}
