package com.bralerix.application;

import android.Manifest;

/**
 * The runtime permissions the home screens ask for once setup is done: storage for downloaded
 * themes, stickers and sounds, and contacts for the names the keyboard suggests.
 */
public class PermissionConfig {

    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
    };
}
