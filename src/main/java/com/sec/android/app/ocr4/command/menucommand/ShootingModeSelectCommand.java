/*
 * Turns a shooting-mode command id into a mode number at construction. execute forwards that
 * number to the receiver with a name that is always null and returns the receiver's result.
 */
package com.sec.android.app.ocr4.command.menucommand;

public class ShootingModeSelectCommand extends MenuCommand {
    public ShootingModeSelectCommand(CommandInterface receiver, int commandId)
    {
        mReceiver = receiver;

        switch (commandId) {
        case 301:
            mShootingMode = 0;
            break;

        case 302:
            // The mapping does not follow id order: 302 gives 2, 303 gives 1, 304 gives 4 and 305
            // gives 3. Unknown ids keep the default of 0, the same as 301.
            mShootingMode = 2;
            break;

        case 303:
            mShootingMode = 1;
            break;

        case 304:
            mShootingMode = 4;
            break;

        case 305:
            mShootingMode = 3;
            break;

        default:
            break;
        }

        mShoootingModeName = null;
    }

    @Override
    public boolean execute() {
        return mReceiver.onShootingModeMenuSelect(mShootingMode, mShoootingModeName );
    }

    private final CommandInterface mReceiver;
    private int mShootingMode;
    private final String mShoootingModeName;
}
