/*
 * A CoordinatorLayout behavior that moves and shrinks an avatar ImageView from its laid-out spot
 * into the toolbar as an AppBarLayout collapses. layoutDependsOn ties the child to the app bar, so
 * each app bar move calls updateAvatarPosition. That method first caches the start and target
 * geometry through initDimensions, then interpolates position and size linearly with how much of
 * the bar remains above the toolbar.
 */
package com.bralerix.ui;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.qisiemoji.inputmethod.R;

public class DesignerBehavior extends CoordinatorLayout.Behavior {

    private final Context context;

    private int startY;
    private int startX;
    private int targetX;
    private int targetY;
    private int avatarSize;
    private int minAvatarSize;
    private int parentHeight;
    private int toolbarWidth;
    private int toolbarHeight;

    public DesignerBehavior(Context context, AttributeSet attrs) {
        this.context = context;
    }

    /**
     * Each value is captured only while it is still 0, so the first non-zero measurement is kept;
     * a value that measures 0 is tried again on the next call. The toolbar is looked up inside the
     * dependency.
     */
    private void initDimensions(ImageView child, View dependency) {
        if (toolbarHeight == 0) {
            Toolbar toolbar = (Toolbar) dependency.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbarHeight = toolbar.getHeight();
                toolbarWidth = toolbar.getWidth();
            }
        }
        if (minAvatarSize == 0) {
            minAvatarSize = context.getResources().getDimensionPixelOffset(com.qisiemoji.inputmethod.R.dimen
                    .designer_avatar_min_size);
        }
        if (startY == 0) {
            startY = (int) child.getY();
        }
        if (targetY == 0) {
            // Vertically centres the minimum-size avatar in the toolbar below the status bar:
            // status 24, toolbar 56, minimum 40 gives 24 + 8 = 32.
            targetY = getStatusBarHeight() + (toolbarHeight - minAvatarSize) / 2;
        }
        if (avatarSize == 0) {
            avatarSize = child.getHeight();
        }
        if (startX == 0) {
            startX = (int) child.getX();
        }
        if (parentHeight == 0) {
            parentHeight = dependency.getHeight();
        }
        if (targetX == 0) {
            // Places the avatar one toolbar height plus the content inset from the start edge.
            // With layout direction 1 (right-to-left) it is mirrored: width 1080, targetX 56 + 16
            // = 72, minimum 40 gives 968.
            targetX = toolbarHeight + context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material);
            int position = 1;
            if (position == ViewCompat.getLayoutDirection(child)) {
                targetX = toolbarWidth - targetX - minAvatarSize;
            }
        }
    }

    /**
     * Returns the status bar height, or 0 below Lollipop.
     *
     * @return status bar height in pixels
     */
    public int getStatusBarHeight() {
        // Reads the system "status_bar_height" dimension. The result stays 0 below Lollipop or
        // when the resource is not found.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public boolean layoutChild(CoordinatorLayout parent, ImageView child,
                               int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public boolean isAppBarDependency(CoordinatorLayout parent, ImageView child,
                                      View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean updateAvatarPosition(CoordinatorLayout parent, ImageView child,
                                        View dependency) {
        initDimensions(child, dependency);

        int gapHeight = parentHeight - (getStatusBarHeight() + toolbarHeight);
        int currentHeight = dependency.getBottom() - (getStatusBarHeight() + toolbarHeight);
        // Progress is 1 when the bar is fully expanded and 0 when collapsed. For example, parent
        // 600, status 24, toolbar 56 gives a gap of 520; a bottom at 340 leaves 260, so progress
        // is 0.5 and the avatar is halfway to its target.
        float progress = (float) currentHeight / gapHeight;

        float translationY = (startY - targetY) * (1 - progress);
        float translationX = (startX - targetX) * (1 - progress);
        float shrinkSize = (avatarSize - minAvatarSize) * (1 - progress);

        child.setY(startY - translationY);
        child.setX(startX - translationX);

        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Width and height shrink by the same amount, keeping the avatar square: 96 down toward 40
        // at progress 0.5 gives 68. setLayoutParams applies the new size.
        params.width = (int) (avatarSize - shrinkSize);
        params.height = (int) (avatarSize - shrinkSize);
        child.setLayoutParams(params);

        // Returning true tells CoordinatorLayout the child's position or size changed.
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isAppBarDependency(parent, (ImageView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateAvatarPosition(parent, (ImageView) child, dependency);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return layoutChild(parent, (ImageView) child, layoutDirection);
    }
}
