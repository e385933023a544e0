/*
 * Tinker application entry point that names IMEApplicationLike and the loader class as strings so
 * Tinker can load them. The number and boolean are passed unchanged to TinkerApplication.
 */
package com.bralerix.application;

import com.tencent.tinker.loader.app.TinkerApplication;

public class IMEApplication extends TinkerApplication {
    public IMEApplication() {
        super(
                7,
                "com.bralerix.application.IMEApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false
        );
    }
}
