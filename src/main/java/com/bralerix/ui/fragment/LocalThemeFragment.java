/*
 * Shows the user's locally stored keyboard themes as four collapsible groups in a grid, and opens
 * a theme preview when an item is tapped. onViewCreated builds the pipeline from ThemeAdapter2
 * through the expandable item manager's wrapped adapter into the RecyclerView, restoring which
 * groups are expanded from saved state. ThemeManager callbacks for theme and font changes route
 * into endPageLog, which swaps the progress bar for the list and refreshes the adapter. The
 * theme-change listener is registered in onResume and removed in onDestroy, while the font
 * listener is paired with onStart and onStop.
 */
package com.bralerix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeNotifier;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.ThemeCreatorActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.ui.adapter.ThemeAdapter2;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class LocalThemeFragment extends BaseFragment implements RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener, ThemeNotifier.ThemeChangeListener, ThemeNotifier.FontListener {
    /**
     * Raw group/child adapter; the RecyclerView gets wrappedAdapter, which the expandable manager
     * builds around it.
     */
    ThemeAdapter2 adapter;
    private FloatingActionButton fab;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerView.Adapter wrappedAdapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Turns 16dp into pixels for the top and bottom margins, e.g. density 2.0 gives 32px; 100 is
     * passed as the library's child item height argument.
     */
    private void scrollToGroup(int groupPosition) {
        int extra = (int) (getActivity().getResources().getDisplayMetrics().density * 16.0f);
        this.expandableManager.scrollToGroup(groupPosition, 100, extra, extra);
    }

    /**
     * Called from ThemeManager callbacks, which can arrive before onViewCreated or after the
     * activity is gone, so every view and the adapter are null-checked before the list is shown
     * and refreshed.
     */
    private void endPageLog() {
        if (getActivity() != null && this.recyclerView != null && this.progressBar != null && this.adapter != null) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            this.adapter.refresh();
        }
    }

    @Override
    public void onFontChanged() {
        endPageLog();
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
    }

    /**
     * Passes page visibility to the adapter and redraws every item so it can react to being shown
     * or hidden.
     */
    @Override
    public void onVisibilityChanged(boolean isWillVisible) {
        if (this.adapter != null) {
            this.adapter.setUserVisible(isWillVisible);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Only scroll when the group was expanded by the user
        if (fromUser) {
            scrollToGroup(groupPosition);
        }
    }

    @Override
    public void onThemeUpdated() {
        endPageLog();
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_local, container, false);
    }

    /**
     * Releases the expandable manager and its wrapped adapter chain only when the fragment itself
     * is destroyed, after the theme-change listener is removed.
     */
    @Override
    public void onDestroy() {
        ThemeManager.getInstance().removeListener((ThemeNotifier.ThemeChangeListener) this);
        if (this.expandableManager != null) {
            this.expandableManager.release();
        }
        if (this.wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(this.wrappedAdapter);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * While ThemeManager is still delivering a change, the list is hidden behind the spinner;
     * onThemeUpdated later reverses this through endPageLog. Relies on onViewCreated having set
     * both views.
     */
    @Override
    public void onResume() {
        super.onResume();
        ThemeManager.getInstance().addListener((ThemeNotifier.ThemeChangeListener) this);
        boolean isNotifying = ThemeManager.getInstance().isNotifying();
        if (isNotifying) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            return;
        }
        this.progressBar.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The key must match the one read back in onViewCreated so expanded groups survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.expandableManager != null) {
            outState.putParcelable("RecyclerViewExpandableItemManager", this.expandableManager.getSavedState());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ThemeManager.getInstance().addListener((ThemeNotifier.FontListener) this);
    }

    @Override
    public void onStop() {
        // Tells ThemeManager that themes changed before the font listener is dropped.
        super.onStop();
        ThemeManager.getInstance().onThemesChanged();
        this.progressBar.setVisibility(View.GONE);
        ThemeManager.getInstance().removeDataListener((ThemeNotifier.FontListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.fab = (FloatingActionButton) view.findViewById(R.id.fab);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Column count comes from a resource, so it can differ between screen configurations.
        this.layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.recycler_view_grid_layout_manager_span_count));
        // Saved expansion state wins over the default; without it the packed array below builds
        // the default state.
        Parcelable parcelable = savedInstanceState != null ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;
        if (parcelable == null) {
            // Groups 0, 1 and 2 start expanded
            parcelable = new RecyclerViewExpandableItemManager.SavedState(new long[]{0x80000000L, (1L << 32) | 0x80000000L, (2L << 32) | 0x80000000L});
        }
        // A recreated view reuses the fragment instance, so the previous manager and wrapped
        // adapter are released before new ones are built.
        if (this.expandableManager != null) {
            this.expandableManager.release();
        }
        if (this.wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(this.wrappedAdapter);
        }
        this.expandableManager = new RecyclerViewExpandableItemManager(parcelable);
        this.expandableManager.setOnGroupExpandListener((RecyclerViewExpandableItemManager.OnGroupExpandListener) this);
        this.expandableManager.setOnGroupCollapseListener((RecyclerViewExpandableItemManager.OnGroupCollapseListener) this);
        // Array order sets group positions, so the default state above expands the first three
        // groups and leaves the fourth, pre-installed group collapsed.
        String[] groups = new String[]{getActivity().getResources().getString(R.string.group_name_pa), getActivity().getResources().getString(R.string.group_name_custom), getActivity().getResources().getString(R.string.group_name_down), getActivity().getResources().getString(R.string.group_name_pre_intalled)};
        this.adapter = new ThemeAdapter2(groups, this.expandableManager);
        this.adapter.setOnItemClickListener(new ThemeAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(ThemeAdapter2 adapter, View view, String name, int position) {
                // Opens the preview screen with the tapped theme's name and its position within
                // the group.
                LocalThemeFragment.this.startActivity(ThemeTryActivity.createIntentWithName(LocalThemeFragment.this.getContext(), "theme", name, position));
            }
        });
        ((GridLayoutManager) this.layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group headers (no child position) take the whole row
                long packedPosition = LocalThemeFragment.this.expandableManager.getExpandablePosition(position);
                // A child position of -1 marks a group header, which fills the whole row; with a
                // span count of 3, a header takes 3 spans and themes take 1 each, giving three
                // themes per row.
                return RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition) == -1 ? ((GridLayoutManager) LocalThemeFragment.this.layoutManager).getSpanCount() : 1;
            }
        });
        // The RecyclerView must receive this wrapped adapter, not ThemeAdapter2 directly, for
        // expand and collapse to work.
        this.wrappedAdapter = this.expandableManager.createWrappedAdapter(this.adapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();
        // Change animations are turned off on the expandable-aware animator.
        animator.setSupportsChangeAnimations(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.wrappedAdapter);
        this.recyclerView.setItemAnimator(animator);
        this.recyclerView.setHasFixedSize(false);
        this.expandableManager.attachRecyclerView(this.recyclerView);
        // The create-theme button appears only when the theme creator is enabled in AppConfig2;
        // otherwise it is hidden and has no click handler.
        if (AppConfig2.themeCreatorEnabled) {
            fab.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            // Attaches a custom behavior to the button inside its CoordinatorLayout.
            params.setBehavior(new FabBottomLayoutBehavior());
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ThemeCreatorActivity.createIntent(LocalThemeFragment.this.getContext());
                    LocalThemeFragment.this.startActivity(intent);
                    // Logs that the creator was opened from the local themes page.
                    TraceLogger.logEventWithExtraKey(LocalThemeFragment.this.getActivity(), "theme", "customized", "page", "from", "local");
                }
            });
        } else {
            fab.setVisibility(View.GONE);
        }
    }
}
