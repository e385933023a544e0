/*
 * Loads the server's font list, turns each returned Item into a Font (key, name, download URL) and
 * hands the fonts to a RecyclerView adapter that shows one titled row per font. onViewCreated
 * builds the adapter and wires the list, and onActivityCreated then starts the request through
 * onRetry, so the adapter is normally in place before any reply arrives. An empty reply and every
 * client, server or network error end in showError. A row tap either shows the DialogManager
 * dialog or logs the click and opens FontDetailActivity.
 */
package com.bralerix.font.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Call;
import retrofit2.Response;

import com.bralerix.analytics2.Analytics;
import com.bralerix.font.ui.FontDetailActivity;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.model.app.FontList;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.fragment.BaseCategoryFragment;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;
import com.zendanex365.fontsdk.bean.Font;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the server's cloud fonts by name. A tap opens the font's detail page, where it is
 * downloaded and applied.
 */
public class FontOnlineFragment extends BaseCategoryFragment {
    private FontOnlineAdapter adapter;

    public static FontOnlineFragment newInstance() {
        return new FontOnlineFragment();
    }

    /**
     * Builds a fresh Font list on each call and replaces the adapter's rows with it, so two Items
     * give exactly two rows whatever was shown before; onSuccess only calls this with a non-empty
     * list.
     */
    private synchronized void showFonts(List<Item> data) {
        List<Font> fonts = new ArrayList<>();
        for (Item item : data) {
            fonts.add(new Font(item.key, item.name, item.downloadUrl));
        }
        // Before the adapter exists nothing is shown.
        if (adapter != null) {
            recyclerView.hideEmptyView();
            adapter.setFonts(fonts);
        }
    }

    @Override
    protected void onRetry() {
        // The request is asynchronous (enqueue), so the fragment may have lost its view or context
        // by the time a callback runs.
        final Call<ResultData<FontList>> call = RequestManager.getInstance().getDefaultApi().getFontList();
        call.enqueue(new RequestManager.ResponseCallback<ResultData<FontList>>() {
            @Override
            public void onSuccess(Response<ResultData<FontList>> httpResponse, ResultData<FontList> response) {
                // A null reply, null data, a null list or a list of size 0 all count as empty and
                // take the same path.
                if (response == null || response.data == null || response.data.fontList == null ||
                        response.data.fontList.size() == 0) {
                    // An empty reply is removed from the request cache, so the next retry asks the
                    // server again.
                    RequestManager.removeCache(RequestManager.getInstance().getHttpClient(), httpResponse.raw().request());
                    // The message text needs a Context, so it is skipped while the fragment is
                    // detached.
                    if (getContext() != null) {
                        showError(getContext().getString(R.string.empty_data));
                    }
                } else {
                    showFonts(response.data.fontList);
                }
            }

            @Override
            public void onClientError(Response<ResultData<FontList>> httpResponse,
                                      RequestManager.Error error, String message) {
                // Client errors go through the base callback's handling first, then show the
                // server's message.
                super.onClientError(httpResponse, error, message);
                showError(message);
            }

            @Override
            public void onServerError(Response<ResultData<FontList>> httpResponse, String message) {
                // Server errors show their message directly, with no base handling.
                showError(message);
            }

            @Override
            public void onNetworkError(IOException error) {
                // The fragment may have been detached by the time the network fails.
                if (getContext() != null) {
                    showError(getString(R.string.connection_error_network));
                }
            }
        });
        addTask(call);
    }

    private void onFontClick(View view, Font font, int position) {
        // While a dialog is open, a click only closes it.
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
        } else {
            Analytics.Params params = Analytics.newParams();
            // The click event carries "n", the font key, and "i", the row index as text; a tap on
            // the third row sends "2".
            params.putParam("n", font.getFontKey());
            params.putParam("i", String.valueOf(position));
            TraceLogger.logPageWithParams(view.getContext(), "font_online", "click", "item", params);
            // The same "font_online" tag used for logging is passed as the detail page's source.
            startActivity(FontDetailActivity.createIntent(getContext(), font, "font_online"));
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_font);
    }

    @Override
    protected int getCategoryType() {
        return 4;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_local_font;
    }

    @Override
    protected String getCategoryName() {
        return "font_local";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the activity exists.
        onRetry();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is made each time the view is built, so a rebuilt view starts with no rows
        // until showFonts runs again.
        adapter = new FontOnlineAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * One row per cloud font, showing its name.
     */
    private class FontOnlineAdapter extends AutoMoreRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder> {
        /**
         * The adapter owns this list; setFonts copies the caller's fonts into it rather than
         * keeping the caller's list.
         */
        private final List<Font> fonts = new ArrayList<>();

        /**
         * Clearing before adding makes each load replace the rows, so repeated retries never
         * append duplicates; notifyDataSetChanged then rebinds every row.
         */
        void setFonts(List<Font> data) {
            fonts.clear();
            fonts.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getDataCount() {
            // Only the font rows are reported to the LoadMoreAdapter base as data.
            return fonts.size();
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated row.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.sound_online_item, parent, false)) {
            };
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Font font = fonts.get(position);
            ((AppCompatTextView) holder.itemView.findViewById(R.id.text_title)).setText(font.getFontName());
            // The listener is set again on every bind, so a recycled row opens the font it shows
            // now, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFontClick(v, font, position);
                }
            });
        }
    }
}
