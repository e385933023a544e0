package com.bralerix.util;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.LayoutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the blocks of a store page into the rows the page's adapter shows.
 */
public class LayoutEntries {

    /**
     * One row per block, in server order; blocks without items are left out. The adapter decides
     * from the row type how many grid columns (of spanCount) a row takes.
     */
    public static List<LayoutItemEntry> build(List<LayoutItem> layoutItems, int spanCount, String pageKey) {
        List<LayoutItemEntry> entries = new ArrayList<>();
        if (layoutItems == null) {
            return entries;
        }
        for (LayoutItem item : layoutItems) {
            if (item == null || item.items == null || item.items.isEmpty()) {
                continue;
            }
            entries.add(new LayoutItemEntry(item.type, item.title, item.url, item.items));
        }
        return entries;
    }

    public static List<LayoutItemEntry> processLayoutList(List<LayoutItem> layoutItems, int spanCount, String pageKey) {
        return build(layoutItems, spanCount, pageKey);
    }
}
