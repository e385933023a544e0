/*
 * Base screen that inflates the subclass's layout and, when that layout has a toolbar, installs it
 * as the action bar with the up arrow shown.
 */
package com.bralerix.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.qisiemoji.inputmethod.R;

public abstract class ToolBarActivity extends BaseActivity {
    private Toolbar toolbar;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
