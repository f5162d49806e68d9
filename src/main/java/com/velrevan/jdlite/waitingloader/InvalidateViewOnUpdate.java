/*
 * Redraws a view on every animator frame.
 */
package com.velrevan.jdlite.waitingloader;

import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class InvalidateViewOnUpdate  implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Held weakly so a running animator does not keep the view alive; once the view is collected,
     * further updates do nothing.
     */
    public final WeakReference<View> viewRef;

    public InvalidateViewOnUpdate(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }
        view.invalidate();
    }
}
