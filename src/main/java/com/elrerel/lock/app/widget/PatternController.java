package com.elrerel.lock.app.widget;

import java.util.List;

/**
 * Passes a finished pattern on to its PatternListener, and clears a Wrong display when a new
 * pattern is started.
 */
public class PatternController implements LockPatternView.OnPatternListener {

    private final LockPatternView lockView;
    private PatternListener patternListener;

    public PatternController(LockPatternView lockView) {
        this.lockView = lockView;
    }

    public void setPatternListener(PatternListener patternListener) {
        this.patternListener = patternListener;
    }

    @Override
    public void onPatternStart() {
        lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }

    public interface PatternListener {
        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }
}
