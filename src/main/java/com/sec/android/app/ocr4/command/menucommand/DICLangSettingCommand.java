/*
 * Passes execute on to the receiver's onDICLanguageSetting callback, ignores its result and always
 * returns true.
 */
package com.sec.android.app.ocr4.command.menucommand;

public class DICLangSettingCommand extends MenuCommand {
    public DICLangSettingCommand(CommandInterface receiver) {
        mReceiver = receiver;
    }

    @Override
    public boolean execute() {
        mReceiver.onDICLanguageSetting();
        return true;
    }

    private final CommandInterface mReceiver;
    protected static final String TAG = "DICLangSettingCommand";
}
