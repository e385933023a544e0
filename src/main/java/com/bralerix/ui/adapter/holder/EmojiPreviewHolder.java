/*
 * Binds one entry into a preview card. The card is marked selected when the entry matches the
 * style saved in keyboard preferences. Depending on the entry's type code, the card shows either
 * an image or a text preview, and either the action button or the selection icons. The image comes
 * from a drawable in another installed package, a remote preview URL, or a drawable in this app
 * looked up by name. A missing drawable falls back to a transparent one. The text preview picks
 * its content from the width it gets at layout time.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.util.fetch.ResourceModelLoader;
import com.bralerix.widget.LayoutSensitiveTextView;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class EmojiPreviewHolder extends RecyclerView.ViewHolder {
    public LayoutSensitiveTextView textPreview;
    public RatioImageView imageView;
    public AppCompatImageButton actionButton;
    public View selectedView;
    public View container;
    public AppCompatImageView iconSelected;
    public AppCompatImageView iconSelectedBg;
    public AppCompatImageView nameBg;

    public EmojiPreviewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);
        imageView = itemView.findViewById(R.id.image_view);
        actionButton = itemView.findViewById(R.id.button_action);
        textPreview = itemView.findViewById(R.id.text_preview);
        // The callback runs on each layout with the new size and picks one of two fixed texts. If
        // the first line fits the width, the version with longer lines is used; otherwise the
        // version split into more, shorter lines is used.
        textPreview.setOnLayoutCallback(new LayoutSensitiveTextView.OnLayoutCallback() {
            @Override
            public void onLayoutChanged(int width, int height) {
                String text = "\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE0A \u263A";
                float textWidth = textPreview.getPaint().measureText(text);
                // Float.compare returns a value below zero only when the measured line is strictly
                // narrower than the view's width.
                if (Float.compare(textWidth, width) < 0) {
                    //一行能够放得下，全部展示出来
                    textPreview.setText("\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE0A \u263A\n" +
                                    "\uD83D\uDE1A \uD83D\uDE1C \uD83D\uDE1D \uD83D\uDE33\n" +
                                    "\uD83D\uDE12 \uD83D\uDE1E \uD83D\uDE23 \uD83D\uDE02");
                } else {
                    //一行放不下，分行展示
                    textPreview.setText("\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE0A\n\u263A \uD83D\uDE1A \uD83D\uDE1C\n\uD83D\uDE1D \uD83D\uDE33 \uD83D\uDE12\n\uD83D\uDE1E \uD83D\uDE23 \uD83D\uDE02");
                }
            }
        });
        nameBg = itemView.findViewById(R.id.name_bg);
        selectedView = itemView.findViewById(R.id.selected);
        iconSelected = itemView.findViewById(R.id.icon_selected);
        iconSelectedBg = itemView.findViewById(R.id.icon_selected_bg);
    }

    public void bindEmoji(Emoji emoji, boolean enableActionButton) {
        if(emoji==null){
            return;
        }
        // The saved style string is matched by suffix: against the name when isDefaultEmoji is
        // set, and against the package name otherwise.
        KeyboardPrefs settingService = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        boolean selected = false;
        if (AppConfig2.isDefaultEmoji && emoji.name.endsWith(settingService.getEmojiStyle())) {
            selected = true;
        } else if (!AppConfig2.isDefaultEmoji && emoji.pkgName.endsWith(settingService.getEmojiStyle())) {
            selected = true;
        }
        selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);

        boolean isKeyTone = false;
        // A type 1 entry whose name KeyboardPrefs treats as a system sound shows the text preview
        // instead of the image. Its resId stays 0, so the transparent fallback below is loaded
        // into the hidden image view.
        if (emoji.type == 1 && KeyboardPrefs.isSystemSound(emoji.name)) {
            isKeyTone = true;
            imageView.setVisibility(View.GONE);
            textPreview.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            textPreview.setVisibility(View.GONE);
        }

        // With the action button enabled, types 3 and 4 show the button and the name background
        // instead of the selection icons; every other case shows the icons and hides the button.
        if (enableActionButton && (emoji.type == 3 || emoji.type == 4)) {
            actionButton.setVisibility(View.VISIBLE);
            iconSelected.setVisibility(View.GONE);
            iconSelectedBg.setVisibility(View.GONE);

            nameBg.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
            iconSelected.setVisibility(View.VISIBLE);
            iconSelectedBg.setVisibility(View.VISIBLE);

            nameBg.setVisibility(View.GONE);
        }

        // A type 3 entry with no name takes its application label from the package manager. The
        // label is written back into the entry object, so later binds of the same object skip this
        // lookup. If the lookup fails, the error is printed and the name stays empty.
        if (TextUtils.isEmpty(emoji.name) && emoji.type == 3) {
            PackageManager pm = imageView.getContext().getPackageManager();
            try {
                emoji.name = pm.getApplicationLabel(pm.getApplicationInfo(emoji.pkgName, 0)).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Resources res = imageView.getContext().getResources();
        int resId = 0;
        if (emoji.type == 3) {
            // The Resources come from a context created for the other package, so getIdentifier
            // searches that package's drawables.
            try {
                Context plutinContext = imageView.getContext().createPackageContext(emoji.pkgName,
                        Context.CONTEXT_IGNORE_SECURITY);
                res = plutinContext.getResources();
                resId = res.getIdentifier("keyboard_preview_banner",
                        "drawable", emoji.pkgName);
                // getIdentifier returns 0 when no drawable has that name, and that triggers the
                // second lookup for the plain preview.
                if (resId == 0) {
                    //获取不到banner，显示默认的preview
                    try {
                        resId = res.getIdentifier("keyboard_preview",
                                "drawable", emoji.pkgName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // At this point res has not been replaced, so this lookup runs on this app's
                // Resources with the other package's name.
                e.printStackTrace();
                try {
                    resId = res.getIdentifier("keyboard_preview",
                            "drawable", emoji.pkgName);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (!isKeyTone) {
            // A type 4 entry not named "Default" loads its remote preview URL with no disk cache.
            // The method then returns early and skips the resource load below.
            if (emoji.type == 4 &&
                    !TextUtils.equals("Default", emoji.name)) {
                String url = emoji.preview;
                Glide.with(imageView.getContext()).load(url)
                        .placeholder(R.color.image_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                return;
            } else {
                // Other types look up the icon name as a drawable in this app's own package.
                resId = res.getIdentifier(emoji.icon, "drawable",
                        imageView.getContext().getPackageName());
            }
        }
        // Every path that found no id falls back to a transparent drawable from this app's own
        // Resources, so the load below gets a valid id.
        if (resId == 0) {
            res = imageView.getContext().getResources();
            resId = R.drawable.transparent;
        }
        // ResourceModelLoader is given res, which may belong to another package, so the id is
        // decoded against the Resources it was found in.
        Glide.with(imageView.getContext())
                .using(new ResourceModelLoader(res))
                .load(resId)
                .placeholder(R.color.image_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }
}
