/*
 * Runs the keyboard as an Android input method service and spreads each framework lifecycle
 * callback to a fixed list of four UI listeners. Each callback does its own work (timing,
 * analytics, ads, dictionaries, module state) and then calls a matching notify method, which walks
 * the listener list in insertion order. Shared state lives mostly in singletons such as
 * InputState, InputLogic and KeyboardHelper. The framework drives the call order: onCreate builds
 * the listener list before anything is notified, onCreateInputView and onStartInputView prepare
 * the view, onWindowShown and onWindowHidden bracket each visible period, and onDestroy tears down
 * receivers.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Region;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.FrameLayout;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.dictionary.internal.decay.DictionaryDecayer;
import com.android.inputmethod.core.engine.DefaultEngine;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.latin.analysis.KeyboardShowStats;
import com.android.inputmethod.latin.analysis.PerformanceAnalyzer;
import com.android.inputmethod.latin.navigation.NavigationInputTracker;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.suggestions.expand.ExpandSuggestionManager;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.android.inputmethod.pinyin.PinyinManager;
import com.bumptech.glide.Glide;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.applock.AppLockManager;
import com.bralerix.popup.AdDisplayManager;
import com.bralerix.analytics.FacebookReporter;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.application.KochavaHelper;
import com.bralerix.config.ConfigManager;
import com.bralerix.dictdownload.DictDownloadManager;
import com.bralerix.dictdownload.Language;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.compat.AccelerationChecker;
import com.bralerix.inputmethod.floating.FloatingWindowManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiUtil;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.internal.KeyboardState;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.session.InputHelper;
import com.bralerix.inputmethod.keyboard.session.InputSessionCallback;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.session.KeyboardEventCallback;
import com.bralerix.inputmethod.keyboard.session.LanguageCallback;
import com.bralerix.inputmethod.keyboard.sticker.EventBus2;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardUiListener;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardViewManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleManager;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.ExpandModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.EventLogger;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.meme.MemeManager;
import com.bralerix.news.popbrief.PopBriefManager;
import com.bralerix.playad.GooglePlayAdManager;
import com.bralerix.plugin.ad.receiver.BatteryStatusReceiver;
import com.bralerix.plugin.ad.receiver.InputMethodChangedReceiver;
import com.bralerix.pushmsg.PushManager;
import com.bralerix.tinker.TinkerManager;
import com.bralerix.util.AdUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * The screen-area calculations in onComputeInsets read sizes from KeyboardHelper and from the view
 * manager's root view, so they only give sensible insets once that view has been laid out.
 */
public class LatinIME extends InputMethodService {
    /**
     * Set in the constructor, so at most one service object is reachable through getInstance; it
     * is never cleared, not even in onDestroy.
     */
    private static LatinIME instance;
    BatteryStatusReceiver batteryReceiver;
    /**
     * Registered in onCreate and unregistered in onDestroy with no null check or try, unlike the
     * battery receiver.
     */
    private final InputMethodChangedReceiver inputMethodChangedReceiver = new InputMethodChangedReceiver();
    private InputHelper inputHelper;
    private LatinInputMethodImpl inputMethodImpl;
    /**
     * Every notify method iterates this list, so the order in which initListeners adds entries is
     * the order in which listeners see each event.
     */
    private List<KeyboardUiListener> listeners = new LinkedList<>();

    // Module instance.
    private KeyboardViewManager keyboardViewManager = new KeyboardViewManager();

    /**
     * Returned by getKeyboardEventHandler, so other code reaches the same object that receives the
     * lifecycle notifications.
     */
    private InputSessionCallback keyboardEventHandler = new InputSessionCallback();
    private LanguageCallback keyboardSettingsHandler = new LanguageCallback();
    private KeyboardEventCallback keyboardStateHandler = new KeyboardEventCallback();

    // public
    public LatinIME() {
        // When the system creates a new service while an older one is still registered, the older
        // one is asked to stop before the static reference moves to the new one.
        if (instance != null) {
            instance.stopSelf();
        }
        AccelerationChecker.canUseHardwareAcceleration(this);
        // Assigned last, so the stopSelf call above still reaches the previous service.
        instance = this;
    }

    static {
        // Runs once when the class is loaded, before any constructor, so the engine choice is
        // fixed for the life of the process.
        initEngine();
    }

    public static LatinIME getInstance() {
        return instance;
    }

    /**
     * A non-test build always takes the fallback engine, whatever the config says. A test build
     * takes the fallback engine only when loadGoogle is true; that needs a build that is not
     * overseas, language switching off, and the remote "switch_to_google_force" value equal to
     * "1". Example: a test build with the flag at "0" and NEON support selects the NEON engine,
     * and without NEON support the standard one.
     */
    private static void initEngine() {
        boolean loadGoogle = !AppConfig2.isOverseasBuild
                && !AppConfig2.isLanguageSwitchEnabled
                && "1".equals(FeatureConfigManager.getInstance().getString("switch_to_google_force", "0"));
        // The test-build check is negated here, so the else branch below is reached only by test
        // builds with loadGoogle false.
        if (loadGoogle || !KeyboardPrefs.isTestBuild()) {
            EngineSelector.selectFallbackEngine(AppHelper.getContext());
        } else {
            if (KeyboardPrefs.isNeonSupported()) {
                EngineSelector.selectNeonEngine(AppHelper.getContext());
            } else {
                EngineSelector.selectStandardEngine(AppHelper.getContext());
            }
        }
    }

    /**
     * Init listener list.
     */
    private void initListeners() {
        // Clearing first means that calling this again replaces the four entries instead of adding
        // duplicates that would be notified twice.
        listeners.clear();
        listeners.add(keyboardViewManager);
        listeners.add(keyboardEventHandler);
        listeners.add(keyboardSettingsHandler);
        listeners.add(keyboardStateHandler);
    }

    /**
     * Notify listeners that the service is created.
     */
    private void notifyCreated() {
        for (KeyboardUiListener listener : listeners) {
            listener.onCreate();
        }
    }

    /**
     * Notify all the other module.
     */
    private void notifyContextReady() {
        // Listeners get the application context, not the service, so anything they keep does not
        // hold the service object itself.
        Context context = getApplicationContext();
        for (KeyboardUiListener listener : listeners) {
            listener.onContextReady(context);
        }
    }

    /**
     * On window shown.
     */
    private void notifyWindowShown() {
        for (KeyboardUiListener listener : listeners) {
            listener.onWindowShown();
        }
    }

    /**
     * On window hidden.
     */
    private void notifyWindowHidden() {
        for (KeyboardUiListener listener : listeners) {
            listener.onWindowHidden();
        }
    }

    /**
     * On finish input.
     */
    private void notifyFinishInput() {
        for (KeyboardUiListener listener : listeners) {
            listener.onFinishInput();
        }
    }

    /**
     * On destroy.
     */
    private void notifyDestroy() {
        for (KeyboardUiListener listener : listeners) {
            listener.onDestroy();
        }
    }

    /**
     * On unbind input.
     */
    private void notifyUnbindInput() {
        for (KeyboardUiListener listener : listeners) {
            listener.onUnbindInput();
        }
    }

    /**
     * Notify bind input.
     */
    private void notifyBindInput() {
        for (KeyboardUiListener listener : listeners) {
            listener.onBindInput();
        }
    }

    /**
     * On input view called.
     *
     * @param finishingInput Finishing input.
     */
    private void notifyInputViewFinished(boolean finishingInput) {
        for (KeyboardUiListener listener : listeners) {
            listener.onFinishInputView(finishingInput);
        }
    }

    /**
     * Notify on input view started.
     *
     * @param info      Editor info.
     * @param restarting Restarting.
     */
    private void notifyInputViewStarted(EditorInfo info, boolean restarting) {
        for (KeyboardUiListener listener : listeners) {
            listener.onStartInputView(info, restarting);
        }
    }

    /**
     * On input started.
     *
     * @param attribute Editor info.
     * @param restarting Restarting.
     */
    private void notifyStartInput(EditorInfo attribute, boolean restarting) {
        for (KeyboardUiListener listener : listeners) {
            listener.onStartInput(attribute, restarting);
        }
    }

    /**
     * Input view set.
     *
     * @param inputView New input view.
     */
    private void notifyInputViewSet(View inputView) {
        for (KeyboardUiListener listener : listeners) {
            listener.onInputViewSet(inputView);
        }
    }

    /**
     * Config changed.
     *
     * @param newConfig New config.
     */
    private void notifyConfigurationChanged(Configuration newConfig) {
        for (KeyboardUiListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    /**
     * @param oldSelStart     old selection start
     * @param oldSelEnd       old selection end
     * @param newSelStart     new selection start
     * @param newSelEnd       new select end
     * @param candidatesStart old candidates start
     * @param candidatesEnd   old candidates end
     */
    private void notifyInputViewSelectionUpdated(int oldSelStart, int oldSelEnd, int newSelStart,
                                                 int newSelEnd, int candidatesStart, int candidatesEnd) {
        for (KeyboardUiListener listener : listeners) {
            listener.onSelectionUpdated(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
    }

    /**
     * regBatteryreceiver .
     */
    private void registerBatteryReceiver() {
        // The receiver object is reused when it already exists, but registerReceiver still runs on
        // every call.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryStatusReceiver();
        }
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(Intent.ACTION_BATTERY_LOW);
        iFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // One receiver gets charge-level, low, okay and power connect/disconnect broadcasts.
        registerReceiver(batteryReceiver, iFilter);
    }

    /**
     * unregBatteryreceiver
     */
    private void unregisterBatteryReceiver() {
        // unregisterReceiver throws when the receiver is not registered; swallowing it lets
        // onDestroy go on to the remaining teardown.
        try {
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Notify input view shown.
     */
    public void notifyInputViewShown() {
        // Public, unlike the other notify methods, so code outside the service can report that the
        // input view was shown or hidden.
        for (KeyboardUiListener listener : listeners) {
            listener.onInputViewShown();
        }
    }

    /**
     * Notify input view hidden.
     */
    public void notifyInputViewHidden() {
        for (KeyboardUiListener listener : listeners) {
            listener.onInputViewHidden();
        }
    }

    /**
     * Get keyboard manager.
     *
     * @return Keyboard manager.
     */
    public KeyboardViewManager getKeyboardViewManager() {
        return keyboardViewManager;
    }

    /**
     * Get keyboard event.
     *
     * @return Keyboard event.
     */
    public InputSessionCallback getKeyboardEventHandler() {
        return keyboardEventHandler;
    }

    /**
     * Stays null until the framework calls onCreateInputMethodInterface.
     */
    public InputMethod getInputMethodImpl() {
        return inputMethodImpl;
    }

    // override
    @Override
    public void onBindInput() {
        // The framework binding is passed straight on; the service adds no work of its own here.
        notifyBindInput();
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        // With no keyboard container, the insets stay exactly as the superclass computed them.
        View keyboardContainer = KeyboardHelper.getKeyboardContainer();
        if (keyboardContainer != null) {
            int height = keyboardViewManager.getRootView().getHeight();
            int containerHeight = KeyboardHelper.getContainerHeight();
            int rootContainerHeight = keyboardContainer.getHeight();
            int extractHeight = KeyboardHelper.getExtractAreaHeight();
            // The top of the keyboard content is the root height minus the stacked container, root
            // container and extract area heights. Example: root 1000, container 100, root
            // container 600, extract 0 gives top 300, so the touch region starts at y 300.
            int top = height - containerHeight - rootContainerHeight - extractHeight;
            if (keyboardContainer.isShown()) {
                int touchTop = top;
                KeyboardView keyboardView = KeyboardHelper.getKeyboardView();
                // While a key preview is showing, the whole window height from 0 becomes
                // touchable, so touches on the preview above the keyboard are not passed through
                // to the app.
                if (keyboardView != null && keyboardView.isPreviewShowing()) {
                    touchTop = 0;
                }
                int width = ResourceUtils.getScreenWidth(getResources());
                // A region-based inset means only the region built below takes touches; the rest
                // of the window lets touches through to the app underneath.
                outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
                outInsets.touchableRegion.set(0, touchTop, width, height);

                // The pop board visible area is touchable.
                Rect popVisibleRect = KeyboardHelper.getPopVisibleRect();
                // A pop board with zero height adds nothing to the region.
                if (popVisibleRect.height() > 0) {
                    // When the pop board ends above the keyboard's touch top, a one-pixel-wide
                    // column at the right edge joins the pop board's bottom to the touch area.
                    // Example: pop bottom 150, touchTop 300, width 1080 adds the strip x
                    // 1079–1080, y 150–300.
                    if (popVisibleRect.bottom < touchTop) {
                        outInsets.touchableRegion.op(
                                width - 1,
                                popVisibleRect.bottom,
                                width,
                                touchTop,
                                Region.Op.UNION
                        );
                    }
                    // When the pop board does not reach the right edge, a one-pixel-tall row along
                    // its bottom is extended to the screen's right edge so it meets the column
                    // added above.
                    if (popVisibleRect.right < width) {
                        outInsets.touchableRegion.op(
                                popVisibleRect.right,
                                popVisibleRect.bottom - 1,
                                width,
                                popVisibleRect.bottom,
                                Region.Op.UNION
                        );
                    }
                    // The pop board rectangle itself is added last, after the two connecting
                    // strips.
                    outInsets.touchableRegion.op(popVisibleRect, Region.Op.UNION);
                }

                // Floating view is touchable.
                if (FloatingWindowManager.isFloatingWindowEnabled()) {
                    // The floating window is given bounds floatingSize wide and tall, ending at
                    // the screen's right edge and at top. Example: width 1080, size 100, top 300
                    // passes 980, 1080, 200, 300; its touch region is then merged and it is marked
                    // touchable.
                    final int floatingSize = FloatingWindowManager.getFloatingWindow().getFloatingSize();
                    FloatingWindowManager.getFloatingWindow().updateBounds(
                            width - floatingSize,
                            width,
                            top - floatingSize,
                            top
                    );
                    outInsets.touchableRegion.op(FloatingWindowManager.getFloatingWindow().getTouchRegion(), Region.Op.UNION);
                    FloatingWindowManager.getFloatingWindow().setTouchable(true);
                }
            }
            // Both content and visible insets are set to top even when the container is not shown,
            // so the app is laid out as if the keyboard area began at top.
            outInsets.contentTopInsets = top;
            outInsets.visibleTopInsets = top;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // language
        final String locale = newConfig.locale.toString();
        // InputState still holds the previous orientation here; it is only updated near the end of
        // this method.
        InputState state = InputState.getInstance();
        // refresh the view if rotation was changed.
        if (state.getOrientation() != newConfig.orientation) {
            if (isInputViewShown()) {
                KeyboardState keyboardState = KeyboardHelper.getKeyboardState();
                if (keyboardState != null) {
                    keyboardState.refresh();
                }
            }
            // Cached emoji data is reset on every rotation, whether or not the view is shown.
            EmojiUtil.reset();
        }
        // language switch
        else if (AppConfig2.isLanguageSwitchEnabled &&
                !TextUtils.isEmpty(locale) &&
                !TextUtils.equals(locale, state.getPackageName())) {
            // If locale is changed.
            state.setPackageName(locale);
            // This branch is an else-if, so a change that rotates the screen and changes the
            // locale together only takes the rotation path and does not record the new locale. The
            // locale seen last is stored through setPackageName and compared on the next change.
            final LanguageManager lm = LanguageManager.getInstance();
            Language targetLanguage = lm.findLanguage(locale);
            Language curLanguage = lm.getCurrentLanguage();
            // A language not in the known list is loaded from the locale string; if that also
            // yields null, nothing is persisted.
            if (targetLanguage == null) {
                targetLanguage = lm.loadLanguage(locale);
            }
            if (targetLanguage != null && curLanguage != null) {
                // The target language is added only when the new locale does not start with the
                // current language code. Example: current "en" with locale "en_US" adds nothing;
                // "fr_FR" adds it and triggers a dictionary update check.
                if (!locale.startsWith(curLanguage.getCode())) {
                    lm.persistLanguage(targetLanguage);
                    DictDownloadManager.getInstance().checkDictUpdates();
                }
            }
        }
        // Listeners are notified before the new orientation is saved, so during notification
        // InputState still reports the old orientation.
        notifyConfigurationChanged(newConfig);
        AdDisplayManager.getInstance().refreshAds();
        state.setOrientation(newConfig.orientation);
        // The superclass call comes last, after all keyboard state has been updated for the new
        // configuration.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long startTime = SystemClock.elapsedRealtime();
        // The application context is stored before the initialization steps below that may read it
        // through AppHelper.
        AppHelper.setContext(getApplicationContext());
        // init start
        // init listeners first
        initListeners();
        FeatureConfigManager.getInstance().refreshIfExpired();
        inputHelper = new InputHelper();
        inputHelper.init(this);
        EditorInfoHolder.getInstance().setInputService(this);
        InputState.getInstance().updateOrientation(this);
        InputState.getInstance().setCreateTime(SystemClock.elapsedRealtime());
        // getInstance already returns this object, because the constructor ran before onCreate.
        InputLogic.getInstance().init(getInstance());
        PopBriefManager.getInstance().register();
        PopBriefManager.getInstance().reloadBriefs();
        EngineSelector.attach(getInstance());
        NavigationManager.getInstance().attach(getInstance());
        AudioHapticManager.getInstance().initialize();
        AudioHapticManager.getInstance().refreshSoundState();
        SubtypeSwitcher.initialize(this);

        // The current theme is stopped and the emoji service is started before the locale is set
        // and listeners are told the service exists.
        ThemeManager.getInstance().stopCurrentTheme();
        ServiceManager.getInstance().initService(ServiceCreator.SERVICE_EMOJI);

        // The locale is read only after SubtypeSwitcher.initialize has run above.
        Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
        InputLogic.getInstance().setLocale(locale, new DefaultEngine());

        // Listeners are told of creation only after the shared singletons they may depend on have
        // been set up.
        notifyCreated();

        // init finished
        int duration = (int) (SystemClock.elapsedRealtime() - startTime);
        // The recorded duration covers the steps from setting the context through notifyCreated;
        // ad config refresh and receiver registration below are not included.
        PerformanceAnalyzer.getInstance().recordOnCreate(duration);

        GooglePlayAdManager.getInstance().refreshConfig();
        registerBatteryReceiver();
        registerReceiver(inputMethodChangedReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
    }

    @Override
    public AbstractInputMethodImpl onCreateInputMethodInterface() {
        // The framework calls this once to get the object that receives its input method calls;
        // the reference is kept for getInputMethodImpl.
        inputMethodImpl = new LatinInputMethodImpl();
        return inputMethodImpl;
    }

    @Override
    public View onCreateInputView() {
        PerformanceAnalyzer.getInstance().beginInputViewCreate();
        // The input time is saved first, so the duration recorded below is the time spent in
        // notifyContextReady.
        InputState.getInstance().setInputTime(SystemClock.elapsedRealtime());

        notifyContextReady();

        PerformanceAnalyzer.getInstance()
                .recordInputViewCreate((int) (SystemClock.elapsedRealtime() - InputState.getInstance().getInputTime()));
        // The same root view object is returned on every call; onStartInputView also calls this
        // method directly and then installs the result with setInputView.
        return keyboardViewManager.getRootView();
    }

    @Override
    public void onDestroy() {
        // Listeners are notified before the input helper and receivers are released, so they can
        // still use them while shutting down.
        notifyDestroy();
        inputHelper.release();
        EventBus2.getInstance().unregister();
        InputState.getInstance().setCurrentText("");
        unregisterBatteryReceiver();
        // The superclass is destroyed only after both receivers are unregistered.
        unregisterReceiver(inputMethodChangedReceiver);
        super.onDestroy();
    }

    /**
     * Pass application-specified completions to the pinyin engine.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] applicationSpecifiedCompletions) {
        KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // Completions are forwarded only when the compact keyboard is on, the array is non-null
        // and the current language is "zh"; any other case ignores them.
        if (!prefs.isCompactKeyboard()
                || applicationSpecifiedCompletions == null
                || !KeyboardHelper.isLanguage("zh")) {
            return;
        }
        PinyinManager.getInstance().setCompletions(applicationSpecifiedCompletions);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        final boolean isFullscreenConfigured =
                KeyboardPrefs.isFullscreenConfigured(getResources());
        // Fullscreen needs both the framework default and the resource setting to be true.
        if (super.onEvaluateFullscreenMode() && isFullscreenConfigured) {
            final EditorInfo editorInfo = getCurrentInputEditorInfo();
            // A missing editor info allows fullscreen; otherwise the editor's
            // IME_FLAG_NO_EXTRACT_UI bit turns it off.
            return editorInfo == null
                    || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0;
        }
        return false;
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        notifyFinishInput();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // Emoji state is reset before listeners hear that the input view finished.
        EmojiUtil.reset();
        notifyInputViewFinished(finishingInput);

        // statics
        PerformanceAnalyzer.getInstance().recordFinishInputView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key-up only when the view manager reports it handled it; otherwise
        // it falls through to the default behaviour, such as hiding the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardViewManager.isBackHandled()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // The wall-clock start time saved here is later copied into the stop time in
        // onStartInputView.
        InputState.getInstance().setStartTime(System.currentTimeMillis());
        notifyStartInput(attribute, restarting);
        GooglePlayAdManager.getInstance().onStartInput(attribute);
        AppLockManager.getInstance().onEditorStarted(attribute);
    }

    @Override
    public void onStartInputView(EditorInfo info, final boolean restarting) {
        long startTime = SystemClock.elapsedRealtime();
        // Skip a null editor info and a blank one from one specific package.
        if (info != null && (info.inputType != 0
                || info.imeOptions != 0
                || info.initialSelEnd != -1
                || info.initialSelStart != -1
                || !"com.transsion.phoenix".equals(info.packageName))) {
            // An editor info is processed when it is non-null and has any non-default input type,
            // IME options or initial selection, or comes from a different package; only an
            // entirely blank one from that single package is skipped, together with all the work
            // below.
            EfficiencyTracker.getInstance().onStartInput(info, restarting);


            KeyboardAnalytics.reportEditorInput(LatinIME.this, restarting, false);

            PerformanceAnalyzer.getInstance().beginStartInputView();

            final KeyboardPrefs prefs = ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING));
            // The started flag makes the next onStartInputView rebuild the input view once and
            // install it, then clears itself.
            if (prefs.isStarted()) {
                prefs.setStarted(false);
                View view = onCreateInputView();
                setInputView(view);
            }

            StickerSuggestionManager.getInstance().updateEditorState();
            MemeManager.getInstance().refresh();
            RichInputMethodManager.getInstance().clearCache();
            // check true cursor
            if (InputLogic.getInstance().getConnection().startComposing(info.initialSelStart, false)) {
                // This block runs only when startComposing at the initial selection start returns
                // true.
                boolean inputNotAllowed = !prefs.isInputAllowed(info);
                // The input view is finished for a fresh start, or for a restart into an editor
                // where input is not allowed. Chinese and Korean layouts are excluded, so their
                // composing state is left alone.
                boolean finishInputView = !restarting || inputNotAllowed;
                if (finishInputView && !KeyboardHelper.isLanguage("zh")
                        && !KeyboardHelper.isLanguage(Locale.KOREAN.getLanguage())) {
                    InputLogic.getInstance().finishInputView();
                }
            }

            // The editor's initial selection becomes the last known cursor, the starting point for
            // later selection updates.
            InputLogic.getInstance().setLastCursor(info.initialSelStart, info.initialSelEnd);

            // A restart into an allowed editor only restarts the keyboard state. Every other case
            // refreshes the subtype, resets the prefs and restarts the board module with the
            // current editor info.
            if (restarting && prefs.isInputAllowed(info)) {
                KeyboardState keyboardState = KeyboardHelper.getKeyboardState();
                if (keyboardState != null) {
                    keyboardState.restart();
                }
            } else {
                SubtypeSwitcher.getInstance().refresh();
                prefs.reset();

                KeyboardModule board = (KeyboardModule) KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
                if (board != null) {
                    board.startInput(EditorInfoHolder.getInstance().getCurrentEditorInfo());
                }
            }

            // Navigation tracking, meme state, expand suggestions and the magic check event run
            // only on a fresh start, not on a restart.
            if (!restarting) {
                NavigationInputTracker.getInstance().onInputStarted(info);
                MemeManager.getInstance().onInputStarted(info);

                // When an expand suggestion matches this editor, the expand module is opened, and
                // its suggestion view is filled from the same editor info.
                if (ExpandSuggestionManager.getInstance().findExpandSuggestion(info) != null) {
                    KeyboardHelper.openModuleDefault(ModuleCreator.EXTRA_EXPAND);

                    final ExpandModule module = (ExpandModule) KeyboardHelper.getModule(ModuleCreator.EXTRA_EXPAND);
                    if (module != null) {
                        module.getSuggestionView().updateSuggestions(info);
                    }
                }

                EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_MAGIC_CHECK));
            } else {
                // On a restart, the sticker suggestion is only rescheduled.
                StickerSuggestionManager.getInstance().scheduleSuggestion();
            }
            // Fullscreen mode is re-evaluated for the new editor before listeners are notified.
            updateFullscreenMode();
            // Copying the start time into the stop time makes the two values equal at the start of
            // each input view.
            InputState.getInstance().setStopTime(InputState.getInstance().getStartTime());
            notifyInputViewStarted(info, restarting);
            // statics
            long duration = SystemClock.elapsedRealtime() - startTime;
            PerformanceAnalyzer.getInstance().recordStartInputView(duration);
        }
    }

    @Override
    public void onUnbindInput() {
        notifyUnbindInput();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        // Selection changes are forwarded to listeners only while the input view is shown; the
        // superclass still sees every change.
        if (isInputViewShown()) {
            notifyInputViewSelectionUpdated(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        // Any tap in the editor clears the popup module stack, whether or not focus changed.
        final ModuleManager popupManager = keyboardViewManager.getModuleManager(BaseModule.WindowMode.POPUP);
        if (popupManager != null) {
            popupManager.clearStack();
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // Hiding starts by recording stats and hiding every module, then runs config, dictionary,
        // cache and account refreshes before listeners are notified.
        KeyboardShowStats.onKeyboardHidden();
        keyboardViewManager.hideAll();
        EmojiUtil.reset();
        ConfigManager.getInstance().refreshConfig(this);
        FacebookReporter.getInstance().initFacebookSdk(this);
        // Dictionary updates are checked only when at least one supported language exists.
        if (LanguageManager.hasSupportedLanguages()) {
            DictDownloadManager.getInstance().checkDictUpdates();
        }
        // Throwable is caught so that a failure clearing the image cache cannot stop the rest of
        // the hide work.
        try {
            Glide.get(AppHelper.getContext()).clearMemory();
        } catch (Throwable ignored) {
        }
        if (AccountManager2.getInstance().isLoggedIn()) {
            AccountManager2.getInstance().refreshAccount();
        }

        // Dictionaries are prepared off the main thread while the keyboard is not visible.
        DictionaryManager.getInstance(this).prepareDictionariesAsync();
        // Broadcast that the keyboard is hidden.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.leagoo.qisiemoji.inputmethod.KEYBOARD_HIDDEN");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
        // The same intent is sent both in-process and system-wide; the system-wide copy reaches
        // only receivers that hold the named permission.
        getApplicationContext().sendBroadcast(broadcastIntent, "com.kikatech.keyboard.permission.INFO");
        // The restarting flag is false while hidden and set back to true in onWindowShown.
        InputState.getInstance().setRestarting(false);
        AdDisplayManager.getInstance().refreshAds();
        AdUtils.updateAdState(getApplicationContext());

        // decay dictionary
        final long now = System.currentTimeMillis();
        // The absolute difference means a clock set backwards still counts as elapsed time.
        // Example: last decay stored at 1,000,000 ms and now 3,700,000 gives 2,700,000 ms (45
        // minutes), so nothing happens; at 4,600,000 the gap reaches 3,600,000 ms (60 minutes),
        // the dictionary decays and now is stored.
        final long duration = Math.abs(now - PrefUtils.getLong(getApplicationContext(), "pref_dictionary_decay_time", 0L));
        // Decay runs at most once per hour, and only when the keyboard is hidden.
        if (duration >= TimeUnit.MINUTES.toMillis(60)) {
            DictionaryDecayer.decay();
            PrefUtils.putLong(getApplicationContext(), "pref_dictionary_decay_time", now);
        }

        NavigationInputTracker.getInstance().release();
        FeatureConfigManager.getInstance().refreshIfExpired();
        ((LogService) ServiceManager.getService(ServiceCreator.SERVICE_LOG)).flush();
        NavigationManager.getInstance().detach();
        if (StickerSuggestionManager.getInstance().isStickerEnabled(this)) {
            StickerSuggestionManager.getInstance().syncStickers();
        }
        TinkerManager.fetchPatchIfNeeded(this);
        // The second event bus is unregistered on every hide as well as in onDestroy.
        EventBus2.getInstance().unregister();
        // Listeners hear the hide only after the service's own hide work above is done.
        notifyWindowHidden();

        FunctionStripView functionStripView = KeyboardHelper.getFunctionStripView();
        // The function strip's entry is started when the keyboard hides and stopped again in
        // onWindowShown.
        if (functionStripView != null) {
            functionStripView.startEntry();
        }
        //Analytics
        Bundle payload = new Bundle();
        // A null subtype is logged with an empty language code, in the analytics params and in the
        // last report alike.
        Language lang = SubtypeSwitcher.getInstance().getCurrentSubtype();
        GooglePlayAdManager.getInstance().refreshConfig();
        Analytics.Params params = new Analytics.Params();
        if (lang != null)
            params.putParam("language", lang.getCode());
        else {
            params.putParam("language", "");
        }
        params.putParam("system_language", Locale.getDefault().getLanguage());
        TraceLogger.logViewEvent(this, "keyboard", "input_view_hidden", "show", params);
        // The payload bundle passed here is never filled, unlike onWindowShown, which passes the
        // params bundle; the event is logged at levels 2 and 1.
        EventLogger.getInstance().logEvent("window_hidden", payload, 2);
        EventLogger.getInstance().logEvent("window_hidden", payload, 1);
        KochavaHelper.reportEvent("window_hidden", lang != null ? lang.getCode() : "");

    }

    /**
     * Callback after input view showed.
     */
    @Override
    public void onWindowShown() {
        super.onWindowShown();
        KeyboardShowStats.onKeyboardShown();

        Language lang = SubtypeSwitcher.getInstance().getCurrentSubtype();
        Analytics.Params params = new Analytics.Params();
        // Uses the same language fallback as onWindowHidden: the subtype code, or an empty string
        // when there is no subtype.
        if (lang != null)
            params.putParam("language", lang.getCode());
        else {
            params.putParam("language", "");
        }
        params.putParam("system_language", Locale.getDefault().getLanguage());
        TraceLogger.logViewEventRealtime(this, "keyboard", "input_view_shown", "show", params);
        // Only level 2 is logged on show, while the hide path logs both levels 2 and 1.
        EventLogger.getInstance().logEvent("window_shown", params.getBundle(), 2);
        // Set before listeners are notified, so they see the flag as true during onWindowShown.
        InputState.getInstance().setRestarting(true);
        PushManager.getInstance().checkOnInputStart();
        FacebookReporter.getInstance().onShowKeyboard();
        notifyWindowShown();
        // The strip is looked up twice; a null result skips stopEntry.
        if (KeyboardHelper.getFunctionStripView() != null)
            KeyboardHelper.getFunctionStripView().stopEntry();
    }

    @Override
    public void setInputView(View view) {
        // Listeners are told only after the framework has installed the view.
        super.setInputView(view);
        notifyInputViewSet(view);
    }

    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
        // Only in fullscreen is the root view's height forced to the keyboard height.
        if (isFullscreenMode()) {
            // Any exception, such as null layout params or params that are not
            // FrameLayout.LayoutParams, leaves the height as it was.
            try {
                InputRootView parent = keyboardViewManager.getRootView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
                params.height = KeyboardHelper.getKeyboardHeight();
                parent.setLayoutParams(params);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds nothing to the framework implementation; it exists so onCreateInputMethodInterface can
     * create it and getInputMethodImpl can return it.
     */
    private class LatinInputMethodImpl extends InputMethodImpl {
        private LatinInputMethodImpl() {
            super();
        }
    }
}
