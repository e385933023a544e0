/*
 * Turns a store page's layout entries into a flat list of RecyclerView rows, with one ad row
 * inserted when ads are enabled. setData expands each entry into Row objects through addRows and
 * records adPosition. getRow, getDataCount and getItemType translate adapter positions around that
 * ad slot, and createDataViewHolder and bindDataViewHolder map view types to holders and register
 * this adapter as their click listener. Clicks lead to designer, category or theme-detail screens,
 * chosen by pageKey and the tap's category. Slider holders are tracked so that setActive, pause
 * and resume can start or stop their auto-cycling, and the ad setters feed the values the base
 * class reads through the getters at the end.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.DesignerActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.holder.BannerHolder;
import com.bralerix.ui.adapter.holder.BaseLayoutViewHolder;
import com.bralerix.ui.adapter.holder.ColorListHolder;
import com.bralerix.ui.adapter.holder.CombineAdViewHolder;
import com.bralerix.ui.adapter.holder.DoubleItemHolder;
import com.bralerix.ui.adapter.holder.LinearItemHolder;
import com.bralerix.ui.adapter.holder.ListHolder;
import com.bralerix.ui.adapter.holder.SingleItemHolder;
import com.bralerix.ui.adapter.holder.SliderHolder;
import com.bralerix.ui.adapter.holder.TitleHolder;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.NetworkUtils;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of a store page (home, online themes, theme categories, designers) built from the page's
 * layout entries. A titled entry gets a title row; then its items are laid out by the entry type:
 * banner, one card per item (half a row), two cards a row, one line per item, a horizontal list,
 * a colour list or a slider. One native ad row follows the first block once ads are enabled.
 */
public class LayoutAdapter extends BaseAdAdapter implements BaseLayoutViewHolder.ItemClickListener,
        SingleItemHolder.ItemClickListener, LinearItemHolder.ItemActionListener,
        SliderHolder.SlideClickListener {

    /**
     * These values are compared with LayoutItemEntry.getType() in addRows and also serve as
     * RecyclerView view types; TYPE_AD is far above the others so it cannot clash with them.
     */
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_BANNER = 3;
    public static final int TYPE_SINGLE = 4;
    public static final int TYPE_DOUBLE = 5;
    public static final int TYPE_LINEAR = 6;
    public static final int TYPE_LIST = 7;
    public static final int TYPE_SLIDER = 8;
    public static final int TYPE_COLOR_LIST = 17;
    /**
     * A single card with the item name centred over a mask.
     */
    public static final int TYPE_SINGLE_NAMED = 18;
    public static final int TYPE_AD = 4096;

    /**
     * Chooses between designer and category navigation, picks the ad title config key and is
     * passed on when opening links and details.
     */
    private final String pageKey;
    /**
     * Holds every row except the ad slot; adapter positions after adPosition are one higher than
     * their index here.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Every slider holder created by this adapter, so that auto-cycling can be switched for all of
     * them at once.
     */
    private final List<SliderHolder> sliderHolders = new ArrayList<>();

    private String adUnitId;
    private String placementId;
    private int adType;
    private boolean hasAd = false;
    /**
     * The adapter position of the ad row, which is the row count after the first entry that
     * produced rows.
     */
    private int adPosition = 0;
    private AdListener2 adListener;
    /**
     * Sliders cycle only while active is true and paused is false.
     */
    private boolean active = true;
    private boolean paused = false;

    public LayoutAdapter(Context context, String pageKey) {
        super(context);
        this.pageKey = pageKey;
    }

    /**
     * One adapter row. Title, banner, list, slider and colour list rows hold the whole entry; card
     * and line rows hold a sub-entry with one or two items; singleSpan marks the card types.
     */
    private static class Row {
        final int viewType;
        final LayoutItemEntry entry;
        final boolean singleSpan;

        Row(int viewType, LayoutItemEntry entry, boolean singleSpan) {
            this.viewType = viewType;
            this.entry = entry;
            this.singleSpan = singleSpan;
        }
    }

    /**
     * Replaces the rows with those of the given entries.
     */
    public void setData(List<LayoutItemEntry> entries) {
        rows.clear();
        adPosition = 0;
        if (entries != null) {
            for (LayoutItemEntry entry : entries) {
                addRows(entry);
                // adPosition stays 0 while entries yield no rows. Example: an empty entry, then a
                // titled TYPE_DOUBLE entry with 3 items, gives a title row plus 2 double rows, so
                // adPosition becomes 3 and the ad follows them. With no rows at all, showsAd is
                // false, so the 0 is never used.
                if (adPosition == 0) {
                    // The ad row follows the first block.
                    adPosition = rows.size();
                }
            }
        }
        notifyDataSetChanged();
    }

    private void addRows(LayoutItemEntry entry) {
        // An entry without items adds nothing, not even its title row.
        if (entry == null || entry.getItems() == null || entry.getItems().isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(entry.getTitle())) {
            rows.add(new Row(TYPE_TITLE, entry, false));
        }
        List<Item> items = entry.getItems();
        switch (entry.getType()) {
            case TYPE_BANNER:
            case TYPE_LIST:
            case TYPE_SLIDER:
            case TYPE_COLOR_LIST:
                rows.add(new Row(entry.getType(), entry, false));
                break;
            case TYPE_DOUBLE:
                // Pairs items, with the last row possibly holding one item. Example: 5 items give
                // sublists [0,2), [2,4) and [4,5), so 3 rows.
                for (int i = 0; i < items.size(); i += 2) {
                    rows.add(new Row(TYPE_DOUBLE, subEntry(entry,
                            items.subList(i, Math.min(i + 2, items.size()))), false));
                }
                break;
            case TYPE_LINEAR:
                for (Item item : items) {
                    rows.add(new Row(TYPE_LINEAR, subEntry(entry, Collections.singletonList(item)), false));
                }
                break;
            case TYPE_SINGLE_NAMED:
                for (Item item : items) {
                    // Marked single span, so isSingleSpan reports them as taking one grid column.
                    rows.add(new Row(TYPE_SINGLE_NAMED, subEntry(entry, Collections.singletonList(item)), true));
                }
                break;
            // This branch covers TYPE_SINGLE as well as any type not listed above.
            default:
                for (Item item : items) {
                    rows.add(new Row(TYPE_SINGLE, subEntry(entry, Collections.singletonList(item)), true));
                }
                break;
        }
    }

    private static LayoutItemEntry subEntry(LayoutItemEntry entry, List<Item> items) {
        // The items are copied out of the subList view into a new list. The type, title and url
        // are kept so that clicks on a row navigate like clicks on the whole entry.
        return new LayoutItemEntry(entry.getType(), entry.getTitle(), entry.getUrl(), new ArrayList<>(items));
    }

    private boolean showsAd() {
        // With no rows, no ad row is counted even when ads are enabled.
        return hasAd && !rows.isEmpty();
    }

    /**
     * Maps an adapter position to its row, or null for the ad slot or a position out of range.
     * Example: with adPosition 3, position 5 gives rows.get(4).
     */
    private Row getRow(int position) {
        int realPosition = position;
        if (showsAd()) {
            if (position == adPosition) {
                return null;
            }
            if (position > adPosition) {
                realPosition -= 1;
            }
        }
        if (realPosition < 0 || realPosition >= rows.size()) {
            return null;
        }
        return rows.get(realPosition);
    }

    /**
     * True for the card rows that take one grid column; titles, lists, the ad and the footer take
     * the whole row.
     */
    public boolean isSingleSpan(int position) {
        Row row = getRow(position);
        return row != null && row.singleSpan;
    }

    @Override
    public int getDataCount() {
        return showsAd() ? rows.size() + 1 : rows.size();
    }

    @Override
    public int getItemType(int position) {
        if (showsAd() && position == adPosition) {
            return TYPE_AD;
        }
        Row row = getRow(position);
        // A position with no row falls back to TYPE_SINGLE.
        return row != null ? row.viewType : TYPE_SINGLE;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_AD:
                // The base class builds the ad holder.
                return super.createDataViewHolder(inflater, parent, viewType);
            case TYPE_TITLE:
                return TitleHolder.create(inflater, parent, 0);
            case TYPE_BANNER:
                return BannerHolder.createBanner(inflater, parent, 0);
            case TYPE_DOUBLE:
                return DoubleItemHolder.createDouble(inflater, parent, 0);
            case TYPE_LINEAR:
                return LinearItemHolder.createLinear(inflater, parent, 0);
            case TYPE_LIST:
                return ListHolder.createList(inflater, parent, 0);
            case TYPE_COLOR_LIST:
                return ColorListHolder.createColorList(inflater, parent, 0);
            case TYPE_SLIDER:
                SliderHolder sliderHolder = SliderHolder.createSlider(inflater, parent, 0);
                // Recorded so that updateSliders can reach this holder later.
                sliderHolders.add(sliderHolder);
                return sliderHolder;
            default:
                // Covers TYPE_SINGLE, TYPE_SINGLE_NAMED and any other type; only this branch
                // passes the view type on to its holder.
                return SingleItemHolder.createSingle(inflater, parent, viewType);
        }
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CombineAdViewHolder) {
            CombineAdViewHolder adHolder = (CombineAdViewHolder) holder;
            // Ad rows get this page's AdListener2, then the base class fills them.
            adHolder.setCallback(adListener);
            bindAd(adHolder, position);
            return;
        }
        Row row = getRow(position);
        if (row == null || !(holder instanceof BaseLayoutViewHolder)) {
            return;
        }
        BaseLayoutViewHolder layoutHolder = (BaseLayoutViewHolder) holder;
        // This adapter implements all four listener interfaces, so the casts pick which
        // setListener overload each holder gets.
        layoutHolder.setListener((BaseLayoutViewHolder.ItemClickListener) this);
        if (holder instanceof SingleItemHolder) {
            ((SingleItemHolder) holder).setListener((SingleItemHolder.ItemClickListener) this);
        } else if (holder instanceof LinearItemHolder) {
            ((LinearItemHolder) holder).setListener((LinearItemHolder.ItemActionListener) this);
        } else if (holder instanceof SliderHolder) {
            ((SliderHolder) holder).setListener((SliderHolder.SlideClickListener) this);
        }
        layoutHolder.bind(row.entry);
        // A slider bound while the page is paused or inactive is stopped at once, because
        // updateSliders acts only when that state changes.
        if (holder instanceof SliderHolder && (paused || !active)) {
            ((SliderHolder) holder).stopSlider();
        }
    }

    /**
     * "More" on a title row, or a tap on a banner card: the designers page opens the designer,
     * other pages open the themes of the category the entry links to.
     */
    @Override
    public void onItemClick(View view, LayoutItemEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.getUrl())) {
            return;
        }
        Intent intent;
        // On the designers page an entry's url is the designer key handed to DesignerActivity.
        if ("designer_page".equals(pageKey)) {
            intent = new Intent(view.getContext(), DesignerActivity.class);
            intent.putExtra("key_designer_key", entry.getUrl());
        } else {
            intent = CategoryThemesActivity.createIntentWithFrom(view.getContext(), entry.getUrl(),
                    entry.getTitle(), 0, entry.getType());
        }
        view.getContext().startActivity(intent);
    }

    /**
     * A tapped list or colour button opens its category; a tapped card or banner opens the theme
     * detail.
     */
    @Override
    public void onItemClickWithData(View view, LayoutItemEntry entry, Item item, String category) {
        if (item == null) {
            return;
        }
        // The "button" category opens the item's own key and name as a category instead of a
        // detail page.
        if ("button".equals(category)) {
            view.getContext().startActivity(CategoryThemesActivity.createIntentWithFrom(view.getContext(),
                    item.key, item.name, 0, entry != null ? entry.getType() : 0));
            return;
        }
        // The index is the item's place in the entry that the holder passed back, and 0 when there
        // is no entry.
        openDetail(view.getContext(), entry, item, entry != null ? entry.getItems().indexOf(item) : 0, category);
    }

    @Override
    public void onSlideClick(BaseSliderView sliderView, LayoutItemEntry itemEntry, Item item, int index) {
        openDetail(sliderView.getContext(), itemEntry, item, index, "slider");
    }

    /**
     * The download button of a card: the item's download link, or its detail if that fails.
     */
    @Override
    public void onItemClick(View v, Item item) {
        download(v, item);
    }

    @Override
    public void onItemAction(View v, Item item) {
        download(v, item);
    }

    private void download(View v, Item item) {
        if (item == null) {
            return;
        }
        // Falls back to the detail page when there is no download link or when openUrl returns
        // false.
        if (TextUtils.isEmpty(item.downloadUrl)
                || !AppLauncher.openUrl(v.getContext(), item.downloadUrl, pageKey)) {
            openDetail(v.getContext(), null, item, 0, "card");
        }
    }

    private void openDetail(Context ctx, LayoutItemEntry entry, Item item, int index, String itemString) {
        String categoryName = entry != null ? entry.getTitle() : null;
        Intent intent = ThemeDetailActivity.createIntentWithItemCategory(ctx, item, pageKey,
                categoryName, index, itemString);
        if (entry != null) {
            // Only clicks that come with an entry carry "fromLayout"; the download fallback passes
            // null and sends none.
            intent.putExtra("fromLayout", entry.getType());
        }
        ctx.startActivity(intent);
    }

    /**
     * An inactive page (stopped or out of sight) keeps its sliders still.
     */
    public void setActive(boolean active) {
        this.active = active;
        updateSliders();
    }

    public void pause() {
        paused = true;
        updateSliders();
    }

    public void resume() {
        paused = false;
        updateSliders();
    }

    private void updateSliders() {
        for (SliderHolder holder : sliderHolders) {
            // Holders whose sliderLayout is null are skipped.
            if (holder.sliderLayout == null) {
                continue;
            }
            if (active && !paused) {
                holder.sliderLayout.startAutoCycle();
            } else {
                holder.stopSlider();
            }
        }
    }

    @Override
    public void setAdEnabled(boolean adEnabled) {
        // Turning the ad on or off changes the count and shifts every position after adPosition,
        // so the whole list is redrawn.
        if (hasAd != adEnabled) {
            hasAd = adEnabled;
            notifyDataSetChanged();
        }
        super.setAdEnabled(adEnabled);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    @Override
    protected String getPageKey() {
        return pageKey;
    }

    /**
     * getNativeAdKey returns adUnitId, while getAdUnitId below returns placementId and getAdLimit
     * returns adType.
     */
    @Override
    protected String getNativeAdKey() {
        return adUnitId;
    }

    @Override
    protected String getAdTitle() {
        // The config key is chosen by whether this is the "home" page.
        return NetworkUtils.getFromConfig("home".equals(pageKey) ? "kika_home_native" : "kika_theme_native");
    }

    @Override
    protected String getAdUnitId() {
        return placementId;
    }

    @Override
    protected int getAdLimit() {
        return adType;
    }

    /**
     * Callback given to the ad rows of a page; it names the page the ad was shown on.
     */
    public static class AdListener2 implements CombineAdViewHolder.AdCallback {
        /**
         * The page key this callback names.
         */
        public final String pageKey;

        public AdListener2(String pageKey) {
            this.pageKey = pageKey;
        }
    }
}
