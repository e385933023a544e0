/*
 * Lists the key sounds on the device and applies the one the user picks. On every resume and
 * package change, loadSounds rebuilds the list in this order: a theme entry (type 4) if the
 * current theme has a sound, then the repository's local sounds, then the built-in "Sound Off" and
 * "Default" (type 1), then the names in inner_sounds_name_list (type 2). It then marks the stored
 * choice in the static selectedSound, and refreshList hands the list to the adapter. Picking an
 * item saves its pkgName as the key sound name, builds the SoundEffect for its type, turns sound
 * on or off and opens SoundTryActivity.
 */
package com.bralerix.sound.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.latin.AudioHapticManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.DialogManager;
import com.bralerix.model.app.Sound;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.receiver.PackageChangeListener;
import com.bralerix.sound.PackageSoundEffect;
import com.bralerix.sound.SoundEffect;
import com.bralerix.sound.ThemeSoundEffect;
import com.bralerix.sound.repository.SoundRepository;
import com.bralerix.sound.ui.SoundTryActivity;
import com.bralerix.sound.ui.adapter.SoundLocalAdapter;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.adapter.holder.SoundIconHolder;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class SoundLocalFragment extends BaseFragment implements PackageChangeListener
        , SoundLocalAdapter.OnSoundItemListener {
    /**
     * Static so that SoundLocalAdapter can read it while binding; onDestroy clears it.
     */
    public static Sound selectedSound;

    private SoundLocalAdapter adapter;
    private UltimateRecyclerView recyclerView;
    private List<Sound> sounds;

    /**
     * Each name serves as both name and pkgName. The icon is "sound_" plus the lower-case name
     * without spaces; for example, "Sound Off" gives "sound_soundoff".
     */
    private void addSounds(String[] data, int type) {
        if (data == null || data.length < 1) {
            return;
        }
        for (String name : data) {
            Sound sound = new Sound();
            sound.name = name;
            sound.pkgName = name;
            // icon name is "sound_" plus the lower-case name without spaces
            String[] temp = name.toLowerCase().split(" ");
            String iconName = "";
            for (String i : temp) {
                iconName = iconName + i;
            }
            sound.icon = "sound_" + iconName;
            sound.type = type;

            sounds.add(sound);
        }
    }

    private void loadSounds() {
        sounds.clear();

        // onButtonClick matches these two built-in names as strings, so they must keep this
        // spelling.
        String[] innerSound = new String[] {"Sound Off", "Default"};
        String[] inputSound = getResources().getStringArray(R.array.inner_sounds_name_list);

        // Falls back to "Sound Off" when no name is stored.
        String initSelectedSoundName = KeyboardPrefs.getKeySoundName(getContext().getApplicationContext(), innerSound[0]);
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null && theme.hasSound()) {
            addThemeSound();
        } else if ("Theme.Sound".equals(initSelectedSoundName)) {
            initSelectedSoundName = innerSound[1];
            KeyboardPrefs.setKeySoundName(getContext(), "Default");
        }
        ArrayList<Sound> localSounds = SoundRepository.getInstance().getLocalSounds();

        sounds.addAll(localSounds);
        addSounds(innerSound, 1);
        addSounds(inputSound, 2);

        // Matches with endsWith, and the first hit in list order wins: theme, then local, then
        // built-ins. If nothing matches, selectedSound keeps its earlier value.
        for (Sound sound : sounds) {
            if (initSelectedSoundName.endsWith(sound.pkgName)) {
                selectedSound = sound;
                break;
            }
        }
    }

    private void addThemeSound() {
        Sound themeSound = new Sound();
        themeSound.type = 4;
        themeSound.pkgName = "Theme.Sound";
        sounds.add(themeSound);
    }

    /**
     * A non-empty list is copied into the adapter; otherwise the recycler shows its empty view
     * with the retry label.
     */
    private synchronized void refreshList() {
        if (sounds != null && sounds.size() != 0) {
            adapter.setSounds(sounds);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.showEmptyView(getString(R.string.online_retry_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onItemClick(SoundIconHolder holder, Sound sound) {
        // Only type 3 sounds are uninstalled by package name; other types show the cannot-delete
        // toast. The delete event is logged either way.
        if (sound.type == 3) {
            PackageUtils.uninstall(getContext(), sound.pkgName);
        } else {
            Toast.makeText(getContext(), R.string.can_not_delete, Toast.LENGTH_SHORT).show();
        }

        Analytics.Params params = Analytics.newParams();
        params.putParam("n", sound.name);
        TraceLogger.logEvent(getContext(), "sound_local", "sound_delete", "item", params);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sounds = new ArrayList<>();

        // Registered here and removed in onDestroy, so package changes reload the list for the
        // fragment's whole life.
        ApkMonitorReceiver.addListener(this);
    }

    @Override
    public void onPackageChanged(String pkgName, String action) {
        // Rebuilds and redisplays the list, as onResume does.
        loadSounds();
        refreshList();
    }

    /**
     * The flag switches the adapter's edit mode and rebinds every cell.
     */
    @Override
    public void onVisibilityChanged(boolean editable) {
        if (adapter != null) {
            adapter.setEditable(editable);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);

        return view;
    }

    @Override
    public void onButtonClick(SoundIconHolder holder, Sound sound) {
        // A pending dialog takes precedence, and the selection is then left unchanged.
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
        } else {
            SoundEffect soundEffect = null;
            boolean soundOn = true;

            // The name is saved before the effect is built, so the next loadSounds selects this
            // item again.
            KeyboardPrefs.setKeySoundName(getContext().getApplicationContext(), sound.pkgName);

            // When the previous choice was the theme sound, the theme releases its sound before
            // the switch.
            if (selectedSound != null && selectedSound.type == 4) {
                KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
                if (theme != null && theme.hasSound()) {
                    theme.releaseSound();
                }
            }
            selectedSound = sound;
            // Type 3 plays from its package. Type 1 "Sound Off" turns sound off with no effect,
            // and type 1 "Default" uses SoundEffect("Default"). Type 2 uses its display name, and
            // type 4 uses the theme.
            switch (selectedSound.type) {
                case 3:
                    soundEffect = new PackageSoundEffect(sound.pkgName);
                    break;
                case 1:
                    if ("Sound Off".endsWith(sound.pkgName)) {
                        soundOn = false;
                        break;
                    }
                    if ("Default".endsWith(sound.pkgName)) {
                        soundEffect = new SoundEffect("Default");
                    }
                    break;
                case 2:
                    soundEffect = new SoundEffect(sound.name);
                    break;
                case 4:
                    soundEffect = new ThemeSoundEffect(sound.pkgName);
                default:
                    break;
            }
            KeyboardPrefs settings = (KeyboardPrefs) ServiceManager.get(ServiceCreator.SERVICE_SETTING);
            // Sound stays on for every choice except "Sound Off".
            settings.setSoundOn(soundOn);
            AudioHapticManager.getInstance().setSoundPlayer(soundEffect);
            AudioHapticManager.getInstance().refreshSoundState();
            getContext().startActivity(SoundTryActivity.createIntent(getContext(), sound, sound.name));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ApkMonitorReceiver.removeListener(this);

        // Detaches the adapter and clears the static selection, so a new instance starts with no
        // stale choice.
        recyclerView.setAdapter(null);
        selectedSound = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on each resume, which picks up a change of theme or of the stored sound name
        // made while away.
        loadSounds();
        refreshList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_sound_span_count));
        adapter = new SoundLocalAdapter(getActivity());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad placeholder (type 2) fills a whole row, and each sound icon takes one
                // cell.
                return adapter.getItemType(position) == 2 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }
}
