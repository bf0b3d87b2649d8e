package com.elrerel.clean.ui.view.widgets;

import android.view.animation.Interpolator;

/**
 * Damped spring: overshoots 1 and settles on it, e.g. for the bouncy scale-in of the result icon.
 * A smaller amplitude damps faster; a higher frequency swings more often.
 */
public class SpringInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public SpringInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float t) {
        return (float) (1 - Math.exp(-t / amplitude) * Math.cos(frequency * t));
    }
}
