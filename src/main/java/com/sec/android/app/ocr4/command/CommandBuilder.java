/*
 * Turns an integer command id from CommandIdMap into a MenuCommand, or returns null when the id
 * has no command. The two main buildCommand overloads split the work. The OCR-based one handles
 * ids that have a menu resource: it creates list, slider, shooting-mode or toggle commands and
 * applies a z-order. It hands most ids without a resource to the CommandReceiver-based one, which
 * builds load-image, language, more-settings, exposure-meter and shooting-mode commands.
 * MENUID_EMPTY yields an EmptyCommand in both overloads, before any null check on the context.
 */
package com.sec.android.app.ocr4.command;

import com.sec.android.app.ocr4.CommandReceiver;
import com.sec.android.app.ocr4.MenuResourceDepot;
import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.command.menucommand.DICLangSettingCommand;
import com.sec.android.app.ocr4.command.menucommand.EmptyCommand;
import com.sec.android.app.ocr4.command.menucommand.ExposuremeterMenuSelectCommand;
import com.sec.android.app.ocr4.command.menucommand.LoadImageCommand;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.command.menucommand.MoreSettingsCommand;
import com.sec.android.app.ocr4.command.menucommand.ShootingModeSelectCommand;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.glview.GLViewGroup;

public class CommandBuilder {
    /**
     * Supplies a z-order of 3. Because activityContext is typed as OCR, this call binds to the
     * deprecated OCR overload below.
     */
    public static MenuCommand buildCommand(int command, OCR activityContext, GLViewGroup glParentView, MenuResourceDepot menuDepot) {
        return buildCommand(command, activityContext, glParentView, menuDepot, 3);
    }

    public static MenuCommand buildCommandWithSub(int command, String subid, OCR activityContext, GLViewGroup glParentView, MenuResourceDepot menuDepot) {
        return null;
    }

    /**
     * Only ids with no resource in menuDepot get a command here. A non-empty id that has a
     * resource, a null receiver, or an unlisted id all return null. menuDepot must be non-null
     * whenever the receiver is non-null.
     */
    public static MenuCommand buildCommand(int command, CommandReceiver commandReceiver, GLViewGroup glParentView, MenuResourceDepot menuDepot, int zOrderValue) {
        MenuCommand result = null;
        // This is checked before the receiver test, so an empty command is built even when the
        // receiver is null.
        if (command == CommandIdMap.MENUID_EMPTY) {
            result = new EmptyCommand();
        } else if (commandReceiver != null) {
            MenuResourceBase res = menuDepot.getResource(command);
            if (res == null) {
                switch (command) {
                    case CommandIdMap.MENUID_LOAD_IMAGE:
                        result = new LoadImageCommand(commandReceiver);
                        break;
                    case CommandIdMap.MENUID_DIC_LANG_SETTING:
                        result = new DICLangSettingCommand(commandReceiver);
                        break;
                    case CommandIdMap.MENUID_MORE_SETTING:
                        result = new MoreSettingsCommand(commandReceiver);
                        break;
                    // The grouped cases pass the id itself on, so one command class can apply
                    // whichever of the three meter choices, or five shooting-mode choices, the id
                    // names.
                    case CommandIdMap.EXPOSUREMETER_CENTER:
                    case CommandIdMap.EXPOSUREMETER_SPOT:
                    case CommandIdMap.EXPOSUREMETER_MATRIX:
                        result = new ExposuremeterMenuSelectCommand(commandReceiver, command);
                        break;
                    case CommandIdMap.SHOOTINGMODE_DOC:
                    case CommandIdMap.SHOOTINGMODE_QRCODE:
                    case CommandIdMap.SHOOTINGMODE_TEXT:
                    case CommandIdMap.SHOOTINGMODE_COLORPATTERN:
                    case CommandIdMap.SHOOTINGMODE_DICTIONARY:
                        result = new ShootingModeSelectCommand(commandReceiver, command);
                        break;
                }
            }
        }
        return result;
    }

    @Deprecated
    public static MenuCommand buildCommand(int command, OCR activityContext, GLViewGroup glParentView, MenuResourceDepot menuDepot, int zOrderValue) {
        MenuCommand result = null;
        if (command == CommandIdMap.MENUID_EMPTY) {
            result = new EmptyCommand();
        } else if (activityContext != null) {
            MenuResourceDepot _menuDepot = activityContext.getMenuResourceDepot();
            MenuResourceBase res = _menuDepot.getResource(command);
            // Resource-backed ids work as follows. Shooting mode and zoom get dedicated launchers,
            // flash, HDR and view mode toggle in place, and every other id opens a list. Only the
            // launcher commands take the z-order.
            if (res != null) {
                switch (command) {
                    case CommandIdMap.MENUID_SHOOTINGMODE:
                        result = new LaunchShootingModeMenuCommand(activityContext, glParentView, menuDepot, res);
                        ((LaunchShootingModeMenuCommand)result).setZOrder(zOrderValue);
                        break;
                    case CommandIdMap.MENUID_FLASHMODE:
                    case CommandIdMap.MENUID_HDR:
                    case CommandIdMap.MENUID_VIEWMODE:
                        result = new ToggleSelectCommand(activityContext, command, res);
                        break;
                    case CommandIdMap.MENUID_ZOOM:
                        result = new LaunchSliderMenuCommand(activityContext, glParentView, menuDepot, res);
                        ((LaunchSliderMenuCommand)result).setZOrder(zOrderValue);
                        break;
                    default:
                        result = new LaunchListTypeMenuCommand(activityContext, glParentView, menuDepot, res);
                        ((LaunchListTypeMenuCommand)result).setZOrder(zOrderValue);
                        break;
                }
            } else {
                switch (command) {
                    // These ids, when they have no resource, end with result still null and never
                    // reach the receiver overload. For example, CAMERA_RESOLUTION_1920X1080 (2317)
                    // returns null here.
                    case CommandIdMap.MENUID_STORAGE:
                    case CommandIdMap.MENUID_BACK:
                    case CommandIdMap.CAMERA_RESOLUTION_320X240 :
                    case CommandIdMap.CAMERA_RESOLUTION_640X360 :
                    case CommandIdMap.CAMERA_RESOLUTION_640X480 :
                    case CommandIdMap.CAMERA_RESOLUTION_800X480 :
                    case CommandIdMap.CAMERA_RESOLUTION_960X540 :
                    case CommandIdMap.CAMERA_RESOLUTION_1024X576 :
                    case CommandIdMap.CAMERA_RESOLUTION_1024X768 :
                    case CommandIdMap.CAMERA_RESOLUTION_1072X1072 :
                    case CommandIdMap.CAMERA_RESOLUTION_1280X720 :
                    case CommandIdMap.CAMERA_RESOLUTION_1280X960 :
                    case CommandIdMap.CAMERA_RESOLUTION_1248X672 :
                    case CommandIdMap.CAMERA_RESOLUTION_1440X1080 :
                    case CommandIdMap.CAMERA_RESOLUTION_1392X1392 :
                    case CommandIdMap.CAMERA_RESOLUTION_1600X1200 :
                    case CommandIdMap.CAMERA_RESOLUTION_2048X1536 :
                    case CommandIdMap.CAMERA_RESOLUTION_1600X960 :
                    case CommandIdMap.CAMERA_RESOLUTION_1536X864 :
                    case CommandIdMap.CAMERA_RESOLUTION_1632X880 :
                    case CommandIdMap.CAMERA_RESOLUTION_2560X1440 :
                    case CommandIdMap.CAMERA_RESOLUTION_2048X1104 :
                    case CommandIdMap.CAMERA_RESOLUTION_1920X1080 :
                    case CommandIdMap.CAMERA_RESOLUTION_2048X1152 :
                    case CommandIdMap.CAMERA_RESOLUTION_2048X1232 :
                    case CommandIdMap.CAMERA_RESOLUTION_2560X1920 :
                    case CommandIdMap.CAMERA_RESOLUTION_2560X1536 :
                    case CommandIdMap.CAMERA_RESOLUTION_3264X1968 :
                    case CommandIdMap.CAMERA_RESOLUTION_3264X1836 :
                    case CommandIdMap.CAMERA_RESOLUTION_4096X2304 :
                    case CommandIdMap.CAMERA_RESOLUTION_4096X3072 :
                    case CommandIdMap.CAMERA_RESOLUTION_4608X2592:
                    case CommandIdMap.CAMERA_RESOLUTION_3456X2592 :
                    case CommandIdMap.CAMERA_RESOLUTION_5312X2988 :
                    case CommandIdMap.CAMERA_RESOLUTION_3072X1856 :
                    case CommandIdMap.CAMERA_RESOLUTION_3072X2304 :
                    case CommandIdMap.CAMERA_RESOLUTION_4128X3096 :
                    case CommandIdMap.CAMERA_RESOLUTION_4128X2322 :
                    case CommandIdMap.CAMERA_RESOLUTION_3264X2448 :
                    case CommandIdMap.CAMERA_RESOLUTION_2576X1932 :
                    case CommandIdMap.CAMERA_RESOLUTION_1920X1920 :
                    case CommandIdMap.CAMERA_RESOLUTION_2448X2448 :
                    case CommandIdMap.CAMERA_RESOLUTION_3984X2988 :
                    case CommandIdMap.CAMERA_RESOLUTION_2976X2976 :
                    case CommandIdMap.CAMERA_RESOLUTION_2592X2592 :
                    case CommandIdMap.CAMERA_RESOLUTION_2592X1944 :
                        break;
                    // The shutter id builds a list launcher even though res is null on this
                    // branch.
                    case CommandIdMap.MENUID_SHUTTER:
                        result = new LaunchListTypeMenuCommand(activityContext, glParentView, menuDepot, res);
                        ((LaunchListTypeMenuCommand)result).setZOrder(zOrderValue);
                        break;
                    default:
                        // Remaining ids go to the receiver overload, which checks menuDepot again.
                        // For example, MENUID_LOAD_IMAGE (2) with no resource in either depot
                        // comes back as a LoadImageCommand, while an id that overload does not
                        // list stays null.
                        MenuCommand tmpCommand = buildCommand(command, activityContext.getCommandReceiver(), glParentView, menuDepot, zOrderValue);
                        if (tmpCommand != null)
                            result = tmpCommand;
                        break;
                }
            }
        }

        return result;
    }
}
