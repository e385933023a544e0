/*
 * Keeps the modules shown in one container on a stack and drives their lifecycle callbacks as they
 * are pushed and popped. Pushing calls onHide on the current top, whose view stays attached, then
 * shows the new module. Popping hides the top, detaches its view, and then either destroys it or,
 * for single-instance modules, parks it in a cache keyed by class name; the next push of that
 * creator reuses it through onNewIntent. obtainModule takes a reused module out of the cache
 * before it goes back on the stack. destroy tears down both the stack and the cache.
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import android.content.Intent;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ModuleManager {
    public Stack<BaseModule> modulesStack;

    private Map<String, BaseModule> cachedModules;
    private ViewGroup container;

    public ModuleManager(ViewGroup container) {
        this.modulesStack = new Stack<>();
        this.cachedModules = new HashMap<>();
        this.container = container;
    }

    public ModuleManager pushModule(ModuleCreator creator, Intent intent) {

        // The duplicate check looks only at the top. Pushing BOARD_EMOJI while BOARD_EMOJI is on
        // top does nothing, but pushing it while BOARD_INPUT is on top goes ahead.
        if (modulesStack.size() > 0) {
            if (creator.getLaunchMode() == BaseModule.LaunchMode.SINGLEINSTANCE
                    && creator.getClassName().contentEquals(modulesStack.peek().getClass().getName())) {
                return this;
            }

            pauseModule(modulesStack.peek());
        }

        modulesStack.push(obtainModule(creator, intent));
        return this;
    }

    public ModuleManager popModule(ModuleCreator creator) {
        if (!modulesStack.isEmpty()) {
            // A pop naming a module other than the top is ignored; popModule(BOARD_MENU) while
            // BOARD_EMOJI is on top changes nothing.
            if (modulesStack.peek().getClass().getName().equals(creator.getClassName())) {

                if (modulesStack.size() > 0) {
                    stopModule(modulesStack.peek());
                    modulesStack.pop();
                }

                if (modulesStack.size() > 0) {
                    resumeModule(modulesStack.peek());
                }
            }
        }
        return this;
    }

    public ModuleManager clearStack() {

        while (modulesStack.size() > 0) {
            stopModule(modulesStack.peek());
            modulesStack.pop();
        }

        return this;
    }

    public void removeCached(ModuleCreator creator) {
        cachedModules.remove(creator.getClassName());
    }

    public ModuleManager popToRoot() {

        while (modulesStack.size() > 1) {
            stopModule(modulesStack.peek());
            modulesStack.pop();
        }

        return this;
    }

    /**
     * A Stack iterates from bottom to top, so when several entries share the class, the lowest one
     * is returned. Returns null when none matches.
     */
    public <T extends BaseModule> T findModule(ModuleCreator creator) {
        T result = null;

        for (BaseModule module : modulesStack) {
            if (module.getClass().getName().equals(creator.getClassName())) {
                result = (T) module;
                break;
            }
        }

        return result;
    }

    /**
     * Stack modules are destroyed here whatever their launch mode and are not moved to the cache.
     * Cached modules, whose views stopModule already detached, are then destroyed and the cache
     * emptied.
     */
    public void destroy() {
        BaseModule module;

        // 清空Stack
        while (modulesStack.size() > 0) {
            module = modulesStack.peek();
            module.onHide();
            container.removeView(module.view);
            module.onDestroy();
            modulesStack.pop();
        }

        // 清空缓存
        for (BaseModule ba : cachedModules.values()) {
            ba.onDestroy();
        }
        cachedModules.clear();
    }

    public boolean isCurrentShowing() {
        return !modulesStack.isEmpty() && modulesStack.peek().isShowing();
    }

    public void pauseTop() {
        if (!modulesStack.isEmpty()) {
            modulesStack.peek().onPause();
        }
    }

    public void resumeTop() {
        if (!modulesStack.isEmpty()) {
            modulesStack.peek().onResume();
        }
    }

    // Reuses a cached single-instance module if present, otherwise creates a new one
    private BaseModule obtainModule(ModuleCreator creator, Intent intent) {
        BaseModule module;
        if (creator.getLaunchMode() == BaseModule.LaunchMode.SINGLEINSTANCE) {
            module = cachedModules.get(creator.getClassName());
            if (null != module) {
                module.onNewIntent(intent);
                cachedModules.remove(creator.getClassName());
            } else {
                module = creator.createModule();
                module.onCreate(intent);
                module.view = module.onCreateView(container);
            }

        } else {
            module = creator.createModule();
            module.onCreate(intent);
            module.view = module.onCreateView(container);
        }

        // The parent check keeps a view from being added to the container twice; ViewGroup.addView
        // rejects a child that already has a parent.
        if (module.view.getParent() == null) {
            container.addView(module.view);
        }
        resumeModule(module);

        return module;
    }

    private void pauseModule(BaseModule module) {
        module.onHide();
    }

    private void resumeModule(BaseModule module) {
        module.onShow();
    }

    /**
     * This decision uses the module's own getLaunchMode, while obtainModule uses the creator's, so
     * the two must agree for a cached module to be found again.
     */
    private void stopModule(BaseModule module) {
        module.onHide();
        container.removeView(module.view);
        if (module.getLaunchMode() != BaseModule.LaunchMode.SINGLEINSTANCE) {
            module.onDestroy();
        } else {
            cachedModules.put(module.getClass().getName(), module);
        }
    }
}
