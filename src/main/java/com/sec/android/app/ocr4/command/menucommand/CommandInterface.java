/*
 * Callbacks that the select commands forward to. Only the exposure and shooting-mode commands pass
 * the returned boolean back.
 */
package com.sec.android.app.ocr4.command.menucommand;

public interface CommandInterface {
    // SHOOTING MODE
    public boolean onShootingModeMenuSelect(int mode, String Text );


    // OPTIONS
    public boolean onMoreSettingSelect();
    public boolean onExposuremeterMenuSelect(int value);
    public boolean onLoadImageSelect();
    public boolean onDICLanguageSetting();
}
