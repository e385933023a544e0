/*
 * Drives the magic-text shortcut on the keyboard strip. bind registers on the EventBus and then
 * posts a layout-update event that this entry also handles, so right after binding the icon width
 * is reset and visibility is checked. Visibility, icon choice and a shake animation are redone on
 * the main thread whenever the magic-text events arrive, and release must unregister. A click
 * opens the board menu, shows a guide popup in it, notifies MagicTextManager and logs the click
 * tagged with the current groupId.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.board.MenuModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.keyboard.ui.view.common.ThemeButton;
import com.bralerix.inputmethod.magictext.MagicTextManager;
import com.bralerix.inputmethod.pop.PopGuideHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicTextEntry extends EntryBase {

    /**
     * Static, so it is shared by every instance. It rises by one each time refreshVisibility finds
     * that the shortcut should show, and each click logs its current value as group_id.
     */
    public static long groupId = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is opened before it is looked up, because the guide popup is placed in that
            // menu's pop container and anchored on its animation tab.
            KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_MENU);
            MenuModule menuModule = (MenuModule) KeyboardHelper.getModule(ModuleCreator.BOARD_MENU);
            PopGuideHelper popGuideHelper = new PopGuideHelper();
            popGuideHelper.show(
                    v.getContext(),
                    menuModule.getMenuView().getPopContainer(),
                    R.id.tab_animation_container, itemView.getResources().getString(R.string.magic_text_setting_entry));

            MagicTextManager.onShortcutClicked(v.getContext());

            Analytics.Params params = new Analytics.Params();
            params.putParam("group_id", Long.toString(groupId));
            // The event name separates clicks made while the magic-text guide is showing from
            // clicks made after it.
            if (MagicTextManager.isGuideShowing()) {
                TraceLogger.logItemEvent(itemView.getContext(), "magic_text_shortcut", "item", "guide", params);
            } else {
                TraceLogger.logItemEvent(itemView.getContext(), "magic_text_shortcut", "item", "after_guide", params);
            }
            // The verbose line is written only when logging is enabled for the magic_text_shortcut
            // tag.
            if (LogUtils.isLoggable("magic_text_shortcut")) {
                Log.v("magic_text_shortcut", Long.toString(groupId));
            }
        }
    };

    /**
     * Restarts the animation on the whole entry, then sets the icon only if the button is a
     * ThemeButton. The default shortcut drawable is tinted with the theme's colorSuggested, and
     * style-specific drawables are used as they are.
     */
    private void refreshIcon() {
        View button = viewQuery.find(R.id.entry_image_button).getView();
        viewQuery.getView().clearAnimation();
        // Both ratios are 1, so the scale keyframes stay at 1 and only the rotation shows: 800 ms
        // of wiggling between -5 and +5 degrees.
        playPulseAnimation(viewQuery.getView(), 1.f, 1.f, 5.0f, 800);
        if(button instanceof ThemeButton) {
            int buttonResId = getIconResId();
            if (buttonResId == R.drawable.btn_magic_text_shortcut) {
                int shortcutColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
                Bitmap bitmap = BitmapUtils.tintBitmap(button.getResources(), buttonResId, shortcutColor);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(button.getResources(), bitmap);
                ((ThemeButton) button).setImageDrawable(bitmapDrawable);
            } else {
                ((ThemeButton) button).setImageResource(buttonResId);
            }
        }
    }

    /**
     * Builds one ObjectAnimator that scales and rotates target together over duration. Scale goes
     * from 1 to shrinkRatio at 25%, to magnifierRatio held from 50% to 75%, then back to 1.
     * Rotation alternates between -angle and +angle every tenth of the time and ends at 0. A null
     * target is ignored.
     */
    private void playPulseAnimation(View target, float shrinkRatio, float magnifierRatio, float angle, long duration) {
        if (target == null) {
            return;
        }

        Keyframe kf0 = Keyframe.ofFloat(0.f, 1.f);
        Keyframe kf1 = Keyframe.ofFloat(0.25f, shrinkRatio);
        Keyframe kf2 = Keyframe.ofFloat(0.5f, magnifierRatio);
        Keyframe kf3 = Keyframe.ofFloat(0.75f, magnifierRatio);
        Keyframe kf4 = Keyframe.ofFloat(1.f, 1.f);

        Keyframe rKf0 = Keyframe.ofFloat(0.f, 0f);
        Keyframe rKf1 = Keyframe.ofFloat(0.1f, -angle);
        Keyframe rKf2 = Keyframe.ofFloat(0.2f, angle);
        Keyframe rKf3 = Keyframe.ofFloat(0.3f, -angle);
        Keyframe rKf4 = Keyframe.ofFloat(0.4f, angle);
        Keyframe rKf5 = Keyframe.ofFloat(0.5f, -angle);
        Keyframe rKf6 = Keyframe.ofFloat(0.6f, angle);
        Keyframe rKf7 = Keyframe.ofFloat(0.7f, -angle);
        Keyframe rKf8 = Keyframe.ofFloat(0.8f, angle);
        Keyframe rKf9 = Keyframe.ofFloat(0.9f, -angle);
        Keyframe rKf10 = Keyframe.ofFloat(1.f, 0f);

        PropertyValuesHolder shrinkX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3, kf4);
        PropertyValuesHolder shrinkY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3, kf4);
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                rKf0, rKf1, rKf2, rKf3, rKf4, rKf5, rKf6, rKf7, rKf8, rKf9, rKf10);
        ObjectAnimator rotationAnim = ObjectAnimator.ofPropertyValuesHolder(target, shrinkX, shrinkY, rotation);

        rotationAnim.setDuration(duration);
        rotationAnim.start();
    }



    /**
     * Changes the width only when the view already has layout params; otherwise the call does
     * nothing.
     */
    private void setIconWidth(View target, int w) {
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = w;
            target.setLayoutParams(layoutParams);
        }
    }

    /**
     * Picks the icon by brace type unless MagicTextManager asks for the default icon. Types 0 and
     * 2 to 7 map to style drawables; 1 and any other value keep the default. Example: brace type 3
     * with the default icon not requested gives bestwishes_shortcut.
     */
    private int getIconResId() {
        int resId = R.drawable.btn_magic_text_shortcut;
        int magicStyle = MagicTextManager.getConfig().getBraceType();
        if (!MagicTextManager.useDefaultIcon()) {
            switch (magicStyle) {
                case 0:
                    resId = R.drawable.sweetie_shortcut;
                    break;
                case 2:
                    resId = R.drawable.commicbook_shortcut;
                    break;
                case 3:
                    resId = R.drawable.bestwishes_shortcut;
                    break;
                case 4:
                    resId = R.drawable.jetter_shortcut;
                    break;
                case 5:
                    resId = R.drawable.roseonly_shortcut;
                    break;
                case 6:
                    resId = R.drawable.joker_shortcut;
                    break;
                case 7:
                    resId = R.drawable.marshallow_shortcut;
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    /**
     * Each positive check raises groupId and restarts the icon animation; a negative check sets
     * the entry to GONE, so it takes no space in the strip.
     */
    private void refreshVisibility() {
        if (MagicTextManager.shouldShowShortcut()) {
            groupId++;
            viewQuery.setVisibility(View.VISIBLE);
            refreshIcon();
        } else {
            viewQuery.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(EntryModel model) {
        viewQuery.setOnClickListener(clickListener);
        // Registration comes before the post, so this entry receives its own layout-update event.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_MAGIC_ICON_LAYOUT_UPDATE));
    }

    @Override
    protected void release() {
        // EventBus rejects registering the same subscriber twice, so every bind must be followed
        // by this release before the next bind.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because every branch touches views. A check event only re-evaluates
     * visibility, an icon update only redraws the icon, and a layout update first resets the width
     * to WRAP_CONTENT and then re-evaluates visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsg event) {
        if (event.type == EventMsg.Type.FUNCTION_MAGIC_CHECK) {
            refreshVisibility();
        } else if (event.type == EventMsg.Type.FUNCTION_MAGIC_ICON_UPDATE) {
            refreshIcon();
        } else if (event.type == EventMsg.Type.FUNCTION_MAGIC_ICON_LAYOUT_UPDATE) {
            setIconWidth(viewQuery.getView(), ViewGroup.LayoutParams.WRAP_CONTENT);
            refreshVisibility();
        }
    }
}
