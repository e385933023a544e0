// Stand-in for the cloud-font SDK's typeface callback (com.zendanex365.fontsdk.callback), not in the
// first commit.
package com.zendanex365.fontsdk.callback;

import android.graphics.Typeface;

import com.zendanex365.fontsdk.bean.FailureInfo;

public interface CloudFontCallBack {

    void onSuccess(String fontKey, Typeface typeface);

    void onFailure(FailureInfo failureInfo);
}
