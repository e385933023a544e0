/*
 * Checks keyboard theming through the ThemeManager singleton: the default theme by name and by the
 * pixels of a drawn KeyboardView, an inner theme picked and saved through ThemeUtils, and a custom
 * theme added and then removed. Because every test shares the singleton, each test that changes
 * the current theme restores it in a finally block, so later tests still start from Wind. Native
 * graphics mode is what gives the drawn bitmap real colours to compare.
 */
package com.bralerix.keyboardtheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.keyboardtheme.inner.InnerThemes;
import com.bralerix.model.CustomTheme2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard themes as the app start loads them and the theme screens pick them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeManagerTest {

    @Test
    public void keyboardIsDrawnInTheDefaultTheme() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Wind", ThemeManager.getInstance().getCurrentThemeName());

        // The order matters: the IME is created, started on an EditText's connection, given its
        // input view and then started on that view. Idling the main looper afterwards runs the
        // posted work that builds the keyboard KeyboardHelper hands back.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        EditText field = new EditText(app);
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardView view = KeyboardHelper.getKeyboardView();
        // The width is fixed at 1080 pixels and the height left unspecified, so the view picks its
        // own height before it is laid out and drawn into an ARGB bitmap of that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The sample point sits an eighth of the key's width and height in from its top-left
        // corner, inside the key but clear of its edge; for a 96-pixel key that is 12 pixels in,
        // plus the view's padding.
        Key q = KeyboardHelper.getKeyboard().getKeys().iterator().next();
        int keyX = q.getDrawX() + view.getPaddingLeft() + q.getWidth() / 8;
        int keyY = q.getY() + view.getPaddingTop() + q.getHeight() / 8;
        // Wind: its key background on its keyboard background, under white labels
        assertEquals(0xFF455A64, bitmap.getPixel(keyX, keyY));
        // One pixel below the key's bottom edge lies outside the key, so this pixel must show the
        // keyboard background.
        assertEquals(0xFF4FC3F7, bitmap.getPixel(keyX, q.getY() + view.getPaddingTop() + q.getHeight() + 1));
        assertEquals(0xFFFFFFFF, ThemeManager.getInstance().getColorStateList("keyTextColor").getDefaultColor());
    }

    @Test
    public void pickedThemeServesItsColoursAndIsKeptForTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeManager themes = ThemeManager.getInstance();
        try {
            // The inner theme is looked up by the style resource its name maps to.
            themes.setCurrentTheme(themes.getThemeById(InnerThemes.getStyleResByName("Dolomite")), false);
            assertEquals(0xFF3E2723, themes.getColorStateList("keyTextColor").getDefaultColor());
            // Reading the saved inner theme back from the app's storage shows that the pick is
            // kept for the next start.
            assertEquals("Dolomite", ThemeUtils.loadSavedInnerTheme(app).getName());
        } finally {
            themes.resetToDefaultTheme();
        }
        // After resetToDefaultTheme, the saved theme is Wind again.
        assertEquals("Wind", ThemeUtils.loadSavedInnerTheme(app).getName());
    }

    @Test
    public void customThemeColoursTheKeysUntilItIsRemoved() {
        ThemeManager themes = ThemeManager.getInstance();
        CustomTheme2 made = new CustomTheme2();
        made.textColor = 0xFF123456;
        made.hintLabelColor = 0xFF654321;
        // addCustomTheme wraps the model's colours in a CustomKeyboardTheme that can then be made
        // current like any other theme.
        CustomKeyboardTheme custom = themes.addCustomTheme(made);
        try {
            themes.setCurrentTheme(custom, false);
            assertEquals(3, themes.getCurrentThemeType());
            assertEquals(0xFF123456, themes.getColorStateList("keyTextColor").getDefaultColor());
        } finally {
            // Removing the custom theme while it is current brings the theme back to Wind, as the
            // last assertion checks.
            themes.removeCustomTheme(custom);
        }
        assertEquals("Wind", themes.getCurrentThemeName());
    }
}
