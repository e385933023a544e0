/*
 * Shows an empty or failed-content state as a vertical stack of image, message and retry button,
 * all built in code. Each show method decides which children are visible and tints the image and
 * text with textColor, so setColor must be called before a show call to take effect. A tap on the
 * retry button goes through onClick, which limits retries per day and spaces them at least one
 * second apart before calling the listener passed to showErrorWithRetry or showCustomError.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.DensityUtils;
import com.qisiemoji.inputmethod.R;

public class ErrorView extends LinearLayout implements View.OnClickListener {
    private ImageView errorImage;
    private TextView errorText;
    private Button retryButton;
    private OnRetryListener retryListener;
    /**
     * Used to tint the image, the text and the button; white until setColor changes it.
     */
    protected int textColor = Color.WHITE;
    /**
     * The start of the current 24-hour retry window; 0 means no click has happened yet.
     */
    protected long firstClickTime = 0;
    /**
     * Compared against each click to enforce the one-second gap between retries.
     */
    protected long lastRetryTime = 0;
    protected int retryCount = 0;

    public interface OnRetryListener {
        void onRetry(ErrorView view);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // These hooks are called from the constructor, so an override such as SmallErrorView's
        // runs before any of the subclass's own fields are initialized.
        errorImage = getErrorImage();
        errorText = getErrorTextView();
        retryButton = getErrorButton();
        addView(errorImage);
        addView(errorText);
        addView(retryButton);
    }

    private void setErrorButton(OnRetryListener listener) {
        retryListener = listener;
        // A null listener hides the button. Otherwise the button gets textColor for both its text
        // and its background, and the background alpha of 25 out of 255 makes it about 10% opaque.
        if (retryListener == null) {
            retryButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(this);
            retryButton.setTextColor(textColor);
            retryButton.setBackgroundColor(textColor);
            retryButton.getBackground().setAlpha(25);
        }
    }

    public void showEmptyContent() {
        // No listener is passed, so the retry button is hidden.
        showErrorWithRetry(R.drawable.ic_keyboard_empty_content, R.string.error_empty_content, null);
    }

    /**
     * Hides the image and the button; it does not itself make the text or this view visible.
     */
    public void showText(int idText) {
        errorImage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        errorText.setText(idText);
        errorText.setTextColor(textColor);
    }

    public void showCustomError(int idImage, int idText, int idButtonText, OnRetryListener listener) {
        // A non-positive id hides that part. A positive id fills the part but does not itself
        // change the part's visibility, and this view's own visibility is left as it is.
        if (idImage <= 0) {
            errorImage.setVisibility(View.GONE);
        } else {
            Drawable image = BitmapUtils.getTintedDrawable(getContext(), idImage, textColor);
            errorImage.setImageDrawable(image);
        }

        if (idText <= 0) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setText(idText);
            errorText.setTextColor(textColor);
        }

        if (idButtonText <= 0) {
            retryButton.setVisibility(View.GONE);
        } else {
            setErrorButton(listener);
            // The button shows only when both a text id and a listener are given.
            retryButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            retryButton.setText(idButtonText);
        }
    }

    /**
     * Makes the image, the text and the whole view visible; the button's visibility follows the
     * listener.
     */
    public void showErrorWithRetry(int idImage, int idText, OnRetryListener listener) {
        Drawable image = BitmapUtils.getTintedDrawable(getContext(), idImage, textColor);
        errorImage.setImageDrawable(image);
        errorImage.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(idText);
        errorText.setTextColor(textColor);
        setErrorButton(listener);
        setVisibility(VISIBLE);
    }

    public void setRetryButtonStyle(Drawable drawable, int color) {
        // A later setErrorButton call with a listener overwrites this style with a textColor
        // background.
        retryButton.setBackground(drawable);
        retryButton.setTextColor(color);
    }

    public void showNetworkError(OnRetryListener listener) {
        showErrorWithRetry(R.drawable.ic_keyboard_error_image, R.string.error_internet, listener);
    }

    protected void resetRetryCount() {
        // Starts a fresh window at the current time with no retries used.
        retryCount = 0;
        firstClickTime = SystemClock.elapsedRealtime();
    }

    protected Button getErrorButton() {
        AppCompatButton button = new AppCompatButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_white));
        button.setSupportAllCaps(true);
        // The padding is 16dp on the sides and 8dp vertically, and the retry label is bold across
        // its whole length.
        int padding = DensityUtils.dpToPx(getContext(), 16);
        int paddingV = DensityUtils.dpToPx(getContext(), 8);
        button.setPadding(padding, paddingV, padding, paddingV);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getContext().getString(R.string.try_again));
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        ssb.setSpan(bss, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        button.setText(ssb);
        return button;
    }

    protected ImageView getErrorImage() {
        AppCompatImageView imageView = new AppCompatImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    protected TextView getErrorTextView() {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int textMargin = DensityUtils.dpToPx(getContext(), 16);
        // The message has 16dp margins above and below.
        params.setMargins(0, textMargin, 0, textMargin);
        textView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_primary));
        return textView;
    }

    @Override
    public void onClick(View view) {
        // For example, suppose a retry succeeds at 10,000 ms and the user clicks again at 10,500
        // ms. The second click is less than 1,000 ms later, so it shows the slow-down message and
        // does not count. Once 5 retries are used, clicks are ignored silently until 86,400,000 ms
        // have passed since the window began.
        long currentClickTime = SystemClock.elapsedRealtime();

        if (firstClickTime == 0) {
            firstClickTime = currentClickTime;
        }

        // The retry budget is renewed once a day.
        if (currentClickTime - firstClickTime > 24 * 60 * 60 * 1000) {
            resetRetryCount();
        }

        // At most 5 retries, and no more than one per second.
        if (view.equals(retryButton) && retryListener != null && retryCount < 5) {
            if (currentClickTime - lastRetryTime > 1000) {
                retryCount++;
                lastRetryTime = currentClickTime;
                retryListener.onRetry(this);
            } else {
                // The slow-down message appears only while retries remain.
                KeyboardHelper.showMessage(getContext().getResources().getString(R.string.retry_slow), 0);
            }
        }
    }

    public void setColor(int color) {
        // Affects only later show calls; it does not recolor the views already on screen.
        this.textColor = color;
    }
}
