/*
 * Text view that caches its measured size for each pair of measure specs while the text stays the
 * same, so repeated onMeasure calls with the same text and specs skip the full TextView
 * measurement. A change of text clears the cache before the view is measured again.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public final class MeasureSensitiveTextView extends AppCompatTextView {

    private String lastText = null;
    /**
     * Keyed by (widthSpec, heightSpec); Pair compares both elements, so equal specs hit the same
     * entry.
     */
    private Map<Pair<Integer,Integer>, Pair<Integer,Integer>> sizeCache
            = new HashMap<Pair<Integer,Integer>, Pair<Integer,Integer>>();

    public MeasureSensitiveTextView(Context context) {
        this(context, null);
    }

    public MeasureSensitiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureSensitiveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        boolean remeasured = true;
        final String text = getText().toString();

        final Pair<Integer,Integer> sizeSpecs = new Pair<Integer, Integer>(
                widthMeasureSpec, heightMeasureSpec);

        // Empty text never uses the cache: it takes the else branch, which clears the cache and
        // remeasures on every call. Only the text and the two specs decide a hit.
        if (!TextUtils.isEmpty(lastText) && lastText.equals(text)) {
            final Pair<Integer,Integer> sizePair = sizeCache.get(sizeSpecs);

            if (sizePair != null) {
                setMeasuredDimension(sizePair.first, sizePair.second);
                remeasured = false;
            }
        } else {
            sizeCache.clear();
            lastText = text;
        }

        if (remeasured) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Add this size to the cache for the given text.
            final Pair<Integer,Integer> sizePair = new Pair<Integer, Integer>(
                    getMeasuredWidth(), getMeasuredHeight());
            sizeCache.put(sizeSpecs, sizePair);
        }
    }
}
