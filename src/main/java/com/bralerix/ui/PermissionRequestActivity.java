/*
 * Asks the user for a set of runtime permissions passed in the intent and closes when done.
 * onCreate counts the permissions already held: if all are held it finishes at once, otherwise it
 * requests them with code 0. onRequestPermissionsResult marks each granted permission through
 * PermissionUtils and collects the denied ones. Any denial shows a dialog whose two buttons both
 * finish the activity.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PermissionUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.HashSet;
import java.util.Set;

public class PermissionRequestActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context, such as a service, start
     * this screen.
     */
    public static Intent newIntent(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra("permissions", permissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public String getPageName() {
        return "PermissionRequest";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(null);
        // Lite builds show no layout here, only the system permission dialog.
        if (!AppConfig2.isLite) {
            setContentView(R.layout.activity_permission_request);
        }
        // The loop needs a non-null array, so callers should build the intent with newIntent.
        String[] permissions = getIntent().getStringArrayExtra("permissions");

        int grantedCount = 0;
        for (String permission : permissions) {
            if (PermissionUtils.hasPermission(this, permission)) {
                grantedCount++;
            }
        }
        // For example, 2 of 3 held means a request for all three. An empty array gives 0 == 0 and
        // finishes at once.
        if (grantedCount == permissions.length) {
            supportFinishAfterTransition();
        } else {
            // Request code 0 must match the only case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android returns empty arrays when the request is interrupted; the activity then stays
        // open.
        if (permissions.length == 0) {
            return;
        }
        switch (requestCode) {
            case 0: {
                Set<String> deniedPermissions = new HashSet<>();
                for (int index = 0; index < permissions.length; index++) {
                    if (LogUtils.isLoggable(PermissionUtils.TAG)) {
                        Log.v(PermissionUtils.TAG,
                                String.format("permission[%1$s] has granted[%2$s]", permissions[index],
                                        grantResults[index] == PackageManager.PERMISSION_GRANTED));
                    }
                    // Granted and denied results are handled one by one, so a partial grant still
                    // records the permissions the user allowed.
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[index]);
                    } else {
                        PermissionUtils.markGranted(this, permissions[index]);
                    }
                }
                if (deniedPermissions.size() > 0) {
                    // Both buttons close the activity, so either choice leaves the screen.
                    showPermissionDialog(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            supportFinishAfterTransition();
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            supportFinishAfterTransition();
                        }
                    });
                } else {
                    supportFinishAfterTransition();
                }
            }
        }
    }
}
