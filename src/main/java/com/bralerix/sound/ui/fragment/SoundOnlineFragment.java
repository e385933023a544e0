/*
 * Shows the sounds offered by the server that are not installed yet. onActivityCreated calls
 * onRetry, which requests the sound list from the OEM or the default API. An empty result drops
 * the cached response and shows an error; anything else goes to showSounds. showSounds moves the
 * uninstalled entries into the sounds field and hands that list to the adapter, so click positions
 * index the same filtered list. A card tap opens SoundDetailActivity. An action-button tap opens
 * it only when the url is missing or cannot be opened; otherwise it logs a wishlist event.
 */
package com.bralerix.sound.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import retrofit2.Call;
import retrofit2.Response;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.model.app.SoundList;
import com.bralerix.request.RequestManager;
import com.bralerix.sound.ui.SoundDetailActivity;
import com.bralerix.sound.ui.adapter.SoundOnlineAdapter;
import com.bralerix.ui.ItemClickListener;
import com.bralerix.ui.fragment.BaseCategoryFragment;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.PackageUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SoundOnlineFragment extends BaseCategoryFragment implements ItemClickListener {
    private SoundOnlineAdapter adapter;
    /**
     * The filtered list shown by the adapter; both click handlers look entries up in it by adapter
     * position.
     */
    private List<Sound> sounds = new LinkedList<>();

    /**
     * A null or empty list shows empty_data, but only while a context is attached, because
     * getString needs one.
     */
    private synchronized void showSounds(List<Sound> data) {
        if (data == null || data.size() == 0) {
            if (getContext() != null) {
                showError(getString(R.string.empty_data));
            }
        } else {
            sounds.clear();
            // Without an adapter, the list stays cleared and nothing is shown.
            if (adapter != null) {
                // only sounds whose package is not installed yet are listed
                for (Sound sound : data) {
                    // For example, 5 received sounds with 2 installed leaves 3 listed. If all are
                    // installed, no_more_data is shown.
                    if (!PackageUtils.isInstalled(getContext().getApplicationContext(), sound.pkgName)) {
                        sounds.add(sound);
                    }
                }
                if (sounds.size() == 0) {
                    showError(getString(R.string.no_more_data));
                } else {
                    // Clears any empty view left over from an earlier error before the list
                    // appears.
                    recyclerView.hideEmptyView();
                    adapter.setSounds(sounds);
                }
            }
        }
    }

    public static SoundOnlineFragment newInstance() {
        return new SoundOnlineFragment();
    }

    @Override
    protected void onRetry() {
        final Call<ResultData<SoundList>> call;
        if (AppConfig2.IS_OEM) {
            call = RequestManager.getInstance().getOemApi().getSoundList();
        } else {
            call = RequestManager.getInstance().getDefaultApi().getSoundList();
        }
        call.enqueue(new RequestManager.ResponseCallback<ResultData<SoundList>>() {
            @Override
            public void onSuccess(Response<ResultData<SoundList>> httpResponse, ResultData<SoundList> response) {
                if (response == null || response.data == null || response.data.soundList == null ||
                        response.data.soundList.size() == 0) {
                    // Drops this request's cached response before reporting empty data.
                    RequestManager.removeCache(RequestManager.getInstance().getHttpClient(), httpResponse.raw().request());
                    if (getContext() != null) {
                        showError(getContext().getString(R.string.empty_data));
                    }
                } else {
                    showSounds(response.data.soundList);
                }
            }

            @Override
            public void onClientError(Response<ResultData<SoundList>> httpResponse,
                                      RequestManager.Error error, String message) {
                // A client error runs the base handling before showing its message; a server error
                // only shows the message.
                super.onClientError(httpResponse, error, message);
                showError(message);
            }

            @Override
            public void onServerError(Response<ResultData<SoundList>> httpResponse, String message) {
                showError(message);
            }

            @Override
            public void onNetworkError(IOException error) {
                // The network error text is resolved only while a context is attached.
                if (getContext() != null) {
                    showError(getString(R.string.connection_error_network));
                }
            }
        });
        addTask(call);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
        } else if (sounds != null && sounds.size() > position) {
            Sound sound = sounds.get(position);
            Analytics.Params params = Analytics.newParams();
            // A null entry is still logged, with "i" only.
            if(sound != null) {
                params.putParam("n", sound.key);
            }
            params.putParam("i", String.valueOf(position));
            TraceLogger.logPageWithParams(view.getContext(), "sound_online", "click", "item", params);
            // Passes the full Sound, so the detail page shows it at once and then refreshes it by
            // key.
            startActivity(SoundDetailActivity.createIntent(getContext(), sounds.get(position), "sound_online"));
        }
    }

    @Override
    public void onItemButtonClick(View view, int position) {
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
        } else if (sounds != null && sounds.size() > position) {
            // A missing url, or one that cannot be opened, leads to the detail page. Otherwise
            // only a wishlist event is logged, using getCategoryName as the content type.
            if (TextUtils.isEmpty(sounds.get(position).url) || !AppLauncher.canOpenUrl(getContext(), sounds.get(position).url)) {
                startActivity(SoundDetailActivity.createIntent(getContext(), sounds.get(position), "sound_online"));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", getCategoryName());
                bundle.putString("fb_content_id", sounds.get(position).key);
                EventLogger.getInstance().logEvent("fb_mobile_add_to_wishlist", bundle, 2);
            }
            Analytics.Params params = Analytics.newParams();
            params.putParam("n", sounds.get(position).name);
            params.putParam("i", String.valueOf(position));

            String from;
            // The source label depends on the clicked view's class: an AppCompatImageButton counts
            // as "download", and anything else as "sound_card".
            if (view instanceof AppCompatImageButton) {
                from = "download";
            } else {
                from = "sound_card";
            }
            TraceLogger.logEventWithParams(getContext(), "sound_online", from, "item", params);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_sound);
    }

    @Override
    protected int getCategoryType() {
        return 3;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_local_sound;
    }

    @Override
    protected String getCategoryName() {
        // Also sent as fb_content_type in the wishlist event of onItemButtonClick.
        return "sound_local";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts here, after onViewCreated has created the adapter, so showSounds can
        // fill it.
        onRetry();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_sound_span_count));
        adapter = new SoundOnlineAdapter();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Cells whose item type is 2 fill a whole row; all others take one cell.
                return adapter.getItemType(position) == 2 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }
}
