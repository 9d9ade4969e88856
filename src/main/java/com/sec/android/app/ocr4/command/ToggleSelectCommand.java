/*
 * Moves a camera setting to its next value and applies it. execute maps the command id to a menu
 * id and reads the current value from the camera settings. It then advances that value, wrapping
 * around at the resource's item count, and dispatches on the command id: 3 selects a flash mode,
 * 23 selects a view mode, and other ids apply nothing. Nothing happens while preview is stopped, a
 * capture runs or focus is in progress. It returns false in every case.
 */
package com.sec.android.app.ocr4.command;

import android.content.res.Resources;
import android.util.Log;

import com.sec.android.app.ocr4.OCR;
import com.sec.android.app.ocr4.command.menucommand.MenuCommand;
import com.sec.android.app.ocr4.resourcedata.MenuResourceBase;
import com.sec.android.app.ocr4.util.LoggingUtils;

import java.lang.reflect.InvocationTargetException;

public class ToggleSelectCommand extends MenuCommand {
    private static final String TAG = "ToggleSelectCommand";
    private final OCR mActivityContext;
    private MenuResourceBase mResource;
    private int mCommandId;
    private int mMenuId;
    /**
     * These mode fields are recomputed on every execute and only carry values between the steps of
     * a single call.
     */
    private int mLastModeId;
    private int mFirstModeId;
    private int mCurrentModeId;

    public ToggleSelectCommand(OCR context, int commandid, MenuResourceBase res) {
        mActivityContext = context;
        mCommandId = commandid;
        mResource = res;
    }


        @Override
        public boolean execute() {

            if (mActivityContext.getEngine().isPreviewStarted() == false) {
                Log.v(TAG, "return isStartPreview..");
            } else if (mActivityContext.getEngine().isCapturing()) {
                Log.v(TAG, "return isCapturing..");
            } else if (mActivityContext.getEngine().isAutoFocusing()) {
                Log.v(TAG, "return isAutoFocusing..");
            } else {
                mMenuId = CommandIdMap.getMenuIDByCommandID(mCommandId);
                mFirstModeId = 0;
                // Three items give a last mode of 2, so a stored value of 1 advances to 2 and a
                // stored value of 2 wraps to 0. An empty resource gives -1, so any non-negative
                // stored value resets to 0.
                mLastModeId = mResource.getNumberOfItems() - 1;
                mCurrentModeId = mActivityContext.getCameraSettings().getSettingValue(mMenuId);

                // Advance to the next mode, wrapping around after the last one
                if (mLastModeId <= mCurrentModeId++)
                    mCurrentModeId = mFirstModeId;

                switch (mCommandId) {
                    case 3:
                        mActivityContext.onFlashModeMenuSelect(mCurrentModeId);
                        // A feature log entry is written only when the new flash mode is not 0.
                        if (mCurrentModeId != 0)
                            LoggingUtils.insertFeatureLog(mActivityContext, 3, -1);
                        Log.v(TAG, "ToggleSelectCommand");
                        break;
                    case 23:
                        // Each exception the view-mode switch can throw is printed and swallowed,
                        // so a failure still ends in a normal return of false.
                        try {
                            mActivityContext.onViewModeSelectCommand(mCurrentModeId);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
    }
}
