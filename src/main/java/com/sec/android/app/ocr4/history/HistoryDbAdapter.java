/*
 * Stores scan history records in a single SQLite table and serves them back as cursors filtered by
 * mode, type range, whether an image path is present, and a text or file-name search. One
 * process-wide instance is created by initializeInstance and fetched with getInstance. open and
 * close are reference counted. The first open obtains the writable database, and the close that
 * brings the count to zero closes the helper and drops the instance, so initializeInstance must
 * run again before the next getInstance. Inserts and updates run under the shared lock in a
 * transaction; query results are ordered by time according to the current sort type.
 */
package com.sec.android.app.ocr4.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sec.android.app.ocr4.Feature;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database adapter class
 */
public class HistoryDbAdapter
{
	private static final String TAG = "HistoryDbAdapter";
	private static final boolean DEBUG = false;

	/**
	 * Shared monitor for singleton creation, the open/close counter, and the insert and update
	 * paths.
	 */
	private static Object mLock = new Object();
	/**
	 * Becomes null again when the last close runs, which is why getInstance can throw after a full
	 * close.
	 */
	private static volatile HistoryDbAdapter mDbadapter = null;
	private static volatile DatabaseHelper mDbHelper = null;
	/**
	 * Null until the first open and reset to null by the final close; the data methods test it and
	 * return a failure value or a null cursor instead of touching the database.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Only SORT_TYPE_ASC selects oldest-first ordering; 0 or any other value falls through to
	 * ORDERBY_DEST in every fetch that honours it.
	 */
	private int mSortType = 0;
	private static final int SORT_TYPE_DESC = 0;
	private static final int SORT_TYPE_ASC = 1;

	public static final String DATABASE_NAME = "hybrid_ocr";
	public static final String DATABASE_TABLE = "history";
	/**
	 * Any difference from the version stored on disk triggers onUpgrade or onDowngrade, and both
	 * of those normally drop the table with all its rows.
	 */
	private static final int DATABASE_VERSION = 10;

	// columns of the "history" table
	public static final String KEY_ROWID = "_id";
	/**
	 * Epoch milliseconds of the scan; several delete and update methods use it as the row key
	 * instead of _id.
	 */
	public static final String KEY_TIME = "time";
	public static final String KEY_MODE = "mode";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TEXT = "text";
	public static final String KEY_TEXT2 = "text2";      // for dictionary
	public static final String KEY_TEXT3 = "text3";
	/**
	 * insertHistory writes its text2Type argument into this column, and the duplicate checks match
	 * on it.
	 */
	public static final String KEY_INT1 = "int1";        // for dictionary
	public static final String KEY_INT2 = "int2";
	public static final String KEY_INT3 = "int3";
	/**
	 * Calendar date packed as year*10000 + month*100 + day by getDay.
	 */
	public static final String KEY_DAY = "day";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_FILENAME = "filename";

	public static final String KEY_COUNT = "count";

	/**
	 * Matches the separator passed to group_concat in fetchHistoryGroupByFilePath, so callers can
	 * split the merged text columns with it.
	 */
	public static final String SEPARATOR = "||";

	/**
	 * Returned by the update methods when no update ran at all, which keeps it distinct from a
	 * valid count of 0 rows.
	 */
	public static final int UPDATE_FAIL = -2;
	/**
	 * Same value SQLiteDatabase.insert returns on failure, so insertHistory's callers can treat
	 * both cases alike.
	 */
	public static final int INSERT_FAIL = -1;

	/**
	 * Range selectors for the private query builders: ALL adds no type clause, BETWEEN matches
	 * type_min..type_max inclusive, and ONLY matches type_min alone.
	 */
	private static final int HISTORY_RANGE_TYPE_ALL = 0;
	private static final int HISTORY_RANGE_TYPE_BETWEEN = 1;
	private static final int HISTORY_RANGE_TYPE_ONLY = 2;

	/**
	 * In the fetch methods, ALL adds no mode clause; in deleteAllHistoryByMode it wipes the whole
	 * table.
	 */
	public static final int HISTORY_MODE_ALL = 0;
	public static final int HISTORY_MODE_DOC = 1;
	public static final int HISTORY_MODE_TEXT = 2;
	public static final int HISTORY_MODE_COLOR_PATTERN = 3;
	public static final int HISTORY_MODE_QRCODE = 4;
	public static final int HISTORY_MODE_DICTIONARY = 5;

	public static final int DAY_TYPE_TODAY = 0;// TODAY
	public static final int DAY_TYPE_YESTERDAY = 1;// YESTERDAY
	public static final int DAY_TYPE_LAST7DAYS = 2;// LAST 7 DAYS

	/**
	 * Number of open calls not yet matched by close; each caller must pair them so the count
	 * returns to zero exactly once.
	 */
	private final AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Newest first; rows sharing a timestamp are ordered by file path so grouped results stay
	 * stable.
	 */
	private static final String ORDERBY_DEST = KEY_TIME + " DESC, " + KEY_FILEPATH + " ASC";
	private static final String ORDERBY_ASC = KEY_TIME + " ASC, " + KEY_FILEPATH + " ASC";

	private static final int NUM_OF_DAY_TYPE_MAX = 3;

	// Database creation sql statement

	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + " ("
					+ KEY_ROWID + " integer primary key, "
					+ KEY_TIME + " long not null default (0), "
					+ KEY_MODE + " integer not null default (0), "
					+ KEY_TYPE + " integer not null default (0), "
					+ KEY_TEXT + " text, "
					+ KEY_TEXT2 + " text, "
					+ KEY_TEXT3 + " text, "
					+ KEY_INT1 + " integer, "
					+ KEY_INT2 + " integer, "
					+ KEY_INT3 + " integer, "
					+ KEY_DAY + " integer not null default (0), "
					+ KEY_FILEPATH + " text, "
					+ KEY_FILENAME + " text"
					+ ")";

	/**
	 * Database helper class
	 */

	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Binds the helper to the fixed database name and version; nothing is opened until
		 * getWritableDatabase is called from open.
		 */
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file has no schema yet, creating the history table from
		 * DATABASE_CREATE.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.w(TAG, "[history] DatabaseHelper : onCreate()");
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "[history] Downgrading database from version " + oldVersion + " to " + newVersion + ".");
			// Every real downgrade discards the table and its rows instead of attempting a
			// migration.
			if (oldVersion != newVersion)
				onRecreateDB(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "[history] Upgrading database from version " + oldVersion + " to " + newVersion + ".");
			if (oldVersion == newVersion)
				return;

			// version 8 only adds the filename column, any other version recreates the DB
			if (newVersion == 8)
			{
				// This path only adds the filename column, which works solely on a schema that
				// lacks it. Because DATABASE_VERSION is 10, this branch is taken only if that
				// constant is 8; any other target version goes to onRecreateDB and loses the
				// stored history.
				onUpdateDB(db);
			}
			else
			{
				onRecreateDB(db);
			}
		}

		// remove and recreate all the tables
		private void onRecreateDB(SQLiteDatabase db)
		{
			// If DROP or CREATE throws, the error is logged and setTransactionSuccessful is
			// skipped, so endTransaction rolls back both statements together.
			Log.w(TAG, "[history] remove and recreate DB");
			db.beginTransaction();
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				db.execSQL(DATABASE_CREATE);
				db.setTransactionSuccessful();
			}
			catch (SQLException interruptedException)
			{
				Log.e(TAG, "[history] onRecreateDB : failed (errorCode : " + interruptedException + ")");
			}
			finally
			{
				db.endTransaction();
			}
		}
		// update all the tables
		private void onUpdateDB(SQLiteDatabase db)
		{
			// An ALTER failure, such as the column already existing, is logged and rolled back
			// rather than thrown to the caller.
			Log.w(TAG, "[history] update DB");
			db.beginTransaction();
			try
			{
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_FILENAME + " text");
				db.setTransactionSuccessful();
			}
			catch (SQLException interruptedException)
			{
				Log.e(TAG, "[history] onRecreateDB : failed (errorCode : " + interruptedException + ")");
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Create the history DB adapter singleton and its database helper
	 *
	 * @param context the Context
	 */
	public static void initializeInstance(Context context)
	{
		// The context is used only by the call that actually creates the instance; repeated calls
		// while an instance exists do nothing.
		Log.d(TAG, "initializeInstance()");

		synchronized (mLock)
		{
			// After the final close has nulled the instance, this check lets a later call build a
			// fresh adapter and helper with a new open counter.
			if (mDbadapter == null)
			{
				mDbadapter = new HistoryDbAdapter();
				mDbHelper = new DatabaseHelper(context);

				Log.d(TAG, "initializeInstance() suceed");
			}
		}
	}

	/**
	 * Throws IllegalStateException both before the first initializeInstance and after the final
	 * close; it never creates an instance itself.
	 */
	public static HistoryDbAdapter getInstance()
	{
		Log.d(TAG, "getInstance()");

		synchronized (mLock)
		{
			if (mDbadapter == null)
			{
				IllegalStateException e = new IllegalStateException(HistoryDbAdapter.class.getSimpleName()
						+ " is not initialized, call initializeInstance(..) method first.");
				throw e;
			}
			return mDbadapter;
		}
	}

	/**
	 * Open the history database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @return the database helper (opening is reference counted)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public DatabaseHelper open() throws SQLException
	{
		// Logged outside the lock, so under concurrent opens the printed value can be stale.
		Log.d(TAG, "open() mOpenCounter++ : " + mOpenCounter.get());

		synchronized (mLock)
		{
			// Only the caller that moves the count from 0 to 1 gets the writable database, which
			// may create or upgrade the schema at that moment. Later callers share the same mDb.
			if (mOpenCounter.incrementAndGet() == 1)
			{
				// Opening new database
				if (mDbHelper != null)
				{
					mDb = mDbHelper.getWritableDatabase();

					Log.d(TAG, "open() succeed");
				}
			}

			Log.d(TAG, "open() mOpenCounter-- : " + mOpenCounter.get());

			// Returns the shared helper, which becomes null once the last close has run.
			return mDbHelper;
		}
	}

	public void close()
	{
		Log.d(TAG, "close() mOpenCounter++ : " + mOpenCounter.get());

		synchronized (mLock)
		{
			// The close that reaches zero closes the helper and clears mDb, the helper and the
			// singleton, so any adapter reference callers still hold can no longer reach the
			// database.
			if (mOpenCounter.decrementAndGet() == 0)
			{
				// Closing database
				if (mDbHelper != null)
				{
					mDbHelper.close();
				}

				mDb = null;
				mDbHelper = null;
				mDbadapter = null;

				Log.d(TAG, "close() succeed");
			}

			Log.d(TAG, "close() mOpenCounter-- : " + mOpenCounter.get());
		}
	}

	public void setSortType(int type)
	{
		// Read by each fetch when it builds its ORDER BY, so a change affects only queries issued
		// afterwards.
		mSortType = type;
	}

	/**
	 * Insert a history item into the database
	 */
	public long insertHistory(int mode, int type, String text, String text2, int text2Type, long time, String filePath, String fileName)
	{
		// Returns -1 without touching the database when time is not positive, no database is open,
		// or text is null.
		long result = -1;
		if (time <= 0 || mDb == null || text == null)
			return result;

		// The packed day is derived from the same timestamp as the time column, so both always
		// describe the same moment.
		int day = getDay(time);
		boolean isDuplicatedItem = false;
		long ret = INSERT_FAIL;

		// Only dictionary entries are deduplicated. A matching row is deleted and then inserted
		// again with the new time, which moves it to the top of the newest-first order. Other
		// modes always insert.
		if (mode == HISTORY_MODE_DICTIONARY) //dicitonary
		{
			isDuplicatedItem = isDuplicateHistory(mode, type, text, text2, text2Type, filePath, fileName);

			if (isDuplicatedItem == true)
			{
				// when duplicated history item inserting
				// delete duplicated item
				boolean ret_delete = deleteHistory(mode, type, text, text2, text2Type, filePath, fileName);
				// If the delete removes nothing, the item stays marked as a duplicate, the insert
				// is skipped, and INSERT_FAIL is returned.
				if (ret_delete == true)
				{
					isDuplicatedItem = false; //no elements  in db. insert.
				}
			}
		}

		if (isDuplicatedItem == false)
		{
			ret = insertHistoryData(mode, type, text, text2, text2Type, time, filePath, day, fileName);
		}

		// On success this is the new row id from SQLiteDatabase.insert.
		return ret;
	}

	private long insertHistoryData(int mode, int type, String text, String text2, int text2Type, long time, String filePath, int day, String fileName)
	{
		long ret = -1;

		synchronized (mLock)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_TIME, time);
			initialValues.put(KEY_MODE, mode);
			initialValues.put(KEY_TYPE, type);
			initialValues.put(KEY_TEXT, text);
			// When text2 is null the key is never put, so the column keeps its NULL default.
			if (text2 != null)
				initialValues.put(KEY_TEXT2, text2);
			initialValues.put(KEY_INT1, text2Type);
			initialValues.put(KEY_DAY, day);
			initialValues.put(KEY_FILEPATH, filePath);
			initialValues.put(KEY_FILENAME, fileName);

			if (mDb != null)
			{
				mDb.beginTransaction();

				try
				{
					// SQLiteDatabase.insert reports most errors by returning -1 instead of
					// throwing, so ret can be -1 even though the transaction is still marked
					// successful.
					ret = mDb.insert(DATABASE_TABLE, null, initialValues);
					mDb.setTransactionSuccessful();
				}
				catch (SQLException ex)
				{
					Log.v(TAG, "[history] insert failed (errorCode : " + ex + ", insert_ret : " + ret + ")");
				}
				finally
				{
					mDb.endTransaction();
				}
			}
		}

		return ret;
	}

	/**
	 * A criterion is added only when its argument is non-empty (strings) or not -1 (ints); mode is
	 * always included. For example, mode 5, type -1, text "apple", text2 null, text2Type 2 and no
	 * file gives mode=5 AND text='apple' AND int1=2. String values are inlined through
	 * sqlEscapeString.
	 */
	private boolean isDuplicateHistory(int mode, int type, String text, String text2, int text2Type, String filePath, String fileName)
	{
		boolean isDuplicatedItem = false;
		StringBuilder where = new StringBuilder();

		where.append(KEY_MODE + "=" + (mode));

		if (type != -1)
			where.append(" AND " + KEY_TYPE + "=" + (type));

		if (text != null && text.length() > 0)
			where.append(" AND " + KEY_TEXT + "=" + DatabaseUtils.sqlEscapeString(text));

		if (text2 != null && text2.length() > 0)
			where.append(" AND " + KEY_TEXT2 + "=" + DatabaseUtils.sqlEscapeString(text2));

		if (text2Type != -1)
			where.append(" AND " + KEY_INT1 + "=" + text2Type);

		if (filePath != null && filePath.length() > 0)
			where.append(" AND " + KEY_FILEPATH + "=" + DatabaseUtils.sqlEscapeString(filePath));

		if (fileName != null && fileName.length() > 0)
			where.append(" AND " + KEY_FILENAME + "=" + DatabaseUtils.sqlEscapeString(fileName));

		// Assumes mDb is open; insertHistory, its only caller here, has already checked that.
		Cursor cursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
			isDuplicatedItem = true;
		cursor.close();

		return isDuplicatedItem;
	}

	/**
	 * Resets time and day on every row matching the same optional criteria as isDuplicateHistory,
	 * but with bound ? arguments instead of inlined literals. The result is the number of rows
	 * changed, or UPDATE_FAIL if the update did not run.
	 */
	private long updateDateHistory(int mode, int type, String text, String text2, int text2Type, long time, String filePath, int day, String fileName)
	{
		long count = UPDATE_FAIL;
		synchronized (mLock)
		{

			ContentValues updateValues = new ContentValues();
			updateValues.put(KEY_TIME, time);
			updateValues.put(KEY_DAY, day);

			if (mDb != null)
			{
				mDb.beginTransaction();

				try
				{
					ArrayList<String> whereList = new ArrayList<>();

					String where = KEY_MODE + "=?";

					whereList.add(Integer.toString(mode));

					if (type != -1)
					{
						where += " AND " + KEY_TYPE + "=?";
						whereList.add(Integer.toString(type));
					}

					if (text != null && text.length() > 0)
					{
						where += " AND " + KEY_TEXT + "=?";
						whereList.add(text);
					}

					if (text2 != null && text2.length() > 0)
					{
						where += " AND " + KEY_TEXT2 + "=?";
						whereList.add(text2);
					}

					if (text2Type != -1)
					{
						where += " AND " + KEY_INT1 + "=?";
						whereList.add(Integer.toString(text2Type));
					}

					if (filePath != null && filePath.length() > 0)
					{
						where += " AND " + KEY_FILEPATH + "=?";
						whereList.add(filePath);
					}

					if (fileName != null && fileName.length() > 0)
					{
						where += " AND " + KEY_FILENAME + "=?";
						whereList.add(fileName);
					}

					// mode is always added, so this list has at least one entry and the update
					// always runs once the transaction starts.
					if (whereList.size() > 0)
					{
						String[] whereArgs = new String[whereList.size()];

						for (int i = 0; i < whereList.size(); i++)
							whereArgs[i] = whereList.get(i);

						count = mDb.update(DATABASE_TABLE, updateValues, where, whereArgs);
						mDb.setTransactionSuccessful();
					}

					whereList.clear();
				}
				catch (SQLException interruptedException)
				{
					Log.v(TAG, "[history] update failed (errorCode(1) : " + interruptedException + ", ret : " + count + ")");
				}
				catch (IllegalArgumentException e)
				{
					Log.v(TAG, "[history] update failed (errorCode(2) : " + e + ", ret : " + count + ")");
				}
				finally
				{
					mDb.endTransaction();
				}
			}
		}

		// A result of 0 (no row matched) is logged as a failure just like UPDATE_FAIL.
		if (count <= 0)
			Log.e(TAG, "[history] update failed (errorCode : , ret : " + count + ")");
		else
			Log.v(TAG, "[history] update (count : " + count + ")");
		return count;
	}

	/**
	 * Replaces the text of every row whose time equals the given timestamp, so time acts as the
	 * row key here. A null text clears the column.
	 */
	public long updateHistoryText(String text, long time)
	{
		long count = UPDATE_FAIL;

		if (time <= 0)
		{
			Log.e(TAG, "[history] update failed : invalid param : time:" + time);
		}
		else
		{
			synchronized (mLock)
			{
				ContentValues updateValues = new ContentValues();
				updateValues.put(KEY_TEXT, text);

				if (mDb != null)
				{
					mDb.beginTransaction();

					try
					{
						String where = KEY_TIME + "=?";
						String[] whereArgs = new String[1];

						whereArgs[0] = Long.toString(time);

						count = mDb.update(DATABASE_TABLE, updateValues, where, whereArgs);
						mDb.setTransactionSuccessful();
					}
					catch (SQLException interruptedException)
					{
						Log.v(TAG, "[history] update failed (errorCode : " + interruptedException + ", ret : " + count + ")");
					}
					catch (IllegalArgumentException e)
					{
						Log.v(TAG, "[history] update failed (errorCode : " + e + ", ret : " + count + ")");
					}
					finally
					{
						mDb.endTransaction();
					}
				}
			}

			if (count <= 0)
				Log.e(TAG, "[history] update failed (errorCode : , ret : " + count + ")");
			else
				Log.v(TAG, "[history] update (count : " + count + ")");
		}

		return count;
	}

	/**
	 * Returns true only when at least one row was removed, so an already empty table or mode also
	 * yields false.
	 */
	public boolean deleteAllHistoryByMode(int mode)
	{
		boolean mDeleted = false;

		if (mDb == null)
		{
			mDeleted = false;
		}
		else
		{
			StringBuilder where = new StringBuilder();
			where.append(KEY_MODE + "=" + mode);


			// ALL passes a null where clause, which deletes every row. TEXT, COLOR_PATTERN, QRCODE
			// and DICTIONARY delete by mode. Any other value, HISTORY_MODE_DOC included, deletes
			// nothing and logs the mode as invalid.
			if (mode == HISTORY_MODE_ALL)
			{
				int rows = mDb.delete(DATABASE_TABLE, null, null);
				if (rows > 0)
					mDeleted = true;
			}
			else if (mode == HISTORY_MODE_TEXT)
			{
				int rows = mDb.delete(DATABASE_TABLE, where.toString(), null);
				if (rows > 0)
					mDeleted = true;
			}
			else if (mode == HISTORY_MODE_COLOR_PATTERN)
			{
				int rows = mDb.delete(DATABASE_TABLE, where.toString(), null);
				if (rows > 0)
					mDeleted = true;
			}
			else if (mode == HISTORY_MODE_QRCODE)
			{
				int rows = mDb.delete(DATABASE_TABLE, where.toString(), null);

				if (rows > 0)
					mDeleted = true;
			}
			else if (mode == HISTORY_MODE_DICTIONARY)
			{
				int rows = mDb.delete(DATABASE_TABLE, where.toString(), null);

				if (rows > 0)
					mDeleted = true;
			}
			else
			{
				mDeleted = false;
				Log.e(TAG, "[history] delete history : invalid mode : " + mode);
			}
		}

		return mDeleted;
	}

	/**
	 * The rowId argument is compared with the time column, not _id, so every row with that
	 * timestamp is removed.
	 */
	public boolean deleteHistory(long rowId)
	{
		boolean mDeleted = false;

		if (mDb != null)
		{
			String where = KEY_TIME + "=" + rowId;
			int rows = mDb.delete(DATABASE_TABLE, where + "", null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	/**
	 * Removes only image-less rows (file path NULL) whose text and time both match; the text is
	 * inlined through sqlEscapeString.
	 */
	public boolean deleteHistory(String value, long rowId)
	{
		boolean mDeleted = false;

		if (mDb != null)
		{
			String where = KEY_TEXT + "=" + DatabaseUtils.sqlEscapeString(value);
			String where2 = where + " AND " + KEY_TIME + "=" + rowId;
			String where3 = where2 + " AND " + KEY_FILEPATH + " is NULL";

			int rows = mDb.delete(DATABASE_TABLE, where3, null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	/**
	 * Variant for rows that carry an image: text, time and file path must all match exactly.
	 */
	public boolean deleteHistory(String value, long rowId, String filePath)
	{
		boolean mDeleted = false;

		if (mDb != null)
		{
			String where = KEY_TEXT + "=" + DatabaseUtils.sqlEscapeString(value);
			String where2 = where + " AND " + KEY_TIME + "=" + rowId;
			String where3 = where2 + " AND " + KEY_FILEPATH + "=" + DatabaseUtils.sqlEscapeString(filePath);

			int rows = mDb.delete(DATABASE_TABLE, where3, null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	/**
	 * Removes every row sharing this timestamp and file path whatever its text, which clears a
	 * whole group returned by fetchHistoryGroupByFilePath.
	 */
	public boolean deleteHistory(long rowId, String filePath)
	{
		boolean mDeleted = false;

		if (mDb != null)
		{
			String where = KEY_TIME + "=" + rowId;
			String where2 = where + " AND " + KEY_FILEPATH + "=" + DatabaseUtils.sqlEscapeString(filePath);

			int rows = mDb.delete(DATABASE_TABLE, where2, null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	/**
	 * Builds exactly the same where clause as isDuplicateHistory, so it deletes the rows that
	 * check found. Each string criterion is added only when it is non-empty and each int only when
	 * it is not -1.
	 */
	private boolean deleteHistory(int mode, int type, String text, String text2, int text2Type, String filePath, String fileName)
	{
		boolean mDeleted = false;

		if (mDb != null)
		{
			StringBuilder where = new StringBuilder();

			where.append(KEY_MODE + "=" + (mode));

			if (type != -1)
				where.append(" AND " + KEY_TYPE + "=" + (type));

			if (text != null && text.length() > 0)
				where.append(" AND " + KEY_TEXT + "=" + DatabaseUtils.sqlEscapeString(text));

			if (text2 != null && text2.length() > 0)
				where.append(" AND " + KEY_TEXT2 + "=" + DatabaseUtils.sqlEscapeString(text2));

			if (text2Type != -1)
				where.append(" AND " + KEY_INT1 + "=" + text2Type);

			if (filePath != null && filePath.length() > 0)
				where.append(" AND " + KEY_FILEPATH + "=" + DatabaseUtils.sqlEscapeString(filePath));

			if (fileName != null && fileName.length() > 0)
				where.append(" AND " + KEY_FILENAME + "=" + DatabaseUtils.sqlEscapeString(fileName));

			int rows = mDb.delete(DATABASE_TABLE, where.toString(), null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	/**
	 * delete history that has no image
	 *
	 * @param type the history type to delete
	 * @return true if any row was deleted
	 */

	public boolean deleteHistoryByNoFilePath(int type)
	{
		// The pieces are joined as filepath is NULL AND type=N; for example, type 3 yields
		// filepath is NULL AND type=3.
		boolean mDeleted = false;

		if (mDb != null)
		{
			String where2 = " AND " + KEY_TYPE + "=" + type;
			String where = KEY_FILEPATH + " is NULL";

			int rows = mDb.delete(DATABASE_TABLE, where + where2, null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	public boolean deleteHistoryByNoFilePath(int type_min, int type_max)
	{
		// BETWEEN includes both ends, so 2 and 4 remove types 2, 3 and 4. If type_min is greater
		// than type_max, nothing matches.
		boolean mDeleted = false;

		if (mDb != null)
		{
			String where2 = " AND " + KEY_TYPE + " BETWEEN " + type_min + " AND " + type_max;
			String where = KEY_FILEPATH + " is NULL";

			int rows = mDb.delete(DATABASE_TABLE, where + where2, null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	public boolean deleteHistoryByNoFilePath()
	{
		// Ignores mode and type, removing every row that has no image path.
		boolean mDeleted = false;

		if (mDb != null)
		{
			String where = KEY_FILEPATH + " is NULL";

			int rows = mDb.delete(DATABASE_TABLE, where, null);
			if (rows > 0)
				mDeleted = true;
		}

		return mDeleted;
	}

	/**
	 * Returns image-less rows in the current sort order. The caller owns the cursor and must close
	 * it; null means no database is open.
	 */
	public Cursor fetchHistoryByNoFilePath(int mode) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb != null)
		{
			StringBuilder where = new StringBuilder();

			where.append(KEY_FILEPATH + " is NULL");

			if (mode != HISTORY_MODE_ALL)
				where.append(" AND " + KEY_MODE + "=" + mode);

			mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), null,
					null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);
		}

		return mCursor;
	}

	/**
	 * Same as the mode-only variant, with an exact type match always added, even when mode is ALL.
	 */
	public Cursor fetchHistoryByNoFilePath(int mode, int type) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb != null)
		{
			StringBuilder where = new StringBuilder();

			where.append(KEY_FILEPATH + " is NULL");

			if (mode != HISTORY_MODE_ALL)
				where.append(" AND " + KEY_MODE + "=" + mode);

			where.append(" AND " + KEY_TYPE + "=" + type);

			mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), null,
					null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);
		}

		return mCursor;
	}

	/**
	 * type_min and type_max are inclusive bounds, as in deleteHistoryByNoFilePath.
	 */
	public Cursor fetchHistoryByNoFilePath(int mode, int type_min, int type_max)
	{
		Cursor mCursor = null;

		if (mDb != null)
		{
			StringBuilder where = new StringBuilder();

			where.append(KEY_FILEPATH + " is NULL");

			if (mode != HISTORY_MODE_ALL)
				where.append(" AND " + KEY_MODE + "=" + mode);

			where.append(" AND " + KEY_TYPE + " BETWEEN " + type_min + " AND " + type_max);

			mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), null,
					null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);
		}

		return mCursor;
	}

	/**
	 * searchValue must not be null. It is bound twice, lower-cased and upper-cased in the default
	 * locale, so "Ab" becomes %ab% and %AB%. The two forms matter for letters that SQLite's LIKE
	 * does not fold itself, since it only ignores case for ASCII. Any % or _ inside searchValue
	 * still acts as a wildcard.
	 */
	public Cursor fetchHistoryByNoFilePath(int mode, String searchValue) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb != null)
		{
			StringBuilder where = new StringBuilder();

			where.append(KEY_FILEPATH + " is NULL");

			if (mode != HISTORY_MODE_ALL)
				where.append(" AND " + KEY_MODE + "=" + mode);

			where.append(" AND ( ");
			where.append(KEY_TEXT + " LIKE ? OR ");
			where.append(KEY_TEXT + " LIKE ? ");
			where.append(") ");

			Locale mLocale = Locale.getDefault();
			String[] whereArgs = {"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%"};
			mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), whereArgs,
					null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);
		}

		return mCursor;
	}

	/**
	 * Combines the exact type filter with the two-case text search; returns null when no database
	 * is open.
	 */
	public Cursor fetchHistoryByNoFilePath(int mode, int type, String searchValue) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb == null)
		{
			return null;
		}

		StringBuilder where = new StringBuilder();

		where.append(KEY_FILEPATH + " is NULL");

		if (mode != HISTORY_MODE_ALL)
			where.append(" AND " + KEY_MODE + "=" + mode);

		where.append(" AND " + KEY_TYPE + "=" + type);
		where.append(" AND ( ");
		where.append(KEY_TEXT + " LIKE ? OR ");
		where.append(KEY_TEXT + " LIKE ? ");
		where.append(")");

		Locale mLocale = Locale.getDefault();
		String[] whereArgs = {"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%"};
		mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), whereArgs,
				null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);

		return mCursor;
	}

	/**
	 * Inclusive type range plus the two-case text search over image-less rows.
	 */
	public Cursor fetchHistoryByNoFilePath(int mode, int type_min, int type_max, String searchValue) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb == null)
		{
			return null;
		}

		StringBuilder where = new StringBuilder();

		where.append(KEY_FILEPATH + " is NULL");

		if (mode != HISTORY_MODE_ALL)
			where.append(" AND " + KEY_MODE + "=" + mode);

		where.append(" AND " + KEY_TYPE + " BETWEEN " + type_min + " AND " + type_max);
		where.append(" AND ( ");
		where.append(KEY_TEXT + " LIKE ? OR ");
		where.append(KEY_TEXT + " LIKE ? ");
		where.append(") ");

		Locale mLocale = Locale.getDefault();
		String[] whereArgs = {"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%"};
		mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), whereArgs,
				null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);

		return mCursor;
	}

	/**
	 * Searches with no type restriction, delegating with HISTORY_RANGE_TYPE_ALL; the -1 bounds are
	 * ignored.
	 */
	public Cursor fetchHistoryByTextOrFileName(int mode, String searchValue)
	{
		return fetchHistoryByTextOrFileName(mode, HISTORY_RANGE_TYPE_ALL, -1, -1, searchValue);
	}

	/**
	 * No type restriction; only rows that have an image path are searched.
	 */
	public Cursor fetchHistoryByFilePath(int mode, String searchValue)
	{
		return fetchHistoryByFilePath(mode, HISTORY_RANGE_TYPE_ALL, -1, -1, searchValue);
	}

	/**
	 * Passes the same type as both bounds; with RANGE_TYPE_ONLY only the first bound is used.
	 */
	public Cursor fetchHistoryByFilePath(int mode, int type, String searchValue)
	{
		return fetchHistoryByFilePath(mode, HISTORY_RANGE_TYPE_ONLY, type, type, searchValue);
	}

	/**
	 * Inclusive type range over rows that have an image path.
	 */
	public Cursor fetchHistoryByFilePath(int mode, int type_min, int type_max, String searchValue)
	{
		return fetchHistoryByFilePath(mode, HISTORY_RANGE_TYPE_BETWEEN, type_min, type_max, searchValue);
	}

	/**
	 * The number of ? placeholders differs by branch: two in tab mode and six without it. The
	 * whereArgs built below must match that count and order, or the query fails.
	 */
	public Cursor fetchHistoryByTextOrFileName(int mode, int rangeType, int type_min, int type_max, String searchValue) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb == null)
		{
			return null;
		}

		StringBuilder where = new StringBuilder();

		// In tab mode only the given mode (every mode for HISTORY_MODE_ALL) is searched, and
		// documents match on file name while the
		// other modes match on text. Without tab mode, documents, text and color patterns are all
		// searched together.
		if (Feature.SUPPORT_HISTORY_TAB_MODE)
		{
			// Document rows are searched by file name and every other mode by text, so a document
			// whose file name is NULL never matches.
			if (mode == HISTORY_MODE_DOC)
			{
				where.append("(" + KEY_MODE + "=" + (mode) + " AND " + KEY_FILENAME + " is not NULL");
				where.append(" AND ( ");
				where.append(KEY_FILENAME + " LIKE ? OR ");
				where.append(KEY_FILENAME + " LIKE ? ");
				where.append("))");
			}
			else if (mode == HISTORY_MODE_TEXT)
			{
				where.append("(" + KEY_MODE + "=" + (mode) + " AND " + KEY_TEXT + " is not NULL");
				where.append(" AND ( ");
				where.append(KEY_TEXT + " LIKE ? OR ");
				where.append(KEY_TEXT + " LIKE ? ");
				where.append("))");
			}
			else if (mode == HISTORY_MODE_COLOR_PATTERN)
			{
				where.append("(" + KEY_MODE + "=" + (mode) + " AND " + KEY_TEXT + " is not NULL");
				where.append(" AND ( ");
				where.append(KEY_TEXT + " LIKE ? OR ");
				where.append(KEY_TEXT + " LIKE ? ");
				where.append("))");
			}
			else if (mode == HISTORY_MODE_QRCODE)
			{
				where.append("(" + KEY_MODE + "=" + (mode) + " AND " + KEY_TEXT + " is not NULL");
				where.append(" AND ( ");
				where.append(KEY_TEXT + " LIKE ? OR ");
				where.append(KEY_TEXT + " LIKE ? ");
				where.append("))");
			}
			else if (mode == HISTORY_MODE_DICTIONARY)
			{
				where.append("(" + KEY_MODE + "=" + (mode) + " AND " + KEY_TEXT + " is not NULL");
				where.append(" AND ( ");
				where.append(KEY_TEXT + " LIKE ? OR ");
				where.append(KEY_TEXT + " LIKE ? ");
				where.append("))");
			}
			else
			{
				where.append("(" + KEY_TEXT + " is not NULL");
				// Reached for HISTORY_MODE_ALL or any unlisted mode: a text search across every
				// mode, or across just the given mode when it is not ALL.
				if (mode != HISTORY_MODE_ALL)
					where.append(" AND " + KEY_MODE + "=" + mode);
				where.append(" AND ( ");
				where.append(KEY_TEXT + " LIKE ? OR ");
				where.append(KEY_TEXT + " LIKE ? ");
				where.append("))");
			}

		}
		else
		{

			where.append("((" + KEY_MODE + "=" + (HISTORY_MODE_DOC) + " AND " + KEY_FILENAME + " is not NULL");
			where.append(" AND ( ");
			where.append(KEY_FILENAME + " LIKE ? OR ");
			where.append(KEY_FILENAME + " LIKE ? ");
			where.append("))");

			where.append("OR (" + KEY_MODE + "=" + (HISTORY_MODE_TEXT) + " AND " + KEY_TEXT + " is not NULL");
			where.append(" AND ( ");
			where.append(KEY_TEXT + " LIKE ? OR ");
			where.append(KEY_TEXT + " LIKE ? ");
			where.append("))");

			where.append("OR (" + KEY_MODE + "=" + (HISTORY_MODE_COLOR_PATTERN) + " AND " + KEY_TEXT + " is not NULL");
			where.append(" AND ( ");
			where.append(KEY_TEXT + " LIKE ? OR ");
			where.append(KEY_TEXT + " LIKE ? ");
			where.append(")))");
		}

		// Added after the mode and search group in both branches; ALL adds nothing.
		if (rangeType == HISTORY_RANGE_TYPE_BETWEEN)
			where.append(" AND " + KEY_TYPE + " BETWEEN " + type_min + " AND " + type_max);
		else if (rangeType == HISTORY_RANGE_TYPE_ONLY)
			where.append(" AND " + KEY_TYPE + "=" + type_min);

		Locale mLocale = Locale.getDefault();

		String[] whereArgs;

		if (Feature.SUPPORT_HISTORY_TAB_MODE)
		{
			whereArgs = new String[]{
					"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%"};
		}
		else
		{
			// Three copies of the lower-case and upper-case pair fill the placeholders of the
			// document, text and color-pattern groups, in that order.
			whereArgs = new String[]{
					"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%",
					"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%",
					"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%"};
		}

		// The cursor is distinct and ordered by mSortType; the caller must close it.
		mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), whereArgs,
				null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);

		return mCursor;
	}

	/**
	 * Searches only rows that have an image path by text, then narrows by mode (unless ALL) and by
	 * the requested type range.
	 */
	public Cursor fetchHistoryByFilePath(int mode, int rangeType, int type_min, int type_max, String searchValue) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb == null)
		{
			return null;
		}

		StringBuilder where = new StringBuilder();

		// file path is not NULL
		where.append(KEY_FILEPATH + " is not NULL");

		// mode
		if (mode != HISTORY_MODE_ALL)
			where.append(" AND " + KEY_MODE + "=" + mode);

		// search value
		where.append(" AND ( ");
		where.append(KEY_TEXT + " LIKE ? OR ");
		where.append(KEY_TEXT + " LIKE ? ");
		where.append(") ");

		// type
		if (rangeType == HISTORY_RANGE_TYPE_BETWEEN)
			where.append(" AND " + KEY_TYPE + " BETWEEN " + type_min + " AND " + type_max);
		else if (rangeType == HISTORY_RANGE_TYPE_ONLY)
			where.append(" AND " + KEY_TYPE + "=" + type_min);

		Locale mLocale = Locale.getDefault();
		String[] whereArgs = {"%" + searchValue.toLowerCase(mLocale) + "%", "%" + searchValue.toUpperCase(mLocale) + "%"};
		mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), whereArgs,
				null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);

		return mCursor;
	}

	/**
	 * Every type is included, since HISTORY_RANGE_TYPE_ALL skips the type clause.
	 */
	public Cursor fetchHistoryGroupByFilePath(int mode)
	{
		return fetchHistoryGroupByFilePath(mode, HISTORY_RANGE_TYPE_ALL, -1, -1);
	}

	/**
	 * Exact type match through HISTORY_RANGE_TYPE_ONLY.
	 */
	public Cursor fetchHistoryGroupByFilePath(int mode, int type)
	{
		return fetchHistoryGroupByFilePath(mode, HISTORY_RANGE_TYPE_ONLY, type, type);
	}

	/**
	 * Inclusive type range through HISTORY_RANGE_TYPE_BETWEEN.
	 */
	public Cursor fetchHistoryGroupByFilePath(int mode, int type_min, int type_max)
	{
		return fetchHistoryGroupByFilePath(mode, HISTORY_RANGE_TYPE_BETWEEN, type_min, type_max);
	}

	/**
	 * Merges all rows that share a timestamp and file path into one result row. For example, two
	 * rows with the same time and path and texts "a" and "b" come back as a single row whose text
	 * is "a||b". group_concat skips NULL values and does not guarantee order.
	 */
	public Cursor fetchHistoryGroupByFilePath(int mode, int rangeType, int type_min, int type_max) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb == null)
		{
			return null;
		}

		String TEXT_CONDENSATION = "group_concat(" + KEY_TEXT + ", '||') AS " + KEY_TEXT;
		String TEXT2_CONDENSATION = "group_concat(" + KEY_TEXT2 + ", '||') AS " + KEY_TEXT2;
		// The trailing ",int1" makes this string carry the int1 column into the select list as
		// well.
		String TEXT3_CONDENSATION = "group_concat(" + KEY_TEXT3 + ", '||') AS " + KEY_TEXT3 + "," + KEY_INT1;

		Log.e(TAG, "fetchHistoryGroupByFilePath:mode = " + mode);

		// Columns outside the aggregates, such as _id, mode and type, are taken from one row of
		// each group that SQLite chooses, not from every row.
		String[] columns = new String[]
				{KEY_ROWID, KEY_MODE, KEY_TYPE,
						TEXT_CONDENSATION,
						TEXT2_CONDENSATION,
						TEXT3_CONDENSATION, KEY_INT2, KEY_INT3,
						KEY_TIME, KEY_FILEPATH, KEY_FILENAME};

		// Only rows with an image path are grouped; image-less rows are returned by the
		// fetchHistoryByNoFilePath methods.
		String where = KEY_FILEPATH + " is not NULL";

		if (mode != HISTORY_MODE_ALL)
			where += " AND " + KEY_MODE + "=" + mode;

		// Grouping on both time and filepath keeps pages saved at the same moment separate when
		// their image files differ.
		String groupBy = KEY_TIME + ", " + KEY_FILEPATH;

		// type
		if (rangeType == HISTORY_RANGE_TYPE_BETWEEN)
			where += " AND " + KEY_TYPE + " BETWEEN " + type_min + " AND " + type_max;
		else if (rangeType == HISTORY_RANGE_TYPE_ONLY)
			where += " AND " + KEY_TYPE + "=" + type_min;

		mCursor = mDb.query(true, DATABASE_TABLE, columns, where, null,
				groupBy, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);

		return mCursor;
	}

	/**
	 * With HISTORY_MODE_ALL the where clause stays null, so every row is returned in the current
	 * sort order.
	 */
	public Cursor fetchHistoryByMode(int mode) throws SQLException
	{
		Cursor mCursor = null;

		if (mDb != null)
		{
			String where = null;
			if (mode != HISTORY_MODE_ALL)
				where = KEY_MODE + "=" + mode;

			mCursor = mDb.query(true, DATABASE_TABLE, null, where, null,
					null, null, mSortType == SORT_TYPE_ASC ? ORDERBY_ASC : ORDERBY_DEST, null);
		}

		return mCursor;
	}

	/**
	 * At least one mode is required, because mode[0] is read unconditionally. The first mode is
	 * matched on file name and each later mode on text. Results are ordered by mode ascending and
	 * ignore mSortType.
	 */
	public Cursor fetchHistoryForSearch(String title, int... mode) throws SQLException
	{
		Cursor mCursor;

		if (mDb == null)
		{
			return null;
		}

		// For example, modes 1, 2 and 3 produce three OR-ed groups with six placeholders, and the
		// loop below fills six arguments to match.
		StringBuilder where = new StringBuilder();
		// mode
		where.append("(" + KEY_MODE + " = " + mode[0] + " AND " + KEY_FILENAME + " is not NULL");
		// search value
		where.append(" AND ( ");
		where.append(KEY_FILENAME + " LIKE ? OR ");
		where.append(KEY_FILENAME + " LIKE ? ");
		where.append("))");

		// The groups are OR-ed without an outer pair of parentheses; that is only correct as long
		// as nothing is AND-ed after them.
		for (int i = 1; i < mode.length; i++)
		{
			where.append(" OR (" + KEY_MODE + " = " + mode[i] + " AND " + KEY_TEXT + " is not NULL");
			where.append(" AND ( ");
			where.append(KEY_TEXT + " LIKE ? OR ");
			where.append(KEY_TEXT + " LIKE ? ");
			where.append("))");
		}

		Locale mLocale = Locale.getDefault();
		String[] whereArgs = new String[mode.length * 2];

		// Steps by two, writing the lower-case pattern at even indexes and the upper-case pattern
		// at odd ones, so each group receives its own pair.
		for (int i = 0; i < mode.length * 2; i = i + 2)
		{
			whereArgs[i] = "%" + title.toLowerCase(mLocale) + "%";
			whereArgs[i + 1] = "%" + title.toUpperCase(mLocale) + "%";
		}

		mCursor = mDb.query(true, DATABASE_TABLE, null, where.toString(), whereArgs,
				null, null, KEY_MODE + " ASC", null);

		return mCursor;
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1; March (2) contributes 300 and day 5 contributes
	 * 5 to the packed value.
	 */
	private int getDay()
	{
		Calendar calday = Calendar.getInstance();
		int y = calday.get(Calendar.YEAR) * 10000;
		int m = (calday.get(Calendar.MONTH) + 1) * 100;
		int d = calday.get(Calendar.DAY_OF_MONTH);
		return y + m + d;
	}

	/**
	 * Uses the device's default time zone, so a timestamp near midnight can pack to a different
	 * day on devices in other zones.
	 */
	private int getDay(long time)
	{
		Calendar calday = Calendar.getInstance();
		calday.setTimeInMillis(time);

		int y = calday.get(Calendar.YEAR) * 10000;
		int m = (calday.get(Calendar.MONTH) + 1) * 100;
		int d = calday.get(Calendar.DAY_OF_MONTH);
		return y + m + d;
	}
}
