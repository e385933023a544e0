/*
 * A fragment that shows a grid of locally available emoji styles and lets the user apply or delete
 * one. The list is rebuilt into the shared emojis field by loadEmojis and pushed to the adapter by
 * refreshEmojiList. This rebuild happens on every resume, on package changes and on the
 * reloadEmojis and endPageLog calls. AppConfig2.USE_TTF_EMOJI picks the data source and the
 * listeners: GifLoader emojis and listeners in TTF mode, or installed-package emojis and
 * ApkMonitorReceiver otherwise. Click positions from the adapter index straight into emojis.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralerix.analytics2.Analytics;
import com.bralerix.emoji.GifLoader;
import com.bralerix.emoji.listener.GifListener;
import com.bralerix.emoji.listener.GifLoadListener;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EmojiManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.model.TTFEmoji;
import com.bralerix.model.app.Emoji;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.receiver.PackageChangeListener;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.adapter.LocalEmojiAdapter;
import com.bralerix.ui.adapter.holder.EmojiPreviewHolder;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  Local emoji page.
 */
public class EmojiCategoryFragment2 extends BaseFragment implements GifLoadListener,
        GifListener, PackageChangeListener, LocalEmojiAdapter.OnEmojiItemListener {

    private UltimateRecyclerView recyclerView;
    private LocalEmojiAdapter adapter;
    /**
     * Created once in onCreate and refilled in place afterwards. The adapter is handed this same
     * instance, so positions in click callbacks must line up with it.
     */
    private List<Emoji> emojis;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler view is only looked up here; its layout manager and adapter are set later
        // in onViewCreated.
        View rootView = inflater.inflate(R.layout.layout_category_recycler_view,
                container, false);
        recyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.recycler_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Column count comes from an integer resource, so it can differ per screen configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_emoji_local_span_count));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalEmojiAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The progress indicator stays up until refreshEmojiList runs from onResume and either
        // fills the adapter or shows the empty view.
        recyclerView.showProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emojis = new ArrayList<>();
        // Only non-TTF mode tracks package installs and removals; onDestroy unregisters under the
        // same condition.
        if (!AppConfig2.USE_TTF_EMOJI) {
            ApkMonitorReceiver.addListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig2.USE_TTF_EMOJI) {
            GifLoader.getInstance().addLoadListener((GifLoadListener) this);
        }
        // Reloading on every resume picks up emojis added or removed while the fragment was
        // paused.
        loadEmojis();
        refreshEmojiList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppConfig2.USE_TTF_EMOJI) {
            GifLoader.getInstance().removeListener(this);
        } else {
            ApkMonitorReceiver.removeListener(this);
        }
        recyclerView.setAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppConfig2.USE_TTF_EMOJI) {
            GifLoader.getInstance().addListener((GifListener) this);
        }
    }

    private void loadEmojis() {
        // Defaults always come first, then either TTF emojis or package emojis. For example, 2
        // defaults and 3 installed packages give 5 items, with positions 0 and 1 being defaults.
        emojis.clear();
        List<Emoji> defaultEmojis = EmojiManager.getInstance().getDefaultEmojis();
        emojis.addAll(defaultEmojis);

        if (AppConfig2.USE_TTF_EMOJI) {
            emojis.addAll(GifLoader.getInstance().getEmojis());
        } else {
            emojis.addAll(EmojiManager.getInstance().getEmojis());
        }
    }

    private synchronized void refreshEmojiList() {
        // With no emojis at all, the empty view with the retry label replaces the grid.
        if (emojis == null || emojis.size() == 0) {
            recyclerView.showEmptyView(getString(R.string.online_retry_btn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            adapter.setEmojis(emojis);
        }
    }

    @Override
    public void reloadEmojis() {
        // The reload only happens when the loader flag is on; otherwise this callback does
        // nothing.
        if (AppConfig2.USE_EMOJI_LOADER) {
            loadEmojis();
            refreshEmojiList();
        }
    }

    @Override
    public void onItemClick(EmojiPreviewHolder holder, int pos) {
        // pos is used unchecked, so it must be valid for the current contents of emojis.
        Emoji emoji = emojis.get(pos);
        // 3: emoji from an installed package, 4: TTF emoji
        if (emoji.type == 3) {
            // Package emojis are removed by uninstalling their package. This method does not
            // reload; in non-TTF mode onPackageChanged rebuilds the list.
            PackageUtils.uninstall(getContext(), emoji.pkgName);
            TraceLogger.logEvent(getContext(), "emoji_local", "emoji_delete", "item", "n", emoji.name);
        } else if (emoji.type == 4 && !TextUtils.equals(emoji.name, "Default")) {
            // The list is rebuilt only if the deletion reports success, but the delete event is
            // logged either way.
            if (GifLoader.getInstance().deleteEmoji((TTFEmoji) emoji)) {
                loadEmojis();
                refreshEmojiList();
            }
            TraceLogger.logEvent(getContext(), "emoji_local", "emoji_delete", "item", "n", emoji.name);
        } else {
            // Reached for any other type, and for the TTF emoji named "Default".
            Toast.makeText(getContext(), R.string.can_not_delete, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemButtonClick(EmojiPreviewHolder holder, int pos) {
        // A pending dialog takes precedence, and the emoji is not applied on this click.
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
            return;
        }
        Emoji emoji = emojis.get(pos);
        if (null != emoji) {
            if (AppConfig2.USE_EMOJI_LOADER) {
                GifLoader.getInstance().applyEmoji(getContext(), emoji);
            } else {
                // Without the loader, applying means storing the package name as the emoji style
                // and then resetting the emoji service.
                KeyboardPrefs setting = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
                setting.setEmojiStyle(emoji.pkgName);
                EmojiService emojiService = (EmojiService) ServiceManager.getService(ServiceCreator.SERVICE_EMOJI);
                emojiService.reset();
            }
            Analytics.Params params = new Analytics.Params();
            // Both apply paths log the package name under the key "n".
            params.putParam("n", emoji.pkgName);
            TraceLogger.logEventWithExtra(getActivity(), "emoji", "emoji_apply", "item", params);
            EventLogger.getInstance().logEvent("emoji_emoji_apply", params.getBundle(), 2);
            // The rate prompt is tried only in non-loader mode, which is the same condition
            // onPause uses to dismiss it.
            if (!AppConfig2.USE_EMOJI_LOADER) {
                RateDialogManager.getInstance().tryShowRate(getContext(), "rate_select_emoji");
            }
        }
    }

    @Override
    public void onPackageChanged(String action, String pkgName) {
        if (!AppConfig2.USE_TTF_EMOJI) {
            loadEmojis();
            refreshEmojiList();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isShown) {
        if (adapter != null) {
            // Every item is rebound so the new locked state shows at once.
            adapter.setLocked(isShown);
            adapter.notifyDataSetChanged();
        }
    }

    public void endPageLog() {
        // Same reload as reloadEmojis, and likewise only when the loader flag is on.
        if (AppConfig2.USE_EMOJI_LOADER) {
            loadEmojis();
            refreshEmojiList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!AppConfig2.USE_EMOJI_LOADER) {
            RateDialogManager.getInstance().dismissDialog();
        }
    }
}
