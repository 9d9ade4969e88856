package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ScaleGestureDetector;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.history.HistoryActivity;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.PostColorPatternActivity;
import com.sec.android.app.ocr4.postview.PostViewActivity;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.DOCRecogManager;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;
import com.sec.cidt.HSPrep;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener,
GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener,
SliderMenu.ZoomMenuOpenListener, SemContextListener {
	private Thread mImageLoadThread;
	private AlertDialog mLoadImageCanceledDialog = null;

	private CommonEngine mEngine;

	private HSPrep mHSPrep;

	private String mStrLoadImagePath;

	private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;
	
	private CommonEngine.RecognitionStateChangedListener mRecogManager;
	
	protected Handler mMainHandler;

	private BaseMenu mCameraBaseMenu;

	private CameraSettings mCameraSettings = new CameraSettings(this);
	private Thread mDICWordsListViewShowThread ;
	private Thread mDICWordsListViewUpdateThread ;
	
	private boolean mLoadedImageProcessing;
	/**
	 * Synchronized so that concurrent calls choose between show and update consistently. Nothing
	 * is shown while the dictionary language setting is open. Each worker thread clears its own
	 * field when it finishes.
	 */
	public synchronized void showDicWordsListAsync(final int orientation, final ArrayList<String> searchedList) {
		if (mCameraBaseMenu != null) {
			if (!mCameraBaseMenu.isDICWordsListShowing()) {
				if (mCameraBaseMenu.isDICLangSettingShowing()){
					Log.i("OCR4", "showDicWordsListAsync: dictionary setting is showing => return");
					return;
				}

				Log.i("OCR4", "showDicWordsListAsync: not showing");
				mDICWordsListViewShowThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						showDICWordsList(orientation, searchedList);
						mDICWordsListViewShowThread = null;
					}
				});
				mDICWordsListViewShowThread.setName("DICWordsListViewShowThread");
				mDICWordsListViewShowThread.start();
			} else {
				Log.i("OCR4", "showDicWordsListAsync: showing");

				mDICWordsListViewUpdateThread = new Thread(new Runnable() {

					@Override
					public void run() {
						updateDICWordsList(orientation, searchedList);
						mDICWordsListViewUpdateThread = null;
					}
				});
				mDICWordsListViewUpdateThread.setName("DICWordsListViewUpdateThread");
				mDICWordsListViewUpdateThread.start();
			}
		}
	}
		
	private void onImageLoadingCompleted() {
		Log.i("OCR4", "onImageLoadingCompleted");
		if (mStrLoadImagePath != null) {
			if (getCameraSettings().getCaptureMode() == 2) {
				getCameraSettings().setCaptureMode(3);
			}
			
			if (!ImageUtils.checkImageFormat(getApplicationContext(), mStrLoadImagePath)) {
				Log.e("OCR4", "[OCR] RESULT_CANCELED and unsupported image format");
				// Only one unsupported-format dialog is kept open at a time.
				if (mLoadImageCanceledDialog != null) {
					mLoadImageCanceledDialog.dismiss();
					mLoadImageCanceledDialog = null;
				}
				mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
				.setTitle(R.string.Title_Load_image)
				.setMessage(R.string.ocr_unsupported_image_format)
				.setPositiveButton(R.string.ocr_ok, null).show();
				
			} else {
				mImageLoadThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						// While this is set, hideCaptureProgressTimer restarts the preview and
						// hides the timer after 300 ms instead of 500 ms.
						mLoadedImageProcessing = true;

						showCaptureProgressTimer();
						
						Bitmap loadedBmp = ImageDecodeUtils.decodeBitmap(mStrLoadImagePath);
			
						if (loadedBmp != null) {
							int orientation = ImageUtils.getExifOrientation(mStrLoadImagePath);
							updateThumbnail(loadedBmp, orientation);
							
							int width = loadedBmp.getWidth();
							int height = loadedBmp.getHeight();
							
							float scale = 1.0f;

							// Small images are scaled up to 1280, large ones down to 3264 on the longer side
							if (width < 720 || height < 720) {
								// Both limits use the longer side. For example, 600x400 gives
								// scale 1280/600 ≈ 2.13, about 1280x853, and 4000x3000 gives
								// 0.816, 3264x2448.
								if (width > height) {							
									scale = 1280f / width;
								} else {
									scale = 1280f / height;
								}
							} else if (width > 3264 || height > 3264) {
								if (width > height) {							
									scale = 3264f / width;
								} else {
									scale = 3264f / height;
								}
							}
							
							if (scale != 1.0f)
								loadedBmp = ImageUtils.scaledBitmap(loadedBmp, scale, scale, true);
							
							String dstDirectory = ImageEncodeUtils.getImageTempDir(mCameraSettings.getStorage());
							String dstFileName = OCRUtils.getFileNameFromFilePath(mStrLoadImagePath);

							GregorianCalendar mCalendar = new GregorianCalendar();
							TimeZone mTimezone = TimeZone.getTimeZone(mCalendar.getTimeZone().getID());
							mCalendar.setTimeZone(mTimezone);

							// The millisecond suffix keeps repeated loads of the same file from
							// sharing a name. An existing file is never overwritten.
							String dstFullPath = dstDirectory+"/"+dstFileName+"_"+String.valueOf(mCalendar.getTimeInMillis()) +".jpg";
							File dstFile = new File(dstFullPath);
							if (!dstFile.exists()) {
								ImageEncodeUtils.encodeBitmapToJPEG(loadedBmp, dstFullPath);
							}
							
							saveEnhancementImage(loadedBmp, dstFullPath, false, orientation);
							// Clearing the path makes a repeated completion call a no-op through
							// the null check above. It stays set when decoding fails.
							mStrLoadImagePath = null;
							
							if (loadedBmp != null && !loadedBmp.isRecycled()) {
								loadedBmp.recycle();
							}
						}
					}
				});
				mImageLoadThread.setName("ImageLoadThread");
				mImageLoadThread.start();
			}
		}
		
	}

	public void saveEnhancementImage(String originalPath, boolean multiPick) {
		int orientation = ImageUtils.getExifOrientation(originalPath);
		Bitmap originalImage = ImageDecodeUtils.decodeBitmap(originalPath);
		makeProcessedImage(originalImage, originalPath, orientation, true, multiPick);
	}

	public void saveEnhancementImage(String originalPath, boolean multiPick, int degree) {
		Bitmap originalImage = ImageDecodeUtils.decodeBitmap(originalPath);
		makeProcessedImage(originalImage, originalPath, degree, true, multiPick);
	}

	public void saveEnhancementImage(Bitmap originalImage, String originalPath, boolean multiPick, int degree) {
		makeProcessedImage(originalImage, originalPath, degree, true, multiPick);
	}

	/**
	 * Camera JPEG data passes loadimage false, so perspective correction here depends only on the
	 * preview's perspective state. The path overloads always pass true.
	 */
	public void saveEnhancementImage(byte[] jpegData, String originalPath, int degree) {
		Bitmap originalImage = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, null);
		makeProcessedImage(originalImage, originalPath, degree, false, false);
	}

	public void saveImageCompleted(String originalPath, int degree) {
		saveImageCompleted(originalPath, degree, 0);
	}

	/**
	 * The path and degree travel in the message bundle. Without a handler the message is dropped.
	 */
	public void saveImageCompleted(String originalPath, int degree, int delayTime) {
		Message msg = Message.obtain();
		msg.what = 42;
		Bundle b = new Bundle();
		b.putString("SAVE_IMG_PATH", originalPath);
		b.putInt("SAVE_IMG_DEGREE", degree);
		msg.setData(b);
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, delayTime);
		}
	}

	/**
	 * Pipeline for one captured or loaded image. It corrects perspective when that applies, writes
	 * a "_edit_noeffect" JPEG, enhances the image, shows a review copy, writes a "_edit" JPEG and
	 * appends one entry to the capture list. It recycles every bitmap it receives or creates,
	 * including originalImage, so callers must not use originalImage afterwards.
	 */
	private void makeProcessedImage(Bitmap originalImage, String originalPath, int degree, boolean loadimage, boolean multiPick) {
		Log.i("OCR4", "makeProcessedImage originalPath  : "+originalPath+", degree : "+degree);

		Bitmap displayedBmp;
		Bitmap perspectivedImage, effectedImage;
		
		String editpath = null , editpath_noeffect = null;
		String backupPath = originalPath;
			
		effectedImage = null;
		perspectivedImage = null;
		boolean isPerspective = false;
		// Perspective correction for camera captures depends only on DOCRecogManager; any other
		// manager leaves it off. Loaded images are always corrected when corners are found.
		if (mRecogManager instanceof DOCRecogManager)
			isPerspective = ((DOCRecogManager)mRecogManager).getPreviewPerspectiveValid();
		else
			Log.e("OCR4", "makeProcessedImage:RecogManager is not instance of DOCRecogManager");
		
		int perspectived = MultiCaptureImageData.IMAGE_DATA_NOT_PERSPECTIVED;
		int[] cropImageArea = new int[8];
		int[] cornerPoint = new int[8];

		if (mHSPrep == null) {
			mHSPrep = HSPrep.getInstance();
		}
		
		if (originalImage != null) {
			if (isPerspective || loadimage) {
				if (loadimage) {
					acquireDVFSMax(2500);
				}
				if (getPerspectiveCorner(originalImage, cornerPoint)) {	
					perspectivedImage = mHSPrep.doPerspectiveMatrixTransAreaFillColor(
					originalImage, cornerPoint, cropImageArea, 100.0f, 0, 0, 0xFF000000);
					
					perspectived = MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED;
				} else {
					perspectivedImage = originalImage;
					// A null area and the unchanged NOT_PERSPECTIVED flag together make the
					// display step copy the whole image.
					cropImageArea = null;
				}
			}
			else {
				perspectivedImage = originalImage;
				cropImageArea = null;
			}
		}

		if (perspectivedImage != null) {
			editpath_noeffect = OCRUtils.addSuffixFromFilePath(originalPath, "_edit_noeffect");
			ImageEncodeUtils.encodeBitmapToJPEG(perspectivedImage, editpath_noeffect);
			ImageUtils.replaceExifOrientation(editpath_noeffect, Util.convertToExifInterfaceOrientation(degree));
		}
			
		if (perspectivedImage != null) {
			effectedImage = mHSPrep.doImageLevelEnhances(perspectivedImage, 4);
			// When no correction happened, perspectivedImage is the same object as originalImage,
			// so this also recycles the original. That is why the next check tests isRecycled
			// first.
			perspectivedImage.recycle();
		}

		if (originalImage != null && !originalImage.isRecycled())
			originalImage.recycle();

		displayedBmp = null;
		if (effectedImage != null) {
			if (perspectived == MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED) {
				// cropImageArea is only filled when the image was perspective-corrected; otherwise
				// it is null, so this branch must stay tied to IMAGE_DATA_PERSPECTIVED. Indices 0
				// and 1 are left and top, 4 and 5 are right and bottom: {100,50,..,900,650,..}
				// gives an 800x600 crop.
				displayedBmp = Bitmap.createBitmap(effectedImage, cropImageArea[0], cropImageArea[1], 
										cropImageArea[4]-cropImageArea[0], cropImageArea[5]-cropImageArea[1]);
			} else {
				// The copy lets displayedBmp be recycled independently of effectedImage, which is
				// still encoded below.
				displayedBmp = effectedImage.copy(effectedImage.getConfig(), true);
			}
			// Only the on-screen copy of a loaded image at degree 0 is rotated. The saved files
			// keep their pixels and carry the degree in EXIF instead.
			if (loadimage && degree == 0) {
				displayedBmp = ImageUtils.rotateBitmap(displayedBmp, 270, true);
			}
		}
	
		if (displayedBmp != null)
			showReviewImage(displayedBmp, degree);
			
		if (effectedImage!=null) {
			editpath = OCRUtils.addSuffixFromFilePath(originalPath, "_edit");
			ImageEncodeUtils.encodeBitmapToJPEG(effectedImage, editpath);
			ImageUtils.replaceExifOrientation(editpath, Util.convertToExifInterfaceOrientation(degree));			
		}
		
		Log.i("OCR4", "makeProcessedImage editPath(effect/noeffect)  : "+editpath+","+editpath_noeffect);
		
		if (mMultiCaptureImageDataList == null) {
			mMultiCaptureImageDataList = new ArrayList<MultiCaptureImageData>();
		}

		// An entry is appended even when decoding failed; its edit paths are then null, while the
		// original path is still recorded.
		mMultiCaptureImageDataList.add(new MultiCaptureImageData(backupPath, editpath, editpath_noeffect, null, degree, perspectived));
		
			// With multiPick only the entry is added. No post view is started and no handler
			// messages are sent.
			if (!multiPick) {
				if (getCameraSettings().getCaptureMode() == 1) {
					startPostViewActivity(1);
				} else {
					endShutterProgressWheel();
					if (getCameraSettings().getCaptureMode() == 2) {
						getCameraSettings().setCaptureMode(3);
					}
					if (mMainHandler != null) {
						// Removing first collapses repeated requests into a single message 100 ms
						// later.
						mMainHandler.removeMessages(16);
						mMainHandler.sendEmptyMessageDelayed(16, 100);
					}
					if (mMainHandler != null) {
						mMainHandler.removeMessages(17);
						mMainHandler.sendEmptyMessageDelayed(17, 100);
					}
				}
			}
		
		if (effectedImage!=null)
			effectedImage.recycle();
		// showReviewImage must be finished with the bitmap before it returns, because it is
		// recycled here.
		if (displayedBmp!=null)
			displayedBmp.recycle();
	}

	private boolean getPerspectiveCorner(Bitmap bmp, int[] cornerPoint)
	{
		boolean isSuccess =  false;
		int mIsSuccess;
		int[] nConfidence = new int[4];
		
		if (mHSPrep == null) {
			mHSPrep = HSPrep.getInstance();
		}
		
		mIsSuccess = mHSPrep.doGetPerspectiveCorner(bmp, cornerPoint, nConfidence);
		
		// cornerPoint holds four (x,y) pairs: top-left, top-right, bottom-right, bottom-left. This
		// rectangle bounds all four corners.
		Rect cornerRect = new Rect(
			Math.min(cornerPoint[0], cornerPoint[6]), 
			Math.min(cornerPoint[1], cornerPoint[3]), 
			Math.max(cornerPoint[2], cornerPoint[4]), 
			Math.max(cornerPoint[5], cornerPoint[7]));

		Rect bitmapRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		
		Boolean bIsContain = bitmapRect.contains(cornerRect);
		
		// Four corners found with enough confidence: clamp them into the bitmap, otherwise use the whole bitmap
		if(nConfidence[0] >= 80 && mIsSuccess == 4)
		{
			isSuccess = true;
			if (!bIsContain)
			{
				// Each coordinate is clamped only on the side it can leave. With a width of 1000,
				// top-right x = 1030 becomes 1000, and top-left x = -12 becomes 0.
				if (cornerPoint[0] < 0) cornerPoint[0] = 0;
				if (cornerPoint[1] < 0) cornerPoint[1] = 0;
				if (cornerPoint[2] > bmp.getWidth())  cornerPoint[2] = bmp.getWidth();
				if (cornerPoint[3] < 0)  cornerPoint[3] = 0;
				if (cornerPoint[4] > bmp.getWidth())  cornerPoint[4] = bmp.getWidth();
				if (cornerPoint[5] > bmp.getHeight())  cornerPoint[5] = bmp.getHeight();
				if (cornerPoint[6] < 0)  cornerPoint[6] = 0;
				if (cornerPoint[7] > bmp.getHeight())  cornerPoint[7] = bmp.getHeight();
			}
		}
		else
		{
			// On failure the corners are rewritten to the full bitmap, so callers always get
			// usable corners.
			isSuccess = false;
			cornerPoint[0] = 0;
			cornerPoint[1] = 0;
			cornerPoint[2] = bmp.getWidth();
			cornerPoint[3] = 0;
			cornerPoint[4] = bmp.getWidth();
			cornerPoint[5] = bmp.getHeight();
			cornerPoint[6] = 0;
			cornerPoint[7] = bmp.getHeight();
		}
		return isSuccess;
	}

	public void showCaptureProgressTimer() {
		Message msg = Message.obtain();
		msg.what = 38;
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, 0);
		}
	}

	public void hideCaptureProgressTimer() {
		Message msg = Message.obtain();
	    msg.what = 39;
		if (mMainHandler != null) {
			if(mLoadedImageProcessing)
			{
				mEngine.scheduleStartPreview();
				mMainHandler.sendMessageDelayed(msg, 300);
			}
			else
				mMainHandler.sendMessageDelayed(msg, 500);
		}
	}

	public void updateShutterProgress() {
		Message msg = Message.obtain();
		msg.what = 43;
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, 200);
		}
	}

	public void startPostViewActivity(int captureMode) {
		if (mEngine != null) {
			Log.v("OCR4", "startPostViewActivity");			
			if (getCameraSettings().getCaptureMode() != 1) {
				mEngine.scheduleStopPreview();				
			}
			Intent intent = new Intent(getApplicationContext(), PostViewActivity.class);
			intent.setData(mEngine.getLastContentUri());		
			intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
			intent.putExtra("CAPTURE_MODE", captureMode);
			intent.putParcelableArrayListExtra("IMAGE_PATH", mMultiCaptureImageDataList);
			// This points at the last entry, the one appended most recently. An empty list yields
			// -1.
			if (captureMode == 1 && mMultiCaptureImageDataList != null) {
				intent.putExtra("CURRENT_IMG_INDEX", mMultiCaptureImageDataList.size() - 1);
			}
			startActivityForResult(intent, 2025);
	    }
	}

	public void startLoadImagePostViewActivity(String imagePath, Uri imageUri) {
		Log.v("OCR4", "startLoadImagePostViewActivity : "+imagePath);

		Intent intent = new Intent(getApplicationContext(), PostViewActivity.class);
		intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
		intent.putExtra("CAPTURE_MODE", 1);
		intent.setData(imageUri);
		intent.putExtra("IMAGE_PATH", imagePath);
		startActivityForResult(intent, 2002);
	}

	public void startQRPostViewActivity(int type, String resultText) {
		Log.v("OCR4", "startQRPostViewActivity");			
			
		Intent intent = new Intent(getApplicationContext(), PostViewActivity.class);
		intent.setData(mEngine.getLastContentUri());		
		intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
		if(mRecogManager != null)
		{
			intent.putExtra("QRCODE_TEXT", resultText);
			intent.putExtra("QRCODE_TYPE", type);
		}
	
		startActivity(intent);
	}

	public void setIntentForTextPostViewActivity(Intent intent, String originalPath, int degree, boolean isLoadImage) {
		Log.v("OCR4", "setIntentForTextPostViewActivity");					
		intent.setClass(this, PostViewActivity.class);
		intent.putExtra("POST_MODE", mCameraSettings.getShootingMode());
		intent.putExtra("CAPTURE_MODE", 1);
		intent.putExtra("VIEW_MODE", 0);
		intent.putExtra("LOAD_IMAGE_MODE", isLoadImage);
		if (mMultiCaptureImageDataList != null) {
			// This replaces the list with a single entry without deleting the files of earlier
			// entries. When the list is null, no IMAGE_PATH extra is set.
			mMultiCaptureImageDataList.clear();						
			mMultiCaptureImageDataList.add(new MultiCaptureImageData(originalPath, null, null, null, degree));			
			intent.putParcelableArrayListExtra("IMAGE_PATH", mMultiCaptureImageDataList);
		}
	}

	public void startPostColorPatternActivity(String patternResult, String[] colorResult) {
		Log.v("OCR4", "startPostColorpatternActivity");
		if (mEngine != null) {
			if (getCameraSettings().getCaptureMode() != 1) 
				mEngine.scheduleStopPreview();
		}
		Intent intent = new Intent(getApplicationContext(), PostColorPatternActivity.class);
		intent.putExtra("DETECTED_PATTERN_RESULT", patternResult);
		intent.putExtra("DETECTED_COLOR_RESULT", colorResult);
		intent.putExtra("LAUNCH_MODE", 0);			
		startActivity(intent);
	}	
	
	public void startHistoryActivty() {				
		Log.v("OCR4", "startHistoryActivty");			
		Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
		intent.putExtra("OCR_MODE", mCameraSettings.getShootingMode());
		startActivity(intent);
	}

	public ArrayList<MultiCaptureImageData> getCaptureFilePathList() {
		return mMultiCaptureImageDataList;
	}
	
	/**
	 * Deletes the capture file and both edit files of every entry, then empties the list. The list
	 * object itself is kept.
	 */
	public void removeTempFilesInImageDataList() {
		if (mMultiCaptureImageDataList != null && mMultiCaptureImageDataList.size() > 0) {
			for (int i = 0 ; i < mMultiCaptureImageDataList.size() ; i++) {
				if (mMultiCaptureImageDataList.get(i).getCaptureImageFilePath() != null)
					FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(i).getCaptureImageFilePath()));
				if (mMultiCaptureImageDataList.get(i).getEnhancementImageFilePath() != null)
					FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(i).getEnhancementImageFilePath()));
				if (mMultiCaptureImageDataList.get(i).getEnhancementNoEffectImageFilePath() != null)
					FileUtils.deleteFile(getApplicationContext(), new File(mMultiCaptureImageDataList.get(i).getEnhancementNoEffectImageFilePath()));
			}
			mMultiCaptureImageDataList.clear();
		}
	}

	public void clearCaptureFilePathList() {
		removeTempFilesInImageDataList();
		if (mCameraBaseMenu != null) {
			mCameraBaseMenu.initCaptureMode();
		}
	}

}
