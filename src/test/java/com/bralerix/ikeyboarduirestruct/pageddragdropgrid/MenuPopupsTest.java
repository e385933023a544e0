/*
 * Robolectric tests drive the keyboard menu the way a user does. openMenu builds a KeyboardScreen,
 * clicks the first child of the top bar's left entry and can then tap a menu item by its text.
 * Text lookups go through find, which only accepts shown views, so tap lays out the root
 * repeatedly, scrolls every RecyclerView while the text is missing, and climbs to the first parent
 * with a click listener. list takes the last shown RecyclerView of a depth-first walk as the
 * panel's list. Tests then check KeyboardPrefs, ThemeManager, KeyboardHelper modules, toasts and
 * started activities, and one resets the one-hand preference it changed.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.application.IMEApplicationLike;
import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.ThemeRecommendManager;
import com.bralerix.ui.Screens;
import com.bralerix.util.PrefUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.Collections;

/**
 * The keyboard menu's panels, opened as the user does: the menu entry of the keyboard's top
 * bar, then the menu item.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPopupsTest {

    @BeforeClass
    public static void serve() throws Exception {
        Screens.serve();
    }

    @AfterClass
    public static void close() {
        Screens.close();
    }

    /**
     * Measures at exactly 1080 pixels wide and at most 1600 high, so the root keeps its own
     * measured height. It then lets KeyboardScreen.idle run pending work.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        KeyboardScreen.idle();
    }

    private static void scroll(View view) {
        if (view instanceof RecyclerView) {
            // Each RecyclerView found is scrolled 400 pixels down, and the recursion visits the
            // children of every ViewGroup, so nested lists move too.
            view.scrollBy(0, 400);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Taps the shown view with the text (its clickable parent). */
    private static void tap(View root, String text) {
        // The root is laid out, idled and laid out again, because idle work can add views that
        // need a second layout before find sees them as shown.
        layout(root);
        KeyboardScreen.idle();
        layout(root);
        // Up to three scroll-and-layout rounds bring a row below the fold into view. If the text
        // is still missing after that, find returns null and the walk below fails the test.
        for (int i = 0; i < 3 && find(root, text) == null; i++) {
            scroll(root);
            layout(root);
        }
        View view = find(root, text);
        // The matched view is often a label inside a clickable row, so the walk climbs the parents
        // until one has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        KeyboardScreen.idle();
        layout(root);
    }

    private static View find(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches by substring, ignoring case, so the loop keeps only a shown
        // view whose text equals the argument exactly.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.contentEquals(((android.widget.TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    private static KeyboardScreen openMenu(String item) {
        Screens.setUpKeyboard(true);
        // A theme or style change of a test before asks the IME to rebuild its view on the next
        // start; the new keyboard of the test is that rebuild.
        ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).setStarted(false);
        // The screen is built and laid out before the click so that the entry container has its
        // child.
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        layout(screen.root);
        ((ViewGroup) screen.find(R.id.entry_left_container)).getChildAt(0).performClick();
        KeyboardScreen.idle();
        // A null item leaves the menu open on its main page, which menuShowsTheAdOfItsPlace relies
        // on.
        if (item != null) {
            tap(screen.root, item);
        }
        return screen;
    }

    /** The panel's list: the last list laid out in the menu. */
    private static RecyclerView list(View view, RecyclerView last) {
        // The walk goes depth-first in child order, so each later shown list replaces an earlier
        // one. The result is null when no list is shown.
        if (view instanceof RecyclerView && view.isShown()) {
            last = (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last = list(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }

    private static void endAnimations() {
        // Two seconds of main-looper time let the menu's closing animations and delayed posts
        // finish before state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void layoutPanelTurnsOneHandModeOn() {
        KeyboardScreen screen = openMenu("Layout");
        tap(screen.root, screen.root.getContext().getString(R.string.layout_one_hand));
        // Choosing one-hand sets the preference and removes the menu module. The preference is
        // turned off again so later tests start in normal mode.
        assertTrue(KeyboardPrefs.isOneHandEnabled());
        assertNull(KeyboardHelper.getModule(ModuleCreator.BOARD_MENU));
        KeyboardPrefs.setOneHandEnabled(false);
    }

    @Test
    public void oneHandModeIsTurnedOffFromTheMenuAgain() {
        KeyboardScreen screen = openMenu("Layout");
        tap(screen.root, screen.root.getContext().getString(R.string.layout_one_hand));
        ((ViewGroup) screen.find(R.id.entry_left_container)).getChildAt(0).performClick();
        // Once the menu has closed, the entry is clicked again to reopen it, and the normal-layout
        // item must then turn one-hand mode off.
        KeyboardScreen.idle();
        tap(screen.root, "Layout");
        tap(screen.root, screen.root.getContext().getString(R.string.layout_normal));
        assertFalse(KeyboardPrefs.isOneHandEnabled());
    }

    @Test
    public void heldSelectorArrowMovesTheCursorUntilReleased() {
        KeyboardScreen screen = openMenu(RuntimeEnvironment.getApplication().getString(R.string.edit_tool_bar_selector));
        // the field's window has the focus, as when the user types in it; the field counts the moves
        ((ShadowViewRootImpl) Shadow.extract(screen.field.getRootView().getParent())).callWindowFocusChanged(true);
        // A one-element array lets the lambda count. Only DPAD_LEFT key-downs are counted, and the
        // listener consumes every key.
        final int[] moves = {0};
        screen.field.setOnKeyListener((v, keyCode, event) -> {
            moves[0] += keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0;
            return true;
        });
        View left = find(screen.root, "\u2190");
        long time = SystemClock.uptimeMillis();
        // A held touch: a down event, 900 ms of looper time, then an up event at the same point.
        // The arrow must repeat at least three moves while it is held.
        left.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        left.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, 1, 1, 0));
        KeyboardScreen.idle();
        int held = moves[0];
        assertTrue(String.valueOf(held), held >= 3);
        // After the release, two more seconds of looper time must add no moves, which shows the
        // repeat stopped with the up event.
        endAnimations();
        assertEquals(held, moves[0]);
    }

    @Test
    public void themePanelAppliesATheme() {
        KeyboardScreen screen = openMenu("Theme");
        KeyboardTheme before = ThemeManager.getInstance().getCurrentTheme();
        RecyclerView themes = list(screen.root, null);
        // after the ad row and the custom theme card, the keyboard's themes
        int position = ThemeManager.getInstance().isCurrentTheme(ThemeManager.getInstance().getSecondaryThemes().get(0)) ? 3 : 2;
        themes.findViewHolderForAdapterPosition(position).itemView.performClick();
        endAnimations();
        assertNotEquals(before, ThemeManager.getInstance().getCurrentTheme());
        assertEquals(ThemeManager.getInstance().getSecondaryThemes().get(position - 2).getName(),
                ThemeManager.getInstance().getCurrentTheme().getName());
        // the keyboard is redrawn in it, its background included
        assertEquals(ThemeManager.getInstance().getDrawable2("keyboardBackground").getConstantState(),
                KeyboardHelper.getKeyboardView().getBackground().getConstantState());
        // Applying the theme also removes the menu module.
        assertNull(KeyboardHelper.getModule(ModuleCreator.BOARD_MENU));
    }

    @Test
    public void stylePanelChangesTheEmojiStyle() {
        KeyboardScreen screen = openMenu("Style");
        KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // Position 1 is Default and position 2 is System. A start on System therefore clicks
        // Default, and any other start clicks System, so the style changes in either case.
        String before = prefs.getEmojiStyle();
        // after the "more emoji" card: "Default", "System", then the emoji fonts
        list(screen.root, null).findViewHolderForAdapterPosition("System".equals(before) ? 1 : 2).itemView.performClick();
        endAnimations();
        assertNotEquals(before, prefs.getEmojiStyle());
        // The latest toast's text doubles as the failure message, so a mismatch shows what was
        // actually shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                screen.root.getContext().getString(R.string.fmt_tip_style_changed)));
        assertNull(KeyboardHelper.getModule(ModuleCreator.BOARD_MENU));
    }

    @Test
    public void themePanelListsTheServersRecommendedThemes() throws Exception {
        // the first opening asks the server; the answer is kept for the next one
        openMenu("Theme");
        // The first opening only sends the request. Waiting until the recommendations are
        // non-empty and then opening a fresh menu makes the panel get built from the kept answer.
        Screens.idleUntil(() -> !ThemeRecommendManager.getInstance().getRecommendations().second.isEmpty());
        RecyclerView themes = list(openMenu("Theme").root, null);
        // the recommendation comes last but the "more" card
        int position = themes.getAdapter().getItemCount() - 2;
        themes.scrollToPosition(position);
        layout(themes.getRootView());
        themes.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click must start an activity whose data string ends with the recommended theme's id.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .endsWith("id=com.example.theme.dune"));
    }

    @Test
    public void switchItemOffersThePartnersKeyboardWhoseBroadcastThenOpensAccountMode() {
        Application app = RuntimeEnvironment.getApplication();
        openMenu(app.getString(R.string.english_ime_name));
        // The switch item shows a popup window. Its change button, followed by the partner's open
        // broadcast, must leave AccountManager2 logged in.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.change).performClick();
        app.sendBroadcast(new Intent("com.kikatech.keyboard.action.MAUI_OPEN").putExtra("package_name", "com.example.partner"));
        KeyboardScreen.idle();
        assertTrue(AccountManager2.getInstance().isLoggedIn());
    }

    /** On a fresh start, before the home screen was opened, the menu's ad item shows its ad. */
    @Test
    public void menuShowsTheAdOfItsPlace() {
        Application app = RuntimeEnvironment.getApplication();
        // an hour between shows, so the menus of the other tests of this run get no ad item
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ad_item_control_config",
                "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"menu\",\"s\":1,\"h\":1}]}"));
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        IMEApplicationLike.getInstance().initFirebaseConfig();
        // The menu stays on its main page. Up to three scroll-and-layout rounds bring the ad row
        // into view if it is below the fold.
        KeyboardScreen screen = openMenu(null);
        for (int i = 0; i < 3 && find(screen.root, "Placeholder ad") == null; i++) {
            scroll(screen.root);
            layout(screen.root);
        }
        assertNotNull(find(screen.root, "Placeholder ad"));
    }
}
