package com.bralerix.inputmethod.keyboard.ui.presenter.common;

import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.menu.view.MenuController;

/**
 * Listener of the keyboard menu board: the dismiss button closes the board, and an expand panel
 * above the keyboard is closed while the menu is shown.
 */
public class MenuPresenter extends BaseItemView implements MenuController.MenuListener {

    @Override
    protected void bind(Object module) {

    }

    @Override
    public void onShow() {
        if (KeyboardHelper.isExpandShown()) {
            KeyboardHelper.hideExpandModule();
        }
    }

    @Override
    public void onHide() {
        // The menu layout hides its own items and pop children.
    }

    @Override
    public void onDismissClick() {
        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
    }
}
