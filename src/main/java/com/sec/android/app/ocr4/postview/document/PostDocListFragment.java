/*
 * Shows the host activity's captured document pages as a grid of square thumbnails and lets the
 * user open, reorder, delete or export them. A tap in NORMAL mode opens a page for editing. A long
 * press or the edit menu starts a selection action mode and a drag-and-drop session together.
 * Checked pages are tracked by adapter position in mDeleteCheckedItemMap, which drives the
 * checkboxes, the action mode title and the delete menu. Deletion goes through a confirmation
 * dialog and removes entries in descending position order. The adapter holds the same list object
 * the activity returns, so reordering and removals act directly on the activity's capture list.
 */
package com.sec.android.app.ocr4.postview.document;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.animation.SemAbsDragAndDropAnimator;
import com.samsung.android.animation.SemDragAndDropGridAnimator;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageCacheManager;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.ThumnailLoadAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class PostDocListFragment extends Fragment {

    private static final String TAG = PostDocListFragment.class.getSimpleName();

    // Context & Main Activity
    private Context mActivityContext = null;
    /**
     * Host activity cast from getActivity() in onActivityCreated. It is cleared in onDestroy,
     * which is why many methods check it for null.
     */
    private PostViewActivity mActivity = null;

    private GridView mListView;
    private View mView;

    // Action Bar
    private View mActionMode_CustomView;
    private CheckBox mActionMode_CheckBox = null;
    private LinearLayout mActionMode_CheckBoxLayout = null;
    private TextView mActionMode_Title = null;
    private MenuItem mActionMode_DeleteMenu = null;

    private ActionMode mActionMode;
    private ActionBar mActionBar;

    // D & D
    private SemDragAndDropGridAnimator mDndGridAnimator;
    /**
     * Set once a drag has actually begun, so that ending the action mode at drag start does not
     * also tear down the running drag.
     */
    private boolean mIsDndStarted = false;

    //Mode State
    private enum ModeState {
        NORMAL, SELECT_ITEM
    }
    /**
     * Only SELECT_ITEM shows per-item checkboxes and counts clicks as selection toggles.
     */
    private ModeState mModeState = ModeState.NORMAL;

    /**
     * Keys are adapter positions and values are always true; an absent key means unchecked, so
     * size() is the checked count. TreeMap keeps the keys ascending, which doneDeleteAction
     * reverses before deleting.
     */
    private final TreeMap<Integer, Boolean> mDeleteCheckedItemMap = new TreeMap<Integer, Boolean>();
    /**
     * Adapter id of the long-pressed item, or -1 when the action mode was started from the edit
     * menu. Because getItemId returns the position, this equals that position.
     */
    private long mListItemId = 0;

    private ImageCacheManager mImageCacheMgr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mView = inflater.inflate(R.layout.ocr_doc_post_list, container, false);

        mListView = (GridView) mView.findViewById(R.id.doc_post_listview);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        mActivity = (PostViewActivity) getActivity();
        mActivityContext = mActivity.getApplicationContext();

        // The thumbnail side length must be known before the adapter is built, because the adapter
        // sizes every image view with it.
        int mImageHeight = getImageHeight();
        mActivity.checkCaptureFilePathList();

        // The adapter keeps the list reference returned here, so later removals and reorders in
        // the adapter change the activity's list itself.
        mAdapter = new ImageListAdapter(mActivityContext, R.layout.ocr_doc_post_list_item, mImageHeight,
                mActivity.getCaptureFilePathList());
        mListView.setAdapter(mAdapter);

        // Fetched after the adapter is set; getView checks it for null, so rows drawn before this
        // point skip the cache.
        mImageCacheMgr = mActivity.getImageCacheManager();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Re-attaches the listeners that onPause removes, so items ignore clicks while the
        // fragment is paused.
        if (mListView != null) {
            mListView.setOnItemClickListener(mItemClickListener);
            mListView.setOnItemLongClickListener(mItemLongClickListener);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setOnItemLongClickListener(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Drops references to the activity and views. Callbacks arriving after this find mActivity
        // null and log instead of acting.
        mImageCacheMgr = null;
        mActivity = null;
        mActivityContext = null;

        if (mListView != null) {
            mListView = null;
        }
        if (mView != null) {
            mView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The column count is read from resources on each configuration change. The last visible
        // position is restored so the grid does not jump to the top.
        int mColumnCount = mActivity.getResources().getInteger(R.integer.multi_capture_result_gridview_column_count);
        int mPosition = mListView.getLastVisiblePosition();
        mListView.setNumColumns(mColumnCount);
        mListView.setSelection(mPosition);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.doc_post_doc_list_action_bar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mActivity == null) {
            Log.e(TAG, "onPrepareOptionsMenu() : Activity is null => return");
            return;
        }

        mActionBar = mActivity.getActionBar();
        // In NORMAL mode the bar shows only the up arrow, with no title or home icon.
        if (mModeState == ModeState.NORMAL) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
        } else {
            int res = Resources.getSystem().getIdentifier("action_context_bar", "id", "android");
            mActivity.findViewById(res);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mActivity is refreshed from the host while attached, so the null check below reflects
        // the current host.
        boolean mFragmentIsAdded = isAdded();
        if (mFragmentIsAdded) {
            mActivity = (PostViewActivity) getActivity();
        }

        if (mFragmentIsAdded && mActivity != null) {
            // Handle item selection
            switch (item.getItemId()) {
                case android.R.id.home:
                    mActivity.onBackPressed();
                    break;

                case R.id.doc_postview_menu_edit:
                    startActionMode();
                    startDndMode();
                    break;

                case R.id.doc_postview_menu_done:

                    // Builds three arrays that run in parallel by index. An enhanced page supplies
                    // its enhanced and no-effect paths; an unenhanced page supplies its capture
                    // path to both arrays. For example, a list of one enhanced and one raw page
                    // yields filePaths = {enhanced, capture} and fileNoeffectPaths = {noEffect,
                    // capture}.
                    ArrayList<MultiCaptureImageData> filePathArrayList = mActivity.getCaptureFilePathList();
                    int sizeOfList = filePathArrayList.size();
                    String[] filePaths = new String[sizeOfList];
                    String[] fileNoeffectPaths = new String[sizeOfList];
                    int[] orientation = new int[sizeOfList];
                    for (int i = 0; i < sizeOfList; i++) {
                        if (filePathArrayList.get(i).getEnhancementImageFilePath() != null) {
                            filePaths[i] = filePathArrayList.get(i).getEnhancementImageFilePath();
                            fileNoeffectPaths[i] = filePathArrayList.get(i).getEnhancementNoEffectImageFilePath();
                        } else {
                            filePaths[i] = filePathArrayList.get(i).getCaptureImageFilePath();
                            fileNoeffectPaths[i] = filePathArrayList.get(i).getCaptureImageFilePath();
                        }
                        orientation[i] = filePathArrayList.get(i).getOrientation();
                        Log.d(TAG, "Path : " + filePaths[i] + "Orientation : " + orientation[i]);
                    }
                    mActivity.startDialogForSelectExportType(filePaths, fileNoeffectPaths, orientation);
                    break;

                default:
                    break;
            }
        } else {
            Log.e(TAG, "onOptionsItemSelected() : mFragmentIsAdded :" + mFragmentIsAdded + " or Activity is null");
            // Detached or no activity: the event is reported as unhandled without calling super.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    ImageListAdapter mAdapter;

    /**
     * Returns the side of a square thumbnail: the shorter display dimension minus 30dp, halved.
     * For example, 1080x1920 at 480 dpi gives 30dp = 90px and (1080 - 90) / 2 = 495 px.
     */
    private int getImageHeight() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int displayWidth;
        int displayHeight;
        int minDisplaySize;

        displayWidth = size.x;
        displayHeight = size.y;
        minDisplaySize = displayWidth < displayHeight ? displayWidth : displayHeight;
        return (minDisplaySize - (int) convertDpToPixel(30f, mActivity)) / 2;
    }

    private float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales dp by densityDpi / 160 (DENSITY_DEFAULT). At 480 dpi the factor is 3, so 30dp
        // becomes 90px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /** Start View */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In NORMAL mode a tap opens the page editor. In SELECT_ITEM mode it toggles the
            // position in the checked map.
            if (mModeState == ModeState.NORMAL) {
                mAdapter.editItem(position);
            } else if (mModeState == ModeState.SELECT_ITEM) {
                Boolean checked = mDeleteCheckedItemMap.get(position);

                // A checked item is removed rather than set to false, keeping the map size equal
                // to the number of checked items.
                if (checked != null && checked == true) {
                    mDeleteCheckedItemMap.remove(position);
                } else {
                    mDeleteCheckedItemMap.put(position, true);
                }

                // The title, select-all box and delete item are refreshed first;
                // notifyDataSetChanged then redraws the row checkboxes.
                updateSelectionMenu();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemLongClick");
            boolean bConsume = false;

            // Only NORMAL mode reacts. Returning true consumes the long press, so no click is
            // delivered for it.
            if (mModeState == ModeState.NORMAL) {
                startActionMode(position);
                startDndMode();
                bConsume = true;
            }
            return bConsume;
        }
    };

    /** Start Action Mode */
    private boolean startActionMode() {
        return startActionMode(-1);
    }

    /**
     * Does nothing and returns false while an action mode is already active or the activity is
     * gone. A selected_position of -1 starts the mode with nothing checked.
     */
    private boolean startActionMode(int selected_position) {
        boolean ret = false;

        if (mActionMode == null) {
            if (mActivity == null) {
                Log.e(TAG, "startActionMode() : Activity is null => return");
            } else {
                if (selected_position >= 0) {
                    // mListItemId is recorded before the mode starts because setupActionBar,
                    // reached through onCreateActionMode and setModeState, reads it to pre-check
                    // the long-pressed item.
                    mListItemId = mAdapter.getItemId(selected_position);
                } else {
                    mListItemId = -1;
                }
                mActionMode = mActivity.startActionMode(mActionModeCallback);
                if (mDeleteCheckedItemMap != null && selected_position >= 0) {
                    mDeleteCheckedItemMap.put(selected_position, true);
                }
                ret = true;
            }
        }
        return ret;
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // A fresh custom view is inflated each time the mode is created; onDestroyActionMode
            // drops all references to it.
            mActionMode_CustomView = mActivity.getLayoutInflater().inflate(R.layout.custom_view_action_mode, null);

            mActionMode_CheckBox = (CheckBox) mActionMode_CustomView.findViewById(R.id.action_mode_select_all_checkbox);
            mActionMode_CheckBoxLayout = (LinearLayout) mActionMode_CustomView.findViewById(R.id.action_mode_select_all_checkbox_layout);
            mActionMode_Title = (TextView) mActionMode_CustomView.findViewById(R.id.action_mode_title);

            mode.setCustomView(mActionMode_CustomView);
            // The title size comes from the activity's capped font scale, so large system font
            // settings do not overflow the bar.
            mActionMode_Title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mActivity.setMaxFontScale(R.dimen.postview_edit_title_font_size));
            mode.getMenuInflater().inflate(R.menu.doc_post_doc_list_action_bar_menu_delete, menu);
            mActionMode_DeleteMenu = menu.findItem(R.id.doc_postview_menu_delete);

            if (mActionMode_CheckBox != null) {
                // A click on the box has already toggled it, so its new state is applied to every
                // item as is.
                mActionMode_CheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionMode_CheckBox != null) {
                            setDeleteAllChecked(mActionMode_CheckBox.isChecked());
                        }
                    }
                });
            }

            // Clicking the surrounding layout has to flip the box by hand before applying its
            // state.
            mActionMode_CheckBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionMode_CheckBox != null) {
                        mActionMode_CheckBox.setChecked(!mActionMode_CheckBox.isChecked());
                        setDeleteAllChecked(mActionMode_CheckBox.isChecked());
                    }
                }
            });

            // Entering SELECT_ITEM runs setupActionBar, which checks the long-pressed item and
            // sets the title.
            setModeState(ModeState.SELECT_ITEM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The delete item is visible only while at least one item is checked. Returning false
            // reports the menu as unchanged.
            if (mActionMode_DeleteMenu == null) {
                Log.e(TAG, "onPrepareActionMode:Error:menu is null");
            } else if (mDeleteCheckedItemMap != null) {
                if (mDeleteCheckedItemMap.size() == 0) {
                    mActionMode_DeleteMenu.setVisible(false);
                } else {
                    mActionMode_DeleteMenu.setVisible(true);
                    mActionMode_DeleteMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }

            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up in the action bar ends the mode and returns to NORMAL, which clears the
                    // selection.
                    if (mModeState != ModeState.NORMAL) {
                        stopActionMode();
                        setModeState(ModeState.NORMAL);
                    }
                    break;

                case R.id.doc_postview_menu_delete:
                    doneDeleteAction();
                    break;

                default:
                    break;
            }
            return false;
        }

        // Runs however the mode ends: the up button, a finished delete, a drag start, or the
        // system.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (mListView != null) {
                mListView.clearChoices();
                mListView.setLongClickable(true);
            }

            mActionMode = null;

            // onDragAndDropStart sets mIsDndStarted before finishing the action mode, so a drag in
            // progress keeps its animator. Otherwise the animator started with the action mode is
            // torn down here.
            if (mIsDndStarted == false) {
                stopDndMode();
            }

            setModeState(ModeState.NORMAL);
            // Releases the custom view and its listeners so the next action mode builds its own.
            mActionMode_DeleteMenu = null;
            mActionMode_CustomView = null;

            if (mActionMode_CheckBox != null) {
                mActionMode_CheckBox.setOnClickListener(null);
                mActionMode_CheckBox = null;
            }

            if (mActionMode_CheckBoxLayout != null) {
                mActionMode_CheckBoxLayout.setOnClickListener(null);
                mActionMode_CheckBoxLayout = null;
            }

            mActionMode_Title = null;

        }

    };

    /**
     * No-op when the state is unchanged or the activity is null; in the latter case mModeState is
     * left as it was.
     */
    private void setModeState(ModeState modeState) {
        if (mModeState == modeState) {
            return;
        }

        if (mActivity == null) {
            Log.e(TAG, "setModeState() : Activity is null => return");
            return;
        }

        ModeState previousModeState = mModeState;
        mModeState = modeState;
        Log.v(TAG, "setModeState : " + modeState);

        // Only the SELECT_ITEM to NORMAL transition clears the select-all box and every checked
        // position.
        switch (previousModeState) {
            case SELECT_ITEM:
                if (modeState == ModeState.NORMAL) {
                    deselectAll();
                    mDeleteCheckedItemMap.clear();
                }
                break;

            default:
                break;
        }
        setupActionBar(modeState);
        // Invalidating the options menu and notifying the adapter make the bar and the row
        // checkboxes match the new state.
        mActivity.invalidateOptionsMenu();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setupActionBar(ModeState modeState) {
        Log.v(TAG, "setupActionBar : " + modeState);
        // mActionBar is assigned only in onPrepareOptionsMenu, so until then this method does
        // nothing.
        final ActionBar actionBar = mActionBar;

        try {
            if (actionBar != null) {
                if (modeState == ModeState.SELECT_ITEM) {
                    int position = -1;
                    // Searches for the position whose id equals mListItemId. Since ids are
                    // positions, an in-range id finds itself; for example, id 2 in a five-item
                    // grid checks position 2.
                    if (mListItemId == -1) {
                        position = -1;
                    } else {
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            if (mAdapter.getItemId(i) == mListItemId) {
                                position = i;
                            }
                        }
                    }
                    if (mDeleteCheckedItemMap != null && position >= 0) {
                        mDeleteCheckedItemMap.put(position, true);
                    }
                    updateSelectionMenu();
                }
            }
        } catch (Exception e) {
            // Any exception here is logged and swallowed, leaving the mode switch in place.
            Log.e(TAG, "setupActionBar error : " + e);
        }
    }

    private void updateSelectionMenu() {
        boolean result = false;
        int count = 0;

        if (mDeleteCheckedItemMap != null) {
            count = mDeleteCheckedItemMap.size();
        }

        // With no checked items the title is the upper-cased select-items string; otherwise it is
        // the count, converted to Arabic digits for an Arabic locale. For example, 3 checked shows
        // "3".
        if (mActionMode_Title != null) {
            if (mModeState == ModeState.SELECT_ITEM) {
                if (count == 0) {
                    String selectItems = getResources().getString(R.string.select_items).toUpperCase();
                    mActionMode_Title.setText(selectItems);
                } else {

                    String mTitleText;

                    mTitleText = Integer.toString(count);
                    if (mActivity != null && OCRUtils.isArabic(mActivity) == true) {
                        mTitleText = OCRUtils.toArabicDigits(mTitleText, getResources().getConfiguration().locale.getLanguage());
                    }
                    mActionMode_Title.setText(mTitleText);
                }
            }
        }

        // Select-all shows checked exactly when every item is checked. For example, 4 of 4 is
        // checked and 3 of 4 is not; an empty grid with nothing checked also counts as all.
        if (mAdapter != null && mAdapter.getCount() == count) {
            updateSelectAllCheckbox(true);
        } else {
            updateSelectAllCheckbox(false);
        }

        // The delete menu item is shown only when the count is nonzero.
        setEnabledMenu((count != 0));
    }

    private void updateSelectAllCheckbox(boolean isSelectAll) {
        if (mActionMode_CheckBox != null) {
            mActionMode_CheckBox.setChecked(isSelectAll);
        }
    }

    private void deselectAll() {
        updateSelectAllCheckbox(false);
    }

    public void doneDeleteAction() {
        int deleteItemCount = mDeleteCheckedItemMap.size();
        // The singular message is used for exactly one item and the plural one, formatted with the
        // count, for any other number.
        String message = getString(deleteItemCount == 1 ? R.string.delete_1_item_popup_msg : R.string.delete_items_popup_msg,
                deleteItemCount);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Must be computed before deleting, because each deleteItem shrinks the adapter
                // count.
                boolean isSelectedAll = isSelectedAllItems();

                Iterator it = mDeleteCheckedItemMap.keySet().iterator();
                List<Integer> mPositionList = new ArrayList<Integer>();
                while (it.hasNext()) {
                    int position = (Integer) it.next();
                    mPositionList.add(position);
                }

                // Deleting from the highest position down keeps the lower positions still waiting
                // valid. For example, with {1, 3} checked, deleting 1 first would shift the item
                // at 3 down to 2.
                Collections.sort(mPositionList, Collections.reverseOrder());
                it = mPositionList.iterator();
                while (it.hasNext()) {
                    int position = (Integer) it.next();
                    mAdapter.deleteItem(position);
                }

                String text = getString(deleteItemCount == 1 ? R.string.delete_1_item_popup_msg2 : R.string.delete_items_popup_msg2,
                        deleteItemCount);

                Toast.makeText(mActivityContext, text, Toast.LENGTH_SHORT).show();

                // With every item deleted, the last deleteItem has normally left the screen through
                // onBackPressed already, and back is not handled a second time.
                if (isSelectedAll) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.onBackPressed();
                    }
                } else {
                    // After a partial delete the mode ends and the selection is cleared.
                    stopActionMode();
                    setModeState(ModeState.NORMAL);
                }

            }
        });
        // Cancel only dismisses the dialog; the checked items stay selected.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private boolean isSelectedAllItems() {
        if (mAdapter != null && mDeleteCheckedItemMap != null) {
            return (mAdapter.getCount() == mDeleteCheckedItemMap.size());
        } else {
            return false;
        }
    }

    /**
     * finish() leads to onDestroyActionMode, which resets the mode state. Without an active mode
     * nothing happens.
     */
    private void stopActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /** Adapter */
    private class ImageListAdapter extends BaseAdapter implements SemAbsDragAndDropAnimator.DragAndDropController {
        private final Context mContext;
        private final LayoutInflater Inflater;
        private ArrayList<MultiCaptureImageData> mCaptureFilePathList = null;
        private final int layout;
        private final int mImageHeight;

        public ImageListAdapter(Context context, int layoutRes, int height, ArrayList<MultiCaptureImageData> filepathList) {
            mContext = context;
            Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCaptureFilePathList = filepathList;
            layout = layoutRes;
            mImageHeight = height;
        }

        public int getCount() {
            return mCaptureFilePathList.size();
        }

        /**
         * Prefers the enhanced image path and falls back to the capture path when the item has no
         * enhancement.
         */
        public String getItem(int position) {
            return (mCaptureFilePathList.get(position).getEnhancementImageFilePath() != null) ? mCaptureFilePathList.get(position)
                    .getEnhancementImageFilePath() : mCaptureFilePathList.get(position).getCaptureImageFilePath();
        }

        /**
         * Ids are plain positions, so they are not stable across reordering or deletion.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Inflater.inflate(layout, parent, false);
            }

            ImageView imgview = (ImageView) convertView.findViewById(R.id.doc_post_item_image);
            // Every thumbnail is forced square at the side length computed by getImageHeight. The
            // label shows the 1-based page number.
            imgview.getLayoutParams().height = mImageHeight;
            imgview.getLayoutParams().width = mImageHeight;
            imgview.setClipToOutline(true);

            TextView mTextView = (TextView) convertView.findViewById(R.id.doc_post_item_text);
            mTextView.setText(String.valueOf(position + 1));

            // The enhancement path is preferred for the thumbnail. When an item has none, the
            // capture path is used instead.
            String path = null;
            if (mCaptureFilePathList.get(position).getEnhancementImageFilePath() != null) {
                path = mCaptureFilePathList.get(position).getEnhancementImageFilePath();
            } else {
                path = mCaptureFilePathList.get(position).getCaptureImageFilePath();
            }

            Bitmap bmp = null;
            if (mImageCacheMgr != null) {
                bmp = mImageCacheMgr.getBitmapFromCache(path, 0);

            }

            // On a cache miss a transparent placeholder is shown while an async task loads the
            // thumbnail with the item's orientation.
            if (bmp == null) {
                imgview.setImageResource(android.R.color.transparent);
                new ThumnailLoadAsyncTask(mListView, imgview, mImageCacheMgr, position).execute(path, String.valueOf(mCaptureFilePathList.get(position)
                        .getOrientation()));
            } else {
                // On a cache hit the bitmap is copied and the copy rotated, so the cached bitmap
                // itself is not passed to rotateBitmap.
                Bitmap mTempBmp = bmp.copy(bmp.getConfig(), true);
                bmp = ImageUtils.rotateBitmap(mTempBmp, mCaptureFilePathList.get(position).getOrientation(), true);
                imgview.setImageBitmap(bmp);
            }

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // Recycled rows may carry a previous checkbox state, so it is set explicitly in both
            // modes: visible with the map's value in SELECT_ITEM, unchecked and gone otherwise.
            if (mModeState == ModeState.SELECT_ITEM) {
                Boolean checked = false;
                checked = mDeleteCheckedItemMap.get(position);
                if (checkBox != null) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked((checked == null) ? false : checked);
                }
            } else {
                if (checkBox != null) {
                    checkBox.setChecked(false);
                    checkBox.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Removes one page: deletes its capture, enhanced and no-effect files (any that are
         * non-null), evicts the enhanced and no-effect paths from the cache, and removes the
         * entry. A position at or past the list size does nothing.
         */
        private void deleteItem(int pos) {
            if (mActivity == null) {
                Log.e(TAG, "deleteItem() : Activity is null => return");
                return;
            }

            if (pos < mActivity.getCaptureFilePathList().size()) {
                String mTempFilePath;
                mTempFilePath = mCaptureFilePathList.get(pos).getCaptureImageFilePath();
                if (mTempFilePath != null) {
                    FileUtils.deleteFile(mActivityContext, new File(mTempFilePath));
                }

                mTempFilePath = mCaptureFilePathList.get(pos).getEnhancementImageFilePath();
                if (mTempFilePath != null) {
                    FileUtils.deleteFile(mActivityContext, new File(mTempFilePath));
                    if (mImageCacheMgr != null) {
                        mImageCacheMgr.removeBitmapFromCache(mTempFilePath, 0);
                    }
                }

                mTempFilePath = mCaptureFilePathList.get(pos).getEnhancementNoEffectImageFilePath();
                if (mTempFilePath != null) {
                    FileUtils.deleteFile(mActivityContext, new File(mTempFilePath));
                    if (mImageCacheMgr != null) {
                        mImageCacheMgr.removeBitmapFromCache(mTempFilePath, 0);
                    }
                }

                mCaptureFilePathList.remove(pos);
                // The activity is told the list changed. Removing the last page triggers a back
                // press instead of a redraw.
                mActivity.setCaptureListChanged(true);

                if (mCaptureFilePathList.size() == 0) {
                    mActivity.onBackPressed();
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Delegates to the activity with the grid position, which is also the list index.
         */
        private void editItem(int pos) {
            if (mActivity == null) {
                Log.e(TAG, "editItem() : Activity is null => return");
                return;
            }
            mActivity.editMutiCaptureImage(pos);
        }

        /**
         * Every item may be dragged and dropped on any slot.
         */
        @Override
        public boolean canDrag(int position) {
            return true;
        }

        @Override
        public boolean canDrop(int fromPosition, int toPosition) {
            return true;
        }

        @Override
        public void dropDone(int startPos, int destPos) {
            // Moves the item by removing it and then inserting it at destPos. For example, in [A,
            // B, C, D] a drag from 0 to 2 gives [B, C, D] and then [B, C, A, D]. The drag session
            // then ends.
            MultiCaptureImageData draggedObj = mCaptureFilePathList.get(startPos);
            mCaptureFilePathList.remove(startPos);
            mCaptureFilePathList.add(destPos, draggedObj);
            notifyDataSetChanged();

            stopDndMode();
        }
    }

    private void startDndMode() {
        // One animator exists per session; stopDndMode discards it so the next start creates a new
        // one.
        if (mDndGridAnimator == null) {
            mDndGridAnimator = new SemDragAndDropGridAnimator(mActivity, mListView);
        }
        mDndGridAnimator.setDragAndDropController(mAdapter);
        mDndGridAnimator.setDragGrabHandlePositionGravity(Gravity.RIGHT);
        mDndGridAnimator.setDragAndDropEventListener(new SemAbsDragAndDropAnimator.DragAndDropListener() {
            @Override
            public void onDragAndDropStart() {
                Log.d(TAG, "onDragAndDropStart()");
                mIsDndStarted = true;
                stopActionMode();
                setModeState(ModeState.NORMAL);
            }

            @Override
            public void onDragAndDropEnd() {
                Log.d(TAG, "onDragAndDropStop()");
                stopDndMode();
            }
        });
        mDndGridAnimator.setDraggable(true);

    }

    /**
     * Disables dragging, detaches the controller and listener, and discards the animator. The
     * long-click listener is then re-attached.
     */
    private void stopDndMode() {
        if (mDndGridAnimator != null) {
            mDndGridAnimator.setDraggable(false);
            mDndGridAnimator.setDragAndDropController(null);
            mDndGridAnimator.setDragAndDropEventListener(null);
            mDndGridAnimator = null;
        }
        mListView.setOnItemLongClickListener(mItemLongClickListener);

        mIsDndStarted = false;
    }

    /**
     * Checks or unchecks every position from 0 to count - 1.
     */
    private void setDeleteAllChecked(boolean checked) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (checked) {
                    mDeleteCheckedItemMap.put(i, true);
                } else {
                    mDeleteCheckedItemMap.remove(i);
                }
            }
        }

        if (mModeState == ModeState.SELECT_ITEM && mListView != null && mAdapter != null) {
            // notifyDataSetInvalidated forces every row to be rebuilt; the last visible position
            // is restored so the grid keeps its scroll.
            int mPosition = mListView.getLastVisiblePosition();
            mAdapter.notifyDataSetInvalidated();
            mListView.setSelection(mPosition);
        }

        if (mDeleteCheckedItemMap != null) {
            if (mDeleteCheckedItemMap.size() > 0) {
                setEnabledMenu(true);
            } else {
                setEnabledMenu(false);
            }
        }

        updateSelectionMenu();
    }

    /**
     * Returns false when there is no delete item, which is nulled in onDestroyActionMode and so
     * absent outside the action mode.
     */
    private boolean setEnabledMenu(boolean isSet) {
        boolean ret = true;
        if (mActionMode_DeleteMenu == null) {
            Log.e(TAG, "mActionMode_DeleteMenu is null");
            ret = false;
        } else {
            mActionMode_DeleteMenu.setVisible(isSet);
        }
        return ret;
    }
}
