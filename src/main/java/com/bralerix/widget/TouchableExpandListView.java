package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that can be made to ignore touches, e.g. while a row animates away.
 */
public class TouchableExpandListView extends ExpandableListView {

    private boolean touchable = true;

    public TouchableExpandListView(Context context) {
        super(context);
    }

    public TouchableExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * While not touchable every touch is swallowed before the rows see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchable && super.dispatchTouchEvent(ev);
    }
}
