/*
 * Binds the keyboard to a plain text field through LatinIMETest's field and bind helpers. It then
 * taps each key whose code is 'a' by sending a down and an up touch event at the key's centre. The
 * test checks that the letter reached the field and reads the settings service for the vibration
 * switch and duration. That duration must equal the one the shadow Vibrator last recorded.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on a key of the keyboard gives the feedback the settings ask for. */
@RunWith(RobolectricTestRunner.class)
public class AudioHapticManagerTest {

    @Test
    public void tappingAKeyVibrates() {
        Context app = RuntimeEnvironment.getApplication();
        EditText field = LatinIMETest.field(InputType.TYPE_CLASS_TEXT);
        LatinIMETest.bind(field);

        KeyboardView view = KeyboardHelper.getKeyboardView();
        for (Key key : KeyboardHelper.getKeyboard().getKeys()) {
            if (key.getCode() == 'a') {
                // Key coordinates are relative to the keyboard's content, so the view's padding is
                // added. For example, a key at x=0 with width 100 under 10 px of left padding is
                // hit at x=60.
                float x = view.getPaddingLeft() + key.getX() + key.getWidth() / 2f;
                float y = view.getPaddingTop() + key.getY() + key.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up is stamped 50 ms after the down at the same point, so the pair reads as
                // one tap on that key.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        assertTrue(field.getText().toString().endsWith("a"));
        // vibration is on by default, for the device's key press duration
        KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        assertTrue(prefs.isVibrateOn() && prefs.getVibrationDuration() > 0);
        assertEquals(prefs.getVibrationDuration(),
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
