/*
 * A placeholder command whose execute does no work and reports success.
 */
package com.sec.android.app.ocr4.command.menucommand;

public class EmptyCommand extends MenuCommand {
    @Override
    public boolean execute() {
        return true;// do nothing
    }
}
