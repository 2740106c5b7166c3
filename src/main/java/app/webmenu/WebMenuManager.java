/*
 * A process-wide singleton that owns one single-thread executor. Tasks given to enqueue therefore
 * run one after another in submission order. The tests use this by queuing a latch countdown and
 * waiting for it, which proves earlier work is done.
 */
package app.webmenu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs queued work, downloads among it, one at a time on a background thread. */
public final class WebMenuManager {
    private static final WebMenuManager INSTANCE = new WebMenuManager();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static WebMenuManager getInstance() {
        return INSTANCE;
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
