/*
 * Builds a keyboard panel whose tab buttons switch one shared FrameLayout between emoji, GIF,
 * sticker and emoticon pages. Each page is inflated on first use and added to that FrameLayout
 * hidden, so setContainer must run before any page getter. initViews tags every button with an
 * integer code; onTouch switches tabs on ACTION_DOWN, and onClick either returns to the letter
 * keyboard or passes the code to handleCode. onShow picks the starting tab, applies pending emoji
 * search results and refreshes the ad slot and sticker tab, while onHide deactivates and releases
 * the pages. Tab red dots follow push-message state: state 1 shows a dot, and opening the tab
 * stores 2.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.analysis.RenderTracker;
import com.bralerix.ad.AdHelper;
import com.bralerix.ad.holder.FrontImageAdViewHolder;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.download.util.DebugLog;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiUtil;
import com.bralerix.inputmethod.keyboard.emoji.EmojiView;
import com.bralerix.inputmethod.keyboard.gif.GifView;
import com.bralerix.inputmethod.keyboard.internal.KeyboardState;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.sticker.StickerView;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.extra.SearchModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.views.EmoticonView;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.EventLogger;
import com.bralerix.manager.PromoManager;
import com.bralerix.pushmsg.PushMsgRedDots;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.DrawableUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.StateHelper;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard panel that hosts the emoji, GIF, sticker and emoticon views and their tab buttons.
 */
public class FunContainerLayout extends BaseContainerLayout {

    /** Apps in which the sticker tab is offered. */
    public static final ArrayList<String> sharingAppPackages = new ArrayList<>();

    static {
        // isShareTargetSupported compares the host package name against these entries by exact
        // string equality. The list is public, static and mutable, so an entry added elsewhere
        // also enables the sticker tab.
        sharingAppPackages.add("com.facebook.orca");
        sharingAppPackages.add("com.twitter.android");
        sharingAppPackages.add("com.google.android.apps.plus");
        sharingAppPackages.add("com.google.android.talk");
        sharingAppPackages.add("org.telegram.messenger");
        sharingAppPackages.add("com.facebook.katana");
        sharingAppPackages.add("com.whatsapp");
        sharingAppPackages.add("com.tencent.mm");
        sharingAppPackages.add("com.skype.raider");
        sharingAppPackages.add("kik.android");
    }

    /**
     * Each page field stays null until its getter first runs; onHide checks for null so pages that
     * were never opened are skipped.
     */
    private EmojiView emojiView;
    private EmoticonView emoticonView;
    private OnlineView stickerView;
    private OnlineView gifView;
    private ImageButton emojiButton;
    private ImageButton gifButton;
    private ImageButton stickerButton;
    private ImageButton emoticonButton;
    private View emoticonButtonLayout;
    private View gifRedDot;
    private View stickerRedDot;
    private View emoticonRedDot;
    /**
     * This is the page that showSearch drives; getCanSearchView resolves it to the sticker page
     * the first time it is read.
     */
    private OnlineView canSearchView;
    /**
     * initViews sets this to the sticker button when it is still null, which pairs it with the
     * sticker page that getCanSearchView returns.
     */
    private ImageButton searchButton;
    private View emojiAdContainer;
    private ImageView adLoadingIcon;
    private ImageView adFailedIcon;
    private View adLoadingHolder;
    private View adFailedHolderView;
    private NativeAdView adView;

    /**
     * This is the host that every page is added to, filling it in both dimensions. setContainer
     * stores it together with the inflater.
     */
    private FrameLayout container;
    private LayoutInflater inflater;

    public FunContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public FunContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isShown = false;

    /**
     * The layout is inflated with a null root, so the caller must attach the panel itself and call
     * setContainer before any tab is opened.
     */
    public static FunContainerLayout inflate2(LayoutInflater inflater) {
        return (FunContainerLayout) inflater.inflate(R.layout.keyboard_view_fun_container, null);
    }

    private OnlineView getCanSearchView() {
        if (canSearchView == null) {
            canSearchView = getStickerView();
        }
        return canSearchView;
    }

    /**
     * The first call inflates the page, gives it the current tabLabelColor, hides it, runs setup
     * and adds it to the container; later calls return the same instance. If setContainer has not
     * run yet, inflater is null and the call throws a NullPointerException.
     */
    private EmojiView getEmojiView() {
        if (emojiView == null) {
            emojiView = (EmojiView) inflater
                    .inflate(R.layout.keyboard_emoji_view, null);
            emojiView.setTabLabelColor(tabLabelColor);
            emojiView.setVisibility(GONE);
            emojiView.setup();
            container.addView(emojiView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return emojiView;
    }

    /**
     * Follows the same lazy pattern as getEmojiView. It sets visibility before the label colour,
     * but the result is the same.
     */
    private EmoticonView getEmoticonView() {
        if (emoticonView == null) {
            emoticonView = (EmoticonView) inflater
                    .inflate(R.layout.keyboard_emoticon_view, null);
            emoticonView.setVisibility(GONE);
            emoticonView.setTabLabelColor(tabLabelColor);
            emoticonView.setup();
            container.addView(emoticonView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return emoticonView;
    }

    /**
     * The page is inflated as a GifView but kept in an OnlineView field, so only OnlineView
     * methods are used on it here.
     */
    private OnlineView getGifView() {
        if (gifView == null) {
            gifView = (GifView) inflater.inflate(R.layout.keyboard_gif_view, null);
            gifView.setTabLabelColor(tabLabelColor);
            gifView.setVisibility(GONE);
            gifView.setup();
            container.addView(gifView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return gifView;
    }

    private OnlineView getStickerView() {
        if (stickerView == null) {
            stickerView = (StickerView) inflater.inflate(R.layout.keyboard_sticker_view, null);
            stickerView.setTabLabelColor(tabLabelColor);
            stickerView.setVisibility(GONE);
            stickerView.setup();
            container.addView(stickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return stickerView;
    }

    /**
     * A single tinted bitmap drawable, coloured with iconColor, serves both the loading icon and
     * the failed icon. The ad slot's background is a ripple on Lollipop and later, and a state
     * list on older versions.
     */
    private void updateAdIcon() {
        Resources resources = getContext().getResources();
        BitmapDrawable drawable = new BitmapDrawable(resources,
                BitmapUtils.createTintedBitmap(resources, R.drawable.functional_ad_normal, iconColor));
        adLoadingIcon.setImageDrawable(drawable);
        adFailedIcon.setImageDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            emojiAdContainer.setBackground(
                    DrawableUtils.createRipple(Color.TRANSPARENT,
                            pressedColor,
                            getResources().getColor(R.color.ripple),
                            -1));
        } else {
            StateListDrawable stateDrawable = new StateListDrawable();
            ColorDrawable colorDrawable = new ColorDrawable(pressedColor);
            // The pressed state must be added before the empty state set, because an empty set
            // matches every state and the first matching entry wins.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
            stateDrawable.addState(new int[]{}, resources.getDrawable(android.R.color.transparent));
            //noinspection deprecation
            emojiAdContainer.setBackgroundDrawable(stateDrawable);
        }
    }

    /**
     * Both conditions must hold: the global sticker flag must be on, and the host app's package
     * must be in sharingAppPackages.
     */
    private boolean isShareTargetSupported() {
        return AppConfig2.stickerEnabled &&
                sharingAppPackages.contains(MessageShareActivity.getSharePackageName(getContext()));
    }

    @Override
    public void initViews() {
        // The back-to-keyboard button uses a click listener, so it fires on release; the tab
        // buttons use onTouch and switch as soon as they are pressed.
        View abcButton = findViewById(R.id.keyboard_abc);
        abcButton.setTag(-3);
        abcButton.setOnClickListener(this);

        emojiButton = (ImageButton) findViewById(R.id.keyboard_emoji);
        // Tags are the codes that onTouch and onClick switch on: -3 back to the keyboard, -11 emoji,
        // -16 GIF, -17 sticker, -14 emoticon, -20 ad.
        emojiButton.setTag(-11);
        emojiButton.setOnTouchListener(this);
        emojiButton.setBackgroundResource(android.R.color.transparent);
        applyIcon(getContext(), emojiButton, R.drawable.ic_keyboard_symbol_emoji_dark,
                R.drawable.ic_keyboard_symbol_emoji_light);

        gifButton = (ImageButton) findViewById(R.id.keyboard_gif);
        gifButton.setTag(-16);
        gifButton.setOnTouchListener(this);
        gifButton.setBackgroundResource(android.R.color.transparent);
        applyIcon(getContext(), gifButton, R.drawable.ic_keyboard_symbol_gif_dark,
                R.drawable.ic_keyboard_symbol_gif_light);

        gifRedDot = findViewById(R.id.keyboard_gif_rd);
        // The GIF tab stays hidden when the feature is off, unless the stored flag marks an old
        // GIF user. It is also hidden for a limited account that is not allowed GIFs. Visibility
        // is applied to the button's parent, so the whole slot collapses.
        if (!AppConfig2.gifEnabled && !PrefUtils.getBoolean(getContext(), "pref_is_old_gif_user", false)) {
            ((View) gifButton.getParent()).setVisibility(GONE);
        } else if (AccountManager2.getInstance().isLimited() && !AccountManager2.getInstance().isGifAllowed()) {
            ((View) gifButton.getParent()).setVisibility(GONE);
        } else {
            ((View) gifButton.getParent()).setVisibility(VISIBLE);
        }

        stickerButton = (ImageButton) findViewById(R.id.keyboard_sticker);
        stickerButton.setTag(-17);
        stickerButton.setOnTouchListener(this);
        stickerButton.setBackgroundResource(android.R.color.transparent);
        applyIcon(getContext(), stickerButton, R.drawable.ic_keyboard_symbol_sticker_dark,
                R.drawable.ic_keyboard_symbol_sticker_light);
        stickerRedDot = findViewById(R.id.keyboard_sticker_rd);

        if (searchButton == null) {
            searchButton = stickerButton;
        }
        // The sticker tab shows only for a supported host app and an account that is not limited;
        // onShow checks this again on every show.
        if (isShareTargetSupported()) {
            if (AccountManager2.getInstance().isLimited()) {
                ((View) stickerButton.getParent()).setVisibility(GONE);
            } else {
                ((View) stickerButton.getParent()).setVisibility(VISIBLE);
            }
        } else {
            ((View) stickerButton.getParent()).setVisibility(GONE);
        }
        // The emoticon layout itself is made visible, and its parent's visibility then carries the
        // emoticonEnabled flag.
        emoticonButtonLayout = findViewById(R.id.keyboard_emoticon_button_layout);
        emoticonButtonLayout.setVisibility(VISIBLE);
        emoticonButton = (ImageButton) findViewById(R.id.keyboard_emoticon);
        emoticonButton.setTag(-14);
        emoticonButton.setOnTouchListener(this);
        applyIcon(getContext(), emoticonButton, R.drawable.ic_keyboard_symbol_emoticon_dark,
                R.drawable.ic_keyboard_symbol_emoticon_light);
        if (AppConfig2.emoticonEnabled) {
            ((View) emoticonButtonLayout.getParent()).setVisibility(VISIBLE);
        } else {
            ((View) emoticonButtonLayout.getParent()).setVisibility(GONE);
        }
        // The loading holder and the failed holder are two separate inflations of the same item
        // layout, and a third inflation becomes the ad holder. The NativeAdView can therefore swap
        // among three distinct views.
        emojiAdContainer = findViewById(R.id.emoji_keyboard_ad);
        adLoadingHolder = LayoutInflater.from(getContext()).inflate(
                R.layout.keyboard_emoji_icon_item, null, false);
        adFailedHolderView = LayoutInflater.from(getContext()).inflate(
                R.layout.keyboard_emoji_icon_item, null, false);
        adLoadingIcon = (ImageView) adLoadingHolder.findViewById(R.id.ad_icon);
        adFailedIcon = (ImageView) adFailedHolderView.findViewById(R.id.ad_icon);
        adView = (NativeAdView) findViewById(R.id.emoji_ad_view);
        emojiAdContainer.setTag(-20);
        emojiAdContainer.setOnClickListener(this);
        // When the emoji_icon placement is disabled, the slot is hidden and adView is left
        // unconfigured. updateAdIcon still runs afterwards, because the icon holders exist either
        // way.
        if (!AdHelper.getInstance().isAdEnabled(
                getContext().getApplicationContext(), "emoji_icon")) {
            emojiAdContainer.setVisibility(GONE);
        } else {
            if (adView != null) {
                adView.setAdViewHolder(new FrontImageAdViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.keyboard_emoji_icon_item, null, false)));
                adView.setLoadingHolder(adLoadingHolder);
                adView.setFailedHolder(adFailedHolderView);
                // The source type is looked up for the emoji_icon placement first, and the ad id
                // is then resolved from that source and the same placement.
                int adSource = AdManager.getInstance().getItemType("emoji_icon");
                adView.setAdSource(adSource);
                adView.setAdId(AdManager.getInstance().getAdIdByType(adSource, "emoji_icon"));
            }
            emojiAdContainer.setVisibility(VISIBLE);
        }
        updateAdIcon();

        emoticonRedDot = findViewById(R.id.keyboard_emoticon_rd);

        // This must come after all three red-dot views are found, because updateRedDots
        // dereferences each of them.
        updateRedDots();
    }

    @Override
    public void setContainer(FrameLayout container) {
        // The inflater and the container are stored together, and every lazy page getter depends
        // on both.
        this.inflater = LayoutInflater.from(getContext());
        this.container = container;
    }

    /**
     * The call does nothing unless both the page and the button are non-null. The tab is switched
     * before search runs, so the results land on the visible page.
     */
    public void activateTab(OnlineView v, ImageButton button, String keyword, String entrance) {
        if (v != null && button != null) {
            switchTab(v, button);
            v.search(keyword, entrance);
        }
    }

    /**
     * The emoji button and the emoticon slot are hidden while search results show on the search
     * page; onShow and showEmojiTab make them visible again.
     */
    public void showSearch(String hint) {
        if (searchButton != null) {
            activateTab(getCanSearchView(), searchButton, hint, "emoji_search");
            emojiButton.setVisibility(GONE);
            emoticonButtonLayout.setVisibility(GONE);
        }
    }

    /**
     * The starting tab is chosen in two steps. A pending star sticker whose preference key has
     * never been written selects the sticker page. The emoji page then overrides that choice when
     * no page is set, or when the GIF or sticker page needs a reset. For example, on the first
     * show currentView is null, the || short-circuits, and the GIF and sticker pages are not
     * inflated.
     */
    @Override
    public void onShow() {
        if (!TextUtils.isEmpty(AccountManager2.getInstance().getStarStickerId())
                && !PrefUtils.contains(AppHelper.getContext(), "pref_show_net_star_sticker")) {
            currentView = getStickerView();
            currentButton = stickerButton;
        }

        if (currentView == null || getGifView().needsReset || getStickerView().needsReset) {
            currentView = getEmojiView();
            currentButton = emojiButton;
        }

        super.onShow();

        // Back from the emoji search: its matches are shown in the emoji tab, and the search closes.
        SearchModule search = KeyboardHelper.getModule(ModuleCreator.EXTRA_SEARCH);
        if (search != null) {
            // An empty query closes the search module without changing the emoji page's list.
            if (!TextUtils.isEmpty(search.getQuery())) {
                setEmojiSearchList(SearchModule.findEmoji(search.getQuery()));
            }
            KeyboardHelper.closeModule(ModuleCreator.EXTRA_SEARCH);
        }

        // These two checks restore the buttons that showSearch hid.
        if (emojiButton.getVisibility() == GONE) {
            emojiButton.setVisibility(VISIBLE);
        }

        if (emoticonButtonLayout.getVisibility() == GONE) {
            emoticonButtonLayout.setVisibility(VISIBLE);
        }

        // The extension tip takes priority. The promo tip is tried only when no extension tip is
        // due, the orientation is portrait, promos are enabled and promo tip 1 has not been shown.
        if (StateHelper.shouldRecommend(InputState.getInstance().getOrientation(),
                AppHelper.getContext(), "com.ikeyboard.emoji.emojione",
                LatinIME.getInstance().getCurrentInputEditorInfo().packageName)) {
            EmojiUtil.showExtensionTip(KeyboardHelper.getKeyboardContainer());
        } else if (AppConfig2.emojiPromoEnabled && InputState.getInstance().getOrientation()
                == Configuration.ORIENTATION_PORTRAIT &&
                PromoManager.isEnabled(getContext()) && !PromoManager.isTipShown(1)) {
            EmojiUtil.showPromoTip(KeyboardHelper.getKeyboardContainer());
        }

        // Ad availability is checked again on every show, and a new ad is requested each time,
        // because onHide destroys the ad view.
        if (!AdHelper.getInstance().isAdEnabled(
                getContext().getApplicationContext(), "emoji_icon")) {
            emojiAdContainer.setVisibility(View.GONE);
        } else {
            emojiAdContainer.setVisibility(View.VISIBLE);

            requestAd();
        }
        // If the host app changed to an unsupported one, or the account is limited, while the
        // sticker tab was selected, fall back to emoji so a hidden tab is not left active.
        if (isShareTargetSupported() && !AccountManager2.getInstance().isLimited()) {
            ((View) stickerButton.getParent()).setVisibility(VISIBLE);
        } else {
            ((View) stickerButton.getParent()).setVisibility(GONE);
            if (currentButton == stickerButton) {
                switchTab(getEmojiView(), emojiButton);
            }
        }
        isShown = true;
    }

    @Override
    public void onHide() {
        isShown = false;
        EmojiUtil.dismissTip();
        super.onHide();
        if (emojiView != null) {
            if (emojiView != currentView) {
                emojiView.deactivate();
            }
            emojiView.release();
        }
        if (stickerView != null) {
            if (stickerView != currentView) {
                stickerView.deactivate();
            }
            stickerView.release();
        }
        if (gifView != null) {
            if (gifView != currentView) {
                gifView.deactivate();
            }
            gifView.release();
        }

        if (emoticonView != null) {
            emoticonView.deactivate();
            emoticonView.release();
        }

        if (adView != null) {
            adView.destroy();
        }

    }

    /**
     * Render completion is reported only after super.dispatchDraw has drawn all child views.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RenderTracker.getInstance().onDrawFinished();
    }

    /**
     * loadAd runs only when the ad view exists, but the debug log and both show events are
     * recorded either way.
     */
    public void requestAd() {
        if (adView != null) {
            adView.loadAd();
        }
        DebugLog.logDebug("Start request AD resource.");
        TraceLogger.log(getContext(), "keyboard_emoji_ad", "def_show", "page");
        EventLogger.getInstance().logEvent("keyboard_emoji_ad_def_show", (Bundle) null, 2);
    }

    /**
     * This undoes the button hiding done by showSearch and then selects the emoji page, creating
     * it if needed.
     */
    public void showEmojiTab() {
        emojiButton.setVisibility(VISIBLE);
        emoticonButtonLayout.setVisibility(VISIBLE);
        switchTab(getEmojiView(), emojiButton);
    }

    /**
     * handleCode(-3) runs first; then the current page is hidden and deactivated, and its button
     * is deselected. currentView and currentButton keep their values, so the next onShow starts on
     * the same tab unless a reset condition replaces it.
     */
    public void resetSelection() {
        handleCode(-3);
        if (currentView != null) {
            currentView.setVisibility(GONE);
            currentView.deactivate();
        }
        if (currentButton != null) {
            currentButton.setSelected(false);
        }
    }

    /**
     * A hidden dot is set to INVISIBLE rather than GONE, so it keeps its space and the tab row
     * does not shift when a dot appears or disappears.
     */
    public void updateRedDots() {
        if (1 == PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_KB_GIF)) {
            gifRedDot.setVisibility(VISIBLE);
        } else {
            gifRedDot.setVisibility(INVISIBLE);
        }
        if (1 ==
                PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_KB_STICKER)) {
            stickerRedDot.setVisibility(VISIBLE);
        } else {
            stickerRedDot.setVisibility(INVISIBLE);
        }
        if (1 ==
                PushMsgRedDots.getState(PushMsgRedDots.RedDotsType.RD_KB_EMOTION)) {
            emoticonRedDot.setVisibility(VISIBLE);
        } else {
            emoticonRedDot.setVisibility(INVISIBLE);
        }
    }

    /**
     * Views whose tag is missing or not an Integer are ignored. Code -3 closes the emoji board
     * module and restores the saved keyboard state when there is one. Every other code, including
     * the ad slot's -20, goes to handleCode.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null && (v.getTag() instanceof Integer)) {
            int code = (Integer) v.getTag();
            switch (code) {
                case -3:
                    KeyboardHelper.closeModule(ModuleCreator.BOARD_EMOJI);
                    KeyboardState keyboardState = KeyboardHelper.getKeyboardState();
                    if (keyboardState != null) {
                        keyboardState.restoreKeyboard();
                    }
                    break;
                default:
                    handleCode(code);
                    break;
            }
        }

    }

    /**
     * Tab codes act only on ACTION_DOWN and consume it. Other actions, tags that are not tab
     * codes, and untagged views fall through to super.onTouch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getTag() != null && (v.getTag() instanceof Integer) &&
                event.getAction() == MotionEvent.ACTION_DOWN) {
            switch ((Integer) v.getTag()) {
                case -11: {
                    switchTab(getEmojiView(), emojiButton);
                    return true;
                }
                case -16: {
                    switchTab(getGifView(), gifButton);
                    // The dot is cleared only if it was showing; state 2 is then stored, so
                    // updateRedDots keeps it hidden afterwards.
                    if (gifRedDot.getVisibility() == View.VISIBLE) {
                        gifRedDot.setVisibility(View.INVISIBLE);
                        PushMsgRedDots
                                .setState(PushMsgRedDots.RedDotsType.RD_KB_GIF, 2);
                    }
                    return true;
                }
                case -17: {
                    // The push parameter records whether the sticker dot state was 1 at the moment
                    // of the click, so it is read before that state is changed to 2.
                    Analytics.Params params = Analytics.newParams();
                    params.putParam("push", 1 == PushMsgRedDots
                            .getState(PushMsgRedDots.RedDotsType.RD_KB_STICKER)?"1":"0");
                    TraceLogger.log(getContext(), "keyboard_sticker", "click", "item", params);
                    switchTab(getStickerView(), stickerButton);
                    if (stickerRedDot.getVisibility() == View.VISIBLE) {
                        stickerRedDot.setVisibility(View.INVISIBLE);
                        PushMsgRedDots.setState(PushMsgRedDots.RedDotsType.RD_KB_STICKER,
                                2);
                    }

                    return true;
                }
                case -14: {
                    switchTab(getEmoticonView(), emoticonButton);
                    if (emoticonRedDot.getVisibility() == View.VISIBLE) {
                        emoticonRedDot.setVisibility(View.INVISIBLE);
                        PushMsgRedDots.setState(PushMsgRedDots.RedDotsType.RD_KB_EMOTION,
                                2);
                    }
                    return true;
                }
            }
        }
        return super.onTouch(v, event);
    }

    /**
     * getEmojiView inflates the emoji page if it does not exist yet, so setting a search list can
     * create that page.
     */
    public void setEmojiSearchList(List<EmojiKey> keyList) {
        if (getEmojiView() != null) {
            getEmojiView().setSearchList(keyList);
        }
    }

    @Override
    public void setKeyboardActionListener(ActionListener listener) {
        super.setKeyboardActionListener(listener);
        // Binding the listener to the emoji page creates that page, so setContainer must already
        // have run when this is called.
        bindActionListener(getEmojiView(), listener);

    }
}
