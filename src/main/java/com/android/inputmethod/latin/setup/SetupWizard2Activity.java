/*
 * Runs a three-step keyboard setup wizard: step 1 sends the user to the system input method
 * settings, step 2 opens a keyboard chooser, and step 3 offers language selection and a done
 * button that opens the navigation screen. The step is derived from InputMethodUtils queries in
 * computeStep, in onCreate and again on each resume through updateStep, and trackStepShown then
 * repaints the page through showStep and logs analytics. While step 1 is pending, WizardHandler
 * polls every 200 ms and brings the wizard back to the front once the IME counts as active. The
 * notifyOnPause flag decides whether leaving the screen posts a reminder notification with id
 * 1101, which resume and some pauses cancel. The preference counters "times1" and "times2" track
 * how often each step was shown and are reset when the wizard finishes.
 */
package com.android.inputmethod.latin.setup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.WeakActivityHandler;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.disclaimer.DisclaimerDialog;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.ChooseKeyboardActivity;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.util.AdUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class SetupWizard2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Current wizard page, 1 to 3; saved under STEP_STATE_KEY across recreation and otherwise
     * derived by computeStep.
     */
    private int step;

    private static String STEP_STATE_KEY = "step_state";
    private WizardHandler wizardHandler;

    private NotificationManagerCompat notificationManager;

    /**
     * When true, onPause posts the setup reminder if setup is unfinished; it is cleared just
     * before the wizard itself opens settings, the chooser or the terms page, and set again by
     * updateStep.
     */
    private boolean notifyOnPause;
    private InputMethodManager inputMethodManager;

    private AppCompatTextView stepTitle;
    private AppCompatTextView stepDescription;
    private AppCompatButton actionButton;
    private AppCompatTextView privacyText;
    private AppCompatButton languageButton;

    /**
     * Set on return from the settings request 1001 and cleared again by the next updateStep.
     */
    private boolean switchedFromSettings = false;

    private String pushCount;
    private String pushText;

    /**
     * Read from the launching intent; forwarded to the navigation screen and added to analytics
     * params.
     */
    private boolean fromSilentPush = false;  //是否是静默从服务器popup
    private boolean fromGcmPush = false;

    private View popupView;

    private Handler handler2 = new Handler();
    private RemoveViewRunnable removeViewTask = new RemoveViewRunnable();
    /**
     * Set just before step 1 opens settings; while set, updateStep leaves notifyOnPause untouched
     * for that one pass and then resets this flag.
     */
    private boolean awaitingImeEnable = false;

    /**
     * Captured at the end of onCreate and reported as "ime" in keyboard_change_in, with an empty
     * string when null.
     */
    private String imeName;

    /**
     * Wraps removePopup as a Runnable.
     */
    private final class RemoveViewRunnable implements Runnable {
        @Override
        public void run() {
            removePopup();
        }
    }

    /**
     * Timer task that will be scheduled to periodically check the current
     * activity.
     */
    private static final class WizardHandler extends WeakActivityHandler<SetupWizard2Activity> {
        private static final int MSG_CHECK_IF_WIZARD_NEEDS_TO_REAPPEAR = 0;

        private final InputMethodManager imm;

        /**
         * handleMessage treats a null owner from getOwner as gone and stops polling.
         */
        public WizardHandler(SetupWizard2Activity ownerInstance, InputMethodManager imm) {
            super(ownerInstance);
            this.imm = imm;
        }

        /**
         * Each call queues one check 200 ms ahead; handleMessage re-queues it, so polling
         * continues until the IME is active, cancelStepCheck runs, or the owner is gone.
         */
        public void scheduleStepCheck() {
            sendMessageDelayed(obtainMessage(MSG_CHECK_IF_WIZARD_NEEDS_TO_REAPPEAR), 200);
        }

        public void cancelStepCheck() {
            removeMessages(MSG_CHECK_IF_WIZARD_NEEDS_TO_REAPPEAR);
        }

        @Override
        public void handleMessage(Message message) {
            final SetupWizard2Activity wizard = getOwner();
            if (wizard == null) {
                return;
            }
            switch (message.what) {
                case MSG_CHECK_IF_WIZARD_NEEDS_TO_REAPPEAR:
                    // Once the IME counts as active, nothing reschedules, so polling stops and the
                    // wizard is brought forward; its onResume then recomputes the step.
                    if (InputMethodUtils.isImeActive(wizard, imm)) {
                        wizard.restartActivity();
                        return;
                    }
                    // If the wizard does not need to re-appear, schedule the
                    // next check.
                    scheduleStepCheck();
                    break;
            }
        }
    }

    /**
     * Only rewrites texts and visibility for pages 1 to 3; any other value leaves the views
     * untouched. The page number is formatted into setup_step_page_title and the description is
     * parsed as HTML with the short IME name substituted.
     */
    private void showStep(int i) {
        if (i == 1) {
            stepTitle.setText(String.format(getString(R.string.setup_step_page_title), 1));
            stepDescription.setText(Html.fromHtml(getString(R.string.first_run_enable_description,
                    getString(R.string.english_ime_name_short))));
            actionButton.setText(getString(R.string.setup_wizard_enable_ime_new));
            stepDescription.setVisibility(View.VISIBLE);
            languageButton.setVisibility(View.GONE);
        } else if (i == 2) {
            stepTitle.setText(String.format(getString(R.string.setup_step_page_title), 2));
            stepDescription.setText(Html.fromHtml(getString(R.string.first_run_select_input_method_description,
                    getString(R.string.english_ime_name_short))));
            actionButton.setText(getString(R.string.setup_wizard_switch_to_new));
            stepDescription.setVisibility(View.VISIBLE);
            languageButton.setVisibility(View.GONE);
        } else if (i == 3) {
            stepTitle.setText(R.string.setup_done_page_title);
            languageButton.setVisibility(View.VISIBLE);
            languageButton.setText("+  " + getString(R.string.first_run_page_select_language));
            stepDescription.setVisibility(View.GONE);
            // setOnClickListener replaces the previous listener, so showing step 3 repeatedly does
            // not stack handlers.
            languageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = LanguageChooserActivity.createIntent(getApplicationContext());
                    startActivity(intent);
                }
            });
            actionButton.setText(getString(R.string.label_done_key));
        }
    }

    /**
     * 比较当前的设置step跟上一次step，看是否有变化，有就更新
     */
    private void updateStep(boolean force) {
        final int prevStep = step;

        if (!awaitingImeEnable) {
            // On pause is called also for example when the light turns off, so we need to figure out
            // what our state is already here in order to not miss steps being completed.
            notifyOnPause = true;
        }
        // awaitingImeEnable shields only one pass: the first resume after settings keeps
        // notifyOnPause false, later resumes set it again.
        awaitingImeEnable = false;

        int currentStep;
        // onResume passes step == 2 as force, so from step 2 the first check uses isImeEnabled
        // instead of isImeActive.
        currentStep = computeStep(force);

        // The flag records one return from settings and is consumed here without affecting the
        // computed step.
        if (switchedFromSettings) {
            switchedFromSettings = false;
        }


        // Repainting and logging happen only on a real change, so resuming on the same step
        // neither repaints nor advances times1/times2.
        if (prevStep != currentStep) {
            step = currentStep;
            trackStepShown();
        }
    }

    /**
     * Returns 1 unless the IME passes the first check (isImeEnabled when force, isImeActive
     * otherwise); then 2 if it is not the current IME, else 3. Example: passing the check while
     * another keyboard is current gives 2, and reaching 2 also cancels the step 1 polling so the
     * wizard stops jumping forward.
     */
    private int computeStep(boolean force) {
        int currentStep = 1;
        if (force ?
                InputMethodUtils.isImeEnabled(this, inputMethodManager) : InputMethodUtils.isImeActive(this, inputMethodManager)) {
            // First step has been completed
            if (!InputMethodUtils.isImeCurrent(this, inputMethodManager)) {
                if (wizardHandler != null) {
                    wizardHandler.cancelStepCheck();
                }
                currentStep = 2;
            } else {
                // Second step has been completed
                currentStep = 3;
            }
        }
        return currentStep;
    }

    /**
     * Must run after setContentView and before trackStepShown, since showStep writes into these
     * views; it always paints step 1 first, and onCreate then repaints the real step.
     */
    private void initViews() {
        stepTitle = (AppCompatTextView) findViewById(R.id.text_step);
        stepDescription = (AppCompatTextView) findViewById(R.id.text_step_desc);
        actionButton = (AppCompatButton) findViewById(R.id.setup_step1);
        languageButton = (AppCompatButton) findViewById(R.id.select_language);
        showStep(1);
        actionButton.setOnClickListener(this);

        privacyText = (AppCompatTextView) findViewById(R.id.user_privacy);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.setup_privacy_pre));
        builder.append(" ");
        // start marks where the terms text begins, after the prefix and one space; e.g. a
        // 10-character prefix gives start 11, and both spans run from there to the end, covering
        // the terms text and the period.
        int start = builder.length();
        builder.append(getString(R.string.setup_terms_of_use));
        builder.append(".");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.setup_wizard_text_color));

        // Clears notifyOnPause before leaving for the browser so the terms page does not trigger a
        // reminder, then logs the step the user was on; step 3 logs nothing.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                notifyOnPause = false;
                openTermsPage();

                if (step == 1) {
                    TraceLogger.logTraceSimple(widget.getContext(), "setup_step1", "step1_policy", "item");
                    EventLogger.getInstance().logEvent("setup_step1_step1_policy", (Bundle) null, 2);
                } else if (step == 2) {
                    TraceLogger.logTraceSimple(widget.getContext(), "setup_step2", "step2_policy", "item");
                    EventLogger.getInstance().logEvent("setup_step2_step2_policy", (Bundle) null, 2);
                }
            }
        }, start, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(foregroundColorSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        privacyText.setText(builder);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 调用输入法设置界面，
     */
    private void enableIme() {
        // Leaving for system settings is not treated as abandoning setup, and the polling started
        // below restarts the wizard once the IME becomes active.
        notifyOnPause = false;
        openInputMethodSettings();
        //同时判断设置的结果
        wizardHandler.scheduleStepCheck();
    }

    private void openTermsPage() {
        // A failure to start a viewer for the VIEW intent is caught and only printed.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://www.company.example/conditions.html");
            intent.setData(content_url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openInputMethodSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Request code 1001 lets onActivityResult recognize the return from settings.
        startActivityForResult(intent, 1001);
    }

    /**
     * 调用输入法选择界面
     */
    void openKeyboardChooser() {
        Intent intent = ChooseKeyboardActivity.createIntent(this);
        // Request code 1002 makes onActivityResult repaint the step 2 texts on return.
        startActivityForResult(intent, 1002);
    }

    @Override
    public String getPageName() {
        return "SetupWizard";
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 重新打开设置向导，把它带回前台
     */
    void restartActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SetupWizard2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP // 如果实例已经在栈顶，系统将会调用其onNewIntent()方法，否则创建新实例
                | Intent.FLAG_ACTIVITY_CLEAR_TOP // 摧毁它之上的所有activity
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );
        // Called only by WizardHandler once the IME counts as active.
        startActivity(intent);
    }

    /**
     * Creates the compat manager when the field is null and returns the cached one otherwise.
     */
    protected NotificationManagerCompat getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    NotificationManagerCompat.from( getApplicationContext() );
        }
        return notificationManager;
    }

    @Override
    public boolean canRedirect() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; onResume recomputes the real step, and the chooser branch
        // only repaints texts without changing step.
        if (requestCode == 1001) {
            //从线上的虚拟键盘开通界面返回，可能开通了，也可能没开通
            switchedFromSettings = true;
        } else if (requestCode == 1002) {
            //从键盘选择界面返回，选中的IME不见得是自己的ime
            showStep(2);
        }
    }

    @Override
    public void onClick(View v) {

        // Mirrors the ClickableSpan handler: clears notifyOnPause, opens the terms and logs the
        // step.
        if (v == privacyText) {
            notifyOnPause = false;
            openTermsPage();

            //事件log
            if (step == 1) {
                TraceLogger.logTraceSimple(v.getContext(), "setup_step1", "step1_policy", "item");
                EventLogger.getInstance().logEvent("setup_step1_step1_policy", (Bundle) null, 2);
            } else if (step == 2) {
                TraceLogger.logTraceSimple(v.getContext(), "setup_step2", "step2_policy", "item");
                EventLogger.getInstance().logEvent("setup_step2_step2_policy", (Bundle) null, 2);
            }
        } else if (v == actionButton) {
            // Counters are stored one ahead by trackStepShown, so subtracting 1 reports the
            // showings; e.g. after the first showing times1 is 2 and the click logs 1.
            if (step == 1) {
                int args1 = PrefUtils.getInt(getApplicationContext(), "times1", 1);
                Analytics.Params params1 = Analytics.newParams();
                params1.putParam("times1", String.valueOf(args1 - 1));
                TraceLogger.logTraceWithParams(v.getContext(), "setup_step1", "step1_click", "item", params1);

                EventLogger.getInstance().logEvent("setup_step1_step1_click", params1.getBundle(), 2);
                // Set before enableIme so the resume after settings keeps notifyOnPause false.
                awaitingImeEnable = true;
                enableIme();
            } else if (step == 2) {
                // Cleared so the chooser covering the wizard does not produce a reminder on pause.
                notifyOnPause = false;
                openKeyboardChooser();

                int args2 = PrefUtils.getInt(getApplicationContext(), "times2", 1);
                Analytics.Params params2 = Analytics.newParams();
                params2.putParam("times2", String.valueOf(args2 - 1));
                TraceLogger.logTraceWithParams(v.getContext(), "setup_step2", "step2_click", "item", params2);
                EventLogger.getInstance().logEvent("setup_step2_step2_click", params2.getBundle(), 2);

                //Toast提示
                Toast.makeText(v.getContext(), getString(R.string.setup_wizard_switch_to, getString(R.string.english_ime_name_short)), Toast.LENGTH_LONG).show();

            } else if (step == 3) {
                // Done: forwards silent-push extras, logs a finish event with both counters and
                // push details, logs the keyboard change with screen "push" or "setup_wizard",
                // resets both counters and closes the wizard.
                final Intent moveToNavigation = NavigationActivity.createIntentWithSource(this, "setup");
                if (fromSilentPush) {
                    moveToNavigation.putExtra("from_silent_push", true);
                    moveToNavigation.putExtra("from_silent_push_count", pushCount);
                    moveToNavigation.putExtra("from_silent_push_text", pushText);
                }

                EventLogger.getInstance().logEvent("fb_mobile_level_achieved", 2);
                startActivity(moveToNavigation);

                int args3 = PrefUtils.getInt(getApplicationContext(), "times1", 1);
                int args4 = PrefUtils.getInt(getApplicationContext(), "times2", 1);
                Analytics.Params p3 = Analytics.newParams();
                p3.putParam("times1", String.valueOf(args3 - 1));
                p3.putParam("times2", String.valueOf(args4 - 1));

                if (fromSilentPush) {
                    p3.putParam("push", "1");
                    p3.putParam("count", pushCount);
                    p3.putParam("text", pushText);
                }
                TraceLogger.logTraceWithParams(getApplication(), "setup_step", "finish", "item", p3);

                EventLogger.getInstance().logEvent("setup_step_finish", p3.getBundle(), 2);

                String screen = fromGcmPush ? "push" : "setup_wizard";
                Analytics.Params p2 = new Analytics.Params();
                p2.putParam("ime", imeName != null ? imeName : "").putParam("screen", screen);
                TraceLogger.logTraceWithTechParams(this, "keyboard", "change_in", "tech", p2);
                EventLogger.getInstance().logEvent("keyboard_change_in", p2.getBundle(), 2);


                // With 0 stored, the next run's first step 1 showing logs times1 as 0 and then
                // stores 1.
                PrefUtils.putInt(getApplicationContext(), "times1", 0);
                PrefUtils.putInt(getApplicationContext(), "times2", 0);

                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push extras are read first because trackStepShown, called later in onCreate, adds them
        // to its params.
        fromSilentPush = getIntent().getBooleanExtra("from_silent_push", false);
        pushCount = getIntent().getStringExtra("from_silent_push_count");
        pushText = getIntent().getStringExtra("from_silent_push_text");
        fromGcmPush = getIntent().getBooleanExtra("from_gcm_push", false);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        notificationManager =
                NotificationManagerCompat.from(getApplicationContext());
        // The handler needs inputMethodManager, so it is created after the service lookup.
        wizardHandler = new WizardHandler(this, inputMethodManager);

        setContentView(R.layout.activity_setup_wizard);

        // A fresh start derives the step from the IME state using the active check; a recreated
        // activity reuses the saved step.
        if (savedInstanceState == null) {
            step = computeStep(false);
        } else {
            step = savedInstanceState.getInt(STEP_STATE_KEY);
        }

        initViews();

        // Needed because updateStep in onResume only calls trackStepShown on a change, and step is
        // already set; without this the page would keep initViews' step 1 texts and go unlogged.
        trackStepShown();

        // Shown only in the disclaimer flavor, when enabled, and while "can_show_disclaimer" is
        // true, which is the default.
        if (AppConfig2.DISCLAIMER_FLAVOR && AppConfig2.DISCLAIMER_ENABLED
                && PrefUtils.getBoolean(this, "can_show_disclaimer", true)) {
            DisclaimerDialog.show(this);
        }
        imeName = InputMethodUtils.getImeName(this, inputMethodManager);
    }

    @Override
    protected void onDestroy() {
        // Drops pending polling messages; nulling the field makes computeStep skip its cancel
        // afterwards.
        if (wizardHandler != null) {
            wizardHandler.cancelStepCheck();
            wizardHandler = null;
        }
        AdUtils.release(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Recomputed with the active check instead of read from step, so a step completed in
        // another screen is reflected in the pause log.
        final int pauseStep = computeStep(false);

        /**
         * 暂停事件log
         */
        Analytics.Params p3 = Analytics.newParams();
        // The counter was already advanced on show, so value - 1 is the number of showings.
        if (pauseStep == 1) {
            int args3 = PrefUtils.getInt(getApplicationContext(), "times1", 1);
            p3.putParam("times1", String.valueOf(args3 - 1));
            TraceLogger.logTraceWithParams(this, "setup_step1", "pause", "item", p3);
            EventLogger.getInstance().logEvent("setup_step1_pause", p3.getBundle(), 2);
        } else if (pauseStep == 2) {
            int args3 = PrefUtils.getInt(getApplicationContext(), "times2", 1);
            p3.putParam("times2", String.valueOf(args3 - 1));
            TraceLogger.logTraceWithParams(this, "setup_step2", "pause", "item", p3);
            EventLogger.getInstance().logEvent("setup_step2_pause", p3.getBundle(), 2);
        }

        // Example: pausing on step 2 with notifyOnPause true posts the reminder and logs step 2;
        // on step 3, or after the wizard itself opened settings, chooser or terms, any earlier
        // reminder is cancelled instead.
        if (pauseStep < 3 && notifyOnPause) {
            showNotification();

            p3.clear();
            p3.putParam("step", String.valueOf(pauseStep));
            TraceLogger.logTraceWithParams(this, "notification", "active", "item", p3);

            EventLogger.getInstance().logEvent("notification_active", p3.getBundle(), 2);
        } else {
            try {
                //点击了叉关闭setup窗口的时候，pause，取消通知
                getNotificationManager().cancel(1101);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showNotification() {
        String title = getString(R.string.need_set_notify_tip, getString(R.string.english_ime_name));

        long when = System.currentTimeMillis();
        PendingIntent contentIntent;
        // The tap reopens this activity; CLEAR_TOP removes screens above an existing wizard
        // instance.
        Intent it = new Intent(this, SetupWizard2Activity.class);
        it.putExtra("formNotification", "formNotification");

        int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        it.setFlags(flag);

        int requestCode = 0;
        // FLAG_UPDATE_CURRENT with the fixed request code 0 keeps a single PendingIntent whose
        // extras are replaced on each post.
        contentIntent = PendingIntent.getActivity(this, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(getString(R.string.to_set_up))
                .setWhen(when)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_keyboard))
                .setContentIntent(contentIntent)
                .build();
        // Assigning replaces any flags set by the builder with auto-cancel only, so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1101 makes a repeated post replace the earlier reminder and lets
        // cancel(1101) in onPause and onResume remove it; this uses the field set in onCreate, not
        // getNotificationManager.
        notificationManager.notify(1101, notification);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved step after onCreate; updateStep in onResume then repaints only if the
        // live IME state differs.
        step = savedInstanceState.getInt(STEP_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        removePopup();
        updateStep(step == 2);
        // Pending dialogs are shown only once setup is complete.
        if (step > 2) {
            DialogManager.showPendingDialog(this);
        }

        //返回了setup窗口，取消通知
        try {
            // Returning to the wizard removes any posted reminder.
            getNotificationManager().cancel(1101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the page for step and logs its show event; for steps 1 and 2 it then increments that
     * step's counter, so the stored value runs one ahead of the value just logged. Step 3 only
     * repaints.
     */
    private void trackStepShown() {
        if (step == 1) {  //显示了第一步
            showStep(1);
            int times1 = PrefUtils.getInt(AppHelper.getContext(), "times1", 1);

            Analytics.Params params = Analytics.newParams().putParam("times1", String.valueOf(times1));

            if (fromSilentPush) {
                params.putParam("push", "1");
                params.putParam("count", pushCount);
                params.putParam("text", pushText);
            }
            // In the disclaimer flavor the step 1 trace is skipped while the disclaimer can still
            // be shown; the EventLogger event is sent in every case.
            if (AppConfig2.DISCLAIMER_FLAVOR) {
                if (!AppConfig2.DISCLAIMER_ENABLED || !PrefUtils.getBoolean(AppHelper.getContext(), "can_show_disclaimer", true)) {
                    TraceLogger.logTraceWithParams(this.getApplication(), "setup_step1", "show", "page", params);
                }
            } else {
                TraceLogger.logTraceWithParams(this.getApplication(), "setup_step1", "show", "page", params);
            }

            EventLogger.getInstance().logEvent("setup_step1_show", params.getBundle(), 2);
            PrefUtils.putInt(AppHelper.getContext(), "times1", ++times1);
        } else if (step == 2) {  //显示了第二步
            showStep(2);
            Analytics.Params params = Analytics.newParams();
            int times1 = PrefUtils.getInt(AppHelper.getContext(), "times1", 1);
            int times2 = PrefUtils.getInt(AppHelper.getContext(), "times2", 1);

            // times1 is reduced by 1 because it was already advanced when step 1 was shown; times2
            // is logged before its own increment.
            params.putParam("times1", String.valueOf(times1 - 1));
            params.putParam("times2", String.valueOf(times2));
            if (fromSilentPush) {
                params.putParam("push", "1");
                params.putParam("count", pushCount);
                params.putParam("text", pushText);
            }

            TraceLogger.logTraceWithParams(this.getApplication(), "setup_step2", "show", "page", params);

            EventLogger.getInstance().logEvent("setup_step2_show", params.getBundle(), 2);
            PrefUtils.putInt(AppHelper.getContext(), "times2", ++times2);
        } else if (step == 3) {  //显示了第三步
            showStep(3);
        }
    }

    /**
     * Removes the popup only if one is attached, logs but ignores a window manager failure, and
     * nulls the field so later calls do nothing.
     */
    private void removePopup() {
        if (popupView != null) {
            try {
                getWindowManager().removeView(popupView);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            popupView = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STEP_STATE_KEY, step);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        // The popup is removed before the window stops, as onResume also does.
        removePopup();
        super.onStop();
    }
}
