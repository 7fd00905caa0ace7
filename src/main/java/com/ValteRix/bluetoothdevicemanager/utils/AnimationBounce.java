package com.ValteRix.bluetoothdevicemanager.utils;

import android.view.animation.Interpolator;

/** A damped bounce: amplitude sets how fast it settles, frequency how often it swings. */
public class AnimationBounce implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public AnimationBounce(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
