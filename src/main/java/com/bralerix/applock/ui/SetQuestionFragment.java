/*
 * Lets the user pick a security question from a fixed string array, type an answer, and save both
 * to preferences with OK. The int given to newInstance picks the flow. Case 1 refreshes the
 * keyboard's function strip, hides the board menu and opens the app lock management screen. Case 5
 * marks the change as done, shows a toast and closes. OK is enabled only while the trimmed answer
 * is non-empty, and onStop reports for case 5 whether a change was saved.
 */
package com.bralerix.applock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.ui.BaseFragment;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

public class SetQuestionFragment extends BaseFragment {
    /**
     * Arguments key for the flow code that onCreate reads back.
     */
    private static final String EVENT_CASE = "event_case";

    private int eventCase;

    private AppCompatSpinner spinner;
    private AppCompatEditText answerInput;
    private AppCompatTextView okButton;

    /**
     * Set only after a successful save in case 5; onStop reports it as "1" or "0".
     */
    private boolean changed = false;

    public static SetQuestionFragment newInstance(final int eventCase) {
        SetQuestionFragment fragment = new SetQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(EVENT_CASE, eventCase);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle or key leaves eventCase at 0, which is rejected below, so the
        // fragment cannot run without a flow code.
        if (getArguments() != null) {
            eventCase = getArguments().getInt(EVENT_CASE);
        }
        if (eventCase == 0) {
            throw new RuntimeException("SetQuestionFragment parameter EVENT_CASE is wrong !!!");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_question, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 5: changing the question from the settings
        if (eventCase == 5) {
            TraceLogger.logFragmentEvent(
                    getContext(),
                    "app_lock_setting",
                    "change_question",
                    "item",
                    new Analytics.Params().putParam("result", changed ? "1" : "0")
            );
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinner = (AppCompatSpinner) view.findViewById(R.id.spinner);

        final String[] questions = getResources().getStringArray(R.array.app_lock_questions);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_top_view, questions);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Posting with zero delay runs after the first layout pass, when the spinner has a
        // measured size, so the dropdown opens just below the spinner and matches its width.
        spinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinner.setDropDownVerticalOffset(spinner.getMeasuredHeight());
                spinner.setDropDownWidth(spinner.getMeasuredWidth());
            }
        }, 0L);

        okButton = (AppCompatTextView) view.findViewById(R.id.ok);
        // The listener reads answerInput only on click, so it may be assigned further down in this
        // method.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int selection = spinner.getSelectedItemPosition();
                String question = questions[selection];
                // The answer is trimmed, so "  blue " is stored as "blue" and a blank answer
                // returns without saving anything.
                String answer = answerInput.getText().toString().trim();
                if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
                    return;
                }

                PrefUtils.putString(getContext(), "pref_app_lock_question", question);
                PrefUtils.putString(getContext(), "pref_app_lock_answer", answer);

                // 1: initial app lock setup, 5: changing the question
                if (eventCase == 1) {
                    KeyboardModule board = (KeyboardModule) KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
                    if (board != null) {
                        board.getFunctionStripView().refresh();
                    }
                    KeyboardHelper.hideModule(ModuleCreator.BOARD_MENU);

                    // finish only marks the activity to close, so getActivity still works for the
                    // startActivity call that follows.
                    getActivity().finish();
                    Intent intent = AppLockManageActivity.createIntent(getContext());
                    getActivity().startActivity(intent);
                    TraceLogger.logFragmentEvent(
                            getContext(),
                            "app_lock_setup",
                            "step3",
                            "item",
                            new Analytics.Params().putParam("q", question)
                    );
                } else if (eventCase == 5) {
                    changed = true;
                    Toast.makeText(getContext(), R.string.app_lock_change_question_success, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        });

        answerInput = (AppCompatEditText) view.findViewById(R.id.answer);
        // Re-checks the trimmed text on every edit, so whitespace alone never enables OK.
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                String answer = answerInput.getText().toString().trim();
                okButton.setEnabled(!TextUtils.isEmpty(answer));
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        // Sets the starting state for text already in the field, since the watcher fires only on
        // later changes.
        String answer = answerInput.getText().toString().trim();
        okButton.setEnabled(!TextUtils.isEmpty(answer));
    }
}
