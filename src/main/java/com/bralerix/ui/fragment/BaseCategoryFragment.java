/*
 * Base for category list pages: it sets up the recycler view, then wires either a bottom "local"
 * button or a floating action button, and a click on either opens the category's local screen.
 * onViewCreated chooses between the two controls from build and experiment flags, and pads the
 * list when the bottom button is used. For subclasses other than CategoryFragment, onFirstVisible
 * posts showRunnable 200 ms later to reveal whichever control exists, and
 * setUserVisibleHint(false) cancels it. onStart and onStop switch AutoLoadable subclasses on and
 * off. Subclasses supply the category type, icon, name and title that these steps use.
 */
package com.bralerix.ui.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.util.ExperimentUtils;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.AppConfig2;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.R;

public abstract class BaseCategoryFragment extends EmptyStateFragment implements View.OnClickListener{
    /**
     * Set only when onViewCreated takes the floating-button branch, and null otherwise;
     * showBottomAction depends on that null check.
     */
    protected FloatingActionButton fab;
    /**
     * Set only in the bottom-button branch. When non-null, applyBottomPadding adds extra padding
     * and showBottomAction animates this layout in place of the fab.
     */
    protected FrameLayout bottomLayout;
    protected AppCompatTextView bottomButtonText;
    protected AppCompatImageView bottomButtonIcon;

    /**
     * openLocal passes this to CategoryLocalActivity.createIntent to pick which local list opens.
     */
    protected abstract int getCategoryType();

    protected abstract int getIconRes();

    /**
     * Background tint for the floating button; subclasses may override it.
     */
    protected int getFabColor() {
        return getResources().getColor(R.color.fab_bg);
    }

    /**
     * Serves as the analytics category in openLocal and onClick, and as the default page name.
     */
    protected abstract String getCategoryName();

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // CategoryFragment instances skip the delayed reveal. Removing before posting leaves at
        // most one pending showRunnable if this runs again.
        if (!(this instanceof CategoryFragment)) {
            removeCallback(showRunnable);
            postDelayedTask(showRunnable, 200L);
        }
    }

    /**
     * Logs the click under the category name, then starts the local activity with a title made
     * from the same local_button_text string the bottom button shows.
     */
    protected void openLocal() {
        TraceLogger.logEvent(getContext(), getCategoryName(), "click_to_local", "item");
        startActivity(CategoryLocalActivity.createIntent(getContext(), getCategoryType(),
                getString(R.string.local_button_text, getTitle())));
        // overridePendingTransition applies to the startActivity call just made, so it must come
        // after it.
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
    }

    @Override
    public View getEmptyView() {
        // Null until onViewCreated finds the recycler view, and null again after
        // RecyclerViewFragment.onDestroy clears it; the EmptyStateFragment helpers return early on
        // null.
        return recyclerView != null ? recyclerView.getEmptyView() : null;
    }

    @Override
    public String getPageName() {
        return getCategoryName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Both controls open the local screen, but only the floating button also logs an app-level
        // fab click with the category name as "which". Any other id falls through to
        // EmptyStateFragment, which handles the retry button.
        if (v.getId() == R.id.bottom_button) {
            openLocal();
        } else if (v.getId() == R.id.fab) {
            openLocal();
            Analytics.Params params = Analytics.newParams();
            params.putParam("which", getCategoryName());
            TraceLogger.logEventWithParams(getContext(), "app", "fab", "click", params);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the recycler_view, fab and bottom_button ids that
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls the subclass's endPageLog each time the fragment starts, paired with stopLoading
        // in onStop; in EmojiCategoryFragment these turn adapter ads on and off.
        if (this instanceof AutoLoadable) {
            ((AutoLoadable) this).endPageLog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this instanceof AutoLoadable) {
            ((AutoLoadable) this).stopLoading();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned first so the rest of this method can use it, and so can subclass overrides,
        // which run after super returns.
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        // The bottom button is used only when config does not hide it and either this is a partner
        // build or the old_app_layout experiment is on. The third argument is true only when the
        // feature config value old_app_layout is "1", with "0" as its fallback.
        if (!AppConfig2.hideBottomButton && (AppConfig2.isPartnerBuild || ExperimentUtils.isExperimentEnabled(getContext(),
                "old_app_layout", "1".equals(FeatureConfigManager.getInstance().getString("old_app_layout", "0"))))) {
            bottomLayout = (FrameLayout) view.findViewById(R.id.bottom_button);
            bottomLayout.setOnClickListener(this);
            bottomButtonText = (AppCompatTextView) view.findViewById(R.id.bottom_button_textview);
            bottomButtonIcon = (AppCompatImageView) view.findViewById(R.id.bottom_button_icon);
            bottomButtonText.setText(getString(R.string.local_button_text, getTitle()));
            bottomButtonIcon.setImageResource(getIconRes());
            // Starts hidden; showBottomAction makes it visible after the delayed post.
            bottomLayout.setVisibility(View.GONE);
        } else {
            fab = (FloatingActionButton) view.findViewById(R.id.fab);
            fab.setOnClickListener(this);
            fab.setImageResource(getIconRes());
            fab.setBackgroundTintList(ColorStateList.valueOf(getFabColor()));
            // The scroll behavior is attached only when the fab's layout params are
            // CoordinatorLayout params, because only those carry a behavior.
            if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(new FabBottomLayoutBehavior());
            }
        }
        // Runs after the branch so that bottomLayout is already set or left null.
        applyBottomPadding(recyclerView.getRecyclerView());
    }

    // Leaves room below the list for the bottom button when it is used
    private void applyBottomPadding(View recyclerView) {
        // Example: with a bottom layout, a category_bottom_btn_height of 48px and existing bottom
        // padding of 8px, the list ends with 56px; the fab branch adds 0. The value is added to
        // the current padding, not set in place of it.
        int fabBottomMargin = bottomLayout == null ? 0 :
                getResources().getDimensionPixelSize(R.dimen.category_bottom_btn_height);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom() + fabBottomMargin);
    }

    /**
     * Posted by onFirstVisible and removed by setUserVisibleHint(false), so a page swiped away
     * within 200 ms never reveals its control.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showBottomAction();
        }
    };

    /**
     * Prefers the bottom layout, setting translationY back to 0 so it lands in its laid-out place.
     * The fab is shown only when config does not disable it.
     */
    private void showBottomAction() {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            ViewCompat.animate(bottomLayout)
                    .translationY(0)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .withLayer()
                    .setListener(null)
                    .start();
        } else if (fab != null && !AppConfig2.disableFab) {
            fab.show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden case is handled here; showing the control is left to onFirstVisible.
        if (!isVisibleToUser) {
            removeCallback(showRunnable);
        }
    }
}
