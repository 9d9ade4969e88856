/*
 * Runs OCR for bound clients. Start and cancel messages reach handleMessage on the main thread,
 * and every answer is a MSG_GET_OCR_RECOG_END message sent to the requester's replyTo Messenger.
 * Recognition requests copy their parameters into instance fields and start one of three worker
 * runnables. These decode an image file, a client bitmap or a raw ARGB file, trim the width to a
 * multiple of 4, pass the pixels through OcrDNR and run SecMOCR. Results become either page text
 * or the word under a pointer. Workers read the cancel flag between steps, and a start that
 * arrives while a worker is alive is requeued every 100 ms.
 */
package com.sec.android.app.ocr4.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr.OcrDNR;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.recognition.OCRLangManager;
import com.sec.android.app.ocr4.recognition.RecognitionLanguageSetting;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class OCRRecognitionService extends Service {
	
	private final static String TAG = "OCRRecognitionService";
	/**
	 * Keys read from the incoming start Bundle. MSG_REQUEST_COMMAND_STR selects the branch in
	 * handleMessage, and the other keys are read only by the branches that need them, with
	 * MSG_OCR_LANG defaulting to -1 when absent.
	 */
	private final static String MSG_FILE_PATH_STR = "RECOGNITION_FILE_PATH";
	private final static String MSG_BITMAP_DATA_STR = "RECOGNITION_BITMAP_DATA";
	private final static String MSG_REQUEST_COMMAND_STR = "RECOGNITION_DATA_TYPE";
	private final static String MSG_POINTER_X = "RECOGNITION_POINTER_X";
	private final static String MSG_POINTER_Y = "RECOGNITION_POINTER_Y";
	private final static String MSG_OCR_LANG = "RECOGNITION_OCR_LANG";
	private final static String MSG_OCR_LANG_LIST = "RECOGNITION_OCR_LANG_LIST";
	private final static String MSG_REQUEST_FOR_RAW_DATA = "RECOGNITION_REQUEST_FOR_RAW_DATA";
	
	/**
	 * When true, the workers add the five per-character lists to the reply Bundle. It is set from
	 * the request before the worker thread starts; the bitmap path ignores it.
	 */
	private boolean mRequestedForRawData = false;

	/**
	 * Result codes sent under MSG_RECOG_RESULT_STR. Zero means text was produced; the last three
	 * report the runtime permission state rather than a recognition outcome.
	 */
	public final static int RECOG_RESULT_CODE_OK = 0;
	public final static int RECOG_RESULT_CODE_RECOG_CANCEL = 1;
	public final static int RECOG_RESULT_CODE_INVALID_PARAM = 2;
	public final static int RECOG_RESULT_CODE_TOO_LARGET_IMAGE = 3;
	public final static int RECOG_RESULT_CODE_INVALID_PATH = 4;
	public final static int RECOG_RESULT_CODE_RECOG_ERROR = 5;
	public final static int RECOG_RESULT_CODE_INVALID_COMMAND = 6;
	public final static int RECOG_RESULT_CODE_PROCESS_ERROR = 7; // Unknown error
	public final static int RECOG_RESULT_CODE_PERMISSION_CHECKING = 8;
	public final static int RECOG_RESULT_CODE_PERMISSION_OK = 9;		
	public final static int RECOG_RESULT_CODE_PERMISSION_DENY = 10;
	
	
	/**
	 * Command values accepted in MSG_REQUEST_COMMAND_STR. Any other value is answered with
	 * RECOG_RESULT_CODE_INVALID_COMMAND, and the value is echoed back under
	 * MSG_RECOG_REQUESTED_COMMAND_STR so the client can match the reply.
	 */
	private final static int REQUEST_COMMAND_FILE_PATH = 9001;
	private final static int REQUEST_COMMAND_BITMAP = 9002;
	private final static int REQUEST_COMMAND_RAW_FOR_SCRAPBOOK = 9003;
	private final static int REQUEST_COMMAND_RAW_FOR_POINTER_WORD = 9004;
	private final static int REQUEST_COMMAND_SUPPORTED_LANGUAGES = 9005;
	private final static int REQUEST_COMMAND_CHECK_PERMISSION_STATE = 9011;
	
	private final static int SUPPORT_FEATURE_LIST_VERSION = 3;
 
	/* Handler Command ID */	
	private final static int MSG_GET_OCR_RECOG_START = 7071;
	/**
	 * The end code is also the what of every reply. Internal replies are posted to
	 * mOCRRecogHandler with it and then forwarded to the client by the same switch case.
	 */
	private final static int MSG_GET_OCR_RECOG_END = 7072;
	private final static int MSG_GET_OCR_RECOG_CANCEL = 7073;

	/**
	 * In pointer-word mode, at most this many languages are taken from the client's list before
	 * the fixed last entry is appended. OCR_LANG_FULL_SET instead switches to the saved engine
	 * language set.
	 */
	private final static int MAX_CUSTOM_RECOG_LANG_NUM = 3;
	private final static int OCR_LANG_FULL_SET = 99;
	
	// Message data tag string : Out data(from 'Service') 
	private final static String MSG_RECOG_REQUESTED_COMMAND_STR = "OCR_RECOG_REQUESTED_TYPE";
	/**
	 * Keys written into the reply Bundle. The per-character lists share one index space, so
	 * element k of each list describes the same recognized character.
	 */
	private final static String MSG_RECOG_RESULT_STR = "OCR_RECOG_RESULT";
	private final static String MSG_RECOG_TEXT_STR = "OCR_RECOG_TEXT";
	private final static String MSG_RECOG_WORD_RECT_STR = "OCR_RECOG_WORD_RECT";
	/**
	 * Position, in the per-character reply lists, of the character nearest the pointer, or -1 when
	 * none was found.
	 */
	private final static String MSG_RECOG_CENTER_INDEX_IN_CHAR_LIST= "OCR_RECOG_CENTER_INDEX_IN_CHAR_LIST";

	private final static String MSG_RECOG_RECOGNIZED_LANG_STR = "OCR_RECOG_RECONIZED_LANGUAGE";
	private final static String MSG_RECOG_CHAR_TEXT_LIST = "OCR_RECOG_CHAR_TEXT_LIST";
	private final static String MSG_RECOG_CHAR_RECT_LIST = "OCR_RECOG_CHAR_RECT_LIST";
	private final static String MSG_RECOG_CHAR_WORD_INDEX_LIST = "OCR_RECOG_CHAR_WORD_INDEX_LIST";
	private final static String MSG_RECOG_CHAR_LINE_INDEX_LIST = "OCR_RECOG_CHAR_LINE_INDEX_LIST";
	private final static String MSG_RECOG_CHAR_BLOCK_INDEX_LIST = "OCR_RECOG_CHAR_BLOCK_INDEX_LIST";

	/**
	 * Carries the sorted language ID list answering REQUEST_COMMAND_SUPPORTED_LANGUAGES; that
	 * reply has no result code entry.
	 */
	private final static String MSG_RECOG_SUPPORTED_LANG_LIST_STR = "OCR_RECOG_SUPPORTED_LANG_LIST";
	// Thread
	private final static String THREAD_NAME_PATH = "OCRRecogPathThread";
	/**
	 * Stored in mRunningThreadName by each runnable, so that the log line in waitForRecogThread
	 * can tell which worker was busy.
	 */
	private final static String THREAD_NAME_BITMAP = "OCRRecogBitmapThread";
	private final static String THREAD_NAME_SCRAP_RAW = "OCRRecogScrapRawPathThread";
	/** How long a request waits before it looks again whether the running recognition has ended. */
	private final static int RECOG_THREAD_RECHECK_MS = 100;
	
	/**
	 * Static cache of the supported language IDs, filled once by getSupportedLangList and shared
	 * by every instance of the service in the process.
	 */
	private static ArrayList<Integer> mSupportedLangList = null;

	/**
	 * mIsThreadRunnging and mRunningThreadName are written by the runnables and read only for
	 * logging. Whether a worker is really running is decided by the Thread objects below.
	 */
	private static boolean mIsThreadRunnging = false;
	private static String mRunningThreadName = "";
	/**
	 * One slot per worker kind. Each new request overwrites its slot, and isRecogThreadAlive and
	 * waitForRecogThread check all three slots, because any kind may still be running when the
	 * next request comes.
	 */
	private static Thread mOCRRecogScrapRawPathThread = null;
	private static Thread mOCRRecogPathThread = null;
	private static Thread mOCRRecogBitmapThread = null;

	/**
	 * Command served by the current worker. It is echoed in that worker's reply and tells the
	 * raw-file runnable whether to pick a pointer word or read the whole page.
	 */
	private int mRequestedCommandInThread;
	// Request state for the recognition thread
	private int mRecogResult, 
	mPointerX = -1, 
	mPointerY = -1,
	mRecogLang = -1;
	/**
	 * Language IDs from a pointer-word request. OCRRecognition resets this to null, so other
	 * commands never reuse a previous list.
	 */
	private int[] mRecogLangList = null;
	/**
	 * mRecogText collects the page text or the chosen word. The runnables reset it to an empty
	 * string whenever the result is not OK.
	 */
	private String mRecogText, mRecogFilePath = null;
	/**
	 * Bounding box of the chosen pointer word. It is added to the reply only for pointer-word
	 * requests that end OK.
	 */
	private Rect mResultRect = null;
	/**
	 * Client bitmap handed to the bitmap worker, which recycles it and sets this field to null
	 * after recognition.
	 */
	private Bitmap mRecogBitmap = null;
	/**
	 * Average character confidence of the chosen pointer word. It lets a pointer-word result stand
	 * even when the whole-page score check would reject it.
	 */
	private int mRecogWordScore = 0;
	private int mRecognizedLang = -1;

	// Stop flag
	private boolean mRecogCancel = false;

	/**
	 * Raw per-character results, filled in lockstep from the engine's whole-result lists so that
	 * equal indexes line up. initRawResultValue clears them at the start of each recognition.
	 */
	ArrayList<Character> mCharTextList = new ArrayList<Character>();
	ArrayList<Rect> mCharRectList = new ArrayList<Rect>();
	ArrayList<Integer> mCharWordIndexList = new ArrayList<Integer>();
	ArrayList<Integer> mCharLineIndexList = new ArrayList<Integer>();
	ArrayList<Integer> mCharBlockIndexList = new ArrayList<Integer>();

	int mCenterIndexInCharList = -1;
	// OCR
	private SecMOCR mOCR = null;
	/**
	 * replyTo of the latest accepted start message. Every later reply goes here, and replies are
	 * logged and dropped while it is null.
	 */
	private Messenger mResponseMessenger = null;
	/**
	 * Command of the latest start message. Replies that are not built by a worker (errors,
	 * language list, permission results) echo this value.
	 */
	private int mRequestedCommand_Latest = -1;
	/**
	 * Set for each start message from PermissionUtils; both OCRRecognition overloads answer
	 * PERMISSION_CHECKING instead of recognizing while it is false.
	 */
	private boolean mIsPermissionGarnted = false;
	/**
	 * Forwards messages to the service through a WeakReference, so a queued message does not keep
	 * the service reachable. Messages are dropped once the service has been collected.
	 */
	static class OCRServiceHandler extends Handler 
	{
		private final WeakReference<OCRRecognitionService> mOCRRecogService;
		
		OCRServiceHandler(OCRRecognitionService service)
		{
			mOCRRecogService = new WeakReference<OCRRecognitionService>(service);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			OCRRecognitionService service = mOCRRecogService.get();
			if(service != null)
			{
				service.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Handler the service posts its own replies and requeued start messages to. It is a separate
	 * instance from the one behind mServiceMessenger, but both forward to handleMessage on the
	 * thread that built the service.
	 */
	private OCRServiceHandler mOCRRecogHandler = new OCRServiceHandler(this);
	
	/**
	 * Registered in onBind and removed in onUnbind. It turns the permission-result broadcast into
	 * a reply through onPermissionResult.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			Log.v(TAG, "onReceive [" + action + "]");
			
			if("com.sec.ocr.service.action.PERMISSION_RESULT".equals(action)){
				// A broadcast that lacks the extra counts as a denial, because the default value
				// passed here is false.
				boolean bPermissionResult = intent.getBooleanExtra("permission_allow", false);
				onPermissionResult(bPermissionResult);
			}
		}
	};
	
	// Messenger
	final Messenger mServiceMessenger = new Messenger(new OCRServiceHandler(this));
	
	/**
	 * Dispatches start, end and cancel messages. Start requests are checked for permission and
	 * then routed by command to an OCRRecognition overload or to a direct reply; end messages are
	 * forwarded to the client.
	 */
	private void handleMessage(Message msg)
	{
		if(msg == null)
		{
			Log.e(TAG,"[OCRService] handler : msg is null => return");
		}
		else
		{
			Log.v(TAG,"[OCRService] handler : "+msg.what);
			switch (msg.what) 
			{
			case MSG_GET_OCR_RECOG_START:
				{
					// A recognition that is still running is not joined here on the main thread,
					// which would hold up the app and the cancel message: the request is queued
					// again until the thread has ended.
					if (isRecogThreadAlive()) {
						// Message.obtain(msg) copies what, data and replyTo, which keeps the
						// request intact after the looper recycles msg. onUnbind removes these
						// copies.
						mOCRRecogHandler.sendMessageDelayed(Message.obtain(msg), RECOG_THREAD_RECHECK_MS);
						break;
					}
					Bundle bundle = msg.getData();
					int requestedCommand = bundle.getInt(MSG_REQUEST_COMMAND_STR);
					// isRecogThreadAlive was false just before, so every join here returns at
					// once.
					waitForRecogThread();
					// Stored before any branch runs, so even a permission or invalid-command reply
					// reaches this requester. A later start message replaces it.
					mResponseMessenger = msg.replyTo;
					mRequestedCommand_Latest = requestedCommand;
					
					Log.v(TAG, "[OCRService] handler:start("+requestedCommand+")");
					// Every command except the supported-language query goes through the runtime
					// permission check. A true return from startPermissionService is handled as
					// "not yet granted": the client gets PERMISSION_CHECKING now, and a final
					// answer is sent later by onPermissionResult.
					if(requestedCommand == REQUEST_COMMAND_FILE_PATH
							|| requestedCommand == REQUEST_COMMAND_RAW_FOR_SCRAPBOOK
							|| requestedCommand == REQUEST_COMMAND_BITMAP
							|| requestedCommand == REQUEST_COMMAND_RAW_FOR_POINTER_WORD
							|| requestedCommand == REQUEST_COMMAND_CHECK_PERMISSION_STATE ){
						if(PermissionUtils.startPermissionService(getApplicationContext())){
							mIsPermissionGarnted = false;
							Log.e(TAG, "onResume:Return, Runtime permission denial");
							checkNResponsePermissionState(requestedCommand);
							break;
						}else{
							mIsPermissionGarnted = true;
						}
					}
					
					if(requestedCommand == REQUEST_COMMAND_FILE_PATH)
					{
						String recogFilePath = bundle.getString(MSG_FILE_PATH_STR);
						int recogLang = bundle.getInt(MSG_OCR_LANG, -1);
						// Missing keys read as false and 0 by Bundle defaults, so a file-path
						// request without the raw flag gets text only.
						boolean requestedForRawData = bundle.getBoolean(MSG_REQUEST_FOR_RAW_DATA);
						
						OCRRecognition(requestedCommand, recogFilePath, recogLang, requestedForRawData);
					}
					else if(requestedCommand == REQUEST_COMMAND_RAW_FOR_SCRAPBOOK)
					{
						String recogFilePath = bundle.getString(MSG_FILE_PATH_STR);
						int recogLang = bundle.getInt(MSG_OCR_LANG, -1);
						
						// Scrapbook requests send no pointer, no language list and no raw data;
						// they reuse the raw-file worker in whole-page mode.
						OCRRecognition(requestedCommand, recogFilePath, -1, -1, recogLang, null,false);
					}
					else if(requestedCommand == REQUEST_COMMAND_BITMAP)
					{
						// The bitmap is taken from the request Bundle; the bitmap worker recycles
						// it after use.
						Bitmap recogBitmapData = (Bitmap) bundle.getParcelable(MSG_BITMAP_DATA_STR);
						int recogLang = bundle.getInt(MSG_OCR_LANG, -1);
						
						OCRRecognition(requestedCommand, recogBitmapData, recogLang);
					}
					else if(requestedCommand == REQUEST_COMMAND_RAW_FOR_POINTER_WORD)
					{
						String recogFilePath = bundle.getString(MSG_FILE_PATH_STR);
						int pointX = bundle.getInt(MSG_POINTER_X);
						int pointY = bundle.getInt(MSG_POINTER_Y);
						int recogLang = bundle.getInt(MSG_OCR_LANG, -1);
						// Pointer coordinates default to 0 when missing, and the list may be null.
						// In that case only MSG_OCR_LANG chooses the languages.
						int[] recogLangList = bundle.getIntArray(MSG_OCR_LANG_LIST);
						boolean requestedForRawData = bundle.getBoolean(MSG_REQUEST_FOR_RAW_DATA);
						OCRRecognition(requestedCommand, recogFilePath, pointX, pointY, recogLang, recogLangList,requestedForRawData);
					}
					else if(requestedCommand == REQUEST_COMMAND_SUPPORTED_LANGUAGES)
					{
						checkNResponseLangList();
					}
					else if(requestedCommand == REQUEST_COMMAND_CHECK_PERMISSION_STATE){
						checkNResponsePermissionState(requestedCommand);
					}
					else
					{
						// An unknown command is answered at once with the latest command and an
						// empty text.
						StopOCRRecognition(RECOG_RESULT_CODE_INVALID_COMMAND, "");
					}
				}		
				break;
			// Reached by replies that the service posted to its own handler; they are sent on
			// unchanged to mResponseMessenger.
			case MSG_GET_OCR_RECOG_END:
				{
					Bundle b = new Bundle();
					b = msg.getData();
					StopOCRRecognition(b);
				}
				break;
			case MSG_GET_OCR_RECOG_CANCEL:
				{
					Log.v(TAG,"[OCRService] handler:cancel()");
					// Only sets the flag. A running worker sees it at its next check and then
					// reports RECOG_RESULT_CODE_RECOG_CANCEL.
					mRecogCancel = true;
				}
				break;
			default:
				{
				 	Log.e(TAG,"[OCRService] handler : invalid message !(msg:"+msg.what+")");
				}
			}
		}
	}

	/**
	 * Worker for file-path requests. It prepares the database, recognizes the file, turns an empty
	 * OK result into RECOG_ERROR, applies the optional score check, and sends the Bundle itself
	 * from this worker thread.
	 */
	private Runnable mOCRRecogPathRunnable = new Runnable() {
		public void run() {
			mIsThreadRunnging = true;
			mRunningThreadName = THREAD_NAME_PATH;

			OCRUtils.copyDatabase(getApplicationContext());

			if (mRecogCancel) {
				mRecogResult = RECOG_RESULT_CODE_RECOG_CANCEL;
			} else {
				mRecogResult = getOCRTextFromImage(mRecogFilePath, mRecogLang, mRequestedForRawData);
			}
			// Checked again after recognition, so a cancel that arrives while the engine runs
			// still wins over a successful result.
			if (mRecogCancel) {
				mRecogResult = RECOG_RESULT_CODE_RECOG_CANCEL;
			}

			// An OK result with no text becomes RECOG_ERROR, and any failure sends an empty string
			// instead of partial text.
			if (mRecogResult == RECOG_RESULT_CODE_OK) {
				if (mRecogText == null || mRecogText.length() == 0) {
					Log.i(TAG,"Recognition result is null(1)");
					mRecogResult = RECOG_RESULT_CODE_RECOG_ERROR;
					mRecogText = "";
				}
			} else {
				mRecogText = "";
			}

			if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
				Log.i(TAG,"WordPoint before setResult 1 "+SecMOCR.mResultScore);
				// The whole-page score kept in SecMOCR.mResultScore must reach 75 when the feature
				// is on; a score of -1 is left out of the check.
				if (SecMOCR.mResultScore != -1
						&& SecMOCR.mResultScore < 75) {
					Log.e(TAG,"RECOG_RESULT_CODE_RECOG_ERROR : whole score is too low");
					mRecogResult = RECOG_RESULT_CODE_RECOG_ERROR;
					mRecogText = "";
				}
			}
			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, mRequestedCommandInThread);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			// The raw lists are sent whether or not recognition succeeded. getOCRTextFromImage
			// cleared them at its start, so a failed request usually sends empty lists.
			if(mRequestedForRawData) {
				b.putCharArray(MSG_RECOG_CHAR_TEXT_LIST, characterList2charArray(mCharTextList));
				b.putParcelableArrayList( MSG_RECOG_CHAR_RECT_LIST, mCharRectList);
				b.putIntegerArrayList(MSG_RECOG_CHAR_WORD_INDEX_LIST, mCharWordIndexList);
				b.putIntegerArrayList(MSG_RECOG_CHAR_LINE_INDEX_LIST, mCharLineIndexList);
				b.putIntegerArrayList(MSG_RECOG_CHAR_BLOCK_INDEX_LIST, mCharBlockIndexList);
			}

			StopOCRRecognition(b);
			// Cleared only after the reply is sent, so the logging flag covers the whole send.
			mIsThreadRunnging = false;
		}
	};

	/**
	 * Worker for raw-file requests (scrapbook and pointer word). It loads the ARGB file into a
	 * bitmap, recognizes the whole page or the word at mPointerX/mPointerY, and for pointer-word
	 * requests adds the word box, the language and the raw character data.
	 */
	private Runnable mOCRRecogScrapRawPathRunnable = new Runnable() {
		public void run() {

			mIsThreadRunnging = true;
			mRunningThreadName = THREAD_NAME_SCRAP_RAW;

			OCRUtils.copyDatabase(getApplicationContext());

			if (mRecogCancel) {
				mRecogResult = RECOG_RESULT_CODE_RECOG_CANCEL;
			} else {
				// A null bitmap (missing, unreadable or unsupported file) gives
				// RECOG_RESULT_CODE_INVALID_PARAM; the cancel check that follows recycles any
				// bitmap already loaded.
				Bitmap bitmap = getScrapRawBitmap(mRecogFilePath);
				if(mRecogCancel) {
					if (bitmap != null) {
						bitmap.recycle();
					}
					mRecogResult = RECOG_RESULT_CODE_RECOG_CANCEL;
				} else {
					if (bitmap != null) {
						if (mRequestedCommandInThread == REQUEST_COMMAND_RAW_FOR_POINTER_WORD) {
							mRecogResult = getOCRTextFromImage(bitmap, true, mPointerX, mPointerY, mRecogLang, mRecogLangList,mRequestedForRawData);
						} else {
							mRecogResult = getOCRTextFromImage(bitmap, mRecogLang,mRequestedForRawData);
						}
						// Safe to recycle here because getOCRTextFromImage has copied the pixels
						// into its own int buffer.
						bitmap.recycle();
					} else {
						mRecogResult = RECOG_RESULT_CODE_INVALID_PARAM;
					}
				}
			}
			if (mRecogCancel) {
				mRecogResult = RECOG_RESULT_CODE_RECOG_CANCEL;
			}

			if (mRecogResult == RECOG_RESULT_CODE_OK) {
				if (mRecogText == null || mRecogText.length() == 0) {
					Log.i(TAG,"Recognition result is null(2)");
					mRecogResult = RECOG_RESULT_CODE_RECOG_ERROR;
					mRecogText = "";
				}
			} else {
				mRecogText = "";
			}

			if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
				Log.i(TAG,"WordPoint before setResult 2 "+SecMOCR.mResultScore);
				if (SecMOCR.mResultScore != -1
						&& SecMOCR.mResultScore < 75) {
					if(mRequestedCommandInThread == REQUEST_COMMAND_RAW_FOR_POINTER_WORD 
							&& mRecogWordScore > Feature.OCR_VALID_STANDARD_POINT_FOR_INVALID_WORD_OF_POINTER_WORD) {
						Log.v(TAG,"[PointerWord] whole score is too low("+SecMOCR.mResultScore+"), but word score is ok("+mRecogWordScore+")");
					} else {
						Log.e(TAG,"RECOG_RESULT_CODE_RECOG_ERROR : whole score is too low("+SecMOCR.mResultScore+")");
						mRecogResult = RECOG_RESULT_CODE_RECOG_ERROR;
						mRecogText = "";
					}
				}
			}

			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, mRequestedCommandInThread);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			
			if(mRequestedCommandInThread == REQUEST_COMMAND_RAW_FOR_POINTER_WORD)
			{
				if(mRequestedForRawData) {
					// Fallback: a pointer-word request that failed but still produced characters
					// is reported as OK with null text. The client then gets the characters, and a
					// center index from getCenterIndexInCharList that points at the character
					// nearest the pointer.
					if(mRecogResult != RECOG_RESULT_CODE_OK && mCharTextList != null && mCharTextList.size() > 0)
					{
						mCenterIndexInCharList = getCenterIndexInCharList(mPointerX, mPointerY, mCharRectList);
						mRecogResult = RECOG_RESULT_CODE_OK;
						mRecogText = null; //reset
						
						b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
						b.putString(MSG_RECOG_TEXT_STR, mRecogText);
					}
					
					// On success this is the index set by checkOCRPointerIndex; after the fallback
					// it comes from getCenterIndexInCharList; otherwise it stays -1 from
					// initRawResultValue.
					b.putInt(MSG_RECOG_CENTER_INDEX_IN_CHAR_LIST, mCenterIndexInCharList);
					b.putCharArray(MSG_RECOG_CHAR_TEXT_LIST, characterList2charArray(mCharTextList));
					b.putParcelableArrayList( MSG_RECOG_CHAR_RECT_LIST, mCharRectList);
					b.putIntegerArrayList(MSG_RECOG_CHAR_WORD_INDEX_LIST, mCharWordIndexList);
					b.putIntegerArrayList(MSG_RECOG_CHAR_LINE_INDEX_LIST, mCharLineIndexList);
					b.putIntegerArrayList(MSG_RECOG_CHAR_BLOCK_INDEX_LIST, mCharBlockIndexList);
				}
				
				// The word box is added only when one was kept. After the fallback it is normally
				// null, so only the recognized language goes out.
				if(mRecogResult == RECOG_RESULT_CODE_OK)
				{
					if(mResultRect != null) b.putParcelable(MSG_RECOG_WORD_RECT_STR, mResultRect);
					b.putInt(MSG_RECOG_RECOGNIZED_LANG_STR, mRecognizedLang);
				}
			}
			StopOCRRecognition(b);
			mIsThreadRunnging = false;
		}
	};

	/**
	 * Worker for bitmap requests. It never returns raw data and always recycles the client bitmap,
	 * whether recognition succeeded, failed or was cancelled.
	 */
	private Runnable mOCRRecogBitmapRunnable = new Runnable() {
		public void run() {

			mIsThreadRunnging = true;
			mRunningThreadName = THREAD_NAME_BITMAP;

			// Runs before each recognition in all three workers, whatever the request.
			OCRUtils.copyDatabase(getApplicationContext());

			if (mRecogCancel) {
				mRecogResult = RECOG_RESULT_CODE_RECOG_CANCEL;
			} else {
				mRecogResult = getOCRTextFromImage(mRecogBitmap, mRecogLang,false);
			}
			if(mRecogBitmap != null)
			{
				mRecogBitmap.recycle();
				mRecogBitmap = null;
			}
			if (mRecogCancel) {
				Log.e(TAG, "recognition cancel");
				mRecogResult = RECOG_RESULT_CODE_RECOG_CANCEL;
			}

			if (mRecogResult == RECOG_RESULT_CODE_OK) {
				if (mRecogText == null || mRecogText.length() == 0) {
					Log.i(TAG,"Recognition result is null(3)");
					mRecogResult = RECOG_RESULT_CODE_RECOG_ERROR;
					mRecogText = "";
				}
			} else {
				mRecogText = "";
			}

			if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
				Log.i(TAG,"WordPoint before setResult 1 "+SecMOCR.mResultScore);
				if (SecMOCR.mResultScore != -1 && SecMOCR.mResultScore < 75) {
					Log.e(TAG,"RECOG_RESULT_CODE_RECOG_ERROR : whole score is too low");
					mRecogResult = RECOG_RESULT_CODE_RECOG_ERROR;
					mRecogText = "";
				}
			}

			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, mRequestedCommandInThread);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			StopOCRRecognition(b);
			mIsThreadRunnging = false;
		}
	};

	/**
	 * Registers the permission receiver and hands out the Messenger binder that clients send
	 * requests through. The version lookup only feeds the log, and a failed lookup leaves it
	 * empty.
	 */
	@Override
	public IBinder onBind(Intent arg0) 
	{
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
		}catch(Exception e)	{ } 
		Log.v(TAG,"[OCRService] onBind() (version:"+versionName+")");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sec.ocr.service.action.PERMISSION_RESULT");
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		return mServiceMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG,"[OCRService] onDestroy");
		super.onDestroy();
	}

	/**
	 * Undoes onBind. The receiver is removed (an unregistered receiver only logs), the running
	 * worker is told to cancel, and queued start requests are dropped, so nothing is sent to a
	 * client that has gone.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG,"[OCRService] onUnbind");
		
		try{
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "mBroadcastReceiver isn't registered : " + e);
		}
				 
		if(mRecogCancel == false) mRecogCancel = true;
		// A request still waiting for the running recognition goes with it.
		mOCRRecogHandler.removeMessages(MSG_GET_OCR_RECOG_START);

		return super.onUnbind(intent);
	}

	/**
	 * Path request without a pointer or language list.
	 */
	private synchronized void OCRRecognition(int requestedCommand, String recogFilePath, int recogLang, boolean requestedForRawData) {
		OCRRecognition(requestedCommand, recogFilePath, -1, -1, recogLang, null, requestedForRawData);
	}
	
	/**
	 * Resets the cancel flag and the per-request fields, then stores the new parameters and starts
	 * the worker. Fields are written before Thread.start, so the new thread sees them. Without
	 * permission it posts PERMISSION_CHECKING to its own handler instead; commands other than file
	 * path, scrapbook and pointer word get INVALID_COMMAND the same way.
	 */
	private synchronized void OCRRecognition(int requestedCommand, String recogFilePath, int pointX, int pointY, int recogLang, int[] recogLangList, boolean requestedForRawData) {
		Log.v(TAG, "[OCRService] OCRRecognition : type:"+requestedCommand+",path:"
				+recogFilePath+",recogLang:"+recogLang );
		mRecogCancel = false;
		mRecogFilePath = recogFilePath;
		mRecogLangList = null;
		mRecogLang = -1;
		if(!mIsPermissionGarnted){
			mRecogResult = RECOG_RESULT_CODE_PERMISSION_CHECKING;
			mRecogText = "";
			Message msg = Message.obtain();
			msg.what = MSG_GET_OCR_RECOG_END;
			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, requestedCommand);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			msg.setData(b);
			mOCRRecogHandler.sendMessage(msg);
		}
		else if (requestedCommand == REQUEST_COMMAND_FILE_PATH) {

			// Joins any earlier worker before the shared fields are overwritten; the handler has
			// already waited, so normally this returns at once.
			waitForRecogThread(); 
			mRequestedCommandInThread = requestedCommand;
			mRecogLang = recogLang;
			mRequestedForRawData = requestedForRawData;
			mOCRRecogPathThread = new Thread(mOCRRecogPathRunnable);
			if( mOCRRecogPathThread != null ) {
				mOCRRecogPathThread.start();
			} else {
				Log.e(TAG, "[OCRService] OCRRecognition : mOCRRecogPathThread is null => break");
			}
		} else if (requestedCommand == REQUEST_COMMAND_RAW_FOR_SCRAPBOOK || requestedCommand == REQUEST_COMMAND_RAW_FOR_POINTER_WORD) {
			waitForRecogThread(); 
			mRequestedCommandInThread = requestedCommand;
			mRecogLang = recogLang;
			// Pointer position and language list are set only for pointer-word requests; for
			// scrapbook the language list stays null and the pointer keeps its earlier value,
			// which the whole-page path does not read.
			if(requestedCommand == REQUEST_COMMAND_RAW_FOR_POINTER_WORD)
			{
				mPointerX = pointX;
				mPointerY = pointY;
				mRecogLangList = recogLangList;
			}
			mRequestedForRawData = requestedForRawData;
			mOCRRecogScrapRawPathThread = new Thread(mOCRRecogScrapRawPathRunnable);
			if( mOCRRecogScrapRawPathThread != null ) {
				mOCRRecogScrapRawPathThread.start();
			} else {
				Log.e(TAG, "[OCRService] OCRRecognition : mOCRRecogScrapRawPathThread is null => break");
			}
		}else{
			mRecogResult = RECOG_RESULT_CODE_INVALID_COMMAND;
			mRecogText = "";
			Message msg = Message.obtain();
			msg.what = MSG_GET_OCR_RECOG_END;
			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, requestedCommand);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			msg.setData(b);
			mOCRRecogHandler.sendMessage(msg);
		}
	}

	/**
	 * Bitmap request: the same permission gate, then the bitmap worker takes the client bitmap
	 * through mRecogBitmap.
	 */
	private synchronized void OCRRecognition(int requestedCommand, Bitmap imgBitmap, int recogLang) {

		Log.v(TAG, "[OCRService] OCRRecognition : bitmap");
		mRecogCancel = false;
		mRecogLang = -1;
		if(!mIsPermissionGarnted){
			mRecogResult = RECOG_RESULT_CODE_PERMISSION_CHECKING;
			mRecogText = "";
			Message msg = Message.obtain();
			msg.what = MSG_GET_OCR_RECOG_END;
			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, requestedCommand);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			msg.setData(b);
			mOCRRecogHandler.sendMessage(msg);
		}
		else{
			waitForRecogThread(); 
			mRequestedCommandInThread = requestedCommand;
			mRecogBitmap = imgBitmap;
			mRecogLang = recogLang;
			mOCRRecogBitmapThread  = new Thread(mOCRRecogBitmapRunnable);
			mOCRRecogBitmapThread.start();
		}
	}

	/**
	 * True when langID is non-negative and appears in the cached supported list; negative IDs are
	 * rejected without loading the list.
	 */
	private boolean isSupportedLang(int langID)
	{
		boolean supported = false;
		if(langID >= 0)
		{
			ArrayList<Integer> langList = getSupportedLangList();
			if(langList.contains(langID))
			{
				supported = true;
			}
		}

		return supported;
	}
	
	/**
	 * Replies with the cached language list and the latest command. The reply is posted to the
	 * service's own handler, which forwards it to the client.
	 */
	private void checkNResponseLangList()
	{
		ArrayList<Integer> langList = getSupportedLangList();
		Log.v(TAG,"check the supported language list:"+(langList != null ? langList.size() : 0));
		
		Message msg = Message.obtain();
		msg.what = MSG_GET_OCR_RECOG_END;

		Bundle b = new Bundle();
		b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, mRequestedCommand_Latest);
		b.putIntegerArrayList(MSG_RECOG_SUPPORTED_LANG_LIST_STR,langList); 
		msg.setData(b);
		mOCRRecogHandler.sendMessage(msg);
	}
	/**
	 * Reports PERMISSION_CHECKING when the last start message found permission missing, otherwise
	 * PERMISSION_OK, echoing the given command; either reply goes through the service's own
	 * handler.
	 */
	private void checkNResponsePermissionState(int requestedCommand)
	{
		if(!mIsPermissionGarnted){
			mRecogResult = RECOG_RESULT_CODE_PERMISSION_CHECKING;
			mRecogText = "";
			
			Message msg = Message.obtain();
			msg.what = MSG_GET_OCR_RECOG_END;
			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, requestedCommand);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			msg.setData(b);
			mOCRRecogHandler.sendMessage(msg);
		}
		else{
			mRecogResult = RECOG_RESULT_CODE_PERMISSION_OK;
			mRecogText = "";
			
			Message msg = Message.obtain();
			msg.what = MSG_GET_OCR_RECOG_END;
			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, requestedCommand);
			b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
			b.putString(MSG_RECOG_TEXT_STR, mRecogText);
			msg.setData(b);
			mOCRRecogHandler.sendMessage(msg);
		}
	}
	/**
	 * True while any of the three worker threads has started and not yet finished. handleMessage
	 * uses it to requeue start requests instead of blocking the main thread.
	 */
	private boolean isRecogThreadAlive() {
		return (mOCRRecogScrapRawPathThread != null && mOCRRecogScrapRawPathThread.isAlive())
				|| (mOCRRecogPathThread != null && mOCRRecogPathThread.isAlive())
				|| (mOCRRecogBitmapThread != null && mOCRRecogBitmapThread.isAlive());
	}

	/**
	 * Joins the three workers in turn; a thread that has already ended returns at once. An
	 * interrupt stops the wait early and is only logged.
	 */
	private void waitForRecogThread() {
		Log.v(TAG,"[OCRService] waitForRecogThread++(running:"+mIsThreadRunnging
				+(mIsThreadRunnging?", name:"+mRunningThreadName:"")+")");
		try {
			if(mOCRRecogScrapRawPathThread != null) mOCRRecogScrapRawPathThread.join();
			if(mOCRRecogPathThread != null) mOCRRecogPathThread.join();
			if(mOCRRecogBitmapThread != null) mOCRRecogBitmapThread.join();
		} catch (InterruptedException e) {
			Log.v(TAG, "[OCRService] waitForRecogThread : " +e);
		}
		Log.v(TAG,"[OCRService] waitForRecogThread--");
	}
	
	/**
	 * Picks the character nearest the pointer: the first rectangle that contains it wins outright;
	 * otherwise the smallest distance to the nearest edges wins, with vertical distance counted
	 * twice. Example: pointer (50,40), rect A (60,30)-(70,50) scores 10+0=10, rect B
	 * (45,0)-(55,34) scores 0+6*2=12, so A is chosen. Ties keep the earlier index, and an empty or
	 * null list gives -1.
	 */
	private int getCenterIndexInCharList(int pointerX, int pointerY, ArrayList<Rect> characterRectList) {
		int centerIndex = -1;
		int centerDistance = 999999;
		
		if(characterRectList == null || characterRectList.size() == 0) {
			return -1;
		}
		
		for(int i=0;i<characterRectList.size();i++) {
			Rect charRect = characterRectList.get(i);
			if(charRect.contains(pointerX, pointerY)) {
				return i;
			}

			int charDistanceX = 0;
			int charDistanceY = 0;

			if (pointerX >= charRect.left && pointerX <= charRect.right) {

				charDistanceX = 0;
			} else {

				charDistanceX = Math.min(Math.abs(charRect.left - pointerX),
						Math.abs(charRect.right - pointerX));
			}
			if (pointerY >= charRect.top && pointerY <= charRect.bottom) {
				charDistanceY = 0;
			} else {
				charDistanceY = Math.min(Math.abs(charRect.top - pointerY),
						Math.abs(charRect.bottom - pointerY));
			}
			int charDistance = charDistanceX + charDistanceY * 2;

			if (charDistance < centerDistance) {
				centerDistance = charDistance;
				centerIndex = i;
			}
		}
		
		return centerIndex;
	}

	/**
	 * Unboxes the Character list into a char array of the same length for Bundle.putCharArray; a
	 * null list gives null.
	 */
	public char[] characterList2charArray(ArrayList<Character> list) {

		if(list == null)
			return null;

		char[] toReturn = new char[list.size()];    
		int i = 0;     
		for (char c : list) {
			toReturn[i++] = c;
		}
		return toReturn;
	}

	/**
	 * Sends a reply built from a result code and text, tagged with the latest command. It is used
	 * when no worker Bundle exists, such as an invalid command.
	 */
	private void StopOCRRecognition(int aResultCode, String aResultText)
	{
		if(mResponseMessenger == null)
		{
			Log.e(TAG,"StopOCRRecognition:response messenger is null(1)=>return(resultCode:"+aResultCode+",txt:"+aResultText );
		}
		else
		{
			Message msg = Message.obtain(null,MSG_GET_OCR_RECOG_END);
			Bundle b = new Bundle();
			b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, mRequestedCommand_Latest);
			b.putInt(MSG_RECOG_RESULT_STR, aResultCode);
			b.putString(MSG_RECOG_TEXT_STR, aResultText);
			Log.v(TAG, "[OCRService] end("+mRequestedCommand_Latest+","+aResultCode+")");
			msg.setData(b);
			try 
			{
				mResponseMessenger.send(msg);
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a ready Bundle, whether a worker built it or the end case forwards it. A null Bundle
	 * becomes PROCESS_ERROR. The call is made from worker threads as well as the main thread.
	 */
	private void StopOCRRecognition(Bundle b) {
		if(b == null)
		{
			StopOCRRecognition(RECOG_RESULT_CODE_PROCESS_ERROR, "");
		}
		else 
		{
			
			if(mResponseMessenger == null)
			{
				Log.e(TAG,"StopOCRRecognition:response messenger is null(2)=>return");
			}
			else 
			{
				try {
					Log.v(TAG, "[OCRService] end("+b.getInt(MSG_RECOG_REQUESTED_COMMAND_STR)+","+
							b.getInt(MSG_RECOG_RESULT_STR)+")");
				}catch(Exception e) {e.printStackTrace();}
				Message msg = Message.obtain(null,MSG_GET_OCR_RECOG_END);
				msg.setData(b);
				try 
				{
					mResponseMessenger.send(msg);
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recognizes an image file as whole-page text. Steps: size check, decode, cancel check,
	 * rotation, engine size check, crop to a width that is a multiple of 4, copy to an int buffer,
	 * OcrDNR, then SecMOCR with the saved language set. Words are then joined into mRecogText, and
	 * characters are copied when raw data is requested.
	 */
	private int getOCRTextFromImage(String aGalleryFilePath, int recogLang, boolean requestedForRawData) {
		Bitmap imageBmp = null, alignedImageBmp = null;
		boolean bIsLocalFilePath = true;
		Uri bImageUri = null;
		ContentResolver contentResolver = getApplicationContext().getContentResolver();
		int[] recogOutBuff=null, recogInBuff=null;
		Log.i(TAG,"getOCRWholeDataFromImage(path)");
		mRecogText = "";
		// Cleared before the first early return, so failures leave empty raw lists instead of
		// another request's characters.
		initRawResultValue();
		int rotationDegree = 0;
		if (aGalleryFilePath == null) {
			Log.e(TAG,"error : file path is null");
			return RECOG_RESULT_CODE_INVALID_PATH;
		}

		if (bIsLocalFilePath) {
			// The file is checked by OCRUtils before it is decoded, so an oversized image never
			// gets as far as bitmap allocation.
			if (!OCRUtils.checkImageSize(getApplicationContext(), aGalleryFilePath)) {
				Log.e(TAG,"error : The image is too large");
				return RECOG_RESULT_CODE_TOO_LARGET_IMAGE;
			}
		} else {
			if (!OCRUtils.checkImageSize(getApplicationContext(), bImageUri)) {
				Log.e(TAG,"error : The image is too large");
				return RECOG_RESULT_CODE_TOO_LARGET_IMAGE;
			}
		}

		if (bIsLocalFilePath) {
			imageBmp = ImageDecodeUtils.decodeBitmap(aGalleryFilePath);
		} else {
			try {
				imageBmp = MediaStore.Images.Media.getBitmap(contentResolver,
						bImageUri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Cancelling between decode and rotation frees the decoded bitmap straight away.
		if (mRecogCancel) {
			if (imageBmp != null) {
				imageBmp.recycle();
			}
			return RECOG_RESULT_CODE_RECOG_CANCEL;
		}

		if (imageBmp == null)
			return RECOG_RESULT_CODE_INVALID_PATH;

		if (bIsLocalFilePath) {
			rotationDegree = ImageManager.getDegreeFromFilePath(
					contentResolver, aGalleryFilePath);
		}
		// Turns the bitmap by the angle ImageManager reports for the file before any size is
		// measured, so the width and height below are those after rotation.
		imageBmp = ImageUtils.rotateBitmap(imageBmp, rotationDegree, true);
		int imageStrideWidth = imageBmp.getWidth();
		// Drops the remainder of the width divided by 4. Example: a 1023x768 bitmap gives
		// imageWidth 1020, which differs from the stride of 1023, so a 1020x768 copy is made
		// below.
		int imageWidth = imageStrideWidth - (imageStrideWidth % 4);
		int imageHeight = imageBmp.getHeight();
		Log.v(TAG,"Image size : " + imageStrideWidth + "x" + imageHeight);
		// The engine check uses the trimmed width. The log divides MAX_RECOG_SIZE by 1,000,000 to
		// print the limit in megapixels.
		if (!SecMOCR.isSupported(imageWidth, imageHeight)) {
			Log.e(TAG,"Image size(" + 
					imageWidth + " x " + imageHeight + ") is bigger than "
					+ SecMOCR.MAX_RECOG_SIZE + "(" + SecMOCR.MAX_RECOG_SIZE
					/ 1000000 + ")M");
			imageBmp.recycle();
			imageBmp = null;
			Log.e(TAG,"error : The image is too large");
			return RECOG_RESULT_CODE_TOO_LARGET_IMAGE;
		}
		
		// Crops to the trimmed width. On OutOfMemoryError it calls System.gc and tries once more;
		// if the retry also fails, the request ends with RECOG_ERROR.
		if (imageStrideWidth != imageWidth) {
			Log.v(TAG, "aliged Image size : " + imageWidth + "x" + imageHeight);
			try {
				alignedImageBmp = Bitmap.createBitmap(imageBmp, 0, 0, imageWidth, imageHeight);
			} catch (OutOfMemoryError e) {
				if (alignedImageBmp != null) {
					alignedImageBmp.recycle();
					alignedImageBmp = null;
				}
				System.gc();
				try {
					alignedImageBmp = Bitmap.createBitmap(imageBmp, 0, 0, imageWidth, imageHeight);
				} catch (OutOfMemoryError e1) {
					Log.e(TAG,"[getOCRWholeDataFromImage()] out of memory(1):"+imageWidth*imageHeight);
					if (alignedImageBmp != null) {
						alignedImageBmp.recycle();
						alignedImageBmp = null;
					}
					System.gc();
				}
			}
			
			if (alignedImageBmp == null) {
				imageBmp.recycle();
				imageBmp = null;
				Log.e(TAG,"error : alignedImageBmp is null");
				return RECOG_RESULT_CODE_RECOG_ERROR;
			}
			imageBmp = alignedImageBmp;
		}

		try {
			// One int per pixel. Example: 1020x768 needs 783,360 ints, about 3 MB. The allocation
			// is retried once after System.gc.
			recogInBuff = new int[imageWidth * imageHeight];
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				recogInBuff = new int[imageWidth * imageHeight];
			} catch (OutOfMemoryError e1) {
				Log.e(TAG,"[getOCRWholeDataFromImage()] out of memory(2):"+imageWidth*imageHeight);
				recogInBuff = null;
				System.gc();
			}
		}
		if(recogInBuff != null && imageBmp != null) {
		    int offset = 0;
		    try {
		        // Copies rows with stride imageWidth, so the buffer rows match the width given to
		        // the engine.
		        imageBmp.getPixels(recogInBuff, 0, imageWidth, 0, offset, imageWidth,imageHeight);
		    } catch(IllegalArgumentException e) {
		        e.printStackTrace();
		        Log.e(TAG, "[getOCRWholeDataFromImage] IllegalArgumentException: x + width(" + imageBmp
		                + ") must be <= bitmap.width():" + imageBmp.getWidth() + "x" + imageBmp.getHeight());
		        recogInBuff = null;
		    }
		    catch(ArrayIndexOutOfBoundsException e) {
		        e.printStackTrace();
		        Log.e(TAG, "[getOCRWholeDataFromImage] Error ArrayIndexOutOfBoundsException !");
		        recogInBuff = null;
		    }
		}else{
			Log.e(TAG,"[getOCRWholeDataFromImage()] invalid state(1)");
			recogInBuff = null;
		}
		
		// Both bitmaps are recycled once their pixels are in the int buffer; from here on only
		// recogInBuff holds the image.
		if (alignedImageBmp != null) {
			alignedImageBmp.recycle();
			alignedImageBmp = null;
		}
		if(imageBmp != null)
		{
			imageBmp.recycle();
			imageBmp = null;
		}
		if(recogInBuff == null)
		{
			Log.e(TAG,"[getOCRWholeDataFromImage()] fail(1)");
			recogInBuff = null;
			Log.e(TAG,"error : recogInBuff is null");
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}

		// Alias, not a copy: the same array goes through OcrDNR.ProcessDNR and is then handed to
		// the engine.
		recogOutBuff = recogInBuff;
		if (mRecogCancel) {
			return RECOG_RESULT_CODE_RECOG_CANCEL;
		}

		Log.v(TAG,"[ProcessDNR ++] imageWidth : "+imageWidth+", imageHeight : "+imageHeight);
		OcrDNR.ProcessDNR(recogOutBuff, imageWidth, imageHeight);
		Log.v(TAG,"[ProcessDNR --] ");

		Log.i(TAG,"[getOCRWholeDataFromImage()] decoding success ");

		if (mRecogCancel) {
			return RECOG_RESULT_CODE_RECOG_CANCEL;
		}

		// The engine gets the language set saved in RecognitionLanguageSetting, loaded for the
		// requested language after conversion with getLangID2MocrID, and the whole buffer as its
		// region with inclusive corners (0,0) and (width-1,height-1).
		mOCR = SecMOCR.getInstance();
		if(mOCR == null)
		{
			Log.e(TAG,"[getOCRWholeDataFromImage()] mOCR is null");
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}

		RecognitionLanguageSetting recogLangSet = new RecognitionLanguageSetting(this);
		
		recogLangSet.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR, OCRLangManager.getLangID2MocrID(recogLang));
		int[] languageSet = recogLangSet.getEngineLanguageSelectedSet(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
		SecMOCR.setRecognitionLanguage(languageSet);
		SecMOCR.setJPEGData(recogOutBuff, imageWidth, imageHeight, 0, 0, imageWidth - 1, imageHeight - 1);

		// Any Exception or Error from recognition closes the engine and gives RECOG_ERROR. The
		// success path closes it too, so MOCR_Close follows every started recognition.
		try {
			mOCR.startRecognition(getApplicationContext());
			mOCR.getRecogResult();
		} catch (Exception ep) {
			Log.e(TAG,"[getOCRTextFromImage1] Exception : "+ep);
			mOCR.MOCR_Close();
			mRecogText  = "";
			return RECOG_RESULT_CODE_RECOG_ERROR;
		} catch (Error er) {
			Log.e(TAG,"[getOCRTextFromImage1] Error : "+er);
			mOCR.MOCR_Close();
			mRecogText = "";
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}
		mOCR.MOCR_Close();

		if (mRecogCancel) {
			return RECOG_RESULT_CODE_RECOG_CANCEL;
		}

		ArrayList<Character> nWholeOriginalCharText = null;
		ArrayList<Rect> nWholeOriginalCharRect = null;		
		ArrayList<Integer> nWholeOriginalCharWordIndex = null;
		ArrayList<Integer> nWholeOriginalCharLineIndex = null;
		ArrayList<Integer> nWholeOriginalCharBlockIndex = null;

		// Results are read from static SecMOCR fields after the engine is closed. The word arrays
		// share one index: word k has text, line and block at index k.
		int nNumberOfWholeOriginalWord = SecMOCR.mWholeOriginalWordNum;
		String[] nWholeOriginalWordText = SecMOCR.mWholeOriginalWordText;
		int[] nWholeOriginalWordLineIndex = SecMOCR.mWholeOriginalWordLineIndex;
		int[] nWholeOriginalWordBlockIndex = SecMOCR.mWholeOriginalWordBlockIndex;
		boolean[] mWholeOriginalWordValid = SecMOCR.mWholeOriginalWordValid;
		// Character-level results are read only when Feature.USE_WHOLE_CHAR_RESULT is on;
		// otherwise no raw characters can be returned.
		if(Feature.USE_WHOLE_CHAR_RESULT)
		{
			nWholeOriginalCharText =SecMOCR.mWholeOriginalCharText ;
			nWholeOriginalCharRect = SecMOCR.mWholeOriginalCharRect;		
			nWholeOriginalCharWordIndex = SecMOCR.mWholeOriginalCharWordIndex;
			nWholeOriginalCharLineIndex = SecMOCR.mWholeOriginalCharLineIndex;
			nWholeOriginalCharBlockIndex = SecMOCR.mWholeOriginalCharBlockIndex;
		}
		String recognizedText="";

		// All three word arrays must be present; when the score feature is on, the per-word valid
		// flags must be present as well.
		if(nWholeOriginalWordLineIndex != null && nWholeOriginalWordBlockIndex != null && nWholeOriginalWordText != null)
		{
			if(Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED && mWholeOriginalWordValid == null)
			{
				return RECOG_RESULT_CODE_RECOG_ERROR;
			}
			else
			{
				if(nNumberOfWholeOriginalWord > 0)
				{
					int line  = nWholeOriginalWordLineIndex[0];
					int block = nWholeOriginalWordBlockIndex[0];

					for(int idx=0; idx < nNumberOfWholeOriginalWord ; idx++)
					{
						if(!Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED || mWholeOriginalWordValid[idx])
						{
							if(nWholeOriginalWordLineIndex[idx] != line)
							{
								if(!Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED || !recognizedText.equals(""))
								{
									recognizedText+="\n";
								}
								line = nWholeOriginalWordLineIndex[idx];
							}
							recognizedText += nWholeOriginalWordText[idx]+" ";
						}
					}

				}
				// Zero words still return OK with empty text; the worker then turns that into
				// RECOG_ERROR.
				mRecogText = recognizedText;
				if (requestedForRawData) {
					if (nWholeOriginalCharText != null) {
						for (int idx = 0; idx < nWholeOriginalCharText.size(); idx++) {
							mCharTextList.add(nWholeOriginalCharText.get(idx));
							mCharRectList.add(nWholeOriginalCharRect.get(idx));
							mCharWordIndexList.add(nWholeOriginalCharWordIndex.get(idx));
							mCharLineIndexList.add(nWholeOriginalCharLineIndex.get(idx));
							mCharBlockIndexList.add(nWholeOriginalCharBlockIndex.get(idx));
						}
					}
				}
			}
		}
		else
		{
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}
		return RECOG_RESULT_CODE_OK;
	}

	/**
	 * Chooses the word whose rectangle is nearest the pointer. The pointer box is widened by the
	 * dimension resources, and a taller limit box adds the boundary values above and below. Words
	 * that hit the pointer box outrank words that only hit the limit box. Distance is the plain
	 * sum of gaps to the nearest edges. Returns -1 for a null list, negative coordinates or no
	 * hit.
	 */
	public int getOCRPointerIndex(Rect[] rectList, int pointerX, int pointerY) {
		int popupIndex = -1;
		int popupdistance = 999999;
		boolean popupInFocus = false;
		
		int pointer_add_left = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_left);
		int pointer_add_top = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_top);
		int pointer_add_right = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_right);
		int pointer_add_bottom = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_bottom);
		int pointer_boundary_up = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_boundry_up);		
		int pointer_boundary_down = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_boundry_down);		

		// The left and top edges stop at 0 instead of going negative. Example: pointer (5,200)
		// with an add-left of 10 gives a box left edge of 0.
		int pointer_left = pointerX >= pointer_add_left ? pointerX - pointer_add_left : 0;
		int pointer_top = pointerY >= pointer_add_top ? pointerY - pointer_add_top : 0;
		int pointer_right = pointerX + pointer_add_right;
		int pointer_bottom = pointerY + pointer_add_bottom;
		
		Rect pointer_rect = new Rect(pointer_left,pointer_top,pointer_right,pointer_bottom);

		Rect pointer_limit_rect = new Rect (pointer_left,pointer_top-pointer_boundary_up,pointer_right,pointer_bottom+pointer_boundary_down);

		boolean inFocus = false;
		if(rectList == null || pointerX < 0 || pointerY < 0)
		{
			Log.e(TAG, "getOCRPointerIndex : Invalid param("+pointerX+","+pointerY+","+(rectList==null?"Rect list is null":"Rect list is not null"));
			popupIndex = -1;
		}
		else		
		{
			
			Log.v(TAG, " ***getOCRPointerIndex : boundaryUp = "+pointer_boundary_up+", boundaryDown = "+pointer_boundary_down);
			Log.v(TAG, "getOCRPointerIndex : focus (left,top) - (right-bottom) : pointerX,pointerY => "+pointer_rect+" : "+pointerX+","+pointerY);
			Log.v(TAG, "getOCRPointerIndex : limit (left,top) - (right-bottom)  => "+pointer_limit_rect);

			for (int i = 0; i < rectList.length; i++) 
			{
				inFocus = false;
				if(Rect.intersects(pointer_rect, rectList[i]))
				{
					inFocus = true;
					// The first word that hits the pointer box resets the best distance, so any
					// earlier limit-box candidate is replaced, and later limit-box words are no
					// longer considered.
					if(!popupInFocus)
					{
						popupdistance = 999999;
						popupInFocus = true;
					}
					
					Log.v(TAG, "[OCR]getOCRPointerIndex["+i+"]["+SecMOCR.mWholeOriginalWordText[i]+"],Rect:"+rectList[i]+" : O ===> in Focus" );

				}
				else if(!popupInFocus && Rect.intersects(pointer_limit_rect, rectList[i]))
				{
					// Lower priority than other focus area  
					inFocus = true;
					
					Log.v(TAG, "[OCR]getOCRPointerIndex["+i+"]["+SecMOCR.mWholeOriginalWordText[i]+"],Rect:"+rectList[i]+" : O ===> in LimitFocus" );
				}
				else
				{
					Log.v(TAG, "[OCR]getOCRPointerIndex["+i+"]["+SecMOCR.mWholeOriginalWordText[i]+"],Rect:"+rectList[i]+" : X");

				}
				
				if(inFocus)
				{
					int distanceX = 0;
					int distanceY = 0;
					if(pointerX >= rectList[i].left && pointerX <= rectList[i].right)
					{
						distanceX = 0;
					}
					else
					{
						distanceX = Math.min(Math.abs(rectList[i].left - pointerX), Math.abs(rectList[i].right - pointerX));
					}
					if (pointerY >= rectList[i].top && pointerY <= rectList[i].bottom) {
						distanceY = 0;
					}
					else
					{
						distanceY = Math.min(Math.abs(rectList[i].top - pointerY), Math.abs(rectList[i].bottom - pointerY));
					}
					
					int distance = distanceX + distanceY;

					if(distance < popupdistance)
					{
						popupIndex = i;
						popupdistance = distance;

					}
				}
			}

			if(popupIndex >= 0)
			{
				// The per-word valid flag only changes the log message; the index is returned
				// either way.
				if(SecMOCR.mWholeOriginalWordValid == null || popupIndex >= SecMOCR.mWholeOriginalWordValid.length || SecMOCR.mWholeOriginalWordValid[popupIndex])
				{
					Log.v(TAG, "[OCR]getOCRPointerIndex : popupData["+popupIndex+"] => Rect:("+rectList[popupIndex].left+","+rectList[popupIndex].top+")-("+rectList[popupIndex].right+","+rectList[popupIndex].bottom+")");
				}
				else
				{
					Log.v(TAG, "[OCR]getOCRPointerIndex : Invalid!! : popupData["+popupIndex+"] => Rect:("+rectList[popupIndex].left+","+rectList[popupIndex].top+")-("+rectList[popupIndex].right+","+rectList[popupIndex].bottom+")");
				}
			}
			else
			{
				Log.v(TAG, "[OCR]getOCRPointerIndex : no match !!");
			}
		}
		return popupIndex;
	}

	/**
	 * True only for a one-character string that is neither a digit nor a \W match. Without the
	 * (?U) flag used by removeSpecial, \W here covers everything outside ASCII letters, digits and
	 * underscore. A null ch is caught and gives false.
	 */
	private boolean isCharacter(Character ch)
	{
		boolean result = false;
		
		try
		{
			if(! ch.toString().matches("[\\W0-9]")){ // neither a non-word character nor a digit
				result = true;
			}
		}catch(NullPointerException npe){
			Log.e(TAG, ch + "," + npe);
		}
		return result;
	}
	
	/**
	 * Finds the pointer word from character data. The first engine word whose box contains the
	 * pointer is taken, and its characters are collected. The character nearest the pointer
	 * becomes the center, and the span grows left and right over letters. The span is narrowed at
	 * unusually wide gaps and kept only if its box overlaps the pointer box. On success it sets
	 * mRecogText, mResultRect, mRecogWordScore and mCenterIndexInCharList.
	 */
	public boolean checkOCRPointerIndex(int pointerX, int pointerY, String[] wholeOriginalWordText, Rect[] wholeOriginalWordRect, int[] wholeOriginalWordRecognizedLang,
			boolean bUsingWholeChar, 
			ArrayList<Character> wholeOriginalCharText, ArrayList<Rect> wholeOriginalCharRect, ArrayList<Integer> wholeOriginalCharConf,
			ArrayList<Integer> wholeOriginalCharWordIndex, ArrayList<Integer> wholeOriginalCharLineIndex, int wholeOriginalCharNum) {

		int recognizedLang = -1;
		int popupIndex = -1;
		int popupdistance = 999999; 
		boolean popupInFocus = false;		
		int pointer_add_left = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_left);
		int pointer_add_top = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_top);
		int pointer_add_right = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_right);
		int pointer_add_bottom = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_add_bottom);	
		int pointer_boundary_up = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_boundry_up);		
		int pointer_boundary_down = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.ocr_service_pointer_boundry_down);

		int pointer_left = pointerX >= pointer_add_left ? pointerX - pointer_add_left : 0;
		int pointer_top = pointerY >= pointer_add_top ? pointerY - pointer_add_top : 0;
		int pointer_right = pointerX + pointer_add_right;
		int pointer_bottom = pointerY + pointer_add_bottom;
		Rect pointer_rect = new Rect(pointer_left,pointer_top,pointer_right,pointer_bottom);
		boolean inFocus = false, matched=false;
		mRecogWordScore = 0;
		mRecognizedLang = -1;
		if(wholeOriginalWordRect == null || pointerX < 0 || pointerY < 0)
		{
			Log.e(TAG, "checkOCRPointerIndex : Invalid param("+pointerX+","+pointerY+","+(wholeOriginalWordRect==null?"Rect list is null":"Rect list is not null"));
		}
		else		
		{
			Log.v(TAG, " ***checkOCRPointerIndex : boundaryUp = "+pointer_boundary_up+", boundaryDown = "+pointer_boundary_down);
			Log.v(TAG, "checkOCRPointerIndex : focus (left,top) - (right-bottom) : pointerX,pointerY => "+pointer_rect+" : "+pointerX+","+pointerY);

			for (int i = 0; i < wholeOriginalWordRect.length; i++) 
			{
				inFocus = false;
				// Only words whose box contains the pointer itself are candidates; a word that
				// only touches the widened box is logged and skipped. Every candidate has distance
				// 0, so the first containing word in list order is kept.
				if(wholeOriginalWordRect[i].contains(pointerX, pointerY))
				{
					inFocus = true;
					if(!popupInFocus)
					{
						popupdistance = 999999;
						popupInFocus = true;
					}
					Log.v(TAG, "[OCR]checkOCRPointerIndex["+i+"]["+wholeOriginalWordText[i]+"],Rect:"+wholeOriginalWordRect[i]+" : O ===> in Focus" );

				}
				else if(!popupInFocus &&  Rect.intersects(pointer_rect, wholeOriginalWordRect[i]))
				{
					Log.v(TAG, "[OCR]checkOCRPointerIndex["+i+"]["+wholeOriginalWordText[i]+"],Rect:"+wholeOriginalWordRect[i]+" : X ===> in FocusArea" );
				}
				else
				{
					Log.v(TAG, "[OCR]checkOCRPointerIndex["+i+"]["+wholeOriginalWordText[i]+"],Rect:"+wholeOriginalWordRect[i]+" : X" );
				}
				if(inFocus)
				{
					int distanceX = 0;
					int distanceY = 0;
					if(pointerX >= wholeOriginalWordRect[i].left && pointerX <= wholeOriginalWordRect[i].right)
					{
						distanceX = 0;
					}
					else
					{
						distanceX = Math.min(Math.abs(wholeOriginalWordRect[i].left - pointerX), Math.abs(wholeOriginalWordRect[i].right - pointerX));
					}
					if (pointerY >= wholeOriginalWordRect[i].top && pointerY <= wholeOriginalWordRect[i].bottom) {
						distanceY = 0;
					}
					else
					{
						distanceY = Math.min(Math.abs(wholeOriginalWordRect[i].top - pointerY), Math.abs(wholeOriginalWordRect[i].bottom - pointerY));
					}
					
					int distance = distanceX + distanceY;
					if(distance < popupdistance)
					{
						popupIndex = i;
						popupdistance = distance;
					}
				}
			}
			if(popupIndex >= 0)
			{
				Log.v(TAG, "[OCR]checkOCRPointerIndex : popupData["+popupIndex+"] => Rect:("+wholeOriginalWordRect[popupIndex].left+","+wholeOriginalWordRect[popupIndex].top+")-("+wholeOriginalWordRect[popupIndex].right+","+wholeOriginalWordRect[popupIndex].bottom+")");
				if(popupIndex >= 0 && wholeOriginalWordRect != null && wholeOriginalWordText != null && popupIndex < wholeOriginalWordRect.length && popupIndex < wholeOriginalWordText.length)
				{
					// The engine's own word, box and language are stored first; the character
					// steps below replace them on success or clear them on failure.
					mResultRect = new Rect(wholeOriginalWordRect[popupIndex]);
					mRecogText = wholeOriginalWordText[popupIndex];
					if(wholeOriginalWordRecognizedLang != null && popupIndex < wholeOriginalWordRecognizedLang.length) {
						recognizedLang = wholeOriginalWordRecognizedLang[popupIndex];
					}

					mRecognizedLang = OCRLangManager.getMocrID2LangID(recognizedLang);
					Log.v(TAG, "[OCR]checkOCRPointerIndex(By Engine) : popupData["+popupIndex+"] => Rect:"+mResultRect+",Text:"+mRecogText+",Lang:"+mRecognizedLang );

					// The character lists must be non-empty and match wholeOriginalCharNum in
					// size; otherwise no word is chosen. The confidence list is not part of this
					// size check.
					if(wholeOriginalCharNum == 0 || wholeOriginalCharText == null || wholeOriginalCharRect == null || wholeOriginalCharWordIndex == null ||
							!(   wholeOriginalCharNum == wholeOriginalCharText.size() 
							&& wholeOriginalCharNum == wholeOriginalCharRect.size()
							&& wholeOriginalCharNum == wholeOriginalCharWordIndex.size() 
							&& wholeOriginalCharNum == wholeOriginalCharLineIndex.size() ) )
					{
						Log.e(TAG, "checkOCRPointerIndex:invalid WholeOriginalCharData!!");
						inFocus = false;
						matched = false;
					}
					else
					{
						ArrayList<Character> selectedCharText = new ArrayList<Character>();
						ArrayList<Rect> selectedCharRect = new ArrayList<Rect>();
						ArrayList<Integer> selectedCharConf = new ArrayList<Integer>();
						
						ArrayList<Integer> spaceBetweenLettersWithCharList = new ArrayList<Integer>();
						
						int i, j, confsum=0, selectedCharLength=0, selectedCharStart=-1, selectedCharEnd=-1, 
								centerIndex=-1, standardSpaceBetweenLetters=-1, 
								selectedConf=100,  popupLineIndex = -1;
						int centerDistance=999999;
						String selectedWord="";
						Rect selectedRect = new Rect(); 

						mCenterIndexInCharList = -1;

						// Collects, in list order, the characters of the chosen word with their
						// confidences. centerIndex is a position inside these selected lists,
						// chosen by the same weighted distance as getCenterIndexInCharList, with 0
						// for a rectangle containing the pointer.
						for (i = 0; i < wholeOriginalCharWordIndex.size(); i++) {
							if(wholeOriginalCharWordIndex.get(i)==popupIndex) {
								popupLineIndex = wholeOriginalCharLineIndex.get(i);
								
								Rect charRect = wholeOriginalCharRect.get(i);
								int charDistanceX = 0;
								int charDistanceY = 0;

								if(charRect.contains(pointerX, pointerY)) {
									charDistanceX = 0;
									charDistanceY = 0;
								}
								else {
									if (pointerX >= charRect.left && pointerX <= charRect.right) {

										charDistanceX = 0;
									} else {

										charDistanceX = Math.min(Math.abs(charRect.left - pointerX),
												Math.abs(charRect.right - pointerX));
									}
									if (pointerY >= charRect.top && pointerY <= charRect.bottom) {
										charDistanceY = 0;
									} else {
										charDistanceY = Math.min(Math.abs(charRect.top - pointerY),
												Math.abs(charRect.bottom - pointerY));
									}
								}
								
								int charDistance = charDistanceX + charDistanceY * 2;
								
								selectedCharText.add(wholeOriginalCharText.get(i));
								selectedCharRect.add(wholeOriginalCharRect.get(i));
								selectedCharConf.add(wholeOriginalCharConf.get(i));
								
								if (charDistance < centerDistance) {
									centerDistance = charDistance;
									centerIndex = selectedCharText.size() - 1;
								}
							}
						}

						if(centerIndex < 0 || selectedCharText.size() <= centerIndex) {
							Log.e(TAG,"[PointerWord] no match(1) !!");
							inFocus = false;
							matched = false;
						} 
						else {
							// Converts centerIndex to a position in the full character lists by
							// adding the global index of the word's first character. Example: a
							// word that starts at global character 12 with center 2 gives 14. This
							// assumes the word's characters sit next to each other in the list.
							if(popupLineIndex >= 0) {
								int charIndex = 0;
								for (i = 0; i < wholeOriginalCharLineIndex.size(); i++) {
									if(mCenterIndexInCharList == -1 && wholeOriginalCharWordIndex.get(i)==popupIndex) {
										mCenterIndexInCharList = charIndex+centerIndex;
									}
									charIndex++;
								}
								Log.e(TAG, "[Raw data] line index : "+popupLineIndex
										+", center character index in line : "+mCenterIndexInCharList);
							}
							
							// A center on a digit or a symbol ends the search with no match.
							if (!isCharacter(selectedCharText.get(centerIndex))) {
								Log.e(TAG, "[PointerWord] no character : " + centerIndex + ","
										+ selectedCharText.get(centerIndex));
								inFocus = false;
								matched = false;
							} else {
								
								selectedCharStart = centerIndex;
								selectedCharEnd = centerIndex;
								
								// Spreads out from the center while neighbours are letters.
								// Example: selected characters "(hello)" with the center on the
								// first l give start h, end o, and the word "hello".
								for(j=selectedCharStart-1;j>=0;j--){
									if(isCharacter(selectedCharText.get(j))){
										selectedCharStart = j;
									}
									else{
										break;
									}
								}
								for(j=selectedCharEnd+1;j<selectedCharText.size();j++){
									if(isCharacter(selectedCharText.get(j))){
										selectedCharEnd = j;
									}
									else{
										break;
									}
								}
								
								selectedWord = "";
								
								// The word box is the union of the character boxes. The confidence
								// is the integer mean: 80, 90 and 95 give 265/3 = 88.
								selectedRect.set( selectedCharRect.get(selectedCharStart));
								confsum = 0;
								selectedCharLength=0;
								
								for(j=selectedCharStart;j<=selectedCharEnd;j++){
									selectedWord+= selectedCharText.get(j);
								
									Rect charRect = selectedCharRect.get(j);
									selectedRect.set( Math.min(selectedRect.left, charRect.left) , 
											   Math.min(selectedRect.top,  charRect.top), 
										       Math.max(selectedRect.right, charRect.right), 
										       Math.max(selectedRect.bottom, charRect.bottom));
									confsum += selectedCharConf.get(j);
									selectedCharLength++;
								}
								if(selectedCharLength > 0) {
									selectedConf = confsum/selectedCharLength;
								}
								Log.v(TAG,"checkOCRPointerIndex(step1):[" + selectedWord + "], rect:" + selectedRect
										+",conf:" + selectedConf);
								
								// check space between letters
				                int prevSelectedCharStart = selectedCharStart;
				                int prevSelectedCharEnd = selectedCharEnd;
								// Gap splitting needs at least three characters. Pitch samples are
								// differences between neighbouring right edges; the threshold is
								// twice the mean of the smaller half. Example: boxes [0,10],
								// [12,22], [24,34], [60,70] give pitches 12, 12, 36 and a
								// threshold of 24*2/2 = 24. The gap 60-34 = 26 exceeds it, so with
								// the center on the second box the word ends at the third box.
								if(selectedCharEnd - selectedCharStart >= 2) {
									for (j = selectedCharStart+1; j <= selectedCharEnd; j++) {
										spaceBetweenLettersWithCharList.add( selectedCharRect.get(j).right - selectedCharRect.get(j-1).right);
									}
									Collections.sort(spaceBetweenLettersWithCharList);
									
									int halfNum = (int) Math.ceil((spaceBetweenLettersWithCharList.size()/2.0));
									
									int sumSpaceBetweenLettersWithChar = 0;
									if (halfNum > 0) {
										for (j = 0; j < halfNum; j++) {
											sumSpaceBetweenLettersWithChar += spaceBetweenLettersWithCharList.get(j);
										}
										standardSpaceBetweenLetters = sumSpaceBetweenLettersWithChar * 2 / halfNum;
									}

									if (standardSpaceBetweenLetters > 0) {
										for (j = centerIndex; j > selectedCharStart; j--) {
											if ( selectedCharRect.get(j).left - selectedCharRect.get(j-1).right > standardSpaceBetweenLetters) {
												selectedCharStart = j;
												break;
											}
										}
										
										// When the left scan has moved the start to the center,
										// the right scan starts one further right, so the gap in
										// front of the center can never cut the end before the
										// center.
										if(centerIndex == selectedCharStart) {
											j = centerIndex+1;
										}
										else {
											j = centerIndex;
										}
										
										for (; j <= selectedCharEnd; j++) {
											if ( selectedCharRect.get(j).left - selectedCharRect.get(j-1).right > standardSpaceBetweenLetters) {
												selectedCharEnd = j-1;
												break;
											}
										}
									}
									
									// Word text, box and confidence are rebuilt only when the
									// split changed the range.
									if(prevSelectedCharStart != selectedCharStart || prevSelectedCharEnd != selectedCharEnd) {
										
										selectedWord = "";
										
										selectedRect.set( selectedCharRect.get(selectedCharStart));
										confsum = 0;
										selectedCharLength=0;
										
										for(j=selectedCharStart;j<=selectedCharEnd;j++){
											selectedWord+= selectedCharText.get(j);
									
											Rect charRect = selectedCharRect.get(j);
											selectedRect.set( Math.min(selectedRect.left, charRect.left) , 
													   Math.min(selectedRect.top,  charRect.top), 
												       Math.max(selectedRect.right, charRect.right), 
												       Math.max(selectedRect.bottom, charRect.bottom));
											confsum += selectedCharConf.get(j);
											selectedCharLength++;
										}
										if(selectedCharLength > 0) {
											selectedConf = confsum/selectedCharLength;
										}
										Log.e(TAG,"checkOCRPointerIndex(step2):[" + selectedWord + "], rect:" + selectedRect
												+",conf:" + selectedConf);										
									}
				                }
								
								// The last gate: the final word box must overlap the widened
								// pointer box, or the word is dropped and false is returned.
								if(Rect.intersects(pointer_rect,  selectedRect)) {
									mRecogText = selectedWord;
									mResultRect = selectedRect;
									mRecogWordScore = selectedConf;
									
									Log.e(TAG,"[PointerWord] center word:["+mRecogText+"],rect:"+mResultRect+",total:"+SecMOCR.mResultScore+",conf:"+mRecogWordScore);
									matched = true;
								}
								else {
									mResultRect = null;
									mRecogText = "";
									Log.e(TAG,"[PointerWord] invalid rect ("+mRecogText+")");
									matched = false;
								}
							}
						}
					}
				}
				else
				{ 
					Log.e(TAG,"[PointerWord] no match(2) !!");
					inFocus = false;
					matched = false;
				}
			}
			else {
				Log.v(TAG, "[OCR]checkOCRPointerIndex : no match !!");
				matched = false;
			}
		}

		return matched;
	}


	/**
	 * Whole-page recognition of a bitmap, with no pointer and no language list.
	 */
	private int getOCRTextFromImage(Bitmap imageBmp, int recogLang, boolean requestedForRawData) {
		return getOCRTextFromImage(imageBmp, false, -1, -1, recogLang, null, requestedForRawData);
	}

	/**
	 * Resets the center index and empties the five character lists; it is called at the start of
	 * both getOCRTextFromImage variants.
	 */
	void initRawResultValue() {
		mCenterIndexInCharList = -1;
		if (mCharTextList != null)
			mCharTextList.clear();
		if (mCharRectList != null)
			mCharRectList.clear();
		if (mCharWordIndexList != null)
			mCharWordIndexList.clear();
		if (mCharLineIndexList != null)
			mCharLineIndexList.clear();
		if (mCharBlockIndexList != null)
			mCharBlockIndexList.clear();
	}
	/**
	 * Recognizes a bitmap. It prepares the pixels like the file variant but never recycles the
	 * caller's bitmap, only its own cropped copy. Then it chooses languages and either joins all
	 * words (whole-page mode) or picks the pointer word (word mode).
	 */
	private int getOCRTextFromImage(Bitmap imageBmp, boolean getWordMode, int pointerX, int pointerY, int recogLang, int[] recogLangList, boolean requestedForRawData) {
		Bitmap alignedImageBmp = null;
		int[] recogOutBuff=null, recogInBuff=null;
		Log.i(TAG,"getOCRTextFromImage(bitmap)");
		mRecogText = "";
		initRawResultValue();
		// Only word mode clears the previous word box, so whole-page requests leave mResultRect
		// untouched.
		if(getWordMode) {
			mResultRect = null;
		}

		if (imageBmp == null) {
			Log.e(TAG,"error : Bitmap is null");
			return RECOG_RESULT_CODE_INVALID_PATH;
		}

		int imageStrideWidth = imageBmp.getWidth();
		int imageWidth = imageStrideWidth - (imageStrideWidth % 4);
		int imageHeight = imageBmp.getHeight();

		Log.v(TAG,"Image size : " + imageStrideWidth + "x" + imageHeight);

		if (!SecMOCR.isSupported(imageWidth, imageHeight)) {
			Log.e(TAG,"Image size(" + 
					imageWidth + " x " + imageHeight + ") is bigger than "
					+ SecMOCR.MAX_RECOG_SIZE + "(" + SecMOCR.MAX_RECOG_SIZE
					/ 1000000 + ")M");
			Log.e(TAG,"error : The image is too large");
			return RECOG_RESULT_CODE_TOO_LARGET_IMAGE;
		}

		if (imageStrideWidth != imageWidth) {

			Log.v(TAG, "aliged Image size : " + imageWidth + "x" + imageHeight);
			try {
				alignedImageBmp = Bitmap.createBitmap(imageBmp, 0, 0, imageWidth, imageHeight);
			} catch (OutOfMemoryError e) {
				if (alignedImageBmp != null) {
					alignedImageBmp.recycle();
					alignedImageBmp = null;
				}
				System.gc();
				try {
					alignedImageBmp = Bitmap.createBitmap(imageBmp, 0, 0, imageWidth, imageHeight);
				} catch (OutOfMemoryError e1) {
					Log.e(TAG,"[getOCRTextFromImage()] out of memory(4):"+imageWidth*imageHeight);
					if (alignedImageBmp != null) {
						alignedImageBmp.recycle();
						alignedImageBmp = null;
					}
					System.gc();
				}
			}
			if (alignedImageBmp == null) {
				Log.e(TAG,"error : alignedImageBmp is null");
				return RECOG_RESULT_CODE_RECOG_ERROR;
			}
			imageBmp = alignedImageBmp;
		}

		try {
			recogInBuff = new int[imageWidth * imageHeight];
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				recogInBuff = new int[imageWidth * imageHeight];
			} catch (OutOfMemoryError e1) {
				Log.e(TAG,"[getOCRTextFromImage()] out of memory(5):"+imageWidth*imageHeight);
				recogInBuff = null;
				System.gc();
			}
		}
		if(recogInBuff != null && imageBmp != null) {
		    int offset = 0;
		    try {
		        imageBmp.getPixels(recogInBuff, 0, imageWidth, 0, offset, imageWidth,imageHeight);
		    } catch(IllegalArgumentException e) {
		        e.printStackTrace();
		        Log.e(TAG, "[getOCRTextFromImage] IllegalArgumentException: x + width(" + imageWidth
		                + ") must be <= bitmap.width():" + imageBmp.getWidth() + "x" + imageBmp.getHeight());
		        recogInBuff = null;
		    }
		    catch(ArrayIndexOutOfBoundsException e) {
		        e.printStackTrace();
		        Log.e(TAG, "[getOCRTextFromImage] Error ArrayIndexOutOfBoundsException !");
		        recogInBuff = null;
		    }
		}else{
			Log.e(TAG,"[getOCRTextFromImage()] invalid state(1)");
			recogInBuff = null;
		}
		
		if (alignedImageBmp != null) {
			alignedImageBmp.recycle();
			alignedImageBmp = null;
		}
		if(recogInBuff == null)
		{
			Log.e(TAG,"[getOCRTextFromImage()] fail(1)");
			recogInBuff = null;
			Log.e(TAG,"error : recogInBuff is null");
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}

		recogOutBuff = recogInBuff;
		if (mRecogCancel) {
			return RECOG_RESULT_CODE_RECOG_CANCEL;
		}

		Log.v(TAG,"[ProcessDNR ++] imageWidth : "+imageWidth+", imageHeight : "+imageHeight);
		OcrDNR.ProcessDNR(recogOutBuff, imageWidth, imageHeight);
		Log.v(TAG,"[ProcessDNR --] ");

		Log.i(TAG,"[getOCRTextFromImage()] decoding success ");

		if (mRecogCancel) {
			return RECOG_RESULT_CODE_RECOG_CANCEL;
		}
		mOCR = SecMOCR.getInstance();
		if(mOCR == null)
		{
			Log.e(TAG,"[getOCRTextFromImage()] mOCR is null");
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}

		// Whole-page mode uses the saved engine language set, as the file variant does.
		if(!getWordMode)
		{
			RecognitionLanguageSetting recogLangSet = new RecognitionLanguageSetting(this);
			recogLangSet.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR, OCRLangManager.getLangID2MocrID(recogLang));
			int[] languageSet = recogLangSet.getEngineLanguageSelectedSet(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
			SecMOCR.setRecognitionLanguage(languageSet);
		}
		else
		{
			// In word mode, OCR_LANG_FULL_SET anywhere in the list, or as recogLang when no list
			// is given, selects the saved set. Otherwise a five-slot array is filled by hand.
			boolean isLangFull = false;
			if(recogLangList != null)
			{
				for(int idx=0;idx<recogLangList.length;idx++)
				{
					if(recogLangList[idx] == OCR_LANG_FULL_SET)
					{
						isLangFull = true;
						break;
					}
				}
			}
			else if(recogLang == OCR_LANG_FULL_SET)
			{
				isLangFull = true;
			}
			if(isLangFull)
			{
				RecognitionLanguageSetting recogLangSet = new RecognitionLanguageSetting(this);
				
				recogLangSet.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR, OCRLangManager.getLangID2MocrID(recogLang));
				int[] languageSet = recogLangSet.getEngineLanguageSelectedSet(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
				SecMOCR.setRecognitionLanguage(languageSet);
			}
			else
			{
				int[] languageSet = new int[5];
				for(int idx=0; idx < 5; idx++)
				{
					languageSet[idx] = 0;
				}
				int langIndex = 0;
				if(recogLangList != null)
				{
					// Takes supported languages in list order until three have been added, so
					// unsupported or skipped entries do not use up a slot. Engine ID 68 is
					// replaced by 69, and IDs that are not positive or equal 16 are left out, so
					// 16 appears only once, at the end. Example: IDs mapping to 5, 7, 9, 11 give
					// [5, 7, 9, 16, 0].
					for(int idx=0;idx<recogLangList.length && langIndex < MAX_CUSTOM_RECOG_LANG_NUM;idx++)
					{
						if(isSupportedLang(recogLangList[idx]))
						{
							int srcEngLang = OCRLangManager.getLangID2MocrID(recogLangList[idx]);
							if(srcEngLang == 68) {
								srcEngLang = 69;
							}
							if(srcEngLang > 0 && srcEngLang != 16)
							{
								languageSet[langIndex++] = srcEngLang;
							}
						}
					}
					// English is always appended last
					if(langIndex < 5) languageSet[langIndex++] = 16;
				}
				else
				{
					// Without a list, the single requested language (if it maps to a positive ID
					// other than 16) comes first, followed by 16.
					int srcEngLang = OCRLangManager.getLangID2MocrID(recogLang);
					if(srcEngLang == 68) {
						srcEngLang = 69;
					}
					if(srcEngLang > 0 && srcEngLang != 16)
					{
						languageSet[langIndex++] = srcEngLang;
					}
					languageSet[langIndex++] = 16;
				}
				SecMOCR.setRecognitionLanguage(languageSet);
			}
		}



		SecMOCR.setJPEGData(recogOutBuff, imageWidth, imageHeight, 0, 0, imageWidth - 1, imageHeight - 1);

		try {
			mOCR.startRecognition(getApplicationContext());
			mOCR.getRecogResult();
		} catch (Exception ep) {
			Log.e(TAG,"[getOCRTextFromImage2] Exception : "+ep);
			mOCR.MOCR_Close();
			mRecogText = "";
			return RECOG_RESULT_CODE_RECOG_ERROR;
		} catch (Error er) {
			Log.e(TAG,"[getOCRTextFromImage2] Error : "+er);
			mOCR.MOCR_Close();
			mRecogText = "";
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}
		mOCR.MOCR_Close();

		if (mRecogCancel) {
			return RECOG_RESULT_CODE_RECOG_CANCEL;
		}

		ArrayList<Character> nWholeOriginalCharText = null;
		ArrayList<Rect> nWholeOriginalCharRect = null;
		ArrayList<Integer> nWholeOriginalCharConf = null;
		ArrayList<Integer> nWholeOriginalCharWordIndex = null;
		ArrayList<Integer> nWholeOriginalCharLineIndex = null;
		ArrayList<Integer> nWholeOriginalCharBlockIndex = null;
		int nWholeOriginalCharNum = 0;

		int nNumberOfWholeOriginalWord = SecMOCR.mWholeOriginalWordNum;
		String[] nWholeOriginalWordText = SecMOCR.mWholeOriginalWordText;
		int[] nWholeOriginalWordLineIndex = SecMOCR.mWholeOriginalWordLineIndex;
		int[] nWholeOriginalWordBlockIndex = SecMOCR.mWholeOriginalWordBlockIndex;
		Rect[] nWholeOriginalWordRect = SecMOCR.mWholeOriginalWordRect;
		int[] nWholeOriginalWordRecognizedLang = SecMOCR.mWholeOriginalWordRecognizedLang;


		if(Feature.USE_WHOLE_CHAR_RESULT)
		{
			nWholeOriginalCharText =SecMOCR.mWholeOriginalCharText ;
			nWholeOriginalCharRect = SecMOCR.mWholeOriginalCharRect;
			nWholeOriginalCharConf = 	SecMOCR.mWholeOriginalCharConfPercentage;
			nWholeOriginalCharWordIndex = SecMOCR.mWholeOriginalCharWordIndex;
			nWholeOriginalCharLineIndex = SecMOCR.mWholeOriginalCharLineIndex;
			nWholeOriginalCharBlockIndex = SecMOCR.mWholeOriginalCharBlockIndex;
			nWholeOriginalCharNum = SecMOCR.mWholeOriginalCharNum;
		}
		String recognizedText="";

		if(nWholeOriginalWordLineIndex == null || nWholeOriginalWordBlockIndex == null || nWholeOriginalWordText == null)
		{
			return RECOG_RESULT_CODE_RECOG_ERROR;
		}
		// Raw characters are copied before the mode split. A pointer-word request that finds no
		// word still holds the characters that the worker's fallback reply relies on.
		if (requestedForRawData) {
			if (nWholeOriginalCharText != null) {
				for (int idx = 0; idx < nWholeOriginalCharText.size(); idx++) {
					mCharTextList.add(nWholeOriginalCharText.get(idx));
					mCharRectList.add(nWholeOriginalCharRect.get(idx));
					mCharWordIndexList.add(nWholeOriginalCharWordIndex.get(idx));
					mCharLineIndexList.add(nWholeOriginalCharLineIndex.get(idx));
					mCharBlockIndexList.add(nWholeOriginalCharBlockIndex.get(idx));
				}
			}
		}
		
		
		if(getWordMode)
		{
			// With character data on, checkOCRPointerIndex picks the word. On failure the word box
			// and text are cleared and RECOG_ERROR is returned.
			if(Feature.USE_WHOLE_CHAR_RESULT){
				if(checkOCRPointerIndex(pointerX, pointerY, nWholeOriginalWordText,nWholeOriginalWordRect, nWholeOriginalWordRecognizedLang,  
					Feature.USE_WHOLE_CHAR_RESULT, nWholeOriginalCharText,nWholeOriginalCharRect, nWholeOriginalCharConf,  
					nWholeOriginalCharWordIndex,nWholeOriginalCharLineIndex, nWholeOriginalCharNum)) {
					return RECOG_RESULT_CODE_OK;
				} else {
					mResultRect = null;
					mRecogText = "";
					return RECOG_RESULT_CODE_RECOG_ERROR;
				}
				
			}
			else {
				
				// Without character data, the engine word nearest the pointer is taken whole and
				// must pass isValidWord.
				int nOCRPointerIndex = getOCRPointerIndex(nWholeOriginalWordRect, pointerX, pointerY);
				if(nOCRPointerIndex >= 0 && nWholeOriginalWordRect != null && nWholeOriginalWordText != null && nOCRPointerIndex < nWholeOriginalWordRect.length && nOCRPointerIndex < nWholeOriginalWordText.length)
				{
					mResultRect = new Rect(nWholeOriginalWordRect[nOCRPointerIndex]);
					mRecogText = nWholeOriginalWordText[nOCRPointerIndex];
					if(isValidWord(mRecogText)) {
						Log.e(TAG,"[OLD_OK][PointerWord]["+nOCRPointerIndex+"] center word:["+mRecogText+"],rect:"+mResultRect);
					}
					else {
						mResultRect = null;
						mRecogText = "";
						Log.e(TAG,"[OLD_ERROR?OK][PointerWord] center word:null(invalid)");
						return RECOG_RESULT_CODE_RECOG_ERROR;
					}
					
				}
				else
				{
					Log.e(TAG,"[OLD_ERROR][PointerWord] center word:null");
					return RECOG_RESULT_CODE_RECOG_ERROR;
				}
			}
		}
		else
		{
			if(nNumberOfWholeOriginalWord > 0)
			{
				int line  = nWholeOriginalWordLineIndex[0];
				int block = nWholeOriginalWordBlockIndex[0];
				for(int idx=0; idx < nNumberOfWholeOriginalWord ; idx++)
				{
					if(nWholeOriginalWordBlockIndex[idx] != block)
					{
						if(!recognizedText.equals(""))
						{
							recognizedText+="\n";
						}
						block = nWholeOriginalWordBlockIndex[idx];
					}
					if(nWholeOriginalWordLineIndex[idx] != line)
					{
						if(!recognizedText.equals(""))
							recognizedText+="\n";
						line = nWholeOriginalWordLineIndex[idx];
					}
					recognizedText += nWholeOriginalWordText[idx]+" ";
				}
				mRecogText = recognizedText;
			}
		}
		return RECOG_RESULT_CODE_OK;
	}

	/**
	 * Rejects a word in which more than 30 percent of the characters are digits or symbols, using
	 * integer percentages. Example: "ab1!" loses 2 of 4 characters, which is 50 percent and
	 * invalid; "hello!" loses 1 of 6, which is 16 percent and valid. Null or empty gives false.
	 */
	private boolean isValidWord(String originStr) {
		boolean result = false;
		if(originStr == null || originStr.length() == 0)
			return false;
		String convertStr = removeSpecial(originStr);
		
		int special_words_percentage = ((originStr.length() - convertStr.length()) * 100)/ originStr.length();
		if( special_words_percentage > 30) {
			Log.e(TAG,"[PointerWord] Invalid word ("+"["+originStr+"], "+special_words_percentage+"%");
		}
		else {
			result = true;
		}
		return result;
	}
	/**
	 * The (?U) flag makes \W and \d follow Unicode, so letters of any script and the underscore
	 * are kept, while digits, punctuation and spaces are removed. Null or empty input gives "".
	 */
	public String removeSpecial(String originStr) {
		String result;
		if(originStr == null || (originStr != null && originStr.length() < 1))
		{
			Log.e(TAG,"getTextRemovedSpecialChar:originalStr is null");
			result = "";
		}
		else
		{
			result = originStr.replaceAll("(?U)[\\W\\d]",
					"");
		}

		return result;

	}

	// for scrapbook : raw array data of bitmap
	// layout: 4-byte width, 4-byte height (big-endian), then ARGB_8888 pixel bytes
	private Bitmap getScrapRawBitmap(String bmp_path){
		// Loads a raw pixel file into a new ARGB_8888 bitmap. It returns null for a null path, a
		// size that is not positive or that SecMOCR does not support, an allocation that fails
		// twice, or an I/O error; the stream is closed in every case.
		Bitmap bitmap = null;
		FileInputStream is = null;
		if( bmp_path == null ){
			return null;
		}

		try {
			is = new FileInputStream( new File(bmp_path) );

			if (is != null) {
				int width;
				int height;

				byte[] intToByteWidth = new byte[4];
				byte[] intToByteHeight = new byte[4];

				if(intToByteWidth == null || intToByteHeight == null) {
					Log.e(TAG, "[getScrapRawBitmap]width or height is null");
					return null;
				}
				else {
					is.read(intToByteWidth);
					is.read(intToByteHeight);

					// Example: header bytes 00 00 04 00 decode to a width of 1024.
					width = convertByteToInt(intToByteWidth);
					height = convertByteToInt(intToByteHeight);
					// The size is checked before the pixel buffer is allocated, so a bad header
					// cannot demand a huge array.
					if(width <= 0 || height <= 0 || !SecMOCR.isSupported(width, height) ) {
						Log.e(TAG, "[getScrapRawBitmap]Not supported size :"+width+"x"+height);
						return null;
					}
				}

				byte[] data = null;
				try {
					// Four bytes per pixel. Example: 1024x768 needs 3,145,728 bytes. The
					// allocation is retried once after System.gc.
					data = new byte[ width *  height  * 4];
				} catch (OutOfMemoryError e) {
					System.gc();
					try {
						data = new byte[ width *  height  * 4];
					} catch (OutOfMemoryError e1) {
						Log.e(TAG,"[getScrapRawBitmap] out of memory(7):"+width*height);
						data = null;
						System.gc();
					}
				}

				if(data == null)  {
					Log.e(TAG, "[getScrapRawBitmap]data is null");
					return null;
				}

				Log.d(TAG, "[getScrapRawBitmap]Load Image(Raw) Width : " + width + " , height : " + height);

				// Reads until the buffer is full or the stream ends, because one read call may
				// return fewer bytes than asked. A short file leaves the rest of the buffer zero.
				int readOffset = 0, readCount;
				while (readOffset < data.length && (readCount = is.read(data, readOffset, data.length - readOffset)) != -1) readOffset += readCount;

				ByteBuffer buffer = ByteBuffer.wrap(data);

				if(buffer == null)
				{
					Log.e(TAG, "[getScrapRawBitmap]buffer is null");
					return null;
				}
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// Copies the bytes unchanged into the bitmap, so the file must hold pixels in the
				// bitmap's in-memory ARGB_8888 byte order.
				bitmap.copyPixelsFromBuffer(buffer);

			}		
		}catch(java.lang.OutOfMemoryError e){
			Log.e(TAG,"[getScrapRawBitmap]:ioexception:"+e);
			if(bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG,"[getScrapRawBitmap]:ioexception:"+e);
			if(bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			e.printStackTrace();
		}finally{
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}	

		return bitmap;

	}



	/**
	 * Returns the static sorted list, building it on first use from OCRLangManager. If
	 * OCRLangManager returns null, null is returned once, but the cache is left as an empty list,
	 * so later calls return that empty list.
	 */
	ArrayList<Integer> getSupportedLangList()
	{
		if(mSupportedLangList != null)
		{ 
			return mSupportedLangList;
		}
		else
		{
			mSupportedLangList = new ArrayList<Integer>();
		}
		int[] langIDArray = OCRLangManager.getLanguageIDArray(this);
		if(langIDArray == null)
		{
			return null;
		}
		else
		{
			for(int i=0; i < langIDArray.length; i++)
			{
				mSupportedLangList.add(langIDArray[i]);
			}
		}
		if(mSupportedLangList != null && mSupportedLangList.size() >0)
		{ 
			// Sorted ascending, so the list sent to clients does not depend on the order
			// OCRLangManager uses.
			Collections.sort(mSupportedLangList);
		}
		
		return mSupportedLangList;
	}

	/**
	 * Reads four bytes as a big-endian int; masking with 0xFF stops sign extension of each byte.
	 * Example: 00 00 03 20 gives 800. A first byte of 0x80 or more gives a negative value, which
	 * the size check rejects.
	 */
	private int convertByteToInt(byte[] b){

		int i1,i2,i3,i4,intValue;

		i1 = b[0] & 0xFF;  // reading Big-Endian

		i2 = b[1] & 0xFF;

		i3 = b[2] & 0xFF;

		i4 = b[3] & 0xFF;

		intValue=(i1 << 24) + (i2 << 16) + (i3 << 8) + (i4 << 0);   // decoding

		return intValue;

	}

	/**
	 * Called by the receiver when the permission result arrives. It posts PERMISSION_OK or
	 * PERMISSION_DENY with the latest command to the service's own handler. mIsPermissionGarnted
	 * is left unchanged; the next start message checks again.
	 */
	public void onPermissionResult(boolean bAllowed){
		
		Log.e(TAG,"onPermissionResult:"+bAllowed);
		
		if(bAllowed) mRecogResult = RECOG_RESULT_CODE_PERMISSION_OK;
		else mRecogResult = RECOG_RESULT_CODE_PERMISSION_DENY;
		
		mRecogText = "";
		
		Message msg = Message.obtain();
		msg.what = MSG_GET_OCR_RECOG_END;

		Bundle b = new Bundle();
		b.putInt(MSG_RECOG_REQUESTED_COMMAND_STR, mRequestedCommand_Latest);
		b.putInt(MSG_RECOG_RESULT_STR, mRecogResult);
		b.putString(MSG_RECOG_TEXT_STR, "");
		msg.setData(b);
		mOCRRecogHandler.sendMessage(msg);
	}

}
