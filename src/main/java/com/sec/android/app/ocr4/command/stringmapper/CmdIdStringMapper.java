/*
 * Translates an integer menu or command id into a fixed constant-like label, for example for
 * logging, through one switch statement with no state. Ids are grouped so that a menu id (mostly
 * small numbers such as 11) is followed by the ids of its choices (such as 1200 to 1202). Any id
 * without a case, including negative numbers and unlisted ids inside a group's range, gets the
 * label "NONE". The method is static and reads nothing but its argument, so callers need no
 * instance and no call order.
 */
package com.sec.android.app.ocr4.command.stringmapper;

/**
 * The Class CmdIdStringMapper.
 */
public class CmdIdStringMapper {
    /**
     * Gets the string.
     * 
     * @param id
     *            the id
     * @return the id string
     */
    public static String getString(int id) {
        // Every branch, including default, assigns this variable exactly once, so it is never null
        // at the return; labels are string literals, so each call for the same id yields the same
        // interned instance.
        String string;
        // Java rejects duplicate case labels at compile time, so each id maps to exactly one
        // label, and the order of the cases has no effect on the result.
        switch (id) {
        // 99 is a real menu id here, so a caller that uses 99 as a "no menu" marker gets
        // "MENUID_EMPTY", not "NONE".
        case 99:
            string = "MENUID_EMPTY";
            break;
        // 0 is a listed id, so an uninitialised int field or a default of zero prints as
        // "MENU_MODE" rather than "NONE"; keep this in mind when reading logs.
        case 0:
            string = "MENU_MODE";
            break;
        // Worked example of the menu/choice grouping: getString(11) returns
        // "MENUID_EXPOSUREMETER", getString(1201) returns "EXPOSUREMETER_SPOT", and
        // getString(1203) falls through to "NONE".
        case 11:
            string = "MENUID_EXPOSUREMETER";
            break;
        case 1200:
            string = "EXPOSUREMETER_CENTER";
            break;
        case 1201:
            string = "EXPOSUREMETER_SPOT";
            break;
        case 1202:
            string = "EXPOSUREMETER_MATRIX";
            break;
        case 5:
            string = "MENUID_FOCUSMODE";
            break;
        // Focus choices use the 700 block while the focus menu itself is id 5; the choice block
        // does not follow from the menu number, so look up both when adding a value.
        case 700:
            string = "FOCUSMODE_OFF";
            break;
        case 701:
            string = "FOCUSMODE_AF";
            break;
        case 3:
            string = "MENUID_FLASHMODE";
            break;
        // Within a group the cases need not be in numeric order (601 comes before 600 here); only
        // the value of each label matters.
        case 601:
            string = "FLASHMODE_ON";
            break;
        case 600:
            string = "FLASHMODE_OFF";
            break;
        case 1:
            string = "MENUID_SHOOTINGMODE";
            break;
        // Shooting mode choices start at 301; 300 has no case and returns "NONE".
        case 301:
            string = "SHOOTINGMODE_DOC";
            break;
        case 302:
            string = "SHOOTINGMODE_QRCODE";
            break;
        case 303:
            string = "SHOOTINGMODE_TEXT";
            break;
        case 304:
            string = "SHOOTINGMODE_DICTIONARY";
            break;
        case 305:
            string = "SHOOTINGMODE_COLORPATTERN";
            break;
        case 22:
            string = "MENUID_STORAGE";
            break;
        case 2200:
            string = "STORAGE_PHONE";
            break;
        case 2201:
            string = "STORAGE_MMC";
            break;
        case 21:
            string = "MENUID_SHUTTERSOUND";
            break;
        case 2101:
            string = "SHUTTER_SOUND_ON";
            break;
        case 2100:
            string = "SHUTTER_SOUND_OFF";
            break;
        case 32:
            string = "MENUID_SHUTTER";
            break;
        case 3200:
            string = "SHUTTER_CAMERA";
            break;
        case 3201:
            string = "SHUTTER_CAMCORDER";
            break;
        case 18:
            string = "MENUID_ZOOM";
            break;
        // The zoom choices sit in the 6100 block even though the zoom menu id is 18.
        case 6100:
            string = "ZOOM_PLUS";
            break;
        case 6101:
            string = "ZOOM_MINUS";
            break;
        case 23:
            string = "MENUID_FULLVIEW";
            break;
        case 1600:
            string = "FULLVIEW";
            break;
        case 1601:
            string = "NORMALVIEW";
            break;
        case 16:
            string = "MENUID_CAMERA_QUALITY";
            break;
        // Resolution ids run without gaps from 2300 to 2339, but the resolutions are not sorted by
        // size, for example 2330 is 320x240 while 2331 is 1024x768, so no size order can be
        // inferred from the id.
        case 2300:
            string = "CAMERA_RESOLUTION_4128X3096";
            break;
        case 2301:
            string = "CAMERA_RESOLUTION_4128X2322";
            break;
        case 2302:
            string = "CAMERA_RESOLUTION_4096X3072";
            break;
        case 2303:
            string = "CAMERA_RESOLUTION_4096X2304";
            break;
        case 2304:
            string = "CAMERA_RESOLUTION_3264X2448";
            break;
        case 2305:
            string = "CAMERA_RESOLUTION_3264X1968";
            break;
        case 2306:
            string = "CAMERA_RESOLUTION_3264X1836";
            break;
        case 2307:
            string = "CAMERA_RESOLUTION_3072X2304";
            break;
        case 2308:
            string = "CAMERA_RESOLUTION_3072X1856";
            break;
        case 2309:
            string = "CAMERA_RESOLUTION_2592X1944";
            break;
        case 2310:
            string = "CAMERA_RESOLUTION_2560X1920";
            break;
        case 2311:
            string = "CAMERA_RESOLUTION_2560X1536";
            break;
        case 2312:
            string = "CAMERA_RESOLUTION_2560X1440";
            break;
        case 2313:
            string = "CAMERA_RESOLUTION_2048X1536";
            break;
        case 2314:
            string = "CAMERA_RESOLUTION_2048X1232";
            break;
        case 2315:
            string = "CAMERA_RESOLUTION_2048X1152";
            break;
        case 2316:
            string = "CAMERA_RESOLUTION_2048X1104";
            break;
        case 2317:
            string = "CAMERA_RESOLUTION_1920X1080";
            break;
        case 2318:
            string = "CAMERA_RESOLUTION_1600X1200";
            break;
        case 2319:
            string = "CAMERA_RESOLUTION_1600X960";
            break;
        case 2320:
            string = "CAMERA_RESOLUTION_1632X880";
            break;
        case 2321:
            string = "CAMERA_RESOLUTION_1536X864";
            break;
        case 2322:
            string = "CAMERA_RESOLUTION_1392X1392";
            break;
        case 2323:
            string = "CAMERA_RESOLUTION_1440X1080";
            break;
        case 2324:
            string = "CAMERA_RESOLUTION_1280X960";
            break;
        case 2325:
            string = "CAMERA_RESOLUTION_1280X720";
            break;
        case 2326:
            string = "CAMERA_RESOLUTION_1248X672";
            break;
        case 2327:
            string = "CAMERA_RESOLUTION_800X480";
            break;
        case 2328:
            string = "CAMERA_RESOLUTION_800X450";
            break;
        case 2329:
            string = "CAMERA_RESOLUTION_640X480";
            break;
        case 2330:
            string = "CAMERA_RESOLUTION_320X240";
            break;
        case 2331:
            string = "CAMERA_RESOLUTION_1024X768";
            break;
        case 2332:
            string = "CAMERA_RESOLUTION_960X540";
            break;
        case 2333:
            string = "CAMERA_RESOLUTION_1024X576";
            break;
        case 2334:
            string = "CAMERA_RESOLUTION_640X360";
            break;
        case 2335:
            string = "CAMERA_RESOLUTION_5312X2988";
            break;
        case 2336:
            string = "CAMERA_RESOLUTION_3984X2988";
            break;
        case 2337:
            string = "CAMERA_RESOLUTION_2976X2976";
            break;
        case 2338:
            string = "CAMERA_RESOLUTION_1072X1072";
            break;
        case 2339:
            string = "CAMERA_RESOLUTION_2448X2448";
            break;
        // Ids 2340 to 2342 have no case, so they return "NONE" even though they lie between listed
        // resolution ids.
        case 2343:
            string = "CAMERA_RESOLUTION_1920X1920";
            break;
        case 2344:
            string = "CAMERA_RESOLUTION_2576X1932";
            break;
        // Camera mode has only one listed choice, 200 for the rear camera; any other id in that
        // range returns "NONE".
        case 36:
            string = "MENUID_CAMERA_MODE";
            break;
        case 200:
            string = "CAMERA_MODE_REAR";
            break;
        // This menu id has no choice ids listed.
        case 49:
            string = "MENUID_CAMERA_BASE_INDICATORS";
            break;

        // Volume key
        case 72:
            // Volume key menu 72 owns the choices 5000 to 5002; 5003 and above return "NONE".
            string = "MENUID_VOLUME_KEY_AS";
            break;
        case 5000:
            string = "VOLUME_KEY_AS_ZOOM";
            break;
        case 5001:
            string = "VOLUME_KEY_AS_CAMERA";
            break;
        case 5002:
            string = "VOLUME_KEY_AS_RECORD";
            break;
            
        // sound
        case 3800:
            // These sound choices are listed without any menu id of their own, unlike the shutter
            // sound choices 2100 and 2101.
            string = "SOUND_OFF";
            break;
        case 3801:
            string = "SOUND_ON";
            break;

        // Popup Menu
        case 3021:
            // Popup and navigation ids mix small menu numbers (24, 27, 28, 120, 121) with ids in
            // the 3000s, so the size of an id does not show whether it names a menu or a popup.
            string = "MENUID_POPUP_INFO";
            break;
        case 3020:
            string = "MENUID_POPUP_CLOSE";
            break;
        case 24:
            string = "MENUID_DIC_LANG_SETTING";
            break;
        case 3010:
            string = "MENUID_DIC_LANGUAGE_LIST_POPUP";
            break;
        case 121:
            string = "MENUID_BACK_SIDE_QUICKMENU";
            break;
        case 28:
            string = "MENUID_BACK";
            break;
        case 27:
            string = "MENUID_QUICKMENU";
            break;
        case 3040:
            string = "MENUID_SHOOTINGMODE_MODE_INFO_POPUP";
            break;
        case 120:
            string = "MENUID_MORE_SETTING";
            break;
        case 3050:
            string = "MENUID_PROGRESSING_POPUP";
            break;
        case 3030:
            string = "MENUID_HELP_GUIDELINES";
            break;
        case 3022:
            string = "MENUID_HELP_VOICE";
            break;
        case 3029:
            string = "MENUID_HELP_ANTI_SHAKE";
            break;

        // camera
        case 41:
            string = "MENUID_CAMERA_BASEMENU";
            break;
        case 13:
            string = "MENUID_CAMERA_ANTISHAKE";
            break;
        case 1401:
            string = "CAMERA_ANTISHAKE_ON";
            break;
        case 1400:
            string = "CAMERA_ANTISHAKE_OFF";
            break;
        // The HDR choices run 1300 to 1302 with AUTO at the lowest id, so the numeric order does
        // not follow off, on and auto.
        case 12:
            string = "MENUID_HDR";
            break;
        case 1302:
            string = "HDR_ON";
            break;
        case 1301:
            string = "HDR_OFF";
            break;
        case 1300:
            string = "HDR_AUTO";
            break;
        case 2:
            string = "MENUID_LOAD_IMAGE";
            break;

        // This id stands alone, with no menu id and no neighbouring choices.
        case 7001:
            string = "NFC_CONNECT_VIEW";
            break;

        // Usage info
        case 7300:
            // Usage info ids run without gaps from 7300 to 7327; getString(7305) returns
            // "QRCODE_TYPE_URI", and 7328 returns "NONE".
            string = "MAIN_LAUNCHED";
            break;

        case 7301:
            string = "CLICK_BUTTON";
            break;

        case 7302:
            string = "FILE_TYPE_JPG";
            break;

        case 7303:
            string = "FILE_TYPE_PDF";
            break;

        case 7304:
            string = "FILE_TYPE_TXT";
            break;

        case 7305:
            string = "QRCODE_TYPE_URI";
            break;

        case 7306:
            string = "QRCODE_TYPE_TEL";
            break;

        case 7307:
            string = "QRCODE_TYPE_SMS";
            break;

        case 7308:
            string = "QRCODE_TYPE_EMAIL_ADDRESS";
            break;

        case 7309:
            string = "QRCODE_TYPE_TEXT";
            break;

        case 7310:
            string = "QRCODE_TYPE_ADDRESSBOOK";
            break;

        case 7311:
            string = "QRCODE_TYPE_CALENDAR";
            break;

        case 7312:
            string = "QRCODE_TYPE_GEO";
            break;

        case 7313:
            string = "QRCODE_TYPE_WIFI";
            break;

        case 7314:
            string = "QRCODE_TYPE_ISBN";
            break;

        case 7315:
            string = "QRCODE_TYPE_PRODUCT";
            break;

        case 7316:
            string = "QRCODE_TYPE_VIN";
            break;

        case 7317:
            string = "QRCODE_TYPE_OTHER";
            break;

        // From here on some labels contain spaces and parentheses, so they cannot be parsed back
        // as Java identifiers as the earlier labels could.
        case 7318:
            string = "SELECT AREA(DEFAULT)";
            break;

        case 7319:
            string = "SELECT AREA(USER)";
            break;

        case 7320:
            string = "SHARE(OCR)";
            break;

        case 7321:
            string = "SHARE(HISTORY)";
            break;

        case 7322:
            string = "SELECTED";
            break;

        case 7323:
            string = "CHANGED";
            break;

        case 7324:
            string = "OCRSERVICE(FILEPATH TYPE)";
            break;

        case 7325:
            string = "OCRSERVICE(BITMAP TYPE)";
            break;

        case 7326:
            string = "OCRSERVICE(SCRAPBOOK TYPE)";
            break;

        case 7327:
            string = "OCRSERVICE(POINT_WORD TYPE)";
            break;
        // Catches every unlisted id, so the method never throws and never returns null.
        default:
            string = "NONE";
            break;
        }
        return string;
    }
}
