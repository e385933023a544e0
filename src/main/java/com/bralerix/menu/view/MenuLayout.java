/*
 * Builds the menu panel: a grid of item cards with a dismiss button, plus a pop container that can
 * cover the grid with a titled sub-page and a back button. MenuController constructs it and calls
 * setItems, which creates the adapter and grid. show then attaches that adapter and plays the
 * dismiss button's rotation. hide notifies the listener and each item, detaches the adapter and
 * closes open pop pages. The pop container calls showTitle when a sub-page opens; the back button
 * or hide run dispatchPopHidden, which lets each pop child react before restoreMainContent brings
 * the grid back. Colours come from the current keyboard theme at inflation.
 */
package com.bralerix.menu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.view.item.UserMenuView;
import com.bralerix.menu.view.popup.item.MenuItem2;
import com.bralerix.menu.view.pop.PopChild;
import com.bralerix.menu.view.pop.PopViewGroup;
import com.bralerix.menu.view.theme.MenuTheme;
import com.bralerix.widget.RatioFrameLayout;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MenuLayout extends RelativeLayout implements View.OnClickListener, PopViewGroup.PopViewListener {
    protected List<MenuItem2> items = new ArrayList<>();
    private MenuController.MenuListener menuListener;
    private RecyclerView recyclerView;
    protected PopViewGroup popContainer;
    private AppCompatImageView dismissButton;
    private AppCompatImageView kikaButton;
    private AppCompatImageView backButton;
    private AppCompatTextView titleView;
    protected LayoutInflater inflater;
    private RotateAnimation rotateAnimation;
    private View parentGroup;
    private MenuAdapter adapter;

    public MenuLayout(Context context, ViewGroup parent) {
        super(context);
        initViews(context);
        // parentGroup is stored after inflation and used only when setItems builds the adapter,
        // where it sizes the cards.
        this.parentGroup = parent;
    }

    public void setTheme(MenuTheme theme) {
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // The app theme is applied to the context before inflating, so the layout's theme
        // attributes resolve against it.
        context.setTheme(R.style.AppTheme);
        inflater.inflate(R.layout.layout_menu_main, this);
        final View mainMenu = findViewById(R.id.main_menu);
        String themeStyleId = null;
        if (ThemeManager.getInstance().getCurrentTheme() != null) {
            themeStyleId = ThemeManager.getInstance().getCurrentTheme().getName();
        }
        // Three named themes get a fixed translucent white mask; any other theme, or none, uses
        // its colorMenuBgMask colour, which defaults to translucent black.
        if ("Concise".equals(themeStyleId) || "Dolomite".equals(themeStyleId) || "Wind".equals(themeStyleId)) {
            mainMenu.setBackgroundColor(0x33FFFFFF);
        } else {
            mainMenu.setBackgroundColor(ThemeManager.getInstance().getColor("colorMenuBgMask", 0x33000000));
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        popContainer = (PopViewGroup) findViewById(R.id.pop_container);
        popContainer.setPopListener(this);
        int tintColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        // AND and then OR with 0x33 in the alpha byte keep the tint's RGB and fix alpha at 0x33:
        // tint 0xFF808080 gives 0x33808080, and the default 0 gives 0x33000000.
        final int dividerColor = 0x33FFFFFF & tintColor;
        findViewById(R.id.divider).setBackgroundColor(dividerColor | 0x33000000);
        dismissButton = (AppCompatImageView) findViewById(R.id.dismiss_btn);
        dismissButton.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        dismissButton.setOnClickListener(this);
        kikaButton = (AppCompatImageView) findViewById(R.id.menu_kika);
        kikaButton.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        kikaButton.setAlpha(0.5f);
        // INVISIBLE rather than GONE keeps the logo's space in the layout while it is hidden.
        kikaButton.setVisibility(AppConfig2.SHOW_KIKA_LOGO ? View.VISIBLE : View.INVISIBLE);
        backButton = (AppCompatImageView) findViewById(R.id.back_btn);
        backButton.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        backButton.setOnClickListener(this);
        titleView = (AppCompatTextView) findViewById(R.id.title);
        titleView.setTextColor(tintColor);
    }

    /**
     * Only children whose tag is a PopChild are notified. Other children are ignored. The grid
     * then comes back in place of the panel's title.
     */
    private void dispatchPopHidden() {
        for (int index = 0; index < popContainer.getChildCount(); index++) {
            final View child = popContainer.getChildAt(index);
            if (child.getTag() instanceof PopChild) {
                ((PopChild) child.getTag()).onPopHidden(popContainer);
            }
        }
        restoreMainContent();
    }

    public void show() {
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
            // The adapter is attached here and detached in hide, so the cards are bound again on
            // each show.
            recyclerView.setAdapter(adapter);
        }
        if (menuListener != null) {
            menuListener.onShow();
        }
        // The animation is built once and reused: a 300 ms linear turn from -45 to 0 degrees about
        // the button's center, held at its end.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
        }
        // Clearing first lets a repeated show restart the turn from -45.
        dismissButton.clearAnimation();
        dismissButton.startAnimation(rotateAnimation);
    }

    /**
     * Swaps the grid for a sub-page header: grid and dismiss go GONE while back and title appear;
     * the logo is hidden only when its flag is on, since otherwise it is already invisible.
     */
    @Override
    public void showTitle(String tilte) {
        if (recyclerView != null) {
            recyclerView.setVisibility(GONE);
        }
        if (dismissButton != null) {
            dismissButton.clearAnimation();
            dismissButton.setVisibility(GONE);
            if (AppConfig2.SHOW_KIKA_LOGO) kikaButton.setVisibility(GONE);
        }
        if (backButton != null) {
            backButton.setVisibility(VISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(tilte);
        }
    }

    public void setItems(ArrayList<MenuItem2> items) {
        this.items = items;
        // The column count comes from the orientation at this call, 6 in landscape and 4
        // otherwise; a later rotation does not change it.
        final int spanCount = InputState.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4;
        adapter = new MenuAdapter(items, inflater, parentGroup);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // The user menu footer fills a whole row: in portrait with 7 items, the rows hold
                // 4 and 3 cards and the footer starts a third row.
                if (adapter.getItemViewType(position) == MenuAdapter.VIEW_TYPE_MORE) {
                    spanSize = layoutManager.getSpanCount();
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    public void hide() {
        if (menuListener != null) {
            // Hiding is reported in order: the listener, then each item, after which the adapter
            // is detached and pop pages closed.
            menuListener.onHide();
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).onHide();
            }
        }
        recyclerView.setAdapter(null);
        // dispatchPopHidden also restores the grid, so the next show starts from the main page.
        dispatchPopHidden();
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_ANIM_OPTION));
    }

    @Override
    public void restoreMainContent() {
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }
        if (dismissButton != null) {
            // clearAnimation drops the rotation's held end state before the button is shown again.
            dismissButton.clearAnimation();
            dismissButton.setVisibility(VISIBLE);
            if (AppConfig2.SHOW_KIKA_LOGO) kikaButton.setVisibility(VISIBLE);
        }
        if (backButton != null) {
            backButton.setVisibility(GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Each frame is recorded after the children have drawn.
        super.dispatchDraw(canvas);
        PerformanceAnalyzer.getInstance().recordFrame();
    }

    public ViewGroup getPopContainer() {
        return popContainer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dismiss_btn:
                // Dismiss only informs the listener; hiding is left to whatever handles
                // onDismissClick.
                if (menuListener != null) {
                    menuListener.onDismissClick();
                }
                break;
            case R.id.back_btn:
                // Back closes pop pages the same way hide does, but without notifying items or
                // detaching the adapter.
                dispatchPopHidden();
                break;
        }
    }

    public void setMenuListener(MenuController.MenuListener listener) {
        this.menuListener = listener;
    }

    private static class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements UserMenuView.MoreButtonListener {
        /**
         * Large constants keep the two view types apart; setItems also uses VIEW_TYPE_MORE to give
         * the footer a full row.
         */
        static int VIEW_TYPE_ITEM = 0x1000;
        static int VIEW_TYPE_MORE = 0x1001;
        ArrayList<MenuItem2> items;
        UserMenuView footerProvider;
        LayoutInflater inflater;
        View anchorView;

        public MenuAdapter(ArrayList<MenuItem2> items, LayoutInflater inflater, View anchorView) {
            this.items = items;
            this.inflater = inflater;
            this.anchorView = anchorView;
        }

        @Override
        public int getItemCount() {
            // With the user menu enabled, one footer follows the items: 8 items give 9 positions,
            // and position 8 is VIEW_TYPE_MORE.
            return AppConfig2.SHOW_USER_MENU ? items.size() + 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (AppConfig2.SHOW_USER_MENU && position == getItemCount() - 1) {
                return VIEW_TYPE_MORE;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer's position equals items.size(), so only card holders index into items and
            // the footer never reaches items.get.
            if (holder instanceof ButtonViewHolder) {
                ((ButtonViewHolder) holder).bind(footerProvider);
            } else if (holder instanceof CardViewHolder) {
                ((CardViewHolder) holder).bind(items.get(position), inflater);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The local inflater uses the parent's context for holder views; the field inflater is
            // the one items build their content with in bind.
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder holder;
            if (viewType == VIEW_TYPE_MORE) {
                // One UserMenuView per adapter is created lazily and shared by every footer bind,
                // with the adapter as its listener so that onLoggedOut can rebind it.
                if (footerProvider == null) {
                    footerProvider = new UserMenuView(parent.getContext(), this);
                }
                View view = inflater.inflate(footerProvider.getLayoutId(), parent, false);
                holder = new ButtonViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.layout_card, parent, false);
                holder = new CardViewHolder(view, anchorView);
            }
            return holder;
        }

        @Override
        public void onLoggedOut() {
            // Rebinds only the last position, which holds the footer when the user menu is shown.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private static class ButtonViewHolder extends RecyclerView.ViewHolder {

        ButtonViewHolder(View itemView) {
            super(itemView);
        }

        void bind(UserMenuView provider) {
            provider.bindView(itemView);
        }
    }

    private static class CardViewHolder extends RecyclerView.ViewHolder {
        View anchorView;

        CardViewHolder(View itemView, View anchor) {
            super(itemView);
            itemView.setVisibility(VISIBLE);
            anchorView = anchor;
        }

        void bind(final MenuItem2 item, LayoutInflater inflater) {
            // Only RatioFrameLayout roots are bound; any other root is left empty.
            if (itemView instanceof RatioFrameLayout) {
                final RatioFrameLayout imageView = ((RatioFrameLayout) itemView);
                float ratio = 1;
                final int orientation = InputState.getInstance().getOrientation();
                final int spanCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4;
                // The ratio is a grid cell's width over a third of the anchor's height in portrait
                // or half in landscape: 1080x900 with 4 columns gives 270 / 300 = 0.9, and
                // 1920x600 with 6 gives 320 / 300 ≈ 1.07; without an anchor it stays 1.
                if (anchorView != null) {
                    float anchorWidth = anchorView.getWidth();
                    float anchorHeight = anchorView.getHeight();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ratio = (anchorWidth / spanCount) / (anchorHeight / 2.0f);
                    } else {
                        ratio = (anchorWidth / spanCount) / (anchorHeight / 3);
                    }
                }
                imageView.setRatio(ratio);
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                // Holders are recycled, so the previous item's view is removed before the current
                // item's view is added and told it is shown.
                imageView.removeAllViews();
                final View view = item.createView(inflater);
                imageView.addView(view, params);
                item.onShow();
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item's click listener is read at click time, so one set after
                        // binding still applies; with none, the click does nothing.
                        if (item.getClickListener() != null) {
                            item.getClickListener().onItemClick(item);
                        }
                    }
                });
            }
        }
    }
}
