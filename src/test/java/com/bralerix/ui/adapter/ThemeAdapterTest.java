package com.bralerix.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.request.Servers;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.holder.SingleThemeHolder;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.StubServer;

/**
 * The theme grid of one category, as CategoryThemesActivity shows it with themes from StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeAdapterTest {
    private static StubServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = new StubServer(new File(ThemeAdapterTest.class.getResource("/server").toURI()));
        System.setProperty(Servers.PROPERTY, server.url());
    }

    @AfterClass
    public static void close() {
        server.close();
        System.clearProperty(Servers.PROPERTY);
    }

    @Test
    public void categoryGridShowsThemesAndOpensOne() throws Exception {
        CategoryThemesActivity activity = Robolectric.buildActivity(CategoryThemesActivity.class,
                CategoryThemesActivity.createIntent(RuntimeEnvironment.getApplication(), "calm", "Calm", 1)).setup().get();
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // The three themes of the category, none installed; no ad cell while ads are off.
        assertEquals(3, list.getAdapter().getItemCount());

        ((SingleThemeHolder) list.getChildViewHolder(list.getChildAt(1))).themeView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
