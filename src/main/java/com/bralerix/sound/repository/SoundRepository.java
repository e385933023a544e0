/*
 * Lists the installed sound packages as Sound items, through one shared instance. getLocalSounds
 * asks the PackageManager for every installed application and keeps those whose package name
 * SoundPackUtils accepts. Each item takes its name from the app's label.
 */
package com.bralerix.sound.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bralerix.application.AppHelper;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.pack.SoundPackUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sounds on the device: the installed sound packages.
 */
public class SoundRepository {

    private static final SoundRepository INSTANCE = new SoundRepository();

    public static SoundRepository getInstance() {
        return INSTANCE;
    }

    /**
     * One type-3 Sound per installed sound package, named after the package's label.
     */
    public ArrayList<Sound> getLocalSounds() {
        ArrayList<Sound> sounds = new ArrayList<>();
        Context context = AppHelper.getContext();
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for no extra metadata. The result keeps the package manager's order, and it
        // is empty when no sound package is installed.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if (SoundPackUtils.isSoundPackage(app.packageName)) {
                Sound sound = new Sound();
                sound.type = 3;
                sound.pkgName = app.packageName;
                sound.name = String.valueOf(packageManager.getApplicationLabel(app));
                sounds.add(sound);
            }
        }
        return sounds;
    }
}
