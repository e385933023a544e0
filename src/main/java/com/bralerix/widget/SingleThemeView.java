/*
 * A card showing one theme: an inflated layout with a ratio image, a title, optional center text,
 * selection indicators and action, edit and delete buttons. Each constructor calls initViews,
 * which inflates, looks up and wires every child. setTheme copies the theme's name and icon URL
 * into the title and a Glide image load. All three buttons report clicks to one
 * ActionClickListener, which tells them apart by the view it receives. setRatio forwards the ratio
 * to both the image and the inflated root.
 */
package com.bralerix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.model.app.Theme;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class SingleThemeView extends CardView {
    protected RatioImageView imageView;
    protected AppCompatTextView titleView;
    protected AppCompatImageButton actionButton;
    /**
     * Public so callers can show, hide or restyle these buttons directly.
     */
    public AppCompatImageButton editButton;
    public AppCompatImageButton deleteButton;

    public AppCompatImageView nameBackground;

    /**
     * Public selection and mask views; this class only looks them up and, for the mask, shows it.
     */
    public View selectedView;
    public AppCompatImageView selectedIcon;
    public AppCompatImageView selectedIconBackground;
    public View imageMask;
    /**
     * One listener shared by all three buttons; while null, clicks do nothing.
     */
    protected ActionClickListener actionClickListener;

    View contentView;

    public interface ActionClickListener {
        void onActionClick(View view);
    }

    public SingleThemeView(Context context) {
        super(context);
        initViews(context);
    }

    public SingleThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SingleThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(final Context context) {
        // Inflated with attachToRoot false and added at the end of initViews, after all lookups
        // and listeners are set.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_theme_single, this, false);
        imageView = (RatioImageView) contentView.findViewById(R.id.image_view);
        imageMask = contentView.findViewById(R.id.image_view_mask);
        centerText = (TextView)contentView.findViewById(R.id.center_text);
        nameBackground = (AppCompatImageView)contentView.findViewById(R.id.name_bg);
        selectedView = contentView.findViewById(R.id.selected);
        selectedIcon = (AppCompatImageView) contentView.findViewById(R.id.icon_selected);
        selectedIconBackground = (AppCompatImageView) contentView.findViewById(R.id.icon_selected_bg);
        titleView = (AppCompatTextView) contentView.findViewById(R.id.text_title);
        actionButton = (AppCompatImageButton) contentView.findViewById(R.id.button_action);
        // Hidden only when the hide flag is set and the show flag is not.
        actionButton.setVisibility((AppConfig2.hideAction && !AppConfig2.showAction) ? View.GONE : View.VISIBLE);
        editButton = (AppCompatImageButton) contentView.findViewById(R.id.edit_button_action);
        deleteButton = (AppCompatImageButton) contentView.findViewById(R.id.delete_button_action);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    // Passing the button itself lets one listener tell action, edit and delete
                    // apart.
                    actionClickListener.onActionClick(actionButton);
                }
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onActionClick(editButton);
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onActionClick(deleteButton);
                }
            }
        });

        addView(contentView);
        // Runs after super, so these dimension values replace any elevation and radius set by card
        // attributes in XML.
        setCardElevation(context.getResources().getDimensionPixelSize(R.dimen.card_view_elevation));
        setRadius(context.getResources().getDimensionPixelSize(R.dimen.card_view_corner_radius_big));
    }

    /**
     * Only the name and icon of the theme are used.
     */
    private void bindTheme(Theme theme) {
        setTitle(theme.name);
        setImage(theme.icon);
    }

    public void showMask() {
        // Nothing here hides the mask again; callers do that through the public imageMask field.
        imageMask.setVisibility(View.VISIBLE);
    }

    /**
     * Assigned in initViews; setCenterText relies on it being non-null.
     */
    private TextView centerText;

    public void setCenterText(String s) {
        centerText.setText(s);
        centerText.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the action button's space in the layout, unlike GONE.
        actionButton.setVisibility(View.INVISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setImage(String url) {
        // Caches the downloaded source on disk; the same color shows while loading and on failure.
        Glide.with(getContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.image_place_holder).placeholder(R.color.image_place_holder)
                .listener(new ImeGlideModule.BaseRequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Only delegates, so failure handling is whatever
                        // ImeGlideModule.BaseRequestListener does.
                        return super.onException(e, model, target, isFirstResource);
                    }
                }).into(imageView);
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        actionClickListener = listener;
    }

    public void setRatio(float ratio) {
        // Both calls are skipped before initViews has assigned imageView; the cast requires the
        // layout's root to be a RatioCardView.
        if (imageView != null) {
            imageView.setRatio(ratio);
            ((RatioCardView)contentView).setRatio(ratio);
        }
    }

    public void setTheme(Theme theme) {
        bindTheme(theme);
    }

    @TargetApi(23)
    public void setTitleAppearance(int id) {
        // setTextAppearance(int) exists only from API 23, so older versions keep the layout's text
        // style.
        if(Build.VERSION.SDK_INT >= 23) {
            titleView.setTextAppearance(id);
        }
    }
}
