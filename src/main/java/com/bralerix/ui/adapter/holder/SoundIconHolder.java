/*
 * Binds a Sound to an icon tile and chooses the icon by the sound's type. For type 3, the package
 * named by sound.pkgName supplies the app label written into sound.name and its ic_preview
 * drawable. Type 4 shows the current keyboard theme's icon with a theme badge. Every other type
 * looks up the drawable named by sound.icon in this app. Any lookup that yields no id falls back
 * to sound_item_img.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.model.app.Sound;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

/**
 * Holder view for sound.
 */
public class SoundIconHolder extends RecyclerView.ViewHolder {

    public RatioImageView iconImage;
    public AppCompatImageView selectedIconBg;
    public AppCompatImageView selectedIcon;
    public AppCompatImageView nameBg;
    public AppCompatImageView soundThemeIcon;
    public AppCompatImageButton deleteButton;
    public View selectedView;

    public SoundIconHolder(View itemView) {
        super(itemView);
        iconImage = (RatioImageView) itemView.findViewById(R.id.image_view);
        nameBg = (AppCompatImageView) itemView.findViewById(R.id.name_bg);
        soundThemeIcon = (AppCompatImageView) itemView.findViewById(R.id.sound_super_theme_icon);
        deleteButton = (AppCompatImageButton) itemView.findViewById(R.id.delete_button_action);
        selectedView = itemView.findViewById(R.id.selected);
        selectedIcon = (AppCompatImageView) itemView.findViewById(R.id.icon_selected);
        selectedIconBg = (AppCompatImageView) itemView.findViewById(R.id.icon_selected_bg);
    }

    public void bindSound(Sound sound) {
        // This writes the label into sound.name, so the Sound passed in is changed; if the package
        // lookup throws, the stack trace is printed and the name kept.
        if (sound.type == 3) {
            PackageManager packageManager = iconImage.getContext().getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(sound.pkgName, 0);
                sound.name = packageManager.getApplicationLabel(applicationInfo).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sound.type == 4) {
            Drawable draw = null;
            // With no current theme, or a theme with no icon drawable, the launcher icon is shown
            // instead.
            KeyboardTheme keyboardTheme = ThemeManager.getInstance().getCurrentTheme();
            if (keyboardTheme != null) {
                draw = keyboardTheme.getIconDrawable();
            }
            if (draw == null) {
                iconImage.setImageResource(R.mipmap.ic_launcher_keyboard);
            } else {
                iconImage.setImageDrawable(draw);
            }

            // The theme badge is shown for type 4 and hidden for every other type, so a recycled
            // tile does not keep it.
            soundThemeIcon.setVisibility(View.VISIBLE);
        } else {
            soundThemeIcon.setVisibility(View.GONE);
            Resources resources = iconImage.getContext().getResources();
            Context pkgContext = iconImage.getContext();
            // An id of 0 means no drawable was found, which is also what getIdentifier returns for
            // an unknown name.
            int id = 0;

            if(sound.type == 3){
                try {
                    // the preview drawable comes from the sound's own package
                    pkgContext = iconImage.getContext().createPackageContext(sound.pkgName, Context.CONTEXT_IGNORE_SECURITY);
                    Resources resource = pkgContext.getResources();
                    // The id is looked up in the other package's resources, so it is valid only
                    // together with pkgContext.
                    int resId =resource.getIdentifier("ic_preview", "drawable",sound.pkgName);
                    id = resId;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    id = 0;
                }
            }else {
                // Looks up sound.icon as a drawable name in this app's package; a name with no
                // matching drawable gives 0.
                id = resources.getIdentifier(sound.icon, "drawable", pkgContext.getPackageName());
            }

            // Context and id are reset together because a resource id is only meaningful with the
            // resources it came from.
            if(id == 0){
                pkgContext = iconImage.getContext();
                id = R.drawable.sound_item_img;
            }

            // Loading from another package's context can still throw; any exception falls back to
            // this app's default drawable.
            try {
                iconImage.setImageDrawable(ContextCompat.getDrawable(pkgContext, id));
            } catch (Exception e) {
                e.printStackTrace();
                iconImage.setImageResource(R.drawable.sound_item_img);
            }
        }
    }
}
