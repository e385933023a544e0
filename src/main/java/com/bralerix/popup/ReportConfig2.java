package com.bralerix.popup;

import com.qisiemoji.inputmethod.R;

/**
 * What an AdPopup says: the message shown over the keyboard.
 */
public class ReportConfig2 {

    public final int messageRes;

    ReportConfig2(int messageRes) {
        this.messageRes = messageRes;
    }

    /** The apology shown when this device draws emoji in black and white. */
    public static ReportConfig2 createConfig() {
        return new ReportConfig2(R.string.emoji_popup_apology);
    }
}
