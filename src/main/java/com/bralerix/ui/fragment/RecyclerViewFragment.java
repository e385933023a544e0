/*
 * Base fragment holding the UltimateRecyclerView that subclasses assign. Its default error display
 * has a retry action that shows progress and calls onRetry; onRetry does nothing here, and
 * recyclerView is set to null on destroy.
 */
package com.bralerix.ui.fragment;

import android.view.View;

import com.bralerix.ui.BaseFragment;
import com.bralerix.widget.UltimateRecyclerView;

public abstract class RecyclerViewFragment extends BaseFragment {
    protected UltimateRecyclerView recyclerView;

    protected void showError(String errorMsg) {
        if (recyclerView != null) {
            recyclerView.showEmptyView(errorMsg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerView.showProgress();
                    onRetry();
                }
            });
        }
    }

    protected void onRetry() {

    }

    @Override
    public void onDestroy() {
        recyclerView = null;
        super.onDestroy();
    }
}
