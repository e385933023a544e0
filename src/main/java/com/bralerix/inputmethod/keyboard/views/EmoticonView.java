/*
 * Shows a keyboard panel of text emoticons as swipeable grid pages, one per category, with a tab
 * strip kept in step with the pager and a first page of recently sent emoticons. initViews, run
 * from the base class's onFinishInflate, creates the views and adapters. showContent then reads
 * each category's string array, loads the recent list from preferences and binds the pager and
 * tabs. A tap travels from EmoticonHolder through EmoticonAdapter's listener to onEmoticonClick,
 * which posts the text on the event bus and moves it to the front of the recent deque. reset
 * writes that deque back to preferences as JSON so the next showContent can reload it.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.manager.EventLogger;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.widget.ProgressWheel;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.IndicatorTabs;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EmoticonView extends FunBaseView implements ViewPager.OnPageChangeListener, EmoticonClickListener, RecyclerViewIndicator.IndicatorSelectListener {
    /**
     * Static and shared by every instance; the list order defines both the pager pages and the
     * tabs, and index 0 is the recent page.
     */
    public static final List<Category2> CATEGORIES = new ArrayList<>();

    private ProgressWheel progressWheel;
    private ViewPager viewPager;
    private RecyclerViewIndicator indicator;
    private EmoticonPagerAdapter pagerAdapter;
    private CategoryAdapter indicatorAdapter;

    /**
     * Kept parallel to CATEGORIES by index, so entry i holds the strings for page i.
     */
    private List<List<String>> categoryItems;
    /**
     * Newest first and capped at 20 by addRecentKey; page 0's grid is filled from a copy of it.
     */
    private ArrayDeque<String> recentKeys = new ArrayDeque<>();
    protected ErrorView errorView;
    /**
     * Set in showContent before pages are created: 2 columns in portrait, 3 otherwise.
     */
    private int spanCount;
    /**
     * Read only when a grid is constructed, so grids that already exist keep the color they were
     * built with.
     */
    private int tabLabelColor;

    static {
        // Runs at class load and needs the application context already set; the recent tab's label
        // is the upper-cased recent string, while the other tabs use fixed emoticon labels.
        CATEGORIES.add(new Category2(R.array.emoticon_recent, AppHelper.getContext().getResources().getString(R.string.gif_recent).toUpperCase()));
        CATEGORIES.add(new Category2(R.array.emoticon_happy, "(^.^)"));
        CATEGORIES.add(new Category2(R.array.emoticon_sad, "(ToT)"));
        CATEGORIES.add(new Category2(R.array.emoticon_face, "ಠಠ"));
        CATEGORIES.add(new Category2(R.array.emoticon_animal, "(｡･ω･｡)"));
        CATEGORIES.add(new Category2(R.array.emoticon_action, "┗(＾0＾)┓"));
        CATEGORIES.add(new Category2(R.array.emoticon_kissing, "( ˘ ³˘)❤"));
        CATEGORIES.add(new Category2(R.array.emoticon_winking, "(o‿∩)"));
    }

    public EmoticonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first show opens the first real category rather than the recent page.
        selectedPage = 1;
    }

    public EmoticonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedPage = 1;
    }

    /**
     * Reads every category's string array into a fresh list in CATEGORIES order, which keeps page
     * indexes and list indexes aligned.
     */
    private void buildCategoryItems() {
        categoryItems = new ArrayList<>();
        for (Category2 category : CATEGORIES) {
            List<String> items = new ArrayList<>();
            Collections.addAll(items, getResources().getStringArray(category.arrayRes));
            categoryItems.add(items);
        }
    }

    // Moves the key to the front of the recent list, keeping at most 20 entries.
    private void addRecentKey(String key) {
        // Because remove matches by equals, a repeated key moves instead of being duplicated. For
        // example, with [a, b, c], clicking b gives [a, c] and then [b, a, c]; a 21st distinct key
        // pushes the oldest one off the tail.
        recentKeys.remove(key);
        recentKeys.addFirst(key);

        while (recentKeys.size() > 20) {
            recentKeys.removeLast();
        }
    }

    private void loadRecentKeys() {
        List<String> items = null;
        // Reads the JSON saved by reset under the same preference key; the default is an empty
        // string.
        String jsonString = PrefUtils.getString(AppHelper.getContext(), "emoticon_recent_keys", "");
        try {
            items = LoganSquare.parseList(jsonString, String.class);
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        // A parse failure, already logged, and a null result both fall back to an empty list, so
        // the recent page is simply empty.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clearing first replaces the in-memory deque with the stored order instead of appending
        // to it.
        recentKeys.clear();
        recentKeys.addAll(items);

        // The first page always shows the recent keys.
        categoryItems.remove(0);
        // Removing and then re-adding at index 0 keeps categoryItems the same length as
        // CATEGORIES; buildCategoryItems must have run first, because categoryItems is still null
        // until then.
        categoryItems.add(0, items);
    }

    private void showPages() {
        // Hides the progress wheel and binds both adapters. Setting the pager adapter builds the
        // pages from the current spanCount and lists, so showPages must come after those are
        // prepared.
        progressWheel.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        viewPager.setAdapter(pagerAdapter);
        indicatorAdapter.setItems(CATEGORIES);
        indicator.setAdapter(indicatorAdapter);
        indicator.setListener(this);
        // The tab highlight is set explicitly because the indicator is given a fresh adapter on
        // every show.
        indicatorAdapter.setSelectedPosition(selectedPage);
        viewPager.setCurrentItem(selectedPage);
    }

    @Override
    protected void initViews() {
        // Looks up the children of the inflated layout. Must run before showContent or
        // setTabLabelColor, both of which dereference the adapters created here.
        super.initViews();
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (RecyclerViewIndicator) findViewById(R.id.indicator);

        pagerAdapter = new EmoticonPagerAdapter();
        // Swipes reach onPageSelected, which keeps the tabs, selectedPage and the empty message in
        // step.
        viewPager.addOnPageChangeListener(this);

        indicatorAdapter = new CategoryAdapter();
        errorView = (ErrorView) findViewById(R.id.error);
    }

    @Override
    public void onIndicatorSelected(IndicatorItem item, int position, boolean userSelected) {
        // Ignores indicator items that are not Category2 entries.
        if (!(item instanceof Category2)) {
            return;
        }
        Category2 category = (Category2) item;
        // Analytics records only user taps, with the tab index and label.
        if (userSelected) {
            Analytics.Params params = Analytics.newParams();
            params.putParam("i", String.valueOf(position));
            params.putParam("tag", category.label);
            TraceLogger.logEventWithParams(getContext(), "emoticon", "category", "item", params);
        }
        selectedPage = position;
        indicatorAdapter.setSelectedPosition(selectedPage);
        // Only a user tap moves the pager; other selections update only selectedPage and the
        // highlight.
        if (userSelected) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void setTabLabelColor(int color) {
        indicatorAdapter.setSelectedColor(color);
        tabLabelColor = color;
        if (errorView != null)
          errorView.setColor(color);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.setCurrentItem(position);
        selectedPage = position;

        if (errorView != null) {
            if (position == 0 && recentKeys.size() == 0) {
                errorView.showEmptyContent();
                errorView.setVisibility(VISIBLE);
            } else if (errorView.getVisibility() == VISIBLE) {
                errorView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onEmoticonClick(String emoticonCode) {
        // The tapped text goes out on the default event bus as a KEYBOARD_CODE_TEXT message before
        // it is recorded as recent.
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_TEXT, emoticonCode));
        addRecentKey(emoticonCode);
        // While the recent page is the current one, it is not refreshed here, so its shown order
        // stays until the pages are rebuilt.
        if (selectedPage != 0) {
            // Finds page 0 through the integer tag set in instantiateItem. The grid can be absent
            // if the pager has not kept that page, which is why the result is checked for null.
            EmoticonGrid recentGrid = (EmoticonGrid) viewPager.findViewWithTag(0);
            if(recentGrid != null) {
                ((EmoticonAdapter)recentGrid.getAdapter()).setItems(recentKeys);
                recentGrid.getAdapter().notifyDataSetChanged();
            }
        }
        // Logs the sent emoticon's text to both the trace logger and the event logger.
        TraceLogger.logEventWithExtra(AppHelper.getContext(), "keyboard_emoticon", "send", "item", "content", emoticonCode);
        Analytics.Params params = Analytics.newParams();
        params.putParam("content", emoticonCode);
        EventLogger.getInstance().logEvent("keyboard_emoticon_send", params.getBundle(), 2);
    }

    @Override
    public void showContent() {
        // The base showContent sets the panel height and active flag before this panel prepares
        // its data.
        super.showContent();
        TraceLogger.logEvent(getContext(), "emoticon", "show", "item");
        EventLogger.getInstance().logEvent("emoticon_show", (Bundle) null, 2);
        // Chosen before showPages so every instantiated grid gets it: for example, 2 columns in
        // portrait and 3 in landscape.
        if (InputState.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        // Built once per view instance and kept across later shows.
        if (categoryItems == null) {
            buildCategoryItems();
        }
        // This reads the deque before loadRecentKeys refills it, so it reflects what was in memory
        // at that point, which is empty on the first show.
        if (recentKeys.size() == 0) {
            errorView.showEmptyContent();
            errorView.setVisibility(VISIBLE);
        }
        loadRecentKeys();

        showPages();
    }

    @Override
    public void reset() {
        super.reset();
        // Copies the deque in iteration order, newest first, which is the order loadRecentKeys
        // restores.
        List<String> items = new ArrayList<String>(recentKeys.size());
        for(String key : recentKeys) {
            items.add(key);
        }

        String recentKeysString;
        try {
            recentKeysString = LoganSquare.serialize(items);
        } catch (Exception e) {
            // If serialization fails, an empty string is stored, which the next load treats like
            // having no recents.
            recentKeysString = "";
            LogUtils.logException(e);
        }
        // Saved on every reset; FunBaseView.deactivate calls reset when another tab is chosen.
        PrefUtils.putString(AppHelper.getContext(), "emoticon_recent_keys", recentKeysString);

        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    /**
     * Supplies one EmoticonGrid per category, created on demand and removed when the pager drops
     * it.
     */
    class EmoticonPagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager destroy and recreate every page on a
            // data change instead of reusing the old views.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return CATEGORIES.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EmoticonGrid grid = new EmoticonGrid(getContext());
            // The integer tag is what onEmoticonClick searches for to find the recent page.
            grid.setTag(position);
            grid.setSpanCount(spanCount);
            // Page 0 takes its items from the recent deque; the grid's adapter copies them, so
            // later deque changes need another setItems call.
            if (position == 0) {
                grid.setItems(recentKeys);
            } else {
                grid.setItems(categoryItems.get(position));
            }
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A vertical grid that starts with 2 columns; instantiateItem then sets spanCount.
     */
    class EmoticonGrid extends RecyclerView {
        private final EmoticonAdapter adapter;

        public EmoticonGrid(Context context) {
            super(context);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
            setLayoutManager(layoutManager);
            adapter = new EmoticonAdapter();
            adapter.setTextColor(tabLabelColor);
            // Every cell tap in every grid is routed to the enclosing view's onEmoticonClick.
            adapter.setClickListener(EmoticonView.this);
            setAdapter(adapter);
        }

        public void setItems(Collection<String> items) {
            adapter.setItems(items);
        }

        public void setSpanCount(int spanCount) {
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    /**
     * A tab entry: arrayRes names the string array of emoticons for that page, and label is the
     * tab text.
     */
    public static class Category2 extends IndicatorTabs.IndicatorCategory {
        public Integer arrayRes;
        public String label;

        public Category2(int arrayRes, String label) {
            this.arrayRes = arrayRes;
            this.label = label;
        }
    }

    /**
     * Draws the category tabs. The selected tab is fully opaque with its underline shown; other
     * tabs are 40% opaque with the underline hidden.
     */
    static class CategoryAdapter extends IndicatorAdapter {
        private int selectedColor;

        @Override
        protected void onPositionChanged(int position) {

        }

        @Override
        protected void highlightItem(IndicatorViewHolder holder, int position) {
            Category2 category = getCategory(position);
            if (category != null) {
                CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
                bindLabel(viewHolder, category);
                viewHolder.labelView.setAlpha(1.0f);
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void dimItem(IndicatorViewHolder holder, int position) {
            Category2 category = getCategory(position);
            if (category != null) {
                CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
                viewHolder.lineView.setVisibility(View.INVISIBLE);
                bindLabel(viewHolder, category);
                viewHolder.labelView.setAlpha(0.40f);
                viewHolder.labelView.setBackgroundColor(ContextCompat.getColor(viewHolder.labelView.getContext(), R.color.transparent));
            }
        }

        /**
         * Skips categories with an empty label. Otherwise the label text and the underline both
         * use selectedColor, so they always match.
         */
        private void bindLabel(CategoryViewHolder holder, Category2 category) {
            if (category == null || TextUtils.isEmpty(category.label)) {
                return;
            }
            holder.labelView.setText(category.label);
            holder.labelView.setTextColor(selectedColor);
            holder.lineView.setBackgroundColor(selectedColor);
        }

        public Category2 getCategory(int position) {
            // Positions out of range give null, which highlightItem and dimItem check for. The
            // cast requires the items to be Category2, as setItems(CATEGORIES) provides.
            return (position >= 0 && position < getItemCount()) ? (Category2) items.get(position) : null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public IndicatorViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.keyboard_indicator_layout, parent, false);
            return new CategoryViewHolder(view);
        }

        public void setSelectedColor(int color) {
            this.selectedColor = color;
        }

        @Override
        public IndicatorItem getItemAt(int position) {
            return this.getCategory(position);
        }
    }

    static class CategoryViewHolder extends IndicatorAdapter.IndicatorViewHolder {
        TextView labelView;
        View lineView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.indicator);
            lineView = itemView.findViewById(R.id.indicator_line);
        }
    }

    public static class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> items;
        /**
         * Guards the clear-and-refill pair; the change notice is sent after the lock is released.
         */
        private final Object lock = new Object();
        private EmoticonClickListener clickListener;
        private int textColor;

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setClickListener(EmoticonClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public EmoticonAdapter() {
            items = new ArrayList<>();
        }

        /**
         * Copies the given collection, so the grid keeps its own snapshot; for example, the deque
         * can gain keys without the recent grid changing.
         */
        public void setItems(Collection<String> items) {
            synchronized (lock) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The color is fixed when a holder is created, so recycled holders keep the color they
            // were created with.
            return EmoticonHolder.create(LayoutInflater.from(parent.getContext()), parent, textColor);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmoticonHolder) {
                EmoticonHolder emoticonHolder = (EmoticonHolder) holder;
                emoticonHolder.bindText(getItem(position));
                // The listener is set again on every bind because holders are reused for different
                // positions.
                emoticonHolder.setClickListener(clickListener);
            }
        }
    }

    public static class EmoticonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        private EmoticonClickListener clickListener;
        private int textColor;

        public EmoticonHolder(View v, int textColor) {
            super(v);
            this.textColor = textColor;
            // The inflated item layout's root must be a TextView, or this cast throws.
            textView = (TextView) v;
        }

        public static EmoticonHolder create(LayoutInflater inflater, ViewGroup parent, int textColor) {
            return new EmoticonHolder(inflater.inflate(R.layout.keyboard_item_emoticon, parent, false), textColor);
        }

        public void setClickListener(EmoticonClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void bindText(String text) {
            // Theme type 3 supplies its own text color.
            if(ThemeManager.getInstance().getCurrentThemeType() == 3) {
                // Theme type 3 is cast to CustomKeyboardTheme to read its text color.
                textView.setTextColor(((CustomKeyboardTheme) ThemeManager.getInstance().getCurrentTheme()).getTextColor());
            } else {
                textView.setTextColor(this.textColor);
            }
            textView.setText(text);
            // The holder itself handles the click, and it sends back the exact text it displays.
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing until a listener has been set.
            if (v.equals(textView) && clickListener != null) {
                clickListener.onEmoticonClick(textView.getText().toString());
            }
        }
    }
}
