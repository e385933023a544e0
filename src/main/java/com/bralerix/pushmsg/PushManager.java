/*
 * Turns input-start, app-launch, app-switch and unlock events into trigger checks, and hands
 * incoming messages to PushMsgHelper. The singleton's constructor prepares PushMsgStore and
 * registers an unlock receiver. Both use the context from AppHelper, so the first getInstance call
 * needs that context to be available already. Each check method builds a PushPayload whose taskId
 * carries a numeric trigger code and whose extra carries a package name, then enqueues it.
 * registerPushMsg fills the publisher, id and body fields instead and registers the message.
 */
package com.bralerix.pushmsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.AppHelper;
import com.bralerix.download.util.DebugLog;
import com.bralerix.util.LogUtils;

/**
 * 推送消息管家
 */
public class PushManager {
    private static PushManager instance = null;
    private Context context = null;
    private static final String logTag = LogUtils.createTag("PushManager");

    /**
     * The first getInstance call opens the message store and registers the unlock receiver on the
     * application context.
     */
    private PushManager() {
        context = AppHelper.getContext();
        PushMsgStore.getInstance().init(context);
        registerUserPresentReceiver(context);
    }

    /**
     * Double-checked lazy creation: the constructor runs only inside the lock after a second null
     * check, so store setup and receiver registration happen at most once per process.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }

        return instance;
    }

    public void release() {
    }

    /**
     * 应用启动
     */
    public void checkOnAppLaunch(String packageName) {
        // Trigger code 3 with the launched app's package; checkOnAppSwitch differs only in using
        // code 4.
        checkMsgsByTrigger(3, packageName);
    }

    /**
     * 应用切换
     */
    public void checkOnAppSwitch(String packageName) {
        checkMsgsByTrigger(4, packageName);
    }

    /**
     * 键盘输入启动
     */
    public void checkOnInputStart() {
        // The pull attempt runs first and does not depend on an editor being bound. When
        // getCurrentInputEditorInfo returns null, no trigger-1 check is queued.
        PushMsgPuller.tryPull();
        LatinIME ime = LatinIME.getInstance();
        EditorInfo editor = ime.getCurrentInputEditorInfo();
        if (editor != null) {
            checkMsgsByTrigger(1, editor.packageName);
        }
    }

    /**
     * The trigger code travels in taskId rather than a field of its own. packageName may be null,
     * as on the unlock path.
     */
    private void checkMsgsByTrigger(int trigCon, String packageName) {
        if (LogUtils.isLoggable(logTag)) {
            Log.v(logTag, "checkSavedMsgByTrigCon() trigCon: " + trigCon + ", packageName: " + packageName);
        }
        PushMsgHelper.PushPayload payload = new PushMsgHelper.PushPayload();
        payload.taskId = trigCon;
        payload.extra = packageName;
        PushMsgHelper.getInstance().enqueueCheck(payload);
    }

    /**
     * Argument order is from, messageBody, messageId. PushMsgPuller passes its JSON as messageBody.
     */
    public void registerPushMsg(String from, String messageBody, String messageId) {
        if (LogUtils.isLoggable(logTag)) {
            Log.v(logTag, "regPushMsg():\n\t" + messageId);
        }
        PushMsgHelper.PushPayload payload = new PushMsgHelper.PushPayload();
        payload.pubId = from;
        payload.messageId = messageId;
        payload.messageBody = messageBody;
        PushMsgHelper.getInstance().registerMessage(payload);
    }

    /**
     * 注册屏幕解锁监听器
     */
    private void registerUserPresentReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        UserPresentReceiver receiver = new UserPresentReceiver();
        // The filter holds ACTION_USER_PRESENT, which the system broadcasts after the user unlocks
        // the device.
        context.registerReceiver(receiver, intentFilter);
    }

    private class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                DebugLog.logDebug("PushMsgManager::onReceive() ACTION_SCREEN_ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                DebugLog.logDebug("PushMsgManager::onReceive() ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (LogUtils.isLoggable(logTag)) {
                    Log.v(logTag, "onReceive() ACTION_USER_PRESENT");
                }
                onUserPresent();
            }
        }
    }

    /**
     * An unlock has no foreground package, so the payload's extra is null.
     */
    private void onUserPresent() {
        checkMsgsByTrigger(7, null);
    }
}
