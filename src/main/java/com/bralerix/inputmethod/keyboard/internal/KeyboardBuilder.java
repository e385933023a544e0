package com.bralerix.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a keyboard xml into its params and lays out its keys.
 * <p>
 * The xml is a {@code Keyboard} element (attributes rowHeight, verticalGap, horizontalGap,
 * keyWidth, topPadding, bottomPadding) holding {@code Row} elements of {@code Key} elements
 * (attributes code, label, output, moreKeys (key specs), width). Sizes are pixels, "Ndp", or
 * "N%p" (a share of the keyboard width, or of its height for vertical sizes). A Row or Key with
 * {@code if="option"} is kept only when that option of the layout set is on, one with
 * {@code unless="option"} only when it is off.
 */
public abstract class KeyboardBuilder<P extends KeyboardParams> {
    protected final Context context;
    protected final Resources resources;
    protected final P params;

    public KeyboardBuilder(Context context, P params) {
        this.context = context;
        this.resources = context.getResources();
        this.params = params;
    }

    /**
     * Loads the xml into the params: sizes, then the keys row by row (none for a template).
     *
     * @param xmlId     the keyboard xml
     * @param elementId what the keyboard shows (a KeyboardLayoutSet element), stored on its keys;
     *                  a pane built over a keyboard passes that keyboard's id
     * @param options   the optional keys to keep, null to keep only unconditional ones
     */
    public KeyboardBuilder<P> load(int xmlId, int elementId, KeyboardLayoutSet.Options options) {
        params.id = xmlId;
        params.elementId = elementId;
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        if (params.baseWidth <= 0) {
            params.baseWidth = metrics.widthPixels;
        }
        if (params.baseHeight <= 0) {
            params.baseHeight = metrics.heightPixels / 3;
        }
        params.reset();
        final XmlResourceParser parser = resources.getXml(xmlId);
        try {
            final List<List<String[]>> rows = new ArrayList<>();
            List<String[]> row = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tag = parser.getName();
                if ("Keyboard".equals(tag)) {
                    readKeyboardAttributes(parser);
                } else if ("Row".equals(tag)) {
                    row = isEnabled(parser, options) ? new ArrayList<String[]>() : null;
                    if (row != null) {
                        rows.add(row);
                    }
                } else if ("Key".equals(tag) && row != null && isEnabled(parser, options)) {
                    row.add(new String[]{
                            parser.getAttributeValue(null, "code"),
                            parser.getAttributeValue(null, "label"),
                            parser.getAttributeValue(null, "output"),
                            parser.getAttributeValue(null, "moreKeys"),
                            parser.getAttributeValue(null, "width")});
                }
            }
            layoutRows(rows);
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad keyboard xml " + xmlId, e);
        } finally {
            parser.close();
        }
        return this;
    }

    private void readKeyboardAttributes(XmlResourceParser parser) {
        params.defaultRowHeight = size(parser, "rowHeight", params.baseHeight, params.baseHeight / 4);
        params.verticalGap = size(parser, "verticalGap", params.baseHeight, 0);
        params.horizontalGap = size(parser, "horizontalGap", params.baseWidth, 0);
        params.defaultKeyWidth = size(parser, "keyWidth", params.baseWidth, params.baseWidth / 10);
        params.topPadding = size(parser, "topPadding", params.baseHeight, 0);
        params.bottomPadding = size(parser, "bottomPadding", params.baseHeight, 0);
    }

    private static boolean isEnabled(XmlResourceParser parser, KeyboardLayoutSet.Options options) {
        final String onlyIf = parser.getAttributeValue(null, "if");
        final String unless = parser.getAttributeValue(null, "unless");
        if (onlyIf != null && (options == null || !options.isOn(onlyIf))) {
            return false;
        }
        return unless == null || options == null || !options.isOn(unless);
    }

    private void layoutRows(List<List<String[]>> rows) {
        int y = params.topPadding;
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            final List<String[]> row = rows.get(rowIndex);
            int rowWidth = 0;
            final int[] widths = new int[row.size()];
            for (int i = 0; i < row.size(); i++) {
                widths[i] = parseSize(row.get(i)[4], params.baseWidth, params.defaultKeyWidth);
                rowWidth += widths[i];
            }
            // a row narrower than the keyboard is centred
            int x = Math.max(0, (params.baseWidth - rowWidth) / 2);
            for (int i = 0; i < row.size(); i++) {
                final String[] spec = row.get(i);
                String label = spec[1] != null ? KeySpecParser.getLabel(spec[1]) : null;
                if (label != null && spec[0] == null && isShiftedAlphabet()) {
                    label = label.toUpperCase(resources.getConfiguration().locale);
                }
                final int code = spec[0] != null ? Integer.parseInt(spec[0].trim())
                        : label != null && !label.isEmpty() ? label.codePointAt(0) : Key.CODE_UNSPECIFIED;
                final Key key = new Key(params, label, null, 0, code, spec[2],
                        x + params.horizontalGap / 2, y, widths[i] - params.horizontalGap,
                        params.defaultRowHeight, 0, 1, KeySpecParser.splitKeySpecs(spec[3]));
                key.setPosition(rowIndex, i, row.size());
                if (rowIndex == 0) {
                    key.markAsTopEdge(params);
                }
                if (rowIndex == rows.size() - 1) {
                    key.markAsBottomEdge(params);
                }
                if (i == 0) {
                    key.markAsLeftEdge(params);
                }
                if (i == row.size() - 1) {
                    key.markAsRightEdge(params);
                }
                params.addKey(key);
                x += widths[i];
            }
            y += params.defaultRowHeight + params.verticalGap;
        }
        params.occupiedWidth = params.baseWidth;
        params.occupiedHeight = rows.isEmpty() ? 0 : y - params.verticalGap + params.bottomPadding;
    }

    /** the shifted and shift locked alphabet elements (1 to 4) show upper case letters */
    private boolean isShiftedAlphabet() {
        return params.elementId >= KeyboardLayoutSet.ELEMENT_ALPHABET_MANUAL_SHIFTED
                && params.elementId <= KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }

    private int size(XmlResourceParser parser, String name, int base, int defaultValue) {
        return parseSize(parser.getAttributeValue(null, name), base, defaultValue);
    }

    /** pixels, "Ndp" or "N%p" of base; the default for a missing value */
    private int parseSize(String value, int base, int defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        value = value.trim();
        if (value.endsWith("%p")) {
            return Math.round(base * Float.parseFloat(value.substring(0, value.length() - 2)) / 100f);
        }
        if (value.endsWith("dp")) {
            return Math.round(Float.parseFloat(value.substring(0, value.length() - 2))
                    * resources.getDisplayMetrics().density);
        }
        if (value.endsWith("px")) {
            value = value.substring(0, value.length() - 2);
        }
        return Math.round(Float.parseFloat(value));
    }

    public abstract KeyboardLayout buildLayout();
}
