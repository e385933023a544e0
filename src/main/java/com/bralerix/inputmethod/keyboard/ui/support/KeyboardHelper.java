package com.bralerix.inputmethod.keyboard.ui.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.internal.KeyboardState;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardViewManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleManager;
import com.bralerix.inputmethod.keyboard.ui.module.ToastWindow;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.ExpandModule;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

/**
 * Static access to the keyboard window of the running LatinIME: its modules, opened and closed on
 * the ModuleManager of their window mode, the views of the input board, its sizes and the editor
 * being typed in. Everything answers null, 0 or false (and opening does nothing) while there is no
 * service or its root view is not built.
 */
public final class KeyboardHelper {
    private static final Controller CONTROLLER = new Controller();
    private static ToastWindow toastWindow;
    /** whether the touch gesture in progress started off every panel of the root */
    private static boolean swallowGesture;

    private KeyboardHelper() {
    }

    /**
     * Reloads what a setting of the keyboard menu changed.
     */
    public static final class Controller {
        private Controller() {
        }

        /** Builds the layout set of the input board again (size and options) for the editor. */
        public void reloadKeyboard() {
            KeyboardModule board = getModule(ModuleCreator.BOARD_INPUT);
            EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
            if (board != null && info != null) {
                board.startInput(info);
            }
        }

        /** Reads the emoji of the new style and redraws the keys. */
        public void reloadEmojiStyle() {
            ((EmojiService) ServiceManager.getService(ServiceCreator.SERVICE_EMOJI)).reload();
            KeyboardModule board = getModule(ModuleCreator.BOARD_INPUT);
            if (board != null) {
                board.refreshKeyboard();
            }
        }
    }

    public static Controller getController() {
        return CONTROLLER;
    }

    private static KeyboardViewManager getViewManager() {
        LatinIME ime = LatinIME.getInstance();
        return ime != null ? ime.getKeyboardViewManager() : null;
    }

    private static InputRootView getRootView() {
        KeyboardViewManager viewManager = getViewManager();
        return viewManager != null ? viewManager.getRootView() : null;
    }

    private static ModuleManager getModuleManager(ModuleCreator creator) {
        KeyboardViewManager viewManager = getViewManager();
        return viewManager != null ? viewManager.getModuleManager(creator.getWindowMode()) : null;
    }

    /**
     * The context the keyboard window was built with; the application context before that.
     */
    public static Context getContext() {
        InputRootView root = getRootView();
        return root != null ? root.getContext() : AppHelper.getContext();
    }

    // ---------------------------------------------------------------- modules

    /** The module while it is on its stack (shown or covered), else null. */
    public static <T extends BaseModule> T getModule(ModuleCreator creator) {
        ModuleManager manager = getModuleManager(creator);
        return manager != null ? manager.<T>findModule(creator) : null;
    }

    public static void openModuleDefault(ModuleCreator creator) {
        openModule(creator, null);
    }

    public static void openModule(ModuleCreator creator, Intent intent) {
        ModuleManager manager = getModuleManager(creator);
        if (manager != null) {
            manager.pushModule(creator, intent);
        }
    }

    /** Closes the module when it is the top of its stack; the one below it is shown again. */
    public static void closeModule(ModuleCreator creator) {
        ModuleManager manager = getModuleManager(creator);
        if (manager != null) {
            manager.popModule(creator);
        }
    }

    /**
     * Closes the module and forgets its kept instance, so the next opening builds it anew (after
     * the app lock setup the menu is built with the new app lock items).
     */
    public static void hideModule(ModuleCreator creator) {
        ModuleManager manager = getModuleManager(creator);
        if (manager != null) {
            manager.popModule(creator);
            manager.removeCached(creator);
        }
    }

    private static boolean isShown(ModuleCreator creator) {
        BaseModule module = getModule(creator);
        return module != null && module.isViewShown();
    }

    public static boolean isExpandShown() {
        return isShown(ModuleCreator.EXTRA_EXPAND);
    }

    /** Opens the expand panel (the one registered for the editor's app), or closes it. */
    public static void setExpandVisible(boolean visible) {
        if (visible) {
            openModuleDefault(ModuleCreator.EXTRA_EXPAND);
        } else {
            hideExpandModule();
        }
    }

    /**
     * Shows an expand panel of the given view class. A panel already open is closed first, since
     * pushing the module that is on top would not hand it the new panel.
     */
    public static void showExpandSuggestion(Class<?> panelClass) {
        Intent intent = new Intent();
        intent.putExtra(ExpandModule.EXTRA_PANEL, panelClass.getName());
        closeModule(ModuleCreator.EXTRA_EXPAND);
        openModule(ModuleCreator.EXTRA_EXPAND, intent);
    }

    public static void hideExpandModule() {
        closeModule(ModuleCreator.EXTRA_EXPAND);
    }

    public static boolean isSearchShown() {
        return isShown(ModuleCreator.EXTRA_SEARCH);
    }

    // ---------------------------------------------------------------- input board

    private static KeyboardModule getInputBoard() {
        return getModule(ModuleCreator.BOARD_INPUT);
    }

    public static KeyboardView getKeyboardView() {
        KeyboardModule board = getInputBoard();
        return board != null ? board.getKeyboardView() : null;
    }

    public static FunctionStripView getFunctionStripView() {
        KeyboardModule board = getInputBoard();
        return board != null ? board.getFunctionStripView() : null;
    }

    /** The keyboard on the keyboard view, null before one is set. */
    public static KeyboardLayout getKeyboard() {
        KeyboardView keyboardView = getKeyboardView();
        return keyboardView != null ? keyboardView.getKeyboard() : null;
    }

    public static KeyboardState getKeyboardState() {
        KeyboardModule board = getInputBoard();
        return board != null ? board.getKeyboardState() : null;
    }

    // ---------------------------------------------------------------- root view and sizes

    public static RelativeLayout getKeyboardContainer() {
        InputRootView root = getRootView();
        return root != null ? root.getKeyboardContainer() : null;
    }

    public static boolean isInputRootVisible() {
        InputRootView root = getRootView();
        return root != null && root.isShown();
    }

    /** Height of the boards (function strip and keys), as set in the settings. */
    public static int getKeyboardHeight() {
        return KeyboardPrefs.getKeyboardHeight(getContext());
    }

    /** Width of the keyboard: the one-hand width while one-hand mode is on, else the full width. */
    public static int getKeyboardWidth() {
        Context context = getContext();
        return KeyboardPrefs.getKeyboardWidth(context.getResources(), context);
    }

    /** The width the boards take, narrower in one-hand mode (callers size widths with it). */
    public static int getOneHandedHeight() {
        return getKeyboardWidth();
    }

    /** Height of the panels above the boards (extra container). */
    public static int getContainerHeight() {
        InputRootView root = getRootView();
        return root != null ? root.getExtraContainer().getHeight() : 0;
    }

    /** Height of the service's extract area while it is shown (fullscreen), else 0. */
    public static int getExtractAreaHeight() {
        LatinIME ime = LatinIME.getInstance();
        if (ime == null || !ime.isExtractViewShown() || ime.getWindow() == null) {
            return 0;
        }
        View extractArea = ime.getWindow().getWindow().getDecorView().findViewById(android.R.id.extractArea);
        return extractArea != null ? extractArea.getHeight() : 0;
    }

    /** Bounds of the popup on top of the popup stack, in root coordinates; empty without one. */
    public static Rect getPopVisibleRect() {
        Rect rect = new Rect();
        InputRootView root = getRootView();
        KeyboardViewManager viewManager = getViewManager();
        ModuleManager popups = viewManager != null ? viewManager.getModuleManager(BaseModule.WindowMode.POPUP) : null;
        if (root != null && popups != null && !popups.modulesStack.isEmpty()) {
            View view = popups.modulesStack.peek().view;
            if (view != null && view.isShown()) {
                rect.set(0, 0, view.getWidth(), view.getHeight());
                root.offsetDescendantRectToMyCoords(view, rect);
            }
        }
        return rect;
    }

    /**
     * True for the events of a gesture that starts inside the root but on none of its panels (the
     * boards, the panels above them or the top popup), e.g. above the keyboard while the key
     * preview makes the whole root touchable: the root takes them and no child gets them. A
     * gesture that starts on a panel is left to the children to its end, wherever it moves.
     */
    public static boolean isTouchInside(MotionEvent ev, View root) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            InputRootView inputRoot = getRootView();
            swallowGesture = inputRoot != null && inputRoot == root
                    && !isOn(inputRoot.getKeyboardContainer(), x, y)
                    && !isOn(inputRoot.getExtraContainer(), x, y)
                    && !getPopVisibleRect().contains(x, y);
        }
        boolean swallow = swallowGesture;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swallowGesture = false;
        }
        return swallow;
    }

    private static boolean isOn(ViewGroup container, int x, int y) {
        return container != null && container.getVisibility() == View.VISIBLE
                && x >= container.getLeft() && x < container.getRight()
                && y >= container.getTop() && y < container.getBottom();
    }

    // ---------------------------------------------------------------- editor and language

    private static int getInputClass() {
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        return info != null ? info.inputType & InputType.TYPE_MASK_CLASS : InputType.TYPE_NULL;
    }

    public static boolean isInputNumeric() {
        return getInputClass() == InputType.TYPE_CLASS_NUMBER;
    }

    public static boolean isInputPhone() {
        return getInputClass() == InputType.TYPE_CLASS_PHONE;
    }

    /** Whether the editor takes an e-mail address. */
    public static boolean isInputEmail() {
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        return info != null && InputTypeUtils.isEmailType(info.inputType);
    }

    /** Whether the current language's code ("en" of "en_US") is the given one. */
    public static boolean isLanguage(String code) {
        return code != null && code.equals(SubtypeSwitcher.getInstance().getCurrentSubtype().getCode());
    }

    /** The locale of the current language, such as "en_US". */
    public static String getCurrentLocaleString() {
        return SubtypeSwitcher.getInstance().getCurrentSubtype().getLocale();
    }

    // ---------------------------------------------------------------- messages

    /**
     * A message in the keyboard's own toast window, over the app; a system toast where the system
     * refuses that window.
     */
    public static void showMessage(String text, int duration) {
        try {
            if (toastWindow == null) {
                toastWindow = new ToastWindow();
            }
            toastWindow.show(text, duration);
        } catch (WindowManager.BadTokenException e) {
            showToast(text, duration);
        }
    }

    public static void showMessageResource(int resId, int duration) {
        showMessage(getContext().getString(resId), duration);
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(getContext(), text, duration).show();
    }
}
