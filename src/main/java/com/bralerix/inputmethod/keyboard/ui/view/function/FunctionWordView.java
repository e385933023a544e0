/*
 * Shows suggestions in one of three arrangements: a row of up to five equal-weight words, a grid
 * of wordCount columns whose middle slot gets a larger share of the width, or the typed word
 * beside an add-to-dictionary hint. Eighteen word views and dividers are built once and reused;
 * each update empties wordsContainer and re-adds what it needs. Taps send the suggestion index to
 * the SuggestListener, and a long press or upward drag opens a more-suggestions popup, after which
 * dispatchTouchEvent routes touches into it.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.latin.analysis.SuggestionReporter;
import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.suggestions.MoreSuggestionsPane;
import com.android.inputmethod.latin.suggestions.MoreSuggestionsView;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.KeyboardPanel;
import com.bralerix.inputmethod.keyboard.KeyboardState;
import com.bralerix.inputmethod.keyboard.input.SuggestListener;
import com.bralerix.inputmethod.keyboard.sticker.EventBus2;
import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.support.EntryViewFactory;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.support.SuggestionStyler;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.keyboard.ui.util.TextFitter;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.Font;
import com.bralerix.widget.MeasureSensitiveTextView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunctionWordView extends RelativeLayout {

    /**
     * Number of word views and dividers built in createWordViews; the grid columns and the
     * five-word row index into these lists, so both must stay within it.
     */
    private static final int MAX_SUGGESTIONS = 18;
    private static final int MAX_TYPED_SUGGESTIONS = 5;

    private LinearLayout wordsContainer;

    private LinearLayout entryContainer;

    private List<TextView> wordViews = new ArrayList<>();

    private List<View> dividerViews = new ArrayList<>();

    private TextView typedWordView;

    private TextView arrowView;

    private TextView addToDictionaryView;

    /**
     * Starts as EMPTY rather than null so the click handler and showMoreSuggestions can call
     * size() before the first setSuggestions.
     */
    private SuggestedWords suggestions = SuggestedWords.EMPTY;

    private SuggestListener wordListener;

    private int typeStyle;

    private int hintColumn;

    /**
     * Column count of the grid, default 3; index wordCount / 2 is the middle column, e.g. 1 for 3
     * columns and 2 for 5.
     */
    private int wordCount;

    private float dimRatio;

    /**
     * Share of the free width given to the middle grid column and to the typed word in the
     * dictionary hint; default 0.4.
     */
    private float centerRatio;

    /**
     * The popup width handed to the builder is the strip width times this ratio.
     */
    private float moreSuggestionsWidthRatio;

    /**
     * Left plus right compound padding of the first word view, taken as the padding of every word
     * view when widths are computed.
     */
    private int wordPadding;

    private Drawable hintDrawable;

    /**
     * Set by the row and grid layouts and checked by showMoreSuggestions before it opens the
     * popup.
     */
    private boolean hasMoreSuggestions;

    private List<EntryHolder> entryPresenters = new ArrayList<>();

    private View moreSuggestionsContainer;

    private GestureDetector gestureDetector;

    /**
     * Latest touch seen while the popup is closed; lastDownX and lastDownY copy these when the
     * popup opens and become the origin of the tolerance test.
     */
    private int lastDownX;
    private int lastDownY;
    private int downX;
    private int downY;
    private int modalTolerance;
    /**
     * False from the moment the popup opens until the opening gesture lifts or leaves the
     * tolerance box; only then are touches passed into the popup.
     */
    private boolean forwardingTouches = false;

    private MoreSuggestionsPane.MoreSuggestionsBuilder moreSuggestionsBuilder;
    private MoreSuggestionsView moreSuggestionsView;

    /**
     * distanceY > 0 means the finger moved up since the previous callback and deltaY < 0 means it
     * is above the first down point, so only an upward drag tries to open the popup.
     */
    private GestureDetector.OnGestureListener scrollListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                        float distanceY) {
                    float deltaY = e2.getY() - e1.getY();
                    return distanceY > 0 && deltaY < 0 && showMoreSuggestions();
                }
            };

    /**
     * A pick is forwarded with its list index, then the popup closes.
     */
    private MoreSuggestionsPane.SuggestionListener moreSuggestionsListener =
            new MoreSuggestionsPane.SuggestionListener() {
        @Override
        public void onSuggestionSelected(int listIndex, SuggestedWords.SuggestedWord word) {
            if (wordListener != null) {
                wordListener.onCandidates(listIndex, word);
            }
            if (moreSuggestionsView != null) moreSuggestionsView.dismiss();
        }

        @Override
        public void onDismissed() {
            if (moreSuggestionsView != null) moreSuggestionsView.dismiss();
        }
    };

    private KeyboardPanel.PanelListener panelListener = new KeyboardPanel.PanelListener() {
        @Override
        public void onShowPanel(KeyboardPanel panel) {
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_SHOW_PANEL, panel));
        }

        @Override
        public void onHidePanel(KeyboardPanel panel) {
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_HIDE_PANEL, panel));
        }

        @Override
        public void onPanelClosed(KeyboardPanel panel) {
            if (moreSuggestionsView != null) moreSuggestionsView.dismiss();
        }
    };

    /**
     * Shared by the typed word, arrow and hint: sends the stored typed word to the listener, logs
     * it, empties the strip and posts FUNCTION_SWITCH_ENTRY.
     */
    private OnClickListener addToDictionaryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (wordListener != null) {
                wordListener.onTextUpdate(getAddToDictionaryWord());
            }
            TraceLogger.logEvent(getContext(), "persondictionary_keyboard", "save",
                    "item", "w", getAddToDictionaryWord());
            wordsContainer.removeAllViews();
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_SWITCH_ENTRY));
        }
    };

    /**
     * Tags hold the suggestion index, not the column; dividers share this listener but carry no
     * Integer tag, so the first check ignores them.
     */
    private OnClickListener wordClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof Integer)) {
                return;
            }
            final int index = (int) v.getTag();
            // Grid columns left empty keep the tag from an earlier, longer list, so an index past
            // the current size is dropped.
            if (index >= suggestions.size()) {
                return;
            }

            final SuggestedWords.SuggestedWord suggestedWord = suggestions.getWordInfo(index);
            // delCount ends as the smaller of 3 and the list size, e.g. 3 for five words and 2 for
            // two; that many leading words are reported with the tapped index.
            int delCount = 3;
            if (suggestions.size() > 3) {
                delCount = 3;
            } else {
                delCount = suggestions.size();
            }
            Vector<String> suggestedList = new Vector<>(delCount);
            for (int i = 0; i < delCount; i++) {
                suggestedList.add(suggestions.getWord(i));
            }
            SuggestionReporter.getInstance().reportSuggestions(index, false,
                    suggestedList, 2);
            if (wordListener != null) {
                wordListener.onCandidates(index, suggestedWord);
            }
        }
    };

    /**
     * Returns whether the popup opened, so the long press stays unconsumed when there is nothing
     * more to show.
     */
    private OnLongClickListener wordLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            AudioHapticManager.getInstance().onKeyPressed(-1,
                    FunctionWordView.this);
            return showMoreSuggestions();
        }
    };

    public FunctionWordView(Context context) {
        this(context, null);
    }

    public FunctionWordView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    public FunctionWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Middle column gets centerRatio and the others split the rest evenly; with wordCount 3 and
     * centerRatio 0.4, index 1 gets 0.4 and indices 0 and 2 get 0.3 each.
     */
    private float weightFor(int index) {
        return index == wordCount / 2 ? centerRatio : (1f - centerRatio) / (wordCount - 1);
    }

    /**
     * Free width is the total minus padding for every word and one divider between each pair,
     * scaled by the column weight: width 1000, padding 20, divider 2, three columns gives 936, so
     * 374 for the middle and 280 per side. Needs divider 0 measured in init.
     */
    private int offsetFor(int index, int width) {
        int pad = wordPadding;
        int offset = width - (wordCount * pad + (wordCount - 1) * dividerViews
                .get(0).getMeasuredWidth());
        return (int) (offset * weightFor(index));
    }

    /**
     * createWordViews must run before divider 0 is measured and wordPadding is read, since both
     * take the first entries of the lists it fills.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        SuggestionStyler.applyTopBarBackground(this);
        SuggestionStyler.loadThemeColors();

        LayoutInflater.from(context).inflate(R.layout.function_word_view, this);

        wordsContainer = (LinearLayout) findViewById(R.id.words_container);
        entryContainer = (LinearLayout) findViewById(R.id.entry_container);
        // Values are read by position in the SuggestionStripView styleable, each with a default
        // used when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SuggestionStripView,
                defStyle, R.style.SuggestionStripView);

        typeStyle = ta.getInt(0, 0);
        hintColumn = ta.getInt(9, 2);
        wordCount = ta.getInt(7, 3);

        dimRatio = ResourceUtils.getFraction(ta, 6, 1.0f);
        centerRatio = ResourceUtils.getFraction(ta, 8, 0.4f);
        moreSuggestionsWidthRatio = ResourceUtils.getFraction(ta, 10, 1.0f);

        ta.recycle();

        createWordViews();
        int textColor = ThemeManager.getInstance().getColor("colorAutoCorrect", 0);
        float hintTextSize = getResources().
                getDimension(R.dimen.more_suggestions_hint_text_size);
        hintDrawable = SuggestionStyler.createEllipsisDrawable(getResources(), hintTextSize,
                textColor);
        // Measured once here so its width is ready for offsetFor and the hint layout before any
        // real layout pass.
        dividerViews.get(0).measure(-1, -1);
        wordPadding = wordViews.get(0).getCompoundPaddingLeft()
                + wordViews.get(0).getCompoundPaddingRight();

        gestureDetector = new GestureDetector(context, scrollListener);
        modalTolerance = getResources()
                .getDimensionPixelOffset(R.dimen.more_suggestions_modal_tolerance);
    }

    /**
     * Divider i pairs with word i and is skipped for the first, so no view is added twice. With
     * seven words, five are shown and hasMoreSuggestions is true; with three, all show and it is
     * false.
     */
    private void showWordRow(SuggestedWords words) {
        int count = Math.min(words.size(), MAX_TYPED_SUGGESTIONS);
        int textColor = ThemeManager.getInstance().getColor("colorAutoCorrect", 0);
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                wordsContainer.addView(dividerViews.get(i));
            }
            TextView word = wordViews.get(i);
            word.setEnabled(true);
            word.setTextColor(textColor);
            word.setTag(i);
            word.setText(words.getWord(i));
            word.setTextScaleX(1.0f);
            word.setCompoundDrawables(null, null, null, null);
            wordsContainer.addView(word);
            SuggestionStyler.setViewWeight(word, 1.0f);
        }
        hasMoreSuggestions = words.size() > count;

    }

    /**
     * Clears the text of all wordCount columns, then places the first min(size, wordLimit) words
     * into columns chosen by getCenteredIndex; the tag keeps the list index so a click reports the
     * word, not its column.
     */
    private void fillWordViews(SuggestedWords words, int wordLimit) {
        TextView word;
        for (int i = 0; i < wordCount; i++) {
            // clear the word views
            word = wordViews.get(i);
            word.setText(null);
        }
        int count = Math.min(words.size(), wordLimit);
        for (int i = 0; i < count; i++) {
            int col = SuggestionStyler.getCenteredIndex(i, words, wordCount);
            word = wordViews.get(col);
            word.setTag(i);

            word.setText(SuggestionStyler.getStyledSuggestion(words, i, this.typeStyle));
            final boolean isLastSuggestedWord = i == wordCount / 2;
            word.setTextColor(SuggestionStyler.getSuggestionColor(i, words,
                    isLastSuggestedWord, dimRatio));
        }
    }

    private void showAddToDictionaryHint(String word, int width, String hintText) {
        ensureTypedViews();
        // Space left after one divider, two paddings and the container's measured height; e.g.
        // 1000 - 2 - 40 - 120 = 838, of which the typed word may take 838 * 0.4 = 335 and the hint
        // the rest minus the arrow width.
        int addHintMaxWidth = width - dividerViews.get(0).getMeasuredWidth() - 2 * wordPadding
                - wordsContainer.getMeasuredHeight();
        int typedTextColor = ThemeManager.getInstance().getColor("colorTypedWord", 0);
        int autoCorrectTextColor = ThemeManager.getInstance().getColor("colorAutoCorrect", 0);
        typedWordView.setTextColor(typedTextColor);
        typedWordView.setText(word);
        int typedWordViewMaxWidth = (int) (addHintMaxWidth * centerRatio);
        TextFitter.ellipsizeToWidth(typedWordView, typedWordViewMaxWidth, 0.6f);
        // The tag keeps the whole word, so getAddToDictionaryWord returns it even when the shown
        // text is ellipsized.
        typedWordView.setTag(word);
        wordsContainer.addView(typedWordView);
        SuggestionStyler.setViewWeight(typedWordView, centerRatio);
        wordsContainer.addView(dividerViews.get(0));
        arrowView.setTextColor(autoCorrectTextColor);
        arrowView.setText("←");
        wordsContainer.addView(arrowView);
        addToDictionaryView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addToDictionaryView.setTextColor(autoCorrectTextColor);
        addToDictionaryView.setText(hintText);
        int addHintViewMaxWidth = addHintMaxWidth - typedWordViewMaxWidth
                - arrowView.getWidth();
        float requiredScale = TextFitter.getScaleToFit(addToDictionaryView, addHintViewMaxWidth);
        addToDictionaryView.setTextScaleX(requiredScale);
        wordsContainer.addView(addToDictionaryView);
        SuggestionStyler.setViewWeight(addToDictionaryView, 1.0f - centerRatio);
        typedWordView.setOnClickListener(addToDictionaryClickListener);
        arrowView.setOnClickListener(addToDictionaryClickListener);
        addToDictionaryView.setOnClickListener(addToDictionaryClickListener);
    }

    /**
     * Inflates the typed word, arrow and hint views once on first use; the arrow and hint share a
     * layout, and getAddToDictionaryWord depends on these existing.
     */
    private void ensureTypedViews() {
        if (typedWordView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            typedWordView = (TextView) inflater.inflate(R.layout.suggestion_word, null);
            arrowView = (TextView) inflater.inflate(R.layout.hint_add_to_dictionary, null);
            addToDictionaryView = (TextView) inflater.inflate(R.layout.hint_add_to_dictionary,
                    null);
        }
    }

    /**
     * Always adds all wordCount columns, filled or not, each capped at its offsetFor width and
     * weighted by weightFor.
     */
    private void showSuggestionsGrid(SuggestedWords words, boolean shouldSimulate) {
        wordsContainer.removeAllViews();
        KeyboardState.suppressUpdates = true;

        // With shouldSimulate only the first word is filled; the other columns stay blank but are
        // still laid out.
        int suggestionCount = shouldSimulate ? 1 : wordCount;
        fillWordViews(words, suggestionCount);
        int availableWidth = SuggestionStyler.getAvailableWidth(wordsContainer);
        // When the container reports a width of 0, a width from KeyboardHelper is used instead.
        if (availableWidth == 0) {
            availableWidth = KeyboardHelper.getOneHandedHeight();
        }
        TextView word;
        // More words than columns puts the ellipsis drawable on the middle column to show the
        // popup has more.
        hasMoreSuggestions = words.size() > wordCount;
        for (int i = 0; i < wordCount; i++) {
            int maxWidth = offsetFor(i, availableWidth);
            word = wordViews.get(i);
            if (i == wordCount / 2 && hasMoreSuggestions) {
                SuggestionStyler.applyEllipsis(wordViews.get(i), hintDrawable, maxWidth);
            } else {
                SuggestionStyler.applyEllipsis(wordViews.get(i), null, maxWidth);
            }
            wordsContainer.addView(word);
            SuggestionStyler.setViewWeight(word, weightFor(i));
        }
    }

    /**
     * The flat divider layout is used when the current theme id equals 2; every word gets the
     * keyboard typeface and the shared listeners.
     */
    private void createWordViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        boolean hasDivider = ThemeManager.getInstance().getCurrentThemeId()
                == 2 ? true : false;
        Typeface typeface = Typeface.DEFAULT;
        if (Font.isSupport()) {
            // get the font type of keyboard
            typeface = Font.getInstance().getFontType(getContext().getApplicationContext());
        }
        for (int i = 0; i < MAX_SUGGESTIONS; i++) {
            MeasureSensitiveTextView word = (MeasureSensitiveTextView) inflater
                    .inflate(R.layout.suggestion_word, null);
            word.setTypeface(typeface);
            word.setOnClickListener(wordClickListener);
            word.setOnLongClickListener(wordLongClickListener);
            wordViews.add(word);
            View divider;
            if (hasDivider) {
                divider = inflater.inflate(R.layout.suggestion_divider_flat, null);
            } else {
                divider = inflater.inflate(R.layout.suggestion_divider, null);
            }
            divider.setOnClickListener(wordClickListener);
            dividerViews.add(divider);
        }
    }

    /**
     * Opens the popup only when a keyboard exists and the last layout had more words than it
     * showed; the popup views and builder are created once and reused.
     */
    private boolean showMoreSuggestions() {
        KeyboardLayout keyboard = KeyboardHelper.getKeyboard();
        if (keyboard == null) return false;
        if (hasMoreSuggestions) {
            if (moreSuggestionsContainer == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                moreSuggestionsContainer = inflater.inflate(R.layout.more_suggestions, null);
                moreSuggestionsView = (MoreSuggestionsView)
                        moreSuggestionsContainer.findViewById(R.id.more_suggestions_view);
                moreSuggestionsBuilder = new MoreSuggestionsPane.MoreSuggestionsBuilder(getContext(),
                        moreSuggestionsView);
            }
            int padding = moreSuggestionsContainer.getPaddingLeft()
                    + moreSuggestionsContainer.getPaddingRight();
            int width = getWidth() - padding;
            moreSuggestionsBuilder.layoutSuggestions(suggestions, wordCount,
                    width, (int) (width * moreSuggestionsWidthRatio), hintColumn, keyboard);
            moreSuggestionsView.setKeyboard(moreSuggestionsBuilder.build());
            moreSuggestionsContainer.measure(-2, -2);

            final int pointX = getWidth() / 2;
            final int pointY = -getResources().
                    getDimensionPixelOffset(R.dimen.more_suggestions_bottom_gap);
            moreSuggestionsView.showAt(FunctionWordView.this, panelListener, pointX, pointY,
                    moreSuggestionsListener);
            // The touch that opened the popup becomes the tolerance origin, and visible words lose
            // their pressed state because later touches go to the popup.
            forwardingTouches = false;
            lastDownX = downX;
            lastDownY = downY;
            for (int i = 0; i < wordCount; i++) {
                wordViews.get(i).setPressed(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Empties the strip and closes any popup before storing the list, whose isWordRow flag picks
     * the row or grid layout.
     */
    public void setSuggestions(SuggestedWords words, boolean shouldSimulate) {
        wordsContainer.removeAllViews();
        if (moreSuggestionsView != null) moreSuggestionsView.dismiss();
        suggestions = words;
        if (suggestions.isWordRow) {
            showWordRow(suggestions);
        } else {
            showSuggestionsGrid(suggestions, shouldSimulate);
        }
    }

    public void showAddToDictionaryHint(String word) {
        wordsContainer.removeAllViews();
        if (moreSuggestionsView != null) moreSuggestionsView.dismiss();
        String hintText = getContext().getString(R.string.hint_add_to_dictionary);
        showAddToDictionaryHint(word, getWidth(), hintText);
    }

    /**
     * Old holders are released before new ones are bound; a null list leaves the container empty.
     */
    public void setEntries(List<EntryModel> entryList) {
        entryContainer.removeAllViews();
        for (EntryHolder holder : entryPresenters) {
            holder.release();
        }
        entryPresenters.clear();
        if (entryList == null) {
            return;
        }
        for (EntryModel entry : entryList) {
            View entryView = EntryViewFactory.createEntryView(entry, getContext());
            EntryHolder presenter = EntryViewFactory.bindEntry(entryView, entry);
            entryPresenters.add(presenter);
            entryContainer.addView(entryView);
        }
    }

    public boolean isMoreSuggestionsShowing() {
        return moreSuggestionsView != null && moreSuggestionsView.isShowing();
    }

    /**
     * While the popup is showing every event is consumed here and none reaches the strip's
     * children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        if (moreSuggestionsView != null && moreSuggestionsView.isShowing()) {
            int x = (int) me.getX(me.getActionIndex());
            int y = (int) me.getY(me.getActionIndex());

            if (forwardingTouches) {
                me.setLocation(moreSuggestionsView.translateX(x),
                        moreSuggestionsView.translateY(y));
                moreSuggestionsView.onTouchEvent(me);
            } else {
                // touches within the tolerance of the opening gesture are not forwarded yet
                int action = me.getAction();
                // Horizontal distance is checked both ways but vertical only upward: with
                // tolerance 30 and origin y 100, y 80 stays held, y 60 starts forwarding, and any
                // downward move stays held. Lifting inside selects the current popup item.
                if (Math.abs(x - lastDownX) < modalTolerance
                        && (lastDownY - y) < modalTolerance) {
                    if (action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_POINTER_UP) {
                        forwardingTouches = true;
                        moreSuggestionsView.selectCurrent();
                    }
                } else {
                    forwardingTouches = true;
                }
            }
        } else {
            // Recorded on every event so showMoreSuggestions can take the origin if the detector
            // opens the popup.
            downX = (int) me.getX();
            downY = (int) me.getY();
            if (gestureDetector.onTouchEvent(me)) {
                return true;
            }
            // An active EventBus2 is dismissed; the event is swallowed only when it had pending
            // items and reports them handled.
            EventBus2 eventBus2 = EventBus2.getInstance();
            if (eventBus2.isActive()) {
                eventBus2.dismiss();
                if (eventBus2.hasPending()) {
                    eventBus2.clear();
                    if (eventBus2.isHandled()) {
                        return true;
                    }
                }
            }
            return super.dispatchTouchEvent(me);
        }
        return true;
    }

    /**
     * Valid only after the hint layout ran, since typedWordView is created lazily by
     * ensureTypedViews.
     */
    public String getAddToDictionaryWord() {
        return (String) typedWordView.getTag();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Holders are released and the list emptied, so entries must be set again after
        // reattaching.
        for (EntryHolder holder: entryPresenters) {
            holder.release();
        }
        entryPresenters.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; only FUNCTION_HIDE_MORE_SUGGESTION is handled, closing the popup if
     * one was built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsg event) {
        if (event.type == EventMsg.Type.FUNCTION_HIDE_MORE_SUGGESTION
                && moreSuggestionsView != null) {
            moreSuggestionsView.dismiss();
        }
    }

    public void setWordListener(SuggestListener wordListener) {
        this.wordListener = wordListener;
    }
}
