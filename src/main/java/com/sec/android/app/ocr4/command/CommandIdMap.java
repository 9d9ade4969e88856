/*
 * Defines the integer ids shared by menus and commands, plus a fixed table that ties each (menu
 * id, mode index) pair to a command id. The constants fall into groups: menu ids, popup and action
 * ids, and per-menu choice ids in their own hundreds ranges. getCommandId looks up a command from
 * a menu, or from a menu plus a mode index. getMenuIDByCommandID and getModeIDByCommandID look
 * back from a command. All four scan the table in insertion order and return the first match; a
 * forward miss returns MENUID_EMPTY and a reverse miss returns 0.
 */
package com.sec.android.app.ocr4.command;

import java.util.ArrayList;
import java.util.List;

public class CommandIdMap {

    /**
     * One row of the table: the menu it belongs to, the mode index within that menu (or the -65535
     * marker for the menu itself), and the command id. The public fields are set once in the
     * constructor.
     */
    public static class SettingID {
        public int mMenuId;
        public int mModeId;
        public int mCommandId;

        public SettingID(int menuid, int modeid, int commandid) {
            mMenuId = menuid;
            mModeId = modeid;
            mCommandId = commandid;
        }
    }

    /**
     * CommandBuilder uses several of these menu ids as switch case labels, so any two that appear
     * in the same switch must keep distinct values or that switch will not compile.
     */
    public static final int MENUID_LOAD_IMAGE = 2;
    public static final int MENUID_DIC_LANG_SETTING = 24;
    public static final int MENUID_MORE_SETTING = 120;

    public static final int MENUID_MODE = 0;
    public static final int MENUID_BACK_SIDE_QUICKMENU = 121;

    public static final int MENUID_SHOOTINGMODE = 1;
    public static final int MENUID_CAMERA_BASE_INDICATORS = 49;
    public static final int MENUID_CAMERA_MODE = 36;
    public static final int MENUID_FLASHMODE = 3;
    public static final int MENUID_FOCUSMODE = 5;

    public static final int MENUID_EXPOSUREMETER = 11;
    public static final int MENUID_HDR = 12;
    public static final int MENUID_CAMERA_ANTISHAKE = 13;

    public static final int MENUID_CAMERA_QUALITY = 16;
    public static final int MENUID_ZOOM = 18;
    public static final int MENUID_SHUTTERSOUND = 21;
    public static final int MENUID_STORAGE = 22;
    public static final int MENUID_VIEWMODE = 23;

    public static final int MENUID_BACK = 28;
    public static final int MENUID_QUICKMENU = 27;
    public static final int MENUID_CAMERA_BASEMENU = 41;

    public static final int MENUID_SHUTTER = 32;

    /**
     * getCommandId returns this id on a miss, and CommandBuilder turns it into an EmptyCommand
     * before any other check.
     */
    public static final int MENUID_EMPTY = 99;

    public static final int MENUID_VOLUME_KEY_AS = 72;
    public static final int MENUID_OCR_MODE = 73;
    public static final int MENUID_CAPTURE_MODE = 74;
    public static final int MENUID_CAPTURE_DONE = 75;
    public static final int MENUID_IMAGEVIEWER = 76;
    public static final int MENUID_HISTORY = 77;
    public static final int MENUID_QR_CODE_FRAME = 78;
    public static final int MENUID_DIC_WORDS_FRAME = 79;
    public static final int CLICK_BUTTON = 7301;

    public static final int NFC_CONNECT_VIEW = 7001;

    public static final int MENUID_EMPTY_VIEW = 9999;

    public static final int MENUID_POPUP_CLOSE = 3020;
    public static final int MENUID_POPUP_INFO = 3021;
    public static final int MENUID_HELP_VOICE = 3022;

    public static final int MENUID_SHOOTINGMODE_MODE_INFO_POPUP = 3040;
    public static final int MENUID_HELP_ANTI_SHAKE = 3029;
    public static final int MENUID_HELP_GUIDELINES = 3030;
    public static final int MENUID_LANGUAGE_SETTINGS = 7213;
    public static final int MENUID_PROGRESSING_POPUP = 3050;
    public static final int MENUID_SHARE = 7212;
    public static final int MENUID_DIC_LANGUAGE_LIST_POPUP = 3010;
    public static final int DIC_SHOW_WORD = 7215;

    public static final int CAMERA_MODE_REAR = 200;

    /**
     * The shooting-mode choices run from 301 to 305, but their numeric order differs from their
     * mode indexes in the table, where TEXT is index 1 and DICTIONARY is index 4.
     */
    public static final int SHOOTINGMODE_DOC = 301;
    public static final int SHOOTINGMODE_QRCODE = 302;
    public static final int SHOOTINGMODE_TEXT = 303;
    public static final int SHOOTINGMODE_COLORPATTERN = 305;
    public static final int SHOOTINGMODE_DICTIONARY = 304;

    public static final int FLASHMODE_OFF = 600;
    public static final int FLASHMODE_ON = 601;

    public static final int FOCUSMODE_OFF = 700;
    public static final int FOCUSMODE_AF = 701;

    /**
     * Choice ids are grouped in hundreds per setting (exposure meter 1200s, HDR 1300s, anti-shake
     * 1400s), matching their table rows below.
     */
    public static final int EXPOSUREMETER_CENTER = 1200;
    public static final int EXPOSUREMETER_SPOT = 1201;
    public static final int EXPOSUREMETER_MATRIX = 1202;

    public static final int HDR_AUTO = 1300;
    public static final int HDR_OFF = 1301;
    public static final int HDR_ON = 1302;

    public static final int CAMERA_ANTISHAKE_OFF = 1400;
    public static final int CAMERA_ANTISHAKE_ON = 1401;

    /**
     * Each value from 2300 to 2344 is used by exactly one resolution id, in no order by size.
     * CommandBuilder treats most of them as ids that produce no command when they have no menu
     * resource.
     */
    public static final int CAMERA_RESOLUTION_320X240 = 2330;
    public static final int CAMERA_RESOLUTION_640X360 = 2334;
    public static final int CAMERA_RESOLUTION_640X480 = 2329;
    public static final int CAMERA_RESOLUTION_800X450 = 2328;
    public static final int CAMERA_RESOLUTION_800X480 = 2327;
    public static final int CAMERA_RESOLUTION_960X540 = 2332;
    public static final int CAMERA_RESOLUTION_1024X576 = 2333;
    public static final int CAMERA_RESOLUTION_1024X768 = 2331;
    public static final int CAMERA_RESOLUTION_1072X1072 = 2338;
    public static final int CAMERA_RESOLUTION_1280X720 = 2325;
    public static final int CAMERA_RESOLUTION_1280X960 = 2324;
    public static final int CAMERA_RESOLUTION_1248X672 = 2326;
    public static final int CAMERA_RESOLUTION_1440X1080 = 2323;
    public static final int CAMERA_RESOLUTION_1392X1392 = 2322;
    public static final int CAMERA_RESOLUTION_1600X1200 = 2318;
    public static final int CAMERA_RESOLUTION_2048X1536 = 2313;
    public static final int CAMERA_RESOLUTION_1600X960 = 2319;
    public static final int CAMERA_RESOLUTION_1536X864 = 2321;
    public static final int CAMERA_RESOLUTION_1632X880 = 2320;
    public static final int CAMERA_RESOLUTION_2560X1440 = 2312;
    public static final int CAMERA_RESOLUTION_2048X1104 = 2316;
    public static final int CAMERA_RESOLUTION_1920X1080 = 2317;
    public static final int CAMERA_RESOLUTION_2048X1152 = 2315;
    public static final int CAMERA_RESOLUTION_2048X1232 = 2314;
    public static final int CAMERA_RESOLUTION_2560X1920 = 2310;
    public static final int CAMERA_RESOLUTION_2560X1536 = 2311;
    public static final int CAMERA_RESOLUTION_3264X1968 = 2305;
    public static final int CAMERA_RESOLUTION_3264X1836 = 2306;
    public static final int CAMERA_RESOLUTION_4096X2304 = 2303;
    public static final int CAMERA_RESOLUTION_4096X3072 = 2302;
    public static final int CAMERA_RESOLUTION_4608X2592 = 2340;
    public static final int CAMERA_RESOLUTION_3456X2592 = 2341;
    public static final int CAMERA_RESOLUTION_5312X2988 = 2335;
    public static final int CAMERA_RESOLUTION_3072X1856 = 2308;
    public static final int CAMERA_RESOLUTION_3072X2304 = 2307;
    public static final int CAMERA_RESOLUTION_4128X3096 = 2300;
    public static final int CAMERA_RESOLUTION_4128X2322 = 2301;
    public static final int CAMERA_RESOLUTION_3264X2448 = 2304;
    public static final int CAMERA_RESOLUTION_2576X1932 = 2344;
    public static final int CAMERA_RESOLUTION_1920X1920 = 2343;
    public static final int CAMERA_RESOLUTION_2448X2448 = 2339;
    public static final int CAMERA_RESOLUTION_3984X2988 = 2336;
    public static final int CAMERA_RESOLUTION_2976X2976 = 2337;
    public static final int CAMERA_RESOLUTION_2592X2592 = 2342;
    public static final int CAMERA_RESOLUTION_2592X1944 = 2309;

    public static final int STORAGE_PHONE = 2200;
    public static final int STORAGE_MMC = 2201;

    public static final int FULLVIEW = 1600;
    public static final int NORMALVIEW = 1601;

    public static final int SOUND_OFF = 3800;
    public static final int SOUND_ON = 3801;

    public static final int SHUTTER_CAMERA = 3200;
    public static final int SHUTTER_CAMCORDER = 3201;

    public static final int ZOOM_PLUS = 6100;
    public static final int ZOOM_MINUS = 6101;

    public static final int VOLUME_KEY_AS_ZOOM = 5000;
    public static final int VOLUME_KEY_AS_CAMERA = 5001;
    public static final int VOLUME_KEY_AS_RECORD = 5002;

    /**
     * Action ids in the 7200s and 7300s, like the popup ids in the 3000s, have no rows in mIDMap,
     * so the reverse lookups return 0 for them.
     */
    public static final int DOC_EXPORT = 7201;
    public static final int DOC_CAPTURE_CANCEL = 7202;
    public static final int DOC_CROP = 7203;
    public static final int DOC_ROTATE = 7204;
    public static final int QR_DETECT = 7205;
    public static final int OCR_CAPTURE = 7206;
    public static final int OCR_READ_ALOUD = 7207;
    public static final int OCR_SHOW_IMAGE = 7208;

    public static final int OCR_EDIT = 7209;
    public static final int OCR_SAVE = 7210;
    public static final int COLOR_CAPTURE = 7211;

    public static final int OCRSERVICE_DETECT = 7214;
    public static final int OCRSERVICE_TYPE_FILEPATH = 7324;
    public static final int OCRSERVICE_TYPE_BITMAP = 7325;
    public static final int OCRSERVICE_TYPE_SCRAPBOOK = 7326;
    public static final int OCRSERVICE_TYPE_POINT_WORD = 7327;
    public static final int APP_LAUNCHED_VIA = 7200;
    public static final int MAIN_LAUNCHED = 7300;
    public static final int FILE_TYPE_JPG = 7302;
    public static final int FILE_TYPE_PDF = 7303;
    public static final int FILE_TYPE_TXT = 7304;

    public static final int QRCODE_TYPE_URI = 7305;
    public static final int QRCODE_TYPE_TEL = 7306;
    public static final int QRCODE_TYPE_SMS = 7307;
    public static final int QRCODE_TYPE_EMAIL_ADDRESS = 7308;
    public static final int QRCODE_TYPE_TEXT = 7309;
    public static final int QRCODE_TYPE_ADDRESSBOOK = 7310;
    public static final int QRCODE_TYPE_CALENDAR = 7311;
    public static final int QRCODE_TYPE_GEO = 7312;
    public static final int QRCODE_TYPE_WIFI = 7313;
    public static final int QRCODE_TYPE_ISBN = 7314;
    public static final int QRCODE_TYPE_PRODUCT = 7315;
    public static final int QRCODE_TYPE_VIN = 7316;
    public static final int QRCODE_TYPE_OTHER = 7317;

    public static final int OCR_DEFAULT_AREA = 7318;
    public static final int OCR_USER_AREA = 7319;

    public static final int SHARE_OCR = 7320;
    public static final int SHARE_HISTORY = 7321;

    public static final int LANGUAGE_SELECTED = 7322;
    public static final int LANGUAGE_CHANGED = 7323;
    public static final int PAGE_NAVIGATOR_LEFT = 7500;
    public static final int PAGE_NAVIGATOR_RIGHT = 7501;
    public static final int SHUTTER_SOUND_OFF = 2100; // 2100
    public static final int SHUTTER_SOUND_ON = 2101; // 2101

    // Entries with mode id -65535 map a menu itself to its command id
    private static final List<SettingID> mIDMap = new ArrayList<SettingID>() {
        {
            // The list is an anonymous ArrayList subclass whose initializer fills all 42 rows
            // once, when the class loads. Nothing in this class changes the list afterwards, and
            // every lookup scans it linearly.
            add(new SettingID(MENUID_MODE, -65535, MENUID_MODE));
            add(new SettingID(MENUID_SHOOTINGMODE, -65535, MENUID_SHOOTINGMODE));
            add(new SettingID(MENUID_FLASHMODE, -65535, MENUID_FLASHMODE));
            // Menu ids 6, 312 and 33 have no named constant and map to commands with different
            // numbers. getCommandId(6) gives MENUID_LOAD_IMAGE (2), while getCommandId(2) finds no
            // marker row and returns 99.
            add(new SettingID(6, -65535, MENUID_LOAD_IMAGE));
            add(new SettingID(MENUID_FOCUSMODE, -65535, MENUID_FOCUSMODE));
            add(new SettingID(MENUID_EXPOSUREMETER, -65535, MENUID_EXPOSUREMETER));
            add(new SettingID(312, -65535, MENUID_VIEWMODE));
            add(new SettingID(MENUID_HDR, -65535, MENUID_HDR));
            add(new SettingID(MENUID_CAMERA_ANTISHAKE, -65535, MENUID_CAMERA_ANTISHAKE));
            add(new SettingID(MENUID_CAMERA_QUALITY, -65535, MENUID_CAMERA_QUALITY));
            add(new SettingID(MENUID_ZOOM, -65535, MENUID_ZOOM));
            add(new SettingID(MENUID_SHUTTERSOUND, -65535, MENUID_SHUTTERSOUND));
            add(new SettingID(MENUID_STORAGE, -65535, MENUID_STORAGE));
            add(new SettingID(MENUID_QUICKMENU, -65535, MENUID_QUICKMENU));
            add(new SettingID(MENUID_BACK, -65535, MENUID_BACK));
            add(new SettingID(MENUID_SHUTTER, -65535, MENUID_SHUTTER));
            add(new SettingID(MENUID_CAMERA_MODE, -65535, MENUID_CAMERA_MODE));
            add(new SettingID(MENUID_MORE_SETTING, -65535, MENUID_MORE_SETTING));
            add(new SettingID(MENUID_BACK_SIDE_QUICKMENU, -65535, MENUID_BACK_SIDE_QUICKMENU));
            add(new SettingID(33, -65535, MENUID_DIC_LANG_SETTING));
            // From here on, rows give the choices within a menu. A menu id can appear both with
            // the marker and with real indexes, as MENUID_CAMERA_MODE does here, with index 0
            // mapping to CAMERA_MODE_REAR.
            add(new SettingID(MENUID_CAMERA_MODE, 0, CAMERA_MODE_REAR));

            // Lookup is by index value, not row position. getCommandId(MENUID_SHOOTINGMODE, 2)
            // returns SHOOTINGMODE_QRCODE (302), and index 1 is TEXT even though its row comes
            // third.
            add(new SettingID(MENUID_SHOOTINGMODE, 0, SHOOTINGMODE_DOC));
            add(new SettingID(MENUID_SHOOTINGMODE, 2, SHOOTINGMODE_QRCODE));
            add(new SettingID(MENUID_SHOOTINGMODE, 1, SHOOTINGMODE_TEXT));
            add(new SettingID(MENUID_SHOOTINGMODE, 3, SHOOTINGMODE_COLORPATTERN));
            add(new SettingID(MENUID_SHOOTINGMODE, 4, SHOOTINGMODE_DICTIONARY));

            add(new SettingID(MENUID_FLASHMODE, 0, FLASHMODE_OFF));
            add(new SettingID(MENUID_FLASHMODE, 1, FLASHMODE_ON));

            add(new SettingID(MENUID_FOCUSMODE, 0, FOCUSMODE_OFF));
            add(new SettingID(MENUID_FOCUSMODE, 1, FOCUSMODE_AF));

            add(new SettingID(MENUID_EXPOSUREMETER, 0, EXPOSUREMETER_CENTER));
            add(new SettingID(MENUID_EXPOSUREMETER, 1, EXPOSUREMETER_SPOT));
            add(new SettingID(MENUID_EXPOSUREMETER, 2, EXPOSUREMETER_MATRIX));

            // HDR index 1 is AUTO and index 0 is OFF, so getModeIDByCommandID(HDR_AUTO) returns 1
            // and getMenuIDByCommandID(HDR_AUTO) returns 12.
            add(new SettingID(MENUID_HDR, 1, HDR_AUTO));
            add(new SettingID(MENUID_HDR, 0, HDR_OFF));
            add(new SettingID(MENUID_HDR, 2, HDR_ON));

            add(new SettingID(MENUID_CAMERA_ANTISHAKE, 0, CAMERA_ANTISHAKE_OFF));
            add(new SettingID(MENUID_CAMERA_ANTISHAKE, 1, CAMERA_ANTISHAKE_ON));

            // View-mode choices hang off menu 312, the same id whose marker row points to
            // MENUID_VIEWMODE, so getMenuIDByCommandID(FULLVIEW) returns 312, not 23.
            add(new SettingID(312, 0, FULLVIEW));
            add(new SettingID(312, 1, NORMALVIEW));

            add(new SettingID(MENUID_STORAGE, 0, STORAGE_PHONE));
            add(new SettingID(MENUID_STORAGE, 1, STORAGE_MMC));
        }
    };

    /**
     * Matches only marker rows, so a choice row with the same menu id is never returned. For
     * example, getCommandId(MENUID_FLASHMODE) gives 3, never FLASHMODE_OFF.
     */
    public static int getCommandId(int cmenuid) {
        for (SettingID item : mIDMap) {
            if (item.mMenuId == cmenuid && item.mModeId == -65535) {
                return item.mCommandId;
            }
        }
        return MENUID_EMPTY;
    }

    /**
     * Requires an exact match on both ids, so passing -65535 as the mode behaves like the
     * one-argument form. For example, getCommandId(MENUID_EXPOSUREMETER, 1) returns
     * EXPOSUREMETER_SPOT (1201).
     */
    public static int getCommandId(int cmenuid, int cmodeid) {
        for (SettingID item : mIDMap) {
            if (item.mMenuId == cmenuid && item.mModeId == cmodeid) {
                return item.mCommandId;
            }
        }
        return MENUID_EMPTY;
    }

    /**
     * The first row with the command id wins, but each command id currently appears in only one
     * row, so row order does not affect the result. A miss returns 0, which is also MENUID_MODE,
     * so a result of 0 alone does not show whether a row was found.
     */
    public static int getMenuIDByCommandID(int commandid) {
        for (SettingID item : mIDMap) {
            if (item.mCommandId == commandid) {
                return item.mMenuId;
            }
        }
        return 0;
    }

    /**
     * For a marker row this returns -65535; for example, getModeIDByCommandID(MENUID_ZOOM) gives
     * -65535. A miss returns 0, the same as a real index 0 such as FLASHMODE_OFF's.
     */
    public static int getModeIDByCommandID(int commandid) {
        for (SettingID item : mIDMap) {
            if (item.mCommandId == commandid) {
                return item.mModeId;
            }
        }
        return 0;
    }
}
