/*
 * Builds a flat list for a ListView from a HistoryDbAdapter cursor: refreshList reads the rows of
 * the current mode in the chosen order and inserts an Integer header entry whenever the day group
 * changes, and the adapter draws headers and rows from that one list. mListItems, mRowCount and
 * mCheckedPositions are shared by the click handlers, the menus and the adapter, and every change
 * of mode, order or content goes through refreshList. Deletions take rows from the database and
 * remove their thumbnails, then the list is rebuilt; opening a row hands its stored text, path or
 * code to the screen its mode uses.
 */
package com.sec.android.app.ocr4.history;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.WifiParsedResult;
import com.sec.android.app.ocr4.CameraDialog;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostColorPatternActivity;
import com.sec.android.app.ocr4.postview.PostTextActivity;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.util.FileExportUtils;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.LinkAction;
import com.sec.android.saivqr.QRcodeRecognizer;
import com.sec.dictionary.DictionaryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The history screen. Lists the rows of HistoryDbAdapter for the mode chosen in the tabs
 * (array/history_mode_list, position = HistoryDbAdapter.HISTORY_MODE_*), under date headers
 * (array/history_all_date_list), in the order chosen from array/history_opt_sortby_list. A row
 * opens in the screen its mode already has; rows are removed one at a time from the context menu,
 * or several or all at once in the selection action mode.
 */
public class HistoryActivity extends Activity {
	private static final String TAG = "HistoryActivity";

	/** Positions of array/history_all_date_list. */
	private static final int DATE_HEADER_TODAY = HistoryDbAdapter.DAY_TYPE_TODAY;
	private static final int DATE_HEADER_YESTERDAY = HistoryDbAdapter.DAY_TYPE_YESTERDAY;
	private static final int DATE_HEADER_LAST7DAYS = HistoryDbAdapter.DAY_TYPE_LAST7DAYS;
	/**
	 * The position after the three day types; getDateHeader returns it for anything before
	 * midnight six days ago.
	 */
	private static final int DATE_HEADER_OLDER = 3;

	/**
	 * Opened in onCreate and closed and nulled in onDestroy; each use checks for null.
	 */
	private HistoryDbAdapter mHistoryDB = null;

	/**
	 * Also the index of the highlighted tab, since updateTabs compares it with each tab's
	 * position.
	 */
	private int mHistoryMode = HistoryDbAdapter.HISTORY_MODE_ALL;
	/** 0 newest first, 1 oldest first (HistoryDbAdapter.setSortType). */
	private int mSortType = 0;

	private LinearLayout mTabLayout = null;
	private ListView mListView = null;
	private TextView mNoHistoryText = null;
	private HistoryListAdapter mAdapter = null;
	/**
	 * Indexed by the Integer header entries of mListItems.
	 */
	private String[] mDateHeaders = null;

	/** Each entry is an Integer (a date header) or a HistoryItem (a row). */
	private final ArrayList<Object> mListItems = new ArrayList<Object>();
	/**
	 * Rows only, headers not counted; it decides the select item's visibility, the select-all box
	 * and the whole-mode delete.
	 */
	private int mRowCount = 0;

	/**
	 * These four are set in onCreateActionMode and nulled in onDestroyActionMode, so they are
	 * non-null only while the selection mode is alive.
	 */
	private ActionMode mActionMode = null;
	private CheckBox mActionMode_CheckBox = null;
	private TextView mActionMode_Title = null;
	private MenuItem mActionMode_DeleteMenu = null;
	/** Positions in mListItems checked in the selection action mode. */
	private final TreeSet<Integer> mCheckedPositions = new TreeSet<Integer>();

	/**
	 * A path whose decode returned null is stored as null too, so it is not decoded again; the map
	 * is emptied only in onDestroy.
	 */
	private final HashMap<String, Bitmap> mThumbnailCache = new HashMap<String, Bitmap>();

	/** The Wi-Fi QR result that dialog 475 (CameraDialog.WIFI_CONNECTION_DLG) acts on. */
	private ParsedResult mTemporaryParsedResult = null;

	/** One history row, read from the cursor of HistoryDbAdapter.fetchHistoryByMode. */
	private static class HistoryItem {
		/**
		 * The time doubles as the row's key for deletion and for the text screen's edits.
		 */
		long time;
		int mode;
		String text;
		String text2;
		int int1;
		String filePath;
		String fileName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");

		setContentView(R.layout.history);

		// The instance must be initialised before getInstance; a null result leaves the list empty
		// because refreshList then reads no cursor.
		HistoryDbAdapter.initializeInstance(this);
		mHistoryDB = HistoryDbAdapter.getInstance();
		if (mHistoryDB != null) {
			mHistoryDB.open();
		} else {
			Log.e(TAG, "onCreate : mHistoryDB is null");
		}

		// The capture screen passes its shooting mode; the list opens on that mode's rows.
		mHistoryMode = getHistoryModeFromShootingMode(getIntent().getIntExtra("OCR_MODE", -1));
		mDateHeaders = getResources().getStringArray(R.array.history_all_date_list);

		initTabs();

		mListView = (ListView) findViewById(R.id.list_view);
		mNoHistoryText = (TextView) findViewById(R.id.no_history_text);
		mAdapter = new HistoryListAdapter(this);
		mListView.setAdapter(mAdapter);
		// Headers are added only together with rows, so an empty mode gives a zero count and the
		// no-history text shows.
		mListView.setEmptyView(mNoHistoryText);
		mListView.setOnItemClickListener(mItemClickListener);
		// A long press on the list opens the context menu built in onCreateContextMenu.
		registerForContextMenu(mListView);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(R.string.history);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		// Read again on every resume: a text row may have been edited in PostTextActivity.
		refreshList();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		if (mHistoryDB != null) {
			// Nulled after closing so a later call cannot reach the closed adapter.
			mHistoryDB.close();
			mHistoryDB = null;
		}
		mThumbnailCache.clear();
		super.onDestroy();
	}

	/**
	 * Stays set after the dialog closes; the next Wi-Fi row opened replaces it.
	 */
	public ParsedResult getTemporaryParsedResult() {
		return mTemporaryParsedResult;
	}

	/**
	 * Shooting modes 0 document, 1 text, 2 QR code, 3 colour pattern, 4 dictionary; any other
	 * value shows every mode.
	 */
	private int getHistoryModeFromShootingMode(int shootingMode) {
		// For example -1, the default when the intent has no OCR_MODE extra, falls to the default
		// branch and shows every mode.
		switch (shootingMode) {
			case 0:
				return HistoryDbAdapter.HISTORY_MODE_DOC;
			case 1:
				return HistoryDbAdapter.HISTORY_MODE_TEXT;
			case 2:
				return HistoryDbAdapter.HISTORY_MODE_QRCODE;
			case 3:
				return HistoryDbAdapter.HISTORY_MODE_COLOR_PATTERN;
			case 4:
				return HistoryDbAdapter.HISTORY_MODE_DICTIONARY;
			default:
				return HistoryDbAdapter.HISTORY_MODE_ALL;
		}
	}

	/** One tab per entry of array/history_mode_list; the tab's position is its history mode. */
	private void initTabs() {
		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScroll);
		// The scroll view's first child must be a LinearLayout for this cast; tabs are added to it
		// in array order.
		mTabLayout = (LinearLayout) scrollView.getChildAt(0);

		String[] modes = getResources().getStringArray(R.array.history_mode_list);
		// Sixteen density-independent pixels in physical pixels: at density 3.0 this is 48 px at
		// the sides and 24 px above and below.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < modes.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(modes[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			// Boxed as an Integer here and unboxed in onClick as the mode to show.
			tab.setTag(i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setHistoryMode((Integer) v.getTag());
				}
			});
			mTabLayout.addView(tab);
		}
		// Run once the tabs exist so that the mode taken from the intent is highlighted.
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			// A mode with no tab at that position leaves every tab unselected.
			boolean selected = (i == mHistoryMode);
			tab.setSelected(selected);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	private void setHistoryMode(int mode) {
		if (mode == mHistoryMode) {
			// Choosing the shown mode again neither reloads nor ends the selection mode.
			return;
		}
		Log.v(TAG, "setHistoryMode : " + mode);
		// Checked positions index the current list, so the selection mode is finished, which
		// clears them, before the list is rebuilt.
		stopActionMode();
		mHistoryMode = mode;
		updateTabs();
		refreshList();
	}

	/** Reads the rows of the current mode in the current order and puts a header before each date group. */
	private void refreshList() {
		// Both are reset first so a null database or cursor leaves an empty list, not the previous
		// one.
		mListItems.clear();
		mRowCount = 0;

		Cursor cursor = null;
		if (mHistoryDB != null) {
			// The order is stored in the adapter before the fetch, which is what applies it to the
			// cursor.
			mHistoryDB.setSortType(mSortType);
			cursor = mHistoryDB.fetchHistoryByMode(mHistoryMode);
		}

		if (cursor != null) {
			// Starting at -1 makes the first row always get a header. Newest first, rows from
			// today, today, yesterday and older give header 0, row, row, header 1, row, header 3,
			// row.
			int lastHeader = -1;
			while (cursor.moveToNext()) {
				HistoryItem item = new HistoryItem();
				// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a
				// column.
				item.time = cursor.getLong(cursor.getColumnIndexOrThrow(HistoryDbAdapter.KEY_TIME));
				item.mode = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryDbAdapter.KEY_MODE));
				item.text = cursor.getString(cursor.getColumnIndexOrThrow(HistoryDbAdapter.KEY_TEXT));
				item.text2 = cursor.getString(cursor.getColumnIndexOrThrow(HistoryDbAdapter.KEY_TEXT2));
				item.int1 = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryDbAdapter.KEY_INT1));
				item.filePath = cursor.getString(cursor.getColumnIndexOrThrow(HistoryDbAdapter.KEY_FILEPATH));
				item.fileName = cursor.getString(cursor.getColumnIndexOrThrow(HistoryDbAdapter.KEY_FILENAME));

				int header = getDateHeader(item.time);
				if (header != lastHeader) {
					mListItems.add(header);
					lastHeader = header;
				}
				mListItems.add(item);
				mRowCount++;
			}
			cursor.close();
		}

		// The adapter reads mListItems directly, so notifying it redraws the rebuilt list.
		mAdapter.notifyDataSetChanged();
		// Makes onPrepareOptionsMenu run again with the new row count.
		invalidateOptionsMenu();
	}

	/** Today, yesterday, the five days before, or older, by the local calendar. */
	private int getDateHeader(long time) {
		// Starts from midnight of the current day in the local time zone; any time from then on, a
		// future one too, counts as today.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (time >= day.getTimeInMillis()) {
			return DATE_HEADER_TODAY;
		}
		// Calendar.add crosses month and year ends, so midnight yesterday is right on the first of
		// a month.
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= day.getTimeInMillis()) {
			return DATE_HEADER_YESTERDAY;
		}
		// Five more days back gives midnight six days before today, so a row from six days ago at
		// any hour is in the last seven days and one from seven days ago is older.
		day.add(Calendar.DAY_OF_MONTH, -5);
		if (time >= day.getTimeInMillis()) {
			return DATE_HEADER_LAST7DAYS;
		}
		return DATE_HEADER_OLDER;
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object entry = mListItems.get(position);
			// Header entries are disabled in the adapter, and a click that still reaches one is
			// ignored.
			if (!(entry instanceof HistoryItem)) {
				return;
			}
			if (mActionMode != null) {
				// Toggles the row: remove returns false when the position was not checked, and it
				// is then added.
				if (!mCheckedPositions.remove(position)) {
					mCheckedPositions.add(position);
				}
				updateSelection();
				return;
			}
			openHistoryItem((HistoryItem) entry);
		}
	};

	/** Opens a row in the screen that its mode has. */
	private void openHistoryItem(HistoryItem item) {
		Log.v(TAG, "openHistoryItem : mode " + item.mode);
		switch (item.mode) {
			case HistoryDbAdapter.HISTORY_MODE_DOC:
				// Document rows open the exported file itself, chosen by its extension.
				openExportedFile(item.filePath);
				break;
			case HistoryDbAdapter.HISTORY_MODE_TEXT: {
				// History mode of the text screen: the row's text and its thumbnail; the row's
				// time lets an edit there update this row.
				Intent intent = new Intent(this, PostTextActivity.class);
				intent.putExtra("OCR_GETTEXT_MODE", PostTextActivity.POST_TEXT_MODE_HISTORY);
				intent.putExtra("OCR_GETTEXT_RECOGNIZED_TEXT", item.text);
				intent.putExtra("OCR_POSTTEXT_IMAGEPATH", item.filePath);
				// The same path is passed as the image and as the thumbnail.
				intent.putExtra("OCR_GETTEXT_THUMB_IMAGEPATH", item.filePath);
				intent.putExtra("OCR_GETTEXT_IDBYTIME", item.time);
				startActivity(intent);
				break;
			}
			case HistoryDbAdapter.HISTORY_MODE_COLOR_PATTERN: {
				// text2 holds the pattern and then the colours, joined by "^".
				String pattern = null;
				String[] colors = null;
				if (item.text2 != null) {
					// The caret is escaped because split takes a regular expression. For example
					// "A^red^blue" gives pattern "A" and colours red and blue; "A" alone gives an
					// empty colour array, and trailing empty parts are dropped by split.
					String[] parts = item.text2.split("\\^");
					pattern = parts[0];
					colors = new String[parts.length - 1];
					System.arraycopy(parts, 1, colors, 0, colors.length);
				}
				Intent intent = new Intent(this, PostColorPatternActivity.class);
				intent.putExtra("DETECTED_PATTERN_RESULT", pattern);
				intent.putExtra("DETECTED_COLOR_RESULT", colors);
				intent.putExtra("LAUNCH_MODE", PostColorPatternActivity.ACTIVITY_MODE_HISTORY);
				startActivity(intent);
				break;
			}
			case HistoryDbAdapter.HISTORY_MODE_QRCODE:
				openQRCode(item);
				break;
			case HistoryDbAdapter.HISTORY_MODE_DICTIONARY:
				// int1 holds the dictionary DB type the word was looked up in.
				DictionaryManager.sendBroadcastForShowDictionary(this, item.text, item.int1);
				break;
			default:
				Log.e(TAG, "openHistoryItem : invalid mode " + item.mode);
				break;
		}
	}

	private void openExportedFile(String filePath) {
		String name = FileExportUtils.getFileNameWithExt(filePath);
		String ext = "";
		// The extension is what follows the last dot; for example "scan.PDF" gives "PDF", and a
		// name without a dot gives "".
		if (name != null && name.lastIndexOf('.') >= 0) {
			ext = name.substring(name.lastIndexOf('.') + 1);
		}
		// The comparison ignores case; any extension that is neither PDF nor JPG, the empty one
		// included, opens as text.
		if (FileExportUtils.FILE_PDF_EXTENSION.equalsIgnoreCase(ext)) {
			FileExportUtils.onLaunchPDFFile(this, filePath);
		} else if (FileExportUtils.FILE_JPG_EXTENSION.equalsIgnoreCase(ext)) {
			FileExportUtils.onLaunchJPGFile(this, filePath);
		} else {
			FileExportUtils.onLaunchTXTFile(this, filePath);
		}
	}

	/**
	 * As on the capture screen, a Wi-Fi code asks with dialog 475 before joining. A web address
	 * opens in PostViewActivity's web view (QR type 1), plain text, or a code LinkAction has no
	 * action for, in its QR result view (type 0); other codes go to LinkAction.
	 */
	private void openQRCode(HistoryItem item) {
		// text2 holds the raw code, text the displayed result.
		ParsedResult result = QRcodeRecognizer.getParsedResult(item.text2 != null ? item.text2 : item.text);

		// The result is kept before the dialog is shown so the dialog's action can reach it; the
		// SSID is the title and the message is empty.
		if (result.getType() == ParsedResultType.WIFI) {
			mTemporaryParsedResult = result;
			showCameraDialog(CameraDialog.WIFI_CONNECTION_DLG, ((WifiParsedResult) result).getSsid(), "");
		} else if (result.getType() == ParsedResultType.URI || result.getType() == ParsedResultType.TEXT
				|| !LinkAction.doLinkAction(this, result)) {
			Intent intent = new Intent(this, PostViewActivity.class);
			intent.putExtra("POST_MODE", 2);
			// The view is given the displayed text, not the raw code.
			intent.putExtra("QRCODE_TEXT", item.text);
			intent.putExtra("QRCODE_TYPE", result.getType() == ParsedResultType.URI ? 1 : 0);
			startActivity(intent);
		}
	}

	private void showCameraDialog(int id, String title, String message) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Dialogs are tagged with their id, so an earlier copy of the same dialog is dismissed
		// before a new one is shown; the state-loss variant also works after the state is saved.
		DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(Integer.toString(id));
		if (fragment != null) {
			fragment.dismissAllowingStateLoss();
		}

		DialogFragment dialog = CameraDialog.newInstance(id, title, message);
		// Committing the transaction after the activity has saved its state throws
		// IllegalStateException; it is caught and no dialog appears.
		try {
			dialog.show(ft, Integer.toString(id));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/* Options menu */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem selectItem = menu.findItem(R.id.menu_select_item);
		if (selectItem != null) {
			// Selecting has nothing to act on when the mode has no rows.
			selectItem.setVisible(mRowCount > 0);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar's up arrow closes the screen.
				finish();
				return true;
			case R.id.menu_select_item:
				startActionMode();
				return true;
			case R.id.menu_sortby:
				showSortByDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showSortByDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);
		builder.setTitle(R.string.sort_by);
		// The checked item is the current order, and the position picked is the new sort type.
		builder.setSingleChoiceItems(R.array.history_opt_sortby_list, mSortType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Picking the order already in use only closes the dialog.
				if (mSortType != which) {
					mSortType = which;
					refreshList();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/* Context menu: remove one row */

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// No context menu while rows are being selected, and none over a header.
		if (mActionMode != null || !(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
			return;
		}
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (mListItems.get(position) instanceof HistoryItem) {
			getMenuInflater().inflate(R.menu.history_context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.context_menu_remove
				&& item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			// The menu is inflated only over row entries, so the entry at this position is a
			// HistoryItem.
			confirmDeleteItem((HistoryItem) mListItems.get(position));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void confirmDeleteItem(final HistoryItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);
		builder.setMessage(R.string.delete_this_item_popup_msg);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is rebuilt after the delete so positions match the database again.
				deleteItem(item);
				Toast.makeText(HistoryActivity.this, getString(R.string.delete_1_item_popup_msg2, 1),
						Toast.LENGTH_SHORT).show();
				refreshList();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/* Selection action mode: remove several or all rows */

	private void startActionMode() {
		if (mActionMode == null) {
			// Starts from an empty selection and redraws so every row shows its checkbox.
			mCheckedPositions.clear();
			mActionMode = startActionMode(mActionModeCallback);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void stopActionMode() {
		if (mActionMode != null) {
			// Finishing calls onDestroyActionMode, which clears the selection and hides the
			// checkboxes.
			mActionMode.finish();
		}
	}

	private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			View customView = getLayoutInflater().inflate(R.layout.custom_view_action_mode, null);
			mActionMode_CheckBox = (CheckBox) customView.findViewById(R.id.action_mode_select_all_checkbox);
			mActionMode_Title = (TextView) customView.findViewById(R.id.action_mode_title);
			mode.setCustomView(customView);

			mode.getMenuInflater().inflate(R.menu.history_actionmode_menu, menu);
			mActionMode_DeleteMenu = menu.findItem(R.id.menu_delete_items);

			mActionMode_CheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled itself on this click, so its new state is
					// applied to every row.
					setAllChecked(mActionMode_CheckBox.isChecked());
				}
			});
			customView.findViewById(R.id.action_mode_select_all_checkbox_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on the surrounding layout does not reach the box, so the box is
					// toggled here before the state is applied.
					mActionMode_CheckBox.setChecked(!mActionMode_CheckBox.isChecked());
					setAllChecked(mActionMode_CheckBox.isChecked());
				}
			});
			// Sets the title and hides delete for the empty selection this mode starts with.
			updateSelection();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			if (mActionMode_DeleteMenu != null) {
				// invalidate in updateSelection re-runs this, so delete shows only while at least
				// one row is checked.
				mActionMode_DeleteMenu.setVisible(!mCheckedPositions.isEmpty());
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.menu_delete_items) {
				confirmDeleteSelectedItems();
				return true;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The views belong to the finished mode and are dropped with it.
			mActionMode = null;
			mActionMode_CheckBox = null;
			mActionMode_Title = null;
			mActionMode_DeleteMenu = null;
			mCheckedPositions.clear();
			mAdapter.notifyDataSetChanged();
		}
	};

	private void setAllChecked(boolean checked) {
		mCheckedPositions.clear();
		if (checked) {
			// Only row positions are added, so selecting all gives exactly mRowCount entries.
			for (int i = 0; i < mListItems.size(); i++) {
				if (mListItems.get(i) instanceof HistoryItem) {
					mCheckedPositions.add(i);
				}
			}
		}
		updateSelection();
	}

	/** Title shows the count, the select-all box is checked when every row is, delete needs one. */
	private void updateSelection() {
		int count = mCheckedPositions.size();
		if (mActionMode_Title != null) {
			// With no rows checked the title asks for a selection; otherwise it is the count, such
			// as "3".
			mActionMode_Title.setText(count == 0 ? getString(R.string.select_items) : Integer.toString(count));
		}
		if (mActionMode_CheckBox != null) {
			// For example three rows with three checked ticks the box; with no rows it is never
			// ticked.
			mActionMode_CheckBox.setChecked(count > 0 && count == mRowCount);
		}
		if (mActionMode != null) {
			mActionMode.invalidate();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void confirmDeleteSelectedItems() {
		// Fixed when the dialog is built, so the toast reports the number the user confirmed.
		final int count = mCheckedPositions.size();
		if (count == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME);
		// The singular message is used for exactly one row, the plural one with the count
		// otherwise.
		builder.setMessage(getString(count == 1 ? R.string.delete_1_item_popup_msg : R.string.delete_items_popup_msg, count));
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelectedItems();
				Toast.makeText(HistoryActivity.this,
						getString(count == 1 ? R.string.delete_1_item_popup_msg2 : R.string.delete_items_popup_msg2, count),
						Toast.LENGTH_SHORT).show();
				// The mode is finished before the rebuild, because the checked positions index the
				// old list.
				stopActionMode();
				refreshList();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Every row of the mode checked empties the mode at once; deleteAllHistoryByMode has no case for
	 * documents, so those, like a partial selection, go row by row.
	 */
	private void deleteSelectedItems() {
		// Thumbnails are removed first, while mListItems still holds the rows, then the whole mode
		// goes in one call.
		if (mCheckedPositions.size() == mRowCount && mHistoryMode != HistoryDbAdapter.HISTORY_MODE_DOC) {
			for (Object entry : mListItems) {
				if (entry instanceof HistoryItem) {
					removeHistoryThumbnail((HistoryItem) entry);
				}
			}
			if (mHistoryDB != null) {
				mHistoryDB.deleteAllHistoryByMode(mHistoryMode);
			}
			return;
		}
		// The list is not rebuilt until the deletes are done, so each checked position still names
		// the row that was checked; the set is walked in ascending order.
		for (int position : mCheckedPositions) {
			deleteItem((HistoryItem) mListItems.get(position));
		}
	}

	/** Rows are keyed by their time; the file path, or for rows without one the text, narrows it. */
	private void deleteItem(HistoryItem item) {
		if (mHistoryDB == null) {
			// Without a database nothing is deleted, the thumbnail included.
			return;
		}
		boolean deleted;
		// The argument order picks the delete overload: time and path for rows with a file, text
		// and time otherwise.
		if (item.filePath != null) {
			deleted = mHistoryDB.deleteHistory(item.time, item.filePath);
		} else {
			deleted = mHistoryDB.deleteHistory(item.text, item.time);
		}
		Log.v(TAG, "deleteItem : " + item.time + " deleted=" + deleted);
		removeHistoryThumbnail(item);
	}

	/** Text and colour-pattern rows own a thumbnail in the history thumbnail folder; exported documents are kept. */
	private void removeHistoryThumbnail(HistoryItem item) {
		// Rows without a path, such as QR code and dictionary rows, have nothing to remove.
		if (item.filePath == null || item.filePath.length() == 0) {
			return;
		}
		File file = new File(item.filePath);
		// The parent path must equal the thumbnail folder string exactly; files anywhere else are
		// left on disk.
		if (file.getParent() != null && file.getParent().equals(FileUtils.getHistoryThumbnailPath(this))
				&& file.exists() && file.delete()) {
			Log.i(TAG, "thumbnail file is removed");
		}
	}

	/* List */

	private Bitmap getThumbnail(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		// containsKey, not a null check, so a cached null is returned without decoding.
		if (mThumbnailCache.containsKey(path)) {
			return mThumbnailCache.get(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int target = (int) (56 * getResources().getDisplayMetrics().density);
		int sampleSize = 1;
		// The sample size doubles while both halved sides still reach the target. At density 2.0
		// the target is 112: a 1000 by 600 image goes to 2, then 4, and stops because 600 / 8 =
		// 75, decoding at about 250 by 150.
		while (options.outWidth / (sampleSize * 2) >= target && options.outHeight / (sampleSize * 2) >= target) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// When the file cannot be read the sizes stay negative, the sample size stays 1, and this
		// decode returns null, which is cached.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		mThumbnailCache.put(path, bitmap);
		return bitmap;
	}

	private class HistoryListAdapter extends BaseAdapter {
		/**
		 * View types must run from 0 up to getViewTypeCount() minus one for the list's view
		 * recycling.
		 */
		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_ITEM = 1;

		private final LayoutInflater mInflater;

		HistoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions stand in as ids, so an id is valid only until the next refreshList.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (mListItems.get(position) instanceof HistoryItem) ? VIEW_TYPE_ITEM : VIEW_TYPE_HEADER;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers are not clickable and give no item click.
			return getItemViewType(position) == VIEW_TYPE_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object entry = mListItems.get(position);

			if (!(entry instanceof HistoryItem)) {
				// The list recycles by view type, so a reused view here is always a header view.
				View view = convertView != null ? convertView : mInflater.inflate(R.layout.history_list_header, parent, false);
				((TextView) view.findViewById(R.id.listHeaderTitle)).setText(mDateHeaders[(Integer) entry]);
				return view;
			}

			HistoryItem item = (HistoryItem) entry;
			View view = convertView != null ? convertView : mInflater.inflate(R.layout.history_list_image_content, parent, false);
			ImageView image = (ImageView) view.findViewById(R.id.history_list_image_data);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView time = (TextView) view.findViewById(R.id.time);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

			switch (item.mode) {
				case HistoryDbAdapter.HISTORY_MODE_DOC: {
					title.setText(item.fileName);
					// The name is upper-cased before the extension check; a null name becomes
					// empty and gets the text icon.
					String name = item.fileName != null ? item.fileName.toUpperCase() : "";
					if (name.endsWith(FileExportUtils.FILE_PDF_EXTENSION)) {
						image.setImageResource(R.drawable.myfiles_list_pdf);
					} else if (name.endsWith(FileExportUtils.FILE_JPG_EXTENSION)) {
						image.setImageResource(R.drawable.myfiles_list_image);
					} else {
						image.setImageResource(R.drawable.myfiles_list_txt);
					}
					break;
				}
				case HistoryDbAdapter.HISTORY_MODE_QRCODE:
					title.setText(item.text);
					image.setImageResource(R.drawable.ocr_reader_mode_ic_code);
					break;
				case HistoryDbAdapter.HISTORY_MODE_DICTIONARY:
					title.setText(item.text);
					image.setImageResource(R.drawable.ocr_reader_mode_ic_dictionary);
					break;
				default:
					// text and colour pattern rows show their thumbnail
					title.setText(item.text);
					// Text and colour-pattern rows show their decoded thumbnail, cached by path.
					image.setImageBitmap(getThumbnail(item.filePath));
					break;
			}

			// The date and time are formatted for the device's locale.
			time.setText(DateUtils.formatDateTime(HistoryActivity.this, item.time,
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));

			// Views are recycled, so visibility and the checked state are set on every bind rather
			// than left from the previous row.
			checkBox.setVisibility(mActionMode != null ? View.VISIBLE : View.GONE);
			checkBox.setChecked(mCheckedPositions.contains(position));
			return view;
		}
	}
}
