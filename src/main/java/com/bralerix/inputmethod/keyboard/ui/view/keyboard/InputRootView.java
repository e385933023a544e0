/*
 * Root layout of the input view, built from XML. onFinishInflate finds the extra, keyboard and
 * popup containers, sizes the keyboard container to KeyboardHelper's height and binds a
 * KeyboardController to it through an EntryHolder. pause, resume and detach use that controller
 * and holder, so they need inflation to have finished. Each draw paints the current theme's extra
 * keys over the keyboard area and records a frame. Touches that KeyboardHelper.isTouchInside
 * accepts are consumed before any child sees them.
 */
package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.module.keyboard.KeyboardController;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.R;

import java.util.Set;

public final class InputRootView extends RelativeLayout {
    private EntryHolder keyboardHolder;
    private KeyboardController inputController;

    private RelativeLayout extraContainer;
    private RelativeLayout keyboardContainer;
    private RelativeLayout popContainer;

    public InputRootView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void pause() {
        inputController.onPause();
    }

    public void resume() {
        inputController.onResume();
    }

    public void refreshKeyboard() {
        KeyboardView keyboardView = KeyboardHelper.getKeyboardView();
        if (keyboardView != null) {
            keyboardView.dismissPreview();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Set<Key> extraKeys = null;
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null) {
            extraKeys = theme.getExtraKeys();
        }
        if (extraKeys != null) {
            KeyboardView keyboardView = KeyboardHelper.getKeyboardView();
            if (keyboardView != null) {
                // Moves the origin to the top of the keyboard view, which sits at the bottom of
                // this layout; the second translate undoes it. Example: a root height of 900 and a
                // keyboard height of 700 give a shift of 200, then -200.
                canvas.translate(0, getHeight() - keyboardView.getHeight());
                for (Key key : extraKeys) {
                    if (key != null) {
                        keyboardView.drawKeyWithTheme(key, canvas);
                    }
                }
                canvas.translate(0, keyboardView.getHeight() - getHeight());
            }
        }
        PerformanceAnalyzer.getInstance().recordFrame();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (KeyboardHelper.isTouchInside(ev, this)) {
            // When the check holds, the event is consumed here and never reaches the children.
            return true;
        }
        // If dispatching to the children throws, the exception is logged and the event still
        // counts as handled.
        boolean result = true;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    public RelativeLayout getExtraContainer() {
        return extraContainer;
    }

    public RelativeLayout getKeyboardContainer() {
        return keyboardContainer;
    }

    public RelativeLayout getPopContainer() {
        return popContainer;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        keyboardHolder.release();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        extraContainer = (RelativeLayout) findViewById(R.id.extra_container);
        keyboardContainer = (RelativeLayout) findViewById(R.id.keyboard_container);
        popContainer = (RelativeLayout) findViewById(R.id.pop_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
        // The height is set before the first layout and comes from KeyboardHelper, not from the
        // XML.
        params.height = KeyboardHelper.getKeyboardHeight();
        keyboardContainer.setLayoutParams(params);

        keyboardHolder = new EntryHolder(keyboardContainer);
        inputController = new KeyboardController();
        // Binding here is what makes keyboardHolder and inputController non-null for pause, resume
        // and onDetachedFromWindow.
        keyboardHolder.bind(inputController).setData(null);
    }
}
