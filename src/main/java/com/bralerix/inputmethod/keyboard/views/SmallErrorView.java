/*
 * Gives ErrorView a compact look by overriding the three hooks the parent constructor calls. The
 * button and message use 12sp text with tighter padding and margins, and the image height is
 * limited.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.util.DensityUtils;
import com.qisiemoji.inputmethod.R;

public class SmallErrorView extends ErrorView {
    public SmallErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Button getErrorButton() {
        Button button = super.getErrorButton();
        int padding = DensityUtils.dpToPx(getContext(), 6);

        // setTextSize(float) is in sp, so this is 12sp; the padding is 6dp on every side.
        button.setTextSize(12);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    @Override
    protected ImageView getErrorImage() {
        ImageView imageView = super.getErrorImage();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The multiplication happens before the integer division: a 120 px strip gives 240 / 3 =
        // 80 px.
        params.height = 2 * getContext().getResources().getDimensionPixelOffset(R.dimen.suggestions_strip_height) / 3;
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    protected TextView getErrorTextView() {
        TextView textView = super.getErrorTextView();
        textView.setTextSize(12);
        // These are the same params object the parent attached, so changing the margins to 4dp in
        // place takes effect without setting it again.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        int textMargin = DensityUtils.dpToPx(getContext(), 4);
        params.setMargins(0, textMargin, 0, textMargin);
        return textView;
    }
}
