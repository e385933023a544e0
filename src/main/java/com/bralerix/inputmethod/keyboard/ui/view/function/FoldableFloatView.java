/*
 * A floating panel that inflates two child views from one layout and shows only one of them at a
 * time, starting with the unfolded one. Its owner passes touch events to handleTouchEvent, which
 * stores the press point. A mostly upward drag of more than 10 pixels then calls
 * KeyboardHelper.hideExpandModule, switches back to the unfolded child and reports the event as
 * consumed.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.qisiemoji.inputmethod.R;

public class FoldableFloatView extends RelativeLayout {
    private View foldView, unfoldView;
    /**
     * Position of the last ACTION_DOWN in view coordinates; the move branch measures each drag
     * from this point.
     */
    private float touchDownX = 0, touchDownY = 0;

    public  FoldableFloatView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.function_float_view, this);
        foldView = rootView.findViewById(R.id.fold_view);
        unfoldView = rootView.findViewById(R.id.unfold_view);
        setFolded(false);
    }

    public void setFolded(boolean folded) {
        // INVISIBLE rather than GONE keeps the hidden child's layout space, so switching never
        // changes the panel's size.
        foldView.setVisibility(folded ? View.VISIBLE : View.INVISIBLE);
        unfoldView.setVisibility(folded ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float offsetX = event.getX() - touchDownX;
                float offsetY = event.getY() - touchDownY;
                // Vertical movement must outweigh horizontal movement and go more than 10 px
                // upward. Example: a press at y=100 and a move to y=85 with 3 px sideways gives
                // offsetY -15, and 15 > 3, so it triggers.
                if (Math.abs(offsetY) > Math.abs(offsetX) && offsetY < -10) {
                    KeyboardHelper.hideExpandModule();
                    setFolded(false);
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
