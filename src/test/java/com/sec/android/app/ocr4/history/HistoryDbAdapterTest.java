/*
 * Checks HistoryDbAdapter directly under Robolectric. openAdapter sets up and opens the singleton
 * and keeps it in mAdapter so tearDown can close it, after the @Before step has cleared the
 * statics so each test has an empty store.
 */
package com.sec.android.app.ocr4.history;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HistoryDbAdapterTest
{
	private HistoryDbAdapter mAdapter;

	private HistoryDbAdapter openAdapter()
	{
		HistoryDbAdapter.initializeInstance(RuntimeEnvironment.getApplication());
		mAdapter = HistoryDbAdapter.getInstance();
		mAdapter.open();
		return mAdapter;
	}


	/** The store is a process-wide singleton: each test starts with its own database. */
	@Before
	public void freshHistoryStore()
	{
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbadapter", null);
		ReflectionHelpers.setStaticField(HistoryDbAdapter.class, "mDbHelper", null);
	}

	@After
	public void tearDown()
	{
		// Null only if a test ended before openAdapter ran.
		if (mAdapter != null)
			mAdapter.close();
	}

	@Test
	public void queryByModeReturnsOnlyThatModesRows()
	{
		HistoryDbAdapter db = openAdapter();
		long now = System.currentTimeMillis();
		db.insertHistory(HistoryDbAdapter.HISTORY_MODE_TEXT, 0, "recognised text", null, 0, now, null, null);
		// Times differ by 1 ms; a time of 0 would be refused, as the last test shows.
		db.insertHistory(HistoryDbAdapter.HISTORY_MODE_QRCODE, 0, "http://example.org", null, 0, now + 1, null, null);

		// The TEXT filter gives one row, while HISTORY_MODE_ALL gives both.
		Cursor text = db.fetchHistoryByMode(HistoryDbAdapter.HISTORY_MODE_TEXT);
		assertEquals(1, text.getCount());
		text.moveToFirst();
		assertEquals("recognised text", text.getString(text.getColumnIndexOrThrow(HistoryDbAdapter.KEY_TEXT)));
		text.close();

		Cursor all = db.fetchHistoryByMode(HistoryDbAdapter.HISTORY_MODE_ALL);
		assertEquals(2, all.getCount());
		all.close();
	}

	@Test
	public void insertWithoutTextOrTimeFails()
	{
		HistoryDbAdapter db = openAdapter();
		// Null text fails with a non-zero time, and time 0 fails with text present, so either one
		// is enough to refuse the row.
		assertEquals(HistoryDbAdapter.INSERT_FAIL, db.insertHistory(HistoryDbAdapter.HISTORY_MODE_TEXT, 0, null, null, 0, 1L, null, null));
		assertEquals(HistoryDbAdapter.INSERT_FAIL, db.insertHistory(HistoryDbAdapter.HISTORY_MODE_TEXT, 0, "x", null, 0, 0L, null, null));
	}
}
