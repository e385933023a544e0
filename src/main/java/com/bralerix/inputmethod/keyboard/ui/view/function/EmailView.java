/*
 * Builds a top-bar strip of three text views set to fixed email domain suffixes, wraps this view
 * in an EntryHolder bound to a SuggestionEntry and hands it the three view ids; the holder is
 * released when the view is detached.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.entry.SuggestionEntry;
import com.bralerix.inputmethod.keyboard.ui.support.SuggestionStyler;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class EmailView extends RelativeLayout {

    private EntryHolder entryPresenter;

    public EmailView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        SuggestionStyler.applyTopBarBackground(this);
        // Passing this as the parent attaches the inflated layout to this view and returns this
        // view, so root is the EmailView itself.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.function_email_view, this);
        final List<Integer> viewIds = new ArrayList<>();
        final TextView yahooTextView = (TextView) findViewById(R.id.email_yahoo);
        yahooTextView.setText("@yahoo.com");
        final TextView gmailTextView = (TextView) findViewById(R.id.email_gmail);
        gmailTextView.setText("@gmail.com");
        final TextView outlookTextView = (TextView) findViewById(R.id.email_outlook);
        outlookTextView.setText("@outlook.com");
        // Ids are listed in the order yahoo, gmail, outlook, which is the order the holder
        // receives.
        viewIds.add(R.id.email_yahoo);
        viewIds.add(R.id.email_gmail);
        viewIds.add(R.id.email_outlook);
        entryPresenter = new EntryHolder(root);
        entryPresenter.withEntry(new SuggestionEntry()).setViewIds(viewIds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        entryPresenter.release();
    }
}
