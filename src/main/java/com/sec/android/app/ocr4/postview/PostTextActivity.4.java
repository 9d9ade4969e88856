package com.sec.android.app.ocr4.postview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.widget.RelativeLayout;

import com.welrelio.ocr.SecMOCR;
import com.sec.android.app.ocr4.Feature;
import com.sec.android.app.ocr4.ImageManager;
import com.sec.android.app.ocr4.R;
import com.sec.android.app.ocr4.util.ImageEncodeUtils;
import com.sec.android.app.ocr4.util.ImageLoadAsyncTask;
import com.sec.android.app.ocr4.util.OCRUtils;
import com.sec.android.app.ocr4.util.ThumbnailUtils;
import com.sec.android.app.ocr4.widget.TextToSpeechAssist;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class PostTextActivity extends Activity implements TextToSpeechAssist.OnTextToSpeechHelperStatusListener,ImageLoadAsyncTask.onImageLoadCompletedListener
{
	private ContentResolver mContentResolver;
    public String nGalleryFilePath;
    public int    nImageDegree;
	public int nNumberOfFoundLink;
	public int nFoundWordType[];
	public String nFoundWordText[];
	public Rect nSelectedRecogWordRect[];
	private int mPostTextMode;
	private RelativeLayout mPostTextLayout;

	/**
	 * Writes the text next to the image: the image path with its extension removed by OCRUtils,
	 * plus ".txt". FileWriter replaces any existing file. Synchronized so that two saves from this
	 * activity do not interleave.
	 */
	private synchronized void saveFileForDetectedText(String aGalleryFilePath, String getTextResult)
	{
		BufferedWriter out = null;
		
		// In test mode, a null or empty result becomes a marker, so a file is still written for
		// every image.
		if (Feature.IS_OCR_AUTO_RECOGNITION_TEST_MODE)
		{
			if((getTextResult == null)||(getTextResult.length() == 0))
			{
				getTextResult = "empty!!";
			}
		}
		
		// Outside test mode, a null result is only logged. An empty result still writes an empty
		// file.
		if( aGalleryFilePath != null && aGalleryFilePath.length() >= 4 && getTextResult != null)
		{
			try
			{					
				String file_name = OCRUtils.removeFileExtension(aGalleryFilePath) + ".txt";
				Log.v("PostTextActivity", "SaveDetectedText : save detect text : " + file_name);
				out = new BufferedWriter(new FileWriter(file_name));
				out.write(getTextResult);				
			}
			catch(IOException e)
			{
				Log.v("PostTextActivity", "SaveDetectedText : error " + e);
			}
			finally{
				try {
					out.close();
				} catch (Exception e) {}
			}
		}
		else
		{
			Log.v("PostTextActivity", "SaveDetectedText : Invalid param : path : " + aGalleryFilePath + ",result:" + getTextResult);
		}
	}
	/**
	 * Keeps Hangul syllables, ASCII letters, digits and whitespace. For example, "Tel: 010-1234"
	 * becomes "Tel 0101234". Null or empty input returns "".
	 */
	public String getTextRemovedSpecialChar(String originalStr)
	{
		if(originalStr!= null && originalStr.length() >= 1)
		{
		    String pattern = "[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]";
		    return originalStr.replaceAll(pattern, "");
		}
		Log.e("PostTextActivity", "getTextRemovedSpecialChar:originalStr is null");
		return "";
	}
	
	/**
	 * Builds an ACTION_INSERT contact intent from the recognised links first, then from SecMOCR
	 * special words. It attaches a rotated thumbnail and starts the editor only if at least one
	 * phone, email, job title, company, address or URL was found.
	 */
	public void savetoContactForDirectLink()
	{
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		int nFoundNumber = 0;
		int nFoundEmail = 0;		
		int nFoundPhone = -1;
		int nFoundMobile = -1;
		int nFoundFax = -1;
		boolean bFoundName = false;
		boolean bFoundDepartMent = false;
		boolean bFoundCompany = false;
		boolean bFoundAddress = false;
		boolean bFoundURL = false;
		Rect rFoundPhone = null;
		Rect rFoundMobile = null;
		Rect rFoundFax = null;
		Rect rFoundEmail1 = null;
		Rect rFoundEmail2 = null;
		Rect rFoundEmail3 = null;
		
		// load thumbnail
		Bitmap bitmapForContact = ThumbnailUtils.createImageThumbnail(nGalleryFilePath,  MediaStore.Images.Thumbnails.MINI_KIND);
		if(bitmapForContact != null)
		{
			int degree = ImageManager.getDegreeFromFilePath(mContentResolver, nGalleryFilePath);
			// The media-store rotation is used only when nImageDegree is -1.
			if(nImageDegree != -1) 
			{
				degree = nImageDegree;
			}

			if(degree != 0)
			{
				bitmapForContact = ImageManager.rotateBitmap(bitmapForContact, degree);	
			}
		}
		// The thumbnail always goes to the same file name, so each call overwrites the previous
		// one. It is registered in the media database before its path goes out as "photomode".
		String mThumbnailDirectory = ImageEncodeUtils.getImageTempDir(0);
		
		// create file for save to direct link
		String mThumbnailFileName = "OCRATCTemp.jpg";
		String mThumbnailPath = mThumbnailDirectory + "/" + mThumbnailFileName;
		
		GregorianCalendar calendar = new GregorianCalendar();
		long mPostTime = calendar.getTimeInMillis();
		ImageEncodeUtils.addImage(mThumbnailDirectory, mThumbnailFileName, mPostTime, bitmapForContact, null);			
		OCRUtils.addNewFileToDB(getApplicationContext(), mThumbnailPath);
		
		intent.putExtra("photomode", mThumbnailPath); // to save the image into the contact 
		
		// The loops below index nSelectedRecogWordRect[i], so a rect array that is null or not
		// exactly nNumberOfFoundLink long sets the count to 0, and every recognised link is
		// ignored. nFoundWordType and nFoundWordText are not length-checked here.
		if((nNumberOfFoundLink > 0)&&((nSelectedRecogWordRect == null) || (nNumberOfFoundLink != nSelectedRecogWordRect.length)))
		{
			nNumberOfFoundLink = 0;
			Log.e("PostTextActivity", "save to contact : invaild param (wordRect length != link num)");
		}
		// First pass: each slot takes the first link of its exact type. 13 goes to PHONE as
		// mobile, 11 to SECONDARY_PHONE as work, and 12 to TERTIARY_PHONE as work fax.
		// nFoundNumber counts every phone-type link, including ones no slot took.
		for(int i = 0; i<nNumberOfFoundLink;i++)
		{				
			int wordType = nFoundWordType[i];
			String wordText = nFoundWordText[i];		

			if((wordText!= null ))
			{		
				if((wordType == 11)||(wordType == 13)||(wordType == 12))
				{
					if((nFoundMobile == -1) && (wordType == 13))
					{
						nFoundMobile = i;
						rFoundMobile = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);
						intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					}
					else if((nFoundPhone == -1) && (wordType == 11))
					{
						nFoundPhone = i;
						rFoundPhone = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
						intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					}
					else if((nFoundFax == -1) && (wordType == 12))
					{
						nFoundFax = i;
						rFoundFax= nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
						intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
					}
					nFoundNumber++;
				}
			}
		}
		// first found
		if((nFoundMobile == -1 )||( nFoundPhone == -1 )||(nFoundFax == -1))
		{
			for(int i = 0; i<nNumberOfFoundLink;i++)
			{		
				int wordType = nFoundWordType[i];
				String wordText = nFoundWordText[i];		
	
				if((wordText!= null ))
				{		
					if((wordType == 11)||(wordType == 13)||(wordType == 12))
					{
						if((nFoundMobile == i)||(nFoundPhone == i)||(nFoundFax == i)) continue;
						if(nFoundMobile == -1)
						{
							nFoundMobile = i;
							rFoundMobile = nSelectedRecogWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);
							intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
						}
						else
						{
							if(nFoundPhone == -1)
							{
								nFoundPhone = i;
								rFoundPhone = nSelectedRecogWordRect[i];
								intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
								intent.putExtra("secondary_phone_type",ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							}
							else
							{
								if(nFoundFax == -1)
								{
									nFoundFax = i;
									rFoundFax= nSelectedRecogWordRect[i];
									intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
									intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
								}
								// Once both earlier slots are filled, the scan ends whether or not
								// this link took the third slot.
								break;
							}
						}
					}
				}
			}
		}
		// At most three emails are kept, in order of appearance, and extras are dropped. Only the
		// first URL is kept, passed as a Website data row through Insert.DATA.
		for(int i = 0; i<nNumberOfFoundLink;i++)
		{				
			int wordType = nFoundWordType[i];
			String wordText = nFoundWordText[i];		

			if((wordText!= null ))
			{				
				if(wordType == 15)
				{
					if(nFoundEmail == 0)
					{
						rFoundEmail1 = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.EMAIL, wordText);
						intent.putExtra("email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
						nFoundEmail++;
					}
					else if(nFoundEmail == 1)
					{
						rFoundEmail2 = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, wordText);
						intent.putExtra("secondary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
						nFoundEmail++;
					}
					else if(nFoundEmail == 2)
					{
						rFoundEmail3 = nSelectedRecogWordRect[i];
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, wordText);
						intent.putExtra("tertiary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
						nFoundEmail++;
					}
				}
				else if(wordType == 14)
				{
					if(!bFoundURL)
					{
				        ContentValues value = new ContentValues();  
				        value.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);  
				        value.put(ContactsContract.CommonDataKinds.Website.URL, wordText);  
				          
				        ArrayList<ContentValues> values = new ArrayList<ContentValues>();  
				        values.add(value);  
				        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, values); 
						bFoundURL = true;
					}
				}		
			}
		}
		// Special words from SecMOCR fill phone slots only if their rect intersects no rect
		// already used, so one number read by both sources is not added twice. Indices here point
		// into the SecMOCR arrays, so nFoundMobile/nFoundPhone/nFoundFax only act as
		// filled-or-minus-one flags from now on.
		for(int i = 0; i<SecMOCR.mSpecialWordNum;i++)
		{				
			int wordType = SecMOCR.mSpecialWordType[i];
			String wordText = SecMOCR.mSpecialWordText[i];		

			if((wordText!= null )&&(wordType == 11 || wordType == 13 || wordType == 12))
			{
				if((nFoundMobile == -1 || nFoundPhone == -1 || nFoundFax == -1))
				{
					if(((rFoundMobile == null) || !Rect.intersects(rFoundMobile, SecMOCR.mSpecialWordRect[i])) &&
					   ((rFoundPhone == null) || !Rect.intersects(rFoundPhone, SecMOCR.mSpecialWordRect[i])) &&
					   ((rFoundFax == null) || !Rect.intersects(rFoundFax, SecMOCR.mSpecialWordRect[i])))
					{
					
						if((nFoundMobile == -1) && (wordType == 13))
						{
							nFoundMobile = i;
							rFoundMobile = SecMOCR.mSpecialWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);
							intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
						}
						else if((nFoundPhone == -1) && (wordType == 11))
						{
							nFoundPhone = i;
							rFoundPhone = SecMOCR.mSpecialWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
							intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
						}
						else if((nFoundFax == -1) && (wordType == 12))
						{
							nFoundFax = i;
							rFoundFax= SecMOCR.mSpecialWordRect[i];
							intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
							intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
						}
						nFoundNumber++;					
					}
				}

			}
		}
		// second found
		if((nFoundMobile == -1 )||( nFoundPhone == -1 )||(nFoundFax == -1))
		{
			for(int i = 0; i<SecMOCR.mSpecialWordNum;i++)
			{		
				int wordType = SecMOCR.mSpecialWordType[i];
				String wordText = SecMOCR.mSpecialWordText[i];		
	
				if((wordText!= null )&&(wordType == 11 || wordType == 13 || wordType == 12))
				{
					if((nFoundMobile == -1 || nFoundPhone == -1 || nFoundFax == -1))
					{
						if(((rFoundMobile == null) || !Rect.intersects(rFoundMobile, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundPhone == null) || !Rect.intersects(rFoundPhone, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundFax == null) || !Rect.intersects(rFoundFax, SecMOCR.mSpecialWordRect[i])))
						{
						
							if(nFoundMobile == -1)
							{
								nFoundMobile = i;
								intent.putExtra(ContactsContract.Intents.Insert.PHONE, wordText);						
								intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
							}
							else
							{
								if(nFoundPhone == -1)
								{
									nFoundPhone = i;
									intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, wordText);
									intent.putExtra("secondary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
								}
								else
								{
									if(nFoundFax == -1)
									{
										intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, wordText);
										intent.putExtra("tertiary_phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		
		// From special words, each of name, job title, company, address and URL takes only its
		// first occurrence. A URL already taken from links blocks another one here.
		for(int i = 0; i<SecMOCR.mSpecialWordNum;i++)
		{				
			int wordType = SecMOCR.mSpecialWordType[i];
			String wordText = SecMOCR.mSpecialWordText[i];		

			if((wordText!= null ))
			{				
				if(wordType == 15)
				{
					// nFoundEmail carries over from the link pass, so the three-email limit covers
					// both sources together.
					if(nFoundEmail < 3)
					{
						if(((rFoundEmail1 == null) || !Rect.intersects(rFoundEmail1, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundEmail2 == null) || !Rect.intersects(rFoundEmail2, SecMOCR.mSpecialWordRect[i])) &&
						   ((rFoundEmail3 == null) || !Rect.intersects(rFoundEmail3, SecMOCR.mSpecialWordRect[i])))
						{
							if(nFoundEmail == 0)
							{
								intent.putExtra(ContactsContract.Intents.Insert.EMAIL, wordText);
								intent.putExtra("email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								nFoundEmail++;
							}
							else if(nFoundEmail == 1)
							{
								intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, wordText);
								intent.putExtra("secondary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								nFoundEmail++;
							}
							else if(nFoundEmail == 2)
							{
								intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, wordText);
								intent.putExtra("tertiary_email_type", ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								nFoundEmail++;
							}
						}
					}
				}
				else if(wordType == 0)
				{
					if(!bFoundName)
					{
						intent.putExtra(ContactsContract.Intents.Insert.NAME, wordText);
						bFoundName = true;
					}
				}
				else if(wordType == 3)
				{
					if(!bFoundDepartMent)
					{
						intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, wordText);
						bFoundDepartMent = true;
					}
				}
				else if(wordType == 5)
				{
					if(!bFoundCompany)
					{
						intent.putExtra(ContactsContract.Intents.Insert.COMPANY, wordText);
						bFoundCompany = true;
					}
				}				
				else if(wordType == 6)
				{
					if(!bFoundAddress)
					{
						intent.putExtra(ContactsContract.Intents.Insert.POSTAL, wordText);
						intent.putExtra("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
						bFoundAddress = true;
					}
				}
				else if(wordType == 14)
				{
					if(!bFoundURL)
					{
				        ContentValues value = new ContentValues();  
				        value.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);  
				        value.put(ContactsContract.CommonDataKinds.Website.URL, wordText);  
				          
				        ArrayList<ContentValues> values = new ArrayList<ContentValues>();  
				        values.add(value);  
				        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, values); 						
						bFoundURL = true;
					}
				}
			}
		}
		
		if( (nFoundNumber == 0 && nFoundEmail == 0 && !bFoundDepartMent && !bFoundCompany && !bFoundAddress && !bFoundURL))
		{
			Log.i("PostTextActivity", "savetoContact :  not found a item");
		}
		else
		{
			startActivity(intent);
		}

	}
	
	/**
	 * Dispatches on mPostTextMode. Modes 0 to 4 start recognition in the background, 5 saves
	 * straight to contacts and closes, and any other mode shows the view and loads the image in
	 * the background.
	 */
	private void onInitAfterLanguageSettings() 
	{
		PreferenceManager.getDefaultSharedPreferences( this );
		
		if((mPostTextMode == 1)||
		   (mPostTextMode == 0)||(mPostTextMode == 2))
		{
			getOCRWholeDataFromImageAsync(nGalleryFilePath, nImageDegree);
		}
		else if((mPostTextMode == 0))
		{
			getOCRWholeDataFromIntent(getIntent());
			initPostTextView();
			mPostTextLayout = (RelativeLayout) findViewById(R.id.postTextLayout);
			mGestureDetecor = new GestureDetector(this.getApplicationContext(), mGestureListener);
			mGestureDetecor.setOnDoubleTapListener(mGestureListener);	
		}
		else if((mPostTextMode == 5))
		{
			// This activity closes right away. The contact editor, if it was started, stays open
			// on its own.
			savetoContactForDirectLink();	
			finish();
		}
		else if((mPostTextMode == 4))
		{
			getOCRWholeDataFromImageAsync(nGalleryFilePath, nImageDegree);
		}
		else if((mPostTextMode == 3))
		{
			getOCRWholeDataFromImageAsync(nGalleryFilePath, nImageDegree);
		}
		else
		{
			initPostTextView();
			mPostTextLayout = (RelativeLayout) findViewById(R.id.postTextLayout);
			mGestureDetecor = new GestureDetector(this.getApplicationContext(), mGestureListener);
			mGestureDetecor.setOnDoubleTapListener(mGestureListener);
			  
			ImageLoadAsyncTask task = new ImageLoadAsyncTask();  
	        task.setOnImageLoadCompletedListener(this);  

	        // Execute the task with the specified parameters  
	        task.execute(nGalleryFilePath, String.valueOf(nImageDegree));       
		}
	}
	

	private final GestureListener mGestureListener;
	private GestureDetector mGestureDetecor;

    /**
     * Returns true when width >= height after applying rotation, so a square image counts as
     * landscape, and so does a null path. Only 90 and 270 swap the sides. For example, 4000x3000
     * at 90 becomes 3000 wide and 4000 high, giving false. If size_result stays {0,0}, the result
     * is true.
     */
    public boolean isLandscapeImage(String path, int degree)
    {
    	boolean ret = true;
    	if(path != null)
    	{
    		// A negative degree, such as -1 for unknown, is treated as unrotated.
    		if(degree < 0) degree = 0;
    		
    		int size_result [] = {0,0};
        	OCRUtils.getImageSize(PostTextActivity.this, path, size_result);          	         	

        	int width, height;
    		if((degree == 90) || (degree == 270))
        	{
        		width = size_result[1];
        		height = size_result[0];
        	}
        	else
        	{
        		width = size_result[0];
        		height = size_result[1];
        	}

        	if(width >= height)
        	{
        		ret = true;
        	}
        	else
        	{
        		ret = false;
        	}          	              	
    	}
    	return ret;
    }
}
