/*
 * A tap first opens the menu board, then looks the menu module up again. If the module's view is a
 * MenuLayout, the tap shows a new ThemePop in that layout's pop container, under the toolbar theme
 * title string.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.board.MenuModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.menu.view.MenuLayout;
import com.bralerix.menu.view.pop.panel.ThemePop;
import com.qisiemoji.inputmethod.R;

/**
 * Toolbar theme icon: opens the keyboard menu with its theme panel already open, as the menu's
 * theme item does.
 */
public class ThemeShortcutHandler extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_MENU);
            // The lookup comes after the open call so that the module and its view exist. The cast
            // expects the board registered as BOARD_MENU to be a MenuModule.
            MenuModule module = (MenuModule) KeyboardHelper.getModule(ModuleCreator.BOARD_MENU);
            // If the module is missing or its view is some other type, only the menu opens and no
            // theme panel is shown.
            if (module != null && module.view instanceof MenuLayout) {
                MenuLayout menu = (MenuLayout) module.view;
                new ThemePop().show(v.getContext(), menu.getPopContainer(), R.id.tab_animation_container,
                        v.getResources().getString(R.string.edit_tool_bar_theme));
            }
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewQuery.setOnClickListener(clickListener);
    }
}
