/*
 * On every broadcast it receives, builds a notification through NotificationHelper and posts it
 * with the system notification manager.
 */
package app.fennetia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder nb = notificationHelper.createBuilder();
        // The fixed id 1 means each new alert replaces any earlier one still on screen.
        notificationHelper.getNotificationManager().notify(1,nb.build());
    }
}
