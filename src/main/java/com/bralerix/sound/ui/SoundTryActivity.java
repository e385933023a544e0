/*
 * Runs a full-screen page for trying the chosen key sound, with a seek bar that sets the
 * keyboard's key-press volume. onCreate reads the stored volume from the KeyboardPrefs service and
 * falls back to half when -1 is stored. It shows that volume as the bar's progress, and every user
 * drag writes the new volume back at once. Tapping the root view broadcasts action_hide_keybaord
 * and closes the page. A try event is logged with the type and name extras that createIntent fills
 * in.
 */
package com.bralerix.sound.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.widget.AutoFinishView;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.StringUtils;
import com.qisiemoji.inputmethod.R;

public class SoundTryActivity extends BaseActivity {
    AutoFinishView autoFinishView;
    private SeekBar volumeBar;
    /**
     * Last volume as a whole percentage of full volume; for example, 0.5 is kept as 50.
     */
    private int volume;

    @Override
    public String getPageName() {
        return "SoundTry";
    }

    /**
     * Sets type to "sound", so onCreate logs "sound_local" and "sound_try". The source goes in the
     * "name" extra, which is logged as "n".
     */
    public static Intent createIntent(Context context, Sound sound, String source) {
        Intent intent = new Intent(context, SoundTryActivity.class);
        intent.putExtra("key_sound", sound);
        intent.putExtra("type", "sound");
        intent.putExtra("name", source);
        return intent;
    }


    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_try);
        // Makes the window fill the screen, whatever size the activity's theme gives it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle("");
        autoFinishView = (AutoFinishView) findViewById(R.id.root_layout);
        volumeBar = (SeekBar) findViewById(R.id.sb_volume);
        autoFinishView.setActivityRef(this);
        final Context appContext = getApplicationContext();

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are saved. The setProgress call in onCreate also reaches this
                // listener, but with fromUser false, so the stored value is not rewritten at
                // startup.
                if (fromUser) {
                    // Turns progress into a fraction of the bar's max; for example, progress 30 of
                    // max 100 stores 0.3 and keeps 30 in this.volume.
                    float volume = 1.0f * progress / volumeBar.getMax();
                    KeyboardPrefs settings = (KeyboardPrefs) ServiceManager.get(ServiceCreator.SERVICE_SETTING);
                    settings.setKeyPressVolume(volume);
                    SoundTryActivity.this.volume = (int) (volume * 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        String type = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("name");

        KeyboardPrefs settings = (KeyboardPrefs) ServiceManager.get(ServiceCreator.SERVICE_SETTING);
        float volume = settings.getKeyPressVolume();
        // -1 means no volume has been stored yet
        if (StringUtils.isEqual(volume, -1f)) {
            volume = 0.5f;
        }

        float volumeF = volume;
        // The stored fraction becomes the bar's progress. The 0.5 fallback gives 50, and the cast
        // truncates, so 0.337 gives 33.
        this.volume = (int) (volumeF * 100);
        volumeBar.setProgress(this.volume);
        autoFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide request goes out as a local broadcast, so only receivers registered
                // with LocalBroadcastManager in this process get it.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("action_hide_keybaord"));
                supportFinishAfterTransition();
            }
        });
        Analytics.Params params = Analytics.newParams();
        if (!TextUtils.isEmpty(name)) {
            params.putParam("n", name);
        }
        // Category and action come from the type extra; for example, "sound" gives "sound_local"
        // and "sound_try". If the name is missing, "n" is left out.
        TraceLogger.logEventWithParams(this, type + "_local", type + "_try", "item", params);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
