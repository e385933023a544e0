/*
 * A menu entry. A click runs the push-message check for the app being edited, opens the board menu
 * and reports that the menu was shown. bind sets the red dot from PromoManager and registers for
 * events. Each FUNCTION_ANIM_OPTION event turns the icon from 45 degrees back to 0 around its
 * centre over 300 ms; release unregisters.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.manager.PromoManager;
import com.bralerix.pushmsg.PushManager;
import com.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushRefreshEntry extends EntryBase {

    private ImageView iconView;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Needs a live LatinIME instance and current editor info; the package name is that of
            // the app receiving input.
            String packageName = LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
            PushManager.getInstance().checkOnAppSwitch(packageName);

            KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_MENU);
            KeyboardAnalytics.reportKeyboardMenuShow(view.getContext());
        }
    };

    /**
     * Built once by initRotation and reused for every event.
     */
    private RotateAnimation rotateAnimation;

    private void startRotation() {
        initRotation();
        // Clearing first makes a repeated event restart the turn from 45 degrees instead of
        // leaving the old one running.
        iconView.clearAnimation();
        iconView.startAnimation(rotateAnimation);
    }

    private void initRotation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // fillAfter keeps the final 0-degree pose after the animation ends.
            rotateAnimation.setFillAfter(true);
        }
    }

    @Override
    public void bind(EntryModel model) {
        viewQuery.setOnClickListener(clickListener);

        iconView = viewQuery.find(R.id.entry_image_button).getImageView();
        final boolean show = PromoManager.shouldShowRedDot(itemView.getContext());
        // INVISIBLE rather than GONE keeps the dot's space, so the icon does not move when the dot
        // appears.
        viewQuery.find(R.id.entry_red_dot).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsg event) {
        if (event.type == EventMsg.Type.FUNCTION_ANIM_OPTION) {
            startRotation();
        }
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
    }
}
