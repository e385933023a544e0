package com.bralerix.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.bralerix.application.AppHelper;

import java.util.List;

public class ProcessUtils {

    /**
     * The name of the process this code runs in, or null when the system does not say.
     */
    public static String getProcessName(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The main process carries the bare package name.
     */
    public static boolean isMainProcess(String processName) {
        return processName != null && processName.equals(AppHelper.getContext().getPackageName());
    }

    /**
     * A secondary process of the app is named "package:suffix".
     */
    public static boolean isSubProcess(String processName) {
        return processName != null && processName.startsWith(AppHelper.getContext().getPackageName() + ":");
    }
}
