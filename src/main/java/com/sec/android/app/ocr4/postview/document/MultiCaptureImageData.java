/*
 * Holds one captured image's file paths and geometry and carries them between components as a
 * Parcelable. Callers fill it through the constructors or setters. getImagePath then returns
 * either the capture path or the enhanced path, according to the mode set by setImagePath.
 * writeToParcel and readFromParcel move six fields in one fixed order; the image mode and the crop
 * area are not among them, so an unparceled copy has the original-path mode and a null crop area.
 */
package com.sec.android.app.ocr4.postview.document;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiCaptureImageData implements Parcelable{
	
	/**
	 * Values for setImagePath; both constant pairs reuse 0 and 1, so mode values and perspective
	 * values must go to their own fields.
	 */
	public static int IMAGE_DATA_ORIGINAL_IMAGE_PATH = 0;
	public static int IMAGE_DATA_ENHANCEMENT_IMAGE_PATH = 1;
	public static int IMAGE_DATA_NOT_PERSPECTIVED = 0;
	public static int IMAGE_DATA_PERSPECTIVED = 1;
	
	private String mCaptureImageFilePath = null;
	private String mEnhancementImageFilePath = null;
	private String mEnhancementNoEffectImageFilePath = null;
	/**
	 * Holds the caller's array without copying, so later changes to that array show through here;
	 * the same holds for mCropImageArea.
	 */
	private int[] mCornerPoint = null;
	private int mOrientation;
	private int mPerspectived = IMAGE_DATA_NOT_PERSPECTIVED;
	private int mImageDataMode = IMAGE_DATA_ORIGINAL_IMAGE_PATH;
	//If not crop, mCropImageArea is null
	private int[] mCropImageArea = null;	
	
	public MultiCaptureImageData(){
		
	}	
	
	/**
	 * Leaves the mode at original path and the crop area null.
	 */
	public MultiCaptureImageData(String path , String enhancepath,
			String enhancenoeffectpath, int[] cornerpoint,
			int orientation) {
		
		this.mCaptureImageFilePath = path;
		this.mEnhancementImageFilePath = enhancepath;
		this.mEnhancementNoEffectImageFilePath = enhancenoeffectpath;
		this.mCornerPoint = cornerpoint;
		this.mOrientation = orientation;
		this.mPerspectived = IMAGE_DATA_NOT_PERSPECTIVED;
	}	
	public MultiCaptureImageData(String path , String enhancepath,
			String enhancenoeffectpath, int[] cornerpoint,
			int orientation, int perspectived) {
		
		this.mCaptureImageFilePath = path;
		this.mEnhancementImageFilePath = enhancepath;
		this.mEnhancementNoEffectImageFilePath = enhancenoeffectpath;
		this.mCornerPoint = cornerpoint;
		this.mOrientation = orientation;
		this.mPerspectived = perspectived;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// This order is the parcel layout, and readFromParcel must read the same fields in the
		// same order; a null corner array is written as length -1 and read back as null by
		// createIntArray.
		out.writeString(mCaptureImageFilePath);
		out.writeString(mEnhancementImageFilePath);
		out.writeString(mEnhancementNoEffectImageFilePath);
		out.writeIntArray(mCornerPoint);
		out.writeInt(mOrientation);
		out.writeInt(mPerspectived);
	}
	
	private void readFromParcel(Parcel in) {		
		mCaptureImageFilePath = in.readString();
		mEnhancementImageFilePath = in.readString();
		mEnhancementNoEffectImageFilePath = in.readString();
		mCornerPoint = in.createIntArray();
		mOrientation = in.readInt();
		mPerspectived = in.readInt();
	}

	public MultiCaptureImageData(Parcel in) {
		readFromParcel(in);
	}

	public final static Parcelable.Creator<MultiCaptureImageData> CREATOR = new Creator<MultiCaptureImageData>()
	{
		@Override
		public MultiCaptureImageData createFromParcel(Parcel in)
		{
			return new MultiCaptureImageData(in);
		}
		
		@Override
		public MultiCaptureImageData[] newArray(int size)
		{
			// Returns an array of nulls of the given size, as Parcelable.Creator requires.
			return new MultiCaptureImageData[size];
		}
	};
	
	public String getCaptureImageFilePath(){
		return mCaptureImageFilePath;
	}	
	public String getEnhancementImageFilePath() {
		return mEnhancementImageFilePath;
	}
	public String getEnhancementNoEffectImageFilePath() {
		return mEnhancementNoEffectImageFilePath;
	}
	public int[] getCornerPoint() {
		return mCornerPoint;
	}
	public int getOrientation() {
		return mOrientation;
	}
	
	public int getPerspectived(){
		return mPerspectived;
	}
	
	public int getImageDataMode(){
		return mImageDataMode;
	}
	
	public int[] getCropImageArea(){
		return mCropImageArea;
	}	

	
	public void setCaptureImageFilePath(String originalpath) {
		this.mCaptureImageFilePath = originalpath;
	}	
	public void setEnhancementImageFilePath(String enhancementpath){
		this.mEnhancementImageFilePath = enhancementpath;
	}	
	public void setEnhancementNoEffectImageFilePath(String enhancementnoeffectpath){
		this.mEnhancementNoEffectImageFilePath = enhancementnoeffectpath;
	}
	public void setCornerPoint(int[] cornerpoint) {
		this.mCornerPoint = cornerpoint;
	}
	public void setOrientation(int orientation) {
		this.mOrientation = orientation;
	}
	public void setPerspectived(int perspectived){
		this.mPerspectived = perspectived;
	}
	public void setCropImageArea( int[] cropImageArea){
		this.mCropImageArea = cropImageArea;
	}	
	
	/**
	 * Stores only the mode and changes no path: 0 selects the capture path in getImagePath and any
	 * other value the enhanced path.
	 */
	public void setImagePath(int mode){
		this.mImageDataMode = mode;
	}	
	
	public String getImagePath(){
		
		// Only mode 0 selects the capture path; every other value, such as 1 or 5, returns the
		// enhanced path, which is null if it was never set.
		if (this.mImageDataMode == IMAGE_DATA_ORIGINAL_IMAGE_PATH){
			return this.mCaptureImageFilePath;
		}else{
			return this.mEnhancementImageFilePath;
		}
	}
}
