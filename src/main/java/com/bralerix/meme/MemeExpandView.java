package com.bralerix.meme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralerix.share.ShareUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The meme panel over the suggestion strip: the memes made so far in a row; a tap sends the
 * meme's GIF to the editor.
 */
public class MemeExpandView extends HorizontalScrollView {

    private final LinearLayout row;

    public MemeExpandView(Context context) {
        this(context, null);
    }

    public MemeExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showMemes(MemeManager.getInstance().getLocalMemes(getContext()));
    }

    private void showMemes(List<MemeItem> memes) {
        row.removeAllViews();
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        for (final MemeItem meme : memes) {
            ImageView image = new ImageView(getContext());
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(meme.file).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.commitImageShare(v.getContext(), meme.name, "image/gif", meme.file);
                }
            });
            row.addView(image);
        }
    }
}
