package com.bralerix.inputmethod.keyboard.ui.module.lifecycle;

import android.content.Intent;

import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;

/**
 * A module that keeps the intent it was opened with and can be given a new one while it is on
 * screen; onIntentUpdated then shows the new content in the existing view.
 */
public abstract class KeyLifeCycleModule extends BaseModule {
    protected Intent intent;

    @Override
    public void onCreate(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.intent = intent;
    }

    public void updateIntent(Intent intent) {
        this.intent = intent;
        onIntentUpdated(intent);
    }

    protected abstract void onIntentUpdated(Intent intent);
}
