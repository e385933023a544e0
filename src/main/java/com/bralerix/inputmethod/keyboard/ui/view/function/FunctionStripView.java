/*
 * Strip above the keys that shows one of five full-size panels (entry, word suggestions, paste,
 * numbers, email) plus an optional centered floating view. Panels are built lazily by their
 * getters, added as stacked children and start INVISIBLE; each showX method hides the five panels
 * and reveals one, leaving the floating view alone. Which panel shows is driven by suggestion
 * updates from InputLogic, clipboard changes and EventMsg events from EventBus, all hooked up in
 * onAttachedToWindow and released in onDetachedFromWindow.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.input.EmptyInputListener;
import com.bralerix.inputmethod.keyboard.input.InputListener;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.support.EntryViewFactory;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.ClipboardManager2;
import com.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FunctionStripView extends RelativeLayout {

    /**
     * Each panel field stays null until its getter first builds it, which is why hideAllViews and
     * the touch code check for null.
     */
    private FunctionEntryView entryView;
    private FunctionWordView wordView;
    private PasteView pasteView;
    private NumbersView numsView;
    private EmailView emailView;
    private FoldableFloatView floatView;

    public FunctionStripView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    public FunctionStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThemeManager themeManager = ThemeManager.getInstance();
        setBackground(themeManager.getDrawable2("suggestionStripBackground"));
        // Showing the entry panel here means it is built during construction and is the first
        // panel visible.
        showEntry();
    }

    private EmailView getEmailView() {
        if (emailView == null) {
            emailView = new EmailView(getContext());
            // All panels fill the strip and sit on top of each other, so only visibility decides
            // which one is seen; INVISIBLE keeps them laid out.
            addView(emailView, createFullLayoutParams());
            emailView.setVisibility(View.INVISIBLE);
        }
        return emailView;
    }

    private FunctionEntryView getEntryView() {
        if (entryView == null) {
            entryView = new FunctionEntryView(getContext());
            entryView.setEntries(EntryViewFactory.createDefaultEntries());
            addView(entryView, createFullLayoutParams());
            entryView.setVisibility(View.INVISIBLE);
        }
        return entryView;
    }

    private FoldableFloatView getFloatView() {
        if (floatView == null) {
            floatView = new FoldableFloatView(getContext());
            addView(floatView, createFloatLayoutParams());
            floatView.setVisibility(View.INVISIBLE);
        } else {
            // Children draw in order, so the floating view is moved back to the last slot whenever
            // a panel was added after it, keeping it drawn above them; the move also resets it to
            // INVISIBLE.
            if (getChildAt(getChildCount() - 1) != floatView) {
                removeView(floatView);
                addView(floatView, createFloatLayoutParams());
                floatView.setVisibility(View.INVISIBLE);
            }
        }
        return floatView;
    }

    private NumbersView getNumsView() {
        if (numsView == null) {
            numsView = new NumbersView(getContext());
            addView(numsView, createFullLayoutParams());
            numsView.setVisibility(View.INVISIBLE);
        }
        return numsView;
    }

    private PasteView getPasteView() {
        if (pasteView == null) {
            pasteView = new PasteView(getContext());
            addView(pasteView, createFullLayoutParams());
            pasteView.setVisibility(View.INVISIBLE);
        }
        return pasteView;
    }

    private FunctionWordView getWordView() {
        if (wordView == null) {
            wordView = new FunctionWordView(getContext());
            wordView.setWordListener(InputLogic.getInstance().getSuggestionStatus());
            wordView.setEntries(EntryViewFactory.createVoiceEntries());
            addView(wordView, createFullLayoutParams());
            wordView.setVisibility(View.INVISIBLE);
        }
        return wordView;
    }

    private void hideAllViews() {
        if (wordView != null)
            wordView.setVisibility(View.INVISIBLE);
        if (emailView != null)
            emailView.setVisibility(View.INVISIBLE);
        if (entryView != null)
            entryView.setVisibility(View.INVISIBLE);
        if (numsView != null)
            numsView.setVisibility(View.INVISIBLE);
        if (pasteView != null)
            pasteView.setVisibility(View.INVISIBLE);
    }

    private LayoutParams createFullLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private LayoutParams createFloatLayoutParams() {
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_HORIZONTAL);
        return params;
    }

    public void showEntry() {
        hideAllViews();
        getEntryView().setVisibility(View.VISIBLE);
    }

    public void showPaste(String text) {
        hideAllViews();
        getPasteView().setVisibility(View.VISIBLE);
        getPasteView().setPasteText(text);
    }

    public void showFloat(boolean visible, boolean expand) {
        // The first getter call may move and hide the view; the second finds it already last, so
        // only the visibility set here decides what is shown.
        getFloatView().setFolded(!expand);
        getFloatView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void removeEntryView() {
        if (entryView != null)
            ((ViewGroup) entryView.getParent()).removeView(entryView);
        entryView = null;
    }

    /**
     * Rebuilds the entry panel so its entries follow changed settings; it is shown again only if
     * it was showing.
     */
    public void refresh() {
        boolean shown = entryView != null && entryView.getVisibility() == View.VISIBLE;
        // A hidden panel is only dropped here and gets rebuilt lazily by the next showEntry.
        removeEntryView();
        if (shown) {
            showEntry();
        }
    }

    public void showNums() {
        hideAllViews();
        getNumsView().setVisibility(View.VISIBLE);
    }

    public void showEmail() {
        hideAllViews();
        getEmailView().setVisibility(View.VISIBLE);
    }

    public void showWord() {
        hideAllViews();
        getWordView().setVisibility(View.VISIBLE);
    }

    /**
     * startEntry and stopEntry do nothing when the entry panel is not built, for example right
     * after removeEntryView.
     */
    public void startEntry() {
        if (entryView != null)
            entryView.loadAd();
    }

    public void stopEntry() {
        if (entryView != null)
            entryView.refreshAdView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners and the EventBus subscription live only while attached, pairing with the
        // removals on detach; EventBus rejects registering the same object twice, so the pairing
        // must stay balanced.
        InputLogic.getInstance().setSuggestionListener(inputListener);
        ClipboardManager2.getInstance().addListener(clipboardListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InputLogic.getInstance().removeSuggestionListener(inputListener);
        ClipboardManager2.getInstance().stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (wordView != null && wordView.isMoreSuggestionsShowing()) {
            // While more suggestions are showing, touches are left to the word view.
            return super.onInterceptTouchEvent(ev);
        } else {
            if (floatView != null && floatView.getVisibility() == View.VISIBLE) {
                // A visible floating view decides interception; returning true takes the gesture
                // from the panels beneath.
                return floatView.handleTouchEvent(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private InputListener inputListener = new EmptyInputListener() {

        @Override
        public void onSuggestionsUpdated(SuggestedWords suggestedWords, boolean isTyping) {
            // An open paste panel wins: the update is dropped whole, so the word panel keeps its
            // previous suggestions.
            if (getPasteView().getVisibility() == View.VISIBLE) {
                return;
            }
            // Empty suggestions bring back the entry panel; a non-empty list switches to the word
            // panel only when it is hidden, so the first list after the entry panel switches
            // panels and later lists just update it.
            if (suggestedWords.isEmpty()) {
                showEntry();
            } else if (getWordView().getVisibility() == View.INVISIBLE) {
                showWord();
            }
            // Runs for empty lists too, so the hidden word panel is updated; calling getWordView
            // also builds the panel on the first update.
            getWordView().setSuggestions(suggestedWords, isTyping);

        }

        @Override
        public void onTextCommitted(String mCommittedWord) {
            // Builds the word panel if needed, even while another panel is showing.
            getWordView().showAddToDictionaryHint(mCommittedWord);
        }

    };

    private ClipboardManager2.ClipboardListener clipboardListener = new ClipboardManager2.ClipboardListener() {
        @Override
        public void onClipboardChanged(CharSequence text) {
            // Only content the manager reports as new switches to the paste panel, which then
            // holds off suggestion updates until another panel is shown.
            if (ClipboardManager2.getInstance().hasNewContent(AppHelper.getContext())) {
                String url = String.valueOf(text);
                showPaste(url);
            }
        }
    };

    /**
     * MAIN delivery is needed because the handler changes views; event types other than the two
     * checked are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsg event) {
        if (event.type == EventMsg.Type.FUNCTION_SWITCH_ENTRY) {
            showEntry();
        } else if (event.type == EventMsg.Type.KEYBOARD_REFRESH) {
            // Numeric and phone input show the numbers panel and e-mail input shows the email
            // panel. Any other input type shows the entry panel.
            if (KeyboardHelper.isInputNumeric() || KeyboardHelper.isInputPhone()) {
                showNums();
            } else if (KeyboardHelper.isInputEmail()) {
                showEmail();
            } else {
                showEntry();
            }
        }
    }
}
