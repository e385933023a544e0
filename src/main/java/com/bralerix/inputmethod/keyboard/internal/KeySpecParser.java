package com.bralerix.inputmethod.keyboard.internal;

import java.util.ArrayList;

/**
 * Reads key specs: a comma separated list of "label" or "label|output" items, where a
 * backslash escapes the next character (so "\\," is a comma key).
 */
public final class KeySpecParser {
    private static final char ESCAPE = '\\';
    private static final char SEPARATOR = ',';
    private static final char OUTPUT_SEPARATOR = '|';

    private KeySpecParser() {
    }

    /** the specs of a comma separated list, still escaped; null for an empty text */
    public static String[] splitKeySpecs(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        final ArrayList<String> specs = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == ESCAPE) {
                i++;
            } else if (c == SEPARATOR) {
                if (i > start) {
                    specs.add(text.substring(start, i));
                }
                start = i + 1;
            }
        }
        if (start < text.length()) {
            specs.add(text.substring(start));
        }
        return specs.isEmpty() ? null : specs.toArray(new String[0]);
    }

    /** the label of a spec: the part before an unescaped '|', unescaped */
    public static String getLabel(String spec) {
        if (spec == null) {
            return null;
        }
        final StringBuilder label = new StringBuilder();
        for (int i = 0; i < spec.length(); i++) {
            final char c = spec.charAt(i);
            if (c == ESCAPE && i + 1 < spec.length()) {
                label.append(spec.charAt(++i));
            } else if (c == OUTPUT_SEPARATOR && label.length() > 0) {
                break;
            } else {
                label.append(c);
            }
        }
        return label.toString();
    }

    /** the output text of a spec (the part after '|'), or its label when it has none */
    public static String getOutputText(String spec) {
        if (spec == null) {
            return null;
        }
        for (int i = 0; i < spec.length(); i++) {
            final char c = spec.charAt(i);
            if (c == ESCAPE) {
                i++;
            } else if (c == OUTPUT_SEPARATOR && i > 0) {
                return getLabel(spec.substring(i + 1));
            }
        }
        return getLabel(spec);
    }
}
