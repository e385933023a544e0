/*
 * A top-bar row of ten digit text views, given the top-bar background before the layout is
 * inflated. The ids text_0 to text_9 are collected in order and passed as data to an EntryHolder
 * bound to a SuggestionEntry, which then handles those views. The holder is released when the view
 * leaves the window.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.entry.SuggestionEntry;
import com.bralerix.inputmethod.keyboard.ui.support.SuggestionStyler;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class NumbersView extends RelativeLayout {
    private EntryHolder keyHolder;

    public NumbersView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        SuggestionStyler.applyTopBarBackground(this);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.function_nums_view, this);
        // SuggestionEntry receives these ids in this order, from text_0 to text_9.
        List<Integer> list = new ArrayList<>();
        list.add(R.id.text_0);
        list.add(R.id.text_1);
        list.add(R.id.text_2);
        list.add(R.id.text_3);
        list.add(R.id.text_4);
        list.add(R.id.text_5);
        list.add(R.id.text_6);
        list.add(R.id.text_7);
        list.add(R.id.text_8);
        list.add(R.id.text_9);
        keyHolder = new EntryHolder(rootView);
        keyHolder.bind(new SuggestionEntry()).setData(list);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        keyHolder.release();
    }
}
