/*
 * Heading row holding a category label, reported with type code 1.
 */
package com.bralerix.applock.model;

public class TitleItem extends BaseItem {

    public String category;

    public TitleItem(String category) {
        this.category = category;
    }

    @Override
    public int getType() {
        return 1;
    }
}
