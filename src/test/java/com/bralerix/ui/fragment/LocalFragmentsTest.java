/*
 * Opens CategoryLocalActivity with a type number and checks the list it shows. Saved stickers can
 * be opened and deleted, local themes show their group titles, and a tapped emoji style replaces
 * the one applied before it. Each test opens the screen through open and then calls list, which
 * lays the RecyclerView out on a phone-sized area so rows are bound before they are clicked.
 * Preferences and keyboard settings are written before the screen opens, because the screen reads
 * them when it loads.
 */
package com.bralerix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.StickerOnlineDetailActivity;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local screens as CategoryLocalActivity shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFragmentsTest {

    /**
     * Idles the main looper after setup so posted loading has finished before the list is read.
     */
    private static CategoryLocalActivity open(int type) {
        CategoryLocalActivity activity = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.createIntent(RuntimeEnvironment.getApplication(), type, "Local")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The recycler_view id may be a plain RecyclerView or an UltimateRecyclerView wrapping one.
     * Both cases are unwrapped before the layout pass.
     */
    private static RecyclerView list(CategoryLocalActivity activity) {
        View view = activity.findViewById(R.id.recycler_view);
        RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view
                : ((com.bralerix.widget.UltimateRecyclerView) view).getRecyclerView();
        FragmentHost.layout(list);
        return list;
    }

    @Test
    public void localStickersDeleteAndOpen() {
        // Seeds two saved stickers as JSON under local_sticker_list before the screen opens, which
        // is why exactly 2 rows are expected.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "local_sticker_list",
                "[{\"id\":1,\"key\":\"s1\",\"name\":\"Cats\"},{\"id\":2,\"key\":\"s2\",\"name\":\"Dogs\"}]");
        CategoryLocalActivity activity = open(2);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        View row = list.getChildAt(0);
        // A short tap on the card opens that sticker's detail screen.
        row.findViewById(R.id.card_view).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerOnlineDetailActivity.class.getName(), detail.getComponent().getClassName());

        // A long press switches the row to its edit state: the delete button shows and the drag
        // handle hides. Tapping delete drops the item count from 2 to 1.
        row.findViewById(R.id.card_view).performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.sticker_delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.drag_handle).getVisibility());
        row.findViewById(R.id.sticker_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void localThemesShowTheirGroups() {
        CategoryLocalActivity activity = open(0);
        RecyclerView list = list(activity);

        // Four adapter items, with the custom and pre-installed group titles both shown somewhere
        // in the laid-out list.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(FragmentHost.shows(list, activity.getString(R.string.group_name_custom)));
        assertTrue(FragmentHost.shows(list, activity.getString(R.string.group_name_pre_intalled)));
    }

    @Test
    public void localEmojisApplyAStyle() {
        // Without an enabled and selected keyboard, the screen would open setup instead of the
        // emoji list.
        FragmentHost.enableKeyboard();
        CategoryLocalActivity activity = open(1);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        ((com.bralerix.ui.adapter.holder.EmojiPreviewHolder) list.getChildViewHolder(list.getChildAt(0))).itemView.performClick();
        // Records the style applied by the first tap so the second tap can be checked against it.
        String first = keyboardPrefs().getEmojiStyle();
        ((com.bralerix.ui.adapter.holder.EmojiPreviewHolder) list.getChildViewHolder(list.getChildAt(1))).itemView.performClick();
        // The second style is applied in place of the first.
        assertTrue(!first.equals(keyboardPrefs().getEmojiStyle()));
    }

    /**
     * Looks up the service registered under SERVICE_SETTING and casts it to KeyboardPrefs, which
     * holds the emoji style being compared.
     */
    private static com.bralerix.inputmethod.keyboard.service.KeyboardPrefs keyboardPrefs() {
        return (com.bralerix.inputmethod.keyboard.service.KeyboardPrefs) com.bralerix.inputmethod.keyboard.service.manager.ServiceManager
                .getService(com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator.SERVICE_SETTING);
    }
}
