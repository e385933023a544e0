/*
 * Turns taps on emoji search results into text or key codes sent to the editor. A tap enters
 * through onEmojiClick, which sets the shared useCommit flag and clears the connection's override
 * connection. It then calls bindEmojiView, which either sends at once through sendEmoji or binds a
 * tone choice to the view via EmojiUtil.bindEmoji. sendEmoji records the key as recent and
 * dispatches to commitText or commitCode. A later tap on a bound choice reaches clickListener,
 * which commits it, saves the picked code as the key's mask and updates the original view.
 */
package com.bralerix.inputmethod.keyboard.search;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.popup.AdDisplayManager;
import com.bralerix.popup.ReportConfig2;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiTag;
import com.bralerix.inputmethod.keyboard.emoji.EmojiUtil;
import com.bralerix.inputmethod.keyboard.ActionListener;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.input.stats.EfficiencyTracker;
import com.bralerix.inputmethod.keyboard.input.stats.SuggestionCounter;
import com.bralerix.inputmethod.keyboard.internal.KeyCodeUtils;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.extra.SearchModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.ui.adapter.SuggestionAdapter;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.qisiemoji.inputmethod.AppConfig2;

import org.greenrobot.eventbus.EventBus;

public class EmojiClickHandler implements SuggestionAdapter.ItemClickListener {

    private Context context;
    private View anchorView;

    /**
     * Combined with systemSkin in bindEmojiView, so TextView keys get a tone choice only when both
     * are true; the constructor sets it only on a connected, metered network.
     */
    private boolean longPressTipsShown = false;
    private boolean tipsEnabled = false;
    /**
     * True when the emoji style setting equals "System"; read once at construction, so a later
     * style change is not seen by this instance.
     */
    private boolean systemSkin = false;

    /**
     * Chosen on each tap in onEmojiClick: true when the connection has a pending suggestion, and
     * then text goes straight to InputConnection.commitText instead of through the action
     * listener.
     */
    private boolean useCommit;
    /**
     * Starts as the empty listener, so the one-argument constructor never leaves it null.
     */
    private ActionListener actionListener = ActionListener.EMPTY_LISTENER;

    public EmojiClickHandler(Context context) {
        this.context = context;
        longPressTipsShown = false;
        tipsEnabled = NetworkUtils.isNetworkConnected(context);

        // Connected but metered: longPressTipsShown takes the restricted state and tipsEnabled is
        // forced to false.
        if (NetworkUtils.isMetered(context)) {
            if (tipsEnabled) {
                longPressTipsShown = NetworkUtils.isRestricted(context);
            }
            tipsEnabled = false;
        }

        systemSkin = ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).getEmojiStyle().equals("System");
    }

    public EmojiClickHandler(Context context, View anchorView, ActionListener actionListener) {
        this(context);
        this.anchorView = anchorView;
        this.actionListener = actionListener;
    }

    /**
     * Runs after commits; it clears the emoji style tip flag only when the tip is currently due to
     * show.
     */
    private void resetSetting() {
        KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        if (prefs.shouldShowEmojiStyleTip()) {
            prefs.setEmojiStyleTipShown(false);
        }
    }

    /**
     * Sends one key code through the listener's three callbacks in order: input, position with -1
     * coordinates, then flag.
     */
    private void commitCode(int code) {
        actionListener.onCodeInput(code, null, 0, true);
        actionListener.onCodePosition(code, -1, -1, false);
        actionListener.onCodeFlag(code, false);

        // When the workaround flag is set and the current editor's package equals the checked one,
        // a copy and then a paste are issued on the raw connection after the code goes in.
        if (AppConfig2.WECHAT_PASTE_WORKAROUND && "com.tencent.mm".equals(LatinIME.getInstance().getCurrentInputEditorInfo().packageName)) {
            InputConnection ic = InputLogic.getInstance().getConnection().getInputConnection();
            if (ic != null) {
                ic.performContextMenuAction(android.R.id.copy);
                ic.performContextMenuAction(android.R.id.paste);
            }
        }

        resetSetting();
    }

    /**
     * In direct mode with a live connection this commits with the cursor after the text and
     * returns early, skipping the copy-paste step and the feedback event.
     */
    private void commitText(String emoji) {
        InputConnection ic = InputLogic.getInstance().getConnection().getInputConnection();
        if (useCommit) {
            if (ic != null) {
                ic.commitText(emoji, 1);
                resetSetting();
                return;
            }
        } else {
            actionListener.commitText(emoji);
        }

        if (AppConfig2.WECHAT_PASTE_WORKAROUND && ic != null && "com.tencent.mm".equals(LatinIME.getInstance().getCurrentInputEditorInfo().packageName)) {
            ic.performContextMenuAction(android.R.id.copy);
            ic.performContextMenuAction(android.R.id.paste);
        }
        resetSetting();

        // Feedback is posted on the default EventBus only on the listener path.
        EventMsg.EventData data = new EventMsg.EventData(0, 0, true);
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_FEEDBACK, data));
    }

    /**
     * Records the key as recent before committing; dftMask is 0 when bindEmojiView found no saved
     * mask.
     */
    private void sendEmoji(EmojiKey key, int dftMask, View last) {
        // record recent
        EmojiService emojiService = (EmojiService) ServiceManager.getService(ServiceCreator.SERVICE_EMOJI);
        emojiService.recordEmoji(key);
        KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager
                .getService(ServiceCreator.SERVICE_SETTING);

        // One-time step: when black-and-white emoji are enabled and the "emoji_popup" flag is
        // unset, the flag is set first, an event is logged and a report popup is shown on the
        // keyboard view.
        if (!PrefUtils.getFlag(AppHelper.getContext(), "emoji_popup")
                && prefs.isEmojiBlackAndWhite()) {
            PrefUtils.setBoolean(AppHelper.getContext(), "emoji_popup", true);
            TraceLogger.logEvent(context, "emoji_popup_compatible_apology", "show", "page");

            AdDisplayManager.getInstance().showAd(KeyboardHelper.getKeyboardView(),
                    ReportConfig2.createConfig());
        }

        int code = key.getCode();
        // Code -4 keys commit their symbol when the condition below holds, with the mask joined
        // through KeyCodeUtils if dftMask exceeds 127994, and commit their text otherwise.
        if (code == -4) {
            // Because && binds before ||, this holds for the matched package, on any device at
            // LOLLIPOP or later, or when the symbol is not supported.
            if (LatinIME.getInstance() != null
                    && LatinIME.getInstance().getCurrentInputEditorInfo().packageName.equals("com.whatsapp")
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    || !StringUtils.isSupportedSymbol(key.getSymbol())) {
                if (dftMask > 127994) {
                    commitText(KeyCodeUtils.buildCodeString(key.getSymbol(), dftMask, 1));
                } else {
                    commitText(key.getSymbol());
                }
            } else {
                commitText(key.getText());
            }
        } else {
            // Other keys with a mask above 127994 commit their text followed by the mask's code
            // string; without one, useCommit chooses direct text over the key-code path.
            if (dftMask > 127994) {
                commitText(key.getText() + StringUtils.toCodeString(dftMask));
            } else {
                if (useCommit) {
                    commitText(key.getText());
                } else {
                    commitCode(code);
                }
            }
        }
    }

    /**
     * Sends at once when the index is negative or none of three cases apply: an ImageView while a
     * keyboard context exists, a TextView with colorEnabled, or a multi-code key.
     */
    private void bindEmojiView(View view, EmojiKey key) {
        boolean colorEnabled = longPressTipsShown && systemSkin;
        KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        if (key.getIndex() < 0 || !(
                (prefs.getKeyboardContext() != null && (view instanceof ImageView))
                        || (colorEnabled && (view instanceof TextView))
                        || key.isMultiCode())) {
            sendEmoji(key, 0, view);
        } else {
            int dftMask;
            // Indexes below EMOJI_MASKS.length read the mask through that table; larger ones are
            // offset by 10000 into EMOJI_MASKS_EXT, so index 10002 reads EMOJI_MASKS_EXT[2].
            if (key.getIndex() < EmojiUtil.EMOJI_MASKS.length) {
                dftMask = KeyboardPrefs.getEmojiMaskKey(EmojiUtil.EMOJI_MASKS[key.getIndex()]);
            } else {
                dftMask = KeyboardPrefs.getEmojiMaskKeyByName(EmojiUtil.EMOJI_MASKS_EXT[key.getIndex() - 10000]);
            }

            // No saved mask: the choice is bound to the view with clickListener and feedback is
            // posted instead of a commit; a saved mask is sent directly.
            if (dftMask == 0) {
                EmojiUtil.bindEmoji(context, view, key, clickListener, key.isMultiCode());
                EventMsg.EventData data = new EventMsg.EventData(0, 0, true);
                EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_FEEDBACK, data));
            } else {
                sendEmoji(key, dftMask, view);
            }
        }
    }

    /**
     * Handles a tap on a bound choice; the view's EmojiTag carries the key, the picked code, its
     * text and icon, and a reference to the original emoji view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without an EmojiTag are ignored, and the tag is cleared at the end, so a
            // second tap on the same view does nothing.
            if (v.getTag() == null || !(v.getTag() instanceof EmojiTag)) {
                return;
            }
            KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            EmojiTag tag = (EmojiTag) v.getTag();
            EmojiKey key = tag.key;
            int code = tag.code;
            // a tone picked for a match in the search's list goes to the app's field, as a tap does
            InputConnection search = InputLogic.getInstance().getConnection().overrideConnection;
            InputLogic.getInstance().getConnection().setOverrideConnection(null);

            // Codes above 127994 and up to the last entry of EMOJI_CODE_POINTS commit the tag's
            // text with key-press feedback; any other code sends the base key's code.
            if (code > 127994
                    && code <= EmojiUtil.EMOJI_CODE_POINTS[EmojiUtil.EMOJI_CODE_POINTS.length - 1]) {
                AudioHapticManager.getInstance().onKeyPressed(-1, v);
                actionListener.commitText(tag.text);
                resetSetting();

                EventMsg.EventData data = new EventMsg.EventData(0, 0, true);
                EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_FEEDBACK, data));
            } else {
                commitCode(key.getCode());
            }
            // The override connection is restored only after the commit, so the pick reaches the
            // app's field.
            InputLogic.getInstance().getConnection().setOverrideConnection(search);

            // Saving the picked code lets later taps on this key send it directly from
            // bindEmojiView; the original view then shows the pick as an icon for images or as
            // text for text views.
            if (context != null) {
                if (key.getIndex() < EmojiUtil.EMOJI_MASKS.length) {
                    KeyboardPrefs.setEmojiMaskKey(key.getCode(), code);
                } else {
                    KeyboardPrefs.setEmojiMaskKeyByName(EmojiUtil.EMOJI_MASKS_EXT[key.getIndex() - 10000], code);
                }

                if (tag.viewRef != null && tag.viewRef.get() != null) {
                    View emView = tag.viewRef.get();
                    if (emView instanceof ImageView) {
                        if (tag.iconRes != 0) {
                            ((ImageView) emView).setImageDrawable(prefs.getKeyboardContext().getResources()
                                    .getDrawable(tag.iconRes));
                        } else {
                            ((ImageView) emView).setImageDrawable(null);
                        }
                    } else if (emView instanceof TextView) {
                        ((TextView) emView).setText(tag.text);
                    }
                }
            }

            v.setTag(null);
            EmojiUtil.clearPressedState();

            // Long-press tips appear once: the preference defaults to true and is set to false
            // right after showing.
            if (PrefUtils.getBoolean(AppHelper.getContext(), "PREF_EMOJI_MASK_KEYS_LONGPRESS_TIPS", true)) {
                EmojiUtil.showTips(anchorView);
                PrefUtils.setBoolean(AppHelper.getContext(), "PREF_EMOJI_MASK_KEYS_LONGPRESS_TIPS", false);
            }
        }
    };

    @Override
    public void onEmojiClick(View view, EmojiKey key) {
        if (key != null) {
            EfficiencyTracker.getInstance().setEmojiUsed(true);

            // Must be set before bindEmojiView runs, since commitText and sendEmoji read it.
            useCommit = false;
            if (InputLogic.getInstance().getConnection() != null
                    && InputLogic.getInstance().getConnection().pendingSuggestion != null) {
                useCommit = true;
            }

            // a match in the search's list goes to the app's field: the search gets its connection after
            InputConnection search = InputLogic.getInstance().getConnection().overrideConnection;
            InputLogic.getInstance().getConnection().setOverrideConnection(null);
            bindEmojiView(view, key);
            InputLogic.getInstance().getConnection().setOverrideConnection(search);
            // While search is shown and its module exists, the sent key text is logged together
            // with the current query.
            if (KeyboardHelper.isSearchShown()) {
                SearchModule module = (SearchModule) KeyboardHelper.getModule(ModuleCreator.EXTRA_SEARCH);
                if (module != null) {
                    Analytics.Params params = Analytics.newParams();
                    params.putParam("n", key.getText());
                    params.putParam("input", module.getQuery());
                    TraceLogger.logEventWithParams(context, "keyboard_emoji", "send", "item", params);
                }
            }
            SuggestionCounter.incrementPressCount();
        }
    }

    /**
     * A long press always binds the choice, skipping the saved-mask check in bindEmojiView.
     */
    @Override
    public void onEmojiLongClick(View view, EmojiKey key) {
        if (key != null) {
            EmojiUtil.bindEmoji(context, view, key, clickListener, key.isMultiCode());
        }
    }
}
