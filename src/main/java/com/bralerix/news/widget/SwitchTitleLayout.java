package com.bralerix.news.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qisiemoji.inputmethod.R;

/**
 * The title bar of a news detail page. It switches between the item's own content (the "self"
 * box, R.id.layout_self, selected while the own content loads and shows) and the publisher's page
 * (the title with the publisher's domain under it). A spinner shows while the own content loads.
 */
public class SwitchTitleLayout extends FrameLayout {

    /** Implemented by the screens that own a title bar. */
    public interface OnTitleSelectListener {
    }

    private final LinearLayout selfLayout;
    private final TextView selfText;
    private final LinearLayout sourceLayout;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ProgressBar progressBar;
    private OnTitleSelectListener listener;
    private int selectTextColor = Color.WHITE;
    private int titleTextColor = Color.BLACK;

    public SwitchTitleLayout(Context context) {
        this(context, null);
    }

    public SwitchTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        selfLayout = new LinearLayout(context);
        selfLayout.setId(R.id.layout_self);
        selfLayout.setGravity(Gravity.CENTER);
        selfText = new TextView(context);
        selfText.setSingleLine();
        selfText.setEllipsize(TextUtils.TruncateAt.END);
        selfLayout.addView(selfText);
        addView(selfLayout, new LayoutParams(-2, -2, Gravity.CENTER));

        sourceLayout = new LinearLayout(context);
        sourceLayout.setOrientation(LinearLayout.VERTICAL);
        sourceLayout.setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText = new TextView(context);
        subtitleText.setSingleLine();
        subtitleText.setTextSize(12);
        sourceLayout.addView(titleText);
        sourceLayout.addView(subtitleText);
        addView(sourceLayout, new LayoutParams(-1, -2, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(-2, -2, Gravity.CENTER_VERTICAL | Gravity.END));

        sourceLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        applyColors();
    }

    public void setOnTitleSelectListener(OnTitleSelectListener listener) {
        this.listener = listener;
    }

    /** In the app the bar is dark text on light; in the keyboard light text on dark. */
    public void setIsInApp(boolean inApp) {
        titleTextColor = inApp ? Color.BLACK : Color.WHITE;
        applyColors();
    }

    public void setSelectTextColor(int color) {
        selectTextColor = color;
        applyColors();
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
        applyColors();
    }

    private void applyColors() {
        selfText.setTextColor(selfLayout.isSelected() ? selectTextColor : titleTextColor);
        titleText.setTextColor(titleTextColor);
        subtitleText.setTextColor(titleTextColor);
    }

    /** The own content is chosen: the self box shows, selected. */
    public void selectSelf() {
        selfLayout.setSelected(true);
        selfLayout.setVisibility(View.VISIBLE);
        sourceLayout.setVisibility(View.GONE);
        applyColors();
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /** The own content has come: the spinner goes and the self box stays. */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        selfLayout.setVisibility(View.VISIBLE);
    }

    /** The publisher's page is shown: its title with the subtitle (the domain) under it. */
    public void showTitle(String title, String subtitle) {
        progressBar.setVisibility(View.GONE);
        selfLayout.setSelected(false);
        selfLayout.setVisibility(View.GONE);
        selfText.setText(title);
        titleText.setText(title);
        subtitleText.setText(subtitle);
        subtitleText.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        sourceLayout.setVisibility(View.VISIBLE);
        applyColors();
    }

    /** The page is on screen, so nothing is loading any more. */
    public void onShown() {
        progressBar.setVisibility(View.GONE);
    }
}
