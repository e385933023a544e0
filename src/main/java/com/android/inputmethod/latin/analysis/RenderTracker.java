package com.android.inputmethod.latin.analysis;

/**
 * Marks the frames that the keyboard's panels finish drawing, for the frame count and the
 * opening times that PerformanceAnalyzer keeps.
 */
public class RenderTracker {
    private static final RenderTracker INSTANCE = new RenderTracker();

    private RenderTracker() {
    }

    public static RenderTracker getInstance() {
        return INSTANCE;
    }

    public void onDrawFinished() {
        PerformanceAnalyzer.getInstance().recordFrame();
    }
}
