package com.bralerix.model;

import com.bralerix.model.app.Item;

import java.util.List;

/**
 * One row of a store page, made from a layout block: the row type picks the holder (banner,
 * list, single, double, ...), title and url make the title row and its "more" link.
 */
public class LayoutItemEntry {
    private final int type;
    private final String title;
    private final String url;
    private final List<Item> items;

    public LayoutItemEntry(int type, String title, String url, List<Item> items) {
        this.type = type;
        this.title = title;
        this.url = url;
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public List<Item> getItems() {
        return items;
    }
}
