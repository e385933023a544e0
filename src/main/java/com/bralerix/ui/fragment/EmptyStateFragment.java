/*
 * Drives the empty view returned by getEmptyView on recycler-based pages through three states:
 * loading with a progress bar, an error with a centered message and retry button, and content that
 * hosts a subclass's custom view. onActivityCreated routes the recycler's empty and loading
 * callbacks to showEmptyState, showLoading and hideLoading. showError switches to the error state
 * and then sets the title text. A click on empty_btn_empty calls onRetry. Every helper returns
 * early when getEmptyView is null and skips any child id it can't find.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

public abstract class EmptyStateFragment extends RecyclerViewFragment implements View.OnClickListener {
    /**
     * Custom content view built by createEmptyView and then reused; showEmptyContent moves it into
     * empty_data on each call.
     */
    protected View emptyView;

    public abstract String getTitle();

    public abstract View getEmptyView();

    /**
     * The default returns no custom view, so showEmptyContent shows the empty_data container as it
     * is.
     */
    public View createEmptyView() {
        return null;
    }

    public void showCustomEmptyView() {
        showEmptyContent();
    }

    /**
     * Shows the progress bar and hides both the error layout and the custom content.
     */
    public void showLoading() {
        View emptyView = getEmptyView();
        if (emptyView == null) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
        View emptyData = emptyView.findViewById(R.id.empty_data);
        if (emptyData != null) {
            emptyData.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the progress bar; the other children keep whatever state they had.
     */
    public void hideLoading() {
        View emptyView = getEmptyView();
        if (emptyView == null) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The empty state with the message as its title.
     */
    @Override
    protected void showError(String errorMsg) {
        // Unlike RecyclerViewFragment.showError, this bypasses the recycler's showEmptyView and
        // its retry listener; retry goes through onClick here instead.
        showEmptyState();
        View emptyView = getEmptyView();
        TextView title = emptyView != null ? (TextView) emptyView.findViewById(R.id.empty_title) : null;
        if (title != null) {
            title.setText(errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled here; subclasses pass other ids here after making their
        // own checks.
        if (v.getId() == R.id.empty_btn_empty) {
            onRetry();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view, and with it recyclerView, exists by now. Messages and actions from the
        // recycler all go to showEmptyState, ignoring their text and listeners.
        if (recyclerView != null) {
            recyclerView.setEmptyViewCallback(new UltimateRecyclerView.EmptyViewCallback() {
                @Override
                public void onEmpty(View emptyView, CharSequence msg) {
                    showEmptyState();
                }

                @Override
                public void onEmptyAction(View emptyView, CharSequence buttonText, View.OnClickListener listener) {
                    showEmptyState();
                }

                @Override
                public void onLoadingShown(UltimateRecyclerView view, View emptyView) {
                    showLoading();
                }

                @Override
                public void onLoadingHidden(UltimateRecyclerView view, View emptyView) {
                    hideLoading();
                }
            });
        }
    }

    public void showEmptyContent() {
        View emptyView = getEmptyView();
        if (emptyView == null) {
            return;
        }
        View scrollContainer = emptyView.findViewById(R.id.scroll_container);
        if (scrollContainer != null) {
            // The cast assumes scroll_container sits in a FrameLayout. NO_GRAVITY lets custom
            // content start at the top, while showEmptyState centers it.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollContainer.getLayoutParams();
            lp.gravity = Gravity.NO_GRAVITY;
        }
        View emptyData = emptyView.findViewById(R.id.empty_data);
        if (emptyData instanceof ViewGroup) {
            // createEmptyView is called again on each call until it returns a view, after which
            // the cached view is reused.
            if (this.emptyView == null) {
                this.emptyView = createEmptyView();
            }

            if (this.emptyView != null) {
                ((ViewGroup) emptyData).removeAllViews();
                // A view can have only one parent, and addView throws if the child is already
                // attached, so the view is first removed from its earlier container.
                if (this.emptyView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.emptyView.getParent()).removeView(this.emptyView);
                }
                ((ViewGroup) emptyData).addView(this.emptyView);
            }
            emptyData.setVisibility(View.VISIBLE);
        }

        ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
        if (emptyLayout != null) {
            // The retry layout is shown together with the custom content, and its button's
            // listener is set.
            emptyLayout.setVisibility(View.VISIBLE);
            Button button = (Button) emptyLayout.findViewById(R.id.empty_btn_empty);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    public void showEmptyState() {
        View emptyView = getEmptyView();
        if (emptyView == null) {
            return;
        }
        View scrollContainer = emptyView.findViewById(R.id.scroll_container);
        if (scrollContainer != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollContainer.getLayoutParams();
            // Centering puts the message and retry button in the middle of the empty area.
            lp.gravity = Gravity.CENTER;
        }
        View emptyData = emptyView.findViewById(R.id.empty_data);
        if (emptyData != null) {
            emptyData.setVisibility(View.GONE);
        }
        ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            Button button = (Button) emptyLayout.findViewById(R.id.empty_btn_empty);
            // The listener is set on each call, so clicks always reach onClick, which calls
            // onRetry.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

}
