package com.bralerix.widget.viewpagerindicator;

/**
 * Kinds of tab shown by a RecyclerViewIndicator.
 */
public class IndicatorTabs {

    /**
     * A tab that stands for a category of a panel's pages.
     */
    public static class IndicatorCategory extends IndicatorItem {
    }
}
