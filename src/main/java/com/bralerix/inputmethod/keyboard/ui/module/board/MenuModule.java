/*
 * Board module that shows the menu view. A MenuPresenter serves as the menu's listener, and a
 * KeyboardController is bound alongside it under one EntryHolder. The MenuController is created in
 * onCreate, so ModuleManager must call onCreate before onCreateView, because onCreateView uses
 * menuView at once. onShow shows the menu and refreshes the controller, onHide dismisses it, and
 * onDestroy unbinds the holder.
 */
package com.bralerix.inputmethod.keyboard.ui.module.board;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.presenter.common.KeyboardController;
import com.bralerix.inputmethod.keyboard.ui.presenter.common.MenuPresenter;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.menu.view.MenuController;
import com.bralerix.menu.view.MenuView;

public class MenuModule extends BaseModule {
    private MenuView menuView;
    private KeyboardController keyboardController;
    private EntryHolder entryHolder;

    @Override
    public View onCreateView(ViewGroup group) {
        MenuPresenter menuPresenter = new MenuPresenter();
        menuView.setMenuListener(menuPresenter);
        View view = menuView.createView(KeyboardHelper.getContext(), group);

        keyboardController = new KeyboardController();
        entryHolder = new EntryHolder(view);
        entryHolder
                .add(menuPresenter)
                .add(keyboardController)
                .bind(null);

        return view;
    }


    @Override
    public void onCreate(Intent intent) {
        PerformanceAnalyzer.getInstance().markMenuOpen();
        menuView = new MenuController();
    }

    @Override
    public boolean isViewShown() {
        // Returns false while menuView is still null, that is, before onCreate has run.
        return menuView != null && menuView.isShowing();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }


    @Override
    public void onShow() {
        menuView.show();
        // As in FunContainerModule, this is where a reused cached instance gets its controller
        // refreshed.
        keyboardController.refresh();
    }

    @Override
    public void onHide() {
        menuView.dismiss();
    }

    @Override
    public void onDestroy() {
        entryHolder.unbind();
    }


    public MenuView getMenuView() {
        return menuView;
    }
}
