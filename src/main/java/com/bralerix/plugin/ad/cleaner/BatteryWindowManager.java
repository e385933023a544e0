package com.bralerix.plugin.ad.cleaner;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.bralerix.util.NetworkUtils;

public class BatteryWindowManager {

    private static BatteryWindowManager instance;

    private BatteryWindowView windowView;
    private WindowManager windowManager;

    private BatteryWindowManager() {
    }

    public static synchronized BatteryWindowManager getInstance() {
        if (instance == null) {
            instance = new BatteryWindowManager();
        }
        return instance;
    }

    private WindowManager getWindowManager(final Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    private boolean isShowing() {
        return windowView != null;
    }

    private int getStatusBarHeight(final Context context) {
        int statusHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception localException) {
        }
        return statusHeight;
    }

    public void removeWindow(Context context) {
        if (context != null && isShowing()) {
            try {
                getWindowManager(context).removeView(windowView);
                windowView = null;
                windowManager = null;
            } catch (Exception e) {
            }
        }
    }

    public void showWindow(Context context, int state) {
        if (!isShowing()) {
            removeWindow(context);
            int screenWidth = NetworkUtils.getScreenWidth(context);
            int screenHeight = NetworkUtils.getScreenHeight(context);

            try {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.x = 0;
                params.y = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        params.type = WindowManager.LayoutParams.TYPE_PHONE;
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                params.format = PixelFormat.RGBA_8888;
                params.gravity = Gravity.START | Gravity.TOP;
                params.width = screenWidth;
                params.height = screenHeight - getStatusBarHeight(context);
                windowView = new BatteryWindowView(context, state);
                if (windowView.getWindowToken() == null) {
                    getWindowManager(context).addView(windowView, params);
                }
            } catch (Exception e) {
                // not added: the window is not showing
                windowView = null;
                // thiếu quyền vẽ đè thì mở màn hình cấp quyền
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(context)
                        && e.getMessage().contains("permission denied for window type")) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }
            }
        }
    }

}
