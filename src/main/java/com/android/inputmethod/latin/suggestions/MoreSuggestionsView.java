/*
 * Draws a pane of further suggestions laid out as the keys of a MoreSuggestionsPane and turns
 * touches into a choice. setKeyboard supplies the pane, and showAt wraps the view (or its parent)
 * in a popup and records the origin that translateX and translateY use. onTouchEvent moves the
 * highlight with the finger and, on lift, hands the word under it to the suggestion listener.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardPanel;

/**
 * The pane of further suggestions above the suggestion strip: it draws the words of a
 * {@link MoreSuggestionsPane}, lights the word under the finger and gives the lifted one to the
 * suggestion listener. It is shown in a popup window over the view that opened it.
 */
public class MoreSuggestionsView extends View implements KeyboardPanel {
    /** label text size as a share of the row height */
    private static final float LABEL_RATIO = 0.4f;
    /**
     * Grey with an alpha of 0x40, about a quarter opaque, laid over the highlighted word so its
     * label stays readable.
     */
    private static final int PRESSED_COLOR = 0x40808080;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint();
    /**
     * One rectangle reused by onDraw and indexAt, so drawing and hit testing allocate nothing;
     * each use overwrites it first.
     */
    private final Rect bounds = new Rect();

    private MoreSuggestionsPane pane;
    private PopupWindow popup;
    private KeyboardPanel.PanelListener panelListener;
    private MoreSuggestionsPane.SuggestionListener suggestionListener;
    /** where the pane's top left sits in the coordinates of the view that opened it */
    private int originX;
    private int originY;
    /** the suggestion index under the finger, -1 for none */
    private int currentIndex = -1;

    public MoreSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.BLACK);
        pressedPaint.setColor(PRESSED_COLOR);
    }

    public void applyRowHeight(int rowHeight) {
        labelPaint.setTextSize(rowHeight * LABEL_RATIO);
    }

    /**
     * The paint the labels are drawn with, for measuring them; all keys share it.
     */
    public Paint createLabelPaint(Key key) {
        // A copy, so a caller measuring with it or changing it leaves the paint the labels are
        // drawn with untouched.
        return new Paint(labelPaint);
    }

    public void setKeyboard(MoreSuggestionsPane pane) {
        this.pane = pane;
        currentIndex = -1;
        // The size depends on the new keys, so layout is requested as well as a redraw; the old
        // highlight is dropped since its index belonged to the old pane.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (pane != null) {
            for (Key key : pane.getKeys()) {
                width = Math.max(width, key.getX() + key.getWidth());
                height = Math.max(height, key.getY() + key.getHeight());
            }
        }
        // The size is the box around every key plus padding, and the specs are ignored: keys
        // ending at x 300 and y 120 with padding 8 on each side give 316 by 136.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pane == null) {
            return;
        }
        // Key coordinates are relative to the content area, so the canvas is moved past the
        // padding once for both loops.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (Key key : pane.getKeys()) {
            if (key.isSpacer()) {
                final Drawable divider = key.getIcon(null, 128, null);
                if (divider != null) {
                    divider.setBounds(key.getX(), key.getY(), key.getX() + key.getWidth(),
                            key.getY() + key.getHeight());
                    divider.draw(canvas);
                }
            }
        }
        // Labels are drawn after the dividers, so they paint over them; each highlight is drawn
        // just before its label.
        for (int index = 0; index < pane.suggestions.size(); index++) {
            final Key key = pane.getKey(index + 1024);
            if (key == null) {
                continue;
            }
            keyBounds(key, bounds);
            if (index == currentIndex) {
                canvas.drawRect(bounds, pressedPaint);
            }
            // Centres the text vertically: ascent is negative, so with ascent -30 and descent 8
            // the baseline sits 11 pixels below the centre.
            final float baseline = bounds.exactCenterY() - (labelPaint.descent() + labelPaint.ascent()) / 2;
            canvas.drawText(pane.suggestions.getWord(index), bounds.exactCenterX(), baseline, labelPaint);
        }
    }

    private static void keyBounds(Key key, Rect out) {
        out.set(key.getX(), key.getY(), key.getX() + key.getWidth(), key.getY() + key.getHeight());
    }

    /**
     * Shows the pane centred on x over the parent, its bottom at y (parent coordinates).
     */
    public void showAt(View parent, KeyboardPanel.PanelListener panelListener, int x, int y,
                       MoreSuggestionsPane.SuggestionListener suggestionListener) {
        // Closing any open popup first keeps one popup at a time and gives the old panel listener
        // its hide call before it is replaced.
        dismiss();
        this.panelListener = panelListener;
        this.suggestionListener = suggestionListener;
        currentIndex = -1;
        // When the view sits inside a parent, the parent with its padding is what the popup shows.
        final View content = getParent() instanceof View ? (View) getParent() : this;
        if (content.getMeasuredWidth() == 0) {
            content.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final int width = content.getMeasuredWidth();
        final int height = content.getMeasuredHeight();
        // The pane is centred on x but never starts left of the parent: x 100 with width 300 gives
        // max(0, -50) = 0. Padding is added so the origin marks the pane itself, and the popup
        // position below subtracts it again.
        originX = Math.max(0, x - width / 2) + content.getPaddingLeft();
        originY = y - height + content.getPaddingTop();
        final int[] location = new int[2];
        parent.getLocationInWindow(location);
        popup = new PopupWindow(content, width, height);
        // Without clipping the popup may reach past the screen edges instead of being shifted
        // inside them.
        popup.setClippingEnabled(false);
        popup.showAtLocation(parent, 0, location[0] + originX - content.getPaddingLeft(),
                location[1] + originY - content.getPaddingTop());
        if (panelListener != null) {
            panelListener.onShowPanel(this);
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        // Returns early when nothing is shown, so onHidePanel comes once per shown popup.
        if (!isShowing()) {
            return;
        }
        popup.dismiss();
        popup = null;
        currentIndex = -1;
        if (panelListener != null) {
            panelListener.onHidePanel(this);
        }
    }

    /**
     * An x of the opening view in the pane's coordinates.
     */
    public int translateX(int x) {
        return x - originX;
    }

    public int translateY(int y) {
        return y - originY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (pane == null) {
            return false;
        }
        // Touch coordinates are shifted past the padding to match key coordinates.
        final int index = indexAt((int) me.getX() - getPaddingLeft(), (int) me.getY() - getPaddingTop());
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down outside the view's bounds closes the pane; a down on padding or a
                // gap inside it just clears the highlight.
                if (index < 0 && suggestionListener != null
                        && (me.getX() < 0 || me.getY() < 0 || me.getX() >= getWidth() || me.getY() >= getHeight())) {
                    // a touch outside the pane closes it
                    suggestionListener.onDismissed();
                    return true;
                }
                setCurrent(index);
                break;
            case MotionEvent.ACTION_MOVE:
                setCurrent(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                setCurrent(index);
                selectCurrent();
                break;
            // A cancel clears the highlight without choosing a word.
            case MotionEvent.ACTION_CANCEL:
                setCurrent(-1);
                break;
            default:
                break;
        }
        // Every event is consumed while a pane is set, so the rest of the gesture keeps coming
        // here.
        return true;
    }

    /**
     * Gives the word under the finger, if any, to the suggestion listener.
     */
    public void selectCurrent() {
        // The index is read before setCurrent(-1) resets it, and the highlight is cleared before
        // the listener runs.
        final int index = currentIndex;
        setCurrent(-1);
        if (index >= 0 && suggestionListener != null && pane != null) {
            suggestionListener.onSuggestionSelected(index, pane.suggestions.getWordInfo(index));
        }
    }

    private void setCurrent(int index) {
        // Redraws only on a change, so moves within one word cost nothing.
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
        }
    }

    private int indexAt(int x, int y) {
        // Words are tested in order and the first whose key contains the point wins; -1 when none
        // does.
        for (int index = 0; index < pane.suggestions.size(); index++) {
            final Key key = pane.getKey(index + 1024);
            if (key != null) {
                keyBounds(key, bounds);
                if (bounds.contains(x, y)) {
                    return index;
                }
            }
        }
        return -1;
    }
}
