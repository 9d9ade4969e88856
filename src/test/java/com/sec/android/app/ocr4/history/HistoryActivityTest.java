/*
 * Drives the history screen under Robolectric against a real history database. Each test writes
 * rows with the insert helper, starts HistoryActivity with a shooting mode in the OCR_MODE extra,
 * and reads back the list through shown(). Tabs, row taps, the context and option menus and the
 * selection action mode are then used through the views and Robolectric shadows, and the test
 * checks the intents, broadcasts and rows that result. The adapter statics are cleared before each
 * test and the controller kept in mController is closed after it, so no rows or screens carry
 * over.
 */
package com.sec.android.app.ocr4.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.result.WifiParsedResult;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.postview.PostColorPatternActivity;
import com.sec.android.app.ocr4.postview.PostTextActivity;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	/**
	 * One day in milliseconds, used to date rows into the groups: now - 3 * DAY falls under Last 7
	 * days and now - 30 * DAY under Older.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Controller of the activity the current test started; tearDown closes it, so a test that
	 * closes it itself must set it back to null.
	 */
	private ActivityController<HistoryActivity> mController;


	/** The store is a process-wide singleton: each test starts with its own database. */
	@Before
	public void freshHistoryStore() {
		// Both statics are cleared, so the next initializeInstance call builds a new adapter and
		// helper for this test.
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbadapter", null);
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbHelper", null);
	}

	@After
	public void tearDown() {
		// Null when the test never started the activity or already closed it.
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	/** Opens, inserts and closes, as the writers of history rows do. */
	private static void insert(int mode, String text, String text2, int int1, long time, String filePath, String fileName) {
		// Needed before getInstance on every call, because the @Before step clears the singleton;
		// the second argument of insertHistory is 0 for every row these tests write.
		HistoryDbAdapter.initializeInstance(RuntimeEnvironment.getApplication());
		HistoryDbAdapter db = HistoryDbAdapter.getInstance();
		db.open();
		db.insertHistory(mode, 0, text, text2, int1, time, filePath, fileName);
		db.close();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the list is built when this
	 * returns. The mode picks the first filter: in these tests 1 lists text rows, 2 QR rows, 4
	 * dictionary rows, 0 the document rows, and -1 rows of three different modes.
	 */
	private HistoryActivity start(int shootingMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class);
		intent.putExtra("OCR_MODE", shootingMode);
		mController = Robolectric.buildActivity(HistoryActivity.class, intent);
		mController.setup();
		return mController.get();
	}

	private static ListView list(HistoryActivity activity) {
		return (ListView) activity.findViewById(R.id.list_view);
	}

	/** Row titles, and date headers as "[header]", in list order. */
	private static List<String> shown(HistoryActivity activity) {
		ListView listView = list(activity);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Each position is inflated afresh with a null convert view; rows have a title view
			// and date headers don't, which is how the two are told apart below.
			View view = listView.getAdapter().getView(i, null, listView);
			TextView title = (TextView) view.findViewById(R.id.title);
			if (title != null) {
				texts.add(title.getText().toString());
			} else {
				texts.add("[" + ((TextView) view.findViewById(R.id.listHeaderTitle)).getText() + "]");
			}
		}
		return texts;
	}

	/**
	 * The adapter position counts header entries too; the test fails when the title isn't listed.
	 */
	private static int positionOf(HistoryActivity activity, String title) {
		int position = shown(activity).indexOf(title);
		assertTrue(title + " not listed", position >= 0);
		return position;
	}

	private static void tapTab(HistoryActivity activity, int historyMode) {
		// Relies on the tabs being the children of the scroll view's only child in history-mode
		// order, so the mode constant serves as the child index.
		HorizontalScrollView scroll = (HorizontalScrollView) activity.findViewById(R.id.horizontalScroll);
		((ViewGroup) scroll.getChildAt(0)).getChildAt(historyMode).performClick();
	}

	private static Intent open(HistoryActivity activity, String title) {
		// Returns the activity the click started, or null when it started none, as with a
		// dictionary row, which sends a broadcast.
		shadowOf(list(activity)).performItemClick(positionOf(activity, title));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so whatever the click posted to the main thread has run before the caller checks
		// the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String thumbnail(String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(FileUtils.getHistoryThumbnailPath(app));
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// A 40 by 30 JPEG, so a test can check the file goes away with its row.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void textAndQrRowsAreListedFilteredOpenedAndDeleted() throws Exception {
		long now = System.currentTimeMillis();
		String thumb = thumbnail("text_thumb.jpg");
		// PostTextActivity.addAllRecognisedToHistory and QRcodeRecognizer.insertHistory
		insert(HistoryDbAdapter.HISTORY_MODE_TEXT, "Recognised text", null, 0, now - 1000, thumb, "text_thumb.jpg");
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "hello qr", "hello qr", 0, now, "", "");

		// from the text shooting mode the list opens on text rows
		HistoryActivity activity = start(1);
		assertEquals(Arrays.asList("[Today]", "Recognised text"), shown(activity));

		tapTab(activity, HistoryDbAdapter.HISTORY_MODE_ALL);
		// The QR row, stored 1000 ms later, comes first: both rows sit under one Today header,
		// newest first.
		assertEquals(Arrays.asList("[Today]", "hello qr", "Recognised text"), shown(activity));

		tapTab(activity, HistoryDbAdapter.HISTORY_MODE_QRCODE);
		assertEquals(Arrays.asList("[Today]", "hello qr"), shown(activity));

		Intent qr = open(activity, "hello qr");
		assertEquals(PostViewActivity.class.getName(), qr.getComponent().getClassName());
		// A QR row opens PostViewActivity with the stored text in QRCODE_TEXT; a plain-text code
		// carries POST_MODE 2 and QRCODE_TYPE 0.
		assertEquals(2, qr.getIntExtra("POST_MODE", -1));
		assertEquals("hello qr", qr.getStringExtra("QRCODE_TEXT"));
		assertEquals(0, qr.getIntExtra("QRCODE_TYPE", -1));

		// Back to All first, since the QR filter hides the text row.
		tapTab(activity, HistoryDbAdapter.HISTORY_MODE_ALL);
		Intent text = open(activity, "Recognised text");
		assertEquals(PostTextActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(7, text.getIntExtra("OCR_GETTEXT_MODE", -1));
		assertEquals("Recognised text", text.getStringExtra("OCR_GETTEXT_RECOGNIZED_TEXT"));
		assertEquals(thumb, text.getStringExtra("OCR_GETTEXT_THUMB_IMAGEPATH"));
		// The row's own time, now - 1000, goes along as OCR_GETTEXT_IDBYTIME.
		assertEquals(now - 1000, text.getLongExtra("OCR_GETTEXT_IDBYTIME", -1));

		// remove the text row from its context menu
		final int position = positionOf(activity, "Recognised text");
		// A plain RoboMenuItem has no menu info, so getMenuInfo is overridden to give the activity
		// the text row's adapter position, used as both position and id, with no target view.
		RoboMenuItem remove = new RoboMenuItem(R.id.context_menu_remove) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
		// True means the activity handled the item; the row goes only after the confirmation's
		// positive button.
		assertTrue(activity.onContextItemSelected(remove));
		confirm();

		assertEquals(Arrays.asList("[Today]", "hello qr"), shown(activity));
		// Removing the row also removed its thumbnail file.
		assertFalse(new File(thumb).exists());
	}

	@Test
	public void shootingModeChoosesTheFirstFilter() {
		long now = System.currentTimeMillis();
		insert(HistoryDbAdapter.HISTORY_MODE_DICTIONARY, "apple", "apple", 3, now, "", "");
		// The QR row is the newer one, yet shooting mode 4 opens on dictionary rows, so only apple
		// is listed.
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "hello qr", "hello qr", 0, now + 1, "", "");

		HistoryActivity activity = start(4);
		assertEquals(Arrays.asList("[Today]", "apple"), shown(activity));
	}

	@Test
	public void sortByOldestReversesTheRowsAndTheirDateHeaders() {
		long now = System.currentTimeMillis();
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "old", "old", 0, now - 30 * DAY, "", "");
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "week", "week", 0, now - 3 * DAY, "", "");
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "new", "new", 0, now, "", "");

		HistoryActivity activity = start(2);
		// Default order is newest first, with one header per group.
		assertEquals(Arrays.asList("[Today]", "new", "[Last 7 days]", "week", "[Older]", "old"), shown(activity));

		shadowOf(activity).clickMenuItem(R.id.menu_sortby);
		// Item 1 of the sort dialog lists oldest first; headers move with their rows, so the
		// groups come in reverse order too.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("[Older]", "old", "[Last 7 days]", "week", "[Today]", "new"), shown(activity));
	}

	@Test
	public void selectionModeDeletesTheCheckedRows() {
		long now = System.currentTimeMillis();
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "one", "one", 0, now - 2, "", "");
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "two", "two", 0, now - 1, "", "");
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "three", "three", 0, now, "", "");

		HistoryActivity activity = start(2);
		shadowOf(activity).clickMenuItem(R.id.menu_select_item);
		// In selection mode these taps check rows; positions come from shown(), header included.
		shadowOf(list(activity)).performItemClick(positionOf(activity, "one"));
		shadowOf(list(activity)).performItemClick(positionOf(activity, "three"));
		// in the selection mode a tap checks the row instead of opening it
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The private mActionMode field is read because its menu holds the delete item.
		ActionMode mode = ReflectionHelpers.getField(activity, "mActionMode");
		mode.getMenu().performIdentifierAction(R.id.menu_delete_items, 0);
		confirm();

		// Only the unchecked middle row is left.
		assertEquals(Arrays.asList("[Today]", "two"), shown(activity));
	}

	@Test
	public void selectAllDeletesEveryRowOfTheModeOnly() {
		long now = System.currentTimeMillis();
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "code", "code", 0, now - 2, "", "");
		insert(HistoryDbAdapter.HISTORY_MODE_DOC, "", null, 0, now - 1, "/sdcard/a.pdf", "a.pdf");
		insert(HistoryDbAdapter.HISTORY_MODE_DOC, "", null, 0, now, "/sdcard/b.txt", "b.txt");

		// documents are deleted row by row, others with deleteAllHistoryByMode
		for (int shootingMode : new int[] {0, 2}) {
			// The counts include the Today header: 3 is the header plus the two document rows for
			// mode 0, and 2 is the header plus the one code for mode 2.
			HistoryActivity activity = start(shootingMode);
			assertEquals(shootingMode == 0 ? 3 : 2, list(activity).getAdapter().getCount());
			shadowOf(activity).clickMenuItem(R.id.menu_select_item);
			// The select-all checkbox is in the action mode's view, so it is found through the
			// decor view rather than the content.
			activity.getWindow().getDecorView().findViewById(R.id.action_mode_select_all_checkbox_layout).performClick();
			ActionMode mode = ReflectionHelpers.getField(activity, "mActionMode");
			mode.getMenu().performIdentifierAction(R.id.menu_delete_items, 0);
			confirm();
			assertEquals(0, list(activity).getAdapter().getCount());
			// Closed here and cleared so tearDown doesn't close it again; the next round starts a
			// new activity.
			mController.pause().stop().destroy();
			mController = null;
		}

		// A separate read of the database shows that both deletion paths together left no row of
		// any mode.
		HistoryDbAdapter.initializeInstance(RuntimeEnvironment.getApplication());
		HistoryDbAdapter db = HistoryDbAdapter.getInstance();
		db.open();
		assertEquals(0, db.fetchHistoryByMode(HistoryDbAdapter.HISTORY_MODE_ALL).getCount());
		db.close();
	}

	@Test
	public void wifiCodeAsksWithTheWifiDialogAndKeepsTheResult() {
		// The title is the network name, while text2 holds the whole code in the WIFI: form, which
		// is what a WifiParsedResult comes from.
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "HomeNet", "WIFI:S:HomeNet;T:WPA;P:secret;;", 0, System.currentTimeMillis(), "", "");

		HistoryActivity activity = start(2);
		shadowOf(list(activity)).performItemClick(positionOf(activity, "HomeNet"));
		// The dialog comes from posted work, so the looper is idled before looking for its
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();

		// The fragment is found by its tag as it stands, and the parsed result stays on the
		// activity after the tap.
		assertNotNull(activity.getFragmentManager().findFragmentByTag("475"));
		assertEquals("HomeNet", ((WifiParsedResult) activity.getTemporaryParsedResult()).getSsid());
	}

	@Test
	public void webAddressCodeOpensTheWebView() {
		insert(HistoryDbAdapter.HISTORY_MODE_QRCODE, "https://example.org/ocr", "https://example.org/ocr", 0, System.currentTimeMillis(), "", "");

		// A web address opens the same PostViewActivity, with QRCODE_TYPE 1 where the plain-text
		// code had 0.
		Intent web = open(start(2), "https://example.org/ocr");
		assertEquals(PostViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://example.org/ocr", web.getStringExtra("QRCODE_TEXT"));
		assertEquals(1, web.getIntExtra("QRCODE_TYPE", -1));
	}

	@Test
	public void colourDocumentAndDictionaryRowsOpenTheirScreens() {
		long now = System.currentTimeMillis();
		// ColorPatternRecogManager, PostViewActivity.addToHistory, DictionaryUtils.insertHistory
		insert(HistoryDbAdapter.HISTORY_MODE_COLOR_PATTERN, "Check\nRed, Blue", "Check^Red^Blue", 0, now - 2, null, null);
		insert(HistoryDbAdapter.HISTORY_MODE_DOC, "", null, 0, now - 1, "/sdcard/Optical Reader Export/scan.pdf", "scan.pdf");
		insert(HistoryDbAdapter.HISTORY_MODE_DICTIONARY, "apple", "apple", 3, now, "", "");

		// The colour row's text2 joins pattern and colours with ^: "Check^Red^Blue" gives the
		// pattern Check and the colours Red and Blue, while the title is the text column with its
		// newline.
		HistoryActivity activity = start(-1);

		Intent colour = open(activity, "Check\nRed, Blue");
		assertEquals(PostColorPatternActivity.class.getName(), colour.getComponent().getClassName());
		assertEquals("Check", colour.getStringExtra("DETECTED_PATTERN_RESULT"));
		assertArrayEquals(new String[] {"Red", "Blue"}, colour.getStringArrayExtra("DETECTED_COLOR_RESULT"));
		assertEquals(PostColorPatternActivity.ACTIVITY_MODE_HISTORY, colour.getIntExtra("LAUNCH_MODE", -1));

		Intent doc = open(activity, "scan.pdf");
		// A document opens in an outside viewer: ACTION_VIEW, the MIME type matching the .pdf
		// name, and a data URI ending in the file name.
		assertEquals(Intent.ACTION_VIEW, doc.getAction());
		assertEquals("application/pdf", doc.getType());
		assertTrue(doc.getData().getPath().endsWith("scan.pdf"));

		// A dictionary row starts no activity but sends a broadcast; the latest one carries the
		// word and the row's int1, 3, as dbtype.
		shadowOf(list(activity)).performItemClick(positionOf(activity, "apple"));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent dictionary = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.sec.android.app.dictionary.SEARCH", dictionary.getAction());
		assertEquals("apple", dictionary.getStringExtra("keyword"));
		assertEquals(3, dictionary.getIntExtra("dbtype", -1));
	}
}
