/*
 * Holds the feature switches and tuning values for the camera and OCR screens, read as static
 * fields by other classes. Most are final constants, but several are plain statics that can be
 * reassigned at runtime. A few values are derived from other fields once, at class initialization,
 * so later reassignment does not update them. A single static method checks the platform version
 * through reflection.
 */
package com.sec.android.app.ocr4;

import android.os.Build;

public class CommonFeature {
	public static final boolean SUPPORT_EXTERNAL_MEMORY = false;
	/**
	 * Not final. JPEG_THUMBNAIL_COMPRESS_LEVEL is computed from this once, so changing it later
	 * leaves that level unchanged.
	 */
	public static int MAX_NUM_OF_SAVING_THREAD = 10;

	public static final boolean CAMERA_FLASH = true;
	
	public static final boolean CAMERA_TOUCH_AF = true;
	/**
	 * Unlike its final neighbours, this flag can be reassigned at runtime.
	 */
	public static boolean CAMERA_FIXED_CENTER_TOUCH_AF = true;
	public static final boolean CAMERA_CONTINUOUS_AF = true;
	public static final boolean CAMERA_USE_THE_VOLUME_KEY_AS_CAMERA = true;
	public static final boolean CAMERA_SUPPORT_TOUCH_AE = false;
	public static final boolean CAMERA_SUPPORT_TOUCH_FOCUSMODE = false;
	public static final boolean CAMERA_HAS_KEYPAD = false;
	public static final boolean AMOLED_DISPLAY = true;

	public static final boolean CAMERA_FIX_PREVIEWSIZE_PERFORMANCE = true;
	public static final boolean CAMERA_ZOOM_SUPPORT = true;

	/* Control Intent */
	public static final String PACKAGE_NAME_GALLERY3D = "com.sec.android.gallery3d";
	/**
	 * Package and activity class name used as a pair to target the gallery activity explicitly.
	 */
	public static final String ACTIVITY_CLASS_NAME_GALLERY3D = "com.sec.android.gallery3d.app.GalleryActivity";
	
	public static final String PACKAGE_NAME_SVOICE = "com.vlingo.midas";
	
	public static final String PACKAGE_NAME_SAMSUNG_APPS = "com.sec.android.app.samsungapps";
	
	/**
	 * Fixed sysfs file paths, so they only resolve on devices that expose these nodes.
	 */
	public static final String FLASH_THERMISTOR_PATH = "/sys/class/sec/sec-cf-thermistor/temperature";
	public static final String AP_THERMISTOR_PATH = "/sys/class/sec/sec-ap-thermistor/temperature";
	public static final int CAMERA_THERMISTOR_DURATION = 5000;
	/**
	 * Each pair keeps its limitation value (510) above its available value (480), leaving a
	 * 30-unit gap.
	 */
	public static final int CAMERA_FLASH_OVERHEAT_LIMITATION_TEMP = 510;
	public static final int CAMERA_FLASH_OVERHEAT_AVAILABLE_TEMP = 480;
	public static final int CAMERA_OVERHEAT_LIMITATION_TEMP = 510;
	public static final int CAMERA_OVERHEAT_AVAILABLE_TEMP = 480;

	public static final boolean SUPPORT_AF_INDICATOR = false; /* include af indicator */
	public static final boolean USE_TOASTALERT_WHEN_FRONTCAM_ISNOT_AVAILABLE_BY_FOLDER_CLOSING = false; /* show toast message when face camera is not available */

	public static boolean USE_WHOLE_CHAR_RESULT = true; /* use whole char results to display rects for incorrect chars */
	public static boolean USE_CHECK_FOCUS_STATE = true; /* check focus state and cancel recognition */
	public static final int LOW_BATTERY_THRESHOLD_VALUE = 0; /* low battery threshold value in percent (%), set 0 to disable this feature */

	public static boolean USE_CHECK_SAMSUNG_TEXT = true; /* check invisible SAMSUNG text in background */

	public static final boolean BACK_CAMERA_SHOOTINGMODE_COLORPATTERN = true;
	
	public static final boolean CAMERA_HARD_KEY = false;

	public static final boolean CAMERA_PREVIEW_FIT_TO_FULL_SCREEN = false;
	
	/**
	 * Both low-temperature values are negative, and the camera value (-100) is below the flash
	 * value (-50).
	 */
	static public final int CAM_FLASH_AVAILABLE_TEMP = -50;
	public static final int CAM_AVAILABLE_LOW_TEMP=-100;
	public static final boolean CAMERA_FLASH_LIMITATION_IN_LOW_TEMP = true;
	public static final int LOW_TEMP_FLASH_THRESHOLD_VALUE = 100;
	/**
	 * The normal and wide reset sizes are the same 1280x720, a 16:9 size.
	 */
	public static final int PREVIEW_FIX_RESET_PREVIEW_SIZE_WIDTH = 1280;
	public static final int PREVIEW_FIX_RESET_PREVIEW_SIZE_HEIGHT = 720;

	public static final int PREVIEW_FIX_RESET_WIDE_PREVIEW_SIZE_WIDTH = 1280;
	public static final int PREVIEW_FIX_RESET_WIDE_PREVIEW_SIZE_HEIGHT = 720;

	public static final boolean DUMP_PARAMETERS = false; /* to print set or get paramters */
	public static final boolean NEED_GRAPHIC_CONFIG_SET = false;
    public static final int CAMERA_POSTANIMATION_NONE = 0;
    public static final int CAMERA_POSTANIMATION_BLINK = 1;
    /**
     * Resolves to CAMERA_POSTANIMATION_BLINK, value 1.
     */
    public static final int CAMERA_POSTANIMATION = CAMERA_POSTANIMATION_BLINK;

	public static final boolean CAMERA_MICRO_SD_SLOT = false;

	public static final boolean CAMERA_REVIEW_TRANSPARENT_GALLERY = true;
	public static final boolean CAMERA_IS_DUAL_LCD = false;

	public static final boolean CAMERA_EXTERNAL_SHOOTING_MODES = false;
	public static final boolean CAMERA_FIRMWARE_UPDATE_ENABLE_FOR_SAMSUNG_CAMERA = false;
	public static final float MODE_INFO_ICON_SCALE = 0.8f;

	public static final boolean CAMERA_IS_FOLDER_TYPE = false;
	public static final int CAMERA_LCD_ORIENTATION_PORTRAIT = 0;
	public static final int CAMERA_LCD_ORIENTATION_LANDSCAPE = 1;
	/**
	 * Both flags are false, so this is CAMERA_LCD_ORIENTATION_PORTRAIT (0). Being a compile-time
	 * constant, its value is inlined into classes that read it, so changing a flag needs those
	 * classes rebuilt.
	 */
	public static final int CAMERA_LCD_ORIENTATION = CAMERA_IS_DUAL_LCD || CAMERA_IS_FOLDER_TYPE ? CAMERA_LCD_ORIENTATION_LANDSCAPE : CAMERA_LCD_ORIENTATION_PORTRAIT;

	public static final boolean CAMERA_ENABLE_POSTPICTURE_CALLBACK = true;
	    
	public static final boolean CAMERA_BOOST_ENCODING = true; 
	public static final boolean CAMERA_BOOST_CHANGE_MODE = true;
	public static final boolean CAMERA_BOOST_EMMC = true;
	public static final boolean CAMERA_BOOST_LAUNCHING = true;
	public static final boolean CAMERA_ANTISHAKE = true;
	
	public static final boolean CAMERA_FOCUS_INFINITY = true;
	public static final boolean CAMERA_FOCUS = true;

	public static final boolean CAMERA_HALF_SHUTTER = false;

	public static final boolean CAMERA_SUPPORT_PHASE_AF = true;
	public static final boolean CAMERA_FIX_PREVIEWFPSRANGE = true;
	public static boolean CAMERA_ENABLECAMERADURINGCALL = true;

	/**
	 * Slightly below the exact 16:9 value in WIDE_SCREEN_RATIO. It equals the full-screen preview
	 * size ratio: 2844 / 1600 = 1.7775.
	 */
	public static final double FIT_WIDE_SCREEN_RATIO = 1.7775;
	public static final int SHOT_TO_SHOT_FRAME_SKIP_COUNT = 3; /* set the number of frame skip */
	public static final boolean CAMERA_HOVERING = false;

	/**
	 * 428x240 is about 1.78, 320x240 is 4:3, and 240x240 is square, matching the three ratios
	 * below.
	 */
	public static final int PREVIEW_CALLBACK_WIDE_WIDTH = 428;
	public static final int PREVIEW_CALLBACK_WIDE_HEIGHT = 240;
	public static final int PREVIEW_CALLBACK_NORMAL_WIDTH = 320;
	public static final int PREVIEW_CALLBACK_NORMAL_HEIGHT = 240;
	public static final int PREVIEW_CALLBACK_SQUARE_WIDTH = 240;
	public static final int PREVIEW_CALLBACK_SQUARE_HEIGHT = 240;

	/**
	 * The values are 16/9, 4/3 and 1.
	 */
	public static final double WIDE_SCREEN_RATIO = 1.7777777777777777;
	public static final double NORMAL_RATIO = 1.3333333333333333;
	public static final double SQUARE_RATIO = 1.0;

	public static final boolean CAMERA_NOT_SUPPORT_ZSL = false;
	  // Camera preview screen size.
	public static final int CAMERA_FULL_SCREEN_PREVIEW_WIDTH = 2844;
	/**
	 * The full-screen size gives the 1.7775 ratio, while 2560x1440 and 1920x1080 are exactly 16:9.
	 */
	public static final int CAMERA_FULL_SCREEN_PREVIEW_HEIGHT = 1600;
	public static final int CAMERA_WIDE_SCREEN_PREVIEW_WIDTH = 2560;
	public static final int CAMERA_WIDE_SCREEN_PREVIEW_HEIGHT = 1440;
	public static final int REAL_PREVIEW_SIZE_16_9_WIDTH = 1920;
	public static final int REAL_PREVIEW_SIZE_16_9_HEIGHT = 1080;
	/**
	 * Square sizes differ by camera: 1088 for the back camera and 1072 for the front.
	 */
	public static final int BACK_CAMERA_SQUARE_PREVIEW_WIDTH_HEIGHT = 1088;
	public static final int FRONT_CAMERA_SQUARE_PREVIEW_WIDTH_HEIGHT = 1072;

	// Camera quality
	public static final int CAMERA_QUALITY_SUPERFINE = 96;		
	/**
	 * Ordered superfine 96, fine 92, burst 90, normal 40.
	 */
	public static final int CAMERA_QUALITY_FINE = 92;		
	public static final int CAMERA_QUALITY_NORMAL = 40;			
	public static final int CAMERA_QUALITY_BURST = 90;			

	public static boolean INTERNAL_SD = true;

	/**
	 * Stored as "WIDTHxHEIGHT" strings and not final. All three are 16:9; for example, 3264 / 1836
	 * = 1.7778.
	 */
	public static String BACK_CAMERA_PICTURE_DEFAULT_RESOLUTION = "3264x1836";	
	public static String BACK_CAMERA_PICTURE_DOCUMENT_RESOLUTION = "2048x1152";
	public static String BACK_CAMERA_PICTURE_MAX_RESOLUTION = "5952x3348";
	/**
	 * The front camera minimum (8000) is below the general minimum (15000), and both maximums are
	 * 30000.
	 */
	public static final int FRONT_CAMERA_PREVIEW_FPS_MIN = 8000;
	public static final int FRONT_CAMERA_PREVIEW_FPS_MAX = 30000;
	public static final boolean SHOT_TO_SHOT_TEST = false;
	public static final int SHOT_TO_SHOT_TEST_COUNT = 10;
	public static final boolean SUPPORT_COMPANION_CHIP_STATS_CONTROL = true;
	public static final boolean SUPPORT_COMPANION_CHIP_LIVE_HDR = false;
	/**
	 * A final feature flag paired with a reassignable runtime flag, and both start false.
	 */
	public static final boolean BACK_CAMERA_SHOOTINGMODE_DICTIONARY_FEATURE = false; /* Disabling dictionary mode */
	public static boolean BACK_CAMERA_SHOOTINGMODE_DICTIONARY = false;  /* Disabling dictionary mode */
	public static final boolean BACK_CAMERA_SHOOTINGMODE_TXT = true;
	public static final boolean BACK_CAMERA_SHOOTINGMODE_DOC = true;
	public static final boolean BACK_CAMERA_SHOOTINGMODE_QRCODE = true;
	public static final boolean CAMERA_FAST_INVISIBLE_VIEW_TO_GALLERY = false;
	public static final int CAMERA_PREVIEW_FPS_MAX = 30000;
	public static final int CAMERA_PREVIEW_FPS_MIN = 15000;

	public static boolean FIXED_TYPE_SIDE_QUICK_SETTING_MENU = true;
	public static boolean SUPPORT_SWIPE_MODE_MENU = true;
	public static boolean SUPPORT_BUTTON_MODE_MENU = false;
	public static boolean SUPPORT_HISTORY_TAB_MODE = true;
	public static boolean SUPPORT_FULL_SCREEN_REVIEW_FOR_LOAD_IMAGE = true;
	
	public static int OCR_DIALOG_DEVICE_DEFAULT_THEME = 5;
	
	public static boolean IS_CHECK_RECOG_VALID_POINT_ENABLED = true; /* check recognized valid point for scanner mode */
	public static boolean IS_EDIT_BY_TOUCH_FOR_POSTTEXT_ENABLED = true; /* enable edit mode by long tap when invalid recognition */
	public static boolean IS_CHECK_LINE_RECOG_VALID_POINT_ENABLED = true; /* check line recognized valid point for scanner mode */
	public static boolean IS_SHOW_RECOG_VALID_POINT_ENABLED_FOR_DEBUG = false; /* shows debug info at line text */
	/**
	 * Bytes, so each value must stay within 127. The three thresholds are ordered 30 < 40 < 50.
	 */
	public static byte OCR_VALID_STANDARD_POINT = 40;
	public static byte OCR_VALID_STANDARD_POINT_FOR_INVALID_CHAR = 30; /* Less then OCR_VALID_STANDARD_POINT to block */
	public static byte OCR_VALID_STANDARD_POINT_FOR_INVALID_WORD_OF_POINTER_WORD = 50;
	
	public static boolean OCR_LINKIFY_INVISIBLE_ENABLED = true; /* Direct Link for email */

	/**
	 * The delay is fixed at class initialization. With mode 1 it is 0, and only mode 0 gives 500,
	 * so reassigning the mode later does not change the delay.
	 */
	public static int OCR_TTS_MODE = 1; // (0:StopandStart 1:JumptoNext/Previous)
	public static int OCR_TTS_DELAY_BETWEEN_SENTENCES = (OCR_TTS_MODE == 0) ? 500 : 0;

	public static String OCR_TTS_BACKGROUND_COLOR_BLACK_THEME = "#0000FF";
	public static String OCR_TTS_BACKGROUND_COLOR_WHITE_THEME = "#cfecf6"; /* WITH TEXT COLOR BLACK */
	/**
	 * Copies the white-theme value once, so reassigning either theme string later does not affect
	 * it.
	 */
	public static String OCR_TTS_BACKGROUND_COLOR = OCR_TTS_BACKGROUND_COLOR_WHITE_THEME;

	/**
	 * With MAX_NUM_OF_SAVING_THREAD at 10 this is 50. Only exactly 1 thread gives 75.
	 */
	public static int JPEG_THUMBNAIL_COMPRESS_LEVEL = (MAX_NUM_OF_SAVING_THREAD == 1) ? 75 : 50;/* thumbnail compress level */

	public static boolean IS_TEXT_AND_IMAGE_EXPORT_ENABLED = true;	

	public static boolean IS_OCR_AUTO_RECOGNITION_TEST_MODE = false;
	public static boolean ADVANCED_TTS_LOCALE_OPTION = false;
	public static boolean OCR_CAPTURE_PREPROCESS_IMAGE = true; /* Correct Capture Image */
	public static boolean OCR_CAPTURE_SAVE_PREPROCESS_IMAGE = false; /* Save the preprocessed image */
	public static boolean IS_HISTORY_HOVER_POPUP_ENABLED = false;
	public static boolean IS_ONLY_MULTICAPTURE_MODE = true; /* Support only MultiCapture Mode */
	public static boolean IS_USE_MULTIPLE_PICK = false; /* Pick multiple images from gallery */
	public static boolean IS_SURFACE_INVISIBLE_AFTER_CAPTURING_ENABLED = false;
	/**
	 * The four touch options take the values 0 to 3.
	 */
	public static final int OCR_ON_TOUCH_OPTION_DEFAULT_TALKBACK = 0;
	public static final int OCR_ON_TOUCH_OPTION_STOP_START_READ = 1;
	public static final int OCR_ON_TOUCH_OPTION_READ_ONLY_SELECTED_SENTENCE = 2;
	public static final int OCR_ON_TOUCH_OPTION_READ_SELECTED_SENTENCE_TO_END = 3;

	public static boolean UseFixedOrientationForSEP90()
	{
		// Reads the static int SEM_INT from Build.VERSION by reflection, passing Constant.SEP90 as
		// the third argument. It returns true when the value is at least 2601, which equals
		// Constant.SEP90.
		if (com.samsung.android.webview.reflection.ReflectField.getInt(Build.VERSION.class, "SEM_INT", Constant.SEP90) >= 2601)
			return true;
		else
			return false;
	}
}
