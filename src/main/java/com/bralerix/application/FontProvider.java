/*
 * Returns Font.getRealInstance() typed as Object, so callers must cast it.
 */
package com.bralerix.application;

import com.bralerix.font.Font;

public final class FontProvider {

    public static Object getInstance() {
        return Font.getRealInstance();
    }
}
