package com.bralerix.application;

import android.app.Application;
import android.content.pm.PackageManager;

import com.bralerix.billing.IabHelper;
import com.bralerix.billing.IabResult;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.modularization.CoolFont;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.ModuleBase;
import com.bralerix.modularization.ModuleRegistry;
import com.bralerix.modularization.Sound;
import com.bralerix.modularization.Theme;
import com.bralerix.pushmsg.PushMsgPuller;
import com.bralerix.request.RequestManager;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.squareup.leakcanary.RefWatcher;

/**
 * What the app sets up first in its process: the HTTP layer (before the first request), whether
 * this is the first start after install or after an upgrade (from the version code saved at the
 * last start), the feature modules (theme, font, sound, cool font) from their providers, the
 * keyboard theme (the saved one, else the default), and the billing helper.
 */
public class AppInitializer {
    private Application application;
    private IabHelper billingHelper;
    private boolean billingReady = false;
    private boolean firstInstall = false;
    private boolean upgraded = false;

    /**
     * The leak watcher fragments hand themselves to once destroyed; leak checking is off in this
     * build, so it is the disabled one.
     */
    public static RefWatcher getWatcher() {
        return RefWatcher.DISABLED;
    }

    public void initialize(Application application) {
        this.application = application;
        RequestManager.getInstance().init(application);
        PushMsgPuller.initTimes();
        int versionCode = 0;
        try {
            versionCode = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there.
        }
        int savedVersionCode = PrefUtils.getInt(application, "pref_app_version_code", -1);
        firstInstall = savedVersionCode == -1;
        upgraded = !firstInstall && savedVersionCode < versionCode;
        if (savedVersionCode != versionCode) {
            PrefUtils.putInt(application, "pref_app_version_code", versionCode);
        }
        registerModules();
        if (Font.isSupport()) {
            Font.getInstance().init();
        }
        ThemeManager.getInstance().initialize(application);
        reconnectBilling();
    }

    private static void registerModules() {
        ModuleRegistry.loadSupportedModules();
        Theme.setGetInstanceCallback(new ModuleBase.InstanceCallback() {
            @Override
            public Object create() {
                return ThemeProvider.getInstance();
            }
        });
        Font.setGetInstanceCallback(new ModuleBase.InstanceCallback() {
            @Override
            public Object create() {
                return FontProvider.getInstance();
            }
        });
        Sound.setGetInstanceCallback(new ModuleBase.InstanceCallback() {
            @Override
            public Object create() {
                return SoundProvider.getInstance();
            }
        });
        CoolFont.setGetInstanceCallback(new ModuleBase.InstanceCallback() {
            @Override
            public Object create() {
                return CoolFontProvider.getInstance();
            }
        });
    }

    /**
     * Null when billing is off, not set up, or disposed.
     */
    public IabHelper getBillingHelper() {
        return billingHelper;
    }

    public boolean isBillingReady() {
        return billingReady;
    }

    /**
     * Sets the billing helper up when there is none. A setup that fails disposes it, so the next
     * call tries again.
     */
    public void reconnectBilling() {
        if (!AppConfig2.billingEnabled || billingHelper != null) {
            return;
        }
        final IabHelper helper = new IabHelper(application);
        billingHelper = helper;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (billingHelper != helper) {
                    return;
                }
                billingReady = result.isSuccess();
                if (!billingReady) {
                    disposeBilling();
                }
            }
        });
    }

    public void disposeBilling() {
        billingReady = false;
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public boolean isUpgraded() {
        return upgraded;
    }
}
