/*
 * Board module for the main typing view. It inflates the input layout holding the function strip
 * and the keyboard view, binds a KeyboardPresenter to the keyboard view, and wraps that presenter
 * in a KeyboardStateController. startInput builds a KeyboardLayoutSet for the current editor and
 * resets input state; setKeyboard and refreshKeyboard pass through to the presenter. One-hand mode
 * narrows the keyboard container and shows a spacer view on the free side, while setFullWidth
 * restores full width. Both then reapply the keyboard from EditorInfoHolder.
 */
package com.bralerix.inputmethod.keyboard.ui.module.board;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.internal.KeyboardStateController;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.presenter.keyboard.KeyboardPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.keyboard.OneHandPresenter;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.qisiemoji.inputmethod.R;

public class KeyboardModule extends BaseModule {
    /**
     * Null until startInput runs.
     */
    private KeyboardLayoutSet keyboardLayoutSet;

    private KeyboardView keyboardView;
    private FunctionStripView functionStripView;

    private EntryHolder entryHolder;
    private KeyboardPresenter keyboardPresenter;
    private KeyboardStateController keyboardState;

    //单手虚右/左View对象
    private RelativeLayout rootLayout;
    /**
     * Created by addOneHandViews and never cleared, so a non-null oneHandLeftView means both
     * spacers exist.
     */
    private View oneHandLeftView, oneHandRightView;

    @Override
    public View onCreateView(ViewGroup group) {
        //加载KeyboardView
        LayoutInflater inflater = LayoutInflater.from(KeyboardHelper.getContext());
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.kika_input_view, null);
        //FunctionStripView
        functionStripView = (FunctionStripView) rootLayout.findViewById(R.id.function_strip_view);
        //KeyboardView
        keyboardView = (KeyboardView) rootLayout.findViewById(R.id.keyboard_view);

        //keyboardPresenter &&entryHolder
        keyboardPresenter = new KeyboardPresenter();
        entryHolder = new EntryHolder(keyboardView);
        // The presenter must exist before keyboardState, which is constructed around it, and
        // before setOneHandMode, which calls setKeyboard on it.
        entryHolder.add(keyboardPresenter).bind(this);

        //keyboardState
        keyboardState = new KeyboardStateController(keyboardPresenter);

        //oneHand
        if (KeyboardPrefs.isOneHandEnabled()) {
            // The preference is read only here, when the view is built. A cached module reuses its
            // view without reading it again.
            setOneHandMode();
        }
        return rootLayout;
    }


    /**
     * onCreateView must run first, because this resets keyboardState. The layout set is rebuilt
     * for each editor from the stored width and height, the current subtype and the options. The
     * third option is true when more than one language is enabled: 2 enabled languages give true,
     * 1 gives false.
     */
    public void startInput(EditorInfo editorInfo) {
        // Instance lookup used only for isVoiceKeyVisible; the other preferences are read through
        // static KeyboardPrefs methods.
        KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);

        Context context = KeyboardHelper.getContext();
        KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, editorInfo);
        builder.setKeyboardGeometry(KeyboardPrefs.getKeyboardWidth(context.getResources(), context), KeyboardPrefs.getKeyboardHeight(context));
        builder.setSubtype(SubtypeSwitcher.getInstance().getCurrentSubtype());
        builder.setOptions(keyboardPrefs.isVoiceKeyVisible(editorInfo), true, (LanguageManager.getInstance().getEnabledLanguages().size() > 1), KeyboardPrefs.isEmojiKeyEnabled(PreferenceManager.getDefaultSharedPreferences(context)), KeyboardPrefs.hasNumberKey(context));
        keyboardLayoutSet = builder.build();

        // The pinyin engine is reset only when the current language is "zh"; other languages leave
        // its state untouched.
        if (KeyboardHelper.isLanguage("zh")) {
            com.android.inputmethod.pinyin.PinyinManager.getInstance().reset();
        }

        keyboardState.reset();

        KeyboardAnalytics.reportKeyboardStart(context);
    }

    public void setKeyboard(Keyboard keyboard) {
        keyboardPresenter.setKeyboard(keyboard);
    }

    @Override
    public boolean isViewShown() {
        return rootLayout.isShown();
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onDestroy() {
        entryHolder.unbind();
    }


    public void refreshKeyboard() {
        keyboardPresenter.refreshKeyboard();
    }

    public KeyboardLayoutSet getKeyboardLayoutSet() {
        return keyboardLayoutSet;
    }

    public KeyboardView getKeyboardView() {
        return keyboardView;
    }

    public FunctionStripView getFunctionStripView() {
        return functionStripView;
    }

    public KeyboardStateController getKeyboardState() {
        return keyboardState;
    }

    /**
     * The spacers are hidden, not removed, so a later setOneHandMode reuses them. The null check
     * covers a module that never entered one-hand mode.
     */
    public void setFullWidth() {
        if (null != oneHandLeftView) {
            oneHandLeftView.setVisibility(View.GONE);
            oneHandRightView.setVisibility(View.GONE);
        }

        // 设置键盘区域总宽度
        RelativeLayout wrapper = KeyboardHelper.getKeyboardContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wrapper.setLayoutParams(layoutParams);

        // Reapplies the keyboard held by EditorInfoHolder so it is laid out for the new container
        // width.
        setKeyboard(EditorInfoHolder.getInstance().getKeyboard());
    }

    /**
     * Option 1 aligns the container to the left edge and shows the right spacer; any other value
     * aligns it right and shows the left spacer. Each branch clears the opposite alignment rule
     * with addRule(verb, 0), so switching sides never leaves both edges set.
     */
    public void setOneHandMode() {
        addOneHandViews();

        RelativeLayout wrapper = KeyboardHelper.getKeyboardContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapper.getLayoutParams();
        layoutParams.width = KeyboardHelper.getOneHandedHeight();

        // 左右手位置调整
        if (KeyboardPrefs.getOneHandOption() == 1) {
            oneHandLeftView.setVisibility(View.GONE);
            oneHandRightView.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            oneHandLeftView.setVisibility(View.VISIBLE);
            oneHandRightView.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }

        wrapper.setLayoutParams(layoutParams);

        setKeyboard(EditorInfoHolder.getInstance().getKeyboard());
    }

    private void addOneHandViews() {
        // Guard so the spacers, their layout rules and their presenters are set up only once per
        // module.
        if (null != oneHandLeftView) {
            return;
        }

        Context context = KeyboardHelper.getContext();
        oneHandLeftView = LayoutInflater.from(context).inflate(R.layout.layout_one_hand_left, null);
        oneHandRightView = LayoutInflater.from(context).inflate(R.layout.layout_one_hand_right, null);

        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rootLayout.addView(oneHandLeftView, leftLayoutParams);

        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(oneHandRightView, rightLayoutParams);

        //重新调整function_container,keyboard_view大小
        View funContainer = rootLayout.findViewById(R.id.function_container);
        // The function container and keyboard view are placed between the spacers by id. This
        // relies on the inflated spacer layouts carrying the ids one_hand_left and one_hand_right.
        RelativeLayout.LayoutParams funContainerParams = (RelativeLayout.LayoutParams) funContainer.getLayoutParams();
        funContainerParams.addRule(RelativeLayout.RIGHT_OF, R.id.one_hand_left);
        funContainerParams.addRule(RelativeLayout.LEFT_OF, R.id.one_hand_right);
        funContainer.setLayoutParams(funContainerParams);

        RelativeLayout.LayoutParams keyboardViewParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
        keyboardViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.one_hand_left);
        keyboardViewParams.addRule(RelativeLayout.LEFT_OF, R.id.one_hand_right);
        keyboardView.setLayoutParams(keyboardViewParams);

        /**
         * entry
         */
        EntryHolder entryHolder = new EntryHolder(rootLayout);
        // Binds one OneHandPresenter to each spacer through a holder local to this method,
        // separate from the entryHolder field.
        entryHolder
                .addChild(R.id.one_hand_left, new OneHandPresenter())
                .addChild(R.id.one_hand_right, new OneHandPresenter())
                .bind(this);
    }

}
