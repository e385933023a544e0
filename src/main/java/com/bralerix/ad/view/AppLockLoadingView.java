/*
 * Shows an animated default advertisement image that fills this frame, and turns any tap on the
 * frame into a fresh launch of NavigationActivity. All setup happens in initView, which every
 * constructor calls, so the view works the same from code or from XML.
 */
package com.bralerix.ad.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

public class AppLockLoadingView extends FrameLayout {

    public AppLockLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public AppLockLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppLockLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.app_lock_loading_view, this);
        RatioImageView adImageView = (RatioImageView) findViewById(R.id.default_ad_image);
        // The drawable resource is loaded as a GIF and is also used as placeholder and error
        // image, so the slot shows the same artwork while loading or if decoding fails.
        // dontAnimate turns off Glide's crossfade.
        Glide.with(getContext())
                .load(Integer.valueOf(R.drawable.app_lock_default_ad))
                .asGif()
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.app_lock_default_ad)
                .error(R.drawable.app_lock_default_ad)
                .into(adImageView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = NavigationActivity.createIntent(getContext());
                // NEW_TASK is required when the view's context is not an Activity. CLEAR_TASK
                // empties the target task so NavigationActivity becomes its root instead of
                // stacking on earlier screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(intent);
            }
        });
    }
}
