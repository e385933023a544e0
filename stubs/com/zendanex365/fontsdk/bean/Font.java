// Stand-in for the cloud-font SDK's font record (com.zendanex365.fontsdk.bean.Font), not in the first
// commit: a font's key, name and download URL, and the local file once it is downloaded. Two records
// are the same font when their keys match.
package com.zendanex365.fontsdk.bean;

import java.io.Serializable;

public class Font implements Serializable {

    private final String fontKey;
    private final String fontName;
    private final String url;
    private String enLocalPath;

    public Font(String fontKey, String fontName, String url) {
        this.fontKey = fontKey;
        this.fontName = fontName;
        this.url = url;
    }

    public String getFontKey() {
        return fontKey;
    }

    public String getFontName() {
        return fontName;
    }

    public String getUrl() {
        return url;
    }

    public String getEnLocalPath() {
        return enLocalPath;
    }

    public void setEnLocalPath(String enLocalPath) {
        this.enLocalPath = enLocalPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Font && fontKey != null && fontKey.equals(((Font) o).fontKey);
    }

    @Override
    public int hashCode() {
        return fontKey != null ? fontKey.hashCode() : 0;
    }
}
