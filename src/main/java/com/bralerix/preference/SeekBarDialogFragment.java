/*
 * Shows a preference dialog whose seek bar positions map to integer values between a minimum and a
 * maximum, snapped to a step size, and reads and writes those values through a value proxy. The
 * range and step travel in the fragment's arguments from newInstance into fields set in onCreate.
 * onCreateDialogView wires the bar, and onBindDialogView then loads the current value, taking the
 * proxy either from a direct setter or from the target preference fragment. Dragging only updates
 * the label and a pending value; the OK and default buttons write through the proxy and the
 * preference summary.
 */
package com.bralerix.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.R;

public class SeekBarDialogFragment extends PreferenceDialogFragmentCompat
        implements SeekBar.OnSeekBarChangeListener {

    private TextView valueText;
    private SeekBar seekBar;
    private int maxValue;
    private int minValue;
    private int stepValue;
    private SeekBarPreference.ValueProxy valueProxy;

    private int valueToProgress(int value) {
        return value - minValue;
    }

    private int progressToValue(int progress) {
        return minValue + progress;
    }

    /**
     * Clamps into [min, max] and then rounds down to a multiple of the step when the step exceeds
     * 1; with range 0 to 100 and step 5, 47 becomes 45 and 103 becomes 100.
     */
    private int clampAndSnap(int value) {
        int snapped = Math.min(maxValue, Math.max(minValue, value));
        return stepValue > 1 ? snapped - (snapped % stepValue) : snapped;
    }

    private int progressToSnappedValue(int progress) {
        return clampAndSnap(progressToValue(progress));
    }

    public static SeekBarDialogFragment newInstance(String key, int maxValue, int minValue, int stepValue) {
        final SeekBarDialogFragment fragment = new SeekBarDialogFragment();
        final Bundle bundle = new Bundle();
        // Stored under "key" so that the base preference dialog class can find its preference from
        // the arguments.
        bundle.putString("key", key);
        bundle.putInt("max_value", maxValue);
        bundle.putInt("min_value", minValue);
        bundle.putInt("step_value", stepValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        View v = super.onCreateDialogView(context);
        if (null != v) {
            seekBar = (SeekBar) v.findViewById(R.id.seek_bar_dialog_bar);
            // The bar runs from 0 to max minus min, so progress 0 stands for the minimum; with
            // range 10 to 50, progress 15 means value 25.
            seekBar.setMax(maxValue - minValue);
            seekBar.setOnSeekBarChangeListener(this);
            valueText = (TextView) v.findViewById(R.id.seek_bar_dialog_value);
        }
        return  v;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setPositiveButton(R.string.action_ok, this)
                .setNegativeButton(R.string.cancel, this)
                .setNeutralButton(R.string.button_default, this);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // When no proxy was set before binding, it is looked up from the preference with this key
        // in the target fragment. In that case a diagnostic exception is logged whether or not the
        // lookup succeeded.
        if (null == valueProxy) {
            Fragment fragment = getTargetFragment();
            if (fragment instanceof PreferenceFragmentCompat) {
                SeekBarPreference preference = (SeekBarPreference) ((PreferenceFragmentCompat) fragment)
                        .findPreference(getPreferenceKey());
                if (null != preference) {
                    valueProxy = preference.getValueProxy();
                }
            }
            // report error here.
            StringBuilder sb = new StringBuilder();
            String err = "mValueProxy is null in SeekBarDialogFragment.onBindDialogView!";
            sb.append(err);
            sb.append(String.format("%nin fragment:%1$s, the key is %2$s%n",
                    null != fragment ? fragment.getClass().getSimpleName() : "null",
                    getPreferenceKey()));
            if (null == valueProxy) {
                sb.append("it is still null!");
            } else {
                sb.append("it is not null now.");
            }
            LogUtils.logException(new Exception(sb.toString()));
        }
        if (null != valueProxy) {
            int value = valueProxy.getValue(getPreferenceKey());
            valueText.setText(valueProxy.getDisplayText(value));
            // The stored value is clamped and snapped before it is placed on the bar, so an
            // out-of-range stored value still lands on a valid position.
            seekBar.setProgress(valueToProgress(clampAndSnap(value)));
        }
    }

    public void setValueProxy(SeekBarPreference.ValueProxy valueProxy) {
        this.valueProxy = valueProxy;
    }

    /**
     * Writes the given text into the preference's summary; callers pass display text here.
     */
    public void setPreferenceKey(String key) {
        getPreference().setSummary(key);
    }

    public String getPreferenceKey() {
        return getPreference().getKey();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        super.onClick(dialogInterface, which);
        String preferenceKey = getPreferenceKey();
        // The default button shows the proxy's default as the summary and resets the stored value,
        // and the OK button commits the snapped bar position. Cancel only reaches the base
        // handler.
        if (DialogInterface.BUTTON_NEUTRAL == which) {
            int value = valueProxy.getDefaultValue(preferenceKey);
            setPreferenceKey(valueProxy.getDisplayText(value));
            valueProxy.resetValue(preferenceKey);
        } else if (DialogInterface.BUTTON_POSITIVE == which) {
            int value = progressToSnappedValue(seekBar.getProgress());
            setPreferenceKey(valueProxy.getDisplayText(value));
            valueProxy.setValue(value, preferenceKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the base onCreate, which reads the preference's dialog
        // layout resource during that call.
        getPreference().setDialogLayoutResource(R.layout.seek_bar_dialog);
        super.onCreate(savedInstanceState);

        maxValue = getArguments().getInt("max_value");
        minValue = getArguments().getInt("min_value");
        stepValue = getArguments().getInt("step_value");
    }

    /**
     * Nothing happens on close because values are already committed in onClick.
     */
    @Override
    public void onDialogClosed(boolean isPositiveClick) {
        // do nothing
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final int snappedValue = progressToSnappedValue(progress);
        valueText.setText(valueProxy.getDisplayText(snappedValue));
        // Programmatic progress changes are pushed back onto the snapped position, while user
        // drags only update the label and are snapped when the thumb is released or the value is
        // committed.
        if (!fromUser) {
            this.seekBar.setProgress(valueToProgress(snappedValue));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb hands the snapped value to the proxy as pending, without committing
        // it.
        valueProxy.setPendingValue(progressToSnappedValue(seekBar.getProgress()));
    }
}
