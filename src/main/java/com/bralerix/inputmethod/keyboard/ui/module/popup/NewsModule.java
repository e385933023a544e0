package com.bralerix.inputmethod.keyboard.ui.module.popup;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.pager.NewsLayout;
import com.qisiemoji.inputmethod.R;

/**
 * News over the keyboard: the news tabs, or the news of the intent (extra "extra_news_model")
 * when it was opened from a brief. A new module is made for each opening and destroyed on close.
 */
public class NewsModule extends BaseModule {
    private NewsModel newsModel;
    private NewsLayout newsLayout;

    @Override
    public void onCreate(Intent intent) {
        newsModel = intent == null ? null : (NewsModel) intent.getParcelableExtra("extra_news_model");
    }

    @Override
    public View onCreateView(ViewGroup container) {
        // the news tabs are support views, which need the app's AppCompat theme
        newsLayout = new NewsLayout(new ContextThemeWrapper(KeyboardHelper.getContext(), R.style.AppTheme), false, newsModel);
        newsLayout.prepare();
        View view = newsLayout.getView();
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onShow() {
        newsLayout.resume();
    }

    @Override
    public void onHide() {
        newsLayout.pause();
    }

    @Override
    public void onDestroy() {
        newsLayout.destroy();
    }
}
