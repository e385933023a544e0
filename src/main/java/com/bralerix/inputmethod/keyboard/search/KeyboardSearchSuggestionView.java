/*
 * Shows emoji search results as a horizontal grid inside a frame inflated from a layout, and
 * converts raw result strings into EmojiKey objects. showEmojis builds the layout manager, adapter
 * and EmojiClickHandler on first use and reuses them afterward, handing each new list to the
 * adapter. clear drops all three, so the next showEmojis call rebuilds them with the current
 * orientation. computeHeight gives the container height used to size each item.
 */
package com.bralerix.inputmethod.keyboard.search;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralerix.download.util.DebugLog;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.ActionListener;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.ui.adapter.SuggestionAdapter;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardSearchSuggestionView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private RecyclerView resultList;
    private SuggestionAdapter adapter;
    private GridLayoutManager layoutManager;
    private EmojiClickHandler clickHandler;

    /**
     * Set to 2 by showEmojis and otherwise only through setStatus; never read within this class.
     */
    private int status;

    private View emptyView;
    private View tipsView;

    public KeyboardSearchSuggestionView(Context context) {
        super(context);
        initView(context);
    }

    public KeyboardSearchSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KeyboardSearchSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns 0 for a null context; in landscape the dimension is divided by 3, so 300 px becomes
     * 100.
     */
    public static int computeHeight(Context context) {
        int height = 0;
        if (context != null) {
            height = context.getResources().getDimensionPixelSize(R.dimen.keyboard_search_container_height);
            int orientation = InputState.getInstance().getOrientation();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = height / 3;
            }
        }
        return height;
    }

    public static List<EmojiKey> toEmojiKeys(List<String> targetList) {
        DebugLog.logDebug("[getEmojiKeyList] start, list size: " + targetList.size());
        List<EmojiKey> emojiKeys = new ArrayList<>();
        for (String value : targetList) {
            // Each string becomes comma-joined hex UTF-16 units, so "AB" gives "41,42"; each half
            // of a surrogate pair is written separately.
            int length = value.length();
            // hex char codes joined by commas
            String codes = "";
            for (int i = 0; i < length; i++) {
                codes += Integer.toHexString(value.charAt(i));
                if (i < length - 1) {
                    codes += ",";
                }
            }
            EmojiKey key = ((EmojiService) ServiceManager
                    .getService(ServiceCreator.SERVICE_EMOJI))
                    .createEmojiKey(AppHelper.getContext().getResources(), codes, 19);
            // Strings the service can't turn into a key yield null and are skipped, so the result
            // may be shorter than the input.
            if (key != null) {
                emojiKeys.add(key);
            }
        }
        DebugLog.logDebug("[getEmojiKeyList] end");
        return emojiKeys;
    }

    /**
     * Dropping these makes the next showEmojis call recreate them.
     */
    private void resetState() {
        layoutManager = null;
        adapter = null;
        clickHandler = null;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kb_search_suggestion_view_layout, this);
        tipsView = findViewById(R.id.kb_search_sug_tips);
    }

    public void clear() {
        resetState();
    }

    public void showEmojis(List<EmojiKey> keyList) {
        int orientation = InputState.getInstance().getOrientation();
        // Three columns in portrait, one in landscape; with horizontal orientation this count sets
        // the rows.
        int col = 3;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            col = 1;
        }

        status = 2;
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        resultList = (RecyclerView) findViewById(R.id.search_emoji_result);
        resultList.setVisibility(VISIBLE);
        // Built only once, so the column count from an orientation change applies only after
        // clear().
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(context, col);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            resultList.setLayoutManager(layoutManager);
        }

        if (adapter == null) {
            adapter = new SuggestionAdapter();
            // Item width is the container height divided by the column count, e.g. 300 / 3 = 100
            // px in portrait.
            adapter.setItemWidth(computeHeight(context) / col);
            resultList.setAdapter(adapter);
        }

        // The handler takes the keyboard view's action listener once and uses this view as the
        // anchor for its tips.
        if (clickHandler == null) {
            ActionListener actionListener = KeyboardHelper.getKeyboardView()
                    .getActionListener();
            clickHandler = new EmojiClickHandler(context, this, actionListener);
        }

        // Data and listener are set on every call, so each new result list replaces the previous
        // one in place.
        adapter.setData(keyList);
        adapter.setItemClickListener(clickHandler);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        super.attachLayoutAnimationParameters(child, params, index, count);
    }

    @Override
    public void onClick(View v) {
        if (tipsView != null && tipsView.getVisibility() == VISIBLE) {
            tipsView.setVisibility(GONE);
        }
    }

    @Override
    public void scheduleLayoutAnimation() {
        super.scheduleLayoutAnimation();
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
