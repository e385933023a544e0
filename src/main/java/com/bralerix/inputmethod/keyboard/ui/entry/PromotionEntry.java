/*
 * An entry that opens a promotion link, but only while promotion is on. The link comes from the
 * remote config key promotion_keyboard_url when AppConfig2.useRemoteConfig is set, and otherwise
 * from the account's promotion tab.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.text.TextUtils;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.manager.AccountManager2;
import com.bralerix.util.AppLauncher;
import com.qisiemoji.inputmethod.AppConfig2;

public class PromotionEntry extends EntryBase {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AccountManager2.getInstance().isPromotionOn()) {
                String promoLink = null;
                AccountManager2.PromotionTab planOneTab;
                if (AppConfig2.useRemoteConfig) {
                    promoLink = FirebaseRemoteConfig.getInstance().getString("promotion_keyboard_url");
                } else {
                    planOneTab = AccountManager2.getInstance().getPromotionTab();
                    // A missing tab leaves the link null, and the isEmpty check below then makes
                    // the click do nothing.
                    if (planOneTab != null) {
                        promoLink = planOneTab.url;
                    }
                }
                if (!TextUtils.isEmpty(promoLink)) {
                    AppLauncher.openUrl(v.getContext(), promoLink);
                }
            }
        }
    };

    @Override
    public void bind(EntryModel model) {
        viewQuery.setOnClickListener(clickListener);
    }
}
