/*
 * Builds names and paths for exported TXT, PDF and JPG files, writes or copies them into an export
 * folder on external storage, and opens them in a viewer. getNewFileName gives a timestamped name,
 * and getNewFilePathForDuplicate swaps an existing path for a free name_N one. exportToTxt then
 * writes bytes, or exportToJpg copies an image and registers it with the media database, and an
 * onLaunch method opens the result. The export type and the multi-shot settings live in static
 * fields shared by all callers, so they must be set before the code that reads them runs.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FileExportUtils {
	protected static final String TAG = "FileExportUtils";

	/**
	 * Type codes used across the export path; getExtString and ExportChooserActivity both depend
	 * on these exact values 0, 1 and 2.
	 */
	public final static int FILE_TYPE_TXT = 0;
	public final static int FILE_TYPE_PDF = 1;
	public final static int FILE_TYPE_JPG = 2;

	public static final int FILE_TYPE_NONE = -1;

	public static final String EXPORT_REQUEST_KEYWORD = "EXPORT_TYPE";
	public static final int EXPORT_REQUEST_CODE = 1;

	/**
	 * These folder paths are computed once, when the class loads, from StorageUtils. The MMC path
	 * uses the external SD root only when Feature.INTERNAL_SD is true, and otherwise equals the
	 * phone path.
	 */
	public static final String OCR_EXPORT_BUCKET_NAME_PHONE = StorageUtils.getExternalStoragePath() + "/Optical Reader Export";
	public static final String OCR_EXPORT_BUCKET_NAME_MMC = Feature.INTERNAL_SD ? StorageUtils.getExternalSDStoragePath() + "/Optical Reader Export" : StorageUtils.getExternalStoragePath() + "/Optical Reader Export";
	public static final String OCR_EXPORT_BUCKET_NAME = "/Optical Reader Export";

	public static final String FILE_TXT_EXTENSION = "TXT";
	public static final String FILE_PDF_EXTENSION = "PDF";
	public static final String FILE_JPG_EXTENSION = "JPG";

	public static final String FILE_TXT_EMPTY = "";
	
	/**
	 * Process-wide current export type; it stays FILE_TYPE_NONE (-1) until setFileType is called.
	 */
	public static int FileExportType = FILE_TYPE_NONE;
	public static int FILE_NAME_START_NUMBER = 1;

	public static final String PREFS_TXT_FIELD_NAME = "count_for_txt_filename";
	public static final String PREFS_PDF_FIELD_NAME = "count_for_pdf_filename";
	public static final String PREFS_JPG_FIELD_NAME = "count_for_jpg_filename";
	
	public static final String FILE_CONTECT_PROVIDER_URI_PATH = "content://com.sec.android.app.ocr4.FileContentProvider/";
	public static final String DRIVE_PDF_VIEWER_PKG_STR = "com.google.android.apps.docs";
	
	/**
	 * Returns the lower-cased extension, for example txt for FILE_TYPE_TXT, or logs and returns
	 * null for any other type.
	 */
	public static String getExtString(int filetype) {
		String str = null;
		switch (filetype) {
		case FileExportUtils.FILE_TYPE_TXT:
			str = FileExportUtils.FILE_TXT_EXTENSION.toLowerCase();
			break;
		case FileExportUtils.FILE_TYPE_PDF:
			str = FileExportUtils.FILE_PDF_EXTENSION.toLowerCase();
			break;
		case FileExportUtils.FILE_TYPE_JPG:
			str = FileExportUtils.FILE_JPG_EXTENSION.toLowerCase();
			break;
		default:
			Log.e(TAG, "getExtString : Invalid param(" + filetype + ")");
			break;
		}

		return str;
	}

	public static void setFileType(int filetype) {
		FileExportType = filetype;
	}

	public static int getFileType() {
		return FileExportType;
	}

	/**
	 * A relative name is resolved against the phone export folder; a null path returns false.
	 */
	public boolean isExistFile(String filePath, boolean isFullPath) {
		boolean result = false;

		if (filePath == null)
			return result;

		File file = null;
		if (isFullPath == true)
			file = new File(filePath);
		else
			file = new File(OCR_EXPORT_BUCKET_NAME_PHONE, filePath);

		if (file != null)
			result = file.exists();

		return result;
	}

	/**
	 * True only for a non-null path with no existing file, so the caller can create it without
	 * overwriting anything.
	 */
	public static boolean isAvaliableNewFile(String fullPath) {
		if (fullPath == null)
			return false;

		File file = new File(fullPath);
		if (file != null) {
			if (!file.exists())
				return true;
		}

		return false;

	}
	
	/**
	 * In full-path mode only the last path component is kept, and then the text from its last dot
	 * on is removed, so /x/scan.v2.txt gives scan.v2. A name without a dot comes back unchanged.
	 * In relative mode the whole string is searched, so a dot in a folder name cuts there.
	 */
	public static String getFileNameExceptExt(String absolute_path, boolean isFullPath) {
		String name = null;
		
		if(absolute_path == null) {
			return name;
		}
		
		if(isFullPath == true) {
			File file = new File(absolute_path);
			if(file == null) {
				return name;
			}
			
			name = file.getName();
		} else {
			name = absolute_path;
		}
		
		int index = name.lastIndexOf(".");
		if(index >= 0 ) {
			name = name.substring(0, index);
		}
		
		return name;
		
	}
	
	public static String getFileNameWithExt(String fullpath) {
		String name = null;
		
		if(fullpath == null) {
			return name;
		}
		
		File file = new File(fullpath);
		name = file.getName();
	
		return name;
		
	}
	

	/**
	 * The name is a timestamp in the pattern yyyyMMdd_HHmmss, in the default time zone, plus the
	 * lower-cased extension. Two calls within one second give the same name, and
	 * getNewFilePathForDuplicate resolves that collision.
	 */
	public static String getNewFileName(int fileType) {
		String filename = null;
		String tmpFilename = null;

		String ext = getExtString(fileType);
		DateFormat df = new SimpleDateFormat ("yyyyMMdd_HHmmss");
		Date currtime = new Date();

		filename = df.format(currtime);
		tmpFilename = filename + "." + ext;

		return tmpFilename;
	}

	/**
	 * A filePath that does not exist is returned unchanged. Otherwise up to 100 candidates, name_1
	 * through name_100 with the extension for fileType, are tried in the phone export folder, and
	 * the first free one is returned. For example, if scan.txt and scan_1.txt exist, the result is
	 * the folder path plus scan_2.txt. After 100 misses it returns null, which callers must
	 * handle.
	 */
	public static String getNewFilePathForDuplicate(String filePath, int fileType) {
		
		String path = null;
		String tmpPath = null;
		final int MAX_TRY_COUNT = 100;

		int count = MAX_TRY_COUNT;
		String ext = getExtString(fileType);
		
		if (filePath == null)
			return path;
		
		File tmpFile = null;
		File orgFile = null;
		String name = null;
		String tmpName = null;


		orgFile = new File(filePath);

		if( orgFile != null && orgFile.exists()) {
			
			path = filePath;

		} else {

			Log.v(TAG, "checkNRenameExportFileName:replace => the original file is a new file(" + filePath + ")");
			return filePath;
			
		}

		
		// Dropping the original extension here puts the numeric suffix before the new extension
		// rather than after it.
		name = getFileNameExceptExt(path, true);
		
		// try name_1, name_2, ... in the export folder until a free one is found
		int suffix = 1;

		while(count-- > 0) {

			tmpName = name + "_" + suffix;
			tmpPath = OCR_EXPORT_BUCKET_NAME_PHONE + "/" + tmpName + "." + ext;

			tmpFile = new File(tmpPath);
			if(tmpFile != null && tmpFile.exists() == false) {
				return tmpPath;
			}
			suffix++;
		}

		Log.e(TAG, "checkNRenameExportFileName:replace => fail!!");
		path = null;

		return path;
	}

	/**
	 * Creates the phone export folder if needed, overwrites filePath with data, asks the media
	 * scanner to index the file and shows a toast with its name and folder. Returns false for a
	 * null context or path, or on an IOException; the stream is closed in finally either way.
	 */
	public static boolean exportToTxt(Context context, String filePath, byte[] data) {
		boolean result = false;
		File file = null;
		FileOutputStream fileWriter = null;
		
		if (context == null) {
			Log.e(TAG, "textExportToTxt : Invalid param(context is null)");
			return result;
		}
		
		if (filePath == null) {
			Log.e(TAG, "textExportToTxt : Invalid param(filePath is null)");
			return result;
		}

		String folderPath = OCR_EXPORT_BUCKET_NAME_PHONE;
		File folder = new File(folderPath);
		if (!folder.exists())
		{
			folder.mkdirs();
			folder.setReadable(true);
			folder.setExecutable(true);
		}

		file = new File(filePath);

		if (file != null) { 
			try {
				fileWriter = new FileOutputStream(file);
				fileWriter.write(data);
				fileWriter.flush();

				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

				Toast.makeText(context, context.getString(R.string.ocr_setected_text_saved_as_tpopup_msg, file.getName(), file.getParent()), Toast.LENGTH_LONG).show();

				result = true;

			} catch (IOException e1) {
				result = false;
			} finally {
				try {
					if (fileWriter != null)
						fileWriter.close();
				} catch (IOException e2) {}
			}
		} else {
			Log.e(TAG, "textExportToTxt : file is null");
		}

		return result;
	}

	public static boolean exportToJpg(Context context, 
			ContentResolver cr,
			String srcPath, 
			String desPath) {
		boolean result = true;
		
		// The date taken comes from a calendar in the current default time zone, is computed
		// before the parameters are checked, and is passed to addNewFileToDB.
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		Time t = new Time();
		TimeZone mTZ = TimeZone.getTimeZone(t.timezone);
		gregorianCalendar.setTimeZone(mTZ);
		long dateTaken = gregorianCalendar.getTimeInMillis();

		// Copying a file onto itself is refused, along with null arguments.
		if(context == null || srcPath == null || desPath == null || srcPath.equals(desPath)) {
			Log.e(TAG, "saveImageFileToGallery : Invalid param");
			return false;
		}


		File srcFile = new File(srcPath);
		File desFile = new File(desPath);

		if(desFile != null) {
			File folder = desFile.getParentFile();
			if( folder != null && folder.exists() == false ) {
				folder.mkdirs();
				folder.setReadable(true);
				folder.setExecutable(true);
			}

		}

		try {
			FileUtils.copyFile(srcFile, desFile);

			// With a null resolver the copy still succeeds and returns true, but the file is
			// neither added to the media database nor announced by a toast.
			if (cr != null) {
				OCRUtils.addNewFileToDB(context, desPath, cr, 
						ImageManager.getExifOrientation(srcPath), dateTaken);
				Toast.makeText(context, context.getString(R.string.ocr_file_export_msg, desPath), Toast.LENGTH_LONG).show();
			}

		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	
	/**
	 * Multi-shot state set by setMultiShot and read by createFolder, which then also creates a
	 * subfolder named gFileName under the export folder.
	 */
	private static boolean gIsMultiShot = false;
	private static String gFileName = null;
	
	/**
	 * Creates the base export folder and, when multi-shot is on, its gFileName subfolder; it
	 * returns true whether or not mkdirs succeeds.
	 */
	private static boolean createFolder() {
		String folderPath = OCR_EXPORT_BUCKET_NAME_PHONE;
		File folder = new File(folderPath);
		if (!folder.exists())
		{
			folder.mkdirs();
			folder.setReadable(true);
			folder.setExecutable(true);
		}
		if (gIsMultiShot) {
			folderPath = OCR_EXPORT_BUCKET_NAME_PHONE + "/" + gFileName;
			folder = new File(folderPath);
			if (!folder.exists())
			{
				folder.mkdirs();
				folder.setReadable(true);
				folder.setExecutable(true);
			}
		}
		
		return true;
	}
	
	public static void setMultiShot(boolean multiShot, String filename) {
		gIsMultiShot = multiShot;
		gFileName = filename;
	}
	
	/**
	 * The viewer gets a media URI from FileUtils.getMediaUri with read permission granted, plus
	 * the absolute path under two extra keys. A missing viewer or any other launch failure is only
	 * logged. The JPG and TXT launchers below build the same intent with their own MIME types.
	 */
	public static void onLaunchPDFFile(Context context, String pdfExportPath) 
	{
		Log.v(TAG, "onLaunchPDFFile()");
		
		if(context == null || pdfExportPath == null)
		{
			Log.e(TAG, "onLaunchPDFFile : invalid param");
			return;
		}
				
		Uri uri = FileUtils.getMediaUri(context, pdfExportPath);
		File file = new File(pdfExportPath);
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
						
		pdfIntent.setDataAndType(uri, "application/pdf");
		
		pdfIntent.putExtra("key_filename", file.getAbsolutePath());
		pdfIntent.putExtra(Intent.EXTRA_STREAM, uri);
		pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		pdfIntent.putExtra("AbsolutePath", file.getAbsolutePath());

		try {
			context.startActivity(pdfIntent);			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}		
	}	
	
	public static void onLaunchJPGFile(Context context, String jpgExportPath) 
	{
		Log.v(TAG, "onLaunchJPGFile()");

		if(context == null || jpgExportPath == null)
		{
			Log.e(TAG, "onLaunchJPGFile : invalid param");
			return;
		}
		
		Uri uri = FileUtils.getMediaUri(context, jpgExportPath);
		File file = new File(jpgExportPath);
		Intent jpgIntent = new Intent(Intent.ACTION_VIEW);
		
		jpgIntent.setDataAndType(uri, "image/jpeg");
		jpgIntent.putExtra("key_filename", file.getAbsolutePath());
		jpgIntent.putExtra(Intent.EXTRA_STREAM, uri);
		jpgIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		jpgIntent.putExtra("AbsolutePath", file.getAbsolutePath());

		try {
			context.startActivity(jpgIntent);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
	}
	
	public static void onLaunchTXTFile(Context context, String txtExportPath) 
	{
		Log.v(TAG, "onLaunchTXTFile()");
		
		if(context == null || txtExportPath == null)
		{
			Log.e(TAG, "onLaunchTXTFile : invalid param");
			return;
		}

		Uri uri = FileUtils.getMediaUri(context, txtExportPath);
		File file = new File(txtExportPath);
		Intent txtIntent = new Intent(Intent.ACTION_VIEW);

		txtIntent.setDataAndType(uri, "text/plain");
		txtIntent.putExtra("key_filename", file.getAbsolutePath());
		txtIntent.putExtra(Intent.EXTRA_STREAM, uri);
		txtIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		txtIntent.putExtra("AbsolutePath", file.getAbsolutePath());

		try {
			context.startActivity(txtIntent);			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}		
	}
	
	/**
	 * Intent action and start-path extra for opening a file browser at a given folder.
	 */
	public static final String ACTION_LAUNCH_MY_FILES = "samsung.myfiles.intent.action.LAUNCH_MY_FILES";
    public static final String EXTRA_MY_FILES_START_PATH = "samsung.myfiles.intent.extra.START_PATH";
}
