/*
 * Provides the base for the keyboard's function-container panels and holds the state subclasses
 * share: the selected page, the sizes and an active flag. onFinishInflate calls initViews so that
 * subclasses look up their children once. showContent computes the panel height and marks the
 * panel active, and reset marks it inactive. setup, deactivate and release translate container
 * events into onCreate, reset and onReset, which do nothing unless a subclass overrides them.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ActionListener;
import com.bralerix.inputmethod.keyboard.LifecycleView;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.qisiemoji.inputmethod.R;

public abstract class FunBaseView extends RelativeLayout implements LifecycleView {
    /**
     * Starts at 1; reset turns a value of -1 back into 1.
     */
    protected int selectedPage = 1;
    protected int keyboardWidth;
    protected boolean active = false;
    protected Context hostContext;
    protected int viewHeight = 0;

    public FunBaseView(Context context, AttributeSet attrs) {
        // The two-argument form uses emojiPalettesViewStyle as its default style attribute.
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public FunBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveState(Bundle savedInstanceState) {

    }

    @Override
    public void attachAdapter() {

    }

    protected void initViews() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void showContent() {
        // The height is the keyboard height minus the suggestion strip and the bottom bar; for
        // example, 800 − 100 − 60 gives 640 px. Subclasses that override showContent must call
        // super to get this.
        viewHeight = (int) (KeyboardHelper.getKeyboardHeight() - getResources().getDimension(R.dimen.suggestions_strip_height) - getResources().getDimension(R.dimen.keyboard_fun_container_bottom_height));
        keyboardWidth = KeyboardHelper.getOneHandedHeight();
        active = true;
    }

    @Override
    public void reset() {
        if (selectedPage == -1) {
            selectedPage = 1;
        }
        active = false;
    }

    public void onReset() {

    }

    /**
     * Called once after the function container inflated the panel.
     */
    public void setup() {
        onCreate(null);
    }

    /**
     * The panel left the screen (another tab was chosen).
     */
    public void deactivate() {
        reset();
    }

    /**
     * The function container is hidden: the panel lets go of what it holds.
     */
    public void release() {
        onReset();
    }

    @Override
    public void setKeyboardActionListener(ActionListener actionListener) {

    }

    public abstract void setTabLabelColor(int labelColor);

    public void setHeight(int height) {
        // The next showContent overwrites this value.
        this.viewHeight = height;
    }
}
