/*
 * Draws and checks an unlock pattern for the event case given in its arguments. Cases 2 and 3
 * compare the drawn pattern with the stored password, which is reloaded from preferences on each
 * onStart. On a match, case 2 marks the target package unlocked and case 3 opens the manage
 * screen, and both then finish the host. Cases 1, 4 and 6 ask for a new pattern twice, keeping the
 * first entry in firstPattern until a matching second one arrives, then store it hashed. Step
 * changes go to the host when it implements StepListener, and onStop logs whether the case
 * succeeded.
 */
package com.bralerix.applock.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.bralerix.analytics2.Analytics;
import com.bralerix.applock.AppLockManager;
import com.bralerix.applock.StepListener;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.ui.BaseFragment;
import com.bralerix.util.HashUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import java.util.List;

public class PatternLockFragment extends BaseFragment {

    private PatternLockView patternLockView;
    private AppCompatTextView resetView;
    private StepListener callback;
    private int mode;
    /**
     * First entry during setup; while null or empty, the next accepted pattern counts as a first
     * entry. The reset view clears it.
     */
    private String firstPattern;
    /**
     * Re-read in onStart, so a value changed while the fragment was stopped is picked up. While it
     * is null, no pattern unlocks.
     */
    private String savedPassword;
    private String packageName;
    private boolean passwordChanged = false;
    private boolean unlocked = false;
    /**
     * Posted by showError with a delay, so the wrong pattern stays visible briefly before the grid
     * empties.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            patternLockView.clearPattern();
        }
    };

    public static PatternLockFragment newInstance(int eventCase, String packageName) {
        PatternLockFragment fragment = new PatternLockFragment();
        Bundle args = new Bundle();
        args.putInt("event_case", eventCase);
        args.putString("package_name", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    private com.andrognito.patternlockview.listener.PatternLockViewListener patternListener = new com.andrognito.patternlockview.listener.PatternLockViewListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {

        }

        @Override
        public void onCleared() {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Only onComplete acts; the string form is what is compared, hashed and stored.
            String patternStr = com.andrognito.patternlockview.utils.PatternLockUtils.patternToString(patternLockView, pattern);
            // 3: opening the manage screen, 2: unlocking a locked app
            if (mode == 3
                    || mode == 2) {
                // The pattern is kept as its hash; one stored in plain form before that still matches.
                if (savedPassword != null && (TextUtils.equals(savedPassword, HashUtils.sha256(patternStr))
                        || TextUtils.equals(savedPassword, patternStr))) {
                    // Feeds the onStop log for cases 2 and 3.
                    unlocked = true;
                    patternLockView.setViewMode(0);
                    if (mode == 3) {
                        getActivity().startActivity(AppLockManageActivity.createIntent(getActivity()));
                    } else {
                        AppLockManager.getInstance().setUnlockedPackage(packageName);
                    }
                    getActivity().finish();
                } else {
                    showError();
                }
            // 1: first setup, 4: change password, 6: reset a forgotten password
            } else if (mode == 1
                    || mode == 4
                    || mode == 6) {
                // The length check covers both entries, so a short confirmation also errors while
                // the first entry is kept.
                if (patternStr.length() < 4) {
                    showError();
                } else {
                    // Worked case: drawing P stores it, shows reset and reports step 2. Drawing P
                    // again saves its hash and completes the case. Drawing a different Q only
                    // shows an error and leaves P in place, so the user can retry the confirmation
                    // or tap reset.
                    if (!TextUtils.isEmpty(firstPattern)) {
                        if (TextUtils.equals(firstPattern, patternStr)) {
                            // Saves the hash of firstPattern under the same key that savedPassword
                            // is read from.
                            endPageLog();
                            // Case 1 does not finish the host; it reports step 3 to the host
                            // instead.
                            if (mode == 1) {
                                if (callback != null) {
                                    callback.onStepChanged(3);
                                }
                                TraceLogger.logUserEvent(getContext(), "app_lock_setup", "step2", "item");
                            } else if (mode == 4) {
                                passwordChanged = true;
                                Toast.makeText(getContext(), R.string.app_lock_change_password_success, Toast.LENGTH_SHORT).show();
                                AppLockManager.getInstance().setUnlockedPackage(packageName);
                                getActivity().finish();
                            } else if (mode == 6) {
                                passwordChanged = true;
                                Toast.makeText(getContext(), R.string.app_lock_change_password_success, Toast.LENGTH_SHORT).show();
                                AppLockManager.getInstance().setUnlockedPackage(packageName);
                                getActivity().finish();
                                // Case 6 without a target package opens the manage screen after
                                // finishing; with a package it only marks that package unlocked.
                                if (packageName == null) {
                                    Intent intent = AppLockManageActivity.createIntent(getContext());
                                    getActivity().startActivity(intent);
                                }
                            }
                        } else {
                            showError();
                        }
                    } else {
                        // First entry: keep it and ask for the pattern again
                        resetView.setVisibility(View.VISIBLE);
                        firstPattern = patternStr;
                        // Clears the first entry off the grid so the confirmation starts empty.
                        patternLockView.clearPattern();
                        if (callback != null) {
                            callback.onStepChanged(2);
                        }
                        if (mode == 1) {
                            TraceLogger.logUserEvent(getContext(), "app_lock_setup", "step1", "item");
                        }
                    }
                }
            }
        }
    };

    private void endPageLog() {
        patternLockView.setViewMode(0);
        PrefUtils.putString(getContext(), "pref_pattern_lock_password", HashUtils.sha256(firstPattern));
    }

    // Marks the pattern as wrong and clears it shortly after
    private void showError() {
        patternLockView.setViewMode(2);
        // Removing any pending clear first means repeated errors restart the 500 ms delay instead
        // of stacking clears.
        patternLockView.removeCallbacks(clearRunnable);
        patternLockView.postDelayed(clearRunnable, 500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without StepListener on the host, callback stays null and step changes are skipped.
        if (context instanceof StepListener) {
            callback = (StepListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt("event_case");
            packageName = getArguments().getString("package_name");
        }
        if (mode == 0) {
            throw new RuntimeException("PatternLockFragment parameter EVENT_CASE is wrong !!!");
        }

        // Case 2 needs a package to mark as unlocked, so an empty one is rejected at creation.
        if (mode == 2 && TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("PatternLockFragment CASE_ENTER_CHECK, mPackageName must not be null !!!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pattern_lock, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps step calls from reaching an activity this fragment is
        // no longer attached to.
        callback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        savedPassword = PrefUtils.getString(getContext(), "pref_pattern_lock_password");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs the outcome for cases 2, 3, 4 and 6 on each stop, "1" if the case's flag was set
        // and "0" otherwise; case 1 logs nothing here.
        if (mode == 4) {
            TraceLogger.logEventWithParams(getContext(), "app_lock_setting", "change_password",
                    "item", new Analytics.Params()
                            .putParam("result", passwordChanged ? "1" : "0"));
        } else if (mode == 6) {
            TraceLogger.logEventWithParams(getContext(), "app_lock_forget", "change_password",
                    "item", new Analytics.Params()
                            .putParam("result", passwordChanged ? "1" : "0"));
        } else if (mode == 2) {
            TraceLogger.logEventWithParams(getContext(), "app_lock_check", "enter_app",
                    "item", new Analytics.Params()
                            .putParam("result", unlocked ? "1" : "0")
                            .putParam("package_name", packageName));
        } else if (mode == 3) {
            TraceLogger.logEventWithParams(getContext(), "app_lock_check", "enter_manage",
                    "item", new Analytics.Params()
                            .putParam("result", unlocked ? "1" : "0"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        patternLockView = view.findViewById(R.id.pattern_lock_view);
        patternLockView.addPatternLockListener(patternListener);
        resetView = view.findViewById(R.id.reset);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset discards the first entry, hides itself again and reports step 1, so the
                // next pattern starts setup over.
                resetView.setVisibility(View.INVISIBLE);
                firstPattern = null;
                patternLockView.clearPattern();
                if (callback != null) {
                    callback.onStepChanged(1);
                }
            }
        });
        // Hidden until a first entry exists.
        resetView.setVisibility(View.INVISIBLE);
    }
}
