/*
 * Callback that receives the text of an emoticon cell the user tapped.
 */
package com.bralerix.inputmethod.keyboard.views;

public interface EmoticonClickListener {
    void onEmoticonClick(String emoticonCode);
}
