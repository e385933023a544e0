/*
 * Loads regex rewrite rules from a raw resource and applies the first one that fits to a typed
 * string. load finds the resource for a name through a fixed table and reads one rule per line as
 * a pattern and its replacement. applyRules tries the rules in file order and needs a pattern
 * match, an optional context match and an equal flag. The first rule that fits rewrites the input
 * through expandReplacement and stops the search. firstIndex and lastIndex start at WORD_LENGTH
 * and are only read through their getters.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.qisiemoji.inputmethod.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexReplacer {

    /**
     * Only names in this table load; any other name makes load return null.
     */
    private static final HashMap<String, Integer> rawResourceIds = new HashMap<String, Integer>() {{
        put("vi_telex", R.raw.vi_telex);
    }};
    /** the typed chars the rules see, and the history kept for their contexts: the whole word */
    private static final int WORD_LENGTH = 48;
    private ArrayList<ReplaceRule> rules = new ArrayList<>();
    /**
     * Both indexes start at the word length and nothing shown changes them.
     */
    private int firstIndex = WORD_LENGTH;
    private int lastIndex = WORD_LENGTH;

    /**
     * The rule set of the name from its raw resource, null when there is none. A rule is a line
     * of the file: the pattern, whitespace, and its replacement ($1 for a group).
     */
    public static RegexReplacer load(Context context, String name) {
        final Integer id = rawResourceIds.get(name);
        if (id == null) {
            return null;
        }
        final RegexReplacer replacer = new RegexReplacer();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and split on whitespace runs, so only lines with exactly two
                // tokens become rules; blank lines and lines of one or three or more tokens are
                // skipped.
                final String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    final ReplaceRule rule = new ReplaceRule();
                    // A bad pattern throws PatternSyntaxException, which is unchecked and not
                    // caught by the IOException handler below.
                    rule.pattern = Pattern.compile(parts[0]);
                    rule.replacement = parts[1];
                    // Every loaded rule gets false and no context pattern, so it applies only when
                    // applyRules is called with a false flag.
                    rule.expectedFlag = false;
                    replacer.rules.add(rule);
                }
            }
        } catch (IOException e) {
            // A read failure discards the rules read so far and returns null, the same as an
            // unknown name.
            return null;
        }
        return replacer;
    }

    /**
     * Returns the index of the first differing character. When one string is a prefix of the
     * other, it returns the shorter length minus one: ("abc","abd") gives 2, ("ab","abc") gives 1
     * and ("","x") gives -1.
     */
    public static int commonPrefixLength(String str1, String str2) {
        int len = str1.length() > str2.length() ? str2.length() : str1.length();
        for (int i = 0; i < len; i++) {
            if (str1.charAt(i)!= str2.charAt(i)) {
                return i;
            }
        }
        return len - 1;
    }

    static class ReplaceRule {
        private Pattern pattern;
        private String replacement;
        private Boolean expectedFlag;
        private Pattern contextPattern;
    }

    /**
     * Builds the replacement text from the first match: a backslash makes the next character
     * literal, and $n inserts group n. Digits after the first are taken while the number stays
     * within groupCount, so with 2 groups "$12" is group 1 then "2", and with 12 groups it is
     * group 12. A backslash or $ as the last character throws StringIndexOutOfBoundsException.
     */
    private String expandReplacement(Matcher m, String input, String replacement) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < replacement.length();) {
            char ch = replacement.charAt(index);
            if (ch == '\\') {
                ++index;
                sb.append(replacement.charAt(index));
                ++index;
            } else if (ch == '$') {
                ++index;
                int groupIndex = replacement.charAt(index) - '0';
                if (groupIndex < 0 || groupIndex > 9) {
                    throw new IllegalArgumentException("Illegal group reference");
                }
                ++index;
                boolean exceedGroupCount = false;
                while (!exceedGroupCount && index < replacement.length()) {
                    int value = replacement.charAt(index) - '0';
                    if (value < 0 || value > 9) {
                        break;
                    }
                    int newGroupIndex = groupIndex * 10 + value;
                    if (m.groupCount() < newGroupIndex) {
                        exceedGroupCount = true;
                    } else {
                        groupIndex = newGroupIndex;
                        ++index;
                    }
                }
                // A group that took part in no match adds nothing.
                if (m.group(groupIndex) != null) {
                    sb.append(m.group(groupIndex));
                }
            } else {
                sb.append(ch);
                ++index;
            }
        }
        // The built text is quoted so $ and \ from group contents stay literal. replaceAll rescans
        // the whole input, so every match gets the text built from the first match's groups.
        return m.replaceAll(Matcher.quoteReplacement(sb.toString()));
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public String applyRules(String input, final String context, final Boolean expectedFlag) {
        for (ReplaceRule rule : rules) {
            Matcher m = rule.pattern.matcher(input);
            // The flag is compared with == on Boolean objects, and a context pattern, when set,
            // must find a match in the context string.
            if (m.find() && (rule.contextPattern == null || rule.contextPattern.matcher(context).find()) && rule.expectedFlag == expectedFlag) {
                input = expandReplacement(m, input, rule.replacement);
                break;
            }
        }
        return input;
    }

    public int getFirstIndex() {
        return firstIndex;
    }
}
