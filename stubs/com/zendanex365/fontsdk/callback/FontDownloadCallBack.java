// Stand-in for the cloud-font SDK's download callback (com.zendanex365.fontsdk.callback), not in the
// first commit.
package com.zendanex365.fontsdk.callback;

public interface FontDownloadCallBack {

    void onStart(String fontKey);

    void onUpgrade(String fontKey, long downloaded, long total);

    void onSucceed(String fontKey, String fontLocalPath);

    void onFailed(String fontKey, int errorCode, String message);

    void canceled(String fontKey);

    void paused(String fontKey);

    void waited(String fontKey);
}
