/*
 * Checks the share content provider through a ContentResolver. setUp registers the provider under
 * its authority in Robolectric and writes a short text file to the cache directory. Each test then
 * builds a content URI whose path is that file's path. One test reads the file back through a
 * read-only descriptor and expects write mode to be refused. The other checks that getType returns
 * the URI's query, or an empty string when there is none.
 */
package com.sec.android.app.ocr4.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The share provider, reached through a ContentResolver with the URI ShareUtils builds. */
@RunWith(RobolectricTestRunner.class)
public class FileContentProviderTest
{
	private static final String AUTHORITY = "com.sec.android.app.ocr4.FileContentProvider";

	private final Context mContext = RuntimeEnvironment.getApplication();
	private ContentResolver mResolver;
	private File mFile;

	@Before
	public void setUp() throws Exception
	{
		Robolectric.setupContentProvider(FileContentProvider.class, AUTHORITY);
		mResolver = mContext.getContentResolver();
		mFile = new File(mContext.getCacheDir(), "shareTempImage.jpg");
		try (FileOutputStream out = new FileOutputStream(mFile)) {
			out.write("shared image".getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void readsFileReadOnlyAndRefusesWrite() throws Exception
	{
		// getPath() is absolute and starts with a slash, so the URI has a double slash after the
		// authority.
		Uri uri = Uri.parse("content://" + AUTHORITY + "/" + mFile.getPath());

		try (ParcelFileDescriptor pfd = mResolver.openFileDescriptor(uri, "r");
				FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
			byte[] buf = new byte[64];
			// One read into 64 bytes is enough, because the file holds only the 12 bytes written
			// in setUp; n is the count actually read.
			int n = in.read(buf);
			assertEquals("shared image", new String(buf, 0, n, StandardCharsets.UTF_8));
		}
		try {
			// Write mode must throw FileNotFoundException; if a descriptor comes back, fail
			// reports it.
			mResolver.openFileDescriptor(uri, "w");
			fail("mode w was accepted");
		} catch (FileNotFoundException expected) {
		}
	}

	/** The type is the URI's query, or empty without one. */
	@Test
	public void typeIsTheQuery()
	{
		Uri uri = Uri.parse("content://" + AUTHORITY + "/" + mFile.getPath());

		// encodedQuery sets the raw query "image/jpeg" as given, with no percent-encoding.
		assertEquals("image/jpeg", mResolver.getType(uri.buildUpon().encodedQuery("image/jpeg").build()));
		assertEquals("", mResolver.getType(uri));
	}
}
