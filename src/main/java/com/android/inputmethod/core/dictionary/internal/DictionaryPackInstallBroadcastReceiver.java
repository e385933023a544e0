/*
 * Takes the broadcasts for a new dictionary, which DictionaryManager.notifyDictionaryReady sends
 * with dict_type and an optional old_dict_file_path, and for a featured dictionary, and passes
 * them to the engine held by InputLogic. An RNN model arriving while the RNN engine is not loaded
 * triggers loading instead. Exceptions are caught and logged so they do not leave onReceive.
 */
package com.android.inputmethod.core.dictionary.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.engine.EngineSelector;
import com.bralerix.inputmethod.keyboard.input.InputLogic;

/**
 * Receives broadcasts about new or featured dictionary files and hands them to the engine.
 */
public final class DictionaryPackInstallBroadcastReceiver extends BroadcastReceiver {

  public DictionaryPackInstallBroadcastReceiver() {
    Log.i("DictPackInstallReceiver", "Latin IME dictionary broadcast receiver instantiated from the framework.");
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if (action == null) {
      return;
    }

    try {
      if (action.equals("com.leagoo.qisiemoji.inputmethod.dictionarypack.aosp.newdict")) {
        String dictType = intent.getStringExtra("dict_type");
        String oldPath = intent.getStringExtra("old_dict_file_path");

        if (!TextUtils.isEmpty(dictType)) {
          // If the RNN engine is already loaded, an "rnn_model" update takes the else branch and
          // goes to the current engine like any other type.
          if ("rnn_model".equals(dictType) && !EngineSelector.isRnnEngineLoaded()) {
            EngineSelector.loadRnnEngine();
          } else {
            // With no current engine the update is dropped.
            if (InputLogic.getInstance().getEngine() != null) {
              InputLogic.getInstance().getEngine().onDictionaryUpdated(dictType, oldPath);
            }
          }
        }
      } else if (action.equals("com.leagoo.qisiemoji.inputmethod.dictionarypack.aosp.newfeaturedict")) {
        // Featured updates carry only the type; no old path is read.
        String dictType = intent.getStringExtra("dict_type");
        if (!TextUtils.isEmpty(dictType) && InputLogic.getInstance().getEngine() != null) {
          InputLogic.getInstance().getEngine().onFeaturedDictionaryUpdated(dictType);
        }
      }
    } catch (Exception e) {
      Log.e("DPInstallBcReceiver", "Exception", e);
    }
  }
}
