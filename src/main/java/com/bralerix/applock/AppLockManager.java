/*
 * Keeps the set of locked package names and shows a pattern lock screen when an editor opens in a
 * locked app. The set is loaded from preferences when the singleton is first built. It is replaced
 * wholesale by queryApps after each background scan of launcher activities, edited in place by
 * callers of getLockedPackages, and written back through saveLockedPackages. unlockedPackage
 * records one package whose lock the user has already passed. onEditorStarted clears it as soon as
 * a different package gains focus, so leaving an app and coming back asks for the pattern again.
 */
package com.bralerix.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.bralerix.application.AppHelper;
import com.bralerix.applock.model.AppItem;
import com.bralerix.applock.ui.PatternLockActivity;
import com.bralerix.feature.FeatureManager;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLockManager {
    private static AppLockManager instance;
    /**
     * Guarded by lockedPackagesLock in setLockedPackages, isLocked and saveLockedPackages. The
     * same set object is reused across loads, so a reference returned by getLockedPackages stays
     * live.
     */
    private Set<String> lockedPackages = new HashSet<>();
    private final Object lockedPackagesLock = new Object();
    /**
     * Compared with currentPackage so the lock screen is skipped for the package the user already
     * unlocked; reset whenever another package gains focus.
     */
    private String unlockedPackage;
    private String currentPackage;
    /**
     * Fixed list filled once by addRecommendedPackages. It marks items as recommended, and on the
     * first scan these packages become locked by default.
     */
    private List<String> recommendedPackages = new ArrayList<>();
    private boolean initialized = false;
    /**
     * Set before the scan thread starts and cleared at its end, so a loadAppsAsync call made
     * during a scan is ignored and its callback never fires.
     */
    private volatile boolean loading = false;

    /**
     * Runs initialize, so the recommended list and the stored locked set exist before any caller
     * uses the singleton.
     */
    private AppLockManager() {
        initialize();
    }

    /**
     * Creates the single instance lazily; the second null check inside the class lock stops two
     * threads that both saw null from each building a manager.
     */
    public static AppLockManager getInstance() {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager();
                }
            }
        }

        return instance;
    }

    /**
     * Builds the list of launchable apps and recomputes the locked set from it. On the first run
     * the recommended packages are the source of locked names; afterwards the stored set is used.
     * Only packages that are both in that source and still resolvable end up locked, so
     * uninstalled packages drop out of the stored set. The locked set and preferences are replaced
     * only after the loop and sort finish; on any exception the method returns null. It is
     * synchronized, so overlapping scans run one after the other.
     */
    private synchronized List<AppItem> queryApps(Context context) {
        List<AppItem> items = null;
        try {
            // Defaults to true when the key is absent, so a fresh install takes the recommended
            // branch; the flag turns false near the end of a successful scan.
            boolean firstLoad = PrefUtils.getBoolean(context,
                    "pref_app_lock_manage_first_load",
                    true);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = context.getPackageManager();
            // Only activities shown in the launcher are listed; an app with several launcher
            // activities yields several entries, which the duplicate check below collapses.
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

            items = new ArrayList<>();
            Set<String> lockedPackageNames = new HashSet<>();
            Set<String> firstLockedPackageNames = null;

            if (firstLoad) {
                firstLockedPackageNames = new HashSet<>();
                firstLockedPackageNames.addAll(recommendedPackages);
            } else {
                // If this yields null, the null check below marks nothing as locked and an empty
                // set is then saved.
                firstLockedPackageNames = PrefUtils.getStringSet(
                        AppHelper.getContext(),
                        "pref_locked_app_package_names");
            }

            for (ResolveInfo resolveInfo : apps) {
                String pkgName = resolveInfo.activityInfo.packageName;
                if (TextUtils.isEmpty(pkgName)
                        || "com.leagoo.qisiemoji.inputmethod".equals(pkgName)
                        || "com.android.settings".equals(pkgName)) { // 设置的应用锁也屏蔽掉
                    continue;
                }

                // Linear search of the list built so far, so the first entry for a package wins
                // and the loop costs quadratic time in the number of launcher entries.
                if (containsPackage(items, pkgName)) {
                    Log.e("AppLockManager", "repeat packageName: " + pkgName);
                    continue;
                }

                boolean isLocked = false;
                if (firstLockedPackageNames != null
                        && firstLockedPackageNames.contains(pkgName)) {
                    lockedPackageNames.add(pkgName);
                    isLocked = true;
                }

                // A package removed since the query throws NameNotFoundException here; it is
                // skipped and not kept in the locked set.
                ApplicationInfo appInfo;
                String label;
                Drawable appIcon;
                try {
                    appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    label = pm.getApplicationLabel(appInfo).toString();
                    appIcon = pm.getApplicationIcon(pkgName);
                } catch (PackageManager.NameNotFoundException e) {
                    lockedPackageNames.remove(pkgName);
                    continue;
                }

                AppItem item = new AppItem();
                item.packageName = pkgName;
                item.appName = label;
                item.appIcon = appIcon;
                item.isRecommend = isRecommended(pkgName);
                item.isLocked = isLocked;
                items.add(item);
            }

            // Collections.sort is stable, so locked apps move to the front while each group keeps
            // the launcher query order.
            Collections.sort(items, new LockedFirstComparator());

            // Update locked packages.
            setLockedPackages(lockedPackageNames);
            // Update pref.
            PrefUtils.putStringSet(AppHelper.getContext(),
                    "pref_locked_app_package_names",
                    lockedPackageNames);
            // Reached only when nothing above has thrown, so a scan that fails earlier keeps the
            // first-run default for next time.
            PrefUtils.putBoolean(context,
                    "pref_app_lock_manage_first_load",
                    false);

        } catch (Exception e) {
            // loadAppsAsync turns this null into two empty lists for the listener.
            items = null;
        }
        return items;
    }

    /**
     * Returns true if any item already has pkgName; empty names never reach this call because they
     * are skipped first.
     */
    private static boolean containsPackage(List<AppItem> items,
                                           String pkgName) {
        for (AppItem item : items) {
            if (pkgName.equals(item.packageName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isRecommended(String pkgName) {
        return recommendedPackages != null
                && recommendedPackages.contains(pkgName);
    }

    /**
     * Lookup under the set's lock; a null package name is never treated as locked.
     */
    private boolean isLocked(String packageName) {
        synchronized (lockedPackagesLock) {
            return packageName != null
                    && lockedPackages != null
                    && lockedPackages.contains(packageName);
        }
    }

    /**
     * Fills the recommended list and then reads the stored locked set; the flag turns a repeat
     * call into a no-op.
     */
    private void initialize() {
        if (!initialized) {
            addRecommendedPackages();
            loadLockedPackages();
            initialized = true;
        }
    }

    /**
     * If the stored value comes back null, the set is left empty because setLockedPackages ignores
     * null.
     */
    private void loadLockedPackages() {
        setLockedPackages(PrefUtils.getStringSet(
                AppHelper.getContext(),
                "pref_locked_app_package_names"));
    }

    /**
     * Fixed package names that are listed under the recommended heading and locked by default on
     * the first scan.
     */
    private void addRecommendedPackages() {
        recommendedPackages.add("com.facebook.katana");     //Facebook
        recommendedPackages.add("com.facebook.orca");       //Messenger
        recommendedPackages.add("com.whatsapp");            //WhatsApp
        recommendedPackages.add("com.twitter.android");     //Twitter
        recommendedPackages.add("com.android.contacts");    //联系人
        recommendedPackages.add("com.android.mms");         //短信
        recommendedPackages.add("com.android.gallery3d");   //gallery3d
        recommendedPackages.add("com.android.email");       // Email
        recommendedPackages.add("com.android.vending");     // Google Play
    }

    /**
     * TextUtils.equals treats two nulls as equal, so with no current package and no unlocked
     * package this returns true.
     */
    private boolean isUnlockedForCurrent() {
        return TextUtils.equals(currentPackage, unlockedPackage);
    }

    // =========================================================================
    // Public API.
    // =========================================================================

    public void onEditorStarted(EditorInfo info) {
        // Records the focused package, forgets any unlock granted to another package, then opens
        // the pattern lock activity if this package is locked and not the unlocked one.
        currentPackage = info.packageName;
        // Example: the user unlocked A, then opens B; unlockedPackage becomes null, so returning
        // to A later shows the lock again.
        if (!TextUtils.equals(currentPackage, unlockedPackage)) {
            setUnlockedPackage(null);
        }

        // After the reset above, isUnlockedForCurrent is false unless currentPackage was already
        // the unlocked one.
        if (isLocked(currentPackage) && !isUnlockedForCurrent()) {
            // Show pattern lock window.
            Intent intent = PatternLockActivity.createIntent(
                    AppHelper.getContext(),
                    2,
                    currentPackage);
            AppHelper.getContext().startActivity(intent);
        }
    }

    /**
     * Scans on a new thread and splits the result into recommended and other apps, each keeping
     * the locked-first order from queryApps. A failed scan yields two empty lists.
     */
    public void loadAppsAsync(final AppListCallback listener) {
        if (!loading) {
            loading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context context = AppHelper.getContext();
                    List<AppItem> result = queryApps(context);
                    if (listener != null) {
                        final List<AppItem> recommends = new ArrayList<>();
                        final List<AppItem> others = new ArrayList<>();
                        if (result != null) {
                            for (AppItem item : result) {
                                if (item.isRecommend) {
                                    recommends.add(item);
                                } else {
                                    others.add(item);
                                }
                            }
                        }

                        // The callback runs through AppHelper's handler rather than on the scan
                        // thread; the two lists are not modified after posting.
                        AppHelper.getMainHandler2().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAppsLoaded(recommends, others);
                            }
                        });
                    }
                    // Cleared after posting, whether or not a listener was given, so the next call
                    // can scan again.
                    loading = false;
                }
            }).start();
        }
    }

    public void setUnlockedPackage(String packageName) {
        unlockedPackage = packageName;
    }

    /**
     * Copies the elements into the existing set instead of keeping the caller's set, so later
     * edits to the argument do not change the lock state.
     */
    public void setLockedPackages(Set<String> packages) {
        synchronized (lockedPackagesLock) {
            if (lockedPackages == null) {
                lockedPackages = new HashSet<>();
            } else {
                lockedPackages.clear();
            }
            if (packages != null) {
                lockedPackages.addAll(packages);
            }
        }
    }

    /**
     * True only when the feature is on and either the stored pattern or the stored answer is
     * empty; with the feature off it returns false.
     */
    public boolean needsSetup() {
        if (AppConfig.APP_LOCK_ENABLED && FeatureManager.getInstance().isFeatureEnabled(AppHelper.getContext(), "app_locker")) {
            String fgKey = PrefUtils.getString(
                    AppHelper.getContext(),
                    "pref_pattern_lock_password");
            String fqKey = PrefUtils.getString(
                    AppHelper.getContext(),
                    "pref_app_lock_answer");
            return TextUtils.isEmpty(fgKey) || TextUtils.isEmpty(fqKey);
        }
        return false;
    }

    /**
     * True when the feature is on and both the pattern and the answer are stored.
     */
    public boolean isLockFeatureActive() {
        return AppConfig.APP_LOCK_ENABLED
                && FeatureManager.getInstance().isFeatureEnabled(AppHelper.getContext(), "app_locker")
                && !needsSetup();
    }

    /**
     * Writes the current set to preferences while holding the lock that setLockedPackages uses.
     */
    public void saveLockedPackages() {
        synchronized (lockedPackagesLock) {
            PrefUtils.putStringSet(
                    AppHelper.getContext(),
                    "pref_locked_app_package_names",
                    getLockedPackages());
        }
    }

    /**
     * Returns the live set, not a copy; AppLockManageActivity adds and removes entries on it
     * directly and relies on saveLockedPackages to store them.
     */
    public Set<String> getLockedPackages() {
        if (lockedPackages == null) {
            lockedPackages = new HashSet<>();
        }

        return lockedPackages;
    }

    /**
     * After this, the next onEditorStarted for any locked package shows the lock again.
     */
    public void clearUnlocked() {
        setUnlockedPackage(null);
    }

    /**
     * Raw Comparator that puts locked items before unlocked ones and treats two items with the
     * same lock state as equal.
     */
    private class LockedFirstComparator implements Comparator {
        public int compareLockedFirst(AppItem o1, AppItem o2) {
            if (o1.isLocked == o2.isLocked) {
                return 0;
            }
            return o1.isLocked ? -1 : 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Throws ClassCastException if given anything other than AppItem.
            return compareLockedFirst((AppItem) lhs, (AppItem) rhs);
        }
    }

}
