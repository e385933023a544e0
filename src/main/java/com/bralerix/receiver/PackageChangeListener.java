/*
 * Callback for package add and remove broadcasts from ApkMonitorReceiver; data is the package name
 * and may be null.
 */
package com.bralerix.receiver;

public interface PackageChangeListener {

    public void onPackageChanged(String action, String data);
}
