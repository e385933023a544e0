// Stand-in for the cloud-font SDK's failure record (com.zendanex365.fontsdk.bean.FailureInfo), not in
// the first commit: which font failed and why.
package com.zendanex365.fontsdk.bean;

public class FailureInfo {

    private final String fontKey;
    private final String message;

    public FailureInfo(String fontKey, String message) {
        this.fontKey = fontKey;
        this.message = message;
    }

    public String getFontKey() {
        return fontKey;
    }

    public String getMessage() {
        return message;
    }
}
