package com.bralerix.widget.viewpagerindicator;

/**
 * An entry of a tab indicator: the sticker categories and the emoticon tabs are kinds of it, and
 * RecyclerViewIndicator hands the selected one to its listener.
 */
public class IndicatorItem {
}
