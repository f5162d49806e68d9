/*
 * Animator evaluator that returns the positive half of one sine cycle, scaled by end minus start.
 */
package com.velrevan.jdlite.waitingloader;

import android.animation.TypeEvaluator;

public class SinTypeEvaluator implements TypeEvaluator<Number> {
    @Override
    public Number evaluate(float fraction, Number startValue, Number endValue) {
        double scaledFraction = Math.sin(fraction * Math.PI * 2);
        // Clips the negative half: fraction 0.25 gives the full span, and 0.75 gives 0.
        scaledFraction = Math.max(0, scaledFraction);
        return scaledFraction * (endValue.floatValue() - startValue.floatValue());
    }
}
