/*
 * An entry that opens the news popup. bind hides the red dot and registers for events. Each
 * KEYBOARD_REFRESH hides the red dot again and shows the entry only when the network is connected
 * and promotion is off, reporting the show. A click closes the brief popup, opens the news popup
 * and reports whether the red dot was visible.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;
import android.widget.ImageView;

import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.manager.AccountManager2;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsEntry extends EntryBase {

    private ImageView entryIcon;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The red dot state is read before any module changes, so the report reflects what the
            // user saw.
            boolean isShowRedDot = viewQuery.find(R.id.entry_red_dot).getView().getVisibility() == View.VISIBLE;

            KeyboardHelper.closeModule(ModuleCreator.POPUP_POP_BRIEF);
            KeyboardHelper.openModuleDefault(ModuleCreator.POPUP_NEWS);

            KeyboardAnalytics.reportOpenPlatformIconClick(v.getContext(), isShowRedDot);
        }
    };

    private void hideRedDot() {
        viewQuery.find(R.id.entry_red_dot).setVisibility(View.GONE);
    }

    @Override
    public void bind(EntryModel model) {
        entryIcon = viewQuery.find(R.id.entry_image_button).getImageView();
        viewQuery.setOnClickListener(clickListener);
        hideRedDot();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsg event) {
        if (event.type == EventMsg.Type.KEYBOARD_REFRESH) {
            hideRedDot();
            // Both conditions must hold to show the entry; an offline device or an active
            // promotion makes it GONE.
            if (NetworkUtils.isNetworkConnected(itemView.getContext()) && !AccountManager2.getInstance().isPromotionOn()) {
                viewQuery.setVisibility(View.VISIBLE);
                boolean isRedDotVisible = viewQuery.find(R.id.entry_red_dot).getView().getVisibility() == View.VISIBLE;
                KeyboardAnalytics.reportOpenPlatformIconShow(itemView.getContext(), isRedDotVisible);
            } else {
                viewQuery.setVisibility(View.GONE);
            }
        }
    }
}
