package com.bralerix.inputmethod.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A guide bubble with a text, shown in a container of the keyboard just under an anchor view;
 * a tap on it closes it. One guide is up at a time.
 */
public class PopGuideHelper {
    private static final int BUBBLE_COLOR = 0xE0303030;
    private static View current;

    public static boolean isShowing() {
        return current != null && current.getParent() != null;
    }

    /**
     * @param anchor          the view the guide points at
     * @param containerViewId the container (in the anchor's window) the bubble is added to
     * @param text            the guide text
     */
    public void show(Context context, View anchor, int containerViewId, String text) {
        dismiss();
        if (anchor == null) {
            return;
        }
        final View found = anchor.getRootView().findViewById(containerViewId);
        if (!(found instanceof ViewGroup)) {
            return;
        }
        final ViewGroup container = (ViewGroup) found;
        final TextView bubble = new TextView(context);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        final int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(BUBBLE_COLOR);
        background.setCornerRadius(padding);
        bubble.setBackground(background);
        bubble.setGravity(Gravity.CENTER);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // under the anchor, in the container's coordinates
        final int[] anchorPos = new int[2];
        final int[] containerPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        container.getLocationInWindow(containerPos);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubble.setTranslationX(anchorPos[0] - containerPos[0]);
        bubble.setTranslationY(anchorPos[1] - containerPos[1] + anchor.getHeight());
        container.addView(bubble, params);
        current = bubble;
    }

    public static void dismiss() {
        if (current != null && current.getParent() instanceof ViewGroup) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
    }
}
