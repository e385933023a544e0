/*
 * Builds the cool-font picker popup: a RecyclerView inflated from cool_font_layout, laid out as a
 * grid, filled by CoolFontAdapter and wrapped in a BasePopup whose view is handed back to
 * BasePopChild.
 */
package com.bralerix.coolfont;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.BasePopup;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.menu.view.pop.BasePopChild;
import com.qisiemoji.inputmethod.R;

public class CoolFontPop extends BasePopChild {
    @Override
    protected View createView(Context context) {
        BasePopup pop = createGridView(context);
        return pop.getView();
    }

    private BasePopup createGridView(Context context) {
        // The inflater and adapter get the application context rather than the one passed in; only
        // the layout manager uses the caller's context.
        Context contextApp = context.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(contextApp);
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.cool_font_layout, null);
        CoolFontAdapter mAdapter = new CoolFontAdapter(contextApp);
        int orientation = InputState.getInstance().getOrientation();
        // Six columns in landscape and three otherwise, so the 16 names fill three rows in
        // landscape (6 + 6 + 4) and six rows in portrait.
        int spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3;
        RecyclerView.LayoutManager mLayout = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(mLayout);
        recyclerView.setAdapter(mAdapter);
        return new BasePopup(recyclerView);
    }
}
