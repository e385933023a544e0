package com.bralerix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.qisiemoji.inputmethod.R;

/**
 * The Class SeekBarPreference.
 */
public class SeekBarPreference extends DialogPreference {

    /**
     * The max value.
     */
    private final int maxValue;

    /**
     * The min value.
     */
    private final int minValue;

    /**
     * The step value.
     */
    private final int stepValue;

    /**
     * The value proxy.
     */
    private ValueProxy valueProxy;

    /**
     * The Interface ValueProxy.
     */
    public interface ValueProxy {

        /**
         * Gets the value.
         *
         * @param preferenceKey the preference key.
         * @return the value
         */
        int getValue(String preferenceKey);

        /**
         * Sets the value.
         *
         * @param value         the new value.
         * @param preferenceKey the key to persist.
         */
        void setValue(int value, String preferenceKey);

        /**
         * Sets the pending value while dragging the seekbar, commit the value until confirmed
         *
         * @param value the value
         */
        void setPendingValue(int value);

        /**
         * Gets the display text.
         *
         * @param progressValue the value to display.
         * @return the display text
         */
        String getDisplayText(int progressValue);

        /**
         * Gets the default value.
         *
         * @param preferenceKey the key to the preference
         * @return the default value
         */
        int getDefaultValue(String preferenceKey);

        /**
         * Reset value.
         *
         * @param preferenceKey the key to the preference
         */
        void resetValue(String preferenceKey);
    }

    /**
     * Instantiates a new seek bar preference.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SeekBarPreference, 0, 0);
        maxValue = a.getInt(R.styleable.SeekBarPreference_android_max, 0);
        minValue = a.getInt(R.styleable.SeekBarPreference_min, 0);
        stepValue = a.getInt(R.styleable.SeekBarPreference_seekBarIncrement, 0);
        a.recycle();
    }

    public void showDialog(Fragment preferenceFragment) {
        SeekBarDialogFragment seekBarDialog = SeekBarDialogFragment.newInstance(getKey(), maxValue, minValue, stepValue);
        seekBarDialog.setTargetFragment(preferenceFragment, 0);

        if (null != valueProxy) {
            seekBarDialog.setValueProxy(valueProxy);
        }
        // show dialog
        seekBarDialog.show(preferenceFragment.getFragmentManager(),
                "android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    /**
     * Sets the value proxy.
     *
     * @param valueProxy a ValueProxy object proxy set/get value
     */
    public void setValueProxy(ValueProxy valueProxy) {
        this.valueProxy = valueProxy;
        setSummary(valueProxy.getDisplayText(valueProxy.getValue(getKey())));
    }

    public ValueProxy getValueProxy() {
        return valueProxy;
    }
}
