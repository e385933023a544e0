/*
 * Empty hooks for the start and end of input; both accept an EditorInfo and do nothing.
 */
package com.android.inputmethod.latin.analysis;

import android.view.inputmethod.EditorInfo;

public class EditorInfoHelper {

    public static void onStartInput(EditorInfo editorInfo) {
    }

    public static void onFinishInput(EditorInfo editorInfo) {
    }

}
