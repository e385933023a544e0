/*
 * Returns CoolFont.getRealInstance() typed as Object, so callers must cast it.
 */
package com.bralerix.application;

import com.bralerix.coolfont.CoolFont;

public final class CoolFontProvider {

    public static Object getInstance() {
        return CoolFont.getRealInstance();
    }
}
