/*
 * Callbacks for clicks on a list item or its button, with position.
 */
package com.bralerix.ui;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemButtonClick(View view, int position);
}
