// Stand-in for the cloud-font SDK's font-pack callback (com.zendanex365.fontsdk.callback), not in the
// first commit. The app only names the type; it calls no member of it.
package com.zendanex365.fontsdk.callback;

public interface FontPackChangeFontCallBack {
}
