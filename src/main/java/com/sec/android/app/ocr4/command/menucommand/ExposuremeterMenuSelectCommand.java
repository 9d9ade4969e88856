/*
 * Turns an exposure-meter command id into a meter value at construction. execute hands that value
 * to the receiver and returns the receiver's result.
 */
package com.sec.android.app.ocr4.command.menucommand;

public class ExposuremeterMenuSelectCommand extends MenuCommand {
    public ExposuremeterMenuSelectCommand(CommandInterface receiver, int commandid )

    {
        mReceiver = receiver;

        switch (commandid) {
        case 1200:
            mExposureMeter = 0;
            break;

        case 1201:
            mExposureMeter = 1;
            break;

        case 1202:
            mExposureMeter = 2;
            break;

        // Any other id leaves the field at its default of 0, the same value that 1200 gives.
        default:
            break;
        }
    }

    @Override
    public boolean execute() {
        return mReceiver.onExposuremeterMenuSelect(mExposureMeter);
    }

    private final CommandInterface mReceiver;
    private int mExposureMeter;
    private static final String TAG = "ExposuremeterMenuSelectCommand";
}
