/*
 * Maps each module the keyboard can show to its class, launch mode and window mode, grouped as
 * boards, extra windows and popups. ModuleManager reads the launch mode to decide whether to reuse
 * a cached instance or build a new one. It uses getClassName as the key for matching the stack top
 * and for its cache, and calls createModule to build instances by reflection.
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.FunContainerModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.MenuModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.StickerModule;

public enum ModuleCreator {
    //--------------------board
    BOARD_INPUT(KeyboardModule.class, BaseModule.LaunchMode.SINGLEINSTANCE, BaseModule.WindowMode.BOARD),
    BOARD_EMOJI(FunContainerModule.class, BaseModule.LaunchMode.SINGLEINSTANCE, BaseModule.WindowMode.BOARD),
    BOARD_MENU(MenuModule.class, BaseModule.LaunchMode.SINGLEINSTANCE, BaseModule.WindowMode.BOARD),
    BOARD_STICKER(StickerModule.class, BaseModule.LaunchMode.SINGLEINSTANCE, BaseModule.WindowMode.BOARD),
    //--------------------extra
    EXTRA_EXPAND(com.bralerix.inputmethod.keyboard.ui.module.extra.ExpandModule.class, BaseModule.LaunchMode.SINGLEINSTANCE, BaseModule.WindowMode.EXTRA),
    EXTRA_SEARCH(com.bralerix.inputmethod.keyboard.ui.module.extra.SearchModule.class, BaseModule.LaunchMode.SINGLEINSTANCE, BaseModule.WindowMode.EXTRA),
    //--------------------popup
    POPUP_POP_BRIEF(com.bralerix.inputmethod.keyboard.ui.module.extra.PopBriefModule.class, BaseModule.LaunchMode.SINGLEINSTANCE, BaseModule.WindowMode.POPUP),
    /**
     * The only STANDARD entry, so every push builds a new instance, and popping it destroys the
     * instance instead of caching it.
     */
    POPUP_NEWS(com.bralerix.inputmethod.keyboard.ui.module.popup.NewsModule.class, BaseModule.LaunchMode.STANDARD, BaseModule.WindowMode.POPUP),
    ;


    private BaseModule.LaunchMode mLaunchMode;
    /**
     * Raw Class; createModule needs it to have an accessible no-argument constructor.
     */
    private Class mCreator;
    private BaseModule.WindowMode mWindowMode;

    ModuleCreator(Class c, BaseModule.LaunchMode launchMode, BaseModule.WindowMode windowMode) {
        this.mCreator = c;
        this.mLaunchMode = launchMode;
        this.mWindowMode = windowMode;
    }

    /**
     * Instantiates mCreator by reflection and casts the result to whatever type the caller
     * expects. Any exception, such as a missing no-argument constructor, leaves the result null.
     */
    public <T extends BaseModule> T createModule() {
        T module = null;

        try {
            module = (T) mCreator.newInstance();
        } catch (Exception ignored) {
        }
        return module;
    }

    /**
     * Fully qualified class name, which ModuleManager compares with module.getClass().getName().
     */
    public String getClassName() {
        return mCreator.getName();
    }

    public BaseModule.LaunchMode getLaunchMode() {
        return mLaunchMode;
    }

    public BaseModule.WindowMode getWindowMode() {
        return mWindowMode;
    }
}
