/*
 * Passes execute on to the receiver's onLoadImageSelect callback, ignores its result and always
 * returns true.
 */
package com.sec.android.app.ocr4.command.menucommand;

public class LoadImageCommand extends MenuCommand {

    public LoadImageCommand(CommandInterface receiver) {
        mReceiver = receiver;
    }

    @Override
    public boolean execute() {
        mReceiver.onLoadImageSelect();
        return true;
    }

    private final CommandInterface mReceiver;
    protected static final String TAG = "LoadImageCommand";
}
