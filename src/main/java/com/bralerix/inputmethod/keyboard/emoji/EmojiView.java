package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.inputmethod.keyboard.ActionListener;
import com.bralerix.inputmethod.keyboard.search.EmojiClickHandler;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.views.FunBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji tab of the function container: a row of categories over a grid of emoji. The first
 * category holds the recently sent emoji; the search tab in front opens the emoji search, whose
 * result list, when set, is shown in that tab. A tap goes through EmojiClickHandler (skin tones,
 * recents, commit).
 */
public class EmojiView extends FunBaseView {
    private static final int SPAN_COUNT = 8;
    /**
     * Unicode blocks of the other categories, with the label shown on their tab.
     */
    private static final int[][] CATEGORY_RANGES = {
            {0x1F600, 0x1F64F}, {0x1F910, 0x1F92F}, {0x1F466, 0x1F487},
            {0x1F400, 0x1F43F}, {0x1F330, 0x1F37F}, {0x1F680, 0x1F6C5}, {0x1F380, 0x1F3F0},
            {0x1F4A0, 0x1F4FC}};
    private static final String[] CATEGORY_LABELS = {"\u2605", "\uD83D\uDE00", "\uD83E\uDD14",
            "\uD83D\uDC66", "\uD83D\uDC31", "\uD83C\uDF4E", "\uD83D\uDE97", "\uD83C\uDF88", "\uD83D\uDCA1"};

    private LinearLayout categoryBar;
    private RecyclerView grid;
    private final EmojiAdapter adapter = new EmojiAdapter();
    private ActionListener actionListener = ActionListener.EMPTY_LISTENER;
    private List<EmojiKey> searchList;
    private int labelColor;
    private int category;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        categoryBar = new LinearLayout(getContext());
        categoryBar.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(categoryBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid = new RecyclerView(getContext());
        grid.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setup() {
        super.setup();
        buildCategoryBar();
        grid.setAdapter(adapter);
    }

    @Override
    public void showContent() {
        super.showContent();
        showCategory(searchList != null ? -1 : category);
    }

    @Override
    public void setKeyboardActionListener(ActionListener listener) {
        actionListener = listener != null ? listener : ActionListener.EMPTY_LISTENER;
    }

    @Override
    public void setTabLabelColor(int labelColor) {
        this.labelColor = labelColor;
        if (categoryBar != null) {
            for (int i = 0; i < categoryBar.getChildCount(); i++) {
                ((TextView) categoryBar.getChildAt(i)).setTextColor(labelColor);
            }
        }
    }

    /**
     * Shows the keys of an emoji search in front of the categories; null removes them.
     */
    public void setSearchList(List<EmojiKey> keys) {
        searchList = keys;
        buildCategoryBar();
        if (active) {
            showCategory(keys != null ? -1 : category);
        }
    }

    private void buildCategoryBar() {
        categoryBar.removeAllViews();
        addCategoryTab("\uD83D\uDD0D", -1);
        for (int i = 0; i < CATEGORY_LABELS.length; i++) {
            addCategoryTab(CATEGORY_LABELS[i], i);
        }
    }

    private void addCategoryTab(String label, final int index) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(labelColor);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == -1) {
                    // the search: the keys come back to type the query into its field
                    KeyboardHelper.closeModule(ModuleCreator.BOARD_EMOJI);
                    KeyboardHelper.openModuleDefault(ModuleCreator.EXTRA_SEARCH);
                } else {
                    showCategory(index);
                }
            }
        });
        categoryBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Index -1 is the search result, 0 the recent emoji, the others the Unicode blocks.
     */
    void showCategory(int index) {
        if (index >= 0) {
            category = index;
        }
        adapter.setKeys(index == -1 ? searchList : index == 0 ? recentKeys() : blockKeys(CATEGORY_RANGES[index - 1]));
        grid.scrollToPosition(0);
    }

    private static List<EmojiKey> recentKeys() {
        List<EmojiKey> keys = new ArrayList<>();
        List<Object> codes = StringUtils.stringToList(KeyboardPrefs.getEmojiRecentKeys());
        if (codes != null) {
            for (Object code : codes) {
                int codePoint = Integer.parseInt(String.valueOf(code));
                keys.add(key(codePoint));
            }
        }
        return keys;
    }

    private static List<EmojiKey> blockKeys(int[] range) {
        List<EmojiKey> keys = new ArrayList<>();
        for (int code = range[0]; code <= range[1]; code++) {
            keys.add(key(code));
        }
        return keys;
    }

    /**
     * The key of a single-code emoji, with its index in EmojiUtil.EMOJI_MASKS when it takes a
     * skin tone.
     */
    private static EmojiKey key(int code) {
        int index = -1;
        for (int i = 0; i < EmojiUtil.EMOJI_MASKS.length; i++) {
            if (EmojiUtil.EMOJI_MASKS[i] == code) {
                index = i;
                break;
            }
        }
        return new EmojiKey(code, new String(Character.toChars(code)), index);
    }

    @Override
    public void deactivate() {
        EmojiUtil.clearPressedState();
        super.deactivate();
    }

    private class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<EmojiKey> keys = new ArrayList<>();

        void setKeys(List<EmojiKey> items) {
            keys.clear();
            if (items != null) {
                keys.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView item = new TextView(parent.getContext());
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            int size = parent.getWidth() > 0 ? parent.getWidth() / SPAN_COUNT : ViewGroup.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final EmojiKey key = keys.get(position);
            final TextView item = (TextView) holder.itemView;
            item.setText(key.getText());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EmojiClickHandler(getContext(), EmojiView.this, actionListener).onEmojiClick(v, key);
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new EmojiClickHandler(getContext(), EmojiView.this, actionListener).onEmojiLongClick(v, key);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }
    }
}
