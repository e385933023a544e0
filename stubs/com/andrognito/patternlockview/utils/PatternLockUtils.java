// Stand-in for the pattern lock library's PatternLockUtils
// (com.andrognito.patternlockview.utils.PatternLockUtils), not served here.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {

    private PatternLockUtils() {
    }

    /** One character per dot, its index row * dotCount + column counted from '0'. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern == null) {
            return "";
        }
        for (PatternLockView.Dot dot : pattern) {
            sb.append((char) ('0' + dot.getRow() * view.getDotCount() + dot.getColumn()));
        }
        return sb.toString();
    }
}
