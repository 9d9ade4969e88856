package com.sec.android.app.ocr4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import com.samsung.android.hardware.context.SemContextListener;
import com.sec.android.app.ocr4.engine.CommonEngine;
import com.sec.android.app.ocr4.layout.gl.BaseMenu;
import com.sec.android.app.ocr4.layout.gl.SliderMenu;
import com.sec.android.app.ocr4.postview.PostTextActivity;
import com.sec.android.app.ocr4.postview.document.MultiCaptureImageData;
import com.sec.android.app.ocr4.recognition.DICRecogManager;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.Util;
import com.sec.android.glview.GLContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class OCR extends Activity implements ScaleGestureDetector.OnScaleGestureListener, GLContext.GLInitializeListener, GLContext.HoverEventChangedObserver, SliderMenu.ZoomValueMenuSelectListener, SliderMenu.ZoomMenuOpenListener, SemContextListener
{

	private CommonEngine mEngine;
	private Uri mSaveUri;
	private AlertDialog mLoadImageCanceledDialog = null;
	private AlertDialog mLoadImageDialog = null;
	private boolean mIsDestroying = false;
	private CameraSettings mCameraSettings = new CameraSettings(this);
	private boolean mLoadedImageFromGallery;
	private String mStrLoadImagePath;
	private ArrayList<MultiCaptureImageData> mMultiCaptureImageDataList;
	protected Handler mMainHandler;
	private BaseMenu mCameraBaseMenu;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("OCR4", "--onActivityResult--requestCode: " + requestCode);
		Log.v("OCR4", "--onActivityResult--resultCode: " + resultCode);
		Log.v("OCR4", "--onActivityResult--data: " + String.valueOf(data));

		// The output URI is taken from the launching intent only once, and only if none has been
		// set yet.
		Bundle myExtras = getIntent().getExtras();
		if (mSaveUri == null && myExtras != null) {
			mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
		}

		switch (requestCode) {
		// images picked from the gallery to attach
		case 2001:
		case 2002:
			
			if (resultCode == RESULT_OK && data != null) 
			{
				String filepath = null;
				String strDestPath = ImageEncodeUtils.getImageTempDir(mCameraSettings.getStorage());
				File dirPath = new File(strDestPath);  
				
				if (!dirPath.exists())
				{					
					dirPath.mkdirs();  
				}
				// In this path the copy and post view happen later, in the 2005 result. Only the
				// path and EXIF orientation are handed to the review activity here.
				if(Feature.SUPPORT_FULL_SCREEN_REVIEW_FOR_LOAD_IMAGE)
				{
					getCameraSettings().setCaptureMode(2);
				    	mStrLoadImagePath = ImageUtils.getFilePathfromUri(data.getData(), ((Context) this).getContentResolver());
					int orientation = ImageUtils.getExifOrientation(mStrLoadImagePath);
					Intent reviewintent = new Intent(getApplicationContext(), ImageLoadReviewActivity.class);
					reviewintent.putExtra("FILE_PATH", mStrLoadImagePath);
					reviewintent.putExtra("ORIENTATION", orientation);
					startActivityForResult(reviewintent, 2005);
				}
				else if (Feature.IS_USE_MULTIPLE_PICK)
				{
					Bundle bundle = data.getExtras();
					// With zero selected items nothing happens: no files are copied and no post
					// view is started.
					int selectedCount = bundle.getInt("selectedCount");
					if(selectedCount > 0)
					  {
						ArrayList<android.net.Uri> list;
						
						list = bundle.getParcelableArrayList("selectedItems");
						for (int i = 0 ; i < list.size(); i++ )
						{
							String srcPath = ImageUtils.getFilePathfromUri(list.get(i), ((Context) this).getContentResolver());
							
							String filename = OCRUtils.getFileNameFromFilePath(srcPath);
							
							// The copy is named after the source file name with ".jpg" appended.
							// Two sources with the same file name map to the same destination, and
							// the later copy overwrites the earlier one.
							filepath = strDestPath + "/" + filename + ".jpg";
							
							// A failed copy is only logged, and saveEnhancementImage is still
							// called with the destination path.
							try {
								FileUtils.copyFile(new File(srcPath), new File(filepath));
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							saveEnhancementImage(filepath, true);
						}
						   
						hideCaptureProgressTimer();
						startPostViewActivity(2);
					  }
				} else {	
					// The flag set here is consumed in onBaseMenuLoadingCompleted, which then
					// calls onImageLoadingCompleted.
					if (data.getData() != null) {
						mLoadedImageFromGallery = true;
						mStrLoadImagePath = ImageUtils.getFilePathfromUri(data.getData(), ((Context) this).getContentResolver());
						getCameraSettings().setCaptureMode(2);
					} else {
						Log.e("OCR4", "[OCR] Something goes wrong!! Restart attach mode get data NULL");
					}
				}
			}
			
			else if (resultCode == RESULT_CANCELED && data != null) 
			{
				Log.e("OCR4", "[OCR] RESULT_CANCELED");
				mLoadedImageFromGallery = false;				
			}
			break;
		// image picked from the gallery for text recognition
		case 2003:
			if (resultCode == RESULT_OK && data != null) {

				if (data.getData() != null) {
					if (ImageUtils.checkImageFormat(getApplicationContext(), data.getData())) {
						
						Uri mImageCaptureUri = data.getData();
						Cursor c = ((Context) this).getContentResolver().query(mImageCaptureUri, null, null,
								null, null);
						String filepath = null;

						if (c != null && c.moveToFirst()) {
							c.moveToFirst();
							int columnIndex = c.getColumnIndex("_data");
							filepath = c.getString(columnIndex);
							c.close();
							Log.d("OCR4", "[OCR] PICK_FROM_ALBUM myFile filepath:" + filepath);
							
							// The positive-button listener captures this intent, so request 2004
							// starts only when the user confirms. The negative button just closes
							// the dialog and starts nothing.
							Intent intent = new Intent();
							
							if (!OCRUtils.isOCRTestMode(getApplicationContext()))
							{
								int degree = ImageManager.getDegreeFromFilePath (((Context) this).getContentResolver(), filepath);
								setIntentForTextPostViewActivity(intent, filepath, degree, true);
							}
							else
							{
								intent.setClass(this, PostTextActivity.class);
								intent.putExtra("OCR_POSTTEXT_IMAGEPATH", filepath);
								intent.putExtra("LOAD_IMAGE_MODE", true);

								int orient = ImageManager.getOrientationFromFilePath(((Context) this).getContentResolver(), filepath);
								intent.putExtra("IMAGE_ORIENT", orient);
							}

							// The previous dialog is dismissed before a new one is built, so
							// repeated results never stack dialogs.
							if (mLoadImageDialog != null) {
								mLoadImageDialog.dismiss();
								mLoadImageDialog = null;
							}

							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME).setTitle(R.string.Title_Load_image)
									.setMessage(R.string.ocr_loadimage_message).setNegativeButton(R.string.ocr_cancel, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
										}
									}).setPositiveButton(R.string.ocr_ok, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int whitch) {

											startActivityForResult(intent, 2004);
										}
									});

							mLoadImageDialog = (AlertDialog) dialogBuilder.create();
							if (mLoadImageDialog != null) {
								mLoadImageDialog.show();
							}
						} else {
							Log.e("OCR4", "[OCR] Something goes wrong!! Restart attach mode.");
							if (c != null) {
								c.close();
							}
						}
					} else {
						Log.e("OCR4", "Unsupported image format!!");
						
						if (mLoadImageCanceledDialog != null) {
							mLoadImageCanceledDialog.dismiss();
							mLoadImageCanceledDialog = null;
						}
						
						mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
								.setTitle(R.string.Title_Load_image)
								.setMessage(R.string.ocr_unsupported_image_format)
								.setPositiveButton(R.string.ocr_ok, null).show();
						
					}
				} else {
					Log.e("OCR4", "[OCR] Something goes wrong!! Restart attach mode get data NULL");
				}
			}else if (resultCode == RESULT_CANCELED && data != null) {
				Log.e("OCR4", "[OCR] RESULT_CANCELED");
				// Result 3 means too large and 4 means unsupported format, as the log texts say. A
				// missing extra yields -1 and does nothing. Here they are only logged; the 2004
				// branch shows dialogs for them.
				int result = data.getIntExtra("posttext_result", -1);
				if (result == 3)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and Size is too BIG BIG BIG BIG BIG BIG");
				}
				else if (result == 4)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and unsupported image format");
				}
			}
			
			break;
		// result of the text post view started for a loaded image
		case 2004: 
			if (resultCode == RESULT_CANCELED && data != null) {
				Log.e("OCR4", "[OCR] RESULT_CANCELED");
				int result = data.getIntExtra("posttext_result", -1);
				if (result == 3)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and Size is too BIG BIG BIG BIG BIG BIG");
				    
					if (mLoadImageCanceledDialog != null) {
						mLoadImageCanceledDialog.dismiss();
						mLoadImageCanceledDialog = null;
					}
					
					mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
							.setTitle(R.string.Title_Load_image)
							.setMessage(R.string.ocr_the_image_is_too_large)
							.setPositiveButton(R.string.ocr_ok, null).show();
				}
				else if (result == 4)
				{
				    Log.e("OCR4", "[OCR] RESULT_CANCELED and unsupported image format");
					if (mLoadImageCanceledDialog != null) {
						mLoadImageCanceledDialog.dismiss();
						mLoadImageCanceledDialog = null;
					}
					
					mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
							.setTitle(R.string.Title_Load_image)
							.setMessage(R.string.ocr_unsupported_image_format)
							.setPositiveButton(R.string.ocr_ok, null).show();			    
				}
			}
			break;
		// full screen review of a loaded image
		case 2005:
			
			if (resultCode == RESULT_OK && data != null)
			{
				// This relies on mStrLoadImagePath having been set in the 2001/2002 branch before
				// the review activity was started.
				Bitmap loadImageBmp = ImageDecodeUtils.decodeBitmap(mStrLoadImagePath);
				int orientation = ImageUtils.getExifOrientation(mStrLoadImagePath);
				updateThumbnail(loadImageBmp, orientation);
				String strOriginalPath = data.getStringExtra("ORIGINAL_PATH");
				String strEditPath = data.getStringExtra("EDIT_PATH");
				String strEditPathNoEffect = data.getStringExtra("EDIT_NO_EFFECT_PATH");
			    boolean isPerspective = data.getBooleanExtra("IS_PERSPECTIVE", false);
			    int int_isPerspective = MultiCaptureImageData.IMAGE_DATA_NOT_PERSPECTIVED;
			    if (isPerspective)
			    {
			    	int_isPerspective = MultiCaptureImageData.IMAGE_DATA_PERSPECTIVED;
			    }
	
				// Only mode 2 is promoted to 3; any other capture mode is kept.
				if (getCameraSettings().getCaptureMode() == 2) {
					getCameraSettings().setCaptureMode(3);
				}
				// The list is created lazily, and each accepted review appends exactly one entry.
				if (mMultiCaptureImageDataList == null) {
					mMultiCaptureImageDataList = new ArrayList<MultiCaptureImageData>();
				}
				MultiCaptureImageData multiCaptureImageData = new MultiCaptureImageData(strOriginalPath, strEditPath, strEditPathNoEffect, null,
						0, int_isPerspective);
				mMultiCaptureImageDataList.add(multiCaptureImageData);
			}
			else if (resultCode == 102) {
				if (getCameraSettings().getCaptureMode() == 2) {
					getCameraSettings().setCaptureMode(3);
				}
				
				if (mLoadImageCanceledDialog != null) {
					mLoadImageCanceledDialog.dismiss();
					mLoadImageCanceledDialog = null;
				}
				
				mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
						.setTitle(R.string.Title_Load_image)
						.setMessage(R.string.ocr_unsupported_image_format)
						.setPositiveButton(R.string.ocr_ok, null).show();
				break;
			}
			mLoadedImageFromGallery = false;
			break;
		// image picked from the gallery to load
		case 2006:
			if (resultCode == RESULT_OK && data != null) {

				if (data.getData() != null) {
					if (ImageUtils.checkImageFormat(getApplicationContext(), data.getData())) {
						mStrLoadImagePath = ImageUtils.getFilePathfromUri(data.getData(), ((Context) this).getContentResolver());
						Log.v("OCR4", "mStrLoadImagePath : " + mStrLoadImagePath);
						mLoadedImageFromGallery = true;

						// If mMainHandler is null the message is dropped, but the loaded path and
						// flag are still set.
						Message msg = Message.obtain();
						msg.what = 44;
						if (mMainHandler != null) {
							mMainHandler.sendMessage(msg);
						}
					} else {
						Log.e("OCR4", "Unsupported image format!!");

						if (mLoadImageCanceledDialog != null) {
							mLoadImageCanceledDialog.dismiss();
							mLoadImageCanceledDialog = null;
						}

						mLoadImageCanceledDialog = new AlertDialog.Builder(this, Feature.OCR_DIALOG_DEVICE_DEFAULT_THEME)
								.setTitle(R.string.Title_Load_image)
								.setMessage(R.string.ocr_unsupported_image_format)
								.setPositiveButton(R.string.ocr_ok, null).show();
					}
				} else {
					Log.e("OCR4", " Something goes wrong!! Restart attach mode get data NULL");
				}
			} else if (resultCode == RESULT_CANCELED && data != null) {
				Log.e("OCR4", " RESULT_CANCELED");
				mLoadedImageFromGallery = false;
			}
			break;
		// The activity finishes on both OK and CANCELED; any other result code keeps it running.
		case 2023:
			if (resultCode == RESULT_OK) {
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;			
		// multi capture review
		case 2025:

			if (resultCode == RESULT_OK) {
				// The returned list replaces the current one entirely. An empty list drops back to
				// capture mode 2 and resets the menu; the return has the same effect as the break.
				mMultiCaptureImageDataList = data.getParcelableArrayListExtra("IMAGE_PATH");
				if (mMultiCaptureImageDataList != null)
				{
			    		
					Log.v("OCR4", "--onActivityResult--mMultiCaptureImageDataList : " + mMultiCaptureImageDataList.size());
					if (mMultiCaptureImageDataList.size() == 0) {
						getCameraSettings().setCaptureMode(2);
						if (mCameraBaseMenu != null) {
							mCameraBaseMenu.initCaptureMode();
						}
						return;
					} 
					getCameraSettings().setCaptureMode(3);
				    
				    if (mMainHandler != null) {
						// Removing the pending message before posting keeps at most one message 16
						// and one message 17 queued, each 100 ms after the latest result.
						mMainHandler.removeMessages(16);
						mMainHandler.sendEmptyMessageDelayed(16, 100);
					}
					if (mMainHandler != null) {
						mMainHandler.removeMessages(17);
						mMainHandler.sendEmptyMessageDelayed(17, 100);
					}
				}
			}  else if (resultCode == 1) {
				clearCaptureFilePathList();
			} else {
				getCameraSettings().setCaptureMode(3);
			}
			break;
		default:
			break;
		}
	}
		
	/**
	 * Nothing runs while the activity is being destroyed. Shooting mode 0 resumes a pending
	 * gallery load and restores multi-capture state. Mode 4 refreshes the DIC dictionary state.
	 * schedulePostInit runs in every mode.
	 */
	public void onBaseMenuLoadingCompleted() {
		Log.v("OCR4",  "onBaseMenuLoadingCompleted");
		
		if (!mIsDestroying) {
			if (mCameraSettings != null && mCameraSettings.getShootingMode() == 0) {
				if (mLoadedImageFromGallery) {
					/* With full screen review for loaded images the loaded image is handled there */
					if (!Feature.SUPPORT_FULL_SCREEN_REVIEW_FOR_LOAD_IMAGE) {
						mLoadedImageFromGallery = false;
						onImageLoadingCompleted();
					}
				}
				if (mMultiCaptureImageDataList != null && mMultiCaptureImageDataList.size() > 0) {
					if (mMainHandler != null) {
						mMainHandler.removeMessages(16);
						mMainHandler.sendEmptyMessageDelayed(16, 100);
					}

					mCameraBaseMenu.setMultiCaptureMode();

					if (mMainHandler != null) {
						mMainHandler.removeMessages(17);
						mMainHandler.sendEmptyMessageDelayed(17, 100);
					}
				}
			} else if (mCameraSettings != null
					&& mCameraSettings.getShootingMode() == 4
					&& mCameraBaseMenu != null) 
			{

				mCameraBaseMenu.checkDICDownloadedDictionaryAsync();

				// Existence is checked first so only an existing recognition manager gets its
				// reset time updated.
				if( DICRecogManager.isRecogMgrExist() )
				{
					DICRecogManager dicRecogManager = DICRecogManager.getInstance(this);
					dicRecogManager.updateResetTimeForWaiting(1000);
				}
				onCheckStateShownDBType();
			}

			mEngine.schedulePostInit();
		}
	}
	
	/**
	 * The language setting is shown only in shooting mode 4, and only when the manager reports
	 * that the shown DB type has changed.
	 */
	public void onCheckStateShownDBType()
	{
		if( mCameraSettings != null && 
				mCameraSettings.getShootingMode() == 4 )
		{

			if( DICRecogManager.isRecogMgrExist() )
			{
				DICRecogManager dicRecogManger = DICRecogManager.getInstance(this);

				if( dicRecogManger != null &&
						dicRecogManger.isChangedShownDBType() )
				{
					if( mCameraBaseMenu != null )
					{
						mCameraBaseMenu.showDICLangSetting();
					}	
					else
					{
						Log.e("OCR4", "onCheckStateShownDBType:Basemenu is null!!");
					}
				}
			}

		}		
	}
	
	/**
	 * Calling this again restarts the 3000 ms timer instead of queuing a second message 45.
	 */
	public void onHideDicLanguageSettingAfterTimeOut() 
	{
		Log.v("OCR4", "onHideDicLanguageSettingAfterTimeOut()");
		if  (mMainHandler != null) {						
			mMainHandler.removeMessages(45);			 
			mMainHandler.sendEmptyMessageDelayed(45,3000);
		}
		else
		{
			Log.e("OCR4", "onHideDicLanguageSettingAfterTimeOut:main handler is null");
		}
	}
	
	public void removeMSGForHideDicLanguageSettingAfterTimeOut()
	{
		Log.v("OCR4", "removeMSGForHideDicLanguageSettingAfterTimeOut()");
		
		if  (mMainHandler != null) {
			mMainHandler.removeMessages(45);			 
		}		
	}
	
	/**
	 * The antishake value both updates the setting and dims button 13 to match, then re-checks
	 * whether the resolution changed.
	 */
	public void onCameraAntishakeSelect(int value)  throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException, InstantiationException {
		getCameraSettings().setCameraAntiShake(value);
		getMenuDimController().setButtonDim(13, value);
		updateIfResolutionChanged();
	}

	/**
	 * Zero selects full view. The preview is stopped and focus cleared before any resize. The
	 * resolution-changed flag is cleared before resizing, so a change is handled once. Both
	 * branches restart the preview.
	 */
	public void onViewModeSelectCommand(int mFullView) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException, InstantiationException {
		Log.v("OCR4", "<fullview>onFullViewSelectCommand: " + mFullView);
		
		if (mFullView == 0) {
			resizeFullSize(true);
		} else {
			resizeFullSize(false);
		}
		mEngine.scheduleStopPreview();
		if (mEngine.getFocusState() == 1) {
			mEngine.cancelAutoFocus();
		}
		mEngine.clearFocusState();
		if (getCameraSettings().getCameraResolutionChanged() && needToResizeForCameraPreviewAspectRatio()) {
			getCameraSettings().setCameraResolutionChanged(false);
			resizeForCameraPreviewAspectRatio();
			mEngine.scheduleStartPreview();
		} else {
			mEngine.scheduleStartPreview();
		}
	}
	
	/**
	 * The preview layout stays invisible while its size changes and is shown again at the end.
	 * Returns whether the aspect ratio changed. Both sizes are close to 16:9: 2560/1440 is about
	 * 1.778 and 2844/1600 is about 1.7775.
	 */
	public boolean resizeFullSize(boolean isFullView)
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, Resources.NotFoundException, ClassNotFoundException, InstantiationException
	{
		Log.v("OCR4", "<fullview> resizeFullSize" + isFullView);
		int previewHeight = 0;
		int previewWidth = 0;
		PreviewFrameLayout cameraPreviewLayout = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		cameraPreviewLayout.setVisibility(View.INVISIBLE);
	
		if (isFullView == false) {
			previewHeight = 1440;
			previewWidth = 2560;
			getCameraSettings().setViewMode(1);
		} else {
			previewHeight = 1600;
			previewWidth = 2844;
			getCameraSettings().setViewMode(0);
		}
	
		int top = 0;

		// With the cocktail bar the preview height grows by the extend dimension and top stays 0.
		// Otherwise the preview is centred vertically. For example, a 1600 screen height with a
		// 1440 preview gives top = 80.
		if (isSupportCocktailbar(getApplicationContext())) {
			previewHeight += (int) getApplicationContext().getResources().getDimension(
					R.dimen.surfaceview_expand_width_for_extend_screen);
		} else {
			top = (Math.round(getResources().getDimension(R.dimen.screen_height)) - previewHeight) / 2;
		}

		// Any reflection failure propagates as one of the declared checked exceptions, so every
		// caller of resizeFullSize must handle or declare them. The method is looked up on
		// SurfaceView but invoked on the engine's surface view, with the current preview width and
		// height as its last two arguments.
		if (!Feature.UseFixedOrientationForSEP90()) {
			// SurfaceView.semSetFixedOrientation is only reachable through reflection
			Class<?> surfaceViewClass = ClassLoader.getSystemClassLoader().loadClass("android.view.SurfaceView");

			Constructor<?> constructor;
			constructor = surfaceViewClass.getConstructor(Context.class);
			constructor.newInstance(this);
			Class[] typeParam = new Class[5];
			typeParam[0] = int.class;
			typeParam[1] = int.class;
			typeParam[2] = int.class;
			typeParam[3] = int.class;
			typeParam[4] = int.class;
			
			Object[] initParam = new Object[5];
			initParam[0] = 4;
			initParam[1] = 0;
			initParam[2] = 0;
			initParam[3] = previewWidth;
			initParam[4] = previewHeight;
			
			Method method = surfaceViewClass.getDeclaredMethod("semSetFixedOrientation", typeParam);
			method.invoke(mEngine.getSurfaceView(), initParam);
		}

		// Left centres the preview horizontally. For example, a 2844 screen width gives left 142
		// for the 2560 preview and 0 for full view.
		Rect previewRect = new Rect(((int) getResources().getDimension(R.dimen.screen_width) - previewWidth) / 2, top, previewWidth, previewHeight);
		cameraPreviewLayout.setPreviewRect(previewRect);
		boolean changed = cameraPreviewLayout.setAspectRatio(Util.getAspectRatio(previewWidth, previewHeight));
		cameraPreviewLayout.setVisibility(View.VISIBLE);
		return changed;
	}
	
	/**
	 * View.getHeight is 0 until the layout has been measured and laid out.
	 */
	public int getPreviewHeight() {
		PreviewFrameLayout cameraPreviewLayout = (PreviewFrameLayout) findViewById(R.id.camera_preview);
		return cameraPreviewLayout.getHeight();
	}
}
