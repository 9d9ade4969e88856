/*
 * Hosts the screens shown after a capture: a document view or list, a recognized-text view, or a
 * QR result shown as text or loaded in a web fragment, chosen from intent extras. Fragments share
 * the list of captured image records through the index-based accessors, which read and write the
 * record at mEditImageIndex. Export to TXT, PDF or JPG starts from ExportChooserActivity, whose
 * result reaches startExporting; that method builds a numbered file name and settles name clashes
 * through dialogs before onExportFile runs. TXT and PDF export go one image per
 * RECOGNITION_FINISHED message in MainHandler, which queues the next recognition until every path
 * is done, while JPG export loops by calling startExporting again for each image. Per-type
 * file-name counters are read from default shared preferences on create and resume and written
 * back on destroy.
 */
package com.sec.android.app.ocr4.postview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.rcl.RclExpansionFragment;
import com.samsung.android.webview.WebFragment;
import com.samsung.android.webview.WebFragmentClient;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.history.HistoryDbAdapter;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.postview.document.PostDocListFragment;
import com.sec.android.app.ocr4.postview.document.PostDocViewFragment;
import com.sec.android.app.ocr4.postview.qr.PostQRResultViewFragment;
import com.sec.android.app.ocr4.postview.text.PostTextCropViewFragment;
import com.sec.android.app.ocr4.postview.text.PostTextImageViewFragment;
import com.sec.android.app.ocr4.recognition.OCRRecogManager;
import com.sec.android.app.ocr4.util.EmoticonList;
import com.sec.android.app.ocr4.util.ExportChooserActivity;
import com.sec.android.app.ocr4.util.FileExportUtils;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageCacheManager;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.PermissionUtils;
import com.sec.android.app.ocr4.util.ProgressDialogHelper;
import com.sec.android.glview.GLContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostViewActivity extends Activity implements RclExpansionFragment.OnExpansionStatusListener {
    public static final String KEY_DOC_BUNDLE = "KEY_DOC_BUNDLE";

    private static final String TAG = "PostViewActivity";
    /**
     * Entry count given to ImageCacheManager.setSize when the cache is set up in onCreate.
     */
    private static final int DEFAULT_CACHE_SIZE = 100;

    private ContentResolver gContentResolver;

    /**
     * Read from the POST_MODE extra, -1 when absent; setStartView shows document fragments for 0,
     * text fragments for 1, and QR result or web view for 2, and no fragment for any other value.
     */
    private int mPostMode;
    /**
     * Read from CAPTURE_MODE; 1 means a single record at CURRENT_IMG_INDEX is being edited, which
     * selects PostDocViewFragment instead of the list and fills mImagePath and mOrientation.
     */
    private int mCaptureMode;
    private Uri mImageURI;

    private int mOrientation;
    private String mImagePath;
    /**
     * Captured image records shared with the fragments via getCaptureFilePathList; the index
     * setters change entries in place, the list is kept across instance state, and popBackStack
     * returns it under IMAGE_PATH.
     */
    private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList = null;

    private String mQRTextResult = null;
    /**
     * 0 shows PostQRResultViewFragment; any other value loads mQRTextResult in the web fragment,
     * and back presses then go to the web history first.
     */
    private int mQRType;

    private int mViewType = 0;
    /**
     * Text-mode launch values read only when POST_MODE is 1; the token stays -1 and the load flag
     * false otherwise.
     */
    public int mPostTextLaunchMode = 0;
    private long mPostTextCreateDateToken = -1;
    private boolean mPostTestLoadImageState = false;

    private OCRRecogManager gOCRRecogManager;

    private PrintedPdfDocument gPdfDocument;

    private HistoryDbAdapter mHistoryDB;
    private MainHandler gMainHandler;

    private MultiCaptureImageData mImageData = null;

    private ImageCacheManager mImageCacheMgr = null;
    private Bundle mBundle = null;
    /**
     * -1 lets onOrientationLock pin the current rotation; any other value is passed straight to
     * setRequestedOrientation in its place.
     */
    protected int mIsScreenLocked = -1;

    /**
     * Longest side in pixels that getScaledBitmap decodes at full size; if either side is larger
     * the image is decoded at half size.
     */
    private final int BITMAP_SIZE_FOR_EXPORT = 2048;

    /**
     * Message codes handled by MainHandler next to OCRRecogManager.RECOGNITION_FINISHED; they must
     * not clash with that value.
     */
    private final int START_RECOGNITION_PROGRESS_TIMER = 1001;
    private final int STOP_RECOGNITION_PROGRESS_TIMER = 1002;
    private final int FILE_EXPORT_FINISH_DELAY_TIMER = 1003;
    private final int EXPORT_REQUEST_CODE = 1;
    /**
     * Longest file name, in characters, the rename field accepts; it is both the LengthFilter
     * limit and the toast threshold.
     */
    private final int FILE_RENAME_LENGTH_LIMIT = 50;
    /**
     * Media URI polling after TXT or PDF export: each poll adds 50 ms and polling stops once the
     * total reaches 3000 ms, so at most 60 messages run before the export finishes anyway.
     */
    private final int EXPORT_FINISH_DELAY_TICK = 50;
    private final int EXPORT_FINISH_DELAY_LIMIT = 3000;

    private int mExportFinishDelayedTime = 0;

    private ActionBar mActionBar = null;

    private ProgressDialogHelper gProgressBar = null;
    private final boolean DEBUG = true;
    private final boolean gIsLocalFilePath = true;
    /**
     * Index of the image being recognized in TXT or PDF export; it is also the PDF page number and
     * is zeroed by resetAllVariables.
     */
    private int gFileCount = 0;
    /**
     * -1 when idle, otherwise 0 for TXT, 1 for PDF, 2 for JPG; also used as the index into
     * gCountForFileName and for the extension.
     */
    private int gExportType = -1;
    /**
     * Next number for exported names, one per type in the order TXT, PDF, JPG, matching
     * gExportType.
     */
    private final int[] gCountForFileName = {
        FileExportUtils.FILE_NAME_START_NUMBER, FileExportUtils.FILE_NAME_START_NUMBER,
        FileExportUtils.FILE_NAME_START_NUMBER
    };
    private String gProgressBarTitle = null;

    private String gExportFileName = null;
    private String gExportFilePath = null;

    /**
     * Parallel arrays filled by startDialogForSelectExportType; entry i of each belongs to the
     * same image, and export reads them by gFileCount or gCurrentJPGIndex.
     */
    private String[] gGalleryFilePath = null;
    private String[] gGalleryNoeffectFilePath = null;
    private int[] gGalleryOrientation = null;
    private String gWholeString = null;
    /**
     * Recognized text of all exported images joined with blank lines; resetAllVariables replaces
     * it with a new builder.
     */
    private StringBuilder gWholeMultiStringBulider = new StringBuilder();
    /**
     * -1 means no record is selected, in which case the record accessors do nothing or return null
     * or -1.
     */
    private int mEditImageIndex = -1;
    private boolean mCaptureListChanged = false;
    /**
     * Set when an export ends; popBackStack then clears it and returns result code 1 instead of
     * the image list.
     */
    private boolean gIsExportDone = false;
    private AlertDialog mDialog = null;
    /**
     * JPG export progress: total images from the list size and the index of the one being written.
     */
    private int gTotalJPGFileCount = 0;
    private int gCurrentJPGIndex = 0;
    private Toast gToast = null;
    private boolean mIsPermissionChecked = false;
    /**
     * Private IME options joined with ';' for the rename field; what each keyboard does with them
     * depends on the input method.
     */
    private static final String DISABLE_PREDICTION_FLAG = "inputType=PredictionOff";
    private static final String DISABLE_EMOTICON_FLAG = "disableEmoticonInput=true";
    private static final String DISABLE_SYMBLE_FLAG = "inputType=filename";
    private static final Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http:"));
    private WebFragment mWebFragment;
    private FrameLayout mWebFragmentContainer;
    private WindowInsets mInsets;
    private ViewGroup mDecorView;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The cache and history database come first because the fragments added later in this
        // method may use both.
        setImageCacheManager();
        HistoryDbAdapter.initializeInstance(this);
        mHistoryDB = HistoryDbAdapter.getInstance();
        if (mHistoryDB != null) {
            mHistoryDB.open();
        } else {
            Log.e(TAG, "onCreate : mHistoryDB is null");
        }
        // Must run before startRecognitionEngine and setStartView, which both read mPostMode,
        // mCaptureMode, mImagePath and mQRType filled here.
        getIntentExtraData(getIntent());

        mIntent = getIntent();
        gContentResolver = getContentResolver();

        // Pops every entry from the first one inclusive, so a recreated activity starts with an
        // empty back stack and a back press at the first screen reaches the finish path of
        // popBackStack.
        FragmentManager fMgr = getFragmentManager();
        int count = fMgr.getBackStackEntryCount();
        if (count != 0) {
            FragmentManager.BackStackEntry first = fMgr.getBackStackEntryAt(0);
            fMgr.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Counters default to FILE_NAME_START_NUMBER the first time; onDestroy writes them back
        // under the same keys.
        SharedPreferences countPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        gCountForFileName[0] = countPrefs.getInt("count_for_txt_filename", FileExportUtils.FILE_NAME_START_NUMBER);
        gCountForFileName[1] = countPrefs.getInt("count_for_pdf_filename", FileExportUtils.FILE_NAME_START_NUMBER);
        gCountForFileName[2] = countPrefs.getInt("count_for_jpg_filename", FileExportUtils.FILE_NAME_START_NUMBER);

        // When the permission screen is started the method returns early, so no engine, start
        // fragment, progress helper or action bar is set up, and the flag makes onResume skip its
        // work.
        if (PermissionUtils.startPermissionActivity(this)) {
            mIsPermissionChecked = true;
            Log.e(TAG, "onCreate:Return, Runtime permission is checked");
            return;
        }
        startRecognitionEngine(mPostMode);
        setStartView(mPostMode);

        gProgressBar = new ProgressDialogHelper(this);

        initActionbar();
    }

    /**
     * Shows only the up arrow; no title and no home icon are displayed.
     */
    private void initActionbar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, "onRestart");
        // Runs the permission check again on each return to the activity; the flag it sets is
        // cleared in onStop.
        if (PermissionUtils.startPermissionActivity(this)) {
            Log.e(TAG, "onRestart:Return, Runtime permission is checked");
            mIsPermissionChecked = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Skips the counter reload while the permission screen is pending; the same three keys are
        // read as in onCreate.
        if (mIsPermissionChecked) {
            Log.e(TAG, "onResume:Return, Runtime "
                    + "permission is checked");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gCountForFileName[0] = prefs.getInt("count_for_txt_filename", FileExportUtils.FILE_NAME_START_NUMBER);
        gCountForFileName[1] = prefs.getInt("count_for_pdf_filename", FileExportUtils.FILE_NAME_START_NUMBER);
        gCountForFileName[2] = prefs.getInt("count_for_jpg_filename", FileExportUtils.FILE_NAME_START_NUMBER);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        // Clearing the flag lets the next onResume reload counters unless onRestart finds
        // permissions missing again.
        mIsPermissionChecked = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");

        if (mIntent != null) {
            mIntent = null;
        }
        if (mImageCacheMgr != null) {
            // Clears caches 0 and 1 but closes only cache 1; the manager comes from getInstance,
            // so its state can outlive this activity.
            mImageCacheMgr.clearCache(0);
            mImageCacheMgr.clearCache(1);
            mImageCacheMgr.closeCache(1);
            mImageCacheMgr = null;
        }
        if (mBundle != null) {
            mBundle = null;
        }
        if (mHistoryDB != null) {
            mHistoryDB.close();
            mHistoryDB = null;
        }
        if (mActionBar != null) {
            mActionBar = null;
        }
        if (mWebFragment != null) {
            mWebFragment = null;
        }

        // Counters advanced during export are kept only by this write; commit writes synchronously
        // before the activity is torn down.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count_for_txt_filename", gCountForFileName[0]);
        editor.putInt("count_for_pdf_filename", gCountForFileName[1]);
        editor.putInt("count_for_jpg_filename", gCountForFileName[2]);
        editor.commit();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // In QR web mode the web fragment goes back through its own history first, and only when
        // it cannot does the activity pop or finish.
        if (mPostMode == 2 && mQRType != 0) {
            if (mWebFragment != null && mWebFragment.canGoback()) {
                mWebFragment.onBackPressed();
                return;
            }
            popBackStack();
            return;
        }
        popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser result with data is handled; a missing EXPORT_TYPE reads as 0 (TXT) and
        // values outside 0 to 2 are ignored.
        if (requestCode == EXPORT_REQUEST_CODE && data != null) {
            int mType = data.getIntExtra("EXPORT_TYPE", 0);
            if (mType < 0 || mType > 2) {
                return;
            } else if (mType == 2) {
                // JPG export counts images from the current record list and restarts at index 0
                // before the first file name is built.
                gTotalJPGFileCount = getCaptureFilePathList().size();
                gCurrentJPGIndex = 0;
            }
            startExporting(mType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty list is stored; an empty or null list leaves the key absent.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (mMultiCaptureImageDataList != null) {
                if (mMultiCaptureImageDataList.size() > 0) {
                    outState.putParcelableArrayList("multi_capture_image_data", mMultiCaptureImageDataList);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        if (outState != null) {
            // getParcelableArrayList returns null for an absent key, so when an empty list was
            // saved this sets the field to null.
            mMultiCaptureImageDataList = outState.getParcelableArrayList("multi_capture_image_data");
        }
    }

    /**
     * Mode 0 only creates the handler and manager; mode 1 also starts recognizing mImagePath,
     * which is filled only when CAPTURE_MODE is 1. Other modes create no handler, so
     * getMainHandler returns null and the progress messages are dropped.
     */
    public void startRecognitionEngine(int mode) {
        switch (mode) {
            case 0:
                gMainHandler = new MainHandler();
                gOCRRecogManager = OCRRecogManager.getInstance(this, gMainHandler);
                break;
            case 1:
                gMainHandler = new MainHandler();
                gOCRRecogManager = OCRRecogManager.getInstance(this, gMainHandler);
                gOCRRecogManager.recognizeDataFromImageAsync(mImagePath, mOrientation, null);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the first fragment from the post mode; mode 2 with a non-zero QR type builds the web
     * fragment before using it.
     */
    private void setStartView(int mode) {
        Fragment fragment = null;
        switch (mode) {
            case 0:
                if (mCaptureMode == 1) {
                    fragment = PostDocViewFragment.getInstance();
                } else {
                    fragment = new PostDocListFragment();
                }
                break;
            case 1:
                if (mViewType == 1) {
                    fragment = PostTextImageViewFragment.getInstance();
                } else {
                    fragment = PostTextCropViewFragment.getInstance();
                }
                break;
            case 2:
                if (mQRType == 0) {
                    fragment = PostQRResultViewFragment.getInstance();
                } else {
                    initWebView();
                    fragment = mWebFragment;
                }
                break;
        }
        if (fragment != null) {
            // Added without a back stack entry, so a back press from this first screen finds a
            // count of zero and finishes the activity.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public void updateSpecificFragment(Fragment fragment) {
        updateSpecificFragment(fragment, false);
    }

    /**
     * With bAddBackStack the entry is named by fragment.toString(), and a later back press
     * restores the replaced fragment through popBackStackImmediate.
     */
    public void updateSpecificFragment(Fragment fragment, boolean bAddBackStack) {
        if (fragment != null) {
            FragmentManager fMgr = getFragmentManager();
            FragmentTransaction fTran = fMgr.beginTransaction();

            fTran.replace(android.R.id.content, fragment);
            if (bAddBackStack) {
                fTran.addToBackStack(fragment.toString());
            }
            fTran.commit();
        }
    }

    /**
     * At the root it stops pending work in the document or text fragment, sets the result and
     * finishes. Result code 1 follows a finished export and clears gIsExportDone; otherwise
     * RESULT_OK carries the current record list under IMAGE_PATH.
     */
    public void popBackStack() {
        FragmentManager fMgr = getFragmentManager();
        int count = fMgr.getBackStackEntryCount();

        if (count == 0) {
            if (mPostMode == 0) {
                PostDocViewFragment.cancelByBackpressed();
            } else if (mPostMode == 1) {
                PostTextImageViewFragment.cancelByBackpressed();
            }
            if (gIsExportDone) {
                gIsExportDone = false;
                setResult(1);
            } else {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("IMAGE_PATH", mMultiCaptureImageDataList);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (count > 0) {
            // Pops synchronously, so the previous fragment is back before this method returns.
            fMgr.popBackStackImmediate();
        }
    }

    public void setCaptureListChanged(boolean value) {
        mCaptureListChanged = value;
    }

    public boolean getCaptureListChanged() {
        return mCaptureListChanged;
    }

    /**
     * Overlay action bar only for mode 0 single-image editing; requestWindowFeature has to be
     * called before content is added to the window.
     */
    private void setOverlayActionBar(int mode) {
        switch (mode) {
            case 0:
                if (mCaptureMode == 1) {
                    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                }
                break;
        }
    }

    /**
     * Sets the fullscreen window flag only for mode 0 when a single image is being edited.
     */
    private void setFullScreen(int mode) {
        switch (mode) {
            case 0:
                if (mCaptureMode == 1) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
        }
    }

    /**
     * Reads every launch extra into fields. With CAPTURE_MODE 1 the list must be non-null and
     * contain CURRENT_IMG_INDEX (default 0), or get throws. The index is set first because
     * getEnhancementImageFilePath and getOrientation read the record at mEditImageIndex.
     */
    private void getIntentExtraData(Intent intent) {
        mPostMode = intent.getIntExtra("POST_MODE", -1);
        mCaptureMode = intent.getIntExtra("CAPTURE_MODE", -1);
        mImageURI = intent.getData();
        mMultiCaptureImageDataList = intent.getParcelableArrayListExtra("IMAGE_PATH");

        if (mCaptureMode == 1) {
            mEditImageIndex = intent.getIntExtra("CURRENT_IMG_INDEX", 0);
            mImageData = mMultiCaptureImageDataList.get(mEditImageIndex);
            setImageData(MultiCaptureImageData.IMAGE_DATA_ENHANCEMENT_IMAGE_PATH);
            mImagePath = getEnhancementImageFilePath();
            mOrientation = getOrientation();
        }

        // QR extras are read only for mode 2 and text extras only for mode 1; other modes keep the
        // field defaults.
        if (mPostMode == 2) {
            mQRTextResult = intent.getStringExtra("QRCODE_TEXT");
            mQRType = intent.getIntExtra("QRCODE_TYPE", 0);
        } else if (mPostMode == 1) {
            mViewType = intent.getIntExtra("VIEW_MODE", 0);
            mPostTextLaunchMode = intent.getIntExtra("LAUNCH_MODE", 0);
            mPostTextCreateDateToken = intent.getLongExtra("CREATE_DATE_TOKEN", -1);
            mPostTestLoadImageState = intent.getBooleanExtra("LOAD_IMAGE_MODE", false);
        }

        Log.i(TAG, "mPostMode : " + mPostMode + " / mImagePath : " + mImagePath);
    }

    /**
     * The singleton gets this activity as context and a size of DEFAULT_CACHE_SIZE through chained
     * setters.
     */
    private void setImageCacheManager() {
        mImageCacheMgr = ImageCacheManager.getInstance();
        mImageCacheMgr.setContext(this).setSize(DEFAULT_CACHE_SIZE);
    }

    public ImageCacheManager getImageCacheManager() {
        return mImageCacheMgr;
    }

    public Uri getImageURI() {
        return mImageURI;
    }

    public MultiCaptureImageData getImageData() {
        return mImageData;
    }

    public ArrayList<MultiCaptureImageData> getCaptureFilePathList() {
        return mMultiCaptureImageDataList;
    }

    /**
     * Removes every record whose enhancement image file no longer exists; mEditImageIndex is not
     * adjusted, so after removals it may point at a different record.
     */
    public void checkCaptureFilePathList() {
        if (mMultiCaptureImageDataList != null && mMultiCaptureImageDataList.size() > 0) {
            // Iterate backwards so removing an entry does not skip the next one
            for (int i = mMultiCaptureImageDataList.size() - 1; i >= 0; i--) {
                File file = new File(mMultiCaptureImageDataList.get(i).getEnhancementImageFilePath());
                if (!file.exists()) {
                    mMultiCaptureImageDataList.remove(i);
                }
            }
        }
    }

    public String getQRTextResult() {
        return mQRTextResult;
    }

    public long getCreateDateTokenForPostText() {
        return mPostTextCreateDateToken;
    }

    public boolean isLoadImageForPostText() {
        return mPostTestLoadImageState;
    }

    /**
     * The id is the current time in milliseconds and the stored name is taken from filePath; with
     * no database only an error is logged.
     */
    public void addToHistory(String text, String filePath) {
        if (mHistoryDB != null) {
            long nIDByTime = System.currentTimeMillis();
            String mFileName = FileExportUtils.getFileNameWithExt(filePath);
            mHistoryDB.insertHistory(1, 0, "", null, 0, nIDByTime, filePath, mFileName);
            Log.e(TAG, "addToHistory : insert() success");
        } else {
            Log.e(TAG, "addToHistory : mHistoryDB is null");
        }
    }

    /**
     * The container is created on first use; a second bundle under the same key replaces the
     * first, and all are dropped in onDestroy.
     */
    public void setBundle(String key, Bundle bundle) {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putBundle(key, bundle);
    }

    public Bundle getBundle(String key) {
        return (mBundle == null) ? null : mBundle.getBundle(key);
    }

    public Handler getMainHandler() {
        return gMainHandler;
    }

    /**
     * pos must be a valid list index; the document view is pushed on the back stack, so back
     * returns to the list.
     */
    public void editMutiCaptureImage(int pos) {
        Log.i(TAG, "editMutiCaptureImage pos : " + pos);
        mEditImageIndex = pos;

        mImageData = mMultiCaptureImageDataList.get(mEditImageIndex);
        setImageData(MultiCaptureImageData.IMAGE_DATA_ENHANCEMENT_IMAGE_PATH);

        updateSpecificFragment(PostDocViewFragment.getInstance(), true);
    }

    public void setImageData(int mode) {
        if (mImageData != null) {
            mImageData.setImagePath(mode);
        }
    }

    public int getCaputureMode() {
        return mCaptureMode;
    }

    /**
     * Locking maps the display rotation to the matching fixed orientation, e.g. ROTATION_90 gives
     * SCREEN_ORIENTATION_LANDSCAPE. An unknown rotation leaves -1, the value of
     * SCREEN_ORIENTATION_UNSPECIFIED, so nothing is pinned. A missing window manager or display
     * leaves the orientation untouched.
     */
    public void onOrientationLock(boolean bLock) {
        Log.e(TAG, "onOrientationLock:" + bLock);
        if (bLock) {
            int currentOrientation = -1;
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (wm == null) {
                Log.e(TAG, "onOrientationLock:WindowManager is null");
            } else {
                Display display = wm.getDefaultDisplay();
                if (display == null) {
                    Log.e(TAG, "onOrientationLock:display is null");
                } else {
                    switch (display.getRotation()) {
                        case Surface.ROTATION_0:
                            Log.i(TAG, "onOrientationLock:portrait");
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case Surface.ROTATION_90:
                            Log.i(TAG, "onOrientationLock:landscape");
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case Surface.ROTATION_180:
                            Log.i(TAG, "onOrientationLock:reverse portrait");
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        case Surface.ROTATION_270:
                            Log.i(TAG, "onOrientationLock:reverse landscape");
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                        default:
                            break;
                    }

                    // A value stored in mIsScreenLocked takes the place of the orientation just
                    // computed.
                    setRequestedOrientation(mIsScreenLocked != -1 ? mIsScreenLocked : currentOrientation);
                }
            }
        } else {
            Log.i(TAG, "onOrientationLock:unlock");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Removes the selected record without resetting mEditImageIndex, so the index then refers to
     * the next record or past the end.
     */
    public void removeCurrentMultiCaptureImageData() {
        Log.i(TAG, "removeMultiCaptureImageData mEditImageIndex : " + mEditImageIndex);
        if (mEditImageIndex != -1) {
            mMultiCaptureImageDataList.remove(mEditImageIndex);
        }
    }

    /**
     * Bounds-checked, so an index past the end is ignored; set() puts the same changed record back
     * in its slot.
     */
    public void setEnhancementImageFilePath(String path) {
        Log.i(TAG, "setEnhancementImageFilePath path : " + path + " mEditImageIndex : " + mEditImageIndex);
        if (mEditImageIndex != -1 && mMultiCaptureImageDataList != null && mEditImageIndex < mMultiCaptureImageDataList.size()) {
            MultiCaptureImageData editItem = mMultiCaptureImageDataList.get(mEditImageIndex);
            editItem.setEnhancementImageFilePath(path);
            mMultiCaptureImageDataList.set(mEditImageIndex, editItem);
        }
    }

    public String getEnhancementImageFilePath() {
        Log.i(TAG, "getEnhancementImageFilePath mEditImageIndex : " + mEditImageIndex);
        String path = null;
        if (mEditImageIndex != -1 && mMultiCaptureImageDataList != null && mEditImageIndex < mMultiCaptureImageDataList.size()) {
            path = mMultiCaptureImageDataList.get(mEditImageIndex).getEnhancementImageFilePath();
        }
        return path;
    }

    public String getEnhancementNoEffectImageFilePath() {
        Log.i(TAG, "getEnhancementNoEffectImageFilePath mEditImageIndex : " + mEditImageIndex);
        String path = null;
        if (mEditImageIndex != -1 && mMultiCaptureImageDataList != null && mEditImageIndex < mMultiCaptureImageDataList.size()) {
            path = mMultiCaptureImageDataList.get(mEditImageIndex).getEnhancementNoEffectImageFilePath();
        }
        return path;
    }

    /**
     * Unlike the enhancement path accessors, this and the following record accessors check only
     * for -1, so an index past the end throws IndexOutOfBoundsException.
     */
    public void setCaptureImageFilePath(String path) {
        Log.i(TAG, "setCaptureImageFilePath path : " + path + " mEditImageIndex : " + mEditImageIndex);
        if (mEditImageIndex != -1) {
            MultiCaptureImageData editItem = mMultiCaptureImageDataList.get(mEditImageIndex);
            editItem.setCaptureImageFilePath(path);
            mMultiCaptureImageDataList.set(mEditImageIndex, editItem);
        }
    }

    public String getCaptureImageFilePath() {
        Log.i(TAG, "getCaptureImageFilePath mEditImageIndex : " + mEditImageIndex);
        String path = null;
        if (mEditImageIndex != -1) {
            path = mMultiCaptureImageDataList.get(mEditImageIndex).getCaptureImageFilePath();
        }
        return path;
    }

    public void setCornerPoint(int[] conrerpoint) {
        Log.i(TAG, "setCornerPoint mEditImageIndex : " + mEditImageIndex);
        if (mEditImageIndex != -1) {
            MultiCaptureImageData editItem = mMultiCaptureImageDataList.get(mEditImageIndex);
            editItem.setCornerPoint(conrerpoint);
            mMultiCaptureImageDataList.set(mEditImageIndex, editItem);
        }
    }

    public int[] getCornerPoint() {
        Log.i(TAG, "getCornerPoint mEditImageIndex : " + mEditImageIndex);
        int[] cornerpoint = null;
        if (mEditImageIndex != -1) {
            cornerpoint = mMultiCaptureImageDataList.get(mEditImageIndex).getCornerPoint();
        }
        return cornerpoint;
    }

    public void setCropImageArea(int[] cropImageArea) {
        Log.i(TAG, "setCornerPoint mEditImageIndex : " + mEditImageIndex);
        if (mEditImageIndex != -1) {
            MultiCaptureImageData editItem = mMultiCaptureImageDataList.get(mEditImageIndex);
            editItem.setCropImageArea(cropImageArea);
            mMultiCaptureImageDataList.set(mEditImageIndex, editItem);
        }
    }

    public int[] getCropImageArea() {
        Log.i(TAG, "getCornerPoint mEditImageIndex : " + mEditImageIndex);
        int[] cropImageArea = null;
        if (mEditImageIndex != -1) {
            cropImageArea = mMultiCaptureImageDataList.get(mEditImageIndex).getCropImageArea();
        }
        return cropImageArea;
    }

    /**
     * Takes an explicit index into the record list, not the gallery arrays, so export assumes
     * those arrays follow the list order.
     */
    public int[] getCropImageArea(int idx) {
        Log.i(TAG, "getCornerPoint mEditImageIndex : " + idx);
        int[] cropImageArea = null;
        if (idx != -1) {
            cropImageArea = mMultiCaptureImageDataList.get(idx).getCropImageArea();
        }
        return cropImageArea;
    }

    public void setOrientation(int orientation) {
        Log.i(TAG, "setOrientation mEditImageIndex : " + mEditImageIndex + " degree : " + orientation);
        if (mEditImageIndex != -1) {
            MultiCaptureImageData editItem = mMultiCaptureImageDataList.get(mEditImageIndex);
            editItem.setOrientation(orientation);
            mMultiCaptureImageDataList.set(mEditImageIndex, editItem);
        }
    }

    /**
     * Returns -1 when no record is selected; getIntentExtraData stores this value in mOrientation.
     */
    public int getOrientation() {
        Log.i(TAG, "getOrientation mEditImageIndex : " + mEditImageIndex);
        int orientation = -1;
        if (mEditImageIndex != -1) {
            orientation = mMultiCaptureImageDataList.get(mEditImageIndex).getOrientation();
        }
        return orientation;
    }

    public void setPerspectived(int perspectived) {
        Log.i(TAG, "setPerspectived mEditImageIndex : " + mEditImageIndex + " perspectived : " + perspectived);
        if (mEditImageIndex != -1) {
            MultiCaptureImageData editItem = mMultiCaptureImageDataList.get(mEditImageIndex);
            editItem.setPerspectived(perspectived);
            mMultiCaptureImageDataList.set(mEditImageIndex, editItem);
        }
    }

    public int getPerspectived() {
        Log.i(TAG, "getPerspectived mEditImageIndex : " + mEditImageIndex);
        int perspectived = -1;
        if (mEditImageIndex != -1) {
            perspectived = mMultiCaptureImageDataList.get(mEditImageIndex).getPerspectived();
        }
        return perspectived;
    }

    /**
     * Stores the gallery arrays for later export; the chosen type comes back through
     * onActivityResult with EXPORT_REQUEST_CODE.
     */
    public void startDialogForSelectExportType(String[] filePaths, String[] fileNoeffectPaths, int[] orientations) {
        gGalleryFilePath = filePaths;
        gGalleryNoeffectFilePath = fileNoeffectPaths;
        gGalleryOrientation = orientations;

        Intent intent = new Intent(this, ExportChooserActivity.class);
        startActivityForResult(intent, EXPORT_REQUEST_CODE);
    }

    /**
     * The name is the app name, '_' and a three-digit counter, e.g. counter 7 gives "<app
     * name>_007" plus the type's extension in the export folder. A free path exports at once; a
     * used one opens a dialog with cancel, replace and rename.
     */
    private void startExporting(int type) {
        gExportType = type;
        String extString = FileExportUtils.getExtString(gExportType);
        String exportDirPath = FileExportUtils.OCR_EXPORT_BUCKET_NAME_PHONE;
        gExportFileName = getResources().getString(R.string.app_name) + "_" + String.format("%03d", gCountForFileName[gExportType]);
        String exportFileName = gExportFileName + "." + extString;
        gExportFilePath = exportDirPath + "/" + exportFileName;

        if (FileExportUtils.isAvaliableNewFile(gExportFilePath)) {
            try {
                onExportFile(gExportType);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
                    .setTitle(R.string.ocr_file_name_in_use_title)
                    .setMessage(getResources().getString(R.string.ocr_duplicate_filename_popup_msg, exportFileName))
                    .setNeutralButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface duplicate_dialog, int position) {
                            // For JPG, cancelling skips this image and builds the next name; after
                            // the last image the state is reset and the activity is left only if
                            // gIsExportDone was already set. TXT and PDF just close the dialog.
                            Log.e(TAG, "startExporting:cancel");
                            Toast.makeText(PostViewActivity.this, R.string.ocr_canceled, Toast.LENGTH_SHORT).show();
                            if (gExportType == 2) {
                                gCurrentJPGIndex++;
                                if (gCurrentJPGIndex < gTotalJPGFileCount) {
                                    startExporting(gExportType);
                                } else if (gIsExportDone) {
                                    resetAllVariables();
                                    onBackPressed();
                                }
                            }
                            duplicate_dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.ocr_replace, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface duplicate_dialog, int which) {
                            // Replace exports to the clashing path as it is; what happens to the
                            // old file is up to the export helpers.
                            Log.e(TAG, "startExporting:replace:(" + gExportFilePath + ")");
                            try {
                                onExportFile(gExportType);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            duplicate_dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ocr_rename, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface duplicate_dialog, int position) {
                            // The suggested name comes from getNewFilePathForDuplicate with its
                            // extension removed.
                            duplicate_dialog.dismiss();

                            View mDialogView = getLayoutInflater().inflate(R.layout.rename_dialog, null);
                            final EditText mEditText = (EditText) mDialogView.findViewById(R.id.rename_dialog_text);
                            mEditText.getBackground().setColorFilter(
                                    GLContext.getColor(R.color.edittext_cursor_color), PorterDuff.Mode.SRC_ATOP);
                            String mExportFileName = FileExportUtils.getNewFilePathForDuplicate(gExportFilePath,
                                    gExportType);
                            mExportFileName = FileExportUtils.getFileNameExceptExt(mExportFileName, true);
                            // One toast is shared by the watcher and both filters, so a new
                            // message replaces the one on screen instead of stacking.
                            gToast = Toast.makeText(PostViewActivity.this, "", Toast.LENGTH_SHORT);
                            AlertDialog.Builder renameDialogBuilder = new AlertDialog.Builder(PostViewActivity.this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
                                    .setTitle(R.string.ocr_file_rename)
                                    .setView(mDialogView)
                                    .setNeutralButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface duplicate_dialog, int position) {
                                            Log.e(TAG, "startExporting:rename:cancel");
                                            Toast.makeText(PostViewActivity.this, R.string.ocr_canceled, Toast.LENGTH_SHORT).show();
                                            if (gExportType == 2) {
                                                gCurrentJPGIndex++;
                                                if (gCurrentJPGIndex < gTotalJPGFileCount) {
                                                    startExporting(gExportType);
                                                } else if (gIsExportDone) {
                                                    resetAllVariables();
                                                    onBackPressed();
                                                }
                                            }
                                            duplicate_dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.ocr_rename, null)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            Log.e(TAG, "startExporting:rename:onCancel");
                                            Toast.makeText(PostViewActivity.this, R.string.ocr_canceled, Toast.LENGTH_SHORT).show();
                                            if (gExportType == 2) {
                                                gCurrentJPGIndex++;
                                                if (gCurrentJPGIndex < gTotalJPGFileCount) {
                                                    startExporting(gExportType);
                                                } else if (gIsExportDone) {
                                                    resetAllVariables();
                                                    onBackPressed();
                                                }
                                            }
                                        }
                                    });
                            mDialog = renameDialogBuilder.create();

                            // The dialog must be shown before getButton can return the positive
                            // button used below.
                            mDialog.show();

                            if (mEditText != null) {
                                mEditText.setText(mExportFileName);
                                mEditText.setSelectAllOnFocus(true);
                                mEditText.requestFocus();

                                mEditText.setPrivateImeOptions(DISABLE_PREDICTION_FLAG + ";"
                                        + DISABLE_EMOTICON_FLAG + ";" + DISABLE_SYMBLE_FLAG);

                                mEditText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable text) {
                                        int mTempTxtLength = text.length();
                                        Button mTempPosBtn = null;
                                        if (mDialog != null) {
                                            mTempPosBtn = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        }
                                        if (mTempTxtLength == 0) {
                                            if (mTempPosBtn != null && mTempPosBtn.isEnabled()) {
                                                mTempPosBtn.setEnabled(false);
                                            }
                                        } else {
                                            if (mTempPosBtn != null && !mTempPosBtn.isEnabled()) {
                                                mTempPosBtn.setEnabled(true);
                                            }
                                            if (mTempTxtLength >= FILE_RENAME_LENGTH_LIMIT && gToast != null) {
                                                gToast.setText(getString(R.string.ocr_rename_limit_toast_msg,
                                                        FILE_RENAME_LENGTH_LIMIT));
                                                gToast.show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                                    }

                                });

                                mEditText.setFilters(new InputFilter[] {
                                        new InputFilter() {
                                            // Rejects characters not allowed in file names and emoticons
                                            @Override
                                            public CharSequence filter(CharSequence source, int start, int end,
                                                                       Spanned dest, int dstart, int dend) {
                                                // Rejects any inserted chunk containing * / \ ? : <
                                                // > | or a double quote, or an emoticon, by
                                                // returning the replaced span of dest, which keeps
                                                // the old text. For example, pasting "a:b" is
                                                // dropped whole.
                                                Pattern ps = Pattern
                                                        .compile("[\\*/\\\\\\?:<>\\|\"]+");
                                                if (ps.matcher(source).find()
                                                        || hasEmoticon(source)) {
                                                    if (gToast != null) {
                                                        gToast
                                                                .setText(R.string.ocr_rename_invalid_character);
                                                        gToast.show();
                                                    }
                                                    return dest.subSequence(dstart, dend);
                                                }
                                                return source;
                                            }
                                        }
                                        , new InputFilter.LengthFilter(FILE_RENAME_LENGTH_LIMIT) {
                                    @Override
                                    public CharSequence filter(CharSequence source, int start,
                                                               int end, Spanned dest, int dstart, int dend) {
                                        // LengthFilter returns null when it accepts the input, so
                                        // a non-null result means the input was trimmed or refused
                                        // and the limit toast is shown.
                                        CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
                                        if (rst != null && gToast != null && source.length() > 0) {
                                            gToast.setText(getString(R.string.ocr_rename_limit_toast_msg, FILE_RENAME_LENGTH_LIMIT));
                                            gToast.show();
                                        }
                                        return rst;
                                    }
                                }
                                });

                                mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v,
                                                                  int actionId, KeyEvent event) {
                                        // Done only hides the keyboard; the name is submitted only
                                        // by the Rename button.
                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(
                                                    mEditText.getWindowToken(),
                                                    0);
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                // The keyboard is requested 600 ms later, after the dialog's
                                // window has had time to take focus.
                                mEditText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager mIMM = (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        mIMM.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }, 600);
                            }

                            final Button mRenameButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (mRenameButton != null) {

                                mRenameButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        Log.e(TAG, "startExporting:rename:rename");
                                        // Builds the full name with the extension, unlike the
                                        // first name built in startExporting; if that path is also
                                        // in use a toast is shown and the dialog stays open.
                                        String newFileName = mEditText.getText().toString();
                                        gExportFileName = newFileName + "."
                                                + FileExportUtils.getExtString(gExportType);
                                        gExportFilePath = FileExportUtils.OCR_EXPORT_BUCKET_NAME_PHONE
                                                + "/" + gExportFileName;
                                        if (FileExportUtils.isAvaliableNewFile(gExportFilePath)) {
                                            try {
                                                onExportFile(gExportType);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            mDialog.dismiss();
                                            mDialog = null;
                                        } else {
                                            Toast.makeText(PostViewActivity.this,
                                                    R.string.ocr_duplicate_filename_toast_msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Back or an outside touch counts as cancel and follows the same JPG
                            // skip-to-next rule as the cancel button.
                            Log.e(TAG, "startExporting:onCancel");
                            Toast.makeText(PostViewActivity.this, R.string.ocr_canceled, Toast.LENGTH_SHORT).show();
                            if (gExportType == 2) {
                                gCurrentJPGIndex++;
                                if (gCurrentJPGIndex < gTotalJPGFileCount) {
                                    startExporting(gExportType);
                                } else if (gIsExportDone) {
                                    resetAllVariables();
                                    onBackPressed();
                                }
                            }
                        }
                    });
            dialogBuilder.show();
        }
    }

    /**
     * Any exception from building or matching the pattern, such as a malformed code in the list,
     * yields false.
     */
    private boolean hasEmoticon(CharSequence chars) {
        boolean found = false;
        try {
            Pattern ptn = getPattern();
            if (ptn != null) {
                Matcher match = ptn.matcher(chars);
                found = match.find();
            }
        } catch (Exception e) {
            // do nothing.
        }
        return found;
    }

    /**
     * Builds one alternation of the quoted UTF-16 form of each code in EmoticonList and compiles
     * it on every call, so each filter call rebuilds it. For two codes the text is "(q1|q2)": the
     * last '|' is replaced by ')'.
     */
    private Pattern getPattern() {
        Pattern EMOJI_PATTERN = null;
        boolean patternMade = false;

        if (!patternMade) {
            StringBuilder emojiPattern = new StringBuilder(EmoticonList.getUnicodeList().size() * 2);
            emojiPattern.append('(');
            Iterator<String> itr = EmoticonList.getUnicodeList().iterator();
            while (itr.hasNext()) {
                String str = itr.next();
                emojiPattern.append(Pattern.quote(unicodeToUTF16(str)));
                emojiPattern.append('|');
            }
            emojiPattern.replace(emojiPattern.length() - 1, emojiPattern.length(), ")");

            EMOJI_PATTERN = Pattern.compile(emojiPattern.toString());
        }

        return EMOJI_PATTERN;
    }

    private String unicodeToUTF16(String unicode) {
        // Integer.decode accepts the "0x" prefix used in the list; the length test treats more
        // than four digits after a two-character prefix as a code point above U+FFFF.
        int unicodeInteger = Integer.decode(unicode);
        String convertedUTF16Str;
        String former2byteString, rear2byteString;

        if (unicode.length() - 2 > 4) {
            // Splits the code point into a UTF-16 surrogate pair. For 0x1F600: the plane is 1 so
            // yyyy is 0; the low unit is 0xDC00 | 0x200 = 0xDE00; the high unit is 0xD800 | 0x3D =
            // 0xD83D.
            int zzzzz = ((unicodeInteger & 0x1f0000) >> 16);
            int yyyy = zzzzz - 1;
            int rear2byteFixed = 0xdc00;
            int rear2byte = rear2byteFixed | (unicodeInteger & 0x03ff);
            rear2byteString = "0x" + Integer.toHexString(rear2byte);

            int former2byteFixed = 0xd800;
            int former2byte = former2byteFixed | ((unicodeInteger & 0x00fc00) >> 10);
            former2byte = former2byte | (yyyy << 6);
            former2byteString = "0x" + Integer.toHexString(former2byte);

            int rear2byteInt = Integer.decode(rear2byteString);
            int former2byteInt = Integer.decode(former2byteString);

            convertedUTF16Str = "" + (char) former2byteInt + (char) rear2byteInt;
        } else {
            // Code points up to four hex digits fit in one char.
            convertedUTF16Str = "" + (char) unicodeInteger;
        }
        return convertedUTF16Str;
    }

    /**
     * Sets the helper's file type, pins the screen orientation, then starts the chosen export. TXT
     * and PDF only start recognizing image 0 here and go on in MainHandler; JPG writes the current
     * image within this call.
     */
    private void onExportFile(int exportType) throws InterruptedException {
        FileExportUtils.setFileType(exportType);
        onOrientationLock(true);
        switch (exportType) {
            case 0:
                // Progress reads e.g. "1/3" for the first of three images; MainHandler updates it
                // for each next image.
                gProgressBarTitle = (gFileCount + 1) + "/" + gGalleryNoeffectFilePath.length;
                gProgressBar.setMessage(gProgressBarTitle);
                showCaptureProgressTimer();
                gOCRRecogManager.recognizeDataFromImageAsync(gGalleryNoeffectFilePath[0], gGalleryOrientation[0], getCropImageArea(0));
                break;
            case 1:
                // A4, color, no margins; pages are added one per recognized image in
                // imageExportToPdf.
                final PrintAttributes printAttrs = new PrintAttributes.Builder()
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
                gPdfDocument = new PrintedPdfDocument(this, printAttrs);

                gProgressBarTitle = (gFileCount + 1) + "/" + gGalleryFilePath.length;
                gProgressBar.setMessage(gProgressBarTitle);
                showCaptureProgressTimer();
                gOCRRecogManager.recognizeDataFromImageAsync(gGalleryFilePath[0], gGalleryOrientation[0], getCropImageArea(0));
                break;

            case 2:
                // The cropped bitmap is written back over the source file, so the gallery image
                // itself becomes the cropped one before it is exported.
                Bitmap bmp = ImageDecodeUtils.decodeBitmap(gGalleryFilePath[gCurrentJPGIndex]);
                if (bmp != null) {
                    bmp = getCropedImage(bmp, getCropImageArea(gCurrentJPGIndex), true);
                }
                if (bmp != null) {
                    File file = new File(gGalleryFilePath[gCurrentJPGIndex]);
                    if (file.exists()) {
                        file.delete();
                    }
                    ImageEncodeUtils.encodeBitmapToJPEG(bmp, gGalleryFilePath[gCurrentJPGIndex]);
                    bmp.recycle();

                }
                // On success the counter advances, so re-entering startExporting for the next
                // image builds the next number.
                if (FileExportUtils.exportToJpg(PostViewActivity.this, gContentResolver,
                        gGalleryFilePath[gCurrentJPGIndex], gExportFilePath)) {
                    addToHistory("", gExportFilePath);

                    gCountForFileName[gExportType]++;
                    Log.i(TAG, "Image export : success");
                    // After the last image the exported file is opened, state is reset and the
                    // activity leaves with result 1.
                    if (gCurrentJPGIndex == gTotalJPGFileCount - 1) {
                        gIsExportDone = true;
                        viewExportedFile(gExportType);
                        resetAllVariables();
                        onBackPressed();
                    } else {
                        gCurrentJPGIndex++;
                        if (gCurrentJPGIndex < gTotalJPGFileCount) {
                            startExporting(gExportType);
                        }
                    }
                } else {
                    // A failed copy marks the export done but starts no further image.
                    gIsExportDone = true;
                    Log.e(TAG, "Image export : fail(path:" + gExportFilePath + ")");
                }
                break;
            default:
                Log.e(TAG, "Image export : Invalid type(" + exportType + ")");
                break;
        }
    }

    /**
     * Rebuilds the no-effect path array from the current record list, one entry per record in list
     * order.
     */
    private void updateImageFilePathForTXT() {
        ArrayList<MultiCaptureImageData> mFilePathArrayList = getCaptureFilePathList();
        int mSizeOfList = mFilePathArrayList.size();
        String[] mFilePaths = new String[mSizeOfList];
        for (int i = 0; i < mSizeOfList; i++) {
            mFilePaths[i] = mFilePathArrayList.get(i).getEnhancementNoEffectImageFilePath();
        }
        gGalleryNoeffectFilePath = mFilePaths;
    }

    private String getWholeString() {
        String wholeString = null;
        if (gOCRRecogManager.getResult() != 0) {
            Log.e(TAG, "Recog result : null (" + gOCRRecogManager.getResult() + ")");
        } else {
            StringBuilder wholeStringBuilder = new StringBuilder();
            String[] nWholeOriginalWordText = gOCRRecogManager.getWholeOriginalWordText();
            int[] nWholeOriginalWordLineIndex = gOCRRecogManager.getWholeOriginalWordLineIndex();

            if (nWholeOriginalWordText != null) {
                int currline = -1;
                for (int i = 0; i < nWholeOriginalWordText.length; i++) {
                    // The line index array is read at each word index, so it must be at least as
                    // long as the word array.
                    if (nWholeOriginalWordLineIndex[i] != currline) {
                        currline = nWholeOriginalWordLineIndex[i];
                        wholeStringBuilder.append("\n");
                    }
                    wholeStringBuilder.append(nWholeOriginalWordText[i] + " ");
                }
                wholeString = wholeStringBuilder.toString();
            }
        }
        return wholeString;
    }

    /**
     * Checks the arguments, loads the file as a decoded and rotated bitmap, then draws it with the
     * bitmap overload.
     */
    public void imageExportToPdf(String filePath, int orient, boolean isTextExport, int detectedImageWidth, int detectedImageHeight, boolean[] wholeWordValid, String[] wholeOriginalWordText, Rect[] wholeOriginalWordRect) {
        if (filePath == null) {
            Log.e(TAG, "imageExportToPdf:Invalid param : (1)");
        } else if (isTextExport && (wholeOriginalWordText == null || wholeOriginalWordRect == null)) {
            Log.e(TAG, "imageExportToPdf:Invalid param : (2)");
        } else {

            Bitmap scaledBitmap = getScaledBitmap(filePath, orient);

            if (scaledBitmap != null) {
                imageExportToPdf(scaledBitmap, isTextExport, detectedImageWidth, detectedImageHeight, wholeWordValid, wholeOriginalWordText, wholeOriginalWordRect);
            }
        }
    }

    /**
     * Draws one PDF page numbered gFileCount: recognized words at their scaled positions, then the
     * image over them. A validity array whose length differs from the word array is dropped, so
     * every word is drawn.
     */
    public void imageExportToPdf(Bitmap imgBitmap, boolean isTextExport, int detectedImageWidth, int detectedImageHeight, boolean[] wholeWordValid, String[] wholeOriginalWordText, Rect[] wholeOriginalWordRect) {
        if (imgBitmap == null) {
            Log.e(TAG, "imageExportToPdf:Invalid param : imgBitmap is null");
        } else if (isTextExport && (detectedImageWidth <= 0 || detectedImageHeight <= 0)) {
            Log.e(TAG, "imageExportToPdf:Invalid param : (2)");
        } else {

            if (wholeWordValid != null && wholeOriginalWordText != null) {
                if (wholeWordValid.length != wholeOriginalWordText.length) {
                    Log.e(TAG, "imageExportToPdf:wholeWordValid is invalid : ignore");
                    wholeWordValid = null;
                }
            }
            // One-element arrays used as out parameters that getMatrixForPdf fills with the word
            // scale and the image's top-left offset.
            float[] scaleImg2Pdf = {
                1.0f
            };
            int[] ImgStartPosition = {
                0, 0
            };

            PdfDocument.Page page = gPdfDocument.startPage(gFileCount);
            Bitmap enhanceBitmap = imgBitmap;
            if (enhanceBitmap == null) {
                Log.e(TAG, "imageExportToPdf:Image enhance : error");
                return;
            }

            // Passing false for the text flag keeps the image at full fit, centered on the page.
            Matrix matrix = getMatrixForPdf(
                    page.getInfo().getPageWidth(),  // PDF page width
                    page.getInfo().getPageHeight(), // PDF page height
                    enhanceBitmap.getWidth(),       // bitmap width
                    enhanceBitmap.getHeight(),      // bitmap height
                    false,
                    detectedImageWidth,
                    detectedImageHeight, scaleImg2Pdf, ImgStartPosition);

            if (matrix == null) {
                Log.e(TAG, "imageExportToPdf:getMatrixForPdf error");

                if (enhanceBitmap != imgBitmap && enhanceBitmap != null) {
                    enhanceBitmap.recycle();
                    enhanceBitmap = null;
                }
                return;
            } else {
                Log.v(TAG, "imageExportToPdf:page.getInfo().getPageWidth()=" + page.getInfo().getPageWidth()
                        + ",page.getInfo().getPageHeight()=" + page.getInfo().getPageHeight()
                        + ",enhanceBitmap.getWidth()=" + enhanceBitmap.getWidth()
                        + ",enhanceBitmap.getHeight()=" + enhanceBitmap.getHeight()
                        + ",detectedImageWidth=" + detectedImageWidth
                        + ",detectedImageHeight=" + detectedImageHeight);
            }

            if (isTextExport) {
                Paint paint = new Paint();
                paint.setColor(0xff000000);
                Log.v(TAG, "imageExportToPdf:scaleImg2Pdf[0]:" + scaleImg2Pdf[0] + ",ImgStartPosition[0]:"
                                + ImgStartPosition[0] + ", ImgStartPosition[1]:" + ImgStartPosition[1]);

                if (wholeOriginalWordText != null) {
                    for (int i = 0; i < wholeOriginalWordText.length; i++) {
                        if (wholeWordValid == null || wholeWordValid[i]) {
                            // The text size starts from the scaled rectangle height and is fitted
                            // to the scaled width, so each word spans about its box width.
                            int textSize = getTextSizeForWord(paint, wholeOriginalWordText[i], (int) (scaleImg2Pdf[0]
                                    * (wholeOriginalWordRect[i].bottom - wholeOriginalWordRect[i].top)),
                                    (int) (scaleImg2Pdf[0] * (wholeOriginalWordRect[i].right - wholeOriginalWordRect[i].left)));
                            paint.setTextSize(textSize);
                            // Word boxes are in detected-image pixels; x is the scaled left edge
                            // plus the image offset and the baseline is the scaled bottom edge,
                            // e.g. scale 0.5, offset (0, 210), left 100, bottom 40 gives (50,
                            // 230).
                            int positionX = ImgStartPosition[0] + (int) (scaleImg2Pdf[0] * wholeOriginalWordRect[i].left);
                            int positionY = ImgStartPosition[1] + (int) (scaleImg2Pdf[0] * (wholeOriginalWordRect[i].bottom));
                            page.getCanvas().drawText(wholeOriginalWordText[i],
                                    (positionX),
                                    (positionY),
                                    paint);
                            Log.v(TAG, "imageExportToPdf:page.getCanvas().drawText:(textSize:" + textSize + ","
                                            + "(" + wholeOriginalWordRect[i].left + "," + wholeOriginalWordRect[i].top
                                            + ")-(" + wholeOriginalWordRect[i].right + "," + wholeOriginalWordRect[i].bottom
                                            + "), Position:" + positionX + "," + positionY + ":" + wholeOriginalWordText[i]);
                        }
                    }
                }
            }
            // Drawn after the text, so the bitmap covers the words wherever they overlap.
            page.getCanvas().drawBitmap(enhanceBitmap, matrix, null);
            gPdfDocument.finishPage(page);

            // gFileCount still holds the current page here, so the file is written on the last
            // page; MainHandler must increment it only after this call.
            if (gGalleryFilePath.length == gFileCount + 1) {
                createPDFFile(gPdfDocument);
                gCountForFileName[gExportType]++;
            }

            if (enhanceBitmap != imgBitmap && enhanceBitmap != null) {
                enhanceBitmap.recycle();
                enhanceBitmap = null;
            }
        }
    }

    /**
     * Creates the export folder if needed, writes and closes the document, asks the media scanner
     * to index the file, shows its path and records it in history.
     */
    private void createPDFFile(PrintedPdfDocument document) {
        try {

            String exportPath = FileExportUtils.OCR_EXPORT_BUCKET_NAME_PHONE;

            File exportDir = new File(exportPath);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
                exportDir.setReadable(true);
                exportDir.setExecutable(true);
            }
            final File file = new File(gExportFilePath);

            // Create a new FileOutputStream object
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // The document is closed after writing, so no page can be added to it afterwards.
                document.writeTo(fileOutputStream);
                document.close();
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(this, getString(R.string.ocr_file_export_msg, file.getPath()), Toast.LENGTH_LONG).show();

            gWholeString = gWholeMultiStringBulider.toString();
            addToHistory(gWholeString, gExportFilePath);

        } catch (IOException e) {
            // Logged only; the export then finishes without a written file.
            Log.e(TAG, "Error generating file", e);
        }
    }

    /**
     * Reads bounds first, then decodes at sample size 1, or 2 when either side exceeds 2048 px,
     * e.g. 4000x3000 decodes to 2000x1500. On OutOfMemoryError it retries full size in RGB_565,
     * which uses two bytes per pixel instead of four. Returns null when both decodes fail.
     */
    private Bitmap getScaledBitmap(String filePath, int orient) {
        Bitmap bitmap = null;
        Bitmap mBitmap = null;
        int mImageOrientation = -1;

        boolean useOutOfMemory = false;
        if (!useOutOfMemory) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                options.inJustDecodeBounds = false;
                int photoWidth = options.outWidth;
                int photoHeight = options.outHeight;
                if (photoWidth <= BITMAP_SIZE_FOR_EXPORT && photoHeight <= BITMAP_SIZE_FOR_EXPORT) {
                    options.inSampleSize = 1;
                } else {
                    options.inSampleSize = 2;
                }
                mBitmap = BitmapFactory.decodeFile(filePath, options);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.e(TAG, "[getScaledBitmap()] Out of memory 1st !");
                useOutOfMemory = true;
            }
        }

        if (useOutOfMemory) {
            if (mBitmap != null) {
                useOutOfMemory = false;
                mBitmap.recycle();
                mBitmap = null;
            }
            System.gc();
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 1;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                mBitmap = BitmapFactory.decodeFile(filePath, opt);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.e(TAG, "[getScaledBitmap()] Out of memory 2nd !");
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                System.gc();
            }
        }
        if (mBitmap != null) {
            // -1 reads the orientation from the file; any other value is used as an EXIF
            // orientation code.
            if (orient == -1) {
                mImageOrientation = ImageManager.getOrientationFromFilePath(gContentResolver, filePath);
            } else {
                mImageOrientation = orient;
            }
            Log.i(TAG, "mBitmap.getWidth(), Bitmap.getHeight()= " + mBitmap.getWidth() + ", "
                    + mBitmap.getHeight()
                    + " , mImageOrientation : " + mImageOrientation);

            // Only the 90, 180 and 270 EXIF rotations are applied; other values, including
            // mirrored ones, leave the bitmap as decoded.
            if (mImageOrientation == ExifInterface.ORIENTATION_ROTATE_90
                    || mImageOrientation == ExifInterface.ORIENTATION_ROTATE_180
                    || mImageOrientation == ExifInterface.ORIENTATION_ROTATE_270
            ) {
                Bitmap rotatedBitmap = ImageManager.rotateBitmap(mBitmap,
                        ImageManager.changeExifOrientationToRealValue(mImageOrientation));
                mBitmap.recycle();
                mBitmap = rotatedBitmap;
            }
        } else {
            Log.e(TAG, "[getScaledBitmap()] Error, mBitmap == null !");
        }

        bitmap = mBitmap;

        return bitmap;
    }

    /**
     * Fits the image inside the page with scale min(pageW/imgW, pageH/imgH) and centers it. For a
     * 595x842 page and a 1190x842 image the scale is 0.5, the image is drawn 595x421 and shifted
     * down (842-421)/2, stored as 210. The word scale uses the detected-image size instead, and
     * any size of zero or less gives null.
     */
    private Matrix getMatrixForPdf(int documentWidth, int documentHeight,
                                   int imageWidth, int imageHeight, boolean isTextExport, int detectedImageWidth,
                                   int detectedImageHeight, float[] resultScale, int[] resultStartPosition) {
        Matrix matrix = new Matrix();
        float scale;
        float scaleForDetectedImg;

        float extraScale = 1.0f;
        // In text mode the image is drawn at half the fit scale and kept at the top of the page.
        if (isTextExport) {
            extraScale = 0.5f;
        }
        if (imageWidth <= 0 || imageHeight <= 0 || detectedImageWidth <= 0 || detectedImageHeight <= 0) {
            Log.e(TAG, "getMatrixForPdf : Invalid param(" + imageWidth + "," + imageHeight + ","
                    + detectedImageWidth + "," + detectedImageHeight + ")");
            matrix = null;
        } else {
            scale = Math.min(((float) documentWidth) / imageWidth,
                    ((float) documentHeight) / imageHeight);
            scaleForDetectedImg = Math.min(((float) documentWidth) / detectedImageWidth,
                    ((float) documentHeight) / detectedImageHeight);
            matrix.postScale(scale * extraScale, scale * extraScale);

            float translateX = (documentWidth - imageWidth * scale * extraScale) / 2.0f;
            float translateY = (documentHeight - imageHeight * scale * extraScale) / 2.0f;
            if (isTextExport) {
                translateY = 0;
            }
            matrix.postTranslate(translateX, translateY);
            if (resultScale != null) {
                resultScale[0] = scaleForDetectedImg * extraScale;
            }
            if (resultStartPosition != null) {
                resultStartPosition[0] = (int) (translateX);
                resultStartPosition[1] = (int) (translateY);
            }
        }
        return matrix;
    }

    /**
     * Rescales the size by rectWidth/measuredWidth until it stops changing, at most five times.
     * E.g. start 20, width 100: text measuring 80 gives 25; at 25 measuring 100 it stays 25. Text
     * that measures 0 keeps its size and ends the loop.
     */
    private int getTextSizeForWord(Paint paint, String text, int initTextSize, int textRectWidth) {
        int nextSize = initTextSize;
        int textSize;
        int textWidth;
        int retryCount = 5;

        for (; retryCount > 0; retryCount--) {
            textSize = nextSize;
            paint.setTextSize(textSize);
            textWidth = (int) Math.ceil(paint.measureText(text));
            if (textWidth > 0) {
                nextSize = textSize * textRectWidth / textWidth;
            }
            if (textSize == nextSize) {
                break;
            }
        }
        return nextSize;
    }

    /**
     * Clears the per-export state but leaves the counters, gIsExportDone and the URI polling time
     * as they are.
     */
    private void resetAllVariables() {
        gWholeMultiStringBulider = new StringBuilder();
        gWholeString = null;
        gGalleryFilePath = null;
        gGalleryNoeffectFilePath = null;
        gExportFilePath = null;
        gExportFileName = null;
        gExportType = -1;
        gFileCount = 0;
        gPdfDocument = null;
        gTotalJPGFileCount = 0;
        gCurrentJPGIndex = 0;
        gToast = null;
    }

    /**
     * Progress start and stop go through the handler queue, so they run on the handler's thread
     * after the message being handled; without a handler they are dropped.
     */
    public void showCaptureProgressTimer() {
        Message msg = Message.obtain();
        msg.what = START_RECOGNITION_PROGRESS_TIMER;
        if (gMainHandler != null) {
            gMainHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Schedules the next media URI poll after EXPORT_FINISH_DELAY_TICK milliseconds.
     */
    public void fileExportFinishDelayTimer() {
        Message msg = Message.obtain();
        msg.what = FILE_EXPORT_FINISH_DELAY_TIMER;
        if (gMainHandler != null) {
            gMainHandler.sendMessageDelayed(msg, EXPORT_FINISH_DELAY_TICK);
        }
    }

    public void hideCaptureProgressTimer() {
        Message msg = Message.obtain();
        msg.what = STOP_RECOGNITION_PROGRESS_TIMER;
        if (gMainHandler != null) {
            gMainHandler.sendMessageDelayed(msg, 0);
        }
    }

    public void initWebView() {
        getActionBar().hide();

        mDecorView = (ViewGroup)getWindow().getDecorView();

        if (mWebFragment == null || mWebFragmentContainer == null) {
            mWebFragmentContainer = (FrameLayout)getLayoutInflater().inflate(R.layout.webview_fragment_layout, null);
            mDecorView.addView(mWebFragmentContainer);
            mWebFragment = new WebFragment();
            mWebFragment.enableExpansion(R.id.webview_container);
            mWebFragment.setExpansionMode(2);
            mWebFragment.setExpansion(true);
        }

        mWebFragment.setWebFragmentClient(new WebFragmentClient() {
            public void onClose() {
                Log.d(TAG, "WebFragmentClient.onClose()");
            }

            public boolean onButtonClick(int buttonId) {
                Log.d(TAG, "WebFragmentClient.onButtonClick(" + buttonId + ")");
                // Button id 2 closes the activity; returning false for every id.
                switch (buttonId) {
                    case 2:
                        finish();
                        break;
                }
                return false;
            }
        });

        String lowerCaseUrl = mQRTextResult.toLowerCase();
        if (lowerCaseUrl.startsWith("http:") || lowerCaseUrl.startsWith("https:")) {
            mWebFragment.loadUrl(mQRTextResult);
        } else {
            mWebFragment.loadUrl("http://" + mQRTextResult);
        }

        mWebFragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Expansion status callbacks required by the listener interface; all of them do nothing here.
     */
    @Override
    public void onFinish(Object arg0, boolean arg1) {
    }

    @Override
    public void onProgress(Object arg0, int arg1) {
    }

    @Override
    public void onRequest(Object arg0, boolean arg1) {
    }

    @Override
    public void onClose(Object arg0) {
    }

    @Override
    public void onStart(Object arg0, boolean arg1) {
    }

    /**
     * Created in startRecognitionEngine with the no-argument Handler constructor, so it runs on
     * the thread that created it. RECOGNITION_FINISHED is acted on only for TXT and PDF export;
     * recognition started for text mode arrives while gExportType is -1 and is ignored here.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "[OCR] handleMessage :: msg.what = " + msg.what);
            switch (msg.what) {
                case OCRRecogManager.RECOGNITION_FINISHED:
                    if (gExportType == 0) {
                        gWholeString = getWholeString();

                        if (gWholeString == null) {
                            gWholeString = "";
                        }
                        // Drops the leading newline that getWholeString puts before the first
                        // line.
                        gWholeString = gWholeString.replaceFirst("\n", "");
                        gWholeMultiStringBulider.append(gWholeString);
                        gFileCount++;

                        // While images remain, a blank line separates their text and the next
                        // image is recognized, passing no crop area.
                        if (gFileCount < gGalleryNoeffectFilePath.length) {
                            gWholeMultiStringBulider.append("\n\n");
                            gProgressBarTitle = (gFileCount + 1) + "/" + gGalleryNoeffectFilePath.length;
                            gProgressBar.setMessage(gProgressBarTitle);
                            gOCRRecogManager.recognizeDataFromImageAsync(gGalleryNoeffectFilePath[gFileCount], gGalleryOrientation[gFileCount], null);
                        } else if (gFileCount == gGalleryNoeffectFilePath.length) {

                            gWholeString = gWholeMultiStringBulider.toString();
                            if (gWholeString != null
                                    && FileExportUtils.exportToTxt(PostViewActivity.this, gExportFilePath, gWholeString.getBytes())) {
                                addToHistory(gWholeString, gExportFilePath);

                                gCountForFileName[gExportType]++;
                                Log.i(TAG, "Text export : success");
                                Uri uri = FileUtils.getMediaUri(PostViewActivity.this,
                                        FileUtils.MEDIA_PROVIDER_URI, gExportFilePath);
                                if (uri == null) {
                                    Log.e(TAG, "TXT export : get URI : fail => delay("
                                            + EXPORT_FINISH_DELAY_TICK + ")");
                                    mExportFinishDelayedTime = 0;
                                    fileExportFinishDelayTimer();
                                    break;
                                }
                            } else {
                                // A failed write still finishes the export and leaves the
                                // activity.
                                Log.e(TAG, "Text export : fail(path:" + gExportFilePath + ")");
                            }
                            gIsExportDone = true;
                            hideCaptureProgressTimer();
                            viewExportedFile(gExportType);
                            resetAllVariables();
                            onBackPressed();
                        }
                    } else if (gExportType == 1) {
                        gWholeString = getWholeString();

                        if (gWholeString == null) {
                            gWholeString = "";
                        }
                        gWholeMultiStringBulider.append(gWholeString);
                        // The page is drawn before gFileCount is incremented, so page numbering
                        // and the last-page check in imageExportToPdf use the current image's
                        // index.
                        imageExportToPdf(gOCRRecogManager.getDetectedBitmap(), true,
                                gOCRRecogManager.getDetectedBitmpaWidth(),
                                gOCRRecogManager.getDetectedBitmpaHeight(),
                                gOCRRecogManager.getWholeWordValid(),
                                gOCRRecogManager.getWholeOriginalWordText(),
                                gOCRRecogManager.getWholeOriginalWordRect());
                        gFileCount++;
                        if (gFileCount < gGalleryFilePath.length) {
                            gWholeMultiStringBulider.append("\n\n");
                            gProgressBarTitle = (gFileCount + 1) + "/" + gGalleryFilePath.length;
                            gProgressBar.setMessage(gProgressBarTitle);
                            gOCRRecogManager.recognizeDataFromImageAsync(gGalleryFilePath[gFileCount], gGalleryOrientation[gFileCount], getCropImageArea(gFileCount));
                        } else if (gFileCount == gGalleryFilePath.length) {
                            // After the last page, the export waits for a media store URI before
                            // the file is opened.
                            Uri uri = FileUtils.getMediaUri(PostViewActivity.this, FileUtils.MEDIA_PROVIDER_URI, gExportFilePath);
                            if (uri == null) {
                                Log.e(TAG, "PDF export : get URI : fail => delay("
                                        + EXPORT_FINISH_DELAY_TICK + ")");
                                mExportFinishDelayedTime = 0;
                                fileExportFinishDelayTimer();
                                break;
                            }
                            Log.v(TAG, "PDF export : get URI : success");
                            gIsExportDone = true;
                            hideCaptureProgressTimer();
                            viewExportedFile(gExportType);
                            resetAllVariables();
                            onBackPressed();
                        }
                    }
                    break;
                case START_RECOGNITION_PROGRESS_TIMER:
                    if (gProgressBar != null) {
                        gProgressBar.onStart();
                    }
                    break;
                case STOP_RECOGNITION_PROGRESS_TIMER:
                    if (gProgressBar != null) {
                        gProgressBar.onStop();
                    }
                    break;
                case FILE_EXPORT_FINISH_DELAY_TIMER:
                    // The elapsed time is added before the check, so the 60th poll reaches 3000 ms
                    // and finishes even without a URI.
                    mExportFinishDelayedTime += EXPORT_FINISH_DELAY_TICK;

                    Uri uri = FileUtils.getMediaUri(PostViewActivity.this,
                            FileUtils.MEDIA_PROVIDER_URI, gExportFilePath);
                    if (uri == null && mExportFinishDelayedTime < EXPORT_FINISH_DELAY_LIMIT) {
                        Log.e(TAG, "PDF export : get URI : fail => delay("
                                + EXPORT_FINISH_DELAY_TICK
                                + "), total delay:" + mExportFinishDelayedTime);
                        fileExportFinishDelayTimer();
                        break;
                    }
                    gIsExportDone = true;
                    hideCaptureProgressTimer();
                    // The file is opened before resetAllVariables, which clears the path and type
                    // it needs.
                    viewExportedFile(gExportType);
                    onBackPressed();
                    resetAllVariables();
                    break;

            }
        }
    }

    /**
     * Opens the exported file with the viewer helper for its type; other values only log an error.
     */
    private void viewExportedFile(int fileType) {
        Log.v(TAG, "viewExportedFile:" + fileType);
        if (fileType == 2) {
            FileExportUtils.onLaunchJPGFile(this, gExportFilePath);
        } else if (fileType == 1) {
            FileExportUtils.onLaunchPDFFile(this, gExportFilePath);
        } else if (fileType == 0) {
            FileExportUtils.onLaunchTXTFile(this, gExportFilePath);
        } else {
            Log.e(TAG, "viewExportedFile:invalid type(fileType:" + fileType + ")");
        }
    }

    /**
     * Pads the web container by the top and bottom system window insets each time they change;
     * mDecorView is set only in initWebView, so this must be called after it.
     */
    public void setManualSoftInputOperation() {
        mDecorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Log.d(TAG, "onApplyWindowInsets paddingTop:" + insets.getSystemWindowInsetTop()
                        + " paddingBottom:" + insets.getSystemWindowInsetBottom());
                mInsets = insets;
                if (mWebFragmentContainer != null) {
                    mWebFragmentContainer.setPadding(mWebFragmentContainer.getPaddingLeft(),
                            mInsets.getSystemWindowInsetTop(),
                            mWebFragmentContainer.getPaddingRight(),
                            mInsets.getSystemWindowInsetBottom());
                    mWebFragmentContainer.requestLayout();
                }
                return mDecorView.onApplyWindowInsets(insets);
            }
        });
    }

    public Bitmap getCropedImage(Bitmap bitmap, int[] cropImagaArea, boolean recycle) {
        Bitmap cropBmp = null;
        if (bitmap != null && cropImagaArea != null) {
            try {
                // Corners 0,1 and 4,5 of the area array give the top-left and bottom-right, e.g.
                // {10,20,_,_,110,220,...} crops 100x200 from (10,20). An invalid area returns null
                // and leaves the source bitmap unrecycled.
                cropBmp = Bitmap.createBitmap(bitmap, cropImagaArea[0], cropImagaArea[1], cropImagaArea[4] - cropImagaArea[0], cropImagaArea[5] - cropImagaArea[1]);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "cropImagaArea() cropImagaArea was incorrect");
                return cropBmp;
            }
            // An area covering the whole immutable bitmap gives back the bitmap itself.
            if (recycle && cropBmp != bitmap) {
                bitmap.recycle();
            }
        }
        return cropBmp;
    }

    /**
     * Reads the resource's raw value in its own unit and multiplies it by the system font scale
     * capped at 1.2, e.g. 16 with scale 1.5 gives 19.2.
     */
    public float setMaxFontScale(int rid) {
        float MAX_FONT_SCALE = 1.2f;
        TypedValue value = new TypedValue();
        getResources().getValue(rid, value, true);
        float defaultTextSize = TypedValue.complexToFloat(value.data);

        float fontScale = getResources().getConfiguration().fontScale;
        if (fontScale > MAX_FONT_SCALE) {
            fontScale = MAX_FONT_SCALE;
        }

        return defaultTextSize * fontScale;
    }
}
