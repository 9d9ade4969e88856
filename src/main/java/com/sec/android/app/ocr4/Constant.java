/*
 * Shared literal values: MIME types, version bounds, fixed text, size limits, and the integer
 * codes for direct-link popup types and popup actions.
 */
package com.sec.android.app.ocr4;

public class Constant
{ 
	public static final String MIME_TYPE_PDF = "application/pdf";
	public static final String MIME_TYPE_TXT = "text/plain";
	public static final String MIME_TYPE_JPG = "image/jpeg";

	/**
	 * The bounds form the inclusive-looking range 24 to 26.
	 */
	public static final int UPDATE_CHECK_SKIP_OS_VERSION_MIN = 24;
	public static final int UPDATE_CHECK_SKIP_OS_VERSION_MAX = 26;
	/**
	 * The same threshold that CommonFeature.UseFixedOrientationForSEP90 compares against.
	 */
	public static final int SEP90 = 2601;
	/**
	 * The short text is a prefix of the full text.
	 */
	public static final String SAMSUNG_TEXT = "SAMSUNG";	
	public static final String SAMSUNG_FULL_TEXT = "SAMSUNG (www.samsung.com)";
	
	/* Maximum number of characters for detected text. */
	public static final int OCR_DETECT_TEXT_MAX_CHAR_SIZE = 10000;

	/* Separator for color pattern data. */
	public static final String OCR_COLOR_PATTER_DATA_SEPERATOR = "^";
	
	/* Various constants to be used for direct link. */
	public static final int OCR_DIRECTLINK_POPUPTYPE_NAME 			= 0;
	/**
	 * Field-type codes run from 0 to 16. After a gap, the word and QR kinds use 30 to 35, so every
	 * code stays distinct.
	 */
	public static final int OCR_DIRECTLINK_POPUPTYPE_FIRSTNAME 		= 1;
	public static final int OCR_DIRECTLINK_POPUPTYPE_LASTNAME 		= 2;
	public static final int OCR_DIRECTLINK_POPUPTYPE_TITLE 			= 3;
	public static final int OCR_DIRECTLINK_POPUPTYPE_DEPARTMENT 	= 4;
	public static final int OCR_DIRECTLINK_POPUPTYPE_COMPANY 		= 5;
	public static final int OCR_DIRECTLINK_POPUPTYPE_ADDRESS 		= 6;
	public static final int OCR_DIRECTLINK_POPUPTYPE_POSTCODE 		= 7;
	public static final int OCR_DIRECTLINK_POPUPTYPE_COUNTRY 		= 8;
	public static final int OCR_DIRECTLINK_POPUPTYPE_CITY 			= 9;
	public static final int OCR_DIRECTLINK_POPUPTYPE_STREET 		= 10;
	public static final int OCR_DIRECTLINK_POPUPTYPE_PHONENUM 		= 11;
	public static final int OCR_DIRECTLINK_POPUPTYPE_FAX 			= 12;
	public static final int OCR_DIRECTLINK_POPUPTYPE_MOBILE 		= 13;
	public static final int OCR_DIRECTLINK_POPUPTYPE_URL 			= 14;
	public static final int OCR_DIRECTLINK_POPUPTYPE_EMAIL 			= 15;
	public static final int OCR_DIRECTLINK_POPUPTYPE_OTHER 			= 16;
	public static final int OCR_DIRECTLINK_POPUPTYPE_WORD 			= 30;
	public static final int OCR_DIRECTLINK_POPUPTYPE_QRSTR			= 31;
	public static final int OCR_DIRECTLINK_POPUPTYPE_QRCONTACT		= 32;
	public static final int OCR_DIRECTLINK_POPUPTYPE_QRPHONENUM		= 33;
	public static final int OCR_DIRECTLINK_POPUPTYPE_QRURL			= 34;
	public static final int OCR_DIRECTLINK_POPUPTYPE_QREMAIL		= 35;
	
	/**
	 * Action codes 0 to 5 are a separate numbering space, so they overlap the popup-type codes and
	 * must not be mixed with them.
	 */
	public static final int OCR_DIRECTLINK_POPUP_CONTACT 			= 0;
	public static final int OCR_DIRECTLINK_POPUP_EMAIL 				= 1;
	public static final int OCR_DIRECTLINK_POPUP_MESSAGE 			= 2;
	public static final int OCR_DIRECTLINK_POPUP_CALL 				= 3;
	public static final int OCR_DIRECTLINK_POPUP_BROWSER 			= 4;
	public static final int OCR_DIRECTLINK_POPUP_COPY 				= 5;

	/**
	 * Caps search input at 500.
	 */
	public static final int OCR_SEARCH_INPUT_LIMIT = 500;
}
