/*
 * Builds the expanded pane of word suggestions as a keyboard layout whose keys are the words
 * themselves. MoreSuggestionsBuilder.layoutSuggestions loads a template, then has
 * MoreSuggestionsLayout.layoutRows measure each word and pack the words greedily into rows of up
 * to three equal-width columns. build reads those tables to create one key per word, plus a
 * DividerKey between neighbouring keys. Rows are counted from the bottom, and words within a row
 * are placed by a fixed column order rather than left to right.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.latin.utils.TextWidthUtils;
import com.bralerix.inputmethod.keyboard.ActionListener;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardLayout;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawableState;
import com.bralerix.inputmethod.keyboard.internal.KeyboardBuilder;
import com.bralerix.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;
import com.qisiemoji.inputmethod.R;

/**
 * 相关词扩展键盘
 */
public final class MoreSuggestionsPane extends KeyboardLayout {

    /**
     * Key labels are read from this list by index, so it is the same set that was passed to
     * layoutSuggestions.
     */
    public final SuggestedWords suggestions;

    MoreSuggestionsPane(MoreSuggestionsLayout layout, SuggestedWords suggestions) {
        super(layout);
        this.suggestions = suggestions;
    }

    /**
     * 相关词扩展键，添加分割线
     */
    private static final class DividerKey extends Key.Spacer {

        private final Drawable divider;

        public DividerKey(KeyboardParams params, Drawable icon, int x, int y, int width, int height) {
            super(params, x, y, width, height);
            divider = icon;
        }

        @Override
        public Drawable getIcon(final KeyboardIconsSet iconsSet, final int alpha,
                                               final KeyDrawableState keyDrawableState) {
            // The requested alpha is ignored and the divider is drawn at 128 of 255; every divider
            // key shares the layout's one Drawable, so this sets the alpha for all of them.
            divider.setAlpha(128);
            return divider;
        }
    }

    /**
     * 便利相关词扩展键盘，遍历所有的词，依次生成
     */
    public static final class MoreSuggestionsBuilder extends KeyboardBuilder<MoreSuggestionsLayout> {

        private final MoreSuggestionsView view;
        /**
         * Half-open range of suggestion indices fitted by the last layoutSuggestions call; build
         * creates keys only inside it.
         */
        private int startIndex;
        private int endIndex;
        private SuggestedWords suggestionSet;

        public MoreSuggestionsBuilder(Context context, MoreSuggestionsView view) {
            super(context, new MoreSuggestionsLayout());
            this.view = view;
        }

        /**
         * Must run before build, since it fills the row tables and the index range that build
         * reads.
         */
        public MoreSuggestionsBuilder layoutSuggestions(
                SuggestedWords suggestions, int fromIndex, int width, int maxWidth, int maxRow,
                KeyboardLayout parentLayout) {
            load(R.xml.kbd_suggestions_pane_template, parentLayout.id, null);
            // Half the parent's vertical gap is used both between rows and as top padding.
            params.verticalGap = params.topPadding
                    = parentLayout.verticalGap / 2;
            view.applyRowHeight(params.defaultRowHeight);
            // Returns how many words from fromIndex fitted within maxRow rows; later words are
            // left out of this pane.
            final int count = params.layoutRows(
                    suggestions, fromIndex, width, maxWidth, maxRow,
                    view.createLabelPaint((Key) null), resources);
            startIndex = fromIndex;
            endIndex = fromIndex + count;
            suggestionSet = suggestions;
            return this;
        }

        public MoreSuggestionsPane build() {
            final MoreSuggestionsLayout layout = params;
            for (int index = startIndex; index < endIndex; index++) {
                final int x = layout.keyX(index);
                final int y = layout.keyY(index);
                final int width = layout.keyWidth(index);
                final String label = suggestionSet.getWord(index);
                // Suggestion keys get codes offset from their index.
                final Key key = new Key(layout, label, null, 0,
                        index + 1024, null, x, y, width, layout.defaultRowHeight,
                        0, 1, null);
                layout.layoutKey(key, index);
                layout.addKey(key);
                // A divider follows every key except the one in the rightmost visual column,
                // placed flush at x + width with the full row height.
                final int column = layout.columnOfIndex(index);
                final int columnsInRow = layout.columnsInRow(index);
                if (column < columnsInRow - 1) {
                    // Current key is not pinned to the end of row. So, add a divider.
                    layout.addKey(
                            new DividerKey(layout, layout.divider, x + width, y, layout.dividerWidth, layout.defaultRowHeight));
                }
            }
            return new MoreSuggestionsPane(layout, suggestionSet);
        }

        @Override
        public KeyboardLayout buildLayout() {
            // Same as build, so layoutSuggestions must already have run.
            return build();
        }
    }

    private static final class MoreSuggestionsLayout extends KeyboardParams {

        // Working variable for {@link #layoutRows(SuggestedWords,int,int,int,int,Paint,Resources)}.
        private final int[] keyWidths = new int[18];
        /**
         * Indexed by absolute suggestion index, which layoutRows keeps below 18.
         */
        private final int[] rowOfKey = new int[18];
        private final int[] columnOfKey = new int[18];
        private final int[] columnsPerRow = new int[18];

        private int rowCount;
        public int dividerWidth;

        public Drawable divider;

        public MoreSuggestionsLayout() {
        }

        /**
         * Returns the number of columns of keys in the row of the given key.
         */
        public int columnsInRow(int i) {
            // Valid only for indexes placed by the last layoutRows call.
            return columnsPerRow[rowOfKey[i]];
        }

        /**
         * Width needed if each column in a row were as wide as that row's widest word, taking the
         * widest row; for example, widths 80 and 90 in a two-column row with a 2 px divider need
         * 90*2 + 2 = 182.
         */
        private int computeMaxWidth(final int fromIndex, final int toIndex) {
            int maxWidth = 0;
            for (int row = 0, key = fromIndex; row < rowCount; row++) {
                final int columns = columnsPerRow[row];
                int widths = 0;
                while (key < toIndex && rowOfKey[key] == row) {
                    widths = Math.max(widths, keyWidths[key]);
                    key++;
                }
                maxWidth = Math.max(maxWidth, widths * columns + dividerWidth * (columns - 1));
            }
            return maxWidth;
        }

        /**
         * An empty range counts as fitting.
         */
        private boolean fitsInColumn(final int fromIndex, final int toIndex, final int columnWidth) {
            boolean result = true;
            for (int i = fromIndex; i < toIndex; i++) {
                result = result && keyWidths[i] <= columnWidth;
            }
            return result;
        }

        public int layoutRows(
                final SuggestedWords suggestions, final int fromIndex, final int width,
                final int maxWidth, final int maxRow, final Paint paint, final Resources res) {
            // Initialize parameters.
            reset();
            divider = res.getDrawable(R.drawable.more_suggestions_divider);
            dividerWidth = divider.getIntrinsicWidth();

            final float padding = res.getDimension(R.dimen.more_suggestions_key_horizontal_padding);
            // Caps the absolute index, not the count from fromIndex, which matches the 18-slot
            // arrays.
            final int length = Math.min(suggestions.size(), 18);

            int row = 0;
            int rowStartIndex = fromIndex;
            int index = fromIndex;
            for (index = fromIndex; index < length; index++) {
                final String word = suggestions.getWord(index);
                keyWidths[index] = (int)(TextWidthUtils.getStringWidth(word, paint) + padding);
                final int numOfKeys = index - rowStartIndex + 1;
                // A candidate row holding keys rowStartIndex..index splits the width equally after
                // its dividers.
                final int columnWidth = (width - dividerWidth * (numOfKeys - 1)) / numOfKeys;
                // Example: width 300, divider 2, word widths 80, 90, 150. Word 0 gets one column
                // of 300 and fits. Word 1 gives two columns of 149, and both fit. Word 2 gives
                // three columns of 98, and 150 does not fit, so row 0 closes with 2 columns and
                // word 2 starts row 1. A fourth key always forces a new row.
                if (numOfKeys > 3 || !fitsInColumn(rowStartIndex, index + 1, columnWidth)) {
                    // When the row budget is spent, the current word is left unplaced and index
                    // stays on it, so it is excluded from the returned count.
                    if (row + 1 >= maxRow) {
                        break;
                    }
                    columnsPerRow[row++] = index - rowStartIndex;
                    rowStartIndex = index;
                }
                columnOfKey[index] = index - rowStartIndex;
                rowOfKey[index] = row;
            }
            // Closes the last row, whether the loop ran out of words or broke.
            columnsPerRow[row] = index - rowStartIndex;
            rowCount = row + 1;
            // The pane is at least maxWidth wide, and wider if any row's widest-word layout needs
            // more.
            baseWidth = occupiedWidth = Math.max(maxWidth, computeMaxWidth(fromIndex, index));
            baseHeight = occupiedHeight = rowCount * defaultRowHeight + verticalGap;

            return index - fromIndex;
        }

        /**
         * Maps a word's position in its row to a visual column for rows of 1, 2 and 3 keys: with
         * two keys the first goes right; with three the first goes to column 2, the second to 0
         * and the third to 1.
         */
        private static final int[][] columnOrder = {{0}, {1, 0}, {2, 0, 1}};

        public int columnOfIndex(final int index) {
            final int columnOfSuggestion = columnOfKey[index];
            return columnOrder[columnsInRow(index) - 1][columnOfSuggestion];
        }

        public int keyX(final int index) {
            // All keys in a row share one width; for example, occupiedWidth 300 with two columns
            // and a 2 px divider gives width 149, so visual column 1 starts at 151.
            return columnOfIndex(index) * (keyWidth(index) + dividerWidth);
        }

        public int keyY(final int index) {
            final int row = rowOfKey[index];
            // Row 0 is drawn lowest: with two rows, row 0 sits one row height plus topPadding down
            // and row 1 sits at topPadding.
            return (rowCount - 1 - row) * defaultRowHeight + topPadding;
        }

        public int keyWidth(final int index) {
            final int numOfKeysOfCurrentRow = columnsInRow(index);
            return (occupiedWidth - dividerWidth * (numOfKeysOfCurrentRow - 1))
                    / numOfKeysOfCurrentRow;
        }

        public void layoutKey(final Key suggestion, final int index) {
            final int row = rowOfKey[index];
            // Edges follow the visual layout: row 0 is the bottom, the last row is the top, and
            // left and right use the reordered column rather than the word's position.
            if (row == 0) {
                suggestion.markAsBottomEdge(this);
            }
            if (row == rowCount - 1) {
                suggestion.markAsTopEdge(this);
            }

            final int numOfKeysOfCurrentRow = columnsPerRow[row];
            final int colum = columnOfIndex(index);
            if (colum == 0) {
                suggestion.markAsLeftEdge(this);
            }
            if (colum == numOfKeysOfCurrentRow - 1) {
                suggestion.markAsRightEdge(this);
            }
        }
    }

    public abstract static class SuggestionListener extends ActionListener.Adapter {

        /**
         * Receives the suggestion's index in its SuggestedWords together with the entry itself.
         */
        public abstract void onSuggestionSelected(int index, SuggestedWords.SuggestedWord suggestedWord);
    }
}
