/*
 * Copies each frame of an int progress animation into a field of the host and into its progress
 * bar, with kind choosing the host type.
 */
package app.screen;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/** The animated value becomes the host's progress and the bar's (kind 0 WebViewController, 1 WebViewConfigurator). */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object host;

    public ProgressUpdateListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        apply(kind, host, (Integer) animation.getAnimatedValue());
    }

    /**
     * Any kind other than 0 takes the WebViewConfigurator branch; for example kind 1 with value 60
     * sets loadState to 60 and then the bar to 60. The host must match kind, or the cast throws.
     */
    static void apply(int kind, Object host, int value) {
        ProgressBar bar;
        if (kind == 0) {
            ((WebViewController) host).progress = value;
            bar = ((WebViewController) host).progressBar;
        } else {
            ((WebViewConfigurator) host).loadState = value;
            bar = ((WebViewConfigurator) host).progressBar;
        }
        bar.setProgress(value);
    }
}
