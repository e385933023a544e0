package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.views.FunBaseView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.qisiemoji.inputmethod.R;

/**
 * A board of tabs over the keyboard (emoji, GIF, sticker, ...): one tab view is shown in the
 * container at a time, its tab button selected. Colours come from the current theme; keys the
 * board types go to the keyboard's action listener.
 */
public abstract class BaseContainerLayout extends RelativeLayout
        implements View.OnClickListener, View.OnTouchListener {

    protected FunBaseView currentView;
    protected ImageButton currentButton;
    protected int tabLabelColor;
    protected int iconColor;
    protected int pressedColor;
    private ActionListener actionListener = ActionListener.EMPTY_LISTENER;

    public BaseContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ThemeManager theme = ThemeManager.getInstance();
        tabLabelColor = theme.getColor("emojiFunctionalColor", Color.WHITE);
        iconColor = theme.getColor("emojiBottomIconNormalColor", Color.WHITE);
        pressedColor = theme.getColor("emojiBottomBtnPressedBgColor", Color.TRANSPARENT);
    }

    /** finds the tab buttons and sets them up; runs after inflation */
    public abstract void initViews();

    /** the frame the tab views are shown in */
    public abstract void setContainer(FrameLayout container);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setContainer((FrameLayout) findViewById(R.id.fun_container));
        initViews();
    }

    /** The board is shown: the tab chosen before shows its content. */
    public void onShow() {
        if (currentView != null) {
            showTab(currentView, currentButton);
        }
    }

    /** The board is hidden: the current tab stops. */
    public void onHide() {
        if (currentView != null) {
            currentView.setVisibility(GONE);
            currentView.deactivate();
        }
    }

    /** Shows a tab in place of the current one. */
    public void switchTab(FunBaseView view, ImageButton button) {
        if (currentView != null && currentView != view) {
            currentView.setVisibility(GONE);
            currentView.deactivate();
        }
        if (currentButton != null && currentButton != button) {
            currentButton.setSelected(false);
        }
        currentView = view;
        currentButton = button;
        showTab(view, button);
    }

    private void showTab(FunBaseView view, ImageButton button) {
        view.setVisibility(VISIBLE);
        view.showContent();
        if (button != null) {
            button.setSelected(true);
        }
    }

    /** Types a code of the board (e.g. -3 back to the keyboard) as one key press. */
    public void handleCode(int code) {
        actionListener.onCodeInput(code, null, 0, true);
        actionListener.onCodeFlag(code, false);
    }

    /** The dark icon on light themes (dark icon colour), the light one on dark themes. */
    public void applyIcon(Context context, ImageButton button, int darkRes, int lightRes) {
        final boolean darkIcons = Color.red(iconColor) * 299 + Color.green(iconColor) * 587
                + Color.blue(iconColor) * 114 < 128000;
        button.setImageResource(darkIcons ? darkRes : lightRes);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    public void setKeyboardActionListener(ActionListener listener) {
        actionListener = listener != null ? listener : ActionListener.EMPTY_LISTENER;
    }

    /** Gives a tab view the action listener of the board. */
    public void bindActionListener(FunBaseView view, ActionListener listener) {
        if (view != null) {
            view.setKeyboardActionListener(listener);
        }
    }
}
