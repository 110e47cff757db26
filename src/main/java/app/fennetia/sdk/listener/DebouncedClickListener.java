/*
 * Forwards a click to onDebouncedClick only if more than 600 ms have passed since the previous
 * click.
 */
package app.fennetia.sdk.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - lastClickTime;
        // This is stamped even for dropped clicks, so clicks at 1000, 1500 and 2200 ms pass, drop,
        // then pass.
        lastClickTime = currentTime;
        if (elapsedTime <= 600) return;
        onDebouncedClick(view);
    }

    public abstract void onDebouncedClick(View view);
}
