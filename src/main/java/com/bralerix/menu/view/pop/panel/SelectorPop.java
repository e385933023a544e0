/*
 * Builds a two-row panel: four cursor keys on top and four editing actions below, each row split
 * into equal cells. On touch down, a cursor key sends one key code and hands its direction to a
 * shared SelectorMoveTask; the direction is cleared on release. Action buttons ask the editor to
 * run a context menu action. Every use of the editor first fetches a fresh connection and does
 * nothing when there is none.
 */
package com.bralerix.menu.view.pop.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.SelectorMoveTask;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.input.stats.KeyStats;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.view.pop.BasePopChild;

/**
 * The menu's text selection panel: cursor keys (held, they repeat), and select all / cut / copy /
 * paste on the editor's text.
 */
public class SelectorPop extends BasePopChild {

    /**
     * KEYS, DIRECTIONS and KEY_LABELS are read by the same index, so entry 0 of each belongs to
     * the first button; their order and lengths must stay in step.
     */
    private static final int[] KEYS = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT};
    private static final SelectorMoveTask.Dir[] DIRECTIONS = {SelectorMoveTask.Dir.left,
            SelectorMoveTask.Dir.top, SelectorMoveTask.Dir.bottom, SelectorMoveTask.Dir.right};
    private static final String[] KEY_LABELS = {"\u2190", "\u2191", "\u2193", "\u2192"};
    /**
     * ACTIONS and ACTION_LABELS pair up by index in the same way. For example, index 0 runs the
     * select-all action under the platform's select-all label.
     */
    private static final int[] ACTIONS = {android.R.id.selectAll, android.R.id.cut,
            android.R.id.copy, android.R.id.paste};
    private static final int[] ACTION_LABELS = {android.R.string.selectAll, android.R.string.cut,
            android.R.string.copy, android.R.string.paste};

    /**
     * One task serves all four keys, so pressing another key replaces the previous direction.
     */
    private final SelectorMoveTask moveTask = new SelectorMoveTask();

    @Override
    protected View createView(Context context) {
        int textColor = ThemeManager.getInstance().getColor("colorSuggested", Color.WHITE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout keyRow = addRow(context, root);
        for (int i = 0; i < KEYS.length; i++) {
            final int keyCode = KEYS[i];
            final SelectorMoveTask.Dir direction = DIRECTIONS[i];
            addButton(keyRow, KEY_LABELS[i], textColor).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // one move at once; held, the task repeats it until the finger leaves
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // The first move is sent, and counted in the key stats, only when an
                        // editor is attached; the direction is set even without one.
                        if (getConnection() != null) {
                            InputLogic.getInstance().sendKeyCode(keyCode);
                            KeyStats.recordArrow();
                        }
                        moveTask.setDirection(direction);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        moveTask.setDirection(null);
                    }
                    // Consuming ACTION_DOWN is what lets this view receive the later ACTION_UP or
                    // ACTION_CANCEL that stop the repeat.
                    return true;
                }
            });
        }
        LinearLayout actionRow = addRow(context, root);
        for (int i = 0; i < ACTIONS.length; i++) {
            final int action = ACTIONS[i];
            addButton(actionRow, context.getString(ACTION_LABELS[i]), textColor)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputConnection connection = getConnection();
                            if (connection != null) {
                                // What the action does, and whether it does anything at all, is up
                                // to the editor behind the connection.
                                connection.performContextMenuAction(action);
                            }
                        }
                    });
        }
        return root;
    }

    private static InputConnection getConnection() {
        LatinIME ime = LatinIME.getInstance();
        // Null when the keyboard service has no instance or no editor is bound.
        return ime == null ? null : ime.getCurrentInputConnection();
    }

    private static LinearLayout addRow(Context context, LinearLayout root) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Zero height with weight 1 splits the panel's height evenly between the two rows.
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return row;
    }

    private static TextView addButton(LinearLayout row, String label, int textColor) {
        TextView button = new TextView(row.getContext());
        button.setText(label);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives each of the four buttons an equal quarter of its row.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        return button;
    }
}
