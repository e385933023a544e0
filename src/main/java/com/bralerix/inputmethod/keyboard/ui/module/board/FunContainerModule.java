/*
 * Board module that hosts the fun container layout and a KeyboardController under one EntryHolder.
 * ModuleManager calls onCreate first, which only records the open for performance tracking. It
 * then calls onCreateView, which builds the layout, connects it to the keyboard view's action
 * listener and binds the controller. onShow and onHide forward to the layout, and onDestroy
 * unbinds the holder.
 */
package com.bralerix.inputmethod.keyboard.ui.module.board;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.presenter.common.KeyboardController;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

public class FunContainerModule extends BaseModule {
    private FunContainerLayout funContainer;
    private EntryHolder containerPresenter;
    private KeyboardController actionPresenter;

    @Override
    public View onCreateView(ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(KeyboardHelper.getContext());
        funContainer = FunContainerLayout.inflate2(inflater);
        funContainer.setKeyboardActionListener(KeyboardHelper.getKeyboardView().getActionListener());
        actionPresenter = new KeyboardController();
        containerPresenter = new EntryHolder(funContainer);
        // Bound with a null argument, whereas KeyboardModule passes itself.
        containerPresenter.add(actionPresenter).bind(null);
        return funContainer;
    }

    @Override
    public void onCreate(Intent intent) {
        PerformanceAnalyzer.getInstance().markEmojiOpen();
    }

    @Override
    public boolean isViewShown() {
        return funContainer.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onShow() {
        funContainer.onShow();
        // A cached instance is shown again through onShow without rerunning onCreateView, so this
        // is where a reused controller gets refreshed.
        actionPresenter.refresh();
    }

    @Override
    public void onHide() {
        funContainer.onHide();
    }

    @Override
    public void onDestroy() {
        containerPresenter.unbind();
    }

    public FunContainerLayout getFunContainer() {
        return funContainer;
    }
}
