/*
 * Settings screen with a switch that turns the new sticker suggestion popup on or off, plus an
 * animated GIF preview of it. The switch starts from StickerSuggestionManager's current value and
 * writes each change straight back there.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.manager.StickerSuggestionManager;
import com.qisiemoji.inputmethod.R;

public class Sticker2PopupSettingActivity extends ToolBarActivity {

    private SwitchCompat popupSwitch;
    private ImageView gifView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent start the screen from a non-activity context, and
     * CLEAR_TOP brings back an existing copy instead of stacking a new one.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, Sticker2PopupSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public String getPageName() {
        return "sticker2 popup setting";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sticker2_pop_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupSwitch = (SwitchCompat) findViewById(R.id.pop_up_switch);
        // The initial state is set before the listener is attached, so showing the current value
        // does not write it back.
        popupSwitch.setChecked(StickerSuggestionManager.getInstance().isSuggestionNewEnabled());
        popupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    StickerSuggestionManager.getInstance().setSuggestionNew(true);
                } else {
                    StickerSuggestionManager.getInstance().setSuggestionNew(false);
                }
            }
        });

        gifView = (ImageView) findViewById(R.id.gifView);
        // The preview is a GIF drawable resource in the app, loaded with no disk caching.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.popup_switch_setting_video))
                .asGif()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(gifView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }
}
