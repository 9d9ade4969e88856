package com.sec.colorpatterndetector;

public class ColorPatternDetectorLibs {

	static {
		// The library loads once, when the class initializes. If it is missing,
		// UnsatisfiedLinkError is thrown and no native method here can be used.
		System.loadLibrary("MviColorPatternDetectorLibs");

	}
	
	/*
	 * use input 
	 * (1) image: byte array
	 * (2) specific region on image: offset x, y, width, height
	 * (3) ratio of detected color: int array
	 */
	public static native int GetDominantPatternInRect(byte[] arrayData, int imageWidth, int imageHeight, 
			int offsetX, int offsetY, int roiWidth, int roiHeight, int option);
	public static native int GetDominantColorAndRatioInRect(byte[] arrayData, int imageWidth, int imageHeight,
			int offsetX, int offsetY, int roiWidth, int roiHeight, int[] option1, int[] option2, int colorSpace, int option);

	/*
	 * use input 
	 * (1) image: int array
	 * (2) specific region on image: offset x, y, width, height
	 * (3) ratio of detected color: int array
	 */
	public static native int GetDominantPatternInRectFromARGB(int[] arrayData, int imageWidth, int imageHeight, 
			int offsetX, int offsetY, int roiWidth, int roiHeight, int option);
	/**
	 * This takes the same region and color-space arguments as the byte variant, but with one pixel
	 * per int.
	 */
	public static native int GetDominantColorAndRatioInRectFromARGB(int[] arrayData, int imageWidth, int imageHeight, 
			int offsetX, int offsetY, int roiWidth, int roiHeight, int[] option1, int[] option2, int colorSpace, int option);

}
