/*
 * Board module wrapping a sticker container built in onCreateView from the keyboard context.
 * onShow calls the container's show, onHide calls its destroy, and onDestroy calls clearMemory.
 * Pushing another board over it therefore also triggers destroy, through ModuleManager's onHide
 * call.
 */
package com.bralerix.inputmethod.keyboard.ui.module.board;

import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.Sticker2ContainerLayout;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

public class StickerModule extends BaseModule {
    private Sticker2ContainerLayout stickerContainer;

    @Override
    public View onCreateView(ViewGroup group) {
        stickerContainer = new Sticker2ContainerLayout(KeyboardHelper.getContext());
        return stickerContainer;
    }

    @Override
    public boolean isViewShown() {
        return stickerContainer.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onShow() {
        stickerContainer.show();
    }

    @Override
    public void onHide() {
        stickerContainer.destroy();
    }

    @Override
    public void onDestroy() {
        stickerContainer.clearMemory();
    }
}
