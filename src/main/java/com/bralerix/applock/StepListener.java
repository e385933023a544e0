/*
 * Notified when a multi-step flow moves to another step number.
 */
package com.bralerix.applock;

public interface StepListener {
    void onStepChanged(int step);
}
