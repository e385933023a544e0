/*
 * Singleton that decides whether pop-brief news may appear and fetches and shows it. register
 * attaches a listener to InputLogic. On each new input field the listener closes any open brief
 * and recomputes popBriefShowing. When news is selected, the listener opens or updates the
 * pop-brief module. fetchBrief matches the typed text against PopBriefStore, calls the news API
 * and passes the first valid result to a NewsListener. openNewsPopup switches from the brief to
 * the full news popup.
 */
package com.bralerix.news.popbrief;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import retrofit2.Response;

import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.config.KeyboardConfigHolder;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.input.EmptyInputListener;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.lifecycle.KeyLifeCycleModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.NewsConfig;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.util.NetworkUtils;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.model.NewsPagerModel;
import com.bralerix.request.RequestManager;

import java.util.ArrayList;

public class PopBriefManager {

    /**
     * Does nothing until register installs it as the InputLogic suggestion listener.
     */
    private EmptyInputListener keyboardListener = new EmptyInputListener() {
        @Override
        public void onStartInput(EditorInfo newEditorInfo, String prefix) {
            super.onStartInput(newEditorInfo, prefix);
            KeyboardHelper.closeModule(ModuleCreator.POPUP_POP_BRIEF);
            // Landscape always disables the brief; portrait needs network access, the feature flag
            // and an allowed target app.
            if (InputState.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                popBriefShowing = false;
            } else {
                // The flag must be exactly "1"; its default is "0", so a missing flag means
                // disabled.
                boolean newsConfig = NetworkUtils.isNetworkAvailable(AppHelper.getContext())
                        && "1".equals(FeatureConfigManager.getInstance().getString("news_pop_brief", "0"));
                boolean appAllowed = false;
                EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
                // Without current editor info, appAllowed stays false, so the brief is disabled.
                if (info != null) {
                    appAllowed = isPopAppAllowed(info.packageName);
                }
                popBriefShowing = newsConfig && appAllowed;
            }
        }

        @Override
        public void onNewsSelected(NewsList.News news) {
            super.onNewsSelected(news);
            showPopBrief(news);
        }
    };
    /**
     * Holds the result of the last onStartInput check, meaning briefs are allowed for this field,
     * not that the module is on screen.
     */
    private boolean popBriefShowing;

    /**
     * The holder class is loaded, and the instance created, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final PopBriefManager INSTANCE = new PopBriefManager();
    }

    private PopBriefManager() {
    }

    public static PopBriefManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void showPopBrief(NewsList.News news) {
        // 如果资讯正在 popup 中展示，则不再弹出
        if (KeyboardHelper.getModule(ModuleCreator.POPUP_NEWS) != null) {
            return;
        }

        // The news travels to the module as the "extra_news" extra of a plain Intent.
        Intent bundle = new Intent();
        bundle.putExtra("extra_news", news);

        BaseModule module = KeyboardHelper.getModule(ModuleCreator.POPUP_POP_BRIEF);
        // A brief already on screen gets the new intent instead of being reopened; the module must
        // be a KeyLifeCycleModule.
        if (module != null && module.isShowing()) {
            ((KeyLifeCycleModule) module).updateIntent(bundle);
        } else {
            KeyboardHelper.openModule(ModuleCreator.POPUP_POP_BRIEF, bundle);
        }
    }

    /**
     * Does nothing for null text, or when no brief word ends the text. Otherwise it requests news
     * for the matched word asynchronously, and the listener is called at most once, on a valid
     * result.
     */
    public void fetchBrief(CharSequence text, final NewsListener newsListener) {
        if (text == null) {
            return;
        }
        long s = System.currentTimeMillis();
        final String findWord = PopBriefStore.findBrief(text.toString());
        if (TextUtils.isEmpty(findWord)) {
            // 结果词为空
            return;
        }
        retrofit2.Call<ResultData<NewsList>> call = RequestManager.getInstance().getDefaultApi()
                .getPopBriefNews(findWord);
        // The timer starts just before enqueue, so the 3000 ms limit covers the network round
        // trip.
        final long time = System.currentTimeMillis();
        call.enqueue(new RequestManager.ResponseCallback<ResultData<NewsList>>() {
            @Override
            public void onFailure(retrofit2.Call<ResultData<NewsList>> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onSuccess(Response<ResultData<NewsList>> response,
                                  ResultData<NewsList> data) {
                if (data != null && data.data != null &&
                        data.data.newsList != null && data.data.newsList.size() > 0) {
                    long diff = System.currentTimeMillis() - time;
                    // Example: a response after 3500 ms is dropped and only logged as a timeout,
                    // even if it holds valid news.
                    if (diff > 3000) {
                        TraceLogger.logEvent(AppHelper.getContext(), "layout_pop_brief", "item_timeout", "tech");
                        return;
                    }
                    // Only the first item is used, and it must have both a title and a url.
                    NewsList.News news = data.data.newsList.get(0);
                    if (TextUtils.isEmpty(news.title) || TextUtils.isEmpty(news.url)) {
                        // 数据不合法
                        return;
                    }
                    // Records which brief word matched, so the receiver gets it together with the
                    // news.
                    news.briefWord = findWord;
                    if (newsListener != null) {
                        newsListener.onNewsLoaded(news);
                    }
                }
            }
        });
    }

    public boolean isPopAppAllowed(String target) {
        // A configured pop app list replaces the default list; the match is an exact package name
        // lookup.
        ArrayList<String> popAppList = NewsConfig.DEFAULT_APP_LIST;
        AppConfig appConfig = KeyboardConfigHolder.getInstance().getAppConfig();
        if (appConfig != null && appConfig.newsConfig != null) {
            popAppList = appConfig.newsConfig.getPopAppList();
        }
        return popAppList.contains(target);
    }

    public void register() {
        InputLogic.getInstance().setSuggestionListener(keyboardListener);
    }

    public void openNewsPopup(NewsList.News news) {
        // The brief is closed before the news popup opens, because showPopBrief refuses to open
        // while POPUP_NEWS exists.
        KeyboardHelper.closeModule(ModuleCreator.POPUP_POP_BRIEF); // 关闭自己
        KeyboardHelper.openModule(ModuleCreator.POPUP_NEWS, createNewsIntent(news));
    }

    private Intent createNewsIntent(NewsList.News news) {
        Intent intent = new Intent();
        // Wraps the news in a NewsModel with a fixed pager model, and marks its source as
        // "pop_brief" for later tracking.
        NewsModel model = new NewsModel(news, new NewsPagerModel(
                "WA2Z9XyXFu", "FOR YOU", 2, "", false));
        model.keySource = "pop_brief";
        intent.putExtra("extra_news_model", model);
        return intent;
    }

    public boolean isPopBriefShowing() {
        return popBriefShowing;
    }

    /**
     * Goes through the delayed path, so it reads nothing once a delayed load has completed.
     */
    public void reloadBriefs() {
        PopBriefStore.loadBriefs(true);
    }

    public long getPopDuration() {
        // 5000 ms is used unless the app config supplies a news config, which then provides the
        // duration.
        long duration = 5000L;
        AppConfig appConfig = KeyboardConfigHolder.getInstance().getAppConfig();
        if (appConfig != null && appConfig.newsConfig != null) {
            duration = appConfig.newsConfig.getPopDuration();
        }
        return duration;
    }
}
