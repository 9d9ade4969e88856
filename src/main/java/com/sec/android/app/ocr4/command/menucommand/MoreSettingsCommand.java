/*
 * Passes execute on to the receiver's onMoreSettingSelect callback, ignores its result and always
 * returns true.
 */
package com.sec.android.app.ocr4.command.menucommand;

public class MoreSettingsCommand extends MenuCommand {
    public MoreSettingsCommand(CommandInterface receiver) {
        mReceiver = receiver;
    }

    @Override
    public boolean execute() {
        mReceiver.onMoreSettingSelect();
        return true;
    }

    private final CommandInterface mReceiver;
    protected static final String TAG = "MoreSettingsCommand";
}
