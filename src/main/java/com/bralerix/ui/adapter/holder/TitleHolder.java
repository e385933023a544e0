/*
 * Renders a section title row from a LayoutItemEntry and shows the "more" action only when the
 * entry has a URL. A tap on that action is passed, with the same entry, to dispatchItemClick
 * inherited from BaseLayoutViewHolder.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.LayoutItemEntry;
import com.qisiemoji.inputmethod.R;

public class TitleHolder extends BaseLayoutViewHolder{

    AppCompatTextView titleText;

    View actionMore;

    public TitleHolder(View itemView) {
        super(itemView);
        titleText = (AppCompatTextView) itemView.findViewById(R.id.text_title);
        actionMore = itemView.findViewById(R.id.action_more);
    }

    public static View inflateItemView(LayoutInflater inflater, ViewGroup root, int padding) {
        return inflater.inflate(R.layout.home_item_title, root, false);
    }

    public static TitleHolder create(LayoutInflater inflater, ViewGroup root, int padding) {
        return new TitleHolder(inflateItemView(inflater, root, padding));
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        // A null entry leaves the row as it was bound before.
        if (entry == null) {
            return;
        }
        titleText.setText(entry.getTitle());
        // INVISIBLE keeps the action's space, so the title does not shift. An empty or null URL
        // also returns before a click handler is installed.
        if (TextUtils.isEmpty(entry.getUrl())) {
            actionMore.setVisibility(View.INVISIBLE);
            return;
        }

        actionMore.setVisibility(View.VISIBLE);
        actionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchItemClick(view, entry);
            }
        });
    }
}
