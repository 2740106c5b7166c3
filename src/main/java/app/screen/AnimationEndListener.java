/*
 * When the animation ends, hands its final animated value to ProgressUpdateListener.apply, so the
 * end goes through the same kind switch as every frame.
 */
package app.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/** When the progress animation ends, its last value stays as the host's progress and the bar's. */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object host;

    public AnimationEndListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The cast holds only for a ValueAnimator built over ints, such as one from
        // ValueAnimator.ofInt; a float animator would throw ClassCastException here.
        ProgressUpdateListener.apply(kind, host, (Integer) ((ValueAnimator) animation).getAnimatedValue());
    }
}
