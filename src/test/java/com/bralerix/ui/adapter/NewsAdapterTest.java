/*
 * Checks that NewsAdapter binds news items into RecyclerView rows and that tapping a row starts
 * NewsDetailActivity. The test attaches the adapter to a list in a bare activity and gives it two
 * items. It then measures, lays out and idles the main looper so the rows exist and are bound
 * before their text views are read and one is clicked.
 */
package com.bralerix.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralerix.model.app.NewsList;
import com.bralerix.ui.NewsDetailActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's hot news list: its rows and a tap on one.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    /**
     * Builds a news item whose source name and url come from its id, so id 2 gives "Source 2", the
     * value asserted below. The style argument goes into listStyle.
     */
    private static NewsList.News news(int id, String title, String style) {
        NewsList.News news = new NewsList.News();
        news.id = id;
        news.title = title;
        news.sourceName = "Source " + id;
        news.url = "http://127.0.0.1:9/n" + id;
        news.listStyle = style;
        return news;
    }

    @Test
    public void rowsShowTheNewsAndATapOpensIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        NewsAdapter adapter = new NewsAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        List<NewsList.News> items = new ArrayList<>();
        items.add(news(1, "Plain", "text"));
        items.add(news(2, "Three pictures", "three_picture"));
        // The two items use different list styles, so reading the row at position 1 checks binding
        // for the second style.
        adapter.setNewsList(items);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // findViewByPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Runs work posted to the main looper so binding has finished before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Three pictures", ((TextView) second.findViewById(R.id.news_title)).getText().toString());
        assertEquals("Source 2", ((TextView) second.findViewById(R.id.news_source)).getText().toString());

        // The row view itself is clicked. The next started intent records which activity the tap
        // asked for.
        second.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
    }
}
