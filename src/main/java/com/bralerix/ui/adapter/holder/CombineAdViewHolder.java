/*
 * Holds a RecyclerView card that hosts a CombineAdView. A static factory inflates one of three
 * card layouts and tags the holder with layout type 1, 2 or 3. inflateContentForType or
 * inflateContentLayout then swaps in the matching content and caches the CombineAdView found in
 * it. destroy, resume and bindFailedViewClick all act on that cached view. They do nothing before
 * content has been inflated, or when the layout has no combine_ad_view.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.ad.CombineAdView;
import com.bralerix.util.AppLauncher;
import com.qisiemoji.inputmethod.R;

/**
 * view holder for use combine ad view
 */
public class CombineAdViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup container;
    private CombineAdView combineAdView;
    /**
     * Set by the factories: 1 for normal, 2 for small, 3 for tiny. Only 1 and 2 have a content
     * layout in inflateContentForType.
     */
    private int layoutType = 0;

    private AdCallback callback;
    private View contentView;
    public boolean selected;

    /**
     * CombineAdViewHolder constructor
     */
    public CombineAdViewHolder(View itemView, int layoutType) {
        super(itemView);
        container = (ViewGroup) itemView;
        this.layoutType = layoutType;
    }

    public static CombineAdViewHolder createNormal(LayoutInflater inflater, ViewGroup parent) {
        CardView adItemView = (CardView) inflater.inflate(R.layout.item_ad_category, parent, false);
        return new CombineAdViewHolder(adItemView, 1);
    }

    public static CombineAdViewHolder createSmall(LayoutInflater inflater, ViewGroup parent) {
        CardView adItemView = (CardView) inflater.inflate(R.layout.item_ad_category_small, parent,
                false);
        return new CombineAdViewHolder(adItemView, 2);
    }

    public static CombineAdViewHolder createTiny(LayoutInflater inflater, ViewGroup parent) {
        CardView adItemView = (CardView) inflater.inflate(R.layout.item_ad_category_tiny, parent,
                false);
        return new CombineAdViewHolder(adItemView, 3);
    }

    /**
     * For any type other than 1 or 2, including 3 from createTiny, this returns null without
     * touching the card, so the card keeps the children it was inflated with.
     */
    public View inflateContentForType() {
        View contentLayout = null;
        if (layoutType == 1) {
            contentLayout = inflateContentLayout(R.layout.item_ad_category_content);
        } else if (layoutType == 2) {
            contentLayout = inflateContentLayout(R.layout.item_ad_category_small_content);
        }
        return contentLayout;
    }

    /**
     * inflate content layout
     *
     * @param layoutRes layout
     */
    public View inflateContentLayout(int layoutRes) {
        // Clearing first keeps the card to a single content child when a holder inflates content
        // again.
        container.removeAllViews();
        contentView = View.inflate(container.getContext(), layoutRes, null);
        // Stays null if the layout lacks this id; the later methods check for that.
        combineAdView = (CombineAdView) contentView.findViewById(R.id.combine_ad_view);
        container.addView(contentView);
        // The view was inflated without a parent, so addView gave it default params of the card's
        // FrameLayout type. The cast relies on that, and these edits take effect at the next
        // layout pass.
        FrameLayout.LayoutParams layoutParams
                = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        return contentView;
    }

    /**
     * set content view
     *
     * @param contentView view
     */
    public void setContentView(View contentView) {
        // A null view is ignored and the current content stays. A non-null view is detached from
        // its old parent first, because addView rejects a view that already has one. combineAdView
        // and contentView are not updated here.
        if (null != contentView) {
            container.removeAllViews();
            if (contentView.getParent() != null) {
                ((ViewGroup) (contentView.getParent())).removeView(contentView);
            }
            container.addView(contentView);
        }
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void onRecycled() {
    }

    public CombineAdView getCombineAdView() {
        return combineAdView;
    }

    /**
     * Only hides the ad; the content view stays in the card.
     */
    public void destroy() {
        if (null != combineAdView) {
            combineAdView.hideAd();
        }
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * bind failed view click event
     */
    public void bindFailedViewClick() {
        if (null == container || null == container.getContext() || null == combineAdView) {
            return;
        }
        View adFailedView = combineAdView.getAdFailedView();
        if (null == adFailedView) {
            return;
        }
        adFailedView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppLauncher.openUrl(v.getContext(),
                        "https://social.example/page");
            }
        });
    }

    /**
     * Puts the cached ad view back into its loading state. Returns silently when no content has
     * been inflated.
     */
    public void resume() {
        if (null == container || null == container.getContext() || null == combineAdView) {
            return;
        }
        combineAdView.showLoadingView();
    }

    public interface AdCallback {
    }
}
