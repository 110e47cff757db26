/*
 * Collects pending RetryCallback objects in FIFO order, with each operation holding a lock on the
 * queue, so they can be cancelled together in one pass.
 */
package app.fennetia.sdk.control;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queue of pending request callbacks that can be cancelled together
 */
public class RetryQueue {
    private static final String TAG = "app.fennetia.sdk.control.b";
    private Queue<RetryCallback> pending;

    public RetryQueue() {
        pending = new LinkedList<>();
    }

    public void add(RetryCallback callback) {
        synchronized (pending) {
            pending.offer(callback);
        }
    }

    public void cancelAll() {
        Log.d(TAG, String.valueOf(pending.size()));
        synchronized (pending) {
            // Drains the queue completely. Finished callbacks are dropped without cancel;
            // unfinished ones are cancelled.
            while (!pending.isEmpty()) {
                RetryCallback callback = pending.poll();
                if (!callback.isFinished())
                    callback.cancel();
            }
        }
    }

    public void remove(RetryCallback callback) {
        synchronized (pending) {
            pending.remove(callback);
        }
    }

}
