/*
 * The Giphy search popup that EventBus2 keeps and reuses. init builds the search view and the
 * close button once. setData stores the group keys and the selected index, and each bind
 * reattaches the search and runs an empty query. onHide releases the search, so each showing
 * starts fresh. The close button is the only way out, because isDismissible is false.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.GiphySearchView;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import java.util.List;

/**
 * Giphy search popup opened from the sticker board. Arguments: 0 the group keys in page order,
 * 1 the tab views, 2 the selected tab. The close button reopens the sticker board at the group that was
 * selected.
 */
public class StickerEvent extends BasePopup {
    private GiphySearchView searchView;
    private List<String> groupKeys;
    private int selected;

    @Override
    protected void init(Context context) {
        super.init(context);
        // The search view is created once per popup, because EventBus2 reuses the popup instance.
        searchView = new GiphySearchView(context);
        ((FrameLayout) findView(R.id.giphy_search_container)).addView(searchView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The popup is hidden before the board opens, so the two are never on screen together.
        findView(R.id.dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus2.getInstance().hidePopup();
                backToStickers();
            }
        });
    }

    @Override
    public void setData(EventArgs args) {
        // Argument 1 is not read. A missing or mistyped argument 0 throws a ClassCastException or
        // leaves the keys null.
        groupKeys = args == null ? null : (List<String>) args.get(0);
        Object index = args == null ? null : args.get(2);
        // Any value that is not an Integer becomes -1, and then no group is stored on close.
        selected = index instanceof Integer ? (Integer) index : -1;
    }

    @Override
    protected void bind(ViewGroup parent, View view, EventArgs args) {
        super.bind(parent, view, args);
        // Each showing attaches the adapter again and searches with an empty query, because onHide
        // released the view.
        searchView.attachAdapter();
        searchView.search("");
        searchView.onShown();
    }

    @Override
    protected void onHide(Bundle args) {
        // The search is reset and released before the view is removed, and the next bind attaches
        // it again.
        searchView.reset();
        searchView.release();
        super.onHide(args);
    }

    private void backToStickers() {
        // An index outside the list is skipped, so the board still opens but with no stored group.
        if (groupKeys != null && selected >= 0 && selected < groupKeys.size()) {
            PrefUtils.putString(AppHelper.getContext(), "sticker2_last_display_item", groupKeys.get(selected));
        }
        KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_STICKER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_pop_giphy_search;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        // Returning false means EventBus2.dismiss leaves this popup up and bind adds no background
        // tap; only the close button or clear hides it.
        return false;
    }

    @Override
    public boolean isVisibleOnKeyboard() {
        return true;
    }
}
