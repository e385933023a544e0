/*
 * Shows a developer-options screen as a RecyclerView list built once in onPostCreate, holding
 * switch rows and action rows. Each switch reads its boolean from ExperimentUtils under its key,
 * writes the new value back when toggled, and may run a toggle callback; two of them re-run
 * RequestManager.init so the API choice takes effect. Action rows copy device identifiers to the
 * clipboard, open ToolsActivity, clear caches on a background task, or start a data backup after
 * ten quick taps on the version row. Both background tasks keep only weak references to the
 * activity, and onDestroy cancels them and removes the pending click-count reset.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;
import com.bralerix.request.RequestManager;
import com.qisiemoji.inputmethod.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DeveloperOptionsActivity extends ToolBarActivity {

    private static final String TAG = LogUtils.makeTag("DP");

    private RecyclerView recyclerView;

    /**
     * Number of quick taps on the version row; each tap reposts resetClickCount for 500 ms, so any
     * gap longer than that sets it back to zero.
     */
    private int clickCount = 0;

    /**
     * The running backup, if any; a tenth tap replaces it, and onDestroy cancels it and closes its
     * progress dialog.
     */
    private BackupTask backupTask;

    /**
     * The running cache-clear task; a new clear request cancels the previous one first, so at most
     * one is referenced here.
     */
    private ClearCacheTask cacheTask;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes a repeat launch reuse this activity when it is already on top
     * of the task instead of stacking a second copy.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DeveloperOptionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public String getPageName() {
        return "Developer Options";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_developer_options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Developer Options");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker thread, and a cancelled AsyncTask never runs
        // onPostExecute, so neither task shows a toast against a destroyed activity.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (backupTask != null) {
            backupTask.cancel(true);
            // Called directly because onPostExecute, which normally dismisses the dialog, is
            // skipped after cancel; without it the progress dialog would stay attached to a
            // destroyed window.
            backupTask.dismissDialog();
            backupTask = null;
        }
        // Drops any pending reset so the Runnable does not run after the activity is gone.
        removeCallbacks(resetClickCount);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Finishes with the return transition, then still hands the item to the superclass.
        if (itemId == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Rows appear in the order they are added; addItem does not notify the adapter, so the
        // single notifyDataSetChanged at the end of this method is what displays them.
        OptionsAdapter adapter = new OptionsAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The toggle value is already saved by SwitchViewHolder before this callback runs, so init
        // reads the new setting.
        adapter.addItem(OptionItem.createSwitch(this, "Debug API", "dp_debug_api", false,
                new OnItemToggleListener() {
                    @Override
                    public void onToggle(OptionItem item, boolean newValue) {
                        RequestManager.getInstance().init(getApplicationContext());
                    }
                }));
        adapter.addItem(OptionItem.createSwitch(this, "Pre Release API", "dp_pre_api", false,
                new OnItemToggleListener() {
                    @Override
                    public void onToggle(OptionItem item, boolean newValue) {
                        RequestManager.getInstance().init(getApplicationContext());
                    }
                }));
        adapter.addItem(OptionItem.createSwitch(this, "Dango Feature", "dp_dango", false));
        adapter.addItem(OptionItem.createSwitch(this, "Navigation Browser", "navigation_browser", false));
        adapter.addItem(OptionItem.createSwitch(this, "Search Browser", "search_browser", false));
        adapter.addItem(OptionItem.createSwitch(this, "Web Search Browser", "web_search_browser", false));
        adapter.addItem(OptionItem.createSwitch(this, "Hot Word", "hot_word", false));
        adapter.addItem(OptionItem.createSwitch(this, "Add sticker in emoji recent", "emoji_recent_sticker", false));
        adapter.addItem(OptionItem.createSwitch(this, "Send without dango pop dismiss", "send_without_dango_pop_dismiss", false));
        adapter.addItem(OptionItem.createSwitch(this, "Copy Paste Tip", "dp_copy_paste_tip", false));
        adapter.addItem(OptionItem.createSwitch(this, "Engine ABTest", "dp_engine_abtest", false));
        adapter.addItem(OptionItem.createSwitch(this, "Show Engine Log", "dp_show_engine_log", false));
        // The default passed here is the stored dp_ad_block value, itself falling back to
        // AdManager's current state, and createSwitch reads the same key again with that as its
        // default.
        adapter.addItem(OptionItem.createSwitch(this, "Block ads", "dp_ad_block", com.bralerix.util.ExperimentUtils.getBoolean(getApplicationContext(), "dp_ad_block", com.bralerix.manager.AdManager.getInstance(getApplicationContext()).isAdBlocked(getApplicationContext()))));
        adapter.addItem(OptionItem.createSwitch(this, "Enable Sticker2", "dp_sticker2", com.bralerix.util.ExperimentUtils.getBoolean(this, "dp_sticker2", com.qisiemoji.inputmethod.AppConfig2.sticker2Enabled)));
        adapter.addItem(OptionItem.createSwitch(this, "Enable Magic Text", "dp_magic_text", com.bralerix.util.ExperimentUtils.getBoolean(this, "dp_magic_text", false)));
        adapter.addItem(OptionItem.createSwitch(this, "Enable Open Platform", "open_platform", false));
        adapter.addItem(OptionItem.createSwitch(this, "Use Old App Layout", "old_app_layout", false));

        // The title shows only the DUID; the click handler gathers the full set of identifiers at
        // tap time rather than at build time.
        adapter.addItem(OptionItem.createAction("DUID:" + com.bralerix.util.NetworkUtils.getDuid(getApplicationContext()), "", new OnItemClickListener() {
            @SuppressLint("HardwareIds")
            @Override
            public void onItemClick(OptionItem item, int position) {
                StringBuilder builder = new StringBuilder();
                // Lines are joined with newlines so the copied text has one identifier per line; a
                // null token is appended as the text "null" by StringBuilder.
                builder.append("DUID:").append(com.bralerix.util.NetworkUtils.getDuid(getApplicationContext()))
                        .append("\nAID:").append(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        .append("\nINSTANCE#ID:").append(com.google.android.gms.iid.InstanceID.getInstance(getApplicationContext()).getId());
                builder.append("\nFCM_TOKEN: ").append(FirebaseInstanceId.getInstance().getToken());
                Log.i(TAG, builder.toString());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip has no label; the whole builder content becomes the primary clip,
                // replacing whatever was on the clipboard.
                ClipData clip = ClipData.newPlainText(null, builder);
                clipboard.setPrimaryClip(clip);
            }
        }));

        adapter.addItem(OptionItem.createAction("Tools", "dp_tools", new OnItemClickListener() {
            @Override
            public void onItemClick(OptionItem item, int position) {
                startActivity(new Intent(DeveloperOptionsActivity.this, ToolsActivity.class));
            }
        }));
        adapter.addItem(OptionItem.createAction("Clear cache", "dp_clear_cache", new OnItemClickListener() {
            @Override
            public void onItemClick(OptionItem item, int position) {
                // Cancelling before replacing means repeated taps never leave two clear tasks
                // referenced, though a cancelled task may still be finishing its own work.
                if (cacheTask != null) {
                    cacheTask.cancel(true);
                    cacheTask = null;
                }
                cacheTask = new ClearCacheTask(DeveloperOptionsActivity.this);
                // Run on the shared thread pool rather than the default serial executor, so it
                // does not wait behind the backup task.
                cacheTask.executeOnExecutor(ClearCacheTask.THREAD_POOL_EXECUTOR);
            }
        }));
        adapter.addItem(OptionItem.createAction("Create a crash", "dp_clear_cache", new OnItemClickListener() {
            @Override
            public void onItemClick(OptionItem item, int position) {
                // Thrown on the main thread from the click handler, so it is not caught here and
                // ends the process.
                throw new NullPointerException("Crash for test");
            }
        }));
        adapter.addItem(OptionItem.createAction(String.format("%1$s(%2$s)", 4004, "7f367a96a7"), "dp_version", new OnItemClickListener() {
            @Override
            public void onItemClick(OptionItem item, int position) {
                // Removing and then reposting the reset makes the 500 ms window restart on every
                // tap, for example taps 400 ms apart keep counting up to 10, while one 600 ms
                // pause lets the reset fire and the count starts again from zero.
                removeCallbacks(resetClickCount);
                clickCount++;
                Log.d(TAG, "click count " + clickCount);
                // After the tenth tap the count returns to zero, so a further ten quick taps start
                // another backup.
                if (clickCount == 10) {
                    clickCount = 0;
                    // Only a task that exists and has not been cancelled is cancelled here; the
                    // new task is created either way.
                    if (backupTask == null || backupTask.isCancelled()) {
                        // ignore
                    } else {
                        backupTask.cancel(true);
                    }
                    backupTask = new BackupTask(DeveloperOptionsActivity.this);
                    // Uses execute(), so on the default serial executor this backup waits for any
                    // earlier serial AsyncTask to finish.
                    backupTask.execute();
                    Toast.makeText(getBaseContext(), "Backup user data", Toast.LENGTH_LONG).show();
                }
                postDelayed(resetClickCount, 500);
            }
        }));
        adapter.addItem(OptionItem.createSwitch(this, "Enable Kika SDK", "kika_sdk", false));
        adapter.addItem(OptionItem.createSwitch(this, "OpenPlatform ViewPager", "open_platform_view_pager", false));
        adapter.addItem(OptionItem.createSwitch(this, "News Reddot", "op_icon_reddot", false));
        adapter.addItem(OptionItem.createSwitch(this, "Kika Voice", "kika_voice", false));
        adapter.addItem(OptionItem.createSwitch(this, "Voice Key", "is_support_voice_key", false));
        adapter.addItem(OptionItem.createSwitch(this, "New Voice UI", "is_support_new_voice_ui", false));
        adapter.addItem(OptionItem.createSwitch(this, "Adjust Key Pos", "adjust_key_pos", false));
        // One full refresh after all rows are added, because addItem only appends to the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Posted 500 ms after each version tap; firing means the taps were too slow.
     */
    private Runnable resetClickCount = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    /**
     * Picks the last external cache directory; with removable storage that is usually the
     * secondary volume, and with only one volume it is the primary one.
     */
    private static File getBackupDir(Context context) {
        File[] caches = ContextCompat.getExternalCacheDirs(context);
        File backupRoot = null;
        // Returns null when no external cache directories are reported, and both tasks skip their
        // backup-folder work in that case.
        if (caches != null && caches.length > 0) {
            File sdCardCache = caches[caches.length - 1];
            backupRoot = new File(sdCardCache, "backup");
        }
        return backupRoot;
    }

    /**
     * Holds the rows in insertion order; each row's type field doubles as the view type, 0 for a
     * switch and 1 for a text action.
     */
    static class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<OptionItem> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final RecyclerView.ViewHolder holder;
            // Only types 0 and 1 get a view; OptionItem's factories only ever set those two
            // values.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.view_item_developer_options_switch, parent, false);
                holder = new SwitchViewHolder(view);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.view_item_developer_options_text, parent, false);
                holder = new TextViewHolder(view);
            } else {
                holder = null;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionItem item = items.get(position);
            // Chooses the bind by the holder's class, which matches the item's type because both
            // come from getItemViewType for the same position.
            if (holder instanceof SwitchViewHolder) {
                SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
                viewHolder.bind(item);
            } else if (holder instanceof TextViewHolder) {
                TextViewHolder viewHolder = (TextViewHolder) holder;
                viewHolder.bind(item, position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            OptionItem item = items.get(position);
            return item.type;
        }

        public void addItem(OptionItem item) {
            items.add(item);
        }
    }

    static class OptionItem {
        String title, key;
        boolean value;
        /**
         * 0 marks a switch row built by createSwitch and 1 an action row built by createAction.
         */
        int type;
        private OnItemToggleListener toggleListener;
        private OnItemClickListener clickListener;

        /**
         * Same as the five-argument form with no toggle callback, so toggling only stores the
         * value.
         */
        static OptionItem createSwitch(Context context, String title, String key, boolean defValue) {
            return createSwitch(context, title, key, defValue, null);
        }

        static OptionItem createSwitch(Context context, String title, String key, boolean defValue, OnItemToggleListener toggleListener) {
            OptionItem item = new OptionItem();
            item.title = title;
            item.key = key;
            // The initial switch state comes from storage at build time, so a value saved earlier
            // survives reopening the screen; defValue applies only when nothing is stored.
            item.value = com.bralerix.util.ExperimentUtils.getBoolean(context, key, defValue);
            item.type = 0;
            item.toggleListener = toggleListener;
            return item;
        }

        /**
         * Action rows never read or write their key, and value stays false; the key is kept only
         * for the row's identity.
         */
        static OptionItem createAction(String title, String key, OnItemClickListener listener) {
            OptionItem item = new OptionItem();
            item.title = title;
            item.key = key;
            item.type = 1;
            item.clickListener = listener;
            return item;
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        OptionItem item;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        /**
         * The position is captured when the row is bound and handed to the listener unchanged on
         * every click.
         */
        void bind(OptionItem item, final int position) {
            this.item = item;
            textView.setText(item.title);
            // A listener is attached only when the item has one; a row built with a null listener
            // gets no click handler here.
            if (item.clickListener != null) {
                final OptionItem option = item;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        option.clickListener.onItemClick(option, position);
                    }
                });
            }
        }
    }

    /**
     * Serves as its own change listener, so toggling writes through the item it was last bound to.
     */
    static class SwitchViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        TextView titleView;
        SwitchCompat toggle;
        OptionItem item;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            toggle = (SwitchCompat) itemView.findViewById(R.id.switchWidget);
        }

        /**
         * The item is assigned before setChecked, so any change callback triggered while rebinding
         * a recycled holder acts on the item now being bound, not the previous one.
         */
        public void bind(OptionItem item) {
            this.item = item;
            titleView.setText(item.title);
            toggle.setChecked(item.value);
            toggle.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Updating the item keeps the row correct when it scrolls away and is bound again from
            // the same OptionItem.
            item.value = isChecked;
            // Saved through the application context so the stored value does not depend on this
            // activity's lifetime.
            com.bralerix.util.ExperimentUtils.putBoolean(buttonView.getContext().getApplicationContext(), item.key, isChecked);
            if (item.toggleListener != null) {
                item.toggleListener.onToggle(item, isChecked);
            }
        }
    }

    /**
     * Clears caches off the main thread and then reports completion with a toast; the result is
     * always true.
     */
    static class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Context> contextRef;
        private File backupDir;

        ClearCacheTask(Context context) {
            contextRef = new WeakReference<>(context);
            // The backup folder is resolved on the calling thread at construction, before the
            // background work begins.
            backupDir = getBackupDir(context);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            long startTime = SystemClock.elapsedRealtime();
            try {
                // Each step has its own try/catch so a failure in one, such as cancelling
                // requests, still lets the backup folder and disk cache be cleared.
                RequestManager.getInstance().cancelAll();
            } catch (Exception e) {
                Log.e(TAG, "clear request cache failed", e);
            }
            if (backupDir != null) {
                try {
                    FileUtils2.deleteFile(backupDir);
                } catch (Exception e) {
                    Log.e(TAG, "clear backup failed", e);
                }
            }
            final Context context = com.bralerix.application.AppHelper.getContext();
            // Glide requires clearDiskCache to run on a background thread, which is why it is done
            // here and clearMemory is left to onPostExecute.
            Glide.get(context).clearDiskCache();
            long duration = SystemClock.elapsedRealtime() - startTime;
            // Pads the run to at least three seconds; for example, work that took 1200 ms is
            // followed by an 1800 ms sleep, and work over 3000 ms is not padded.
            if (3000 > duration) {
                try {
                    // When cancel(true) interrupts this sleep the exception is only printed and
                    // true is still returned, but onPostExecute does not run for a cancelled task.
                    Thread.sleep(3000 - duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            final Context context = com.bralerix.application.AppHelper.getContext();
            // Runs on the main thread, where Glide requires clearMemory to be called.
            Glide.get(context).clearMemory();
            // The toast appears only if the activity has not been collected; the weak reference
            // keeps this task from holding it alive.
            if (contextRef != null && contextRef.get() != null) {
                Toast.makeText(contextRef.get(), "Clear cache succeed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies four folders of the app's private data into a timestamped folder under the external
     * backup directory, showing a non-cancelable progress dialog meanwhile; the result is the
     * backup path, or null on failure.
     */
    static class BackupTask extends AsyncTask<Void, Void, String> {

        private WeakReference<Context> contextRef;
        private Dialog dialog;
        private File dataDir;
        private File backupDir;

        BackupTask(Context context) {
            contextRef = new WeakReference<>(context);
            // Data and backup paths are resolved here, on the thread that creates the task, so
            // doInBackground does not need the context.
            dataDir = ContextCompat.getDataDir(context);
            backupDir = getBackupDir(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG, "backup user data!");
            long startTime = SystemClock.elapsedRealtime();
            try {
                if (backupDir != null) {
                    final Calendar c = Calendar.getInstance();
                    SimpleDateFormat dateFormat = null;
                    String strDate = null;
                    try {
                        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                                Locale.getDefault());
                        strDate = dateFormat.format(c.getTime());
                    } catch (Exception e) {
                        // Falls back to epoch milliseconds as the folder name when formatting
                        // throws, so a target name always exists.
                        strDate = String.valueOf(c.getTimeInMillis());
                    }
                    final File targetDir = new File(backupDir, strDate);
                    File targetFilesDir = new File(targetDir, "files");
                    // Each of the four folders is ensured and copied under its own try/catch, so a
                    // failure in one is logged and the remaining folders are still copied.
                    if (FileUtils2.ensureDir(targetFilesDir)) {
                        final File filesDir = new File(dataDir, "files");
                        try {
                            copyDirectory(filesDir, targetFilesDir, new CopyFilter() {
                                @Override
                                public boolean accept(File file) {
                                    String name = file.getName();
                                    // Applied at every level of the recursion, so any file or
                                    // folder whose name ends in .dict or Cache is skipped together
                                    // with its contents.
                                    return !name.endsWith(".dict") && !name.endsWith("Cache");
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "backup files failed", e);
                        }
                    }

                    File targetPrefsDir = new File(targetDir, "shared_prefs");
                    if (FileUtils2.ensureDir(targetPrefsDir)) {
                        final File prefsDir = new File(dataDir, "shared_prefs");
                        try {
                            copyDirectory(prefsDir, targetPrefsDir, new CopyFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return true;
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "backup shared_prefs failed", e);
                        }
                    }
                    File targetObjDir = new File(targetDir, "app_saved_objects");
                    if (FileUtils2.ensureDir(targetObjDir)) {
                        final File savedObjsDir = new File(dataDir, "app_saved_objects");
                        try {
                            copyDirectory(savedObjsDir, targetObjDir, new CopyFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return true;
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "backup app_saved_objects failed", e);
                        }
                    }

                    File targetDbDir = new File(targetDir, "databases");
                    if (FileUtils2.ensureDir(targetDbDir)) {
                        final File dbDir = new File(dataDir, "databases");
                        try {
                            copyDirectory(dbDir, targetDbDir, new CopyFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return true;
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, "backup databases failed", e);
                        }
                    }
                    Log.d(TAG, "backup succeed");
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    // On success the run is padded to at least three seconds; an interrupt during
                    // this sleep jumps to the outer catch, so the result becomes null even though
                    // the files were copied.
                    if (3000 > duration) {
                        Thread.sleep(3000 - duration);
                    }
                    String msg = targetDir.getAbsolutePath();
                    return msg;
                }
            } catch (Exception e) {
                Log.e(TAG, "backup failed", e);
            }
            // Reached when backupDir is null or an exception escaped; pads to at least two
            // seconds, for example 500 ms of work sleeps 1500 ms, then reports failure with null.
            long duration = SystemClock.elapsedRealtime() - startTime;
            if (2000 > duration) {
                try {
                    Thread.sleep(2000 - duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the context check so it closes even if the toast is
            // skipped.
            dismissDialog();
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            // MainThread
            if (!TextUtils.isEmpty(s) && FileUtils2.exists(new File(s))) {
                Log.d(TAG, "backup data at " + s);
                Toast.makeText(contextRef.get(), "Backup successful! View it at " + s, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(contextRef.get(), "Backup failed!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears any dialog left on this instance before building a new one; runs on the main
            // thread before doInBackground starts.
            dismissDialog();
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            // An indeterminate progress dialog that cannot be cancelled, so it stays until
            // onPostExecute or the activity's onDestroy dismisses it.
            dialog = new MaterialDialog.Builder(contextRef.get()).progress(true, 0).cancelable(false).build();
            dialog.show();
        }

        /**
         * Always clears the field, so repeated calls are harmless and a later onPostExecute after
         * onDestroy finds nothing to dismiss.
         */
        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(OptionItem item, int position);
    }

    public interface OnItemToggleListener {
        void onToggle(OptionItem item, boolean newValue);
    }

    /**
     * Decides per entry, file or folder, whether it is copied; returning false skips the entry and
     * everything below it.
     */
    interface CopyFilter {
        boolean accept(File pathname);
    }

    /**
     * 复制目录。
     */
    public static void copyDirectory(File sourceDir, File targetDir, CopyFilter filter) throws IOException {
        // A source that does not exist is not a directory, so it falls to the file branch, where
        // opening it fails and the exception is only printed.
        if (sourceDir.isDirectory()) {
            // 如果目标目录不存在，则创建
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    throw new IOException(
                            "Cannot create dir " + targetDir.getAbsolutePath());
                }
            }
            // 获取源文件夹当前下的文件或目录
            File[] files = sourceDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // The filter sees each child before recursion, so rejecting a folder skips its
                    // whole subtree.
                    if (filter.accept(file)) {
                        // 准备复制的源文件夹
                        File sourceChildFile = new File(sourceDir, file.getName());
                        // 准备复制的目标文件夹
                        File targetChildFile = new File(targetDir, file.getName());
                        copyDirectory(sourceChildFile, targetChildFile, filter);
                    }
                }
            }
        } else {
            // Creates the destination's parent folders first, since FileOutputStream cannot create
            // missing folders.
            File parent = targetDir.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException("Cannot create dir " + parent.getAbsolutePath());
                }
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                input = new FileInputStream(sourceDir);
                output = new FileOutputStream(targetDir);
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, ending the loop; each pass writes only the len
                // bytes actually read, not the full 1024-byte buffer.
                while ((len = input.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
            } catch (Exception e) {
                // Read and write errors are printed and swallowed, so callers only get an
                // IOException when a folder cannot be created; a file may be left partly copied.
                e.printStackTrace();
            } finally {
                // 关闭输入、输出流
                FileUtils2.closeQuietly((Closeable) input);
                FileUtils2.closeQuietly(output);
            }
        }
    }
}
