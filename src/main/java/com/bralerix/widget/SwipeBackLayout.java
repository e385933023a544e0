package com.bralerix.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and lets the user drag it away from one edge; released far enough (a
 * third of the size) or flung, the content slides out and the activity finishes, otherwise it
 * slides back. The drag only starts when the content cannot scroll further towards that edge.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private static final float FINISH_FRACTION = 0.33f;
    private static final float FLING_VELOCITY = 2000f;

    private DragEdge dragEdge = DragEdge.TOP;
    private final ViewDragHelper dragHelper;
    private View target;
    private boolean finishing = false;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    private View getTarget() {
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
        return target;
    }

    private boolean isVertical() {
        return dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM;
    }

    /**
     * True while the content can still scroll towards the drag edge, so the drag is left to it.
     */
    private boolean canChildScroll() {
        View child = getTarget();
        if (child == null) {
            return false;
        }
        switch (dragEdge) {
            case TOP:
                return ViewCompat.canScrollVertically(child, -1);
            case BOTTOM:
                return ViewCompat.canScrollVertically(child, 1);
            case LEFT:
                return ViewCompat.canScrollHorizontally(child, -1);
            default:
                return ViewCompat.canScrollHorizontally(child, 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (finishing || canChildScroll()) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pointer index went missing during a multi-touch gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (finishing) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (finishing && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (!activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getTarget();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isVertical() ? getHeight() : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isVertical() ? 0 : getWidth();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) {
                return Math.min(Math.max(top, getPaddingTop()), getHeight());
            } else if (dragEdge == DragEdge.BOTTOM) {
                return Math.max(Math.min(top, getPaddingTop()), -getHeight());
            }
            return child.getTop();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragEdge == DragEdge.LEFT) {
                return Math.min(Math.max(left, getPaddingLeft()), getWidth());
            } else if (dragEdge == DragEdge.RIGHT) {
                return Math.max(Math.min(left, getPaddingLeft()), -getWidth());
            }
            return child.getLeft();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int offset;
            float velocity;
            int size;
            if (isVertical()) {
                offset = Math.abs(releasedChild.getTop() - getPaddingTop());
                velocity = dragEdge == DragEdge.TOP ? yvel : -yvel;
                size = getHeight();
            } else {
                offset = Math.abs(releasedChild.getLeft() - getPaddingLeft());
                velocity = dragEdge == DragEdge.LEFT ? xvel : -xvel;
                size = getWidth();
            }
            finishing = offset > size * FINISH_FRACTION || velocity > FLING_VELOCITY;
            int finalLeft = getPaddingLeft();
            int finalTop = getPaddingTop();
            if (finishing) {
                switch (dragEdge) {
                    case TOP:
                        finalTop = size;
                        break;
                    case BOTTOM:
                        finalTop = -size;
                        break;
                    case LEFT:
                        finalLeft = size;
                        break;
                    default:
                        finalLeft = -size;
                        break;
                }
            }
            dragHelper.settleCapturedViewAt(finalLeft, finalTop);
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }
    }
}
