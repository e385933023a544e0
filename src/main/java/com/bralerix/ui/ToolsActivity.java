/*
 * Diagnostics screen that shows a block of device, build and network details and a toast with a
 * fixed channel and version code. A switch turns file logging on or off; each change sets the
 * global FileLog flag and stores it in preferences.
 */
package com.bralerix.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.util.FileLog;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

public class ToolsActivity extends ToolBarActivity {

    /**
     * Any exception while collecting the values, token and network lookups included, turns the
     * whole text into "error" rather than a partial list. The text also goes to the error log when
     * that tag is loggable.
     */
    private String buildDeviceInfo() {
        String info;
        try {
            info = "PackageName = com.example.keyboard.inputmethod" + "\n"
                    + "DeviceUID = " + LogService.getDeviceUid() + "\n"
                    + "FCM Token = " + FirebaseInstanceId.getInstance().getToken() + "\n"
                    + "Version = 6.0.4" + "\n"
                    + "VersionCode = 4004" + "\n"
                    + "Channel = " + LogService.getChannel() + "\n"
                    + "Kola SDKVersion = " + LogService.getKolaSdkVersion() + "\n"
                    + "Kola AppKey = " + LogService.getKolaAppKey() + "\n"
                    + NetworkUtils.getNetworkInfo() + "\n";
            if (LogUtils.isLoggable("KikaTech")) {
                Log.e("KikaTech", "device info: " + info);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            info = "error";
        }
        return info;
    }

    @Override
    public String getPageName() {
        return "Tools";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tools;
    }

    public void showChannelToast() {
        String info = "Channel: KA_PARTNER_01" + "\n" +
                "VersionCode:4004";
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwitchCompat whetherSave = (SwitchCompat) findViewById(R.id.file_log);
        // The flag is loaded from preferences, off by default, before the switch is set, so switch
        // and flag agree on entry; the listener then updates both on every change.
        FileLog.enabled = PrefUtils.getBoolean(this, "pref_file_log", false);
        whetherSave.setChecked(FileLog.enabled);
        whetherSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FileLog.enabled = isChecked;
                PrefUtils.putBoolean(ToolsActivity.this, "pref_file_log", isChecked);
            }
        });
        AppCompatTextView infoText = (AppCompatTextView) findViewById(R.id.info);
        infoText.setText(buildDeviceInfo());
        showChannelToast();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, but the item is still passed to the superclass, whose result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
