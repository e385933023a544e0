/*
 * A process-wide singleton that the input service writes as a session moves through its stages.
 * Each field is set through its own setter, and nothing here checks or links the values. Only
 * orientation, the three times up to startTime and the package name can be read back.
 */
package com.bralerix.inputmethod.keyboard.session;

import android.content.Context;
import android.content.res.Configuration;

/**
 * What is known of the current input session: orientation, times, the last text and the locale
 * the service last saw.
 */
public final class InputState {
    private static final InputState INSTANCE = new InputState();

    /**
     * This stays portrait until updateOrientation or setOrientation changes it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private long createTime;
    private long inputTime;
    private long startTime;
    private long stopTime;
    private String packageName;
    /**
     * This starts as an empty string, not null.
     */
    private String currentText = "";
    private boolean restarting;

    private InputState() {
    }

    public static InputState getInstance() {
        return INSTANCE;
    }

    public void updateOrientation(Context context) {
        // This is one of the Configuration.ORIENTATION_* constants from the given context's
        // resources, and it may be ORIENTATION_UNDEFINED.
        orientation = context.getResources().getConfiguration().orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getInputTime() {
        return inputTime;
    }

    public void setInputTime(long inputTime) {
        this.inputTime = inputTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }
}
