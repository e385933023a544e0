/*
 * Opens the sticker store on a chosen tab against the stub server, adds a trending sticker group,
 * and checks that it then appears in the "mine" tab and can be removed from there. The server is
 * started once for the whole class through FragmentHost and closed after the last test. Because
 * lists fill in asynchronously, the test waits on adapter counts and the added broadcast with
 * FragmentHost.idleUntil, and it lays lists out with FragmentHost.layout before it reads their
 * child rows.
 */
package com.bralerix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker store's tabs as Sticker2StoreActivity shows them, with groups from StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    /**
     * One stub server serves every test of the class; it must be up before any screen asks for its
     * groups.
     */
    @BeforeClass
    public static void serve() throws Exception {
        FragmentHost.serve();
    }

    /**
     * Closes the shared server after the class finishes.
     */
    @AfterClass
    public static void close() {
        FragmentHost.close();
    }

    @Test
    public void addATrendingGroupThenRemoveItInMine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Collects each broadcast the store sends when a group is added; a count of one shows the
        // add happened exactly once.
        final List<Intent> added = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added.add(intent);
            }
        }, new IntentFilter("com.leagoo.qisiemoji.inputmethod.sticker_added"));
        // The intent from createIntent selects the tab the store opens on.
        Sticker2StoreActivity store = Robolectric.buildActivity(Sticker2StoreActivity.class,
                Sticker2StoreActivity.createIntent(app, 29)).setup().get();
        // Idling lets the pager attach its page fragments so the loop below can find them.
        shadowOf(Looper.getMainLooper()).idle();
        StickerStoreTrendingFragment page = null;
        Sticker2ManagementFragment mine = null;
        // Searches the fragment manager for the trending page and the management page; if a type
        // appears more than once, the last one listed is kept.
        for (android.support.v4.app.Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerStoreTrendingFragment) {
                page = (StickerStoreTrendingFragment) f;
            } else if (f instanceof Sticker2ManagementFragment) {
                mine = (Sticker2ManagementFragment) f;
            }
        }
        // The list inside the wrapper view is the one whose adapter the server data fills.
        final RecyclerView trending = ((UltimateRecyclerView) page.getView().findViewById(R.id.recycler_view)).getRecyclerView();
        // The groups come in from the server after the screen is shown, so the test waits until at
        // least one row exists.
        FragmentHost.idleUntil(() -> trending.getAdapter().getItemCount() > 0);
        // Laying out the list makes its rows real child views, which getChildAt needs.
        FragmentHost.layout(trending);
        // The two groups of the server.
        assertEquals(2, trending.getAdapter().getItemCount());

        // The first row's icon1 is the add button of the first trending group.
        trending.getChildAt(0).findViewById(R.id.icon1).performClick();
        // The add finishes in the background, so the test waits for its broadcast before counting.
        FragmentHost.idleUntil(() -> !added.isEmpty());
        assertEquals(1, added.size());

        // The "mine" list is read from the same activity, which shows the effect of the add
        // without opening a new screen.
        final RecyclerView owned = ((UltimateRecyclerView) mine.getView().findViewById(R.id.recycler_view)).getRecyclerView();
        FragmentHost.layout(owned);
        // The added group shows in "mine", where it can be removed.
        assertEquals(1, owned.getAdapter().getItemCount());
        assertTrue(FragmentHost.shows(owned, "Cats"));
        // The row's icon2 is the remove action of the owned group; idling below lets the removal
        // update the adapter.
        owned.getChildAt(0).findViewById(R.id.icon2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, owned.getAdapter().getItemCount());
    }
}
