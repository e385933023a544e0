package com.bralerix.inputmethod.keyboard.ui.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;

import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleManager;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.qisiemoji.inputmethod.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Owns the input root view and one ModuleManager per window mode: boards in keyboard_container,
 * extra panels in extra_container, popups in pop_container. The root is built on the first
 * onContextReady with the input board at the bottom of the board stack, and rebuilt after a
 * configuration change.
 */
public class KeyboardViewManager implements KeyboardUiListener {
    private InputRootView rootView;
    private final Map<BaseModule.WindowMode, ModuleManager> moduleManagers = new EnumMap<>(BaseModule.WindowMode.class);

    @Override
    public void onContextReady(Context context) {
        if (rootView != null) {
            return;
        }
        rootView = (InputRootView) LayoutInflater.from(context).inflate(R.layout.input_root_view, null);
        moduleManagers.put(BaseModule.WindowMode.BOARD, new ModuleManager(rootView.getKeyboardContainer()));
        moduleManagers.put(BaseModule.WindowMode.EXTRA, new ModuleManager(rootView.getExtraContainer()));
        moduleManagers.put(BaseModule.WindowMode.POPUP, new ModuleManager(rootView.getPopContainer()));
        getModuleManager(BaseModule.WindowMode.BOARD).pushModule(ModuleCreator.BOARD_INPUT, null);
    }

    public InputRootView getRootView() {
        return rootView;
    }

    public ModuleManager getModuleManager(BaseModule.WindowMode mode) {
        return moduleManagers.get(mode);
    }

    /**
     * Closes popups and extra panels and returns the board stack to the input board.
     */
    public void hideAll() {
        if (rootView == null) {
            return;
        }
        getModuleManager(BaseModule.WindowMode.POPUP).clearStack();
        getModuleManager(BaseModule.WindowMode.EXTRA).clearStack();
        getModuleManager(BaseModule.WindowMode.BOARD).popToRoot();
    }

    /**
     * Back closes the top popup, else the top extra panel, else the top board above the input
     * board. Returns false when only the input board is open.
     */
    public boolean isBackHandled() {
        if (rootView == null) {
            return false;
        }
        for (BaseModule.WindowMode mode : new BaseModule.WindowMode[]{BaseModule.WindowMode.POPUP, BaseModule.WindowMode.EXTRA}) {
            ModuleManager manager = getModuleManager(mode);
            if (!manager.modulesStack.isEmpty()) {
                closeTop(manager);
                return true;
            }
        }
        ModuleManager board = getModuleManager(BaseModule.WindowMode.BOARD);
        if (board.modulesStack.size() > 1) {
            closeTop(board);
            return true;
        }
        return false;
    }

    private void closeTop(ModuleManager manager) {
        String name = manager.modulesStack.peek().getClass().getName();
        for (ModuleCreator creator : ModuleCreator.values()) {
            if (creator.getClassName().equals(name)) {
                manager.popModule(creator);
                return;
            }
        }
    }

    @Override
    public void onInputViewShown() {
        if (rootView != null) {
            rootView.resume();
            getModuleManager(BaseModule.WindowMode.BOARD).resumeTop();
        }
    }

    @Override
    public void onInputViewHidden() {
        if (rootView != null) {
            getModuleManager(BaseModule.WindowMode.BOARD).pauseTop();
            rootView.pause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The next onCreateInputView builds a new root for the new orientation and size.
        release();
    }

    @Override
    public void onDestroy() {
        release();
    }

    private void release() {
        for (ModuleManager manager : moduleManagers.values()) {
            manager.destroy();
        }
        moduleManagers.clear();
        rootView = null;
    }
}
