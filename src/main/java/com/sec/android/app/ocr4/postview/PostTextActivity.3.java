package com.sec.android.app.ocr4.postview;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr.OcrDNR;
import com.sec.android.app.ocr4.CameraResolution;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.recognition.RecognitionLanguageSetting;
import com.sec.android.app.ocr4.util.FileUtils;
import com.sec.android.app.ocr4.util.ImageDecodeUtils;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.ImageUtils;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;
import com.sec.android.secvision.imageprocessing.DMCSkewCorrection;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PostTextActivity extends Activity implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener, ImageLoadAsyncTask.onImageLoadCompletedListener {
    private int mPostTextMode;
    public int nNumberOfWholeWord;
    public int nNumberOfFoundLink;
    public int nDetectedImageWidth;
    public int nDetectedImageHeight;
    public boolean nDetectedQRCode;
    
    private SecMOCR mOCR;
    public ArrayList<Integer> nDirectLinkArray;
    public Bitmap nDetectedBitmap;
    public Rect[] nSelectedRecogWordRect;
    public int[] nFoundWordType;
    public String[] nFoundWordText;
    public Rect[] nWholeOriginalWordRect;
    public int nNumberOfWholeOriginalWord;
    public String[] nWholeOriginalWordText;
    public byte[] nWholeOriginalCharConf;
    public byte[] nWholeOriginalCharConfForInvlidChar;
    public int[] nWholeOriginalWordIndexForCharConf;
    public String nWholeWordValidChar;
    public String nWholeWordValidWord;
    public boolean[] nWholeWordValidForWord;
    public int[] nWholeWordValidScore;
    public boolean[] nWholeWordValid;
    public int nWholeWordResultCode;
    public int nWholeWordResultScore;
    public int[] nWholeWordPerLine;
    public int[] nWholeWordType;
    public String[] nWholeWordText;
    public int[] nWholeOriginalWordLineIndex;
    public int[] nWholeOriginalWordBlockIndex;
    private int[] mWholeWordLineLangIndex;
   
    public String nGalleryThumbFilePath;
    public boolean mIsLocalFilePath;
    private ContentResolver mContentResolver;
    private Uri mImageUri;
 
    private int mCropLeft;
    private int mCropTop;
    private int mCropRight;
    private int mCropBottom;
    private int mAddedLang;
    
    /**
     * Fills the public recognition fields from one image. Returns 0 on success, 1 when nothing was
     * recognized, 2 on a missing file or a failed step, 4 when the image is too large and 5 for an
     * unsupported format. It is synchronized because it resets and then refills fields shared
     * across calls on this activity.
     */
    public synchronized int getOCRWholeDataFromImage(String aGalleryFilePath, int nRotation) {
        final long startProcess = System.currentTimeMillis();
		android.util.Log.i("PostTextActivity", "getOCRWholeDataFromImage++");
		// Counts are zeroed first, so every early return leaves them at 0 rather than at a
		// previous result.
		nNumberOfWholeWord = 0;
		nNumberOfWholeOriginalWord = 0;
		nNumberOfFoundLink = 0;
		if (nDetectedBitmap != null) {
			nDetectedBitmap.recycle();
			nDetectedBitmap = null;
		}
		if (aGalleryFilePath == null) {
			return 2;
		}
	
		// A local path, or no content URI, reads from aGalleryFilePath; otherwise the URI is used.
		// The same test chooses the source in the format check and in decoding, so they always
		// read the same image.
		if (mIsLocalFilePath || mImageUri == null) {		
			if (OCRUtils.checkImageSize(PostTextActivity.this, aGalleryFilePath) == false) {
				return 4;
			}
		} else {
			if (OCRUtils.checkImageSize(PostTextActivity.this, mImageUri) == false) {
				return 4;
			}
		}
		
		if (mIsLocalFilePath || mImageUri == null) {	
			File ocrFile = new File(aGalleryFilePath);
			if (ocrFile.exists() == false) {
				Log.e("PostTextActivity", "getOCRWholeDataFromImage:file doesn't exist");
				return 2;
			}
			
			if (ImageUtils.checkImageFormat(PostTextActivity.this, aGalleryFilePath) == false) {
				Log.e("PostTextActivity", "getOCRWholeDataFromImage:Invalid format");
				return 5;
			}
		} else {
			if (ImageUtils.checkImageFormat(PostTextActivity.this, mImageUri) == false) {
				Log.e("PostTextActivity", "getOCRWholeDataFromImage:Invalid format");
				return 5;
			}
		}
		
		Bitmap detectedBitmap = null;
		int degree = 0;
		long process1, process2, process4;
		
		process1 = System.currentTimeMillis();
		
		if (mIsLocalFilePath || mImageUri == null) {	
			detectedBitmap = ImageDecodeUtils.decodeBitmap(aGalleryFilePath);
		} else {
			try {
				detectedBitmap = MediaStore.Images.Media.getBitmap(mContentResolver, mImageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : process1:" + (System.currentTimeMillis() - process1) + "ms");
		process2 = System.currentTimeMillis();

		// A value of -1 means the rotation is read from the file, and only for a local path. A URI
		// source with -1 stays at 0.
		if (nRotation != -1) {
			degree = nRotation;
		} else {
			if (mIsLocalFilePath) {
				degree = ImageManager.getDegreeFromFilePath(mContentResolver, aGalleryFilePath);
			}
		}
		
		// Negative degrees are clamped to 0 before rotating.
		if (degree < 0) {
			degree = 0;
		}
		
		detectedBitmap = ImageUtils.rotateBitmap(detectedBitmap, degree, true);
		// This also covers a decode that failed above, including an IOException from the content
		// resolver.
		if (detectedBitmap == null) {
			return 2;
		}
		
		int detectedWidth = detectedBitmap.getWidth();
		int detectedHeight = detectedBitmap.getHeight();

		// The size limit is checked on the rotated bitmap, before the thumbnail is made or any
		// pixel buffers are allocated.
		if (!SecMOCR.isSupported(detectedWidth, detectedHeight)) {
			Log.e("PostTextActivity", "Image size(" + detectedWidth + " x " + detectedHeight + ") is bigger than " + SecMOCR.MAX_RECOG_SIZE + "("
					+ SecMOCR.MAX_RECOG_SIZE / 1000000 + ")M");
			detectedBitmap.recycle();
			return 4;
		}

		Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : process2:" + (System.currentTimeMillis() - process2) + "ms");
		
		Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : Make thumbnail image ++]");
			
		final int ALBUM2_IMAGE_SIZE_MULTI = 2;
		FileOutputStream thumbStream = null;
		int down_scale_rate = ALBUM2_IMAGE_SIZE_MULTI;
		int max_edge = 0;
		long dateTaken = 0;

		// Example: a 4000x3000 image gives max_edge 8000. With a default camera width of 4000 the
		// rate is 2, so the thumbnail is 2000x1500. If the lookup throws, the rate stays 2.
		max_edge = (detectedWidth > detectedHeight ? detectedWidth : detectedHeight)
				* ALBUM2_IMAGE_SIZE_MULTI;
		try {
			down_scale_rate = max_edge
					/ CameraResolution.getIntWidth(CameraResolution
							.getResolutionID(Feature.BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION));
		} catch (Exception e) {
		}
		
		// Integer division can give 0 for small images; clamping to 1 keeps the thumbnail at full
		// size.
		if (down_scale_rate < 1) {
			down_scale_rate = 1;
		}
	
		process1 = System.currentTimeMillis();
       
		try {
			GregorianCalendar calendar = new GregorianCalendar();
			Time time = new Time();
			TimeZone timezone = TimeZone.getTimeZone(time.timezone);
			calendar.setTimeZone(timezone);
			dateTaken = calendar.getTimeInMillis();
			// The file name and the last-modified time both come from dateTaken, so they match.
			String title = ImageEncodeUtils.createName(dateTaken);
			Bitmap bmp_thumb = Bitmap.createScaledBitmap(detectedBitmap, detectedWidth / down_scale_rate, detectedHeight / down_scale_rate, false);
			String fileNameString = title + "_thumb.jpg";
			String dirString = FileUtils.getHistoryThumbnailPath(this);
			// The path is set before the write. It is cleared only when the scaled bitmap is null,
			// and the check after this block relies on that.
			nGalleryThumbFilePath = dirString + "/" + fileNameString;
			File newAlbumDir = new File(dirString);
			if (!newAlbumDir.exists()) {
				newAlbumDir.mkdirs();
				// setReadable/setExecutable with ownerOnly false open the new directory to all
				// users.
				newAlbumDir.setReadable(true, false);
				newAlbumDir.setExecutable(true, false);
			}           
			final File newAlbumFile = new File(nGalleryThumbFilePath);
			thumbStream = new FileOutputStream(newAlbumFile);
			if (bmp_thumb != null) {
				bmp_thumb.compress(Bitmap.CompressFormat.JPEG, Feature.JPEG_THUMBNAIL_COMPRESS_LEVEL, thumbStream);
				// The media scanner broadcast is sent only after a thumbnail was compressed into
				// the stream.
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(newAlbumFile)));
			} else {
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : Thumbnail image is not exist !");
				nGalleryThumbFilePath = null;
			}
			newAlbumFile.setReadable(true, false);
			newAlbumFile.setLastModified(dateTaken);
		} catch (FileNotFoundException e) {
			Log.w("PostTextActivity", e);
		} catch (Exception ex) {
			Log.w("PostTextActivity", ex);
		} finally {
			if (thumbStream != null) {
				try {
					thumbStream.close();
				} catch (IOException e) {
					Log.w("PostTextActivity", e);
				}
			}
		}
  
		Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : Make thumbnail image --], process3:" + (System.currentTimeMillis() - process1) + "ms");

		if (nGalleryThumbFilePath == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : Make thumbnail image : Fail!!");
			detectedBitmap.recycle();
			return 2;
		}
		
		boolean isCrop = false;
		int cropX = 0, cropY = 0;
		int cropW = 0, cropH = 0;
		
		// A crop is used only when all four edges are non-negative and form a non-empty box.
		// Otherwise the whole image is recognized.
		if (mCropLeft >= 0 && mCropTop >= 0 && mCropRight >= 0 && mCropBottom >= 0 &&
				mCropLeft < mCropRight && mCropTop < mCropBottom) {
			
			// align the origin to even and the size to a multiple of 4
			cropX = (mCropLeft + 1) & 0xfffe;
			cropY = (mCropTop + 1) & 0xfffe;
			// Example: left 5 and top 10 give cropX 6 and cropY 10. With right 103 and bottom 110,
			// the width (103-6+1)=98 rounds down to 96 and the height (110-10+1)=101 rounds down
			// to 100.
			cropW = (mCropRight - cropX + 1) & 0xfffc;
			cropH = (mCropBottom - cropY + 1) & 0xfffc;
			
			// The aligned box is checked again against the bitmap, because rounding the origin up
			// can push it past the edge. A box that fails is logged, and the whole image is used
			// instead.
			if (cropX >= 0 && cropY >= 0 && cropW >= 0 && cropH >= 0 &&
					cropX + cropW <= detectedWidth && cropY + cropH <= detectedHeight) {
			
				isCrop = true;
				Log.v("PostTextActivity", "[getOCRWholeDataFromImage() : crop area => cropLeft:" + cropX + ","
						+ "cropTop:" + cropY + "," + "cropWidth:" + cropW + "," + "cropHeight:"
						+ cropH + "imageWidth:" + detectedWidth + ","
						+ "imageHeight:" + detectedHeight);
			} else {
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage() : error!!! : Invalid crop area => cropLeft:" + cropX + ","
						+ "cropTop:" + cropY + "," + "cropWidth:" + cropW + "," + "cropHeight:"
						+ cropH + "imageWidth:" + detectedWidth + ","
						+ "imageHeight:" + detectedHeight);
			}
		}
		
		// from here on the recognized area is the crop area
		if (isCrop) {
			// After this point detectedWidth/detectedHeight describe the buffer, not the bitmap,
			// so DNR and setJPEGData see the crop size.
			detectedWidth = cropW;
			detectedHeight = cropH;
		}
		
		int[] buffer_InputPixel = null;
		
		try {
			if (isCrop) {
				buffer_InputPixel = new int[cropW * cropH];
			} else {
				buffer_InputPixel = new int[detectedWidth * detectedHeight];
			}
		} catch (OutOfMemoryError e) {
			// After a GC the retry asks for the same number of ints, since the dimensions already
			// equal the crop size when cropping.
			System.gc();
			try {
				buffer_InputPixel = new int[detectedWidth * detectedHeight];
			} catch (OutOfMemoryError out) {
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] out of memory(1):" + detectedWidth * detectedHeight);
				buffer_InputPixel = null;
				System.gc();
			}
		}
		
		if (buffer_InputPixel != null) {
			try {				
				if (isCrop) {					
					// The stride is cropW, so the cropped rows are packed with no gaps in the
					// buffer.
					detectedBitmap.getPixels(buffer_InputPixel, 0, cropW, cropX, cropY, cropW, cropH);
				} else {
					detectedBitmap.getPixels(buffer_InputPixel, 0, detectedWidth, 0, 0, detectedWidth, detectedHeight);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage] IllegalArgumentException: x + width(" + detectedWidth + ") must be <= bitmap.width():" + detectedBitmap.getWidth() + "x" + detectedBitmap.getHeight());
				buffer_InputPixel = null;				
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				Log.e("PostTextActivity", "[getOCRWholeDataFromImage] Error ArrayIndexOutOfBoundsException !");
				buffer_InputPixel = null;
			}
		} else {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] invalid state(1)");
			buffer_InputPixel = null;
		}

		// The pixels now live in the int buffer. The bitmap is recycled on every path here, before
		// the OCR work allocates more memory.
		detectedBitmap.recycle();
		detectedBitmap = null;
		
		if (buffer_InputPixel == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] fail(1)");
			return 2;
		}

		int[] buffer_OutputPixel = null;
		// Skew correction is skipped when mPostTextMode is 5, or when the feature is off.
		if (Feature.OCR_CAPTURE_PREPROCESS_IMAGE && mPostTextMode != 5) {
			Log.i("PostTextActivity", "DMCSkewCorrection before PostTextActivity");
			
			try {
				if (isCrop) {
					buffer_OutputPixel = new int[cropW * cropH];
				} else {
					buffer_OutputPixel = new int[detectedWidth * detectedHeight];
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				try {
					buffer_OutputPixel = new int[detectedWidth * detectedHeight];
				} catch (OutOfMemoryError out) {
					Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] out of memory(2):" + detectedWidth * detectedHeight);
					buffer_OutputPixel = null;
					System.gc();
				}
			}
			
			if (buffer_InputPixel != null && buffer_OutputPixel != null) {
				try {
					process4 = System.currentTimeMillis();
					Log.v("PostTextActivity", "[process4] ++");
					// OCR Preprocessing
					if (isCrop) {
						DMCSkewCorrection.compensateSkew(buffer_InputPixel, buffer_OutputPixel, cropW, cropH);
					} else {
						DMCSkewCorrection.compensateSkew(buffer_InputPixel, buffer_OutputPixel, detectedWidth, detectedHeight);
					}
					
					Log.v("PostTextActivity", "[process4] --" + "(" + (System.currentTimeMillis() - process4) + "ms)");
				} catch (OutOfMemoryError e) {
					// ignore
					buffer_OutputPixel = buffer_InputPixel;
					android.util.Log.i("PostTextActivity", "DMCSkewCorrection : Out of memory ! <= ignore! ");
				}
			} else {
				Log.v("PostTextActivity", "[ProcessSkew1] output buffer is null : ignore!");
				buffer_OutputPixel = buffer_InputPixel;
			}
		} else {
			buffer_OutputPixel = buffer_InputPixel;
		}
		
		if (buffer_OutputPixel == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] fail(2)");
			return 2;
		}
		
		process4 = System.currentTimeMillis();
		Log.v("PostTextActivity", "[process5 ++] imageWidth : " + detectedWidth + ", imageHeight : "
				+ detectedHeight);
		OcrDNR.ProcessDNR(buffer_OutputPixel, detectedWidth, detectedHeight);
		Log.v("PostTextActivity", "[process5 --] (" + (System.currentTimeMillis() - process4) + "ms)");
		
		Log.i("PostTextActivity", "[getOCRWholeDataFromImage()] decoding success ");
		
		mOCR = SecMOCR.getInstance();
		if (mOCR == null) {
			Log.e("PostTextActivity", "[getOCRWholeDataFromImage()] mOCR is null");
			return 2;
		}
		
		// load OCR recognition languages
		int languageSet[] = null;		
		RecognitionLanguageSetting lLanguageSet = new RecognitionLanguageSetting(
				PostTextActivity.this);
		lLanguageSet.loadCurrentEngineLanguage(RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR);
		languageSet = lLanguageSet.getEngineLanguageSelectedSet(
				RecognitionLanguageSetting.RECOG_ENG_TYPE.TYPE_OCR); // get selected languages
		
		if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE) {
			if (mAddedLang >= 0) {
				// Test mode overwrites slots 0 to 4, so the selected set must hold at least five
				// entries.
				languageSet[0] = 16;
				languageSet[1] = mAddedLang; // override languageSet
				languageSet[2] = 0;
				languageSet[3] = 0;
				languageSet[4] = 0;
			} else {
				languageSet[0] = 16;
				languageSet[1] = 0; // override languageSet
				languageSet[2] = 0;
				languageSet[3] = 0;
				languageSet[4] = 0;
			}
		}
		SecMOCR.setRecognitionLanguage(languageSet);	
		// The last two arguments are inclusive right/bottom coordinates. For example, 96x100 gives
		// 95 and 99.
		SecMOCR.setJPEGData(buffer_OutputPixel, detectedWidth, detectedHeight, 0, 0, detectedWidth - 1, detectedHeight - 1);

		process4 = System.currentTimeMillis();
		// Close is called right after the result is read; the fields copied below come from
		// SecMOCR's static members.
		mOCR.startRecognition(this.getApplicationContext());
		mOCR.getRecogResult();
		mOCR.MOCR_Close();
		Log.v("PostTextActivity", "recog1: (" + (System.currentTimeMillis() - process4) + "ms)");	
	
		nNumberOfWholeWord = SecMOCR.mWholeWordNum;
		nNumberOfWholeOriginalWord = SecMOCR.mWholeOriginalWordNum;
		// These assignments share SecMOCR's array objects rather than copying their contents.
		nWholeWordText = SecMOCR.mWholeWordText;
		nWholeWordPerLine = SecMOCR.mLinePerWordNum;
		nWholeWordType = SecMOCR.mWholeWordType;
		nNumberOfFoundLink = SecMOCR.mSpecialWordNum;
		nFoundWordType = SecMOCR.mSpecialWordType;
		nFoundWordText = SecMOCR.mSpecialWordText;
		nSelectedRecogWordRect = SecMOCR.mSpecialWordRect;
		
		// Each special word adds four ints in the order left, top, right, bottom. With no special
		// words, the list keeps whatever it held before.
		if (SecMOCR.mSpecialWordNum > 0) {
			nDirectLinkArray = new ArrayList<Integer>();
			for (int i = 0; i < SecMOCR.mSpecialWordNum; i++) {
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].left);
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].top);
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].right);
				nDirectLinkArray.add(SecMOCR.mSpecialWordRect[i].bottom);
			}			
		}
		
		nWholeOriginalWordText = SecMOCR.mWholeOriginalWordText;
		nWholeOriginalWordRect = SecMOCR.mWholeOriginalWordRect;
		nDetectedImageWidth = SecMOCR.mjpegWidth;
		nDetectedImageHeight = SecMOCR.mjpegHeight;	
		nWholeOriginalWordLineIndex = SecMOCR.mWholeOriginalWordLineIndex;
		nWholeOriginalWordBlockIndex = SecMOCR.mWholeOriginalWordBlockIndex;
		
		if (Feature.ADVANCED_TTS_LOCALE_OPTION) {
			mWholeWordLineLangIndex = SecMOCR.mWholeWordLang;
		}
		
		Log.v("PostTextActivity", "getOCRWholeDataFromImage-- : " + (System.currentTimeMillis() - startProcess) + "ms");
	
		// This early return leaves the debug and valid-point fields below unchanged from the
		// previous call.
		if (!Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE && nNumberOfWholeOriginalWord == 0 && nDetectedQRCode == false) {
			return 1;
		}
		
		// for test => FOR DEBUG ONLY!
		if (Feature.IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG) {
			nWholeWordValidChar = SecMOCR.mWholeOriginalWordValidChar;
			nWholeWordValidWord = SecMOCR.mWholeOriginalWordValidWord;
			nWholeWordValidForWord = SecMOCR.mWholeOriginalWordValidForWord;
			nWholeWordValidScore = SecMOCR.mWholeOriginalWordValidScore;
		}
		
		if (Feature.IS_CHECK_RECOG_VALID_POINT_ENABLED) {
			nWholeWordValid = SecMOCR.mWholeOriginalWordValid;
			nWholeWordResultCode = SecMOCR.mResultCode;
			nWholeWordResultScore = SecMOCR.mResultScore;
			nWholeOriginalCharConf = SecMOCR.mWholeOriginalCharConf;
			nWholeOriginalCharConfForInvlidChar = SecMOCR.mWholeOriginalCharConfForInvlidChar;
            nWholeOriginalWordIndexForCharConf = SecMOCR.mWholeOriginalWordIndexForCharConf;
		}

		return 0;
	}
}
