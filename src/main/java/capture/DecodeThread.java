/*
 * Runs a Looper on its own thread. handler is assigned inside run, so other threads must await
 * latch before they read it. A message whose what is R.id.dp quits the looper, which ends run and
 * the thread. All other messages are ignored.
 */
package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import wlsd.wl.R;

/** A looper thread for decoding work; latch opens when handler is ready, and R.id.dp ends it. */
public final class DecodeThread extends Thread {
    public final CountDownLatch latch = new CountDownLatch(1);
    public Handler handler;

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.dp) {
                    Looper.myLooper().quit();
                }
            }
        };
        // This must come before Looper.loop, because loop blocks until the looper quits.
        latch.countDown();
        Looper.loop();
    }
}
